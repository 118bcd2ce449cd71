package com.milatec.untax.interfacemanage.nbbankservice.ibs;

import com.milatec.pf.util.XMLData;

/**
 * This nbbankservice variant has the same method list, in the same order, as the other
 * IBS_BankService interfaces and IBS_IntegrationService. All of the operations take an XMLData
 * request, return a String and declare a checked Exception. Changes to the signatures or the
 * method names must be repeated in each of these interfaces so that they stay interchangeable.
 */
public interface IBS_BankService {

	//代开增票、协议开票、开票、交款书,存单信息获取接口
	public String getStraightInfo(XMLData xmlData) throws Exception;

	//代开增票、协议开票、开票、交款书,存单数据回传接口(回传成败)
	public String CollectConfirm(XMLData xmlData) throws Exception;

	//开票申请信息获取接口
	public String getRequisitionInfo(XMLData xmlData) throws Exception;

	//开票申请数据回传接口
	public String RequisitionConfirm(XMLData xmlData) throws Exception;

	//票证续用接口
	public String RenewConfirm(XMLData xmlData) throws Exception;

	//协助开票方信息获取接口
	public String AssistConfirm(XMLData xmlData) throws Exception;

	//发票打印提交接口
	public String BillPrint(XMLData xmlData) throws Exception;

	//票证废弃接口
	public String BillErase(XMLData xmlData) throws Exception;

	//作废收款方接口
	public String CancelPayee(XMLData xmlData) throws Exception;

	//托收信息传送接口
	public String PutNosource(XMLData xmlData) throws Exception;

	//作废托收接口
	public String CancelNosource(XMLData xmlData) throws Exception;

	//实时补票信息获取接口
	public String getSupplyInfo(XMLData xmlData) throws Exception;

	//实时补票数据回传接口
	public String SupplyConfirm(XMLData xmlData) throws Exception;

	//补票缴款书作废接口
	public String CancelSupply(XMLData xmlData) throws Exception;

	//实时银行专用收据信息获取接口
	public String getBankBillInfo(XMLData xmlData) throws Exception;

	//银行票作废接口
	public String CancelBankBill(XMLData xmlData) throws Exception;

	//支票核销接口
	public String CheckCollect(XMLData xmlData) throws Exception;

	//国库信息获取接口
	public String getIenInfo(XMLData xmlData) throws Exception;

	//许可证、票据类型信息获取接口
	public String getBilltypeInfo(XMLData xmlData) throws Exception;

	//支付方式信息获取接口
	public String getPmInfo(XMLData xmlData) throws Exception;

	//收款方信息获取接口
	public String getReceiverInfo(XMLData xmlData) throws Exception;

	//收入项目信息获取接口
	public String getIn_bisInfo(XMLData xmlData) throws Exception;

	//委托银行信息获取接口
	public String getConsign_ienInfo(XMLData xmlData) throws Exception;

	//专票上解、下划信息获取接口
	public String getUpdownInfo(XMLData xmlData) throws Exception;

	//票据校验接口
	public String BillnoCanUse(XMLData xmlData) throws Exception;
	
}
