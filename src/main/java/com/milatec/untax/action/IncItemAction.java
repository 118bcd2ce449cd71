/*
 * Passes the income-item module's toolbar commands to UI_Income_Main by the DoMethod parameter,
 * compared without regard to case. It handles the workflow-log command itself by opening a
 * data-flow dialog for one checked record of the UNTAX_INCITEM table.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.workflow.systemmanager.ui.query.UIVisualDataFlowDialog;
import com.milatec.untax.basedata.income.ui.UI_Income_Main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.List;

public class IncItemAction extends CommonAction {

	private static final long serialVersionUID = 1L;

	// 主Panel
	private UI_Income_Main bgMain;

	/**
	 * 各操作按钮响应事件处理
	 */
	public void actionPerformed(ActionEvent e) {
		// 取得方法名称字符串
		String operation = this.getParameter("DoMethod").toString();
		// Kept for ShowWfLog, which reads the checkbox selection from this panel's
		// incitemlistPanel.
		bgMain = (UI_Income_Main) this.getModulePanel();
		// 增加业务
		if (operation.equalsIgnoreCase("add"))
			((UI_Income_Main) this.getModulePanel()).doAdd();
		// 删除业务
		if (operation.equalsIgnoreCase("delete"))
			((UI_Income_Main) this.getModulePanel()).doDelete();
		// 修改业务
		if (operation.equalsIgnoreCase("modify"))
			((UI_Income_Main) this.getModulePanel()).doModify();
		// 审核
		if (operation.equalsIgnoreCase("audit1"))
			((UI_Income_Main) this.getModulePanel()).doAudit1();
		// 审核
		if (operation.equalsIgnoreCase("audit2"))
			((UI_Income_Main) this.getModulePanel()).doAudit2();
		// 退回业务
		if (operation.equalsIgnoreCase("back"))
			((UI_Income_Main) this.getModulePanel()).doBack();
		// 变更业务
		if (operation.equalsIgnoreCase("change"))
			((UI_Income_Main) this.getModulePanel()).doChange();
		// 查询业务
		if (operation.equalsIgnoreCase("search"))
			((UI_Income_Main) this.getModulePanel()).doSearch();
		// 反审核
		if (operation.equalsIgnoreCase("unaudit"))
			((UI_Income_Main) this.getModulePanel()).doUnAudit();
		// 显示流程
		if (operation.equalsIgnoreCase("wflog"))
			ShowWfLog();
	}

	/**
	 * 显示流程日志
	 */
	private void ShowWfLog() {
		// Shows a wait cursor on the main frame while the selection is checked and the dialog is
		// built. The cursor is reset to the default at the end of every branch.
		Global.mainFrame.setCursor(new java.awt.Cursor(
				java.awt.Cursor.WAIT_CURSOR));
		// Uses the ticked checkboxes, not the highlighted row. Exactly one ticked row opens the
		// dialog, zero asks the user to choose a record, and two or more is refused.
		List lSelectData = bgMain.incitemlistPanel.getSelectedDataByCheckBox();
		if (lSelectData.size() == 1) {
			XMLData data = (XMLData) lSelectData.get(0);
			// The record's chr_id, together with the table name, identifies the entity to the
			// dialog.
			String entityId = data.get("chr_id").toString();
			String table_name = "UNTAX_INCITEM";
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
