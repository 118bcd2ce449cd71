package com.milatec.pf.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Stand-in for the platform's date helper (dates as yyyy-MM-dd text).
 */
public class DateHandler {

	/** The date that many days from today. */
	public static String getDateFromNow(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	public static String getToday() {
		return getDateFromNow(0);
	}

	/** This month, 1 to 12. */
	public static int getCurrentMonth() {
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}
}
