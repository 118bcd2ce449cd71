/*
 * Adds and removes pay-account rows in ele_untaxaccount through the injected GeneralDAO. Adding
 * first looks for a row with the same ien_id and account_no and inserts only when none is found.
 * Deleting removes the row by chr_id.
 */
package com.milatec.untax.collection.bs;

import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.collection.ibs.IBS_CollectAccount;
import com.milatec.untax.util.DateTimeUtils;

import java.util.List;

public class BS_CollectAccount_BO implements IBS_CollectAccount
{
	private GeneralDAO dao;
	public void setDao(GeneralDAO dao) 
	{
		this.dao = dao;
	}

	private static String quote(String value)
	{
		return value == null ? null : value.replaceAll("'", "''");
	}
	
	
	
	/**
	 * 增加缴款账号
	 * xmlDb：编号，名称，银行帐号，银行名称，征收机关
	 */
	public void AddPayAccount(XMLData xmlDb)throws Exception
	{
		try
		{
			// The year comes from the session attribute set_year. The create, latest-op and
			// last_ver stamps come from three separate getNowStrTime calls.
			String set_year=SessionUtil.getUserInfoContext().getAttribute("set_year").toString();
			String chr_id=xmlDb.get("chr_id").toString();
			String chr_name=xmlDb.get("chr_name").toString();
			String create_date=DateTimeUtils.getNowStrTime();
			String create_user=SessionUtil.getUserInfoContext().getUserID();
			String latest_op_date=DateTimeUtils.getNowStrTime();
			String latest_op_user=SessionUtil.getUserInfoContext().getUserID();
			String last_ver=DateTimeUtils.getNowStrTime();
			String rg_code=SessionUtil.getUserInfoContext().getCurrRegion();
			String account_no=xmlDb.get("account_no").toString();
			String bank_name=xmlDb.get("bank_name").toString();
			String ien_id=xmlDb.get("ien_id").toString();
			String sSelectSql="select null from ele_untaxaccount\n"+
				"  where ien_id='"+quote(ien_id)+"'\n"+
				"    and account_no='"+quote(account_no)+"'";
			List lstDb=dao.findBySql(sSelectSql);
			// 同一征收机关下该账号不存在时才新增
			if(lstDb==null||lstDb.size()==0)
			{
				// New rows are always level 1 leaves, and chr_name is written to both chr_name and
				// account_name.
				String sSql=
				"insert into ele_untaxaccount(set_year,chr_id,chr_name,level_num,is_leaf,"+
				"create_date,create_user,latest_op_date,latest_op_user,last_ver,rg_code,account_no,"+
				"account_name,bank_name,ien_id)"+
				" values ('"+set_year+"','"+quote(chr_id)+"','"+quote(chr_name)+"',1,1,'"+create_date+"',"+
				"'"+create_user+"','"+latest_op_date+"','"+latest_op_user+"','"+last_ver+"',"+
				"'"+rg_code+"','"+quote(account_no)+"','"+quote(chr_name)+"','"+quote(bank_name)+"','"+quote(ien_id)+"')";
				dao.executeBySql(sSql);
			}
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	
	/**
	 * 删除缴款账号
	 * guid,缴款账号guid
	 */
	public void DelPayAccount(String guid)throws Exception
	{
		try
		{
			// Removes the row outright rather than flagging it; a guid with no match deletes
			// nothing.
			String sSql="delete from  ele_untaxaccount where chr_id='"+quote(guid)+"'";
			dao.executeBySql(sSql);
		}
		catch(Exception e)
		{
			throw e;
		}
	}
}
