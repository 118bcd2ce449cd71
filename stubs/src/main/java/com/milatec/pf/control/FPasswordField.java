package com.milatec.pf.control;

import javax.swing.JPasswordField;

/**
 * Stand-in for the platform's password field: a titled JPasswordField whose value is the typed
 * password.
 */
public class FPasswordField extends FTextField {

	public FPasswordField() {
		super(new JPasswordField(12));
	}

	public Object getValue() {
		return new String(((JPasswordField) field).getPassword());
	}
}
