/*
 * Forwards the Cancel button's action events to btn_Cancel_actionPerformed on the collect account
 * edit dialog it was given.
 */
package com.milatec.untax.collection.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class collectAccount_btn_Cancel_actionAdapter implements ActionListener {
	private UI_CollectAccount_Edit adaptee;

	collectAccount_btn_Cancel_actionAdapter(UI_CollectAccount_Edit adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.btn_Cancel_actionPerformed(e);
	}
}
