/*
 * Working replacement of xUtils 2's HttpUtils for this project: requests over HttpURLConnection on a background
 * pool (see HttpHandler), callbacks on the main thread after the call has returned.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class HttpUtils {

	public HttpUtils() {
	}

	/** Responses are not cached (every cached-configured call is a POST), so the value has no effect. */
	public HttpUtils configCurrentHttpCacheExpiry(long expiryMillis) {
		return this;
	}

	public HttpHandler<String> send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
		return send(method, url, null, callBack);
	}

	public HttpHandler<String> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<String> callBack) {
		return new HttpHandler<String>(method.name(), url, params, null, callBack);
	}

	/** GET url into exactly target (overwritten, never renamed); the result is that File. */
	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callBack) {
		return new HttpHandler<File>("GET", url, null, new File(target), callBack);
	}
}
