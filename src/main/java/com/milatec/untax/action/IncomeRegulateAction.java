/*
 * Handles the income-regulation module's commands by the DoMethod parameter. Registration and
 * search run on a new thread while a refreshing ProgressBar is shown, and that thread disposes the
 * bar when it finishes. The other commands call UI_IncomeRegulate_Main directly on the calling
 * thread. Exceptions from those direct calls reach the outer catch and appear in a message box,
 * while exceptions inside the worker threads are only printed.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.workflow.systemmanager.ui.query.UIVisualDataFlowDialog;
import com.milatec.untax.incomeregulate.progressbar.ProgressBar;
import com.milatec.untax.incomeregulate.ui.UI_Busi_Regulate_Register;
import com.milatec.untax.incomeregulate.ui.UI_IncomeRegulate_Main;
import com.milatec.untax.incomeregulate.ui.UI_Set_Busi_Type_And_InputElements;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.List;

public class IncomeRegulateAction extends CommonAction {

	private static final long serialVersionUID = 1L;

	private String DoMethod;// 业务类型

	/**
	 * Set from getModulePanel when the action is constructed, then reassigned at the start of
	 * every action so the handlers use the current panel.
	 */
	private UI_IncomeRegulate_Main bgMain = (UI_IncomeRegulate_Main) this
			.getModulePanel();

	public void actionPerformed(ActionEvent e) {
		/* 得到页面上传递下来的业务类型参数 */
		DoMethod = this.getParameter("DoMethod").toString();
		this.bgMain = (UI_IncomeRegulate_Main) this.getModulePanel();
		System.out.println("DoMethod -> " + DoMethod);
		try {
			/* 业务登记 */
			if (DoMethod.equals("register")) {
				System.out.println("登记");
				// Declared final so that the anonymous thread can dispose it.
				final ProgressBar pgbar = ProgressBar.createRefreshing();
				Thread thr = new Thread() {
					public void run() {

						try {

							XMLData busitype = new XMLData();

							// The combo's displayed value becomes chr_name and is also the key for
							// both lookups, whose entries become chr_id and is_change.
							String str = bgMain.cmb_busi_type_status.getValue()
									.toString();
							busitype.put("chr_name", str);
							busitype.put("chr_id", bgMain.xdBusiType.get(str));
							busitype.put("is_change", bgMain.ischange.get(str));

							new UI_Busi_Regulate_Register(bgMain, DoMethod,
									busitype, pgbar);

						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Runs in finally, so the progress bar closes whether the register
							// dialog is created or throws.
							pgbar.dispose();
						}
					}

				};
				// The thread starts before the bar is shown, so the work can begin while the bar
				// appears.
				thr.start();
				pgbar.show();

				/* 数据查询 */
			} else if (DoMethod.equals("find")) {
				System.out.println("查询");
				final ProgressBar pgbar = ProgressBar.createRefreshing();
				Thread thr = new Thread() {
					public void run() {

						try {
							// Keeps the panel's current page index and page size rather than
							// resetting paging.
							bgMain.setTableData(bgMain.pageIndex,
									bgMain.pageRows);

						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							pgbar.dispose();
						}
					}

				};
				thr.start();
				pgbar.show();
				/**
				 * 送审
				 * */
			} else if (DoMethod.equals("Toaudit")) {
				System.out.println("送审");
				bgMain.doToAudit();
				/**
				 * 审核
				 * */
			} else if (DoMethod.equals("audit")) {
				System.out.println("审核");
				bgMain.doAudit();
				/**
				 * 删除数据
				 * */
			} else if (DoMethod.equals("delete")) {
				System.out.println("删除数据");
				bgMain.doDelete();
				/**
				 * 撤消送审
				 * */
			} else if (DoMethod.equals("unAudit")) {
				System.out.println("撤消送审");
				// The unAudit command calls doBack, while "back" below calls the separate back()
				// method.
				bgMain.doBack();
			} else if (DoMethod.equals("busi_type_set")) {
				new UI_Set_Busi_Type_And_InputElements(bgMain, "");
			} else if (DoMethod.equals("back")) {
				bgMain.back();
			} else if (DoMethod.equals("wflog")) {
				ShowWfLog();
			}
		} catch (Exception ex) {
			// Only exceptions thrown on this thread arrive here; failures inside the register and
			// find threads never reach this message box.
			new MessageBox(ex.getMessage(), 1, 1).show();
		}
	}

	/**
	 * 显示流程日志
	 */
	private void ShowWfLog() {
		Global.mainFrame.setCursor(new java.awt.Cursor(
				java.awt.Cursor.WAIT_CURSOR));
		// Exactly one checked row opens the dialog for UNTAX_INCOME_REGULATE keyed by its chr_id,
		// none prompts for a choice, and several are refused.
		List lSelectData = bgMain.lTable.getSelectedDataByCheckBox();
		if (lSelectData.size() == 1) {
			XMLData data = (XMLData) lSelectData.get(0);
			String entityId = data.get("chr_id").toString();
			String table_name = "UNTAX_INCOME_REGULATE";
			new UIVisualDataFlowDialog(entityId, table_name);
		} else if (lSelectData.size() == 0) {
			new MessageBox("请选择要查看的业务数据！", 2, 1).show();
		} else {
			new MessageBox("对不起，系统只能选择一条业务数据进行查看！", 3, 1).show();
		}
		Global.mainFrame.setCursor(new java.awt.Cursor(
				java.awt.Cursor.DEFAULT_CURSOR));
	}
}
