package com.milatec.pf.control;

import javax.swing.JTextField;

/**
 * Stand-in for the platform's integer field: a titled text field that takes only a whole number
 * no greater than its maximum; its value is that number, or null when empty.
 */
public class FIntegerField extends FTextField {

	private Long maxValue;

	public FIntegerField() {
		super(new JTextField(8));
		field.setHorizontalAlignment(JTextField.RIGHT);
	}

	public void setMaxValue(Long maxValue) {
		this.maxValue = maxValue;
	}

	protected boolean accepts(String text) {
		if (!text.matches("-?\\d*")) {
			return false;
		}
		try {
			return maxValue == null || text.length() == 0 || text.equals("-") || Long.parseLong(text) <= maxValue.longValue();
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public Object getValue() {
		String text = field.getText().trim();
		if (text.length() == 0 || text.equals("-")) {
			return null;
		}
		try {
			return Integer.valueOf(text);
		} catch (NumberFormatException e) {
			return Long.valueOf(text);
		}
	}

	public void setValue(Object value) {
		super.setValue(value instanceof Number ? String.valueOf(((Number) value).longValue()) : value);
	}

	public void setValue(int value) {
		setValue(Integer.valueOf(value));
	}
}
