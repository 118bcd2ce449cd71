/*
 * Edits a payment slip tied to one or more pending-income records chosen in a parent list window.
 * The first constructor loads the stored slip for the parent's current row through
 * getcollectionInfo. The second constructor either loads that stored slip ("mod") or prefills the
 * form from the selected records through getListInfo. click reads each source control's id and
 * routes it to save, print, row add/delete or cancel. SaveDb requires the detail item amounts to
 * equal the summed checkmoney before sending the main record and rows to the service. Print and
 * SaveDb check bill numbers against BILL_NO_LENGTH/BILL_NO_CHKLEN and xmlBillType, which
 * AfterClickUnitDefault fills from the default bill type.
 */
package com.milatec.untax.nosourcemanage.ui;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FFlowLayoutPanel;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.IModule;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.billpubmanage.ibs.IBS_BillPubManage;
import com.milatec.untax.collection.ui.UI_CollectionDialog;
import com.milatec.untax.nosourcemanage.ibs.IBS_NosourceManage;
import com.milatec.untax.util.CollectVerify;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.MathTool;
import com.milatec.untax.util.Util;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;

public class UI_NosourceManage_Edit extends UI_CollectionDialog implements IModule{
	private static final long serialVersionUID = 919699818180573049L;
	// 调用该界面的父窗口，主要用于更新过程中刷新父窗口
	private UI_NosourceManage_Main par_Main; 
	/**
	 * Record used for printing and saving: the parent's current row or the first selected record.
	 * Print writes bill fields into it before calling the service.
	 */
	protected XMLData infodata;
	
	protected FLabel lbl_noMoney;
	protected FLabel lbl_noSumMoney;//合计金额：
	
	//设置VIEW的XML结构文件的路径
	private static String XMLEditPath = "com/milatec/untax/nosourcemanage/xml/Nosource_Edit.xml";
	
	/**
	 * The service comes from the module's Spring config during field initialisation, which runs
	 * after the superclass constructor returns.
	 */
	BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/nosourcemanage/conf/NosourceManage_Conf.xml");
	IBS_NosourceManage nosourcemanage =(IBS_NosourceManage) beanfactory.getBean("UnTax.NosourceManage_Service");
	
	/**
	 * Selected pending-income records; amount totals and the joined nosource_ids iterate over it.
	 */
	public List selectdata =null;
	/**
     * 按父窗口当前行加载缴款书的界面 <br>
     */
	public UI_NosourceManage_Edit(UI_NosourceManage_Main bgMain,String urlType,String saveType) {
		// Opens the stored slip for the parent's current row; getcollectionInfo replaces
		// field_Main_Id with the stored chr_id.
		super("待查收入", urlType, saveType,ConfigUtil.getStrViewObject("straightdeal", "detail_table"));

	    try{
			par_Main = bgMain;
	
			if(par_Main != null){
				field_ReceiveType = "1";				
				lbl_ReceiveType.setTitle("直接解缴");
				field_Main_Id = "-1";
				// 打印、保存所用的记录：父窗口当前行
				infodata = par_Main.mTable.getCurrentRow();
				// A one-element list, so SaveDb and getListInfo take their single-record branch.
				selectdata = Collections.singletonList(infodata);
			}

			// The labels must be looked up before getcollectionInfo, which sets their titles.
			lbl_noMoney = (FLabel) panel.getSubControl("nosourcesmoney");
			lbl_noSumMoney = (FLabel) panel.getSubControl("nosourcesummoney");
            
			getcollectionInfo();
			
			setListEnable();
			
		    this.setVisible(true);			
	    }catch (Exception err) {	
		    new MessageBox(err.getMessage(), 1, 1).show();
	    }
	}
	
	/***
     * 根据所选待查收入生成或修改缴款书
     */
	public UI_NosourceManage_Edit(UI_NosourceManage_Main bgMain,List selectData,String saveType) {
		// selectData must be non-empty: get(0) runs outside the try, so an empty list throws to
		// the caller.
		super("待查收入", XMLEditPath, saveType,ConfigUtil.getStrViewObject("straightdeal", "detail_table"));			
		this.setTitle("待查收入");
		selectdata = selectData;
		infodata =(XMLData)selectData.get(0);
		
		par_Main = bgMain;
		
		if(par_Main != null){
			setModuleID(par_Main.getModuleID());
		}
				
		try{
			field_ReceiveType = "1";			
			lbl_ReceiveType.setTitle("直接解缴");
			field_Main_Id = "-1";

			lbl_noMoney = (FLabel) panel.getSubControl("nosourcesmoney");
			lbl_noSumMoney = (FLabel) panel.getSubControl("nosourcesummoney");
			
			// Locks payment method and receiver fields before they are filled.
			setEnable();
			
			// "mod" reloads the stored slip; any other save type prefills from the selections and
			// clicks add_row, so the form starts with one empty detail row.
			if(sSaveType.equalsIgnoreCase("mod")){
				getcollectionInfo();
				//判断关联字段
				super.resetItemCondition();
			}else{
				getListInfo();
				super.resetItemCondition();
				// doClick goes through click's add_row branch, so the row is added only if
				// CheckBillTypeInfoRows passes.
				FButton btn_Addrow =  (FButton) panel.getSubControl("add_row");
	            if(btn_Addrow!=null){
				btn_Addrow.doClick();
	            }
			}

		    this.setVisible(true);			
	    }catch (Exception err) {
	    	err.printStackTrace();
		    new MessageBox(err.getMessage(), 1, 1).show();
	    }	
	}
	
   /**
    * Copies payer and receiver fields from the first selected record and shows the total
    * checkmoney of all selections. For example, "100.5" and "20" give 120.5, shown with 2 decimals
    * and in Chinese capital form. A record without checkmoney throws on toString.
    */
   private void getListInfo() throws Exception{
		txt_Payer.setValue(infodata.get("payer"));
		txt_Receiver.setValue(infodata.get("receiver"));
		txt_PayerAccount.setValue(infodata.get("payeraccount"));
		txt_ReceiverAccount.setValue(infodata.get("receiveraccount"));
		txt_PayerBank.setValue(infodata.get("payerbank"));
		txt_ReceiverBank.setValue(infodata.get("receiverbank"));
		txt_ReceiverID.setValue(infodata.get("receiverid"));
		cbx_PM_Name.setValue(infodata.get("pm_id"));
		
		double summoney=0;
		if(selectdata.size()>1){
			for (int i = 0 ; i < selectdata.size() ; i++) {
				summoney=summoney+Double.parseDouble(((XMLData)selectdata.get(i)).get("checkmoney").toString());
			}
		}else{
			summoney=Double.parseDouble(((XMLData)selectdata.get(0)).get("checkmoney").toString());
		}
		lbl_noSumMoney.setTitle(MathTool.convert(summoney, 2, true));
		lbl_noMoney.setTitle(MathTool.convertMoneyToChinese(summoney));
		txt_Remark.setValue(infodata.get("remark"));	
	   
   }
	/**
	 * Looks up slips by main_id = chr_id of the parent's current row and uses only the first
	 * match; an empty result throws. It also fetches enterprise and consignee names by id and the
	 * detail rows by the stored chr_id.
	 */
	private void getcollectionInfo() throws Exception{

		XMLData xmlDb = new XMLData();
		String chr_id = "";
		chr_id = par_Main.mTable.getCurrentRow().get("chr_id").toString();
		xmlDb.put("main_id",chr_id);

		List lstCurr = nosourcemanage.getCollectionList(xmlDb);

		if(lstCurr.size() == 0){
            throw new Exception("未找到指定的缴款书！");
		}
		xmlDb = (XMLData)lstCurr.get(0);

		//单据样式
		super.setBillTypeData((String)xmlDb.get("billtype_id"));	
		// Remembers the stored bill type and number (null becomes ""), so SaveDb re-verifies only
		// when either one changes.
		super.sOldBillType = xmlDb.get("billtype_id").toString();
		if(xmlDb.get("bill_no") == null){
			super.sOldBillNo = "";
		} else {
			super.sOldBillNo = xmlDb.get("bill_no").toString();
		}
		cardList.setData(xmlDb);
		
		//基本信息
		field_Main_Id = (String)xmlDb.get("chr_id");
		txt_Bill_NO.setValue(xmlDb.get("bill_no"));
		lbl_Rg_Code.setTitle(xmlDb.get("rg_code").toString());
		field_EN_Id = xmlDb.get("en_id").toString();
		
		XMLData xmlEN = beanCollection.getEnterPriseInfo(field_EN_Id);
		tree_EN_Name.setValue(xmlEN.get("chr_name"));
		lbl_EN_Code.setTitle((String)xmlEN.get("chr_code"));

		field_Consign_EN_Id = (String)xmlDb.get("consign_en_id");
		XMLData xmlConsignEN = beanCollection.getEnterPriseInfo(field_Consign_EN_Id);
		field_Consign_EN_Name = (String)xmlConsignEN.get("chr_name");
		field_Consign_EN_Code = (String)xmlConsignEN.get("chr_code");
		
		//个人缴款信息
		txt_PayerID.setValue(xmlDb.get("payerid"));		
		txt_ReceiverID.setValue(xmlDb.get("receiverid"));	
		txt_Payer.setValue(xmlDb.get("payer"));		
		txt_Receiver.setValue(xmlDb.get("receiver"));	
		txt_PayerAccount.setValue(xmlDb.get("payeraccount"));		
		txt_ReceiverAccount.setValue(xmlDb.get("receiveraccount"));			
		txt_PayerBank.setValue(xmlDb.get("payerbank"));		
		txt_ReceiverBank.setValue(xmlDb.get("receiverbank"));	
		
		chk_IsConsign.setValue(xmlDb.get("isconsign"));
		// Runs after the checkbox is set, so the consign display follows the stored isconsign
		// value.
		super.updateConsignInfo();
		
		//单据信息
		time_MakeDate.setValue(xmlDb.get("makedate"));
		cbx_PM_Name.setValue(xmlDb.get("pm_id"));
		txt_Cheque_NO.setValue(xmlDb.get("cheque_no"));

		// The same amount fills both the base summary labels and this dialog's pending-income
		// labels.
		double summoney = MathTool.parse((String)xmlDb.get("checkmoney"));
		lbl_SumMoney.setTitle(MathTool.convert(summoney, 2, true));

		//汇总面值显示
		lbl_CapsMoney.setTitle(MathTool.convertMoneyToChinese(summoney));
		lbl_noMoney.setTitle(MathTool.convertMoneyToChinese(summoney));
		lbl_noSumMoney.setTitle(MathTool.convert(summoney, 2, true));
		
		txt_Remark.setValue(xmlDb.get("remark"));

		//缴款书详细内容
		List lstData = nosourcemanage.getDetailList(field_Main_Id);
		lTable.setData(lstData);	
	}
	
	

	/**
	 * The control id comes from the source's public getId() via reflection. A source without it is
	 * logged and ignored. Ids are compared case-insensitively.
	 */
	public void click(ActionEvent e) {
		String id = "";
		try {
			Method m =e.getSource().getClass().getMethod("getId", null);
			id = (String)m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		if(id.equalsIgnoreCase("btn_save")){//保存
             SaveDb();
		}else if(id.equalsIgnoreCase("add_row")){
			try{				
				if(CheckBillTypeInfoRows()){
					//在此时界面会自动失去焦点,从而触发编辑控件的某些事件，
					//因此可能出现已经使用该方法后又发生lTable.getCurrentRow()值不可知的问题，
					//故使用此方法
					try{
						// Commits the cell being edited before the new row is added; a failure
						// here is only printed, so the row is still added.
						lTable.stopEditing();
					}catch(Exception err){
						System.out.println("lTable.stopEditing -> " + err.getMessage());
					}
					XMLData xmlRow = new XMLData();
					lTable.addRow(xmlRow);
				}
			}catch (Exception e1) {
				new MessageBox(e1.getMessage(), 1, 1).show();
			}
		}else if(id.equalsIgnoreCase("del_row")){
			// Deletes the selected detail row, or warns when no row is selected.
			if(lTable.getCurrentRow() != null)
				lTable.deleteRow(lTable.getCurrentRowIndex());
			else
				new MessageBox("请选择要删除的行！", 2, 1).show();
		}else if(id.equalsIgnoreCase("btn_print")){
			Print();
		}else if(id.equalsIgnoreCase("btn_cancel")){//取消
			try{

				dispose();
			} catch (Exception err) {	
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}
	}
	
	/**
	 * Needs a bill type and a non-empty bill number. The finally block restores the enabled state
	 * and cursor even after the early return on a failed verification.
	 */
	private void Print(){
		if(xmlBillType == null) {
			new MessageBox("没有任何票据样式信息，请确认！", 3, 1).show();
			return;
		}
		
		if(txt_Bill_NO.getValue().equals("")) {
			new MessageBox("没有可用票号，请确认！", 3, 1).show();
			return;
		}

		setEnabled(false);
		this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			String billtype_id = (String) xmlBillType.get("chr_id");
			String report_id = (String) xmlBillType.get("report_id");
			String s_Bill_no = txt_Bill_NO.getValue().toString().trim();
			
			// 复核票据编号规则
			if (verifyBillNO(field_EN_Id, billtype_id, s_Bill_no,
					BILL_NO_LENGTH, BILL_NO_CHKLEN) == false) {
				txt_Bill_NO.setFocus();
				return;
			}
			
			//取连续的票据编号
			String s_Flow_bill_no = s_Bill_no.substring(0, BILL_NO_LENGTH - BILL_NO_CHKLEN);
			//取票据检验编号
			String s_Verify_bill_no = CollectVerify.getBillVerifyCode(s_Flow_bill_no, BILL_NO_CHKLEN);


			infodata.put("bill_no", s_Bill_no);
			infodata.put("billtype_id", billtype_id);			
			infodata.put("flow_bill_no", s_Flow_bill_no);
			infodata.put("verify_bill_no", s_Verify_bill_no);
			infodata.put("main_id", field_Main_Id);
			infodata.put("inputname", field_UserName);
			
			// The service records the print with the bill fields just put into infodata; the
			// report is then printed by the superclass.
			nosourcemanage.PrintCollect(infodata);
		
			super.printCollectData(infodata.get("main_id").toString(), s_Bill_no,
					report_id);

			new MessageBox("当前缴款书打印完毕！", 3, 1).show();		
			// The dialog closes before the parent reloads its rows.
			this.dispose();

			if(par_Main != null) par_Main.refreshDb();// 利用父窗口刷新界面

		} catch (BeansException e) {
			System.out.println("err : " + e.toString());
			new MessageBox(e.getMessage(), 1, 1).show();
		} catch (Exception e) {
			System.out.println("err : " + e.toString());
			new MessageBox(e.getMessage(), 1, 1).show();
		} finally {
			setEnabled(true);
			this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
		
	}

	/**
	 * Only resolves the source id and prints it; no key is handled.
	 */
	public void keyPressed(KeyEvent e) {

        String id = "";
        try {
                Method m = e.getSource().getClass().getMethod("getId", null);
                id = (String) m.invoke(e.getSource(), null);
        } catch (Exception e1) {
                LogClient.error(e1.getMessage());
                return;
        }

        System.out.println("id -> " + id);
	}
	
	// 编辑状态下各控件的状态
		protected void setEnable() throws Exception{
			cbx_PM_Name.setEnabled(false);
			cbx_PM_Name.setEditable(false);
			txt_Cheque_NO.setVisible("0".equals(cbx_PM_Name.getSelectedData().get("is_cash")));
			btnRec.setEnabled(false);
	        //收款人
	        txt_Receiver.setEnabled(false);
	        txt_ReceiverAccount.setEnabled(false);	        
	        txt_ReceiverBank.setEnabled(false);
	        
			FFlowLayoutPanel flpanel = (FFlowLayoutPanel)panel.getSubControl("panel_button");
			if(flpanel.getSubControl("btn_print") != null)
				((JComponent)flpanel.getSubControl("btn_print")).setEnabled(false);
		}
		
		// 复核票据编号规则
		public boolean verifyBillNO(String As_IEN_ID,String As_Billtype_id,String As_Bill_no,int billno_len,int billno_verify_len) throws Exception{
			// Rejects a total length of zero or less, or one not longer than the check part,
			// because the flow part would be empty or negative.
			if(billno_len <= 0 || billno_len <= billno_verify_len) {
				new MessageBox("票号宽度设置有问题，请与管理员联系！", 3, 1).show();
				return false;
			}
			
			IBS_BillPubManage beanBillIO = null;
			// Login mode 0 uses the local Spring bill service; any other mode uses the session's
			// off-server bean.
			if(Global.loginmode == 0){
				BeanFactory beanfactory = BeanFactoryUtil.
				getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml");
				beanBillIO = (IBS_BillPubManage) beanfactory.getBean("UnTax.BillPubManage_Service");
			}else{
				beanBillIO = (IBS_BillPubManage)SessionUtil.getOffServerBean("UnTax.Off_BillPubManage_Service");
			}
			
			//复核票据编号的长度
			if(As_Bill_no.length() != billno_len) {
				new MessageBox("票据编号宽度不够("+ String.valueOf(billno_len) +"位)！", 2, 1).show();
				return false;
			}
			
			String s_Flow_bill_no = As_Bill_no.substring(0, billno_len - billno_verify_len);
			//从复核串取后verify_length位和前段编码进行复核码计算，再和复核串后的前verify_length位进行比较
			if(billno_verify_len != 0){
				String s_Verify_bill_no = As_Bill_no.substring(billno_len - billno_verify_len, billno_len);	
				if(s_Verify_bill_no.equals(CollectVerify.getBillVerifyCode(s_Flow_bill_no, billno_verify_len)) == false) {
					new MessageBox("票据检验码错，请确认票号输入正确！", 3, 1).show();
					return false;
				}
			}
			
			// Availability is checked for the flow part only, with the bill type, enterprise and
			// current user.
			if(beanBillIO.checkBillCanUsed(As_Billtype_id, As_IEN_ID, Global.getUserId(), s_Flow_bill_no) == false){
				new MessageBox("票据号码不可用，请确认！", 3, 1).show();
				return false;
			}
			
			return true;
		}
		
		/**
		 * Returns early when there is no consignee, or when consign is unchecked and the unit
		 * lacks item permission. Otherwise it picks the default bill type from a query whose
		 * bill_totallen is bill_length + verify_length. The finally block runs resetItemCondition
		 * even on the early returns or an error.
		 */
		@Override
        public void AfterClickUnitDefault()
        {
                try
                {                        
                        if (field_Consign_EN_Id.equals("")) return;
                        if (
                        	(chk_IsConsign.getValue().equals(false))
                        	&& (!bEnHasUnitItemUserPurview)
                        ) return;
                        
                        String sWhere;                        
        	        	sWhere 
        	        		= "select t.*,t.bill_length+t.verify_length bill_totallen from untax_billname t where is_deleted=0 and isnotice=0";
        	        	// For "paytobank" the query is not narrowed by getBillTypeWhere.
        	        	if (!sSaveType.equalsIgnoreCase("paytobank"))
        	        		sWhere = sWhere + getBillTypeWhere();
                        XMLData selData = beanCollection.getDefaultSqlValue(sWhere);

                        if(selData != null){
        	        	
	                        lblBillTypeTitle.setText("<html><u>" + selData.get("chr_name") + "</u></html>");
	                        xmlBillType = selData;
	                        
	        				// A missing length becomes 0, which verifyBillNO then rejects.
	        				BILL_NO_LENGTH = Util.ObjToInt(xmlBillType.get("bill_totallen"), 0);
	        				BILL_NO_CHKLEN = Util.ObjToInt(xmlBillType.get("verify_length"), 0);
	        				
	        				txt_Bill_NO.setValue(getDefaultBillno((String)xmlBillType.get("chr_id"),field_EN_Id)); 
                        }
                } 
                catch (Exception e) 
                {
                	e.printStackTrace();
                } 
                finally
                {
                        resetItemCondition();
                }
        }
		
		/**
		 * Clears all detail rows and adds back one empty row through add_row.
		 */
		@Override 
		public void ClearValue() {

			lblBillTypeTitle.setText("<html><u>请选择缴款书样式</u></html>");
			lTable.deleteAllRows();
			FButton btn_Addrow =  (FButton) panel.getSubControl("add_row");
            if(btn_Addrow!=null){
			btn_Addrow.doClick();
            }
		}
		
		private void SaveDb(){
			setEnabled(false);			
			this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			try{
				//在此时界面会自动失去焦点,从而触发编辑控件的某些事件，
				//因此防止出现不可预测的数据错乱问题，故使用此方法
				try{
					lTable.stopEditing();
				}catch(Exception err){					
					System.out.println("lTable.stopEditing -> " + err.getMessage());
				}

				// A failed base check aborts; the finally block still re-enables the dialog.
				if(super.DataCheck() == false) return;
				//判断待查收入和项目明细的金额是否匹配
				
				double summoney=0;
				// Ids are comma-joined only for multiple selections: "A","B","C" give "A,B,C".
				StringBuffer nosource_ids=new StringBuffer();//要存回主表的多个待查收入的id
				if(selectdata.size()>1){
					for (int i = 0 ; i < selectdata.size() ; i++) {
						summoney=summoney+Double.parseDouble(((XMLData)selectdata.get(i)).get("checkmoney").toString());
						nosource_ids.append(((XMLData)selectdata.get(i)).get("nosource_id").toString());
						if(i!=selectdata.size()-1){
							nosource_ids.append(",");
						}
					}
				}else{
					summoney=Double.parseDouble(((XMLData)selectdata.get(0)).get("checkmoney").toString());
				}
				double db_Money = getListSumMoney(lTable.getData(), "chargemoney");
				
				// Totals must agree within 0.001, so 120.5 against 120.49 is rejected.
				if (Math.abs(MathTool.sub(summoney, db_Money))>0.001) {
					new MessageBox("录入的项目金额跟待查收入的金额不相等，请检查！", 2, 1).show();
					return;
				}
				
				String billtype_id = (xmlBillType == null) ? "" : (String)xmlBillType.get("chr_id");				
				String s_Bill_no = txt_Bill_NO.getValue().toString().trim();				

				XMLData xmlMain = new XMLData();
				
				xmlMain.put("savetype", sSaveType);
				xmlMain.put("main_id", field_Main_Id);
				xmlMain.put("billtype_id", xmlBillType.get("chr_id"));
				xmlMain.put("bill_no", s_Bill_no);
				xmlMain.put("flow_bill_no","");
						
				//检查缴款书票号输入
		   		if(sSaveType.equalsIgnoreCase("renew") || sPrintFlag.equals("true")){
					// 复核票据编号规则
					if ((!sOldBillNo.equals(s_Bill_no) || 
							!sOldBillType.equals(billtype_id)) &&
							!super.verifyBillNO(field_EN_Id, billtype_id, s_Bill_no)) {
						txt_Bill_NO.setFocus();
						return;
					}
					xmlMain.put("flow_bill_no", s_Bill_no.substring(0, BILL_NO_LENGTH - BILL_NO_CHKLEN));
				}

				//基本信息
				xmlMain.put("verify_no", "-1");
				xmlMain.put("en_id", field_EN_Id);						
				xmlMain.put("consign_en_id", field_Consign_EN_Id);
				xmlMain.put("pm_id", cbx_PM_Name.getValue());
				xmlMain.put("cheque_no", txt_Cheque_NO.getValue().toString().trim());
				xmlMain.put("makedate",time_MakeDate.getValue().toString());

				//个人缴款信息
				xmlMain.put("payerid", txt_PayerID.getValue());
				xmlMain.put("payer", txt_Payer.getValue());
				xmlMain.put("payeraccount", txt_PayerAccount.getValue().toString());			
				xmlMain.put("payerbank", txt_PayerBank.getValue().toString());
				xmlMain.put("receiverid", txt_ReceiverID.getValue());
				xmlMain.put("receiver", txt_Receiver.getValue());
				xmlMain.put("receiveraccount", txt_ReceiverAccount.getValue());
				xmlMain.put("receiverbank", txt_ReceiverBank.getValue());
				
				// The checkbox value is a Boolean, stored as "1" or "0".
				xmlMain.put("isconsign", ((Boolean)chk_IsConsign.getValue()).booleanValue() ? "1" : "0");		

				//准备收款人信息
				xmlMain.put("receivetype", "5");
				xmlMain.put("inputername", field_UserName);
				xmlMain.put("remark",txt_Remark.getValue().toString().trim());
				   // Multiple selections pass the StringBuffer itself; a single selection sends
				   // its id as both nosource_id and nosource_ids.
				   if(selectdata.size()>1){
					   xmlMain.put("nosource_ids", nosource_ids);
				   }else{
					   xmlMain.put("nosource_id", infodata.get("nosource_id").toString());
					   xmlMain.put("nosource_ids", infodata.get("nosource_id").toString());
				   }
						
				// Keeps the main id returned by the service, so later saves and prints refer to
				// the saved slip.
				field_Main_Id = nosourcemanage.SaveDb(xmlMain, lTable.getData());
								
				// Only "Add" and "mod" show a success message; other save types finish silently.
				if(sSaveType.equalsIgnoreCase("Add")){					
					new MessageBox("该笔待查收入已成功生成缴款书！", 3, 1).show();
				}else if(sSaveType.equalsIgnoreCase("mod")){
					new MessageBox("所选择的缴款书修改成功！", 3, 1).show();
				}
				//数据保存成功后，设置各按钮状态
				super.setAfterClickSaveEnabled();

				if(par_Main != null) par_Main.refreshDb();//利用父窗口刷新数据
				
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}finally{
				setEnabled(true);
				this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		}

}
