/*
 * Builds a bill distribution screen from an XML layout: a query panel whose status combo box
 * triggers reloads, a paged master list, and a detail list for the chosen master row. initize must
 * run first; it resolves the service bean and view ids, loads the module's status codes and
 * titles, and connects listeners and the page roller back to this panel. Page moves arrive through
 * jump and status changes through valueChanged, and both run setTableData. setTableData queries
 * the service, clears the detail list, and updates the roller's total and, optionally, the task
 * summary.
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
import com.milatec.untax.billinstoremanage.ibs.IBS_BillDistribute;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class UI_BillDistribute_Main extends FModulePanel implements Rollable
{
	/**
	 * Only the master list id is fixed here; the search and detail view ids below start empty and
	 * are read from configuration in initize before their panels are created.
	 */
	private static String UNTAX_BILLPLANL_TABLE_ID = "400005002010";
	private static String UNTAX_BILLPLANL_SEACH_ID = "";
	private static String UNTAX_BILLPLANLIST_TABLE_ID = "";
	public FQueryPanel qTable;
	public FListPanel lTable, mxTable;
	public IBS_BillDistribute BillDistributeBean;
	/**
	 * Current page, which valueChanged resets to 1; pageRows starts at 0 and is replaced in
	 * initize by the page roller's configured row count.
	 */
	public int pageIndex = 1;
	public FPageRoller pageRoller;
	public int pageRows = 0;
	public String date1 = "";
	public String date2 = "";
	public String en = "";
	public String audit = "";
	private FLabel task;
	/**
	 * Display titles for every status except the first, each ending in ": "; status_name[i] pairs
	 * with all_status[i + 1] in setTask.
	 */
	private String status_name[];
	/**
	 * Every status code of this module in the order findModuleStatus returns them; index 0 is the
	 * initial filter.
	 */
	public String all_status[];
	public String status;
	public String moduleID;

	/**
	 * Steps run in order inside one try block, so the first failure (for example an empty status
	 * list) stops the rest: later panels, listeners and the toolbar are then never added, and the
	 * exception is only printed.
	 */
	public void initize()
	{
		try
		{
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/billinstoremanage/xml/BillDistribute_Main.xml");
			FPanel panel = (FPanel) factory.createControlById("panel_main");
			BeanFactory factoryBean = BeanFactoryUtil
					.getSpringBeanFactory("com/milatec/untax/billinstoremanage/conf/BillDistribute_Conf.xml");
			BillDistributeBean = (IBS_BillDistribute) factoryBean
					.getBean("UnTax.BillDistribute_Service");

			UNTAX_BILLPLANL_SEACH_ID = ConfigUtil.getStrViewObject("billreceive", "search_id");
			UNTAX_BILLPLANLIST_TABLE_ID = ConfigUtil.getStrViewObject("billdistribute", "tableList_id");
			qTable = new FQueryPanel();
			qTable.create(UNTAX_BILLPLANL_SEACH_ID);
			FPanel panelOutTable = (FPanel) panel.getSubControl("qTable");
			panelOutTable.add(qTable);
			//  初始化当前功能界面的状态信息
			List statusModule = findModuleStatus();
			if (statusModule == null || statusModule.size() == 0)
			{
				throw new Exception("获取当前功能界面状态失败！");
			}
			this.all_status = new String[statusModule.size()];
			// One title slot fewer than codes: with 3 statuses, all_status holds 3 codes and
			// status_name holds 2 titles; with a single status, status_name is empty and setTask
			// shows no counts.
			this.status_name = new String[statusModule.size() - 1];
			for (int i = 0; i < statusModule.size(); i++)
			{
				this.all_status[i] = ((XMLData) statusModule.get(i)).get(
						"status_code").toString();
				if (i > 0)
				{
					this.status_name[i - 1] = ((XMLData) statusModule.get(i))
							.get("display_title").toString()
							+ ": ";
				}
			}
			// The first status code becomes the active filter before the combo box is set to it.
			this.status = all_status[0];
			FComboBox fc_status = (FComboBox) qTable
					.getSubControl("pjly_zt");
			setStatusCbx(fc_status);
			fc_status.addValueChangeListener(new RefValueChange(this));
			fc_status.setValue(status);

			lTable = new FListPanel();
			lTable.create(UNTAX_BILLPLANL_TABLE_ID);
			lTable.setId("up_table");
			panelOutTable = (FPanel) panel.getSubControl("up");
			panelOutTable.add(lTable);

			mxTable = new FListPanel();
			mxTable.create(UNTAX_BILLPLANLIST_TABLE_ID);
			panelOutTable = (FPanel) panel.getSubControl("down");
			panelOutTable.add(mxTable);

			List list = UITools.getControlByType(this, "button");
			for (int i = 0; list != null && i < list.size(); i++)
			{
				((FButton) list.get(i))
						.addMouseListener(new RefMouseAdapter(this));
			}
			//用来显示当前登录用户的信息任务提示
			task = (FLabel) panel.getSubControl("task");
			task.setForeground(new Color(255, 100, 1));
			pageRoller = (FPageRoller) panel.getSubControl("page_detail");
			//获取一页显示行数
			pageRows = pageRoller.getPageRows();
			// The roller calls back into jump when the user changes page, so pageRows must be set
			// before any paging happens.
			pageRoller.setRollable(this);
			//       实现 行选中监听接口
			lTable.addMouseListener(new RefMouseAdapter(this));
			//获取当前功能界面的moduleid
			this.moduleID = getModuleID();
			add(panel);
			//工具栏中启动工作流按钮
			createToolBar();
			Dimension pageSize = Toolkit.getDefaultToolkit().getScreenSize();
			setSize(pageSize);
			setVisible(true);
		}
		catch (Exception err)
		{
			err.printStackTrace();
		}
	}

	//	分页跳转 此方法用来实例化表格的数据
	public int jump(int pageIndex, int pageRows)
	{
		// Stores the requested page and size so a later status change reloads with the same page
		// size; returns the total row count, or 0 if loading threw.
		int ret = 0;
		try
		{
			this.pageIndex = pageIndex;
			this.pageRows = pageRows;
			ret = setTableData(pageIndex, pageRows);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	//设置页面主体的查询数据集合
	public int setTableData(int pageIndex, int pageRows)
	{
		// The service returns a two-element list: element 0 is the total matching row count and
		// element 1 the rows of the requested page. For example, ["45", 20 rows] shows 20 rows and
		// tells the roller there are 45 in total. A null or empty page forces the count to 0. An
		// empty date chooser is sent as "".
		int retCount = 0;
		lTable.removeData();
		try
		{
			String time_bgn = ((FTimeChooser) qTable
					.getSubControl("pjly_rq1")).getValue() == null ? ""
					: ((FTimeChooser) qTable.getSubControl("pjly_rq1"))
							.getValue().toString();
			String time_end = ((FTimeChooser) qTable
					.getSubControl("pjly_rq2")).getValue() == null ? ""
					: ((FTimeChooser) qTable.getSubControl("pjly_rq2"))
							.getValue().toString();
			List temList = BillDistributeBean.findDataByName(pageIndex,
					pageRows, time_bgn, time_end, en, audit, getModuleID(),
					this.status, all_status);
			List result = (List) temList.get(1);
			retCount = Integer.parseInt(temList.get(0).toString());

			if (result == null || result.size() < 1)
			{
				lTable.removeData();
				retCount = 0;
			}
			// Any earlier detail rows belonged to a master row that is no longer shown, so the
			// detail list is cleared on every reload.
			mxTable.removeData();
			lTable.setData(result);
			pageRoller.setTotalRows(retCount);
			//设置用户任务提示

			if (Util.getTaskParm().equals("1"))
			{
				// The task counts are only refreshed when the global task parameter equals "1".
				setTask();
			}
		}
		catch (Exception err)
		{
			err.printStackTrace();
		}
		return retCount;
	}

	/**
	 * A single click loads the detail rows for the current master row, looked up by its chr_id. If
	 * no row is selected or chr_id is absent, the exception is logged and the detail list keeps
	 * its old contents.
	 */
	public void mouseClicked(MouseEvent e)
	{
		try
		{
			if (e.getClickCount() == 1)
			{
				int row = lTable.getCurrentRowIndex();
				XMLData billData = (XMLData) lTable.getDataByIndex(row);
				//根据chr_id 查询 票据分发明细查询
				mxTable.setData(BillDistributeBean
						.findDataListByName(billData.get("chr_id").toString()));
			}
		}
		catch (Exception e1)
		{
			LogClient.error(e1.getMessage());
		}
	}

	/**
	 * The source's id is read through its getId method by reflection; a source without that method
	 * is logged and ignored.
	 */
	public void valueChanged(ValueChangeEvent e)
	{
		String id = "";
		try
		{
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		}
		catch (Exception e1)
		{
			LogClient.error(e1.getMessage());
			return;
		}
		// A status change reloads from the first page at the current page size.
		if (id.equalsIgnoreCase("pjly_zt"))
		{
			this.status = (String) (((FComboBox) qTable
					.getSubControl("pjly_zt")).getValue());
			this.pageIndex = 1;
			setTableData(pageIndex, pageRows);
		}

	}

	//设置任务提示
	public void setTask()
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			XMLData data = BillDistributeBean.getTask(this.getModuleID());
			// Builds one "title: count条" segment per non-initial status, using 0 when the service
			// has no count for that code. For example, titles ["A: ", "B: "] with data {code1: 3}
			// give "A: 3条    B: 0条    ".
			for (int i = 0; i < status_name.length; i++)
			{
				sb.append(status_name[i]);
				if (data.get(all_status[i + 1]) != null)
				{
					sb.append(data.get(all_status[i + 1]).toString() + "条    ");
				}
				else
				{
					sb.append("0条    ");
				}
			}
			task.setTitle(sb.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
