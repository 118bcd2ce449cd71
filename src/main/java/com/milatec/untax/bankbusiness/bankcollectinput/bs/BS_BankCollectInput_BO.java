/*
 * Records bank collection slips as a header row in untax_collection with item rows in
 * untax_collectiondetail, through a GeneralDAO that setDao must supply before any call. SaveDb
 * reads "savetype" and routes to Add, Mod or del. Add and Mod both rewrite the item rows, and when
 * the Util print-flag setting is "0" they derive the flow bill number from the bill type's lengths
 * and finish with setCheckFlag. The other methods page and filter slips, read items, and switch
 * return, erase, print and gathering flags. They also reload base-data tables. Most statements are
 * scoped to the session user from SessionUtil, and GlobalPara socket mode "0" or "1" decides
 * whether check flags are set directly or a bankcheck_return row is kept.
 */
package com.milatec.untax.bankbusiness.bankcollectinput.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.bankbusiness.bankcollectinput.ibs.IBS_BankCollectInput;
import com.milatec.untax.util.BackgroundUtil;
import com.milatec.untax.util.BillInterface;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.GlobalPara;
import com.milatec.untax.util.UnTaxWorkFlow;
import com.milatec.untax.util.Util;

import gov.mof.exchange.exception.BaseDataExchangeException;
import gov.mof.exchange.util.ConstantsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BS_BankCollectInput_BO implements IBS_BankCollectInput {
	
	/**
	 * Shared by every method; each query and update goes through it, so it must be injected first.
	 */
	private GeneralDAO dao;
	
	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}
	//添加、修改、删除
	public String SaveDb(XMLData data,List info) throws Exception{
		// Stays "-1" only if an exception escapes. Otherwise it is replaced by main_id after the
		// save, including when savetype matches no branch and nothing is written.
		String s_Result = "-1";
		try {
			// A missing save type is rejected before any database work.
			if(data.get("savetype")==null)
				throw new Exception("内部数据保存类型没有设置，请检查！");
			// "reqSub", "renew" and "switch" all create a new slip, and the match ignores case.
			if(data.get("savetype").toString().equalsIgnoreCase("reqSub") || 
					data.get("savetype").toString().equalsIgnoreCase("renew")||
					data.get("savetype").toString().equalsIgnoreCase("switch"))//新增
			{
				// The key is generated here so that Add inserts it and SaveDb can return it to the
				// caller.
				data.put("main_id",UUIDRandom.generate());
				Add(data,info);
			}else if(data.get("savetype").toString().equalsIgnoreCase("reqmod")) {//修改
				Mod(data,info);
			}else if(data.get("savetype").toString().equalsIgnoreCase("del")) {//删除
				del(data,info);
			}
			// For "reqmod" and "del" the caller must supply main_id, or toString throws a
			// NullPointerException here.
			s_Result = data.get("main_id").toString();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return s_Result;
	}

	//删除
	private void del(XMLData data, List info) throws Exception {
		String sql = null;
		try {
			String guidMain = data.get("main_id").toString();
			
			sql = "select lateflag,printflag from untax_collection where chr_id='"+guidMain+"'";
			List rs = dao.findBySql(sql);
			if(rs == null && rs.size() != 1)
				 throw new Exception("内部数据错误，没有找到相关单据！");
			// Item rows are deleted before the header, so no items are left pointing at a removed
			// header.
			sql = "delete from untax_collectiondetail where main_id='"+guidMain+"'";
			dao.executeBySql(sql);
			
			sql ="delete from untax_collection where chr_id='"+guidMain+"'";
			dao.executeBySql(sql);
			
		} catch (Exception e) {
			e.printStackTrace();
			// The last statement built is printed before the exception is rethrown, which shows
			// which step failed.
			System.out.println("sSql : "+ sql);
			throw e;
		}
		
	}

	//修改
	private void Mod(XMLData data, List info) throws Exception {
		String sql = null;
		try {
			String guidMain = data.get("main_id").toString();
			// Loads the current print and late flags so the edit rule below can be checked against
			// stored state.
			sql = "select printflag,lateflag from untax_collection where chr_id='"+guidMain+"'";
			List rs = dao.findBySql(sql);
			if(rs == null && rs.size() != 1)
				 throw new Exception("内部数据错误，没有找到相关单据！");
			// When the print-flag setting is not "0", a slip already printed (printflag "1") and
			// not late (lateflag "0") cannot be edited.
			if(!"0".equals(Util.getuntax_bankcollectinputprintflag()) && ((XMLData)rs.get(0)).get("printflag").toString().equals("1")&& ((XMLData)rs.get(0)).get("lateflag").toString().equals("0"))
			{
				throw new Exception("当前缴款单据已经打印，您不可以修改");
			}
			// Kept as sent by the caller unless the print-flag setting is "0", in which case it is
			// recomputed from bill_no.
			String flow_bill_no = data.get("flow_bill_no").toString();
			if ("0".equals(Util.getuntax_bankcollectinputprintflag())){
				 BillInterface bo_Interface = new BillInterface();
		            bo_Interface.setDao(dao);
		            //生成流水号码-----------------------------------------
		            String billtype_id = (String)data.get("billtype_id");
		            String bill_no = (String)data.get("bill_no");
		            XMLData xmlBillType = getBillTypeInfo(billtype_id);
		            // billtype_id must match a row in untax_billname, where bill_totallen is
		            // bill_length plus verify_length. The flow number is bill_no with its verify
		            // digits cut off. For example, with lengths 10 and 2, a 12-character bill_no
		            // keeps its first 10 characters.
		            int billno_len = Util.ObjToInt(xmlBillType.get("bill_totallen"),0);
		            int billno_verify_len = Util.ObjToInt(xmlBillType.get("verify_length"),0);
		            flow_bill_no = bill_no.substring(0,billno_len - billno_verify_len); 
			}
			// Overwrites every editable column and resets rcid to empty and isend to 0. en_id
			// comes from getEnId for the session user, while the caller's en_id is stored as
			// consignee_en_id.
			sql = "update untax_collection\n   set lastest_op_user = '"+SessionUtil.getUserInfoContext().getUserID()+"',\n" +
					"       lastest_op_date = '"+DateTimeUtils.getNowStrTime()+"',\n" +
				"       billtype_id = '"+data.get("billtype_id").toString()+"',\n" +
				"       bill_no = '"+data.get("bill_no").toString()+"',\n" +
				"       flow_bill_no = '"+flow_bill_no+"',\n" +
				"       verify_no = '"+data.get("verify_no").toString()+"',\n" +
				"       en_id = '"+getEnId()+"',\n" +
				"       consign_en_id = '"+Util.UIValueToDBValue(data.get("consign_en_id"),"")+"',\n" +
				"       consignee_en_id='"+data.get("en_id").toString()+"',\n" +
				"       pm_id = '"+data.get("pm_id").toString()+"',\n" +
				"       cheque_no = '"+data.get("cheque_no").toString()+"',\n" +
				"       makedate = '"+data.get("makedate").toString()+"',\n" +
				"       paydate = '"+data.get("paydate").toString()+"',\n" +
				"       payerid = '"+data.get("payerid").toString()+"',\n" +
				"       payer = '"+data.get("payer").toString()+"',\n" +
				"       payeraccount = '"+data.get("payeraccount").toString()+"',\n" +
				"       payerbank = '"+data.get("payerbank").toString()+"',\n" +
				"       receiverid = '"+data.get("receiverid").toString()+"',\n" +
				"       receiver = '"+data.get("receiver").toString()+"',\n" +
				"       receiveraccount = '"+data.get("receiveraccount").toString()+"',\n" +
				"       receiverbank = '"+data.get("receiverbank").toString()+"',\n" +
				"       isconsign = '"+data.get("isconsign").toString()+"',\n" +
				"       receivetype = '"+data.get("receivetype").toString()+"',\n" +
				"       inputername = '"+data.get("inputername").toString()+"',\n" +
				"       remark = '"+data.get("remark").toString()+"',\n" +
				"       org_type = '"+SessionUtil.getUserInfoContext().getOrgType()+"',\n" +
				"       belong_org = '"+SessionUtil.getUserInfoContext().getBelongOrg()+"',\n" +
				"       INCOMESTATUS='"+data.get("incomestatus").toString()+"',\n" +
				"       req_billtype_id='"+Util.UIValueToDBValue(data.get("reqbilltype_id"),"")+"',\n" +
				"       req_bill_no='"+Util.UIValueToDBValue(data.get("reqbill_no"),"")+"',\n" +
				"       rcid = '',\n" +
				"       isend = 0\n"+
				" where chr_id='"+guidMain+"'";
			dao.executeBySql(sql);
			// Items are replaced wholesale: all stored rows go and the list in info is inserted
			// again, so info must hold the complete item set.
			sql = "delete from untax_collectiondetail where main_id='"+guidMain+"'";
            dao.executeBySql(sql);
			// Each item gets a fresh key. chargenum and chargemoney are written unquoted, so they
			// must be numeric text.
			for (int i = 0; i < info.size() && info.size() > 0; i++) {
				XMLData infodata = (XMLData) info.get(i);
				sql = "insert into untax_collectiondetail\n" + 
				"  (chr_id, main_id, unititem_id, incitemid, measure, chargenum, chargestandard, chargemoney)\n" + 
				"values\n" + 
				"  ('"+UUIDRandom.generate()+"', '"+guidMain+"','"+Util.UIValueToDBValue(infodata.get("unititem_id"),"")+"', \n"+
				" '"+infodata.get("incitemid").toString()+"', '"+Util.UIValueToDBValue(infodata.get("measure"),"")+"',"+
				" "+infodata.get("chargenum").toString()+", '"+Util.UIValueToDBValue(infodata.get("chargestandard"),"")+"',"+
				" "+infodata.get("chargemoney").toString()+")";
				dao.executeBySql(sql);
			}
			// Runs after the header and items exist, so the check flags it sets cover the new item
			// rows too.
			if("0".equals(Util.getuntax_bankcollectinputprintflag()))
			{
				setCheckFlag(guidMain);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : "+ sql);
			throw e;
		}
	}

	//新增
	public void Add(XMLData data,List info) throws Exception{
		String sql = null;
		try {
			// Filled in by SaveDb before this call. Callers that use Add directly must set main_id
			// themselves.
			String guidMain = (String)data.get("main_id");
			String sENID = (String)data.get("en_id");
			// New slips start as not late and not printed, unless the print-flag setting below
			// changes that.
			String sLateFlag = "0";
			String sPrintFlag = "0";
			String sPrintDate = "";
			String flow_bill_no = data.get("flow_bill_no").toString();
			// With setting "0" the slip counts as printed on creation: printflag 1, printdate now,
			// and its bill number is closed as used.
			if("0".equals(Util.getuntax_bankcollectinputprintflag()))
			{
				sPrintFlag = "1";
				sPrintDate = DateTimeUtils.getNowStrTime();
				BillInterface bo_Interface = new BillInterface();
	            bo_Interface.setDao(dao);
	            String billtype_id = (String)data.get("billtype_id");
	            String bill_no = (String)data.get("bill_no");
	            XMLData xmlBillType = getBillTypeInfo(billtype_id);
	            int billno_len = Util.ObjToInt(xmlBillType.get("bill_totallen"),0);
	            int billno_verify_len = Util.ObjToInt(xmlBillType.get("verify_length"),0);
	            flow_bill_no = bill_no.substring(0,billno_len - billno_verify_len); 
	            
	            // Passing the same flow number as both ends of the section closes just that one
	            // number for the session user's entry org. A false result throws before the header
	            // is inserted.
	            if (!bo_Interface.ColseBillNumbersBySection(billtype_id,flow_bill_no, flow_bill_no,"is_used",getEnId(),SessionUtil.getUserInfoContext().getUserID()))
	            {
	                throw new Exception("缴款书[" + bill_no + "]的状态处理没能成功，请检查！");
	            }
			}
			sql = "insert into untax_collection\n" + 
			"  (set_year, chr_id, rg_code, create_user, create_date, lastest_op_user, lastest_op_date,  billtype_id, bill_no, flow_bill_no, verify_no, en_id, consignee_en_id,consign_en_id, pm_id,\n" + 
			"  cheque_no, makedate, payerid, payer, payeraccount, payerbank,\n" + 
			"  receiverid, receiver, receiveraccount, receiverbank, isconsign,\n" + 
			"  receivetype, \n" + 
			"  paydate, bank_indate,bank_accdate, \n" ;
			// Fixed values follow: payflag 1, returnflag 0, eraseflag 0 and bank_supply_flag 1.
			// Because getCollectionList lists only rows with bank_supply_flag=1 and lateflag=0,
			// slips made here show up in that list.
			sql += "  inputername,payflag, returnflag, eraseflag,bank_supply_flag, lateflag,printflag,printdate, org_type,\n"+
			"  remark,INCOMESTATUS,belong_org, rcid, isend,req_billtype_id,req_bill_no)\n" +
			"values\n" + 
			"  ("+SessionUtil.getUserInfoContext().getSetYear()+",\n" +
			"  '"+guidMain+"', '"+SessionUtil.getUserInfoContext().getCurrRegion()+"',\n" +
			"  '"+SessionUtil.getUserInfoContext().getUserID()+"','"+DateTimeUtils.getNowStrTime()+"',"+
			"  '"+SessionUtil.getUserInfoContext().getUserID()+"','"+DateTimeUtils.getNowStrTime()+"',\n" + 
			"  '"+data.get("billtype_id").toString()+"', '"+data.get("bill_no").toString()+"',\n" + 
			"  '"+flow_bill_no+"', '"+data.get("verify_no").toString()+"',\n" +
			"  '"+getEnId()+"','"+sENID+"','"+Util.UIValueToDBValue(data.get("consign_en_id"),"")+"', '"+data.get("pm_id").toString()+"',\n" + 
			"  '"+data.get("cheque_no").toString()+"', '"+data.get("makedate").toString()+"',\n" + 
			"  '"+data.get("payerid").toString()+"', '"+data.get("payer").toString()+"',\n" + 
			"  '"+data.get("payeraccount").toString()+"', '"+data.get("payerbank").toString()+"',"+
			"  '"+data.get("receiverid").toString()+"', '"+data.get("receiver").toString()+"',\n" + 
			"  '"+data.get("receiveraccount").toString()+"', '"+data.get("receiverbank").toString()+"',"+
			"  '"+data.get("isconsign").toString()+"', '"+data.get("receivetype").toString()+"',\n" + 
			"  '"+data.get("paydate").toString()+"', '"+DateTimeUtils.getNowStrDate()+"','"+DateTimeUtils.getNowStrDate()+"',\n" ;

			sql += "  '"+data.get("inputername").toString()+"', 1, 0, 0,1, "+sLateFlag+","+sPrintFlag+",'"+sPrintDate+"',\n" + 
			"  '"+SessionUtil.getUserInfoContext().getOrgType()+"', '"+data.get("remark").toString()+"','"+data.get("incomestatus").toString()+"',"+
			"  '"+SessionUtil.getUserInfoContext().getBelongOrg()+"','',0,'"+Util.UIValueToDBValue(data.get("reqbilltype_id"),"")+"','"+Util.UIValueToDBValue(data.get("reqbill_no"),"")+"')";
			
			
			dao.executeBySql(sql);
			
			// Same item insert as in Mod; an empty info list leaves the slip with no items.
			for (int i = 0; i < info.size() && info.size() > 0; i++) {
				XMLData infodata = (XMLData) info.get(i);
				sql = "insert into untax_collectiondetail\n" + 
				"  (chr_id, main_id, unititem_id, incitemid, measure, chargenum, chargestandard, chargemoney)\n" + 
				"values\n" + 
				"  ('"+UUIDRandom.generate()+"', '"+guidMain+"','"+Util.UIValueToDBValue(infodata.get("unititem_id"),"")+"', \n"+
				" '"+infodata.get("incitemid").toString()+"', '"+Util.UIValueToDBValue(infodata.get("measure"),"")+"',"+
				" "+infodata.get("chargenum").toString()+", '"+Util.UIValueToDBValue(infodata.get("chargestandard"),"")+"',"+
				" "+infodata.get("chargemoney").toString()+")";
				dao.executeBySql(sql);
			}
			// Only the immediate-print setting marks the slip as checked at creation.
			if("0".equals(Util.getuntax_bankcollectinputprintflag()))
			{
				setCheckFlag(guidMain);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : "+ sql);
			throw e;
		}
	}
	//获取列表数据
	public List getCollectionList(XMLData xmlWhere) throws Exception {
		String str_Sql = "";
		// Default paging is page 1 with 50 rows when the caller gives no pageIndex or pageRows.
		int iCurIndex = 1;
		int iRows = 50;
		String sWhere = "";
		if (xmlWhere.get("pageIndex") != null)
			iCurIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
		if (xmlWhere.get("pageRows") != null)
			iRows = Integer
					.parseInt(xmlWhere.get("pageRows").toString());
		if (xmlWhere.get("Condition") != null)
			sWhere = xmlWhere.get("Condition").toString();
		// Paging window in rownum terms. For page 3 of 50 rows, iBgnNum is 100 and iEndNum is 150,
		// so the outer filter keeps recno 101 to 150.
		int iBgnNum = iRows * (iCurIndex - 1);
		int iEndNum = iRows * iCurIndex;
		try {
			// countnum is the total of all matching rows, repeated on each row for the pager.
			// rownum is assigned in the inner query, which has no ORDER BY, so row order follows
			// the database. Flag columns come back as the strings 'true' or 'false', and summoney
			// sums the items.
			str_Sql = "select * from (\n" + 
			"select count(*) over(order by 1) countnum,rownum recno,c.chr_id,\n" + 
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
			"       c.consignee_en_id,\n" + 
			"       c.pm_id,\n" + 
			"       c.cheque_no,\n" + 
			"       c.payer,\n" + 
			"       c.paydate,\n" + 
			"       c.payeraccount,\n" + 
			"       c.payerbank,\n" + 
			"       c.makedate,\n" + 
			"       c.receiverid,\n" + 
			"       c.receiver,\n" + 
			"       c.payerid,\n" + 
			"       c.checkearne,\n" + 
			"       c.receiveraccount,\n" + 
			"       c.receiverbank,\n" + 
			"       decode(c.isconsign,1,'true','false') isconsign,\n" + 
			"       c.printflag,\n" + 
			"       c.inputername,\n" + 
			"       decode(c.payflag,1,'true','false') payflag,\n" + 
			"       decode(c.returnflag,1,'true','false') returnflag,\n" + 
			"       decode(c.eraseflag,1,'true','false') eraseflag,\n" + 
			"       decode(c.lateflag,1,'true','false') lateflag,\n" + 
			"       c.remark,\n" + 
			"       c.org_type,\n" + 
			"       c.belong_org,\n" + 
			"       c.req_billtype_id,\n" + 
			"       c.req_bill_no,\n" + 
			"       c.is_send,\n" + 
			"       (select sum(chargemoney) from untax_collectiondetail where main_id=c.chr_id) summoney\n"+
			"  from untax_collection c ,vw_untax_receiveraccount d where c.receiverid=d.chr_id and  c.lateflag=0 and bank_supply_flag=1 and c.set_year="+SessionUtil.getUserInfoContext().getSetYear()+"\n"+
			" ";
			// Limits rows to receiver accounts whose exchange bank maps to an entry org that the
			// session user manages.
			str_Sql += "  and exists (select null from vw_untax_exc_banktoien e,untax_ienusermanage f where e.ien_id=f.ien_id and d.excbank_code=e.bank_code and f.user_id='"+SessionUtil.getUserInfoContext().getUserID()+"')\n";
			// Also requires the slip's own entry org to be one the session user manages.
			str_Sql += "  and exists (select null from untax_ienusermanage where ien_id=c.en_id and user_id='"+SessionUtil.getUserInfoContext().getUserID()+"')\n";
			if(xmlWhere.get("main_id") != null && !xmlWhere.get("main_id").equals(""))
			{
				str_Sql +=" and c.chr_id='"+xmlWhere.get("main_id")+"'\n";
			}
			if(xmlWhere.get("billtype_id") != null && !xmlWhere.get("billtype_id").equals(""))
			{
				str_Sql +=" and c.billtype_id='"+xmlWhere.get("billtype_id")+"'\n";
			}
			
			if(xmlWhere.get("inputername") != null && !xmlWhere.get("inputername").equals(""))
			{
				str_Sql +=" and c.inputername like '%"+xmlWhere.get("inputername")+"%'\n";
			}
			
			if(xmlWhere.get("payer") != null && !xmlWhere.get("payer").equals(""))
			{
				str_Sql +=" and c.payer like '%"+xmlWhere.get("payer")+"%'\n";
			}
			
			if(xmlWhere.get("incitemid") != null && !xmlWhere.get("incitemid").equals(""))
			{
				// The item filter matches against bank_collectiondetail rows that share this
				// slip's key.
				str_Sql +=" and exists(select null from bank_collectiondetail \n" +
						" where main_id=c.chr_id and incitemid='"+xmlWhere.get("incitemid")+"')\n";
			}
			
			// An exact bill_no takes precedence over the range. The range is compared numerically
			// on flow_bill_no, with a missing number read as very large for the lower bound and as
			// 0 for the upper bound.
			if(xmlWhere.get("bill_no") != null && !xmlWhere.get("bill_no").equals(""))
			{
				str_Sql +=" and c.bill_no='"+xmlWhere.get("bill_no")+"'\n";
			}else if(xmlWhere.get("bgnbillno") != null && xmlWhere.get("endbillno") != null){
				if(!xmlWhere.get("bgnbillno").equals(""))
				{
					str_Sql +=" and to_number(nvl(flow_bill_no,999999999999999999))>="+xmlWhere.get("bgnbillno").toString()+"\n";
				}
				if(!xmlWhere.get("endbillno").equals(""))
				{
					str_Sql +=" and to_number(nvl(flow_bill_no,0))<="+xmlWhere.get("endbillno").toString()+"\n";
				}
			}
			
			// Applied only when both dates are present; BETWEEN includes both ends.
			if(xmlWhere.get("bgndate") != null && xmlWhere.get("enddate") != null)
			{
				str_Sql +=" and c.makedate between '"+xmlWhere.get("bgndate").toString()+"' and '"+xmlWhere.get("enddate").toString()+"'\n";
			}
			
			// StatusIssend is read without a null check, so callers that set StatusField and
			// StatusValue must also set StatusIssend. The income status filter is skipped when
			// StatusIssend is "2".
			if(xmlWhere.get("StatusField") != null && xmlWhere.get("StatusValue") != null 
					&& !xmlWhere.get("StatusField").equals("") && !xmlWhere.get("StatusValue").equals("")&&!xmlWhere.get("StatusIssend").equals("2"))
			{
				str_Sql +=" and c.INCOMESTATUS = '"+xmlWhere.get("StatusValue").toString()+"' \n";
			}
			// "2" selects printed slips that are erased. Any other value matches printflag to that
			// value among slips that are not erased; for example, "0" gives unprinted, live slips.
			if(xmlWhere.get("StatusIssend") != null && xmlWhere.get("StatusIssend") != null 
					&& !xmlWhere.get("StatusIssend").equals("") && !xmlWhere.get("StatusIssend").equals(""))
			{
				if(xmlWhere.get("StatusIssend").equals("2"))
				{
					str_Sql +=" and c.printflag =1 and EraseFlag=1\n";
				}else
				{
					str_Sql +=" and c.printflag = '"+xmlWhere.get("StatusIssend").toString()+"'  and EraseFlag=0\n";
				}
				
			}
			// Condition is appended as raw SQL after " and ", so it must be a complete predicate.
			if (!sWhere.equals("")) {
				str_Sql += " and " + sWhere;
			}
			// Closes the inner query and applies the rownum window computed above.
			str_Sql +=") t where recno>"+String.valueOf(iBgnNum)+" and recno<="+String.valueOf(iEndNum);
			return dao.findBySql(str_Sql);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : "+ str_Sql);
			throw e;
		}
	}

	//获取明细数据
	public List getDetailList(String id) throws Exception {
		String str_Sql = "";
		try {
			// Joins the item table for code and name. Items marked deleted drop out, so their
			// detail rows are not returned.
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
			" where cd.incitemid=ui.chr_id   and ui.is_deleted=0   and cd.main_id='"+id+"'";
			return dao.findBySql(str_Sql);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : "+ str_Sql);
			throw e;
		}
	}
	//改变数据状态
	public void setCollectionFlag(XMLData xmlFlag) throws Exception {
		String sql = null;
		// main_id is required; a missing value throws before any SQL is built.
		String guidMain = xmlFlag.get("main_id").toString();
		List params = new ArrayList();
		try {
			// This method updates bank_collection, not untax_collection.
			sql = "update bank_collection\n   set ";
			if (xmlFlag.get("flagfield") != null) {
				// The column name comes from flagfield, while flagvalue is bound as a parameter;
				// flagvalue must be present whenever flagfield is.
				sql += xmlFlag.get("flagfield").toString() + " = ?,\n";
				params.add(xmlFlag.get("flagvalue").toString());
			}
			if (xmlFlag.get("flagfielddate") != null)
			{
				// The date column gets the current time when flagvalue is "1" and an empty string
				// otherwise. ReturnList therefore stamps returndate, and CancelReturnList clears
				// it.
				if (xmlFlag.get("flagvalue") != null)
					sql += xmlFlag.get("flagfielddate").toString() + " = '"
							+ (xmlFlag.get("flagvalue").toString().equals("1")  == true ? DateTimeUtils.getNowStrTime() : "")+ "',\n";
				// Setting paydate also stamps the bank in and account dates with today and zeroes
				// is_otherplace and is_handwork.
				if(xmlFlag.get("flagfielddate").equals("paydate"))
				{
					sql+=
						"       bank_indate='"+DateTimeUtils.getNowStrDate()+"', \n"+
						"       bank_accdate='"+DateTimeUtils.getNowStrDate()+"', \n"+
						"       is_otherplace=0,is_handwork=0,";
				}
			}
			// Income status comes from enrol when given, otherwise it defaults to 5.
			if(xmlFlag.get("enrol")!=null)
			{
				sql += "incomestatus=?,";
				params.add(xmlFlag.get("enrol").toString());
			}
			else
			{
				sql += "incomestatus=5,";
			}
			// Each earlier piece ends with a comma, so isend must stay the last assignment before
			// WHERE. Every call resets isend to 0.
			sql += " isend=0 ";
			sql += " where chr_id=?";
			// The key is added last so that it binds to the final placeholder in the WHERE clause.
			params.add(guidMain);
			dao.executeBySql(sql, params.toArray());
				
			
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : "+ sql);
			throw e;
		}

	}
	
	public XMLData getTask(XMLData xmlDb) throws Exception {
		// Delegates to the workflow helper, keyed only by the request's ModuleID.
		return UnTaxWorkFlow.getTask((String) xmlDb.get("ModuleID"));
	}

	//设为失效
	public void EraseList(XMLData xmlDb) throws Exception {

		String sql = null;
		try {
			// This call uses chr_id as the key, not main_id.
			String guidMain = xmlDb.get("chr_id").toString();
			// Marks the header erased and stamps the erase time. The item rows are left as they
			// are.
			sql = "update untax_collection\n"+
					"   set EraseFlag=1,EraseDate='"+DateTimeUtils.getNowStrTime()+"'\n"+
			" where chr_id='" + guidMain + "'";
			dao.executeBySql(sql);
			
			// In socket mode "1" the slip's bankcheck_return row is removed, which undoes the row
			// PrintCollect inserts in that mode.
			if(GlobalPara.getsocketMode().equals("1"))
			{
			    sql = "delete from bankcheck_return where collect_id='"+guidMain+"'";
	            dao.executeBySql(sql);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : "+ sql);
			throw e;
		}

	
	}

	//取消失效
	public void CancelEraseList(XMLData xmlDb) throws Exception {

		String sql = null;
		try {
			String guidMain = xmlDb.get("chr_id").toString();
			// Clears the erase flag and date in bank_collection.
			sql = "update bank_collection\n"+
					"   set EraseFlag=0,EraseDate=null\n"+
			" where chr_id='" + guidMain + "'";
			dao.executeBySql(sql);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : "+ sql);
			throw e;
		}
	}

	/**
	 * Builds one flag request and reuses it for every slip: returnflag 1, with returndate stamped
	 * through setCollectionFlag.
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
			// main_ids and en_ids are parallel arrays, and en_ids must be at least as long as
			// main_ids. If either is missing, nothing is done.
			if(xmlDb.get("main_ids") != null  && xmlDb.get("en_ids") != null)
			{
				String[] s_Ids = (String[])xmlDb.get("main_ids");
				String[] s_Enids = (String[])xmlDb.get("en_ids");
				// One update per slip. An exception stops the loop, and the updates before it have
				// already run.
				for(int i=0;i<s_Ids.length;i++)
				{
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
	 * Mirror of ReturnList: sets returnflag to 0, and because flagvalue is not "1" returndate is
	 * cleared.
	 */
	public void CancelReturnList(XMLData xmlDb) throws Exception {
		try {
			XMLData xmlFlag = new XMLData();
			xmlFlag.put("ModuleID", xmlDb.get("ModuleID"));
			xmlFlag.put("ActionType", "RECALL");
			xmlFlag.put("OperMemo", "取消回执");
			xmlFlag.put("flagfield", "returnflag");
			xmlFlag.put("flagvalue", "0");
			xmlFlag.put("flagfielddate", "returndate");
			if(xmlDb.get("main_ids") != null  && xmlDb.get("en_ids") != null)
			{
				String[] s_Ids = (String[])xmlDb.get("main_ids");
				String[] s_Enids = (String[])xmlDb.get("en_ids");
				for(int i=0;i<s_Ids.length;i++)
				{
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

	//打印缴款单
	public void PrintCollect(XMLData xmlDb) throws Exception {

        String sql = null;
		String guidMain = xmlDb.get("main_id").toString();
		
		// Entry org of the session user, used when the bill number is closed below.
		String sENID = getEnId();
		// A printed slip is marked isend 1, while edits and flag changes reset it to 0.
		String sIsEnd = "1";	
		
		 //获取缴款书号,并设置为使用
        String billtype_id = (String)xmlDb.get("billtype_id");
        String bill_no = (String)xmlDb.get("bill_no");
        String flow_bill_no = (String)xmlDb.get("flow_bill_no");
        
		try {
			// In socket mode "1" a bankcheck_return row is written with the slip's total, its bill
			// number and the bill type code.
			if(GlobalPara.getsocketMode().equals("1"))
			{
				String main_id = xmlDb.get("main_id").toString();
				sql = "select b.chr_code,(select sum(chargemoney) from untax_collectiondetail where main_id=u.chr_id) summoney from untax_collection u,untax_bk_billname b where u.billtype_id=b.chr_id and u.chr_id='"+main_id+"'";
				List codes = dao.findBySql(sql);
				XMLData codedata = new XMLData();
				// If the join finds no header, codedata stays empty and the insert at the end of
				// this block is skipped.
				if(codes.size()>0)
				{
					codedata = (XMLData)codes.get(0);
				}
				sql = "insert into bankcheck_return\n"+
				"  (collect_id,   checkdate,bank_code,chargemoney,\n"+
			    "  t_chargemoney,rg_code,\n"+
			    "  bill_no, billtype_code)\n"+
			    "values \n"+
			    "  ('"+main_id+"',\n" +
			    "  '"+DateTimeUtils.getNowStrDate()+"','"+getuserbankcode()+"','"+codedata.get("summoney")+"',\n"+
			    "  0,'"+SessionUtil.getUserInfoContext().getCurrRegion()+"',\n"+
			    "  '"+xmlDb.get("bill_no").toString()+"',\n"+
			    "  '"+String.valueOf(codedata.get("chr_code"))+"')";
				if(codes.size()>0) dao.executeBySql(sql);
			}        
			
			// Stores the bill numbers passed in, sets printflag 1 and stamps printdate.
			sql = "update untax_collection\n"+
			"   set bill_no='"+bill_no+"',flow_bill_no='"+flow_bill_no+"',\n"+
			"       printflag=1,printdate='"+DateTimeUtils.getNowStrTime()+"',";
			// In socket mode "0" the slip is marked received and checked at print time instead of
			// waiting for bank data.
			if(GlobalPara.getsocketMode().equals("0"))
			{
				sql+="is_get=1,check_flag=1,checkdate='"+DateTimeUtils.getNowStrDate()+"',";
			}
			sql+="   isend="+sIsEnd+" where chr_id='" + guidMain + "'";
			Log.debug(sql);
			dao.executeBySql(sql);
			
			if(GlobalPara.getsocketMode().equals("0"))
			{
			    // The item rows are checked together with the header in the same mode.
			    sql = " update untax_collectiondetail set check_flag=1 where main_id='"+guidMain+"' ";
			    dao.executeBySql(sql);
			}
			
			// The bill number is closed as used only after the updates. A false result throws, and
			// the statements already executed are not reversed by this method.
			BillInterface bo_Interface = new BillInterface();
            bo_Interface.setDao(dao);
            if (!bo_Interface.ColseBillNumbersBySection(billtype_id,flow_bill_no, flow_bill_no,"is_used",sENID,SessionUtil.getUserInfoContext().getUserID()))
            {
                throw new Exception("缴款书[" + bill_no + "]的状态处理没能成功，请检查！");
            }
            
		} catch (Exception e) {
			e.printStackTrace();
            System.out.println("sSql : "+ sql);
            throw e;
		}
	}

	//更新下载基础数据
	public void DownBaseData(String tablename, List recordLst, List fieldsLst) throws Exception {
		// A null record list is a no-op and leaves the table untouched.
		if (recordLst == null)
            return;
        List keyFields = new ArrayList();
        // Collects the field names flagged as primary key ("1") from the field descriptions.
        for (Iterator fieldsIt = fieldsLst.iterator(); fieldsIt.hasNext();) {
            Map fieldMap = (Map) fieldsIt.next();
            Object keyObj = fieldMap.get(ConstantsUtil.ATT_IS_PK);
            if (((keyObj) != null) && "1".equals(keyObj.toString())) {
                keyFields.add(fieldMap.get(ConstantsUtil.ATT_FIELD_NAME));
            }
        }

        // A table with no key field is rejected before anything is deleted.
        if (keyFields.isEmpty()) {
            throw new BaseDataExchangeException("表主键字段未定义！");
        }

        Iterator recordIt = recordLst.iterator();
        try {
            //先清空目标表，再逐条插入
            String sqldel = " delete from "+tablename+" ";
            dao.executeBySql(sqldel);
            while (recordIt.hasNext()) {
                Map recordMap = (Map) recordIt.next();
                String strSql = "";
                strSql = getWriteSql(tablename, fieldsLst, recordMap, "insert");
                dao.executeBySql(strSql);
            }
        } catch (Exception err) {
            System.out.println(err.toString());
            throw err;
        }
		
	}
	/**
     * 
     * 构造写数据的SQL语句
     * @param tableName 目标表
     *
     * @param fieldLst 字段描述
     *
     * @param recordMap 数据
     *
     * @param type 类型-insert,其他为update
     *
     * @return 拼好的SQL
     */
    private String getWriteSql(String tableName, List fieldLst, Map recordMap, String type) {
        // The insert branch lists every field and wraps every value in quotes. A missing value
        // concatenates as the text null.
        StringBuffer ret = new StringBuffer();
        String fieldName = "";
        String fieldType = "";
        if (type.equalsIgnoreCase("insert")) {
            StringBuffer sField = new StringBuffer();
            StringBuffer sValue = new StringBuffer();
            sField.append(" (");
            sValue.append(" (");
            for (int i = 0; i < fieldLst.size(); i++) {
                Map fieldMap = (Map) fieldLst.get(i);
                fieldName = (String) fieldMap.get(ConstantsUtil.ATT_FIELD_NAME);
                fieldType = (String) fieldMap.get(ConstantsUtil.ATT_EXCHANGE_TYPE);
                if (fieldType == null) {
                    fieldType = "VARCHAR2";
                }
                sField.append(fieldName);
                sField.append(",");
                sValue.append("'"+ recordMap.get(fieldName) +"'");
                sValue.append(",");
            }
            // Swaps the trailing comma for ")". For fields A and B this gives " (A,B)" and "
            // ('1','2')".
            sField.replace(sField.length() - 1, sField.length(), ")");
            sValue.replace(sValue.length() - 1, sValue.length(), ")");
            ret = new StringBuffer();
            ret.append("insert into ");
            ret.append(tableName);
            ret.append(sField);
            ret.append(" values");
            ret.append(sValue);
        }
        else {
            ret.append("update ");
            ret.append(tableName);
            ret.append(" set ");
            String strCondition = "";
            String isPrimaryKey = "";
            
            StringBuffer sField = new StringBuffer();
            boolean bMultikey = false;
            for (int i = 0; i < fieldLst.size() - 1; i++) {
                Map fieldMap = (Map) fieldLst.get(i);
                fieldName = (String) fieldMap.get(ConstantsUtil.ATT_FIELD_NAME);
                isPrimaryKey = (String) fieldMap.get(ConstantsUtil.ATT_IS_PK);
                // Key fields go into the WHERE condition and all other fields into the SET list.
                // bMultikey adds a comma before each SET item after the first.
                if ("1".equals(isPrimaryKey)) {
                    strCondition += (" and " + fieldName + "='" +
                                     recordMap.get(fieldName) + "'");
                }
                else {
                    if (bMultikey) {
                        sField.append(",");
                    }
                    sField.append(fieldName);
                    sField.append("='");
                    sField.append(recordMap.get(fieldName));
                    sField.append("'");
                    bMultikey = true;
                }
            }
            ret.append(sField.toString());
            // "(1=1)" lets each key condition start with " and ".
            ret.append(" where (1=1)" + strCondition);
        }
        return ret.toString();
	}

    //获取完整校验码
    public String getAllVerify_No(XMLData xmltmp) throws Exception{

        String sql = null;
        String fullCheckCode = "";
        String guidMain = xmltmp.get("main_id").toString();
        String bill_no = xmltmp.get("bill_no").toString();

        try {
        	// Delegates to BackgroundUtil with the slip key and bill number; both must be present
        	// in xmltmp.
        	fullCheckCode = BackgroundUtil.getFullCheckCode(dao, guidMain, bill_no);        
            
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sSql : "+ sql);
            throw e;
        }
        return fullCheckCode;
    }

    //根据操作代码和模块ID获取按钮的id
    public String getButtonIDByCodeAndMID(String sCode, String sModuleID) {
        String buttonId = "";
        // Joins buttons to actions by action_id and returns the first button_id found, or an empty
        // string when there is none.
        String sSql = "select a.button_id as exp1 from sys_button  a ,sys_action b where a.module_id='" +
                      sModuleID +
                      "' and a.action_id=b.action_id and b.action_code='" +
                      sCode + "'";
        List buttonList = dao.findBySql(sSql);
        if (buttonList != null && buttonList.size() > 0 &&
            ((XMLData) buttonList.get(0)).get("exp1") != null)
            buttonId = ((XMLData) buttonList.get(0)).get("exp1").toString();
        return buttonId;
    }

    //缴款单号合法性验证
    public String qryCheckNum(String billno, String chr_id, String stype) throws
            Exception {
        List data = null;
        List listdata = null;
        String sflag = "";
        try {

            // The bill number must fall inside a range allotted to the session user, compared as
            // strings with BETWEEN.
            String sql =   " select a.receiver,b.bgn_bill_no,b.end_bill_no  from bank_billallotbranch a, bank_billallotbranchlist b " +
                           " where a.chr_id=b.main_id " +
                           " and a.receiver='" + SessionUtil.getUserInfoContext().getUserID() + "' "+
                           " and '"+ billno +"' between b.bgn_bill_no and b.end_bill_no";

            data = dao.findBySql(sql);
            // Returns "1" when the number is allotted and no printed bank_collection row uses it,
            // and "0" otherwise.
            if (data != null && data.size() > 0) { //缴款单号合法性验证
                sql =
                        " select 1 from bank_collection where printflag=1 and bill_no = '" +
                        billno + "' ";
                // stype "0" excludes the slip itself, so editing a slip does not clash with its
                // own number.
                if (stype.equals("0"))
                    sql += " and chr_id <> '" + chr_id + "' ";
                listdata = dao.findBySql(sql);
                if (listdata != null && listdata.size() > 0) {
                    sflag = "0";
                } else {
                    sflag = "1";
                }
            } else {
                sflag = "0";
            }
        } catch (Exception err) {
            // Errors are printed and swallowed, and the caller gets "" instead of "0" or "1".
            System.out.println("" + err.toString());
        }

        return sflag;
    }
    //获取入账机构
    public String getEnId() {
        String sSql = "";
        List data = null;
        try {
            // Returns the first linked entry org for the session user. With several links the
            // choice follows database order. It returns "" when there is no link or the query
            // fails.
            sSql =
                    "select e.ien_id from vw_untax_exc_banktoien e,untax_ienusermanage f where e.ien_id=f.ien_id and user_id='" +
                    SessionUtil.getUserInfoContext().getUserID() + "' ";
            data = dao.findBySql(sSql);
            if (data != null && data.size() > 0) {
                XMLData endata = (XMLData) data.get(0);
                return endata.get("ien_id").toString();
            } else {
                return "";
            }
        } catch (Exception err) {
            System.out.println("" + err.toString());
            return "";
        }
    }
    //系统录入入账
    public void addGathering(XMLData xmlTmp) throws Exception {

        String sSql = null;
        String chr_id = "";
        String sys_date = "";
        // chr_id is required, and today's date is used for every date column below.
        chr_id = xmlTmp.get("chr_id").toString();
        sys_date = DateTimeUtils.getNowStrDate();
        try {

            // Marks the slip paid and checked, sets income status 5 and stamps pay, bank in and
            // account dates with today.
            sSql =
                    " update untax_collection a set " +
                    " a.PAYFLAG=1, a.INCOMESTATUS=5, is_get=1, a.check_flag=1, a.checkdate='" +
                    sys_date + "'," +
                    " PAYDATE='" + sys_date + "', " +
                    " bank_indate='" + sys_date + "', " +
                    " bank_accdate='" + sys_date + "' " +
                    " where chr_id='" + chr_id + "' ";
            Log.debug(sSql);
            dao.executeBySql(sSql);
            // The item rows are checked to match the header.
            sSql =
                    " update untax_collectiondetail set check_flag=1 where main_id='" +
                    chr_id + "' ";
            dao.executeBySql(sSql);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sSQL : " + sSql);
            throw e;
        }

    }
	public void eraseCollectionFlag(XMLData xmlFlag) throws Exception{
		String sSql = null;
		String sGuidMain = xmlFlag.get("chr_id").toString();
		try{
		    
			// Exactly one header must exist for the key, otherwise the method throws.
			sSql = "select * from untax_collection where chr_id='"+sGuidMain+"'";
			List rs = dao.findBySql(sSql);
			if(rs == null || rs.size() != 1)
				 throw new Exception("内部数据错误，没有找到相关单据！");
			// A slip already collected (checkearne "1") cannot be reset; checkearne must not be
			// null.
			if(((XMLData)rs.get(0)).get("checkearne").toString().equals("1"))
			{
				throw new Exception("当前缴款单据已经核收，您不可以修改");
			}
			
			// Reverses addGathering: unpaid, unchecked, income status 1 and dates cleared. is_get
			// is left at 1, and the edit user and time are recorded.
			sSql = "update untax_collection\n   set ";
			
			sSql += " is_get=1,check_flag=0,checkdate='',";
			sSql += " bank_indate='',payflag=0,paydate='',bank_accdate='',incomestatus=1,lastest_op_date='"+DateTimeUtils.getNowStrTime()+"',lastest_op_user='"+SessionUtil.getUserInfoContext().getUserID()+"' ";
			sSql += " where chr_id='" + sGuidMain + "'";
			dao.executeBySql(sSql);	
			
			// Socket mode "1" also drops the slip's bankcheck_return row.
			if(GlobalPara.getsocketMode().equals("1"))
    		{
        		sSql = "delete from bankcheck_return where collect_id='"+sGuidMain+"'";
                dao.executeBySql(sSql);
    		}
			
			// Item rows are unchecked to match the header.
			sSql = " update untax_collectiondetail set check_flag=0 where main_id='"+sGuidMain+"' ";
			dao.executeBySql(sSql);
			
			
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : "+sSql);
			throw e;
		}
		
	}
	//获取银行编码
    public String getuserbankcode(){
        String sSql = "";
        String user_code = "";
        List rs = null;
        
        try{
            
            // Takes bank_code from the first exchange row linked to the session user, or returns
            // "" when there is none. Failures are rethrown unchecked.
            sSql = " select e.* from vw_untax_exc_banktoien e,untax_ienusermanage f where e.ien_id=f.ien_id  and f.user_id='"+SessionUtil.getUserInfoContext().getUserID()+"'\n";
            rs = dao.findBySql(sSql);
            if(rs != null && rs.size() > 0)
            {
                user_code = ((HashMap)rs.get(0)).get("bank_code").toString();
            }
        }catch(Exception e){
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return user_code;
    }

    public XMLData getBillTypeInfo(String guid)
    {
        // bill_totallen is bill_length plus verify_length, which Add and Mod use to cut the verify
        // digits off bill_no. Returns null when no row matches or the query fails.
        String sql = "select t.*,t.bill_length+t.verify_length bill_totallen \n" +
        " from untax_billname t where chr_id='"+guid+"'";
        try {
            List lstDb = dao.findBySql(sql);
            if(lstDb != null && lstDb.size() > 0)
                return (XMLData)lstDb.get(0);
            else
                return null;
        }catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
    //是否缴款书即时打印
    public void setCheckFlag(String guid)
    {
        String sql = null;
        String sIsEnd = "1";
        try{
        // In socket mode "0" the slip is marked received and checked with today's date and isend
        // 1, and its item rows are checked after it.
        if(GlobalPara.getsocketMode().equals("0"))
        {
            sql ="update untax_collection\n   set is_get=1,check_flag=1,checkdate='"+DateTimeUtils.getNowStrDate()+"',";
        }
        sql+="   isend="+sIsEnd+" where chr_id='" + guid + "'";
        Log.debug(sql);
        dao.executeBySql(sql);
        
        if(GlobalPara.getsocketMode().equals("0"))
        {
            sql = " update untax_collectiondetail set check_flag=1 where main_id='"+guid+"' ";
            dao.executeBySql(sql);
        }
        }catch(Exception e)
        {
            // Errors are printed and swallowed, so Add and Mod carry on even if this step fails.
            e.printStackTrace();
        }
    }
}
