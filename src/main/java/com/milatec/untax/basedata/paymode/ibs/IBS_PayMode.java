/*
 * Contract for the pay mode service that the UI gets as a Spring bean: paged and full queries,
 * single-record lookups, and add, modify and delete.
 */
package com.milatec.untax.basedata.paymode.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public interface IBS_PayMode {
	List getResultSet(XMLData condition) throws Exception;
	List qrydata() throws Exception;
	List getSingleRecord(String chr_id) throws Exception;
	List QryPayModeByChrId(String payment_id) throws Exception;
	void Add(XMLData condition) throws Exception;
	void Mod(XMLData condition) throws Exception;
	void Del(XMLData condition) throws Exception;
}
