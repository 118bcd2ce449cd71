package com.milatec.pf.control;

import java.util.EventListener;

/**
 * Stand-in for the platform's listener of a data field's value changes.
 */
public interface ValueChangeListener extends EventListener {

	void valueChanged(ValueChangeEvent event);
}
