/*
 * Declares a service whose queries and actions are mostly driven by an XMLData condition object
 * and whose results come back as raw lists. Every method except getButtonIDByCodeAndMID declares
 * throws Exception, so callers must handle a checked exception on all the others.
 */
package com.milatec.untax.endyear.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public interface IBS_NosourceEndYear {
    public  List getNosourceList (XMLData cond) throws Exception;

    public  List getDealNosourceList (String sorg) throws Exception;
    /**
     * Takes both the condition and a prepared result list, and hands back a String to the caller.
     */
    public  String SaveDb (XMLData cond,List resultlist) throws Exception;

    public List getCollectionList (XMLData cond) throws Exception;

    public List getDetailList (String chrid) throws Exception;

    public void PrintCollect(XMLData cond) throws Exception;

    public String getButtonIDByCodeAndMID(String buttoncode, String moduleid);

    public void EraseList(XMLData cond) throws Exception;

    public List getCanList(XMLData cond) throws Exception;//查询可用期初

    public List getCollectionList1(XMLData cond) throws Exception;

    public void sendRemoveRecordAndUpdateFlag(String msg, String titles, String fieldNames) throws Exception;

    public void carryOverNoSourceData() throws Exception;


    public boolean isNoSourceDataCarryOver() throws Exception;

}
