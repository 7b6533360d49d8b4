/*
 * Stand-in for the Sina Weibo SDK's UsersAPI: show() answers, without any network, the profile of the fixed local
 * identity (screen name 微博用户, no avatar, no location) as JSON text, on the main thread after the call has
 * returned.
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {

	public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
	}

	public void show(long uid, final RequestListener listener) {
		final JSONObject user = new JSONObject();
		try {
			user.put("id", uid);
			user.put("idstr", String.valueOf(uid));
			user.put("screen_name", "微博用户");
			user.put("location", "");
			user.put("gender", "m");
			user.put("avatar_large", "");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(user.toString());
			}
		});
	}
}
