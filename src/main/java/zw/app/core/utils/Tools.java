/*
 * Static checks for an active network connection and for the format of a mobile number.
 */
package zw.app.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Tools {

	/**
	 * 是否有网络
	 */
	public static boolean haveInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 是否手机号码: 11 digits starting with 1
	 */
	public static boolean isMobileNO(String mobiles) {
		// matches needs the whole string: "12345678901" passes, while 10 digits or a leading "+"
		// fails.
		return mobiles != null && mobiles.matches("1\\d{10}");
	}
}
