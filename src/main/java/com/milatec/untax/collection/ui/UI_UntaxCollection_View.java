/*
 * Shows one collection payment record in a read-only dialog. The constructor passes a title, a
 * layout XML path, the "browse" save type and a detail-table setting to the parent dialog, then
 * calls init. init looks up the straight-deal service bean, and getListInfo fills the parent's
 * widgets from the header record, the two enterprise lookups and the detail rows. After loading,
 * init disables list editing and shows the dialog. Of all events, only a click on btn_cancel acts,
 * by closing the dialog; key presses only print the source id.
 */
package com.milatec.untax.collection.ui;

import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.IModule;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.straightdeal.ibs.IBS_ImmeIn;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.MathTool;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class UI_UntaxCollection_View extends UI_CollectionDialog implements IModule {
	private static final long serialVersionUID = 919699818180573049L;
	private static String urlType = "com/milatec/untax/straightdeal/xml/ImmeIn_Edit.xml";
	private IBS_ImmeIn beanStraightDeal;
	private String collect_id;
	static private String saveType = "browse";

	public UI_UntaxCollection_View(String collect_id){
		super("缴款书信息",urlType, saveType,ConfigUtil.getStrViewObject("straightdeal","detail_table"));
		this.collect_id=collect_id;
		// Runs after collect_id is assigned because getListInfo reads it; the super constructor
		// runs before that assignment, so the loading cannot happen there.
		init(urlType,saveType);
	}
	public void init(String urlType, String saveType) {
		try {
			BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/straightdeal/conf/ImmeIn_conf.xml");
			beanStraightDeal = (IBS_ImmeIn) factory.getBean("UnTax.StraightDeal_Service");
			field_ReceiveType = "1";
			getListInfo();
			setListEnable();
			setVisible(true);
		} catch (Exception err) {
			// Any load failure, including a record that is not found, lands here; setVisible is
			// skipped, so only the message box appears.
			new MessageBox(err.getMessage(),1,1).show();
		}
	}
	
	private void getListInfo() throws Exception{
		XMLData xmlDb = new XMLData();
		xmlDb.put("main_id", collect_id);
		List lstCurr = beanCollection.queryCollectInfoById(collect_id);
		// An empty result ends the load with this message, which init shows in its message box.
		if(lstCurr.size()==0){
			throw new Exception("未找到指定的缴款书！");
		}
		xmlDb = (XMLData)lstCurr.get(0);
		super.setBillTypeData((String)xmlDb.get("billtype_id"));
		sPrintFlag = xmlDb.get("printflag").toString();
		sOldBillType = xmlDb.get("billtype_id").toString();
		// bill_no may be absent, so it falls back to an empty string instead of calling toString
		// on null.
		if(xmlDb.get("bill_no")==null){
			sOldBillNo = "";
		}else{
			sOldBillNo = xmlDb.get("bill_no").toString();
		}
		cardList.setData(xmlDb);
		
		field_Main_Id = (String)xmlDb.get("chr_id");
		txt_Bill_NO.setValue(xmlDb.get("bill_no"));
		lbl_Rg_Code.setTitle(xmlDb.get("rg_code").toString());
		field_EN_Id = xmlDb.get("en_id").toString();
		XMLData xmlEN = super.beanCollection.getEnterPriseInfo(field_EN_Id);
		tree_EN_Name.setValue(xmlEN.get("chr_name"));
		lbl_EN_Code.setTitle((String)xmlEN.get("chr_code"));
		
		field_Consign_EN_Id = (String)xmlDb.get("consign_en_id");
		XMLData xmlConsignEN = super.beanCollection.getEnterPriseInfo(field_Consign_EN_Id);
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
		//chk_IsConsign
		
		String str_IsConsign = xmlDb.get("isconsign").toString();
		// The checkbox takes a string, so the stored flag "1" becomes "true" and any other value
		// becomes "false".
		if("1".equals(str_IsConsign)){
			str_IsConsign = "true";
		}else{
			str_IsConsign = "false";
		}
		chk_IsConsign.setValue(str_IsConsign);
		// Called only after the checkbox and the consign enterprise fields are set, so it sees the
		// loaded values.
		super.updateConsignInfo();
		
		time_MakeDate.setValue(xmlDb.get("makedate"));
		
		cbx_PM_Name.setValue(xmlDb.get("pm_id"));
		
		// With no payment method the cheque number is left untouched; otherwise it is shown only
		// when the selected method's is_cash is "0".
		if(cbx_PM_Name.getValue()==null||"".equals(cbx_PM_Name.getValue())){
			
		}else{
			boolean isEnabled = "0".equals(cbx_PM_Name.getSelectedData().get("is_cash"));
			txt_Cheque_NO.setVisible(isEnabled);
			txt_Cheque_NO.setValue(xmlDb.get("cheque_no"));
		}

		// One parsed amount feeds both the numeric label and the Chinese-capitals label, so the
		// two always show the same sum.
		double summoney = MathTool.parse((String)xmlDb.get("chargemoney"));
		lbl_SumMoney.setTitle(MathTool.convert(summoney, 2, true));
		lbl_CapsMoney.setTitle(MathTool.convertMoneyToChinese(summoney));
		txt_Remark.setValue(xmlDb.get("remark"));
		// Detail rows are looked up by the record's chr_id, not by the collect_id that was passed
		// in.
		List lstData = beanStraightDeal.getDetailList(field_Main_Id);
		lTable.setData(lstData);
	}
	
	@Override
	public void click(ActionEvent e) {
		String id = "";
		try {
			// The source id is read by reflection through getId; a source without that method is
			// logged and the click is ignored.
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
				return;
			}
		}
		
	}
	
	@Override
	public void keyPressed(KeyEvent e) {
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		System.out.println("id -> "+id);
	}
}
