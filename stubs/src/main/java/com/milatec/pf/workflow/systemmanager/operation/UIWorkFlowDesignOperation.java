package com.milatec.pf.workflow.systemmanager.operation;

import com.milatec.pf.util.dao.springdao.GeneralDAO;

import java.util.List;

/**
 * Stand-in for the platform's workflow-design queries: roles (sys_role), modules (sys_module) and
 * the business tables a workflow can run on (the database's untax_ tables).
 */
public class UIWorkFlowDesignOperation {

	private GeneralDAO dao = new GeneralDAO();

	/** Rows with table_code and table_name. */
	public List getTables() {
		return dao.findBySql("select lower(table_name) as table_code, lower(table_name) as table_name"
				+ " from information_schema.tables where upper(table_name) like 'UNTAX%'"
				+ " and table_type = 'BASE TABLE' order by table_name");
	}

	/** Rows with role_id, role_code and role_name. */
	public List getAllRoles() {
		return dao.findBySql("select role_id, role_code, role_name from sys_role order by role_code");
	}

	/** The module with this id or code: rows with module_id, module_code and module_name. */
	public List getModuleInfo(String moduleIdOrCode) {
		return dao.findBySql("select module_id, module_code, module_name from sys_module"
				+ " where module_id = ? or module_code = ?", new Object[] { moduleIdOrCode, moduleIdOrCode });
	}

	/** The role with this id: rows with role_id, role_code and role_name. */
	public List getRoleInfo(String roleId) {
		return dao.findBySql("select role_id, role_code, role_name from sys_role where role_id = ?",
				new Object[] { roleId });
	}
}
