/*
 * Declares the service operations behind unit notices, each taking its input as XMLData or a
 * collection id. They cover saving with a target list, listing collections and their details,
 * setting flags, fetching a task, printing, and erasing and returning entries with matching
 * cancels.
 */
package com.milatec.untax.unitmakenotice.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public interface IBS_UnitMakeNotice
{

	String SaveDb(XMLData xmlPar, List aimList) throws Exception;

	List getCollectionList(XMLData xmlPar) throws Exception;

	List getDetailList(String collect_id) throws Exception;

	void setCollectionFlag(XMLData xmlPar) throws Exception;

	XMLData getTask(XMLData xmlPar) throws Exception;

	void PrintCollect(XMLData xmlPar) throws Exception;

	void EraseList(XMLData xmlPar) throws Exception;

	void CancelEraseList(XMLData xmlPar) throws Exception;

	void ReturnList(XMLData xmlPar) throws Exception;

	void CancelReturnList(XMLData xmlPar) throws Exception;

	void returnSwitch(XMLData xmlPar) throws Exception;
}
