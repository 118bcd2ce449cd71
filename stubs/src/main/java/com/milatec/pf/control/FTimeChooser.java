package com.milatec.pf.control;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTextField;

/**
 * Stand-in for the platform's date chooser: a titled text field holding a date as text
 * (yyyy-MM-dd). Dates and longer date-time texts set into it are shown in that form; its value is
 * the text, or null when empty.
 */
public class FTimeChooser extends FTextField {

	public FTimeChooser() {
		super(new JTextField(10));
	}

	public FTimeChooser(String title) {
		this();
		setTitle(title);
	}

	protected String getPattern() {
		return "yyyy-MM-dd";
	}

	public Object getValue() {
		String text = field.getText().trim();
		return text.length() == 0 ? null : text;
	}

	public void setValue(Object value) {
		SimpleDateFormat format = new SimpleDateFormat(getPattern());
		if (value instanceof Date) {
			value = format.format((Date) value);
		} else if (value != null) {
			format.setLenient(false);
			Date date = format.parse(value.toString().trim(), new ParsePosition(0));
			if (date != null) {
				value = format.format(date);
			}
		}
		super.setValue(value);
	}

	public void timeSelect(Date date) {
		setValue(date);
	}
}
