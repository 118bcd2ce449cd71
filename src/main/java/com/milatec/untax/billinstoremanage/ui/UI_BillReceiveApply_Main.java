/*
 * Runs the bill-receive application screen as a module panel: a query panel with a status combo
 * box, a paged master list (lTable) and a detail list (mxTable). The IBS_BillReceiveApply service
 * comes from a Spring config and all three view ids from the billreceive config entry. Status
 * changes and page-roller jumps both reload the master list through setTableData, which takes a
 * total count and one page of rows from the service. A single click loads details for lTable's
 * current row. initize has to run before any other method, because they all use the controls,
 * status arrays and service it creates.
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
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billinstoremanage.ibs.IBS_BillReceiveApply;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

/** 票据接收申请 **/

public class UI_BillReceiveApply_Main extends FModulePanel implements
		Rollable {
	// 创建界面中用户自定义的
	private static String UNTAX_BILLPLANL_TABLE_ID;

	/**
	 * Static, so shared by all instances; each initize call replaces them.
	 */
	private static String UNTAX_BILLPLANL_SEACH_ID;

	private static String UNTAX_BILLPLANLIST_TABLE_ID;

	// 界面的具体类型
	public FQueryPanel qTable;

	public FListPanel lTable;

	public FListPanel mxTable;

	// 界面中所需的 Bean
	public IBS_BillReceiveApply billReceiveApplyBean;

	// 分页开始参数
	public int pageIndex = 1;

	public FPageRoller pageRoller;

	public int pageRows = 0;

	// 条件查询参数
	public String date1 = "";

	public String date2 = "";

	public String en = "";

	public String audit = "";

	private FLabel task;

	/**
	 * Titles for every status code but the first, each with ": " appended; status_name[i] labels
	 * all_status[i + 1].
	 */
	private String[] status_name;

	/**
	 * Status codes from findModuleStatus in order; the first is the initial filter.
	 */
	public String[] all_status;

	public String status;

	public String moduleID;

	// 树形表
	public String selecttreesql = "";

	/**
	 * An error at any step is printed and stops the method, leaving the panel partly built and not
	 * made visible.
	 */
	public void initize() {
		try {
			// 创建页面初始容器对象
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/billinstoremanage/xml/BillReceiveApply_Main.xml");
			FPanel panel = (FPanel) factory.createControlById("panel_main");
			// 获得界面中所需要的 Bean
			BeanFactory factoryBean = BeanFactoryUtil
					.getSpringBeanFactory("com/milatec/untax/billinstoremanage/conf/BillReceiveApply_Conf.xml");
			billReceiveApplyBean = (IBS_BillReceiveApply) factoryBean
					.getBean("UnTax.BillReceiveApply_Service");
			// 获取各个 viewobject 对应的 table_id 与 search_id
			UNTAX_BILLPLANL_TABLE_ID = ConfigUtil.getStrViewObject(
					"billreceive", "table_id");
			UNTAX_BILLPLANL_SEACH_ID = ConfigUtil.getStrViewObject(
					"billreceive", "search_id");
			UNTAX_BILLPLANLIST_TABLE_ID = ConfigUtil.getStrViewObject(
					"billreceive", "tableList_id");
			qTable = new FQueryPanel();
			qTable.create(UNTAX_BILLPLANL_SEACH_ID);
			FPanel panelOutTable = (FPanel) panel
					.getSubControl("qTable");
			panelOutTable.add(qTable);
			// 获得树形表顶端应用参数形式定义的语句
			selecttreesql = getParameter("selectsql");

			List statusModule = findModuleStatus();
			// Rejecting a null or empty list also keeps status_name's size, one less than the
			// list's, from going negative.
			if (statusModule == null || statusModule.size() == 0) {
				throw new Exception("获取当前功能界面状态失败！");
			}
			all_status = new String[statusModule.size()]; // 状态数目
			// With four codes, status_name gets three entries, for the codes at indices 1 to 3.
			status_name = new String[statusModule.size() - 1];
			for (int i = 0; i < statusModule.size(); i++) {
				all_status[i] = ((XMLData) statusModule.get(i)).get(
						"status_code").toString();
				if (i > 0) {
					status_name[i - 1] = ((XMLData) statusModule.get(i)).get(
							"display_title").toString()
							+ ": ";
				}
			}
			// The first status code is the default filter; the combo box is set to it right after
			// its listener is added.
			status = all_status[0];
			FComboBox fc_pjly_zt = (FComboBox) qTable
					.getSubControl("pjly_zt");
			setStatusCbx(fc_pjly_zt);
			
			fc_pjly_zt.addValueChangeListener(new RefValueChange(this));
			fc_pjly_zt.setValue(status);

			lTable = new FListPanel();
			lTable.create(UNTAX_BILLPLANL_TABLE_ID);
			lTable.setId("up_table");
			panelOutTable = (FPanel) panel.getSubControl("up");
			panelOutTable.add(lTable);

			// 明细lTable
			mxTable = new FListPanel();
			mxTable.create(UNTAX_BILLPLANLIST_TABLE_ID);
			panelOutTable = (FPanel) panel.getSubControl("down");
			panelOutTable.add(mxTable);

			// Buttons found on the panel once the lists are in place get a RefMouseAdapter
			// pointing back at this panel.
			List list1 = UITools.getControlByType(this, "button");
			for (int i = 0; (list1 != null) && (i < list1.size()); i++) {
				((FButton) list1.get(i))
						.addMouseListener(new RefMouseAdapter(this));
			}

			// 表头任务
			task = (FLabel) panel.getSubControl("task");
			task.setForeground(new Color(255, 100, 1));
			pageRoller = (FPageRoller) panel
					.getSubControl("page_detail");
			// Page size starts from the roller's setting; jump replaces it.
			pageRows = pageRoller.getPageRows();
			pageRoller.setRollable(this);

			// 界面中的表格添加 监听器
			lTable.addMouseListener(new RefMouseAdapter(this));

			moduleID = this.getModuleID();
			add(panel);

			createToolBar();
			setSize(Toolkit.getDefaultToolkit().getScreenSize());
			setVisible(true);
		} catch (Exception err) {
			err.printStackTrace();
			return;
		}
	}
	
	// 分页
	public int jump(int pageIndex, int pageRows) {
		// Saves the page and size so later status changes reuse the size, then returns the count
		// from setTableData, or 0 if it throws.
		int ret = 0;
		try {
			this.pageIndex = pageIndex;
			this.pageRows = pageRows;
			ret = this.setTableData(pageIndex, pageRows);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	// 设置表格数据
	public int setTableData(int pageIndex, int pageRows) {
		// lTable is emptied up front, so a failed query leaves no earlier master rows on screen.
		int retCount = 0;
		lTable.removeData();
		try {
			// 获取 起止时间
			String time_bgn = ((FTimeChooser) qTable
					.getSubControl("pjly_rq1")).getValue() == null ? ""
					: ((FTimeChooser) qTable
							.getSubControl("pjly_rq1")).getValue()
							.toString();
			// Missing start or end dates are sent as empty strings.
			String time_end = ((FTimeChooser) qTable
					.getSubControl("pjly_rq2")).getValue() == null ? ""
					: ((FTimeChooser) qTable
							.getSubControl("pjly_rq2")).getValue()
							.toString();

			// Element 0 of the reply is the total row count and element 1 the page's rows; en and
			// audit go out with the empty values they start with, as this class never assigns
			// them.
			List temList = this.billReceiveApplyBean.findDataByName(pageIndex,
					pageRows, time_bgn, time_end, en, audit, this.getModuleID(),
					status, all_status);

			List result = (List) temList.get(1);

			retCount = Integer.parseInt(temList.get(0).toString());

			// A page with no rows sets the count to 0 even if element 0 was, say, 8, so the roller
			// gets a total of 0.
			if (result == null || result.size() < 1) {
				lTable.removeData();
				retCount = 0;
			}
			// 再次重新设置了表体的内容
			mxTable.removeData();
			lTable.setData(result);

			pageRoller.setTotalRows(retCount);

			// Task counts in the header are rebuilt only when the task parameter is "1".
			if (Util.getTaskParm().equals("1")) {
				setTask(); /* 设置表头待办任务数 */
			}
			return retCount;
		} catch (Exception err) {
			err.printStackTrace();
			return retCount;
		}
	}

	// 监听
	public void mouseClicked(MouseEvent e) {
		String id = "";
		try {
			// getId is found by reflection on the event source; a source without it ends in the
			// catch, which logs and drops the click.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
			// On a single click, details are fetched by the chr_id of lTable's current row,
			// whichever control was clicked; a missing row or chr_id ends in the logged catch.
			if (e.getClickCount() == 1) {
				int row = lTable.getCurrentRowIndex();
				XMLData billData = (XMLData) lTable.getDataByIndex(row);
				mxTable.setData(billReceiveApplyBean.findDataListByName(billData
						.get("chr_id").toString()));
			}

		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
	}

	// 值改变
	public void valueChanged(ValueChangeEvent e) {
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		// 如果状态发生变化
		if (id.equalsIgnoreCase("pjly_zt")) {
			status = (String) ((FComboBox) qTable
					.getSubControl("pjly_zt")).getValue(); // 当前选择状态
			// Changing status restarts at page 1 with the current page size.
			pageIndex = 1;
			this.setTableData(pageIndex, pageRows);

		}
	}

	// 设置任务
	public void setTask() {
		// Each status after the first gets its title followed by its count from getTask, or 0 when
		// absent; titles X and Y with counts 3 and none give "X: 3条    Y: 0条    ". Failures are
		// printed and leave the label unchanged.
		try {
			StringBuffer sb = new StringBuffer();
			XMLData data = billReceiveApplyBean.getTask(this.getModuleID());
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
}
