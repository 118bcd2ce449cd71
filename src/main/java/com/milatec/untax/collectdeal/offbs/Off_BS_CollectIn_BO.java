/*
 * Saves, queries and changes the status of payment vouchers held in untax_collection, together
 * with their charge-item lines in untax_collectiondetail and their used bill-number ranges in
 * untax_collection_billallot. SaveCollectDb routes each save by savetype to Add, Mod or Del, and
 * these build literal SQL and run it through the injected GeneralDAO. Printing, erasing and their
 * reversals also occupy or release bill-number ranges through OffBillInterface, by way of
 * setGatherBillNoState. Return-receipt handling sends one flag update per voucher through
 * setCollectionFlag. The query methods read a paged voucher list and the detail, bill-range and
 * gathered-bill rows for one voucher id.
 */
package com.milatec.untax.collectdeal.offbs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.collectdeal.ibs.IBS_CollectIn;
import com.milatec.untax.util.BackgroundUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.OffBillInterface;
import com.milatec.untax.util.UnTaxWorkFlow;
import com.milatec.untax.util.Util;

import java.util.ArrayList;
import java.util.List;

public class Off_BS_CollectIn_BO implements IBS_CollectIn {
	/**
	 * Every query and update in the class goes through this DAO, so it must be set before any
	 * other method is called.
	 */
	private GeneralDAO dao;

	public Off_BS_CollectIn_BO() {
		super();
	}

	/**
	 * Injection point for the DAO; it is also passed on to each OffBillInterface created in
	 * PrintCollect and setGatherBillNoState.
	 */
	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	/**
	 * Doubles each single quote so a free-text value fits inside a quoted SQL literal, for example
	 * O'Brien becomes O''Brien; a null value throws NullPointerException, so callers must supply
	 * every field passed here.
	 */
	private static String sqlStr(Object value) {
		return value.toString().replace("'", "''");
	}

	/**
	 * SaveCollectDb
	 * @Params:XMLData, List, List
	 * <p>Function:缴款单主表、明细表、使用票据关联表数据保存</p>
	 * <p>Package:com.milatec.untax.collectdeal.offbs</p>
	 * @Memo:
	 * 	<p>保存时需要根据savetype进行状态判断：add/renew/switch新增，mod修改，del删除</p>
	 */
	public String SaveCollectDb(XMLData data, List info, List billinfo)
			throws Exception {
		// Holds the key that is returned; any exception is rethrown, so the caller never receives
		// this initial "-1".
		String s_Result = "-1";
		try {
			// savetype is required; add, renew and switch insert, mod updates, del deletes, and
			// the match ignores case.
			if (data.get("savetype") == null) {
				throw new Exception("内部数据保存类型没有设置，请检查！");
			}

			// 主表数据保存
			if (data.get("savetype").toString().equalsIgnoreCase("add")
					|| data.get("savetype").toString().equalsIgnoreCase("renew")
					|| data.get("savetype").toString().equalsIgnoreCase("switch")) {
				// A new key is generated only for inserts, and it is written into data so that Add
				// reads it back and the return below reports it; mod and del depend on the
				// caller's main_id.
				data.put("main_id", UUIDRandom.generate());
				Add(data, info, billinfo);
			} else if (data.get("savetype").toString().equalsIgnoreCase("mod")) {
				Mod(data, info, billinfo);
			} else if (data.get("savetype").toString().equalsIgnoreCase("del")) {
				// Any savetype value other than the five above writes nothing, and the caller's
				// main_id is returned unchanged.
				Del(data);
			}

			//返回单据的主键
			s_Result = data.get("main_id").toString();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return s_Result;
	}

	/**
	 * Refuses to delete a voucher whose printflag is 1; otherwise it removes the voucher and all
	 * of its child rows.
	 */
	private void Del(XMLData data) throws Exception {
		String sql = null;
		try {
			String guidMain = data.get("main_id").toString();

			//如果已经打印，则不能删除
			sql = "select printflag from untax_collection where chr_id='"
					+ guidMain + "'";
			List rs = dao.findBySql(sql);
			// No matching row means the id is unknown, so this is reported as an internal data
			// error instead of silently deleting nothing.
			if (rs == null || rs.isEmpty()) {
				throw new Exception("内部数据错误，没有找到相关单据！");
			}
			// A printed voucher can never be deleted, whatever its lateflag is; compare Mod, which
			// also checks lateflag.
			if (((XMLData) rs.get(0)).get("printflag").toString().equals("1")) {
				throw new Exception("当前缴款单据已经打印，您不可以删除");
			}

			// 删除票据使用关联表，明细表，主表
			sql = "delete from untax_collection_billallot where collect_id='"
					+ guidMain + "'";
			// The bill-range rows and detail rows are deleted before the main row, children first.
			// The bill numbers themselves are not released here, unlike EraseCollectList.
			Log.debug(sql);
			dao.executeBySql(sql);

			sql = "delete from untax_collectiondetail where main_id='"
					+ guidMain + "'";
			Log.debug(sql);
			dao.executeBySql(sql);

			sql = "delete from untax_collection where chr_id='" + guidMain + "'";
			Log.debug(sql);
			dao.executeBySql(sql);

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e;
		}
	}

	/**
	 * Rewrites the main row from data and then replaces every detail and bill-range row with the
	 * lists passed in, so the lists must hold the complete new set and not just the changes.
	 */
	private void Mod(XMLData data, List info, List billinfo) throws Exception {
		String sql = null;
		try {
			String guidMain = data.get("main_id").toString();
			sql = "select printflag,lateflag from untax_collection where chr_id='"
					+ guidMain + "'";
			List rs = dao.findBySql(sql);
			if (rs == null || rs.isEmpty()) {
				throw new Exception("内部数据错误，没有找到相关单据！");
			}
			// Editing is blocked only when printflag is 1 and lateflag is 0. A printed voucher
			// saved with savetype renew has lateflag 1, so for example printflag 1 with lateflag 1
			// passes and can still be edited.
			if (((XMLData) rs.get(0)).get("printflag").toString().equals("1")
					&& ((XMLData) rs.get(0)).get("lateflag").toString().equals(
							"0")) {
				throw new Exception("当前缴款单据已经打印，您不可以修改");
			}

			String ModuleID = (String) data.get("ModuleID");
			String sENID = (String) data.get("en_id");

			// rcid is always rewritten as an empty string and isend as 1 on every update.
			String RCID = "";
			String sIsEnd = "1";

			//主表数据更新
			sql = "update untax_collection\n"
					+ "   set lastest_op_user = '"
					+ SessionUtil.getUserInfoContext().getUserID()
					+ "',\n"
					+ "       lastest_op_date = '"
					+ DateTimeUtils.getNowStrTime()
					+ "',\n"
					+ "       billtype_id = '"
					+ data.get("billtype_id").toString()
					+ "',\n"
					+ "       bill_no = '"
					+ data.get("bill_no").toString()
					+ "',\n"
					+ "       flow_bill_no = '"
					+ data.get("flow_bill_no").toString()
					+ "',\n"
					+ "       verify_no = '"
					+ data.get("verify_no").toString()
					+ "',\n"
					+ "       en_id = '"
					+ data.get("en_id").toString()
					+ "',\n"
					+ "       consignee_en_id = '"
					+ data.get("en_id").toString()
					+ "',\n"
					+ "       consign_en_id = '"
					+ Util.UIValueToDBValue(data.get("consign_en_id"), "")
					+ "',\n"
					+ "       pm_id = '"
					+ data.get("pm_id").toString()
					+ "',\n"
					+ "       cheque_no = '"
					+ sqlStr(data.get("cheque_no"))
					+ "',\n"
					+ "       makedate = '"
					+ data.get("makedate").toString()
					+ "',\n"
					+ "       payerid = '"
					+ data.get("payerid").toString()
					+ "',\n"
					+ "       payer = '"
					+ sqlStr(data.get("payer"))
					+ "',\n"
					+ "       payeraccount = '"
					+ sqlStr(data.get("payeraccount"))
					+ "',\n"
					+ "       payerbank = '"
					+ sqlStr(data.get("payerbank"))
					+ "',\n"
					+ "       receiverid = '"
					+ data.get("receiverid").toString()
					+ "',\n"
					+ "       receiver = '"
					+ sqlStr(data.get("receiver"))
					+ "',\n"
					+ "       receiveraccount = '"
					+ sqlStr(data.get("receiveraccount"))
					+ "',\n"
					+ "       receiverbank = '"
					+ sqlStr(data.get("receiverbank"))
					+ "',\n"
					+ "       isconsign = '"
					+ data.get("isconsign").toString()
					+ "',\n"
					+ "       receivetype = '"
					+ data.get("receivetype").toString()
					+ "',\n"
					+ "       inputername = '"
					+ sqlStr(data.get("inputername"))
					+ "',\n"
					+ "       remark = '"
					+ sqlStr(data.get("remark"))
					+ "',\n"
					+ "       org_type = '"
					+ SessionUtil.getUserInfoContext().getOrgType()
					+ "',\n"
					+ "       belong_org = '"
					+ SessionUtil.getUserInfoContext().getBelongOrg()
					+ "',\n"
					+ "       rcid = '"
					+ RCID
					+ "',\n"
					+ "       isend = "
					+ sIsEnd
					+ ",\n"
					+ "\t\tlast_ver='"+DateTimeUtils.getLastVerTime()+"'\n"
					+ " where chr_id='" + guidMain + "'";
			// The update leaves set_year, rg_code, the creator columns and the pay, return, erase,
			// late and print flags as they were; consignee_en_id is set to the same value as
			// en_id.
			Log.debug(sql);
			dao.executeBySql(sql);

			// 删除明细表，票据表
			sql = "delete from untax_collectiondetail where main_id='"
					+ guidMain + "'";
			// Child rows are deleted and inserted again rather than matched, so each detail row
			// gets a new chr_id on every save; an empty info list leaves the voucher with no
			// detail rows.
			Log.debug(sql);
			dao.executeBySql(sql);

			sql = "delete from untax_collection_billallot where collect_id='"
					+ guidMain + "'";
			Log.debug(sql);
			dao.executeBySql(sql);

			// 插入收费项目明细表
			for (int i = 0; i < info.size() && info.size() > 0; i++) {
				// chargenum and chargemoney are placed unquoted in the SQL, so they must be
				// numeric text; the other optional fields pass through Util.UIValueToDBValue with
				// an empty default.
				XMLData infodata = (XMLData) info.get(i);
				sql = "insert into untax_collectiondetail\n"
						+ "  (chr_id, main_id, unititem_id, incitemid, measure, chargenum, chargestandard, chargemoney,last_ver)\n"
						+ "values\n"
						+ "  ('"
						+ UUIDRandom.generate()
						+ "', '"
						+ guidMain
						+ "','"
						+ Util.UIValueToDBValue(infodata.get("unititem_id"), "")
						+ "', \n"
						+ " '"
						+ infodata.get("incitemid").toString()
						+ "', '"
						+ Util.UIValueToDBValue(infodata.get("measure"), "")
						+ "',"
						+ " "
						+ infodata.get("chargenum").toString()
						+ ", '"
						+ Util.UIValueToDBValue(infodata
								.get("chargestandard"), "")
						+ "',"
						+ " "
						+ infodata.get("chargemoney").toString()+",'"+DateTimeUtils.getLastVerTime()+"')";
				Log.debug(sql);
				dao.executeBySql(sql);
			}

			// 插入票据使用关联表
			for (int i = 0; i < billinfo.size() && billinfo.size() > 0; i++) {
				// Each bill-range row is inserted with a new id and linked through collect_id;
				// bill_money is unquoted and must be numeric.
				XMLData infodata = (XMLData) billinfo.get(i);
				sql = "insert into untax_collection_billallot\n"
						+ "  (chr_id, collect_id, billtype_id, bg_bill_no, en_bill_no, bill_money,last_ver)\n"
						+ "values\n"
						+ "  ('"
						+ UUIDRandom.generate()
						+ "', '"
						+ guidMain
						+ "',\n"
						+ " '"
						+ infodata.get("billtype_id").toString()
						+ "', '"
						+ Util.UIValueToDBValue(infodata.get("bg_bill_no"), "")
						+ "',"
						+ " '"
						+ Util.UIValueToDBValue(infodata.get("en_bill_no"), "")
						+ "',"
						+ " "
						+ infodata.get("bill_money").toString()+",'"+DateTimeUtils.getLastVerTime()+"')";
				Log.debug(sql);
				dao.executeBySql(sql);
			}

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e;
		}
	}

	/**
	 * Expects main_id already in data, which SaveCollectDb puts there; inserts the main row with
	 * its flags and then one row for each detail entry and each bill-range entry.
	 */
	public void Add(XMLData data, List info, List billinfo) throws Exception {
		String sql = null;
		try {
			String guidMain = (String) data.get("main_id");
			String ModuleID = (String) data.get("ModuleID");
			String sENID = (String) data.get("en_id");

			String RCID = "";
			String sIsEnd = "1";
			// lateflag is 1 only for renew. printflag is 0 only for add, so renew and switch are
			// saved as already printed. For example, switch gives lateflag 0 with printflag 1, and
			// renew gives lateflag 1 with printflag 1.
			String sLateFlag = data.get("savetype").toString()
					.equalsIgnoreCase("renew") ? "1" : "0";
			String sPrintFlag = data.get("savetype").toString()
					.equalsIgnoreCase("add") ? "0" : "1";

			// A voucher saved as already printed needs both its bill number and its flow bill
			// number; an empty value in either one rejects the save before anything is written.
			if (sPrintFlag.equals("1")
					&& ("".equals(data.get("bill_no").toString()) || "".equals(data.get("flow_bill_no")
									.toString()))) {
				throw new Exception("该缴款书票号为空，不能保存！");
			}

			//主表数据插入
			sql = "insert into untax_collection\n"
					+ "  (set_year, chr_id, rg_code, create_user, create_date, lastest_op_user, lastest_op_date,  billtype_id, bill_no, flow_bill_no, verify_no, en_id, consignee_en_id, consign_en_id, pm_id,\n"
					+ "  cheque_no, makedate, payerid, payer, payeraccount, payerbank,\n"
					+ "  receiverid, receiver, receiveraccount, receiverbank, isconsign,\n"
					+ "  receivetype, inputername, \n"
					+ "  payflag, returnflag, eraseflag, lateflag, printflag, org_type,\n"
					+ "  remark, belong_org, rcid, isend,last_ver)\n"
					+ "values\n"
					+ "  ("
					+ SessionUtil.getUserInfoContext().getSetYear()
					+ ",\n"
					+ "  '"
					+ guidMain
					+ "', '"
					+ SessionUtil.getUserInfoContext().getCurrRegion()
					+ "',\n"
					+ "  '"
					+ SessionUtil.getUserInfoContext().getUserID()
					+ "',"
					+ "'"
					+ DateTimeUtils.getNowStrTime()
					+ "',"
					+ "  '"
					+ SessionUtil.getUserInfoContext().getUserID()
					+ "',"
					+ "'"
					+ DateTimeUtils.getNowStrTime()
					+ "',\n"
					+ "  '"
					+ data.get("billtype_id").toString()
					+ "', '"
					+ data.get("bill_no").toString()
					+ "',\n"
					+ "  '"
					+ data.get("flow_bill_no").toString()
					+ "', '"
					+ data.get("verify_no").toString()
					+ "',\n"
					+ "  '"
					+ sENID
					+ "','"
					+ sENID
					+ "',"
					+ "'"
					+ Util.UIValueToDBValue(data.get("consign_en_id"), "")
					+ "',"
					+ " '"
					+ data.get("pm_id").toString()
					+ "',\n"
					+ "  '"
					+ sqlStr(data.get("cheque_no"))
					+ "', '"
					+ data.get("makedate").toString()
					+ "',\n"
					+ "  '"
					+ data.get("payerid").toString()
					+ "', '"
					+ sqlStr(data.get("payer"))
					+ "',\n"
					+ "  '"
					+ sqlStr(data.get("payeraccount"))
					+ "', '"
					+ sqlStr(data.get("payerbank"))
					+ "',"
					+ "  '"
					+ data.get("receiverid").toString()
					+ "', '"
					+ sqlStr(data.get("receiver"))
					+ "',\n"
					+ "  '"
					+ sqlStr(data.get("receiveraccount"))
					+ "', '"
					+ sqlStr(data.get("receiverbank"))
					+ "',"
					+ "  '"
					+ data.get("isconsign").toString()
					+ "', '"
					+ data.get("receivetype").toString()
					+ "',\n"
					+ "  '"
					+ sqlStr(data.get("inputername"))
					+ "', 0, 0, 0, "
					+ sLateFlag
					+ ","
					+ sPrintFlag
					+ ","
					+ "  '"
					+ SessionUtil.getUserInfoContext().getOrgType()
					+ "', '"
					+ sqlStr(data.get("remark"))
					+ "',"
					+ "  '"
					+ SessionUtil.getUserInfoContext().getBelongOrg()
					+ "','"
					+ RCID + "'," + sIsEnd+",'"+DateTimeUtils.getLastVerTime()+"')";
			// The insert starts with payflag, returnflag and eraseflag at 0, and set_year,
			// rg_code, org_type and belong_org come from the session user context, as do both user
			// columns.
			Log.debug(sql);
			dao.executeBySql(sql);

			// 插入收费项目明细表
			for (int i = 0; i < info.size() && info.size() > 0; i++) {
				// The same detail insert as in Mod; an empty info list inserts no detail rows.
				XMLData infodata = (XMLData) info.get(i);
				sql = "insert into untax_collectiondetail\n"
						+ "  (chr_id, main_id, unititem_id, incitemid, measure, chargenum, chargestandard, chargemoney,last_ver)\n"
						+ "values\n"
						+ "  ('"
						+ UUIDRandom.generate()
						+ "', '"
						+ guidMain
						+ "','"
						+ Util.UIValueToDBValue(infodata.get("unititem_id"), "")
						+ "', \n"
						+ " '"
						+ infodata.get("incitemid").toString()
						+ "', '"
						+ Util.UIValueToDBValue(infodata.get("measure"), "")
						+ "',"
						+ " "
						+ infodata.get("chargenum").toString()
						+ ", '"
						+ Util.UIValueToDBValue(infodata
								.get("chargestandard"), "")
						+ "',"
						+ " "
						+ infodata.get("chargemoney").toString()+",'"+DateTimeUtils.getLastVerTime()+"')";
				Log.debug(sql);
				dao.executeBySql(sql);
			}

			// 插入票据使用关联表
			for (int i = 0; i < billinfo.size() && billinfo.size() > 0; i++) {
				// The bill-range insert matches the one in Mod; these rows are what
				// setGatherBillNoState later reads to occupy or release numbers.
				XMLData infodata = (XMLData) billinfo.get(i);
				sql = "insert into untax_collection_billallot\n"
						+ "  (chr_id, collect_id, billtype_id, bg_bill_no, en_bill_no, bill_money,last_ver)\n"
						+ "values\n"
						+ "  ('"
						+ UUIDRandom.generate()
						+ "', '"
						+ guidMain
						+ "',\n"
						+ " '"
						+ infodata.get("billtype_id").toString()
						+ "', '"
						+ Util.UIValueToDBValue(infodata.get("bg_bill_no"), "")
						+ "',"
						+ " '"
						+ Util.UIValueToDBValue(infodata.get("en_bill_no"), "")
						+ "',"
						+ " "
						+ infodata.get("bill_money").toString()+",'"+DateTimeUtils.getLastVerTime()+"')";
				Log.debug(sql);
				dao.executeBySql(sql);
			}

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e;
		}
	}

	/**
	 * Builds a filtered, paged list of the vouchers whose en_id the session user is linked to in
	 * untax_ienusermanage, within the session set_year. Each row also carries the total match
	 * count in countnum and the sum of its detail chargemoney in summoney.
	 */
	public List getCollectionList(XMLData xmlWhere) throws Exception {
		String str_Sql = "";
		int iCurIndex = 1;
		int iRows = 50;
		String sWhere = "";
		String str_sqlcount = "";
		String ModuleID = "";
		String sStatus = "";

		// pageIndex is 1-based and pageRows defaults to 50; a non-numeric value throws
		// NumberFormatException before any SQL is built.
		if (xmlWhere.get("pageIndex") != null) {
			iCurIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
		}

		if (xmlWhere.get("pageRows") != null) {
			iRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
		}

		if (xmlWhere.get("Condition") != null) {
			sWhere = xmlWhere.get("Condition").toString();
		}

		if (xmlWhere.get("ModuleID") != null) {
			ModuleID = xmlWhere.get("ModuleID").toString();
		}

		if (xmlWhere.get("Status") != null) {
			sStatus = xmlWhere.get("Status").toString();
		}

		// Computes the offset from the page size. For example, pageIndex 3 with pageRows 50 gives
		// iBgnNum 100, so the query below starts at row 101 and returns at most 50 rows, which are
		// rows 101 to 150.
		int iBgnNum = iRows * (iCurIndex - 1);
		int iEndNum = iRows * iCurIndex;

		try {
			//取本地数据工单信息
			str_Sql = "\t\tc.chr_id,\n" 
					+ "       c.set_year,\n" 
					+ "       c.rg_code,\n" 
					+ "       c.create_user,\n"
					+ "       c.create_date,\n" 
					+ "       c.lastest_op_user,\n" 
					+ "       c.lastest_op_date,\n"
					+ "       c.billtype_id,\n" 
					+ "       c.bill_no,\n" 
					+ "       c.flow_bill_no,\n"
					+ "       c.en_id,\n" 
					+ "       c.consign_en_id,\n" 
					+ "       c.pm_id,\n"
					+ "       c.cheque_no,\n"
					+ "       c.payer,\n" 
					+ "       c.payeraccount,\n" 
					+ "       c.payerbank,\n"
					+ "       c.makedate,\n"
					+ "       c.receiverid,\n" 
					+ "       c.receiver,\n" 
					+ "       c.payerid,\n"
					+ "       c.receiveraccount,\n" 
					+ "       c.receiverbank,\n"
					+ "       c.inputername,\n"
					+ "       case c.isconsign when 1 then 'true' else 'false' end isconsign,\n"
					+ "       case c.printflag when 1 then 'true' else 'false' end printflag,\n"
					+ "       case c.payflag when 1 then 'true' else 'false' end payflag,\n"
					+ "       case c.checkearne when 1 then 'true' else 'false' end checkearne,\n"
					+ "       case c.returnflag when 1 then 'true' else 'false' end returnflag,\n"
					+ "       case c.eraseflag when 1 then 'true' else 'false' end eraseflag,\n"
					+ "       case c.lateflag when 1 then 'true' else 'false' end lateflag,\n"
					+ "       case c.autocollectflag when 1 then 'true' else 'false' end autocollectflag,\n"
					+ "       c.remark,\n"
					+ "       c.org_type,\n"
					+ "       c.belong_org,\n"
					+ "       (select sum(chargemoney) from untax_collectiondetail where main_id=c.chr_id) summoney\n" 
					+ "  from untax_collection c where set_year="+SessionUtil.getUserInfoContext().getSetYear()+"\n"
					+ "  and exists (select null from untax_ienusermanage where ien_id=c.en_id and user_id='"+SessionUtil.getUserInfoContext().getUserID()+"')\n";

						
			// The count query must receive exactly the same filters as the list query, because its
			// result is embedded as countnum in every returned row; each block below appends the
			// same clause to both strings.
			str_sqlcount = "select count(*) from untax_collection c where set_year="+SessionUtil.getUserInfoContext().getSetYear()+"\n"+
							"  and exists (select null from untax_ienusermanage where ien_id=c.en_id and user_id='"+SessionUtil.getUserInfoContext().getUserID()+"')\n";
			
			//数据库记录
			if (xmlWhere.get("main_id") != null) {
				// main_id is matched exactly. This check, and the other optional filters below,
				// are skipped when the key is absent, and all but main_id, receivetype and Status
				// are also skipped when it is an empty string.
				str_Sql = str_Sql + " and chr_id='" + xmlWhere.get("main_id")
						+ "'\n";
						
				str_sqlcount = str_sqlcount + " and chr_id='"
						+ xmlWhere.get("main_id") + "'\n";
			}
			
			if (xmlWhere.get("billtype_id") != null&&!xmlWhere.get("billtype_id").equals("")) {
				str_Sql = str_Sql + " and billtype_id='"
						+ xmlWhere.get("billtype_id") + "'\n";
						
				str_sqlcount = str_sqlcount + " and billtype_id='"
						+ xmlWhere.get("billtype_id") + "'\n";
			}
			
			//经办人
			if (xmlWhere.get("inputername") != null&&!xmlWhere.get("inputername").equals("")) {
				// Name filters use a substring LIKE match, with their quotes doubled by sqlStr.
				str_Sql = str_Sql + " and inputername like '%"
						+ sqlStr(xmlWhere.get("inputername")) + "%'\n";
						
				str_sqlcount = str_sqlcount + " and inputername like '%"
						+ sqlStr(xmlWhere.get("inputername")) + "%'\n";
			}
			
			//缴款人
			if (xmlWhere.get("payer") != null&&!xmlWhere.get("payer").equals("")) {
				str_Sql = str_Sql + " and payer like '%"
						+ sqlStr(xmlWhere.get("payer")) + "%'\n";
						
				str_sqlcount = str_sqlcount + " and payer like '%"
						+ sqlStr(xmlWhere.get("payer")) + "%'\n";
			}
			
			//收费项目
			if (xmlWhere.get("incitemid") != null&&!xmlWhere.get("incitemid").equals("")) {
				// A voucher matches when at least one of its detail rows uses the given charge
				// item.
				str_Sql = str_Sql + " and exists(select null from untax_collectiondetail \n "
						+ "where main_id=c.chr_id and incitemid='"
						+ xmlWhere.get("incitemid") + "')\n";
						
				str_sqlcount = str_sqlcount + " and exists(select null from untax_collectiondetail \n "
						+ "where main_id=c.chr_id and incitemid='"
						+ xmlWhere.get("incitemid") + "')\n";
			}

			// 按照票号查询
			if (xmlWhere.get("bill_no") != null&&!xmlWhere.get("bill_no").equals("")) {
				// An exact bill_no takes priority; the bgnbillno and endbillno range is used only
				// when bill_no is absent or empty, and both range keys must then be present.
				str_Sql = str_Sql + " and bill_no='"
						+ sqlStr(xmlWhere.get("bill_no")) + "'\n";
				str_sqlcount = str_sqlcount + " and bill_no='"
						+ sqlStr(xmlWhere.get("bill_no")) + "'\n";
			} else if (xmlWhere.get("bgnbillno") != null
					&& xmlWhere.get("endbillno") != null) {
				if (!xmlWhere.get("bgnbillno").equals("")) {
					// flow_bill_no is converted to an integer for a numeric comparison. A null
					// flow_bill_no becomes the large default here and 0 in the upper bound below,
					// so such rows satisfy both bounds.
					str_Sql = str_Sql
					+ " and isnull(convert(integer,flow_bill_no),999999999999999999)>="
					+ xmlWhere.get("bgnbillno").toString() + "\n";
					str_sqlcount = str_sqlcount + " and isnull(convert(integer,flow_bill_no),999999999999999999)>="
					+ xmlWhere.get("bgnbillno").toString() + "\n";
				}
					
				if (!xmlWhere.get("endbillno").equals("")) {
					str_Sql = str_Sql
						+ " and isnull(convert(integer,flow_bill_no),0)<="
						+ xmlWhere.get("endbillno").toString() + "\n";
					str_sqlcount = str_sqlcount + " and isnull(convert(integer,flow_bill_no),0)<="
						+ xmlWhere.get("endbillno").toString() + "\n";
				}
				
			}
			
			if (xmlWhere.get("bgndate") != null
					&& xmlWhere.get("enddate") != null) {
				// Both dates must be present for the date filter; makedate is compared as text
				// with an inclusive between.
				str_Sql = str_Sql + " and makedate between '"
						+ sqlStr(xmlWhere.get("bgndate")) + "' and '"
						+ sqlStr(xmlWhere.get("enddate")) + "'\n";
				str_sqlcount = str_sqlcount + " and makedate between '"
						+ sqlStr(xmlWhere.get("bgndate")) + "' and '"
						+ sqlStr(xmlWhere.get("enddate")) + "'\n";
			}

			// An incomestatus of "0" applies no filter, and any other value is compared unquoted.
			if (xmlWhere.get("incomestatus") != null && !"0".equals(xmlWhere.get("incomestatus"))) {
				str_Sql = str_Sql + " and incomestatus="
						+ xmlWhere.get("incomestatus") + "\n";
				str_sqlcount = str_sqlcount + " and incomestatus="
						+ xmlWhere.get("incomestatus") + "\n";
			}
			
			if (!sWhere.equals("")) {
				// The free-form Condition is appended as raw SQL after and, so it must be a
				// complete predicate.
				str_Sql = str_Sql + " and " + sWhere;
				str_sqlcount = str_sqlcount + " and " + sWhere;
			}

			// 收款类型查询
			if (xmlWhere.get("receivetype") != null) {
				// receivetype is appended unquoted whenever the key is present, so an empty value
				// would leave an incomplete clause.
				str_Sql = str_Sql + " and receivetype=" + xmlWhere.get("receivetype").toString() + "\n";
				str_sqlcount = str_sqlcount + " and receivetype=" + xmlWhere.get("receivetype").toString() + "\n";
			}
			
			if (xmlWhere.get("Status") != null) {
				// Status "001" selects unprinted vouchers and "002" selects printed ones; any
				// other value adds no filter.
				if (xmlWhere.get("Status").toString().equals("001"))//未打印
				{
					str_Sql = str_Sql + " and c.printflag=0 \n";
					str_sqlcount = str_sqlcount + " and c.printflag=0 \n";
				} else if (xmlWhere.get("Status").toString().equals("002"))//已打印
				{
					str_Sql = str_Sql + " and c.printflag=1 \n";	
					str_sqlcount = str_sqlcount + " and c.printflag=1 \n";
				} 
			}

			// The column list above has no select keyword of its own; it is completed here inside
			// a derived table that first adds the count subquery as countnum, and the outer
			// top/start at clause then selects the page.
			str_Sql = "select top " + String.valueOf(iRows) + " start at "
					+ String.valueOf(iBgnNum + 1)
					+ " * from (select (" + str_sqlcount + ") countnum,"
					+ str_Sql+ ") m";
			
			Log.debug(str_Sql);

			return dao.findBySql(str_Sql);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
		}
	}

	/**
	 * Returns the detail lines of one voucher with the code and name of each charge item; the
	 * inner join on untax_item with is_deleted=0 leaves out lines whose item is missing or
	 * deleted.
	 */
	public List getCollectDetailList(String id) throws Exception {
		String str_Sql = "";
		try {
			//取本地数据工单信息
			str_Sql = "select cd.chr_id,\n"
				+"       cd.main_id,\n"
				+"       cd.unititem_id,\n"
				+"       cd.incitemid,\n"
				+"       ui.chr_code incitemcode,\n"
				+"       ui.chr_name incitemname,\n"
				+"       cd.measure,\n"
				+"       cd.chargenum,\n"
				+"       cd.chargestandard,\n"
				+"       cd.chargemoney\n"
				+"  from untax_collectiondetail cd,\n"
				+"       untax_item ui\n"
				+" where cd.incitemid=ui.chr_id"
				+"   and ui.is_deleted=0"
				+"   and cd.main_id='" + id + "'";
							
			Log.debug(str_Sql);

			return dao.findBySql(str_Sql);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
		}
	}

	/**
	 * Updates one voucher's optional flag column and flag date column, and always resets isend and
	 * last_ver. The column names are placed in the SQL text, while the flag value and the id are
	 * bound as parameters.
	 */
	public void setCollectionFlag(XMLData xmlFlag) throws Exception {
		String sql = null;
		String guidMain = xmlFlag.get("main_id").toString();
		List params = new ArrayList();
		String MoudleID = (String) xmlFlag.get("ModuleID");
		String ActionType = xmlFlag.get("ActionType") != null ? (String) xmlFlag
				.get("ActionType")
				: "NEXT";
		String OperMemo = xmlFlag.get("OperMemo") != null ? (String) xmlFlag
				.get("OperMemo") : "审核";
		String sENID = (String) xmlFlag.get("en_id");

		String sIsEnd = "1";

		try {
			sql = "update untax_collection\n" + "   set ";
			//缴款单据标志
			if (xmlFlag.get("flagfield") != null) {
				// When flagfield is given, flagvalue is required too; its bound value becomes the
				// first parameter, matching the first placeholder.
				sql += xmlFlag.get("flagfield").toString() + " = ?,\n";
				params.add(xmlFlag.get("flagvalue").toString());
			}
			
			//标志日期
			if (xmlFlag.get("flagfielddate") != null
					&& xmlFlag.get("flagvalue") != null) {
				// The date column receives the current time only when flagvalue is "1", and an
				// empty string otherwise; for example, ReturnList sets returndate to now, while
				// CancelReturnList sets it to ''.
				sql += xmlFlag.get("flagfielddate").toString()
						+ " = '"
						+ (xmlFlag.get("flagvalue").toString().equals("1") ? DateTimeUtils
								.getNowStrTime()
								: "") + "',\n";
			}

			sql += "   isend=" + sIsEnd
					+ ",last_ver='" + DateTimeUtils.getLastVerTime() + "'" 
					+ " where chr_id=?";
			// main_id is always the last parameter, matching the final placeholder in the where
			// clause whether or not a flag column was added.
			params.add(guidMain);

			Log.debug(sql);
			dao.executeBySql(sql, params.toArray());

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e;
		}
	}

	/**
	 * Looks up the workflow task for the request's ModuleID through UnTaxWorkFlow and returns it
	 * unchanged.
	 */
	public XMLData getTask(XMLData xmlDb) throws Exception {
		//取流程
		String MoudleID = (String) xmlDb.get("ModuleID");

		return UnTaxWorkFlow.getTask(MoudleID);
	}

	/**
	 * 作废(EraseFlag-->1)
	 * 同时释放所占用的票据号
	 */
	public void EraseCollectList(XMLData xmlDb) throws Exception {
		String sql = null;
		try {
			// main_id is required; a missing one throws before any SQL runs.
			String guidMain = xmlDb.get("main_id").toString();
			String MoudleID = (String) xmlDb.get("ModuleID");
			String sENID = (String) xmlDb.get("en_id");

			//主表数据更新
			sql = "update untax_collection\n" + "   set EraseFlag=1,EraseDate='"
					+ DateTimeUtils.getNowStrTime() + "',last_ver='"+DateTimeUtils.getLastVerTime()+"'\n"
					+ " where chr_id='" + guidMain + "'";
			Log.debug(sql);
			dao.executeBySql(sql);

			// 银行录入标志
			sql = " insert into untax_bank_checkhistory (  opera_code,key_id1,key_id2,key_id3,key_id4,key_id5,  info_flag,remark,typeflag,create_date,bank_code)   select '820101',chr_id,null,null,null,null, 2,null,1,'"
					+ DateTimeUtils.getNowStrTime()
					+ "',excbank_code"
					+ " from vw_untax_collect_incomebank "
					+ " where chr_id='"
					+ guidMain
					+ "' and payflag=0 and is_send=1";
			// Inserts a bank history row for this voucher only if the view shows it as unpaid and
			// already sent; otherwise the select yields no rows and nothing is inserted. The bill
			// ranges are released only after both statements succeed.
			dao.executeBySql(sql);
			//释放票据号
			setGatherBillNoState(guidMain, "is_used", 0);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e;
		}
	}

	/**
	 * Reverses EraseCollectList by clearing the erase flag and date and occupying the voucher's
	 * bill ranges again; no bank history row is written on this path.
	 */
	public void CancelEraseCollectList(XMLData xmlDb) throws Exception {
		String sql = null;
		try {
			String guidMain = xmlDb.get("main_id").toString();
			String MoudleID = (String) xmlDb.get("ModuleID");
			String ActionType = "RECALL";
			String sENID = (String) xmlDb.get("en_id");

			//主表数据更新
			sql = "update untax_collection\n" + "   set EraseFlag=0,EraseDate=null,last_ver='"+DateTimeUtils.getLastVerTime()+"'\n"
					+ " where chr_id='" + guidMain + "'";
			Log.debug(sql);
			dao.executeBySql(sql);

			//重新占用票据号
			setGatherBillNoState(guidMain, "is_used", 1);

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e;
		}
	}

	/**
	 * Marks each listed voucher as returned by reusing one flag request and replacing its ids on
	 * each pass. The vouchers are updated one at a time, so a failure stops the loop after the
	 * earlier ones were already written.
	 */
	public void ReturnList(XMLData xmlDb) throws Exception {
		try {
			XMLData xmlFlag = new XMLData();

			xmlFlag.put("ModuleID", xmlDb.get("ModuleID"));
			xmlFlag.put("ActionType", "NEXT");
			xmlFlag.put("OperMemo", "回执");
			xmlFlag.put("flagfield", "returnflag");
			xmlFlag.put("flagvalue", "1");
			xmlFlag.put("flagfielddate", "returndate");

			// main_ids and en_ids are parallel String arrays read by the same index, so en_ids
			// must hold at least as many entries as main_ids.
			if (xmlDb.get("main_ids") != null && xmlDb.get("en_ids") != null) {
				String[] s_Ids = (String[]) xmlDb.get("main_ids");
				String[] s_Enids = (String[]) xmlDb.get("en_ids");
				for (int i = 0; i < s_Ids.length; i++) {
					xmlFlag.put("en_id", s_Enids[i]);
					xmlFlag.put("main_id", s_Ids[i]);
					setCollectionFlag(xmlFlag);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Clears returnflag to 0 and empties returndate for each listed voucher, following the same
	 * loop as ReturnList.
	 */
	public void CancelReturnList(XMLData xmlDb) throws Exception {
		try {
			XMLData xmlFlag = new XMLData();

			xmlFlag.put("ModuleID", xmlDb.get("ModuleID"));
			xmlFlag.put("ActionType", "RECALL");
			xmlFlag.put("OperMemo", "回执");
			xmlFlag.put("flagfield", "returnflag");
			xmlFlag.put("flagvalue", "0");
			xmlFlag.put("flagfielddate", "returndate");

			if (xmlDb.get("main_ids") != null && xmlDb.get("en_ids") != null) {
				String[] s_Ids = (String[]) xmlDb.get("main_ids");
				String[] s_Enids = (String[]) xmlDb.get("en_ids");
				for (int i = 0; i < s_Ids.length; i++) {
					xmlFlag.put("main_id", s_Ids[i]);
					xmlFlag.put("en_ids", s_Enids[i]);
					setCollectionFlag(xmlFlag);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Returns one voucher's bill-range rows with the code and name of each bill type; rows whose
	 * bill type is missing or deleted are dropped by the inner join.
	 */
	public List getCollectBillAllotList(String id) throws Exception {
		String str_Sql = "";
		try {
			str_Sql = "select cb.chr_id,\n"
				+"       cb.collect_id,\n"
				+"       cb.billtype_id,\n"
				+"       ub.chr_code billtype_code,\n"
				+"       ub.chr_name billtype_name,\n"
				+"       cb.bg_bill_no,\n"
				+"       cb.en_bill_no,\n"
				+"       cb.bill_money\n"
				+"  from untax_collection_billallot cb,\n"
				+"       untax_billname ub\n"
				+" where cb.billtype_id=ub.chr_id"
				+"   and ub.is_deleted=0"
				+"   and cb.collect_id='" + id + "'";
				
			Log.debug(str_Sql);

			return dao.findBySql(str_Sql);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
		}
	}

	/**
	 * Runs the same query as getCollectBillAllotList and returns the same rows.
	 */
	public List getCollectBillAllotListforShow(String id) throws Exception {
		String str_Sql = "";
		try {
			str_Sql = "select cb.chr_id,\n"
				+"       cb.collect_id,\n"
				+"       cb.billtype_id,\n"
				+"       ub.chr_code billtype_code,\n"
				+"       ub.chr_name billtype_name,\n"
				+"       cb.bg_bill_no,\n"
				+"       cb.en_bill_no,\n"
				+"       cb.bill_money\n"
				+"  from untax_collection_billallot cb,\n"
				+"       untax_billname ub\n"
				+" where cb.billtype_id=ub.chr_id"
				+"   and ub.is_deleted=0"
				+"   and cb.collect_id='" + id + "'";
				
			Log.debug(str_Sql);

			return dao.findBySql(str_Sql);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
		}
	}

	//聚合缴款书的查询
	public List getCollectBillGatherList(String id) throws Exception {
		// Reads the gathered bills linked to one voucher; each gathered row is shown as a
		// single-number range, with flow_bill_no as both start and end, and bill_money is the sum
		// of that row's gather details.
		String str_Sql = "";
		try {
			str_Sql = "select cb.chr_id,\n"
				+"       cb.collect_id,\n"
				+"       cb.billtype_id,\n"
				+"       ub.chr_code billtype_code,\n"
				+"       ub.chr_name billtype_name,\n"
				+"       cb.flow_bill_no bg_bill_no,\n"
				+"       cb.flow_bill_no en_bill_no,\n"
				+"       (select sum(chargemoney) from untax_collection_gather_detail where main_id=cb.chr_id) bill_money\n"
				+"  from untax_collection_gather cb,\n"
				+"       untax_billname ub\n"
				+" where cb.billtype_id=ub.chr_id"
				+"   and ub.is_deleted=0"
				+"   and cb.collect_id='" + id + "'";
				
			Log.debug(str_Sql);

			return dao.findBySql(str_Sql);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
		}
	}

	/**
	 * Prints a voucher by storing its bill numbers, printflag 1, print date and check code, then
	 * marking the voucher's own number and its recorded bill ranges as used.
	 */
	public void PrintCollect(XMLData xmlDb) throws Exception {
		String sql = null;
		String guidMain = xmlDb.get("main_id").toString();
		String MoudleID = (String) xmlDb.get("ModuleID");
		String ActionType = xmlDb.get("ActionType") != null ? (String) xmlDb
				.get("ActionType") : "NEXT";
		String OperMemo = xmlDb.get("OperMemo") != null ? (String) xmlDb
				.get("OperMemo") : "审核";
		String sENID = (String) xmlDb.get("en_id");

		String sIsEnd = "1";
		String billtype_id = (String) xmlDb.get("billtype_id");
		String bill_no = (String) xmlDb.get("bill_no");
		String flow_bill_no = (String) xmlDb.get("flow_bill_no");

		try {
			// The check code is computed from the voucher id and bill_no before the update, so the
			// stored verify_no matches the bill_no written in the same statement.
			String fullCheckCode = BackgroundUtil.getFullCheckCode(dao,
					guidMain, bill_no);
			sql = "update untax_collection\n" + "   set bill_no='" + bill_no
					+ "',flow_bill_no='" + flow_bill_no + "',\n"
					+ "       printflag=1,printdate='"
					+ DateTimeUtils.getNowStrTime() + "',";

			sql += "   verify_no='" + fullCheckCode + "',isend=" + sIsEnd
					+ ",last_ver='" + DateTimeUtils.getLastVerTime() + "'" 
					+ " where chr_id='" + guidMain + "'";

			Log.debug(sql);
			dao.executeBySql(sql);

			//更改票据的状态
			OffBillInterface bo_Interface = new OffBillInterface();
			// The new interface object shares this DAO, so its bill-number changes run through the
			// same data access as the update above.
			bo_Interface.setDao(this.dao);
			// The voucher's own flow_bill_no is closed as a one-number range under the request's
			// en_id and the session user; a false result aborts with an error naming bill_no.
			if (!bo_Interface.ColseBillNumbersBySection(billtype_id,
					flow_bill_no, flow_bill_no, "is_used", sENID, SessionUtil
							.getUserInfoContext().getUserID())) {
				throw new Exception("缴款书[" + bill_no + "]的状态处理没能成功，请检查！");
			}

			// The detail bill ranges are occupied only after the voucher's own number has been
			// closed.
			setGatherBillNoState(guidMain, "is_used", 1);

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e;
		}
	}

	/**
	 * 设置票据状态
	 * @param Collect_ID
	 * @param State
	 * @param iType 1 占用,0 释放
	 * @throws Exception
	 */
	private void setGatherBillNoState(String Collect_ID, String State,
			int iType) throws Exception {
		// Occupies the bill-number ranges recorded for one voucher when iType is 1, and releases
		// them for any other value; State names the status column that OffBillInterface applies.
		OffBillInterface bo_Interface = new OffBillInterface();
		bo_Interface.setDao(this.dao);

		try {
			String sql = "select billtype_id,bg_bill_no,en_bill_no \n"
					+ " from untax_collection_billallot \n"
					+ " where collect_id='" + Collect_ID + "'";

			List lstDb = dao.findBySql(sql);

			// The owning unit passed to ColseBillNumbersBySection comes from the voucher's
			// consignee_en_id, which Add and Mod set equal to en_id.
			XMLData mxData = BackgroundUtil.getCollectionInfo(dao, Collect_ID);
			String en_id = mxData.get("consignee_en_id").toString();

			// A voucher with no bill-range rows leaves the loop without any change.
			for (int i = 0; i < lstDb.size(); i++) {
				XMLData xmlRow = (XMLData) lstDb.get(i);

				String billtype_id = (String) xmlRow.get("billtype_id");
				String bg_bill_no = (String) xmlRow.get("bg_bill_no");
				String en_bill_no = (String) xmlRow.get("en_bill_no");
				boolean bResult = false;

				// Releasing does not pass the unit or the user; only occupying records them.
				if (iType == 1) {
					bResult = bo_Interface.ColseBillNumbersBySection(
							billtype_id, bg_bill_no, en_bill_no, State, en_id,
							SessionUtil.getUserInfoContext().getUserID());
				} else {
					bResult = bo_Interface.CancelColseBillNumbersBySection(
							billtype_id, bg_bill_no, en_bill_no, State);
				}

				// The first range that fails stops the loop with an error naming that range, and
				// any ranges before it have already been processed.
				if (!bResult) {
					throw new Exception("明细票据票号["+ bg_bill_no + "-->" + en_bill_no+ "]的状态处理出错，请检查！");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	public String getBilltypeState() {
		return null;
	}

	public XMLData getDefaultBilltype() {
		return null;
	}
}
