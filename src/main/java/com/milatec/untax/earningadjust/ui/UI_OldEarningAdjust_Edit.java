/*
 * Shows one collected payment bill, picked in the main adjustment list, read-only under a title
 * that names its receive type. The constructor reads three flags from the main list's current row
 * to choose that title. It then gets the IBS_EarningAdjust service from the Spring config, and in
 * browse mode it calls getListInfo to fill the header controls and detail table. The only button
 * handled is cancel, which closes the dialog.
 */
package com.milatec.untax.earningadjust.ui;

import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.IModule;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.untax.collection.ui.UI_CollectionDialog;
import com.milatec.untax.earningadjust.ibs.IBS_EarningAdjust;
import com.milatec.untax.util.ConfigUtil;
import com.milatec.untax.util.MathTool;

import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

/**
 * 调整汇缴明细
 */
public class UI_OldEarningAdjust_Edit extends UI_CollectionDialog implements IModule{	
	private static final long serialVersionUID = 919699818180573049L;
	public IBS_EarningAdjust beanEarningAdjustData;
    public UI_EarningAdjust_Main par_Main;
    public FLabel lbl_FlagDisplay; 
	public String collection;
	public void initize()
	{
		System.out.println("I Love u...");
	}
	
	
	public UI_OldEarningAdjust_Edit(UI_EarningAdjust_Main bgMain,String urlType, String saveType) {
		super(" ",urlType,saveType,ConfigUtil.getStrViewObject( "FactAcceptDataAdmin" ,"detail_table" )); 
        String rectype="";//收款方式
        String titlename="";//实际收款方式
        String newtitle="";//调整前===>收款方式
        String sLateflag="";//补录标记
        String sBankflag="";//银行代收标记
        par_Main=bgMain;
        if(par_Main!=null)
        {
           this.setModuleID(par_Main.getModuleID());
        }
        // With no current row the three flags stay empty strings, so the title falls through to
        // the generic 汇缴明细 branch. Each of the three columns must hold a value, because toString
        // is called on it directly.
        if(par_Main.lTable.getCurrentRow()!=null)
        {
          rectype=par_Main.lTable.getCurrentRow().get("receivetype").toString();
          sLateflag=par_Main.lTable.getCurrentRow().get("lateflag1").toString();
          sBankflag=par_Main.lTable.getCurrentRow().get("bank_supply_flag").toString();
        }
        
        // The receive type is compared ignoring case and the two flags exactly. For example,
        // receivetype "1", lateflag1 "0" and bank_supply_flag "1" give 银行代收. Any combination not
        // listed, such as receivetype "2" with lateflag1 "1", gets 汇缴明细.
        if(rectype.equalsIgnoreCase("1")&&sLateflag.equals("0")&&sBankflag.equals("0")){
        	titlename="直接解缴";
        	newtitle="调整前===>直接解缴";
        }
        else if(rectype.equalsIgnoreCase("2")&&sLateflag.equals("0")&&sBankflag.equals("0"))
        {
        	titlename="集中汇缴";
        	newtitle="调整前===>集中汇缴";
        }else if(rectype.equalsIgnoreCase("5")&&sLateflag.equals("0")&&sBankflag.equals("0"))
        {
        	titlename="待查收入";
        	newtitle="调整前===>待查收入";
        }else if(rectype.equalsIgnoreCase("1")&&sLateflag.equals("0")&&sBankflag.equals("1"))
        {
        	 titlename="银行代收";
        	 newtitle="调整前===>银行代收";
        }else if(rectype.equalsIgnoreCase("1")&&sLateflag.equals("1")&&sBankflag.equals("1"))
        {
        	 titlename="银行补录";
        	 newtitle="调整前===>银行补录";
        }else
        {
        	 titlename="汇缴明细";
        	 newtitle="调整前===>汇缴明细";
        }
        super.setTitle(newtitle);
		try
		{ 
			BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/earningadjust/conf/EarningAdjust_conf.xml");			
			this.beanEarningAdjustData = ((IBS_EarningAdjust) factory.getBean("UnTax.EarningAdjust_Service"));
			lbl_FlagDisplay=(FLabel)panel.getSubControl("flagdisplay");
			// The receive-type field is fixed to "1" whatever the row says; only the label shows
			// the type chosen above.
			this.field_ReceiveType = "1";	
		    this.lbl_ReceiveType.setTitle(titlename);
		    // "-1" stays the main id unless getListInfo replaces it, which happens only in browse
		    // mode.
		    this.field_Main_Id="-1";
		    if(sSaveType.equalsIgnoreCase("browse"))this.getListInfo();
		    setListEnable();
			// Becoming visible is the last step in the try, so if any earlier step throws, only
			// the message box appears.
			this.setVisible(true);
		}
		catch(Exception err)
		{
			new MessageBox(err.getMessage(),1,1).show();
		}
	}
	    
	     
	/**
	 * Queries the bill by the current row's chr_id and collection and uses the first record to
	 * fill every header control. It then loads the detail rows for that record's chr_id. An empty
	 * result throws an Exception with a message, and the constructor shows that message.
	 */
	private void getListInfo() throws Exception
	{
	  XMLData xmlDb = new XMLData();
	  // Outside browse mode the query XMLData stays empty.
	  if(sSaveType.equalsIgnoreCase("browse"))
	  {
	    this.field_Main_Id = par_Main.lTable.getCurrentRow().get("chr_id").toString();
	    collection=par_Main.lTable.getCurrentRow().get("collection").toString();
	    xmlDb.put("main_id",this.field_Main_Id);
	    xmlDb.put("collection",collection);	 
	  }
	  //先获取到明细信息
	  List lstCurr = beanEarningAdjustData.getCollectionDetail(xmlDb);
	  if(lstCurr.size() == 0) throw new Exception("未找到指定的缴款书！");	  
	  // Only the first matching record is used, even when the service returns several.
	  xmlDb = (XMLData)lstCurr.get(0);
	  //开票基本信息
	  super.setBillTypeData((String)xmlDb.get("billtype_id"));
	  cardList.setData(xmlDb);
	  		// The record's own chr_id replaces the id taken from the list row, and getDetailList
	  		// below uses it.
	  		this.field_Main_Id = (String)xmlDb.get("chr_id");		
			txt_Bill_NO.setValue(xmlDb.get("bill_no"));
			
			//区划编码
			this.lbl_Rg_Code.setTitle(xmlDb.get("rg_code").toString());
			
			//纳税企业 
			this.field_EN_Id = xmlDb.get("consignee_en_id").toString();
			// The taxpaying enterprise's name and code come from a second lookup by
			// consignee_en_id. The bill record carries only the id.
			XMLData xmlEN = this.beanCollection.getEnterPriseInfo(this.field_EN_Id);
			this.tree_EN_Name.setValue(xmlEN.get("chr_name"));
			this.lbl_EN_Code.setTitle(xmlEN.get("chr_code").toString());
			
			//委托企业
			this.field_Consign_EN_Id = (String)xmlDb.get("consign_en_id");			
			XMLData xmlConsignEN = this.beanCollection.getEnterPriseInfo(this.field_Consign_EN_Id);
			this.field_Consign_EN_Name = (String)xmlConsignEN.get("chr_name");
			this.field_Consign_EN_Code = (String)xmlConsignEN.get("chr_code");	
			
			// A missing payerid shows as an empty field; receiverid has no such guard and calls
			// toString directly.
			if(xmlDb.get("payerid") != null){
				this.txt_PayerID.setValue(xmlDb.get("payerid").toString()); 
			}else{
				this.txt_PayerID.setValue("");
			} 
				this.txt_ReceiverID.setValue(xmlDb.get("receiverid").toString());

			//付款方，收款方，付款方账号，收款方账号，付款方开户行，收款方开户行
			this.txt_Payer.setValue(xmlDb.get("payer"));
			this.txt_Receiver.setValue(xmlDb.get("receiver"));
			this.txt_PayerAccount.setValue(xmlDb.get("payeraccount"));
			this.txt_ReceiverAccount.setValue(xmlDb.get("receiveraccount"));
			this.txt_PayerBank.setValue(xmlDb.get("payerbank"));
			this.txt_ReceiverBank.setValue(xmlDb.get("receiverbank")); 	
			
			this.cbx_PM_Name.setValue(xmlDb.get("pm_id"));
			
			//代征企业信息相关
			this.chk_IsConsign.setValue(xmlDb.get("isconsign"));			
			//更新代征企业信息显示
			super.updateConsignInfo();
			
			//生成日期
		  	this.time_MakeDate.setValue(xmlDb.get("makedate"));
		  	
		  	//支票号
		  	this.txt_Cheque_NO.setValue(xmlDb.get("cheque_no"));
		  	//总计及大写金额
		  	double summoney = MathTool.parse((String)xmlDb.get("summoney"));	
			// summoney arrives as a string and is parsed once. The same double feeds the formatted
			// total and the Chinese capital-letter amount.
			this.lbl_SumMoney.setTitle(MathTool.convert(summoney,2,true));
		    this.lbl_CapsMoney.setTitle(MathTool.convertMoneyToChinese(summoney)); 			
			//CollectionDetail
			List lstData = beanEarningAdjustData.getDetailList(this.field_Main_Id);			
            this.lTable.setData(lstData); 
	    
	}
	 /**
	  * Finds the source control's id through a reflective getId call. If the source has no such
	  * method, the error is logged and the click is ignored.
	  */
	 public void click(ActionEvent e) 
		{
			String id = "";			
			try
			{
				Method m = e.getSource().getClass().getMethod("getId",null);
				id = (String)m.invoke(e.getSource(),null);
			}
			catch(Exception e1)
			{
				LogClient.error(e1.getMessage());
				return;
			}

			if(id.equalsIgnoreCase("btn_cancel"))	//放弃退出
			{				
				try
				{
					dispose();
				}
				catch(Exception err)
				{
					new MessageBox(err.getMessage(),1,1).show();
				}
			}
		}
}
