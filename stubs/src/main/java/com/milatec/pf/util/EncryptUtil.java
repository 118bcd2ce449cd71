package com.milatec.pf.util;

import java.security.MessageDigest;

/**
 * Stand-in for the platform's password encryption: a one-way digest (SHA-256, hex).
 */
public class EncryptUtil {

	public static String EncryptString(String text) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < d.length; i++)
				sb.append(Integer.toHexString((d[i] & 0xff) | 0x100).substring(1));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
