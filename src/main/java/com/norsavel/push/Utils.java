/*
 * Push helpers over the default shared preferences: the "bind_flag" entry that PushReceiver
 * writes, a stored log text, and lookup of manifest meta-data.
 */
package com.norsavel.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

public class Utils {
	public static String logStringCache = "";

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	// 获取ApiKey
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// Returns null when the package has no meta-data block or the key is absent.
			return ai.metaData == null ? null : ai.metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static boolean hasBind(Context context) {
		return prefs(context).getBoolean("bind_flag", false);
	}

	public static void setBind(Context context, boolean flag) {
		// commit writes synchronously, so a hasBind call right afterwards sees the new value.
		prefs(context).edit().putBoolean("bind_flag", flag).commit();
	}

	public static String getLogText(Context context) {
		return prefs(context).getString("log_text", "");
	}

}
