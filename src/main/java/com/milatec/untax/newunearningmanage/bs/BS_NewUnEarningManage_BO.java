/*
 * Keeps refund records, a main row in untax_unearningmanage with detail lines in
 * untax_unearningmanage_detail, each tied to a collection record. It lists them with paging, reads
 * their detail lines, creates, edits, deletes, audits and marks them printed. Create, edit and
 * delete first pass the record through the workflow service's doBatchAllProcessReturnObj, then
 * write SQL through the shared GeneralDAO. They then have a BS_CheckDivide_BO built on the same
 * DAO recompute divide data. When the session parameter untax_inearnchooseout is "1", its rows go
 * to DataToGlInterface with the injected voucher service. Text values pass through sqlText and
 * numeric values through sqlNumber before being concatenated into SQL.
 */
package com.milatec.untax.newunearningmanage.bs;

import com.milatec.pf.ServiceFactory;
import com.milatec.pf.gl.interfaces.IVoucherService;
import com.milatec.pf.rule.FVoucherDTO;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.pf.workflow.dto.FWFLogDTO;
import com.milatec.pf.workflow.interfaces.IWorkFlowNew;
import com.milatec.untax.bankdataadmin.bs.BS_CheckDivide_BO;
import com.milatec.untax.newunearningmanage.ibs.IBS_NewUnEarningManage;
import com.milatec.untax.util.BackgroundUtil;
import com.milatec.untax.util.DataToGlInterface;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.UnTaxWorkFlow;
import com.milatec.untax.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BS_NewUnEarningManage_BO implements IBS_NewUnEarningManage {
	/**
	 * Shared by every query here and handed to each BS_CheckDivide_BO and DataToGlInterface this
	 * class creates. It stays null until setDao runs, so setDao must be called before any other
	 * method.
	 */
	private GeneralDAO dao = null; 
	/**
	 * Handed to each DataToGlInterface created here, so it must be set before any path that can
	 * post to the general ledger.
	 */
	private IVoucherService voucher;
	public void setVoucher(IVoucherService voucher) {
		this.voucher = voucher;
	}
    public GeneralDAO getDao() {
        return dao;
    }

    public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

    /**
     * Prepares a value for a single-quoted SQL literal by doubling every apostrophe, so a'b
     * becomes a''b and stays one literal. A null input returns null instead of a string.
     */
    private static String sqlText(Object value) {
        return value == null ? null : value.toString().replace("'", "''");
    }

    /**
     * Checks that the text parses as a double and returns it unchanged, so it can be placed
     * unquoted in SQL. For example "12.5" passes, while "12a" throws NumberFormatException and
     * null throws NullPointerException before the statement is built.
     */
    private static String sqlNumber(String value) {
        Double.parseDouble(value);
        return value;
    }
    
    /**
     * Takes the first element of the list BackgroundUtil returns for kind "IEN" and this guid. If
     * that list is empty, get(0) throws IndexOutOfBoundsException.
     */
    public XMLData getEnterPriseInfo(String guid){    	
    	return (XMLData) BackgroundUtil.getElementValue(dao, "IEN",guid).get(0);    	
    }
    
    /**
     * Builds one of two paged queries, chosen by where. "0" joins collections with their refunds,
     * filtered by workflow task rights, create date, payer, bill number prefix, enterprise and
     * print flag. "1" reads vw_untax_lastcollect_main rows with a positive charge amount. Both are
     * limited to the user's region and to consignee enterprises linked to the user in
     * untax_ienusermanage. where and xmlWhere must not be null. The result comes from getUntax.
     */
    public List findDataByName(int pageIndex,int pageRows,String date1,String date2,String incitemname,String payer
    		,com.milatec.pf.util.XMLData xmlWhere,String module_id,String status,String[] all_status,String where) throws Exception {
    	List data = null;
    	String str_date1 = "";
        String str_date2 = "";
        String str_incitemname = "";
        String str_payer = "";
        
        // The SQL uses these quote-doubled copies. The date strings are compared as text, so they
        // must be in yyyy-mm-dd form for the comparisons below to sort correctly.
        str_date1 = sqlText(date1);
        str_date2 = sqlText(date2);
        str_incitemname = sqlText(incitemname);
        str_payer = sqlText(payer);
        
    	// row_number, ordered by make date descending and then bill number, gives each row a
    	// 1-based id that the paging step filters on. summoney totals the refund's own detail
    	// money.
    	String sql_p ="  select row_number() over(order by c.makedate desc,c.bill_no) as id,a.chr_id,\n" +
    			"       c.set_year,\n" +
    			"       c.rg_code,\n" +
    			"       c.create_user,\n" +
    			"       a.create_date,\n" +
    			"       c.lastest_op_user,\n" +
    			"       c.lastest_op_date,\n" +
    			"       c.bill_no,\n" +
    			"       c.flow_bill_no,\n" +
    			"       c.consign_en_id,\n" +
    			"       c.consignee_en_id en_id,\n" +
    			"       c.pm_id,\n" +
    			"       c.cheque_no,\n" +
    			"       a.payer,\n" +
    			"       a.payeraccount,\n" +
    			"       a.payerbank,\n" +
    			"       c.makedate,\n" +
    			"       a.receiverid,\n" +
    			"       a.receiver,\n" +
    			"       c.payerid,\n" +
    			"       a.receiveraccount,\n" +
    			"       a.receiverbank,\n" +
    			"       decode(c.isconsign,1,'true','false') isconsign,\n" +
    			"       c.printflag,\n" +
    			"       c.inputername,\n" +
    			"       decode(c.payflag,1,'true','false') payflag,\n" +
    			"       decode(c.returnflag,1,'true','false') returnflag,\n" +
    			"       decode(c.eraseflag,1,'true','false') eraseflag,\n" +
    			"       decode(c.lateflag,1,'true','false') lateflag,\n" +
    			"       c.remark,\n" +
    			"       c.org_type,\n" +
    			"       c.belong_org,\n" +
    			"       a.collection,\n" +
    			"       c.receivetype,\n" +
    			"       a.stateflag,\n" +
    			"\t\t(select sum(money) from untax_unearningmanage_detail where main_id=a.chr_id) summoney\n" +
    			"  from untax_collection c ,untax_unearningmanage a" +
    			"  where  a.collection=c.chr_id  and ";
    	
    	// The fragment above ends with "and", so a condition must follow. Region comes from the
    	// session user through getRgcodeByUserID.
    	sql_p = sql_p + " a.rg_code='" + getRgcodeByUserID() + "' ";
    	sql_p = sql_p + " and c.consignee_en_id in (select ien_id from untax_ienusermanage where user_id='" + 
    			SessionUtil.getUserInfoContext().getUserID() + "' ) and ";
    	
    	// Mode "0" keeps only collections that have a refund row and appends the workflow rights
    	// clause for alias a on UNTAX_UNEARNINGMANAGE, so the list depends on the module, the
    	// status and the user's tasks.
    	if(where.equals("0"))
    	{
    		sql_p = sql_p + " c.chr_id in(select collection from untax_unearningmanage)";
    		sql_p = sql_p + UnTaxWorkFlow.getTaskWithRightBySql(module_id,status,all_status, "UNTAX_UNEARNINGMANAGE", "chr_id", "a");
    		// create_date is stored as date-time text. It is reduced to its yyyy-mm-dd part before
    		// comparing. Both bounds give an inclusive between, and a single bound gives an
    		// open-ended range.
    		if(str_date1 != null && !str_date1.equals("") && str_date2 != null   && !str_date2.equals("")){
        		sql_p = sql_p + "and to_char(to_date(a.create_date,'yyyy-mm-dd HH24:MI:SS'),'yyyy-mm-dd')  between  '" +str_date1 +"' and '" +str_date2 + "' ";
        	}else if (str_date1 != null && !str_date1.equals("")){
        		sql_p = sql_p + "and to_char(to_date(a.create_date,'yyyy-mm-dd HH24:MI:SS'),'yyyy-mm-dd')  >= '" +str_date1 +"' "; 
        	}else if (str_date2 != null && !str_date2.equals("")){
        		sql_p = sql_p + "and to_char(to_date(a.create_date,'yyyy-mm-dd HH24:MI:SS'),'yyyy-mm-dd')  <= '" +str_date2 +"' "; 
        	}
        	// The payer test checks the raw argument but inserts the escaped copy. Payer is
        	// matched as a substring on both sides, while the bill number below matches only as a
        	// prefix.
        	if(payer != null && !payer.equals("") ){
        		sql_p = sql_p + "and a.payer like '%" +str_payer + "%'";
        	}
        	if(xmlWhere.get("bill_no") != null && !xmlWhere.get("bill_no").equals("")){
            	sql_p = sql_p + "and a.bill_no like '" +sqlText(xmlWhere.get("bill_no")) + "%' ";
            }
        	if(xmlWhere.get("en_id") != null && !xmlWhere.get("en_id").equals("")){
            	sql_p = sql_p + " and c.consign_en_id='"+sqlText(xmlWhere.get("en_id"))+"'" ;
            }
        	if(xmlWhere.get("orderprint_flag") != null && !xmlWhere.get("orderprint_flag").equals("")){
            	sql_p = sql_p + " and a.orderprintflag='"+sqlText(xmlWhere.get("orderprint_flag"))+"'" ;
            }
    	}
    	else if(where.equals("1"))
    	{
    		//退费单
            sql_p = " select row_number() over(order by a.makedate desc,a.bill_no) as id, a.chr_id,a.collect_id,a.makedate,a.bill_no,a.consign_en_id,a.consignee_en_id, a.c_type falg,a.payer,a.inputername,a.chargemoney summoney " +
			" from vw_untax_lastcollect_main a where 1=1 and nvl(a.chargemoney,0) > 0 ";			
            // Mode "1" discards the query built above and starts a new one. Its make date is
            // compared directly, without the to_char conversion that mode "0" uses.
            sql_p = sql_p + " and a.rg_code='" + getRgcodeByUserID() + "' ";
			sql_p = sql_p + " and a.consignee_en_id in (select ien_id from untax_ienusermanage " +			
			" where user_id='" + SessionUtil.getUserInfoContext().getUserID() + "' )";	        
    		
    		if(str_date1 != null && !str_date1.equals("") && str_date2 != null   && !str_date2.equals("")){
    			sql_p = sql_p + " and a.makedate between '" +str_date1 +"' and '" +str_date2 + "' ";
        	}else if (str_date1 != null && !str_date1.equals("")){
        		sql_p = sql_p + " and a.makedate >= '" +str_date1 +"' "; 
        	}else if (str_date2 != null && !str_date2.equals("")){
        		sql_p = sql_p + " and a.makedate <= '" +str_date2 +"' "; 
        	}
        	if(payer != null && !payer.equals("") ){
        		sql_p = sql_p + " and a.payer like '%" +str_payer + "%'";
        	}
        	if(xmlWhere.get("bill_no") != null && !xmlWhere.get("bill_no").equals("")){
            	sql_p = sql_p + "and a.bill_no like '" +sqlText(xmlWhere.get("bill_no")) + "%' ";
            }
        	if(xmlWhere.get("en_id") != null && !xmlWhere.get("en_id").equals("")){
            	sql_p = sql_p + " and a.consign_en_id='"+sqlText(xmlWhere.get("en_id"))+"'" ;
            }
    	}
    	// Every mode other than "1" is wrapped to drop rows whose summoney is not above zero. Mode
    	// "1" already applies its own chargemoney > 0 filter.
    	if(!where.equals("1"))
    	   sql_p = "select * from (" + sql_p + ") where summoney > 0 ";
        // Page 0 is read as page 1. For example, page 3 with 20 rows per page keeps ids 41 through
        // 60, because 40 < id <= 60.
        if (pageIndex==0)
        {
        	pageIndex =1;
        }
    	String sql = "select p.* from ("+sql_p+" ) p" +
    			" where p.id>"+((pageIndex-1)*pageRows)+" and p.id<="+pageIndex*pageRows;
        // The count runs on the unpaged query, so the total covers all matches and not just the
        // current page.
        String countSql = "select count(*) from ("+sql_p+" ) p";
        data = getUntax(sql,countSql);
        return data;
    }
    
    /**
     * Returns a two-element list: index 0 holds the total count as a string and index 1 holds the
     * page rows. With a null or empty countSql the total stays "0". The count is read from the
     * first row's "count(*)" key. Failures are printed and rethrown.
     */
    public List getUntax(String sql,String countSql) throws Exception{
    	List data = new ArrayList();
    	List rs = null;
    	List count = null;
    	int totalCount = 0;
    	try {
    		rs = dao.findBySql(sql);
    		if(countSql!=null&&!countSql.equalsIgnoreCase("")){
    			count = dao.findBySql(countSql);
    			totalCount = Integer.valueOf(((HashMap)count.get(0)).get("count(*)").toString());
    		}
    		data.add(0,""+totalCount+"");
    		data.add(1,rs);
    	}
    	catch(Exception e){
    		e.printStackTrace();
			throw e;    		    		
    	}
    	return data;    	
    } 
    
    /**
     * Reads source collection lines from vw_untax_lastcollect_detail by main_id. chargemoney is
     * charged minus quit amount, with nulls as 0, so 100 and null give 100.
     */
    public List findDataListByName(String chrid,String flag,String where) throws Exception {
    	List list = null;
    	String str_Sql = "";
    	try
    	{    		
    		str_Sql = " select a.collect_id,a.chr_id,a.main_id,a.unititem_id,a.incitemid,a.measure," +
    				" a.chargenum,a.chargestandard,nvl(a.chg_lastin_money,0) - nvl(a.quit_lastin_money,0) chargemoney" +
    				" from vw_untax_lastcollect_detail a" +
    				" where main_id='" + sqlText(chrid) + "' ";
    		list = dao.findBySql(str_Sql);
    		return list;
    	}
    	catch(Exception err)
		{
			System.out.println(err.toString());
			throw err;
		}
    }
    /**
     * Same source lines, selected by collect_id. returnmoney is set to the same remaining amount
     * as chargemoney, so a new refund's lines begin at the full remaining value.
     */
    public List findNewEarningList(String chrid,String falg) throws Exception {
    	List list = null;
    	try
    	{    		
    		String str_Sql = "";
    		
    		str_Sql = " select a.collect_id,a.chr_id,a.main_id,a.unititem_id,a.incitemid,a.measure," +
    				" a.chargenum,a.chargestandard,nvl(a.chg_lastin_money,0) - nvl(a.quit_lastin_money,0) chargemoney," +
    				" nvl(a.chg_lastin_money,0) - nvl(a.quit_lastin_money,0) returnmoney from vw_untax_lastcollect_detail a" +
    				" where collect_id='" + sqlText(chrid) + "' ";
    		
    		list = dao.findBySql(str_Sql);
    		return list;
    	}
    	catch(Exception err)
		{
			System.out.println(err.toString());
			throw err;
		}
    }   
    /**
     * Pairs each source line of a collection with the existing refund line on the same
     * unititem_id. returnmoney is the stored refund money, with null as 0. Source lines with no
     * matching refund line drop out because of the inner join.
     */
    public List findNewEarningUpdateList(String collect_id,String chr_id,String flag) throws Exception {
    	List list = null;
    	try
    	{    		
    		String str_Sql = "";
    		
    		str_Sql = " select a.collect_id,a.chr_id,a.main_id,a.unititem_id,a.incitemid,a.measure," +
    				" a.chargenum,a.chargestandard," +
    				" nvl(a.chg_lastin_money,0) - nvl(a.quit_lastin_money,0) chargemoney," +
    				" nvl(b.money,0)  returnmoney " +
    				" from vw_untax_lastcollect_detail a,untax_unearningmanage_detail b " +
    				" where a.unititem_id = b.unititem_id and a.collect_id='" + sqlText(collect_id) + "' and b.main_id='"+sqlText(chr_id)+"' ";
    		list = dao.findBySql(str_Sql);
    		return list;
    	}
    	catch(Exception err)
		{
			System.out.println(err.toString());
			throw err;
		}
    }   
    /**
     * Lists one refund's stored lines with the item code and name from untax_item, skipping
     * deleted items. The line money is exposed as chargemoney.
     */
    public List findNewEarningMainList(String chrid) throws Exception {
    	List list = null;
    	try
    	{    		
    		String str_Sql = "  select cd.chr_id,\n" +
    				"     cd.main_id,\n" +
    				"     cd.iid incitemid,\n" +
    				"     ui.chr_code incitemcode,\n" +
    				"     ui.chr_name incitemname,\n" +
    				"     cd.measure,\n" +
    				"     cd.chargenum,\n" +
    				"     cd.chargestandard,\n" +
    				"     cd.money chargemoney,\n" +
    				"     cd.unititem_id\n" +
    				"  from untax_unearningmanage_detail cd,\n" +
    				"     untax_item ui\n" +
    				"  where cd.iid=ui.chr_id     and ui.is_deleted=0     and cd.main_id='"+sqlText(chrid)+"' ";
    		list = dao.findBySql(str_Sql);
    		return list;
    	}
    	catch(Exception err)
		{
			System.out.println(err.toString());
			throw err;
		}
    }
	/**
	 * Applies one workflow action to every record in list, each an XMLData with chr_id and
	 * receiverid. If the workflow has ended for a record, it gets a clearing number, its row and
	 * divide rows are marked ended, and divide output is built with state "3". If the workflow has
	 * not ended but the record was ended before, divide output is built with state "4" and every
	 * end and print mark is cleared.
	 */
	public void audit(List list, String moduleId, String type,
			String typeName, String tableName, String tableNameList) throws Exception 
	{
		try{
			List dtoList = new ArrayList();
			if (list != null && list.size()> 0)
			{
				for(int i=0;i<list.size();i++)
				{
					FVoucherDTO dto = new FVoucherDTO();
					XMLData data = (XMLData)list.get(i);
					dto.setVou_id(data.get("chr_id").toString());
					dtoList.add(dto);
				}
			}
			// A single batch call covers all records before the per-record loop, so the isEnd
			// checks below see the state after this action.
			IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil.getServerBean("sys.workFlowService");
			workFlow.doBatchAllProcessReturnObj(moduleId,
					SessionUtil.getUserInfoContext().getRoleID(), 
					type, typeName,
					
					DateTimeUtils.getNowStrDate(), "", tableName, tableNameList,
					dtoList, false, false, false);
            // One divide object is shared by all records. Its state and end flag are set again
            // before each getOutData call, so each record uses the values for its own branch.
            BS_CheckDivide_BO bo_CheckDivide = new BS_CheckDivide_BO();
            bo_CheckDivide.setDao(dao);
			for(int i=0;i<list.size();i++)
			{
				XMLData data = (XMLData)list.get(i);
				if(workFlow.isEnd(tableName.toUpperCase(),data.get("chr_id").toString())){//最后一级
					 /**
				     * 审核自动产生清算号
				     */
					String clearaccountid=data.get("receiverid").toString();
					String clearbankid=getClearBank(clearaccountid);
		        	Map billmap=new HashMap();
		        	billmap.put("cb_id", clearbankid);
		           String clearno=ServiceFactory.getBillTypeServices().getBillNo("372", billmap);
					// This update targets tableNameList, while the end check above used tableName,
					// upper-cased. Both are supplied by the caller.
					String sql=" update "+tableNameList+" set isend=1,checkdate='"
					  +DateTimeUtils.getNowStrDate()+"',clearno='"+clearno+"'"
					  +" where CHR_ID in ('"+sqlText(data.get("chr_id").toString())+"') ";
					dao.executeBySql(sql);
					//更新实征表订单
					 sql=" update untax_plandivide set isend=1,checkdate='"
					     +DateTimeUtils.getNowStrDate()+"' "
					     +" where collect_id in ('"+sqlText(data.get("chr_id").toString())+"') ";
					dao.executeBySql(sql);
					//审核数据入账
	                bo_CheckDivide.setState("3");
	                bo_CheckDivide.setIsEnd("1");
	                // Read once for each record. GL posting below happens only when it is "1";
	                // otherwise the divide rows are fetched and left unused.
	                String sInEarn=getInEarn_ChooseOut();
					List listout=bo_CheckDivide.getOutData(data.get("chr_id").toString());
					if (listout!=null&&listout.size()>0)
					{
						DataToGlInterface bo_DataToGl=new DataToGlInterface();
						bo_DataToGl.setDao(dao);
						bo_DataToGl.setVoucher(voucher);
						if (sInEarn.equals("1"))
				           bo_DataToGl.untaxDataToGl(listout);
					}					
				}
				else
				{
					// getIsEndType returns the stored isend. "1" marks a record that had reached
					// the end before this action, and only those are reversed here. Records never
					// ended are left as they are.
					String sIsEnd = getIsEndType(data.get("chr_id").toString());
					if ( sIsEnd.equals("1") ){
						bo_CheckDivide.setState("4");
						bo_CheckDivide.setIsEnd("0");
		                String sInEarn=getInEarn_ChooseOut();
						List listout=bo_CheckDivide.getOutData(data.get("chr_id").toString());
						if (listout!=null&&listout.size()>0)
						{
							DataToGlInterface bo_DataToGl=new DataToGlInterface();
							bo_DataToGl.setDao(dao);
							bo_DataToGl.setVoucher(voucher);
							if (sInEarn.equals("1"))
							   bo_DataToGl.untaxDataToGl(listout);													
						}
												
						// The end marks on the divide rows are cleared first. Then the refund's
						// end mark, check date and print flag and date are reset, so filters on
						// orderprint_flag treat it as unprinted.
						String sql=" update untax_plandivide set isend=0,checkdate=''  " +
								" where collect_id in ('"+sqlText(data.get("chr_id").toString())+"') ";
						dao.executeBySql(sql);
						//清空审核结束标记
						sql=" update untax_unearningmanage set  isEnd='0',checkdate='',orderprintflag=0, orderprintdate=''" +
								" where chr_id ='"+sqlText(data.get("chr_id").toString())+"' ";
						dao.executeBySql(sql);		
										
					}
				}
			}
        } catch (Exception err) {
            throw err;
        }

	}
	/**
	 * Deletes divide detail rows before their divide rows, because the subquery finds them through
	 * those parent rows, then clears the refund's end mark and check date. It returns true
	 * whenever no statement throws.
	 */
	public boolean UnCheckEarne( String sChr_Id) throws Exception {
		try 
		{
			String sql = null;
			
			sql = " delete from untax_plandivide_detail where main_id in( " +
					" select chr_id from untax_plandivide where collect_id='"+sqlText(sChr_Id)+"') ";
			dao.executeBySql(sql);
			
			sql = " delete from untax_plandivide where collect_id='"+sqlText(sChr_Id)+"' ";
			dao.executeBySql(sql);
			
		    sql = " update untax_unearningmanage set  isEnd='0',checkdate=''" +
				" where chr_id ='"+sqlText(sChr_Id)+"' ";			    
			dao.executeBySql(sql);						
			return true;
		}
		catch(Exception err)
		{
			System.out.println(err.toString());
			throw err;
		}
    }
	
	
	/**
	 * Loads one refund joined with its collection. Unlike findDataByName, summoney here totals the
	 * collection's own detail chargemoney. Returns an empty XMLData when nothing matches.
	 */
	public com.milatec.pf.util.XMLData getEditCollectionList(String chr_id) throws Exception
	{		
		XMLData retData = new XMLData();
		try
		{
			String str_sql = "  select rownum as id,a.chr_id,\n" +
				"       c.set_year,\n" +
				"       c.rg_code,\n" +
				"       c.create_user,\n" +
				"       c.create_date,\n" +
				"       c.lastest_op_user,\n" +
				"       c.lastest_op_date,\n" +
				"       c.bill_no,\n" +
				"       c.flow_bill_no,\n" +
				"       c.en_id,\n" +
				"       c.consign_en_id,\n" +
				"       c.consignee_en_id,\n" +
				"       c.pm_id,\n" +
				"       c.cheque_no,\n" +
				"       a.payer,\n" +
				"       a.payeraccount,\n" +
				"       a.payerbank,\n" +
				"       c.makedate,\n" +
				"       a.receiverid,\n" +
				"       a.receiver,\n" +
				"       c.payerid,\n" +
				"       a.receiveraccount,\n" +
				"       a.receiverbank,\n" +
				"       decode(c.isconsign,1,'true','false') isconsign,\n" +
				"       c.printflag,\n" +
				"       c.inputername,\n" +
				"       decode(c.payflag,1,'true','false') payflag,\n" +
				"       decode(c.returnflag,1,'true','false') returnflag,\n" +
				"       decode(c.eraseflag,1,'true','false') eraseflag,\n" +
				"       decode(c.lateflag,1,'true','false') lateflag,\n" +
				"       a.remark,\n" +
				"       c.org_type,\n" +
				"       c.belong_org,\n" +
				"       a.collection,\n" +
				"       c.RECEIVETYPE,\n" +
				"       a.stateflag,\n" +
				"\t\t(select sum(chargemoney) from untax_collectiondetail where main_id=c.chr_id) summoney\n" +
				"  from untax_collection c ,untax_unearningmanage a" +
				"  where a.chr_id='"+sqlText(chr_id)+"' and a.collection=c.chr_id ";
			
			List retList = dao.findBySql(str_sql);
			if(retList!=null && retList.size()>0)
			{
				retData = (XMLData)retList.get(0);
			}
			
			return retData;
		}
		catch(Exception err)
		{
			System.out.println("getEditCollectionList err :" + err.toString());
			throw err;
		}
	}
	/**
	 * Returns the first vw_untax_lastcollect_main row for the collect id, or an empty XMLData when
	 * there is none.
	 */
	public com.milatec.pf.util.XMLData getCollectionList(String chr_id,String falg) throws Exception
	{
		XMLData retData = new XMLData();
		String str_sql = "";
		
		try
		{
			str_sql = " select rownum as id,a.chr_id,a.collect_id,a.billtype_id, " +
					" a.bill_no,a.makedate,a.paydate,a.receiverid,a.receiver,a.receiveraccount," +
					" a.receiverbank,a.payerid,a.payer,a.payeraccount,a.payerbank,a.rg_code," +
					" decode(a.isconsign,1,'true','false') isconsign," +
					"a.receivetype,a.pm_id," +
					" a.inputername,a.cheque_no,a.en_id,a.consign_en_id,a.consignee_en_id," +
					" a.c_type,a.chargemoney " +
					" from vw_untax_lastcollect_main a" +
					" where collect_id = '" + sqlText(chr_id) + "' ";
			
			List retList = dao.findBySql(str_sql);
			if(retList!=null && retList.size()>0)
			{
				retData = (XMLData)retList.get(0);
			}
			return retData;
		}
		catch(Exception err)
		{
			System.out.println(""+err.toString());
			throw err;
		}
	}
	/**
	 * Removes one refund, with colldata providing chr_id, ModuleID, consign_en_id and bill_no.
	 * Divide output is posted with state "2", the workflow runs DELETE, and checkEarne reruns for
	 * this bill. Only after that are the detail lines and then the main row deleted. A missing key
	 * throws when toString is called on it.
	 */
	public void delCollectionData(XMLData colldata) throws Exception
	{
		try
		{
			String guidMain = (String)colldata.get("chr_id");
			BS_CheckDivide_BO bo_CheckDivide = new BS_CheckDivide_BO();
			bo_CheckDivide.setDao(dao);
			bo_CheckDivide.setState("2");
			bo_CheckDivide.setIsEnd("0");
            String sInEarn=getInEarn_ChooseOut();
			// The divide output is fetched while the refund rows still exist, since the lookup is
			// by the refund id.
			List  listout=bo_CheckDivide.getUnEarOutData(guidMain);
	        if (listout!=null&&listout.size()>0)
	        {
	            DataToGlInterface bo_DataToGl=new DataToGlInterface();
	            bo_DataToGl.setDao(dao);
	            bo_DataToGl.setVoucher(voucher);
                if (sInEarn.equals("1"))
                    bo_DataToGl.untaxDataToGl(listout);
	        }
			
			
			List dtoList = new ArrayList();
			FVoucherDTO dto = new FVoucherDTO();
			dto.setVou_id(guidMain);
			dtoList.add(dto);
			IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil.getServerBean("sys.workFlowService");
			workFlow.doBatchAllProcessReturnObj(colldata.get("ModuleID").toString(),SessionUtil.getUserInfoContext().getRoleID(),
					"DELETE", "删除",	DateTimeUtils.getNowStrDate(), "", "UNTAX_UNEARNINGMANAGE", "UNTAX_UNEARNINGMANAGE",
					dtoList, false, false, false);
			
			
			String del_sql = "";
			XMLData xmldata = new XMLData();
			// Here the enterprise passed as ien_id comes from consign_en_id, whereas the add and
			// update paths use en_id.
			xmldata.put("ien_id", colldata.get("consign_en_id").toString());
			xmldata.put("chr_id", guidMain);
			xmldata.put("bill_no", colldata.get("bill_no").toString());
			xmldata.put("state", "0");
			xmldata.put("type", "");
			xmldata.put("flag", "2");
			xmldata.put("isend", "0");
			bo_CheckDivide.setUnearFlag("1");
		    bo_CheckDivide.setDelZero("1");
		    bo_CheckDivide.setIsCase("1");
		    bo_CheckDivide.setRemark("退付删除");
			// checkEarne runs before the refund rows are deleted. Its returned list is not posted
			// on this path.
			bo_CheckDivide.checkEarne(xmldata);
			 
			// Detail lines are deleted before the main row, by main_id, so none are left pointing
			// at a missing refund.
			del_sql = " delete untax_unearningmanage_detail where main_id='"+sqlText(guidMain)+"' ";
			dao.executeBySql(del_sql);
			
			del_sql = " delete untax_unearningmanage where chr_id='"+sqlText(guidMain)+"' ";
			dao.executeBySql(del_sql);
			
		}
		catch(Exception err)
		{
			System.out.println("delCollectionData err :"+err.toString());
			throw err;
		}
	}
	/**
	 * Edits the refund whose id is colldata main_id. After the workflow EDIT step, the header
	 * fields are updated for rows with is_deleted=0. All detail lines are replaced from etaillist,
	 * and checkEarne reruns with its output posted when the switch is "1". Unlike the add path,
	 * lines with zero returnmoney are inserted too.
	 */
	public void updateCollectionData(XMLData colldata, List etaillist) throws Exception
	{
		try
		{	
			XMLData xmlTmp = null;
			String guidMain = (String)colldata.get("main_id");
			
			List dtoList = new ArrayList();
			FVoucherDTO dto = new FVoucherDTO();
			dto.setVou_id(guidMain);
			dtoList.add(dto);
			
			IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil.getServerBean("sys.workFlowService");
			workFlow.doBatchAllProcessReturnObj(colldata.get("ModuleID").toString(),SessionUtil.getUserInfoContext().getRoleID(),
					"EDIT", "修改",
					DateTimeUtils.getNowStrDate(), "", "UNTAX_UNEARNINGMANAGE", "UNTAX_UNEARNINGMANAGE",
					dtoList, false, false, false);
			
			
			
			String update_sql = "	update untax_unearningmanage set   payer='"+sqlText(colldata.get("payer").toString())+"'," +
					"	payeraccount='"+sqlText(colldata.get("payeraccount").toString())+"'," +
					"	payerbank='"+sqlText(colldata.get("payerbank").toString())+"', " +
					"  receiverid='"+sqlText(colldata.get("receiverid").toString())+"'," +
					"	receiver='"+sqlText(colldata.get("receiver").toString())+"'," +
					"	receiveraccount='"+sqlText(colldata.get("receiveraccount").toString())+"', " +
					"	remark='"+sqlText(colldata.get("remark").toString())+"', " +
					"  lastest_op_user='"+SessionUtil.getUserInfoContext().getUserID()+"', " +
			        "  lastest_op_date='"+DateTimeUtils.getNowStrTime()+"', " +
					"	receiverbank='"+sqlText(colldata.get("receiverbank").toString())+"' " +
					
					"	where chr_id= '"+sqlText(guidMain) +"' and is_deleted=0";
			
			dao.executeBySql(update_sql);
			
			
			
			
			
		    BS_CheckDivide_BO bo_CheckDivide = new BS_CheckDivide_BO();
		    bo_CheckDivide.setDao(dao);
			bo_CheckDivide.setState("2");
			bo_CheckDivide.setIsEnd("0");
            DataToGlInterface bo_DataToGl=new DataToGlInterface();
            bo_DataToGl.setDao(dao);
            bo_DataToGl.setVoucher(voucher);
            String sInEarn=getInEarn_ChooseOut();
			
			// Lines are replaced by delete-then-insert. Every edit gives each line a new UUID, and
			// collectlistid keeps the link to the source collection line's chr_id.
			String del_sql = "delete from untax_unearningmanage_detail where main_id='"+sqlText(guidMain)+"'";
			dao.executeBySql(del_sql);
			
			String unititem_id = "";
			
			for(int i=0;i<etaillist.size() && etaillist.size()>0;i++)
			{
				
				XMLData infodata = (XMLData)etaillist.get(i);
				unititem_id = "";
				
				// Maps enterprise and item to the unit-item link. A null result throws and stops
				// the loop, which can happen when there is no enabled, non-deleted link or no
				// untax_item row.
				xmlTmp = getIncItemInfo(colldata.get("en_id").toString(), infodata.get("incitemid").toString());
				if(xmlTmp==null || xmlTmp.get("unititem_id")==null)
				{
					throw new Exception("未找到单位项目关系ID！");
				}
				unititem_id = xmlTmp.get("unititem_id").toString();
				
				// measure and chargestandard are stored as quoted text, defaulting to "" through
				// UIValueToDBValue. chargenum and returnmoney must parse as numbers and are stored
				// unquoted.
				String list_sql = " insert into untax_unearningmanage_detail  (chr_id, main_id, iid, measure, chargenum, chargestandard,  " +
						" money,unititem_id,collectlistid)   values(   '"+UUIDRandom.generate()+"', '"+sqlText(guidMain)+"'," +
						"  '"+sqlText(infodata.get("incitemid").toString())+"', '"+sqlText(Util.UIValueToDBValue(infodata.get("measure"),""))+"'," +
						"  "+sqlNumber(infodata.get("chargenum").toString())+", '"+sqlText(Util.UIValueToDBValue(infodata.get("chargestandard"),""))+"'," +
						"  "+sqlNumber(infodata.get("returnmoney").toString())+",'"+sqlText(unititem_id)+"','"+sqlText(infodata.get("chr_id").toString())+"')";
				dao.executeBySql(list_sql);
			}
			xmlTmp = new XMLData();
			xmlTmp.put("ien_id",colldata.get("en_id").toString());
			xmlTmp.put("chr_id",guidMain);
			xmlTmp.put("bill_no",colldata.get("bill_no").toString());
			xmlTmp.put("flag","2");
			xmlTmp.put("type","");
			xmlTmp.put("state","0");
			xmlTmp.put("isend","0");
			bo_CheckDivide.setDelZero("1");
			bo_CheckDivide.setUnearMod("1");
			bo_CheckDivide.setRemark("退付修改");
			// checkEarne is called with the refund id, bill number and enterprise. The rows it
			// returns are posted only when the list is non-empty and the switch is "1".
			List listout=bo_CheckDivide.checkEarne(xmlTmp);
			if (listout!=null&&listout.size()>0&&sInEarn.equals("1"))
				bo_DataToGl.untaxDataToGl(listout);
		}
		catch(Exception err)
		{
			System.out.println(" updateCollectionData err: "+err.toString());
			throw err;
		}
		
	}
	/**
	 * Creates a refund with a new UUID for the collection named by colldata main_id. The workflow
	 * INPUT step runs first with that id. The main row is then inserted with isend '0' and
	 * is_deleted '0', the lines follow, and checkEarne reruns with its output posted when the
	 * switch is "1".
	 */
	public void addNewCollectionData(XMLData colldata, List etaillist,String module_id) throws Exception
	{
		try
		{
			String newchr_id = UUIDRandom.generate();
			String collection_id = (String)colldata.get("main_id");
			
			List dtoList = new ArrayList();
			FVoucherDTO dto = new FVoucherDTO();
			dto.setVou_id(newchr_id);
			dtoList.add(dto);
			IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil.getServerBean("sys.workFlowService");
			workFlow.doBatchAllProcessReturnObj(module_id,SessionUtil.getUserInfoContext().getRoleID(),
					"INPUT", "新增",
					DateTimeUtils.getNowStrDate(), "", "UNTAX_UNEARNINGMANAGE", "UNTAX_UNEARNINGMANAGE",
					dtoList, false, false, false);
			
			
			//添加主表数据
			String ear_sql = " insert into untax_unearningmanage " +
					" (set_year,chr_id,rg_code,create_user,create_date," +
					" lastest_op_user,lastest_op_date,is_deleted," +
					" payer,payeraccount,payerbank," +
					" receiverid,receiver,receiveraccount,receiverbank," +
					" isend,ien_id,rcid," +
					" bill_no,collection,stateflag,remark,consignee_en_id) values " +
					" ("+SessionUtil.getUserInfoContext().getSetYear()+"," +
					" '"+newchr_id+"', '"+getRgcodeByUserID()+"', " +
					" '"+SessionUtil.getUserInfoContext().getUserID()+"','"+DateTimeUtils.getNowStrTime()+"'," +
					" '"+SessionUtil.getUserInfoContext().getUserID()+"','"+DateTimeUtils.getNowStrTime()+"','0'," +
					" '"+sqlText(colldata.get("payer").toString())+"','"+sqlText(colldata.get("payeraccount").toString())+"','"+sqlText(colldata.get("payerbank").toString())+"'," +
					" '"+sqlText(colldata.get("receiverid").toString())+"','"+sqlText(colldata.get("receiver").toString())+"','"+sqlText(colldata.get("receiveraccount").toString())+"'," +
					" '"+sqlText(colldata.get("receiverbank").toString())+"',"	+
					" '0','"+sqlText(colldata.get("en_id").toString())+"','',"+
					" '"+sqlText(colldata.get("bill_no").toString())+"','"+sqlText(collection_id)+"', " +
					" '"+sqlText(colldata.get("stateflag").toString())+"'," +
					" '"+sqlText(colldata.get("remark").toString())+"'," +
					" '"+sqlText(colldata.get("consignee_en_id").toString())+"') ";
			dao.executeBySql(ear_sql);
			
			//添加从表 数据
			String unititem_id = "";
			XMLData XMLtmp = null;
			for(int i=0;i<etaillist.size() && etaillist.size()>0;i++)
			{
				unititem_id = "";
				XMLData infodata = (XMLData)etaillist.get(i);
				XMLtmp = getIncItemInfo(colldata.get("en_id").toString(), infodata.get("incitemid").toString());
				if(XMLtmp==null || XMLtmp.get("unititem_id")==null)
				{
					throw new Exception("未找到单位项目关系ID！");
				}
				unititem_id = XMLtmp.get("unititem_id").toString();
				
				// Only lines with a nonzero refund are inserted. "0" and "0.00" are skipped, while
				// "-5" is kept. Text that does not parse as a number throws NumberFormatException.
				double returnmoney = Double.parseDouble(infodata.get("returnmoney").toString());
				if (returnmoney!=0)
				{
					String list_sql = " insert into untax_unearningmanage_detail  (chr_id, main_id, iid, measure, chargenum, chargestandard," +
							" money,unititem_id,collectlistid)   values(   '"+UUIDRandom.generate()+"', '"+newchr_id+"'," +
							"  '"+sqlText(infodata.get("incitemid").toString())+"', '"+sqlText(Util.UIValueToDBValue(infodata.get("measure"),""))+"'," +
							"  "+sqlNumber(infodata.get("chargenum").toString())+", '"+sqlText(Util.UIValueToDBValue(infodata.get("chargestandard"),""))+"'," +
							"  "+sqlNumber(infodata.get("returnmoney").toString())+",'"+sqlText(unititem_id)+"','"+sqlText(Util.UIValueToDBValue(infodata.get("chr_id"),""))+"')";
					Log.debug(list_sql);
					dao.executeBySql(list_sql);
				
				}
			}
			 // No setState or setIsEnd call is made on this object before checkEarne, unlike the
			 // delete path.
			 BS_CheckDivide_BO bo_CheckDivide = new BS_CheckDivide_BO();
		     bo_CheckDivide.setDao(dao);
		     XMLData xmldata = new XMLData();
		     xmldata.put("ien_id", colldata.get("en_id").toString());
		     xmldata.put("chr_id", newchr_id);
		     xmldata.put("bill_no", colldata.get("bill_no").toString());	    
		     xmldata.put("state", "0");
		     xmldata.put("flag", "2");
		     xmldata.put("type", "");
		     xmldata.put("isend", "0");
		     bo_CheckDivide.setDelZero("1");
		     bo_CheckDivide.setUnearMod("1");
		     bo_CheckDivide.setRemark("退付新增");
             String sInEarn=getInEarn_ChooseOut();
			 List listout=bo_CheckDivide.checkEarne(xmldata);
		     if (listout!=null&&listout.size()>0&&sInEarn.equals("1"))
		     {
		          DataToGlInterface bo_DataToGl=new DataToGlInterface();
		          bo_DataToGl.setDao(dao);
			      bo_DataToGl.setVoucher(voucher);
			      bo_DataToGl.untaxDataToGl(listout);
		     }
		}
		catch(Exception err)
		{
			System.out.println("addNewCollectionData err: "+err.toString());
			throw err;
		}
		
	}
	

	//查询数量
	public XMLData getTask(String module_id) throws Exception {
        // Maps each workflow status code to its task count for the current user and role in this
        // module. A null result gives an empty XMLData, and a repeated status code keeps the last
        // count.
        XMLData data = new XMLData();
        List rs = null;
        try {
        	IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil
					.getServerBean("sys.workFlowService");
            rs = workFlow.getModuleAllTasksStatInfo(
                    SessionUtil.getUserInfoContext().getUserID(),
                    SessionUtil.getUserInfoContext().getRoleID(), module_id);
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
     * 根据id查询详细信息
     */
	public List getDetailList(String id) throws Exception {
		
		// Lists a collection's own lines from untax_collectiondetail, with item code and name,
		// skipping deleted items.
		String str_Sql = "";

		try {
		str_Sql = " select cd.chr_id,\n" +
			"        cd.main_id,\n" +
			"        cd.incitemid,\n" +
			"        ui.chr_code incitemcode,\n" +
			"        ui.chr_name incitemname,\n" +
			"        cd.measure,\n" +
			"        cd.chargenum,\n" +
			"        cd.chargestandard,\n" +
			"        cd.chargemoney\n" +
			" from   untax_collectiondetail cd,\n" +
			"        untax_item ui\n" +
			" where  cd.incitemid=ui.chr_id   \t and ui.is_deleted=0   \t and cd.main_id='"+sqlText(id)+"'";
		
		Log.debug(str_Sql);
		return dao.findBySql(str_Sql);
		}catch(Exception e)
		{
		e.printStackTrace();
		System.out.println("sSql : " + str_Sql);
		throw e;
		}
	}
	
	/**
	 * Returns the first enabled, non-deleted unit-item link as unititem_id, with its limits and
	 * fee standard type, and adds the item's measure. Returns null when there is no link, when the
	 * item row is missing, or when a query throws, in which case the exception is printed rather
	 * than rethrown.
	 */
	public XMLData getIncItemInfo(String ien_id,String incitem_id)
	{
		String sql = " select chr_id unititem_id,uplimit,lowlimit,feestandardtype \n" +
				" from untax_unit_item where ien_id='"+sqlText(ien_id)+"'\n" +
						" and item_id='"+sqlText(incitem_id)+"' and enabled=1 and is_deleted=0";
		try {
			List lstDb = dao.findBySql(sql);
			if(lstDb!=null && lstDb.size()>0)
			{
				XMLData xmlResult = (XMLData)lstDb.get(0);
			    sql ="select measure from untax_item where chr_id='"+sqlText(incitem_id)+"'";
			    lstDb = dao.findBySql(sql);
			    if(lstDb!=null && lstDb.size()>0)
			    {
			    	XMLData xmlTmp = (XMLData)lstDb.get(0);
			    	xmlResult.put("measure",xmlTmp.get("measure"));					    	
			    }
			    else
			    {
			    	return null;
			    }
				return xmlResult;
			}
			else
			{
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 根据用户id获取rgcode
	 */
	public String getRgcodeByUserID()throws Exception{
		// Returns rg_code1 from the first rg_user row for the session user, because the loop
		// breaks after one row. Returns an empty string when there is none.
		String str_rgcode = "";
		try	{
		/**
		通过登录用户获取rg_code
		*/
		String str_userid = SessionUtil.getUserInfoContext().getUserID();
		String rgcode_sql = "select rg_code1 from rg_user where chr_id='"+str_userid+"'";
		System.out.println("rgcode_sql -> "+rgcode_sql);
		List list_sel = dao.findBySql(rgcode_sql);
		if(list_sel!=null && list_sel.size()>0){
		for (int i=0;i<list_sel.size();i++){
		XMLData xmldata_sel = (XMLData)list_sel.get(i);
		str_rgcode = xmldata_sel.get("rg_code1").toString();
		break;
		}
		}
		return str_rgcode;
		}catch(Exception err)	{
		throw err;	}
	}
	
	/*
	 * 根据IEN编码 和项目 编码，获取单位项目关系数据
	 * 
	 * */
	public XMLData getMeasureInfo(String ien_id,String incitem_id){
		// Runs the same two queries as getIncItemInfo and gives the same results, including null
		// in the same cases.
		String sql = "select chr_id unititem_id,uplimit,lowlimit,feestandardtype \n" +
				" from untax_unit_item where ien_id='"+sqlText(ien_id)+"'\n" +
						" and item_id='"+sqlText(incitem_id)+"' and enabled=1 and is_deleted=0";
		try {
			List lstDb = dao.findBySql(sql);
			if(lstDb!=null && lstDb.size()>0)
			{
				XMLData xmlResult = (XMLData)lstDb.get(0);
			    sql ="select measure from untax_item where chr_id='"+sqlText(incitem_id)+"'";
			    lstDb = dao.findBySql(sql);
			    if(lstDb!=null && lstDb.size()>0)
			    {
			    	XMLData xmlTmp = (XMLData)lstDb.get(0);
			    	xmlResult.put("measure",xmlTmp.get("measure"));					    	
			    }
			    else
			    {
			    	return null;
			    }
				return xmlResult;
			}
			else
			{
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Gathers figures for a refund limit check on retData's enterprise and item. It returns the
	 * item name, the requested amount, the quota, and unEndMoney, the total still pending. The
	 * quota is -1 when there is no rating control row. Throws when the unit-item link is missing
	 * and returns null when the code lookup finds nothing.
	 */
	public XMLData QryCheckTallyCtrl(com.milatec.pf.util.XMLData retData) throws Exception
	{
		String sIen_id = "";
		String sItm_id = "";
		String sMethod = "";
		String sChr_id = "";
		String sUnitItem_Id = "";
		String sEn_Code = "";
		String sMk_Code = "";
		String sItm_name = "";
		
		double dbReturnMoney = 0;//退款金额
		double dbRatingMoney = 0;//控制定额
		double unEndMoney = 0;// 未审核退费单合计金额

		String sQuery = "";
		String sSql = "";
		String sSqTmp = "";
		
		List rs = null;
		XMLData xmlTmp = null;
		
		XMLData data = new XMLData();
		
		try
		{
			sIen_id = (String)retData.get("ien_id");
			sItm_id = (String)retData.get("itm_id");
			sMethod = Util.UIValueToDBValue(retData.get("method"),"");
			sChr_id = (String)retData.get("chr_id");
			dbReturnMoney = Double.parseDouble(retData.get("returnmoney").toString());
			
			xmlTmp = getIncItemInfo(sIen_id, sItm_id);
			if(xmlTmp==null || xmlTmp.get("unititem_id")==null)
			{
				throw new Exception("未找到单位项目关系ID！");
			}
			sUnitItem_Id = xmlTmp.get("unititem_id").toString();
			
			// Pending refunds are summed for this unit item, with null isend counted as pending.
			// Negative pending adjustments are then subtracted. For example, 300 in refunds and
			// -50 in adjustments give 300 - (-50) = 350.
			sSqTmp = " select nvl(sum(b.money),0) unendmoney from untax_unearningmanage a,untax_unearningmanage_detail b " +
					" where a.chr_id=b.main_id and b.unititem_id='"+sUnitItem_Id+"' " +
					" and (a.isend=0 or a.isend is null) and a.is_deleted=0 ";
			// In update mode the refund being edited is left out, so its stored amount is not
			// counted along with the new amount the caller passes.
			if(sMethod!=null && sMethod.equals("update"))
			{
				sSqTmp = sSqTmp + " and a.chr_id<>'"+sqlText(sChr_id)+"' ";
			}
			sSqTmp = " ( "+sSqTmp + " ) a, ";
			sSqTmp = sSqTmp + " (select nvl(sum(b.chargemoney), 0) unendmoney "
					+ " from untax_earningadjust a, untax_earningadjustdetail b "
					+ " where a.chr_id = b.main_id "
					+ " and b.unititem_id = '"+sUnitItem_Id+"' "
					+ " and (a.isend = 0 or a.isend is null) "
					+ " and a.is_deleted = 0 and b.chargemoney < 0) b ";
			
			sSqTmp = " select  a.unendmoney - b.unendmoney unendmoney from "+sSqTmp+" ";
			
			rs = dao.findBySql(sSqTmp);
			if(rs!=null && rs.size()>0)
			{
				XMLData xmlEndMoney = (XMLData)rs.get(0);
				unEndMoney = Double.parseDouble(xmlEndMoney.get("unendmoney").toString());
			}
			else
			{
				return null;
			}
			
			// Resolves the unit item to enterprise and money-kind codes, which key
			// vw_untax_ratingctrl. The outer joins keep rows with a missing item, but
			// ien.en_id=en.chr_id is an inner join, so an enterprise that doesn't resolve returns
			// null.
			sQuery = " select en.chr_code en_code,mk.chr_code mk_code, " +
					" ien.chr_code ien_code,ien.chr_name ien_name, itm.chr_code itm_code,itm.chr_name itm_name" +
					" from untax_unit_item uit,ele_income_enterprise ien,ele_enterprise en, " +
					" ele_money_kind mk,untax_item itm where uit.ien_id=ien.chr_id(+)" +
					" and uit.mk_id=mk.chr_id(+) " +
					" and uit.item_id=itm.chr_id(+) and uit.is_deleted=0 " +
					" and ien.en_id=en.chr_id and uit.chr_id='"+sUnitItem_Id+"' ";//获取编码值
			
			rs = dao.findBySql(sQuery);
			if(rs!=null && rs.size()>0)
			{
				XMLData xmlResult = (XMLData)rs.get(0);
				sEn_Code = Util.UIValueToDBValue(xmlResult.get("en_code"),"");
				sMk_Code = Util.UIValueToDBValue(xmlResult.get("mk_code"),"");
				sItm_name = Util.UIValueToDBValue(xmlResult.get("itm_name"),"");
				
				sSql = " select * from vw_untax_ratingctrl a where en_code='"+sqlText(sEn_Code)+"' " +
						" and mk_code='"+sqlText(sMk_Code)+"' ";
				
				rs = dao.findBySql(sSql);
				
				if(rs!=null && rs.size()>0)
				{
					xmlTmp = (XMLData)rs.get(0);
					dbRatingMoney = Double.parseDouble(xmlTmp.get("ratingmoney").toString());
				}
				else //定额未控制时直接根据数据判断
				{
					// -1 tells the caller there is no quota for this enterprise and money kind.
					dbRatingMoney = -1;
				}
				
			}
			else
			{
				return null;
			}
			data.put("item_name", sItm_name);
			data.put("dbReturnMoney", String.valueOf(dbReturnMoney));
			data.put("dbRatingMoney", String.valueOf(dbRatingMoney));
			data.put("unEndMoney", String.valueOf(unEndMoney));			
			return data;			
		}
		catch(Exception err)
		{
			throw err;
		}
	}
	
	/**
	 * Reads the session switch that gates every GL posting here. An absent value counts as "0", so
	 * nothing is posted.
	 */
	public String getInEarn_ChooseOut() throws Exception
    { 
       String  inearn_chooseout = "";
       inearn_chooseout =(String) SessionUtil.getParaMap().get("untax_inearnchooseout");
       if (inearn_chooseout==null)
          inearn_chooseout="0";
       return inearn_chooseout;
    }
	
	//是否审核码
	  public String getIsEndType(String chr_id) throws Exception
	    { 
	       // Returns the refund's isend, with null read as 0, or an empty string when the refund
	       // does not exist. An empty string never equals "1".
	       String sSql = "";
	       String id  = "";
	       List rs = null;
	       try
	       {
	    	  sSql = " select nvl(isend,0) isend from untax_unearningmanage a  where  a.chr_id = '" +
	    	  sqlText(chr_id) +  "' ";
	    	 
	          rs = dao.findBySql(sSql);
	          if(rs!=null && rs.size()>0)
	          {
	        	  id = ((HashMap) rs.get(0)).get("isend").toString();	        	  
	          }
		      return id;
	       }
	       catch (Exception err) {
	            System.out.println("sSql : " + sSql);
	            throw err;
	     }
	    
	 }
	  /**
	    * 获取清算银行
	    */
	   public  String getClearBank(String clearaccountid) throws Exception
	   { 
	      // Finds the bank of a clearing account, both non-deleted, taking the first match.
	      // Returns an empty string when none is found.
	      String sSql = "";
	      String id  = "";
	      List rs = null;
	      try
	      {        
	           sSql = " select b.chr_id from vw_clearbankaccount a, vw_clearbank b where a.bank_id = b.chr_id and a.is_deleted = 0 and b.is_deleted = 0" +
	          		" and a.chr_id = '"+sqlText(clearaccountid)+"' ";
	         rs = dao.findBySql(sSql);
	         if(rs!=null && rs.size()>0)
	         {
	       	  id = ((HashMap) rs.get(0)).get("chr_id").toString();	        	  
	         }
	         return id;
	      }
	      catch (Exception err) {
	         throw err;
	      }
	   
	  }

	   
	   /**
	    * Stamps each listed refund, by chr_id, with the current time and orderprintflag=1. An
	    * empty list changes nothing.
	    */
	   public void PrinitOrder(List data) throws Exception
	   {
		   String sql=null;
		   String guidMain = null;
		   try
		   {
			   for (int i= 0;i<data.size();i++)
			   {
	             XMLData xmlDb=(XMLData)data.get(i);
	             guidMain = xmlDb.get("chr_id").toString();
	             sql=" update untax_unearningmanage set orderprintdate='"
	            	 +DateTimeUtils.getNowStrTime()+"',orderprintflag=1"
	             	 +" where chr_id='"+sqlText(guidMain)+"'";
	             dao.executeBySql(sql); 
			   }

		   }
		   catch(Exception err)
		   {
			   throw err;
		   }
	   }
	   
	   /**
	    * Returns true when any detail line of the refund has a gl_vou_relation row keyed by
	    * bill_detail_id. Returns false when none does or when the DAO returns null.
	    */
	   public boolean qryCheckTally(com.milatec.pf.util.XMLData retData) throws Exception
		{	   
		   boolean flg = false;
		   		
			try
			{				
				List rs = null;   
				String sChr_Id = "";
				String sSql = "";
				
					sChr_Id = (String)retData.get("chr_id");	
					sSql =	" select 1 from untax_unearningmanage_detail a where main_id='" +
							sqlText(sChr_Id) + "' " +
							" and exists(select 1 from gl_vou_relation b where a.chr_id=b.bill_detail_id)" ;
								
					rs = dao.findBySql(sSql);
					if(rs!=null)
					{
						if(rs.size()>0)
						{
							flg =true;
						}
						else
						{
							flg = false;
						}
					}					
					return flg;
			}
			catch(Exception err)
			{
				throw err;
			}
			
		}
	   
	   /***
	     * 是否存在未审核的调整单或退付单
	     * @param sCollect_Id 实征表单据编号
	     */
		public String getIsUnEarUnAuditData(String sCollect_Id) throws Exception {
			// The adjustment check runs first, so "-1" wins when both kinds are pending. "-2"
			// means only a refund is pending and "0" means neither is. Unlike QryCheckTallyCtrl,
			// isend = 0 here does not match rows whose isend is null.
			List rs = null;
			String sSql = "";
			try {
				// 是否存在调整业务未提交
				sSql = " select 1 from untax_earningadjust a  where  a.collection = '"
						+ sqlText(sCollect_Id) + "' and a.isend = 0 ";
				rs = dao.findBySql(sSql);
				if (rs != null && rs.size() > 0) {
					return "-1";
				}
				// 是否存在退付业务未提交
				sSql = " select 1 from untax_unearningmanage a  where  a.collection = '"
					       + sqlText(sCollect_Id)
					       + "' and a.isend = 0 ";
			    rs = dao.findBySql(sSql);
			    if (rs != null && rs.size() > 0) {
				     return "-2";
			    }
				return "0";
			} catch (Exception err) {
				throw err;
			}
		}
}
