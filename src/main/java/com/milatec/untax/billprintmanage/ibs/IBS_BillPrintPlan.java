/*
 * Declares a service contract for a record made of an XMLData header and a List of detail rows.
 * Add and Mod take both parts, while Del, Audited, unAudited and Back take the header alone.
 * Queries take XMLData or a bill type, and every method declares Exception.
 */
package com.milatec.untax.billprintmanage.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public interface IBS_BillPrintPlan {
	public void Add(XMLData billData, List detailList) throws Exception;
	public List getBillPrintPlanList(XMLData queryData) throws Exception;
	public void Mod(XMLData billData, List detailList) throws Exception;
	public void Del(XMLData billData) throws Exception;
	public void Audited(XMLData billData) throws Exception;
	public void Back(XMLData billData) throws Exception;
	public List getBillPrintPlanDetail(XMLData queryData) throws Exception;
	public XMLData getTask(XMLData taskData) throws Exception;
    public void unAudited(XMLData billData) throws Exception;
    public String getUserID() throws Exception;
    public XMLData findDataListByBillLength(String billType) throws Exception;
}
