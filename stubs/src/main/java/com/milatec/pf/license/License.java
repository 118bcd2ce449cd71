package com.milatec.pf.license;

/**
 * Stand-in for the platform's licence file reader. No licence is to be had here: it reads no
 * licensed value and every check answers "no", so the licensed features stay refused.
 */
public class License {

	public License(String keyFile, String licenseFile) {
	}

	/** The licensed value of the item: none. */
	public String read(String item) {
		return "";
	}

	/** Whether the value matches the licence of the item: "no". */
	public String check(String item, String value) {
		return "no";
	}
}
