/*
 * Shows one received-payment bill in a dialog built on the shared collection dialog. The
 * constructor reads the row selected in the parent main window and picks a title from its receive
 * type and flag columns. It then loads the service bean from a Spring XML configuration and, in
 * browse mode, fills the header fields and detail table through getListInfo before showing itself.
 * Any failure during loading is shown in a message box and skips making the dialog visible. click
 * only reacts to the cancel button, which closes the dialog.
 */
package com.milatec.untax.bankdataadmin.ui;

import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.IModule;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.bankdataadmin.ibs.IBS_FactAcceptDataAdmin;
import com.milatec.untax.collection.ui.UI_CollectionDialog;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.MathTool;

import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class UI_FactAcceptDataAdmin_Edit extends UI_CollectionDialog implements
		IModule {

	private static final long serialVersionUID = 919699818180573049L;

	/**
	 * Loaded in the constructor; it supplies both the header lookup and the detail rows.
	 */
	public IBS_FactAcceptDataAdmin beanFactAcceptData;

	/**
	 * Parent window whose selected table row decides the title and which bill is loaded; it may be
	 * null, in which case the module id is not copied.
	 */
	public UI_FactAcceptDataAdmin_Main par_Main;

	public FLabel lbl_FlagDisplay;

	public void initize() {

	}

	public UI_FactAcceptDataAdmin_Edit(UI_FactAcceptDataAdmin_Main bgMain,
			String urlType, String saveType) {

		super(" ", urlType, saveType, ConfigUtil
				.getStrViewObject("FactAcceptDataAdmin", "detail_table"));

		// These stay empty when there is no parent or no selected row, so the title then falls
		// through to the final default.
		String rectype = "";
		String titlename = "";
		String sLateflag = "";
		String sBankflag = "";

		par_Main = bgMain;

		if (par_Main != null) {
			setModuleID(par_Main.getModuleID());
		}

		if (par_Main != null && par_Main.lTable.getCurrentRow() != null) {
			rectype = par_Main.lTable.getCurrentRow().get("receivetype")
					.toString();
			sLateflag = par_Main.lTable.getCurrentRow().get("lateflag")
					.toString();
			sBankflag = par_Main.lTable.getCurrentRow().get("bank_supply_flag")
					.toString();
		}

		// For example receivetype "1" with lateflag "0" and bank_supply_flag "1" skips the first
		// three branches and gets the bank-collection title; a combination not listed, such as
		// type "2" with either flag "1", gets the fallback title.
		if (rectype.equalsIgnoreCase("1") && sLateflag.equals("0")
				&& sBankflag.equals("0")) {
			titlename = "直接解缴";
		} else if (rectype.equalsIgnoreCase("2") && sLateflag.equals("0")
				&& sBankflag.equals("0")) {
			titlename = "集中汇缴";
		} else if (rectype.equalsIgnoreCase("5") && sLateflag.equals("0")
				&& sBankflag.equals("0")) {
			titlename = "待查收入";
		} else if (rectype.equalsIgnoreCase("1") && sLateflag.equals("0")
				&& sBankflag.equals("1")) {
			titlename = "银行代收";
		} else if (rectype.equalsIgnoreCase("1") && sLateflag.equals("1")
				&& sBankflag.equals("1")) {
			titlename = "银行补录";
		} else {
			titlename = "汇缴明细";
		}

		super.setTitle(titlename);

		try {
			BeanFactory factory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/bankdataadmin/conf/FactAcceptDataAdmin_Conf.xml");
			beanFactAcceptData = (IBS_FactAcceptDataAdmin) factory
					.getBean("UnTax.FactAcceptDataAdmin_Service");

			lbl_FlagDisplay = (FLabel) panel.getSubControl("flagdisplay");

			// The receive type is set to "1" whatever title was chosen above.
			field_ReceiveType = "1";

			lbl_ReceiveType.setTitle(titlename);

			// 从UI_CollectionDialog继承过来的属性。
			field_Main_Id = "-1";

			// Only browse mode loads an existing bill; if getListInfo throws, setListEnable and
			// setVisible are skipped.
			if (sSaveType.equalsIgnoreCase("browse")) {
				getListInfo();
			}

			setListEnable();

			this.setVisible(true);
		} catch (Exception err) {
			new MessageBox(err.getMessage(), 1, 1).show();
		}

	}

	/**
	 * Fills every header control from the first matching bill record, then loads its detail rows.
	 */
	private void getListInfo() throws Exception {

		XMLData xmlDb = new XMLData();
		// The main_id filter is added only in browse mode, and the constructor only calls this
		// method in that mode, so the lookup is always narrowed to the selected row's chr_id.
		if (sSaveType.equalsIgnoreCase("browse")) {
			field_Main_Id = par_Main.lTable.getCurrentRow().get("chr_id")
					.toString();

			xmlDb.put("main_id", field_Main_Id);
		}

		List lstCurr = beanFactAcceptData.getCollectionList(xmlDb);

		// An empty result becomes an exception, which the constructor turns into a message box.
		if (lstCurr.size() == 0) {
			throw new Exception("未找到指定的缴款书！");
		}

		// 依次放入编辑界面的各控件中
		xmlDb = (XMLData) lstCurr.get(0);

		// 根据BILLTYPE_ID获得业务类型，以及界面公共字段的解析规则
		super.setBillTypeData((String) xmlDb.get("billtype_id"));

		// 设置缴款单列表的数据
		cardList.setData(xmlDb);

		// 缴款书ID
		field_Main_Id = (String) xmlDb.get("chr_id");

		// 缴款书编号
		txt_Bill_NO.setValue(xmlDb.get("bill_no"));
		// 征收机关

		lbl_Rg_Code.setTitle(xmlDb.get("rg_code").toString());

		// 被征收单位ID
		field_EN_Id = xmlDb.get("consignee_en_id").toString();

		// Looks up the charged organisation by its id to show its name and code; the consignor
		// below is resolved the same way.
		XMLData xmlEN = beanCollection.getEnterPriseInfo(field_EN_Id);

		// 被征收单位名称
		tree_EN_Name.setValue(xmlEN.get("chr_name"));

		// 被征收单位代码
		lbl_EN_Code.setTitle(xmlEN.get("chr_code").toString());

		// 委托单位信息
		field_Consign_EN_Id = (String) xmlDb.get("consign_en_id");
		XMLData xmlConsignEN = beanCollection
				.getEnterPriseInfo(field_Consign_EN_Id);
		field_Consign_EN_Name = (String) xmlConsignEN.get("chr_name");
		field_Consign_EN_Code = (String) xmlConsignEN.get("chr_code");
		// A missing payer id is shown as an empty string rather than left unset.
		if (xmlDb.get("payerid") != null) {
			txt_PayerID.setValue(xmlDb.get("payerid").toString());
		} else {
			txt_PayerID.setValue("");
		}
		txt_ReceiverID.setValue(xmlDb.get("receiverid").toString());
		txt_Payer.setValue(xmlDb.get("payer"));
		txt_Receiver.setValue(xmlDb.get("receiver"));
		txt_PayerAccount.setValue(xmlDb.get("payeraccount"));
		txt_ReceiverAccount.setValue(xmlDb.get("receiveraccount"));
		txt_PayerBank.setValue(xmlDb.get("payerbank"));
		txt_ReceiverBank.setValue(xmlDb.get("receiverbank"));

		chk_IsConsign.setValue(xmlDb.get("isconsign"));

		// Runs after the consign check box is set, since the inherited update reads that value.
		super.updateConsignInfo();

		// 缴款日期
		time_MakeDate.setValue(xmlDb.get("makedate"));
		// 凭证号
		txt_Cheque_NO.setValue(xmlDb.get("cheque_no"));

		// 总金额
		double summoney = MathTool.parse((String) xmlDb.get("summoney"));
		// 设置总金额
		lbl_SumMoney.setTitle(MathTool.convert(summoney, 2, true));
		// 设置大写金额
		lbl_CapsMoney.setTitle(MathTool.convertMoneyToChinese(summoney));

		// Uses the chr_id of the returned record, which replaced the id taken from the parent row.
		List lstData = beanFactAcceptData.getDetailList(field_Main_Id);
		lTable.setData(lstData);

	}

	public void click(ActionEvent e) {
		String id = "";
		try {
			// The button id is read through reflection on the event source; a source without getId
			// is logged and the click is ignored.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

		// Only the cancel button is handled; every other id falls through with no action.
		if (id.equalsIgnoreCase("btn_cancel")) {
			try {
				dispose();
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}
	}

}
