package com.milatec.pf.control;

import java.util.EventObject;

/**
 * Stand-in for the platform's value change event: the field whose value changed, with the value
 * before and after.
 */
public class ValueChangeEvent extends EventObject {

	private Object oldValue;

	private Object newValue;

	public ValueChangeEvent(Object source, Object oldValue, Object newValue) {
		super(source);
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public Object getOldValue() {
		return oldValue;
	}

	public Object getNewValue() {
		return newValue;
	}
}
