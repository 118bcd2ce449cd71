/*
 * Dialog for direct-remittance payment notices. It shows an existing notice in mod and browse
 * mode, and starts an empty one in sub and renew mode. In paytobank mode it looks a notice up by
 * bill number and records a bank payment or a cheque registration for it. getListInfo fills the
 * inherited form and detail table from the bank-collection service, and click dispatches buttons
 * by the id each source returns from a reflective getId call. PayToBank may exchange a
 * pipe-delimited message with the bank host, then sets the collection flag and shows the new state
 * in lbl_FlagDisplay, whose title also blocks repeating the action.
 */
package com.milatec.untax.bankbusiness.bankgathering.ui;

import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.IModule;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.bankbusiness.bankgathering.ibs.IBS_BankGathering;
import com.milatec.untax.collection.ui.UI_CollectionDialog;
import com.milatec.untax.straightdeal.ibs.IBS_ImmeIn;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.MathTool;
import com.milatec.untax.util.Util;
import com.milatec.untax.util.ibs.IBS_SocketInterface;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JComponent;

import org.springframework.beans.factory.BeanFactory;

public class UI_BankGathering_Edit extends UI_CollectionDialog implements
		IModule {
	private static final long serialVersionUID = 919699818180573049L;

	/**
	 * Resolved in the constructor from the bank-gathering Spring config. It serves the lookups of
	 * notices, details and verify numbers, and sets the collection flag in PayToBank.
	 */
	private IBS_BankGathering beanBankGathering ;

	// 新增、补录、修改的保存与打印：直接解缴的服务
	private IBS_ImmeIn beanStraightDeal;

	/**
	 * Parent list whose current row supplies the record id in mod and browse mode, and which is
	 * refreshed after a payment. Only setModuleID and the refresh check it for null.
	 */
	private UI_BankGathering_Main par_Main;

	/**
	 * Status label whose title is set from incomestatus or after a successful payment. PayToBank
	 * reads that title back to refuse a second payment or registration.
	 */
	private FLabel lbl_FlagDisplay;

	private FLabel lbl_verifyid;
	
	/**
	 * Reset to "0" at the start of every click and set to "1" only for btn_enrol in paytobank
	 * mode, so it holds only for that one click.
	 */
	protected String isenrol= "0"; //1:支票登记按钮;0:缴款按钮

	private GeneralDAO dao;

	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	/**
	 * Resolves both services, fixes the receive type to direct remittance, loads the record in mod
	 * and browse mode, and in paytobank mode waits for Enter in the bill number box. Any exception
	 * in these steps, including getListInfo finding no notice, shows a message and skips
	 * setVisible.
	 */
	public UI_BankGathering_Edit(UI_BankGathering_Main bgMain, String urlType,
			String saveType) {
		super("直接解缴录入",urlType, saveType,ConfigUtil.getStrViewObject("straightdeal", "detail_table"));
		if (sSaveType.equalsIgnoreCase("paytobank")) {
			this.setTitle("银行收款");
		}
		this.par_Main = bgMain;

		if (par_Main != null) {
			this.setModuleID(par_Main.getModuleID());
		}

		XMLData StraightDealData = new XMLData();

		try {

			BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/bankbusiness/bankgathering/conf/BankGathering_conf.xml");
			beanBankGathering = (IBS_BankGathering) factory.getBean("UnTax.BankGathering_Service");
			beanStraightDeal = (IBS_ImmeIn) BeanFactoryUtil.getBeanFactory("com/milatec/untax/straightdeal/conf/ImmeIn_conf.xml")
					.getBean("UnTax.StraightDeal_Service");


			lbl_FlagDisplay = (FLabel) panel.getSubControl("flagdisplay");

			lbl_verifyid = (FLabel) panel.getSubControl("verifyid");

			this.field_ReceiveType = "1";
			lbl_ReceiveType.setTitle("直接解缴");

			// Stays "-1" until getListInfo replaces it with the loaded notice's chr_id.
			this.field_Main_Id = "-1";

			if (sSaveType.equalsIgnoreCase("mod")
					|| sSaveType.equalsIgnoreCase("browse")) {
				this.getListInfo();
			}

			this.setListEnable();

			// The payment method and cheque number stay editable after setListEnable because
			// PayToBank sends both values with the flag.
			cbx_PM_Name.setEnabled(true);

			cbx_PM_Name.setEditable(true);

			txt_Cheque_NO.setEnabled(true);

			txt_Cheque_NO.setEditable(true);

			if (sSaveType.equalsIgnoreCase("paytobank")) {
				txt_Bill_NO.getEditor().addKeyListener(
						new KeyAdapter() {
							public void keyReleased(KeyEvent e) {
								if (e.getKeyCode() == KeyEvent.VK_ENTER) {
									try {
										// After a successful lookup, pay is enabled, while cheque
										// registration is enabled only when the chosen payment
										// method's is_cash is "0". Any failure disables both
										// buttons, so neither stays on after a failed lookup.
										getListInfo();

										((JComponent) panel.getSubControl("btn_pay"))
												.setEnabled(true);
										
										((JComponent) panel.getSubControl("btn_enrol"))
										.setEnabled("0".equals(cbx_PM_Name.getSelectedData().get("is_cash")));
									} catch (Exception err) {
										((JComponent) panel.getSubControl("btn_pay"))
										.setEnabled(false);
										((JComponent) panel.getSubControl("btn_enrol"))
										.setEnabled(false);
										new MessageBox(err.getMessage(),
												1,
												1).show();
									}
								}
							}
						});
			}

			// In sub and renew mode the detail table starts with one empty row.
			if (sSaveType.equalsIgnoreCase("sub")
					|| sSaveType.equalsIgnoreCase("renew")) {
				lTable.addRow(StraightDealData);
			}

			this.setVisible(true);
		} catch (Exception err) {
			new MessageBox(err.getMessage(), 1, 1).show();
		}
	}

	/**
	 * 获取主表以及明细表信息
	 */
	private void getListInfo() throws Exception {
		// Builds the lookup key. Mod and browse take chr_id from the parent's current row, and
		// paytobank takes the typed bill number plus the receive type. Any other mode sends an
		// empty key.
		XMLData xmlDb = new XMLData();

		if (sSaveType.equalsIgnoreCase("mod")) {
			this.field_Main_Id = this.par_Main.lTable.getCurrentRow().get(
					"chr_id").toString();
			xmlDb.put("main_id", this.field_Main_Id);
		} else if (sSaveType.equalsIgnoreCase("browse")) {
			field_Main_Id = this.par_Main.lTable.getCurrentRow()
					.get("chr_id").toString();
			xmlDb.put("main_id", this.field_Main_Id);
		} else if (sSaveType.equalsIgnoreCase("paytobank")) {
			// Paytobank first clears the enterprise, consign, card and region fields, so a failed
			// lookup leaves no data from the previous notice on screen.
			this.field_EN_Id = "";
			tree_EN_Name.setValue("");
			lbl_EN_Code.setTitle("");
			this.field_Consign_EN_Id = "";
			this.field_Consign_EN_Code = "";
			this.field_Consign_EN_Name = "";
			this.cardList.setData(null);
			this.field_Main_Id = "";
			lbl_Rg_Code.setTitle(""); 
			super.ClearValue() ;

			String s_Bill_no = txt_Bill_NO.getValue().toString().trim(); 

			// A blank bill number throws before any query, with focus put back on the box.
			if (s_Bill_no.length() == 0) {
				this.txt_Bill_NO.setFocus() ;
				throw new Exception("请输入票据号码！") ;
			}

			xmlDb.put("bill_no", s_Bill_no);
			xmlDb.put("receivetype", this.field_ReceiveType);
		}

		this.lbl_FlagDisplay.setTitle("");

		List lstCurr = this.beanBankGathering.getCollectionList(xmlDb);

		// An empty result throws. With several matches, only the first is used.
		if (lstCurr.size() == 0) {
			throw new Exception("未找到指定的缴款书！");
		} else {
			xmlDb = (XMLData) lstCurr.get(0);

			if (this.sSaveType.equalsIgnoreCase("paytobank")) {
				// In paytobank mode, a notice whose printflag and lateflag are both "false" is
				// refused. Incomestatus 5 shows the paid label and 3 the cheque-registered label,
				// the same numbers PayToBank sends as enrol.
				if (xmlDb.get("printflag").toString().equals("false")
						&& xmlDb.get("lateflag").toString().equals("false")) {
					throw new Exception("您输入的缴款单据还没有打印，不能调入该单据信息！");
				}

				if (xmlDb.get("incomestatus").toString().equals("5")) {
					this.lbl_FlagDisplay.setForeground(Color.red);
					this.lbl_FlagDisplay.setTitle("已缴款");
				} else if (xmlDb.get("incomestatus").toString().equals("3")) {
					this.lbl_FlagDisplay.setForeground(Color.red);
					this.lbl_FlagDisplay.setTitle("已支票登记");
				}
			}

			super.setBillTypeData((String) xmlDb.get("billtype_id"));
			// 修改时保存所比较的原打印状态、票据类型与票号
			sPrintFlag = "1".equals(xmlDb.get("printflag").toString()) ? "true" : "false";
			sOldBillType = xmlDb.get("billtype_id").toString();
			sOldBillNo = xmlDb.get("bill_no") == null ? "" : xmlDb.get("bill_no").toString();
			
			this.cardList.setData(xmlDb);
			if (xmlDb.get("receivetype") != null) {
				// Receivetype 1, 2 or 3 picks the label. Any other number keeps the label's
				// current title, and a non-numeric value throws NumberFormatException.
				switch (Integer.parseInt(xmlDb.get("receivetype").toString())) {
				case 1:
					this.lbl_ReceiveType.setTitle("直接解缴");
					break;
				case 2:
					this.lbl_ReceiveType.setTitle("集中汇缴");
					break;
				case 3:
					this.lbl_ReceiveType.setTitle("汇缴明细");
					break;
				default:
					break;
				}
			}

			this.field_Main_Id = (String) xmlDb.get("chr_id");

			this.txt_Bill_NO.setValue(xmlDb.get("bill_no"));
			this.lbl_Rg_Code.setTitle(xmlDb.get("rg_code").toString());

			this.field_EN_Id = xmlDb.get("en_id").toString();
			// Names and codes of the enterprise and the consigning enterprise come from separate
			// lookups by id in the collection service.
			XMLData xmlEN = beanCollection.getEnterPriseInfo(this.field_EN_Id);
			this.tree_EN_Name.setValue(xmlEN.get("chr_name"));
			this.lbl_EN_Code.setTitle((String) xmlEN.get("chr_code"));
			
			this.field_Consign_EN_Id = (String) xmlDb.get("consign_en_id");
			XMLData xmlConsignEN = beanCollection
					.getEnterPriseInfo(this.field_Consign_EN_Id);
			this.field_Consign_EN_Name = (String) xmlConsignEN
					.get("chr_name");
			this.field_Consign_EN_Code = (String) xmlConsignEN
					.get("chr_code");

			this.txt_PayerID.setValue(xmlDb.get("payerid"));
			this.txt_ReceiverID.setValue(xmlDb.get("receiverid"));
			this.txt_Payer.setValue(xmlDb.get("payer"));
			this.txt_Receiver.setValue(xmlDb.get("receiver"));
			this.txt_PayerAccount.setValue(xmlDb.get("payeraccount"));
			this.txt_ReceiverAccount.setValue(xmlDb.get("receiveraccount"));
			this.txt_PayerBank.setValue(xmlDb.get("payerbank"));
			this.txt_ReceiverBank.setValue(xmlDb.get("receiverbank"));
			this.chk_IsConsign.setValue(xmlDb.get("isconsign"));
			super.updateConsignInfo();
			this.time_MakeDate.setValue(xmlDb.get("makedate"));

			this.cbx_PM_Name.setValue(xmlDb.get("pm_id"));
			this.txt_Cheque_NO.setValue(xmlDb.get("cheque_no"));

			// Summoney arrives as a string. It is shown with two decimals and in Chinese capital
			// form.
			double summoney = MathTool.parse((String) xmlDb.get("summoney"));

			this.lbl_SumMoney.setTitle(MathTool.convert(summoney, 2, true));
			this.lbl_CapsMoney.setTitle(MathTool
					.convertMoneyToChinese(summoney));

			this.txt_Remark.setValue(xmlDb.get("remark"));
			
			XMLData xmltmp=new XMLData();
			xmltmp.put("main_id", (String) xmlDb.get("chr_id"));
			xmltmp.put("bill_no", (String) xmlDb.get("bill_no"));
			// Verify numbers are looked up by both main id and bill number. A null result leaves
			// the label's text unchanged.
			String sAllVerify_no = beanBankGathering.getAllVerify_No(xmltmp);
			if(sAllVerify_no!=null){
				lbl_verifyid.setText(sAllVerify_no);
			}
			
			// Detail rows are loaded last, keyed by the chr_id just read.
			List lstData = beanBankGathering.getDetailList(this.field_Main_Id);

			lTable.setData(lstData);
		}
	}

	public void click(ActionEvent e) {
		String id = "";
		// Reset on every click so only btn_enrol marks a registration.
		isenrol = "0";

		try {
			// The id comes from a public no-argument getId found by reflection. A source without
			// one is logged and ignored.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

		if (id.equalsIgnoreCase("btn_cancel")) {
			try {
				dispose();

			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		} else if (id.equalsIgnoreCase("add_row")) {
			try {
				// Failures from stopEditing are only printed, so the new row is still added.
				try {
					lTable.stopEditing();
				} catch (Exception err) {
					System.out.println("lTable.stopEditing -> "
							+ err.getMessage());
				}

				XMLData xmlRow = new XMLData();
				lTable.addRow(xmlRow);
			} catch (Exception e1) {
				new MessageBox(e1.getMessage(), 1, 1).show();
			}

		} else if (id.equalsIgnoreCase("del_row")) {
			// Deleting needs a selected row; without one, a warning box is shown.
			if (lTable.getCurrentRow() != null) {
				lTable.deleteRow(lTable.getCurrentRowIndex());
			} else {
				new MessageBox("请选择要删除的行！", 2, 1)
						.show();
			}
		} else if (id.equalsIgnoreCase("btn_save")) {
			SaveDb(beanStraightDeal);
		} else if (id.equalsIgnoreCase("btn_print")) {
			Print(beanStraightDeal);
		} else if (id.equalsIgnoreCase("btn_pay")) {
			PayToBank();
		} else if (id.equalsIgnoreCase("btn_enrol")) {
			// Btn_enrol does nothing outside paytobank mode.
			if (sSaveType.equalsIgnoreCase("paytobank")) {
				isenrol="1"; //1:支票登记按钮;0:缴款按钮
				PayToBank();
			}
		} else if (id.equalsIgnoreCase("btn_next")) {
			super.setAfterClickNextEnabled();
		}
	}

	/** The list this dialog was opened from is refreshed after a save or print. */
	protected boolean refreshParent() {
		// Returns false when there is no parent to refresh, and true after refreshing it.
		if (par_Main == null)
			return false;
		par_Main.refreshDb();
		return true;
	}

	/**
	 * 银行收款与支票登记的交易方法实现
	 *
	 */
	private void PayToBank() {
		// The dialog is disabled with a wait cursor for the whole exchange. The finally block
		// restores both on every path, early returns included.
		this.setEnabled(false);
		this.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			// A notice already paid or cheque-registered is refused for either action. The label's
			// title is the only check made here.
			if (lbl_FlagDisplay.getTitle().toString().equalsIgnoreCase("已缴款")) {
				if(isenrol.equals("1")){
					new MessageBox("当前缴款书已经缴款，您不需要再次执行支票登记功能！",
							2, 1)
							.show();
					isenrol="0";
					return;					
				}else{
					new MessageBox("当前缴款书已经缴款，您不需要再次执行缴款功能！",
							2, 1)
							.show();
					return;
				}
			} else if (lbl_FlagDisplay.getTitle().toString().equalsIgnoreCase("已支票登记")) {
				if(isenrol.equals("1")){
					new MessageBox("当前缴款书已经支票登记，您不需要再次执行支票登记功能！",
							2, 1)
							.show();
					isenrol="0";
					return;					
				}else{
					new MessageBox("当前缴款书已经支票登记，您不需要再次执行缴款功能！",
							2, 1)
							.show();
					return;
				}
			} 

			// Carries the flag column and date column to set, plus the notice's form values. Enrol
			// is "3" for cheque registration and "5" for payment.
			XMLData xmlFlag = new XMLData();
			xmlFlag.put("flagfield", "payflag");
			xmlFlag.put("flagfielddate", "paydate");
			xmlFlag.put("flagvalue", "1");
			xmlFlag.put("main_id", field_Main_Id);
			xmlFlag.put("ModuleID", this.getModuleID());
			xmlFlag.put("en_id", field_EN_Id);
			xmlFlag.put("pm_id", cbx_PM_Name.getValue());
			xmlFlag.put("cheque_no", txt_Cheque_NO.getValue().toString()
					.trim());
			xmlFlag.put("rg_code", this.lbl_Rg_Code.getText());
			xmlFlag.put("bill_no", this.txt_Bill_NO.getValue().toString());
			xmlFlag.put("summoney",this.lbl_SumMoney.getText());
			xmlFlag.put("payer", this.txt_Payer.getValue().toString());
			xmlFlag.put("payerbank", this.txt_PayerBank.getValue());
			xmlFlag.put("payeraccount", this.txt_PayerAccount.getValue());
			xmlFlag.put("receiver", this.txt_Receiver.getValue().toString());
			xmlFlag.put("receiverbank", this.txt_ReceiverBank.getValue().toString());
			xmlFlag.put("receiveraccount", this.txt_ReceiverAccount.getValue());
			xmlFlag.put("gatherflag", this.par_Main.gatherflag);
			if(isenrol.equals("1")){
				xmlFlag.put("enrol", "3");				
			}else{
				xmlFlag.put("enrol", "5");
			}
			
			IBS_SocketInterface beanSocket =  null ;

			// The socket bean decides whether the bank host is contacted. Only socketMode "1"
			// sends the notice; otherwise the flag is set with no host exchange.
			BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/util/conf/SocketInterface_cof.xml");

			beanSocket = (IBS_SocketInterface) beanfactory.getBean("UnTax.SocketInterface_Service");

			//给银行主机传数据
			if(beanSocket.getsocketMode().equals("1")){
				String sResult = beanSocket.endCollection(field_Main_Id, xmlFlag) ;

				// With socketDebug "1", the raw reply is written into the remark box.
				if(beanSocket.getsocketDebug().equals("1")){
					this.txt_Remark.setValue(sResult);
				}

				// Text after the last "|" is dropped, so "0000|201001|a||ok|x" becomes
				// "0000|201001|a||ok|". The first field is kept as trade_id, here "0000".
				if(!sResult.endsWith("|")){
					sResult=sResult.substring(0,sResult.lastIndexOf("|")+1);
				}

				String trade_id = sResult.substring(0,sResult.indexOf("|"));
				Map map=new HashMap();

				// Empty fields become "null" so that StringTokenizer, which skips empty tokens,
				// still counts them. The example becomes "0000|201001|a|null|ok|", giving five
				// tokens keyed 0 to 4. "null" and quoted-empty tokens are then stored as empty
				// strings.
				sResult = Util.replace(sResult, "||","|null|");
				sResult = Util.replace(sResult, "||","|null|");
				StringTokenizer sParam =  new StringTokenizer(sResult,"|");

				for(int i=0,length=sParam.countTokens();i<length;i++){
					String elem = sParam.nextToken();

					if(elem.equalsIgnoreCase("null")||elem.equals("\"\"")||elem.equals("\'\'")){
						elem = "";
					}

					map.put(String.valueOf(i),elem);
				}

				// Exactly five fields are required.
				if(map.size()!=5){
					throw new Exception("银行主机返回信息字段值不对，请检查！");
				}

				// Field 1 must be "201001". A trade_id of "0001" throws with the host's text from
				// field 4. Otherwise success needs trade_id "0000" and field 4 equal to "ok"
				// ignoring case, which the example passes.
				if(trade_id.equals("0001")&&map.get(String.valueOf(1)).toString().equals("201001")){
					throw new Exception(map.get(String.valueOf(4)).toString()+"请检查！");
				}else if(!map.get(String.valueOf(1)).toString().equals("201001")){
					throw new Exception("银行主机返回交易类型错误，请检查！");
				}else if(!trade_id.equals("0000")||!map.get(String.valueOf(4)).toString().equalsIgnoreCase("ok")){
					throw new Exception("银行主机返回异常信息，请检查！");
				}
			}

			// Reached only when the host check passed or was skipped, so a rejected reply never
			// sets the flag.
			this.beanBankGathering.setCollectionFlag(xmlFlag);

			// The label is updated to match, so a repeat click on this notice is refused without
			// another query.
			if(isenrol.equals("1")){
				new MessageBox("当前缴款书登记成功！", 3,
						1).show();

				lbl_FlagDisplay.setForeground(Color.red);
				lbl_FlagDisplay.setTitle("已支票登记");
			}else{	
				new MessageBox("当前缴款书缴款成功！", 3,
						1).show();

				lbl_FlagDisplay.setForeground(Color.red);
				lbl_FlagDisplay.setTitle("已缴款");
			}

			//刷新主界面
			if (par_Main != null)
				par_Main.refreshDb();

		} catch (Exception err) {
			new MessageBox(err.getMessage(), 1, 1).show();
		} finally {
			this.setEnabled(true);
			this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	public void keyPressed(KeyEvent e) {
		// Only resolves the source id and prints it; no key is acted on.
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
}
