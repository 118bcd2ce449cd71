/*
 * Builds a management screen from an XML layout, gets its business service from a Spring bean file
 * and places a query panel, a master list and a detail list in it. The page roller drives paging:
 * it calls jump, which runs setTableData. setTableData sends the page position and the status,
 * date and payer filters to the service, fills the master list and sets the roller's total. A
 * filter change sends the roller back to the first page, and a click on a master row loads that
 * row's detail rows. initize must run first, since every other method uses the controls and arrays
 * it sets up.
 */
package com.milatec.untax.unearningmanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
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
import com.milatec.untax.unearningmanage.ibs.IBS_UnEarningManage;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class UI_UnEarningManage_Main extends FModulePanel implements Rollable {

	private static final long serialVersionUID = 1L;

	/**
	 * These static IDs are read from configuration in initize and shared by every instance of the
	 * panel.
	 */
	private static String UNTAX_BILLPLANL_TABLE_ID;
	private static String UNTAX_BILLPLANL_SEACH_ID;
	private static String UNTAX_BILLPLANLIST_TABLE_ID;
	public FQueryPanel qTable;
	public FListPanel lTable;
	public FListPanel mxTable;

	public IBS_UnEarningManage unearningmanageBean;
	public int pageIndex = 1;
	public FPageRoller pageRoller;
	public int pageRows = 10;

	public FTimeChooser time_BgnDate;

	public FTimeChooser time_EndDate;
	
	public FTextField payer;

	public FComboBox audited_type;

	private FLabel task;

	/**
	 * Holds display titles with ": " appended for every status except the first, so status_name[i]
	 * pairs with all_status[i + 1].
	 */
	private String[] status_name;
	
	private String[] all_status;

	public String status;

	public String moduleID;

	public void initize() {
		try {
			/*********** 以下为初始化设置 *************/
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/unearningmanage/xml/UnEarningManage_Main.xml"); // 读取界面XML
			FPanel panel = (FPanel) factory.createControlById("panel_main"); // 创建最外层panel
			BeanFactory factoryBean = BeanFactoryUtil
					.getSpringBeanFactory("com/milatec/untax/unearningmanage/conf/UnEarningManage_Conf.xml"); // 读取bean配置文件
			unearningmanageBean = (IBS_UnEarningManage) factoryBean
					.getBean("UnTax.UnEarningManage_Service"); // 读取业务类BEAN
			
			UNTAX_BILLPLANL_TABLE_ID = ConfigUtil.getStrViewObject("UnEarningManage", "table_id");
			UNTAX_BILLPLANL_SEACH_ID = ConfigUtil.getStrViewObject("UnEarningManage", "search_id");
			UNTAX_BILLPLANLIST_TABLE_ID = ConfigUtil.getStrViewObject("UnEarningManage", "tableList_id");


			qTable = new FQueryPanel();
			qTable.create(UNTAX_BILLPLANL_SEACH_ID); // 从数据规则设计器中读取查询控件配置

			FPanel panelOutTable = (FPanel) panel.getSubControl("qTable"); // 取最外层panel中名为qTable的panel
			panelOutTable.add(qTable); // 把查询控件放入该panel中

		
			List statusModule = findModuleStatus();
			// Throwing here jumps to the catch at the end, so the panel is never added or shown.
			if (statusModule == null || statusModule.size() == 0) {
				throw new Exception("获取当前功能界面状态失败！");
			}
			
			all_status = new String[statusModule.size()];						
			// The first status is left out of the task label; for example, three statuses give two
			// label entries.
			status_name = new String[statusModule.size() - 1];
			for (int i = 0; i < statusModule.size(); i++) {
				all_status[i] = ((XMLData) statusModule.get(i)).get("status_code")
						.toString();
				if (i > 0) {
					status_name[i - 1] = ((XMLData) statusModule.get(i))
							.get("display_title").toString()
							+ ": ";
				}
			}

			lTable = new FListPanel();
			lTable.create(UNTAX_BILLPLANL_TABLE_ID); // 从数据规则设计器中读取列表配置
			lTable.setId("up_table"); 
			panelOutTable = (FPanel) panel.getSubControl("up");
			panelOutTable.add(lTable);
			
			mxTable = new FListPanel();
			mxTable.create(UNTAX_BILLPLANLIST_TABLE_ID);
			panelOutTable = (FPanel) panel.getSubControl("down");
			panelOutTable.add(mxTable);

			List list1 = UITools.getControlByType(panel, "button"); // 取对象上所有button类型的控件
			for (int i = 0; list1 != null && i < list1.size(); i++) {
				System.out.println(i + " " + list1.get(i).toString());
				((FButton) list1.get(i))
						.addMouseListener(new RefMouseAdapter(this)); // 给所有button控件加上鼠标监听器需要的类
			}

			audited_type = (FComboBox) qTable.getSubControl("flowstatus");
			setStatusCbx(audited_type);
			audited_type.addValueChangeListener(new RefValueChange(this)); // 增加查询框内容变动监听

			time_BgnDate = (FTimeChooser) panel.getSubControl("bgndate");
			// Both date pickers start at the current time string.
			time_BgnDate.setValue(DateTimeUtils.getNowStrTime());
			
			time_EndDate = (FTimeChooser) panel.getSubControl("enddate");
			time_EndDate.setValue(DateTimeUtils.getNowStrTime());
			
			payer = (FTextField) panel.getSubControl("payer");
			

			
			task = (FLabel) panel.getSubControl("task"); // 加上当前任务栏的labe
			task.setForeground(new Color(255, 100, 1)); // 设置labe字体颜色

			if (Util.getTaskParm().equals("1"))
				setTask();

			pageRoller = (FPageRoller) panel.getSubControl("page_detail"); 
			// The roller's configured page size replaces the default of 10.
			pageRows = pageRoller.getPageRows();
			// The roller calls back into jump through the Rollable interface whenever the page
			// changes.
			pageRoller.setRollable(this);
			
			lTable.addMouseListener(new RefMouseAdapter(this));

			moduleID = getModuleID(); 

			add(panel);
			createToolBar(); 

			setSize(Toolkit.getDefaultToolkit().getScreenSize()); 

			setVisible(true);
		} catch (Exception err) {
			System.out.println("err : " + err.toString());
		} 
	}

	/**
	 * Returns the total row count from setTableData, or 0 if an exception is caught here.
	 */
	public int jump(int pageIndex, int pageRows) { 
		int ret = 0;
		try {
			// Keep the page index so a later refresh (after a save) re-queries the same page.
			this.pageIndex = pageIndex;

			ret = setTableData(pageIndex, pageRows);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	public void valueChanged(ValueChangeEvent e) {

		// Any filter change re-runs the query from the first page with the current conditions.
		pageRoller.onFirst(); // 显示查询后的结果
		

	}

	public int setTableData(int pageIndex, int pageRows) {
		int retCount = 0; 
		// Both lists are cleared before the query, so a failed query leaves them empty and no
		// stale detail rows stay on screen.
		mxTable.removeData();
		lTable.removeData();
		
		try {
			XMLData xmlCondition = new XMLData();
			xmlCondition.put("pageIndex", String.valueOf(pageIndex));
			xmlCondition.put("pageRows", String.valueOf(pageRows));
			xmlCondition.put("ModuleID", getModuleID());
			xmlCondition.put("Status", audited_type.getValue()); 
			xmlCondition.put("bgndate", time_BgnDate.getValue());
			xmlCondition.put("enddate", time_EndDate.getValue());
			xmlCondition.put("payer", payer.getValue());
			
			// The service returns a two-element list: the total row count at index 0 and the
			// current page's rows at index 1.
			List temList = unearningmanageBean.findDataByName(xmlCondition);
			
			List result = (List) temList.get(1);
			retCount = Integer.parseInt(temList.get(0).toString()); 
 
			// An empty page forces the total to 0, so the roller shows no pages even when the
			// service reported a count.
			if (result == null || result.size() < 1) {
				lTable.removeData();
				retCount = 0;
			}
			
			lTable.setData(result);
			
			pageRoller.setTotalRows(retCount);

			if (Util.getTaskParm().equals("1"))
				setTask();

			// 测试代码,部分测试代码
			for (int i = 0; i < result.size(); i++) {
				System.out.println(" >>>>>>>>>>>>>>>>>>>> "
						+ result.get(i).toString());
			}
		} catch (Exception err) {
			System.out.println("查询并显示数据 : " + err.toString());
		}

		return retCount;
	}

	public void mouseClicked(MouseEvent e) {
		String id = "";
		try {
			// Reads the source's getId by reflection; if the source has no such method, the
			// handler returns without loading anything.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null); 

			// A single click loads the detail rows for the selected master row, looked up by its
			// chr_id value.
			if (e.getClickCount() == 1) {
				int row = lTable.getCurrentRowIndex(); 
				XMLData billData = (XMLData) lTable.getDataByIndex(row);
				mxTable.setData(unearningmanageBean.findDataListByName(billData.get("chr_id").toString()));
			}
		} catch (Exception e1) {
			return;
		}

	}

	/**
	 * Builds a "title: count条" entry for each status after the first. For example, with codes A,
	 * B, C and counts {B=5}, it gives "B: 5条    C: 0条    ".
	 */
	public void setTask() {
		try {
			StringBuffer sb = new StringBuffer();
			XMLData data = unearningmanageBean.getTask(getModuleID());// 根据功能ID取得各状态下任务数
			
			for (int i = 0; i < status_name.length; i++) {
				sb.append(status_name[i]);
				// The offset of one skips the first status code, to match status_name; a status
				// with no count shows 0.
				if (data.get(all_status[i + 1]) != null)						
					sb.append(data.get(all_status[i + 1]).toString() + "条    ");
				else
					sb.append("0条    ");
			}
			task.setTitle(sb.toString()); // 加上当前任务栏的labe
		} catch (Exception e) {
			e.printStackTrace(); 
		}
	}
}
