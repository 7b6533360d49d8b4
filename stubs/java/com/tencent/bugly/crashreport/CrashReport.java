/*
 * Stand-in for Bugly's CrashReport: crash reporting is not rebuilt, so this does nothing (in particular it installs
 * no uncaught-exception handler).
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

	public static void initCrashReport(Context context, String appId, boolean debug) {
	}
}
