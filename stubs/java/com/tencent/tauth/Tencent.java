/*
 * Stand-in for the Tencent open SDK's Tencent: login (from an Activity or a support Fragment) and reAuth sign in,
 * without any network, as one fixed local identity (openid qq_local_openid_0001, a token valid 90 days), and the
 * QQ / Qzone shares report success. The listener gets the JSONObject on the main thread after the call has
 * returned.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	private static final String OPENID = "qq_local_openid_0001";
	private static final String TOKEN = "qq_local_token_0001";
	private static final long EXPIRES_IN = 7776000;

	private String openId;
	private String accessToken;
	private long expiresAt;

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		return authorize(listener);
	}

	public int login(Fragment fragment, String scope, IUiListener listener) {
		return authorize(listener);
	}

	public int reAuth(Activity activity, String scope, IUiListener listener) {
		return authorize(listener);
	}

	public void logout(Context context) {
		openId = null;
		accessToken = null;
		expiresAt = 0;
	}

	public boolean isSessionValid() {
		return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
	}

	public void setAccessToken(String token, String expiresInSeconds) {
		accessToken = token;
		try {
			expiresAt = System.currentTimeMillis() + Long.parseLong(expiresInSeconds) * 1000;
		} catch (NumberFormatException e) {
			expiresAt = 0;
		}
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public QQToken getQQToken() {
		return new QQToken(openId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		complete(listener, "{\"ret\":0}");
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		complete(listener, "{\"ret\":0}");
	}

	private int authorize(IUiListener listener) {
		setAccessToken(TOKEN, String.valueOf(EXPIRES_IN));
		setOpenId(OPENID);
		complete(listener, "{\"ret\":0,\"openid\":\"" + OPENID + "\",\"access_token\":\"" + TOKEN
				+ "\",\"expires_in\":" + EXPIRES_IN + "}");
		return 0;
	}

	private static void complete(final IUiListener listener, final String json) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				try {
					listener.onComplete(new JSONObject(json));
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}
}
