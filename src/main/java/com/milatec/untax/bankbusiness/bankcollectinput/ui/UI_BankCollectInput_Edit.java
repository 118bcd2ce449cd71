/*
 * A Swing dialog for entering, browsing and printing direct-remittance (直接解缴) bank collection
 * records, built on UI_CollectionDialog. The constructor gets the IBS_BankCollectInput service
 * from a Spring bean factory and wires the form controls. In "reqMod" or "browse" mode it loads an
 * existing record through getListInfo; in "reqsub" or "renew" mode it starts the detail table with
 * one empty row. Button clicks reach click(), which dispatches on the source control's id to
 * SaveDb, Print, row editing or enrolment. field_Main_Id, inc_status and sSaveType are shared
 * across these methods, so a save must happen before printing has a record id to work with.
 */
package com.milatec.untax.bankbusiness.bankcollectinput.ui;

import com.milatec.pf.control.FCheckBox;
import com.milatec.pf.control.FFlowLayoutPanel;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.framework.systemmanager.IModule;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.bankbusiness.bankcollectinput.ibs.IBS_BankCollectInput;
import com.milatec.untax.collection.ui.UI_CollectionDialog;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.MathTool;
import com.milatec.untax.util.RefValueChange;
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

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;

/**
 * 直接解缴录入
 */
public class UI_BankCollectInput_Edit extends UI_CollectionDialog implements
		IModule {
	private static final long serialVersionUID = 919699818180573049L;
	/**
	 * Resolved in the constructor from BankCollectInput_conf.xml; every lookup, save, print flag
	 * and enterprise id in this dialog goes through it.
	 */
	private IBS_BankCollectInput beanBankCollectInput;
	/**
	 * Parent list window. getListInfo reads its current row's chr_id, and successful saves and
	 * prints call its refreshDb when it is non-null.
	 */
	private UI_BankCollectInput_Main par_Main;
	/**
	 * Cleared at each lookup; in "paytobank" lookups it shows a red "已缴款" when the found record's
	 * payflag is "true".
	 */
	private FLabel lbl_FlagDisplay;
	protected String isenrol = "0";
	/**
	 * Sent as "incomestatus" by SaveDb. It starts at "5", and the enrol button sets it to "3"
	 * before saving; nothing here sets it back, so later saves in the same dialog also send "3".
	 */
	private String inc_status = "5";
	/**
	 * Shown and read only when Util.getuntax_bankgatherchangetime() returns "1"; otherwise SaveDb
	 * sends the current time as paydate.
	 */
	private FTimeChooser time_PayDate = null;


	/**
	 * saveType picks the mode and is compared case-insensitively throughout; urlType is only
	 * passed on to the base dialog.
	 */
	public UI_BankCollectInput_Edit(UI_BankCollectInput_Main bgMain,
			String urlType, String saveType) {
		super(1, "直接解缴录入", urlType, saveType, ConfigUtil.getStrViewObject("straightdeal",
				"detail_table"));
		this.setTitle("银行代收");
		this.par_Main = bgMain;
		// The module id is copied from the parent list when one is given; Print later reads it
		// from the parent directly.
		if (this.par_Main != null)
			this.setModuleID(this.par_Main.getModuleID());
		// 新增时明细表的初始空行
		XMLData StraightDealData = new XMLData();
		try {
			BeanFactory factory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/bankbusiness/bankcollectinput/conf/BankCollectInput_conf.xml");
			this.beanBankCollectInput = (IBS_BankCollectInput) factory
					.getBean("UnTax.BankCollectInput_Service");
			
			// Controls are looked up by id on the panel built by the base class; any exception
			// here or further on is caught below and shown in a message box.
			lbl_FlagDisplay = (FLabel) panel.getSubControl("flagdisplay");
			reqBillTypeTitle = (FLabel) panel.getSubControl("noticetitle");
			reqBillTypeTitle.setCursor(Cursor
					.getPredefinedCursor(Cursor.HAND_CURSOR));
			reqBillTypeTitle
					.setText("<html><u>请选择通知单样式</u></html>");
			reqBillTypeTitle.addMouseListener(new RefMouseAdapter(this));
			reqBillTypeTitle.setVisible(false);
			this.chk_IsConsign.setVisible(true);
			txt_Req_NO = (FTextField) panel.getSubControl("req_no");
			txt_Req_NO.setVisible(false);
			is_Notice = (FCheckBox) panel.getSubControl("isnotice");
			// Receive type "1" marks direct remittance and is sent with lookups and saves.
			field_ReceiveType = "1"; // 1-直接解缴
			lbl_ReceiveType.setTitle("直接解缴");
			// "-1" means no record is loaded yet; Print refuses to run while the id is still "-1".
			field_Main_Id = "-1";
			file_title = (FLabel)panel.getSubControl("file_title");
			file_title.setVisible(false);

			time_PayDate = (FTimeChooser)panel.getSubControl("paydate");
			if("1".equals(Util.getuntax_bankgatherchangetime()))
			{
				time_PayDate.setVisible(true);
				time_PayDate.setValue(DateTimeUtils.getNowStrTime());
			}
			else
				time_PayDate.setVisible(false);

			is_Notice.addValueChangeListener(new RefValueChange(this));
			// Existing records are loaded before setListEnable so that the enabled state applies
			// to the filled form.
			if (sSaveType.equalsIgnoreCase("reqMod")
					|| sSaveType.equalsIgnoreCase("browse")) {
				getListInfo();
				super.resetItemCondition();
			}
			this.setListEnable();

			// New-record modes begin with one blank detail row.
			if (sSaveType.equalsIgnoreCase("reqsub")
					|| sSaveType.equalsIgnoreCase("renew")) {
				lTable.addRow(StraightDealData);
			}

			this.setVisible(true);

		} catch (Exception err) {
			new MessageBox(err.getMessage(), 1, 1).show();
		}

	}

	// --------------------------------------------------------------------------
	private void getListInfo() throws Exception {
		XMLData xmlDb = new XMLData();
		if (sSaveType.equalsIgnoreCase("reqmod")) {
			field_Main_Id = par_Main.lTable.getCurrentRow().get("chr_id")
					.toString();
			xmlDb.put("main_id", field_Main_Id);
		} else if (sSaveType.equalsIgnoreCase("browse")) {
			field_Main_Id = par_Main.lTable.getCurrentRow().get("chr_id")
					.toString();
			xmlDb.put("main_id", field_Main_Id);
		} else if (sSaveType.equalsIgnoreCase("paytobank")) {
			// paytobank clears the previous record's fields first, so a failed lookup leaves the
			// form blank rather than stale.
			field_EN_Id = "";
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
			// An empty bill number moves the focus back and aborts the lookup.
			if (s_Bill_no.length() == 0) {
				txt_Bill_NO.setFocus();
				throw new Exception("请输入票据号码！");
			}
			xmlDb.put("bill_no", s_Bill_no);
			xmlDb.put("receivetype", field_ReceiveType);
		}

		lbl_FlagDisplay.setTitle("");
		List lstCurr = beanBankCollectInput
				.getCollectionList(xmlDb);
		// Zero rows is an error; when several rows come back, only the first is used.
		if (lstCurr.size() == 0) {
			throw new Exception("未找到指定的缴款书！");
		}
		xmlDb = (XMLData) lstCurr.get(0);

		if (sSaveType.equalsIgnoreCase("paytobank")) {
			// Rejected only when both printflag and lateflag are "false"; for example printflag
			// "false" with lateflag "true" is accepted.
			if((xmlDb.get("printflag").toString().equals("false")) && (xmlDb.get("lateflag").toString().equals("false"))){
				throw new Exception("您输入的缴款单据还没有打印，不能调入该单据信息！");
			}
			// An already paid record is only marked on the label and is still loaded.
			if (xmlDb.get("payflag").toString().equals("true")) {
				lbl_FlagDisplay.setForeground(Color.red);
				lbl_FlagDisplay.setTitle("已缴款");
			}
		}

		// 初始化单据样式信息
		super.setBillTypeData((String) xmlDb.get("billtype_id"));

		// 缴款书表头
		cardList.setData(xmlDb);
		// The id is taken from the fetched record, so in paytobank mode it is replaced by the
		// found record's id.
		field_Main_Id = (String) xmlDb.get("chr_id");
		txt_Bill_NO.setValue(xmlDb.get("bill_no"));
		lbl_Rg_Code.setTitle(xmlDb.get("rg_code").toString());

		// 1) 征收单位
		field_EN_Id = xmlDb.get("consignee_en_id").toString();
		XMLData xmlEN = beanCollection
				.getEnterPriseInfo(field_EN_Id);
		tree_EN_Name.setValue(xmlEN.get("chr_name"));
		lbl_EN_Code.setTitle((String) xmlEN.get("chr_code"));

		// 2) 缴款单位
		field_Consign_EN_Id = (String) xmlDb
				.get("consign_en_id");
		XMLData xmlConsignEN = beanCollection
				.getEnterPriseInfo(field_Consign_EN_Id);
		field_Consign_EN_Name = (String) xmlConsignEN
				.get("chr_name");
		field_Consign_EN_Code = (String) xmlConsignEN
				.get("chr_code");

		// 汇缴人编码
		this.txt_PayerID.setValue(xmlDb.get("payerid"));
		this.txt_ReceiverID.setValue(xmlDb.get("receiverid"));
		// 汇缴人
		this.txt_Payer.setValue(xmlDb.get("payer"));
		this.txt_Receiver.setValue(xmlDb.get("receiver"));
		// 银行帐号
		this.txt_PayerAccount.setValue(xmlDb.get("payeraccount"));
		this.txt_ReceiverAccount.setValue(xmlDb.get("receiveraccount"));
		// 开户银行
		this.txt_PayerBank.setValue(xmlDb.get("payerbank"));
		this.txt_ReceiverBank.setValue(xmlDb.get("receiverbank"));

		this.chk_IsConsign.setValue(xmlDb.get("isconsign"));
		// paydate is loaded only when the pay-date switch is on, which matches when the chooser is
		// visible.
		if("1".equals(Util.getuntax_bankgatherchangetime()))
			time_PayDate.setValue(xmlDb.get("paydate"));
		super.updateConsignInfo();
		time_MakeDate.setValue(xmlDb.get("makedate"));

		// 缴款方式编码
		this.cbx_PM_Name.setValue(xmlDb.get("pm_id"));
		// With no payment method selected, the cheque field visibility and the enrol button are
		// left as they were.
		if (this.cbx_PM_Name.getValue() == null
				|| "".equals(this.cbx_PM_Name.getValue())) {
		} else {
			// The cheque number and the enrol button are shown or enabled only when the selected
			// method's is_cash is "0"; for example is_cash "1" hides the cheque field and disables
			// enrol.
			this.txt_Cheque_NO.setVisible("0".equals(this.cbx_PM_Name
					.getSelectedData().get("is_cash")));
			this.txt_Cheque_NO.setValue(xmlDb.get("cheque_no"));
			FFlowLayoutPanel flpanel = (FFlowLayoutPanel) panel.getSubControl("panel_button");
			if (flpanel.getSubControl("btn_enrol") != null) {
				((JComponent) flpanel.getSubControl("btn_enrol")).setEnabled("0".equals(this.cbx_PM_Name
						.getSelectedData().get("is_cash")));
			}
			// Browse mode hides the enrol button whatever the payment method is.
			if (this.sSaveType.equalsIgnoreCase("browse")) {
				if (flpanel.getSubControl("btn_enrol") != null)
					((JComponent) flpanel
							.getSubControl("btn_enrol")).setVisible(false);
			}
		}
		// 支票号码
		this.txt_Cheque_NO.setValue(xmlDb.get("cheque_no"));

		// 合计金额
		double summoney = MathTool.parse((String) xmlDb.get("summoney"));

		// 合计金额及大写
		this.lbl_SumMoney.setTitle(MathTool.convert(summoney, 2, true));
		// summoney arrives as a string; it is shown with two decimals and again in Chinese capital
		// amount form.
		this.lbl_CapsMoney.setTitle(MathTool.convertMoneyToChinese(summoney));
		this.txt_Remark.setValue(xmlDb.get("remark"));
		// 是否通知
		if(xmlDb.get("req_billtype_id")!= null && xmlDb.get("req_billtype_id")!= null && !xmlDb.get("req_billtype_id").equals("") &&!xmlDb.get("req_billtype_id").equals("null"))
		{
			is_Notice.setValue(Boolean.TRUE);
			this.reqBillTypeTitle.setVisible(true);
			this.txt_Req_NO.setVisible(true);
			setReqBillData((String) xmlDb.get("req_billtype_id"));
			txt_Req_NO.setValue(xmlDb.get("req_bill_no"));
		}

		// 条目信息
		List lstData = beanBankCollectInput
				.getDetailList(field_Main_Id);
		lTable.setData(lstData);

	}

	/**
	 * The control id is read by reflection, by calling getId() on the event source; if that fails,
	 * the click is logged and ignored. Ids are matched case-insensitively.
	 */
	public void click(ActionEvent e) {
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", (Class[]) null);
			id = (String) m.invoke(e.getSource(), (Object[]) null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

		if (id.equalsIgnoreCase("btn_save")) {
			// 保存
			SaveDb();
		} else if (id.equalsIgnoreCase("btn_cancel")) {
			try {
				this.dispose();
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		} else if (id.equalsIgnoreCase("add_row")) {
			try {
				try {
					// Commits any cell still being edited before the new row is added; a failure
					// here is only printed.
					lTable.stopEditing();
				} catch (Exception err) {
					System.out.println("lTable.stopEditing -> "
							+ err.getMessage());
				}

				XMLData xmlRow = new XMLData();
				lTable.addRow(xmlRow);
			} catch (Exception e1) {
				new MessageBox(e1.getMessage(), 1, 1).show();
				return;
			}

		} else if (id.equalsIgnoreCase("del_row")) {
			// Deleting needs a selected row; otherwise the user gets a warning.
			if (lTable.getCurrentRow() != null) {
				lTable.deleteRow(lTable.getCurrentRowIndex());
			} else {
				new MessageBox("请选择要删除的行！", 2, 1).show();
			}
		} else if (id.equalsIgnoreCase("btn_print")) {
			Print();
		} else if (id.equalsIgnoreCase("btn_enrol")) {
			// Enrolment saves with income status "3" and then disables the enrol button even when
			// the save failed or returned early, because SaveDb handles its own errors.
			this.inc_status = "3";
			SaveDb();
			FFlowLayoutPanel flpanel = (FFlowLayoutPanel) panel.getSubControl("panel_button");
			if (flpanel.getSubControl("btn_enrol") != null)
				((JComponent) flpanel.getSubControl("btn_enrol")).setEnabled(false);

		} 
		else if (id.equalsIgnoreCase("btn_next")) {
			super.setAfterClickNextEnabled();
		}

	}

	// --------------------------------------------------------------------------
	private void PayToBank() {
		// The window is disabled with a wait cursor for the send; the finally block restores it
		// even on the early return after a failed DataCheck.
		this.setEnabled(false);
		this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			try {
				lTable.stopEditing();
			} catch (Exception err) {
				System.out.println("lTable.stopEditing -> " + err.getMessage());
			}

			// 数据检查
			if (!super.DataCheck())
				return;
			// Sends the currently loaded record, identified by field_Main_Id, after the table edit
			// is committed and the data is checked.
			super.putCollectDataToUntax(this.field_Main_Id);

			new MessageBox("当前缴款书发送成功！", 3, 1).show();

			if (this.par_Main != null)
				this.par_Main.refreshDb();

		} catch (Exception err) {
			new MessageBox(err.getMessage(), 1, 1).show();
			return;
		} finally {
			this.setEnabled(true);
			this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	// --------------------------------------------------------------------------
	private void SaveDb() {

		// Commits edits and validates the form, then builds the header from the form fields. It
		// saves the header with the detail rows through the service and keeps the returned main id
		// for later prints.
		this.setEnabled(false);
		this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			try {
				lTable.stopEditing();
			} catch (Exception err) {
				System.out.println("lTable.stopEditing -> " + err.getMessage());
			}

			// 数据检查
			if (!super.DataCheck())
				return;

			// Used only for the bill number check in mod and renew modes.
			String billtype_id = (xmlBillType == null) ? "" : (String) this.xmlBillType.get("chr_id");
			String s_Bill_no = this.txt_Bill_NO.getValue().toString().trim();

			// 选择了通知单时，检查通知单号的长度
			if (is_Notice.getValue().equals(Boolean.TRUE)) {
				String s_req_no = txt_Req_NO.getValue().toString().trim();
				int req_bill_length = Util.ObjToInt(reqBillType.get("bill_totallen"),0);
				if (s_req_no.length() != req_bill_length) {
					new MessageBox("录入的通知单号宽度不够(" + String.valueOf(req_bill_length) + "位)！",
							2, 1).show();
					return;
				}
			}
			// 缴款书表头
			XMLData xmlMain = new XMLData();
			xmlMain.put("savetype", this.sSaveType);
			xmlMain.put("main_id", this.field_Main_Id);
			xmlMain.put("billtype_id", xmlBillType.get("chr_id"));
			xmlMain.put("bill_no", s_Bill_no);
			// flow_bill_no stays empty except in mod and renew mode, where it is the bill number
			// without its check digits. For example, BILL_NO_LENGTH 10 with BILL_NO_CHKLEN 2 keeps
			// the first 8 characters.
			xmlMain.put("flow_bill_no", "");
			if (sSaveType.equalsIgnoreCase("mod") || sSaveType.equalsIgnoreCase("renew")) {
				if (!this.verifyBillNO(this.field_EN_Id, billtype_id,s_Bill_no)) {
					this.txt_Bill_NO.setFocus();
					return;
				}
				xmlMain.put("flow_bill_no", s_Bill_no.substring(0,BILL_NO_LENGTH-BILL_NO_CHKLEN));
			}

			xmlMain.put("verify_no", "-1");
			xmlMain.put("en_id", this.field_EN_Id);
			xmlMain.put("consign_en_id", this.field_Consign_EN_Id);
			xmlMain.put("pm_id", this.cbx_PM_Name.getValue());
			xmlMain.put("cheque_no", this.txt_Cheque_NO.getValue().toString().trim());
			xmlMain.put("makedate", this.time_MakeDate.getValue().toString());

			// 缴款人
			xmlMain.put("payerid", this.txt_PayerID.getValue());
			xmlMain.put("payer", this.txt_Payer.getValue());

			// 缴款人银行账号
			xmlMain.put("payeraccount", this.txt_PayerAccount.getValue().toString());
			// 缴款人开户银行
			xmlMain.put("payerbank", this.txt_PayerBank.getValue().toString());
			xmlMain.put("incomestatus", this.inc_status);
			// 收款人
			xmlMain.put("receiverid", this.txt_ReceiverID.getValue());
			xmlMain.put("receiver", this.txt_Receiver.getValue());

			// 收款单位
			xmlMain.put("receiveraccount",this.txt_ReceiverAccount.getValue());
			xmlMain.put("receiverbank", this.txt_ReceiverBank.getValue());
			// The consign checkbox's Boolean is stored as "1" or "0".
			xmlMain.put("isconsign", ((Boolean) this.chk_IsConsign.getValue()).booleanValue() ? "1" : "0");// 代征
			xmlMain.put("receivetype", this.field_ReceiveType);	
			// 录入人
			xmlMain.put("inputername", this.field_UserName);
			xmlMain.put("remark", this.txt_Remark.getValue().toString().trim());

			// Pay date comes from the chooser only when the pay-date switch is "1"; otherwise the
			// save time is used.
			if("1".equals(Util.getuntax_bankgatherchangetime()))
				xmlMain.put("paydate", this.time_PayDate.getValue().toString());
			else
				xmlMain.put("paydate", DateTimeUtils.getNowStrTime());
			// 通知单
			if (is_Notice.getValue().equals(Boolean.TRUE)) { 
				xmlMain.put("reqbilltype_id", this.reqBillType.get("chr_id"));
				xmlMain.put("reqbill_no", txt_Req_NO.getValue().toString().trim()); 

			}

			xmlMain.put("ModuleID", this.getModuleID());
			// The service returns the saved main id, and it is stored so that Print works on the
			// saved record.
			this.field_Main_Id = this.beanBankCollectInput.SaveDb(
					xmlMain, (List) lTable.getData());

			// Only "reqSub" mode reports a successful collection; all other modes report a
			// modification.
			if (sSaveType.equalsIgnoreCase("reqSub")) {
				new MessageBox("该缴款单据代收成功！", 3, 1).show();
			} else {
				new MessageBox("该缴款单据修改成功！", 3, 1).show();
			}

			this.setAfterClickSaveEnabled();
			if (this.par_Main != null)
				this.par_Main.refreshDb();

		} catch (Exception err) {
			// On failure the error is shown and the buttons are reset just as after a success;
			// finally re-enables the window.
			new MessageBox(err.getMessage(), 1, 1).show();
			// 不管成功还是失败,都显示按钮
			this.setAfterClickSaveEnabled();
			return;
		} finally {
			this.setEnabled(true);
			this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}

	}

	/**
	 * Resolves the source id the same way as click but only prints it.
	 */
	public void keyPressed(KeyEvent e) {
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", (Class[]) null);
			id = (String) m.invoke(e.getSource(), (Object[]) null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

		System.out.println("id -> " + id);

	}

	// -------------------------------------------------------------------------
	private void Print() {
		if ("-1".equals(this.field_Main_Id)) {
			new MessageBox("没有任何缴款书信息，请确认！", 3, 1).show();
			return;
		}
		if (xmlBillType == null) {
			new MessageBox("没有任何票据样式信息，请确认！", 3, 1).show();
			return;
		}
		this.setEnabled(false);
		this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {

			String billtype_id = (String) xmlBillType.get("chr_id");
			String report_id = (String) xmlBillType.get("report_id");
			String s_Bill_no = this.txt_Bill_NO.getValue().toString().trim();
			// 检查票据号
			if (!this.verifyBillNO(this.beanBankCollectInput.getEnId(),
					billtype_id, s_Bill_no)) {
				this.txt_Bill_NO.setFocus();
				return;
			}

			String main_id = this.field_Main_Id;
			String sIen_id = this.beanBankCollectInput.getEnId();

			// 票据打印标志信息
			XMLData xmlFlag = new XMLData();
			xmlFlag.put("main_id", main_id);
			xmlFlag.put("billtype_id", billtype_id);
			xmlFlag.put("bill_no", s_Bill_no);
			// Same check-digit stripping as in SaveDb, using the current BILL_NO_LENGTH and
			// BILL_NO_CHKLEN; a shorter bill number throws, and the error is shown.
			xmlFlag.put("flow_bill_no", s_Bill_no.substring(0,BILL_NO_LENGTH-BILL_NO_CHKLEN));
			xmlFlag.put("ModuleID", this.par_Main.getModuleID());
			xmlFlag.put("en_id", sIen_id);	

			// 通过Spring获取SocketInterface_Service
			IBS_SocketInterface beanSocket = null;
			BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/util/conf/SocketInterface_cof.xml");
			beanSocket = (IBS_SocketInterface) beanfactory.getBean("UnTax.SocketInterface_Service");

			if (beanSocket.getsocketMode().equals("1")) {
				xmlFlag.put("enrol", ""); 
				String sResult = beanSocket.endCollection(
						this.field_Main_Id, xmlFlag);
				if(beanSocket.getsocketDebug().equals("1")) {
					// In socket debug mode "1" the raw bank reply is written into the remark
					// field.
					this.txt_Remark.setValue(sResult); // 调试时使用
				}
				// 去掉最后一个分隔符之后的内容
				if (!sResult.endsWith("|")) {
					sResult = sResult.substring(0, sResult.lastIndexOf("|")+1);
				}

				// The transaction result code is the text before the first separator, so it is
				// also field 0 of the map.
				String trade_id = sResult.substring(0, sResult.indexOf("|"));

				// 获得返回的各个参数值，通过该段程序将值解析出来
				Map map = new HashMap();
				int length;
				// StringTokenizer skips empty fields, so each empty field is filled with "null" to
				// keep field positions. The replace runs twice so that runs like "|||", whose
				// matches overlap, are filled as well.
				sResult = Util.replace(sResult, "||", "|null|");
				sResult = Util.replace(sResult, "||", "|null|");
				StringTokenizer sParam = new StringTokenizer(sResult, "|");
				length = sParam.countTokens();
				for (int i = 0; i < length; i++) {
					String elem = sParam.nextToken();
					// "null" and quoted empty strings become "", stored under keys "0", "1" and so
					// on, in field order.
					if (elem.equalsIgnoreCase("null")||elem.equals("\"\"")||elem.equals("''"))
						elem = "";
					map.put(String.valueOf(i), elem);
				}

				// 检验异常信息
				if (map.size() != 5) {
					throw new Exception("银行主机返回信息字段值不对，请检查！");
				}

				// 交易成功，但由于银行主机异常，返还异常信息
				if (trade_id.equals("0001")
						&& map.get(String.valueOf(1)).toString().equals(
								"201001")) {
					throw new Exception(map.get(String.valueOf(4)).toString()
							+ "请检查！");
				}

				// 判断交易类型
				if (!map.get(String.valueOf(1)).toString().equals("201001")) {
					throw new Exception("银行主机返回交易类型错误，请检查！");
				}

				// 判断激活是否成功
				if (!trade_id.equals("0000")
						|| !map.get(String.valueOf(4)).toString()
								.equalsIgnoreCase("ok"))
					throw new Exception("银行主机返回异常信息，请检查！");
				
			}
			
			// Records the print flag through the service before printing the report named by the
			// bill type's report_id.
			this.beanBankCollectInput.PrintCollect(xmlFlag);

			// 联系打印
			super.printCollectData(main_id, s_Bill_no, report_id);
			
			new MessageBox("当前缴款书打印完毕！", 3, 1).show();

			if (this.par_Main != null) {

				this.par_Main.refreshDb();
				// Only "add" mode moves the buttons to their after-next state once printing is
				// done.
				if (sSaveType.equalsIgnoreCase("add") ) {
					super.setAfterClickNextEnabled();
				}

			}

		} catch (BeansException e) {
			System.out.println("err : "+ e.toString());
		} catch (Exception e) {
			System.out.println("err : "+ e.toString());
			new MessageBox(e.getMessage(), 1, 1).show();
		} finally {
			this.setEnabled(true);
			this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}



	/**
	 * Looks up the notice bill type; a null result changes nothing. When found, it labels the link
	 * with the type's name, keeps it as reqBillType and reloads BILL_NO_LENGTH and BILL_NO_CHKLEN
	 * from xmlBillType's bill_totallen and verify_length.
	 */
	public void setReqBillData(String billtypeid) {
		XMLData selData = getBillType_Info(billtypeid);

		if (selData != null) {
			reqBillTypeTitle.setText("<html><u>"	+ selData.get("chr_name") + "</u></html>");
			reqBillType = selData;
			try {
				BILL_NO_LENGTH = Util.ObjToInt(xmlBillType.get("bill_totallen"), 0);
				BILL_NO_CHKLEN = Util.ObjToInt(xmlBillType.get("verify_length"), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
