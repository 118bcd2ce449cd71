package com.milatec.pf.framework.systemmanager.sysuser.ibs;

import java.util.List;

/**
 * Stand-in for the platform's system user service (bean sys.sysUserService of
 * sysuser/conf/sysUserconf.xml); SysUserService implements it.
 */
public interface ISysUser {

	/** Every system user (XMLData: user_id, user_code, user_name, ...), by user code. */
	List getAllSysUsers() throws Exception;
}
