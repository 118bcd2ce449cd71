/*
 * A Swing frame for taking bank-issued collection data and browsing what has been received.
 * initize builds the layout from an XML file, gets the IBS_BankGetCollectionData bean and the four
 * panels, then calls refreshDb for the first load. refreshDb fills the downloadable-file list for
 * the chosen status and, unless the query's flowstatus is "0", fills the header list. Changing the
 * status combo or clicking the btn_search control reloads. A left single click on a header loads
 * its details. doGet sends the data_url of each checked file to the bank interface service and
 * then reloads.
 */
package com.milatec.untax.bankinterface.bankgetcollectdata.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.framework.systemmanager.FToolBarPanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.bankinterface.bankgetcollectdata.ibs.IBS_BankGetCollectionData;
import com.milatec.untax.collection.ibs.IBS_BankInterface;
import com.milatec.untax.collection.ui.UI_CollectionFrame;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.RefValueChange;
import com.milatec.untax.util.Util;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;

public class UI_BankGetCollectionData extends UI_CollectionFrame {
	
	private static final long serialVersionUID = -2319706623606307719L;
	
	/**
	 * Its "flowstatus" value decides whether refreshDb loads header rows or clears both tables.
	 */
	private FQueryPanel qTable;
	/**
	 * The id "mainTable" set in initize is what mouseClicked matches to route clicks here.
	 */
	public FListPanel lTable = new FListPanel();
	/**
	 * Holds the detail rows of the selected header and has the id "listTable".
	 */
	private FListPanel dTable = new FListPanel();
	private IBS_BankGetCollectionData beanBankGet;
	/**
	 * Its value, converted to an int, filters the downloadable-file list, and each change triggers
	 * refreshDb.
	 */
	public FComboBox cbxStatus;
	/**
	 * The checkbox selection in this list is what doGet receives.
	 */
	private FListPanel filelistPanel = new FListPanel();
	
	@Override
	public void initize() {
		// All setup shares one try, so any failure shows a message box and skips the remaining
		// steps, including the toolbar and making the frame visible.
		try{
	    	UIControlFactory factory = new UIControlFactory("com/milatec/untax/bankinterface/bankgetcollectdata/xml/BankGetCollectionData.xml");
	    	FPanel panel = (FPanel)factory.createControlById("panel_main");
	    	
	    	BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/bankinterface/bankgetcollectdata/conf/BankGetCollectionData_conf.xml");
	    	beanBankGet = (IBS_BankGetCollectionData)beanfactory.getBean("UnTax.BGCD_Service");

	    	qTable = new FQueryPanel();
			qTable.create(ConfigUtil.getStrViewObject("tountax", "ture_select"));
			FPanel panelOutTable = (FPanel)panel.getSubControl("qTable");
			panelOutTable.add(qTable);
			
			cbxStatus = (FComboBox) panel.getSubControl("flowstatus");
			
			setStatusCbx(cbxStatus);
			
			cbxStatus.addValueChangeListener(new RefValueChange(this));
			
			filelistPanel.create(ConfigUtil.getStrViewObject("tountax", "secelet_id"));
			FPanel mpanel = (FPanel)panel.getSubControl("mTable");
			mpanel.addControl(filelistPanel);
			
			lTable.create(ConfigUtil.getStrViewObject("tountax", "mlist_id"));
			lTable.setId("mainTable");
			FPanel lTablepanel = (FPanel)panel.getSubControl("lTable");
			lTablepanel.addControl(lTable);
			
			dTable.create(ConfigUtil.getStrViewObject("tountax", "blist_id"));
			dTable.setId("listTable");
			FPanel dTablePanel = (FPanel)panel.getSubControl("dTable");
			dTablePanel.addControl(dTable);
			
			// Runs only after every panel and the combo exist, because refreshDb reads qTable and
			// cbxStatus and writes filelistPanel, lTable and dTable.
			refreshDb();
			
			lTable.addMouseListener(new RefMouseAdapter(this));//主表
			dTable.addMouseListener(new RefMouseAdapter(this));//子表
			
			add(panel);
			
			createToolBar();
			
			setSize(Toolkit.getDefaultToolkit().getScreenSize());
			setVisible(true);
			
		}catch(Exception err){
			System.out.println("err : "+err.toString());
			new MessageBox(err.getMessage(),1,1).show();
		}
	}

	/*
	 * 刷新
	 */
	public void refreshDb(){
		XMLData xmlQuery =qTable.getData();
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			BeanFactory beanFac = BeanFactoryUtil.getBeanFactory("com/milatec/untax/collection/conf/BankInterface_Conf.xml");
			IBS_BankInterface beanBank = ( IBS_BankInterface)beanFac.getBean("UnTax.BankInterface_Service");

			// The combo value is converted with Util.ObjToInt, with 0 passed as the second
			// argument, and the result selects which downloadable files are listed.
			List lstDown = beanBank.getAllDownFileList_Bank(Util.ObjToInt(cbxStatus.getValue(), 0));
			filelistPanel.setData(lstDown);
			// The comparison ignores case. If flowstatus is missing, toString throws, and the
			// general catch shows the error in a message box.
			if(xmlQuery.get("flowstatus").toString().equalsIgnoreCase("0")){
				lTable.removeData();
				dTable.removeData();
			}else{
				List lstData =  beanBankGet.getCollectionList();
				// A null or empty result clears the header table first, and setData is then called
				// with that same list.
				if(lstData==null||lstData.size()<1){
					lTable.removeData();
				}
				lTable.setData(lstData);
			}

		} catch (BeansException e) {
			System.out.println("err : "+e.toString());
			new MessageBox(e.getMessage(),1,1).show();
		} catch (Exception e) {
			System.out.println("err : "+e.toString());
			new MessageBox(e.getMessage(),1,1).show();
		}finally{
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * This is called through the RefValueChange listener on the status combo, so every status
	 * change reloads both lists.
	 */
	public void valueChanged(ValueChangeEvent e){
		refreshDb();
	}
	

	
	/*
	 * 表单点击
	 */
    public void mouseClicked(MouseEvent e) {
    	String id = "";
    	try {
    		// The source's getId is read by reflection. If a source has no such method, the error
    		// is logged and the click is ignored.
    		Method m = e.getSource().getClass().getMethod("getId", null);    		
    		id = (String)m.invoke(e.getSource(), null);
    	}  
    	catch (Exception e1) {
    		LogClient.error(e1.getMessage());
    		return;
    	} 
    	// Only a left single click on the header table has an effect. The double-click and
    	// detail-table branches are empty.
    	if( id.equalsIgnoreCase("mainTable")){
    		//主表          
    		if ((e.getButton() == MouseEvent.BUTTON1) && (e.getClickCount() == 1)) {
    			//左键单击
    			try {
					showDetail();//显示明细
				} catch (Exception e1) {
					new MessageBox(e1.getMessage(),2,1).show();
				}
    		}
    		else {
    			if ((e.getButton() == MouseEvent.BUTTON1) && (e.getClickCount() == 2)) {
    				//左键双击
    			}
    		}
    	}
    	else if( id.equalsIgnoreCase("listTable")){
    		// 表体明细       
    		if ((e.getButton() == MouseEvent.BUTTON3) && (e.getClickCount() == 1)) {
    			//右键单击
    			if(dTable.getCurrentRow() != null){
    				
     			}
    		}
    		else {
    			if((e.getButton() == MouseEvent.BUTTON1) && (e.getClickCount() == 2)) {
    				//左键双击
    			}
    		}
    	}
    	else if( id.equalsIgnoreCase("btn_search")){
	    	//菜单按钮
	    	refreshDb();
    	}
    }
	
	/*
	 * 显示明细表
	 */
	private void showDetail(){
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			// With no selected row nothing is loaded, and the detail table keeps its previous
			// rows.
			if(lTable.getCurrentRow()!= null){
				String main_id = lTable.getCurrentRow().get("chr_id").toString();
				List lstData = beanBankGet.getDetailList(main_id);
				dTable.setData(lstData);
			}
		
		} catch (BeansException e) {
			System.out.println("err : "+e.toString());
			dTable.removeData();
			throw e;
		} catch (Exception e) {
			System.out.println("err : "+e.toString());
			dTable.removeData();
			throw new RuntimeException(e.getMessage(), e);
		}finally{
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}
	
	/*
	 * 接收所选数据
	 */
	public void doGet(){
		if(filelistPanel.getSelectedDataByCheckBox().size()>0){
			MessageBox msg = new MessageBox("确定下载所选业务数据?",2,3);
			msg.setVisible(true);
			// Only a result of 1 proceeds. Any other answer leaves everything unchanged.
			if (msg.result == 1){
				try {
					BeanFactory beanFac = BeanFactoryUtil.getBeanFactory("com/milatec/untax/collection/conf/BankInterface_Conf.xml");
					IBS_BankInterface beanBank = ( IBS_BankInterface)beanFac.getBean("UnTax.BankInterface_Service");
					List templist = filelistPanel.getSelectedDataByCheckBox();
					List lstChoose = new ArrayList();
					// Collects one data_url string per checked row. For example, three checked
					// files give a list of three URLs.
					for(int i=0;i<templist.size();i++){
						XMLData temp = (XMLData)templist.get(i);
						lstChoose.add(temp.get("data_url").toString());
					}
				
					// All chosen files go in a single call. The reload and the success message
					// follow only if that call does not throw.
					beanBank.BankReceiveFromUntax_All(lstChoose);
					
					
					refreshDb();
					new MessageBox("选择的业务数据接收成功",2,1).show();
				
				} catch (Exception e) {
					e.printStackTrace();
					new MessageBox(e.getMessage(),1,1).show();
				}
				
			
			}
			
		}else{
			MessageBox msg = new MessageBox("请选择所要接受的数据！",2,1);
			msg.setVisible(true);
		}
	}
	

	/**
	 * 检索下发数据
	 * */
	public void doSelect(){
		refreshDb();
	}
	
	/**
	 * function:设置工具条按钮 
	 * parameter:sModuleID, 窗体模块ID;pnlBtn,工具条面板;sBtnCode;按钮在表中的代码
	 * 				isShow 是否显示
	 */
	public void setButtonVisable(String sModuleID, FToolBarPanel pnlBtn, String sBtnCode,boolean isShow){
		// If the service returns no id, or the toolbar has no control with that id, a console
		// message is printed and the button's visibility is left unchanged.
		String buttonId = this.beanBankGet.getButtonIDByCodeAndMID(sBtnCode, sModuleID);
		if(buttonId == null){
			System.out.println("=========================取得按钮的ID失败======================");
			return;
		}
		FButton setButton = (FButton)pnlBtn.getSubControl(buttonId);
		if(setButton == null){
			System.out.println("=========================取得按钮失败==========================");
			return;
		}
		setButton.setVisible(isShow);
	}
	

}
