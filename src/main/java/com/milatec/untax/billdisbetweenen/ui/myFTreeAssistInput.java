/*
 * Lets outside callers invoke the inherited fireValueChange, passing the given old and new values
 * unchanged.
 */
package com.milatec.untax.billdisbetweenen.ui;

import com.milatec.pf.dictionary.control.FTreeAssistInput;

class myFTreeAssistInput extends FTreeAssistInput {
	
	public void showTree(Object oldValue, Object newValue){
		super.fireValueChange(oldValue,newValue);
	}

}
