package com.milatec.pf.util;

/**
 * Stand-in for the platform's input checks.
 */
public class Checker {

	/** A business code holds only letters, digits, '-' and '_' (and at least one of them). */
	public static boolean isLogicalBusinessCode(String code) {
		return code != null && code.matches("[A-Za-z0-9_-]+");
	}
}
