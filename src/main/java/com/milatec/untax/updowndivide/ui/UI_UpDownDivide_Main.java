/*
 * Shows a module panel with a paged record list filtered by status, unit (mid) and up/down flag.
 * initize builds the layout from XML, gets the service bean, creates the query and list panels,
 * and loads the module's status codes and titles into two parallel arrays. A change in the status
 * combo calls valueChanged, which calls pageRoller.onFirst, then jump, then refreshDb. When
 * Util.getTaskParm() returns "1", setTask writes a count for each status into the task label, and
 * it runs again after each query.
 */
package com.milatec.untax.updowndivide.ui;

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
import com.milatec.untax.updowndivide.ibs.IBS_UpDownDivide;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;

public class UI_UpDownDivide_Main extends FModulePanel implements Rollable {

	private static final long serialVersionUID = 1L;
	/**
	 * 综合查询界面面板
	 */
	private FQueryPanel qTable;

	/**
	 * 下缴单据录入主界面面板
	 */
	public FListPanel lTable;

	/**
	 * 下缴单据录入查询面板ID
	 */
	private static String UNTAX_BILLPLANL_SEACH_ID;

	/**
	 * 下缴单据录入列表界面面板ID
	 */
	private static String UNTAX_BILLPLANL_TABLE_ID;

	/**
	 * 当前页码
	 */
	public int pageIndex = 1;

	public FPageRoller pageRoller;

	/**
	 * 每页显示的记录条数
	 */
	public int pageRows = 0;

	/**
	 * 公共方法服务
	 */
	public IBS_UpDownDivide beanUpDownDivide;

	/**
	 * 更新人输入框
	 */
	public FTreeAssistInput eid;
	/**
	 * 主管人
	 */
	public FTreeAssistInput iid;
	
	/**
	 * 横向拐单位
	 */
	public FTreeAssistInput mid;
	
	/**
	 * 上下缴标志
	 * */
	public FComboBox divideflag;

	/**
	 * 状态下拉列表
	 */
	public FComboBox audited_type;

	/**
	 * 任务管理信息
	 */
	private FLabel task;

	/**
	 * 状态名
	 */
	private String[] status_name;

	/**
	 * 状态代码
	 */
	private String[] all_status;

	/**
	 * 状态
	 * */
	public String status;

	/**
	 * 功能节点的id
	 */
	public String moduleID;

	/**
	 * 初始化界面
	 * 
	 */
	public void initize() {
		try {

			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/updowndivide/xml/UpDownDivide_Main.xml");
			FPanel panel = (FPanel) factory.createControlById("panel_main");
			BeanFactory beanfactory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/updowndivide/conf/UpDownDivide_Conf.xml");
			this.beanUpDownDivide = (IBS_UpDownDivide) beanfactory
					.getBean("UnTax.UpDownDivide_Service");

			UNTAX_BILLPLANL_SEACH_ID = ConfigUtil.getStrViewObject("updowndivide", "search_id");
			UNTAX_BILLPLANL_TABLE_ID = ConfigUtil.getStrViewObject("updowndivide", "table_id");
			
			qTable = new FQueryPanel();
			qTable.create(UNTAX_BILLPLANL_SEACH_ID);
            FPanel panelOutTable = (FPanel) panel.getSubControl("qTable");
            panelOutTable.add(qTable);
            
            // 状态信息匹配
			List statusModule = findModuleStatus();
			// Without status rows the exception jumps to the catch, and the panel is never added
			// or shown.
			if (statusModule == null || statusModule.size() == 0)
				throw new Exception("获取当前功能界面状态失败！");
			// all_status holds every status code, while status_name leaves out the first entry, so
			// status_name[k] pairs with all_status[k + 1]; with three statuses the arrays have
			// lengths 3 and 2.
			all_status = new String[statusModule.size()];
			status_name = new String[statusModule.size() - 1];
			for (int i = 0; i < statusModule.size(); i++) {
				all_status[i] = ((XMLData) statusModule.get(i)).get(
						"status_code").toString();
				if (i > 0)
					status_name[i - 1] = ((XMLData) statusModule.get(i)).get(
							"display_title").toString()
							+ ": ";
			}

			lTable = new FListPanel();
			lTable.create(UNTAX_BILLPLANL_TABLE_ID);
			panelOutTable = (FPanel) panel.getSubControl("lTable");
			panelOutTable.add(lTable);
			
			
			// 状态下拉列表，状态变化时重新查询
			audited_type = (FComboBox) qTable.getSubControl("flowstatus");

			setStatusCbx(audited_type);
			// Each value change in the status combo calls valueChanged and reloads the list.
			audited_type.addValueChangeListener(new RefValueChange(this));
			
			this.mid = (FTreeAssistInput) panel.getSubControl("mid");
			
			this.divideflag = (FComboBox) panel.getSubControl("divideflag");
			

			// 任务管理信息
			this.task = (FLabel) panel.getSubControl("task");
			task.setForeground(new Color(255, 100, 1));
			// The task counts are filled in only when the task parameter is exactly "1".
			if (Util.getTaskParm().equals("1")) {
				setTask();
			}
            this.pageRoller = (FPageRoller) panel.getSubControl("page_detail");
            this.pageRows = pageRoller.getPageRows();
            // This panel becomes the roller's Rollable, so page moves reach jump.
            pageRoller.setRollable(this);

			this.moduleID = this.getModuleID();
			add(panel);
			// This collects the buttons of the whole module panel, after the layout panel is
			// added, and gives each one a RefMouseAdapter, which listens for mouse events rather
			// than action events.
			List list1 = UITools.getControlByType(this, "button");
			for (int i = 0; list1 != null && i < list1.size(); i++) {
				System.out.println(i + " " + list1.get(i).toString());
				FButton item = (FButton) list1.get(i);
				item.addMouseListener(new RefMouseAdapter(this));
			}
			createToolBar();
			this.setSize(Toolkit.getDefaultToolkit().getScreenSize());
			this.setVisible(true);
		} catch (java.lang.Exception err) {
			// Errors during setup are printed and end initialisation early; the toolbar and
			// visibility steps that follow are then skipped.
			System.out.println("err : " + err.toString());
			return;
		}
	}

	/**
	 * 根据查询条件从单据表中查询记录并显示数据，同时设置总页数和当前页
	 * 
	 * @param pageIndex int
	 * @param pageRows  int
	 * @return retCount int
	 */
	public int refreshDb(int pageIndex, int pageRows) {
		int retCount = 0;
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			XMLData xmlCondition = new XMLData();
			xmlCondition.put("pageIndex", String.valueOf(pageIndex));
			xmlCondition.put("pageRows", String.valueOf(pageRows));
			xmlCondition.put("ModuleID", getModuleID());
			
			// The combo and tree-input values are put into the query as they are, without
			// conversion to strings.
			xmlCondition.put("Status", audited_type.getValue());
			xmlCondition.put("mid", mid.getValue());
			xmlCondition.put("divideflag", divideflag.getValue());

			List lstData = beanUpDownDivide.getUpDownDivideList(xmlCondition);
			// The service list has the same form as elsewhere: index 0 holds the total count and
			// index 1 holds the page rows.
			List result = (List) lstData.get(1);
			retCount = Integer.parseInt(lstData.get(0).toString());

			if (result == null || result.size() < 1) {
				lTable.removeData();
				retCount = 0;
			}

			this.lTable.setData(result);
			this.pageRoller.setTotalRows(retCount);

			// 刷新状态变量
			if (Util.getTaskParm().equals("1")) {
				setTask();
			}

		} catch (BeansException e) {
			System.out.println("err : " + e.toString());
			return retCount;

		} catch (java.lang.Exception e) {
			System.out.println("err : " + e.toString());
			return retCount;
		} finally {
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}

		return retCount;

	}

	/**
	 * @see com.milatec.pf.control.Rollable#jump(int, int)
	 */
	public int jump(int pageIndex, int pageRows) {
		int ret = 0;
		try {
			this.pageIndex = pageIndex;
			ret = this.refreshDb(pageIndex, pageRows);
		} catch (java.lang.Exception e) {

			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Any change in the status combo box reloads from the first page.
	 */
	public void valueChanged(ValueChangeEvent e) {
		// Jumping to the first page starts a reload through jump with the new status filter.
		pageRoller.onFirst();
	}

	/**
	 * 根据状态设置信息.
	 */
	public void setTask() {
		try {
			StringBuffer sb = new StringBuffer();
			XMLData data = beanUpDownDivide.getTask(getModuleID());
			// Each title is paired with the status code one position later; a code missing from
			// the task data shows as "0条".
			for (int i = 0; i < status_name.length; i++) {
				sb.append(status_name[i]);
				if (data.get(all_status[i + 1]) != null)
					sb.append(data.get(all_status[i + 1]).toString() + "条    ");
				else
					sb.append("0条    ");
			}
			task.setTitle(sb.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
