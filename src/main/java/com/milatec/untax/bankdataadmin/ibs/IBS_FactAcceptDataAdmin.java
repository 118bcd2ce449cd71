/*
 * Declares the data service behind the fact-accept edit dialog: bill headers are found by an
 * XMLData filter, and detail rows by the header's chr_id.
 */
package com.milatec.untax.bankdataadmin.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public interface IBS_FactAcceptDataAdmin {
	public List getCollectionList(XMLData xData) throws Exception;

	public List getDetailList(String sMainID) throws Exception;
	
	public List getBillLength() throws Exception;
	
	public String getButtonIDByCodeAndMID(String codeKind, String sMID);
	
	public String getSumMoney(XMLData xData) throws Exception;
}
