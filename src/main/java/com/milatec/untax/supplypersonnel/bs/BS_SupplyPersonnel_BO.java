/*
 * Keeps supply templates (an untax_supplytemplet header with untax_supplytempletinfo detail rows),
 * the personnel attached to them (untax_supplypersonnel with untax_supplyinfo details) and the
 * batch collection bills built from registered personnel (untax_collection with
 * untax_collectiondetail). SQL built here runs through the injected GeneralDAO. Audit columns and
 * list scoping come from the SessionUtil user context, and most lists are limited to ien_id values
 * the user has in untax_ienusermanage. Personnel create, edit, delete, audit, back and recall
 * steps call UnTaxWorkFlow and write back the ISEND it returns, plus RCID on save and edit.
 * BuildTotalCollect turns a template's registered personnel into one bill linked through the
 * template's collect_id; PrintCollect numbers and closes that bill, while EraseCollectList or
 * unDoCollect release the template again.
 */
package com.milatec.untax.supplypersonnel.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.supplypersonnel.ibs.IBS_SupplyPersonnel;
import com.milatec.untax.util.BackgroundUtil;
import com.milatec.untax.util.BillInterface;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.UnTaxWorkFlow;
import com.milatec.untax.util.Util;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Keeps no state besides the DAO. User, year, region and org values are read from SessionUtil
 * inside each method that needs them, so results depend on the session in place at call time.
 */
public class BS_SupplyPersonnel_BO implements IBS_SupplyPersonnel {

	/**
	 * Injected through setDao. Every query here runs through this instance, as does the
	 * BillInterface created in PrintCollect, so it must be set before any call.
	 */
	private GeneralDAO dao;

	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	/**
	 * Doubles each single quote so a value such as O'Brien becomes O''Brien inside a quoted SQL
	 * literal. toString is called on the value, so null input throws. Used below for names, payer,
	 * remark, search text and bill number bounds.
	 */
	private static String escapeSql(Object value) {
		return value.toString().replaceAll("'", "''");
	}

	/**
	 * Creates a template: one untax_supplytemplet header under a new chr_id, then one
	 * untax_supplytempletinfo row per element of info, each pointing back through main_id.
	 * Receiver account number and name come from BackgroundUtil.getReceiverInfo for the posted
	 * receiverid, while receiverbank is taken straight from the form. Every element of info must
	 * be an XMLData, or the cast fails.
	 */
	public void saveSupplyTemplet(XMLData retData, List info) throws Exception {

		// This id is both the header key and the main_id of each detail row written in the loop,
		// so it is generated once per call.
		String chr_id = UUIDRandom.generate();
		String set_year = SessionUtil.getUserInfoContext().getSetYear();
		String rg_code = SessionUtil.getUserInfoContext().getCurrRegion();
		String create_date = DateTimeUtils.getNowStrDate();
		String create_user = SessionUtil.getUserInfoContext().getUserID();
		// A new row starts with its last-operation user and date equal to its creator and creation
		// date; updateSupplyTemplet later overwrites only the latest_op pair.
		String latest_op_user = create_user;
		String latest_op_date = create_date;
		// Unlike create_date, which holds the date only, this is the full time string from
		// getNowStrTime. It goes into last_ver of the header and of every detail row, so all rows
		// written by one call share the same value.
		String date = DateTimeUtils.getNowStrTime();

		String ien_id = Util.UIValueToDBValue(retData.get("ien_id"), "");
		Util.UIValueToDBValue(retData.get("item_id"), "");

		// The form's receiverid selects the account whose number and name are copied into
		// receiveraccount and receiver.
		String account_id = Util.UIValueToDBValue(retData.get("receiverid"),
				"");
		XMLData xmlAccount = BackgroundUtil.getReceiverInfo(dao, account_id);
		String bank_id = Util.UIValueToDBValue(retData.get("receiverbank"), "");
		String account_no = Util.UIValueToDBValue(xmlAccount
				.get("account_no"), "");
		String account_name = Util.UIValueToDBValue(xmlAccount
				.get("account_name"), "");

		// The form key summoney lands in the supplymoney column, and end_date and bgn_date come
		// from the keys of the same name.
		String supplymoney = Util.UIValueToDBValue(retData.get("summoney"), "");
		String is_batch = Util.UIValueToDBValue(retData.get("is_batch"), "");
		String end_time = Util.UIValueToDBValue(retData.get("end_date"), "");
		String bgn_time = Util.UIValueToDBValue(retData.get("bgn_date"), "");
		String supplytempletinfo = Util.UIValueToDBValue(retData
				.get("supplytempletinfo"), "");

		String sSql = null;
		try {

			// Columns and values are positional, so a new column needs its value at the same place
			// in the values list. is_deleted is written as '0', makedate as today's date, and
			// every value is quoted as text.
			sSql = "insert into untax_supplytemplet (rg_code,latest_op_user ,is_deleted,latest_op_date ,create_user,create_date,chr_id,set_year,ien_id,receiverbank,receiverid,supplymoney,is_batch,end_date,receiver,last_ver,receiveraccount,bgn_date,supplytempletinfo,makedate)"
					+ " values('"
					+ rg_code
					+ "','"
					+ latest_op_user
					+ "','0','"
					+ latest_op_date
					+ "','"
					+ create_user
					+ "','"
					+ create_date
					+ "','"
					+ chr_id
					+ "','"
					+ set_year
					+ "','"
					+ ien_id
					+ "','"
					+ bank_id
					+ "','"
					+ account_id
					+ "','"
					+ supplymoney
					+ "','"
					+ is_batch
					+ "','"
					+ end_time
					+ "','"
					+ account_name
					+ "','"
					+ date
					+ "','"
					+ account_no
					+ "','"
					+ bgn_time
					+ "','" + supplytempletinfo + "','" + DateTimeUtils.getNowStrDate() + "')";
			dao.executeBySql(sSql);

			// An empty info list writes the header alone. Each pass reads one XMLData and passes
			// each of its fields through Util.UIValueToDBValue with an empty-string default.
			for (int i = 0; i < info.size() && info.size() > 0; i++) {
				XMLData infodata = (XMLData) info.get(i);
				// Each detail row gets a fresh UUID of its own and shares the header's chr_id as
				// main_id.
				sSql = "insert into untax_supplytempletinfo\n"
						+ "  (chr_id, main_id, unititem_id, item_id, supply_money, measure,chargenum,chargestandard,remark, last_ver)\n"
						+ "values\n" + "  ('" + UUIDRandom.generate() + "', '"
						+ chr_id + "'," + "'"
						+ Util.UIValueToDBValue(infodata.get("unititem_id"),
								"") + "', \n" + " '"
						+ Util.UIValueToDBValue(infodata.get("item_id"), "")
						+ "', '"
						+ Util.UIValueToDBValue(infodata.get("supply_money"),
								"") + "'," + " '"
						+ Util.UIValueToDBValue(infodata.get("measure"), "")
						+ "', '"
						+ Util.UIValueToDBValue(infodata.get("chargenum"), "")
						+ "'," + "'"
						+ Util.UIValueToDBValue(infodata
								.get("chargestandard"), "")
						+ "'," + " '"
						+ Util.UIValueToDBValue(infodata.get("remark"), "")
						+ "', '" + date + "')";
				Log.debug(sSql);
				dao.executeBySql(sSql);
			}

		} catch (Exception e) {
			// sSql holds whichever statement was built last, so the printed text is the header
			// insert or the detail insert that failed; the exception is then rethrown unchanged.
			e.printStackTrace();
			System.out.println("saveSupplyTemplet   sSql : " + sSql);
			throw e;
		}
	}

	/**
	 * Rewrites an existing template in place: the header row keyed by chr_id is updated, its
	 * detail rows are replaced, and the personnel attached to it are flagged is_send=0.
	 * create_user, create_date and makedate keep their values. Receiver number and name are looked
	 * up again from receiverid, as on save.
	 */
	public void updateSupplyTemplet(XMLData retData, List info)
			throws Exception {

		// The form's chr_id is the key of the header row being changed and also the main_id used
		// to delete and recreate detail rows.
		String chr_id = Util.UIValueToDBValue(retData.get("chr_id"), "");
		String latest_op_user = SessionUtil.getUserInfoContext().getUserID();
		String latest_op_date = DateTimeUtils.getNowStrDate();
		String ien_id = Util.UIValueToDBValue(retData.get("ien_id"), "");

		String account_id = Util.UIValueToDBValue(retData.get("receiverid"),
				"");
		XMLData xmlAccount = BackgroundUtil.getReceiverInfo(dao, account_id);
		String bank_id = Util.UIValueToDBValue(retData.get("receiverbank"), "");
		String account_no = Util.UIValueToDBValue(xmlAccount
				.get("account_no"), "");
		String account_name = Util.UIValueToDBValue(xmlAccount
				.get("account_name"), "");

		String supplymoney = Util.UIValueToDBValue(retData.get("summoney"), "");
		String is_batch = Util.UIValueToDBValue(retData.get("is_batch"), "");
		String end_time = Util.UIValueToDBValue(retData.get("end_date"), "");
		String date = DateTimeUtils.getNowStrTime();
		String bgn_time = Util.UIValueToDBValue(retData.get("bgn_date"), "");
		String supplytempletinfo = Util.UIValueToDBValue(retData
				.get("supplytempletinfo"), "");

		String sSql = null;
		try {

			// The where clause matches on chr_id only. An id that matches no row updates nothing,
			// and the later steps still run against that id.
			sSql = "update untax_supplytemplet set latest_op_user='"
					+ latest_op_user + "'," + "latest_op_date='"
					+ latest_op_date + "'," + "ien_id        ='" + ien_id
					+ "'," + "receiverbank ='" + bank_id + "',"
					+ "receiverid    ='" + account_id + "'," + "supplymoney   ='"
					+ supplymoney + "'," + "is_batch      ='" + is_batch + "',"
					+ " end_date      ='" + end_time + "',receiver='"
					+ account_name + "',last_ver='" + date + "'," + " bgn_date      ='"
					+ bgn_time + "',supplytempletinfo='" + supplytempletinfo
					+ "',receiveraccount='" + account_no + "'" + " where chr_id ='"
					+ chr_id + "'";
			dao.executeBySql(sSql);

			// Details are replaced rather than merged: all old rows of the header are removed
			// first. The insert loop must come after this delete, or the new rows would be wiped
			// too.
			sSql = "delete from untax_supplytempletinfo where main_id='"
					+ chr_id + "'";
			dao.executeBySql(sSql);

			// Same insert as in saveSupplyTemplet, with a new UUID per row and the shared last_ver
			// time string; an empty list leaves the template with no details.
			for (int i = 0; i < info.size() && info.size() > 0; i++) {
				XMLData infodata = (XMLData) info.get(i);
				sSql = "insert into untax_supplytempletinfo\n"
						+ "  (chr_id, main_id, unititem_id, item_id, supply_money, measure,chargenum,chargestandard,remark, last_ver)\n"
						+ "values\n" + "  ('" + UUIDRandom.generate() + "', '"
						+ chr_id + "'," + "'"
						+ Util.UIValueToDBValue(infodata.get("unititem_id"),
								"") + "', \n" + " '"
						+ Util.UIValueToDBValue(infodata.get("item_id"), "")
						+ "', '"
						+ Util.UIValueToDBValue(infodata.get("supply_money"),
								"") + "'," + " '"
						+ Util.UIValueToDBValue(infodata.get("measure"), "")
						+ "', '"
						+ Util.UIValueToDBValue(infodata.get("chargenum"), "")
						+ "'," + "'"
						+ Util.UIValueToDBValue(infodata
								.get("chargestandard"), "")
						+ "'," + " '"
						+ Util.UIValueToDBValue(infodata.get("remark"), "")
						+ "', '" + date + "')";
				Log.debug(sSql);
				dao.executeBySql(sSql);
			}

			// Every personnel row that references this template drops back to is_send=0 after an
			// edit. hasPersonRegister and the bank history step in unaudit act only on rows where
			// is_send is 1.
			sSql = "update untax_supplypersonnel set is_send=0 where supplytemplet_id='"
					+ chr_id + "'";
			dao.executeBySql(sSql);

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("updateSupplyTemplet   sSql : " + sSql);
			throw e;
		}
	}

	/**
	 * 删除个体代扣
	 */
	public void deleteSupplyTemplet(String id) throws Exception {
		try {
			// A null id is ignored. Only the header row is removed by this statement; rows in
			// untax_supplytempletinfo and untax_supplypersonnel that point at it are left in place
			// by this method.
			if (null != id) {
				String sql = null;
				sql = " delete from untax_supplytemplet where chr_id ='" + id
						+ "' ";
				dao.executeBySql(sql);
			}
		} catch (Exception err) {
			System.out.println(err.toString());
			throw err;
		}

	}

	/**
	 * 查询当前用户开办的所有个体代扣
	 */
	public List getAllSupplyTempletbyUserID(XMLData xmlWhere) throws Exception {
		// Lists one page of templates for the session's set year whose ien_id the session user
		// manages. Keys here are pageIndex, pageRows and Condition with those capitals, while
		// getSupplyPersonnelList reads lower-case keys.
		String str_Sql = "";
		int iCurIndex = 1;
		int iRows = 50;
		String sWhere = "";

		if (xmlWhere.get("pageIndex") != null) {
			iCurIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
		}
		if (xmlWhere.get("pageRows") != null) {
			iRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
		}
		if (xmlWhere.get("Condition") != null) {
			sWhere = xmlWhere.get("Condition").toString();
		}
		// Page bounds on the inner rownum: with pageIndex 3 and pageRows 50, iBgnNum is 100 and
		// iEndNum 150, so rows 101 through 150 are returned.
		int iBgnNum = iRows * (iCurIndex - 1);
		int iEndNum = iRows * iCurIndex;
		try {
			// countnum uses count(*) over an order by a constant. Every row is then a peer, so
			// each row carries the total number of matching rows before paging. recno is the
			// rownum assigned in this inner query, and the outer query filters on it.
			str_Sql = 
				"select * from (\n" +
				"select count(*) over(order by 1) countnum,rownum recno,c.chr_id,\n" +
				"       c.set_year,\n" +
				"       c.rg_code,\n" +
				"       c.create_user,\n" +
				"       c.create_date,\n" +
				"       c.latest_op_user,\n" +
				"       c.latest_op_date,\n" +
				"       c.receiverid,\n" +
				"       c.receiver,\n" +
				"       c.receiverbank,\n" +
				"       c.receiveraccount,\n" +
				"       c.bgn_date,\n" +
				"       c.end_date,\n" +
				"       c.is_batch,\n" +
				"       c.supplymoney,\n" +
				"       c.ien_id,\n" +
				"       c.supplytempletinfo,\n" +
				"       c.makedate,\n" +
				"       c.is_deleted\n" +
				"  from untax_supplytemplet c  where  c.set_year="
					+ SessionUtil.getUserInfoContext().getSetYear() +"\n " +
				"  and exists (select null from untax_ienusermanage where ien_id=c.ien_id and user_id='"+SessionUtil.getUserInfoContext().getUserID()+"')\n" ;
			if (xmlWhere.get("ien_id") != null
					&& !xmlWhere.get("ien_id").equals("")) {
				str_Sql += " and c.ien_id = '" + xmlWhere.get("ien_id") + "'\n";
			}

			// The makedate range applies only when both bgndate and enddate are present and
			// non-empty; a single bound adds nothing.
			if (xmlWhere.get("bgndate") != null && xmlWhere.get("enddate") != null
					&& !xmlWhere.get("bgndate").equals("")
					&& !xmlWhere.get("enddate").equals("")) {
				str_Sql += " and makedate between '" + xmlWhere.get("bgndate").toString()
						+ "' and '" + xmlWhere.get("enddate").toString() + "'\n";
			}

			if (xmlWhere.get("is_collect") != null 
					&& !xmlWhere.get("is_collect").equals("")) {
				str_Sql += " and c.is_collect = '"
						+ xmlWhere.get("is_collect") + "'\n";
			}
			
			// can_collect equal to "1" keeps templates that have at least one personnel row with
			// isend=1 and is_deleted=0; any other value adds no clause.
			if (xmlWhere.get("can_collect") != null 
					&& xmlWhere.get("can_collect").equals("1")) {
				str_Sql += "  and exists (select null from untax_supplypersonnel where supplytemplet_id=c.chr_id and isend=1 and is_deleted=0)\n";
			}
			// Condition is appended as raw SQL after " and " inside the inner query, so it can
			// refer to alias c but not to countnum or recno.
			if (!sWhere.equals("")) {
				str_Sql += " and " + sWhere;
			}
			
			str_Sql += ") t where recno>" + String.valueOf(iBgnNum)
					+ " and recno<=" + String.valueOf(iEndNum);
			return dao.findBySql(str_Sql);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
		}
	}

	/**
	 * 根据ID查询单个
	 */
	public List getSupplyTempletbyID(String id) throws Exception {
		try {
			// A null id returns null rather than an empty list; otherwise the list holds the rows
			// with that chr_id, which may be none.
			if (id == null) {
				return null;
			}
			List list = new ArrayList();
			String sql = "";
			sql = "select * from untax_supplytemplet where chr_id='" + id + "'";
			list = dao.findBySql(sql);

			return list;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 通过用户ID获取用户所拥有的代扣信息
	 */
	public List getSupplyTempletbyUserID(String user_id) throws Exception {
		try {
			// A null user_id returns null; otherwise every template whose ien_id the user manages,
			// with no year filter or paging.
			if (user_id == null) {
				return null;
			}
			List list = new ArrayList();
			String sql = "select * from untax_supplytemplet where ien_id in (select ien_id from untax_ienusermanage where user_id='"
					+ user_id + "')";
			list = dao.findBySql(sql);

			return list;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	// //////////////////////////////////////代扣人员信息////////////////////////////////////////////////

	public void updateSupplyPersonnel(XMLData retData, List tempInfoList)
			throws Exception {
		// Edits one personnel row. The workflow EDIT step runs first; then the row's
		// untax_supplyinfo details are replaced by tempInfoList, and the header is updated with a
		// supply_money recomputed from the stored details. chr_id and ModuleID must be present,
		// since both are dereferenced with toString.
		String sql = null;
		try {
			String chr_id = retData.get("chr_id").toString();
			String set_year = SessionUtil.getUserInfoContext().getSetYear();
			String latest_op_date = DateTimeUtils.getNowStrDate();
			String latest_op_user = SessionUtil.getUserInfoContext().getUserID();
			String chr_code = Util.UIValueToDBValue(retData.get("chr_code"), "");
			// The free-text fields chr_name, payer and remark go through escapeSql; the other
			// fields are concatenated as returned by UIValueToDBValue.
			String chr_name = escapeSql(Util.UIValueToDBValue(retData.get("chr_name"), ""));
			String account_name = escapeSql(Util.UIValueToDBValue(retData.get("payer"), ""));
			String payeraccount = Util.UIValueToDBValue(retData.get("payeraccount"), "");
			String pay_bank_id = Util.UIValueToDBValue(retData.get("payerbank"), "");
			String supplytemplet_id = Util.UIValueToDBValue(retData.get("supplytemplet_id"), "");// 获取代扣ID
			String remark = escapeSql(Util.UIValueToDBValue(retData.get("remark"), ""));

			// No SQL has run yet when the workflow EDIT step is called, so a workflow exception
			// leaves the tables untouched by this method. The RCID and ISEND it returns are
			// written into the row below.
			XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(retData.get(
					"ModuleID").toString(), "EDIT",
					"UNTAX_SUPPLYPERSONNEL", chr_id, null, "修改");

			String rcid = Util.UIValueToDBValue(xmlRtn.get("RCID"), "");
			String isend = Util.UIValueToDBValue(xmlRtn.get("ISEND"), "");
			
			
			String date = DateTimeUtils.getNowStrTime();
			
			String idcard_no = Util.UIValueToDBValue(retData.get("idcard_no"), "");
			String gender = Util.UIValueToDBValue(retData.get("gender"), "");

			String supply_money = "";
			
			/*删除明细*/
			sql = "delete from untax_supplyinfo where main_id='"+chr_id+"'";
			// Must come before the insert loop and the sum below. The sum reads back from the
			// table, so it reflects the new rows only once the old ones are gone.
			dao.executeBySql(sql); 
			
			/*重新保存明细*/
			for (int j = 0; j < tempInfoList.size() && tempInfoList.size() > 0; j++) {
				XMLData infodata = (XMLData) tempInfoList.get(j);
				sql = "insert into untax_supplyinfo\n"
						+ "  (chr_id, main_id, unititem_id, item_id, supply_money, measure,chargenum,chargestandard,remark, last_ver)\n"
						+ "values\n" + "  ('" + UUIDRandom.generate() + "', '"
						+ chr_id + "'," + "'"
						+ Util.UIValueToDBValue(infodata.get("unititem_id"), "") + "', \n" + " '"
						+ Util.UIValueToDBValue(infodata.get("item_id"), "")+ "', '"
						+ Util.UIValueToDBValue(infodata.get("supply_money"),"") + "'," + " '"
						+ Util.UIValueToDBValue(infodata.get("measure"), "")+ "', '"
						+ Util.UIValueToDBValue(infodata.get("chargenum"), "")+ "'," + "'"
						+ Util.UIValueToDBValue(infodata.get("chargestandard"), "")+ "'," + " '"
						+ Util.UIValueToDBValue(infodata.get("remark"), "")+ "', '" + date + "')";
				dao.executeBySql(sql);
			}
			// supply_money is recomputed from the stored details rather than taken from the form:
			// details of 30 and 20 make the header's supply_money '50'. If no row comes back, the
			// value stays an empty string.
			sql = "select sum(supply_money) supply_money from untax_supplyinfo where main_id='"+chr_id+"' ";
			List moneyList = dao.findBySql(sql);
			if(moneyList.size() > 0 && moneyList != null){
				supply_money = ((XMLData)moneyList.get(0)).get("supply_money").toString();
			}
			// Writes the workflow's isend and rcid together with the form fields; create_user,
			// create_date and rg_code are not changed.
			sql = " update untax_supplypersonnel set "
					+ "   set_year        ='" + set_year + "'," +
							" latest_op_date  ='" + latest_op_date + "'," +
							" latest_op_user  ='" + latest_op_user + "'," +
							" chr_code           ='" + chr_code + "'," +
							" chr_name            ='" + chr_name + "'," +
							" isend           ='" + isend + "'," +
							" rcid            ='" + rcid + "'," +
							" payer    ='" + account_name + "'," +
							" payeraccount    ='" + payeraccount + "'," +
							" payerbank     ='" + pay_bank_id + "'," +
							" supplytemplet_id='" + supplytemplet_id + "'," +
							" remark          ='" + remark + "'," +
							" idcard_no='" + idcard_no + "'," +
							" gender          ='" + gender + "'," +
							" supply_money          ='" + supply_money + "'," +
							" last_ver  = '" + date + "' " +
							" where chr_id ='" + chr_id + "'";
			
			dao.executeBySql(sql);

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("updateSupplyPersonnel   sql : " + sql);
			throw e;
		}

	}

	/**
	 * 删除单位代扣人员
	 */
	public void deleteSupplyPersonnel(XMLData retData) throws Exception {
		String sql = null;
		try {
			// A null retData does nothing. The workflow DELETE step runs before any row goes; then
			// the personnel row and all its untax_supplyinfo details are deleted by chr_id.
			if (null != retData) {
				String chr_id = (String) retData.get("chr_id");

				UnTaxWorkFlow.DoWorkFlowSimply(retData.get("ModuleID")
						.toString(), "DELETE",
						"UNTAX_SUPPLYPERSONNEL", chr_id, null, "删除");

				sql = " delete from untax_supplypersonnel where chr_id ='"
						+ chr_id + "'";
				dao.executeBySql(sql);
				sql = " delete from untax_supplyinfo where main_id ='"+chr_id+"'";
				dao.executeBySql(sql);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("deleteSupplyPersonnel   sql : " + sql);
			throw e;
		}
	}

	/**
	 * 根据用户id查询单位内容
	 */
	public List getAllSupplyPersonnelbyUserID(String user_id) throws Exception {
		String sql = null;
		try {
			List list = new ArrayList();
			// Joins each personnel row to its template through supplytemplet_id and keeps
			// templates whose ien_id the given user manages; there is no paging or year filter.
			sql = " select "
				+ "t.chr_id,"
				+ "t.chr_name,"
				+ "t.isend ,"
				+ "t.rcid  ,"
				+ "t.account_name ,"
				+ "t.payeraccount ,"
				+ "t.pay_bank_id,"
				//代扣id
				+ "t.supplytemplet_id,"
				+ "t.remark ,"
				+ "s.ien_id ,"
				+ "s.item_id,"
				+ "s.bank_id,"
				+ "s.account_id,"
				+ "s.supplymoney    ,"
				+ "s.is_batch,"
				+ "s.end_time"
				+ "  from untax_supplypersonnel t,untax_supplytemplet s where t.supplytemplet_id = s.chr_id " 
				+ " and s.ien_id in (select ien_id from untax_ienusermanage where user_id='"
				+ user_id + "')";
			list = dao.findBySql(sql);

			return list;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("getAllSupplyPersonnelbyUserID   sql : " + sql);
			throw e;
		}
	}

	public List getSupplyPersonnelbyID(String id) throws Exception {
		try {
			// A null id returns null; otherwise every personnel row with that chr_id.
			if (id == null) {
				return null;
			}
			List list = new ArrayList();
			String sql = "";
			sql = "select * from untax_supplypersonnel where chr_id='" + id
					+ "'";
			list = dao.findBySql(sql);
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	public List getSupplyTempletIenorItem(String ien_id, String item_id,
			String user_id) throws Exception {
		try {
			// Returns null only when both ids are empty strings. Each non-empty id adds an
			// equality clause, so passing only item_id searches by item_id within the user's
			// ien_id set.
			if ("".equalsIgnoreCase(ien_id) && "".equalsIgnoreCase(item_id)) {
				return null;
			}
			List list = new ArrayList();
			String sql = "";
			sql = "select * from untax_supplytemplet where 1=1 and ien_id in (select ien_id from untax_ienusermanage where user_id='"
					+ user_id + "')";
			if (!"".equalsIgnoreCase(ien_id)) {
				sql = sql + " and ien_id = '" + ien_id + "' ";
			}
			if (!"".equalsIgnoreCase(item_id)) {
				sql = sql + " and item_id = '" + item_id + "' ";
			}

			list = dao.findBySql(sql);
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

	}

	/**
	 * 审核 流程
	 */
	public void audit(List list, String moduleid) throws Exception {
		try {
			// One batch NEXT call covers the whole list, and the single ISEND it returns is
			// written to every row, so all rows in one call end with the same isend. A null or
			// empty list does nothing, and each element needs a chr_id.
			if (null != list && list.size() > 0) {

				XMLData xmlRtn = UnTaxWorkFlow.doWorkFlowBatch(moduleid,
						"NEXT", "UNTAX_SUPPLYPERSONNEL",
						"chr_id", null, "审核", list);
				for (int i = 0; i < list.size(); i++) {
					XMLData xmldata = (XMLData) list.get(i);
					String chr_id = xmldata.get("chr_id").toString();
					String sql = "update untax_supplypersonnel set isend='"+xmlRtn.get("ISEND").toString()+"' where chr_id ='"+ chr_id + "'";
					dao.executeBySql(sql);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 退回 流程
	 */
	public void back(List list, String module_id) throws Exception {

		// Works like audit, but with the BACK action, and each row also gets is_send=0. There is
		// no catch here, so exceptions reach the caller without being printed.
		if (null != list && list.size() > 0) {

			XMLData xmlRtn = UnTaxWorkFlow.doWorkFlowBatch(module_id,
					"BACK", "UNTAX_SUPPLYPERSONNEL", "chr_id",
					null, "退回", list);

			for (int i = 0; i < list.size(); i++) {
				XMLData temp = (XMLData) list.get(i);

				// ISEND is cast rather than converted with toString, so the workflow must return
				// it as a String.
				String sIsEnd = (String) xmlRtn.get("ISEND");

				String sSql_main = " update untax_supplypersonnel set "
						+ " is_send=0 , isEnd='" + sIsEnd
						+ "' where chr_id ='" + temp.get("chr_id").toString()
						+ "'";

				dao.executeBySql(sSql_main);
			}
		}
	}

	/*
	 * 保存查询单位内容
	 */
	public void saveSupplyPersonnel(XMLData data) throws Exception{

		// Null data does nothing. Creates a personnel row under a new chr_id, registers it with
		// the workflow as INPUT, then copies the chosen template's detail rows into
		// untax_supplyinfo for it. supply_money is taken from the form here, while
		// updateSupplyPersonnel recomputes it from the details.
		if (null != data) {
			// 获取其他参数
			String rg_code = SessionUtil.getUserInfoContext().getCurrRegion();
			String create_date =DateTimeUtils.getNowStrDate();
			String create_user =SessionUtil.getUserInfoContext().getUserID();
			String chr_id = UUIDRandom.generate();
			String set_year = SessionUtil.getUserInfoContext().getSetYear();
			String latest_op_date = DateTimeUtils.getNowStrDate();
			String latest_op_user = SessionUtil.getUserInfoContext().getUserID();
			String chr_code = Util.UIValueToDBValue(data.get("chr_code"), "");
			String chr_name = escapeSql(Util.UIValueToDBValue(data.get("chr_name"), ""));
			String account_name = escapeSql(Util.UIValueToDBValue(data.get("payer"), ""));
			String payeraccount = Util.UIValueToDBValue(data.get("payeraccount"), "");
			String pay_bank_id = Util.UIValueToDBValue(data.get("payerbank"), "");
			String supplytemplet_id = Util.UIValueToDBValue(data.get("supplytemplet_id"), "");
			String remark = escapeSql(Util.UIValueToDBValue(data.get("remark"), ""));
			
			
			// The workflow receives chr_id before the row exists in untax_supplypersonnel; the
			// RCID and ISEND it returns go into the insert.
			XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(data.get("ModuleID").toString(),
					"INPUT", "UNTAX_SUPPLYPERSONNEL", chr_id,
					null, "新增");

			String rcid = Util.UIValueToDBValue(xmlRtn.get("RCID"), "");
			String isend = Util.UIValueToDBValue(xmlRtn.get("ISEND"), "");
			
			
			String date = DateTimeUtils.getNowStrTime();
			
			String idcard_no = Util.UIValueToDBValue(data.get("idcard_no"), "");
			String gender = Util.UIValueToDBValue(data.get("gender"), "");
			String supply_money = Util.UIValueToDBValue(data.get("supply_money"), "");
			String sql = null;
			
			try {
				// Values are positional and all quoted; is_deleted is written as '0', and last_ver
				// gets the time string that the detail rows below also use.
				sql = "insert into  untax_supplypersonnel (set_year ,"
					+ "chr_id,"
					+ "chr_code,"
					+ "chr_name ,"
					+ "create_date,"
					+ "create_user,"
					+ "latest_op_date  ,"
					+ "is_deleted ,"
					+ "latest_op_user  ,"
					+ "rg_code  ,"
					+ "isend,"
					+ "rcid,"
					+ "payer,"
					+ "payeraccount,"
					+ "payerbank,"
					+ "supplytemplet_id,"
					+ "idcard_no,"
					+ "gender,"
					+ "remark,"
					+ "supply_money,"
					+ "last_ver"
					+ ")"
					+ "  values( '"
					+ set_year
					+ "',"

					+ "'" + chr_id + "'," + "'" + chr_code + "'," + "'"
					+ chr_name + "'," + "'" + create_date + "'," + "'"
					+ create_user + "'," + "'" + latest_op_date + "'," + "'"
					+ 0
					+"',"
					+"'"
					+ latest_op_user
					+"',"
					+"'"
					+ rg_code
					+"',"
					+"'"
					+ isend
					+"',"
					+"'"
					+ rcid
					+"',"
					+"'"
					+ account_name
					+"',"
					+"'"
					+ payeraccount
					+"',"
					+"'"
					+ pay_bank_id
					+"',"
					+"'"
					+ supplytemplet_id
					+"',"
					+"'"
					+ idcard_no
					+"',"
					+"'"
					+ gender
					+"',"
					+"'"
					+ remark
					+"',"
					+"'"
					+ supply_money
					+"',"
					+"'"
					+ date
					+"'"
					+")";
				
					dao.executeBySql(sql);
					// 收费明细取自代扣模板（同批量增加），修改和汇总按明细计算
					List tempInfoList = getSupplyTempletDetail(supplytemplet_id);
					for (int j = 0; j < tempInfoList.size(); j++) {
						XMLData infodata = (XMLData) tempInfoList.get(j);
						// This insert binds its values as parameters instead of quoting them, and
						// passes the template values as they come back from the query, without
						// UIValueToDBValue.
						dao.executeBySql("insert into untax_supplyinfo (chr_id, main_id, unititem_id, item_id, supply_money, measure,"
								+ " chargenum, chargestandard, remark, last_ver) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {
								UUIDRandom.generate(), chr_id, infodata.get("unititem_id"), infodata.get("item_id"),
								infodata.get("supply_money"), infodata.get("measure"), infodata.get("chargenum"),
								infodata.get("chargestandard"), infodata.get("remark"), date });
					}
				} catch (Exception e) {
					e.printStackTrace(); 
					throw e;
				}
			} 
		} 
		  
	/*
	 * 根据代扣ID查询单位内容
	 */
	public List getAllSupplyPersonnelbySupplytemplet_id(String id,
			String module_id) throws Exception {
		// A null id returns null. Lists the personnel of one template, narrowed by the text
		// UnTaxWorkFlow.getSqlWhere builds for module_id, status "001", table
		// UNTAX_SUPPLYPERSONNEL, key CHR_ID and alias t; that text is appended right after the
		// template filter.
		try {
			if (id == null) {
				return null;
			}
			List list = new ArrayList();
			String sql = "";
			String sStatus = "001";
			String sWorkWhere = UnTaxWorkFlow.getSqlWhere(module_id, sStatus,
					"UNTAX_SUPPLYPERSONNEL", "CHR_ID", "t");

			sql = "select t.* from (select t.set_year,t.chr_id,t.chr_code,t.chr_name,"
				+ "t.create_date"
				+ " ,t.create_user ,t.latest_op_date,t.is_deleted,t.latest_op_user,t.idcard_no,t.gender"
				+ ",t.last_ver,"
				+ "t.rg_code ,"
				+ "t.isend ,"
				+ "t.rcid,"
				+ "t.payer,"
				+ "t.payeraccount,"
				+ "t.payerbank ,"
				+ "t.supplytemplet_id,"
				+ "t.remark,"
				+ "t.supply_money"
				+ " from untax_supplypersonnel t where supplytemplet_id ='"
				+ id + "'" + sWorkWhere+") t where 1=1";
			list = dao.findBySql(sql);
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

	}

	/**
	 * Lists one page of personnel with their template's receiver and period fields, for the
	 * ien_ids that user_id manages. Keys are lower case: pageindex, pagerows (default 20),
	 * condition, module_id, status and user_id. A missing user_id stays empty, so the ien_id
	 * subquery looks up user_id=''.
	 */
	public List getSupplyPersonnelList(XMLData xmldata) throws Exception {
		List rs = null;
		
		int iCurIndex = 1;
		int iRows = 20;
		String sWhere = "";
		String module_id = "";
		String sStatus = "";
		String user_id = "";
		if (xmldata.containsKey("pageindex") && null != xmldata.get("pageindex")) {
			iCurIndex = Integer.parseInt(xmldata.get("pageindex").toString());
		}
		if (xmldata.containsKey("pagerows") && null != xmldata.get("pagerows")) {
			iRows = Integer.parseInt(xmldata.get("pagerows").toString());
		}
		if (xmldata.containsKey("condition")
				&& null != xmldata.get("condition")) {
			sWhere = xmldata.get("condition").toString();
		}
		if (xmldata.containsKey("module_id")
				&& null != xmldata.get("module_id")) {
			module_id = xmldata.get("module_id").toString();
		}

		if (xmldata.containsKey("status") && null != xmldata.get("status")) {
			sStatus = xmldata.get("status").toString();
		}

		if (xmldata.containsKey("user_id") && null != xmldata.get("user_id")) {
			user_id = xmldata.get("user_id").toString();
		}

		// Status "000" is expanded into the pipe-separated list of codes that getSqlWhere
		// receives; any other status is passed on as given.
		if (sStatus.equals("000")) {
			sStatus = "001|002|003|004|101|102|103";
		}

		// With pageindex 2 and pagerows 20, the outer filter keeps id 21 to 40, where id is the
		// inner rownum.
		int iBgnNum = iRows * (iCurIndex - 1);
		int iEnd = iRows * iCurIndex;
		String sWorkWhere = UnTaxWorkFlow.getSqlWhere(module_id, sStatus,
				"UNTAX_SUPPLYPERSONNEL", "CHR_ID", "t");
		
		StringBuffer sbfSql = new StringBuffer("select ");
		sbfSql.append(" t.* ");
		sbfSql.append(" from(");
		sbfSql.append("select count(*) over(order by 1) countnum, rownum id, t.chr_id,t.chr_name,t.isend ,t.rcid  ,t.payer ,t.payeraccount ");
		sbfSql.append(",t.payerbank,t.supplytemplet_id,t.remark ,t.chr_code,t.gender,t.idcard_no,t.register_flag,s.ien_id ");
		sbfSql.append(",s.receiverbank,s.receiverid,s.receiver,s.receiveraccount,s.supplytempletinfo,t.supply_money,s.supplymoney ");
		sbfSql.append(",s.is_batch,s.bgn_date,s.end_date  from untax_supplypersonnel t,untax_supplytemplet s where t.supplytemplet_id = s.chr_id ");
		sbfSql.append(" and s.ien_id in (select ien_id from untax_ienusermanage where user_id='" + user_id + "')");
		// Each optional filter applies when its key is present with a non-null value, even an
		// empty one; chr_name is a substring match after escapeSql.
		if (xmldata.containsKey("ien_id")
				&& null != xmldata.get("ien_id")) {
			sbfSql.append(" and s.ien_id='"+xmldata.get("ien_id")+"'"+"\n");
		}
		if (xmldata.containsKey("chr_name")
				&& null != xmldata.get("chr_name")) {
			sbfSql.append(" and t.chr_name like '%"+escapeSql(xmldata.get("chr_name"))+"%'"+"\n");
		}
		if (xmldata.containsKey("item_id")
				&& null != xmldata.get("item_id")) {
			sbfSql.append(" and s.item_id='"+xmldata.get("item_id")+"'"+"\n");
		}
		if (xmldata.containsKey("registerflag")
				&& null != xmldata.get("registerflag")) {
			sbfSql.append(" and t.register_flag='"+xmldata.get("registerflag")+"'"+"\n");
		}
		if (xmldata.containsKey("printflag")
				&& null != xmldata.get("printflag")) {
			sbfSql.append(" and t.printflag='"+xmldata.get("printflag")+"'"+"\n");
		}
		// The workflow text goes inside the inner query, where rownum is assigned. condition is
		// appended to the outer query after "1=1", so it can use output columns such as countnum
		// or id.
		sbfSql.append(sWorkWhere);

		sbfSql.append(") t where 1=1 ");
		if(!sWhere.equals("")){
			sbfSql.append(" and "+sWhere);
		}
		sbfSql.append(" and  t.id >").append(iBgnNum).append(
				" and t.id<=").append(iEnd);
		
		try {

			rs = dao.findBySql(sbfSql.toString());

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return rs;

	}

	/**
	 * Delegates to UnTaxWorkFlow.getTask; the empty XMLData created first is replaced by its
	 * result, which is returned as is.
	 */
	public XMLData getTask(String module_id) throws Exception {
		XMLData tempdata = new XMLData();
		try {
			tempdata = UnTaxWorkFlow.getTask(module_id);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return tempdata;
	}

	/**
	 * 反审核 流程
	 */
	public void unaudit(List list,String module_id) throws Exception {
		// Recalls a batch through the workflow. Then, for each row, it refuses when register_flag
		// is "1", records a bank check history row when isend and is_send are both "1", and
		// finally writes the returned ISEND with is_send=0. The workflow call covers the whole
		// list before any row is checked.
		String sql = "";
		try {
			if (null != list && list.size() > 0) {

				XMLData xmlRtn = UnTaxWorkFlow.doWorkFlowBatch(module_id,
						"RECALL",
						"UNTAX_SUPPLYPERSONNEL", "chr_id", null, "反审核",
						list);

				for (int i = 0; i < list.size(); i++) {

					XMLData xmldata = (XMLData) list.get(i);
					String chr_id = xmldata.get("chr_id").toString();
					// A register_flag of "1" aborts with an exception; a missing row or any other
					// value lets the recall of that row go on.
					sql = "select register_flag from untax_supplypersonnel where chr_id='"+chr_id+"'";
					List pData = dao.findBySql(sql);
					
					if(pData != null && pData.size() > 0)
					{
						if(((XMLData)pData.get(0)).get("register_flag").equals("1"))
						{
							throw new Exception("当前代扣人员已经扣款，不可以撤销！");
						}
						
					}
					
					// 已发送银行的记录写入撤销对账历史
					sql = "select c.excbank_code bank_code, a.is_send ,a.isend "
							+ " from untax_supplypersonnel   a,"
							+ " untax_supplytemplet   b,"
							+ " vw_untax_receiveraccount c"
							+ " where a.supplytemplet_id = b.chr_id"
							+ " and b.receiverid = c.chr_id and a.is_deleted=0";
					sql += " and a.chr_id='" + chr_id + "'";

					// The bank code comes from vw_untax_receiveraccount through the template's
					// receiverid, and only a personnel row with is_deleted=0 yields a result.
					List lData = dao.findBySql(sql);
					if (lData != null && lData.size() > 0) {
						XMLData finData = (XMLData) lData.get(0);
						String exc_bankcode = finData.get("bank_code").toString();
						// Both flags are compared as strings. The history row carries chr_id as
						// key_id1, the current time and that bank code, with the other key columns
						// empty.
						if (finData.get("isend").equals("1") && finData.get("is_send").equals("1")) {
							String fsql = "";
							fsql = " insert into untax_bank_checkhistory (  opera_code,key_id1,key_id2,key_id3,key_id4,key_id5,  info_flag,remark,typeflag,create_date,bank_code)  "+ 
								"values( '820102',  '" + chr_id + "', "
								+ " '', " + " '', " + " '', "
								+ " '', " + " '2', " + " '', "
								+ " '1', " + " '" + DateTimeUtils.getNowStrTime() + "', " + " '"+ exc_bankcode + "')";
							dao.executeBySql(fsql);
						}
					}

					// Every row ends with the ISEND of the single batch call and is_send reset to
					// 0.
					sql = "update untax_supplypersonnel set isend='"
							+ xmlRtn.get("ISEND").toString() + "',is_send=0 where chr_id ='" + chr_id + "'";
					dao.executeBySql(sql);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

    public List getRecveAccountbyId(String id) throws Exception
    {
        try
        {
            // A null id returns null; otherwise the rows of VW_UNTAX_RECEIVERACCOUNT with that
            // chr_id.
            if(id == null)
            {
                return null;
            }
            List list = new ArrayList();
            String sql = "";
            sql = "select * from VW_UNTAX_RECEIVERACCOUNT where chr_id='"+id+"'";
            list = dao.findBySql(sql);

            return list;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }
    }


    public List getSupplyTempletDetail(String id) throws Exception
    {
        String str_Sql = "";
        try {
            // Returns the detail rows of one template through main_id. The join to the header
            // leaves out rows of a template whose is_deleted is not 0. saveSupplyPersonnel copies
            // these rows into a new person's details.
            str_Sql = "select ui.item_id,\n" +
            	"       ui.supply_money,\n" +
            	"       ui.chr_id,\n" +
            	"       ui.remark,\n" +
            	"       ui.measure,\n" +
            	"       ui.chargenum,\n" +
            	"       ui.unititem_id,\n" +
            	"       ui.chargestandard\n" +
            	"  from untax_supplytemplet cd,\n" +
            	"       untax_supplytempletinfo ui\n" +
            	" where cd.chr_id=ui.main_id" +
            	"   and cd.is_deleted=0" +
            	"   and ui.main_id='" + id + "'";
            return dao.findBySql(str_Sql);
        }catch(Exception e)
        {
            e.printStackTrace();
            System.out.println("sSql : " + str_Sql);
            throw e;
        }
    }

    public XMLData getIncItemInfo(String ien_id, String incitem_id)
    {
        // Finds the unit item for ien_id and incitem_id with enabled=1 and is_deleted=0, renames
        // its chr_id to unititem_id, and adds the measure of the item from untax_item. If either
        // lookup finds nothing, the result is null, and only the first row of each is used.
        // Exceptions are wrapped in RuntimeException, since the method declares none.
        String sql =
            "select chr_id unititem_id,uplimit,lowlimit,feestandardtype \n" +
            " from untax_unit_item where ien_id='" + ien_id +"'\n" +
            " and item_id='" + incitem_id +"' and enabled=1 and is_deleted=0";
        try
        {
            List lstDb = dao.findBySql(sql);
            if(lstDb == null || lstDb.size() <= 0)
                return null;

            XMLData xmlResult = (XMLData)lstDb.get(0);

            sql = "select measure from untax_item where chr_id='" + incitem_id + "'";
            lstDb = dao.findBySql(sql);
            if(lstDb == null || lstDb.size() <= 0)
                return null;
            xmlResult.put("measure", ((XMLData)lstDb.get(0)).get("measure"));

            return xmlResult;
        }catch (Exception e)
        {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /*
     * 根据缴款书表chr_id获取明细表
     */
    public List getCollectionList(String chr_id) throws Exception {
        String str_Sql = "";
        try {
            // Collection bills linked through untax_supplyhistory rows with is_send=0 for the
            // given personnel chr_id, in the session's set year and limited to en_ids the session
            // user manages. Each decode turns 1 into 'true' and anything else, null included, into
            // 'false'. autocollectflag is the reverse test, so only 0 gives 'false' and null gives
            // 'true'. summoney sums the bill's detail chargemoney.
            str_Sql = 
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
			"       decode(c.printflag,1,'true','false') printflag,\n" +
			"       decode(c.isconsign,1,'true','false') isconsign,\n" +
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
			"  from untax_collection c ,untax_supplyhistory s where c.chr_id=s.collection_id and s.is_send=0 and s.chr_id='"+chr_id+"' and c.set_year="
			+ SessionUtil.getUserInfoContext().getSetYear() +"\n " +
			"  and exists (select null from untax_ienusermanage where ien_id=c.en_id and user_id='"+SessionUtil.getUserInfoContext().getUserID()+"')\n" ;

            return dao.findBySql(str_Sql);
        }catch(Exception e)
        {
            e.printStackTrace();
            System.out.println("sSql : " + str_Sql);
            throw e;
        }
    }

    /*
     * 根据缴款书明细表查明细
     * 参数 缴款书ID
     */
    public List getDetailList(String id) throws Exception {
        String str_Sql = "";
        try {
            // Details of one bill with the item code and name from untax_item; a detail whose item
            // is deleted or missing is left out by the join.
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
            " where cd.incitemid=ui.chr_id" +
            "   and ui.is_deleted=0" +
            "   and cd.main_id='" + id + "'";
            Log.debug(str_Sql);
            return dao.findBySql(str_Sql);
        }catch(Exception e)
        {
            e.printStackTrace();
            System.out.println("sSql : " + str_Sql);
            throw e;
        }
    }

	/**
	 * Runs the given SQL text as a query and returns its rows; exceptions are rethrown as
	 * RuntimeException.
	 */
	public List getSqlValue(String sql) {
		try {
			return dao.findBySql(sql);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

    public void updateCollection(XMLData getdata) throws Exception
    {
        try
        {
        	// Records the print of one person's bill: the collection is updated by collection_id,
        	// the person is flagged printed, and then the history rows of that collection are
        	// stamped. The check code is computed from this map's chr_id, which is the person
        	// row's id, and bill_no before anything is written.
        	String fullCheckCode = BackgroundUtil.getFullCheckCode(dao,getdata.get("chr_id").toString(),getdata.get("bill_no").toString());
        	
            // These keys must be present, because toString on a missing one throws before any
            // update runs; verify_bill_no may be absent.
            String billtype_id = getdata.get("billtype_id").toString();
            String bill_no = getdata.get("bill_no").toString();
            String flow_bill_no = getdata.get("flow_bill_no").toString();
            String verify_bill_no = Util.UIValueToDBValue(getdata.get("verify_bill_no"),"");
            getdata.get("ien_id").toString();
            String collection_id = getdata.get("collection_id").toString();
            String chr_id = getdata.get("chr_id").toString();
            String inputname = getdata.get("inputname").toString();
            String bgn_date = getdata.get("bgn_date").toString();
            String end_date = getdata.get("end_date").toString();
            String pm_id = getdata.get("pm_id").toString();
            String cheque_no = getdata.get("cheque_no").toString();
            
            String sql = null;
            sql =
                "update untax_collection\n" +
                "   set bill_no='" + bill_no + "',flow_bill_no='" + flow_bill_no + "',pm_id='" + pm_id + "',\n" +
                "       printflag=1,printdate='" + DateTimeUtils.getNowStrTime() + "',cheque_no='" + cheque_no + "'," ;
            // create_user and create_date are overwritten with the printing user and time, and
            // payerid is set to the person's chr_id.
            sql += "   verify_no='" + fullCheckCode + "',create_user='" + SessionUtil.getUserInfoContext().getUserID() + "'," +
                "   create_date='" + DateTimeUtils.getNowStrTime() + "',\n" +
                "   lastest_op_user='" + SessionUtil.getUserInfoContext().getUserID() + "',\n" +
                "   lastest_op_date='" + DateTimeUtils.getNowStrTime() + "',\n" +
                "   org_type='" + SessionUtil.getUserInfoContext().getOrgType() + "',\n" +
                "   billtype_id='" + billtype_id + "',\n" +
                "   verify_bill_no='" + verify_bill_no + "',\n" +
                "   payerid='" + chr_id + "',\n" +
                "   inputername='" + inputname + "'\n" +
                "   where chr_id='" + collection_id + "'";
            dao.executeBySql(sql);

			// The person gets printflag=1, and then every history row of the collection gets the
			// print time and the bill's bgn_date and end_date.
			sql = "update untax_supplypersonnel set printflag=1 where chr_id='"+chr_id+"'";
			dao.executeBySql(sql);
			// 修改完有效日期后改标志位
			sql = "update untax_supplyhistory set printdate='"
					+ DateTimeUtils.getNowStrTime()
					+ "',printflag=1,bgn_date='" + bgn_date + "',end_date='"
					+ end_date + "'" + "  where collection_id='" + collection_id
					+ "'";
			dao.executeBySql(sql);

        }catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }
    }

	public String getButtonIDByCodeAndMID(String sCode, String sModuleID) {
		String buttonId = "";
		// Maps a module id and action code to a button id. No row or a null exp1 returns an empty
		// string; with several rows the first one is taken.
		String sSql = "select a.button_id as exp1 from sys_button  a ,sys_action b where a.module_id='"
				+ sModuleID
				+ "' and a.action_id=b.action_id and b.action_code='"
				+ sCode
				+ "'";
		List buttonList = dao.findBySql(sSql);
		if (buttonList != null && buttonList.size() > 0
				&& ((XMLData) buttonList.get(0)).get("exp1") != null) {
			buttonId = ((XMLData) buttonList.get(0)).get("exp1").toString();
		}
		return buttonId;

	}
	
	/**
	 * Lists one page of persons that have a history row with is_send=0, along with that row's bill
	 * number, for the session's year and ien_ids. The printflag and ien_id filters skip empty
	 * strings, and the makedate range applies whenever both keys are present.
	 */
	public List getSupplyPrintList(XMLData xmlWhere) throws Exception {
		String str_Sql = "";
		int iCurIndex = 1;
		int iRows = 50;
		if (xmlWhere.get("pageIndex") != null) {
			iCurIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
		}
		if (xmlWhere.get("pageRows") != null) {
			iRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
		}
		int iBgnNum = iRows * (iCurIndex - 1);
		int iEndNum = iRows * iCurIndex;
		try {
			str_Sql = 
				"select * from (\n" +
				"select count(*) over(order by 1) countnum,rownum recno,c.chr_id,\n" +
				"       l.bill_no,\n" +
				"       c.chr_name,\n" +
				"       c.set_year,\n" +
				"       c.payer,\n" +
				"       c.payeraccount,\n" +
				"       c.payerbank,\n" +
				"       c.supplytemplet_id,\n" +
				"       t.ien_id,\n" +
				"       t.supplymoney,\n" +
				"       t.bgn_date,\n" +
				"       t.end_date,\n" +
				"       c.gender,\n" +
				"       c.idcard_no,\n" +
				"       h.supplynum\n" +
				"  from untax_supplypersonnel c, untax_supplytemplet t ,untax_supplyhistory h, untax_collection l where " +
				" c.supplytemplet_id=t.chr_id and c.chr_id=h.chr_id and h.is_send=0 and h.collection_id=l.chr_id and c.set_year="
					+ SessionUtil.getUserInfoContext().getSetYear() +"\n " +
				"  and exists (select null from untax_ienusermanage where ien_id=t.ien_id and user_id='"+SessionUtil.getUserInfoContext().getUserID()+"')\n" ;
			
						
			
			if (xmlWhere.get("printflag") != null && !xmlWhere.get("printflag").equals("")) {
				str_Sql += " and c.printflag='" + xmlWhere.get("printflag") + "'\n";
			}
			
			
			if (xmlWhere.get("ien_id") != null
					&& !xmlWhere.get("ien_id").equals("")) {
				str_Sql += " and t.ien_id = '" + xmlWhere.get("ien_id") + "'\n";
			}

			if (xmlWhere.get("bgndate") != null && xmlWhere.get("enddate") != null) {
				str_Sql += " and c.makedate between '" + xmlWhere.get("bgndate").toString()
						+ "' and '" + xmlWhere.get("enddate").toString() + "'\n";
			}
			
			str_Sql += ") t where recno>" + String.valueOf(iBgnNum)
					+ " and recno<=" + String.valueOf(iEndNum);
			return dao.findBySql(str_Sql);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
		}
	}
	
	/**
	 * Pages through collection bills linked by untax_supplyhistory, in the session's year and
	 * ien_ids; main_id narrows the list to one history main_id. A bill with several history rows
	 * appears once per row.
	 */
	public List getSeclectDataList(XMLData xmlWhere) throws Exception {
		String str_Sql = "";
		int iCurIndex = 1;
		int iRows = 50;

		if (xmlWhere.get("pageIndex") != null) {
			iCurIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
		}
		if (xmlWhere.get("pageRows") != null) {
			iRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
		}
		int iBgnNum = iRows * (iCurIndex - 1);
		int iEndNum = iRows * iCurIndex;
		try {
			str_Sql = 
			"select * from (\n" +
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
			"       decode(c.printflag,1,'true','false') printflag,\n" +
			"       decode(c.isconsign,1,'true','false') isconsign,\n" +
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
			"  from untax_collection c ,untax_supplyhistory h where c.chr_id=h.collection_id and c.set_year="
			+ SessionUtil.getUserInfoContext().getSetYear() +"\n " +
			"  and exists (select null from untax_ienusermanage where ien_id=c.en_id and user_id='"+SessionUtil.getUserInfoContext().getUserID()+"')\n" ;
			if (xmlWhere.get("main_id") != null
					&& !xmlWhere.get("main_id").equals("")) {
				str_Sql += " and h.main_id='" + xmlWhere.get("main_id") + "'\n";
			}
			str_Sql += ") t where recno>" + String.valueOf(iBgnNum)
					+ " and recno<=" + String.valueOf(iEndNum);
			return dao.findBySql(str_Sql);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
		}
	}
	
	/**
	 * Finds the bill recorded in untax_supplyhistory for a person chr_id and supplynum, and both
	 * keys must be present. No match throws; several matches return the first.
	 */
	public XMLData getCollectioninfo(XMLData xmldata) throws Exception {
		String str_Sql = "";
		try {
			str_Sql = "select u.* from untax_supplyhistory h ,untax_collection u where h.collection_id=u.chr_id and h.chr_id='"+xmldata.get("chr_id").toString()+"' \n" +
					" and h.supplynum='"+xmldata.get("supplynum").toString()+"'";
			List collection_info = dao.findBySql(str_Sql);
			if(collection_info.size() == 0){
				throw new Exception("没有找到对应的缴款书信息！");
			}
			return (XMLData)collection_info.get(0);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	public boolean isDateEnd(String chr_id) throws Exception{
		try {
			// True only when the template's end_date is strictly before today. An end_date of
			// today or later gives false, as do a null id and a missing template. Both strings are
			// parsed with DateFormat.getDateInstance(), the default style for the default locale,
			// so an end_date in another format raises a ParseException, which is rethrown.
			if(chr_id == null){
				return false;
			}
			String sql = "select end_date from untax_supplytemplet where chr_id='"+chr_id+"'";
			List list = dao.findBySql(sql);
			if(list == null || list.size() <= 0){
				return false;
			}
			String end_date = ((XMLData)list.get(0)).get("end_date").toString();
			Date ed_time = DateFormat.getDateInstance().parse(end_date);
			Date now_time = DateFormat.getDateInstance().parse(DateTimeUtils.getNowStrDate());
			if(ed_time.compareTo(now_time) >= 0)
				return false;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	public boolean hasPersonRegister(String chr_id) throws Exception
	{
		try {
			// True when at least one person on the template has isend=1, is_send=1 and
			// is_deleted=0. updateSupplyTemplet resets is_send to 0, which turns this false again.
			String sql = "select 1 from untax_supplypersonnel where supplytemplet_id='"+chr_id+"' and isend=1 and is_send=1 and is_deleted=0";
			List list = dao.findBySql(sql);
			if(list == null || list.size() <= 0){
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	public boolean hasPerson(String chr_id) throws Exception
	{
		try {
			// True when any personnel row references the template, whatever its flags.
			String sql = "select 1 from untax_supplypersonnel where supplytemplet_id='"+chr_id+"'";
			List list = dao.findBySql(sql);
			if(list == null || list.size() <= 0){
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	public List getSupplyPersonnel(XMLData xmldata) throws Exception {
		List rs = null;
		
		// main_id carries the template id here and must be present. Only persons with isend=1 are
		// returned, and status, when given, is matched against register_flag. countnum and id are
		// computed, but no page filter is applied.
		String supplytemplet_id = xmldata.get("main_id").toString();
		
		StringBuffer sbfSql = new StringBuffer("select ");
		sbfSql.append(" t.* ");
		sbfSql.append(" from(");
		sbfSql.append("select count(*) over(order by 1) countnum, rownum id, t.chr_id,t.chr_name,t.isend ,t.rcid  ,t.payer ,t.payeraccount ");
		sbfSql.append(",t.payerbank,t.supplytemplet_id,t.remark ,t.chr_code,t.gender,t.idcard_no,t.register_flag,s.ien_id ");
		sbfSql.append(",s.receiverbank,s.receiverid,s.receiver,s.receiveraccount,s.supplytempletinfo,t.supply_money ");
		sbfSql.append(",s.is_batch,s.bgn_date,s.end_date  from untax_supplypersonnel t,untax_supplytemplet s where t.supplytemplet_id = s.chr_id and t.isend=1");
		sbfSql.append(" and t.supplytemplet_id='" + supplytemplet_id + "'");
		if (xmldata.containsKey("status")
				&& null != xmldata.get("status")) {
			sbfSql.append(" and t.register_flag='"+xmldata.get("status")+"'"+"\n");
		}
		sbfSql.append(") t where 1=1 ");
		try {

			rs = dao.findBySql(sbfSql.toString());

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return rs;
	}
	
	/**
	 * 保存批量缴款书
	 */
	public void BuildTotalCollect(XMLData xmldata) throws Exception
	{
		
    	// Builds one batch bill for a template from all its persons with register_flag=1. It
    	// inserts an untax_collection header, then one detail row per item, then marks the
    	// template collected. The key is spelled billtye_id and must be sent that way.
    	// getBillTypeInfoRows runs first and throws, before any write, when the bill type has no
    	// usable row count.
    	String billTypeId = xmldata.get("billtye_id").toString();
    	String supplytemplet_id = xmldata.get("supplytemplet_id").toString();      	
    	
		int iBuildTotal = 0;
		int INFOROWS = getBillTypeInfoRows(billTypeId);
		
		// A missing user record gives an empty inputername.
		XMLData xmlTemp = BackgroundUtil.getUserInfo(dao, SessionUtil
				.getUserInfoContext().getUserID());
		String sUserName = xmlTemp == null ? "" : (String) xmlTemp
				.get("user_name");
		String sSql = "";
		try {
			
			sSql = "select ien_id,receiverid,receiverbank,receiver,receiveraccount,supplytempletinfo from untax_supplytemplet where chr_id='"+supplytemplet_id+"'";
			List lstData = dao.findBySql(sSql);
			XMLData lstMake = new XMLData();

			// If the template is not found, lstMake stays an empty XMLData and the receiver fields
			// fall back to empty strings.
			if (lstData != null && lstData.size() > 0)
				lstMake = (XMLData)lstData.get(0);
			

			//获取需要合并的人数
			sSql = "select count(*) num from untax_supplypersonnel where supplytemplet_id='"+supplytemplet_id+"' and register_flag=1";
			List getData = dao.findBySql(sSql);
			if(getData != null && getData.size() > 0){
				iBuildTotal = Integer.parseInt((((XMLData)getData.get(0)).get("num").toString()));
			}
			// pm_id is the chr_id of the first row returned with is_cash=0 and is_deleted=0, or
			// empty when there is none.
			sSql = "select chr_id from ele_untaxpaymode where is_cash=0 and is_deleted=0";
			List pmData = dao.findBySql(sSql);
			String pm_id = "";
			if(pmData != null && pmData.size() > 0)
				pm_id = ((XMLData)pmData.get(0)).get("chr_id").toString();

			// guidMain is the new bill's chr_id. It is the main_id of every detail row and becomes
			// the template's collect_id.
			String guidMain = UUIDRandom.generate();

			String RCID = "";           	
			String sIsEnd = "1";

			// 获取单位信息
			String sENID = Util.UIValueToDBValue(lstMake.get("ien_id"), "");

			// The bill's payer is the chr_name that BackgroundUtil.getIENInfo gives for the
			// template's ien_id; payer account, bank and id are left empty.
			lstMake.put("payer",BackgroundUtil.getIENInfo(dao,(String)lstMake.get("ien_id")).get("chr_name")); 
			lstMake.put("payeraccount","");
			lstMake.put("payerbank","");
			lstMake.put("payerid","");

			// The bill is written with receivetype 4, isconsign 0, AutoCollectFlag 1, isend 1 and
			// null bill numbers, with the template's supplytempletinfo as remark. en_id,
			// consignee_en_id and consign_en_id all take the template's ien_id, and
			// supplytemplet_id links the bill back.
			sSql =
				"insert into untax_collection\n" +
				"  (set_year, chr_id, rg_code, create_user, create_date, lastest_op_user, lastest_op_date,  billtype_id, bill_no, flow_bill_no, verify_no, receivetype, en_id, consignee_en_id, consign_en_id, pm_id,\n" +
				"  cheque_no, makedate, payerid, payer, payeraccount, payerbank,\n" +
				"  receiverid, receiver, receiveraccount, receiverbank, isconsign,\n" +
				"  AutoCollectFlag, inputername, org_type,\n" +
				"  remark, belong_org, rcid, isend,supplytemplet_id)\n" +
				"values\n" +
				"  (" + SessionUtil.getUserInfoContext().getSetYear() + ",\n" +
				"  '" + guidMain + "', '" + SessionUtil.getUserInfoContext().getCurrRegion() + "',\n" +
				"  '" + SessionUtil.getUserInfoContext().getUserID() + "','" + DateTimeUtils.getNowStrTime() + "'," +
				"  '" + SessionUtil.getUserInfoContext().getUserID() + "','" + DateTimeUtils.getNowStrTime() + "'," +
				"  '" + billTypeId + "',null, null, null,4,\n" +
				"  '" + sENID + "', '" + sENID + "', '" + sENID + "', '" + pm_id + "',\n" +
				"  ' ', '" + DateTimeUtils.getNowStrDate() + "',\n" +
				"  '" + Util.UIValueToDBValue(lstMake.get("payerid"), "") + "', '" + Util.UIValueToDBValue(lstMake.get("payer"), "") + "',\n" +
				"  '" + Util.UIValueToDBValue(lstMake.get("payeraccount"), "") + "', '" + Util.UIValueToDBValue(lstMake.get("payerbank"), "") + "'," +
				"  '" + Util.UIValueToDBValue(lstMake.get("receiverid"), "") + "', '" + Util.UIValueToDBValue(lstMake.get("receiver"), "") + "',\n" +
				"  '" + Util.UIValueToDBValue(lstMake.get("receiveraccount"), "") + "', '" + Util.UIValueToDBValue(lstMake.get("receiverbank"), "") + "'," +
				"  0, " +
				"  1,'"+sUserName+"', \n" +
				"  '" + SessionUtil.getUserInfoContext().getOrgType() + "', '" + Util.UIValueToDBValue(lstMake.get("supplytempletinfo"), "") + "'," +
				"  '" + SessionUtil.getUserInfoContext().getBelongOrg() + "','" + RCID + "',"
				+ sIsEnd + ",'"+supplytemplet_id+"')";

			Log.debug(sSql);
			dao.executeBySql(sSql);

			// Groups every stored detail of the template's registered persons by item_id:
			// chargenum and supply_money are summed, and the other columns take their maximum. Two
			// persons each with item A, chargenum 1 and money 10 give one row with chargenum 2 and
			// money 20.
			sSql = 
			"select max(a.unititem_id) unititem_id, max(a.item_id) item_id, max(a.measure) measure, sum(a.chargenum) chargenum, max(a.chargestandard) chargestandard, sum(a.supply_money) supply_money from untax_supplyinfo a, untax_supplypersonnel b " +
			" where a.main_id=b.chr_id  and b.register_flag=1 " +
    		" and b.supplytemplet_id='"+supplytemplet_id+"' " +
    		" group by a.item_id ";

			List lstDetail = dao.findBySql(sSql);
			// More grouped items than the bill type allows raises an error; for example, 5 items
			// against an inforows of 4.
			if (INFOROWS < lstDetail.size())
				throw new Exception("项目明细超过缴款书允许的最大行数，请检查！");
			// 获取项目合计
			for (int i = 0; i < lstDetail.size(); i++) {
				XMLData xmlInfo = (XMLData) lstDetail.get(i);

				// chargenum and chargemoney are written unquoted as numbers. unititem_id, item_id,
				// chargenum and supply_money must be non-null in each grouped row, since toString
				// is called on them.
				sSql =
				"insert into untax_collectiondetail\n" +
				"  (chr_id, main_id, unititem_id, incitemid, measure, chargenum, chargestandard, chargemoney)\n" +
				" values \n" +
				"  ('" + UUIDRandom.generate() + "', '" + guidMain + "'," + "'" + xmlInfo.get("unititem_id").toString() + "',\n" +
				" '" + xmlInfo.get("item_id").toString() + "', '" + Util.UIValueToDBValue(xmlInfo.get("measure"), "") + "'," +
				" " + xmlInfo.get("chargenum").toString() + ", '" + Util.UIValueToDBValue(xmlInfo.get("chargestandard"), "") + "'," +
				" " + xmlInfo.get("supply_money").toString() + ")";
				Log.debug(sSql);
				dao.executeBySql(sSql);
			}
			// is_collect=1 and collect_id tie the template to this bill. getCollection finds bills
			// through collect_id, and EraseCollectList and unDoCollect clear both fields.
			sSql = "update untax_supplytemplet set is_collect=1,collect_id='"+guidMain+"' where chr_id='"+supplytemplet_id+"' ";
        	Log.debug(sSql);
        	dao.executeBySql(sSql);
        	
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sSql);
			throw e;
		}
    }
    /*
     * 获取缴款书明细行数
     */
    public int getBillTypeInfoRows(String str_id) throws Exception{
    	 // Reads inforows of the bill name row. A missing row, a null or empty value, or a value
    	 // of 0 or less all raise the same exception, while a non-numeric value raises
    	 // NumberFormatException from parseInt; "8" returns 8.
    	 int INFOROWS = 0;
    	 String queryRowNumSQL = "select inforows from untax_billname where CHR_ID='" + str_id + "'";
    	     	
	 	 List dataList =  dao.findBySql(queryRowNumSQL);
	 	 if(dataList != null && dataList.size() > 0)
		 
		 {
		 	 Object infoRows = ((XMLData)dataList.get(0)).get("inforows");
		 	 if(infoRows != null && infoRows.toString().length() > 0 )
		 	 {
		 	 	INFOROWS = Integer.parseInt(infoRows.toString());
		 	 }
		
		 }
	 	 if (INFOROWS <= 0)
    	 {
    	    throw new Exception("请正确设置汇总的票据样式明细行数！");
    	 }
    	
    	 return INFOROWS;
    }
    
	/**
	 * Lists one page of bills that some template still references through collect_id, with
	 * receivetype 4 and isnotice 0. Erasing or undoing clears collect_id, so those bills drop out
	 * of this list.
	 */
	public List getCollection(XMLData xmlWhere) throws Exception {
		String str_Sql = "";
		int iCurIndex = 1;
		int iRows = 50;
		String sWhere = "";
		if (xmlWhere.get("pageIndex") != null) {
			iCurIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
		}
		if (xmlWhere.get("pageRows") != null) {
			iRows = Integer.parseInt(xmlWhere.get("pageRows").toString());

		}
		if (xmlWhere.get("Condition") != null) {
			sWhere = xmlWhere.get("Condition").toString();
		}
		int iBgnNum = iRows * (iCurIndex - 1);
		int iEndNum = iRows * iCurIndex;
		try {
			// row_number over lastest_op_date descending numbers the rows, so paging follows
			// newest-first order, and countnum still carries the total.
			str_Sql = 
				"select * from (\n" +
				"select count(*) over(order by 1) countnum,row_number() over(order by c.lastest_op_date desc) recno,c.chr_id,\n" +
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
				"       decode(c.printflag,1,'true','false') printflag,\n" +
				"       decode(c.isconsign,1,'true','false') isconsign,\n" +
				"       decode(c.payflag,1,'true','false') payflag,\n" +
				"       decode(c.checkearne,1,'true','false') checkearne,\n" +
				"       decode(c.returnflag,1,'true','false') returnflag,\n" +
				"       decode(c.eraseflag,1,'true','false') eraseflag,\n" +
				"       decode(c.lateflag,1,'true','false') lateflag,\n" +
				"       decode(c.autocollectflag,0,'false','true') autocollectflag,\n" +
				"       c.remark,\n" +
				"       c.org_type,\n" +
				"       c.belong_org,\n" +
				"       d.chr_id supplytemplet_id,\n" +
				"       (select sum(chargemoney) from untax_collectiondetail where main_id=c.chr_id) summoney\n" +
				"  from untax_collection c,untax_supplytemplet d where c.chr_id=d.collect_id and isnotice=0 and receivetype=4 and c.set_year="
					+ SessionUtil.getUserInfoContext().getSetYear() +"\n " +
				"  and exists (select null from untax_ienusermanage where ien_id=c.en_id and user_id='"+SessionUtil.getUserInfoContext().getUserID()+"')\n" ;
			if (xmlWhere.get("main_id") != null
					&& !xmlWhere.get("main_id").equals("")) {
				str_Sql += " and c.chr_id='" + xmlWhere.get("main_id") + "'\n";
			}

			if (xmlWhere.get("billtype_id") != null
					&& !xmlWhere.get("billtype_id").equals("")) {
				str_Sql += " and c.billtype_id='" + xmlWhere.get("billtype_id")
						+ "'\n";
			}

			if (xmlWhere.get("inputername") != null
					&& !xmlWhere.get("inputername").equals("")) {
				str_Sql += " and c.inputername like '%"
						+ escapeSql(xmlWhere.get("inputername")) + "%'\n";
			}

			if (xmlWhere.get("payer") != null
					&& !xmlWhere.get("payer").equals("")) {
				str_Sql += " and c.payer like '%" + escapeSql(xmlWhere.get("payer"))
						+ "%'\n";
			}
			
			if (xmlWhere.get("incitem_id") != null
					&& !xmlWhere.get("incitem_id").equals("")) {
				str_Sql += " and exists(select null from untax_collectiondetail \n" +
						" where main_id=c.chr_id and incitemid='"+xmlWhere.get("incitem_id")+"')\n";
			}

			// An exact bill_no takes precedence; the flow number range is used only when bill_no
			// is absent or empty and both bound keys exist. A bill with no flow_bill_no passes
			// both bounds, since nvl maps it to 999999999999999999 for the lower test and to 0 for
			// the upper one.
			if (xmlWhere.get("bill_no") != null
					&& !xmlWhere.get("bill_no").equals("")) {
				str_Sql += " and bill_no='" + xmlWhere.get("bill_no") + "'\n";
			} else if (xmlWhere.get("bgnbillno") != null
					&& xmlWhere.get("endbillno") != null) {
				if (!xmlWhere.get("bgnbillno").equals("")) {
					str_Sql += " and to_number(nvl(flow_bill_no,999999999999999999))>='"
							+ escapeSql(xmlWhere.get("bgnbillno")) + "'\n";
				}

				if (!xmlWhere.get("endbillno").equals("")) {
					str_Sql += " and to_number(nvl(flow_bill_no,0))<='"
							+ escapeSql(xmlWhere.get("endbillno")) + "'\n";
				}
			}

			if (xmlWhere.get("bgndate") != null
					&& xmlWhere.get("enddate") != null) {
				str_Sql += " and c.makedate between '"
						+ xmlWhere.get("bgndate").toString() + "' and '"
						+ xmlWhere.get("enddate").toString() + "'\n";
			}
			// incomestatus "0" and isprint "3" add no clause; other values are compared unquoted.
			if (xmlWhere.get("incomestatus") != null
					&& !"0".equals(xmlWhere.get("incomestatus"))) {
				str_Sql += " and c.incomestatus="
						+ xmlWhere.get("incomestatus") + "\n";
			}
			if (xmlWhere.get("isprint") != null
					&& !"3".equals(xmlWhere.get("isprint"))) {
				str_Sql += " and c.printflag ="
						+ xmlWhere.get("isprint") + "\n";
			}
			// Condition sits inside the inner query, where alias c applies, ahead of its order by.
			if (!sWhere.equals("")) {
				str_Sql += " and " + sWhere;
			}
			
			str_Sql += " order by c.lastest_op_date desc) t where recno>" + String.valueOf(iBgnNum)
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
     * Prints one batch bill. It rejects a bill already printed, writes the bill numbers, check
     * code and isend=1, then closes the flow bill number through BillInterface. main_id must be
     * present; the other keys are cast to String.
     */
    public void PrintCollect(XMLData xmlDb) throws Exception
    {
        String sql = null;
        String guidMain = xmlDb.get("main_id").toString();
        String sENID =(String)xmlDb.get("en_id");

		String sIsEnd = "1";
        String billtype_id = (String)xmlDb.get("billtype_id");

        String bill_no = (String)xmlDb.get("bill_no");
        String flow_bill_no = (String)xmlDb.get("flow_bill_no");
        
        try
        {
            sql = "select 1 from untax_collection where chr_id='" + guidMain + "' and printflag=1 and is_deleted=0";
            List rs = dao.findBySql(sql);
            // Exactly one row with printflag=1 and is_deleted=0 triggers the error, so a second
            // print of the same bill is refused here.
            if(rs != null && rs.size() == 1)
            {
                throw new Exception("当前缴款书已打印，请刷新界面数据后再操作！");
            }
            //获取各类编码的拼凑后数据
        	String fullCheckCode = BackgroundUtil.getFullCheckCode(dao,guidMain,bill_no);

            //加入校验码
            sql =
                "update untax_collection\n" +
                "   set bill_no='" + bill_no + "',flow_bill_no='" + flow_bill_no + "',\n" +
                "       printflag=1,printdate='" + DateTimeUtils.getNowStrTime() + "',";

            sql += "   verify_no='" + fullCheckCode + "',isend=" + sIsEnd + " where chr_id='" + guidMain + "'";
            Log.debug(sql);
            dao.executeBySql(sql);
            
            // 关闭票据
            BillInterface bo_Interface = new BillInterface();
            bo_Interface.setDao(dao);
            // The range passed runs from flow_bill_no to flow_bill_no, so one number is closed,
            // marked is_used for en_id and the session user; a false result becomes an exception.
            if (!bo_Interface.ColseBillNumbersBySection(billtype_id,
                                                        flow_bill_no, flow_bill_no,
                                                        "is_used", sENID,
                                                        SessionUtil.getUserInfoContext().getUserID()))
                throw new Exception("缴款书[" + bill_no + "]的状态处理没能成功，请检查！");

            return;
        }catch(Exception e)
        {
            e.printStackTrace();
            System.out.println("sSql : " + sql);
            throw e;
        }
    }

	public void EraseCollectList(XMLData xmlDb) throws Exception {
		String sql = null;
		try {
			// Erases one batch bill. It sets EraseFlag and EraseDate, records bank check history
			// from the view, and releases the template. When no bill row is found, the payflag
			// check is passed over and the updates affect nothing.
			String guidMain = xmlDb.get("main_id").toString();

			//如果选择的单据申报已经收款,则不可以作废
			sql = "select payflag from untax_collection where chr_id='"+guidMain+"'";	
			List listFlag=dao.findBySql(sql);
		  	if(!listFlag.equals(null)&& listFlag.size()>0)
		  	{
		  		XMLData dataFlag=(XMLData)listFlag.get(0);
		  		// payflag is compared as a string, and any value other than "0" blocks erasing.
		  		if(!dataFlag.get("payflag").toString().equals("0"))
		  		{
		  			throw new Exception("您选择的单据银行已经收款,不可以作废！请重新选择！");
		  		}
		  	}
		  	
			sql = "update untax_collection\n" +
					"   set EraseFlag=1,EraseDate='" + DateTimeUtils.getNowStrTime() + "'\n" +
					" where chr_id='" + guidMain + "'";
			Log.debug(sql);
			dao.executeBySql(sql);

			// The history comes from vw_untax_collect_incomebank for this bill, and only where
			// that view shows payflag=0 and is_send=1; otherwise the insert adds no rows.
			sql = " insert into untax_bank_checkhistory (  opera_code,key_id1,key_id2,key_id3,key_id4,key_id5,  info_flag,remark,typeflag,create_date,bank_code)  "+
				  " select '820101',chr_id,null,null,null,null, 2,null,1,'" + DateTimeUtils.getNowStrTime() + "',excbank_code" +
				  " from vw_untax_collect_incomebank " +
				  " where chr_id='" + guidMain + "' and payflag=0 and is_send=1";

			dao.executeBySql(sql);

			// Clears is_collect and collect_id on the template that pointed at this bill, so the
			// bill no longer appears in getCollection.
			sql = "update untax_supplytemplet set is_collect=0,collect_id='' where collect_id='"+guidMain+"' ";
        	Log.debug(sql);
        	dao.executeBySql(sql);
		}catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e;
		}
	}
	
	public void unDoCollect(List lData) throws Exception {
		String sql = null;
		try {
			// For each element, soft-deletes the bill with is_deleted=1 and a fresh
			// lastest_op_date, then frees its template; no payflag check is made here. Each
			// element needs chr_id, the bill id.
			for (int i = 0; i < lData.size(); i++) {
				XMLData xmlDb = (XMLData) lData.get(i);
				String guidMain = xmlDb.get("chr_id").toString();

				sql = "update untax_collection\n" +
						"   set is_deleted=1,lastest_op_date='" + DateTimeUtils.getNowStrTime() + "'\n" +
						" where chr_id='" + guidMain + "'";
				Log.debug(sql);
				dao.executeBySql(sql);
				sql = "update untax_supplytemplet set is_collect=0,collect_id='' where collect_id='"+guidMain+"' ";
	        	Log.debug(sql);
	        	dao.executeBySql(sql);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("sSql : " + sql);
			throw e;
		}
	}
	
	public boolean canBuildCollect(String supplytemplet_id) throws Exception
	{
		String sql = null;
		
		try {
			// False only while the template still has a person with register_flag=0 and its
			// end_date is later than today's date string. Once end_date is not later, or every
			// person is registered, it returns true, as it does for a template with no persons.
			sql = "select null from untax_supplytemplet a, untax_supplypersonnel  b where a.chr_id=b.supplytemplet_id and b.register_flag=0 and a.end_date>'"+DateTimeUtils.getNowStrDate()+"'" +
					" and b.supplytemplet_id='"+supplytemplet_id+"'";
			List findData = dao.findBySql(sql);
			if(findData == null || findData.size() <= 0)
			{
				return true;
			}
			return false;
		} catch (Exception e) {
			throw e;
		}
	}
	
	public List getEraseCollection(XMLData xmlWhere) throws Exception {
		String str_Sql = "";
		int iCurIndex = 1;
		int iRows = 50;
		String sWhere = "";
		if (xmlWhere.get("pageIndex") != null) {
			iCurIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
		}
		if (xmlWhere.get("pageRows") != null) {
			iRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
		}
		if (xmlWhere.get("Condition") != null) {
			sWhere = xmlWhere.get("Condition").toString();
		}
		int iBgnNum = iRows * (iCurIndex - 1);
		int iEndNum = iRows * iCurIndex;
		try {
			// Same listing as getCollection, but over bills with eraseflag=1, read from
			// untax_collection alone with its own supplytemplet_id column, and without the isprint
			// filter.
			str_Sql = 
				"select * from (\n" +
				"select count(*) over(order by 1) countnum,row_number() over(order by c.lastest_op_date desc) recno,c.chr_id,\n" +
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
				"       decode(c.printflag,1,'true','false') printflag,\n" +
				"       decode(c.isconsign,1,'true','false') isconsign,\n" +
				"       decode(c.payflag,1,'true','false') payflag,\n" +
				"       decode(c.checkearne,1,'true','false') checkearne,\n" +
				"       decode(c.returnflag,1,'true','false') returnflag,\n" +
				"       decode(c.eraseflag,1,'true','false') eraseflag,\n" +
				"       decode(c.lateflag,1,'true','false') lateflag,\n" +
				"       decode(c.autocollectflag,0,'false','true') autocollectflag,\n" +
				"       c.remark,\n" +
				"       c.org_type,\n" +
				"       c.belong_org,\n" +
				"       c.supplytemplet_id,\n" +
				"       (select sum(chargemoney) from untax_collectiondetail where main_id=c.chr_id) summoney\n" +
				"  from untax_collection c where  isnotice=0 and receivetype=4 and eraseflag=1 and c.set_year="
					+ SessionUtil.getUserInfoContext().getSetYear() +"\n " +
				"  and exists (select null from untax_ienusermanage where ien_id=c.en_id and user_id='"+SessionUtil.getUserInfoContext().getUserID()+"')\n" ;

			if (xmlWhere.get("main_id") != null
					&& !xmlWhere.get("main_id").equals("")) {
				str_Sql += " and c.chr_id='" + xmlWhere.get("main_id") + "'\n";
			}

			if (xmlWhere.get("billtype_id") != null
					&& !xmlWhere.get("billtype_id").equals("")) {
				str_Sql += " and c.billtype_id='" + xmlWhere.get("billtype_id")
						+ "'\n";
			}

			if (xmlWhere.get("inputername") != null
					&& !xmlWhere.get("inputername").equals("")) {
				str_Sql += " and c.inputername like '%"
						+ escapeSql(xmlWhere.get("inputername")) + "%'\n";
			}

			if (xmlWhere.get("payer") != null
					&& !xmlWhere.get("payer").equals("")) {
				str_Sql += " and c.payer like '%" + escapeSql(xmlWhere.get("payer"))
						+ "%'\n";
			}
			
			if (xmlWhere.get("incitem_id") != null
					&& !xmlWhere.get("incitem_id").equals("")) {
				str_Sql += " and exists(select null from untax_collectiondetail \n" +
						" where main_id=c.chr_id and incitemid='"+xmlWhere.get("incitem_id")+"')\n";
			}

			if (xmlWhere.get("bill_no") != null
					&& !xmlWhere.get("bill_no").equals("")) {
				str_Sql += " and bill_no='" + xmlWhere.get("bill_no") + "'\n";
			} else if (xmlWhere.get("bgnbillno") != null
					&& xmlWhere.get("endbillno") != null) {
				if (!xmlWhere.get("bgnbillno").equals("")) {
					str_Sql += " and to_number(nvl(flow_bill_no,999999999999999999))>='"
							+ escapeSql(xmlWhere.get("bgnbillno")) + "'\n";
				}

				if (!xmlWhere.get("endbillno").equals("")) {
					str_Sql += " and to_number(nvl(flow_bill_no,0))<='"
							+ escapeSql(xmlWhere.get("endbillno")) + "'\n";
				}
			}

			if (xmlWhere.get("bgndate") != null
					&& xmlWhere.get("enddate") != null) {
				str_Sql += " and c.makedate between '"
						+ xmlWhere.get("bgndate").toString() + "' and '"
						+ xmlWhere.get("enddate").toString() + "'\n";
			}

			if (xmlWhere.get("incomestatus") != null
					&& !"0".equals(xmlWhere.get("incomestatus"))) {
				str_Sql += " and c.incomestatus="
						+ xmlWhere.get("incomestatus") + "\n";
			}

			if (!sWhere.equals("")) {
				str_Sql += " and " + sWhere;
			}
			str_Sql += " order by c.lastest_op_date desc) t where recno>" + String.valueOf(iBgnNum)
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
     * Detail rows of one person from untax_supplyinfo by main_id, with no join or deleted-flag
     * filter; errors are rethrown without logging.
     */
    public List getSupplyPersonDetail(String id) throws Exception
    {
        String str_Sql = "";
        try {
            str_Sql = "select ui.item_id,\n" +
            	"       ui.supply_money,\n" +
            	"       ui.chr_id,\n" +
            	"       ui.remark,\n" +
            	"       ui.measure,\n" +
            	"       ui.chargenum,\n" +
            	"       ui.unititem_id,\n" +
            	"       ui.chargestandard\n" +
            	"  from untax_supplyinfo ui\n" +
            	"  where ui.main_id='" + id + "'";
            return dao.findBySql(str_Sql);
        }catch(Exception e)
        {
            throw e;
        }
    }

}
