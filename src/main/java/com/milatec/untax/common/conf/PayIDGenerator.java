package com.milatec.untax.common.conf;

/**
 * Holds only the static generate(), which gives a new unique id on each call.
 */
public class PayIDGenerator {
	public static synchronized String generate() {
		return com.milatec.pf.util.UUIDRandom.generate();
	}
}
