/*
 * Holds one static Activity reference that any code can read; each setCurrentActivity call
 * replaces the previous one, and reads return null until the first call.
 */
package com.norsavel.hxyche.util;

import android.app.Activity;

public class ApplicationUtil {
	private static Activity currentActivity;
    /**
     * 设置当前的活动activity
     * 
     * @param at 要设置的activity
     */
	public static void setCurrentActivity(Activity at) {
		currentActivity = at;
	}
	/**
	 * 
	 * 功能描述：获取当前的activity
	 */
	public static Activity getCurrentActivity() {
		return currentActivity;
	}

}
