/*
 * Working replacement of the Sina Weibo SDK's MD5 helper for this project: the lowercase hex MD5 of a text's
 * UTF-8 bytes (the app names its cached and downloaded files with it); null gives "".
 */
package com.sina.weibo.sdk.utils;

import java.security.MessageDigest;

public class MD5 {

	public static String hexdigest(String text) {
		if (text == null) {
			return "";
		}
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : d) {
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
