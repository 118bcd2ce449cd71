/*
 * Keeps payment documents in two tables, a header row in untax_collection and line rows in
 * untax_collectiondetail keyed by the header's chr_id. It builds SQL text and runs it through the
 * injected GeneralDAO. SaveDb routes each save by savetype to Add, Mod or del; Add and Mod write
 * the header and then one line row per element of info. getCollectionList returns one page of
 * headers filtered for the session user, and getDetailList returns a document's lines. The
 * remaining methods move a document through printing, reprinting, erasing and receipt by updating
 * flag and date columns, and all of them need setDao to have run first.
 */
package com.milatec.untax.straightdeal.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.straightdeal.ibs.IBS_ImmeIn;
import com.milatec.untax.util.BackgroundUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.UnTaxWorkFlow;
import com.milatec.untax.util.Util;

import java.util.ArrayList;
import java.util.List;

public class BS_ImmeIn_BO implements IBS_ImmeIn {


	/**
	 * Injected through setDao and used by every query and update, so any call made before
	 * injection fails with a NullPointerException.
	 */
	private GeneralDAO dao;

    
	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	/**
	 * Doubles each single quote so a value stays inside its quoted SQL literal, for example it's
	 * becomes it''s. A null input returns null, which string concatenation then writes as the text
	 * null.
	 */
	private static String sqlStr(String s) {
		return s == null ? null : s.replace("'", "''");
	}
    
	/**
	 * Returns the header key of the saved document. On add, renew and switch the key is created
	 * here before Add runs, so the header and all its lines share it. A savetype matching no
	 * branch writes nothing but still reads main_id, and a missing key then throws. Every failure
	 * is printed and rethrown unchanged.
	 */
	public String SaveDb(XMLData data, List info)throws Exception{//数据保存
		String s_Result = "-1";
		try {
			if (data.get("savetype") == null) {
				throw new Exception("内部数据保存类型没有设置，请检查！");
			}
			else if (data.get("savetype").toString().equalsIgnoreCase("add")||data.get("savetype").toString().equalsIgnoreCase("renew")||data.get("savetype").toString().equalsIgnoreCase("switch")) {
	        	// Any main_id sent by the caller is overwritten, so callers must take the new key
	        	// from the return value.
	        	data.put("main_id",UUIDRandom.generate());
	            Add(data, info); //新增
	        }
			else if (data.get("savetype").toString().equalsIgnoreCase("mod")) {//修改
				Mod(data, info);
	        }
			else if (data.get("savetype").toString().equalsIgnoreCase("del")) { //删除
				del(data, info);
			}
			s_Result = data.get("main_id").toString();
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return s_Result;
	}
     
	 /**
	 * 缴款单据删除
	 */
	private void del(XMLData data, List info)throws Exception{
		String sql = null;
		try {
			String guidMain = data.get("main_id").toString();
			// The header must exist exactly once. A printed document (printflag 1) that is not a
			// late entry (lateflag 0) cannot be deleted, while a printed late entry can.
			sql = "select en_id,billtype_id,flow_bill_no,printflag,lateflag from untax_collection where chr_id='"+guidMain+"'";
			List rs=dao.findBySql(sql);
			if(rs==null||rs.size()!=1){
				throw new Exception("内部数据错误，没有找到相关单据！" );
			}
			if(((XMLData)rs.get(0)).get("printflag").toString().equals("1")&&((XMLData)rs.get(0)).get("lateflag").toString().equals("0")){
				throw new Exception("当前缴款单据已经打印，您不可以删除");
			}
			// Lines are removed before their header, so a failure between the two statements
			// leaves a header without lines rather than lines without a header.
			sql = "delete from untax_collectiondetail where main_id='" + guidMain+"'";
			Log.debug(sql);
			dao.executeBySql(sql);
			//删除缴款单据主表
			sql = "delete from untax_collection where chr_id='" + guidMain+"'";
			Log.debug(sql);
			dao.executeBySql(sql);
		}
		catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e;
		}
	}
	
	/**
	 * 缴款单据修改
	 */
	private void Mod(XMLData data, List info)throws Exception{
		String sql = null;
		try {
			String guidMain = data.get("main_id").toString();
			// Applies the same existence and printed-state guard as deletion before anything is
			// changed.
			sql = "select billtype_id,flow_bill_no,printflag,lateflag from untax_collection where chr_id='" + guidMain+"'";
			List rs=dao.findBySql(sql);
			String sPrintFlag = "0";
			String sEnId = (String) data.get("en_id");
			if(rs==null||rs.size()!=1){
				throw new Exception("内部数据错误，没有找到相关单据！" );
			}
			sPrintFlag = (((XMLData)rs.get(0)).get("printflag").toString());
			if (sPrintFlag.equals("1")&&((XMLData)rs.get(0)).get("lateflag").toString().equals("0")) {
				throw new Exception("当前缴款单据已经打印，您不可以修改");
			}
			//修改账户表
			String RCID="";
			// Every edit resets rcid to an empty string and sets isend to 1, whatever values the
			// row held before.
			String sIsEnd = "1";
			// Overwrites every editable column from data. consignee_en_id receives the same en_id
			// value. Each other key is read with toString, so every key must be present; a missing
			// key throws and surfaces as the generic failure message below.
			sql = "update untax_collection\n" +
			"   set lastest_op_user = '" + SessionUtil.getUserInfoContext().getUserID() + "',\n" +
			"       lastest_op_date = '" + DateTimeUtils.getNowStrTime() + "',\n" +
			"       billtype_id = '" + sqlStr(data.get("billtype_id").toString()) + "',\n" +
			"       bill_no = '" + sqlStr(data.get("bill_no").toString()) + "',\n" +
			"       flow_bill_no = '" + sqlStr(data.get("flow_bill_no").toString()) + "',\n" +
			"       verify_no = '" + sqlStr(data.get("verify_no").toString()) + "',\n" +
			"       en_id = '" + sqlStr(data.get("en_id").toString()) + "',\n" +
			"       consignee_en_id = '" + sqlStr(data.get("en_id").toString()) + "',\n"+
			"       consign_en_id = '" + sqlStr(Util.UIValueToDBValue(data.get("consign_en_id"),"")) + "',\n"+
			"       pm_id = '" + sqlStr(data.get("pm_id").toString()) + "',\n" +
			"       cheque_no = '" + sqlStr(data.get("cheque_no").toString()) + "',\n" +
			"       makedate = '" + sqlStr(data.get("makedate").toString()) + "',\n" +
			"       payerid = '" + sqlStr(data.get("payerid").toString()) + "',\n" +
			"       payer = '" + sqlStr(data.get("payer").toString()) + "',\n" +
			"       payeraccount = '" + sqlStr(data.get("payeraccount").toString()) + "',\n" +
			"       payerbank = '" + sqlStr(data.get("payerbank").toString()) + "',\n" +
			"       receiverid = '" + sqlStr(data.get("receiverid").toString()) + "',\n" +
			"       receiver = '" + sqlStr(data.get("receiver").toString()) + "',\n" +
			"       receiveraccount = '" + sqlStr(data.get("receiveraccount").toString()) + "',\n" +
			"       receiverbank = '" + sqlStr(data.get("receiverbank").toString()) + "',\n" +
			"       isconsign = '" + sqlStr(data.get("isconsign").toString()) + "',\n" +
			"       receivetype = '" + sqlStr(data.get("receivetype").toString()) + "',\n" +
			"       inputername = '" + sqlStr(data.get("inputername").toString()) + "',\n" ;
			sql += "       remark = '" + sqlStr(data.get("remark").toString()) + "',\n";
			// org_type and belong_org are taken from the current session, so after an edit they
			// reflect the editing user rather than the creator.
			sql += "       org_type = '" + SessionUtil.getUserInfoContext().getOrgType() + "',\n" ;
			sql += "       belong_org = '" + SessionUtil.getUserInfoContext().getBelongOrg()+"',\n";
			sql +=	"       rcid = '"+RCID+"',\n"+
					"       isend = "+sIsEnd+"\n"+
					" where chr_id='" + guidMain+"'";
        	Log.debug(sql);
        	dao.executeBySql(sql);
        	//删除账户详情
        	sql = "delete from untax_collectiondetail where main_id='" + guidMain+"'";
			Log.debug(sql);
        	dao.executeBySql(sql);
        	//插入账户详情
        	for (int i = 0; i < info.size() && info.size() > 0; i++) {
        		XMLData infodata = (XMLData) info.get(i); 
        		//插入缴款单据详情表
        		sql = "insert into untax_collectiondetail\n" +
        		"  (chr_id, main_id, unititem_id, incitemid, measure, chargenum, chargestandard, chargemoney)\n"+
        		"values\n" +
        		"  ('" + UUIDRandom.generate() + "', '" + guidMain + "'" + "," +
        		"'" + Util.UIValueToDBValue(infodata.get("unititem_id"), "") + "', \n"+
        		" '" + infodata.get("incitemid").toString() + "', '" + Util.UIValueToDBValue(infodata.get("measure"), "") + "',"+
        		" " + infodata.get("chargenum").toString() + ", '" + Util.UIValueToDBValue(infodata.get("chargestandard"), "") + "',"+
        		" " + infodata.get("chargemoney").toString() + ""+
        		")";
				Log.debug(sql);
	        	dao.executeBySql(sql);
        	}
		}
		catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sql);
			// The original exception is printed and then replaced, so callers receive only this
			// fixed message.
			throw new Exception("修改失败,请刷新数据后再操作!");
		}
	}
	//新增
	public void Add(XMLData data, List info)throws Exception{
		//1.数据有效性判断
		//2.插入表
		String sql = null;
		try {
			// main_id must already be set; SaveDb does this before calling.
			String guidMain = (String) data.get("main_id");//主表主键
			String ModuleID = (String) data.get("ModuleID");//数据模块标识
			String sENID = (String) data.get("en_id"); //关联的纳税人ID		
			String RCID="";
			String sIsEnd = "1";
			// savetype decides the flags. For add, lateflag is 0 and printflag is 0. For renew,
			// lateflag is 1 and printflag is 1. For switch, lateflag is 0, printflag is 1, and the
			// two switch columns are added.
			String sLateFlag = data.get("savetype").toString().equalsIgnoreCase("renew")?"1":"0";
			String sPrintFlag = data.get("savetype").toString().equalsIgnoreCase("add")?"0":"1";
			String sInsertList = data.get("savetype").toString().equalsIgnoreCase("switch")?",switch_type,switch_id":"";
			// switch_type goes in unquoted and defaults to SQL null when absent; switch_id goes in
			// quoted and defaults to an empty string. The leading commas let both lists be
			// appended straight after isend.
			String sValueList = data.get("savetype").toString().equalsIgnoreCase("switch")?","+Util.UIValueToDBValue(data.get("switch_type"), "null")+",'" + Util.UIValueToDBValue(data.get("switch_id"), "") + "'":"";
			// A document saved as already printed (renew or switch) must carry both bill_no and
			// flow_bill_no.
			if (sPrintFlag.equals("1")&&("".equals(data.get("bill_no").toString())||"".equals(data.get("flow_bill_no").toString()))) {//续打时，主表flow_bill_no必须有值，不能为空
				throw new Exception("该缴款书票号为空，不能保存！");
			}
			//插入账户表
			sql = "insert into untax_collection\n" +
			"  (set_year, chr_id, rg_code, create_user, create_date, lastest_op_user, lastest_op_date, "+
			" billtype_id, bill_no, flow_bill_no, verify_no, en_id, consignee_en_id, consign_en_id, pm_id,\n" +
			"  cheque_no, makedate, payerid, payer, payeraccount, payerbank,\n" + 
			"  receiverid, receiver, receiveraccount, receiverbank, isconsign,\n" +
			"  receivetype, inputername, printdate,\n"+
			"  payflag, returnflag, eraseflag, lateflag, printflag, org_type,\n" +
			"  remark, belong_org, rcid, isend"+sInsertList+")\n" +
			"values\n" +
			"  ("+SessionUtil.getUserInfoContext().getSetYear()+",\n" +
			"  '" + guidMain + "', '" + SessionUtil.getUserInfoContext().getCurrRegion() + "',\n" +
			"  '" + SessionUtil.getUserInfoContext().getUserID() + "','" + DateTimeUtils.getNowStrTime() + "'," +
			"  '" + SessionUtil.getUserInfoContext().getUserID() + "','" + DateTimeUtils.getNowStrTime() + "',\n" +
			"  '" + sqlStr(data.get("billtype_id").toString()) + "', '" + sqlStr(data.get("bill_no").toString()) + "',\n" +
			"  '" + sqlStr(data.get("flow_bill_no").toString()) + "', '" + sqlStr(data.get("verify_no").toString()) + "',\n" +
			"  '" + sENID + "','" + sENID + "','" + sqlStr(Util.UIValueToDBValue(data.get("consign_en_id"),"")) + "', '" + sqlStr(data.get("pm_id").toString()) + "',\n" +
			"  '" + sqlStr(data.get("cheque_no").toString()) + "', '" + sqlStr(data.get("makedate").toString()) + "',\n" +
			"  '" + sqlStr(data.get("payerid").toString()) + "', '" + sqlStr(data.get("payer").toString()) + "',\n" +
			"  '" + sqlStr(data.get("payeraccount").toString()) + "', '" + sqlStr(data.get("payerbank").toString()) + "'," +
			"  '" + sqlStr(data.get("receiverid").toString()) + "', '" + sqlStr(data.get("receiver").toString()) + "',\n" +
			"  '" + sqlStr(data.get("receiveraccount").toString()) + "', '" + sqlStr(data.get("receiverbank").toString()) + "'," +
			"  '" + sqlStr(data.get("isconsign").toString()) + "', '" + sqlStr(data.get("receivetype").toString()) + "',\n" +
			"  '" + sqlStr(data.get("inputername").toString()) + "', '" + DateTimeUtils.getNowStrTime() + "',"+
			"0, 0, 0, " + sLateFlag + "," + sPrintFlag + ",\n" +
			"  '" + SessionUtil.getUserInfoContext().getOrgType() + "', '" + sqlStr(data.get("remark").toString()) + "',"+
			"  '" + SessionUtil.getUserInfoContext().getBelongOrg() + "','" + RCID + "'," + sIsEnd + sValueList + ")";
			Log.debug(sql);
			dao.executeBySql(sql);
			//插入账户详情
			for (int i = 0; i < info.size() && info.size() > 0; i++) {
	            XMLData infodata = (XMLData) info.get(i); 
				
				//插入缴款单据详情表
				sql = "insert into untax_collectiondetail\n" +
				"  (chr_id, main_id, unititem_id, incitemid, measure, chargenum, chargestandard, chargemoney)\n"+
				"values\n" +
				"  ('" + UUIDRandom.generate() + "', '" + guidMain + "'" + "," +
				"'" + Util.UIValueToDBValue(infodata.get("unititem_id"), "") + "', \n"+
				" '" + infodata.get("incitemid").toString() + "', '" + Util.UIValueToDBValue(infodata.get("measure"), "") + "',"+
				" " + infodata.get("chargenum").toString() + ", '" + Util.UIValueToDBValue(infodata.get("chargestandard"), "") + "',"+
				" " + infodata.get("chargemoney").toString() + ""+
				")";
				Log.debug(sql);
	        	dao.executeBySql(sql);
        	}
		}
		catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e;
		}
	}
	//查询缴款单据信息
	public List getCollectionList(XMLData xmlWhere)throws Exception{
		String str_Sql = "";
    	// Defaults are page 1 with 50 rows per page.
    	int iCurIndex = 1,iRows = 50;
    	String sWhere = "";
    	String ModuleID = "";
    	String sStatus = "";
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
        
        // Gives a half-open window on the row number. For example, pageIndex 3 with pageRows 20
        // gives 40 and 60, which keeps recno 41 to 60.
        int iBgnNum = iRows * (iCurIndex - 1);
        int iEndNum = iRows * iCurIndex;
		try {
			// The inner query numbers rows by newest lastest_op_date first. count(*) over(order by
			// 1) makes every row a peer, so each row carries the total number of matches. decode
			// turns flags into the strings true and false. For autocollectflag only 0 gives false,
			// so a null value gives true. summoney adds up the document's line amounts. The base
			// filter keeps non-notice rows of the session year whose en_id is linked to the
			// session user in untax_ienusermanage.
			str_Sql = "select * from (\n"+
					"select count(*) over(order by 1) countnum,       row_number() over(order by c.lastest_op_date desc) recno,c.chr_id,\n"+
					"       c.set_year,\n"+
					"       c.rg_code,\n"+
					"       c.create_user,\n"+
					"       c.create_date,\n"+
					"       c.lastest_op_user,\n"+
					"       c.lastest_op_date,\n"+
					"       c.billtype_id,\n"+
					"       c.bill_no,\n"+
					"       c.flow_bill_no,\n"+
					"       c.en_id,\n"+
					"       c.consign_en_id,\n"+
					"       c.pm_id,\n"+
					"       c.cheque_no,\n"+
					"       c.payer,\n"+
					"       c.payeraccount,\n"+
					"       c.payerbank,\n"+
					"       c.makedate,\n"+
					"       c.receiverid,\n"+
					"       c.receiver,\n"+
					"       c.payerid,\n"+
					"       c.receiveraccount,\n"+
					"       c.receiverbank,\n"+
					"       c.inputername,\n"+
					"       decode(c.printflag,1,'true','false') printflag,\n"+
					"       decode(c.isconsign,1,'true','false') isconsign,\n"+
					"       decode(c.payflag,1,'true','false') payflag,\n"+
					"       decode(c.checkearne,1,'true','false') checkearne,\n"+
					"       decode(c.returnflag,1,'true','false') returnflag,\n"+
					"       decode(c.eraseflag,1,'true','false') eraseflag,\n"+
					"       decode(c.lateflag,1,'true','false') lateflag,\n"+
					"       decode(c.autocollectflag,0,'false','true') autocollectflag,\n"+
					"       c.remark,\n"+
					"       c.org_type,\n"+
					"       c.belong_org,\n"+
					"       (select sum(chargemoney) from untax_collectiondetail where main_id=c.chr_id) summoney\n"+
					"  from untax_collection c where isnotice=0 and set_year="+SessionUtil.getUserInfoContext().getSetYear()+"\n"+
					" "+
					"  and exists (select null from untax_ienusermanage where ien_id=c.en_id and user_id='" + SessionUtil.getUserInfoContext().getUserID() +"')\n";
					
			// Each optional filter applies only when its key is present and not an empty string.
			// inputername and payer match by substring with quotes doubled.
			if (xmlWhere.get("main_id")!=null&&!xmlWhere.get("main_id").equals("")) {
				str_Sql+=" and chr_id='"+xmlWhere.get("main_id")+"'\n";
			}
			if (xmlWhere.get("billtype_id")!=null&&!xmlWhere.get("billtype_id").equals("")) {
				str_Sql+=" and billtype_id='"+xmlWhere.get("billtype_id")+"'\n";
			}
			if (xmlWhere.get("inputername")!=null&&!xmlWhere.get("inputername").equals("")) {
				str_Sql+=" and inputername like '%"+sqlStr(xmlWhere.get("inputername").toString())+"%'\n";
			}
			if (xmlWhere.get("payer")!=null&&!xmlWhere.get("payer").equals("")) {
				str_Sql+=" and payer like '%"+sqlStr(xmlWhere.get("payer").toString())+"%'\n";
			}
			if (xmlWhere.get("incitemid")!=null&&!xmlWhere.get("incitemid").equals("")) {
				str_Sql+=" and exists(select null from untax_collectiondetail \n"+
						" where main_id=c.chr_id and incitemid='"+xmlWhere.get("incitemid")+"')\n";
			}
			// An exact bill_no takes precedence over the range. The range is considered only when
			// both bound keys exist, and each bound applies only when it is non-empty.
			if (xmlWhere.get("bill_no")!=null&&!xmlWhere.get("bill_no").equals("")) {
				str_Sql+=" and bill_no='"+xmlWhere.get("bill_no")+"'\n";
			}
			else if (xmlWhere.get("bgnbillno")!=null&&xmlWhere.get("endbillno")!=null){
				if (!xmlWhere.get("bgnbillno").equals("")) {
					// flow_bill_no is converted with to_number, so stored values must be numeric
					// text. A null flow_bill_no counts as a very large number for the lower bound
					// and as 0 for the upper bound.
					str_Sql+=" and to_number(nvl(flow_bill_no,999999999999999999))>="+xmlWhere.get("bgnbillno").toString()+"\n";
				}
				if (!xmlWhere.get("endbillno").equals("")) {
					str_Sql+=" and to_number(nvl(flow_bill_no,0))<="+xmlWhere.get("endbillno").toString()+"\n";
				}
			}
			// Applies only when both dates are given, and compares them as inclusive strings
			// against makedate.
			if (xmlWhere.get("bgndate")!=null&&xmlWhere.get("enddate")!=null) {
				str_Sql+= " and makedate between '"+xmlWhere.get("bgndate").toString()+"' and '"+xmlWhere.get("enddate").toString()+"'\n";
			}
			// An incomestatus of "0" means no filter; any other value is compared unquoted.
			if (xmlWhere.get("incomestatus")!=null&&!"0".equals(xmlWhere.get("incomestatus"))) {
				str_Sql+= " and incomestatus="+xmlWhere.get("incomestatus")+"\n";
			}
			
			// The caller's Condition text is appended as it is, as one more predicate joined with
			// and.
			if (!sWhere.equals("")) {
				str_Sql += " and "+sWhere;
			}

			//收入类型查询
			if (xmlWhere.get("receivetype")!=null) {
				str_Sql+= " and receivetype="+xmlWhere.get("receivetype").toString()+"\n";
			}		
			
			// flowstatus picks a lifecycle filter, and Status narrows it within that stage. For
			// example, flowstatus 录入 with Status "002" adds lateflag=0, printflag=1 and
			// eraseflag=0. An unmatched Status adds nothing beyond the stage filter.
			if (xmlWhere.get("flowstatus")!=null)
			{
				if (xmlWhere.get("flowstatus").equals("补录"))
				{
					str_Sql+= " and lateflag=1\n";
				}
				else if (xmlWhere.get("flowstatus").equals("录入"))
				{
					str_Sql+= " and lateflag=0\n";
					if (xmlWhere.get("Status") != null) {
						if (xmlWhere.get("Status").toString().equals("001"))
						{
							str_Sql+= " and c.printflag=0 and c.eraseflag=0 \n";
						}
						else if (xmlWhere.get("Status").toString().equals("002"))
						{
							str_Sql+= " and c.printflag=1 and c.eraseflag=0 \n";
						}
						else if (xmlWhere.get("Status").toString().equals("103"))
						{
							str_Sql+= " and c.eraseflag=1 \n";
						}
					}
				}
				else if (xmlWhere.get("flowstatus").equals("回执"))
				{
					if (xmlWhere.get("Status") != null) {
						if (xmlWhere.get("Status").toString().equals("001"))
						{
							str_Sql+= " and CHECKEARNE=1 and returnflag=0 \n";
						}
						else if (xmlWhere.get("Status").toString().equals("002"))
						{
							str_Sql+= " and CHECKEARNE=1 and returnflag=1 \n";
						}
					}
				}
				else if (xmlWhere.get("flowstatus").equals("作废"))
				{
					if (xmlWhere.get("Status") != null) {
						if (xmlWhere.get("Status").toString().equals("001"))
						{
							str_Sql+= " and EraseFlag=0 \n";
						}
						else if (xmlWhere.get("Status").toString().equals("103"))
						{
							str_Sql+= " and EraseFlag=1 \n";
						}
					}
				}
			}
			
			// Closes the inner query and keeps only the rows inside the page window computed
			// above.
			str_Sql += " ) t where recno>"+String.valueOf(iBgnNum)+" and recno<="+String.valueOf(iEndNum);
			System.out.println("直接解缴sql: " +str_Sql);
			Log.debug(str_Sql);
			return dao.findBySql(str_Sql); 	
		}
		catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
		}
	}
	
	//查询缴款单据详情信息
	public  List getDetailList(String id) throws Exception{
		String str_Sql = "";
		try {
			// The inner join to untax_item drops lines whose item is missing or marked deleted.
			// Such lines still count toward summoney in getCollectionList. No ordering is applied.
			str_Sql = "select cd.chr_id,\n"+
					"       cd.main_id,\n"+
					"       cd.unititem_id,\n"+
					"       cd.incitemid,\n"+
					"       ui.chr_code incitemcode,\n"+
					"       ui.chr_name incitemname,\n"+
					"       cd.measure,\n"+
					"       cd.chargenum,\n"+
					"       cd.chargestandard,\n"+
					"       cd.chargemoney\n"+
					"  from untax_collectiondetail cd,\n"+
					"       untax_item ui\n"+
					" where cd.incitemid=ui.chr_id"+
					"   and ui.is_deleted=0"+
					"   and cd.main_id='"+id+"'";
			Log.debug(str_Sql);
			return dao.findBySql(str_Sql); 	
		}
		catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
		}
	}
	//流程处理:设置标志
	public void setCollectionFlag(XMLData xmlFlag)throws Exception{//流程
		String sql = null;
		// main_id is required; a missing key throws before the try block.
		String guidMain = xmlFlag.get("main_id").toString();
		List params = new ArrayList();
		String MoudleID = (String)xmlFlag.get("ModuleID");
		String ActionType = xmlFlag.get("ActionType")!=null?(String)xmlFlag.get("ActionType"):"NEXT";//流程动作(默认审核)
		String OperMemo = xmlFlag.get("OperMemo")!=null?(String)xmlFlag.get("OperMemo"):"审核";
		String sENID = (String) xmlFlag.get("en_id");
		String sIsEnd = "1";
		try {
			sql="update untax_collection\n"+
				"   set ";
			// The column name from flagfield is written into the SQL text, while its value is
			// bound as a parameter. flagvalue must be present whenever flagfield is.
			if (xmlFlag.get("flagfield")!=null) {
				sql+=xmlFlag.get("flagfield").toString()+" = ?,\n";
				params.add(xmlFlag.get("flagvalue").toString());
			}
			// The date column gets the current time when flagvalue is "1" and an empty string
			// otherwise.
			if (xmlFlag.get("flagfielddate")!=null&&xmlFlag.get("flagvalue")!=null) {
				sql+=xmlFlag.get("flagfielddate").toString()+" = '"+(xmlFlag.get("flagvalue").toString().equals("1")?DateTimeUtils.getNowStrTime():"")+"',\n";
			}
			// isend closes the SET list, so each earlier fragment can end with a comma. For
			// example, ReturnList produces set returnflag = ?, returndate = '<now>', isend=1 where
			// chr_id=? with parameters "1" and the id.
			sql+="   isend="+sIsEnd+" where chr_id=?";
			params.add(guidMain);
			Log.debug(sql);
			dao.executeBySql(sql, params.toArray());
		}
		catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e;
		}
	}
	//流程处理:获取任务属性
	public XMLData getTask(XMLData xmlDb)throws Exception{//流程
		String MoudleID = (String)xmlDb.get("ModuleID");
		// Delegates to the workflow utility using only the ModuleID.
		return UnTaxWorkFlow.getTask(MoudleID);
	}
	//判断作废票据是否已经发送银行
	public boolean isEraseSend(XMLData xmlDb){
		boolean isSend = false;
		String guidMain = xmlDb.get("main_id").toString();
		// True only when the header exists with is_send=1; an unknown id gives false.
		String sql = "select is_send from untax_collection where chr_id='"+guidMain+"' and is_send=1";
		List listFlag = dao.findBySql(sql);
		if(listFlag != null && listFlag.size()>0)
			isSend = true;
		return isSend;
	}
	//流程处理:作废
	public void EraseList(XMLData xmlDb)throws Exception{
		String sql = null;
		try{
			String guidMain = xmlDb.get("main_id").toString();
			// The blocking checks run only when the header is found. For an unknown id they are
			// skipped, and the statements below match no rows.
			sql="select autocollectflag,payflag from untax_collection where chr_id='" + guidMain+"'";
			List listFlag = dao.findBySql(sql);
			if(!listFlag.equals(null)&&listFlag.size()>0){
				XMLData dataFlag = (XMLData)listFlag.get(0);
				//票据由汇缴明细生成的不能作废
				if(!dataFlag.get("autocollectflag").toString().equals("0")){
					throw new Exception("该缴款书由汇缴明细生成，不能删除！请重新选择。");
				}
				// A document the bank has already collected (payflag not 0) cannot be erased.
				if(!dataFlag.get("payflag").toString().equals("0")){
					throw new Exception("您选择的单据银行已经收款,不可以作废！请重新选择！");
				}
			}
			
			// Records the erase and its time on the header.
			sql="update untax_collection\n"+
			"   set EraseFlag=1,EraseDate='"+DateTimeUtils.getNowStrTime()+"'\n"+
			" where chr_id='" + guidMain + "'";
			Log.debug(sql);
			dao.executeBySql(sql);
			//票据作废时，已发送银行且未收款的票据记入银行核对历史
			sql=" insert into untax_bank_checkhistory (" +
					"  opera_code,key_id1,key_id2,key_id3,key_id4,key_id5," +
					"  info_flag,remark,typeflag,create_date,bank_code)" +
					"   select '820101',chr_id,null,null,null,null,"+
					" 2,null,1,'"+DateTimeUtils.getNowStrTime()+"',excbank_code"+
					" from vw_untax_collect_incomebank "+
					" where chr_id='"+guidMain+"' and payflag=0 and is_send=1";
			dao.executeBySql(sql);
		}
		catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e;
		}
	}
	//流程处理:撤消作废
	public void CancelEraseList(XMLData xmlDb)throws Exception{
		String sql = null;
		try{
			String guidMain = xmlDb.get("main_id").toString();
			String MoudleID = (String)xmlDb.get("ModuleID");
			String ActionType = "RECALL";//流程动作：撤消返回
			String sENID = (String) xmlDb.get("en_id");
			String sBilltypeID = (String)xmlDb.get("billtype_id");
			String sBillNO =(String)xmlDb.get("flow_bill_no");
			// Refuses to restore the document if its flow_bill_no falls inside any bgn_bill_no to
			// end_bill_no range recorded for the same bill type. The number is written unquoted,
			// so it must be numeric text.
			sql="select null from untax_0_billendreport_detail "+
			" where untax_billtype_id='"+sBilltypeID+"' and "+
			sBillNO+" between bgn_bill_no and end_bill_no";
			List lstEndReport = dao.findBySql(sql);
			if(lstEndReport!=null&&lstEndReport.size()>0){
				throw new Exception("该票据已经结报过了，您不能取消作废！");
			}
			else{
				// Clears both the erase flag and its date.
				sql="update untax_collection\n"+
				"   set EraseFlag=0,EraseDate=null\n"+
				" where chr_id='" + guidMain + "'";
				Log.debug(sql);
				dao.executeBySql(sql);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e;
		}
	}	
	//流程处理:回执
	public void ReturnList(XMLData xmlDb)throws Exception{
		try{
			// One request object is built once and reused for every id. It sets returnflag to 1
			// and returndate to now.
			XMLData xmlFlag=new XMLData();
			xmlFlag.put("ModuleID", xmlDb.get("ModuleID"));
			xmlFlag.put("ActionType", "NEXT");//流程动作
			xmlFlag.put("OperMemo", "回执");			
			xmlFlag.put("flagfield", "returnflag");
			xmlFlag.put("flagvalue", "1");
			xmlFlag.put("flagfielddate", "returndate");
			// Nothing happens unless both arrays are given. The loop runs over main_ids, so en_ids
			// must be at least as long. The first failure stops the loop, and the ids after it are
			// not processed.
			if(xmlDb.get("main_ids")!=null&&xmlDb.get("en_ids")!=null){
				String[] s_Ids = (String[])xmlDb.get("main_ids");
				String[] s_Enids = (String[])xmlDb.get("en_ids");
				for(int i = 0;i < s_Ids.length;i++)
				{
					xmlFlag.put("en_id", s_Enids[i]);
					xmlFlag.put("main_id",s_Ids[i]);
					setCollectionFlag(xmlFlag);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	//流程处理:取消回执
	public void CancelReturnList(XMLData xmlDb)throws Exception{
		try{
			// flagvalue "0" sets returnflag to 0 and returndate to an empty string through
			// setCollectionFlag.
			XMLData xmlFlag=new XMLData();
			xmlFlag.put("ModuleID", xmlDb.get("ModuleID"));
			xmlFlag.put("ActionType", "RECALL");//流程动作：撤消返回
			xmlFlag.put("OperMemo", "取消回执");
		    xmlFlag.put("flagfield", "returnflag");
			xmlFlag.put("flagvalue", "0");
			xmlFlag.put("flagfielddate", "returndate");
			if(xmlDb.get("main_ids")!=null&&xmlDb.get("en_ids")!=null){
				String[] s_Ids = (String[])xmlDb.get("main_ids");
				String[] s_Enids = (String[])xmlDb.get("en_ids");
				// Each id gets its own update, in array order, until the first failure.
				for(int i = 0;i < s_Ids.length;i++)
				{
					xmlFlag.put("main_id",s_Ids[i]);
					xmlFlag.put("en_ids", s_Enids[i]);
					setCollectionFlag(xmlFlag);
				}
					
			}
		} catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	//流程处理:打印并计算票据流水号
	public void PrintCollect(XMLData xmlDb)throws Exception{
		String sql = null;
		String guidMain = xmlDb.get("main_id").toString();
		String MoudleID = (String)xmlDb.get("ModuleID");
		String ActionType = xmlDb.get("ActionType")!=null?(String)xmlDb.get("ActionType"):"NEXT";//流程动作（默认）
		String OperMemo = xmlDb.get("OperMemo")!=null?(String)xmlDb.get("OperMemo"):"审核";			
		String sENID = (String) xmlDb.get("en_id");
		String sIsEnd = "1";
		//页面传来的票据宗别，票号，流水号
		String billtype_id = (String) xmlDb.get("billtype_id"); 
		String bill_no = (String) xmlDb.get("bill_no");
		String flow_bill_no = (String) xmlDb.get("flow_bill_no");
		try {
			//1.数据有效性判断
			//2.修改账户表
			sql = "select 1 from untax_collection where chr_id='"+guidMain+"' and printflag=1 and is_deleted=0";
			List rs=dao.findBySql(sql);
			if(rs != null && rs.size()==1)
			{
				throw new Exception("当前缴款书已打印，请刷新界面数据后再操作！");
			}
			
			//4.生成校验码！
			String fullCheckCode = BackgroundUtil.getFullCheckCode(dao,guidMain,bill_no);			
			
			// bill_no and flow_bill_no are written exactly as the page sent them, together with
			// printflag 1 and the print time.
			sql = "update untax_collection\n" +
			"   set bill_no='" + bill_no +
			"',flow_bill_no='" + flow_bill_no + "',\n" +
			"       printflag=1,printdate='" + DateTimeUtils.getNowStrTime() + "',";
			sql += "   verify_no='" + fullCheckCode + "',isend="+sIsEnd+" where chr_id='" + guidMain + "'";
			Log.debug(sql);
			dao.executeBySql(sql);
			
		}
		catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e;
		}
	}
	
	/**
	 * 补打流水值的打印处理
	 * data 需要打印的记录
	 * bill_nos 补打列表集合
	 * xmlBillType 该起征户缴款书打印信息
	 */
	public void ContinuePrintCollect(List data, List bill_nos, XMLData xmlBillType)throws Exception{
		
		// Both lengths default to 0 when absent from the bill type data.
		int billno_len = Util.ObjToInt(xmlBillType.get("bill_totallen"), 0);
		int billno_verify_len = Util.ObjToInt(xmlBillType.get("verify_length"), 0);		
		String sql = null;
		try{
			int j=0;
			// Pairs data[i] with bill_nos[i] and stops at the shorter list, so extra records or
			// numbers are left untouched.
			for(int i=0;i< data.size() && j< bill_nos.size();i++,j++)
			{
				XMLData xmlDb = (XMLData)data.get(i);
				String guidMain = xmlDb.get("chr_id").toString();
				String sIsEnd = "1";
				
				String bill_no = bill_nos.get(j).toString();
		    	// Drops the trailing verification digits. For example, a total length of 12 and a
		    	// verify length of 2 turn 123456789012 into 1234567890. A bill_no shorter than
		    	// that difference throws StringIndexOutOfBoundsException.
		    	String flow_bill_no = bill_no.substring(0,billno_len-billno_verify_len);  //待校验时长
				String fullCheckCode = BackgroundUtil.getFullCheckCode(dao,guidMain,bill_no);
				
				//2.修改账户表
				
				sql = "update untax_collection\n" +
				"   set bill_no='" + bill_no +
				"',flow_bill_no='" + flow_bill_no + "',";
				sql += "   verify_no='" + fullCheckCode + "',isend="+sIsEnd+" where chr_id='" + guidMain + "'";
				Log.debug(sql);
				dao.executeBySql(sql);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e;
		}
	}
	/**
	 * 结报处理
	 * data 需要结报数据
	 * bill_nos 处分后剩余可用的票号
	 * xmlBillType 该起征户缴款书打印信息
	 */
	public void CloseBillno(List data, List bill_nos, XMLData xmlBillType)throws Exception{
		
		int billno_len = Util.ObjToInt(xmlBillType.get("bill_totallen"), 0);
		int billno_verify_len = Util.ObjToInt(xmlBillType.get("verify_length"), 0);
		
		String moduleid = xmlBillType.get("chr_id").toString();
		
		String sql = null;
		try{
			int j=0;
			// Pairs records with bill numbers the same way as ContinuePrintCollect, stopping at
			// the shorter list.
			for(int i=0;i< data.size() && j< bill_nos.size();i++,j++)
			{
				XMLData xmlDb = (XMLData)data.get(i);
				String guidMain = xmlDb.get("chr_id").toString();
				String sENID = (String) xmlDb.get("en_id");
				
				String bill_no = bill_nos.get(j).toString();
		    	// The substring still requires each bill_no to be at least as long as total length
		    	// minus verify length.
		    	String flow_bill_no = bill_no.substring(0,billno_len-billno_verify_len);  //待校验时长
				
				//2.修改账户表
				sql = "update untax_collection set printflag=1,printdate='" + DateTimeUtils.getNowStrTime() + "'\n" +
				" where chr_id='" + guidMain + "'";
				
				Log.debug(sql);
				dao.executeBySql(sql);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e;
		}
	}
}
