package zw.app.core.utils.sina;

import android.content.Context;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import zw.app.core.utils.SharePreferenceTools;

/**
 * 新浪微博授权保存: the same keys the Weibo login writes, so a share reuses its token.
 */
public class AccessTokenKeeper {

	private static final String KEY_UID = "sina_userid";
	private static final String KEY_ACCESS_TOKEN = "sina_access_token";
	private static final String KEY_EXPIRES_IN = "sina_expires_in";

	/**
	 * 保存 uid, token and expiry time (ms). A null token saves nothing.
	 */
	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		if (context == null || token == null) {
			return;
		}
		SharePreferenceTools.editStringValue(KEY_UID, context, token.getUid());
		SharePreferenceTools.editStringValue(KEY_ACCESS_TOKEN, context, token.getToken());
		SharePreferenceTools.editLongValue(KEY_EXPIRES_IN, context, token.getExpiresTime());
	}

	/**
	 * 读取保存的授权; null when no token is stored.
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		if (context == null) {
			return null;
		}
		String token = SharePreferenceTools.getStringValue(KEY_ACCESS_TOKEN, context);
		if ("".equals(token)) {
			return null;
		}
		// 剩余秒数, the form an authorization bundle carries
		long expiresIn = (SharePreferenceTools.getLongValue(KEY_EXPIRES_IN, context) - System.currentTimeMillis()) / 1000;
		Bundle values = new Bundle();
		values.putString("uid", SharePreferenceTools.getStringValue(KEY_UID, context));
		values.putString("access_token", token);
		values.putString("expires_in", String.valueOf(expiresIn));
		return Oauth2AccessToken.parseAccessToken(values);
	}
}
