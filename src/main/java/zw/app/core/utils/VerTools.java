/*
 * Reads the versionCode from the installed package info under this app's own package name.
 */
package zw.app.core.utils;

import android.content.Context;

public class VerTools {

	/**
	 * 当前版本号 (versionCode), 0 when unknown
	 */
	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}
}
