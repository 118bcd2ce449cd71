/*
 * Handles the toolbar commands of the special-account allocation module. actionPerformed reads the
 * DoMethod parameter, takes the module panel as bgMain and calls one private handler per command;
 * a command that matches no branch does nothing. Most handlers check how many rows are checked in
 * bgMain.lTable, collect the chr_id of each checked row and pass the ids with the module id to a
 * same-named method on bgMain. The add, mod and input commands open editor dialogs on the panel
 * instead. Exceptions are caught in each handler or in actionPerformed and only printed to the
 * console.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.workflow.systemmanager.ui.query.UIVisualDataFlowDialog;
import com.milatec.untax.accountallocation.ibs.IBS_AccountAllocation;
import com.milatec.untax.accountallocation.ui.UI_AccountAllocation_Edit;
import com.milatec.untax.accountallocation.ui.UI_AccountAllocation_Input;
import com.milatec.untax.accountallocation.ui.UI_AccountAllocation_Main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

/**
 * 专户调拨信息维护Action
 * 
 * */
public class AccountAllocationAction extends CommonAction {

	private static final long serialVersionUID = 5422011129393406835L;

	/**
	 * Keeps the last command between events. When an event carries no DoMethod parameter, the
	 * previous value is reused, and the initial empty string matches no branch. Add and doModify
	 * pass this value to the same editor class, so the editor receives either add or mod.
	 */
	private String DoMethod = "";
	private String report_id = "";
	private UI_AccountAllocation_Main bgMain;

	@Override
	public void actionPerformed(ActionEvent e) {
		if (this.getParameter("DoMethod") != null)
			DoMethod = this.getParameter("DoMethod").toString();
		// Re-read on each event so every handler works on the panel that raised it.
		bgMain = (UI_AccountAllocation_Main) getModulePanel();

		// add, mod, del, SearchDb and wflog are matched case-sensitively, while the other commands
		// ignore case; for example, both Confirm and confirm reach the audit handler.
		try {
			// 增加
			if (DoMethod.equals("add")) {
				Add();
			}
			// 修改
			else if (DoMethod.equals("mod")) {
				doModify();
			}
			// 删除
			else if (DoMethod.equals("del")) {
				Del();
			}
			else if (DoMethod.equals("SearchDb")) {
				SearchDb();
			}
			// 审核
			else if (DoMethod.equalsIgnoreCase("confirm")) {
				Confirm();
			}
			// 打印
			else if (DoMethod.equalsIgnoreCase("print")) {
				// report_id is read only for print and is kept in a field because Print takes no
				// arguments.
				report_id = this.getParameter("report_id").toString();
				Print();
			} 
			// 接收调拨
			else if (DoMethod.equalsIgnoreCase("input")) {
				Input();
			}
			// 送审
			else if (DoMethod.equalsIgnoreCase("doconfirm")) {
				DoConfirm();
			}
			// 退回
			else if (DoMethod.equalsIgnoreCase("back")) {
				doBack();
			}
			// 撤销
			else if (DoMethod.equalsIgnoreCase("unaudit")) {
				doUnAudit();
			}
			// 流程日志
			else if (DoMethod.equals("wflog")) {
				ShowWfLog();
			}			
		} catch (Exception e1) {
			// Handlers that declare Exception end up here, and the user sees no message.
			e1.printStackTrace();
		}
	}

	// 增加专户调拨
	private void Add() {
		try {
			new UI_AccountAllocation_Edit(
					(UI_AccountAllocation_Main) getModulePanel(), DoMethod);
		} catch (Exception err) {
			System.out.println("专户调拨增加:" + err.toString());
		}
	}

	// 专户调拨修改
	private void doModify() {
		try {
			// Exactly one checked row is required. Two or more checked rows, and zero checked
			// rows, each get their own message.
			if (bgMain.lTable.getSelectedDataByCheckBox() != null &&  bgMain.lTable.getSelectedDataByCheckBox().size() == 1) {
				// Rows whose input_flag is 1 came from receiving an allocation, so they are
				// refused before the editor opens.
				String input_flag = ((XMLData)bgMain.lTable.getSelectedDataByCheckBox().get(0)).get("input_flag").toString();
				if(input_flag.equals("1")){
					MessageBox msg = new MessageBox("您选择的数据为接收的调拨数据,不允许修改！", 2, 1);
					msg.show();
					return ;
				}
				new UI_AccountAllocation_Edit((UI_AccountAllocation_Main) getModulePanel(), DoMethod);
			}
			else if(bgMain.lTable.getSelectedDataByCheckBox().size()>1){
				MessageBox msg = new MessageBox("一次只能选择一条要修改的数据！", 2, 1);
				msg.setVisible(true);
			}
			else {
				MessageBox msg = new MessageBox("请选择所要修改的数据！", 2, 1);
				msg.setVisible(true);
			}
			} catch (Exception err) {
				System.out.println("专户调拨修改:" + err.toString());
			}
	}


	// 删除专户调拨
	private void Del() {
		try {
			if (bgMain.lTable.getSelectedDataByCheckBox() != null &&  bgMain.lTable.getSelectedDataByCheckBox().size() == 1) {
				// The row's chr_id is the key passed to the panel's delete.
				String chr_id =  ((XMLData)bgMain.lTable.getSelectedDataByCheckBox().get(0)).get("chr_id").toString();
				bgMain.Del(bgMain.getModuleID(), chr_id);
			} else if(bgMain.lTable.getSelectedDataByCheckBox().size()>1){
				MessageBox msg = new MessageBox("一次只能选择一条要删除的数据！", 2, 1);
				msg.setVisible(true);
			} else {
				MessageBox msg = new MessageBox("请选择所要删除的数据！", 2, 1);
				msg.setVisible(true);
			}
		} catch (Exception err) {
			System.out.println("专户调拨删除:" + err.toString());
		}
	}

	// 查询
	private void SearchDb() {
		// Reloads the table at the panel's current page index and page size.
		bgMain.setTableData(bgMain.iPageIndex, bgMain.iPageRows);
	}

	// 审核
	private void Confirm() {
		try {
			// Any number of checked rows is accepted. Their chr_id values are collected in table
			// order, so three checked rows give a three-element id list for bgMain.Confirm.
			if (bgMain.lTable.getSelectedDataByCheckBox() != null &&  bgMain.lTable.getSelectedDataByCheckBox().size() > 0) {
				List lstSelect = bgMain.lTable.getSelectedDataByCheckBox();
				List lstIds = new ArrayList();
				for (int i = 0; i < lstSelect.size(); i++) {
					lstIds.add(((XMLData)lstSelect.get(i)).get("chr_id").toString());
				}
				bgMain.Confirm(bgMain.getModuleID(), lstIds);
			} else {
				MessageBox msg = new MessageBox("请选择要审核的数据！", 2, 1);
				msg.setVisible(true);
			}
		} catch (Exception err) {
			System.out.println("专户调拨审核:" + err.toString());
		}
	}

	// 打印专户调拨
	private void Print() throws Exception {
		UI_AccountAllocation_Main par_Main = (UI_AccountAllocation_Main) this
				.getModulePanel();
		try {
			// Zero checked rows only shows a message. Otherwise the checked rows themselves, not
			// their ids, go to printOrderData together with the stored report_id.
			if (par_Main.lTable.getSelectedDataByCheckBox().size() == 0) {
				new MessageBox("请选择要打印的专户调拨单据！", 2,
						1).show();
			} else {
				par_Main.printOrderData(par_Main.lTable.getSelectedDataByCheckBox(), report_id);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}


	// 接收专户调拨
	private void Input() throws Exception {
		try {
			// The second argument is the dialog's label for the receive operation.
			new UI_AccountAllocation_Input(
					(UI_AccountAllocation_Main) getModulePanel(), "接收调拨");
		} catch (Exception err) {
			System.out.println("接收专户调拨:" + err.toString());
		}
	}

	// 专户调拨送审
	private void DoConfirm() {
		try {
			// Uses the same id collection as the audit handler, handed to bgMain.DoConfirm.
			if (bgMain.lTable.getSelectedDataByCheckBox() != null &&  bgMain.lTable.getSelectedDataByCheckBox().size() > 0) {
				List lstSelect = bgMain.lTable.getSelectedDataByCheckBox();
				List lstIds = new ArrayList();
				for (int i = 0; i < lstSelect.size(); i++) {
					lstIds.add(((XMLData)lstSelect.get(i)).get("chr_id").toString());
				}
				bgMain.DoConfirm(bgMain.getModuleID(), lstIds);
			} else {
				MessageBox msg = new MessageBox("请选择要送审的数据！", 2, 1);
				msg.setVisible(true);
			}
		} catch (Exception err) {
			System.out.println("专户调拨送审:" + err.toString());
		}
	}

	// 专户调拨退回
	private void doBack() {
		try {
			// Uses the same id collection again, handed to bgMain.doBack.
			if (bgMain.lTable.getSelectedDataByCheckBox() != null &&  bgMain.lTable.getSelectedDataByCheckBox().size() > 0) {
				List lstSelect = bgMain.lTable.getSelectedDataByCheckBox();
				List lstIds = new ArrayList();
				for (int i = 0; i < lstSelect.size(); i++) {
					lstIds.add(((XMLData)lstSelect.get(i)).get("chr_id").toString());
				}
				bgMain.doBack(bgMain.getModuleID(), lstIds);
			} else {
				MessageBox msg = new MessageBox("请选择要退回的数据！", 2, 1);
				msg.setVisible(true);
			}
		} catch (Exception err) {
			System.out.println("专户调拨退回:" + err.toString());
		}
	}

	// 专户调拨撤销
	private void doUnAudit() {
		try {
			// 存在已记账记录时不能撤销

			// Bean工厂
			BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory(
					"com/milatec/untax/accountallocation/conf/AccountAllocation_Conf.xml");
			// The service is looked up by bean name from the module's Spring configuration before
			// the selection is checked.
			IBS_AccountAllocation accountallocation = (IBS_AccountAllocation) beanfactory
					.getBean("UnTax.AccountAllocation_Service");
			if (bgMain.lTable.getSelectedDataByCheckBox() != null
					&& bgMain.lTable.getSelectedDataByCheckBox().size() > 0) {
				List lstSelect = bgMain.lTable.getSelectedDataByCheckBox();
				List lstIds = new ArrayList();
				// 逐条检查是否已记账
				XMLData xmlTmp = new XMLData();
				// In the first pass, every checked row is tested with qryCheckTally. A single
				// tallied row aborts the whole revocation before any id is collected, so none of
				// the selection is sent to the panel.
				for (int i = 0; i < lstSelect.size(); i++) {
					xmlTmp = (XMLData) lstSelect.get(i);
					if (accountallocation.qryCheckTally(xmlTmp)) {
						MessageBox msg = new MessageBox(
								"对不起,您选择的记录存在已记账的记录，不能撤消！",
								2, 1);
						msg.show();
						return;
					}
				}
				// The second pass runs only when no checked row was tallied.
				for (int i = 0; i < lstSelect.size(); i++) {
					lstIds.add(((XMLData)lstSelect.get(i)).get("chr_id").toString());
				}
				bgMain.doUnAudit(bgMain.getModuleID(), lstIds);
			} else {
				MessageBox msg = new MessageBox("请选择要撤销的数据！",
						2, 1);
				msg.setVisible(true);
			}
		} catch (Exception err) {
			System.out.println("专户调拨撤销:" + err.toString());
		}
	}
	/**
	 * 流程日志
	 */
	private void ShowWfLog() {
		//鼠标设置为忙
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		//获得选中的业务数据
		List lSelectData = bgMain.lTable.getSelectedDataByCheckBox();
		// Only one row can be viewed: a single checked row opens the dialog, while zero or several
		// rows get a message. The cursor is reset after whichever branch runs.
		if (lSelectData.size()==1){
			//当前业务数据主键
			XMLData data = (XMLData)lSelectData.get(0);
			// chr_id together with the table name UNTAX_ACCOUNTALLOCATION identifies the record
			// whose workflow log the dialog shows.
			String entityId = data.get("chr_id").toString();
			//数据级别的表名，此列表数据实际对应的数据表名
			String table_name ="UNTAX_ACCOUNTALLOCATION";
			//流程日志窗口
			new UIVisualDataFlowDialog(entityId,table_name);
		}
		else if (lSelectData.size()==0){
			new MessageBox("请选择要查看的业务数据！",2,1).show();
		}
		else{
			new MessageBox("对不起，系统只能选择一条业务数据进行查看！",3,1).show();
		}
		//鼠标设置为默认
		Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}	
}
