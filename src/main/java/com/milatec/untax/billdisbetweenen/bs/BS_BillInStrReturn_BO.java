/*
 * Manages bill return documents: a main row in UNTAX_BILLINS_RETURN and detail rows in
 * UNTAX_BILLINS_RETURN_LIST, where each detail row holds a bill type and a numbered range from
 * bgn_bill_no to end_bill_no. Saving a document registers it with the workflow service and writes
 * the rows through the injected GeneralDAO. It also cuts each detail range out of the free ranges
 * in untax_billreceive_area, using getAllAreaInfo to find the range that contains it and the
 * pieces left over. Audit moves documents through the workflow and, at the end node, copies their
 * ranges into untax_billinstore_area; deletion hands the ranges back to the receive area through
 * gobackDataUpriver. Methods that query need setDao to have been called, and a session user whose
 * region getRgcodeByUserID can find.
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
import com.milatec.untax.billdisbetweenen.ibs.IBS_BillInStrReturn;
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

/**
 * <p>Description:处理基本单据的基本信息部分
 * </p>
 */
@SuppressWarnings("unchecked")
public class BS_BillInStrReturn_BO implements IBS_BillInStrReturn {
	/**
	 * Shared by every query and write in the class; it stays null until setDao runs, so any
	 * database call made before that throws NullPointerException.
	 */
	private GeneralDAO dao = null;
	/**
	 * Stored under the table_name key of the main-row map passed to dao.saveorUpdate.
	 */
	private static final String UNTAX_BILLINSTRRETURN_CLASS = "mappingfiles.untax.UntaxBillinstrReturn";
	/**
	 * Stored under the table_name key of each detail-row map passed to dao.saveorUpdate.
	 */
	private static final String UNTAX_BILLINSTRRETURNLIST_CLASS = "mappingfiles.untax.UntaxBillinstrReturnList";
	/**
	 * Key column name passed to the workflow service in getTaskWithRightBySql.
	 */
	private static String TABLE_ID = "CHR_ID";
	public BS_BillInStrReturn_BO() {
	}

	/**
	 * 修改或者新增基本单据入库部分
	 *
	 * @param retData
	 *            XMLData 主表信息
	 * @param list
	 *            List 子表信息
	 * @param list_del
	 *            List 可能存在的删除信息
	 * @return boolean
	 */
	public boolean saveorUpdateKindData(XMLData retData, String method, List list,
			List list_del, String module_id, List tempList) throws Exception {
			// Steps run in this order: workflow registration, main row save, return of the old
			// ranges from tempList, then for each detail row a save followed by the receive-area
			// split, and finally the deletion of rows in list_del. Any exception is rethrown
			// unchanged, so true only means every step finished.
			try {

				//主表各个数值的临时变量定义
				XMLData bill_data = new XMLData();
				// Starting from the lowercase property map of an empty UntaxBillputapply gives
				// bill_data a key for every bean property before the specific puts below overwrite
				// some of them.
				UntaxBillputapply billputapply = new UntaxBillputapply();
				bill_data = convertPOJOToMap(billputapply);
				//单据ID
				String str_chr_id = UUIDRandom.generate();
				//判断是新增数据还是更新数据
				if (method.equals("update") || method.equals("del")) {
					// "update" and "del" reuse the caller's guid so that saveorUpdate rewrites the
					// existing row; any other method value gets a fresh UUID and creates a new
					// document.
					str_chr_id = (String) retData.get("guid");
				}
				//判断用户有没有区划
				if(getRgcodeByUserID() == null||getRgcodeByUserID().equals("")){
					// getRgcodeByUserID returns "" when the user has no rg_user row, so this check
					// stops the save before any workflow or database write happens.
					throw new Exception("用户没有对应区划");
				}
				//工作流处理
				List dtoList = new ArrayList();
				// The workflow gets a single voucher whose vou_id is the main document id, the
				// same id later written to chrid and returned to the caller in retData.
				FVoucherDTO fdto = new FVoucherDTO();
				fdto.setVou_id(str_chr_id);
				dtoList.add(fdto);
				// Only "update" sends the EDIT action; "del" and new documents both take the else
				// branch with INPUT. Both branches pass UNTAX_BILLINS_RETURN as the main and
				// detail table names.
				if (method.equals("update")) {
				IWorkFlowNew wfService = (IWorkFlowNew) SessionUtil.getServerBean(
						"sys.workFlowService");

					wfService.doBatchAllProcessReturnObj(module_id, SessionUtil.getUserInfoContext().getRoleID(), "EDIT",
							"修改", DateTimeUtils.getNowStrDate(),
							"", "UNTAX_BILLINS_RETURN",
							"UNTAX_BILLINS_RETURN",
							dtoList, false, false, false);

				}
				else {
				IWorkFlowNew wfService = (IWorkFlowNew) SessionUtil.getServerBean(
						"sys.workFlowService");

					wfService.doBatchAllProcessReturnObj(module_id, SessionUtil.getUserInfoContext().getRoleID(), "INPUT",
							"新增", DateTimeUtils.getNowStrDate(),
							"", "UNTAX_BILLINS_RETURN",
							"UNTAX_BILLINS_RETURN",
							dtoList, false, false, false);
				}

				//给调用方返回主单的chr_id
				retData.put("chr_id", str_chr_id);
				//////////////////////////主表数据保存///////////////////////////////////////////////////////
				bill_data.put("chrid", str_chr_id);
				//设置表单名
				bill_data.put("table_name", UNTAX_BILLINSTRRETURN_CLASS);
				//设置年度
				bill_data.put("setyear", SessionUtil.getUserInfoContext().getSetYear());
				//创建日期
				bill_data.put("createdate", DateTimeUtils.getNowStrTime());
				//设定最新业务日期
				bill_data.put("latestopdate", DateTimeUtils.getNowStrTime());
				//设置区域编码
				bill_data.put("rgcode", this.getRgcodeByUserID());
				//设定删除标示
				bill_data.put("isdeleted", "0");
				//设定单据序列号信息
				bill_data.put("billserialno", retData.get("billserial_no"));
				//设定创建人编号信息
				bill_data.put("createuser", SessionUtil.getUserInfoContext().getUserID());
				//设定制单日期
				bill_data.put("makeshandate", DateTimeUtils.getNowStrDate());
				//设定存放地ID
				bill_data.put("enid", retData.get("en_id"));
				//设定单据存放类型ID
				bill_data.put("untaxbillputtypeid", retData.get("untax_billputtype_id"));
				//设定单据来源ID
				bill_data.put("untaxbillsourceid", retData.get("untax_billsource_id"));
				//设定提货编号信息
				bill_data.put("deliverno", retData.get("deliver_no"));
				//设定备注信息
				bill_data.put("remark", retData.get("remark"));
			//设定入库日期信息
				bill_data.put("instoredate", retData.get("instore_date"));
				// After the main row is saved, tempList is rekeyed with Util.XMLDataKeyToOtherKey
				// and passed to gobackDataUpriver, which inserts those ranges back into
				// untax_billreceive_area. A failure there comes back as a RuntimeException, and
				// the catch below rethrows it.
				dao.saveorUpdate(bill_data);
				//将原有区域退回领用库
				gobackDataUpriver(Util.XMLDataKeyToOtherKey(tempList, "billtype_id", "untax_billname_id"),
						"untax_billreceive_area");

				//////////////////////////主表数据保存///////////////////////////////////////////////////////
				//子表各个数值的临时变量定义
				XMLData pData = null;
				// lData is the incoming detail row from the caller; pData is the map actually
				// saved for it.
				XMLData lData = null;
				//////////////////////////子表数据保存///////////////////////////////////////////////////////
				if (list != null && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						pData = new XMLData();
						UntaxBillinstoreList instoreList = new UntaxBillinstoreList();
						// pData is rebuilt from an empty UntaxBillinstoreList on each pass, so no
						// values carry over from the previous detail row.
						pData = convertPOJOToMap(instoreList);
						lData = (XMLData) list.get(i);
						// A row with no bill name id is skipped completely: no detail row is saved
						// for it and no receive-area range is split.
						if(lData.get("untax_billname_id") == null || lData.get("untax_billname_id").equals("")){
							continue;
						}
						String strListChrId = UUIDRandom.generate();
						// An existing chr_id is reused so that edited rows overwrite their old
						// record. The chosen id is written back into lData, so the caller's list
						// ends up holding the saved ids.
						if(lData.get("chr_id")!= null && !lData.get("chr_id").toString().equals("")){
							strListChrId = lData.get("chr_id").toString();
						}
						lData.put("chr_id", strListChrId);
						// In the puts that follow, missing numeric fields default to "0", price
						// goes through Util.ObjToFloat with a default of 0.0, and booknum defaults
						// to "1". mainid links the row to the main document.
						pData.put("chrid", strListChrId);
						//设置子表表名
						pData.put("table_name", UNTAX_BILLINSTRRETURNLIST_CLASS);
						//设置删除标示
						pData.put("isdeleted", "0");
						//设置单据名称
						pData.put("untaxbillnameid", lData.get("untax_billname_id") == null ? "": lData.get("untax_billname_id").toString());
						//设置单据处理价格编号信息
						pData.put("untaxbillpriceid", lData.get("untax_billprice_id") == null ? "": lData.get("untax_billprice_id").toString());
						//设置计量单位
						pData.put("measure", lData.get("measure") == null ? "0" : lData.get("measure").toString());
						//设置乘数
						pData.put("muls", lData.get("muls") == null ? "0" : lData.get("muls").toString());
						//设置单价
						pData.put("price", Util.ObjToFloat(lData.get("price"),0.0) +"");
						//设置开始编号信息
						pData.put("bgnbillno", lData.get("bgn_bill_no") == null ? "0" : lData.get("bgn_bill_no").toString());
						//设置结束编号信息
						pData.put("endbillno", lData.get("end_bill_no") == null ? "0" : lData.get("end_bill_no").toString());
						//设置数量信息
						pData.put("storenum", lData.get("store_num") == null ? "0" : lData.get("store_num").toString());
						//设置金额信息
						pData.put("money", lData.get("money") == null ? "0" : lData.get("money").toString());
						//设置备注信息
						pData.put("remark", lData.get("remark"));
						//设置外键
						pData.put("mainid", str_chr_id);
						//设置册数信息
						pData.put("booknum", Util.UIValueToDBValue(lData.get("booknum"), "1"));
						// After the save, the detail range is looked up in untax_billreceive_AREA.
						// bgn_bill_no and end_bill_no are read with toString, so every kept row
						// must carry both. Index 1 of the result holds the range that contains it,
						// and index 2 holds the pieces left over.
						dao.saveorUpdate(pData);

						//从领用库中取出本次区间的拆分情况
						List fList = getAllAreaInfo("", lData.get("untax_billname_id").toString(), "untax_billreceive_AREA", lData.get("bgn_bill_no").toString(),lData.get("end_bill_no").toString(),Util.UIValueToDBValue(lData.get("canusedate"),""));
						//得到重叠的部分。
						List tList = (List)fList.get(1);
						// Each overlap entry carries the chr_id of the receive-area row that
						// contains the whole detail range, and that row is deleted. Example: a
						// free row 1..100 with a detail of 21..40 gives one overlap, the row is
						// deleted, and the loop below inserts 1..20 and 41..100.
						for(int j =0;j<tList.size();j++){
							XMLData tData = (XMLData)tList.get(j);
							String t_sql_update = "delete untax_billreceive_AREA  where chr_id='"+tData.get("chr_id").toString()+"' ";
							dao.executeBySql(t_sql_update);
						}
						//得到多出来的部分。
						List wList = (List)fList.get(2);
						for(int j =0;j<wList.size();j++){
							XMLData wData = (XMLData)wList.get(j);
							// Each leftover piece becomes a new free row (IS_USED=0, IS_DELETED=0)
							// with the literal text 'main_id' as MAIN_ID. rg_code,
							// untax_billname_id, bgn, end, user_id and canusedate are read from
							// the piece with toString, so the piece must carry all of them.
							String w_sql_insert = "insert into untax_billreceive_AREA(chr_id,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,USER_ID ,CANUSEDATE) values ( '"
								+ UUIDRandom.generate() + "', "
								+ " '" + wData.get("rg_code").toString() +  "',"
								+ " '" + wData.get("untax_billname_id").toString() +  "',"
								+ " '" + wData.get("bgn").toString() +  "',"
								+ " '" + wData.get("end").toString() +  "',"
								+ " 'main_id'," + " 0,0," + " '"+ wData.get("user_id").toString() +"',"  + " '"+wData.get("canusedate").toString()+"')";
							dao.executeBySql(w_sql_insert);
						}
					}
				}
				//////////////////////////子表数据保存///////////////////////////////////////////////////////
				//////////////////////////子表中删除项数据操作///////////////////////////////////////////////////////
				//删除项的临时变量定义
				XMLData data = null;
				// Rows listed for deletion are removed physically only when they carry a chr_id;
				// rows without one are ignored. No area table is touched for these rows here.
				if (list_del != null && list_del.size() > 0) {
					for (int i = 0; i < list_del.size(); i++) {
						data = (XMLData) list_del.get(i);

						if (data.get("chr_id") != null) {
							String sql_del =
									"delete from  UNTAX_BILLINS_RETURN_LIST  where chr_id='" +
									data.get("chr_id").toString() + "'";
								dao.executeBySql(sql_del);
						}
					}
				}
			}
			catch (Exception e) {
				throw e;
			}
			return true;
	}



	/**
	 * 取得在指定区域表中的某种票据的所有正常的起始和结束值
	 *
	 * @param bgn
	 *            String 单据起始值
	 * @param end
	 *            String 单据结束值
	 * @return List 区域情况List
	 */
	public List getAllAreaInfo(String rg_code,String billType_id, String tableName, String bgn, String end,String canusedate) throws
			Exception {
			// The rg_code argument is not used: the region always comes from the current user,
			// en_id is passed as null, and the user id comes from the session. The result shape is
			// the one saveorUpdateKindData reads at indexes 1 and 2.
			List list_allAreaInfo = null;
			try {
				list_allAreaInfo =
						UnTaxBillAreaVerdict.getAllAreaInfo(
						getRgcodeByUserID(),
						billType_id, tableName, bgn, end,
						null, SessionUtil.getUserInfoContext().getUserID(),
						canusedate, dao);
			}
			catch (Exception err) {
				throw err;
			}
			return list_allAreaInfo;
	}


	/**
	 * 审核等工作流操作，流程结束时将区间写入入库区域表
	 *
	 * @param list
	 *            List 要处理的单据
	 * @param moduleId
	 *            String 模块Id
	 * @param type
	 *            String 操作类型
	 * @param typeName
	 *            String 操作名称
	 * @param tableName
	 *            String 主表名
	 * @param tableNameList
	 *            String 子表名
	 * @throws Exception
	 */
	public void audit(List list, String moduleId, String type,
			String typeName, String tableName, String tableNameList) throws Exception {
		// Voucher ids come from each row's chr_id, and the whole batch goes to the workflow in one
		// call before any per-document SQL runs, so the isEnd checks below see the state after
		// this action.
		try {
			List dtoList = new ArrayList();
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					FVoucherDTO dto = new FVoucherDTO();
					XMLData data = (XMLData) list.get(i);
					//这个id为单据的id
					dto.setVou_id(data.get("chr_id").toString());
					dtoList.add(dto);
				}
			}

			IWorkFlowNew wfService = (IWorkFlowNew) SessionUtil.getServerBean(
					"sys.workFlowService");

				wfService.doBatchAllProcessReturnObj(moduleId, SessionUtil.getUserInfoContext().getRoleID(),
						type, typeName, DateTimeUtils.getNowStrDate(),
						"", tableName, tableNameList, dtoList, false,
						false, false);

			IBS_BillInterface iinterface = (IBS_BillInterface) SessionUtil.getServerBean(
					"UnTax.BillInterface_Service");
			XMLData data = null;

			for (int i = 0; i < list.size(); i++) {
				data = (XMLData) list.get(i);
				//先清除末节点标志，再判断是否是末节点。

				String endSql =
						" update " +	tableNameList +	" set isend=0 where CHR_ID " +
						"  ='" +	data.get(
						"chr_id").toString() +	"'" +	" and isend=1";
					dao.executeBySql(endSql);
				// isEnd gets the upper-cased main table name and the document id.
				if (wfService.
						isEnd(tableName.toUpperCase(), data.get("chr_id").toString())) {
					String sql = "update " +  tableNameList + " set isend=1 where CHR_ID  ='" +
										  data.get("chr_id").toString() + "'";
						dao.executeBySql(sql);

					//更新可以使用的日期信息
					String listSql = " select b.chr_id, b.untax_billname_id, b.bgn_bill_no, b.end_bill_no, c.billterm as canusedate " +
                                      "  from  UNTAX_BILLINS_RETURN_list b,untax_billaccreditprint_detail c  " +
                                      " where b.is_deleted=0 and   b.bgn_bill_no between c.bgn_bill_no  and c.end_bill_no " +
                                      " and c.is_deleted=0    and   b.untax_billname_id = c.billtype_id" +
                                      " and   b.main_id='"+data.get("chr_id").toString()+"' and b.is_deleted=0";
					List mxData=dao.findBySql(listSql);

					for(int j=0;j<mxData.size();j++)
     				{
     					XMLData mxxm=(XMLData)mxData.get(j);
                        //先插入入库区域表，再删除入库区域表中已使用的覆盖区间
     					String insql="insert into untax_billinstore_area (CHR_ID,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,canusedate) values ('" +
     							UUIDRandom.generate()+ "'," +
     							"'"+this.getRgcodeByUserID()+"',"+
     							"'"+mxxm.get("untax_billname_id").toString()+"',"+
     							"'"+mxxm.get("bgn_bill_no").toString()+"',"+
     							"'"+mxxm.get("end_bill_no").toString()+"',"+
     							"'"+data.get("chr_id").toString()+"',0,0," +
     							"'"+mxxm.get("canusedate").toString() +"')";
     					dao.executeBySql(insql);
     					// Then used rows (is_used=1) of the region whose range fully covers this
     					// range are deleted. The numbers are placed without quotes, so they
     					// compare as numbers: for a detail of 21..40, a used row 1..100 is removed
     					// because 21>=1 and 40<=100.
     					String deleteSql ="delete from untax_billinstore_area where is_used=1 and rg_code = '" +
     							           this.getRgcodeByUserID() + "' " +
     					" and  "+mxxm.get("bgn_bill_no").toString()+" >= bgn_bill_no  and " +
     					           mxxm.get("end_bill_no").toString() +" <= end_bill_no ";
     					dao.executeBySql(deleteSql);

     				}
     					// Runs once per document that reached the end node, after all of its
     					// inserts and deletes, and passes mxData and the user's region for
     					// untax_billinstore_area.
     					UnTaxBillAreaVerdict.joinBillArea("untax_billinstore_area",
                                mxData, dao, this.getRgcodeByUserID(), null, null);
				}
			}
		}
		catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 根据日期来查询基本单据入库申请部分的信息
	 *
	 * @param date1
	 *            String 日期信息1
	 * @param date2
	 *            String 日期信息2
	 * @return List 检索到的数据集合
	 */
	public List findDataByName(int pageIndex, int pageRows, String date1, String date2, String billType, String audit,
			String module_id, String status, String[] all_status, XMLData condSql) throws Exception {
		// The audit parameter is copied to str_audit but not used in the query; only the dates,
		// billType and the workflow task filter narrow the rows.
		List data = null;
		String str_date1 = "";
		String str_date2 = "";
		String str_billType = "";
		String str_audit = "";
		str_date1 = date1;
		str_date2 = date2;
		str_billType = billType;
		str_audit = audit;
		String sql_p =
				"select " + "  A.SET_YEAR,A.CHR_ID,A.CREATE_DATE ,A.LATEST_OP_DATE,A.BILLSERIAL_NO,A.EN_ID" +
				",A.UNTAX_BILLPUTTYPE_ID,A.UNTAX_BILLSOURCE_ID,A.DELIVER_NO," +
				"A.ORDER_NUM,A.REMARK ,A.instore_date ,B.user_name as create_user " +
				" from UNTAX_BILLINS_RETURN A ,sys_user B " +
				" where A.create_user=B.user_id  and A.IS_DELETED =0 and rg_code='" +
				getRgcodeByUserID()	+	"' ";
		// With both dates the filter is BETWEEN, which includes both ends; with only date1 it is
		// strictly after, and with only date2 it is strictly before. Single quotes are doubled
		// before the values are embedded.
		if (str_date1 != null && !str_date1.equals("") && str_date2 != null &&
			!str_date2.equals("")) {
			sql_p = sql_p +
					"and A.MAKE_SHAN_DATE between  " +
					"'" + str_date1.replace("'", "''") + "' and '" + str_date2.replace("'", "''") + "' ";
		}
		else if (str_date1 != null && !str_date1.equals("")) {
			sql_p = sql_p + "and A.MAKE_SHAN_DATE >'" + str_date1.replace("'", "''") + "' ";
		}
		else if (str_date2 != null && !str_date2.equals("")) {
			sql_p = sql_p + "and A.MAKE_SHAN_DATE <'" + str_date2.replace("'", "''") + "' ";
		}
		if (billType != null && !billType.equals("")) {
			sql_p = sql_p + "and A.UNTAX_BILLPUTTYPE_ID ='" + billType.replace("'", "''") + "' ";
		}
		// Appends the workflow condition for module_id and status against table alias A, so only
		// documents in the requested task states for this user are kept.
		String ret = UnTaxWorkFlow.getTaskWithRightBySql(module_id, status, all_status,"UNTAX_BILLINS_RETURN", "chr_id", "A");
		sql_p += ret;
		sql_p = sql_p + " order by   billserial_no  desc, create_date desc ";

		// A pageIndex of 0 is treated as the first page.
		if (pageIndex == 0) {
			pageIndex = 1;
		}
		// rownum is assigned over the already ordered inner query, so page numbers follow the
		// serial-number order. Example: pageIndex 3 and pageRows 20 give id>40 and id<=60, which
		// is rows 41 to 60.
		String sql = "select p.* from (select rownum as id, q.* from (" + sql_p +
					 " ) q) p" + " where p.id>" +
					 (pageIndex - 1) * pageRows + " and p.id<=" +
					 pageIndex * pageRows;
		// The count runs over the same query without paging, so the total covers all matching
		// documents.
		String countSql = "select count(*) from (" + sql_p + " ) p";
		data = this.getUntax(sql, countSql);
		return data;
	}


	/**
	 * 根据主单chr_id删除单据，并将子表区间退回领用库
	 *
	 * @param retData
	 *            XMLData
	 * @return boolean
	 */
	public boolean deleteByName(XMLData retData) throws Exception {
			// Order matters: the main row is marked deleted with its end flag cleared, then the
			// detail rows are read and their ranges returned, and only then are the detail rows
			// physically deleted. If the delete ran first, gobackDataUpriver would receive an
			// empty list.
			try {

				//主表设置为删除状态
				String sql = "update UNTAX_BILLINS_RETURN  set is_deleted=1,isend=0  where chr_id='"+
						retData.get("chr_id").toString() + "'";
				dao.executeBySql(sql);

				sql = "select * from UNTAX_BILLINS_RETURN_list where main_id='"+
						retData.get("chr_id").toString() + "'";
			    // Every detail row must find a covering receive record and accredit record;
			    // otherwise gobackDataUpriver throws a RuntimeException, which is rethrown here
			    // before the details are deleted.
			    this.gobackDataUpriver(dao.findBySql(sql),"untax_billreceive_area");

			    sql = "delete from  UNTAX_BILLINS_RETURN_list where main_id='"+
						retData.get("chr_id").toString() + "'";
				dao.executeBySql(sql);

			}

			catch (Exception err) {
				throw err;
			}
			return true;
	}


	/**
	 * 查询操作
	 *
	 * @param sql
	 *            DTO sql
	 * @param countSql
	 *            DTO rowNum sql
	 * @return List 总条数和检索到的数据集合
	 */
	public List getUntax(String sql, String countSql) throws Exception {
		// The result always has two entries: index 0 is the total count as a String and index 1 is
		// the row list. A null or empty countSql leaves the total at "0".
		List data = new ArrayList();

		List rs = null;
		List count = null;
		int totalCount = 0;
		try {
			rs = dao.findBySql(sql);
			if (countSql == null || countSql.equalsIgnoreCase("")) {
				;
			}
			else {
				count = dao.findBySql(countSql);
				// The total is read from the first row under the key "count(*)", so countSql must
				// be a plain count query whose column comes back under that name.
				totalCount = Integer.valueOf(((HashMap) count.get(0)).get("count(*)").toString()).intValue();
			}
			data.add(0, totalCount + "");
			data.add(1, rs);
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return data;
	}

	/**
	 * 判断单据序列号是否已存在
	 *
	 * @param chrid
	 *            String 单据序列号
	 * @return boolean 是否存在
	 */
	public boolean findDataById(String chrid) throws Exception {
			// Returns true when any non-deleted document already has this serial number. A null
			// argument turns into the text "null" through String.valueOf and is searched as that
			// text.
			String sql = "select BILLSERIAL_NO from UNTAX_BILLINS_RETURN where BILLSERIAL_NO ='"
						 + String.valueOf(chrid).replace("'", "''") + "' and is_deleted=0";
			List data;
			try {
				data = dao.findBySql(sql);
				if (data != null && data.size() > 0) {
					return true;
				} else {
					return false;
				}
			}
			catch (Exception err) {
				throw err;
			}
	}

	/**
	 * DTO 根据主票据单号查询
	 *
	 * @param chrid
	 *            String
	 * @return List 检索到的数据集合
	 */
	public List findDataListByName(String chrid) throws Exception {
			List data = null;
			try {
				// Each detail row is joined to its bill name (shown as code and name), its main
				// document's rg_code, and the accredit range containing bgn_bill_no for its
				// billterm. The trailing "--" starts an SQL comment, so the is_finance condition
				// is not applied. Rows with no accredit match drop out.
				String sql = " select A.CHR_ID, A.MAIN_ID ,A.UNTAX_BILLNAME_ID,A.UNTAX_BILLPRICE_ID,B.chr_code||' '||B.chr_name as untax_billname," +
						     "A.MEASURE,A.MULS,A.PRICE,A.BGN_BILL_NO,A.END_BILL_NO,A.STORE_NUM,A.REMARK,A.MONEY ,B.bill_length ,A.booknum,B.strict, C.rg_code,D.billterm as canusedate " +
						     "  from UNTAX_BILLINS_RETURN_LIST A ,UNTAX_BILLNAME B ,UNTAX_BILLINS_RETURN C,untax_billaccreditprint_detail D where " +
						     "A.MAIN_ID='" + chrid + "' and  A.is_deleted=0 " + " and A.UNTAX_BILLNAME_ID = B.CHR_ID " + " and A.main_id = c.chr_id " +
						     " and A.bgn_bill_no between d.bgn_bill_no and d.end_bill_no and d.is_deleted=0  " +
						     " and A.untax_billname_id = d.billtype_id --and d.is_finance=0";
				data = dao.findBySql(sql);
			}
			catch (Exception err) {
				throw err;
			}
			return data;
	}

	/**
	 * 将对象的属性转换成XMLData，键名为小写的属性名
	 *
	 * @param bgd
	 *            Object
	 * @return XMLData 属性集合
	 */
	private XMLData convertPOJOToMap(Object bgd) {
		XMLData xmlData = new XMLData();
		try {

			// PropertyUtils.describe returns every readable property, including "class". Keys are
			// lowercased, so for example billSerialNo becomes billserialno, which matches the keys
			// filled in saveorUpdateKindData. On any error the exception is printed and the map
			// built so far is returned.
			Map m = PropertyUtils.describe(bgd);
			if (m.isEmpty() || m.size() <= 0) {}
			else {
				Iterator i = m.entrySet().iterator();
				while (i.hasNext()) {
					Map.Entry e = (Map.Entry) i.next();
					xmlData.put(e.getKey().toString().toLowerCase(), e.getValue());
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return xmlData;
	}

	/**
	 * DTO 根据单据名称查询 数据的长度和结束日期和单价
	 *
	 * @param chrid
	 *            String
	 * @return XMLData 检索到的数据集合
	 */
	public XMLData findDataListByBillLength(String chrid) {
		XMLData data = null;
		try {
			// The Oracle (+) outer join keeps a bill name that has no instore price row, with the
			// price columns null. When no bill name matches, get(0) throws, the exception is
			// printed, and null is returned.
			String sqlp = "select  a.strict,a.bill_length,a.end_date, b.chr_id,b.measure,b.muls,b.price,a.packnum  from untax_billname a, untax_billprice b " +
						  "where a.INSTORE_PRICE_ID = b.chr_id (+)  and  a.chr_id ='" +	chrid + "'";
			data = (XMLData) dao.findBySql(sqlp).get(0);
		}
		catch (Exception err) {
			err.printStackTrace();
		}
		return data;
	}

	/**
	 * DTO 根据单据主票据和区域信息判断区域的正确性
	 *
	 * @return boolean
	 */
	public boolean verdictAreaIsUsed(String bgn,String end,String chrid,String billType) throws Exception {
			try {
				// This document's own detail rows are excluded, so re-checking a range while
				// editing does not count against itself; the comparison covers other live detail
				// rows of the same bill type.
				String whereSql =" and chr_id  not in   ( select chr_id from UNTAX_BILLINS_RETURN_list where main_id='"+chrid+"')"+
								 " and  untax_billname_id='"+billType+"' and is_deleted=0 ";
				return BS_BillPubManage_BO.verdictBillRefrain(bgn, end,"UNTAX_BILLINS_RETURN_list ", whereSql,dao);
			}
			catch (Exception err) {
				err.printStackTrace();
				throw err;
			}
	}

	/**
	 * 根据票据编号查询查询票据定价单价、计量单位和乘数
	 * @param chrid String
	 * @return XMLData 得到的数据集合
	 */
	public XMLData findDataListByPrice(String chrid) {
			XMLData data = null;
			try {
				// Returns null when no price row has this id, because the get(0) failure is
				// caught.
				String sqlp = "select price as price,measure,muls  from UNTAX_BILLPRICE where chr_id ='" + chrid + "'";
				data = (XMLData) dao.findBySql(sqlp).get(0);
			}
			catch (Exception err) {
				err.printStackTrace();
			}
			return data;
	}

	/**
	 * 根据当前用户和模块id查询各种状态的Task状态信息
	 *
	 * @param module_id
	 *            String
	 * @return XMLData 状态码对应的数量
	 */
	public XMLData getTask(String module_id) throws Exception {
			XMLData data = new XMLData();
			List rs = null;
			try {
				IWorkFlowNew wfService = (IWorkFlowNew) SessionUtil.getServerBean(
						"sys.workFlowService");

					// Maps each status code to its task count for the current user, role and
					// module. A null result gives an empty map, and a status code that appears
					// twice keeps its last count.
					rs = wfService.getModuleAllTasksStatInfo(SessionUtil.getUserInfoContext().getUserID(), SessionUtil.getUserInfoContext().getRoleID(), module_id);

				FWFLogDTO dto = null;
				for (int i = 0; rs != null && i < rs.size(); i++) {
					dto = (FWFLogDTO) rs.get(i);
					data.put(dto.getStatus_code(), dto.getNum());
				}
			}
			catch (Exception e) {
				Log.error(e.getMessage());
				throw e;
			}
			return data;
	}

	/**
	 * 得到该单据的区域信息
	 *
	 * @param rg_code
	 *            String
	 * @param billType_id
	 *            String
	 * @param bgn
	 *            String
	 * @param end
	 *            String
	 * @return List
	 * @throws Exception
	 */
	public List getAllAreaInfoAll(String rg_code, String billType_id, String tableName, String bgn,
			String end) throws
			Exception {
			List list_allAreaInfo = null;
			try {
				// Calls the seven-argument overload in this class, not UnTaxBillAreaVerdict; the
				// rg_code argument is replaced by the user's region and en_id is null. On error it
				// returns null instead of throwing.
				list_allAreaInfo = getAllAreaInfo(getRgcodeByUserID(), billType_id, tableName, bgn, end, null, dao);
			}
			catch (Exception err) {
				err.printStackTrace();
			}
			return list_allAreaInfo;
	}

	/**
	 * 判断区域是否完全相交
	 *
	 * @param rg_code
	 *            String
	 * @param billType_id
	 *            String
	 * @param bgn
	 *            String
	 * @param end
	 *            String
	 * @param temp
	 *            List
	 * @return boolean
	 * @throws Exception
	 */
	public boolean judgeAreaInfo(String rg_code, String billType_id, String tableName, String bgn,
			String end, List temp) throws Exception {
			try {
				// Loads the free ranges of the given bill type for the user's region and rekeys
				// them and temp the same way. Util.unieInterzone combines the two lists, and the
				// result is compared with bgn..end by Util.judgeTwoAreaSamenessByArea. Any
				// exception yields false.
				String sql = "select billtype_id, bgn_bill_no,end_bill_no,rg_code from " +	tableName +
							 " where billtype_id = '" +	billType_id +	"' and rg_code ='" +	this.getRgcodeByUserID() +
							 "' and is_used=0 and is_deleted=0";
				List one = dao.findBySql(sql);
				one = Util.XMLDataKeyToOtherKey(one, "untax_billname_id", "billtype_id");
				temp = Util.XMLDataKeyToOtherKey(temp, "untax_billname_id", "billtype_id");
				one = Util.unieInterzone(one, temp);
          for(int i =0;i<one.size();i++){
        	  XMLData temps =(XMLData)one.get(i);
        	  System.out.println(i +1 +" : "+ temps);
          }
          System.out.println(" bgn : "+bgn+",  end : "+end);
				return Util.judgeTwoAreaSamenessByArea(one,bgn,end);
			}
			catch (Exception err) {
				err.printStackTrace();
			}
			return false;
	}

    /**
     * 将区间退回领用区域表，并合并相邻区间
     * @param reponseList List 要退回的区间
     * @param tableName String 合并区间的表名
     */
    public void gobackDataUpriver(List reponseList,String tableName){
    	// Each row gets a new free receive-area row. USER_ID is the receiver of the receive record
    	// whose detail covers bgn_bill_no, and CANUSEDATE is the billterm of the accredit range
    	// covering it. If either lookup is empty, get(0) throws and the error is rethrown as
    	// RuntimeException.
    	try {
			if(reponseList != null){
				for(int i=0;i< reponseList.size();i++){
				XMLData wData = (XMLData) reponseList.get(i);
				String w_sql_insert = "insert into untax_billreceive_AREA("
				+ "chr_id," + "RG_CODE," + "BILLTYPE_ID," + "BGN_BILL_NO," + "END_BILL_NO"
				+ "," + "MAIN_ID," + "IS_USED," + "IS_DELETED,"
				+ "USER_ID "
				+ " ,CANUSEDATE) values ( '" + UUIDRandom.generate() + "', "
				+ " '" + this.getRgcodeByUserID() +  "',"
				+ " '" + wData.get("untax_billname_id").toString() +  "',"
				+ " '" + wData.get("bgn_bill_no").toString()+  "',"
				+ " '" + wData.get("end_bill_no").toString() +  "'," + " 'main_id'," + " 0,0,"
				+ " '"+((XMLData)dao.findBySql("select a.receiver from untax_billreceive a ,untax_billreceive_list b where a.chr_id = b.main_id and "+
				wData.get("bgn_bill_no").toString()+" between b.bgn_bill_no and b.end_bill_no and untax_billname_id = '"+wData.get("untax_billname_id").toString()+"'").get(0)).get("receiver").toString()+"',"
				+ " '"+((XMLData)dao.findBySql("select billterm from untax_billaccreditprint_detail  where  "+
				wData.get("bgn_bill_no").toString()+" between  bgn_bill_no and  end_bill_no and  billtype_id = '"+wData.get("untax_billname_id").toString()+"'").get(0)).get("billterm").toString()+"')";
				dao.executeBySql(w_sql_insert);
				}
			}
			// Runs after all inserts, and also when reponseList is null, with the current region
			// and user id.
			UnTaxBillAreaVerdict.joinBillArea(tableName,
					reponseList, dao, this.getRgcodeByUserID(), null,SessionUtil.getUserInfoContext().getUserID());
		}
		catch (Exception err) {
			err.printStackTrace();
			throw new RuntimeException(err);
		}
    }

    /**
   	 * 将区间退回到指定区域表
   	 * @param tableName String
   	 * @param reponseList List
   	 * @return boolean 成功与否
   	 */
   	public boolean gobackDataThis(String tableName ,List reponseList) throws Exception {
   	// Each row is returned through BS_BillPubManage_BO.gobackData, using the row's chr_id as
   	// main_id and "" for missing values. On the first failure it returns false, and rows already
   	// handled stay returned; a null list also ends in false.
   	try {
         for(int i=0;i< reponseList.size();i++){
   		XMLData xmlData = (XMLData) reponseList.get(i);
   		String billType_id = Util.UIValueToDBValue(xmlData.get("untax_billname_id"),"");
   		String bgn = Util.UIValueToDBValue(xmlData.get("bgn_bill_no"),"");
   		String end = Util.UIValueToDBValue(xmlData.get("end_bill_no"),"");
   		String main_id = Util.UIValueToDBValue(xmlData.get("chr_id"),"");
   		String canusedate = Util.UIValueToDBValue(xmlData.get("canusedate"),"");
   			BS_BillPubManage_BO.gobackData(this.getRgcodeByUserID(),
   					billType_id, tableName, bgn, end,
   					main_id, null,canusedate,dao);

         }
   			return true;
   		} catch (Exception err) {
   			err.printStackTrace();
   		}
   		return false;
   	 }

	/**
	 * DTO
	 * 在审核或者删除或者弃审的时候为了提高效率而进行循环取回单据状态操作
	 */
	public boolean comebackBillStateList(List list) throws Exception {
		// Each document's detail rows have their receive state cancelled through the bill
		// interface service. Then every bill-state row whose flags are all 0 is deleted. Any
		// failure is rethrown as a plain Exception with a prefixed message.
		try {
			for (int i = 0; i < list.size(); i++) {
				XMLData data = (XMLData) list.get(i);
				List inList = dao.findBySql("select * from  UNTAX_BILLINS_RETURN_list where main_id = '" +
						data.get("chr_id").toString() + "'");
				IBS_BillInterface iinterface = (IBS_BillInterface) SessionUtil.getServerBean(
						"UnTax.BillInterface_Service");
					iinterface.cancelBillDataState(inList, "receive");
			}
			String sql = "delete from untax_0_bill_state  where untax_0_bill_state.instore=0 " +
						 "and untax_0_bill_state.receive=0 and untax_0_bill_state.putsale=0 " +
						 "and untax_0_bill_state.distribute=0 and untax_0_bill_state.report=0 " +
						 "and untax_0_bill_state.inloss=0 and untax_0_bill_state.destoroy=0 " +
						 "and untax_0_bill_state.is_used=0 and untax_0_bill_state.is_deleted=0";
					dao.executeBySql(sql);
		}
		catch (Exception err) {
			throw new Exception("回滚票据状态表中的区间 :" + err.toString());
		}
		return true;
	}


	/**
	 * 根据guid获得区划信息
	 *
	 * @param guid
	 *            String
	 * @return String
	 */
	public String getRgCodeByGuid(String guid) {
		String str_rgcode = "";
		try {
			// Matches rg_code_id to the given guid and takes rg_code1 from the first row; it
			// returns "" when no row matches or on any error.
			String sql = "select * from rg_user where rg_code_id ='" + guid + "'";
			List list = dao.findBySql(sql);
			if (list == null || list.size() <= 0) {
				;
			}
			else {
				for (int i = 0; i < list.size(); i++) {
					XMLData xmldata_sel = (XMLData) list.get(i);
					str_rgcode = xmldata_sel.get("rg_code1").toString();
					break;
				}
			}
		}
		catch (Exception err) {
			err.printStackTrace();
		}
		return str_rgcode;
	}

	/**
	 * 返回构造的服务端sql语句
	 *
	 * @param module_id
	 *            String
	 * @param status
	 *            String
	 * @return String
	 * @throws Exception
	 */
	public String getWfSql(String module_id, String status) throws Exception {
		String sql = null;
		try {
			String sql1 = this.getTaskWithRightBySql(
				   module_id, status, "UNTAX_BILLINS_RETURN");
			// replaceAll treats "@db_link" as a pattern, but it has no special characters, so
			// every literal occurrence is removed from the workflow SQL.
			sql = sql1.replaceAll("@db_link", "");
		}
		catch (Exception e) {
			throw e;
		}
		return sql;
	}
    /**
	 * 包含任务带权限的工作流，返回构造的客户端sql语句
	 *
	 * @param moduleId
	 *            String
	 * @param status
	 *            String
	 * @param table_name
	 *            String
	 * @return String
	 * @throws Exception
	 */
	public String getTaskWithRightBySql(String moduleId, String status, String table_name) throws Exception {
		String sql = "";
		try {
			IWorkFlowNew wfService = (IWorkFlowNew) SessionUtil.getServerBean(
					"sys.workFlowService");

				// The alias "A" means the returned fragment refers to the main table under alias
				// A, so callers must use that alias in their query.
				sql = wfService.getTasksBySql(table_name, TABLE_ID, SessionUtil.getUserInfoContext().
											  getRoleID(), moduleId, status, "A");
		}
		catch (Exception e) {
			Log.error(e.getMessage());
			throw e;
		}
		return sql;
	}

	/**
	 * DTO 根据单据类型查询 查询票据
	 * @param chrid String
	 * @return List 检索到的数据集合
	 */
	public List findDataListByBillType(String chrid) {
		List data = null;
		try {
			// Returns null on error instead of throwing.
			String sqlp = "select * from UNTAX_BILLINS_RETURN_LIST where UNTAX_BILLNAME_ID ='" + chrid + "' and is_deleted=0";
			data = dao.findBySql(sqlp);
		}
		catch (Exception err) {
			err.printStackTrace();
		}
		return data;
	}

	/**
	 * 根据当前用户获得存放地ID
	 *
	 * @return String
	 */
	public String getEnByUserID() {
			String str_en = "";
			try {
				String str_userid = SessionUtil.getUserInfoContext().getUserID();
				// Takes ien_id from the user's first row in untax_ienusermanage; it returns ""
				// when there is none or on error.
				String rgcode_sql = "select * from untax_ienusermanage where user_id='" + str_userid + "'";
				List list_sel = dao.findBySql(rgcode_sql);
				if (list_sel == null || list_sel.size() <= 0) {
					;
				}
				else {
					for (int i = 0; i < list_sel.size(); i++) {
						XMLData xmldata_sel = (XMLData) list_sel.get(i);
						str_en = xmldata_sel.get("ien_id").toString();
						break;
					}
				}
			}
			catch (Exception err) {
				err.printStackTrace();
			}
			return str_en;
	}


          /**
          	 * 从區域表中取出区域
          	 * @param rg_code String
          	 * @param billType_id String
          	 * @param tableName String
          	 * @param bgn String
          	 * @param end String
          	 * @return List 状态、重叠部分、多出部分、全部区域、命中区域
          	 */
          	public List getAllAreaInfo(String rg_code, String billType_id, String tableName, String bgn, String end, String en_id, GeneralDAO dao) throws Exception {
          			List rList = new ArrayList();
          			List nList = new ArrayList();
          			List list_returnall = new ArrayList();
          			try {
          				// bgn and end must be numeric strings; otherwise BigInteger throws
          				// NumberFormatException before any query runs.
          				BigInteger sBgn = new BigInteger(bgn);
          				BigInteger sEnd = new BigInteger(end);
          				String w_sql = "";
          				// w_sql finds free rows of this bill type and region whose single range
          				// contains both bgn and end, compared as unquoted numbers. all_sql returns
          				// every free row of that type and region. A non-empty en_id narrows both
          				// queries.
          				w_sql = " select * from " + tableName + ", UNTAX_BILLNAME where BILLTYPE_ID='" + billType_id +
          					"' and UNTAX_BILLNAME.CHR_ID =" + tableName + ".BILLTYPE_ID " +
          					"  and " + tableName + ".IS_USED=0 and " + "" + tableName + ".IS_DELETED=0 " +
          					" and " + bgn + "  between bgn_bill_no and end_bill_no " +
          					" and " + end + "  between bgn_bill_no and end_bill_no" +
          					" and " + tableName + ".rg_code = '"+ rg_code +"'";
          				if (en_id != null && !en_id.equals("")) {
          					w_sql = w_sql + " and " + tableName + ".en_id = '" + en_id + "'";
          				}
          				String all_sql = "";
          				all_sql = " select * from " + tableName + ", UNTAX_BILLNAME where BILLTYPE_ID='" + billType_id +
          					"' and UNTAX_BILLNAME.CHR_ID =" + tableName + ".BILLTYPE_ID " +
          					"  and " + tableName + ".IS_USED=0 and " + "" + tableName + ".IS_DELETED=0 " +
          					" and " + tableName + ".rg_code = '"+ rg_code +"'";
          				if (en_id != null && !en_id.equals("")) {
          					all_sql = all_sql + " and " + tableName + ".en_id = '" + en_id + "'";
          				}
          				String status = "0";
          				List list = dao.findBySql(w_sql);
          				List all_list = dao.findBySql(all_sql);
          				// Only the first row that contains the request is used. status becomes
          				// "1", rList gets the requested range, and nList gets the left and right
          				// leftovers when they are not empty. Example: row 1..100 with request
          				// 21..40 gives rList 21..40 and nList 1..20 and 41..100; a request of
          				// 1..100 leaves nList empty.
          				for (int i = 0; i < list.size(); i++) {
          					XMLData billData = (XMLData) list.get(i);
          					BigInteger bill_bgn = new BigInteger(billData.get("bgn_bill_no").toString());
          					BigInteger bill_end = new BigInteger(billData.get("end_bill_no").toString());
          					if ((sBgn.compareTo(bill_bgn) == 1 || sBgn.compareTo(bill_bgn) == 0) &&
          						(sEnd.compareTo(bill_end) == 0 || sEnd.compareTo(bill_end) == -1)) {
          						XMLData tData = new XMLData();
          						tData.put("bgn", sBgn + "");
          						tData.put("end", sEnd + "");
          						tData.put("chr_id", billData.get("chr_id"));
          						tData.put("rg_code", billData.get("rg_code"));
          						tData.put("untax_billname_id", billData.get("billtype_id"));
          						tData.put("main_id", billData.get("main_id"));
          						tData.put("en_id", billData.get("en_id"));
          						rList.add(tData);
          						status = "1";
          						if (sBgn.subtract(bill_bgn).compareTo(new BigInteger("0")) == 1) {
          							XMLData nData = new XMLData();
          							nData.put("bgn", bill_bgn + "");
          							// The left piece stores its end as a BigInteger rather than a
          							// String, and the right piece stores its bgn the same way.
          							nData.put("end", sBgn.subtract(new BigInteger("1")));
          							nData.put("chr_id", billData.get("chr_id"));
          							nData.put("rg_code", billData.get("rg_code"));
          							nData.put("untax_billname_id", billData.get("billtype_id"));
          							nData.put("main_id", billData.get("main_id"));
          							nData.put("en_id", billData.get("en_id"));
          							nList.add(nData);
          						}
          						if (bill_end.subtract(sEnd).compareTo(new BigInteger("0")) == 1) {
          							XMLData nData = new XMLData();
          							nData.put("bgn", sEnd.add(new BigInteger("1")));
          							nData.put("end", bill_end + "");
          							nData.put("chr_id", billData.get("chr_id"));
          							nData.put("rg_code", billData.get("rg_code"));
          							nData.put("untax_billname_id", billData.get("billtype_id"));
          							// Unlike the other entries, the right-hand piece carries no
          							// main_id.
          							nData.put("en_id", billData.get("en_id"));
          							nList.add(nData);
          						}
          						break;
          					}
          				}
          				// The result is always five entries: status ("0" when no row contains the
          				// range), rList, nList, all free rows, and the rows w_sql matched.
          				list_returnall.add(0, status);
          				list_returnall.add(rList);
          				list_returnall.add(nList);
          				list_returnall.add(all_list);
          				list_returnall.add(list);
          				return list_returnall;
          			}
          			catch (Exception err) {
          				throw err;
          			}
          	}

	/**
	 * 按当前用户区划查询并返回总条数和数据
	 *
	 * @param sqlWhere
	 *            String 查询语句
	 * @return List
	 * @throws Exception
	 */
	public List findCheckData(int pageIndex, int pageRows, String sqlWhere) throws Exception {
		List data = null;
		try {
			// The region condition is appended after the caller's SQL, so sqlWhere must end where
			// an "and" condition is valid. Paging and the count work the same way as in
			// findDataByName.
			sqlWhere = sqlWhere + " and rg_code = '" + getRgcodeByUserID() + "'";
			if (pageIndex == 0) {
				pageIndex = 1;
			}
			String countSql = "select count(*) from (" + sqlWhere + " ) p";
			String sql = "select p.* from (select rownum as id, q.* from (" + sqlWhere +
						 " ) q) p" + " where p.id>" +
						 (pageIndex - 1) * pageRows + " and p.id<=" +
						 pageIndex * pageRows;
			data = getUntax(sql, countSql);
		}
		catch (Exception err) {
			throw err;
		}
		return data;
	}

	/**
	 * 判断区间在领用区域表或报损明细中是否已存在
	 *
	 * @return boolean
	 * @throws Exception
	 */
	public boolean verdictcheckAreaIsUsed(String billType_id, String bill_bgn, String bill_end) throws Exception {
		try {
			// Returns true as soon as the receive-area check is true; otherwise it returns the
			// result of the check against the loss-apply detail for the same bill type.
			if (BS_BillPubManage_BO.verdictBillRefrain(bill_bgn, bill_end, "untax_billreceive_area",
					" and billtype_id = '" + billType_id + "'and is_used=0 and is_deleted=0", dao)) {
				return true;
			}
			if (!BS_BillPubManage_BO.verdictBillRefrain(bill_bgn, bill_end, "UNTAX_0_BILLINLOSSAPPLY_detail",
					" and untax_billname_id = '" + billType_id + "' ", dao)) {
				return false;
			}
			return true;
		}
		catch (Exception err) {
			throw new Exception("" + err.toString());
		}
	}

	/**
	 * 执行查询语句
	 *
	 * @param sqlWhere
	 *            String 查询语句
	 * @return List
	 */
	public List findSelectWhere(String sqlWhere) throws Exception {
		List list = null;
		try {
			// Runs the caller's SQL unchanged and returns null on error.
			list = dao.findBySql(sqlWhere);
		}
		catch (Exception err) {
			err.printStackTrace();
		}
		return list;
	}

	/**
	 * 得到单位ID
	 *
	 * @return String
	 * @throws Exception
	 */
	public String getRgcodeByUserID() throws Exception {
		String str_rgcode = "";
		try {
			String str_userid = SessionUtil.getUserInfoContext().getUserID();
			// Matches rg_user.chr_id to the session user id and takes rg_code1 from the first row;
			// it returns "" when there is none. Only RuntimeException is caught, so checked errors
			// from findBySql reach the caller. Each call runs a new query.
			String rgcode_sql = "select rg_code1 from rg_user where chr_id='" + str_userid + "'";
			List list_sel = dao.findBySql(rgcode_sql);
			if (list_sel == null || list_sel.size() <= 0) {
				;
			}
			else {
				for (int i = 0; i < list_sel.size(); i++) {
					XMLData xmldata_sel = (XMLData) list_sel.get(i);
					str_rgcode = xmldata_sel.get("rg_code1").toString();
					break;
				}
			}
		}
		catch (RuntimeException e) {
			e.printStackTrace();
		}
		return str_rgcode;
	}

	/**
	 * @param dao
	 *            the dao to set
	 */
	public void setDao(GeneralDAO dao) {
		// Must be called before any other method, since every database access goes through this
		// field.
		this.dao = dao;
	}

	/**
	 * @return the dao
	 */
	public GeneralDAO getDao() {
		return dao;
	}

}
