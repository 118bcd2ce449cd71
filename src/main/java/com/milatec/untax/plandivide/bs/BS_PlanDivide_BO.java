/*
 * Serves the plan-divide records in UNTAX_PLANDIVIDE through the injected GeneralDAO. It provides
 * a filtered, grouped, paged listing, a detail lookup by main id, audit and cancel-audit updates,
 * and a workflow-driven return. Queries are built by string concatenation, with escapeSql doubling
 * single quotes in quoted values. getUntax runs a page query and an optional count query and
 * returns them as a two-element list: total count first, rows second. setDao must be called before
 * any query method.
 */
package com.milatec.untax.plandivide.bs;

import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.untax.plandivide.ibs.IBS_PlanDivide;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.UnTaxWorkFlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BS_PlanDivide_BO implements IBS_PlanDivide {

	/**
	 * Null until setDao is called; every query and update method dereferences it.
	 */
	private GeneralDAO dao = null;

	public GeneralDAO getDao() {
		return dao;
	}

	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	// 转义SQL字符串常量中的单引号
	private static String escapeSql(Object value) {
		// For example, O'Neil becomes O''Neil inside a quoted literal. A null value returns null,
		// which concatenation turns into the text null.
		return value == null ? null : value.toString().replace("'", "''");
	}

	public List findDataByName(XMLData retData) throws Exception {

		List data = null;
		int pageIndex = 1;
		// With pageRows left at 0 the page filter becomes p.id>0 and p.id<=0, so no rows come
		// back, though the count is still computed.
		int pageRows = 0;
		String ModuleID = null;
		String sStatus = null;
		String ien_id = "";
		String mk_id = "";
		String bgn_date = "";
		String end_date = "";

		if (retData.get("pageIndex") != null) {
			pageIndex = Integer.parseInt(retData.get("pageIndex").toString());
		}

		if (retData.get("pageRows") != null) {
			pageRows = Integer.parseInt(retData.get("pageRows").toString());
		}

		if (retData.get("ModuleID") != null) {
			ModuleID = retData.get("ModuleID").toString();
		}

		if (retData.get("Status") != null) {
			sStatus = retData.get("Status").toString();
		}
		if ("000".equals(sStatus)) {
			sStatus = "001|002|003|004|101|102|103";
		}

		// The base query uses outer joins (+) for money kind and both budget subjects, so missing
		// codes do not drop rows. Enterprise, income enterprise and item are inner joins. Rows
		// with zero summoney are excluded.
		String sql_p = " select    \tsum(U.summoney) summoney,\tmin(U.Chr_Id) chr_id, \tmin(U.Eventtime) Eventtime, \tmin(decode(U.isend, 1, '已审核', '未审核')) isend, \tmin(mk.chr_code || ' ' || mk.chr_name) mname, \tmin(en.chr_code || ' ' || en.chr_name) ename, \tmin(ien.chr_code || ' ' || ien.chr_name) ienname, \tmin(bs.chr_code || ' ' || bs.chr_name) bsname, \tmin(itm.chr_code || ' ' || itm.chr_name) itmname, \tmin(bsi.chr_code || ' ' || bsi.chr_name) bsiname, \tmin(U.divideflag) divflag, \tmin(U.bill_no) bill_no, \tU.collect_id, \tmin(decode(U.divideflag, 0, '财政核收', 1, '收入调整', '收入退付')) divideflag  from untax_PlanDivide        U, \tele_money_kind            mk, \tele_enterprise            en, \tele_income_enterprise     ien,\tele_budget_subject        bs,\tuntax_item                itm,\tele_budget_subject_income bsi  where U.mid = mk.chr_id(+)  \tand U.en_id = en.chr_id  \tand U.ien_id = ien.chr_id  \tand U.item_id = itm.chr_id  \tand U.bs_id = bs.chr_id(+)  \tand U.in_bs_id = bsi.chr_id(+)  \tand U.summoney <> 0 ";

		// Status "0" applies no audit filter, and "1" selects unaudited rows (isend null or 0).
		// Any other value, including "000", selects audited rows.
		if (retData.get("Status") != null
				&& !retData.get("Status").toString().equals("0")) {
			sStatus = retData.get("Status").toString();
			if (sStatus.equals("1")) {
				sql_p += " and (U.isend is null or U.isend=0) ";//待审核
			} else {
				sql_p += " and U.isend='1' ";//已审核
			}
		}

		if (retData.get("ien_id") != null) {
			ien_id = retData.get("ien_id").toString();
			sql_p += " and u.ien_id='" + escapeSql(ien_id) + "' ";
		}
		if (retData.get("mk_id") != null) {
			mk_id = retData.get("mk_id").toString();
			sql_p += " and u.mid='" + escapeSql(mk_id) + "' ";
		}
		// Dates are compared as yyyy-mm-dd strings, so inputs must use that format. Between is
		// inclusive at both ends, and an empty string counts as absent.
		if (retData.get("bgn_date") != null
				&& !retData.get("bgn_date").equals("")
				&& retData.get("end_date") != null
				&& !retData.get("end_date").equals("")) {
			sql_p += "and to_char(to_date(u.eventtime,"
					+ "'yyyy-mm-dd HH24:MI:SS'),'yyyy-mm-dd') "
					+ " between  '" + escapeSql(retData.get("bgn_date")) + "'"
					+ " and '" + escapeSql(retData.get("end_date")) + "' ";
		} else if (retData.get("bgn_date") != null
				&& !retData.get("bgn_date").equals("")) {
			sql_p += "and to_char(to_date(u.eventtime,"
					+ "'yyyy-mm-dd HH24:MI:SS'),'yyyy-mm-dd') " + " >= '"
					+ escapeSql(retData.get("bgn_date")) + "' ";
		} else if (retData.get("end_date") != null
				&& !retData.get("end_date").equals("")) {
			sql_p += "and to_char(to_date(u.eventtime,"
					+ "'yyyy-mm-dd HH24:MI:SS'),'yyyy-mm-dd') " + " <= '"
					+ escapeSql(retData.get("end_date")) + "' ";
		}

		// Rows are summed per collect_id and collectinfo_id, and groups that net to zero are
		// dropped.
		sql_p += " group by u.collect_id,u.collectinfo_id having sum(summoney) <> 0 order by Eventtime";
		// rownum is applied outside the ordered subquery, so id follows Eventtime order and can be
		// used for paging.
		sql_p = " select rownum id,t.* from ( " + sql_p + " ) t ";

		if (pageIndex == 0) {
			pageIndex = 1;
		}
		// For example, pageIndex 3 and pageRows 20 give p.id>40 and p.id<=60, which is rows 41 to
		// 60.
		String sql = "select p.* from (" + sql_p + " ) p" + " where p.id>"
				+ ((pageIndex - 1) * pageRows) + " and p.id<=" + pageIndex * pageRows;
		// The count runs over the same grouped, numbered set without the page bounds.
		String countSql = "select count(*) from (" + sql_p + " ) p";

		System.out.println("sql -> " + sql);
		System.out.println("countSql ->" + countSql);

		data = getUntax(sql, countSql);

		return data;

	}

	/**
	 * 根据主表id，查找明细表信息
	 */
	public List findDataListByName(String chrid) throws Exception {
		List data = null;
		try {
			// The inner join on td_allot_id = chr_code drops details without a matching allot code
			// and returns that code's name in place of the code.
			String sql = " select a.chr_id,a.main_id,a.allotpercent,a.allotmoney, "
					+ " a.uplimit,a.lowlimit,a.unititem_id,b.chr_name td_allot_id,decode(no,null,'',no) no "
					+ " from untax_plandivide_detail a,ele_whole_allot b "
					+ " where a.td_allot_id=b.chr_code and a.main_id='"
					+ escapeSql(chrid)
					+ "' order by no";

			System.out.println("sql ====> " + sql);
			data = dao.findBySql(sql);

		} catch (Exception err) {
			System.out.println("" + err.toString());
			throw err;
		}
		return data;
	}

	/**
	 * 审核
	 */
	public void Audited(XMLData retData) throws Exception {
		try {
			String sSql_main = "";
			// divflag "1" marks an income adjustment. It audits every adjustment row with the same
			// bill_no, divideflag 1 and absolute summoney whose collect_id is in
			// untax_earningadjust. Otherwise it audits only the row with the given chr_id. A
			// missing divflag throws NullPointerException.
			if (retData.get("divflag").toString().equals("1")) {
				sSql_main = " update UNTAX_PLANDIVIDE a set "
						+ " isEnd='1',checkdate='" + DateTimeUtils.getNowStrDate() + "' "
						+ " where collect_id in (select chr_id from untax_earningadjust)"
						+ " and bill_no ='" + escapeSql(retData.get("bill_no").toString()) + "' "
						+ " and divideflag=1 and abs(summoney)='"
						+ escapeSql(retData.get("summoney").toString()) + "' ";
			} else {
				sSql_main = " update UNTAX_PLANDIVIDE set "
						+ " isEnd='1',checkdate='" + DateTimeUtils.getNowStrDate() + "' "
						+ " where chr_id ='" + escapeSql(retData.get("chr_id").toString()) + "'";
			}
			dao.executeBySql(sSql_main);

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 取消审核
	 */
	public void unAudited(XMLData retData) throws Exception {
		try {
			String sSql_main = "";
			// Mirrors Audited. Only the adjustment branch also clears checkdate.
			if (retData.get("divflag").toString().equals("1")) {
				sSql_main = " update UNTAX_PLANDIVIDE set "
						+ " isEnd='0',checkdate='' "
						+ " where collect_id in (select chr_id from untax_earningadjust)"
						+ " and bill_no ='" + escapeSql(retData.get("bill_no").toString())
						+ "' "
						+ " and divideflag=1 and abs(summoney)='"
						+ escapeSql(retData.get("summoney").toString()) + "'";
			} else {
				sSql_main = " update UNTAX_PLANDIVIDE set "
						+ " isEnd='0' where chr_id ='"
						+ escapeSql(retData.get("chr_id").toString()) + "'";
			}
			dao.executeBySql(sSql_main);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	public void Back(XMLData retData) throws Exception {
		XMLData xmlRtn = new XMLData();
		// The workflow performs the BACK action on this record and returns the resulting end state
		// under ISEND.
		xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(retData.get("ModuleID")
				.toString(), "BACK", "UNTAX_PLANDIVIDE", retData.get("chr_id")
				.toString(), (String) retData.get("ien_id"), "退回");
		String sIsEnd = (String) xmlRtn.get("ISEND");
		// The workflow's ISEND is stored as-is, so the row's audit flag follows the workflow
		// outcome.
		String sSql_main = " update UNTAX_PLANDIVIDE set "
				+ " isEnd='" + sIsEnd + "' where chr_id ='"
				+ escapeSql(retData.get("chr_id").toString()) + "'";
		dao.executeBySql(sSql_main);
	}

	public XMLData getTask(String module_id) throws Exception {
		return UnTaxWorkFlow.getTask(module_id);
	}

	public List getUntax(String sql, String countSql) throws Exception {
		List data = new ArrayList();
		List rs = null;

		List<Object> count = null;
		int totalCount = 0;

		try {
			// The page query always runs. The count runs only for a non-empty countSql; otherwise
			// the total stays 0.
			rs = dao.findBySql(sql);
			if (countSql != null && !countSql.equalsIgnoreCase("")) {
				count = dao.findBySql(countSql);
				// The total is read from the first row's "count(*)" entry, which requires the DAO
				// to return HashMap rows.
				totalCount = Integer.valueOf(((HashMap) count.get(0)).get(
						"count(*)").toString());
			}

			// Callers rely on positions: index 0 is the total as a String and index 1 is the row
			// list.
			data.add(0, "" + totalCount + "");
			data.add(1, rs);

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return data;
	}
}
