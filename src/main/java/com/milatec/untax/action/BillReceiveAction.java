/*
 * Handles the button actions of a receive-application screen by dispatching on DoMethod. Each call
 * first stores the module panel and its table in fields, which updataData, deleteData and
 * checkThisLive then read. Workflow buttons collect the checkbox-selected rows and usually confirm
 * with the user. They then call checkThisLive, stopping if any row is reported missing, and pass
 * the list to billReceiveApplyBean.audit with a direction such as NEXT, BACK or RECALL before
 * reloading the current page. The two voiding paths first check every detail bill range of the
 * chosen records with verdictcheckAreaIsUsed, and only after that restore the ranges and bill
 * states.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billinstoremanage.ui.UI_BillReceiveApply_Edit;
import com.milatec.untax.billinstoremanage.ui.UI_BillReceiveApply_Main;
import com.milatec.untax.billpubmanage.ibs.IBS_BillPubManage;
import com.milatec.untax.util.ShowMessage;
import com.milatec.untax.util.Util;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

/**
 * <p>
 * Title: 领入信息维护
 * </p>
 * <p>
 * Description: 领入信息维护
 * </p>
 */
public class BillReceiveAction extends CommonAction {

	private String DoMethod;// 保存操作值;

	/**
	 * The same table as bgMain.lTable; deleteData reads it again from the panel before use.
	 */
	private FListPanel parentTable;// 父体数据

	/**
	 * Assigned on every actionPerformed before any branch runs. The helper methods read it, so it
	 * must be set before they are called.
	 */
	private UI_BillReceiveApply_Main bgMain;// 父表格

	@Override
	public void actionPerformed(ActionEvent e) {
		DoMethod = getParameter("DoMethod").toString();
		
		// Must come before the branches, because every helper below reads bgMain.
		bgMain = (UI_BillReceiveApply_Main) this.getModulePanel();
		parentTable = ((UI_BillReceiveApply_Main) this.getModulePanel()).lTable;

		try {
			if (DoMethod.equals("add"))// 领入信息维护 按钮行为添加数据
			{
				new UI_BillReceiveApply_Edit(
						(UI_BillReceiveApply_Main) this.getModulePanel(),
						DoMethod);
			} else if (DoMethod.equals("del"))// 领入信息维护 按钮行为删除数据
			{
				// deleteData does its own selection, confirmation and missing-row checks, and
				// reports its own errors.
				deleteData();
			} else if (DoMethod.equals("find"))// 领入信息维护 分页查询
			{
				((UI_BillReceiveApply_Main) this.getModulePanel()).setTableData(1, ((UI_BillReceiveApply_Main) this.getModulePanel()).pageRows);// 显示当前分页信息为第一页
			} else if (DoMethod.equals("update"))// 领入信息维护 按钮行为修改数据
			{
				updataData();
			} else if (DoMethod.equals("songshen"))// 领入信息维护 送审
			{
				List list = bgMain.lTable.getSelectedDataByCheckBox();
				if (list != null && list.size() > 0) {
					MessageBox msg = new MessageBox("确定要【" + getDisplay_title()
							+ "】吗？", 2, 3);
					msg.show();
					// Confirmation comes before checkThisLive. If a row is missing, checkThisLive
					// has already shown its message, so the branch just returns.
					if (msg.getResult() != 1) {
						return;
					}
					if (checkThisLive()) {
						return;
					}
					// The direction NEXT and the label 送审 are passed, with the table name given
					// for both of the last two arguments.
					bgMain.billReceiveApplyBean.audit(list, bgMain.moduleID,
							"NEXT", "送审", "UNTAX_BILLRECEIVE",
							"UNTAX_BILLRECEIVE");
					(new MessageBox("已经有" + list.size() + "条数据"
							+ getDisplay_title() + "！",
							2, 1)).show();
					// Reloads the page the user was on, so the changed rows show their new state.
					bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
				} else {
					(new MessageBox("请选择要一条数据！",
							2, 1)).show();
				}
			} else if (DoMethod.equals("shenhe"))// 领入信息维护 审核
			{
				List list = bgMain.lTable.getSelectedDataByCheckBox();
				if (list != null && list.size() > 0) {
					MessageBox msg = new MessageBox("确定要【" + getDisplay_title()
							+ "】吗？", 2, 3);
					msg.show();
					// The work sits inside the confirmed branch rather than behind an early
					// return; declining still does nothing.
					if (msg.getResult() == 1) {
						if (checkThisLive()) {
							return;
						}
						bgMain.billReceiveApplyBean.audit(list,
								bgMain.moduleID, "NEXT", "审核",
								"UNTAX_BILLRECEIVE", "UNTAX_BILLRECEIVE");
						(new MessageBox("已经有" + list.size() + "条数据"
								+ getDisplay_title() + "！",
								2, 1)).show();
						bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
					}
				} else {
					(new MessageBox("请选择要一条数据！",
							2, 1)).show();
				}
			} else if (DoMethod.equals("tuihui"))// 领入信息维护 退回
			{
				List list = bgMain.lTable.getSelectedDataByCheckBox();
				if (list != null && list.size() > 0) {
					MessageBox msg = new MessageBox("确定要【" + getDisplay_title()
							+ "】吗？", 2, 3);
					msg.show();
					if (msg.getResult() == 1) {
						if (checkThisLive()) {
							return;
						}
						// The direction BACK is sent with the label 退回 for every selected row.
						bgMain.billReceiveApplyBean.audit(list,
								bgMain.moduleID, "BACK", "退回",
								"UNTAX_BILLRECEIVE", "UNTAX_BILLRECEIVE");
						(new MessageBox("已经有" + list.size() + "条数据"
								+ getDisplay_title() + "！",
								2, 1)).show();
						bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
					}
				} else {
					(new MessageBox("请选择要一条数据！",
							2, 1)).show();
				}
			} else if (DoMethod.equals("queren"))// 领入信息维护 确认
			{
				// This branch asks no confirmation question; the missing-row check and the audit
				// run at once.
				List list = bgMain.lTable.getSelectedDataByCheckBox();
				if (list != null && list.size() > 0) {
					if (checkThisLive()) {
						return;
					}
					bgMain.billReceiveApplyBean.audit(list, bgMain.moduleID,
							"NEXT", "确认", "UNTAX_BILLRECEIVE",
							"UNTAX_BILLRECEIVE");
					(new MessageBox("已经有" + list.size() + "条数据"
							+ getDisplay_title() + "！",
							2, 1)).show();
					bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
				} else {
					(new MessageBox("请选择要一条数据！",
							2, 1)).show();
				}
			} else if (DoMethod.equals("discard"))// 领入信息维护 作废
			{
				List list = bgMain.lTable.getSelectedDataByCheckBox();
				if (list != null && list.size() > 0) {
					MessageBox msg = new MessageBox("确定要【" + getDisplay_title()
							+ "】吗？", 2, 3);
					msg.show();
					if (msg.getResult() != 1) {
						return;
					}
					if (checkThisLive()) {
						return;
					}

					// Holds one detail list per selected record, in selection order, so the second
					// loop restores exactly the ranges that were checked.
					List checkLists = new ArrayList();
					for (int i = 0; i < list.size(); i++) {
						XMLData xmldata = (XMLData) list.get(i);

						List checkList = bgMain.billReceiveApplyBean.findDataListByName(xmldata.get("chr_id").toString());
						// 查询明细表
						for (int j = 0; j < checkList.size(); j++) {
							XMLData mxdata = (XMLData) checkList.get(j);
							// The first used range ends the whole action before any restore, state
							// reset or audit, so no selected record is changed. For example, if
							// records A and B are selected and B's second range is used, A's
							// ranges were checked but nothing is restored.
							if (bgMain.billReceiveApplyBean
									.verdictcheckAreaIsUsed(mxdata.get(
											"untax_billname_id").toString(),
											mxdata.get("bgn_bill_no").toString(),
											mxdata.get("end_bill_no").toString())) {
								(new MessageBox("票据区间已经被使用！",
										2, 1))
										.show();
								return;
							}
						}
						checkLists.add(checkList);
					}
					// Runs only after every range passed. The audit then uses RECALL with the
					// label 撤销, and comebackBillStateList resets the states of the whole
					// selection.
					for (int i = 0; i < checkLists.size(); i++) {
						bgMain.billReceiveApplyBean.gobackDataThis(
								"Untax_Billreceive_Area", (List) checkLists.get(i));
					}
					bgMain.billReceiveApplyBean.audit(list, bgMain.moduleID,
							"RECALL", "撤销", "untax_billreceive",
							"untax_billreceive");
					bgMain.billReceiveApplyBean.comebackBillStateList(list);
					(new MessageBox("已经有" + list.size() + "条数据"
							+ getDisplay_title() + "！",
							2, 1)).show();
					bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
				} else {
					(new MessageBox("请选择要一条数据！",
							2, 1)).show();
				}
			} else if (DoMethod.equals("discard_songshen"))// 领入信息维护 作废(送审)
			{
				List list = bgMain.lTable.getSelectedDataByCheckBox();
				if (list != null && list.size() > 0) {
					MessageBox msg = new MessageBox("确定要【" + getDisplay_title()
							+ "】吗？", 2, 3);
					msg.show();
					if (msg.getResult() != 1) {
						return;
					}
					if (checkThisLive()) {
						return;
					}

					List endList = new ArrayList();
					List endChecks = new ArrayList();
					// Only records for which judgeBillIsEnd returns true are range-checked and
					// collected. The others skip the restore but are still included in the audit
					// call below.
					for (int i = 0; i < list.size(); i++) {
						XMLData xmldata = (XMLData) list.get(i);

						// The service is looked up from its Spring configuration on each pass of
						// the loop.
						BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml");
						IBS_BillPubManage billPubManage = (IBS_BillPubManage) factory
								.getBean("UnTax.BillPubManage_Service");

						boolean bool = billPubManage.judgeBillIsEnd(
								"untax_billreceive", xmldata.get("chr_id")
										.toString());

						if (bool) {
							List checkList = bgMain.billReceiveApplyBean.findDataListByName(xmldata.get("chr_id").toString());
							// 查询明细表
							for (int j = 0; j < checkList.size(); j++) {
								XMLData mxdata = (XMLData) checkList.get(j);
								// The message numbers rows from 1 by their position in the
								// selection, so i = 0 is reported as row 1.
								if (bgMain.billReceiveApplyBean
										.verdictcheckAreaIsUsed(mxdata.get(
												"untax_billname_id").toString(),
												mxdata.get("bgn_bill_no").toString(),
												mxdata.get("end_bill_no")
														.toString())) {
									(new MessageBox("第" + (i + 1)
											+ "行票据区间已经被使用！",
											2, 1))
											.show();
									return;
								}
							}
							// endList and endChecks are filled together, so index i of one matches
							// index i of the other.
							endList.add(xmldata);
							endChecks.add(checkList);
						}
					}
					// Ranges and states are restored only after every record passed the check.
					for (int i = 0; i < endList.size(); i++) {
						XMLData xmldata = (XMLData) endList.get(i);
						bgMain.billReceiveApplyBean.gobackDataThis(
								"untax_billreceive_Area", (List) endChecks.get(i));
						List temList = new ArrayList();
						temList.add(xmldata);
						bgMain.billReceiveApplyBean
								.comebackBillStateList(temList);
					}
					// The audit covers the full selection, including records that judgeBillIsEnd
					// did not mark.
					bgMain.billReceiveApplyBean.audit(list, bgMain.moduleID,
							"RECALL", "作废", "untax_billreceive",
							"untax_billreceive");
					(new MessageBox("已经有" + list.size() + "条数据"
							+ getDisplay_title() + "！",
							2, 1)).show();
					bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
				} else {
					(new MessageBox("请选择要一条数据！",
							2, 1)).show();
				}
			} else if (DoMethod.equals("yulan"))// 领入信息维护 打印
			{
				List list = bgMain.lTable.getSelectedDataByCheckBox();

				if (list.size() > 0) {
					XMLData yldata = new XMLData();
					yldata.put("user", Global.getUserName());
					yldata.put("main_id", Util.generatePrintData(list, "chr_id"));
				} else {
					(new MessageBox("请选择一条数据！", 2,
							1)).show();
				}
			}
		} catch (Exception err) {
			// Any exception from a branch ends up here: it is printed and shown with its message,
			// and the table is not refreshed.
			err.printStackTrace();
			(new MessageBox("操作失败：" + err.getMessage(), 2, 1)).show();
		}
	}

	/**
	 * 票据购领修改操作
	 * 
	 * @throws Exception
	 */
	public void updataData() throws Exception {

		// Exactly one checked row is required; zero rows or two rows give the shared "chose"
		// message.
		if (bgMain.lTable.getSelectedDataByCheckBox().size() == 1) {
			try {
				List billData = bgMain.lTable.getSelectedDataByCheckBox();
				for (int i = 0; i < billData.size(); i++) {
					XMLData xmlTemp = (XMLData) billData.get(i);
					BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml");
					IBS_BillPubManage billPubManage = (IBS_BillPubManage) factory
							.getBean("UnTax.BillPubManage_Service");
					// A true result from judgeBillIsEnd blocks editing, and the message reports
					// the row's position.
					boolean bool = billPubManage.judgeBillIsEnd("untax_billreceive",
							xmlTemp.get("chr_id").toString());

					if (bool) {
						(new MessageBox("第" + (i + 1) + "行数据不能操作！",
								2, 1)).show();
						return;
					}
				}
			} catch (Exception e) {
				// An exception from this check is only printed; the method goes on to
				// checkThisLive and may still open the dialog.
				e.printStackTrace();
			}

			if (checkThisLive()) {
				return;
			}
			// The dialog gets the panel and the mode string "update".
			new UI_BillReceiveApply_Edit(
					(UI_BillReceiveApply_Main) this.getModulePanel(), DoMethod);
		} else {
			// 请选择一条数据
			ShowMessage.showMessageBox("public", "chose");
		}
	}

	/**
	 * 删除领入单据（有行删除时的操作）
	 */
	public void deleteData() {

		try {

			parentTable = ((UI_BillReceiveApply_Main) this.getModulePanel()).lTable;

			// 保从所选择的行中检测。
			if (parentTable.getSelectedDataByCheckBox().size() <= 0) {
				// 请选择一条数据
				ShowMessage.showMessageBox("public", "chose");
				return;
			}

			// 添加一个提示框
			int bg = ShowMessage.showMessageBoxCanel("billreceive", "del");

			if (bg != 1) {
				// 不执行操作
				return;
			}

			try {
				List billData = bgMain.lTable.getSelectedDataByCheckBox();
				for (int i = 0; i < billData.size(); i++) {
					XMLData xmlTemp = (XMLData) billData.get(i);
					BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml");
					IBS_BillPubManage billPubManage = (IBS_BillPubManage) factory
							.getBean("UnTax.BillPubManage_Service");
					boolean bool = billPubManage.judgeBillIsEnd("untax_billreceive",
							xmlTemp.get("chr_id").toString());

					if (bool) {
						(new MessageBox("第" + (i + 1) + "行数据不能操作！",
								2, 1)).show();
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Unlike updataData, a failed check is rethrown, so the outer catch shows the
				// failure and nothing is audited or deleted.
				throw e;
			}

			// 检测所选数据是否仍存在
			if (checkThisLive()) {
				return;
			}

			List billData = parentTable.getSelectedDataByCheckBox();

			// The selection is first passed to audit with DISCARD, then each record goes to
			// deleteByName. If one deletion throws, the records before it have already been passed
			// to deleteByName, and the outer catch reports the failure.
			bgMain.billReceiveApplyBean.audit(billData, bgMain.moduleID,
					"DISCARD", "作废", "UNTAX_BILLRECEIVE", "UNTAX_BILLRECEIVE");

			XMLData retData = null;

			if (billData != null && billData.size() > 0) {
				// 删除实休表
				for (int i = 0; i < billData.size(); i++) {
					retData = (XMLData) billData.get(i);
					bgMain.billReceiveApplyBean.deleteByName(retData);
				}
			}

			(new MessageBox("已经有" + billData.size() + "条数据" + getDisplay_title()
					+ "！", 2, 1)).show();
			// The success count is the size of the checked list, not a count returned by the
			// service.
			bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows);
		} catch (Exception err) {
			(new MessageBox("操作失败：" + err.getMessage(), 2, 1)).show();
			err.printStackTrace();
			return;
		}
	}

	/**
	 * 检测是否存在
	 * 
	 * @return 有数据不存在时返回 true
	 * @throws Exception
	 */
	public boolean checkThisLive() throws Exception {

		// Stops at the first missing record. An exception is passed on to the caller, which
		// then stops.
		try {
			// Reads the same checkbox selection that the caller is acting on.
			List billData = bgMain.lTable.getSelectedDataByCheckBox();

			for (int i = 0; i < billData.size(); i++) {
				XMLData xmlTemp = (XMLData) billData.get(i);
				BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml");
				IBS_BillPubManage target = (IBS_BillPubManage) factory
						.getBean("UnTax.BillPubManage_Service");
				// A true result from judgeBillIsLive is treated as missing: the row's position is
				// shown and true is returned, so every caller returns without acting. The module
				// ID and the panel's status and all_status go along with the record's chr_id.
				boolean bool = target.judgeBillIsLive("UNTAX_BILLRECEIVE",
						xmlTemp.get("chr_id").toString(),
						bgMain.getModuleID(), bgMain.status, bgMain.all_status);

				if (bool) {
					(new MessageBox("第" + (i + 1) + "行数据不存在，请刷新！",
							2, 1)).show();
					return true;
				}
			}
		} catch (Exception err) {
			err.printStackTrace();
			throw err;
		}
		// Reached only when every selected row passed the check, which includes an empty
		// selection.
		return false;
	}

}
