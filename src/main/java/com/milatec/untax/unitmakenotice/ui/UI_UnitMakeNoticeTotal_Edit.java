/*
 * Runs a dialog for entering, editing, browsing and paying a collective remittance notice together
 * with its bill-range detail rows. The constructors call init, which builds a second list (bTable)
 * for bill ranges, fetches the service bean and, depending on the save type, loads an existing
 * notice through getListInfo or adds an empty detail row. The click method reads the source
 * control's id through reflection and routes it to SaveDb, Print, PayToBank or the row add/delete
 * actions. SaveDb checks the bill rows with CheckBillDetailInput before it sends the header,
 * detail rows and bill rows to the service, and Print checks the stored bill ranges with
 * CheckBillDetailIsUsed before it prints. field_Main_Id is shared state: "-1" marks a notice
 * opened from the main window but not yet saved, and loading, saving and printing all read or
 * replace it.
 */
package com.milatec.untax.unitmakenotice.ui;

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
import com.milatec.untax.collection.ui.UI_CollectionDialog;
import com.milatec.untax.unitmakenotice.ibs.IBS_UnitMakeNoticeTotal;
import com.milatec.untax.util.CollectVerify;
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

public class UI_UnitMakeNoticeTotal_Edit extends UI_CollectionDialog{
	private static final long serialVersionUID = 1L;
	/**
	 * Service bean for loading, saving, printing and flagging notices; it is only assigned when
	 * Global.loginmode is 0.
	 */
	private IBS_UnitMakeNoticeTotal beanUnitMakeNoticeTotal;
	/**
	 * Parent list window; may be null, and each use except in PayToBank checks for that first.
	 */
	private UI_UnitMakeNoticeTotal_Main par_Main;
	/**
	 * Shows the paid state; PayToBank treats a non-empty title as "already paid".
	 */
	private FLabel lbl_FlagDisplay;
	/**
	 * Bill-range rows (type, start number, end number, money) that are saved together with the
	 * notice and summed into lbl_BillSumMoney.
	 */
	private FListPanel  bTable;
    private FLabel lbl_BillSumMoney ;
	public UI_UnitMakeNoticeTotal_Edit(UI_UnitMakeNoticeTotal_Main bgMain, String urlType, String saveType, String field_Main_id, String ReceiveType, String ReceiveTypeName)
	{
		super("集中汇缴录入", urlType, saveType, ConfigUtil.getStrViewObject("unitmakenotice", "detail_table"), 1);
		field_Main_Id = field_Main_id;
		field_ReceiveType = ReceiveType;
		lbl_ReceiveType.setTitle(ReceiveTypeName);
		
		// When bgMain is not null, init overwrites field_Main_Id with "-1" and the receive type
		// with the parent's values, so the arguments set above only last when bgMain is null.
		init(bgMain, urlType, saveType);
	}

	public UI_UnitMakeNoticeTotal_Edit(UI_UnitMakeNoticeTotal_Main bgMain, String urlType, String saveType)
	{
		super("集中汇缴录入", urlType, saveType, ConfigUtil.getStrViewObject("unitmakenotice", "detail_table"), 1);
		init(bgMain, urlType, saveType);
	}

	public void init(UI_UnitMakeNoticeTotal_Main bgMain, String urlType, String saveType)	
	{
		this.par_Main = bgMain;
		XMLData UnitMakeNoticeTotalData = new XMLData();
		try
		{
			// 创建与主表联动的 集中缴款书关联的 税票收入划分
			bTable = new FListPanel();
			// The bill list is placed inside the panel's "bTable" sub-control with a null layout,
			// so the setBounds rectangle acts as its absolute position.
			bTable.create(ConfigUtil.getStrViewObject("unitmakenoticetotal", "detail_billtable"));
			bTable.setBounds(new Rectangle(12, 0, 880, 100));
			panelOutTable = (FPanel)panel.getSubControl("bTable");
			panelOutTable.setLayout(null);
			panelOutTable.add(bTable,null);
			lbl_BillSumMoney = (FLabel)panel.getSubControl("billsummoney");

			// Every step after this runs only when Global.loginmode is 0; otherwise the bean field
			// stays null and setVisible is not called by init.
			if (Global.loginmode != 0)
				return;
			
			BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/unitmakenotice/conf/UnitMakeNoticeTotal_conf.xml");
			beanUnitMakeNoticeTotal = (IBS_UnitMakeNoticeTotal)factory.getBean("UnTax.UnitMakeNoticeTotal_Service");

			lbl_FlagDisplay = (FLabel)panel.getSubControl("flagdisplay");

			// Opening from the main window takes the receive type from it and marks the notice as
			// unsaved with "-1"; for mod and browse, getListInfo then replaces this with the real
			// id.
			if (par_Main != null){
				field_ReceiveType = par_Main.ReceiveType;
				lbl_ReceiveType.setTitle(par_Main.ReceiveTypeName);
				field_Main_Id = "-1";
			}

			// mod and browse load the selected notice; mod additionally calls resetItemCondition
			// after the data is in place.
			if (sSaveType.equalsIgnoreCase("mod") || sSaveType.equalsIgnoreCase("browse"))
			{
				getListInfo();
				
				if (sSaveType.equalsIgnoreCase("mod")){
					super.resetItemCondition();
				}
			}
			
			setListEnable();
			
			// In payment mode nothing is loaded up front: pressing Enter in the bill number field
			// looks the notice up. btn_pay is enabled only after a successful lookup and disabled
			// after a failed one, so payment can only run on a notice that passed the checks in
			// getListInfo.
			if (sSaveType.equalsIgnoreCase("paytobank"))
			{
				txt_Bill_NO.getEditor().addKeyListener(new KeyAdapter()
				{
					public void keyReleased(KeyEvent e){
						if (e.getKeyCode() == KeyEvent.VK_ENTER)
						{
							try
							{
								getListInfo();
								((javax.swing.JComponent)panel.getSubControl("btn_pay")).setEnabled(true);
							}
							catch (Exception err)
							{
								((javax.swing.JComponent)panel.getSubControl("btn_pay")).setEnabled(false);
								new MessageBox(err.getMessage(), 1, 1).show();
							}
						}
					}
				});
			}
			
			// New and re-entered notices start with one empty detail row for the user to fill in.
			if (sSaveType.equalsIgnoreCase("add") || sSaveType.equalsIgnoreCase("renew"))
				lTable.addRow(UnitMakeNoticeTotalData);

			this.setVisible(true);
		}
		catch (Exception err)
		{
			// Any failure during setup is shown in a message box; the dialog is then not made
			// visible by init, because setVisible comes after the failing step.
			new MessageBox(err.getMessage(), 1, 1).show();
		}
	}

    //获得表中数据
	private void getListInfo() throws Exception
	{
		XMLData xmlDb = new XMLData();
		if (sSaveType.equalsIgnoreCase("mod")){
			field_Main_Id = par_Main.lTable.getCurrentRow().get("chr_id").toString();
			xmlDb.put("main_id", field_Main_Id);
		}
		else if (sSaveType.equalsIgnoreCase("browse")){
			if (par_Main != null)
				field_Main_Id = par_Main.lTable.getCurrentRow().get("chr_id").toString();
			xmlDb.put("main_id", field_Main_Id);
		}
		else if (sSaveType.equalsIgnoreCase("paytobank"))
		{
			// Payment lookup first clears everything shown from a previous notice, so a failed
			// lookup leaves an empty form rather than stale data that could be paid.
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
			// An empty bill number moves focus back to the field and throws; the key listener
			// catches this, shows the message and disables btn_pay.
			if (s_Bill_no.length() == 0){
				txt_Bill_NO.setFocus();
				throw new Exception("请输入票据号码！");
			}
			xmlDb.put("bill_no", s_Bill_no);
		}
		
		List lstCurr = beanUnitMakeNoticeTotal.getCollectionList(xmlDb);

		// Only the first result is used; an empty result is reported as "notice not found".
		if (lstCurr.size() == 0)
			throw new Exception("未找到指定的缴款书！");
		
		xmlDb = (XMLData)lstCurr.get(0);
		
//		如果是缴款功能，缴款单还没有打印不能调入该单据信息.
		if (sSaveType.equalsIgnoreCase("paytobank"))
		{
			// A notice is rejected for payment only when both printflag and lateflag are "false";
			// either flag being "true" lets it load.
			if (xmlDb.get("printflag").toString().equals("false") && xmlDb.get("lateflag").toString().equals("false"))
				throw new Exception("您输入的缴款单据还没有打印，不能调入该单据信息！");

			// A notice that is already paid is still loaded but marked in red, which later blocks
			// PayToBank.
			if (xmlDb.get("payflag").toString().equals("true")){
				lbl_FlagDisplay.setForeground(Color.red);
				lbl_FlagDisplay.setTitle("已缴款");
			}
		}

		super.setBillTypeData((String)xmlDb.get("billtype_id"));

		// The loaded print flag, bill type and bill number are kept so SaveDb can tell whether the
		// user changed the bill number or type on a printed notice.
		super.sPrintFlag = xmlDb.get("printflag").toString();
		super.sOldBillType = xmlDb.get("billtype_id").toString();
		super.sOldBillNo = Util.UIValueToDBValue(xmlDb.get("bill_no"), "");

		cardList.setData(xmlDb);

		// Replaces the "" or "-1" placeholder with the stored id, which the detail queries below
		// and later print and pay calls depend on.
		field_Main_Id = (String)xmlDb.get("chr_id");
		txt_Bill_NO.setValue(xmlDb.get("bill_no"));
		lbl_Rg_Code.setTitle(xmlDb.get("rg_code").toString());
		field_EN_Id = xmlDb.get("en_id").toString();
//		显示缴款单位名称和编码    
		XMLData xmlEN = beanCollection.getEnterPriseInfo(field_EN_Id);
		tree_EN_Name.setValue(xmlEN.get("chr_name"));
		lbl_EN_Code.setTitle(xmlEN.get("chr_code").toString());
//		被代征单位
		field_Consign_EN_Id = (String)xmlDb.get("consign_en_id");
		XMLData xmlConsignEN = beanCollection.getEnterPriseInfo(field_Consign_EN_Id);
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
		super.updateConsignInfo();
		time_MakeDate.setValue(xmlDb.get("makedate"));
		cbx_PM_Name.setValue(xmlDb.get("pm_id"));
		txt_Cheque_NO.setValue(xmlDb.get("cheque_no"));

		// The total is displayed with two decimals and in Chinese capital form;
		// CheckBillDetailInput later parses this label title back to compare it with the bill
		// rows.
		double summoney = MathTool.parse((String)xmlDb.get("summoney"));
		lbl_SumMoney.setTitle(MathTool.convert(summoney, 2, true));
		lbl_CapsMoney.setTitle(MathTool.convertMoneyToChinese(summoney));
		txt_Remark.setValue(xmlDb.get("remark"));

		List lstData = beanUnitMakeNoticeTotal.getCollectDetailList(field_Main_Id);
		lTable.setData(lstData);
		// 税票收入划分
		List lstBillData=null;
		
		// Bill rows come from the allotment list when autocollectflag is "false"; any other value
		// loads the gathered list instead.
		if(xmlDb.get("autocollectflag").equals("false")){
			
			lstBillData= beanUnitMakeNoticeTotal.getCollectBillAllotListforShow(field_Main_Id);
		
		}else{
			lstBillData= beanUnitMakeNoticeTotal.getCollectBillGatherList(field_Main_Id);
		}
		
		bTable.setData(lstBillData);
		
		// Recomputes the bill total label from the rows just loaded.
		getBillSumMoney();
	}

	public void click(ActionEvent e)
	{
		String id = "";
		try
		{
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String)m.invoke(e.getSource(), null);
		}
		catch (Exception e1)
		{
			LogClient.error(e1.getMessage());
			return;
		}
		if	(id.equalsIgnoreCase("btn_save"))
			SaveDb();
		else if	(id.equalsIgnoreCase("btn_cancel"))
		{
			try
			{
				dispose();
			}
			catch (Exception err)
			{
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}
		else if	(id.equalsIgnoreCase("add_row"))
		{
			try
			{
				// A new detail row is only allowed when CheckBillTypeInfoRows passes.
				if (!CheckBillTypeInfoRows())
					return;
				try
				{
					// Ends any cell edit in progress so its value is committed before a row is
					// appended; a failure here is only printed and does not stop the add.
					lTable.stopEditing();
				}
				catch (Exception err)
				{
					System.out.println("lTable.stopEditing -> " + err.getMessage());
				}
				XMLData xmlRow = new XMLData();
				lTable.addRow(xmlRow);
			}
			catch (Exception e1)
			{
				new MessageBox(e1.getMessage(), 1, 1).show();			
			}
		}
		else if (id.equalsIgnoreCase("del_row"))
		{
			if (lTable.getCurrentRow() != null)
			{
				lTable.deleteRow(lTable.getCurrentRowIndex());
			}
			else
				new MessageBox("请选择要删除的行！", 2, 1).show();
		}
		else if (id.equalsIgnoreCase("btn_pay"))
			PayToBank();	
		// 税票收入划分
		else if(id.equalsIgnoreCase("add_gatherinfo"))
		{
			try
			{
				XMLData xmlRow = new XMLData();
				// The empty row is appended first and handed to the bill edit dialog, which fills
				// the same XMLData. If it comes back empty, the appended last row is removed
				// again; if not, the bill total is refreshed.
				bTable.addRow(xmlRow);
				
				// The filter limits selectable bills to rows with is_deleted=0 and isnotice=0,
				// plus the current bill-type condition.
				new UI_UnitMakeNoticeTotal_BillEdit(xmlRow, " and is_deleted=0 and isnotice=0" + getBillTypeWhere());

				if ( xmlRow != null && xmlRow.size() != 0)
					getBillSumMoney();
				else
					bTable.deleteRow(bTable.getRowCount() - 1);					
				
				bTable.repaint();
			}
			catch (Exception e1)
			{
				new MessageBox(e1.getMessage(), 1, 1).show();			
			}
			
		}
		else if (id.equalsIgnoreCase("del_gatherinfo"))
		{
			if (bTable.getCurrentRow() != null)
			{
				bTable.deleteRow(bTable.getCurrentRowIndex());
			}
			else
				new MessageBox("请选择要删除的票据行！", 2, 1).show();
		}
		else if(id.equalsIgnoreCase("btn_print"))
			Print();
		else if (id.equalsIgnoreCase("btn_next"))
			super.setAfterClickNextEnabled();
	}

	private void Print()
	{
		// "-1" means the notice has never been saved, so there is nothing stored to print.
		if ("-1".equals(field_Main_Id))
		{
			new MessageBox("没有任何缴款书信息，请确认！", 3, 1).show();
			return;
		}
		
		if (xmlBillType == null)
		{
			new MessageBox("没有任何票据样式信息，请确认！", 3, 1).show();
			return;
		}
        // The dialog is disabled with a wait cursor while printing; the finally block restores
        // both on every exit, including the early returns inside the try.
        this.setEnabled(false);
        this.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try
		{
//			Check Bill Verify Code
			String billtype_id = (String)xmlBillType.get("chr_id");
			String report_id = (String)xmlBillType.get("report_id");
			String s_Bill_no = txt_Bill_NO.getValue().toString().trim();
			if (!super.verifyBillNO(field_EN_Id, billtype_id, s_Bill_no))
			{
				txt_Bill_NO.setFocus();
				return;
			}
			// The flow number is the bill number without its trailing check characters; for
			// example, with BILL_NO_LENGTH 10 and BILL_NO_CHKLEN 2, "1234567890" gives "12345678".
			String s_Flow_bill_no = s_Bill_no.substring(0, BILL_NO_LENGTH - BILL_NO_CHKLEN);

//			 Check Bill Detail Bill is Used
			if ( !this.CheckBillDetailIsUsed(billtype_id,s_Flow_bill_no) )
				return ;
            String main_id = field_Main_Id;
            String sIen_id = field_EN_Id;

            XMLData xmlFlag = new XMLData();
            xmlFlag.put("main_id",main_id);
            xmlFlag.put("billtype_id",billtype_id);
            xmlFlag.put("bill_no",s_Bill_no);
            xmlFlag.put("flow_bill_no",s_Flow_bill_no);
            if (par_Main != null)
                xmlFlag.put("ModuleID", par_Main.getModuleID());
            xmlFlag.put("en_id",sIen_id);
            // The print state is recorded through the service before the report is printed;
            // ModuleID is only sent when there is a parent window.
            beanUnitMakeNoticeTotal.PrintCollect(xmlFlag);

			super.printCollectData(main_id, s_Bill_no, report_id);
            
			new MessageBox("当前缴款书打印完毕！", 3, 1).show();
			// After printing, the parent list is refreshed; in add mode the follow-up controls are
			// enabled through setAfterClickNextEnabled.
			if (par_Main != null)
			{
				par_Main.refreshDb();
				if (sSaveType.equalsIgnoreCase("add"))
				{
					super.setAfterClickNextEnabled();
				}
			}
         }
         catch ( BeansException e )
         {
            System.out.println("err : " + e.toString());
            new MessageBox(e.getMessage(), 1, 1).show();
            return;
         }
         catch ( Exception e )
         {
            System.out.println("err : " + e.toString());
            new MessageBox(e.getMessage(), 1, 1).show();
            return;
         }
         finally
         {
        	this.setEnabled(true);
        	this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
         }
		
	}
	
	private void PayToBank()
    {
        this.setEnabled(false);
        this.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        try
        {
            // The label title is non-empty once the loaded notice is paid ("已缴款").
            if (lbl_FlagDisplay.getTitle().length() != 0)
            {
                new MessageBox("当前缴款书已经缴款，您不需要再次执行缴款功能！", 2, 1).show();
                return;
            }

            XMLData xmlFlag = new XMLData();
            // Sets payflag to "1" and stamps paydate through the generic flag call. ModuleID is
            // read from par_Main and par_Main is refreshed afterwards, so this path assumes a
            // parent window.
            xmlFlag.put("flagfield","payflag");
            xmlFlag.put("flagfielddate","paydate");
            xmlFlag.put("flagvalue","1");
            xmlFlag.put("main_id",field_Main_Id);
            xmlFlag.put("ModuleID", par_Main.getModuleID());
            xmlFlag.put("en_id",field_EN_Id);
            beanUnitMakeNoticeTotal.setCollectionFlag(xmlFlag);
            // The label is set locally after success, so a second click on btn_pay is refused
            // without another lookup.
            lbl_FlagDisplay.setForeground(Color.red);
            lbl_FlagDisplay.setTitle("已缴款");
            new MessageBox("当前缴款书缴款成功！", 3, 1).show();
            par_Main.refreshDb();
        }
        catch (Exception err)
        {
            new MessageBox(err.getMessage(), 1, 1).show();
		}
		finally
        {
            this.setEnabled(true);
            this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }	
	
	private void SaveDb()
    {
        this.setEnabled(false);
        this.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        try
        {
            try
            {
                // Commits a pending cell edit so DataCheck and the saved detail rows see the last
                // value typed.
                lTable.stopEditing();
            }
            catch (Exception err)
            {
                System.out.println("lTable.stopEditing -> " + err.getMessage());
            }

            if (!super.DataCheck())
                return;

            String billtype_id = (xmlBillType == null) ? "" : (String)xmlBillType.get("chr_id");
            String s_Bill_no = txt_Bill_NO.getValue().toString().trim();

            XMLData xmlMain = new XMLData();
            xmlMain.put("savetype",sSaveType);
            xmlMain.put("main_id",field_Main_Id);
            xmlMain.put("billtype_id",xmlBillType.get("chr_id"));
            xmlMain.put("bill_no",s_Bill_no);
            xmlMain.put("flow_bill_no","");

            // For re-entered or already printed notices, the bill number is checked again only if
            // it or the bill type differs from the loaded values, and flow_bill_no is derived from
            // it. Otherwise flow_bill_no stays "".
            if (sSaveType.equalsIgnoreCase("renew") || sPrintFlag.equals("true"))
            {
                if (!sOldBillNo.equals(s_Bill_no) || !sOldBillType.equals(billtype_id))
                {
                    if (!verifyNoticeBillNO(field_EN_Id, billtype_id, s_Bill_no))
                    {
                        txt_Bill_NO.setFocus();
                        return;
                    }
                }
                xmlMain.put("flow_bill_no",s_Bill_no.substring(0, BILL_NO_LENGTH - BILL_NO_CHKLEN));
            }
            xmlMain.put("verify_no","-1");
            xmlMain.put("en_id",field_EN_Id);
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
            // The checkbox Boolean is stored as "1" or "0".
            xmlMain.put("isconsign",(((Boolean)chk_IsConsign.getValue()).booleanValue()) ? "1" : "0");
            xmlMain.put("receivetype",field_ReceiveType);
            xmlMain.put("inputername",field_UserName);
            xmlMain.put("remark",txt_Remark.getValue().toString().trim());
            if (par_Main != null)
                xmlMain.put("ModuleID", par_Main.getModuleID());
                        
        
    		// 取出明细中税票收入划分信息
    		List table_billlist=bTable.getData();
    		// 重新检查明细中，是否已经没有票据信息。
    		if (table_billlist == null || table_billlist.size() == 0)
    			throw new Exception("必须填写汇缴单据明细！");
    		// 检查明细票据的录入及重复
    		if(!CheckBillDetailInput())
    			return;
            // Before this call, the code requires at least one bill row and runs
            // CheckBillDetailInput. The service returns the saved notice id, which replaces "-1"
            // so that Print can run afterwards.
            field_Main_Id = beanUnitMakeNoticeTotal.SaveCollectDb(xmlMain, lTable.getData(),table_billlist);
            
            // 保存缴款人信息
            savePayerInfo();

            // The success message depends on the save type, compared without regard to case.
            if (sSaveType.equalsIgnoreCase("Add"))
                new MessageBox("该缴款单据增加成功！", 3, 1).show();
            else if (sSaveType.equalsIgnoreCase("Renew"))
                new MessageBox("该缴款单据补录成功！", 3, 1).show();
            else
                new MessageBox("该缴款单据修改成功！", 3, 1).show();
            
            super.setAfterClickSaveEnabled();
            if (par_Main != null)
                par_Main.refreshDb();
        }
        catch (Exception err)
        {
            new MessageBox(err.getMessage(), 1, 1).show();
        }
        finally
        {
            this.setEnabled(true);
            this.setCursor(new Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        }
    }

	/**
	 * Validates the bill number format only: the configured widths must be sane and the length
	 * exact. The trailing BILL_NO_CHKLEN characters must equal the code CollectVerify derives from
	 * the leading part; with BILL_NO_CHKLEN 0 only the length is checked.
	 */
	public boolean verifyNoticeBillNO(String As_IEN_ID, String As_Billtype_id, String As_Bill_no)
    throws Exception
    {
        if (BILL_NO_LENGTH <= 0 || BILL_NO_LENGTH <= BILL_NO_CHKLEN)
        {
            new MessageBox("票号宽度设置有问题，请与管理员联系！", 3, 1).show();
            return false;
        }

        if (As_Bill_no.length() != BILL_NO_LENGTH)
        {
            new MessageBox("票据编号宽度不够(" + String.valueOf(BILL_NO_LENGTH) + "位)！", 2, 1).show();
            return false;
        }

        String s_Verify_bill_no;
        String s_Flow_bill_no = As_Bill_no.substring(0, BILL_NO_LENGTH - BILL_NO_CHKLEN);

        if (BILL_NO_CHKLEN != 0)
        {
            s_Verify_bill_no = As_Bill_no.substring(BILL_NO_LENGTH - BILL_NO_CHKLEN, BILL_NO_LENGTH);
            if (!s_Verify_bill_no.equals(CollectVerify.getBillVerifyCode(s_Flow_bill_no, BILL_NO_CHKLEN)))
            {
                new MessageBox("票据检验码错，请确认票号输入正确！", 3, 1).show();
                return false;
            }
        }

        return true;
    }
	
	/**
	 * Only resolves and prints the source control id; no key is acted on here.
	 */
	public void keyPressed(KeyEvent e)
	{
		String id = "";
		try
		{
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String)m.invoke(e.getSource(), null);
		}
		catch (Exception e1)
		{
			LogClient.error(e1.getMessage());
			return;
		}
		System.out.println("id -> " + id);
	}
	
	/**
	 * Validates every bill row before saving: the type, start number, end number and money must
	 * all be present, and the range must be usable according to the bill service. Same-type ranges
	 * must not overlap, and the row money must add up to the notice total. It returns false after
	 * showing a message for the first failing row.
	 */
	public boolean CheckBillDetailInput()
	throws Exception
	{
		XMLData xmlTmp = null;
		
		//1、核对票据起始号、终止票号的可用性（调用BillPubManage_Services方法）
		//2、核对明细票号区间是否相互重复及合计金额
		IBS_BillPubManage beanBillIO =null;
		// The bill service comes from the local bean factory when loginmode is 0 and from the
		// offline server session otherwise.
		if(Global.loginmode==0)
		{
			BeanFactory beanfactory=BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml");
			beanBillIO = (IBS_BillPubManage)beanfactory.getBean("UnTax.BillPubManage_Service");
		}
		else
		{
			beanBillIO = (IBS_BillPubManage)SessionUtil.getOffServerBean("UnTax.Off_BillPubManage_Service");
		}
		double db_Money = 0.00,db_ItemMoney = 0.00;
		for (int i =0; i<bTable.getData().size(); i++)
		{
			xmlTmp = (XMLData)bTable.getData().get(i);

			String s_billtype_id = (String)xmlTmp.get("billtype_id");
			if ( s_billtype_id == null || s_billtype_id.equals(""))
			{
				new MessageBox("明细汇缴票据第" + String.valueOf(i+1) + "行没有选择票据名称，请选择！", 2, 1).show();
				return false;
			}
			String s_bgn_no =  (String)xmlTmp.get("bg_bill_no");
			String s_end_no = (String)xmlTmp.get("en_bill_no");
			if ( s_bgn_no == null || s_bgn_no.equals(""))
			{
				new MessageBox("明细汇缴票据第" + String.valueOf(i+1) + "行没有录入起始票号，请检查！", 2, 1).show();
				return false;
			}
			if ( s_end_no == null || s_end_no.equals(""))
			{
				new MessageBox("明细汇缴票据第" + String.valueOf(i+1) + "行没有录入终止票号，请检查！", 2, 1).show();
				return false;
			}
			if ( xmlTmp.get("bill_money") == null || xmlTmp.get("bill_money").equals(""))
			{
				new MessageBox("明细汇缴票据第" + String.valueOf(i+1) + "行没有填票据金额，请检查！", 2, 1).show();
				return false;
			}
			if ( xmlTmp.get("bill_money") != null )
			{
				db_Money = MathTool.add(db_Money,MathTool.parse(xmlTmp.get("bill_money").toString()));
			}

			//检查票号区间是否可用
			if (! beanBillIO.checkBillAreaCanUsed(s_billtype_id,field_EN_Id,Global.getUserId(),s_bgn_no,s_end_no))
			{
				new MessageBox("明细汇缴票据第" + String.valueOf(i+1) + "行票号区间不可用，请检查！", 3, 1).show();
				return false;
			}

			// Each row is compared only with later rows, so each pair is checked once. Ranges are
			// compared as strings, which matches numeric order only for numbers of equal width.
			// For example, 0001–0010 against 0005–0020 of the same type overlaps because 0010 lies
			// inside the second range.
			for (int j =i+1; j<bTable.getData().size(); j++)	
			{
//				检查字段中的自身区间是否重合
				XMLData xmlTmp_compare = (XMLData)bTable.getData().get(j);
				String s_compare_billtypeid = (String)xmlTmp_compare.get("billtype_id");
				String s_compare_bg_no = (String)xmlTmp_compare.get("bg_bill_no");
				String s_compare_en_no = (String)xmlTmp_compare.get("en_bill_no");
				if (s_billtype_id.equals(s_compare_billtypeid) && (((s_bgn_no.compareTo(s_compare_bg_no) >= 0) && (s_bgn_no.compareTo(s_compare_en_no) <= 0)) || 
								((s_end_no.compareTo(s_compare_bg_no) >= 0) && (s_end_no.compareTo(s_compare_en_no) <= 0)) || 
								((s_bgn_no.compareTo(s_compare_bg_no) < 0) && (s_end_no.compareTo(s_compare_en_no) > 0))))
				{
					new MessageBox("明细汇缴票据第" + String.valueOf(i+1) + "行票号区间相互重复，请检查！", 3, 1).show();
					return false;
				}
			}			
		}
		//		合计金额比较
		db_ItemMoney = MathTool.parse(lbl_SumMoney.getTitle());
		// Totals may differ by at most 0.001; for example, a total of 100.00 against rows of 60.00
		// and 40.00 passes.
		if ( Math.abs(MathTool.sub(db_ItemMoney, db_Money)) > 0.001)
		{
			new MessageBox("集中缴款书合计金额与明细票据合计金额不等，请检查！", 3, 1).show();
			return false;
		}
		return true;
	}
	// 判断详细票据是否存在在使用中
	public boolean CheckBillDetailIsUsed(String main_billtype_id, String main_flowbillno)
    throws Exception
	{
		//		核对明细票号区间的可用性，以及是否与汇总缴款书票号重复
		XMLData xmlTmp = null;
		// The bill service is chosen by loginmode, the same way as in CheckBillDetailInput.
		IBS_BillPubManage beanBillIO =null;
		if(Global.loginmode==0)
		{
			BeanFactory beanfactory=BeanFactoryUtil.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml");
			beanBillIO = (IBS_BillPubManage)beanfactory.getBean("UnTax.BillPubManage_Service");
		}
		else
		{
			beanBillIO = (IBS_BillPubManage)SessionUtil.getOffServerBean("UnTax.Off_BillPubManage_Service");
		}
		// Checks the bill rows stored for the saved notice, not the rows currently shown in
		// bTable.
		List lstBillAllot = beanUnitMakeNoticeTotal.getCollectBillAllotList(field_Main_Id);

		for (int i = 0; i < lstBillAllot.size(); i++)
		{
			xmlTmp = (XMLData)lstBillAllot.get(i);

			String s_billtype_id = (String)xmlTmp.get("billtype_id");
			String s_bgn_no =  (String)xmlTmp.get("bg_bill_no");
			String s_end_no = (String)xmlTmp.get("en_bill_no");	
			if (! beanBillIO.checkBillAreaCanUsed(s_billtype_id,field_EN_Id,Global.getUserId(),s_bgn_no,s_end_no))
			{
				new MessageBox("明细汇缴票据第" + String.valueOf(i+1) + "行票号区间不可用，请检查！", 3, 1).show();
				return false;
			}

			// 判断明细票号区间与汇总缴款书使用的票据类型/票号是否重合
			if ((main_billtype_id.equals(s_billtype_id) && ((Long.parseLong(main_flowbillno) - Long.parseLong(s_bgn_no)) >= 0) && ((Long.parseLong(main_flowbillno) - Long.parseLong(s_end_no)) <= 0)))
			{
				new MessageBox("明细汇缴票据第" + String.valueOf(i+1) + "行票号区间与汇总缴款书票号重复，请检查！", 3, 1).show();
				return false;
			}
		}
		return true;
	}
	/**
	 * 获取票据汇总金额
	 */
	public void getBillSumMoney(){
		// Skipped when the "billsummoney" lookup in init gave null; otherwise the bill_money
		// column of bTable is summed and shown with two decimals.
		if(lbl_BillSumMoney != null){
			lbl_BillSumMoney.setTitle(MathTool.convert(getListSumMoney(bTable.getData(), "bill_money"),2,true));
		}
	}
}
