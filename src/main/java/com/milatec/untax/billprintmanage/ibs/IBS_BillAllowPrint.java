/*
 * Declares a service contract for a record made of an XMLData header and a List of detail rows,
 * with add, modify, delete, audit, unaudit and back operations. It also has paged and
 * XMLData-driven queries and number-range checks keyed by bill type, batch number and number.
 * Callers must handle Exception from the methods that declare it.
 */
package com.milatec.untax.billprintmanage.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public interface IBS_BillAllowPrint {
	public void Add(XMLData billData, List detailList) throws Exception;
	public List getBillAllowPrintList(XMLData queryData) throws Exception;
	public void Mod(XMLData billData, List detailList) throws Exception;
	public void Del(XMLData billData) throws Exception;
	public void Audited(XMLData billData) throws Exception;
    public void unAudited(XMLData billData) throws Exception;
	public void Back(XMLData billData) throws Exception;
	public List getBillAllowPrintDetail(XMLData queryData) throws Exception;
	public XMLData getTask(XMLData taskData) throws Exception;
	public XMLData findDataListByBillLength(String billType) throws Exception;
	public List findCheckData(int pageIndex, int pageRows, String billType) throws Exception;
	public boolean verdictAreaIsUsed(String actId, String billType, String vouc_bat_num, String vouc_num)throws Exception;
    /**
     * This method and most of the ones after it declare no checked exception and return plain
     * values such as int or String.
     */
    public int updatePrintPlanListIsUsedFlag(List dataList,String billType);
    public int updatePrintPlanXMLDataIsUsedFlag(XMLData data,String error);
    public List queryChrIdBillTypeDataList(XMLData wd)throws Exception;
    public String getPackNumByBillType(String bill_type);
    public String queryPrinterByBIllType(String bill_type);
    /**
     * Takes a list of rows, a flag for whether batches are checked, and an XMLData, and answers
     * with an int rather than a boolean.
     */
    public int checkNumIsUsedList(List dataList, boolean isCheckBatch, XMLData info);
    /**
     * Checks one number from its bill type, batch number, number and depth, plus a voucher-type
     * flag and an XMLData, and returns an int.
     */
    public int checkNumIsUsed(String bill_type, String bill_vouc_bat_num, String bill_vouc_num, String depth, boolean isVoucherType, XMLData data);
    /**
     * One of the few later methods that declares Exception; it answers a boolean for a detail
     * list.
     */
    public boolean getCheckModData(List detailList)throws Exception;
    public String getBillMaxNum(String bill_type);
    public void updateBillNo(String bill_type, String vouc_bat_num, String begin_no) ;
}
