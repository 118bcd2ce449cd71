/*
 * Builds a screen for bill in-store applications: a query panel on top, a paged master list, and a
 * detail list below it, all created from an XML layout, with data fetched from a service bean
 * loaded from a Spring configuration. initize must run first, because it fills the tables, the
 * service reference, the page roller and the status arrays that every other method reads. Reloads
 * of the master list all go through setTableData, which is reached from jump when paging and from
 * valueChanged when the status combo changes. A single click looks up the detail rows for the
 * current master row, and export writes the detail list.
 */
package com.milatec.untax.billdisbetweenen.ui;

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
import com.milatec.untax.billdisbetweenen.ibs.IBS_BillInStoreApply;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class UI_BillInStoreApply_Main extends FModulePanel implements
		Rollable {
	private static final long serialVersionUID = 1L;

	/**
	 * These view ids are static, so every instance shares them, and each run of initize overwrites
	 * them from the "billinstore" configuration keys.
	 */
	private static String UNTAX_BILLPLANL_TABLE_ID;

	private static String UNTAX_BILLPLANL_SEACH_ID;

	private static String UNTAX_BILLPLANLIST_TABLE_ID;

	public FQueryPanel qTable;

	public FListPanel lTable;

	public FListPanel mxTable;

	public String selecttreesql = "";

	public IBS_BillInStoreApply billInDepotApplyBean;

	/**
	 * pageIndex is 1-based; valueChanged resets it to 1.
	 */
	public int pageIndex = 1;

	public FPageRoller pageRoller;

	/**
	 * The default of 20 holds only until initize replaces it with the page roller's own row count.
	 */
	public int pageRows = 20;
	/**
	 * These four fields are the values that jump and valueChanged pass on to setTableData; of
	 * them, only audit is forwarded to the service query.
	 */
	public String date1 = "";
	public String date2 = "";
	public String inType = "";
	public String audit = "";

	private FLabel task;

	// 流程状态参照对象
	private String[] status_name;
	/**
	 * all_status holds every status_code in module order, and its index 0 is the default status;
	 * status_name[i] is the title of all_status[i + 1], so it is one entry shorter.
	 */
	public String[] all_status;
	/**
	 * The currently selected status code, which is sent with every list query.
	 */
	public String status; // 后续设置默认的状态值
	public String moduleID;

	// 初始化
	public void initize() {

		try {
			//加载XML对应配置文件
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/billdisbetweenen/xml/BillInDepotApply_Main.xml");
			FPanel panel = (FPanel) factory.createControlById("panel_main");

			BeanFactory factoryBean = BeanFactoryUtil
					.getSpringBeanFactory("com/milatec/untax/billdisbetweenen/conf/BillInDepotApply_Conf.xml");
			billInDepotApplyBean = (IBS_BillInStoreApply) factoryBean
					.getBean("UnTax.BillInStoreApply_Service");

			// ----------序时表------------
			UNTAX_BILLPLANL_TABLE_ID = ConfigUtil.getStrViewObject("billinstore",
					"table_id");
			// ----------快速查询------------
			UNTAX_BILLPLANL_SEACH_ID = ConfigUtil.getStrViewObject("billinstore",
					"search_id");
			UNTAX_BILLPLANLIST_TABLE_ID = ConfigUtil.getStrViewObject(
					"billinstore", "tableList_id");

			selecttreesql = getParameter("selectsql");
			// 选择查询条件
			qTable = new FQueryPanel();
			qTable.create(UNTAX_BILLPLANL_SEACH_ID);
			FPanel panelOutTable = (FPanel) panel.getSubControl("qTable");
			panelOutTable.add(qTable); 

			// 获取流程状态
			List statusModule = this.findModuleStatus();
			// At least one status is needed, because all_status[0] becomes the default and
			// status_name is sized one less; with zero statuses the array length would be -1.
			if (statusModule == null || statusModule.size() == 0){
				throw new Exception("获取当前功能界面状态失败！");
			}

			all_status = new String[statusModule.size()];
			status_name = new String[statusModule.size() - 1];
			// Example: statuses A, B, C give all_status {A, B, C} and status_name {"B: ", "C: "};
			// the first status never gets a title.
			for (int i = 0; i < statusModule.size(); i++){
				this.all_status[i] = ((XMLData) statusModule.get(i)).get(
						"status_code").toString();
				if (i > 0){
					this.status_name[i - 1] = ((XMLData) statusModule.get(i))
							.get("display_title").toString()
							+ ": ";
				}
			}
			status = this.all_status[0];
			FComboBox fc_status = (FComboBox) this.qTable
					.getSubControl("pjrk_zt");
			this.setStatusCbx(fc_status);
			fc_status.addValueChangeListener(new RefValueChange(this));
			fc_status.setValue(status);

			lTable = new FListPanel();
			lTable.create(UNTAX_BILLPLANL_TABLE_ID);
			// The list gets an explicit id so that click events can report "up_table" through
			// getId.
			lTable.setId("up_table");
			// 获取面板,附加列表
			panelOutTable = (FPanel) panel.getSubControl("up");
			panelOutTable.add(lTable);

			mxTable = new FListPanel();
			mxTable.create(UNTAX_BILLPLANLIST_TABLE_ID);
			// 获取面板,附加列表
			panelOutTable = (FPanel) panel.getSubControl("down");
			panelOutTable.add(mxTable);

			// Every button control found under this panel gets a RefMouseAdapter; the null check
			// in the loop condition tolerates a missing list.
			List list1 = UITools.getControlByType(this, "button");
			for (int i = 0; list1 != null && i < list1.size(); i++){
				FButton fb = (FButton) list1.get(i);
				fb.addMouseListener(new RefMouseAdapter(this));
			}

			this.task = (FLabel) panel.getSubControl("task");
			this.task.setForeground(new Color(255, 100, 1));

			pageRoller = (FPageRoller) panel.getSubControl("page_detail");
			// The page size comes from the roller, and the roller is given this panel as its
			// Rollable, whose jump method reloads a page.
			this.pageRows = pageRoller.getPageRows();
			pageRoller.setRollable(this);

			
			lTable.addMouseListener(new RefMouseAdapter(this));

			this.moduleID = this.getModuleID();

			add(panel);
			createToolBar();
			// The panel is sized to the full screen.
			setSize(Toolkit.getDefaultToolkit().getScreenSize());
			setVisible(true);

		} catch (Exception err) {
			// An exception at any setup step is logged here, and the steps after it do not run.
			LogClient.error(err.getMessage());
			err.printStackTrace();
			return;
		}

	}

	/**
	 * 翻页
	 * 
	 * @param pageIndex
	 *            int :页码
	 * @param pageRows
	 *            int :每页的行数
	 */
	public int jump(int pageIndex, int pageRows) {
		int ret = 0;
		try {
			// The requested page and size are stored first so that later reloads keep them; the
			// method returns the total row count, or 0 if the reload threw.
			this.pageIndex = pageIndex;
			this.pageRows = pageRows;
			ret = setTableData(pageIndex, pageRows, this.date1, this.date2,
					this.inType, this.audit);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 根据表头查询来重新刷新表体数据
	 * 
	 * @param pageIndex
	 *            int
	 * @param pageRows
	 *            int
	 */
	public int setTableData(int pageIndex, int pageRows, String date1,
			String date2, String billType, String audit) {
		int retCount = 0;
		// The master list is cleared before the query, so a failing query leaves it empty rather
		// than stale.
		this.lTable.removeData();
		try {
			String time_bgn = "";
			FTimeChooser q1 = (FTimeChooser) this.qTable
					.getSubControl("pjrk_rq1");
			// Empty date and type controls are sent to the service as empty strings, not as null.
			if (q1.getValue() == null){
				time_bgn = "";
			}else{
				time_bgn = q1.getValue().toString();
			}

			String time_end = "";
			FTimeChooser q2 = (FTimeChooser) this.qTable
					.getSubControl("pjrk_rq2");
			if (q2.getValue() == null){
				time_end = "";
			}else{
				time_end = q2.getValue().toString();
			}

			String billtype = "";
			FTreeAssistInput t1 = (FTreeAssistInput) this.qTable
					.getSubControl("pjrk_lx");
			if (t1.getValue() == null){
				billtype = "";
			}else{
				billtype = t1.getValue().toString();
			}

			// The service returns a two-item list: the total row count, then the rows for the
			// requested page, filtered by the current status within all_status.
			List temList = billInDepotApplyBean.findDataByName(pageIndex, pageRows,
					time_bgn, time_end, billtype, audit, getModuleID(),
					this.status, this.all_status, new XMLData());

			// 第0项:总行数 第1项:数据
			List result = (List) temList.get(1);
			// If this parse throws, retCount is still 0 when the catch block returns it.
			retCount = Integer.parseInt(temList.get(0).toString());

			// An empty page forces the count to 0, so the roller shows no rows even if the service
			// reported a total.
			if (result == null || result.size() < 1){
				this.lTable.removeData();
				retCount = 0;
			}

			// 表体记录数据清空
			this.mxTable.removeData();
			this.lTable.setData(result);
			this.pageRoller.setTotalRows(retCount);

			// The task summary is refreshed only when the task parameter is exactly "1".
			if (Util.getTaskParm().equals("1")){
				setTask();
			}

		} catch (Exception err) {
			err.printStackTrace();
			return retCount;
		}

		return retCount;
	}

	/**
	 * 鼠标监听
	 * 
	 * @param e
	 *            MouseEvent
	 */
	public void mouseClicked(MouseEvent e) {
		String id = "";

		try {
			// The source's id is read by reflection, so a source without a public getId throws,
			// and the exception is logged here.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
			// Any single click that reaches this handler reloads the details for lTable's current
			// row, keyed by its chr_id; if the lookup throws, mxTable keeps its old rows.
			if (e.getClickCount() == 1){

				int row = lTable.getCurrentRowIndex();
				XMLData billData = (XMLData) this.lTable
						.getDataByIndex(row);
				mxTable.setData(billInDepotApplyBean.findDataListByName(billData.get(
						"chr_id").toString()));

			}

		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

	}

	/**
	 * 任务提示
	 */
	public void setTask() {

		try {
			StringBuffer sb = new StringBuffer();
			XMLData data = billInDepotApplyBean.getTask(this.getModuleID());
			// One entry is built per titled status, taking the count from data keyed by status
			// code and showing 0 when it is missing. Example: titles "B: " and "C: " with data {B:
			// 5} give "B: 5条    C: 0条    ".
			for (int i = 0; i < status_name.length; i++){

				sb.append(status_name[i]);
				if (data.get(all_status[i + 1]) != null){
					sb.append(data.get(all_status[i + 1]).toString() + "条" + "    ");
				}else{
					sb.append("0条" + "    ");
				}

			}
			this.task.setTitle(sb.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 根据状态改变显示
	 * 
	 * @param e
	 *            ValueChangeEvent
	 */
	public void valueChanged(ValueChangeEvent e) {

		String id = "";

		try {
			// As in mouseClicked, the source id comes from getId by reflection, and a failure ends
			// the handler after logging.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

		// Only the status combo triggers a reload: the new status is stored, paging restarts at
		// page 1, and the master list is re-queried.
		if (id.equalsIgnoreCase("pjrk_zt")){
			status = (String) ((FComboBox) (qTable.getSubControl("pjrk_zt")))
					.getValue();
			pageIndex = 1;
			this.setTableData(pageIndex, this.pageRows, date1, date2, inType,
					audit);
		}

	}

	/**
	 * Only the detail list is exported, with null as the first constructor argument.
	 */
	public void export() {
		// 声明FTableExcelExport实例,导出明细表
		FTableExcelExport fexport = new FTableExcelExport(null, mxTable);
		// 执行导出
		fexport.ftableExportWithView();

	}

}
