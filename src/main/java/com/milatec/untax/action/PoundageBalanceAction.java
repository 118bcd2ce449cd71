/*
 * Carries out the poundage settlement commands: add, cancel settlement, query, audit, return and
 * unaudit. actionPerformed stores the module panel in par_Main and the command in DoMethod, then
 * dispatches. Add opens the edit dialog. The other record commands take the list table's current
 * row, tag it with the module ID and call the poundage-balance service from a Spring bean factory.
 * A successful call shows a success message and reloads the current page; a failed one shows a
 * message with the exception text. Only cancel asks for confirmation first.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.poundagebalance.ibs.IBS_PoundageBalance;
import com.milatec.untax.poundagebalance.ui.UI_PoundageBalance_Edit;
import com.milatec.untax.poundagebalance.ui.UI_PoundageBalance_Main;

import java.awt.event.ActionEvent;

import org.springframework.beans.factory.BeanFactory;

/**
 * 手续费结算 PoundageBalanceAction
 * 
 */
public class PoundageBalanceAction extends CommonAction {
	private static final long serialVersionUID = 1L;
	/**
	 * Kept in a field because Add passes it on as the dialog mode, which is "add" whenever Add
	 * runs.
	 */
	private String DoMethod;

	/**
	 * Set on every event before dispatch; all commands read the table and paging state from it.
	 */
	private UI_PoundageBalance_Main par_Main;

	/** 构造方法 */
	public PoundageBalanceAction() {

	}

	/**
	 * 按DoMethod参数分派操作
	 * 
	 * @param e
	 */
	public void actionPerformed(ActionEvent e) {
		DoMethod = getParameter("DoMethod").toString();
		par_Main = (UI_PoundageBalance_Main) getModulePanel();
		if (DoMethod.equals("add")) {
			Add();
		} else if (DoMethod.equals("cancel")) {
			Cancel();
		} else if (DoMethod.equals("qry")) {
			// Query reloads the page given by the panel's pageIndex and pageRows.
			par_Main.refreshDb(par_Main.pageIndex, par_Main.pageRows);
		} else if (DoMethod.equals("audit")) {
			Audited();
		} else if (DoMethod.equals("back")) {
			Back();
		} else if (DoMethod.equals("unAudited")) {
			unAudited();
		}
	}

	/**
	 * 增加
	 */
	private void Add() {
		try {
			// The dialog gets the panel and the command name; errors while building it are only
			// printed.
			UI_PoundageBalance_Edit oUI = new UI_PoundageBalance_Edit(
					par_Main, DoMethod);
		} catch (Exception err) {
			System.out.println("手续费结算添加:" + err.toString());
		}
	}

	/**
	 * 反结算
	 */
	private void Cancel() {
		try {
			BeanFactory factory;
			IBS_PoundageBalance beanPoundageBalance;
			// The selection check sits inside the try, so a failure here or later ends in the same
			// error message.
			if (par_Main.lTable.getCurrentRowIndex() >= 0) {
				// The service is fetched before the confirmation, so a bean-factory failure is
				// reported even if the user would have cancelled.
				factory = BeanFactoryUtil
						.getBeanFactory("com/milatec/untax/poundagebalance/conf/PoundageBalance_Conf.xml");
				beanPoundageBalance = (IBS_PoundageBalance) factory
						.getBean("UnTax.PoundageBalance_Service");
				MessageBox msg = new MessageBox("您确定要反结算该手续费吗？",
						2, 3);
				msg.setVisible(true);
				// Any answer other than 1 cancels silently, with no reload.
				if (msg.result != 1) {
					return;
				}
				XMLData xmlTmp = par_Main.lTable.getCurrentRow();
				// The current row is tagged with the module ID before it is handed to CancelData.
				xmlTmp.put("ModuleID", par_Main.getModuleID());
				beanPoundageBalance.CancelData(xmlTmp);
				MessageBox msgBox = new MessageBox("该手续费反结算成功！",2, 1);
				msgBox.show();
				// The reload uses the stored page position, so the user stays on the same page.
				par_Main.refreshDb(par_Main.pageIndex, par_Main.pageRows);
			} else {
				MessageBox msgBox = new MessageBox("请选择要反结算的手续费记录！",2, 1);
				msgBox.show();
				return;
			}
		} catch (Exception err) {
			System.out.println("手续费反结算:" + err.toString());
			MessageBox msgBox = new MessageBox("该手续费反结算失败：" + err.getMessage(), 2, 1);
			msgBox.show();
		}
	}

	/**
	 * 审核
	 */
	public void Audited() {
		// The steps are: selection check, ModuleID tagging, service call, success message, then a
		// reload of the same page. A failure shows its own message and skips the reload.
		if (par_Main.lTable.getCurrentRowIndex() < 0) {
			MessageBox msgBox = new MessageBox("请选择一条手续费结算记录进行审核！",
					2, 1);
			msgBox.show();
			return;
		}
		XMLData xmlTmp = par_Main.lTable.getCurrentRow();
		xmlTmp.put("ModuleID", par_Main.getModuleID());
		try {
			BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/poundagebalance/conf/PoundageBalance_Conf.xml");
			IBS_PoundageBalance beanPoundageBalance = (IBS_PoundageBalance) factory
					.getBean("UnTax.PoundageBalance_Service");
			// The row sent here is the table's current row with the ModuleID entry added.
			beanPoundageBalance.Audited(xmlTmp);
			MessageBox msgBox = new MessageBox("该手续费结算审核成功！",
					2, 1);
			msgBox.show();
			par_Main.refreshDb(par_Main.pageIndex, par_Main.pageRows);
		} catch (Exception err) {
			System.out.println("2:" + err.toString());
			new MessageBox("该手续费结算审核失败：" + err.getMessage(), 2, 1).show();
		}
	}

	/**
	 * 反审核
	 */
	public void unAudited() {
		// Same selection rule as auditing: a negative current row index means nothing is selected.
		if (par_Main.lTable.getCurrentRowIndex() < 0) {
			MessageBox msgBox = new MessageBox("请选择一条手续费结算记录进行反审核！",
					2, 1);
			msgBox.show();
			return;
		}
		XMLData xmlTmp = par_Main.lTable.getCurrentRow();
		xmlTmp.put("ModuleID", par_Main.getModuleID());
		try {
			BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/poundagebalance/conf/PoundageBalance_Conf.xml");
			IBS_PoundageBalance beanPoundageBalance = (IBS_PoundageBalance) factory
					.getBean("UnTax.PoundageBalance_Service");
			// The unaudit call follows the same success and failure handling as auditing.
			beanPoundageBalance.unAudited(xmlTmp);
			MessageBox msgBox = new MessageBox("该手续费结算反审核成功！",
					2, 1);
			msgBox.show();
			par_Main.refreshDb(par_Main.pageIndex, par_Main.pageRows);
		} catch (Exception err) {
			System.out.println("2:" + err.toString());
			new MessageBox("该手续费结算反审核失败：" + err.getMessage(), 2, 1).show();
		}
	}

	/**
	 * 退回
	 */
	public void Back() {
		if (par_Main.lTable.getCurrentRowIndex() < 0) {
			MessageBox msgBox = new MessageBox("请选择一条手续费结算进行退回！",
					2, 1);
			msgBox.show();
			return;
		}
		XMLData xmlTmp = par_Main.lTable.getCurrentRow();
		xmlTmp.put("ModuleID", par_Main.getModuleID());
		try {
			BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/poundagebalance/conf/PoundageBalance_Conf.xml");
			IBS_PoundageBalance beanPoundageBalance = (IBS_PoundageBalance) factory
					.getBean("UnTax.PoundageBalance_Service");
			// Return uses the same pattern; after success the same page is reloaded.
			beanPoundageBalance.Back(xmlTmp);
			MessageBox msgBox = new MessageBox("该手续费结算退回成功！",
					2, 1);
			msgBox.show();
			par_Main.refreshDb(par_Main.pageIndex, par_Main.pageRows);
		} catch (Exception err) {
			System.out.println("2:" + err.toString());
			new MessageBox("该手续费结算退回失败：" + err.getMessage(), 2, 1).show();
		}
	}

}
