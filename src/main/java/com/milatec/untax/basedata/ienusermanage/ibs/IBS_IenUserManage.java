/*
 * Server contract used by the user-management screen: list the collecting units, list the users
 * linked to one unit, and save a unit's user list.
 */
package com.milatec.untax.basedata.ienusermanage.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

/**
 * 执收单位上报用户Server层接口
 */
public interface IBS_IenUserManage{
	
	List qryIendata() throws Exception;
	List qryIenToUserManage(String ien_id) throws Exception;
	boolean SaveData(XMLData xmlData,List dta) throws Exception;
	
}
