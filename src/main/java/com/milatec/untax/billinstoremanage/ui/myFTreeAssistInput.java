/*
 * Exposes showTree as a direct way to fire a value change.
 */
package com.milatec.untax.billinstoremanage.ui;

import com.milatec.pf.dictionary.control.FTreeAssistInput;

class myFTreeAssistInput extends FTreeAssistInput {
	public void showTree(Object oldValue, Object newValue) {
		fireValueChange(oldValue, newValue);
	}
}
