/*
 * Wraps java.util date handling: the current time as a Date or as text in the two fixed patterns,
 * formatting, day and field arithmetic, and comparing day strings. Each call builds its own
 * SimpleDateFormat or Calendar in the JVM default time zone and locale, so no formatter state is
 * shared between threads.
 */
package com.milatec.untax.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 日期时间工具：取当前日期、时间，日期与字符串之间的转换、比较和推算
 */
public class DateTimeUtils {
	/** 日期格式 */
	public static final String JAVA_DATE_FORMATTER = "yyyy-MM-dd";

	/** 日期时间格式 */
	public static final String JAVA_TIME_FORMATTER = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 当前日期时间
	 */
	public static Date getNowDate() {
		return new Date();
	}

	/**
	 * 当前日期，yyyy-MM-dd
	 */
	public static String getNowStrDate() {
		return DateToString(getNowDate(), JAVA_DATE_FORMATTER);
	}

	/**
	 * 当前日期时间，yyyy-MM-dd HH:mm:ss
	 */
	public static String getNowStrTime() {
		return DateToString(getNowDate(), JAVA_TIME_FORMATTER);
	}

	/**
	 * 记录的版本时间(last_ver)，yyyy-MM-dd HH:mm:ss
	 */
	public static String getLastVerTime() {
		return getNowStrTime();
	}

	/**
	 * 按格式把日期转成字符串
	 */
	public static String DateToString(Date date, String pattern) {
		if (date == null)
			return "";
		// A null date gives an empty string instead of an exception, so optional fields can be
		// formatted directly.
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 取某年某月某日的日期，月份从0开始(同Calendar)
	 */
	public static Date getDate(int year, int month, int day) {
		return new GregorianCalendar(year, month, day).getTime();
	}

	/**
	 * 日期加减天数
	 */
	public static Date addDays(Date date, int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DATE, days);
		return cal.getTime();
	}

	/**
	 * 日期的某个字段(Calendar.MONTH等)加减，返回yyyy-MM-dd
	 */
	public static String addCalendar(Date date, int field, int amount) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(field, amount);
		return DateToString(cal.getTime(), JAVA_DATE_FORMATTER);
	}

	/**
	 * 比较两个日期(yyyy-MM-dd开头的字符串)：前者大返回1，相等返回0，前者小返回-1
	 */
	public static int compareTwoDate(String date1, String date2) {
		SimpleDateFormat format = new SimpleDateFormat(JAVA_DATE_FORMATTER);
		try {
			// parse reads only the leading yyyy-MM-dd, so a value with a time after it compares by
			// day alone; the format is lenient, so an out-of-range month or day rolls over instead
			// of failing.
			Date d1 = format.parse(date1.trim());
			Date d2 = format.parse(date2.trim());
			int result = d1.compareTo(d2);
			return result > 0 ? 1 : (result < 0 ? -1 : 0);
		} catch (ParseException e) {
			throw new IllegalArgumentException("日期格式错误: " + date1 + ", " + date2);
		}
	}
}
