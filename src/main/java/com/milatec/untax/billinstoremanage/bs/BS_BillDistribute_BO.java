/*
 * Stores bill distributions: a header row in UNTAX_0_BILLDISTRIBUTE with detail lines in
 * UNTAX_0_BILLDISTRIBUTE_LIST, each line a numbered range of one bill type. saveorUpdateKindData
 * saves the header and lines, logs a workflow action, moves ranges in UNTAX_0_BILLPUTSALE_AREA,
 * deletes removed lines and then calls audit. Once a record reaches its final workflow step, audit
 * marks it ended, reports its ranges to the bill interface service and writes them into
 * UNTAX_0_BILLDISTRIBUTE_area. The other methods page and look up records, check ranges against
 * available areas and give ranges back on delete. Database access goes through the injected
 * GeneralDAO, and the user and region come from the session.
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
import com.milatec.untax.billinstoremanage.ibs.IBS_BillDistribute;
import com.milatec.untax.billpubmanage.bs.BS_BillPubManage_BO;
import com.milatec.untax.util.BillCalcAreaView;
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

import mappingfiles.untax.UntaxBillDistribute;
import mappingfiles.untax.UntaxBillDistributeList;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Holds no state between calls apart from the DAO reference; every method builds and runs its own
 * SQL through it.
 */
public class BS_BillDistribute_BO implements IBS_BillDistribute {
	/**
	 * Supplied by setDao; nearly every method dereferences it, so it must be set before they are
	 * called.
	 */
	private GeneralDAO dao = null; 
	/**
	 * Stored under the table_name key of the header map handed to dao.saveorUpdate.
	 */
	private static final String UNTAX_BILLDISTRIBUTE_CLASS = "mappingfiles.untax.UntaxBillDistribute";
	/**
	 * Stored under the table_name key of each detail map handed to dao.saveorUpdate.
	 */
	private static final String UNTAX_BILLDISTRIBUTELIST_CLASS  = "mappingfiles.untax.UntaxBillDistributeList";

	/**
	 * Saves one distribution with its lines, then audits it at once. The code checks method for
	 * "add", "redistribute", "update" and "del". list holds lines to save, list_del lines to
	 * remove by chr_id, and tempList ranges to join back into UNTAX_0_BILLPUTSALE_area. Returns
	 * true or rethrows the first exception unchanged.
	 */
	public boolean saveorUpdateKindData(XMLData retData, String method,
			List list, List list_del, String module_id,List tempList) throws Exception {
		try {
			System.out.println("===========================sdf=====================");
			XMLData billData = new XMLData();
			UntaxBillDistribute untaxBillDistribute = new UntaxBillDistribute();
			// The blank POJO becomes a map with one lower-cased key per bean property, so the puts
			// below overwrite those keys and any property not set keeps the value the new object
			// holds.
			billData = convertPOJOToMap(untaxBillDistribute);
			String guid = UUIDRandom.generate();
			// Example: "update" with retData guid G saves over header G, while "add" gets a fresh
			// UUID and so a new header.
			if (method.equals("update")||method.equals("del")) {
				guid = (String) retData.get("guid");
			}
			//新增或重新发放时去掉明细原有的chr_id
			List temp = new ArrayList();
			// For "add" and "redistribute" each detail row loses its chr_id, so every saved line
			// gets a fresh id below. Any other method keeps the rows with their chr_id, so an
			// edited line is saved over its stored row.
			if(method.equals("add")||method.equals("redistribute")){
				for(int k = 0; k < list.size(); k++){
					XMLData tempdata = (XMLData) list.get(k);
					tempdata.remove("chr_id");
					temp.add( tempdata);
				}
			}else{
				temp.addAll(list);
			}
			
			list = null;
			list =temp;
			
			List dtoList = new ArrayList();
			FVoucherDTO dto = new FVoucherDTO();
			
			dto.setVou_id(guid);
			dtoList.add(dto);

			// 登记工作流操作
			IWorkFlowNew workFlow = (IWorkFlowNew)SessionUtil.getServerBean("sys.workFlowService");
			 // Only "update" is logged as an EDIT action; "add", "redistribute" and "del" are all
			 // logged as INPUT against the same voucher id.
			 if(method.equals("update")){
				 workFlow.doBatchAllProcessReturnObj(module_id, SessionUtil
							.getUserInfoContext().getRoleID(),
							"EDIT", "修改", DateTimeUtils.getNowStrDate(), "",
							"UNTAX_0_BILLDISTRIBUTE", "UNTAX_0_BILLDISTRIBUTE", dtoList, false, false, false);
			 }else {
				 workFlow.doBatchAllProcessReturnObj(module_id, SessionUtil.getUserInfoContext().getRoleID(), "INPUT", "新增", DateTimeUtils.getNowStrDate(), "", "UNTAX_0_BILLDISTRIBUTE", "UNTAX_0_BILLDISTRIBUTE", dtoList, false, false, false);
			}

			// Written back because audit, called at the end with retData, reads chr_id from it.
			retData.put("chr_id", guid);

			billData.put("chrid", guid);
			billData.put("table_name",UNTAX_BILLDISTRIBUTE_CLASS);
			billData.put("setyear", SessionUtil.getUserInfoContext().getSetYear());
			billData.put("createdate",DateTimeUtils.getNowStrTime());
			billData.put("latestopdate",DateTimeUtils.getNowStrTime());
			billData.put("rgcode",getRgcodeByUserID());
			billData.put("distributedate", retData.get("distribute_date"));
			billData.put("isdeleted", "0");
			billData.put("billserialno",retData.get("billserial_no"));

			billData.put("createuser", SessionUtil.getUserInfoContext().getUserID());
			billData.put("enid", retData.get("en_id"));
			billData.put("billdistributer", retData.get("billdistributer"));
			billData.put("remark",retData.get("remark"));
			dao.saveorUpdate(billData);
		
			
			String en_id = "";
			
			// Ranges go back to the previous unit when last_en has a value, otherwise to the
			// current one; e.g. last_en E2 and en_id E1 joins them under E2.
			if( Util.UIValueToDBValue(retData.get("last_en"), null) == null) {
				en_id = Util.UIValueToDBValue(retData.get("en_id"), null);
			} else {
				en_id =  Util.UIValueToDBValue(retData.get("last_en"), null); 
			}
			
			// The billtype_id keys of tempList are renamed to untax_billname_id before the join;
			// failures inside gobackDataUpriver are only printed, so saving goes on.
			gobackDataUpriver(Util.XMLDataKeyToOtherKey(tempList, "billtype_id", "untax_billname_id"),"UNTAX_0_BILLPUTSALE_area", en_id);
			
			if (list != null && list.size() > 0) {
				for ( int i = 0; i < list.size(); i++ ) {
					XMLData pData = new XMLData();
					UntaxBillDistributeList untaxBillDistributeList = new UntaxBillDistributeList();
					pData = convertPOJOToMap(untaxBillDistributeList);
	
					XMLData lData = (XMLData)list.get(i);

					// A line with no bill type is skipped entirely: it is not saved and no area is
					// moved for it.
					if (lData.get("untax_billname_id") != null && !lData.get("untax_billname_id").equals("")) {

						String guid_list = UUIDRandom.generate();

						// A row that kept its chr_id (not "add" or "redistribute") is saved under
						// that id; any other row gets the new UUID.
						if (lData.get("chr_id") != null && 
								!lData.get("chr_id").toString().equals("")) {
							guid_list = lData.get("chr_id").toString();
						}
						// Defaulted here so the area lookup below always receives a date.
						if(lData.get("canusedate")==null)
						{  
							lData.put("canusedate","2099-12-31");
						}
						pData.put("chrid", guid_list);
						pData.put("table_name", UNTAX_BILLDISTRIBUTELIST_CLASS);
						pData.put("isdeleted", "0");
						pData.put("untaxbillnameid", (lData.get("untax_billname_id") == null) ? "" : lData.get("untax_billname_id").toString());
						pData.put("untaxbillpriceid", (lData.get("untax_billprice_id") == null) ? "" : lData.get("untax_billprice_id").toString());
						pData.put("measure", (lData.get("measure") == null) ? "" : lData.get("measure").toString());
						pData.put("muls", (lData.get("muls") == null) ? "" : lData.get("muls").toString());
						pData.put("price", Util.ObjToFloat(lData.get("price"), 0.00) + "");
						// Missing range numbers, counts and money are stored as "0", missing ids
						// and units as "".
						pData.put("bgnbillno", (lData.get("bgn_bill_no") == null) ? "0" : lData
								.get("bgn_bill_no").toString());
						pData.put("endbillno", (lData.get("end_bill_no") == null) ? "0" : lData
								.get("end_bill_no").toString());
						pData.put("storenum", (lData.get("store_num") == null) ? "0" : lData
								.get("store_num").toString());
						pData.put("money",(lData.get("money") == null) ? "0" : lData
								.get("money").toString());

						pData.put("remark", lData.get("remark"));
						// Ties the line to the header guid; deleteByName and audit find lines by
						// main_id.
						pData.put("mainid", guid);
						// booknum falls back to "1" when no value is given.
						pData.put("booknum", Util.UIValueToDBValue(lData.get("booknum"), "1"));
						dao.saveorUpdate(pData);
						// Element 1 of the result holds the sale areas to retire and element 2 the
						// areas newly assigned; both are looked up for en_id, not for last_en.
						List fList =getAllAreaInfo("", retData.get("en_id").toString(),lData.get("untax_billname_id").toString(), "UNTAX_0_BILLPUTSALE_AREA",
								lData.get("bgn_bill_no").toString(), lData.get("end_bill_no").toString(),(String) lData.get("canusedate"));
						//欲删除的区域
						
						List tList = (List)fList.get(1);
						
						// Each retired area row is flagged deleted and replaced by a new row
						// marked IS_USED=1 for this unit, so the range stays on record as used.
						for( int j = 0; j < tList.size(); j++) {
							XMLData tData = (XMLData) tList.get(j);
							
							String t_sql_update ="update UNTAX_0_BILLPUTSALE_AREA set IS_DELETED=1 where chr_id='"+escapeSql(tData.get("chr_id").toString())+"' ";
							String t_sql_insert ="insert into UNTAX_0_BILLPUTSALE_AREA(chr_id,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,en_id,CANUSEDATE)"
								    + " values ( '" +  UUIDRandom.generate() + "' " + "," +" '"+escapeSql(tData.get("rg_code").toString())+"'," + " '"+escapeSql(tData.get("untax_billname_id").toString())+"',"+ " '"+escapeSql(tData.get("bgn").toString())+
								     "'," + " '"+escapeSql(tData.get("end").toString())+"',"+ " "+"'main_id'" +"," + " 1,0 ,'"+escapeSql(retData.get("en_id").toString())+"',"+ " '"+escapeSql(tData.get("canusedate").toString()) +"')";
							dao.executeBySql(t_sql_update);
							
							dao.executeBySql(t_sql_insert);
						}
					    //新分配的区域
						List wList = (List)fList.get(2);
						// Newly assigned areas are inserted with IS_USED=0.
						for( int j = 0; j < wList.size(); j++) {
							XMLData wData = (XMLData) wList.get(j);
							String w_sql_insert ="insert into UNTAX_0_BILLPUTSALE_AREA(chr_id,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,en_id,CANUSEDATE) values ( '" + UUIDRandom.generate()+ "', " +" '"+escapeSql(wData.get("rg_code").toString())+"',"+" '"+escapeSql(wData.get("untax_billname_id").toString())+"',"+ " '"+escapeSql(wData.get("bgn").toString())+"',"+ " '"+escapeSql(wData.get("end").toString())+"',"+" 'main_id'," +" 0,0 ,'"+escapeSql(retData.get("en_id").toString())+"'," +" '"+escapeSql(wData.get("canusedate").toString())+"')";
							
							dao.executeBySql(w_sql_insert);
						}
					}
				}
			}
			
			/*执行删除
			 * 
			 * */
			if(list_del!=null&&list_del.size()>0)
			{
				// Removed lines are deleted outright from UNTAX_0_BILLDISTRIBUTE_LIST, and entries
				// without chr_id are ignored; their ranges are not joined back here.
				for(int i=0;i<list_del.size();i++)
				{
					XMLData data = (XMLData) list_del.get(i);
					if (data.get("chr_id") != null) {
						String sql_del = "delete from  UNTAX_0_BILLDISTRIBUTE_LIST   where chr_id='"+escapeSql(data.get("chr_id").toString())+"'";
						dao.executeBySql(sql_del);
					}
				}
			}
			
			//默认审核
			List audList = new ArrayList();
			audList.add(retData);
			// Pending saves are flushed first because audit reads the header and lines back with
			// plain SQL.
			dao.flush();
			// "NEXT" moves the record one workflow step on; if that is the last step, audit also
			// publishes the ranges.
			audit(audList, module_id, "NEXT", "确认", "UNTAX_0_BILLDISTRIBUTE", "UNTAX_0_BILLDISTRIBUTE");

			return true;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 根据条件查询相关数发放发票数据
	 */
	public List findDataByName(int pageIndex, int pageRows, String date1,
			String date2, String en, String audit, String module_id,String status,String[] all_status) throws Exception {
		// Returns the two-element list built by getUntax: the total count as text, then one page
		// of rows ordered by serial number and create date, newest first.
		List data = null;
		String str_date1 = "";
		String str_date2 = "";
		String str_en = "";
		String str_audit = "";

		    str_date1 = date1;
			str_date2 = date2;
			str_en = en;
			str_audit = audit;

			/*
			 * 只能查询当前用户所操作的发放组织
			 * */
			String sql_p = " select A.SET_YEAR,A.CHR_ID,A.CREATE_DATE ,"+
				"A.LATEST_OP_DATE,A.BILLSERIAL_NO,A.EN_ID,A.ORDER_NUM,A.REMARK ,A.BILLDISTRIBUTER,A.distribute_date,B.user_name as create_user  " +
				"from UNTAX_0_BILLDISTRIBUTE A ,sys_user B where A.create_user=B.user_id" +
				"  and A.IS_DELETED =0 and rg_code='"+escapeSql(getRgcodeByUserID())+"' "+
				"and en_id in (select ien_id from untax_ienusermanage where user_id='"+escapeSql(SessionUtil.getUserInfoContext().getUserID())+"') ";

			// With both dates the first 10 characters of CREATE_DATE must lie between them
			// inclusive; with one date the comparison is strict, e.g. only date1 keeps rows
			// created after it.
			if (str_date1 != null && !str_date1.equals("") && str_date2 != null
					&& !str_date2.equals("")) {
				sql_p = sql_p + "and substr(A.CREATE_DATE,1,10) between  ";
				sql_p = sql_p + "'" + escapeSql(str_date1) + "' and '" + escapeSql(str_date2) + "' ";
			} else if (str_date1 != null && !str_date1.equals("")) {
				sql_p = sql_p + "and A.CREATE_DATE >'" + escapeSql(str_date1) + "' ";
			} else if (str_date2 != null && !str_date2.equals("")) {
				sql_p = sql_p + "and A.CREATE_DATE <'" + escapeSql(str_date2) + "' ";
			}

			if (str_en != null && !str_en.equals("")) {
				sql_p = sql_p + "and A.EN_ID ='" + escapeSql(str_en) + "' ";
			}

			// Adds the workflow condition for the requested status, using alias A for the record
			// id.
			sql_p = sql_p+ UnTaxWorkFlow.getTaskWithRightBySql(module_id, status, all_status, "UNTAX_0_BILLDISTRIBUTE", "chr_id", "A");

			sql_p = sql_p +
					" order by   billserial_no  desc, create_date desc ";

			// rownum is assigned over the already ordered subquery, so id follows the sort order.
			sql_p = " select rownum as id, q.* from (" + sql_p + " ) q";

			if (pageIndex == 0) {
				pageIndex = 1;
			}

			// Example: pageIndex 3 with pageRows 20 keeps ids 41 to 60; pageIndex 0 is treated as
			// page 1.
			String sql = "select p.* from (" + sql_p + " ) p"
					+ " where p.id>"
					+ (pageIndex - 1) * pageRows + " and p.id<=" + pageIndex
					* pageRows;

			// The count runs over the unpaged query, so it is the total of all pages.
			String countSql = "select count(*) from (" + sql_p + " ) p";

			data = getUntax(sql, countSql);

		return data;

	}

	/**
	 * 删除数据
	 */
	public boolean deleteByName(XMLData retData) throws Exception {
		try {
			// Details are read before they are deleted, so their ranges can be joined back into
			// UNTAX_0_BILLPUTSALE_area. Any failure is printed and rethrown.
			String sql = "update UNTAX_0_BILLDISTRIBUTE  set is_deleted=1,isend=0  where chr_id='"
					+ escapeSql(retData.get("chr_id").toString()) + "'";
			// Soft-deletes the header and clears its isend flag.
			dao.executeBySql(sql);
            
			//在删除发放的同时将发放的表UNTAX_0_BILLPUTSALE_AREA数据恢复
			sql = "select * from UNTAX_0_BILLDISTRIBUTE_list where main_id='" + escapeSql(retData.get("chr_id").toString()) + "'";
			List mxList = dao.findBySql(sql);
			
			// The lines' ranges are joined back under retData's en_id before the lines are
			// removed.
			gobackDataUpriver(mxList, "UNTAX_0_BILLPUTSALE_area", retData.get("en_id").toString()); 
			
			sql = "delete from  UNTAX_0_BILLDISTRIBUTE_list  where main_id='"+ escapeSql(retData.get("chr_id").toString()) + "' ";
			dao.executeBySql(sql);
		} catch (Exception err) {
			err.printStackTrace();
			throw err;
		}
		return true;
	}

	/**
	 * Returns a list whose element 0 is the total count as a String ("0" when countSql is null or
	 * empty) and element 1 the rows of sql.
	 */
	public List getUntax(String sql, String countSql) throws Exception {

		List data = new ArrayList();

		List rs = null;

		List count = null;

		int totalCount = 0;

		try {

			rs = dao.findBySql(sql);

			if(countSql!=null && !countSql.equalsIgnoreCase("")){
				count = dao.findBySql(countSql);
			    // The count is read from the count(*) key of the first row.
			    totalCount = Integer.valueOf(((HashMap) count.get(0)).get("count(*)").toString()).intValue();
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
	 * Compares the argument with BILLSERIAL_NO: true when a non-deleted distribution already uses
	 * that serial number, false when none does or on any error.
	 */
	public boolean findDataById(String chrid) throws Exception {
		try {
			System.out.println("oooooooooooooooo");

			String sql = "select BILLSERIAL_NO from UNTAX_0_BILLDISTRIBUTE where BILLSERIAL_NO ='"+ escapeSql(chrid) + "' and is_deleted=0";
			List data = dao.findBySql(sql);
			if (data != null && data.size() > 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception err) {
			err.printStackTrace();
			return false;
		}
	}

	public List findDataListByName(String chrid) throws Exception {
		List data = null;
		try {
			System.out.println("abaasfasdfffffffffffffffffffffffffss");
			// Each line gets canusedate from the billterm of the print-detail row whose range
			// contains its start number; the text after -- is an SQL line comment, so the
			// is_finance condition is not applied.
			String sql = " select A.CHR_ID, A.MAIN_ID ,A.UNTAX_BILLNAME_ID,"
					+ "A.UNTAX_BILLPRICE_ID,B.chr_code||' '||B.chr_name as untax_billname,A.MEASURE,A.MULS,A.PRICE,A.BGN_BILL_NO,"
					+ "A.END_BILL_NO,A.STORE_NUM,A.REMARK,A.MONEY ,B.bill_length ,A.booknum,B.strict,C.rg_code,C.en_id ,D.billterm as canusedate "
					+ "  from UNTAX_0_BILLDISTRIBUTE_LIST A ,UNTAX_BILLNAME B,UNTAX_0_BILLDISTRIBUTE C,untax_billaccreditprint_detail D where A.MAIN_ID='"+ escapeSql(chrid)+ "' and  A.is_deleted=0 "
					+ " and A.UNTAX_BILLNAME_ID = B.CHR_ID "+" and A.main_id = c.chr_id "+ 
					" and A.bgn_bill_no between d.bgn_bill_no and d.end_bill_no and d.is_deleted=0  " +
					" and A.untax_billname_id = d.billtype_id --and d.is_finance=0";	
			data = dao.findBySql(sql);
			// When no print detail matches, the lines are read again without canusedate.
			if (data == null || data.size() == 0) {
				sql = " select A.CHR_ID, A.MAIN_ID ,A.UNTAX_BILLNAME_ID,"
					+ "A.UNTAX_BILLPRICE_ID,A.MEASURE,A.MULS,A.PRICE,A.BGN_BILL_NO,"
					+ "A.END_BILL_NO,A.STORE_NUM,A.REMARK,A.MONEY ,B.bill_length ,A.booknum,B.strict,C.rg_code,C.en_id "
					+ "  from UNTAX_0_BILLDISTRIBUTE_LIST A ,UNTAX_BILLNAME B,UNTAX_0_BILLDISTRIBUTE C  where A.MAIN_ID='"+ escapeSql(chrid)+ "' and  A.is_deleted=0 "
					+ " and A.UNTAX_BILLNAME_ID = B.CHR_ID "
					+" and A.main_id = c.chr_id ";
				data = dao.findBySql(sql);
			}
		} catch (Exception err) {
			// Errors are only printed, so the caller gets null or the first query's result.
			err.printStackTrace();
		}
		return data;
	}

	public XMLData findDataListByPrice(String chrid) {
		XMLData data = null;
		try {

			// Returns the first matching price row, or null when there is none or the query fails.
			String sqlp = "select price as price,measure,muls "
					+ "  from UNTAX_BILLPRICE where chr_id ='" + escapeSql(chrid) + "'";
			data = (XMLData) dao.findBySql(sqlp).get(0);
		} catch (Exception err) {
			err.printStackTrace();
		}
		return data;
	}

	public XMLData getTask(String module_id) throws Exception {

		XMLData data = new XMLData();

		List rs = null;

		try {

			// Fills a map from workflow status code to task count; on error the map returned holds
			// whatever was added before it.
			rs = ((IWorkFlowNew)SessionUtil.getServerBean("sys.workFlowService"))
					.getModuleAllTasksStatInfo(SessionUtil.getUserInfoContext()
							.getUserID(),
							(String) SessionUtil.getUserInfoContext()
									.getAttribute("role_id"), module_id);

			for (int i = 0; rs != null && i < rs.size(); i++) {

				FWFLogDTO dto = (FWFLogDTO) rs.get(i);

				data.put(dto.getStatus_code(), dto.getNum());

			}

		} catch (Exception e) {

			Log.error(e.getMessage());

			e.printStackTrace();

		}

		return data;

	}

	/**
	 * 审核
	 */
	@SuppressWarnings("unchecked")
	public void audit(List list, String moduleId, String type,
			String typeName, String tableName, String tableNameList)
			throws Exception {
		// Runs the workflow action type for every record in list, then handles each record that
		// reached its final step. tableNameList is the table whose isend flag is updated.
		try {

			// 工作流
			List dtoList = new ArrayList();
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					FVoucherDTO dto = new FVoucherDTO();
					XMLData data = (XMLData) list.get(i);
					dto.setVou_id(data.get("chr_id").toString());
					dtoList.add(dto);
				}
			}
			IWorkFlowNew workFlow = (IWorkFlowNew)SessionUtil.getServerBean("sys.workFlowService");
            workFlow.doBatchAllProcessReturnObj(moduleId,SessionUtil.getUserInfoContext().getRoleID(), type, typeName, DateTimeUtils.getNowStrDate(), "", tableName, tableNameList, dtoList, false, false, false);

			//接口
			IBS_BillInterface billInterface = (IBS_BillInterface)SessionUtil.getServerBean("UnTax.BillInterface_Service");
			for (int i = 0; i < list.size(); i++) {

				XMLData data = (XMLData) list.get(i);

				// isend is cleared first, so a record that is not at the final step after this
				// action ends with isend=0.
				String endSql = "update " + tableNameList
						+ " set isend=0 where CHR_ID ='"
						+ escapeSql(data.get("chr_id").toString()) + "'" + " and isend=1";
				dao.executeBySql(endSql);

				// 是否审核或反审到最后一步
				if (workFlow.isEnd(tableName.toUpperCase(), data.get("chr_id").toString())) {

					String sql = "update " + tableNameList
							+ " set isend=1 where CHR_ID ='"
							+ escapeSql(data.get("chr_id").toString()) + "'";

					dao.executeBySql(sql);
					
					
					//接口操作
					List inList = dao.findBySql("select b.chr_id, b.untax_billname_id,b.bgn_bill_no,b.end_bill_no,a.en_id,a.billdistributer as user_id from UNTAX_0_BILLDISTRIBUTE a, UNTAX_0_BILLDISTRIBUTE_list b where a.chr_id=b.main_id " +
							"  and main_id = '" + escapeSql(data.get("chr_id").toString()) + "'");
					
					// The lines are reported as distributed, with billdistributer passed as
					// user_id.
					billInterface.setBillDataState(inList, "distribute");
					
					//审核时将发放的区域写入UNTAX_0_BILLDISTRIBUTE_area
					String listSql = " select b.chr_id, b.untax_billname_id, b.bgn_bill_no, b.end_bill_no, c.billterm as canusedate from  UNTAX_0_BILLDISTRIBUTE_list b,untax_billaccreditprint_detail c " +
							" where b.is_deleted=0 and " +
							"  b.bgn_bill_no between c.bgn_bill_no " +
							" and c.end_bill_no and c.is_deleted=0 " +
							"    and   b.untax_billname_id = c.billtype_id  and   b.main_id='" + escapeSql(data.get("chr_id").toString()) + "' and b.is_deleted=0";

					List mxData = dao.findBySql(listSql);

					// Without matching print details the lines are read plainly and their
					// CANUSEDATE is stored as a single space.
					if( mxData == null || mxData.size() == 0 ) {
						listSql = " select b.chr_id, b.untax_billname_id, b.bgn_bill_no, b.end_bill_no from  UNTAX_0_BILLDISTRIBUTE_list b " +
							"  where b.is_deleted=0   " +
							" and   b.main_id='" + escapeSql(data.get("chr_id").toString()) + "' and b.is_deleted=0";
						
						mxData = dao.findBySql(listSql);
						
					}
					
					for (int j = 0; j < mxData.size(); j++) {
						XMLData mxxm = (XMLData) mxData.get(j);
						
						// Each line becomes an area row for this record with IS_USED=0 and the
						// record's unit.
						String insql = "insert into UNTAX_0_BILLDISTRIBUTE_area (CHR_ID,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,"
						    + "MAIN_ID,IS_USED,IS_DELETED,EN_ID,CANUSEDATE) values ('"
							+ UUIDRandom.generate()
							+ "',"
							+ "'"+ escapeSql(getRgcodeByUserID())+ "',"
							+ "'"+ escapeSql(mxxm.get("untax_billname_id").toString())
							+ "',"
							+ "'"+ escapeSql(mxxm.get("bgn_bill_no").toString())
							+ "',"+ "'"+ escapeSql(mxxm.get("end_bill_no").toString())
							+ "',"+ "'"+ escapeSql(data.get("chr_id").toString())
							+ "',0,0,"+ "'"+ escapeSql(data.get("en_id").toString()) + "',"
							+ "'"+ escapeSql(Util.UIValueToDBValue(mxxm.get("canusedate"), " ")) + "')";	
						
						dao.executeBySql(insql);
						
					}
					
					/*
					 *
					 * 只做区域整理
					 * 
					 * */
					UnTaxBillAreaVerdict.joinBillArea("UNTAX_0_BILLDISTRIBUTE_area", dao.findBySql(listSql), dao, getRgcodeByUserID(), data.get("en_id").toString(),null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 取得区域信息
	 * 
	 * @param rg_code
	 * @param en_id
	 * @param billType_id
	 * @param tableName
	 * @param bgn
	 * @param end
	 * @param canusedate
	 * @return
	 * @throws Exception 
	 */
	public List getAllAreaInfo(String rg_code, String en_id, String billType_id, String tableName,
			String bgn, String end,String canusedate) throws Exception {

		// Delegates to UnTaxBillAreaVerdict; exceptions are printed and rethrown.
		List list_allAreaInfo = null;
		try {
			 // The rg_code argument is not used; the region always comes from the current user.
			 list_allAreaInfo = UnTaxBillAreaVerdict.getAllAreaInfo(getRgcodeByUserID(), billType_id, tableName, bgn, end, en_id, canusedate,
				dao);
		} catch (Exception err) {
			err.printStackTrace();
			throw err;
		} 
		return list_allAreaInfo;
	}
   
	/**
	 * 判断区域单据是否可用
	 * @param billType_id
	 * @param bill_bgn
	 * @param bill_end
	 * @param en_id
	 * @return
	 */

	public boolean verdictcheckAreaIsUsed(String billType_id, String bill_bgn,
			String bill_end, String en_id) throws Exception {

		// Returns the inverse of checkBillAreaCanUsed: false when it reports the range usable,
		// true otherwise.
		try {
			
			BS_BillPubManage_BO pubBo = new BS_BillPubManage_BO();
			pubBo.setDao(dao);
			if(pubBo.checkBillAreaCanUsed(billType_id, en_id, null, bill_bgn, bill_end)){
				return false;
			}
		} catch (Exception err) {
			// The new exception carries only the text of the original.
			throw new Exception("" + err.toString());
		}
		return true;
	}

	public XMLData verdictcheckAreaIsUsed1(String billType_id, String bill_bgn,
			String bill_end, String en_id,String chr_id) throws Exception {
		// Returns the result map of checkBillAreaCanUsed1 as is, with chr_id passed through.
		XMLData temp = new XMLData();
		try {
			BS_BillPubManage_BO pubBo = new BS_BillPubManage_BO();
			pubBo.setDao(dao);
			
			temp = pubBo.checkBillAreaCanUsed1(billType_id, en_id, null, bill_bgn, bill_end,chr_id);
			
			return temp;
		} catch (Exception err) {
			throw new Exception("" + err.toString());
		}
		
	}


	/**
	 * 返回数据给总表(返回被删除的数据）
	 * 
	 * @param tableName
	 * @param reponseList
	 * @param en_id
	 * @throws Exception 
	 */
	public boolean gobackDataThis(String tableName, List reponseList, String en_id) throws Exception {

		try {

			// Each row's chr_id is passed as main_id, and missing fields become ""; the first
			// failure returns false and skips the remaining rows.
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
				String canusedate= Util.UIValueToDBValue(xmlData.get("canusedate"),
				"");

				BS_BillPubManage_BO.gobackData(getRgcodeByUserID(), billType_id,
						tableName, bgn, end, main_id, en_id, canusedate,dao);

			}
		} catch (Exception err) {
			err.printStackTrace();
			return false;
		} 
		
		return true;
	}

	/**
	 * 将Class(POJO)转  XMLData
	 */
	private XMLData convertPOJOToMap(Object bgd) {

		XMLData xmlData = new XMLData();

		try {

			// describe also returns the bean's "class" property, so the map gets a "class" key as
			// well.
			Map map = PropertyUtils.describe(bgd);

			if (!map.isEmpty() && map.size() > 0) {
				Iterator it = map.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					// Keys are lower-cased, e.g. a property createDate becomes createdate, which
					// is the form the callers' puts use.
					xmlData.put(entry.getKey().toString().toLowerCase(), entry
							.getValue());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return xmlData;
	}

	public String getUserID() {

		String str_en = "";
		try {
			// Returns "" when the session lookup fails.
			str_en = SessionUtil.getUserInfoContext().getUserID();

		} catch (Exception err) {
			err.printStackTrace();

		}
		return str_en;
	}

	public String getUserType() {
		String str_usertype = "";
		try {
			String str_userid = SessionUtil.getUserInfoContext().getUserID();
			String rgcode_sql = "select user_type from sys_usermanage where user_id='"
					+ escapeSql(str_userid) + "'";

			List list_sel = dao.findBySql(rgcode_sql);
			if (list_sel != null && list_sel.size() > 0) {
				// When several rows match, the last row's user_type wins; no row gives "".
				for (int i = 0; i < list_sel.size(); i++) {
					XMLData xmldata_sel = (XMLData) list_sel.get(i);
					str_usertype = xmldata_sel.get("user_type").toString();

				}

			}
		} catch (Exception err) {
			err.printStackTrace();

		} 
		return str_usertype;

	}

	/*
	 * 获得单位，定价等
	 */
	public XMLData findDataListByBillLength(String chrid) {
		XMLData data = null;
		try {

		    // The (+) outer join keeps the bill name row when it has no distribute price, leaving
		    // the price columns null; returns null when the bill name is not found.
		    String sqlp = "select a.packnum, a.strict,a.bill_length,a.end_date, b.chr_id,b.measure,b.muls,b.price " +
		    		" from untax_billname a, untax_billprice b where a.DISTRIBUTE_PRICE_ID = b.chr_id (+)  and " +
		    		"  a.chr_id ='" + escapeSql(chrid)  + "'";
		    
			data = (XMLData) dao.findBySql(sqlp).get(0);
		
		} catch (Exception err) {
			err.printStackTrace();
		}
		return data;
	}

	/**
	 * Undoes the "distribute" state set in audit for each record's lines; failures are printed and
	 * it returns true even when a record fails.
	 */
	public boolean comebackBillStateList(List list) throws Exception {

		try {
			for (int i = 0; i < list.size(); i++) {
				XMLData data = (XMLData) list.get(i);
				List inList = dao.findBySql("select b.chr_id,b.untax_billname_id,b.bgn_bill_no,b.end_bill_no,a.en_id from UNTAX_0_BILLDISTRIBUTE_list b,UNTAX_0_BILLDISTRIBUTE a where a.chr_id = b.main_id and main_id = '"+ escapeSql(data.get("chr_id").toString()) + "'");
				IBS_BillInterface billInterface = (IBS_BillInterface) SessionUtil.getServerBean("UnTax.BillInterface_Service");
				billInterface.cancelBillDataState(inList, "distribute");
			}
		} catch (Exception err) {
			err.printStackTrace();
		}

		return true;
	}
	
	/*判断区域中区域是否被使用过*/
	public boolean verdictAreaIsUsed(String bgn, String end, String chrid,
			String billType) throws Exception {
		try {

			// Lines of the distribution being checked are excluded, so a distribution does not
			// overlap itself.
			String whereSql = " and main_id<>'" + escapeSql(chrid)
				+ "' " + " and untax_billname_id ='"+ escapeSql(billType) + "'  and is_deleted=0"; 

			// Returns what verdictBillRefrain reports for bgn to end against the non-deleted lines
			// of the same bill type in other distributions.
			return BS_BillPubManage_BO.verdictBillRefrain(bgn, end, "UNTAX_0_BILLDISTRIBUTE_list ", whereSql, dao);
		    

		} catch (Exception err) {
			err.printStackTrace();
			throw err;
		} 

	}
	
	/*判断本次分配区间是否在可用区域中*/
	public boolean getBillTypeNumIsUsed(String billType, String bgn, String end,String en_id,String mod_id)throws Exception {
		// Returns true only if one available area fully contains bgn to end; any error, such as a
		// non-numeric number, gives false.
		try {
			    String sPreWhere = "";
				if(BS_BillPubManage_BO.BillIsCheckDate(dao, billType)){
					sPreWhere = BillCalcAreaView.getCanUseDate_SqlWhere();
				}
				List lstData = null;
				// When the setting returns "1" the area query also takes the current user id.
				if("1".equals(Util.getPermitSecondEN())){
					String sqlArea = BillCalcAreaView.findCanDistributeAreaForSecondEN(billType, en_id, bgn, end, sPreWhere, Util.UIValueToDBValue(mod_id,""),SessionUtil.getUserInfoContext().getUserID());
					lstData = dao.findBySql(sqlArea);
				}else{
				   String sqlArea = BillCalcAreaView.findCanDistributeArea(billType, en_id, bgn, end, sPreWhere,Util.UIValueToDBValue(mod_id,""));
					lstData = dao.findBySql(sqlArea);
				}
					for(int i = 0; lstData != null && i < lstData.size(); i++){
						XMLData xmlDb = (XMLData) lstData.get(i);
						BigInteger bgn_Bill_no = new BigInteger(xmlDb.get("bgn_bill_no").toString());
						BigInteger end_Bill_no = new BigInteger(xmlDb.get("end_bill_no").toString());
						
						// BigInteger compares numbers of any length numerically; e.g. area 1000 to
						// 1999 contains 1200 to 1300, but not 1900 to 2100.
						BigInteger bgnbillno = new BigInteger(bgn);
						BigInteger endbillno = new BigInteger(end);
						//如果在此区域中可用
						if(bgn_Bill_no.compareTo(bgnbillno)<=0&&end_Bill_no.compareTo(endbillno)>=0)
							return true;
					}
			    
		return false;
		}
		catch(Exception err){
			err.printStackTrace();
		}
		return false;
	}
	
	
	/**
	 * 整理指定表中的票据区域
	 */
	public void gobackDataUpriver(List reponseList, String tableName, String en_id) {
		
		// Errors are printed and swallowed, so callers cannot tell whether the join ran.
		try {
           
		   UnTaxBillAreaVerdict.joinBillArea(tableName, reponseList, dao, this.getRgcodeByUserID(), en_id,null);
		
		} catch (Exception err) {
			err.printStackTrace();
			
		} 
		
	}
	/**
	 * 获得用户有任管理的rg_code
	 *
	 * @return
	 * @throws Exception
	 */
	public String getRgcodeByUserID() throws Exception {
		// Only RuntimeException is caught here; exceptions from the session lookup propagate.
		String str_rgcode = "";
		try {
			String str_userid = SessionUtil.getUserInfoContext().getUserID();
			String rgcode_sql = "select rg_code1 from rg_user where chr_id='"
					+ escapeSql(str_userid) + "'";

			List list_sel = dao.findBySql(rgcode_sql);
			if (list_sel != null && list_sel.size() > 0) {
				for (int i = 0; i < list_sel.size(); i++) {
					XMLData xmldata_sel = (XMLData) list_sel.get(i);
					str_rgcode = xmldata_sel.get("rg_code1").toString();
					// The first row's rg_code1 is returned; with no row the result is "".
					return str_rgcode;
				}

			}
		} catch (RuntimeException e) {
			e.printStackTrace();

		} 
		return str_rgcode;
	}

	/**
	 * 重新发放时更新发放明细中的bgn_bill_no,end_bill_no,booknum,store_num
	 *
	 * @param chr_id
	 * @param bgn_no
	 * @param end_no
	 * @param benshu
	 * @param fenshu
	 */
	public void updateRedistributeBillno(String chr_id, String bgn_no,
										 String end_no, String benshu, String fenshu) {
		// Overwrites the range and counts of one line by chr_id; runtime errors are printed, not
		// thrown.
		try {
			String sql = "update untax_0_billdistribute_list t set t.bgn_bill_no='"
					+ escapeSql(bgn_no)
					+ "', t.end_bill_no='"
					+ escapeSql(end_no)
					+ "',t.booknum='"
					+ escapeSql(benshu)
					+ "',t.store_num='" + escapeSql(fenshu) + "'  where t.chr_id='" + escapeSql(chr_id)
					+ "' ";
			dao.executeBySql(sql);
		} catch (RuntimeException e) {
			e.printStackTrace();
		} 
	}

	
	/**
	 * 得到票种的各个卡票分配信息 
	 */
	public List findDataListByBillType(String chrid) {
		List data = null;
		try {

			// Lists non-deleted lines of this bill type across every distribution; null on error.
			String sqlp = "select * "
					+ "  from UNTAX_0_BILLDISTRIBUTE_list where UNTAX_BILLNAME_ID ='"
					+ escapeSql(chrid) + "' and is_deleted=0";
			data = dao.findBySql(sqlp);
		} catch (Exception err) {
			err.printStackTrace();
		}
		return data ;
	}
	
	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote, e.g. a'b becomes a''b; null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	public GeneralDAO getDao() {
		return dao;
	}

	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	
}
