/*
 * Declares a service contract that lists balance records and their details from XMLData conditions
 * and balances or unbalances one record given as XMLData; every method may throw Exception.
 */
package com.milatec.untax.billprintmanage.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public interface IBS_BillBalance {
	public List getBillBalanceList(XMLData queryData) throws Exception;
	public List getBillBalanceDetail(XMLData queryData) throws Exception;
	public void getBalance(XMLData billData) throws Exception;
	public void getUnBalance(XMLData billData) throws Exception;
}
