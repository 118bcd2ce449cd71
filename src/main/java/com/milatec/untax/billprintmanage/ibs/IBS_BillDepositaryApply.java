/*
 * Declares a service contract with the same shape as IBS_BillAccreditPrint: an XMLData header with
 * a detail List for Add and Mod, header-only Del, Audited, unAudited and Back, and XMLData-driven
 * list queries. It also has boolean range and list checks keyed by action id. getFirstPrintery
 * stands where getUniformFlag does there, and every method declares Exception.
 */
package com.milatec.untax.billprintmanage.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public interface IBS_BillDepositaryApply {
	public void Add(XMLData billData, List detailList) throws Exception;
	public List getBillDepositaryApplyList(XMLData queryData) throws Exception;
	public void Mod(XMLData billData, List detailList) throws Exception;
	public void Del(XMLData billData) throws Exception;
	public void Audited(XMLData billData) throws Exception;
	public void Back(XMLData billData) throws Exception;
	public List getBillDepositaryApplyDetail(XMLData queryData) throws Exception;
	public XMLData getTask(XMLData taskData) throws Exception;
    public void unAudited(XMLData billData) throws Exception;
    public Object findDataListByWhere(String billType,boolean apply) throws Exception;
    public boolean verdictcheckAreaIsUsed(String actId, String start_num, String end_num)throws Exception;
    public boolean comebackBillList(String actId, List dataList)throws Exception;
    public boolean gobackDataThis(String actId, List dataList)throws Exception;
    public boolean verdictAreaIsUsed(String billType, String actId, String start_num, String end_num)throws Exception;
    public List getFirstPrintery()throws Exception;
}
