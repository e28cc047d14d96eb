/*
 * Reads the installed versionName of this app's own package from the PackageManager, logging the
 * stack trace if the lookup fails.
 */
package com.galbenex.chaobaida.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class GetAppVersion {

	/**
	 * The installed versionName, or "" when the package is not found.
	 */
	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
}
