/*
 * Builds the bill print plan application screen and keeps its three panels in step with the print
 * plan service. `initize` lays out a query panel, a plan list, a detail list, a status combo box,
 * a task label and a page roller, then loads the first page. Changing the status or paging calls
 * `refreshDb`, which re-queries the list, clears the details and may rewrite the task label. A
 * single click on a plan row loads that plan's details by its `chr_id`. The paging fields below
 * are shared by `refreshDb`, `jump` and `export`.
 */
package com.milatec.untax.billprintmanage.ui;

import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.control.excelexport.FTableExcelExport;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billprintmanage.ibs.IBS_BillPrintPlan;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class UI_BillPrintPlanApply_Main extends FModulePanel implements
		Rollable {
	private static String BillPrintPlanApply_top;
	private static String BillPrintPlanApply_down;
	private static String BillPrintPlanApply_qry;
	private FQueryPanel qTable;
	private FQueryPanel sTable;
	public FListPanel lTable;
	public FListPanel mxTable;
	
	public FComboBox cmbxstatus;

	private FLabel lblTask;

	public void initize() {
		try {
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/untax/billprintmanage/xml/UI_BillPrintPlanApply_Main.xml");

			FPanel panel = (FPanel) factory.createControlById("panel_main");

			// The three view names come from the `BillPrintPlan` section of the configuration and
			// choose the layouts of the query, upper and lower panels.
			BillPrintPlanApply_top = ConfigUtil.getStrViewObject(
					"BillPrintPlan", "main_top");
			BillPrintPlanApply_down = ConfigUtil.getStrViewObject(
					"BillPrintPlan", "main_down");
			BillPrintPlanApply_qry = ConfigUtil.getStrViewObject(
					"BillPrintPlan", "main_qry");

			/** 单据打印计划申请查询面板 */
			qTable = new FQueryPanel();
			qTable.create(BillPrintPlanApply_qry);
			
			FPanel panelOutTable = (FPanel) panel.getSubControl("qTable");
			panelOutTable.add(qTable);

			// A missing or failing `all` parameter leaves the field as an empty string, so the
			// rest of the setup still runs.
			try {
				 all = getParameter("all");
			} catch (Exception err) {
				all = "";
				err.printStackTrace();
			}

			/** 申请计划面版 */
			lTable = new FListPanel();
			lTable.create(BillPrintPlanApply_top);
			panelOutTable = (FPanel) panel.getSubControl("up");
			panelOutTable.add(lTable);

			/** 申请明细面版 */
			mxTable = new FListPanel();
			mxTable.create(BillPrintPlanApply_down);
			panelOutTable = (FPanel) panel.getSubControl("down");
			panelOutTable.add(mxTable);
			
			/** 审核状态控件 */
			cmbxstatus = (FComboBox) panel.getSubControl("cmbxstatus");
			
			// The status list must hold at least one entry, or the `size()-1` array length is
			// negative and setup stops in the outer catch. Entry 0 is the initial combo value and
			// gets no label.
			List statusModule = findModuleStatus();
			String[] all_status = new String[statusModule.size()];
			String[] status_name = new String[statusModule.size()-1];
			for (int i = 0; i < statusModule.size(); i++) {
				all_status[i] = ((XMLData) statusModule.get(i)).get("status_code").toString();
				
				if(i > 0){
					status_name[i-1] = ((XMLData) statusModule.get(i)).get("display_title").toString() + ": ";
				}
			}setStatusCbx(cmbxstatus);
			// The initial value is set before the listener is attached, so this assignment cannot
			// reach `refreshDb` through `RefValueChange`.
			cmbxstatus.setValue(all_status[0]);
			cmbxstatus.addValueChangeListener(new RefValueChange(this));
			
			/** 申请状态描述 */
			lblTask = (FLabel)panel.getSubControl("task");
			lblTask.setForeground(new Color(255,100,1));

			fprRoller = (FPageRoller) panel.getSubControl("page_detail");
			// The page size is taken from the roller before the first `refreshDb`, which sends it
			// as `pageRows`.
			iPageRows = fprRoller.getPageRows();
			fprRoller.setRollable(this);

			add(panel);

			createToolBar();

			this.setSize(java.awt.Toolkit.getDefaultToolkit().getScreenSize());
			// This first load raises `iTimes` from 1 to 2, which lets later `jump` calls from the
			// roller query the service.
			refreshDb();

			lTable.addMouseListener(new RefMouseAdapter(this));
			this.setVisible(true);
			
			System.out.println(this.getModuleID());
		} catch (Exception err) {
			System.out.println("err : " + err.toString());
		}
	}
	
	public void valueChanged(ValueChangeEvent e) {
		this.refreshDb();
	}

	/**
	 * Re-queries one page of plans for the current module and status and returns the total row
	 * count. It returns -1 when anything fails, after emptying both lists and resetting the roller
	 * to zero rows.
	 */
	public int refreshDb() {
		iTimes++;
		XMLData xmlCondition = new XMLData();
		xmlCondition.put("pageIndex", String.valueOf(iPageIndex));
		xmlCondition.put("pageRows", String.valueOf(iPageRows));
		xmlCondition.put("ModuleID", getModuleID());
		xmlCondition.put("Status", cmbxstatus.getValue());
		
		int iCount = 0;
		try {
			Global.mainFrame.setCursor(new java.awt.Cursor(
					java.awt.Cursor.WAIT_CURSOR));
			BeanFactory beanfactory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillPrintPlan_Conf.xml");

			IBS_BillPrintPlan beanBillPrintPlan = (IBS_BillPrintPlan) beanfactory
					.getBean("UnTax.BillPrintPlan_Service");

			List lstData = beanBillPrintPlan.getBillPrintPlanList(xmlCondition);
			if (lstData != null && lstData.size() >= 1) {
				XMLData xmlTmp = (XMLData) lstData.get(0);
				// The total count is carried on the first returned row as `countnum`, not as a
				// separate result.
				iCount = Integer.parseInt(xmlTmp.get("countnum").toString());
			} else {
				lTable.removeData();
				iCount = 0;
			}

			lTable.setData(lstData);
			fprRoller.setTotalRows(iCount);
			
			// Old details are cleared because no plan row is selected after a reload.
			mxTable.removeData();
			
			//设置虚拟任务面板信息
			if(Util.getTaskParm().equals("1"))
			{
				// The task label is only rebuilt when the task parameter is exactly "1". The same
				// condition that selected the page is reused to count plans per status.
				this.setTask(beanBillPrintPlan, xmlCondition);
			}
		} catch (org.springframework.beans.BeansException e) {
			System.out.println("err : " + e.toString());
			iCount = -1;
			lTable.removeData();
			mxTable.removeData();
			fprRoller.setTotalRows(0);
		} catch (Exception e) {
			System.out.println("err : " + e.toString());
			iCount = -1;
			lTable.removeData();
			mxTable.removeData();
			fprRoller.setTotalRows(0);
		} finally {
			Global.mainFrame.setCursor(new java.awt.Cursor(
					java.awt.Cursor.DEFAULT_CURSOR));
		}

		return iCount;

	}
	
	/**
	 * Writes one "title: count条" entry per status after the first into the task label, reading
	 * each count from `getTask` under that status's code. For example, codes "0","1","2" with
	 * titles "X","Y" and data {"1":3} give "X: 3条    Y: 0条    ". If `getTask` throws, the label
	 * shows whatever text was built before the failure.
	 */
	public void setTask(IBS_BillPrintPlan beanBillPrintPlan, XMLData xmlCondition)
	{
		List statusModule = findModuleStatus();
		String[] all_status = new String[statusModule.size()];
		String[] status_name = new String[statusModule.size()-1];
		for (int i = 0; i < statusModule.size(); i++) {
			all_status[i] = ((XMLData) statusModule.get(i)).get("status_code").toString();
			
			if(i > 0){
				status_name[i-1] = ((XMLData) statusModule.get(i)).get("display_title").toString() + ": ";
			}
		}
		
		StringBuffer sb = new StringBuffer();
		try {
			XMLData data = beanBillPrintPlan.getTask(xmlCondition);
			
			for(int i=0; i<status_name.length; i++)
			{
				sb.append(status_name[i]);
				if(data.get(all_status[i+1]) != null)
				{
					sb.append(data.get(all_status[i+1]).toString() + "条    ");
				}
				else
				{
					sb.append("0"+ "条    ");
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		lblTask.setTitle(sb.toString());
		
	}
	
	/**
	 * Called by the page roller. It stores the requested page and returns `refreshDb`'s count, or
	 * -1 while `iTimes` is still 1, before the first load in `initize`.
	 */
	public int jump(int pageIndex, int pageRows) {
		int rtn = -1;

		try {
			iPageIndex = pageIndex;
			iPageRows = pageRows;
			if (iTimes > 1) {
				rtn = refreshDb();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtn;
	}

	/**
	 * Exports the plan list to Excel together with the roller's paging state.
	 */
	public void export() {
		new FTableExcelExport(this.fprRoller, this.lTable)
				.ftableExportWithView();
	}

	public void mouseClicked(MouseEvent e) {
		String id = "";

		try {
			Global.mainFrame.setCursor(new java.awt.Cursor(
					java.awt.Cursor.WAIT_CURSOR));
			// The source's `getId` is looked up by reflection, so any source without a public
			// no-argument `getId` drops into the catch.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);

			// Only single clicks load details; the detail query uses the selected row's `chr_id`
			// as its `Condition`.
			if (e.getClickCount() == 1) {
				XMLData retData = (XMLData) this.lTable.getCurrentRow();

				XMLData xmlCondition = new XMLData();

				// 设置条件
				xmlCondition.put("Condition", retData.get("chr_id").toString());

				BeanFactory beanfactory = BeanFactoryUtil
						.getBeanFactory("com/milatec/untax/billprintmanage/conf/BillPrintPlan_Conf.xml");

				IBS_BillPrintPlan beanBillPrintPlan = (IBS_BillPrintPlan) beanfactory
						.getBean("UnTax.BillPrintPlan_Service");

				List lstData = beanBillPrintPlan
						.getBillPrintPlanDetail(xmlCondition);

				this.mxTable.setData(lstData);

			}
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			// The early return skips the trace print below, but the finally block still restores
			// the default cursor.
			return;
		} finally {
			Global.mainFrame.setCursor(new java.awt.Cursor(
					java.awt.Cursor.DEFAULT_CURSOR));
		}
		System.out.println(" mouseclicked -> " + id);

	}

	/**
	 * Counts `refreshDb` calls starting from 1; `jump` treats any value above 1 as meaning the
	 * screen has loaded.
	 */
	public int iTimes = 1;

	public String all = "";

	public int iPageIndex = 0;

	public FPageRoller fprRoller;

	public int iPageRows = 0;

	public String sSeach = "";

	public String selecttreesql = "";

}
