/*
 * BaseBusiness.doWorkFlow throws it carrying the caught exception's message, with that exception
 * as the cause.
 */
package com.milatec.untax.common.exception;

/**
 * 工作流异常
 */
public class WorkFlowException extends BaseException {

	public WorkFlowException(String message) {
		super(message);
	}

	public WorkFlowException(String message, Throwable cause) {
		super(message, cause);
	}

	public WorkFlowException(Throwable cause) {
		super(cause);
	}
}
