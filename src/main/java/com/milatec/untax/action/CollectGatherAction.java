/*
 * Handles the toolbar actions of the collected-payment screens: it reads the DoMethod and urlType
 * parameters and dispatches to one private routine per operation, each of which casts the module
 * panel to the screen type it expects (UI_CollectGather_Main or UI_BuildCollect). Routines that
 * change data get an IBS_CollectGather service, from a Spring bean factory when Global.loginmode
 * is 0 and from the offline session server otherwise. They then confirm with a MessageBox, call
 * the service, report the outcome and refresh the panel. Other routines only open an edit or
 * import dialog, or hand printing and importing to the panel. A wrong cast for the current screen
 * throws a ClassCastException.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.collectdeal.ibs.IBS_CollectGather;
import com.milatec.untax.collectdeal.ui.UI_BuildCollect;
import com.milatec.untax.collectdeal.ui.UI_CollectGather_Edit;
import com.milatec.untax.collectdeal.ui.UI_CollectGather_Main;
import com.milatec.untax.collectdeal.ui.UI_InPutExcelDetailInfo_Edit;
import com.milatec.untax.collectdeal.ui.UI_InPutExcelInfo_Edit;
import com.milatec.untax.collectdeal.ui.UI_InPutInfo_Edit;
import com.milatec.untax.util.Util;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;

import org.springframework.beans.factory.BeanFactory;

public class CollectGatherAction extends CommonAction{
	private static final long serialVersionUID = 1L;
	/**
	 * Starts empty, so if no DoMethod parameter has ever been given, no branch matches and the
	 * event does nothing. It is overwritten only when the parameter is present, so it otherwise
	 * keeps the previous event's value.
	 */
	private String DoMethod="";
	/**
	 * Passed on to UI_CollectGather_Edit by Add, Mod and Renew; like DoMethod, it keeps its last
	 * value when a later event omits the parameter.
	 */
	private String urlType="";
	
	/**
	 * Names are matched ignoring case, so "del" reaches Del just as "Del" does. An unmatched name
	 * falls through every branch and nothing happens. "AllCollect" and "PartCollect" share
	 * BuildCollect with mode 1 or 2, and "Erase" always calls Erase(1).
	 */
	@Override
	public void actionPerformed(ActionEvent e){
		if(this.getParameter("DoMethod")!=null){
			DoMethod=this.getParameter("DoMethod").toString();
		}
		if(this.getParameter("urlType")!=null){
			urlType=this.getParameter("urlType").toString();
		}
		System.out.println("urlType :"+urlType);
		if (DoMethod.equalsIgnoreCase("Add"))         //增加                                                                                 
	    {
			Add();
	    }
	    else if (DoMethod.equalsIgnoreCase("Mod"))	//修改
	    {
	    	Mod();
	    }else if (DoMethod.equalsIgnoreCase("Del")){
	    	Del();
	    }
	    else if (DoMethod.equalsIgnoreCase("SearchDb")){	//查询
	    	SearchDb();
	    }
	    else if (DoMethod.equalsIgnoreCase("SearchBuildDb")){	//汇总查询
	    	SearchBuildDb();
	    }
	    else if (DoMethod.equalsIgnoreCase("Print")){	//打印
	    	Print();
	    }
	    else if (DoMethod.equalsIgnoreCase("RePrint")){	//重打
	    	RePrint();
	    }
	    else if (DoMethod.equalsIgnoreCase("Erase")){	//作废
	    	Erase(1);
	    }
	    else if (DoMethod.equalsIgnoreCase("AllCollect")){	//全部汇总
	    	BuildCollect(1);
	    }
	    else if (DoMethod.equalsIgnoreCase("PartCollect")){	//将选择的汇总
	    	BuildCollect(2);
	    }
	    else if (DoMethod.equalsIgnoreCase("Renew")){	//补录
	    	Renew();
	    }else if (DoMethod.equalsIgnoreCase("SearchSwitchDb")){	//转入查询
	    	SearchSwitchDb();
	    }else if(DoMethod.equalsIgnoreCase("SwitchData")){	//将选择的转入
	    	SwitchData();
	    }else if (DoMethod.equalsIgnoreCase("input")){	//InPut
	    	InPut();
	    }else if (DoMethod.equalsIgnoreCase("returnsSwitch")){	//撤销转入
	    	returnSwitch();
	    }else if (DoMethod.equalsIgnoreCase("ReturnCollect")){	//撤销汇总
	    	returnCollect();
	    }else if (DoMethod.equalsIgnoreCase("ContinuePrint")){	//ContinuePrint
	    	ContinuePrint();
	    }else if (DoMethod.equalsIgnoreCase("inputtest")){
	    	InPutTest();
	    }else if (DoMethod.equalsIgnoreCase("inputexcel")){
	    	InPutExcel();
	    }else if (DoMethod.equalsIgnoreCase("inputexceldetail")){
	    	InPutExcelDetail();
	    }
		
	}
	
	/**
	 * 撤销汇总
	 */
	public void returnCollect() {
		// Reverts the selected summary payment documents on the UI_BuildCollect screen. The
		// service is looked up before the selection is checked, so a lookup failure ends in the
		// error dialog even when nothing is selected.
		try
        {
			UI_BuildCollect par_Main = (UI_BuildCollect)this.getModulePanel();
			IBS_CollectGather beanGather=null;
			if (Global.loginmode==0){
				BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/collectdeal/conf/CollectGather_conf.xml");
				beanGather = (IBS_CollectGather)factory.getBean("UnTax.CollectGather_Service");
			}else{
				beanGather = (IBS_CollectGather)SessionUtil.getOffServerBean("UnTax.Off_CollectGather_Service");
			}
        	// Every selected row is acted on; when none is checked, the user is only asked to
        	// select.
        	if (par_Main.rTable.getSelectedDataByCheckBox().size() > 0){
        		MessageBox msg = new MessageBox("确认撤销该汇总缴款书吗?",2, 3);
    			msg.setVisible(true);
    			if (msg.result != 1)
    				return;
            	XMLData xmlTmp = null;
    			// The row count is read once, while the selection list is fetched again for each
    			// index.
    			int row=par_Main.rTable.getSelectedDataByCheckBox().size();
    			
    			// Every selected row is checked before any row is reverted. If a check throws,
    			// control jumps to the catch before the second loop runs, so with three rows and a
    			// failing second check, no row is reverted.
    			for (int i = 0; i < row; i++)
            	{
    				xmlTmp = (XMLData) par_Main.rTable.getSelectedDataByCheckBox().get(i);
    				 String coll_id = xmlTmp.get("chr_id").toString();
    				 //撤销前先逐条校验
    				 beanGather.checkEraseAboutReturnCollect(coll_id, i);
            	}
            	for (int i = 0; i < row; i++)
            	{
            		xmlTmp = (XMLData) par_Main.rTable.getSelectedDataByCheckBox().get(i);
            		beanGather.returnCollect(xmlTmp);
            	}
            	new MessageBox("该汇总数据撤销成功!",2, 1).show();
            	// refreshDb002 reloads the list in the state used by SearchBuildDb for status
            	// "002".
            	par_Main.refreshDb002();
	        }else
	            new MessageBox("请选择您要撤销的汇总单据！",2, 1).show();
        }
        catch(Exception e)
        {
        	// Exception texts longer than 20 characters lose their first 20 characters. For
        	// example, a 35-character text shows only its last 15, while a text of 20 characters
        	// or fewer is shown whole.
        	new MessageBox("撤销失败:"+ (e.toString().length() > 20 ? e.toString().substring(20) : e.toString()),3, 1).show();
        }
	}

	/**
	 * Reverts transferred rows on the UI_BuildCollect screen one at a time, with no separate check
	 * pass. If the third of five rows fails, the first two stay reverted and the rest are not
	 * attempted.
	 */
	private void returnSwitch() {
        try
        {
        	UI_BuildCollect par_Main = (UI_BuildCollect)this.getModulePanel();
	        int row = par_Main.rTable.getSelectedDataByCheckBox().size();
	        if (row > 0) {
            	MessageBox msg = new MessageBox("确定要撤销该转入的数据吗？",
          				 2, 3);
      			msg.setVisible(true);
      			if (msg.result != 1)
      				return;
      			IBS_CollectGather beanGather =null;
      			
      			if (Global.loginmode==0){
    				BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/collectdeal/conf/CollectGather_conf.xml");
    				beanGather = (IBS_CollectGather)factory.getBean("UnTax.CollectGather_Service");
    			}else{
    				beanGather = (IBS_CollectGather)SessionUtil.getOffServerBean("UnTax.Off_CollectGather_Service");
    			}
                XMLData xmlTmp = null;
                for (int i = 0; i < row; i++)
                {
                	xmlTmp = (XMLData) par_Main.rTable.getSelectedDataByCheckBox().get(i);
                	beanGather.returnSwitch(xmlTmp);
                }
                new MessageBox("该数据撤销转入成功!", 2, 1)
                        .show();
                par_Main.refreshDb002();
	        } else {
	                new MessageBox("请选择一条您要撤销的数据!", 2,
	                              1).show();
	        }
        } catch (Exception e) {
        	// Failures are only printed to the console; the user gets no error dialog here.
        	e.printStackTrace();
        	System.out.println("撤销转入失败!");
        }

	}

	/**
     * 汇缴明细补录
     */
    private void Renew() {
			// Opens the edit dialog on the UI_CollectGather_Main panel with the current urlType
			// and DoMethod, whatever rows are selected; a failure is only printed to the console.
			try{
				new UI_CollectGather_Edit((UI_CollectGather_Main)this.getModulePanel(),urlType, DoMethod);
			}catch(Exception err){
				System.out.println("汇缴明细补录:"+err.toString());
			}
		}
    
    /**
     * 选择票据样式，返回其chr_id，未选择时返回null
     */
    private String selectBillTypeId(){
    	// Shows a tree chooser over the UNTAX_BILLTYPE source, limited by the direct in (0,1)
    	// condition. A cancelled choice and a row without a usable chr_id both show the same
    	// cancellation message and return null.
    	JDialog dialog = new JDialog();
		String title = "报表样式";
		String source = "UNTAX_BILLTYPE";
		String condition = " and direct in (0,1)";
		XMLData selectData = Util.TreeChooseDialog(dialog, title,
				source, condition, true);
		if (selectData == null) {
			new MessageBox("您没有选择票据样式，汇总被取消！",
					2, 1).setVisible(true);
			return null;
		}
		Object billTypeIdObj = selectData.get("chr_id");
		// A missing or empty chr_id is treated the same as making no choice.
		if (billTypeIdObj == null || (!(billTypeIdObj.toString().length() > 0))) {
			new MessageBox("您没有选择票据样式，汇总被取消！",
					2, 1).setVisible(true);
			return null;
		}else{
			return billTypeIdObj.toString();
		}
    }

    /**
     * 汇总操作
     * @param iType 1=全部汇总，2=汇总所选择的明细
     */
private void BuildCollect(int iType)
    {
    	// Stays empty in mode 1, so BuildTotalCollect receives an empty id list. Mode 2 fills it
    	// with the chr_id of each checked row.
    	Vector v_Ids = new Vector();
    	try
    	{
    		UI_BuildCollect par_Main = (UI_BuildCollect)this.getModulePanel();
	        //chk_user 为了判断是否增加“使用人”
	        boolean chk_user=((Boolean)par_Main.chk_userid.getValue()).booleanValue();
            IBS_CollectGather beanGather =null;
	        if (Global.loginmode==0){
				BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/collectdeal/conf/CollectGather_conf.xml");
				beanGather = (IBS_CollectGather)factory.getBean("UnTax.CollectGather_Service");
			}else{
				beanGather = (IBS_CollectGather)SessionUtil.getOffServerBean("UnTax.Off_CollectGather_Service");
			}
	    switch(iType)
	    {
	    // The order is confirm, then bill type, then build. Cancelling at either prompt returns
	    // before the service is called.
	    case 1:
	             MessageBox msg = new MessageBox("确认将所有符合条件的汇缴明细全部汇总吗?",2, 3);
	             msg.setVisible(true);
	             if (msg.result != 1)
 	            	return;
	             String billTypeId = selectBillTypeId();
	             if(billTypeId==null)
	            	 return;
	             // The returned count is the number of payment documents built, and it appears in
	             // the success message.
	             int iBuild = beanGather.BuildTotalCollect(par_Main.getModuleID(),v_Ids,billTypeId,chk_user);
	             new MessageBox("成功将选择的明细单据汇总为 " + String.valueOf(iBuild) + " 张缴款书！",3, 1).show();
	             par_Main.refreshDb();
	             break;
	    case 2:
		             // Mode 2 needs at least one checked row in lTable; with none, only a prompt
		             // is shown.
		             if (par_Main.lTable.getSelectedDataByCheckBox().size() > 0 )
		             {
		            	 MessageBox msg1 = new MessageBox("确定要将所选择的汇缴明细汇总吗?",2, 3);
            			 msg1.setVisible(true);
            			 if (msg1.result != 1)
            				return;
            					 
            			 String billTypeId2 = selectBillTypeId();
    		             if(billTypeId2==null)
    		            	 return;
    		             
		            	 XMLData xmlTmp = null;
		            	 List lstTmp = par_Main.lTable.getSelectedDataByCheckBox();
		            	 // Each checked row must have a chr_id; a row without one throws here and
		            	 // the whole summary is reported as failed.
		            	 for( int i=0;i<lstTmp.size();i++)
		            	 {
		            		xmlTmp = (XMLData)lstTmp.get(i);
		            		v_Ids.add(xmlTmp.get("chr_id").toString());
		            	 }
		            	 int iBuild1 = beanGather.BuildTotalCollect(par_Main.getModuleID(),v_Ids,billTypeId2,chk_user);
		            	 new MessageBox("成功将选择的明细单据汇总为 " + String.valueOf(iBuild1) + " 张缴款书！",3, 1).show();
		            	 par_Main.refreshDb();
		             }
		             else
		            	 new MessageBox("请选择待汇总的汇缴明细单据！",2, 1).show();     
	             break;
	         // Any mode other than 1 or 2 does nothing.
	         default:
	        	 break;
	    }
    	}
    	catch(Exception err)
    	{
    		System.out.println("生成集中解缴书维护:" + err.toString());
    		// Unlike returnCollect, the full exception text is shown.
    		new MessageBox("汇总操作失败:" + err.toString(),3, 1).show();
    	}
    }

		/**
		 *  flag：1=>作废,0=>取消作废
		 * @param flag
		 */
		private void Erase(int flag){
			UI_CollectGather_Main par_Main ;
			XMLData xmlTmp;
			XMLData xmlDb;
			// flagStr is "取消" for flag 0 and empty for flag 1. The same messages therefore read as
			// either cancel-void or void.
			String flagStr = flag == 0 ? "取消" : "";
			try{
				par_Main = (UI_CollectGather_Main)this.getModulePanel();
		        // Exactly one checked row is required. Zero and several rows get different
		        // messages and no service call.
		        if (par_Main.lTable.getSelectedDataByCheckBox().size() == 1)
		        {
		        	xmlTmp = (XMLData) par_Main.lTable.getSelectedDataByCheckBox().get(0);
		        	// A row whose collectflag is "true" has already produced summary data and is
		        	// refused. A missing collectflag throws and reaches the catch.
		        	if(xmlTmp.get("collectflag").equals("true"))
		        	{ 
		        		new MessageBox("您选择的"+par_Main.ReceiveTypeName+"单据已有生成数据，不允许作废！",
		        					2,1).show();
		        		return;
		        	}
		        	MessageBox msg = new MessageBox("确定要将单号为"+xmlTmp.get("bill_no")+"的缴款书"+flagStr+"作废吗？",2, 3);
		        	msg.setVisible(true);
		        	if (msg.result != 1)
		        		return;
		        	IBS_CollectGather beanCollectIn =null;
		        	if (Global.loginmode==0){
						BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/collectdeal/conf/CollectGather_conf.xml");
						beanCollectIn = (IBS_CollectGather)factory.getBean("UnTax.CollectGather_Service");
					}else{
						beanCollectIn = (IBS_CollectGather)SessionUtil.getOffServerBean("UnTax.Off_CollectGather_Service");
					}
		        	// The request carries the row's chr_id as main_id together with its en_id, the
		        	// screen's module id and this action's type.
		        	xmlDb = new XMLData();
					xmlDb.put("main_id", xmlTmp.get("chr_id").toString());
					xmlDb.put("ModuleID", par_Main.getModuleID()); 
					xmlDb.put("ActionType", this.getActionType());                               
					xmlDb.put("en_id", xmlTmp.get("en_id").toString());
					// flag 1 voids the row and any other value cancels the void, with the same
					// request for both.
					if(flag==1)
						beanCollectIn.EraseCollectList(xmlDb);
					else
						beanCollectIn.CancelEraseCollectList(xmlDb);
					new MessageBox("您选择的汇缴明细单据"+flagStr+"作废成功！",3, 1).show();
					par_Main.refreshDb();
		        }else if(par_Main.lTable.getSelectedDataByCheckBox().size() == 0){
		        	new MessageBox("请选择要"+flagStr+"作废的汇缴明细单据！",2, 1).show();
		        }else{
		        	new MessageBox("对不起，系统只允许选择一条单据"+flagStr+"作废！",3, 1).show();
		        }
			}catch(Exception err){
				System.out.println("汇缴明细维护:"+err.toString());
				new MessageBox(""+flagStr+"作废失败:"+err.toString(),3, 1).show();
			}
		}
	/**
	 * 查询
	 */
	private void SearchDb()
	{
		// Reloads the main detail list with whatever filters the panel currently holds.
		UI_CollectGather_Main	par_Main=(UI_CollectGather_Main)this.getModulePanel();
		par_Main.refreshDb();
	}
	
	/**
	 * 汇总查询
	 */
	private void SearchBuildDb()
	{
		UI_BuildCollect	par_Main=(UI_BuildCollect)this.getModulePanel();
	 	// Status "002" uses refreshDb002, the same reload that follows returnCollect and
	 	// returnSwitch; every other status uses refreshDb.
	 	if (par_Main.cbxStatus.getValue().equals("002"))
			par_Main.refreshDb002();
	 	else
	 		par_Main.refreshDb();
	}
	
	/**
	 * 转入查询
	 */
    private void SearchSwitchDb()
    {
    	// Reloads the transfer screen's list.
    	UI_BuildCollect par_Main = (UI_BuildCollect) this.getModulePanel();
        par_Main.refreshDb();
    }
    
    /**
     * 汇缴明细转成直接解缴书
     */
	private void SwitchData()
	{
        // Collects the chr_id of every checked row and sends all of them to the service in a
        // single SwitchData call.
        Vector v_Ids = new Vector();
        try
        {
        	UI_BuildCollect par_Main = (UI_BuildCollect) this.getModulePanel();
            IBS_CollectGather beanGather =null;
        	if (Global.loginmode==0){
				BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/collectdeal/conf/CollectGather_conf.xml");
				beanGather = (IBS_CollectGather)factory.getBean("UnTax.CollectGather_Service");
			}else{
				beanGather = (IBS_CollectGather)SessionUtil.getOffServerBean("UnTax.Off_CollectGather_Service");
			}
            if (par_Main.lTable.getSelectedDataByCheckBox().size() > 0)
            {
            	MessageBox msg1 = new MessageBox(
                                       "确定要将所选择的汇缴明细转成直接解缴数据吗?",
                                       2, 3);
                msg1.setVisible(true);
                if (msg1.result != 1)
                	return;
                XMLData xmlTmp = null;
                List lstTmp = par_Main.lTable.getSelectedDataByCheckBox();
                for (int i = 0; i < lstTmp.size(); i++) {
                	xmlTmp = (XMLData) lstTmp.get(i);
                	v_Ids.add(xmlTmp.get("chr_id").toString());
                }
				// All ids go in one call, so the service receives the whole batch at once rather
				// than row by row.
				beanGather.SwitchData(v_Ids,null);
				new MessageBox("成功将选择的汇缴明细转成直接解缴书！",
							   3,
							   1).show();
				par_Main.refreshDb();
			}else{
					new MessageBox("请选择待转的汇缴明细单据！",2,1).show();
			}
        }catch (Exception err) {
        	System.out.println("集中汇缴明细转直接解缴维护:" + err.toString());
        	new MessageBox("结转操作失败:" + err.toString(),3,1).show();
        }
	}

	/**
     * 删除操作
     */
	private void Del()
	{
		UI_CollectGather_Main par_Main;
		XMLData xmlTmp;
		XMLData xmlDb;
		// The cast is done before the try because the catch reads par_Main.ReceiveTypeName; a
		// failed cast is therefore not caught here.
		par_Main = (UI_CollectGather_Main)this.getModulePanel();
		try{
			if (par_Main.lTable.getSelectedDataByCheckBox().size() == 1)
			{
				xmlTmp = (XMLData) par_Main.lTable.getSelectedDataByCheckBox().get(0);
				// Deletion is refused only when printflag is "true" and lateflag is "0". A printed
				// row with lateflag "1" can still be deleted, as can any unprinted row.
				if(((XMLData)par_Main.lTable.getSelectedDataByCheckBox().get(0)).get("printflag").toString().equals("true")&&
					((XMLData)par_Main.lTable.getSelectedDataByCheckBox().get(0)).get("lateflag").toString().equals("0")){
					new MessageBox("您选择的单据已经打印,不可以再次修改！",2,1).show();
					return;
				}
				MessageBox msg = new MessageBox("确定删除您所选择的缴款书吗？",2, 3);
				msg.setVisible(true);
				if (msg.result != 1)
					return;
				IBS_CollectGather beanCollectIn =null;
				if (Global.loginmode==0){
					BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/collectdeal/conf/CollectGather_conf.xml");
					beanCollectIn = (IBS_CollectGather)factory.getBean("UnTax.CollectGather_Service");
				}else{
					beanCollectIn = (IBS_CollectGather)SessionUtil.getOffServerBean("UnTax.Off_CollectGather_Service");
				}
				// A delete is sent through SaveCollectDb as a record holding only savetype "del"
				// and the row's chr_id as main_id.
				xmlDb = new XMLData();
				xmlDb.put("savetype", "del");
				xmlDb.put("main_id", xmlTmp.get("chr_id").toString());
				beanCollectIn.SaveCollectDb(xmlDb,null);
				new MessageBox("您选择的"+par_Main.ReceiveTypeName+"单据删除成功！",3, 1).show();
				par_Main.refreshDb();
			}else if(par_Main.lTable.getSelectedDataByCheckBox().size() == 0){
				new MessageBox("请选择要删除的"+par_Main.ReceiveTypeName+"单据！",2, 1).show();
			}else{
				new MessageBox("对不起，系统只允许选择一条单据删除！",3, 1).show();
			}
		}catch(Exception err)
		{
			System.out.println(""+par_Main.ReceiveTypeName+"维护修改:" + err.toString());
			new MessageBox("删除失败:" + err.toString(),3, 1).show();
		}
	}
	
    /**
     * 修改
     */
	private void Mod()
	{
		UI_CollectGather_Main par_Main;
		par_Main = (UI_CollectGather_Main)this.getModulePanel();
		try{
			// The edit dialog opens only when exactly one row is checked, and it is given the
			// current urlType and DoMethod.
			if (par_Main.lTable.getSelectedDataByCheckBox().size() == 1){
				new UI_CollectGather_Edit(par_Main,urlType, DoMethod);
			}else if(par_Main.lTable.getSelectedDataByCheckBox().size() == 0)
			{
				new MessageBox("请选择要修改的"+par_Main.ReceiveTypeName+"单据！",2, 1).show();
			}else{
				new MessageBox("对不起，系统只允许选择一条单据修改！",3, 1).show();
			}
		}catch(Exception err)
		{
			System.out.println(""+par_Main.ReceiveTypeName+"维护修改:" + err.toString());
		}	
	}
	/**
	 * 增加
	 */
	private void Add(){
		UI_CollectGather_Main  par_Main;
		par_Main = (UI_CollectGather_Main)this.getModulePanel();
		try{
			// Opens the edit dialog on the main panel without checking the selection; a failure is
			// only printed to the console.
			new UI_CollectGather_Edit(par_Main,urlType, DoMethod);
		}catch(Exception err)
		{
			System.out.println(""+par_Main.ReceiveTypeName+"录入增加:" + err.toString());
		}
	}

	/**
	 * 打印
	 */
	private void Print() {
		UI_CollectGather_Main par_Main;
		par_Main = (UI_CollectGather_Main) this.getModulePanel();
		// Print needs exactly one checked row, while RePrint and ContinuePrint accept any number
		// from one upward.
		if (par_Main.lTable.getSelectedDataByCheckBox().size() == 1) {
            par_Main.Print();
        }
        else if (par_Main.lTable.getSelectedDataByCheckBox().size() == 0) {
            new MessageBox("请选择要打印的缴款书！",
                           2, 1).show();
        }
        else {
            new MessageBox(
                    "对不起，系统只允许选择一条单据打印！",
                    3, 1).show();
        }
	}
	
	/**
	 * 重打
	 */
	private void RePrint() {
		UI_CollectGather_Main par_Main;
		par_Main = (UI_CollectGather_Main) this.getModulePanel();
		if (par_Main.lTable.getSelectedDataByCheckBox().size() == 0) {
			new MessageBox("请选择要打印的缴款书！", 2, 1)
					.show();
		} else {
			// The whole checked list is passed for reprinting, so several documents can be
			// reprinted at once.
			par_Main
					.RePrintGather(par_Main.lTable.getSelectedDataByCheckBox());
		}
	}
	
	/**
	 * InPut
	 */
	private void InPut(){
		UI_CollectGather_Main par_Main;
		par_Main = (UI_CollectGather_Main)this.getModulePanel();
		// Importing is handled entirely by the panel's doPutin, with no selection check.
		par_Main.doPutin();
	}
    /**
     * 接着打印
     */
	private void ContinuePrint()
	{
        UI_CollectGather_Main par_Main;
        par_Main = (UI_CollectGather_Main) this.getModulePanel();
        // At least one row must be checked, but the selection is not passed; the panel's
        // ContinuePrint works from its own state.
        if (par_Main.lTable.getSelectedDataByCheckBox().size() > 0) {
            par_Main.ContinuePrint();
        } else {
            new MessageBox("请选择要打印的缴款书！",
                           2, 1).show();
        }
	}
	
	private void InPutTest(){
		UI_CollectGather_Main par_Main;
		par_Main = (UI_CollectGather_Main)this.getModulePanel();
		// Opens the import dialog on the main panel with no selection check; InPutExcel and
		// InPutExcelDetail follow the same pattern with their own dialogs.
		new UI_InPutInfo_Edit(par_Main);
	}
	private void InPutExcel(){
		UI_CollectGather_Main par_Main;
		par_Main = (UI_CollectGather_Main)this.getModulePanel();
		new UI_InPutExcelInfo_Edit(par_Main);
	}
	
	private void InPutExcelDetail(){
		UI_CollectGather_Main par_Main;
		par_Main = (UI_CollectGather_Main)this.getModulePanel();
		new UI_InPutExcelDetailInfo_Edit(par_Main);
	}
	
}
