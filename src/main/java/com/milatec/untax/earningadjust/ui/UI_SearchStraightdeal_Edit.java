/*
 * Lets the user search bills for income adjustment and open an adjustment dialog for one of them.
 * The constructor takes the module id from the main window, then initize builds the layout from
 * XML. initize places an upper bill list and a lower detail list and wires the buttons and page
 * roller to this dialog. The find button, jump and a status change all read the same five filter
 * controls and call findDataByName, which returns the total count and the page rows. A single
 * click on an upper row loads its details below, and btn_adjust opens UI_ListAdjust_Edit for
 * exactly one selected bill. pageIndex, pageRows, status and DoMethod are shared between these
 * paths.
 */
package com.milatec.untax.earningadjust.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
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
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.earningadjust.ibs.IBS_EarningAdjust;
import com.milatec.untax.util.RefAdapter;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JDialog;

import org.springframework.beans.factory.BeanFactory;

public class UI_SearchStraightdeal_Edit extends JDialog implements Rollable {
	private static String UNTAX_BILLPLANL_TABLE_ID;  
    private static String UNTAX_BILLPLANL_SEACH_ID;  
    private static String UNTAX_BILLPLANLIST_TABLE_ID; 
	public FListPanel lTable;
	public FListPanel mxTable;
    private FPanel qTable;
    public IBS_EarningAdjust earningadjustBean; 
    public int pageIndex = 1;
	public FPageRoller pageRoller;
	public int pageRows = 20; 
	public int ipageIndex = 1;
	public int ipageRows = 20; 
	/**
	 * Holds the mode passed in by the caller; jump reads it once and then clears it.
	 */
	private String DoMethod;
	public String date1 = "",date2 = "",en="",audit = ""; 
	private UI_ListAdjust_Edit listAdjust_Edit;
	private String[] status_name;
	private String[] all_status;
	/**
	 * Stays null until the status combo first changes, so earlier queries pass a null status.
	 */
	public String status; 
	public String moduleID;
	public UI_EarningAdjust_Main main;
	public  UI_SearchStraightdeal_Edit(UI_EarningAdjust_Main main,String DoMethod){
		super(Global.mainFrame, "收入调整", true);
		// main must not be null, because its module id is read here.
		this.moduleID = main.getModuleID();
		this.ipageIndex=main.pageIndex;
		this.ipageRows=main.pageRows;
		this.DoMethod = DoMethod;
		this.main = main;
		// initize ends by showing this modal dialog, and for a modal JDialog setVisible(true)
		// blocks. The constructor therefore returns only after the dialog is closed.
		initize();
	}

	public void initize(){
		try{
			// The layout file must define panel_main, qTable, up, down, bpanel and page_detail,
			// since each is looked up by id below. A missing one ends initize through the catch.
			UIControlFactory factory = new UIControlFactory("com/milatec/untax/earningadjust/xml/SearchStraightdeal_Edit.xml"); 
			FPanel panel = (FPanel)factory.createControlById("panel_main");
			BeanFactory factoryBean = BeanFactoryUtil.getSpringBeanFactory("com/milatec/untax/earningadjust/conf/EarningAdjust_conf.xml");
			this.earningadjustBean = ((IBS_EarningAdjust)factoryBean.getBean("UnTax.EarningAdjust_Service")); 
			//列表，每条数据--
			this.UNTAX_BILLPLANL_TABLE_ID = "400003004007"; 				
		    this.UNTAX_BILLPLANL_SEACH_ID = "400003004005"; 						
		    this.UNTAX_BILLPLANLIST_TABLE_ID = "400003004008";  
			this.qTable = (FPanel)panel.getSubControl("qTable");
			
			//上列表
			this.lTable = new FListPanel();
			this.lTable.create(UNTAX_BILLPLANL_TABLE_ID); 
			this.lTable.setId("up_table");
			FPanel panelOutTable = (FPanel)panel.getSubControl("up");			
			panelOutTable.add(this.lTable);
			
			//下明细列表
			this.mxTable = new FListPanel();
			this.mxTable.create(UNTAX_BILLPLANLIST_TABLE_ID); 
			panelOutTable = (FPanel)panel.getSubControl("down");
			panelOutTable.add(this.mxTable);
			
			//查询区按钮
			java.util.List qlist = UITools.getControlByType((FPanel)panel.getSubControl("qTable"),"button");			
			// Every button in the query panel and the bottom panel gets a RefAdapter bound to this
			// dialog. Their ids are later matched in click.
			for(int i = 0;qlist!=null && i < qlist.size();i++){
				((FButton)qlist.get(i)).addActionListener(new RefAdapter(this));
			}
			java.util.List list = UITools.getControlByType((FPanel)panel.getSubControl("bpanel"),"button");			
			for(int i = 0;list!=null && i < list.size();i++){
				((FButton)list.get(i)).addActionListener(new RefAdapter(this));
			}
			this.pageRoller = (FPageRoller)panel.getSubControl("page_detail"); 
			// The roller's own page size replaces the default of 20. The roller is given this
			// dialog as its Rollable, so its paging calls reach jump.
			this.pageRows = this.pageRoller.getPageRows();			
			this.pageRoller.setRollable(this);
			lTable.addMouseListener(new RefMouseAdapter(this));
			
			this.getContentPane().add(panel);
			Dimension d = new Dimension(900, 550);
			this.setSize(d);
			// Centres the dialog on screen. For example, a 1920x1080 screen gives a location of
			// (510, 265).
			this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
							 (Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
			this.setVisible(true);
		}catch(Exception err){
			// Setup errors are only printed, so the dialog may never be shown.
			System.out.println("err : "+err.toString());
		}
	} 
	/**
	 * 翻页后的操作
	 */
	public int jump(int pageIndex, int pageRows) {
			// Built with DoMethod "seachStraight", the first jump returns 0 without querying.
			// Clearing DoMethod afterwards makes every later jump, for example to page 2, call
			// setTableData(2, pageRows).
			int ret = 0;
			try { 
				this.pageIndex = pageIndex;
				this.pageRows = pageRows;
				if (!this.DoMethod.equals("seachStraight")) {
					ret = setTableData(pageIndex,pageRows);
				}
				this.DoMethod = "";
			} catch (Exception e) {
				e.printStackTrace();
			}
	        return ret;
	}
	/**
	 * 按查询条件分页查询并显示数据
	 */
	public int setTableData(int pageIndex, int pageRows) { 
			// Clears the upper list first, so a failed query leaves it empty. Returns 0 if the
			// service call or count parsing fails.
			int retCount = 0;
			this.lTable.removeData();
		try{			
			// Each filter control with a null value becomes an empty string before it is passed to
			// the service.
			String time_bgn = ((FTimeChooser)this.qTable.getSubControl("bgndate")).getValue() == null ? "" : ((FTimeChooser)this.qTable.getSubControl("bgndate")).getValue().toString();
			String time_end = ((FTimeChooser)this.qTable.getSubControl("enddate")).getValue() == null ? "" : ((FTimeChooser)this.qTable.getSubControl("enddate")).getValue().toString();
			String payer = ((FTextField)this.qTable.getSubControl("payer")).getValue() == null ? "" : ((FTextField)this.qTable.getSubControl("payer")).getValue().toString();
			String billno = ((FTextField)this.qTable.getSubControl("billno")).getValue() == null ? "" : ((FTextField)this.qTable.getSubControl("billno")).getValue().toString();
			String en_id = ((FTreeAssistInput)this.qTable.getSubControl("en_name")).getValue() == null ? "" : ((FTreeAssistInput)this.qTable.getSubControl("en_name")).getValue().toString();
			XMLData xmlQuery = new XMLData();
	        xmlQuery.put("bill_no", billno);
	        xmlQuery.put("en_id", en_id);
			java.util.List  temList = this.earningadjustBean.findDataByName(pageIndex, pageRows,time_bgn, time_end,en,payer,xmlQuery, null,status,this.all_status,"1");
			// findDataByName returns a two-element list: index 0 holds the total row count and
			// index 1 the rows of the requested page.
			java.util.List result = (java.util.List)temList.get(1);
			retCount = Integer.parseInt(temList.get(0).toString());
			// With no rows, the detail list is cleared too and the roller is told there are 0
			// rows. Otherwise a stale total would still page through nothing.
			if (result == null || result.size() < 1) {
					this.lTable.removeData(); 
					this.mxTable.removeData();
					retCount = 0;
			}
			this.lTable.setData(result);
			this.pageRoller.setTotalRows(retCount);
		}catch(Exception err){
			System.out.println("查询并显示数据 : "+err.toString());
		} 
		return retCount;
	}    
	/**
	 * Finds the source control's id reflectively, then checks it against each known button id in
	 * turn. If the lookup fails, the event is logged and dropped.
	 */
	public void click(ActionEvent e){ 
		String id = ""; 
		try{
			Method m = e.getSource().getClass().getMethod("getId",null);
			id = (String)m.invoke(e.getSource(),null);
		}catch(Exception e1){
			LogClient.error(e1.getMessage());  
			return;
		}    
		
		if(id.equalsIgnoreCase("btn_find")){
			try{		
				String time_bgn = ((FTimeChooser)this.qTable.getSubControl("bgndate")).getValue() == null ? "" : ((FTimeChooser)this.qTable.getSubControl("bgndate")).getValue().toString();
				String time_end = ((FTimeChooser)this.qTable.getSubControl("enddate")).getValue() == null ? "" : ((FTimeChooser)this.qTable.getSubControl("enddate")).getValue().toString();
				String payer = ((FTextField)this.qTable.getSubControl("payer")).getValue() == null ? "" : ((FTextField)this.qTable.getSubControl("payer")).getValue().toString();
				String billno = ((FTextField)this.qTable.getSubControl("billno")).getValue() == null ? "" : ((FTextField)this.qTable.getSubControl("billno")).getValue().toString();
				String en_id = ((FTreeAssistInput)this.qTable.getSubControl("en_name")).getValue() == null ? "" : ((FTreeAssistInput)this.qTable.getSubControl("en_name")).getValue().toString();
				XMLData xmlQuery = new XMLData();
		        xmlQuery.put("bill_no", billno);
		        xmlQuery.put("en_id", en_id);
				// A new search starts again from the first page, with the same filters as
				// setTableData.
				this.pageIndex = 1;
				java.util.List  temList = this.earningadjustBean.findDataByName(pageIndex, pageRows,time_bgn, time_end,en,payer,xmlQuery, null,status,this.all_status,"1");
				java.util.List result = (java.util.List)temList.get(1);
				int retCount = Integer.parseInt(temList.get(0).toString());
				if (result == null || result.size() < 1) { 
						this.lTable.removeData(); 
						this.mxTable.removeData();
						retCount = 0;
				}
				this.lTable.setData(result); 
				this.pageRoller.setTotalRows(retCount); 
			}catch(Exception err){
				System.out.println("find err :"+err.toString());
			}
		} 
		
		// Both no selection and more than one selection show the same prompt. The adjustment
		// dialog opens only when exactly one row is selected.
		if(id.equalsIgnoreCase("btn_adjust")){ 
			try{
				java.util.List slist = this.lTable.getSelectedData(); 
				if(slist.size()<=0){
					new MessageBox( "请选择一条数据！" , 1, 1).show();				
					return;
				}
				if(slist.size()>1){
					new MessageBox( "请选择一条数据！" , 1, 1).show();				
					return;
				} 
				new UI_ListAdjust_Edit(this);
			}catch(Exception err){
				System.out.println("add_row err : "+err.toString());
			}
		} 
		if (id.equalsIgnoreCase("btn_cancel")){	
			try{ 
				dispose();
			}catch(Exception err){
				new MessageBox(err.getMessage(),1,1).show();
			}
		} 
	}
	/**
	 * Only single clicks load details, so double clicks do nothing. The details are fetched by the
	 * chr_id of the upper list's current row. The reflective getId call comes first in the same
	 * try, so if that lookup fails the details are not loaded.
	 */
	public void mouseClicked(MouseEvent e)
	{  
		String id = "";  
		try{  
			Method m = e.getSource().getClass().getMethod("getId",null);
			id = (String)m.invoke(e.getSource(),null);  
			if (e.getClickCount() == 1){
				int row = this.lTable.getCurrentRowIndex();
				XMLData billData = (XMLData)this.lTable.getDataByIndex(row);
				this.mxTable.setData(this.earningadjustBean.findDataListByName(billData.get("chr_id").toString(),null));
			}
		}catch(Exception e1){
			System.out.println("mouseClicked e1 : "+e1.toString()); 
		}
	}

	/**
	 * Uses the same reflective id lookup as click, and ignores the event if it fails.
	 */
	public void valueChanged(ValueChangeEvent e)
	{
		String id = ""; 
		try
		{
			Method m = e.getSource().getClass().getMethod("getId",null);
			id = (String)m.invoke(e.getSource(),null);
		}catch(Exception e1){
			LogClient.error(e1.getMessage()); 
			return;
		} 
		// Changing the status combo re-runs the query from the first page with the new status.
		if (id.equalsIgnoreCase("pjly_zt")) {
			// The combo's value is cast straight to String, so it must hold a string or null.
			status=(String)((FComboBox)this.qTable.getSubControl("pjly_zt")).getValue();
			pageIndex = 1;
			setTableData(pageIndex,pageRows);
		}
	}
}
