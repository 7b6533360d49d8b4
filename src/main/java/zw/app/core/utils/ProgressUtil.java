/*
 * Both methods have empty bodies, so calls do nothing; progressDialog1 stays unassigned here.
 */
package zw.app.core.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressUtil {

	public static ProgressDialog progressDialog1;
	public static void startProgressBar1(Context context, String wmess){
	}
	public static void stopProgressBar1(){
	}
}
