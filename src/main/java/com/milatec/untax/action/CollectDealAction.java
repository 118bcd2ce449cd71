/*
 * Runs one command on the collected-payment entry module, chosen by the DoMethod request
 * parameter, against the rows checked in the main panel's table lTable. The handlers that change
 * data check flags on the chosen row, ask the user to confirm, and get an IBS_CollectIn service:
 * from a Spring bean factory when Global.loginmode is 0, otherwise from SessionUtil. They then
 * send an XMLData request to the service and refresh the panel with refreshDb. The other handlers
 * hand the work to UI_CollectIn_Edit or to the panel's print methods. DoMethod and urlType are
 * fields that keep their last value, because a missing parameter does not reset them.
 */
package com.milatec.untax.action;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.collectdeal.ibs.IBS_CollectIn;
import com.milatec.untax.collectdeal.ui.UI_CollectIn_Edit;
import com.milatec.untax.collectdeal.ui.UI_CollectIn_Main;

import java.awt.event.ActionEvent;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

 //集中解缴录入
public class CollectDealAction extends CommonAction {
	 private static final long serialVersionUID = 1L;     
     /**
      * Starts empty, so if no DoMethod parameter has ever been supplied, none of the dispatch
      * branches match and actionPerformed does nothing.
      */
     private String DoMethod="";      //执行模式
     /**
      * Passed unchanged to each UI_CollectIn_Edit the handlers create.
      */
     private String urlType="";       //所属菜单
     
     public CollectDealAction() {
          super();
     }
     /**
      * Reads both parameters, then dispatches by DoMethod with a case-insensitive match; a value
      * that matches no branch is ignored. Return and CancelReturn share one handler, using flag 1
      * and 0. Erase and Erase1 are reached only with flag 1 here, so their flagStr prefix is empty
      * on these paths.
      */
     public void actionPerformed(ActionEvent e) {
          // The parameter is only copied when present; otherwise the value from the previous call
          // stays in the field.
          if(this.getParameter("DoMethod") != null ){
               DoMethod = this.getParameter("DoMethod").toString();
          }
          if(this.getParameter("urlType") != null ){
               urlType = this.getParameter("urlType").toString();
          }
          // Writes the current menu type to standard output on every call, before dispatching.
          System.out.println("urlType :"+urlType);
          if (DoMethod.equalsIgnoreCase("Add")) {
               Add();
          }else if (DoMethod.equalsIgnoreCase("Mod")) {
               Mod();
          }else if (DoMethod.equalsIgnoreCase("Del")) {
               Del();
          }else if (DoMethod.equalsIgnoreCase("SearchDb")) {
               SearchDb();
          }else if (DoMethod.equalsIgnoreCase("Print")){
               Print();
          }else if (DoMethod.equalsIgnoreCase("RePrint")){
               RePrint();
          }else if (DoMethod.equalsIgnoreCase("Erase")){
               Erase(1);
          }else if (DoMethod.equalsIgnoreCase("ErasePrint")){
               ErasePrint();
          }else if (DoMethod.equalsIgnoreCase("PayToBank")){
               PayToBank();
          }else if(DoMethod.equalsIgnoreCase("Return")){
               Return(1);
          }else if(DoMethod.equalsIgnoreCase("CancelReturn")){
               Return(0);
          }else if(DoMethod.equalsIgnoreCase("Erase1")){
               Erase1(1);
          }
     }
     /**
      * Opens the edit dialog in PayToBank mode with no selection check. Any exception is only
      * printed to standard output, so the user sees no error dialog.
      */
     private void PayToBank(){//入帐
          try{
               UI_CollectIn_Main par_Main = (UI_CollectIn_Main) this.getModulePanel();
               UI_CollectIn_Edit edit = new UI_CollectIn_Edit(par_Main,urlType,DoMethod);
          }catch(Exception err){
               System.out.println("集中解缴录入缴款:"+err.toString());

          }
     }
     /**
      * Records receipts when flag is 1 and cancels them when flag is 0. Unlike the other handlers,
      * it acts on every checked row at once. flagStr puts the cancel prefix before every message
      * when flag is 0.
      */
     private void Return(int flag){//回执
          String flagStr=(flag==0)?"取消":"";
          try{
               UI_CollectIn_Main par_Main = (UI_CollectIn_Main) this.getModulePanel();
               // An empty selection falls through to the prompt at the end; any count of one or
               // more rows continues.
               if(par_Main.lTable.getSelectedDataByCheckBox().size()>0){
                    List lstTmp = par_Main.lTable.getSelectedDataByCheckBox();
                    MessageBox msg = new MessageBox("确定要将所选择的缴款书"+flagStr+"回执吗？",2,3);
                    msg.setVisible(true);
                    // Any dialog result other than 1 aborts before a service is looked up, so
                    // nothing is sent.
                    if (msg.result != 1){
                         return;
                    }
                    IBS_CollectIn beanCollectIn=null;
                    // The same branch appears in Erase, Erase1 and Del: loginmode 0 loads the
                    // service from the CollectIn_conf.xml bean definitions, and any other value
                    // asks SessionUtil for the off-server bean.
                    if(Global.loginmode==0){
                         BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/collectdeal/conf/CollectIn_conf.xml");
                         beanCollectIn = (IBS_CollectIn)factory.getBean("UnTax.CollectDeal_Service");
                    }else{
                         beanCollectIn = (IBS_CollectIn)SessionUtil.getOffServerBean("UnTax.Off_CollectDeal_Service");
                    }
                    XMLData xmlDb = new XMLData();
                    // The two arrays are parallel: index i of main_ids and en_ids comes from the
                    // same row. For example, three checked rows give two arrays of length 3.
                    String[] s_MainId = new String[lstTmp.size()];
                    String[] s_EnId = new String[lstTmp.size()];
                    for(int i=0;i<lstTmp.size();i++){
                         // If a row lacks chr_id or en_id, toString throws, and the catch block
                         // reports the operation as failed before any service call.
                         s_MainId[i] = ((XMLData)lstTmp.get(i)).get("chr_id").toString();
                         s_EnId[i] = ((XMLData)lstTmp.get(i)).get("en_id").toString();
                    }
                    xmlDb.put("main_ids",s_MainId);
                    xmlDb.put("en_ids",s_EnId);
                    // ModuleID and ActionType are sent with the ids so the service call carries
                    // the calling module and action type.
                    xmlDb.put("ModuleID",par_Main.getModuleID());
                    xmlDb.put("ActionType",this.getActionType());
                    if(flag==1){
                         beanCollectIn.ReturnList(xmlDb);
                    }else{
                         beanCollectIn.CancelReturnList(xmlDb);//取消回执
                    }
                    MessageBox box = new MessageBox("您选择的缴款书"+flagStr+"回执成功！",3,1);
                    box.show();
                    // Refreshes only after the service call returns without throwing, so the table
                    // shows the new receipt state.
                    par_Main.refreshDb();
               }else{
                    new MessageBox("请选择待"+flagStr+"回执的缴款书！",2,1).show();
               }
          }catch (Exception err){
               // Logs the error and shows it in a dialog, with the cancel prefix when flag is 0.
               System.out.println("集中解缴维护:"+err.toString());
               new MessageBox(""+flagStr+"回执操作失败:"+err.toString(),3,1).show();
          }
     }
     /**
      * Voids exactly one checked row. The guards run in this order: the row must not have been
      * generated from detail records (autocollectflag), it must have been printed (printflag), and
      * the bank must not have received payment (payflag). Zero rows and more than one row each get
      * their own message.
      */
     private void Erase(int flag){
          String flagStr=(flag==0)?"取消":"";
          try{
               UI_CollectIn_Main par_Main = (UI_CollectIn_Main) this.getModulePanel();
               XMLData xmlTmp = null;
               XMLData xmlDb = null;
               if (par_Main.lTable.getSelectedDataByCheckBox().size() == 1){
                    xmlTmp = (XMLData)par_Main.lTable.getSelectedDataByCheckBox().get(0);
                    if(xmlTmp.get("autocollectflag").equals("true")){
                         new MessageBox("您选择的"+par_Main.ReceiveTypeName+"单据是由汇缴明细单据生成的，不允许作废！",2,1).show();
                         return;
                    }
                    // A bill that was never printed needs no voiding, so the handler stops here.
                    if(xmlTmp.get("printflag").toString().equals("false")){
                         new MessageBox("您选择的单据没有打印过,不需作废,请确认！",2,1).show();
                         return;
                    }
                    if(xmlTmp.get("payflag").toString().equals("true")){
                         new MessageBox("您选择的单据银行已经收款,不可以"+flagStr+"作废！",2,1).show();
                         return;
                    }
                    // The confirmation names the row's bill_no so the user can check which bill
                    // will be voided.
                    MessageBox msg = new MessageBox("确定要将单号为"+xmlTmp.get("bill_no")+"的缴款书"+flagStr+"作废吗？",2,3);
                    msg.setVisible(true);
                    if (msg.result != 1){
                         return;
                    }
                    IBS_CollectIn beanCollectIn=null;
                    if(Global.loginmode==0){
                         BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/collectdeal/conf/CollectIn_conf.xml");
                         beanCollectIn = (IBS_CollectIn)factory.getBean("UnTax.CollectDeal_Service");
                    }else{
                         beanCollectIn = (IBS_CollectIn)SessionUtil.getOffServerBean("UnTax.Off_CollectDeal_Service");
                    }
                    xmlDb = new XMLData();
                    // Uses the singular keys main_id and en_id with string values, unlike the
                    // arrays Return sends.
                    xmlDb.put("main_id",xmlTmp.get("chr_id").toString());
                    xmlDb.put("ModuleID",par_Main.getModuleID());
                    xmlDb.put("ActionType",this.getActionType());
                    xmlDb.put("en_id",xmlTmp.get("en_id").toString());
                    // flag 1 voids the bill; flag 0 cancels the void.
                    if(flag==1){
                         beanCollectIn.EraseCollectList(xmlDb);
                    }else{
                         beanCollectIn.CancelEraseCollectList(xmlDb);//取消作废
                    }
                    MessageBox box = new MessageBox("您选择的集中解缴单据"+flagStr+"作废成功！",3,1);
                    box.show();
                    par_Main.refreshDb();
               } else if (par_Main.lTable.getSelectedDataByCheckBox().size() == 0){
                    new MessageBox("请选择要"+flagStr+"作废的集中解缴单据！",2,1).show();
               } else {
                    new MessageBox("对不起，系统只允许选择一条单据"+flagStr+"作废！",3,1).show();
               }
          } catch (Exception err) {
               System.out.println("集中解缴维护:"+err.toString());
               new MessageBox(""+flagStr+"作废失败:"+err.toString(),3,1).show();
          }
     }
     /**
      * Works like Erase except for the first guard: it refuses rows whose eraseflag is already
      * true instead of rows with autocollectflag set. Rows generated from detail records can
      * therefore be voided here, and its success message is different.
      */
     private void Erase1(int flag){
          String flagStr=(flag==0)?"取消":"";
          try{
               UI_CollectIn_Main par_Main = (UI_CollectIn_Main) this.getModulePanel();
               XMLData xmlTmp = null;
               if (par_Main.lTable.getSelectedDataByCheckBox().size() == 1){
                    xmlTmp = (XMLData)par_Main.lTable.getSelectedDataByCheckBox().get(0);
                    if(xmlTmp.get("eraseflag").toString().equals("true")){
                         new MessageBox("您选择的单据已经作废,请确认！",2,1).show();
                         return;
                    }
                    if(xmlTmp.get("printflag").toString().equals("false")){
                         new MessageBox("您选择的单据没有打印过,不需作废,请确认！",2,1).show();
                         return;
                    }
                    if(xmlTmp.get("payflag").toString().equals("true")){
                         new MessageBox("您选择的单据银行已经收款,不可以"+flagStr+"作废！",2,1).show();
                         return;
                    }
                    MessageBox msg = new MessageBox("确定要将单号为"+xmlTmp.get("bill_no")+"的缴款书"+flagStr+"作废吗？",2,3);
                    msg.setVisible(true);
                    if (msg.result != 1){
                         return;
                    }
                    IBS_CollectIn beanCollectIn=null;
                    if(Global.loginmode==0){
                         BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/collectdeal/conf/CollectIn_conf.xml");
                         beanCollectIn = (IBS_CollectIn)factory.getBean("UnTax.CollectDeal_Service");
                    }else{
                         beanCollectIn = (IBS_CollectIn)SessionUtil.getOffServerBean("UnTax.Off_CollectDeal_Service");
                    }
                    XMLData xmlDb = new XMLData();
                    xmlDb.put("main_id",xmlTmp.get("chr_id").toString());
                    xmlDb.put("ModuleID",par_Main.getModuleID());
                    xmlDb.put("ActionType",this.getActionType());
                    xmlDb.put("en_id",xmlTmp.get("en_id").toString());
                    if(flag==1){
                         beanCollectIn.EraseCollectList(xmlDb);
                    }else{
                         beanCollectIn.CancelEraseCollectList(xmlDb);//取消作废
                    }
                    // Refreshes after success so the voided state shows in the table.
                    MessageBox box = new MessageBox("您选择的生成集中解缴单据"+flagStr+"作废成功！",3,1);
                    box.show();
                    par_Main.refreshDb();
               } else if (par_Main.lTable.getSelectedDataByCheckBox().size() == 0){
                    new MessageBox("请选择要"+flagStr+"作废的集中解缴单据！",2,1).show();
               } else {
                    new MessageBox("对不起，系统只允许选择一条单据"+flagStr+"作废！",3,1).show();
               }
          } catch (Exception err) {
               System.out.println("集中解缴维护:"+err.toString());
               new MessageBox(""+flagStr+"作废失败:"+err.toString(),3,1).show();
          }
     }
     /**
      * Voids one checked row and reprints it. It checks autocollectflag and payflag but not
      * printflag, so an unprinted row is accepted. The void and the reprint are left to
      * par_Main.ErasePrintCollect.
      */
     private void ErasePrint(){//重打印
          // Always empty, so the shared message templates here carry no cancel prefix.
          String flagStr="";
          try{
               UI_CollectIn_Main par_Main = (UI_CollectIn_Main) this.getModulePanel();
               XMLData xmlRow = null;
               if (par_Main.lTable.getSelectedDataByCheckBox().size() == 1){
                    xmlRow = (XMLData)par_Main.lTable.getSelectedDataByCheckBox().get(0);
                    if(xmlRow.get("autocollectflag").equals("true")){
                         new MessageBox("您选择的"+par_Main.ReceiveTypeName+"单据是由汇缴明细单据生成的，不允许作废！",2,1).show();
                         return;
                    }
                    if(xmlRow.get("payflag").toString().equals("true")){
                         new MessageBox("您选择的单据银行已经收款,不可以"+flagStr+"作废！",2,1).show();
                         return;
                    }
                    MessageBox msg = new MessageBox("确定要将单号为"+xmlRow.get("bill_no")+"的缴款书"+flagStr+"作废并重新打印吗？",2,3);
                    msg.setVisible(true);
                    if (msg.result != 1){
                         return;
                    }
                    // Receives the row's XMLData. Any exception it throws skips the refresh and is
                    // shown through the catch.
                    par_Main.ErasePrintCollect(xmlRow);
                    par_Main.refreshDb();
               } else if (par_Main.lTable.getSelectedDataByCheckBox().size() == 0){
                    new MessageBox("请选择要"+flagStr+"作废重打印的集中解缴单据！",2,1).show();
               } else {
                    new MessageBox("对不起，系统只允许选择一条单据"+flagStr+"作废！",3,1).show();
               }
          } catch (Exception err) {
               System.out.println("集中解缴维护:"+err.toString());
               // Unlike the other handlers, the dialog shows only the exception message, not
               // toString.
               new MessageBox(err.getMessage(),1,1).show();
          }
     }
     /**
      * Re-queries the table through refreshDb, with no selection check and no exception handling.
      */
     private void SearchDb(){
          UI_CollectIn_Main par_Main = (UI_CollectIn_Main) this.getModulePanel();
          par_Main.refreshDb();
     }
     /**
      * Deletes exactly one checked row. The row must not have been generated from detail records
      * and must not have been printed yet. par_Main is fetched before the try block so the catch
      * can use ReceiveTypeName in its log line.
      */
     private void Del() {
          UI_CollectIn_Main par_Main = (UI_CollectIn_Main) this.getModulePanel();
          try {
               if (par_Main.lTable.getSelectedDataByCheckBox().size() == 1){
                    XMLData xmlTmp = (XMLData)par_Main.lTable.getSelectedDataByCheckBox().get(0);
                    if(xmlTmp.get("autocollectflag").equals("true")){
                         new MessageBox("您选择的"+par_Main.ReceiveTypeName+"单据是由汇缴明细单据生成的，不允许删除！",2,1).show();
                         return;
                    }
                    // Reads the same first selected row again to check printflag; a printed bill
                    // cannot be deleted.
                    if(((XMLData)par_Main.lTable.getSelectedDataByCheckBox().get(0)).get("printflag").toString().equals("true")){
                         new MessageBox("您选择的单据已经打印,不可以再次删除！",2,1).show();
                         return;
                    }
                    MessageBox msg = new MessageBox("确定删除您所选择的缴款书吗？",2,3);
                    msg.setVisible(true);
                    if (msg.result != 1){
                         return;
                    }
                    IBS_CollectIn beanCollectIn=null;
                    if(Global.loginmode==0){
                         BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/collectdeal/conf/CollectIn_conf.xml");
                         beanCollectIn = (IBS_CollectIn)factory.getBean("UnTax.CollectDeal_Service");
                    }else{
                         beanCollectIn = (IBS_CollectIn)SessionUtil.getOffServerBean("UnTax.Off_CollectDeal_Service");
                    }
                    XMLData xmlDb = new XMLData();
                    // Deletion goes through SaveCollectDb with savetype set to del and only
                    // main_id. Unlike the void and receipt requests, it sends no en_id, ModuleID
                    // or ActionType.
                    xmlDb.put("savetype","del");
                    xmlDb.put("main_id",xmlTmp.get("chr_id").toString());
                    // The two extra arguments are passed as null for a delete.
                    beanCollectIn.SaveCollectDb(xmlDb,null,null);
                    MessageBox box = new MessageBox("您选择的"+par_Main.ReceiveTypeName+"单据删除成功！",3,1);
                    box.show();
                    par_Main.refreshDb();
               }else if (par_Main.lTable.getSelectedDataByCheckBox().size() == 0){
                    new MessageBox("请选择要删除的"+par_Main.ReceiveTypeName+"单据！",2,1).show();
               }else{
                    new MessageBox("对不起，系统只允许选择一条单据删除！",3,1).show();
               }
          }catch (Exception err){
               // Errors are both logged and shown to the user, with ReceiveTypeName in the log
               // text.
               System.out.println(""+par_Main.ReceiveTypeName+"维护修改:"+err.toString());
               new MessageBox("删除失败:"+err.toString(),3,1).show();
          }
     }


     /**
      * Opens the edit dialog in Mod mode for exactly one checked row that was not generated from
      * detail records. Exceptions are only printed to standard output, with no dialog.
      */
     private void Mod(){
          UI_CollectIn_Main par_Main = (UI_CollectIn_Main) this.getModulePanel();
          try {
               if (par_Main.lTable.getSelectedDataByCheckBox().size() == 1){
                    XMLData xmlRow = (XMLData)par_Main.lTable.getSelectedDataByCheckBox().get(0);
                    if(xmlRow.get("autocollectflag").equals("true")){
                         new MessageBox("您选择的"+par_Main.ReceiveTypeName+"单据是由汇缴明细单据生成的，不允许修改！",2,1).show();
                         return;
                    }else{
                         // Passes the panel, menu type and DoMethod to UI_CollectIn_Edit; the
                         // selected row itself is not passed.
                         UI_CollectIn_Edit edit = new UI_CollectIn_Edit(par_Main,urlType,DoMethod);
                    }
               }else if (par_Main.lTable.getSelectedDataByCheckBox().size() == 0){
                    new MessageBox("请选择要修改的"+par_Main.ReceiveTypeName+"单据！",2,1).show();
               }else{
                    new MessageBox("对不起，系统只允许选择一条单据修改！",3,1).show();
               }
          }catch (Exception err){
               System.out.println(""+par_Main.ReceiveTypeName+"维护修改:"+err.toString());
          }
     }

     /**
      * Opens the edit dialog in Add mode no matter what rows are checked. Failures are only
      * printed.
      */
     private void Add(){//录入增加
          UI_CollectIn_Main par_Main = (UI_CollectIn_Main) this.getModulePanel();
          try{
               UI_CollectIn_Edit edit = new UI_CollectIn_Edit(par_Main,urlType,DoMethod);
          }catch (Exception err){
               System.out.println(""+par_Main.ReceiveTypeName+"录入增加:"+err.toString());
          }
     }

     /**
      * Prints only when exactly one row is checked. The panel's Print method takes no arguments,
      * so it uses the panel's own state. This handler has no try block, so any exception from
      * Print is not caught here.
      */
     private void Print(){
          UI_CollectIn_Main par_Main = (UI_CollectIn_Main) this.getModulePanel();
          if (par_Main.lTable.getSelectedDataByCheckBox().size() == 1){
               par_Main.Print();
          }else if (par_Main.lTable.getSelectedDataByCheckBox().size() == 0){
               new MessageBox("请选择要打印的缴款书！",2,1).show();
          }else{
               new MessageBox("对不起，系统只允许选择一条单据打印！",3,1).show();
          }
     }


     /**
      * Reprints any non-zero number of checked rows by passing the whole selection list to
      * RePrintCollect. Unlike Print, selecting several rows is allowed.
      */
     private void RePrint(){
          UI_CollectIn_Main par_Main = (UI_CollectIn_Main) this.getModulePanel();
          if (par_Main.lTable.getSelectedDataByCheckBox().size() == 0){
               new MessageBox("请选择要打印的缴款书！",2,1).show();
          }else{
               par_Main.RePrintCollect(par_Main.lTable.getSelectedDataByCheckBox());
          }
     }
}
