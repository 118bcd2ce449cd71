/*
 * Declares check operations on earnings and tallies: XMLData filters drive the list and yes/no
 * checks, and the disposalCircle pair takes lists and reports success.
 */
package com.milatec.untax.bankdataadmin.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public interface IBS_CheckDivide {
	public List checkEarne(XMLData xData) throws Exception;

	public List unCheckEarne(XMLData xData) throws Exception;
	
	public boolean qryCheckEarne(XMLData xData) throws Exception;
	
	public boolean qryCheckTally(XMLData xData) throws Exception;
	
	public boolean disposalCircle(List xData) throws Exception;
    
    public boolean unDisposalCircle(List xData) throws Exception;
}
