package com.milatec.salary.util;

/**
 * Stand-in for the salary system's check result: whether a check passed, and the message when it
 * did not.
 */
public class ReturnMessage {

	private boolean isTrue;

	private String message;

	public boolean isTrue() {
		return isTrue;
	}

	public void setTrue(boolean isTrue) {
		this.isTrue = isTrue;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
