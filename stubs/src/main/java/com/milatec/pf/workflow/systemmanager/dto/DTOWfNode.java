package com.milatec.pf.workflow.systemmanager.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's workflow-design node: its id and the modules (DTOModuleNode) and
 * roles (DTORoleNode) granted to it.
 */
public class DTOWfNode {

	private String NODE_ID;
	private List module_list = new ArrayList();
	private List role_list = new ArrayList();

	public String getNODE_ID() {
		return NODE_ID;
	}

	public void setNODE_ID(String nODE_ID) {
		NODE_ID = nODE_ID;
	}

	public List getModule_list() {
		return module_list;
	}

	public List getRole_list() {
		return role_list;
	}
}
