package com.milatec.pf.workflow.systemmanager.dto;

import com.milatec.pf.util.XMLData;

/**
 * Stand-in for the platform's workflow-design record of a module granted to a workflow node.
 */
public class DTOModuleNode {

	private String NODE_ID;
	private String MODULE_ID;
	private String MODULE_CODE;
	private String MODULE_NAME;

	public String getNODE_ID() {
		return NODE_ID;
	}

	public void setNODE_ID(String nODE_ID) {
		NODE_ID = nODE_ID;
	}

	public String getMODULE_ID() {
		return MODULE_ID;
	}

	public void setMODULE_ID(String mODULE_ID) {
		MODULE_ID = mODULE_ID;
	}

	public String getMODULE_CODE() {
		return MODULE_CODE;
	}

	public void setMODULE_CODE(String mODULE_CODE) {
		MODULE_CODE = mODULE_CODE;
	}

	public String getMODULE_NAME() {
		return MODULE_NAME;
	}

	public void setMODULE_NAME(String mODULE_NAME) {
		MODULE_NAME = mODULE_NAME;
	}

	/** The record as a table row, keyed by the field names. */
	public XMLData toXMLData() {
		XMLData data = new XMLData();
		data.put("NODE_ID", NODE_ID);
		data.put("MODULE_ID", MODULE_ID);
		data.put("MODULE_CODE", MODULE_CODE);
		data.put("MODULE_NAME", MODULE_NAME);
		return data;
	}
}
