/*
 * Sends the command named by the DoMethod parameter to the add, delete or modify handler of the
 * module panel. The panel must be a UI_BillReceiveBill_Main for the cast to succeed, and "select"
 * or any other value does nothing.
 */
package com.milatec.untax.action;

import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.untax.billreceivebookmanage.ui.UI_BillReceiveBill_Main;

import java.awt.event.ActionEvent;

public class BillReceiveBillAction extends CommonAction {
	private static final long serialVersionUID = 1L;
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.milatec.pf.framework.systemmanager.CommonAction#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// Matching ignores case, so "ADD" and "add" both reach doAdd.
		String operation = this.getParameter("DoMethod").toString();
		// 添加
		if (operation.equalsIgnoreCase("add")) {
			((UI_BillReceiveBill_Main) this.getModulePanel()).doAdd();
		}
		// 删除
		if (operation.equalsIgnoreCase("delete")) {
			((UI_BillReceiveBill_Main) this.getModulePanel()).doDelete();
		}
		// 修改
		if (operation.equalsIgnoreCase("modify")) {
			((UI_BillReceiveBill_Main) this.getModulePanel()).doModify();
		}
		// 查询
		if (operation.equalsIgnoreCase("select")) {
		}
	}

}
