package com.milatec.pf.framework.systemmanager;

import com.milatec.pf.control.FDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

/**
 * Stand-in for the platform's module dialog: a dialog that carries the id of the module it works
 * for. click and keyPressed are the handlers that RefAdapter/RefKeyAdapter call by name; the
 * dialogs override them.
 */
public class FModuleDialog extends FDialog implements IModule {

	private static final long serialVersionUID = 1L;

	private String moduleID;

	public FModuleDialog() {
		super((Frame) null);
	}

	public FModuleDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public void initize() {
	}

	public String getModuleID() {
		return moduleID;
	}

	public void setModuleID(String moduleID) {
		this.moduleID = moduleID;
	}

	public void click(ActionEvent e) {
	}

	public void keyPressed(KeyEvent e) {
	}
}
