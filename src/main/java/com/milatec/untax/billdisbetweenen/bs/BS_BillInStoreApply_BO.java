/*
 * Records bill stock-in vouchers as a header row in UNTAX_BILLINSTORE plus detail rows in
 * UNTAX_BILLINSTORE_LIST, all through the injected GeneralDAO. saveorUpdateKindData builds the
 * header and detail maps, registers the voucher with the workflow service, and splits dispatch
 * areas when strict is "1". It then deletes removed detail rows, flushes, and calls audit to push
 * the voucher to the next workflow step. Once the workflow reports a voucher as ended, audit
 * writes its number ranges into untax_billinstore_area (and untax_billreceive_area when the
 * receive parameter is "0") and merges them with UnTaxBillAreaVerdict.joinBillArea. The query
 * helpers build Oracle-style SQL with rownum or row_number paging and return the [count, rows]
 * pair made by getUntax. Most queries are limited to the region code that getRgcodeByUserID reads
 * from rg_user for the session user.
 */
package com.milatec.untax.billdisbetweenen.bs;

import com.milatec.pf.rule.FVoucherDTO;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.pf.workflow.dto.FWFLogDTO;
import com.milatec.pf.workflow.interfaces.IWorkFlowNew;
import com.milatec.untax.billdisbetweenen.ibs.IBS_BillInStoreApply;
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

public class BS_BillInStoreApply_BO implements IBS_BillInStoreApply {

	/**
	 * Set through setDao, and used by every query and write in this class, so it must be injected
	 * before any other method is called.
	 */
	private GeneralDAO dao = null;

	/**
	 * Stored under the table_name key of the header map that is handed to dao.saveorUpdate.
	 */
	private static final String UNTAX_BILLINDEPOTAAPPLY_CLASS = "mappingfiles.untax.UntaxBillinstore";

	/**
	 * Stored under the table_name key of each detail map that is handed to dao.saveorUpdate.
	 */
	private static final String UNTAX_BILLINDEPOTAAPPLYLIST_CLASS = "mappingfiles.untax.UntaxBillinstoreList";

	/**
	 * Key column name passed to workFlow.getTasksBySql, together with the alias "A", in
	 * getTaskWithRightBySql.
	 */
	private static String TABLE_ID = "CHR_ID";

	/**
	 * 添加和修改。
	 * 
	 * @param retData
	 * @param method
	 * @param list
	 * @param list_del
	 * @param module_id
	 * @param tempList
	 * @param strict
	 * @return
	 * @throws Exception
	 */
	public boolean saveorUpdateKindData(XMLData retData, String method,
			List list, List list_del, String module_id, List tempList,
			String strict) throws Exception {
		try {
			// Starts from the property map of a fresh UntaxBillputapply with lower-cased keys, so
			// every mapped property is present before the specific keys below overwrite it.
			XMLData billData = new XMLData();
			UntaxBillputapply untaxBillputapply = new UntaxBillputapply();
			billData = convertPOJOToMap(untaxBillputapply);
			// A new guid is used for "add" and any other method value. For "update" or "del" the
			// guid already in retData is reused, so saveorUpdate rewrites the existing header.
			String guid = UUIDRandom.generate();
			if (method.equals("update") || method.equals("del")) {
				guid = (String) retData.get("guid");
			}

			// getRgcodeByUserID returns "" when the user has no rg_user row, so the save stops
			// here before any workflow or database write.
			if (getRgcodeByUserID() == null || getRgcodeByUserID().equals("")) {
				throw new Exception("用户没有对应区划");
			}
			/* 工作流 */
			List dtoList = new ArrayList();
			// The workflow receives a single voucher whose id is the header guid. "update" sends
			// action EDIT and every other method sends INPUT, with UNTAX_BILLINSTORE as both the
			// main and the detail table.
			FVoucherDTO dto = new FVoucherDTO();
			dto.setVou_id(guid);
			dtoList.add(dto);
			if (method.equals("update")) {
				IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil
						.getServerBean("sys.workFlowService");
				workFlow
						.doBatchAllProcessReturnObj(
								module_id,
								SessionUtil.getUserInfoContext().getRoleID(),
								"EDIT",
								"修改",
								DateTimeUtils.getNowStrDate(), "",
								"UNTAX_BILLINSTORE" /* 主表表名 */,
								"UNTAX_BILLINSTORE" /* 明细表表名 */, dtoList, false,
								false, false);
			} else {
				IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil
						.getServerBean("sys.workFlowService");
				workFlow
						.doBatchAllProcessReturnObj(
								module_id,
								SessionUtil.getUserInfoContext().getRoleID(),
								"INPUT",
								"新增",
								DateTimeUtils.getNowStrDate(), "",
								"UNTAX_BILLINSTORE" /* 主表表名 */,
								"UNTAX_BILLINSTORE" /* 明细表表名 */, dtoList, false,
								false, false);
			}

			// Writing the guid back into retData matters because audit later reads chr_id from
			// retData to find the voucher.
			retData.put("chr_id", guid);
			billData.put("chrid", guid);

			// 表名
			billData.put("table_name", UNTAX_BILLINDEPOTAAPPLY_CLASS);
			// 年度
			billData.put("setyear", SessionUtil.getUserInfoContext()
					.getSetYear());
			// 创建日期
			billData.put("createdate", DateTimeUtils.getNowStrTime());
			// 最近操作日期
			billData.put("latestopdate", DateTimeUtils.getNowStrTime());
			// 区划
			billData.put("rgcode", getRgcodeByUserID());

			// New and updated rows are marked live; deleteByName later sets is_deleted=1 on the
			// header instead of removing it.
			billData.put("isdeleted", "0");

			// 单据流水号
			billData.put("billserialno", retData.get("billserial_no"));
			billData.put("createuser", SessionUtil.getUserInfoContext()
					.getUserID());
			billData.put("makeshandate", DateTimeUtils.getNowStrDate());

			// 企业标识
			billData.put("enid", retData.get("en_id"));

			// 票据领购方式标识
			billData.put("untaxbillputtypeid", retData
					.get("untax_billputtype_id"));

			// 票据来源标识
			billData.put("untaxbillsourceid", retData.get("untax_billsource_id"));
			// 送货单号
			billData.put("deliverno", retData.get("deliver_no"));

			// 备注
			billData.put("remark", retData.get("remark"));
			// 选择日期
			billData.put("instoredate", retData.get("instore_date"));
			// The header is saved before any detail row, and each detail row carries this guid as
			// mainid.
			dao.saveorUpdate(billData);
			// 退域
			if (strict.equals("1")) {
				// In strict mode, the ranges listed in tempList are first returned to
				// untax_billdispatch_area. XMLDataKeyToOtherKey converts between the billtype_id
				// and untax_billname_id keys so the join routine receives the key it reads.
				gobackDataUpriver(Util.XMLDataKeyToOtherKey(tempList,
						"billtype_id", "untax_billname_id"),
						"untax_billdispatch_area");
			}
			// 明细表
			if (list != null && list.size() > 0) {
				// Each entry in list is one detail row from the UI. Entries without an
				// untax_billname_id are skipped, so they are neither saved nor used for area
				// splitting.
				for (int i = 0; i < list.size(); i++) {
					XMLData pData = new XMLData();
					UntaxBillinstoreList untaxBillinstoreList = new UntaxBillinstoreList();
					pData = convertPOJOToMap(untaxBillinstoreList);
					XMLData lData = (XMLData) list.get(i);
					if ((lData.get("untax_billname_id") == null)
							|| (lData.get("untax_billname_id").equals(""))) {
						continue;
					}
					// An existing chr_id is kept so editing updates the same detail row; otherwise
					// a new id is generated. The id is also put back into lData so the caller sees
					// it.
					String guid_list = UUIDRandom.generate();
					if (!(lData.get("chr_id") == null)
							&& !(lData.get("chr_id").toString().equals(""))) {
						guid_list = lData.get("chr_id").toString();
					}
					lData.put("chr_id", guid_list);
					pData.put("chrid", guid_list);
					// 表名
					pData.put("table_name", UNTAX_BILLINDEPOTAAPPLYLIST_CLASS);
					pData.put("isdeleted", "0");
					// 票据种类标识
					pData
							.put(
									"untaxbillnameid",
									(lData.get("untax_billname_id") == null) ? ""
											: lData.get("untax_billname_id")
													.toString());
					// 票据价格标识
					pData
							.put(
									"untaxbillpriceid",
									(lData.get("untax_billprice_id") == null) ? ""
											: lData.get("untax_billprice_id")
													.toString());

					// 计量单位
					pData
							.put("measure",
									(lData.get("measure") == null) ? "0"
											: lData.get("measure").toString());

					// 加成系数
					pData.put("muls", (lData.get("muls") == null) ? "0"
							: lData.get("muls").toString());

					// 单价
					pData.put("price", Util.ObjToFloat(lData.get("price"), 0.0)
							+ "");

					// 起始票号
					pData.put("bgnbillno",
							(lData.get("bgn_bill_no") == null) ? "0" : lData
									.get("bgn_bill_no").toString());
					// 终止票号
					pData.put("endbillno",
							(lData.get("end_bill_no") == null) ? "0" : lData
									.get("end_bill_no").toString());
					// 入库数量
					pData.put("storenum",
							(lData.get("store_num") == null) ? "0" : lData
									.get("store_num").toString());

					// 金额
					pData
							.put("money", (lData.get("money") == null) ? "0"
									: lData.get("money").toString());
					// 备注
					pData.put("remark", lData.get("remark"));
					// 主表标识
					pData.put("mainid", guid);
					// booknum defaults to "1" when the UI gives no value.
					pData.put("booknum", Util.UIValueToDBValue(lData
							.get("booknum"), "1"));
					dao.saveorUpdate(pData);

					String sAreaTable = "untax_billdispatch_area";
					if (SessionUtil.getParaMap().get("untax_uniformmanage")
							.equals("1")) {//财政统一管理模式
						sAreaTable = "vw_untax_billdispatch_area";
					}


					// In strict mode, bgn_bill_no, end_bill_no and canusedate must be present,
					// because toString is called on each of them. getAllAreaInfoAll splits the
					// matching dispatch area: index 1 holds the taken pieces and index 2 the
					// leftover pieces.
					if (strict.equals("1")) {
						// 切分区域
						List fList = getAllAreaInfoAll(
								"",
								lData.get("untax_billname_id").toString(),
								"UNTAX_BILLDISPATCH_AREA",
								lData.get("bgn_bill_no").toString(),
								lData.get("end_bill_no").toString(),
								lData.get("canusedate").toString());
						// 插入是领入的区域
						List tList = (List) fList.get(1);
						// For each taken piece, the source dispatch row is retired (IS_DELETED=1)
						// and a row for the taken sub-range is inserted with IS_USED=1 and MAIN_ID
						// 'main'. For example, area 1..100 with a request of 20..50 yields a used
						// row 20..50, while 1..19 and 51..100 are added below as free rows.
						for (int j = 0; j < tList.size(); j++) {
							XMLData tData = (XMLData) tList.get(j);
							// 修改在领出的区域的状态
							String t_sql_update = "update "
									+ "UNTAX_BILLDISPATCH_AREA"
									+ " set IS_DELETED=1 where chr_id='"
									+ tData.get("chr_id").toString() + "' ";
							String t_sql_insert = "insert into "
									+ "UNTAX_BILLDISPATCH_AREA"
									+ "(chr_id,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,CANUSEDATE) values" + " ( '"
									+ UUIDRandom.generate() + "' ,"
									+ " '" + tData.get("rg_code").toString()
									+ "'," + " '" + tData.get("untax_billname_id").toString()
									+ "'," + " '" + tData.get("bgn").toString()
									+ "'," + " '" + tData.get("end").toString()
									+ "'," + " 'main',"
									+ " 1,0,"
									+ " '"+tData.get("canusedate").toString()+"' )";
							// The update runs before the insert so that the old row is retired
							// before its replacement pieces appear.
							dao.executeBySql(t_sql_update);
							dao.executeBySql(t_sql_insert);
						}
						// 插入否的区域
						List wList = (List) fList.get(2);
						// Leftover pieces are inserted as free rows (IS_USED=0, IS_DELETED=0),
						// each with a new id.
						for (int j = 0; j < wList.size(); j++) {
							XMLData wData = (XMLData) wList.get(j);
							String w_sql_insert = "insert into "
									+ "UNTAX_BILLDISPATCH_AREA"
									+ "(chr_id,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,CANUSEDATE) values" + " ( '"
									+ UUIDRandom.generate() + "', "
									+ " '" + wData.get("rg_code").toString()
									+ "'," + " '" + wData.get("untax_billname_id").toString()
									+ "'," + " '" + wData.get("bgn").toString()
									+ "'," + " '" + wData.get("end").toString()
									+ "'," + " 'main',"
									+ " 0,0, "
									+ " '"+wData.get("canusedate").toString()+"')";
							dao.executeBySql(w_sql_insert);
						}
					}
				}
			}

			// 删除list库
			if (list_del != null && list_del.size() > 0) {
				// Removed detail rows are hard-deleted by chr_id, and entries with a null chr_id
				// are skipped. Unlike deleteByName, these ranges are not returned to the dispatch
				// area here.
				for (int i = 0; i < list_del.size(); i++) {
					XMLData data = (XMLData) list_del.get(i);
					if (data.get("chr_id") != null) {
						String sql_del = "delete from  UNTAX_BILLINSTORE_LIST "
								+ " where chr_id='"
								+ escapeSql(data.get("chr_id").toString()) + "'";
						dao.executeBySql(sql_del);
					}
				}
			}

			// audit expects a list of maps with a chr_id, and retData now carries the header guid
			// under that key.
			List audList = new ArrayList();
			audList.add(retData);
			// Flushing pushes the pending saveorUpdate writes to the database so that the raw SQL
			// queries run by audit can read the new header and detail rows.
			dao.flush();

			// The voucher advances with action NEXT right after saving, so saving also submits it.
			audit(audList, module_id, "NEXT",
					"确认",
					"UNTAX_BILLINSTORE" /* 主表表名 */,
					"UNTAX_BILLINSTORE" /* 明细表表名 */,
					strict /* 是否严格控领 */);

			return true;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 审核。
	 * 
	 * @param list
	 * @param moduleId
	 * @param strict
	 * @throws Exception
	 */
	public void audit(List list, String moduleId, String type, String typeName,
			String tableName, String tableNameList, String strict)
			throws Exception {
		try {

			// Builds one workflow voucher per entry, using its chr_id. The later loop calls size
			// on list directly, so list must not be null.
			List dtoList = new ArrayList();
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {

					FVoucherDTO dto = new FVoucherDTO();
					XMLData data = (XMLData) list.get(i);
					dto.setVou_id(data.get("chr_id").toString());
					dtoList.add(dto);
				}
			}
			IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil
					.getServerBean("sys.workFlowService");
			workFlow.doBatchAllProcessReturnObj(moduleId, SessionUtil
					.getUserInfoContext().getRoleID(), type, typeName,
					DateTimeUtils.getNowStrDate(), "", tableName, tableNameList,
					dtoList, false, false, false);

			IBS_BillInterface billInterface = (IBS_BillInterface) SessionUtil
					.getServerBean("UnTax.BillInterface_Service");

			for (int i = 0; i < list.size(); i++) {
				XMLData data = (XMLData) list.get(i);
				// isend is cleared first and set again only when the workflow reports the voucher
				// as ended, so a voucher that is no longer at the end loses the flag.
				// tableNameList is the header table name here, and the detail table is addressed
				// as tableNameList + "_list".
				String endSql = "update " + tableNameList
						+ " set isend=0 where CHR_ID ='"
						+ data.get("chr_id").toString() + "'" + " and isend=1";
				dao.executeBySql(endSql);

				if (workFlow.isEnd(tableName.toUpperCase(), data.get("chr_id")
						.toString())) {
					String sql = "update " + tableNameList
							+ " set isend=1 where CHR_ID ='"
							+ data.get("chr_id").toString() + "'";
					dao.executeBySql(sql);

					// 写领购状态表
					// 写入库领购表
					// 清空退域
					List inList = dao.findBySql("select * from " + tableNameList
							+ "_list where main_id = '"
							+ data.get("chr_id").toString() + "'");
					// Detail rows are registered as new bill data. When the receive parameter is
					// "0", the same rows are also marked as received, so stock-in and receipt
					// happen in one step.
					billInterface.addNewBillData(inList);
					if (Util.getUntaxReceiveParm().equals("0"))
						billInterface.setBillDataState(inList, "receive");

					List mxData = null;
					String listSql = null;
					// The strict query joins untax_billaccreditprint_detail to take billterm as
					// canusedate. Only details whose start number falls inside a live print range
					// of the same bill type are returned, so details without such a range get no
					// area row.
					if (strict.equals("1")) {
						listSql = " select b.chr_id, b.untax_billname_id, b.bgn_bill_no, b.end_bill_no, c.billterm as canusedate"
								+ " from  untax_billinstore_list b,untax_billaccreditprint_detail c "
								+ " where b.is_deleted=0 and "
								+ "  b.bgn_bill_no between c.bgn_bill_no  and c.end_bill_no and c.is_deleted=0   "
								+ " and   b.untax_billname_id = c.billtype_id "
								+ " and   b.main_id='"
								+ data.get("chr_id").toString()
								+ "' and b.is_deleted=0";
						mxData = dao.findBySql(listSql);
					} else {
						// The non-strict query reads the detail rows alone and returns no
						// canusedate column, which is why the matching inserts below leave
						// CANUSEDATE out.
						listSql = "select b.chr_id,\n"
								+ "       b.untax_billname_id,\n"
								+ "       b.bgn_bill_no,\n"
								+ "       b.end_bill_no--,\n"
								+ "       --c.billterm as canusedate\n"
								+ "  from untax_billinstore_list b\n"
								+ " where b.is_deleted = 0\n"
								+ "   and b.main_id = '"
								+ data.get("chr_id").toString() + "'\n"
								+ "   and b.is_deleted = 0";
						mxData = dao.findBySql(listSql);
					}
					// Each detail range becomes an untax_billinstore_area row with IS_USED=0,
					// IS_DELETED=0, the user's region and MAIN_ID set to the header id.
					for (int j = 0; j < mxData.size(); j++) {
						XMLData mxxm = (XMLData) mxData.get(j);
						if (strict.equals("1")) {
							// 入库领购
							String insql = "insert into untax_billinstore_area "
									+ "(CHR_ID,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,CANUSEDATE) "
									+ "values ('"
									+ UUIDRandom.generate()
									+ "',"
									+ "'"
									+ getRgcodeByUserID()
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
									+ "',0,0,"
									+ "'"
									+ mxxm.get("canusedate").toString() + "')";
							dao.executeBySql(insql);
						} else {
							String insql = "insert into untax_billinstore_area "
									+ "(CHR_ID,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED) "
									+ "values ('"
									+ UUIDRandom.generate()
									+ "',"
									+ "'"
									+ getRgcodeByUserID()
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
									+ "',0,0)";
							dao.executeBySql(insql);
						}

						// 领用区域表
						if (Util.getUntaxReceiveParm().equals("0")) {
							String user_id = SessionUtil.getUserInfoContext()
									.getUserID();
							if (strict.equals("1")) {
								String insql1 = "insert into untax_billreceive_area "
										+ "(CHR_ID,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,USER_ID,CANUSEDATE) "
										+ "values ('"
										+ UUIDRandom.generate()
										+ "',"
										+ "'"
										+ getRgcodeByUserID()
										+ "',"
										+ "'"
										+ mxxm.get("untax_billname_id")
												.toString()
										+ "',"
										+ "'"
										+ mxxm.get("bgn_bill_no").toString()
										+ "',"
										+ "'"
										+ mxxm.get("end_bill_no").toString()
										+ "',"
										+ "'"
										+ data.get("chr_id").toString()
										+ "',0,0,"
										+ "'"
										+ user_id
										+ "',"
										+ "'"
										+ mxxm.get("canusedate").toString()
										+ "')";
								dao.executeBySql(insql1);
							} else {
								String insql1 = "insert into untax_billreceive_area "
										+ "(CHR_ID,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,USER_ID) "
										+ "values ('"
										+ UUIDRandom.generate()
										+ "',"
										+ "'"
										+ getRgcodeByUserID()
										+ "',"
										+ "'"
										+ mxxm.get("untax_billname_id")
												.toString()
										+ "',"
										+ "'"
										+ mxxm.get("bgn_bill_no").toString()
										+ "',"
										+ "'"
										+ mxxm.get("end_bill_no").toString()
										+ "',"
										+ "'"
										+ data.get("chr_id").toString()
										+ "',0,0,"
										+ "'" + user_id + "')";
								dao.executeBySql(insql1);
							}
						}
					}

					// listSql is run again so joinBillArea gets the same detail ranges and can
					// merge them into the area table. The receive table is joined with the user id
					// only when the receive parameter is "0".
					UnTaxBillAreaVerdict.joinBillArea("untax_billinstore_area",
							dao.findBySql(listSql), dao, getRgcodeByUserID(),
							null, null);
					if (Util.getUntaxReceiveParm().equals("0"))
						UnTaxBillAreaVerdict.joinBillArea(
								"untax_billreceive_area", dao
										.findBySql(listSql), dao,
								getRgcodeByUserID(), null, SessionUtil
										.getUserInfoContext().getUserID());
				}
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 通过名称查询一个或多个
	 * 
	 * @param pageIndex
	 *            页码
	 * @param pageRows
	 *            每页行数
	 * @param date1
	 *            日期1
	 * @param date2
	 *            日期2
	 * @param billType
	 *            票据领购方式
	 * @param audit
	 *            审核标志
	 * @return
	 */
	public List findDataByName(int pageIndex, int pageRows, String date1,
			String date2, String billType, String audit, String module_id,
			String status, String[] all_status, XMLData condSql)
			throws Exception {
		// Pages through the user's live stock-in headers, joined to sys_user for the creator's
		// name, with date, issue-type and workflow-task filters.
		List data = null;
		String str_date1 = "";
		String str_date2 = "";
		String str_billType = "";
		String str_audit = "";

		str_date1 = date1;
		str_date2 = date2;
		str_billType = billType;
		str_audit = audit;
		String sql_p = "select  A.SET_YEAR,A.CHR_ID,A.CREATE_DATE ,A.LATEST_OP_DATE,A.BILLSERIAL_NO,A.EN_ID,A.UNTAX_BILLPUTTYPE_ID,A.UNTAX_BILLSOURCE_ID,A.DELIVER_NO,A.ORDER_NUM,A.REMARK ,A.instore_date ,B.user_name as create_user "
				+ " from UNTAX_BILLINSTORE A ,sys_user B where A.create_user=B.user_id "
				+ " and A.IS_DELETED =0 and rg_code='"
				+ getRgcodeByUserID() + "' ";

		// With both dates the filter is an inclusive BETWEEN; with only date1 it is a strict
		// "greater than", and with only date2 a strict "less than". Empty strings count as absent.
		if (str_date1 != null && !str_date1.equals("") && str_date2 != null
				&& !str_date2.equals("")) {
			sql_p = sql_p + "and A.MAKE_SHAN_DATE between  '" + escapeSql(str_date1)
					+ "' and '" + escapeSql(str_date2) + "' ";
		} else if (str_date1 != null && !str_date1.equals("")) {
			sql_p = sql_p + "and A.MAKE_SHAN_DATE >'" + escapeSql(str_date1) + "' ";
		} else if (str_date2 != null && !str_date2.equals("")) {
			sql_p = sql_p + "and A.MAKE_SHAN_DATE <'" + escapeSql(str_date2) + "' ";
		}
		if (billType != null && !billType.equals("")) {
			sql_p = sql_p + "and A.UNTAX_BILLPUTTYPE_ID ='" + escapeSql(billType) + "' ";
		}
		// Appends the workflow condition for this module and status, which refers to the header
		// through alias A and its chr_id.
		sql_p = sql_p
				+ UnTaxWorkFlow.getTaskWithRightBySql(module_id, status,
						all_status, "UNTAX_BILLINSTORE", "chr_id", "A");
		sql_p = sql_p + " order by    create_date desc,  billserial_no  desc ";
		// Page 0 is treated as page 1. rownum is assigned over the already ordered subquery, so
		// pageIndex 2 with pageRows 20 selects ids 21 through 40.
		if (pageIndex == 0) {
			pageIndex = 1;
		}
		String sql = "select * from(" + "select rownum as id,p.* from ("
				+ sql_p + " ) p " + ")q" + " where q.id>"
				+ ((pageIndex - 1) * pageRows) + " and q.id<="
				+ (pageIndex * pageRows) + "";

		// The count uses the same unpaged query, so the total covers all matching rows and not
		// just one page.
		String countSql = "select count(*) from (" + sql_p + " ) p";
		data = this.getUntax(sql, countSql);
		return data;
	}

	/**
	 * 删除一个或多个
	 * 
	 * @return
	 */
	public boolean deleteByName(XMLData retData) throws Exception {
		try {
			// Soft-deletes the header and clears isend. The detail ranges are read before they are
			// hard-deleted so they can be returned to untax_billdispatch_area first.
			String chrId = escapeSql(retData.get("chr_id").toString());
			String sql = "update untax_billinstore "
					+ " set is_deleted=1,isend=0 "
					+ " where chr_id='"
					+ chrId + "'";
			dao.executeBySql(sql);
			sql = "select * from untax_billinstore_list where main_id='"
					+ chrId + "'";
			//退域
			gobackDataUpriver(dao.findBySql(sql), "untax_billdispatch_area");
			sql = "delete from  untax_billinstore_list "
					+ " where main_id='"
					+ chrId + "'";
			dao.executeBySql(sql);
			return true;
		} catch (Exception err) {
			throw err;
		}
	}

	/**
	 * Returns a two-element list: index 0 is the total count as a string and index 1 is the list
	 * of rows. Without a count query the total is "0"; otherwise it is read from the "count(*)"
	 * key of the first count row.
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
			data.add(0, totalCount + "");
			data.add(1, rs);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return data;
	}

	/**
	 * 判断单据流水号是否已存在
	 * 
	 * @return
	 */
	public boolean findDataById(String chrid) throws Exception {
		// Checks BILLSERIAL_NO, not chr_id: the method returns true when any live header already
		// uses the given serial number.
		try {
			String sql = "select BILLSERIAL_NO from untax_billinstore where BILLSERIAL_NO ='"
					+ escapeSql(chrid) + "' and is_deleted=0";
			List data = dao.findBySql(sql);
			if (data == null || data.size() <= 0) {
				return false;
			} else {
				return true;
			}
		} catch (Exception err) {
			throw err;
		}
	}

	/**
	 * 通过主表id查询明细的票据是不是严格控制
	 * 
	 * @return
	 */
	public String findBillStrictByDetailId(String chrid) throws Exception {
		// Takes the strict flag of the bill name linked to the first live detail row of the given
		// header. Returns "" when the header has no live details, and callers then use the
		// non-strict branch.
		List lstData = null;
		try {
			XMLData xmlTmp = null;
			String sSql = "select strict,CANUSEMONTHS from untax_billname a ,untax_billinstore_list b "
					+ " where a.chr_id=b.untax_billname_id and b.main_id='"
					+ escapeSql(chrid)
					+ "' and b.is_deleted=0";
			lstData = dao.findBySql(sSql);
			if (lstData == null || lstData.size() <= 0){
				return "";
			} else {
				// 拥有记录
				xmlTmp = (XMLData) lstData.get(0);
				return xmlTmp.get("strict").toString();
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 通过主表id查询入库的票据明细
	 * 
	 * @return
	 */
	public List findDataListByName(String chrid) throws Exception {
		// 票据名称动态查询
		List data = null;
		// In strict mode, the detail query also joins the print ranges to return canusedate, so
		// details that fall in no live print range are left out. Otherwise the plain join of
		// detail, bill name and header is used.
		try {
			String strict = this.findBillStrictByDetailId(chrid);
			String sql = "";
			if ("1".equals(strict)) {
				sql = " select A.CHR_ID, A.MAIN_ID ,A.UNTAX_BILLNAME_ID,A.UNTAX_BILLPRICE_ID,B.chr_code||' '||B.chr_name as untax_billname,"
						+ "A.MEASURE,A.MULS,A.PRICE,A.BGN_BILL_NO,A.END_BILL_NO,A.STORE_NUM,A.REMARK,A.MONEY ,B.bill_length ,A.booknum,B.strict, C.rg_code,D.billterm as canusedate "
						+ "  from UNTAX_BILLINSTORE_LIST A ,UNTAX_BILLNAME B ,UNTAX_BILLINSTORE C,untax_billaccreditprint_detail D where "
						+ "A.MAIN_ID='" + escapeSql(chrid) + "' and  A.is_deleted=0 "
						+ " and A.UNTAX_BILLNAME_ID = B.CHR_ID "
						+ " and A.main_id = c.chr_id "
						+ " and A.bgn_bill_no between d.bgn_bill_no and d.end_bill_no and d.is_deleted=0  "
						+ " and A.untax_billname_id = d.billtype_id --and d.is_finance=0";
				data = dao.findBySql(sql);
			} else {
				sql = "select A.CHR_ID,\n"
						+ "       A.MAIN_ID,\n"
						+ "       A.UNTAX_BILLNAME_ID,\n"
						+ "       A.UNTAX_BILLPRICE_ID,\n"
						+ "       B.chr_code || ' ' || B.chr_name as untax_billname,\n"
						+ "       A.MEASURE,\n"
						+ "       A.MULS,\n"
						+ "       A.PRICE,\n"
						+ "       A.BGN_BILL_NO,\n"
						+ "       A.END_BILL_NO,\n"
						+ "       A.STORE_NUM,\n"
						+ "       A.REMARK,\n"
						+ "       A.MONEY,\n"
						+ "       B.bill_length,\n"
						+ "       A.booknum,\n"
						+ "       B.strict,\n"
						+ "       C.rg_code\n"
						+ "  from UNTAX_BILLINSTORE_LIST         A,\n"
						+ "       UNTAX_BILLNAME                 B,\n"
						+ "       UNTAX_BILLINSTORE              C\n"
						+ " where A.MAIN_ID = '" + escapeSql(chrid) + "'\n"
						+ "   and A.is_deleted = 0\n"
						+ "   and A.UNTAX_BILLNAME_ID = B.CHR_ID\n"
						+ "   and A.main_id = c.chr_id";
				data = dao.findBySql(sql);
			}

		} catch (Exception err) {
			throw err;
		}

		return data;
	}

	/**
	 * Converts a bean's readable properties into an XMLData with lower-cased keys. Any exception
	 * is printed and whatever was copied so far, possibly nothing, is returned.
	 */
	private XMLData convertPOJOToMap(Object bgd) {
		XMLData xmlData = new XMLData();

		try {
			Map map = PropertyUtils.describe(bgd);
			if (!map.isEmpty() && map.size() > 0) {
				Iterator it = map.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					xmlData
							.put(entry.getKey().toString().toLowerCase(), entry
									.getValue());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return xmlData;
	}

	/**
	 * Doubles each single quote so a value can sit inside a quoted SQL literal: O'Neil becomes
	 * O''Neil. null stays null.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public XMLData findDataListByBillLength(String chrid) {

		XMLData data = null;
		try {
			// Outer-joins the bill name to its stock-in price and keeps only bill kinds whose code
			// does not start with 003. When no row matches, the failed get(0) is caught and null
			// is returned.
			String sqlp = "select "
					+ " a.strict,a.bill_length,a.end_date, "
					+ " b.chr_id,b.measure,b.muls,b.price,a.packnum "
					+ " from untax_billname a, untax_billprice b "
					+ " where a.INSTORE_PRICE_ID = b.chr_id (+) "
					+ " and  billkind in (select chr_id from ele_billkind where chr_code not like '003%') "
					+ " and  a.chr_id ='" + escapeSql(chrid) + "'";
			data = (XMLData) dao.findBySql(sqlp).get(0);
		} catch (Exception err) {
			err.printStackTrace();
		}
		return data;

	}

	/**
	 * 判断申请企业所领用的发票号码是否已经存在
	 * 
	 * @return
	 * @throws Exception
	 */
	public boolean verdictAreaIsUsed(String bgn, String end, String chrid,
			String billType) throws Exception {
		try {
			// The given header's own detail rows are excluded, so re-saving a voucher does not
			// count its own ranges as a conflict. verdictBillRefrain then checks bgn..end against
			// the remaining live details of the same bill type.
			String whereSql = " and chr_id  not in   ( select chr_id from untax_billinstore_list where main_id='"
					+ escapeSql(chrid)
					+ "')"
					+ " and  untax_billname_id='"
					+ escapeSql(billType)
					+ "' and is_deleted=0 ";
			return BS_BillPubManage_BO.verdictBillRefrain(bgn, end,
					"untax_billinstore_list ", whereSql, dao);
		} catch (Exception err) {
			err.printStackTrace();
			throw err;
		}
	}

	/**
	 * 通过票据价格表id拿到数量和计量单位（用来自动填充弹出对话框）
	 * 
	 * @return
	 */
	public XMLData findDataListByPrice(String chrid) {
		XMLData data = null;
		try {
			// Returns the first price row for the id, or null when none exists or the query fails.
			String sqlp = "select price as price,measure,muls "
					+ " from UNTAX_BILLPRICE where chr_id ='" + escapeSql(chrid) + "'";
			data = (XMLData) dao.findBySql(sqlp).get(0);
		} catch (Exception err) {
			err.printStackTrace();
		}
		return data;
	}

	/**
	 * 取得统计的值
	 * 
	 * @param module_id
	 * @return
	 * @throws Exception
	 */
	public XMLData getTask(String module_id) throws Exception {
		XMLData data = new XMLData();
		List rs = null;
		try {
			IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil
					.getServerBean("sys.workFlowService");
			// Builds a map from each workflow status code to its task count for the session user,
			// role and module. A null result gives an empty map.
			rs = workFlow.getModuleAllTasksStatInfo(SessionUtil
					.getUserInfoContext().getUserID(), SessionUtil
					.getUserInfoContext().getRoleID(), module_id);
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
	 * 判断区域是不是完全属于领购的
	 * 
	 * @return
	 * @throws Exception
	 */
	public boolean judgeAreaInfo(String rg_code, String billType_id,
			String tableName, String bgn, String end, List temp,
			String canusedate) throws Exception {
		try {
			// 分配区域校验,查看分配区域表中,此票种有没有这些发票
			String sql = "select billtype_id, bgn_bill_no,end_bill_no,rg_code "
					+ "from "
					+ tableName
					+ " where billtype_id = '"
					+ escapeSql(billType_id)
					+ "' and rg_code ='"
					+ getRgcodeByUserID()
					+ "' and is_used=0 and is_deleted=0"
					+"  and canusedate = '"+escapeSql(canusedate)+"' ";
			List one = dao.findBySql(sql);//分配区域列表

			// Both lists are brought to the same key before unieInterzone combines the stored
			// areas with the extra ranges in temp. The method then asks whether bgn..end lies
			// within the combined areas; any exception yields false.
			one = Util.XMLDataKeyToOtherKey(one, "untax_billname_id",
					"billtype_id");
			temp = Util.XMLDataKeyToOtherKey(temp, "untax_billname_id",
					"billtype_id");
			one = Util.unieInterzone(one, temp);

			return Util.judgeTwoAreaSamenessByArea(one, bgn,
					end);

		} catch (Exception err) {
			err.printStackTrace();
		}

		return false;

	}

	/**
	 * 退域（只适用于领用或领入的方式）
	 * 
	 * @param reponseList
	 * @param tableName
	 */
	public void gobackDataUpriver(List reponseList, String tableName) {
		// Hands the ranges back to the area table through joinBillArea in the user's region.
		// Errors are printed, not thrown, so callers continue even if the return fails.
		try {
			UnTaxBillAreaVerdict.joinBillArea(tableName, reponseList, dao,
					getRgcodeByUserID(), null, null);
		} catch (Exception err) {
			err.printStackTrace();
		}

	}

	/**
	 * 这个退域只用于当前时间领用的，而不是其他时间领用的票据
	 * 
	 * @param tableName
	 * @param reponseList
	 * @return
	 * @throws Exception
	 */
	public boolean gobackDataThis(String tableName, List reponseList)
			throws Exception {
		try {
			// Each row is returned to the area with its own chr_id as main_id; missing fields
			// become "". The first exception stops the loop and yields false, leaving any rows
			// already processed returned.
			for (int i = 0; i < reponseList.size(); i++) {

				XMLData xmlData = (XMLData) reponseList.get(i);
				String billType_id = Util.UIValueToDBValue(xmlData
						.get("untax_billname_id"), "");
				String bgn = Util.UIValueToDBValue(xmlData.get("bgn_bill_no"),
						"");
				String end = Util.UIValueToDBValue(xmlData.get("end_bill_no"),
						"");
				String main_id = Util.UIValueToDBValue(xmlData.get("chr_id"),
						"");
				String canusedate = Util.UIValueToDBValue(xmlData.get("canusedate"),
						"");
				BS_BillPubManage_BO.gobackData(getRgcodeByUserID(),
						billType_id, tableName, bgn, end, main_id, null,
						canusedate, dao);

			}
			return true;
		} catch (Exception err) {
			err.printStackTrace();
		}

		return false;
	}

	public String getRgcodeByUserID() throws Exception {
		String str_rgcode = "";
		try {
			// Returns rg_code1 from the first rg_user row for the session user, or "" when there
			// is none. Only RuntimeException is caught, so checked exceptions from the query reach
			// the caller.
			String str_userid = SessionUtil.getUserInfoContext().getUserID();
			String rgcode_sql = "select rg_code1 from rg_user where chr_id='"
					+ str_userid + "'";
			List list_sel = dao.findBySql(rgcode_sql);
			if (list_sel != null && list_sel.size() > 0) {
				for (int i = 0; i < list_sel.size(); i++) {
					if (i < list_sel.size()) {
						XMLData xmldata_sel = (XMLData) list_sel.get(i);
						// 取得该区划的id
						str_rgcode = xmldata_sel.get("rg_code1").toString();
					}
					// The break ends the loop after the first row, so only one region code is ever
					// read.
					break;
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return str_rgcode;
	}

	/**
	 * 回滚领用区间
	 * 
	 * @param list
	 * @return
	 * @throws Exception
	 */
	public boolean comebackBillStateList(List list) throws Exception {
		try {
			// 循环列表回滚
			for (int i = 0; i < list.size(); i++) {
				XMLData data = (XMLData) list.get(i);
				List inList = dao
						.findBySql("select * from  untax_billinstore_list where main_id = '"
								+ data.get("chr_id").toString() + "'");
				// 这一步开始数据状态是明细表的数据
				IBS_BillInterface billInterface = (IBS_BillInterface) SessionUtil
						.getServerBean("UnTax.BillInterface_Service");
				billInterface.cancelBillDataState(inList, "instore");
				if (Util.getUntaxReceiveParm().equals("0"))
					billInterface.cancelBillDataState(inList, "receive");

			}

			// 回滚完成后清空状态表没有意义的区间
			String sql = "delete from untax_0_bill_state  where untax_0_bill_state.instore=0 "
					+ "and untax_0_bill_state.receive=0 "
					+ "and untax_0_bill_state.putsale=0 "
					+ "and untax_0_bill_state.distribute=0 "
					+ "and untax_0_bill_state.report=0 "
					+ "and untax_0_bill_state.inloss=0 "
					+ "and untax_0_bill_state.destoroy=0 "
					+ "and untax_0_bill_state.is_used=0 "
					+ "and untax_0_bill_state.is_deleted=0";

			// After the rollback, state rows whose flags are all zero carry no information and are
			// deleted in one statement. Any failure is rethrown as a plain Exception carrying the
			// original message.
			dao.executeBySql(sql);
		} catch (Exception err) {
			throw new Exception("回滚票据状态表中的区间 :" + err.toString());
		}
		return true;
	}

	public String getRgCodeByGuid(String guid) {
		String str_rgcode = "";
		try {
			// Looks up rg_user by rg_code_id and returns rg_code1 of the first row, or "" when no
			// row matches or the query fails.
			String sql = "select * from rg_user where rg_code_id ='" + escapeSql(guid)
					+ "'";
			List list = dao.findBySql(sql);
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					if (i < list.size()) {
						XMLData xmldata_sel = (XMLData) list.get(i);
						//	取得该区划的id
						str_rgcode = xmldata_sel.get("rg_code1").toString();
					}
					break;
				}
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
		return str_rgcode;
	}

	/**
	 * 
	 * 描述：取得可审核,修改记录 module_id 模块，status 状态编码
	 * 返回类型:String
	 */
	public String getWfSql(String module_id, String status) throws Exception {
		String sql = null;
		try {
			String sql1 = getTaskWithRightBySql(module_id, status,
					"UNTAX_BILLINSTORE");
			// Removes the @db_link placeholder from the workflow SQL, so the condition runs
			// against local tables.
			sql = sql1.replaceAll("@db_link", "");
		} catch (Exception e) {
			throw e;
		}
		return sql;
	}

	/**
	 * 从工作流中获取单据条件.
	 * 
	 * @param moduleId
	 * @param status
	 * @return
	 * @throws Exception
	 */
	public String getTaskWithRightBySql(String moduleId, String status,
			String table_name) throws Exception {
		String sql = "";
		try {
			IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil
					.getServerBean("sys.workFlowService");
			// The returned condition refers to the table through alias "A" and key column CHR_ID,
			// so the query it is added to must alias the table as A.
			sql = workFlow.getTasksBySql(
					table_name,
					TABLE_ID,
					SessionUtil.getUserInfoContext().getRoleID(), moduleId,
					status, "A");
		} catch (Exception e) {
			Log.error(e.getMessage());
			throw e;
		}
		return sql;
	}

	/**
	 * 通过票据种类的id查询票据入库明细是否存在。
	 */
	public List findDataListByBillType(String chrid) {
		List data = null;
		try {
			// Returns the live detail rows that use this bill type, or null if the query fails.
			String sqlp = "select * from UNTAX_billinstore_LIST where UNTAX_BILLNAME_ID ='"
					+ escapeSql(chrid) + "' and is_deleted=0";
			data = dao.findBySql(sqlp);
		} catch (Exception err) {
			err.printStackTrace();
		}
		return data;
	}

	/**
	 * 通过当前登录用户的id查询对应的单位id
	 * 
	 * @return
	 */
	public String getEnByUserID() {
		String str_en = "";
		try {
			// Returns ien_id from the first untax_ienusermanage row for the session user, or ""
			// when there is none.
			String str_userid = SessionUtil.getUserInfoContext().getUserID();
			String rgcode_sql = "select * from untax_ienusermanage where user_id='"
					+ str_userid + "'";
			List list_sel = dao.findBySql(rgcode_sql);
			if (list_sel != null && list_sel.size() > 0) {
				for (int i = 0; i < list_sel.size(); i++) {
					if (i < list_sel.size()) {
						XMLData xmldata_sel = (XMLData) list_sel.get(i);
						// 取得该单位的id
						str_en = xmldata_sel.get("ien_id").toString();
					}
					break;
				}
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
		return str_en;
	}

	/**
	 * 切分区域
	 * 
	 * @return
	 * @throws Exception
	 */
	public List getAllAreaInfoAll(String rg_code, String billType_id,
			String tableName, String bgn, String end, String canusedate) throws Exception {
		List list_allAreaInfo = null;
		try {
			// The region comes from the session user rather than the rg_code argument, and the
			// class's own dao is passed along.
			list_allAreaInfo = UnTaxBillAreaVerdict.getAllAreaInfo(
					getRgcodeByUserID(), billType_id, tableName, bgn, end,
					null, canusedate, dao);
		} catch (Exception err) {
			throw err;
		}
		return list_allAreaInfo;
	}

	// 切分区间：领入的区域和两端剩余的断裂区域
	public List getAllAreaInfo(String rg_code, String billType_id,
			String tableName, String bgn, String end, String en_id,
			GeneralDAO dao) throws Exception {
		//rList 领入的区域     nList 除了领入的  all_list 全部的区域     list_returnall总体的返回
		List rList = new ArrayList();
		List nList = new ArrayList();
		List list_returnall = new ArrayList();
		try {
			// bgn and end must be decimal digit strings, or BigInteger throws. BigInteger keeps
			// long bill numbers exact.
			BigInteger sBgn = new BigInteger(bgn);
			BigInteger sEnd = new BigInteger(end);
			// Selects free, live areas of this bill type and region that contain both bgn and end;
			// when en_id is given, they are also filtered by enterprise.
			String w_sql = " select * from "
					+ tableName
					+ ", UNTAX_BILLNAME where BILLTYPE_ID='"
					+ escapeSql(billType_id)
					+ "' and UNTAX_BILLNAME.CHR_ID ="
					+ tableName
					+ ".BILLTYPE_ID "
					+ "  and "
					+ tableName
					+ ".IS_USED=0 and "
					+ ""
					+ tableName
					+ ".IS_DELETED=0 "
					+ " and "
					+ bgn
					+ "  between bgn_bill_no and end_bill_no "
					+ " and "
					+ end
					+ "  between bgn_bill_no and end_bill_no"
					+ " and "
					+ tableName + ".rg_code = '" + escapeSql(rg_code) + "'";

			if (en_id != null && !en_id.equals("")) {
				w_sql += " and " + tableName + ".en_id = '" + escapeSql(en_id) + "'";
			}

			// 所有的区域
			String all_sql = " select * from "
					+ tableName
					+ ", UNTAX_BILLNAME where BILLTYPE_ID='"
					+ escapeSql(billType_id)
					+ "' and UNTAX_BILLNAME.CHR_ID ="
					+ tableName
					+ ".BILLTYPE_ID "
					+ "  and "
					+ tableName
					+ ".IS_USED=0 and "
					+ ""
					+ tableName
					+ ".IS_DELETED=0 "
					+ " and "
					+ tableName + ".rg_code = '" + escapeSql(rg_code) + "'";
			if (en_id != null && !en_id.equals("")) {
				all_sql += " and " + tableName + ".en_id = '" + escapeSql(en_id) + "'";
			}
			// status becomes "1" only when some area fully covers bgn..end; otherwise it stays "0"
			// and both piece lists are empty.
			String status="0";
			List list = dao.findBySql(w_sql); // 包含所选区间的区域
			List all_list = dao.findBySql(all_sql);

			for (int i = 0; i < list.size(); i++) {
				XMLData billData = (XMLData) list.get(i);

				BigInteger bill_bgn = new BigInteger(billData
						.get("bgn_bill_no").toString());
				BigInteger bill_end = new BigInteger(billData
						.get("end_bill_no").toString());

				// Only the first area with bill_bgn <= sBgn and sEnd <= bill_end is used; the
				// break stops after it.
				if ((sBgn.compareTo(bill_bgn) == 1 || sBgn.compareTo(bill_bgn) == 0)
						&& (sEnd.compareTo(bill_end) == 0 || sEnd.compareTo(bill_end) == -1)) {
					// 领入的区域
					XMLData tData = new XMLData();
					tData.put("bgn", "" + sBgn);
					tData.put("end", "" + sEnd);
					tData.put("chr_id", billData.get("chr_id"));
					tData.put("rg_code", billData.get("rg_code"));

					tData
							.put("untax_billname_id", billData
									.get("billtype_id"));
					tData.put("main_id", billData.get("main_id"));
					tData.put("en_id", billData.get("en_id"));

					rList.add(tData);

					status = "1";

					// 前面断裂的区域
					if (sBgn.subtract(bill_bgn).compareTo(new BigInteger("0")) == 1) {
						XMLData nData = new XMLData();
						nData.put("bgn", "" + bill_bgn);
						nData.put("end", sBgn.subtract(new BigInteger("1")));


						nData.put("chr_id", billData.get("chr_id"));
						nData.put("rg_code", billData.get("rg_code"));
						nData.put("untax_billname_id", billData
								.get("billtype_id"));
						nData.put("main_id", billData.get("main_id"));
						nData.put("en_id", billData.get("en_id"));
						nList.add(nData);

					}
					// 后面断裂的区域
					if (bill_end.subtract(sEnd).compareTo(new BigInteger("0")) == 1) {
						XMLData nData = new XMLData();
						nData.put("bgn", sEnd.add(new BigInteger("1")));
						nData.put("end", "" + bill_end);
						nData.put("chr_id", billData.get("chr_id"));
						nData.put("rg_code", billData.get("rg_code"));
						nData.put("untax_billname_id", billData
								.get("billtype_id"));
						nData.put("en_id", billData.get("en_id"));
						nList.add(nData);
					}
					break;
				} else {
					continue;
				}
			}
			// The result layout is [status, taken pieces, remainders, all free areas, areas
			// containing the range], and callers read pieces by index.
			list_returnall.add(0, status);
			list_returnall.add(rList);
			list_returnall.add(nList);
			list_returnall.add(all_list);
			list_returnall.add(list);
		} catch (Exception err) {
			throw err;
		}

		return list_returnall;
	}
	

	public List findCheckData(int pageIndex, int pageRows, String sqlWhere)
			throws Exception {
		List data = null;
		try {
			// Wraps any caller-supplied SELECT with rownum paging. Page 0 becomes page 1, and the
			// count covers the unpaged query.
			if (pageIndex == 0) {
				pageIndex = 1;
			}
			String sql = "select p.* from (" + "select rownum as id,a.* from ("
					+ sqlWhere + " ) a " + ") p" + " where p.id>"
					+ ((pageIndex - 1) * pageRows) + " and p.id<="
					+ (pageIndex * pageRows) + " ";
			String countSql = "select count(*) from (" + sqlWhere + " ) p";
			data = this.getUntax(sql, countSql);
		} catch (Exception err) {
			throw err;
		}
		return data;
	}

	/**
	 * 检测此售票范围
	 * 
	 * @param billType_id
	 * @param bill_bgn
	 * @param bill_end
	 * @return
	 * @throws Exception
	 */
	public boolean verdictcheckAreaIsUsed(String billType_id, String bill_bgn,
			String bill_end) throws Exception {
		try {
			// Checks whether any part of bill_bgn..bill_end is already recorded for this bill
			// type. With receive parameter "1" it checks received ranges, otherwise sold ranges,
			// and in both cases loss records too. It returns true on the first conflict.
			if (Util.getUntaxReceiveParm().equals("1")) {
				// 在领用表
				if (BS_BillPubManage_BO.verdictBillRefrain(bill_bgn, bill_end,
						"untax_billreceive_list",
						" and untax_billname_id = '" + escapeSql(billType_id)
								+ "'  and is_deleted=0", dao))
					return true;
			} else {
				// 在售票表
				if (BS_BillPubManage_BO.verdictBillRefrain(bill_bgn, bill_end,
						"untax_0_billputsale_list",
						" and untax_billname_id = '" + escapeSql(billType_id)
								+ "'  and is_deleted=0", dao))
					return true;
			}

			// 在报损表
			if (BS_BillPubManage_BO.verdictBillRefrain(bill_bgn, bill_end,
					"UNTAX_0_BILLINLOSSAPPLY_detail",
					" and untax_billname_id = '" + escapeSql(billType_id) + "' ", dao))
				return true;
		} catch (Exception err) {
			// Any failure is rethrown as a plain Exception carrying only the original message
			// text.
			throw new Exception("" + err.toString());
		}
		return false;

	}

	public String getParaMapFromSession() throws Exception {
		String untax_billputtype_id = "";
		try {
			// Reads untax_billputtype_id from the session parameter map; a missing key gives null.
			untax_billputtype_id = (String) SessionUtil.getParaMap().get(
					"untax_billputtype_id");
		} catch (Exception err) {
			throw err;
		}
		return untax_billputtype_id;
	}

	/**
	 * 动态查询（主要是是否是直接领购或分配领购）
	 */

	public List findSelectWhere(String sqlWhere) throws Exception {
		List list = null;
		try {

			// Runs the given SQL as is and returns its rows, or null when the query fails.
			list = dao.findBySql(sqlWhere);
		} catch (Exception err) {
			err.printStackTrace();
		}

		return list;
	}

	public GeneralDAO getDao() {
		return dao;
	}

	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}
	/**
	 * 通过名称查询一个或多个
	 * 
	 * @param pageIndex
	 *            页码
	 * @param pageRows
	 *            每页行数
	 * @param date1
	 *            日期1
	 * @param date2
	 *            日期2
	 * @param en
	 *            单位
	 * @param audit
	 *            审核标志
	 * @return
	 */
	public List findDataByName(int pageIndex, int pageRows, String date1,
			String date2, String en, String audit, String module_id,
			String status, String[] all_status, String whereSql)
			throws Exception {
		List data = null;
		String str_date1 = "";
		String str_date2 = "";
		String str_en = "";
		String str_audit = "";
		String statusStr = "";
		// Status "002" keeps ISDISTEN 2, "001" keeps ISDISTEN 3, "000" keeps either, and any other
		// status adds no filter.
		if (status != null && !"".equals(status)) {
			if ("002".equals(status) ) {
				statusStr = " and A.ISDISTEN =2 ";
			}
			if ("001".equals(status) ) {
				statusStr = " and A.ISDISTEN =3 ";
			}
			if ("000".equals(status) ) {
				statusStr = " and ( A.ISDISTEN =3 or A.ISDISTEN =2 )";
			}
		}
		
		str_date1 = date1;
		str_date2 = date2;
		str_en = en;
		str_audit = audit;
		// This overload pages sale records in UNTAX_0_BILLPUTSALE instead of stock-in headers.
		// row_number is computed in the inner query, so the paging below filters on id directly.
		String sql_p = "select  row_number() over(order by A.putsale_date desc,to_number(A.BILLSERIAL_NO) desc)  id,  A.SET_YEAR,A.CHR_ID,A.CREATE_DATE ,A.LATEST_OP_DATE,A.BILLSERIAL_NO,A.EN_ID,A.FROMEN,A.ORDER_NUM,A.RECEIVER,A.REMARK ,A.putsale_date ,decode( A.collect_id ,null,'未打印','已打印' ) as status ,decode(A.printflag,0,'未打印',1,'已打印') as printflag,A.collect_id,B.user_name as create_user "
				+ " from UNTAX_0_BILLPUTSALE A , sys_user B where A.create_user=B.user_id "
				+ "  and A.IS_DELETED =0 "
				+ statusStr
				+ " and rg_code='" + getRgcodeByUserID() + "' ";
		// whereSql must not be null. The exact text "and 1=1" widens the result to every
		// enterprise linked to the user; any other value keeps only rows the user created.
		if(whereSql.equals("and 1=1")){//查询所有
			sql_p=sql_p+" and en_id in (select ien_id from untax_ienusermanage where user_id='"+SessionUtil.getUserInfoContext().getUserID()+"') ";
		}else{
			sql_p=sql_p+" and A.create_user ='"+SessionUtil.getUserInfoContext().getUserID()+"' ";
			
		}
		// With both dates, the first ten characters of CREATE_DATE are compared inclusively. With
		// a single date, the full CREATE_DATE string is compared strictly.
		if (str_date1 != null && !str_date1.equals("") && str_date2 != null
				&& !str_date2.equals("")) {
			sql_p = sql_p
					+ "and substr(A.CREATE_DATE,1,10) between  '" + escapeSql(str_date1) + "' and '"
					+ escapeSql(str_date2) + "' ";
		} else if (str_date1 != null && !str_date1.equals("")) {
			sql_p = sql_p + "and A.CREATE_DATE >'" + escapeSql(str_date1) + "' ";
		} else if (str_date2 != null && !str_date2.equals("")) {
			sql_p = sql_p + "and A.CREATE_DATE <'" + escapeSql(str_date2) + "' ";
		}
		if (str_en != null && !str_en.equals("")) {
			sql_p = sql_p + "and A.EN_ID ='" + escapeSql(str_en) + "'  ";
		}
		// The caller's workflow condition goes last, so it is ANDed onto all filters above.
		sql_p = sql_p + Util.UIValueToDBValue(whereSql,"");//加上工作流的where条件
		if (pageIndex == 0) {
			pageIndex = 1;
		}
		// pageIndex 3 with pageRows 10 keeps ids 21 through 30; page 0 has already been mapped to
		// page 1.
		String sql = "select p.* from (" + sql_p + " ) p"
				+ " where p.id>" + ((pageIndex - 1) * pageRows) + " and p.id<="
				+ (pageIndex * pageRows) + "";

		String countSql = "select count(*) from (" + sql_p + " ) p";
		data = this.getUntax(sql, countSql);
		return data;
	}
	
}
