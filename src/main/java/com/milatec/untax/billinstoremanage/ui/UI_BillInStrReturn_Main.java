/*
 * Sets up and drives a bill-return screen with a filter panel, a paged master list of bills and a
 * detail list for the chosen bill. initize builds the layout from XML, gets the service bean from
 * a Spring bean factory and reads the view ids from config. The status combo box, the page roller
 * and the mouse listeners all call back into this panel. Status changes and page jumps go through
 * setTableData, and a single click loads the detail rows. initize must run first, since every
 * handler relies on the fields it fills: qTable, lTable, mxTable, pageRoller, status and
 * all_status.
 */
package com.milatec.untax.billinstoremanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.control.excelexport.FTableExcelExport;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billinstoremanage.ibs.IBS_BillInStrReturn;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class UI_BillInStrReturn_Main extends FModulePanel implements Rollable {

	/**
	 * The view ids are static, so all instances share them, and each initize call overwrites them
	 * from the "billinstore" config section.
	 */
	private static String UNTAX_BILLPLANL_TABLE_ID;

	private static String UNTAX_BILLPLANL_SEACH_ID;

	private static String UNTAX_BILLPLANLIST_TABLE_ID;

	public FQueryPanel qTable;

	public FListPanel lTable;

	public FListPanel mxTable;

	public String selecttreesql = "";

	public IBS_BillInStrReturn billInstrReturn;

	/**
	 * Page last asked for; a status change resets it to 1.
	 */
	public int pageIndex = 1;

	public FPageRoller pageRoller;

	/**
	 * The default of 20 is replaced by the page roller's own page size during initize.
	 */
	public int pageRows = 20;

	public String date1 = "";

	public String date2 = "";

	public String inType = "";

	/**
	 * Passed unchanged to findDataByName on every reload.
	 */
	public String audit = "";

	private FLabel task;

	/**
	 * Holds a display label, ending in ": ", for each status except the first; index i goes with
	 * all_status[i + 1].
	 */
	private String[] status_name;

	/**
	 * Status codes in module order; element 0 becomes the first filter value.
	 */
	public String[] all_status;

	/**
	 * Status code now sent to the service; valueChanged updates it from the combo box.
	 */
	public String status;

	public String moduleID;

	public UI_BillInStrReturn_Main() {

	}

	public void initize() {

		// All setup shares one try, so a failure part way prints the trace and leaves the later
		// fields null.
		try {
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/billinstoremanage/xml/BillInStrReturn_Main.xml");
			FPanel panel = (FPanel) factory.createControlById("panel_main");

			BeanFactory factoryBean = BeanFactoryUtil
					.getSpringBeanFactory("com/milatec/untax/billinstoremanage/conf/BillInStrReturn_Conf.xml");
			billInstrReturn = (IBS_BillInStrReturn) factoryBean
					.getBean("UnTax.BillInStrReturn_Service");

			UNTAX_BILLPLANL_TABLE_ID = ConfigUtil.getStrViewObject(
					"billinstore", "table_id");
			UNTAX_BILLPLANL_SEACH_ID = ConfigUtil.getStrViewObject(
					"billinstore", "search_id");
			UNTAX_BILLPLANLIST_TABLE_ID = ConfigUtil.getStrViewObject(
					"billinstore", "tableList_id");

			selecttreesql = this.getParameter("selectsql");

			qTable = new FQueryPanel();
			qTable.create(UI_BillInStrReturn_Main.UNTAX_BILLPLANL_SEACH_ID);

			// 添加到panel中
			FPanel panelOutTable = (FPanel) panel.getSubControl("qTable");
			panelOutTable.add(qTable);

			List statusModule = findModuleStatus();

			// At least one status is needed, because all_status[0] is read below and status_name
			// is sized one less than the list.
			if (statusModule == null || statusModule.size() == 0) {
				throw new Exception("获取当前功能界面状态失败！");
			}
			all_status = new String[statusModule.size()];
			status_name = new String[statusModule.size() - 1];
			// For statuses A, B and C, all_status becomes [A, B, C] and status_name becomes
			// ["titleB: ", "titleC: "].
			for (int i = 0; i < statusModule.size(); i++) {
				all_status[i] = ((XMLData) statusModule.get(i)).get(
						"status_code").toString();
				if (i > 0) {
					status_name[i - 1] = ((XMLData) statusModule.get(i)).get(
							"display_title").toString()
							+ ": ";
				}
			}

			status = all_status[0];

			FComboBox fc_status = (FComboBox) qTable
					.getSubControl("pjrk_zt");

			setStatusCbx(fc_status);
			fc_status.addValueChangeListener(new RefValueChange(this));
			fc_status.setValue(status);

			lTable = new FListPanel();
			lTable.create(UI_BillInStrReturn_Main.UNTAX_BILLPLANL_TABLE_ID);
			// 添加到panel中
			lTable.setId("up_table");
			panelOutTable = (FPanel) panel.getSubControl("up");
			panelOutTable.add(lTable);

			mxTable = new FListPanel();
			mxTable.create(UI_BillInStrReturn_Main.UNTAX_BILLPLANLIST_TABLE_ID);
			// 添加到panel中
			panelOutTable = (FPanel) panel.getSubControl("down");
			panelOutTable.add(mxTable);

			// Every button control found gets a RefMouseAdapter for this panel, so button clicks
			// also reach mouseClicked.
			List list = UITools.getControlByType(this, "button");
			for (int i = 0; list != null && i < list.size(); i++) {
				((FButton) list.get(i))
						.addMouseListener(new RefMouseAdapter(this));
			}

			// The master list hides deliver_no and gives instore_date a return-date title.
			lTable.getColumnById("deliver_no").setVisible(false);
			lTable.getColumnById("instore_date").setTitle("返库日期");

			task = (FLabel) panel.getSubControl("task");
			task.setForeground(new Color(255, 100, 1));

			pageRoller = (FPageRoller) panel.getSubControl("page_detail");
			// Takes the page size from the roller so the service query and the roller use the same
			// value.
			pageRows = pageRoller.getPageRows();
			// Registers this panel as the roller's Rollable, so paging calls jump.
			pageRoller.setRollable(this);

			lTable.addMouseListener(new RefMouseAdapter(this));

			// 添加到界面上
			moduleID = this.getModuleID();
			this.add(panel);
			createToolBar();
			setSize(Toolkit.getDefaultToolkit().getScreenSize());
			setVisible(true);

		} catch (Exception err) {
			err.printStackTrace();
		}

	}

	/**
	 * Stores the page and reloads it with setTableData; returns the total row count, or 0 on
	 * failure.
	 */
	public int jump(int pageIndex, int pageRows) {
		int ret = 0;
		try {
			this.pageIndex = pageIndex;
			ret = setTableData(pageIndex, pageRows, date1, date2, inType, audit);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * The date and bill-type filters are read fresh from the query panel on each call, and a null
	 * control value becomes "". The call clears the master list first, then fills it with one page
	 * and clears the detail list.
	 */
	public int setTableData(int pageIndex, int pageRows, String date1,
			String date2, String billType, String audit) {
		int retCount = 0;
		lTable.removeData();
		try {
			String time_bgn = (((FTimeChooser) qTable
					.getSubControl("pjrk_rq1")).getValue() == null ? ""
					: ((FTimeChooser) qTable
							.getSubControl("pjrk_rq1"))
							.getValue().toString());
			String time_end = (((FTimeChooser) qTable
					.getSubControl("pjrk_rq2")).getValue() == null ? ""
					: ((FTimeChooser) qTable
							.getSubControl("pjrk_rq2"))
							.getValue().toString());
			String billtype = (((FTreeAssistInput) qTable
					.getSubControl("pjrk_lx")).getValue() == null ? ""
					: ((FTreeAssistInput) qTable
							.getSubControl("pjrk_lx"))
							.getValue().toString());
			// The service reply is a list: element 0 is the total row count and element 1 holds
			// the rows for this page. For example, ["57", rows] sets the roller total to 57.
			List temList = billInstrReturn.findDataByName(pageIndex, pageRows,
					time_bgn, time_end, billtype, audit, this.getModuleID(),
					status, all_status, new XMLData());
			List result = (List) temList.get(1);

			retCount = Integer.parseInt(temList.get(0).toString());

			// An empty page forces the count to 0, so the roller shows no rows even if the service
			// gave a non-zero total.
			if (result == null || result.size() < 1) {
				lTable.removeData();
				retCount = 0;
			}

			// The detail list is cleared because the master rows it belonged to have been
			// replaced.
			mxTable.removeData();
			lTable.setData(result);
			pageRoller.setTotalRows(retCount);

			// Status counts are refreshed only when the task parameter equals "1".
			if (Util.getTaskParm().equals("1")) {
				setTask();
			}
		} catch (Exception err) {
			err.printStackTrace();
		}

		return retCount;
	}

	/**
	 * mouseClicked
	 * 
	 * @param e
	 *            MouseEvent
	 */
	public void mouseClicked(MouseEvent e) {
		String id = "";
		try {
			// A single click from any source with getId reloads the details for lTable's current
			// row by its chr_id. A null row, a missing chr_id or a failed getId lookup is caught
			// and only logged.
			Method m = (e.getSource().getClass()).getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);

			if (e.getClickCount() == 1) {
				int row = lTable.getCurrentRowIndex();
				XMLData billData = (XMLData) lTable.getDataByIndex(row);
				mxTable.setData(billInstrReturn.findDataListByName(billData
						.get("chr_id").toString()));
			}

		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
		}
	}

	/**
	 * Builds "title: count条" for each status after the first, with 0 where the service gives no
	 * count. For example, status_name ["B: "] and data {B: 5} give "B: 5条    ".
	 */
	public void setTask() {
		try {
			StringBuffer sb = new StringBuffer();
			XMLData data = billInstrReturn.getTask(this.getModuleID());

			for (int i = 0; i < status_name.length; i++) {
				sb.append(status_name[i]);
				if (data.get(all_status[i + 1]) != null) {
					sb.append(data.get(all_status[i + 1]).toString() + "条    ");
				} else {
					sb.append("0条    ");
				}
			}

			task.setTitle(sb.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * valueChanged
	 * 
	 * @param e
	 *            ValueChangeEvent
	 */
	public void valueChanged(ValueChangeEvent e) {
		String id = "";
		try {
			// If getId cannot be called on the event source, the error is logged and the event
			// ignored.
			Method m = (e.getSource().getClass()).getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);

		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

		// Only the status combo box is handled; it sets the new status, goes back to page 1 and
		// reloads.
		if (id.equalsIgnoreCase("pjrk_zt")) {
			status = (String) ((FComboBox) qTable
					.getSubControl("pjrk_zt")).getValue();

			pageIndex = 1;
			setTableData(pageIndex, pageRows, date1, date2, inType, audit);

		}

	}

	/**
	 * Exports the detail list, not the master list.
	 */
	public void export() {
		new FTableExcelExport(null, mxTable).ftableExportWithView();
	}
}
