/*
 * Formats the current time with a caller-supplied SimpleDateFormat pattern, such as "yyyyMMdd" for
 * eight digits, building a new formatter per call because SimpleDateFormat is not thread-safe.
 */
package com.milatec.untax.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class InputOperation {

	private String milatec = "C:\\Documents and Settings\\exampleuser";

	public InputOperation() {
	}

	/** 获得系统当前时间 */
	public String getDate(String condition) {
		Date myDate = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat(condition);
		return formatter.format(myDate);
	}
}
