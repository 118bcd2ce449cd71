/*
 * Keeps rows of the untax_anomalyincome table in step with a workflow and, optionally, the general
 * ledger. The operations are paged listing, add, modify, delete, audit, recall and return. Each
 * write first calls UnTaxWorkFlow. When the session parameter untax_inearnchooseout is "1", the
 * affected rows are then re-read through getInData or getOutData and passed to
 * DataToGlInterface.untaxDataToGl. Rows with fundtype 2 are handled in pairs that share a
 * billserial_no, one with a negative and one with a positive money; getMinusID finds a row's
 * partner. The fields isEnd and state must be set before those reads, because both are copied into
 * every row sent on.
 */
package com.milatec.untax.anomalyincome.bs;

import com.milatec.pf.dictionary.interfaces.IDictionary;
import com.milatec.pf.gl.interfaces.IVoucherService;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.anomalyincome.ibs.IBS_AnomalyIncome;
import com.milatec.untax.util.DataToGlInterface;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.UnTaxWorkFlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BS_AnomalyIncome_BO implements IBS_AnomalyIncome {
	/**
	 * Injected through setDao; every query and statement in this class runs through it, and it is
	 * passed on to each DataToGlInterface created here.
	 */
	private GeneralDAO dao;

	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	/**
	 * Injected through setVoucher and handed to each DataToGlInterface instance together with dao.
	 */
	private IVoucherService voucher;

	public void setVoucher(IVoucherService voucher) {
		this.voucher = voucher;
	}

	/**
	 * Written by each operation just before its ledger read: "0" by the adds, "1" by the modifies,
	 * "2" by the deletes, "3" by the audits and "4" by the recalls. getInData and getOutData embed
	 * it as the literal state column.
	 */
	public String state;

	public BS_AnomalyIncome_BO() {
	}

	/**
	 * Holds the ISEND value from the latest workflow call, or "0" in the deletes. It is embedded
	 * as the isend column of ledger rows and written to the isEnd column by the audit and recall
	 * methods.
	 */
	private String isEnd;

	/**
	 * 模块名称：非税业务管理－》期初及异常收入 操作名称：getAnomalyIncomeList 功能描述：获取期初及异常收入
	 * 输入：pageIndex 页号 pageRows 每页行数 ModuleID 模块ID Status 状态 eid 单位 mid 资金性质 fundtype 类型
	 * 输出：总行数及当前页的期初及异常收入列表
	 */
	public List getAnomalyIncomeList(XMLData xmlWhere) throws Exception {
		// Returns a two-element list from getUntax: the total row count as a string, then the rows
		// of the requested page.
		List data = null;
		int pageIndex = 1;
		// pageRows defaults to 0, which gives the empty window q.id>0 and q.id<=0, so no rows come
		// back, although the count query still runs.
		int pageRows = 0;
		String ModuleID = null;
		String sStatus = null;
		String sEid = "";
		String sMid = "";
		String sFundType = "";
		if (xmlWhere.get("pageIndex") != null) {
			pageIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
		}
		if (xmlWhere.get("pageRows") != null) {
			pageRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
		}
		if (xmlWhere.get("ModuleID") != null) {
			ModuleID = xmlWhere.get("ModuleID").toString();
		}
		if (xmlWhere.get("Status") != null) {
			sStatus = xmlWhere.get("Status").toString();
		}
		// The value "000" is replaced by a pipe-separated list of seven status codes, so that
		// getSqlWhere receives the whole list instead of a single code.
		if ("000".equals(sStatus)) {
			sStatus = "001|002|003|004|101|102|103";
		}
		// Builds the workflow condition on alias a and column CHR_ID for the given module and
		// status; it is appended to the outer where clause further down.
		String sWorkWhere = UnTaxWorkFlow.getSqlWhere(ModuleID, sStatus, "UNTAX_ANOMALYINCOME", "CHR_ID", "a");
		// 排序 and 查权限
        IDictionary dr = (IDictionary) SessionUtil.getServerBean("sys.dictionaryService");
        // These two fragments limit money kinds and enterprises to those the current user and role
        // may see. Each is placed straight after "where 1=1 " in a subquery.
        String sQueryWhere = dr.getSqlElemRight(SessionUtil.getUserInfoContext().getUserID(), SessionUtil.getUserInfoContext().getRoleID(), "MK", "ele_money_kind");
        String sEnQueryWhere = dr.getSqlElemRight(SessionUtil.getUserInfoContext().getUserID(), SessionUtil.getUserInfoContext().getRoleID(), "EN", "ele_enterprise");		
		// The inner union keeps every row whose fundtype is not 2. From fundtype 2 it keeps only
		// rows with money>0, the positive side of each pair, and only when out_mid and out_eid are
		// also within the user's rights. chr_code is joined in for sorting. The text leaves the
		// "from (" under "select rownum id" open; the page and count queries close it.
		String sql_p = " select rownum id,p.* from (  select a.* from (  select a.*, e.chr_code  from untax_anomalyincome a,ele_enterprise e  where a.is_deleted = 0 and fundtype <> 2 and a.eid = e.chr_id  union all  select a.*, e.chr_code  from untax_anomalyincome a,ele_enterprise e  where a.is_deleted = 0 and fundtype = 2 and money > 0 and a.eid = e.chr_id  and a.out_mid in (select chr_id from ele_money_kind where 1=1 "
				+ sQueryWhere+")"
				+ " and a.out_eid in (select chr_id from ele_enterprise where 1=1 "
				+ sEnQueryWhere+")"
				+ " ) a where 1=1 ";
		if (xmlWhere.get("eid") != null) {
			sEid = xmlWhere.get("eid").toString();
			// sqlStr doubles any single quote so that the value stays inside its quoted literal.
			sql_p += " and a.eid='" + sqlStr(sEid) + "' ";
		}
		if (xmlWhere.get("mid") != null) {
			sMid = xmlWhere.get("mid").toString();
			sql_p += " and a.mid='" + sqlStr(sMid) + "' ";
		}
		// An absent fundtype and the value "9" both skip the fundtype filter.
		if ((xmlWhere.get("fundtype") != null)
				&& (!xmlWhere.get("fundtype").equals("9"))) {
			sFundType = xmlWhere.get("fundtype").toString();
			sql_p += " and a.fundtype='" + sqlStr(sFundType) + "' ";
		}
		sql_p += " " + sWorkWhere + " ";
		
		// Applies the same rights fragments to the row's own mid and eid; for fundtype 2 rows this
		// comes on top of the out_mid/out_eid check inside the union.
		sql_p += "and a.mid in (select chr_id from ele_money_kind where 1=1 " + sQueryWhere + ")";
		sql_p += "and a.eid in (select chr_id from ele_enterprise where 1=1 " + sEnQueryWhere + ")";
		
		// A page index of 0 is treated as the first page, so the lower bound never goes negative.
		if (pageIndex == 0) {
			pageIndex = 1;
		}
		// rownum is assigned in the "select rownum id" layer after the inner order by, so ids
		// follow chr_code and billserial_no order. For example, pageIndex 3 and pageRows 20 give
		// q.id>40 and q.id<=60, which are rows 41 to 60.
		String sql = "select q.* from (" + sql_p + " order by a.chr_code, billserial_no) p) q"
				+ " where q.id>" + (pageIndex - 1) * pageRows + " and q.id<="
				+ pageIndex * pageRows;
		// The count uses the same text without order by and closes the same two parentheses;
		// getUntax reads its single value under the key "count(*)".
		String countSql = "select count(*) from (" + sql_p + " ) p) q";
		System.out.println("sql -> " + sql);
		System.out.println("countSql ->" + countSql);
		// getUntax packs the count and the page rows in that order.
		data = getUntax(sql, countSql);
		return data;
	}

	/**
	 * 模块名称：非税业务管理－》期初及异常收入 操作名称：Add 功能描述：新增期初及异常收入信息
	 * 输入：ModuleID 模块ID eid 单位 mid 资金性质 money 金额 fundtype 类型 remark 备注 billserial_no 单据号
	 */
	public void Add_Adjust(XMLData retData) throws Exception {
		String sSql = null;
		try {
			// A new UUID becomes chr_id and is used both for the workflow registration and for the
			// insert, so the two stay linked.
			String chr_id = UUIDRandom.generate();
			String year = SessionUtil.getUserInfoContext().getSetYear();
			String rg_code = SessionUtil.getUserInfoContext().getCurrRegion();
			String create_date = DateTimeUtils.getNowStrDate();
			String create_user = SessionUtil.getUserInfoContext().getUserID();
			// Each required input is read with toString(), so a missing key throws
			// NullPointerException before anything is written.
			String eid = sqlStr(retData.get("eid").toString());
			String mid = sqlStr(retData.get("mid").toString());
			String money = sqlStr(retData.get("money").toString());
			String fundtype = sqlStr(retData.get("fundtype").toString());
			String remark = sqlStr(retData.get("remark").toString());
			String billserial_no = sqlStr(retData.get("billserial_no").toString());
			String RCID = null;
			String sIsEnd = null;
			XMLData xmlRtn = null;
			// The workflow INPUT step runs before the row exists. Its ISEND value is kept in isEnd
			// so that getInData can embed it in the ledger row.
			xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(retData.get("ModuleID").toString(),"INPUT", "UNTAX_ANOMALYINCOME", chr_id,null, "新增");
			RCID = (String) xmlRtn.get("RCID");
			this.isEnd = ((String) xmlRtn.get("ISEND"));
			// is_deleted is set to 0, and latest_op_date/latest_op_user start equal to the
			// creation values; getInData only finds rows with is_deleted=0.
			sSql = " insert into untax_anomalyincome( "
					+ " chr_id,rg_code,eid,mid, money,fundtype,remark, set_year,create_date,create_user,is_deleted,latest_op_date,latest_op_user,billserial_no) "
					+ " values('"
					+ chr_id
					+ "','"
					+ rg_code
					+ "','"
					+ eid
					+ "','"
					+ mid
					+ "',"
					+ " '"
					+ money
					+ "','"
					+ fundtype
					+ "','"
					+ remark
					+ "','"
					+ year
					+ "','"
					+ create_date
					+ "',"
					+ " '"
					+ create_user
					+ "','0','"
					+ create_date
					+ "','"
					+ create_user
					+ "','"
					+ billserial_no + "')";
			this.dao.executeBySql(sSql);

			// state must be set before getInData, because that query copies the field into its
			// state column.
			this.state = "0";
			String sInEarn = getInEarn_ChooseOut();
			// Re-reads the row just inserted. An empty result is treated as an error, so the
			// ledger step never runs without data.
			List listout = getInData(chr_id);
			if ((listout == null) || (listout.size() <= 0)) {
				throw new Exception("没有查询到新增的期初或调整数据，请检查！");
			}
			// Ledger posting happens only when the parameter is "1"; any other value, including
			// the "0" default, skips it.
			if (sInEarn.equals("1")) {
				DataToGlInterface bo_DataToGl = new DataToGlInterface();
				bo_DataToGl.setDao(this.dao);
				bo_DataToGl.setVoucher(this.voucher);
				bo_DataToGl.untaxDataToGl(listout);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sSql);
			throw e;
		}
	}

	/**
	 * 模块名称：非税业务管理－》期初及异常收入 操作名称：Add 功能描述：新增额度调剂信息（调出方负数记录及调入方正数记录）
	 * 输入：ModuleID 模块ID out_eid/out_mid/out_did 调出方 in_eid/in_mid/in_did 调入方 money 金额
	 * fundtype 类型 remark 备注 billserial_no 单据号
	 */
	public void Add_Relief(XMLData retData) throws Exception {
		String sSql = null;
		try {
			// plus_id and negative_id identify the two rows of the pair, and er_id is stored on
			// both so that they share it.
			String plus_id = UUIDRandom.generate();
			String negative_id = UUIDRandom.generate();
			String er_id = UUIDRandom.generate();
			String year = SessionUtil.getUserInfoContext().getSetYear();
			String rg_code = SessionUtil.getUserInfoContext().getCurrRegion();
			String create_date = DateTimeUtils.getNowStrDate();
			String create_user = SessionUtil.getUserInfoContext().getUserID();
			String out_eid = retData.get("out_eid").toString();
			String out_mid = retData.get("out_mid").toString();
			String out_did = retData.get("out_did").toString();
			String in_eid = retData.get("in_eid").toString();
			String in_mid = retData.get("in_mid").toString();
			String in_did = retData.get("in_did").toString();
			String plus_money = retData.get("money").toString();
			// The negative amount is the parsed money times -1, formatted by Double. For example,
			// "100" gives -100.0 and the text "-100.0", and "12.5" gives "-12.5".
			String negative_money = String.valueOf(Double.parseDouble((plus_money == null) ? "0.00" : plus_money) * -1.0D);
			String fundtype = retData.get("fundtype").toString();
			String remark = sqlStr(retData.get("remark").toString());
			String billserial_no = sqlStr(retData.get("billserial_no").toString());

			XMLData xmlRtn = null;
			// Both ids are registered as INPUT. Only the second call's ISEND is kept in isEnd, so
			// both ledger rows carry that value.
			xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(retData.get("ModuleID").toString(),"INPUT", "UNTAX_ANOMALYINCOME", plus_id, null, "新增");
			xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(retData.get("ModuleID").toString(),"INPUT", "UNTAX_ANOMALYINCOME", negative_id, null, "新增");
			this.isEnd = ((String) xmlRtn.get("ISEND"));
			// Both rows store the incoming eid/mid/did in eid, mid and did, and the outgoing side
			// in out_eid, out_mid and out_did. They differ only in chr_id and the sign of money.
			sSql = " insert into untax_anomalyincome( "
					+ " chr_id,rg_code,eid,mid, money,fundtype,remark, set_year,create_date,create_user,is_deleted,latest_op_date,latest_op_user, billserial_no,out_eid,out_mid,did,out_did,er_id) "
					+ " values('"
					+ negative_id
					+ "','"
					+ rg_code
					+ "','"
					+ in_eid
					+ "','"
					+ in_mid
					+ "',"
					+ " '"
					+ negative_money
					+ "','"
					+ fundtype
					+ "','"
					+ remark
					+ "','"
					+ year
					+ "','"
					+ create_date
					+ "',"
					+ " '"
					+ create_user
					+ "','0','"
					+ create_date
					+ "','"
					+ create_user
					+ "',"
					+ " '"
					+ billserial_no
					+ "','"
					+ out_eid
					+ "','"
					+ out_mid
					+ "','" + in_did + "','" + out_did + "','" + er_id + "')";
			this.dao.executeBySql(sSql);
			sSql = " insert into untax_anomalyincome( "
					+ " chr_id,rg_code,eid,mid, money,fundtype,remark, set_year,create_date,create_user,is_deleted,latest_op_date,latest_op_user, billserial_no,out_eid,out_mid,did,out_did,er_id) "
					+ " values('"
					+ plus_id
					+ "','"
					+ rg_code
					+ "','"
					+ in_eid
					+ "','"
					+ in_mid
					+ "',"
					+ " '"
					+ plus_money
					+ "','"
					+ fundtype
					+ "','"
					+ remark
					+ "','"
					+ year
					+ "','"
					+ create_date
					+ "',"
					+ " '"
					+ create_user
					+ "','0','"
					+ create_date
					+ "','"
					+ create_user
					+ "',"
					+ " '"
					+ billserial_no
					+ "','"
					+ out_eid
					+ "','"
					+ out_mid
					+ "','" + in_did + "','" + out_did + "','" + er_id + "')";
			this.dao.executeBySql(sSql);

			// state "0" applies to both ledger reads that follow.
			this.state = "0";
			String sInEarn = getInEarn_ChooseOut();
			DataToGlInterface bo_DataToGl = new DataToGlInterface();
			bo_DataToGl.setDao(this.dao);
			bo_DataToGl.setVoucher(this.voucher);
			// The negative row is read through getOutData, which maps out_eid/out_mid to
			// ys_en_id/mk_id. The negative amount therefore reaches the ledger under the outgoing
			// enterprise and money kind, and is sent before the incoming side.
			List listout = getOutData(negative_id);
			if ((listout == null) || (listout.size() <= 0)) {
				throw new Exception("没有查询到调出方额度调剂数据，请检查！");
			}
			if (sInEarn.equals("1")) {
				bo_DataToGl.untaxDataToGl(listout);
			}
			// The positive row is read through getInData, so the positive amount goes to the
			// incoming enterprise and money kind.
			List listin = getInData(plus_id);
			if ((listin == null) || (listin.size() <= 0)) {
				throw new Exception("没有查询到调入方额度调剂数据，请检查！");
			}
			if (sInEarn.equals("1")) {
				bo_DataToGl.untaxDataToGl(listin);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sSql);
			throw e;
		}
	}

	/**
	 * 模块名称：非税业务管理－》期初及异常收入 操作名称：Mod 功能描述：修改期初及异常收入信息
	 * 输入：chr_id 期初及异常收入ID ModuleID 模块ID eid 单位 mid 资金性质 money 金额 fundtype 类型 remark 备注
	 */
	public void Mod_Adjust(XMLData retData) throws Exception {
		String sSql = null;
		try {
			// chr_id identifies the row to change; the same id is used for the workflow EDIT step
			// and the update.
			String chr_id = retData.get("chr_id").toString();
			String latest_op_date = DateTimeUtils.getNowStrDate();
			String latest_op_user = SessionUtil.getUserInfoContext().getUserID();
			String eid = retData.get("eid").toString();
			String mid = retData.get("mid").toString();
			String money = retData.get("money").toString();
			String fundtype = retData.get("fundtype").toString();
			String remark = retData.get("remark").toString();
			String RCID = null;
			String sIsEnd = null;
			XMLData xmlRtn = null;
			xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(retData.get("ModuleID").toString(),"EDIT", "UNTAX_ANOMALYINCOME", chr_id, null,"修改");
			RCID = (String) xmlRtn.get("RCID");
			this.isEnd = ((String) xmlRtn.get("ISEND"));
			// Every edited value except the generated latest_op_date and latest_op_user passes
			// through sqlStr.
			sSql = " update untax_anomalyincome a set "
					+ " latest_op_date='" + latest_op_date + "', "
					+ " latest_op_user='" + latest_op_user + "', "
					+ " eid='" + sqlStr(eid) + "', " + " mid='" + sqlStr(mid) + "', "
					+ " money='" + sqlStr(money) + "', "
					+ " fundtype='" + sqlStr(fundtype) + "', "
					+ " remark='" + sqlStr(remark) + "' "
					+ " where chr_id='" + sqlStr(chr_id) + "' ";
			this.dao.executeBySql(sSql);

			// state "1" is set before getInData so that the modified row is sent to the ledger
			// with that state.
			this.state = "1";
			String sInEarn = getInEarn_ChooseOut();
			List listout = getInData(chr_id);
			if ((listout == null) || (listout.size() <= 0)) {
				throw new Exception("没有查询到修改的额度调整数据，请检查！");
			}
			if (sInEarn.equals("1")) {
				DataToGlInterface bo_DataToGl = new DataToGlInterface();
				bo_DataToGl.setDao(this.dao);
				bo_DataToGl.setVoucher(this.voucher);
				bo_DataToGl.untaxDataToGl(listout);
			}
		} catch (Exception err) {
			System.out.println("sSql : " + sSql);
			throw err;
		}
	}

	/**
	 * 模块名称：非税业务管理－》期初及异常收入 操作名称：Mod 功能描述：修改额度调剂信息（调入方记录及对应的调出方记录）
	 * 输入：chr_id 调入方记录ID ModuleID 模块ID out_eid/out_mid/out_did 调出方 in_eid/in_mid/in_did 调入方
	 * money 金额 remark 备注 billserial_no 单据号
	 */
	public void Mod_Relief(XMLData retData) throws Exception {
		String sSql = null;
		try {
			// chr_id is expected to be the positive row of the pair, which is the only side the
			// list query returns. Its partner is looked up by billserial_no before anything
			// changes.
			String chr_id = retData.get("chr_id").toString();
			String sMinsId = getMinusID(chr_id);
			String plus_id = UUIDRandom.generate();
			String negative_id = UUIDRandom.generate();
			String year = SessionUtil.getUserInfoContext().getSetYear();
			String rg_code = SessionUtil.getUserInfoContext().getCurrRegion();
			String create_date = DateTimeUtils.getNowStrDate();
			String create_user = SessionUtil.getUserInfoContext().getUserID();
			String out_eid = retData.get("out_eid").toString();
			String out_mid = retData.get("out_mid").toString();
			String out_did = retData.get("out_did").toString();
			String in_eid = retData.get("in_eid").toString();
			String in_mid = retData.get("in_mid").toString();
			String in_did = retData.get("in_did").toString();
			String plus_money = retData.get("money").toString();
			String negative_money = String.valueOf(Double.parseDouble((plus_money == null) ? "0.00" : plus_money) * -1.0D);
			String fundtype = retData.get("fundtype").toString();
			String remark = sqlStr(retData.get("remark").toString());
			String billserial_no = sqlStr(retData.get("billserial_no").toString());

			XMLData xmlRtn = null;
			// Both rows go through EDIT; as in Add_Relief, only the partner's ISEND is kept in
			// isEnd.
			xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(retData.get("ModuleID").toString(),"EDIT", "UNTAX_ANOMALYINCOME", chr_id, null,"修改");
			xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(retData.get("ModuleID").toString(),"EDIT", "UNTAX_ANOMALYINCOME", sMinsId, null,"修改");
			this.isEnd = ((String) xmlRtn.get("ISEND"));
			// The partner row gets the negative amount and chr_id gets the positive one. fundtype
			// is read above but is not part of either update.
			sSql = " update untax_anomalyincome set "
					+ " eid='" + in_eid + "',"
					+ " mid='" + in_mid + "',"
					+ " money='" + negative_money + "',"
					+ " remark='" + remark + "',"
					+ " latest_op_date='" + create_date + "',"
					+ " latest_op_user='" + create_user + "',"
					+ " billserial_no='" + billserial_no + "'," + " out_eid='" + out_eid + "',"
					+ " out_mid='" + out_mid + "'," + " did='" + in_did + "'," + " out_did='" + out_did
					+ "' where chr_id='" + sMinsId + "' ";
			this.dao.executeBySql(sSql);
			sSql = " update untax_anomalyincome set "
					+ " eid='" + in_eid + "',"
					+ " mid='" + in_mid + "',"
					+ " money='" + plus_money + "',"
					+ " remark='" + remark + "',"
					+ " latest_op_date='" + create_date + "',"
					+ " latest_op_user='" + create_user + "',"
					+ " billserial_no='" + billserial_no + "'," + " out_eid='" + out_eid + "',"
					+ " out_mid='" + out_mid + "'," + " did='" + in_did + "'," + " out_did='" + out_did
					+ "' where chr_id='" + chr_id + "' ";
			this.dao.executeBySql(sSql);

			this.state = "1";
			DataToGlInterface bo_DataToGl = new DataToGlInterface();
			bo_DataToGl.setDao(this.dao);
			bo_DataToGl.setVoucher(this.voucher);
			String sInEarn = getInEarn_ChooseOut();
			// If getMinusID found no partner, sMinsId is empty, the first update matches nothing
			// and this read returns no rows, so the method throws after the second update has run.
			List listout = getOutData(sMinsId);
			if ((listout == null) || (listout.size() <= 0)) {
				throw new Exception("没有查询到调出方额度调剂数据，请检查！");
			}
			if (sInEarn.equals("1")) {
				bo_DataToGl.untaxDataToGl(listout);
			}
			// The incoming side is read and posted after the outgoing side, the same order as in
			// Add_Relief.
			List listin = getInData(chr_id);
			if ((listin == null) || (listin.size() <= 0)) {
				throw new Exception("没有查询到调入方额度调剂数据，请检查！");
			}
			if (sInEarn.equals("1")) {
				bo_DataToGl.untaxDataToGl(listin);
			}
		} catch (Exception err) {
			System.out.println("sSql : " + sSql);
			throw err;
		}
	}

	/**
	 * 模块名称：非税业务管理－》期初及异常收入 操作名称：Del 功能描述：删除期初及异常收入信息
	 * 输入：chr_id 期初及异常收入ID
	 */
	public void Del_Adjust(XMLData retData, String sModuleID) throws Exception {
		try {
			DataToGlInterface bo_DataToGl = new DataToGlInterface();
			bo_DataToGl.setDao(this.dao);
			bo_DataToGl.setVoucher(this.voucher);
			// The workflow DELETE step runs first; isEnd and state are then set by hand, because
			// this call's result is not kept.
			UnTaxWorkFlow.DoWorkFlowSimply(sModuleID,"DELETE", "UNTAX_ANOMALYINCOME", retData.get("chr_id").toString(),null, "删除");
			String sql = null;
			this.isEnd = "0";
			this.state = "2";
			String sInEarn = getInEarn_ChooseOut();
			// The row is read and posted before the delete below. Once the row is gone, getInData
			// would find nothing and the method would throw.
			List listout = getInData(retData.get("chr_id").toString());
			if ((listout == null) || (listout.size() <= 0)) {
				throw new Exception("没有查询到删除的期初或调整数据，请检查！");
			}
			if (sInEarn.equals("1")) {
				bo_DataToGl.untaxDataToGl(listout);
			}
			// The row is removed physically, not by setting is_deleted.
			sql = " delete  from untax_anomalyincome where chr_id='"
					+ sqlStr(retData.get("chr_id").toString()) + "' ";
			this.dao.executeBySql(sql);
		} catch (Exception err) {
			System.out.println(err.toString());
			throw err;
		}
	}

	public void Del_Relief(XMLData retData, String sModuleID) throws Exception {
		try {
			DataToGlInterface bo_DataToGl = new DataToGlInterface();
			bo_DataToGl.setDao(this.dao);
			bo_DataToGl.setVoucher(this.voucher);
			String sChr_id = retData.get("chr_id").toString();
			UnTaxWorkFlow.DoWorkFlowSimply(sModuleID, "DELETE","UNTAX_ANOMALYINCOME", sChr_id, null, "删除");
			// The partner id must be found before the delete at the end, because getMinusID needs
			// both rows to share a billserial_no.
			String sMinsId = getMinusID(sChr_id);
			UnTaxWorkFlow.DoWorkFlowSimply(sModuleID, "DELETE","UNTAX_ANOMALYINCOME", sMinsId, null, "删除");
			String sql = null;
			this.isEnd = "0";
			this.state = "2";
			String sInEarn = getInEarn_ChooseOut();
			// The outgoing side is posted before the incoming side, then both rows are deleted in
			// one statement.
			List listout = getOutData(sMinsId);
			if ((listout == null) || (listout.size() <= 0)) {
				throw new Exception("没有查询到要删除的调出方调剂数据，请检查！");
			}
			if (sInEarn.equals("1")) {
				bo_DataToGl.untaxDataToGl(listout);
			}
			List listIn = getInData(sChr_id);
			if ((listIn == null) || (listIn.size() <= 0)) {
				throw new Exception("没有查询到要删除的调入方调剂数据，请检查！");
			}
			if (sInEarn.equals("1")) {
				bo_DataToGl.untaxDataToGl(listIn);
			}
			sql = " delete  from untax_anomalyincome where chr_id in ('"
					+ sChr_id + "','" + sMinsId + "') ";
			this.dao.executeBySql(sql);
		} catch (Exception err) {
			System.out.println(err.toString());
			throw err;
		}
	}

	/**
	 * Dispatches each XMLData by fundtype: "2" goes to the paired path and anything else to the
	 * single-row path. An exception on one item stops the loop and is rethrown; earlier items have
	 * already been processed.
	 */
	public void Del(List list, String sModuleID) throws Exception {
		try {
			for (int i = 0; i < list.size(); i++) {
				XMLData retData = (XMLData) list.get(i);
				String sFundtype = retData.get("fundtype").toString();
				if (sFundtype.equals("2")) {
					Del_Relief(retData, sModuleID);
				} else {
					Del_Adjust(retData, sModuleID);
				}
			}
		} catch (Exception err) {
			throw err;
		}
	}

	/**
	 * 模块名称：非税业务管理－》期初及异常收入 操作名称：Qry_MaxID 功能描述：查询期初及异常收入最大流水号
	 * 输出：order_num 最大流水号
	 */
	public String QryMaxID() throws Exception {
		String order_num = null;
		List rs = null;
		try {
			// Returns one more than the largest no value; an empty table gives nvl(null,0)+1 = 1.
			String sql = "select nvl(max(no),0)+1 no from untax_anomalyincome";
			rs = this.dao.findBySql(sql);
			order_num = ((HashMap) rs.get(0)).get("no").toString();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return order_num;
	}

	/**
	 * When countSql is null or empty, the count stays 0 but the rows are still returned. Element 0
	 * is always the count as text and element 1 is the row list.
	 */
	public List getUntax(String sql, String countSql) throws Exception {
		List data = new ArrayList();
		List rs = null;
		List count = null;
		int totalCount = 0;
		try {
			rs = this.dao.findBySql(sql);
			if ((countSql != null) && (!countSql.equalsIgnoreCase(""))) {
				count = this.dao.findBySql(countSql);

				totalCount = Integer.valueOf(
						((HashMap) count.get(0)).get("count(*)").toString())
						.intValue();
			}

			data.add(0, "" + totalCount + "");
			data.add(1, rs);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return data;
	}

	/**
	 * 模块名称：非税业务管理－》期初及异常收入 操作名称：getTask 功能描述：获取当前单据状态所能做的操作 输入：module_id 模块ID
	 * 输出：可做的操作
	 */
	public XMLData getTask(String module_id) throws Exception {
		// Delegates to UnTaxWorkFlow.getTask for the given module.
		return UnTaxWorkFlow.getTask(module_id);
	}

	/**
	 * 模块名称：非税业务管理－》期初及异常收入 操作名称：Audited 功能描述：期初及异常收入审核
	 * 输入：chr_id 期初及异常收入ID
	 */
	public void Audited_Adjust(XMLData retData, String sModuleID) throws Exception {
		try {
			XMLData xmlRtn = null;
			DataToGlInterface bo_DataToGl = new DataToGlInterface();
			bo_DataToGl.setDao(this.dao);
			bo_DataToGl.setVoucher(this.voucher);
			// NEXT advances the row in the workflow; the returned ISEND is written to the row
			// together with the current date as checkdate.
			xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(sModuleID, "NEXT", "UNTAX_ANOMALYINCOME", retData.get("chr_id").toString(), null, "审核");
			this.isEnd = ((String) xmlRtn.get("ISEND"));
			String sSql_main = " update untax_anomalyincome set  isEnd='"+ this.isEnd + "',checkdate='" + DateTimeUtils.getNowStrDate() + "' "
					+ " where chr_id ='" + retData.get("chr_id").toString() + "'";
			this.dao.executeBySql(sSql_main);
			// isend is read back after the update, so the ledger post with state "3" happens only
			// when this audit left the row at isend 1.
			String sIsEndType = getIsEndType(retData.get("chr_id").toString());
			if (sIsEndType.equals("1")) {
				this.state = "3";
				String sInEarn = getInEarn_ChooseOut();
				List listout = getInData(retData.get("chr_id").toString());
				if ((listout == null) || (listout.size() <= 0)) {
					throw new Exception("没有查询到可终审的额度调整数据，请检查！");
				}
				if (sInEarn.equals("1")) {
					bo_DataToGl.untaxDataToGl(listout);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	public void Audited_Relief(XMLData retData, String sModuleID) throws Exception {
		try {
			XMLData xmlRtn = null;
			DataToGlInterface bo_DataToGl = new DataToGlInterface();
			bo_DataToGl.setDao(this.dao);
			bo_DataToGl.setVoucher(this.voucher);

			String sChr_id = retData.get("chr_id").toString();
			// Both rows of the pair are advanced. The partner's ISEND is written to both rows, and
			// the check below reads the positive row.
			xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(sModuleID, "NEXT","UNTAX_ANOMALYINCOME", sChr_id, null, "审核");
			String sMinsId = getMinusID(sChr_id);
			xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(sModuleID, "NEXT","UNTAX_ANOMALYINCOME", sMinsId, null, "审核");
			this.isEnd = ((String) xmlRtn.get("ISEND"));
			String sSql_main = " update untax_anomalyincome set  isEnd='"+ this.isEnd + "',checkdate='" + DateTimeUtils.getNowStrDate() + "' "
					+ " where chr_id in ('" + sChr_id + "','" + sMinsId + "')";
			this.dao.executeBySql(sSql_main);
			String sIsEndType = getIsEndType(retData.get("chr_id").toString());
			if (sIsEndType.equals("1")) {
				this.state = "3";
				String sInEarn = getInEarn_ChooseOut();
				// Outgoing side first, then incoming, as when the pair was created.
				List listout = getOutData(sMinsId);
				if ((listout == null) || (listout.size() <= 0)) {
					throw new Exception("没有查询到可终审的额度调剂数据，请检查！");
				}
				if (sInEarn.equals("1")) {
					bo_DataToGl.untaxDataToGl(listout);
				}
				List listin = getInData(sChr_id);
				if ((listin == null) || (listin.size() <= 0)) {
					throw new Exception("没有查询到可终审的额度调剂数据，请检查！");
				}
				if (sInEarn.equals("1")) {
					bo_DataToGl.untaxDataToGl(listin);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Same fundtype dispatch as Del; "2" goes to the paired audit.
	 */
	public void Audited(List list, String sModuleID) throws Exception {
		try {
			for (int i = 0; i < list.size(); i++) {
				XMLData retData = (XMLData) list.get(i);
				String sFundtype = retData.get("fundtype").toString();
				if (sFundtype.equals("2")) {
					Audited_Relief(retData, sModuleID);
				} else
					Audited_Adjust(retData, sModuleID);
			}
		} catch (Exception err) {
			throw err;
		}
	}

	public void unAudited_Adjust(XMLData retData, String sModuleID) throws Exception {
		try {
			XMLData xmlRtn = null;

			DataToGlInterface bo_DataToGl = new DataToGlInterface();
			bo_DataToGl.setDao(this.dao);
			bo_DataToGl.setVoucher(this.voucher);
			// RECALL moves the row back; its ISEND is held until the update at the end of the
			// method.
			xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(sModuleID, "RECALL","UNTAX_ANOMALYINCOME", retData.get("chr_id").toString(), null, "反审核");
			this.isEnd = ((String) xmlRtn.get("ISEND"));
			// isend is read before the update below, so it still holds the value from before the
			// recall. The ledger post with state "4" therefore happens only for rows that were at
			// isend 1.
			String sIsEndType = getIsEndType(retData.get("chr_id").toString());
			if (sIsEndType.equals("1")) {
				this.state = "4";
				String sInEarn = getInEarn_ChooseOut();
				List listout = getInData(retData.get("chr_id").toString());
				if ((listout == null) || (listout.size() <= 0)) {
					throw new Exception("没有查询到可反终审的额度调整数据，请检查！");
				}
				if (sInEarn.equals("1")) {
					bo_DataToGl.untaxDataToGl(listout);
				}
			}
			// The stored isEnd is replaced by the recall's ISEND and checkdate is set to an empty
			// string; this must follow the isend check above.
			String sSql_main = " update untax_anomalyincome set  isEnd='"
					+ this.isEnd + "',checkdate='' "
					+ " where chr_id ='"
					+ retData.get("chr_id").toString() + "'";
			this.dao.executeBySql(sSql_main);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	public void unAudited_Relief(XMLData retData, String sModuleID) throws Exception {
		try {
			XMLData xmlRtn = null;
			DataToGlInterface bo_DataToGl = new DataToGlInterface();
			bo_DataToGl.setDao(this.dao);
			bo_DataToGl.setVoucher(this.voucher);
			String sChr_id = retData.get("chr_id").toString();
			// Both rows are recalled. The check and the ledger reads happen before the update that
			// stores the new isEnd on both rows.
			xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(sModuleID, "RECALL","UNTAX_ANOMALYINCOME", sChr_id, null, "反审核");
			String sMinsId = getMinusID(sChr_id);
			xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(sModuleID, "RECALL","UNTAX_ANOMALYINCOME", sMinsId, null, "反审核");
			this.isEnd = ((String) xmlRtn.get("ISEND"));
			String sIsEndType = getIsEndType(retData.get("chr_id").toString());
			if (sIsEndType.equals("1")) {
				this.state = "4";
				String sInEarn = getInEarn_ChooseOut();
				// Here the incoming side is posted before the outgoing side, the reverse of the
				// audit order.
				List listIn = getInData(sChr_id);
				if ((listIn == null) || (listIn.size() <= 0)) {
					throw new Exception("没有查询到可反终审的额度调剂数据，请检查！");
				}
				if (sInEarn.equals("1")) {
					bo_DataToGl.untaxDataToGl(listIn);
				}
				List listout = getOutData(sMinsId);
				if ((listout == null) || (listout.size() <= 0)) {
					throw new Exception("没有查询到可反终审的额度调剂数据，请检查！");
				}
				if (sInEarn.equals("1")) {
					bo_DataToGl.untaxDataToGl(listout);
				}
			}
			String sSql_main = " update untax_anomalyincome set  isEnd='"
					+ this.isEnd + "',checkdate='' "
					+ " where chr_id in ('" + sChr_id + "','" + sMinsId + "')";
			this.dao.executeBySql(sSql_main);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Same fundtype dispatch as Audited; "2" goes to the paired recall.
	 */
	public void unAudited(List list, String sModuleID) throws Exception {
		try {
			for (int i = 0; i < list.size(); i++) {
				XMLData retData = (XMLData) list.get(i);
				String sFundtype = retData.get("fundtype").toString();
				if (sFundtype.equals("2")) {
					unAudited_Relief(retData, sModuleID);
				} else
					unAudited_Adjust(retData, sModuleID);
			}
		} catch (Exception err) {
			throw err;
		}
	}

	public void Back(List list, String sModuleID) throws Exception {
		try {
			XMLData xmlRtn = null;
			for (int i = 0; i < list.size(); i++) {
				XMLData retData = (XMLData) list.get(i);
				// Each listed row goes through BACK and gets the returned ISEND in its isEnd
				// column; no ledger call is made and state is left unchanged.
				xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(sModuleID, "BACK","UNTAX_ANOMALYINCOME", retData.get("chr_id").toString(), null, "退回");
				String sIsEnd = (String) xmlRtn.get("ISEND");
				String sSql_main = " update untax_anomalyincome set  isEnd='"
						+ sIsEnd + "' where chr_id ='"
						+ retData.get("chr_id").toString() + "'";
				this.dao.executeBySql(sSql_main);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	public boolean QryCheckTally(XMLData retData) throws Exception {
		boolean flg = false;
		try {
			List rs = null;
			String sChr_Id = (String) retData.get("chr_id");
			// Returns true only when the row exists and gl_vou_relation holds a record whose
			// bill_detail_id equals its chr_id. A null or empty result gives false.
			String sSql = " select 1 from untax_anomalyincome a where chr_id='"
					+ sChr_Id
					+ "' "
					+ " and exists(select 1 from gl_vou_relation b where a.chr_id=b.bill_detail_id)";
			rs = this.dao.findBySql(sSql);
			if (rs != null)
				if (rs.size() > 0)
					flg = true;
				else
					flg = false;
		} catch (Exception err) {
			throw err;
		}
		return flg;
	}

	public String getInEarn_ChooseOut() throws Exception {
		String inearn_chooseout = "";
		// A missing session parameter is treated as "0". Callers post to the ledger only when this
		// returns "1".
		inearn_chooseout = (String) SessionUtil.getParaMap().get(
				"untax_inearnchooseout");
		if (inearn_chooseout == null) {
			inearn_chooseout = "0";
		}
		return inearn_chooseout;
	}

	public List getInData(String chr_id) throws Exception {
		try {
			// Renames columns into the shape passed to untaxDataToGl: chr_id becomes info_id, eid
			// becomes ys_en_id, mid becomes mk_id and money becomes vou_money. isEnd and state are
			// spliced in as literals; for example, "1" and "3" give "1 isend, 3 state", and a null
			// isEnd produces the text "null isend".
			String sSql = " select null main_id, chr_id info_id, null en_id, eid ys_en_id , null untax_item_id, mid mk_id, money vou_money, "
					+ this.isEnd
					+ " isend,"
					+ " "
					+ this.state
					+ " state, "
					+ " fundtype "
					+ " from untax_anomalyincome where is_deleted=0 "
					+ " and chr_id='" + chr_id + "' "
					+ " order by mid ";
			return this.dao.findBySql(sSql);
		} catch (Exception err) {
			throw err;
		}
	}

	public List getOutData(String chr_id) throws Exception {
		try {
			// Same columns as getInData, except that ys_en_id and mk_id come from out_eid and
			// out_mid, so the row is posted against the outgoing side.
			String sSql = " select null main_id, chr_id info_id, null en_id, out_eid ys_en_id, null untax_item_id, out_mid mk_id, money vou_money, "
					+ this.isEnd
					+ " isend,"
					+ " "
					+ this.state
					+ " state, "
					+ " fundtype "
					+ " from untax_anomalyincome where is_deleted=0 "
					+ " and chr_id='" + chr_id + "' "
					+ " order by mid ";
			return this.dao.findBySql(sSql);
		} catch (Exception err) {
			throw err;
		}
	}

	public String getIsEndType(String chr_id) throws Exception {
		String sSql = "";
		String id = "";
		List rs = null;
		try {
			// A null isend is reported as 0. When no row matches, the method returns "", which
			// callers do not treat as "1".
			sSql = " select nvl(isend,0) isend from untax_anomalyincome a  where  a.chr_id = '"
					+ chr_id + "' ";
			rs = this.dao.findBySql(sSql);
			if ((rs != null) && (rs.size() > 0)) {
				id = ((HashMap) rs.get(0)).get("isend").toString();
			}
		} catch (Exception err) {
			System.out.println("sSql : " + sSql);
			throw err;
		}
		return id;
	}

	// 取同一单据号下另一条记录（调出方记录）的ID
	public String getMinusID(String Chr_id) throws Exception {
		String sql = null;
		String sMinusId = "";
		List tmplist = null;
		try {
			// The subquery takes the billserial_no of the given row, and the outer query returns
			// any other row with the same number. With several matches the first row returned is
			// used, with no order set; with none, "" is returned.
			sql = " select chr_id from untax_anomalyincome a  where a.billserial_no in (select billserial_no from untax_anomalyincome d  where d.chr_id='"
					+ Chr_id + "') and a.chr_id <> '" + Chr_id + "' ";
			tmplist = this.dao.findBySql(sql);
			if ((tmplist != null) && (tmplist.size() > 0)) {
				XMLData xmldata = (XMLData) tmplist.get(0);
				sMinusId = xmldata.get("chr_id").toString();
			}
		} catch (Exception err) {
			throw err;
		}
		return sMinusId;
	}

	public String getSumMoney(String ien_id, String fundtype) throws Exception {
		String sSql = "";
		String sumMoney = null;
		List rs = null;
		try {
			// Sums money over rows of the given eid that have isend=1 and the given fundtype;
			// fundtype is appended without quotes. With no matching rows, nvl yields 0.00.
			sSql = " select nvl(sum(a.money),0.00) summoney from untax_anomalyincome a  where eid='"
					+ ien_id + "' and isend=1 ";
			sSql = sSql + " and fundtype=" + fundtype + " ";
			rs = this.dao.findBySql(sSql);
			if ((rs != null) && (rs.size() > 0))
				sumMoney = ((HashMap) rs.get(0)).get("summoney").toString();
			else
				sumMoney = "0.00";
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return sumMoney;
	}

	public XMLData getTjRatingMoney(String ien_id, String mk_id)
			throws Exception {
		String sSql = "";
		String sumMoney = null;
		String ratingMoney = null;
		XMLData xmlRtn = new XMLData();
		List rs = null;
		try {
			// Reads summoney and ratingmoney from vw_untax_ratingquery for one en_id and mk_id
			// pair. Both come back as "0.00" when the view has no such row.
			sSql = " select nvl(a.summoney,0) summoney,nvl(a.ratingmoney,0) ratingmoney  from vw_untax_ratingquery a  where en_id='"
					+ ien_id + "' and mk_id='" + mk_id + "' ";
			rs = this.dao.findBySql(sSql);
			if ((rs != null) && (rs.size() > 0)) {
				sumMoney = ((HashMap) rs.get(0)).get("summoney").toString();
				ratingMoney = ((HashMap) rs.get(0)).get("ratingmoney")
						.toString();
			} else {
				sumMoney = "0.00";
				ratingMoney = "0.00";
			}
			xmlRtn.put("summoney", sumMoney);
			xmlRtn.put("ratingmoney", ratingMoney);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return xmlRtn;
	}

	private static String sqlStr(String s) {
		// Doubles each single quote, so ab'c becomes ab''c. Null is returned as null, and Java
		// string concatenation then turns it into the text null.
		return (s == null) ? null : s.replaceAll("'", "''");
	}
}
