/*
 * Stores and maintains payment-notice records: a header row in untax_collection plus item rows in
 * untax_collectiondetail. Each method builds SQL text from XMLData maps and session values, then
 * runs it through the injected GeneralDAO. SaveDb picks insert, rewrite or delete from the
 * savetype key. getCollectionList and getDetailList read a page of headers or the items of one
 * header, and the remaining methods switch individual status columns such as returnflag, EraseFlag
 * and printflag. setDao must be called before any method that touches the database, and failures
 * are rethrown to the caller after being printed.
 */
package com.milatec.untax.unitmakenotice.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.unitmakenotice.ibs.IBS_UnitMakeNotice;
import com.milatec.untax.util.BackgroundUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.UnTaxWorkFlow;
import com.milatec.untax.util.Util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no per-call state besides the DAO; every input comes from the XMLData or List arguments or
 * from SessionUtil's user context.
 */
public class BS_UnitMakeNotice_BO implements IBS_UnitMakeNotice {

	/**
	 * Used for every query and statement here; it stays null until setDao runs, so any database
	 * method called earlier throws NullPointerException.
	 */
	private GeneralDAO dao;

	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	// 字符串值放入SQL单引号内时，单引号需成对写出
	private static String sqlText(Object v) {
		// Doubles each single quote so that O'Neil becomes O''Neil and stays one SQL literal;
		// callers add the surrounding quotes themselves, and a null argument becomes the text
		// "null".
		return String.valueOf(v).replace("'", "''");
	}

	// 数值型字段按数字格式输出
	private static String sqlNumber(Object v) {
		// Parsing through BigDecimal after trimming turns " 00120 " into "120" and "1E3" into
		// "1000", and any non-numeric text throws NumberFormatException before the query is built.
		return new BigDecimal(String.valueOf(v).trim()).toPlainString();
	}

	/**
	 * Returns the main_id of the record handled: a fresh UUID for add, renew and switch, or the
	 * caller's own main_id for mod and del. A missing savetype throws immediately.
	 */
	@SuppressWarnings("unchecked")
	public String SaveDb(XMLData data, List info) throws Exception {
		String s_Result = "-1";
		try {
			if (data.get("savetype") == null)
				throw new Exception("内部数据保存类型没有设置，请检查！");
			else if (data.get("savetype").toString().equalsIgnoreCase("add")
					|| data.get("savetype").toString().equalsIgnoreCase("renew")
					|| data.get("savetype").toString().equalsIgnoreCase("switch")) {
				// The new id must be in data before Add runs, because Add reads main_id as the
				// header's chr_id and as every detail's main_id.
				data.put("main_id", UUIDRandom.generate());
				Add(data, info);
			} else if (data.get("savetype").toString().equalsIgnoreCase("mod"))
				Mod(data, info);
			else if (data.get("savetype").toString().equalsIgnoreCase("del"))
				del(data, info);
			// For a savetype outside the five handled values nothing is written, but the incoming
			// main_id is still returned.
			s_Result = data.get("main_id").toString();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return s_Result;
	}

	// 删除当前缴款单
	@SuppressWarnings("unchecked")
	private void del(XMLData data, List info) throws Exception {
		String sql = null;
		try {
			// The caller must supply the chr_id of an existing header; the select below fails the
			// delete when it finds no row.
			String guidMain = data.get("main_id").toString();
			sql = "select consignee_en_id en_id,req_billtype_id billtype_id,req_flow_bill_no flow_bill_no,"
					+ "printflag,lateflag"
					+ " from untax_collection where chr_id='" + guidMain + "'";
			List rs = dao.findBySql(sql);
			// Zero matches and duplicate matches are both treated as errors, so a delete only
			// proceeds on exactly one header.
			if (rs == null || rs.size() != 1)
				throw new Exception("内部数据错误，没有找到相关单据！");
			// Unprinted records can always be deleted, and printed ones only when lateflag is not
			// 0. For example, printflag 1 with lateflag 0 is rejected, while printflag 1 with
			// lateflag 1 falls through to the deletes.
			if (((XMLData) rs.get(0)).get("printflag").toString().equals("1")) {
				if (((XMLData) rs.get(0)).get("lateflag").toString().equals("0"))
					throw new Exception("当前缴款单据已经打印，您不可以删除");
				else {
					// 补录的单据：比较提交的单据号与原单据号，目前不做进一步处理
					XMLData xmlSource = (XMLData) rs.get(0);
					String billtype_id = (String) xmlSource.get("billtype_id");
					String flowbill_no = (String) xmlSource.get("flow_bill_no");
					if (data.get("billtype_id").toString().equals(billtype_id)) {
						if (!data.get("flow_bill_no").toString().equals(
								flowbill_no)) {
						}
					}
				}
			}

			// 第一步，先删除明细
			sql = "delete from untax_collectiondetail where main_id='"
					+ guidMain + "'";
			Log.debug(sql);
			// Detail rows are removed before the header so that no detail is left pointing at a
			// header that no longer exists.
			dao.executeBySql(sql);
			// 第二步，删除主表
			sql = "delete from untax_collection where chr_id='" + guidMain
					+ "'";
			Log.debug(sql);
			dao.executeBySql(sql);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e;
		}
	}

	// 修改当前收款单
	@SuppressWarnings("unchecked")
	private void Mod(XMLData data, List info) throws Exception {
		String sql = null;
		try {
			// main_id must name an existing header; Mod never creates one.
			String guidMain = data.get("main_id").toString();
			sql = "select req_billtype_id billtype_id,req_flow_bill_no flow_bill_no,"
					+ "printflag,lateflag"
					+ " from untax_collection where chr_id='" + guidMain + "'";
			List rs = dao.findBySql(sql);
			String sPrintFlag = "0";
			String sEnId = (String) data.get("en_id");
			if (rs == null || rs.size() != 1)
				throw new Exception("内部数据错误，没有找到相关单据！");
			else {
				// printflag is read as text, and the check below compares it against "1".
				sPrintFlag = ((XMLData) rs.get(0)).get("printflag").toString();
			}
			// 已打印的单据只有补录的才允许修改
			if (sPrintFlag.equals("1")) {
				// Uses the same rule as del: a printed record can be edited only when its lateflag
				// is not 0.
				if (((XMLData) rs.get(0)).get("lateflag").toString().equals("0"))
					throw new Exception("当前缴款单据已经打印，您不可以修改");
				else {
					// 补录的单据：比较提交的单据号与原单据号，目前不做进一步处理
					XMLData xmlSource = (XMLData) rs.get(0);
					String billtype_id = (String) xmlSource.get("billtype_id");
					String flowbill_no = (String) xmlSource.get("flow_bill_no");
					if (data.get("billtype_id").toString().equals(billtype_id)) {
						if (!data.get("flow_bill_no").toString().equals(
								flowbill_no)) {
						}
					}
				}
			} 

			// Every modification clears rcid and sets isend to 1, whatever the stored values were.
			String RCID = "";
			String sIsEnd = "1";
			// 更新缴款书主表数据
			sql = "update untax_collection"
					+ "\n   set lastest_op_user = '"
					+ SessionUtil.getUserInfoContext().getUserID()
					+
					"',\n"
					+ "       lastest_op_date = '"
					+ DateTimeUtils.getNowStrTime()
					+ "',\n"
					+ "       req_billtype_id = '"
					+ data.get("billtype_id").toString()
					+ "',\n"
					+ "       req_bill_no = '"
					+ sqlText(data.get("bill_no").toString())
					+ "',\n"
					+ "       req_flow_bill_no = '"
					+ sqlText(data.get("flow_bill_no").toString())
					+ "',\n"
					+ "       verify_no = '"
					+ data.get("verify_no").toString()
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
					+ sqlText(data.get("cheque_no").toString())
					+ "',\n"
					+ "       makedate = '"
					+ data.get("makedate").toString()
					+ "',\n"
					+ "       payerid = '"
					+ data.get("payerid").toString()
					+ "',\n"
					+ "       payer = '"
					+ sqlText(data.get("payer").toString())
					+ "',\n"
					+ "       payeraccount = '"
					+ sqlText(data.get("payeraccount").toString())
					+ "',\n"
					+ "       payerbank = '"
					+ sqlText(data.get("payerbank").toString())
					+ "',\n"
					+ "       receiverid = '"
					+ data.get("receiverid").toString()
					+ "',\n"
					+ "       receiver = '"
					+ sqlText(data.get("receiver").toString())
					+ "',\n"
					+ "       receiveraccount = '"
					+ sqlText(data.get("receiveraccount").toString())
					+ "',\n"
					+ "       receiverbank = '"
					+ sqlText(data.get("receiverbank").toString())
					+ "',\n"
					+ "       isconsign = '"
					+ data.get("isconsign").toString()
					+ "',\n"
					+ "       receivetype = '"
					+ data.get("receivetype").toString()
					+ "',\n"
					+ "       inputername = '"
					+ data.get("inputername").toString()
					+ "',\n"
					+ "       remark = '"
					+ sqlText(data.get("remark").toString())
					+ "',\n"
					+ "       org_type = '"
					+ SessionUtil.getUserInfoContext().getOrgType()
					+ "',\n"
					+ "       belong_org = '"
					+ SessionUtil.getUserInfoContext().getBelongOrg()
					+ "',\n"
					+ "       rcid = '" + RCID + "',\n" + "       isend = "
					+ sIsEnd + "\n" + " where chr_id='" + guidMain + "'";
			Log.debug(sql);
			dao.executeBySql(sql);
			// Details are replaced wholesale: every old row is deleted and info is reinserted.
			// info must therefore carry the complete item list, and an empty list leaves the
			// header with no details.
			sql = "delete from untax_collectiondetail where main_id='"
					+ guidMain + "'";
			Log.debug(sql);
			dao.executeBySql(sql);
			// 保存明细
			for (int i = 0; i < info.size() && info.size() > 0; i++) {
				XMLData infodata = (XMLData) info.get(i);
				// Each item gets a fresh UUID as chr_id. chargenum and chargemoney are written
				// without quotes, so they must be numeric text. unititem_id, measure and
				// chargestandard fall back to an empty string through Util.UIValueToDBValue.
				sql = "insert into untax_collectiondetail\n"
						+ "  (chr_id, main_id, unititem_id, incitemid, measure, chargenum, chargestandard, chargemoney)\n"
						+ "values\n"
						+ "  ('"
						+ UUIDRandom.generate()
						+ "', '"
						+ guidMain
						+ "',"
						+ "'"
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
						+ Util.UIValueToDBValue(infodata.get("chargestandard"),
								"")
						+ "',"
						+ " "
						+ infodata.get("chargemoney").toString() + ")";
				Log.debug(sql);
				dao.executeBySql(sql);
			}
			// 已打印的单据需要带流水票号
			if (sPrintFlag.equals("1")) {
				data.get("flow_bill_no").toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e;
		}
	}

	/**
	 * Called by SaveDb once main_id holds a new UUID; a direct caller must put main_id into data
	 * first.
	 */
	@SuppressWarnings("unchecked")
	public void Add(XMLData data, List info) throws Exception {
		String sql = null;
		try {
			
			String guidMain = (String) data.get("main_id");
			String ModuleID = (String) data.get("ModuleID");
			String sENID = (String) data.get("en_id");
			String RCID = "";
			String sIsEnd = "1";
			// lateflag and printflag follow from savetype: add gives lateflag 0 and printflag 0,
			// renew gives 1 and 1, and switch gives 0 and 1, so only add starts unprinted.
			String sLateFlag = (data.get("savetype").toString()
					.equalsIgnoreCase("renew")) ? "1" : "0"; // 是否补录
			String sPrintFlag = (data.get("savetype").toString()
					.equalsIgnoreCase("add")) ? "0" : "1";// 是否打印
	
			// Only switch saves add two columns. switch_type is written unquoted with a "null"
			// default, so a missing value becomes SQL NULL, while switch_id is quoted with an
			// empty default.
			String sInsertList = (data.get("savetype").toString()
					.equalsIgnoreCase("switch") ? ",switch_type,switch_id" : "");
			String sValueList = (data.get("savetype").toString()
					.equalsIgnoreCase("switch") ? ","
					+ Util.UIValueToDBValue(data.get("switch_type"), "null")
					+ ",'" + Util.UIValueToDBValue(data.get("switch_id"), "")
					+ "'" : "");

			// A record born printed (renew or switch) must carry both a bill_no and a
			// flow_bill_no; if either is empty, nothing is inserted.
			if (sPrintFlag.equals("1")
					&& ("".equals(data.get("bill_no").toString()) || ""
							.equals(data.get("flow_bill_no").toString())))
				throw new Exception("该缴款书票号为空，不能保存！");
			// 主表
			sql = "insert into untax_collection\n"
					+ "  (set_year, chr_id, rg_code, create_user, create_date, lastest_op_user, lastest_op_date, "
					+ " req_billtype_id, req_bill_no, req_flow_bill_no, verify_no, consignee_en_id, consign_en_id, pm_id,\n"
					+ "  cheque_no, makedate, payerid, payer, payeraccount, payerbank,\n"
					+ "  receiverid, receiver, receiveraccount, receiverbank, isconsign,\n"
					+ "  receivetype, inputername, \n"
					+ "  payflag, returnflag, eraseflag, lateflag, printflag, org_type,\n"
					+ "  remark, belong_org, rcid, isend, isnotice"+sInsertList+")\n"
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
					+ "','"
					+ DateTimeUtils.getNowStrTime()
					+ "',"
					+ "  '"
					+ SessionUtil.getUserInfoContext().getUserID()
					+ "','"
					+ DateTimeUtils.getNowStrTime()
					+ "',\n"
					+ "  '"
					+ data.get("billtype_id").toString()
					+ "', '"
					+ sqlText(data.get("bill_no").toString())
					+ "',\n"
					+ "  '"
					+ sqlText(data.get("flow_bill_no").toString())
					+ "', '"
					+ data.get("verify_no").toString()
					+ "',\n"
					+ "  '"
					+ sENID
					+ "','"
					+ Util.UIValueToDBValue(data.get("consign_en_id"), "")
					+ "', '"
					+ data.get("pm_id").toString()
					+ "',\n"
					+ "  '"
					+ sqlText(data.get("cheque_no").toString())
					+ "', '"
					+ data.get("makedate").toString()
					+ "',\n"
					+ "  '"
					+ data.get("payerid").toString()
					+ "', '"
					+ sqlText(data.get("payer").toString())
					+ "',\n"
					+ "  '"
					+ sqlText(data.get("payeraccount").toString())
					+ "', '"
					+ sqlText(data.get("payerbank").toString())
					+ "',"
					+ "  '"
					+ data.get("receiverid").toString()
					+ "', '"
					+ sqlText(data.get("receiver").toString())
					+ "',\n"
					+ "  '"
					+ sqlText(data.get("receiveraccount").toString())
					+ "', '"
					+ sqlText(data.get("receiverbank").toString())
					+ "',"
					+ "  '"
					+ data.get("isconsign").toString()
					+ "', '"
					+ data.get("receivetype").toString()
					+ "',\n"
					+ "  '"
					+ data.get("inputername").toString()
					+ "', 0, 0, 0, "+sLateFlag+","+sPrintFlag+",\n"
					+ "  '"
					+ SessionUtil.getUserInfoContext().getOrgType()
					+ "', '"
					+ sqlText(data.get("remark").toString())
					+ "',"
					+ "  '"
					+ SessionUtil.getUserInfoContext().getBelongOrg()
					+ "','"
					+ RCID + "'," + sIsEnd
					+ ",1" + sValueList + ")";
			Log.debug(sql);
			dao.executeBySql(sql);
			// 明细表
			for (int i = 0; i < info.size() && info.size() > 0; i++) {
				XMLData infodata = (XMLData) info.get(i);
				sql = "insert into untax_collectiondetail\n"
						+ "  (chr_id, main_id, unititem_id, incitemid, measure, chargenum, chargestandard, chargemoney)\n"
						+ "values\n"
						+ "  ('"
						+ UUIDRandom.generate()
						+ "', '"
						+ guidMain
						+ "',"
						+ "'"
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
						+ Util.UIValueToDBValue(infodata.get("chargestandard"),
								"")
						+ "',"
						+ " "
						+ infodata.get("chargemoney").toString() + ")";
				Log.debug(sql);
				dao.executeBySql(sql);
			}
			// 已打印的单据需要带流水票号
			if (sPrintFlag.equals("1")) {
				data.get("flow_bill_no").toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e;
		}
	}

	/**
	 * Returns one page of headers visible to the current user, with each row carrying the total
	 * match count in countnum and its item total in summoney.
	 */
	@SuppressWarnings("unchecked")
	public List getCollectionList(XMLData xmlWhere) throws Exception {
		String str_Sql = "";
		int iCurIndex = 1;
		int iRows = 50;
		String sWhere = "";
		String ModuleID = "";
		String sStatus = "";
		// Defaults are page 1 with 50 rows, and a non-numeric pageIndex or pageRows throws
		// NumberFormatException.
		if (xmlWhere.get("pageIndex") != null)
			iCurIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
		if (xmlWhere.get("pageRows") != null)
			iRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
		if (xmlWhere.get("Condition") != null)
			sWhere = xmlWhere.get("Condition").toString();
		if (xmlWhere.get("ModuleID") != null)
			ModuleID = xmlWhere.get("ModuleID").toString();
		if (xmlWhere.get("Status") != null)
			sStatus = xmlWhere.get("Status").toString();
		// The page keeps recno in (iBgnNum, iEndNum]; pageIndex 3 with pageRows 50 gives recno 101
		// through 150.
		int iBgnNum = iRows * (iCurIndex - 1);
		int iEndNum = iRows * iCurIndex;
		try {
			// Because every row is a peer under order by 1, count(*) over it yields the full
			// filtered count on each row. rownum numbers rows with no ORDER BY, so page order
			// depends on the database. Flags decode to 'true'/'false' text; autocollectflag is
			// 'true' for any value other than 0, including null. summoney is null when a header
			// has no details. The base filter keeps isnotice=1 rows of the session year whose
			// consignee enterprise is linked to the current user in untax_ienusermanage.
			str_Sql = "select * from (\n"
					+ "select count(*) over(order by 1) countnum,rownum recno,c.chr_id,\n"
					+ "       c.set_year,\n"
					+ "       c.rg_code,\n"
					+ "       c.create_user,\n"
					+ "       c.create_date,\n"
					+ "       c.lastest_op_user,\n"
					+ "       c.lastest_op_date,\n"
					+ "       c.req_billtype_id billtype_id,\n"
					+ "       c.req_bill_no bill_no,\n"
					+ "       c.req_flow_bill_no flow_bill_no,\n"
					+ "       c.consignee_en_id en_id,\n"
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
					+ "       decode(c.printflag,1,'true','false') printflag,\n"
					+ "       decode(c.isconsign,1,'true','false') isconsign,\n"
					+ "       decode(c.payflag,1,'true','false') payflag,\n"
					+ "       decode(c.checkearne,1,'true','false') checkearne,\n"
					+ "       decode(c.returnflag,1,'true','false') returnflag,\n"
					+ "       decode(c.eraseflag,1,'true','false') eraseflag,\n"
					+ "       decode(c.lateflag,1,'true','false') lateflag,\n"
					+ "       decode(c.autocollectflag,0,'false','true') autocollectflag,\n"
					+ "       c.remark,\n"
					+ "       c.org_type,\n"
					+ "       c.belong_org,\n"
					+ "       (select sum(chargemoney) from untax_collectiondetail where main_id=c.chr_id) summoney\n"
					+ "  from untax_collection c where isnotice=1 and set_year="
					+ SessionUtil.getUserInfoContext().getSetYear()
					+ "\n "
					+ "  and exists (select null from untax_ienusermanage where ien_id=c.consignee_en_id and user_id='"
					+ SessionUtil.getUserInfoContext().getUserID() + "')\n";
			// Empty strings are treated like absent keys for these exact-match filters.
			if (xmlWhere.get("main_id") != null
					&& !xmlWhere.get("main_id").equals("")) {
				str_Sql += " and chr_id='" + xmlWhere.get("main_id") + "'\n";
			}
			if (xmlWhere.get("billtype_id") != null
					&& !xmlWhere.get("billtype_id").equals("")) {
				str_Sql += " and req_billtype_id='"
						+ xmlWhere.get("billtype_id") + "'\n";
			}
			if (xmlWhere.get("inputername") != null
					&& !xmlWhere.get("inputername").equals("")) {
				// inputername and payer match as substrings, so "Li" matches any value containing
				// Li.
				str_Sql += " and inputername like '%"
						+ sqlText(xmlWhere.get("inputername")) + "%'\n";
			}
			if (xmlWhere.get("payer") != null
					&& !xmlWhere.get("payer").equals("")) {
				str_Sql += " and payer like '%" + sqlText(xmlWhere.get("payer")) + "%'\n";
			}
			// 按收入项目过滤
			if (xmlWhere.get("incitemid") != null
					&& !xmlWhere.get("incitemid").equals("")) {
				// Keeps headers that have at least one item with the given income item.
				str_Sql += " and exists(select null from untax_collectiondetail \n"
							+" where main_id=c.chr_id and incitemid='"+ xmlWhere.get("incitemid") +"')\n";
			}
			// 单据号存在的话按照精确来检索
			if (xmlWhere.get("bill_no") != null
					&& !xmlWhere.get("bill_no").equals("")) {
				// An exact bill_no overrides the flow-number range, which is applied only when
				// both bgnbillno and endbillno keys exist, even if one of them is empty.
				str_Sql += " and req_bill_no='" + sqlText(xmlWhere.get("bill_no"))
						+ "'\n";
			} else {
				if (xmlWhere.get("bgnbillno") != null
						&& xmlWhere.get("endbillno")  != null) {
					if (!xmlWhere.get("bgnbillno").equals("")) {
						// A null req_flow_bill_no becomes 999999999999999999 against the lower
						// bound and 0 against the upper bound, so rows without a flow number pass
						// both bounds.
						str_Sql += " and to_number(nvl(req_flow_bill_no,999999999999999999))>="
								+ sqlNumber(xmlWhere.get("bgnbillno").toString()) + "\n";
					}
					if (!xmlWhere.get("endbillno").equals("")) {
						str_Sql += " and to_number(nvl(req_flow_bill_no,0))<="
								+ sqlNumber(xmlWhere.get("endbillno").toString()) + "\n";
					}
				}
			}
			
			if (xmlWhere.get("bgndate") != null && xmlWhere.get("enddate") != null) {
				// Both dates must be given, and between includes both ends when compared against
				// makedate as stored.
				str_Sql += " and makedate between '"
						+ xmlWhere.get("bgndate").toString() + "' and '"
						+ xmlWhere.get("enddate").toString() + "'\n";
			}
			// 收入核对状态的条件
			if (xmlWhere.get("incomestatus") != null 
					&& !"0".equals(xmlWhere.get("incomestatus"))) {
				str_Sql += " and incomestatus="
						+ xmlWhere.get("incomestatus") + "\n";
			}
			if (!sWhere.equals("")) {
				// Condition is appended verbatim after "and", so it must already be a complete SQL
				// predicate.
				str_Sql += " and " + sWhere;
			}
			if (xmlWhere.get("receivetype") != null) {
				// receivetype is compared without quotes, so it must be numeric text.
				str_Sql += " and receivetype="
						+ xmlWhere.get("receivetype").toString() + "\n";
			}

			// 流程状态
			if (xmlWhere.get("flowstatus") != null) {
				// 补录 selects late-entry rows regardless of Status. 录入 selects lateflag=0 and
				// narrows by Status: 001 gives unprinted and not erased, 002 gives printed and not
				// erased, and 103 gives erased. 回执 maps 001 and 002 to returnflag 0 and 1, and 作废
				// maps 001 and 103 to EraseFlag 0 and 1. Any other Status adds nothing.
				if (xmlWhere.get("flowstatus").equals("补录")) {
					str_Sql += " and lateflag=1\n";
				} else if (xmlWhere.get("flowstatus").equals("录入")) {
					// 非补录的单据
					str_Sql += " and lateflag=0\n";
					if (xmlWhere.get("Status") != null) {
						if (xmlWhere.get("Status").toString().equals("001")) {
							str_Sql += " and c.printflag=0 and c.eraseflag=0 \n";
						}
						else if (xmlWhere.get("Status").toString().equals("002")) {
							str_Sql += " and c.printflag=1 and c.eraseflag=0 \n";
						}
						else if (xmlWhere.get("Status").toString().equals("103")) {
							str_Sql += " and c.eraseflag=1 \n";
						}
					}
				}
				else if (xmlWhere.get("flowstatus").equals("回执")) {
					if (xmlWhere.get("Status") != null) {
						if (xmlWhere.get("Status").toString().equals("001")) {
							str_Sql += " and returnflag=0 \n";
						}
						else if (xmlWhere.get("Status").toString().equals("002")) {
							str_Sql += " and returnflag=1 \n";
						}
					}
				}
				else if (xmlWhere.get("flowstatus").equals("作废")){
					if (xmlWhere.get("Status") != null) {
						if (xmlWhere.get("Status").toString().equals("001")) {
							str_Sql += " and EraseFlag=0 \n";
						}
						else if (xmlWhere.get("Status").toString().equals("103")) {
							str_Sql += " and EraseFlag=1 \n";
						}
					}
				}
			}

			// Closes the inline view so the paging window applies to rownum values computed after
			// all filters.
			str_Sql += ") t where recno>" + String.valueOf(iBgnNum)
					+ " and recno<=" + String.valueOf(iEndNum);
			Log.debug(str_Sql);
			return dao.findBySql(str_Sql);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
		}
	}

	/**
	 * Items are inner-joined to untax_item and filtered on is_deleted=0, so an item whose income
	 * item is deleted or missing is not returned. Rows come back in no fixed order.
	 */
	@SuppressWarnings("unchecked")
	public List getDetailList(String id) throws Exception {
		String str_Sql = "";
		try {
			str_Sql = "select cd.chr_id,\n"
					+ "       cd.main_id,\n"
					+ "       cd.unititem_id,\n"
					+ "       cd.incitemid,\n"
					+ "       ui.chr_code incitemcode,\n"
					+ "       ui.chr_name incitemname,\n"
					+ "       cd.measure,\n"
					+ "       cd.chargenum,\n"
					+ "       cd.chargestandard,\n"
					+ "       cd.chargemoney\n"
					+ "  from untax_collectiondetail cd,\n"
					+ "       untax_item ui\n"
					+ " where cd.incitemid=ui.chr_id   and ui.is_deleted=0   and cd.main_id='"
					+ id + "'";

			Log.debug(str_Sql);
			return dao.findBySql(str_Sql);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
		}
	}

	@SuppressWarnings("unchecked")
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
			sql = "update untax_collection\n   set ";
			if (xmlFlag.get("flagfield") != null) {
				sql += xmlFlag.get("flagfield").toString() + " = ?,\n";
				// flagvalue is required whenever flagfield is present, since toString on a missing
				// value throws NullPointerException.
				params.add(xmlFlag.get("flagvalue").toString());
			}
			if (xmlFlag.get("flagfielddate") != null
					&& xmlFlag.get("flagvalue") != null) {
				sql += xmlFlag.get("flagfielddate").toString()
						+ " = '"
						+ (xmlFlag.get("flagvalue").toString().equals("1") ? DateTimeUtils
								.getNowStrTime()
								: "") + "',\n";
			}
			// Each optional clause ends with a comma, so isend must always come last to close the
			// SET list.
			sql += "   isend="
					+ sIsEnd
					+ " where chr_id=?";
			params.add(guidMain);
			Log.debug(sql);
			dao.executeBySql(sql, params.toArray());
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e;
		}
	}

	@SuppressWarnings("unchecked")
	public XMLData getTask(XMLData xmlDb) throws Exception {
		String MoudleID = (String) xmlDb.get("ModuleID");
		// Delegates to UnTaxWorkFlow with only the ModuleID from the map.
		return UnTaxWorkFlow.getTask(MoudleID);
	}

	@SuppressWarnings("unchecked")
	public void EraseList(XMLData xmlDb) throws Exception {
		String sql = null;
		try {
			String guidMain = xmlDb.get("main_id").toString();
			sql = "select autocollectflag from untax_collection where chr_id='" +guidMain + "'";
			// Records whose autocollectflag is not 0 cannot be erased. When no row is found, the
			// check is skipped and the update below affects nothing.
			List listFlag = dao.findBySql(sql);
			if (!listFlag.equals(null) && listFlag.size() > 0) {
				XMLData dataFlag = (XMLData) listFlag.get(0);
				if (!dataFlag.get("autocollectflag").toString().equals("0")) {
					throw new Exception("该缴款书由汇缴明细生成，不能删除！请重新选择。");
				}
			}
			// Erasing marks the row and stamps EraseDate; the row itself stays in place.
			sql = "update untax_collection\n   set EraseFlag=1,EraseDate='"
					+ DateTimeUtils.getNowStrTime() + "'\n" + " where chr_id='"
					+ guidMain + "'";
			Log.debug(sql);
			dao.executeBySql(sql);
			//插入专户核对表
			sql = " insert into untax_bank_checkhistory (  opera_code,key_id1,key_id2,key_id3,key_id4,key_id5,"+ 
				"  info_flag,remark,typeflag,create_date,bank_code)   select '820101',chr_id,null,null,"+
				"null,null, 2,null,1,'"+DateTimeUtils.getNowStrTime()+"',"+
				"excbank_code from vw_untax_collect_incomebank "+
				" where chr_id='"+guidMain+"' and payflag=0 and is_send=1" ;
			dao.executeBySql(sql);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e;
		}
	}

	@SuppressWarnings("unchecked")
	public void CancelEraseList(XMLData xmlDb) throws Exception {
		String sql = null;
		try {
			String guidMain = xmlDb.get("main_id").toString();
			String MoudleID = (String) xmlDb.get("ModuleID");
			String ActionType = "RECALL";
			String sENID = (String) xmlDb.get("en_id");
			// Clears both the flag and its date, with no autocollectflag check, so any erased
			// record can be restored.
			sql = "update untax_collection\n   set EraseFlag=0,EraseDate=null\n"
					+ " where chr_id='" + guidMain + "'";
			Log.debug(sql);
			dao.executeBySql(sql);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e;
		}
	}

	@SuppressWarnings("unchecked")
	public void ReturnList(XMLData xmlDb) throws Exception {
		try {
			XMLData xmlFlag = new XMLData();
			xmlFlag.put("ModuleID", xmlDb.get("ModuleID"));
			xmlFlag.put("ActionType", "NEXT");
			xmlFlag.put("OperMemo", "回执");
			xmlFlag.put("flagfield", "returnflag");
			xmlFlag.put("flagvalue", "1");
			xmlFlag.put("flagfielddate", "returndate");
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

	@SuppressWarnings("unchecked")
	public void CancelReturnList(XMLData xmlDb) throws Exception {
		try {
			XMLData xmlFlag = new XMLData();
			xmlFlag.put("ModuleID", xmlDb.get("ModuleID"));
			xmlFlag.put("ActionType", "RECALL");
			xmlFlag.put("OperMemo", "取消回执");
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

	@SuppressWarnings("unchecked")
	public void PrintCollect(XMLData xmlDb) throws Exception {
		String sql = null;
		String sql1 = null;
		String guidMain = xmlDb.get("main_id").toString();
		String sIsEnd = "1";
		String billtype_id = (String) xmlDb.get("billtype_id");
		String bill_no = (String) xmlDb.get("bill_no");
		String flow_bill_no = (String) xmlDb.get("flow_bill_no");
		try {
			// The verification code is computed before either check, from the record id and
			// bill_no, and is saved only if both checks pass.
			String fullCheckCode = BackgroundUtil.getFullCheckCode(dao,
					guidMain, bill_no);
			// 首先判断该表号是否被使用过
			sql1 = "Select null from untax_collection where req_bill_no='"
					+ sqlText(bill_no)
					+ "' and printflag=1 and isnotice=1 and req_billtype_id='"
					+ billtype_id + "'";
			Log.debug(sql1);
			List l_billNo = dao.findBySql(sql1);
			if (l_billNo.size() > 0)
				throw new Exception("该单号已被使用！");
			// 首先判断该票号是否可用。
			sql1 = "select null from untax_0_billdistribute a,untax_0_billdistribute_list b where a.chr_id=b.main_id and to_number('"
					+ sqlText(flow_bill_no)
					+ "') between to_number(b.bgn_bill_no) and to_number(b.end_bill_no)"
					+ "and a.billdistributer='"
					+ SessionUtil.getUserInfoContext().getUserID() + "'";
			List can_useNo = dao.findBySql(sql1);
			if (can_useNo.size() > 0) {

			} else {
				throw new Exception("该通知单号不可用，请检查！");
			}
			// The update sets printflag to 1, stamps printdate, writes both numbers and overwrites
			// verify_no with the freshly computed code.
			sql = "update untax_collection\n   set req_bill_no='" + sqlText(bill_no)
					+ "',req_flow_bill_no='" + sqlText(flow_bill_no) + "',\n"
					+ "       printflag=1,printdate='"
					+ DateTimeUtils.getNowStrTime() + "',";
			// 更新发票验证码
			sql += "   verify_no='" + fullCheckCode + "',isend=" + sIsEnd
					+ " where chr_id='" + guidMain + "'";
			Log.debug(sql);
			dao.executeBySql(sql);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e;
		}
	}

	/**
	 * Removes a generated record by its chr_id: first its items, then the header, and then
	 * collectflag is reset to 0 on untax_collection_gather rows whose collect_id points to it.
	 */
	public void returnSwitch(XMLData xmlTmp) throws Exception {
		String strDelList = null, strDelMain = null;
		String strUpd = null;
		String strColl_ID = xmlTmp.get("chr_id").toString();
		try {
			strDelList = "delete from untax_collectiondetail where main_id='"
					+ strColl_ID + "'";
			strDelMain = "delete from untax_collection where chr_id='"
					+ strColl_ID + "'";
			strUpd = "update untax_collection_gather set collectflag=0 where collect_id='"
					+ strColl_ID + "'";
			// Items are deleted before the header so that none keeps a main_id whose header is
			// gone; the gather reset runs last, after both deletes succeed.
			dao.executeBySql(strDelList);
			dao.executeBySql(strDelMain);
			dao.executeBySql(strUpd);
		} catch (Exception ex) {
			throw ex;
		}
	}
}
