/*
 * Builds Oracle SQL text for paid collection receipts and runs it through the injected GeneralDAO,
 * returning the DAO's row list as it comes. getCollectionList starts from a base query limited to
 * the session's year and user. It appends one clause per filled filter key in the XMLData, then
 * wraps the query to apply the total-money range, attach a match count and cut one page.
 * getDetailList lists the item rows of one receipt, and getBillLength reads receipt number
 * lengths. setDao must be called before any query; each query method logs its SQL, and on failure
 * prints the SQL and rethrows.
 */
package com.milatec.untax.querystat.paydetailqry.bs;

import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.querystat.paydetailqry.ibs.IBS_PayDetailQry;

import java.util.List;

/**
 *0:查询即开即付业务数据
 */

public class BS_PayDetailQry_BO implements IBS_PayDetailQry {
	
	private GeneralDAO dao;

	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}
	
	/**
	 * Doubles each single quote so a value can sit inside a quoted SQL literal, e.g. it's becomes
	 * it''s; null stays null.
	 */
	private static String escapeQuote(Object value) {
		return value == null ? null : value.toString().replaceAll("'", "''");
	}
	
	/**
	 * 0:查询收费单信息
	 * @param xmlWhere
	 * @return 收费信息
	 * @throws Exception
	 */
	public List getCollectionList(XMLData xmlWhere) throws Exception	{
		String str_Sql = "";
		
		// Paging defaults to the first page of 50 rows when pageIndex or pageRows is absent; a
		// non-numeric value throws NumberFormatException.
		int iCurIndex = 1;
        int iRows = 50;

        if(xmlWhere.get("pageIndex") != null) {
            iCurIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
        }

        if(xmlWhere.get("pageRows") != null) {
            iRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
        }
        
        // The year is concatenated without quotes, so the predicate reads set_year=<year> with a
        // numeric literal.
        final String year = SessionUtil.getUserInfoContext().getSetYear();
        
        // These are an exclusive start and an inclusive end in row numbers: page 3 of 50 rows
        // gives iBgnNum 100 and iEndNum 150, selecting rows 101 to 150.
        int iBgnNum = iRows * (iCurIndex - 1) ;
        int iEndNum = iRows * (iCurIndex);

		try	{
			// The window runs over a constant order, so every row ties and the count equals the
			// total number of matches. It is computed in the wrapper below, after the money filter
			// and before the RowNum window cuts the page. The exists clause keeps only enterprises
			// linked to the session user.
			str_Sql = "select c.chr_id,\n" + 
			"       c.set_year,\n" + 
			"       c.rg_code,\n" + 
			"       c.create_user,\n" + 
			"       c.create_date,\n" + 
			"       c.lastest_op_user,\n" + 
			"       c.lastest_op_date,\n" + 
			"       c.billtype_id,\n" + 
			"       c.bill_no,\n" + 
			"       c.en_id,\n" + 
			"       c.consign_en_id,\n" + 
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
			"       (select sum(chargemoney) from untax_collectiondetail where main_id=c.chr_id) summoney\n" + 
			"  from untax_collection c where set_year="+year+" and payflag=1 and is_deleted=0 \n " + 
			"  and exists (select null from untax_ienusermanage where ien_id=c.en_id and user_id='"+escapeQuote((SessionUtil.getUserInfoContext()).getUserID())+"')\n";
			
			if (xmlWhere.get("main_id")!= null){	
	        	str_Sql = str_Sql + " and chr_id='"+escapeQuote(xmlWhere.get("main_id"))+"'\n"; 
			}
			
			// A receivetype of "0" or an empty value means all types, so no clause is added.
			if (xmlWhere.get("receivetype")!= null && !xmlWhere.get("receivetype").equals("0")&& !xmlWhere.get("receivetype").equals("")){	
	        	str_Sql = str_Sql + " and receivetype='"+escapeQuote(xmlWhere.get("receivetype"))+"'\n"; 
			}
			
			if (xmlWhere.get("printflag")!= null && !xmlWhere.get("printflag").equals("")){	
	        	str_Sql = str_Sql + " and printflag='"+escapeQuote(xmlWhere.get("printflag"))+"'\n"; 
			}
			
			if (xmlWhere.get("checkearne")!= null && !xmlWhere.get("checkearne").equals("")){	
	        	str_Sql = str_Sql + " and checkearne='"+escapeQuote(xmlWhere.get("checkearne"))+"'\n"; 
			}
			
			if (xmlWhere.get("billtype_id")!= null && !xmlWhere.get("billtype_id").equals("")){	
	        	str_Sql = str_Sql + " and billtype_id='"+escapeQuote(xmlWhere.get("billtype_id"))+"'\n"; 
			}
			
			if (xmlWhere.get("ien_id")!= null && !xmlWhere.get("ien_id").equals("")){	
	        	str_Sql = str_Sql + " and en_id='"+escapeQuote(xmlWhere.get("ien_id"))+"'\n"; 
			}
			
			// Keeps a receipt if any of its detail rows carries the item, without joining detail
			// rows that would repeat the receipt.
			if (xmlWhere.get("incitemid")!= null && !xmlWhere.get("incitemid").equals("")){	
				str_Sql = str_Sql + " and exists(select null from untax_collectiondetail \n"+
				" where main_id=c.chr_id and incitemid='"+escapeQuote(xmlWhere.get("incitemid"))+"')\n";
			}
			
			if (xmlWhere.get("pm_id")!= null && !xmlWhere.get("pm_id").equals("")){	
	        	str_Sql = str_Sql + " and pm_id='"+escapeQuote(xmlWhere.get("pm_id"))+"'\n"; 
			}
			
			// Payer and receiver match anywhere in the column through a %value% LIKE pattern.
			if (xmlWhere.get("payer") != null && !xmlWhere.get("payer").equals("") ) {
                str_Sql = str_Sql + " and payer like '%" + escapeQuote(xmlWhere.get("payer")) +"%' \n";
            }
			
			if (xmlWhere.get("receiver") != null && !xmlWhere.get("receiver").equals("") ) {
                str_Sql = str_Sql + " and receiver like '%" + escapeQuote(xmlWhere.get("receiver")) +"%' \n";
            }
			
			// The bill number range applies only when both keys are present: one empty side gives
			// a one-sided bound, and both empty add nothing. The bounds are quoted, so
			// flow_bill_no is compared as text.
			if (xmlWhere.get("bgnbillno") != null && xmlWhere.get("endbillno") != null ) {
				if (!xmlWhere.get("bgnbillno").equals("") && xmlWhere.get("endbillno").equals("")) {
					str_Sql = str_Sql + " and flow_bill_no >= '" + escapeQuote(xmlWhere.get("bgnbillno")) + "' \n";
				} else if (xmlWhere.get("bgnbillno").equals("") && !xmlWhere.get("endbillno").equals("")) {
					str_Sql = str_Sql + " and flow_bill_no <= '" + escapeQuote(xmlWhere.get("endbillno")) + "' \n";
				} else if (!xmlWhere.get("bgnbillno").equals("") && !xmlWhere.get("endbillno").equals("")) {
					str_Sql = str_Sql + " and flow_bill_no between '" + escapeQuote(xmlWhere.get("bgnbillno")) + "' and '"
        							  + escapeQuote(xmlWhere.get("endbillno")) + "'\n";
				}
			}
			
			// Both dates must be present and non-empty. They are compared as quoted literals.
			if (xmlWhere.get("bgndate") != null && xmlWhere.get("enddate") != null
					&& !xmlWhere.get("bgndate").equals("") && !xmlWhere.get("enddate").equals("")) {
				str_Sql = str_Sql + " and makedate between '" + escapeQuote(xmlWhere.get("bgndate")) + "' and '" 
								  + escapeQuote(xmlWhere.get("enddate")) + "'\n";
			}
			
			// summoney is an alias defined in the inner select, so its filter can only go in this
			// outer wrapper; where 1=1 lets each money clause begin with and.
			str_Sql = "select * from (select t.*, RowNum rn from (select count(*) over(order by 1) countnum, m.* from ( "+ str_Sql +") m where 1=1 ";
            //合计金额
			if (xmlWhere.get("bgnmoney") != null && xmlWhere.get("endmoney") != null ){
	        	// Unlike the other filters, the money keys are checked only for null, and both
	        	// bounds go in as quoted strings for the comparison with summoney.
	        	str_Sql = str_Sql + " and summoney between '"+escapeQuote(xmlWhere.get("bgnmoney"))+"' and '"
	        					  + escapeQuote(xmlWhere.get("endmoney"))+"'\n"; 
			} else if(xmlWhere.get("bgnmoney") != null){
				str_Sql = str_Sql + " and summoney >= '"+escapeQuote(xmlWhere.get("bgnmoney"))+"' \n"; 
			} else if(xmlWhere.get("endmoney") != null){
				str_Sql = str_Sql + " and summoney <= '"+escapeQuote(xmlWhere.get("endmoney"))+"' \n"; 
			}

			// RowNum in the middle query caps rows at iEndNum, and the outer rn test drops the
			// first iBgnNum. rn is aliased because RowNum itself cannot be tested with > in
			// Oracle.
			str_Sql = str_Sql + ") t where RowNum<="+String.valueOf(iEndNum)+") where rn>"+String.valueOf(iBgnNum);
			Log.debug(str_Sql);
			// Each returned row carries countnum, the total number of matches across all pages,
			// beside the receipt columns.
			return dao.findBySql(str_Sql);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
		}
	}
	
	/**
	 * 1:根据主表id,查询明细
	 * @param id
	 * @return 明细信息
	 * @throws Exception
	 */
	public List getDetailList(final String id) throws Exception {
		String str_Sql = "";
		try	{ 
			 // The inner join with untax_item adds item code and name; detail rows whose item is
			 // missing or deleted are left out.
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
			 " where  cd.incitemid=ui.chr_id " + 
			 "  	 and ui.is_deleted=0 " + 
			 "  	 and cd.main_id='"+ escapeQuote(id) +"'";
			
			Log.debug(str_Sql);
			return dao.findBySql(str_Sql);
		}catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
		}
	}
	
	/**
	 * 2:查询票据长度
	 * bill_length 票据长度,verify_length 随机校验码长度
	 * @return
	 * @throws Exception
	 */
	public List getBillLength() throws Exception {
		String str_Sql = "";
		
		try	{
			// Returns one row per non-deleted bill name, with bill_totallen as the full number
			// length including the verify code, e.g. 8 plus 4 gives 12.
			str_Sql = " select bill_length+verify_length bill_totallen,verify_length from untax_billname where is_deleted=0";
			Log.debug(str_Sql);
			return dao.findBySql(str_Sql);
		}catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
		}
	}
	
	
}
