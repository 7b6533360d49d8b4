/*
 * Working replacement of xUtils 2's HttpException for this project: the HTTP status of a failed request, or 0 when
 * the request did not get an answer (no connection, timeout, I/O error).
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private final int exceptionCode;

	public HttpException(int exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
