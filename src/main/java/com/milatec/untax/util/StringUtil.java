/*
 * Static string helpers that use no regular expressions: literal-delimiter split and join, literal
 * replace, left padding and a digit test.
 */
package com.milatec.untax.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 字符串工具：拆分、合并、替换、补位
 */
public class StringUtil {

	/**
	 * 按逗号拆分字符串
	 */
	public static String[] split(String str) {
		return split(str, ",");
	}

	/**
	 * 按分隔符(非正则)拆分字符串，保留空串；空字符串返回空数组
	 */
	public static String[] split(String str, String delim) {
		if (str == null || str.length() == 0)
			return new String[0];
		List list = new ArrayList();
		int start = 0;
		int pos;
		// Each delimiter ends a piece, so "a,,b," gives a, empty, b, empty; a string with no
		// delimiter gives one element.
		while ((pos = str.indexOf(delim, start)) >= 0) {
			list.add(str.substring(start, pos));
			start = pos + delim.length();
		}
		list.add(str.substring(start));
		return (String[]) list.toArray(new String[list.size()]);
	}

	/**
	 * 用分隔符把字符串数组合并为一个字符串
	 */
	public static String combineStringArray(String[] array, String delim) {
		if (array == null)
			return "";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < array.length; i++) {
			if (i > 0)
				sb.append(delim);
			sb.append(array[i] == null ? "" : array[i]);
		}
		return sb.toString();
	}

	/**
	 * 替换字符串中所有的子串(非正则)
	 */
	public static String replace(String str, String from, String to) {
		if (str == null || from == null || from.length() == 0)
			return str;
		return str.replace(from, to == null ? "" : to);
	}

	/**
	 * 左补位到指定长度，已够长的原样返回
	 */
	public static String lPad(String str, String pad, int length) {
		if (str == null)
			str = "";
		StringBuffer sb = new StringBuffer();
		// The whole pad is added each time, so a multi-character pad can overshoot: lPad("7",
		// "ab", 4) gives "abab7", while lPad("7", "0", 3) gives "007".
		while (sb.length() + str.length() < length)
			sb.append(pad);
		sb.append(str);
		return sb.toString();
	}

	/**
	 * 是否全为数字
	 */
	public static boolean isNumeric(String str) {
		if (str == null || str.length() == 0)
			return false;
		for (int i = 0; i < str.length(); i++) {
			// Character.isDigit also accepts non-ASCII digits such as full-width ones.
			if (!Character.isDigit(str.charAt(i)))
				return false;
		}
		return true;
	}
}
