/*
 * Shows and edits one centralized remittance form (集中汇缴) in a dialog built on UI_CollectionDialog,
 * for the modes add, renew, mod, browse and paytobank held in sSaveType. Construction calls init,
 * which places the bill-allocation table bTable, picks the service bean by login mode and, for mod
 * and browse, loads the form through getListInfo; in paytobank mode the form loads when Enter is
 * released in the bill-number field. Button presses reach click, which routes by the source
 * control's id to SaveDb, PayToBank, Print or row edits. field_Main_Id is the shared state these
 * act on: -1 for an unsaved form, then the loaded record's id or the id returned by the save.
 */
package com.milatec.untax.collectdeal.ui;

import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.billpubmanage.ibs.IBS_BillPubManage;
import com.milatec.untax.collectdeal.ibs.IBS_CollectIn;
import com.milatec.untax.collection.ui.UI_CollectionDialog;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.MathTool;
import com.milatec.untax.util.Util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JComponent;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;

/**
 * Uses the inherited fields and helpers of UI_CollectionDialog (lTable, cardList, panel, the text
 * fields, xmlBillType, sSaveType) and adds bTable, a second table of bill number ranges with type
 * and money per row, whose money total is shown in lbl_BillSumMoney.
 */
public class UI_CollectIn_Edit extends UI_CollectionDialog
{ 
	private static final long serialVersionUID = 1L;
	
	//应用BeanFactory，从配置文件中获取bean 
	private IBS_CollectIn beanCollectDeal;
	
	private UI_CollectIn_Main par_Main; //主画面
	private FLabel lbl_FlagDisplay;     //缴款标志
	
	private FListPanel bTable;          //票据分配明细
	
	private FLabel lbl_BillSumMoney;    //票据合计金额
	
	private boolean mainIdGiven;        //构造时已传入主单id
	
	/**
	 * Opens an existing form by id. The id and receive type are stored before init, and
	 * mainIdGiven is set first so init neither replaces them from the main screen nor resets the
	 * id to -1. bgMain may be null here, and then the supply flag passed to the parent is "1".
	 */
	public UI_CollectIn_Edit(UI_CollectIn_Main bgMain,String urlType,String saveType,String field_Main_id,String ReceiveType, String ReceiveTypeName)
	{	
		super("集中汇缴录入",urlType,saveType,ReceiveType,bgMain == null ? "1" : bgMain.supplyflag,ConfigUtil.getStrViewObject("collectdeal","detail_table"));

		field_Main_Id = field_Main_id;
		
		field_ReceiveType = ReceiveType;
		lbl_ReceiveType.setTitle(ReceiveTypeName);
		mainIdGiven = true;
		
		init(bgMain, urlType, saveType);		
	}
	
	/**
	 * Takes the receive type and supply flag from bgMain, so bgMain must not be null; mainIdGiven
	 * stays false, so init fills receive type and id from the main screen.
	 */
	public UI_CollectIn_Edit(UI_CollectIn_Main bgMain, String urlType, String saveType)
	{
		super("集中汇缴录入", urlType, saveType, bgMain.ReceiveType, bgMain.supplyflag,
				ConfigUtil.getStrViewObject("collectdeal", "detail_table"));
		
		init(bgMain, urlType, saveType);
	}
	
	/**
	 * Builds the dialog and then shows it. Order matters: the service bean and the labels
	 * lbl_FlagDisplay and lbl_BillSumMoney are set up before getListInfo runs, because it uses all
	 * of them. An exception before setVisible leaves the dialog hidden and is shown in a message
	 * box.
	 */
	public void init(UI_CollectIn_Main bgMain, String urlType, String saveType) {
		par_Main = bgMain;
				
		// Empty row appended to lTable at the end for add and renew, so a new form starts with one
		// blank detail line.
		XMLData CollectDealData = new XMLData();
		try
		{
			//添加票据分配清册
			bTable = new FListPanel();
			bTable.create(ConfigUtil.getStrViewObject("collectdeal","detail_billtable"));
			bTable.setBounds(new Rectangle(12, 0, 880, 100));
			// The allocation table is placed by hand into the layout control named bTable, hence
			// the null layout and fixed bounds.
			panelOutTable = (FPanel) this.panel.getSubControl("bTable");
			panelOutTable.setLayout(null);
			panelOutTable.add(bTable, null);

			lbl_BillSumMoney = (FLabel) this.panel.getSubControl("billsummoney");
			
			//获取服务bean：在线登录从Spring配置获取，否则取离线服务bean
			if (Global.loginmode == 0)
			{			
				BeanFactory factory=null;
			
				factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/collectdeal/conf/CollectIn_conf.xml");
				beanCollectDeal = (IBS_CollectIn) factory.getBean("UnTax.CollectDeal_Service");
			}
			else {
				beanCollectDeal = (IBS_CollectIn) SessionUtil.getOffServerBean("UnTax.Off_CollectDeal_Service");
			}

			// 缴款标志
			lbl_FlagDisplay = (FLabel) this.panel.getSubControl("flagdisplay");			
			
			// Only for a form opened without an id: copy the receive type from the main screen and
			// mark the id as -1, the value Print treats as nothing to print.
			if (par_Main != null && !mainIdGiven) {
				// 收款方式
				field_ReceiveType = par_Main.ReceiveType;
				lbl_ReceiveType.setTitle(par_Main.ReceiveTypeName);
				field_Main_Id = "-1";
			}
			
			// mod and browse load the stored record at once; mod then calls resetItemCondition in
			// the parent, after the data is in place.
			if (sSaveType.equalsIgnoreCase("mod")||sSaveType.equalsIgnoreCase("browse"))
			{	
				getListInfo();

				if (sSaveType.equalsIgnoreCase("mod"))
				{
					super.resetItemCondition();
				}							
			}

			setListEnable();  //设置表格可否编辑

			// In paytobank mode nothing loads at start; releasing Enter in the bill number field
			// loads the form and enables btn_pay, or on failure disables btn_pay and shows the
			// reason.
			if (sSaveType.equalsIgnoreCase("paytobank"))
			{	
				txt_Bill_NO.getEditor().addKeyListener(new KeyAdapter()
				{
					public void keyReleased(KeyEvent e)
					{
						if (e.getKeyCode() == KeyEvent.VK_ENTER) {
							try {
								getListInfo();
								((JComponent) panel.getSubControl("btn_pay")).setEnabled(true);
							} catch (Exception err) {
								((JComponent) panel.getSubControl("btn_pay")).setEnabled(false);
								new MessageBox(err.getMessage(), 1, 1).show();
							}
						}
					}
				});
				
			}
			
			if (sSaveType.equalsIgnoreCase("add")||sSaveType.equalsIgnoreCase("renew"))
				lTable.addRow(CollectDealData);
		
			this.setVisible(true);	
		}catch (Exception err){
			new MessageBox(err.getMessage(),1,1).show();
		}
		
	}
	
	/**
	 * Fills the whole dialog from one stored form. The lookup key depends on the mode: mod always
	 * takes chr_id of the main screen's current row, browse keeps a given id and otherwise does
	 * the same, and paytobank clears every field first and searches by the typed bill number. Only
	 * the first record returned is used; an empty result throws.
	 */
	private void getListInfo() throws Exception
	{
		XMLData xmlDb = new XMLData();
		if (sSaveType.equalsIgnoreCase("mod")) {			
			field_Main_Id = par_Main.lTable.getCurrentRow().get("chr_id").toString();
			xmlDb.put("main_id",field_Main_Id);
		}
		else if (sSaveType.equalsIgnoreCase("browse")){			
			// When an id was given to the constructor, browse keeps it.
			if (par_Main != null && !mainIdGiven)
				field_Main_Id = par_Main.lTable.getCurrentRow().get("chr_id").toString();
			xmlDb.put("main_id",field_Main_Id);
		}
		else if (sSaveType.equalsIgnoreCase("paytobank"))
		{
			// Clearing before the search means a failed lookup leaves an empty form and an empty
			// flag label instead of the previous form's data.
			field_EN_Id = "";
			tree_EN_Name.setValue("");
			lbl_EN_Code.setTitle("");
			field_Consign_EN_Id = "";
			field_Consign_EN_Code = "";
			field_Consign_EN_Name = "";
			cardList.setData(null);
			field_Main_Id = "";
			lbl_Rg_Code.setTitle("");
			lbl_FlagDisplay.setTitle("");
			super.ClearValue();			
			bTable.deleteAllRows();
			
			String s_Bill_no = txt_Bill_NO.getValue().toString().trim();
			if (s_Bill_no.length()==0) {
				txt_Bill_NO.setFocus();
				throw new Exception("请输入票据号码！");
			}
			
			xmlDb.put("bill_no", s_Bill_no);			
		}
		
		List lstCurr = beanCollectDeal.getCollectionList(xmlDb);
		if (lstCurr.size()==0)
			throw new Exception("未找到指定的缴款书！"); 
		xmlDb = (XMLData) lstCurr.get(0);
		
		// A form found by bill number is rejected only when both printflag and lateflag are
		// "false". A paid form is still loaded, and the red 已缴款 title set here is what PayToBank
		// checks to refuse a second payment.
		if (sSaveType.equalsIgnoreCase("paytobank"))
		{
			if (xmlDb.get("printflag").toString().equals("false") && xmlDb.get("lateflag").toString().equals("false"))
			{	
				throw new Exception("您输入的缴款单据还没有打印，不能调入该单据信息！");
			}
			//已缴款的单据同样调入，并显示已缴款标志
			if (xmlDb.get("payflag").toString().equals("true"))
			{
				lbl_FlagDisplay.setForeground(Color.red);
				lbl_FlagDisplay.setTitle("已缴款");
			}
		}
		
		//票据样式
		super.setBillTypeData((String) xmlDb.get("billtype_id"));
		
		// Kept in the parent so SaveDb can tell whether the bill number or bill type changed after
		// loading.
		super.sPrintFlag = xmlDb.get("printflag").toString();		
		super.sOldBillType = xmlDb.get("billtype_id").toString();
		super.sOldBillNo = Util.UIValueToDBValue(xmlDb.get("bill_no"), "");
		
		cardList.setData(xmlDb);	
								
		// The id comes from the record itself, so in paytobank mode field_Main_Id is known only
		// from this point on.
		field_Main_Id = (String) xmlDb.get("chr_id");		
		txt_Bill_NO.setValue(xmlDb.get("bill_no"));		
		lbl_Rg_Code.setTitle(xmlDb.get("rg_code").toString());	
		//汇缴单位
		field_EN_Id = xmlDb.get("en_id").toString();
		// Names and codes of the remitting and consigning enterprises are looked up by id through
		// beanCollection, not read from the form record.
		XMLData xmlEN = beanCollection.getEnterPriseInfo(field_EN_Id);
		tree_EN_Name.setValue(xmlEN.get("chr_name"));
		lbl_EN_Code.setTitle(xmlEN.get("chr_code").toString());
		//委托单位
		field_Consign_EN_Id = (String) xmlDb.get("consign_en_id");
		XMLData xmlConsignEN = beanCollection.getEnterPriseInfo(field_Consign_EN_Id);		
		field_Consign_EN_Name = (String) xmlConsignEN.get("chr_name");
		field_Consign_EN_Code = (String) xmlConsignEN.get("chr_code");
		//缴款人信息
		txt_PayerID.setValue(xmlDb.get("payerid"));//缴款单位编码
		txt_ReceiverID.setValue(xmlDb.get("receiverid"));//收款单位编码
		txt_Payer.setValue(xmlDb.get("payer"));//缴款单位
		txt_Receiver.setValue(xmlDb.get("receiver"));//收款单位  
		txt_PayerAccount.setValue(xmlDb.get("payeraccount")); //缴款单位账号
		txt_ReceiverAccount.setValue(xmlDb.get("receiveraccount")); //收款单位账号
		txt_PayerBank.setValue(xmlDb.get("payerbank")); //缴款银行
		txt_ReceiverBank.setValue(xmlDb.get("receiverbank")); //收款银行
		chk_IsConsign.setValue(xmlDb.get("isconsign")); //是否委托方代征  
		
		// Runs only after the consign id, name, code and the isconsign check box above have been
		// filled.
		super.updateConsignInfo();

		// 填开日期		
		time_MakeDate.setValue(xmlDb.get("makedate"));		
		
		// 缴款方式
		cbx_PM_Name.setValue(xmlDb.get("pm_id"));
		// The cheque number field is shown only when the chosen payment method has is_cash equal
		// to "0"; with no method selected its visibility and value are left as they were.
		if(cbx_PM_Name.getValue()!=null&&!"".equals(cbx_PM_Name.getValue())){
			txt_Cheque_NO.setVisible("0".equals(cbx_PM_Name.getSelectedData().get("is_cash")));			
			txt_Cheque_NO.setValue(xmlDb.get("cheque_no"));			
		}

		//合计金额
		double summoney = MathTool.parse((String) xmlDb.get("summoney"));
		
		// The total appears with two decimals here and as a Chinese capital amount below.
		lbl_SumMoney.setTitle(MathTool.convert(summoney, 2, true));		
		//大写合计金额		 
		lbl_CapsMoney.setTitle(MathTool.convertMoneyToChinese(summoney)); 		 			
					 
		// 备注 
		txt_Remark.setValue(xmlDb.get("remark"));		
		
		 //set列表
		List lstData = beanCollectDeal.getCollectDetailList(field_Main_Id);
		
		lTable.setData(lstData);		
	
		
		//set票据分配列表
		
		List lstBillData = null;
		// autocollectflag decides which service list fills bTable: "false" reads the allocation
		// list for display, any other value reads the gathered list.
		if (xmlDb.get("autocollectflag").equals("false"))
		{
			//非自动汇缴
			lstBillData = beanCollectDeal.getCollectBillAllotListforShow(field_Main_Id);
		}
		else
		{
			//自动汇缴
			lstBillData = beanCollectDeal.getCollectBillGatherList(field_Main_Id);
		}
		bTable.setData(lstBillData);

		//加载结束后对票据分配表提取合计金额
		getBillSumMoney();
	}

	/**
	 * Routes every button by the string from the source's getId, called by reflection so any
	 * control type with that method works; if that fails the error is logged and the click is
	 * ignored. Ids match without regard to case, and an unknown id does nothing.
	 */
	public void click(ActionEvent e) 
	{
		String id = "";
		try
		{
			Method m = e.getSource().getClass().getMethod("getId",null);
			id = (String) m.invoke(e.getSource(), null);
		}catch (Exception e1)
		{
			LogClient.error(e1.getMessage());
			return;
		}
		
		if (id.equalsIgnoreCase("btn_save"))        //保存
		{					
			SaveDb();
		}		
		else if (id.equalsIgnoreCase("btn_cancel"))   //退出
		{		
			try {
				dispose();
			} catch (Exception err) {
				new MessageBox(err.getMessage(),1,1).show();
			}
		}
		else if (id.equalsIgnoreCase("add_row"))
		{
			try
			{
				// A blank detail line is added only when CheckBillTypeInfoRows in the parent
				// allows it; stopEditing runs first so a cell still being edited is ended before
				// the row is appended, and a failure there is only printed.
				if (CheckBillTypeInfoRows()) {
					try {
						lTable.stopEditing();
					}catch (Exception err){
						System.out.println("lTable.stopEditing -> "+err.getMessage());
					}
					XMLData xmlRow = new XMLData();					
					lTable.addRow(xmlRow);
				}
			}
			catch (Exception e1)
			{
				new MessageBox(e1.getMessage(),1,1).show();
			}
		}
		else if (id.equalsIgnoreCase("del_row")){
			// Deletes the selected detail line; with no selection a warning is shown instead.
			if (lTable.getCurrentRow() != null)
			{
				lTable.deleteRow(lTable.getCurrentRowIndex());				
			}	
			else
				new MessageBox("请选择要删除的行！",2,1).show();		
		}		
		else if (id.equalsIgnoreCase("btn_pay"))
		{
			PayToBank();
		}
		//票据分配明细
		else if (id.equalsIgnoreCase("add_gatherinfo"))
		{
			try
			{				
				// The empty row is appended first and then handed to UI_CollectIn_BillEdit with
				// the consigning enterprise id. If the row is still empty afterwards, the last
				// row, the one just added, is removed; otherwise the bill total label is
				// recalculated.
				XMLData xmlRow = new XMLData();
				bTable.addRow(xmlRow);
				new UI_CollectIn_BillEdit(xmlRow,field_Consign_EN_Id);
				if (xmlRow ==null || xmlRow.size() == 0){
					bTable.deleteRow(bTable.getRowCount() - 1);
				}
				else{
					getBillSumMoney();
				}
				bTable.repaint();	
			}
			catch (Exception e1)
			{
				new MessageBox(e1.getMessage(),1,1).show();
			}
		}
		else if (id.equalsIgnoreCase("del_gatherinfo"))
		{
			// Removes the selected allocation row, or warns when none is selected.
			if (bTable.getCurrentRow() != null)
			{
				bTable.deleteRow(bTable.getCurrentRowIndex());
			}else{
				new MessageBox("请选择要删除的票据行！",2,1).show();
				}
		}
		else if (id.equalsIgnoreCase("btn_print"))
		{
			Print();
		}
		else if (id.equalsIgnoreCase("btn_next"))
		{
			super.setAfterClickNextEnabled();
		}
	}
	
	//打印
	private void Print()
	{
		//先判断有没有打印的缴书信息，如果没有，则提示不需要该操作
		if ("-1".equals(field_Main_Id)) 
		{
			// -1 is the id init gives a form opened without one, so no saved form exists to print.
			new MessageBox("没有任何缴款书信息，请确认！",3,1).show();
			return;
		}
		
		//选择单据样式之后再执行税票打印
		if (xmlBillType == null) 
		{
			new MessageBox("没有任何票据样式信息，请确认！",3,1).show();
			return;
		}
		
		// From here the window is disabled with a wait cursor, and the finally block restores
		// both, also when a check below returns early.
		setEnabled(false);
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try
		{	
			String billtype_id = (String) xmlBillType.get("chr_id");
			String report_id = (String) xmlBillType.get("report_id");

			String s_Bill_no = txt_Bill_NO.getValue().toString().trim();
            // The bill number must pass the parent's verifyBillNO for this enterprise and bill
            // type; otherwise focus goes back to the field and nothing is printed.
            if (!super.verifyBillNO(field_EN_Id,billtype_id,s_Bill_no)) {
            	txt_Bill_NO.setFocus();
            	return;
            }
            // Keeps the first BILL_NO_LENGTH - BILL_NO_CHKLEN characters of the bill number; this
            // value is used for the range check and saved with the print record.
            String s_Flow_bill_no = s_Bill_no.substring(0, BILL_NO_LENGTH-BILL_NO_CHKLEN);            	
            // Stops the print if any stored allocation range is no longer usable or contains this
            // form's own flow number.
            if (!CheckBillDetailIsUsed(billtype_id,s_Flow_bill_no)) return;
            String main_id = field_Main_Id;
            String sIen_id = field_EN_Id;

            XMLData xmlFlag = new XMLData();
            xmlFlag.put("main_id",main_id);
            xmlFlag.put("billtype_id",billtype_id);
            xmlFlag.put("bill_no",s_Bill_no);
            xmlFlag.put("flow_bill_no",s_Flow_bill_no);
            xmlFlag.put("ModuleID", par_Main.getModuleID());
            xmlFlag.put("en_id",sIen_id);

    		//保存打印信息
            beanCollectDeal.PrintCollect(xmlFlag);

            // The print record is saved through PrintCollect before printCollectData produces the
            // report from the form id, bill number and the bill type's report_id.
            super.printCollectData(main_id,s_Bill_no,report_id);
           
            
            new MessageBox("当前缴款书打印完毕！",3,1).show();
            if (par_Main != null)
            {
            	par_Main.refreshDb();
            	// A newly added form also gets the same button update that a btn_next press
            	// applies.
            	if (sSaveType.equalsIgnoreCase("add"))
            	{
            		super.setAfterClickNextEnabled();
            	}
            }
		}catch (BeansException e)
		{
			System.out.println("err : "+e.toString());
			new MessageBox(e.getMessage(),1,1).show();
		}catch (Exception e)
		{
			System.out.println("err : "+e.toString());
			new MessageBox(e.getMessage(),1,1).show();
		}finally
		{
			setEnabled(true);
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}	
	}

	private void PayToBank()
	{
		// The wait cursor and disabled window are undone in finally, also on the early return for
		// a form already paid.
		setEnabled(false);
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try{
			// The label is filled by getListInfo for a paid bill and after a payment.
			if (lbl_FlagDisplay.getTitle().length() != 0)
			{
				new MessageBox("当前缴款书已经缴款，您不需要再次执行缴款功能！",2,1).show();
				return;
			}
						
			// The service is told which column to set (payflag), which date column goes with it
			// (paydate) and the value "1", for this form, module and enterprise.
			XMLData xmlFlag = new XMLData();
			xmlFlag.put("flagfield","payflag");
			xmlFlag.put("flagfielddate","paydate");
			xmlFlag.put("flagvalue","1");
			xmlFlag.put("main_id",field_Main_Id);
			xmlFlag.put("ModuleID", par_Main.getModuleID());
			xmlFlag.put("en_id",field_EN_Id);
			//设置缴款标志
			beanCollectDeal.setCollectionFlag(xmlFlag);
			// After success, the label and the disabled btn_pay block a second payment until
			// another bill number is loaded with Enter.
			lbl_FlagDisplay.setForeground(Color.red);
			lbl_FlagDisplay.setTitle("已缴款");
			((JComponent) panel.getSubControl("btn_pay")).setEnabled(false);
			new MessageBox("当前缴款书缴款成功！",3,1).show();
			par_Main.refreshDb();
		}catch (Exception err){
			new MessageBox(err.getMessage(),1,1).show();
		}finally{
			setEnabled(true);
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}
	//保存
	private void SaveDb()
	{
		// Saves the form and both tables in one service call. Checks run in order: the parent's
		// DataCheck, bill number verification when needed, a non-empty allocation table, then
		// CheckBillDetailInput; a failing check stops before anything is written.
		setEnabled(false);
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		
		try {
			try
			{
				// Ends cell editing first so lTable.getData below includes the last typed value; a
				// failure here is only printed.
				lTable.stopEditing();
			}catch (Exception err){
				System.out.println("lTable.stopEditing -> "+err.getMessage());
			}
			if (!super.DataCheck()) return;
			
			// With no bill type chosen an empty id is sent.
			String billtype_id =  xmlBillType == null ? "" : (String) xmlBillType.get("chr_id");
			String s_Bill_no = txt_Bill_NO.getValue().toString().trim();
			//主表保存
			
			XMLData xmlMain = new XMLData();
			xmlMain.put("savetype",sSaveType);
			xmlMain.put("main_id",field_Main_Id);
			//票据样式
			xmlMain.put("billtype_id",billtype_id);
			//票据号码
			xmlMain.put("bill_no",s_Bill_no);
			xmlMain.put("flow_bill_no","");
			// A flow bill number is sent only for renew or an already printed form, otherwise it
			// stays empty. verifyBillNO runs again only when the number or type differs from the
			// values kept by getListInfo; an unchanged number of the same type skips it.
			if (sSaveType.equalsIgnoreCase("renew") || sPrintFlag.equals("true"))
			{
				//票据号码或票据样式变更时重新校验
				if (!(sOldBillNo.equals(s_Bill_no)&&sOldBillType.equals(billtype_id)))
	            {
		            if (!super.verifyBillNO(field_EN_Id,billtype_id,s_Bill_no))
		            {
		            	txt_Bill_NO.setFocus();
		            	return;
		            }
	            }
	            String s_flow_bill_no = s_Bill_no.substring(0,BILL_NO_LENGTH - BILL_NO_CHKLEN);
				xmlMain.put("flow_bill_no", s_flow_bill_no); // 业务票据号码
	        }										
				
			xmlMain.put("verify_no","-1");
			
			//当前汇缴单位
            xmlMain.put("en_id",field_EN_Id);
			//委托单位ID
	        xmlMain.put("consign_en_id",field_Consign_EN_Id);            
	            
			//缴款方式
			xmlMain.put("pm_id",cbx_PM_Name.getValue());
			//支票号码
			xmlMain.put("cheque_no",txt_Cheque_NO.getValue().toString().trim());
			//填发日期
			xmlMain.put("makedate",time_MakeDate.getValue().toString());
			
			//缴款人信息
			//缴款单位编码
			xmlMain.put("payerid",txt_PayerID.getValue());
			//收款单位编码				
			xmlMain.put("receiverid",txt_ReceiverID.getValue());
			//缴款单位
			xmlMain.put("payer",txt_Payer.getValue());
			//收款单位
			xmlMain.put("receiver",txt_Receiver.getValue());
			//缴款单位账号
			xmlMain.put("payeraccount",txt_PayerAccount.getValue().toString());
			//缴款银行
			xmlMain.put("payerbank",txt_PayerBank.getValue().toString());
			//收款单位账号
			xmlMain.put("receiveraccount",txt_ReceiverAccount.getValue());
			//收款银行
			xmlMain.put("receiverbank",txt_ReceiverBank.getValue());
			//是否委托方代征
			xmlMain.put("isconsign",((Boolean) chk_IsConsign.getValue()).booleanValue()?"1":"0");				
			//收款方式码
			xmlMain.put("receivetype",field_ReceiveType);
			//录入员
			xmlMain.put("inputername",field_UserName);
			//备注
			xmlMain.put("remark",txt_Remark.getValue().toString().trim());
            xmlMain.put("ModuleID",par_Main.getModuleID());
            
            List table_billlist = bTable.getData();
			if (table_billlist == null || 
					 table_billlist.size() == 0)
				throw new Exception("必须填写汇缴单据明细！");	
			
			if (!CheckBillDetailInput()) return;

			// The service returns the form id, which replaces field_Main_Id so a following Print
			// or save works on the stored form.
			field_Main_Id = beanCollectDeal.SaveCollectDb(xmlMain, lTable.getData(), table_billlist);
			// Payer details are stored by the parent only after the form save succeeded.
			savePayerInfo();

			// Message chosen by mode, ignoring case: Add, Renew, and any other mode reported as a
			// modification.
			if (sSaveType.equalsIgnoreCase("Add")){
				new MessageBox("该缴款单据增加成功！",3,1).show();
			}else if (sSaveType.equalsIgnoreCase("Renew")){
				new MessageBox("该缴款单据补录成功！",3,1).show();
			}else{
				new MessageBox("该缴款单据修改成功！",3,1).show();
			}
			super.setAfterClickSaveEnabled();
			
			if (par_Main != null){			
				par_Main.refreshDb();	
			}
		}catch (Exception err){
            new MessageBox(err.getMessage(),1,1).show();
		}finally{
			setEnabled(true);
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}		
	}
	
	//按键监听
	public void keyPressed(KeyEvent e) 
	{
		// Only resolves and prints the id of the key's source; no key starts an action here.
		String id = "";
		try
		{
			Method m = e.getSource().getClass().getMethod("getId",null);
			id = (String) m.invoke(e.getSource(), null);
		}catch (Exception e1){
			LogClient.error(e1.getMessage());
			return;
		}
		
		System.out.println("id -> "+id);
	}
    //明细票据信息的检查
	public boolean CheckBillDetailInput() throws Exception {    
	    // Checks every allocation row in table order and stops at the first problem with a message
	    // naming the row, counted from 1. A row needs a bill type, start and end numbers and a
	    // money value; its range must be usable for this enterprise and user according to the bill
	    // service, and must not overlap a later row of the same type. Row money is summed for the
	    // final comparison.
	    XMLData xmlTmp = null;
	    IBS_BillPubManage beanBillIO = null;
	    // Same login-mode choice as in init, here for the bill management service.
	    if (Global.loginmode == 0)
		{			
	    	BeanFactory beanfactory=null;
			beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml");
			beanBillIO = (IBS_BillPubManage) beanfactory.getBean("UnTax.BillPubManage_Service");		
		}
		else {
			beanBillIO = (IBS_BillPubManage) SessionUtil.getOffServerBean("UnTax.Off_BillPubManage_Service");
		}
	    double db_Money = 0.0;
	    for (int i =0; i < bTable.getData().size();i++)
	    {
	        xmlTmp = (XMLData) bTable.getData().get(i);
	        String s_billtype_id = (String) xmlTmp.get("billtype_id");
	        if (s_billtype_id == null ||
	        		s_billtype_id.equals(""))
	        {
	            new MessageBox("明细汇缴票据第" + (i + 1) +"行没有选择票据名称，请选择！",2,1).show();
	            return false;
	        }
	        String s_bgn_no = (String) xmlTmp.get("bg_bill_no");
	        String s_end_no = (String) xmlTmp.get("en_bill_no");
	        if (s_bgn_no == null || 
	        	  s_bgn_no.equals(""))
	        {
	            new MessageBox("明细汇缴票据第" + (i + 1) +"行没有录入起始票号，请检查！",2,1).show();
	            return false;
	        }
	        if (s_end_no == null || 
	        	  s_end_no.equals(""))
	        {
	            new MessageBox("明细汇缴票据第" + (i + 1) +"行没有录入终止票号，请检查！",2,1).show();
	            return false;
	        }
	        if (xmlTmp.get("bill_money")== null ||
	        	  xmlTmp.get("bill_money").equals(""))
	        {
	            new MessageBox("明细汇缴票据第" + (i + 1) +"行没有填票据金额，请检查！",2,1).show();
	            return false;
	        }
	        if (xmlTmp.get("bill_money")!=null)
	        	db_Money = MathTool.add(db_Money, MathTool.parse(xmlTmp.get("bill_money").toString()));
	        //判断分配区间是否可用
	        if (!beanBillIO.checkBillAreaCanUsed(s_billtype_id, field_EN_Id, Global.getUserId(), s_bgn_no, s_end_no))
	        {
	        	new MessageBox("明细汇缴票据第" + (i + 1) +"行票号区间不可用，请检查！",3,1).show();
	            return false;
	        }
	        //判断是否明细汇缴区间相互重复
	        for (int j = i + 1 ; j < bTable.getData().size(); j ++)
	        {
	        	XMLData xmlTmp_compare = (XMLData) bTable.getData().get(j);		      
				String s_compare_billtypeid = (String) xmlTmp_compare.get("billtype_id"); 
		        String s_compare_bg_no = (String) xmlTmp_compare.get("bg_bill_no");
		        String s_compare_en_no = (String) xmlTmp_compare.get("en_bill_no");
		        // Numbers are compared as strings with compareTo. Rows overlap when this row's
		        // start or end lies inside the other range, or this row strictly encloses it; the
		        // other enclosing this one is caught by the start test. Example: 100-200 and
		        // 150-300 of one type overlap since 200 lies between 150 and 300. Each pair is
		        // tested once, as j starts after i.
		        if (s_billtype_id.equals(s_compare_billtypeid) &&
		        	 ( (s_bgn_no.compareTo(s_compare_bg_no) >= 0 &&
		        	    s_bgn_no.compareTo(s_compare_en_no) <= 0) ||
		        	    s_end_no.compareTo(s_compare_bg_no) >= 0 &&
		        	    s_end_no.compareTo(s_compare_en_no) <= 0 ||
		        	    s_bgn_no.compareTo(s_compare_bg_no) < 0 &&
		        	    s_end_no.compareTo(s_compare_en_no) > 0)
		        	    )
		        {
		        	new MessageBox("明细汇缴票据第" + (i + 1) +"行票号区间相互重复，请检查！",3,1).show();
		            return false;
				}
	        }
		}
	    //检查明细汇缴合计金额是否与集中缴书一致
	    double db_ItemMoney = MathTool.parse(lbl_SumMoney.getTitle());
	    // The totals must match only when getUntaxSameMoneyFlag returns "0"; a gap over 0.001
	    // fails. Example: form total 150.00 with rows 100 and 49.99 differs by 0.01 and is
	    // rejected, while rows 100 and 50 pass.
	    if ("0".equals(Util.getUntaxSameMoneyFlag()) && Math.abs(MathTool.sub(db_ItemMoney, db_Money)) >  0.001)
	    {	        
	            new MessageBox("集中缴款书合计金额与明细票据合计金额不等，请检查！",3,1).show();
	            return false;
	    }
	   return true;
	}        
	
	//检查明细汇缴票据信息
	public boolean CheckBillDetailIsUsed(String main_billtype_id,String main_flowbillno) throws Exception
	{	    
	    // Reads the allocation ranges already stored for field_Main_Id, not the rows in bTable.
	    // Each must still be usable, and for the same bill type its range must not contain the
	    // form's own flow number; numbers are parsed as long, so a non-numeric value throws to the
	    // caller. Example: flow number 150 against a stored range 100-200 fails, since 150-100 >=
	    // 0 and 150-200 <= 0.
	    String s_billtype_id="";
	    String s_bgn_no="";
	    String s_end_no="";
	    XMLData xmlTmp = null;
	    IBS_BillPubManage beanBillIO = null;
	    if (Global.loginmode == 0)
		{			
	    	BeanFactory beanfactory=null;
			beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml");
			beanBillIO = (IBS_BillPubManage) beanfactory.getBean("UnTax.BillPubManage_Service");		
		}
		else {
			beanBillIO = (IBS_BillPubManage) SessionUtil.getOffServerBean("UnTax.Off_BillPubManage_Service");
		}	    

	    List lstBillAllot = beanCollectDeal.getCollectBillAllotList(field_Main_Id);	    
		for (int i = 0;i<lstBillAllot.size();i++)
		{
			xmlTmp = (XMLData) lstBillAllot.get(i);		    	
			s_billtype_id = (String) xmlTmp.get("billtype_id");
			s_bgn_no = (String) xmlTmp.get("bg_bill_no");
			s_end_no = (String) xmlTmp.get("en_bill_no");
			if (!beanBillIO.checkBillAreaCanUsed(s_billtype_id, field_EN_Id, Global.getUserId(), s_bgn_no, s_end_no))
			{
	        	new MessageBox("明细汇缴票据第" + (i + 1) +"行票号区间不可用，请检查！",3,1).show();
	            return false;
			}			
		    if (main_billtype_id.equals(s_billtype_id) &&
	        	   (Long.parseLong(main_flowbillno) - Long.parseLong(s_bgn_no)) >= 0 &&
	        	   (Long.parseLong(main_flowbillno) - Long.parseLong(s_end_no)) <= 0
	        	    )
			{
	            new MessageBox("明细汇缴票据第" + (i + 1) +"行票号区间与汇总缴款书票号重复，请检查！",3,1).show();
	            return false;
			}      
		}    	
		return true;
	}
	
	//获取表格票据金额合计
	public void getBillSumMoney(){	
		// Sums bill_money over bTable with getListSumMoney and shows it with two decimals; nothing
		// happens when init found no billsummoney label.
		if (lbl_BillSumMoney != null)
			lbl_BillSumMoney.setTitle(MathTool.convert(getListSumMoney(bTable.getData(),"bill_money"), 2, true));
	}
}
