/*
 * Manages bill in-store applications. It saves a header record and its detail rows through the
 * generic DAO and moves each document through the workflow service. Once the workflow reports the
 * end node, it copies the detail number ranges into the in-store area table, and optionally into
 * the receive area table. When strict range management is "1", saving also carves each entered
 * range out of the dispatch area table: the covering row is marked deleted, the taken part is
 * reinserted as used, and the leftover pieces are reinserted as unused. Most queries are SQL
 * strings with values passed through sqlLiteral. The region code comes from the session user
 * through getRgcodeByUserID, which runs a query on every call.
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
import com.milatec.untax.billinstoremanage.ibs.IBS_BillInStoreApply;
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
	 * Every query and save goes through this DAO. It stays null until setDao is called, so any
	 * method called before injection fails.
	 */
	private GeneralDAO dao = null;

	/**
	 * Stored under "table_name" in the header map so that saveorUpdate knows which mapped entity
	 * the map describes.
	 */
	private static final String UNTAX_BILLINDEPOTAAPPLY_CLASS = "mappingfiles.untax.UntaxBillinstore";

	/**
	 * Same role as the header constant, but for each detail row saved in saveorUpdateKindData.
	 */
	private static final String UNTAX_BILLINDEPOTAAPPLYLIST_CLASS = "mappingfiles.untax.UntaxBillinstoreList";

	/**
	 * Key column handed to the workflow service when it builds its task filter SQL in
	 * getTaskWithRightBySql.
	 */
	private static String TABLE_ID = "CHR_ID";

	/**
	 * Doubles every single quote so the value can sit between quotes in an SQL literal, for
	 * example a'b becomes a''b. A null stays null, and string concatenation then writes it as the
	 * text null.
	 */
	private static String sqlLiteral(String value) {
		return value == null ? null : value.replaceAll("'", "''");
	}

	/**
	 * 
	 * 修改，新增保存函数
	 * 
	 * @param retData
	 *        入库申请主表的数据
	 * @param method
	 *        保存的方法 （update 修改保存，add 新增保存，del 删除）
	 * @param list
	 *        入库明细的数据列表
	 * @param list_del
	 *        需要删除的数据列表
	 * @param module_id
	 *        当前的模块ID
	 * @param tempList
	 *        需要回滚到分发区间表的区间数据
	 * @param strict
	 *        是否加强区间管理（"1" 是）
	 */
	public boolean saveorUpdateKindData(XMLData retData, String method,
		List list, List list_del, String module_id, List tempList,
		String strict) throws Exception {
		try {
			// The header map starts as the lowercased property map of a blank entity, so every
			// mapped property has a key before the fields below overwrite the ones set here.
			XMLData billData = new XMLData();
			UntaxBillputapply untaxBillputapply = new UntaxBillputapply();
			billData = convertPOJOToMap(untaxBillputapply);

			// 处理 需要保存到 数据库的数据
			String guid = UUIDRandom.generate();
			// A new key is generated for a new record. Update and del reuse the key from retData
			// so the same header row and workflow document are touched again.
			if (method.equals("update") || method.equals("del")) {
				guid = (String) retData.get("guid");
			}

			// The region code is required because it is written into the header and used by every
			// area query. The check calls the lookup twice, so it runs two queries.
			if (getRgcodeByUserID() == null || getRgcodeByUserID().equals("")) {
				throw new Exception("\u7528\u6237\u6ca1\u6709\u5bf9\u5e94\u533a\u5212");
			}

			// 首先保存工作流 状态信息
			List dtoList = new ArrayList();
			// 单据对象
			FVoucherDTO dto = new FVoucherDTO();
			// The workflow call acts on a batch of documents. Here the batch holds only this
			// record, identified by its key.
			dto.setVou_id(guid);
			dtoList.add(dto);

			// Update sends the EDIT action. Every other method value, including del, sends INPUT,
			// which registers a new document.
			if (method.equals("update")) {

				IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil
					.getServerBean("sys.workFlowService");

				// 执行工作流的动作
				workFlow.doBatchAllProcessReturnObj(module_id, SessionUtil
					.getUserInfoContext().getRoleID(), "EDIT", "\u4fee\u6539",
					DateTimeUtils.getNowStrDate(), "", "UNTAX_BILLINSTORE",
					"UNTAX_BILLINSTORE", dtoList, false, false, false);

			} else {
				// 新增保存是执行新增的工作流,在这里实现业务数据入库时状态的更新
				// 获取工作流对象

				IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil
					.getServerBean("sys.workFlowService");

				// 执行工作流的动作
				workFlow.doBatchAllProcessReturnObj(module_id, SessionUtil
					.getUserInfoContext().getRoleID(), "INPUT", "\u65b0\u589e",
					DateTimeUtils.getNowStrDate(), "", "UNTAX_BILLINSTORE",
					"UNTAX_BILLINSTORE", dtoList, false, false, false);
			}
			// Written back so that audit, called at the end, can read the key from retData.
			retData.put("chr_id", guid);

			// 保存主表数据
			billData.put("chrid", guid);
			billData.put("table_name", UNTAX_BILLINDEPOTAAPPLY_CLASS);
			billData.put("setyear", SessionUtil.getUserInfoContext()
				.getSetYear());
			// Creation time and last-operation time get separate calls, so they can differ
			// slightly.
			billData.put("createdate", DateTimeUtils.getNowStrTime());
			billData.put("latestopdate", DateTimeUtils.getNowStrTime());
			billData.put("rgcode", getRgcodeByUserID());
			billData.put("isdeleted", "0");
			billData.put("billserialno", retData.get("billserial_no"));
			billData.put("createuser", SessionUtil.getUserInfoContext()
				.getUserID());
			billData.put("makeshandate", DateTimeUtils.getNowStrDate());
			billData.put("enid", retData.get("en_id"));
			billData.put("untaxbillputtypeid", retData
				.get("untax_billputtype_id"));
			billData.put("untaxbillsourceid", retData.get("untax_billsource_id"));
			billData.put("deliverno", retData.get("deliver_no"));
			billData.put("remark", retData.get("remark"));
			billData.put("instoredate", retData.get("instore_date"));
			// The header is written before any detail rows, and each detail row stores this key as
			// mainid.
			dao.saveorUpdate(billData);

			// strict must not be null here. The ranges held by the previous version of this
			// document are merged back into the dispatch area table first, after the key
			// conversion between billtype_id and untax_billname_id, so that the deductions below
			// start from a restored table.
			if (strict.equals("1")) {
				// 把需回滚的区间数据合并回分发区间表
				gobackDataUpriver(Util.XMLDataKeyToOtherKey(tempList,
					"billtype_id", "untax_billname_id"),
					"untax_billdispatch_area");
			}

			if (list != null && list.size() > 0) {
				// list是当前界面显示的行数据
				for (int i = 0; i < list.size(); i++) {
					// Each detail row starts from the full property map of a blank detail entity,
					// like the header map does.
					XMLData pData = new XMLData();
					UntaxBillinstoreList untaxBillinstoreList = new UntaxBillinstoreList();
					pData = convertPOJOToMap(untaxBillinstoreList);

					// Rows without a chosen bill name are skipped entirely, so blank grid rows are
					// never saved or deducted.
					XMLData lData = (XMLData) list.get(i);
					// 只处理已选择票据种类的行
					if (lData.get("untax_billname_id") != null
						&& !lData.get("untax_billname_id").equals("")) {

						// An existing row keeps its key, so saveorUpdate updates it. A row without
						// a key gets a new one. The key is written back into lData so the caller's
						// list holds the saved key.
						String guid_list = UUIDRandom.generate();
						if (lData.get("chr_id") != null
							&& !lData.get("chr_id").toString().equals("")) {
							guid_list = lData.get("chr_id").toString();
						}
						lData.put("chr_id", guid_list);
						pData.put("chrid", guid_list);
						pData.put("table_name", UNTAX_BILLINDEPOTAAPPLYLIST_CLASS);
						pData.put("isdeleted", "0");
						// Missing values get defaults: text ids become empty, and quantities, bill
						// numbers and amounts become "0".
						pData.put("untaxbillnameid",
							lData.get("untax_billname_id") == null ? "" : lData
								.get("untax_billname_id").toString());
						pData.put("untaxbillpriceid",
							lData.get("untax_billprice_id") == null ? ""
								: lData.get("untax_billprice_id").toString());
						pData.put("measure",
							lData.get("measure") == null ? "0" : lData.get(
								"measure").toString());
						pData.put("muls", lData.get("muls") == null ? "0"
							: lData.get("muls").toString());
						// The price is parsed to a float with 0.0 as fallback and then turned back
						// into text, for example "12.5" stays "12.5" and null becomes "0.0".
						pData.put("price",
							Util.ObjToFloat(lData.get("price"), 0.0) + "");
						pData.put("bgnbillno",
							lData.get("bgn_bill_no") == null ? "0" : lData.get(
								"bgn_bill_no").toString());
						pData.put("endbillno",
							lData.get("end_bill_no") == null ? "0" : lData.get(
								"end_bill_no").toString());
						pData.put("storenum",
							lData.get("store_num") == null ? "0" : lData.get(
								"store_num").toString());
						pData.put("money", lData.get("money") == null ? "0"
							: lData.get("money").toString());
						pData.put("remark", lData.get("remark"));
						pData.put("mainid", guid);
						// Booknum falls back to "1" when the row has no usable value.
						pData.put("booknum", Util.UIValueToDBValue(lData
							.get("booknum"), "1"));

						dao.saveorUpdate(pData);

						String sAreaTable = "untax_billdispatch_area";

						if (SessionUtil.getParaMap().get("untax_uniformmanage")
							.equals("1")) {
							sAreaTable = "vw_untax_billdispatch_area";
						}

						// In strict mode, bgn_bill_no, end_bill_no and canusedate must be present
						// on the row because toString is called on each. The code reads item 1 of
						// the result as the dispatch rows that cover the entered range and item 2
						// as the leftover pieces.
						if (strict.equals("1")) {
							// 从分发区间表中扣除本行的区间
							List fList = getAllAreaInfoAll("", lData.get(
								"untax_billname_id").toString(),
								"UNTAX_BILLDISPATCH_AREA", lData.get(
									"bgn_bill_no").toString(), lData.get(
									"end_bill_no").toString(), lData.get(
									"canusedate").toString());
							List tList = (List) fList.get(1);
							for (int j = 0; j < tList.size(); j++) {
								XMLData tData = (XMLData) tList.get(j);
								// For each covering row, the old row is soft-deleted and the taken
								// part is inserted with IS_USED=1. Example: a dispatch row
								// 1001–2000 with entry 1201–1300 is marked deleted, and 1201–1300
								// is inserted as used.
								String t_sql_update = "update UNTAX_BILLDISPATCH_AREA set IS_DELETED=1 where chr_id='"
									+ sqlLiteral(tData.get("chr_id").toString()) + "' ";
								// 回收部分
								String t_sql_insert = "insert into UNTAX_BILLDISPATCH_AREA(chr_id,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,CANUSEDATE) values ( '"
									+ UUIDRandom.generate()
									+ "' ,"
									+ " '"
									+ sqlLiteral(tData.get("rg_code").toString())
									+ "',"
									+ " '"
									+ sqlLiteral(tData.get("untax_billname_id").toString())
									+ "',"
									+ " '"
									+ sqlLiteral(tData.get("bgn").toString())
									+ "',"
									+ " '"
									+ sqlLiteral(tData.get("end").toString())
									+ "',"
									+ " 'main',"
									+ " 1,0,"
									+ " '"
									+ sqlLiteral(tData.get("canusedate").toString())
									+ "' )";
								// The update runs before the insert, so the old row is already
								// marked deleted when its replacement piece appears.
								dao.executeBySql(t_sql_update);
								dao.executeBySql(t_sql_insert);
							}

							// 未分发区间
							List wList = (List) fList.get(2);
							// The leftover pieces go back as unused rows. In the example above, if
							// item 2 holds 1001–1200 and 1301–2000, those two rows are inserted
							// with IS_USED=0.
							for (int j = 0; j < wList.size(); j++) {
								XMLData wData = (XMLData) wList.get(j);
								String w_sql_insert = "insert into UNTAX_BILLDISPATCH_AREA(chr_id,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,CANUSEDATE) values ( '"
									+ UUIDRandom.generate()
									+ "', "
									+ " '"
									+ sqlLiteral(wData.get("rg_code").toString())
									+ "',"
									+ " '"
									+ sqlLiteral(wData.get("untax_billname_id").toString())
									+ "',"
									+ " '"
									+ sqlLiteral(wData.get("bgn").toString())
									+ "',"
									+ " '"
									+ sqlLiteral(wData.get("end").toString())
									+ "',"
									+ " 'main',"
									+ " 0,0, "
									+ " '"
									+ sqlLiteral(wData.get("canusedate").toString()) + "')";
								dao.executeBySql(w_sql_insert);
							}
						}
					}
				}
			}

			// 判断是否有需要删除的数据
			if (list_del != null && list_del.size() > 0) {
				// Removed rows are deleted physically by key. A row without chr_id was never
				// saved, so it is skipped.
				for (int i = 0; i < list_del.size(); i++) {
					XMLData data = (XMLData) list_del.get(i);
					// 删除 明细表
					if (data.get("chr_id") != null) {
						String sql_del = "delete from  UNTAX_BILLINSTORE_LIST  where chr_id='"
							+ sqlLiteral(data.get("chr_id").toString()) + "'";
						dao.executeBySql(sql_del);
					}
				}
			}
			// 批量指向下一节点
			List audList = new ArrayList();
			// Right after saving, the document is pushed to the next workflow node with NEXT. This
			// may reach the end node and trigger the area inserts in audit.
			audList.add(retData);
			// Pending DAO writes are flushed before audit runs its own SQL against the same header
			// and detail rows.
			dao.flush();
			audit(audList, module_id, "NEXT", "\u786e\u8ba4", "UNTAX_BILLINSTORE",
				"UNTAX_BILLINSTORE", strict);

			return true;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 
	 * 在流程操作环节对单据的操作,type执行的动作 如 ("NEXT" 指向下一节点 一般为确认，"NEXTNODE"
	 * 指向指定节点，一般为返回,"RETURNNODE" 回退到指定的节点 。)
	 * 
	 * 
	 */
	public void audit(List list, String moduleId, String type, String typeName,
		String tableName, String tableNameList, String strict)
		throws Exception {

		try {
			// Each record in the list must carry chr_id. Every key becomes one document in a
			// single batch workflow call.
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
			// 执行工作流的动作
			workFlow.doBatchAllProcessReturnObj(moduleId, SessionUtil
				.getUserInfoContext().getRoleID(), type, typeName, DateTimeUtils
				.getNowStrDate(), "", tableName, tableNameList, dtoList, false,
				false, false);

			IBS_BillInterface billInterface = (IBS_BillInterface) SessionUtil
				.getServerBean("UnTax.BillInterface_Service");

			// This loop calls list.size() without a null check, so a null list fails here after
			// the workflow call has already run.
			for (int i = 0; i < list.size(); i++) {
				XMLData data = (XMLData) list.get(i);

				// 先把主表的终点标志复位 isend = 0
				String endSql = "update " + tableNameList
					+ " set isend=0 where CHR_ID ='"
					+ sqlLiteral(data.get("chr_id").toString()) + "'" + " and isend=1";
				dao.executeBySql(endSql);

				// 判断是否到达终点。
				if (workFlow.isEnd(tableName.toUpperCase(), data.get("chr_id")
					.toString())) {
					String sql = "update " + tableNameList
						+ " set isend=1 where CHR_ID ='"
						+ sqlLiteral(data.get("chr_id").toString()) + "'";

					dao.executeBySql(sql);

					// The detail table name is built by appending "_list" to tableNameList. For
					// example, UNTAX_BILLINSTORE becomes UNTAX_BILLINSTORE_list.
					List inList = dao.findBySql("select * from " + tableNameList
						+ "_list where main_id = '"
						+ sqlLiteral(data.get("chr_id").toString()) + "'");

					billInterface.addNewBillData(inList);
					// When the receive parameter is "0", in-store also counts as received, so the
					// bill state is set to receive as well.
					if (Util.getUntaxReceiveParm().equals("0")) {
						billInterface.setBillDataState(inList, "receive");
					}

					List mxData = null;
					String listSql = null;
					// In strict mode, each detail row is joined to the accredit print detail whose
					// range contains its start number, and billterm is taken as canusedate. A
					// detail row with no such print range is left out of the area inserts.
					if (strict.equals("1")) {
						listSql = " select b.chr_id, b.untax_billname_id, b.bgn_bill_no, b.end_bill_no, c.billterm as canusedate "
							+ "from  untax_billinstore_list b,untax_billaccreditprint_detail c "
							+ " where b.is_deleted=0 and   b.bgn_bill_no between c.bgn_bill_no  and c.end_bill_no and c.is_deleted=0   "
							+ " and   b.untax_billname_id = c.billtype_id  and  " + " b.main_id='"
							+ sqlLiteral(data.get("chr_id").toString()) + "' and "
							+ "b.is_deleted=0";
						mxData = dao.findBySql(listSql);
					} else {
						// The non-strict query keeps the canusedate column commented out with SQL
						// "--", so rows have no canusedate and the inserts below omit that column.
						listSql = "select b.chr_id,\n"
							+ "       b.untax_billname_id,\n"
							+ "       b.bgn_bill_no,\n"
							+ "       b.end_bill_no--,\n"
							+ "       --c.billterm as canusedate\n"
							+ "  from untax_billinstore_list b\n"
							+ " where b.is_deleted = 0\n"
							+ "   and b.main_id = '"
							+ sqlLiteral(data.get("chr_id").toString())
							+ "'\n"
							+ "   and b.is_deleted = 0";
						mxData = dao.findBySql(listSql);
					}

					for (int j = 0; j < mxData.size(); j++) {
						XMLData mxxm = (XMLData) mxData.get(j);
						if (strict.equals("1")) {
							// Each detail range becomes an unused, undeleted in-store area row
							// owned by the session user's region, with the document key as
							// MAIN_ID.
							String insql = "insert into untax_billinstore_area (CHR_ID,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,CANUSEDATE) values ('"
								+ UUIDRandom.generate()
								+ "',"
								+ "'"
								+ sqlLiteral(getRgcodeByUserID())
								+ "',"
								+ "'"
								+ sqlLiteral(mxxm.get("untax_billname_id").toString())
								+ "',"
								+ "'"
								+ sqlLiteral(mxxm.get("bgn_bill_no").toString())
								+ "',"
								+ "'"
								+ sqlLiteral(mxxm.get("end_bill_no").toString())
								+ "',"
								+ "'"
								+ sqlLiteral(data.get("chr_id").toString())
								+ "',0,0,"
								+ "'"
								+ sqlLiteral(mxxm.get("canusedate").toString()) + "')";
							dao.executeBySql(insql);
						} else {
							String insql = "insert into untax_billinstore_area (CHR_ID,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED) values ('"
								+ UUIDRandom.generate()
								+ "',"
								+ "'"
								+ sqlLiteral(getRgcodeByUserID())
								+ "',"
								+ "'"
								+ sqlLiteral(mxxm.get("untax_billname_id").toString())
								+ "',"
								+ "'"
								+ sqlLiteral(mxxm.get("bgn_bill_no").toString())
								+ "',"
								+ "'"
								+ sqlLiteral(mxxm.get("end_bill_no").toString())
								+ "',"
								+ "'"
								+ sqlLiteral(data.get("chr_id").toString())
								+ "',0,0)";
							dao.executeBySql(insql);
						}
						// Receive area rows are written only when the receive parameter is "0".
						// They also record the current user id.
						if (Util.getUntaxReceiveParm().equals("0")) {
							String user_id = SessionUtil.getUserInfoContext()
								.getUserID();

							if (strict.equals("1")) {
								String insql1 = "insert into untax_billreceive_area (CHR_ID,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,USER_ID,CANUSEDATE) values ('"
									+ UUIDRandom.generate()
									+ "',"
									+ "'"
									+ sqlLiteral(getRgcodeByUserID())
									+ "',"
									+ "'"
									+ sqlLiteral(mxxm.get("untax_billname_id").toString())
									+ "',"
									+ "'"
									+ sqlLiteral(mxxm.get("bgn_bill_no").toString())
									+ "',"
									+ "'"
									+ sqlLiteral(mxxm.get("end_bill_no").toString())
									+ "',"
									+ "'"
									+ sqlLiteral(data.get("chr_id").toString())
									+ "',0,0,"
									+ "'"
									+ sqlLiteral(user_id)
									+ "',"
									+ "'"
									+ sqlLiteral(mxxm.get("canusedate").toString()) + "')";
								dao.executeBySql(insql1);
							} else {
								String insql1 = "insert into untax_billreceive_area (CHR_ID,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,USER_ID) values ('"
									+ UUIDRandom.generate()
									+ "',"
									+ "'"
									+ sqlLiteral(getRgcodeByUserID())
									+ "',"
									+ "'"
									+ sqlLiteral(mxxm.get("untax_billname_id").toString())
									+ "',"
									+ "'"
									+ sqlLiteral(mxxm.get("bgn_bill_no").toString())
									+ "',"
									+ "'"
									+ sqlLiteral(mxxm.get("end_bill_no").toString())
									+ "',"
									+ "'"
									+ sqlLiteral(data.get("chr_id").toString())
									+ "',0,0,"
									+ "'"
									+ sqlLiteral(user_id)
									+ "')";
								dao.executeBySql(insql1);
							}
						}

					}
					// 对区间表实行区间合并
					UnTaxBillAreaVerdict.joinBillArea("untax_billinstore_area",
						dao.findBySql(listSql), dao, getRgcodeByUserID(), null,
						null);

					if (Util.getUntaxReceiveParm().equals("0")) {
						UnTaxBillAreaVerdict.joinBillArea(
							"untax_billreceive_area",
							dao.findBySql(listSql), dao, getRgcodeByUserID(),
							null, SessionUtil.getUserInfoContext().getUserID());
					}

				}
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 
	 * 根据条件分页查询入库申请表的数据
	 * 
	 */
	public List findDataByName(int pageIndex, int pageRows, String date1,
		String date2, String billType, String audit, String module_id,
		String status, String[] all_status, XMLData condSql) throws Exception {
		List data = null;
		String str_date1 = "";
		String str_date2 = "";
		String str_billType = "";
		String str_audit = "";

		// 判断
		str_date1 = date1;
		str_date2 = date2;
		str_billType = billType;
		str_audit = audit;

		// 实现分页查询
		String sql_p = "select  A.SET_YEAR,A.CHR_ID,A.CREATE_DATE ,A.LATEST_OP_DATE,A.BILLSERIAL_NO,A.EN_ID,A.UNTAX_BILLPUTTYPE_ID,A.UNTAX_BILLSOURCE_ID,A.DELIVER_NO,A.ORDER_NUM,A.REMARK ,A.instore_date ,B.user_name as create_user  from UNTAX_BILLINSTORE A ,sys_user B where A.create_user=B.user_id "
			+ " and A.IS_DELETED =0 and rg_code='"
			+ sqlLiteral(getRgcodeByUserID()) + "' ";

		// With both dates set, the filter is an inclusive BETWEEN. With only the first date set,
		// it keeps strictly later dates. With only the second, it keeps strictly earlier dates.
		// Empty strings count as unset.
		if (str_date1 != null && !str_date1.equals("") && str_date2 != null
			&& !str_date2.equals("")) {
			sql_p += "and A.MAKE_SHAN_DATE between  '" + sqlLiteral(str_date1) + "' and '"
				+ sqlLiteral(str_date2) + "' ";
		} else if (str_date1 != null && !str_date1.equals("")) {
			sql_p += "and A.MAKE_SHAN_DATE >'" + sqlLiteral(str_date1) + "' ";
		} else if (str_date2 != null && !str_date2.equals("")) {
			sql_p += "and A.MAKE_SHAN_DATE <'" + sqlLiteral(str_date2) + "' ";
		}

		// 判断票据类别
		if (billType != null && !billType.equals("")) {
			sql_p += "and A.UNTAX_BILLPUTTYPE_ID ='" + sqlLiteral(billType) + "' ";
		}
		// 根据单据状态过滤
		sql_p += UnTaxWorkFlow.getTaskWithRightBySql(module_id, status,
			all_status, "UNTAX_BILLINSTORE", "chr_id", "A");
		sql_p += " order by    create_date desc,  billserial_no  desc ";

		// Page 0 is treated as page 1.
		if (pageIndex == 0) {
			pageIndex = 1;
		}

		// Rows are numbered by rownum after the inner ORDER BY has been applied. Example:
		// pageIndex 3 with pageRows 20 keeps ids 41 to 60.
		String sql = "select * from(select rownum as id,p.* from (" + sql_p
			+ " ) p )q" + " where q.id>" + (pageIndex - 1) * pageRows
			+ " and q.id<=" + pageIndex * pageRows;

		// The count query wraps the unpaged query, so the total covers all filtered rows.
		String countSql = "select count(*) from (" + sql_p + " ) p";

		data = getUntax(sql, countSql);

		return data;

	}

	/**
	 * 
	 * 数据的删除
	 * 
	 * @param retData
	 * @return
	 * @throws Exception
	 */
	public boolean deleteByName(XMLData retData) throws Exception {
		try {
			// The header is soft-deleted and its end flag is cleared, so audit-style end checks no
			// longer see it.
			String sql = "update untax_billinstore  set is_deleted=1,isend=0  where chr_id='"
				+ sqlLiteral(retData.get("chr_id").toString()) + "'";
			dao.executeBySql(sql);
			// 区间回滚到分发区间表
			sql = "select * from untax_billinstore_list where main_id='"
				+ sqlLiteral(retData.get("chr_id").toString()) + "'";
			gobackDataUpriver(dao.findBySql(sql), "untax_billdispatch_area");

			// 删除list表
			sql = "delete from  untax_billinstore_list where main_id='"
				+ sqlLiteral(retData.get("chr_id").toString()) + "'";
			dao.executeBySql(sql);

			return true;
		} catch (Exception err) {
			throw err;
		}
	}

	/**
	 * 获取分页数据，第一项为记录总数，第二项为查询的数据
	 * 
	 * @param sql
	 * @param countSql
	 * @return
	 * @throws Exception
	 */
	public List getUntax(String sql, String countSql) throws Exception {

		List data = new ArrayList(); // 要返回的集合
		List rs = null; // 保存查询的数据
		List count = null; // 保存记录总数
		int totalCount = 0; // 记录数

		try {
			rs = dao.findBySql(sql);
			// Without a count query, the total stays 0.
			if (countSql != null && !countSql.equalsIgnoreCase("")) {
				count = dao.findBySql(countSql);
				// The first count row is read as a HashMap under the label "count(*)", so the
				// count query must produce that column label.
				totalCount = Integer.valueOf(
					((HashMap) count.get(0)).get("count(*)").toString())
					.intValue();
			}
			// The result always has two items: item 0 is the total as text, and item 1 is the page
			// rows.
			data.add(0, totalCount + ""); // 集合中保存记录总数
			data.add(1, rs); // 集合中保存查询的数据

			return data;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 数据唯一性校验
	 * 
	 * @param chrid
	 * @return
	 * @throws Exception
	 */
	public boolean findDataById(String chrid) throws Exception {
		try {
			// Despite the parameter name, the value is matched against BILLSERIAL_NO. The method
			// returns true when any non-deleted header already uses that serial number.
			String sql = "select BILLSERIAL_NO from untax_billinstore where BILLSERIAL_NO ='"
				+ sqlLiteral(chrid) + "' and is_deleted=0";
			List data = dao.findBySql(sql);
			if (data != null && data.size() > 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception err) {
			throw err;
		}
	}

	public String findBillStrictByDetailId(String chrid) throws Exception {
		List lstData = null;
		try {
			// 再判断是否需要有效期判断
			XMLData xmlTmp = null;
			// Despite the method name, chrid is matched against main_id, so this takes a header
			// key. The strict flag of the first detail row's bill name stands for the whole
			// document. With no detail rows, the result is "".
			String sSql = "select strict,CANUSEMONTHS "
				+ "from untax_billname a ,untax_billinstore_list b "
				+ " where a.chr_id=b.untax_billname_id and b.main_id='" + sqlLiteral(chrid)
				+ "' and b.is_deleted=0";
			lstData = dao.findBySql(sSql);

			if (lstData != null && lstData.size() > 0) {
				xmlTmp = (XMLData) lstData.get(0);
				return xmlTmp.get("strict").toString();
			} else {
				return "";
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 根据ID查询数据
	 * 
	 * @param chrid
	 * @return
	 * @throws Exception
	 */
	public List findDataListByName(String chrid) throws Exception {
		List data = null;
		String sql = "";
		try {
			// 查询并保存
			String strict = findBillStrictByDetailId(chrid);// 是否已加强区划管理
			// In strict mode, the query joins the accredit print detail for canusedate, so a
			// detail row whose start number falls in no non-deleted print range is not returned.
			if ("1".equals(strict)) {
				sql = " select A.CHR_ID, A.MAIN_ID ,A.UNTAX_BILLNAME_ID,A.UNTAX_BILLPRICE_ID,B.chr_code||' '||B.chr_name as untax_billname,A.MEASURE,A.MULS,A.PRICE,A.BGN_BILL_NO,A.END_BILL_NO,A.STORE_NUM,A.REMARK,A.MONEY ,B.bill_length ,A.booknum,B.strict, C.rg_code,D.billterm as canusedate"
					+ "   from UNTAX_BILLINSTORE_LIST A ,UNTAX_BILLNAME B ,UNTAX_BILLINSTORE C,untax_billaccreditprint_detail D"
					+ " where A.MAIN_ID='"
					+ sqlLiteral(chrid)
					+ "' and  A.is_deleted=0 "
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
					+ " where A.MAIN_ID = '" + sqlLiteral(chrid) + "'\n"
					+ "   and A.is_deleted = 0\n"
					+ "   and A.UNTAX_BILLNAME_ID = B.CHR_ID\n"
					+ "   and A.main_id = c.chr_id";
				data = dao.findBySql(sql);
			}
			return data;
		} catch (Exception err) {
			throw err;
		}
	}

	private XMLData convertPOJOToMap(Object bgd) {
		XMLData xmlData = new XMLData();

		try {
			// PropertyUtils.describe returns every readable property, including "class". Keys are
			// lowercased so they match the lowercase keys used when saving.
			Map map = PropertyUtils.describe(bgd);

			if (!map.isEmpty() && map.size() > 0) {
				Iterator it = map.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					xmlData.put(entry.getKey().toString().toLowerCase(), entry
						.getValue());
				}
			}
		} catch (Exception e) {
			// Errors are only printed, and the map built so far, possibly empty, is returned.
			e.printStackTrace();
		}

		return xmlData;
	}

	public XMLData findDataListByBillLength(String chrid) {
		XMLData data = null;
		try {
			// The price table is outer-joined with (+), so a bill name without an in-store price
			// still returns a row with null price columns. Only bill kinds whose code does not
			// start with 003 qualify.
			String sqlp = "select  a.strict,a.bill_length,a.end_date,"
				+ "  b.chr_id,b.measure,b.muls,b.price,a.packnum  "
				+ " from untax_billname a, untax_billprice b "
				+ " where a.INSTORE_PRICE_ID = b.chr_id (+) "
				+ " and  billkind in (select chr_id from ele_billkind where chr_code not like '003%')"
				+ " and  a.chr_id ='" + sqlLiteral(chrid) + "'";
			// With no matching row, get(0) throws. The catch prints the error, and the method
			// returns null.
			data = (XMLData) dao.findBySql(sqlp).get(0);
		} catch (Exception err) {
			err.printStackTrace();
		}
		return data;
	}

	/**
	 * 验证页面输入的票据区间是否被其他入库明细占用。
	 * 
	 * @param bgn
	 * @param end
	 * @param chrid
	 * @param billType
	 * @return
	 * @throws Exception
	 */
	public boolean verdictAreaIsUsed(String bgn, String end, String chrid,
		String billType) throws Exception {
		try {
			// 首先查询用户在页面输入的票据起始和终止是否已经存在。
			String whereSql = " and chr_id  not in   "
				+ "( select chr_id from untax_billinstore_list where main_id='"
				+ sqlLiteral(chrid) + "')" + " and  untax_billname_id='" + sqlLiteral(billType)
				+ "' and is_deleted=0 ";

			return BS_BillPubManage_BO.verdictBillRefrain(bgn, end,
				"untax_billinstore_list ", whereSql, dao);
		} catch (Exception err) {
			err.printStackTrace();
			throw err;
		}
	}

	/**
	 * 根据票据ID号查询相应的单价
	 * 
	 * @param chrid
	 * @return
	 */
	public XMLData findDataListByPrice(String chrid) {
		XMLData data = null;
		try {
			String sqlp = "select price as price,measure,muls  from UNTAX_BILLPRICE where chr_id ='"
				+ sqlLiteral(chrid) + "'";

			// Returns null when no price row has this key.
			data = (XMLData) dao.findBySql(sqlp).get(0);
		} catch (Exception err) {
			err.printStackTrace();
		}
		return data;
	}

	public XMLData getTask(String module_id) throws Exception {
		XMLData data = new XMLData();
		List rs = null; // 保存查询的数据

		try {

			IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil
				.getServerBean("sys.workFlowService");

			// 根据用户id、角色id和模块id来查询各种状态的单据数目。
			rs = workFlow.getModuleAllTasksStatInfo(SessionUtil
				.getUserInfoContext().getUserID(), SessionUtil
				.getUserInfoContext().getRoleID(), module_id);

			// Each workflow status code maps to its document count. If a status code repeats, the
			// later entry overwrites the earlier one.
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

	public boolean judgeAreaInfo(String rg_code, String billType_id,
		String tableName, String bgn, String end, List temp, String canusedate)
		throws Exception {
		try {
			// 判断表单中的新增数据是否在区间表中
			// 修改保存的时候也需要检验，如果修改的区间跟页面表单上存在其他数据的区间重叠.
			String sql = "select billtype_id, bgn_bill_no,end_bill_no,rg_code from "
				+ tableName
				+ " where billtype_id = '"
				+ sqlLiteral(billType_id)
				+ "' and rg_code ='"
				+ sqlLiteral(getRgcodeByUserID())
				+ "' and is_used=0 and is_deleted=0" + "  and canusedate = '"
				+ sqlLiteral(canusedate) + "' ";
			List one = dao.findBySql(sql);

			// Both lists get the same key conversion before the database ranges and the page's
			// ranges are united and checked against bgn–end.
			one = Util.XMLDataKeyToOtherKey(one, "untax_billname_id",
				"billtype_id");
			temp = Util.XMLDataKeyToOtherKey(temp, "untax_billname_id",
				"billtype_id");
			one = Util.unieInterzone(one, temp);
			return Util.judgeTwoAreaSamenessByArea(one, bgn, end);
		} catch (Exception err) {
			// Any error makes the method return false instead of throwing.
			err.printStackTrace();
			return false;
		}
	}

	/**
	 * 回滚数据到区间表
	 * 
	 * @param reponseList
	 * @param tableName
	 */
	public void gobackDataUpriver(List reponseList, String tableName) {
		try {
			// Errors are printed and swallowed, so callers continue even when the merge fails.
			UnTaxBillAreaVerdict.joinBillArea(tableName, reponseList, dao,
				getRgcodeByUserID(), null, null);
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	public boolean gobackDataThis(String tableName, List reponseList)
		throws Exception {
		try {
			// Missing values become "" and each row's chr_id is passed as main_id. On an error,
			// the method returns false, and rows handled before the failure stay processed.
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
				String canusedate = Util.UIValueToDBValue(xmlData.get(
					"canusedate"), "");
				BS_BillPubManage_BO.gobackData(getRgcodeByUserID(), billType_id,
					tableName, bgn, end, main_id, null, canusedate, dao);
			}
			return true;
		} catch (Exception err) {
			err.printStackTrace();
			return false;
		}
	}

	/**
	 * 根据用户ID在当前用户权限表中查询出用户所属区划
	 * 
	 * @return用户所属区划
	 */
	public String getRgcodeByUserID() throws Exception {
		String str_rgcode = "";

		try {
			// Only the first rg_user row for this user counts. With no row, the result is "". Only
			// runtime exceptions are caught, so checked exceptions from the query reach the
			// caller.
			String str_userid = SessionUtil.getUserInfoContext().getUserID();

			String rgcode_sql = "select rg_code1 from rg_user where chr_id='"
				+ sqlLiteral(str_userid) + "'";
			List list_sel = dao.findBySql(rgcode_sql);
			if (list_sel != null && list_sel.size() > 0) {
				for (int i = 0; i < list_sel.size(); i++) {
					XMLData xmldata_sel = (XMLData) list_sel.get(i);
					str_rgcode = xmldata_sel.get("rg_code1").toString();
					break;
				}
			}

		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return str_rgcode;
	}

	/**
	 * 回收票据状态
	 * 
	 * @param list
	 * @return
	 */
	public boolean comebackBillStateList(List list) throws Exception {
		try {
			for (int i = 0; i < list.size(); i++) {
				XMLData data = (XMLData) list.get(i);
				// For each document, the in-store state of all its detail rows is cancelled. The
				// receive state is cancelled too when the receive parameter is "0".
				List inList = dao.findBySql("select * from  "
					+ "untax_billinstore_list where main_id = '"
					+ sqlLiteral(data.get("chr_id").toString()) + "'");
				((IBS_BillInterface) SessionUtil
					.getServerBean("UnTax.BillInterface_Service"))
					.cancelBillDataState(inList, "instore");

				if (Util.getUntaxReceiveParm().equals("0")) {
					((IBS_BillInterface) SessionUtil
						.getServerBean("UnTax.BillInterface_Service"))
						.cancelBillDataState(inList, "receive");
				}
			}
			// After cancelling, every state row whose flags are all 0 is deleted. This covers the
			// whole table, not only the documents in the list.
			String sql = "delete from untax_0_bill_state  "
				+ "where untax_0_bill_state.instore=0 "
				+ "and untax_0_bill_state.receive=0 "
				+ "and untax_0_bill_state.putsale=0 "
				+ "and untax_0_bill_state.distribute=0 "
				+ "and untax_0_bill_state.report=0 "
				+ "and untax_0_bill_state.inloss=0 "
				+ "and untax_0_bill_state.destoroy=0 "
				+ "and untax_0_bill_state.is_used=0 "
				+ "and untax_0_bill_state.is_deleted=0";
			dao.executeBySql(sql);

			return true;
		} catch (Exception err) {
			// Any failure is rethrown as a new Exception whose message holds the original error
			// text.
			throw new Exception("\u56de\u6eda\u7968\u636e\u72b6\u6001\u8868\u4e2d\u7684\u533a\u95f4 :" + err.toString());
		}
	}

	/**
	 * 根据区划id 得到 rg_code
	 * 
	 * @param guid
	 * @return
	 */
	public String getRgCodeByGuid(String guid) {
		String str_rgcode = "";
		try {
			// Looks up rg_user by region id instead of user id and returns the first rg_code1. It
			// returns "" when nothing is found or on an error.
			String rgcode_sql = "select * from rg_user where rg_code_id ='"
				+ sqlLiteral(guid) + "'";
			List list = dao.findBySql(rgcode_sql);
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					XMLData xmldata_sel = (XMLData) list.get(i);
					str_rgcode = xmldata_sel.get("rg_code1").toString();
					break;
				}
			}

		} catch (Exception err) {
			err.printStackTrace();
		}
		return str_rgcode;
	}

	/**
	 * 进销存获取 工作流 sql 语句
	 * 
	 * @param module_id
	 * @param status
	 * @return
	 * @throws Exception
	 */
	public String getWfSql(String module_id, String status) throws Exception {
		String sql = null;
		try {
			String sql1 = getTaskWithRightBySql(module_id, status,
				"UNTAX_BILLINSTORE");
			// The "@db_link" placeholder is stripped from the workflow SQL. The string has no
			// regex metacharacters, so replaceAll matches it literally.
			sql = sql1.replaceAll("@db_link", "");
			return sql;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 获得主表与流程表相关联的sql语句
	 * 
	 * @param moduleId
	 * @param status
	 * @param table_name
	 */
	public String getTaskWithRightBySql(String moduleId, String status,
		String table_name) throws Exception {
		String sql = "";
		try {
			IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil
				.getServerBean("sys.workFlowService");

			// The workflow service builds its task filter from the role, the module, the status,
			// the key column CHR_ID and the main table alias A.
			sql = workFlow.getTasksBySql(table_name, TABLE_ID, SessionUtil
				.getUserInfoContext().getRoleID(), moduleId, status, "A");
			return sql;
		} catch (Exception e) {
			Log.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * <p>
	 * 功能： 根据票据种类ID 查询入库明细
	 * </p>
	 * 
	 * @param chrid
	 * @return List
	 */
	public List findDataListByBillType(String chrid) {
		List data = null;
		try {
			// Returns null instead of throwing when the query fails.
			String sqlp = "select * from UNTAX_billinstore_LIST where UNTAX_BILLNAME_ID ='"
				+ sqlLiteral(chrid) + "' and is_deleted=0";

			data = dao.findBySql(sqlp);
		} catch (Exception err) {
			err.printStackTrace();
		}
		return data;
	}

	/**
	 * 根据用户id查询所对应的机构id
	 * 
	 * @return
	 */
	public String getEnByUserID() {
		String str_en = "";
		try {
			String str_userid = SessionUtil.getUserInfoContext().getUserID();

			String rgcode_sql = "select * from untax_ienusermanage where user_id='"
				+ sqlLiteral(str_userid) + "'";
			// Only the first link row for the user counts. The result is "" when there is none or
			// on an error.
			List list_sel = dao.findBySql(rgcode_sql);
			if (list_sel != null && list_sel.size() > 0) {
				for (int i = 0; i < list_sel.size(); i++) {
					XMLData xmldata_sel = (XMLData) list_sel.get(i);
					str_en = xmldata_sel.get("ien_id").toString();
					break;
				}
			}

		} catch (Exception err) {
			err.printStackTrace();
		}
		return str_en;
	}

	/**
	 * 获取分发区间表中指定区间的拆分情况，出错时抛出异常
	 * 
	 * @return
	 * @throws Exception
	 */
	public List getAllAreaInfoAll(String rg_code, String billType_id,
		String tableName, String bgn, String end, String canusedate)
		throws Exception {

		List list_allAreaInfo = null;
		try {
			// The rg_code parameter is not used; the session user's region is passed instead. No
			// en_id filter is applied, and errors propagate.
			list_allAreaInfo = UnTaxBillAreaVerdict.getAllAreaInfo(
				getRgcodeByUserID(), billType_id, tableName, bgn, end, null,
				canusedate, dao);

		} catch (Exception err) {
			throw err;
		}
		return list_allAreaInfo;

	}

	/**
	 * 得到某一项分发情况
	 * 
	 * @param rg_code
	 * @param billType_id
	 * @param tableName
	 * @param bgn
	 * @param end
	 * @return
	 * @throws Exception
	 */
	public List getAllAreaInfo(String rg_code, String billType_id,
		String tableName, String bgn, String end, String en_id,
		com.milatec.pf.util.dao.springdao.GeneralDAO dao) throws Exception {

		List rList = new ArrayList();
		List nList = new ArrayList();
		List list_returnall = new ArrayList();

		try {
			// 数据回收返回 ，得到 区间
			BigInteger sBgn = new BigInteger(bgn);
			BigInteger sEnd = new BigInteger(end);

			// This query finds unused, undeleted ranges that contain both entered numbers. The
			// second query lists all unused, undeleted ranges of the bill type in the region. Both
			// add an en_id filter only when en_id is non-empty.
			String w_sql = " select * from " + tableName
				+ ", UNTAX_BILLNAME where BILLTYPE_ID='" + sqlLiteral(billType_id) + "'"
				+ " and UNTAX_BILLNAME.CHR_ID =" + tableName + ".BILLTYPE_ID "
				+ "  and " + tableName + ".IS_USED=0 and " + ""
				+ tableName + ".IS_DELETED=0 " + " and " + bgn
				+ "  between bgn_bill_no and end_bill_no " + " and " + end
				+ "  between bgn_bill_no and end_bill_no" + " and "
				+ tableName + ".rg_code = '" + sqlLiteral(rg_code) + "'";

			if (en_id != null && !en_id.equals("")) {
				w_sql += " and " + tableName + ".en_id = '" + sqlLiteral(en_id) + "'";
			}

			String all_sql = " select * from " + tableName
				+ ", UNTAX_BILLNAME where BILLTYPE_ID='" + sqlLiteral(billType_id) + "'"
				+ " and UNTAX_BILLNAME.CHR_ID =" + tableName + ".BILLTYPE_ID "
				+ "  and " + tableName + ".IS_USED=0 and " + ""
				+ tableName + ".IS_DELETED=0 " + " and " + tableName
				+ ".rg_code = '" + sqlLiteral(rg_code) + "'";
			if (en_id != null && !en_id.equals("")) {
				all_sql += " and " + tableName + ".en_id = '" + sqlLiteral(en_id) + "'";
			}
			String status = "0";

			List list = dao.findBySql(w_sql);
			List all_list = dao.findBySql(all_sql);

			// Only the first row that contains the entered range is split; the loop breaks after
			// it. Status becomes "1" only when such a row is found.
			for (int i = 0; i < list.size(); i++) {
				XMLData billData = (XMLData) list.get(i);

				BigInteger bill_bgn = new BigInteger(billData.get(
					"bgn_bill_no").toString());
				BigInteger bill_end = new BigInteger(billData.get(
					"end_bill_no").toString());
				// 判断录入区间是否包含在该区间内
				if ((sBgn.compareTo(bill_bgn) == 1 || sBgn.compareTo(bill_bgn) == 0)
					&& (sEnd.compareTo(bill_end) == 0 || sEnd
						.compareTo(bill_end) == -1)) {

					// 首先将这一项存放在 返回区间表中
					XMLData tData = new XMLData();
					tData.put("bgn", "" + sBgn);
					tData.put("end", "" + sEnd);
					tData.put("chr_id", billData.get("chr_id"));
					tData.put("rg_code", billData.get("rg_code"));
					tData.put("untax_billname_id", billData
						.get("billtype_id"));
					tData.put("main_id", billData.get("main_id"));
					tData.put("en_id", billData.get("en_id"));
					rList.add(tData);
					status = "1";

					// 判断 前半部分
					if (sBgn.subtract(bill_bgn).compareTo(
						new BigInteger("0")) == 1) {

						// 前半部分
						XMLData nData = new XMLData();
						nData.put("bgn", "" + bill_bgn);
						// The front piece's end and the back piece's start are stored as
						// BigInteger, while the other bounds are stored as text.
						nData.put("end", sBgn.subtract(new BigInteger("1")));
						nData.put("chr_id", billData.get("chr_id"));
						nData.put("rg_code", billData.get("rg_code"));
						nData.put("untax_billname_id", billData
							.get("billtype_id"));
						nData.put("main_id", billData.get("main_id"));
						nData.put("en_id", billData.get("en_id"));
						nList.add(nData);

					}

					// 判断 后半部分
					if (bill_end.subtract(sEnd)
						.compareTo(new BigInteger("0")) == 1) {

						// The back piece does not copy main_id, unlike the front piece.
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
				}

			}

			// The result shape is: status, taken range, remaining pieces, all ranges before
			// splitting, and the rows that contain the entry.
			list_returnall.add(0, status);
			list_returnall.add(rList);// 已经收回票据区间
			list_returnall.add(nList);// 拆分后剩余的票据区间
			list_returnall.add(all_list);// 处理前票据区间
			list_returnall.add(list);// 包含录入区间的票据区间

			return list_returnall;

		} catch (Exception err) {

			throw err;

		}

	}

	public List findCheckData(int pageIndex, int pageRows, String sqlWhere)
		throws Exception {
		List data = null;
		try {
			if (pageIndex == 0) {
				pageIndex = 1;
			}
			// Same rownum paging as findDataByName, applied to a complete query supplied by the
			// caller. Page 0 becomes page 1.
			String sql = "select p.* from (select rownum as id,a.* from ("
				+ sqlWhere + " ) a ) p where p.id>"
				+ (pageIndex - 1) * pageRows + " and p.id<=" + pageIndex
				* pageRows + " ";

			String countSql = "select count(*) from (" + sqlWhere + " ) p";

			data = getUntax(sql, countSql);
			return data;
		} catch (Exception err) {
			throw err;
		}
	}

	/**
	 * 验证单据区间是否已被领用、出售或报损占用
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
			// When the receive parameter is "1", the range is checked against receive details;
			// otherwise it is checked against put-sale details. Loss details are checked in both
			// cases, without an is_deleted filter. The method returns true at the first hit.
			if (Util.getUntaxReceiveParm().equals("1")) {
				if (BS_BillPubManage_BO.verdictBillRefrain(bill_bgn, bill_end,
					"untax_billreceive_list", " and untax_billname_id = '"
						+ sqlLiteral(billType_id) + "'  and is_deleted=0", dao)) {
					return true;
				}
			} else {

				if (BS_BillPubManage_BO.verdictBillRefrain(bill_bgn, bill_end,
					"untax_0_billputsale_list", " and untax_billname_id = '"
						+ sqlLiteral(billType_id) + "'  and is_deleted=0", dao)) {
					return true;
				}
			}
			if (BS_BillPubManage_BO.verdictBillRefrain(bill_bgn, bill_end,
				"UNTAX_0_BILLINLOSSAPPLY_detail",
				" and untax_billname_id = '" + sqlLiteral(billType_id) + "' ", dao)) {
				return true;
			}

			return false;

		} catch (Exception err) {
			// Errors are rethrown as a new Exception carrying the original error text.
			throw new Exception("" + err.toString());
		}

	}

	public String getParaMapFromSession() throws Exception {
		String untax_billputtype_id = "";
		try {
			// Reads the session parameter untax_billputtype_id, which may be null.
			untax_billputtype_id = (String) SessionUtil.getParaMap().get(
				"untax_billputtype_id");
			return untax_billputtype_id;
		} catch (Exception err) {
			throw err;
		}
	}

	public List findSelectWhere(String sqlWhere) throws Exception {
		List list = null;
		try {
			// Runs the caller's SQL unchanged. An error is printed, and the method returns null.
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
}
