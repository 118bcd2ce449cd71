/*
 * Forwards the Add button's action events to btAdd_actionPerformed on the account table assist
 * dialog it was given.
 */
package com.milatec.untax.collection.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class accountTable_btAdd_actionAdapter implements ActionListener {
	UI_AccountTableAssistDialog adaptee;

	accountTable_btAdd_actionAdapter(UI_AccountTableAssistDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.btAdd_actionPerformed(e);
	}
}
