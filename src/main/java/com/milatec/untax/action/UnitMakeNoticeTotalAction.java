/*
 * Handles toolbar commands for a panel of payment notices and for a panel that builds notices from
 * detail records. actionPerformed reads the DoMethod and urlType parameters and passes control to
 * a private handler. Most handlers read the checkbox-selected rows from the current module panel
 * and check the row count and row flags. They then ask for confirmation, call an
 * IBS_UnitMakeNoticeTotal service and refresh the panel. The service comes from a Spring bean
 * factory when Global.loginmode is 0 and from SessionUtil's off-server beans otherwise. Each
 * handler catches its own errors, prints them to the console and mostly shows them in a
 * MessageBox.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.unitmakenotice.ibs.IBS_UnitMakeNoticeTotal;
import com.milatec.untax.unitmakenotice.ui.UI_UnitMakeNoticeTotal_Edit;
import com.milatec.untax.unitmakenotice.ui.UI_UnitMakeNoticeTotal_Main;
import com.milatec.untax.unitmakenotice.ui.UI_UnitNoticeBuildCollect;
import com.milatec.untax.util.Util;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;

import org.springframework.beans.factory.BeanFactory;

public class UnitMakeNoticeTotalAction extends CommonAction{

	private static final long serialVersionUID = 1L;

	/**
	 * Both fields keep their last value between events: if a later event carries no DoMethod or
	 * urlType parameter, the previous command or type is used again.
	 */
	private String DoMethod="";
	private String urlType="";
	public UnitMakeNoticeTotalAction()
	{
		
	}

	/**
	 * Matching is case-insensitive, and an unrecognised or empty DoMethod does nothing. Return and
	 * CancelReturn share Return with flag 1 and 0, and AllCollect and PartCollect share
	 * BuildCollect with type 1 and 2.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		
        if(getParameter("DoMethod")!=null)
		{
			DoMethod = getParameter("DoMethod").toString();			
		}
        
		if(getParameter("urlType")!=null)
		{
			urlType = getParameter("urlType").toString();
		}
        System.out.println("urlType :"+urlType);
        		        
    	if(DoMethod.equalsIgnoreCase("Add"))
			Add();
    	else if(DoMethod.equalsIgnoreCase("Mod"))
    		Mod();
    	else if(DoMethod.equalsIgnoreCase("Del"))
    		Del();
    	else if(DoMethod.equalsIgnoreCase("SearchDb"))
    		SearchDb();
    	else if(DoMethod.equalsIgnoreCase("SearchBuildDb"))
    		SearchBuildDb();
    	else if(DoMethod.equalsIgnoreCase("Print"))
    			Print();
    	else if(DoMethod.equalsIgnoreCase("RePrint"))
    			RePrint();
    	else if(DoMethod.equalsIgnoreCase("Erase"))
    			Erase(1);
    	else if(DoMethod.equalsIgnoreCase("ErasePrint"))
    			ErasePrint();
    	else if(DoMethod.equalsIgnoreCase("PayToBank"))
    		PayToBank();			
    	else if(DoMethod.equalsIgnoreCase("Return"))
    				Return(1);
    	else if(DoMethod.equalsIgnoreCase("CancelReturn"))
    				Return(0);
    	else if(DoMethod.equalsIgnoreCase("AllCollect"))
    		BuildCollect(1);		
    	else if(DoMethod.equalsIgnoreCase("PartCollect"))
    		BuildCollect(2);     	
	}
	
	/**
	 * Only opens the edit dialog with the current urlType and DoMethod. A failure is printed to
	 * the console, without a message box.
	 */
	private void PayToBank()
	{
			try
			{			
                 UI_UnitMakeNoticeTotal_Main par_Main =  (UI_UnitMakeNoticeTotal_Main) this.getModulePanel();
                 new UI_UnitMakeNoticeTotal_Edit(par_Main,urlType,DoMethod);
			}
			catch(Exception err)
			{
				
				System.out.println("集中解缴录入缴款:"+err.toString());
			}
	}
	
	/**
	 * Flag 1 marks the selected notices as returned and flag 0 cancels that. flagStr adds the
	 * cancel prefix to every message only when flag is 0. Any number of rows may be selected, but
	 * at least one is required.
	 */
	private void Return(int flag)
	{
		String flagStr="";
		if(flag==0) flagStr="取消";
		try
		{
        	 UI_UnitMakeNoticeTotal_Main par_Main =  (UI_UnitMakeNoticeTotal_Main) this.getModulePanel();
        	
        	 if(par_Main.lTable.getSelectedDataByCheckBox().size()>0)
        	 {
        		 List lstTmp = par_Main.lTable.getSelectedDataByCheckBox();
        		 MessageBox msg = new MessageBox("确定要将所选择的缴款书"+flagStr+"回执吗？", 2,3);
			 	 msg.setVisible(true);
			 	 // Any result other than 1 from the confirmation box stops here, before the
			 	 // service is looked up.
			 	 if(msg.result!=1) return;
				
			 	 IBS_UnitMakeNoticeTotal beanUnitMakeNoticeTotal=null; 
				 if (Global.loginmode == 0)
				 {
					//网络版
					BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/unitmakenotice/conf/UnitMakeNoticeTotal_conf.xml");
			  		beanUnitMakeNoticeTotal =(IBS_UnitMakeNoticeTotal) factory.getBean("UnTax.CollectDeal_Service");
				}
				else
				{
					//单机版
					beanUnitMakeNoticeTotal = (IBS_UnitMakeNoticeTotal)SessionUtil.getOffServerBean("UnTax.Off_CollectDeal_Service");
				}

			 	XMLData xmlDb = new XMLData();
			 	// The two arrays are parallel: index i of main_ids and en_ids both come from the
			 	// i-th selected row. For example, rows A and B give main_ids [A.chr_id, B.chr_id]
			 	// and en_ids [A.en_id, B.en_id].
			 	String s_MainId[] = new String[lstTmp.size()];
			 	String s_EnId[] = new String[lstTmp.size()];
			 	for(int i=0;i<lstTmp.size();i++) 	
			 	{
			 		// If a row lacks chr_id or en_id, toString throws, and the catch reports the
			 		// whole operation as failed before any service call.
			 		s_MainId[i] = ((XMLData)lstTmp.get(i)).get("chr_id").toString();
			 		s_EnId[i] = ((XMLData)lstTmp.get(i)).get("en_id").toString();
			 	}
			 	xmlDb.put("main_ids",s_MainId);
			 	xmlDb.put("en_ids",s_EnId);
			 	xmlDb.put("ModuleID",par_Main.getModuleID());
			 	xmlDb.put("ActionType",getActionType());
			 	
			 	if(flag==1)
			 		beanUnitMakeNoticeTotal.ReturnList(xmlDb);
			 	else
			 	 	beanUnitMakeNoticeTotal.CancelReturnList(xmlDb);
			 	
		 	    new MessageBox("您选择的缴款书"+flagStr+"回执成功！",3,1).show();
				
				// The refresh runs only after the service call returns. An exception skips it and
				// goes to the catch, so the table keeps its old contents.
				par_Main.refreshDb();
			 			
			}
			 else
			 {
				 new MessageBox("请选择待"+flagStr+"回执的缴款书！",2,1).show();	
			 }				            	
			}catch(Exception err)
			{
				System.out.println("集中解缴维护:"+err.toString());
				new MessageBox(""+flagStr+"回执操作失败:"+err.toString(),3,1).show();
				
			}
	}
	
	/**
	 * Voids exactly one selected notice. Rows built from detail records are refused, and so are
	 * printed rows the bank has already paid. actionPerformed calls this only with flag 1, so
	 * flagStr stays empty on that path.
	 */
	private void Erase(int flag)
	{
		String flagStr="";
		if(flag==0) flagStr="取消";
		try
		{
        	 UI_UnitMakeNoticeTotal_Main par_Main =  (UI_UnitMakeNoticeTotal_Main) this.getModulePanel();
        	 // Exactly one row is required; zero rows and several rows each get their own message
        	 // in the branches below.
        	 if(par_Main.lTable.getSelectedDataByCheckBox().size()==1)
        	 {
            	 XMLData xmlTmp = (XMLData)par_Main.lTable.getSelectedDataByCheckBox().get(0);
            	if(xmlTmp.get("autocollectflag").equals("true"))
            	{	 
            		new MessageBox("您选择的"+par_Main.ReceiveTypeName+"单据是由汇缴明细单据生成的，不允许作废！",2,1).show();
            		 return;
            	}
            	//未打印的单据只作提示，仍继续作废
            	if(xmlTmp.get("printflag").toString().equals("false"))
            	{
            		new MessageBox("您选择的单据没有打印过,不需作废,请确认！",2,1).show();
            	}
            	 else if(xmlTmp.get("payflag").toString().equals("true"))
            	 {
            		 new MessageBox("您选择的单据银行已经收款,不可以作废！",2,1).show();
            		 return;
            	 }
            		 else{
            			 MessageBox msg = new MessageBox("确定要将单号为"+xmlTmp.get("bill_no")+"的缴款通知单"+flagStr+"作废吗？", 2,3);
            			 msg.setVisible(true);
            			 if(msg.result!=1) return;
            		 }         					 
                 
				
			 	 IBS_UnitMakeNoticeTotal beanUnitMakeNoticeTotal=null; 
				 if (Global.loginmode == 0)
				 {
					//网络版
					BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/unitmakenotice/conf/UnitMakeNoticeTotal_conf.xml");
			  		// In network mode this handler uses the bean named
			  		// UnTax.UnitMakeNoticeTotal_Service, while Return and Del fetch
			  		// UnTax.CollectDeal_Service.
			  		beanUnitMakeNoticeTotal =(IBS_UnitMakeNoticeTotal) factory.getBean("UnTax.UnitMakeNoticeTotal_Service");
				}
				else
				{
					//单机版
					beanUnitMakeNoticeTotal = (IBS_UnitMakeNoticeTotal)SessionUtil.getOffServerBean("UnTax.Off_CollectDeal_Service");
				}

			 	XMLData xmlDb = new XMLData();
			 	xmlDb.put("main_id",xmlTmp.get("chr_id").toString());
			 	xmlDb.put("ModuleID",par_Main.getModuleID());
			 	xmlDb.put("ActionType",getActionType());
			 	xmlDb.put("en_id",xmlTmp.get("en_id").toString());
			 	// Only one of the two service calls runs, chosen by flag.
			 	if(flag==1)
			 		beanUnitMakeNoticeTotal.EraseCollectList(xmlDb);
			 	else
			 		beanUnitMakeNoticeTotal.CancelEraseCollectList(xmlDb);
			 	
			 	new MessageBox("您选择的集中解缴单据"+flagStr+"作废成功！",3,1).show();
				
				par_Main.refreshDb();
			}
			 else if(par_Main.lTable.getSelectedDataByCheckBox().size()==0)
			 {
				 new MessageBox("请选择要"+flagStr+"作废的集中解缴单据！",2,1).show();	
			 }
			 else
			 {
		       	new MessageBox("对不起，系统只允许选择一条单据"+flagStr+"作废！",3,1).show();
			 }				            	
			}catch(Exception err)
			{
				System.out.println("集中解缴维护:"+err.toString());
				new MessageBox(""+flagStr+"作废失败:"+err.toString(),3,1).show();
				
			}
	}
	
	/**
	 * Makes the same single-row and auto-collect checks as Erase, but leaves the voiding and
	 * reprinting to the panel's ErasePrintCollect. No payflag or printflag check is made here.
	 * flagStr is never set, so it adds nothing to the messages.
	 */
	private void ErasePrint()
	{
		String flagStr="";		
		try
		{
        	 UI_UnitMakeNoticeTotal_Main par_Main =  (UI_UnitMakeNoticeTotal_Main) this.getModulePanel();
        	 if(par_Main.lTable.getSelectedDataByCheckBox().size()==1)
        	 {
            	 XMLData xmlRow = (XMLData)par_Main.lTable.getSelectedDataByCheckBox().get(0);
				if(xmlRow.get("autocollectflag").equals("true"))
	        	{	 
					new MessageBox("您选择的"+par_Main.ReceiveTypeName+"单据是由汇缴明细单据生成的，不允许作废！",2,1).show();
            		 return;
	        	}
            	 	
            	 MessageBox msg = new MessageBox("确定要将单号为"+xmlRow.get("bill_no")+"的缴款通知单"+flagStr+"作废并重新打印吗？", 2,3);
            	 msg.setVisible(true);
            	 if(msg.result!=1) return;
        
            	 par_Main.ErasePrintCollect(xmlRow);

				par_Main.refreshDb();
            	
			}
			 else if(par_Main.lTable.getSelectedDataByCheckBox().size()==0)
			 {
				 new MessageBox("请选择要"+flagStr+"作废重打印的集中解缴单据！",2,1).show();	
			 }
			 else
			 {
		       	new MessageBox("对不起，系统只允许选择一条单据"+flagStr+"作废！",3,1).show();
			 }				            	
			}catch(Exception err)
			{
				System.out.println("集中解缴维护:"+err.toString());
				new MessageBox(""+flagStr+"作废失败:"+err.toString(),3,1).show();
				
			}
	}
	
	/**
	 * The module panel must be a UI_UnitMakeNoticeTotal_Main. Any other panel type makes the cast
	 * throw, and this method has no catch.
	 */
	private void SearchDb()
	{
		
        UI_UnitMakeNoticeTotal_Main par_Main =  (UI_UnitMakeNoticeTotal_Main) this.getModulePanel();
        par_Main.refreshDb();	
	}
	/**
	 * Works like SearchDb, but on the build panel, UI_UnitNoticeBuildCollect, with the same
	 * uncaught cast.
	 */
	private void SearchBuildDb()
	{
		
        UI_UnitNoticeBuildCollect par_Main =  (UI_UnitNoticeBuildCollect) this.getModulePanel();
        par_Main.refreshDb();	
	}
	
	/**
	 * Deletes exactly one unprinted, manually entered notice. par_Main is cast outside the try so
	 * that the catch can use ReceiveTypeName in its log line.
	 */
	private void Del()
	{
		 UI_UnitMakeNoticeTotal_Main par_Main =  (UI_UnitMakeNoticeTotal_Main) this.getModulePanel();
		 try{			
			 if(par_Main.lTable.getSelectedDataByCheckBox().size()==1)
			 {
				 XMLData xmlTmp = (XMLData)par_Main.lTable.getSelectedDataByCheckBox().get(0);
				 if(xmlTmp.get("autocollectflag").equals("true"))
	             {//由汇缴明细生成的单据不允许删除
					new MessageBox("您选择的"+par_Main.ReceiveTypeName+"单据是由汇缴明细单据生成的，不允许删除！",2,1).show();
					 return;
	             }
				 //已打印的缴款书不允许再次删除；
				 if(((XMLData)par_Main.lTable.getSelectedDataByCheckBox().get(0)).get("printflag").toString().equals("true")){
		                new MessageBox("您选择的单据已经打印,不可以再次删除！",2,1).show();
		                return;
		            }
					MessageBox msg = new MessageBox("确定删除您所选择的缴款通知单吗？"
							, 2,3);
				 	 msg.setVisible(true);
				 	 if(msg.result!=1) return;
				 	IBS_UnitMakeNoticeTotal beanUnitMakeNoticeTotal=null; 
					 if (Global.loginmode == 0)
					 {
						//网络版
						BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/unitmakenotice/conf/UnitMakeNoticeTotal_conf.xml");
				  		beanUnitMakeNoticeTotal =(IBS_UnitMakeNoticeTotal) factory.getBean("UnTax.CollectDeal_Service");
					}
					else
					{
						//单机版
						beanUnitMakeNoticeTotal = (IBS_UnitMakeNoticeTotal)SessionUtil.getOffServerBean("UnTax.Off_CollectDeal_Service");
					}

				 	XMLData xmlDb = new XMLData();
				 	// The request carries only savetype "del" and main_id. The other two arguments
				 	// of SaveCollectDb are passed as null.
				 	xmlDb.put("savetype","del");

				 	xmlDb.put("main_id",xmlTmp.get("chr_id").toString());
				 	beanUnitMakeNoticeTotal.SaveCollectDb(xmlDb, null,null);
				    new MessageBox("您选择的"+par_Main.ReceiveTypeName+"单据删除成功！",3,1).show();
					
					par_Main.refreshDb();

			 }
			 else if(par_Main.lTable.getSelectedDataByCheckBox().size()==0)
			 {
				 new MessageBox("请选择要删除的"+par_Main.ReceiveTypeName+"单据！",2,1).show();	
			 }
			 else
			 {
		       	new MessageBox("对不起，系统只允许选择一条单据删除！",3,1).show();
			 }				            	
		}catch(Exception err)
		{
			System.out.println(""+par_Main.ReceiveTypeName+"维护修改:"+err.toString());
			new MessageBox("删除失败:"+err.toString(),3,1).show();			
		}
	}
	/**
	 * Opens the edit dialog only when a single selected row was not built from detail records. The
	 * dialog gets the panel, which holds the selection.
	 */
	private void Mod()
	{
		 UI_UnitMakeNoticeTotal_Main par_Main =  (UI_UnitMakeNoticeTotal_Main) this.getModulePanel();
		 try{
			 if(par_Main.lTable.getSelectedDataByCheckBox().size()==1)
			 {
				 XMLData xmlRow = (XMLData)par_Main.lTable.getSelectedDataByCheckBox().get(0);
				if(xmlRow.get("autocollectflag").equals("true"))
		           {//由汇缴明细生成的单据不允许修改			
						new MessageBox("您选择的"+par_Main.ReceiveTypeName+"单据是由汇缴明细单据生成的，不允许修改！",2,1).show();
						return;
					 }  
				  
		          new UI_UnitMakeNoticeTotal_Edit(par_Main,urlType,DoMethod);
			}
			 else if(par_Main.lTable.getSelectedDataByCheckBox().size()==0)
			 {
				 new MessageBox("请选择要修改的"+par_Main.ReceiveTypeName+"单据！",2,1).show();	
			 }
			 else
			 {
	        	
		       	new MessageBox("对不起，系统只允许选择一条单据修改！",3,1).show();
			 }
		 }catch(Exception err)
		 {
			System.out.println(""+par_Main.ReceiveTypeName+"维护修改:"+err.toString());
			new MessageBox("修改失败:"+err.toString(),3,1).show();
			
		 }
				
	}
	
	/**
	 * No selection is required. Errors go only to the console, and the user sees no message.
	 */
	private void Add()
	{
       	 UI_UnitMakeNoticeTotal_Main par_Main =  (UI_UnitMakeNoticeTotal_Main) this.getModulePanel();
        	
       	 try{
			 new UI_UnitMakeNoticeTotal_Edit(par_Main,urlType,DoMethod);			 	
		 }catch(Exception err)
		 {
			System.out.println(""+par_Main.ReceiveTypeName+"录入增加:"+err.toString());
		 }
				
	}
	
	/**
	 * Printing is left to the panel and allows one row only, while RePrint accepts any non-empty
	 * selection.
	 */
	private void Print()
	{
		 UI_UnitMakeNoticeTotal_Main par_Main =  (UI_UnitMakeNoticeTotal_Main) this.getModulePanel();
		 if(par_Main.lTable.getSelectedDataByCheckBox().size()==1)
		 {
				
			 par_Main.Print();
		 }
		 else if(par_Main.lTable.getSelectedDataByCheckBox().size()==0)
		 {
			 new MessageBox("请选择要打印的缴款通知单！",2,1).show();	
		 }
		 else
		 {
	        	
	      	new MessageBox("对不起，系统只允许选择一条单据打印！",3,1).show();
		 }
	}
	
	private void RePrint()
	{
		 UI_UnitMakeNoticeTotal_Main par_Main =  (UI_UnitMakeNoticeTotal_Main) this.getModulePanel();
		 if(par_Main.lTable.getSelectedDataByCheckBox().size()==0)
		 {
			 new MessageBox("请选择要打印的缴款通知单！",2,1).show();
		 }	
		 else
		 {
			 // The whole selected list is passed on, so three ticked rows are reprinted in one
			 // call.
			 par_Main.RePrintCollect(par_Main.lTable.getSelectedDataByCheckBox());			 			 
		 }
	}
	
	/**
	 * Lets the user pick a notice bill type from a tree dialog over UNTAX_BILLTYPE, narrowed by
	 * the condition string. It returns the pick's chr_id. It shows a cancel message and returns
	 * null when nothing is picked or chr_id is null or empty. Callers treat null as a signal to
	 * abort.
	 */
	private String selectBillTypeId()
	 {
		 JDialog dialog = new JDialog();
		 String title ="报表样式";
		 String source = "UNTAX_BILLTYPE";
		 String condition=" and isnotice=1";
		 XMLData selectData = Util.TreeChooseDialog(dialog, title, source, condition, true);
		 if(selectData == null)
		 {
			 MessageBox msg = new MessageBox("您没有选择缴款通知单样式，汇总被取消！",2,1);
			 msg.setVisible(true);
			 return null;
		 }
		 else
		 {
			 Object billTypeIdObj = selectData.get("chr_id");
			 if(billTypeIdObj!=null && billTypeIdObj.toString().length()>0)
			 {
				 return billTypeIdObj.toString();
			 }
			 else
			 {
				 MessageBox msg = new MessageBox("您没有选择缴款通知单样式，汇总被取消！",2,1);
				 msg.setVisible(true);
				 return null;				 
			 }
		 }
	 }
	
	/**
	 * iType 1 builds notices from all qualifying detail records and passes an empty id vector.
	 * iType 2 passes the chr_id of each selected row. Both confirm first, then ask for a bill
	 * type, and report the count that BuildTotalCollect returns.
	 */
	private void BuildCollect(int iType) {
		Vector v_Ids = new Vector();
		try {
			UI_UnitNoticeBuildCollect par_Main = (UI_UnitNoticeBuildCollect) this.getModulePanel();

			IBS_UnitMakeNoticeTotal beanGather = null;

			// 暂时只提供网络版处理功能
			if (Global.loginmode != 0) {
				return;
			}
			BeanFactory factory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/unitmakenotice/conf/UnitMakeNoticeTotal_conf.xml");
			beanGather = (IBS_UnitMakeNoticeTotal) factory
					.getBean("UnTax.UnitMakeNoticeTotal_Service");

			// Any iType other than 1 or 2 matches no case and does nothing.
			switch (iType) {
			case 1: {// 全部汇总
				MessageBox msg = new MessageBox("确认将所有符合条件的汇缴明细全部汇总吗?",
						2, 3);
				msg.setVisible(true);
				if (msg.result != 1)
					return;

				 String billTypeId = this.selectBillTypeId();
				 if(billTypeId == null)
				 {
					 return;
				 }

				// v_Ids is still empty in this branch.
				int iBuild = beanGather.BuildTotalCollect(par_Main.getModuleID(),
						v_Ids,billTypeId);
				// iBuild is the count the service returns; for example, 4 gives a message saying
				// that 4 notices were built.
				new MessageBox("成功将选择的明细单据汇总为 " + String.valueOf(iBuild)
						+ " 张缴款通知单！", 3,
						1).show();

				par_Main.refreshDb();
			}break;
			case 2: { // 汇总所选明细
				if (par_Main.lTable.getSelectedDataByCheckBox().size() > 0) {
					MessageBox msg = new MessageBox("确定要将所选择的汇缴明细汇总吗?",
							2, 3);
					msg.setVisible(true);
					if (msg.result != 1)
						return;
					
					 String billTypeId = this.selectBillTypeId();
					 if(billTypeId == null)
					 {
						 return;
					 }

					List lstTmp = par_Main.lTable.getSelectedDataByCheckBox();
					// Ids are added in selection order, one per ticked row.
					for (int i = 0; i < lstTmp.size(); i++) {
						v_Ids
								.add(((XMLData) lstTmp.get(i)).get("chr_id").toString());
					}					
					
					int iBuild = beanGather.BuildTotalCollect(par_Main
							.getModuleID(), v_Ids,billTypeId);
					new MessageBox("成功将选择的明细单据汇总为 " + String.valueOf(iBuild)
							+ " 张缴款通知单！", 3,
							1).show();

					par_Main.refreshDb();
				} else {
					new MessageBox("请选择待汇总的汇缴明细单据！",
							2, 1).show();
				}
			}
				break;

			}
		} catch (Exception err) {
			System.out.println("生成汇总维护:" + err.toString());
			new MessageBox("汇总操作失败:" + err.toString(), 3,
					1).show();
		}
	}

}
