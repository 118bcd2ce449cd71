/*
 * Forwards the OK button's action events to btn_OK_actionPerformed on the collect account edit
 * dialog it was given.
 */
package com.milatec.untax.collection.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class collectAccount_btn_OK_actionAdapter implements ActionListener {
	private UI_CollectAccount_Edit adaptee;

	collectAccount_btn_OK_actionAdapter(UI_CollectAccount_Edit adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.btn_OK_actionPerformed(e);
	}
}
