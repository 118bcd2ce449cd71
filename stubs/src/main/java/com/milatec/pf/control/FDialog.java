package com.milatec.pf.control;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;

import javax.swing.JDialog;

/**
 * Stand-in for the platform's dialog base: a JDialog over a frame or another dialog.
 */
public class FDialog extends JDialog {

	public FDialog() {
		super((Frame) null);
	}

	public FDialog(Frame owner) {
		super(owner);
	}

	public FDialog(Frame owner, boolean modal) {
		super(owner, modal);
	}

	public FDialog(Frame owner, String title) {
		super(owner, title);
	}

	public FDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public FDialog(Frame owner, String title, boolean modal, GraphicsConfiguration gc) {
		super(owner, title, modal, gc);
	}

	public FDialog(Dialog owner) {
		super(owner);
	}

	public FDialog(Dialog owner, boolean modal) {
		super(owner, modal);
	}

	public FDialog(Dialog owner, String title) {
		super(owner, title);
	}

	public FDialog(Dialog owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public FDialog(Dialog owner, String title, boolean modal, GraphicsConfiguration gc) {
		super(owner, title, modal, gc);
	}
}
