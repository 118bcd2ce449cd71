/*
 * Routes the module's toolbar commands, named by the DoMethod parameter, to one private handler
 * each. Most handlers read the checked rows of the main panel's lTable and check how many there
 * are and whether autocollectflag is "true". They then ask for confirmation and either call the
 * IBS_UnitMakeNotice service bean from the Spring bean factory, or hand off to the main panel or a
 * new UI_UnitMakeNotice_Edit window. After a successful change, the panel's refreshDb reloads the
 * list.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.unitmakenotice.ibs.IBS_UnitMakeNotice;
import com.milatec.untax.unitmakenotice.ui.UI_UnitMakeNotice_Edit;
import com.milatec.untax.unitmakenotice.ui.UI_UnitMakeNotice_Main;

import java.awt.event.ActionEvent;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class UnitMakeNoticeAction extends CommonAction{

	private static final long serialVersionUID = 5422011129393406835L;

	/**
	 * These values live on the instance between events, so when a parameter is absent the value
	 * from the previous event is kept; a missing DoMethod therefore runs the last command again.
	 */
	private String DoMethod = "";
	private String urlType = "";
	
	public void actionPerformed(ActionEvent e) {

		if (getParameter("DoMethod") != null) {
			DoMethod = getParameter("DoMethod").toString();
		}
		if(getParameter("urlType") != null){
			urlType = getParameter("urlType").toString();
		}
		
		System.out.println("urlType :" + urlType);
		
		// Matching ignores case, and an empty or unknown DoMethod does nothing. Erase and
		// CancelErase share one handler, as do Return and CancelReturn, told apart by the argument
		// 1 or 0.
		if (DoMethod.equalsIgnoreCase("Add")) {
			Add();
		} else if (DoMethod.equalsIgnoreCase("Mod")) {
			Mod();
		} else if (DoMethod.equalsIgnoreCase("Del")) {
			Del();
		} else if (DoMethod.equalsIgnoreCase("SearchDb")) {
			SearchDb();
		} else if (DoMethod.equalsIgnoreCase("PayToBank")) {
			PayToBank();
		} else if (DoMethod.equalsIgnoreCase("Renew")) {
			Renew();
		}  
		else if (DoMethod.equalsIgnoreCase("Print")) { 
				Print();
		} else if (DoMethod.equalsIgnoreCase("RePrint")) { 
			RePrint();  
		} else if (DoMethod.equalsIgnoreCase("Erase")) {
			Erase(1);
		} else if (DoMethod.equalsIgnoreCase("ErasePrint")) {
			ErasePrint();
		} else if (DoMethod.equalsIgnoreCase("CancelErase")) {
			Erase(0);
		} else if (DoMethod.equalsIgnoreCase("Return")) {
			Return(1);
		} else if (DoMethod.equalsIgnoreCase("CancelReturn")) {
			Return(0);
		} else if (DoMethod.equalsIgnoreCase("returnsSwitch")) {//判断是否有汇缴明细单转入，如果有，则可以进行撤销
			returnSwitch();
		} else if (DoMethod.equalsIgnoreCase("PrintSet")){
			PrintSet();
		}
	}
	/**
	 * Needs exactly one checked row with autocollectflag "true". The whole row goes to the
	 * service's returnSwitch. If the row has no autocollectflag value, equals throws and the catch
	 * reports the failure.
	 */
	private void returnSwitch(){
		try {
			UI_UnitMakeNotice_Main par_Main = (UI_UnitMakeNotice_Main)getModulePanel();
			if(par_Main.lTable.getSelectedDataByCheckBox().size() == 1){
				XMLData xmlTmp = (XMLData)par_Main.lTable.getSelectedDataByCheckBox().get(0);
				
				if(xmlTmp.get("autocollectflag").equals("true")){
					//确定撤销该转入的数据吗？
					MessageBox msg = new MessageBox("确定要撤销该转入的数据吗？",2,3);
					msg.setVisible(true);
					// Any dialog result other than 1 ends the method with nothing saved.
					if (msg.result != 1){
						return;
					}
					//取消汇缴单转入缴款通知单，保存到数据库
					BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/unitmakenotice/conf/UnitMakeNotice_conf.xml");
					IBS_UnitMakeNotice beanUnitMakeNotice = (IBS_UnitMakeNotice)factory.getBean("UnTax.UnitMakeNotice_Service");
				
					beanUnitMakeNotice.returnSwitch(xmlTmp);
				
					new MessageBox("该数据撤销转入成功!",2,1).show();
					par_Main.refreshDb();
				}else{
					new MessageBox("您选择的数据不是由汇缴明细转入的,请确认!",2,1).show();
				}
			}else{
				new MessageBox("请选择一条您要撤销的数据!",2,1).show();
			}
		}catch (Exception e) {
			e.printStackTrace();
			System.out.println("撤销转入失败!");
			new MessageBox("撤销转入失败:" + e.toString(), 3,1).show();
		}

	
	}
	/**
	 * Takes any number of checked rows, unlike Erase. Flag 1 calls ReturnList and flag 0 calls
	 * CancelReturnList; flagStr adds an extra word to every message only when flag is 0.
	 */
	private void Return(int flag)
	{
		String flagStr = flag == 0 ? "取消" : "";
		IBS_UnitMakeNotice beanUnitMakeNotice = null;
		try
		{
			UI_UnitMakeNotice_Main par_Main = (UI_UnitMakeNotice_Main)getModulePanel();
			if(par_Main.lTable.getSelectedDataByCheckBox().size() > 0){
				List lstTmp = par_Main.lTable.getSelectedDataByCheckBox();
				MessageBox msg = new MessageBox("确定要将所选择的缴款书" + flagStr + "回执吗？",2,3);
				msg.setVisible(true);
				if (msg.result != 1){
					return;
				}
				// When Global.loginmode is not 0, the method returns quietly after confirmation,
				// with no service call and no message.
				if(Global.loginmode != 0) return;
				
				BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/unitmakenotice/conf/UnitMakeNotice_conf.xml");
				beanUnitMakeNotice = (IBS_UnitMakeNotice)factory.getBean("UnTax.UnitMakeNotice_Service");
				
				XMLData xmlDb = new XMLData();
				// main_ids and en_ids are parallel arrays: index i in both comes from checked row
				// i, so two rows give two arrays of length 2. A row without chr_id or en_id throws
				// at toString and lands in the catch.
				String[] s_MainId = new String[lstTmp.size()];
				String[] s_EnId = new String[lstTmp.size()];
				for(int i=0;i<lstTmp.size();i++){
					s_MainId[i] = ((XMLData)lstTmp.get(i)).get("chr_id").toString();
					s_EnId[i]   = ((XMLData)lstTmp.get(i)).get("en_id").toString();
				}
				
				xmlDb.put("main_ids",s_MainId);
				xmlDb.put("en_ids",s_EnId);
				xmlDb.put("ModuleID",par_Main.getModuleID());
				xmlDb.put("ActionType",getActionType());
				
				if(flag == 1){
					beanUnitMakeNotice.ReturnList(xmlDb);
				}else{
					beanUnitMakeNotice.CancelReturnList(xmlDb);
				}
				new MessageBox("您选择的直接缴款单据" + flagStr + "回执成功！",3,1).show();
				par_Main.refreshDb();
			}else{
				new MessageBox("请选择待" + flagStr + "回执的直接缴款单据！",2,1).show();
			}
		}catch (Exception err) {
			System.out.println("直接解缴维护:"+err.toString());
			new MessageBox("" + flagStr + "回执操作失败:"+err.toString(), 3,1).show();
		}
	}

	/**
	 * Works on exactly one checked row; rows made from collection details are refused before
	 * confirmation. Unlike Return, it sends single ids plus billtype_id and bill_no rather than
	 * arrays.
	 */
	private void Erase(int flag)
	{
		String flagStr = flag == 0 ? "取消" : "";
		IBS_UnitMakeNotice beanUnitMakeNotice = null;
		try
		{
			UI_UnitMakeNotice_Main par_Main = (UI_UnitMakeNotice_Main)getModulePanel();
			if(par_Main.lTable.getSelectedDataByCheckBox().size() == 1){
				XMLData xmlTmp = (XMLData)par_Main.lTable.getSelectedDataByCheckBox().get(0);
				
				if(xmlTmp.get("autocollectflag").equals("true")){
					new MessageBox("您选择的直接缴款单据是由汇缴明细单据生成的，不允许作废！",2,1).show();
					return;
				}
		
				MessageBox msg = new MessageBox("确定要将单号为" + xmlTmp.get("bill_no") + "的缴款通知单" + flagStr + "作废吗？",2,3);
				msg.setVisible(true);
				if (msg.result != 1){
					return;
				}
				if(Global.loginmode != 0) return;
				
				BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/unitmakenotice/conf/UnitMakeNotice_conf.xml");
				beanUnitMakeNotice = (IBS_UnitMakeNotice)factory.getBean("UnTax.UnitMakeNotice_Service");
				
				XMLData xmlDb = new XMLData();
				xmlDb.put("main_id",xmlTmp.get("chr_id").toString());
				xmlDb.put("ModuleID",par_Main.getModuleID());
				xmlDb.put("ActionType",getActionType());
				xmlDb.put("en_id",xmlTmp.get("en_id").toString());
				xmlDb.put("billtype_id",xmlTmp.get("billtype_id").toString());
				xmlDb.put("bill_no",xmlTmp.get("bill_no").toString());
				
				if(flag == 1){
					beanUnitMakeNotice.EraseList(xmlDb);
				}else{
					beanUnitMakeNotice.CancelEraseList(xmlDb);
				}
				new MessageBox("您选择的直接缴款单据" + flagStr + "作废成功！",3,1).show();
				par_Main.refreshDb();
			}else if(par_Main.lTable.getSelectedDataByCheckBox().size() == 0){
				new MessageBox("请选择要" + flagStr + "作废的直接缴款单据！",2,1).show();
			}else{
				new MessageBox("对不起，系统只允许选择一条单据" + flagStr + "作废！",3,1).show();
			}
		}catch (Exception err) {
			System.out.println("直接解缴维护:"+err.toString());
			new MessageBox("" + flagStr + "作废失败:"+err.toString(), 3,1).show();
		}
	}

	/**
	 * Same selection and autocollectflag checks as Erase, but the row goes to the panel's
	 * ErasePrintCollect. There is no loginmode check and no service call here, and flagStr is
	 * always empty.
	 */
	private void ErasePrint()
	{
		String flagStr = "";
		try
		{
			UI_UnitMakeNotice_Main par_Main = (UI_UnitMakeNotice_Main)getModulePanel();
			if(par_Main.lTable.getSelectedDataByCheckBox().size() == 1){
				XMLData xmlRow = (XMLData)par_Main.lTable.getSelectedDataByCheckBox().get(0);

				if(xmlRow.get("autocollectflag").equals("true")){
					new MessageBox("您选择的直接缴款单据是由汇缴明细单据生成的，不允许作废！",2,1).show();
					return;
				}
				
				MessageBox msg = new MessageBox("确定要将单号为" + xmlRow.get("bill_no") + "的缴款通知单" + flagStr + "作废并重新打印吗？",2,3);
				msg.setVisible(true);
				// 判断是否选择否
				if (msg.result != 1)
					return;
	
				par_Main.ErasePrintCollect(xmlRow);
				par_Main.refreshDb();
			}
			else if(par_Main.lTable.getSelectedDataByCheckBox().size() == 0)
			{
				new MessageBox("请选择要" + flagStr + "作废重打印的直接缴款单据！",2,1).show();

			}
			else
			{
				new MessageBox("对不起，系统只允许选择一条单据" + flagStr + "作废！",3,1).show();
			}

		}
		catch (Exception err)
		{
			System.out.println("直接解缴维护:"+err.toString());
			new MessageBox("" + flagStr + "作废失败:"+err.toString(), 3,1).show();
		}

	}
	
	/**
	 * Needs exactly one checked row. There is no try/catch, so an exception from the panel passes
	 * to the caller.
	 */
	private void Print()
	{
		 UI_UnitMakeNotice_Main par_Main = (UI_UnitMakeNotice_Main)getModulePanel();
		if (par_Main.lTable.getSelectedDataByCheckBox().size()==1)
			 par_Main.Print();
		 else if (par_Main.lTable.getSelectedDataByCheckBox().size()==0)
			 new MessageBox("请选择要打印的缴款通知单！",2,1).show();
		 else
			 new MessageBox("对不起，系统只允许选择一条单据打印！",3,1).show();
	}

	/**
	 * Accepts one or more checked rows and passes the whole list to RePrintCollect.
	 */
	private void RePrint()
	{
		 UI_UnitMakeNotice_Main par_Main = (UI_UnitMakeNotice_Main)getModulePanel();
		 if (par_Main.lTable.getSelectedDataByCheckBox().size()==0)
			 new MessageBox("请选择要打印的缴款通知单！",2,1).show();
		 else
			par_Main.RePrintCollect(par_Main.lTable.getSelectedDataByCheckBox());
	}


	private void SearchDb() {
		UI_UnitMakeNotice_Main par_Main = (UI_UnitMakeNotice_Main)getModulePanel();
		par_Main.refreshDb();
	}


	/**
	 * Deletion goes through SaveDb with savetype "del" and main_id taken from chr_id, and null as
	 * the second argument. Only one unconfirmed, non-collected row is accepted.
	 */
	private void Del() {

		IBS_UnitMakeNotice beanUnitMakeNotice = null;
		try {
			UI_UnitMakeNotice_Main par_Main = (UI_UnitMakeNotice_Main)getModulePanel();
			if(par_Main.lTable.getSelectedDataByCheckBox().size() == 1){
				XMLData xmlTmp = (XMLData)par_Main.lTable.getSelectedDataByCheckBox().get(0);//得到勾选的选项
				if(xmlTmp.get("autocollectflag").equals("true")){
					new MessageBox("您选择的直接缴款单据是由汇缴明细单据生成的，不允许删除！",2,1).show();
					return;
				}
				
				
				MessageBox msg = new MessageBox("确定删除该缴款通知单吗？",2,3);
				msg.setVisible(true);
				// 判断是否选择否
				if (msg.result != 1)
					return;
				if (Global.loginmode != 0)
					return;
				
				BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/unitmakenotice/conf/UnitMakeNotice_conf.xml");
				beanUnitMakeNotice = (IBS_UnitMakeNotice)factory.getBean("UnTax.UnitMakeNotice_Service");
				
				XMLData xmlDb = new XMLData();
				xmlDb.put("savetype", "del");
				xmlDb.put("main_id",xmlTmp.get("chr_id").toString());//取main_id是为了删除主表数据
				beanUnitMakeNotice.SaveDb(xmlDb,null);
				new MessageBox("您选择的直接缴款单据删除成功！",3,1).show();
				par_Main.refreshDb();
			}else if(par_Main.lTable.getSelectedDataByCheckBox().size() == 0){
				new MessageBox("请选择要删除的直接缴款单据！",2,1).show();
			}else{
				new MessageBox("对不起，系统只允许选择一条单据删除！",3,1).show();
			}
		} catch (Exception err) {
			System.out.println("直接解缴维护修改:" + err.toString());
			new MessageBox("删除失败:" + err.toString(), 3,
					1).show();
		}
	}


	/**
	 * Opens the edit window with the current urlType and DoMethod, as Add, PayToBank and Renew do,
	 * but only after the one-row and autocollectflag checks.
	 */
	private void Mod() {
		try {
			UI_UnitMakeNotice_Main par_Main = (UI_UnitMakeNotice_Main)getModulePanel();
			if(par_Main.lTable.getSelectedDataByCheckBox().size() == 1){
				XMLData xmlRow = (XMLData)par_Main.lTable.getSelectedDataByCheckBox().get(0);
				if(xmlRow.get("autocollectflag").equals("true")){
					new MessageBox("您选择的直接缴款单据是由汇缴明细单据生成的，不允许修改！",2,1).show();
				}else{
					new UI_UnitMakeNotice_Edit(par_Main,urlType,DoMethod);
				}
			}else if(par_Main.lTable.getSelectedDataByCheckBox().size() == 0){
				new MessageBox("请选择要修改的直接缴款单据！",2,1).show();
			}else{
				new MessageBox("对不起，系统只允许选择一条单据修改！",3,1).show();
			}
		} catch (Exception err) {
			System.out.println("直接解缴维护修改:" + err.toString());
			new MessageBox("修改失败:" + err.toString(), 3,1).show();
		}
	}


	/**
	 * No selection check here. Errors go only to the console, with no message box.
	 */
	private void Add() {
		try{
			UI_UnitMakeNotice_Main par_Main = (UI_UnitMakeNotice_Main)getModulePanel();
			new UI_UnitMakeNotice_Edit(par_Main,urlType,DoMethod);
		}catch(Exception err){
			System.out.println("直接解缴录入增加:"+err.toString());
		}
	}


	private void PayToBank() {
		try{
			UI_UnitMakeNotice_Main par_Main = (UI_UnitMakeNotice_Main)getModulePanel();
			new UI_UnitMakeNotice_Edit(par_Main,urlType,DoMethod);
		}catch(Exception err){
			System.out.println("直接解缴录入缴款:"+err.toString());
		}
	}


	private void Renew() {
		try {
			UI_UnitMakeNotice_Main par_Main = (UI_UnitMakeNotice_Main)getModulePanel();
			new UI_UnitMakeNotice_Edit(par_Main,urlType,DoMethod);
		} catch (Exception err) {
			System.out.println("直接解缴录入补录:" + err.toString());
		}
	}
	
	/**
	 * Exactly one checked row is needed; zero or several rows both get the same message.
	 */
	private void PrintSet()
	{
		UI_UnitMakeNotice_Main par_Main = (UI_UnitMakeNotice_Main)getModulePanel();
		if (par_Main.lTable.getSelectedDataByCheckBox().size()==1)
			 par_Main.PrintSet();

		 else
			 new MessageBox("请选择一张缴款通知单进行打印设置！",2,1).show();
	}



}
