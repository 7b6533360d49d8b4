/*
 * Stand-in for the Tencent open SDK's UiError: the error of a QQ call (the stand-ins report none).
 */
package com.tencent.tauth;

public class UiError {

	public String errorMessage;
	public String errorDetail;
}
