/*
 * Manages bills passed from one unit's putsale stock to another unit: queries, workflow audit,
 * range checks, and carving, re-cutting and returning bill-number ranges. Its SQL is built as text
 * and run through the GeneralDAO given to setDao, scoped by the user's region from
 * getRgcodeByUserID. saveOrUpdateDisToEn carves a range out of a source putsale list row, modify
 * re-cuts it against the one or two sources named in its fromid, and backArea merges it back.
 * modify and arrangeXml pass rows to each other through the orgXml1, orgXml2 and curXml fields and
 * two flags, so an instance holds state across those calls.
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
import com.milatec.untax.billdisbetweenen.ibs.IBS_BillDistributeToEn;
import com.milatec.untax.billpubmanage.bs.BS_BillPubManage_BO;
import com.milatec.untax.util.BillCalcAreaView;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.UnTaxBillAreaVerdict;
import com.milatec.untax.util.Util;
import com.milatec.untax.util.ibs.IBS_BillInterface;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Callers must call setDao before any other method, because the queries and updates here
 * dereference dao without a null check.
 */
public class BS_BillDistribute_BO implements IBS_BillDistributeToEn {

	private GeneralDAO dao = null;
	/**
	 * table_name in the XMLData rows passed to dao.saveorUpdate, saveOrUpdateAll2 and delete holds
	 * one of these two mapping class names, while the two *_TABLENAME constants are used inside
	 * hand-written SQL.
	 */
	private static final String UNTAX_BILLPUTSALE_CLASS = "mappingfiles.untax.UntaxBillputsale";
	private static final String UNTAX_BILLPUTSALELIST_CLASS = "mappingfiles.untax.UntaxBillputsaleList";
	private static final String UNTAX_BILLPUTSALE_TABLENAME = "UNTAX_0_BILLPUTSALE";
	private static final String UNTAX_BILLPUTSALELIST_TABLENAME = "UNTAX_0_BILLPUTSALE_LIST";
	/**
	 * orgXml1 holds the first source list row and curXml the row being edited, both in
	 * mapping-property keys such as chrid and bgnbillno; modify fills them and arrangeXml writes
	 * its results back into them.
	 */
	private XMLData orgXml1;
	/**
	 * Second source row; null for single-source rows unless arrangeXml creates a split piece, and
	 * reset to null at the start of each row in modify.
	 */
	private XMLData orgXml2 = null;
	private XMLData curXml;
	/**
	 * Scratch reference for the database row being converted in modify, also used to swap orgXml1
	 * and orgXml2; it is nulled after each use.
	 */
	private XMLData tempXml;
	/**
	 * True when orgXml2 must go into the save batch, whether it is a trimmed existing source or a
	 * piece newly created by arrangeXml.
	 */
	private boolean isSaveOrgXml2 = false;
	/**
	 * True when the second source has been absorbed into the first and must be deleted once the
	 * save batch is flushed.
	 */
	private boolean isDelOrgXml2 = false;
	/** 得到复合查询列表 */
	public List findDataByName(int pageIndex, int pageRows, String date1,
			String date2, String en, String audit, String module_id,
			String status, String[] all_status) throws Exception {
		List data = null;

		String str_date1 = "";
		String str_date2 = "";
		String str_en = "";
		String str_audit = "";

		str_date1 = date1;
		str_date2 = date2;
		str_en = en;
		str_audit = audit;
		// Numbers rows by serial number and then creation date, both descending. Only non-deleted
		// distributions in the user's region are kept, and only those whose unit is linked to the
		// session user in untax_ienusermanage. The outer query then pages on that row number.
		String sql_p = " select row_number() over(order by A.billserial_no desc, A.create_date desc) as id,  A.SET_YEAR,A.CHR_ID,A.CREATE_DATE ,A.LATEST_OP_DATE,A.BILLSERIAL_NO,A.EN_ID,A.ORDER_NUM,A.REMARK ,A.BILLDISTRIBUTER,A.distribute_date,B.user_name as create_user  "
				+ " from UNTAX_0_BILLDISTRIBUTE A ,sys_user B where A.create_user=B.user_id  and A.IS_DELETED =0 and rg_code='"
				+ getRgcodeByUserID() + "' "
				+ "and en_id in (select ien_id from untax_ienusermanage where user_id='"
				+ SessionUtil.getUserInfoContext().getUserID() + "') ";
		// A null or empty unit adds no unit filter; any other value is matched exactly against
		// A.EN_ID.
		if (str_en != null && !str_en.equals("")) {
			sql_p = sql_p + "and A.EN_ID ='" + str_en + "' ";
		}
		sql_p=sql_p+" order by   billserial_no  desc, create_date desc ";
		// Pages are 1-based windows on the row number: pageIndex 3 with pageRows 20 keeps ids 41
		// to 60, since id > 40 and id <= 60.
		String sql = "select p.* from (" + sql_p + " ) p" + " where p.id>"
				+ (pageIndex - 1) * pageRows + " and p.id<=" + pageIndex
				* pageRows;
		// Counts over the same unpaged query, so the total reflects every filter but not the page
		// window.
		String countSql = "select count(*) from (" + sql_p + " ) p"; //取得所有记录的条数
		if (pageIndex == 0) {
			pageIndex = 1;
		}
		// The result is getUntax's two-slot list: the total as a String, then the page's rows.
		data = getUntax(sql, countSql);
		return data;
	}

	/** 删除操作 */
	public boolean deleteByName(XMLData retData) throws Exception {
		try {
			
			//删除 主单据
			String sql = "update UNTAX_0_BILLDISTRIBUTE  set is_deleted=1,isend=0  where chr_id='"
					+ retData.get("chr_id").toString() + "'";
			// Soft-deletes the main row (is_deleted=1) and clears isend. A missing chr_id throws
			// before any update; a missing en_id throws only after the main row is already
			// updated.
			dao.executeBySql(sql);
			
			// Detail rows are read before they are deleted, so their ranges can be returned to the
			// area table first.
			sql = "select * from UNTAX_0_BILLDISTRIBUTE_list where main_id='"
					+ retData.get("chr_id").toString() + "'";
			List mxList=dao.findBySql(sql);
			// Passes the detail rows, the UNTAX_0_BILLPUTSALE_area table and the unit to
			// UnTaxBillAreaVerdict.joinBillArea. gobackDataUpriver prints and swallows its own
			// errors, so a failure there does not stop the delete.
			gobackDataUpriver(mxList,"UNTAX_0_BILLPUTSALE_area",retData.get("en_id").toString());
			
			//删除明细
			sql = "delete from  UNTAX_0_BILLDISTRIBUTE_list  where main_id='"
					+ retData.get("chr_id").toString() + "' ";
			// Detail rows are removed outright, unlike the main row, which is only flagged.
			dao.executeBySql(sql);
		} catch (Exception err) {
			err.printStackTrace();
			// Errors are printed and rethrown; statements already executed are not undone here.
			throw err;
		}
		return true;
	}

	/** 分页哪里查询相关信息 */
	public List getUntax(String sql, String countSql) throws Exception {
		List data = new ArrayList();
		List rs = null;
		List count = null;
		int totalCount = 0;
		try {
			rs = dao.findBySql(sql);

			// The count query is optional: with a null or empty countSql the total stays 0 and
			// only the rows query runs.
			if (countSql != null && !countSql.equalsIgnoreCase("")) {
				count = dao.findBySql(countSql);
				// Reads the first count row as a HashMap under the key count(*), so the DAO must
				// return rows keyed by that column label; the value is parsed from its string
				// form.
				totalCount = Integer.valueOf(
						((HashMap) count.get(0)).get("count(*)").toString()).intValue();
			}
			// Slot 0 is the total as a String and slot 1 the rows list; paged callers read these
			// fixed positions.
			data.add(0, "" + totalCount + "");
			data.add(1, rs);

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return data;
	}

	/** 检查单据号是否重复 */
	public boolean findDataById(String chrid) throws Exception {
		List data = null;
		try {
			
			// Returns true when a non-deleted distribution already uses this serial number; chrid
			// is compared against BILLSERIAL_NO.
			String sql = "select BILLSERIAL_NO from UNTAX_0_BILLDISTRIBUTE where BILLSERIAL_NO ='"
					+ chrid + "' and is_deleted=0";
			data = dao.findBySql(sql);
			if (data == null || data.size() <= 0) {
				return false;
			}
			return true;
		} catch (Exception err) {
			err.printStackTrace();
			// A query failure is printed and reported as false, the same answer as no duplicate.
			return false;
		}

	}
	/** 获取明细信息 */
	public List findDataListByName(String chrid, String area)
			throws Exception {
		List data = null;
		try {
			XMLData xmlTmp=null;
			// Reads the strict flag of the bill type of this main id's non-deleted putsale list
			// rows. Only the first row's flag chooses the query below; with no rows xmlTmp stays
			// null, which selects the non-strict branch.
			String sSql="select strict from untax_billname a ,untax_0_billputsale_list b  where a.chr_id=b.untax_billname_id and b.main_id='"
				+ chrid + "' and b.is_deleted=0";
			data = dao.findBySql(sSql);
			if(data!=null && data.size()>0 ){
				xmlTmp=(XMLData)data.get(0);
			}
			// Any area other than sheng, compared case-insensitively, uses the strict-dependent
			// putsale detail queries; sheng goes straight to a single plain query.
			if(!area.equalsIgnoreCase("sheng")){		
				if (xmlTmp!=null && "1".equals(xmlTmp.get("strict"))){
					
					// Strict bill types join untax_billaccreditprint_detail on bill type and on
					// the row's start number lying within the print record's range, which supplies
					// billterm as canusedate. The text after -- is an SQL line comment, so the
					// is_finance condition is not part of the query.
					String sql = " select A.CHR_ID, A.MAIN_ID ,A.ISDISTEN ,A.FROMID ,A.UNTAX_BILLNAME_ID,A.UNTAX_BILLPRICE_ID,A.MEASURE,A.MULS,A.PRICE,A.BGN_BILL_NO,A.END_BILL_NO,B.chr_code||' '||B.chr_name as untax_billname,A.STORE_NUM,A.REMARK,A.MONEY ,B.bill_length ,A.booknum,B.strict, C.rg_code "
						+ " ,D.billterm as canusedate " 
						+ " from UNTAX_0_BILLPUTSALE_LIST A ,UNTAX_BILLNAME B,UNTAX_0_BILLPUTSALE C,untax_billaccreditprint_detail D where A.MAIN_ID='"
						+ chrid + "' and  A.is_deleted=0 " 
						+ " and A.UNTAX_BILLNAME_ID = B.CHR_ID "
						+ " and A.main_id = c.chr_id "
						+ " and A.bgn_bill_no between d.bgn_bill_no and d.end_bill_no and d.is_deleted=0  "
						+ " and A.untax_billname_id = d.billtype_id  --and d.is_finance=0";
					data = dao.findBySql(sql);
						
					// The fallback drops the code-and-name label column and the bill-type match on
					// the print record, keeping only the range match; it runs only when the first
					// query returned nothing.
					sql = " select A.CHR_ID, A.MAIN_ID ,A.ISDISTEN ,A.FROMID ,A.UNTAX_BILLNAME_ID,A.UNTAX_BILLPRICE_ID,A.MEASURE,A.MULS,A.PRICE,A.BGN_BILL_NO,A.END_BILL_NO,A.STORE_NUM,A.REMARK,A.MONEY ,B.bill_length ,A.booknum,B.strict, C.rg_code "
						+ " ,D.billterm as canusedate " 
						+ " from UNTAX_0_BILLPUTSALE_LIST A ,UNTAX_BILLNAME B,UNTAX_0_BILLPUTSALE C,untax_billaccreditprint_detail D where A.MAIN_ID='"
						+ chrid + "' and  A.is_deleted=0 " 
						+ " and A.main_id = c.chr_id "
						+ " and A.bgn_bill_no between d.bgn_bill_no and d.end_bill_no and d.is_deleted=0  "
						+ " and A.UNTAX_BILLNAME_ID = B.CHR_ID "
						+ " and A.main_id = c.chr_id  --and d.is_finance=0";
					
					if(data==null || data.size()==0)	data = dao.findBySql(sql);
				}else {
					// Non-strict bill types skip the print-record join, so their rows carry no
					// canusedate.
					String sql = " select A.CHR_ID, A.MAIN_ID ,A.ISDISTEN ,A.FROMID ,A.UNTAX_BILLNAME_ID,A.UNTAX_BILLPRICE_ID,A.MEASURE,A.MULS,A.PRICE,A.BGN_BILL_NO,A.END_BILL_NO,B.chr_code||' '||B.chr_name as untax_billname,A.STORE_NUM,A.REMARK,A.MONEY ,B.bill_length ,A.booknum,B.strict, C.rg_code "
						+ " from UNTAX_0_BILLPUTSALE_LIST A ,UNTAX_BILLNAME B,UNTAX_0_BILLPUTSALE C  where A.MAIN_ID='"
						+ chrid + "' and  A.is_deleted=0 " 
						+ " and A.UNTAX_BILLNAME_ID = B.CHR_ID "
						+ " and A.main_id = c.chr_id ";
					
					data = dao.findBySql(sql);
					
					
					// Fallback without the label column, run only when the first query returned
					// null or no rows.
					sql = " select A.CHR_ID, A.MAIN_ID ,A.ISDISTEN ,A.FROMID ,A.UNTAX_BILLNAME_ID,A.UNTAX_BILLPRICE_ID,A.MEASURE,A.MULS,A.PRICE,A.BGN_BILL_NO,A.END_BILL_NO,A.STORE_NUM,A.REMARK,A.MONEY ,B.bill_length ,A.booknum,B.strict, C.rg_code "
						+ " from UNTAX_0_BILLPUTSALE_LIST A ,UNTAX_BILLNAME B,UNTAX_0_BILLPUTSALE C  where A.MAIN_ID='"
						+ chrid + "' and  A.is_deleted=0 " 
						+ " and A.main_id = c.chr_id "
						+ " and A.UNTAX_BILLNAME_ID = B.CHR_ID "
						+ " and A.main_id = c.chr_id ";
					
					if(data==null || data.size()==0)	data = dao.findBySql(sql);		
				}
			}else{
				// The sheng area always gets the plain putsale detail columns, without the label
				// or canusedate.
				String sql = " select A.CHR_ID, A.MAIN_ID ,A.ISDISTEN ,A.FROMID ,A.UNTAX_BILLNAME_ID,A.UNTAX_BILLPRICE_ID,A.MEASURE,A.MULS,A.PRICE,A.BGN_BILL_NO,A.END_BILL_NO,A.STORE_NUM,A.REMARK,A.MONEY ,B.bill_length ,A.booknum,B.strict, C.rg_code "
					+ " from UNTAX_0_BILLPUTSALE_LIST A ,UNTAX_BILLNAME B,UNTAX_0_BILLPUTSALE C  where A.MAIN_ID='"
					+ chrid + "' and  A.is_deleted=0 " 
					+ " and A.UNTAX_BILLNAME_ID = B.CHR_ID "
					+ " and A.main_id = c.chr_id  ";
				data = dao.findBySql(sql);
			}
		} catch (Exception err) {
			// Errors are printed and swallowed. The caller receives whatever data held at that
			// point, which may be null or the strict-flag rows.
			err.printStackTrace();
		}
		return data;
	}
	/** 获取明细信息 */
	public List findDataListByName(String chrid) throws Exception {
		List data = null;
		try {		
			// Reads this distribution's own detail rows from UNTAX_0_BILLDISTRIBUTE_list, unlike
			// the two-argument overload, which reads putsale list rows. Each row comes with its
			// label, strict flag, region and unit, plus the billterm of the print record covering
			// its start number; the -- text is an SQL comment.
			String sql = " select A.CHR_ID, A.MAIN_ID ,A.UNTAX_BILLNAME_ID,A.UNTAX_BILLPRICE_ID,B.chr_code||' '||B.chr_name as untax_billname,A.MEASURE,A.MULS,A.PRICE,A.BGN_BILL_NO,A.END_BILL_NO,A.STORE_NUM,A.REMARK,A.MONEY ,B.bill_length ,A.booknum "
				+ " ,B.strict,C.rg_code,C.en_id "
				+ " ,D.billterm as canusedate " 
				+ " from UNTAX_0_BILLDISTRIBUTE_list A ,UNTAX_BILLNAME B,UNTAX_0_BILLDISTRIBUTE C,untax_billaccreditprint_detail D "
				+ " where A.MAIN_ID='"+ chrid 
				+ "' and  A.is_deleted=0 " 
				+ " and A.UNTAX_BILLNAME_ID = B.CHR_ID "
				+ " and A.main_id = c.chr_id "
				+ " and A.bgn_bill_no between d.bgn_bill_no and d.end_bill_no and d.is_deleted=0  "
				+ " and A.untax_billname_id = d.billtype_id --and d.is_finance=0";
			
			data = dao.findBySql(sql);
			// If the print-record join yields no row, the query is repeated without it, so
			// canusedate and the label are then absent.
			if(data == null || data.size() == 0){
				sql = " select A.CHR_ID, A.MAIN_ID ,A.UNTAX_BILLNAME_ID,A.UNTAX_BILLPRICE_ID,A.MEASURE,A.MULS,A.PRICE,A.BGN_BILL_NO,A.END_BILL_NO,A.STORE_NUM,A.REMARK,A.MONEY ,B.bill_length ,A.booknum "
					+ " ,B.strict,C.rg_code,C.en_id "
					+ " from UNTAX_0_BILLDISTRIBUTE_list A ,UNTAX_BILLNAME B,UNTAX_0_BILLDISTRIBUTE C  where A.MAIN_ID='"
					+ chrid + "' and  A.is_deleted=0 " 
					+ " and A.UNTAX_BILLNAME_ID = B.CHR_ID "
					+ " and A.main_id = c.chr_id ";
			
				data = dao.findBySql(sql);
			}
			
		} catch (Exception err) {
			err.printStackTrace();
		}
		return data;
	}

	/** 获取单据价格 */
	public XMLData findDataListByPrice(String chrid) {
		XMLData data = null;
		try {
			 // Returns the first UNTAX_BILLPRICE row for this price id; when none exists, get(0)
			 // throws, which is caught and yields null.
			 String sqlp = "select price as price,measure,muls   from UNTAX_BILLPRICE where chr_id ='"
					+ chrid + "'";
			 data = (XMLData) dao.findBySql(sqlp).get(0);
		} catch (Exception err) {
			err.printStackTrace();
		}
		return data;
	}

	/**
	 * Builds a map from status code to task count for the session user and role in module_id;
	 * failures are logged and give an empty or partly filled map.
	 */
	public XMLData getTask(String module_id) throws Exception {
		XMLData data = new XMLData();
		List rs = null;
		try {
			rs = ((IWorkFlowNew) SessionUtil.getServerBean("sys.workFlowService"))
					.getModuleAllTasksStatInfo(SessionUtil.getUserInfoContext().getUserID(),
											   (String)SessionUtil.getUserInfoContext().getAttribute("role_id"),
											    module_id);

			// A null result from the workflow service leaves the map empty; a repeated status code
			// keeps the last count.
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
	 * Submits one workflow action for every row in list, then handles the rows one by one. Each
	 * row's isend is reset on tableNameList; when the workflow reports the voucher ended on
	 * tableName, isend is set to 1, its bill numbers are marked distributed and its ranges are
	 * recorded in UNTAX_0_BILLDISTRIBUTE_area. Errors are printed and rethrown.
	 */
	public void audit(List list, String moduleId, String type, String typeName,
					  String tableName,String tableNameList)
			throws Exception {
		
		try {
			List dtoList = new ArrayList();
			// Only each row's chr_id is carried into the workflow, as the voucher id.
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					FVoucherDTO dto = new FVoucherDTO();
					XMLData data = (XMLData) list.get(i);
					dto.setVou_id(data.get("chr_id").toString());
					dtoList.add(dto);
				}
			}
			IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil.getServerBean("sys.workFlowService");
			// All vouchers go in one batch call with the current role, the action type and name,
			// and today's date.
			workFlow.doBatchAllProcessReturnObj(moduleId,
												SessionUtil.getUserInfoContext().getRoleID(),
												type,
												typeName,
												DateTimeUtils.getNowStrDate(),
												"",
												tableName,
												tableNameList,
												dtoList,
												false, false, false);
			/**
			 * 设置单据状态
			 */
			IBS_BillInterface billInterface = (IBS_BillInterface) SessionUtil.getServerBean("UnTax.BillInterface_Service");
			for (int i = 0; i < list.size(); i++) {
				XMLData data = (XMLData) list.get(i);
				//判断是否结束
				String endSql="update "+tableNameList+" set isend=0 where CHR_ID ='"
				+ data.get("chr_id").toString()+ "'" + " and isend=1";
				// isend is cleared first, so a row whose workflow is not at its end finishes with
				// 0; the isEnd test below sets it to 1 again only if the workflow has ended.
				dao.executeBySql(endSql);
				
				// tableName is upper-cased for isEnd; chr_id identifies the voucher both in the
				// workflow and in the updates.
				if (workFlow.isEnd(tableName.toUpperCase(), data.get("chr_id").toString())){
					String sql = "update "+tableNameList+" set isend=1 where CHR_ID ='"
							+ data.get("chr_id").toString()+ "'";
				    dao.executeBySql(sql);
				    //修改单据状态为 已发放
				    List inList =dao.findBySql("select b.chr_id, b.untax_billname_id," +
				    		"b.bgn_bill_no,b.end_bill_no,a.en_id," +
				    		"a.billdistributer as user_id " +
				    		"from UNTAX_0_BILLDISTRIBUTE a, " +
				    		"UNTAX_0_BILLDISTRIBUTE_list b " +
				    		"where a.chr_id=b.main_id   and main_id = '" + data.get("chr_id").toString()+"'");
					// inList joins each detail range with its main row to supply the unit and,
					// aliased as user_id, the distributer; setBillDataState receives them with the
					// distribute state.
					billInterface.setBillDataState(inList,"distribute");
					//增加区域控制
					String listSql=" select b.chr_id, b.untax_billname_id, b.bgn_bill_no, b.end_bill_no, c.billterm as canusedate "
						+ " from  UNTAX_0_BILLDISTRIBUTE_list b,untax_billaccreditprint_detail c "
						+ " where b.is_deleted=0 and   b.bgn_bill_no between c.bgn_bill_no  and c.end_bill_no and c.is_deleted=0 "
						+ "   and   b.untax_billname_id = c.billtype_id  and   b.main_id='"
						+ data.get("chr_id").toString() + "' and b.is_deleted=0";		
					// Area rows take canusedate from the print record whose range covers each
					// detail's start number for the same bill type.
					List mxData=dao.findBySql(listSql);
					// When no detail matches a print record, listSql is rebuilt without that join,
					// so canusedate is absent and the insert falls back on UIValueToDBValue with a
					// single-space default.
					if(mxData==null || mxData.size()==0){
						listSql=" select b.chr_id, b.untax_billname_id, b.bgn_bill_no, b.end_bill_no "
							+ " from  UNTAX_0_BILLDISTRIBUTE_list b  " 
							+ " where b.is_deleted=0  "
							+ "   and   b.main_id='"
							+ data.get("chr_id").toString() + "' and b.is_deleted=0";	
						mxData=dao.findBySql(listSql);
					}
					// Inserts one area row per detail range, each with a fresh UUID, the user's
					// region, the distribution as MAIN_ID, its unit, and IS_USED and IS_DELETED
					// both 0.
					for(int j=0;j<mxData.size();j++){
						XMLData mxxm=(XMLData)mxData.get(j);
						String insql ="insert into UNTAX_0_BILLDISTRIBUTE_area (CHR_ID,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,EN_ID,CANUSEDATE) values ('"
							+ UUIDRandom.generate()+ "'," 
							+ "'"+ getRgcodeByUserID() + "'," 
							+ "'"+ mxxm.get("untax_billname_id").toString()+ "',"
							+ "'"+ mxxm.get("bgn_bill_no").toString()+ "',"
							+ "'"+ mxxm.get("end_bill_no").toString()+ "',"
							+ "'"+ data.get("chr_id").toString()+ "',0,0," 
							+ "'"+ data.get("en_id").toString()+"',"
							+ "'"+Util.UIValueToDBValue(mxxm.get("canusedate")," ")+ "')";							
						dao.executeBySql(insql);	
					}		
					// listSql is run again, in whichever form was used last, and its rows go to
					// joinBillArea for the same area table, region and unit.
					UnTaxBillAreaVerdict.joinBillArea("UNTAX_0_BILLDISTRIBUTE_area",dao.findBySql(listSql),dao,getRgcodeByUserID(),data.get("en_id").toString(),null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	public List getAllAreaInfo(String rg_code, String en_id, String billType_id,
			String tableName, String bgn, String end,String canusedate) throws Exception
	{
		List list_allAreaInfo = null;
		try
		{
			// The region comes from getRgcodeByUserID for the session user, and en_id is passed
			// after bgn and end. Failures are printed and give null.
			list_allAreaInfo = UnTaxBillAreaVerdict.getAllAreaInfo(getRgcodeByUserID(), billType_id, tableName, bgn, end, en_id, canusedate,dao);
		}
		catch(Exception err)
		{
			err.printStackTrace();
		}
		return list_allAreaInfo;
	}
	
	public boolean verdictcheckAreaIsUsed(String billType_id, String bill_bgn,
			String bill_end, String en_id) throws Exception
	{
		try
		 {
			// A new BS_BillPubManage_BO shares this object's DAO for the check.
			BS_BillPubManage_BO pubBo = new BS_BillPubManage_BO();
			pubBo.setDao(dao);

			// Inverts checkBillAreaCanUsed: a usable range returns false and anything else true,
			// so true here means the range cannot be used for this bill type and unit.
			if (pubBo.checkBillAreaCanUsed(billType_id, en_id, null, bill_bgn,bill_end))
				return false; 
			
			return true;
		 }
         catch (Exception err)
          {
      	   // Any error is rewrapped as a plain Exception whose message is the original's toString,
      	   // dropping its type and stack trace.
      	   throw new Exception("" + err.toString());
         }
	}
	
	public XMLData verdictcheckAreaIsUsed1(String billType_id, String bill_bgn,
			String bill_end, String en_id,String chr_id) throws Exception
	{
		XMLData temp = new XMLData();
		try
		 {
			BS_BillPubManage_BO pubBo = new BS_BillPubManage_BO();
			pubBo.setDao(dao);

			// Returns checkBillAreaCanUsed1's XMLData unchanged, passing chr_id through; errors
			// are rewrapped as in verdictcheckAreaIsUsed.
			temp = pubBo.checkBillAreaCanUsed1(billType_id, en_id, null, bill_bgn,bill_end,chr_id);
			return temp;
		 }
        catch (Exception err)
         {
     	   throw new Exception("" + err.toString());
        }
	}
	
	public boolean gobackDataThis(String tableName,List reponseList,String en_id)
	throws Exception
	{
		try
		{
			// Returns each row's range to tableName through BS_BillPubManage_BO.gobackData, using
			// the row's chr_id as main_id; missing values become empty strings.
			for (int i = 0; i < reponseList.size(); i++) {
				XMLData xmlData = (XMLData) reponseList.get(i);
				String billType_id = Util.UIValueToDBValue(xmlData.get("untax_billname_id"), "");
				String bgn = Util.UIValueToDBValue(xmlData.get("bgn_bill_no"), "");
				String end = Util.UIValueToDBValue(xmlData.get("end_bill_no"), "");
				String main_id = Util.UIValueToDBValue(xmlData.get("chr_id"), "");
				String canusedate = Util.UIValueToDBValue(xmlData.get("canusedate"), "");
				BS_BillPubManage_BO.gobackData(getRgcodeByUserID(), billType_id, tableName,
											   bgn, end, main_id, en_id, canusedate,dao);
			}
			return true;
		}
		catch(Exception err)
		{
			// The first failure stops the loop and returns false; rows already processed stay
			// returned.
			err.printStackTrace();
			return false;
		}
		
	}

	private XMLData convertPOJOToMap(Object bgd) {
		XMLData xmlData = new XMLData();
		try {
			// Copies each readable property from PropertyUtils.describe into the XMLData with
			// lower-cased keys; an exception leaves the map empty or partly filled.
			Map map = PropertyUtils.describe(bgd);
			if (map.isEmpty() || map.size() <= 0) return xmlData;
			// 此处-- 反射取出属性名和属性值
			Iterator it = map.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				xmlData.put(entry.getKey().toString().toLowerCase(), entry.getValue());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return xmlData;
	}
	
	/** 获得当前登录用户ID */
	public String getUserID() {
		String str_en = "";
		try {
			// An exception from the session lookup is printed and gives an empty string.
			str_en = SessionUtil.getUserInfoContext().getUserID();
		} catch (Exception err) {
			err.printStackTrace();
		}
		return str_en;
	}
	
	/** 获取当前用户的类型 */
	public String getUserType() {
		String str_usertype="";
		try{
			String str_userid = SessionUtil.getUserInfoContext().getUserID();
			
			String rgcode_sql = "select user_type from sys_usermanage"
				+ " where " + "user_id='" + str_userid + "'";
			List list_sel = dao.findBySql(rgcode_sql);
			
			// If several sys_usermanage rows match, the loop keeps the last row's user_type; no
			// row or an error gives an empty string.
			if(list_sel!=null&&list_sel.size()>0){
				for(int i=0;i<list_sel.size();i++){
					XMLData xmldata_sel = (XMLData)list_sel.get(i);
					str_usertype=xmldata_sel.get("user_type").toString();
				}
			}
		}catch(Exception err){
			err.printStackTrace();
		}
		return str_usertype;
	}
	
	/**获取价格*/
	public XMLData findDataListByBillLength(String chrid) {
		XMLData data = null;
		try {
			 // The (+) outer join keeps the bill type row even without a distribute price, so the
			 // price columns may be null. Only the first row is returned; no row or an error gives
			 // null.
			 String sqlp="select a.packnum, a.strict,a.bill_length,a.end_date, b.chr_id,b.measure,b.muls,b.price " +
			 		" from untax_billname a, untax_billprice b where a.DISTRIBUTE_PRICE_ID = b.chr_id (+)  and  a.chr_id ='"
			 		+chrid+"'";
			 data = (XMLData) dao.findBySql(sqlp).get(0);
		} catch (Exception err) {
			err.printStackTrace();
		}
		return data;
	}
	
	//恢复发放单据的状态
	public boolean comebackBillStateList(List list) throws Exception{
	List tempList;
	List detailList;
	XMLData tempdetailData;
	try{
		for(int i=0;i<list.size();i++){
			XMLData data = (XMLData)list.get(i);
			//发放表
			tempList = dao.findBySql("select * from  untax_0_billputsale b where b.chr_id = '"+data.get("chr_id").toString()+"'");
			
			detailList = dao.findBySql("select * from  untax_0_billputsale_list a  where a.chr_id = '"+data.get("chr_id").toString()+"'");
			if(detailList!=null&&detailList.size()>0){
				for(int j=0;j<detailList.size();j++){
					tempdetailData = (XMLData)detailList.get(j);
					tempList = dao.findBySql("select * from untax_0_billdistribute_list t where t.untax_billname_id='"+tempdetailData.get("UNTAX_BILLNAME_ID")+"'");
					if(tempList!=null&&tempList.size()>0){
						XMLData data1 = (XMLData)tempList.get(0);
					}
				}
			}
		}
		return true;
	}catch(Exception err){
		throw new Exception("comebackBillStateList : "+err.toString());
	}
}

	/**
	 * 验证被计算的前后区域 判断当前区域断后是否可以使用
	 */
	public boolean verdictAreaIsUsed(String bgn, String end,String chrid,String billType) throws Exception {
		try{
			String whereSql = " and main_id<>'"+chrid+"' "
							+ " and untax_billname_id ='"+billType+"'  and is_deleted=0";
			// Checks bgn..end against the other distribution details of the same bill type,
			// excluding those under main chrid, through verdictBillRefrain; any error is printed
			// and reported as false.
			return BS_BillPubManage_BO.verdictBillRefrain(bgn,end,"UNTAX_0_BILLDISTRIBUTE_list ",whereSql,dao);
		}catch(Exception err){
			err.printStackTrace();
			return false;
		}
		
	}
	
	/**
	 * 判断此单据类型可用区域是否可以满足此范围
	 */
	public boolean getBillTypeNumIsUsed(String billType,String bgn,String end,String en_id,String mod_id)
							throws Exception{
		try{
			String sPreWhere = "";
			// When the bill type is date-checked, the can-use-date condition is prefixed to the
			// area query; otherwise sPreWhere stays empty.
			if (BS_BillPubManage_BO.BillIsCheckDate(dao, billType))
				sPreWhere = BillCalcAreaView.getCanUseDate_SqlWhere();
			
			List lstData = null;

			// A permit flag of 1 selects the second-unit query, which also takes the session user;
			// a null mod_id becomes an empty string either way.
			if ("1".equals(Util.getPermitSecondEN())){
			
				String sqlArea =BillCalcAreaView.findCanDistributeAreaForSecondEN(billType,en_id,bgn,end,sPreWhere, Util.UIValueToDBValue(mod_id,""),SessionUtil.getUserInfoContext().getUserID());
				lstData = dao.findBySql(sqlArea);
			}else{
				String sqlArea = BillCalcAreaView.findCanDistributeArea(billType,en_id,bgn,end,sPreWhere,Util.UIValueToDBValue(mod_id,""));		
				lstData = dao.findBySql(sqlArea);
			}
			// Returns true as soon as one available area wholly contains bgn..end. Numbers are
			// compared as BigInteger, so leading zeros and values beyond int range are handled:
			// area 0000000101 to 0000000200 contains 150 to 160. Non-numeric input throws, which
			// is caught and returns false.
			for(int i=0;lstData !=null && i<lstData.size();i++){
				XMLData xmlDb = (XMLData)lstData.get(i);
				BigInteger bgn_Bill_no = new BigInteger(xmlDb.get("bgn_bill_no").toString());
				BigInteger end_Bill_no = new BigInteger(xmlDb.get("end_bill_no").toString());
				BigInteger bgnbillno = new BigInteger(bgn);
				BigInteger endbillno = new BigInteger(end);
				if(bgn_Bill_no.compareTo(bgnbillno)<=0&&end_Bill_no.compareTo(endbillno)>=0)
					return true;
			}
		}catch(Exception err){
			err.printStackTrace();
			return false;
		}
		// No area containing the whole range, or no areas at all, gives false.
		return false;
	}
	
	public void gobackDataUpriver(List reponseList,String tableName,String en_id)
	{
		try
		{
			// Errors are printed and swallowed, so deleteByName goes on to delete the detail rows
			// even if the return to the area table failed.
			UnTaxBillAreaVerdict.joinBillArea(tableName,reponseList,dao,getRgcodeByUserID(),en_id,null);
		}
		catch(Exception err)
		{
			err.printStackTrace();
		}
	}
	
	/**
	 * 通过当前用户获取单位区划编码
	 * @return
	 * @throws Exception
	 */
	public String getRgcodeByUserID() throws Exception{
		String str_rgcode="";
		try{
			String str_userid = SessionUtil.getUserInfoContext().getUserID();
			
			String rgcode_sql = "select rg_code1 from rg_user"
				+ " where " + "chr_id='" + str_userid + "'";
			// Reads rg_code1 of the first rg_user row keyed by the user id; no row gives an empty
			// string, which callers then embed as the region in their queries.
			List list_sel = dao.findBySql(rgcode_sql);
			
			if(list_sel!=null&&list_sel.size()>0){
				XMLData xmldata_sel = (XMLData)list_sel.get(0);
				str_rgcode=xmldata_sel.get("rg_code1").toString();
			}
		}catch(RuntimeException e){
			// Only RuntimeException is caught and printed; any other exception from the query
			// propagates through the throws clause.
			e.printStackTrace();
		}
		return str_rgcode;
	}
	
	public void updateRedistributeBillno(String chr_id,String bgn_no,String end_no,String benshu,String fenshu){
		String sql="";
		try{
			// Overwrites one distribution detail's range, booknum (from benshu) and store_num
			// (from fenshu) as given, without range or whole-book checks; runtime errors are
			// printed and swallowed.
			sql="update untax_0_billdistribute_list t set t.bgn_bill_no='"+bgn_no+"', t.end_bill_no='"+end_no+"',t.booknum='"+benshu+"',t.store_num='"+fenshu+"'  where t.chr_id='"+chr_id+"' ";
			dao.executeBySql(sql);
		}catch(RuntimeException e){
			e.printStackTrace();
		}
	}
	
	public List findDataListByBillType(String chrid){
		List data=null;
		String sqlp="";
		try{
			 // Returns the non-deleted distribution details of this bill type, or null on error.
			 sqlp = "select * from UNTAX_0_BILLDISTRIBUTE_list where UNTAX_BILLNAME_ID ='"+ chrid + "' and is_deleted=0";
			 data = dao.findBySql(sqlp);
		}catch(Exception err){
			err.printStackTrace();
		}	 
		return data;		 
	}
	
	public GeneralDAO getDao() {
		return dao;
	}

	public void setDao(GeneralDAO dao) {
		// Must be set before any query method runs; verdictcheckAreaIsUsed and its variant also
		// hand this DAO to a BS_BillPubManage_BO.
		this.dao = dao;
	}
	
	public String getcreateuser(String create_user) throws Exception{
		String user_id = "";
		try {
			// Takes the first user_id whose user_name matches. Every error is swallowed, so
			// failure and no match both give an empty string.
			String sql="select user_id from sys_usermanage      where user_name='"+create_user+"'\n";
			List lstDb = dao.findBySql(sql);			
			if (lstDb != null && lstDb.size() > 0 ){
				XMLData xmlCode = (XMLData) lstDb.get(0);
				user_id=xmlCode.get("user_id").toString();
			}
		} catch (Exception ex) {    		
		}
		return user_id;
	}
	
	public List getAllAreaInfo(String rg_code, String billType_id,
			String tableName, String bgn, String end, String canusedate) throws Exception
	{
		List list_allAreaInfo = null;
		try
		{
			// Unlike the seven-argument overload, this calls the nine-argument form with null for
			// the unit and the session user id in the next place, and rethrows errors instead of
			// returning null.
			list_allAreaInfo = UnTaxBillAreaVerdict.getAllAreaInfo(getRgcodeByUserID(), billType_id, tableName, 
					bgn, end, null, SessionUtil.getUserInfoContext().getUserID(), canusedate,dao);
			return list_allAreaInfo;
		}
		catch(Exception err)
		{
			throw err;
		}
	}
	
	public void saveBillData(String billId,String guid,XMLData retData) throws Exception{
		// Creates the receiving unit's putsale main row with id guid. billId names the original
		// putsale main row, which must exist because its isend is copied.
		List billTmpList = findPutSale(billId);
		XMLData oldBillData,newBillData;
		if(billTmpList==null || billTmpList.size()==0)
			throw new Exception("未查询到原始单信息,请确认原始单据！");
		oldBillData = (XMLData)billTmpList.get(0);
		//---------------------------------------------------------------------------
		newBillData = new XMLData();
		newBillData.put("chrid",guid);
		// Keys are mapping-property names, and table_name selects the putsale main mapping class
		// for dao.saveorUpdate.
		newBillData.put("table_name",UNTAX_BILLPUTSALE_CLASS);
		newBillData.put("setyear",SessionUtil.getUserInfoContext().getSetYear());
		newBillData.put("createdate",DateTimeUtils.getNowStrTime());
		newBillData.put("latestopdate",DateTimeUtils.getNowStrTime());
		// Region, year, dates and creator come from the session and the clock, not from retData.
		newBillData.put("rgcode",this.getRgcodeByUserID());
		newBillData.put("isdeleted","0");
		newBillData.put("billserialno",retData.get("billserial_no"));
		newBillData.put("createuser",SessionUtil.getUserInfoContext().getUserID());
		//en_id:接收单位 ，from_en：发放单位
		newBillData.put("enid",retData.get("rec_en_id"));
		newBillData.put("receiver",retData.get("receiver"));
		newBillData.put("putsaledate",retData.get("distribute_date"));
	    newBillData.put("remark",retData.get("remark"));
	    newBillData.put("isdisten","2");//启用
	    newBillData.put("fromen",retData.get("en_id"));
	    // fromid records the distribution row's chr_id from retData, linking the new putsale row
	    // back to where it came from.
	    newBillData.put("fromid",retData.get("chr_id"));
	    newBillData.put("isend",oldBillData.get("isend"));
		// Saved and flushed at once; saveOrUpdateDisToEn calls this once per detail row with the
		// same guid.
		dao.saveorUpdate(newBillData);
		dao.flush();
	}

	/**
	 * Outside distoenedit mode, each incoming row names a source putsale list row by chr_id and a
	 * range to take from it. The range becomes a new list row with isdisten 2 under one new main
	 * id. The source keeps what is left, split into two rows when the range is taken from the
	 * middle. Any validation failure throws; rows already handled in the loop have been saved and
	 * flushed.
	 */
	public void saveOrUpdateDisToEn(XMLData retData,String method,List list,
					                List list_del,String module_id,List tempList) throws Exception{
		List detailTmpList;
		XMLData oldDetailData = null,oldDetailSplitData = null,newDetailData,tempNewDetailData;
		// Edits of an existing distribution go to modify, which re-cuts ranges against their
		// sources instead of creating new rows.
		if("distoenedit".equals(method)){
			modify(retData, list, list_del, module_id, tempList);
			return ;
		}
		//----------------------------------------------------------------------------
		String guid = UUIDRandom.generate();
		// guid, generated once before the loop, is the main id shared by all new rows and by the
		// main row that saveBillData writes.
		for(int i=0;list!=null && i<list.size();i++){
			tempNewDetailData = new XMLData();
			newDetailData = (XMLData)list.get(i);
			// Each incoming row's chr_id is the id of its source list row; a missing source
			// throws.
			detailTmpList = findPutSaleList(newDetailData);
			if(detailTmpList==null || detailTmpList.size()==0)
				throw new Exception("未获取原始明细单据，请检查原始记录是否已被使用！");
			oldDetailSplitData = (XMLData)detailTmpList.get(0);
			//转成oldDetailData结构一致
			oldDetailData = new XMLData();
			// Column keys from the query are copied into mapping-property keys, so the row can go
			// back through dao.saveorUpdate.
			oldDetailData.put("chrid",oldDetailSplitData.get("chr_id"));
			oldDetailData.put("mainid",oldDetailSplitData.get("main_id"));
			oldDetailData.put("untaxbillnameid",oldDetailSplitData.get("untax_billname_id"));
			oldDetailData.put("untaxbillpriceid",oldDetailSplitData.get("untax_billprice_id"));
			oldDetailData.put("measure",oldDetailSplitData.get("measure"));
			oldDetailData.put("muls",oldDetailSplitData.get("muls"));
			oldDetailData.put("price",oldDetailSplitData.get("price"));
			oldDetailData.put("bgnbillno",oldDetailSplitData.get("bgn_bill_no"));
			oldDetailData.put("endbillno",oldDetailSplitData.get("end_bill_no"));
			oldDetailData.put("storenum",oldDetailSplitData.get("storenum"));
			oldDetailData.put("remark",oldDetailSplitData.get("remark"));
			oldDetailData.put("isdeleted",oldDetailSplitData.get("is_deleted"));
			oldDetailData.put("money",oldDetailSplitData.get("money"));
			oldDetailData.put("booknum",oldDetailSplitData.get("booknum"));
			oldDetailData.put("isdisten",oldDetailSplitData.get("isdisten"));
			oldDetailData.put("fromid",oldDetailSplitData.get("fromid"));
			//转换完毕成功
			oldDetailSplitData = null;
			// Links the new row to its single source; the middle-split case replaces this with two
			// ids.
			tempNewDetailData.put("fromid",oldDetailData.get("chrid"));
			//获取可使用的领取的范围类型
			if(Integer.parseInt(newDetailData.get("bgn_bill_no").toString())<Integer.parseInt(oldDetailData.get("bgnbillno").toString()))
				throw new Exception("单号不在可分配范围，请改正后再分配！");
			// The requested range must lie inside the source range: a start below the source start
			// or an end above the source end is rejected. Numbers are parsed as int, so values
			// beyond Integer.MAX_VALUE throw NumberFormatException.
			if(Integer.parseInt(newDetailData.get("end_bill_no").toString())>Integer.parseInt(oldDetailData.get("endbillno").toString()))
				throw new Exception("单号不在可分配范围，请改正后再分配！");

			// The bill type id must be present, since it keys the packnum lookup below.
			if(newDetailData.get("untax_billname_id")==null || "".equals(String.valueOf(newDetailData.get("untax_billname_id"))))
				throw new Exception("未查询到此单据类型，请检查单据类型表！");
			//判断分配的本数目是否整数本数
			List billnameList = getBillPackNum(newDetailData.get("untax_billname_id").toString());
			if(billnameList==null || billnameList.size()==0)
				throw new Exception("票据样式维护表查询不成功，检查样式维护表记录！");
			XMLData tempData = (XMLData)billnameList.get(0);
			// The requested count must be a whole multiple of the type's packnum: 0000000051 to
			// 0000000150 is 100 numbers, valid for packnum 50 (2 books) but not for 30. A packnum
			// of 0 would throw ArithmeticException.
			int packnum = Integer.parseInt(newDetailData.get("end_bill_no").toString())-Integer.parseInt(newDetailData.get("bgn_bill_no").toString())+1;
			if(packnum%(Integer.parseInt(tempData.get("packnum").toString()))!=0)
				throw new Exception("新分配的票据单号总数不是整数本数！");
			//----------------------------------------------------------------------------------------------
			oldDetailData.put("isdisten","1");
			// The source, already marked isdisten 1, is saved through the list mapping class; one
			// of the four cases below then rewrites its range.
			oldDetailData.put("table_name",UNTAX_BILLPUTSALELIST_CLASS);
			// Ends are compared as strings, so the request must use the same zero-padded form as
			// the stored numbers for a case to match.
			if(newDetailData.get("bgn_bill_no").toString().equals(oldDetailData.get("bgnbillno").toString())
					&& newDetailData.get("end_bill_no").toString().equals(oldDetailData.get("endbillno").toString())){//可用范围全部被使用
				oldDetailData.put("bgnbillno","");
				oldDetailData.put("endbillno","");
				oldDetailData.put("storenum","0");
				oldDetailData.put("booknum","0");
			}else if(newDetailData.get("bgn_bill_no").toString().equals(oldDetailData.get("bgnbillno").toString())
					&& !newDetailData.get("end_bill_no").toString().equals(oldDetailData.get("endbillno").toString())){//只用了开头
				// Start consumed: the source now begins right after the request end. Source
				// 0000000001 to 0000000200 with request 0000000001 to 0000000100 leaves 0000000101
				// to 0000000200, which is 100 numbers, or 2 books for packnum 50.
				oldDetailData.put("bgnbillno",changeNum(String.valueOf(newDetailData.get("end_bill_no")), 1));
				int tempStore = Integer.parseInt(oldDetailData.get("endbillno").toString())-Integer.parseInt(oldDetailData.get("bgnbillno").toString())+1;
				oldDetailData.put("storenum",String.valueOf(tempStore));
				oldDetailData.put("booknum",String.valueOf(tempStore/Integer.parseInt(tempData.get("packnum").toString())));
				//判断剩余的是否是整数本
				packnum = Integer.parseInt(oldDetailData.get("endbillno").toString())-Integer.parseInt(oldDetailData.get("bgnbillno").toString())+1;
				if(packnum%(Integer.parseInt(tempData.get("packnum").toString()))!=0)
					throw new Exception("剩余票据单号总数不是整数本数！");
			}else if(!newDetailData.get("bgn_bill_no").toString().equals(oldDetailData.get("bgnbillno").toString())
					&& newDetailData.get("end_bill_no").toString().equals(oldDetailData.get("endbillno").toString())){//只用了后面
				// End consumed: the source now ends right before the request start, and its count
				// and books are recomputed the same way.
				oldDetailData.put("endbillno",changeNum(String.valueOf(newDetailData.get("bgn_bill_no")), -1));
				int tempStore = Integer.parseInt(oldDetailData.get("endbillno").toString())
								-Integer.parseInt(oldDetailData.get("bgnbillno").toString())+1;
				oldDetailData.put("storenum",String.valueOf(tempStore));
				oldDetailData.put("booknum",String.valueOf(tempStore/Integer.parseInt(tempData.get("packnum").toString())));
			  //判断剩余的是否是整数本
				packnum = Integer.parseInt(oldDetailData.get("endbillno").toString())-Integer.parseInt(oldDetailData.get("bgnbillno").toString())+1;
				if(packnum%(Integer.parseInt(tempData.get("packnum").toString()))!=0)
					throw new Exception("剩余票据单号总数不是整数本数！");
			}else if(!newDetailData.get("bgn_bill_no").toString().equals(oldDetailData.get("bgnbillno").toString())
					&& !newDetailData.get("end_bill_no").toString().equals(oldDetailData.get("endbillno").toString())){//使用了两段范围
				//1.第二个范围的插入操作
				oldDetailSplitData = new XMLData();
				// Middle taken: a new row with a fresh id holds the numbers after the request, and
				// the original keeps those before it. Source 1 to 300 with request 101 to 200 and
				// packnum 50 leaves 1 to 100 and 201 to 300, 2 books each.
				oldDetailSplitData.put("chrid",UUIDRandom.generate());
				oldDetailSplitData.put("bgnbillno",changeNum(String.valueOf(newDetailData.get("end_bill_no")), 1));
				oldDetailSplitData.put("endbillno",oldDetailData.get("endbillno"));
				oldDetailSplitData.put("mainid",oldDetailData.get("mainid"));
				int tempStore = Integer.parseInt(oldDetailSplitData.get("endbillno").toString())-
								Integer.parseInt(oldDetailSplitData.get("bgnbillno").toString())+1;
				// Each leftover piece must be at least one whole book; a shorter or ragged piece
				// throws.
				if((tempStore<Integer.parseInt(tempData.get("packnum").toString()))||(tempStore%(Integer.parseInt(tempData.get("packnum").toString()))!=0))
					throw new Exception("剩余票据单号总数不是整数本数！");//剩余范围不能分成整数本的范围
				oldDetailSplitData.put("storenum",String.valueOf(tempStore));
				oldDetailSplitData.put("booknum",String.valueOf(tempStore/Integer.parseInt(tempData.get("packnum").toString())));
				oldDetailSplitData.put("untaxbillnameid",oldDetailData.get("untaxbillnameid"));
				oldDetailSplitData.put("untaxbillpriceid",oldDetailData.get("untaxbillpriceid"));
				oldDetailSplitData.put("measure",oldDetailData.get("measure"));
				oldDetailSplitData.put("muls",oldDetailData.get("muls"));
				oldDetailSplitData.put("price",oldDetailData.get("price"));
				oldDetailSplitData.put("remark",oldDetailData.get("remark"));
				oldDetailSplitData.put("isdeleted",oldDetailData.get("isdeleted"));
				oldDetailSplitData.put("money",oldDetailData.get("money"));
				oldDetailSplitData.put("isdisten",oldDetailData.get("isdisten"));
				// The split row copies type, price and the other fields from the source and saves
				// through the list mapping class.
				oldDetailSplitData.put("table_name",UNTAX_BILLPUTSALELIST_CLASS);
				//2，修改原始数据
				oldDetailData.put("endbillno",changeNum(String.valueOf(newDetailData.get("bgn_bill_no")), -1));
				tempStore = Integer.parseInt(oldDetailData.get("endbillno").toString())-
							Integer.parseInt(oldDetailData.get("bgnbillno").toString())+1;
				if((tempStore<Integer.parseInt(tempData.get("packnum").toString()))||(tempStore%(Integer.parseInt(tempData.get("packnum").toString()))!=0))
					throw new Exception("剩余票据单号总数不是整数本数！");//剩余范围不能分成整数本的范围
				oldDetailData.put("storenum",String.valueOf(tempStore));
				oldDetailData.put("booknum",String.valueOf(tempStore/Integer.parseInt(tempData.get("packnum").toString())));
				// The new row records both source ids, separated by a comma; modify and backArea
				// split fromid on commas to find them.
				tempNewDetailData.put("fromid",oldDetailData.get("chrid")+","+oldDetailSplitData.get("chrid"));
			}else 
				throw new Exception("单号判断错误，请联系管理员！");
			//----------------------------------------------------------------------------------------------
			tempNewDetailData.put("isdeleted","0");
			// The new row takes the request's values, with 0 or empty defaults for missing ones;
			// missing range ends become 0.
			tempNewDetailData.put("bgnbillno",newDetailData.get("bgn_bill_no")==null?"0":
											 newDetailData.get("bgn_bill_no").toString());
			tempNewDetailData.put("endbillno",newDetailData.get("end_bill_no")==null?"0":
											 newDetailData.get("end_bill_no").toString());
			tempNewDetailData.put("chrid",UUIDRandom.generate());
			tempNewDetailData.put("table_name",UNTAX_BILLPUTSALELIST_CLASS);
			tempNewDetailData.put("untaxbillnameid",newDetailData.get("untax_billname_id")==null?"":
				newDetailData.get("untax_billname_id").toString());
			tempNewDetailData.put("untaxbillpriceid",newDetailData.get("untax_billprice_id")==null?"":
				newDetailData.get("untax_billprice_id").toString());
			tempNewDetailData.put("measure",newDetailData.get("measure")==null?"":
				newDetailData.get("measure").toString());
			tempNewDetailData.put("muls",newDetailData.get("muls")==null?"":
				newDetailData.get("muls").toString());
			// Price goes through Util.ObjToFloat with default 0.0 and is stored in its string
			// form.
			tempNewDetailData.put("price",Util.ObjToFloat(newDetailData.get("price"), 0.0)+"");
			tempNewDetailData.put("storenum",newDetailData.get("store_num")==null?"0":
				newDetailData.get("store_num").toString());
			tempNewDetailData.put("money",newDetailData.get("money")==null?"0":
				newDetailData.get("money").toString());
			tempNewDetailData.put("remark",newDetailData.get("remark"));
			tempNewDetailData.put("mainid",guid);
			tempNewDetailData.put("booknum",Util.UIValueToDBValue(newDetailData.get("booknum"), "0"));
			// isdisten 2 marks the new row enabled, in contrast to the source's 1.
			tempNewDetailData.put("isdisten","2");
			// Saves the new row, the trimmed source and any split row, then writes the main row
			// and flushes, once per incoming row.
			dao.saveorUpdate(tempNewDetailData);
			dao.saveorUpdate(oldDetailData);
			if(oldDetailSplitData!=null)
				dao.saveorUpdate(oldDetailSplitData);
			this.saveBillData(String.valueOf(newDetailData.get("main_id")), guid , retData);
			dao.flush();
		}
	}
	
	/**
	 * Callers read packnum from the first untax_billname row for the id; errors are rewrapped with
	 * a findBillPackNumError prefix.
	 */
	private List getBillPackNum(String billName_id) throws Exception{
		try{
			return dao.findBySql("select * from untax_billname t where t.chr_id='"+billName_id+"'");
		}catch(Exception err){
			throw new Exception("findBillPackNumError : "+err.toString());
		}
	}

	/**
	 * 编辑修改发放到管内的单据
	 */
	private  void modify(XMLData retData,List chgList, List list_del,
			String module_id, List tempList) throws Exception{
		// For each changed row, checks its counts and loads its one or two sources from fromid
		// together with the stored current row. The edit is refused when a source range already
		// overlaps a distribution detail. Whole books and total books are checked, then the ranges
		// of the current and source rows are recomputed and saved, and the second source is
		// deleted when it was absorbed. The first failing row throws; rows before it are already
		// saved and flushed.
		isSaveOrgXml2 = false;
		isDelOrgXml2 = false;
		String[] fromid=null;
		int type=0;
		// Builds the chr_id filter over the row's source ids; it is rebuilt for every row.
		StringBuffer fromids=new StringBuffer("is_deleted=0 and (");
		for(int i=0;i<chgList.size();i++){
			XMLData chgXml = (XMLData)chgList.get(i);
			// Per-row reset, so flags and the second source from a previous row do not carry into
			// this one.
			isSaveOrgXml2 = false;
			isDelOrgXml2 = false;
			orgXml2 = null;
			/**
			 * 验证
			 */
			if(chgXml.get("booknum")==null)
				throw new Exception("更改后的数据本数不能为空或0本！");
			//判断本数是否与开始结束号一致
			if(chgXml.get("bgn_bill_no")==null || chgXml.get("end_bill_no")==null)
				throw new Exception("起始号码与终止号码不能为空！");
			// Both ends must be non-null and non-empty before they are parsed below.
			if("".equals(String.valueOf(chgXml.get("bgn_bill_no"))) || "".equals(String.valueOf(chgXml.get("end_bill_no"))))
				throw new Exception("起始号码与终止号码不能为空！");
			// store_num must equal the count of numbers in the new range: 0000000001 to 0000000100
			// needs store_num 100.
			if((Integer.parseInt(chgXml.get("end_bill_no").toString())-Integer.parseInt(chgXml.get("bgn_bill_no").toString())+1)
					!=Integer.parseInt(chgXml.get("store_num").toString()))
				throw new Exception("起止号码与本数不符！");
			//-------------------------------------------------------------------------------------
			fromids.delete(0, fromids.length());
			fromids.append("is_deleted=0 and (");
			if(chgXml!=null && chgXml.get("fromid")!=null){
				// fromid holds one or two source ids separated by a comma.
				fromid = chgXml.get("fromid").toString().split(",");
			}
			for(int j=0;j<fromid.length;j++){
				// The first id goes in without or: ids a and b give is_deleted=0 and ( chr_id='a'
				// or chr_id='b'  ).
				if("is_deleted=0 and (".equals(fromids.toString()))
					fromids.append(" chr_id='").append(fromid[j]).append("' ");
				else
					fromids.append(" or chr_id='").append(fromid[j]).append("' ");
			}
			fromids.append(" )");
			List orgList = findPutSaleListById(fromids.toString());
			// Exactly one or two live source rows must remain; otherwise they were deleted or
			// reused and the edit is refused.
			if(!(orgList!=null && (orgList.size()==1|| orgList.size()==2)))
				throw new Exception("来源数据已删除或被使用，不可更改额度！");
			// The stored version of the row being edited supplies the current range; the requested
			// range is in chgXml.
			List curList = findPutSaleListById(" chr_id = '"+chgXml.get("chr_id")+"'");
			if(curList==null || curList.size()==0)
				throw new Exception("被更改数据已删除或被使用，不可更改额度！");
			tempXml = (XMLData)curList.get(0);
			// Database column keys are copied into mapping keys, with table_name and isdisten 2,
			// so curXml can be saved through dao.saveOrUpdateAll2.
			curXml = new XMLData();
			curXml.put("chrid",tempXml.get("chr_id"));
			curXml.put("mainid",tempXml.get("main_id"));
			curXml.put("untaxbillnameid",tempXml.get("untax_billname_id"));
			curXml.put("untaxbillpriceid",tempXml.get("untax_billprice_id"));
			curXml.put("measure",tempXml.get("measure"));
			curXml.put("muls",tempXml.get("muls"));
			curXml.put("price",tempXml.get("price"));
			curXml.put("bgnbillno",tempXml.get("bgn_bill_no"));
			curXml.put("endbillno",tempXml.get("end_bill_no"));
			curXml.put("storenum",tempXml.get("storenum"));
			curXml.put("remark",tempXml.get("remark"));
			curXml.put("isdeleted",tempXml.get("is_deleted"));
			curXml.put("money",tempXml.get("money"));
			curXml.put("booknum",tempXml.get("booknum"));
			curXml.put("fromid",tempXml.get("fromid"));
			curXml.put("table_name",UNTAX_BILLPUTSALELIST_CLASS);
			curXml.put("isdisten","2");//启用
			tempXml = null;
			tempXml = (XMLData)orgList.get(0);
			// First source in mapping keys; missing storenum and money default to 0.
			orgXml1 = new XMLData();
			orgXml1.put("chrid",tempXml.get("chr_id"));
			orgXml1.put("mainid",tempXml.get("main_id"));
			orgXml1.put("untaxbillnameid",tempXml.get("untax_billname_id"));
			orgXml1.put("untaxbillpriceid",tempXml.get("untax_billprice_id"));
			orgXml1.put("measure",tempXml.get("measure"));
			orgXml1.put("muls",tempXml.get("muls"));
			orgXml1.put("price",tempXml.get("price"));
			orgXml1.put("bgnbillno",tempXml.get("bgn_bill_no"));
			orgXml1.put("endbillno",tempXml.get("end_bill_no"));
			orgXml1.put("storenum",tempXml.get("storenum")==null?"0":tempXml.get("storenum").toString());
			orgXml1.put("remark",tempXml.get("remark"));
			orgXml1.put("isdeleted",tempXml.get("is_deleted"));
			orgXml1.put("money",tempXml.get("money")==null?"0":tempXml.get("money").toString());
			orgXml1.put("booknum",tempXml.get("booknum"));
			orgXml1.put("isdisten",tempXml.get("isdisten"));
			orgXml1.put("fromid",tempXml.get("fromid"));
			tempXml = null;
			orgXml1.put("table_name",UNTAX_BILLPUTSALELIST_CLASS);
			/**
			 * 验证orgXml1,curXml
			 */
			//判断是数否被使用	
			boolean isorgXml1Used = verAreaIsUsed(
					orgXml1.get("untaxbillnameid").toString(),String.valueOf(orgXml1.get("bgnbillno")),
					String.valueOf(orgXml1.get("endbillno")),"");
			// If the first source range already overlaps a distribution detail, neither end of the
			// request may fall inside that source range.
			if(isorgXml1Used){
				if(Integer.parseInt(chgXml.get("bgn_bill_no").toString())>=Integer.parseInt(orgXml1.get("bgnbillno").toString())
						&& Integer.parseInt(chgXml.get("bgn_bill_no").toString())<=Integer.parseInt(orgXml1.get("endbillno").toString()))
					throw new Exception("来源票据数据已被使用，不能更改！");
				if(Integer.parseInt(chgXml.get("end_bill_no").toString())>=Integer.parseInt(orgXml1.get("bgnbillno").toString())
						&& Integer.parseInt(chgXml.get("end_bill_no").toString())<=Integer.parseInt(orgXml1.get("endbillno").toString()))
					throw new Exception("来源票据数据已被使用，不能更改！");
			}
			//判断调整的本数 是否合理
			List billnameList = getBillPackNum(curXml.get("untaxbillnameid").toString());
			if(billnameList==null || billnameList.size()==0)
				throw new Exception("票据样式维护表查询不成功，检查样式维护表记录！");
			XMLData tempData = (XMLData)billnameList.get(0);
			int packnum = Integer.parseInt(chgXml.get("end_bill_no").toString())
							-Integer.parseInt(chgXml.get("bgn_bill_no").toString())+1;
			// The new range must be at least one book and a whole multiple of packnum: 100 numbers
			// pass for packnum 50, while 30 numbers fail.
			if((packnum<Integer.parseInt(tempData.get("packnum").toString()))|| 
					(packnum%(Integer.parseInt(tempData.get("packnum").toString()))!=0))
				//剩余范围不能分成整数本的范围
				throw new Exception("新分配的票据单号总数不是整数本数！");
			//-------------------------------------------------------------------------------------
			/**
			 * 验证orgXml2是否存在，curXml
			 */
			if(orgList.size()==2){
				// The second source is converted the same way as the first.
				tempXml = null;
				tempXml = (XMLData)orgList.get(1);
				orgXml2 = new XMLData();
				orgXml2.put("chrid",tempXml.get("chr_id"));
				orgXml2.put("mainid",tempXml.get("main_id"));
				orgXml2.put("untaxbillnameid",tempXml.get("untax_billname_id"));
				orgXml2.put("untaxbillpriceid",tempXml.get("untax_billprice_id"));
				orgXml2.put("measure",tempXml.get("measure"));
				orgXml2.put("muls",tempXml.get("muls"));
				orgXml2.put("price",tempXml.get("price"));
				orgXml2.put("bgnbillno",tempXml.get("bgn_bill_no"));
				orgXml2.put("endbillno",tempXml.get("end_bill_no"));
				orgXml2.put("storenum",tempXml.get("storenum")==null?"0":tempXml.get("storenum").toString());
				orgXml2.put("remark",tempXml.get("remark"));
				orgXml2.put("isdeleted",tempXml.get("is_deleted"));
				orgXml2.put("money",tempXml.get("money")==null?"0":tempXml.get("money").toString());
				orgXml2.put("booknum",tempXml.get("booknum"));
				orgXml2.put("isdisten",tempXml.get("isdisten"));
				orgXml2.put("fromid",tempXml.get("fromid"));
				tempXml = null;
				orgXml2.put("table_name",UNTAX_BILLPUTSALELIST_CLASS);
				/**
				 * 验证orgXml2的额度是否支持该数据
				 */
				if(Integer.parseInt(chgXml.get("booknum").toString())>(Integer.parseInt(orgXml1.get("booknum").toString())+
						Integer.parseInt(orgXml2.get("booknum").toString())+Integer.parseInt(curXml.get("booknum").toString()))){
					// Requested books may not exceed the books of both sources plus the current
					// row, so sources of 2 and 1 books and a current row of 3 allow at most 6.
					int num = Integer.parseInt(orgXml1.get("booknum").toString())+Integer.parseInt(orgXml2.get("booknum").toString());
					throw new Exception("来源票据总本数为"+num+"，不能高于总数量"+(num+ Integer.parseInt(curXml.get("booknum").toString()))+"！");
				}
				// The same overlap rule is applied to the second source range.
				boolean isorgXml2Used = verAreaIsUsed(String.valueOf(
						orgXml2.get("untaxbillnameid")),String.valueOf(orgXml2.get("bgnbillno")),
						String.valueOf(orgXml2.get("endbillno")),"");
				if(isorgXml2Used){
					if(Integer.parseInt(chgXml.get("bgn_bill_no").toString())>=Integer.parseInt(orgXml2.get("bgnbillno").toString())
							&& Integer.parseInt(chgXml.get("bgn_bill_no").toString())<=Integer.parseInt(orgXml2.get("endbillno").toString()))
						throw new Exception("来源票据数据已被使用，不能更改！");
					if(Integer.parseInt(chgXml.get("end_bill_no").toString())>=Integer.parseInt(orgXml2.get("bgnbillno").toString())
							&& Integer.parseInt(chgXml.get("end_bill_no").toString())<=Integer.parseInt(orgXml2.get("endbillno").toString()))
						throw new Exception("来源票据数据已被使用，不能更改！");
				}
			}else{
				/**
				 * 验证orgXml1的额度是否支持该数据
				 */
				if(Integer.parseInt(chgXml.get("booknum").toString())>(Integer.parseInt(orgXml1.get("booknum").toString())
						+Integer.parseInt(curXml.get("booknum").toString()))){
					// With one source, requested books may not exceed source books plus current
					// books.
					int num=Integer.parseInt(orgXml1.get("booknum").toString())+Integer.parseInt(curXml.get("booknum").toString());
					throw new Exception("来源票据本数为"+Integer.parseInt(orgXml1.get("booknum").toString())+"本，总数量不能高于 "+num+"本！");
				}
			}
			/**
			 * 编辑两种选择，一种直接编辑号码段，另外一种是从列表中选择进行分段操作，因此，编辑时需要根据选择的来源数据进行不同的逻辑判断
			 * curXml,orgXml1,orgXml2
			 */
			//1，设置分配后的份数与本数
				int tempStore = Integer.parseInt(chgXml.get("end_bill_no").toString())-Integer.parseInt(chgXml.get("bgn_bill_no").toString())+1;
				// Current counts are first taken from the request; the branches below and
				// arrangeXml may recompute them.
				curXml.put("storenum",String.valueOf(tempStore));
				curXml.put("booknum",chgXml.get("booknum"));
			//2，分两种情况，一种是在起始范围内部进行分段，另外一种是选择两个范围进行“编辑”
			
			//2.1,进行一个范围内部进行分段（多个范围可以一个范围中进行）
			if(orgList.size()==1){
				// Single source: type 0 is used when either source end is null, type 1 when the
				// source lies after the current range, and type 2 when it lies before it.
				type = 0;
				//本来是一个范围，现在分成一个范围
				if(orgXml1.get("bgnbillno")!=null && orgXml1.get("endbillno")!=null){
					//2.1  //条件：起始范围比使用后的范围小，把起始范围调整过来
					if(Integer.parseInt(orgXml1.get("bgnbillno").toString())>Integer.parseInt(curXml.get("endbillno").toString())){
						// Source after current: the request may not start before the current start
						// nor end after the source end. With current 0000000001 to 0000000100 and
						// source 0000000101 to 0000000200, requests must lie within 1 to 200.
						type=1;//表示//回收区域进行调整
						//判断范围
						if(Integer.parseInt(chgXml.get("end_bill_no").toString())>Integer.parseInt(orgXml1.get("endbillno").toString())){
							throw new Exception("可调整的最大单号为："+curXml.get("endbillno")+" 请更正后保存！");
						}
						if(Integer.parseInt(chgXml.get("bgn_bill_no").toString())<Integer.parseInt(curXml.get("bgnbillno").toString())){
							throw new Exception("可调整的最小单号为："+curXml.get("endbillno")+" 请更正后保存！");
						}
						// The source must start exactly one number after the current end, so the
						// two ranges join without a gap.
						if(Integer.parseInt(orgXml1.get("bgnbillno").toString())-Integer.parseInt(curXml.get("endbillno").toString())!=1)
							throw new Exception("单号不连续，不能调整！");
						//开始编辑orgXml1,curXml
						arrangeXml(orgXml1, curXml, chgXml ,orgXml2 , type);	
					}else {
					//2.2  //条件：使用范围比起始范围大，把起始范围调整过来
						if(Integer.parseInt(curXml.get("bgnbillno").toString())<=Integer.parseInt(orgXml1.get("endbillno").toString()))
							throw new Exception("来源票据单号已发生变动，不可更改！");
						// Source before current: it must end before the current start, the request
						// must stay within source start..current end, and the two ranges must
						// touch.
						type = 2;//表示//使用区域进行调整
						//判断范围
						if(Integer.parseInt(chgXml.get("end_bill_no").toString())>Integer.parseInt(curXml.get("endbillno").toString())){
							throw new Exception("可调整的最大单号为："+curXml.get("endbillno")+" 请更正后保存！");
						}
						if(Integer.parseInt(chgXml.get("bgn_bill_no").toString())<Integer.parseInt(orgXml1.get("bgnbillno").toString())){
							throw new Exception("可调整的最小单号为："+curXml.get("endbillno")+" 请更正后保存！");
						}
						// Gap check: the current start must be exactly one more than the source
						// end.
						if(orgXml1.get("endbillno")!=null && Integer.parseInt(curXml.get("bgnbillno").toString())-
								Integer.parseInt(orgXml1.get("endbillno").toString())!=1)
							throw new Exception("单号不连续，不能调整！");
						//开始编辑orgXml1,curXml
						arrangeXml(orgXml1, curXml, chgXml ,orgXml2 , type);
					}
				//新建单据，自由填写
				}else{
					//判断范围
					if(Integer.parseInt(chgXml.get("end_bill_no").toString())>Integer.parseInt(curXml.get("endbillno").toString())){
						// Source without a range: the request end must stay within the current
						// range.
						throw new Exception("可调整的最大单号为："+curXml.get("endbillno")+" 请更正后保存！");
					}
					if(Integer.parseInt(chgXml.get("end_bill_no").toString())<Integer.parseInt(curXml.get("bgnbillno").toString())){
						throw new Exception("可调整的最小单号为："+curXml.get("endbillno")+" 请更正后保存！");
					}
					//开始编辑orgXml1,curXml
					arrangeXml(orgXml1, curXml, chgXml ,orgXml2 , type);
				}
			}
			//2.2		//开始编辑封转的单据
			//在合格范围内进行分配的情况下，进行编辑重新设置
			if(orgList.size()==2){		
			//2.21，中间无线空隙
			if(Integer.parseInt(orgXml1.get("endbillno").toString())<Integer.parseInt(orgXml2.get("bgnbillno").toString())){
				//2.211
				if(Integer.parseInt(orgXml1.get("bgnbillno").toString())>Integer.parseInt(chgXml.get("bgn_bill_no").toString()))
					//改变起始范围在范围外
					throw new Exception("票据号码越界，可用范围："+orgXml1.get("bgnbillno").toString()+"-"+orgXml2.get("endbillno").toString());
				// With two sources in ascending order, the request must stay within first
				// start..second end, the start being checked just before the end.
				if(Integer.parseInt(orgXml2.get("endbillno").toString())<Integer.parseInt(chgXml.get("end_bill_no").toString()))
					//改变起始范围在范围外
					throw new Exception("票据号码越界，可用范围："+orgXml1.get("bgnbillno").toString()+"-"+orgXml2.get("endbillno").toString());
				//2.212
				if(orgXml1.get("bgnbillno").equals(chgXml.get("bgn_bill_no")) 
						&& orgXml2.get("endbillno").equals(chgXml.get("end_bill_no"))){
					// The request covers both sources exactly: the current row takes the whole
					// span, its fromid points at the first source, and the first source is blanked
					// with zero counts.
					curXml.put("bgnbillno",orgXml1.get("bgnbillno"));
					curXml.put("endbillno",orgXml2.get("endbillno"));
					packnum = Integer.parseInt(curXml.get("endbillno").toString())-Integer.parseInt(curXml.get("bgnbillno").toString()) + 1;
					if((packnum<Integer.parseInt(tempData.get("packnum").toString()))|| 
							(packnum%(Integer.parseInt(tempData.get("packnum").toString()))!=0)){
						//剩余范围不能分成整数本的范围
						throw new Exception("新分配的票据单号总数不是整数本数！");
					}
					curXml.put("storenum",String.valueOf(packnum));
					curXml.put("booknum",
							String.valueOf(packnum/Integer.parseInt(tempData.get("packnum").toString())));
					curXml.put("isdisten","2");
					curXml.put("fromid",orgXml1.get("chrid"));
					//第一段数据都置为空
					orgXml1.put("bgnbillno","");
					orgXml1.put("endbillno","");
					orgXml1.put("storenum","0");
					orgXml1.put("booknum","0");
					orgXml1.put("isdisten","1");
				}else if(orgXml1.get("bgnbillno").equals(chgXml.get("bgn_bill_no")) 
						&& !orgXml2.get("endbillno").equals(chgXml.get("end_bill_no"))){//范围1全部暨进领域
					//范围2删除，范围1修改进领域，范围不变加
					isDelOrgXml2 = true;
					// The request starts at the first source start but ends earlier: the first
					// source is rewritten to run from request end + 1 to the second source end,
					// and the second is deleted. Sources 1 to 100 and 201 to 300 with request 1 to
					// 150 leave 151 to 300.
					orgXml1.put("bgnbillno",changeNum(String.valueOf(chgXml.get("end_bill_no")), 1));
					orgXml1.put("endbillno",orgXml2.get("endbillno"));
					packnum = Integer.parseInt(orgXml1.get("endbillno").toString())-Integer.parseInt(orgXml1.get("bgnbillno").toString())+1;
					if((packnum<Integer.parseInt(tempData.get("packnum").toString()))|| (packnum%(Integer.parseInt(tempData.get("packnum").toString()))!=0)){
						//剩余范围不能分成整数本的范围
						throw new Exception("剩余票据不是整数本，请检查单号后重新分配！");
					}
					orgXml1.put("storenum",String.valueOf(packnum));
					orgXml1.put("booknum",String.valueOf(packnum/Integer.parseInt(tempData.get("packnum").toString())));
					orgXml1.put("isdisten","1");
					curXml.put("bgnbillno",chgXml.get("bgn_bill_no"));
					curXml.put("endbillno",chgXml.get("end_bill_no"));
					packnum = Integer.parseInt(curXml.get("endbillno").toString())-Integer.parseInt(curXml.get("bgnbillno").toString())+1;
					if((packnum<Integer.parseInt(tempData.get("packnum").toString()))|| (packnum%(Integer.parseInt(tempData.get("packnum").toString()))!=0)){
						//剩余范围不能分成整数本的范围
						throw new Exception("新分配的票据单号总数不是整数本数！");
					}
					curXml.put("fromid",orgXml1.get("chrid"));
					curXml.put("storenum",String.valueOf(packnum));
					curXml.put("booknum",String.valueOf(packnum/Integer.parseInt(tempData.get("packnum").toString())));
					curXml.put("isdisten","2");
				}else if( Integer.parseInt(orgXml1.get("bgnbillno").toString())
							<Integer.parseInt(chgXml.get("bgn_bill_no").toString())
							&& Integer.parseInt(orgXml2.get("endbillno").toString())
							>Integer.parseInt(chgXml.get("end_bill_no").toString())){//占用中间为止情况
					//范围1修改范围1为2，范围2修改范围2为1，范围3表示为被使用范围
					orgXml1.put("endbillno",changeNum(String.valueOf(chgXml.get("bgn_bill_no")), -1));
					// Request strictly inside the span: the first source keeps the numbers below
					// it and the second those above it, and both are saved. Sources 1 to 100 and
					// 201 to 300 with request 51 to 250 leave 1 to 50 and 251 to 300.
					packnum = Integer.parseInt(orgXml1.get("endbillno").toString())-Integer.parseInt(orgXml1.get("bgnbillno").toString())+1;
					if((packnum%(Integer.parseInt(tempData.get("packnum").toString()))!=0)){
						//剩余范围不能分成整数本的范围
						throw new Exception("剩余票据不是整数本，请检查单号后重新分配！");
					}
					orgXml1.put("storenum",String.valueOf(packnum));
					orgXml1.put("booknum",String.valueOf(packnum/Integer.parseInt(tempData.get("packnum").toString())));
					orgXml1.put("isdisten","1");
					//修改或插入
					isSaveOrgXml2 = true;
					// The second source now starts right after the request end; isSaveOrgXml2 puts
					// it in the save batch.
					orgXml2.put("bgnbillno",changeNum(String.valueOf(chgXml.get("end_bill_no")), 1));
					packnum = Integer.parseInt(orgXml2.get("endbillno").toString())-Integer.parseInt(orgXml2.get("bgnbillno").toString())+1;
					if((packnum%(Integer.parseInt(tempData.get("packnum").toString()))!=0)){
						//剩余范围不能分成整数本的范围
						throw new Exception("剩余票据不是整数本，请检查单号后重新分配！");
					}
					orgXml2.put("storenum",String.valueOf(packnum));
					orgXml2.put("booknum",String.valueOf(packnum/Integer.parseInt(tempData.get("packnum").toString())));
					orgXml2.put("isdisten","1");
					curXml.put("bgnbillno",chgXml.get("bgn_bill_no"));
					curXml.put("endbillno",chgXml.get("end_bill_no"));
					packnum = Integer.parseInt(curXml.get("endbillno").toString())-Integer.parseInt(curXml.get("bgnbillno").toString())+1;
					if((packnum%(Integer.parseInt(tempData.get("packnum").toString()))!=0)){
						//剩余范围不能分成整数本的范围
						throw new Exception("剩余票据不是整数本，请检查单号后重新分配！");
					}
					curXml.put("storenum",String.valueOf(packnum));
					curXml.put("booknum",String.valueOf(packnum/Integer.parseInt(tempData.get("packnum").toString())));
					curXml.put("isdisten","2");
				}else if(!orgXml1.get("bgnbillno").equals(chgXml.get("bgn_bill_no")) 
						&& orgXml2.get("endbillno").equals(chgXml.get("end_bill_no"))){
					
					// The request ends at the second source end but starts after the first source
					// start: the first source keeps the numbers before the request, and the second
					// is deleted.
					isDelOrgXml2 = true;
					//1，orgXml1
					orgXml1.put("endbillno",changeNum(String.valueOf(chgXml.get("bgn_bill_no")), -1));
					packnum = Integer.parseInt(orgXml1.get("endbillno").toString())-Integer.parseInt(orgXml1.get("bgnbillno").toString())+1;
					if((packnum%(Integer.parseInt(tempData.get("packnum").toString()))!=0)){
						throw new Exception("剩余票据不是整数本，请检查单号后重新分配！");
					}
					orgXml1.put("storenum",String.valueOf(packnum));
					orgXml1.put("booknum",String.valueOf(packnum/Integer.parseInt(tempData.get("packnum").toString())));
					orgXml1.put("isdisten","1");
					curXml.put("bgnbillno",chgXml.get("bgn_bill_no"));
					curXml.put("endbillno",chgXml.get("end_bill_no"));
					packnum = Integer.parseInt(curXml.get("endbillno").toString())-Integer.parseInt(curXml.get("bgnbillno").toString())+1;
					if((packnum%(Integer.parseInt(tempData.get("packnum").toString()))!=0)){
						throw new Exception("新分配票据不是整数本，请检查单号后重新分配！");
					}
					curXml.put("storenum",String.valueOf(packnum));
					curXml.put("booknum",String.valueOf(packnum/Integer.parseInt(tempData.get("packnum").toString())));
					curXml.put("isdisten","2");
					curXml.put("fromid",orgXml1.get("chrid"));
				}
			}else {//2.25进行两段范围的判断
				//交换两段来源范围的顺序
				tempXml = orgXml1;
				// Otherwise the first source ends at or after the second begins, so the two are
				// swapped and the same cases are tried on the swapped pair.
				orgXml1 = orgXml2;
				orgXml2 = tempXml;
				tempXml = null;
				//2.21
				if(orgXml1.get("bgnbillno").equals(chgXml.get("bgn_bill_no"))  && orgXml2.get("endbillno").equals(chgXml.get("end_bill_no"))){
					// Exact cover of the swapped pair gives the same result as for ascending
					// sources, except that curXml's fromid is left as stored.
					type = 5;//5表示全部回领域
					curXml.put("bgnbillno",orgXml1.get("bgnbillno"));
					curXml.put("endbillno",orgXml2.get("endbillno"));
					packnum = Integer.parseInt(curXml.get("endbillno").toString())-Integer.parseInt(curXml.get("bgnbillno").toString()) + 1;
					if((packnum<Integer.parseInt(tempData.get("packnum").toString()))|| 
							(packnum%(Integer.parseInt(tempData.get("packnum").toString()))!=0)){
						//剩余范围不能分成整数本的范围
						throw new Exception("新分配的票据单号总数不是整数本数！");
					}
					curXml.put("storenum",String.valueOf(packnum));
					curXml.put("booknum",String.valueOf(packnum/Integer.parseInt(tempData.get("packnum").toString())));
					curXml.put("isdisten","2");
					//第一段数据都置为空
					orgXml1.put("bgnbillno","");
					orgXml1.put("endbillno","");
					orgXml1.put("storenum","0");
					orgXml1.put("booknum","0");
					orgXml1.put("isdisten","1");
				}else if(orgXml1.get("bgnbillno").equals(chgXml.get("bgn_bill_no")) 
						&& !orgXml2.get("endbillno").equals(chgXml.get("end_bill_no"))){
					//范围2删除，范围1修改进领域，范围不变加
					isDelOrgXml2 = true;
					// Same start-matching case as for ascending sources, applied to the swapped
					// pair.
					orgXml1.put("bgnbillno",changeNum(String.valueOf(chgXml.get("end_bill_no")), 1));
					orgXml1.put("endbillno",orgXml2.get("endbillno"));
					packnum = Integer.parseInt(orgXml1.get("endbillno").toString())-Integer.parseInt(orgXml1.get("bgnbillno").toString())+1;
					if((packnum<Integer.parseInt(tempData.get("packnum").toString()))||(packnum%(Integer.parseInt(tempData.get("packnum").toString()))!=0)){
						throw new Exception("剩余票据不是整数本，请检查单号后重新分配！");
					}
					orgXml1.put("storenum",String.valueOf(packnum));
					orgXml1.put("booknum",String.valueOf(packnum/Integer.parseInt(tempData.get("packnum").toString())));
					orgXml1.put("isdisten","1");
					curXml.put("bgnbillno",chgXml.get("bgn_bill_no"));
					curXml.put("endbillno",chgXml.get("end_bill_no"));
					packnum = Integer.parseInt(curXml.get("endbillno").toString())-Integer.parseInt(curXml.get("bgnbillno").toString())+1;
					if((packnum<Integer.parseInt(tempData.get("packnum").toString()))|| (packnum%(Integer.parseInt(tempData.get("packnum").toString()))!=0)){
						//剩余范围不能分成整数本的范围
						throw new Exception("新分配的票据单号总数不是整数本数！");
					}
					curXml.put("fromid",orgXml1.get("chrid"));
					curXml.put("storenum",String.valueOf(packnum));
					curXml.put("booknum",String.valueOf(packnum/Integer.parseInt(tempData.get("packnum").toString())));				
					curXml.put("isdisten","2");
				}else if( Integer.parseInt(orgXml1.get("bgnbillno").toString())
						<Integer.parseInt(chgXml.get("bgn_bill_no").toString())
						&& Integer.parseInt(orgXml2.get("endbillno").toString())
						>Integer.parseInt(chgXml.get("end_bill_no").toString())){//占用中间为止情况
				//范围1修改范围1为2，范围2修改范围2为1，范围3表示为被使用范围
					type = 7;
					orgXml1.put("endbillno",changeNum(String.valueOf(chgXml.get("bgn_bill_no")), -1));
					packnum = Integer.parseInt(orgXml1.get("endbillno").toString())-Integer.parseInt(orgXml1.get("bgnbillno").toString())+1;
					if((packnum%(Integer.parseInt(tempData.get("packnum").toString()))!=0)){
						//剩余范围不能分成整数本的范围
						throw new Exception("剩余票据不是整数本，请检查单号后重新分配！");
					}
					orgXml1.put("storenum",String.valueOf(packnum));
					orgXml1.put("booknum",String.valueOf(packnum/Integer.parseInt(tempData.get("packnum").toString())));
					orgXml1.put("isdisten","1");
					//修改或插入
					isSaveOrgXml2 = true;
					orgXml2.put("bgnbillno",changeNum(String.valueOf(chgXml.get("end_bill_no")), 1));
					packnum = Integer.parseInt(orgXml2.get("endbillno").toString())-Integer.parseInt(orgXml2.get("bgnbillno").toString())+1;
					if((packnum%(Integer.parseInt(tempData.get("packnum").toString()))!=0)){
						//剩余范围不能分成整数本的范围
						throw new Exception("剩余票据不是整数本，请检查单号后重新分配！");
					}
					orgXml2.put("storenum",String.valueOf(packnum));
					orgXml2.put("booknum",String.valueOf(packnum/Integer.parseInt(tempData.get("packnum").toString())));
					orgXml2.put("isdisten","1");
					//修改或插入
					curXml.put("bgnbillno",chgXml.get("bgn_bill_no"));
					curXml.put("endbillno",chgXml.get("end_bill_no"));
					packnum = Integer.parseInt(curXml.get("endbillno").toString())-Integer.parseInt(curXml.get("bgnbillno").toString())+1;
					if((packnum%(Integer.parseInt(tempData.get("packnum").toString()))!=0)){
						//剩余范围不能分成整数本的范围
						throw new Exception("剩余票据不是整数本，请检查单号后重新分配！");
					}
					curXml.put("storenum",String.valueOf(packnum));
					curXml.put("booknum",String.valueOf(packnum/Integer.parseInt(tempData.get("packnum").toString())));
					curXml.put("isdisten","2");
				}else{
					// Only a request ending exactly at the second source end and starting later
					// gets past here; out-of-range ends report the allowed bound, and anything
					// else raises a generic error.
					if(orgXml1.get("bgnbillno").equals(chgXml.get("bgn_bill_no")) 
							|| !orgXml2.get("endbillno").equals(chgXml.get("end_bill_no"))){
						if(Integer.parseInt(chgXml.get("bgn_bill_no").toString())<Integer.parseInt(orgXml1.get("bgnbillno").toString()))
							throw new Exception("最小起始号码："+orgXml1.get("bgnbillno").toString()+" !");
						if(Integer.parseInt(chgXml.get("end_bill_no").toString())>Integer.parseInt(orgXml2.get("endbillno").toString()))
							throw new Exception("最大终止号码："+orgXml2.get("endbillno").toString()+" !");
						throw new Exception("系统数据异常，请联系管理员！");
					}
					// The first source keeps the numbers before the request, and the second source
					// is deleted.
					isDelOrgXml2 = true;
				//2.25
					orgXml1.put("endbillno",changeNum(String.valueOf(chgXml.get("bgn_bill_no")), -1));
					packnum = Integer.parseInt(orgXml1.get("endbillno").toString())-Integer.parseInt(orgXml1.get("bgnbillno").toString())+1;
					if((packnum%(Integer.parseInt(tempData.get("packnum").toString()))!=0)){
						//剩余范围不能分成整数本的范围
						throw new Exception("剩余票据不是整数本，请检查单号后重新分配！");
					}
					orgXml1.put("storenum",String.valueOf(packnum));
					orgXml1.put("booknum",String.valueOf(packnum/Integer.parseInt(tempData.get("packnum").toString())));
					orgXml1.put("isdisten","1");
					curXml.put("bgnbillno",chgXml.get("bgn_bill_no").toString());
					curXml.put("endbillno",chgXml.get("end_bill_no").toString());
					packnum = Integer.parseInt(curXml.get("endbillno").toString())-Integer.parseInt(curXml.get("bgnbillno").toString())+1;
					if((packnum%(Integer.parseInt(tempData.get("packnum").toString()))!=0)){
						throw new Exception("新分配票据不是整数本，请检查单号后重新分配！");
					}
					curXml.put("fromid",orgXml1.get("chrid"));
					curXml.put("storenum",String.valueOf(packnum));
					curXml.put("booknum",String.valueOf(packnum/Integer.parseInt(tempData.get("packnum").toString())));
					curXml.put("isdisten","2");
				}
			}
			}
			/**
			 * 根据上面的分析可以知道，来源票据应有两条，
			 * 不可控情况，例如第二条来源票据被使用
			 */
			if(orgXml1==null)
				throw new Exception("系统保存数据不成功，请咨询管理员！");
			// The current row and the first source are always saved; the second only when
			// isSaveOrgXml2 says it was trimmed or newly created.
			List saveList = new ArrayList();
			saveList.add(curXml);saveList.add(orgXml1);
			//只有一条来源票据
			if(orgXml2!=null)
				if(isSaveOrgXml2){
					//isSaveOrgXml2 == true表示存在两条orgXml2修改,没有表示不存在两条来源数据（不同于是orgList.size()==2）
					saveList.add(orgXml2);
				}
			// Saved as one batch and flushed before the deletion below.
			dao.saveOrUpdateAll2(saveList);
			dao.flush();
			if(isDelOrgXml2){
				if(orgXml2!=null){
					// chr_id is copied from chrid before delete, as in backArea, and dao.clear
					// follows the flush.
					orgXml2.put("chr_id",orgXml2.get("chrid"));
					dao.delete(orgXml2);
					dao.flush();
					dao.clear();
				}
			}
		}
	}

	//更改信息
	private void arrangeXml(XMLData orgXml1, XMLData curXml, XMLData chgXml , XMLData orgXml2 , int type) throws Exception{
		// Recomputes ranges for a single-source edit. Type 0 (source without a range) gives the
		// source whatever part of the current range the request leaves. Types 1 (source after
		// current) and 2 (source before current) take the request out of the combined span. When
		// leftovers lie on both sides, a new orgXml2 with a fresh id holds the upper part and
		// isSaveOrgXml2 is set.
		List billnameList ;
		XMLData tempData;
		billnameList = getBillPackNum(orgXml1.get("untaxbillnameid").toString());
		if(billnameList==null || billnameList.size()==0)
			throw new Exception("票据样式维护表查询不成功，检查样式维护表记录！");
		tempData = (XMLData)billnameList.get(0);
		//回收范围整个使用
		if(type==0){
			//整个范围回收使用
			if(chgXml.get("bgn_bill_no").toString().equals(curXml.get("bgnbillno").toString()) 
					&& chgXml.get("end_bill_no").toString().equals(curXml.get("endbillno").toString())){
				//orgXml1，orgXml2不修改
				return ;
			}else if(chgXml.get("bgn_bill_no").toString().equals(curXml.get("bgnbillno").toString()) 
					&& !chgXml.get("end_bill_no").toString().equals(curXml.get("endbillno").toString())){
				//orgXml1修改
				orgXml1.put("bgnbillno",changeNum(String.valueOf(chgXml.get("end_bill_no")), 1));
				// Type 0 with the same start: the source takes the numbers after the request up to
				// the current end. Current 0000000001 to 0000000200 with request 0000000001 to
				// 0000000100 gives the source 0000000101 to 0000000200.
				orgXml1.put("endbillno",curXml.get("endbillno"));
				int tempStore = Integer.parseInt(orgXml1.get("endbillno").toString())-Integer.parseInt(orgXml1.get("bgnbillno").toString())+1;
				orgXml1.put("storenum",String.valueOf(tempStore));
				if((tempStore<Integer.parseInt(tempData.get("packnum").toString()))|| 
						(tempStore%(Integer.parseInt(tempData.get("packnum").toString()))!=0))
					//剩余范围不能分成整数本的范围
					throw new Exception("剩余票据单号总数不是整数本数！");
				orgXml1.put("booknum",String.valueOf(tempStore/Integer.parseInt(tempData.get("packnum").toString())));
				//curXml修改
				curXml.put("endbillno",chgXml.get("end_bill_no"));
				curXml.put("bgnbillno",chgXml.get("bgn_bill_no"));
				tempStore = Integer.parseInt(curXml.get("endbillno").toString())-Integer.parseInt(curXml.get("bgnbillno").toString())+1;
				curXml.put("storenum",String.valueOf(tempStore));
				curXml.put("booknum",String.valueOf(tempStore/Integer.parseInt(tempData.get("packnum").toString())));
				if((tempStore<Integer.parseInt(tempData.get("packnum").toString()))
						|| (tempStore%(Integer.parseInt(tempData.get("packnum").toString()))!=0))
					//剩余范围不能分成整数本的范围
					throw new Exception("调整的票据单号总数不是整数本数！");
			}else if(!chgXml.get("bgn_bill_no").toString().equals(curXml.get("bgnbillno").toString()) 
					&& chgXml.get("end_bill_no").toString().equals(curXml.get("endbillno").toString())){
				//orgXml1修改
				orgXml1.put("endbillno",changeNum(String.valueOf(chgXml.get("bgn_bill_no")), -1));
				// Type 0 with the same end: the source takes the numbers from the current start up
				// to just before the request.
				orgXml1.put("bgnbillno",curXml.get("bgnbillno"));
				int tempStore = Integer.parseInt(orgXml1.get("endbillno").toString())-Integer.parseInt(orgXml1.get("bgnbillno").toString())+1;
				orgXml1.put("storenum",String.valueOf(tempStore));
				orgXml1.put("booknum",String.valueOf(tempStore/Integer.parseInt(tempData.get("packnum").toString())));
				//最后剩余数目是否整本
				if((tempStore<Integer.parseInt(tempData.get("packnum").toString()))
						||(tempStore%(Integer.parseInt(tempData.get("packnum").toString()))!=0))
					throw new Exception("剩余票据单号总数不是整数本数！");
				// Only chgXml's fromid is set here; curXml keeps its stored fromid in this case.
				chgXml.put("fromid",orgXml1.get("chrid"));//现范围来源
				//curXml修改
				curXml.put("endbillno",chgXml.get("end_bill_no"));
				curXml.put("bgnbillno",chgXml.get("bgn_bill_no"));
				tempStore = Integer.parseInt(curXml.get("endbillno").toString())-Integer.parseInt(curXml.get("bgnbillno").toString())+1;
				if((tempStore<Integer.parseInt(tempData.get("packnum").toString()))||(tempStore%(Integer.parseInt(tempData.get("packnum").toString()))!=0))
					//剩余范围不能分成整数本的范围
					throw new Exception("剩余票据单号总数不是整数本数！");
				curXml.put("storenum",String.valueOf(tempStore));
				curXml.put("booknum",String.valueOf(tempStore/Integer.parseInt(tempData.get("packnum").toString())));
				curXml.put("isdisten","2");
			}else if(!chgXml.get("bgn_bill_no").toString().equals(curXml.get("bgnbillno").toString()) 
					&& !chgXml.get("end_bill_no").toString().equals(curXml.get("endbillno").toString())){
				//orgXml1修改 orgXml2新建
				orgXml1.put("bgnbillno",curXml.get("bgnbillno"));
				// Type 0, middle: the source keeps the part below the request and a new orgXml2
				// takes the part above, each at least one whole book.
				orgXml1.put("endbillno",changeNum(String.valueOf(chgXml.get("bgn_bill_no")), -1));				
				int tempStore = Integer.parseInt(orgXml1.get("endbillno").toString())-Integer.parseInt(orgXml1.get("bgnbillno").toString())+1;
				if((tempStore<Integer.parseInt(tempData.get("packnum").toString()))||(tempStore%(Integer.parseInt(tempData.get("packnum").toString()))!=0))
					throw new Exception("剩余票据单号总数不是整数本数!");
				orgXml1.put("storenum",String.valueOf(tempStore));
				orgXml1.put("booknum",String.valueOf(tempStore/Integer.parseInt(tempData.get("packnum").toString())));
				isSaveOrgXml2 = true;//新建
				// The new row copies type, price and the other fields from the source and saves
				// through the list mapping class.
				orgXml2 = new XMLData();
				orgXml2.put("chrid",UUIDRandom.generate());
				orgXml2.put("bgnbillno",changeNum(String.valueOf(chgXml.get("end_bill_no")), 1));
				orgXml2.put("endbillno",curXml.get("endbillno"));
				orgXml2.put("mainid",orgXml1.get("mainid"));
				tempStore = Integer.parseInt(orgXml2.get("endbillno").toString())-Integer.parseInt(orgXml2.get("bgnbillno").toString())+1;
				if((tempStore<Integer.parseInt(tempData.get("packnum").toString()))||(tempStore%(Integer.parseInt(tempData.get("packnum").toString()))!=0))
					throw new Exception("剩余票据单号总数不是整数本数！");
				orgXml2.put("untaxbillnameid",orgXml1.get("untaxbillnameid"));
				orgXml2.put("untaxbillpriceid",orgXml1.get("untaxbillpriceid"));
				orgXml2.put("measure",orgXml1.get("measure"));
				orgXml2.put("muls",orgXml1.get("muls"));
				orgXml2.put("price",orgXml1.get("price"));
				orgXml2.put("remark",orgXml1.get("remark"));
				orgXml2.put("isdeleted",orgXml1.get("isdeleted"));
				orgXml2.put("money",orgXml1.get("money"));
				orgXml2.put("isdisten",orgXml1.get("isdisten"));
				orgXml2.put("storenum",String.valueOf(tempStore));
				orgXml2.put("booknum",String.valueOf(tempStore/Integer.parseInt(tempData.get("packnum").toString())));
				orgXml2.put("table_name",UNTAX_BILLPUTSALELIST_CLASS);
				//curXml编辑
				curXml.put("fromid",orgXml1.get("chrid")+","+orgXml2.get("chrid"));
				// curXml now lists both source ids, comma-separated, for later edits and returns.
				curXml.put("endbillno",chgXml.get("end_bill_no"));
				curXml.put("bgnbillno",chgXml.get("bgn_bill_no"));
				tempStore = Integer.parseInt(curXml.get("endbillno").toString())-Integer.parseInt(curXml.get("bgnbillno").toString())+1;
				if((tempStore<Integer.parseInt(tempData.get("packnum").toString()))||(tempStore%(Integer.parseInt(tempData.get("packnum").toString()))!=0))
					throw new Exception("剩余票据单号总数不是整数本数！");
				curXml.put("storenum",String.valueOf(tempStore));
				curXml.put("booknum",String.valueOf(tempStore/Integer.parseInt(tempData.get("packnum").toString())));
				curXml.put("isdisten","2");
			}
		}
		//情况1：回收范围在起始或结束
		if(type==1){
			//判断是否满足一条龙或只占用其中结尾的一部分
			if(chgXml.get("bgn_bill_no").toString().equals(curXml.get("bgnbillno").toString()) 
					&& chgXml.get("end_bill_no").toString().equals(orgXml1.get("endbillno").toString())){
				//修改orgXml1
				orgXml1.put("bgnbillno","");
				// Type 1, request covering current start through source end: the source is emptied
				// and the current row takes the whole span.
				orgXml1.put("endbillno","");
				orgXml1.put("storenum","0");
				orgXml1.put("booknum","0");
				//修改curXml 使用范围
				curXml.put("endbillno",chgXml.get("end_bill_no"));
				curXml.put("bgnbillno",chgXml.get("bgn_bill_no"));
				int tempStore = Integer.parseInt(curXml.get("endbillno").toString())-Integer.parseInt(curXml.get("bgnbillno").toString())+1;
				if((tempStore<Integer.parseInt(tempData.get("packnum").toString()))||
						(tempStore%(Integer.parseInt(tempData.get("packnum").toString()))!=0))
					//剩余范围不能分成整数本的范围
					throw new Exception("剩余票据单号总数不是整数本数！");
				curXml.put("storenum",String.valueOf(tempStore));
				curXml.put("booknum",String.valueOf(tempStore/Integer.parseInt(tempData.get("packnum").toString())));
				curXml.put("isdisten","2");
			}else if( chgXml.get("bgn_bill_no").toString().equals(curXml.get("bgnbillno").toString()) 
					&& !chgXml.get("end_bill_no").toString().equals(orgXml1.get("endbillno").toString())){
				//修改curXml 使用范围
				curXml.put("endbillno",chgXml.get("end_bill_no"));
				// Type 1 with the same start and an earlier end: the source now starts after the
				// request. Current 0000000001 to 0000000100, source 0000000101 to 0000000200,
				// request 0000000001 to 0000000150 and packnum 50 give the current row 3 books and
				// leave the source 0000000151 to 0000000200, 1 book.
				curXml.put("bgnbillno",chgXml.get("bgn_bill_no"));
				int tempStore = Integer.parseInt(curXml.get("endbillno").toString())-Integer.parseInt(curXml.get("bgnbillno").toString())+1;
				if((tempStore<Integer.parseInt(tempData.get("packnum").toString()))
						|| (tempStore%(Integer.parseInt(tempData.get("packnum").toString()))!=0))
					//剩余范围不能分成整数本的范围
					throw new Exception("剩余票据单号总数不是整数本数！");
				curXml.put("storenum",String.valueOf(tempStore));
				curXml.put("booknum",String.valueOf(tempStore/Integer.parseInt(tempData.get("packnum").toString())));
				curXml.put("isdisten","2");
				//修改orgXml1
				orgXml1.put("bgnbillno",changeNum(String.valueOf(chgXml.get("end_bill_no")), 1));
				tempStore = Integer.parseInt(orgXml1.get("endbillno").toString())-Integer.parseInt(orgXml1.get("bgnbillno").toString())+1;
				orgXml1.put("storenum",String.valueOf(tempStore));
				orgXml1.put("booknum",String.valueOf(tempStore/Integer.parseInt(tempData.get("packnum").toString())));
				if((tempStore<Integer.parseInt(tempData.get("packnum").toString()))||(tempStore%(Integer.parseInt(tempData.get("packnum").toString()))!=0))
					//剩余范围不能分成整数本的范围
					throw new Exception("剩余票据单号总数不是整数本数！");
			}else if(!chgXml.get("bgn_bill_no").toString().equals(curXml.get("bgnbillno").toString()) 
					&& chgXml.get("end_bill_no").toString().equals(orgXml1.get("endbillno").toString())){
				//修改orgXml1
				orgXml1.put("endbillno",changeNum(String.valueOf(chgXml.get("bgn_bill_no")), -1));
				// Type 1 with a later start and the source end: the source moves to run from the
				// current start to just before the request.
				orgXml1.put("bgnbillno",curXml.get("bgnbillno"));
				int tempStore = Integer.parseInt(orgXml1.get("endbillno").toString())-Integer.parseInt(orgXml1.get("bgnbillno").toString())+1;
				orgXml1.put("storenum",String.valueOf(tempStore));
				orgXml1.put("booknum",String.valueOf(tempStore/Integer.parseInt(tempData.get("packnum").toString())));
				if((tempStore<Integer.parseInt(tempData.get("packnum").toString()))||(tempStore%(Integer.parseInt(tempData.get("packnum").toString()))!=0))
					//剩余范围不能分成整数本的范围
					throw new Exception("剩余票据单号总数不是整数本数！");
				//修改curXml 使用范围
				curXml.put("endbillno",chgXml.get("end_bill_no"));
				curXml.put("bgnbillno",chgXml.get("bgn_bill_no"));
				tempStore = Integer.parseInt(curXml.get("endbillno").toString())-Integer.parseInt(curXml.get("bgnbillno").toString())+1;
				if((tempStore<Integer.parseInt(tempData.get("packnum").toString()))
						|| (tempStore%(Integer.parseInt(tempData.get("packnum").toString()))!=0))
					//剩余范围不能分成整数本的范围
					throw new Exception("剩余票据单号总数不是整数本数！");
				curXml.put("storenum",String.valueOf(tempStore));
				curXml.put("booknum",String.valueOf(tempStore/Integer.parseInt(tempData.get("packnum").toString())));
				curXml.put("isdisten","2");
			}else if(!chgXml.get("bgn_bill_no").toString().equals(curXml.get("bgnbillno").toString()) 
					&& !chgXml.get("end_bill_no").toString().equals(orgXml1.get("endbillno").toString())){
				//新建orgXml2
				isSaveOrgXml2 = true;
				// Type 1, middle: a new orgXml2 takes the numbers after the request up to the
				// source end, and the source takes those from the current start to just before the
				// request.
				orgXml2 = new XMLData();
				orgXml2.put("chrid",UUIDRandom.generate());
				orgXml2.put("bgnbillno",changeNum(String.valueOf(chgXml.get("end_bill_no")), 1));
				orgXml2.put("endbillno",orgXml1.get("endbillno"));
				orgXml2.put("mainid",orgXml1.get("mainid"));
				int tempStore = Integer.parseInt(orgXml2.get("endbillno").toString())-Integer.parseInt(orgXml2.get("bgnbillno").toString())+1;
				if((tempStore<Integer.parseInt(tempData.get("packnum").toString()))
						|| (tempStore%(Integer.parseInt(tempData.get("packnum").toString()))!=0))
					//剩余范围不能分成整数本的范围
					throw new Exception("剩余票据单号总数不是整数本数！");
				orgXml2.put("untaxbillnameid",orgXml1.get("untaxbillnameid"));
				orgXml2.put("untaxbillpriceid",orgXml1.get("untaxbillpriceid"));
				orgXml2.put("measure",orgXml1.get("measure"));
				orgXml2.put("muls",orgXml1.get("muls"));
				orgXml2.put("price",orgXml1.get("price"));
				orgXml2.put("remark",orgXml1.get("remark"));
				orgXml2.put("isdeleted",orgXml1.get("isdeleted"));
				orgXml2.put("money",orgXml1.get("money"));
				orgXml2.put("isdisten",orgXml1.get("isdisten"));
				orgXml2.put("storenum",String.valueOf(tempStore));
				orgXml2.put("booknum",String.valueOf(tempStore/Integer.parseInt(tempData.get("packnum").toString())));
				orgXml2.put("table_name",UNTAX_BILLPUTSALELIST_CLASS);
				//修改orgXml1 被额收范围
				orgXml1.put("bgnbillno",curXml.get("bgnbillno"));
				orgXml1.put("endbillno",changeNum(String.valueOf(chgXml.get("bgn_bill_no")), -1));
				tempStore = Integer.parseInt(orgXml1.get("endbillno").toString())-Integer.parseInt(orgXml1.get("bgnbillno").toString())+1;
				if((tempStore<Integer.parseInt(tempData.get("packnum").toString()))
						|| (tempStore%(Integer.parseInt(tempData.get("packnum").toString()))!=0))
					//剩余范围不能分成整数本的范围
					throw new Exception("剩余票据单号总数不是整数本数！");
				orgXml1.put("storenum",String.valueOf(tempStore));
				orgXml1.put("booknum",String.valueOf(tempStore/Integer.parseInt(tempData.get("packnum").toString())));
				//修改curXml使用范围
				curXml.put("fromid",orgXml1.get("chrid")+","+orgXml2.get("chrid"));
				curXml.put("endbillno",chgXml.get("end_bill_no"));
				curXml.put("bgnbillno",chgXml.get("bgn_bill_no"));
				tempStore = Integer.parseInt(curXml.get("endbillno").toString())-Integer.parseInt(curXml.get("bgnbillno").toString())+1;
				if((tempStore<Integer.parseInt(tempData.get("packnum").toString()))
						|| (tempStore%(Integer.parseInt(tempData.get("packnum").toString()))!=0))
					//剩余范围不能分成整数本的范围
					throw new Exception("剩余票据单号总数不是整数本数！");
				curXml.put("storenum",String.valueOf(tempStore));
				curXml.put("booknum",String.valueOf(tempStore/Integer.parseInt(tempData.get("packnum").toString())));
				curXml.put("isdisten","2");
			}
		}
		//2.情况2//回收范围一个结尾
		else if(type==2){
			// Type 2, request covering source start through current end: the source is emptied,
			// and the current row's counts stay as modify set them from the request.
			if(chgXml.get("bgn_bill_no").toString().equals(orgXml1.get("bgnbillno").toString()) 
					&& chgXml.get("end_bill_no").toString().equals(curXml.get("endbillno").toString())){
				orgXml1.put("bgnbillno","");
				orgXml1.put("endbillno","");
				orgXml1.put("storenum","0");
				orgXml1.put("booknum","0");
				//修改curXml编辑剩余未领取的
				curXml.put("bgnbillno",chgXml.get("bgn_bill_no"));
				curXml.put("endbillno",chgXml.get("end_bill_no"));
				curXml.put("fromid",orgXml1.get("chrid"));
				curXml.put("isdisten","2");
			}else if( chgXml.get("bgn_bill_no").toString().equals(orgXml1.get("bgnbillno").toString()) 
					&& !chgXml.get("end_bill_no").toString().equals(curXml.get("endbillno").toString())){
				//orgXml1修改
				orgXml1.put("bgnbillno",changeNum(String.valueOf(chgXml.get("end_bill_no")), 1));
				// Type 2 with the same start and an earlier end: the source takes the numbers
				// after the request up to the current end.
				orgXml1.put("endbillno",curXml.get("endbillno"));
				int tempStore = Integer.parseInt(orgXml1.get("endbillno").toString())-Integer.parseInt(orgXml1.get("bgnbillno").toString())+1;
				orgXml1.put("storenum",String.valueOf(tempStore));
				orgXml1.put("booknum",String.valueOf(tempStore/Integer.parseInt(tempData.get("packnum").toString())));
				if((tempStore<Integer.parseInt(tempData.get("packnum").toString()))
						|| (tempStore%(Integer.parseInt(tempData.get("packnum").toString()))!=0))
					//剩余范围不能分成整数本的范围
					throw new Exception("剩余票据单号总数不是整数本数！");
				//修改curXml,将剩余部分重新领取使用
				curXml.put("bgnbillno",chgXml.get("bgn_bill_no"));
				curXml.put("endbillno",chgXml.get("end_bill_no"));
				tempStore = Integer.parseInt(curXml.get("endbillno").toString())-Integer.parseInt(curXml.get("bgnbillno").toString())+1;
				if((tempStore<Integer.parseInt(tempData.get("packnum").toString()))
						|| (tempStore%(Integer.parseInt(tempData.get("packnum").toString()))!=0))
					//剩余范围不能分成整数本的范围
					throw new Exception("剩余票据单号总数不是整数本数！");
				curXml.put("storenum",String.valueOf(tempStore));
				curXml.put("booknum",String.valueOf(tempStore/Integer.parseInt(tempData.get("packnum").toString())));
				curXml.put("fromid",orgXml1.get("chrid"));
				curXml.put("isdisten","2");
			}else if( !chgXml.get("bgn_bill_no").toString().equals(orgXml1.get("bgnbillno").toString()) 
					&& chgXml.get("end_bill_no").toString().equals(curXml.get("endbillno").toString())){
				//orgXml1
				orgXml1.put("endbillno",changeNum(String.valueOf(chgXml.get("bgn_bill_no")), -1));
				// Type 2 with a later start and the current end: the source now ends just before
				// the request. Source 0000000001 to 0000000100, current 0000000101 to 0000000200
				// and request 0000000051 to 0000000200 leave the source 0000000001 to 0000000050;
				// current counts stay as modify set them.
				int tempStore = Integer.parseInt(orgXml1.get("endbillno").toString())-Integer.parseInt(orgXml1.get("bgnbillno").toString())+1;
				orgXml1.put("storenum",String.valueOf(tempStore));
				orgXml1.put("booknum",String.valueOf(tempStore/Integer.parseInt(tempData.get("packnum").toString())));
				if((tempStore<Integer.parseInt(tempData.get("packnum").toString()))
						|| (tempStore%(Integer.parseInt(tempData.get("packnum").toString()))!=0))
					//剩余范围不能分成整数本的范围
					throw new Exception("剩余票据单号总数不是整数本数！");
				//curXml编辑剩余未领取的
				curXml.put("bgnbillno", chgXml.get("bgn_bill_no"));
				curXml.put("endbillno", chgXml.get("end_bill_no"));
				curXml.put("fromid",orgXml1.get("chrid"));
				curXml.put("isdisten","2");
			}else if(!chgXml.get("bgn_bill_no").toString().equals(orgXml1.get("bgnbillno").toString()) 
					&& !chgXml.get("end_bill_no").toString().equals(curXml.get("endbillno").toString())){
				//orgXml1,orgXml2,curXml
				//新建orgXml2
				isSaveOrgXml2 = true;
				// Type 2, middle: the source keeps the part before the request, and a new orgXml2
				// takes the part after it, up to the current end.
				orgXml1.put("endbillno",changeNum(String.valueOf(chgXml.get("bgn_bill_no")), -1));
				int tempStore = Integer.parseInt(orgXml1.get("endbillno").toString())-Integer.parseInt(orgXml1.get("bgnbillno").toString())+1;
				if((tempStore<Integer.parseInt(tempData.get("packnum").toString()))||(tempStore%(Integer.parseInt(tempData.get("packnum").toString()))!=0))
					//剩余范围不能分成整数本的范围
					throw new Exception("剩余票据单号总数不是整数本数！");
				orgXml1.put("storenum",String.valueOf(tempStore));
				orgXml1.put("booknum",String.valueOf(tempStore/Integer.parseInt(tempData.get("packnum").toString())));
				//orgxml2
				orgXml2 = new XMLData();
				orgXml2.put("chrid",UUIDRandom.generate());
				orgXml2.put("bgnbillno",changeNum(String.valueOf(chgXml.get("end_bill_no")), 1));
				orgXml2.put("endbillno",curXml.get("endbillno"));
				orgXml2.put("mainid",orgXml1.get("mainid"));
				tempStore = Integer.parseInt(orgXml2.get("endbillno").toString())-Integer.parseInt(orgXml2.get("bgnbillno").toString())+1;
				if((tempStore<Integer.parseInt(tempData.get("packnum").toString()))||(tempStore%(Integer.parseInt(tempData.get("packnum").toString()))!=0))
					throw new Exception("剩余票据单号总数不是整数本数！");
				orgXml2.put("table_name",UNTAX_BILLPUTSALELIST_CLASS);
				orgXml2.put("untaxbillnameid",orgXml1.get("untaxbillnameid"));
				orgXml2.put("untaxbillpriceid",orgXml1.get("untaxbillpriceid"));
				orgXml2.put("measure",orgXml1.get("measure"));
				orgXml2.put("muls",orgXml1.get("muls"));
				orgXml2.put("price",orgXml1.get("price"));
				orgXml2.put("remark",orgXml1.get("remark"));
				orgXml2.put("isdeleted",orgXml1.get("isdeleted"));
				orgXml2.put("money",orgXml1.get("money"));
				orgXml2.put("isdisten",orgXml1.get("isdisten"));
				orgXml2.put("storenum",String.valueOf(tempStore));
				orgXml2.put("booknum",String.valueOf(tempStore/Integer.parseInt(tempData.get("packnum").toString())));

				//curXml编辑剩余未领取的
				curXml.put("fromid",orgXml1.get("chrid")+","+orgXml2.get("chrid"));
				curXml.put("endbillno",chgXml.get("end_bill_no"));
				curXml.put("bgnbillno",chgXml.get("bgn_bill_no"));
				tempStore = Integer.parseInt(curXml.get("endbillno").toString())-Integer.parseInt(curXml.get("bgnbillno").toString())+1;
				if((tempStore<Integer.parseInt(tempData.get("packnum").toString()))||(tempStore%(Integer.parseInt(tempData.get("packnum").toString()))!=0))
					//剩余范围不能分成整数本的范围
					throw new Exception("剩余票据单号总数不是整数本数！");
				curXml.put("storenum",String.valueOf(tempStore));
				curXml.put("booknum",String.valueOf(tempStore/Integer.parseInt(tempData.get("packnum").toString())));
				curXml.put("isdisten","2");

			}
		}
		// Writing the parameters back to the fields is how a newly created orgXml2 reaches
		// modify's save step; without it the split piece would not be saved.
		this.curXml = curXml;
		this.orgXml1 = orgXml1;
		this.orgXml2 = orgXml2;
	}
	/**
	 * 主要用来运算字符加或减，结果左补零到10位
	 * @param str
	 * @param add
	 * @return
	 */
	private String changeNum(String str,int add){
		String strs="";
		// Null or empty input gives an empty string. The number is parsed as int and only padded,
		// never truncated: '0000000100' with -1 gives '0000000099', while 12345678901 fails to
		// parse.
		if(str==null || "".equals(str)) return "";
		int i = Integer.parseInt(str);
		strs = String.valueOf(i+add);
		while(strs.length()<10)
			strs = "0"+strs;
		return strs;
	}
	//发送详细单据记录
	private List findPutSaleListById(String wheresql){
				List lstDb=null;
				try {
					// wheresql is appended verbatim after where; any error is swallowed and null
					// is returned, which callers treat as not found.
					String sql="select * from "+UNTAX_BILLPUTSALELIST_TABLENAME+"   where "+wheresql;
					lstDb =dao.findBySql(sql);			
				} catch (Exception ex) {    		
				}		
				return lstDb;
	}
	//发送详细单据记录单条
	private List findPutSaleList(XMLData retData){
			List lstDb=null;
			try {
				// Fetches the single list row keyed by the incoming row's chr_id; errors give
				// null.
				String sql="select * from "+UNTAX_BILLPUTSALELIST_TABLENAME+"   where chr_id='"
							+retData.get("chr_id")+"' ";
				lstDb =dao.findBySql(sql);			
			} catch (Exception ex) {    		
			}		
			return lstDb;
	}
//	发送单据记录单条
	private List findPutSale(String chr_id){
			List lstDb=null;
			try {
				// Fetches the single putsale main row keyed by chr_id; errors give null.
				String sql="select * from "+UNTAX_BILLPUTSALE_TABLENAME+"   where chr_id='"
				+chr_id+"' ";
				lstDb =dao.findBySql(sql);			
			} catch (Exception ex) {    		
			}		
			return lstDb;
	}
	/**
	 * Pages putsale main rows for the user's region, narrowed by creation dates, unit and the
	 * extra whereSql, returning the same two-slot result as the other overload.
	 */
	public List findDataByName(int pageIndex,int pageRows,String date1, String date2,
			String en, String audit, String module_id, String status,
			String[] all_status, String whereSql) throws Exception {
		List data = null;

		String str_date1 = "";
		String str_date2 = "";
		String str_en = "";
		String str_audit = "";

		str_date1 = date1;
		str_date2 = date2;
		str_en = en;
		str_audit = audit;
		// Numbers rows by putsale date and then numeric serial number, both descending. status
		// reads as printed whenever collect_id is set, and printflag values other than 0 or 1
		// decode to null.
		String sql_p =	   " select  row_number() over(order by A.putsale_date desc,to_number(A.BILLSERIAL_NO) desc)  id," 
			             + " A.SET_YEAR,"		           //1.会计年度
						 + "A.CHR_ID,"				   //2.单据ID
						 + "A.CREATE_DATE,"			   //3.制单日期
						 + "A.LATEST_OP_DATE,"   	   //4.上次修改日期
						 + "A.BILLSERIAL_NO,"		   //5.单据号
						 + "A.EN_ID,"    			   //6.制单单位
						 + "A.ORDER_NUM,"			   //7.申领单据数量
						 + "A.RECEIVER," 		   	   //8.领用人 	
	                     + "A.REMARK ," 			   //10.摘要
		             	 + "A.putsale_date ,"
	                     + "decode( A.collect_id ,null,'未打印','已打印' ) "
	                     + "as status ,"
	                     + "decode(A.printflag,0,'未打印',1,'已打印') "
	                     + "as printflag,A.collect_id,"
	                     + "B.user_name as create_user "  
						 + " from UNTAX_0_BILLPUTSALE A , sys_user B where A.create_user=B.user_id  " +
						 		"  and A.IS_DELETED =0 and rg_code='"+getRgcodeByUserID()+"' ";
			// A whereSql of exactly 'and 1=1' widens the scope to all units linked to the user;
			// any other value limits rows to those the user created. A null whereSql throws
			// NullPointerException here.
			if(whereSql.equals("and 1=1")){
				sql_p = sql_p + " and en_id in (select ien_id from " +
						"untax_ienusermanage where user_id='"
					+ SessionUtil.getUserInfoContext().getUserID()+ "') ";
			}else{
				sql_p = sql_p + " and A.create_user ='"+ SessionUtil.getUserInfoContext().getUserID()+ "' ";
			}
		
		// 添加日期条件
		if (str_date1 != null && !str_date1.equals("")
				&& str_date2 != null && !str_date2.equals("")) {
			// With both dates, the first 10 characters of CREATE_DATE are compared inclusively;
			// with only one date, the whole CREATE_DATE string is compared strictly. Single quotes
			// in the dates are doubled.
			sql_p = sql_p + "and substr(A.CREATE_DATE,1,10) between  '"
					+ str_date1.replace("'", "''") + "' and '" + str_date2.replace("'", "''") + "' ";
		} else if (str_date1 != null && !str_date1.equals("")) {
			sql_p = sql_p + "and A.CREATE_DATE >'" + str_date1.replace("'", "''") + "' ";
		} else if (str_date2 != null && !str_date2.equals("")) {
			sql_p = sql_p + "and A.CREATE_DATE <'" + str_date2.replace("'", "''") + "' ";
		}

		// 根据单位方式
		if (str_en != null && !str_en.equals("")) {
			// A non-empty unit is matched exactly.
			sql_p = sql_p + "and A.EN_ID ='" + str_en + "'  ";
		}
		// whereSql is appended as given, after the built filters.
		sql_p=sql_p+Util.UIValueToDBValue(whereSql, "");
		// Same 1-based paging window as in the other overload.
		String sql = "select p.* from (" + sql_p + " ) p" + " where p.id>" 
			+ (pageIndex - 1) * pageRows + " and p.id<=" + pageIndex * pageRows;
		String countSql = "select count(*) from (" + sql_p + " ) p"; //取得所有记录的条数
		if (pageIndex == 0) {
			pageIndex = 1;
		}
		data = getUntax(sql, countSql);
		return data;
	}
	public boolean verAreaIsUsed(String billType_id, String bill_bgn,
			String bill_end, String en_id) throws Exception {
		// True when any distribution detail of the bill type overlaps bill_bgn..bill_end, whether
		// its start is inside, its end is inside, or it encloses the range. A detail 150 to 250
		// overlaps range 101 to 200 through its start. is_deleted is not filtered, and the bounds
		// are inserted unquoted as numbers.
		String judgeStr = "select bgn_bill_no,end_bill_no from untax_0_billdistribute_list where " +
				"((to_number(bgn_bill_no) between "+bill_bgn+" and "+bill_end+") or " +
				"(to_number(end_bill_no) between  "+bill_bgn+"  and "+bill_end+") or" +
				" (to_number(bgn_bill_no)<"+bill_bgn+" and to_number(end_bill_no)>"+bill_end+")) " +
				"and untax_billname_id='"+billType_id+"'";
		List list = dao.findBySql(judgeStr);
		if(list !=null&&list.size()>=1)
			return true;
		else
			return false;
	}
	/**
	 * Returns a distribution to its sources. For each detail of putsale main xmlData.chr_id, its
	 * range is merged back into the one or two source rows named in fromid, and the detail and any
	 * absorbed second source are deleted. Finally the main row is deleted and saved again from a
	 * copy with isdisten 1. The first failing row throws; earlier rows are already flushed.
	 */
	public void backArea(XMLData xmlData, String doMethod) throws Exception {
		List list,chgDetailList,orgList;
		XMLData tempBillData,chgData,chgBillData = null,tempChgData;
		XMLData detailXmlData1,detailXmlData2 = null,billData,tempDetaillData;
		int i,j;
		// chr_id must be present and non-empty before any lookup.
		if(xmlData.get("chr_id")==null || "".equals(xmlData.get("chr_id")))
			throw new Exception("未获取到传入票据主键，请重试！");
		list = findPutSale(xmlData.get("chr_id").toString());
		if(list==null || list.size()==0)
			throw new Exception("未能查询到此票据，请刷新后重试！");
		tempBillData = (XMLData)list.get(0);//得到被回退的详细数据
		//-----------------------------------------------------------------------------
		//找到详细冒细数据
		chgDetailList = findDataListByName(tempBillData.get("chr_id").toString(), "");
		// Details come from findDataListByName with an empty area, which reads the putsale list
		// rows of this main id.
		if(chgDetailList==null || chgDetailList.size()==0)
			throw new Exception("票据明细已被使用，或不存在，此票据已不能退回！");
		//生成单据主要结构体-----------------------------------------------------------------------------
		billData = new XMLData();
		// Snapshot of the main row in mapping keys, taken before anything is deleted so it can be
		// saved back at the end.
		billData.put("chrid",tempBillData.get("chr_id"));
		billData.put("setyear",tempBillData.get("set_year"));
		billData.put("createdate",tempBillData.get("create_date"));
		billData.put("createuser",tempBillData.get("create_user"));
		billData.put("latestopdate",tempBillData.get("latest_op_date"));
		billData.put("isdeleted",tempBillData.get("is_deleted"));
		billData.put("latestopuser",tempBillData.get("latest_op_user"));
		billData.put("rgcode",tempBillData.get("rgcode"));
		billData.put("billserialno",tempBillData.get("billserial_no"));
		billData.put("enid",tempBillData.get("en_id"));
		billData.put("receiver",tempBillData.get("receiver"));
		billData.put("ordernum",tempBillData.get("order_num"));
		billData.put("remark",tempBillData.get("remark"));
		billData.put("belongorg",tempBillData.get("belong_org"));
		billData.put("orgtype",tempBillData.get("org_type"));
		billData.put("rcid",tempBillData.get("rcid"));
		billData.put("isend",tempBillData.get("isend"));
		billData.put("putsaledate",tempBillData.get("putsale_date"));
		billData.put("fromen",tempBillData.get("fromen"));
		billData.put("fromid",tempBillData.get("fromid"));
		billData.put("table_name",UNTAX_BILLPUTSALE_CLASS);
		// isdisten 1 is written on the saved-back main row.
		billData.put("isdisten","1");//禁用
		//生成完毕------------------------------------------------------------------------------
		String[] fromid=null;
		StringBuffer fromids=new StringBuffer();
		for(i=0;i<chgDetailList.size();i++){
			// Per-row reset of the second source and the filter.
			detailXmlData2 = null;
			fromids.delete(0, fromids.length());
			fromids.append("is_deleted=0 and (");
		
			tempChgData = (XMLData)chgDetailList.get(i);
			//生成票据结构体
			chgData = new XMLData();
			chgData.put("chrid",tempChgData.get("chr_id"));
			chgData.put("mainid",tempChgData.get("main_id"));
			chgData.put("untaxbillnameid",tempChgData.get("untax_billname_id"));
			chgData.put("untaxbillpriceid",tempChgData.get("untax_billprice_id"));
			chgData.put("measure",tempChgData.get("measure"));
			chgData.put("muls",tempChgData.get("muls"));
			chgData.put("price",tempChgData.get("price"));
			chgData.put("bgnbillno",tempChgData.get("bgn_bill_no"));
			chgData.put("endbillno",tempChgData.get("end_bill_no"));
			chgData.put("storenum",tempChgData.get("storenum")==null?"0":tempChgData.get("storenum").toString());
			chgData.put("remark",tempChgData.get("remark"));
			chgData.put("isdeleted",tempChgData.get("is_deleted"));
			chgData.put("money",tempChgData.get("money")==null?"0":tempChgData.get("money").toString());
			chgData.put("booknum",tempChgData.get("booknum"));
			chgData.put("isdisten",tempChgData.get("isdisten"));
			chgData.put("fromid",tempChgData.get("fromid"));
			chgData.put("table_name",UNTAX_BILLPUTSALELIST_CLASS);
			
			// Every detail shares this main id, so the last key built is the main row deleted at
			// the end.
			chgBillData = new XMLData();
			chgBillData.put("chr_id",chgData.get("mainid"));
			chgBillData.put("table_name",UNTAX_BILLPUTSALE_CLASS);
			// fromid is split as in modify: ids a,b give a two-term or filter.
			if(chgData!=null && chgData.get("fromid")!=null){
				fromid = chgData.get("fromid").toString().split(",");
			}
			for(j=0;j<fromid.length;j++){
				if("is_deleted=0 and (".equals(fromids.toString()))
					fromids.append(" chr_id='").append(fromid[j]).append("' ");
				else
					fromids.append(" or chr_id='").append(fromid[j]).append("' ");
			}
			fromids.append(" )");
			// The sources must still exist as non-deleted rows.
			orgList = findPutSaleListById(fromids.toString());
			if(orgList==null || orgList.size()==0)
				throw new Exception("来源票据数据已被使用，或不存在，此票据已不能回退！");
			tempDetaillData = (XMLData)orgList.get(0);
			//原始票据结构体赋值
			detailXmlData1 = new XMLData();
			detailXmlData1.put("chrid",tempDetaillData.get("chr_id"));
			detailXmlData1.put("mainid",tempDetaillData.get("main_id"));
			detailXmlData1.put("untaxbillnameid",tempDetaillData.get("untax_billname_id"));
			detailXmlData1.put("untaxbillpriceid",tempDetaillData.get("untax_billprice_id"));
			detailXmlData1.put("measure",tempDetaillData.get("measure"));
			detailXmlData1.put("muls",tempDetaillData.get("muls"));
			detailXmlData1.put("price",tempDetaillData.get("price"));
			detailXmlData1.put("bgnbillno",tempDetaillData.get("bgn_bill_no"));
			detailXmlData1.put("endbillno",tempDetaillData.get("end_bill_no"));
			detailXmlData1.put("storenum",tempDetaillData.get("storenum")==null?"0":tempDetaillData.get("storenum").toString());
			detailXmlData1.put("remark",tempDetaillData.get("remark"));
			detailXmlData1.put("isdeleted",tempDetaillData.get("is_deleted"));
			detailXmlData1.put("money",tempDetaillData.get("money")==null?"0":tempDetaillData.get("money").toString());
			detailXmlData1.put("booknum",tempDetaillData.get("booknum"));
			detailXmlData1.put("isdisten",tempDetaillData.get("isdisten"));
			detailXmlData1.put("fromid",tempDetaillData.get("fromid"));
			detailXmlData1.put("table_name",UNTAX_BILLPUTSALELIST_CLASS);
			
			tempDetaillData =null;
			//判断是数否被使用	
			boolean isorgXml1Used = verAreaIsUsed(
					detailXmlData1.get("untaxbillnameid").toString(),String.valueOf(detailXmlData1.get("bgnbillno")),
					String.valueOf(detailXmlData1.get("endbillno")),"");
			// The return is refused if the first source range overlaps any distribution detail.
			if(isorgXml1Used){
				throw new Exception("来源票据数据已被使用，不能更改！");
			}
			//处理原始票据记录数据
			if(orgList.size()==1){
				// One source with a range: the detail must adjoin it above or below with no gap. A
				// source without a range takes over the detail's range and books.
				if(detailXmlData1.get("bgnbillno")!=null && detailXmlData1.get("endbillno")!=null){
					if(Integer.parseInt(detailXmlData1.get("bgnbillno").toString())>Integer.parseInt(chgData.get("endbillno").toString())){
						// Source above the detail: it must start exactly one number after the
						// detail end, and its start then drops to the detail start. Detail
						// 0000000001 to 0000000100 and source 0000000101 to 0000000200 merge into
						// 0000000001 to 0000000200, with books added.
						if(Integer.parseInt(detailXmlData1.get("bgnbillno").toString())-Integer.parseInt(chgData.get("endbillno").toString())!=1)
							 throw new Exception("票号不连续，已不能回退！");
						detailXmlData1.put("bgnbillno",chgData.get("bgnbillno"));
						int tempStore = Integer.parseInt(detailXmlData1.get("endbillno").toString())-Integer.parseInt(detailXmlData1.get("bgnbillno").toString())+1;
						detailXmlData1.put("storenum",String.valueOf(tempStore));
						detailXmlData1.put("booknum",String.valueOf(Integer.parseInt(detailXmlData1.get("booknum").toString())+Integer.parseInt(chgData.get("booknum").toString())));
					}
					else if(Integer.parseInt(chgData.get("bgnbillno").toString())>Integer.parseInt(detailXmlData1.get("endbillno").toString())){
						// Source below the detail: the detail must start right after it, and the
						// source end grows to the detail end.
						if(Integer.parseInt(chgData.get("bgnbillno").toString())-Integer.parseInt(detailXmlData1.get("endbillno").toString())!=1)
							 throw new Exception("票号不连续，已不能回退！");
						detailXmlData1.put("endbillno",chgData.get("endbillno"));
						int tempStore = Integer.parseInt(detailXmlData1.get("endbillno").toString())-Integer.parseInt(detailXmlData1.get("bgnbillno").toString())+1;
						detailXmlData1.put("storenum",String.valueOf(tempStore));
						detailXmlData1.put("booknum",String.valueOf(Integer.parseInt(detailXmlData1.get("booknum").toString())+Integer.parseInt(chgData.get("booknum").toString())));
						
					}else
						throw new Exception("来源票据错误，不可退回！");
				}else{
					// A source without a range takes over the detail's range and book count.
					detailXmlData1.put("bgnbillno",chgData.get("bgnbillno"));
					detailXmlData1.put("endbillno",chgData.get("endbillno"));
					int tempStore = Integer.parseInt(detailXmlData1.get("endbillno").toString())-Integer.parseInt(detailXmlData1.get("bgnbillno").toString())+1;
					detailXmlData1.put("storenum",String.valueOf(tempStore));
					detailXmlData1.put("booknum",String.valueOf(Integer.parseInt(chgData.get("booknum").toString())));
					
				}
			}else if(orgList.size()==2){
				//两个情况，1与2相邻，1与2不相邻
				tempDetaillData = (XMLData)orgList.get(1);
				// Two sources: the detail must fill the gap between them exactly, and all three
				// merge into the first source row.
				detailXmlData2 = new XMLData();//数据2
				detailXmlData2.put("chrid",tempDetaillData.get("chr_id"));
				detailXmlData2.put("mainid",tempDetaillData.get("main_id"));
				detailXmlData2.put("untaxbillnameid",tempDetaillData.get("untax_billname_id"));
				detailXmlData2.put("untaxbillpriceid",tempDetaillData.get("untax_billprice_id"));
				detailXmlData2.put("measure",tempDetaillData.get("measure"));
				detailXmlData2.put("muls",tempDetaillData.get("muls"));
				detailXmlData2.put("price",tempDetaillData.get("price"));
				detailXmlData2.put("bgnbillno",tempDetaillData.get("bgn_bill_no"));
				detailXmlData2.put("endbillno",tempDetaillData.get("end_bill_no"));
				detailXmlData2.put("storenum",tempDetaillData.get("storenum")==null?"0":tempDetaillData.get("storenum").toString());
				detailXmlData2.put("remark",tempDetaillData.get("remark"));
				detailXmlData2.put("isdeleted",tempDetaillData.get("is_deleted"));
				detailXmlData2.put("money",tempDetaillData.get("money")==null?"0":tempDetaillData.get("money").toString());
				detailXmlData2.put("booknum",tempDetaillData.get("booknum"));
				detailXmlData2.put("isdisten",tempDetaillData.get("isdisten"));
				detailXmlData2.put("fromid",tempDetaillData.get("fromid"));
				detailXmlData2.put("table_name",UNTAX_BILLPUTSALELIST_CLASS);
				
				tempDetaillData =null;
				//判断是数否被使用	
				isorgXml1Used = verAreaIsUsed(
						detailXmlData2.get("untaxbillnameid").toString(),String.valueOf(detailXmlData2.get("bgnbillno")),
						String.valueOf(detailXmlData2.get("endbillno")),"");
				if(isorgXml1Used){
					throw new Exception("来源票据数据已被使用，不能更改！");
				}
				//detailXmlData1，detailXmlData2,chgData
				if(Integer.parseInt(detailXmlData1.get("bgnbillno").toString())>Integer.parseInt(detailXmlData2.get("endbillno").toString())){
					//数据1，数据2，被回退数据相邻
					if(Integer.parseInt(detailXmlData1.get("bgnbillno").toString())-Integer.parseInt(chgData.get("endbillno").toString())!=1)
						 throw new Exception("票号不连续，已不能回退！");
					// First source above: the detail must end one before it and start one after
					// the second source. Second 1 to 100, detail 101 to 200 and first 201 to 300
					// merge into 1 to 300, with books summed.
					if(Integer.parseInt(chgData.get("bgnbillno").toString())-Integer.parseInt(detailXmlData2.get("endbillno").toString())!=1)
						 throw new Exception("票号不连续，已不能回退！");
					detailXmlData1.put("bgnbillno",detailXmlData2.get("bgnbillno"));//合并后起始号码由detailXmlData2提供
					int tempStore = Integer.parseInt(detailXmlData1.get("endbillno").toString())-Integer.parseInt(detailXmlData1.get("bgnbillno").toString())+1;
					detailXmlData1.put("storenum",String.valueOf(tempStore));
					detailXmlData1.put("booknum",String.valueOf(Integer.parseInt(detailXmlData1.get("booknum").toString())
							+Integer.parseInt(chgData.get("booknum").toString())+Integer.parseInt(detailXmlData2.get("booknum").toString())));
				}else{
					// Mirror case with the first source below: the detail must sit between its end
					// and the second source start, and the merged row ends at the second source
					// end.
					if(Integer.parseInt(detailXmlData2.get("bgnbillno").toString())-Integer.parseInt(chgData.get("endbillno").toString())!=1)
						 throw new Exception("票号不连续，已不能回退！");
					if(Integer.parseInt(chgData.get("bgnbillno").toString())-Integer.parseInt(detailXmlData1.get("endbillno").toString())!=1)
						 throw new Exception("票号不连续，已不能回退！");
					detailXmlData1.put("endbillno",detailXmlData2.get("endbillno"));//合并后结束号码由detailXmlData2提供
					int tempStore = Integer.parseInt(detailXmlData1.get("endbillno").toString())-Integer.parseInt(detailXmlData1.get("bgnbillno").toString())+1;
					detailXmlData1.put("storenum",String.valueOf(tempStore));
					detailXmlData1.put("booknum",String.valueOf(Integer.parseInt(detailXmlData1.get("booknum").toString())
							+Integer.parseInt(chgData.get("booknum").toString())+Integer.parseInt(detailXmlData2.get("booknum").toString())));
				}
			}else throw new Exception("来源票据数据多于两条，请联系管理员！");
			//删除原数据
			chgData.put("chr_id",chgData.get("chrid"));
			// The detail is deleted first, then the absorbed second source, and then the merged
			// first source is saved, each flushed at once; chr_id is set from chrid before each
			// delete.
			dao.delete(chgData);
			dao.flush();
			if(detailXmlData2!=null){//回收区域
				detailXmlData2.put("chr_id",detailXmlData2.get("chrid"));
				dao.delete(detailXmlData2);
				dao.flush();
			}
			//保存数据
			dao.saveorUpdate(detailXmlData1);
			dao.flush();
		}
		//删除单据
		dao.delete(chgBillData);
		// The main row is deleted and then saved again from the snapshot, so it remains with
		// isdisten 1 and its other columns restored.
		dao.flush();
		//恢复被发放到管内的单据
		dao.saveorUpdate(billData);
		dao.flush();
	}
}
