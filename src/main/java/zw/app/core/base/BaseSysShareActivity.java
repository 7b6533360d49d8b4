/*
 * Shares a page URL to WeChat chat or moments, Sina Weibo, QQ, Qzone or Tencent Weibo. share()
 * opens a SharePopupWindows built with the share view and routes the type string that the popup
 * reports to one of three senders, each given the app name as its title. The WeChat sender uses
 * MyAppCore.wxapi. The QQ targets use a single static Tencent instance created on first use. The
 * Weibo sender builds a text-and-webpage message, sends it with any stored access token, and saves
 * the token returned on success.
 */
package zw.app.core.base;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.qq.open.Util;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.open.t.Weibo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zw.snail.aibaoshuo.activity.R;

import java.util.ArrayList;

import zw.app.core.base.custom.SharePopupWindows;
import zw.app.core.utils.callback.Public_Callback;
import zw.app.core.utils.sina.AccessTokenKeeper;

/**
 * 分享网页: a screen that shares a web page (a page of the site, the app) through the share popup.
 */
public class BaseSysShareActivity extends BaseActivity {

	protected Context context;
	/**
	 * The view handed to the popup's constructor; subclasses set it before calling share().
	 */
	public View share;
	public SharePopupWindows shareTip;
	/**
	 * Static, so one instance is created on first QQ-family share and then reused by every screen
	 * built on this class.
	 */
	private static Tencent mTencent;

	/**
	 * Opens the share popup; the chosen target gets the page with the app's name as its title.
	 */
	public void share(final String url) {
		shareTip = new SharePopupWindows(this, share);
		shareTip.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		shareTip.setI(new Public_Callback() {
			@Override
			public void callback(String type, String message) {
				String title = getString(R.string.app_name);
				if ("weixin".equals(type) || "friend".equals(type)) {
					// "weixin" sends to a chat (WXSceneSession) and "friend" to moments
					// (WXSceneTimeline); type strings that match no branch do nothing.
					weixinShare(url, title, "weixin".equals(type) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline);
				} else if ("sina".equals(type)) {
					sinaShare(url, title);
				} else if ("qq".equals(type) || "qzone".equals(type) || "tencent".equals(type)) {
					qqShare(type, url, title);
				}
			}
		});
	}

	private void weixinShare(String url, String title, int scene) {
		// Without the WeChat API object nothing is sent; the user is only asked to retry later.
		if (MyAppCore.wxapi == null) {
			Toast.makeText(this, "微信接口未初始化成功,请稍候再试~", Toast.LENGTH_SHORT).show();
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = url;
		// The thumbnail is the app's launcher icon converted to bytes.
		msg.thumbData = Util.bmpToByteArray(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher), true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The timestamp makes each request's transaction string distinct.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		MyAppCore.wxapi.sendReq(req);
	}

	/**
	 * QQ, Qzone and Tencent Weibo: the result is shown as the QQ helper's toast.
	 */
	private void qqShare(String type, String url, String title) {
		if (mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		}
		IUiListener listener = new IUiListener() {
			@Override
			public void onComplete(Object response) {
				// Every outcome is reported only as a toast from the QQ Util helper.
				Util.toastMessage(BaseSysShareActivity.this, "onComplete: " + response.toString());
			}

			@Override
			public void onError(UiError e) {
				Util.toastMessage(BaseSysShareActivity.this, "onError: " + e.errorMessage, "e");
			}

			@Override
			public void onCancel() {
				Util.toastMessage(BaseSysShareActivity.this, "onCancel: ");
			}
		};
		// Tencent Weibo gets title and URL as one text with no image, and returns before the share
		// bundle is built.
		if ("tencent".equals(type)) {
			new Weibo(this, mTencent.getQQToken()).sendPicText(title + " " + url, null, listener);
			return;
		}
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", title);
		params.putString("targetUrl", url);
		params.putString("appName", title);
		if ("qq".equals(type)) {
			mTencent.shareToQQ(this, params, listener);
		} else {
			// Only Qzone receives an imageUrl list, and here it is empty.
			params.putStringArrayList("imageUrl", new ArrayList<String>());
			mTencent.shareToQzone(this, params, listener);
		}
	}

	private void sinaShare(String url, String title) {
		// The API object is created and registered again on every Weibo share.
		IWeiboShareAPI api = WeiboShareSDK.createWeiboAPI(this, "YOUR_SINA_APP_KEY");
		api.registerApp();
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		TextObject textObject = new TextObject();
		textObject.text = title + " " + url;
		weiboMessage.textObject = textObject;
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = title;
		mediaObject.description = title;
		mediaObject.actionUrl = url;
		mediaObject.defaultText = title;
		weiboMessage.mediaObject = mediaObject;
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		AuthInfo authInfo = new AuthInfo(this, "YOUR_SINA_APP_KEY", "https://api.weibo.com/oauth2/default.html", "");
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
		// With no stored token an empty string is sent, and the SDK's auth flow runs through
		// authInfo.
		String token = accessToken == null ? "" : accessToken.getToken();
		api.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle bundle) {
				// The token returned on completion is saved, so later shares send it.
				Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
				AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
				Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onWeiboException(WeiboException e) {
				Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel() {
				Toast.makeText(getApplicationContext(), "取消分享", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
