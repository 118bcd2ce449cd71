/*
 * Dispatches toolbar commands for the fund-adjustment module by the DoMethod parameter: it opens
 * the edit dialog, deletes, reloads, or runs audit, reverse-audit and return. Each action first
 * stores the module panel in bgMain. The row-based actions need a selected row in its lTable and
 * send that row, with ModuleID added, to the IBS_FundAdjust bean loaded from the module's Spring
 * XML config. After a successful service call the panel reloads its current page. Exceptions are
 * caught and printed to standard output, not shown to the user.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.fundadjust.ibs.IBS_FundAdjust;
import com.milatec.untax.fundadjust.ui.UI_FundAdjust_Edit;
import com.milatec.untax.fundadjust.ui.UI_FundAdjust_Main;

import java.awt.event.ActionEvent;

import org.springframework.beans.factory.BeanFactory;

public class FundAdjustAction extends CommonAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Set from the DoMethod parameter on every action and passed on to the edit dialog, which
	 * therefore receives "add" or "mod".
	 */
	private String DoMethod;// 业务类型

	public UI_FundAdjust_Main bgMain;

	/**
	 * actionPerformed 各action响应事件处理
	 * 
	 * @param e
	 *            ActionEvent
	 */
	public void actionPerformed(ActionEvent e) {
		/** 得到页面上传递下来的业务类型参数 */
		DoMethod = getParameter("DoMethod").toString();
		// Stored before dispatch because every handler below reads this panel's table, module ID
		// and paging fields.
		bgMain = (UI_FundAdjust_Main) getModulePanel();

		// 增加业务
		if (DoMethod.equals("add")) {
			Add();
			// 修改业务
		} else if (DoMethod.equals("mod")) {
			Mod();
			// 删除业务
		} else if (DoMethod.equals("del")) {
			Del();
			// 查询业务
		} else if (DoMethod.equals("qry")) {
			// A query reloads from the first page, with the same page size.
			bgMain.pageIndex = 1;
			bgMain.refreshDb(bgMain.pageIndex, bgMain.pageRows);
			// 审核业务
		} else if (DoMethod.equals("audit")) {
			Audited();
			// 退回业务
		} else if (DoMethod.equals("back")) {
			Back();
		} else if (DoMethod.equals("unAudited")) {
			// Comparison is exact and case-sensitive, so any other value, such as "Add", matches
			// no branch and nothing happens.
			unAudited();
		}
	}

	/**
	 * 增加业务
	 */
	private void Add() {
		try {
			// The dialog gets the panel and the action name, so the same dialog class serves
			// adding here and modifying in Mod.
			new UI_FundAdjust_Edit(bgMain, DoMethod);
		} catch (Exception err) {

			System.out.println("资金调拨增加:" + err.toString());
		}
	}

	/**
	 * 修改业务
	 */
	private void Mod() {

		try {
			// A negative row index means no row is selected, and the user is prompted instead of
			// the editor being opened.
			if (bgMain.lTable.getCurrentRowIndex() >= 0) {
				new UI_FundAdjust_Edit(bgMain, DoMethod);
			} else {
				new MessageBox("请选择要修改的资金调拨单！", 2, 1).show();
			}
		} catch (Exception err) {
			System.out.println("资金调拨修改:" + err.toString());
		}
	}

	/**
	 * 删除业务：删除当前选中的资金调拨单
	 */
	private void Del() {
		try {
			if (bgMain.lTable.getCurrentRowIndex() >= 0) {

				// The bean is looked up on every call, before the confirmation, so a lookup
				// failure ends the delete before any prompt appears.
				BeanFactory factory = BeanFactoryUtil
						.getBeanFactory("com/milatec/untax/fundadjust/conf/FundAdjust_Conf.xml");
				IBS_FundAdjust beanFundAdjust = (IBS_FundAdjust) factory
						.getBean("UnTax.FundAdjust_Service");
				MessageBox msg = new MessageBox("您确定删除该资金调拨单吗？", 2, 3);
				msg.setVisible(true);
				// Only a result of 1 lets the delete go ahead; any other result leaves the data
				// and the table untouched.
				if (msg.result != 1) {
					return;
				}
				XMLData xmlTmp = bgMain.lTable.getCurrentRow();
				// The service receives the whole current row plus the module ID under the key
				// ModuleID.
				xmlTmp.put("ModuleID", bgMain.getModuleID());
				beanFundAdjust.Del(xmlTmp);
				new MessageBox("资金调拨单删除成功！", 2, 1).show();
				// Reloads the same page and page size, so the deleted row disappears without
				// sending the user back to page 1.
				bgMain.refreshDb(bgMain.pageIndex, bgMain.pageRows);
			} else {

				new MessageBox("请选择要删除的资金调拨单！", 2, 1).show();
			}
		} catch (Exception err) {
			System.out.println("资金调拨单删除:" + err.toString());
		}

	}

	/**
	 * 审核业务
	 */
	public void Audited() {
		if (bgMain.lTable.getCurrentRowIndex() < 0) {
			new MessageBox("请选择一条资金调拨记录进行审核！", 2, 1).show();
			return;
		}
		// The selection check and the row read sit outside the try, so the catch below covers only
		// the lookup, the service call and the refresh.
		XMLData xmlTmp = bgMain.lTable.getCurrentRow();
		xmlTmp.put("ModuleID", bgMain.getModuleID());
		try {
			BeanFactory factory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/fundadjust/conf/FundAdjust_Conf.xml");
			IBS_FundAdjust beanFundAdjust = (IBS_FundAdjust) factory
					.getBean("UnTax.FundAdjust_Service");
			beanFundAdjust.Audited(xmlTmp);
			// No success message is shown here, unlike in Del; the refreshed page is the only
			// feedback.
			bgMain.refreshDb(bgMain.pageIndex, bgMain.pageRows);
		} catch (Exception err) {
			System.out.println("2:" + err.toString());
		}
	}

	/**
	 * 反审核业务
	 */
	public void unAudited() {
		if (bgMain.lTable.getCurrentRowIndex() < 0) {
			new MessageBox("请选择一条收入退付记录进行反审核！", 2, 1).show();
			return;
		}
		XMLData xmlTmp = bgMain.lTable.getCurrentRow();
		xmlTmp.put("ModuleID", bgMain.getModuleID());
		try {
			BeanFactory factory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/fundadjust/conf/FundAdjust_Conf.xml");
			IBS_FundAdjust beanFundAdjust = (IBS_FundAdjust) factory
					.getBean("UnTax.FundAdjust_Service");
			beanFundAdjust.unAudited(xmlTmp);
			bgMain.refreshDb(bgMain.pageIndex, bgMain.pageRows);
		} catch (Exception err) {
			System.out.println("2:" + err.toString());
		}
	}

	/**
	 * 退回业务
	 */
	public void Back() {
		if (bgMain.lTable.getCurrentRowIndex() < 0) {
			new MessageBox("请选择一条收入资金调拨进行退回！", 2, 1).show();
			return;
		}
		XMLData xmlTmp = bgMain.lTable.getCurrentRow();
		xmlTmp.put("ModuleID", bgMain.getModuleID());
		try {
			BeanFactory factory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/fundadjust/conf/FundAdjust_Conf.xml");
			IBS_FundAdjust beanFundAdjust = (IBS_FundAdjust) factory
					.getBean("UnTax.FundAdjust_Service");
			// Same sequence as Audited and unAudited; only the service method that is called
			// differs.
			beanFundAdjust.Back(xmlTmp);
			bgMain.refreshDb(bgMain.pageIndex, bgMain.pageRows);
		} catch (Exception err) {
			System.out.println("2:" + err.toString());
		}
	}
}
