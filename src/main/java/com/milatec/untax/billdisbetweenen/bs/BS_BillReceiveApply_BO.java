/*
 * Handles bill-receive applications. Each application is a header row in UNTAX_BILLRECEIVE with
 * detail rows in UNTAX_BILLRECEIVE_LIST, and every record goes through the workflow service while
 * its bill-number ranges are kept in step in the in-store area table and the receive area table. A
 * save runs in a fixed order: the workflow input or edit action, the header save, returning
 * earlier ranges to the in-store area, each detail save with its range split, the deletions, a
 * flush, and then audit. Audit advances the workflow and, once the flow has ended, records the
 * received ranges. SQL is built by concatenation, with sqlText doubling quotes, and most queries
 * are limited to the region code of the session user.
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
import com.milatec.untax.billdisbetweenen.ibs.IBS_BillReceiveApply;
import com.milatec.untax.billpubmanage.bs.BS_BillPubManage_BO;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.UnTaxBillAreaVerdict;
import com.milatec.untax.util.UnTaxWorkFlow;
import com.milatec.untax.util.Util;
import com.milatec.untax.util.ibs.IBS_BillInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mappingfiles.untax.UntaxBillreceive;
import mappingfiles.untax.UntaxBillreceiveList;

import org.apache.commons.beanutils.PropertyUtils;

public class BS_BillReceiveApply_BO implements IBS_BillReceiveApply {
	/**
	 * Stays null until setDao is called. Every data method below uses it directly.
	 */
	private GeneralDAO dao = null;
	/**
	 * Set as table_name in the XMLData given to dao.saveorUpdate for the header row. The next
	 * constant does the same for detail rows.
	 */
	private static final String UNTAX_BILLRECEIVE_CLASS = "mappingfiles.untax.UntaxBillreceive";
	private static final String UNTAX_BILLRECEIVELIST_CLASS = "mappingfiles.untax.UntaxBillreceiveList";

	
	
	/**
	 * Saves one application. retData holds header form values with underscore keys, list holds the
	 * detail rows to save, list_del holds the detail rows to remove, and tempList holds the ranges
	 * to hand back to the in-store area. Returns true, or rethrows the first failure after part of
	 * the work may already be done.
	 */
	public boolean saveorUpdateKindData(XMLData retData, String method,
			List list, List list_del, String module_id,
			List tempList) throws Exception {
		try{		

			XMLData billData = new XMLData();
			UntaxBillreceive untaxBillreceiveapply = new UntaxBillreceive();
			// Starting from the empty POJO's property map gives every mapped column a lower-cased
			// key before the values below overwrite some of them.
			billData = this.convertPOJOToMap(untaxBillreceiveapply);
			String guid = UUIDRandom.generate();
			// "update" and "del" reuse the id already in retData. Any other method gets a fresh
			// UUID, so a new header is written.
			if (method.equals("update") || method.equals("del"))
				guid = (String) retData.get("guid");
			
			List dtoList = new ArrayList();
			FVoucherDTO dto = new FVoucherDTO();
			dto.setVou_id(guid);
			dtoList.add(dto);
			// Only "update" records an EDIT action. Every other method, "del" included, falls to
			// the INPUT branch.
			if(method.equals("update")){
				IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil.getServerBean("sys.workFlowService");
				workFlow.doBatchAllProcessReturnObj(module_id,
					SessionUtil.getUserInfoContext().getRoleID(), "EDIT",
					"修改", DateTimeUtils.getNowStrDate(), "",
					"UNTAX_BILLRECEIVE", "UNTAX_BILLRECEIVE", dtoList, false,
					false, false);	
			}
			else{
				IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil.getServerBean("sys.workFlowService");
				workFlow.doBatchAllProcessReturnObj(module_id,
					SessionUtil.getUserInfoContext().getRoleID(), "INPUT",
					"新增", DateTimeUtils.getNowStrDate(), "",
					"UNTAX_BILLRECEIVE", "UNTAX_BILLRECEIVE", dtoList, false,
					false, false);				
			}
		
			// chr_id is written back into retData because audit at the end reads the voucher id
			// from that key.
			retData.put("chr_id", guid);
			billData.put("chrid", guid);
			billData.put("table_name", this.UNTAX_BILLRECEIVE_CLASS);
			billData.put("setyear", SessionUtil.getUserInfoContext().getSetYear());			
			// createdate is set to now on every save, updates included, just like latestopdate.
			billData.put("createdate", DateTimeUtils.getNowStrTime());
			billData.put("latestopdate", DateTimeUtils.getNowStrTime());
			// Empty when the session user has no rg_user row.
			billData.put("rgcode", this.getRgcodeByUserID());
			billData.put("isdeleted", "0");			
			billData.put("billserialno", retData.get("billserial_no"));
			billData.put("createuser", SessionUtil.getUserInfoContext()
					.getUserID());
			billData.put("enid",retData.get("en_id"));
			billData.put("receiver",retData.get("receiver"));
			billData.put("remark",retData.get("remark"));
			billData.put("receivedate",
					retData.get("receive_date"));
			dao.saveorUpdate(billData);
			
			// This runs before the detail loop, so the ranges it returns are already in
			// untax_billinstore_area when getAllAreaInfo splits that table below.
			// gobackDataUpriver only prints its failures.
			this.gobackDataUpriver(Util.XMLDataKeyToOtherKey(tempList,"billtype_id","untax_billname_id"),
					"untax_billinstore_area");			

         
			if (list != null && list.size() > 0){
				for (int i = 0; i < list.size(); i++) {

					XMLData pData = new XMLData();
					UntaxBillreceiveList untaxBillreceiveList = new UntaxBillreceiveList();
					pData = this.convertPOJOToMap(untaxBillreceiveList);
					XMLData lData = (XMLData) list.get(i);
					// A detail row with a missing or empty bill type is skipped completely: it is
					// not saved and its area is not changed.
					if (lData.get( "untax_billname_id" )==null || lData.get( "untax_billname_id" ).equals( "" ))
						continue;
					String guid_list = UUIDRandom.generate();
					// A non-blank chr_id keeps the id of an existing detail row. Otherwise a new
					// UUID is used.
					if (lData.get("chr_id") != null
							&& !lData.get("chr_id").toString().equals("")) {
						guid_list = lData.get("chr_id").toString();
					}

					pData.put("chrid", guid_list);
					pData.put("table_name", UNTAX_BILLRECEIVELIST_CLASS);
					
					pData.put("isdeleted","0");				
					pData.put("untaxbillnameid",lData.get("untax_billname_id")==null?"":lData.get("untax_billname_id").toString());
					pData.put("untaxbillpriceid",lData.get("untax_billprice_id")==null?"":lData.get("untax_billprice_id").toString());
					pData.put("muls",lData.get("muls")==null?"":lData.get("muls").toString());
					// A missing or unreadable price becomes 0.0, and the float is then turned into
					// text, for example "12.5".
					pData.put("price", Util.ObjToFloat(lData.get("price")
							, 0.0) + "");
					// Only null falls back to "0". An empty string is stored as it is.
					pData.put("bgnbillno", lData.get("bgn_bill_no")==null?"0":lData.get("bgn_bill_no").toString());
					pData.put("endbillno", lData.get("end_bill_no")==null?"0":lData.get("end_bill_no").toString());
					pData.put("storenum", lData.get("store_num")==null?"0":lData.get("store_num").toString());
					pData.put("money", lData.get("money")==null?"0":lData.get("money").toString());
					pData.put("remark", lData.get("remark"));
					// Links the detail row to the header id chosen above.
					pData.put("mainid", guid);			
					pData.put("booknum", Util.UIValueToDBValue(lData.get("booknum"), "1"));

					dao.saveorUpdate(pData);
							

					// The first argument is ignored, because getAllAreaInfo always uses the
					// session user's region. Element 1 of the result holds ranges that become
					// used: each row's area record is flagged deleted and reinserted with
					// IS_USED=1. Element 2 holds ranges that are reinserted with IS_USED=0.
					List fList = this.getAllAreaInfo("",lData.get("untax_billname_id").toString(), "UNTAX_BILLINSTORE_AREA",
							Util.UIValueToDBValue(lData.get("bgn_bill_no"), "0"), Util.UIValueToDBValue(lData.get("end_bill_no"), "0"),
							Util.UIValueToDBValue(lData.get("canusedate"), ""));	
					List tList = (List)fList.get(1);
					for(int j=0; j<tList.size(); j++){
						XMLData tData = (XMLData)tList.get(j);
						String t_sql_update = "update UNTAX_BILLINSTORE_AREA set IS_DELETED=1 where chr_id='"+tData.get("chr_id").toString()+"' ";
						String t_sql_insert = "insert into UNTAX_BILLINSTORE_AREA(chr_id,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,CANUSEDATE) values ( '" 
								+ UUIDRandom.generate() + "' ," + " '" + tData.get("rg_code").toString() + "',"
								+ " '" + tData.get("untax_billname_id").toString() + "',"
								+ " '" + tData.get("bgn").toString() + "',"
								+ " '" + tData.get("end").toString() + "',"
								+ " 'main_id'," + " 1,0," + " '" + tData.get("canusedate").toString() + "')";
						dao.executeBySql(t_sql_update);					
						dao.executeBySql(t_sql_insert);
					}
					List wList = (List)fList.get(2);
					for(int j=0; j<wList.size(); j++){
						XMLData wData = (XMLData)wList.get(j);
						 String w_sql_insert = "insert into UNTAX_BILLINSTORE_AREA(chr_id,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,CANUSEDATE) values ( '" 
								+ UUIDRandom.generate() + "', " + " '" + wData.get("rg_code").toString() + "',"
								+ " '" + wData.get("untax_billname_id").toString() + "',"
								+ " '" + wData.get("bgn").toString() + "',"
								+ " '" + wData.get("end").toString() + "',"
								+ " 'main_id'," + " 0,0," + " '" + wData.get("canusedate").toString() + "')";
						dao.executeBySql(w_sql_insert);
					}
				}
			}
			
			
			// Rows without a chr_id are skipped. This step only deletes detail rows and leaves
			// area ranges unchanged.
			if (list_del != null && list_del.size() > 0) {
				for (int i = 0; i < list_del.size(); i++) {

					XMLData data = (XMLData) list_del.get(i);
					if (data.get("chr_id") != null) {
						String sql_del = "delete from  UNTAX_BILLRECEIVE_LIST   where chr_id='"
								+ sqlText(data.get("chr_id").toString()) + "'";
						dao.executeBySql(sql_del);
					}
				}
			}
			List audList = new ArrayList();
			audList.add(retData);
			// Flushing first writes the pending saveorUpdate rows before audit queries the header
			// and detail tables through SQL.
			dao.flush();
			// A NEXT action moves the saved application one workflow step forward. It may end the
			// flow, which makes audit record the receive ranges.
			this.audit(audList, module_id, "NEXT", "确认", "UNTAX_BILLRECEIVE",
					"UNTAX_BILLRECEIVE");			
			return true;
		}catch(Exception e){
			throw e;
		}
	}


	/**
	 * Paged search over the headers in the user's region that are not deleted. The result comes
	 * from getUntax: index 0 holds the total count as text and index 1 holds the page of rows.
	 */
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
				

		String sql_p = " select A.SET_YEAR,A.CHR_ID,A.CREATE_DATE ,A.LATEST_OP_DATE,A.BILLSERIAL_NO,A.EN_ID,A.RECEIVER,A.ORDER_NUM,A.REMARK ,A.receive_date ,B.user_name as create_user  from UNTAX_BILLRECEIVE A ,sys_user B where A.create_user=B.user_id "
				+ " and A.IS_DELETED =0 "
				+ " and rg_code='"
				+ getRgcodeByUserID()				
				+ "' ";

		// With both dates, the first 10 characters of CREATE_DATE are compared inclusively. With
		// only one date, the full string is compared strictly, so when date2 alone is that same
		// day, times later on that day sort after it and those rows are excluded.
		if (str_date1 != null && !str_date1.equals("") && str_date2 != null
				&& !str_date2.equals(""))
			sql_p = sql_p + "and substr(A.CREATE_DATE,1,10) between  '"
					+ sqlText(str_date1) + "' and '" + sqlText(str_date2) + "' " ;
		else if (str_date1 != null && !str_date1.equals(""))
			sql_p = sql_p + "and A.CREATE_DATE >'" + sqlText(str_date1) + "' ";
		else if (str_date2 != null && !str_date2.equals(""))
			sql_p = sql_p + "and A.CREATE_DATE <'" + sqlText(str_date2) + "' ";
		if (str_en != null && !str_en.equals(""))
			sql_p = sql_p + "and A.EN_ID ='" + sqlText(str_en) + "' ";

		//单据查询权限
		sql_p = sql_p + UnTaxWorkFlow.getTaskWithRightBySql(module_id, status, all_status, "UNTAX_BILLRECEIVE", "chr_id", "A");		

		sql_p = sql_p + "order by   billserial_no  desc, create_date desc ";		
		
		// A page index of 0 is treated as the first page.
		if (pageIndex == 0)
			pageIndex = 1;	
		// rownum is assigned after the inner ORDER BY. For example, pageIndex 3 with pageRows 20
		// keeps ids 41 to 60.
		String sql = "select p.* from (select rownum as id, q.* from (" + sql_p + " ) q) p" + " where p.id>"
				+ (pageIndex - 1) * pageRows + " and p.id<=" + (pageIndex)
				* pageRows;
		// The count runs over the unpaged query, so the total covers every matching row.
		String countSql = "select count(*) from (" + sql_p + " ) p";

		data = getUntax(sql, countSql);
		return data;
		
	}

	/**
	 * Soft-deletes the header, hands its detail ranges back to the in-store area, and then removes
	 * the detail rows for good. The ranges must be read before the delete, because they come from
	 * those same rows.
	 */
	public boolean deleteByName(XMLData retData) throws Exception {
		try {
			String sql = "update untax_billreceive "
					+ " set is_deleted=1,"
					+ "isend=0 "					
					+ " where chr_id='" + sqlText(retData.get("chr_id").toString())					
					+ "'";
			dao.executeBySql(sql);
			
			sql = "select * from untax_billreceive_list where main_id='"+ sqlText(retData.get("chr_id").toString()) + "'";
			this.gobackDataUpriver(dao.findBySql(sql), "untax_billinstore_area");

			sql = "delete from  untax_billreceive_list  where main_id='"
					+ sqlText(retData.get("chr_id").toString()) + "'";
			dao.executeBySql(sql);

		} catch (Exception err) {
			err.printStackTrace();
			throw err;
		}
		return true;		
	}
	
	
	/**
	 * Returns a two-element list. Index 0 is the total count as text: "0" when countSql is empty,
	 * otherwise the "count(*)" value of the first row. Index 1 is the row list from sql.
	 */
	public List getUntax(String sql, String countSql) throws Exception {
	List data = new ArrayList();
	List rs = null;
	List count = null;
	int totalCount = 0;
	try {
	rs = dao.findBySql(sql);
	if (countSql == null || countSql.equalsIgnoreCase("")) {}
	else {
	count = dao.findBySql(countSql);
	totalCount = Integer.valueOf(((HashMap) count.get(0)).get("count(*)").toString()).intValue();
	}
	data.add(0, "" + totalCount + "");
	data.add(1, rs);
	return data;
	} catch (Exception e) {
	e.printStackTrace();
	throw e;
	}
	}
		
	
	/**
	 * Despite its name, this checks whether a header that is not deleted already uses the given
	 * bill serial number. It returns true when at least one row matches.
	 */
	public boolean findDataById(String chrid) throws Exception{
		try{			
			String sql = "select BILLSERIAL_NO from untax_billreceive " + "where BILLSERIAL_NO ='"
			+ sqlText(chrid) + "' and is_deleted=0";
			List data = dao.findBySql(sql);
			if (data == null || data.size() <= 0)
				return false;
			else
				return true;

		} catch (Exception err) {
			err.printStackTrace();
			throw err;
		}
	}

	/**
	 * Returns the detail rows of one header, joined with the bill name, the header's region, and
	 * the billterm of the print-detail row whose range contains the row's start number. Because
	 * these are inner joins, a detail with no covering print row is dropped. The trailing --
	 * begins an SQL comment, so the is_finance condition is not applied. Errors are printed and
	 * null is returned.
	 */
	public List findDataListByName(String chrid) throws Exception {
		List data=null;
		try{
			String sql = 
				" select A.CHR_ID, A.MAIN_ID ,A.UNTAX_BILLNAME_ID,A.UNTAX_BILLPRICE_ID,A.MEASURE,A.MULS,A.PRICE,B.chr_code||' '||B.chr_name as untax_billname,A.BGN_BILL_NO,A.END_BILL_NO,A.STORE_NUM,A.REMARK,A.MONEY ,B.bill_length ,A.booknum,B.strict, C.rg_code ,D.billterm as canusedate "
					+ "  from UNTAX_BILLRECEIVE_LIST A ,UNTAX_BILLNAME B ,UNTAX_BILLRECEIVE C,untax_billaccreditprint_detail D " + "where A.MAIN_ID='"
					+ sqlText(chrid) + "' and  A.is_deleted=0 "
					+ " and A.UNTAX_BILLNAME_ID = B.CHR_ID "
					+ " and A.main_id = c.chr_id " 
					+ " and A.bgn_bill_no between d.bgn_bill_no and d.end_bill_no and d.is_deleted=0  "
					+ " and A.untax_billname_id = d.billtype_id --and d.is_finance=0";
			data = dao.findBySql(sql);
		} catch (Exception err) {					
			err.printStackTrace();
		}		
		return data;
	}
	
	
	/**
	 * Returns the first price row. When nothing matches, get(0) throws, the error is printed, and
	 * null is returned.
	 */
	public XMLData findDataListByPrice(String chrid) {
		XMLData data=null;
		try{
			String sqlp = "select price as price,measure,muls "
				+ "  from UNTAX_BILLPRICE where chr_id ='" + sqlText(chrid) + "'";
		data =(XMLData) dao.findBySql(sqlp).get(0);
		}catch (Exception err) {		
			err.printStackTrace();
		}	
		return data;
	}

	
	/**
	 * Maps each workflow status code to the task count for the session user and role in this
	 * module. A repeated status code keeps the last count.
	 */
	public XMLData getTask(String module_id) throws Exception {
		XMLData data = new XMLData();
		List rs = null;
		try {
			IWorkFlowNew w = (IWorkFlowNew) SessionUtil
					.getServerBean("sys.workFlowService");
			rs = w.getModuleAllTasksStatInfo(SessionUtil
					.getUserInfoContext().getUserID(), SessionUtil
					.getUserInfoContext().getRoleID(), module_id);
			for (int i = 0; rs != null && i < rs.size(); i++) {
				FWFLogDTO dto = (FWFLogDTO) rs.get(i);
				data.put(dto.getStatus_code(), dto.getNum());

			}
		} catch (Exception e) {
			Log.error(e.getMessage());
			throw e;
		}
		return data;
	}

	
	/**
	 * Runs the workflow action type on the chr_id of every row as one batch. Then, for each row,
	 * it clears isend and, if the flow has now ended, sets isend, marks the bill state as
	 * received, and writes receive-area ranges. Any error is rethrown with an "audit : " prefix.
	 */
	public void audit(List list, String moduleId, String type,
			String typeName, String tableName, String tableNameList)
			throws Exception {
		try {
			List dtoList = new ArrayList();
			if (list != null && list.size() > 0)
				for (int i = 0; i < list.size(); i++) {
					FVoucherDTO dto = new FVoucherDTO();
					XMLData data = (XMLData) list.get(i);
					dto.setVou_id(data.get("chr_id").toString());
					dtoList.add(dto);
				}
			IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil.getServerBean("sys.workFlowService");
			workFlow.doBatchAllProcessReturnObj(moduleId, SessionUtil
					.getUserInfoContext().getRoleID(), type,
					typeName,
					DateTimeUtils.getNowStrDate(), "", tableName,
					tableNameList, dtoList, false, false, false);
			

			IBS_BillInterface billInterface = (IBS_BillInterface) SessionUtil.getServerBean("UnTax.BillInterface_Service");
			for (int i = 0; i < list.size(); i++) {
				XMLData data = (XMLData) list.get(i);
				// Clearing isend first means a record whose flow did not end after this action is
				// left with isend=0.
				String endSql = "update " + tableNameList
					+ " set isend=0 where CHR_ID ='"
					+ sqlText(data.get("chr_id").toString()) + "'"
					+ " and isend=1";			
				dao.executeBySql(endSql);
				
				
				if (workFlow.isEnd(tableName.toUpperCase(), data.get("chr_id").toString())) {
					String sql = "update " + tableNameList
						+ " set isend=1 where CHR_ID ='"
						+ sqlText(data.get("chr_id").toString()) + "'";
					dao.executeBySql(sql);
					
					// The detail table name is tableNameList plus "_list". With UNTAX_BILLRECEIVE
					// this gives UNTAX_BILLRECEIVE_list.
					List inList = dao.findBySql("select * from "
							+ tableNameList + "_list where main_id = '"
							+ sqlText(data.get("chr_id").toString()) + "'");
					billInterface.setBillDataState(inList, "receive");	
					
					
					// Uses the same range-containment join as findDataListByName, so each detail
					// takes the billterm of the print range holding its start number as
					// canusedate.
					String listSql=" select b.chr_id, b.untax_billname_id, b.bgn_bill_no, b.end_bill_no, c.billterm as canusedate from "
						+ " untax_billreceive_list b,untax_billaccreditprint_detail c " +
								
						 " where b.is_deleted=0 and   b.bgn_bill_no between c.bgn_bill_no " +
								" and c.end_bill_no and c.is_deleted=0   " +
								" and   b.untax_billname_id = c.billtype_id "
						+ " and   b.main_id='"
						+ sqlText(data.get("chr_id").toString())
						+ "' and b.is_deleted=0";
					
					List mxData=dao.findBySql(listSql);
					
					for(int j=0;j<mxData.size();j++){
						 XMLData mxxm=(XMLData) mxData.get(j);
						 // The receiver from the header row becomes USER_ID, and each new range
						 // starts as unused and not deleted.
						 String insql=
						 "insert into untax_billreceive_area (CHR_ID,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,USER_ID,CANUSEDATE) values ('"
							+UUIDRandom.generate()+"',"+
							"'" + this.getRgcodeByUserID() + "'," +
							"'" + sqlText(mxxm.get("untax_billname_id").toString()) + "'," +
							"'" + sqlText(mxxm.get("bgn_bill_no").toString()) + "'," +
							"'" + sqlText(mxxm.get("end_bill_no").toString()) + "'," +
							"'" + sqlText(data.get("chr_id").toString()) + "',0,0," +
							"'" + sqlText(data.get("receiver").toString()) + "',"+
							"'" + sqlText(mxxm.get("canusedate").toString()) + "')";
						dao.executeBySql(insql);
					}	
					
					// listSql is run again here, so joinBillArea gets the detail rows of the
					// header together with the current user id.
					UnTaxBillAreaVerdict.joinBillArea("untax_billreceive_area", dao.findBySql(listSql), dao, 
							this.getRgcodeByUserID(), null, SessionUtil.getUserInfoContext().getUserID());
				}
			}
		} catch (Exception e) {
			throw new Exception("audit : " + e.toString());
		}

	}

	
	/**
	 * rg_code is not used. The region always comes from the session user, and the result is passed
	 * through from UnTaxBillAreaVerdict.
	 */
	public List getAllAreaInfo(String rg_code, String billType_id,
			String tableName, String bgn, String end, String canusedate)
			throws Exception {
		List list_allAreaInfo = null;
		try {
			list_allAreaInfo = UnTaxBillAreaVerdict.getAllAreaInfo(
					this.getRgcodeByUserID(), billType_id, tableName, bgn, end,
					null, canusedate, dao);
		} catch (Exception err) {		
			err.printStackTrace();
			throw err;
		}
		return list_allAreaInfo;
	}

	
	/**
	 * For each header, cancels the "receive" state of all its detail rows, deleted ones included,
	 * because the query has no is_deleted filter. Errors are rethrown with the method name as a
	 * prefix.
	 */
	public boolean comebackBillStateList(List list) throws Exception {
		try {
			for (int i = 0; i < list.size(); i++) {
				XMLData data = (XMLData) list.get(i);
				List inList = dao.findBySql("select * from  untax_billreceive_list where main_id = '"
								+ sqlText(data.get("chr_id").toString()) + "'");
				
				IBS_BillInterface billInterface = (IBS_BillInterface) SessionUtil.getServerBean("UnTax.BillInterface_Service");
				billInterface.cancelBillDataState(inList, "receive");				
			}

			return true;
		} catch (Exception err) {
			throw new Exception("comebackBillStateList : " + err.toString());
		}
	}
	
	
	/**
	 * Hands each row's range back to tableName, with the row's chr_id as main_id. On the first
	 * error it returns false, and rows before that error stay processed.
	 */
	public boolean gobackDataThis(String tableName, List reponseList)
			throws Exception {
		try {
			for(int i=0; i<reponseList.size(); i++){
				XMLData xmlData = (XMLData)reponseList.get(i);
				String billType_id = Util.UIValueToDBValue(xmlData.get("untax_billname_id"), "");
				String bgn = Util.UIValueToDBValue(xmlData.get("bgn_bill_no"), "");
				String end = Util.UIValueToDBValue(xmlData.get("end_bill_no"), "");
				String main_id = Util.UIValueToDBValue(xmlData.get("chr_id"), "");
				String canusedate = Util.UIValueToDBValue(xmlData.get("canusedate"), ""); //此时带的是billterm
														
				BS_BillPubManage_BO.gobackData(this.getRgcodeByUserID(),
						billType_id, tableName, bgn, end, main_id, null, canusedate, dao);
			}
			return true;
		} catch (Exception err) {
			err.printStackTrace();			
			return false;
		}
	}

	
	/**
	 * Uses only the first rg_code1 row. It returns "" when there is none, and also when a
	 * RuntimeException occurs. Checked exceptions from the DAO are passed up.
	 */
	public String getRgcodeByUserID() throws Exception {
		String str_rgcode = "";
		try {
			String str_userid = (String) SessionUtil.getUserInfoContext()
					.getUserID();

			String rgcode_sql = "select rg_code1 from rg_user where chr_id='"
					+ str_userid + "'";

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
		}
		return str_rgcode;
	}

	
	 /**
	  * Doubles single quotes, so a'b becomes a''b. Null stays null and is added to SQL as the text
	  * null.
	  */
	 private static String sqlText(String value) {
			return value == null ? null : value.replaceAll("'", "''");
		}

	 /**
	  * Null becomes the SQL literal null, and "100" becomes to_number('100').
	  */
	 private static String sqlNumber(String value) {
			return value == null ? "null" : "to_number('" + sqlText(value) + "')";
		}

	 /**
	  * PropertyUtils.describe also returns the "class" property, so that key is copied as well. A
	  * failure is printed and leaves a map that may be empty or only partly filled.
	  */
	 private XMLData convertPOJOToMap(Object bgd) {
			XMLData xmlData = new XMLData();
			try {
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
				e.printStackTrace();
			}
			return xmlData;
		}
	 

		/**
		 * Returns the bill name's attributes and, through the (+) outer join, its receive price.
		 * The price columns are null when the bill name has no price. Null is returned when no row
		 * matches.
		 */
		public XMLData findDataListByBillLength(String chrid) {
			XMLData data=null;
			try{
				String sqlp = "select  a.packnum,a.strict,a.bill_length,a.end_date, b.chr_id,b.measure,b.muls,b.price  " +
						"from untax_billname a, untax_billprice b where a.RECEIVE_PRICE_ID = b.chr_id (+) " +
						" and  a.chr_id ='" + sqlText(chrid) + "'";
			data =(XMLData) dao.findBySql(sqlp).get(0);
			}catch (Exception err) {		
				err.printStackTrace();
			}	
			return data;
		}
		

		/**
		 * Leaves out this header's own detail rows, so re-saving the same ranges is not reported
		 * as a clash with itself.
		 */
		public boolean verdictAreaIsUsed(String bgn, String end, String chrid, String billType) throws Exception{		
			try{				
				String whereSql = " and chr_id  not in   ( select chr_id from untax_billreceive_list where main_id='" +
						sqlText(chrid) + "') " + "   and UNTAX_BILLNAME_ID ='" + sqlText(billType) + "'  and is_deleted=0";
				return BS_BillPubManage_BO.verdictBillRefrain(bgn, end, "untax_billreceive_list ", whereSql, dao);
			} catch (Exception err) {
				throw err;
			}
		}
		
		
		/**
		 * Finds stored ranges marked in loss that overlap the request in one of three ways: the
		 * start is inside, the end is inside, or the request encloses the stored range. For
		 * example, a stored range 100–199 with a request of 50–250 matches the third case. The
		 * bill type is bound as a parameter.
		 */
		public List checkBillIsInloss(String billType_id, String bgn, String end) throws Exception{
			try{
				String checkSql = "select * from untax_0_bill_state "
					+ "where is_deleted=0  "
					+ "	and  ("+sqlNumber(bgn)+" between bgn_bill_no and end_bill_no "
					+ "	or  "+sqlNumber(end)+" between bgn_bill_no and end_bill_no  "
					+ "	or  ("+ sqlNumber(bgn)+" < bgn_bill_no "
					+ "	and  "+ sqlNumber(end)+" > end_bill_no)) " 
					+ " 	and  inloss=1 and bill_type_id = ? " ;		
				return dao.findBySql(checkSql, new Object[] { billType_id });
			} catch(Exception err) {
				throw err;
			}
		}
		
		
		/**
		 * Failures are only printed, so callers keep going even when ranges were not rejoined.
		 */
		public void gobackDataUpriver(List reponseList, String tableName){
			try{
				UnTaxBillAreaVerdict.joinBillArea(tableName, reponseList, dao, 
						this.getRgcodeByUserID(), null, null);
			}
			catch(Exception err){
				err.printStackTrace();
			}
		}
		
		
		/**
		 * rg_code is not used. Reassigning temp changes only the local variable, not the caller's
		 * list. The unused ranges are merged with temp before the comparison, and any error gives
		 * false.
		 */
		public boolean judgeAreaInfo(String rg_code, String billType_id,
				String tableName, String bgn, String end, List temp, String canusedate)
				throws Exception {
			try {
				String sql = "select billtype_id, bgn_bill_no,end_bill_no,rg_code from "
						+ tableName
						+ " where billtype_id = '"
						+ sqlText(billType_id)
						+ "' and rg_code ='"
						+ sqlText(this.getRgcodeByUserID())
						+ "' and is_used=0 and is_deleted=0"
						+"  and canusedate = '"+sqlText(canusedate)+"' ";
				List one = dao.findBySql(sql);
				one = Util.XMLDataKeyToOtherKey(one, "untax_billname_id", "billtype_id");
				temp = Util.XMLDataKeyToOtherKey(temp, "untax_billname_id", "billtype_id");
				one = Util.unieInterzone(one, temp);
				return Util.judgeTwoAreaSamenessByArea(one, bgn, end);
			} catch (Exception err) {
				err.printStackTrace();			
				return false;
			}

		}
		
		
		/**
		 * Returns the ien_id of the first matching row. It returns "" when there are no rows or
		 * when any exception occurs.
		 */
		public String getEnByUserID() {
			String str_en = "";
			try {
				String str_userid = (String) SessionUtil.getUserInfoContext()
						.getUserID();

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

				return str_en;

			} catch (Exception err) {
				err.printStackTrace();
				return str_en;
			}
		}
		
		
		/**
		 * Returns the detail rows that are not deleted for one bill type, or null on error.
		 */
		public List findDataListByBillType(String chrid) {
			List data=null;
			try{
				String sqlp = "select * from UNTAX_billreceive_LIST where UNTAX_BILLNAME_ID ='" + sqlText(chrid)
						+ "' and is_deleted=0";
				data = dao.findBySql(sqlp);
			}catch (Exception err) {		
				err.printStackTrace();
			}	
			return data;
		}
		
		
		/**
		 * Returns true on a clash in the put-sale list, a clash in the in-loss detail, or when no
		 * unused receive range covers the whole request. For example, with a free range 1–500 and
		 * no earlier clash, a request of 100–150 is covered, so the result is false. Errors are
		 * rethrown as a new Exception holding only the original text.
		 */
		public boolean verdictcheckAreaIsUsed(String billType_id, String bill_bgn, String bill_end) throws Exception {
			try {

				if (BS_BillPubManage_BO.verdictBillRefrain(bill_bgn, bill_end,
						"UNTAX_0_BILLPUTSALE_list", " and untax_billname_id = '"
								+ sqlText(billType_id) + "' and is_deleted=0", dao)){
					return true;					
				}
				
				if (BS_BillPubManage_BO.verdictBillRefrain(bill_bgn, bill_end,
						"UNTAX_0_BILLINLOSSAPPLY_detail", " and untax_billname_id = '"
								+ sqlText(billType_id) + "' ", dao)){
					return true;
				}		
				String sqlfind = " select * from untax_billreceive_area where billtype_id ='"
						+ sqlText(billType_id)
						+ "' "
						+ " and  is_used=0 and is_deleted=0 "
						+ " and  "
						+ sqlNumber(bill_bgn)
						+ ">= bgn_bill_no "
						+ " and  "
						+ sqlNumber(bill_end)
						+ "<= end_bill_no ";

				List listfind = dao.findBySql(sqlfind);
				if (listfind == null || listfind.size() <= 0) {
					return true;
				}				
				return false;
			} catch (Exception err) {
				throw new Exception("" + err.toString());
			}
		}
		
		public GeneralDAO getDao() {
			return dao;
		}

		
		public void setDao(GeneralDAO dao) {
			this.dao = dao;
		}
}
