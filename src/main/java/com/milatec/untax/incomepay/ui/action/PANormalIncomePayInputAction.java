/*
 * Opens the entry dialog for a normal income payment, passing the main frame and this action's
 * panel. Any exception while building or showing the dialog is printed and rethrown as a
 * ViewException with a fixed message. The wait cursor set first is restored in the finally block
 * on every path. The constructors only pass their arguments to CommonAction.
 */
package com.milatec.untax.incomepay.ui.action;

import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.util.Global;
import com.milatec.untax.common.action.CommonAction;
import com.milatec.untax.common.exception.ViewException;
import com.milatec.untax.common.ui.DisplayPanel;
import com.milatec.untax.incomepay.ui.PANormalIncomePayInputDialog;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * 
 * 录入
 *  
 */
public class PANormalIncomePayInputAction extends CommonAction {

	public PANormalIncomePayInputAction() {
		super();
	}

	public PANormalIncomePayInputAction(String actionName, Icon icon) {
		super(actionName, icon);
	}

	public PANormalIncomePayInputAction(FModulePanel modulePanel) {
		super(modulePanel);
	}

	public PANormalIncomePayInputAction(DisplayPanel displayPanel) {
		super(displayPanel);
	}

	public PANormalIncomePayInputAction(FModulePanel modulePanel,
			String actionName) {
		super(modulePanel, actionName);
	}

	public PANormalIncomePayInputAction(FModulePanel modulePanel,
			String actionName, Icon icon) {
		super(modulePanel, actionName, icon);
	}

	/**
	 * The dialog receives getPanel(), so it is tied to whichever panel the action was built with
	 * or attached to.
	 */
	public void realActionPerform(ActionEvent e) {
		Global.mainFrame.setCursor(Cursor.WAIT_CURSOR);
		try {
			new PANormalIncomePayInputDialog(Global.mainFrame, getPanel()).show();
		} catch (Exception ex) {
			ex.printStackTrace();
			// The original exception is not attached, so callers see only this message and the
			// stack trace goes to standard error.
			throw new ViewException("初始化录入界面错误");
		} finally {
			Global.mainFrame.setCursor(Cursor.DEFAULT_CURSOR);
		}
	}

}
