package com.milatec.pf.rule.interfaces;

import com.milatec.pf.util.XMLData;

/**
 * Stand-in for the platform's data-right service: the right combination id (rcid) of a record's
 * element values. DataRightService implements it.
 */
public interface IDataRight {

	String getRcid(XMLData elements) throws Exception;
}
