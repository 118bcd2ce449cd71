package com.milatec.pf.control;

/**
 * Stand-in for the platform's date-time chooser: a date chooser whose text also holds the time
 * (yyyy-MM-dd HH:mm:ss).
 */
public class FDateTimeChooser extends FTimeChooser {

	protected String getPattern() {
		return "yyyy-MM-dd HH:mm:ss";
	}
}
