/*
 * Service object over a GeneralDAO that builds SQL strings for bill-number interval tables and
 * reads or rewrites their rows. It computes leftover intervals after distribution, tests a new
 * range for overlap, and replaces interval rows using the two lists produced by
 * UnTaxBillAreaVerdict.getAllAreaInfo. It also checks workflow and end flags on main-table
 * records, and finds or validates usable bill numbers inside intervals located through
 * BillCalcAreaView. Instance methods need setDao first, and the static helpers build a temporary
 * instance bound to the given dao. Most availability checks first call BillIsCheckDate to decide
 * whether BillCalcAreaView's usable-date condition is added to the query.
 */
package com.milatec.untax.billpubmanage.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.untax.billpubmanage.ibs.IBS_BillPubManage;
import com.milatec.untax.util.BillCalcAreaView;
import com.milatec.untax.util.StringUtil;
import com.milatec.untax.util.UnTaxBillAreaVerdict;
import com.milatec.untax.util.UnTaxWorkFlow;
import com.milatec.untax.util.Util;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class BS_BillPubManage_BO implements IBS_BillPubManage {

	/**
	 * Every instance method queries through this DAO, and it stays null until setDao is called.
	 */
	private GeneralDAO dao;

	public GeneralDAO getDao() {
		return dao;
	}

	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	/**
	 * @获取票据分配的结余---《票据分配（结余退回）》专用方法
	 * @param
	 *            str_PreTable 源表名
	 * @param
	 *            str_CurrTable 目的表名
	 * @param
	 *            str_Where 附加条件
	 * @param
	 *            str_CurrWhere 查询条件
	 */

	public static List getBillFlowBalance(GeneralDAO dao, String str_PreTable,
			String str_CurrTable, String str_Where, String str_CurrWhere) {
		// The throwaway instance holds no state besides dao, so nothing carries over between
		// calls.
		BS_BillPubManage_BO billPub = new BS_BillPubManage_BO();
		billPub.setDao(dao);

		return billPub.getBillFlowBalance(str_PreTable, str_CurrTable,
				str_Where, str_CurrWhere);
	}

	public List getBillFlowBalance(String str_PreTable, String str_CurrTable,
			String str_Where, String str_CurrWhere) {
		List lstDb;
		List lstResult;
		String str_Sql;
		int i, j;
		XMLData xmlDb;
		XMLData xmlRecord;

		// Empty table names give null before any query runs; this test sits outside the try, so a
		// null name throws NullPointerException instead of returning null.
		if (str_PreTable.equals("") || str_CurrTable.equals(""))
			return null;
		// 参数: 源区域表 目标区域表 条件 发放人
		str_Sql = "select pre.chr_id,pre.billtype_id,untax_BillAreaBalance(pre.bgn_bill_no,pre.end_bill_no,'"
				+ str_CurrTable
				+ "',pre.billtype_id,'"
				+ str_CurrWhere
				+ "') BillArea,b.bill_length"
				+ " from "
				+ str_PreTable
				+ " pre,untax_billname b "
				+ " where pre.billtype_id=b.chr_id and pre.is_deleted=0"
				+ str_Where;

		// The query joins each non-deleted source row to untax_billname for bill_length and asks
		// the database function untax_BillAreaBalance for that row's balance against the target
		// table and str_CurrWhere. str_Where is appended after "is_deleted=0", so it must begin
		// with its own connector such as " and".
		try {
			lstDb = dao.findBySql(str_Sql);

			// An empty result gives null rather than an empty list, so callers see the same value
			// for no rows and for a failed query.
			if (lstDb.size() <= 0)
				return null;
			lstResult = new ArrayList();
			String[] billarea;
			String[] billno;
			int iBillLen;

			for (i = 0; i < lstDb.size(); i++) {
				xmlRecord = (XMLData) lstDb.get(i);

				// A row with a null or empty balance adds nothing to the result.
				if (xmlRecord.get("billarea") == null
						|| xmlRecord.get("billarea").equals(""))
					continue;
				// The balance string is split on "|" into segments, and each segment is split
				// again by StringUtil.split's default separator into a begin and an end number.
				billarea = StringUtil.split((String) xmlRecord.get("billarea"),
						"|");
				for (j = 0; j < billarea.length; j++) {
					xmlDb = new XMLData();

					xmlDb.put("untax_billname_id", xmlRecord.get("billtype_id")); // 票种
					billno = StringUtil.split(billarea[j]);
					// bill_length is parsed for every segment; a non-numeric value throws, and the
					// catch below turns that into a null result.
					iBillLen = Integer.parseInt((String) xmlRecord
							.get("bill_length")); // 位数
					// Both ends are passed to StringUtil.lPad with "0" and bill_length, so every
					// output row carries numbers of the bill type's width.
					xmlDb.put("bgn_bill_no",
							StringUtil.lPad(billno[0], "0", iBillLen));
					xmlDb.put("end_bill_no",
							StringUtil.lPad(billno[1], "0", iBillLen));
					// The count is inclusive, computed on the parsed values: a segment 100 to 149
					// gives store_num 50.
					xmlDb.put("store_num",
							String.valueOf(Long.parseLong(billno[1])
									- Long.parseLong(billno[0]) + 1)); // 数量
					xmlDb.put("bill_length", xmlRecord.get("bill_length")); // 票据长度
					lstResult.add(xmlDb);
				}
			}
			return lstResult;
		} catch (Exception e) {
			// Any failure prints the exception with the SQL and falls through to return null.
			System.out.println(e.toString() + "-->  :" + str_Sql);
		}
		return null;
	}

	/**
	 * 
	 * 判断票据的起始编号与终止编号是否与已存在的票据区间重叠
	 * 
	 * @param bgn
	 *            起始编号
	 * @param end
	 *            终止编号
	 * @param tableName
	 *            需要判断的表名称
	 * @param whereSql
	 *            查询条件
	 * @return 存在重叠的区间返回true，否则返回false
	 * @throws Exception
	 */
	public static boolean verdictBillRefrain(String bgn, String end,
			String tableName, String whereSql, GeneralDAO dao) throws Exception {
		try {
			String checksql = ""; /* 判断语句，如果查询结果在这个序列中则有覆盖 */

			// bgn and end are concatenated unquoted, so they are compared as numbers against the
			// stored columns.
			checksql += "select  *  from     " + tableName + "  where (";

			// The first group finds rows that contain either endpoint of the new range. The second
			// group finds rows with an endpoint inside the new range, which catches containment.
			// Example: with an existing row 100 to 200 and a new range 50 to 300, neither new
			// endpoint falls in the row, but bgn_bill_no 100 lies between 50 and 300, so it is
			// reported.
			checksql += "(" + bgn + " between bgn_bill_no and end_bill_no or "
					+ end + " between bgn_bill_no and end_bill_no ) or ";

			checksql += "(bgn_bill_no between  " + bgn + " and " + end
					+ "  or  end_bill_no between  " + bgn + " and " + end
					+ " ))";

			// whereSql follows the closing parenthesis directly and needs its own leading " and".
			checksql += whereSql;

			// Any matching row, even one, counts as an overlap.
			List checkList = dao.findBySql(checksql);
			if (checkList != null && checkList.size() > 0) {
				return true;
			} else {
				return false;
			}

		} catch (Exception err) {
			throw err;
		}
	}

	/**
	 * The returned list is read by position in this class. Element 1 holds existing rows to remove
	 * (chr_id, bgn, end, rg_code, untax_billname_id). Element 2 holds the new intervals to write
	 * (rg_code, untax_billname_id, bgn, end and optional columns).
	 */
	public static List getAllAreaInfo(String rg_code, String billType_id,
			String tableName, String bgn, String end, String en_id,
			String canusedate, GeneralDAO dao) throws Exception {
		List list_allAreaInfo = null;
		try {
			list_allAreaInfo = UnTaxBillAreaVerdict.getAllAreaInfo(rg_code,
					billType_id, tableName, bgn, end, en_id, canusedate, dao);
			return list_allAreaInfo;
		} catch (Exception err) {
			throw err;
		}
	}

	/**
	 * 
	 * 插入或者退回所有数据
	 * 
	 * @param rg_code
	 *            区域代码
	 * @param billType_id
	 *            票种标识
	 * @param tableName
	 *            需要操作的表
	 * @param bgn
	 *            由起始编号
	 * @param end
	 *            终止编号
	 * @param main_id
	 *            主表ID
	 * @param en_id
	 *            经办ID，如有则退回经办ID数据（单次退回），没有则不考虑,退回所有的数据，不包括是不废票
	 * @param canusedate
	 *            票据有效期
	 * @param dao
	 * @throws Exception
	 */

	public static void gobackData(String rg_code, String billType_id,
			String tableName, String bgn, String end, String main_id,
			String en_id, String canusedate, GeneralDAO dao) throws Exception {

		try {
			// A non-empty en_id selects the single-handler branch; a null or empty en_id selects
			// the branch whose insert columns depend on the table.
			if (en_id != null && !en_id.equals("")) { // 退回自己的

				// en_id is passed through unchanged, so getAllAreaInfo receives the same handler
				// filter this branch was chosen on.
				List fList = getAllAreaInfo(rg_code, billType_id, tableName,
						bgn, end, en_id, canusedate, dao);

				// Rows in element 1 are physically deleted by chr_id, unlike addAreaData, which
				// only sets IS_DELETED.
				List tList = (List) fList.get(1);
				for (int j = 0; j < tList.size(); j++) {

					XMLData tData = (XMLData) tList.get(j);
					String t_sql_update = "delete  " + tableName + "  where chr_id='"
							+ tData.get("chr_id").toString() + "' ";
					dao.executeBySql(t_sql_update);

				}

				List wList = (List) fList.get(2);
				for (int j = 0; j < wList.size(); j++) {

					XMLData wData = (XMLData) wList.get(j);

					// Each new interval gets a fresh UUID, MAIN_ID 'main', IS_USED 0 and
					// IS_DELETED 0, plus the row's en_id. The values list is left open here, and
					// the canusedate step that follows must close it.
					String w_sql_insert = "insert into " + tableName + " ("
							+ "chr_id," + "RG_CODE," + "BILLTYPE_ID,"
							+ "BGN_BILL_NO," + "END_BILL_NO," + "MAIN_ID,"
							+ "IS_USED," + "IS_DELETED," + "EN_ID,"
							+ "CANUSEDATE)" + " values (" + " '"
							+ UUIDRandom.generate() + "', " + " '"
							+ wData.get("rg_code").toString() + "'," + " '"
							+ wData.get("untax_billname_id").toString() + "',"
							+ " '" + wData.get("bgn").toString() + "'," + " '"
							+ wData.get("end").toString() + "'," + " '" + "main"
							+ "'," + " " + "0" + "," + "0" + "," + "'"
							+ wData.get("en_id").toString() + "'";
					// A non-empty canusedate is written quoted; otherwise the column is set to SQL
					// null.
					if (!Util.UIValueToDBValue(wData.get("canusedate"), "")
							.equalsIgnoreCase("")) {
						w_sql_insert += " ," + "'"
								+ wData.get("canusedate").toString() + "')";
					} else {
						w_sql_insert += " ,null) ";
					}
					dao.executeBySql(w_sql_insert);

				}

			} else { // 全部退回，退回未使用的发出数据为区域

				List fList = getAllAreaInfo(rg_code, billType_id, tableName,
						bgn, end, en_id, canusedate, dao);

				// Deletion happens before any insert, so the old rows covering the range are gone
				// when the recomputed intervals are written.
				List tList = (List) fList.get(1); // 更新前原区间
				for (int j = 0; j < tList.size(); j++) {

					XMLData tData = (XMLData) tList.get(j);
					String t_sql_update = "delete  " + tableName + "  where chr_id='"
							+ tData.get("chr_id").toString() + "' ";
					dao.executeBySql(t_sql_update);

				}

				List wList = (List) fList.get(2); // 更新后的新区间,插入新的区间

				for (int j = 0; j < wList.size(); j++) {
					XMLData wData = (XMLData) wList.get(j);

					// The table name, compared case-insensitively, picks one of three column
					// layouts. The accredit-print table also writes PRINTERY_ID and IS_PROVINCE,
					// the receive table also lists USER_ID, and any other table writes only the
					// common columns plus CANUSEDATE. In this branch MAIN_ID gets the literal
					// 'main_id'.
					if (tableName
							.equalsIgnoreCase("untax_billaccreditprint_area")) {

						String w_sql_insert = "insert into " + tableName + ""
								+ "(" + "chr_id," + "RG_CODE,"
								+ "BILLTYPE_ID," + "BGN_BILL_NO,"
								+ "END_BILL_NO," + "MAIN_ID," + "IS_USED,"
								+ "IS_DELETED," + "CANUSEDATE," + "PRINTERY_ID,"   + "IS_PROVINCE)" + " values (" + " '"
								+ UUIDRandom.generate() + "', " + " '"
								+ wData.get("rg_code").toString() + "'," + " '"
								+ wData.get("untax_billname_id").toString()
								+ "'," + " '" + wData.get("bgn").toString()
								+ "'," + " '" + wData.get("end").toString()
								+ "'," + " '" + "main_id'," + " " + "0" + ","
								+ "0 ,";

						if (!Util.UIValueToDBValue(wData.get("user_id"), "")
								.equalsIgnoreCase("")) {
							w_sql_insert += "'"
									+ wData.get("user_id").toString() + "',";

						}

						// canusedate goes through Util.UIValueToDBValue with " " as the fallback
						// and is always quoted, unlike the en_id branch, which writes null for an
						// empty date. is_province is appended without quotes, so its value enters
						// the SQL as a raw literal.
						w_sql_insert += " '"
								+ Util.UIValueToDBValue(
										wData.get("canusedate"), " ") + "',"

						+ " '" + wData.get("printery_id").toString() + "',"+ wData.get("is_province") + ")";

						dao.executeBySql(w_sql_insert);

					} else if (tableName.equalsIgnoreCase("untax_billreceive_area")) { // 领用
																				// 比发出多存每个票据都有的用户标识
						String w_sql_insert = "insert into " + tableName+"" + "(" + "chr_id,"
								+ "RG_CODE," + "BILLTYPE_ID," + "BGN_BILL_NO,"
								+ "END_BILL_NO," + "MAIN_ID," + "IS_USED,"
								+ "IS_DELETED," + "USER_ID," + "CANUSEDATE)"
								+ " values (" + " '" + UUIDRandom.generate()
								+ "', " + " '" + wData.get("rg_code").toString()
								+ "'," + " '"
								+ wData.get("untax_billname_id").toString()
								+ "'," + " '" + wData.get("bgn").toString()
								+ "'," + " '" + wData.get("end").toString()
								+ "'," + " '" + "main_id'," + " " + "0" + ","
								+ "0 ,";

						if (!Util.UIValueToDBValue(wData.get("user_id"), "")
								.equalsIgnoreCase("")) {
							w_sql_insert += "'"
									+ wData.get("user_id").toString() + "',";

						}
						// Same canusedate handling as the accredit-print layout, closing the
						// values list.
						w_sql_insert += " '"
								+ Util.UIValueToDBValue(
										wData.get("canusedate"), " ") + "')";
						dao.executeBySql(w_sql_insert);

					} else {
						String w_sql_insert = "insert into " + tableName + ""
								+ "(" + "chr_id," + "RG_CODE,"
								+ "BILLTYPE_ID," + "BGN_BILL_NO,"
								+ "END_BILL_NO," + "MAIN_ID," + "IS_USED,"
								+ "IS_DELETED,"  + "CANUSEDATE)" + " values (" + " '"
								+ UUIDRandom.generate() + "', " + " '"
								+ wData.get("rg_code").toString() + "'," + " '"
								+ wData.get("untax_billname_id").toString()
								+ "'," + " '" + wData.get("bgn").toString()
								+ "'," + " '" + wData.get("end").toString()
								+ "'," + " '" + "main_id'," + " " + "0" + ","
								+ "0 ,";
						if (!Util.UIValueToDBValue(wData.get("user_id"), "")
								.equalsIgnoreCase("")) {
							w_sql_insert += "'"
									+ wData.get("user_id").toString() + "',";

						}
						w_sql_insert += " '"
								+ Util.UIValueToDBValue(
										wData.get("canusedate"), " ") + "')";
						dao.executeBySql(w_sql_insert);

					}

				}
			}
		} catch (Exception err) {
			throw err;
		}
	}

	public static void addAreaData(String rg_code, String billType_id, String tableName, String bgn, String end, String en_id,
			String canusedate, GeneralDAO dao) {

		try {
			// en_id is passed as null, so getAllAreaInfo's handler filter is left out.
			List fList = getAllAreaInfo(rg_code, billType_id, tableName, bgn, end, null, canusedate, dao);
			// For each row in element 1, the stored row is flagged IS_DELETED=1 and a new row with
			// that entry's bgn/end is inserted with IS_USED=1. The record stays in the table as a
			// used interval instead of being removed.
			List tList = (List) fList.get(1);
			for(int j=0; j<tList.size(); j++){
				
				XMLData tData = (XMLData)tList.get(j);
				String t_sql_update = "update " + tableName + " set IS_DELETED=1 where chr_id='" + tData.get("chr_id").toString() +"' ";
				 
				String t_sql_insert = "insert into " + tableName + "(" +
						"chr_id," + 
						"RG_CODE," + 
						"BILLTYPE_ID," + 
						"BGN_BILL_NO," + 
						"END_BILL_NO," + 
						"MAIN_ID," + 
						"IS_USED," + 
						"IS_DELETED)" +
						" values (" +
						" '" + UUIDRandom.generate() + "' ," +
						" '" + tData.get("rg_code").toString() + "'," +
						" '" + tData.get("untax_billname_id").toString() + "'," +
						" '" + tData.get("bgn").toString() + "',"  +
						" '" + tData.get("end").toString() + "'," +
						" '" + "main" + "',"  +
						" " + "1" + "," +
						"0 )";
				// The update and insert run in pairs per entry, flagging the old row before its
				// used copy is written.
				dao.executeBySql(t_sql_update);
				dao.executeBySql(t_sql_insert);
			}
			// Rows in element 2 are inserted as unused intervals (IS_USED 0) with MAIN_ID 'main'.
			List wList = (List) fList.get(2);
			for(int j=0; j<wList.size(); j++){
				
				XMLData wData = (XMLData)wList.get(j);
				
				String w_sql_insert = "insert into " + tableName + "(" +
						"chr_id," + 
						"RG_CODE," + 
						"BILLTYPE_ID," + 
						"BGN_BILL_NO," + 
						"END_BILL_NO," + 
						"MAIN_ID," + 
						"IS_USED," + 
						"IS_DELETED)" +
						" values (" +
						" '" + UUIDRandom.generate() + "', " +
						" '" + wData.get("rg_code").toString() + "'," +
						" '" + wData.get("untax_billname_id").toString() + "'," +
						" '" + wData.get("bgn").toString() + "'," +
						" '" + wData.get("end").toString() + "'," +
						" '" + "main" + "'," +
						" " + "0" + "," +
						"0 )";
				dao.executeBySql(w_sql_insert);
								
				
			}
			
		} catch (Exception err) {
			// Any checked failure is wrapped in RuntimeException, which is why the signature
			// declares no throws.
			err.printStackTrace();
			throw new RuntimeException(err);
		}

	}

	/**
	 * <p>
	 * 判断票据是否已走完流程
	 * 
	 * @param table_name
	 *            主表的表名
	 * @param main_id
	 *            主表ID
	 * @return 已走完流程返回true，否则返回false
	 */
	public boolean judgeBillIsEnd(String table_name, String main_id)
			throws Exception {

		try {
			// main_id is quoted into the chr_id filter, so only the record with that key is
			// loaded.
			String sql = "select * from  " + table_name
					+ " where chr_id = '" + main_id + "'";
			System.out.println("判断该数据是否走完流程:" + sql);
			List list = dao.findBySql(sql);
			// A missing record counts as not finished.
			if (list == null || list.size() <= 0) {
				return false;
			}

			// Only the first row is inspected. It counts as finished when either the is_end or the
			// isend column, read through Util.UIValueToDBValue, equals "1".
			XMLData xmldata = (XMLData) list.get(0);

			// 如果列is_end 或列 isend == 1，则表示票据已走完流程
			if ((Util.UIValueToDBValue(xmldata.get("is_end"), "").equals("1"))
					|| (Util.UIValueToDBValue(xmldata.get("isend"), "")
							.equals("1"))) {
				return true;

			}
		}

		catch (Exception err) {
			throw err;
		}

		return false;
	}

	/**
	 * <p>
	 * 判断票据未走完流程
	 * 
	 * @param table_name
	 *            主表的表名
	 * @param main_id
	 *            主表ID
	 * @return 未走完流程返回true，否则返回false
	 */
	public boolean judgeBillIsNOEnd(String table_name, String main_id)
			throws Exception {

		try {

			// Mirrors judgeBillIsEnd but tests for "0". A missing record, or a flag that is absent
			// or any other value, makes both methods return false.
			String sql = "select * from  " + table_name
					+ " where chr_id = '" + main_id + "'";
			System.out.println("判断该数据是否走完流程:" + sql);
			List list = dao.findBySql(sql);
			if (list == null || list.size() <= 0) {
				return false;
			}

			XMLData xmldata = (XMLData) list.get(0);

			// 如果列is_end 或列 isend == 0，则表示票据未走完流程
			if ((Util.UIValueToDBValue(xmldata.get("is_end"), "").equals("0"))
					|| (Util.UIValueToDBValue(xmldata.get("isend"), "")
							.equals("0"))) {
				return true;
			}
		}

		catch (Exception err) {
			throw err;
		}
		return false;
	}

	/**
	 * <p>
	 * 判断票据是否在当前工作流节点上
	 * 
	 * @param table_name
	 *            主表表名
	 * @param main_id
	 *            主表标识
	 * @param module_id
	 *            节点编号
	 * @param status
	 *            接点状态
	 * @param all_status
	 *            网报上的所有状态值
	 * @return 查不到数据时返回true，否则返回false
	 */
	public boolean judgeBillIsLive(String table_name, String main_id,
			String module_id, String status, String[] all_status)
			throws Exception {

		try {

			String sql = "select * from  " + table_name
					+ " where chr_id = '" + main_id + "' ";
			// The workflow filter from UnTaxWorkFlow.getTaskWithRightBySql is appended to the
			// chr_id query, passing table_name as both the table and the alias argument.
			sql += UnTaxWorkFlow
					.getTaskWithRightBySql(module_id, status, all_status,
							table_name, "chr_id", table_name);
			List list = dao.findBySql(sql);
			System.out.println("判断该数据是在该接点上 : " + sql);
			// The result is inverted: true means no row matched the key together with the node
			// filter, and false means the record is at that node with that status.
			if (list == null || list.size() <= 0)
				return true;
			else {
				return false;
			}

		} catch (Exception err) {
			throw err;
		}

	}

	/**
	 * <p>
	 * 判断票据是否存在，不考虑工作流
	 * 
	 * @param table_name
	 *            主表表名
	 * @param main_id
	 *            主表标识
	 * @param module_id
	 *            节点编号
	 * @param status
	 *            接点状态
	 * @param all_status
	 *            网报上的所有状态值
	 * @return 查不到数据时返回true，否则返回false
	 */
	public boolean judgeBillIsLiveNoWf(String table_name, String main_id,
			String module_id, String status, String[] all_status)
			throws Exception {

		try {

			// module_id, status and all_status are accepted but not used; only the key is checked,
			// and the method returns true when the record is absent.
			String sql = "select * from  " + table_name
					+ " where chr_id = '" + main_id + "' ";
			List list = dao.findBySql(sql);
			if (list == null || list.size() <= 0)
				return true;
			else {
				return false;
			}

		} catch (Exception err) {
			throw err;
		}

	}

	/**
	 * 方法说明：获取满足条件的数据
	 * 
	 * @return 查询结果，whereSql为空时返回null
	 */
	public List getListByWhereSql(String whereSql) throws Exception {
		List list = null;
		try {

			// Despite the name, the argument is run as a complete SQL statement; a null or empty
			// string returns null without touching the DAO.
			if (whereSql != null && !whereSql.equalsIgnoreCase("")) {
				list = dao.findBySql(whereSql);
			}
		} catch (Exception err) {
			System.out.println("billpubmanage . getListByWhereSql : "
					+ err.toString() + "/n  whereSql : " + whereSql);
			throw err;
		}
		return list;
	}

	// 给定票据起始编号，计算对应的票据期限
	public String getCanUseDateByBgn(String billbgnno, String billType)
			throws Exception {

		String canuseDate = "";
		try {

			// A null or empty start number returns "" without a query.
			if (billbgnno != null && !billbgnno.equalsIgnoreCase("")) {
				// BigInteger normalizes the number before it goes into the SQL, so "000123"
				// becomes 123. A non-numeric value throws NumberFormatException, which is
				// rethrown. The query finds non-deleted accredit-print detail rows of the given
				// bill type whose range contains the number.
				String whereSql = " select billterm,PRINTERY_ID,is_finance from untax_billaccreditprint_detail "
						+ " a ,untax_billaccreditprint b where a.main_id=b.chr_id and "
						+ new BigInteger(billbgnno).toString()
						+ " between a.bgn_bill_no and a.end_bill_no "
						+ " and a.billtype_id ='" + billType + "' and a.is_deleted=0 ";

				List list = dao.findBySql(whereSql);
				// Only the first matching row's billterm is used; no match leaves the result as
				// "".
				if (list != null && list.size() > 0) {
					XMLData xmlData = (XMLData) list.get(0);
					canuseDate = Util.UIValueToDBValue(xmlData.get("billterm"),
							"");

				}

				System.out.println("返回票据期限: " + whereSql);
			}

		} catch (Exception err) {
			throw err;
		}
		return canuseDate;
	}

	/**
	 * 判断该票据是否为严格票据
	 * 
	 * @param dao
	 * @param billtypeId
	 * @return 票种的strict值，查不到时返回空串
	 * @throws Exception
	 */
	public static String getBillStrictByBilltypeID(GeneralDAO dao,
			String billtypeId) throws Exception {
		String str_billStrict = "";
		try {
			// The raw strict value of the bill type is returned as a string, or "" when no bill
			// type has this chr_id.
			String sql = "select strict from untax_billname where chr_id='" + billtypeId + "'";
			List lstDb = dao.findBySql(sql);
			if (lstDb != null && lstDb.size() > 0) {
				XMLData xmlData = (XMLData) lstDb.get(0);
				str_billStrict = Util.UIValueToDBValue(xmlData.get("strict"), "");
			}
		} catch (Exception ex) {
			throw ex;
		}

		return str_billStrict;
	}

	/**
	 * <p>
	 * 方法说明：查询可用票据的起始，如果找不到返回null,查到的话，返回一个List
	 * 
	 * @return List 从可用区间起始编号开始的i_Sum个连续票据编号
	 */
	public List getCanUseBillNo(String s_Billtype_id, String s_IEN_ID,
			String userId, int i_Sum) throws Exception {

		try {

			String sPreWhere = "";
			// The usable-date condition is added only when BillIsCheckDate says this bill type is
			// date-controlled.
			if (BillIsCheckDate(s_Billtype_id))
				sPreWhere = BillCalcAreaView.getCanUseDate_SqlWhere();

			// Sorting by to_number of bgn_bill_no means the interval with the lowest numeric start
			// is tried first.
			String sql = BillCalcAreaView.findCanUseArea(s_Billtype_id,
					s_IEN_ID, userId, sPreWhere
							+ " order by to_number(a.bgn_bill_no)");

			System.out.println("error sql: " + sql);
			List lstDb = dao.findBySql(sql);
			XMLData xmlDb;
			BigInteger bgn_Bill_no;
			BigInteger end_Bill_no;

			for (int i = 0; lstDb != null && i < lstDb.size(); i++) {
				xmlDb = (XMLData) lstDb.get(i);

				bgn_Bill_no = new BigInteger(xmlDb.get("bgn_bill_no")
						.toString());
				end_Bill_no = new BigInteger(xmlDb.get("end_bill_no")
						.toString());

				// The first interval holding at least i_Sum numbers wins, and the method returns
				// i_Sum consecutive numbers from its start as unpadded strings. Example: with
				// intervals 1 to 5 and 10 to 30 and i_Sum 8, the first fails (4 < 7) and the
				// second passes (20 >= 7), giving "10" through "17". No fit returns null. An i_Sum
				// of 0 or less passes on the first interval and yields an empty list.
				if (i_Sum - 1 <= end_Bill_no.subtract(bgn_Bill_no).intValue()) {
					List lstNos = new ArrayList();

					for (long j = bgn_Bill_no.longValue(); j < bgn_Bill_no
							.longValue()
							+ i_Sum; j++)
						lstNos.add(String.valueOf(j));
					return lstNos;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return null;
	}

	public List getCanUseBillNo_byBgn(String s_Billtype_id, String s_IEN_ID,
			String userId, String bgn_bill_no, int i_Sum) throws Exception {

		try {
			String sPreWhere = "";
			if (BillIsCheckDate(s_Billtype_id))
				sPreWhere = BillCalcAreaView.getCanUseDate_SqlWhere();

			// The requested start is concatenated unquoted, so only intervals containing it
			// numerically are returned.
			String sql = BillCalcAreaView
					.findCanUseArea(
							s_Billtype_id,
							s_IEN_ID,
							userId,
							sPreWhere
									+ " and "
									+ bgn_bill_no
									+ "-0 between a.bgn_bill_no and a.end_bill_no order by to_number(a.bgn_bill_no)");

			List lstDb = dao.findBySql(sql);

			XMLData xmlDb;
			// Counting starts at the given number rather than at the interval's start, so capacity
			// is measured from it to the interval end. Example: start 15, interval 10 to 30, i_Sum
			// 8 gives 30 - 15 = 15 >= 7, returning "15" through "22".
			BigInteger bgn_Bill_no = new BigInteger(bgn_bill_no);
			BigInteger end_Bill_no;
			for (int i = 0; lstDb != null && i < lstDb.size(); i++) {
				xmlDb = (XMLData) lstDb.get(i);

				end_Bill_no = new BigInteger(xmlDb.get("end_bill_no")
						.toString());

				if (i_Sum - 1 <= end_Bill_no.subtract(bgn_Bill_no).intValue()) {
					List lstNos = new ArrayList();

					for (long j = bgn_Bill_no.longValue(); j < bgn_Bill_no
							.longValue()
							+ i_Sum; j++)
						lstNos.add(String.valueOf(j));
					return lstNos;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return null;
	}

	/**
	 * Returns true when any interval contains the whole inclusive range [bgn, end]. BigInteger
	 * compares the values numerically regardless of length or leading zeros, so interval 0100 to
	 * 0200 contains 150 to 200. A null or empty list gives false.
	 */
	private boolean checkBillCanDo(List lstBillArea, String bgn, String end)
			throws Exception {

		try {
			XMLData xmlDb;
			BigInteger bgn_Bill_no;
			BigInteger end_Bill_no;
			BigInteger bgnbillno;
			BigInteger endbillno;
			for (int i = 0; lstBillArea != null && i < lstBillArea.size(); i++) {
				xmlDb = (XMLData) lstBillArea.get(i);
				bgn_Bill_no = new BigInteger(xmlDb.get("bgn_bill_no")
						.toString());
				end_Bill_no = new BigInteger(xmlDb.get("end_bill_no")
						.toString());

				// bgn and end are reparsed on each pass; a non-numeric value throws, and the
				// exception is printed and rethrown.
				bgnbillno = new BigInteger(bgn);
				endbillno = new BigInteger(end);

				if (bgn_Bill_no.compareTo(bgnbillno) <= 0
						&& end_Bill_no.compareTo(endbillno) >= 0)
					return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return false;
	}

	/**
	 * Only the first row is examined, and the caller orders by bgn_bill_no descending so this is
	 * the interval with the highest start. The split is computed only when end numerically equals
	 * that row's end; otherwise, or with no rows, just isnull "1" is returned.
	 */
	private XMLData checkBillCanDo1(List lstBillArea, String bgn, String end)
			throws Exception {

		XMLData temp = new XMLData();
		try {
			XMLData xmlDb;
			if (lstBillArea.size() > 0) {
				xmlDb = (XMLData) lstBillArea.get(0);

				if (Integer.parseInt(end) == Integer.parseInt(xmlDb.get(
						"end_bill_no").toString())) {

					String sql = "select t.bill_length,t.packnum from untax_billname t where t.chr_id='"
							+ xmlDb.get("untax_billname_id").toString() + "'";

					// bill_length and packnum come from the row's bill type; a missing bill type
					// makes get(0) throw.
					List lstDb = dao.findBySql(sql);
					XMLData bill = (XMLData) lstDb.get(0);
					String bill_length= bill.get("bill_length").toString();
					int iBillLen = Integer.parseInt(bill_length);
					String pack_num = bill.get("packnum").toString();

					String all_num = String.valueOf(Long.parseLong(end)
							- Long.parseLong(bgn));
					String old_num = String.valueOf(Long.parseLong(xmlDb.get(
							"bgn_bill_no").toString())
							- Long.parseLong(bgn));
					// all_benshu is (end - bgn) / packnum + 1 with integer division, and
					// old_benshu rounds (row start - bgn) / packnum up. Example: packnum 25, bgn
					// 1, end 100, row 31 to 100 gives all_benshu 99/25+1 = 4 and old_benshu
					// 30/25+1 = 2. That leaves now_benshu 2 and now_fenshu 50, with the used range
					// 1 to 50 and the now range 51 to 100.
					int all_benshu = Integer.parseInt(all_num)/Integer.parseInt(pack_num) + 1;
					int old_benshu = 0;
					if (old_num.equals("0")) {
						old_benshu = 0;
					} else if (Integer.parseInt(old_num)
							% Integer.parseInt(pack_num) == 0) {
						old_benshu = Integer.parseInt(old_num)
								/ Integer.parseInt(pack_num);
					} else {
						old_benshu = Integer.parseInt(old_num)
								/ Integer.parseInt(pack_num) + 1;
					}
					int new_benshu = all_benshu - old_benshu;
					int new_num = new_benshu * Integer.parseInt(pack_num);

					int old_bgn_no = Integer.parseInt(bgn);
					int old_end_no = old_bgn_no + old_benshu
							* Integer.parseInt(pack_num) - 1;
					int new_bgn_no = old_bgn_no + old_benshu
							* Integer.parseInt(pack_num);
					int new_end_no = Integer.parseInt(end);

					// When the row starts exactly at bgn nothing counts as used, so the used range
					// and old_benshu are reported as zero.
					if (old_num.equals("0")) {
						old_bgn_no = 0;
						old_end_no = 0;
						old_benshu = 0;
					}

					// This comparison uses the raw strings, while the end test above is numeric.
					// isnull is "2" when the row equals [bgn, end] textually and some are left,
					// "0" when it differs and some are left, and "1" when new_benshu is not
					// positive.
					if ((xmlDb.get("bgn_bill_no").toString()).equals(bgn)
							&& (xmlDb.get("end_bill_no").toString())
									.equals(end)) {

						if (new_benshu > 0) {
							temp.put("isnull", "2");
						} else {
							temp.put("isnull", "1");
						}
						temp.put("used_bgn_no", StringUtil.lPad(
								String.valueOf(old_bgn_no), "0", iBillLen));
						temp.put("used_end_no", StringUtil.lPad(
								String.valueOf(old_end_no), "0", iBillLen));
						temp.put("now_bgn_no", StringUtil.lPad(
								String.valueOf(new_bgn_no), "0", iBillLen));
						temp.put("now_end_no", StringUtil.lPad(
								String.valueOf(new_end_no), "0", iBillLen));
						temp.put("old_benshu", String.valueOf(old_benshu));
						temp.put("old_fenshu", String.valueOf(old_num));
						temp.put("now_benshu", String.valueOf(new_benshu));
						temp.put("now_fenshu", String.valueOf(new_num));
						temp.put("chr_id", xmlDb.get("chr_id").toString());
					} else {
						if (new_benshu > 0) {
							temp.put("isnull", "0");
						} else {
							temp.put("isnull", "1");
						}

						temp.put("used_bgn_no", StringUtil.lPad(
								String.valueOf(old_bgn_no), "0", iBillLen));
						temp.put("used_end_no", StringUtil.lPad(
								String.valueOf(old_end_no), "0", iBillLen));
						temp.put("now_bgn_no", StringUtil.lPad(
								String.valueOf(new_bgn_no), "0", iBillLen));
						temp.put("now_end_no", StringUtil.lPad(
								String.valueOf(new_end_no), "0", iBillLen));
						temp.put("old_benshu", String.valueOf(old_benshu));
						temp.put("old_fenshu", String.valueOf(old_num));
						temp.put("now_benshu", String.valueOf(new_benshu));
						temp.put("now_fenshu", String.valueOf(new_num));
						temp.put("chr_id", xmlDb.get("chr_id").toString());

					}

				} else {
					temp.put("isnull", "1");
				}

			} else {
				temp.put("isnull", "1");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return temp;
	}

	/**
	 * <p>
	 * 方法说明：判断指定票据号是否在可用区间内
	 * 
	 * @return boolean
	 */
	public boolean checkBillCanUsed(String s_Billtype_id, String s_IEN_ID,
			String userId, String flow_bill_no) throws Exception {

		try {
			String sPreWhere = "";
			if (BillIsCheckDate(s_Billtype_id))
				sPreWhere = BillCalcAreaView.getCanUseDate_SqlWhere();

			// A single number is checked as the range [n, n] against every usable interval.
			String sql = BillCalcAreaView.findCanUseArea(s_Billtype_id,
					s_IEN_ID, userId, sPreWhere);
			List lstDb = dao.findBySql(sql);
			return checkBillCanDo(lstDb, flow_bill_no, flow_bill_no);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * <p>
	 * 方法说明：判断票据区间是否完整落在某个可用区间内
	 * 
	 * @return boolean
	 */
	public boolean checkBillAreaCanUsed(String s_Billtype_id, String s_IEN_ID,
			String userId, String s_bgn_no, String s_end_no) throws Exception {
		try {
			String sPreWhere = "";
			if (BillIsCheckDate(s_Billtype_id))
				sPreWhere = BillCalcAreaView.getCanUseDate_SqlWhere();

			String sql = BillCalcAreaView.findCanUseArea(s_Billtype_id,
					s_IEN_ID, userId, sPreWhere);
			List lstDb = dao.findBySql(sql);

			// The whole range must fall inside one interval; a range that spans two adjacent
			// intervals gives false.
			return checkBillCanDo(lstDb, s_bgn_no, s_end_no);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	public XMLData checkBillAreaCanUsed1(String s_Billtype_id,
			String s_IEN_ID, String userId, String s_bgn_no, String s_end_no,
			String chr_id) throws Exception {
		try {
			String sPreWhere = "";
			if (BillIsCheckDate(s_Billtype_id))
				sPreWhere = BillCalcAreaView.getCanUseDate_SqlWhere();

			String sql = BillCalcAreaView.findCanUseArea(s_Billtype_id,
					s_IEN_ID, userId, sPreWhere);
			// The chr_id filter and descending order are appended after the SQL that
			// findCanUseArea returns, so checkBillCanDo1 receives the highest-starting interval
			// first.
			sql += "where b.chr_id='" + chr_id
					+ "' order by bgn_bill_no desc";
			List lstDb = dao.findBySql(sql);
			return checkBillCanDo1(lstDb, s_bgn_no, s_end_no);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * <p>
	 * 方法说明：判断指定票据号是否在售票可用区间内
	 * 
	 * @return boolean
	 **/
	public boolean checkBillIsUsed_Putsale(String s_Billtype_id,
			String s_IEN_ID, String flow_bill_no) throws Exception {
		try {
			String sPreWhere = "";
			if (BillIsCheckDate(s_Billtype_id))
				sPreWhere = BillCalcAreaView.getCanUseDate_SqlWhere();

			// The sale-side interval query takes no user id, and the number is checked as a
			// single-value range.
			String sql = BillCalcAreaView.findCanUseArea_Putsale(
					s_Billtype_id, s_IEN_ID, sPreWhere);
			List lstDb = dao.findBySql(sql);
			return checkBillCanDo(lstDb, flow_bill_no, flow_bill_no);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	public boolean checkBillIsUsed_Putsale_import(String s_Billtype_id,
			String s_IEN_ID, String flow_bill_no) throws Exception {
		try {
			String sPreWhere = "";
			if (BillIsCheckDate(s_Billtype_id))
				sPreWhere = BillCalcAreaView.getCanUseDate_SqlWhere();

			// Same check against the intervals from findCanUseArea_Putsale_import.
			String sql = BillCalcAreaView.findCanUseArea_Putsale_import(
					s_Billtype_id, s_IEN_ID, sPreWhere);

			List lstDb = dao.findBySql(sql);

			return checkBillCanDo(lstDb, flow_bill_no, flow_bill_no);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/*
	 * 方法说明：判断该票种是否需要使用期限控制：票种为严格票据，且票种类别编码不以003开头；
	 * 查询出错时返回true
	 */
	public boolean BillIsCheckDate(String billtype_id) {
		try {
			// The first query only matches when the bill type has strict=1, and its billkind value
			// feeds the second query.
			String sql = "select BILLKIND from untax_billname where chr_id='"
					+ billtype_id + "'" + " and strict=1";
			List lstDb = dao.findBySql(sql);
			if (lstDb == null || lstDb.size() <= 0)
				return false;

			// The bill kind qualifies when its chr_code does not start with "003"; either query
			// finding nothing gives false.
			sql = "select null from untax_billkind where chr_id='" + ((XMLData) lstDb.get(0)).get("billkind")
					+ "'" + " and chr_code not like '003%'";
			lstDb = dao.findBySql(sql);
			if (lstDb == null || lstDb.size() <= 0)
				return false;

			return true;
		} catch (Exception e) {
			// On any failure the exception is printed and the method falls through to true, so
			// date control stays on.
			e.printStackTrace();
		}
		return true;
	}

	/*
	 * 方法说明：判断该票种是否需要使用期限控制，使用给定的dao
	 */
	public static boolean BillIsCheckDate(GeneralDAO dao, String billtype_id) {
		BS_BillPubManage_BO billPub = new BS_BillPubManage_BO();
		billPub.setDao(dao);
		return billPub.BillIsCheckDate(billtype_id);
	}

	public String isUseLicense() throws Exception {
		// The value is fixed at "0", and nothing in the body throws despite the declared
		// Exception.
		String sutil_key = "0";
		return sutil_key;
	}

}
