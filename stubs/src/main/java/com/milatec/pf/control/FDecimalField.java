package com.milatec.pf.control;

import java.text.NumberFormat;

import javax.swing.JTextField;

/**
 * Stand-in for the platform's decimal field: a titled text field that takes only a decimal number
 * no greater than its maximum; its value is a Double, or null when empty. Values set are shown in
 * its number format.
 */
public class FDecimalField extends FTextField {

	private Long maxValue;

	private NumberFormat format;

	public FDecimalField() {
		super(new JTextField(10));
		field.setHorizontalAlignment(JTextField.RIGHT);
	}

	public void setFormat(NumberFormat format) {
		this.format = format;
	}

	public void setIsMoney(boolean money) {
		format = money ? FormatManager.getDecimalNumberFormat() : null;
	}

	public void setMaxValue(Long maxValue) {
		this.maxValue = maxValue;
	}

	public void setAlignment(String alignment) {
		if ("left".equalsIgnoreCase(alignment)) {
			field.setHorizontalAlignment(JTextField.LEFT);
		} else if ("center".equalsIgnoreCase(alignment)) {
			field.setHorizontalAlignment(JTextField.CENTER);
		} else {
			field.setHorizontalAlignment(JTextField.RIGHT);
		}
	}

	protected boolean accepts(String text) {
		if (!text.matches("-?\\d*\\.?\\d*")) {
			return false;
		}
		try {
			return maxValue == null || !text.matches(".*\\d.*") || Double.parseDouble(text) <= maxValue.doubleValue();
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public Object getValue() {
		String text = field.getText().trim();
		if (!text.matches(".*\\d.*")) {
			return null;
		}
		return Double.valueOf(text);
	}

	public void setValue(Object value) {
		if (value != null && format != null) {
			try {
				value = format.format(Double.parseDouble(value.toString()));
			} catch (NumberFormatException e) {
				// not a number: left as given, the field refuses it
			}
		}
		super.setValue(value);
	}
}
