/*
 * Keeps a flat list of allotment records in ele_topdown_allot, each with a code, a name and
 * receiver payment details. The list queries return live rows (is_deleted=0) ordered by code.
 * Create and update first look for another live row with the same chr_code and throw before
 * writing if they find one. Delete only flags the row, so its code can be reused. Every call goes
 * through the injected GeneralDAO, so setDao must run first.
 */
package com.milatec.untax.basedata.hiberarchyobject.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.basedata.hiberarchyobject.ibs.IBS_TopdownObject;
import com.milatec.untax.util.DateTimeUtils;

import java.util.List;

/**
 * 逆向项目管理
 */
public class BS_TopdownObject_BO implements IBS_TopdownObject {
	private GeneralDAO dao = null;

	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	public List findTopdownObject() throws Exception {
		String sql = "select " +
				"* from ele_topdown_allot where is_deleted=0 order by chr_code";
		List list = null;
		try {
			list = dao.findBySql(sql);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return list;
	}

	/**
	 * Runs the same query as findTopdownObject and also prints the SQL to standard output.
	 */
	public List findAllTopdownObject() throws Exception {
		String sql = "select " +
				"* from ele_topdown_allot where is_deleted=0 order by chr_code";
		List list = null;
		System.out.println(sql);
		try {
			list = dao.findBySql(sql);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return list;
	}

	/**
	 * Returns true or throws. isCurrent is set only after the insert succeeds, and each failure, a
	 * duplicate code included, is printed and rethrown.
	 */
	public boolean creatTopdownAllot(XMLData xmldata) throws Exception {
		boolean isCurrent = false;
		String chr_id = UUIDRandom.generate();
		String chr_code = (String) xmldata.get("chr_code");
		String chr_name = (String) xmldata.get("chr_name");
		String receiver = (String) xmldata.get("receiver");// 收款人
		String receiveraccount = (String) xmldata.get("receiveraccount");// 收款账户
		String receiverbank = (String) xmldata.get("receiverbank");// 收款银行

		String set_year = SessionUtil.getUserInfoContext().getSetYear();
		String rg_code = SessionUtil.getUserInfoContext().getCurrRegion();
		String latestopdate = DateTimeUtils.getNowStrDate();
		String sLast_ver = DateTimeUtils.getNowStrTime();
		// set_year is joined into the text while the other values are bound. level_num, is_leaf,
		// enabled and is_deleted are fixed at 1, 1, 1 and 0.
		String sql = "insert into ele_topdown_allot ("
				+ "set_year,chr_id, chr_code,disp_code,chr_name,level_num,"
				+ "is_leaf,enabled,is_deleted,create_date,LATEST_OP_DATE,chr_code1,rg_code,chr_id1,receiver,receiveraccount,receiverbank,last_ver"
				+ ") values ("
				+ set_year + ",?,?,?,?, 1,1,1,0" 
				+ ",?,?,?,?,?,?,?,?,?)";
		// Thirteen values for thirteen placeholders, in column order. chr_code also fills
		// disp_code and chr_code1, chr_id fills chr_id1, and the date fills both create_date and
		// LATEST_OP_DATE.
		Object[] params = new Object[] { chr_id, chr_code, chr_code,
				chr_name, latestopdate, latestopdate, chr_code, rg_code,
				chr_id, receiver, receiveraccount, receiverbank, sLast_ver };
		
		try {
			String tempsql = "select null from ele_topdown_allot where is_deleted=0 and chr_code='"
					+ escapeLiteral(chr_code) + "'";
			List lst = dao.findBySql(tempsql);
			if (lst.size() > 0) {
				throw new Exception("该编号已经存在，请检查");
			}
			System.out.println(sql);
			dao.executeBySql(sql, params);
			isCurrent = true;
		} catch (Exception e1) {
			e1.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e1;
		}
		return isCurrent;
	}

	public boolean updateTopdownAllot(XMLData xmldata) throws Exception {
		boolean isCurrent = false;
		String chr_id = (String) xmldata.get("chr_id");
		String chr_code = (String) xmldata.get("chr_code");
		String chr_name = (String) xmldata.get("chr_name");
		String receiver = (String) xmldata.get("receiver");// 收款人
		String receiveraccount = (String) xmldata.get("receiveraccount");// 收款账户
		String receiverbank = (String) xmldata.get("receiverbank");// 收款银行
        // latestopdate holds the current time string and goes only into last_ver, so
        // LATEST_OP_DATE, chr_code1 and chr_id1 stay unchanged.
        String latestopdate = DateTimeUtils.getNowStrTime();
		String sql = "update ele_topdown_allot set chr_code=?,"
				+ "disp_code=?," + "chr_name=?," + "last_ver=?,"
				+ "receiver=?," + "receiveraccount=?," + "receiverbank=?"
				+ " where chr_id=?" + " and is_deleted=0";
		Object[] params = new Object[] { chr_code, chr_code, chr_name,
				latestopdate, receiver, receiveraccount, receiverbank, chr_id };
		try {
			// Excluding the row's own chr_id lets a record keep its current code. Only another
			// live row with that code blocks the update.
			String tempsql = "select null from ele_topdown_allot where is_deleted=0 and chr_code='"
					+ escapeLiteral(chr_code) + "'" + " and chr_id<>'" + escapeLiteral(chr_id) + "'";
			List lst = dao.findBySql(tempsql);
			if (lst.size() > 0) {
				throw new Exception("该编号已经存在，请检查");
			}
			System.out.println(sql);
			// The affected-row count is not read, so a chr_id that matches no live row still
			// returns true.
			dao.executeBySql(sql, params);
			isCurrent = true;
		} catch (Exception e1) {
			e1.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e1;
		}
		return isCurrent;
	}

	public boolean deleteTopdownAllot(XMLData xmldata) throws Exception {
		boolean isCurrent = false;
		String chr_id = (String) xmldata.get("chr_id");
		String sql = "update ele_topdown_allot " + " set is_deleted=1"
				+ " where chr_id=?";
		try {
			dao.executeBySql(sql, new Object[] { chr_id });
			isCurrent = true;
		} catch (Exception e1) {
			e1.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e1;
		}
		return isCurrent;
	}

	/**
	 * There is no is_deleted filter, so a soft-deleted record is still returned.
	 */
	public List findTopdownAllotByChrId(String chrId) throws Exception {
		String sql = "select * from ele_topdown_allot where chr_id='" + escapeLiteral(chrId)
				+ "'";
		List list = null;
		try {
			list = dao.findBySql(sql);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(sql);
			throw e;
		}
		return list;
	}

	/**
	 * Doubles each single quote so the value stays inside its quoted literal: O'Neil becomes
	 * O''Neil. A null is returned as null.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
