/*
 * Base dialog for modules; the titled constructor hands the parent the application main frame, the
 * title and true.
 */
package com.milatec.untax.frame;

import com.milatec.pf.framework.systemmanager.FModuleDialog;
import com.milatec.pf.util.Global;

/**
 * 模块对话框基类
 */
public class UT_UntaxDialog extends FModuleDialog {

	private static final long serialVersionUID = -9023089495431475827L;

	public UT_UntaxDialog() {
		super();
	}

	public UT_UntaxDialog(String sTitle) {
		super(Global.mainFrame, sTitle, true);
	}
}
