/*
 * Routes printery maintenance commands by the DoMethod parameter to Add, Mod or Del, and on
 * "SearchDb" reloads the main panel. Add and Mod pass DoMethod itself to the edit dialog as its
 * mode, so it gets "Add" or "Mod". Del deletes the table's current row through a service bean from
 * a Spring bean factory, then shows a message and reloads only when the deletion returns normally.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.untax.billbaseinfo.ibs.IBS_BillPrintery;
import com.milatec.untax.billbaseinfo.ui.UI_BillPrintery_Edit;
import com.milatec.untax.billbaseinfo.ui.UI_BillPrintery_Main;

import java.awt.event.ActionEvent;

import org.springframework.beans.factory.BeanFactory;

/**
 * 印刷厂管理Action
 */
public class BillPrinteryAction extends CommonAction {
	// ---------------命令变量--------------
	private String DoMethod;

	// -----------------事件-----------------
	public void actionPerformed(ActionEvent e) {
		// A missing DoMethod throws here, and matching is case-sensitive.
		DoMethod = this.getParameter("DoMethod").toString();
		if (this.DoMethod.equals("Add"))
			Add();
		else if (this.DoMethod.equals("Mod"))
			Mod();
		else if (this.DoMethod.equals("Del"))
			Del();
		else if (this.DoMethod.equals("SearchDb")) {
			UI_BillPrintery_Main par_main = (UI_BillPrintery_Main) this
					.getModulePanel();
			par_main.refreshDb();
		}
	}

	private void Mod() {
		// urlType is read before the selection check, so without it Mod throws before checking any
		// rows.
		String urlType = this.getParameter("urlType").toString();
		System.out.println("urlType :" + urlType);
		try {
			UI_BillPrintery_Main par_Main = (UI_BillPrintery_Main) this
					.getModulePanel();
			// Exactly one checked row is needed; otherwise a message is shown and no dialog opens.
			if (par_Main.lTable.getSelectedDataByCheckBox().size() != 1) {
				new MessageBox("请选择要修改的印刷厂！", 2, 1).show();
			} else {
				// 调用印刷厂编辑窗口
				UI_BillPrintery_Edit enterDialog = new UI_BillPrintery_Edit(
						this.getModulePanel(), urlType, DoMethod);
			}
		} catch (Exception err) {
			System.out.println("印刷厂维护修改:" + err.toString());
		}
	}

	private void Add() {
		String urlType = this.getParameter("urlType").toString();
		System.out.println("urlType :" + urlType);
		try {
			// Reached only from the "Add" branch, so the mode passed is "Add".
			UI_BillPrintery_Edit enterDialog = new UI_BillPrintery_Edit(
					this.getModulePanel(), urlType, DoMethod);
		} catch (Exception err) {
			System.out.println("印刷厂维护增加:" + err.toString());
		}
	}

	private void Del() {
		try {
			UI_BillPrintery_Main par_Main = (UI_BillPrintery_Main) this
					.getModulePanel();
			// A current row index of zero or more means a row is highlighted; checkboxes play no
			// part here.
			if (par_Main.lTable.getCurrentRowIndex() >= 0) {
				BeanFactory factory = BeanFactoryUtil
						.getBeanFactory("com/milatec/untax/billbaseinfo/conf/BillPrintery_Conf.xml");
				IBS_BillPrintery beanBillPrintery = (IBS_BillPrintery) factory
						.getBean("UnTax.BillPrintery_Service");
				// The success message and refresh come after this call, so a thrown exception
				// skips both.
				beanBillPrintery.Del(par_Main.lTable.getCurrentRow());
				MessageBox msg = new MessageBox("该印刷厂删除成功！", 3, 1);
				msg.show();
				par_Main.refreshDb();
			} else {
				new MessageBox("请选择要删除的印刷厂！", 2, 1).show();
			}
		} catch (Exception err) {
			// Any failure, including a failed deletion, is printed and reported to the user, and no refresh happens.
			System.out.println("印刷厂维护修改:" + err.toString());
			new MessageBox("该印刷厂删除失败！" + err.toString(), 2, 1).show();
		}
	}
}
