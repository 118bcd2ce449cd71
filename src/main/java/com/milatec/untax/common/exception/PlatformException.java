/*
 * Same four constructors as BaseException; PlatformTools wraps reflection, introspection and
 * conversion failures in it, keeping the original as cause.
 */
package com.milatec.untax.common.exception;

/**
 * 平台调用异常
 */
public class PlatformException extends BaseException {

	public PlatformException() {
		super();
	}

	public PlatformException(String message) {
		super(message);
	}

	public PlatformException(String message, Throwable cause) {
		super(message, cause);
	}

	public PlatformException(Throwable cause) {
		super(cause);
	}
}
