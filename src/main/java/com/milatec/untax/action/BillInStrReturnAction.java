/*
 * Handles the toolbar commands of the bill return-to-store module, chosen by the DoMethod
 * parameter, against the main panel's checkbox table. The status commands (submit, audit, return,
 * discard, unaudit) and deleteData follow one path: read the checked rows, ask for confirmation,
 * re-check every row through the bill-publishing service, call billInstrReturn with an action
 * code, then reload the current page. Discard checks every row's bill ranges with rangesUsed, and
 * unaudit checks only finally audited rows. Ranges are given back with gobackRanges only when no
 * checked row is blocked. Exceptions from the per-row checks are printed and rethrown, so the
 * outer handler shows them in a message box.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billinstoremanage.ui.UI_BillInStrReturn_Edit;
import com.milatec.untax.billinstoremanage.ui.UI_BillInStrReturn_Main;
import com.milatec.untax.billpubmanage.ibs.IBS_BillPubManage;
import com.milatec.untax.util.ShowMessage;
import com.milatec.untax.util.Util;

import java.awt.event.ActionEvent;
import java.util.List;

public class BillInStrReturnAction extends CommonAction {
	/**
	 * Command name read from the action's DoMethod parameter; add and update also pass it to the
	 * edit dialog as its mode.
	 */
	private String DoMethod;
	private FListPanel parentTable;
	/**
	 * Main panel, reassigned on each event; deleteData and the private helpers read its table,
	 * billInstrReturn bean, moduleID, status and paging fields, so they rely on actionPerformed
	 * having set it first.
	 */
	private UI_BillInStrReturn_Main bgMain;

	/**
	 * An unknown DoMethod value does nothing; any exception reaching the outer catch is shown as
	 * its toString() and the table is not reloaded there.
	 */
	public void actionPerformed(ActionEvent event) {
		this.DoMethod = getParameter("DoMethod").toString();
		this.bgMain = ((UI_BillInStrReturn_Main) getModulePanel());
		this.parentTable = ((UI_BillInStrReturn_Main) getModulePanel()).lTable;
		try {
			if (this.DoMethod.equals("add")) {
				UI_BillInStrReturn_Edit mBgADD = new UI_BillInStrReturn_Edit(
						(UI_BillInStrReturn_Main) getModulePanel(),
						this.DoMethod);
			} else if (this.DoMethod.equals("del")) {
				deleteData();
			} else if (this.DoMethod.equals("find")) {
				((UI_BillInStrReturn_Main) getModulePanel()).setTableData(1,
						((UI_BillInStrReturn_Main) getModulePanel()).pageRows,
						"", "", "", "");
			} else if (this.DoMethod.equals("update")) {
				updataData();
			} else if (this.DoMethod.equals("songshen")) {
				// The checked rows are read here for the audit and again below for the checks;
				// nothing changes the table in between.
				List list = this.bgMain.lTable.getSelectedDataByCheckBox();
				if ((list != null) && (list.size() > 0)) {
					// The title is closed with a bracket here and opened inside the prompt, so it
					// appears bracketed in the question.
					String titleText = getDisplay_title() + "】";
					MessageBox msg = new MessageBox("确定要【" + titleText + "吗？", 2, 3);
					msg.show();
					// Any result other than 1 cancels before any check or change.
					if (msg.getResult() != 1) {
						return;
					}
					try {
						List billData = this.bgMain.lTable
								.getSelectedDataByCheckBox();
						// Every row is checked before the audit; the first row where
						// judgeBillIsLive returns true ends the action with a message giving its
						// 1-based position (j = 2 reports row 3), and nothing has been changed
						// yet.
						for (int j = 0; j < billData.size(); j++) {
							XMLData xmlTemp = (XMLData) billData.get(j);
							String chr_id = xmlTemp.get("chr_id").toString();
							// The service is looked up from the bean factory on each iteration by
							// configuration path and bean name.
							IBS_BillPubManage billPubManage = (IBS_BillPubManage) BeanFactoryUtil
									.getBeanFactory(
											"com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
									.getBean("UnTax.BillPubManage_Service");
							if (billPubManage
									.judgeBillIsLive("UNTAX_BILLINS_RETURN",
											chr_id,this.bgMain.moduleID,this.bgMain.status,this.bgMain.all_status)) {
								MessageBox message = new MessageBox("第"
										+ (j + 1) + "行数据不存在，请刷新！", 2,
										1);
								message.show();
								return;
							}
						}
					} catch (Exception e) {
						// Printed here, then rethrown to the outer catch, which shows it in a
						// message box.
						e.printStackTrace();
						throw e;
					}
					// The NEXT action code is applied to all checked rows at once, with this
					// command's label and the return table name.
					this.bgMain.billInstrReturn.audit(list, this.bgMain.moduleID,"NEXT",
							"送审","UNTAX_BILLINS_RETURN","UNTAX_BILLINS_RETURN");
					// The count is the size of the audited selection, so three checked rows report
					// 3.
					MessageBox msgBox = new MessageBox("已经有" + list.size()
							+ "条数据" + getDisplay_title() + "！", 2, 1);
					msgBox.show();
					// The current page is reloaded rather than page 1, so the user stays on the
					// same page.
					this.bgMain.setTableData(this.bgMain.pageIndex,
							this.bgMain.pageRows, "", "", "", "");
				} else {
					// Reached when the selection is null or empty.
					MessageBox msgBox = new MessageBox("请选择要一条数据！", 2, 1);
					msgBox.show();
				}
			} else if (this.DoMethod.equals("shenhe")) {
				List tempList = this.bgMain.lTable.getSelectedDataByCheckBox();
				if ((tempList != null) && (tempList.size() > 0)) {
					String titleText = getDisplay_title() + "】";
					MessageBox msg = new MessageBox("确定要【" + titleText + "吗？", 2, 3);
					msg.show();
					if (msg.getResult() != 1) {
						return;
					}
					try {
						List billData = this.bgMain.lTable
								.getSelectedDataByCheckBox();
						for (int j = 0; j < billData.size(); j++) {
							XMLData xmlTemp = (XMLData) billData.get(j);
							String chr_id = xmlTemp.get("chr_id").toString();
							IBS_BillPubManage billPubManage = (IBS_BillPubManage) BeanFactoryUtil
									.getBeanFactory(
											"com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
									.getBean("UnTax.BillPubManage_Service");
							if (billPubManage
									.judgeBillIsLive("UNTAX_BILLINS_RETURN",
											chr_id,this.bgMain.moduleID,this.bgMain.status,this.bgMain.all_status)) {
								MessageBox message = new MessageBox("第"
										+ (j + 1) + "行数据不存在，请刷新！", 2,
										1);
								message.show();
								return;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						throw e;
					}
					this.bgMain.billInstrReturn.audit(tempList,
							this.bgMain.moduleID, "NEXT", "审核",
							"UNTAX_BILLINS_RETURN", "UNTAX_BILLINS_RETURN");
					// Unlike submit and return, audit also calls comebackBillStateList on the same
					// rows, after the NEXT audit has run.
					this.bgMain.billInstrReturn.comebackBillStateList(tempList);
					MessageBox msgBox = new MessageBox("已经有" + tempList.size()
							+ "条数据" + getDisplay_title() + "！", 2, 1);
					msgBox.show();
					this.bgMain.setTableData(this.bgMain.pageIndex,
							this.bgMain.pageRows, "", "", "", "");
				} else {
					MessageBox msgBox = new MessageBox("请选择要一条数据！", 2, 1);
					msgBox.show();
				}
			} else if (this.DoMethod.equals("tuihui")) {
				List tempList = this.bgMain.lTable.getSelectedDataByCheckBox();
				if ((tempList != null) && (tempList.size() > 0)) {
					String titleText = getDisplay_title() + "】";
					MessageBox msg = new MessageBox("确定要【" + titleText + "吗？", 2, 3);
					msg.show();
					if (msg.getResult() != 1) {
						return;
					}
					try {
						List billData = this.bgMain.lTable
								.getSelectedDataByCheckBox();
						for (int j = 0; j < billData.size(); j++) {
							XMLData xmlTemp = (XMLData) billData.get(j);
							String chr_id = xmlTemp.get("chr_id").toString();
							IBS_BillPubManage billPubManage = (IBS_BillPubManage) BeanFactoryUtil
									.getBeanFactory(
											"com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
									.getBean("UnTax.BillPubManage_Service");
							if (billPubManage
									.judgeBillIsLive("UNTAX_BILLINS_RETURN",
											chr_id,this.bgMain.moduleID,this.bgMain.status,this.bgMain.all_status)) {
								MessageBox message = new MessageBox("第"
										+ (j + 1) + "行数据不存在，请刷新！", 2,
										1);
								message.show();
								return;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						throw e;
					}
					// Return differs from submit only in the BACK action code and its label.
					this.bgMain.billInstrReturn.audit(tempList,
							this.bgMain.moduleID, "BACK", "退回",
							"UNTAX_BILLINS_RETURN", "UNTAX_BILLINS_RETURN");
					MessageBox msgBox = new MessageBox("已经有" + tempList.size()
							+ "条数据" + getDisplay_title() + "！", 2, 1);
					msgBox.show();
					this.bgMain.setTableData(this.bgMain.pageIndex,
							this.bgMain.pageRows, "", "", "", "");
				} else {
					MessageBox msgBox = new MessageBox("请选择要一条数据！", 2, 1);
					msgBox.show();
				}
			} else if (this.DoMethod.equals("discard")) {
				List tempList = this.bgMain.lTable.getSelectedDataByCheckBox();
				if ((tempList != null) && (tempList.size() > 0)) {
					String titleText = getDisplay_title() + "】";
					MessageBox msg = new MessageBox("确定要【" + titleText + "吗？", 2, 3);
					msg.show();
					if (msg.getResult() != 1) {
						return;
					}
					try {
						List billData = this.bgMain.lTable
								.getSelectedDataByCheckBox();
						for (int j = 0; j < billData.size(); j++) {
							XMLData xmlTemp = (XMLData) billData.get(j);
							String chr_id = xmlTemp.get("chr_id").toString();
							IBS_BillPubManage billPubManage = (IBS_BillPubManage) BeanFactoryUtil
									.getBeanFactory(
											"com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
									.getBean("UnTax.BillPubManage_Service");
							if (billPubManage
									.judgeBillIsLive("UNTAX_BILLINS_RETURN",
											chr_id,this.bgMain.moduleID,this.bgMain.status,this.bgMain.all_status)) {
								MessageBox message = new MessageBox("第"
										+ (j + 1) + "行数据不存在，请刷新！", 2,
										1);
								message.show();
								return;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						throw e;
					}
					// For each row, every range from findDataListByName must pass
					// verdictcheckAreaIsUsed before gobackDataThis returns the ranges to
					// UNTAX_BILLINSTORE_Area. Every row is checked first, so a used range on any
					// row stops the action before any range is returned.
					for (int i = 0; i < tempList.size(); i++) {
						if (rangesUsed(i, (XMLData) tempList.get(i)))
							return;
					}
					// Ranges are given back row by row before the audit; an exception partway
					// leaves earlier rows' ranges already returned and goes to the outer catch.
					for (int i = 0; i < tempList.size(); i++)
						gobackRanges((XMLData) tempList.get(i));
					// Discard uses the RECALL action code, and then comebackBillStateList restores
					// the state of every checked row.
					this.bgMain.billInstrReturn.audit(tempList,
							this.bgMain.moduleID, "RECALL", "撤销",
							"UNTAX_BILLINS_RETURN", "UNTAX_BILLINS_RETURN");
					this.bgMain.billInstrReturn.comebackBillStateList(tempList);
					MessageBox msgBox = new MessageBox("已经有" + tempList.size()
							+ "条数据" + getDisplay_title() + "！", 2, 1);
					msgBox.show();
					this.bgMain.setTableData(this.bgMain.pageIndex,
							this.bgMain.pageRows, "", "", "", "");
				} else {
					MessageBox msgBox = new MessageBox("请选择要一条数据！", 2, 1);
					msgBox.show();
				}
			} else if (this.DoMethod.equals("unAudited")) {
				List tempList = this.bgMain.lTable.getSelectedDataByCheckBox();
				if ((tempList != null) && (tempList.size() > 0)) {
					String titleText = getDisplay_title() + "】";
					MessageBox msg = new MessageBox("确定要【" + titleText + "吗？", 2, 3);
					msg.show();
					if (msg.getResult() != 1) {
						return;
					}
					try {
						List billData = this.bgMain.lTable
								.getSelectedDataByCheckBox();
						for (int j = 0; j < billData.size(); j++) {
							XMLData xmlTemp = (XMLData) billData.get(j);
							String chr_id = xmlTemp.get("chr_id").toString();
							IBS_BillPubManage billPubManage = (IBS_BillPubManage) BeanFactoryUtil
									.getBeanFactory(
											"com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
									.getBean("UnTax.BillPubManage_Service");
							if (billPubManage
									.judgeBillIsLive("UNTAX_BILLINS_RETURN",
											chr_id,this.bgMain.moduleID,this.bgMain.status,this.bgMain.all_status)) {
								MessageBox message = new MessageBox("第"
										+ (j + 1) + "行数据不存在，请刷新！", 2,
										1);
								message.show();
								return;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						throw e;
					}
					// Rows that passed final audit give their ranges back and have their bill
					// states restored, as in discard, before the RECALL audit of all rows.
					IBS_BillPubManage billPubManage = (IBS_BillPubManage) BeanFactoryUtil
							.getBeanFactory(
									"com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
							.getBean("UnTax.BillPubManage_Service");
					// judgeBillIsEnd gates rangesUsed through &&, so rows that are not final skip
					// the range check; with three rows where only the second is final, only row
					// 2's ranges are checked, and a used range there stops the action with nothing
					// changed.
					for (int i = 0; i < tempList.size(); i++) {
						XMLData xmldata = (XMLData) tempList.get(i);
						if (billPubManage.judgeBillIsEnd("UNTAX_BILLINS_RETURN",
								xmldata.get("chr_id").toString())
								&& rangesUsed(i, xmldata))
							return;
					}
					// judgeBillIsEnd is asked again per row; for a final row, subList(i, i + 1)
					// holds that row alone (i = 1 gives the second row), so rows that are not
					// final keep their state.
					for (int i = 0; i < tempList.size(); i++) {
						XMLData xmldata = (XMLData) tempList.get(i);
						if (billPubManage.judgeBillIsEnd("UNTAX_BILLINS_RETURN",
								xmldata.get("chr_id").toString())) {
							gobackRanges(xmldata);
							this.bgMain.billInstrReturn.comebackBillStateList(tempList
									.subList(i, i + 1));
						}
					}
					// Every checked row, final or not, then gets the RECALL audit.
					this.bgMain.billInstrReturn.audit(tempList,
							this.bgMain.moduleID, "RECALL", "撤销",
							"UNTAX_BILLINS_RETURN", "UNTAX_BILLINS_RETURN");
					MessageBox msgBox = new MessageBox("已经有" + tempList.size()
							+ "条数据" + getDisplay_title() + "！", 2, 1);
					msgBox.show();
					this.bgMain.setTableData(this.bgMain.pageIndex,
							this.bgMain.pageRows, "", "", "", "");
				} else {
					MessageBox msgBox = new MessageBox("请选择要一条数据！", 2, 1);
					msgBox.show();
				}
			} else if (this.DoMethod.equals("yulan")) {
				List tempList = this.bgMain.lTable.getSelectedDataByCheckBox();

				// An empty selection stops here with a message.
				if (tempList.size() <= 0) {
					MessageBox msgBox = new MessageBox("请选择一条数据！", 2, 1);
					msgBox.show();
					return;
				}

				XMLData yldata = new XMLData();
				yldata.put("user", Global.getUserName());

				// Print data combines the user name with Util.generatePrintData over the rows'
				// chr_id values.
				yldata.put("main_id", Util.generatePrintData(tempList, "chr_id"));
			}
		} catch (Exception er) {
			// Receives rethrown check failures and any exception from audit, the range calls or
			// the reload.
			MessageBox msgBox = new MessageBox(er.toString(), 2, 1);
			msgBox.show();
		}
	}

	/** True, with a message, when one of row i's ranges is already used; nothing is changed. */
	private boolean rangesUsed(int i, XMLData xmldata) throws Exception {
		List checkList = this.bgMain.billInstrReturn
				.findDataListByName(xmldata.get("chr_id").toString());
		for (int j = 0; j < checkList.size(); j++) {
			XMLData mxdata = (XMLData) checkList.get(j);
			// Each range is checked by its bill name id and its begin and end numbers; the first
			// used range stops the scan, so later ranges are not checked.
			if (this.bgMain.billInstrReturn.verdictcheckAreaIsUsed(
					mxdata.get("untax_billname_id").toString(),
					mxdata.get("bgn_bill_no").toString(),
					mxdata.get("end_bill_no").toString())) {
				// i is the row's index in the selection, so i = 0 reports row 1.
				MessageBox msg1 = new MessageBox(
						"第" + (i + 1) + "行票据区间已经被使用！", 2, 1);
				msg1.show();
				return true;
			}
		}
		return false;
	}

	/** Gives the row's ranges back to UNTAX_BILLINSTORE_Area; rangesUsed has checked them first. */
	private void gobackRanges(XMLData xmldata) throws Exception {
		// The ranges are read again by chr_id instead of reusing the list from rangesUsed, and all
		// of them go back in one call.
		this.bgMain.billInstrReturn.gobackDataThis("UNTAX_BILLINSTORE_Area",
				this.bgMain.billInstrReturn.findDataListByName(xmldata.get("chr_id").toString()));
	}

	/**
	 * Exactly one checked row is needed, otherwise the standard choose message appears; the row
	 * must pass judgeBillIsLive and must not be final before the edit dialog opens in update mode.
	 */
	public void updataData() throws Exception {
		if (this.bgMain.lTable.getSelectedDataByCheckBox().size() == 1) {
			try {
				List billData = this.bgMain.lTable.getSelectedDataByCheckBox();
				XMLData xmlTemp = (XMLData) billData.get(0);
				String chr_id = xmlTemp.get("chr_id").toString();
				IBS_BillPubManage billPubManage = (IBS_BillPubManage) BeanFactoryUtil
						.getBeanFactory(
								"com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
						.getBean("UnTax.BillPubManage_Service");
				if (billPubManage.judgeBillIsLive("UNTAX_BILLINS_RETURN", chr_id,this.bgMain.moduleID,this.bgMain.status,this.bgMain.all_status)) {
					MessageBox message = new MessageBox("第1行数据不存在，请刷新！",
							2, 1);
					message.show();
					return;
				}

				// A final row is refused here, as in deleteData; the status commands make no such
				// check.
				if (billPubManage.judgeBillIsEnd("UNTAX_BILLINS_RETURN", chr_id)) {
					MessageBox message = new MessageBox("第1行数据已经终审，不能修改！",
							2, 1);
					message.show();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			UI_BillInStrReturn_Edit mBgEdit = new UI_BillInStrReturn_Edit(
					(UI_BillInStrReturn_Main) getModulePanel(), this.DoMethod);
		} else {
			ShowMessage.showMessageBox("public", "chose");
		}
	}

	/**
	 * Deletion is an audit with DISCARD followed by deleteByName for each row. Every row passes
	 * both the live and final checks before anything changes. Any failure, including one from
	 * audit or a delete, shows the error, prints the stack trace and reloads the table.
	 */
	public void deleteData() {
		try {
			// parentTable is refreshed here, but the checks below read bgMain.lTable; both are the
			// same panel's table when actionPerformed has set bgMain.
			this.parentTable = ((UI_BillInStrReturn_Main) getModulePanel()).lTable;
			if (this.parentTable.getSelectedDataByCheckBox().size() <= 0) {
				ShowMessage.showMessageBox("public", "chose");
				return;
			}

			MessageBox msg = new MessageBox("确认删除票据领用返库申请?", 2, 3);
			msg.show();
			int bg = msg.getResult();
			if (bg != 1) {
				return;
			}
			try {
				// Every row must pass both checks before the DISCARD audit, so a stale or final
				// row on any line leaves all rows untouched.
				List billData = this.bgMain.lTable.getSelectedDataByCheckBox();
				for (int j = 0; j < billData.size(); j++) {
					XMLData xmlTemp = (XMLData) billData.get(j);
					String chr_id = xmlTemp.get("chr_id").toString();
					IBS_BillPubManage billPubManage = (IBS_BillPubManage) BeanFactoryUtil
							.getBeanFactory(
									"com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
							.getBean("UnTax.BillPubManage_Service");
					if (billPubManage.judgeBillIsLive("UNTAX_BILLINS_RETURN", chr_id,
					this.bgMain.moduleID,this.bgMain.status,this.bgMain.all_status)) {
						MessageBox message = new MessageBox("第" + (j + 1)
								+ "行数据不存在，请刷新！", 2, 1);
						message.show();
						return;
					}
					if (billPubManage.judgeBillIsEnd("UNTAX_BILLINS_RETURN", chr_id)) {
						MessageBox message = new MessageBox("第" + (j + 1)
								+ "行数据已经终审，不能修改！", 2, 1);
						message.show();
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			List billData = this.parentTable.getSelectedDataByCheckBox();
			// The audit covers all rows before any delete; if a deleteByName fails partway, the
			// earlier rows stay deleted and the catch reloads the table to show this.
			this.bgMain.billInstrReturn.audit(billData,
					this.bgMain.moduleID, "DISCARD", "作废",
					"UNTAX_BILLINS_RETURN", "UNTAX_BILLINS_RETURN");
			XMLData retData = null;
			if ((billData != null) && (billData.size() > 0)) {
				for (int i = 0; i < billData.size(); i++) {
					retData = (XMLData) billData.get(i);
					this.bgMain.billInstrReturn.deleteByName(retData);
				}
			}
			// The reload comes before the count message, so the table already shows the deletions
			// while the message is open.
			this.bgMain.setTableData(this.bgMain.pageIndex,
					this.bgMain.pageRows, "", "", "", "");
			MessageBox msgBox = new MessageBox("已经有" + billData.size() + "条数据"
					+ getDisplay_title() + "！", 2, 1);

			msgBox.show();
		} catch (Exception er) {
			MessageBox msgBox = new MessageBox(er.toString(), 2, 1);
			msgBox.show();
			er.printStackTrace();
			// The reload has its own try, so a second failure is only printed and the error box
			// already shown stands.
			try {
				this.bgMain.setTableData(this.bgMain.pageIndex,
						this.bgMain.pageRows, "", "", "", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
