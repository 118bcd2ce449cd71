/*
 * Dispatches the supply-personnel module's commands by the exact, case-sensitive "DoMethod" value.
 * Most commands go straight to the matching method on UI_SupplyPersonnel_Main, while "send" and
 * "wflog" are handled here. bgMain is stored on each event before dispatch, and ShowWfLog reads
 * its checked rows. Sending loads a bank interface bean from a Spring configuration file and asks
 * it to send the batch-withholding personnel data.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.workflow.systemmanager.ui.query.UIVisualDataFlowDialog;
import com.milatec.untax.collection.ibs.IBS_BankInterface;
import com.milatec.untax.supplypersonnel.ui.UI_SupplyPersonnel_Main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class SupplyPersonnelAction extends CommonAction {
	private static final long serialVersionUID = -6472498982264651333L;
	String DoMethod = null;
	private UI_SupplyPersonnel_Main bgMain;

	public void actionPerformed(ActionEvent e) {
		DoMethod = getParameter("DoMethod").toString();
		bgMain = (UI_SupplyPersonnel_Main) this.getModulePanel();
		// Every received command is written to stdout before dispatch.
		System.out.println("DoMethod :" + DoMethod);
		// equals is used here, not equalsIgnoreCase, so a value such as "Add" matches nothing and
		// the event is ignored.
		if (DoMethod.equals("add")) {
			((UI_SupplyPersonnel_Main) this.getModulePanel()).doAdd();
		} else if (DoMethod.equals("mod")) {
			((UI_SupplyPersonnel_Main) this.getModulePanel()).doModify();
		} else if (DoMethod.equals("del")) {
			((UI_SupplyPersonnel_Main) this.getModulePanel()).doDel();
		} else if (DoMethod.equals("select")) {
			((UI_SupplyPersonnel_Main) this.getModulePanel()).doSearch();
		} else if (DoMethod.equals("back")) {
			((UI_SupplyPersonnel_Main) this.getModulePanel()).doBack();
		} else if (DoMethod.equals("audit")) {
			((UI_SupplyPersonnel_Main) this.getModulePanel()).doAudit();
		} else if (DoMethod.equals("unaudit")) {
			((UI_SupplyPersonnel_Main) this.getModulePanel()).doUnAudit();
		} else if (DoMethod.equals("supplytemplet")) {
			((UI_SupplyPersonnel_Main) this.getModulePanel()).doSupplytemplet();
		} else if (DoMethod.equals("print")) {
			((UI_SupplyPersonnel_Main) this.getModulePanel()).Print();
		} else if (DoMethod.equals("send")) {
			SendData();
		} else if (DoMethod.equals("wflog")) {
			ShowWfLog();
		}
	}

	private void SendData() {
		try {
			MessageBox msg = new MessageBox(
					"确认发送批量代扣人员信息?", 2,
					3);
			msg.setVisible(true);
			// Only a result of 1 goes on to contact the bank.
			if (msg.result != 1) {
				return;
			}
			// The bean factory is looked up on every send from the configuration path, and the
			// bean "UnTax.BankInterface_Service" is cast to IBS_BankInterface; a failed lookup or
			// cast ends in the catch.
			BeanFactory beanFac = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/collection/conf/BankInterface_Conf.xml");
			IBS_BankInterface beanBank = (IBS_BankInterface) beanFac
					.getBean("UnTax.BankInterface_Service");
			beanBank.UntaxSendToBank_Supply();
			new MessageBox("批量代扣人员信息发送成功！",
					3, 1).show();
		} catch (Exception err) {
			// A failure prints the stack trace and shows the error text, with no retry.
			err.printStackTrace();
			new MessageBox("发送代扣人员信息失败:"
					+ err.toString(),3, 1).show();
		}
	}
	
	/**
	 * Opens the workflow history dialog for a single checked personnel row, identified by its
	 * chr_id together with the table name UNTAX_SUPPLYPERSONNEL.
	 */
	private void ShowWfLog()
	{
		// The wait cursor covers the selection check and the construction of the dialog.
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		List lSelectData = bgMain.lTable.getSelectedDataByCheckBox();
		XMLData data;

		if (lSelectData.size() == 1) {
			data = (XMLData) lSelectData.get(0);
			String entityId = data.get("chr_id").toString();
			String table_name = "UNTAX_SUPPLYPERSONNEL";
			new UIVisualDataFlowDialog(entityId,table_name);
		} else if (lSelectData.size() == 0) {
			new MessageBox("请选择要查看的业务数据！", 2,
					1).show();
		} else {
			new MessageBox("对不起，系统只能选择一条业务数据进行查看！",
					3, 1).show();
		}

		Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}
}
