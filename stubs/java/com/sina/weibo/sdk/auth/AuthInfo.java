/*
 * Stand-in for the Sina Weibo SDK's AuthInfo: holds the app's Weibo settings; the stand-in sign-in needs none.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
