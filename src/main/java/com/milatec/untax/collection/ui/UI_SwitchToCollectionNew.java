/*
 * A dialog that turns the sale income of one bill-sale record into a payment notice, saves it
 * through the switch service and prints it. init loads the record's charge items into lTable, sums
 * their chargemoney, and either leaves the form editable for a new notice (field_Main_Id "-1") or
 * loads an existing notice and locks the form. Button clicks move between three states: new (save
 * then print), locked (reprint or erase), and erase, where the form reopens with a default bill
 * number and saving replaces the notice held in Old_Main_Id. setControlEnabled switches the form
 * between locked (1) and editable (3).
 */
package com.milatec.untax.collection.ui;

import com.milatec.pf.control.Control;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FFlowLayoutPanel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.collection.ibs.IBS_SwitchToCollection;
import com.milatec.untax.frame.UT_UntaxFrame;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.MathTool;
import com.milatec.untax.util.UnTaxPrint;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.BeanFactory;

public class UI_SwitchToCollectionNew extends UI_CollectionDialog {

	private static final long serialVersionUID = 1L;

	private UT_UntaxFrame par_Main;

	private String infoTable;	//业务明细表
	private String billSale_id;	//票据发售主表ID

	private IBS_SwitchToCollection beanSwitch;

	private FButton btn_Switch;		//转非税收入并打印
	private FButton btn_Reprint;	//重新打印
	private FButton btn_Erase;		//作废
	private FButton btn_Cancel;		//关闭

	/**
	 * True from an erase click until ErasePrint's service call returns or the user cancels; while
	 * true, btn_save runs ErasePrint instead of SaveDb.
	 */
	private boolean Is_ErasePrint = false;

	/**
	 * Id of the notice an erase replaces. The second constructor sets it, each erase click
	 * overwrites it, and cancel copies it back into field_Main_Id.
	 */
	private String Old_Main_Id="";

	/**
	 * Always opens with no notice yet and receive type "1", so the form stays editable.
	 */
	public UI_SwitchToCollectionNew(UT_UntaxFrame parMain, String infotable, String billsale_id) {

		super("票据发售收入转非税收入","com/milatec/untax/collection/xml/SwitchToCollectionNew.xml",
				"Switch", ConfigUtil.getStrViewObject("straightdeal","detail_table"));
		field_ReceiveType = "1";	//默认取直接解缴
		super.field_Main_Id = "-1";	//-1表示尚未生成缴款书

		init(parMain,infotable,billsale_id);
	}

	/**
	 * An empty collectid becomes "-1" and opens a new notice; any other value makes init load that
	 * notice and lock the form. receivetype must parse as an integer or init's catch shows the
	 * error and skips setVisible.
	 */
	public UI_SwitchToCollectionNew(UT_UntaxFrame parMain, String infotable, String billsale_id,String receivetype,String collectid) {

		super("票据发售收入转非税收入","com/milatec/untax/collection/xml/SwitchToCollectionNew.xml",
				"Switch", ConfigUtil.getStrViewObject("straightdeal","detail_table"));
		field_ReceiveType = receivetype;
		super.field_Main_Id = collectid.equals("") ? "-1" : collectid;
		Old_Main_Id = super.field_Main_Id;	//保存原有的缴款书主表ID

		init(parMain,infotable,billsale_id);
	}

	public void init(UT_UntaxFrame parMain, String infotable, String billsale_id) {

		this.setTitle("票据发售收入转非税收入");

		par_Main = parMain;
		infoTable = infotable;
		billSale_id = billsale_id;

		try {
			BeanFactory beanFac1 = BeanFactoryUtil.getBeanFactory("com/milatec/untax/collection/conf/SwitchToCollection_Conf.xml");
			beanSwitch = (IBS_SwitchToCollection) beanFac1.getBean("UnTax.SwitchToCollection_Service");
			// Only 1 and 3 get a label. Other integers show a warning and loading goes on, while a
			// non-number throws to the catch and the dialog is never shown.
			switch(Integer.parseInt(field_ReceiveType)){
				case 1://直接解缴
					lbl_ReceiveType.setTitle("直接解缴");
					break;
				case 3://汇缴明细
					lbl_ReceiveType.setTitle("汇缴明细");
					break;
				default:
					new MessageBox("请传入正确的缴库方式参数！",1,1).show();
					break;
			}

			//取转非税的项目明细
			List lstNonTaxListDb = beanSwitch.getBillSaleListMoney(infoTable,billSale_id,field_Consign_EN_Id);
			// Items are fetched by info table, sale id and field_Consign_EN_Id; an empty result
			// only warns, and the dialog still opens.
			lTable.setData(lstNonTaxListDb);
			if (lTable.getData() == null || lTable.getData().size() ==0){
				new MessageBox("待转非税收入的票据样式未设置对应的收费项目或没有发售收入！",1,1).show();
			}

			//取缴费单位（即缴费人信息）
			List lstDb = beanSwitch.getBillSaleEnName(infoTable,billSale_id);
			// Only the first row's en_name is used, and a null en_name makes toString throw into
			// the catch.
			if (lstDb != null && lstDb.size() >0){
				XMLData xmlTmp = (XMLData)lstDb.get(0);
				txt_Payer.setValue(xmlTmp.get("en_name").toString());
			}

			// Total over all rows' chargemoney, e.g. rows of 12.5 and 7.5 give 20, shown through
			// MathTool.convert with 2 and true and again in Chinese capital form.
			double db_Money = getListSumMoney(lTable.getData(),"chargemoney");
			lbl_SumMoney.setTitle(MathTool.convert(db_Money,2,true));
			lbl_CapsMoney.setTitle(MathTool.convertMoneyToChinese(db_Money));

			setListEnable();

			// The four button fields are looked up here, before setControlEnabled uses them at the
			// next step.
			Control ct_Panel = panel.getSubControl("panel_button");
			if (ct_Panel!=null){
				FFlowLayoutPanel flpanel = (FFlowLayoutPanel)ct_Panel;
				btn_Switch = (FButton)(flpanel.getSubControl("btn_save"));
				btn_Reprint = (FButton) (flpanel.getSubControl("btn_print"));
				btn_Erase = (FButton) (flpanel.getSubControl("btn_pay"));
				btn_Cancel = (FButton)(flpanel.getSubControl("btn_cancel"));
			}

			// Any id other than "-1" is an existing notice: lock first, then load its data.
			if (!field_Main_Id.equals("-1")){
				setControlEnabled(1);
				getPrintMainCollect();		//取票据打印所需要的数据
			}

			this.setVisible(true);
		} catch (Exception err) {
			err.printStackTrace();
			new MessageBox(err.getMessage(), 1, 1).show();
		}
	}

    /**
     * Reads the notice for field_Main_Id and the receive type and throws if none is found.
     * setBillTypeData runs first so xmlBillType is ready for reprint and erase. printflag,
     * billtype_id, rg_code and en_id must be non-null or toString throws; a null bill_no becomes
     * "". field_Main_Id is replaced with the row's chr_id.
     */
    private void getPrintMainCollect() throws Exception{
        XMLData xmlDb = new XMLData();
        xmlDb.put("main_id", super.field_Main_Id);
        List lstCurr = beanSwitch.getCollectionList(super.field_Main_Id,super.field_ReceiveType);
        if (lstCurr == null || lstCurr.size() == 0) {
            throw new Exception("未找到指定的缴款书！");
        } else {
            xmlDb = (XMLData) lstCurr.get(0);
            this.setBillTypeData((String)xmlDb.get("billtype_id"));

            this.sPrintFlag = xmlDb.get("printflag").toString();
            this.sOldBillType = xmlDb.get("billtype_id").toString();
            if (xmlDb.get("bill_no") == null){
            	this.sOldBillNo = "";
            }else{
            	this.sOldBillNo = xmlDb.get("bill_no").toString();
            }
            cardList.setData(xmlDb);

            field_Main_Id = (String)xmlDb.get("chr_id");

            txt_Bill_NO.setValue(xmlDb.get("bill_no"));
            lbl_Rg_Code.setTitle(xmlDb.get("rg_code").toString());
            field_EN_Id = xmlDb.get("en_id").toString();
            // The enterprise and the consigning enterprise are looked up again by id to fill their
            // names and codes.
            XMLData xmlEN = this.beanCollection.getEnterPriseInfo(field_EN_Id);
            tree_EN_Name.setValue(xmlEN.get("chr_name"));
            lbl_EN_Code.setTitle((String)xmlEN.get("chr_code"));
            field_Consign_EN_Id = (String)xmlDb.get("consign_en_id");
            XMLData xmlConsignEN = this.beanCollection.getEnterPriseInfo(field_Consign_EN_Id);
            field_Consign_EN_Name = (String)xmlConsignEN.get("chr_name");
            field_Consign_EN_Code = (String)xmlConsignEN.get("chr_code");
            txt_PayerID.setValue(xmlDb.get("payerid"));
            txt_ReceiverID.setValue(xmlDb.get("receiverid"));
            txt_Payer.setValue(xmlDb.get("payer"));
            txt_Receiver.setValue(xmlDb.get("receiver"));
            txt_PayerAccount.setValue(xmlDb.get("payeraccount"));
            txt_ReceiverAccount.setValue(xmlDb.get("receiveraccount"));
            txt_PayerBank.setValue(xmlDb.get("payerbank"));
            txt_ReceiverBank.setValue(xmlDb.get("receiverbank"));
            chk_IsConsign.setValue(xmlDb.get("isconsign"));
            // Runs after chk_IsConsign is set so the consign display follows the loaded flag.
            updateConsignInfo();
            time_MakeDate.setValue(xmlDb.get("makedate"));

            cbx_PM_Name.setValue(xmlDb.get("pm_id"));
            txt_Cheque_NO.setValue(xmlDb.get("cheque_no"));

            txt_Remark.setValue(xmlDb.get("remark"));
        }
    }

	/**
	 * The source's id is read by calling getId through reflection; if that fails the event is
	 * logged and ignored. Ids are matched without regard to case.
	 */
	public void click(ActionEvent e) {
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

		// The same button saves a new notice or, in erase state, saves the replacement.
		if (id.equalsIgnoreCase("btn_save")){		//打印
			if (Is_ErasePrint){
				ErasePrint();
			}else{
				SaveDb();
			}
			
		}else if (id.equalsIgnoreCase("btn_print")){  //重打印
    		try{
    			String s_Bill_no = txt_Bill_NO.getValue().toString().trim();

    			// The parent frame's untax_Collect_ID is set before printing; a null id becomes
    			// "".
    			par_Main.untax_Collect_ID = field_Main_Id != null?field_Main_Id:"" ;

    			// xmlBillType is set by getPrintMainCollect or by the bill-type choice before any
    			// save, so reprint reads report_id from it.
    			String report_id = (String)xmlBillType.get("report_id");

    			printSwitch(par_Main.untax_Collect_ID,s_Bill_no,report_id,field_ReceiveType);
    		}catch (Exception err) {
    			new MessageBox(err.getMessage(), 1, 1).show();
    		}
		}else if (id.equalsIgnoreCase("btn_pay")){	//作废
			// Nothing is stored yet: the current id is remembered, a default bill number for the
			// current bill type and enterprise is filled in, and the form unlocks.
			Is_ErasePrint = true;
			Old_Main_Id = field_Main_Id;
			String billtype_id = this.xmlBillType == null ? "" : (String)this.xmlBillType.get("chr_id");
			txt_Bill_NO.setValue(getDefaultBillno(billtype_id,field_EN_Id));

			setControlEnabled(3);
		}else if (id.equalsIgnoreCase("btn_cancel")){
			try{
				// Cancel in erase state restores the old id, relocks and reloads the notice, which
				// overwrites any edits. The flag is cleared only after the reload succeeds, so a
				// failed reload keeps erase state. Otherwise cancel closes the dialog.
				if (Is_ErasePrint){
					field_Main_Id = Old_Main_Id;
					setControlEnabled(1);
					getPrintMainCollect();		//取票据打印所需要的数据
					Is_ErasePrint = false;
				}else{
					this.dispose();
				}
			}catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}
	}

	/**
	 * Disables the dialog and shows a wait cursor; finally restores both on every path, early
	 * returns included.
	 */
	private void SaveDb(){
		setEnabled(false);
		setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try{

			if (this.xmlBillType == null){
			    new MessageBox("请先选择票据样式!",2,1).show();
			    return;
			}
			// Rejects more rows than the bill type's inforows, e.g. 6 rows against inforows 5.
			if (lTable.getRowCount() > Integer.parseInt(this.xmlBillType.get("inforows").toString())){
			    new MessageBox("发售票据的项目明细不能超出票据样式中设定的最大行数("
			    		+ this.xmlBillType.get("inforows").toString() + "行)！",2,1).show();
			    return;
			}
			if (!this.DataCheck()) {return;}

			String billtype_id = this.xmlBillType == null ? "" : (String)this.xmlBillType.get("chr_id");
			String s_Bill_no = txt_Bill_NO.getValue().toString().trim();
			XMLData xmlMain = new XMLData();

			xmlMain.put("savetype","switch");
			xmlMain.put("main_id",field_Main_Id);
			xmlMain.put("billtype_id",this.xmlBillType.get("chr_id"));
			xmlMain.put("bill_no",s_Bill_no);
			xmlMain.put("flow_bill_no","");
			// A rejected bill number puts focus on the bill number field and saves nothing.
			if (!verifyBillNO(field_EN_Id,billtype_id,s_Bill_no)){
				txt_Bill_NO.setFocus();return;
			}
			// Keeps the first BILL_NO_LENGTH - BILL_NO_CHKLEN characters; with 10 and 2 it keeps
			// 8. A shorter bill number throws, and the catch shows the message.
			xmlMain.put("flow_bill_no",s_Bill_no.substring(0,BILL_NO_LENGTH - BILL_NO_CHKLEN));
			xmlMain.put("verify_no","-1");

			xmlMain.put("en_id",field_EN_Id);
			//原始的缴费单位ID
			xmlMain.put("consign_en_id",field_Consign_EN_Id);

			xmlMain.put("pm_id",cbx_PM_Name.getValue());
			xmlMain.put("cheque_no",txt_Cheque_NO.getValue().toString().trim());
			xmlMain.put("makedate",time_MakeDate.getValue().toString());


			xmlMain.put("payerid",txt_PayerID.getValue());
			xmlMain.put("payer",txt_Payer.getValue());
			xmlMain.put("payeraccount",txt_PayerAccount.getValue().toString());
			xmlMain.put("payerbank",txt_PayerBank.getValue().toString());

			xmlMain.put("receiverid",txt_ReceiverID.getValue());
			xmlMain.put("receiver",txt_Receiver.getValue());
			xmlMain.put("receiveraccount",txt_ReceiverAccount.getValue());
			xmlMain.put("receiverbank",txt_ReceiverBank.getValue());

			// Stored as "0" whatever chk_IsConsign holds.
			xmlMain.put("isconsign","0");
			xmlMain.put("receivetype",this.field_ReceiveType);
			xmlMain.put("inputername",field_UserName);
			xmlMain.put("remark",txt_Remark.getValue().toString().trim());
			xmlMain.put("ModuleID", par_Main.getModuleID());

			List lstInfo = lTable.getData();

			// The service returns the saved notice id, which replaces field_Main_Id. The form
			// locks before printing, so a print failure leaves the notice saved, the form locked
			// and reprint available.
			field_Main_Id = this.beanSwitch.BillSwitchCollect(xmlMain,lstInfo,infoTable,billSale_id);

			setControlEnabled(1);

			par_Main.untax_Collect_ID = field_Main_Id != null?field_Main_Id:"" ;

			String report_id = (String)xmlBillType.get("report_id");

			printSwitch(par_Main.untax_Collect_ID,s_Bill_no,report_id,field_ReceiveType);

			// Payer details are stored only after printing succeeds.
			savePayerInfo();
			new MessageBox("该笔缴款书打印成功！",3,1).show();
		}catch (Exception err) {

			new MessageBox(err.getMessage(), 1, 1).show();
		}finally{
			setEnabled(true);
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Builds the same notice data as SaveDb but passes Old_Main_Id to the service so the old
	 * notice is replaced; it runs the same checks except the bill-type null check.
	 */
	private void ErasePrint(){
		setEnabled(false);
		setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try{

			if (lTable.getRowCount() > Integer.parseInt(this.xmlBillType.get("inforows").toString())){
			    new MessageBox("发售票据的项目明细不能超出票据样式中设定的最大行数("
			    		+ this.xmlBillType.get("inforows").toString() + "行)！",2,1).show();
			    return;
			}
			if (!this.DataCheck()) {return;}

			String billtype_id = this.xmlBillType == null ? "" : (String)this.xmlBillType.get("chr_id");
			String s_Bill_no = txt_Bill_NO.getValue().toString().trim();

			XMLData xmlMain = new XMLData();

			xmlMain.put("savetype","switch");
			xmlMain.put("main_id",field_Main_Id);
			xmlMain.put("billtype_id",this.xmlBillType.get("chr_id"));
			xmlMain.put("bill_no",s_Bill_no);
			xmlMain.put("flow_bill_no","");
			if (!verifyBillNO(field_EN_Id,billtype_id,s_Bill_no)){
				txt_Bill_NO.setFocus();return;
			}
			xmlMain.put("flow_bill_no",s_Bill_no.substring(0,BILL_NO_LENGTH - BILL_NO_CHKLEN));
			xmlMain.put("verify_no","-1");

			xmlMain.put("en_id",field_EN_Id);
			//原始的缴费单位ID
			xmlMain.put("consign_en_id",field_Consign_EN_Id);

			xmlMain.put("pm_id",cbx_PM_Name.getValue());
			xmlMain.put("cheque_no",txt_Cheque_NO.getValue().toString().trim());
			xmlMain.put("makedate",time_MakeDate.getValue().toString());


			xmlMain.put("payerid",txt_PayerID.getValue());
			xmlMain.put("payer",txt_Payer.getValue());
			xmlMain.put("payeraccount",txt_PayerAccount.getValue().toString());
			xmlMain.put("payerbank",txt_PayerBank.getValue().toString());

			xmlMain.put("receiverid",txt_ReceiverID.getValue());
			xmlMain.put("receiver",txt_Receiver.getValue());
			xmlMain.put("receiveraccount",txt_ReceiverAccount.getValue());
			xmlMain.put("receiverbank",txt_ReceiverBank.getValue());

			xmlMain.put("isconsign","0");
			xmlMain.put("receivetype",this.field_ReceiveType);
			xmlMain.put("inputername",field_UserName);
			xmlMain.put("remark",txt_Remark.getValue().toString().trim());
			xmlMain.put("ModuleID", par_Main.getModuleID());

			List lstInfo = lTable.getData();

			field_Main_Id = this.beanSwitch.ErasePrint(xmlMain,lstInfo,infoTable,billSale_id,Old_Main_Id);
			// Cleared as soon as the service succeeds, so a later print failure still leaves
			// normal locked state.
			Is_ErasePrint = false;

			setControlEnabled(1);

			par_Main.untax_Collect_ID = field_Main_Id != null?field_Main_Id:"" ;

			String report_id = (String)xmlBillType.get("report_id");

			printSwitch(par_Main.untax_Collect_ID,s_Bill_no,report_id,field_ReceiveType);

			savePayerInfo();
			new MessageBox("该笔缴款书作废并重打印成功！",3,1).show();
		}catch (Exception err) {

			new MessageBox(err.getMessage(), 1, 1).show();
		}finally{
			setEnabled(true);
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Throws if report_id is empty or the report isn't loaded; the callers show the message. The
	 * print map carries the notice id as chrid, the bill number as inputParam, and the receive
	 * type.
	 */
	public void printSwitch(String chr_id,String print_no,String report_id,String receivetype) throws Exception{
        if (report_id == null || report_id.equals("")){
        	throw new Exception("缴款书没有设置打印样式，请设置好打印样式后在已打印状态下重打印！");
        }

        if (!beanCollection.CheckReportExists(report_id)){
        	throw new Exception("缴款书设置的打印样式未加载，请加载打印样式后在已打印状态下重打印！");
        }

        Map xmlPrint = new HashMap();
        xmlPrint.put("chrid",chr_id);
        xmlPrint.put("inputParam",print_no);
        xmlPrint.put("receivetype",receivetype);

        UnTaxPrint.print(report_id,xmlPrint);
	}

	/**
	 * 1 locks the form and enables reprint and erase; 3 unlocks it and enables only save. Other
	 * values do nothing.
	 */
	public void setControlEnabled(int iType){
        switch (iType){
            case 1:
                txt_Bill_NO.setEnabled(false);
                txt_Bill_NO.setEditable(false);

                tree_EN_Name.setEnabled(false);

                cbx_PM_Name.setEnabled(false);
                // The cheque number shows only when the chosen payment method's is_cash is "0".
                txt_Cheque_NO.setVisible("0".equals(cbx_PM_Name.getSelectedData().get("is_cash")));
                txt_Cheque_NO.setEnabled(false);
                txt_Cheque_NO.setEditable(false);

                time_MakeDate.setEnabled(false);

                txt_Payer.setEnabled(false);
                txt_Payer.setEditable(false);
                txt_PayerAccount.setEnabled(false);
                txt_PayerAccount.setEditable(false);
                txt_PayerBank.setEnabled(false);
                txt_PayerBank.setEditable(false);

                btnPay.setEnabled(false);
                btnRec.setEnabled(false);

                txt_Remark.setEnabled(false);
                txt_Remark.setEditable(false);

                btn_Switch.setEnabled(false);
                btn_Erase.setEnabled(true);
                btn_Reprint.setEnabled(true);
                // The title matches click's cancel branch, which closes the dialog in locked
                // state.
                this.btn_Cancel.setTitle("关闭");

                // Removes the first mouse listener so the bill type can't be changed on a saved
                // notice.
                if (lblBillTypeTitle.getMouseListeners().length > 0){
                	lblBillTypeTitle.removeMouseListener(lblBillTypeTitle.getMouseListeners()[0]);
                	lblBillTypeTitle.setCursor(Cursor.getDefaultCursor());
                }

                break;
            case 3:
                txt_Bill_NO.setEnabled(true);
                txt_Bill_NO.setEditable(true);

                tree_EN_Name.setEnabled(true);

                cbx_PM_Name.setEnabled(true);
                txt_Cheque_NO.setVisible("0".equals(cbx_PM_Name.getSelectedData().get("is_cash")));
                txt_Cheque_NO.setEnabled(true);
                txt_Cheque_NO.setEditable(true);

                time_MakeDate.setEnabled(true);

                txt_Payer.setEnabled(true);
                txt_Payer.setEditable(true);
                txt_PayerAccount.setEnabled(true);
                txt_PayerAccount.setEditable(true);
                txt_PayerBank.setEnabled(true);
                txt_PayerBank.setEditable(true);

                btnPay.setEnabled(true);
                btnRec.setEnabled(true);

                txt_Remark.setEnabled(true);
                txt_Remark.setEditable(true);

                btn_Switch.setEnabled(true);
                btn_Erase.setEnabled(false);
                btn_Reprint.setEnabled(false);
                // In erase state cancel returns to the locked notice instead of closing.
                this.btn_Cancel.setTitle("取消");

                // Adds a listener only when none is present, so repeated unlocks don't stack
                // handlers.
                if (lblBillTypeTitle.getMouseListeners().length == 0){
                	lblBillTypeTitle.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            		lblBillTypeTitle.addMouseListener(new RefMouseAdapter(this));
                }

                break;
            default:break;
        }
    }
}
