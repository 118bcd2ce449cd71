/*
 * Manages bill end-report documents: a header row in UNTAX_0_BILLENDREPORT and detail rows, each
 * holding a bill type and a start and end bill number. Saving builds the header and detail maps
 * from the mapped beans, moves the workflow, writes through the injected GeneralDAO and then calls
 * Audited at once. Once the workflow reports ISEND "1", Audited marks the detail ranges as
 * reported and records them in UNTAX_0_BILLENDREPORT_area. unAudited, Back and deleteByName undo
 * this by recalling the workflow, cancelling the report state of bill numbers, or joining ranges
 * back into the putsale and distribute area tables. Query methods build SQL text, page it with
 * rownum and return a two-element list of total count and rows through getUntax. Every method that
 * touches the database needs setDao to have been called first.
 */
package com.milatec.untax.billoffsidemanage.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.billoffsidemanage.ibs.IBS_BillEndReport;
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

import mappingfiles.untax.UntaxBillendreport;
import mappingfiles.untax.UntaxBillendreportDetail;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * The only mutable fields are the DAO and order_num. Each "add" save overwrites order_num, so its
 * value belongs to the latest add made through this instance.
 */
public class BS_BillEndReport_BO implements IBS_BillEndReport{
	/**
	 * Every query, update and bean save in this class goes through this DAO, so it must be set
	 * before use.
	 */
	private GeneralDAO dao = null;
	/**
	 * Written only in the "add" branch of saveorUpdateKindData, from QryMaxID.
	 */
	private String order_num = null;
	/**
	 * Put into the header map as table_name, so the map handed to dao.saveorUpdate names the
	 * mapped header class.
	 */
	private static final String UNTAX_BILLENDREPORT_CLASS = "mappingfiles.untax.UntaxBillendreport";
	/**
	 * The same table_name convention as above, for the detail rows saved one by one in
	 * saveorUpdateKindData.
	 */
	private static final String UNTAX_BILLENDREPORTDETAIL_CLASS = "mappingfiles.untax.UntaxBillendreportDetail";
	
	public GeneralDAO getDao() {
		return dao;
	}

	/**
	 * Injection point for the DAO, which every database method below dereferences.
	 */
	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	/**
	 * method is "add", "mod" or "del". list holds the detail rows to save, ListDelRow holds the
	 * detail rows to delete, and tempList holds ranges to give back to the area tables. After
	 * writing, it calls Audited with retData, so each successful save also runs the audit step.
	 * Any exception is rethrown unchanged.
	 */
	@SuppressWarnings("unchecked")
	public boolean saveorUpdateKindData(XMLData retData,
			String method, List list,List ListDelRow, List tempList) throws Exception {
		try {
			XMLData billData = new XMLData();
			UntaxBillendreport untaxBillendreport = new UntaxBillendreport();
			// PropertyUtils.describe seeds the map with every readable property of an empty header
			// bean under lower-cased keys, so properties this method never sets are still present
			// with the bean's defaults.
			billData = convertPOJOToMap(untaxBillendreport);
			// A new key is used for "add". For "mod" and "del", the key already on retData under
			// "guid" replaces it.
			String guid = UUIDRandom.generate();
			if (method.equals("mod") || method.equals("del")) {
				guid = (String) retData.get("guid");
			}
			// Audited at the end reads retData.get("chr_id"), so the key must be written back here
			// before that call.
			retData.put("chr_id", guid);
			billData.put("table_name", UNTAX_BILLENDREPORT_CLASS);
			billData.put("setyear", SessionUtil.getUserInfoContext().getSetYear());
			billData.put("chrid", guid);//主键
			// For "mod", these creation values are overwritten below with the stored ones, so an
			// edit keeps the original creator and creation time. If no stored row is found, the
			// current time and user remain.
			billData.put("createdate", DateTimeUtils.getNowStrTime());//创建时间
			billData.put("createUser", SessionUtil.getUserInfoContext().getUserID());//录入人
			billData.put("latestopdate", DateTimeUtils.getNowStrTime());//最后操作时间
			billData.put("rgcode", SessionUtil.getUserInfoContext().getCurrRegion());//区划编码
			billData.put("isdeleted", "0");//是否删除
			billData.put("latestopuser", SessionUtil.getUserInfoContext().getUserID());//最后操作人
			billData.put("billserialno", retData.get("billserial_no"));//单据编号
			billData.put("enid", retData.get("en_id"));//单位ID
			billData.put("remark", retData.get("remark"));//备注
			// For a new document the order number is one more than the current maximum, e.g. a
			// stored maximum of 41 gives "42", and an empty table gives 1.
			if (method.equals("add")) {
				order_num = QryMaxID();
				billData.put("ordernum", order_num);
			} else if (method.equals("mod")) {
				// Reads the stored creation fields and order number by key, so an edit does not
				// reset them.
				List oldList = dao.findBySql("select create_date,create_user,order_num from UNTAX_0_BILLENDREPORT where chr_id=?", new Object[]{guid});
				if (oldList != null && oldList.size() > 0) {
					XMLData oldData = (XMLData)oldList.get(0);
					billData.put("createdate", Util.UIValueToDBValue(oldData.get("create_date"), null));//创建时间
					billData.put("createUser", Util.UIValueToDBValue(oldData.get("create_user"), null));//录入人
					billData.put("ordernum", Util.UIValueToDBValue(oldData.get("order_num"), null));
				}
			}
			String RCID = null;
			String sIsEnd = null;
			XMLData xmlRtn = new XMLData();
			// The workflow action is INPUT for "add" and EDIT for "mod". For "del" no workflow
			// call is made, and rcid and isend come from an empty XMLData.
			if(method.equals("add")){
				//工作流
	    		 xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(retData.get("ModuleID").toString(),"INPUT","UNTAX_0_BILLENDREPORT",guid, retData.get("en_id").toString(),"新增");  
			}else if(method.equals("mod")){
				//工作流
				 xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(retData.get("ModuleID").toString(),"EDIT","UNTAX_0_BILLENDREPORT",guid, retData.get("en_id").toString(),"修改"); 
			}
			RCID = (String) xmlRtn.get("RCID");
			sIsEnd = (String) xmlRtn.get("ISEND");
			billData.put("rcid", RCID);
			billData.put("isend", sIsEnd);
			// The header is saved before the detail rows, which reference it through mainid =
			// guid.
			dao.saveorUpdate(billData);
			String en_id = "";
			if(Util.UIValueToDBValue(retData.get("last_en"),null) == null){
				en_id = Util.UIValueToDBValue(retData.get("en_id"),null);
			}
			else 
				en_id = Util.UIValueToDBValue(retData.get("last_en"),null);
			// For each range in tempList, getTwoArea splits it into the parts lying in the putsale
			// area table (result index 0) and in the distribute area table (index 1). Each part is
			// then joined back into its own table under the document's en_id. E.g. 1001–1100 with
			// a distribute part 1001–1050 is passed on as 1001–1050 to
			// UNTAX_0_BILLDISTRIBUTE_area.
			if(tempList != null){
				for(int i = 0;i<tempList.size();i++){
					XMLData tempData = (XMLData)tempList.get(i);
		        	String tableNames[] = {"untax_0_billputsale_area","untax_0_billdistribute_area"};
		        	// Limits both lookups to areas of the same bill type that are not deleted and
		        	// are marked used.
		        	String sqlWhere = " and billtype_id = '"+Util.UIValueToDBValue(tempData.get("untax_billtype_id"),"")+"' and is_deleted= 0 and is_used=1";
				    List allList = UnTaxBillAreaVerdict.getTwoArea(Util.UIValueToDBValue(tempData.get("bgn_bill_no"),"0"), Util.UIValueToDBValue(tempData.get("end_bill_no"),"0")
				    		, tableNames, sqlWhere,sqlWhere, dao);
				    List distribute_list = (List)allList.get(1);
				    if(distribute_list != null && distribute_list.size() > 0){
					    for(int ii = 0;ii<distribute_list.size();ii++){
					    	XMLData tempXMLData = (XMLData)distribute_list.get(ii);
					    	String big_bgn = Util.UIValueToDBValue(tempXMLData.get("bgn_bill_no"),"");
					    	String big_end = Util.UIValueToDBValue(tempXMLData.get("end_bill_no"),"");
					    	// tempData is reused and its bounds are overwritten for each returned
					    	// part, so each gobackDataUpriver call sees only that part's range.
					    	tempData.put("bgn_bill_no",big_bgn);
					    	tempData.put("end_bill_no",big_end);
					    	List tempsList = new ArrayList();
					    	tempsList.add(tempData);
				        	// XMLDataKeyToOtherKey presents the bill type under untax_billname_id,
				        	// the key used by the join call.
				        	this.gobackDataUpriver(Util.XMLDataKeyToOtherKey(tempsList,"untax_billtype_id","untax_billname_id"), "UNTAX_0_BILLDISTRIBUTE_area",retData.get("en_id").toString());
					    }
				    }
				    List putsale_list = (List)allList.get(0);
				    if(putsale_list != null && putsale_list.size()>0){
					    for(int ii = 0;ii<putsale_list.size();ii++){
					    	XMLData tempXMLData = (XMLData)putsale_list.get(ii);
					    	String big_bgn = Util.UIValueToDBValue(tempXMLData.get("bgn_bill_no"),"");
					    	String big_end = Util.UIValueToDBValue(tempXMLData.get("end_bill_no"),"");
					    	tempData.put("bgn_bill_no",big_bgn);
					    	tempData.put("end_bill_no",big_end);
					    	List tempsList = new ArrayList();
					    	tempsList.add(tempData);
				        	this.gobackDataUpriver(Util.XMLDataKeyToOtherKey(tempsList,"untax_billtype_id","untax_billname_id"), "UNTAX_0_BILLPUTSALE_area",retData.get("en_id").toString());
					    }
				    }
				}
			}
			// Each detail row becomes a map shaped like the detail bean. chrid comes from the
			// row's chr_id, and blank numeric fields such as the bill numbers, store_num, money
			// and report_type default to "0" through UIValueToDBValue.
			for(int i=0;i<list.size();i++){
				XMLData pData = new XMLData();
				UntaxBillendreportDetail untaxBillendreportDetail = new UntaxBillendreportDetail();
				pData = convertPOJOToMap(untaxBillendreportDetail);
				XMLData lData = (XMLData)list.get(i);
				pData.put("chrid",Util.UIValueToDBValue(lData.get("chr_id"),""));//主键
				pData.put("mainid",guid);//主表主键
				pData.put("table_name", UNTAX_BILLENDREPORTDETAIL_CLASS);
				pData.put("isdeleted", "0");
				pData.put("bgnbillno",Util.UIValueToDBValue(lData.get("bgn_bill_no"),"0"));
				pData.put("endbillno",Util.UIValueToDBValue(lData.get("end_bill_no"),"0"));
				pData.put("untaxbilltypeid",Util.UIValueToDBValue(lData.get("untax_billtype_id"),""));
				pData.put("storenum",Util.UIValueToDBValue(lData.get("store_num"),"0"));
				pData.put("remark",Util.UIValueToDBValue(lData.get("remark"),""));
				pData.put("checked",Util.UIValueToDBValue(lData.get("checked"),""));
				pData.put("money",Util.UIValueToDBValue(lData.get("money"),"0"));
				pData.put("reporttype",Util.UIValueToDBValue(lData.get("report_type"),"0"));
				dao.saveorUpdate(pData);
			}
			
			// Only rows with a non-empty chr_id are deleted. Rows without one were never stored,
			// so there is nothing to remove.
			for(int i=0;i<ListDelRow.size();i++){
				XMLData lData = (XMLData)ListDelRow.get(i);
				if(lData.get("chr_id") != null && !lData.get("chr_id").toString().equals("")){
			    	String sChr_id = lData.get("chr_id").toString();
			    	String sql = " delete from UNTAX_0_BILLENDREPORT_detail a where a.chr_id='"+sChr_id+"' ";
			    	dao.executeBySql(sql);
				}
			}	
			
			// Pushes the pending bean saves to the database before Audited reads the detail rows
			// with plain SQL, so those reads see the rows just saved.
			dao.flush();
			//此处进行直接审核
			Audited(retData);
			return true;
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * The date filter is inclusive "between" when both dates are given, strictly after when only
	 * str_date1 is given, and strictly before when only str_date2 is given. The result is
	 * getUntax's [count, rows] list, or null if an exception was printed.
	 */
	@SuppressWarnings("unchecked")
	public List findCheckData(int pageIndex, int pageRows, String str_date1 ,String str_date2 ,String bank) throws Exception{
		List data = null;
		try{
			String findcheck_sql = "select check_no, " +
					" pay_bank_code , c.chr_id as pay_mode_code,print_date" +
					" from vw_pay_check_bill a , untax_billname c" +
					" where     a.pay_mode_code = c.chr_code   ";
		
			if(str_date1!=null&&!str_date1.equals("") && str_date2!=null&&!str_date2.equals("")){
				findcheck_sql += "and a.print_date between  '"+str_date1+"' and '"+str_date2+"' ";
			}else if(str_date1!=null&&! str_date1.equals("")){
				findcheck_sql += "and a.print_date >'"+str_date1+"' ";
			}else if(str_date2!=null&&!str_date2.equals("")){
				findcheck_sql += "and a.print_date <'"+str_date2+"' ";
			}
		
			// A page index of 0 is treated as the first page.
			if(pageIndex==0){
				 pageIndex = 1;
			}
	
			String countSql = "select count(*) from (" + findcheck_sql + " ) p";
			// rownum is numbered over the inner query and filtered outside it. E.g. pageIndex 3
			// with pageRows 20 selects ids 41 through 60.
			String pageSql = "select f.* from (select p.*,rownum id from (" + findcheck_sql + " ) p) f where f.id>" + (pageIndex - 1) * pageRows + " and f.id<=" + (pageIndex * pageRows);
			data = getUntax(pageSql, countSql);
		}catch (Exception err){
			err.printStackTrace();
		}
		return data;
	}
	/**
	 * Reads paging, workflow status and optional filters from xmlWhere and returns getUntax's
	 * [count, rows] list. On any exception it prints the error and returns null.
	 */
	@SuppressWarnings("unchecked")
	public List findDataByName(XMLData xmlWhere) throws Exception
	{
		List data = null;
		try
		{
			int pageIndex = 1;
			// With no pageRows key the window is id>0 and id<=0, so no rows are returned, while
			// the count query still runs.
			int pageRows = 0;
			String ModuleID = null;
			String sStatus = null;
			String billserial_no = "";
			String sEn_id = "";
			String sBgnDate = "";
			String latest_op_date ="";
			String last_end_date ="";
			String sEndDate = "";
			String receiverid = "";
			if(xmlWhere.get("pageIndex") != null){
				pageIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
			}
			if(xmlWhere.get("pageRows") != null){
				pageRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
			}
			if(xmlWhere.get("ModuleID") != null){
		    	ModuleID = xmlWhere.get("ModuleID").toString();
			}
			if(xmlWhere.get("Status") != null){
				sStatus = xmlWhere.get("Status").toString();
			}				
			// Status "000" expands to the list of all the listed status codes, so the workflow
			// filter covers every state.
			if("000".equals(sStatus)){
				sStatus = "001|002|003|004|101|102|103" ;
			}
			// The workflow condition is written against alias p and is applied in the wrapper
			// built below, after all other filters.
			String sWorkWhere = UnTaxWorkFlow.getSqlWhere(ModuleID,sStatus,"UNTAX_0_BILLENDREPORT","CHR_ID","p");
			
			//单据查询    							   
			String sql_p = " select a.*,b.USER_CODE||' '||b.USER_NAME create_username  from UNTAX_0_BILLENDREPORT a,sys_user b where IS_DELETED =0  and a.create_user=b.USER_ID and a.en_id in (select ien_id from untax_ienusermanage where user_id='"+SessionUtil.getUserInfoContext().getUserID()+"') ";		
			
			// Each optional filter adds one AND clause. Only the date and serial-number values
			// have their quotes doubled.
			if(xmlWhere.get("en_id") != null){
				sEn_id = xmlWhere.get("en_id").toString();
				sql_p +=" and a.en_id='" + sEn_id + "' ";
			}
			if(xmlWhere.get("receiverid") != null){
				receiverid = xmlWhere.get("receiverid").toString();
				sql_p +=" and a.create_user='" + receiverid + "' ";
			}
			
			// Both keys must be present. The first ten characters of CREATE_DATE are compared as
			// text, inclusive at both ends.
			if(xmlWhere.get("bgndate") != null && xmlWhere.get("enddate") != null){
				sBgnDate = xmlWhere.get("bgndate").toString().replace("'", "''");
				sEndDate = xmlWhere.get("enddate").toString().replace("'", "''");
				sql_p +=" and substr(A.CREATE_DATE,1,10) between '" + sBgnDate + "' and '" + sEndDate + "' ";
			}
			if(xmlWhere.get("latest_op_date") != null && xmlWhere.get("last_end_date") != null){
				latest_op_date = xmlWhere.get("latest_op_date").toString().replace("'", "''");
				last_end_date = xmlWhere.get("last_end_date").toString().replace("'", "''");
				sql_p +=" and substr(a.latest_op_date,1,10) between '" + latest_op_date + "' and '" + last_end_date + "' ";
			}
			// Matches the serial number as a substring anywhere in billserial_no.
			if(xmlWhere.get("billserial_no") != null){
				billserial_no = xmlWhere.get("billserial_no").toString().replace("'", "''");
				sql_p +=" and a.billserial_no like '%" + billserial_no + "%'" ;
			}
			/*加入了变动条件*/
			sql_p += Util.UIValueToDBValue(xmlWhere.get("mainsql"), "");
			// The left join keeps documents with no audit_user, giving them a null audit_username.
			sql_p = "select org.*, su.USER_CODE || ' ' || su.USER_NAME audit_username from (" + sql_p + ") org left join sys_user su on org.audit_user = su.USER_ID";
			// The ordering by billserial_no descending is applied before rownum, so ids, and
			// therefore pages, follow that order.
			sql_p = "select q.*,rownum id from (select p.* from (" + sql_p + " ) p where 1=1 " + " " + sWorkWhere + "  order by  p. billserial_no desc) q";

			String sql = "select f.* from(" + sql_p + ") f" + " where f.id>" + (pageIndex - 1) * pageRows+ " and f.id<=" + (pageIndex * pageRows);
			
			String countSql = "select count(*) from (" + sql_p + " ) p";
			
			if(pageIndex==0){
				 pageIndex = 1;
			}
			
			data = this.getUntax(sql, countSql);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * Removes every note whose main_id matches. On failure it prints the error and returns false
	 * instead of throwing.
	 */
	public boolean deletePeccancyNot(String bgTableGetRowChrID) throws Exception{
		try{
			String sql = "delete from untax_unitPeccancyNote where main_id = '"+bgTableGetRowChrID+"' ";
			dao.executeBySql(sql);
			return true;
		}catch (Exception err){
			err.printStackTrace();
		}
		return false;
	}
	
	/**
	 * The rownum here is assigned without an ORDER BY, so the page contents follow the order in
	 * which the database returns rows.
	 */
	public List findPeccancyNot(int pageIndex, int pageRows, String main_id) throws Exception{
		List returnList = null;
		try{
			String sql_p = "select rownum id,Bill_No,   Makebill_Date,   Mostly_Problem,  Takeout_Note ,Transact_Idea,Handler,Main_Id,En_Id " +
					"  from untax_unitPeccancyNote where main_id = '"+main_id+"'";
			String sql = "select p.* from (" + sql_p + " ) p"  
				+ " where p.id>" + (pageIndex - 1) * pageRows
				+ " and p.id<=" + (pageIndex * pageRows);
		
			String countSql = "select count(*) from (" + sql_p + " ) p";
			
			returnList = this.getUntax(sql, countSql);
		}catch (Exception err){
			err.printStackTrace();
		}
		return returnList;
	}
	
	/**
	 * Replaces all notes under main_id: it deletes the existing ones, then inserts one row per
	 * list entry with a fresh key. A null or empty list leaves no notes and still returns true.
	 */
	public boolean addPeccancyNot(List peccancyList,String main_id) throws Exception{
		try{
			deletePeccancyNot(main_id);
			if(peccancyList!=null && peccancyList.size()>0){
				for(int i=0;i<peccancyList.size();i++){
					XMLData peccXMLData = (XMLData)peccancyList.get(i);
					// Text fields have single quotes doubled before being embedded in the
					// statement. LAST_VER takes DateTimeUtils.getLastVerTime().
					String sql = "insert into untax_unitPeccancyNote (CHR_ID,\n" +
					"   BILL_NO,\n" +
					"   MAKEBILL_DATE,\n" +
					"   MOSTLY_PROBLEM,\n" +
					"   TAKEOUT_NOTE,\n" +
					"   TRANSACT_IDEA,\n" +
					"   HANDLER,\n" +
					"   MAIN_ID,\n" +
					"   EN_ID,\n" +
					"   LAST_VER)values ('"+UUIDRandom.generate()+"'," +
							"'"+Util.UIValueToDBValue(peccXMLData.get("bill_no"),"").replace("'", "''")+"'," +
							"'"+Util.UIValueToDBValue(peccXMLData.get("makebill_date"),"").replace("'", "''")+"'," +
							"'"+Util.UIValueToDBValue(peccXMLData.get("mostly_problem"),"").replace("'", "''")+"'," +
							"'"+Util.UIValueToDBValue(peccXMLData.get("takeout_note"),"").replace("'", "''")+"'," +
							"'"+Util.UIValueToDBValue(peccXMLData.get("transact_idea"),"").replace("'", "''")+"'," +
							"'"+Util.UIValueToDBValue(peccXMLData.get("handler"),"").replace("'", "''")+"'," +
							"'"+main_id+"'," +
							"'"+Util.UIValueToDBValue(peccXMLData.get("en_id"),"")+"'," +
					"'"+DateTimeUtils.getLastVerTime()+"')";
					dao.executeBySql(sql);
				}
			}
			return true;
		}catch (Exception err){
			err.printStackTrace();
			throw err;
		}
	}
	
	/**
	 * Runs the DELETE workflow step first, so a workflow failure aborts before anything is
	 * changed. It then returns each detail range to the area tables, as saveorUpdateKindData does
	 * for tempList, and physically deletes the details and then the header.
	 */
	@SuppressWarnings("unchecked")
	public boolean deleteByName(XMLData retData) throws Exception
	{
		try
		{
	       
	        UnTaxWorkFlow.DoWorkFlowSimply(retData.get("ModuleID").toString(),"DELETE","UNTAX_0_BILLENDREPORT",retData.get("chr_id").toString(), retData.get("en_id").toString(),"删除");  
            String sql = null;
          //对该剩余已报缴的票据区间进行域比对并对票据状态进行改变
	   	    sql = "select * from UNTAX_0_BILLENDREPORT_detail where main_id='"+retData.get("chr_id").toString()+"'";
			// Each stored detail range is split between the putsale and distribute area tables.
			// Each part is joined back into its own table under retData's en_id.
			List mxList = dao.findBySql(sql);
			if(mxList != null){
				for(int i = 0;i<mxList.size();i++){
					XMLData tempData = (XMLData)mxList.get(i);
					String tableNames[] = {"untax_0_billputsale_area","untax_0_billdistribute_area"};
		        	String sqlWhere = " and billtype_id = '"+Util.UIValueToDBValue(tempData.get("untax_billtype_id"),"")+"' and is_deleted= 0 and is_used=1";
				    List allList = UnTaxBillAreaVerdict.getTwoArea(Util.UIValueToDBValue(tempData.get("bgn_bill_no"),"0"), Util.UIValueToDBValue(tempData.get("end_bill_no"),"0")
				    		, tableNames, sqlWhere,sqlWhere, dao);
				    System.out.println(" unaudit . allList : "+allList.toString());
				    List distribute_list = (List)allList.get(1);
				    if(distribute_list != null && distribute_list.size() > 0){
					    for(int ii = 0;ii<distribute_list.size();ii++){
					    	XMLData tempXMLData = (XMLData)distribute_list.get(ii);
					    	String big_bgn = Util.UIValueToDBValue(tempXMLData.get("bgn_bill_no"),"");
					    	String big_end = Util.UIValueToDBValue(tempXMLData.get("end_bill_no"),"");
							tempData.put("bgn_bill_no",big_bgn);
							tempData.put("end_bill_no",big_end);
					    	List tempsList = new ArrayList();
					    	tempsList.add(tempData);
				        	this.gobackDataUpriver(Util.XMLDataKeyToOtherKey(tempsList,"untax_billtype_id","untax_billname_id"), "UNTAX_0_BILLDISTRIBUTE_area",retData.get("en_id").toString());
					    }
				    }
				    List putsale_list = (List)allList.get(0);
				    if(putsale_list != null && putsale_list.size()>0){
					    for(int ii = 0;ii<putsale_list.size();ii++){
					    	XMLData tempXMLData = (XMLData)putsale_list.get(ii);
					    	String big_bgn = Util.UIValueToDBValue(tempXMLData.get("bgn_bill_no"),"");
					    	String big_end = Util.UIValueToDBValue(tempXMLData.get("end_bill_no"),"");
							tempData.put("bgn_bill_no",big_bgn);
							tempData.put("end_bill_no",big_end);
					    	List tempsList = new ArrayList();
					    	tempsList.add(tempData);
				        	this.gobackDataUpriver(Util.XMLDataKeyToOtherKey(tempsList,"untax_billtype_id","untax_billname_id"), "UNTAX_0_BILLPUTSALE_area",retData.get("en_id").toString());
					    }
				    }
				}
			}
            // Detail rows are removed before the header, using the same chr_id for both
            // statements.
            sql = " delete UNTAX_0_BILLENDREPORT_detail where main_id='"+retData.get("chr_id").toString()+"' ";       //删除子表信息
            dao.executeBySql(sql);
	   	    sql = " delete UNTAX_0_BILLENDREPORT where chr_id='"+retData.get("chr_id").toString() +"'";           //删除主表信息
            dao.executeBySql(sql);
		}catch (Exception err){
			err.printStackTrace();
			throw err;
		}
		return true;
	}
	// 判断区间是否已在挂失申请明细中出现
	@SuppressWarnings("unchecked")
	public boolean verdictcheckAreaIsUsed(String billType_id,String bill_bgn,String bill_end) throws Exception{
	// Returns true when either end of the range lies inside a non-deleted loss-application detail
	// range of that type. The bounds are embedded unquoted, so they compare as numbers. E.g.
	// 150–250 against a stored 200–300 gives true, because 250 lies inside. A stored 160–170 gives
	// false, because neither end lies inside it.
	try{
			String checkSql = " select * from  UNTAX_0_BILLINLOSSAPPLY_detail where UNTAX_BILLNAME_ID='"+billType_id+"' "+
		       "  and IS_DELETED = 0 "+
		       " and ("+bill_bgn+
		       "  between bgn_bill_no and end_bill_no "+
		       " or "+bill_end+
		       "  between bgn_bill_no and end_bill_no )";
	        List checkList = dao.findBySql(checkSql);
	        if(checkList!=null && checkList.size()>0){
	        	return true;
	        }
	}catch (Exception err){
		err.printStackTrace();
		throw err;
	}
	return false;
}
	
	
	/**
	 * Joins the given ranges into tableName under the caller's region code. Any exception yields
	 * false without being printed.
	 */
	@SuppressWarnings("unchecked")
	public boolean comebackBillList(String tableName,List billGuid,String en_id) throws Exception{
		try{
			UnTaxBillAreaVerdict.joinBillArea(tableName,billGuid,dao,getRgcodeByUserID(),en_id,null);
			return true;
		}catch (Exception err){
			return false;
		}
	}
	
	/**
	 * Looks the document up by CHR_CODE rather than chr_id, and returns true only when a
	 * non-deleted row exists. Errors are printed and give false.
	 */
	@SuppressWarnings("unchecked")
	public boolean findDataById(String chrid) throws Exception
	{
		try
		{
			String sql = "select CHR_CODE from UNTAX_0_BILLENDREPORT where CHR_CODE ='"+ chrid +"' and is_deleted=0";
			List data = dao.findBySql(sql);
			if(data != null && data.size() > 0){
				return true;
			}
		}catch (Exception err){
			err.printStackTrace();
		}
		return false;
	}
	
	/**
	 * The first query also returns the bill label and the usable term (billterm as canusedate),
	 * taken from a non-deleted accredit-print range of the same type that contains the detail's
	 * start number. If that yields nothing, a plain query without those columns is used. The text
	 * after "--" is an SQL line comment, so is_finance does not filter.
	 */
	@SuppressWarnings("unchecked")
	public List findDataListByName(String chrid) throws Exception
	{
		List data = null;
		try
		{
			String sql = " select A.CHR_ID, A.MAIN_ID ,A.UNTAX_BILLTYPE_ID,B.chr_code||' '||B.chr_name as untax_billname,A.BGN_BILL_NO,A.END_BILL_NO,A.STORE_NUM,A.REMARK,A.money,A.report_type,A.checked,B.bill_length ,B.strict,C.rg_code,C.en_id ,D.billterm as canusedate "
						+ "  from UNTAX_0_BILLENDREPORT_detail A ,UNTAX_BILLNAME B,UNTAX_0_BILLENDREPORT C,untax_billaccreditprint_detail D"
						+ " where A.MAIN_ID='"+chrid+"' and  A.is_deleted=0 "
						+ " and A.UNTAX_BILLType_ID = B.CHR_ID "
						+ " and A.main_id = c.chr_id "
						+ " and A.bgn_bill_no between d.bgn_bill_no and d.end_bill_no and d.is_deleted=0  " 
						+ " and A.untax_billtype_id = d.billtype_id --and d.is_finance=0";
			// A detail row with no matching print range drops out of the first query, which is why
			// the fallback exists.
			data = dao.findBySql(sql);
			if(data == null || data.size() == 0){
				sql = " select A.CHR_ID, A.MAIN_ID ,A.UNTAX_BILLTYPE_ID,A.BGN_BILL_NO,A.END_BILL_NO,A.STORE_NUM,A.REMARK,A.money,A.report_type,A.checked,B.bill_length ,B.strict,C.rg_code,C.en_id "
					+ "  from UNTAX_0_BILLENDREPORT_detail A ,UNTAX_BILLNAME B,UNTAX_0_BILLENDREPORT C " 
					+ " where A.MAIN_ID='"+chrid+"' and  A.is_deleted=0 "
					+ " and A.UNTAX_BILLtype_ID = B.CHR_ID " 
					+ " and A.main_id = c.chr_id ";
				data = dao.findBySql(sql);
			}
		}catch (Exception err){
			err.printStackTrace();
		}
		return data;
	}
	
	@SuppressWarnings("unchecked")
	// 将对象属性转成XMLData，键名转为小写
	private XMLData convertPOJOToMap(Object bgd) {
		XMLData xmlData = new XMLData();
		try {
			Map map = PropertyUtils.describe(bgd);
			if(!map.isEmpty() && map.size() > 0){
				Iterator it = map.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					xmlData.put(entry.getKey().toString().toLowerCase(), entry.getValue());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return xmlData;
	}
	
	@SuppressWarnings("unchecked")
	public List getUntax(String sql, String countSql) throws Exception {
		List data = new ArrayList();
		List rs = null;
		List count = null;
		int totalCount = 0;
		try {
			rs = dao.findBySql(sql);
			if(countSql != null && !countSql.equalsIgnoreCase("")){
				count = dao.findBySql(countSql);
				totalCount = Integer.valueOf(((HashMap)(count.get(0))).get("count(*)").toString()); 
			}
			data.add(0,"" + totalCount + "");
			data.add(1,rs);
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
	}
	
	/**
	 * nvl makes an empty table yield 1 rather than null. The value is returned as the text of the
	 * query result. Errors are printed and rethrown.
	 */
	public String QryMaxID() throws Exception 
	{
		String order_num = null; 
		List rs = null;
		try {
			String sql = "select nvl(max(order_num),0)+1 order_num from UNTAX_0_BILLENDREPORT";
			rs = dao.findBySql(sql);
			order_num = ((HashMap)(rs.get(0))).get("order_num").toString();
			return order_num;
		}catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	@SuppressWarnings("unchecked")
	public void unAudited(XMLData retData) throws Exception{
		String chr_id = (String)retData.get("chr_id");		
		String MoudleID = (String)retData.get("ModuleID");		
		String cSql = "select chr_id from UNTAX_0_BILLENDREPORT where chr_id='" + chr_id + "' and create_user='"+SessionUtil.getUserInfoContext().getUserID()+"'";
		String sSql_main = "";
		String endSql = "update UNTAX_0_BILLENDREPORT set isend=0 where CHR_ID ='" + retData.get("chr_id").toString()+"'"
		+ " and isend=1";
		
		// Only rows currently at isend=1 are reset, so a document that was never finished is left
		// as it is before the recall.
		dao.executeBySql(endSql);
		XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(MoudleID,"RECALL","UNTAX_0_BILLENDREPORT",chr_id,null,"退回");
		String sIsEnd = (String) xmlRtn.get("ISEND");
		sSql_main = " update UNTAX_0_BILLENDREPORT set  isEnd='"+ sIsEnd +"' where chr_id ='"+chr_id+"'";
		dao.executeBySql(sSql_main);
		
		//将区域更新掉
		String sql = "select b.chr_id,b.untax_billtype_id,b.bgn_bill_no,b.end_bill_no,a.en_id from UNTAX_0_BILLENDREPORT_detail b,UNTAX_0_BILLENDREPORT a where a.chr_id = b.main_id and "
			+" main_id = '"+retData.get("chr_id").toString()+"'";
		List inList = dao.findBySql(sql);
		for(int i = 0;i<inList.size();i++){
			XMLData mxData = (XMLData)inList.get(i);
			//根据域名检测是否已经使用过
			String tableNames1[] = {"untax_0_bill_state","untax_0_bill_state"};
			// getTwoArea searches untax_0_bill_state twice. The first pass takes numbers put on
			// sale but not distributed, the second takes distributed numbers; both require
			// reported and unused. Result index 0 and index 1 follow that order.
			String sqlWhere1 = " and putsale=1 and distribute =0 and report=1 and bill_type_id = '"+mxData.get("untax_billtype_id").toString()+"' and is_deleted= 0 and is_used=0";
			String sqlWhere2 = " and distribute =1 and report=1 and bill_type_id = '"+mxData.get("untax_billtype_id").toString()+"' and is_deleted= 0 and is_used=0";
		    List allList1 = UnTaxBillAreaVerdict.getTwoArea(Util.UIValueToDBValue(mxData.get("bgn_bill_no"),""), Util.UIValueToDBValue(mxData.get("end_bill_no"),""), tableNames1, sqlWhere1, sqlWhere2, dao);
		    List putsale_list = (List)allList1.get(0);
		    if(putsale_list != null && putsale_list.size()>0){
			    for(int ii = 0;ii<putsale_list.size();ii++){
			    	XMLData tempXMLData = (XMLData)putsale_list.get(ii);
			    	// BigInteger holds bill numbers longer than a long allows, and keeps the
			    	// step-by-one loop exact.
			    	BigInteger big_bgn = new BigInteger(Util.UIValueToDBValue(tempXMLData.get("bgn_bill_no"),""));
			    	BigInteger big_end = new BigInteger(Util.UIValueToDBValue(tempXMLData.get("end_bill_no"),""));
			    	IBS_BillInterface billInterface = (IBS_BillInterface)SessionUtil.getServerBean("UnTax.BillInterface_Service");
			    	// If the whole part passes the "unreport" check, its report state is cancelled
			    	// in one call over the full range. Otherwise numbers are cancelled one by one.
			    	if(billInterface.judgeBillNumberState(mxData.get("untax_billtype_id").toString() ,"",retData.get("en_id").toString(),"",big_bgn.toString(),big_end.toString(),"unreport")){
			    		mxData.put("bgn_bill_no",big_bgn);
						mxData.put("end_bill_no",big_end);
						List tempList = new ArrayList();
						tempList.add(mxData);
				        ((IBS_BillInterface)SessionUtil.getServerBean("UnTax.BillInterface_Service")).cancelBillDataState(tempList,"report");
			    	}
			    	else{
				    	// compareTo returns -1, 0 or 1, so the loop runs while big_bgn <= big_end.
				    	// E.g. 101 to 103 gives three single-number calls, for 101, 102 and 103.
				    	while(big_bgn.compareTo(big_end)!=1){
							mxData.put("bgn_bill_no",big_bgn);
							mxData.put("end_bill_no",big_bgn);
							List tempList = new ArrayList();
							tempList.add(mxData);
					        ((IBS_BillInterface)SessionUtil.getServerBean("UnTax.BillInterface_Service")).cancelBillDataState(tempList,"report");
					        big_bgn = big_bgn.add(new BigInteger("1"));
				    	}
					}
			    }
		    }
		    // The same handling for the distributed part returned at index 1.
		    putsale_list = (List)allList1.get(1);
		    if(putsale_list != null && putsale_list.size() > 0){
			    for(int ii = 0;ii<putsale_list.size();ii++){
			    	XMLData tempXMLData = (XMLData)putsale_list.get(ii);
			    	BigInteger big_bgn = new BigInteger(Util.UIValueToDBValue(tempXMLData.get("bgn_bill_no"),""));
			    	BigInteger big_end = new BigInteger(Util.UIValueToDBValue(tempXMLData.get("end_bill_no"),""));
			    	IBS_BillInterface billInterface = (IBS_BillInterface)SessionUtil.getServerBean("UnTax.BillInterface_Service");
			    	if(billInterface.judgeBillNumberState(mxData.get("untax_billtype_id").toString() ,"",retData.get("en_id").toString(),"",big_bgn.toString(),big_end.toString(),"unreport")){
			    		mxData.put("bgn_bill_no",big_bgn);
						mxData.put("end_bill_no",big_end);
						List tempList = new ArrayList();
						tempList.add(mxData);
				        ((IBS_BillInterface)SessionUtil.getServerBean("UnTax.BillInterface_Service")).cancelBillDataState(tempList,"report");
			    	}
			    	else{
				    	while(big_bgn.compareTo(big_end)!=1){
							mxData.put("bgn_bill_no",big_bgn);
							mxData.put("end_bill_no",big_bgn);
							List tempList = new ArrayList();
							tempList.add(mxData);
					        ((IBS_BillInterface)SessionUtil.getServerBean("UnTax.BillInterface_Service")).cancelBillDataState(tempList,"report");
					        big_bgn = big_bgn.add(new BigInteger("1"));
				    	}
					}
			    }
		    }
		}
	    
	}
	
	@SuppressWarnings("unchecked")
	public String unAudited(XMLData retData,int type) throws Exception{
		String chr_id = (String)retData.get("chr_id");		
		String MoudleID = (String)retData.get("ModuleID");		
		String cSql = null;
		String errorMsg = null;
				
		if( (type != 0) && (type != 1))
		{
			throw new Exception("撤销参数类型传递错误！");
		}
		
		if(0 == type)
		{
			cSql = "select chr_id as id  from UNTAX_0_BILLENDREPORT where chr_id='" + chr_id + "' and create_user='"+SessionUtil.getUserInfoContext().getUserID()+"'";
			errorMsg = "当前操作用户与制单人不一致,不能撤回！";
		}
		if(1 == type)
		{
			cSql = "select chr_id as id  from UNTAX_0_BILLENDREPORT where chr_id='" + chr_id + "' and audit_user='"+SessionUtil.getUserInfoContext().getUserID()+"'";
			errorMsg = "当前操作用户与审核人不一致,不能撤回！";
		}
		
		List data = dao.findBySql(cSql);
		if(data == null || data.size() == 0)
		{
			return errorMsg;
		}
		
		String sSql_main = "";
		// Besides resetting isend, this clears audit_user, so the document no longer counts as
		// audited by anyone.
		String endSql = "update UNTAX_0_BILLENDREPORT set isend=0 , audit_user= '' where CHR_ID ='" + retData.get("chr_id").toString()+"'"
		+ " and isend=1";
		
		dao.executeBySql(endSql);
		XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(MoudleID,"RECALL","UNTAX_0_BILLENDREPORT",chr_id,null,"退回");
		String sIsEnd = (String) xmlRtn.get("ISEND");
		sSql_main = " update UNTAX_0_BILLENDREPORT set  isEnd='"+ sIsEnd +"' where chr_id ='"+chr_id+"'";
		dao.executeBySql(sSql_main);
		
		//将区域更新掉
		String sql = "select b.chr_id,b.untax_billtype_id,b.bgn_bill_no,b.end_bill_no,a.en_id from UNTAX_0_BILLENDREPORT_detail b,UNTAX_0_BILLENDREPORT a where a.chr_id = b.main_id and "
			+" main_id = '"+retData.get("chr_id").toString()+"'";
		List inList = dao.findBySql(sql);
		for(int i = 0;i<inList.size();i++){
			XMLData mxData = (XMLData)inList.get(i);
			//根据域名检测是否已经使用过
			String tableNames1[] = {"untax_0_bill_state","untax_0_bill_state"};
			String sqlWhere1 = " and putsale=1 and distribute =0 and report=1 and bill_type_id = '"+mxData.get("untax_billtype_id").toString()+"' and is_deleted= 0 and is_used=0";
			String sqlWhere2 = " and distribute =1 and report=1 and bill_type_id = '"+mxData.get("untax_billtype_id").toString()+"' and is_deleted= 0 and is_used=0";
		    // Same split and per-range cancellation of the "report" state as in the one-argument
		    // unAudited.
		    List allList1 = UnTaxBillAreaVerdict.getTwoArea(Util.UIValueToDBValue(mxData.get("bgn_bill_no"),""), Util.UIValueToDBValue(mxData.get("end_bill_no"),""), tableNames1, sqlWhere1, sqlWhere2, dao);
		    List putsale_list = (List)allList1.get(0);
		    if(putsale_list != null && putsale_list.size()>0){
			    for(int ii = 0;ii<putsale_list.size();ii++){
			    	XMLData tempXMLData = (XMLData)putsale_list.get(ii);
			    	BigInteger big_bgn = new BigInteger(Util.UIValueToDBValue(tempXMLData.get("bgn_bill_no"),""));
			    	BigInteger big_end = new BigInteger(Util.UIValueToDBValue(tempXMLData.get("end_bill_no"),""));
			    	IBS_BillInterface billInterface = (IBS_BillInterface)SessionUtil.getServerBean("UnTax.BillInterface_Service");
			    	if(billInterface.judgeBillNumberState(mxData.get("untax_billtype_id").toString() ,"",retData.get("en_id").toString(),"",big_bgn.toString(),big_end.toString(),"unreport")){
			    		mxData.put("bgn_bill_no",big_bgn);
						mxData.put("end_bill_no",big_end);
						List tempList = new ArrayList();
						tempList.add(mxData);
				        ((IBS_BillInterface)SessionUtil.getServerBean("UnTax.BillInterface_Service")).cancelBillDataState(tempList,"report");
			    	}
			    	else{
				    	// Loop bound as above: inclusive of big_end, stepping by one.
				    	while(big_bgn.compareTo(big_end)!=1){
							mxData.put("bgn_bill_no",big_bgn);
							mxData.put("end_bill_no",big_bgn);
							List tempList = new ArrayList();
							tempList.add(mxData);
					        ((IBS_BillInterface)SessionUtil.getServerBean("UnTax.BillInterface_Service")).cancelBillDataState(tempList,"report");
					        big_bgn = big_bgn.add(new BigInteger("1"));
				    	}
					}
			    }
		    }
		    putsale_list = (List)allList1.get(1);
		    if(putsale_list != null && putsale_list.size() > 0){
			    for(int ii = 0;ii<putsale_list.size();ii++){
			    	XMLData tempXMLData = (XMLData)putsale_list.get(ii);
			    	BigInteger big_bgn = new BigInteger(Util.UIValueToDBValue(tempXMLData.get("bgn_bill_no"),""));
			    	BigInteger big_end = new BigInteger(Util.UIValueToDBValue(tempXMLData.get("end_bill_no"),""));
			    	IBS_BillInterface billInterface = (IBS_BillInterface)SessionUtil.getServerBean("UnTax.BillInterface_Service");
			    	if(billInterface.judgeBillNumberState(mxData.get("untax_billtype_id").toString() ,"",retData.get("en_id").toString(),"",big_bgn.toString(),big_end.toString(),"unreport")){
			    		mxData.put("bgn_bill_no",big_bgn);
						mxData.put("end_bill_no",big_end);
						List tempList = new ArrayList();
						tempList.add(mxData);
				        ((IBS_BillInterface)SessionUtil.getServerBean("UnTax.BillInterface_Service")).cancelBillDataState(tempList,"report");
			    	}
			    	else{
				    	while(big_bgn.compareTo(big_end)!=1){
							mxData.put("bgn_bill_no",big_bgn);
							mxData.put("end_bill_no",big_bgn);
							List tempList = new ArrayList();
							tempList.add(mxData);
					        ((IBS_BillInterface)SessionUtil.getServerBean("UnTax.BillInterface_Service")).cancelBillDataState(tempList,"report");
					        big_bgn = big_bgn.add(new BigInteger("1"));
				    	}
					}
			    }
		    }
		}
		
		return "true";
	}
	
	@SuppressWarnings("unchecked")
	public void Audited(XMLData retData) throws Exception
	{
		XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(retData.get("ModuleID").toString(),"NEXT","UNTAX_0_BILLENDREPORT",retData.get("chr_id").toString(), retData.get("en_id").toString(),"审核");
		
		//流程更新
		String sSql_main = "";		
		String sIsEnd = (String)xmlRtn.get("ISEND");
		String curUserId= SessionUtil.getUserInfoContext().getUserID() == null ? "" :SessionUtil.getUserInfoContext().getUserID();
		sSql_main = " update UNTAX_0_BILLENDREPORT set  audit_user = '"+curUserId+"', "+
				      "isEnd='"+ sIsEnd +"', latest_op_date='"+DateTimeUtils.getNowStrTime()+"' where chr_id ='"+retData.get("chr_id").toString()+"'";
		dao.executeBySql(sSql_main);
		
		String mxsql = "select b.chr_id,b.untax_billtype_id,b.bgn_bill_no,b.end_bill_no,a.en_id from UNTAX_0_BILLENDREPORT_detail b,UNTAX_0_BILLENDREPORT a where a.chr_id = b.main_id  and"
			+" main_id ='"+retData.get("chr_id").toString()+"' ";
		List mxList = dao.findBySql(mxsql);
		// Only when the flow has ended are the detail ranges closed as reported. Earlier steps
		// update the header alone.
		if(sIsEnd.equals("1") && mxList!=null)
		{
			for(int i = 0;i<mxList.size();i++){
				XMLData mxData = (XMLData)mxList.get(i);
				//根据域名检测是否已经使用过
				String tableNames1[] = {"untax_0_bill_state","untax_0_bill_state"};
				// First pass: numbers put on sale but not distributed, whatever their report flag.
				// Second pass: distributed numbers not yet reported. Both require unused numbers.
				String sqlWhere1 = " and putsale=1 and distribute = 0 and bill_type_id = '"+mxData.get("untax_billtype_id").toString()+"' and is_deleted= 0 and is_used=0";
				String sqlWhere2 = " and distribute =1 and report=0 and bill_type_id = '"+mxData.get("untax_billtype_id").toString()+"' and is_deleted= 0 and is_used=0";
			    List allList1 = UnTaxBillAreaVerdict.getTwoArea(Util.UIValueToDBValue(mxData.get("bgn_bill_no"),""), Util.UIValueToDBValue(mxData.get("end_bill_no"),""), tableNames1, sqlWhere1, sqlWhere2, dao);
			    List putsale_list = (List)allList1.get(0);
			    if(putsale_list != null && putsale_list.size()>0){
				    for(int ii = 0;ii<putsale_list.size();ii++){
				    	XMLData tempXMLData = (XMLData)putsale_list.get(ii);
				    	BigInteger big_bgn = new BigInteger(Util.UIValueToDBValue(tempXMLData.get("bgn_bill_no"),""));
				    	BigInteger big_end = new BigInteger(Util.UIValueToDBValue(tempXMLData.get("end_bill_no"),""));
				    	IBS_BillInterface billInterface = (IBS_BillInterface)SessionUtil.getServerBean("UnTax.BillInterface_Service");
				    	// When the whole part passes the "report" check, it is closed in one call.
				    	// Otherwise it is closed one number at a time by the loop below.
				    	if(  billInterface.judgeBillNumberState(mxData.get("untax_billtype_id").toString() ,"",retData.get("en_id").toString(),"",big_bgn.toString(),big_end.toString(),"report")){
				    		((IBS_BillInterface)SessionUtil.getServerBean("UnTax.BillInterface_Service")).ColseBillNumbersBySection(
								  mxData.get("untax_billtype_id").toString(), big_bgn.toString(), big_end.toString(), "report", mxData.get("en_id").toString(),null);
				    	}
				    	else{
					    	// Inclusive loop. E.g. 5 to 7 closes 5, 6 and 7 with three
					    	// single-number calls.
					    	while(big_bgn.compareTo(big_end)!=1){
					    		((IBS_BillInterface)SessionUtil.getServerBean("UnTax.BillInterface_Service")).ColseBillNumbersBySection(
								  mxData.get("untax_billtype_id").toString(), big_bgn.toString(), big_bgn.toString(), "report", mxData.get("en_id").toString(),null);
						        big_bgn = big_bgn.add(new BigInteger("1"));
				    	}
						}
				    }
			    }
			    // The same closing for the distributed part returned at index 1.
			    putsale_list = (List)allList1.get(1);
			    if(putsale_list != null && putsale_list.size() > 0){
				    for(int ii = 0;ii<putsale_list.size();ii++){
				    	XMLData tempXMLData = (XMLData)putsale_list.get(ii);
				    	BigInteger big_bgn = new BigInteger(Util.UIValueToDBValue(tempXMLData.get("bgn_bill_no"),""));
				    	BigInteger big_end = new BigInteger(Util.UIValueToDBValue(tempXMLData.get("end_bill_no"),""));
				    	IBS_BillInterface billInterface = (IBS_BillInterface)SessionUtil.getServerBean("UnTax.BillInterface_Service");
				    	if(billInterface.judgeBillNumberState(mxData.get("untax_billtype_id").toString() ,"",retData.get("en_id").toString(),"",big_bgn.toString(),big_end.toString(),"report")){
				    		((IBS_BillInterface)SessionUtil.getServerBean("UnTax.BillInterface_Service")).ColseBillNumbersBySection(
									  mxData.get("untax_billtype_id").toString(), big_bgn.toString(), big_end.toString(), "report", mxData.get("en_id").toString(),null);
				    	}
				    	else{
					    	while(big_bgn.compareTo(big_end)!=1){
					    		((IBS_BillInterface)SessionUtil.getServerBean("UnTax.BillInterface_Service")).ColseBillNumbersBySection(
								  mxData.get("untax_billtype_id").toString(), big_bgn.toString(), big_bgn.toString(), "report", mxData.get("en_id").toString(),null);
						        big_bgn = big_bgn.add(new BigInteger("1"));
					    	}
					}
				    }
			    }
			}
				        //处理区域
				   for(int j = 0;j<mxList.size();j++){
					   XMLData mxxm = (XMLData)mxList.get(j);
					   // Each detail range gets an area row with IS_USED 0 and IS_DELETED 0, under
					   // this document's key, the user's region code and retData's en_id.
					   String insql="insert into UNTAX_0_BILLENDREPORT_area (CHR_ID,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,EN_ID) values ('"+UUIDRandom.generate()+"'," +
				   		"'"+getRgcodeByUserID()+"'," +
				   		"'"+mxxm.get("untax_billtype_id").toString()+"'," +
				   		"'"+mxxm.get("bgn_bill_no").toString()+"'," +
				   		"'"+mxxm.get("end_bill_no").toString()+"'," +
				   		"'"+retData.get("chr_id").toString()+"',0,0," +
				   		"'"+retData.get("en_id").toString()+"')";
					   dao.executeBySql(insql);
					   // Copies the bill type under untax_billname_id, the key the joinBillArea
					   // call below reads from each row.
					   mxxm.put("untax_billname_id", mxxm.get("untax_billtype_id"));
				   }
				   // Joins the detail ranges into UNTAX_0_BILLENDREPORT_area for this region and
				   // en_id, after the inserts above.
				   UnTaxBillAreaVerdict.joinBillArea("UNTAX_0_BILLENDREPORT_area", mxList, dao, getRgcodeByUserID(), retData.get("en_id").toString(), null);
		}
	}//审核完成
	
	//退回的时候将其恢复
	@SuppressWarnings("unchecked")
	public boolean gobackDataThis(String tableName,List reponseList,String en_id) throws Exception{
		// For each row, passes its type, range and its own chr_id as main_id to
		// BS_BillPubManage_BO.gobackData under the user's region code. The first failure stops the
		// loop, leaving earlier rows already processed, and returns false.
		try{
			for(int i = 0;i<reponseList.size();i++){
				XMLData xmldata = (XMLData)reponseList.get(i);
				String billType_id = Util.UIValueToDBValue(xmldata.get("untax_billtype_id"),"");
				String bgn = Util.UIValueToDBValue(xmldata.get("bgn_bill_no"),"");
				String end = Util.UIValueToDBValue(xmldata.get("end_bill_no"),"");
				String main_id = Util.UIValueToDBValue(xmldata.get("chr_id"),"");
				BS_BillPubManage_BO.gobackData(getRgcodeByUserID(),billType_id,tableName,bgn,end,main_id,en_id,"",dao);
			}
			return true;
		}catch (Exception err){
			err.printStackTrace();
		}
		return false;
	}
	@SuppressWarnings("unchecked")
	public void gobackDataUpriver(List reponseList, String tableName,String en_id) {
		try{
		   UnTaxBillAreaVerdict.joinBillArea(tableName, reponseList, dao, getRgcodeByUserID(), en_id, null);
		}catch (Exception err){
			err.printStackTrace();
		}
	}
	
	@SuppressWarnings("unchecked")
	public void Back(XMLData retData) throws Exception{
		XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(retData.get("ModuleID").toString(),"BACK","UNTAX_0_BILLENDREPORT",retData.get("chr_id").toString(), retData.get("en_id").toString(),"退回");
		String sSql_main = "";		
		String sIsEnd = (String)xmlRtn.get("ISEND");
		sSql_main = " update UNTAX_0_BILLENDREPORT set  isEnd='"+ sIsEnd +"' where chr_id ='"+retData.get("chr_id").toString()+"'";
		dao.executeBySql(sSql_main);
	}
		
	/**
	 * Delegates to the workflow to read the pending task for the module.
	 */
	public XMLData getTask(String module_id) throws Exception{
		 return UnTaxWorkFlow.getTask(module_id);
	}
	
	@SuppressWarnings("unchecked")
	public XMLData findDataListByBillLength(String chrid) 
	{
		XMLData data = null;
		try
		{
			String sqlp = "select * from UNTAX_BILLNAME where chr_id ='"+chrid+"'";
			data = (XMLData) (dao.findBySql(sqlp).get(0));
		}catch (Exception err){
			err.printStackTrace();
		}
		return data;
	}
	
	@SuppressWarnings("unchecked")
	/*
	 * 用于显示分配区间和野走区间
	 */
	public List getAllAreaInfo(String rg_code,String billType_id,String tableName,String bgn,String end) throws Exception{
		List list_allAreaInfo = null;
		return list_allAreaInfo;
	}
	
	/**
	 * Returns rg_code1 from the first rg_user row of the current user, or "" when there is none.
	 * Only RuntimeException is caught, so other exceptions reach the caller.
	 */
	public String getRgcodeByUserID() throws Exception{
	      String str_rgcode ="";
	      try
	      {
	        String str_userid=SessionUtil.getUserInfoContext().getUserID();
	        String rgcode_sql="select rg_code1 from rg_user where chr_id='"+str_userid+"'";
	        List list_sel=dao.findBySql(rgcode_sql);
			if (list_sel!=null && list_sel.size()>0){
		    	for(int i=0;i<list_sel.size();i++){
		    		XMLData xmldata_sel=(XMLData)list_sel.get(i);
		    		str_rgcode=xmldata_sel.get("rg_code1").toString();
		    		break;
		    	 }
			}
		  }catch(RuntimeException e){
		     e.printStackTrace();
		   }
	     return  str_rgcode;
	}
	
	@SuppressWarnings("unchecked")
	public boolean verdictAreaIsUsed(String bgn ,String end,String chrid,String billType) throws Exception{
		try{
			String whereSql = " and main_id<>'"+chrid+"' "+
			  " and UNTAX_BILLTYPE_ID ='"+billType+"'  and is_deleted=0";
			return BS_BillPubManage_BO.verdictBillRefrain(bgn, end, "UNTAX_0_BILLENDREPORT_detail ", whereSql, dao);
		}catch (Exception err){
			 err.printStackTrace();
		}
		return false;
	}
	
	@SuppressWarnings("unchecked")
	public List findDataListByBillType(String chrid) 
	{
		List data = null;
		try
		{
			String sqlp = "select untax_billtype_id as untax_billname_id ,bgn_bill_no ,end_bill_no from UNTAX_0_BILLENDREPORT_detail where UNTAX_BILLType_ID ='"+chrid+"' and is_deleted=0";
			data = dao.findBySql(sqlp);
		}catch (Exception err){
			err.printStackTrace();
		}
		return data;
	}
	
	@SuppressWarnings("unchecked")
	public boolean getBillTypeNumIsUsed(String billType,String bgn,String end,String en_id,String mod_id) throws Exception{
		try{
			String sqlArea = BillCalcAreaView.findCanReportArea(billType, en_id, bgn, end, Util.UIValueToDBValue(mod_id, ""));
			List lstData = dao.findBySql(sqlArea);
			for(int i=0; lstData != null && i<lstData.size();i++){
				XMLData xmlDb = (XMLData)lstData.get(i);
				BigInteger bgn_Bill_no = new BigInteger(xmlDb.get("bgn_bill_no").toString());
				BigInteger end_Bill_no = new BigInteger(xmlDb.get("end_bill_no").toString());
				BigInteger bgnbillno = new BigInteger(bgn);
				BigInteger endbillno = new BigInteger(end);
				if(bgn_Bill_no.compareTo(bgnbillno) <=0 
						&& end_Bill_no.compareTo(endbillno) >= 0){
					return true;
				}
			}
		}catch (Exception err){
			err.printStackTrace();
		}
		return false;
	}
	
	/*
	 * 用于显示分配区间和野走区间
	 */
	@SuppressWarnings("unchecked")
	public List getAllAreaInfo(String rg_code,String en_id,String billType_id,String tableName,String bgn,String end) throws Exception{
		// The region passed on is the current user's from getRgcodeByUserID. Failures are printed
		// and return null.
		List list_allAreaInfo = null;
		try{
		    list_allAreaInfo = UnTaxBillAreaVerdict.getAllAreaInfo(this.getRgcodeByUserID(),billType_id,tableName,bgn,end,en_id,"",dao);
		}catch (Exception err){
			err.printStackTrace();
		}
		return list_allAreaInfo;
	}

	/**
	 * Returns the ien_id of the first row for the user, or null when there is no row. Errors are
	 * printed and rethrown.
	 */
	public String findEnByUserID(String userID) throws Exception {
		try{
			String ensql = "select * from untax_ienusermanage where user_id = '"+userID+"'";
			List enList = dao.findBySql(ensql);
			for(int i=0;i<enList.size();i++){
				XMLData enData = (XMLData)enList.get(i);
				return enData.get("ien_id").toString();
			}
		}catch (Exception err){
			err.printStackTrace();
			throw err;
		}
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public List getPeccancyNot(String en_id) throws Exception{
		List peccancyList = null; 
		try{
			String findPeccancyNotSql = "select * from untax_unitPeccancyNote a,UNTAX_0_BILLENDREPORT_detail b,UNTAX_0_BILLENDREPORT c" +
					" where a.main_id = b.chr_id and b.main_id=c.chr_id and c.en_id = '"+en_id+"'";
			peccancyList = dao.findBySql(findPeccancyNotSql);
		}catch (Exception err){
			err.printStackTrace();
			throw err;
		}
		return peccancyList;
	}

	/**
	 * Returns an AND fragment limiting chr_id to users who share at least one ien_id with the
	 * current user.
	 */
	public String getSearchConditon() {
		return "and chr_id in (select user_id from untax_ienusermanage c where exists (select null from untax_ienusermanage where ien_id=c.ien_id and user_id='"+SessionUtil.getUserInfoContext().getUserID()+"') )";
	}

	/**
	 * A non-empty result means the current user created the document.
	 */
	public List getPermission(String chr_id) throws Exception{
		String cSql = "select chr_id from UNTAX_0_BILLENDREPORT where chr_id='" + chr_id + "' and create_user='"+SessionUtil.getUserInfoContext().getUserID()+"'";
		return dao.findBySql(cSql);
	}
	/**
	 * 获取分隔符
	 */
	public String getUntaxPeccancyComment(){
		// Taken from the session parameter map when set, otherwise " ; ".
		if(SessionUtil.getParaMap().get("untax_peccancy_comment")!=null){
			return (String)SessionUtil.getParaMap().get("untax_peccancy_comment");
		}
		return  " ; ";
	}
	
}
