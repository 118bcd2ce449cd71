/*
 * Declares the branch-record service that the list and edit screens fetch from a Spring bean
 * factory, both to load data for the tree and paged table and to save added or changed records.
 */
package com.milatec.untax.basedata.banksubsection.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public interface IBS_BankSubsection {
	List<?>  qrydata()throws Exception;
	void Add(XMLData xmlBankSubsection)throws Exception ;
	List<?>   getSingleRecord(String chr_id)throws Exception;
	void Mod(XMLData xmlBankSubsection)throws Exception;
	void Del(XMLData xmlBankSubsection)throws Exception;
	List<?> getResultSet(XMLData xmlCondition)throws Exception;
	List<?> getBankInfo(String bank_id) throws Exception;
}
