/*
 * Reads and maintains poundage settings in untax_poundageset by building SQL text from XMLData
 * request values and running it through the injected GeneralDAO. getPoundageSet builds a filtered
 * base query numbered by rownum. It wraps that query once for a single page and once for a count,
 * then hands both to getUntax, which returns the total and the page rows together. Add, Mod and
 * Del each write one row and stamp it with the session user and the current date. setDao must run
 * before any of these methods, and request text goes through escapeSql before it is placed inside
 * quotes.
 */
package com.milatec.untax.basedata.poundageset.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.basedata.poundageset.ibs.IBS_PoundageSet;
import com.milatec.untax.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BS_PoundageSet_BO implements IBS_PoundageSet {
	/**
	 * Set only through setDao; every query and write below runs through it.
	 */
	private GeneralDAO dao;

	public BS_PoundageSet_BO() {

	}

	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	public List getPoundageSet(XMLData retData) throws Exception {
		List data = null;
		int pageIndex = 1;
		// If pageRows is missing it stays 0, so the paging bounds become id>0 and id<=0 and the
		// page comes back empty while the count is still filled.
		int pageRows = 0;
		String sbanktype = "";
		String spaytype = "";
		if (retData.get("pageIndex") != null) {
			pageIndex = Integer.parseInt(retData.get("pageIndex").toString());
		}
		if (retData.get("pageRows") != null) {
			pageRows = Integer.parseInt(retData.get("pageRows").toString());
		}
		
		String sql_p = " select rownum id,a.* from untax_poundageset a where a.is_deleted=0 ";
		
		if(retData.get("banktype")!=null && !retData.get("banktype").toString().equals("")){
			sbanktype = escapeSql(retData.get("banktype").toString());
			sql_p += " and a.banktype='"+sbanktype+"' ";
		}
		if(retData.get("paytype")!=null && !retData.get("paytype").toString().equals("")){
			spaytype = escapeSql(retData.get("paytype").toString());
			sql_p += " and a.paytype='"+spaytype+"' ";
		}
		
		// A page index of 0 is read as the first page; with pageIndex 3 and pageRows 10 the
		// wrapper below keeps ids 21 through 30.
		if (pageIndex == 0) {
			pageIndex = 1;
		}
		
		// page through the rownum-numbered rows
		String sql = "select p.* from (" + sql_p + " ) p" +
                     " where p.id>" + (pageIndex - 1) * pageRows + " and p.id<=" + pageIndex * pageRows + " ";
		// Counts the same filtered query without the paging bounds, so the total covers every
		// matching row and not only the page.
		String countSql = "select count(*) from (" + sql_p + " ) p";
		System.out.println("sql -> "+sql);
		System.out.println("countSql ->"+countSql);
		data = this.getUntax(sql, countSql);
		return data;
	}
	/**
	 * New rows get a fresh UUID as chr_id and is_deleted 0, and the creator is also recorded as
	 * the latest operator.
	 */
	public void Add(XMLData retData) throws Exception {
		String chr_id = UUIDRandom.generate();
		String year = SessionUtil.getUserInfoContext().getSetYear();
		String create_date = DateTimeUtils.getNowStrDate();
		String create_user = SessionUtil.getUserInfoContext().getUserID();

		// Each value is read with toString, so a request missing any of these five keys throws a
		// NullPointerException before any SQL runs.
		String banktype = escapeSql(retData.get("banktype").toString());
		String paytype = escapeSql(retData.get("paytype").toString());
		String baltype = escapeSql(retData.get("baltype").toString());
		String balnormal = escapeSql(retData.get("balnormal").toString());
		String remark = escapeSql(retData.get("remark").toString());
		String sSql = null;
		try {

			// insert only if no row with the same bank type and balance type exists
			sSql = " insert into untax_poundageset( " +
				   " set_year,chr_id,create_user,create_date,latest_op_user,latest_op_date," +
				   " is_deleted,remark,banktype,paytype,baltype,balnormal) " +
				   " select  '" + year + "','" + chr_id + "','" + create_user + "','" + create_date +
				   "','" + create_user + "',"+" '" + create_date + "','0','" + remark +
				   "','"+banktype+"','"+paytype+"','"+baltype+"','"+balnormal+"' "+
				   " from dual "+
				   " where not exists(select 1 from untax_poundageset a " +
				   " where a.banktype='"+banktype+"' and a.baltype='"+baltype+"') ";
				   
			Log.debug(sSql);
			dao.executeBySql(sSql);

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sSql);
			throw e;
		}
	}

	/**
	 * Overwrites all five editable columns of the row matched by chr_id and stamps the latest
	 * operator and date; no duplicate check is made on banktype and baltype here.
	 */
	public void Mod(XMLData retData) throws Exception {
		String chr_id = escapeSql(retData.get("chr_id").toString());
		String create_date = DateTimeUtils.getNowStrDate();
		String create_user = SessionUtil.getUserInfoContext().getUserID();

		String banktype = escapeSql(retData.get("banktype").toString());
		String paytype = escapeSql(retData.get("paytype").toString());
		String baltype = escapeSql(retData.get("baltype").toString());
		String balnormal = escapeSql(retData.get("balnormal").toString());
		String remark = escapeSql(retData.get("remark").toString());
		String sSql = null;
		try {

			sSql = " update untax_poundageset a set  latest_op_date='" + create_date +
				   "'," + " latest_op_user='" + create_user + "'," +
				   " banktype='" + banktype + "'," +
				   " paytype='" + paytype + "'," +
				   " baltype='" + baltype + "'," +
				   " balnormal='" + balnormal + "'," +
				   " remark='" + remark + "' " +
				   " where chr_id='" + chr_id + "' ";
			Log.debug(sSql);
			dao.executeBySql(sSql);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSQL : " + sSql);
			throw e;
		}
	}

	/**
	 * Removes the row physically instead of setting is_deleted, so the row no longer exists for
	 * getPoundageSet or for the duplicate guard in Add.
	 */
	public void Del(XMLData retData) throws Exception {
		try {
			String sql = null;
			sql = " delete from untax_poundageset where chr_id='" + escapeSql(retData.get("chr_id").toString()) + "' ";
			dao.executeBySql(sql);
		} catch (Exception err) {
			System.out.println(err.toString());
			throw err;
		}
	}

	/**
	 * Returns the total count (as a string) at index 0 and the result rows at index 1.
	 */
	public List getUntax(String sql, String countSql) throws Exception {
		List data = new ArrayList();
		List rs = null;
		List count = null;
		int totalCount = 0;

		try {
			rs = dao.findBySql(sql);
			// When countSql is null or empty no count query runs and the total is reported as "0".
			if (countSql != null && !countSql.equalsIgnoreCase("")) {
				count = dao.findBySql(countSql);
				// Reads the first row of the count result under the key "count(*)", which has to
				// match the column label the DAO returns.
				totalCount = Integer.valueOf(
						((HashMap) count.get(0)).get("count(*)").toString())
						.intValue();
			}

			data.add(0, "" + totalCount + "");
			data.add(1, rs);
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal, for example a'b
	 * becomes a''b; null passes through unchanged.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replaceAll("'", "''");
	}


}
