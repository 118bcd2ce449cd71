/*
 * Drives query, audit, return and unaudit commands for plan allocation records in the main panel's
 * list table. actionPerformed stores the panel in bgMain and dispatches on DoMethod. Each record
 * command takes the current row, tags it with the module ID and passes it to the plan-allocation
 * service. It then clears the detail table and reloads the current page. Service errors are
 * printed to the console only; no message box reports them.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.plandivide.ibs.IBS_PlanDivide;
import com.milatec.untax.plandivide.ui.UI_PlanDivide_Main;

import java.awt.event.ActionEvent;

import org.springframework.beans.factory.BeanFactory;

/**
 * 
 * action调用业务接口，实现客户业务逻辑。
 */
public class PlanDivideAction extends CommonAction {

	private static final long serialVersionUID = 1L;

	private String DoMethod;

	/**
	 * Set before dispatch; every command reads its tables and paging state from it.
	 */
	public UI_PlanDivide_Main bgMain;

	public PlanDivideAction() {

	}

	public void actionPerformed(ActionEvent e) {
		DoMethod = getParameter("DoMethod").toString();
		bgMain = (UI_PlanDivide_Main) getModulePanel();
		try {
			if (DoMethod.equals("qry")) {
				// Query reloads the page at the panel's stored pageIndex, with pageRows rows.
				bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
			} else if (DoMethod.equals("audit")) {
				Audited();
			} else if (DoMethod.equals("back")) {
				Back();
			} else if (DoMethod.equals("unAudited")) {
				unAudited();
			}
		} catch (Exception err) {
			System.out.println("2:" + err.toString());
		}
	}

	/**
	 * 审核
	 */
	public void Audited() {
		// A current row index below zero means no row is selected, so nothing is sent.
		if (bgMain.lTable.getCurrentRowIndex() < 0) {
			MessageBox msgBox = new MessageBox("请选择一条记录进行审核！",
					2, 1);
			msgBox.show();
			return;
		}
		XMLData xmlTmp = bgMain.lTable.getCurrentRow();
		// The module ID travels with the row data into the service call.
		xmlTmp.put("ModuleID", bgMain.getModuleID());
		try {
			BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/plandivide/conf/PlanDivide_Conf.xml");
			IBS_PlanDivide PlanDivideBean = (IBS_PlanDivide) factory
					.getBean("UnTax.PlanDivide_Service");
			PlanDivideBean.Audited(xmlTmp);
			// The detail table is emptied before the list is reloaded. On a service exception both
			// steps are skipped and the view keeps its old data.
			bgMain.mxTable.removeData();
			bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
		} catch (Exception err) {
			System.out.println("2:" + err.toString());
		}
	}

	/**
	 * 反审核
	 */
	public void unAudited() {
		if (bgMain.lTable.getCurrentRowIndex() < 0) {
			MessageBox msgBox = new MessageBox("请选择一条记录进行反审核！",
					2, 1);
			msgBox.show();
			return;
		}
		XMLData xmlTmp = bgMain.lTable.getCurrentRow();
		xmlTmp.put("ModuleID", bgMain.getModuleID());
		try {
			BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/plandivide/conf/PlanDivide_Conf.xml");
			IBS_PlanDivide PlanDivideBean = (IBS_PlanDivide) factory
					.getBean("UnTax.PlanDivide_Service");
			// Same sequence as auditing, but with the unaudit service call.
			PlanDivideBean.unAudited(xmlTmp);
			bgMain.mxTable.removeData();
			bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
		} catch (Exception err) {
			System.out.println("2:" + err.toString());
		}
	}

	/**
	 * 退回
	 */
	public void Back() {
		if (bgMain.lTable.getCurrentRowIndex() < 0) {
			MessageBox msgBox = new MessageBox("请选择一条记录进行退回！",
					2, 1);
			msgBox.show();
			return;
		}
		XMLData xmlTmp = bgMain.lTable.getCurrentRow();
		xmlTmp.put("ModuleID", bgMain.getModuleID());
		try {
			BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/plandivide/conf/PlanDivide_Conf.xml");
			IBS_PlanDivide PlanDivideBean = (IBS_PlanDivide) factory
					.getBean("UnTax.PlanDivide_Service");
			// Same sequence again, with the return service call.
			PlanDivideBean.Back(xmlTmp);
			bgMain.mxTable.removeData();
			bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
		} catch (Exception err) {
			System.out.println("2:" + err.toString());
		}
	}
}
