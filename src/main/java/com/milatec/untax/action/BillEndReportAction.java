/*
 * Carries out the toolbar commands of a bill end-report module. actionPerformed reads the
 * "DoMethod" and "endType" parameters into fields and picks a handler by string match. Most
 * handlers follow the same order: read the rows ticked in the main panel's lTable, ask for
 * confirmation, run checkThisLive against the public bill service, then call the end-report
 * service once per row. After each row they clear mxTable and reload the page at the panel's
 * current pageIndex and pageRows. Handlers depend on both fields being set by actionPerformed
 * first. Most failures are printed and swallowed.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billoffsidemanage.ibs.IBS_BillEndReport;
import com.milatec.untax.billoffsidemanage.ui.UI_BillEndReport_Edit;
import com.milatec.untax.billoffsidemanage.ui.UI_BillEndReport_Main;
import com.milatec.untax.billpubmanage.ibs.IBS_BillPubManage;
import com.milatec.untax.util.ShowMessage;
import com.milatec.untax.util.Util;

import java.awt.event.ActionEvent;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

/**
 * 票据结报
 */
public class BillEndReportAction extends CommonAction {

	private static final long serialVersionUID = 1L;

	/** 业务处理类型 */
	private String DoMethod;

	/**
	 * Raw text of the endType parameter, set on every dispatch. It is empty when the parameter is
	 * absent, and only unAudited parses it to an int.
	 */
	private String endType;

	/**
	 * 处理工具栏按钮动作
	 * 
	 * @param e
	 *            ActionEvent 事件
	 */
	public void actionPerformed(ActionEvent e) {
		// DoMethod is required. It is read before the try, so a missing parameter is not caught by
		// this method's handler.
		this.DoMethod = this.getParameter("DoMethod").toString();
		// getParameter is called twice here, and an absent value becomes "".
		endType = this.getParameter("endType") == null ? "" : this.getParameter("endType").toString();
		try {
			// The first matching command runs and returns. A value matching no branch falls
			// through to the final return and does nothing.
			if (this.DoMethod.equals("add"))// 新增
			{
				// Opens the edit dialog with DoMethod "add" and two null arguments. updataData
				// opens the same dialog with "mod" once its checks pass.
				new UI_BillEndReport_Edit((UI_BillEndReport_Main) this.getModulePanel(), DoMethod, null, null);
				return;
			} else if (this.DoMethod.equals("del"))// 删除
			{
				delleteData();
				return;
			} else if (this.DoMethod.equals("qry"))// 刷新
			{
				((UI_BillEndReport_Main) this.getModulePanel()).setTableData(((UI_BillEndReport_Main) this.getModulePanel()).pageIndex,
						((UI_BillEndReport_Main) this.getModulePanel()).pageRows);
				return;
			} else if (this.DoMethod.equals("mod"))// 修改
			{
				updataData();
				return;
			} else if (this.DoMethod.equals("audited"))// 审核
			{
				Audited();
				return;
			} else if (this.DoMethod.equals("back"))// 退回
			{
				Back();
				return;
			} else if (this.DoMethod.equals("unAudited"))// 撤回
			{
				unAudited();
				return;
			} else if (this.DoMethod.equals("zhuangzai"))
			{
				return;
			} else if (this.DoMethod.equals("yulan"))// 预览
			{
				List list = ((UI_BillEndReport_Main) this.getModulePanel()).lTable.getSelectedDataByCheckBox();
				if (list.size() > 0) {
					XMLData yldata = new XMLData();
					yldata.put("user", Global.getUserName());
					yldata.put("main_id", Util.generatePrintData(list, "chr_id"));
				} else {
					new MessageBox("请选择一条数据！", 2, 1).show();
				}
				return;
			} else if (this.DoMethod.equals("printReport"))// 打印结报单
			{
				printReportData();
				return;
			} else if (this.DoMethod.equals("printErase"))// 打印作废报告单
			{
				printEraseData();
			}
			return;
		} catch (Exception err) {
			// Every handler that declares throws Exception ends up here, including the rethrow
			// from unAudited, so no exception leaves actionPerformed.
			err.printStackTrace();
		}
	}

	/**
	 * 打印票据作废报告单
	 */
	private void printEraseData() {
		try {
			List list = ((UI_BillEndReport_Main) this.getModulePanel()).lTable.getSelectedDataByCheckBox();
			// Exactly one ticked row is required. Zero rows and several rows both get the same
			// prompt.
			if (list.size() <= 0 || list.size() > 1) {
				new MessageBox("请选择一条数据！", 2, 1).show();
				return;
			}
			XMLData selectData = (XMLData) list.get(0);
			XMLData yldata = new XMLData();
			// Only the selected row's chr_id is passed to the report, converted by
			// Util.UIValueToDBValue with "" as its second argument.
			yldata.put("chr_id", Util.UIValueToDBValue(selectData.get("chr_id"), ""));
			Util.printReportFrom(Global.mainFrame, yldata, "401555", false, "票据作废结报单");

		} catch (Exception eer) {
			eer.printStackTrace();
		}
	}

	/**
	 * 打印票据结报单
	 */
	private void printReportData() {
		try {
			List list = ((UI_BillEndReport_Main) this.getModulePanel()).lTable.getSelectedDataByCheckBox();
			if (list.size() <= 0 || list.size() > 1) {
				new MessageBox("请选择一条数据！", 2, 1).show();
				return;
			}
			XMLData selectData = (XMLData) list.get(0);
			XMLData yldata = new XMLData();
			yldata.put("chr_id", Util.UIValueToDBValue(selectData.get("chr_id"), ""));
			// Same flow as printEraseData; only the report code and window title differ.
			Util.printReportFrom(Global.mainFrame, yldata, "400777", false, "票据结报单");

		} catch (Exception eer) {
			eer.printStackTrace();
		}
	}

	/**
	 * 修改数据
	 * 
	 * @throws Exception
	 */
	public void updataData() throws Exception {
		// Counts the ticked rows. Only a count of exactly one goes on to the edit; any other count
		// shows the "public"/"chose" message.
		int row = ((UI_BillEndReport_Main) this.getModulePanel()).lTable.getSelectedDataByCheckBox().size();
		if ((row == 1)) {
			// 已终审的数据不能修改
			try {
				List billData = ((UI_BillEndReport_Main) this.getModulePanel()).lTable.getSelectedDataByCheckBox();
				XMLData xmlTemp = (XMLData) billData.get(0);
				// Asks the public bill service whether this chr_id in UNTAX_0_BILLENDREPORT is
				// final-audited, and if so refuses the edit. If the lookup throws, the error is
				// printed and the code goes on to checkThisLive and the dialog.
				if (((IBS_BillPubManage) BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean("UnTax.BillPubManage_Service"))
						.judgeBillIsEnd("UNTAX_0_BILLENDREPORT", xmlTemp.get("chr_id").toString())) {
					new MessageBox("第1行数据已经终审，不能修改！", 2, 1).show();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			//判断操作的是否是这个模块的数据
			if (checkThisLive()) {
				return;
			}
			// Same dialog as "add", now opened with DoMethod "mod".
			new UI_BillEndReport_Edit((UI_BillEndReport_Main) this.getModulePanel(), DoMethod, null, null);
		} else {
			ShowMessage.showMessageBox("public", "chose");
		}
	}

	/**
	 * Deletes every ticked row. The order is: selection check, confirmation, a final-audit check
	 * on each row, checkThisLive, then one deleteByName call per row. A single final-audited row
	 * stops the whole delete before any row is removed.
	 */
	public void delleteData() throws Exception {
		/** 判断是否选择了一条数据 */
		if (((UI_BillEndReport_Main) this.getModulePanel()).lTable.getSelectedDataByCheckBox().size() <= 0) {
			new MessageBox("请选择一条记录进行删除！", 2, 1).show();
			return;
		}
		// The confirmation shows the action's display title. Only a result of 1 goes on; any other
		// answer cancels silently.
		MessageBox msg = new MessageBox("确定要【" + this.getDisplay_title() + "】吗？", 2, 3);
		msg.show();
		if (msg.getResult() != 1) {
			return;
		}
		/** 已终审的数据不能删除 */
		try {
			List billData = ((UI_BillEndReport_Main) this.getModulePanel()).lTable.getSelectedDataByCheckBox();
			for (int i = 0; i < billData.size(); i++) {
				XMLData xmlTemp = (XMLData) billData.get(i);
				// Rows are checked in list order, and the message reports i + 1 as a 1-based row
				// number. For example, the third ticked row shows "第3行".
				if (((IBS_BillPubManage) BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean("UnTax.BillPubManage_Service")).judgeBillIsEnd("UNTAX_0_BILLENDREPORT", xmlTemp.get("chr_id").toString())) {
					new MessageBox("第" + (i + 1) + "行数据已经终审，不能修改！", 2, 1).show();
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//判断操作的是否是这个模块的数据
		if (checkThisLive()) {
			return;
		}
		try {
			// The selection is read again, so each row gets "ModuleID" set from the panel before
			// the service sees it.
			List selectData = ((UI_BillEndReport_Main) this.getModulePanel()).lTable.getSelectedDataByCheckBox();
			for (int i = 0; i < selectData.size(); i++) {
				XMLData xmlTmp = (XMLData) selectData.get(i);
				/** 标记由哪一个模块发起的这次操作 */
				xmlTmp.put("ModuleID", ((UI_BillEndReport_Main) this.getModulePanel()).getModuleID());
				// The factory and service bean are looked up again for every row inside the loop.
				BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/billoffsidemanage/conf/BillEndReport_Conf.xml");
				IBS_BillEndReport beanBillEndReport = (IBS_BillEndReport) factory.getBean("UnTax.BillEndReport_Service");
				/** 删除记录 */
				beanBillEndReport.deleteByName(xmlTmp);
				((UI_BillEndReport_Main) this.getModulePanel()).mxTable.removeData();
				((UI_BillEndReport_Main) this.getModulePanel()).setTableData(((UI_BillEndReport_Main) this.getModulePanel()).pageIndex,
						((UI_BillEndReport_Main) this.getModulePanel()).pageRows);
			}
			// The count is the selection size and is shown only if no row threw. If a row throws
			// mid-loop, the earlier rows have already been deleted and reloaded, and the message
			// is skipped.
			new MessageBox("已经有" + selectData.size() + "条数据" + this.getDisplay_title() + "！", 2, 1).show();
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * 撤回结报
	 * 
	 * @throws Exception
	 */
	public void unAudited() throws Exception {
		/** 判断是否选择了一条数据 */
		if (((UI_BillEndReport_Main) this.getModulePanel()).lTable.getSelectedDataByCheckBox().size() <= 0) {
			new MessageBox("请选择一条记录撤回！", 2, 1).show();
			return;
		}
		MessageBox msg = new MessageBox("确定要【" + this.getDisplay_title() + "】吗？", 2, 3);
		msg.show();
		if (msg.getResult() != 1) {
			return;
		}
		//判断操作的是否是这个模块的数据
		if (checkThisLive()) {
			return;
		}
		// The service bean is fetched before the try, so a failed lookup leaves this method
		// without being printed here.
		BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/billoffsidemanage/conf/BillEndReport_Conf.xml");
		IBS_BillEndReport beanBillEndReport = (IBS_BillEndReport) factory.getBean("UnTax.BillEndReport_Service");
		try {
			List selectData = ((UI_BillEndReport_Main) this.getModulePanel()).lTable.getSelectedDataByCheckBox();
			// endType is checked only after confirmation and checkThisLive have both passed, so a
			// missing configuration is reported late.
			if (endType == null || "".equals(endType)) {
				new MessageBox("请正确配置对应操作endType参数！", 2, 1).show();
				return;
			}
			int endTypeValue = Integer.parseInt(endType);
			for (int i = 0; i < selectData.size(); i++) {
				XMLData xmlTmp = (XMLData) selectData.get(i);
				// For each row, its area records are fetched by chr_id through the panel's
				// BillEndReportBean. Each record's bill type and start and end bill numbers go to
				// verdictcheckAreaIsUsed. The first used range aborts the remaining rows, and rows
				// already withdrawn earlier in the loop stay withdrawn.
				List checkList = ((UI_BillEndReport_Main) this.getModulePanel()).BillEndReportBean.findDataListByName((xmlTmp.get("chr_id")
						.toString()));
				// 判断票据区间是否已被使用
				for (int j = 0; j < checkList.size(); j++) {
					XMLData mxdata = (XMLData) checkList.get(j);
					if (((UI_BillEndReport_Main) this.getModulePanel()).BillEndReportBean.verdictcheckAreaIsUsed(mxdata.get("untax_billtype_id")
							.toString(), mxdata.get("bgn_bill_no").toString(), mxdata.get("end_bill_no").toString())) {
						new MessageBox("第" + (i + 1) + "行票据区间已经被使用！", 2, 1).show();
						return;
					}
				}
				//将区间内票据的状态更新
				((UI_BillEndReport_Main) this.getModulePanel()).BillEndReportBean.gobackDataThis("UNTAX_0_BILLENDREPORT_area", checkList, (xmlTmp
						.get("en_id").toString()));
				/** 标记由哪一个模块发起的这次操作 */
				xmlTmp.put("ModuleID", ((UI_BillEndReport_Main) this.getModulePanel()).getModuleID());
				// endType must be an integer. A non-numeric value throws NumberFormatException
				// before the loop, which is caught below and rethrown. Only the text "true" counts
				// as success, and any other result is shown as the message and ends the loop.
				String result = beanBillEndReport.unAudited(xmlTmp, endTypeValue);
				if (!"true".equals(result)) {
					new MessageBox(result, 2, 1).show();
					return;
				}
				((UI_BillEndReport_Main) this.getModulePanel()).mxTable.removeData();
				((UI_BillEndReport_Main) this.getModulePanel()).setTableData(((UI_BillEndReport_Main) this.getModulePanel()).pageIndex,
						((UI_BillEndReport_Main) this.getModulePanel()).pageRows);
			}
			// Reached only when every row's unAudited call returned "true".
			new MessageBox("已经有" + selectData.size() + "条数据" + this.getDisplay_title() + "！", 2, 1).show();
		} catch (Exception err) {
			err.printStackTrace();
			throw err;
		}
	}

	/**
	 * 终审审核
	 * 
	 * @throws Exception
	 */
	public void Audited() throws Exception {
		/** 判断是否选择了一条数据 */
		if (((UI_BillEndReport_Main) this.getModulePanel()).lTable.getSelectedDataByCheckBox().size() <= 0) {
			new MessageBox("请选择一条记录进行审核！", 2, 1).show();
			return;
		}
		MessageBox msg = new MessageBox("确定要【" + this.getDisplay_title() + "】吗？", 2, 3);
		msg.show();
		if (msg.getResult() != 1) {
			return;
		}
		//判断操作的是否是这个模块的数据
		if (checkThisLive()) {
			return;
		}
		try {
			// Audits every ticked row without a final-audit or area check. Each row is tagged with
			// ModuleID, passed to Audited, and the table is reloaded after each one.
			List selectData = ((UI_BillEndReport_Main) this.getModulePanel()).lTable.getSelectedDataByCheckBox();
			BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/billoffsidemanage/conf/BillEndReport_Conf.xml");
			IBS_BillEndReport beanBillEndReport = (IBS_BillEndReport) factory.getBean("UnTax.BillEndReport_Service");
			for (int i = 0; i < selectData.size(); i++) {
				XMLData xmlTmp = (XMLData) selectData.get(i);
				/** 标记由哪一个模块发起的这次操作 */
				xmlTmp.put("ModuleID", ((UI_BillEndReport_Main) this.getModulePanel()).getModuleID());
				/** 对票据进行终审 */
				beanBillEndReport.Audited(xmlTmp);
				((UI_BillEndReport_Main) this.getModulePanel()).mxTable.removeData();
				((UI_BillEndReport_Main) this.getModulePanel()).setTableData(((UI_BillEndReport_Main) this.getModulePanel()).pageIndex,
						((UI_BillEndReport_Main) this.getModulePanel()).pageRows);
			}
			// Exceptions are printed and not rethrown, so a failure partway leaves earlier rows
			// audited and no count message shown.
			new MessageBox("已经有" + selectData.size() + "条数据" + this.getDisplay_title() + "！", 2, 1).show();
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * 退回结报（已终审的数据撤回，其余直接退回）
	 * 
	 * @throws Exception
	 */
	public void Back() throws Exception {
		/** 判断是否选择了一条数据 */
		if (((UI_BillEndReport_Main) this.getModulePanel()).lTable.getSelectedDataByCheckBox().size() <= 0) {
			new MessageBox("请选择一条记录进行退回！", 2, 1).show();
			return;
		}
		MessageBox msg = new MessageBox("确定要【" + this.getDisplay_title() + "】吗？", 2, 3);
		msg.show();
		if (msg.getResult() != 1) {
			return;
		}
		//判断操作的是否是这个模块的数据
		if (checkThisLive()) {
			return;
		}
		try {
			// Each row is routed by its final-audit state. Final-audited rows go through the same
			// area-usage check and gobackDataThis as unAudited, but through the service bean
			// directly and with no endType. All other rows go to Back.
			List selectData = ((UI_BillEndReport_Main) this.getModulePanel()).lTable.getSelectedDataByCheckBox();
			BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/billoffsidemanage/conf/BillEndReport_Conf.xml");
			IBS_BillEndReport beanBillEndReport = (IBS_BillEndReport) factory.getBean("UnTax.BillEndReport_Service");
			for (int i = 0; i < selectData.size(); i++) {
				XMLData xmlTmp = (XMLData) selectData.get(i);
				/** 标记由哪一个模块发起的这次操作 */
				xmlTmp.put("ModuleID", ((UI_BillEndReport_Main) this.getModulePanel()).getModuleID());
				// 已终审的数据需调用撤回功能
				//判断当前操作的票据结报单的状态
				if (((IBS_BillPubManage) BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean("UnTax.BillPubManage_Service")).judgeBillIsEnd(
						"UNTAX_0_BILLENDREPORT", xmlTmp.get("chr_id").toString())) {
					// The area records here come from the service bean, while unAudited reads them
					// through the panel's BillEndReportBean.
					List checkList = beanBillEndReport.findDataListByName((xmlTmp.get("chr_id")
							.toString()));
					// 判断票据区间是否已被使用
					for (int j = 0; j < checkList.size(); j++) {
						XMLData mxdata = (XMLData) checkList.get(j);
						if (beanBillEndReport.verdictcheckAreaIsUsed(mxdata.get("untax_billtype_id").toString(), mxdata.get("bgn_bill_no")
								.toString(), mxdata.get("end_bill_no").toString())) {
							new MessageBox("第" + (i + 1) + "行票据区间已经被使用！", 2, 1).show();
							return;
						}
					}
					//将区间内票据的状态更新
					beanBillEndReport.gobackDataThis("UNTAX_0_BILLENDREPORT_area", checkList, (xmlTmp.get("en_id").toString()));
					/** 标记由哪一个模块发起的这次操作 */
					xmlTmp.put("ModuleID", ((UI_BillEndReport_Main) this.getModulePanel()).getModuleID());
					/** 对票据进行撤回 */
					beanBillEndReport.unAudited(xmlTmp);
				} else {
					/** 对票据进行退回 */
					beanBillEndReport.Back(xmlTmp);
				}
				((UI_BillEndReport_Main) this.getModulePanel()).mxTable.removeData();
				((UI_BillEndReport_Main) this.getModulePanel()).setTableData(((UI_BillEndReport_Main) this.getModulePanel()).pageIndex,
						((UI_BillEndReport_Main) this.getModulePanel()).pageRows);
			}
			// The count covers all ticked rows, whether they were withdrawn or sent back.
			new MessageBox("已经有" + selectData.size() + "条数据" + this.getDisplay_title() + "！", 2, 1).show();
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * 判断选中的数据是否已不存在
	 * 
	 * @return
	 * @throws Exception
	 */
	private boolean checkThisLive() throws Exception {
		// Returns true, meaning the caller must stop, as soon as judgeBillIsLive reports true for
		// any ticked row. It passes the table name, chr_id, module ID, the current audited_type
		// value and all_status. The first match shows a message with its 1-based row number.
		try {
			List billData = ((UI_BillEndReport_Main) this.getModulePanel()).lTable.getSelectedDataByCheckBox();
			for (int i = 0; i < billData.size(); i++) {
				XMLData xmlTemp = (XMLData) billData.get(i);
				if (((IBS_BillPubManage) BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean("UnTax.BillPubManage_Service")).judgeBillIsLive(
						"UNTAX_0_BILLENDREPORT", xmlTemp.get("chr_id").toString(), ((UI_BillEndReport_Main) this.getModulePanel()).getModuleID(),
						((UI_BillEndReport_Main) this.getModulePanel()).audited_type.getValue().toString(),
						((UI_BillEndReport_Main) this.getModulePanel()).all_status)) {
					new MessageBox("第" + (i + 1) + "行数据不存在，请刷新！", 2, 1).show();
					return true;
				}
			}
		} catch (Exception err) {
			// A failed lookup is printed and treated as false, so the caller carries on with its
			// operation.
			err.printStackTrace();
		}
		return false;
	}
}
