/*
 * A dialog for entering, browsing, paying and printing a collect-gather payment bill, which has
 * header fields and a table of detail rows. init picks the service bean and, in mod or browse
 * mode, loads a saved bill through getListInfo. In paytobank mode it loads a bill when Enter is
 * pressed in the bill-number editor, and in add or renew mode it starts with one empty row. click
 * reads a button id and routes it to SaveDb, PayToBank, Print or the row editing code. These
 * methods share fields inherited from UI_CollectionDialog, such as field_Main_Id, field_EN_Id,
 * sSaveType and xmlBillType, and they refresh the parent window after a change.
 */
package com.milatec.untax.collectdeal.ui;

import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.collectdeal.ibs.IBS_CollectGather;
import com.milatec.untax.collection.ui.UI_CollectionDialog;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.MathTool;
import com.milatec.untax.util.UnTaxPrint;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;

/**
 * <p>Title: 汇缴明细录入</p>
 */

public class UI_CollectGather_Edit extends UI_CollectionDialog {
  private static final long serialVersionUID = 1L;

  /**
   * 缴款书数据项访问接口
   */
  private IBS_CollectGather beanCollectGather ;
  /**
   * 主表窗体类
   */
  private UI_CollectGather_Main par_Main;
  /**
   * 已缴款标志显示
   */
  private FLabel lbl_FlagDisplay;
  /**
   * 主表编号及缴款类型由构造参数传入
   */
  private boolean mainGiven;

  /**
   * 从主表录入转入
   */
  public UI_CollectGather_Edit(UI_CollectGather_Main bgMain, String urlType, String saveType,
                            String field_Main_id, String ReceiveType, String ReceiveTypeName) {
    // When bgMain is null the supply flag "0" goes to the superclass, and the caller provides the
    // main id and receive type.
    super("汇缴明细录入", urlType, saveType, ReceiveType, bgMain == null ? "0" : bgMain.supplyflag,
          ConfigUtil.getStrViewObject("collectgather", "detail_table"));
    field_Main_Id = field_Main_id;
    field_ReceiveType = ReceiveType;
    lbl_ReceiveType.setTitle(ReceiveTypeName);
    // This is set after the two fields are assigned and before init runs, so init keeps the
    // caller's main id and receive type instead of resetting them.
    mainGiven = true;

    init(bgMain, urlType, saveType);
  }

  /**
   * This constructor reads bgMain.ReceiveType and bgMain.supplyflag directly, so bgMain must not
   * be null. mainGiven stays false, so init takes the receive type from the parent and sets the
   * main id to "-1".
   */
  public UI_CollectGather_Edit(UI_CollectGather_Main bgMain, String urlType, String saveType) {
    super("汇缴明细录入", urlType, saveType, bgMain.ReceiveType, bgMain.supplyflag,
          ConfigUtil.getStrViewObject("collectgather", "detail_table"));

    init(bgMain, urlType, saveType);
  }

  /**
   * Each setTitle replaces the one before it. With supply flag "2" in renew mode the third title
   * wins over the other two.
   */
  public void init(UI_CollectGather_Main bgMain, String urlType, String saveType) {
    if( sSaveType.equalsIgnoreCase("renew") )
      setTitle("汇缴明细补录");

    if(bgMain != null && bgMain.supplyflag.equals("2"))
     setTitle("代办费明细录入");


    if(bgMain != null && bgMain.supplyflag.equals("2") && sSaveType.equalsIgnoreCase("renew") )
      setTitle("代办费明细补录");


    this.par_Main = bgMain;

    XMLData CollectDealData = new XMLData();
    try {
      // When loginmode is 0 the service comes from the Spring XML bean factory. Any other mode
      // uses the offline server bean from SessionUtil.
      if (Global.loginmode == 0 ) {
        BeanFactory factory = BeanFactoryUtil.getBeanFactory(
            "com/milatec/untax/collectdeal/conf/CollectGather_conf.xml");
        beanCollectGather = (IBS_CollectGather) factory.getBean("UnTax.CollectGather_Service");
      }
      else{
        beanCollectGather = (IBS_CollectGather) SessionUtil.
            getOffServerBean("UnTax.Off_CollectGather_Service");
      }
      // The label found under "flagdisplay" holds the paid marker. PayToBank treats a non-empty
      // title on it as "already paid".
      lbl_FlagDisplay = (FLabel) panel.getSubControl("flagdisplay");

      if (par_Main != null && !mainGiven) {
        field_ReceiveType = par_Main.ReceiveType;
        lbl_ReceiveType.setTitle(par_Main.ReceiveTypeName);

        // "-1" means no bill has been saved yet. Print refuses to run while field_Main_Id still
        // has this value.
        field_Main_Id = "-1";
      }

      // Mod and browse fill the form from the stored bill. Mod also resets the item conditions in
      // the superclass.
      if (sSaveType.equalsIgnoreCase("mod") ||
          sSaveType.equalsIgnoreCase("browse")) {
        getListInfo();

        if (sSaveType.equalsIgnoreCase("mod")) {
          super.resetItemCondition();
        }
      }
      setListEnable(); // 是否显示增加行按钮

      // 缴款模式下，票据号回车后调入单据
      if (sSaveType.equalsIgnoreCase("paytobank"))
        txt_Bill_NO.getEditor().addKeyListener(
            new KeyAdapter() {
          // On Enter the bill is looked up again. Success enables btn_pay, and any failure
          // disables it and shows the message, so payment cannot start on a bill that did not
          // load.
          public void keyReleased(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
              try {
                getListInfo();

                ( (JComponent) panel.getSubControl("btn_pay")).setEnabled(true);
              }
              catch (Exception err) {
                ( (JComponent) panel.getSubControl("btn_pay")).setEnabled(
                    false);
                new MessageBox(err.getMessage(), 1, 1).show();
              }
            }
          }
        });

      // Add and renew begin with one blank detail row made from an empty XMLData.
      if (sSaveType.equalsIgnoreCase("add") ||
          sSaveType.equalsIgnoreCase("renew"))
        lTable.addRow(CollectDealData);

      setVisible(true);
    }
    catch (Exception err) {
      // Any exception in init, such as a failed bean lookup, is shown here. setVisible is then
      // skipped, so the dialog is not displayed.
      new MessageBox(err.getMessage(), 1, 1).
          show();
    }

  }

  /**
   * Builds the lookup key for the current mode, fetches the first matching bill, and copies it
   * into the form fields and the shared id fields. It then loads the bill's detail rows.
   */
  private void getListInfo() throws Exception {
    XMLData xmlDb = new XMLData();
    if (sSaveType.equalsIgnoreCase("mod")) {
      // Mod needs par_Main and a selected row in its table, because the bill id comes from that
      // row's chr_id.
      field_Main_Id = par_Main.lTable.getCurrentRow().get("chr_id").toString();
      xmlDb.put("main_id", field_Main_Id);
    }
    else if (sSaveType.equalsIgnoreCase("browse")) {
      // Browse without a parent keeps the main id the constructor was given.
      if(par_Main != null)
        field_Main_Id = par_Main.lTable.getCurrentRow().get("chr_id").toString();
      xmlDb.put("main_id", field_Main_Id);
    }
    else if (sSaveType.equalsIgnoreCase("paytobank")) {
      // In paytobank mode every shown value and id is cleared before the lookup, so a failed
      // lookup leaves an empty form and no stale bill to pay.
      field_EN_Id = "";
      lbl_FlagDisplay.setTitle("");
      tree_EN_Name.setValue("");
      lbl_EN_Code.setTitle("");

      field_Consign_EN_Id = "";
      field_Consign_EN_Code = "";
      field_Consign_EN_Name = "";

      cardList.setData(null);

      field_Main_Id = "";
      lbl_Rg_Code.setTitle("");
      super.ClearValue();

      String s_Bill_no = txt_Bill_NO.getValue().toString().trim();
      if (s_Bill_no.length() == 0) {
        txt_Bill_NO.setFocus();
        throw new Exception("请输入票据号码！");
      }

      xmlDb.put("bill_no", s_Bill_no);
      // The flow number is the bill number without its trailing check characters. For example,
      // with BILL_NO_LENGTH 10 and BILL_NO_CHKLEN 1, "1234567890" gives "123456789".
      xmlDb.put("flow_bill_no",
                s_Bill_no.substring(0, BILL_NO_LENGTH - BILL_NO_CHKLEN));
    }

    // Only the first result is used, and an empty result is reported as bill not found.
    List lstCurr = beanCollectGather.getCollectionList(xmlDb);
    if (lstCurr.size() == 0)
      throw new Exception("未找到指定的缴款书！");
    xmlDb = (XMLData) lstCurr.get(0);

    if (sSaveType.equalsIgnoreCase("paytobank")) {
      // A bill whose printflag and lateflag are both "false" cannot be loaded for payment. A bill
      // already paid is marked red so that PayToBank will refuse it.
      if (xmlDb.get("printflag").toString().equals("false") &&
          xmlDb.get("lateflag").toString().equals("false") ) {
        throw new Exception("您输入的缴款单据还没有打印，不能调入该单据信息！");
      } else if(xmlDb.get("payflag").toString().equals("true") ){
        lbl_FlagDisplay.setForeground(Color.red);
        lbl_FlagDisplay.setTitle("已缴款");
      }
    }

    // The original bill type and number saved here let SaveDb verify the bill number again only
    // when the user changes one of them.
    super.setBillTypeData( (String) xmlDb.get("billtype_id"));
    super.sPrintFlag = xmlDb.get("printflag").toString();
    super.sOldBillType = xmlDb.get("billtype_id").toString();
    super.sOldBillNo = Util.UIValueToDBValue(xmlDb.get("bill_no"),"");

    cardList.setData(xmlDb);
    // From here on the id comes from the fetched record, replacing whatever the lookup branch set.
    field_Main_Id = (String) xmlDb.get("chr_id");
    txt_Bill_NO.setValue(xmlDb.get("bill_no"));
    lbl_Rg_Code.setTitle(xmlDb.get("rg_code").toString());
    field_EN_Id = xmlDb.get("en_id").toString();
    // The enterprise name and code are not in the bill record. They are fetched by en_id, and the
    // consign enterprise is fetched the same way by consign_en_id.
    XMLData xmlEN = beanCollection.getEnterPriseInfo(field_EN_Id);
    tree_EN_Name.setValue(xmlEN.get("chr_name"));
    lbl_EN_Code.setTitle(xmlEN.get("chr_code").toString());

    field_Consign_EN_Id = (String) xmlDb.get("consign_en_id");
    XMLData xmlConsignEN = beanCollection.getEnterPriseInfo(field_Consign_EN_Id);
    field_Consign_EN_Name = (String) xmlConsignEN.get("chr_name");
    field_Consign_EN_Code = (String) xmlConsignEN.get("chr_code");


    txt_PayerID.setValue(xmlDb.get("payerid"));
    txt_ReceiverID.setValue(xmlDb.get("receiverid"));
    txt_Payer.setValue(xmlDb.get("payer"));
    txt_Receiver.setValue(xmlDb.get("receiver"));
    txt_PayerAccount.setValue(xmlDb.get("payeraccount"));
    txt_ReceiverAccount.setValue(xmlDb.get("receiveraccount"));
    txt_PayerBank.setValue(xmlDb.get("payerbank"));
    txt_ReceiverBank.setValue(xmlDb.get("receiverbank"));
    chk_IsConsign.setValue(xmlDb.get("isconsign"));
    // Runs after isconsign is set, because the consign display depends on that value.
    super.updateConsignInfo();
    time_MakeDate.setValue(xmlDb.get("makedate"));

    cbx_PM_Name.setValue(xmlDb.get("pm_id"));
    // The cheque number is shown only when a payment method is selected and its is_cash value is
    // "0".
    if(cbx_PM_Name.getValue()!=null && !"".equals(cbx_PM_Name.getValue())){
    txt_Cheque_NO.setVisible( "0".equals(cbx_PM_Name.getSelectedData().get("is_cash")) );
    txt_Cheque_NO.setValue(xmlDb.get("cheque_no"));
    }

    // The total is shown twice, once formatted to two decimals and once in Chinese capital money
    // form.
    double summoney = MathTool.parse( (String) xmlDb.get("summoney"));
    lbl_SumMoney.setTitle(MathTool.convert(summoney, 2, true));
    lbl_CapsMoney.setTitle(MathTool.convertMoneyToChinese(summoney));
    txt_Remark.setValue(xmlDb.get("remark"));


    // 明细列表
    List lstData = beanCollectGather.getCollectDetailList(field_Main_Id);
    // Detail rows are loaded with the id taken from the fetched bill.
    lTable.setData(lstData);
  }

  /**
   * 按钮事件处理
   * @param e ActionEvent:
   */
  public void click(ActionEvent e) {
    // The button id comes from a getId method called by reflection on the event source. A source
    // without that method is logged and ignored.
    String id = "";
    try {
      Method m;
      m = e.getSource().getClass().getMethod(new String("getId"), null);
      id = (String) m.invoke(e.getSource(), null);
    }
    catch (Exception e1) {
      LogClient.error(e1.getMessage());
      return;
    }

    if (id.equalsIgnoreCase("btn_save")) {
      SaveDb();
    }
    else if (id.equalsIgnoreCase("btn_cancel")) {
      try{
        dispose();
      } catch(Exception err){
        new MessageBox(err.getMessage(),1,1).show();
      }
    }
    else if (id.equalsIgnoreCase("add_row")) {
      try {
        // A row is added only when CheckBillTypeInfoRows allows it. stopEditing first commits any
        // open cell edit, and a failure there is only printed.
        if (CheckBillTypeInfoRows()) {
          try {
            lTable.stopEditing();
          }
          catch (Exception err) {
            System.out.println("lTable.stopEditing -> " + err.getMessage());
          }

          XMLData xmlRow = new XMLData();
          lTable.addRow(xmlRow);
        }
      }
      catch (Exception e1) {
        new MessageBox(e1.getMessage(), 1, 1).
            show();
      }
    }
    else if (id.equalsIgnoreCase("del_row")) {
      // Deletes the selected row, or warns when no row is selected.
      if (lTable.getCurrentRow() != null)
        lTable.deleteRow(lTable.getCurrentRowIndex());
      else
        new MessageBox("请选择要删除的行！", 2, 1).
            show();

    }
    else if (id.equalsIgnoreCase("btn_pay")) {
      PayToBank();
    }
    else if (id.equalsIgnoreCase("btn_print")) {
      Print();
    }
    else if (id.equalsIgnoreCase("btn_next")) {
      super.setAfterClickNextEnabled();
    }
  }

  /**
   * Prints the current bill. It needs a saved bill and a bill type, and the bill number must pass
   * verification for the enterprise and type. The print flag goes to the service before the report
   * prints. The window is disabled with a wait cursor, and the finally block restores both,
   * including after an early return.
   */
  private void Print() {
    if("-1".equals(field_Main_Id)){
      new MessageBox("没有任何缴款书信息，请确认！", 3,
                     1).show();
      return;
    }

    if (xmlBillType == null) {
      new MessageBox("没有任何票据样式信息，请确认！", 3, 1).show();
      return;
    }

    setEnabled(false);
    setCursor(new Cursor(Cursor.WAIT_CURSOR));
    try {
      String billtype_id = (String) xmlBillType.get("chr_id");
      String report_id = (String) xmlBillType.get("report_id");
      String s_Bill_no = txt_Bill_NO.getValue().toString().trim();
      if (!super.verifyBillNO(field_EN_Id, billtype_id, s_Bill_no)) {
        txt_Bill_NO.setFocus();
        return;
      }
      String main_id = field_Main_Id;
      String sIen_id = field_EN_Id;

      XMLData xmlFlag = new XMLData();
      xmlFlag.put("main_id", main_id);
      xmlFlag.put("billtype_id", billtype_id);
      xmlFlag.put("bill_no", s_Bill_no);
      xmlFlag.put("flow_bill_no",s_Bill_no.substring(0,BILL_NO_LENGTH - BILL_NO_CHKLEN) );
      // The module id is read from par_Main, so this step needs a parent window.
      xmlFlag.put("ModuleID", this.par_Main.getModuleID());
      xmlFlag.put("en_id", sIen_id);
      beanCollectGather.PrintCollect(xmlFlag);

      // 按打印样式直接打印
      printGather(main_id, s_Bill_no, report_id);

      new MessageBox("当前缴款书打印完毕！", 3, 1).show();

      if (par_Main != null) {
        par_Main.refreshDb();

        // After printing in add mode the superclass sets the buttons as if Next had been clicked.
        if (sSaveType.equalsIgnoreCase("add"))
          super.setAfterClickNextEnabled();
      }
    }
    catch (BeansException e) {
      // Spring lookup errors are printed and shown to the user.
      System.out.println("err : " + e.toString());
      new MessageBox(e.getMessage(), 1, 1).show();
    }
    catch (Exception e) {
      System.out.println("err : " + e.toString());
      new MessageBox(e.getMessage(), 1, 1).show();
    } finally {
      setEnabled(true);
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
  }

  
  /**
   * Prints the report by its id after checking that the client has loaded that report. It passes
   * the bill id as chrid, the bill number as inputParam and receivetype "3". A report id that is
   * null or empty, or one not loaded, throws with a message telling the user to reprint from the
   * printed state.
   */
  public void printGather(String chr_id,String print_no,String report_id)throws Exception{
    if(report_id!=null && !report_id.equals("")){
      if(!beanCollection.CheckReportExists(report_id)){
        throw new Exception("缴款书设置的打印样式未加载，请加载打印样式后在已打印状态下重打印！");
      }else{
        
        Map xmlPrint = new HashMap();
        xmlPrint.put("chrid",chr_id);
        xmlPrint.put("inputParam",print_no);
        xmlPrint.put("receivetype","3");
        UnTaxPrint.print(report_id,xmlPrint);
      }
    }else{
      throw new Exception("缴款书没有设置打印样式，请设置好打印样式后在已打印状态下重打印！");
    }
  }


    /**
     * Marks the loaded bill as paid in the service, then disables btn_pay and refreshes the
     * parent. A non-empty flag label, set by getListInfo or by an earlier payment, blocks a second
     * payment.
     */
    private void PayToBank() {
      setEnabled(false);
      setCursor(new Cursor(Cursor.WAIT_CURSOR));
      try {
        if (lbl_FlagDisplay.getTitle().length() != 0) {
          new MessageBox("当前缴款书已经缴款，您不需要再次执行缴款功能！", 2, 1).show();
          return;
        }

        XMLData xmlFlag = new XMLData();
        // The service is told which flag column to set, which date column to stamp and which value
        // to write.
        xmlFlag.put("flagfield", "payflag");
        xmlFlag.put("flagfielddate", "paydate");
        xmlFlag.put("flagvalue", "1");
        xmlFlag.put("main_id", field_Main_Id);
        xmlFlag.put("ModuleID", this.par_Main.getModuleID());
        xmlFlag.put("en_id", field_EN_Id);
        beanCollectGather.setCollectionFlag(xmlFlag);
        lbl_FlagDisplay.setForeground(Color.red);
        lbl_FlagDisplay.setTitle("已缴款");
        ( (JComponent) panel.getSubControl("btn_pay")).setEnabled(false);

        new MessageBox("当前缴款书缴款成功！", 3, 1).show();
        par_Main.refreshDb();

      }
      catch (Exception err) {
        new MessageBox(err.getMessage(), 1, 1).show();
      }
      finally{
        setEnabled(true);
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      }
    }


    /**
     * Saves the header and all detail rows in one service call, then saves the payer info and
     * refreshes the parent. stopEditing comes first so that a value still being edited is included
     * in lTable.getData().
     */
    private void SaveDb() {
      setEnabled(false);
      setCursor(new Cursor(Cursor.WAIT_CURSOR));
      try {
        try {
          lTable.stopEditing();
        }
        catch (Exception err) {
          System.out.println("lTable.stopEditing -> " + err.getMessage());
        }
        if (!super.DataCheck())
          return;

        // When no bill type is selected, an empty id is sent.
        String billtype_id = xmlBillType == null ? "" : (String)
            xmlBillType.get("chr_id");
        String s_Bill_no = txt_Bill_NO.getValue().toString().trim();

        XMLData xmlMain = new XMLData();
        xmlMain.put("savetype", sSaveType);
        xmlMain.put("main_id", field_Main_Id);
        xmlMain.put("billtype_id", billtype_id);
        xmlMain.put("bill_no", s_Bill_no);
        xmlMain.put("flow_bill_no", "");
        // The flow number stays empty unless the mode is renew or the bill is already printed. In
        // those cases the bill number is checked again only if it or the bill type changed since
        // loading.
        if (sSaveType.equalsIgnoreCase("renew") ||  sPrintFlag.equals("true")  ) {//补录 有打印也校验
          if (!sOldBillNo.equals(s_Bill_no) || !sOldBillType.equals(billtype_id)){
              if (!super.verifyBillNO(field_EN_Id, billtype_id, s_Bill_no)) {
                txt_Bill_NO.setFocus();
                return;
              }
          }
          // 流水号取票据号去掉校验位后的部分
          xmlMain.put("flow_bill_no",  s_Bill_no.substring(0, BILL_NO_LENGTH - BILL_NO_CHKLEN));
        }
        xmlMain.put("verify_no", "-1");
        xmlMain.put("en_id", field_EN_Id);
        xmlMain.put("consign_en_id", field_Consign_EN_Id);
        xmlMain.put("pm_id", cbx_PM_Name.getValue());
        xmlMain.put("cheque_no", txt_Cheque_NO.getValue().toString().trim());
        xmlMain.put("makedate", time_MakeDate.getValue().toString());
        xmlMain.put("payerid", txt_PayerID.getValue());
        xmlMain.put("payer", txt_Payer.getValue());
        xmlMain.put("payeraccount", txt_PayerAccount.getValue().toString());
        xmlMain.put("payerbank", txt_PayerBank.getValue().toString());
        xmlMain.put("receiverid", txt_ReceiverID.getValue());
        xmlMain.put("receiver", txt_Receiver.getValue());
        xmlMain.put("receiveraccount", txt_ReceiverAccount.getValue());
        xmlMain.put("receiverbank", txt_ReceiverBank.getValue());
        // The checkbox Boolean is stored as "1" or "0".
        xmlMain.put("isconsign",
                    ( ( (Boolean) chk_IsConsign.getValue()).booleanValue() ?
                     "1" : "0"));
        xmlMain.put("receivetype", field_ReceiveType);
        xmlMain.put("inputername", field_UserName);
        xmlMain.put("remark", txt_Remark.getValue().toString().trim());
        xmlMain.put("ModuleID", this.par_Main.getModuleID());

        // The id returned by the service replaces field_Main_Id, so a new bill no longer has "-1"
        // and Print and Pay can use it.
        field_Main_Id = beanCollectGather.SaveCollectDb(xmlMain, lTable.getData());
        savePayerInfo();

        // The message depends on the mode, compared without regard to case. Any mode other than
        // add or renew gets the modification message.
        if (sSaveType.equalsIgnoreCase("Add"))
          new MessageBox("该缴款单据增加成功！", 3, 1).
              show();
        else if (sSaveType.equalsIgnoreCase("Renew")) {
          new MessageBox("该缴款单据补录成功！", 3, 1).
              show();
        }
        else
          new MessageBox("该缴款单据修改成功！", 3, 1).
              show();

        super.setAfterClickSaveEnabled();

        if (par_Main != null)
          par_Main.refreshDb();
      }
      catch (Exception err) {
        new MessageBox(err.getMessage(), 1, 1).
            show();
      }finally{
        setEnabled(true);
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      }
    }

  /**
   * Finds the key source's id the same way click does, but only prints it.
   */
  public void keyPressed(KeyEvent e) {
    String id = "";
    try {
      Method m;
      m = e.getSource().getClass().getMethod("getId", null);
      id = (String) m.invoke(e.getSource(), null);
    }
    catch (Exception e1) {
      LogClient.error(e1.getMessage());
      return;
    }
    System.out.println("id -> " + id);
  }

}
