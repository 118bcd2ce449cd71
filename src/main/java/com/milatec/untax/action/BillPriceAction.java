/*
 * Dispatches the commands of a bill price module. actionPerformed stores the module panel in
 * parentMain and routes on the DoMethod parameter to Add, Mod, Del or Qry, and an unmatched value
 * does nothing. Add and Mod open the edit dialog with the inputType parameter and a mode string.
 * Del deletes the current row through a service bean found by a Spring bean factory, then reloads
 * the panel. Because parentMain is set only in actionPerformed, the command methods expect that
 * call to come first.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billbaseinfo.ibs.IBS_BillPrice;
import com.milatec.untax.billbaseinfo.ui.UI_BillPrice_Edit;
import com.milatec.untax.billbaseinfo.ui.UI_BillPrice_Main;

import java.awt.event.ActionEvent;

import org.springframework.beans.factory.BeanFactory;

public class BillPriceAction extends CommonAction {
	String DoMethod = null;
	private UI_BillPrice_Main parentMain = null;

	public void actionPerformed(ActionEvent e) {
		// A missing DoMethod parameter makes toString throw before any dispatch.
		DoMethod = this.getParameter("DoMethod").toString();
		System.out.println("DoMethod :" + DoMethod);
		// The module panel must be a UI_BillPrice_Main, or this cast throws.
		this.parentMain = (UI_BillPrice_Main) this.getModulePanel();
		// Matching is exact and case-sensitive, so "add" reaches no branch.
		if (this.DoMethod.equals("Add")) {
			Add();
		} else if (this.DoMethod.equals("Mod")) {
			Mod();
		} else if (this.DoMethod.equals("Del")) {
			Del();
		} else if (this.DoMethod.equals("Qry")) {
			Qry();
		}
	}

	public void Add() {
		String sInputType = this.getParameter("inputType").toString();
		System.out.println("inputType :" + sInputType);
		try {
			// The local is never read again, and a constructor exception is only printed.
			UI_BillPrice_Edit enterDialog = new UI_BillPrice_Edit(parentMain,
					sInputType, "Add");
		} catch (Exception err) {
			System.out.println("2:" + err.toString());
		}
	}

	public void Mod() {
		String sInputType = this.getParameter("inputType").toString();
		System.out.println("inputType :" + sInputType);
		// Mod needs exactly one checked row; with zero or two checked it shows a message and
		// returns.
		if (parentMain.lTable.getSelectedDataByCheckBox().size() != 1) {
			new MessageBox("请选择一条记录进行修改！", 2, 1).show();
			return;
		}
		try {
			UI_BillPrice_Edit enterDialog = new UI_BillPrice_Edit(
					(UI_BillPrice_Main) this.getModulePanel(), sInputType,
					"Mod");
		} catch (Exception err) {
			System.out.println("2:" + err.toString());
		}
	}

	public void Del() {
		// Del works on the highlighted current row rather than the checkboxes, and an index below
		// zero means none.
		if (this.parentMain.lTable.getCurrentRowIndex() < 0) {
			new MessageBox("请选择一条记录进行删除！", 2, 1).show();
			return;
		}
		XMLData xmlTmp = parentMain.lTable.getCurrentRow();
		MessageBox msg = new MessageBox("确定删除" + xmlTmp.get("chr_name") + "吗？",
				2, 3);
		msg.setVisible(true);
		// Only a result of 1 goes on to delete; any other result returns with nothing changed.
		if (msg.result != 1) {
			return;
		}
		// 2. 得到对服务器的数据库服务的远程访问
		try {
			BeanFactory factory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/billbaseinfo/conf/BillPrice_Conf.xml");
			IBS_BillPrice beanBillPrice = (IBS_BillPrice) factory
					.getBean("UnTax.BillPrice_Service");
			// 2.3 执行服务器端方法
			beanBillPrice.Del(xmlTmp);
			// 2.4 重新得到刷新数据信息
			parentMain.refreshDb();
		} catch (Exception err) {
			// A failure of the lookup or of Del is printed, shown to the user, and the table is refreshed.
			System.out.println("2:" + err.toString());
			new MessageBox("删除失败：" + err.getMessage(), 2, 1).show();
			parentMain.refreshDb();
		}
	}

	// 重新查询---------------------------------
	public void Qry() {
		// Qry reloads the panel and changes no data.
		parentMain.refreshDb();
	}
}
