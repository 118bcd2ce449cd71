/*
 * Lays out a bill screen from an XML layout: a query panel with date range, name and status
 * filters, an upper bill list, a lower detail list, a page roller and a task label, backed by the
 * IBS_BillDispatch service. initize must run before anything else, because it creates the
 * controls, the service bean and the status arrays the other methods rely on. Page jumps and
 * status changes both end in setTableData. That method queries the service with the filters and
 * refreshes the upper list, the roller total and, optionally, the task label. A single click fills
 * the lower list from the current upper row.
 */
package com.milatec.untax.billdispatch.ui;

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
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billdispatch.ibs.IBS_BillDispatch;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

/**
 * <p>
 * Title: UI_BillDispatch_Main.java
 * </p>
 * <p>
 * Description: 页面：发票分发
 * </p>
 */
@SuppressWarnings("serial")
public class UI_BillDispatch_Main extends FModulePanel implements Rollable {

	/** 查询 */
	public FQueryPanel qTable;
	/**
	 * Upper bill list. Its current row supplies the chr_id used to load the lower list.
	 */
	public FListPanel lTable;
	/**
	 * Detail rows for one upper row. They are cleared on each reload.
	 */
	public FListPanel mxTable;
	/**
	 * Service obtained from the Spring bean factory in initize. It answers the paged query, the
	 * detail query and the task counts.
	 */
	public IBS_BillDispatch BillDispatchBean;
	/** 当前查询页数 */
	public int pageIndex = 1;
	/** 翻页控件 */
	public FPageRoller pageRoller;
	/** 每页显示条数 */
	public int pageRows = 0;
	/** 页面查询条件 */
	public String date1 = "";
	public String date2 = "";
	public String en = "";
	public String audit = "";
	private FLabel task;
	/**
	 * Titles with ": " appended, indexed one behind all_status because the first status gets no
	 * title.
	 */
	private String[] status_name;
	/** 模块状态编码集 */
	public String[] all_status;
	/** 状态编码 */
	public String status;
	public String moduleID;

	public String selecttreesql = "";

	/**
	 * 初始化模块
	 */
	@SuppressWarnings("unchecked")
	public void initize() {
		try {

			UIControlFactory uiCtrlFactory = new UIControlFactory(
					"com/milatec/untax/billdispatch/xml/BillDispatch_Main.xml");
			FPanel mainPanel = (FPanel) uiCtrlFactory
					.createControlById("panel_main");

			BeanFactory beanFactory = BeanFactoryUtil
					.getSpringBeanFactory("com/milatec/untax/billdispatch/conf/BillDispatch_Conf.xml");
			BillDispatchBean = (IBS_BillDispatch) beanFactory
					.getBean("UnTax.BillDispatch_Service");
			qTable = new FQueryPanel();
			qTable.create(ConfigUtil.getStrViewObject("BillDispatch",
					"main_search"));

			FPanel panelOutTable = (FPanel) mainPanel.getSubControl("qTable");
			panelOutTable.add(qTable);

			selecttreesql = getParameter("selectsql");

			List list_billStatusList = this.findModuleStatus();
			// A null or empty status list throws here. The catch below prints the error, and
			// set-up stops before any list is built.
			if (list_billStatusList == null || list_billStatusList.size() == 0) {
				throw new Exception("获取当前功能界面状态失败！");
			}
			all_status = new String[list_billStatusList.size()];
			// For three statuses this array gets two slots, holding the titles of entries 1 and 2.
			status_name = new String[list_billStatusList.size() - 1];
			for (int i = 0; i < list_billStatusList.size(); i++) {
				all_status[i] = ((XMLData) list_billStatusList.get(i)).get(
						"status_code").toString();

				if (i > 0) {
					status_name[i - 1] = ((XMLData) list_billStatusList.get(i))
							.get("display_title").toString()
							+ ": ";
				}
			}
			status = all_status[0];// 所有的状态
			FComboBox fc_status = (FComboBox) qTable.getSubControl("pjly_zt");
			this.setStatusCbx(fc_status);
			fc_status.addValueChangeListener(new RefValueChange(this));
			fc_status.setValue(status);
			// 流转表
			lTable = new FListPanel();
			lTable.create(ConfigUtil.getStrViewObject("BillDispatch",
					"main_list_top"));
			lTable.setId("up_table");
			panelOutTable = (FPanel) mainPanel.getSubControl("up");
			panelOutTable.add(lTable);

			// 明细表
			mxTable = new FListPanel();
			mxTable.create(ConfigUtil.getStrViewObject("BillDispatch",
					"main_list_down"));
			panelOutTable = (FPanel) mainPanel.getSubControl("down");
			panelOutTable.add(mxTable);

			// 注册事件
			List list = UITools.getControlByType(this, "button");
			// Every button in this panel gets a listener built on this panel. A null result just
			// skips the loop.
			for (int i = 0; list != null && i < list.size(); i++) {
				FButton btn = (FButton) list.get(i);
				btn.addMouseListener(new RefMouseAdapter(this));
			}
			this.task = (FLabel) mainPanel.getSubControl("task");

			this.task.setForeground(new Color(255, 100, 1));
			pageRoller = (FPageRoller) mainPanel.getSubControl("page_detail");
			// The page size starts at the roller's value, and the roller is linked back to this
			// panel to drive paging.
			pageRows = pageRoller.getPageRows();
			pageRoller.setRollable(this);
			lTable.addMouseListener(new RefMouseAdapter(this));
			// 获取模块ID
			moduleID = this.getModuleID();
			// 设置界面
			this.add(mainPanel);
			// 生成工具栏
			this.createToolBar();
			this.setSize(Toolkit.getDefaultToolkit().getScreenSize());
			this.setVisible(true);
		} catch (Exception err) {
			// Only printed. Anything assigned after the failing step stays at its default.
			err.printStackTrace();
		}

	}

	/**
	 * 跳页功能
	 * 
	 * @param pageIndex
	 * @param pageRows
	 * @return
	 */
	public int jump(int pageIndex, int pageRows) {
		int ret = 0;
		try {
			// These values are stored so that a later reload keeps the page size.
			this.pageIndex = pageIndex;
			this.pageRows = pageRows;
			// Returns the total row count that setTableData gives for the roller.
			ret = setTableData(pageIndex, pageRows);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 查询数据
	 * 
	 * @param pageIndex
	 * @param pageRows
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public int setTableData(int pageIndex, int pageRows) {
		int retCount = 0;
		// Cleared outside the try, so a failed query still leaves the upper list empty.
		this.lTable.removeData();
		try {
			// findDataByName
			String time_bgn = ((FTimeChooser) qTable.getSubControl("pjly_rq1"))
					.getValue() == null ? "" : ((FTimeChooser) qTable
					.getSubControl("pjly_rq1")).getValue().toString();
			String time_end = ((FTimeChooser) qTable.getSubControl("pjly_rq2"))
					.getValue() == null ? "" : ((FTimeChooser) qTable
					.getSubControl("pjly_rq2")).getValue().toString();

			String en = ((FTreeAssistInput) qTable.getSubControl("pjly_mc"))
					.getValue() == null ? "" : ((FTreeAssistInput) qTable
					.getSubControl("pjly_mc")).getValue().toString();
			// Sends the page position, the filters, the module ID, the current status and all
			// status codes. The reply is read as [total count, rows].
			List temList = this.BillDispatchBean.findDataByName(pageIndex,
					pageRows, time_bgn, time_end, en, audit, getModuleID(),
					status, all_status);
			List result = (List) temList.get(1);
			retCount = Integer.parseInt(temList.get(0).toString());

			// With no rows on the page the count becomes 0, so the roller never shows a total for
			// an empty page.
			if (result == null || result.size() < 1) {
				this.lTable.removeData();
				retCount = 0;
			}
			this.lTable.setData(result);

			// Details from before the reload no longer match a selected upper row, so they are
			// dropped.
			mxTable.removeData();
			this.pageRoller.setTotalRows(retCount);
			// The task label is rebuilt only when the task parameter equals "1".
			if (Util.getTaskParm().equals("1")) {
				this.setTask();
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
		// An exception after the count is parsed still returns that count.
		return retCount;
	}

	/**
	 * 鼠标点击
	 * 
	 * @param e
	 */
	@SuppressWarnings( { "unchecked" })
	public void mouseClicked(MouseEvent e) {
		String id = "";
		try {
			// If the source has no getId method, this throws. The error is logged and no details
			// are loaded.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);

			// A single click anywhere that reaches this listener loads details for the upper
			// list's current row. Clicks with a higher count do nothing.
			if (e.getClickCount() == 1) {// 单击
				int row = this.lTable.getCurrentRowIndex();
				XMLData billData = (XMLData) this.lTable.getDataByIndex(row);
				mxTable.setData(this.BillDispatchBean
						.findDataListByName(billData.get("chr_id").toString()));
			}

		} catch (Exception e1) {
			// Only the message is logged, and the lower list keeps its old rows.
			LogClient.error(e1.getMessage());
			return;
		}
	}

	/**
	 * 改变状态
	 * 
	 * @param e
	 */
	@SuppressWarnings("unchecked")
	public void valueChanged(ValueChangeEvent e) {
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		// Case-insensitive match on the status combo box. Events from other sources change
		// nothing.
		if (id.equalsIgnoreCase("pjly_zt")) {
			status = (String) ((FComboBox) qTable.getSubControl("pjly_zt"))
					.getValue();
			// The reload goes back to page one, since the new status may have fewer pages.
			pageIndex = 1;
			this.setTableData(pageIndex, pageRows);
		}
	}

	/**
	 * Fills the task label with one "title count条" entry for each status after the first, reading
	 * the count under that status code in the service reply and writing 0 when it is absent.
	 * Example: titles "TB: " and "TC: " with reply {B=2, C=7} give "TB: 2条    TC: 7条    ".
	 */
	public void setTask() {
		try {
			StringBuffer sb = new StringBuffer();
			XMLData data = this.BillDispatchBean.getTask(this.getModuleID());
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
			// Any failure, including a null reply, is printed, and the label keeps its previous
			// title.
			e.printStackTrace();
		}
	}
}
