/*
 * Forwards the DoMethod command, matched without regard to case, to a UI_BillReceiveYearCheck_Main
 * module panel. "mod" calls doMod, "unmod" calls doUnMod, and "select" reloads through refreshDb;
 * any other value does nothing.
 */
package com.milatec.untax.action;

import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.untax.billreceivebookmanage.ui.UI_BillReceiveYearCheck_Main;

import java.awt.event.ActionEvent;

public class BillReceiveYearCheckAction extends CommonAction {
	private static final long serialVersionUID = 1L;

	@Override
	public void actionPerformed(ActionEvent e) {
		String operation = this.getParameter("DoMethod").toString();
		if (operation.equalsIgnoreCase("mod")) {
			((UI_BillReceiveYearCheck_Main) this.getModulePanel()).doMod();
		}
		if (operation.equalsIgnoreCase("unmod")) {
			((UI_BillReceiveYearCheck_Main) this.getModulePanel()).doUnMod();
		}
		// 查询
		if (operation.equalsIgnoreCase("select")) {
			((UI_BillReceiveYearCheck_Main) this.getModulePanel()).refreshDb();
		}
	}

}
