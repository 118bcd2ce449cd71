/*
 * Handles a print-plan apply screen's toolbar commands: actionPerformed stores the command name
 * and module panel in fields, then calls one handler. Add and Mod open the edit dialog in that
 * mode. Del, Audited, unAudited and Back check for a selection, ask for confirmation, look up the
 * print-plan service from its Spring config and send each selected row to the matching server
 * method, stamping the panel's ModuleID on it. Each of those four handlers refreshes the table,
 * and on success reports how many rows were sent; Qry only refreshes.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billprintmanage.ibs.IBS_BillPrintPlan;
import com.milatec.untax.billprintmanage.ui.UI_BillPrintPlanApply_Edit;
import com.milatec.untax.billprintmanage.ui.UI_BillPrintPlanApply_Main;

import java.awt.event.ActionEvent;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

/**
 * Dispatches on "DoMethod". "Audited" and "Audited1" both run Audited, and any value not listed
 * does nothing.
 */
public class BillPrintPlanApplyAction extends CommonAction {
	/**
	 * Holds the last command name; Audited reads it again to choose its confirmation branch.
	 */
	String DoMethod = null;
	/**
	 * Starts null and is set only in actionPerformed, so every handler assumes it has already run
	 * for the current event.
	 */
	private UI_BillPrintPlanApply_Main parentMain = null;

	public void actionPerformed(ActionEvent e) {
		this.DoMethod = this.getParameter("DoMethod").toString();
		this.parentMain = (UI_BillPrintPlanApply_Main) this.getModulePanel();

		// An unlisted value, or a differently cased one such as "add", matches no branch and
		// nothing happens.
		if (this.DoMethod.equals("Add"))
			Add();
		else if (this.DoMethod.equals("Mod"))
			Mod();
		else if (this.DoMethod.equals("Del"))
			Del();
		else if (this.DoMethod.equals("Qry"))
			Qry();
		else if (this.DoMethod.equals("Audited"))
			Audited();
		else if (this.DoMethod.equals("Back"))
			Back();
		else if (this.DoMethod.equals("unAudited"))
			unAudited();
		else if (this.DoMethod.equals("Audited1"))
			Audited();
	}

	public void Add() {
		// The inputType parameter is passed on to the edit dialog unchanged, together with the
		// mode string "Add".
		String sInputType = this.getParameter("inputType").toString();
		try {
			UI_BillPrintPlanApply_Edit enterDialog = new UI_BillPrintPlanApply_Edit(
					parentMain, sInputType, "Add");
		} catch (Exception err) {
			System.out.println("2:" + err.toString());
		}
	}

	public void Mod() {
		String sInputType = this.getParameter("inputType").toString();
		// Exactly one checked row is required: with 0 or 2 checked rows the message shows and no
		// dialog opens.
		if (parentMain.lTable.getSelectedDataByCheckBox().size() != 1) {
			new MessageBox("请选择一条记录进行修改！", 2, 1).show();
			return;
		}
		try {
			UI_BillPrintPlanApply_Edit enterDialog = new UI_BillPrintPlanApply_Edit(
					parentMain, sInputType, "Mod");
		} catch (Exception err) {
			// A failure while building the dialog is only printed to the console; the user sees no
			// message.
			err.printStackTrace();
		}
	}

	public void Del() {
		// Del and Back test getSelectedData, while Mod, Audited and unAudited test the checkbox
		// selection.
		if (this.parentMain.lTable.getSelectedData().size() <= 0) {
			new MessageBox("请选择一条记录进行删除！", 2, 1).show();
			return;
		}
		// The prompt and the closing count message use getDisplay_title, so both read as the title
		// of the invoked action.
		MessageBox msg = new MessageBox("确定要【" + getDisplay_title() + "】吗？", 2, 3);
		msg.setVisible(true);
		if (msg.result != 1) {
			return;
		}
		// The selection is read again after the confirmation, so the rows sent are the ones
		// selected when the dialog closes.
		List selectedData = parentMain.lTable.getSelectedData();
		// 2. 得到对服务器的数据库服务的远程访问
		try {
			BeanFactory factory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillPrintPlan_Conf.xml");
			IBS_BillPrintPlan beanBillPrintPlan = (IBS_BillPrintPlan) factory
					.getBean("UnTax.BillPrintPlan_Service");
			// 2.3 执行服务器端方法
			for (int i = 0; i < selectedData.size(); i++) {
				XMLData xmlTemp = (XMLData) selectedData.get(i);
				// Each row carries the panel's ModuleID into the server call.
				xmlTemp.put("ModuleID", parentMain.getModuleID());
				// The bean is looked up once, before the loop, and the rows are sent one call at a
				// time in list order.
				beanBillPrintPlan.Del(xmlTemp);
			}
			// 2.4 重新得到刷新数据信息
			parentMain.refreshDb();
		} catch (Exception err) {
			// If a call fails partway, rows already sent are not rolled back here and the rest are
			// skipped; the table still refreshes and the return skips the count message.
			err.printStackTrace();
			parentMain.refreshDb();
			new MessageBox("【" + getDisplay_title() + "】失败：" + err.getMessage(), 2, 1).show();
			return;
		}
		// The count is the size of the whole selection: with 3 rows it reads 已经有3条数据 followed by
		// the action's title.
		new MessageBox("已经有" + selectedData.size() + "条数据"
				+ getDisplay_title() + "！", 2, 1).show();
	}

	public void Audited() {
		// An empty checkbox selection stops here before any confirmation is shown.
		if (this.parentMain.lTable.getSelectedDataByCheckBox().size() <= 0) {
			new MessageBox("请选择一条记录进行审核！", 2, 1).show();
			return;
		}
		// Both branches show the same confirmation, and only result 1 continues.
		if (DoMethod.equals("Audited")) {
			MessageBox msg = new MessageBox("确定要【" + getDisplay_title() + "】吗？", 2,
					3);
			msg.show();
			if (msg.getResult() != 1) {
				return;
			}
		} else {
			MessageBox msg = new MessageBox("确定要【" + getDisplay_title() + "】吗？", 2,
					3);

			msg.show();
			if (msg.getResult() != 1)
				return;
		}
		// The rows sent here come from the checkbox selection, read after the confirmation.
		List selectedData = parentMain.lTable.getSelectedDataByCheckBox();
		// 2. 得到对服务器的数据库服务的远程访问
		try {
			BeanFactory factory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillPrintPlan_Conf.xml");
			IBS_BillPrintPlan beanBillPrintPlan = (IBS_BillPrintPlan) factory
					.getBean("UnTax.BillPrintPlan_Service");
			// 2.3 执行服务器端方法
			for (int i = 0; i < selectedData.size(); i++) {
				XMLData xmlTemp = (XMLData) selectedData.get(i);
				xmlTemp.put("ModuleID", parentMain.getModuleID());
				// Each row gets its ModuleID just before its own Audited call, so a failure leaves
				// later rows unchanged.
				beanBillPrintPlan.Audited(xmlTemp);
			}
			// 2.4 重新得到刷新数据信息
			parentMain.refreshDb();
		} catch (Exception err) {
			err.printStackTrace();
			parentMain.refreshDb();
			new MessageBox("【" + getDisplay_title() + "】失败：" + err.getMessage(), 2, 1).show();
			return;
		}
		new MessageBox("已经有" + selectedData.size() + "条数据"
				+ getDisplay_title() + "！", 2, 1).show();
	}

	/**
	 * 取消审核
	 */
	public void unAudited() {
		// unAudited uses the same checkbox selection as Audited, so the same rows can be audited
		// and reverted.
		if (this.parentMain.lTable.getSelectedDataByCheckBox().size() <= 0) {
			new MessageBox("请选择一条记录进行审核！", 2, 1).show();
			return;
		}
		MessageBox msg = new MessageBox("确定要【" + getDisplay_title() + "】吗？", 2, 3);
		msg.setVisible(true);
		if (msg.result != 1) {
			return;
		}

		// The rows sent here come from the checkbox selection, and each is reverted through
		// unAudited with the panel's ModuleID.
		List selectedData = parentMain.lTable.getSelectedDataByCheckBox();
		// 2. 得到对服务器的数据库服务的远程访问
		try {
			BeanFactory factory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillPrintPlan_Conf.xml");
			IBS_BillPrintPlan beanBillPrintPlan = (IBS_BillPrintPlan) factory
					.getBean("UnTax.BillPrintPlan_Service");
			// 2.3 执行服务器端方法
			for (int i = 0; i < selectedData.size(); i++) {
				XMLData xmlTemp = (XMLData) selectedData.get(i);
				xmlTemp.put("ModuleID", parentMain.getModuleID());
				beanBillPrintPlan.unAudited(xmlTemp);
			}
			// 2.4 重新得到刷新数据信息
			parentMain.refreshDb();
		} catch (Exception err) {
			err.printStackTrace();
			parentMain.refreshDb();
			new MessageBox("【" + getDisplay_title() + "】失败：" + err.getMessage(), 2, 1).show();
			return;
		}
		new MessageBox("已经有" + selectedData.size() + "条数据"
				+ getDisplay_title() + "！", 2, 1).show();
	}

	/**
	 * 退回
	 */
	public void Back() {
		// Back needs at least one selected row; there is no upper limit on how many are sent.
		if (this.parentMain.lTable.getSelectedData().size() <= 0) {
			new MessageBox("请选择一条记录进行退回操作！", 2, 1).show();
			return;
		}
		MessageBox msg = new MessageBox("确定要【" + getDisplay_title() + "】吗？", 2, 3);
		msg.setVisible(true);
		if (msg.result != 1) {
			return;
		}
		// Back sends the same selection list that the emptiness check read.
		List selectedData = parentMain.lTable.getSelectedData();
		// 2. 得到对服务器的数据库服务的远程访问
		try {
			BeanFactory factory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillPrintPlan_Conf.xml");
			IBS_BillPrintPlan beanBillPrintPlan = (IBS_BillPrintPlan) factory
					.getBean("UnTax.BillPrintPlan_Service");
			// 2.3 执行服务器端方法
			for (int i = 0; i < selectedData.size(); i++) {
				XMLData xmlTemp = (XMLData) selectedData.get(i);
				xmlTemp.put("ModuleID", parentMain.getModuleID());
				beanBillPrintPlan.Back(xmlTemp);
			}
			// 2.4 重新得到刷新数据信息
			parentMain.refreshDb();
		} catch (Exception err) {
			err.printStackTrace();
			parentMain.refreshDb();
			new MessageBox("【" + getDisplay_title() + "】失败：" + err.getMessage(), 2, 1).show();
			return;
		}
		new MessageBox("已经有" + selectedData.size() + "条数据"
				+ getDisplay_title() + "！", 2, 1).show();
	}

	// 重新查询---------------------------------
	public void Qry() {
		// Qry only reloads the table and sends nothing to the service.
		parentMain.refreshDb();
	}
}
