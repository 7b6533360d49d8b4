/*
 * Working replacement of xUtils 2's HttpRequest for this project: only the request methods the app uses.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
