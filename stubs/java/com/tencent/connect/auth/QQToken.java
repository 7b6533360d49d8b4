/*
 * Stand-in for the Tencent open SDK's QQToken: the openid of the signed-in QQ identity.
 */
package com.tencent.connect.auth;

public class QQToken {

	private final String openId;

	public QQToken(String openId) {
		this.openId = openId;
	}

	public String getOpenId() {
		return openId;
	}
}
