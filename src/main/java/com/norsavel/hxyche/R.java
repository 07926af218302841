package com.norsavel.hxyche;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int bg_light_blue=0x7f050005;
        public static final int dialog_bg=0x7f05000a;
        public static final int gray=0x7f050003;
        public static final int holo_blue_bright=0x7f050000;
        public static final int light_black=0x7f050006;
        public static final int light_black_=0x7f050008;
        public static final int light_black_AA=0x7f050007;
        public static final int light_gray=0x7f050002;
        public static final int light_white_=0x7f050009;
        public static final int menu_bg=0x7f050001;
        public static final int tab_bg=0x7f050004;
    }
    public static final class dimen {
        public static final int photo_height=0x7f060001;
        public static final int photo_width=0x7f060000;
    }
    public static final class drawable {
        public static final int btn_sel=0x7f020000;
        public static final int checkbox_selected=0x7f020001;
        public static final int checkbox_up=0x7f020002;
        public static final int ic_action_next_item=0x7f020003;
        public static final int ic_action_previous_item=0x7f020004;
        public static final int ic_action_remove=0x7f020005;
        public static final int ic_launcher=0x7f020006;
        public static final int icon=0x7f020007;
        public static final int light_black_=0x7f02000c;
        public static final int no_media=0x7f020008;
        public static final int on_focus_checkbox=0x7f020009;
        public static final int screen=0x7f02000a;
        public static final int top_bar=0x7f02000b;
    }
    public static final class id {
        public static final int action_exit_id=0x7f0a0008;
        public static final int btnGalleryOk=0x7f0a0003;
        public static final int frmQueue=0x7f0a0004;
        public static final int gridGallery=0x7f0a0000;
        public static final int imgNoMedia=0x7f0a0001;
        public static final int imgQueue=0x7f0a0005;
        public static final int imgQueueMultiSelected=0x7f0a0006;
        public static final int llBottomContainer=0x7f0a0002;
        public static final int tvTitleText=0x7f0a0007;
    }
    public static final class layout {
        public static final int gallery=0x7f030000;
        public static final int gallery_item=0x7f030001;
        public static final int titlebar=0x7f030002;
    }
    public static final class menu {
        public static final int main=0x7f090000;
    }
    public static final class string {
        public static final int action_exit_id=0x7f070004;
        public static final int action_exit_name=0x7f070003;
        public static final int activity_name=0x7f070002;
        public static final int app_name=0x7f070000;
        public static final int btn_ok=0x7f070009;
        public static final int btn_pick=0x7f07000a;
        public static final int btn_pick_mul=0x7f07000b;
        public static final int launcher_name=0x7f070001;
        public static final int pick_img_title=0x7f07000c;
        public static final int wx_errcode_cancel=0x7f070006;
        public static final int wx_errcode_deny=0x7f070007;
        public static final int wx_errcode_success=0x7f070005;
        public static final int wx_errcode_unknown=0x7f070008;
    }
    public static final class style {
        /**  Base application theme. 
         */
        public static final int AppBaseTheme=0x7f080000;
        /**  Application theme. 
         */
        public static final int AppTheme=0x7f080001;
        public static final int btn=0x7f080002;
        public static final int title_bar=0x7f080003;
    }
    public static final class xml {
        public static final int config=0x7f040000;
    }
}
