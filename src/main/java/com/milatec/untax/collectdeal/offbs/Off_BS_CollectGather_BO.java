/*
 * Manages records in untax_collection_gather and their detail rows: saving, editing and deleting
 * them, listing them a page at a time, voiding and restoring them, marking them printed, and
 * merging printed records into untax_collection targets. Each method builds SQL text, runs it
 * through the injected GeneralDAO, and takes the user, region, year and org from SessionUtil, so
 * setDao must be called first. SaveCollectDb picks Add, Mod or Del by savetype, and printed
 * records claim or release their flow bill number through OffBillInterface. For import, doInPut
 * fills temp tables, and CheckDealRelation copies them into the tables that a lazily built
 * BS_CollectGather_BO checks and that its insertData writes.
 */
package com.milatec.untax.collectdeal.offbs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.collectdeal.bs.BS_CollectGather_BO;
import com.milatec.untax.collectdeal.ibs.IBS_CollectGather;
import com.milatec.untax.util.BackgroundUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.OffBillInterface;
import com.milatec.untax.util.UnTaxWorkFlow;
import com.milatec.untax.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The only state is the DAO and the lazily built online BO, so calls share nothing else and every
 * value comes from the arguments, the session or the database.
 */
public class Off_BS_CollectGather_BO   implements IBS_CollectGather
{
	/**
	 * Set through setDao. Every query in this class uses it, and the online delegate is given the
	 * value it holds at that delegate's first use.
	 */
	private GeneralDAO dao;
	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	/**
	 * Converts the value with toString, so a null value throws NullPointerException, and passes
	 * the text through the online class's escapeSql before callers put it inside quotes.
	 */
	private static String sqlStr(Object value) {
		return BS_CollectGather_BO.escapeSql(value.toString());
	}

  /**
   * Returns main_id, which is newly generated for add, renew and switch and taken from the caller
   * for mod and del. The savetype test ignores case, so "ADD" and "add" both reach Add.
   */
  public String SaveCollectDb(XMLData data, List info)
		throws Exception
	{
		String s_Result = "-1";
		try
		{
			// A missing savetype is rejected before any branch runs, so no SQL is executed.
			if (data.get("savetype") == null)
				throw new Exception("内部数据保存类型没有设置，请检查！");

			else if (data.get("savetype").toString().equalsIgnoreCase("add")
				|| data.get("savetype").toString().equalsIgnoreCase("renew")
				|| data.get("savetype").toString().equalsIgnoreCase("switch")){
				// The new id is put into data before Add runs, because Add reads main_id from data
				// for the header and for every detail row, and the same id is returned below.
				data.put("main_id", UUIDRandom.generate());
				Add(data, info);
			}
			else  if (data.get("savetype").toString().equalsIgnoreCase("mod")){
				Mod(data, info);
			}
			else if (data.get("savetype").toString().equalsIgnoreCase("del"))
			 {Del(data, info);}

			// Runs for every savetype. A savetype matching no branch changes nothing and still
			// returns main_id, and if main_id is absent then toString throws.
			s_Result = data.get("main_id").toString();

			return s_Result;
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

  /**
   * Removes one record and its details. A printed record whose lateflag is "0" cannot be deleted.
   * A printed record with any other lateflag first releases its flow bill number.
   */
  private void Del(XMLData data, List info) throws Exception {
		String sql = null;
		try {
			String guidMain = data.get("main_id").toString();
			sql = "select en_id,billtype_id,flow_bill_no,printflag,lateflag from untax_collection_gather where chr_id='" + guidMain + "'";
			List rs = dao.findBySql(sql);

			// Zero rows or more than one row both count as an inconsistency, so the method only
			// continues when the chr_id matches exactly one record.
			if (rs == null || rs.size() != 1) {
				throw new Exception("内部数据错误，没有找到相关单据！");
			}
			// Unprinted records skip the bill-number step and go straight to the deletes. The
			// flags are compared as strings, so a null column throws here.
			if (((XMLData)rs.get(0)).get("printflag").toString().equals("1")) {
				if (((XMLData)rs.get(0)).get("lateflag").toString().equals("0")){
					throw new Exception("当前缴款单据已经打印，您不可以删除");
				}else{
					XMLData xmlSource = (XMLData)rs.get(0);
					String billtype_id = (String) xmlSource.get("billtype_id");
					String flowbill_no = (String) xmlSource.get("flow_bill_no");
					OffBillInterface bo_Interface = new OffBillInterface();
					bo_Interface.setDao(dao);
					// Passing flow_bill_no as both the start and the end makes the section exactly
					// one number. A false result aborts the method before anything is deleted.
					if(!bo_Interface.CancelColseBillNumbersBySection(billtype_id, flowbill_no,flowbill_no, "is_used")){
						throw new Exception("当前缴款书在票号状态处理未能成功，请检查！");
					}
				}
			}
			// Details are deleted before the header, so a failure between the two statements
			// leaves a header with no details and never details without a header.
			sql = "delete from untax_collection_gather_detail where main_id='" + guidMain + "'";
			Log.debug(sql);
			dao.executeBySql(sql);

			sql = "delete from unTax_collection_gather where chr_id='" + guidMain + "'";
			Log.debug(sql);
			dao.executeBySql(sql);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e;
		}
	}

  /**
   * Rewrites the header from data and replaces all of its details with info. When the stored
   * record was printed, its bill number is released or claimed again to match the new values.
   */
  private void Mod(XMLData data, List info) throws Exception
	{
		String sql   = null;
		try
		{
			String guidMain = data.get("main_id").toString();
				sql = "select billtype_id,flow_bill_no,printflag,lateflag from untax_collection_gather where chr_id='" + guidMain + "'";
				List rs = dao.findBySql(sql);


				String sPrintFlag = "0";
				String sEnId = (String) data.get("en_id");

				if (rs == null || rs.size() != 1) {
					throw new Exception("内部数据错误，没有找到相关单据！");
				}
				sPrintFlag = ((XMLData)rs.get(0)).get("printflag").toString();
				// A printed record with lateflag "0" cannot be modified. Any other lateflag value
				// lets a printed record be edited, including a change of its bill number.
				if (sPrintFlag.equals("1")) {
					if (((XMLData)rs.get(0)).get("lateflag").toString().equals("0")){
						throw new Exception("当前单据已经打印，您不可以修改");
					}else{

						XMLData xmlSource = (XMLData)rs.get(0);
						String billtype_id = (String) xmlSource.get("billtype_id");
    						String flowbill_no = (String) xmlSource.get("flow_bill_no");
    					   // The number bookkeeping runs only when the bill type or the flow bill
    					   // number in data differs from the stored one. Editing other fields of a
    					   // printed record leaves the number section alone until the claim after
    					   // the details.
    					   if (!data.get("billtype_id").toString().equals(billtype_id)
							|| !data.get("flow_bill_no").toString().equals(flowbill_no))
						  {
						    OffBillInterface bo_Interface = new OffBillInterface();
						    bo_Interface.setDao(dao);

					 	    // Releases the old number first, so that the number is free again
					 	    // before the new number is claimed for the same enterprise.
					 	    if(!bo_Interface.CancelColseBillNumbersBySection(billtype_id, flowbill_no,flowbill_no, "is_used")){
						      throw new Exception("当前缴款书在票号更正操作时处理未能成功，请检查！");
					     	 }

					      String new_flow_Bill_no = data.get("flow_bill_no").toString();
					 	      // The new number is claimed for en_id from data and for the current
					 	      // user. A false result throws, and by then the old number has
					 	      // already been released.
					 	      if (!bo_Interface.ColseBillNumbersBySection(data.get("billtype_id").toString(), new_flow_Bill_no, new_flow_Bill_no, "is_used", sEnId, SessionUtil.getUserInfoContext().getUserID())){
						        throw new Exception("缴款书["+data.get("bill_no").toString()+"]的状态处理没能成功，请检查！");
					       }

						}
					}

				}
				String ModuleID = (String)data.get("ModuleID");
				String RCID = "";
				String sIsEnd = "1";
				// Overwrites every editable column. The rcid column is set to an empty string and
				// isend to 1 on every update, whatever they held before, and both operator columns
				// take the current session.
				sql = "update untax_collection_gather\n" + 
					"   set lastest_op_user = '" + SessionUtil.getUserInfoContext().getUserID() + "',\n" + 
					"       lastest_op_date = '" + DateTimeUtils.getNowStrTime() + "',\n" + 
					"       billtype_id = '" + data.get("billtype_id").toString() + "',\n" + 
					"       bill_no = '" + data.get("bill_no").toString() + "',\n" + 
					"       flow_bill_no = '" + data.get("flow_bill_no").toString() + "',\n" + 
					"       verify_no = '" + data.get("verify_no").toString() + "',\n" + 
					"       en_id = '" + data.get("en_id").toString() + "',\n" + 
					"       consign_en_id = '" + Util.UIValueToDBValue(data.get("consign_en_id"), "") + "',\n" + 
					"       pm_id = '" + data.get("pm_id").toString() + "',\n" + 
					"       cheque_no = '" + sqlStr(data.get("cheque_no")) + "',\n" + 
					"       makedate = '" + data.get("makedate").toString() + "',\n" + 
					"       payerid = '" + data.get("payerid").toString() + "',\n" + 
					"       payer = '" + sqlStr(data.get("payer")) + "',\n" + 
					"       payeraccount = '" + sqlStr(data.get("payeraccount")) + "',\n" + 
					"       payerbank = '" + sqlStr(data.get("payerbank")) + "',\n" + 
					"       receiverid = '" + data.get("receiverid").toString() + "',\n" + 
					"       receiver = '" + sqlStr(data.get("receiver")) + "',\n" + 
					"       receiveraccount = '" + sqlStr(data.get("receiveraccount")) + "',\n" + 
					"       receiverbank = '" + sqlStr(data.get("receiverbank")) + "',\n" + 
					"       isconsign = '" + data.get("isconsign").toString() + "',\n" + 
					"       inputername = '" + sqlStr(data.get("inputername")) + "',\n" + 
					"       remark = '" + sqlStr(data.get("remark")) + "',\n" + 
					"       org_type = '" + SessionUtil.getUserInfoContext().getOrgType() + "',\n" + 
					"       belong_org = '" + SessionUtil.getUserInfoContext().getBelongOrg() + "',\n" + 
					"       rcid = '" + RCID + "',\n" + 
					"       isend = " + sIsEnd + ",\n" + 
					"\t\tlast_ver = '" + DateTimeUtils.getLastVerTime() + "' \n" + 
					" \twhere chr_id='" + guidMain + "'";
				Log.debug(sql);
				dao.executeBySql(sql);

				// The details are replaced rather than merged. All old rows for main_id are
				// deleted, then each entry in info is inserted with a fresh chr_id, so detail ids
				// change on every save.
				sql = "delete from untax_collection_gather_detail where main_id='" + guidMain + "'";
				Log.debug(sql);
				dao.executeBySql(sql);

				// An empty info list leaves the header with no detail rows. The chargenum and
				// chargemoney values are put into the SQL without quotes, so they must be numeric
				// text.
				for (int i = 0; (i < info.size()) && (info.size() > 0); i++)
				{
					XMLData infodata = (XMLData)info.get(i);
					sql = "insert into untax_collection_gather_detail \n" + 
						"  (chr_id, main_id, unititem_id, incitemid, measure, chargenum, chargestandard, chargemoney,last_ver)\n" + 
						"values\n" + 
						"  ('" + UUIDRandom.generate() + "', '" + guidMain + "','" + Util.UIValueToDBValue(infodata.get("unititem_id"), "") + "', \n" + 
						" '" + infodata.get("incitemid").toString() + "', '" + Util.UIValueToDBValue(infodata.get("measure"), "") + "'," + 
						" " + infodata.get("chargenum").toString() + ", '" + Util.UIValueToDBValue(infodata.get("chargestandard"), "") + "'," + 
						" " + infodata.get("chargemoney").toString() + ",'"+DateTimeUtils.getLastVerTime()+"')";
					Log.debug(sql);
					dao.executeBySql(sql);
				}
				// Uses sPrintFlag read from the stored record, so a record that was printed has
				// its current flow_bill_no claimed again with the session user after the details
				// are rewritten.
				if ((sPrintFlag.equals("1"))) {
					String flow_Bill_no = data.get("flow_bill_no").toString();
					OffBillInterface bo_Interface = new OffBillInterface();
					bo_Interface.setDao(dao);
					if (!bo_Interface.ColseBillNumbersBySection(data.get("billtype_id").toString(), flow_Bill_no, flow_Bill_no, "is_used", sEnId, SessionUtil.getUserInfoContext().getUserID())){
						throw new Exception("汇缴明细单据["+data.get("bill_no").toString()+"]的状态处理没能成功，请检查！");
					}
				}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e;
		}
	}

  /**
   * Inserts a new header and its details. The savetype sets the flags. For example "renew" gives
   * lateflag 1 and printflag 1, "add" gives 0 and 0, and "switch" gives lateflag 0 and printflag 1
   * and also writes the switch columns.
   */
  public void Add(XMLData data, List info) throws Exception {
		String sql    =   null;
		try{
			String guidMain = (String)data.get("main_id");
			String ModuleID = (String)data.get("ModuleID");
			String sENID = (String) data.get("en_id");
			String RCID = "";
			String sIsEnd = "1";
			// Only "renew" sets lateflag. Every savetype other than "add" sets printflag to 1, so
			// renew and switch records are stored as already printed.
			String sLateFlag = (data.get("savetype").toString().equalsIgnoreCase("renew")) ? "1" : "0";
			String sPrintFlag = (data.get("savetype").toString().equalsIgnoreCase("add")) ? "0" : "1";
			// The two column names and their values are added only for "switch". switch_type goes
			// in without quotes and becomes SQL null when blank, while switch_id is quoted.
			String sInsertList = (data.get("savetype").toString().equalsIgnoreCase("switch")) ? ",switch_type,switch_id" : "";
			String sValueList = (data.get("savetype").toString().equalsIgnoreCase("switch")) ? 
				"," + Util.UIValueToDBValue(data.get("switch_type"), "null") + ","+
				"'" + Util.UIValueToDBValue(data.get("switch_id"), "") + "'" : "";
			// A record stored as printed must carry both numbers. An empty bill_no or flow_bill_no
			// throws before any insert, so nothing is written.
			if (sPrintFlag.equals("1")){
				if ("".equals(data.get("bill_no").toString()) || "".equals(data.get("flow_bill_no").toString()))
					throw new Exception("该缴款书票号为空，不能保存！");
			}
			// eraseflag is fixed to 0, and set_year, rg_code, org_type and belong_org all come
			// from the session rather than from data. The trailing column list and value list stay
			// aligned only while sInsertList and sValueList are both empty or both filled.
			sql = "insert into untax_collection_gather\n" +
					"  (set_year, chr_id, rg_code, create_user, create_date, lastest_op_user, lastest_op_date,  " +
					"billtype_id, bill_no, flow_bill_no, verify_no, en_id, consign_en_id, pm_id,\n" +
					"  cheque_no, makedate, payerid, payer, payeraccount, payerbank,\n" +
					"  receiverid, receiver, receiveraccount, receiverbank, isconsign,\n" +
					"  inputername, eraseflag, lateflag, printflag, org_type,\n" +
					"  remark, belong_org, rcid,last_ver,isend" + sInsertList + ")\n" +
					"values\n" +
					"  (" + SessionUtil.getUserInfoContext().getSetYear() + ",\n" +
					"  '" + guidMain + "', '" + SessionUtil.getUserInfoContext().getCurrRegion() + 
					"',\n  '" + SessionUtil.getUserInfoContext().getUserID()
					+ "','" + DateTimeUtils.getNowStrTime() + "'," +
					"  '" + SessionUtil.getUserInfoContext().getUserID() +
					"','" + DateTimeUtils.getNowStrTime() + "',\n" +
					"  '" + data.get("billtype_id").toString() + "', '" + 
					data.get("bill_no").toString() + "',\n" +
					"  '" + data.get("flow_bill_no").toString() + "', '" + 
					data.get("verify_no").toString() + "',\n" +
					"  '" + sENID + "','" + Util.UIValueToDBValue(data.get("consign_en_id"), "") + 
					"', '" + data.get("pm_id").toString() + "',\n" +
					"  '" + sqlStr(data.get("cheque_no")) + "', '" + 
					data.get("makedate").toString() + "',\n" +
					"  '" + data.get("payerid").toString() + "', '" + sqlStr(data.get("payer")) + "',\n" +
					"  '" + sqlStr(data.get("payeraccount")) + "', '" + 
					sqlStr(data.get("payerbank")) + "'," +
					"  '" + data.get("receiverid").toString() + "', '" + 
					sqlStr(data.get("receiver")) + "',\n" +
					"  '" + sqlStr(data.get("receiveraccount")) + "', '" +
					sqlStr(data.get("receiverbank")) + "'," +
					"  '" + data.get("isconsign").toString() + "', " +
					"  '" + sqlStr(data.get("inputername")) + "', 0, " +
					sLateFlag + "," + sPrintFlag + ",\n" +
					"  '" + SessionUtil.getUserInfoContext().getOrgType() + "', '" + 
					sqlStr(data.get("remark")) + "'," +
					"  '" + SessionUtil.getUserInfoContext().getBelongOrg() + "','" + RCID + 
					"','" + DateTimeUtils.getLastVerTime() + "'," +
					sIsEnd + sValueList + ")";

			Log.debug(sql); 
			dao.executeBySql(sql);
			// Same detail layout as in Mod. Each row gets a fresh UUID and points at guidMain, and
			// numeric values are not quoted.
			for (int i = 0; (i < info.size()) && (info.size() > 0); i++)
			{
				XMLData infodata = (XMLData)info.get(i);
				sql = "insert into untax_collection_gather_detail\n" + 
					"  (chr_id, main_id, unititem_id, incitemid, measure, chargenum, chargestandard, chargemoney,last_ver)\n" + 
					"values\n" + 
					"  ('" + UUIDRandom.generate() + "', '" + guidMain + "','" + Util.UIValueToDBValue(infodata.get("unititem_id"), "") + "', \n" + 
					" '" + infodata.get("incitemid").toString() + "', '" + Util.UIValueToDBValue(infodata.get("measure"), "") + "'," + 
					" " + infodata.get("chargenum").toString() + ", '" + Util.UIValueToDBValue(infodata.get("chargestandard"), "") + "'," + 
					" " + infodata.get("chargemoney").toString() + ",'"+DateTimeUtils.getLastVerTime()+"')";
				Log.debug(sql); 
				dao.executeBySql(sql);
			}
			// Printed inserts claim their single flow bill number for sENID and the session user
			// after the header and details are written, so a false result throws after the inserts
			// have run.
			if ((sPrintFlag.equals("1"))) {
				String flow_Bill_no = data.get("flow_bill_no").toString();
				OffBillInterface bo_Interface = new OffBillInterface();
				bo_Interface.setDao(dao);
				if (!bo_Interface.ColseBillNumbersBySection(data.get("billtype_id").toString(), flow_Bill_no, flow_Bill_no, "is_used", sENID, SessionUtil.getUserInfoContext().getUserID()))
					throw new Exception("缴款书[" + data.get("bill_no").toString() + "]的状态处理没能成功，请检查！");
			}
		}catch (Exception e){
			e.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e;
   }
}

  /**
   * Returns one page of records that belong to the session year and to enterprises linked to the
   * current user in untax_ienusermanage. Every optional filter is appended to both the row query
   * and the count query, so countnum matches the filtered total.
   */
  public List getCollectionList(XMLData xmlWhere) throws Exception {
		String str_Sql    =   "";
		int iCurIndex = 1;
		int iRows     = 50;
		String sWhere = "";
		String str_sqlcount = "";
		String ModuleID = "";
		String sStatus = "";
		if(xmlWhere.get("pageIndex")!=null){
			iCurIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
		}
		if(xmlWhere.get("pageRows")!=null){
			iRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
		}
		if(xmlWhere.get("Condition")!=null){
			sWhere = xmlWhere.get("Condition").toString();
		}
		if(xmlWhere.get("ModuleID")!=null){
			ModuleID = xmlWhere.get("ModuleID").toString();
		}
		if(xmlWhere.get("Status")!=null){
			sStatus = xmlWhere.get("Status").toString();
		}
		// Page numbers start at 1. For example pageIndex 3 with pageRows 50 gives iBgnNum 100, and
		// the final query becomes "top 50 start at 101".
		int iBgnNum = iRows*(iCurIndex-1);
		int iEndNum = iRows*(iCurIndex);

		try{
			// Starts at the first column with no select keyword, because it is later spliced in
			// after "select (count) countnum," inside the wrapping query. The flag columns are
			// turned into the strings 'true' and 'false'.
			str_Sql=
				"		c.chr_id,\n" +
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
				"       case c.isconsign when 1 then 'true' else 'false' end isconsign,\n" +
				"       case c.printflag when 1 then 'true' else 'false' end printflag,\n" +
				"       case c.collectflag when 1 then 'true' else 'false' end collectflag,\n" +
				"       case c.eraseflag when 1 then 'true' else 'false' end eraseflag,\n" +
				"       case c.lateflag when 1 then 'true' else 'false' end lateflag,\n" +
				"       decode(c.inputflag,1,'true','false') inputflag,\n" +
				"       c.remark,\n" +
				"       c.org_type,\n" +
				"       c.belong_org,\n" +
				"       (select sum(chargemoney) from untax_collection_gather_detail where main_id=c.chr_id) summoney\n" +
				"  from unTax_collection_gather c where set_year="+SessionUtil.getUserInfoContext().getSetYear()+"\n " +
				/*功能权限过滤*/
				"  and exists (select null from untax_ienusermanage where ien_id=c.en_id and user_id='"+SessionUtil.getUserInfoContext().getUserID()+"')\n";

			// The count query uses the same base filters, so each row of the page carries the
			// total number of matching records in its countnum column.
			str_sqlcount = "select count(*) from unTax_collection_gather c where set_year="+SessionUtil.getUserInfoContext().getSetYear()+"\n " +
				/*功能权限过滤*/
				"  and exists (select null from untax_ienusermanage where ien_id=c.en_id and user_id='"+SessionUtil.getUserInfoContext().getUserID()+"')\n";

			// A main_id narrows the result to one record, and this filter applies even when the
			// value is an empty string.
			if (xmlWhere.get("main_id")!=null){
				str_Sql=str_Sql+" and chr_id='"+ xmlWhere.get("main_id") +"'\n";
				str_sqlcount=str_sqlcount+" and chr_id='"+ xmlWhere.get("main_id") +"'\n";
			}

			if (xmlWhere.get("billtype_id")!=null && !xmlWhere.get("billtype_id").equals("")){
				str_Sql=str_Sql+" and billtype_id='"+ xmlWhere.get("billtype_id") +"'\n";
				str_sqlcount=str_sqlcount+" and billtype_id='"+ xmlWhere.get("billtype_id") +"'\n";
			}

			// The inputername and payer filters are substring matches wrapped in % on both sides,
			// and each value passes through sqlStr first.
			if (xmlWhere.get("inputername")!=null && !xmlWhere.get("inputername").equals("")){
				str_Sql=str_Sql+" and inputername like '%"+ sqlStr(xmlWhere.get("inputername")) +"%'\n";
				str_sqlcount=str_sqlcount+" and inputername like '%"+ sqlStr(xmlWhere.get("inputername")) +"%'\n";
			}

			if (xmlWhere.get("payer")!=null && !xmlWhere.get("payer").equals("")){
				str_Sql=str_Sql+" and payer like '%"+ sqlStr(xmlWhere.get("payer")) +"%'\n";
				str_sqlcount=str_sqlcount+" and payer like '%"+ sqlStr(xmlWhere.get("payer")) +"%'\n";
			}

			// Keeps records that have at least one detail row with the given income item. The
			// header itself has no item column.
			if (xmlWhere.get("incitemid")!=null && !xmlWhere.get("incitemid").equals("")){
				str_Sql=str_Sql+" and exists(select null from untax_collection_gather_detail \n" +
					" where main_id=c.chr_id and incitemid='"+ xmlWhere.get("incitemid") +"')\n";
				str_sqlcount=str_sqlcount+" and exists(select null from untax_collection_gather_detail \n" +
					" where main_id=c.chr_id and incitemid='"+ xmlWhere.get("incitemid") +"')\n";
			}

			// An exact bill_no takes priority. The bgnbillno and endbillno range is considered
			// only when bill_no is missing or empty and both range keys are present, though either
			// bound may still be empty and skipped.
			if (xmlWhere.get("bill_no")!=null && !xmlWhere.get("bill_no").equals("")){
				str_Sql=str_Sql+" and bill_no='"+ sqlStr(xmlWhere.get("bill_no")) +"'\n";
				str_sqlcount=str_sqlcount+" and bill_no='"+ sqlStr(xmlWhere.get("bill_no")) +"'\n";
			} else if (xmlWhere.get("bgnbillno")!=null && xmlWhere.get("endbillno")!=null) { //使用范围
				if (!xmlWhere.get("bgnbillno").equals("")){
					// flow_bill_no is converted to an integer for a numeric comparison. A null
					// number becomes a very large value here and 0 in the upper bound, so a record
					// with no number passes both bounds when endbillno is not negative.
					str_Sql=str_Sql+" and isnull(convert(integer,flow_bill_no),999999999999999999)>="+xmlWhere.get("bgnbillno").toString()+"\n";
					str_sqlcount=str_sqlcount+" and isnull(convert(integer,flow_bill_no),999999999999999999)>="+xmlWhere.get("bgnbillno").toString()+"\n";
				}
				if (!xmlWhere.get("endbillno").equals("")){
					str_Sql=str_Sql+" and isnull(convert(integer,flow_bill_no),0)<="+xmlWhere.get("endbillno").toString()+"\n";
					str_sqlcount=str_sqlcount+" and isnull(convert(integer,flow_bill_no),0)<="+xmlWhere.get("endbillno").toString()+"\n";
				}
			}

			// The date range applies only when both bgndate and enddate are present, and between
			// includes both ends.
			if (xmlWhere.get("bgndate")!=null && xmlWhere.get("enddate")!=null){
				str_Sql=str_Sql+" and makedate between '"+sqlStr(xmlWhere.get("bgndate"))+"' and '"+sqlStr(xmlWhere.get("enddate"))+"'\n";
				str_sqlcount=str_sqlcount+" and makedate between '"+sqlStr(xmlWhere.get("bgndate"))+"' and '"+sqlStr(xmlWhere.get("enddate"))+"'\n";
			}

			// "录入" keeps records with lateflag 0 and then narrows by Status: "001" keeps
			// unprinted, unerased records, "002" keeps printed, unerased ones and "103" keeps
			// erased ones. "补录" keeps lateflag 1, and "作废" filters only on eraseflag by Status.
			if (xmlWhere.get("flowstatus")!=null){
				if (xmlWhere.get("flowstatus").equals("录入")){
					str_Sql=str_Sql+" and lateflag=0 \n";
					str_sqlcount=str_sqlcount+" and lateflag=0 \n";
					if (xmlWhere.get("Status")!=null){
						if (xmlWhere.get("Status").toString().equals("001")){
							str_Sql=str_Sql+" and c.printflag=0 and c.eraseflag=0 \n";
							str_sqlcount=str_sqlcount+" and c.printflag=0 and c.eraseflag=0 \n";
						}else if (xmlWhere.get("Status").toString().equals("002")){
							str_Sql=str_Sql+" and c.printflag=1 and c.eraseflag=0 \n";
							str_sqlcount=str_sqlcount+" and c.printflag=1 and c.eraseflag=0 \n";
						}else if (xmlWhere.get("Status").toString().equals("103")){
							str_Sql=str_Sql+" and c.eraseflag=1 \n";
							str_sqlcount=str_sqlcount+" and c.eraseflag=1 \n";
						}
					}
				}else if (xmlWhere.get("flowstatus").equals("补录")){
					str_Sql=str_Sql+" and c.lateflag=1 \n";
					str_sqlcount=str_sqlcount+" and c.lateflag=1 \n";
				}else if (xmlWhere.get("flowstatus").equals("作废")){
					if (xmlWhere.get("Status")!=null){
						if (xmlWhere.get("Status").toString().equals("001")){
							str_Sql=str_Sql+" and c.eraseflag=0 \n";
							str_sqlcount=str_sqlcount+" and c.eraseflag=0 \n";
						}else if (xmlWhere.get("Status").toString().equals("103")){
							str_Sql=str_Sql+" and c.eraseflag=1 \n";
							str_sqlcount=str_sqlcount+" and c.eraseflag=1 \n";
						}
					}
				}
			}

			// Embeds the count query as a scalar subquery, so every row carries countnum, and uses
			// the top/start at form to cut out the requested page.
			str_Sql="select top "+String.valueOf(iRows)+" start at "+String.valueOf(iBgnNum+1)+" * from (select (" + str_sqlcount + ") countnum," + str_Sql + ") m";
			Log.debug(str_Sql);
			return dao.findBySql(str_Sql);
		}catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
        }
	}

  /**
   * Returns the detail rows of one record with the item code and name. Because this is an inner
   * join with is_deleted=0, a detail whose item is deleted or missing is left out.
   */
  public List getCollectDetailList(String id) throws Exception {
		String str_Sql    =   "";
		try{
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
				"  from untax_collection_gather_detail cd,\n" +
				"       untax_item ui\n" +
				" where cd.incitemid=ui.chr_id   and ui.is_deleted=0   and cd.main_id='"+id+"'";
			Log.debug(str_Sql);
			return dao.findBySql(str_Sql);
		}catch (Exception e){
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
		}
	}

  /**
   * Updates one optional flag column and one optional date column by chr_id. The column names come
   * from the caller and are put into the SQL text, while flagvalue and main_id are bound as
   * parameters.
   */
  public void setCollectionFlag(XMLData xmlFlag) throws Exception {

		String sql    =   null;
		String guidMain = xmlFlag.get("main_id").toString();
		List params = new ArrayList();
		String MoudleID = (String)xmlFlag.get("ModuleID");
		String ActionType = (xmlFlag.get("ActionType")!=null)?((String)xmlFlag.get("ActionType")):"NEXT";
		String OperMemo = (xmlFlag.get("OperMemo")!=null)?((String)xmlFlag.get("OperMemo")):"审核";
		String sENID = (String) xmlFlag.get("en_id");
		String sIsEnd = "1";
		try{
			sql =  "update untax_collection_gather\n" +
				"   set ";
			// The name in flagfield becomes a column in the SET clause. flagvalue must then be
			// present, or toString throws.
			if (xmlFlag.get("flagfield")!=null){
				sql += xmlFlag.get("flagfield").toString()+" = ?,\n";
				params.add(xmlFlag.get("flagvalue").toString());
			}

			// The date column is set to the current time when flagvalue is "1" and to an empty
			// string for any other value. It does not depend on flagfield being set.
			if (xmlFlag.get("flagfielddate")!=null && xmlFlag.get("flagvalue")!=null){
				sql += xmlFlag.get("flagfielddate").toString() + " = '"+(xmlFlag.get("flagvalue").toString().equals("1")?DateTimeUtils.getNowStrTime():"")+"',\n";
			}

			// isend and last_ver are always written, so a call with neither flag key still touches
			// the record. Parameters are added in placeholder order, flagvalue first and chr_id
			// last.
			sql += "   isend="+sIsEnd+",last_ver='"+DateTimeUtils.getLastVerTime()+"' " +
				" where chr_id=?";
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
   * Passes only ModuleID to UnTaxWorkFlow.getTask and returns its result unchanged.
   */
  public XMLData getTask(XMLData xmlDb) throws Exception {
		String MoudleID = (String)xmlDb.get("ModuleID");
		return UnTaxWorkFlow.getTask(MoudleID);
	}

  /**
   * Voids a record by setting EraseFlag to 1 and stamping EraseDate. Bill numbers and details are
   * left as they are, so CancelEraseCollectList can undo it.
   */
  public void EraseCollectList(XMLData xmlDb) throws Exception {
		String sql    =   null;
		try{
			String guidMain = xmlDb.get("main_id").toString();
			String MoudleID = (String)xmlDb.get("ModuleID");
			String sENID = (String) xmlDb.get("en_id");
			//数据作废
			sql = "update untax_collection_gather\n   set EraseFlag=1,EraseDate='"+DateTimeUtils.getNowStrTime()+"',last_ver='"+DateTimeUtils.getLastVerTime()+"'\n" +
				" where chr_id='"+guidMain+"'";
			Log.debug(sql);
			dao.executeBySql(sql);
		}catch(Exception e){
			  e.printStackTrace();
			  System.out.println("sSql : " + sql);
			  throw e;
		}
	}

 /**
  * Undoes EraseCollectList by setting EraseFlag back to 0 and EraseDate to null. last_ver is
  * refreshed as well.
  */
 public void CancelEraseCollectList(XMLData xmlDb) throws Exception {
	String sql = null;
	try {
	 	String  guidMain= xmlDb.get("main_id").toString();
        String MoudleID = (String)xmlDb.get("ModuleID");
		String ActionType = "RECALL";
		String sENID = (String) xmlDb.get("en_id");
		sql =
			"update UNTAX_COLLECTION_GATHER\n   set EraseFlag=0,EraseDate=null,last_ver='"+DateTimeUtils.getLastVerTime()+"'\n" +
			" where chr_id='"+guidMain+"'";
		Log.debug(sql); 
		dao.executeBySql(sql);

	} catch (Exception e) {
		e.printStackTrace();
		System.out.println("sSql : " + sql);
		throw e;
	}
}

     /**
      * Pages through printed records that can be merged. The pay-mode join drops any record whose
      * pm_id has no matching ele_untaxpaymode row, and Status together with receiveType picks
      * which collectflag values are shown.
      */
     public List getCanSumList(XMLData xmlWhere) throws Exception {
		String str_Sql    =   "";
		int iCurIndex = 1;
		int iRows     = 50;
		String sWhere = "";
		String ModuleID = "";
		String sStatus = "";
		String str_sqlcount = "";
		if(xmlWhere.get("pageIndex")!=null){
			iCurIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
		}
		if(xmlWhere.get("pageRows")!=null){
			iRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
		}
		if(xmlWhere.get("Condition")!=null){
			sWhere = xmlWhere.get("Condition").toString();
		}
		if(xmlWhere.get("ModuleID")!=null){
			ModuleID = xmlWhere.get("ModuleID").toString();
		}
		if(xmlWhere.get("Status")!=null){
			sStatus = xmlWhere.get("Status").toString();
		}
		int iBgnNum = iRows*(iCurIndex-1);
		int iEndNum = iRows*(iCurIndex);
		try {

			// Adds pm_name and collect_id to the listed columns. eraseflag=0 is added unless
			// Status is "103", which must be able to reach erased rows.
			str_Sql =
				"		c.chr_id,\n" +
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
				"       case c.isconsign when 1 then 'true' else 'false' end isconsign,\n" +
				"       case c.printflag when 1 then 'true' else 'false' end printflag,\n" +
				"       c.inputername,\n" +
				"       case c.collectflag when 1 then 'true' else 'false' end collectflag,\n" +
				"       case c.eraseflag when 1 then 'true' else 'false' end eraseflag,\n" +
				"       case c.lateflag when 1 then 'true' else 'false' end lateflag,\n" +
				"       c.remark,\n" +
				"       c.org_type,\n" +
				"       c.belong_org,\n" +
				"       (select sum(chargemoney) from untax_collection_gather_detail where main_id=c.chr_id) summoney\n" +
				"  from unTax_collection_gather c,ele_untaxpaymode p \n where c.pm_id=p.chr_id and c.set_year="+SessionUtil.getUserInfoContext().getSetYear()+"\n " +
				/*功能权限过滤*/
				"  and exists (select null from untax_ienusermanage where ien_id=c.en_id and user_id='"+SessionUtil.getUserInfoContext().getUserID()+"')\n" +
				"  and c.printflag=1" + (sStatus.equals("103") ? "" : " and c.eraseflag=0");

			str_sqlcount =
				"select count(*) from unTax_collection_gather c,ele_untaxpaymode p \n where c.pm_id=p.chr_id and c.set_year="+SessionUtil.getUserInfoContext().getSetYear()+"\n " +
				/*功能权限过滤*/
				"  and exists (select null from untax_ienusermanage where ien_id=c.en_id and user_id='"+SessionUtil.getUserInfoContext().getUserID()+"')\n" +
				"  and c.printflag=1" + (sStatus.equals("103") ? "" : " and c.eraseflag=0");

			// A missing receiveType makes equals throw. "1" selects collectflag 2 and any other
			// value selects 1, and the result is used only by Status "002".
			int collectFlag;
			if(xmlWhere.get("receiveType").equals("1"))
				collectFlag = 2;
			else
				collectFlag = 1;
			// "002" keeps rows already merged under the chosen collectflag, "001" keeps rows with
			// collectflag 0, and "103" keeps erased rows. Any other Status adds no extra filter
			// here.
			if(sStatus.equals("002")){
				str_Sql+=" and isnull(c.eraseflag,0)=0 and c.collectflag="+collectFlag;
				str_sqlcount+=" and isnull(c.eraseflag,0)=0 and c.collectflag="+collectFlag;
			}else if(sStatus.equals("001")){
				str_Sql+=" and isnull(c.eraseflag,0)=0 and c.collectflag=0";
				str_sqlcount+=" and isnull(c.eraseflag,0)=0 and c.collectflag=0";
			}else if(sStatus.equals("103")){
				str_Sql+=" and isnull(c.eraseflag,0)=1";
				str_sqlcount+=" and isnull(c.eraseflag,0)=1";
			}

			if (xmlWhere.get("main_id")!=null){
				str_Sql=str_Sql+" and c.chr_id='"+ xmlWhere.get("main_id") +"'\n";
				str_sqlcount=str_sqlcount+" and c.chr_id='"+ xmlWhere.get("main_id") +"'\n";
			}

			if (xmlWhere.get("billtype_id")!=null){
				str_Sql=str_Sql+" and billtype_id='"+ xmlWhere.get("billtype_id") +"'\n";
				str_sqlcount=str_sqlcount+" and billtype_id='"+ xmlWhere.get("billtype_id") +"'\n";
			}

			if (xmlWhere.get("bill_no")!=null && !xmlWhere.get("bill_no").equals("")){
				str_Sql=str_Sql+" and bill_no='"+ xmlWhere.get("bill_no") +"'\n";
				str_sqlcount=str_sqlcount+" and bill_no='"+ xmlWhere.get("bill_no") +"'\n";
			} else if (xmlWhere.get("bgnbillno")!=null && xmlWhere.get("endbillno")!=null) { //使用范围
				if (!xmlWhere.get("bgnbillno").equals("")){
					str_Sql=str_Sql+" and isnull(convert(integer,flow_bill_no),999999999999999999)>="+xmlWhere.get("bgnbillno").toString()+"\n";
					str_sqlcount=str_sqlcount+" and isnull(convert(integer,flow_bill_no),999999999999999999)>="+xmlWhere.get("bgnbillno").toString()+"\n";
				}
				if (!xmlWhere.get("endbillno").equals("")){
					str_Sql=str_Sql+" and isnull(convert(integer,flow_bill_no),0)<="+xmlWhere.get("endbillno").toString()+"\n";
					str_sqlcount=str_sqlcount+" and isnull(convert(integer,flow_bill_no),0)<="+xmlWhere.get("endbillno").toString()+"\n";
				}
			}

			if (xmlWhere.get("bgndate")!=null && xmlWhere.get("enddate")!=null){
				str_Sql=str_Sql+" and makedate between '"+xmlWhere.get("bgndate").toString()+"' and '"+xmlWhere.get("enddate").toString()+"'\n";
				str_sqlcount=str_sqlcount+" and makedate between '"+xmlWhere.get("bgndate").toString()+"' and '"+xmlWhere.get("enddate").toString()+"'\n";
			}

			// Only the presence of the itemname key matters. It adds a check that the record has
			// at least one detail row, and the itemname value itself is not used in the SQL.
			if (xmlWhere.get("itemname")!=null){
				str_Sql=str_Sql+" and exists (select null from untax_collection_gather_detail\n" +
					"       where main_id=c.chr_id)";
				str_sqlcount=str_sqlcount+" and exists (select null from untax_collection_gather_detail\n" +
					"       where main_id=c.chr_id)";
			}

			// Condition is added as raw SQL after "and", to both the row query and the count
			// query.
			if (!sWhere.equals("")){
				str_Sql=str_Sql+" and "+sWhere;
				str_sqlcount=str_sqlcount+" and "+sWhere;
			}

			// For "001" and "002" this adds printflag=1, which the base query already requires, so
			// the row count and countnum still agree.
			if (xmlWhere.get("Status")!=null){
				if (xmlWhere.get("Status").toString().equals("001")){
					str_Sql=str_Sql+" and c.printflag=1 \n";
				}else if (xmlWhere.get("Status").toString().equals("002")){
					str_Sql=str_Sql+" and c.printflag=1 \n";
				}
			}

			str_Sql="select top "+String.valueOf(iRows)+" start at "+String.valueOf(iBgnNum+1)+" * from (select (" + str_sqlcount + ") countnum," + str_Sql + ") m";
			Log.debug(str_Sql);
			return dao.findBySql(str_Sql);

		}catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
		}
	}
  /**
   * Reads the number of detail rows allowed on one target for the bill type. A missing row, an
   * empty value or a value of 0 or less throws, and a non-numeric value fails in parseInt.
   */
  public int getBillTypeInfoRows(String str_id)throws Exception{
		int INFOROWS =0;
		String queryRowNumSQL = "select inforows from untax_billname where CHR_ID='"+ str_id +"'";
		List dataList = dao.findBySql(queryRowNumSQL);
		if (dataList != null && dataList.size()>0) {
			Object infoRows = ((XMLData) dataList.get(0)).get("inforows");
			if (infoRows != null && infoRows.toString().length() > 0) {
				INFOROWS = Integer.parseInt(infoRows.toString());
			}
		}
		if (INFOROWS <= 0)
			throw new Exception("请正确设置汇总的票据样式明细行数！");
		return INFOROWS;
	}

     /**
      * Merges the printed, unmerged, unerased records whose ids are in v_Ids into untax_collection
      * targets and returns how many targets were created. Records with the same bill type, pay
      * mode, enterprise, consigning enterprise and receiver share a target until it would pass
      * INFOROWS distinct items.
      */
     public int BuildTotalCollect(String ModuleID, Vector v_Ids,String billTypeId,boolean chk_userid) throws Exception {
		int iBuildTotal= 0;
		// Runs before any other work, so a bill type without a valid row count stops the merge
		// before anything is read or written.
		int INFOROWS = getBillTypeInfoRows(billTypeId) ;     //get billType info rows

		XMLData xmlTemp = BackgroundUtil.getUserInfo(dao, SessionUtil.getUserInfoContext().getUserID());
		String sUserName = (xmlTemp == null)?"":(String) xmlTemp.get("user_name");

		StringBuffer sMakeSql = new StringBuffer();
		String sFilterIDs = "";
		// Each id chunk is added to the query as one "union all" branch with this select. The
		// filters on printflag, collectflag and eraseflag skip ids that are not eligible.
		String sTempletSql =
			" union all \n" +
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


		// ids are queried in chunks joined by "union all"
		for (int i=0;i<v_Ids.size();i++) {
			// A chunk is flushed before the id at index 19, 39 and so on is added. For example 45
			// ids give chunks of 19, 20 and 6, and substring(1) removes the leading comma.
			if ((i+1) % 20 == 0) {
				sMakeSql.append(sTempletSql+" and chr_id in ("+sFilterIDs.substring(1)+") \n");
				sFilterIDs = "";
			}
			sFilterIDs += ",'"+v_Ids.get(i)+"'";
		}

		if (!sFilterIDs.equals("")) {
			sMakeSql.append(sTempletSql+" and chr_id in ("+sFilterIDs.substring(1)+") \n");
		}

		// With no ids the bare template is used, so every eligible record of the table is merged.
		// The substring(15) that follows removes the leading " union all" line plus its
		// indentation, leaving " select".
		if (sMakeSql.toString().equals("")) sMakeSql.append(sTempletSql);

		// strip the leading " union all \n"
		String sCollectSql =
			" select t.* from ("+
			sMakeSql.toString().substring(15)+
			") t order by t.billtype_id,t.pm_id,t.en_id,t.consign_en_id,t.receiverid";

		Log.debug(sCollectSql);

		// The order by puts records of the same grouping keys next to each other, which the loop
		// relies on when it compares each record with the one before it.
		List lstMake = dao.findBySql(sCollectSql);


		String   sql    =   null;

		try{

			String guidMain = "";
			XMLData dataNext = null;

			Vector v_SumInfo = new Vector();

			// Holds the cash flag of the current target's pay mode. It starts at "1" so that it
			// does not force a new target before the first pay mode is read.
			String is_Cash = "1";
			for (int i=0;i<lstMake.size();i++) {

				XMLData dataPrior = dataNext;
				dataNext = (XMLData) lstMake.get(i);

				boolean isNew = false;


				// Opens a new target on the first record, when any grouping key changes, when the
				// current target's pay mode is not cash (so each non-cash record gets its own
				// target), or when the last attempt pushed the item list past INFOROWS.
				if ((dataPrior==null)
					|| !dataPrior.get("billtype_id").equals(dataNext.get("billtype_id"))
					|| !dataPrior.get("pm_id").equals(dataNext.get("pm_id"))

					|| !is_Cash.equals("1")
					|| !dataPrior.get("en_id").equals(dataNext.get("en_id"))
					|| !dataPrior.get("consign_en_id").equals(dataNext.get("consign_en_id"))
					|| !dataPrior.get("receiverid").equals(dataNext.get("receiverid"))

					|| v_SumInfo.size()>INFOROWS
					)
				{

					String sENID = (String) dataNext.get("en_id");
					// The target reuses the chr_id of the first source record placed in it, so
					// that record's id is both a gather id and a collection id.
					guidMain = (String)dataNext.get("chr_id");
					String RCID = "";
					String sIsEnd = "1";

					XMLData xmlPaymode = BackgroundUtil.getPayMode(dao, (String) dataNext.get("pm_id"));
					// is_cash is read once per target and defaults to "0" when empty. getPayMode
					// must return a row, because its result is used without a null check.
					is_Cash =  Util.UIValueToDBValue(xmlPaymode.get("is_cash"), "0");

					// For cash pay modes the payer becomes the enterprise's chr_name and the payer
					// id, account and bank are cleared. These changes are made on the fetched row
					// only and are used only for the target insert.
					if (is_Cash.equals("1")){
						dataNext.put("payerid","");
						dataNext.put("payer",BackgroundUtil.getIENInfo(dao, (String) dataNext.get("en_id")).get("chr_name"));
						dataNext.put("payeraccount","");
						dataNext.put("payerbank","");
					}

					// The target takes billTypeId from the argument, leaves bill_no, flow_bill_no
					// and verify_no null, sets receivetype 2 and AutoCollectFlag 1, uses the
					// source en_id for both en_id and consignee_en_id, and writes today's date and
					// the session user's name.
					sql =
						"insert into untax_collection\n" +
						"  (set_year, chr_id, rg_code, create_user, create_date, lastest_op_user, lastest_op_date, " +
						" billtype_id, bill_no, flow_bill_no, verify_no, receivetype, en_id, consignee_en_id, consign_en_id, pm_id,\n" +
						"  cheque_no, makedate, payerid, payer, payeraccount, payerbank,\n" +
						"  receiverid, receiver, receiveraccount, receiverbank, isconsign,\n" +
						"  AutoCollectFlag, inputername, org_type,\n" +
						"  remark, belong_org, rcid, isend,last_ver)\n" +
						"values\n" +
						"  ("+ SessionUtil.getUserInfoContext().getSetYear() +",\n" +
						"  '"+guidMain+"', '"+ SessionUtil.getUserInfoContext().getCurrRegion() +"',\n" +
						"  '"+  SessionUtil.getUserInfoContext().getUserID() +"','"+ DateTimeUtils.getNowStrTime() +"'," +
						"  '"+ SessionUtil.getUserInfoContext().getUserID() +"','"+ DateTimeUtils.getNowStrTime() +"'," +
						"  '"+billTypeId+"',null, null, null,2,\n" +
						"  '"+sENID+"', '"+sENID+"', '"+ dataNext.get("consign_en_id").toString() +"', '"+dataNext.get("pm_id").toString()+"',\n" +
						"  '"+ sqlStr(Util.UIValueToDBValue(dataNext.get("cheque_no"),"")) +"', '"+ DateTimeUtils.getNowStrDate() +"',\n" +
						"  '"+ Util.UIValueToDBValue(dataNext.get("payerid"),"") +"', '"+ sqlStr(Util.UIValueToDBValue(dataNext.get("payer"),"")) +"',\n" +
						"  '"+ sqlStr(Util.UIValueToDBValue(dataNext.get("payeraccount"),"")) +"', '"+ sqlStr(Util.UIValueToDBValue(dataNext.get("payerbank"),"")) +"'," +
						"  '"+  Util.UIValueToDBValue(dataNext.get("receiverid"),"") +"', '"+ sqlStr(Util.UIValueToDBValue(dataNext.get("receiver"),"")) +"',\n" +
						"  '"+ sqlStr(Util.UIValueToDBValue(dataNext.get("receiveraccount"),"")) +"', '"+ sqlStr(Util.UIValueToDBValue(dataNext.get("receiverbank"),"")) +"'," +
						"  '"+ Util.UIValueToDBValue(dataNext.get("isconsign"),"") + "', " +
						"  1,'"+ sUserName +"', \n" +
						"  '"+  SessionUtil.getUserInfoContext().getOrgType() +"', '"+ sqlStr(Util.UIValueToDBValue(dataNext.get("remark"),"")) +"'," +
						"  '"+  SessionUtil.getUserInfoContext().getBelongOrg() +"','"+RCID+"'," +
						sIsEnd +",'"+DateTimeUtils.getLastVerTime()+"')";

					Log.debug(sql);
					dao.executeBySql(sql);
					iBuildTotal += 1;

					isNew = true;

					// The item list is cleared here and only here, so items from the previous
					// target never count against the new one.
					v_SumInfo.clear();
				}

				// Sums the record's details per unit item and income item. For example two rows of
				// one item with money 10 and 15 become one row with chargemoney 25.
				sql = "select unititem_id,incitemid,max(measure) measure,sum(chargenum) chargenum,\n " +
					"max(chargestandard) chargestandard,sum(chargemoney) chargemoney \n " +
					"from untax_collection_gather_detail \n " +
					"where main_id='"+dataNext.get("chr_id")+"' group by unititem_id,incitemid";
				Log.debug(sql);

				List lstInfo = dao.findBySql(sql);

				// Statements are collected first and run only after the row limit check, so a
				// record that does not fit leaves the target unchanged.
				List lstSql = new ArrayList();

				for (int j=0;j<lstInfo.size();j++) {
					XMLData xmlInfo = (XMLData) lstInfo.get(j);

					// an item already present in the target is accumulated, otherwise a new row is inserted
					if (v_SumInfo.indexOf(xmlInfo.get("incitemid").toString()) >= 0 ) {
								sql = " update untax_collectiondetail set chargemoney=chargemoney+"+
									   Util.UIValueToDBValue(xmlInfo.get("chargemoney"),"0")+" ,chargenum=chargenum+"+
									   Util.UIValueToDBValue(xmlInfo.get("chargenum"),"0")+",last_ver='"+DateTimeUtils.getLastVerTime()+"'\n"+
									   " where main_id='"+ guidMain +"' and unititem_id='"+ Util.UIValueToDBValue(xmlInfo.get("unititem_id"),"")+ "'";
					}else {
						 // Adds the item to the list before the limit check. If the record then
						 // does not fit, the list stays above INFOROWS, which makes the retry open
						 // a new target.
						 v_SumInfo.add(xmlInfo.get("incitemid").toString());

						 sql = "insert into untax_collectiondetail\n" +
									"  (chr_id, main_id, unititem_id, incitemid, measure, chargenum, chargestandard, chargemoney,last_ver)\n" +
									" values \n" +
									"  ('" + UUIDRandom.generate() + "', '" + guidMain + "','" + xmlInfo.get("unititem_id").toString() + "',\n" +
									" '" + xmlInfo.get("incitemid").toString() + "', '" + Util.UIValueToDBValue(xmlInfo.get("measure"), "") + "'," +
									" " + xmlInfo.get("chargenum").toString() + ", '" + Util.UIValueToDBValue(xmlInfo.get("chargestandard"), "") + "'," +
									" " + xmlInfo.get("chargemoney").toString() + ",'"+DateTimeUtils.getLastVerTime()+"')";
					 }
					Log.debug(sql);
					lstSql.add(sql);
				}

				// within the row limit the statements run; otherwise the record is retried on a new target
				if (v_SumInfo.size()<=INFOROWS) {
					// The record fits, so its inserts and updates run. The update of an existing
					// item matches the target detail by unititem_id, while membership in the list
					// is tracked by incitemid.
					for (int k=0;k<lstSql.size();k++) {
						dao.executeBySql((String)lstSql.get(k));
					}

					// Links the source to its target by collect_id and sets collectflag 1, which
					// also keeps it out of any later run of the template query.
					sql = " update untax_collection_gather set collect_id='"+guidMain+"',"+
							  "collectflag=1,collectdate='"+ DateTimeUtils.getNowStrTime() +"',last_ver='"+DateTimeUtils.getLastVerTime()+"'\n" +
							  " where chr_id='"+ dataNext.get("chr_id").toString() +"'" ;
					Log.debug(sql);
					dao.executeBySql(sql);

				}else {
					// If the record was already the first one of a fresh target, a retry cannot
					// help, so more distinct items than INFOROWS in one record throws.
					if (isNew)
						throw new Exception("票号为["+dataNext.get("bill_no").toString()+"]的明细行数已超出目标缴款书设定的最大行数，不能汇总，请核实！");
					// Reprocesses the same record. For example with INFOROWS 5 and 4 items in the
					// target, a record bringing 2 new items reaches 6, so it is retried and starts
					// a new target.
					i--;
				}

			} //end for

			// Counts targets, not source records. Merged sources are shown by their collectflag
			// and collect_id.
			return iBuildTotal;

		}catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e;
        }

	}
     /**
      * Marks a record printed with the given bill_no and flow_bill_no and the print time, then
      * claims that single flow number for en_id and the session user.
      */
     public void PrintCollect(XMLData xmlDb) throws Exception {
		String sql    =   null;
		String guidMain = xmlDb.get("main_id").toString();
		String MoudleID = (String)xmlDb.get("ModuleID");
		String ActionType = (xmlDb.get("ActionType")!=null)?((String)xmlDb.get("ActionType")):"NEXT";
		String OperMemo = (xmlDb.get("OperMemo")!=null)?((String)xmlDb.get("OperMemo")):"审核";
		String sENID = (String) xmlDb.get("en_id");
		String sIsEnd = "1";

		String billtype_id = (String) xmlDb.get("billtype_id");
		String bill_no = (String) xmlDb.get("bill_no");
		String flow_bill_no  = (String) xmlDb.get("flow_bill_no");

		try{
			sql = "update untax_collection_gather\n" +
				"   set bill_no='"+bill_no+"',flow_bill_no='"+flow_bill_no+"',\n"+
				"       printflag=1,printdate='"+DateTimeUtils.getNowStrTime()+"',";

			sql +="   isend="+sIsEnd+",last_ver='"+DateTimeUtils.getLastVerTime()+"' " +
				" where chr_id='"+guidMain+"'";
			Log.debug(sql);
			// The header is updated before the number is claimed, so a false result throws after
			// the record already shows printflag 1.
			dao.executeBySql(sql);

			OffBillInterface bo_Interface = new OffBillInterface() ;
			 bo_Interface.setDao(dao);
			if(!bo_Interface.ColseBillNumbersBySection(billtype_id, flow_bill_no,flow_bill_no, "is_used",sENID,SessionUtil.getUserInfoContext().getUserID())){
				throw new Exception("缴款书["+bill_no+"]的状态处理没能成功，请检查！");
			}
		}catch (Exception e) {
			  e.printStackTrace();
			  System.out.println("sSql : " + sql);
			  throw e;
		 }
	}

    /**
     * Hands the work to the online BS_CollectGather_BO, which runs on this class's dao.
     */
    public void SwitchData(Vector v_Ids,String billTypeId) throws Exception {
		online().SwitchData(v_Ids, billTypeId);
	}

	/**
	 * Loads received rows into temp_untax_collection_gather and temp_collection_gather_detail
	 * after emptying both tables. Codes are resolved to ids here, and checks are left to
	 * CheckDealRelation.
	 */
	public void doInPut(List lstReceiveData,String flowstatus) throws Exception{
		String   sql    =   null;
		// The truncates run outside the try, so their failures are not logged with the SQL. Each
		// call replaces whatever an earlier import left in the temp tables.
		sql="truncate table temp_untax_collection_gather";
		dao.executeBySql(sql);
		sql="truncate table temp_collection_gather_detail";
		dao.executeBySql(sql);
		try {
			for (int i=0;i<lstReceiveData.size();i++){
				XMLData data = (XMLData) lstReceiveData.get(i);
				String chr_id=UUIDRandom.generate();
				// Each code goes through sqlStr before the lookup, so a missing key throws. A code
				// with no matching non-deleted row gives an empty id, which the later checks
				// report.
				String billtype_code=getBilltype_id(sqlStr(data.get("BILLTYPE_CODE")));
				String bill_no=sqlStr(data.get("BILL_NO"));
				String makedate=sqlStr(data.get("MAKEDATE"));
				String rg_code=sqlStr(data.get("RG_CODE"));
				String pm_code=getPm_id(sqlStr(data.get("PM_CODE")));
				String cheque_no=sqlStr(data.get("CHEQUE_NO"));
				String is_consign=sqlStr(data.get("IS_CONSIGN"));
				String ien_code=getEn_id(sqlStr(data.get("IEN_CODE")));
				String consign_ien_id=getEn_id(sqlStr(data.get("CONSIGN_IEN_ID")));
				String receiver=sqlStr(data.get("RECEIVER"));
				String receiverbank=sqlStr(data.get("RECEIVERBANK"));
				String receiveraccount=sqlStr(data.get("RECEIVERACCOUNT"));

				// Receiver and payer ids are looked up from the account view by account number,
				// name and bank. A combination that is not found leaves the id empty.
				String receiverid=getaccount_id(receiveraccount,receiver,receiverbank);
				String payer=sqlStr(data.get("PAYER"));
				String payerbank=sqlStr(data.get("PAYERBANK"));
				String payeraccount=sqlStr(data.get("PAYERACCOUNT"));
				String payerid=getaccount_id(payeraccount,payer,payerbank);
				String inputername=sqlStr(data.get("INPUTERNAME"));
				String remark=sqlStr(data.get("REMARK"));
				String rowno=data.get("rowno").toString();

				// When IS_CONSIGN is "0" the consigning enterprise is set to the main enterprise,
				// which also makes the unit item lookup below use en_id.
				if(is_consign.equals("0")){
				   consign_ien_id=ien_code;
				}
				// Rows are stored as printed and input (printflag 1, inputflag 1) with eraseflag
				// and lateflag 0. create_user is the inputer name and create_date is the make date
				// from the row.
				sql="insert into temp_untax_collection_gather\n" +
					"  (set_year, chr_id, rg_code, create_user, create_date, lastest_op_user, lastest_op_date,  billtype_id, bill_no, en_id, consign_en_id, pm_id,\n" +
					"  cheque_no, makedate, payerid,payer, payeraccount, payerbank,\n" +
					"  receiverid,receiver, receiveraccount, receiverbank, isconsign,\n" +
					"  inputername, eraseflag, lateflag, printflag,inputflag, org_type,\n" +
					"  remark, belong_org,rowno,last_ver)\n" +
					"values\n" +
					"  ("+ SessionUtil.getUserInfoContext().getSetYear() +",\n" +
					"  '"+chr_id+"', '"+ rg_code +"',\n" +
					"  '"+  inputername +"','"+ makedate +"'," +
					"  '"+  SessionUtil.getUserInfoContext().getUserID() +"','"+ DateTimeUtils.getNowStrTime() +"',\n" +
					"  '"+billtype_code+"', '"+bill_no+"',\n" +
					"  '"+ ien_code+"','"+ consign_ien_id +"', '"+ pm_code +"',\n" +
					"  '"+ cheque_no +"', '"+ makedate +"',\n" +
					"  '"+  payerid +"','"+ payer +"',\n" +
					"  '"+ payeraccount +"', '"+payerbank+"'," +
					"  '"+  receiverid +"','"+receiver+"',\n" +
					"  '"+ receiveraccount +"', '"+receiverbank+"'," +
					"  '"+  is_consign + "', " +
					"  '"+  inputername +"', "+
					0 + ",0,1,1,\n"+
					"  '"+  SessionUtil.getUserInfoContext().getOrgType() +"', '"+remark+"'," +
					"  '"+  SessionUtil.getUserInfoContext().getBelongOrg() +"','"+rowno+"','"+DateTimeUtils.getNowStrTime()+"')";
					Log.debug(sql);
				  dao.executeBySql(sql);

					// the first 18 fields are header data, the rest are item code/money pairs
					int infolength = Math.round((data.size()-18)/2.0F);
					// Fields after the first 18 are taken as INCITEMCODEn and CHARGEMONEYn pairs.
					// For example 23 fields give (23-18)/2.0 = 2.5, which rounds to 3 items.
					for (int j=1;j<=infolength;j++) {
						String chargemoney="";
						String incitemcode=getItem_id(sqlStr(data.get("INCITEMCODE"+String.valueOf(j)+"")));
						// An odd number of trailing fields means the last item has a code but no
						// money, so its chargemoney stays empty. In the 23-field example, item 3
						// gets an empty amount.
						if (j==infolength&&(data.size()-18)%2!=0)	{
							chargemoney="";
						}
						else	{
						   chargemoney=Util.UIValueToDBValue(data.get("CHARGEMONEY"+String.valueOf(j)+"").toString(),"");
						}

						// Takes the measure from ele_income_item by the resolved item id, or an
						// empty string when the item is not found.
						sql="select cd.measure \n" +
							"  from ele_income_item cd \n" +
							"  where  cd.chr_id='"+incitemcode+"'" ;
						List chr_code= dao.findBySql(sql);
						String measure=chr_code.isEmpty() ? "" : Util.UIValueToDBValue(((XMLData)chr_code.get(0)).get("measure"),"");
						// The unit item is looked up for the consigning enterprise, which equals
						// en_id for rows that are not consigned.
						String unititem_id=getunititem_id(consign_ien_id,incitemcode);
						// chargenum is fixed at 1, chargemoney is quoted text, and no
						// chargestandard is written.
						sql="insert into temp_collection_gather_detail\n" +
							"(chr_id, main_id, incitemid, chargemoney,unititem_id,measure,chargenum,last_ver)\n" +
							"values\n" +
							"('"+UUIDRandom.generate()+"', '"+chr_id+"','"+incitemcode+"', \n" +
							" '"+Util.UIValueToDBValue(chargemoney,"")+"','"+unititem_id+"','"+measure+"',1,'"+DateTimeUtils.getNowStrTime()+"')";
						dao.executeBySql(sql);
					}


			}
		}catch (Exception e){
			e.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e;
		}
	}
	/**
	 * Returns the chr_id of the first non-deleted untax_billname row with this code, or an empty
	 * string when none matches. doInPut passes codes already run through sqlStr.
	 */
	public String getBilltype_id(String billtype_code) throws Exception {
		String str_Sql    =   "";
		try{
			str_Sql = "select cd.chr_id \n" +
				"  from untax_billname cd \n" +
				"  where  cd.chr_code='"+billtype_code+"'\n" +
				"   and cd.is_deleted=0" ;
			List billtype_id= dao.findBySql(str_Sql);
		if (billtype_id.size()==0){
		  return "";
		}
		else return ((XMLData)billtype_id.get(0)).get("chr_id").toString();
		}catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
		}
	}

	/**
	 * Same lookup pattern against ele_income_enterprise. An empty result becomes an empty string
	 * rather than an error.
	 */
	public String getEn_id(String en_code) throws Exception {
		String str_Sql    =   "";
		try{
			str_Sql = "select cd.chr_id \n" +
				"  from ele_income_enterprise cd \n" +
				"  where  cd.chr_code='"+en_code+"'\n" +
				"   and cd.is_deleted=0" ;
			List en_id= dao.findBySql(str_Sql);
		if (en_id.size()==0){
		  return "";
		}
		else return ((XMLData)en_id.get(0)).get("chr_id").toString();
		}catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
		}
	}


	 /**
	  * Same lookup pattern against ele_income_item. doInPut uses the result both as the detail
	  * incitemid and as the key for measure and unit item.
	  */
	 public String getItem_id(String item_code) throws Exception {
		String str_Sql    =   "";
		try{
			str_Sql = "select cd.chr_id \n" +
				"  from ele_income_item cd \n" +
				"  where  cd.chr_code='"+item_code+"'\n" +
				"   and cd.is_deleted=0" ;
			List item_id= dao.findBySql(str_Sql);
			if (item_id.size()==0){
			  return "";
			}
			else return ((XMLData)item_id.get(0)).get("chr_id").toString();
		}catch (Exception e){
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
       }
	}
      /**
       * Same lookup pattern against ele_untaxpaymode, and an unknown code yields an empty pm_id.
       */
      public String getPm_id(String pm_code) throws Exception {
		String str_Sql    =   "";
		try{
			str_Sql = "select cd.chr_id \n" +
				"  from ele_untaxpaymode cd \n" +
				"  where  cd.chr_code='"+pm_code+"'\n" +
				"   and cd.is_deleted=0" ;
			List pm_id= dao.findBySql(str_Sql);
		if (pm_id.size()==0){
		  return "";
		} else return ((XMLData)pm_id.get(0)).get("chr_id").toString();
		} catch (Exception e) {
            e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
        }
     }

	 /**
	  * Matches all three values exactly against the account view's account_no, account_name and
	  * bank_name. The third argument is compared with bank_name, and doInPut passes the bank text
	  * there.
	  */
	 public String getaccount_id(String account_no,String account_name ,String bank_code ) throws Exception {
		String str_Sql    =   "";
		try{

			str_Sql = "select cd.chr_id \n" +
				"  from VW_UNTAX_RECEIVERACCOUNT cd \n" +
				"  where  cd.account_no='"+account_no+"'\n" +
				"  and  cd.account_name='"+account_name+"'\n" +
				"  and  cd.bank_name='"+bank_code+"'\n" +
				"   and cd.is_deleted=0" ;
			List account_id= dao.findBySql(str_Sql);
		if (account_id.size()==0){
		  return "";
		}
		else return ((XMLData)account_id.get(0)).get("chr_id").toString();
		}catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
		}
	}





   /**
    * Returns the message of the first check that fails, or an empty string when all pass, so the
    * order of the checks decides which single problem is reported.
    */
   public String dataCheck (XMLData rowdata) throws Exception {
		 if(rowdata.get("billtype_id")==null||rowdata.get("billtype_id").equals(""))	{
			 return "票据样式编码为空或不存在！";
		 }
		 if(rowdata.get("bill_no")==null||rowdata.get("bill_no").equals(""))	{
			 return "票据号码为空！";
		 }
		 if(rowdata.get("rg_code")==null||rowdata.get("rg_code").equals(""))	{
			 return "区划码为空！";
		 }
		 if(rowdata.get("pm_id")==null||rowdata.get("pm_id").equals(""))	{
			 return "缴费方式为空或不存在！";
		 }
		 if(rowdata.get("isconsign")==null||rowdata.get("isconsign").equals(""))	{
			 return "是否委托为空！";
		 }
		 if(rowdata.get("en_id")==null||rowdata.get("en_id").equals(""))	{
			 return "执收单位为空或不存在！";
		 }
		 // isconsign must already be non-null here, because its null case returned above, so
		 // equals on it is safe to call.
		 if(rowdata.get("isconsign").equals("1") && ( rowdata.get("consign_en_id")==null||rowdata.get("consign_en_id").equals("")))	{
			 return "委托单位为空或不存在！";
		 }

		 // All four receiver fields must be present and non-empty. A receiver whose account was
		 // not found in the view fails here through an empty receiverid.
		 if(rowdata.get("receiverid")==null||rowdata.get("receiver")==null||rowdata.get("receiveraccount")==null||rowdata.get("receiverbank")==null||
		rowdata.get("receiverid").equals("")||rowdata.get("receiver").equals("")||rowdata.get("receiveraccount").equals("")||rowdata.get("receiverbank").equals(""))	{
			 return "收款人信息不全或不存在，请检查！";
		 }

		  if(rowdata.get("inputername")==null || rowdata.get("inputername").equals(""))	{

			 return "经办人为空！";
		 }
		 return "";
	}
   /**
    * Returns the rows of the live table with the same bill type, bill number and enterprise, so a
    * non-empty list means that bill already exists.
    */
   public List isexists(XMLData rowdata) throws Exception {
		String str_Sql    =   "";
		try{
			str_Sql = "select null \n" +
				"  from untax_collection_gather \n" +
				"  where billtype_id='"+rowdata.get("billtype_id")+"'\n" +
				"  and  bill_no='"+rowdata.get("bill_no")+"'\n" +
				"  and  en_id='"+rowdata.get("en_id")+"'" ;

			return dao.findBySql(str_Sql);
		}catch (Exception e){
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
		}
	}
    /**
     * Same match against the temp import table, which finds duplicates within the loaded batch.
     */
    public List isrepeat(XMLData rowdata) throws Exception {
		String str_Sql   	=   "";
		try{
			str_Sql =
				"select null \n" +
				"  from temp_untax_collection_gather \n" +
				"  where billtype_id='"+rowdata.get("billtype_id")+"'\n" +
				"  and  bill_no='"+rowdata.get("bill_no")+"'\n" +
				"  and  en_id='"+rowdata.get("en_id")+"'" ;
			return dao.findBySql(str_Sql);

		}catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
		}
	}


	 /**
	  * Pay-mode code "002" requires payer, account and bank, and "001" requires only payer. Any
	  * other code adds no payer rule, and an empty string means the check passed.
	  */
	 public String checkpayer(XMLData rowdata) throws Exception{
		String str_Sql   	=   "";
		try{


			str_Sql = "select cd.chr_code \n" +
				"  from ele_untaxpaymode cd \n" +
				"  where  cd.chr_id='"+rowdata.get("pm_id")+"'\n" +
				"   and cd.is_deleted=0" ;
			List chr_code =dao.findBySql(str_Sql);

			// get(0) assumes the pay mode exists and is not deleted. An unknown pm_id throws
			// IndexOutOfBoundsException, which is printed and rethrown.
			String pm_code=((XMLData)chr_code.get(0)).get("chr_code").toString();
			if(pm_code.equals("002")){
			  if(rowdata.get("payer")==null||rowdata.get("payeraccount")==null|| rowdata.get("payerbank")==null   ||
			  rowdata.get("payer").equals("")||rowdata.get("payeraccount").equals("") ||rowdata.get("payerbank").equals("") )	{
				  return "缴款人信息不全！";
			  }
			}
			if(pm_code.equals("001"))
			{
			  if(rowdata.get("payer")==null||rowdata.get("payer").equals("")){
				  return "缴款人信息不全！";
			  }
			}
			return "";

		}catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
		}
	}


    /**
     * Returns false at the first null or empty entry, and returns true for an empty array.
     */
    public boolean checkString (String[] itemids) throws Exception {
		for (int i=0;i<itemids.length ;i++ ) {
			if (itemids[i] == null || itemids[i].equals("")){
				return false;
			}
		}
		return true;

	}


    /**
     * Returns the bill type row with bill_totallen computed as bill_length plus verify_length. It
     * returns null when there is no row and also when the query fails, because the exception is
     * swallowed.
     */
    public XMLData getBillTypeInfo(String guid) {
		String sql = "select t.*,t.bill_length+t.verify_length bill_totallen \n" +
			" from untax_billname t where chr_id='"+ guid +"'\n" +
			"   and t.is_deleted=0";
		try {
			List lstDb = dao.findBySql(sql);
			if (lstDb != null && lstDb.size() > 0) {
				return (XMLData)lstDb.get(0);
			}
			return null;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns an empty string when the length matches or when the bill type cannot be read, and a
	 * message otherwise. A bill type that is not found therefore never blocks the row.
	 */
	public String checkBillNo(XMLData rowdata) {

		String bill_no = rowdata.get("bill_no").toString();
		String billtype_id = rowdata.get("billtype_id").toString();
		String en_id = rowdata.get("en_id").toString();

		String BillFlag = "";
		XMLData xmlBillType = getBillTypeInfo(billtype_id);
		if (xmlBillType != null) { //获取收费数据票号的宽度
			try {
				int BILL_NO_LENGTH = Util.ObjToInt(xmlBillType.get("bill_totallen"),0);
				                     // Exact length match only. For example bill_length 8 with
				                     // verify_length 2 requires a 10-character bill_no, and both 9
				                     // and 11 fail.
				                     if (bill_no.length() == BILL_NO_LENGTH) {
										 return "";
										 } else {
											 return "该收费数据票号宽度不对";
										    }
			} catch (Exception e) {e.printStackTrace();}
		}
	    return BillFlag;
	}
  /**
   * Creates a payer account row as a level-1 leaf. The payer text is used for both chr_name and
   * account_name, and the year comes from the session attribute "set_year".
   */
  public void AddPayAccount(XMLData xmlDb) throws Exception {
		try {

			String set_year = SessionUtil.getUserInfoContext().getAttribute("set_year").toString();
			String chr_id   = UUIDRandom.generate();
			String chr_name = Util.UIValueToDBValue(xmlDb.get("payer"),"");
			String create_date = DateTimeUtils.getNowStrTime();
			String create_user = SessionUtil.getUserInfoContext().getUserID();
			String latest_op_date = DateTimeUtils.getNowStrTime();
			String latest_op_user = SessionUtil.getUserInfoContext().getUserID();
			String last_ver     = DateTimeUtils.getNowStrTime();
			String rg_code      = SessionUtil.getUserInfoContext().getCurrRegion();
			String account_no   = Util.UIValueToDBValue(xmlDb.get("payeraccount"),"");
			String bank_name    = Util.UIValueToDBValue(xmlDb.get("payerbank"),"");
			String ien_id    = Util.UIValueToDBValue(xmlDb.get("ien_id"), "");

			String sSql = "insert into ele_untaxaccount" +
						  "(set_year,chr_id,chr_name,level_num,is_leaf," +
						  "create_date,create_user,latest_op_date,latest_op_user,last_ver," +
						  "rg_code,account_no,account_name,bank_name,ien_id) values " +
						  "('"+set_year+"','"+chr_id+"','"+chr_name+"',1,1," +
						  "'"+create_date+"','"+create_user+"','"+latest_op_date+"','"+latest_op_user+"','"+last_ver+"'," +
						  "'"+rg_code+"','"+account_no+"','"+chr_name+"','"+bank_name+"','"+ien_id+"')";
			dao.executeBySql(sSql);
		}catch(Exception e){
			throw e;
		}
	}

   /**
    * Returns the id of the unit item that links this enterprise to this item, or an empty string
    * when there is none.
    */
   public String getunititem_id(String unit_id, String item_id) throws Exception {
		String str_Sql    =   "";
		try{

			str_Sql = "select cd.chr_id \n" +
				"  from untax_unit_item cd \n" +
				"  where  cd.ien_id='"+unit_id+"'\n" +
				"  and  cd.item_id='"+item_id+"'\n" +
				"   and cd.is_deleted=0" ;
			List account_id= dao.findBySql(str_Sql);
		if (account_id.size()==0){
		  return "";
		} else
			return ((XMLData)account_id.get(0)).get("chr_id").toString();

		}catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
		}
	}
        /**
         * These members return null or do nothing and never touch the DAO, so callers get no data
         * from them.
         */
        public XMLData getEnterPriseInfo(String guid) { return null;}
        public String getCollectEnterpriseSql(boolean is_consign) { return null;}
        public String getCollectConsignEnterpriseSql(String Consign_En_ID) { return null;}
        public XMLData getDefaultUserEnterprise() {return null;}
        public List getSqlValue(String sql) { return null;}
		public XMLData getDefaultSqlValue(String sql) { return null;}
        /**
         * Answered by the online BO with this class's dao.
         */
        public List getCanSumListForUncollect(XMLData xmlWhere) throws Exception { return online().getCanSumListForUncollect(xmlWhere);}
        //与联网版相同的处理（导入的校验与写入、汇缴转直接缴库），用本服务的dao
        private BS_CollectGather_BO onlineBO;
        /**
         * Created on first use and reused afterwards. It receives the dao held at that moment, so
         * a later setDao does not reach it.
         */
        private BS_CollectGather_BO online() {
            if (onlineBO == null) {
                onlineBO = new BS_CollectGather_BO();
                onlineBO.setDao(dao);
            }
            return onlineBO;
        }
        /**
         * Both calls go directly to the online BO with the same arguments.
         */
        public List newCheckDealRelation(String sessionguid, String flowstatus) throws Exception { return online().newCheckDealRelation(sessionguid, flowstatus);}
        public void newInsertData(String sessionguid)throws Exception{ online().newInsertData(sessionguid);}
        //doInPut写入临时表，转入联网版校验所读的中间表（先清空，同联网版doInPut）后校验
        public List CheckDealRelation(String flowstatus) {
            // Empties the import tables that the online check reads, copies the rows doInPut left
            // in the temp tables, and then runs the online check. doInPut must therefore run first
            // in the same session data.
            dao.executeBySql("truncate table untax_collection_gather_imp");
            dao.executeBySql("truncate table collection_gather_detail_imp");
            String cols = "chr_id, belong_org, bill_no, billtype_id, cheque_no, consign_en_id, create_date, create_user, en_id, eraseflag,"
                + " inputername, inputflag, isconsign, last_ver, lastest_op_date, lastest_op_user, lateflag, makedate, org_type, payer,"
                + " payeraccount, payerbank, payerid, pm_id, printflag, receiver, receiveraccount, receiverbank, receiverid, remark,"
                + " rg_code, rowno, set_year, flow_bill_no, receivetype";
            // The explicit column lists move only the named columns. flow_bill_no, receivetype and
            // chargestandard are copied but are not written by doInPut.
            dao.executeBySql("insert into untax_collection_gather_imp (" + cols + ") select " + cols + " from temp_untax_collection_gather");
            cols = "chr_id, chargemoney, chargenum, incitemid, last_ver, main_id, measure, unititem_id, chargestandard";
            dao.executeBySql("insert into collection_gather_detail_imp (" + cols + ") select " + cols + " from temp_collection_gather_detail");
            return online().CheckDealRelation(flowstatus);
        }
        /**
         * Writes the checked import rows through the online BO using this class's dao.
         */
        public void insertData() { online().insertData();}
        /**
         * This class does not implement these import steps, so they return null or do nothing.
         */
        public String doInPutVerify(XMLData data,List lstReceiveData,String flowstatus)throws Exception { return null;}

		public List doInPutFineData(List lstReceiveData) throws Exception{return null;}
		public void doInPutFineDetailData(List lstReceiveData)throws Exception{}


		/**
		 * Deletes a target's details and then the target, then sets collectflag 0 on its sources.
		 * collect_id is kept on those sources.
		 */
		public void returnSwitch(XMLData xmlTmp)throws Exception {
			String strDelList = null;
			String strDelMain = null;
			String strUpd = null;

			String strColl_ID = xmlTmp.get("chr_id").toString();
			try{
					strDelList = "delete from untax_collectiondetail where main_id='"+strColl_ID+"'";
					strDelMain = "delete from untax_collection where chr_id='"+strColl_ID+"'";
					// Sources are found through collect_id, so they show as unmerged again once
					// this update runs.
					strUpd = "update untax_collection_gather set collectflag=0 where collect_id='"+strColl_ID+"'";
					dao.executeBySql(strDelList);
					dao.executeBySql(strDelMain);
					dao.executeBySql(strUpd);
			}catch (Exception exp){
				throw exp;
			}
		}


		//退回汇总单
		public void returnCollect(XMLData xmlCollect) throws Exception{
			String strDelList = null;
			String strDelMain = null;
			String strUpd = null;
			String strColl_ID = xmlCollect.get("chr_id").toString();

			String strCheck = "";
			try{

				strDelList = "delete from untax_collectiondetail where main_id='"+strColl_ID+"'";
				strDelMain = "delete from untax_collection where chr_id='"+strColl_ID+"'";
				// Unlike returnSwitch, this also clears collect_id, so the sources keep no link to
				// the deleted target.
				strUpd = "update untax_collection_gather set collectflag=0,collect_id=null where collect_id='"+strColl_ID+"'";
				dao.executeBySql(strDelList);
				dao.executeBySql(strDelMain);
				dao.executeBySql(strUpd);

			}catch (Exception exp){
					throw exp;
			}
		}
		/**
		 * Pages through targets with Autocollectflag 1 together with their summed detail money.
		 * The paging, countnum and optional filters work as in getCollectionList.
		 */
		public List getCollect(XMLData xmlWhere) throws Exception {
			String str_Sql    =   "";
			int iCurIndex = 1;
			int iRows     = 50;
			String sWhere = "";
			String sStatus = "";
			String str_sqlCount = "";
			if(xmlWhere.get("pageIndex")!=null){
				iCurIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
			}
			if(xmlWhere.get("pageRows")!=null){
				iRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
			}
			if(xmlWhere.get("Condition")!=null){
				sWhere = xmlWhere.get("Condition").toString();
			}
			if(xmlWhere.get("Status")!=null){
				sStatus = xmlWhere.get("Status").toString();
			}
			int iBgnNum = iRows*(iCurIndex-1);
			int iEndNum = iRows*(iCurIndex);

			try{
				// The inner join to the summed details drops targets that have no detail rows. The
				// count query repeats the same join, so the two stay consistent.
				str_Sql = "     t.* from\n" +
					"     (select * from (select * from UNTAX_COLLECTION where Autocollectflag=1) m\n" +
					"     inner  join\n" +
					"           (select main_id , sum(CHARGEMONEY) CHARGEMONEY from UNTAX_COLLECTIONDETAIL\n" +
					"            group by main_id ) s on m.chr_id = s.main_id) t where 1=1 " ;
				str_sqlCount = "select count(*) from\n" +
					"     (select * from (select * from UNTAX_COLLECTION where Autocollectflag=1) m\n" +
					"     inner  join\n" +
					"           (select main_id , sum(CHARGEMONEY) CHARGEMONEY from UNTAX_COLLECTIONDETAIL\n" +
					"            group by main_id ) s on m.chr_id = s.main_id) t where 1=1 " ;

				if (xmlWhere.get("main_id")!=null){
					str_Sql=str_Sql+" and chr_id='"+ xmlWhere.get("main_id") +"'\n";
					str_sqlCount=str_sqlCount+" and chr_id='"+ xmlWhere.get("main_id") +"'\n";
				}

				if (xmlWhere.get("billtype_id")!=null && !xmlWhere.get("billtype_id").equals("")){
					str_Sql=str_Sql+" and billtype_id='"+ xmlWhere.get("billtype_id") +"'\n";
					str_sqlCount=str_sqlCount+" and billtype_id='"+ xmlWhere.get("billtype_id") +"'\n";
				}

				if (xmlWhere.get("inputername")!=null && !xmlWhere.get("inputername").equals("")){
					str_Sql=str_Sql+" and inputername like '%"+ sqlStr(xmlWhere.get("inputername")) +"%'\n";
					str_sqlCount=str_sqlCount+" and inputername like '%"+ sqlStr(xmlWhere.get("inputername")) +"%'\n";
				}

				if (xmlWhere.get("payer")!=null && !xmlWhere.get("payer").equals("")){
					str_Sql=str_Sql+" and payer like '%"+ sqlStr(xmlWhere.get("payer")) +"%'\n";
					str_sqlCount=str_sqlCount+" and payer like '%"+ sqlStr(xmlWhere.get("payer")) +"%'\n";
				}

				if (xmlWhere.get("incitemid")!=null && !xmlWhere.get("incitemid").equals("")){
					str_Sql=str_Sql+" and exists(select null from untax_collection_gather_detail \n" +
						" where main_id=c.chr_id and incitemid='"+ xmlWhere.get("incitemid") +"')\n";
					str_sqlCount=str_sqlCount+" and exists(select null from untax_collection_gather_detail \n" +
						" where main_id=c.chr_id and incitemid='"+ xmlWhere.get("incitemid") +"')\n";
				}
				if (xmlWhere.get("bill_no")!=null && !xmlWhere.get("bill_no").equals("")){
					str_Sql=str_Sql+" and bill_no='"+ sqlStr(xmlWhere.get("bill_no")) +"'\n";
					str_sqlCount=str_sqlCount+" and bill_no='"+ sqlStr(xmlWhere.get("bill_no")) +"'\n";
				} else if (xmlWhere.get("bgnbillno")!=null && xmlWhere.get("endbillno")!=null) { //使用范围
					if (!xmlWhere.get("bgnbillno").equals("")){
						str_Sql=str_Sql+" and isnull(convert(integer,flow_bill_no),999999999999999999)>="+xmlWhere.get("bgnbillno").toString()+"\n";
						str_sqlCount=str_sqlCount+" and isnull(convert(integer,flow_bill_no),999999999999999999)>="+xmlWhere.get("bgnbillno").toString()+"\n";
					}
					if (!xmlWhere.get("endbillno").equals("")){
						str_Sql=str_Sql+" and isnull(convert(integer,flow_bill_no),0)<="+xmlWhere.get("endbillno").toString()+"\n";
						str_sqlCount=str_sqlCount+" and isnull(convert(integer,flow_bill_no),0)<="+xmlWhere.get("endbillno").toString()+"\n";
					}
				}

				if (xmlWhere.get("bgndate")!=null && xmlWhere.get("enddate")!=null){
					str_Sql=str_Sql+" and makedate between '"+sqlStr(xmlWhere.get("bgndate"))+"' and '"+sqlStr(xmlWhere.get("enddate"))+"'\n";
					str_sqlCount=str_sqlCount+" and makedate between '"+sqlStr(xmlWhere.get("bgndate"))+"' and '"+sqlStr(xmlWhere.get("enddate"))+"'\n";
				}

				if (!sWhere.equals("")){
					str_Sql=str_Sql+" and "+sWhere;
					str_sqlCount=str_sqlCount+" and "+sWhere;
				}

				// Same page arithmetic as the other lists: top pageRows starting at
				// pageRows*(pageIndex-1)+1.
				str_Sql="select top "+String.valueOf(iRows)+" start at "+String.valueOf(iBgnNum+1)+" * from (select (" + str_sqlCount + ") countnum," + str_Sql + ") m";
				Log.debug(str_Sql);
				return dao.findBySql(str_Sql);

			}catch (Exception e) {
				throw e;
			}
		}

 /**
  * Refuses to return a target that is erased and already has a successor in eraseafterid. A
  * missing target, or an erased one with no successor, passes without error.
  */
 public void checkEraseAboutReturnCollect(String collid,int rownum)throws Exception{
		 List lstDb = null;
		 XMLData xmlDB = null;
		 try{
				String sEraseAbout = "select eraseflag,eraseafterid from UNTAX_COLLECTION where chr_id='"+collid+"'";
				lstDb = dao.findBySql(sEraseAbout);
				if(lstDb!=null && lstDb.size()>0){
					xmlDB = (XMLData)lstDb.get(0);
					if(xmlDB.get("eraseflag")!=null && (xmlDB.get("eraseflag").equals("1"))){
						if(xmlDB.get("eraseafterid")!= null && !xmlDB.get("eraseafterid").equals("")){
							// rownum is zero-based, so the message shows rownum+1. For example
							// rownum 0 is reported as row 1.
							throw new Exception("第"+(rownum+1)+"行数据已作废并且产生了新的缴款书,不能撤销!");
						}
					}
				}
		 }catch(Exception exp){
			 throw exp;
		 }
	}
}
