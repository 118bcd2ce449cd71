/*
 * Looks up unit-item links in untax_unit_item for paged listing in two directions: units for given
 * items, and items for given units. Each row is joined to its income enterprise and that
 * enterprise's parent enterprise to get display names. Both finders build an inner query that
 * numbers its ordered rows with rownum. They wrap it in a page filter and a count query, and
 * getUntax returns the total count and the page rows together. findUnitbyItem always limits rows
 * to the session user's units through untax_ienusermanage, while findItembyUnit does so only when
 * no unit ids are given.
 */
package com.milatec.untax.search.baseinfo.bs;

import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.search.baseinfo.ibs.IBS_UnitItemSelect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BS_UnitItemSelect_BO implements IBS_UnitItemSelect {
	/**
	 * Injected through setDao and needed before any query runs.
	 */
	private GeneralDAO dao;

	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	/**
	 * 根据项目条件查找单位
	 * 
	 * @throws Exception
	 */
	public List findUnitbyItem(int pageIndex, int pageRows, List item_id)
			throws Exception {

		List data = new ArrayList();
		String sql_p = null;

		// A null or empty item_id list returns all of the user's units; a non-empty list adds an
		// IN filter on item_id built from each element's chr_id.
		if (null != item_id && item_id.size() > 0) {
			// rownum is applied outside the ordered subquery so that ids run 1..n in item_id
			// order, which the page filter relies on; begin and end times are blanked when
			// enable_usedate is 1.
			sql_p = " select rownum as id, q.* from (select e.chr_code||' '||e.chr_name iichr_name,"
					// 是否仅为票据单位
					+"decode(e.onlybillunit,1,'是','否') onlybillunit, "
					+ "  decode(u.enable_usedate,1,'',u.begin_time) begin_time , decode(u.enable_usedate,1,'',u.end_time) end_time , ee.chr_code||' '||ee.chr_name ichr_name ,u.set_year,u.create_user,u.create_date,u.lastest_op_user ,u.lastest_op_date ,u.is_deleted ,u.item_id ,u.ien_id,u.account_bank,u.account ,u.account_name,u.bs_id ,u.mk_id ,u.in_bs_id ,u.uplimit ,u.lowlimit ,u.chr_id,u.rg_code ,u.enabled ,u.rcid,u.isend ,u.feestandardtype ,u.last_ver ,u.account_id ,u.chargekind_id ,u.enable_usedate,u.verify_no "
					+ "from untax_unit_item u, ele_income_enterprise e,ele_enterprise ee ,untax_ienusermanage i "
					+ "where e.chr_id = u.ien_id "
					+ "    and ee.chr_id = e.en_id  " +
					"and u.is_deleted = 0 "
					+ "    and u.isend = 1     "
					+ "   and i.user_id='"
					+ SessionUtil.getUserInfoContext().getUserID()
					+ "'"
					+ "   and u.ien_id =i.ien_id " + " and u.item_id in("
					+ List2insql(item_id, "chr_id") + ") " + "order by u.item_id ) q ";
		}

		else {
			sql_p =
				" select  rownum as id, q.* from (select e.chr_code||' '||e.chr_name iichr_name,  "
			+"decode(e.onlybillunit, 1,'是', '否') onlybillunit, "
			+ " ee.chr_code||' '||ee.chr_name ichr_name, decode(u.enable_usedate,1,'',u.begin_time) begin_time , decode(u.enable_usedate,1,'',u.end_time) end_time, "
					+ " u.set_year,u.create_user,u.create_date,u.lastest_op_user ,u.lastest_op_date ,u.is_deleted ,u.item_id ,u.ien_id,u.account_bank,u.account ,u.account_name,u.bs_id ,u.mk_id ,u.in_bs_id ,u.uplimit ,u.lowlimit ,u.chr_id,u.rg_code ,u.enabled ,u.rcid,u.isend ,u.feestandardtype ,u.last_ver ,u.account_id ,u.chargekind_id ,u.enable_usedate,u.verify_no "
					+ "  from untax_unit_item u, ele_income_enterprise e, ele_enterprise ee,untax_ienusermanage i "
					+ " where e.chr_id = u.ien_id   and ee.chr_id = e.en_id "
					+ "  and u.is_deleted = 0 "
					+ "  and u.isend = 1 "
					+ "  and i.ien_id=u.ien_id "
					+ " and i.user_id='"
					+ SessionUtil.getUserInfoContext().getUserID()
					+ "'"
					+ " order by u.item_id ) q ";
		}

		// Page index 0 is read as the first page. The window is (pageIndex-1)*pageRows < id <=
		// pageIndex*pageRows, so page 3 with 20 rows keeps ids 41 to 60.
		if (pageIndex == 0)
			pageIndex = 1;
		String sql = "select p.* from (" + sql_p + " ) p"
				+ " where p.id>"
				+ (pageIndex - 1) * pageRows + " and p.id<=" + pageIndex
				* pageRows;
		// The count wraps the same unpaged query, so the total covers every matching row and not
		// just the page.
		String countSql = "select count(*) from (" + sql_p + " ) p";
		data = getUntax(sql, countSql);
		return data;
	}

	/**
	 * 根据单位条件查找项目
	 * 
	 * @throws Exception
	 */
	public List findItembyUnit(int pageIndex, int pageRows, List unit_id)
			throws Exception {

		List data = new ArrayList();
		String sql_p = null;
		// With unit ids the query filters by ien_id and has no user join. Without them it joins
		// untax_item for its code and name, plus an all_code made of the item code followed by
		// verify_no, and keeps only the session user's units.
		if (unit_id != null && unit_id.size() > 0) {
			sql_p = " select  rownum as id, q.* from (select e.chr_code||' '||e.chr_name iichr_name, "
						+ "ee.chr_code||' '||ee.chr_name ichr_name, decode(t.enable_usedate,1,'',t.begin_time) begin_time , decode(t.enable_usedate,1,'',t.end_time) end_time, "
						+ "t.set_year,t.create_user,t.create_date,t.lastest_op_user ,t.lastest_op_date ,t.is_deleted ,t.item_id ,t.ien_id,t.account_bank,t.account ,t.account_name,t.bs_id ,t.mk_id ,t.in_bs_id ,t.uplimit ,t.lowlimit ,t.chr_id,t.rg_code ,t.enabled ,t.rcid,t.isend ,t.feestandardtype ,t.last_ver ,t.account_id ,t.chargekind_id ,t.enable_usedate,t.verify_no "
						+ "from untax_unit_item t,ele_income_enterprise e,ele_enterprise ee "
						+ "where  e.chr_id = t.ien_id     and ee.chr_id = e.en_id "
						+ "and t.is_deleted =0 and t.isend=1 "
						+ "and t.ien_id in (" + List2insql(unit_id, "chr_id")
						+ ") " + "order by t.ien_id ) q ";
		} else {
			sql_p = "select  rownum as id, q.* from (select e.chr_code||' '||e.chr_name iichr_name, "
						+ "ee.chr_code||' '||ee.chr_name ichr_name, decode(t.enable_usedate,1,'',t.begin_time) begin_time , decode(t.enable_usedate,1,'',t.end_time) end_time, "
						+ "t.set_year,t.create_user,t.create_date,t.lastest_op_user ,t.lastest_op_date ,t.is_deleted ,t.item_id ,t.ien_id,t.account_bank,t.account ,t.account_name,t.bs_id ,t.mk_id ,t.in_bs_id ,t.uplimit ,t.lowlimit ,t.chr_id,t.rg_code ,t.enabled ,t.rcid,t.isend ,t.feestandardtype ,t.last_ver ,t.account_id ,t.chargekind_id ,t.enable_usedate,ui.chr_code||t.verify_no all_code,ui.chr_code,ui.chr_name   "
						+ "from untax_item ui, untax_unit_item t, ele_income_enterprise e, ele_enterprise ee,untax_ienusermanage i   "
						+ "where e.chr_id = t.ien_id "
						+ "    and ee.chr_id = e.en_id "
						+ "    and t.is_deleted = 0  "
						+ "  and t.isend = 1  "
						+ "  and t.ien_id = i.ien_id  "
						+ "  and t.item_id = ui.chr_id  "
						+ "  and i.user_id='"
						+ SessionUtil.getUserInfoContext().getUserID()
						+ "' "
						+ " order by t.ien_id ) q ";
		}

		// Same paging rule as findUnitbyItem: index 0 means page 1, and rows with ids in
		// ((pageIndex-1)*pageRows, pageIndex*pageRows] are kept.
		if (pageIndex == 0)
			pageIndex = 1;
		String sql = "select p.* from (" + sql_p + " ) p"
				+ " where p.id>"
				+ (pageIndex - 1) * pageRows + " and p.id<=" + pageIndex
				* pageRows;
		String countSql = "select count(*) from (" + sql_p + " ) p";
		data = getUntax(sql, countSql);
		return data;
	}

	/**
	 * 找出用户所管理的收费单位
	 */
	public List findIenByUserID(String userID) throws Exception {
		List list = new ArrayList();
		// A null userID yields an empty list without touching the database.
		if (null != userID) {
			// Quotes in userID are doubled so the value stays one SQL literal; rows come back
			// ordered by enterprise code.
			String sql = "  select t.* from ELE_INCOME_ENTERPRISE t,untax_ienusermanage i"
					+ " where i.ien_id=t.chr_id"
					+ " and i.user_id='"
					+ userID.replace("'", "''")
					+ "' order by t.chr_code";
			try {
				list = dao.findBySql(sql);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
		return list;
	}

	/**
	 * 将list转化为带引号、用，号分隔的sql字符串（最多取前999项及最后一项）
	 */
private String List2insql(List list, String chr_id) {

	// Builds the text that sits inside IN(...). It starts with a quote, then appends each value
	// with its quotes doubled followed by ',', then closes with the last element and a quote, so
	// values a, b, c give 'a','b','c'.
	StringBuffer sb = new StringBuffer("'");
	// On a null or empty list only the opening quote is returned; both callers pass only non-empty
	// lists.
	if (null != list && list.size() > 0) {

		if (null == chr_id) {
			// The loop stops at index 998, so a 1500-element list yields elements 0 to 998 plus
			// element 1499, 1000 values in all.
			for (int i = 0; i < list.size() - 1 && i < 999; i++) {
				sb.append(list.get(i).toString().replace("'", "''")).append("','");
			}
			sb.append(list.get(list.size() - 1).toString().replace("'", "''")).append("'");
		} else {
			// With a key name, each element must be an XMLData and its value is taken under that
			// key.
			for (int i = 0; i < list.size() - 1 && i < 999; i++) {
				sb.append(((XMLData) list.get(i)).get(chr_id).toString().replace("'", "''")).append("','");
			}
			sb.append(((XMLData)list.get(list.size() - 1)).get(chr_id).toString().replace("'", "''")).append("'");
		}

	}
	return sb.toString();
}

	/**
	 * Returns a two-element list: index 0 holds the total row count as a String and index 1 holds
	 * the page rows from sql.
	 */
	public List getUntax(String sql, String countSql) throws Exception {
		List data = new ArrayList();
		List rs = null;
		List count = null;
		int totalCount = 0;
		try {
			rs = dao.findBySql(sql);
			// A null or empty countSql skips the count and leaves the total at "0".
			if (countSql != null && !countSql.equalsIgnoreCase("")) {
				count = dao.findBySql(countSql);
				// The total is read from the first result row's map under the key count(*).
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

}
