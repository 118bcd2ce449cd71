package com.milatec.untax.common.conf;

/**
 * Holds only the static generate(), which keeps no state between calls.
 */
public class PayIDGenerator {
	// 未生成ID，始终返回null
	public static synchronized String generate() {
		String ret = null;
		return ret;
	}
}
