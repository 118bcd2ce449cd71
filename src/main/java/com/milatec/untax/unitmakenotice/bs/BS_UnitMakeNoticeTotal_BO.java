/*
 * Manages collection notices stored in untax_collection, together with their detail lines in
 * untax_collectiondetail and bill allotments in untax_collection_billallot, and merges source
 * records from untax_collection_gather into generated summary notices. Every statement is built as
 * concatenated SQL text and runs through the injected GeneralDAO. The session context from
 * SessionUtil supplies the set year, user, region and organisation used in inserts and row
 * filters. SaveCollectDb picks Add, Mod or Del from the "savetype" key. The flag methods, print,
 * erase and return, update header columns. BuildTotalCollect walks gather rows sorted by a
 * grouping key and writes one or more notice headers with merged detail lines, capped by the
 * per-bill-type row count from getBillTypeInfoRows.
 */
package com.milatec.untax.unitmakenotice.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.unitmakenotice.ibs.IBS_UnitMakeNoticeTotal;
import com.milatec.untax.util.BackgroundUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.UnTaxWorkFlow;
import com.milatec.untax.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

//门诊收费室汇总生成通知单

public class BS_UnitMakeNoticeTotal_BO implements IBS_UnitMakeNoticeTotal {

	// 类公共变量

	private GeneralDAO dao;

	// 属性控制
	public void setDao(GeneralDAO dao) {
		// Every method that runs SQL uses this DAO, so it must be set before any of them is
		// called; otherwise the first dao call throws NullPointerException.
		this.dao = dao;
	}

	/**
	 * 描述：保存数据
	 * 
	 * @param data
	 * @param info
	 * @param billinfo
	 * @throws Exception
	 *             处理过程：
	 */
	public String SaveCollectDb(final XMLData data, final List info,final List billinfo)
			throws Exception {
		// This "-1" default is never returned: success reassigns it at the end, and every failure
		// is rethrown.
		String s_Result="-1";

		try {
			/**
			 * 定义新增、删除和修改内部类型标志add，renew，switch，mod，del
			 **/
			if (data.get("savetype") == null)
				throw new Exception("内部数据保存类型没有设置，请检查！");
			// The "add", "renew" and "switch" modes all create a new notice; Add later reads the
			// same savetype to set lateflag and printflag. A savetype outside the five handled
			// values runs no branch and simply returns the caller's main_id.
			if (data.get("savetype").toString().equalsIgnoreCase("add")
					|| data.get("savetype").toString().equalsIgnoreCase("renew")
					|| data.get("savetype").toString().equalsIgnoreCase("switch")) {
				// A fresh id replaces any main_id the caller supplied, so the header, detail and
				// allotment inserts in Add all share this key.
				data.put("main_id", com.milatec.pf.util.UUIDRandom.generate());
				Add(data, info,billinfo);
			} else if (data.get("savetype").toString().equalsIgnoreCase("mod")) {
				Mod(data, info,billinfo);
			} else if (data.get("savetype").toString().equalsIgnoreCase("del")) {
				Del(data);
			}
			// For the add modes this is the new id; for "mod" and "del" it is the caller's id. A
			// missing main_id fails here with NullPointerException.
			s_Result=data.get("main_id").toString();
			return s_Result;

		} catch (Exception e) {
			// The trace is printed and the same exception is rethrown unchanged, so the caller
			// still sees the original message.
			e.printStackTrace();
			throw e; // 继续向前台抛出异常
		}
	}

	/**
	 * Deletes a notice only if exactly one header row exists and it is not printed, removing
	 * allotments, then detail lines, then the header itself.
	 */
	private void Del(XMLData data) throws Exception {
		String sql = null; // SQL语句变量


		try {
			String guidMain = data.get("main_id").toString();
			
			sql="select printflag from untax_collection where chr_id='"+guidMain+"'";
			List rs=dao.findBySql(sql);
			// Zero rows and more than one row both give the "no matching bill" error. A printflag
			// of "1" blocks the delete; a null printflag would throw NullPointerException on
			// toString.
			if(rs!=null && rs.size()==1){
				if(((XMLData)rs.get(0)).get("printflag").toString().equals("1"))
					throw new Exception("当前缴款单据已经打印，您不可以删除");
			}else{
				throw new Exception("内部数据错误，没有找到相关单据！");
			}
			// The child rows keyed by collect_id and main_id are removed before the header row
			// whose chr_id they refer to.
			sql="delete from untax_collection_billallot where collect_id='"+guidMain+"'";
			Log.debug(sql);
			dao.executeBySql(sql);
		
			sql = "delete from untax_collectiondetail where main_id='"+ guidMain + "'";
			Log.debug(sql);
			dao.executeBySql(sql);

			sql = "delete from untax_collection where chr_id='"+ guidMain + "'";
			Log.debug(sql);
			dao.executeBySql(sql);

			

		} catch (Exception e) {
			e.printStackTrace();
			// The last SQL text attempted is printed, which is the statement that failed.
			System.out.println("sSql : " + sql);
			throw e; // 继续向前台抛出异常
		}

	}

	/**
	 * Rewrites the header from data, then replaces all detail and allotment rows by deleting them
	 * and re-inserting from info and billinfo.
	 */
	private void Mod(XMLData data, List info,List billinfo)
	throws Exception {
		String sql = null; // SQL语句变量

		try {
			String guidMain = data.get("main_id").toString();
			// 在修改之前检查单据打印状态，判断是否能够修改
			sql =  "select printflag,lateflag from untax_collection where chr_id='"+guidMain+"'";
			List rs=dao.findBySql(sql);
			if(rs!=null && rs.size()==1){
				// Only the pair printflag "1" with lateflag "0" blocks the edit. A printed row
				// with lateflag "1", as Add writes for "renew", passes; for example printflag=1,
				// lateflag=1 continues.
				if(((XMLData)rs.get(0)).get("printflag").toString().equals("1")
				&& ((XMLData)rs.get(0)).get("lateflag").toString().equals("0"))
					throw new Exception("当前缴款单据已经打印，您不可以修改");
			}else{
				throw new Exception("内部数据错误，没有找到相关单据！");
			}

			String ModuleID = (String) data.get("ModuleID");
			String sENID = (String) data.get("en_id");
			String RCID = "";
			// sIsEnd goes into the SQL unquoted, as a number.
			String sIsEnd = "1";

			// 更改单据
			sql = 
				"update untax_collection\n" +
				"   set lastest_op_user = '" + SessionUtil.getUserInfoContext().getUserID()+"',\n" +
				"       lastest_op_date = '" + DateTimeUtils.getNowStrTime()+"',\n" +
				"       req_billtype_id = '" +data.get("billtype_id").toString()+"',\n" +
				"       req_bill_no = '"+data.get("bill_no").toString()+"',\n"+// 缴款书编号
				"       req_flow_bill_no = '" +data.get("flow_bill_no").toString()+"',\n" +
				"       verify_no = '"+data.get("verify_no").toString()+"',\n" + //核验号
				"       consignee_en_id = '" +data.get("en_id").toString()+"',\n" +
				"       consign_en_id = '" +Util.UIValueToDBValue(data.get("consign_en_id"),"")+"',\n" +
				"       pm_id = '" +data.get("pm_id").toString()+"',\n" +
				"       cheque_no = '" +data.get("cheque_no").toString().replace("'", "''")+"',\n" +
				"       makedate = '" +data.get("makedate").toString()+"',\n" +
				"       payerid = '" +data.get("payerid").toString()+"',\n" +
				"       payer = '" +data.get("payer").toString().replace("'", "''")+"',\n" +
				"       payeraccount = '" +data.get("payeraccount").toString().replace("'", "''")+"',\n" +
				"       payerbank = '" +data.get("payerbank").toString().replace("'", "''")+"',\n" +
				"       receiverid = '" +data.get("receiverid").toString()+"',\n" +
				"       receiver = '" +data.get("receiver").toString().replace("'", "''")+"',\n" +
				"       receiveraccount = '" +data.get("receiveraccount").toString().replace("'", "''")+"',\n" +
				"       receiverbank = '" +data.get("receiverbank").toString().replace("'", "''")+"',\n" +
				"       isconsign = '" +data.get("isconsign").toString()+"',\n" +
				"       receivetype = '" +data.get("receivetype").toString()+"',\n" +
				"       inputername = '"+data.get("inputername").toString()+"',\n" +
				"       remark = '" +data.get("remark").toString().replace("'", "''")+"',\n" +
				"       org_type = '" +SessionUtil.getUserInfoContext().getOrgType()+"',\n" +
				"       belong_org = '"+ SessionUtil.getUserInfoContext().getBelongOrg()+"',\n" +
				"       rcid = '" +RCID+ "',\n" +
				"       isend = " +sIsEnd+ "\n" +
				" where chr_id='"+guidMain+"'";
			// The update also rewrites the last operator, org_type and belong_org from the current
			// session, and sets rcid to an empty string. Free-text fields double any single quote,
			// so O'Neil becomes O''Neil inside the literal.
			Log.debug(sql);
			dao.executeBySql(sql);
			
			// Detail and allotment rows are rebuilt wholesale, so info and billinfo must hold the
			// complete sets; an empty list leaves the notice with none.
			sql = "delete from untax_collectiondetail where main_id='"+ guidMain + "'";
			Log.debug(sql);
			dao.executeBySql(sql);
			
			//更新绑定信息
			sql="delete from untax_collection_billallot where collect_id='"+guidMain+"'";
			Log.debug(sql);
			dao.executeBySql(sql);

			// 更新缴款单据明细
			for (int i = 0; i < info.size() && info.size() > 0; i++) {

				// Each detail row gets a new UUID. chargenum and chargemoney are written unquoted,
				// so they must be numeric strings, and a missing key throws NullPointerException.
				// Optional fields go through Util.UIValueToDBValue with an empty default.
				XMLData infodata = (XMLData) info.get(i);
				sql = 
					"insert into untax_collectiondetail\n" +
					"  (chr_id, main_id, unititem_id, incitemid, measure, chargenum, chargestandard, chargemoney)\n" +
					"values\n" +
					"  ('"+ com.milatec.pf.util.UUIDRandom.generate()+"', '"+ guidMain+ "','"+ Util.UIValueToDBValue(infodata.get("unititem_id"),"") + "', \n"+
					" '" +infodata.get("incitemid").toString()+ "', '" +Util.UIValueToDBValue(infodata.get("measure"),"") + "'"+ ","+
					" " +infodata.get("chargenum").toString()+ ", '" +Util.UIValueToDBValue(infodata.get("chargestandard"),"") + "'"+ ","+
					" " +infodata.get("chargemoney").toString()+ ")";
				Log.debug(sql);
				dao.executeBySql(sql);
			}
			
			// 更新绑定金额
			for (int i = 0; i < billinfo.size() && billinfo.size() > 0; i++) {

				// bill_money is inserted unquoted and must be numeric. The billtype_id key is
				// required because of its toString call.
				XMLData infodata = (XMLData) billinfo.get(i);
				sql = 
					"insert into untax_collection_billallot\n" +
					"  (chr_id, collect_id, billtype_id, bg_bill_no, en_bill_no, bill_money)\n" +
					"values\n" +
					"  ('"+ com.milatec.pf.util.UUIDRandom.generate()+"', '"+ guidMain+ "',\n" +
					" '" +infodata.get("billtype_id").toString()+ "', '" +Util.UIValueToDBValue(infodata.get("bg_bill_no"),"") + "',"+
					" '" +Util.UIValueToDBValue(infodata.get("en_bill_no"),"") + "',"+
					" " +infodata.get("bill_money").toString()+ ")";
				Log.debug(sql);
				dao.executeBySql(sql);
			}

		} catch (Exception e) {
			// The failing statement text is printed before the exception is rethrown.
			e.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e; // 继续向前台抛出异常
		}

	}

	/**
	 * Inserts a new header plus its detail and allotment rows. SaveCollectDb fills main_id before
	 * the call; a direct caller must set main_id and savetype.
	 */
	public void Add(XMLData data, List info,List billinfo) throws Exception {
		String sql = null; // SQL语句变量

		try {
			/**
			 * 取得必要的参数
			 */
			String guidMain = (String) data.get("main_id");

			String ModuleID = (String) data.get("ModuleID");
			String sENID = (String) data.get("en_id");
			String RCID = "";
			String sIsEnd = "1";
			
			// The savetype maps to flags as follows: "add" gives lateflag 0 and printflag 0;
			// "renew" gives lateflag 1 and printflag 1; "switch" gives lateflag 0 and printflag 1.
			String sLateFlag=data.get("savetype").toString().equalsIgnoreCase("renew")?"1":"0";
			String sPrintFlag=data.get("savetype").toString().equalsIgnoreCase("add")?"0":"1";

			/**
			 * 插入单据
			 */
			if(sPrintFlag.equals("1")){
				// Records inserted as already printed ("renew" and "switch") need both bill
				// numbers non-empty. "add" may leave them empty.
				if("".equals(data.get("bill_no").toString()) || "".equals(data.get("flow_bill_no").toString())){
					throw new Exception("该缴款书票号为空，不能保存！");
				}
			}
			// payflag, returnflag and eraseflag start at 0. isnotice is 1, which is the filter
			// getCollectionList uses. set_year is written unquoted as a number.
			sql = 
				"insert into untax_collection\n" +
				"  (set_year, chr_id, rg_code, create_user, create_date, lastest_op_user, lastest_op_date,  req_billtype_id, req_bill_no, req_flow_bill_no, verify_no, consignee_en_id, consign_en_id, pm_id,\n" +
				"  cheque_no, makedate, payerid, payer, payeraccount, payerbank,\n" +
				"  receiverid, receiver, receiveraccount, receiverbank, isconsign,\n" +
				"  receivetype, inputername, \n" +
				"  payflag, returnflag, eraseflag, lateflag, printflag, org_type,\n" +
				"  remark, belong_org, rcid, isend, isnotice)\n" +
				"values\n" +
				"  ("+SessionUtil.getUserInfoContext().getSetYear()+",\n" +
				"  '" + guidMain + "', '" + SessionUtil.getUserInfoContext().getCurrRegion()+"',\n" +
				"  '" + SessionUtil.getUserInfoContext().getUserID()+"','" + DateTimeUtils.getNowStrTime()+"',"+
				"  '" + SessionUtil.getUserInfoContext().getUserID()+"','" + DateTimeUtils.getNowStrTime()+"',\n" +
				"  '" +data.get("billtype_id").toString()+"', '" +data.get("bill_no").toString()+"',\n" +
				"  '" +Util.UIValueToDBValue(data.get("flow_bill_no"),"")+"', '" +data.get("verify_no").toString()+"',\n" +
				"  '"+ sENID + "','"+Util.UIValueToDBValue(data.get("consign_en_id"),"") + "', '" +data.get("pm_id").toString()+"',\n" +
				"  '" + data.get("cheque_no").toString().replace("'", "''")+"', '" +data.get("makedate").toString()+"',\n" +
				"  '" +data.get("payerid").toString()+"', '"+data.get("payer").toString().replace("'", "''")+"',\n" +
				"  '" +data.get("payeraccount").toString().replace("'", "''")+"', '"+data.get("payerbank").toString().replace("'", "''")+"',"+
				"  '" +data.get("receiverid").toString()+"', '"+data.get("receiver").toString().replace("'", "''")+"',\n" +
				"  '"+ data.get("receiveraccount").toString().replace("'", "''")+"', '"+data.get("receiverbank").toString().replace("'", "''")+"',"+
				"  '"+ data.get("isconsign").toString()+"', '"+data.get("receivetype").toString()+"',\n" +
				"  '" +data.get("inputername").toString()+ "', 0, 0, 0, "+sLateFlag+"," + sPrintFlag + "," +
				"  '" + SessionUtil.getUserInfoContext().getOrgType()+"', '"+data.get("remark").toString().replace("'", "''")+"',"+
				"  '" + SessionUtil.getUserInfoContext().getBelongOrg()+"','" + RCID + "'," + sIsEnd + ",1)"; 
			Log.debug(sql);
			dao.executeBySql(sql);
			
			// 更新缴款单据明细
			for (int i = 0; i < info.size() && info.size() > 0; i++) {

				// Same detail insert as in Mod. No delete is needed first because the header is
				// new.
				XMLData infodata = (XMLData) info.get(i);
				sql = 
					"insert into untax_collectiondetail\n" +
					"  (chr_id, main_id, unititem_id, incitemid, measure, chargenum, chargestandard, chargemoney)\n" +
					"values\n" +
					"  ('"+ com.milatec.pf.util.UUIDRandom.generate()+"', '"+ guidMain+ "','"+ Util.UIValueToDBValue(infodata.get("unititem_id"),"") + "', \n"+
					" '" +infodata.get("incitemid").toString()+ "', '" +Util.UIValueToDBValue(infodata.get("measure"),"") + "'"+ ","+
					" " +infodata.get("chargenum").toString()+ ", '" +Util.UIValueToDBValue(infodata.get("chargestandard"),"") + "'"+ ","+
					" " +infodata.get("chargemoney").toString()+ ")";
				Log.debug(sql);
				dao.executeBySql(sql);
			}
			// 更新绑定金额
			for (int i = 0; i < billinfo.size() && billinfo.size() > 0; i++) {

				// Allotment rows are keyed to the new header through collect_id.
				XMLData infodata = (XMLData) billinfo.get(i);
				sql = 
					"insert into untax_collection_billallot\n" +
					"  (chr_id, collect_id, billtype_id, bg_bill_no, en_bill_no, bill_money)\n" +
					"values\n" +
					"  ('"+ com.milatec.pf.util.UUIDRandom.generate()+"', '"+ guidMain+ "',\n" +
					" '" +infodata.get("billtype_id").toString()+ "', '" +Util.UIValueToDBValue(infodata.get("bg_bill_no"),"") + "',"+
					" '" +Util.UIValueToDBValue(infodata.get("en_bill_no"),"") + "',"+
					" " +infodata.get("bill_money").toString()+ ")";
				Log.debug(sql);
				dao.executeBySql(sql);
			}

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e; // 继续向前台抛出异常
		}
	}
	
	/**
	 * 描述：门诊收款单据汇总查询未汇总的原始通知单
	 * 
	 * @param xmlWhere
	 * @throws Exception
	 *             处理过程： 1、返回简洁的缴款单据字段
	 */
	//门诊收款单据汇总查询未汇总的原始通知单
	public List getCanSumList(XMLData xmlWhere) throws Exception {

		String str_Sql = ""; // SQL语句变量
		int iCurIndex = 1;
		// Defaults are page 1 with 50 rows when pageIndex or pageRows is absent.
		int iRows = 50;
		String sWhere = "";
		String ModuleID = "";
		String sStatus ="";

		// 获取参数
		if (xmlWhere.get("pageIndex") != null) {
			// A non-numeric pageIndex or pageRows throws NumberFormatException before any SQL
			// runs.
			iCurIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
		}
		if (xmlWhere.get("pageRows") != null) {
			iRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
		}
		if(xmlWhere.get("Condition")!=null){
			sWhere=xmlWhere.get("Condition").toString();
		}
		if(xmlWhere.get("ModuleID")!=null){
			ModuleID=xmlWhere.get("ModuleID").toString();
		}
		if(xmlWhere.get("Status")!=null){
			sStatus=xmlWhere.get("Status").toString();
		}

		// 计算起始纪录号和结束纪录号
		int iBgnNum = iRows * (iCurIndex - 1);
		// Page bounds are half-open row numbers. For example, page 3 with 50 rows gives
		// iBgnNum=100 and iEndNum=150, so the wrapper keeps RowNum up to 150 and then rn above
		// 100, which is rows 101 to 150.
		int iEndNum;
		iEndNum = iRows * iCurIndex;

		// The base query joins gather rows to ele_untaxpaymode for the pay-mode name. It keeps
		// only the session year, printed and non-erased rows, and entities linked to the current
		// user in untax_ienusermanage. count(*) over(order by 1) gives every row the same total,
		// countnum, for the pager, and summoney sums that row's gather details.
		try {


			// SQL语句部分
			// 初始化查询
			str_Sql = "select count(*) over(order by 1) countnum,c.chr_id,\n" +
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
					"       c.pm_id,\n" +
					"       p.chr_name pm_name,\n" +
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
					"       c.collect_id,\n" +
					"       decode(c.isconsign,1,'true','false') isconsign,\n" +
					"       decode(c.printflag,1,'true','false') printflag,\n" +
					"       c.inputername,\n" +
					"       decode(nvl(c.collectflag,0),0,'false','true') collectflag,\n" +
					"       decode(c.eraseflag,1,'true','false') eraseflag,\n" +
					"       decode(c.lateflag,1,'true','false') lateflag,\n" +
					"       c.remark,\n" +
					"       c.org_type,\n" +
					"       c.belong_org,\n" +
					"       (select sum(chargemoney) from untax_collection_gather_detail where main_id=c.chr_id) summoney\n" +
					"  from unTax_collection_gather c,ele_untaxpaymode p \n" + 
					" where c.pm_id=p.chr_id and c.set_year="+SessionUtil.getUserInfoContext().getSetYear()+"\n "+
					"  and exists (select null from untax_ienusermanage where ien_id=c.en_id and user_id='"+SessionUtil.getUserInfoContext().getUserID()+"')\n"
					+"  and c.printflag=1 and c.eraseflag=0";

			// The "receiveType" key must be present, since equals is called on it. A value of "1"
			// selects collectflag 2; any other value selects 1.
			int collectFlag=0;
			if(xmlWhere.get("receiveType").equals("1")){
				collectFlag=2;
			}else{
				collectFlag=1;
			}
			// Status "002" keeps rows collected with that flag whose target notice has isnotice=1.
			// "001" keeps rows not yet collected. "103" asks for erased rows. Any other status
			// keeps uncollected rows plus those with the selected flag.
			if(sStatus.equals("002")){
				str_Sql += " and nvl(c.eraseflag,0)=0 and c.collectflag="+collectFlag+" and " +
						" exists ( select chr_id from untax_collection ct where c.collect_id=ct.chr_id and ct.isnotice=1)";
			}else if(sStatus.equals("001")){
				str_Sql += " and nvl(c.eraseflag,0)=0 and c.collectflag=0";
			}else if(sStatus.equals("103")){
				str_Sql += " and nvl(c.eraseflag,0)=1 and c.collectflag in(0,"+collectFlag+")";
			}else{
				str_Sql += "and c.collectflag in(0,"+collectFlag+")";
			}
			
			// The main_id value is inserted into the SQL text as given, with no quote escaping.
			if (xmlWhere.get("main_id") != null) {
				str_Sql += " and chr_id='" + xmlWhere.get("main_id") + "'\n";
			}

			// 附加查询条件
			if (xmlWhere.get("billtype_id") != null) {
				str_Sql += " and billtype_id='" + xmlWhere.get("billtype_id") + "'\n";
			}

			// An exact bill_no takes priority over the flow-number range. Each bound applies only
			// when it is non-empty. Through the nvl defaults, a row with no flow number compares
			// as 999999999999999999 against the lower bound and as 0 against the upper bound.
			if (xmlWhere.get("bill_no") != null && !xmlWhere.get("bill_no").equals("")) {
				str_Sql += " and req_bill_no='" + xmlWhere.get("bill_no") + "'\n";
			} else {
				if (xmlWhere.get("bgnbillno") != null && xmlWhere.get("endbillno") != null) {
					if(!xmlWhere.get("bgnbillno").equals("")){
						str_Sql += " and to_number(nvl(req_flow_bill_no,999999999999999999))>=" + 
							xmlWhere.get("bgnbillno").toString() + "\n";
					}
					if(!xmlWhere.get("endbillno").equals("")){
						str_Sql += " and to_number(nvl(req_flow_bill_no,0))<=" + 
							xmlWhere.get("endbillno").toString() + "\n";
					}
				}
			}

			// Both dates are needed. between includes both ends.
			if (xmlWhere.get("bgndate") != null && xmlWhere.get("enddate") != null) {
				str_Sql += " and makedate between '" + xmlWhere.get("bgndate").toString()+ "' and '" + 
					xmlWhere.get("enddate").toString() + "'\n";
			}
			
			//门诊收款单据汇总查询计费单位条件
			if (xmlWhere.get("itemname") != null) {
				str_Sql += " and exists (select null from untax_collection_gather_detail\n" +
						"       where main_id=c.chr_id)";
			}
			
			// Condition is appended raw after "and", so it must be a complete SQL predicate.
			if (!sWhere.equals("")){
				str_Sql +=" and "+sWhere;
			}

			// 添加查询分页条件
			str_Sql = "select * from (select t.*, RowNum rn from (" + str_Sql + ") t where RowNum<=" + String.valueOf(iEndNum) + ") where rn>" + String.valueOf(iBgnNum);

			// 进行查询
			return dao.findBySql(str_Sql);

		} catch (Exception e) {
			// The assembled query text is printed so a bad filter can be seen.
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
		}
	}

	/**
	 * 描述：查询分页通知单
	 * 
	 * @param xmlWhere
	 * @throws Exception
	 *             处理过程： 1、返回简洁的缴款单据字段
	 */
	//查询门诊收款通知单
	public List getCollectionList(XMLData xmlWhere) throws Exception {

		String str_Sql = ""; // SQL语句变量
		int iCurIndex = 1;
		// Same paging defaults as getCanSumList.
		int iRows = 50;
		String sWhere = "";
		String ModuleID = "";
		String sStatus ="";

		// 获取参数
		if (xmlWhere.get("pageIndex") != null) {
			iCurIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
		}
		if (xmlWhere.get("pageRows") != null) {
			iRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
		}
		if(xmlWhere.get("Condition")!=null){
			sWhere=xmlWhere.get("Condition").toString();
		}
		if(xmlWhere.get("ModuleID")!=null){
			ModuleID=xmlWhere.get("ModuleID").toString();
		}
		if(xmlWhere.get("Status")!=null){
			sStatus=xmlWhere.get("Status").toString();
		}

		// 计算起始纪录号和结束纪录号
		int iBgnNum = iRows * (iCurIndex - 1);
		// Paging uses the inner recno; for page 2 with 50 rows the outer filter is recno>50 and
		// recno<=100. The closing ") t where ..." appended at the end closes the "select * from ("
		// that opens the base query.
		int iEndNum;
		iEndNum = iRows * iCurIndex;

		// Only isnotice=1 headers of the session year whose consignee entity the user manages are
		// returned. req_* columns are aliased to billtype_id, bill_no and flow_bill_no, and flags
		// are decoded to 'true' or 'false'. For autocollectflag, any non-zero value decodes to
		// 'true'.
		try {
			// SQL语句部分
			// 初始化查询
			str_Sql = "select * from (\n" +
					"select count(*) over(order by 1) countnum,rownum recno,c.chr_id,\n" +
					"       c.set_year,\n" +
					"       c.rg_code,\n" +
					"       c.create_user,\n" +
					"       c.create_date,\n" +
					"       c.lastest_op_user,\n" +
					"       c.lastest_op_date,\n" +
					"       c.req_billtype_id billtype_id,\n" +
					"       c.req_bill_no bill_no,\n" +
					"       c.req_flow_bill_no flow_bill_no,\n" +
					"       c.consignee_en_id en_id,\n" +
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
					"  from untax_collection c where isnotice=1 and set_year="+SessionUtil.getUserInfoContext().getSetYear()+"\n"+
					"  and exists (select null from untax_ienusermanage where ien_id=c.consignee_en_id and user_id='"+SessionUtil.getUserInfoContext().getUserID()+"')\n";

			// The id is compared directly against chr_id, narrowing the page to one notice.
			if (xmlWhere.get("main_id") != null) {
				str_Sql += " and chr_id='" + xmlWhere.get("main_id") + "'\n";
			}

			// 附加查询条件
			if (xmlWhere.get("billtype_id") != null && !xmlWhere.get("billtype_id").equals("")) {
				str_Sql += " and req_billtype_id='" + xmlWhere.get("billtype_id") + "'\n";
			}
			// Substring match. Quotes are doubled, but % and _ keep their LIKE meaning.
			if (xmlWhere.get("inputername") != null && !xmlWhere.get("inputername").equals("")) {
				str_Sql += " and inputername like '%" + xmlWhere.get("inputername").toString().replace("'", "''") + "%'\n";
			}
			if (xmlWhere.get("payer") != null && !xmlWhere.get("payer").equals("")) {
				str_Sql += " and payer like '%" + xmlWhere.get("payer").toString().replace("'", "''") + "%'\n";
			}
			//收款通知单查找增加收入项查询条件
			if (xmlWhere.get("incitemid") != null && !xmlWhere.get("incitemid").equals("")) {
				// Keeps notices having at least one detail line for the given income item.
				str_Sql += " and exists(select null from untax_collectiondetail \n" +
						" where main_id=c.chr_id and incitemid='"+xmlWhere.get("incitemid")+"')\n";
			}
			
			// Same bill-number logic as getCanSumList, applied to untax_collection columns.
			if (xmlWhere.get("bill_no") != null && !xmlWhere.get("bill_no").equals("")) {
				str_Sql += " and req_bill_no='" + xmlWhere.get("bill_no") + "'\n";
			} else {
				if (xmlWhere.get("bgnbillno") != null && xmlWhere.get("endbillno") != null) {
					if(!xmlWhere.get("bgnbillno").equals("")){
						str_Sql += " and to_number(nvl(req_flow_bill_no,999999999999999999))>=" + 
							xmlWhere.get("bgnbillno").toString() + "\n";
					}
					if(!xmlWhere.get("endbillno").equals("")){
						str_Sql += " and to_number(nvl(req_flow_bill_no,0))<=" + 
							xmlWhere.get("endbillno").toString() + "\n";
					}
				}
			}
			
			// Inclusive date range; both ends are required.
			if (xmlWhere.get("bgndate") != null && xmlWhere.get("enddate") != null) {
				str_Sql += " and makedate between '" + xmlWhere.get("bgndate").toString()+ "' and '" + 
					xmlWhere.get("enddate").toString() + "'\n";
			}

			// A null incomestatus or "0" adds no filter; any other value is compared unquoted.
			if (xmlWhere.get("incomestatus") != null && !"0".equals(xmlWhere.get("incomestatus"))) {
				str_Sql += " and incomestatus=" + xmlWhere.get("incomestatus")+ "\n";
			}

			// Condition is appended raw as a full predicate.
			if (!sWhere.equals("")){
				str_Sql +=" and "+sWhere;
			}

			// receivetype is written unquoted, so a numeric value is expected.
			if (xmlWhere.get("receivetype") != null) {
				str_Sql += " and receivetype=" + xmlWhere.get("receivetype").toString() + "\n";
			}
			
			// 处理单据流程状态
			if(xmlWhere.get("flowstatus")!=null){
				if(xmlWhere.get("flowstatus").equals("录入")){
					if(xmlWhere.get("Status")!=null){
						if(xmlWhere.get("Status").toString().equals("001"))
							str_Sql += " and c.printflag=0 and c.autocollectflag=0\n";	
						else if(xmlWhere.get("Status").toString().equals("002"))	
							str_Sql += " and c.printflag=1 and c.eraseflag=0 and c.autocollectflag=0\n";
						else if(xmlWhere.get("Status").toString().equals("103"))	
							str_Sql += " and c.eraseflag=1 and c.autocollectflag=0\n";
					}
				}else if(xmlWhere.get("flowstatus").equals("打印")){
					if(xmlWhere.get("Status")!=null){
						if(xmlWhere.get("Status").toString().equals("001"))
							str_Sql += " and c.printflag=0 \n";	
						else if(xmlWhere.get("Status").toString().equals("002"))	
							str_Sql += " and c.printflag=1 \n";						
					}
					
				}else if(xmlWhere.get("flowstatus").equals("生成打印")){
					if(xmlWhere.get("Status")!=null){
						if(xmlWhere.get("Status").toString().equals("001"))
							str_Sql += " and c.printflag=0 and c.autocollectflag=1 \n";	
						else if(xmlWhere.get("Status").toString().equals("002"))	
							str_Sql += " and c.printflag=1 and c.autocollectflag=1 \n";
						else if(xmlWhere.get("Status").toString().equals("000"))	
							str_Sql += " and c.autocollectflag=1 \n";						
					}
					
				}else if(xmlWhere.get("flowstatus").equals("作废")){
					if(xmlWhere.get("Status")!=null){
						if(xmlWhere.get("Status").toString().equals("001"))
							str_Sql += " and c.EraseFlag=0 \n";	
						else if(xmlWhere.get("Status").toString().equals("103"))	
							str_Sql += " and c.EraseFlag=1 \n";						
					}
					
				}else if(xmlWhere.get("flowstatus").equals("回执")){
					if(xmlWhere.get("Status")!=null){
						if(xmlWhere.get("Status").toString().equals("001"))
							str_Sql += " and c.returnflag=0 \n";	
						else if(xmlWhere.get("Status").toString().equals("002"))	
							str_Sql += " and c.returnflag=1 \n";						
					}
					
				}
			}
			
			// 添加查询分页条件
			str_Sql += ") t where recno>" + String.valueOf(iBgnNum)+ " and recno<=" + String.valueOf(iEndNum);

			// 进行查询
			Log.debug(str_Sql);
			// The built SQL is logged before the query runs.
			return dao.findBySql(str_Sql);

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
		}
	}

	/**
	 * 描述：读取门诊收款单据明细
	 * 
	 * @param id
	 * @throws Exception
	 *             处理过程： 1、读取门诊收款单据明细
	 */
	// 读取门诊收款单据明细
	public List getCollectDetailList(String id) throws Exception {

		String str_Sql = ""; // SQL语句变量

		// The join drops detail lines whose item in untax_item is missing or has is_deleted other
		// than 0. Item code and name come from that table.
		try {
			// SQL语句部分
			// 初始化查询
			str_Sql = "select cd.chr_id,\n" +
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
					"  and cd.main_id='" + id + "'";
			Log.debug(str_Sql);
			// 进行查询
			return dao.findBySql(str_Sql);

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e; // 继续向前台抛出异常
		}
	}

	/**
	 * Sets one flag column, and optionally its date column, on a single header. For example,
	 * ReturnList produces "set returnflag = ?, returndate = '<now>', isend=1 where chr_id=?" with
	 * the parameters "1" and the id.
	 */
	public void setCollectionFlag(XMLData xmlFlag) throws Exception {
		String sql = null; // SQL语句变量

		// main_id is read outside the try, so a missing key throws NullPointerException without
		// the SQL being printed.
		String guidMain = xmlFlag.get("main_id").toString();
		List params = new ArrayList();

		String MoudleID = (String) xmlFlag.get("ModuleID");
		// ActionType defaults to "NEXT" and OperMemo to "审核" when absent.
		String ActionType = xmlFlag.get("ActionType") != null ? (String) xmlFlag.get("ActionType"): "NEXT";
		String OperMemo = xmlFlag.get("OperMemo") != null ? (String) xmlFlag.get("OperMemo"): "审核";

		String sENID = (String) xmlFlag.get("en_id");
		String sIsEnd = "1";

		try {
			// 更改单据状态
			sql = "update untax_collection\n   set ";
			// The column name is taken from flagfield and placed into the SQL text; only the value
			// is bound. flagfield without flagvalue throws NullPointerException.
			if(xmlFlag.get("flagfield")!=null) {
				sql +=xmlFlag.get("flagfield").toString()+" = ?,\n";
				params.add(xmlFlag.get("flagvalue").toString());
			}
			// The date column gets the current time when flagvalue is "1" and an empty string for
			// any other value, so cancelling a return writes ''.
			if (xmlFlag.get("flagfielddate") != null && xmlFlag.get("flagvalue") != null)
				sql += xmlFlag.get("flagfielddate").toString()+" = '"+ 
				(xmlFlag.get("flagvalue").toString().equals("1")?DateTimeUtils.getNowStrTime():"")+"',\n";
			// isend is always written, so with no flagfield the update still touches that column.
			sql+="   isend=" + sIsEnd+" where chr_id=?";
			params.add(guidMain);
			Log.debug(sql);
			dao.executeBySql(sql, params.toArray());

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e; // 继续向前台抛出异常
		}
	}

	/**
	 * 描述：读取动态流程
	 * 
	 * @param xmlDb
	 * @throws Exception
	 *             处理过程：
	 */
	public XMLData getTask(XMLData xmlDb) throws Exception {
		// No database access; the workflow task is looked up by ModuleID alone.
		String MoudleID = (String) xmlDb.get("ModuleID");
		return UnTaxWorkFlow.getTask(MoudleID);
	}
	
	/**
	 * Marks a notice erased with the current time, then queues a bank-check record only for an
	 * unpaid notice that has already been sent.
	 */
	public void EraseCollectList(XMLData xmlDb) throws Exception {
		String sql = null; // SQL语句变量

		try {
			String guidMain = xmlDb.get("main_id").toString();
			String MoudleID = (String) xmlDb.get("ModuleID");
			String sENID = (String) xmlDb.get("en_id");
			sql=
			"update untax_collection\n" +
			"   set EraseFlag=1,EraseDate='" + DateTimeUtils.getNowStrTime()+"'\n" +
			" where chr_id='"+guidMain+"'";
			Log.debug(sql);
			dao.executeBySql(sql);
			
//			若作废是已发送状态，通知银行，“未缴款交易”
			sql=" insert into untax_bank_checkhistory" +
					" (  opera_code,key_id1,key_id2,key_id3,key_id4,key_id5," +
					"  info_flag,remark,typeflag,create_date,bank_code) " +
					"  select '820101',chr_id,null,null,null,null," +
					" 2,null,1,'"+DateTimeUtils.getNowStrTime()+"',excbank_code" +
					" from vw_untax_collect_incomebank " +
					" where chr_id='"+guidMain+"' and payflag=0 and is_send=1";
			// The insert takes its rows from a select on vw_untax_collect_incomebank. When the
			// notice has payflag other than 0 or is_send other than 1, the select returns nothing
			// and no row is added.
			dao.executeBySql(sql);

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e; // 继续向前台抛出异常
		}

	}

	
	/**
	 * Clears the erase flag and its date for one notice, then calls setGatherBillNoState for that
	 * id.
	 */
	public void CancelEraseCollectList(XMLData xmlDb) throws Exception {
		String sql = null; // SQL语句变量

		try {
			String guidMain = xmlDb.get("main_id").toString();
			String MoudleID = (String) xmlDb.get("ModuleID");
			String ActionType = "RECALL";
			String sENID = (String) xmlDb.get("en_id");
			sql=
			"update untax_collection\n" +
			"   set EraseFlag=0,EraseDate=null\n" +
			" where chr_id='"+guidMain+"'";
			Log.debug(sql);
			dao.executeBySql(sql);
			setGatherBillNoState(guidMain,"is_used",1);//恢复占用

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e; // 继续向前台抛出异常
		}

	}
	
	/**
	 * 回执
	 * @param xmlDb
	 * @throws Exception
	 */
	public void ReturnList(XMLData xmlDb) throws Exception {

		// One flag record is built once and reused, with only en_id and main_id changing per id.
		// Each id gets its own update, so earlier updates have already run when a later one fails.
		try {
			XMLData xmlFlag = new XMLData();
			
			xmlFlag.put("ModuleID", xmlDb.get("ModuleID"));
			xmlFlag.put("ActionType", "NEXT");
			xmlFlag.put("OperMemo", "回执");
			xmlFlag.put("flagfield", "returnflag");
			xmlFlag.put("flagvalue", "1");
			xmlFlag.put("flagfielddate", "returndate");
			
			// main_ids and en_ids must both be String arrays, read in parallel. An en_ids array
			// shorter than main_ids throws ArrayIndexOutOfBoundsException; if either is absent,
			// nothing is updated.
			if (xmlDb.get("main_ids") != null && xmlDb.get("en_ids") != null) {
				String[] s_Ids = (String[]) xmlDb.get("main_ids");
				String[] s_Enids = (String[]) xmlDb.get("en_ids");
				for (int i=0;i<s_Ids.length;i++){
					xmlFlag.put("en_id", s_Enids[i]);
					xmlFlag.put("main_id", s_Ids[i]);
					setCollectionFlag(xmlFlag);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e; // 继续向前台抛出异常
		}

	}
	
	/**
	 * 取消回执
	 * @param xmlDb
	 * @throws Exception
	 */
	public void CancelReturnList(XMLData xmlDb) throws Exception {

		// Mirrors ReturnList with flagvalue "0", so returnflag becomes 0 and returndate becomes an
		// empty string.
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
				for (int i=0;i<s_Ids.length;i++){
					xmlFlag.put("main_id", s_Ids[i]);
					xmlFlag.put("en_ids", s_Enids[i]);
					setCollectionFlag(xmlFlag);
				}
				
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e; // 继续向前台抛出异常
		}

	}
	
	/**
	 * 描述：读取门诊收款单据票据绑定明细
	 * 
	 * @param id
	 * @throws Exception
	 *             处理过程： 1、读取门诊收款单据票据绑定明细
	 */
	// 读取门诊收款单据票据绑定明细
	public List getCollectBillAllotList(String id) throws Exception {

		// Only allotments whose bill type exists in untax_billname with is_deleted=0 are returned.
		String str_Sql = ""; // SQL语句变量

		try {
			// SQL语句部分
			// 初始化查询
			str_Sql = "select cb.chr_id,\n" +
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
					"  and cb.collect_id='" + id + "'";
			Log.debug(str_Sql);
			// 进行查询
			return dao.findBySql(str_Sql);

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e; // 继续向前台抛出异常
		}
	}

	/**
	 * 描述：读取门诊收款单据票据绑定明细
	 * 包括汇总和手工录入的集合
	 * 
	 * @param id
	 * @throws Exception
	 *             处理过程： 1、读取门诊收款单据票据绑定明细
	 */
	// 读取门诊收款单据票据绑定明细
	public List getCollectBillAllotListforShow(String id) throws Exception {

		// union all joins manual allotments to rows derived from gather records. Each gather
		// detail line becomes its own row, with the gather's flow number as both start and end and
		// that line's chargemoney as bill_money. A gather with three detail lines therefore shows
		// three rows.
		String str_Sql = ""; // SQL语句变量

		try {
			// SQL语句部分
			// 初始化查询
			str_Sql = "select cb.chr_id,\n" +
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
					"  and cb.collect_id='" + id + "'" +
					"  union all \n " +
					" select cg.chr_id,\n" +
					"       cg.collect_id,\n" +
					"       cg.billtype_id,\n" +
					"       bill.chr_code billtype_code,\n" +
					"       bill.chr_name billtype_name,\n" +
					"       cg.flow_bill_no bg_bill_no,\n" +
					"       cg.flow_bill_no en_bill_no,\n" +
					"       cg_del.chargemoney bill_money\n" +
					"  from untax_collection_gather cg," +
					"untax_collection_gather_detail cg_del, untax_billname bill\n" +
					" where cg.billtype_id = bill.chr_id and cg.chr_id=cg_del.main_id\n" +
					"   and bill.is_deleted = 0 and cg.collect_id='"+id+"'";
			Log.debug(str_Sql);
			// 进行查询
			return dao.findBySql(str_Sql);

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e; // 继续向前台抛出异常
		}
	}

	/**
	 * 描述：读取门诊收款原始单据票据绑定明细
	 * 
	 * @param id
	 * @throws Exception
	 *             处理过程： 1、读取门诊收款单据票据绑定明细
	 */
	// 读取门诊收款原始单据票据绑定明细
	public List getCollectBillGatherList(String id) throws Exception {

		// Returns one row per gather record linked to the notice, with bill_money summed over its
		// details. This differs from getCollectBillAllotListforShow, which gives one row per
		// detail line.
		String str_Sql = ""; // SQL语句变量

		try {
			// SQL语句部分
			// 初始化查询
			str_Sql = "select cb.chr_id,\n" +
					"       cb.collect_id,\n" +
					"       cb.billtype_id,\n" +
					"       ub.chr_code billtype_code,\n" +
					"       ub.chr_name billtype_name,\n" +
					"       cb.flow_bill_no bg_bill_no,\n" +
					"       cb.flow_bill_no en_bill_no,\n" +
					"       (select sum(chargemoney) from untax_collection_gather_detail where main_id=cb.chr_id) bill_money\n" +
					"  from untax_collection_gather cb,\n" +
					"       untax_billname ub\n" +
					" where cb.billtype_id=ub.chr_id " +
					"  and ub.is_deleted=0 " +
					"  and cb.collect_id='" + id + "'";
			Log.debug(str_Sql);
			// 进行查询
			return dao.findBySql(str_Sql);

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e; // 继续向前台抛出异常
		}
	}

	/**
	 * 描述：打印缴款单据
	 * 
	 * @param xmlDb
	 * @throws Exception
	 *             处理过程： 1、打印单据
	 */
	public void PrintCollect(XMLData xmlDb) throws Exception {
		String sql = null; // SQL语句变量

		// main_id is required and is read outside the try block.
		String guidMain = xmlDb.get("main_id").toString();
		String sIsEnd = "1";
		String billtype_id = (String)xmlDb.get("billtype_id");
		String bill_no = (String)xmlDb.get("bill_no");
		String flow_bill_no = (String)xmlDb.get("flow_bill_no");

		try {

			// The check code is computed before the two validations and is written to verify_no by
			// the update below.
			String fullCheckCode=BackgroundUtil.getFullCheckCode(dao,guidMain,bill_no);
			//检查缴款通知单号码的唯一性，不能重复使用
			String sql1 = "Select null from untax_collection where req_bill_no='"+bill_no+"' and printflag=1 and isnotice=1 and req_billtype_id='"+billtype_id+"'";
			// Rejects the number if any printed notice of the same bill type already uses it.
			Log.debug(sql1);
			List l_billNo = dao.findBySql(sql1);
			if(l_billNo.size()>0){
				throw new Exception("该单号已被使用！");
			}
			
			//检查收款通知单号的合法性，单号是否是当前收款员可使用的
			sql1 = "select null from untax_0_billdistribute a,untax_0_billdistribute_list b " +
					"where a.chr_id=b.main_id and to_number('"+flow_bill_no+"') between to_number(b.bgn_bill_no) and to_number(b.end_bill_no)" +
					"and a.billdistributer='"+SessionUtil.getUserInfoContext().getUserID()+"'";
			// The flow number must fall within at least one range distributed to the current user;
			// for example, range 1000 to 1999 accepts 1500. A non-numeric flow number makes
			// to_number fail in the database.
			List can_useNo = dao.findBySql(sql1);
			if(can_useNo.size()<=0){
				throw new Exception("该通知单号不可用，请检查！");
			}
			
			// 对单据进行打印
			sql = 
				"update untax_collection\n" +
				"   set req_bill_no='"+bill_no+"',req_flow_bill_no='"+flow_bill_no+"',\n"+
				"       printflag=1,printdate='"+DateTimeUtils.getNowStrTime()+"',"+
				"   verify_no='"+fullCheckCode+"',isend="+
				sIsEnd+" where chr_id='"+guidMain+"'";
			// Stores both numbers, sets printflag=1 with the print time, and saves the check code.
			Log.debug(sql);
			dao.executeBySql(sql);
			
//			设置原始票据占用
			setGatherBillNoState(guidMain,"is_used",1);

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e; // 继续向前台抛出异常
		}
	}

	/**
	 * 设置原始票据占用（当前不做处理）
	 * 
	 * @param Collect_ID
	 * @param State
	 * @param iType
	 * @throws Exception
	 */
	private void setGatherBillNoState(String Collect_ID, String State, int iType)
			throws Exception {
	}
	
	/**
	 * 获取门诊收款汇总单据票据种类中明细票据的行数
	 */
	public int getBillTypeInfoRows(String str_id) throws Exception{
		// A missing bill type row, a null or empty value, zero or a negative value all end in the
		// exception below. A non-numeric value throws NumberFormatException instead.
		int INFOROWS=0;
		String queryRowNumSQL="select inforows from untax_billname where CHR_ID='"+str_id+"'";
		List dataList = dao.findBySql(queryRowNumSQL);
		if(dataList!=null && dataList.size()>0){
			Object infoRows = ((XMLData)dataList.get(0)).get("inforows");
			if(infoRows!=null && infoRows.toString().length()>0){
				INFOROWS = Integer.parseInt(infoRows.toString());
			}
		}
		if(INFOROWS<=0)
			throw new Exception("请正确设置汇总的票据样式明细行数！");
		return INFOROWS;
	}
	
	/**
	 * 描述：门诊收款汇总单据
	 * 
	 * @param ModuleID
	 * @param v_Ids
	 * @param billTypeId
	 * @throws Exception
	 * 返回生成的汇总缴款书数量
	 */
	//门诊收款汇总单据
	public int BuildTotalCollect(String ModuleID,Vector v_Ids,String billTypeId) throws Exception {
		int iBuildTotal = 0;
		// Reads the per-notice line limit first, so a bad bill-type setup fails before any insert.
		int INFOROWS=getBillTypeInfoRows(billTypeId);
		//当前操作员姓名
		XMLData xmlTemp=BackgroundUtil.getUserInfo(dao,SessionUtil.getUserInfoContext().getUserID());
		// The operator name becomes inputername on every generated header, or an empty string when
		// no user record is found.
		String sUserName=xmlTemp==null?"":(String)xmlTemp.get("user_name");
		
		StringBuffer sMakeSql = new StringBuffer();
		String sFilterIDs="";
		// The template starts with " union all \n", 12 characters, followed by four spaces. The
		// substring(15) below strips those 12 characters and three of the spaces, so the first
		// segment is a plain select. Only printed, uncollected, non-erased gather rows qualify.
		String sTempletSql=
			" union all \n"+
			"    select c.chr_id,\n" +
			"       c.billtype_id,\n" +
			"       c.bill_no,\n" +
			"       c.en_id,\n" +
			"       c.consign_en_id,\n" +
			"       c.pm_id,\n" +
			"       c.cheque_no,\n" +
			"       c.makedate,\n" +
			"       c.payerid,\n" +
			"       c.payer,\n" +
			"       c.payeraccount,\n" +
			"       c.payerbank,\n" +
			"       c.receiverid,\n" +
			"       c.receiver,\n" +
			"       c.receiveraccount,\n" +
			"       c.receiverbank,\n" +
			"       c.isconsign,\n" +
			"       c.inputername,\n" +
			"       c.remark\n" +
			" from untax_collection_gather c where printflag=1 and collectflag=0 and eraseflag=0 ";

		// 每20个单据编号拼成一段查询，避免in列表过长
		for (int i = 0; i < v_Ids.size(); i++) {
			// The flush check runs before the current id is appended. With 45 ids, the chunks are
			// ids 0–18 (flushed at i=19), ids 19–38 (flushed at i=39), and ids 39–44 after the
			// loop. substring(1) drops the leading comma.
			if ((i + 1) % 20 == 0) {
				sMakeSql.append(sTempletSql+" and chr_id in (" + sFilterIDs.substring(1) + ") \n");
				sFilterIDs = "";
			}
			sFilterIDs += ",'" + v_Ids.get(i) + "'";
		}
		if (!sFilterIDs.equals(""))
			sMakeSql.append(sTempletSql+" and chr_id in (" + sFilterIDs.substring(1) + ") \n");
		// An empty id vector keeps the unfiltered template, so every printed, uncollected,
		// non-erased gather row is selected.
		if (sMakeSql.toString().equals(""))
			sMakeSql.append(sTempletSql);

		// Sorting by the grouping key puts rows of one group next to each other. The loop compares
		// only consecutive rows.
		String sCollectSql =" select t.* from ("+sMakeSql.toString().substring(15)+") t order by t.billtype_id,t.pm_id,t.en_id,t.consign_en_id,t.receiverid";
		Log.debug(sCollectSql);
		// This query runs outside the try, so a failure here is not followed by the SQL printout.
		List lstMake = dao.findBySql(sCollectSql);

		String sql = null; // SQL语句变量
		try { // 对符合条件的单据进行循环汇总
			String guidMain="";
			String sIsEnd = "1";
			XMLData dataPrior = null;
			XMLData dataNext = null;
			// Holds the distinct incitemid values already placed on the current summary. Its size
			// is that summary's count of detail lines.
			Vector v_SumInfo=new Vector();
			// Starts as "1" so the first rows are not forced apart. Each new header resets it from
			// that row's pay mode. While it is not "1", every following row starts a new summary.
			String is_Cash="1";//现金支付
			for (int i = 0; i < lstMake.size(); i++) {
				// dataPrior is the row from the previous iteration; on a retry triggered by i-- it
				// is the same row again.
				dataPrior=dataNext;
				dataNext = (XMLData) lstMake.get(i);
				
				boolean isNew=false;
				
				 // A new header is written for the first row, when any grouping key changes, when
				 // the pay mode is not cash, or when the line count already exceeds INFOROWS. A
				 // null key on the previous row throws NullPointerException.
				 if(dataPrior==null ||
					!dataPrior.get("billtype_id").equals(dataNext.get("billtype_id"))||
					!dataPrior.get("pm_id").equals(dataNext.get("pm_id"))||
					!is_Cash.equals("1")||
					!dataPrior.get("en_id").equals(dataNext.get("en_id"))||
					!dataPrior.get("consign_en_id").equals(dataNext.get("consign_en_id"))||
					!dataPrior.get("receiverid").equals(dataNext.get("receiverid"))||
					v_SumInfo.size()>INFOROWS){//生成汇总缴款书
				
					String sENID=(String)dataNext.get("en_id");
					// The header reuses the chr_id of the gather row that opens the group as its
					// own id.
					guidMain=(String)dataNext.get("chr_id");

					String RCID = "";
					
					// For cash pay modes, the payer becomes the entity's name and the payer id,
					// account and bank are blanked. This modifies the list element in place.
					XMLData xmlPaymode=BackgroundUtil.getPayMode(dao, (String)dataNext.get("pm_id"));
					is_Cash=Util.UIValueToDBValue(xmlPaymode.get("is_cash"), "0");
					if(is_Cash.equals("1")){
						dataNext.put("payerid","");
						dataNext.put("payer", BackgroundUtil.getIENInfo(dao,(String)dataNext.get("en_id")).get("chr_name"));
						dataNext.put("payeraccount","");
						dataNext.put("payerbank","");
					}

					// Generated headers have null bill numbers, receivetype 2, AutoCollectFlag 1
					// and today's date as makedate. The bill type comes from the argument, not
					// from the row.
					sql= 
					"insert into untax_collection\n" +
					"  (set_year, chr_id, rg_code, create_user, create_date, lastest_op_user, lastest_op_date,  req_billtype_id, req_bill_no, req_flow_bill_no, verify_no, receivetype, consignee_en_id, consign_en_id, pm_id,\n" +
					"  cheque_no, makedate, payerid, payer, payeraccount, payerbank,\n" +
					"  receiverid, receiver, receiveraccount, receiverbank, isconsign,\n" +
					"  AutoCollectFlag, inputername, org_type,\n" +
					"  remark, belong_org, rcid, isend, isnotice)\n" +
					"values\n" +
					"  ("+SessionUtil.getUserInfoContext().getSetYear()+",\n" +
					"  '" + guidMain + "', '" + SessionUtil.getUserInfoContext().getCurrRegion()+"',\n" +
					"  '" + SessionUtil.getUserInfoContext().getUserID()+"','" + DateTimeUtils.getNowStrTime()+"',"+
					"  '" + SessionUtil.getUserInfoContext().getUserID()+"','" + DateTimeUtils.getNowStrTime()+"',"+
					"  '" + billTypeId+"',null, null, null,2,\n" +
					"  '"+ sENID + "', '"+dataNext.get("consign_en_id").toString() + "', '" +dataNext.get("pm_id").toString()+"',\n" +
					"  '" + Util.UIValueToDBValue(dataNext.get("cheque_no"),"")+"', '" +DateTimeUtils.getNowStrDate()+"',\n" +
					"  '" +Util.UIValueToDBValue(dataNext.get("payerid"),"")+"', '"+Util.UIValueToDBValue(dataNext.get("payer"),"")+"',\n" +
					"  '" +Util.UIValueToDBValue(dataNext.get("payeraccount"),"")+"', '"+Util.UIValueToDBValue(dataNext.get("payerbank"),"")+"',"+
					"  '" +Util.UIValueToDBValue(dataNext.get("receiverid"),"")+"', '"+Util.UIValueToDBValue(dataNext.get("receiver"),"")+"',\n" +
					"  '"+ Util.UIValueToDBValue(dataNext.get("receiveraccount"),"")+"', '"+Util.UIValueToDBValue(dataNext.get("receiverbank"),"")+"',"+
					"  '"+ Util.UIValueToDBValue(dataNext.get("isconsign"),"")+"', "+
					"  1,'"+sUserName+"', \n" +
					"  '" + SessionUtil.getUserInfoContext().getOrgType()+"', '"+Util.UIValueToDBValue(dataNext.get("remark"),"")+"',"+
					"  '" + SessionUtil.getUserInfoContext().getBelongOrg()+"','" + RCID + "'," + sIsEnd + ",1)"; 
					Log.debug(sql);
					dao.executeBySql(sql);
					
					// Counts headers written; this count is the method's return value.
					iBuildTotal++;
					isNew=true;
					//计费单位清空重填
					v_SumInfo.clear();
				}
				
				
				//汇总生成明细数据
				sql = "select unititem_id,incitemid,max(measure) measure,sum(chargenum) chargenum,\n" +
						" max(chargestandard) chargestandard,sum(chargemoney) chargemoney \n" +
						" from untax_collection_gather_detail \n"+
						" where main_id='"+dataNext.get("chr_id")+"' group by unititem_id,incitemid";
				// Gather details are merged per unititem_id and incitemid: counts and money are
				// summed, and the largest measure and standard are kept.
				Log.debug(sql);
				List lstInfo=dao.findBySql(sql);
				// Statements are collected first and run only if the line count stays within the
				// limit.
				List lstSql=new ArrayList();
				for(int j=0;j<lstInfo.size();j++){
					XMLData xmlInfo=(XMLData)lstInfo.get(j);
					// An income item already on the summary adds this row's money and count to the
					// existing line, matched by unititem_id. A new item is recorded and inserted
					// as a new line.
					if(v_SumInfo.indexOf(xmlInfo.get("incitemid").toString())>=0){
						sql=" update untax_collectiondetail set chargemoney=chargemoney+"+Util.UIValueToDBValue(xmlInfo.get("chargemoney"),"0")+
						" ,chargenum=chargenum+"+Util.UIValueToDBValue(xmlInfo.get("chargenum"),"0")+
						" where main_id='"+guidMain+"' and unititem_id='"+Util.UIValueToDBValue(xmlInfo.get("unititem_id"),"")+"'";
					}else{
						v_SumInfo.add(xmlInfo.get("incitemid").toString());
						sql=
							"insert into untax_collectiondetail\n" +
							"  (chr_id, main_id, unititem_id, incitemid, measure, chargenum, chargestandard, chargemoney)\n" +
							" values \n" +
							"  ('"+ com.milatec.pf.util.UUIDRandom.generate()+"', '"+ guidMain+ "','"+xmlInfo.get("unititem_id").toString()+"',\n"+
							" '" +xmlInfo.get("incitemid").toString()+ "', '" +Util.UIValueToDBValue(xmlInfo.get("measure"),"") + "'"+ ","+
							" " +xmlInfo.get("chargenum").toString()+ ", '" +Util.UIValueToDBValue(xmlInfo.get("chargestandard"),"") + "'"+ ","+
							" " +xmlInfo.get("chargemoney").toString()+ ")";
					}
					Log.debug(sql);
					lstSql.add(sql);
				}
				//汇总次数不超过每页的行数，才执行
				if(v_SumInfo.size()<=INFOROWS){
					for(int k=0;k<lstSql.size();k++)
						dao.executeBySql((String)lstSql.get(k));
					// 更新无主收款单据
					sql = " update untax_collection_gather set collect_id='"+guidMain+"',"+
							"collectflag=1,collectdate='" + DateTimeUtils.getNowStrTime() + "'\n" +
							" where chr_id='"+ dataNext.get("chr_id").toString() + "'";
					// Linking the gather row through collect_id and setting collectflag=1 keeps it
					// out of later runs, whose template requires collectflag=0.
					Log.debug(sql);
					dao.executeBySql(sql);
				}else{
					if(isNew){
						throw new Exception("票号为["+dataNext.get("bill_no").toString()+"]的明细行数已超出目标缴款书设定的最大行数，不能汇总，请核实！");
					}else{
						i--;
					}
				}
			}

			// Returns how many summary headers were inserted; zero when no gather row matched.
			return iBuildTotal;

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e; // 继续向前台抛出异常
		}
	}
	
	/**
	 * 获取门诊收款汇总，有效票据的种类
	 * */
	public String getBillType(){
		// Returns a SQL fragment, starting with " and", that limits chr_id to bill types whose
		// isnotice is 0. It runs no query itself.
		return " and chr_id in (\n" +
				"select billtype_id from untax_billname \n" +
				" where isnotice=0)";
	}
}
