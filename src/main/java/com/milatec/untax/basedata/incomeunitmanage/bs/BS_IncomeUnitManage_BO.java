/*
 * Maintains the tree of income units stored in table ele_income_enterprise, sending every
 * statement through the GeneralDAO set by setDao, with values concatenated into the SQL text. Add
 * and Mod work out a row's level_num from its parent's row, and Add and Del keep the is_leaf flags
 * current through UpdateIs_Leaf. Del is a soft delete that sets is_deleted=1, and the listing
 * queries read only rows with is_deleted=0. Paged listing goes from getResultSet to getUntax,
 * which returns the total count and the page rows together. importUnitInfo feeds each row it
 * receives through Add and marks the rows that fail.
 */
package com.milatec.untax.basedata.incomeunitmanage.bs;

import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.basedata.incomeunitmanage.ibs.IBS_IncomeUnitManage;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * 征收单位业务处理(bs)
 */
public class BS_IncomeUnitManage_BO implements IBS_IncomeUnitManage {
	// 声明一个DAO对象 dao
	private GeneralDAO dao;

	/**
	 * Setter injection point; every other method calls through dao, so it must be set first.
	 */
	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	/**
	 * Returns all rows with is_deleted=0 ordered by chr_code, with decode turning enabled=1 into
	 * the yes label and any other value into the no label; DAO errors are printed and rethrown.
	 */
	public List qryUnitTreedata() throws Exception {
		String sql = " select a.chr_id,a.chr_code,a.chr_name,parent_id,en_id,a.level_num, "
				+ "decode(a.enabled,1,'是','否') enabled, a.onlybillunit,a.ind_id,a.rg_code,a.feelicencecode,  "
				+ "unit_kind,unit_address,unit_post,bill_man,bill_tell, "
				+ "bursar_man,bursar_tell,finance_man,finance_tell,unit_man,unit_tell  "
				+ "from ele_income_enterprise a where is_deleted=0 ";
		sql += "order by chr_code";

		List list = null;
		try {
			list = dao.findBySql(sql);
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

	}

	/**
	 * Inserts one unit built from the XMLData fields plus session year, user and region. The
	 * result is inverted: false means the insert ran, true means it threw. importUnitInfo relies
	 * on true meaning failure. The parent lookups run outside the try, so their exceptions
	 * propagate to the caller instead of turning into true.
	 */
	public boolean Add(XMLData IncomeUnitManageData) throws Exception {
		String chr_id1 = "";
		String chr_id2 = "";
		String chr_id3 = "";
		String chr_id4 = "";
		String chr_id5 = "";
		String chr_code1 = "";
		String chr_code2 = "";
		String chr_code3 = "";
		String chr_code4 = "";
		String chr_code5 = "";
		String set_year = SessionUtil.getUserInfoContext().getSetYear();
		String chr_id = (String) IncomeUnitManageData.get("chr_id");
		String chr_code = (String) IncomeUnitManageData.get("chr_code");
		// disp_code is read from the chr_code key, so both columns get the same value.
		String disp_code = (String) IncomeUnitManageData.get("chr_code");
		String chr_name = (String) IncomeUnitManageData.get("chr_name");
		String ind_id = (String) IncomeUnitManageData.get("ind_id");
		String feelicencecode = (String) IncomeUnitManageData
				.get("feelicencecode");
		String enabled = (String) IncomeUnitManageData.get("enabled");

		String create_date = DateTimeUtils.getNowStrDate();
		String create_user = SessionUtil.getUserInfoContext().getUserID();
		// A root (parent_id null or empty) gets level 1; otherwise the level is the parent's
		// level_num plus one, e.g. a parent at level 2 gives 3. A null lookup result keeps level
		// 1, but an empty list makes get(0) throw.
		int iLevel_Num = 1;
		if (IncomeUnitManageData.get("parent_id") == null
				|| IncomeUnitManageData.get("parent_id").equals("")) {
			iLevel_Num = 1;
		} else {
			List lstDb = this.FindCurrentParentId(IncomeUnitManageData.get(
					"parent_id").toString());
			if (lstDb != null) {
				iLevel_Num = Integer.valueOf(
						((HashMap) lstDb.get(0)).get("level_num").toString())
						.intValue() + 1;
			}
		}
		
		// The new row always keeps is_leaf=1. When ExistChlid finds the parent row by its chr_id,
		// the parent's is_leaf is set to 0 before the insert runs.
		int iIs_Leaf = 1;
		if (IncomeUnitManageData.get("parent_id") == null
				|| IncomeUnitManageData.get("parent_id").equals("")) {
			iIs_Leaf = 1;
		} else {
			List list = this.ExistChlid(IncomeUnitManageData.get("parent_id")
					.toString());
			if (list != null && list.size() > 0) {
				// 父节点is_leaf置0
				UpdateIs_Leaf((IncomeUnitManageData.get("parent_id")
						.toString()), "0");
			}
		}
		String latest_op_date = DateTimeUtils.getNowStrDate();
		String latest_op_user = SessionUtil.getUserInfoContext().getUserID();
		System.out.println("");
		int is_deleted = 0;
		String rg_code = SessionUtil.getUserInfoContext().getCurrRegion();
		String parent_id = (String) IncomeUnitManageData.get("parent_id");
		String en_id = (String) IncomeUnitManageData.get("en_id");
		String onlybillunit = (String) IncomeUnitManageData
				.get("onlybillunit");
		// Only these ten path columns go through Util.UIValueToDBValue; Mod reads the same keys as
		// plain casts.
		chr_id1 = Util.UIValueToDBValue(IncomeUnitManageData.get("chr_id1"),"");
		chr_id2 = Util.UIValueToDBValue(IncomeUnitManageData.get("chr_id2"),"");
		chr_id3 = Util.UIValueToDBValue(IncomeUnitManageData.get("chr_id3"),"");
		chr_id4 = Util.UIValueToDBValue(IncomeUnitManageData.get("chr_id4"),"");
		chr_id5 = Util.UIValueToDBValue(IncomeUnitManageData.get("chr_id5"),"");
		chr_code1 = Util.UIValueToDBValue(IncomeUnitManageData.get("chr_code1"),"");
		chr_code2 = Util.UIValueToDBValue(IncomeUnitManageData.get("chr_code2"),"");
		chr_code3 = Util.UIValueToDBValue(IncomeUnitManageData.get("chr_code3"),"");
		chr_code4 = Util.UIValueToDBValue(IncomeUnitManageData.get("chr_code4"),"");
		chr_code5 = Util.UIValueToDBValue(IncomeUnitManageData.get("chr_code5"),"");		

		String unit_kind = "";
		String unit_address = "";
		String unit_post = "";
		String bill_man = "";
		String bill_tell = "";
		String bursar_man = "";
		String bursar_tell = "";
		String finance_man = "";
		String finance_tell = "";
		String unit_man = "";
		String unit_tell = "";

		unit_kind = (String) IncomeUnitManageData.get("unit_kind");
		unit_address = (String) IncomeUnitManageData.get("unit_address");
		unit_post = (String) IncomeUnitManageData.get("unit_post");
		bill_man = (String) IncomeUnitManageData.get("bill_man");
		bill_tell = (String) IncomeUnitManageData.get("bill_tell");
		bursar_man = (String) IncomeUnitManageData.get("bursar_man");
		bursar_tell = (String) IncomeUnitManageData.get("bursar_tell");
		finance_man = (String) IncomeUnitManageData.get("finance_man");
		finance_tell = (String) IncomeUnitManageData.get("finance_tell");
		unit_man = (String) IncomeUnitManageData.get("unit_man");
		unit_tell = (String) IncomeUnitManageData.get("unit_tell");

		// Every value, numeric ones included, is wrapped in single quotes. A null field becomes
		// the text null inside the quotes, so a missing parent_id is stored as 'null' rather than
		// SQL NULL. last_ver is stamped with DateTimeUtils.getNowStrTime.
		String sSql = null;
		try {
			// 插入数据sql语句的拼凑
			sSql = " insert into ele_income_enterprise "
					+ "(set_year,chr_id,chr_code,disp_code,chr_name, "
					+ "level_num,is_leaf,enabled,create_date,create_user,latest_op_date,"
					+ "is_deleted, latest_op_user,last_ver,chr_code1,chr_code2,chr_code3,"
					+ "chr_code4,chr_code5, rg_code,parent_id,chr_id1,chr_id2,chr_id3,"
					+ "chr_id4,chr_id5,en_id,onlybillunit, ind_id,feelicencecode,"
					+ "unit_kind,unit_address,unit_post,bill_man,bill_tell, "
					+ "bursar_man,bursar_tell,finance_man,finance_tell,unit_man,unit_tell"
					+ ")" + "  values"
					+ " ( '"
					+ set_year
					+ "','"
					+ chr_id
					+ "','"
					+ chr_code
					+ "','"
					+ disp_code
					+ "','"
					+ chr_name
					+ "', "
					+ " '"
					+ iLevel_Num
					+ "','"
					+ iIs_Leaf
					+ "','"
					+ enabled
					+ "','"
					+ create_date
					+ "','"
					+ create_user
					+ "','"
					+ latest_op_date
					+ "','"
					+ is_deleted
					+ "',"
					+ " '"
					+ latest_op_user
					+ "', '"
					+ DateTimeUtils.getNowStrTime()
					+ "','"
					+ chr_code1
					+ "','"
					+ chr_code2
					+ "','"
					+ chr_code3
					+ "', "
					+ " '"
					+ chr_code4
					+ "','"
					+ chr_code5
					+ "','"
					+ rg_code
					+ "','"
					+ parent_id
					+ "',"
					+ " '"
					+ chr_id1
					+ "','"
					+ chr_id2
					+ "','"
					+ chr_id3
					+ "','"
					+ chr_id4
					+ "','"
					+ chr_id5
					+ "',"
					+ " '"
					+ en_id
					+ "','"
					+ onlybillunit
					+ "','"
					+ ind_id
					+ "','"
					+ feelicencecode
					+ "', "
					+ " '"
					+ unit_kind
					+ "','"
					+ unit_address
					+ "','"
					+ unit_post
					+ "','"
					+ bill_man
					+ "',"
					+ " '"
					+ bill_tell
					+ "','"
					+ bursar_man
					+ "','"
					+ bursar_tell
					+ "','"
					+ finance_man
					+ "','"
					+ finance_tell
					+ "',"
					+ " '"
					+ unit_man + "','" + unit_tell + "') ";

			// 执行插入语句
			Log.debug(sSql);
			dao.executeBySql(sSql);
			// false signals success to callers such as importUnitInfo.
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sSql);
			// The exception is not rethrown; the caller only sees true and the statement printed
			// to stdout.
			return true;
		}
	}

	/**
	 * Reads level_num and chr_id of the row whose chr_id matches, deleted rows included. Add and
	 * Mod take level_num from the first element of the result.
	 */
	public List FindCurrentParentId(String chr_id) throws Exception {
		List list = null;
		try {
			String sSql = "select level_num,chr_id from ele_income_enterprise where chr_id='"
					+ chr_id + "'";
			list = dao.findBySql(sSql);
			return list;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 判断父节点是否存在
	 */
	private List ExistChlid(String parentid) {
		// Only selects the row whose chr_id equals parentid, so a non-empty result means the
		// parent row exists. DAO errors are printed and null is returned, which Add treats as no
		// parent found.
		List list = null;
		try {
			String sSql = "select chr_id from ele_income_enterprise "
					+ "where chr_id='" + parentid + "'";

			// 查找操作
			list = dao.findBySql(sSql);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Rewrites every editable column of the row matched by chr_id and the session's set_year, so a
	 * row stored under another year is not changed. is_leaf is left as it is.
	 */
	public void Mod(XMLData IncomeUnitManageData) throws Exception {
		String chr_id1 = "";
		String chr_id2 = "";
		String chr_id3 = "";
		String chr_id4 = "";
		String chr_id5 = "";
		String chr_code1 = "";
		String chr_code2 = "";
		String chr_code3 = "";
		String chr_code4 = "";
		String chr_code5 = "";
		String set_year = SessionUtil.getUserInfoContext().getSetYear();
		String chr_id = (String) IncomeUnitManageData.get("chr_id");
		String chr_code = (String) IncomeUnitManageData.get("chr_code");
		String disp_code = (String) IncomeUnitManageData.get("chr_code");
		String chr_name = (String) IncomeUnitManageData.get("chr_name");
		String ind_id = (String) IncomeUnitManageData.get("ind_id");
		String feelicencecode = (String) IncomeUnitManageData
				.get("feelicencecode");
		String enabled = (String) IncomeUnitManageData.get("enabled");
		// Uses the same level rule as Add, but the lookup result is used without a null or empty
		// check.
		int iLevel_Num = 1;
		if (IncomeUnitManageData.get("parent_id") == null
				|| IncomeUnitManageData.get("parent_id").equals("")) {
			iLevel_Num = 1;
		} else {
			List list = this.FindCurrentParentId(IncomeUnitManageData.get(
					"parent_id").toString());
			iLevel_Num = Integer.valueOf(
					((HashMap) list.get(0)).get("level_num").toString())
					.intValue() + 1;
		}

		String latest_op_date = DateTimeUtils.getNowStrDate();
		String latest_op_user = SessionUtil.getUserInfoContext().getUserID();
		String parent_id = (String) IncomeUnitManageData.get("parent_id");
		String en_id = (String) IncomeUnitManageData.get("en_id");
		String onlybillunit = (String) IncomeUnitManageData
				.get("onlybillunit");
		// These path columns are read for the row but are not part of the update statement below.
		chr_id1 = (String) IncomeUnitManageData.get("chr_id1");
		chr_id2 = (String) IncomeUnitManageData.get("chr_id2");
		chr_id3 = (String) IncomeUnitManageData.get("chr_id3");
		chr_id4 = (String) IncomeUnitManageData.get("chr_id4");
		chr_id5 = (String) IncomeUnitManageData.get("chr_id5");

		chr_code1 = (String) IncomeUnitManageData.get("chr_code1");
		chr_code2 = (String) IncomeUnitManageData.get("chr_code2");
		chr_code3 = (String) IncomeUnitManageData.get("chr_code3");
		chr_code4 = (String) IncomeUnitManageData.get("chr_code4");
		chr_code5 = (String) IncomeUnitManageData.get("chr_code5");

		String unit_kind = "";
		String unit_address = "";
		String unit_post = "";
		String bill_man = "";
		String bill_tell = "";
		String bursar_man = "";
		String bursar_tell = "";
		String finance_man = "";
		String finance_tell = "";
		String unit_man = "";
		String unit_tell = "";
		unit_kind = (String) IncomeUnitManageData.get("unit_kind");
		unit_address = (String) IncomeUnitManageData.get("unit_address");
		unit_post = (String) IncomeUnitManageData.get("unit_post");
		bill_man = (String) IncomeUnitManageData.get("bill_man");
		bill_tell = (String) IncomeUnitManageData.get("bill_tell");
		bursar_man = (String) IncomeUnitManageData.get("bursar_man");
		bursar_tell = (String) IncomeUnitManageData.get("bursar_tell");
		finance_man = (String) IncomeUnitManageData.get("finance_man");
		finance_tell = (String) IncomeUnitManageData.get("finance_tell");
		unit_man = (String) IncomeUnitManageData.get("unit_man");
		unit_tell = (String) IncomeUnitManageData.get("unit_tell");
		String sSql = null;
		// Null fields concatenate as 'null' here in the same way as in Add.
		try {
			// 修改数据sql语句的拼凑
			sSql = " update ele_income_enterprise set "
					+ " chr_code='" + chr_code + "', "
					+ " chr_name='" + chr_name + "', "
					+ " disp_code='" + disp_code + "', "
					+ " enabled='" + enabled + "', "
					+ " level_num='" + iLevel_Num + "', "
					+ " latest_op_date='" + latest_op_date + "', "
					+ " latest_op_user='" + latest_op_user + "', "
					+ " parent_id='" + parent_id + "', "
					+ " en_id='" + en_id + "', "

					+ " onlybillunit='" + onlybillunit + "' ,"

					+ " last_ver=  '" + DateTimeUtils.getNowStrTime() + "',"
					+ " ind_id='" + ind_id + "',"
					+ " feelicencecode='" + feelicencecode + "', "
					+ " unit_kind='" + unit_kind + "', "
					+ " unit_address='" + unit_address + "', "
					+ " unit_post='" + unit_post + "', "
					+ " bill_man='" + bill_man + "', "
					+ " bill_tell='" + bill_tell + "', "
					+ " bursar_man='" + bursar_man + "', "
					+ " bursar_tell='" + bursar_tell + "', "
					+ " finance_man='" + finance_man + "', "
					+ " finance_tell='" + finance_tell + "', "
					+ " unit_man='" + unit_man + "', "
					+ " unit_tell='" + unit_tell + "' "
					+ " where set_year='" + set_year + "' and chr_id='" + chr_id + "' ";
			// 执行修改
			Log.debug(sSql);
			System.out.println("--------   " + sSql);
			dao.executeBySql(sSql);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sSql);
			throw e;
		}

	}

	/**
	 * Soft delete. Sets is_deleted=1 and enabled=0, records the operator, sets the operation date
	 * with to_char(sysdate,'yyyy-mm-dd'), and stamps last_ver.
	 */
	public void Del(XMLData IncomeUnitManageData) throws Exception {
		String chr_id = (String) IncomeUnitManageData.get("chr_id");
		String chr_code = (String) IncomeUnitManageData.get("chr_code");

		String sUserid = SessionUtil.getUserInfoContext().getUserID();
		String sSql = null;
		try {
			// 删除数据sql语句的拼凑和修改
			sSql = " update ele_income_enterprise set  is_deleted=1,"
					+ "enabled=0,LATEST_OP_USER='"
					+ sUserid
					+ "',LATEST_OP_DATE=to_char(sysdate,'yyyy-mm-dd')  ,"
					+ " last_ver=  '" + DateTimeUtils.getNowStrTime() + "'" + " where chr_id='"
					+ chr_id + "' ";
			// 执行删除
			Log.debug(sSql);
			dao.executeBySql(sSql);

			// Runs after the delete so that the NOT EXISTS check in UpdateIs_Leaf no longer counts
			// this row as a live child. A parent that has just lost its last live child becomes a
			// leaf again.
			UpdateIs_Leaf(chr_id, "1");
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

	}

	/**
	 * With "0", only the given row is set to is_leaf=0. Any other value ignores chr_id and
	 * recomputes the whole table: every non-deleted row with no non-deleted child gets is_leaf=1.
	 */
	private void UpdateIs_Leaf(String chr_id, String sMod) throws Exception {
		String sSql = null;
		try {
			if (sMod.equals("0")) {
				sSql = " update ele_income_enterprise set is_leaf=0"
						+ " where chr_id='" + chr_id + "' ";
			} else {
				sSql = " update ele_income_enterprise a set is_leaf=1"
						+ " where not exists(select  null from ele_income_enterprise b "
						+ "where b.parent_id=a.chr_id and b.is_deleted=0)  "
						+ "and a.is_deleted=0 ";
			}

			if (!sSql.equals("")) {
				Log.debug(sSql);
				dao.executeBySql(sSql);
			}

		} catch (Exception e) {
			e.printStackTrace();

			throw e;
		}
	}

	/**
	 * Returns chr_code for the given chr_id, deleted rows included.
	 */
	public List QryFileByManageByChrId(String chrId) throws Exception {
		String hql = "select chr_code from ele_income_enterprise a where a.chr_id='"
				+ chrId + "' ";
		List list = null;
		try {
			list = dao.findBySql(hql);
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

	}

	/**
	 * Returns chr_id and parent_id of every row with this chr_code; deleted rows are included, so
	 * the result can hold several rows.
	 */
	public List QryChrId(String chr_code) throws Exception {
		String hql = "select chr_id,parent_id from ele_income_enterprise a where a.chr_code='"
				+ chr_code + "'";
		List list = null;
		try {
			list = dao.findBySql(hql);
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

	}

	/**
	 * 按chr_id查询收入单位
	 * 
	 * @param id
	 * 
	 * @return 找到的记录，没有则为null
	 * @throws Exception
	 */
	public XMLData findIENbyID(String id) throws Exception {
		// Returns the first matching row, cast to XMLData, or null when nothing matches; the other
		// methods cast DAO rows to HashMap instead.
		List list = null;
		String sql = "select * from ele_income_enterprise" + " where chr_id='"
				+ id + "'";

		try {
			list = dao.findBySql(sql);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		if (list != null && list.size() > 0) {
			return (XMLData) list.get(0);
		} else {
			return null;
		}
	}

	/**
	 * 按行业chr_id查询行业信息
	 * 
	 * @param chr_id
	 * @return
	 */
	public List DispFeelicenceCode(String chr_id) throws Exception {
		// Reads the industry row from ele_industry by its chr_id; errors are rethrown.
		List list = null;
		try {
			String sSql = "select * from " + "ele_industry "
					+ "where chr_id='" + chr_id + "'";

			list = dao.findBySql(sSql);
		} catch (Exception e) {
			throw e;
		}
		return list;
	}

	/**
	 * Correlated update over the direct children of chr_id only. In the subquery, the unqualified
	 * level_num and path columns belong to the parent row, and a.chr_id and a.chr_code belong to
	 * the child. Slots below the parent's level are copied from the parent, the slot at
	 * parentLevel+1 gets the child's own value, and higher slots become null. Example: parent at
	 * level 2 with chr_id1=A, chr_id2=B; its child C gets A, B, C, null, null. If the parent is at
	 * level 5, all five slots are copied and the child's own value is not written.
	 */
	public void updateIfHasChild(String chr_id) throws Exception {
		try {
			// 按父节点的层级编码刷新其子节点的chr_id1..5和chr_code1..5
			String sSql = "update ele_income_enterprise a set "
					+ "(chr_id1,chr_id2,chr_id3,chr_id4,chr_id5,"
					+ "chr_code1,chr_code2,chr_code3,chr_code4,chr_code5)= ( "
					+ " select chr_id1,"
					+ "case when level_num<2 then decode(level_num,1,a.chr_id,null) else chr_id2 end, "
					+ "case when level_num<3 then decode(level_num,2,a.chr_id,null) else chr_id3 end, "
					+ "case when level_num<4 then decode(level_num,3,a.chr_id,null) else chr_id4 end, "
					+ "case when level_num<5 then decode(level_num,4,a.chr_id,null) else chr_id5 end, "
					+ "chr_code1,"
					+ "case when level_num<2 then decode(level_num,1,a.chr_code,null) else chr_code2 end, "
					+ "case when level_num<3 then decode(level_num,2,a.chr_code,null) else chr_code3 end, "
					+ "case when level_num<4 then decode(level_num,3,a.chr_code,null) else chr_code4 end, "
					+ "case when level_num<5 then decode(level_num,4,a.chr_code,null) else chr_code5 end "
					+ " from ele_income_enterprise "
					+ "  where chr_id=a.parent_id) where parent_id='" + chr_id
					+ "'";
            System.out.println("up------------  "+ sSql);
			dao.executeBySql(sSql);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 方法要保证父亲节点对应
	 */
	public void updateChildLevlNum(String chr_id, int levl_num) throws Exception {

		try {
			// The value is written as the quoted number followed by +1. The WHERE clause picks
			// rows whose path column at position levl_num holds chr_id. Example: levl_num 2 with
			// id X touches every row with chr_id2=X. For levl_num outside 1–5 no WHERE clause is
			// added, so the statement covers every row.
			String sql = "update ele_income_enterprise " + "set level_num='"
					+ levl_num + "'+1";
			if (levl_num == 1)
				sql += "where chr_id1='" + chr_id + "'";
			if (levl_num == 2)
				sql += "where chr_id2='" + chr_id + "'";
			if (levl_num == 3)
				sql += "where chr_id3='" + chr_id + "'";
			if (levl_num == 4)
				sql += "where chr_id4='" + chr_id + "'";
			if (levl_num == 5)
				sql += "where chr_id5='" + chr_id + "'";

			System.out.println("levl_num--->  " + sql);
			dao.executeBySql(sql);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

	}

	/**
	 * Reads the path columns and level_num of a single row by chr_id; there is no try block, so
	 * DAO errors reach the caller directly.
	 */
	public List getchr_List(String parent_id) throws Exception {
		List rs = null;
		String sSql = "select chr_code,chr_id,chr_id1,chr_id2,chr_id3,"
				+ "chr_id4,chr_id5,chr_code1,chr_code2,chr_code3,"
				+ "chr_code4,chr_code5,level_num "
				+ "from ele_income_enterprise where chr_id='" + parent_id + "'";
		rs = dao.findBySql(sSql);
		return rs;
	}

	/**
	 * 按传入的条件查询数据，enabled在查询时已经decode。
	 */

	public List SearchData(String chr_name) throws Exception {
		List list = null;
		// The parameter is appended as-is after is_deleted=0, so it must be a SQL fragment, e.g.
		// starting with "and". rownum numbers the result rows as id. An empty result is returned
		// as null, not as an empty list.
		String sql = " select rownum id, chr_id,chr_code,chr_name,parent_id,en_id,level_num, "
				+ "decode(enabled,1,'是','否') enabled, onlybillunit,ind_id,rg_code,feelicencecode,  "
				+ "unit_kind,unit_address,unit_post,bill_man,bill_tell, "
				+ "bursar_man,bursar_tell,finance_man,finance_tell,unit_man,unit_tell  "
				+ "from ele_income_enterprise where is_deleted=0   "
				+ chr_name ;

		try {
			list = dao.findBySql(sql);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		if (list != null && list.size() > 0) {
			return list;
		} else {
			return null;
		}
	}

	/**
	 * 分页查询，返回总条数和当前页数据
	 */

	public List getResultSet(XMLData xmlWhere) throws Exception {
		
		List data = null;
		
		// The defaults are page 1 with 0 rows per page. With pageRows 0 the window is id>0 and
		// id<=0, so the page is empty while the count still covers all matches.
		int pageIndex = 1;
		int pageRows = 0;
		String chr_name = "";

		if (xmlWhere.get("pageIndex") != null)
			pageIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
		if (xmlWhere.get("pageRows") != null)
			pageRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
		// chr_name is appended to the WHERE clause as a raw SQL fragment, the same way as in
		// SearchData.
		if (xmlWhere.get("chr_name") != null)
			chr_name = xmlWhere.get("chr_name").toString();
		String sql_p = " select rownum id, chr_id,chr_code,chr_name,parent_id,en_id,"
				+ "level_num, decode(enabled,1,'是','否') enabled, "
				+ "onlybillunit,ind_id,rg_code,feelicencecode,  "
				+ "unit_kind,unit_address,unit_post,bill_man,bill_tell, "
				+ "bursar_man,bursar_tell,finance_man,finance_tell,"
				+ "unit_man,unit_tell  "
				+ "from ele_income_enterprise where is_deleted=0   "
				+ chr_name ;
		// rownum is assigned in the inner query, so the window selects 1-based positions in the
		// filtered result. Example: pageIndex 3 with pageRows 20 gives ids 41 through 60.
		String sql = "select p.* from (" + sql_p + " ) p" + " where p.id>"
				+ (pageIndex - 1) * pageRows + " and p.id<=" + (pageIndex)
				* pageRows + " ";

		String countSql = "select count(*) from (" + sql_p + " ) p";
		// The reset to 1 happens after sql was built, so it does not change the query text.
		if (pageIndex == 0)
			pageIndex = 1;
		
		System.out.println("sql ->  "+sql);
		System.out.println("countSql ->  "+countSql);

		data = this.getUntax(sql, countSql);
		return data;
	}

	/**
	 * Returns a two-element list: index 0 is the total count as a String, and index 1 is the page
	 * rows. The count is read under the column key "count(*)" from the first row of countSql. A
	 * null or empty countSql leaves the count at "0".
	 */
	public List getUntax(String sql, String countSql) throws Exception {
		List data = new ArrayList();
		List rs = null;
		List count = null;
		int totalCount = 0;

		try {
			rs = dao.findBySql(sql);
			if (countSql != null && !countSql.equalsIgnoreCase("")) {
				count = dao.findBySql(countSql);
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
	 * 按企业chr_id查询企业信息
	 * 
	 */
	public List QryEidData(String sEid) throws Exception {
		// Reads the enterprise row from ele_enterprise by its chr_id; errors are rethrown.
		List list = null;
		try {
			String sSql = " select * from ele_enterprise a where a.chr_id='" + sEid + "' ";
			list = dao.findBySql(sSql);
			return list;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 被删除子项目存在查询
	 */
	public boolean checkHasItem(String chr_id) {
		List lst = null;
		try {
			// Returns true when untax_unit_item has a non-deleted row whose ien_id equals chr_id.
			// Table b is joined without a condition, which repeats each match once per unit row;
			// only non-emptiness is checked, so the repeats do not change the answer.
			String sSql = 
				" select * from untax_unit_item a, ele_income_enterprise b " +
						"where a.ien_id='"+ chr_id + "' and a.is_deleted=0";
			lst = dao.findBySql(sSql);
		} catch (Exception e) {
		}
		if (lst.size() > 0)
			return true;
		else
			return false;

	}

	/**
	 * 定位操作中对父亲节点的计算
	 * 
	 * @param chr_code
	 *            :收入单位编码
	 * @throws Exception
	 */
	public String getRowNo(String chr_code) throws Exception {
		// Finds the top-level ancestor chr_id1 of the unit with this chr_code, then returns that
		// ancestor's 1-based position among non-deleted root rows ordered by chr_code1. Returns
		// "1" when the ancestor is not among them.
		List lst = null;
		List Lst = null;
		String chr_id1 = null;

		try {
			String Sql = "select chr_id1 from ele_income_enterprise where chr_code = '"
					+ chr_code + "'";
			// 查找操作
			Lst = dao.findBySql(Sql);
			// Uses only the first row; an unknown code makes get(0) throw, and the exception is
			// rethrown.
			chr_id1 = ((XMLData)Lst.get(0)).get("chr_id1").toString();
		} catch (Exception e) {
			throw e;
		}
		try {
			String sSql = 
				" select c.rowno from (select rownum rowno, "
					+ "a.* from (select * from ele_income_enterprise e "
					+ "where e.parent_id is null "
					+ "and e.is_deleted = 0 order by e.chr_code1) a ) c where c.chr_id = '"
					+ chr_id1 + "'";
			// 查找操作
			lst = dao.findBySql(sSql);
		} catch (Exception e) {
		}
		if (lst.size() > 0)
			return ((XMLData) lst.get(0)).get("rowno").toString();
		else
			return "1";

	}
	/**
	 * 导入收入单位，返回带错误信息的各行数据
	 * @param IncomeUnitManageData
	 */
	public List importUnitInfo(List IncomeUnitManageData) throws Exception {
		// Each row with no error value is passed to Add, and a true result puts the fixed failure
		// message into that row's error key. Rows that already carry an error are skipped. Every
		// input row object is returned in input order. Rows are added one by one, so earlier
		// inserts stay in place when a later one fails, and an exception thrown by Add stops the
		// loop.
		System.out.println("导入操作！");
		boolean error = true;
		List ls = new ArrayList();
		for(int i=0;i<IncomeUnitManageData.size();i++)
		{
			XMLData xmldata = (XMLData)IncomeUnitManageData.get(i);
			if(xmldata.get("error")==null||xmldata.get("error").equals("")){
				error = this.Add(xmldata);
				if(error){
					xmldata.put("error","未知错误，不能成功导入！！");
				}
			}
			ls.add(xmldata);
		}
		return ls;
	}
	
	/**
	 * 获得所有的行业编码和chr_Id
	 */
	public XMLData getEle_Industry_chr_ids() throws Exception {
		// Builds a lookup from chr_code to chr_id over non-deleted industries, put into one
		// XMLData, for matching imported codes to ids.
		List list = null;
		XMLData xmldata = new XMLData();
		try {
			String sSql = "select chr_code,chr_id from ele_industry where is_deleted=0";
			list = dao.findBySql(sSql);
			for(int i=0;i<list.size();i++)
			{
				XMLData xd = (XMLData)list.get(i);
				xmldata.put(xd.get("chr_code"), xd.get("chr_id"));
			}
			return xmldata;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 获得所有的单位类别，和chr_Id
	 */
	public XMLData getEle_UnitKind_chr_ids() throws Exception {
		// Same lookup as for industries, built from non-deleted rows of ele_unitkind.
		List list = null;
		XMLData xmldata = new XMLData();
		try {
			String sSql = "select chr_code,chr_id from ele_unitkind where is_deleted=0";
			list = dao.findBySql(sSql);
			for(int i=0;i<list.size();i++)
			{
				XMLData xd = (XMLData)list.get(i);
				xmldata.put(xd.get("chr_code"), xd.get("chr_id"));
			}
			return xmldata;
		} catch (Exception e) {
			throw e;
		}
	}


}
