/*
 * Handles the toolbar commands of the loss-application bill module by dispatching on the
 * "DoMethod" parameter to add, delete, query, modify, audit, un-audit, return or preview. Each
 * action reads the rows checked in the main panel's lTable and, for the writing actions, asks the
 * user to confirm. It then calls checkThisLive so it can stop when a selected bill is reported as
 * no longer current. Services come from Spring BeanFactory lookups by config path and bean name.
 * The BillPubManage service answers whether a bill is end-audited or live, and the BillInLossApply
 * service performs the writes. After each per-row write, mxTable is cleared and the main table is
 * reloaded at its current pageIndex and pageRows.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billoffsidemanage.ibs.IBS_BillInLossApply;
import com.milatec.untax.billoffsidemanage.ui.UI_BillEndReport_Main;
import com.milatec.untax.billoffsidemanage.ui.UI_BillInLossApply_Edit;
import com.milatec.untax.billoffsidemanage.ui.UI_BillInLossApply_Main;
import com.milatec.untax.billpubmanage.ibs.IBS_BillPubManage;
import com.milatec.untax.util.ShowMessage;
import com.milatec.untax.util.Util;

import java.awt.event.ActionEvent;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class BillInLossApplyAction extends CommonAction {
	private static final long serialVersionUID = 1L;
	/**
	 * Holds the command read by the latest actionPerformed call, so updataData can hand the same
	 * value ("mod") to the edit dialog that the add branch hands it as "add".
	 */
	private String DoMethod;

	public BillInLossApplyAction() {
		super();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// This read sits outside the try, so an exception raised here propagates out of
		// actionPerformed instead of being printed.
		DoMethod = this.getParameter("DoMethod").toString(); /* 这里获取命令参数 */

		// Exceptions that reach this catch from any branch are only printed, and the user sees no
		// message; a DoMethod value that matches no branch does nothing.
		try {
			if (DoMethod.equals("add")) { /* 增加功能 */
				new UI_BillInLossApply_Edit((UI_BillInLossApply_Main) this
						.getModulePanel(), DoMethod);
			} else if (DoMethod.equals("del")) { /* 删除功能 */
				delleteData();
			} else if (DoMethod.equals("qry")) { /* 查询功能 */
				((UI_BillInLossApply_Main) this.getModulePanel())
						.setTableData(
								((UI_BillInLossApply_Main) this.getModulePanel()).pageIndex,
								((UI_BillInLossApply_Main) this.getModulePanel()).pageRows);
			} else if (DoMethod.equals("mod")) { /* 修改功能 */
				updataData();
			} else if (DoMethod.equals("audited")) { /* 审核功能 */
				Audited();
			} else if (DoMethod.equals("back")) { /* 退回功能 */
				Back();
			} else if (DoMethod.equals("unAudited")) { /* 未审核功能 */
				unAudited();
			} else if (DoMethod.equals("yulan")) { /* 预览功能 */

				// Preview gathers the checked rows and builds print data from the user name plus
				// the rows' chr_id values joined by Util.generatePrintData.
				List list = ((UI_BillInLossApply_Main) this
						.getModulePanel()).lTable.getSelectedDataByCheckBox();

				if (list.size() > 0) {
					XMLData yldata = new XMLData();
					yldata.put("user", Global.getUserName());
					String main_id = Util.generatePrintData(list, "chr_id");
					yldata.put("main_id", main_id);
				} else {
					new MessageBox("请选择一条数据！", 2, 1).show();
				}
			}
		} catch (Exception err) {
			err.printStackTrace();
		}

	}

	/**
	 * Opens the edit dialog for one bill, after it passes the end-audit check and the liveness
	 * check; any failure along the way returns without opening it.
	 */
	public void updataData() throws Exception {
		int row = ((UI_BillInLossApply_Main) this.getModulePanel()).lTable
				.getSelectedDataByCheckBox().size();
		// Exactly one checked row is required, so with 0 or 2 rows the ShowMessage
		// "public"/"chose" box appears and nothing else runs.
		if (row != 1) {
			ShowMessage.showMessageBox("public", "chose");
			return;
		}
		try {
			List billData = ((UI_BillInLossApply_Main) this
					.getModulePanel()).lTable.getSelectedDataByCheckBox();

			XMLData xmlTemp = (XMLData) billData.get(0);
			BeanFactory factory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml");
			IBS_BillPubManage billm = (IBS_BillPubManage) factory
					.getBean("UnTax.BillPubManage_Service");
			// judgeBillIsEnd is asked about the selected chr_id in table UNTAX_0_BILLINLOSSAPPLY,
			// and a true answer blocks editing.
			boolean flag = billm.judgeBillIsEnd("UNTAX_0_BILLINLOSSAPPLY",
					xmlTemp.get("chr_id").toString());
			if (flag) {
				new MessageBox("第1行数据不能操作！", 2, 1).show();
				return;
			}
			factory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml");
			billm = (IBS_BillPubManage) factory
					.getBean("UnTax.BillPubManage_Service");
			flag = billm.judgeBillIsEnd("UNTAX_0_BILLINLOSSAPPLY", xmlTemp
					.get("chr_id").toString());
			if (flag) {
				new MessageBox("第1行数据已经终审，不能修改！", 2, 1).show();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// 判断所选择的数据是否活着
		boolean flag = checkThisLive();
		if (flag) {
			return;
		}

		new UI_BillInLossApply_Edit((UI_BillInLossApply_Main) this
				.getModulePanel(), DoMethod);

	}

	/**
	 * Deletes every checked bill, in this order: non-empty selection, user confirmation, end-audit
	 * check on all rows, liveness check, then one delete per row.
	 */
	public void delleteData() throws Exception {
		List al = ((UI_BillInLossApply_Main) this
				.getModulePanel()).lTable.getSelectedDataByCheckBox();
		if (al.size() <= 0) {
			new MessageBox("请选择一条记录进行删除！", 2, 1).show();
			return;
		}
		MessageBox msg = new MessageBox("确定要【" + this.getDisplay_title() + "】吗？",
				2, 3);
		msg.show();
		if (msg.getResult() != 1) {
			return;
		}

		try {
			List al_del = ((UI_BillInLossApply_Main) this
					.getModulePanel()).lTable.getSelectedDataByCheckBox();
			// All rows are checked before anything is deleted; with 3 rows where row 2 is
			// end-audited, the message names row 2 and none of the 3 is deleted.
			for (int i = 0; i < al_del.size(); i++) {
				XMLData xmlTemp = (XMLData) al_del.get(i);
				BeanFactory factory = BeanFactoryUtil
						.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml");
				IBS_BillPubManage billm = (IBS_BillPubManage) factory
						.getBean("UnTax.BillPubManage_Service");
				boolean flag = billm.judgeBillIsEnd("UNTAX_0_BILLINLOSSAPPLY",
						xmlTemp.get("chr_id").toString());
				if (flag) {
					new MessageBox("第" + (i + 1) + "行数据已经终审，不能修改！", 2, 1)
							.show();
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// 判断所选择的数据是否活着
		boolean flag = checkThisLive();
		if (flag) {
			return;
		}

		try {
			List al_del = ((UI_BillInLossApply_Main) this
					.getModulePanel()).lTable.getSelectedDataByCheckBox();
			for (int i = 0; i < al_del.size(); i++) {
				XMLData xmlTemp = (XMLData) al_del.get(i);
				// The panel's module ID is written into each row's XMLData before the service
				// call, so the service receives it along with the row's fields.
				xmlTemp.put("ModuleID",
						((UI_BillInLossApply_Main) this.getModulePanel())
								.getModuleID());
				BeanFactory factory = BeanFactoryUtil
						.getBeanFactory("com/milatec/untax/billoffsidemanage/conf/BillInLossApply_Conf.xml");
				IBS_BillInLossApply billm = (IBS_BillInLossApply) factory
						.getBean("UnTax.BillInLossApply_Service");

				// The tables are cleared and reloaded after every single delete, not once at the
				// end.
				billm.deleteByName(xmlTemp);
				((UI_BillInLossApply_Main) this.getModulePanel()).mxTable
						.removeData();
				((UI_BillInLossApply_Main) this.getModulePanel())
						.setTableData(
								((UI_BillInLossApply_Main) this.getModulePanel()).pageIndex,
								((UI_BillInLossApply_Main) this.getModulePanel()).pageRows);

			}
			// The count is the size of the selection; if any delete throws, control jumps to the
			// catch and this summary is skipped.
			new MessageBox("已经有" + al_del.size() + "条数据" + this.getDisplay_title()
					+ "！", 2, 1).show();

		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * Un-audits each checked bill after confirmation and the liveness check, using one service
	 * instance fetched before the loop.
	 */
	public void unAudited() throws Exception {
		List selectedData = ((UI_BillInLossApply_Main) this
				.getModulePanel()).lTable.getSelectedDataByCheckBox();
		if (selectedData.size() <= 0) {
			new MessageBox("请选择一条记录核！", 2, 1).show();
			return;
		}
		MessageBox msg = new MessageBox("确定要【" + this.getDisplay_title() + "】吗？",
				2, 3);
		msg.show();
		if (msg.getResult() != 1) {
			return;
		}

		// 判断所选择的数据是否活着
		boolean flag = checkThisLive();
		if (flag) {
			return;
		}
		// This lookup is outside any try, so its exception propagates to actionPerformed's catch
		// before any row is touched.
		BeanFactory factory = BeanFactoryUtil
				.getBeanFactory("com/milatec/untax/billoffsidemanage/conf/BillInLossApply_Conf.xml");
		IBS_BillInLossApply billm2 = (IBS_BillInLossApply) factory
				.getBean("UnTax.BillInLossApply_Service");
		int done = 0;
		for (int i = 0; i < selectedData.size(); i++) {
			XMLData xmlTemp = (XMLData) selectedData.get(i);

			xmlTemp.put("ModuleID",
					((UI_BillInLossApply_Main) this.getModulePanel())
							.getModuleID());

			// Each row has its own try, so a failure on one row is printed and the loop goes on
			// with the next.
			try {
				billm2.unAudited(xmlTemp);
				done++;
				((UI_BillInLossApply_Main) this.getModulePanel()).mxTable
						.removeData();
				((UI_BillInLossApply_Main) this.getModulePanel())
						.setTableData(
								((UI_BillInLossApply_Main) this.getModulePanel()).pageIndex,
								((UI_BillInLossApply_Main) this.getModulePanel()).pageRows);

			} catch (Exception err) {
				err.printStackTrace();
			}

		}
		// The count is the number of rows whose call went through.
		new MessageBox("已经有" + done + "条数据" + this.getDisplay_title()
				+ "！", 2, 1).show();

	}

	/**
	 * Audits each checked bill after confirmation and the liveness check; it counts successes the
	 * same way unAudited does.
	 */
	public void Audited() throws Exception {
		List selectedData = ((UI_BillInLossApply_Main) this
				.getModulePanel()).lTable.getSelectedDataByCheckBox();
		if (selectedData.size() <= 0) {
			new MessageBox("请选择一条记录！", 2, 1).show();
			return;
		}
		MessageBox msg = new MessageBox("确定要【" + this.getDisplay_title() + "】吗？",
				2, 3);
		msg.show();
		if (msg.getResult() != 1) {
			return;
		}
		// 判断所选择的数据是否活着
		boolean flag = checkThisLive();
		if (flag) {
			return;
		}

		int done = 0;
		for (int i = 0; i < selectedData.size(); i++) {
			XMLData xmlTemp = (XMLData) selectedData.get(i);

			xmlTemp.put("ModuleID",
					((UI_BillInLossApply_Main) this.getModulePanel())
							.getModuleID());
			try {
				// Here the service is looked up inside the per-row try, so a failed lookup skips
				// only that row.
				BeanFactory factory = BeanFactoryUtil
						.getBeanFactory("com/milatec/untax/billoffsidemanage/conf/BillInLossApply_Conf.xml");
				IBS_BillInLossApply billm = (IBS_BillInLossApply) factory
						.getBean("UnTax.BillInLossApply_Service");
				billm.Audited(xmlTemp);
				done++;

				((UI_BillInLossApply_Main) this.getModulePanel()).mxTable
						.removeData();
				((UI_BillInLossApply_Main) this.getModulePanel())
						.setTableData(
								((UI_BillInLossApply_Main) this.getModulePanel()).pageIndex,
								((UI_BillInLossApply_Main) this.getModulePanel()).pageRows);
			} catch (Exception err) {
				err.printStackTrace();
			}

		}
		new MessageBox("已经有" + done + "条数据" + this.getDisplay_title()
				+ "！", 2, 1).show();

	}

	/**
	 * Returns each checked bill, but a bill that is already end-audited is un-audited instead, as
	 * the comment below notes.
	 */
	public void Back() throws Exception {
		if (((UI_BillInLossApply_Main) this
				.getModulePanel()).lTable.getSelectedDataByCheckBox().size() <= 0) {
			new MessageBox("请选择一条记录进行退回！", 2, 1).show();
			return;
		}
		MessageBox msg = new MessageBox("确定要【" + this.getDisplay_title() + "】吗？",
				2, 3);
		msg.show();
		if (msg.getResult() != 1) {
			return;
		}
		// 判断所选择的数据是否活着
		boolean flag = checkThisLive();
		if (flag) {
			return;
		}
		BeanFactory factory = BeanFactoryUtil
				.getBeanFactory("com/milatec/untax/billoffsidemanage/conf/BillInLossApply_Conf.xml");
		IBS_BillInLossApply billm = (IBS_BillInLossApply) factory
				.getBean("UnTax.BillInLossApply_Service");

		// One try wraps the whole loop, so the first failing row stops the remaining rows and
		// skips the summary.
		try {
			List selectData = ((UI_BillInLossApply_Main) this
					.getModulePanel()).lTable.getSelectedDataByCheckBox();
			for (int i = 0; i < selectData.size(); i++) {
				XMLData xmlTemp = (XMLData) selectData.get(i);
				xmlTemp.put("ModuleID",
						((UI_BillInLossApply_Main) this.getModulePanel())
								.getModuleID());

				BeanFactory factory6 = BeanFactoryUtil
						.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml");
				IBS_BillPubManage billm6 = (IBS_BillPubManage) factory6
						.getBean("UnTax.BillPubManage_Service");
				boolean flag5 = billm6.judgeBillIsEnd("UNTAX_0_BILLINLOSSAPPLY",
						xmlTemp.get("chr_id").toString());
				// 已终审的单据走取消审核，否则退回
				if (flag5) {
					xmlTemp.put("ModuleID",
							((UI_BillInLossApply_Main) this.getModulePanel())
									.getModuleID());

					billm.unAudited(xmlTemp);
				} else {

					billm.Back(xmlTemp);
				}
				((UI_BillInLossApply_Main) this.getModulePanel()).mxTable
						.removeData();
				((UI_BillInLossApply_Main) this.getModulePanel())
						.setTableData(
								((UI_BillInLossApply_Main) this.getModulePanel()).pageIndex,
								((UI_BillInLossApply_Main) this.getModulePanel()).pageRows);
			}

			// The count is the selection size, whether each row was un-audited or returned.
			new MessageBox("已经有" + selectData.size() + "条数据" + this.getDisplay_title()
					+ "！", 2, 1).show();

		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * Returns true when the caller must stop, and false only when every checked row passes
	 * judgeBillIsLive; an empty selection therefore yields false.
	 */
	private boolean checkThisLive() throws Exception {
		try {
			List billData = ((UI_BillInLossApply_Main) this
					.getModulePanel()).lTable.getSelectedDataByCheckBox();
			for (int i = 0; i < billData.size(); i++) {
				XMLData xmlTemp = (XMLData) billData.get(i);

				BeanFactory factory5 = BeanFactoryUtil
						.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml");
				IBS_BillPubManage billm5 = (IBS_BillPubManage) factory5
						.getBean("UnTax.BillPubManage_Service");
				// The check passes the table name, the row's chr_id, the panel's module ID, the
				// current audited_type value as a string and the panel's all_status.
				boolean flag6 = billm5.judgeBillIsLive(
						"UNTAX_0_BILLINLOSSAPPLY", xmlTemp.get("chr_id")
								.toString(),
						((UI_BillInLossApply_Main) this.getModulePanel())
								.getModuleID(),
						((UI_BillInLossApply_Main) this.getModulePanel()).audited_type
						.getValue().toString(),
						((UI_BillInLossApply_Main) this.getModulePanel()).all_status);
				// A true answer stops at the first such row and names it 1-based, so a failure on
				// the third row reports row 3.
				if (flag6) {
					new MessageBox("第" + (i + 1) + "行数据不存在，请刷新！", 2, 1).show();
					return true;
				}
			}

			return false;
		} catch (Exception err) {
			err.printStackTrace();
		}
		return true;
	}
}
