/*
 * Only a message constructor exists, so no cause can be attached.
 */
package com.milatec.untax.common.exception;

/**
 * COA(会计科目)异常
 */
public class CoaException extends BaseException {

	public CoaException(String message) {
		super(message);
	}
}
