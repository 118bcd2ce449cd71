/*
 * Forwards the Cancel button's action events to btCancel_actionPerformed on the account table
 * assist dialog it was given.
 */
package com.milatec.untax.collection.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class accountTable_btCancel_actionAdapter implements ActionListener {
	UI_AccountTableAssistDialog adaptee;

	accountTable_btCancel_actionAdapter(UI_AccountTableAssistDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.btCancel_actionPerformed(e);
	}
}
