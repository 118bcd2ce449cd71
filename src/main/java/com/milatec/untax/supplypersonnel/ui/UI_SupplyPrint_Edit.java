/*
 * Shows a read-only dialog for batch-withholding print and prints one payment record. The
 * constructor takes the selected rows, loads the record named by the first row's chr_id and fills
 * the inherited form fields, then locks every input. The print button checks the bill number,
 * writes the bill fields into that first row's data, saves it and prints, then closes and
 * refreshes the parent list. getBillTypeWhere limits the offered bill types to those allowed for
 * every item of the row's supply template.
 */
package com.milatec.untax.supplypersonnel.ui;

import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.table.FTableColumnItem;
import com.milatec.pf.control.table.FTableModel;
import com.milatec.pf.framework.systemmanager.IModule;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.billpubmanage.ibs.IBS_BillPubManage;
import com.milatec.untax.collection.ui.UI_CollectionDialog;
import com.milatec.untax.supplypersonnel.operation.SupplyPersonnel_Operation;
import com.milatec.untax.util.CollectVerify;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.MathTool;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;

public class UI_SupplyPrint_Edit extends UI_CollectionDialog implements IModule {
	private static final long serialVersionUID = 919699818180573049L;
	private UI_SupplyPrint_Main par_Main;
	private FLabel lbl_FlagDisplay;
	private SupplyPersonnel_Operation op = new SupplyPersonnel_Operation();
	protected List selectData = null;
	/**
	 * Same object as the first element of selectData, so the bill fields Print puts here are also
	 * seen through the caller's list.
	 */
	protected XMLData infodata; 
	private String en_id = "";
	private static String XMLEditPath = "com/milatec/untax/supplypersonnel/xml/UI_SupplyPrint_Edit.xml";
	/**
	 * selectData must hold at least one element, because get(0) runs outside the try block; errors
	 * inside the try show a message box and skip setVisible.
	 */
	public UI_SupplyPrint_Edit(UI_SupplyPrint_Main bgMain, List selectData) {
		super("批量代扣打印", XMLEditPath,"", ConfigUtil.getStrViewObject(
				"straightdeal", "detail_table"));
		setTitle("批量代扣打印");
		this.infodata = (XMLData)selectData.get(0);
		this.par_Main = bgMain;
		this.selectData = selectData;
		if (this.par_Main != null) {
			setModuleID(this.par_Main.getModuleID());
		}
		try {
			lbl_FlagDisplay = (FLabel) panel.getSubControl("flagdisplay");
			field_ReceiveType = "1";
			lbl_ReceiveType.setTitle("批量代扣");
			// Placeholder id, which getListInfo replaces with the loaded record's chr_id.
			field_Main_Id = "-1";
			// Locks the controls before data is loaded; it reads the payment-mode combo's current
			// selection.
			setEnable();

			getListInfo();
			setVisible(true);
		} catch (Exception err) {
			new MessageBox(err.getMessage(), 1, 1).show();
		}
	}
	/**
	 * Loads the record by chr_id and uses only the first match; an empty result throws, and the
	 * constructor shows that as a message.
	 */
	private void getListInfo() throws Exception {
		//根据缴款书编号缴款信息，并显示在面板上
		XMLData xmlDb = new XMLData();
		String chr_id = this.infodata.get("chr_id").toString();
		lbl_FlagDisplay.setTitle("");
		List lstCurr = this.op.getCollectionList(chr_id);
		if (lstCurr.size() == 0) {
			throw new Exception("未找到指定的缴款书！");
		}
		xmlDb = (XMLData) lstCurr.get(0);
		//设置表的相关信息
		super.setBillTypeData((String) xmlDb.get("billtype_id"));
		// 加载数据
		cardList.setData(xmlDb);
		field_Main_Id = (String) xmlDb.get("chr_id");
		txt_Bill_NO.setValue(xmlDb.get("bill_no"));
		lbl_Rg_Code.setTitle(xmlDb.get("rg_code").toString());
		// 缴款企业信息
		this.field_EN_Id = xmlDb.get("en_id").toString();
		XMLData xmlEN = this.beanCollection.getEnterPriseInfo(field_EN_Id);
		tree_EN_Name.setValue(xmlEN.get("chr_name"));
		lbl_EN_Code.setTitle((String) xmlEN.get("chr_code"));
		// 委托企业
		this.field_Consign_EN_Id = (String) xmlDb.get("consign_en_id");
		XMLData xmlConsignEN = this.beanCollection.getEnterPriseInfo(field_Consign_EN_Id);
		this.field_Consign_EN_Name = (String) xmlConsignEN.get("chr_name");
		this.field_Consign_EN_Code = (String) xmlConsignEN.get("chr_code");

		// 交款信息
		txt_PayerID.setValue(xmlDb.get("payerid"));
		txt_ReceiverID.setValue(xmlDb.get("receiverid"));
		txt_Payer.setValue(xmlDb.get("payer"));
		txt_Receiver.setValue(xmlDb.get("receiver"));
		txt_PayerAccount.setValue(xmlDb.get("payeraccount"));
		txt_ReceiverAccount.setValue(xmlDb.get("receiveraccount"));
		txt_PayerBank.setValue(xmlDb.get("payerbank"));
		txt_ReceiverBank.setValue(xmlDb.get("receiverbank"));
		// 代征信息
		chk_IsConsign.setValue(xmlDb.get("isconsign"));
		super.updateConsignInfo();
		time_MakeDate.setValue(xmlDb.get("makedate"));
		txt_Cheque_NO.setValue(xmlDb.get("cheque_no"));
		// 金额
		double summoney = MathTool.parse((String) xmlDb.get("summoney"));
		lbl_SumMoney.setTitle(MathTool.convert(summoney, 2, true));
		lbl_CapsMoney.setTitle(MathTool.convertMoneyToChinese(summoney));
		txt_Remark.setValue(xmlDb.get("remark"));
		// 缴款书明细
		List lstData = this.op.getDetailList(this.field_Main_Id);
		lTable.setData(lstData);
	}
	/**
	 * Finds the source control's id by calling its getId through reflection; a source without
	 * getId is logged and the event is ignored.
	 */
	public void click(ActionEvent e) {
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId",
					null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		if (id.equalsIgnoreCase("btn_print")) {
			this.Print();
		} else if (id.equalsIgnoreCase("btn_cancel")) {
			try {
				dispose();
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}
	}
	/**
	 * Stops early, with a message, when no bill style was loaded or the bill number field is
	 * empty.
	 */
	private void Print() {
		if (xmlBillType == null) {
			new MessageBox("没有任何票据样式信息，请确认！", 3, 1)
					.show();
			return;
		}
		if (txt_Bill_NO.getValue().equals("")) {
			new MessageBox("没有可用票号，请确认！", 3, 1).show();
			return;
		}
		// The finally block restores the enabled state and cursor on every exit, including the
		// early return after a failed check.
		setEnabled(false);
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			// 保存数据
			String billtype_id = (String) xmlBillType.get("chr_id");
			String report_id = (String) xmlBillType.get("report_id");
			String s_Bill_no = txt_Bill_NO.getValue().toString().trim();
			String s_Flow_bill_no;
			String s_Verify_bill_no;
			// 检验票号的校验码，并输出完整的票号
			if (!this.verifyBillNO(field_EN_Id, billtype_id, s_Bill_no,
					BILL_NO_LENGTH, BILL_NO_CHKLEN)) {
				txt_Bill_NO.setFocus();
				return;
			}
			// The flow number is the leading BILL_NO_LENGTH − BILL_NO_CHKLEN characters, e.g.
			// length 10 and check length 2 turn "1234567890" into "12345678"; the check code is
			// then recomputed from it.
			s_Flow_bill_no = s_Bill_no.substring(0, BILL_NO_LENGTH
					- BILL_NO_CHKLEN);
			s_Verify_bill_no = CollectVerify.getBillVerifyCode(s_Flow_bill_no,
					BILL_NO_CHKLEN);
			this.infodata.put("bill_no", s_Bill_no);
			this.infodata.put("billtype_id", billtype_id);
			this.infodata.put("flow_bill_no", s_Flow_bill_no);
			this.infodata.put("verify_bill_no", s_Verify_bill_no);
			this.infodata.put("collection_id", field_Main_Id);
			this.infodata.put("inputname", field_UserName);
			this.infodata.put("pm_id", this.cbx_PM_Name.getValue());
			this.infodata.put("cheque_no", txt_Cheque_NO.getValue().toString()
					.trim());
			// The record is updated with the new bill fields before the print call uses its
			// collection_id.
			this.op.updateCollection(infodata);
			super.printCollectData(this.infodata.get("collection_id")
					.toString(), s_Bill_no, report_id);
			new MessageBox("当前缴款书打印完毕！", 3, 1).show();
			// Closing and refreshing the parent run only when printing raised no exception.
			dispose(); // 如果有错此条语句不会执行
			this.par_Main.refreshDb();
		} catch (BeansException e) {
			System.out.println("err : " + e.toString());
			return;
		} catch (Exception e) {
			System.out.println("err : " + e.toString());
			new MessageBox(e.getMessage(), 1, 1).show();
			return;
		} finally {
			this.setEnabled(true);
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}
	/**
	 * Only resolves the source id and prints it; no key triggers an action.
	 */
	public void keyPressed(KeyEvent e) {
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId",
					null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		System.out.println("id -> " + id);
	}
	/**
	 * The cheque number stays visible only when the selected payment mode's is_cash is "0"; every
	 * detail-table column is made non-editable.
	 */
	protected void setEnable() throws Exception {
		// 增加对组件权限的处理
		tree_EN_Name.setEnabled(false);
		cbx_PM_Name.setEnabled(false);
		cbx_PM_Name.setEditable(false);
		txt_Cheque_NO.setVisible("0".equals(cbx_PM_Name.getSelectedData()
				.get("is_cash")));
		chk_IsConsign.setEnabled(false);
		time_MakeDate.setEnabled(false);
		txt_Payer.setEnabled(false);
		txt_Payer.setEditable(false);
		txt_PayerAccount.setEnabled(false);
		txt_PayerAccount.setEditable(false);
		txt_PayerBank.setEnabled(false);
		txt_PayerBank.setEditable(false);

		btnPay.setEnabled(false);
		btnRec.setEnabled(false);
		txt_Receiver.setEnabled(false);
		txt_ReceiverAccount.setEnabled(false);
		txt_ReceiverBank.setEnabled(false);
		FTableModel infoModel = (FTableModel) lTable.getModel();
		for (int i = 0; i < infoModel.getColumnCount(); i++) {
			((FTableColumnItem) infoModel.getColumnList().get(i))
					.setEditable(false);
		}
	}
	/**
	 * Returns true only when the length settings are valid, the number has exactly billno_len
	 * characters, its check code matches, and the bill service accepts the flow number for this
	 * bill type, enterprise and current user; each failure shows its own message.
	 */
	public boolean verifyBillNO(String As_IEN_ID, String As_Billtype_id,
			String As_Bill_no, int billno_len, int billno_verify_len)
			throws Exception {
		// 校验票据号码的合法性
		if (billno_len > 0 && billno_len > billno_verify_len) {

			// 按登录模式取票据服务
			IBS_BillPubManage beanBillIO = null;
			// Login mode 0 takes the service from a local bean factory; any other mode takes it
			// from the offline server session.
			if (Global.loginmode == 0) {
				BeanFactory beanfactory = BeanFactoryUtil
						.getBeanFactory("com/milatec/untax/billpubmanage/conf/BillPubManage_Conf.xml");
				beanBillIO = (IBS_BillPubManage) beanfactory
						.getBean("UnTax.BillPubManage_Service");
			} else {
				beanBillIO = (IBS_BillPubManage) SessionUtil
						.getOffServerBean("UnTax.Off_BillPubManage_Service");
			}
			if (As_Bill_no.length() != billno_len) {
				new MessageBox("票据编号宽度不够(" + String.valueOf(billno_len)
						+ "位)！", 2, 1).show();
				return false;
			}
			String s_Flow_bill_no = As_Bill_no.substring(0, billno_len
					- billno_verify_len);
			// With check length zero the whole number is the flow number and no code is compared.
			if (billno_verify_len != 0) {

				// For length 10 and check length 2 this takes the characters at positions 8 and 9.
				String s_Verify_bill_no = As_Bill_no.substring(billno_len
						- billno_verify_len, billno_len);
				if (!s_Verify_bill_no.equals(CollectVerify.getBillVerifyCode(
						s_Flow_bill_no, billno_verify_len))) {

					new MessageBox("票据检验码错，请确认票号输入正确！",
							3, 1).show();
					return false;

				}
			}

			if (!beanBillIO.checkBillCanUsed(As_Billtype_id, As_IEN_ID,
					Global.getUserId(), s_Flow_bill_no)) {
				new MessageBox("票据号码不可用，请确认！", 3, 1)
						.show();
				return false;
			}
			return true;
		} else {

			new MessageBox("票号宽度设置有问题，请与管理员联系！",
					3, 1).show();
			return false;
		}

	}
	/**
	 * Builds a clause restricting chr_id to bill types shared by all template items: the first
	 * item gives the base select and each further item adds an intersect, e.g. three items give
	 * base(0) intersect (1) intersect (2). Any exception, such as an empty template list at
	 * get(0), returns "" so no restriction is added.
	 */
	@Override
	public String getBillTypeWhere() {
		try {
			String supplytemplet_id = this.infodata.get("supplytemplet_id").toString();
			List SupplyTempletDetail = this.op.getSupplyTempletDetail(supplytemplet_id);
			String sqlwhere = "";
			// 其余明细项目的可用票据种类取交集
			for(int i=1;i<SupplyTempletDetail.size()&&SupplyTempletDetail.size()>1;i++){
				XMLData detailData=(XMLData) SupplyTempletDetail.get(i);
				sqlwhere += "" +
						" intersect select bf.billtype_id from untax_unititem_billform bf,untax_unit_item ui \n" +
						" where bf.main_id=ui.chr_id and ien_id='"+field_EN_Id+"' and ui.chr_id='"+detailData.get("unititem_id").toString()+"'\n" +
						" and ui.isend=1 and ui.is_deleted=0 and ui.enabled=1";
			}
			XMLData detailData=(XMLData) SupplyTempletDetail.get(0);
			return " and chr_id in (\n"+
			//------------------------限制票据种类集合---------------------------
			"select bf.billtype_id from untax_unititem_billform bf,untax_unit_item ui \n" +
			" where bf.main_id=ui.chr_id and ien_id='"+field_EN_Id+"' and ui.chr_id='"+detailData.get("unititem_id").toString()+"'\n" +
			" and ui.isend=1 and ui.is_deleted=0 and ui.enabled=1"+sqlwhere+")";
		} catch (Exception e) {
			return "";
		}
	}
}
