/*
 * Dispatches toolbar commands for a bill dispatch return list screen, chosen by the "DoMethod"
 * action parameter: open the edit dialog, reload the table, delete rows, or move checked rows
 * through a workflow step. Each workflow branch asks for confirmation, checks the checked rows one
 * by one with the bill publishing service, and calls audit on the panel's bean only if none is
 * rejected. It then reports the count and reloads the current page. actionPerformed stores the
 * panel and its table in fields first, and updataData and deleteData read them, so both helpers
 * expect that call to have run for the same event. The two discard branches also test each row's
 * bill-number ranges for use before auditing, and hand those ranges to gobackDataThis.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billdispatch.ui.UI_BillDispatchReturn_Edit;
import com.milatec.untax.billdispatch.ui.UI_BillDispatchReturn_Main;
import com.milatec.untax.billpubmanage.ibs.IBS_BillPubManage;
import com.milatec.untax.util.ShowMessage;

import java.awt.event.ActionEvent;
import java.util.List;

public class BillDispatchReturnAction extends CommonAction {

	/**
	 * Set again on every event; updataData passes it on, so the edit dialog is opened with the
	 * string "update".
	 */
	private String DoMethod;// 事件类型（修改、添加、删除）
	/**
	 * The module panel's lTable; deleteData reloads it for its empty-selection check, while the
	 * other code reads bgMain.lTable directly.
	 */
	private FListPanel parentTable;
	/**
	 * Module panel cast from getModulePanel; it supplies the table, paging and status values, and
	 * the bean that does audit, delete and range work.
	 */
	private UI_BillDispatchReturn_Main bgMain;

	/**
	 * Compares DoMethod with fixed strings in turn, so an unmatched value does nothing. An
	 * exception that escapes a branch reaches the outer catch, which shows its toString text.
	 */
	public void actionPerformed(ActionEvent e) {

		// This line is outside the try, so an exception from toString here is not caught by the
		// handler below.
		DoMethod = this.getParameter("DoMethod").toString();

		// Both fields are filled before any branch runs, so the helper methods see the panel of
		// the current event.
		bgMain = (UI_BillDispatchReturn_Main) getModulePanel();
		parentTable = ((UI_BillDispatchReturn_Main) getModulePanel()).lTable;

		try {
			if (DoMethod.equals("add")) {
				// The edit dialog gets the panel and "add" and takes the new record over from
				// here.
				new UI_BillDispatchReturn_Edit(
						(UI_BillDispatchReturn_Main) getModulePanel(), DoMethod);
				return;
			}
					/* 删除 */
			else if (DoMethod.equals("del")) {
				this.deleteData();
				return;
			}
					/* 查询 */
			else if (DoMethod.equals("find")) {
				((UI_BillDispatchReturn_Main) getModulePanel()).setTableData(1,
						((UI_BillDispatchReturn_Main) getModulePanel()).pageRows);
				// The find branch reloads from page 1 with the current page size, while the
				// workflow branches reload pageIndex.
				return;
			}// 修改
			else if (DoMethod.equals("update")) {
				this.updataData();
			}//送审
			else if (DoMethod.equals("songshen")) {
				// list is what audit receives and what the count message reports; billData below
				// is a second read of the checkbox selection, used only for the checks.
				List list = bgMain.lTable.getSelectedDataByCheckBox();
				if (list != null && list.size() > 0) {
					// The dialog is shown first; any result other than 1 cancels, and nothing has
					// been checked or changed at that point.
					MessageBox msg = new MessageBox(
							"确定要【" + getDisplay_title() + "】吗？", 2, 3);

					msg.show();

					if (msg.getResult() != 1)
						return;
					
					//获取该条数据
					try {
						List billData = bgMain.lTable
								.getSelectedDataByCheckBox();
						for (int i = 0; i < billData.size(); i++) {
							XMLData xmlTemp = (XMLData) billData.get(i);
						
							// A true result from judgeBillIsLive stops the command. For example,
							// if the third checked row is rejected, "第3行" is shown and none of the
							// rows is audited. The bean is looked up again for each row.
							if (((IBS_BillPubManage) BeanFactoryUtil
									.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
									.getBean(
											"UnTax.BillPubManage_Service"))
									.judgeBillIsLive(
											"UNTAX_BILLDISPATCH_RETURN",
											xmlTemp.get("chr_id").toString(),
											bgMain.getModuleID(), bgMain.status,
											bgMain.all_status)) {
								new MessageBox("第" + (i + 1)
										+ "行数据不存在，请刷新！", 2, 1).show();
								return;
							}

						}
					} catch (Exception err) {
						err.printStackTrace();
						new MessageBox(err.toString(), 2, 1).show();
						return;
					}					
					// NEXT with the 送审 label moves every checked row forward; the table name is
					// passed twice, as the audit signature takes it.
					bgMain.BillDispatchReturnBean.audit(list,
							bgMain.moduleID, "NEXT", "送审",
							"UNTAX_BILLDISPATCH_RETURN",
							"UNTAX_BILLDISPATCH_RETURN");
					
					// The count is the size of the selection. With three rows checked the message
					// reads "已经有3条数据" followed by the action title.
					new MessageBox("已经有" + list.size() + "条数据"
							+ getDisplay_title() + "！", 2, 1).show();
					// The reload keeps the user on the same page and page size.
					bgMain.setTableData(bgMain.pageIndex,
							bgMain.pageRows);

				} else {
					// Reached when the selection is null or empty.
					new MessageBox("请选择要一条数据！", 2, 1).show();
				}
				return;

			}//审核
			else if (DoMethod.equals("shenhe")) {
				// Same flow as 送审, also with NEXT, but the audit is labelled 审核.
				List list = bgMain.lTable.getSelectedDataByCheckBox();
				if (list != null && list.size() > 0) {
					MessageBox msg = new MessageBox(
							"确定要【" + getDisplay_title() + "】吗？", 2, 3);

					msg.show();

					if (msg.getResult() != 1)
						return;
					
					//获取该条数据
					try {
						List billData = bgMain.lTable
								.getSelectedDataByCheckBox();
						for (int i = 0; i < billData.size(); i++) {
							XMLData xmlTemp = (XMLData) billData.get(i);
						
							if (((IBS_BillPubManage) BeanFactoryUtil
									.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
									.getBean(
											"UnTax.BillPubManage_Service"))
									.judgeBillIsLive(
											"UNTAX_BILLDISPATCH_RETURN",
											xmlTemp.get("chr_id").toString(),
											bgMain.getModuleID(), bgMain.status,
											bgMain.all_status)) {
								new MessageBox("第" + (i + 1)
										+ "行数据不存在，请刷新！", 2, 1).show();
								return;
							}

						}
					} catch (Exception err) {
						err.printStackTrace();
						new MessageBox(err.toString(), 2, 1).show();
						return;
					}					
					bgMain.BillDispatchReturnBean.audit(list,
							bgMain.moduleID, "NEXT", "审核",
							"UNTAX_BILLDISPATCH_RETURN",
							"UNTAX_BILLDISPATCH_RETURN");
					
					new MessageBox("已经有" + list.size() + "条数据"
							+ getDisplay_title() + "！", 2, 1).show();
					bgMain.setTableData(bgMain.pageIndex,
							bgMain.pageRows);

				} else {
					new MessageBox("请选择要一条数据！", 2, 1).show();
				}
				return;
			}//退回
			else if (DoMethod.equals("tuihui")) {
				// Same flow again, but the audit uses BACK, which sends each row back one step.
				List list = bgMain.lTable.getSelectedDataByCheckBox();
				if (list != null && list.size() > 0) {
					MessageBox msg = new MessageBox(
							"确定要【" + getDisplay_title() + "】吗？", 2, 3);

					msg.show();

					if (msg.getResult() != 1)
						return;
					
					//获取该条数据
					try {
						List billData = bgMain.lTable
								.getSelectedDataByCheckBox();
						for (int i = 0; i < billData.size(); i++) {
							XMLData xmlTemp = (XMLData) billData.get(i);
						
							if (((IBS_BillPubManage) BeanFactoryUtil
									.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
									.getBean(
											"UnTax.BillPubManage_Service"))
									.judgeBillIsLive(
											"UNTAX_BILLDISPATCH_RETURN",
											xmlTemp.get("chr_id").toString(),
											bgMain.getModuleID(), bgMain.status,
											bgMain.all_status)) {
								new MessageBox("第" + (i + 1)
										+ "行数据不存在，请刷新！", 2, 1).show();
								return;
							}

						}
					} catch (Exception err) {
						err.printStackTrace();
						new MessageBox(err.toString(), 2, 1).show();
						return;
					}					
					bgMain.BillDispatchReturnBean.audit(list,
							bgMain.moduleID, "BACK", "退回",
							"UNTAX_BILLDISPATCH_RETURN",
							"UNTAX_BILLDISPATCH_RETURN");
					
					new MessageBox("已经有" + list.size() + "条数据"
							+ getDisplay_title() + "！", 2, 1).show();
					bgMain.setTableData(bgMain.pageIndex,
							bgMain.pageRows);

				} else {
					new MessageBox("请选择要一条数据！", 2, 1).show();
				}
				return;
			}//作废
			else if (DoMethod.equals("discard")) {
				// Besides the usual checks, this branch releases the bill-number ranges of each
				// row before the RECALL audit.
				List list = bgMain.lTable.getSelectedDataByCheckBox();
				if (list != null && list.size() > 0) {
					MessageBox msg = new MessageBox(
							"确定要【" + getDisplay_title() + "】吗？", 2, 3);

					msg.show();

					if (msg.getResult() != 1)
						return;
					
					//获取该条数据
					try {
						List billData = bgMain.lTable
								.getSelectedDataByCheckBox();
						for (int i = 0; i < billData.size(); i++) {
							XMLData xmlTemp = (XMLData) billData.get(i);
						
							if (((IBS_BillPubManage) BeanFactoryUtil
									.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
									.getBean(
											"UnTax.BillPubManage_Service"))
									.judgeBillIsLive(
											"UNTAX_BILLDISPATCH_RETURN",
											xmlTemp.get("chr_id").toString(),
											bgMain.getModuleID(), bgMain.status,
											bgMain.all_status)) {
								new MessageBox("第" + (i + 1)
										+ "行数据不存在，请刷新！", 2, 1).show();
								return;
							}

						}
					} catch (Exception err) {
						err.printStackTrace();
						new MessageBox(err.toString(), 2, 1).show();
						return;
					}	
					// Rows are handled in order: find the detail ranges by chr_id, test each
					// range, then release them. If a later row has a used range, the ranges of
					// earlier rows have already been passed to gobackDataThis, and audit is not
					// reached.
					for (int i = 0; i < list.size(); i++) {
						XMLData xmldata = (XMLData) list.get(i);
							List checkList = bgMain.BillDispatchReturnBean
									.findDataListByName(xmldata.get("chr_id")
											.toString());
							for (int j = 0; j < checkList.size(); j++) {
								XMLData mxdata = (XMLData) checkList.get(j);
								//判断被作废的区间是否已经被使用，如使用，则不能作废
								if(bgMain.BillDispatchReturnBean.verdictcheckAreaIsUsed(mxdata.get("untax_billname_id").toString(),
										mxdata.get("bgn_bill_no").toString(),mxdata.get("end_bill_no").toString())){
									new MessageBox("票据区间已经被使用！",2,1).show();		
									return;		
								}
							}
							//把作废区间的票据状态改为未使用 
							bgMain.BillDispatchReturnBean.gobackDataThis("untax_billaccreditprint_area",checkList);
					}
					// RECALL is called only after every row's ranges have passed and been
					// released.
					bgMain.BillDispatchReturnBean.audit(list,
							bgMain.moduleID, "RECALL", "作废",
							"UNTAX_BILLDISPATCH_RETURN",
							"UNTAX_BILLDISPATCH_RETURN");
					
					new MessageBox("已经有" + list.size() + "条数据"
							+ getDisplay_title() + "！", 2, 1).show();
					bgMain.setTableData(bgMain.pageIndex,
							bgMain.pageRows);

				} else {
					new MessageBox("请选择要一条数据！", 2, 1).show();
				}
				return;
			}
			else if (DoMethod.equals("discard_songshen")) {
				// Differs from the discard branch in one way: ranges are tested and released only
				// for rows that judgeBillIsEnd reports as final. Other rows go straight to the
				// RECALL audit.
				List list = bgMain.lTable.getSelectedDataByCheckBox();
				if (list != null && list.size() > 0) {
					MessageBox msg = new MessageBox(
							"确定要【" + getDisplay_title() + "】吗？", 2, 3);

					msg.show();

					if (msg.getResult() != 1)
						return;
					
					//获取该条数据
					try {
						List billData = bgMain.lTable
								.getSelectedDataByCheckBox();
						for (int i = 0; i < billData.size(); i++) {
							XMLData xmlTemp = (XMLData) billData.get(i);
						
							if (((IBS_BillPubManage) BeanFactoryUtil
									.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
									.getBean(
											"UnTax.BillPubManage_Service"))
									.judgeBillIsLive(
											"UNTAX_BILLDISPATCH_RETURN",
											xmlTemp.get("chr_id").toString(),
											bgMain.getModuleID(), bgMain.status,
											bgMain.all_status)) {
								new MessageBox("第" + (i + 1)
										+ "行数据不存在，请刷新！", 2, 1).show();
								return;
							}

						}
					} catch (Exception err) {
						err.printStackTrace();
						new MessageBox(err.toString(), 2, 1).show();
						return;
					}	
					for (int i = 0; i < list.size(); i++) {
						XMLData xmldata = (XMLData) list.get(i);
						// A true result means the row has reached the end of its workflow, so its
						// ranges must be free of use before they are released.
						if (((IBS_BillPubManage) BeanFactoryUtil
								.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
								.getBean("UnTax.BillPubManage_Service"))
								.judgeBillIsEnd("untax_billdispatch_RETURN",
										xmldata.get("chr_id").toString())) {
							List checkList = bgMain.BillDispatchReturnBean
									.findDataListByName(xmldata.get("chr_id")
											.toString());
							for (int j = 0; j < checkList.size(); j++) {
								XMLData mxdata = (XMLData) checkList.get(j);
								//判断被作废的区间是否已经被使用，如使用，则不能作废
								if(bgMain.BillDispatchReturnBean.verdictcheckAreaIsUsed(mxdata.get("untax_billname_id").toString(),
										mxdata.get("bgn_bill_no").toString(),mxdata.get("end_bill_no").toString())){
									new MessageBox("票据区间已经被使用！",2,1).show();		
									return;		
								}
							}
							//把作废区间的票据状态改为未使用 
							bgMain.BillDispatchReturnBean.gobackDataThis("untax_billaccreditprint_area",checkList);
						}
					}
					bgMain.BillDispatchReturnBean.audit(list,
							bgMain.moduleID, "RECALL", "作废",
							"UNTAX_BILLDISPATCH_RETURN",
							"UNTAX_BILLDISPATCH_RETURN");
					
					new MessageBox("已经有" + list.size() + "条数据"
							+ getDisplay_title() + "！", 2, 1).show();
					bgMain.setTableData(bgMain.pageIndex,
							bgMain.pageRows);

				} else {
					new MessageBox("请选择要一条数据！", 2, 1).show();
				}
				return;
			}
		} catch (Exception err) {
			new MessageBox(err.toString(), 2, 1).show();
		}
	}

	/**
	 * Refuses editing if any checked row is missing or already final, and opens the dialog only
	 * when exactly one row is checked. For example, two valid rows pass both checks and then get
	 * the "chose" message.
	 */
	public void updataData() {
		//判断该条数据是否被其他人改了
		try {

			List billData = bgMain.lTable.getSelectedDataByCheckBox();
			
			for (int i = 0; i < billData.size(); i++) {
				XMLData xmlTemp = (XMLData) billData.get(i);
			
				if (((IBS_BillPubManage) BeanFactoryUtil
						.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
						.getBean("UnTax.BillPubManage_Service"))
						.judgeBillIsLive("UNTAX_BILLDISPATCH_RETURN", xmlTemp
								.get("chr_id").toString(),
								bgMain.getModuleID(), bgMain.status,
								bgMain.all_status)) {
					new MessageBox("第" + (i + 1) + "行数据不存在，请刷新！", 2, 1)
							.show();
					return;
				}
				// Checked after the existence test, so a missing row is reported first even if it
				// would also count as final.
				if (((IBS_BillPubManage) BeanFactoryUtil
						.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
						.getBean("UnTax.BillPubManage_Service"))
						.judgeBillIsEnd("UNTAX_BILLDISPATCH_RETURN", xmlTemp
								.get("chr_id").toString())) {
					new MessageBox("第" + (i + 1) + "行数据已经终审，不能修改！", 2,
							1).show();
					return;
				}
			}
		} catch (Exception err) {
			err.printStackTrace();
			new MessageBox(err.toString(), 2, 1).show();
			return;
		}
		// The selection is read again here; the checks above may cover several rows, but the
		// dialog edits only one.
		if (bgMain.lTable.getSelectedDataByCheckBox().size() == 1) {

			new UI_BillDispatchReturn_Edit(
					(UI_BillDispatchReturn_Main) getModulePanel(), DoMethod);

		} else {
			// The "public"/"chose" message also covers an empty selection, because the loop above
			// runs zero times for it.
			ShowMessage.showMessageBox("public", "chose");
		}
	}

	/**
	 * Order: require a selection, confirm, check every row, write a DISCARD audit, delete each row
	 * with deleteByName, reload, then report. Any failed step stops the steps after it.
	 */
	public void deleteData() {
		try {
			parentTable = ((UI_BillDispatchReturn_Main) getModulePanel()).lTable;
			// This check comes before the confirmation, so an empty selection never shows the
			// delete prompt.
			if(parentTable.getSelectedDataByCheckBox().size() <= 0){
				ShowMessage.showMessageBox("public", "chose");
				return;
			}
			MessageBox msg = new MessageBox("确认删除票据调拨返库申请?",
					2, 3);

			msg.show();
			int bg = msg.getResult();
			// Any result other than 1 counts as a refusal.
			if (bg != 1) {// 判断用户是否要删除
				return;
			}
			//如果数据已经被其他人操作了，不能删除
			List billData = bgMain.lTable.getSelectedDataByCheckBox();
			for (int i = 0; i < billData.size(); i++) {
				XMLData xmlTemp = (XMLData) billData.get(i);
			
				if (((IBS_BillPubManage) BeanFactoryUtil
						.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
						.getBean("UnTax.BillPubManage_Service"))
						.judgeBillIsLive("UNTAX_BILLDISPATCH_RETURN", xmlTemp
								.get("chr_id").toString(),
								bgMain.getModuleID(), bgMain.status,
								bgMain.all_status)) {
					new MessageBox("第" + (i + 1) + "行数据不存在，请刷新！", 2, 1)
							.show();
					return;
				}
				// Deletion is refused for final rows; the message text speaks of editing because
				// it is shared with updataData.
				if (((IBS_BillPubManage) BeanFactoryUtil
						.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
						.getBean("UnTax.BillPubManage_Service"))
						.judgeBillIsEnd("UNTAX_BILLDISPATCH_RETURN", xmlTemp
								.get("chr_id").toString())) {
					new MessageBox("第" + (i + 1) + "行数据已经终审，不能修改！", 2,
							1).show();
					return;
				}

			}
			// The DISCARD audit is written for all rows before any delete; if it throws, the catch
			// shows the error and no row is deleted.
			bgMain.BillDispatchReturnBean.audit(billData, bgMain.moduleID,
					"DISCARD", "作废",
					"UNTAX_BILLDISPATCH_RETURN",
					"UNTAX_BILLDISPATCH_RETURN");

			XMLData retData = null;
			if (billData != null && billData.size() > 0) {
				for (int i = 0; i < billData.size(); i++) {
					retData = (XMLData) billData.get(i);
					// Each row's XMLData is passed whole, so deleteByName works from whatever
					// fields the row carries.
					bgMain.BillDispatchReturnBean.deleteByName(retData);
				}

			}
			// The table is reloaded before the message, so the deleted rows are already gone while
			// the message is on screen.
			bgMain.setTableData(bgMain.pageIndex,bgMain.pageRows);

			new MessageBox("已经有" + billData.size() + "条数据"
					+ getDisplay_title() + "！", 2, 1).show();

		} catch (Exception err) {
			// Any failure here is shown to the user as its toString text.
			new MessageBox(err.toString(), 2, 1).show();
			// The trace is printed after the message box is shown.
			err.printStackTrace();
		}
	}

}
