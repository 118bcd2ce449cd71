/*
 * Maps toolbar commands from the bill-destroy list screen to UI actions and service calls.
 * actionPerformed reads the DoMethod parameter and dispatches. Add and modify open the edit
 * window. Query reloads the current page. Delete, audit, unaudit and back each follow the same
 * sequence: check the selection, confirm, call the service for each checked row, then refresh the
 * tables. Each batch method catches its own exceptions, so the handler in actionPerformed only
 * sees failures from the other branches.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billoffsidemanage.ibs.IBS_BillDestroy;
import com.milatec.untax.billoffsidemanage.ui.UI_BillDestroy_Edit;
import com.milatec.untax.billoffsidemanage.ui.UI_BillDestroy_Main;
import com.milatec.untax.util.ShowMessage;
import com.milatec.untax.util.Util;

import java.awt.event.ActionEvent;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class BillDestroyAction extends CommonAction {
	private static final long serialVersionUID = 1L;
	/**
	 * Holds the command of the current event. actionPerformed must set it before updataData runs,
	 * because updataData passes it to the edit window.
	 */
	private String DoMethod;

	public void actionPerformed(ActionEvent e) {
		// This read happens before the try block, so a failure here is not handled by the catch
		// below.
		DoMethod = this.getParameter("DoMethod").toString();
		try {
			// “增加”
			if (DoMethod.equals("add")) {
				// The edit window receives the main panel so it can work with the list, plus the
				// command string that tells it to add.
				new UI_BillDestroy_Edit((UI_BillDestroy_Main) this
						.getModulePanel(), DoMethod);
			} else if (DoMethod.equals("del")) {
				delleteData();
			} else if (DoMethod.equals("qry")) {
				((UI_BillDestroy_Main) this.getModulePanel()).setTableData(
						((UI_BillDestroy_Main) this.getModulePanel()).pageIndex,
						((UI_BillDestroy_Main) this.getModulePanel()).pageRows);
			} else if (DoMethod.equals("mod")) {
				updataData();
			}
			else if (DoMethod.equals("audited")){
				Audited();
			}
			else if (DoMethod.equals("back")){
				Back();
			}
			else if (DoMethod.equals("unAudited")){
				unAudited();
			}
			else if (DoMethod.equals("yulan")){
				//获得选中行的数据
				List list = ((UI_BillDestroy_Main)getModulePanel()).lTable.getSelectedDataByCheckBox();
				// The map holds the user name and the chr_id values of the checked rows. Only an
				// empty selection gets a message.
				if(list.size()>0){
					XMLData yldata = new XMLData();
					yldata.put("user", Global.getUserName());
					yldata.put("main_id", Util.generatePrintData(list,"chr_id"));
				}
				else {
					(new MessageBox("请选择一条数据！",2,1)).show();
				}
			}					
		} catch (Exception err) {
			// Failures are printed to the console and shown to the user in a message.
			err.printStackTrace();
			(new MessageBox("操作失败：" + err.getMessage(), 2, 1)).show();
		}
	}
	
	public void updataData(){
		// Counts the rows checked by checkbox, not the highlighted row. Editing needs exactly one.
		// With zero or several checked, the shared "chose" message is shown instead.
		int row = ((UI_BillDestroy_Main)this.getModulePanel()).lTable.getSelectedDataByCheckBox().size();
		if(row == 1){
		new UI_BillDestroy_Edit((UI_BillDestroy_Main) this.getModulePanel(), DoMethod);
		}
		else {
			ShowMessage.showMessageBox("public", "chose");
		}
	}

	/**
	 * 是多选状态的
	 */
	public void delleteData() {
		// An empty checkbox selection stops the method before the confirmation dialog appears.
		if (((UI_BillDestroy_Main) this.getModulePanel()).lTable
				.getSelectedDataByCheckBox().size() <= 0) {

			(new MessageBox("请选择一条记录进行删除！", 2, 1)).show();
			return;
		}

		// The prompt repeats the action's display title. Only a dialog result of 1 lets the
		// deletion go ahead; any other result returns without changes.
		MessageBox msg = new MessageBox("确定要【" + getDisplay_title() + "】吗？",
				2, 3);
		msg.show();
		if (!(msg.getResult() == 1))
			return;
		try {
			// The selection is read once, so every row checked when the user confirmed is
			// processed.
			List selectData = ((UI_BillDestroy_Main) this.getModulePanel()).lTable
					.getSelectedDataByCheckBox();
			for (int i = 0; i < selectData.size(); i++) {
				XMLData xmlTmp = (XMLData) selectData.get(i);
				// Adds the module id to the row's own map before it goes to the service.
				xmlTmp.put("ModuleID", ((UI_BillDestroy_Main) this
						.getModulePanel()).getModuleID());
				// The factory and the bean are looked up again on each pass, with the same config
				// path and bean name in all four batch methods.
				BeanFactory factory = BeanFactoryUtil
						.getBeanFactory("com/milatec/untax/billoffsidemanage/conf/BillDestroy_Conf.xml");
				IBS_BillDestroy beanBillDestroy = (IBS_BillDestroy) factory
						.getBean("UnTax.BillDestroy_Service");
				// If this call throws, the loop stops. Rows before it stay processed, later rows
				// are skipped, and one failure message is shown.
				beanBillDestroy.deleteByName(xmlTmp);
				((UI_BillDestroy_Main) this.getModulePanel()).mxTable
				.removeData();

				((UI_BillDestroy_Main) this.getModulePanel()).setTableData(
						((UI_BillDestroy_Main) this.getModulePanel()).pageIndex,
						((UI_BillDestroy_Main) this.getModulePanel()).pageRows);

			}

		} catch (Exception err) {
			err.printStackTrace();
			(new MessageBox("操作失败：" + err.getMessage(), 2, 1)).show();
		}
	}
	/**
	 * 反审核
	 */
	public void unAudited() {
		// Same check, confirm, loop and refresh sequence as delete, but each row goes to the
		// service's unAudited call.
		if (((UI_BillDestroy_Main) this.getModulePanel()).lTable
				.getSelectedDataByCheckBox().size() <= 0) {

			(new MessageBox("请选择一条记录核！", 2,
					1)).show();
			return;
		}

		MessageBox msg = new MessageBox("确定要【" + getDisplay_title() + "】吗？",
				2, 3);
		msg.show();
		if (!(msg.getResult() == 1))
			return;
		try {
			List selectData = ((UI_BillDestroy_Main) this.getModulePanel()).lTable
					.getSelectedDataByCheckBox();
			for (int i = 0; i < selectData.size(); i++) {
				XMLData xmlTmp = (XMLData) selectData.get(i);
				xmlTmp.put("ModuleID", ((UI_BillDestroy_Main) this
						.getModulePanel()).getModuleID());
				BeanFactory factory = BeanFactoryUtil
						.getBeanFactory("com/milatec/untax/billoffsidemanage/conf/BillDestroy_Conf.xml");
				IBS_BillDestroy beanBillDestroy = (IBS_BillDestroy) factory
						.getBean("UnTax.BillDestroy_Service");
				beanBillDestroy.unAudited(xmlTmp);
				((UI_BillDestroy_Main) this.getModulePanel()).mxTable
						.removeData();

				((UI_BillDestroy_Main) this.getModulePanel()).setTableData(
						((UI_BillDestroy_Main) this.getModulePanel()).pageIndex,
						((UI_BillDestroy_Main) this.getModulePanel()).pageRows);

			}

		} catch (Exception err) {
			err.printStackTrace();
			(new MessageBox("操作失败：" + err.getMessage(), 2, 1)).show();
		}
	}
	
	/**
	 * 审核
	 */
	public void Audited() {
		// Same sequence as delete; each checked row goes to the service's Audited call.
		if (((UI_BillDestroy_Main) this.getModulePanel()).lTable
				.getSelectedDataByCheckBox().size() <= 0) {

			(new MessageBox("请选择一条记录进行审核！", 2,
					1)).show();
			return;
		}

		MessageBox msg = new MessageBox("确定要【" + getDisplay_title() + "】吗？",
				2, 3);
		msg.show();
		if (!(msg.getResult() == 1))
			return;
		try {
			List selectData = ((UI_BillDestroy_Main) this.getModulePanel()).lTable
					.getSelectedDataByCheckBox();
			for (int i = 0; i < selectData.size(); i++) {
				XMLData xmlTmp = (XMLData) selectData.get(i);
				xmlTmp.put("ModuleID", ((UI_BillDestroy_Main) this
						.getModulePanel()).getModuleID());
				BeanFactory factory = BeanFactoryUtil
						.getBeanFactory("com/milatec/untax/billoffsidemanage/conf/BillDestroy_Conf.xml");
				IBS_BillDestroy beanBillDestroy = (IBS_BillDestroy) factory
						.getBean("UnTax.BillDestroy_Service");
				beanBillDestroy.Audited(xmlTmp);
				((UI_BillDestroy_Main) this.getModulePanel()).mxTable
						.removeData();

				((UI_BillDestroy_Main) this.getModulePanel()).setTableData(
						((UI_BillDestroy_Main) this.getModulePanel()).pageIndex,
						((UI_BillDestroy_Main) this.getModulePanel()).pageRows);

			}

		} catch (Exception err) {
			err.printStackTrace();
			(new MessageBox("操作失败：" + err.getMessage(), 2, 1)).show();
		}
	}
	
	/**
	 * 退回
	 */
	
	public void Back() {
		// Same sequence as delete; each checked row goes to the service's Back call.
		if (((UI_BillDestroy_Main) this.getModulePanel()).lTable
				.getSelectedDataByCheckBox().size() <= 0) {

			(new MessageBox("请选择一条记录进行退回！", 2,
					1)).show();
			return;
		}

		MessageBox msg = new MessageBox("确定要【" + getDisplay_title() + "】吗？",
				2, 3);
		msg.show();
		if (!(msg.getResult() == 1))
			return;
		try {
			List selectData = ((UI_BillDestroy_Main) this.getModulePanel()).lTable
					.getSelectedDataByCheckBox();
			for (int i = 0; i < selectData.size(); i++) {
				XMLData xmlTmp = (XMLData) selectData.get(i);
				xmlTmp.put("ModuleID", ((UI_BillDestroy_Main) this
						.getModulePanel()).getModuleID());
				BeanFactory factory = BeanFactoryUtil
						.getBeanFactory("com/milatec/untax/billoffsidemanage/conf/BillDestroy_Conf.xml");
				IBS_BillDestroy beanBillDestroy = (IBS_BillDestroy) factory
						.getBean("UnTax.BillDestroy_Service");
				beanBillDestroy.Back(xmlTmp);
				((UI_BillDestroy_Main) this.getModulePanel()).mxTable
						.removeData();

				((UI_BillDestroy_Main) this.getModulePanel()).setTableData(
						((UI_BillDestroy_Main) this.getModulePanel()).pageIndex,
						((UI_BillDestroy_Main) this.getModulePanel()).pageRows);

			}

		} catch (Exception err) {
			err.printStackTrace();
			(new MessageBox("操作失败：" + err.getMessage(), 2, 1)).show();
		}
	}
}
