/*
 * Manages records in untax_unearningmanage and their detail lines in untax_unearningmanage_detail,
 * including paged search, add, modify, delete, audit, recall and return. Every query is built by
 * joining strings, and each text value placed inside quotes goes through escapeSql first. The
 * write methods first run a step in UnTaxWorkFlow, then change the main and detail rows. Add and
 * Mod then pass the record to BS_CheckDivide_BO.checkEarne, after Mod has cleared the record's
 * untax_plandivide rows. The injected GeneralDAO is shared by every method and handed to each
 * BS_CheckDivide_BO created here.
 */
package com.milatec.untax.unearningmanage.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.bankdataadmin.bs.BS_CheckDivide_BO;
import com.milatec.untax.unearningmanage.ibs.IBS_UnEarningManage;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.UnTaxWorkFlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BS_UnEarningManage_BO implements IBS_UnEarningManage {

	/**
	 * Set only through setDao, which must be called before any method that queries. Otherwise the
	 * first dao call throws a NullPointerException.
	 */
	private GeneralDAO dao;

	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	/**
	 * 
	 * @param xmlWhere
	 *            查询条件的内容
	 * @return List
	 * @exception Exception
	 */

	public List findDataByName(XMLData xmlWhere) throws Exception {
		List data = null;
		// When the caller sends no paging keys, pageIndex is 1 and pageRows is 0. That gives the
		// window id>0 and id<=0, so no rows come back, but the total count is still computed.
		int pageIndex = 1;
		int pageRows = 0;
		String ModuleID = null;
		String sStatus = null;
		String sPayer = "";
		String sBgnDate = "";
		String sEndDate = "";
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
		// Status "000" is widened to the list of codes below before it is passed to
		// UnTaxWorkFlow.getSqlWhere. Any other value is passed as it is, and null is passed when
		// the key is absent.
		if ("000".equals(sStatus))
			sStatus = "001|002|003|004|101|102|103";
		// Returns an SQL condition for the workflow state of the rows aliased "a", joined on
		// CHR_ID. It is appended to the inner query below, after the other filters.
		String sWorkWhere = UnTaxWorkFlow.getSqlWhere(ModuleID, sStatus,
				"UNTAX_UNEARNINGMANAGE", "CHR_ID", "a");
		// 数据权限（行政区划、系统授权等）
		String sql_p = " select rownum id,a.*,b.USER_CODE||' '||b.USER_NAME create_username "
				+ " from untax_unearningmanage a,sys_user b "
				+ " where IS_DELETED =0  "
				+ " and a.create_user=b.USER_ID";
		// Limits rows to the region code from getRgcodeByUserID. That is the first rg_code1 row
		// stored for the current session user.
		sql_p += " and a.rg_code='" + escapeSql(getRgcodeByUserID()) + "' ";
		// 添加数据权限
		sql_p += " and a.ien_id in (select ien_id from untax_ienusermanage where user_id='"
				+ escapeSql(SessionUtil.getUserInfoContext().getUserID()) + "' ) ";
		// The payer filter is added only when the value is non-null and not equal to the empty
		// string.
		if (xmlWhere.get("payer") != null && !xmlWhere.get("payer").equals("")) {
			sPayer = xmlWhere.get("payer").toString();
			sql_p += " and a.payer='" + escapeSql(sPayer) + "' ";
		}
		// Both bounds must be present, or neither is used. The first 10 characters of CREATE_DATE
		// are compared as text, so the bounds must use the same text format.
		if (xmlWhere.get("bgndate") != null && xmlWhere.get("enddate") != null) {
			sBgnDate = xmlWhere.get("bgndate").toString();
			sEndDate = xmlWhere.get("enddate").toString();
			sql_p += " and substr(A.CREATE_DATE,1,10) between '" + escapeSql(sBgnDate)
					+ "' and '" + escapeSql(sEndDate) + "' ";
		}

		sql_p += " " + sWorkWhere + " ";
		// Example: pageIndex 3 and pageRows 20 give id>40 and id<=60, which is rows 41 to 60 of
		// the filtered inner query.
		String sql = "select p.* from (" + sql_p + " ) p"
				+ " where p.id>" + (pageIndex - 1) * pageRows
				+ " and p.id<=" + (pageIndex * pageRows) + " ";

		// Counts the same filtered inner query without the page window, so the total covers all
		// pages.
		String countSql = "select count(*) from (" + sql_p + " ) p";
		if (pageIndex == 0) {
			pageIndex = 1;
		}
		System.out.println("sql -> " + sql);
		System.out.println("countSql ->" + countSql);
		// The result holds the total count as a String at index 0 and the page rows at index 1.
		data = getUntax(sql, countSql);
		return data;
	}

	/**
	 * Returns all detail rows whose main_id is chrid. Any exception is printed and swallowed, and
	 * the method then returns null.
	 */
	public List findDataListByName(String chrid) throws Exception {
		List data = null;
		try {
			String sql = " select * from untax_unearningmanage_detail where main_id='"
					+ escapeSql(chrid) + "'";
			System.out.println("sql ====> " + sql);
			data = dao.findBySql(sql);
		} catch (Exception err) {
			System.out.println("" + err.toString());
		}
		return data;
	}

	/**
	 * For each detail line of chrid, adds up the collected amount c and the adjusted amount u into
	 * countmoney. It also sums the same ien_id and item across all other records into cancelmoney.
	 * balancemoney is the first minus the second. Example: c 500, u 100 and b 150 give 600, 150
	 * and 450. Joins to u and b are outer, and nvl turns a missing sum into 0. The join to c is
	 * inner, so lines with no matching collected rows are dropped. Errors give null.
	 */
	public List findUpdateDataList(String chrid) throws Exception {
		List data = null;
		try {
			String sql = " select c.chargemoney+nvl(u.chargemoney,0) countmoney, "
					+ " nvl(b.chargemoney,0) cancelmoney, "
					+ " c.chargemoney+nvl(u.chargemoney,0)-nvl(b.chargemoney,0) balancemoney, "
					+ " k.* " // chargemoney字段实质为不征收金额
					+ " from (select a.en_id ien_id,b.incitemid,sum(b.chargemoney) chargemoney "
					+ " from untax_collection a, untax_collectiondetail b "
					+ " where a.chr_id = b.main_id "
					+ " and a.checkearne = 1 "
					+ " and a.printflag = 1 "
					+ " group by a.en_id, b.incitemid) c, "
					+ " (select a.ien_id, b.incitemid, sum(b.chargemoney) chargemoney "
					+ " from untax_earningadjust a, untax_earningadjustdetail b "
					+ " where a.chr_id = b.main_id "
					+ " and a.isend = 1 "
					+ " group by a.ien_id, b.incitemid) u, "
					+ " (select a.ien_id, b.iid, sum(b.money) chargemoney "
					+ " from untax_unearningmanage a, untax_unearningmanage_detail b "
					+ " where a.chr_id = b.main_id "
					+ " and a.chr_id <> '"
					+ escapeSql(chrid)
					+ "' "
					+ " group by a.ien_id, b.iid) b, "
					+ " (select a.ien_id,b.* "
					+ " from untax_unearningmanage a, untax_unearningmanage_detail b "
					+ " where a.chr_id = b.main_id "
					+ " and main_id='"
					+ escapeSql(chrid)
					+ "') k "
					+ " where k.ien_id=u.ien_id(+) and k.iid=u.incitemid(+) "
					+ " and k.ien_id=b.ien_id(+) and k.iid=b.iid(+) "
					+ " and k.ien_id=c.ien_id and k.iid=c.incitemid ";
			System.out.println("sql ====> " + sql);
			data = dao.findBySql(sql);
		} catch (Exception err) {
			System.out.println("" + err.toString());
		}
		return data;
	}

	/**
	 * Passes the module id straight to UnTaxWorkFlow.getTask.
	 */
	public XMLData getTask(String module_id) throws Exception {

		return UnTaxWorkFlow.getTask(module_id);
	}

	/**
	 * Reads each form value by its control key and calls toString, so a missing key throws a
	 * NullPointerException before anything is written. no is the next number from QryMaxID.
	 */
	public void Add(XMLData retData, List list) throws Exception {
		String set_year = SessionUtil.getUserInfoContext().getSetYear();
		String chr_id = UUIDRandom.generate();
		String rg_code = retData.get("txt_Rgcode").toString();
		String create_date = DateTimeUtils.getNowStrDate();
		String create_user = SessionUtil.getUserInfoContext().getUserID();
		String return_date = retData.get("time_Return_date").toString();
		String payer = retData.get("txt_Payer").toString();
		String payeraccount = retData.get("txt_PayerAccount").toString();
		String payerbank = retData.get("txt_PayerBank").toString();
		String receiver = retData.get("txt_Receiver").toString();
		String receiveraccount = retData.get("txt_ReceiverAccount").toString();
		String receiverbank = retData.get("txt_ReceiverBank").toString();
		String receiverid = retData.get("txt_receiverid").toString();
		String remark = retData.get("txt_Remark").toString();
		String ien_id = retData.get("tree_EN_Id").toString();
		String pm_id = retData.get("cbx_PM_Id").toString();
		String no = QryMaxID();
		String billserial_no = retData.get("txt_billserial_no").toString();
		String RCID = null, sIsEnd = null;

		XMLData xmlRtn = new XMLData();
		// 创建下个任务
		xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(retData.get("ModuleID")
				.toString(), "INPUT", "UNTAX_UNEARNINGMANAGE", chr_id, ien_id,
				"新增");
		RCID = ((String) xmlRtn.get("RCID"));
		sIsEnd = (String) xmlRtn.get("ISEND");

		String sSql = null;
		// The main row is inserted with is_deleted 0 and empty isend and rcid. The latest operator
		// and date are set to the creator and the creation date.
		try {
			// 添加主表信息
			sSql = " insert into untax_unearningmanage( "
					+ " set_year,chr_id,rg_code,create_user,create_date, "
					+ " lastest_op_user,lastest_op_date,is_deleted,payer, "
					+ " payeraccount,payerbank,receiver,receiveraccount, "
					+ " receiverbank,isend,remark,ien_id,rcid,pm_id,no, "
					+ " return_date,billserial_no,RECEIVERID) "
					+ " values('"
					+ escapeSql(set_year)
					+ "','"
					+ chr_id
					+ "','"
					+ escapeSql(rg_code)
					+ "','"
					+ escapeSql(create_user)
					+ "','"
					+ create_date
					+ "', "
					+ " '"
					+ escapeSql(create_user)
					+ "','"
					+ create_date
					+ "','0','"
					+ escapeSql(payer)
					+ "','"
					+ escapeSql(payeraccount)
					+ "','"
					+ escapeSql(payerbank)
					+ "', "
					+ " '"
					+ escapeSql(receiver)
					+ "','"
					+ escapeSql(receiveraccount)
					+ "','"
					+ escapeSql(receiverbank)
					+ "','','"
					+ escapeSql(remark)
					+ "','"
					+ escapeSql(ien_id)
					+ "','', "
					+ " '"
					+ escapeSql(pm_id)
					+ "','"
					+ escapeSql(no)
					+ "','"
					+ escapeSql(return_date)
					+ "','"
					+ escapeSql(billserial_no)
					+ "','"
					+ escapeSql(receiverid) + "')";
			Log.debug(sSql);
			dao.executeBySql(sSql);
			// 添加子表信息
			for (int i = 0; i < list.size(); i++) {
				// Each detail row gets a fresh UUID and uses the new chr_id as main_id. A null
				// remark is stored as an empty string.
				XMLData lData = (XMLData) list.get(i);
				String sChar_id = UUIDRandom.generate();
				String Manin_id = chr_id;
				String Iid = (String) lData.get("iid");
				String Money = lData.get("money").toString();
				String Remark = "";
				if (lData.get("remark") == null)
					Remark = "";
				else
					Remark = (String) lData.get("remark");

				// 取单位项目关系ID
				String unititem_id = "";
				// getIncItemInfo returns null when there is no enabled, undeleted untax_unit_item
				// row for this ien_id and item, or no untax_item row. Either case stops the loop
				// with the exception below.
				XMLData XMLtmp = getIncItemInfo(ien_id, lData.get("iid")
						.toString());
				if (XMLtmp == null || XMLtmp.get("unititem_id") == null) {
					throw new Exception("未找到单位项目关系ID！");
				} else {
					unititem_id = XMLtmp.get("unititem_id").toString();
				}

				sSql = " insert into untax_unearningmanage_detail( "
						+ " chr_id,main_id,money,iid,remark,UNITITEM_ID) "
						+ " values('" + sChar_id + "','" + escapeSql(Manin_id) + "','"
						+ escapeSql(Money) + "'," + " '" + escapeSql(Iid) + "','"
						+ escapeSql(Remark) + "','" + escapeSql(unititem_id) + "') ";
				Log.debug(sSql);
				dao.executeBySql(sSql);
			}
			// 自动审核,生成虚拟收费单
			BS_CheckDivide_BO bo_CheckDivide = new BS_CheckDivide_BO();
			// After all details are inserted, checkEarne is called with flag "2", state "0", isend
			// "0", and empty bill_no and type.
			bo_CheckDivide.setDao(dao);
			XMLData xmldata = new XMLData();
			xmldata.put("ien_id", ien_id);
			xmldata.put("chr_id", chr_id);
			xmldata.put("bill_no", "");
			xmldata.put("state", "0");
			xmldata.put("flag", "2");
			xmldata.put("type", "");
			xmldata.put("isend", "0");
			List listout = bo_CheckDivide.checkEarne(xmldata);
			if (listout != null && listout.size() > 0) {
			}

		} catch (Exception e) {
			// sSql holds the last statement that was built, so the log shows the statement that
			// was running when the exception occurred. The exception is then thrown again.
			System.out.println("sSql : " + sSql);
			throw e;
		}
	}

	/**
	 * Takes the same form keys as Add, plus chr_id to choose the record. The EDIT workflow step
	 * runs before any SQL.
	 */
	public void Mod(XMLData retData, List list) throws Exception {
		String lastest_op_date = DateTimeUtils.getNowStrDate();
		String lastest_op_user = SessionUtil.getUserInfoContext().getUserID();
		String return_date = retData.get("time_Return_date").toString();
		String chr_id = retData.get("chr_id").toString();
		String payer = retData.get("txt_Payer").toString();
		String payeraccount = retData.get("txt_PayerAccount").toString();
		String payerbank = retData.get("txt_PayerBank").toString();
		String receiver = retData.get("txt_Receiver").toString();
		String receiveraccount = retData.get("txt_ReceiverAccount").toString();
		String receiverbank = retData.get("txt_ReceiverBank").toString();
		String receiverid = retData.get("txt_receiverid").toString();
		String remark = retData.get("txt_Remark").toString();
		String ien_id = retData.get("tree_EN_Id").toString();
		String pm_id = retData.get("cbx_PM_Id").toString();
		String billserial_no = retData.get("txt_billserial_no").toString();
		String RCID = null, sIsEnd = null;

		XMLData xmlRtn = new XMLData();
		// 创建下个任务
		xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(retData.get("ModuleID")
				.toString(), "EDIT", "UNTAX_UNEARNINGMANAGE", chr_id, ien_id,
				"修改");
		RCID = ((String) xmlRtn.get("RCID"));
		sIsEnd = (String) xmlRtn.get("ISEND");

		String sSql = null;
		// Overwrites every editable column of the main row. The create fields, is_deleted, isend
		// and no keep their values.
		try {// 修改主表信息
			sSql = " update untax_unearningmanage set "
					+ " lastest_op_user='"
					+ escapeSql(lastest_op_user)
					+ "',"
					+ " lastest_op_date='" + lastest_op_date + "'," + " return_date='"
					+ escapeSql(return_date) + "'," + " payer='" + escapeSql(payer) + "',"
					+ " payeraccount='" + escapeSql(payeraccount) + "'," + " payerbank='"
					+ escapeSql(payerbank) + "'," + " receiver='" + escapeSql(receiver) + "',"
					+ " receiveraccount='" + escapeSql(receiveraccount) + "',"
					+ " receiverbank='" + escapeSql(receiverbank) + "'," + " RECEIVERID='"
					+ escapeSql(receiverid) + "'," + " remark='" + escapeSql(remark) + "',"
					+ " ien_id='" + escapeSql(ien_id) + "'," + " pm_id='" + escapeSql(pm_id) + "', "
					+ " billserial_no='" + escapeSql(billserial_no) + "' "
					+ " where chr_id='" + escapeSql(chr_id) + "' ";
			Log.debug(sSql);
			dao.executeBySql(sSql);

			// 删除内容
			sSql = " delete untax_unearningmanage_detail where main_id='"
					+ escapeSql(chr_id) + "' ";
			// The detail lines are replaced as a whole: all are deleted and then rebuilt from
			// list. So list must hold every line the record should keep. An empty list leaves the
			// record with no details.
			dao.executeBySql(sSql);

			// 添加子表信息
			for (int i = 0; i < list.size(); i++) {
				XMLData lData = (XMLData) list.get(i);
				String sChar_id = UUIDRandom.generate();
				String Manin_id = chr_id;
				String Iid = (String) lData.get("iid");
				String Money = lData.get("money").toString();
				String Remark = "";
				if (lData.get("remark") == null)
					Remark = "";
				else
					Remark = (String) lData.get("remark");

				// 取单位项目关系ID
				String unititem_id = "";
				XMLData XMLtmp = getIncItemInfo(ien_id, lData.get("iid")
						.toString());
				if (XMLtmp == null || XMLtmp.get("unititem_id") == null) {
					throw new Exception("未找到单位项目关系ID！");
				} else {
					unititem_id = XMLtmp.get("unititem_id").toString();
				}

				sSql = " insert into untax_unearningmanage_detail( "
						+ " chr_id,main_id,money,iid,remark,UNITITEM_ID) "
						+ " values('" + sChar_id + "','" + escapeSql(Manin_id) + "','"
						+ escapeSql(Money) + "'," + " '" + escapeSql(Iid) + "','"
						+ escapeSql(Remark) + "','" + escapeSql(unititem_id) + "') ";
				Log.debug(sSql);
				dao.executeBySql(sSql);
			}
			// 查询虚拟收费单
			BS_CheckDivide_BO bo_CheckDivide = new BS_CheckDivide_BO();
			bo_CheckDivide.setDao(dao);
			// State "2" and isEnd "0" are set on the helper before getOutData reads the record's
			// output data. This happens before the plan-divide rows are deleted.
			bo_CheckDivide.setState("2");// 修改
			bo_CheckDivide.setIsEnd("0");
			List listout = bo_CheckDivide.getOutData(chr_id);
			if (listout != null && listout.size() > 0) {
			}
			// 删除划分表信息
			String del_sql = "";
			// Detail rows are deleted before their headers, because the subquery finds them
			// through the header's collect_id. Deleting the headers first would leave that
			// subquery empty and the detail rows would stay.
			del_sql = " delete from untax_plandivide_detail where main_id in( "
					+ " select chr_id from untax_plandivide where collect_id='"
					+ escapeSql(chr_id) + "') ";
			dao.executeBySql(del_sql);
			del_sql = " delete from untax_plandivide where collect_id='"
					+ escapeSql(chr_id) + "' ";
			dao.executeBySql(del_sql);
			// 重新生成收费单
			XMLData xmlTmp = new XMLData();
			// Rebuilds the plan-divide data from the new details, using the same parameters Add
			// passes to checkEarne.
			xmlTmp.put("ien_id", ien_id);
			xmlTmp.put("chr_id", chr_id);
			xmlTmp.put("bill_no", "");
			xmlTmp.put("flag", "2");
			xmlTmp.put("type", "");
			xmlTmp.put("state", "0");
			xmlTmp.put("isend", "0");
			listout = bo_CheckDivide.checkEarne(xmlTmp);

		} catch (Exception err) {
			System.out.println("sSql : " + sSql);
			throw err;
		}
	}

	/**
	 * Needs chr_id, ModuleID and ien_id in retData. The order is: read output data, run the DELETE
	 * workflow step, remove plan-divide detail then header, then remove unearning detail then
	 * main. Returns true whenever nothing throws.
	 */
	public boolean Del(XMLData retData) throws Exception {
		try {
			// 查询虚拟收费单

			BS_CheckDivide_BO bo_CheckDivide = new BS_CheckDivide_BO();
			bo_CheckDivide.setDao(dao);
			bo_CheckDivide.setState("2");// 修改
			bo_CheckDivide.setIsEnd("0");
			List listout = bo_CheckDivide.getOutData(retData.get("chr_id")
					.toString());

			if (listout != null && listout.size() > 0) {
			}

			// 工作流
			UnTaxWorkFlow.DoWorkFlowSimply(retData.get("ModuleID").toString(),
					"DELETE", "UNTAX_UNEARNINGMANAGE", retData.get("chr_id")
							.toString(), retData.get("ien_id").toString(),
					"删除");
			// 删除划分表信息
			String del_sql = "";
			del_sql = " delete from untax_plandivide_detail where main_id in( "
					+ " select chr_id from untax_plandivide where collect_id='"
					+ escapeSql(retData.get("chr_id").toString()) + "') ";
			dao.executeBySql(del_sql);
			del_sql = " delete from untax_plandivide where collect_id='"
					+ escapeSql(retData.get("chr_id").toString()) + "' ";
			dao.executeBySql(del_sql);

			String sql = null;
			sql = " delete untax_unearningmanage_detail where main_id='"
					+ escapeSql(retData.get("chr_id").toString()) + "' ";
			dao.executeBySql(sql);
			sql = " delete untax_unearningmanage where chr_id='"
					+ escapeSql(retData.get("chr_id").toString()) + "'";
			dao.executeBySql(sql);

		} catch (Exception err) {
			System.out.println(err.toString());
			throw err;
		}
		return true;
	}

	/**
	 * Example: if the largest no is 41, the result is "42". An empty table gives "1" through nvl.
	 */
	public String QryMaxID() throws Exception {
		String order_num = null;
		List rs = null;
		try {
			String sql = "select nvl(max(no),0)+1 no from untax_unearningmanage";
			rs = dao.findBySql(sql);
			order_num = ((HashMap) rs.get(0)).get("no").toString();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return order_num;
	}

	/**
	 * When countSql is null or empty, no count query runs and index 0 holds "0". The count is read
	 * from the first row under the key "count(*)".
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
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return data;
	}

	/**
	 * 
	 * @param chrid
	 *            查询条件的内容
	 * @return List
	 * @exception Exception
	 */
	public List findSumMoney(String chrid) throws Exception {
		// Adds up money over the detail lines of chrid. It returns 0.00 when there are none, and
		// null if the query throws.
		List data = null;
		try {
			String sql = " select nvl(sum(money),0.00) money from untax_unearningmanage_detail where main_id='"
					+ chrid + "'";
			System.out.println("sql ====> " + sql);
			data = dao.findBySql(sql);
		} catch (Exception err) {
			System.out.println("" + err.toString());
		}
		return data;
	}

	/**
	 * Runs the NEXT workflow step, then stores the returned ISEND and the current date as
	 * checkdate. ISEND must not be null, because the comparison below dereferences it.
	 */
	public void Audited(XMLData retData, List list) throws Exception {
		try {

			XMLData xmlRtn = new XMLData();
			BS_CheckDivide_BO bo_CheckDivide = new BS_CheckDivide_BO();
			bo_CheckDivide.setDao(dao);

			// 工作流
			xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(retData.get("ModuleID")
					.toString(), "NEXT", "UNTAX_UNEARNINGMANAGE", retData.get(
					"chr_id").toString(), retData.get("ien_id").toString(), "审核");

			String sIsEnd = (String) xmlRtn.get("ISEND");

			String sSql_main = " update untax_unearningmanage set  " + " isEnd='"
					+ sIsEnd + "',checkdate='"
					+ DateTimeUtils.getNowStrDate() + "' " + " where chr_id ='"
					+ escapeSql(retData.get("chr_id").toString()) + "'";
			dao.executeBySql(sSql_main);
			// Only on the final step ("1") are the record's plan-divide rows marked isend=1, and
			// getOutData is run with state "3" and isEnd "1".
			if (sIsEnd.equals("1")) {
				String sql = " update untax_plandivide set isend=1 "
						+ " where collect_id in ('"
						+ escapeSql(retData.get("chr_id").toString()) + "') ";
				dao.executeBySql(sql);
				bo_CheckDivide.setState("3");
				bo_CheckDivide.setIsEnd("1");
				List listout = bo_CheckDivide.getOutData(retData.get("chr_id")
						.toString());

			}

		} catch (Exception err) {

			throw err;
		}
	}

	/**
	 * Runs the RECALL workflow step, then getOutData with state "4" and isEnd "0". It then sets
	 * the plan-divide rows back to isend=0, and finally writes the returned ISEND and clears
	 * checkdate.
	 */
	public void unAudited(XMLData retData, List list) throws Exception {
		try {

			XMLData xmlRtn = new XMLData();
			BS_CheckDivide_BO bo_CheckDivide = new BS_CheckDivide_BO();
			bo_CheckDivide.setDao(dao);

			// 工作流
			xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(retData.get("ModuleID")
					.toString(), "RECALL", "UNTAX_UNEARNINGMANAGE", retData.get(
					"chr_id").toString(), retData.get("ien_id").toString(),
					"反审核");

			String sIsEnd = (String) xmlRtn.get("ISEND");

			bo_CheckDivide.setState("4");
			bo_CheckDivide.setIsEnd("0");
			List listout = bo_CheckDivide.getOutData(retData.get("chr_id")
					.toString());

			String sql = " update untax_plandivide set isend=0 "
					+ " where collect_id in ('"
					+ escapeSql(retData.get("chr_id").toString()) + "') ";
			dao.executeBySql(sql);

			sql = " update untax_unearningmanage set  " + " isEnd='" + sIsEnd
					+ "',checkdate='' " + " where chr_id ='"
					+ escapeSql(retData.get("chr_id").toString()) + "'";
			dao.executeBySql(sql);

		} catch (Exception err) {
			throw err;
		}
	}

	/**
	 * Removes the plan-divide detail rows and then their headers for the given record, in the same
	 * order as Mod and Del. Returns true unless a statement throws.
	 */
	public boolean UnCheckEarne(String sChr_Id) throws Exception {
		try {
			String sql = null;
			sql = " delete from untax_plandivide_detail where main_id in( "
					+ " select chr_id from untax_plandivide where collect_id='"
					+ escapeSql(sChr_Id) + "') ";
			dao.executeBySql(sql);
			sql = " delete from untax_plandivide where collect_id='" + escapeSql(sChr_Id)
					+ "' ";
			dao.executeBySql(sql);
		} catch (Exception err) {
			System.out.println(err.toString());
			throw err;
		}
		return true;
	}

	/**
	 * Runs the BACK workflow step and updates only isEnd on the main row. Detail and plan-divide
	 * rows are left as they are.
	 */
	public void Back(XMLData retData) throws Exception {
		try {

			XMLData xmlRtn = new XMLData();

			// 工作流
			xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(retData.get("ModuleID")
					.toString(), "BACK", "UNTAX_UNEARNINGMANAGE", retData.get(
					"chr_id").toString(), retData.get("ien_id").toString(),
					"退回");

			String sIsEnd = (String) xmlRtn.get("ISEND");

			String sSql_main = " update untax_unearningmanage set  "
					+ " isEnd='" + sIsEnd + "' " + " where chr_id ='"
					+ escapeSql(retData.get("chr_id").toString()) + "'";
			dao.executeBySql(sSql_main);

		} catch (Exception err) {
			throw err;
		}
	}

	/**
	 * Returns the chr_code of each region linked to the current user through
	 * untax_rgcodeusermanage. Errors are printed, and null is returned.
	 */
	public List findRgCode() throws Exception {
		List data = null;
		String userid = SessionUtil.getUserInfoContext().getUserID();
		try {
			String sql = " select chr_code from untax_rgcodeusermanage a,ele_region b "
					+ " where a.rg_code=b.chr_id and a.user_id='"
					+ userid + "' ";
			System.out.println("sql ====> " + sql);
			data = dao.findBySql(sql);
		} catch (Exception err) {
			System.out.println("" + err.toString());
		}
		return data;
	}

	/**
	 * Takes the rg_code1 of the first row only, because the loop breaks after one pass. Returns ""
	 * when there is no row. Only RuntimeException is caught, so checked exceptions from findBySql
	 * reach the caller.
	 */
	public String getRgcodeByUserID() throws Exception {
		String str_rgcode = "";
		try {
			String str_userid = SessionUtil.getUserInfoContext().getUserID();
			String rgcode_sql = "select rg_code1 from rg_user where chr_id='"
					+ str_userid + "'";
			System.out.println("rgcode_sql -> " + rgcode_sql);
			List list_sel = dao.findBySql(rgcode_sql);
			if (list_sel != null && list_sel.size() > 0) {
				for (int i = 0; i < list_sel.size(); i++) {
					XMLData xmldata_sel = (XMLData) list_sel.get(i);
					str_rgcode = xmldata_sel.get("rg_code1").toString();
					break;
				}
			}
		} catch (RuntimeException e) {
			System.out.println("getRgcodeByUserID() : " + e.toString());
		}
		return str_rgcode;
	}

	/**
	 * Returns "" if reading the session user throws.
	 */
	public String getUserID() {
		String str_en = "";
		try {
			str_en = SessionUtil.getUserInfoContext().getUserID();
		} catch (Exception err) {
			System.out.println(err.toString());
		}
		return str_en;
	}

	/**
	 * 根据单位项目得到征收总额、减免总额、差额
	 * 
	 * @return List
	 * @exception Exception
	 */
	public List BoCountMoney(XMLData retData) throws Exception {
		// Computes the same three amounts as findUpdateDataList for one ien_id ("eid") and one
		// item ("iid"). Missing keys become "". The join to collected rows is inner, so without
		// collected rows the list is empty.
		String sIid = "";
		String sEid = "";
		String sMethod = "";
		String schr_id = "";
		List data = null;

		if (retData.get("iid") != null) {
			sIid = retData.get("iid").toString();
		}
		if (retData.get("eid") != null) {
			sEid = retData.get("eid").toString();
		}
		if (retData.get("method") != null) {
			sMethod = retData.get("method").toString();
		}
		if (retData.get("chr_id") != null) {
			schr_id = retData.get("chr_id").toString();
		}

		try {
			String swhere = " and a.chr_id<>'" + escapeSql(schr_id) + "' ";
			String sql = " select c.chargemoney + nvl(u.chargemoney,0) countmoney, "
					+ " nvl(b.chargemoney,0) cancelmoney, "
					+ " c.chargemoney + nvl(u.chargemoney,0) - nvl(b.chargemoney,0) balancemoney "
					+ " from  (select a.en_id ien_id,b.incitemid,sum(b.chargemoney) chargemoney "
					+ " from untax_collection a, untax_collectiondetail b "
					+ " where a.chr_id = b.main_id "
					+ " and a.en_id = '"
					+ escapeSql(sEid)
					+ "' "
					+ " and b.incitemid = '"
					+ escapeSql(sIid)
					+ "' "
					+ " and a.checkearne = 1 and a.printflag = 1 "
					+ " group by a.en_id, b.incitemid) c, "
					+ " (select a.ien_id, b.incitemid, sum(b.chargemoney) chargemoney "
					+ " from untax_earningadjust a, untax_earningadjustdetail b "
					+ " where a.chr_id = b.main_id "
					+ " and a.ien_id = '"
					+ escapeSql(sEid)
					+ "' "
					+ " and b.incitemid = '"
					+ escapeSql(sIid)
					+ "' "
					+ " and a.isend = 1 "
					+ " group by a.ien_id, b.incitemid) u,"
					+ " (select b.iid,a.ien_id,sum(b.money) chargemoney "
					+ " from untax_unearningmanage a, untax_unearningmanage_detail b "
					+ " where a.chr_id = b.main_id "
					+ " and a.ien_id = '"
					+ escapeSql(sEid)
					+ "' " + " and b.iid = '" + escapeSql(sIid) + "' ";
			// With method "mod", the record being edited is left out of cancelmoney, so its own
			// old amounts are not counted against the balance. For any other method, all records
			// are included.
			if (sMethod.equals("mod")) {
				sql += swhere;
			}
			sql += " group by a.ien_id, b.iid) b "
					+ " where c.ien_id = b.ien_id(+) and c.incitemid=b.iid(+) and "
					+ " c.ien_id = u.ien_id(+) and c.incitemid=u.incitemid(+)";

			data = dao.findBySql(sql);
		} catch (Exception err) {
			System.out.println("" + err.toString());
			throw err;
		}
		return data;
	}

	// 取单位项目关系信息
	public XMLData getIncItemInfo(String ien_id, String incitem_id) {
		String sql = "select chr_id unititem_id,uplimit,lowlimit,feestandardtype \n"
				+ " from untax_unit_item where ien_id='"
				+ escapeSql(ien_id)
				+ "'\n"
				+ " and item_id='"
				+ escapeSql(incitem_id)
				+ "' and enabled=1 and is_deleted=0";
		try {
			List lstDb = dao.findBySql(sql);
			if (lstDb == null || lstDb.size() <= 0) {
				return null;
			}
			XMLData xmlResult = (XMLData) lstDb.get(0);
			sql = "select measure from untax_item where chr_id='" + escapeSql(incitem_id)
					+ "'";
			lstDb = dao.findBySql(sql);
			if (lstDb == null || lstDb.size() <= 0) {
				return null;
			}
			xmlResult.put("measure", ((XMLData) lstDb.get(0)).get("measure"));
			return xmlResult;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	// 字符串常量中的单引号转义
	private static String escapeSql(String value) {
		// Doubles each single quote so a value stays inside its SQL string literal, for example
		// a'b becomes a''b. A null input returns null, which Java string concatenation then writes
		// as the text null.
		return value == null ? null : value.replaceAll("'", "''");
	}
}
