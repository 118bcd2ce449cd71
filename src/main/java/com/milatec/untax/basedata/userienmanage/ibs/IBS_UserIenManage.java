package com.milatec.untax.basedata.userienmanage.ibs;

import java.util.List;

/**
 * 用户执行单位管理的接口
 * 
 * 
 */
public interface IBS_UserIenManage {

	/**
	 *  查询执行单位信息
	 *  返回：IEN_ID  IEN_CODE  IEN_NAME  IEN_FATHER_FK PARENT_CODE PARENT_NAME
	 * @return
	 */
	public List qryIendata( )throws Exception ;
	
	/**
	 * Returns the units already assigned to the given id; the main screen does not call this one.
	 */
	public List qryIenToUserManage( String id )throws Exception ;	
	
	/**
	 * The main screen passes the selected user's user_id and all rows in the table; a true result
	 * makes it reload and report success.
	 */
	public boolean SaveData( String IenId, List lstData )throws Exception;	

	/**
	 *  查询用户信息 USER_ID  USER_CODE  USER_NAME  USER_TYPE USER_BRANCH USER_DESCRIPTION
	 * @return
	 */	
	public List qryUserdata( ) throws Exception;
	/**
	 * Called with the user_id of the selected tree node; a null result leaves the screen's table
	 * as it was.
	 */
	public List qryIenByUserId( String user_id ) throws Exception;
}
