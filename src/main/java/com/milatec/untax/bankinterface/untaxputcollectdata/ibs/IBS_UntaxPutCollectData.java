/*
 * Declares list lookups as a service contract: three take an XMLData query, two take a master ID
 * string, and getBillLength takes none; each returns a raw List and may throw Exception.
 */
package com.milatec.untax.bankinterface.untaxputcollectdata.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public abstract interface IBS_UntaxPutCollectData {
	public List getCollectionList(XMLData query) throws Exception;

	public List getDetailList(String main_id) throws Exception;

	public List getBillLength() throws Exception;

	public List getBilluser(XMLData query) throws Exception;

	public List getBilluserList(String main_id) throws Exception;

	public List getSupplyPersonnelList(XMLData query) throws Exception;
}
