/*
 * Drives a paged master-detail screen for bill put-sale applications. initize loads the layout
 * from XML, gets the IBS_BillPutSaleApply service from a Spring config, builds a query panel, a
 * master list (lTable) and a detail list (mxTable), and reads the module's status codes. A change
 * in the pjly_zt combo box and a page-roller jump both end in setTableData, which asks the service
 * for one page of rows plus a total count. A single click reloads mxTable with the detail rows of
 * lTable's current row. initize must run first, since the other methods all read the tables,
 * status arrays and service it sets.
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
import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billinstoremanage.ibs.IBS_BillPutSaleApply;
import com.milatec.untax.frame.UT_UntaxFrame;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class UI_BillPutSaleApply_Main extends UT_UntaxFrame implements
		Rollable {
	// 创建界面中用户自定义的
	private static String UNTAX_BILLPLANL_TABLE_ID;

	/**
	 * These ids are static, so all instances share them and each initize call overwrites them.
	 */
	private static String UNTAX_BILLPLANL_SEACH_ID;

	private static String UNTAX_BILLPLANLIST_TABLE_ID;

	// 界面的具体类型
	public FQueryPanel qTable;

	public FListPanel lTable;

	public FListPanel mxTable;

	private FTreeAssistInput en_id;

	// 界面中所需的 Bean
	public IBS_BillPutSaleApply billPutSaleApplyBean;

	// 分页开始参数
	public int pageIndex = 1;

	public FPageRoller pageRoller;

	/**
	 * Rows per page, taken from the page roller in initize and replaced by each jump call.
	 */
	public int pageRows = 0;

	// 条件查询参数
	public String date1 = "";

	public String date2 = "";

	public String en = "";

	public String audit = "";

	private FLabel task;

	/**
	 * One display title per status code except the first, each ending in ": "; entry i labels
	 * all_status[i + 1].
	 */
	private String[] status_name;

	/**
	 * Status codes in the order findModuleStatus returns them; entry 0 is the filter used on first
	 * load.
	 */
	public String[] all_status;

	/**
	 * Status code currently chosen in the pjly_zt combo box, sent with every page query.
	 */
	public String status;

	public String moduleID;

	// 主元素表
	private String mainsql = "";
	
	// 树形表
	public String selecttreesql = "";
	
	// 管理地区
	public String area = "";

	/**
	 * The steps run in order and any exception stops the rest, so a failure part-way leaves later
	 * controls unset and the frame not shown; the error is only printed.
	 */
	public void initize() {
		try {
			// 创建页面初始容器对象
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/billinstoremanage/xml/BillPutSaleApply_Main.xml");
			FPanel panel = (FPanel) factory.createControlById("panel_main");
			// 获得界面中所需要的 Bean
			BeanFactory factoryBean = BeanFactoryUtil
					.getSpringBeanFactory("com/milatec/untax/billinstoremanage/conf/BillPutSaleApply_Conf.xml");
			billPutSaleApplyBean = (IBS_BillPutSaleApply) factoryBean
					.getBean("UnTax.BillPutSaleApply_Service");
			// 获取 应用程序分页table顶端的以参数形式自定义的SQL语句
			mainsql = getParameter("mainsql");
			// 获得树形表顶端应用参数形式定义的语句
			selecttreesql = getParameter("selectsql");
			// 管理地区
			area = getParameter("area");
			
			// 获取各个 viewobject 对应的 table_id 与 search_id
			UNTAX_BILLPLANL_TABLE_ID = "400005002012";
			// The master list's table id is the fixed literal set just above, while the search
			// panel and the detail list take their ids from the billputSale view-object config.
			UNTAX_BILLPLANL_SEACH_ID = ConfigUtil.getStrViewObject(
					"billputSale", "search_id");
			UNTAX_BILLPLANLIST_TABLE_ID = ConfigUtil.getStrViewObject(
					"billputSale", "tableList_id");
			qTable = new FQueryPanel();
			qTable.create(UNTAX_BILLPLANL_SEACH_ID);
			FPanel panelOutTable = (FPanel) panel
					.getSubControl("qTable");
			panelOutTable.add(qTable);

			lTable = new FListPanel();
			lTable.create(UNTAX_BILLPLANL_TABLE_ID);
			lTable.setId("up_table");
			panelOutTable = (FPanel) panel.getSubControl("up");
			panelOutTable.add(lTable);

			// 为lTable添加不可编辑的缴款书状态列
			FBaseTableColumn myColumnbillType = new FBaseTableColumn();
			// Appended to lTable after create so row data keyed by status has a column to appear
			// in; setEditable(false) keeps it read-only.
			myColumnbillType.setId("status");
			myColumnbillType.setTitle("缴款书状态");
			myColumnbillType.setEditable(false);
			lTable.addColumn(myColumnbillType);

			// 明细lTable
			mxTable = new FListPanel();
			mxTable.create(UNTAX_BILLPLANLIST_TABLE_ID);
			panelOutTable = (FPanel) panel.getSubControl("down");
			panelOutTable.add(mxTable);

			List statusModule = findModuleStatus();
			// Rejecting a null or empty list here also keeps the status_name size below from going
			// negative.
			if (statusModule == null || statusModule.size() == 0) {
				throw new Exception("获取当前功能界面状态失败！");
			}
			all_status = new String[statusModule.size()]; // 状态数目
			// One fewer title than codes, because the first code gets no title; with three codes,
			// status_name has two entries, for all_status[1] and all_status[2].
			status_name = new String[statusModule.size() - 1];
			for (int i = 0; i < statusModule.size(); i++) {
				all_status[i] = ((XMLData) statusModule.get(i))
						.get("status_code").toString();
				if (i > 0) {
					status_name[i - 1] = ((XMLData) statusModule.get(i)).get(
							"display_title").toString()
							+ ": ";
				}
			}
			// Every button control found on the frame gets a RefMouseAdapter pointing back at this
			// object.
			List list1 = UITools.getControlByType(this, "button");
			for (int i = 0; (list1 != null) && (i < list1.size()); i++) {
				((FButton) list1.get(i))
						.addMouseListener(new RefMouseAdapter(this));
			}
			// The first status code is the default selection and query filter.
			status = all_status[0];

			FComboBox fc_status = (FComboBox) qTable
					.getSubControl("pjly_zt");
			setStatusCbx(fc_status);
			fc_status.addValueChangeListener(new RefValueChange(this));
			fc_status.setValue(status);

			// 表头任务
			task = (FLabel) panel.getSubControl("task");
			task.setForeground(new Color(255, 100, 1));
			pageRoller = (FPageRoller) panel
					.getSubControl("page_detail");
			pageRows = pageRoller.getPageRows();
			// This object's jump method is the Rollable callback handed to the roller.
			pageRoller.setRollable(this);

			// 界面中的表格添加 监听器
			lTable.addMouseListener(new RefMouseAdapter(this));

			moduleID = getModuleID();
			add(panel);

			createToolBar();
			setSize(Toolkit.getDefaultToolkit().getScreenSize());
			setVisible(true);
		} catch (Exception err) {
			err.printStackTrace();
			return;
		}
	}

	//分页
	public int jump(int pageIndex, int pageRows) {
		// Stores the requested page and size before loading, so a later status change reuses the
		// same page size; returns the total row count from setTableData, or 0 if it throws.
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

	//设置表格数据 
	public int setTableData(int pageIndex, int pageRows) {
		// lTable is cleared before the query, so on failure the master list stays empty and the
		// method returns whatever count was set before the exception.
		int retCount = 0;
		lTable.removeData();
		try {
			// 获取 起止时间
			String time_bgn = ((FTimeChooser) qTable
					.getSubControl("pjly_rq1")).getValue() == null ? ""
					: ((FTimeChooser) qTable
							.getSubControl("pjly_rq1")).getValue()
							.toString();
			// Each date bound becomes an empty string when its chooser has no value, so an unset
			// range is sent as two empty strings.
			String time_end = ((FTimeChooser) qTable
					.getSubControl("pjly_rq2")).getValue() == null ? ""
					: ((FTimeChooser) qTable
							.getSubControl("pjly_rq2")).getValue()
							.toString();
			// 获取 企业名称
			String en = "";

			// The reply's element 0 is the total row count and element 1 the rows of the requested
			// page; the enterprise name is sent as the empty local en, and mainsql as read from
			// its parameter.
			List temList = this.billPutSaleApplyBean.findDataByName(pageIndex,
					pageRows, time_bgn, time_end, en, audit, this.getModuleID(),
					status, all_status, mainsql);

			List result = (List) temList.get(1);

			retCount = Integer.parseInt(temList.get(0).toString());

			// An empty page forces the count to 0 whatever element 0 said; a reported total of 12
			// with no rows still gives the roller 0.
			if (result == null || result.size() < 1) {
				lTable.removeData();
				retCount = 0;
			}
			// Detail rows belong to a master row that is no longer listed, so mxTable is emptied
			// too.
			mxTable.removeData();
			lTable.setData(result);

			pageRoller.setTotalRows(retCount);

			// Header task counts are refreshed only when Util.getTaskParm() returns "1".
			if (Util.getTaskParm().equals("1")) {
				setTask(); /* 设置表头待办任务数 */
			}
			return retCount;
		} catch (Exception err) {
			err.printStackTrace();
			return retCount;
		}
	}

	//监听
	public void mouseClicked(MouseEvent e) {
		// The source's id comes from a public getId method found by reflection; a source without
		// one throws and the click is dropped after logging.
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
			// A single click on any wired control loads details for lTable's current row, keyed by
			// its chr_id and the area parameter; a missing row or chr_id throws and is only
			// logged.
			if (e.getClickCount() == 1) {
				int row = lTable.getCurrentRowIndex();
				XMLData billData = (XMLData) lTable.getDataByIndex(row);
				mxTable.setData(billPutSaleApplyBean.findDataListByName(
						billData.get("chr_id").toString(), area));
			}
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
	}

	//值改变
	public void valueChanged(ValueChangeEvent e) {
		// The source id is found by reflection as in mouseClicked; if that fails the change is
		// ignored.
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
			// A new status filter restarts at page 1 but keeps the current page size.
			pageIndex = 1;
			this.setTableData(pageIndex, pageRows);

		}
	}
	
	//设置任务
	public void setTask() {
		// Builds the header text from per-status counts returned by getTask; any exception is
		// printed and the label keeps its old text.
		try {
			StringBuffer sb = new StringBuffer();
			XMLData data = billPutSaleApplyBean.getTask(this.getModuleID());
			// Title i pairs with code i + 1, skipping the first code, and a code absent from the
			// result shows 0; for titles A and B with data holding 5 for A's code only, the label
			// reads "A: 5条    B: 0条    ".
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
