/*
 * Reads the version code and version name of the calling context's own package from the package
 * manager.
 */
package com.norsavel.hxyche.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class Config {
	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Falls back to -1 here, and to an empty name below, when the package lookup fails.
			return -1;
		}
	}

	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
