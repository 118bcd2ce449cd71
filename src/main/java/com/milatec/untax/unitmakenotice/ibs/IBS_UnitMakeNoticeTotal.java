/*
 * Declares the service operations for totalled collections. The save takes both a target list and
 * a tax bill list. Reads are keyed by collection id and return details, bill allotments (also a
 * form for display) and bill gathers. The rest covers flags, tasks, erase and return with their
 * cancels, printing, listing what can be summed and building a total collection.
 */
package com.milatec.untax.unitmakenotice.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;
import java.util.Vector;

public interface IBS_UnitMakeNoticeTotal {
	public String SaveCollectDb(XMLData xmlPar, List aimList, List TaxBillList) throws Exception;
	
	public List getCollectionList(XMLData xmlPar)throws Exception;
	
	public List getCollectDetailList(String collect_id) throws Exception;
	
	public List getCollectBillAllotList(String collect_id) throws Exception;
	
	public List getCollectBillAllotListforShow(String collect_id) throws Exception;
	
	public List getCollectBillGatherList(String collect_id) throws Exception;
	
	public void setCollectionFlag(XMLData xmlPar)throws Exception;
	
	public XMLData getTask(XMLData xmlPar)throws Exception;
	
	public void EraseCollectList(XMLData xmlPar)throws Exception;
	
	public void CancelEraseCollectList(XMLData xmlPar)throws Exception;
	
	public void ReturnList(XMLData xmlPar)throws Exception;
	
	public void CancelReturnList(XMLData xmlPar)throws Exception;
	
	public void PrintCollect(XMLData xmlPar)throws Exception;
	
	public List getCanSumList(XMLData xmlPar) throws Exception;
	
	/**
	 * Takes a Vector rather than a List, so callers holding another List implementation must
	 * convert before calling.
	 */
	public int BuildTotalCollect(String plancul_Date, Vector billlist, String subordinate_type)throws Exception;
}
