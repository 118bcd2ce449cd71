/*
 * Handles the toolbar commands of the bill in-store apply list: the DoMethod parameter picks one
 * branch, which opens the edit dialog, reloads the table, or runs a workflow step (submit, audit,
 * return, discard, recall) on the rows ticked in the main panel's list table. Each workflow branch
 * follows the same order: require a selection, confirm, check every row with the bill publishing
 * service, call the panel's bean, then reload the current page. Discard and recall also check the
 * rows' bill number ranges and roll them back. actionPerformed stores the main panel in bgMain, so
 * updataData and deleteData rely on it having run first. An exception inside the dispatch ends in
 * a message box showing its text.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billinstoremanage.ui.UI_BillInStoreApply_Edit;
import com.milatec.untax.billinstoremanage.ui.UI_BillInStoreApply_Main;
import com.milatec.untax.billpubmanage.ibs.IBS_BillPubManage;
import com.milatec.untax.util.ShowMessage;
import com.milatec.untax.util.Util;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

public class BillInDepotApplyAction extends CommonAction {

	/**
	 * Command name read from the action's parameters on each event; updataData passes it on to the
	 * edit dialog, where it is "update".
	 */
	private String DoMethod;

    /**
     * List table of the main panel; actionPerformed sets it and deleteData sets it again before
     * reading the selection.
     */
    private FListPanel parentTable;

	/**
	 * Main panel that owns the table, the page and status values, the module id and the bean that
	 * every workflow call goes through; it is null until actionPerformed runs.
	 */
	private UI_BillInStoreApply_Main bgMain;

	@SuppressWarnings("deprecation")
	public void actionPerformed(ActionEvent e) {
		// A command name matching no branch falls through and does nothing.
		this.DoMethod = this.getParameter("DoMethod").toString();
		bgMain = (UI_BillInStoreApply_Main) this.getModulePanel();
        this.parentTable = ((UI_BillInStoreApply_Main) getModulePanel()).lTable;
		try {
			// Add opens the edit dialog without looking at the selection.
			if (this.DoMethod.equals("add")){
                new UI_BillInStoreApply_Edit((UI_BillInStoreApply_Main) this.getModulePanel(), DoMethod);
				return;
			}
			if (this.DoMethod.equals("del")){
                deleteData();
                return;
			}
			// Reloads from page 1 with the panel's page size and four empty filter strings, while
			// the workflow branches reload the current pageIndex.
			if (this.DoMethod.equals("find")){
				((UI_BillInStoreApply_Main) this.getModulePanel()).setTableData(1,
                        ((UI_BillInStoreApply_Main) this.getModulePanel()).pageRows, "", "", "", "");
				return;
			}
			if (this.DoMethod.equals("update")){
				updataData();
				return;
			}
			// Submit sends every ticked row to the NEXT workflow step with the label 送审.
			if (this.DoMethod.equals("songshen")) {
				List list = bgMain.lTable.getSelectedDataByCheckBox();
				// An empty selection only shows a prompt, and no service call is made.
				if(list == null || list.size() <= 0) {
					new MessageBox("请选择要一条数据！", 2, 1).show();
					return;
				}
				MessageBox msg = new MessageBox("确定要【" + this.getDisplay_title()
	                    + "】吗？", 2, 3);
				msg.show();
				// Any dialog result other than 1 cancels the action.
				if(msg.getResult() != 1)
					return;
				List billData = null;
				try {
					billData = bgMain.lTable.getSelectedDataByCheckBox();
					// Rows are checked in order, and the first row for which judgeBillIsLive
					// returns true stops the action with its 1-based number before any audit call.
					// For example, the third ticked row gives 第3行.
					for(int i = 0 ; i < billData.size() ; i ++){
						XMLData xmlTemp = (XMLData)billData.get(i);
				      if(((IBS_BillPubManage)BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean("UnTax.BillPubManage_Service")).judgeBillIsLive
					        ("UNTAX_BILLINSTORE",xmlTemp.get("chr_id").toString(),bgMain.moduleID,bgMain.status,bgMain.all_status))
								{
				    	  new MessageBox("第"+(i+1)+"行数据不存在，请刷新！",
			                        2, 1).show();
				    	  return;
								}
					}
				} catch (Exception err){
					err.printStackTrace();
					// The stack trace is printed and the error rethrown, so the outer catch also
					// shows it in a message box.
					throw err;
				}
				XMLData xmlBillData = (XMLData) billData.get(0);
				// The strict value comes only from the first selected row but is passed with the
				// whole list, so all rows in one call share it.
				String strict = bgMain.billInDepotApplyBean.findBillStrictByDetailId(xmlBillData.get("chr_id").toString());
				bgMain.billInDepotApplyBean.audit(list, bgMain.moduleID, "NEXT", "送审", "UNTAX_BILLINSTORE", "UNTAX_BILLINSTORE",strict);
				new MessageBox("已经有"+list.size()+"条数据"+getDisplay_title()+"！",
                          2, 1).show();
	            // Reloads the page the user is on by keeping pageIndex.
	            bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows, "", "", "", "");
			}else if (this.DoMethod.equals("shenhe")) {
				List list = bgMain.lTable.getSelectedDataByCheckBox();
				if(list == null || list.size() <= 0) {
					new MessageBox("请选择要一条数据！", 2, 1).show();
					return;
				}
				MessageBox msg = new MessageBox("确定要【" + this.getDisplay_title()
	                    + "】吗？", 2, 3);
				msg.show();
				if(msg.getResult() != 1)
					return;
				List billData = null;
				try {
					billData = bgMain.lTable.getSelectedDataByCheckBox();
					for(int i = 0 ; i < billData.size() ; i ++){
						XMLData xmlTemp = (XMLData)billData.get(i);
				        if(((IBS_BillPubManage)BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean("UnTax.BillPubManage_Service")).judgeBillIsLive
					          ("UNTAX_BILLINSTORE",xmlTemp.get("chr_id").toString(),bgMain.moduleID,bgMain.status,bgMain.all_status))
						{
				    	 	new MessageBox("第"+(i+1)+"行数据不存在，请刷新！", 2, 1).show();
				    	 	return;
						}
					}
			    } catch (Exception err){
					err.printStackTrace();
					throw err;
			    }
				XMLData xmlBillData = (XMLData) billData.get(0);
				String strict = bgMain.billInDepotApplyBean.findBillStrictByDetailId(xmlBillData.get("chr_id").toString());
				bgMain.billInDepotApplyBean.audit(list, bgMain.moduleID, "NEXT", "审核", "UNTAX_BILLINSTORE", "UNTAX_BILLINSTORE",strict);
				new MessageBox("已经有"+list.size()+"条数据"+getDisplay_title()+"！",
                          2, 1).show();
	            bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows, "", "", "", "");
			}else if (this.DoMethod.equals("tuihui")) {
				List list = bgMain.lTable.getSelectedDataByCheckBox();
				if(list == null || list.size() <= 0) {
					new MessageBox("请选择要一条数据！", 2, 1).show();
					return;
				}
				MessageBox msg = new MessageBox("确定要【" + this.getDisplay_title()
	                    + "】吗？", 2, 3);
				msg.show();
				if(msg.getResult() != 1)
					return;
				try {
					List billData = bgMain.lTable.getSelectedDataByCheckBox();
					for(int i = 0 ; i < billData.size() ; i ++){
						XMLData xmlTemp = (XMLData)billData.get(i);
				        if(((IBS_BillPubManage)BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean("UnTax.BillPubManage_Service")).judgeBillIsLive
					          ("UNTAX_BILLINSTORE",xmlTemp.get("chr_id").toString(),bgMain.moduleID,bgMain.status,bgMain.all_status))
						{
				    	 	new MessageBox("第"+(i+1)+"行数据不存在，请刷新！", 2, 1).show();
				    	 	return;
						}
					}
			    } catch (Exception err){
					err.printStackTrace();
					throw err;
			    }
				XMLData xmlBillData = (XMLData) list.get(0);
				String strict = bgMain.billInDepotApplyBean.findBillStrictByDetailId(xmlBillData.get("chr_id").toString());
				bgMain.billInDepotApplyBean.audit(list, bgMain.moduleID, "BACK", "退回", "UNTAX_BILLINSTORE", "UNTAX_BILLINSTORE",strict);
				new MessageBox("已经有"+list.size()+"条数据"+getDisplay_title()+"！",
                          2, 1).show();
	            bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows, "", "", "", "");
			}else if(this.DoMethod.equals("discard")){
				List list = bgMain.lTable.getSelectedDataByCheckBox();
				if(list == null || list.size() <= 0) {
		                new MessageBox("请选择要一条数据！", 2, 1).show();
		                return;
				}
				MessageBox msg = new MessageBox("确定要【" + this.getDisplay_title()
	                         + "】吗？", 2, 3);
				msg.show();
				if (msg.getResult() != 1)
	                    return;
				List billData = null;
				try {
					billData = bgMain.lTable.getSelectedDataByCheckBox();
					for(int i = 0 ; i < billData.size() ; i ++){
						XMLData xmlTemp = (XMLData)billData.get(i);
				        if(((IBS_BillPubManage)BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean("UnTax.BillPubManage_Service")).judgeBillIsLive
					          ("UNTAX_BILLINSTORE",xmlTemp.get("chr_id").toString(),bgMain.moduleID,bgMain.status,bgMain.all_status))
						{
				    	 	new MessageBox("第"+(i+1)+"行数据不存在，请刷新！", 2, 1).show();
				    	 	return;
						}
					}
			    } catch (Exception err){
					err.printStackTrace();
					throw err;
			    }
				// The first pass reads each row's detail records through findDataListByName and
				// asks whether the range from bgn_bill_no to end_bill_no of that bill name is
				// already used.
				for(int i = 0 ; i < list.size() ; i ++)
	            {
					XMLData xmldata = (XMLData) list.get(i);
					List checkList = bgMain.billInDepotApplyBean.findDataListByName(xmldata.get("chr_id").toString());
					for(int j = 0 ; j < checkList.size();j++){
						XMLData mxdata = (XMLData)checkList.get(j);
						// Every row is checked before any range is rolled back, so a used range
						// ends the action with nothing changed.
						if(bgMain.billInDepotApplyBean.verdictcheckAreaIsUsed(mxdata.get("untax_billname_id").toString() , mxdata.get("bgn_bill_no").toString(), mxdata.get("end_bill_no").toString())){
						  new MessageBox("第"+(i+1)+"行票据区间已经被使用！", 2, 1).show();
						  return;
						}
					}
	            }
				for(int i = 0 ; i < list.size() ; i ++)
	            {
					List checkList = bgMain.billInDepotApplyBean.findDataListByName(((XMLData) list.get(i)).get("chr_id").toString());
					// Each row's ranges go back to the area tables before the RECALL audit below.
					bgMain.billInDepotApplyBean.gobackDataThis("UNTAX_BILLINSTORE_Area", checkList);
					// The receive-area table is rolled back as well only when the receive
					// parameter is the string "0".
					if(Util.getUntaxReceiveParm().equals("0"))
						bgMain.billInDepotApplyBean.gobackDataThis("untax_billreceive_area", checkList);
	            }
				XMLData xmlBillData = (XMLData) billData.get(0);
				String strict = bgMain.billInDepotApplyBean.findBillStrictByDetailId(xmlBillData.get("chr_id").toString());
				bgMain.billInDepotApplyBean.audit(list, bgMain.moduleID, "RECALL", "撤销", "UNTAX_BILLINSTORE", "UNTAX_BILLINSTORE",strict);
				// After the RECALL audit, comebackBillStateList is called once with the full
				// selection.
				bgMain.billInDepotApplyBean.comebackBillStateList(list);
				new MessageBox("已经有"+list.size()+"条数据"+getDisplay_title()+"！",
                      2, 1).show();
				bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows, "", "", "", "");
				return;
			}else if(this.DoMethod.equals("unAudited")){
    			List list = bgMain.lTable.getSelectedDataByCheckBox();
				if(list == null || list.size() <= 0) {
		                new MessageBox("请选择要一条数据！", 2, 1).show();
		                return;
				}
				MessageBox msg = new MessageBox("确定要【" + this.getDisplay_title()
	                         + "】吗？", 2, 3);
				msg.show();
				if (msg.getResult() != 1)
	                    return;
				List billData = null;
				try {
					billData = bgMain.lTable.getSelectedDataByCheckBox();
					for(int i = 0 ; i < billData.size() ; i ++){
						XMLData xmlTemp = (XMLData)billData.get(i);
						  if(((IBS_BillPubManage)BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
								  .getBean("UnTax.BillPubManage_Service")).judgeBillIsLive
									  ("UNTAX_BILLINSTORE",xmlTemp.get("chr_id").toString(),bgMain.moduleID,bgMain.status,bgMain.all_status))
							{
							  new MessageBox("第"+(i+1)+"行数据不存在，请刷新！", 2, 1).show();
							  return;
							}
					}
			    } catch (Exception err){
					err.printStackTrace();
					throw err;
			    }
				// only bills that already passed final audit have their areas rolled back
				List endList = new ArrayList();
				// Checking and collecting share one loop, but rollback waits for the next loop, so
				// a used range in any ended row leaves every row untouched. For example, with
				// three rows ticked and rows 1 and 3 ended, both are checked, and if row 3's range
				// is used the message names 第3行 and nothing is rolled back.
				for(int i = 0 ; i < list.size() ; i ++){
					XMLData xmldata = (XMLData) list.get(i);
					if(((IBS_BillPubManage)BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
							.getBean("UnTax.BillPubManage_Service")).judgeBillIsEnd
			          ("UNTAX_BILLINSTORE",xmldata.get("chr_id").toString()))
			        {
						List checkList = bgMain.billInDepotApplyBean.findDataListByName(xmldata.get("chr_id").toString());
						for(int j = 0 ; j < checkList.size();j++){
							XMLData mxdata = (XMLData)checkList.get(j);
							if(bgMain.billInDepotApplyBean.verdictcheckAreaIsUsed(mxdata.get("untax_billname_id").toString() , mxdata.get("bgn_bill_no").toString(), mxdata.get("end_bill_no").toString())){
							  new MessageBox("第"+(i+1)+"行票据区间已经被使用！", 2, 1).show();
							  return;
							}
						}
						endList.add(xmldata);
		            }
		        }
				for(int i = 0 ; i < endList.size() ; i ++){
					XMLData xmldata = (XMLData) endList.get(i);
						List checkList = bgMain.billInDepotApplyBean.findDataListByName(xmldata.get("chr_id").toString());
						bgMain.billInDepotApplyBean.gobackDataThis("UNTAX_BILLINSTORE_Area", checkList);
						if(Util.getUntaxReceiveParm().equals("0"))
							bgMain.billInDepotApplyBean.gobackDataThis("untax_billreceive_area", checkList);
						// Each ended row's state is restored on its own by wrapping it in a
						// one-element list.
						List temList = new ArrayList();
						temList.add(xmldata);
						bgMain.billInDepotApplyBean.comebackBillStateList(temList);
		        }
				XMLData xmlBillData = (XMLData) billData.get(0);
				String strict = bgMain.billInDepotApplyBean.findBillStrictByDetailId(xmlBillData.get("chr_id").toString());
				bgMain.billInDepotApplyBean.audit(list, bgMain.moduleID, "RECALL", "撤销", "UNTAX_BILLINSTORE", "UNTAX_BILLINSTORE",strict);
				new MessageBox("已经有"+list.size()+"条数据"+getDisplay_title()+"！",
	                  2, 1).show();
				bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows, "", "", "", "");
				return;
			}else if(this.DoMethod.equals("yulan")){
				List list = bgMain.lTable.getSelectedDataByCheckBox();
				// Preview packs the user name and a print key built from the chr_id values of the
				// selection.
				if (list.size()>0){
					XMLData yldata=new XMLData();
					yldata.put("user",Global.getUserName());
					yldata.put("main_id", Util.generatePrintData(list, "chr_id"));
				}else{
					new MessageBox("请选择一条数据！", 2, 1).show();
				}
				return;
			}
		}catch (Exception err) {
			// Exceptions from any branch end here as a message with the exception text, including
			// rethrown ones and those thrown by updataData.
			new MessageBox(err.toString(), 2, 1).show();
			return;
		}
	}

    /**
     * Opens the edit dialog only when exactly one row is ticked, and only after that row passes
     * the judgeBillIsLive check and has not had its final audit. Zero or several ticked rows show
     * the shared "chose" prompt. Exceptions propagate to actionPerformed.
     */
    @SuppressWarnings("deprecation")
    public void updataData() throws Exception
    {
        if (bgMain.lTable.getSelectedDataByCheckBox().size() == 1)
        {
            try {
               List billData = bgMain.lTable.getSelectedDataByCheckBox();
               XMLData xmlTemp = (XMLData)billData.get(0);
			      if(((IBS_BillPubManage)BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean("UnTax.BillPubManage_Service")).judgeBillIsLive
				        ("UNTAX_BILLINSTORE",xmlTemp.get("chr_id").toString(),bgMain.moduleID,bgMain.status,bgMain.all_status))
					{
				    	 new MessageBox("第1行数据不存在，请刷新！", 2, 1).show();
				    	 return;
					}
			     // A bill that judgeBillIsEnd reports as ended cannot be edited.
			     if(((IBS_BillPubManage)BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean("UnTax.BillPubManage_Service")).judgeBillIsEnd
			          ("UNTAX_BILLINSTORE",xmlTemp.get("chr_id").toString()))
			        {
			      	 new MessageBox("第1行数据已经终审，不能修改！", 2, 1).show();
			      	 return;
			        }
            } catch (Exception err){
  					err.printStackTrace();
  					throw err;
  			    }
        	new UI_BillInStoreApply_Edit((UI_BillInStoreApply_Main) this.getModulePanel(), DoMethod);
            return;
        }
        ShowMessage.showMessageBox("public", "chose");
        return ;
    }

    //删除数据
    public void deleteData()
    {
        // Needs at least one ticked row and a delete confirmation that returns 1. Each row must
        // pass both the judgeBillIsLive and the judgeBillIsEnd checks, and the first row that
        // fails stops the method before anything changes.
        try
        {
            this.parentTable = ((UI_BillInStoreApply_Main) getModulePanel()).lTable;
            if (this.parentTable.getSelectedDataByCheckBox().size() <= 0)
            {            	
                ShowMessage.showMessageBox("public", "chose");
                return;
            }
            int bg = ShowMessage.showMessageBoxCanel("billinstroe", "del");
            if (bg != 1)
                return;
            try {
               List billData = bgMain.lTable.getSelectedDataByCheckBox();
               for(int i = 0 ; i < billData.size() ; i ++){
            	   XMLData xmlTemp = (XMLData)billData.get(i);
			      if(((IBS_BillPubManage)BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean("UnTax.BillPubManage_Service")).judgeBillIsLive
				        ("UNTAX_BILLINSTORE",xmlTemp.get("chr_id").toString(),bgMain.moduleID,bgMain.status,bgMain.all_status))
					{
				    	 new MessageBox("第"+(i+1)+"行数据不存在，请刷新！", 2, 1).show();
				    	 return;
					}
				     if(((IBS_BillPubManage)BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean("UnTax.BillPubManage_Service")).judgeBillIsEnd
				          ("UNTAX_BILLINSTORE",xmlTemp.get("chr_id").toString()))
				        {
				      	 new MessageBox("第"+(i+1)+"行数据已经终审，不能修改！", 2, 1).show();
				      	 return;
				        }
					}
            } catch (Exception err){
  					err.printStackTrace();
  					throw err;
  			    }
            List billData = this.parentTable.getSelectedDataByCheckBox();
			XMLData xmlBillData = (XMLData) billData.get(0);
			String strict = bgMain.billInDepotApplyBean.findBillStrictByDetailId(xmlBillData.get("chr_id").toString());
			// All selected rows go through the DISCARD workflow step first, and only then is each
			// row removed with deleteByName.
			bgMain.billInDepotApplyBean.audit(billData, bgMain.moduleID, "DISCARD", "作废", "UNTAX_BILLINSTORE",
					          "UNTAX_BILLINSTORE",strict);

            XMLData retData = null;
            // Rows are deleted one at a time, so an exception partway through stops the loop and
            // leaves the earlier rows deleted.
            if (billData != null && billData.size() > 0)
                for (int i = 0; i < billData.size(); i++)
                {
                    retData = (XMLData) billData.get(i);
                    bgMain.billInDepotApplyBean.deleteByName(retData);
                }
            //执行完删除后，更新列表
            bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows, "", "", "", "");
            // The count shown is the number of selected rows.
            new MessageBox("已经有"+billData.size()+"条数据"+getDisplay_title()+"！",
                    2, 1).show();
            return;
        }
        catch (Exception err)
        {
            // Every failure, including a checked exception rethrown above, shows the error text.
            new MessageBox(err.toString(), 2, 1).show();
            err.printStackTrace();
            return;
        }
        
    }
}
