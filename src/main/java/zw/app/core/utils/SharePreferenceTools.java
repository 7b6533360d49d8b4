/*
 * Static helpers over one private preferences file: each call reopens it through sp, and each
 * write commits synchronously before returning.
 */
package zw.app.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置存储: one preferences file for the whole app. Absent strings read as "".
 */
public class SharePreferenceTools {

	/**
	 * Changing this file name would point every read at a new, empty file, so each stored setting
	 * would read as its default.
	 */
	private static final String NAME = "settings";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void editStringValue(String key, Context context, String value) {
		sp(context).edit().putString(key, value).commit();
	}

	public static String getStringValue(String key, Context context) {
		return sp(context).getString(key, "");
	}

	public static void editBooleanValue(String key, Context context, boolean value) {
		sp(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBooleanValue(String key, Context context) {
		return sp(context).getBoolean(key, false);
	}

	public static void editLongValue(String key, Context context, long value) {
		sp(context).edit().putLong(key, value).commit();
	}

	public static long getLongValue(String key, Context context) {
		return sp(context).getLong(key, 0);
	}

	/**
	 * After removal the getters return their defaults: "", false or 0.
	 */
	public static void delConfig(String key, Context context) {
		sp(context).edit().remove(key).commit();
	}
}
