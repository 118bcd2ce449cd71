/*
 * Declares checks and lookups for bills, keyed by a bill id with either one bill number or a start
 * and end range, and gives no implementation. Each method is declared to throw Exception, and the
 * list results are raw List, so callers cast the elements themselves.
 */
package com.milatec.untax.billpubmanage.ibs;

import java.util.List;

public interface IBS_BillPubManage {
    public boolean judgeBillIsEnd(String billid, String billno)
            throws Exception;
    public boolean judgeBillIsNOEnd(String billid, String billno)
            throws Exception;
    
    public boolean judgeBillIsLive(String billid, String bgn,String end,String date,String[] mess)
            throws Exception;
    
    public List getListByWhereSql(String wheresql) throws Exception;


    public String getCanUseDateByBgn(String billid, String billno)
            throws Exception;

    public List getCanUseBillNo(String billid, String bgn,String sqlwhere, int packnum)
            throws Exception;
    
    public List getCanUseBillNo_byBgn(String billid, String bgn,String end,String sqlwhere, int packnum)
            throws Exception;
    public boolean checkBillCanUsed(String billid, String makedate,
            String bgn, String end) throws Exception;
    
    public boolean checkBillAreaCanUsed(String billid, String bgn,String end,String makedate,String strOrgIds) throws Exception;
    
    public String isUseLicense() throws Exception;

    /**
     * Takes the same parameter list as judgeBillIsLive, so a call site can switch between the two
     * without changing its arguments.
     */
    public boolean judgeBillIsLiveNoWf(String billid, String bgn,String end,String date,String[] mess)
            throws Exception;
}
