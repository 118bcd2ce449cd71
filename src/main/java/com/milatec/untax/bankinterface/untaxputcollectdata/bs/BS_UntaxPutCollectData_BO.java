/*
 * Builds paged Oracle queries for collection records, bill sale records and supply personnel, and
 * runs them through an injected GeneralDAO, returning its row lists. The list methods read paging
 * and filter values from an XMLData map, add one AND condition per filter that is present, and
 * wrap the result so only one page of numbered rows is returned. getDetailList, getBilluserList
 * and getBillLength load the rows behind a chosen record or the bill length settings. Quoted
 * values pass through escapeSql, and the session supplies the set year and user id.
 */
package com.milatec.untax.bankinterface.untaxputcollectdata.bs;

import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.bankinterface.untaxputcollectdata.ibs.IBS_UntaxPutCollectData;

import java.util.List;

public class BS_UntaxPutCollectData_BO implements IBS_UntaxPutCollectData{
    /**
     * Shared by all query methods and must be set through setDao before any of them runs.
     */
    private GeneralDAO dao;

    public BS_UntaxPutCollectData_BO() {
    }

    public void setDao(GeneralDAO dao) {
        this.dao = dao;
    }

    /* Doubles single quotes so a value can be placed inside an SQL string literal */
    private static String escapeSql(Object value) {
        return String.valueOf(value).replace("'", "''");
    }
    
	@Override
	public List getCollectionList(XMLData xmlWhere) throws Exception {
		String str_Sql = "";
		// Without pageIndex or pageRows the first page of 20 rows is read. A non-numeric value
		// makes Integer.parseInt throw before any SQL is built.
		int iCurIndex = 1;
		int iRows = 20;
		String receivetype = "";
		String bill_name = "";
		String en_id = "";
		String checkearne = "";
        if (xmlWhere.get("pageIndex") != null) iCurIndex = Integer.parseInt(xmlWhere.get("pageIndex") .toString());
        if (xmlWhere.get("pageRows") != null) iRows = Integer.parseInt(xmlWhere
                               .get("pageRows").toString());
        // checkearne drives the is_send filter below, where an empty value or "2" means no is_send
        // filter.
        if (xmlWhere.get("checkearne") != null) checkearne = xmlWhere.get("checkearne").toString();
		String year = SessionUtil.getUserInfoContext().getSetYear();
        /* 起始记录数  */
        int iBgnNum = iRows * (iCurIndex - 1);
        /* 结束记录数  */
        int iEndNum = iRows * iCurIndex;
		try {
			// Only printed, not erased, not deleted collections of the session year are read, and
			// en_name is looked up from ele_income_enterprise by consignee_en_id. Unlike the
			// get-side query, payflag, returnflag, eraseflag and lateflag come back as raw values.
			str_Sql = "select * from " + 
               "(select count(*) over(order by 1) countnum,rownum recno," +
               "c.chr_id,\n" + 
				"       c.set_year,\n" + 
				"       c.rg_code,\n" + 
				"       c.create_user,\n" + 
				"       c.create_date,\n" + 
				"       c.lastest_op_user,\n" + 
				"       c.lastest_op_date,\n" + 
				"       c.bill_no,\n" + 
				"       c.en_id,\n" + 
				"       c.pm_id,\n" + 
				"       c.cheque_no,\n" + 
				"       c.payer,\n" + 
				"       c.payeraccount,\n" + 
				"       c.payerbank,\n" + 
				"       c.makedate,\n" + 
				"       c.receiverid,\n" + 
				"       c.receiver,\n" + 
				"       c.payerid,\n" + 
				"       c.receiveraccount,\n" + 
				"       c.receiverbank,\n" + 
				"       decode(c.isconsign,1,'true','false') isconsign,\n" + 
				"       c.printflag,\n" + 
				"       c.inputername,\n" + 
				"       c.payflag,\n" + 
				"       c.returnflag,\n" + 
				"       c.eraseflag,\n" + 
				"       c.lateflag,\n" + 
				"       c.remark,\n" + 
				"       c.org_type,\n" + 
				"       c.belong_org,\n" + 
				"       c.receivetype,\n" + 
				"       (select chr_name from ele_income_enterprise where chr_id=c.consignee_en_id) en_name,\n" + 
				"       (select sum(chargemoney) from untax_collectiondetail where main_id=c.chr_id) summoney\n" + 
				"  from untax_collection c where set_year="+ year +"  and printflag =1 and eraseflag =0 and is_deleted=0 " +"\n ";            
			
			if (xmlWhere.get("main_id") != null) {
				str_Sql += " and chr_id='" + escapeSql(xmlWhere.get("main_id")) + "'\n" ;
			}
			if (xmlWhere.get("bgndate") != null && xmlWhere.get("enddate") != null) {
				// The time suffixes widen the range to whole days, so records printed at any time
				// on the end date still match. The filter is added only when both dates are given.
				str_Sql += " and printdate between '" + escapeSql(xmlWhere.get("bgndate").toString()) + " 00:00:00' and '" 
							 + escapeSql(xmlWhere.get("enddate").toString()) + " 23:59:59'\n" ;
			}	

			if (xmlWhere != null && xmlWhere.get("bill_no") != null && !xmlWhere.get("bill_no").toString().equals("")) {
				// bill_no is a prefix match, so an input of 12 matches every bill number starting
				// with 12. An empty string adds no condition.
				str_Sql += " and bill_no like '" + escapeSql(xmlWhere.get("bill_no").toString()) + "%'\n" ;
			}	

			if (xmlWhere != null && xmlWhere.get("consignee_en_id") != null) {
				str_Sql += " and consignee_en_id='" + escapeSql(xmlWhere.get("consignee_en_id")) + "'\n" ;
			}
			
			// For example, checkearne "1" adds is_send='1', while "2" returns rows whatever their
			// is_send value.
			if(checkearne !=null && !checkearne.equals("") && !checkearne.equals("2")) {
				str_Sql += " and is_send='" + escapeSql(checkearne) + "'\n";
			}
			if(bill_name !=null && !bill_name.equalsIgnoreCase("")){
				str_Sql += " and bill_name='" + escapeSql(bill_name) + "'\n";
			}

			if(en_id !=null && !en_id.equalsIgnoreCase("")) {
				str_Sql += " and en_id='" + escapeSql(en_id) + "'\n";
			}
                 
			// rownum is taken inside the subquery and filtered outside it because Oracle assigns
			// rownum as rows are returned. With pageIndex 3 and pageRows 20, iBgnNum is 40 and
			// iEndNum is 60, so rows 41 to 60 come back. countnum still holds the total filtered
			// count.
			str_Sql += " ) t where recno>" + String.valueOf(iBgnNum) +
                           " and recno<=" + String.valueOf(iEndNum);
            return dao.findBySql(str_Sql);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
		}
	}
	
	@Override
	public List getBilluser(XMLData xmlWhere) throws Exception {
		String str_Sql = "";
		int iCurIndex = 1;
		int iRows = 20;
		String checkearne = "";
        if (xmlWhere.get("pageIndex") != null) iCurIndex = Integer.parseInt(xmlWhere.get("pageIndex") .toString());
        if (xmlWhere.get("pageRows") != null) iRows = Integer.parseInt(xmlWhere
                               .get("pageRows").toString());
        if (xmlWhere.get("checkearne") != null) checkearne = xmlWhere.get("checkearne").toString();
		String year = SessionUtil.getUserInfoContext().getSetYear();
        /* 起始记录数  */
        int iBgnNum = iRows * (iCurIndex - 1);
        /* 结束记录数  */
        int iEndNum = iRows * iCurIndex;
		try {
		
			// Each sale header a is joined to its list rows b, so a header appears once per list
			// row. Only headers whose en_id is an ien_id in vw_untax_exc_banktoien are kept.
			str_Sql =" select * from (select count(*) over(order by 1) countnum,rownum recno, a.set_year,a.chr_id,a.rg_code,a.billserial_no, a.putsale_date,a.en_id,a.receiver,a.order_num, a.remark "+
							 " from UNTAX_0_BILLPUTSALE a,UNTAX_0_BILLPUTSALE_list b " +
							 " where set_year="+year+" "+
							 " and a.chr_id=b.main_id and a.is_deleted=0 " +
							 " and exists(select null from vw_untax_exc_banktoien where ien_id=a.en_id)";
			if (xmlWhere.get("main_id") != null) {
				str_Sql += " and a.chr_id='" + escapeSql(xmlWhere.get("main_id")) + "'\n" ;
			}
			if (xmlWhere.get("bgndate") != null && xmlWhere.get("enddate") != null) {
				// The dates are used as given here, without the time suffixes that
				// getCollectionList appends.
				str_Sql += " and putsale_date between '" + escapeSql(xmlWhere.get("bgndate").toString()) + "' and '" + escapeSql(xmlWhere.get("enddate").toString()) + "'\n" ;
			}	

			if (xmlWhere != null && xmlWhere.get("consignee_en_id") != null) {
				str_Sql += " and a.en_id='" + escapeSql(xmlWhere.get("consignee_en_id")) + "'\n" ;
			}
			
			if(checkearne !=null && !checkearne.equals("") && !checkearne.equals("2")) {
				str_Sql += " and is_send='" + escapeSql(checkearne) + "'\n";
			}
                 
			// This uses the same page window as getCollectionList, with recno above iBgnNum up to
			// iEndNum.
			str_Sql += " ) t where recno>" + String.valueOf(iBgnNum) +
                           " and recno<=" + String.valueOf(iEndNum);
            return dao.findBySql(str_Sql);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
		}
	}
	
	@Override
	public List getSupplyPersonnelList(XMLData xmldata) throws Exception {
		List rs = null;
        int iCurIndex = 1;
        int iRows = 20;
        String user_id  = "";
        String checkearne = "";
        String str_Sql = "";
        // This method reads the lowercase keys pageindex and pagerows. A key that is present but
        // holds null keeps the default.
        if (xmldata.containsKey("pageindex") && null != xmldata.get("pageindex")) {
            iCurIndex = Integer.parseInt(xmldata.get("pageindex").toString());
        }
        if (xmldata.containsKey("pagerows") && null != xmldata.get("pagerows")) {
            iRows = Integer.parseInt(xmldata.get("pagerows").toString());
        }

        if (xmldata.get("checkearne") != null) {
        	checkearne = xmldata.get("checkearne").toString();
        }
        /* 起始记录数  */
        int iBgnNum = iRows * (iCurIndex - 1);
        /* 结束记录数  */
        int iEndNum = iRows * iCurIndex; 
        StringBuffer sbfSql = new StringBuffer("select ");
            sbfSql.append(" t.* ");
        	sbfSql.append(" from(");
        	sbfSql.append("select count(*) over(order by 1) countnum, rownum id, t.chr_id,t.chr_name,t.isend ,t.rcid  ,t.payer ,t.payeraccount ");
        	sbfSql.append(",t.payerbank,t.supplytemplet_id,t.remark ,t.chr_code,t.gender,t.idcard_no,s.ien_id ");
        	sbfSql.append(",s.receiverbank,s.receiverid,s.receiver,s.receiveraccount,s.supplytempletinfo,s.supplymoney    ");
        	sbfSql.append(",s.is_batch,s.bgn_date,s.end_date  from untax_supplypersonnel t,untax_supplytemplet s where t.supplytemplet_id = s.chr_id and t.isend=1");
        	// Only personnel with isend = 1 are listed, and only when their templet's ien_id is
        	// managed by the session user in untax_ienusermanage.
        	sbfSql.append(" and s.ien_id in (select ien_id from untax_ienusermanage where user_id='"+ SessionUtil.getUserInfoContext().getUserID() +"')");
            
        str_Sql = sbfSql.toString(); 
        if (xmldata.get("bgndate") != null && xmldata.get("enddate") != null) {
			str_Sql += " and t.create_date between '" + escapeSql(xmldata.get("bgndate").toString()) + "' and '" + escapeSql(xmldata.get("enddate").toString()) + "'\n" ;
		}	

		if (xmldata != null && xmldata.get("consignee_en_id") != null) {
			str_Sql += " and s.ien_id='" + escapeSql(xmldata.get("consignee_en_id")) + "'\n" ;
		}
		
		if(checkearne !=null && !checkearne.equals("") && !checkearne.equals("2")) {
			str_Sql += " and t.is_send='" + escapeSql(checkearne) + "'\n";
		}
		
        
		// Here the row number is aliased id, and the outer alias t reuses the inner table alias.
		// The 1=1 lets both paging conditions start with and. For example, page 2 of 20 keeps ids
		// 21 to 40.
		str_Sql += " ) t where 1=1" + " and t.id>" + String.valueOf(iBgnNum) +
        " and t.id<=" + String.valueOf(iEndNum);
		// The SQL is built before this try block, so an exception thrown while reading the paging
		// values reaches the caller without the stack trace print. Unlike the other methods, the
		// statement is not printed on failure.
		try {
            rs = dao.findBySql(str_Sql);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		return rs;		
	}
	
	@Override
	public List getDetailList(String id) throws Exception {
		String str_Sql = "";
		try {
			// This runs the same detail query as the get-side getDetailList, keeping only details
			// whose untax_item row exists and is not deleted.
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
				" where  cd.incitemid=ui.chr_id   " +
				"\t and ui.is_deleted=0   " +
				"\t and cd.main_id='" + escapeSql(id) +"'";
            
			Log.debug(str_Sql);
			return dao.findBySql(str_Sql);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
		}
	}
	
	@Override
	public List getBilluserList(String id) throws Exception {
		String str_Sql = "";
		try {
			// Returns the non-deleted list rows of one bill sale header, the same table that
			// getBilluser joins on main_id.
			str_Sql = " select chr_id, main_id, untax_billname_id, untax_billprice_id, measure, muls, price, bgn_bill_no, end_bill_no, store_num, remark, is_deleted, money, " +
					  "booknum  from   UNTAX_0_BILLPUTSALE_list  where  is_deleted=0 and main_id='" + escapeSql(id) +"' ";
            
			Log.debug(str_Sql);
			return dao.findBySql(str_Sql);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
		}
	}

	@Override
	public List getBillLength() throws Exception {
		String str_Sql = "";
		try {
			// bill_totallen is bill_length plus verify_length, so 10 and 2 give 12. One row is
			// returned for each bill name that is not deleted.
			str_Sql = " select bill_length+verify_length bill_totallen,verify_length  from untax_billname where is_deleted=0";           
			Log.debug(str_Sql);
			return dao.findBySql(str_Sql);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
		}
	}
}
