package com.milatec.pf.control;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Stand-in for the platform's format registry: the number format of decimal (money) fields.
 */
public class FormatManager {

	public static NumberFormat getDecimalNumberFormat() {
		return new DecimalFormat("0.00");
	}
}
