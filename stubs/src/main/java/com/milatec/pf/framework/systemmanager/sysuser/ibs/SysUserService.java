package com.milatec.pf.framework.systemmanager.sysuser.ibs;

import java.util.List;

import com.milatec.pf.util.dao.springdao.GeneralDAO;

/**
 * Stand-in for the platform's system user service: the users of table sys_user.
 */
public class SysUserService implements ISysUser {

	private GeneralDAO dao = new GeneralDAO();

	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	public List getAllSysUsers() throws Exception {
		return dao.findBySql("select user_id, user_code, user_name, level_num, is_leaf from sys_user order by user_code");
	}
}
