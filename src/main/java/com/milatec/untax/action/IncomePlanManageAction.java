/*
 * Routes the income-plan module's commands to UI_IncomePlanManage_Main by an exact, case-sensitive
 * match on the DoMethod parameter. Only the workflow-log command is handled here, by opening a
 * data-flow dialog for a single checked record of UNTAX_INCOMEPLAN.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.workflow.systemmanager.ui.query.UIVisualDataFlowDialog;
import com.milatec.untax.incomeplanmanage.ui.UI_IncomePlanManage_Main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.List;

public class IncomePlanManageAction extends CommonAction {
	private static final long serialVersionUID = 1L;
	/**
	 * Overwritten on every action; null until the first one.
	 */
	String DoMethod = null;

	private UI_IncomePlanManage_Main bgMain;

	public void actionPerformed(ActionEvent e) {
		DoMethod = getParameter("DoMethod").toString();
		System.out.println("DoMethod :" + DoMethod);
		bgMain = (UI_IncomePlanManage_Main) getModulePanel();
		// Values must match exactly: "add" matches no branch and nothing happens, while "Audited1"
		// reaches the same Audited() call as "Audited".
		if (DoMethod.equals("Add")) {
			((UI_IncomePlanManage_Main) getModulePanel()).Add();// 添加业务
		} else if (DoMethod.equals("Mod")) {
			((UI_IncomePlanManage_Main) getModulePanel()).Mod();// 修改业务
		} else if (DoMethod.equals("Del")) {
			((UI_IncomePlanManage_Main) getModulePanel()).Del();// 删除业务
		} else if (DoMethod.equals("Qry")) {
			((UI_IncomePlanManage_Main) getModulePanel()).Qry();// 查询业务
		} else if (DoMethod.equals("Audited")) {
			((UI_IncomePlanManage_Main) getModulePanel()).Audited();// 审核业务
		} else if (DoMethod.equals("Back")) {
			((UI_IncomePlanManage_Main) getModulePanel()).Back();// 退回业务
		} else if (DoMethod.equals("unAudited")) {
			((UI_IncomePlanManage_Main) getModulePanel()).unAudited();// 反审核业务
		} else if (DoMethod.equals("Audited1")) {
			((UI_IncomePlanManage_Main) getModulePanel()).Audited();// 审核业务
		} else if (DoMethod.equals("wflog")) {
			ShowWfLog();
		}
	}

	/**
	 * 显示流程日志
	 */
	private void ShowWfLog() {
		Global.mainFrame.setCursor(new java.awt.Cursor(
				java.awt.Cursor.WAIT_CURSOR));
		// Counts the checkbox-selected rows in lTable. One row opens the dialog keyed by its
		// chr_id, none prompts for a selection, and more than one is refused; the wait cursor is
		// reset after any of the three.
		List lSelectData = bgMain.lTable.getSelectedDataByCheckBox();
		if (lSelectData.size() == 1) {
			XMLData data = (XMLData) lSelectData.get(0);
			String entityId = data.get("chr_id").toString();
			String table_name = "UNTAX_INCOMEPLAN";
			new UIVisualDataFlowDialog(entityId, table_name);
		} else if (lSelectData.size() == 0) {
			new MessageBox("请选择要查看的业务数据！", 2, 1).show();
		} else {
			new MessageBox("对不起，系统只能选择一条业务数据进行查看！", 3, 1).show();
		}
		Global.mainFrame.setCursor(new java.awt.Cursor(
				java.awt.Cursor.DEFAULT_CURSOR));
	}
}
