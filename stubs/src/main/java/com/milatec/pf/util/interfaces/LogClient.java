package com.milatec.pf.util.interfaces;

/**
 * Stand-in for the platform's client log: errors go to stderr.
 */
public class LogClient {

	public static void error(String message) {
		System.err.println("[client error] " + message);
	}
}
