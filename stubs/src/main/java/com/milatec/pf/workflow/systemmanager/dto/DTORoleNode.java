package com.milatec.pf.workflow.systemmanager.dto;

import com.milatec.pf.util.XMLData;

/**
 * Stand-in for the platform's workflow-design record of a role granted to a workflow node.
 */
public class DTORoleNode {

	private String NODE_ID;
	private String ROLE_ID;
	private String ROLE_CODE;
	private String ROLE_NAME;

	public String getNODE_ID() {
		return NODE_ID;
	}

	public void setNODE_ID(String nODE_ID) {
		NODE_ID = nODE_ID;
	}

	public String getROLE_ID() {
		return ROLE_ID;
	}

	public void setROLE_ID(String rOLE_ID) {
		ROLE_ID = rOLE_ID;
	}

	public String getROLE_CODE() {
		return ROLE_CODE;
	}

	public void setROLE_CODE(String rOLE_CODE) {
		ROLE_CODE = rOLE_CODE;
	}

	public String getROLE_NAME() {
		return ROLE_NAME;
	}

	public void setROLE_NAME(String rOLE_NAME) {
		ROLE_NAME = rOLE_NAME;
	}

	/** The record as a table row, keyed by the field names. */
	public XMLData toXMLData() {
		XMLData data = new XMLData();
		data.put("NODE_ID", NODE_ID);
		data.put("ROLE_ID", ROLE_ID);
		data.put("ROLE_CODE", ROLE_CODE);
		data.put("ROLE_NAME", ROLE_NAME);
		return data;
	}
}
