/*
 * Stand-in for the Sina Weibo SDK's SsoHandler: authorize() signs in, without any network, as one fixed local
 * identity (uid 1000000001), delivered to the listener on the main thread after the call has returned.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorize(final WeiboAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Bundle values = new Bundle();
				values.putString("uid", "1000000001");
				values.putString("access_token", "sina_local_token_0001");
				values.putString("expires_in", "7776000");
				listener.onComplete(values);
			}
		});
	}

	/** The stand-in opens no other activity, so there is no result to take. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
