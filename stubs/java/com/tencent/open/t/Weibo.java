/*
 * Stand-in for the Tencent open SDK's Tencent Weibo API: sendPicText() posts nothing and reports success
 * ({"ret":0}) on the main thread after the call has returned.
 */
package com.tencent.open.t;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class Weibo {

	public Weibo(Context context, QQToken token) {
	}

	public void sendPicText(String text, String imagePath, final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				try {
					listener.onComplete(new JSONObject("{\"ret\":0,\"msg\":\"ok\"}"));
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}
}
