/*
 * Module panel that lists poundage balance records, with a query area, a workflow status filter,
 * unit, item and module pickers, and a paging roller. initize builds everything from XML and
 * configuration, wires the button mouse events, the status combo and the roller, and then loads
 * the first page. refreshDb sends the current filter values to the poundage service and fills the
 * grid. When the task parameter is "1", it also refreshes the task label with per-status record
 * counts through setTask. jump and valueChanged both reload through refreshDb.
 */
package com.milatec.untax.poundagebalance.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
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
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.poundagebalance.ibs.IBS_PoundageBalance;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;

public class UI_PoundageBalance_Main extends FModulePanel implements Rollable {
	private static final long serialVersionUID = 1L;

	//重要 本类的xml主要控件
	private FQueryPanel qTable;

	public FListPanel lTable;

	private static String UNTAX_BILLPLANL_SEACH_ID;

	private static String UNTAX_BILLPLANL_TABLE_ID;

	public int pageIndex = 1;

	public FPageRoller pageRoller;

	public int pageRows = 0;

	public IBS_PoundageBalance beanPoundageBalance;

	// 单位选择框 (ien_id)
	public FTreeAssistInput eid;

	// 项目选择框 (item_id)
	public FTreeAssistInput iid;

	// mk_id 选择框
	public FTreeAssistInput mid;

	// 流程状态
	public FComboBox audited_type;

	// 任务：待办事宜 
	private FLabel task;

	// 任务名称 
	private String[] status_name; //for task

	// 所有的任务内容
	private String[] all_status; // for task

	// 审批状态
	public String status;

	// 功能号
	public String moduleID;

	/**
	 * Every field that refreshDb reads (audited_type, eid, iid, mid, pageRoller, lTable) is
	 * assigned before the first refreshDb call near the end. Calling it earlier would hit an
	 * exception that is only printed, and no rows would load.
	 */
	public void initize() {
		try {
			UIControlFactory factory = new UIControlFactory("com/milatec/untax/poundagebalance/xml/PoundageBalance_Main.xml");

			FPanel panel = (FPanel) factory.createControlById("panel_main");

			BeanFactory beanfactory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/poundagebalance/conf/PoundageBalance_Conf.xml");
			beanPoundageBalance = (IBS_PoundageBalance) beanfactory
					.getBean("UnTax.PoundageBalance_Service");

			//从confi文件中获得查寻表和主体表的ID
			UNTAX_BILLPLANL_SEACH_ID = ConfigUtil.getStrViewObject(
					"PoundageBalance", "search_id");

			UNTAX_BILLPLANL_TABLE_ID = ConfigUtil.getStrViewObject(
					"PoundageBalance", "table_id");
			//生成查寻功能的列表
			qTable = new FQueryPanel();
			qTable.create(UNTAX_BILLPLANL_SEACH_ID);
			//设置位置
			FPanel panelOutTable = (FPanel) panel.getSubControl("qTable");
			panelOutTable.add(qTable);

			List statusModule = findModuleStatus();

			// With no status rows the build aborts. The exception is caught at the end of initize
			// and only printed, so the panel is left unbuilt.
			if (statusModule == null || statusModule.size() == 0) {

				throw new Exception("获取当前功能界面状态失败！");
			}

			// For example, statuses with codes A, B and C give all_status [A, B, C] and
			// status_name entries for B and C only. status_name[i] always pairs with all_status[i
			// + 1], and setTask relies on that pairing.
			all_status = new String[statusModule.size()];

			status_name = new String[statusModule.size() - 1];

			//第一条状态只记入all_status，不显示在任务栏
			for (int i = 0; i < statusModule.size(); i++) {
                //为任务栏提供数据
				all_status[i] = ((XMLData) statusModule.get(i)).get(
						"status_code").toString();

				if (i > 0) {
					status_name[i - 1] = ((XMLData) statusModule.get(i)).get(
							"display_title").toString()
							+ ": ";
				}
			}

		    // 将查寻结果列表加到面板上.
			lTable = new FListPanel();
			lTable.create(UNTAX_BILLPLANL_TABLE_ID);
			//设置位置
			panelOutTable = (FPanel) panel.getSubControl("lTable");
			panelOutTable.add(lTable);

			
			// 加事件 button  PoundageBalance_Main.xml
			List list1 = UITools.getControlByType(panel,
					"button");

			// Each button in the main panel gets a RefMouseAdapter bound to this panel, a mouse
			// listener rather than an action listener.
			for (int i = 0; list1 != null && i < list1.size(); i++) {
				System.out.println(i + " " + list1.get(i).toString());

				((FButton) list1.get(i))
						.addMouseListener(new RefMouseAdapter(this));
			}

			// 加事件 combobox

			audited_type = (FComboBox) qTable.getSubControl("flowstatus");

			//设置流程状态框
			setStatusCbx(audited_type);
			// Status changes reach valueChanged through RefValueChange.
			audited_type.addValueChangeListener(new RefValueChange(this));


			eid = (FTreeAssistInput) panel.getSubControl("ien_id");
			
			iid = (FTreeAssistInput) panel.getSubControl("item_id");
			
			mid = (FTreeAssistInput) panel.getSubControl("mk_id");

			task = (FLabel) panel.getSubControl("task");

			task.setForeground(new Color(255, 100, 1));

			// Task counts are shown only when Util.getTaskParm() returns "1". refreshDb repeats
			// this check after each load.
			if (Util.getTaskParm().equals("1")) {
                   
				setTask();
			}

			pageRoller = (FPageRoller) panel.getSubControl("page_detail");

			pageRows = pageRoller.getPageRows();

			pageRoller.setRollable(this);

			// The first page is loaded here, using pageIndex 1 and the roller's row count.
			refreshDb(pageIndex, pageRows);

			moduleID = getModuleID();

			
			this.add(panel);

			//创建工具栏
			createToolBar();

			this.setSize(Toolkit.getDefaultToolkit().getScreenSize());

			this.setVisible(true);
		} catch (Exception err) {

			System.out.println("err : " + err.toString());
		}
	}

	
	public int refreshDb(int pageIndex, int pageRows) {
		int retCount = 0;

		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			XMLData xmlCondition = new XMLData();

			xmlCondition.put("pageIndex", String.valueOf(pageIndex));

			xmlCondition.put("pageRows", String.valueOf(pageRows));

			// ModuleID is taken from getModuleID() directly, so this works even before the
			// moduleID field is assigned.
			xmlCondition.put("ModuleID", getModuleID());

			xmlCondition.put("Status", audited_type.getValue());

			// Picker values go in exactly as getValue returns them, with no null-to-empty
			// conversion.
			xmlCondition.put("eid", eid.getValue());

			xmlCondition.put("iid", iid.getValue());

			xmlCondition.put("mid", mid.getValue());

			//添加初始xml：为具体的查寻情况
			List lstData = beanPoundageBalance.getPoundageBalance(xmlCondition);

			// Element 0 is the total count across pages and element 1 holds the current page's
			// rows. An empty page clears the grid and reports 0 to the roller.
			List result = (List) lstData.get(1);

			retCount = Integer.parseInt(lstData.get(0).toString());

			if (result == null || result.size() < 1) {
				lTable.removeData();

				retCount = 0;
			}

			lTable.setData(result);

			pageRoller.setTotalRows(retCount);

			// Counts are refreshed after every load, so the task label follows the data just
			// queried.
			if (Util.getTaskParm().equals("1")) {
				setTask();
			}
			
		} catch (BeansException e) {
			// Errors are printed and the count read so far is returned. The cursor reset in
			// finally runs in every case.
			System.out.println("err : " + e.toString());

			return retCount;
		} catch (Exception e) {
			System.out.println("err : " + e.toString());

			return retCount;
		} finally {
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}

		return retCount;
	}

	
	public int jump(int pageIndex, int pageRows) {

		int ret = 0;

		try {
			this.pageIndex = pageIndex;

			ret = refreshDb(pageIndex, pageRows);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	//重写了ValueChangeEvent的监听器
	public void valueChanged(ValueChangeEvent e) {
		// Reloads from page 1 with the new status.
		pageIndex = 1;

		// Resetting pageIndex to 1 first keeps the field in step with the page actually loaded for
		// the new status.
		refreshDb(pageIndex, pageRows);
	}

	
	//      在任务栏显示各流程状态的记录数
	public void setTask() {
		try {
			StringBuffer sb = new StringBuffer();

			XMLData data = beanPoundageBalance.getTask(this.getModuleID());

	
			// The loop runs over status_name and reads each count keyed by all_status[i + 1]. A
			// missing key shows as 0, for example "B title: 0条".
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
			// A failure only prints a stack trace and leaves the previous label text in place.
			e.printStackTrace();
		}
	}
	
	 

}
