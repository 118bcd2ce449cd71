/*
 * Four constructors pass message and cause straight to RuntimeException; catching BaseException
 * also catches every subclass.
 */
package com.milatec.untax.common.exception;

/**
 * 非税系统异常的基类，不需声明即可抛出
 */
public class BaseException extends RuntimeException {

	public BaseException() {
		super();
	}

	public BaseException(String message) {
		super(message);
	}

	public BaseException(String message, Throwable cause) {
		super(message, cause);
	}

	public BaseException(Throwable cause) {
		super(cause);
	}
}
