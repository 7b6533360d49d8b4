/*
 * Stand-in for the Sina Weibo SDK's RequestListener: the answer of a Weibo open-API call (JSON text) or its error.
 */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {

	void onComplete(String response);

	void onWeiboException(WeiboException e);
}
