/*
 * Builds the main frame that lists bills by workflow status, with a search panel, an upper bill
 * list, a lower detail list and a page roller. initize reads the status list from findModuleStatus
 * to fill the status arrays and combo, then wires the tables, buttons and task label.
 * setTableData, called from jump and valueChanged, queries with the search values, the module id
 * and the chosen status, and a single click on a bill loads its detail rows.
 * UI_NewUnEarningManage_Edit reads pageIndex, pageRows and the module id from this frame when it
 * opens. printOrderData sends chosen bills to print and reloads.
 */
package com.milatec.untax.newunearningmanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.collection.ui.UI_CollectionFrame;
import com.milatec.untax.newunearningmanage.ibs.IBS_NewUnEarningManage;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.BeanFactory;

@SuppressWarnings("rawtypes")
public class UI_NewUnEarningManage_Main extends UI_CollectionFrame implements com.milatec.pf.control.Rollable
{
	private static final long 	serialVersionUID = 1L;
	private static String 		UNTAX_BILLPLANL_TABLE_ID;
	private static String 		UNTAX_BILLPLANL_SEACH_ID;
	private static String 		UNTAX_BILLPLANLIST_TABLE_ID;

	public FQueryPanel 			qTable;				//查询panel
	public FListPanel 			lTable;				//上面table
	public FListPanel 			mxTable;			//下面table

	public IBS_NewUnEarningManage NewUnEarningManageBean;

	public int 					pageIndex = 1;			//页数
	public FPageRoller			pageRoller;
	public int 					pageRows = 20;			//行数

	public String 				date1 = "";
	public String 				date2 = "";
	public String 				en = "";
	public String 				audit = "";
	private FLabel 				task; 
	/**
	 * status_name[i] is the label for all_status[i + 1]; all_status[0] has no label and is left
	 * out of the task line.
	 */
	private String[] status_name;
	private String[] all_status;
	/**
	 * Current status code sent with each query; it starts as all_status[1].
	 */
	public String status;
	public String moduleID;
	public FBaseTableColumn colTemp;
    public String columnId;
    public String columnTitle;
    public int columnWidth;
    boolean blflag = false;
    public FComboBox orderPrint;
    public String XMLEditPath = "com/milatec/untax/bankdataadmin/xml/FactAcceptDataAdmin_Edit.xml";

	public void initize()
    {
        try
        {
        	UIControlFactory factory = new UIControlFactory("com/milatec/untax/newunearningmanage/xml/NewUnEarningManage_Main.xml");
         	FPanel panel = (FPanel)factory.createControlById("panel_main");
 			BeanFactory factoryBean =
 			 BeanFactoryUtil.getSpringBeanFactory(
 			  "com/milatec/untax/newunearningmanage/conf/NewUnEarningManage_Conf.xml");
 			//      获得IBS_NewUnEarningManage的spring实例
	        NewUnEarningManageBean = (IBS_NewUnEarningManage)factoryBean.
             getBean("UnTax.NewUnEarningManage_Service");
         	UNTAX_BILLPLANL_TABLE_ID = "400003104002";
        	UNTAX_BILLPLANL_SEACH_ID = "400003104001";
        	UNTAX_BILLPLANLIST_TABLE_ID = "400003104003";
       //=================查询面板=========================================            
            qTable = new FQueryPanel();
            qTable.create(UNTAX_BILLPLANL_SEACH_ID);
            FPanel panelOutTable = (FPanel)panel.getSubControl("qTable");
            panelOutTable.add(qTable);
            List statusModule = findModuleStatus();
            // An empty or missing status list stops initize with the message shown by the catch.
            if (statusModule == null || statusModule.size() == 0) throw new Exception("获取当前功能界面状态失败！");
            // Three statuses with codes C0, C1 and C2 give all_status {C0, C1, C2} and a
            // status_name of two entries, the titles of C1 and C2, each followed by ": ". With a
            // single status, all_status[1] below throws and the catch reports it.
            all_status = new String[statusModule.size()]; //全状态数组(状态码)
            status_name = new String[statusModule.size()-1];//任务明细数组(状态名称)
            for (int i=0;i<statusModule.size();i++)
            {
                all_status[i] = ((XMLData)statusModule.get(i)).get("status_code").toString();
                if (i>0) status_name[i-1] = ((XMLData)statusModule.get(i)).get("display_title").toString() + ": ";
            }
            status = all_status[1];
            FComboBox fc_status = (FComboBox)qTable.getSubControl("flowstatus");
            setStatusCbx(fc_status);
            fc_status.addValueChangeListener(new RefValueChange(this));
            fc_status.setValue(status);
            // orderprint_flag changes also reach valueChanged, which reloads the current page.
            orderPrint = (FComboBox) panel.getSubControl("orderprint_flag");
            orderPrint.addValueChangeListener(new RefValueChange(this));
            orderPrint.setVisible(true);            
        //=================增加listpanel==================================  
			//上
			lTable = new FListPanel();
			lTable.create(UNTAX_BILLPLANL_TABLE_ID);
			lTable.setId("up_table");
			panelOutTable = (FPanel) panel.getSubControl("up");
			panelOutTable.add(lTable);
			//下
			mxTable = new FListPanel();
			mxTable.create(UNTAX_BILLPLANLIST_TABLE_ID);
			panelOutTable = (FPanel)panel.getSubControl("down");
			panelOutTable.add(mxTable);
            //按钮事件
            List list1= com.milatec.pf.control.UITools.getControlByType(this,"button");
            for (int i = 0; list1!= null && i < list1.size(); i++){
            	System.out.println(i+" "+list1.get(i).toString());
            	((FButton)list1.get(i)).addMouseListener(new RefMouseAdapter(this));
            }  
         	task = (FLabel)panel.getSubControl("task");
         	task.setForeground(new Color(255, 100, 1));
         	// The task counts appear only when the task parameter is "1"; setTask needs the status
         	// arrays filled above.
         	if (Util.getTaskParm().equals("1")) setTask();            
			pageRoller = (FPageRoller)panel.getSubControl("page_detail");
			// The roller's row count replaces the default 20 before this frame becomes its
			// Rollable.
			pageRows = pageRoller.getPageRows();
			pageRoller.setRollable(this);
			//增加单击
			lTable.addMouseListener(new RefMouseAdapter(this));
			moduleID = getModuleID(); 
			add(panel);
			createToolBar();
			this.setSize(Toolkit.getDefaultToolkit().getScreenSize());
			this.setVisible(true);

        }
        catch (Exception err)
        {
        	System.out.println("err : " + err.toString());
        	new MessageBox(err.toString(),3,1).show();
        }
    }
	public int jump(int pageIndex,int pageRows)
	{
		int ret = 0;
		try
		{
			this.pageIndex = pageIndex;
			this.pageRows = pageRows;
			// Unlike the dialog, this frame reloads on every page change.
			ret = setTableData(pageIndex,pageRows);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}
	//查询表体
	public int setTableData(int pageIndex,int pageRows)
	{
		int retCount = 0;
		// Both tables are cleared before the query, so on failure they stay empty while the roller
		// keeps its last total.
		mxTable.removeData();
		lTable.removeData();
		try
		{
			// The whole search panel's data is sent as the query XMLData, and the dates and payer
			// are also read out as separate arguments.
			XMLData xmlQuery = qTable.getData();
            String time_bgn = ((FTimeChooser) qTable
				    .getSubControl("bgndate")).getValue() == null ? "": (((FTimeChooser) qTable.getSubControl("bgndate")).getValue()
				    .toString());    
			String time_end=((FTimeChooser) qTable
				    .getSubControl("enddate")).getValue() == null ? "": (((FTimeChooser) qTable.getSubControl("enddate")).getValue()
				    .toString());   
			String payer = ((FTextField) qTable
					.getSubControl("payer")).getValue() == null ? ""
					: ((FTextField) qTable.getSubControl("payer"))
					.getValue().toString();
			// Passes the module id and "0". Element 0 of the answer is the total count and element
			// 1 the rows, so ["130", 20 rows] shows 20 rows and tells the roller that 130 exist.
			List temList = NewUnEarningManageBean.findDataByName(pageIndex,
					pageRows, time_bgn, time_end, en, payer, xmlQuery, getModuleID(), status, all_status,"0");
			
			List result = (List) temList.get(1);
			retCount = Integer.parseInt(temList.get(0).toString());
			// No rows forces a count of 0, whatever element 0 said.
			if (result == null || result.size() < 1) {
				lTable.removeData();
				retCount = 0;
			}
			lTable.setData(result);
			pageRoller.setTotalRows(retCount);
		}
		catch (Exception err)
		{
			System.out.println("查询并显示数据 : " + err.toString());
		}
		return retCount;
	}
    public void mouseClicked(MouseEvent e)
    {
		String id = "";
		try
		{
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String)m.invoke(e.getSource(), null);
            if (e.getClickCount() == 1)
            {
    			// The detail comes from findNewEarningMainList with the chosen bill's chr_id;
    			// double clicks do nothing.
    			int row = lTable.getCurrentRowIndex();
    			XMLData billData =(XMLData)lTable.getDataByIndex(row);
                mxTable.setData(NewUnEarningManageBean.findNewEarningMainList(billData.get("chr_id").toString()));
            }
            else if (e.getClickCount() == 2)
            {
            }
		}
		catch(Exception e1)
		{
			// Any failure here is logged and the detail table is cleared.
			mxTable.removeData();
			LogClient.error(e1.getMessage());
			return;
		}
    }
	public void valueChanged(ValueChangeEvent e) 
	{
		String id = "";
		try
		{
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String)m.invoke(e.getSource(), null);
		}
		catch(Exception e1)
		{
			LogClient.error(e1.getMessage());
			return ;
		}
		// Any value change reloads the list, orderprint_flag at the current page. status changes,
		// and paging starts again from page 1, only for flowstatus.
		if (id.equalsIgnoreCase("flowstatus"))
		{
            status = (String)((FComboBox)qTable.getSubControl("flowstatus")).getValue();
            pageIndex = 1;
		}      
    	setTableData(pageIndex,pageRows);
	}
    /**
     * Builds one label of "title: count条" pairs, one for each status after the first, reading each
     * count from getTask under that status code; a missing code counts 0. For status_name {"A: "}
     * and a count of 5 under all_status[1], the label reads "A: 5条    ".
     */
    public void setTask() 
	{
	    try
		{
	        StringBuffer sb = new StringBuffer();
	        XMLData data = NewUnEarningManageBean.getTask(getModuleID());
	        for(int i = 0;i < status_name.length;i++)
	        {
	            sb.append(status_name[i]);
	            if (data.get(all_status[i + 1]) != null)
	            {
	                sb.append(data.get(all_status[i + 1]).toString()+"条    ");
	            }else{
	                sb.append("0条    ");
	            }
	        }    
			task.setTitle(sb.toString());
		}
	    catch(Exception e){
	    	// On a failure the label keeps its old text and the trace is printed.
	    	e.printStackTrace();
	    }
	}
    /*批量打印*/
    public void printOrderData(List data,String report_id) throws Exception
    {
        // Joins each row's chr_id with commas and no trailing comma, so rows a, b, c give "a,b,c"
        // and an empty list gives an empty string. A row without chr_id makes toString throw out
        // of the method.
        StringBuffer stringbuffer = new StringBuffer();
        for(int i=0;i<data.size();i++)
        {
            Map mpdata  = (Map)data.get(i);
            if(i==data.size()-1)
            {
                stringbuffer.append(mpdata.get("chr_id").toString());
            }
            else
            {
                stringbuffer.append(mpdata.get("chr_id").toString()).append(",");
            }
        }
        //打印实现
        Map map  = new HashMap();
        map.put("chrid", stringbuffer.toString());
        // Printing comes first, then PrinitOrder gets the same rows, then the confirmation and a
        // reload of the current page. A failure in either call throws before the message and the
        // reload.
        PrintData(report_id, map);
        NewUnEarningManageBean.PrinitOrder(data);
        new MessageBox("选择的拨款单据已送到后台打印！",3,1).show();
        //刷新list
        setTableData(pageIndex, pageRows);

    }
}
