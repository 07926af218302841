/*
 * Stand-in for Baidu push's notification style (the SDK can't be had): it keeps what it is given.
 */
package com.baidu.android.pushservice;

public class CustomPushNotificationBuilder {
	int layoutId, iconId, titleId, textId;
	int flags, defaults, statusbarIcon, layoutDrawable;
	String sound;

	public CustomPushNotificationBuilder(int layoutId, int iconId, int titleId, int textId) {
		this.layoutId = layoutId;
		this.iconId = iconId;
		this.titleId = titleId;
		this.textId = textId;
	}

	public void setNotificationFlags(int flags) {
		this.flags = flags;
	}

	public void setNotificationDefaults(int defaults) {
		this.defaults = defaults;
	}

	public void setStatusbarIcon(int icon) {
		this.statusbarIcon = icon;
	}

	public void setLayoutDrawable(int drawable) {
		this.layoutDrawable = drawable;
	}

	public void setNotificationSound(String sound) {
		this.sound = sound;
	}
}
