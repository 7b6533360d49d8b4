/*
 * Working replacement of xUtils 2's ResponseInfo for this project: carries the result of a finished request
 * (the body text, or the downloaded File).
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	ResponseInfo(T result) {
		this.result = result;
	}
}
