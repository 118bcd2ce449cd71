/*
 * There is no no-argument constructor, so each instance carries a message, a cause or both.
 */
package com.milatec.untax.common.exception;

/**
 * 界面(视图)异常
 */
public class ViewException extends BaseException {

	public ViewException(String message) {
		super(message);
	}

	public ViewException(String message, Throwable cause) {
		super(message, cause);
	}

	public ViewException(Throwable cause) {
		super(cause);
	}
}
