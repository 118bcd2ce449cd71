/*
 * Handles the button actions of a purchase-book maintenance screen by dispatching on the DoMethod
 * parameter. Add and modify open an edit dialog on the module panel. Delete, report-loss, void and
 * take-back share one path: it tags the current table row with a type code from "0" to "3" and
 * passes the row to the service's Del. Undo passes the current row to the service's Cancel. Each
 * path that changes data asks for confirmation first and then reloads the panel's current page
 * with refreshDb. Printing takes the first checkbox-selected row and sends its chr_id to a report.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billrecbuybookmanage.ibs.IBS_BillRecBuyBook;
import com.milatec.untax.billrecbuybookmanage.ui.UI_BillRecBuyBook_Edit;
import com.milatec.untax.billrecbuybookmanage.ui.UI_BillRecBuyBook_Main;
import com.milatec.untax.util.Util;

import java.awt.event.ActionEvent;

import org.springframework.beans.factory.BeanFactory;

/**
 * <p>
 * Title: 票据购领账簿维护
 * </p>
 * <p>
 * Description: 票据购领账簿维护
 * </p>
 */
public class BillRecBuyBookAction extends CommonAction {
	private static final long serialVersionUID = 1L;// 序列化serialVersionUID

	/**
	 * Set at the start of each actionPerformed call and passed on to the edit dialog, so Add and
	 * Mod hand the dialog the mode string "add" or "mod".
	 */
	private String DoMethod;// 保存操作值;

	@Override
	public void actionPerformed(ActionEvent e) {
		// The DoMethod parameter must be set on the action, because toString is called on it
		// directly. A value that matches no branch falls through and does nothing.
		DoMethod = getParameter("DoMethod").toString();
		if (DoMethod.equals("add"))// 票据领购簿维护 按钮行为添加数据
		{
			Add();
		} else if (DoMethod.equals("mod"))// 票据领购簿维护 按钮行为修改数据
		{
			Mod();
		} else if (DoMethod.equals("del"))// 票据领购簿维护 按钮行为删除数据
		{
			// The four states share Del. The string code picks the confirmation wording and is
			// also the value stored under "type" in the row; for example "loss" gives "1", so the
			// row carries type "1" into the service call.
			Del("0");
		} else if (DoMethod.equals("loss"))// 票据领购簿维护 按钮行为报失
		{
			Del("1");
		} else if (DoMethod.equals("revoke"))// 票据领购簿维护 按钮行为作废
		{
			Del("2");
		} else if (DoMethod.equals("retract"))// 票据领购簿维护 按钮行为收回
		{
			Del("3");
		} else if (DoMethod.equals("cancel"))// 票据领购簿维护 按钮行为撤销
		{
			Cancel();
		} else if (DoMethod.equals("qry"))// 票据领购簿维护 分页查询
		{
			UI_BillRecBuyBook_Main par_Main = (UI_BillRecBuyBook_Main) this
					.getModulePanel();
			// Reloads the page the panel already shows, using its own pageIndex and pageRows.
			par_Main.refreshDb(par_Main.pageIndex, par_Main.pageRows);
		} else if (DoMethod.equals("print"))// 票据领购簿维护 打印
		{
			// A print failure is printed to the console and shown to the user.
			try {
				print();
			} catch (Exception e1) {
				e1.printStackTrace();
				(new MessageBox("打印失败：" + e1.getMessage(), 2, 1)).show();
			}
		}

		return;
	}

	/**
	 * 票据领购簿录入信息
	 */
	private void Add() {
		String urlType = this.getParameter("urlType").toString();// 领购类型
		System.out.println("urlType :" + urlType);
		try {
			// urlType is handed to the dialog unchanged. A failure to build the dialog is only
			// written to the console, so the user sees nothing.
			new UI_BillRecBuyBook_Edit(this.getModulePanel(), urlType, DoMethod);
		} catch (Exception err) {
			System.out.println("票据领购簿维护增加:" + err.toString());
		}
	}

	/**
	 * 票据领购簿录入信息 修改信息
	 */
	private void Mod() {
		String urlType = this.getParameter("urlType").toString();// 领购类型
		System.out.println("urlType :" + urlType);
		try {
			// A negative current row index means no row is selected, and a message is shown
			// instead of opening the dialog.
			if (((UI_BillRecBuyBook_Main) this.getModulePanel()).lTable
					.getCurrentRowIndex() >= 0) {
				new UI_BillRecBuyBook_Edit(this.getModulePanel(), urlType,
						DoMethod);
			} else {
				(new MessageBox("请选择要修改的票据领购簿！", 2,
						1)).show();
			}
		} catch (Exception err) {
			System.out.println("票据领购簿维护修改:" + err.toString());
		}
	}

	/**
	 * 票据领购簿删除、报失、作废、收回
	 */
	private void Del(String type) {
		try {
			UI_BillRecBuyBook_Main par_Main = (UI_BillRecBuyBook_Main) this
					.getModulePanel();
			if (par_Main.lTable.getCurrentRowIndex() >= 0) {
				BeanFactory factory = BeanFactoryUtil
						.getBeanFactory("com/milatec/untax/billrecbuybookmanage/conf/BillRecBuyBook_Conf.xml");
				IBS_BillRecBuyBook beanBillRecBuyBook = (IBS_BillRecBuyBook) factory
						.getBean("UnTax.BillRecBuyBook_Service");
				// The type code is written into the selected row's data before the confirmation,
				// so it stays in the row even if the user declines.
				par_Main.lTable.getCurrentRow().put("type", type);
				String typename = null;
				if ("0".equals(type)) {
					typename = "删除";
				} else if ("1".equals(type)) {
					typename = "报失";
				} else if ("2".equals(type)) {
					typename = "作废";
				} else if ("3".equals(type)) {
					typename = "收回";
				}
				MessageBox msg = new MessageBox("您确定" + typename + "该领购簿吗？",
						2, 3);
				msg.setVisible(true);
				// Any result other than 1 ends the method without calling the service or
				// refreshing.
				if (msg.result != 1) {
					return;
				}
				beanBillRecBuyBook.Del(par_Main.lTable.getCurrentRow());
				if ("0".equals(type)) {
					(new MessageBox("票据领购簿删除成功！",
							2, 1)).show();
				} else if ("1".equals(type)) {
					(new MessageBox("票据领购簿报失成功！",
							2, 1)).show();
				} else if ("2".equals(type)) {
					(new MessageBox("票据领购簿作废成功！",
							2, 1)).show();
				} else if ("3".equals(type)) {
					(new MessageBox("票据领购簿收回成功！",
							2, 1)).show();
				}
				// Runs only after the service call returns. An exception skips the success message
				// and goes to the catch, which also refreshes the current page.
				par_Main.refreshDb(((UI_BillRecBuyBook_Main) this
						.getModulePanel()).pageIndex,
						((UI_BillRecBuyBook_Main) this.getModulePanel()).pageRows);
			} else {
				(new MessageBox("请选择要删除的票据领购簿！",
						2, 1)).show();
			}
		} catch (Exception err) {
			System.out.println("票据领购簿维护删除:" + err.toString());
			(new MessageBox("票据领购簿操作失败：" + err.getMessage(), 2, 1)).show();
			UI_BillRecBuyBook_Main par_Main = (UI_BillRecBuyBook_Main) this
					.getModulePanel();
			par_Main.refreshDb(par_Main.pageIndex, par_Main.pageRows);
		}
	}

	/**
	 * Same shape as Del, but the row goes to the service's Cancel without a type code. Unlike Del,
	 * a failure here shows the message without refreshing the table.
	 */
	private void Cancel() {
		try {
			UI_BillRecBuyBook_Main par_Main = (UI_BillRecBuyBook_Main) this
					.getModulePanel();
			if (par_Main.lTable.getCurrentRowIndex() >= 0) {
				BeanFactory factory = BeanFactoryUtil
						.getBeanFactory("com/milatec/untax/billrecbuybookmanage/conf/BillRecBuyBook_Conf.xml");
				IBS_BillRecBuyBook beanBillRecBuyBook = (IBS_BillRecBuyBook) factory
						.getBean("UnTax.BillRecBuyBook_Service");
				MessageBox msg = new MessageBox("您确定撤消该领购簿吗？",
						2, 3);
				msg.setVisible(true);
				if (msg.result != 1) {
					return;
				}
				beanBillRecBuyBook.Cancel(par_Main.lTable.getCurrentRow());
				(new MessageBox("票据领购簿撤消成功！", 2,
						1)).show();
				par_Main.refreshDb(((UI_BillRecBuyBook_Main) this
						.getModulePanel()).pageIndex,
						((UI_BillRecBuyBook_Main) this.getModulePanel()).pageRows);
			} else {
				(new MessageBox("请选择需要操作的票据领购簿！",
						2, 1)).show();
			}
		} catch (Exception err) {
			System.out.println("票据领购簿维护删除:" + err.toString());
			(new MessageBox("票据领购簿操作失败：" + err.getMessage(), 2, 1)).show();
		}
	}

	/**
	 * 票据领购打印报表
	 * 
	 * @throws Exception
	 */
	private void print() throws Exception {

		UI_BillRecBuyBook_Main par_Main = (UI_BillRecBuyBook_Main) this
				.getModulePanel();
		// The selection here comes from the row checkboxes, not from the current row that the
		// other actions use.
		if (par_Main.lTable.getSelectedDataByCheckBox().size() <= 0) {
			(new MessageBox("请选择需要打印的领购簿！", 2, 1))
					.show();
		} else {
			XMLData xmlwhere = new XMLData();
			// Only the first checked row is printed; with three rows checked, only the chr_id of
			// element 0 reaches the report.
			xmlwhere.put("chr_id", ((XMLData) par_Main.lTable.getSelectedDataByCheckBox().get(0)).get("chr_id")
					.toString());
			// The report code, the false flag and the title are passed to Util.printReportFrom as
			// they stand.
			Util.printReportFrom(Global.mainFrame, xmlwhere, "401501", false,
					"购领证打印");
		}

	}
}
