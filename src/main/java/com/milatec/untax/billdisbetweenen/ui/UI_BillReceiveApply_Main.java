/*
 * Builds a paged bill-receive screen from an XML layout: a query panel with a status combo, a
 * header list whose rows are paged, and a detail list that fills for the clicked header row.
 * initize must run first; it loads the service bean, reads the table and search ids from config,
 * fills the status arrays and wires the mouse, value-change and paging listeners to this panel.
 * Paging through jump and status changes both go through setTableData. That method reads the two
 * date pickers, asks the service for one page plus a total count, clears the detail list and, when
 * task display is on, refreshes the pending-task label through setTask.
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
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billdisbetweenen.ibs.IBS_BillReceiveApply;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class UI_BillReceiveApply_Main extends FModulePanel implements Rollable {
	//源清单表格的id
	private static  String UNTAX_BILLPLANL_TABLE_ID;
	//查询面板的id
	private static  String UNTAX_BILLPLANL_SEACH_ID;
	//明细表格的id
	private static  String UNTAX_BILLPLANLIST_TABLE_ID;


	/**
	 * 查询面板控件
	 */
	public FQueryPanel qTable;
	/**
	 * 源清单表格控件
	 */
	public FListPanel lTable;
	/**
	 * 明细表格控件
	 */
	public FListPanel mxTable;


	/**
	 * bean对象
	 */
	public IBS_BillReceiveApply billReceiveApplyBean;
	/**
	 * 当前页数
	 */
	public int pageIndex = 1;
	/**
	 * 分页控件
	 */
	public FPageRoller pageRoller;
	/**
	 * 一页的数据量
	 */
	public int pageRows =0;

	public String date1 = "";

	public String date2 = "";

	/**
	 * Passed unchanged to every findDataByName call in setTableData.
	 */
	public String en = "";

	public String audit = "";
	/**
	 * 显示当前节点下待办任务的数量标签
	 */
	private FLabel task;

	/**
	 * Holds one label per status after the first, so status_name[i] pairs with all_status[i+1];
	 * three statuses give all_status length 3 and status_name length 2.
	 */
	private String[] status_name;
	public String[] all_status;
	public String status  ;	               //当前级次的状态
	public String moduleID ;               //当前模块的ID
	public String selecttreesql = "";


	public void initize() {

		// Any failure below, including an empty status list, is only printed, and the controls
		// after the failing step stay null.
		try {
			//初始化ui界面
			UIControlFactory  uiFactory = new UIControlFactory("com/milatec/untax/billdisbetweenen/xml/BillReceiveApply_Main.xml");
			FPanel panel = (FPanel)uiFactory.createControlById("panel_main");

			BeanFactory beanFactory = BeanFactoryUtil.getSpringBeanFactory("com/milatec/untax/billdisbetweenen/conf/BillReceiveApply_Conf.xml");
			this.billReceiveApplyBean = (IBS_BillReceiveApply)beanFactory.getBean("UnTax.BillReceiveApply_Service");

			UNTAX_BILLPLANL_TABLE_ID = ConfigUtil.getStrViewObject("billreceive", "table_id");
			UNTAX_BILLPLANL_SEACH_ID = ConfigUtil.getStrViewObject("billreceive", "search_id");
			UNTAX_BILLPLANLIST_TABLE_ID = ConfigUtil.getStrViewObject("billreceive", "tableList_id");
			//*************************************************************
			//设置查询面板
			qTable = new FQueryPanel();
			qTable.create(UNTAX_BILLPLANL_SEACH_ID);

			FPanel panelOutTable = (FPanel)panel.getSubControl("qTable");
			panelOutTable.add(qTable);

			selecttreesql  = this.getParameter("selectsql");
			List resultTemp =this.findModuleStatus();
			// An empty result is rejected because status_name is sized size()-1 and status takes
			// element 0.
			if(resultTemp==null || resultTemp.size()==0)throw new Exception("获取当前功能界面状态失败！");
			all_status = new String[resultTemp.size()];
			status_name = new String[resultTemp.size()-1];
			for(int i=0;i<resultTemp.size();i++){
				all_status[i] =((XMLData) resultTemp.get(i)).get("status_code").toString();
				// Entry 0 gets no label: its code becomes the default status, while each later
				// entry gets a "title: " label for the task counter.
				if (i>0)status_name[i-1] =((XMLData) resultTemp.get(i)).get("display_title").toString()+": ";
			}
			status  = all_status[0];

			FComboBox fc_status = ((FComboBox)qTable.getSubControl("pjly_zt"));
			setStatusCbx(fc_status);
			fc_status.addValueChangeListener(new RefValueChange(this));
			fc_status.setValue(status);

			lTable = new FListPanel();
			lTable.create(UNTAX_BILLPLANL_TABLE_ID);
			lTable.setId("up_table");
			panelOutTable = (FPanel)panel.getSubControl("up");
			panelOutTable.add(lTable);
			//*************************************************
			//显示明细的表格

			mxTable = new FListPanel();
			mxTable.create(UNTAX_BILLPLANLIST_TABLE_ID);
			panelOutTable = (FPanel)panel.getSubControl("down");
			panelOutTable.add(mxTable);
			//*************************************************
			//设置按钮功能
			List btnList = UITools.getControlByType(this, "button");
			// A null button list skips the loop instead of failing.
			for (int i = 0; btnList != null && i < btnList.size(); i++) {

				FButton tabBtn = (FButton) btnList.get(i);
				tabBtn.addMouseListener(new RefMouseAdapter(this));
			}
			//设置显示节点下待办任务数量的标签控件
			this.task =(FLabel)panel.getSubControl("task");
			task.setForeground(new Color(255,100,1));

			//***********************************************************
			//设置分页控件
			pageRoller = (FPageRoller)panel.getSubControl("page_detail");
			// Starts from the roller's own page size; jump overwrites it on each page request.
			pageRows = pageRoller.getPageRows();

			pageRoller.setRollable(this);

			lTable.addMouseListener(new RefMouseAdapter(this));
			//获取当前模块的ID
			moduleID = this.getModuleID();

			add(panel);
			this.createToolBar();
			this.setSize(Toolkit.getDefaultToolkit().getScreenSize());
			this.setVisible(true);


		} catch (Exception err) {
			err.printStackTrace();
		}
	}
	/**
	 * Keeps the requested page and size. Returns the total row count, or 0 if loading fails.
	 */
	public int jump(int pageIndex, int pageRows)

	{

		// Stays 0 if setTableData throws, so the roller gets 0 rows.
		int ret = 0;
		try{
			this.pageIndex = pageIndex; //得到转到页的索引
			this.pageRows = pageRows; //得到一页的数据量

			ret = setTableData(this.pageIndex, pageRows); // 用到就要设置表格数据
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * 设置 头表格数据
	 * @param pageIndex
	 * @param pageRows
	 */
	public int setTableData(int pageIndex, int pageRows) {

		int retCount = 0;
		// Cleared before the query so that a failed query leaves the header list empty rather than
		// stale.
		lTable.removeData();
		try {
			// An unset picker sends an empty string to the service instead of null.
			String time_bgn = (((FTimeChooser)qTable.getSubControl("pjly_rq1")).getValue()==null? ""
					:((FTimeChooser)qTable.getSubControl("pjly_rq1")).getValue().toString());
			String time_end = (((FTimeChooser)qTable.getSubControl("pjly_rq2")).getValue()==null? ""
					:((FTimeChooser)qTable.getSubControl("pjly_rq2")).getValue().toString());

			List all_result = billReceiveApplyBean.findDataByName(pageIndex, pageRows, time_bgn, time_end, en, audit, getModuleID(), status,all_status);

			// The service result is a two-item list: index 0 holds the total row count and index 1
			// the rows of the requested page.
			List result = (List) all_result.get(1);
			//设置到头表格
			retCount = Integer.parseInt(all_result.get(0).toString());

			// An empty page forces the count to 0, so the roller shows no pages even if the
			// service reported a total.
			if (result==null || result.size()<1){
				lTable.removeData();
				retCount = 0;
			}

			// Details belong to the previous header selection, so they are cleared whenever the
			// header list is reloaded.
			mxTable.removeData();//如果当前显示了明细，先把原来明细数据清空
			lTable.setData(result);

			pageRoller.setTotalRows(retCount);

			//如果开启了待办数量显示
			if(Util.getTaskParm().equals("1")){
				//设置显示节点下待办任务数量的标签控件
				this.setTask();
			}
			return retCount;
		} catch (Exception err) {
			err.printStackTrace();
			return retCount;
		}



	}

	public void mouseClicked(MouseEvent e) {
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);


			if (e.getClickCount() == 1) {

				//点击头表格后，获取所选行的明细到明细表格
				int row = lTable.getCurrentRowIndex();//得到选择的行
				XMLData billData = (XMLData)lTable.getDataByIndex(row);
				//以chr_id为参数查询明细
				mxTable.setData(billReceiveApplyBean.findDataListByName(billData.get("chr_id").toString()));

			}
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
		}

	}

	public void valueChanged(ValueChangeEvent e) {
		String id ="";
		try {
			Method m = e.getSource().getClass().getMethod("getId",null);
			id= (String)m.invoke(e.getSource(), null);
		} catch(Exception e1){
			LogClient.error(e1.getMessage());
			return;
		}
		// Only the status combo triggers a reload, from the first page with the current page size.
		if(id.equalsIgnoreCase("pjly_zt")){
			// The new status replaces the current one and paging restarts at page 1, since the old
			// page index may not exist under the new filter.
			status  = (String)((FComboBox)qTable.getSubControl("pjly_zt")).getValue();
			pageIndex = 1;
			setTableData(pageIndex, pageRows);
		}

	}
	public void setTask(){
		try{
			StringBuffer sb = new StringBuffer();
			XMLData data = billReceiveApplyBean.getTask(this.getModuleID());
			// Builds one "title: n条    " segment per status after the first, using the count
			// stored under that status code and 0 when it is absent; two such statuses with counts
			// 5 and none give "A: 5条    B: 0条    ".
			for(int i=0;i<status_name.length;i++){
				sb.append(status_name[i]);
				if(data.get(all_status[i+1])!=null)
					sb.append(data.get(all_status[i+1]).toString()+"条    ");
				else
					sb.append("0条    ");
			}
			task.setTitle(sb.toString());
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
