/*
 * Handles the toolbar commands of the UI_NosourceManage_Main panel (待查收入). The DoMethod parameter
 * picks one handler per event. Add and modify open UI_NosourceManage_Edit with DoMethod. Delete,
 * confirm, send, load and search call methods on the panel itself. Before delete and confirm run,
 * the checked rows on lTable or mTable must number exactly one; otherwise a message box asks for a
 * single row. Exceptions are printed to the console, not shown to the user.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.bankbusiness.banknosource.ui.UI_NosourceManage_Edit;
import com.milatec.untax.bankbusiness.banknosource.ui.UI_NosourceManage_Main;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * 待查收入 操作类
 */
public class BankNosourceAction extends CommonAction {
	private static final long serialVersionUID = 5422011129393406835L;
	/**
	 * Kept between events, so an event without a DoMethod parameter reruns the last command; an
	 * unmatched value does nothing.
	 */
	private String DoMethod="";
	private UI_NosourceManage_Main bgMain; 
	public void actionPerformed(ActionEvent e) {
		if(getParameter("DoMethod")!=null)
		{
			DoMethod=getParameter("DoMethod").toString();
		}
		// The panel is read again on every event, before dispatch. All handlers below use bgMain.
		bgMain=((UI_NosourceManage_Main)getModulePanel());
		// add, mod, del and SearchDb match case-sensitively; the rest ignore case.
		if(DoMethod.equals("add"))
		{
			Add();
		}
		else if(DoMethod.equals("mod"))
		{
			doModify();
		}
		else if(DoMethod.equals("del"))
		{
			Del();
		}
		else if(DoMethod.equals("SearchDb"))
		{
			SearchDb();	
		}
		else if(DoMethod.equalsIgnoreCase("Confirm")) 
		{
			Confirm();  
		}
		else if(DoMethod.equalsIgnoreCase("Send")) 
		{
			// No selection check here; the panel handles sending.
			bgMain.doSend();
		}
		else if(DoMethod.equalsIgnoreCase("getData")) //获取银行主机待查收入
		{
			getData();  
		}
	}
	/**
	 * 增加
	 */
	private void Add()
	{
		try
		{ 
			// No selection is checked; the edit dialog gets DoMethod, which is "add" here and
			// "mod" from doModify.
			new UI_NosourceManage_Edit(((UI_NosourceManage_Main)getModulePanel()),DoMethod); 
		}
		catch(Exception err)
		{
			System.out.println("待查收入增加:"+err.toString());
		}
	}  
	/**
	 * 修改
	 */
	private void doModify(){
		try{
			// A null selection list, like an empty one, falls through to the final branch and asks
			// the user to pick a row.
			if(bgMain.lTable.getSelectedDataByCheckBox()!=null&&bgMain.lTable.getSelectedDataByCheckBox().size()==1){
				new UI_NosourceManage_Edit(((UI_NosourceManage_Main)getModulePanel()),DoMethod); 
			}else if(bgMain.lTable.getSelectedDataByCheckBox()!=null&&bgMain.lTable.getSelectedDataByCheckBox().size()>1){
				MessageBox msg = new MessageBox("一次只能选择一条要修改的数据！",2,1);
				msg.setVisible(true);
			}else{
				MessageBox msg = new MessageBox("请选择所要修改的数据！",2,1);
				msg.setVisible(true);
			}
		}catch(Exception err){
			System.out.println("待查收入增加:"+err.toString());
		}
	}
	/**
	 * 删除
	 */
	private void Del()
	{
		try
		{
			// The selection list is fetched again for each check, so one call may read it up to
			// four times.
			if(bgMain.lTable.getSelectedDataByCheckBox()!=null&&bgMain.lTable.getSelectedDataByCheckBox().size()==1){
				// The id passed on is the row's nosource_id value.
				String chr_id=((XMLData)bgMain.lTable.getSelectedDataByCheckBox().get(0)).get("nosource_id").toString();
				bgMain.Del(chr_id);	 
			}else if(bgMain.lTable.getSelectedDataByCheckBox()!=null&&bgMain.lTable.getSelectedDataByCheckBox().size()>1){
				MessageBox msg = new MessageBox("一次只能选择一条要删除的数据！",2,1);
				msg.setVisible(true);
			}else{
				MessageBox msg = new MessageBox("请选择所要删除的数据！",2,1);
				msg.setVisible(true);
			}
		}
		catch(Exception err)
		{
			System.out.println("待查收入增加:"+err.toString());
		}
	}
	private void SearchDb()
	{
		// The page index goes back to 1 before the reload, so a new search starts on the first
		// page.
		bgMain.iPageIndex = 1;
		bgMain.refreshDb();	
	}
	/**
	 * 确认
	 */
	private void Confirm(){
		try{
			// Confirm works on mTable, not lTable, and needs exactly one checked row. The id list
			// therefore always holds one chr_id.
			if(bgMain.mTable.getSelectedDataByCheckBox().size()==1){
				List lstSelect=bgMain.mTable.getSelectedDataByCheckBox();
				List lstIds=new ArrayList();
				for(int i=0;i<lstSelect.size();i++){
					lstIds.add(((XMLData)lstSelect.get(i)).get("chr_id").toString());
				}
				bgMain.Confirm(lstIds);
			}else if(bgMain.mTable.getSelectedDataByCheckBox().size()>1){
				MessageBox msg = new MessageBox("一次只能选择一条要勾兑的数据！",2,1);
				msg.setVisible(true);
			}else{
				MessageBox msg = new MessageBox("请选择所要勾兑的数据！",2,1);
				msg.setVisible(true);
			}
		}catch(Exception err){
			System.out.println("待查收入勾兑:"+err.toString());
		}
	}
	/**
	 * 获取银行主机待查收入
	 */
	private void getData(){
		// Any failure from the panel's load is only printed; the user gets no message.
		try{
			bgMain.getData();
		}catch(Exception err){
			System.out.println("获取银行主机待查收入:"+err.toString());
		}
	}
}
