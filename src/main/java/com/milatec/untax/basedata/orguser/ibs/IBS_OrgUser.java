package com.milatec.untax.basedata.orguser.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

/**
* <p>Title:用户-单位外部接口</p>
*/

public interface IBS_OrgUser {
	/**
	 * 获取所有单位人员的机构信息（包括单位信息，人员信息）
	 * @return 每个机构的具体数据
	 */
	public java.util.List queryUser();
    /**
    *  用户管理：保存用户信息为新用户
    */
	public int saveUserInfo(XMLData userInfo, List orgList) throws Exception;
	/**
    *  查询当前用户的机构区域
    */
	public java.util.List queryCurrentUserOrg();
	/**
    *  获取下一个用户编号
    */
	public String getNextUserCode() throws Exception;
	/**
    *  获取系统中现有角色列表
    */
	public java.util.List querRoleList(String bankflag);
	/**
	 * 按照userId删除该用户
	 */
	public int deleteUserByUserId(String userId) throws Exception;
	/**
    * 按照用户ID获取该用户的角色
    */
    public String getUserRole(String userId);
    /**
    *  查询单位列表
    */
	public List queryOrgList(String bankflag);
	/**
    *  用户管理：更新用户信息
    */
	public int updateUserInfo(XMLData userInfo, List orgList) throws Exception;
	/**
    *  用户授权：查询当前用户机构下的所有单位信息
    */
	public List queryOrgItemList(String bankflag);
	/**
    *  用户授权：查询用户已授权的单位信息
    */
	public List queryOrgItemListByUserId(String userId);

}
