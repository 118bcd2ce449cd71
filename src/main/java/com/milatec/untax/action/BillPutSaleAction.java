/*
 * Handles the toolbar commands of the bill put-sale list module. The command name read from the
 * "DoMethod" parameter picks one branch in actionPerformed. The branches open the edit window,
 * discard or search rows, move checked rows through the audit workflow, hand back ticket ranges,
 * print reports, or switch one row to a collection. Most workflow branches read the checked rows
 * of the main panel's table, ask for confirmation, stop when checkThisLive reports a row gone,
 * then call the panel's bean and reload the current page. actionPerformed sets the fields DoMethod
 * and bgMain, and the helper methods read them, so the helpers rely on it having run first.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billinstoremanage.ui.UI_BillPutSaleApply_Edit;
import com.milatec.untax.billinstoremanage.ui.UI_BillPutSaleApply_Main;
import com.milatec.untax.billpubmanage.ibs.IBS_BillPubManage;
import com.milatec.untax.collection.ibs.IBS_Collection;
import com.milatec.untax.collection.ui.UI_SwitchToCollectionNew;
import com.milatec.untax.util.ShowMessage;
import com.milatec.untax.util.UnTaxPrint;
import com.milatec.untax.util.Util;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.BeanFactory;

public class BillPutSaleAction extends CommonAction {
	/**
	 * Command name for the current event, matched against string literals; a name that matches no
	 * branch does nothing.
	 */
	private String DoMethod;

	/**
	 * Assigned from the module panel's list table in actionPerformed and again in deleteData,
	 * which reads the checked rows through it.
	 */
	private FListPanel parentTable;

	/**
	 * Module panel cast once per event; its table, bean, paging and module fields feed every
	 * branch and helper.
	 */
	private UI_BillPutSaleApply_Main bgMain;

	/**
	 * Any exception from any branch ends in the single catch below. The print-settings message
	 * appears only for the print commands, other failures show their own message.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		// 取得模式
		DoMethod = getParameter("DoMethod").toString();
		// The parameter lookup and these casts run before the try, so a failure here leaves
		// actionPerformed without the catch's message box.
		bgMain = (UI_BillPutSaleApply_Main) getModulePanel();

		// 通过当前Modul找到ListPanel用于赋值
		parentTable = ((UI_BillPutSaleApply_Main) getModulePanel()).lTable;

		try {
			if (DoMethod.equals("add")) { // 新增
				new UI_BillPutSaleApply_Edit(
						(UI_BillPutSaleApply_Main) getModulePanel(), DoMethod);
			} else if (DoMethod.equals("del")) { // 作废
				deleteData();
			} else if (DoMethod.equals("find")) { // 查找
				((UI_BillPutSaleApply_Main) getModulePanel()).setTableData(1,
						((UI_BillPutSaleApply_Main) getModulePanel()).pageRows);
			} else if (DoMethod.equals("update")) { // 修改
				updataData();
			} else if (DoMethod.equals("adjust")) { // 调整
				adjustData();

				// /////////////////////////////////////
				// 业务流程的四个状态转换
			} else if (DoMethod.equals("songshen")) {// 送审
				// songshen, shenhe, tuihui and queren share one shape: checked rows, an optional
				// confirmation, the liveness check, audit, a count message, then a reload of the
				// same page.
				List list_songshen = bgMain.lTable.getSelectedDataByCheckBox();
				if (list_songshen != null && list_songshen.size() > 0) {
					MessageBox msg_songshen = new MessageBox(
							"确定要【" + getDisplay_title() + "】吗？",
							2, 3);
					msg_songshen.show();

					// The confirmation dialog returns 1 only when the user accepts; any other
					// result leaves before anything changes.
					if (msg_songshen.getResult() != 1) {
						return;
					}
					// Runs after confirmation, so a row removed while the dialog was open is still
					// caught before audit.
					if (this.checkThisLive()) {
						return;
					}
					// "NEXT" moves the rows forward one step; the text argument is the step label
					// and the table name is passed twice.
					bgMain.billPutSaleApplyBean.audit(list_songshen,
							bgMain.moduleID, "NEXT", "送审",
							"UNTAX_0_BILLPUTSALE", "UNTAX_0_BILLPUTSALE");
					new MessageBox("已经有" + list_songshen.size() + "条数据"
							+ getDisplay_title() + "！", 2,
							1).show();
					// Reloads with the current pageIndex and pageRows, so the user stays on the
					// same page.
					bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
				} else {
					new MessageBox("请选择要一条数据！", 2, 1)
							.show();
				}

			} else if (DoMethod.equals("shenhe")) {// 审核
				List list_shenhe = bgMain.lTable.getSelectedDataByCheckBox();
				if (list_shenhe != null && list_shenhe.size() > 0) {
					MessageBox msg_shenhe = new MessageBox(
							"确定要【" + getDisplay_title() + "】吗？",
							2, 3);
					msg_shenhe.show();

					if (msg_shenhe.getResult() != 1) {
						return;
					}
					if (this.checkThisLive()) {
						return;
					}
					// Same call as songshen with only the step label changed.
					bgMain.billPutSaleApplyBean.audit(list_shenhe,
							bgMain.moduleID, "NEXT", "审核",
							"UNTAX_0_BILLPUTSALE", "UNTAX_0_BILLPUTSALE");
					new MessageBox("已经有" + list_shenhe.size() + "条数据"
							+ getDisplay_title() + "！", 2,
							1).show();
					bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
				} else {
					new MessageBox("请选择要一条数据！", 2, 1)
							.show();
				}

			} else if (DoMethod.equals("tuihui")) {// 退回
				List list_tuihui = bgMain.lTable.getSelectedDataByCheckBox();
				if (list_tuihui != null && list_tuihui.size() > 0) {
					MessageBox msg_tuihui = new MessageBox(
							"确定要【" + getDisplay_title() + "】吗？",
							2, 3);
					
					// Checked before the dialog appears. iMsg is the 1-based position of the first
					// row with a collect_id, e.g. a third row already switched gives 3, and the
					// message names row 3.
					int iMsg = checkSwitchToCollect(list_tuihui);
					if (iMsg != 0) {
						new MessageBox("第"+String.valueOf(iMsg)+"条发售单据已转非税收入，您不可以【"
								+ getDisplay_title() + "】！",
								2, 1).show();
						return;
					}
					msg_tuihui.show();
					if (msg_tuihui.getResult() != 1) {
						return;
					}
					if (this.checkThisLive()) {
						return;
					}
					// "BACK" sends the rows back one step instead of forward.
					bgMain.billPutSaleApplyBean.audit(list_tuihui,
							bgMain.moduleID, "BACK", "退回",
							"UNTAX_0_BILLPUTSALE", "UNTAX_0_BILLPUTSALE");
					new MessageBox("已经有" + list_tuihui.size() + "条数据"
							+ getDisplay_title() + "！", 2,
							1).show();
					bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
				} else {
					new MessageBox("请选择要一条数据！", 2, 1)
							.show();
				}

			} else if (DoMethod.equals("queren")) { // 确认
				// queren shows no confirmation dialog and goes straight to the liveness check.
				List list_queren = bgMain.lTable.getSelectedDataByCheckBox();
				if (list_queren != null && list_queren.size() > 0) {
					if (this.checkThisLive()) {
						return;
					}
					bgMain.billPutSaleApplyBean.audit(list_queren,
							bgMain.moduleID, "NEXT", "确认",
							"UNTAX_0_BILLPUTSALE", "UNTAX_0_BILLPUTSALE");
					new MessageBox("已经有" + list_queren.size() + "条数据"
							+ getDisplay_title() + "！", 2,
							1).show();
					bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
				} else {
					new MessageBox("请选择要一条数据！", 2, 1)
							.show();
				}

			} else if (DoMethod.equals("discard")) {// 作废
				List list_discard = bgMain.lTable.getSelectedDataByCheckBox();
				if (list_discard != null && list_discard.size() > 0) {
					MessageBox msg_discard = new MessageBox(
							"确定要【" + getDisplay_title() + "】吗？",
							2, 3);
					msg_discard.show();
					if (msg_discard.getResult() != 1) {
						return;
					}
					if (this.checkThisLive()) {
						return;
					}

					// Holds one detail list per selected bill, in the order of list_discard, so
					// index i in the return loop pairs with the same bill.
					List checkLists = new ArrayList();
					for (int i = 0; i < list_discard.size(); i++) {
						XMLData xmldata = (XMLData) list_discard.get(i);
						// 这里现在找到明细表数据
						List checkList = bgMain.billPutSaleApplyBean
								.findDataListByName(xmldata.get("chr_id")
										.toString(), bgMain.area);
						// This finds the detail rows of each selected bill. A used range stops
						// the action before any range is handed back.
						for (int j = 0; j < checkList.size(); j++) {
							XMLData mxdata = (XMLData) checkList.get(j);
							// Asks whether any ticket in the detail row's range, from bgn_bill_no
							// to end_bill_no under its bill name id, is already used.
							if (bgMain.billPutSaleApplyBean
									.verdictcheckAreaIsUsed(mxdata.get(
											"untax_billname_id").toString(),
											mxdata.get("bgn_bill_no")
													.toString(), mxdata.get(
													"end_bill_no").toString())) {
								new MessageBox("票据区间已经被使用！",
										2, 1)
										.show();
								return;
							}
						}
						checkLists.add(checkList);
					}
					// Runs only after every bill passed the range check, so either all ranges are
					// handed back or none.
					for (int i = 0; i < list_discard.size(); i++) {
						XMLData xmldata = (XMLData) list_discard.get(i);
						// 回收操作
						bgMain.billPutSaleApplyBean.gobackDataThis(
								"Untax_Billreceive_Area", (List) checkLists.get(i), xmldata
										.get("en_id").toString());
					}

					// RECALL is recorded after the ranges are returned, and the stock state is
					// restored after that.
					bgMain.billPutSaleApplyBean.audit(list_discard,
							bgMain.moduleID, "RECALL", "作废",
							"UNTAX_0_BILLPUTSALE", "UNTAX_0_BILLPUTSALE");
					// 回收库存表
					bgMain.billPutSaleApplyBean.comebackBillStateList(list_discard);

					new MessageBox("已经有" + list_discard.size() + "条数据"
							+ getDisplay_title() + "！", 2,
							1).show();
					bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);

				} else {
					new MessageBox("请选择要一条数据！", 2, 1)
							.show();
				}
				// /////////////////////
				// 业务流程的反操作
			} else if (DoMethod.equals("discard_songshen")) {// 反操作
				// Each row's en_id is checked with CheckBankEidData first; a result of "1" for any
				// row stops the whole action before the dialog shows.
				List list_discard = bgMain.lTable.getSelectedDataByCheckBox();
				if (list_discard != null && list_discard.size() > 0) {
					for (int i = 0; i < list_discard.size(); i++) {
						XMLData xmldata = (XMLData) list_discard.get(i);
						String bankdata = bgMain.billPutSaleApplyBean.CheckBankEidData(xmldata.get("en_id").toString());
						if (bankdata.equals("1")) {
							new MessageBox("对不起,申请单号为"+xmldata.get("billserial_no").toString()+"的银行单位数据已发送,不能撤消额度！", 2,
									1).show();
							return;
						}
					}
					MessageBox msg_discard = new MessageBox(
							"确定要【" + getDisplay_title() + "】吗？",
							2, 3);
					
					// Same collect_id check as tuihui, applied before the confirmation dialog.
					int iMsg = checkSwitchToCollect(list_discard);
					if (iMsg != 0) {
						new MessageBox("第"+String.valueOf(iMsg)+"条发售单据已转非税收入，您不可以【"
								+ getDisplay_title() + "】！",
								2, 1).show();
						return;
					}
					msg_discard.show();
					if (msg_discard.getResult() != 1) {
						return;
					}
					if (this.checkThisLive()) {
						return;
					}

					// Only bills that have already ended have their ranges restored. A used range
					// stops the whole action before anything is restored or audited.
					List endedList = new ArrayList();
					List endedChecks = new ArrayList();
					for (int i = 0; i < list_discard.size(); i++) {
						// 如果已经结束则恢复票据区间
						XMLData xmldata = (XMLData) list_discard.get(i);
						// The service bean is looked up again on each pass of the loop.
						IBS_BillPubManage billpubmanagebean =(IBS_BillPubManage) BeanFactoryUtil
								.getBeanFactory(
										"com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
								.getBean("UnTax.BillPubManage_Service");
						// Bills that have not ended are skipped here: their ranges are not checked
						// or restored, yet they are still recalled below.
						if (billpubmanagebean.judgeBillIsEnd("untax_0_billputsale",xmldata.get("chr_id").toString())) {
							List checkList = bgMain.billPutSaleApplyBean.findDataListByName(xmldata.get("chr_id").toString(), bgMain.area);
							for (int j = 0; j < checkList.size(); j++) {
								XMLData mxdata = (XMLData) checkList.get(j);
								if (bgMain.billPutSaleApplyBean
										.verdictcheckAreaIsUsed(mxdata.get("untax_billname_id").toString(),
																mxdata.get("bgn_bill_no").toString(),
																mxdata.get("end_bill_no").toString())) {
									// i + 1 counts rows of list_discard, not of endedList, so it
									// matches the row the user checked.
									new MessageBox("第"+(i+1)+"行票据区间已经被使用！",
											2, 1)
											.show();
									return;
								}
							}
							// endedList and endedChecks grow together, keeping index i paired with
							// the same bill.
							endedList.add(xmldata);
							endedChecks.add(checkList);
						}
					}
					// For each ended bill, its ranges are returned to the sale area table, then
					// its stock state is restored through a one-element list.
					for (int i = 0; i < endedList.size(); i++) {
						XMLData xmldata = (XMLData) endedList.get(i);
						// 退还作废区间
						bgMain.billPutSaleApplyBean.gobackDataThis("UNTAX_0_BILLPUTSALE_Area", (List) endedChecks.get(i),
								xmldata.get("en_id").toString());
						// 回收库存表
						List temList = new ArrayList();
						temList.add(xmldata);
						bgMain.billPutSaleApplyBean.comebackBillStateList(temList);
					}
					// Recalls every checked row, ended or not.
					bgMain.billPutSaleApplyBean.audit(list_discard,
							bgMain.moduleID, "RECALL", "作废",
							"UNTAX_0_BILLPUTSALE", "UNTAX_0_BILLPUTSALE");

					new MessageBox("已经有" + list_discard.size() + "条数据"
							+ getDisplay_title() + "！", 2,
							1).show();
					bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);

				} else {
					new MessageBox("请选择要一条数据！", 2, 1)
							.show();
				}
				// ///////////////////////////////////
			} else if (DoMethod.equals("yulan")) { // 领购单预览
				List lstSel = bgMain.lTable.getSelectedDataByCheckBox();

				// A count of zero stops here; more than one row is allowed and all go to the
				// preview.
				if (lstSel.size() <= 0) {
					new MessageBox("请选择一条数据！", 2, 1)
							.show();
					return;
				}
				XMLData yldata = new XMLData();
				yldata.put("user", Global.getUserName());
				// main_id is built by Util.generatePrintData from the chr_id of every selected
				// row.
				yldata.put("main_id", Util.generatePrintData(lstSel, "chr_id"));
				Util
						.printReportFrom(Global.mainFrame, yldata, "401q13",
								false, "财政票据领购单");
			} else if (DoMethod.equals("switchtocollect1")) { // 生成非税收入
				switchToCollect("1");
			} else if (DoMethod.equals("linggou")) { // 打印领购证
				List lstSel = bgMain.lTable.getSelectedDataByCheckBox();
				// Exactly one checked row is required; zero or several show the same prompt.
				if (lstSel.size() <= 0 || lstSel.size() > 1) {
					new MessageBox("请选择一条数据！", 2, 1)
							.show();
				} else {
					XMLData selectData = (XMLData) lstSel.get(0);
					String en_id = selectData.get("en_id").toString();
					String chr_id = selectData.get("chr_id").toString();

					String printflag = bgMain.billPutSaleApplyBean
							.getPrintFlag(chr_id);
					// A flag of "1" means the row was printed before, so the user must accept a
					// reprint.
					if ("1".equals(printflag)) {
						MessageBox msg_del = new MessageBox("该记录已经打印是否重打?",
								2, 3);
						msg_del.show();
						if (msg_del.getResult() != 1) {
							return;
						}
					}
					// 取该领购证对应的打印样式
					XMLData yldata = bgMain.billPutSaleApplyBean
							.findBookRowsAndStyle(en_id, chr_id);
					/* 根据申请单位和票种号，取该单位领购的对应票种的所有领购证 */
					String billname_id = yldata.get("billname_id").toString();
					// Lists the unit's purchase certificates for this bill name; an empty or null
					// result means there is nothing to print.
					String bookInfo = bgMain.billPutSaleApplyBean.getBookInfo(
							en_id, chr_id, billname_id);
					if (bookInfo == null || "".equals(bookInfo)) {
						new MessageBox("该单位没有可用的领购证，请确认！", 2,
								1).show();
					} else {
						if (yldata.get("print_style") == null
								|| "".equals(yldata.get("print_style"))) {
							new MessageBox("该领购证未设置领购证打印样式，请请确认！！",
									2, 1).show();
						} else {
							// The flag is updated only after printing returns without an
							// exception. print_total is parsed as an int, so a non-numeric value
							// throws, and the catch shows the print failure message.
							UnTaxPrint.printWithOuterSql(yldata.get(
									"print_style").toString(), bookInfo);
							// 领购证的打印根据是否能打印出来确定打印标志
							int ipos = Integer.parseInt(yldata.get("print_total")
									.toString());
							bgMain.billPutSaleApplyBean.updatePrintFlag(en_id,
									chr_id, billname_id, ipos, yldata.get(
											"billreceivebookID").toString());
						}
					}
				}
			} else if (DoMethod.equals("ningbo")) { // 打印领购证
				// 领购证的打印针对宁波专属领购单样式进行打印
				List lstSel = bgMain.lTable.getSelectedDataByCheckBox();
				if (lstSel.size() <= 0 || lstSel.size() > 1) {
					new MessageBox("请选择一条数据！", 2, 1)
							.show();
				} else {
					XMLData selectData = (XMLData) lstSel.get(0);

					// The report parameter named chr_id gets the row's en_id, converted by
					// UIValueToDBValue with "" as the fallback.
					XMLData yldata = new XMLData();
					yldata.put("chr_id", Util.UIValueToDBValue(selectData
							.get("en_id"), ""));

					Util.printReportFrom(Global.mainFrame, yldata, "401501",
							false, "财政票据领购单");

				}
			} else if (DoMethod.equals("switchtocollect3")) { // 转非柜面收入
				switchToCollect("3");
			}

		} catch (Exception err) {
			// Catches failures from every branch, including exceptions that checkThisLive passes
			// on.
			err.printStackTrace();
			// The three print commands share one fixed message, so the real cause appears only in
			// the printed stack trace.
			if (DoMethod.equals("linggou") || DoMethod.equals("ningbo") || DoMethod.equals("yulan")) {
				new MessageBox("打印失败请检查领购证相关属性设置！", 2,
						1).show();
			} else {
				// String.valueOf turns a null exception message into the text "null" rather than
				// failing again.
				new MessageBox(String.valueOf(err.getMessage()), 2, 1).show();
			}
		}
	}

	/**
	 * Returns the 1-based position of the first row whose collect_id converts to a non-empty
	 * value, or 0 when no row has one or the list is null.
	 */
	public int checkSwitchToCollect(List lstSel) {		
		int iReturn = 0;
		for (int i = 0; lstSel != null && i < lstSel.size(); i++) {
			XMLData xmlSel = (XMLData) lstSel.get(i);

			if (!Util.UIValueToDBValue(xmlSel.get("collect_id"), "").equals("")) {
				iReturn = i + 1;
				break;
			}
		}
		
		return iReturn;
	}

	// ////////////////////////////////////////////////////////////////////
	// 修改事件
	// ////////////////////////////////////////////////////////////////////

	public void updataData() throws Exception {
		// Only one checked row may be edited. Any exception from the end-state check is printed
		// and swallowed, so the edit window can still open after a failed check.
		if (bgMain.lTable.getSelectedDataByCheckBox().size() == 1) {
			// 不能修改已经终审的数据
			try {
				IBS_BillPubManage billpubmanagebean =(IBS_BillPubManage) BeanFactoryUtil
				.getBeanFactory(
						"com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
				.getBean("UnTax.BillPubManage_Service");
				List billData = bgMain.lTable.getSelectedDataByCheckBox();
				XMLData xmlTemp = (XMLData) billData.get(0);
				// Stops when judgeBillIsEnd reports the single row as ended.
				if (billpubmanagebean.judgeBillIsEnd("UNTAX_0_BILLPUTSALE", xmlTemp.get("chr_id").toString())) {
					new MessageBox("第1行数据已经终审，不能修改！", 2, 1)
							.show();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (this.checkThisLive()) {
				return;
			}
			// The edit window gets DoMethod, so it opens in update mode here and in adjust mode
			// from adjustData.
			new UI_BillPutSaleApply_Edit(
					(UI_BillPutSaleApply_Main) getModulePanel(), DoMethod);
		} else {
			ShowMessage.showMessageBox("public", "chose");
		}
	}

	// ////////////////////////////////////////////////////////////////////
	// 调整事件
	// ////////////////////////////////////////////////////////////////////

	public void adjustData() throws Exception {
		// Same checks as updataData; only the DoMethod value passed to the edit window differs.
		if (bgMain.lTable.getSelectedDataByCheckBox().size() == 1) {
			// 不能修改已经终审的数据
			try {
				IBS_BillPubManage billpubmanagebean =(IBS_BillPubManage) BeanFactoryUtil
				.getBeanFactory(
						"com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
				.getBean("UnTax.BillPubManage_Service");
				List billData = bgMain.lTable.getSelectedDataByCheckBox();
				XMLData xmlTemp = (XMLData) billData.get(0);
				if (billpubmanagebean.judgeBillIsEnd("UNTAX_0_BILLPUTSALE", xmlTemp.get("chr_id").toString())) {
					new MessageBox("第1行数据已经终审，不能修改！", 2, 1)
							.show();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (this.checkThisLive()) {
				return;
			}
			new UI_BillPutSaleApply_Edit(
					(UI_BillPutSaleApply_Main) getModulePanel(), DoMethod);
		} else {
			ShowMessage.showMessageBox("public", "chose");
		}
	}

	// ////////////////////////////////////////////////////////////////////
	// 作废事件
	// ////////////////////////////////////////////////////////////////////

	public void deleteData() {
		try {
			parentTable = ((UI_BillPutSaleApply_Main) getModulePanel()).lTable;
			// Any number of checked rows above zero is accepted, unlike update and adjust.
			if (parentTable.getSelectedDataByCheckBox().size() <= 0) {
				ShowMessage.showMessageBox("public", "chose");
				return;
			}
			// 作废确认
			int bg = ShowMessage.showMessageBoxCanel("billputsale", "del");
			if (bg != 1) {
				return;
			}
			// 不能修改已经终审的数据
			try {
				IBS_BillPubManage billpubmanagebean =(IBS_BillPubManage) BeanFactoryUtil
				.getBeanFactory(
						"com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
				.getBean("UnTax.BillPubManage_Service");
				List billData = bgMain.lTable.getSelectedDataByCheckBox();
				// The first ended row stops the action with its 1-based row number, before
				// anything is changed.
				for (int i = 0; i < billData.size(); i++) {
					XMLData xmlTemp = (XMLData) billData.get(i);
					if (billpubmanagebean.judgeBillIsEnd("UNTAX_0_BILLPUTSALE", xmlTemp.get("chr_id").toString())) {
						new MessageBox("第" + (i + 1) + "行数据已经终审，不能修改！", 2, 1)
								.show();
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Rethrown, so the outer catch shows the message; update and adjust swallow the
				// same failure instead.
				throw e;
			}
			if (this.checkThisLive()) {
				return;
			}
			// Rows are marked with "DISCARD" in one audit call, then each row is passed to
			// deleteByName one at a time.
			List billData = parentTable.getSelectedDataByCheckBox();
			// 簿据作废状态
			bgMain.billPutSaleApplyBean.audit(billData, bgMain.moduleID,
					"DISCARD", "作废", "UNTAX_0_BILLPUTSALE",
					"UNTAX_0_BILLPUTSALE");
			XMLData retData = null;
			if (billData != null && billData.size() > 0) {
				for (int i = 0; i < billData.size(); i++) {
					retData = (XMLData) billData.get(i);
					bgMain.billPutSaleApplyBean.deleteByName(retData);
				}

			}
			new MessageBox("已经有" + billData.size() + "条数据"
					+ getDisplay_title() + "！", 2,
					1).show();
			bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
		} catch (Exception err) {
			new MessageBox(String.valueOf(err.getMessage()), 2, 1).show();
			err.printStackTrace();
		}
	}

	/**
	 * function:打印缴款书.
	 * 
	 * @param chr_id
	 *            缴款书ID.
	 * @param receivetype
	 *            缴款方式.
	 * @throws Exception
	 */
	public void printCollectData(String chr_id, String receivetype)
			throws Exception {
		// Loads the collection record, then its bill type, to find the report to print. A missing
		// report id or a report that is not found throws an exception carrying the user message.
		BeanFactory beanFac = BeanFactoryUtil
				.getBeanFactory("com/milatec/untax/collection/conf/Collection_Conf.xml");
		IBS_Collection beanCollection = (IBS_Collection) beanFac
				.getBean("UnTax.Collection_Service");

		XMLData xmlCollect = beanCollection.getCollectionMain(chr_id,
				receivetype);
		// bill_no becomes the report's inputParam; a missing value falls back to "".
		String print_no = Util.UIValueToDBValue(xmlCollect.get("bill_no"), "");
		XMLData xmlBillType = beanCollection.getBillTypeInfo(Util.UIValueToDBValue(xmlCollect.get("billtype_id"), ""));

		String report_id = Util.UIValueToDBValue(xmlBillType.get("report_id"), "");
		if (report_id.equals("")) {
			throw new Exception("缴款书没有设置打印样式，请检查！");
		}

		if (!beanCollection.CheckReportExists(report_id)) {
			throw new Exception("缴款书设置的打印样式不存在，请检查！");
		}

		// Keys chrid, inputParam and receivetype are the parameters passed to UnTaxPrint.print
		// with the report id.
		Map xmlPrint = new HashMap();
		xmlPrint.put("chrid", chr_id);
		xmlPrint.put("inputParam", print_no);
		xmlPrint.put("receivetype", receivetype);
		UnTaxPrint.print(report_id, xmlPrint);
	}

	/**
	 * ReceiveType is "1" from switchtocollect1 and "3" from switchtocollect3, passed straight to
	 * the switch window. Any failure is only printed, with no message box.
	 */
	private void switchToCollect(String ReceiveType) {
		try {
			if (bgMain.lTable.getSelectedDataByCheckBox().size() == 1) {
				XMLData xmlSel = (XMLData) bgMain.lTable
						.getSelectedDataByCheckBox().get(0);
				// The row index is taken before reloading the current page, so the same model row
				// can be checked again afterwards.
				int curRowIndex = bgMain.lTable.getSelectedRowModelIndex();
				// A row without a collect_id key opens nothing and skips the reload, but its check
				// box is still set again below.
				if (xmlSel.containsKey("collect_id")) {
					// A null or empty collect_id opens the window with "" as its collect id;
					// otherwise the existing id is passed, cast to String.
					if (xmlSel.get("collect_id") == null
							|| xmlSel.get("collect_id").equals("")) {
						UI_SwitchToCollectionNew ui = new UI_SwitchToCollectionNew(
								bgMain, "UNTAX_0_BILLPUTSALE", Util
										.UIValueToDBValue(xmlSel.get("chr_id"),
												""), ReceiveType,"");
						bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
					} else {
						UI_SwitchToCollectionNew ui = new UI_SwitchToCollectionNew(
								bgMain, "UNTAX_0_BILLPUTSALE", Util
										.UIValueToDBValue(xmlSel.get("chr_id"),
												""), ReceiveType,(String) xmlSel
										.get("collect_id"));
						bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
					}
				}
				// -1 means no selected model row, so no check box is restored.
				if (curRowIndex != -1) {
					bgMain.lTable.setCheckBoxSelectedAtRow(curRowIndex, true);
				}
			} else if (bgMain.lTable.getSelectedDataByCheckBox().size() == 0) {
				new MessageBox("请选择要转非税收入的发售单！", 2,
						1).show();
			} else {
				new MessageBox("对不起，系统只允许选择一条单据转非税收入！", 3,
						1).show();
			}

		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * Returns true, after telling the user, when the first checked row reported by judgeBillIsLive
	 * no longer exists and the list needs a refresh. Any exception is printed and passed on to
	 * the caller, which then stops.
	 */
	private boolean checkThisLive() throws Exception {
		try {
			IBS_BillPubManage billpubmanagebean =(IBS_BillPubManage) BeanFactoryUtil
			.getBeanFactory(
					"com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
			.getBean("UnTax.BillPubManage_Service");
			List billData = bgMain.lTable.getSelectedDataByCheckBox();

			// judgeBillIsLive gets the module id, status and all_status from the panel. The first
			// row it flags stops the loop and returns true, and the message names its 1-based row
			// number.
			for (int i = 0; i < billData.size(); i++) {
				XMLData xmlTemp = (XMLData) billData.get(i);
				if (billpubmanagebean.judgeBillIsLive(
								"UNTAX_0_BILLPUTSALE", 
								xmlTemp.get("chr_id").toString(), bgMain.moduleID,
								bgMain.status, bgMain.all_status)) {
					new MessageBox("第" + (i + 1) + "行数据不存在，请刷新！",
							2, 1).show();
					return true;
				}
			}
		} catch (Exception err) {
			err.printStackTrace();
			throw err;
		}
		return false;
	}
}
