/*
 * Builds a screen for bill returns to store: a query panel on top, a paged master list, and a
 * detail list below it, created from an XML layout and filled by a service bean loaded from a
 * Spring configuration. initize must run first, because it fills the tables, the service
 * reference, the page roller and the status arrays that the other methods use. Master-list reloads
 * go through setTableData, reached from jump when paging and from valueChanged when the status
 * combo changes. A single click on the list loads the detail rows for the current master row, and
 * export writes the detail list.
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
import com.milatec.untax.billdisbetweenen.ibs.IBS_BillInStrReturn;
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
	 * The three static view ids are shared by all instances, and each initize overwrites them;
	 * they are read from the "billinstore" configuration keys.
	 */
	private static String UNTAX_BILLPLANL_TABLE_ID; //序时表

	private static String UNTAX_BILLPLANL_SEACH_ID; //快速查询

	private static String UNTAX_BILLPLANLIST_TABLE_ID;

	public FQueryPanel qTable; //快速查询界面

	public FListPanel lTable; //序时表

	public FListPanel mxTable;

	public String selecttreesql = "";

	public IBS_BillInStrReturn billInstrReturn;

	/**
	 * A 1-based page number, reset to 1 whenever the status changes.
	 */
	public int pageIndex = 1;

	public FPageRoller pageRoller;

	/**
	 * The default of 20 is replaced in initize by the page roller's row count.
	 */
	public int pageRows = 20;

	public String date1 = "";//开始日期

	public String date2 = "";//结束日期

	public String inType = "";//业务类型

	/**
	 * audit is forwarded to the service query by setTableData.
	 */
	public String audit = "";

	private FLabel task; //任务

	// 流程状态参照对象
	private String[] status_name;//状态指示

	/**
	 * all_status holds every status_code in module order, and index 0 is the default;
	 * status_name[i] titles all_status[i + 1], so it is one entry shorter.
	 */
	public String[] all_status;//状态

	public String status; // 后续设置默认的状态值

	public String moduleID;//当前模块ID

	// 初始化
	public void initize() {

		try {
			//加载XML对应配置文件
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/billdisbetweenen/xml/BillInStrReturn_Main.xml");
			FPanel panel = (FPanel) factory.createControlById("panel_main");

			//获取Spring定义的对应配置文件
			BeanFactory factoryBean = BeanFactoryUtil
					.getSpringBeanFactory("com/milatec/untax/billdisbetweenen/conf/BillInStrReturn_Conf.xml");
			billInstrReturn = (IBS_BillInStrReturn) factoryBean.getBean("UnTax.BillInStrReturn_Service");

			// ----------序时表------------
			UNTAX_BILLPLANL_TABLE_ID = ConfigUtil.getStrViewObject("billinstore",
					"table_id"); //获取序时表
			// ----------快速查询------------
			UNTAX_BILLPLANL_SEACH_ID = ConfigUtil.getStrViewObject("billinstore",
					"search_id"); //获取快速查询条件
			// 获取明细表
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
			// At least one status is required, because status_name is sized one less than the
			// status count and a count of 0 would make that size negative.
			if (statusModule == null || statusModule.size() == 0){
				throw new Exception("获取当前功能界面状态失败！"); //报错提示信息
			}

			//检测流程，并对状态和标题分别赋值
			all_status = new String[statusModule.size()];
			status_name = new String[statusModule.size() - 1];
			// Example: statuses A, B, C give all_status {A, B, C} and status_name {"B: ", "C: "}.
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
					.getSubControl("pjrk_zt"); //状态下拉框
			this.setStatusCbx(fc_status);
			fc_status.addValueChangeListener(new RefValueChange(this)); //添加值改变监听器
			fc_status.setValue(status);

			//加载序时表和明细表
			lTable = new FListPanel();
			lTable.create(UNTAX_BILLPLANL_TABLE_ID);

			// mouseClicked compares the source id with this value, so changing it breaks detail
			// loading.
			lTable.setId("up_table");
			// 获取面板,附加列表
			panelOutTable = (FPanel) panel.getSubControl("up");
			panelOutTable.add(lTable);

			mxTable = new FListPanel();
			mxTable.create(UNTAX_BILLPLANLIST_TABLE_ID);
			// 获取面板,附加列表
			panelOutTable = (FPanel) panel.getSubControl("down");
			panelOutTable.add(mxTable);

			//获取当前模块所有按钮并给按钮添加监听器
			List list1 = UITools.getControlByType(this, "button");
			for (int i = 0; list1 != null && i < list1.size(); i++){
				FButton fb = (FButton) list1.get(i);
				fb.addMouseListener(new RefMouseAdapter(this));
			}
			//设置字段可见性和标题
			this.lTable.getColumnById("deliver_no").setVisible(false);
			this.lTable.getColumnById("instore_date").setTitle("返库日期");

			//标题，任务颜色
			this.task = (FLabel) panel.getSubControl("task");
			this.task.setForeground(new Color(255, 100, 1));

			//FPageRoller用于JAVA列表的翻页操作
			pageRoller = (FPageRoller) panel.getSubControl("page_detail");
			// The page size comes from the roller configured in the layout, not from the field's
			// default.
			this.pageRows = pageRoller.getPageRows();
			//设置翻页回调
			pageRoller.setRollable(this);

			//给表格添加监听器
			lTable.addMouseListener(new RefMouseAdapter(this));

			this.moduleID = this.getModuleID();

			add(panel);
			createToolBar();
			// The panel is sized to the full screen.
			setSize(Toolkit.getDefaultToolkit().getScreenSize());
			setVisible(true);

		} catch (Exception err) {
			// Any setup failure, such as an empty status list, is only printed, and the remaining
			// steps do not run.
			err.printStackTrace();
			return;
		}

	}

	/**
	 * 翻页
	 * 
	 * @param pageIndex
	 *            int :页
	 * @param pageRows
	 *            int :每页的行数
	 */
	public int jump(int pageIndex, int pageRows) {
		int ret = 0;
		try {
			// Only the page index is stored; the pageRows argument goes straight into the query.
			// The result is the total row count, or 0 on failure.
			this.pageIndex = pageIndex;
			ret = setTableData(pageIndex, pageRows, this.date1, this.date2,
					this.inType, this.audit);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 根据表头查询来重新刷新表体数据
	 * @param pageIndex
	 *            int:页码
	 * @param pageRows
	 *            int：对应页中的数据行数
	 */
	public int setTableData(int pageIndex, int pageRows, String date1,
			String date2, String billType, String audit) {
		int retCount = 0; //总行数
		// The master list is cleared before querying, so a failure leaves it empty.
		this.lTable.removeData();
		try {
			//开始日期
			String time_bgn = "";
			FTimeChooser q1 = (FTimeChooser) this.qTable
					.getSubControl("pjrk_rq1");
			// Empty date and type controls are sent to the service as empty strings.
			if (q1.getValue() == null){
				time_bgn = "";
			}else{
				time_bgn = q1.getValue().toString();
			}
            //结束日期
			String time_end = "";
			FTimeChooser q2 = (FTimeChooser) this.qTable
					.getSubControl("pjrk_rq2");
			if (q2.getValue() == null){
				time_end = "";
			}else{
				time_end = q2.getValue().toString();
			}
            //业务类型
			String billtype = "";
			FTreeAssistInput t1 = (FTreeAssistInput) this.qTable
					.getSubControl("pjrk_lx");
			if (t1.getValue() == null){
				billtype = "";
			}else{
				billtype = t1.getValue().toString();
			}

			// The service returns a two-item list: the total row count, then the rows of the
			// requested page, filtered by the current status.
			List temList = billInstrReturn.findDataByName(pageIndex, pageRows,
					time_bgn, time_end,billtype, audit, getModuleID(),
					this.status, this.all_status, new XMLData());

			// 第0项:总行数 第1项:数据
			List result = (List) temList.get(1);
			// If this parse throws, retCount is still 0 when the catch block returns it.
			retCount = Integer.parseInt(temList.get(0).toString());

			// An empty page forces the count to 0, regardless of the total the service reported.
			if (result == null || result.size() < 1){
				this.lTable.removeData();
				retCount = 0;
			}

			// 表体记录数据清空
			this.mxTable.removeData();
			this.lTable.setData(result);
			this.pageRoller.setTotalRows(retCount);

			// The task summary is rebuilt only when the task parameter equals "1".
			if (Util.getTaskParm().equals("1")){
				setTask();//设置任务
			}

		} catch (Exception err) {
			err.printStackTrace();//堆栈信息打印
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
			// getId is looked up by reflection, so a source without it throws, and the exception
			// is logged.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
			// A single click on the list loads details for the current list row. Any exception is
			// logged and the detail table keeps its rows.
			if (e.getClickCount() == 1 && id.equalsIgnoreCase("up_table")){
				//单击时取当前行
				int row = lTable.getCurrentRowIndex();
				XMLData billData = (XMLData) this.lTable
						.getDataByIndex(row);
				//按当前行的chr_id查询明细数据
				mxTable.setData(billInstrReturn.findDataListByName(billData.get(
						"chr_id").toString()));

			}

		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

	}

	/**
	 * 根据条件显示任务栏
	 * 
	 */
	public void setTask() {

		try {
			StringBuffer sb = new StringBuffer(); //用于字符串的创建和操作
			XMLData data = billInstrReturn.getTask(this.getModuleID());
			// Each titled status gets its count from data under its status code, or 0 if that key
			// is absent. Example: titles "B: " and "C: " with data {C: 2} give "B: 0条    C: 2条
			// ".
			for (int i = 0; i < status_name.length; i++){

				sb.append(status_name[i]);
				if (data.get(all_status[i + 1]) != null){
					sb.append(data.get(all_status[i + 1]).toString() + "条" + "    ");
				}else{
					sb.append("0条" + "    ");
				}

			}
			//任务栏
			this.task.setTitle(sb.toString());

		} catch (Exception e) {
			e.printStackTrace();//堆栈信息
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
			// A reflection failure while reading the source id is logged, and no reload happens.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

		// A status change stores the new code, restarts paging at page 1, and reloads the master
		// list.
		if (id.equalsIgnoreCase("pjrk_zt")){
			status = (String) ((FComboBox) (qTable.getSubControl("pjrk_zt")))
					.getValue();
			pageIndex = 1;
			this.setTableData(pageIndex, this.pageRows, date1, date2, inType,
					audit);//重新加载序时表数据
		}

	}

	/**
		 * 导出数据--功能
		 */
	public void export() {
		//声明FTableExcelExport实例,导出明细表
		FTableExcelExport fexport = new FTableExcelExport(null, mxTable);
		// 执行导出
		fexport.ftableExportWithView();

	}

}
