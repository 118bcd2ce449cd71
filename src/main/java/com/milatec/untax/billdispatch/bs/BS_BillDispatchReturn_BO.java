/*
 * Keeps dispatch-return vouchers, with a header row in UNTAX_BILLDISPATCH_RETURN and detail rows
 * in UNTAX_BILLDISPATCH_RETURN_LIST, and moves each detail's invoice number range between the
 * audit tables untax_billdispatch_area and untax_billaccreditprint_area. Saving a voucher
 * registers it with the workflow service, writes the header and details through the GeneralDAO,
 * and rebuilds the area rows around every detail range. Auditing advances the workflow. When the
 * workflow ends, each detail's range is replaced in untax_billaccreditprint_area. The other
 * methods page through headers, resolve region codes from the session user or a region GUID, and
 * check ranges for overlap. Every method uses the one dao field, which starts as null and must be
 * set through setDao first.
 */
package com.milatec.untax.billdispatch.bs;

import com.milatec.pf.rule.FVoucherDTO;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.pf.workflow.dto.FWFLogDTO;
import com.milatec.pf.workflow.interfaces.IWorkFlowNew;
import com.milatec.untax.billdispatch.ibs.IBS_BillDispatchReturn;
import com.milatec.untax.billpubmanage.bs.BS_BillPubManage_BO;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.UnTaxBillAreaVerdict;
import com.milatec.untax.util.UnTaxWorkFlow;
import com.milatec.untax.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mappingfiles.untax.UntaxBilldispatchReturn;
import mappingfiles.untax.UntaxBilldispatchReturnList;

/**
 * Holds no state besides the dao; the user, role, year and system parameters are read from
 * SessionUtil on each call.
 */
public class BS_BillDispatchReturn_BO implements IBS_BillDispatchReturn {
	/**
	 * Injected through setDao; every query and update in the class goes through it, so calls made
	 * before it is set fail on null.
	 */
	private GeneralDAO dao = null;

	/**
	 * 交票主表的POJO类
	 */
	private static final String UNTAX_BILLDISPATCHRETURN_CLASS = "mappingfiles.untax.UntaxBilldispatchReturn";
	/**
	 * 交票明细表的POJO类
	 */
	private static final String UNTAX_BILLDISPATCHRETURNLIST_CLASS = "mappingfiles.untax.UntaxBilldispatchReturnList";

	public BS_BillDispatchReturn_BO() {

	}

	/**
	 * Saves one voucher. The header comes from retData, the rows to insert or update come from
	 * list, and the rows to hard-delete come from list_del. tempList holds ranges to hand back to
	 * the area table first. Returns true or rethrows the first failure, leaving any earlier writes
	 * as the dao left them.
	 */
	@Override
	public boolean saveorUpdateKindData(XMLData retData, String method, List list,
			List list_del, String module_id, List tempList) throws Exception {
		try {
			XMLData billData = new XMLData();

			UntaxBilldispatchReturn untaxBillDispatch = new UntaxBilldispatchReturn();
			// Starting from a fresh POJO gives billData a key for every bean property of the
			// header, lowercased, before the real values below overwrite them.
			billData = convertPOJOToMap(untaxBillDispatch);
			String guid = UUIDRandom.generate();

			// "del" also reuses the existing key, so the header row is rewritten instead of
			// created; every other method value gets a new UUID.
			if (method.equals("update") || method.equals("del")) {
				// 主键
				guid = (String) retData.get("guid");
			}

			// 初始化主表的工作流信息
			List dtoList = new ArrayList();
			// The workflow voucher id is the same guid that is stored as chrid below, which links
			// the workflow entry to the header row.
			FVoucherDTO dto = new FVoucherDTO();
			dto.setVou_id(guid);
			dtoList.add(dto);
			IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil
					.getServerBean("sys.workFlowService");
			// Only "update" runs the EDIT action; "del" and any other value run INPUT with the
			// label for a new voucher.
			if (method.equals("update")) {// 修改时
				workFlow.doBatchAllProcessReturnObj(module_id, SessionUtil
						.getUserInfoContext().getRoleID(), "EDIT", "修改",
						DateTimeUtils.getNowStrDate(), "",
						"UNTAX_BILLDISPATCH_RETURN",
						"UNTAX_BILLDISPATCH_RETURN", dtoList, false, false,
						false);
			} else {// 新增时
				workFlow.doBatchAllProcessReturnObj(module_id, SessionUtil
						.getUserInfoContext().getRoleID(), "INPUT", "新增",
						DateTimeUtils.getNowStrDate(), "",
						"UNTAX_BILLDISPATCH_RETURN",
						"UNTAX_BILLDISPATCH_RETURN", dtoList, false, false,
						false);
			}

			// table_name carries the header POJO class name into dao.saveorUpdate alongside the
			// column values.
			billData.put("chrid", guid);// 主键
			billData.put("table_name", UNTAX_BILLDISPATCHRETURN_CLASS);
			// setyear
			billData.put("setyear", SessionUtil.getUserInfoContext().getSetYear());
			// createdate
			billData.put("createdate", DateTimeUtils.getNowStrTime());
			// latestopdate
			billData.put("latestopdate", DateTimeUtils.getNowStrTime());
			// rgcode(从前端传过来)
			billData.put("rgcode",
					getRgCodeByGuid(retData.get("editor_id").toString()));
			// isdeleted(0)
			billData.put("isdeleted", "0");

			// 单据编号(billserialno)
			billData.put("billserialno", retData.get("billserial_no"));

			// 制单人createuser
			billData.put("createuser", SessionUtil.getUserInfoContext().getUserID());

			// 制单日期createdate
			billData.put("createdate", DateTimeUtils.getNowStrDate());

			// 修改时保留原制单人和制单日期
			if (method.equals("update")) {
				// createdate was already set twice above, first with a timestamp and then with a
				// date. On update, the stored creator and creation date replace both, and when no
				// row matches, today's values stay.
				List oldList = dao.findBySql("select create_date,create_user from UNTAX_BILLDISPATCH_RETURN where chr_id=?",
						new Object[] { guid });
				if (oldList != null && oldList.size() > 0) {
					XMLData oldData = (XMLData) oldList.get(0);
					billData.put("createdate", oldData.get("create_date"));
					billData.put("createuser", oldData.get("create_user"));
				}
			}

			// 地区
			billData.put("editorid", retData.get("editor_id"));

			// 接收人
			billData.put("receiver", retData.get("receiver"));
			
			// 备注
			billData.put("remark", retData.get("remark"));

			// The header is written before the details, and the ranges in tempList, with their
			// keys remapped by Util.XMLDataKeyToOtherKey, are then handed back to
			// UNTAX_BILLDISPATCH_AREA through gobackDataUpriver.
			dao.saveorUpdate(billData);

			// 归还稽核表里面的没有交出去的数据
			gobackDataUpriver(Util.XMLDataKeyToOtherKey(tempList,
					"billtype_id", "untax_billname_id"),
					"UNTAX_BILLDISPATCH_AREA");

			// 保存或更新子表数据
			if (list != null && list.size() > 0) {
				// Each detail row is built on its own fresh POJO map, so no value carries over
				// from the previous row.
				for (int i = 0; i < list.size(); i++) {
					XMLData pData = new XMLData();
					UntaxBilldispatchReturnList untaxBillDispatchReturnList = new UntaxBilldispatchReturnList();
					pData = convertPOJOToMap(untaxBillDispatchReturnList);
					XMLData lData = (XMLData) list.get(i);
					// Rows with no invoice type are skipped entirely: nothing is saved and no area
					// rows are touched for them.
					if (lData.get("untax_billname_id") == null
							|| lData.get("untax_billname_id").equals("")) {
						continue;
					}
					// Rows that arrive with a chr_id keep it and are updated; new rows have none
					// and get a fresh UUID.
					String guid_list = UUIDRandom.generate();
					//如果是新增的时候，chr_id是null。
					if(lData.get("chr_id") != null &&!lData.get("chr_id").toString().equals("")){
						guid_list =  lData.get("chr_id").toString();
					}	
					
					// Looks up the printery and the province flag from the accredit detail that
					// covers this row's start number; when no such row exists, the lookup throws
					// and the whole save stops here.
					XMLData tempData = findPrinteryAndIsProvinceById(lData);

					// Missing text fields are stored as empty strings and missing numeric fields
					// (start, end, count, money, book count) as "0"; remark is copied unchanged,
					// null included.
					pData.put("chrid", guid_list);// 主键
					pData.put("table_name",
							UNTAX_BILLDISPATCHRETURNLIST_CLASS);
					// isdeleted(0)
					pData.put("isdeleted", "0");
					// 发票（(untax_billname_id)）
					pData.put(
							"untaxbillnameid",
							lData.get("untax_billname_id") == null ? "" : lData
									.get("untax_billname_id").toString());

					// 发票电子信息（(untax_billprice_id)）
					pData.put(
							"untaxbillpriceid",
							lData.get("untax_billprice_id") == null ? ""
									: lData.get("untax_billprice_id")
											.toString());
					// 单位(measure)
					pData.put("measure",
							lData.get("measure") == null ? "" : lData.get(
									"measure").toString());

					// 倍数(muls)
					pData.put("muls",
							lData.get("muls") == null ? "" : lData.get("muls")
									.toString());

					// 售价(price)
					pData.put("price",
							lData.get("price") == null ? "" : lData.get("price")
									.toString());

					// 起始号bgn_bill_no
					pData.put("bgnbillno",
							lData.get("bgn_bill_no") == null ? "0" : lData.get(
									"bgn_bill_no").toString());

					// 结束号end_bill_no
					pData.put("endbillno",
							lData.get("end_bill_no") == null ? "0" : lData.get(
									"end_bill_no").toString());

					// 数量store_num
					pData.put("storenum",
							lData.get("store_num") == null ? "0" : lData.get(
									"store_num").toString());

					// 金额money
					pData.put("money",
							lData.get("money") == null ? "0" : lData.get(
									"money").toString());

					// 备注
					pData.put("remark", lData.get("remark"));

					// 主表id
					pData.put("mainid", guid);

					// 本数booknum
					pData.put("booknum",
							lData.get("booknum") == null ? "0" : lData.get(
									"booknum").toString());
					// 印刷厂 单位（是否为财政印制）
					pData.put("printeryid",
							tempData.get("printery_id") == null ? "" : tempData
									.get("printery_id").toString());

					// A null finance flag from the join is stored as "0".
					pData.put("isprovince",
							tempData.get("is_province") == null ? "0" : tempData
									.get("is_province").toString());

					// The detail is saved before the area rows are reworked, so a failure in the
					// area steps below leaves this detail already written.
					dao.saveorUpdate(pData);

					// 处理稽核表里面的数据
					String sAreaTable = "untax_billdispatch_area";
					//如果是统一发票，则将发票纳入统一管理
					if (SessionUtil.getParaMap().get("untax_uniformmanage").equals("1"))
					{
						// Only the lookup reads the view; the delete and insert below always write
						// the base table untax_billdispatch_area. The untax_uniformmanage
						// parameter must exist, because equals is called on its value.
						sAreaTable = "vw_untax_billdispatch_area";
					}
					// The region code comes from the header's editor_id, not from the user.
					// bgn_bill_no, end_bill_no and canusedate must all be non-null on the row,
					// since toString is called on each.
					List fList = getAllAreaInfo(
							getRgCodeByGuid(retData.get("editor_id")
									.toString()),
							lData.get("untax_billname_id").toString(),
							sAreaTable, lData
									.get("bgn_bill_no").toString(), lData.get(
									"end_bill_no").toString(),lData.get("canusedate").toString());
					// Element 1 of the result holds the existing area rows, which are removed by
					// chr_id.
					List tList = (List) fList.get(1);
					for (int j = 0; j < tList.size(); j++) {
						XMLData tData = (XMLData) tList.get(j);
						// Each row is removed by its own statement, one at a time.
						String t_sql_update = "delete untax_billdispatch_area  where chr_id='"
								+ tData.get("chr_id").toString() + "' ";
						dao.executeBySql(t_sql_update);
					}
					// 将未处理的数据，重新汇入稽核
					List wList = (List) fList.get(2);
					for (int j = 0; j < wList.size(); j++) {
						XMLData wData = (XMLData) wList.get(j);
						String w_sql_insert = "insert into untax_billdispatch_area(chr_id,"
								+ "RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,CANUSEDATE ) "
								+ "values ( " + "'"
								+ UUIDRandom.generate()
								+ "', "
								+ " '"
								+ wData.get("rg_code").toString()
								+ "',"
								+ " '"
								+ wData.get("untax_billname_id").toString()
								+ "',"
								+ " '"
								+ wData.get("bgn").toString()
								+ "',"
								+ " '"
								+ wData.get("end").toString()
								+ "',"
								+ " 'main',"
								+ " 0,0," + " '" + wData.get("canusedate").toString() + "')";
						dao.executeBySql(w_sql_insert);
					}
				}// 添加
			}// 判断
			// 删除
			if (list_del != null && list_del.size() > 0) {
				// Removed details are hard-deleted by chr_id, and rows without a chr_id are
				// ignored; this loop hands none of their ranges back to the area table.
				for (int i = 0; i < list_del.size(); i++) {
					XMLData data = (XMLData) list_del.get(i);
					if (data.get("chr_id") != null) {
						String sql_del = "delete from  UNTAX_BILLDISPATCH_RETURN_LIST  where chr_id='"
								+ data.get("chr_id").toString() + "'";
						dao.executeBySql(sql_del);
					}
				}

			}
			// No result other than true is ever returned; every failure leaves through the rethrow
			// below.
			return true;
		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * 取得删除后的行应有的所在区间,直接返回即可
	 * 
	 * @param rg_code
	 *            已可以考虑不传
	 * @param billType_id
	 * @param tableName
	 * @param bgn
	 * @param end
	 * @param canusedate 有效期,已可以考虑不传
	 * @return
	 * @throws Exception
	 */
	public List getAllAreaInfoAll(String rg_code, String billType_id,
			String tableName, String bgn, String end,String canusedate) throws Exception {
		// Ignores the rg_code argument and always uses the session user's region from
		// getRgcodeByUserID; the sixth argument to the shared helper is always null.
		List list_allAreaInfo = null;
		try {
			list_allAreaInfo = UnTaxBillAreaVerdict.getAllAreaInfo(
					getRgcodeByUserID(), billType_id, tableName, bgn, end,
					null,canusedate, dao);
		} catch (Exception err) {
			throw err;
		}
		return list_allAreaInfo;
	}

	/**
	 * Returns rg_code1 from the first rg_user row whose chr_id equals the session user's id, or ""
	 * when there is none; the loop stops after one row.
	 */
	public String getRgcodeByUserID() throws Exception {
		String str_rgcode = "";
		try {
			// 登录用户ID
			String str_userid = SessionUtil.getUserInfoContext()
					.getUserID();
			String rgcode_sql = "select rg_code1 from rg_user where chr_id='"
					+ str_userid + "'";

			List list_sel = dao.findBySql(rgcode_sql);
			if (list_sel != null && list_sel.size() > 0) {
				for (int i = 0; i < list_sel.size(); i++) {
					XMLData xmldata_sel = (XMLData) list_sel.get(i);
					// 取第一条记录的地区代码
					str_rgcode = xmldata_sel.get("rg_code1")
							.toString();
					break;
				}
			}

		} catch (RuntimeException e) {
			throw e;

		}
		return str_rgcode;
	}

	/**
	 * Pages the non-deleted headers that the user's role may see. The result is a two-element
	 * list: the total count as a String, then the rows of the requested page.
	 */
	@Override
	public List findDataByName(int pageIndex, int pageRows, String date1,
			String date2, String en, String audit, String module_id,
			String status, String[] all_status) throws Exception {
		List data = null;
		String str_date1 = "";
		String str_date2 = "";
		String str_en = "";
		str_date1 = date1;
		str_date2 = date2;
		str_en = en;
		String sql_p = " select A.SET_YEAR,A.CHR_ID,A.CREATE_DATE ,A.LATEST_OP_DATE,A.BILLSERIAL_NO,A.EDITOR_ID,A.ORDER_NUM,A.REMARK ,A.receiver,B.user_name as create_user  from UNTAX_BILLDISPATCH_RETURN A ,sys_user B where A.create_user=B.user_id  and A.IS_DELETED =0 ";
		// With both dates given, the first ten characters of CREATE_DATE must lie between them.
		// With only one date, a strict greater-than or less-than string comparison is made on the
		// full CREATE_DATE value.
		if (str_date1 != null && !str_date1.equals("") && str_date2 != null
				&& !str_date2.equals(""))
			sql_p += "and substr(A.CREATE_DATE,1,10) between  " + "'" + str_date1
					+ "' and '" + str_date2 + "' ";
		else if (str_date1 != null && !str_date1.equals(""))
			sql_p += "and A.CREATE_DATE >" + "'" + str_date1 + "' ";
		else if (str_date2 != null && !str_date2.equals(""))
			sql_p += "and A.CREATE_DATE <" + "'" + str_date2 + "' ";

		if (str_en != null && !str_en.equals(""))
			sql_p += "and A.editor_id ='" + str_en + "' ";

		// The workflow rights filter is appended after the user filters, so it applies to the same
		// alias A.
		sql_p += UnTaxWorkFlow.getTaskWithRightBySql(module_id, status,
				all_status, "UNTAX_BILLDISPATCH_RETURN", "chr_id", "A");
		sql_p += " order by "
				+ "  billserial_no  desc, create_date desc ";
		// Page 0 is treated as page 1. For page 3 with 20 rows per page, the window is id > 40 and
		// id <= 60.
		if (pageIndex == 0)
			pageIndex = 1;
		// rownum is assigned in a subquery around the ordered query, so the numbering follows the
		// billserial_no and create_date order before the window is cut.
		String sql = "select p.* from (select rownum as id, q.* from (" + sql_p + " ) q) p" + " where p.id>"
				+ (pageIndex - 1) * pageRows + " and p.id<=" + pageIndex
				* pageRows;
		// The count wraps the same filtered query without the window, so the total covers all
		// pages.
		String countSql = "select count(*) from (" + sql_p + " ) p";

		data = getUntax(sql, countSql);
		return data;
	}

	/**
	 * Soft-deletes the header and clears its isend flag. The detail rows are read before they are
	 * hard-deleted, because their ranges have to go back to untax_billdispatch_area first.
	 */
	@Override
	public boolean deleteByName(XMLData retData) throws Exception {
		try {
			String sql = "update UNTAX_BILLDISPATCH_RETURN  set is_deleted=1 , isend=0 where chr_id="
					+ "'" + retData.get("chr_id").toString() + "'";
			dao.executeBySql(sql);
			sql = "select * from UNTAX_BILLDISPATCH_RETURN_list where main_id="
					+ "'" + retData.get("chr_id").toString() + "'";
			// 归还稽核表里面的没有交出去的数据
			gobackDataUpriver(dao.findBySql(sql), "untax_billdispatch_area");
			sql = "delete from  UNTAX_BILLDISPATCH_RETURN_list where main_id="
					+ "'" + retData.get("chr_id").toString() + "'";
			dao.executeBySql(sql);
			return true;
		} catch (Exception err) {
			throw err;
		}

	}

	/**
	 * Element 0 of the result is the total as a String and element 1 is the row list. The total is
	 * read from the "count(*)" key of the first count row and stays 0 when countSql is null or
	 * empty.
	 */
	public List getUntax(String sql, String countSql) throws Exception {
		List data = new ArrayList();
		List rs = null;
		List count = null;
		int totalCount = 0;
		// 执行查询表单的操作，取出查询结果
		try {
			rs = this.dao.findBySql(sql);
			if (countSql != null && !countSql.equalsIgnoreCase("")) {
				count = this.dao.findBySql(countSql);
				totalCount = Integer.valueOf(((HashMap) count.get(0)).get(
						"count(*)").toString());
			}
			data.add(0, totalCount + "");
			data.add(1, rs);

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return data;

	}

	/**
	 * Despite its name, this checks for a duplicate serial number: it returns true when a
	 * non-deleted header already uses chrid as its BILLSERIAL_NO. Quotes in the value are doubled
	 * before the query runs.
	 */
	@Override
	public boolean findDataById(String chrid) throws Exception {
		try {
			// 按单据编号查询
			String sql = "select BILLSERIAL_NO from UNTAX_BILLDISPATCH_RETURN where BILLSERIAL_NO ="
					+ "'" + chrid.replace("'", "''") + "' and is_deleted=0";
			List data = dao.findBySql(sql);
			if (data != null && data.size() > 0) {// 如编号重复，则不允许保存
				return true;
			}
			return false;
		} catch (Exception err) {
			throw err;
		}
	}

	/**
	 * Returns the non-deleted details of header chrid, each joined to its bill name and to the
	 * accredit detail whose range covers its start number, with billterm returned as canusedate.
	 * Because the joins are inner joins, a detail with no covering accredit row is left out, and
	 * one covered twice appears twice.
	 */
	@Override
	public List findDataListByName(String chrid) throws Exception {
		List data = null;
		try {
			// *注明：c.billterm as canusedate，返回有效期时长
			String sql = " select A.CHR_ID, A.MAIN_ID ,A.UNTAX_BILLNAME_ID,A.UNTAX_BILLPRICE_ID,B.chr_code||' '||B.chr_name as untax_billname,A.MEASURE,A.MULS,A.PRICE,A.BGN_BILL_NO,A.END_BILL_NO,A.STORE_NUM,A.REMARK,A.MONEY ,A.BOOKNUM ,B.bill_length ,B.rg_code ,c.billterm as canusedate "
					+ " from UNTAX_BILLDISPATCH_RETURN_LIST A ,UNTAX_BILLNAME B ,untax_billaccreditprint_detail c where A.MAIN_ID="
					+ "'"
					+ chrid
					+ "' and "
					+ " A.is_deleted=0 "
					+ " and A.UNTAX_BILLNAME_ID = B.CHR_ID "
					+ " and "
					+ "  A.bgn_bill_no between c.bgn_bill_no and c.end_bill_no and c.is_deleted=0  "
					+ " and " + "  A.untax_billname_id = c.billtype_id";
			data = dao.findBySql(sql);
			return data;
		} catch (Exception err) {
			throw err;
		}
	}

	/**
	 * 是否归还稽核表里面的没有交出去的数据
	 * 
	 * @param reponseList
	 * @param tableName
	 */
	@Override
	public void gobackDataUpriver(List reponseList, String tableName) throws Exception {
		try {
			if (reponseList != null) {
				for (int i = 0; i < reponseList.size(); i++) {
					XMLData wData = (XMLData) reponseList.get(i);
					// The new row takes the session user's region and MAIN_ID 'main_id'. Its
					// CANUSEDATE is the billterm of the first accredit detail covering the start
					// number, and the insert throws when no detail covers it.
					String w_sql_insert = "insert into untax_billdispatch_area(chr_id,"
							+ "RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,CANUSEDATE) "
							+ "values ( "
							+ "'"
							+ UUIDRandom.generate()
							+ "', "
							+ " '"
							+ getRgcodeByUserID()
							+ "',"
							+ " '"
							+ wData.get("untax_billname_id").toString()
							+ "',"
							+ " '"
							+ wData.get("bgn_bill_no").toString()
							+ "',"
							+ " '"
							+ wData.get("end_bill_no").toString()
							+ "',"
							+ " 'main_id',"
							+ " 0,0,"
							+ " '"
							+ ((XMLData) dao
									.findBySql(
											"select billterm from untax_billaccreditprint_detail "
													+ " where "
													+ " "
													+ wData
															.get("bgn_bill_no")
															.toString()
													+ " between  "
													+ " bgn_bill_no and  end_bill_no and "
													+ " billtype_id = '"
													+ wData.get(
															"untax_billname_id")
															.toString() + "'")
									.get(0)).get("billterm").toString() + "')";
					dao.executeBySql(w_sql_insert);
				}
			}
			// joinBillArea runs even when reponseList is null, with the same list and the user's
			// region.
			UnTaxBillAreaVerdict.joinBillArea(tableName, reponseList, dao,
					getRgcodeByUserID(), null, null);
		} catch (Exception err) {
			err.printStackTrace();
			throw err;
		}
	}

	/**
	 * Hands each row's range back through BS_BillPubManage_BO.gobackData, using the row's chr_id
	 * as main_id. Any exception, a null list included, makes it return false, and rows already
	 * handled before the failure stay handled.
	 */
	@Override
	public boolean gobackDataThis(String tableName, List reponseList)
			throws Exception {
		try {
			for (int i = 0; i < reponseList.size(); i++) {
				XMLData xmlData = (XMLData) reponseList.get(i);

				String billType_id = Util.UIValueToDBValue(xmlData
						.get("untax_billname_id"), "");
				String bgn = Util.UIValueToDBValue(xmlData.get("bgn_bill_no"),
						"");
				String end = Util.UIValueToDBValue(
						xmlData.get("end_bill_no"), "");
				String main_id = Util.UIValueToDBValue(xmlData.get("chr_id"),
						"");
				//todo:注意，需要在有效期也变了的情况下，把老的有效期下的数据退回掉
				String canusedate = Util.UIValueToDBValue(
						xmlData.get("canusedate"), "");;
				BS_BillPubManage_BO.gobackData(getRgcodeByUserID(), billType_id,
						tableName, bgn, end, main_id, null,canusedate, dao);

			}
		} catch (Exception err) {
			return false;
		}

		return true;
	}

	/**
	 * Reads the settings of bill name chrid. The outer join on DISPATCH_PRICE_ID keeps the row
	 * when no price exists, leaving the price columns null. It throws when chrid matches no bill
	 * name.
	 */
	@Override
	public XMLData findDataListByBillLength(String chrid) throws Exception {
		XMLData data = null;
		try {
			String sqlp = "select a.canusemonths,a.strict,a.packnum,a.bill_length,a.end_date, b.chr_id,b.measure,b.muls,b.price  from "
					+ "untax_billname a, untax_billprice b "
					+ "where a.DISPATCH_PRICE_ID = b.chr_id (+)  and  "
					+ "a.chr_id ='" + chrid + "'";
			data = (XMLData) dao.findBySql(sqlp).get(0);
			return data;
		} catch (Exception err) {
			throw err;
		}
	}

	/**
	 * Returns the inverse of verdictBillRefrain, checked against the unused, non-deleted rows of
	 * this bill type in untax_billaccreditprint_area.
	 */
	@Override
	public boolean verdictcheckAreaIsUsed(String billType_id, String bill_bgn,
			String bill_end) throws Exception {
		try {
			// untax_billaccreditprint_area
			if (BS_BillPubManage_BO
					.verdictBillRefrain(bill_bgn, bill_end,
							"untax_billaccreditprint_area",
							" and billtype_id = " + "'" + billType_id + "'"
									+ " and " + "is_used=0 and is_deleted=0 ",
							dao)) {
				return false;
			}
			return true;
		} catch (Exception err) {
			throw err;
		}
	}

	/**
	 * Returns the non-deleted details of one bill type. Errors are printed and swallowed, in which
	 * case the result is null.
	 */
	@Override
	public List findDataListByBillType(String chrid) {
		List data = null;
		try {
			String sqlp = "select * from UNTAX_BILLDISPATCH_RETURN_LIST where "
					+ "UNTAX_BILLNAME_ID ='" + chrid + "' and is_deleted=0";
			data = dao.findBySql(sqlp);
		} catch (Exception err) {
			err.printStackTrace();
		}
		return data;
	}

	/**
	 * 统计单据工作流
	 * 
	 * @return
	 * @throws Exception
	 */
	@Override
	public XMLData getTask(String module_id) throws Exception {
		XMLData data = new XMLData();
		List rs = null;
		try {
			rs = ((IWorkFlowNew) SessionUtil
					.getServerBean("sys.workFlowService"))
					.getModuleAllTasksStatInfo(SessionUtil.getUserInfoContext()
							.getUserID(), SessionUtil.getUserInfoContext()
							.getRoleID(), module_id);
			// INPUT --新增 CHECK --审核 DEL --作废 EDIT --修改 PRINT --打印 ;
			// 查询当前登录用户下的任务
			for (int i = 0; rs != null && i < rs.size(); i++) {
				FWFLogDTO dto = (FWFLogDTO) rs.get(i);
				data.put(dto.getStatus_code(), dto.getNum());
			}
			return data;
		} catch (Exception e) {
			Log.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * 审核核心业务
	 * 
	 * @param list
	 * @param moduleId
	 * @param type
	 * @param typeName
	 * @param tableName
	 * @throws Exception
	 */
	@Override
	public void audit(List list, String moduleId, String type,
			String typeName, String tableName, String tableNameList)
			throws Exception {
		try {
			List dtoList = new ArrayList();
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					FVoucherDTO dto = new FVoucherDTO();
					XMLData data = (XMLData) list.get(i);
					dto.setVou_id(data.get("chr_id").toString());
					dtoList.add(dto);
				}
			}

			// 审核接口
			IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil
					.getServerBean("sys.workFlowService");
			// One workflow call covers all rows, so the isEnd checks below see the state after the
			// whole batch has moved.
			workFlow.doBatchAllProcessReturnObj(moduleId, SessionUtil
					.getUserInfoContext().getRoleID(), type, typeName,
					DateTimeUtils.getNowStrDate(), "", tableName,
					tableNameList, dtoList, false, false, false);

			for (int i = 0; i < list.size(); i++) {
				XMLData data = (XMLData) list.get(i);
				// end置为0
				String endSql = "update " + tableNameList
						+ " set isend=0 where CHR_ID =" + "'"
						+ data.get("chr_id").toString() + "'"
						+ " and isend=1";
				dao.executeBySql(endSql);
				// 当前单据是否已审核，当前单据的工作流是否已经结束
				// 审核结束时，置数据的end=1
				if (workFlow
						.isEnd(tableName.toUpperCase(), data.get("chr_id")
								.toString())) {
					// 更新主表,将isEnd置为是
					String sql = "update " + tableNameList
							+ " set isend=1 where CHR_ID =" + "'"
							+ data.get("chr_id").toString() + "'";
					dao.executeBySql(sql);

					// 审核通过后往发票稽核表里面新增发票
					// (todo:这里要考虑一个问题：修改的时候可能只是修改到日期（有效期时长），这时候也是要处理的)
					String listSql = " select b.chr_id, b.untax_billname_id, b.bgn_bill_no, b.end_bill_no, b.printery_id, b.is_province, c.billterm as canusedate "
							+ "from  untax_billdispatch_return_list b,untax_billaccreditprint_detail c "
							+ " where b.is_deleted=0 and "
							+ "  b.bgn_bill_no between c.bgn_bill_no  and c.end_bill_no and c.is_deleted=0   "
							+ " and "
							+ "  b.untax_billname_id = c.billtype_id"
							+ " and  "
							+ " b.main_id='"
							+ data.get("chr_id").toString()
							+ "' and b.is_deleted=0";

					List mxData = dao.findBySql(listSql);
					for (int j = 0; j < mxData.size(); j++) {
						XMLData mxxm = (XMLData) mxData.get(j);
						// Any area row with exactly this start, end and type is removed before the
						// insert, so auditing the same voucher again does not create a duplicate
						// range.
						String delsql = "delete from untax_billaccreditprint_area "
								+ "where  is_deleted=0  "
								+ "and  bgn_bill_no =to_number('"
								+ mxxm.get("bgn_bill_no").toString()
								+ "') "
								+ "and end_bill_no=to_number('"
								+ mxxm.get("end_bill_no").toString()
								+ "') "
								+ "  and  billType_id='"
								+ mxxm.get("untax_billname_id").toString() + "' ";

						dao.executeBySql(delsql);

						// The region comes from the voucher's own editor_id, and MAIN_ID is the
						// voucher key, which ties the area row back to this voucher.
						String insql = "insert into untax_billaccreditprint_area "
								+ "(CHR_ID,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,CANUSEDATE,printery_id ,is_province ) values ("
								+ ""
								+ "'"
								+ UUIDRandom.generate()
								+ "',"
								+ ""
								+ "'"
								+ getRgCodeByGuid(data.get("editor_id")
										.toString())
								+ "',"
								+ "'"
								+ mxxm.get("untax_billname_id").toString()
								+ "',"
								+ "'"
								+ mxxm.get("bgn_bill_no").toString()
								+ "',"
								+ "'"
								+ mxxm.get("end_bill_no").toString()
								+ "',"
								+ "'"
								+ data.get("chr_id").toString()
								+ "',"
								+ "0,0,"
								+ "'"
								+ mxxm.get("canusedate").toString()
								+ "'," + "'"
								+ mxxm.get("printery_id").toString() + "',"
								+ "'" + mxxm.get("is_province").toString()
								+ "')";

						dao.executeBySql(insql);
					}
					// The query is run again for the merge, so joinBillArea receives the same
					// detail rows that were just inserted.
					UnTaxBillAreaVerdict.joinBillArea(
							"untax_billaccreditprint_area", dao
									.findBySql(listSql), dao,
							getRgcodeByUserID(), null, null);

				}
			}
		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * 是否区间已经存在
	 * 
	 * @param bgn
	 *            bgn
	 * @param end
	 *            end
	 * @param chrid
	 *            chrid
	 * @param billType
	 *            billType
	 * @return boolean
	 */
	@Override
	public boolean verdictAreaIsUsed(String bgn, String end, String chrid,
			String billType) throws Exception {
		try {
			String whereSql = " and chr_id "
					+ " not in   ( select chr_id from UNTAX_BILLDISPATCH_RETURN_LIST where main_id='"
					+ chrid
					+ "')"
					+ "  and UNTAX_BILLNAME_ID ='"
					+ billType + "'  and is_deleted=0 ";
			return BS_BillPubManage_BO.verdictBillRefrain(bgn, end,
					"UNTAX_BILLDISPATCH_RETURN_LIST ", whereSql, dao);
		} catch (Exception err) {
			err.printStackTrace();
			throw err;
		}
	}
	/** 根据地区主键guid得到地区code
    *
    */
	public String getRgCodeByGuid(String guid) {
       String str_rgcode = "";
       try {
           String sql = "select * from ele_region where chr_id ='" + guid + "'";
           List list = dao.findBySql(sql);
           if (list != null && list.size() > 0) {
               for (int i = 0; i < list.size(); i++) {
                   XMLData xmldata_sel = (XMLData) list.get(i);
                   // 取第一条记录的地区代码
                   str_rgcode = xmldata_sel.get("chr_code").toString();
                   break;
               }
           }

       } catch (Exception err) {
           err.printStackTrace();
       }
       return str_rgcode;

   }
   
   /**
	 * 取得一个地区的所有纳入指定发票的区间信息
	 * 
	 * @param rg_code
	 *            地区id
	 * @param billType_id
	 *            发票id
	 * @param tableName
	 *            表名
	 * @param bgn
	 *            起始号
	 * @param end
	 *            截止号
	 * @param canusedate 有效期时长
	 * @return List
	 */
	@Override
	public List getAllAreaInfo(String rg_code, String billType_id,
			String tableName, String bgn, String end,String canusedate) throws Exception {
		List list_allAreaInfo = null;
		try {
			list_allAreaInfo = UnTaxBillAreaVerdict.getAllAreaInfo(rg_code,
					billType_id, tableName, bgn, end, null,canusedate, dao);
			return list_allAreaInfo;

		} catch (Exception err) {
			throw err;
		}
	}
	// 把POJO转成MAP
		private XMLData convertPOJOToMap(Object bgd) {
			XMLData xmlData = new XMLData();
			try {
				Map map = org.apache.commons.beanutils.PropertyUtils
						.describe(bgd);
				if (!map.isEmpty() && map.size() > 0) {
					java.util.Iterator it = map.entrySet().iterator();
					while(it.hasNext())
				    {
						java.util.Map.Entry entry=(java.util.Map.Entry)it.next();
				        xmlData.put(entry.getKey().toString().toLowerCase(), entry.getValue());
				    }
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return xmlData;
		}
		/**
		 * 根据价格表ID取得产品信息
		 */
		public XMLData findDataListByPrice(String chrid) {
			XMLData data = null;
			try {
				String sqlp = "select price as price,measure,muls  from UNTAX_BILLPRICE where chr_id ='"
						+ chrid + "'";
				data = (XMLData) dao.findBySql(sqlp).get(0);
			} catch (Exception err) {
				err.printStackTrace();
			}
			return data;
		}

		/**
		 * 判断产品表与稽核表是否有交叉的
		 * 
		 * @param rg_code
		 * @param billType_id
		 * @param tableName
		 * @param bgn
		 * @param end
		 * @param temp
		 * @param canusedate 有效期时长
		 * @return
		 * @throws Exception
		 */
		@Override
		public boolean judgeAreaInfo(String rg_code, String billType_id,
				String tableName, String bgn, String end, List temp,String canusedate)
				throws Exception {
			try {
				String sql = "select billtype_id, bgn_bill_no,end_bill_no,rg_code,canusedate from "
						+ tableName
						+ " where billtype_id = "
						+ "'"
						+ billType_id
						+ "' "
						+ "and rg_code ="
						+ "'" + rg_code + "' and is_used=0 and is_deleted=0" +
								" and canusedate = '"+canusedate+"' ";
				List one = dao.findBySql(sql);

				// Both lists are passed through the same key mapping before Util.unieInterzone
				// merges them. Reassigning temp here does not change which list the caller holds.
				one = Util.XMLDataKeyToOtherKey(one, "untax_billname_id",
						"billtype_id");
				temp = Util.XMLDataKeyToOtherKey(temp,
						"untax_billname_id", "billtype_id");
				one = Util.unieInterzone(one, temp);
				return Util.judgeTwoAreaSamenessByArea(one, bgn, end);
			} catch (Exception err) {
				err.printStackTrace();
				return false;
			}

		}
		public GeneralDAO getDao() {
			return dao;
		}

		public void setDao(GeneralDAO dao) {
			this.dao = dao;
		}

		/**
		 * 从发票申领明细表中，根据发票起始号(和发票种类)，判断发票所属是否印刷厂，如果是则带出印刷厂信息
		 * 
		 * @param xmlDb
		 * @return
		 * @throws Exception
		 */
		public XMLData findPrinteryAndIsProvinceById(XMLData xmlDb)
				throws Exception {
			try {

				String sSql = "select a.printery_id,b.is_finance is_province from untax_billaccreditprint a,"
						+ "untax_billaccreditprint_detail b"
						+ " where to_number("
						+ xmlDb.get("bgn_bill_no")
						+ ") between b.bgn_bill_no and b.end_bill_no "
						+ " and b.billtype_id='"
						+ xmlDb.get("untax_billname_id")
						+ "' and a.is_deleted=0 and a.chr_id=b.main_id";
				xmlDb = (XMLData) dao.findBySql(sSql).get(0);
				return xmlDb;
			} catch (Exception e) {
				throw e;
			}
		}

		/**
		 * 获取当前用户所属地区的GUID
		 * 
		 */
		@Override
		public String getCurrentRgChr_ID() throws Exception {
			try {
				XMLData xmldataDB = null;
		        String strSql = "select chr_id\n"
		                + "  from ele_region a\n"
		                + " where exists (select rg_code1\n"
		                + "          from rg_user b\n"
		                + "         where chr_id = '"
		                + SessionUtil.getUserInfoContext().getUserID()
		                + "'\n"
		                + "           and a.chr_code = b.rg_code1)";
		        List listDB = dao.findBySql(strSql);
		        if (listDB == null || listDB.size() <= 0) {
		            return null;
		        } else {
		            xmldataDB = (XMLData) listDB.get(0);
		            return xmldataDB.get("chr_id").toString();
		        }
			} catch (Exception e) {
				throw e;
			}
		}
}
