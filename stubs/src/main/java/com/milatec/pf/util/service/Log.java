package com.milatec.pf.util.service;

import com.milatec.pf.util.Settings;

/**
 * Stand-in for the platform's server log: errors go to stderr, debug lines only when the
 * setting log.debug is true.
 */
public class Log {

	public static void debug(String message) {
		if ("true".equals(Settings.get("log.debug", "false")))
			System.err.println("[debug] " + message);
	}

	public static void error(String message) {
		System.err.println("[error] " + message);
	}
}
