/*
 * Handles the bill balance module's commands: actionPerformed records DoMethod and the module
 * panel, then runs query, balance or undo balance. Balance and undo require selected rows and a
 * confirmation result of 1. They pass each row's chr_id as the Condition to the service bean from
 * the module's Spring config, then refresh the panel, on failure as well.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billprintmanage.ibs.IBS_BillBalance;
import com.milatec.untax.billprintmanage.ui.UI_BillBalance_Main;

import java.awt.event.ActionEvent;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

/**
 * 票据名称:票据结算 方法处理类
 */
public class BillBalanceAction extends CommonAction {

	/**
	 * Set on each event; an unrecognised value does nothing.
	 */
	String DoMethod = null;
	private UI_BillBalance_Main parentMain = null;

	/**
	 * 构造方法
	 */
	public BillBalanceAction() {
	}

	/**
	 * 按 DoMethod 参数调用本类中对应方法,并进行简单处理.
	 * 
	 * @param e
	 *            ActionEvent 事件对象
	 */
	public void actionPerformed(ActionEvent e) {
		this.DoMethod = getParameter("DoMethod").toString();
		this.parentMain = (UI_BillBalance_Main) this.getModulePanel();
		if (DoMethod.equals("Qry")) {
			this.Qry();

		} else if (DoMethod.equals("Balance")) {
			this.Balance();
		} else if (DoMethod.equals("UnBalance")) {
			this.UnBalance();
		}

	}

	/**
	 * 撤销结算
	 */
	private void UnBalance() {
		// Uses the table's selected rows, not its checked rows as the allow-print module does; at
		// least one is required.
		if (this.parentMain.lTable.getSelectedData().size() <= 0) {
			new MessageBox("请选择一条记录！", 2,
					1).show();
			return;
		}
		MessageBox msg = new MessageBox("        确认撤销结算?", 2,
				3);
		msg.show();
		if (msg.getResult() != 1)
			return;
		try {
			BeanFactory beanfactory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillBalance_Conf.xml");
			IBS_BillBalance beanBillBalance = (IBS_BillBalance) beanfactory
					.getBean("UnTax.BillBalance_Service");

			List selectedData = this.parentMain.lTable.getSelectedData();
			// One condition object is reused, with Condition overwritten by each row's chr_id
			// before each call.
			XMLData xmlCondition = new XMLData();
			for (int i = 0; i < selectedData.size(); i++) {
				XMLData xmlTemp = (XMLData) selectedData.get(i);
				xmlCondition.put("Condition", xmlTemp.get("chr_id").toString());
				beanBillBalance.getUnBalance(xmlCondition);
			}
			parentMain.refreshDb();
		} catch (Exception e) {
			e.printStackTrace();
			new MessageBox("撤销结算失败！", 2, 1).show();
			// The refresh after the error message lets the table show whatever rows changed before
			// the exception.
			parentMain.refreshDb();
		}
	}

	/**
	 * 结算
	 */
	private void Balance() {
		if (this.parentMain.lTable.getSelectedData().size() <= 0) {
			new MessageBox("请选择一条记录！", 2,
					1).show();
			return;
		}
		MessageBox msg = new MessageBox("        确认结算?", 2,
				3);
		msg.show();
		if (msg.getResult() != 1)
			return;
		try {
			BeanFactory beanfactory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillBalance_Conf.xml");
			IBS_BillBalance beanBillBalance = (IBS_BillBalance) beanfactory
					.getBean("UnTax.BillBalance_Service");

			List selectedData = this.parentMain.lTable.getSelectedData();
			XMLData xmlCondition = new XMLData();
			// Rows are balanced one at a time. An exception stops the remaining rows; the table
			// is still refreshed.
			for (int i = 0; i < selectedData.size(); i++) {
				XMLData xmlTemp = (XMLData) selectedData.get(i);
				xmlCondition.put("Condition", xmlTemp.get("chr_id").toString());
				beanBillBalance.getBalance(xmlCondition);
			}
			parentMain.refreshDb();
		} catch (Exception e) {
			e.printStackTrace();
			new MessageBox("结算失败！", 2, 1).show();
			parentMain.refreshDb();
		}
	}

	// 查询
	private void Qry() {
		// Fetches the module panel again rather than using parentMain; both come from
		// getModulePanel.
		UI_BillBalance_Main par_Main = (UI_BillBalance_Main) this
				.getModulePanel();
		par_Main.refreshDb();
	}

}
