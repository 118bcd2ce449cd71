/*
 * Keeps bill-destroy records: one main row in untax_billdestroy with detail rows of bill-number
 * ranges in untax_billdestroy_detail, and runs each change through an UnTaxWorkFlow step.
 * saveorUpdateKindData builds map-shaped rows from fresh UntaxBillendreport beans, stamps them
 * with session user, region and year, runs the workflow step, then writes the main row, the
 * details and the detail deletions. findDataByName builds a paged, status-filtered query and
 * returns the count and page through getUntax. Audited, unAudited and Back move a record through
 * the workflow and copy its ISEND flag back to the main row. Audited and unAudited also change the
 * state of the detail ranges through the bill-interface service bean.
 */
package com.milatec.untax.billoffsidemanage.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.billoffsidemanage.ibs.IBS_BillDestroy;
import com.milatec.untax.billpubmanage.bs.BS_BillPubManage_BO;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.UnTaxWorkFlow;
import com.milatec.untax.util.Util;
import com.milatec.untax.util.ibs.IBS_BillInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mappingfiles.untax.UntaxBillendreport;
import mappingfiles.untax.UntaxBillendreportDetail;

import org.apache.commons.beanutils.PropertyUtils;

public class BS_BillDestroy_BO implements IBS_BillDestroy {


	/**
	 * Set through setDao; every query and write goes through it, so it must be set before any data
	 * method is called.
	 */
	private GeneralDAO dao =null;
	/**
	 * Instance state written by saveorUpdateKindData on "add"; QryMaxID uses its own local of the
	 * same name.
	 */
	private String order_num = null;

	/**
	 * Put into each row map as table_name so the DAO knows which mapped class the row targets.
	 */
	private static final String UNTAX_BILLDESTROY_CLASS = "mappingfiles.untax.UntaxBilldestroy";
	private static final String UNTAX_BILLDESTROYDETAIL_CLASS = "mappingfiles.untax.UntaxBilldestroyDetail";

	public BS_BillDestroy_BO(){

	}

	public GeneralDAO getDao() {
		return dao;
	}

	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	/**
	 * Doubles single quotes so the value can sit inside a quoted SQL literal, e.g. O'Neil becomes
	 * O''Neil; null stays null.
	 */
	private static String sqlText(String value){
		return value == null ? null : value.replaceAll("'", "''");
	}

	/**
	 * method is "add", "mod" or "del"; list holds detail rows to save and ListDelRow holds detail
	 * rows to remove by chr_id; returns true or throws.
	 */
	public boolean saveorUpdateKindData(XMLData retData ,
			String method,
			List list,List ListDelRow) throws Exception {
		try{
			//业务表
			XMLData billData=convertPOJOToMap(new UntaxBillendreport());

			// Add gets a new id; mod and del reuse the guid from retData.
			String guid =  UUIDRandom.generate();
			if(method.equals("mod")||method.equals("del")){
				guid = (String)retData.get("guid");
			}

			billData.put("table_name",UNTAX_BILLDESTROY_CLASS);
			billData.put("setyear", SessionUtil.getUserInfoContext().getSetYear());

			billData.put("chrid", guid);
			billData.put("createdate", DateTimeUtils.getNowStrTime());
			billData.put("createUser", SessionUtil.getUserInfoContext().getUserID());
			// On mod the original creator and date are read back so they survive the save; if no
			// row is found, the current time and user stay.
			if(method.equals("mod")){
				List lstOld = dao.findBySql("select create_date,create_user from untax_billdestroy where chr_id=?", new Object[]{guid});
				if(lstOld != null && lstOld.size() > 0){
					billData.put("createdate", ((XMLData)lstOld.get(0)).get("create_date"));
					billData.put("createUser", ((XMLData)lstOld.get(0)).get("create_user"));
				}
			}
			billData.put("latestopdate", DateTimeUtils.getNowStrTime());
			billData.put("rgcode", SessionUtil.getUserInfoContext().getCurrRegion());
			billData.put("isdeleted", "0");
			billData.put("latestopuser", SessionUtil.getUserInfoContext().getUserID());

			billData.put("billserialno",retData.get("billserial_no"));
			billData.put("enid",retData.get("en_id"));
			billData.put("remark",retData.get("remark"));
			billData.put("ordernum",retData.get("order_num"));
			// These four call toString, so retData must carry consign_ename, consign_elead,
			// consign_ecall and monitorman, or a NullPointerException is thrown.
			billData.put("consignename",retData.get("consign_ename").toString());//经办人
			billData.put("consignelead",retData.get("consign_elead").toString());
			billData.put("consignecall",retData.get("consign_ecall").toString());//经办人电话
			billData.put("monitorman",retData.get("monitorman").toString());// 监销员

			// On add the order number from retData is replaced by the next number from QryMaxID.
			if(method.equals("add")){
				order_num = QryMaxID();
				billData.put("ordernum",order_num);
			}

			String RCID = null;
			String sIsEnd = null;
			XMLData xmlRtn = new XMLData();
			// Only add and mod run a workflow step; for any other method value xmlRtn stays empty,
			// so rcid and isend are stored as null.
			if(method.equals("add")){
				xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(retData.get("ModuleID").toString(), "INPUT", "UNTAX_BILLDESTROY",
						guid,retData.get("en_id").toString(),
				"新增");
			}else if(method.equals("mod")){
				xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(retData.get("ModuleID").toString(), "EDIT", "UNTAX_BILLDESTROY",
						guid,retData.get("en_id").toString(),
				"修改");
			}
			RCID=(String)xmlRtn.get("RCID");
			sIsEnd = (String)xmlRtn.get("ISEND");
			billData.put("rcid",RCID);
			billData.put("isend",sIsEnd);
			// The main row is written before the details, which point back to it through mainid.
			dao.saveorUpdate(billData);

			//循环保存
			for (int i=0;i<list.size();i++) {

				XMLData pData=convertPOJOToMap(new UntaxBillendreportDetail());
				XMLData lData = (XMLData) list.get(i);


				String guid_list = UUIDRandom.generate();
				// A detail row with a non-blank chr_id updates that row; a blank or missing one
				// becomes a new row with a fresh UUID.
				if(lData.get("chr_id")!=null&&!lData.get("chr_id").toString().equals("")){
					guid_list = lData.get("chr_id").toString();
				}

				pData.put("chrid",guid_list);//主键
				pData.put("mainid",guid);//主表ID
				pData.put("table_name",UNTAX_BILLDESTROYDETAIL_CLASS);
				pData.put("isdeleted", "0");


				// The second argument is the fallback given to Util.UIValueToDBValue: "0" for
				// numbers and counts, "" for text ids and remarks.
				pData.put("bgnbillno",Util.UIValueToDBValue(lData.get("bgn_bill_no"),"0"));
				pData.put("endbillno",Util.UIValueToDBValue(lData.get("end_bill_no"),"0"));
				pData.put("untaxbilltypeid",Util.UIValueToDBValue(lData.get("untax_billname_id"),""));
				pData.put("storenum",Util.UIValueToDBValue(lData.get("store_num"),"0"));
				pData.put("remark",Util.UIValueToDBValue(lData.get("remark"),""));
				dao.saveorUpdate(pData);
			}

			// Rows without a chr_id are skipped here, since they were never stored.
			for (int i=0;i<ListDelRow.size();i++){
				XMLData lData = (XMLData) ListDelRow.get(i);
				if(lData.get("chr_id")!=null&&!lData.get("chr_id").toString().equals("")){
					String sChr_id = lData.get("chr_id").toString();
					String sql=" delete from untax_billdestroy_detail a where a.chr_id='"+sChr_id+"' ";
					dao.executeBySql(sql);
				}
			}
		} catch (Exception e) {
			throw e;
		}
		return true;
	}


	/**
	 * 查询业务信息
	 */
	public List findDataByName(XMLData xmlWhere) throws Exception{

		List data =null;

		// pageRows defaults to 0, which makes the window id>0 and id<=0, so the page is empty
		// unless pageRows is supplied.
		int pageIndex = 1;
		int pageRows = 0;
		String ModuleID = null;
		String sStatus  = null;
		String sEn_id= "";
		String sBgnDate= "";
		String sEndDate= "";

		if (xmlWhere.get("pageIndex") != null) {
			pageIndex = Integer.parseInt(xmlWhere.get("pageIndex")
					.toString());
		}
		if (xmlWhere.get("pageRows") != null) {
			pageRows = Integer.parseInt(xmlWhere.get("pageRows")
					.toString());
		}

		if(xmlWhere.get("ModuleID") != null ){
			ModuleID = xmlWhere.get("ModuleID").toString();
		}

		if(xmlWhere.get("Status") != null){
			sStatus = xmlWhere.get("Status").toString();
		}

		// "000" stands for all the listed status codes, passed to getSqlWhere as one
		// pipe-separated set.
		if("000".equals(sStatus)){
			sStatus = "001|002|003|004|101|102|103";
		}

		String sWorkWhere=UnTaxWorkFlow.getSqlWhere(ModuleID, sStatus, "UNTAX_BILLDESTROY", "CHR_ID", "a");

		// rownum becomes column id, which the outer query pages on; the inner join to sys_user
		// adds create_username as code plus name and drops rows whose creator has no sys_user
		// match.
		String sql_p =" select rownum id,a.*,b.USER_CODE||' '||b.USER_NAME create_username  from untax_billdestroy a,sys_user b where IS_DELETED =0  and a.create_user=b.USER_ID "+sWorkWhere+" ";

		if(xmlWhere.get("en_id") != null){
			sEn_id = xmlWhere.get("en_id").toString();
			sql_p = sql_p + " and a.en_id='"+sEn_id+"' ";
		}
		// The date filter applies only when both bounds are given; it compares the first ten
		// characters of create_date as strings, with both ends included.
		if(xmlWhere.get("bgndate") != null && xmlWhere.get("enddate") != null){
			sBgnDate = xmlWhere.get("bgndate").toString();
			sEndDate = xmlWhere.get("enddate").toString();
			sql_p = sql_p +" and substr(A.CREATE_DATE,1,10) between '"+sqlText(sBgnDate)+"' and '"+sqlText(sEndDate)+"' ";
		}

		// Any mainsql text is appended as-is as extra conditions.
		sql_p = sql_p + Util.UIValueToDBValue(xmlWhere.get("mainsql"),"");

		// A page index of 0 is treated as the first page.
		if (pageIndex == 0){
			pageIndex = 1;
		}

		// For example pageIndex 3 and pageRows 20 give id>40 and id<=60, i.e. rows 41 to 60.
		String sql = "select p.* from ("+sql_p+" )"+" p"+" where p.id>"+(pageIndex-1)*pageRows+" and p.id<="+(pageIndex*pageRows)+" ";

		// Counts the unpaged query, so the total covers all matching rows.
		String countSql="select count(*) from ("+sql_p+" ) p";

		data=getUntax(sql, countSql);
		return data;
	}

	/**
	 * 删除业务信息
	 */
	public boolean deleteByName(XMLData retData) throws Exception{

		// The workflow DELETE step runs first; if it throws, no rows are deleted.
		try{  		
			UnTaxWorkFlow.DoWorkFlowSimply(retData.get("ModuleID").toString(), "DELETE", "UNTAX_BILLDESTROY",retData.get("chr_id").toString(),retData.get("en_id").toString(),"删除");
			String sql=null;
			//删除明细表
			sql =" delete untax_billdestroy_detail where main_id='"+retData.get("chr_id").toString()+"' ";
			dao.executeBySql(sql);

			//删除业务表
			sql = " delete untax_billdestroy where chr_id='"+retData.get("chr_id").toString()+"'";
			dao.executeBySql(sql);
		}catch(Exception err){
			System.out.println(err.toString());
			throw err;
		}
		return true;
	}


	/**
	 * 查询是否存在
	 */
	public boolean findDataById(String chrid) throws Exception{
		List data =null;
		try {
			// Matches on CHR_CODE, not on chr_id, and ignores rows marked deleted.
			String sql = "select CHR_CODE from untax_billdestroy where CHR_CODE ='"+sqlText(chrid)+"' and is_deleted=0";
			data = dao.findBySql(sql);
			if(data !=null && data.size()>0){
				return true;
			}else {
				return false;
			}
		}catch (Exception err) {
			throw err;
		}
	}



	public List findDataListByName(String chrid) throws Exception {

		List data =null;

		try{
			// Aliases untax_billtype_id as untax_billname_id, the key saveorUpdateKindData reads
			// when saving details.
			String sql="  select chr_id,main_id,t.untax_billtype_id as untax_billname_id ,t.bgn_bill_no,t.end_bill_no,t.store_num,t.remark from untax_billdestroy_detail t "
				+ "	where main_id ='"+chrid+"' ";
			data = dao.findBySql(sql);

		}catch(Exception err){
			err.printStackTrace();
			throw err;
		}
		return data;
	}

	//POJO转成XMLData
	private  XMLData convertPOJOToMap(Object bgd){

		XMLData xmlData = new XMLData();
		try {

			// PropertyUtils.describe returns all readable properties, including "class"; any
			// failure is printed and an empty or partial map is returned.
			Map map = PropertyUtils.describe(bgd);/*poj转map*/

			if (!map.isEmpty() && map.size() > 0) {  
				Iterator it = map.entrySet().iterator();
				while (it.hasNext()) {         
					Map.Entry entry = (Map.Entry)it.next();
					xmlData.put(entry.getKey().toString().toLowerCase(),entry.getValue()); /*强制数据小写*/
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return xmlData;
	}

	/**
	 * Returns a two-element list: index 0 is the total count as a string, index 1 is the rows from
	 * sql.
	 */
	public List getUntax(String sql, String countSql) throws Exception {

		List data = new ArrayList();
		List rs = null;
		List count = null;
		int totalCount = 0;

		try {

			rs = dao.findBySql(sql);
			// With no count query the total stays "0"; the count is read from a HashMap under the
			// key "count(*)".
			if ( countSql != null && ! countSql.equalsIgnoreCase("") ) {
				count = dao.findBySql(countSql);
				totalCount =Integer.valueOf(((HashMap)count.get(0)).get("count(*)").toString()).intValue();
			}
			data.add(0, totalCount+"");
			data.add(1, rs);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return data;
	}
	
	public String QryMaxID() throws Exception{
		String order_num = null;
		List rs = null;
		try {
			// nvl makes the first number 1 on an empty table; if the highest order_num is 41 the
			// result is "42".
			String sql = "select nvl(max(order_num),0)+1 order_num from untax_billdestroy";
			rs = dao.findBySql(sql);
			order_num = ((HashMap)rs.get(0)).get("order_num").toString();
			return order_num;
		}catch (Exception e) {
			e.printStackTrace();	
			throw e;
		}
		
	}

	public void Audited(XMLData retData) throws Exception {
		try{
		        // Advances the record one workflow step with "NEXT" and writes the returned ISEND
		        // to the main row.
		        XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(retData.get("ModuleID").toString(), "NEXT", "UNTAX_BILLDESTROY",retData.get("chr_id").toString(),retData.get("en_id").toString(),
							                "审核");
		        String sIsEnd = (String)xmlRtn.get("ISEND");			
		        String sSql_main = " update UNTAX_BILLDESTROY set  isEnd='"+sIsEnd+"' where chr_id ='"+retData.get("chr_id").toString()+"'";
			dao.executeBySql(sSql_main);
			
			/**
			 * 审核终止后－－相应发活票号段状态变为”已作废”
			 */
			String mxsql = "select b.chr_id,b.untax_billtype_id,b.bgn_bill_no,b.end_bill_no,a.en_id from untax_billdestroy_detail b,UNTAX_BILLDESTROY a "
				+" where a.chr_id = b.main_id  and main_id ='"+retData.get("chr_id").toString()+"' ";
			List mxList = dao.findBySql(mxsql);
			
			// Only when the workflow reports ISEND "1" is each detail range closed through
			// ColseBillNumbersBySection, using type "destoroy" and the current user.
			if(sIsEnd.equals("1") && mxList!=null){
				for(int i=0;i<mxList.size();i++){
					XMLData mxData = (XMLData)mxList.get(i);
					IBS_BillInterface billInterface = (IBS_BillInterface) SessionUtil.getServerBean("UnTax.BillInterface_Service");
					billInterface.ColseBillNumbersBySection(mxData.get("untax_billtype_id").toString(),mxData.get("bgn_bill_no").toString(),
							mxData.get("end_bill_no").toString(), "destoroy", mxData.get("en_id").toString(),
							SessionUtil.getUserInfoContext().getUserID());
				}
			}
			
		}catch(Exception  e){
			e.printStackTrace();
			throw e;
		}
	}

	public void unAudited(XMLData retData) throws Exception {
		String chr_id=(String)retData.get("chr_id");
		String MoudleID=(String)retData.get("ModuleID");
		// RECALL is called with a null en_id, and its ISEND is written back like in Audited.
		XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(MoudleID, "RECALL", "UNTAX_BILLDESTROY",chr_id,null,
		                "退回");
		String sIsEnd = (String)xmlRtn.get("ISEND");	
	        String sSql_main = " update UNTAX_BILLDESTROY set  isEnd='"+sIsEnd+"' where chr_id ='"+retData.get("chr_id").toString()+"'";
		dao.executeBySql(sSql_main);
		
		/**
		 * 反审核后－－相应发票号段状态变为”未用”
		 */
		String sql = "select b.chr_id,b.untax_billtype_id,b.bgn_bill_no,b.end_bill_no,a.en_id from untax_billdestroy_detail b,UNTAX_BILLDESTROY a "
			+" where a.chr_id = b.main_id and  main_id = '"+retData.get("chr_id").toString()+"'";
		List inList = dao.findBySql(sql);
		
		//取消已经作废的发票号段
		IBS_BillInterface billInterface = (IBS_BillInterface) SessionUtil.getServerBean("UnTax.BillInterface_Service");
		// The whole detail list is passed for cancellation whatever ISEND is now.
		billInterface.cancelBillDataState(inList,"destoroy");
	}
	
	public void Back(XMLData retData) throws Exception {
		
		// BACK only moves the workflow and updates isEnd; the bill ranges are not touched.
		XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(retData.get("ModuleID").toString(), "BACK", "UNTAX_BILLDESTROY",retData.get("chr_id").toString(),retData.get("en_id").toString(),
                "退回");
		String sIsEnd = (String)xmlRtn.get("ISEND");	
	        String sSql_main = " update UNTAX_BILLDESTROY set  isEnd='"+sIsEnd+"' where chr_id ='"+retData.get("chr_id").toString()+"'";
		dao.executeBySql(sSql_main);
		
	}

	public XMLData getTask(String module_id) throws Exception  {
		return UnTaxWorkFlow.getTask(module_id);
	}

	
	 public XMLData findDataListByBillLength(String chrid) {
		   
		 	XMLData data =null;
        
	        try {
	         String sqlp = "select * from UNTAX_BILLNAME where chr_id ='"+chrid+"'";
	         // Takes the first UNTAX_BILLNAME row; with no match get(0) throws, the error is
	         // printed and null is returned.
	         data = (XMLData)dao.findBySql(sqlp).get(0);
	         
	        } catch (Exception err) {

	         err.printStackTrace();

	        }

	        return data;
	    } 


	public List getAllAreaInfo(String rg_code, String billType_id,String tableName, String bgn, String end) throws Exception {

		List list_allAreaInfo=null;	

		
		return list_allAreaInfo;
	}
	

	public String getRgcodeByUserID() throws Exception {
		String str_rgcode="";
		try
		{
			String str_userid=SessionUtil.getUserInfoContext().getUserID();
			String rgcode_sql="select rg_code1 from rg_user where chr_id='"+str_userid+"'";
			List list_sel=dao.findBySql(rgcode_sql);
			// The loop breaks after the first row, so only the first row's rg_code1 is used; "" is
			// returned when there is no row or on a RuntimeException.
			if(list_sel!=null&&list_sel.size()>0)
			{
				for(int i=0;i<list_sel.size();i++)
				{
					XMLData xmldata_sel=(XMLData)list_sel.get(i);
					str_rgcode=xmldata_sel.get("rg_code1").toString();
					break;
				}
			}
			return str_rgcode;
		}
		catch(RuntimeException e)
		{
			e.printStackTrace();
			return str_rgcode;
		}
	}


	public boolean verdictAreaIsUsed(String bgn, String end, String chrid,String billType) throws Exception {
	        try{
	        	// Leaves out this record's own detail rows so they do not count as clashes, and
	        	// checks only the same bill type among undeleted rows; the overlap test is done by
	        	// verdictBillRefrain.
	        	String whereSql = " and chr_id  not in   ( select chr_id from untax_billdestroy_detail where main_id='"+chrid+"') "
	       				 	+" and UNTAX_BILLTYPE_ID ='"+billType+"'  and is_deleted=0";
	        	return BS_BillPubManage_BO.verdictBillRefrain(bgn,end,"untax_billdestroy_detail ",whereSql,dao);
	        }catch(Exception err){
	        	err.printStackTrace();
	        	throw err;
	        }
	}
	
	
	
	public List findDataListByBillType(String chrid) throws Exception {

		List data =null;

		try{
			// Same query as findDataListByName, but errors are printed and null is returned
			// instead of thrown.
			String sqlp="select chr_id,main_id,t.untax_billtype_id as untax_billname_id ,t.bgn_bill_no,t.end_bill_no,t.store_num,t.remark from untax_billdestroy_detail t "
				+ "	where main_id ='"+chrid+"' ";
			data = dao.findBySql(sqlp);

		}catch(Exception err){
			err.printStackTrace();
		}
		return data;
	}

	
	public boolean getBillTypeNumIsUsed(String billType_id, String bgn,String end,String en_id) throws Exception {
		   try {
				// Asks the bill service about the range using the current user's region from
				// getRgcodeByUserID; any exception gives false.
				IBS_BillInterface billInterface = (IBS_BillInterface) SessionUtil.getServerBean("UnTax.BillInterface_Service");
				return billInterface.judgeBillNumberState(billType_id,getRgcodeByUserID(), en_id, null, bgn, end,"destoroy");
			} catch (Exception err) {
				err.printStackTrace();
				return false;
			}
	}
}
