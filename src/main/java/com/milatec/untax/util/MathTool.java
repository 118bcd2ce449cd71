/*
 * Does money arithmetic and formatting on doubles by routing values through BigDecimal built from
 * Double.toString, so the digits a double prints are what get added, rounded or spelled out.
 * convertMoneyToChinese splits a rounded amount into yuan, jiao and fen and passes the yuan part
 * to integerToChinese, which uses the three numeral tables.
 */
package com.milatec.untax.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 金额计算工具：精确加减、解析、格式化、转大写
 */
public class MathTool {

	private static final String[] DIGITS = { "零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖" };

	private static final String[] UNITS = { "", "拾", "佰", "仟" };

	private static final String[] SECTIONS = { "", "万", "亿", "万亿" };

	/**
	 * 精确相加
	 */
	public static double add(double v1, double v2) {
		// Going through the printed form makes 0.1 + 0.2 come out as 0.3 instead of
		// 0.30000000000000004.
		return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	/**
	 * 精确相减
	 */
	public static double sub(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	/**
	 * 解析金额字符串(可带千分位)，空串为0
	 */
	public static double parse(String str) {
		if (str == null)
			return 0;
		str = str.replaceAll(",", "").trim();
		if (str.length() == 0)
			return 0;
		return Double.parseDouble(str);
	}

	/**
	 * 按小数位数四舍五入格式化，comma为true时带千分位
	 */
	public static String convert(double value, int scale, boolean comma) {
		StringBuffer pattern = new StringBuffer(comma ? "#,##0" : "0");
		if (scale > 0) {
			pattern.append(".");
			for (int i = 0; i < scale; i++)
				pattern.append("0");
		}
		// Rounding happens here with HALF_UP before DecimalFormat sees the value, e.g. 1234.5 with
		// scale 2 and comma true gives 1,234.50.
		BigDecimal bd = new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.HALF_UP);
		return new DecimalFormat(pattern.toString()).format(bd);
	}

	/**
	 * 金额转人民币大写
	 */
	public static String convertMoneyToChinese(double money) {
		// The amount becomes whole fen: 1005.30 gives 100530, i.e. yuan 1005, jiao 3, fen 0,
		// written 壹仟零伍元叁角整; 0 gives 零元整.
		long fen = new BigDecimal(Double.toString(money)).setScale(2, RoundingMode.HALF_UP).movePointRight(2).longValue();
		StringBuffer sb = new StringBuffer();
		if (fen < 0) {
			sb.append("负");
			fen = -fen;
		}
		long yuan = fen / 100;
		int jiao = (int) (fen / 10 % 10);
		int cent = (int) (fen % 10);
		if (yuan > 0) {
			sb.append(integerToChinese(yuan)).append("元");
		}
		if (jiao > 0) {
			sb.append(DIGITS[jiao]).append("角");
		} else if (yuan > 0 && cent > 0) {
			sb.append("零");
		}
		if (cent > 0) {
			sb.append(DIGITS[cent]).append("分");
		} else if (yuan == 0 && jiao == 0) {
			sb.append("零元整");
		} else {
			sb.append("整");
		}
		return sb.toString();
	}

	/**
	 * 正整数转大写，按四位一节(万、亿)
	 */
	private static String integerToChinese(long value) {
		StringBuffer sb = new StringBuffer();
		String str = String.valueOf(value);
		int len = str.length();
		boolean zero = false;
		boolean sectionHasValue = false;
		for (int i = 0; i < len; i++) {
			int d = str.charAt(i) - '0';
			int pos = len - 1 - i;
			if (d == 0) {
				zero = true;
			} else {
				if (zero && sb.length() > 0)
					sb.append("零");
				sb.append(DIGITS[d]).append(UNITS[pos % 4]);
				zero = false;
				sectionHasValue = true;
			}
			// After the last digit of each four-digit group the group word is added only if that
			// group had a non-zero digit, so 100005 gives 壹拾万零伍.
			if (pos % 4 == 0 && pos > 0) {
				if (sectionHasValue)
					sb.append(SECTIONS[pos / 4]);
				sectionHasValue = false;
			}
		}
		return sb.toString();
	}
}
