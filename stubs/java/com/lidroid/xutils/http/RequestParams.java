/*
 * Working replacement of xUtils 2's RequestParams for this project: query-string parameters (always sent in the
 * URL, UTF-8 URL-encoded, also for POST) and file parts (sent as a multipart/form-data body).
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private final List<String[]> query = new ArrayList<String[]>();
	final List<Object[]> files = new ArrayList<Object[]>();

	public RequestParams() {
	}

	public void addQueryStringParameter(String name, String value) {
		query.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		files.add(new Object[] { name, file });
	}

	String appendQuery(String url) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder(url);
		char sep = url.indexOf('?') < 0 ? '?' : '&';
		for (String[] p : query) {
			sb.append(sep).append(URLEncoder.encode(p[0], "UTF-8")).append('=')
					.append(p[1] == null ? "" : URLEncoder.encode(p[1], "UTF-8"));
			sep = '&';
		}
		return sb.toString();
	}
}
