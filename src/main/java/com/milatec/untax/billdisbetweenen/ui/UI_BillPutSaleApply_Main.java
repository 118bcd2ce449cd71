/*
 * Shows a paged list of bills with a detail grid, loaded through a sale-apply service bean from a
 * Spring config file and laid out from an XML file. initize reads module parameters and builds the
 * query panel, header list and detail list, then sets up the status arrays, status combo, page
 * roller and task label. setTableData queries one page using the date controls, the selected
 * status and the mainsql parameter. A single click on a header row loads its detail lines with the
 * area parameter. jump and valueChanged both reload through setTableData and share the pageIndex
 * and pageRows fields.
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
import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.billdisbetweenen.ibs.IBS_BillPutSaleApply;
import com.milatec.untax.frame.UT_UntaxFrame;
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

public class UI_BillPutSaleApply_Main extends UT_UntaxFrame implements Rollable
		{
	private static String UNTAX_BILLPLANL_TABLE_ID;
	private static String UNTAX_BILLPLANL_SEACH_ID;
	private static String UNTAX_BILLPLANLIST_TABLE_ID;
 	public FQueryPanel qTable;
	public FListPanel lTable;
	public FListPanel mxTable;
	private FTreeAssistInput en_id;
	public IBS_BillPutSaleApply billPutSaleApplyBean;

	public int pageIndex=1;
	public FPageRoller pageRoller;
	/**
	 * Starts at 0 until initize copies the page roller's size; jump then keeps it current.
	 */
	public int pageRows=0;
	
	public String date1="";
	public String date2="";
	/**
	 * The en field is not read by setTableData, which declares its own empty en.
	 */
	public String en="";
	public String audit="";
	private FLabel task;		//状态参数
	private String[] status_name;
	public String[] all_status;
	public String status;		
    public String moduleID;
    /**
     * The mainsql module parameter is forwarded unchanged to every header query.
     */
    private String mainsql="";
    public String selecttreesql="";
	/**
	 * The area module parameter is forwarded to every detail query in mouseClicked.
	 */
	public String area="";
	
 	public void initize() {
		try {
			com.milatec.pf.control.UIControlFactory factory = 
				new com.milatec.pf.control.UIControlFactory(
						"com/milatec/untax/billdisbetweenen/xml/BillPutSaleApply_Main.xml");
			FPanel panel = (FPanel) factory.createControlById("panel_main");
			
			BeanFactory factoryBean=BeanFactoryUtil.getSpringBeanFactory("com/milatec/untax/billdisbetweenen/conf/BillPutSaleApply_Conf.xml");
			billPutSaleApplyBean=(IBS_BillPutSaleApply)factoryBean.getBean("UnTax.BillPutSaleApply_Service");
			mainsql = getParameter("mainsql");
			selecttreesql = getParameter("selectsql");
			area = getParameter("area");
			
			// The header view id is fixed here, while the search and detail ids come from the
			// "billputSale" config section.
			UNTAX_BILLPLANL_TABLE_ID ="400005002012";
			
			UNTAX_BILLPLANL_SEACH_ID = ConfigUtil.getStrViewObject(
					"billputSale", "search_id");
			UNTAX_BILLPLANLIST_TABLE_ID = ConfigUtil.getStrViewObject(
					"billputSale", "tableList_id");
			
			//查询数据
			qTable = new FQueryPanel();
		   qTable.create(UNTAX_BILLPLANL_SEACH_ID);
		   FPanel panelOutTable = (FPanel) panel.getSubControl("qTable"); 
		   panelOutTable.add(qTable);
		   
			//票据信息表格ID
			lTable = new FListPanel();
			lTable.create(UNTAX_BILLPLANL_TABLE_ID);
			lTable.setId("up_table");
			panelOutTable = (FPanel) panel.getSubControl("up");
			panelOutTable.add(lTable);
			
		   // Adds a read-only column with id "status" to the header list after the list has been
		   // created from its view id.
		   FBaseTableColumn myColumnbillType = new FBaseTableColumn();
		   myColumnbillType.setId("status");
		   myColumnbillType.setTitle("缴款书状态");
		   myColumnbillType.setEditable(false);
		   lTable.addColumn(myColumnbillType);
 
			//票据交易流水数据
			mxTable = new FListPanel();
			mxTable.create(UNTAX_BILLPLANLIST_TABLE_ID);
			panelOutTable = (FPanel) panel.getSubControl("down");
			panelOutTable.add(mxTable);
			
			//表头数据
			List statusModule = this.findModuleStatus();		//当前功能的状态信息
			if (statusModule == null || statusModule.size() == 0) {
			    throw new Exception("获取当前功能界面状态失败！");
			}
			
			// all_status keeps every status code; status_name skips the first one, so name i
			// labels all_status[i + 1].
			all_status = new String[statusModule.size()];
			status_name = new String[statusModule.size() - 1];
			for(int i = 0; i < statusModule.size(); i ++){
			    all_status[i] = ((XMLData)statusModule.get(i)).get("status_code").toString();			//所有的状态对应的值
			    if(i > 0){
			        status_name[i - 1] = ((XMLData)statusModule.get(i)).get("display_title").toString() + ": ";
			    }
			}
			
			//注册事件
			List list1 = UITools.getControlByType(this, "button");
			// Each button found under this panel forwards clicks to mouseClicked.
			for(int i = 0; list1 != null && i < list1.size(); i++){
			    ((FButton)list1.get(i)).addMouseListener(new RefMouseAdapter(this));
			}
			
			//状态
			status = all_status[0];			
			FComboBox fc_status = (FComboBox)qTable.getSubControl("pjly_zt");
			setStatusCbx(fc_status);
			fc_status.addValueChangeListener(new RefValueChange(this));
			fc_status.setValue(status);
			
			this.task = (FLabel)panel.getSubControl("task");
			this.task.setForeground(new Color(255 , 100, 1) );		//设置颜色
			
			//翻页
			this.pageRoller = (FPageRoller) panel.getSubControl("page_detail");
			this.pageRows = pageRoller.getPageRows();
			pageRoller.setRollable(this);
		    lTable.addMouseListener(new RefMouseAdapter(this));		//监听
		    
			
			moduleID = this.getModuleID();			//当前节点模块的ID
			
			add(panel);
		    createToolBar();


			Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
			this.setSize(dim);
			setVisible(true);
		} catch (Exception err) {
			err.printStackTrace();
		}
	}
 	
	// 翻页
	public int jump(int pageIndex, int pageRows) {
		int ret = 0;
		try {
			this.pageIndex=pageIndex;
			this.pageRows=pageRows;
		    ret = setTableData(pageIndex,pageRows);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
    
    
	//查询表格信息
	public int setTableData(int pageIndex,int pageRows) {
		int retCount = 0;
		// Cleared outside the try so a failing query still leaves no stale rows.
		this.lTable.removeData();
		try {
			String time_bgn=((FTimeChooser)qTable.getSubControl("pjly_rq1")).getValue()==null?"":((FTimeChooser)qTable.getSubControl("pjly_rq1")).getValue().toString();
			String time_end=((FTimeChooser)qTable.getSubControl("pjly_rq2")).getValue()==null?"":((FTimeChooser)qTable.getSubControl("pjly_rq2")).getValue().toString();
			// This local variable hides the field, so the service always receives an empty value
			// for this argument.
			String en="";
			// The service result is a two-element list: the total row count, then the rows of the
			// requested page.
			List temList = billPutSaleApplyBean.findDataByName(pageIndex, pageRows,time_bgn,time_end,en,audit, getModuleID(), status, all_status,mainsql);	
			List result = (List) temList.get(1);
			retCount = Integer.parseInt(temList.get(0).toString());
			// An empty page sets the total to 0 so the roller reports no pages.
			if (result == null||result.size() < 1) {
				this.lTable.removeData();
				retCount = 0;
			}
			// The detail list is emptied because no header row is selected after a reload.
			this.mxTable.removeData();
			lTable.setData(result);   // 添加相应的信息
			pageRoller.setTotalRows(retCount); //设置信息总数
			if(Util.getTaskParm().equals("1"))
			setTask();
		} catch (Exception err) {
			err.printStackTrace();
		}
		return retCount;
		}
 
	
	/**
	 * A single click loads the detail lines of the selected header row, looked up by chr_id and
	 * the area parameter. Errors such as a missing chr_id are logged and the click is dropped.
	 */
	public void mouseClicked(MouseEvent e) { 
        String id = "";
        try {
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);
            if (e.getClickCount() == 1) {
                // 单击事件  
            	int row = lTable.getCurrentRowIndex();
            	XMLData billData = (XMLData) lTable.getDataByIndex(row);
    			mxTable.setData(billPutSaleApplyBean.findDataListByName(billData
						.get("chr_id").toString(),area));
            }
            
        }
        catch (Exception e1) {
            com.milatec.pf.util.interfaces.LogClient.error(e1.getMessage());
            return;
        }
    } 
	  
	/**
	 * Only the pjly_zt combo, matched ignoring case, changes the status filter; other sources do
	 * nothing.
	 */
	public void valueChanged(ValueChangeEvent e) {
		String id = "";
		
		try {
		    Method m = e.getSource().getClass().getMethod("getId", null);
		    id = (String)m.invoke(e.getSource(), null);
		}
		catch (Exception e1) {
		    com.milatec.pf.util.interfaces.LogClient.error(e1.getMessage());
		    return;
		}
		
		if (id.equalsIgnoreCase("pjly_zt")) {
		    this.status = (String)((FComboBox)qTable.getSubControl("pjly_zt")).getValue();
		    // The reload keeps the current page size; the page is reset to 1 here.
		    this.pageIndex = 1;
		    this.setTableData(this.pageIndex, this.pageRows);
		}
	}
	
	/**
	 * Builds the task label from the service counts, pairing each label with the status code one
	 * position later. A missing count is shown as 0, and a module with only one status produces an
	 * empty title.
	 */
	public void setTask(){
	    try{
	        StringBuffer sb = new StringBuffer();
	        XMLData data = billPutSaleApplyBean.getTask(this.getModuleID());
	        for(int i = 0; i < status_name.length; i ++){
	            sb.append(status_name[i]);
	            if(data.get(all_status[i + 1]) != null)
	                sb.append(data.get(all_status[i + 1]).toString() + "条    ");
	            else
	                sb.append("0条    ");
	        }
	        this.task.setTitle(sb.toString());
	    }catch(Exception e){
	        e.printStackTrace();
	    }
	}
}
