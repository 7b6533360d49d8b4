/*
 * Stand-in for the Sina Weibo SDK's WeiboShareSDK: a share API that shares nothing over the network and reports
 * success. sendRequest() first authorizes (the fixed local identity, to the listener) when no token is given or
 * when the activity takes no share results; a share result ERR_OK goes to the activity when it is an
 * IWeiboHandler.Response. Everything arrives on the main thread after the call has returned.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			public boolean registerApp() {
				return true;
			}

			public boolean sendRequest(final Activity activity, SendMultiMessageToWeiboRequest request,
					AuthInfo authInfo, String token, WeiboAuthListener listener) {
				boolean handler = activity instanceof IWeiboHandler.Response;
				if (TextUtils.isEmpty(token) || !handler) {
					new SsoHandler(activity, authInfo).authorize(listener);
				}
				if (handler) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							BaseResponse response = new BaseResponse();
							response.errCode = WBConstants.ErrorCode.ERR_OK;
							((IWeiboHandler.Response) activity).onResponse(response);
						}
					});
				}
				return true;
			}
		};
	}
}
