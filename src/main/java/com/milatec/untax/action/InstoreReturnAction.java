/*
 * Runs the commands of the main panel that lists bills stored under UNTAX_BILLINSTORE_RETURN.
 * actionPerformed reads the DoMethod parameter, caches the main panel, and branches to one of
 * these: open the edit dialog, delete, reload, submit, review, return, discard, recall or preview.
 * Each branch that changes state follows the same order. It takes the ticked rows, asks for
 * confirmation, and has the BillPubManage service check every bill. Then it calls
 * billInstoreReturnBean.audit with a direction and a label, shows a count and reloads the page.
 * Discard and recall also check each bill's ticket ranges with verdictcheckAreaIsUsed before
 * passing them to gobackDataThis.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billinstoremanage.ui.UI_BillInstoreReturn_Edit;
import com.milatec.untax.billinstoremanage.ui.UI_BillInstoreReturn_Main;
import com.milatec.untax.billpubmanage.ibs.IBS_BillPubManage;
import com.milatec.untax.util.ShowMessage;
import com.milatec.untax.util.Util;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

/*
 * 入库返库申请Action
 */

public class InstoreReturnAction extends CommonAction {
    
    /**
     * Command name read from the DoMethod parameter on every event; updataData passes it on to the
     * edit dialog.
     */
    private String             DoMethod;
    /**
     * List table of the main panel; deleteData reads it again from the module panel before using
     * it.
     */
    private FListPanel         parentTable;
    /**
     * Main panel assigned at the start of every actionPerformed; updataData and deleteData read
     * it, so they must run after that assignment.
     */
    private UI_BillInstoreReturn_Main  bgMain;
    @Override
    public void actionPerformed(ActionEvent e) {
        DoMethod = getParameter("DoMethod").toString();
        bgMain = (UI_BillInstoreReturn_Main) getModulePanel();
        parentTable = ((UI_BillInstoreReturn_Main) getModulePanel()).lTable;
        try {
            // Commands are matched with equals, so case matters, and an unknown command falls
            // through every branch and does nothing; find reloads from page 1 with the current
            // page size.
            if (DoMethod.equals("add")){
                // The new-record dialog gets the main panel and the command add; no reference to
                // it is kept.
                new UI_BillInstoreReturn_Edit((UI_BillInstoreReturn_Main) getModulePanel(), DoMethod);
                
            } else if (DoMethod.equals("del")) {
                // Deletion runs its own confirmation, checks and error display.
                deleteData();
                
            } else if (DoMethod.equals("find")) {  
                ((UI_BillInstoreReturn_Main) getModulePanel()).setTableData(1,
                    ((UI_BillInstoreReturn_Main) getModulePanel()).pageRows,
                    "", "", "", "");
                
            } else if (DoMethod.equals("update")) {         
                // Editing opens only for exactly one ticked row that passes both bill checks.
                updataData();
                
            } else if (DoMethod.equals("songshen")) {//送审
                // Ticked rows, each an XMLData whose chr_id key is the bill id; a null or empty
                // result leads to the select-a-row message.
                List list = bgMain.lTable.getSelectedDataByCheckBox();
                if (list != null && list.size() > 0) {
                    // Confirmation built from the action's display title; only result 1 goes on,
                    // and any other answer leaves without changing anything.
                    MessageBox msg = new MessageBox("确定要【" + getDisplay_title()
                        + "】吗？", 2, 3);
                    msg.show();
                    if (msg.getResult() != 1) {
                        return;
                    }
                    try {
                        // The selection is fetched a second time; the checks walk this result
                        // while audit below receives list.
                        List billData = bgMain.lTable.getSelectedDataByCheckBox();
                        XMLData xmlTemp = null;
                        for (int i = 0; i < billData.size(); i++) {
                            xmlTemp = (XMLData) billData.get(i);
                            // The service bean is looked up from the BillPubManage config again
                            // for every row; a true result from judgeBillIsLive stops the whole
                            // action before audit, so one failing row blocks all rows.
                            boolean isLive = ((IBS_BillPubManage) BeanFactoryUtil.getBeanFactory(
                                "com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean(
                                "UnTax.BillPubManage_Service")).judgeBillIsLive(
                                "UNTAX_BILLINSTORE_RETURN",
                                xmlTemp.get("chr_id").toString(), bgMain.moduleID,
                                bgMain.status, bgMain.all_status);
                            if (isLive) {
                                // The row number is the zero-based index plus one: with three rows
                                // ticked and the second failing, i is 1 and the message names row
                                // 2.
                                new MessageBox("第" + (i + 1) + "行数据不存在，请刷新！",
                                    2, 1).show();
                                return;
                            }
                        }
                    } catch (Exception err) {
                        // The trace is printed and the exception rethrown, so it reaches the outer
                        // catch of actionPerformed and is shown there as err.toString().
                        err.printStackTrace();
                        throw err;
                    }
                    // Every ticked bill gets direction NEXT with label 送审;
                    // UNTAX_BILLINSTORE_RETURN is passed as both of the last two arguments.
                    bgMain.billInstoreReturnBean.audit(list, bgMain.moduleID,
                        "NEXT", "送审", "UNTAX_BILLINSTORE_RETURN",
                        "UNTAX_BILLINSTORE_RETURN");
                    // The count is list.size(), shown after audit returns.
                    new MessageBox("已经有" + list.size() + "条数据" + getDisplay_title() + "！",
                        2, 1).show();
                    // The reload keeps the current page index and page size, while find starts
                    // again at page 1.
                    bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows, "",
                        "", "", "");
                }else {
                    // Reached when the table returns null or an empty list.
                    new MessageBox("请选择要一条数据！", 2, 1).show();
                }
            } else if (DoMethod.equals("shenhe")) {//审核
                // Same flow as the submit branch: the direction stays NEXT and only the label
                // passed to audit differs.
                List list = bgMain.lTable.getSelectedDataByCheckBox();
                if (list != null && list.size() > 0) {
                        MessageBox msg = new MessageBox("确定要【"+ getDisplay_title()+"】吗？", 2, 3);
                        msg.show();
                        if(msg.getResult()!=1){
                            return;
                        }
                        try {
                            List billData = bgMain.lTable.getSelectedDataByCheckBox();
                            XMLData xmlTemp = null;
                            for (int i = 0; i < billData.size(); i++) {
                                xmlTemp = (XMLData) billData.get(i);
                                boolean isLive = ((IBS_BillPubManage) BeanFactoryUtil
                                    .getBeanFactory(
                                        "com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
                                    .getBean("UnTax.BillPubManage_Service")).judgeBillIsLive(
                                    "UNTAX_BILLINSTORE_RETURN",
                                    xmlTemp.get("chr_id").toString(),
                                    bgMain.moduleID,
                                    bgMain.status,
                                    bgMain.all_status);
                                if (isLive) {
                                    new MessageBox("第" + (i + 1)
                                        + "行数据不存在，请刷新！", 2,
                                        1).show();
                                    return;
                                }
                            }
                        } catch (Exception err) {
                            err.printStackTrace();
                            throw err;
                        }
                        // Label 審核 goes with direction NEXT, the same direction that submitting
                        // uses.
                        bgMain.billInstoreReturnBean.audit(list,
                            bgMain.moduleID, "NEXT", "审核",
                            "UNTAX_BILLINSTORE_RETURN",
                            "UNTAX_BILLINSTORE_RETURN");
                        new MessageBox("已经有" + list.size() + "条数据"
                            + getDisplay_title() + "！", 2,
                            1).show();
                        bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows,
                            "", "", "", "");
                    
                } else {
                        new MessageBox("请选择要一条数据！", 2,
                            1).show();         
                }
            } else if (DoMethod.equals("tuihui")) {  //退回
                // Same confirmation and per-row check as submit; audit receives BACK in place of
                // NEXT.
                List list = bgMain.lTable.getSelectedDataByCheckBox();
                if (list != null && list.size() > 0) {
                   MessageBox msg = new MessageBox("确定要【"
                        + getDisplay_title() + "】吗？",
                        2, 3);
                    msg.show();
                    if (msg.getResult() != 1) {
                            return;
                    }
                    try {
                        List billData = bgMain.lTable.getSelectedDataByCheckBox();
                        XMLData xmlTemp = null;
                        for (int i = 0; i < billData.size(); i++) {
                            xmlTemp = (XMLData) billData.get(i);
                            boolean isLive = ((IBS_BillPubManage) BeanFactoryUtil
                                    .getBeanFactory(
                                                           "com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
                                    .getBean("UnTax.BillPubManage_Service"))
                                            .judgeBillIsLive(
                                                    "UNTAX_BILLINSTORE_RETURN",
                                                    xmlTemp.get("chr_id").toString(),
                                                    bgMain.moduleID,
                                                    bgMain.status,
                                                    bgMain.all_status);
                            if (isLive) {
                                new MessageBox("第" + (i + 1)
                                        + "行数据不存在，请刷新！",
                                        2, 1)
                                        .show();
                                return;
                            }
                        }
                    } catch (Exception err) {
                        err.printStackTrace();
                        throw err;
                    }
                    // Direction BACK with label 退回 for every ticked bill.
                    bgMain.billInstoreReturnBean.audit(list, bgMain.moduleID,
                            "BACK", "退回",
                            "UNTAX_BILLINSTORE_RETURN",
                            "UNTAX_BILLINSTORE_RETURN");
                        new MessageBox("已经有" + list.size() + "条数据"+ getDisplay_title() + "！",
                            2, 1).show();
                        bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows,"", "", "", "");
                } else {
                    new MessageBox("请选择要一条数据！", 2, 1)
                                .show();
                }
            } else if (DoMethod.equals("discard")) { // 作废
                // Discard runs the usual confirmation and bill check, then checks ticket ranges,
                // hands them to gobackDataThis, audits with RECALL and finally calls
                // comebackBillStateList.
                List list = bgMain.lTable.getSelectedDataByCheckBox();
                if (list != null && list.size() > 0) {
                    MessageBox msg = new MessageBox("确定要【" + getDisplay_title()
                        + "】吗？", 2, 3);
                    msg.show();
                    if (msg.getResult() != 1) {
                                return;
                    }
                    try {
                        List billData = bgMain.lTable.getSelectedDataByCheckBox();
                        XMLData xmlTemp = null;
                        for (int i = 0; i < billData.size(); i++) {
                            xmlTemp = (XMLData) billData.get(i);
                            boolean isLive = ((IBS_BillPubManage) BeanFactoryUtil
                                       .getBeanFactory(
                                                              "com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
                                       .getBean("UnTax.BillPubManage_Service"))
                                       				.judgeBillIsLive(
                                                       "UNTAX_BILLINSTORE_RETURN",
                                                       xmlTemp.get("chr_id").toString(),
                                                       bgMain.moduleID,
                                                       bgMain.status,
                                                       bgMain.all_status);
                            if (isLive) {
                                new MessageBox("第" + (i + 1)
                                        + "行数据不存在，请刷新！",
                                        2, 1)
                                        .show();
                                return;
                            }
                        }
                    } catch (Exception err) {
                        err.printStackTrace();
                        throw err;
                    }
                    
                    // Every bill's ranges are checked before any bill is rolled back. If any bill
                    // has a used range, nothing is rolled back, and audit and
                    // comebackBillStateList are not reached.
                    List checkLists = new ArrayList();
                    // checkLists keeps one detail list per ticked bill, at the same index that
                    // bill has in list.
                    for (int i = 0; i < list.size(); i++) {
                        XMLData xmldata = (XMLData) list.get(i);
                        // Detail rows of the bill; each carries untax_billname_id, bgn_bill_no and
                        // end_bill_no, which are passed together to verdictcheckAreaIsUsed.
                        List checkList = bgMain.billInstoreReturnBean.findDataListByName(xmldata.get("chr_id").toString());
                        for(int j=0;j<checkList.size();j++)
                        {
                            XMLData mxdata=(XMLData)checkList.get(j);
        	    		    Boolean bool=bgMain.billInstoreReturnBean.verdictcheckAreaIsUsed(mxdata.get("untax_billname_id").toString(), 
                            		mxdata.get("bgn_bill_no").toString(), mxdata.get("end_bill_no").toString());
                    		// A true result ends the action with a message naming the bill's row
                    		// (i + 1), not the detail row j.
                    		if(bool)
                    		{
                    			new MessageBox("第" + (i + 1)
                                        + "行票据区间已经被使用！",
                                        2, 1)
                                        .show();
                                return;
                    		}
                        }
                        checkLists.add(checkList);
                    }
                    // Reached only after every range of every bill passed the check.
                    for (int i = 0; i < checkLists.size(); i++) {
                        // Each saved detail list goes to gobackDataThis, with
                        // Untax_Billdispatch_Area as its first argument, in the order the bills
                        // were ticked.
                        bgMain.billInstoreReturnBean.gobackDataThis("Untax_Billdispatch_Area", (List) checkLists.get(i));
                    }
                    // RECALL audit runs only after every gobackDataThis call has returned; an
                    // exception here skips comebackBillStateList but not the calls already made.
                    bgMain.billInstoreReturnBean.audit(list,
                            bgMain.moduleID, "RECALL",
                            "撤销",
                            "UNTAX_BILLINSTORE_RETURN",
                            "UNTAX_BILLINSTORE_RETURN");
                    // Called once with the whole selection, after audit.
                    bgMain.billInstoreReturnBean.comebackBillStateList(list); 
                            new MessageBox("已经有" + list.size()
                            	                    + "条数据"
                            	                    + getDisplay_title()
                            	                    + "！",
                            	                    2,
                            	                    1).show();
                            bgMain.setTableData(bgMain.pageIndex,
                                    bgMain.pageRows, "", "", "", "");
                                                    
                        } else {
                            new MessageBox("请选择要一条数据！",
                                    2, 1)
                                    .show();
                        }
                    }else if(DoMethod.equals("unAudited")){
            	       // Recall differs from discard: only bills that judgeBillIsEnd reports as
            	       // ended get their ranges checked and handed back, but RECALL audit still
            	       // runs for every ticked bill.
            	       List list = bgMain.lTable.getSelectedDataByCheckBox();
            	       if (list != null && list.size() > 0) {
            	            MessageBox msg = new MessageBox("确定要【" + getDisplay_title()
            	                + "】吗？", 2, 3);
            	            msg.show();
            	            if (msg.getResult() != 1) {
            	                return;
            	            }
            	            try {
	                            List billData = bgMain.lTable.getSelectedDataByCheckBox();
	                            XMLData xmlTemp = null;
	                            for (int i = 0; i < billData.size(); i++) {
	                                xmlTemp = (XMLData) billData.get(i);
	                                boolean isLive = ((IBS_BillPubManage) BeanFactoryUtil
	                                       .getBeanFactory(
	                                                              "com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
	                                       .getBean("UnTax.BillPubManage_Service"))
	                                       				.judgeBillIsLive(
	                                                       "UNTAX_BILLINSTORE_RETURN",
	                                                       xmlTemp.get("chr_id").toString(),
	                                                       bgMain.moduleID,
	                                                       bgMain.status,
	                                                       bgMain.all_status);
	                                if (isLive) {
	                                    new MessageBox("第" + (i + 1)
	                                            + "行数据不存在，请刷新！",
	                                            2, 1)
	                                            .show();
	                                    return;
	                                }
	                            }
	                        } catch (Exception err) {
	                            err.printStackTrace();
	                            throw err;
	                        }
	            	        
	            	        // endList and endChecks are parallel: index k holds an ended bill and
	            	        // its detail rows. With bills A, B and C ticked and only B ended, each
	            	        // list holds one entry for B, and A and C skip the range work.
	            	        List endList = new ArrayList();
	            	        List endChecks = new ArrayList();
	            	        for (int i = 0; i < list.size(); i++) {
	                            XMLData xmldata = (XMLData) list.get(i);
	                            // judgeBillIsEnd receives only the table name and chr_id, not the
	                            // module and status values that judgeBillIsLive gets.
	                            boolean is_end=((IBS_BillPubManage) BeanFactoryUtil
		                      		    	      .getBeanFactory(
		                              			   "com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
		                             			.getBean("UnTax.BillPubManage_Service"))
			                                     .judgeBillIsEnd(
		        				  			           "UNTAX_BILLINSTORE_RETURN",
		        				   				       xmldata.get("chr_id").toString());
		                        if(is_end)
		                        {
		                        	List checkList = bgMain.billInstoreReturnBean.findDataListByName(xmldata.get("chr_id").toString());
		                        	for(int j=0;j<checkList.size();j++)
		                        	{
		                        		XMLData mxdata=(XMLData)checkList.get(j);
		        	    			    Boolean bool=bgMain.billInstoreReturnBean.verdictcheckAreaIsUsed(mxdata.get("untax_billname_id").toString(), 
		                        			mxdata.get("bgn_bill_no").toString(), mxdata.get("end_bill_no").toString());
		                        		if(bool)
		                        		{
		                        			// The row number counts all ticked rows, so in the A,
		                        			// B, C example a used range in B reports row 2.
		                        			new MessageBox("第" + (i + 1)
		                                            + "行票据区间已经被使用！",
		                                            2, 1)
		                                            .show();
		                                    return;
		                        		}
		                        	}
		        				  	endList.add(xmldata);
		        				  	endChecks.add(checkList);
		                        }
	            	        }
	            	        // For each ended bill, its ranges go to gobackDataThis and the bill
	            	        // goes to comebackBillStateList in a one-element list; an exception
	            	        // part way leaves earlier bills processed and skips audit.
	            	        for (int i = 0; i < endList.size(); i++) {
	            	            XMLData xmldata = (XMLData) endList.get(i);
	            	            bgMain.billInstoreReturnBean.gobackDataThis("Untax_Billdispatch_Area", (List) endChecks.get(i));
	            	            List temList=new ArrayList();
	            	            temList.add(xmldata);
	            	            bgMain.billInstoreReturnBean.comebackBillStateList(temList);
	            	        }
	            	        // Runs on list, so bills that are not ended get RECALL too, after
	            	        // every ended bill was handled.
	            	        bgMain.billInstoreReturnBean.audit(list,
	                                bgMain.moduleID, "RECALL",
	                                "撤销",
	                                "UNTAX_BILLINSTORE_RETURN",
	                                "UNTAX_BILLINSTORE_RETURN");
	            	   
	            	            // The count covers all ticked rows, not only ended ones.
	            	            new MessageBox("已经有" + list.size()
	            	                    + "条数据"
	            	                    + getDisplay_title()
	            	                    + "！",
	            	                    2,
	            	                    1).show();
	            	            bgMain.setTableData(bgMain.pageIndex,
	            	                    bgMain.pageRows, "", "", "", "");
	            	    } else {
	            	        new MessageBox("请选择要一条数据！",
	            	                2, 1)
	            	                .show();
	            	    }
        } else if (DoMethod.equals("yulan")) // 预览
			{
				// Preview reads the ticked rows; with none ticked it shows the select-a-row
				// message.
				List list = bgMain.lTable.getSelectedDataByCheckBox();
				if (list.size() > 0) {
					XMLData yldata = new XMLData();
					yldata.put("user", Global.getUserName());
					yldata.put("main_id", Util.generatePrintData(list, "chr_id"));
				} else {
					new MessageBox("请选择一条数据！", 2,
							1).show();
				}
			}
        } catch (Exception err) {
            // Catch-all for every branch: any exception, including those rethrown by the bill
            // checks, is shown as its toString text.
            new MessageBox(err.toString(), 2,
                1).show();
        }
    }

	
    /**
     * Opens the edit dialog for the single ticked bill once judgeBillIsLive and judgeBillIsEnd
     * both return false for it. Zero or several ticked rows show the public chose message instead.
     * Exceptions propagate to the catch in actionPerformed.
     */
    public void updataData() throws Exception {
        // Exactly one row: with two ticked, the dialog never opens.
        if(bgMain.lTable.getSelectedDataByCheckBox().size()==1)
        {
        	try {
                List billData =bgMain.lTable.getSelectedDataByCheckBox();
                XMLData xmlTemp = null;
                // The size check makes this loop run once, with both conditions tested on that
                // row.
                for (int i = 0; i < billData.size(); i++) {
                    xmlTemp = (XMLData) billData.get(i);
                    boolean isLive = ((IBS_BillPubManage) BeanFactoryUtil.getBeanFactory(
                                      			 "com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean(
                                 "UnTax.BillPubManage_Service")).judgeBillIsLive(
                                 "UNTAX_BILLINSTORE_RETURN",
                                 xmlTemp.get("chr_id").toString(), bgMain.moduleID,
                                 bgMain.status, bgMain.all_status);
                    if (isLive) {
                        new MessageBox("第" + (i + 1) + "行数据不存在，请刷新！",
                                2, 1).show();
                        return;
                    }
                    boolean is_end=((IBS_BillPubManage) BeanFactoryUtil
      		    	      .getBeanFactory(
      				   "com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
      						.getBean("UnTax.BillPubManage_Service"))
      				   .judgeBillIsEnd(
     				  "UNTAX_BILLINSTORE_RETURN",
    				   xmlTemp.get("chr_id").toString());
                    // An ended bill cannot be edited; the message names the row and the dialog is
                    // not opened.
                    if(is_end)
                    {
                        new MessageBox("第" + (i + 1) + "行数据已经终审，不能修改！",
                                2, 1).show();
                        return;
                    }
                }
            }catch(Exception err) {
                err.printStackTrace();
                throw err;
            }
        	// Receives the current DoMethod, which is update when reached from actionPerformed.
        	new UI_BillInstoreReturn_Edit((UI_BillInstoreReturn_Main) getModulePanel(), DoMethod);
        }else {
        	ShowMessage.showMessageBox("public", "chose");
        }
    }
/*
 * 入库返库申请删除功能
 * */
    public void deleteData() {
        // Order of work: selection check, confirmation, live and ended checks on each row, DISCARD
        // audit on the whole selection, deleteByName per row, reload, then the count message.
        try {
            // Read again from the module panel; the checks below use bgMain.lTable, which
            // actionPerformed took from the same panel.
            parentTable = ((UI_BillInstoreReturn_Main) getModulePanel()).lTable;
            // An empty selection shows the public chose message and stops before the confirmation.
            if (parentTable.getSelectedDataByCheckBox().size() <= 0) {
            	ShowMessage.showMessageBox("public", "chose");
                return;
            }
            MessageBox msg = new MessageBox("确认删除票据入库返库申请?", 2,
                3);
            msg.show();

            // Only result 1 goes on to the checks.
            int bg = msg.getResult();
            if (bg != 1) {
                return;
            }
            try {
                List billData =bgMain.lTable.getSelectedDataByCheckBox();
                XMLData xmlTemp = null;
                for (int i = 0; i < billData.size(); i++) {
                    xmlTemp = (XMLData) billData.get(i);
                    boolean isLive = ((IBS_BillPubManage) BeanFactoryUtil.getBeanFactory(
                                      			 "com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml").getBean(
                                 "UnTax.BillPubManage_Service")).judgeBillIsLive(
                                 "UNTAX_BILLINSTORE_RETURN",
                                 xmlTemp.get("chr_id").toString(), bgMain.moduleID,
                                 bgMain.status, bgMain.all_status);
                    if (isLive) {
                        new MessageBox("第" + (i + 1) + "行数据不存在，请刷新！",
                                2, 1).show();
                        return;
                    }
                    // An ended bill stops the whole deletion with the same message that updataData
                    // shows.
                    boolean is_end=((IBS_BillPubManage) BeanFactoryUtil
      		    	      .getBeanFactory(
      				   "com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml")
      						.getBean("UnTax.BillPubManage_Service"))
      				   .judgeBillIsEnd(
     				  "UNTAX_BILLINSTORE_RETURN",
    				   xmlTemp.get("chr_id").toString());
                    if(is_end)
                    {
                        new MessageBox("第" + (i + 1) + "行数据已经终审，不能修改！",
                                2, 1).show();
                        return;
                    }
                }
            }catch(Exception err) {
                // Rethrown into this method's outer catch, which shows the error and prints the
                // trace a second time.
                err.printStackTrace();
                throw err;
            }
       
            // Third fetch of the selection; this list is the one that audit, deleteByName and the
            // count use.
            List billData = parentTable.getSelectedDataByCheckBox();
            // Audit runs before any row is deleted, so an exception from audit leaves every row in
            // place.
            bgMain.billInstoreReturnBean.audit(billData, bgMain.moduleID,
                 "DISCARD", "作废",
                 "UNTAX_BILLINSTORE_RETURN",
                 "UNTAX_BILLINSTORE_RETURN");
            XMLData retData = null;
            if (billData != null && billData.size() > 0) {
                for (int i = 0; i < billData.size(); i++) {
                    retData = (XMLData) billData.get(i);
    			        // deleteByName receives the whole row XMLData, one call per ticked bill.
    			        bgMain.billInstoreReturnBean.deleteByName(retData);
                }
               
            }
            // The current page index and page size are kept, as in the audit branches.
            bgMain.setTableData(bgMain.pageIndex, bgMain.pageRows, "", "", "", "");
            
            // The count is the number of rows sent to deleteByName.
            new MessageBox("已经有" + billData.size() + "条数据" + getDisplay_title()
                + "！", 2, 1).show();

        } catch (Exception err) {
     	   // Every failure here, including those rethrown by the checks, shows the error text,
     	   // and the stack trace is printed.
     	   new MessageBox(err.toString(), 2, 1).show();
            err.printStackTrace();
        }
    }
}
