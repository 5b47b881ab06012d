/*
 * Holds the three string fields of a server reply; result is itself JSON text that callers parse a
 * second time.
 */
package com.mm.guessyoulike.model;

/**
 * The server's reply: {"code","message","result"}, code "10000" on success.
 */
public class BasePackage {
	private String code;
	private String message;
	private String result;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
