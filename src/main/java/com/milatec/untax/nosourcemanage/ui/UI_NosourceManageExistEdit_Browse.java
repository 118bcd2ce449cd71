/*
 * Shows the collection bill behind the current row of the parent edit window's list, together with
 * its detail rows. The constructor loads the bill through the parent's service bean, then calls
 * setListEnable and shows the dialog. Any failure while loading is reported in a message box
 * instead. Only the cancel button is handled, and it closes the dialog.
 */
package com.milatec.untax.nosourcemanage.ui;

import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.collection.ui.UI_CollectionDialog;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.MathTool;

import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 绑定缴款书时查看待核缴款书：按父窗口列表的当前行只读显示缴款书及其明细
 */
public class UI_NosourceManageExistEdit_Browse extends UI_CollectionDialog {
	private static final long serialVersionUID = 1L;

	// 调用该界面的父窗口
	private UI_NosourceManageSureExist_Edit par_Edit;

	public UI_NosourceManageExistEdit_Browse(UI_NosourceManageSureExist_Edit parEdit, String urlType, String saveType) {
		super("查看缴款书", urlType, saveType, ConfigUtil.getStrViewObject("straightdeal", "detail_table"));
		par_Edit = parEdit;
		try {
			getcollectionInfo();
			setListEnable();
			this.setVisible(true);
		} catch (Exception err) {
			new MessageBox(err.getMessage(), 1, 1).show();
		}
	}

	/**
	 * 按父窗口列表当前行的chr_id读出缴款书及明细
	 */
	private void getcollectionInfo() throws Exception {
		XMLData xmlDb = new XMLData();
		// The parent must have a current row with a chr_id, or this throws and the constructor
		// reports the error.
		xmlDb.put("main_id", par_Edit.lTable.getCurrentRow().get("chr_id").toString());
		List lstCurr = par_Edit.nosourceBean.getCollectionList1(xmlDb);
		// Only the first returned bill is used. A null or empty result is reported as not found.
		if (lstCurr == null || lstCurr.size() == 0) {
			throw new Exception("未找到指定的缴款书！");
		}
		xmlDb = (XMLData) lstCurr.get(0);

		// 单据样式
		super.setBillTypeData((String) xmlDb.get("billtype_id"));
		cardList.setData(xmlDb);

		// 基本信息
		field_Main_Id = (String) xmlDb.get("chr_id");
		txt_Bill_NO.setValue(xmlDb.get("bill_no"));
		lbl_Rg_Code.setTitle(String.valueOf(xmlDb.get("rg_code")));
		// en_id must be present, because toString throws on null where the casts used for other
		// fields would not.
		field_EN_Id = xmlDb.get("en_id").toString();
		XMLData xmlEN = beanCollection.getEnterPriseInfo(field_EN_Id);
		tree_EN_Name.setValue(xmlEN.get("chr_name"));
		lbl_EN_Code.setTitle((String) xmlEN.get("chr_code"));

		field_Consign_EN_Id = (String) xmlDb.get("consign_en_id");
		XMLData xmlConsignEN = beanCollection.getEnterPriseInfo(field_Consign_EN_Id);
		field_Consign_EN_Name = (String) xmlConsignEN.get("chr_name");
		field_Consign_EN_Code = (String) xmlConsignEN.get("chr_code");

		// 个人缴款信息
		txt_PayerID.setValue(xmlDb.get("payerid"));
		txt_ReceiverID.setValue(xmlDb.get("receiverid"));
		txt_Payer.setValue(xmlDb.get("payer"));
		txt_Receiver.setValue(xmlDb.get("receiver"));
		txt_PayerAccount.setValue(xmlDb.get("payeraccount"));
		txt_ReceiverAccount.setValue(xmlDb.get("receiveraccount"));
		txt_PayerBank.setValue(xmlDb.get("payerbank"));
		txt_ReceiverBank.setValue(xmlDb.get("receiverbank"));

		chk_IsConsign.setValue(xmlDb.get("isconsign"));
		// This runs only after the consign flag and consign enterprise fields have been filled
		// from the bill.
		super.updateConsignInfo();

		// 单据信息
		time_MakeDate.setValue(xmlDb.get("makedate"));
		cbx_PM_Name.setValue(xmlDb.get("pm_id"));
		txt_Cheque_NO.setValue(xmlDb.get("cheque_no"));

		// The single stored checkmoney feeds every money label on the form, as a two-decimal
		// figure and in Chinese capitals.
		double summoney = MathTool.parse((String) xmlDb.get("checkmoney"));
		lbl_SumMoney.setTitle(MathTool.convert(summoney, 2, true));
		lbl_CapsMoney.setTitle(MathTool.convertMoneyToChinese(summoney));
		FLabel lbl_noMoney = (FLabel) panel.getSubControl("nosourcesmoney");
		FLabel lbl_noSumMoney = (FLabel) panel.getSubControl("nosourcesummoney");
		// The two pending-income labels are optional in the view layout, so each is set only when
		// the panel contains it.
		if (lbl_noMoney != null)
			lbl_noMoney.setTitle(MathTool.convertMoneyToChinese(summoney));
		if (lbl_noSumMoney != null)
			lbl_noSumMoney.setTitle(MathTool.convert(summoney, 2, true));

		txt_Remark.setValue(xmlDb.get("remark"));

		// 缴款书详细内容
		lTable.setData(par_Edit.nosourceBean.getDetailList(field_Main_Id));
	}

	public void click(ActionEvent e) {
		String id = "";
		try {
			// The control id is read by reflection. A source without getId is logged and the click
			// is ignored.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		// Every other control id does nothing.
		if (id.equalsIgnoreCase("btn_cancel")) {
			dispose();
		}
	}
}
