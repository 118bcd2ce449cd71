/*
 * A Swing dialog built on UI_CollectionDialog that enters, edits, browses and confirms payment of
 * directly remitted bills ("直接解缴"). The constructor looks up the service bean, loads an existing
 * record through getListInfo for the latemod and browse save types, and adds one blank detail row
 * for sub and lateadd. click reads the source control's id and sends save to SaveDb, print to
 * PayToBank, and enrol to SaveDb after setting inc_status to "3". SaveDb sends the whole form with
 * the table rows to the service. PayToBank may first call a bank socket interface and check its
 * pipe-delimited reply before confirming. field_Main_Id is shared state: it is set by loading and
 * replaced by each save. The status label's title decides whether payment may run.
 */
package com.milatec.untax.bankbusiness.banklategathering.ui;

import com.milatec.pf.control.FFlowLayoutPanel;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.IModule;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.bankbusiness.banklategathering.ibs.IBS_BankLateGathering;
import com.milatec.untax.collection.ui.UI_CollectionDialog;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.MathTool;
import com.milatec.untax.util.Util;
import com.milatec.untax.util.ibs.IBS_SocketInterface;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JComponent;

import org.springframework.beans.factory.BeanFactory;

/**
 * <p>Title: 银行补录缴款书编辑</p>
 */
public class UI_BankLateGathering_Edit extends UI_CollectionDialog implements IModule
{
    
	private static final long serialVersionUID = 919699818180573049L;
	/**
	 * Service that loads, saves and confirms bills. It is assigned in the constructor before
	 * getListInfo, SaveDb or PayToBank use it.
	 */
	private IBS_BankLateGathering beanBankLateGathering;
    /**
     * Owning list window: its current row supplies chr_id when editing or browsing, and it is
     * refreshed after a save or payment. The null checks cover setModuleID and refreshDb.
     */
    private UI_BankLateGathering_Main par_Main;

    /**
     * Status label: PayToBank compares its title with "已缴款" and "已支票登记" to refuse a repeat
     * payment.
     */
    private FLabel lbl_FlagDisplay;
    
    //是否生成支票登记
    protected String isenrol = "0";

    /**
     * Sent as incomestatus on every save. The enrol button changes it to "3", and nothing in this
     * class sets it back.
     */
    private String inc_status="5";
    /**
     * 构造方法
     * @param bgMain {UI_BankLateGathering_Main} DialogOwner
     * @param urlType String 服务器url前缀
     * @param saveType String 保存方式["latemod","browse","sub","lateadd","paytobank"]
     */
     public UI_BankLateGathering_Edit(UI_BankLateGathering_Main bgMain,String urlType,String saveType)
     {
        // The detail table layout comes from the detail_table view of the straightdeal
        // configuration.
        super("直接解缴录入",urlType,saveType
            , ConfigUtil.getStrViewObject("straightdeal","detail_table"));
        this.setTitle("银行补录");
        this.par_Main=bgMain;
        if (this.par_Main!=null){
            this.setModuleID(par_Main.getModuleID());
        }


        // Empty row template, appended to the detail table only for the sub and lateadd save
        // types.
        XMLData StraightDealData=new XMLData();
        try{

            // The service must be obtained here, before getListInfo runs, because loading calls
            // it.
            BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/bankbusiness/banklategathering/conf/BankLateGathering_conf.xml");
            beanBankLateGathering=(IBS_BankLateGathering)factory.getBean("UnTax.BankLateGathering_Service");


            // Taken from the superclass panel, so the layout must define a control with id
            // flagdisplay; getListInfo and PayToBank dereference it.
            lbl_FlagDisplay = (FLabel) panel.getSubControl("flagdisplay");

            // Receive type "1" is sent with every save and with the bill-number lookup.
            field_ReceiveType="1";
            lbl_ReceiveType.setTitle("直接解缴");

            // "-1" marks a record not yet saved. getListInfo replaces it with the loaded chr_id,
            // and SaveDb with the id the service returns.
            field_Main_Id="-1";


            //对于修改和浏览载入主单据信息
            if ((sSaveType.equalsIgnoreCase("latemod"))||(sSaveType.equalsIgnoreCase("browse")))
            {
                getListInfo();
                super.resetItemCondition();
            }

            setListEnable();


            //对于补录数据的添加
            if ((sSaveType.equalsIgnoreCase("sub"))||(sSaveType.equalsIgnoreCase("lateadd")))
                lTable.addRow(StraightDealData);


            // The dialog is shown at the end of the constructor, so loading finishes first. An
            // exception earlier skips this line and only shows the error message.
            setVisible(true);

        } catch (Exception err)
        {
            new MessageBox(err.getMessage(), 1, 1).show();
        }
    }

    /**
	 * 取得主单据信息
	 */
    private void getListInfo()throws Exception
    {
        // Query criteria for getCollectionList: main_id when editing or browsing, and bill_no with
        // receivetype for paytobank.
        XMLData xmlDb = new XMLData();

         if (sSaveType.equalsIgnoreCase("latemod")){
            this.field_Main_Id = this.par_Main.lTable.getCurrentRow().get(
					"chr_id").toString();
            xmlDb.put("main_id", field_Main_Id);
         } else  if (sSaveType.equalsIgnoreCase("browse"))
         {
            this.field_Main_Id = this.par_Main.lTable.getCurrentRow().get(
					"chr_id").toString();
            xmlDb.put("main_id", field_Main_Id);
         } else if (sSaveType.equalsIgnoreCase("paytobank"))
        {
             // Every header field is cleared first, so a failed lookup does not leave the previous
             // bill's data on screen.
             field_EN_Id="";
             tree_EN_Name.setValue(""); 
             lbl_EN_Code.setTitle("");
             field_Consign_EN_Id="";
             field_Consign_EN_Code="";
             field_Consign_EN_Name="";
             
             cardList.setData(null);
             field_Main_Id="";
             lbl_Rg_Code.setTitle("");
             
             super.ClearValue();

             String s_Bill_no = this.txt_Bill_NO.getValue().toString().trim();
            // An empty bill number stops here with focus on the field, before any service call is
            // made.
            if (s_Bill_no.length() == 0)
            {
                this.txt_Bill_NO.setFocus();
                throw new Exception("请输入票据号码！");
            }

            xmlDb.put("bill_no", s_Bill_no);
            xmlDb.put("receivetype", field_ReceiveType);
        }

        lbl_FlagDisplay.setTitle("");
        List lstCurr = beanBankLateGathering.getCollectionList(xmlDb);
        if (lstCurr.size() == 0)
            throw new Exception("未找到指定的缴款书！");

        // Only the first match is used, and the query map is replaced by that record.
        xmlDb =  (XMLData) lstCurr.get(0);
        
        if (sSaveType.equalsIgnoreCase("paytobank"))
        {
            // For paytobank, a bill that is neither printed nor late-entered is refused. Both
            // flags are compared as the strings "false" and "true".
            if ((xmlDb.get("printflag").toString().equals("false")) && 
                    (xmlDb.get("lateflag").toString().equals("false")))
                throw new Exception("您输入的缴款单据还没有打印，不能调入该单据信息！");
            
            // A paid bill gets the red "已缴款" title, which later makes PayToBank refuse it.
            if(xmlDb.get("payflag").toString().equals("true")){
                lbl_FlagDisplay.setForeground(Color.red);
                lbl_FlagDisplay.setTitle("已缴款");
            }
                
        }
        super.setBillTypeData((String)xmlDb.get("billtype_id"));
        // 修改时保存所比较的原票据类型与票号
        sOldBillType = xmlDb.get("billtype_id").toString();
        // A null bill_no is stored as an empty string, so the equals call on sOldBillNo in SaveDb
        // cannot fail on null.
        sOldBillNo = xmlDb.get("bill_no") == null ? "" : xmlDb.get("bill_no").toString();
        super.cardList.setData(xmlDb);

        // The id is taken from the loaded record; getDetailList is queried with it below.
        this.field_Main_Id=(String) xmlDb.get("chr_id");
        this.txt_Bill_NO.setValue(xmlDb.get("bill_no"));
        this.lbl_Rg_Code.setTitle(xmlDb.get("rg_code").toString());

        this.field_EN_Id=xmlDb.get("en_id").toString();
        // The names and codes of the payer and consigning enterprises come from separate lookups
        // by id, not from the bill record.
        XMLData xmlEN = beanCollection.getEnterPriseInfo(field_EN_Id);
        this.tree_EN_Name.setValue(xmlEN.get("chr_name"));
        this.lbl_EN_Code.setTitle((String) xmlEN.get("chr_code"));

        this.field_Consign_EN_Id=(String) xmlDb.get("consign_en_id");
        XMLData xmlConsignEN = beanCollection.getEnterPriseInfo(field_Consign_EN_Id);
        this.field_Consign_EN_Name = (String) xmlConsignEN.get("chr_name");
        this.field_Consign_EN_Code = (String) xmlConsignEN.get("chr_code");
        this.txt_PayerID.setValue(xmlDb.get("payerid"));
        this.txt_ReceiverID.setValue(xmlDb.get("receiverid"));
        
        this.txt_Payer.setValue(xmlDb.get("payer"));
        this.txt_Receiver.setValue(xmlDb.get("receiver"));

        this.txt_PayerAccount.setValue(xmlDb.get("payeraccount"));
        this.txt_ReceiverAccount.setValue(xmlDb.get("receiveraccount"));

        this.txt_PayerBank.setValue(xmlDb.get("payerbank"));
        this.txt_ReceiverBank.setValue(xmlDb.get("receiverbank"));

        this.chk_IsConsign.setValue(xmlDb.get("isconsign"));
        // Called after isconsign is set, so the superclass sees the loaded checkbox value.
        super.updateConsignInfo();

        this.time_MakeDate.setValue(xmlDb.get("makedate"));
        this.cbx_PM_Name.setValue(xmlDb.get("pm_id"));

        // The cheque number field and enrol button apply only to non-cash payment methods. An
        // is_cash of "0" shows the cheque number and enables enrol. In browse mode enrol is hidden
        // whatever the method.
        if (cbx_PM_Name.getValue()!=null && !"".equals(cbx_PM_Name.getValue())){
			
			this.txt_Cheque_NO.setVisible(("0".equals(cbx_PM_Name.getSelectedData().get("is_cash"))?true:false));
			this.txt_Cheque_NO.setValue(xmlDb.get("cheque_no"));
			FFlowLayoutPanel flpanel = (FFlowLayoutPanel) panel.getSubControl("panel_button");
			if(flpanel.getSubControl("btn_enrol") != null)
			((JComponent)flpanel.getSubControl("btn_enrol")).setEnabled(("0".equals(cbx_PM_Name.getSelectedData().get("is_cash"))?true:false));
			if(sSaveType.equalsIgnoreCase("browse")){
				if(flpanel.getSubControl("btn_enrol") != null)
					((JComponent)flpanel.getSubControl("btn_enrol")).setVisible(false);
			}	
		}
        
        // The amount arrives as a string; it is parsed once, then shown with 2 decimal places and
        // as Chinese capital amount text.
        double summoney=MathTool.parse((String) xmlDb.get("summoney"));
        this.lbl_SumMoney.setTitle(MathTool.convert(summoney, 2,true));
        this.lbl_CapsMoney.setTitle(MathTool.convertMoneyToChinese(summoney));
        this.txt_Remark.setValue(xmlDb.get("remark"));

        //表格部分的赋值
        List lstData=beanBankLateGathering.getDetailList(this.field_Main_Id);
        // Detail rows are loaded by main id after the header is filled.
        this.lTable.setData(lstData);
    }

    /**
     * Dispatches on the source's id, read reflectively through a public getId() so any control
     * class can be handled. A source without getId is logged and the event is ignored.
     */
    public void click(ActionEvent e){
        String id="";
	  	try
	    {
	      Method m = e.getSource().getClass().getMethod("getId", null);
	      id=(String) m.invoke(e.getSource(), null);
	    } catch (Exception e1)
	    {
	      LogClient.error(e1.getMessage());
	      return;
	    }

	    if (id.equalsIgnoreCase("btn_save")){
            SaveDb();

        }else if (id.equalsIgnoreCase("btn_cancel"))
        {
            try
            {
                // Cancel closes the dialog without saving.
                this.dispose();
            } catch (Exception err)
            {
                new MessageBox(err.getMessage(), 1, 1).show();
            }
        }else if (id.equalsIgnoreCase("add_row"))
        {
            try
            {
                // Commits any cell edit in progress first. A failure here is only printed, so the
                // row is still added.
                try {
                    lTable.stopEditing();
                } catch (Exception err){
                    System.out.println("lTable.stopEditing -> " + err.getMessage());
                }


                XMLData xmlRow=new XMLData();
                lTable.addRow(xmlRow);
            } catch (Exception e1)
            {
                new MessageBox(e1.getMessage(),1,1).show();
            }

        } else if(id.equalsIgnoreCase("del_row")){
			
		      	// Deletes only the selected row; with no selection it shows a warning instead.
		      	if(lTable.getCurrentRow()!=null){
		      		lTable.deleteRow(lTable.getCurrentRowIndex());
		      	}else{
					new MessageBox("请选择要删除的行！",2,1).show();
		      	}			
		} else if(id.equalsIgnoreCase("btn_print")){
        this.PayToBank();
      } else if(id.equalsIgnoreCase("btn_enrol")){
      	// Enrol saves with incomestatus "3", then disables the enrol button. SaveDb reports its
      	// own errors, so the button is disabled whether or not the save succeeded.
      	this.inc_status = "3";
        this.SaveDb();
                
      	FFlowLayoutPanel flpanel = (FFlowLayoutPanel) panel.getSubControl("panel_button");
        if(flpanel.getSubControl("btn_enrol") != null)
            ((JComponent)flpanel.getSubControl("btn_enrol")).setEnabled(false);
      } else if(id.equalsIgnoreCase("btn_next")){
        // Resets the form for the next entry and clears the paid or registered status text.
        super.setAfterClickNextEnabled();
        this.lbl_FlagDisplay.setTitle("");
      }


    }

	 /**
		* 缴入财政操作
		*/
    private void PayToBank() {
        // The dialog stays disabled with a wait cursor for the whole operation. The finally block
        // restores both on success, on failure and on an early refusal.
        this.setEnabled(false);
        this.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        try {
            // The label text is the guard. Already paid or cheque-registered bills are refused,
            // with the message worded by isenrol, which is then cleared.
            if(this.lbl_FlagDisplay.getTitle().toString().equalsIgnoreCase("已缴款")){
                if(this.isenrol.equals("1")) {
                    new MessageBox("当前缴款书已经缴款，您不需要再次执行支票登记功能！",2,1).show();
                    this.isenrol = "0";
                }
                else
                  new MessageBox("当前缴款书已经缴款，您不需要再次执行缴款功能！",2,1).show();
                return;
            }
            else if(this.lbl_FlagDisplay.getTitle().toString().equalsIgnoreCase("已支票登记")){
                if(this.isenrol.equals("1")) {
                    new MessageBox("当前缴款书已经支票登记，您不需要再次执行支票登记功能！",2,1).show();
                    this.isenrol = "0";
                }
                else
                    new MessageBox("当前缴款书已经支票登记，您不需要再次执行缴款功能！",2,1).show();
                return;
            }
            try {
                lTable.stopEditing();
            } catch (Exception err){
                System.out.println("lTable.stopEditing -> " + err.getMessage());
            }//end try

            String s_Bill_no = this.txt_Bill_NO.getValue().toString().trim();
            // This header carries only identity fields, not the full form that SaveDb sends;
            // confirm also receives the table rows.
            XMLData xmlMain = new XMLData();
            xmlMain.put("savetype", this.sSaveType);
            xmlMain.put("main_id", field_Main_Id);
            xmlMain.put("billtype_id", xmlBillType.get("chr_id"));
            xmlMain.put("bill_no", s_Bill_no);
            // flow_bill_no is the bill number without its trailing check characters: the first
            // BILL_NO_LENGTH - BILL_NO_CHKLEN characters. A shorter number makes substring throw,
            // and the catch below reports it.
            xmlMain.put("flow_bill_no", s_Bill_no.substring(0, BILL_NO_LENGTH - BILL_NO_CHKLEN));

        /*
         * 银行接口
         */
        IBS_SocketInterface beanSocket=null;
        BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/util/conf/SocketInterface_cof.xml");
        beanSocket=(IBS_SocketInterface)beanfactory.getBean("UnTax.SocketInterface_Service");
        // The bank is contacted only when socket mode is "1". Otherwise confirm runs without any
        // bank reply.
        if(beanSocket.getsocketMode().equals("1")){
            xmlMain.put("enrol", "");
            // endCollection returns a pipe-delimited reply. In debug mode "1" the raw reply is
            // copied into the remark field.
            String sResult=beanSocket.endCollection(field_Main_Id, xmlMain);
            //测试模式下在批注中输出传回值
            if(beanSocket.getsocketDebug().equals("1"))
              this.txt_Remark.setValue(sResult);

            // Text after the last pipe is dropped so the reply ends with a delimiter. A reply with
            // no pipe becomes empty, and the trade code substring below then throws.
            if(!sResult.endsWith("|"))
                sResult=sResult.substring(0,sResult.lastIndexOf("|")+1);
            //获得操作码
            String trade_id=sResult.substring(0,sResult.indexOf("|"));
            //分解其它字段数据
            Map map = new HashMap();
            // StringTokenizer skips empty tokens, so empty fields are filled with "null" first. If
            // replacement is non-overlapping, "a|||b" becomes "a|null||b" after one pass and
            // "a|null|null|b" after the second.
            sResult=Util.replace(sResult, "||", "|null|");
            sResult=Util.replace(sResult, "||", "|null|");
            StringTokenizer sParam = new StringTokenizer(sResult, "|");
            int length = sParam.countTokens();
            for (int i = 0; i < length; i++) {
                String elem = sParam.nextToken();
                // "null" placeholders and quoted empty strings are stored as ""; map keys are
                // token positions "0", "1" and so on.
                if (elem.equalsIgnoreCase("null") || elem.equals("\"\"") || elem.equals("''")) elem = "";
                map.put(String.valueOf(i), elem);
            }
            //根据操作码判断结果
            if(map.size()==5) {
                if(trade_id.equals("0001") && map.get(String.valueOf(1)).toString().equals("201001"))
                    throw new Exception(map.get(String.valueOf(4)).toString()+"请检查！");
                else if( ! map.get(String.valueOf(1)).toString().equals("201001"))
                    throw new Exception("银行主机返回交易类型错误，请检查！");
                else if(!(trade_id.equals("0000") && map.get(String.valueOf(4)).toString().equalsIgnoreCase("ok")))
                    throw new Exception("银行主机返回异常信息，请检查！");
            }
            else{
                throw new Exception("银行主机返回信息字段值不对，请检查！");
            }
        }


         // Reached in either socket mode once any bank reply has passed. Success marks the label
         // paid, which blocks a second click, and refreshes the owner list.
         beanBankLateGathering.confirm(xmlMain,lTable.getData());
         new MessageBox("当前缴款书确认收款成功！",3,1).show();
         this.lbl_FlagDisplay.setForeground(Color.red);
         this.lbl_FlagDisplay.setTitle("已缴款");
         if (par_Main != null) {
             par_Main.refreshDb();
         }
     }
     catch (Exception err) {
         new MessageBox(err.getMessage(), 1,
                        1).show();
     }
     finally {
         this.setEnabled(true);
         this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
     }
	}


	 /**
		* 保存缴款书
		*/
    private void SaveDb(){
        // Builds the full header from the form and saves it with the detail rows. Errors appear in
        // a message box, and the finally block re-enables the dialog.
        this.setEnabled(false);
        this.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        try {
            try {
                lTable.stopEditing();
            } catch (Exception err){
                System.out.println("lTable.stopEditing -> " + err.getMessage());
            }//end try

            //数据检测
           if (!super.DataCheck())return;

            String billtype_id=xmlBillType==null?"":(String)xmlBillType.get("chr_id");
            String s_Bill_no = this.txt_Bill_NO.getValue().toString().trim();

            XMLData xmlMain = new XMLData();
            xmlMain.put("savetype", this.sSaveType);
            xmlMain.put("main_id", field_Main_Id);
            xmlMain.put("billtype_id", xmlBillType.get("chr_id"));
            xmlMain.put("bill_no", s_Bill_no);

            // flow_bill_no stays empty until the bill-number check below has passed.
            xmlMain.put("flow_bill_no", "");

            //票据类型或票号有改动时，对单位票据关联关系的验证，验证不通过则返回票据号码处
            if (!(sOldBillNo.equals(s_Bill_no) && sOldBillType.equals(billtype_id))
                    && !super.verifyBillNO(field_EN_Id,billtype_id ,s_Bill_no)){
                        txt_Bill_NO.setFocus();
                        return;
                   }

            xmlMain.put("flow_bill_no", s_Bill_no.substring(0, BILL_NO_LENGTH - BILL_NO_CHKLEN));

            xmlMain.put("verify_no", "-1");   //保存时默认未决通知书为-1
            xmlMain.put("en_id", this.field_EN_Id);
            xmlMain.put("consign_en_id", this.field_Consign_EN_Id);
            xmlMain.put("pm_id", cbx_PM_Name.getValue());
            
            xmlMain.put("cheque_no", txt_Cheque_NO.getValue().toString().trim());
            xmlMain.put("makedate", time_MakeDate.getValue().toString());

            xmlMain.put("payerid", this.txt_PayerID.getValue());
            xmlMain.put("payer", this.txt_Payer.getValue());
            xmlMain.put("payeraccount", this.txt_PayerAccount.getValue().toString());
            xmlMain.put("payerbank", this.txt_PayerBank.getValue().toString());

            xmlMain.put("incomestatus", this.inc_status);

            xmlMain.put("receiverid", this.txt_ReceiverID.getValue());
            xmlMain.put("receiver", this.txt_Receiver.getValue());
            xmlMain.put("receiveraccount", this.txt_ReceiverAccount.getValue());
            xmlMain.put("receiverbank", this.txt_ReceiverBank.getValue());

            // The checkbox value is a Boolean, stored as "1" or "0".
            xmlMain.put("isconsign",((Boolean) chk_IsConsign.getValue()).booleanValue()?"1":"0");
            xmlMain.put("receivetype", this.field_ReceiveType);
            xmlMain.put("inputername", this.field_UserName);

            xmlMain.put("remark", this.txt_Remark.getValue().toString().trim());
            xmlMain.put("ModuleID",this.getModuleID());

            // The returned id is kept, so a later save or payment refers to this record instead of
            // a new one.
            field_Main_Id=beanBankLateGathering.SaveDb(xmlMain,lTable.getData());

            if (this.sSaveType.equalsIgnoreCase("lateadd"))
                new MessageBox("该缴款单据补录成功！",3,1).show();
            else
                new MessageBox("该缴款单据修改成功！",3,1).show();

            // Also called in the catch block, so the superclass button states are updated after
            // both success and error.
            super.setAfterClickSaveEnabled();

            if (par_Main != null) {
                par_Main.refreshDb();
            }
        }
        catch (Exception err) {
            new MessageBox(err.getMessage(), 1,
                           1).show();
            super.setAfterClickSaveEnabled();
        }
        finally {
            this.setEnabled(true);
            this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Reads the source id the same way as click but only prints it; no key triggers an action
     * here.
     */
    public void keyPressed(KeyEvent e){
        String id="";
        try
        {
          Method m = e.getSource().getClass().getMethod("getId", null);
          id=(String) m.invoke(e.getSource(), null);
        } catch (Exception e1)
        {
          LogClient.error(e1.getMessage());
          return;
        }

        System.out.println("id -> " + id);
    }
}
