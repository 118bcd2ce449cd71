/*
 * Browse dialog for one payment document in the payment detail query, built on
 * UI_CollectionDialog. The constructor sets the title from the parent list's current receivetype,
 * obtains the IBS_PayDetailQry service from Spring and, in browse mode, calls getListInfo.
 * getListInfo reads the parent's current chr_id, fetches the header record and its detail rows,
 * and fills the inherited fields. click handles only the cancel button.
 */
package com.milatec.untax.querystat.paydetailqry.ui;

import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.IModule;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.collection.ui.UI_CollectionDialog;
import com.milatec.untax.querystat.paydetailqry.ibs.IBS_PayDetailQry;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.MathTool;

import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

/**
 * 缴款明细查询的浏览对话框
 */
public class UI_PayDetailQry_Edit extends UI_CollectionDialog implements IModule
{
   private static final long serialVersionUID = 919699818180573049L;
   
   /**
    * Resolved in the constructor from PayDetailQry_Conf.xml; getListInfo uses it for both the
    * header record and the detail rows.
    */
   public IBS_PayDetailQry beanPayDetailQry;
   
   /**
    * Parent query panel; the current row of its lTable supplies receivetype for the title and
    * chr_id for the record to show.
    */
   public UI_PayDetailQry_Main par_Main;

   public FLabel lbl_FlagDisplay;
   
   /**
    * Only prints a fixed line to standard output; the dialog is set up in the constructor.
    */
   public void initize()
   {
      System.out.println("I Love u...");
   }

   /**
    * 构造函数
    * @param bgMain parent对象
    */
   public UI_PayDetailQry_Edit(UI_PayDetailQry_Main bgMain, String urlType,
      String saveType)
   {
      // The detail table's view definition comes from ConfigUtil under PayDetailQry/detail_table;
      // the blank title passed here is replaced further down.
      super(" ", urlType, saveType, ConfigUtil
         .getStrViewObject("PayDetailQry","detail_table"));
      String rectype = "";
      String titlename = "";
      
      par_Main = bgMain;
      if (par_Main != null)
         this.setModuleID(par_Main.getModuleID());
      if (this.par_Main.lTable.getCurrentRow() != null)
         rectype = this.par_Main.lTable.getCurrentRow().get("receivetype").toString();
      // receivetype "1" gives the title 直接解缴 and "2" gives 集中汇缴; anything else, including having
      // no current row, gives 汇缴明细.
      if (rectype.equalsIgnoreCase("1"))
        titlename = "直接解缴";
      else if (rectype.equalsIgnoreCase("2"))
         titlename = "集中汇缴";
      else 
         titlename = "汇缴明细";
      super.setTitle(titlename);
      try
      {
         BeanFactory factory = 
                      BeanFactoryUtil.getBeanFactory("com/milatec/untax/querystat/paydetailqry/conf/PayDetailQry_Conf.xml");
           
         beanPayDetailQry = (IBS_PayDetailQry) factory.getBean("UnTax.PayDetailQry_Service");
         lbl_FlagDisplay = (FLabel)panel.getSubControl("flagdisplay");
         // field_Main_Id starts as "-1", and getListInfo replaces it in browse mode.
         field_ReceiveType = "1";
         lbl_ReceiveType.setTitle(titlename);
         field_Main_Id = "-1";
         // Only browse mode loads a record, while setListEnable and setVisible run in every mode.
         // Any failure is shown in a message box, including the not-found error from getListInfo.
         if (this.sSaveType.equalsIgnoreCase("browse"))
            getListInfo();
         setListEnable();
         setVisible(true);
      }
      catch (Exception err)
      {
         new MessageBox(err.getMessage(), 1, 1).show();
      }
   }

   /**
    * Reads the parent's current chr_id as main_id, asks the service for matching documents and
    * fills the dialog from the first one. An empty result throws, and the constructor turns that
    * into a message box.
    */
   private void getListInfo() throws Exception
   {
      XMLData xmlDb = new XMLData();
      if (sSaveType.equalsIgnoreCase("browse"))
      {
         field_Main_Id = par_Main.lTable.getCurrentRow().get("chr_id").toString();
         xmlDb.put("main_id", field_Main_Id);
      }
      List lstCurr = beanPayDetailQry.getCollectionList(xmlDb);
            
      if (lstCurr.size() == 0)
         throw new Exception("未找到指定的缴款书！");

      xmlDb = (XMLData)lstCurr.get(0);
      

      // The bill type is set before the card data is loaded.
      super.setBillTypeData((String)xmlDb.get("billtype_id"));
      
      cardList.setData(xmlDb);
      
      // field_Main_Id is taken from the returned record and is then the key for the detail query
      // at the end.
      field_Main_Id = (String)xmlDb.get("chr_id");

      txt_Bill_NO.setValue(xmlDb.get("bill_no"));

      lbl_Rg_Code.setTitle(xmlDb.get("rg_code").toString());

      field_EN_Id = xmlDb.get("consign_en_id").toString();
      // The enterprise name and code come from beanCollection using consign_en_id, not from the
      // document row.
      XMLData xmlEN = beanCollection.getEnterPriseInfo(field_EN_Id);
      tree_EN_Name.setValue(xmlEN.get("chr_name"));
      lbl_EN_Code.setTitle(xmlEN.get("chr_code").toString());
      
      // A missing payerid shows as an empty field.
      if (xmlDb.get("payerid") != null)
         txt_PayerID.setValue(xmlDb.get("payerid").toString());
      else
         txt_PayerID.setValue("");
      txt_ReceiverID.setValue(xmlDb.get("receiverid").toString());
      
      txt_Payer.setValue(xmlDb.get("payer"));
      txt_Receiver.setValue(xmlDb.get("receiver"));

      txt_PayerAccount.setValue(xmlDb.get("payeraccount"));
      txt_ReceiverAccount.setValue(xmlDb.get("receiveraccount"));

      txt_PayerBank.setValue(xmlDb.get("payerbank"));
      txt_ReceiverBank.setValue(xmlDb.get("receiverbank"));

      chk_IsConsign.setValue(xmlDb.get("isconsign"));
      time_MakeDate.setValue(xmlDb.get("makedate"));

      txt_Cheque_NO.setValue(xmlDb.get("cheque_no"));

      // summoney is parsed once, then shown as a number with two decimals and also through
      // convertMoneyToChinese.
      double summoney = MathTool.parse((String)xmlDb.get("summoney"));
      lbl_SumMoney.setTitle(MathTool.convert(summoney, 2, true));
      lbl_CapsMoney.setTitle(MathTool.convertMoneyToChinese(summoney));

      // Detail rows are loaded last, keyed by the id from the returned record.
      List lstData = beanPayDetailQry.getDetailList(field_Main_Id);
      lTable.setData(lstData);
   }
   
   /**
    * 对话框上按钮事件处理
    * @param e 事件
    */
   public void click(ActionEvent e)
   {
      // Identifies the button through a reflective getId call, and if that fails the error is
      // logged and nothing else happens. Only btn_cancel is handled, by disposing the dialog.
      String id = "";
      try
      {
         Method m = e.getSource().getClass().getMethod("getId", null);
         id = (String) m.invoke(e.getSource(), null);
      }
      catch (Exception e1)
      {
         LogClient.error(e1.getMessage());
         return;
      }
      if (id.equalsIgnoreCase("btn_cancel"))
      {
         try
         {
            this.dispose();
         }
         catch (Exception err)
         {
            new MessageBox(err.getMessage(), 1, 1).show();
         }
      }
   }
}
