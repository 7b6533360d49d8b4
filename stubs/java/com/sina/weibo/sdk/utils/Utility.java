/*
 * Working replacement of the Sina Weibo SDK's Utility for this project: a fresh random GUID text.
 */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

	public static String generateGUID() {
		return UUID.randomUUID().toString();
	}
}
