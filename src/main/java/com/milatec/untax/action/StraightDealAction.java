/*
 * Handles the button commands of a payment-document list screen and turns each one into a
 * table-selection check, a confirmation dialog and a call either to a service bean or to the list
 * panel. actionPerformed reads the DoMethod and urlType parameters into fields and dispatches on
 * DoMethod to one private handler. Handlers that change data first fetch an IBS_ImmeIn service,
 * choosing its source by Global.loginmode, and then send it an XMLData request built from the
 * selected rows. After a change succeeds, a success box is shown and par_Main.refreshDb() reloads
 * the list. Add, Mod, PayToBank and Renew instead open a UI_ImmeIn_Edit window with the stored
 * urlType and DoMethod.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.straightdeal.ibs.IBS_ImmeIn;
import com.milatec.untax.straightdeal.ui.UI_ImmeIn_Edit;
import com.milatec.untax.straightdeal.ui.UI_ImmeIn_Main;

import java.awt.event.ActionEvent;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class StraightDealAction extends CommonAction {
    private static final long serialVersionUID = 5422011129393406835L;
    /**
     * DoMethod and urlType are overwritten only when the matching parameter is non-null, so an
     * event without them reuses the values from the previous event on this instance.
     */
    private String DoMethod = "";
    private String urlType = "";

    public void actionPerformed(ActionEvent e) {
        if (getParameter("DoMethod") != null) {
            this.DoMethod = getParameter("DoMethod").toString();
        }
        if (getParameter("urlType") != null) {
            this.urlType = getParameter("urlType").toString();
        }

        System.out.println("urlType :" + this.urlType);
        // Matching ignores case, and a DoMethod that matches none of the branches (including the
        // empty default) does nothing.
        if (this.DoMethod.equalsIgnoreCase("Add")) {
            Add();
        } else if (this.DoMethod.equalsIgnoreCase("Mod")) {
            Mod();
        } else if (this.DoMethod.equalsIgnoreCase("Del")) {
            Del();
        } else if (this.DoMethod.equalsIgnoreCase("SearchDb")) {
            SearchDb();
        } else if (this.DoMethod.equalsIgnoreCase("PayToBank")) {
            PayToBank();
        } else if (this.DoMethod.equalsIgnoreCase("Renew")) {
            Renew();
        } else if (this.DoMethod.equalsIgnoreCase("Print")) {
            Print();
        } else if (this.DoMethod.equalsIgnoreCase("RePrint")) {
            RePrint();
        }else if (this.DoMethod.equalsIgnoreCase("Erase")){//直接解缴作废
            Erase(1);
        }else if (this.DoMethod.equalsIgnoreCase("ErasePrint")){
            ErasePrint();
        }else if (this.DoMethod.equalsIgnoreCase("CancelErase")){//直接解缴取消作废
            Erase(0);
        }else if (this.DoMethod.equalsIgnoreCase("Return")){//退回
            Return(1);
        }else if(this.DoMethod.equalsIgnoreCase("CancelReturn")){//取消退回
            Return(0);
        }else if (this.DoMethod.equalsIgnoreCase("ContinuePrint")){
            ContinuePrint();
        }else if (this.DoMethod.equalsIgnoreCase("PrintSet")){
            PrintSet();
        }
    }

    private void Return(int flag) {//退回  1为退回，0为取消退回
        // flagStr is the prefix "取消" when cancelling and empty otherwise, so every message in this
        // method serves both directions.
        String flagStr = flag==0?"取消":"";
        IBS_ImmeIn beanImmeIn = null;
        try {
            UI_ImmeIn_Main par_Main = (UI_ImmeIn_Main) getModulePanel();

            // Unlike Erase and Del, this path accepts any number of checked rows; zero rows falls
            // through to the prompt at the bottom.
            if (par_Main.lTable.getSelectedDataByCheckBox().size() > 0) {
                List lstTmp = par_Main.lTable.getSelectedDataByCheckBox();
                MessageBox msg = new MessageBox("确定要将所选择的缴款书"+flagStr+"回执吗？", 2, 3);
                msg.setVisible(true);
                // Any dialog result other than 1 aborts before the service bean is even looked up.
                if (msg.result != 1) {
                    return;
                }
                // A loginmode of 0 takes the bean from the Spring factory built from the
                // ImmeIn_conf.xml file; any other value takes the off-server bean from
                // SessionUtil.
                if (Global.loginmode == 0) {
                    BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/straightdeal/conf/ImmeIn_conf.xml");
                    beanImmeIn = (IBS_ImmeIn) factory.getBean("UnTax.StraightDeal_Service");
                } else {
                    beanImmeIn = (IBS_ImmeIn) SessionUtil.getOffServerBean("UnTax.Off_StraightDeal_Service");
                }
                XMLData xmlDb = new XMLData();
                // The two arrays are parallel by row index; with two checked rows, s_MainId[1] and
                // s_EnId[1] both come from the second row. A row lacking chr_id or en_id throws on
                // toString() and ends in the failure box.
                String[] s_MainId = new String[lstTmp.size()];
                String[] s_EnId = new String[lstTmp.size()];
                for (int i = 0; i < lstTmp.size(); i++) {
                    s_MainId[i] = ((XMLData) lstTmp.get(i)).get("chr_id").toString();
                    s_EnId[i] = ((XMLData) lstTmp.get(i)).get("en_id").toString();
                }
                xmlDb.put("main_ids",s_MainId);
                xmlDb.put("en_ids",s_EnId);
                xmlDb.put("ModuleID", par_Main.getModuleID());
                xmlDb.put("ActionType", getActionType());
                // flag 1 sends the batch to ReturnList and flag 0 sends it to CancelReturnList,
                // both with the same keys.
                if(flag==1){
                	beanImmeIn.ReturnList(xmlDb);
                }else{
                	beanImmeIn.CancelReturnList(xmlDb);
                }
                new MessageBox("您选择的直接缴款单据" + flagStr +"回执成功！", 3, 1).show();
                par_Main.refreshDb();
            } else {
                new MessageBox("请选择待" + flagStr+"回执的直接缴款单据！", 2, 1).show();
            }
        } catch (Exception err) {
            System.out.println("直接解缴维护:" + err.toString());
            new MessageBox(""+flagStr+"回执操作失败:" + err.toString(), 3, 1).show();
        }
    }

    private void Erase(int flag) {//作废  flag 为 1 代表作废  flag=0 代表取消作废
        // Same prefix scheme as Return: flag 0 adds "取消" to every message.
        String flagStr = flag==0?"取消":"";
    	IBS_ImmeIn beanImmeIn=null;
    	try {
            UI_ImmeIn_Main par_Main = (UI_ImmeIn_Main) getModulePanel();
            // Only a single checked row is handled; zero and several rows are answered by the two
            // branches after the main block.
            if (par_Main.lTable.getSelectedDataByCheckBox().size() == 1) {
                XMLData xmlTmp = (XMLData) par_Main.lTable.getSelectedDataByCheckBox().get(0);
                // The generated-row check and the bank-paid check also apply when cancelling, and
                // both run before the user is asked to confirm.
                if(xmlTmp.get("autocollectflag").equals("true")){
                    new MessageBox("您选择的直接缴款单据是由汇缴明细单据生成的，不允许作废！",2,1).show();
                    return;
                }
                if(xmlTmp.get("payflag").toString().equals("true")){
                    new MessageBox("您选择的单据银行已经收款,不可以"+flagStr+"作废！",2,1).show();
                    return;   
                }
                MessageBox msg = new MessageBox("确定要将单号为" + xmlTmp.get("bill_no") + "的缴款书" + flagStr+"作废吗？", 2, 3);
                msg.setVisible(true);
                if (msg.result != 1) {
                	return;
                }
                if (Global.loginmode == 0) {
                    BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/straightdeal/conf/ImmeIn_conf.xml");
                	beanImmeIn = (IBS_ImmeIn) factory.getBean("UnTax.StraightDeal_Service");
                }else{
                	beanImmeIn = (IBS_ImmeIn) SessionUtil.getOffServerBean("UnTax.Off_StraightDeal_Service");
                }  
                XMLData xmlDb = new XMLData();
                xmlDb.put("main_id", xmlTmp.get("chr_id").toString());
                xmlDb.put("ModuleID", par_Main.getModuleID());
                xmlDb.put("ActionType", getActionType());
                xmlDb.put("en_id",xmlTmp.get("en_id").toString());
                xmlDb.put("billtype_id",xmlTmp.get("billtype_id").toString());
                xmlDb.put("bill_no",xmlTmp.get("bill_no").toString());
                if(flag==1){
                	// For a real erase the service is asked first whether the record has already
                	// gone to the bank; if so a second confirmation is needed, and either way
                	// EraseList receives the same request.
                	if(beanImmeIn.isEraseSend(xmlDb)){
                		MessageBox msg11 = new MessageBox("该数据已经发送到银行，确定作废吗？",2,3);
                        msg11.setVisible(true);
                        if (msg11.result != 1) {
                        	return;
                        }
                		beanImmeIn.EraseList(xmlDb);
            	    }else{
            	    	beanImmeIn.EraseList(xmlDb);
            	    }
                }else{
                	// Cancelling skips the isEraseSend check and goes straight to CancelEraseList.
                	beanImmeIn.CancelEraseList(xmlDb);
                }
                new MessageBox("您选择的直接缴款单据" + flagStr +"作废成功！", 3, 1).show();
                par_Main.refreshDb();
            } else if (par_Main.lTable.getSelectedDataByCheckBox().size() == 0)
                new MessageBox("请选择要" + flagStr+"作废的直接缴款单据！", 2, 1).show();
            else
                new MessageBox("对不起，系统只允许选择一条单据"+flagStr+"作废！", 3, 1).show();
        } catch (Exception err) {
            System.out.println("直接解缴维护:" + err.toString());
            new MessageBox(""+flagStr+"作废失败:" + err.toString(), 3, 1).show();
        }
    }

    private void ErasePrint() {//作废并重新打印
        // flagStr is always empty here, so the shared message patterns read as a plain erase.
        String flagStr = "";
        try {
            UI_ImmeIn_Main par_Main = (UI_ImmeIn_Main) getModulePanel();
            if (par_Main.lTable.getSelectedDataByCheckBox().size() == 1) {
                XMLData xmlRow = (XMLData) par_Main.lTable.getSelectedDataByCheckBox().get(0);
                if (xmlRow.get("autocollectflag").equals("true")) {
                    new MessageBox("您选择的直接缴款单据是由汇缴明细单据生成的，不允许作废！",2, 1).show();
                    return;
                }
                if(xmlRow.get("payflag").toString().equals("true")){
                    new MessageBox("您选择的单据银行已经收款,不可以"+flagStr+"作废！",2,1).show();
                    return;   
                }
                MessageBox msg = new MessageBox("确定要将单号为" + xmlRow.get("bill_no") + "的缴款书"+flagStr+"作废并重新打印吗？", 2, 3);
                msg.setVisible(true);
                if (msg.result != 1) {
                	return;
                }
                // The erase and the reprint are both left to the panel's ErasePrintCollect with
                // the raw row; no service bean is fetched in this method.
                par_Main.ErasePrintCollect(xmlRow);
                par_Main.refreshDb();
            } else if (par_Main.lTable.getSelectedDataByCheckBox().size() == 0) {
                new MessageBox("请选择要"+flagStr+"作废重打印的直接缴款单据！", 2, 1).show();
            } else {
                new MessageBox("对不起，系统只允许选择一条单据"+flagStr+"作废！", 3, 1).show();
            }
        } catch (Exception err) {
            System.out.println("直接解缴维护:" + err.toString());
            // Unlike the other handlers, the box shows only err.getMessage(), which is null for
            // exceptions created without a message.
            new MessageBox(err.getMessage(), 1, 1).show();
        }
    }

    private void Print() {
        UI_ImmeIn_Main par_Main = (UI_ImmeIn_Main) getModulePanel();
        // Printing needs exactly one checked row; the panel's Print() receives no row, so it must
        // read the selection itself.
        if (par_Main.lTable.getSelectedDataByCheckBox().size() == 1)
        	par_Main.Print();
        else if (par_Main.lTable.getSelectedDataByCheckBox().size() == 0)
            new MessageBox("请选择要打印的缴款书！", 2, 1).show();
        else
            new MessageBox("对不起，系统只允许选择一条单据打印！", 3, 1).show();
    }
    
    private void RePrint(){
    	UI_ImmeIn_Main par_Main = (UI_ImmeIn_Main) getModulePanel();
        // Reprint accepts one or more rows and passes the whole checked list to RePrintCollect.
        if (par_Main.lTable.getSelectedDataByCheckBox().size() == 0)
            new MessageBox("请选择要打印的缴款书！", 2, 1).show();
        else
        	par_Main.RePrintCollect(par_Main.lTable.getSelectedDataByCheckBox());
    }

    private void SearchDb() {
        // Only reloads the list; no selection or service call is involved.
        UI_ImmeIn_Main par_Main = (UI_ImmeIn_Main) getModulePanel();
        par_Main.refreshDb();
    }

    private void Del() {
        IBS_ImmeIn beanImmeIn = null;
        try {
            UI_ImmeIn_Main par_Main = (UI_ImmeIn_Main) getModulePanel();
            // Deletion is limited to one row and is refused for rows with autocollectflag set to
            // "true".
            if (par_Main.lTable.getSelectedDataByCheckBox().size() == 1) {
                XMLData xmlTmp = (XMLData) par_Main.lTable.getSelectedDataByCheckBox().get(0);
                if(xmlTmp.get("autocollectflag").equals("true")){
                    new MessageBox("您选择的直接缴款单据是由汇缴明细单据生成的，不允许删除！", 2, 1).show();
                    return;
                }
                MessageBox msg = new MessageBox("确定删除该缴款书吗？", 2, 3);
                msg.setVisible(true);
                if (msg.result != 1) {
                    return;
                }
                if (Global.loginmode == 0) {
                    BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/straightdeal/conf/ImmeIn_conf.xml");
                    beanImmeIn = (IBS_ImmeIn) factory.getBean("UnTax.StraightDeal_Service");
                } else {
                    beanImmeIn = (IBS_ImmeIn) SessionUtil.getOffServerBean("UnTax.Off_StraightDeal_Service");
                }
                XMLData xmlDb = new XMLData();
                // The delete goes through the same SaveDb entry point used for saving, with
                // savetype "del" and the row's chr_id as main_id; the second argument is passed as
                // null.
                xmlDb.put("savetype", "del");
                xmlDb.put("main_id", xmlTmp.get("chr_id").toString());
                beanImmeIn.SaveDb(xmlDb, null);
                new MessageBox("您选择的直接缴款单据删除成功！", 3, 1).show();
                par_Main.refreshDb();
            } else if (par_Main.lTable.getSelectedDataByCheckBox().size() == 0) {
                new MessageBox("请选择要删除的直接缴款单据！", 2, 1).show();
            } else {
                new MessageBox("对不起，系统只允许选择一条单据删除！", 3, 1).show();
            }

        } catch (Exception err) {
            System.out.println("直接解缴维护删除:" + err.toString());
            new MessageBox("删除失败!", 3, 1).show();
        }
    }

    private void Mod() {
        try {
            UI_ImmeIn_Main par_Main = (UI_ImmeIn_Main) getModulePanel();
            // Editing needs exactly one row that was not generated from another document; the
            // editor gets the panel rather than the row.
            if (par_Main.lTable.getSelectedDataByCheckBox().size() == 1) {
                XMLData xmlRow = (XMLData) par_Main.lTable.getSelectedDataByCheckBox().get(0);
                if(xmlRow.get("autocollectflag").equals("true")){
                    new MessageBox("您选择的直接缴款单据是由汇缴明细单据生成的，不允许修改！", 2, 1).show();
                }else{
                    // DoMethod is passed with the casing the caller supplied, as it matched the
                    // "Mod" branch ignoring case.
                    new UI_ImmeIn_Edit(par_Main, this.urlType, this.DoMethod);
                }
            } else if (par_Main.lTable.getSelectedDataByCheckBox().size() == 0) {
                new MessageBox("请选择要修改的直接缴款单据！", 2, 1).show();
            } else {
                new MessageBox("对不起，系统只允许选择一条单据修改！", 3, 1).show();
            }
        } catch (Exception err) {
            System.out.println("直接解缴维护修改:" + err.toString());
            new MessageBox("修改失败!", 3, 1).show();
        }
    }

    private void Add() {
        try {
            // Add, PayToBank and Renew all build the same editor and differ only in the DoMethod
            // value they pass, so any difference between them depends on how UI_ImmeIn_Edit reads
            // it. Failures are only printed to the console, with no dialog.
            new UI_ImmeIn_Edit((UI_ImmeIn_Main) getModulePanel(), this.urlType, this.DoMethod);
        } catch (Exception err) {
            System.out.println("直接解缴录入增加:" + err.toString());
        }
    }

    private void PayToBank() {
        try {
            // Same editor as Add; the stored DoMethod, matched case-insensitively to "PayToBank",
            // is what sets this call apart.
            new UI_ImmeIn_Edit((UI_ImmeIn_Main) getModulePanel(), this.urlType, this.DoMethod);
        } catch (Exception err) {
            System.out.println("直接解缴录入缴款:" + err.toString());
        }
    }

    private void Renew() {
        try {
            // Same editor as Add; the stored DoMethod, matched case-insensitively to "Renew", is
            // what sets this call apart.
            new UI_ImmeIn_Edit((UI_ImmeIn_Main) getModulePanel(), this.urlType, this.DoMethod);
        } catch (Exception err) {
            System.out.println("直接解缴录入补录:" + err.toString());
        }
    }
    
    private void ContinuePrint(){
    	UI_ImmeIn_Main par_Main = (UI_ImmeIn_Main) getModulePanel();
        // Any non-empty selection is enough, but the panel's ContinuePrint() receives no rows, so
        // it relies on the panel's own state.
        if (par_Main.lTable.getSelectedDataByCheckBox().size() > 0)
        	par_Main.ContinuePrint();
        else
            new MessageBox("请选择要打印的缴款书！", 2, 1).show();
    }
    
    private void PrintSet(){//打印设置
    	UI_ImmeIn_Main par_Main = (UI_ImmeIn_Main) getModulePanel();
        // Print settings need exactly one checked row; zero or several rows get the same prompt.
        if (par_Main.lTable.getSelectedDataByCheckBox().size() ==1)
        	par_Main.PrintSet();
        else
            new MessageBox("请选择一张缴款书进行打印设置！", 2, 1).show();
    }
}
