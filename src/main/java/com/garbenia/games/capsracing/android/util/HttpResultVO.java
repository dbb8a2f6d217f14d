package com.garbenia.games.capsracing.android.util;

/**
 * Outcome of an HttpUtil call: the result text, or null with the string id of the error message.
 * An error code of -1 means no error.
 */
public class HttpResultVO {

	private String result;
	private int errorCode = -1;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
}
