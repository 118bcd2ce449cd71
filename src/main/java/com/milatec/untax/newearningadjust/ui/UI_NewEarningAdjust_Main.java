/*
 * Builds and drives the main earning-adjustment window. initize lays out the query panel, bill
 * list, detail list and filters from XML, gets the data service from Spring, and reads the
 * module's status list. Filter changes and page turns both go through jump and setTableData, which
 * query one page and refresh the pager. A left click on a bill row loads its details into the
 * lower list. When the task parameter is on, a label shows pending counts for each status.
 */
package com.milatec.untax.newearningadjust.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.collection.ui.UI_CollectionFrame;
import com.milatec.untax.newearningadjust.ibs.IBS_NewEarningAdjust;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class UI_NewEarningAdjust_Main extends UI_CollectionFrame implements
		Rollable {
	private static final long serialVersionUID = 1L;

	public IBS_NewEarningAdjust newEarningAdjustBean; // 数据业务类对象

	public FPageRoller pageRoller; // 分页控件

	/**
	 * Pages are counted from 1; jump stores the page the pager asked for here before querying.
	 */
	public int pageIndex = 1; // 当前页码

	/**
	 * The default of 20 is replaced in initize by the pager's own rows-per-page value.
	 */
	public int pageRows = 20; // 每页显示数量
	
	private FTimeChooser time_BgnDate; // 开始日期
	
	private FTimeChooser time_EndDate; // 结束日期
	
	public FTreeAssistInput tree_Ien_Id; // 入库机关 
	
	public FTextField text_Payer; // 缴款单位
	
	public FTextField text_BillNo; // 缴款书号
	
	public FComboBox cbxStatus; // 票据状态
	
	private FLabel task; // 待办任务的label

	/**
	 * Holds one display title per status except the first, each ending in ": ", so status_name[i]
	 * describes all_status[i + 1].
	 */
	private String[] status_name; // 流程状态的显示名称

	/**
	 * Holds every status code of the module in the order the module returned them, including the
	 * first one, which has no display title.
	 */
	private String[] all_status; // 流程状态编码
	
	public String moduleID;

	/**
	 * The three registration ids are static and are set from configuration in initize, so they are
	 * shared by all instances and overwritten by each new window.
	 */
	private static String UNTAX_NEWEAR_TABLE_ID; // 单据序时簿的xml配置中的注册Id

	private static String UNTAX_NEWEAR_SEACH_ID; // 单据的查询IDs的xml配置中的注册Id

	private static String UNTAX_NEWEAR_TABLELIST_ID;// 系统报携带详情查询

	public FQueryPanel qTable; // 单据的查询ID

	public FListPanel lTable; // 单据的序时簿ID

	public FListPanel mxTable; // 单据的序时簿明细列表ID

	@Override
	public void initize() {
		try {
			// Each step depends on the ones before it. The panel, the bean and the ids must exist
			// before the tables are created, and the tables, filters and status arrays must exist
			// before listeners, the task label and the pager are wired up.
			UIControlFactory controlFactory = new UIControlFactory(
					"com/milatec/untax/newearningadjust/xml/NewEarningAdjust_Main.xml");
			FPanel panel = (FPanel) controlFactory.createControlById("panel_main");
			// 定义Bean管理类
			BeanFactory beanFactory = BeanFactoryUtil
			.getSpringBeanFactory("com/milatec/untax/newearningadjust/conf/NewEarningAdjust_conf.xml");

			newEarningAdjustBean = (IBS_NewEarningAdjust) beanFactory
					.getBean("UnTax.NewEarningAdjust_Service");
			UNTAX_NEWEAR_SEACH_ID = ConfigUtil.getStrViewObject("newearningmanage",
			"search_id");
			UNTAX_NEWEAR_TABLE_ID = ConfigUtil.getStrViewObject("newearningmanage",
			"table_id");
			UNTAX_NEWEAR_TABLELIST_ID = ConfigUtil.getStrViewObject("newearningmanage",
			"tableList_id");
			// 初始化查询的注册Id
			qTable = new FQueryPanel();

			qTable.create(UNTAX_NEWEAR_SEACH_ID);

			FPanel panelOutTable = (FPanel) panel.getSubControl("qTable");

			panelOutTable.add(qTable);

			// At least one status row is required. With n rows, all_status gets n codes and
			// status_name gets n - 1 titles. For example, 3 rows give codes [c0, c1, c2] and
			// titles for c1 and c2 only.
			List  statusModule = this.findModuleStatus();
			if (statusModule == null || statusModule.size() == 0) {
				throw new Exception("获取当前功能界面状态失败！");
			}
			all_status = new String[statusModule.size()];
			status_name = new String[statusModule.size()-1];
			for (int j = 0 ; j < statusModule.size() ; j++) {
				this.all_status[j] = ((XMLData)statusModule.get(j)).get(
						"status_code").toString();
				if (j > 0) {
					this.status_name[j - 1] = ((XMLData)statusModule.get(j)).get(
							"display_title").toString()
							+ ": ";
				}
			}

			// 初始化上面单据的序时簿
			lTable = new FListPanel();

			lTable.create(UNTAX_NEWEAR_TABLE_ID);

			// mouseClicked finds this table through the id "up_table", so changing the id breaks
			// the detail loading.
			lTable.setId("up_table");

			panelOutTable = (FPanel) panel.getSubControl("up");

			panelOutTable.add(lTable);

			// 初始化详情的序时簿ID
			mxTable = new FListPanel();

			mxTable.create(UNTAX_NEWEAR_TABLELIST_ID);

			panelOutTable = (FPanel) panel.getSubControl("down");

			panelOutTable.add(mxTable);
			
			time_BgnDate = (FTimeChooser) panel.getSubControl("bgndate");

			time_EndDate = (FTimeChooser) panel.getSubControl("enddate");
			
			tree_Ien_Id = (FTreeAssistInput) panel.getSubControl("en_id");
			
			text_Payer = (FTextField) panel.getSubControl("payer");
			
			text_BillNo = (FTextField) panel.getSubControl("bill_no");
			
			// The status combo is taken from the query panel, not from the main panel, and is
			// filled before its listener is added so that the initial fill does not trigger a
			// query.
			cbxStatus = (FComboBox) qTable.getSubControl("flowstatus");

			setStatusCbx(cbxStatus);
			cbxStatus.addValueChangeListener(new RefValueChange(this));

			// 初始化按钮的监听事件
			List lBtnList = UITools.getControlByType(this, "button");

			// Every button found on the frame gets the same reflective mouse adapter. The println
			// only logs each button with its index.
			for (int index = 0; lBtnList != null && index < lBtnList.size(); index++) {

				System.out.println(index + " " + lBtnList.get(index).toString());

				((FButton) lBtnList.get(index))
						.addMouseListener(new RefMouseAdapter(this));

			}
			
			task = (FLabel) panel.getSubControl("task");
			task.setForeground(new Color(255, 100, 1));
			// 显示待办任务
			if (Util.getTaskParm().equals("1")) {
				setTask();
			}
			
			// 注册分页
			pageRoller = (FPageRoller) panel.getSubControl("page_detail");
			// The pager's page size wins over the field default, and registering this frame as its
			// Rollable makes page turns call jump.
			pageRows = pageRoller.getPageRows();
			pageRoller.setRollable(this);

			lTable.addMouseListener(new RefMouseAdapter(this));

			moduleID = this.getModuleID();
			
			this.add(panel);

			this.createToolBar();

			this.setSize(Toolkit.getDefaultToolkit().getScreenSize());

			this.setVisible(true);

		} catch (Exception err) {

			// Any failure stops initialisation at that step and is reported in a message box, so
			// the frame is not shown.
			System.out.println("err : " + err.toString());
			new MessageBox(err.toString(), 2, 1).show();

		}
	}

	/**
	 * Records the requested page and size, then loads it. The count returned is the one from
	 * setTableData, or 0 if an exception escapes; that case is only printed.
	 */
	public int jump(int pageIndex, int pageRows) {
		int ret = 0;

		try {

			this.pageIndex = pageIndex;

			this.pageRows = pageRows;

			ret = setTableData(pageIndex, pageRows);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Both lists are cleared before the query, so after any failure the screen is left empty
	 * rather than showing stale rows.
	 */
	public int setTableData(int pageIndex, int pageRows) {

		int retCount = 0;

		mxTable.removeData();
		lTable.removeData();

		try {

			// The filter carries the paging values as strings along with the current value of
			// every filter control and the module id; the service decides how each key is used.
			XMLData filterMap = new XMLData();

			List temList = null;

			List result = null;

			filterMap.put("pageindex", String.valueOf(pageIndex));

			filterMap.put("pagerows", String.valueOf(pageRows));

			filterMap.put("status", cbxStatus.getValue());

			filterMap.put("moduleid", getModuleID());
			
			filterMap.put("bgndate", time_BgnDate.getValue());
			
			filterMap.put("enddate", time_EndDate.getValue());
			
			filterMap.put("ien_id", tree_Ien_Id.getValue());
			
			filterMap.put("payer", text_Payer.getValue());
			
			filterMap.put("billno", text_BillNo.getValue());
			// 查询表对应的数据集合
			temList = newEarningAdjustBean.findNewEarAdjustData(filterMap);

			// Element 1 is the page of rows and element 0 is the total count across all pages. For
			// example, 45 matching bills with 20 rows per page give a page of up to 20 rows and a
			// total of 45, which the pager turns into 3 pages.
			result = (List) temList.get(1);

			retCount = Integer.parseInt(temList.get(0).toString());

			// An empty page forces the total to 0, so the pager shows no pages even if the service
			// reported a count.
			if (result == null || result.size() < 1) {

				lTable.removeData();
				mxTable.removeData();
				retCount = 0;

			}

			lTable.setData(result);

			pageRoller.setTotalRows(retCount);

		} catch (Exception err) {

			// Errors are only printed, and the method returns the count reached so far, which is 0
			// if the failure came before the count was parsed.
			System.out.println("查询并显示数据 : " + err.toString());

		}

		return retCount;

	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// The source's id is read by reflection so that any control with a getId method can be
		// checked. Sources without one throw, and the click is ignored after the message is
		// printed.
		String id = "";
		try {
			Class sourceClass = e.getSource().getClass();
			Method m = sourceClass.getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			System.out.println(e1.getMessage());
			return;
		}
		// Only a single left click on the bill list loads details. Other buttons, double clicks
		// and other sources do nothing here.
		if (id.equalsIgnoreCase("up_table") && e.getButton() == MouseEvent.BUTTON1
				&& e.getClickCount() == 1) {
			try {
				// The detail list is filled by the bill's chr_id. A failure, such as a row without
				// chr_id, is shown in a message box.
				int row = lTable.getCurrentRowIndex();
				XMLData billData = (XMLData) lTable
						.getDataByIndex(row);

				mxTable.setData(newEarningAdjustBean.findNewEarAdjustListData(
						billData.get("chr_id").toString()));
			} catch (Exception e1) {
				new MessageBox(e1.getMessage(), 2, 1).show();
			}

		}

	}

	@Override
	public void valueChanged(ValueChangeEvent e) {
		// The query is re-run from page 1 with the current page size.
		jump(1, pageRows);

	}

	/**
	 * 设置任务
	 * 
	 */
	public void setTask() {
		try {
			// For each titled status i, the text gets its title and then the count stored under
			// all_status[i + 1], or 0 when that key is absent. For example, codes [c0, c1, c2]
			// with data {c1: 3} give the title of c1 with 3, then the title of c2 with 0.
			StringBuffer sb = new StringBuffer();
			XMLData data =newEarningAdjustBean.getTask(getModuleID());
			for (int i = 0; i < status_name.length; i++) {
				sb.append(status_name[i]);
				if (data.get(all_status[i + 1]) != null) {
					sb.append(data.get(all_status[i + 1]).toString() + "条    ");
				} else {
					sb.append("0条    ");
				}
			}
			// Exceptions, such as a null reply from getTask, are printed and leave the label's
			// previous text in place.
			task.setTitle(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
