/*
 * Declares a service contract that lists payout balance records and details from XMLData
 * conditions and balances or unbalances one record; every method may throw Exception.
 */
package com.milatec.untax.billprintmanage.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public interface IBS_PayOutBalance {
	public List getPayOutBalanceList(XMLData queryData) throws Exception;
	public List getPayOutBalanceDetail(XMLData queryData) throws Exception;
	public void getBalance(XMLData payoutData) throws Exception;
	public void getUnBalance(XMLData payoutData) throws Exception;
}
