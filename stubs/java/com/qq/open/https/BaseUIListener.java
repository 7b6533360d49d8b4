/*
 * Working replacement of the QQ demo helper BaseUIListener for this project: a QQ listener that closes Util's
 * progress dialog when the call ends and toasts an error.
 */
package com.qq.open.https;

import android.content.Context;
import android.widget.Toast;

import com.qq.open.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class BaseUIListener implements IUiListener {

	private final Context context;

	public BaseUIListener(Context context) {
		this.context = context;
	}

	public void onComplete(Object response) {
		Util.dismissDialog();
	}

	public void onError(UiError e) {
		Toast.makeText(context, "onError: " + e.errorDetail, Toast.LENGTH_SHORT).show();
		Util.dismissDialog();
	}

	public void onCancel() {
		Util.dismissDialog();
	}
}
