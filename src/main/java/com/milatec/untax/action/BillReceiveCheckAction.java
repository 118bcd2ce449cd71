/*
 * Forwards the DoMethod command, matched without regard to case, to a UI_BillReceiveCheck_Main
 * module panel: "add" calls doAdd and "modify" calls doModify. There is no delete branch, and
 * "select" or any other value leaves the panel untouched.
 */
package com.milatec.untax.action;

import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.untax.billreceivebookmanage.ui.UI_BillReceiveCheck_Main;

import java.awt.event.ActionEvent;

public class BillReceiveCheckAction extends CommonAction {
	private static final long serialVersionUID = 1L;
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.milatec.pf.framework.systemmanager.CommonAction#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		String operation = this.getParameter("DoMethod").toString();
		// 添加
		if (operation.equalsIgnoreCase("add")) {
			((UI_BillReceiveCheck_Main) this.getModulePanel()).doAdd();
		}
		// 修改
		if (operation.equalsIgnoreCase("modify")) {
			((UI_BillReceiveCheck_Main) this.getModulePanel()).doModify();
		}
		// 查询
		if (operation.equalsIgnoreCase("select")) {
		}
	}

}
