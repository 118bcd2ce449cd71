/*
 * Dialog base class that gives subclasses public slots for a name, a list panel and two tree
 * assist inputs, passing owner, title and modality straight to JDialog.
 */
package com.milatec.untax.util;

import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FListPanel;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Dialog 基类
 */

public class InputFrame extends JDialog {
	private static final long serialVersionUID = 1L;

	public String name;

	public FListPanel fTable;

	public FTreeAssistInput billTypeTreeInput;

	public FTreeAssistInput billPriceTreeInput;

	public InputFrame(JFrame frame, String title, boolean flag) {
		super(frame, title, flag);

	}

}
