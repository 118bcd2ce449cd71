/*
 * Shows a card dialog for one payment notice picked in the main window's list, titled by that
 * row's receive type. The constructor looks up the service bean, and in browse mode getListInfo
 * queries the notice by the selected row's chr_id. It then fills the inherited card fields and
 * enterprise names, and loads the notice's detail rows into the table. Of the button clicks routed
 * to click, only cancel is handled, and it closes the dialog.
 */
package com.milatec.untax.bankbusiness.newbankgathering.ui;

import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.IModule;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.bankbusiness.newbankgathering.ibs.IBS_NewBankGathering;
import com.milatec.untax.collection.ui.UI_CollectionDialog;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.MathTool;

import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class UI_NewBankGathering_Edit extends UI_CollectionDialog implements IModule{
	
	private static final long serialVersionUID = 919699818180573049L;
	public IBS_NewBankGathering beanNewBankGathering;
	public UI_NewBankGathering_Main par_Main;
	/** 显示右边标签的是否是主表还是子表*/
	public FLabel lbl_FlagDisplay;
	
	public void initize() {
	}
	
	public UI_NewBankGathering_Edit(UI_NewBankGathering_Main bgMain, String urlType, String saveType) {
		super(" ", urlType, saveType, ConfigUtil.getStrViewObject("NewBankGathering", "detail_table"));
		String rectype = "";
		String titlename = "";

		par_Main = bgMain;
		if (par_Main != null){
			setModuleID(par_Main.getModuleID());
		}
		// The title comes from the main list's current receivetype: "1" and "2" get their own
		// titles, and any other value gets the detail title, as does having no row selected.
		if (par_Main.lTable.getCurrentRow() != null) {
			rectype = par_Main.lTable.getCurrentRow().get("receivetype").toString();
		}
		if (rectype.equalsIgnoreCase("1")) {			
			titlename = "直接解缴";
		} else if (rectype.equalsIgnoreCase("2")) {
			titlename = "集中汇缴";
		} else {
			titlename = "汇缴明细";
		}
		
		super.setTitle(titlename);
		
		try {
			BeanFactory factory = BeanFactoryUtil.getBeanFactory(
			"com/milatec/untax/bankbusiness/newbankgathering/conf/NewBankGathering_Conf.xml");
			beanNewBankGathering = (IBS_NewBankGathering) factory.getBean("UnTax.NewBankGathering_Service");
			
			lbl_FlagDisplay = (FLabel) panel.getSubControl("flagdisplay");
			
			// The receive type field is set to "1" whichever title was chosen above; only the
			// label shows the chosen title.
			field_ReceiveType = "1";
			lbl_ReceiveType.setTitle(titlename);
			
			// Starts at "-1" and is replaced by the record's chr_id only when getListInfo runs in
			// browse mode.
			field_Main_Id = "-1";
			if (sSaveType.equalsIgnoreCase("browse")){
				getListInfo();
			}

			setListEnable();
			setVisible(true);
		} catch (Exception err) {
			new MessageBox(err.getMessage(), 1, 1).show();
		}
	}

	@SuppressWarnings("unchecked")
	private void getListInfo() throws Exception {
		XMLData xmlDb = new XMLData();
		
		// 查看功能，读入数据
		if (sSaveType.equalsIgnoreCase("browse")) {
			field_Main_Id = par_Main.lTable.getCurrentRow().get("chr_id").toString();
			xmlDb.put("main_id", field_Main_Id);
		}
		
		List lstCurr = beanNewBankGathering.getCollectionList(xmlDb);
		// An empty result throws, and the constructor turns this into a message box.
		if (lstCurr.size() == 0){
			throw new Exception("未找到指定的缴款书！");
		} else {
			xmlDb = (XMLData) lstCurr.get(0);
		}
		super.setBillTypeData((String) xmlDb.get("billtype_id"));
		cardList.setData(xmlDb);

		// The id is re-read from the returned record, and getDetailList at the end of this method
		// uses it.
		field_Main_Id = (String) xmlDb.get("chr_id");
		txt_Bill_NO.setValue(xmlDb.get("bill_no"));
		lbl_Rg_Code.setTitle(xmlDb.get("rg_code").toString());
		field_EN_Id = xmlDb.get("en_id").toString();
		XMLData xmlEN = beanCollection.getEnterPriseInfo(field_EN_Id);
		tree_EN_Name.setValue(xmlEN.get("chr_name"));
		lbl_EN_Code.setTitle(xmlEN.get("chr_code").toString());
		//收款单位
		field_Consign_EN_Id = (String) xmlDb.get("consign_en_id");
		XMLData xmlConsignEN = beanCollection.getEnterPriseInfo(field_Consign_EN_Id);
		field_Consign_EN_Name = (String) xmlConsignEN.get("chr_name");
		field_Consign_EN_Code = (String) xmlConsignEN.get("chr_code");
		
		// payerid is the only field here given an empty-string fallback when null; receiverid,
		// rg_code and en_id are converted with toString directly.
		if (xmlDb.get("payerid") != null){
			txt_PayerID.setValue(xmlDb.get("payerid").toString());
		}else {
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
		// Runs after the consign checkbox is set, so the parent's consign handling sees the loaded
		// value.
		super.updateConsignInfo();
		time_MakeDate.setValue(xmlDb.get("makedate"));
		txt_Cheque_NO.setValue(xmlDb.get("cheque_no"));
		// The same parsed amount feeds both the numeric label and the Chinese capital-amount
		// label, so the two always agree.
		double summoney = MathTool.parse((String) xmlDb.get("summoney"));
		lbl_SumMoney.setTitle(MathTool.convert(summoney, 2, true));
		lbl_CapsMoney.setTitle(MathTool.convertMoneyToChinese(summoney));

		List lstData = beanNewBankGathering.getDetailList(field_Main_Id);
		lTable.setData(lstData);
	}

	/**
	 * Looks up the source control's id through a reflected getId call; if the source has no such
	 * method, the error is logged and the click is ignored.
	 */
	public void click(ActionEvent e) {
		String id = "";
		//得到Panel中该控件的ID
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		if (id.equalsIgnoreCase("btn_cancel")) {//按钮取消
			try {
				dispose();
			} catch (Exception err) {
				new MessageBox(err.getMessage(), 1, 1).show();
			}
		}
	}
}
