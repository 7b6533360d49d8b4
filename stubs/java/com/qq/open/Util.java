/*
 * Working replacement of the QQ demo helper Util for this project: toasts, a result dialog, one progress dialog,
 * and bitmap-to-PNG bytes.
 */
package com.qq.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;

public class Util {

	private static ProgressDialog progressDialog;

	public static void toastMessage(Activity activity, String message) {
		toastMessage(activity, message, null);
	}

	/** type ("e" for errors) does not change the toast. */
	public static void toastMessage(final Activity activity, final String message, String type) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showResultDialog(Context context, String message, String title) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setNegativeButton("确定", null).show();
	}

	public static void showProgressDialog(Context context, String title, String message) {
		dismissDialog();
		progressDialog = ProgressDialog.show(context, title, message);
	}

	public static void dismissDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	/** PNG bytes of bitmap (null for null), recycling it when asked. */
	public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle) {
			bitmap.recycle();
		}
		return out.toByteArray();
	}
}
