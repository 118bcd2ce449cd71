package com.milatec.pf.control;

/**
 * Stand-in for the platform's control exception: thrown when a layout or a control cannot be
 * built.
 */
public class ControlException extends Exception {

	public ControlException() {
		super();
	}

	public ControlException(String message) {
		super(message);
	}
}
