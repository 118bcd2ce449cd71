/*
 * Records, edits, voids, prints and queries payment collection slips held in untax_collection,
 * together with their charge lines in untax_collectiondetail and their bill allotments in
 * untax_collection_billallot. SaveCollectDb is the write entry point and picks Add, Mod or Del
 * from the "savetype" key. Each of those builds SQL text from XMLData fields and the session's
 * user, year, region and org, then runs the statements one by one through the injected GeneralDAO.
 * The remaining methods either set status flags on a slip (print, erase, return) or build list
 * queries, some paged and some joined with gather and erase-list rows.
 */
package com.milatec.untax.collectdeal.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.collectdeal.ibs.IBS_CollectIn;
import com.milatec.untax.util.BackgroundUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.UnTaxWorkFlow;
import com.milatec.untax.util.Util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state apart from the DAO, so every call builds its statements fresh from its arguments
 * and the current session.
 */
public class BS_CollectIn_BO implements IBS_CollectIn {
	/**
	 * Every read and write in this class goes through this DAO, so setDao must be called before
	 * any other method.
	 */
	private GeneralDAO dao;

	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	/**
	 * Doubles each single quote so the value can sit inside a '...' SQL literal, e.g. a'b becomes
	 * a''b. Null is returned as null.
	 */
	private static String esc(String v) {
		return v == null ? null : v.replace("'", "''");
	}

	/**
	 * Turns user input into a plain numeric literal for SQL by trimming it and parsing it as a
	 * BigDecimal, e.g. " 1E+3 " becomes "1000". Text that is not a number throws
	 * NumberFormatException before any query runs, and a null argument throws at toString.
	 */
	private static String num(Object v) {
		return new BigDecimal(v.toString().trim()).toPlainString();
	}

	/**
	 * Returns the slip id held in data under "main_id". For add, renew and switch a new UUID is
	 * stored there first, so Add and the return value both use it. For mod and del the caller must
	 * already supply main_id. A savetype that matches none of the branches writes nothing but
	 * still returns the supplied main_id.
	 */
	public String SaveCollectDb(XMLData data, List info, List billinfo) throws Exception {
		String s_Result = "-1";

		try {
			// Without a savetype there is no way to choose an operation, so the call fails before
			// anything is written.
			if (data.get("savetype") == null) {
				throw new Exception("内部数据保存类型没有设置，请检查！");
			}

            // The comparisons ignore case, so "ADD" and "add" take the same path.
            if (data.get("savetype").toString().equalsIgnoreCase("add")
                    || data.get("savetype").toString().equalsIgnoreCase("renew")
                    || data.get("savetype").toString().equalsIgnoreCase("switch")) {
                // The id has to be in data before Add runs, because Add reads main_id as the
                // primary key of the header and the foreign key of every child row.
                data.put("main_id", UUIDRandom.generate());
                Add(data, info, billinfo);
            } else if (data.get("savetype").toString().equalsIgnoreCase("mod")) {
                Mod(data, info, billinfo);
            } else if (data.get("savetype").toString().equalsIgnoreCase("del")) {
                Del(data);
            }
			// Read after the branch so the add path returns the id generated above.
			s_Result = data.get("main_id").toString();
			return s_Result;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Deletes one slip and all of its children, but only if it has not been printed.
	 */
	private void Del(XMLData data) throws Exception {
		String sql = null;
		try {
			String guidMain = data.get("main_id").toString();
			//标识已经打印的不允许删除
			sql = "select printflag from untax_collection where chr_id='" + guidMain + "'";
			List rs = dao.findBySql(sql);
			// Exactly one header row must match the id; zero rows (unknown id) or more than one
			// both abort before any delete.
			if (rs == null || rs.size() != 1) {
				throw new Exception("内部数据错误，没有找到相关单据！");
			}
			if (((XMLData) rs.get(0)).get("printflag").toString().equals("1")) {
				throw new Exception("当前缴款单据已经打印，您不可以删除");
			}
			// Child rows (allotments, then detail lines) are removed before the header, so if a
			// child delete fails, the header is still there and can be found again.
			sql ="delete from untax_collection_billallot where collect_id='" + guidMain + "'";
			Log.debug(sql);
			dao.executeBySql(sql);


			sql = "delete from untax_collectiondetail where main_id='" + guidMain + "'";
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
	 * Rewrites an existing slip. The header is updated in place and both child sets are replaced
	 * wholesale: every detail and allotment row is deleted and re-inserted from info and billinfo,
	 * so each child row gets a new chr_id on every save.
	 */
	private void Mod(XMLData data, List info, List billinfo) throws Exception {
		String sql = null;
		try {
			//缴款单据ID
			String guidMain = data.get("main_id").toString();
			//标识已经打印的不允许修改
			sql = "select printflag,lateflag from untax_collection where chr_id='" + guidMain + "'";
			List rs = dao.findBySql(sql);
			if (rs == null || rs.size() != 1) {
				throw new Exception("内部数据错误，没有找到相关单据！");
			}
			// A printed slip stays editable only when its lateflag is 1. Add creates renew slips
			// with printflag 1 and lateflag 1, so those can be edited. Switch slips get printflag
			// 1 and lateflag 0, so they are rejected here, as is any "add" slip once it has been
			// printed.
			if (((XMLData) rs.get(0)).get("printflag").toString().equals("1") && ((XMLData) rs.get(0)).get("lateflag").toString().equals("0")) {
				throw new Exception("当前缴款单据已经打印，您不可以修改");
			}
			//模块
			String ModuleID = (String) data.get("ModuleID");
			//当前员工
			String sENID = (String) data.get("en_id");
			//分户的缴款单，为了区分不同户的收款员的收据
			String RCID = "";
			//缴款单是否为任务末节点，便于在前台代办任务区分显示
			String sIsEnd = "1";


			// 将征收记录更新至缴款表
			sql = "update untax_collection\n" + "   set lastest_op_user = '"
					+ SessionUtil.getUserInfoContext().getUserID() + "',\n"
					+ "       lastest_op_date = '"
					+ DateTimeUtils.getNowStrTime() + "',\n"
					+ "       billtype_id = '"
					+ data.get("billtype_id").toString() + "',\n"
					+ "       bill_no = '" + esc(data.get("bill_no").toString()) + "',\n"
					+ "       flow_bill_no = '" + esc(data.get("flow_bill_no").toString()) + "',\n"
					+ "       verify_no = '" + data.get("verify_no").toString() + "',\n"
					+ "       en_id = '" + data.get("en_id").toString() + "',\n"
					+ "       consignee_en_id = '" + data.get("en_id").toString() + "',\n"
					+ "       consign_en_id = '" + Util.UIValueToDBValue(data.get("consign_en_id"),"") + "',\n"
					+ "       pm_id = '" + data.get("pm_id").toString() + "',\n"
					+ "       cheque_no = '" + esc(data.get("cheque_no").toString()) + "',\n"
					+ "       makedate = '" + data.get("makedate").toString() + "',\n"
					+ "       payerid = '" + esc(data.get("payerid").toString()) + "',\n"
					+ "       payer = '" + esc(data.get("payer").toString()) + "',\n"
					+ "       payeraccount = '" + esc(data.get("payeraccount").toString()) + "',\n"
					+ "       payerbank = '" + esc(data.get("payerbank").toString()) + "',\n"
					+ "       receiverid = '" + esc(data.get("receiverid").toString()) + "',\n"
					+ "       receiver = '" + esc(data.get("receiver").toString()) + "',\n"
					+ "       receiveraccount = '" + esc(data.get("receiveraccount").toString()) + "',\n"
					+ "       receiverbank = '" + esc(data.get("receiverbank").toString()) + "',\n"
					+ "       isconsign = '" + data.get("isconsign").toString() + "',\n"
					+ "       receivetype = '" + data.get("receivetype").toString() + "',\n"
					+ "       inputername = '" + data.get("inputername").toString() + "',\n"
					+ "       remark = '" + esc(data.get("remark").toString()) + "',\n"
					+ "       org_type = '" + SessionUtil.getUserInfoContext().getOrgType() + "',\n"
					+ "       belong_org = '" + SessionUtil.getUserInfoContext().getBelongOrg() + "',\n"
					+ "       rcid = '" + RCID + "',\n"
					+ "       isend = " + sIsEnd + "\n"
					+ " where chr_id='" + guidMain + "'";
			// The update above sets en_id and consignee_en_id to the same value, refreshes the
			// last operator and time from the session, clears rcid and sets isend to 1. The
			// creation fields and the pay, print, return, erase and late flags are left unchanged.
			Log.debug(sql);
			dao.executeBySql(sql);

			// Both child tables are cleared before the loops below, so the lists passed in become
			// the complete new set. An empty list leaves the slip with no rows of that kind.
			sql ="delete from untax_collectiondetail where main_id='" + guidMain + "'";
			Log.debug(sql);
			dao.executeBySql(sql);

			sql ="delete from untax_collection_billallot where collect_id='" + guidMain + "'";
			Log.debug(sql);
			dao.executeBySql(sql);

			// 将征收记录插入缴款表
			for (int i = 0; i < info.size() && info.size() > 0; i++) {
				// Each element is expected to be an XMLData row; other types fail on the cast.
				XMLData infodata = (XMLData) info.get(i);
				sql = "insert into untax_collectiondetail\n"
						+ "  (chr_id, main_id, unititem_id, incitemid, measure, chargenum, chargestandard, chargemoney)\n"
						+ "values\n"
						+ "  ('"+UUIDRandom.generate() + "', "
						+ "'"+guidMain + "',"
						+ "'"+ Util.UIValueToDBValue(infodata.get("unititem_id"),"") + "', \n"
						+ " '"+infodata.get("incitemid").toString() + "', "
						+ "'"+Util.UIValueToDBValue(infodata.get("measure"),"") + "',"
						+ " "+infodata.get("chargenum").toString() + ", "
						+ "'"+Util.UIValueToDBValue(infodata.get("chargestandard"),"") + "',"
						+ " "+infodata.get("chargemoney").toString() + ")";
				Log.debug(sql);
				dao.executeBySql(sql);
			}
			// billinfo must not be null. bill_money is written without quotes and must be numeric
			// text.
			for (int i = 0; i < billinfo.size() && billinfo.size() > 0; i++) {
				XMLData infodata = (XMLData) billinfo.get(i);
				sql = "insert into untax_collection_billallot\n"
					+ "  (chr_id, collect_id, billtype_id, bg_bill_no, en_bill_no, bill_money)\n"
					+ "values\n"
					+ "  ('"+UUIDRandom.generate() + "', "
					+ "'"+guidMain + "',\n"
					+ " '"+infodata.get("billtype_id").toString() + "', "
					+ "'"+Util.UIValueToDBValue(infodata.get("bg_bill_no"),"") + "',"
					+ " '"+Util.UIValueToDBValue(infodata.get("en_bill_no"),"") + "',"
					+ " "+infodata.get("bill_money").toString() + ")";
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
	 * Inserts a new slip header and its children under the main_id already in data, which
	 * SaveCollectDb generates. The initial flags depend on savetype. "add" gives lateflag 0 and
	 * printflag 0. "renew" gives 1 and 1. "switch" gives 0 and 1. payflag, returnflag and
	 * eraseflag always start at 0.
	 */
	public void Add(XMLData data, List info, List billinfo) throws Exception {
		String sql = null;
		try {
			String guidMain = (String) data.get("main_id");
			//模块
			String ModuleID = (String) data.get("ModuleID");
			//当前员工
			String sENID = (String) data.get("en_id");
			//分户的缴款单，为了区分不同户的收款员的收据
			String RCID = "";
			//缴款单是否为任务末节点，便于在前台代办任务区分显示
			String sIsEnd = "1";

			// Only renew marks the slip as late; add and switch both give 0.
			String sLateFlag = data.get("savetype").toString().equalsIgnoreCase("renew") ? "1":"0";
			// Any savetype other than add makes the slip count as already printed from the moment
			// it is created.
			String sPrintFlag = data.get("savetype").toString().equalsIgnoreCase("add") ? "0":"1";

            // A slip created as printed has to carry both bill numbers. Plain "add" slips skip
            // this check because they get their numbers later in PrintCollect.
            if (sPrintFlag.equals("1") && ("".equals(data.get("bill_no").toString())
                    || "".equals(data.get("flow_bill_no").toString()))) {
                throw new Exception("该缴款书票号为空，不能保存！");
            }

            // set_year is written unquoted from the session. create_user and lastest_op_user come
            // from the same session user, and each date column makes its own call to
            // DateTimeUtils.getNowStrTime.
            sql = "insert into untax_collection\n"
					+ "  (set_year, chr_id, rg_code, create_user, create_date, lastest_op_user, lastest_op_date, "
					+ " billtype_id, bill_no, flow_bill_no, verify_no, en_id, consignee_en_id, consign_en_id, pm_id,\n"
					+ "  cheque_no, makedate, payerid, payer, payeraccount, payerbank,\n"
					+ "  receiverid, receiver, receiveraccount, receiverbank, isconsign,\n"
					+ "  receivetype, inputername, \n"
					+ "  payflag, returnflag, eraseflag, lateflag, printflag, org_type,\n"
					+ "  remark, belong_org, rcid, isend)\n"
					+ "values\n"
					+ "  ("+ SessionUtil.getUserInfoContext().getSetYear() + ",\n"
					+ "  '"+guidMain + "', '"+SessionUtil.getUserInfoContext().getCurrRegion() + "',\n"
					+ "  '"+SessionUtil.getUserInfoContext().getUserID() + "','"+DateTimeUtils.getNowStrTime() + "',"
					+ "  '"+SessionUtil.getUserInfoContext().getUserID() + "','"+DateTimeUtils.getNowStrTime() + "',\n"
					+ "  '"+data.get("billtype_id").toString() + "', '"+esc(data.get("bill_no").toString()) + "',\n"
					+ "  '"+Util.UIValueToDBValue(data.get("flow_bill_no"),"") + "', '"+data.get("verify_no").toString() + "',\n"
					+ "  '"+sENID + "','"+sENID + "','"+Util.UIValueToDBValue(data.get("consign_en_id"),"") + "', '"+data.get("pm_id").toString() + "',\n"
					+ "  '"+esc(data.get("cheque_no").toString()) + "', '"+data.get("makedate").toString() + "',\n"
					+ "  '"+esc(data.get("payerid").toString()) + "', '"+esc(data.get("payer").toString()) + "',\n"
					+ "  '"+esc(data.get("payeraccount").toString()) + "', '"+esc(data.get("payerbank").toString()) + "',"
					+ "  '"+esc(data.get("receiverid").toString()) + "', '"+esc(data.get("receiver").toString()) + "',\n"
					+ "  '"+esc(data.get("receiveraccount").toString()) + "', '"+esc(data.get("receiverbank").toString()) + "',"
					+ "  '"+data.get("isconsign").toString() + "', '"+data.get("receivetype").toString() + "',\n"
					+ "  '"+data.get("inputername").toString() + "', 0, 0, 0, "+sLateFlag + ","+sPrintFlag + ","
					+ "  '"+ SessionUtil.getUserInfoContext().getOrgType() + "', '"+esc(data.get("remark").toString()) + "',"
					+ "  '"+SessionUtil.getUserInfoContext().getBelongOrg() + "','"+RCID + "',"+sIsEnd + ")";
			Log.debug(sql);
			dao.executeBySql(sql);

            // 将征收记录插入缴款表
			for (int i = 0; i < info.size() && info.size() > 0; i++) {
				XMLData infodata = (XMLData) info.get(i);
				sql = "insert into untax_collectiondetail\n"
						+ "  (chr_id, main_id, unititem_id, incitemid, measure, chargenum, chargestandard, chargemoney)\n"
						+ "values\n"
						+ "  ('"+ UUIDRandom.generate() + "', "
						+ "'"+ guidMain + "',"
						+ "'"+ Util.UIValueToDBValue(infodata.get("unititem_id"),"") + "', \n"
						+ " '"+ infodata.get("incitemid").toString() + "', "
						+ "'"+ Util.UIValueToDBValue(infodata.get("measure"),"") + "',"
						+ " "+ infodata.get("chargenum").toString() + ", "
						+ "'"+ Util.UIValueToDBValue(infodata.get("chargestandard"),"") + "',"
						+ " "+ infodata.get("chargemoney").toString() + ")";
				Log.debug(sql);
				dao.executeBySql(sql);
			}

			// 将票证信息插入票证分配表
			for (int i = 0; i < billinfo.size() && billinfo.size() > 0; i++) {
				XMLData infodata = (XMLData) billinfo.get(i);
				sql = "insert into untax_collection_billallot\n"
					+ "  (chr_id, collect_id, billtype_id, bg_bill_no, en_bill_no, bill_money)\n"
					+ "values\n"
					+ "  ('"+ UUIDRandom.generate() + "', "
					+ "'"+ guidMain + "',\n"
					+ " '"+ infodata.get("billtype_id").toString() + "', "
					+ "'"+ Util.UIValueToDBValue(infodata.get("bg_bill_no"),"") + "',"
					+ " '"+ Util.UIValueToDBValue(infodata.get("en_bill_no"),"") + "',"
					+ " "+ infodata.get("bill_money").toString() + ")";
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
	 * Returns one page of slips visible to the current user, newest last-operated first. Only
	 * slips for the session's set_year with isnotice=0 are included, and only for en_ids the user
	 * is linked to in untax_ienusermanage. Each row carries countnum (the total number of matching
	 * rows before paging), recno (its position), the flag columns as 'true'/'false' strings, and
	 * summoney (the sum of its detail lines, null if it has none).
	 */
	public List getCollectionList(XMLData xmlWhere) throws Exception {
		String str_Sql = "";
		int iCurIndex = 1;
		int iRows = 50;
		String sWhere = "";
		String ModuleID = "";
		String sStatus = "";

		// Page defaults are page 1 with 50 rows. Any key that is present has to parse as an int or
		// the call throws.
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

		// recno is 1-based, so page 3 with 20 rows gives iBgnNum 40 and iEndNum 60 and keeps rows
		// 41 to 60.
		int iBgnNum = iRows * (iCurIndex - 1);
		int iEndNum = iRows * iCurIndex;
		try {
			// count(*) over(order by 1) orders by a constant, so all rows are peers and each gets
			// the full count. autocollectflag is decoded the other way round from the other flags:
			// only 0 gives 'false', so 2 or null give 'true'. For the others only 1 gives 'true'.
			str_Sql =
			"select * from (\n" +
				"select count(*) over(order by 1) countnum," +
				"       row_number() over(order by c.lastest_op_date desc) recno," +
				"c.chr_id,\n" +
				"       c.set_year,\n" +
				"       c.rg_code,\n" +
				"       c.create_user,\n" +
				"       c.create_date,\n" +
				"       c.lastest_op_user,\n" +
				"       c.lastest_op_date,\n" +
				"       c.billtype_id,\n" +
				"       c.bill_no,\n" +
				"       c.flow_bill_no,\n" +
				"       c.en_id,\n" +
				"       c.consign_en_id,\n" +
				"       c.pm_id,\n" +
				"       c.cheque_no,\n" +
				"       c.payer,\n" +
				"       c.payeraccount,\n" +
				"       c.payerbank,\n" +
				"       c.makedate,\n" +
				"       c.receiverid,\n" +
				"       c.receiver,\n" +
				"       c.payerid,\n" +
				"       c.receiveraccount,\n" +
				"       c.receiverbank,\n" +
				"       c.inputername,\n" +
				"       decode(c.isconsign,1,'true','false') isconsign,\n" +
				"       decode(c.printflag,1,'true','false') printflag,\n" +
				"       decode(c.payflag,1,'true','false') payflag,\n" +
				"       decode(c.checkearne,1,'true','false') checkearne,\n" +
				"       decode(c.returnflag,1,'true','false') returnflag,\n" +
				"       decode(c.eraseflag,1,'true','false') eraseflag,\n" +
				"       decode(c.lateflag,1,'true','false') lateflag,\n" +
				"       decode(c.autocollectflag,0,'false','true') autocollectflag,\n" +
				"       c.remark,\n" +
				"       c.org_type,\n" +
				"       c.belong_org,\n" +
				"       (select sum(chargemoney) from untax_collectiondetail where main_id=c.chr_id) summoney\n" +
				"  from untax_collection c where isnotice=0 and set_year=" + SessionUtil.getUserInfoContext().getSetYear() + "\n"+
				"  and exists (select null from untax_ienusermanage where ien_id=c.en_id and user_id='" + SessionUtil.getUserInfoContext().getUserID() + "')\n";
				// A main_id narrows the list to one slip, which callers can use to refresh a
				// single row.
				if(xmlWhere.get("main_id")!= null) str_Sql +=" and chr_id='"+xmlWhere.get("main_id")+"'\n";
				if (xmlWhere.get("billtype_id") != null && !xmlWhere.get("billtype_id").equals(""))
					str_Sql +=" and billtype_id='"+xmlWhere.get("billtype_id")+"'\n";
				if (xmlWhere.get("inputername") != null && !xmlWhere.get("inputername").equals(""))
					str_Sql +=" and inputername like '%"+esc(xmlWhere.get("inputername").toString())+"%'\n";
				if (xmlWhere.get("payer") != null && !xmlWhere.get("payer").equals(""))
					str_Sql +=" and payer like '%"+esc(xmlWhere.get("payer").toString())+"%'\n";
				if (xmlWhere.get("incitemid") != null && !xmlWhere.get("incitemid").equals("")){
					str_Sql +=" and exists(select null from untax_collectiondetail \n" +
							 " where main_id=c.chr_id and incitemid='"+xmlWhere.get("incitemid")+"')\n";
				}
				// An exact bill_no wins over a range. The range is used only when both bgnbillno
				// and endbillno keys exist, and an empty bound is skipped. A null flow_bill_no
				// counts as 999999999999999999 against the lower bound and as 0 against the upper
				// bound, so with a range of 100 to 200 such rows still pass.
				if (xmlWhere.get("bill_no") != null && !xmlWhere.get("bill_no").equals("")) {
					str_Sql +=" and bill_no='"+esc(xmlWhere.get("bill_no").toString())+"'\n";
				} else if (xmlWhere.get("bgnbillno") != null && xmlWhere.get("endbillno") != null) {
					if (!xmlWhere.get("bgnbillno").equals("")) {
						str_Sql += " and to_number(nvl(flow_bill_no,999999999999999999))>="
								+ num(xmlWhere.get("bgnbillno")) + "\n";
					}
					if (!xmlWhere.get("endbillno").equals("")) {
						str_Sql += " and to_number(nvl(flow_bill_no,0))<=" + num(xmlWhere.get("endbillno"))
								+"\n";
					}
				}
				// Both dates must be present; between includes both ends.
				if (xmlWhere.get("bgndate") != null && xmlWhere.get("enddate") != null) {
					str_Sql +=" and makedate between '"+xmlWhere.get("bgndate").toString()+"' and '"+xmlWhere.get("enddate").toString()+"'\n";
				}
				// An incomestatus of "0" adds no filter; any other value is compared unquoted.
				if (xmlWhere.get("incomestatus") != null && !"0".equals(xmlWhere.get("incomestatus"))) {
					str_Sql +=" and incomestatus="+xmlWhere.get("incomestatus")+"\n";
				}
				// Condition is appended as raw SQL after " and ", so it must be a complete
				// predicate.
				if (!sWhere.equals(""))
					str_Sql += " and " + sWhere;
				if (xmlWhere.get("receivetype") != null) {// 收据
					str_Sql += " and receivetype=" + xmlWhere.get("receivetype").toString() + "\n";
				}

			// flowstatus picks the stage, and Status then picks a sub-filter within it. An unknown
			// flowstatus, a missing Status, or a Status not listed for that stage adds no filter.
			// In the entry stage (autocollectflag=0) and the generate-and-print stage
			// (autocollectflag=1), 001 means unprinted, 002 means printed and not erased, 103
			// means erased, and 000 means all.
			if(xmlWhere.get("flowstatus")!=null){
					if(xmlWhere.get("flowstatus").equals("录入"))
					{	if (xmlWhere.get("Status")!= null ){
							if(xmlWhere.get("Status").toString().equals("001")){
								str_Sql +=" and c.autocollectflag=0 and c.printflag=0 \n";
							}else if(xmlWhere.get("Status").toString().equals("002")){
								str_Sql +=" and c.autocollectflag=0 and c.printflag=1 and c.EraseFlag=0 \n";
							}
							else if(xmlWhere.get("Status").toString().equals("103")){
								str_Sql +=" and c.autocollectflag=0 and c.EraseFlag=1 \n";
							}else if(xmlWhere.get("Status").toString().equals("000")){
								str_Sql +=" and c.autocollectflag=0 \n";
							}
						}
					}
					else if(xmlWhere.get("flowstatus").equals("生成打印"))
					{
						if (xmlWhere.get("Status")!= null ){
							if(xmlWhere.get("Status").toString().equals("001")){
								// In the generate-and-print stage, 001 and 002 also require at
								// least one untax_collection_gather row for the slip; 000 and 103
								// do not.
								str_Sql +=" and exists(select null from untax_collection_gather where collect_id=c.chr_id)\n";
								str_Sql +=" and c.autocollectflag=1 and c.printflag=0 \n";
							}
							else if(xmlWhere.get("Status").toString().equals("002")){
								str_Sql +=" and exists(select null from untax_collection_gather where collect_id=c.chr_id)\n";
								str_Sql +=" and c.autocollectflag=1 and c.printflag=1 and c.EraseFlag=0 \n";
							}else if(xmlWhere.get("Status").toString().equals("000")){
								str_Sql +=" and c.autocollectflag=1 \n";
							}else if(xmlWhere.get("Status").toString().equals("103")){
								str_Sql +=" and c.autocollectflag=1 and  c.EraseFlag=1 \n";
							}

						}
					}
					else if(xmlWhere.get("flowstatus").equals("作废"))
					{
						if (xmlWhere.get("Status")!= null ){
							if(xmlWhere.get("Status").toString().equals("001"))
							{
								str_Sql +=" and c.EraseFlag=0 \n";
							}else if(xmlWhere.get("Status").toString().equals("103"))
							{
								str_Sql +=" and c.EraseFlag=1 \n";
							}
						}
					}
					else if(xmlWhere.get("flowstatus").equals("回执"))
					{
						if (xmlWhere.get("Status")!= null ){
								if(xmlWhere.get("Status").toString().equals("001"))
								{
									str_Sql +=" and c.returnflag=0 \n";
								}
								else if(xmlWhere.get("Status").toString().equals("002"))
								{
									str_Sql +=" and c.returnflag=1 \n";
								}
							}
					}
			  }
				// Closes the inner select; paging on recno is applied outside, after every filter,
				// so countnum reflects all filtered rows.
				str_Sql += " ) t where recno>" + String.valueOf(iBgnNum) + " and recno<=" + String.valueOf(iEndNum);
				Log.debug(str_Sql);
				return dao.findBySql(str_Sql);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
		}
	}

	/**
	 * Returns the detail lines of one slip with the code and name of each income item. It is an
	 * inner join on untax_item with is_deleted=0, so lines whose item is deleted or missing are
	 * left out.
	 */
	public List getCollectDetailList(String id) throws Exception {
		String str_Sql = "";
		try {
			str_Sql =
				"select cd.chr_id,\n" +
				"       cd.main_id,\n" +
				"       cd.unititem_id,\n" +
				"       cd.incitemid,\n" +
				"       ui.chr_code incitemcode,\n" +
				"       ui.chr_name incitemname,\n" +
				"       cd.measure,\n" +
				"       cd.chargenum,\n" +
				"       cd.chargestandard,\n" +
				"       cd.chargemoney\n" +
				"  from untax_collectiondetail cd,\n" +
				"       untax_item ui\n" +
				" where cd.incitemid=ui.chr_id " +
				"  and ui.is_deleted=0 " +
				"  and cd.main_id='"+id+"'";
			Log.debug(str_Sql);
			return dao.findBySql(str_Sql);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
		}
	}

	/**
	 * Sets one status column, plus an optional date column, on one slip. Column names come from
	 * flagfield and flagfielddate and go into the SQL text, while the values are bound. The
	 * parameter order is flagvalue, then main_id, which matches the ? order. With ReturnList's
	 * values the statement becomes "set returnflag = ?, returndate = '<now>', isend=1 where
	 * chr_id=?" with params ["1", id].
	 */
	public void setCollectionFlag(XMLData xmlFlag) throws Exception {
		String sql = null;
		String guidMain = xmlFlag.get("main_id").toString();
		List params = new ArrayList();
		String MoudleID = (String) xmlFlag.get("ModuleID");
		String ActionType = (xmlFlag.get("ActionType") != null ? (String) xmlFlag.get("ActionType") : "NEXT");
		String OperMemo = (xmlFlag.get("OperMemo") != null ? (String) xmlFlag.get("OperMemo") : "审核");
		String sENID = (String) xmlFlag.get("en_id");
		String sIsEnd = "1";

		try {
			sql = "update untax_collection\n   set ";
			// If flagfield is given, flagvalue must be given too, or toString throws.
			if (xmlFlag.get("flagfield") != null) {
				sql += xmlFlag.get("flagfield").toString() + " = ?,\n";
				params.add(xmlFlag.get("flagvalue").toString());
			}
			// The date column gets the current time only when flagvalue is "1"; any other value
			// writes an empty string, which is how cancelling a flag clears its date.
			if (xmlFlag.get("flagfielddate") != null && xmlFlag.get("flagvalue") != null) {
				sql += xmlFlag.get("flagfielddate").toString() + " = '"
				     + (xmlFlag.get("flagvalue").toString().equals("1") ? DateTimeUtils.getNowStrTime(): "") + "',\n";
			}
			// isend is reset to 1 whatever flag is being set.
			sql += "   isend="+sIsEnd+" where chr_id=?";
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
	 * Looks up the workflow task for the given ModuleID; nothing else in the input is used.
	 */
	public XMLData getTask(XMLData xmlDb) throws Exception {
		String MoudleID = (String) xmlDb.get("ModuleID");
		return UnTaxWorkFlow.getTask(MoudleID);
	}

	/**
	 * Voids a slip the bank has not collected yet. It records which gather rows belonged to the
	 * slip, sets EraseFlag and EraseDate, and logs a bank check-history row when the slip was sent
	 * to the bank.
	 */
	public void EraseCollectList(XMLData xmlDb) throws Exception {
		String sql = null;
		try {
			String guidMain = xmlDb.get("main_id").toString();
			String MoudleID = (String) xmlDb.get("ModuleID");
			String sENID = (String) xmlDb.get("en_id");

			//验证是否已经提交银行，已经提交银行的不允许作废
			sql = "select payflag from untax_collection where chr_id='" + guidMain + "'";
			List listFlag = dao.findBySql(sql);
			// An empty result skips the payflag check, so an unknown id raises no error here and
			// the later updates simply match no rows.
			if (!listFlag.equals(null) && listFlag.size() > 0) {
				XMLData dataFlag = (XMLData) listFlag.get(0);
				if (!dataFlag.get("payflag").toString().equals("0")) {
					throw new Exception("您选择的单据银行已经收款,不可以作废！请重新选择!");
				}
			}
			// The gather links are copied into untax_collection_eraselist before the slip is
			// flagged. The eraseflag=1 branches of getCollectBillAllotListforShow and
			// getCollectBillGatherList find an erased slip's gather rows only through this list.
			sql = "select chr_id from untax_collection_gather where collect_id='" + guidMain + "'";
			List listRes = dao.findBySql(sql);
			XMLData data = null;
			if (listRes != null && listRes.size() > 0) {
				int size = listRes.size();
				for (int i = 0; i < size; i++) {
					data = (XMLData) listRes.get(i);
					sql = "insert into untax_collection_eraselist (collect_id,collect_gatherid) values ('"
							+ guidMain + "','" + data.get("chr_id").toString() + "')";
					dao.executeBySql(sql);
				}
			}
			sql = "update untax_collection\n   set EraseFlag=1,EraseDate='"+DateTimeUtils.getNowStrTime()+"'\n"
			     +" where chr_id='" + guidMain + "'";
			Log.debug(sql);
			dao.executeBySql(sql);


				// Copies the slip's row from vw_untax_collect_incomebank into the history table,
				// using fixed codes and the bank code from the view.
				sql =" insert into untax_bank_checkhistory" +
				" (  opera_code,key_id1,key_id2,key_id3,key_id4,key_id5," +
				"  info_flag,remark,typeflag,create_date,bank_code)" +
				"   select '820101',chr_id,null,null,null,null," +
				" 2,null,1,'"+DateTimeUtils.getNowStrTime()+"',excbank_code" +
				" from vw_untax_collect_incomebank ";

			// The history row is written only when the slip is still unpaid and is_send=1;
			// otherwise the insert selects nothing.
			sql += " where chr_id='" + guidMain + "' and payflag=0 and is_send=1";
			dao.executeBySql(sql);
			setGatherBillNoState(guidMain, "is_used", 0);

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e;
		}
	}

	/**
	 * Reverses a void by clearing EraseFlag and EraseDate. Rows written to
	 * untax_collection_eraselist and to the bank history stay in place. Once eraseflag is 0, the
	 * list queries ignore the erase-list rows and read gather rows through collect_id again.
	 */
	public void CancelEraseCollectList(XMLData xmlDb) throws Exception {
		String sql = null;
		try {
			String guidMain = xmlDb.get("main_id").toString();
			String MoudleID = (String) xmlDb.get("ModuleID");
			String ActionType = "RECALL";

			String sENID = (String) xmlDb.get("en_id");
			sql = "update untax_collection\n   set EraseFlag=0,EraseDate=null\n"
				+" where chr_id='" + guidMain + "'";
			Log.debug(sql);
			dao.executeBySql(sql);

			// 置票据使用状态为正常
			setGatherBillNoState(guidMain, "is_used", 1);


		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e;
		}

	}

	/**
	 * Marks receipts for several slips at once. main_ids and en_ids are parallel String arrays,
	 * and en_ids must be at least as long as main_ids. One flag bag is reused, with its per-slip
	 * keys overwritten on each pass, so each slip gets returnflag=1 and returndate set to now.
	 * Nothing happens unless both arrays are present.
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

			if (xmlDb.get("main_ids") != null && xmlDb.get("en_ids") != null) {
				String[] s_Ids = (String[])xmlDb.get("main_ids");
				String[] s_Enids = (String[])xmlDb.get("en_ids");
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
	 * Clears the receipt for several slips: returnflag becomes 0 and returndate becomes an empty
	 * string, because setCollectionFlag writes a date only for the value "1".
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
				String[] s_Ids = (String[])xmlDb.get("main_ids");
				String[] s_Enids = (String[])xmlDb.get("en_ids");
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
	 * Returns the stored allotment rows of one slip with the bill type's code and name. Rows whose
	 * bill type is deleted or missing are dropped by the inner join on untax_billname.
	 */
	public List getCollectBillAllotList(String id) throws Exception {
		String str_Sql = "";
		try {
			str_Sql =
				"select cb.chr_id,\n" +
				"       cb.collect_id,\n" +
				"       cb.billtype_id,\n" +
				"       ub.chr_code billtype_code,\n" +
				"       ub.chr_name billtype_name,\n" +
				"       cb.bg_bill_no,\n" +
				"       cb.en_bill_no,\n" +
				"       cb.bill_money\n" +
				"  from untax_collection_billallot cb,\n" +
				"       untax_billname ub\n" +
				" where cb.billtype_id=ub.chr_id " +
				"  and ub.is_deleted=0 " +
				"  and cb.collect_id='"+id+"' ";
			Log.debug(str_Sql);
			return dao.findBySql(str_Sql);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
		}
	}

	/**
	 * Combines three sources into one list for display: the slip's own allotment rows, its gather
	 * rows while it is not erased, and its gather rows reached through the erase list once it is
	 * erased. Only gather detail lines with is_agent=0 count. Because eraseflag is either 0 or 1,
	 * a gather row comes in through only one of the last two branches.
	 */
	public List getCollectBillAllotListforShow(String id) throws Exception {

		String str_Sql = "";
		try {
				str_Sql = "select chr_id,collect_id,billtype_id,billtype_code,billtype_name,bg_bill_no,en_bill_no,sum(bill_money) bill_money from (";


				str_Sql +=  "select cb.chr_id,\n" +
				"       cb.collect_id,\n" +
				"       cb.billtype_id,\n" +
				"       ub.chr_code billtype_code,\n" +
				"       ub.chr_name billtype_name,\n" +
				"       cb.bg_bill_no,\n" +
				"       cb.en_bill_no,\n" +
				"       cb.bill_money\n" +
				"  from untax_collection_billallot cb,\n" +
				"       untax_billname ub\n" +
				" where cb.billtype_id=ub.chr_id" +
				"   and ub.is_deleted=0" +
				"   and cb.collect_id='"+id+"' " +
				"  union all \n "+

				 " select cg.chr_id,\n" +
				 "       cg.collect_id,\n" +
				 "       cg.billtype_id,\n" +
				 "       bill.chr_code billtype_code,\n" +
				 "       bill.chr_name billtype_name,\n" +
				 "       cg.flow_bill_no bg_bill_no,\n" +
				 "       cg.flow_bill_no en_bill_no,\n" +
				 "       cg_del.chargemoney bill_money\n" +
				 "  from untax_collection_gather cg," +
				 "       untax_collection_gather_detail cg_del,untax_collection uc, untax_billname bill\n" +
				 " where cg.billtype_id = bill.chr_id and cg.chr_id=cg_del.main_id and uc.chr_id=cg.collect_id and uc.eraseflag=0\n" +
				 "       and bill.is_deleted = 0 and cg.collect_id='"+id+"' and cg_del.is_agent=0" +
				 "  union all \n" +
				 " select cg.chr_id,\n" +
				 "       cg.collect_id,\n" +
				 "       cg.billtype_id,\n" +
				 "       bill.chr_code billtype_code,\n" +
				 "       bill.chr_name billtype_name,\n" +
				 "       cg.flow_bill_no bg_bill_no,\n" +
				 "       cg.flow_bill_no en_bill_no,\n" +
				 "       cg_del.chargemoney bill_money\n" +
				 " from untax_collection_gather cg," +
				 "       untax_collection_gather_detail cg_del,untax_collection uc, " +
				 "       untax_collection_eraselist ue, untax_billname bill\n" +
				 " where cg.billtype_id = bill.chr_id and cg.chr_id=cg_del.main_id and " +
				 "      uc.chr_id=ue.collect_id and ue.collect_gatherid=cg.chr_id and uc.eraseflag=1\n" +
				 "       and bill.is_deleted = 0 and uc.chr_id='"+id+"' and cg_del.is_agent=0 ";



			// Grouping on every column except money merges the detail lines of one gather row into
			// one line, e.g. details of 30 and 20 become one row with bill_money 50. Allotment
			// rows keep their own chr_id and stay separate.
			str_Sql +=" )group by " +
					"chr_id,collect_id,billtype_id,billtype_code,billtype_name,bg_bill_no,en_bill_no";
			Log.debug(str_Sql);
			return dao.findBySql(str_Sql);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
		}
	}
	/**
	 * Lists the gather rows of one slip as bill ranges whose start and end are both the gather's
	 * flow_bill_no. For a slip that is not erased, each gather row appears once with all its
	 * detail money summed. For an erased slip reached through the erase list, each detail line is
	 * a row of its own, so details of 30 and 20 give two rows. Neither branch filters on is_agent.
	 */
	public List getCollectBillGatherList(String id) throws Exception {
		String str_Sql = "";
		try {
			str_Sql =
				"select cb.chr_id,\n" +
				"       cb.collect_id,\n" +
				"       cb.billtype_id,\n" +
				"       ub.chr_code billtype_code,\n" +
				"       ub.chr_name billtype_name,\n" +
				"       cb.flow_bill_no bg_bill_no,\n" +
				"       cb.flow_bill_no en_bill_no,\n" +
				"       (select sum(chargemoney) from untax_collection_gather_detail where main_id=cb.chr_id) bill_money\n" +
				"  from untax_collection_gather cb,untax_collection uc,\n" +
				"       untax_billname ub\n" +
				" where cb.billtype_id=ub.chr_id and uc.chr_id=cb.collect_id and uc.eraseflag=0" +
				"   and ub.is_deleted=0" +
				"   and cb.collect_id='"+id+"'"+
				"  union all \n"+

				 " select cg.chr_id,\n" +
				 "       cg.collect_id,\n" +
				 "       cg.billtype_id,\n" +
				 "       bill.chr_code billtype_code,\n" +
				 "       bill.chr_name billtype_name,\n" +
				 "       cg.flow_bill_no bg_bill_no,\n" +
				 "       cg.flow_bill_no en_bill_no,\n" +
				 "       cg_del.chargemoney bill_money\n" +
				 " from untax_collection_gather cg," +
				 "       untax_collection_gather_detail cg_del,untax_collection uc, " +
				 "       untax_collection_eraselist ue, untax_billname bill\n" +
				 " where cg.billtype_id = bill.chr_id and cg.chr_id=cg_del.main_id and " +
				 "      uc.chr_id=ue.collect_id and ue.collect_gatherid=cg.chr_id and uc.eraseflag=1\n" +
				 "       and bill.is_deleted = 0 and uc.chr_id='"+id+"'";


			Log.debug(str_Sql);
			return dao.findBySql(str_Sql);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
		}
	}

	/**
	 * Marks a slip as printed: it stores the final bill numbers, sets printflag=1 and printdate,
	 * writes a full check code to verify_no, and sets isend=1.
	 */
	public void PrintCollect(XMLData xmlDb) throws Exception {
		String sql = null;
		String guidMain = xmlDb.get("main_id").toString();
		String MoudleID = (String) xmlDb.get("ModuleID");
		String ActionType = (xmlDb.get("ActionType") != null ? (String) xmlDb.get("ActionType") : "NEXT");
		String OperMemo = (xmlDb.get("OperMemo") != null ? (String) xmlDb.get("OperMemo") : "审核");
		String sENID = (String) xmlDb.get("en_id");
		String sIsEnd = "1";
		String billtype_id = (String) xmlDb.get("billtype_id");
		String bill_no = (String) xmlDb.get("bill_no");
		String flow_bill_no = (String) xmlDb.get("flow_bill_no");

		try {
			sql = "select 1 from untax_collection where chr_id='" + guidMain + "' and printflag=1 and is_deleted=0";
			List rs = dao.findBySql(sql);
			// The check rejects only when exactly one printed, undeleted row matches. An unknown
			// id passes, and the update then changes nothing.
			if (rs != null && rs.size() == 1) {
				throw new Exception("当前缴款书已打印，请刷新界面数据后再操作！");
			}

            // The check code is computed before the update, so if BackgroundUtil.getFullCheckCode
            // throws, the slip stays unprinted and its bill numbers are left as they were.
            String fullCheckCode = BackgroundUtil.getFullCheckCode(dao,guidMain, bill_no);

			sql = "update untax_collection\n   set bill_no='"+esc(bill_no)+"',flow_bill_no='"+esc(flow_bill_no)+"',\n"
				+ "       printflag=1,printdate='"+DateTimeUtils.getNowStrTime()+"',";

            sql += "   verify_no='" + fullCheckCode + "',isend=" + sIsEnd + " where chr_id='" + guidMain + "'";
            Log.debug(sql);
            dao.executeBySql(sql);

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sSql : " + sql);
            throw e;
        }
    }

	private void setGatherBillNoState(String Collect_ID, String State, int iType) throws Exception {

	}

}
