/*
 * Keeps document records for bill number ranges: one header row, its detail rows, a workflow
 * record for each header, and the free-range tables untax_billreceive_AREA and
 * untax_billinstore_area. saveorUpdateKindData writes the header, returns earlier ranges with
 * gobackDataUpriver, then saves each detail and splits the matching receive range. audit moves
 * headers through the workflow and, at the end node, copies their detail ranges into
 * untax_billinstore_area. deleteByName soft-deletes a header and hands its ranges back. Most
 * queries are limited to the region code that getRgcodeByUserID looks up for the session user, and
 * every database call needs the dao injected through setDao first.
 */
package com.milatec.untax.billinstoremanage.bs;

import com.milatec.pf.rule.FVoucherDTO;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.pf.workflow.dto.FWFLogDTO;
import com.milatec.pf.workflow.interfaces.IWorkFlowNew;
import com.milatec.untax.billinstoremanage.ibs.IBS_BillInStrReturn;
import com.milatec.untax.billpubmanage.bs.BS_BillPubManage_BO;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.UnTaxBillAreaVerdict;
import com.milatec.untax.util.UnTaxWorkFlow;
import com.milatec.untax.util.Util;
import com.milatec.untax.util.ibs.IBS_BillInterface;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mappingfiles.untax.UntaxBillinstoreList;
import mappingfiles.untax.UntaxBillputapply;

import org.apache.commons.beanutils.PropertyUtils;

public class BS_BillInStrReturn_BO implements IBS_BillInStrReturn {
	/**
	 * Shared by every method for SQL and mapped saves; it stays null until setDao is called, so
	 * any query before that fails.
	 */
	private GeneralDAO dao = null;
	/**
	 * Passed as table_name in the header map so dao.saveorUpdate knows which mapping to persist;
	 * the next constant does the same for detail rows.
	 */
	private final static String UNTAX_BILLINDEPOTAAPPLY_CLASS = "mappingfiles.untax.UntaxBillinstrReturn";
	private final static String UNTAX_BILLINDEPOTAAPPLYLIST_CLASS = "mappingfiles.untax.UntaxBillinstrReturnList";
	/**
	 * Key column name passed to the workflow service by getTaskWithRightBySql to build the rights
	 * clause.
	 */
	private static String TABLE_ID = "CHR_ID";

	public boolean saveorUpdateKindData(XMLData retData, String method, List list, List list_del, String module_id,
			List tempList) throws Exception {
		try {
			// 入库
			XMLData billData = new XMLData();
			UntaxBillputapply UntaxBillputapply = new UntaxBillputapply();
			// The map starts from the bean's readable properties with lowercased keys, so every
			// mapped column has a key before the puts below overwrite the ones this method sets.
			billData = convertPOJOToMap(UntaxBillputapply);
			// 生成guid
			String guid = UUIDRandom.generate();
			if (method.equals("update") || method.equals("del")) {
				guid = (String) retData.get("guid");
			}
			// If no region row exists for the user, the empty string comes back and the method
			// throws before any workflow or table write. The lookup runs twice here, one query
			// each time.
			if (getRgcodeByUserID() == null || getRgcodeByUserID().equals("")) {
				throw new Exception("用户没有对应区划");
			}
			// The workflow call takes a list of vouchers, and only vou_id is set, so the header
			// guid is the sole link between the workflow record and the header row.
			List dtoList = new ArrayList();
			FVoucherDTO dto = new FVoucherDTO();
			dto.setVou_id(guid);
			dtoList.add(dto);
			// 更改工作流
			if (method.equals("update")) {
				IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil.getServerBean("sys.workFlowService");
				// Only "update" sends the EDIT action. Every other method value, "del" included,
				// goes through the INPUT branch below.
				workFlow.doBatchAllProcessReturnObj(module_id, SessionUtil.getUserInfoContext().getRoleID(), "EDIT",
						"修改", DateTimeUtils.getNowStrDate(), "", "UNTAX_BILLINS_RETURN", "UNTAX_BILLINS_RETURN",
						dtoList, false, false, false);

			} else {// 新增工作流
				IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil.getServerBean("sys.workFlowService");
				workFlow.doBatchAllProcessReturnObj(module_id, SessionUtil.getUserInfoContext().getRoleID(), "INPUT",
						"新增", DateTimeUtils.getNowStrDate(), "", "UNTAX_BILLINS_RETURN", "UNTAX_BILLINS_RETURN",
						dtoList, false, false, false);
			}
			// Written back so the caller learns the id of a newly created header.
			retData.put("chr_id", guid);

			// Map keys follow the lowercased bean property names (no underscores), while retData
			// uses underscored UI keys, so each field is copied by hand.
			billData.put("chrid", guid);
			billData.put("table_name", UNTAX_BILLINDEPOTAAPPLY_CLASS);
			billData.put("setyear", SessionUtil.getUserInfoContext().getSetYear());
			billData.put("createdate", DateTimeUtils.getNowStrTime());// 建立日期
			billData.put("latestopdate", DateTimeUtils.getNowStrTime()); // 最后操作日期
			billData.put("rgcode", getRgcodeByUserID()); // 区划
			billData.put("isdeleted", "0");
			billData.put("billserialno", retData.get("billserial_no"));
			billData.put("createuser", SessionUtil.getUserInfoContext().getUserID()); // 创建人员
			billData.put("makeshandate", DateTimeUtils.getNowStrDate()); // 制单日期
			billData.put("enid", retData.get("en_id"));
			billData.put("untaxbillputtypeid", retData.get("untax_billputtype_id"));
			billData.put("untaxbillsourceid", retData.get("untax_billsource_id"));
			billData.put("deliverno", retData.get("deliver_no"));
			billData.put("remark", retData.get("remark"));
			billData.put("instoredate", retData.get("instore_date")); // 入库日期
			// Header is saved before the range work so the detail rows below can point at it
			// through mainid.
			dao.saveorUpdate(billData);
			// The rows in tempList are handed back to untax_billreceive_AREA before the new detail
			// rows split it again. The key mapping has to leave untax_billname_id on each row,
			// because gobackDataUpriver reads that key along with bgn_bill_no and end_bill_no.
			this.gobackDataUpriver(Util.XMLDataKeyToOtherKey(tempList, "billtype_id", "untax_billname_id"),
					"untax_billreceive_area");

			if (list != null) {
				if (list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						XMLData pData = new XMLData();
						UntaxBillinstoreList UntaxBillinstoreList = new UntaxBillinstoreList();
						pData = convertPOJOToMap(UntaxBillinstoreList);

						// 保存list的数据，有一行保存list数据
						XMLData lData = (XMLData) list.get(i);
						// Rows without a bill name id are skipped entirely: no detail save and no
						// range change.
						if (lData.get("untax_billname_id") != null && !lData.get("untax_billname_id").equals("")) {
							// An existing chr_id is kept so the save updates that row. Otherwise a
							// new guid makes it an insert.
							String guid_list = UUIDRandom.generate();
							if (lData.get("chr_id") != null && !lData.get("chr_id").toString().equals("")) {
								guid_list = lData.get("chr_id").toString();
							}
							// Stored back on the row so the caller's list carries the id that was
							// saved.
							lData.put("chr_id", guid_list);
							pData.put("chrid", guid_list);
							pData.put("table_name", UNTAX_BILLINDEPOTAAPPLYLIST_CLASS);
							pData.put("isdeleted", "0");
							pData.put("untaxbillnameid",
									lData.get("untax_billname_id") == null ? "" : lData.get("untax_billname_id").toString());
							pData.put("untaxbillpriceid",
									lData.get("untax_billprice_id") == null ? "" : lData.get("untax_billprice_id").toString());
							// Missing numeric fields default to the text "0" instead of null.
							pData.put("measure", lData.get("measure") == null ? "0" : lData.get("measure").toString());
							pData.put("muls", lData.get("muls") == null ? "0" : lData.get("muls").toString());
							// Price is parsed with a 0.0 fallback and turned back into text, so a
							// value of 12.5 is stored as "12.5".
							pData.put("price", Util.ObjToFloat(lData.get("price"), 0.0) + "");
							pData.put("bgnbillno", lData.get("bgn_bill_no") == null ? "0" : lData.get("bgn_bill_no").toString());
							pData.put("endbillno", lData.get("end_bill_no") == null ? "0" : lData.get("end_bill_no").toString());
							pData.put("storenum", lData.get("store_num") == null ? "0" : lData.get("store_num").toString());
							pData.put("money", lData.get("money") == null ? "0" : lData.get("money").toString());
							pData.put("remark", lData.get("remark"));
							// Ties every detail row to the header guid chosen above.
							pData.put("mainid", guid);
							pData.put("booknum", Util.UIValueToDBValue(lData.get("booknum"), "1"));

							// After the save, the receive ranges covering this row are looked up.
							// bgn_bill_no, end_bill_no and canusedate are read with toString, so a
							// row missing any of them throws NullPointerException here.
							dao.saveorUpdate(pData);
							// 处理收款到退入标志*******************************************************************
							List fList = getAllAreaInfo("", lData.get("untax_billname_id").toString(),
									"untax_billreceive_AREA", lData.get("bgn_bill_no").toString(), lData.get("end_bill_no").toString(),
									lData.get("canusedate").toString());
							// 收款区间
							List tList = (List) fList.get(1);
							// Element 1 of the area result lists receive rows, and each one is
							// deleted by its chr_id.
							for (int j = 0; j < tList.size(); j++) {
								XMLData tData = (XMLData) tList.get(j);
								String t_sql_update = "delete untax_billreceive_AREA "
										+ " where chr_id='" + tData.get("chr_id").toString() + "' ";
								dao.executeBySql(t_sql_update);
							}
							List wList = (List) fList.get(2);
							// Element 2 lists leftover pieces, and each is inserted as a new
							// receive row with IS_USED and IS_DELETED set to 0, using the region,
							// bill type, bounds, user and canusedate carried on the piece.
							for (int j = 0; j < wList.size(); j++) {
								XMLData wData = (XMLData) wList.get(j);
								String w_sql_insert = "insert into untax_billreceive_AREA(chr_id,"
										+ "RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID," + "IS_USED,IS_DELETED,USER_ID"
										+ " ,CANUSEDATE" + ") values ( '" + UUIDRandom.generate() + "', " + " '"
										+ wData.get("rg_code").toString() + "'," + " '"
										+ wData.get("untax_billname_id").toString() + "'," + " '" + wData.get("bgn").toString() + "',"
										+ " '" + wData.get("end").toString() + "'," + " 'main_id'," + " 0,0," + " '"
										+ wData.get("user_id").toString() + "'," + " '" + wData.get("canusedate").toString() + "')";
								dao.executeBySql(w_sql_insert);
							}
						}
					}
				}
			}
			// 针对删除list的处理
			if (list_del != null) {
				if (list_del.size() > 0) {
					// Removals run only after all saves and range splits in this call. Rows
					// without chr_id are ignored, and matching detail rows are hard-deleted.
					for (int i = 0; i < list_del.size(); i++) {
						XMLData data = (XMLData) list_del.get(i);
						if (data.get("chr_id") != null) {
							String sql_del = "delete from  UNTAX_BILLINS_RETURN_LIST " + " where chr_id='"
									+ data.get("chr_id").toString() + "'";
							dao.executeBySql(sql_del);
						}
					}
				}
			}

		} catch (Exception e) {
			// Rethrown as is. The true result therefore means every step finished.
			throw e;
		}
		return true;
	}

	/**
	 * 获得区域信息
	 * 
	 * @return
	 * @throws Exception 
	 */
	public List getAllAreaInfo(String rg_code, String billType_id, String tableName, String bgn, String end, String canusedate)
			throws Exception {
		List list_allAreaInfo = null;
		try {
			// The rg_code argument is ignored: the session user's region and user id are passed
			// instead, with null in the slot after end.
			list_allAreaInfo = UnTaxBillAreaVerdict.getAllAreaInfo(getRgcodeByUserID(), billType_id, tableName, bgn, end, null, SessionUtil
					.getUserInfoContext().getUserID(), canusedate, dao);
		} catch (Exception err) {
			throw err;
		}
		return list_allAreaInfo;
	}

	/**
	 * 审批
	 * 
	 * @throws Exception
	 */
	public void audit(List list, String moduleId, String type, String typeName, String tableName, String tableNameList) throws Exception {
		try {
			// One voucher per row id. A null or empty list gives an empty batch, but a null list
			// then fails at the second loop with NullPointerException.
			List dtoList = new ArrayList();
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					FVoucherDTO dto = new FVoucherDTO();
					XMLData data = (XMLData) list.get(i);
					dto.setVou_id(data.get("chr_id").toString());
					dtoList.add(dto);
				}
			}
			// 更改工作流
			IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil.getServerBean("sys.workFlowService");
			// The workflow action runs first, so the isEnd check below sees the state after this
			// step.
			workFlow.doBatchAllProcessReturnObj(moduleId, SessionUtil.getUserInfoContext().getRoleID(), type, typeName, DateTimeUtils
					.getNowStrDate(), "", tableName, tableNameList, dtoList, false, false, false);
			IBS_BillInterface billInterface = (IBS_BillInterface) SessionUtil.getServerBean("UnTax.BillInterface_Service");
			for (int i = 0; i < list.size(); i++) {
				XMLData data = (XMLData) list.get(i);
				// 修改list表都不是末节点
				String endSql = "update " + tableNameList + " set isend=0 where CHR_ID ='" + data.get("chr_id").toString() + "'"
						+ " and isend=1";
				dao.executeBySql(endSql);
				// 查找末节点
				if (workFlow.isEnd(tableName.toUpperCase(), data.get("chr_id").toString())) {
					// 末节点
					String sql = "update " + tableNameList + " set isend=1 where CHR_ID ='" + data.get("chr_id").toString() + "'";
					// At the end node, isend is first cleared and then set to 1, so only rows
					// whose workflow has finished keep the flag.
					dao.executeBySql(sql);
					// Each detail row is paired with the print record whose range holds its begin
					// number for the same bill type, and that record's billterm becomes
					// canusedate. Detail rows without such a print record are left out.
					String listSql = " select b.chr_id, b.untax_billname_id, b.bgn_bill_no, b.end_bill_no, c.billterm as canusedate"
							+ " from "
							+ " UNTAX_BILLINS_RETURN_list b,untax_billaccreditprint_detail c "
							+ " where b.is_deleted=0 and  "
							+ " b.bgn_bill_no between c.bgn_bill_no "
							+ " and c.end_bill_no and c.is_deleted=0   "
							+ " and   b.untax_billname_id = c.billtype_id "
							+ " and   b.main_id='" + data.get("chr_id").toString() + "' " + "and b.is_deleted=0";

					// 审批完毕后进行入区操作
					List mxData = dao.findBySql(listSql);
					for (int j = 0; j < mxData.size(); j++) {
						XMLData mxxm = (XMLData) mxData.get(j);
						// Each approved range is added to the in-store area as free (is_used 0)
						// under the user's region, with MAIN_ID set to the header id.
						String insql = "insert into untax_billinstore_area (CHR_ID,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,canusedate) values ('"
								+ UUIDRandom.generate() + "'," + "'" + getRgcodeByUserID() + "'," + "'"
								+ mxxm.get("untax_billname_id").toString() + "'," + "'" + mxxm.get("bgn_bill_no").toString() + "',"
								+ "'" + mxxm.get("end_bill_no").toString() + "'," + "'" + data.get("chr_id").toString() + "',0,0,"
								+ "'" + mxxm.get("canusedate").toString() + "')";
						dao.executeBySql(insql);

						// 删除入区表，回退数据
						String deleteSql = "delete from untax_billinstore_area where is_used=1 " + "and rg_code = '"
								+ getRgcodeByUserID() + "' " + " and  " + mxxm.get("bgn_bill_no").toString() + " >= bgn_bill_no  and "
								+ mxxm.get("end_bill_no").toString() + " <= end_bill_no ";
						// Removes used in-store rows in this region whose bounds enclose the
						// approved range. For example, returning 1001–1050 deletes a used row
						// 1000–1100. The numbers are unquoted, so the comparison is numeric.
						dao.executeBySql(deleteSql);
					}
					// Merges the freshly inserted ranges with their neighbours; the two trailing
					// arguments are null.
					UnTaxBillAreaVerdict.joinBillArea("untax_billinstore_area", mxData, dao, getRgcodeByUserID(), null, null);
				}
			}

		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 根据名字查找物品的信息
	 * 
	 * @return
	 * @throws Exception
	 */
	public List findDataByName(int pageIndex, int pageRows, String date1, String date2, String billType, String audit, String module_id,
			String status, String[] all_status, XMLData condSql) throws Exception {
		List data = null;
		// 摘要
		String str_date1 = "";
		String str_date2 = "";
		String str_billType = "";
		String str_audit = "";
		// 传递变量
		str_date1 = date1;
		str_date2 = date2;
		str_billType = billType;
		str_audit = audit;
		// The join to sys_user replaces the creator id with the user name. Only non-deleted
		// headers of the user's region are listed.
		String sql_p = "select A.SET_YEAR,A.CHR_ID,A.CREATE_DATE ,A.LATEST_OP_DATE,A.BILLSERIAL_NO,A.EN_ID,A.UNTAX_BILLPUTTYPE_ID,A.UNTAX_BILLSOURCE_ID,A.DELIVER_NO,A.ORDER_NUM,A.REMARK ,A.instore_date ,B.user_name as create_user " + " from UNTAX_BILLINS_RETURN A ,sys_user B where A.create_user=B.user_id ";
		sql_p += " and A.IS_DELETED =0 and rg_code='" + getRgcodeByUserID() + "' ";
		// 制单日期
		if (str_date1 != null && !str_date1.equals("")) {
			// With both dates the range is inclusive (between). With only a start date the filter
			// is strictly after it.
			if (str_date2 != null && !str_date2.equals("")) {
				sql_p += "and A.MAKE_SHAN_DATE between  '" + str_date1 + "' and '" + str_date2 + "' ";
			} else {
				sql_p += "and A.MAKE_SHAN_DATE >'" + str_date1 + "' ";
			}
		} else {
			// With only an end date the filter is strictly before it.
			if (str_date2 != null && !str_date2.equals("")) {
				sql_p += "and A.MAKE_SHAN_DATE <'" + str_date2 + "' ";
			}
		}
		if (billType != null && !billType.equals("")) {
			sql_p += "and A.UNTAX_BILLPUTTYPE_ID ='" + billType + "' ";
		}
		// 审核
		sql_p += UnTaxWorkFlow.getTaskWithRightBySql(module_id, status, all_status, "UNTAX_BILLINS_RETURN", "chr_id", "A");
		// The workflow rights clause is appended before ordering; it refers to the header through
		// alias A.
		sql_p += " order by  " + " billserial_no  desc, create_date desc ";
		// 得到分页语句
		if (pageIndex == 0) {
			// Page 0 is treated as page 1 so the offset never goes negative.
			pageIndex = 1;
		}
		// Oracle rownum paging: with pageIndex 3 and pageRows 20 it keeps ids 21 through 60 only
		// if… no, ids greater than 40 and at most 60, which is rows 41 to 60.
		String sql = "select p.* from (select rownum as id, q.* from (" + sql_p + " ) q) p" + " where p.id>" + (pageIndex - 1) * pageRows + " and p.id<=" + pageIndex
				* pageRows;

		// 得到查询语句条数
		String countSql = "select count(*) from (" + sql_p + " ) p";
		// The count uses the unpaged query, so the total covers every matching header, not just
		// this page.
		data = getUntax(sql, countSql);
		return data;
	}

	/**
	 * 根据chr_id删除
	 * 
	 * @return
	 * @throws Exception
	 */
	public boolean deleteByName(XMLData retData) throws Exception {
		try {
			// The header is soft-deleted and its end flag cleared, while the detail rows are
			// removed for good further down.
			String sql = "update UNTAX_BILLINS_RETURN  set is_deleted=1,isend=0  where chr_id='" + retData.get("chr_id").toString()
					+ "'";
			dao.executeBySql(sql);
			// 回退数据
			sql = "select * from UNTAX_BILLINS_RETURN_list where main_id='" + retData.get("chr_id").toString() + "'";
			// Detail rows must be read and returned to the receive area before the hard delete
			// below, or their ranges would be lost.
			gobackDataUpriver(dao.findBySql(sql), "untax_billreceive_area");
			// 硬删除子表
			sql = "delete from  UNTAX_BILLINS_RETURN_list where main_id='" + retData.get("chr_id").toString() + "'";
			dao.executeBySql(sql);
		} catch (Exception err) {
			throw err;
		}
		return true;
	}

	/**
	 * 查询
	 * 
	 * @param sql
	 *            查询语句
	 * @param countSql
	 *            统计查询语句
	 * @return 返回统计数据
	 * @throws Exception
	 */
	public List getUntax(String sql, String countSql) throws Exception {
		// The result has exactly two elements: index 0 holds the total as text and index 1 holds
		// the row list.
		List data = new ArrayList();
		List rs = null;
		List count = null;
		int totalCount = 0;
		try {
			// 得到查询语句
			rs = dao.findBySql(sql);
			// 查询语句有效
			if (countSql != null && !countSql.equalsIgnoreCase("")) {
				// 得到统计语句
				count = dao.findBySql(countSql);
				// 得到统计数量
				totalCount = Integer.valueOf(((HashMap) count.get(0)).get("count(*)").toString());
			}
			// With no countSql the total stays "0", even when rows came back.
			data.add(0, "" + totalCount + "");
			data.add(1, rs);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return data;
	}

	/**
	 * 根据收据编号进行查找
	 * 
	 * @return
	 * @throws Exception
	 */
	public boolean findDataById(String chrid) throws Exception {
		try {
			// Despite the parameter name, the value is matched against BILLSERIAL_NO. Quotes are
			// doubled, so the result is true only when a non-deleted header already uses that
			// serial number.
			String sql = "select BILLSERIAL_NO from UNTAX_BILLINS_RETURN where BILLSERIAL_NO ='" + chrid.replace("'", "''")
					+ "' and is_deleted=0";
			List data = dao.findBySql(sql);
			if (data == null || data.size() <= 0) {
				return false;
			}
		} catch (Exception err) {
			throw err;
		}
		return true;
	}

	/**
	 * 根据主表id查找明细信息
	 * 
	 * @return
	 * @throws Exception
	 */
	public List findDataListByName(String chrid) throws Exception {
		List data = null;
		try {
			// Each detail row is joined to its bill name (code and name joined with a space), its
			// header for rg_code, and the print record containing its begin number for canusedate.
			// Rows that fail any join are not returned.
			String sql = " select A.CHR_ID,"
					+ " A.MAIN_ID ,A.UNTAX_BILLNAME_ID,A.UNTAX_BILLPRICE_ID,B.chr_code||' '||B.chr_name as untax_billname,A.MEASURE,A.MULS,A.PRICE,A.BGN_BILL_NO,A.END_BILL_NO,A.STORE_NUM,A.REMARK,A.MONEY"
					+ " ,B.bill_length ,A.booknum,B.strict, C.rg_code,D.billterm as canusedate   from UNTAX_BILLINS_RETURN_LIST A ,UNTAX_BILLNAME B ,UNTAX_BILLINS_RETURN C,untax_billaccreditprint_detail D where A.MAIN_ID='"
					+ chrid
					+ "' and "
					+ " A.is_deleted=0 "
					+ " and A.UNTAX_BILLNAME_ID = B.CHR_ID "
					+ " and A.main_id = c.chr_id "
					+ " and A.bgn_bill_no between d.bgn_bill_no and d.end_bill_no and d.is_deleted=0  "
					+ " and A.untax_billname_id = d.billtype_id --and d.is_finance=0";
			data = dao.findBySql(sql);
		} catch (Exception err) {
			throw err;
		}
		return data;
	}

	/**
	 * POJO转XMLData
	 * 
	 * @return
	 */
	private XMLData convertPOJOToMap(Object bgd) {
		XMLData xmlData = new XMLData();
		try {
			// PropertyUtils.describe returns every readable property, getClass included, so the
			// map also gets a "class" key.
			Map map = PropertyUtils.describe(bgd);
			if (!(map.isEmpty()) && map.size() > 0) {
				Iterator it = map.entrySet().iterator();
				Map.Entry entry = null;
				while (it.hasNext()) {
					entry = (Map.Entry) it.next();
					// Keys are lowercased so that callers can put the lowercase column names over
					// them.
					xmlData.put(entry.getKey().toString().toLowerCase(), entry.getValue());
				}
			}
		} catch (Exception e) {
			// Any failure is only printed, and an empty map is returned.
			e.printStackTrace();
		}
		return xmlData;
	}

	/**
	 * 填写票据后自动添加所有数据
	 * 
	 * @return
	 */
	public XMLData findDataListByBillLength(String chrid) {
		XMLData data = null;
		try {
			// The (+) outer join keeps the bill name row even without an in-store price, in which
			// case the price columns come back null.
			String sqlp = "select  a.strict,a.bill_length,a.end_date, b.chr_id,b.measure,b.muls,b.price,a.packnum  from untax_billname a, untax_billprice b where a.INSTORE_PRICE_ID = b.chr_id (+)  and  a.chr_id ='"
					+ chrid + "'";
			// An unknown id gives an empty result, and get(0) throws. The exception is caught, so
			// the method returns null.
			data = ((XMLData) dao.findBySql(sqlp).get(0));
		} catch (Exception err) {
			err.printStackTrace();
		}
		return data;
	}

	/**
	 * 判定票据是否被录入过 返回 true 被用过 返回false 没有用过
	 * 
	 * @throws Exception
	 */
	public boolean verdictAreaIsUsed(String bgn, String end, String chrid, String billType) throws Exception {
		try {
			// The current header's own detail rows are excluded, so editing a document does not
			// clash with its own saved ranges. Only non-deleted rows of the same bill type are
			// compared.
			String whereSql = " and chr_id  not in   ( " + "select chr_id from UNTAX_BILLINS_RETURN_list where main_id='" + chrid
					+ "')" + " and  untax_billname_id='" + billType + "' and is_deleted=0 ";
			return BS_BillPubManage_BO.verdictBillRefrain(bgn, end, "UNTAX_BILLINS_RETURN_list ", whereSql, dao);
		} catch (Exception err) {
			err.printStackTrace();
			throw err;
		}
	}

	/**
	 * 根据价格进行查询
	 * 
	 * @return
	 */
	public XMLData findDataListByPrice(String chrid) {
		XMLData data = null;
		try {
			String sqlp = "select price as price,measure,muls  from UNTAX_BILLPRICE where chr_id ='" + chrid + "'";
			// Like findDataListByBillLength, an unknown price id yields null rather than an
			// exception.
			data = ((XMLData) dao.findBySql(sqlp).get(0));
		} catch (Exception err) {
			err.printStackTrace();
		}
		return data;
	}

	/**
	 * 获得权限
	 * 
	 * @return
	 * @throws Exception
	 */
	public XMLData getTask(String module_id) throws Exception {
		XMLData data = new XMLData();
		List rs = null;
		try {
			rs = ((IWorkFlowNew) SessionUtil.getServerBean("sys.workFlowService")).getModuleAllTasksStatInfo(SessionUtil
					.getUserInfoContext().getUserID(), SessionUtil.getUserInfoContext().getRoleID(), module_id);
			for (int i = 0; rs != null && i < rs.size(); i++) {
				FWFLogDTO dto = (FWFLogDTO) rs.get(i);
				// Builds a map from workflow status code to the number of tasks in that status for
				// the user, role and module. A null result leaves it empty.
				data.put(dto.getStatus_code(), dto.getNum());
			}
		} catch (Exception e) {
			Log.error(e.getMessage());
			throw e;
		}
		return data;
	}

	/**
	 * 获得所有的区域信息
	 * 
	 * @throws Exception
	 * @return
	 */
	public List getAllAreaInfoAll(String rg_code, String billType_id, String tableName, String bgn, String end) throws Exception {
		List list_allAreaInfo = null;
		try {
			// The rg_code argument is ignored. Passing null as en_id means no en_id filter is
			// added in the area lookup.
			list_allAreaInfo = this.getAllAreaInfo(getRgcodeByUserID(), billType_id, tableName, bgn, end, null, dao);
		} catch (Exception err) {
			// Errors are only printed, so the caller gets null.
			err.printStackTrace();
		}
		return list_allAreaInfo;
	}

	/**
	 * 判断区域是否可用
	 * 
	 * @param rg_code
	 * @param billType_id
	 * @param tableName
	 * @param bgn
	 * @param end
	 * @throws Exception
	 * @return
	 * @返回true 标识能够领用 此区域 false 标识所要请领的区域不可用
	 */
	public boolean judgeAreaInfo(String rg_code, String billType_id, String tableName, String bgn, String end, List temp)
			throws Exception {
		try {
			// Loads the free, non-deleted ranges of one bill type in the user's region. The
			// rg_code argument is not used.
			String sql = "select billtype_id, bgn_bill_no,end_bill_no,rg_code from " + tableName + " where billtype_id = '"
					+ billType_id + "' and rg_code ='" + getRgcodeByUserID() + "' and is_used=0 and is_deleted=0";
			List one = dao.findBySql(sql);
			one = Util.XMLDataKeyToOtherKey(one, "untax_billname_id", "billtype_id");
			// Reassigning temp changes only the local copy; the caller's list variable still
			// refers to its original list.
			temp = Util.XMLDataKeyToOtherKey(temp, "untax_billname_id", "billtype_id");
			// The stored ranges and the caller's pending ranges are combined, and each result row
			// is printed to standard output before the final check.
			one = Util.unieInterzone(one, temp);
			for (int i = 0; i < one.size(); i++) {
				XMLData temps = (XMLData) one.get(i);
				System.out.println("" + (i + 1) + " : " + temps);
			}
			System.out.println(" bgn : " + bgn + ",  end : " + end);
			return Util.judgeTwoAreaSamenessByArea(one, bgn, end);
		} catch (Exception err) {
			// Any exception is printed and turns into false.
			err.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns each row's range to untax_billreceive_AREA as a free entry for the user's region,
	 * then calls the merge rule on tableName.
	 */
	public void gobackDataUpriver(List reponseList, String tableName) {
		try {

			if (reponseList != null) {
				for (int i = 0; i < reponseList.size(); i++) {
					XMLData wData = (XMLData) reponseList.get(i);
					// USER_ID comes from the receiver of the first receive record whose detail
					// range holds the begin number. CANUSEDATE comes from the billterm of the
					// first print record holding it. If either lookup finds nothing, get(0)
					// throws.
					String w_sql_insert = "insert into untax_billreceive_AREA(chr_id,"
							+ "RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID," + "IS_USED,IS_DELETED,USER_ID"
							+ " ,CANUSEDATE" + ") values ( '" + UUIDRandom.generate() + "', " + " '" + getRgcodeByUserID() + "',"
							+ " '" + wData.get("untax_billname_id").toString() + "'," + " '" + wData.get("bgn_bill_no").toString()
							+ "'," + " '" + wData.get("end_bill_no").toString() + "'," + " 'main_id'," + " 0,0," + " '"
							+ ((XMLData) dao.findBySql("select a.receiver from untax_billreceive a ,untax_billreceive_list b where a.chr_id = b.main_id and "
									+ wData.get("bgn_bill_no").toString() + " between b.bgn_bill_no and b.end_bill_no"
									+ " and untax_billname_id = '" + wData.get("untax_billname_id").toString() + "'").get(0)).get(
									"receiver").toString() + "',"
							+ " '"
							+ ((XMLData) dao.findBySql("select billterm from untax_billaccreditprint_detail "
									+ " where  " + wData.get("bgn_bill_no").toString()
									+ " between  bgn_bill_no and  end_bill_no and "
									+ " billtype_id = '" + wData.get("untax_billname_id").toString() + "'").get(0)).get("billterm")
									.toString() + "')";
					dao.executeBySql(w_sql_insert);
				}
			}
			// 加票据的区域融合规则
			UnTaxBillAreaVerdict.joinBillArea(tableName, reponseList, dao, this.getRgcodeByUserID(), null, SessionUtil
					.getUserInfoContext().getUserID());
		} catch (Exception err) {
			err.printStackTrace();
			// Any failure, including the lookups above, is wrapped as RuntimeException, so callers
			// that declare Exception still see it. A null list skips the inserts but still reaches
			// the merge call.
			throw new RuntimeException(err);
		}
	}

	/**
	 * Sends each row's range back through BS_BillPubManage_BO.gobackData, with the row's chr_id as
	 * main_id and missing fields defaulted to "".
	 */
	public boolean gobackDataThis(String tableName, List reponseList) throws Exception {
		try {
			// A null list throws here, and that is caught and reported as false.
			for (int i = 0; i < reponseList.size(); i++) {
				XMLData xmlData = (XMLData) reponseList.get(i);
				String billType_id = Util.UIValueToDBValue(xmlData.get("untax_billname_id"), "");
				String bgn = Util.UIValueToDBValue(xmlData.get("bgn_bill_no"), "");
				String end = Util.UIValueToDBValue(xmlData.get("end_bill_no"), "");
				String main_id = Util.UIValueToDBValue(xmlData.get("chr_id"), "");
				String canusedate = Util.UIValueToDBValue(xmlData.get("canusedate"), "");
				// 向领用区间表里面加数据
				BS_BillPubManage_BO.gobackData(this.getRgcodeByUserID(), billType_id, tableName, bgn, end, main_id, null, canusedate, dao);
			}
		} catch (Exception err) {
			// Failure returns false, but rows handled before the failing one have already been
			// written.
			err.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * @return 获得当前用户的对应区划代码
	 * @throws Exception
	 */
	public String getRgcodeByUserID() throws Exception {
		// Every call runs a fresh query, and only the first rg_code1 row counts. No row, or a
		// runtime error, yields "".
		String str_rgcode = "";
		try {
			String str_userid = SessionUtil.getUserInfoContext().getUserID();
			String rgcode_sql = "select rg_code1 from rg_user where chr_id='" + str_userid + "'";
			List list_sel = dao.findBySql(rgcode_sql);

			if (list_sel == null || list_sel.size() <= 0) {
				return str_rgcode;
			}

			for (int i = 0; i < list_sel.size(); i++) {
				XMLData xmldata_sel = (XMLData) list_sel.get(i);
				str_rgcode = xmldata_sel.get("rg_code1").toString();
				break;
			}
			return str_rgcode;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return str_rgcode;
		}
	}

	/**
	 * 退入回退数据 状态表
	 * 
	 * @param list
	 * @throws Exception
	 * @return
	 */
	public boolean comebackBillStateList(List list) throws Exception {
		try {
			// For each header, its detail rows are loaded and their state is cancelled through the
			// bill interface service with the "receive" stage.
			for (int i = 0; i < list.size(); i++) {
				XMLData data = (XMLData) list.get(i);
				List inList = dao.findBySql("select * from  UNTAX_BILLINS_RETURN_list where main_id = '" + data.get("chr_id").toString()
						+ "'");
				((IBS_BillInterface) SessionUtil.getServerBean("UnTax.BillInterface_Service")).cancelBillDataState(inList, "receive");
			}
			// Afterwards, every state row with all stage flags at 0 is deleted. This runs across
			// the whole table, not just the headers passed in.
			String sql = "delete from untax_0_bill_state "
					+ " where untax_0_bill_state.instore=0 and untax_0_bill_state.receive=0 and untax_0_bill_state.putsale=0 and untax_0_bill_state.distribute=0 and untax_0_bill_state.report=0 and untax_0_bill_state.inloss=0 and untax_0_bill_state.destoroy=0 and untax_0_bill_state.is_used=0 and untax_0_bill_state.is_deleted=0";
			this.dao.executeBySql(sql);
		} catch (Exception err) {
			throw new Exception("回滚票据状态表中的区间 :" + err.toString());
		}
		return true;
	}

	/**
	 * 根据GUID返回区划代码
	 * 
	 * @param guid
	 */
	public String getRgCodeByGuid(String guid) {
		String str_rgcode = "";
		try {
			// Matches on rg_code_id and returns the first row's rg_code1. No match or any error
			// gives "".
			String sql = "select * from rg_user where rg_code_id ='" + guid + "'";
			List list = dao.findBySql(sql);
			if (list == null || list.size() <= 0) {
				return "";
			}

			for (int i = 0; i < list.size(); i++) {
				XMLData xmldata_sel = (XMLData) list.get(i);
				str_rgcode = xmldata_sel.get("rg_code1").toString();
				break;
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
		return str_rgcode;
	}

	/**
	 * 获得带权限控制的SQL
	 * 
	 * @param module_id
	 * @param status
	 * @return
	 * @throws Exception
	 */
	public String getWfSql(String module_id, String status) throws Exception {
		String sql = null;
		try {
			String sql1 = this.getTaskWithRightBySql(module_id, status, "UNTAX_BILLINS_RETURN");
			// The "@db_link" marker is stripped from the workflow SQL; the pattern has no regex
			// metacharacters, so it is replaced literally.
			sql = sql1.replaceAll("@db_link", "");
		} catch (Exception e) {
			throw e;
		}
		return sql;
	}

	/**
	 * 获得带权限控制的Sql
	 * 
	 * @param moduleId
	 * @param status
	 * @return
	 * @throws Exception
	 */
	public String getTaskWithRightBySql(String moduleId, String status, String table_name) throws Exception {
		String sql = "";
		try {
			// Asks the workflow service for a clause limited to the session role, module and
			// status, keyed on CHR_ID with alias "A".
			sql = ((IWorkFlowNew) SessionUtil.getServerBean("sys.workFlowService")).getTasksBySql(table_name, TABLE_ID, SessionUtil
					.getUserInfoContext().getRoleID(), moduleId, status, "A");
		} catch (Exception e) {
			Log.error(e.getMessage());
			throw e;
		}

		return sql;
	}

	/**
	 * 根据票据的种类查找明细
	 * 
	 * @return
	 */
	public List findDataListByBillType(String chrid) {
		List data = null;
		try {
			// Lists non-deleted detail rows of one bill name across all headers. Errors are
			// printed and give null.
			String sqlp = "select * from UNTAX_BILLINS_RETURN_LIST where UNTAX_BILLNAME_ID ='" + chrid + "' and is_deleted=0";
			data = dao.findBySql(sqlp);
		} catch (Exception err) {
			err.printStackTrace();
		}
		return data;
	}

	/**
	 * 获得所属经营公司
	 * 
	 * @return
	 */
	public String getEnByUserID() {
		String str_en = "";
		try {
			String str_userid = SessionUtil.getUserInfoContext().getUserID();
			// Returns the first ien_id linked to the session user, or "" when none exists or the
			// lookup fails.
			String rgcode_sql = "select * from untax_ienusermanage where user_id='" + str_userid + "'";
			List list_sel = dao.findBySql(rgcode_sql);
			if (list_sel == null || list_sel.size() <= 0) {
				return str_en;
			}

			for (int i = 0; i < list_sel.size(); i++) {
				XMLData xmldata_sel = (XMLData) list_sel.get(i);
				str_en = xmldata_sel.get("ien_id").toString();
				break;
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
		return str_en;
	}

	/**
	 * 获得区域信息
	 * 
	 * @throws Exception
	 * @return
	 */
	public List getAllAreaInfo(String rg_code, String billType_id, String tableName, String bgn, String end, String en_id, GeneralDAO dao)
			throws Exception {
		List rList = new ArrayList();
		List nList = new ArrayList();
		List list_returnall = new ArrayList();
		try {
			// Both bounds must be decimal integers; otherwise NumberFormatException is thrown and
			// passed on to the caller.
			BigInteger sBgn = new BigInteger(bgn);
			BigInteger sEnd = new BigInteger(end);
			// Finds free, non-deleted rows of the bill type in the region whose single range holds
			// both bgn and end.
			String w_sql = " select * from " + tableName + ", UNTAX_BILLNAME where BILLTYPE_ID='" + billType_id + "' and "
					+ "UNTAX_BILLNAME.CHR_ID =" + tableName + ".BILLTYPE_ID " + "  and " + tableName + ".IS_USED=0 and " + ""
					+ tableName + ".IS_DELETED=0 " + " and " + bgn + "  between bgn_bill_no and end_bill_no " + " and " + end
					+ "  between bgn_bill_no and end_bill_no" + " and " + tableName + ".rg_code = '" + rg_code + "'";
			// 如果是退入不对经营公司进行相关的判断
			if (en_id != null && !en_id.equals("")) {
				w_sql += " and " + tableName + ".en_id = '" + en_id + "'";
			}

			// 查看是否有这个区域的信息
			String all_sql = " select * from " + tableName + ", UNTAX_BILLNAME where BILLTYPE_ID='" + billType_id + "' and "
					+ "UNTAX_BILLNAME.CHR_ID =" + tableName + ".BILLTYPE_ID " + "  and " + tableName + ".IS_USED=0 and " + ""
					+ tableName + ".IS_DELETED=0 " + " and " + tableName + ".rg_code = '" + rg_code + "'";
			// 如果是退入不对经营公司进行相关的判断
			if (en_id != null && !en_id.equals("")) {
				// The same optional en_id filter applies to the query of all free rows of that
				// type.
				all_sql += " and " + tableName + ".en_id = '" + en_id + "'";
			}

			// Stays "0" unless one free row is found that fully covers the requested range.
			String status = "0";
			List list = dao.findBySql(w_sql);
			List all_list = dao.findBySql(all_sql);
			// 取第一个完整包含所选区间的空闲区域
			for (int i = 0; i < list.size(); i++) {
				// 正确的区域
				XMLData billData = (XMLData) list.get(i);
				BigInteger bill_bgn = new BigInteger(billData.get("bgn_bill_no").toString());
				BigInteger bill_end = new BigInteger(billData.get("end_bill_no").toString());
				// Re-checks the bounds numerically: bill_bgn <= sBgn and sEnd <= bill_end.
				// BigInteger.compareTo returns exactly -1, 0 or 1, so comparing with 1 and -1 is
				// exact.
				if ((sBgn.compareTo(bill_bgn) == 1 || sBgn.compareTo(bill_bgn) == 0)
						&& (sEnd.compareTo(bill_end) == 0 || sEnd.compareTo(bill_end) == -1)) {
					XMLData tData = new XMLData();
					tData.put("bgn", "" + sBgn);
					tData.put("end", "" + sEnd);
					tData.put("chr_id", billData.get("chr_id"));
					tData.put("rg_code", billData.get("rg_code"));
					tData.put("untax_billname_id", billData.get("billtype_id"));
					tData.put("main_id", billData.get("main_id"));
					tData.put("en_id", billData.get("en_id"));
					rList.add(tData);
					status = "1";
					// A left remainder exists when the request starts above the row start. For a
					// free row 1–100 and a request 20–30 this adds 1–19, with end stored as a
					// BigInteger.
					if ((sBgn.subtract(bill_bgn)).compareTo(new BigInteger("0")) == 1) {
						XMLData nData = new XMLData();
						nData.put("bgn", "" + bill_bgn);
						nData.put("end", sBgn.subtract(new BigInteger("1")));
						nData.put("chr_id", billData.get("chr_id"));
						nData.put("rg_code", billData.get("rg_code"));
						nData.put("untax_billname_id", billData.get("billtype_id"));
						nData.put("main_id", billData.get("main_id"));
						nData.put("en_id", billData.get("en_id"));
						nList.add(nData);
					}

					// A right remainder exists when the row ends past the request. For the same
					// example this adds 31–100; this piece has no main_id and its bgn is a
					// BigInteger.
					if ((bill_end.subtract(sEnd)).compareTo(new BigInteger("0")) == 1) {
						XMLData nData = new XMLData();
						nData.put("bgn", sEnd.add(new BigInteger("1")));
						nData.put("end", "" + bill_end);
						nData.put("chr_id", billData.get("chr_id"));
						nData.put("rg_code", billData.get("rg_code"));
						nData.put("untax_billname_id", billData.get("billtype_id"));
						nData.put("en_id", billData.get("en_id"));
						nList.add(nData);
					}
					// Only the first covering row is split; any other matches stay in the plain
					// list at index 4.
					break;
				}
			}
			// The result always has five elements in fixed order: status text, the chosen range,
			// the remainders, all free rows, and the covering rows.
			list_returnall.add(0, status);
			list_returnall.add(rList);// 被领用或这空闲
			list_returnall.add(nList);// 断号区间
			list_returnall.add(all_list);// 所有
			list_returnall.add(list);// 空闲状态的正确区间
		} catch (Exception err) {
			throw err;
		}
		return list_returnall;
	}

	/**
	 * 根据条件分页查询
	 * 
	 * @return
	 * @throws Exception
	 */
	public List findCheckData(int pageIndex, int pageRows, String sqlWhere) throws Exception {
		List data = null;
		// 通用
		try {
			// sqlWhere must be a full SELECT whose last clause accepts an appended AND. The region
			// filter goes on its end, and the result is not paged.
			sqlWhere += " and rg_code = '" + getRgcodeByUserID() + "'";
			if (pageIndex == 0) {
				pageIndex = 1;
			}
			// 去得统计语句
			String countSql = "select count(*) from (" + sqlWhere + " ) p";
			// 查询
			data = getUntax(sqlWhere, countSql);
		} catch (Exception err) {
			throw err;
		}
		return data;
	}

	/**
	 * 判断区域可用吗
	 * 
	 * @return
	 * @throws Exception
	 */
	public boolean verdictcheckAreaIsUsed(String billType_id, String bill_bgn, String bill_end) throws Exception {
		try {
			// Returns true when the first check on free receive rows of the bill type is true. If
			// that is false, the loss-apply check decides the result.
			if (!(BS_BillPubManage_BO.verdictBillRefrain(bill_bgn, bill_end, "untax_billreceive_area", " and billtype_id = '"
					+ billType_id + "'" + "and " + "is_used=0 and is_deleted=0", dao))) {
				if (BS_BillPubManage_BO.verdictBillRefrain(bill_bgn, bill_end, "UNTAX_0_BILLINLOSSAPPLY_detail",
						" and untax_billname_id = '" + billType_id + "' ", dao)) {
					return true;
				}
				return false;
			}
			return true;
		} catch (Exception err) {
			// Errors are rethrown as a plain Exception carrying the original's text.
			throw new Exception("" + err.toString());
		}
	}

	/**
	 * 根据条件查询
	 * 
	 * @return
	 * @throws Exception
	 */
	public List findSelectWhere(String sqlWhere) throws Exception {
		List list = null;
		try {
			// Runs the caller's SQL unchanged. Errors are printed and give null.
			list = dao.findBySql(sqlWhere);
		} catch (Exception err) {
			err.printStackTrace();
		}
		return list;
	}

	public GeneralDAO getDao() {
		return dao;
	}

	/**
	 * Must be called before any other method, since every query goes through this dao.
	 */
	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

}
