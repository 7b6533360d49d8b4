/*
 * Stand-in for the Sina Weibo SDK's ErrorInfo: an error answer (JSON with error, error_code, request, or any other
 * text) turned into a readable line.
 */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONObject;

public class ErrorInfo {

	private String error = "";
	private String errorCode = "";
	private String request = "";

	public static ErrorInfo parse(String text) {
		ErrorInfo info = new ErrorInfo();
		try {
			JSONObject o = new JSONObject(text);
			info.error = o.optString("error");
			info.errorCode = o.optString("error_code");
			info.request = o.optString("request");
		} catch (Exception e) {
			info.error = String.valueOf(text);
		}
		return info;
	}

	public String toString() {
		return "error: " + error + ", error_code: " + errorCode + ", request: " + request;
	}
}
