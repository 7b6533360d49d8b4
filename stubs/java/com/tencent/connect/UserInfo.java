/*
 * Stand-in for the Tencent open SDK's UserInfo: getUserInfo() answers, without any network, the profile of the
 * fixed local QQ identity (nickname QQ用户, no avatar, no province or city) on the main thread after the call has
 * returned.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	public UserInfo(Context context, QQToken token) {
	}

	public void getUserInfo(final IUiListener listener) {
		final JSONObject info = new JSONObject();
		try {
			info.put("ret", 0);
			info.put("nickname", "QQ用户");
			info.put("gender", "男");
			info.put("province", "");
			info.put("city", "");
			info.put("figureurl_qq_2", "");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(info);
			}
		});
	}
}
