/*
 * Serves paged, filtered lists of collection headers and of three bill-record tables: final
 * reports, losses and destructions. It also serves their detail lines and the bill-length
 * settings, all by building Oracle SQL strings for the injected GeneralDAO. The four list methods
 * share one shape: read the page and filter values from the XMLData, build a base query limited to
 * the session's set year, append the optional conditions, then wrap the result in a rownum window.
 * Each header list has a detail method that takes the header chr_id and matches it against
 * main_id. setDao must run first, since every query uses dao.
 */
package com.milatec.untax.bankinterface.bankputcollectdata.bs;

import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.bankinterface.bankputcollectdata.ibs.IBS_BankPutCollectionData;

import java.util.List;

public class BS_BankPutCollectionData_BO  implements IBS_BankPutCollectionData
{
	
	/**
	 * Injected through setDao; every method dereferences it, so it must be set before use.
	 */
	private GeneralDAO dao; 

		public void setDao(GeneralDAO dao) {
			this.dao = dao;
		}

	/**
	 * Doubles each single quote for use inside a '...' literal, e.g. ab'c becomes ab''c; null
	 * becomes an empty string.
	 */
	private static String escape(String value) {
		return value == null ? "" : value.replaceAll("'", "''");
	}

	/**
	   * 获得收缴信息列表
	   * @param xmlWhere XMLData 各种查询条件
	   * @throws Exception 服务器错误
	   * @return List
	   */
	  public List getCollectionList(XMLData xmlWhere) throws Exception
	  {
		  String str_Sql = "";
		  // Defaults to page 1 of 50 rows when pageIndex or pageRows is absent. These values are
		  // parsed before the try block, so non-numeric text throws NumberFormatException without
		  // printing SQL.
		  int iCurIndex = 1;
		  int iRows = 50;
		  String receivetype = "";
		  String bill_name = "";
		  String en_id = "";
		  String checkearne = "";
		 if (xmlWhere.get("pageIndex") != null) {
		      iCurIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
		    }
		    if (xmlWhere.get("pageRows") != null) {
		      iRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
		    }
		    
		  if(xmlWhere.get("receivetype")!=null)receivetype = xmlWhere.get("receivetype").toString();
		  if(xmlWhere.get("checkearne")!=null)checkearne =xmlWhere.get("checkearne").toString();
		  String year =SessionUtil.getUserInfoContext().getSetYear();
		    // With pageIndex 3 and pageRows 50 the bounds are 100 and 150, so the window below
		    // keeps recno 101 to 150. With pageIndex 1 they are 0 and 50.
		    int iBgnNum = iRows * (iCurIndex - 1);
		    int iEndNum = iRows * iCurIndex;

		    try {
		      // Only rows with payflag=1, printflag=1 and is_deleted=0 are listed. Unlike the
		      // other list, the flags come back as raw values, and only isconsign becomes
		      // 'true'/'false'. countnum is the count of rows passing the whole WHERE clause,
		      // before the page bounds wrapped around it below.
		      str_Sql = "select count(*) over(order by 1) countnum,c.chr_id,\n"
		                + "       c.set_year,\n"
		                + "       c.rg_code,\n"
		                + "       c.create_user,\n"
		                + "       c.create_date,\n"
		                + "       c.lastest_op_user,\n"
		                + "       c.lastest_op_date,\n"
		                + "       c.bill_no,\n"
		                + "       c.en_id,\n"
		                + "       c.pm_id,\n"
		                + "       c.cheque_no,\n"
		                + "       c.payer,\n"
		                + "       c.payeraccount,\n"
		                + "       c.payerbank,\n"
		                + "       c.makedate,\n"
		                + "       c.receiverid,\n"
		                + "       c.receiver,\n"
		                + "       c.payerid,\n"
		                + "       c.receiveraccount,\n"
		                + "       c.receiverbank,\n"
		                + "       decode(c.isconsign,1,'true','false') isconsign,\n"
		                + "       c.printflag,\n"
		                + "       c.inputername,\n"
		                + "       c.payflag,\n"
		                + "       c.returnflag,\n"
		                + "       c.eraseflag,\n"
		                + "       c.lateflag,\n"
		                + "       c.remark,\n"
		                + "       c.org_type,\n"
		                + "       c.belong_org,\n"
		                + "       c.receivetype,\n"
		                + "       (select sum(chargemoney) from bank_collectiondetail where main_id=c.chr_id) summoney\n"
		                + "  from bank_collection c where set_year="+year+" and payflag=1 "
		                + " and printflag =1"+" and is_deleted=0 \n"+" ";
		      
		
				// When main_id is given, the list narrows to that single header.
				if (xmlWhere.get("main_id") != null)
		      {
		        str_Sql += " and chr_id=\'" + escape(String.valueOf(xmlWhere.get("main_id"))) + "\'" +
		            "\n";
		      }									 			  
				// The date range applies only when both bgndate and enddate are present; one alone
				// is ignored. makedate is compared with the quoted strings as given, and both ends
				// are inclusive.
				if ((xmlWhere.get("bgndate") != null) &&
			          (xmlWhere.get("enddate") != null))
			      {
			        str_Sql += " and makedate " +
			            "between \'" + escape(xmlWhere.get("bgndate").toString()) + "\' and " +
			            "\'" + escape(xmlWhere.get("enddate").toString()) + "\'" +
			            "\n";
			      }
				// A receivetype of "0" or empty means no receivetype filter; any other value must
				// match exactly.
				if (receivetype !=null     && 
				      !receivetype.equalsIgnoreCase("0") &&
				      !receivetype.equalsIgnoreCase(""))
				  {
				    str_Sql += " and receivetype=\'" + 
				        escape(receivetype) + "\'" +
				        "\n";
				  }
				// A checkearne of "" or "2" leaves is_send unfiltered; any other value, such as
				// "0" or "1", is matched against is_send.
				if (checkearne !=null     && 
					      !checkearne.equals("")&&
					      !checkearne.equals("2"))
					  {
					    str_Sql += " and is_send=\'" + 
					        escape(checkearne) + "\'" +
					        "\n";
					  }
				
				if (bill_name !=null     && 
					      !bill_name.equalsIgnoreCase(""))
					  {
					    str_Sql += " and bill_name=\'" + 
					       bill_name + "\'" +
					        "\n";
					  }
								if (en_id !=null     && 
										      !en_id.equalsIgnoreCase(""))
										  {
										    str_Sql += " and en_id=\'" + 
										        en_id + "\'" +
										        "\n";
										  }
				
				
			      // The page bounds must wrap the query last, so every other condition is already in
			      // its WHERE clause.
			      str_Sql = "select * from (select rownum recno,t.* from (" + str_Sql + ") t) where recno>" + String.valueOf(iBgnNum) +
			          " and recno<=" +
			          String.valueOf(iEndNum);
			      // Rows come back in the order rownum assigned them inside the window, since the
			      // inner query has no order by.
			      return dao.findBySql(str_Sql);
					
		    }
		    catch (Exception e) {
		      // Prints the stack trace and the SQL, then rethrows the same exception.
		      e.printStackTrace();
		      System.out.println("sSql : " + str_Sql);
		      throw e;

		    }
	  }

	  /**
	   * 获得收缴信息中明细列表
	   * @param id String 收缴信息ID
	   * @throws Exception 服务器错误
	   * @return List
	   */
	  public List getDetailList(String id) throws Exception
	  {
		  String str_Sql = "";

		    try {
		      // Returns only detail lines whose item exists in untax_item with is_deleted=0; other
		      // lines drop out of the join.
		      str_Sql = " select cd.chr_id,\n"
		                + "        cd.main_id,\n"
		                + "        cd.incitemid,\n"
		                + "        ui.chr_code incitemcode,\n"
		                + "        ui.chr_name incitemname,\n"
		                + "        cd.measure,\n"
		                + "        cd.chargenum,\n"
		                + "        cd.chargestandard,\n"
		                + "        cd.chargemoney\n"
		                + " from   bank_collectiondetail cd,\n"
		                + "        untax_item ui\n"
		                + " where  cd.incitemid=ui.chr_id   \t and ui.is_deleted=0   "
		                + "\t and cd.main_id=\'" + escape(id) + "\'";
		      Log.debug(str_Sql);
		      return dao.findBySql(str_Sql);
		    }
		    catch (Exception e) {
		      e.printStackTrace();
		      System.out.println("sSql : " + str_Sql);
		      throw e;

		    }
	  }
	  
	  
	  /**
	   * 获得票据长度列表
	   * @throws Exception 服务器错误
	   * @return List
	   */
	  public List getBillLength() throws Exception
	  {
		  String str_Sql = "";

		    try {
		      // Reads every non-deleted bill name with no set-year filter. bill_totallen is
		      // bill_length plus verify_length, e.g. 8 and 2 give 10.
		      str_Sql = " select bill_length+verify_length bill_totallen,verify_length from untax_billname where is_deleted=0";
		      Log.debug(str_Sql);
		      return dao.findBySql(str_Sql);
		    }
		    catch (Exception e) {
		      e.printStackTrace();
		      System.out.println("sSql : " + str_Sql);
		      throw e;

		    }
	  }

	  
	  
	  /**
	   * 获得报缴信息列表
	   * @param xmlWhere XMLData 各种查询条件
	   * @throws Exception 服务器错误
	   * @return List
	   */
	  public List getbillendreport(XMLData xmlWhere) throws Exception
	  {
		  String str_Sql = "";
		  int iCurIndex = 1;
		  int iRows = 50;
		  String receivetype = "";
		  String bill_name = "";
		  String en_id = "";
		  String checkearne = "";
		 if (xmlWhere.get("pageIndex") != null) {
		      // Same page defaults and parsing as getCollectionList, and likewise done outside the
		      // try block.
		      iCurIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
		    }
		    if (xmlWhere.get("pageRows") != null) {
		      iRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
		    }
		    
		  if(xmlWhere.get("receivetype")!=null)receivetype = xmlWhere.get("receivetype").toString();
		  if(xmlWhere.get("checkearne")!=null)checkearne =xmlWhere.get("checkearne").toString();
		  String year =SessionUtil.getUserInfoContext().getSetYear();
		    // Same window arithmetic: page 2 of 50 keeps recno 51 to 100.
		    int iBgnNum = iRows * (iCurIndex - 1);
		    int iEndNum = iRows * iCurIndex;

		    try {
		      // The join to the detail table yields one row per detail line, so header columns
		      // repeat and countnum counts joined rows rather than headers. set_year and the date
		      // column are unqualified.
		      str_Sql = " select count(*) over(order by 1) countnum, a.set_year,a.chr_id,a.rg_code,a.billserial_no,a.makeman_name,a.makeman_date,"
		    	  	    + " a.en_id,a.order_num run_num,a.remark  from  untax_bk_billendreport a,untax_bk_billendreport_detail b  where set_year="+year+" and a.chr_id=b.main_id ";
		      
		
				if ((xmlWhere.get("bgndate") != null) &&
			          (xmlWhere.get("enddate") != null))
			      {
			        // Filters on makeman_date, inclusive at both ends; it needs both bgndate and
			        // enddate.
			        str_Sql += " and makeman_date " +
			            "between \'" + escape(xmlWhere.get("bgndate").toString()) + "\' and " +
			            "\'" + escape(xmlWhere.get("enddate").toString()) + "\'" +
			            "\n";
			      }
				// Unlike getCollectionList, only an empty checkearne skips the filter here, so "2"
				// is matched against is_send like any other value.
				if (checkearne !=null&&!checkearne.equals(""))
				  {
				    str_Sql += " and is_send=\'" + 
				        escape(checkearne) + "\'" +
				        "\n";
				  }
			      // Wraps last so the date and is_send conditions are already inside the numbered
			      // query.
			      str_Sql = "select * from (select rownum recno,t.* from (" + str_Sql + ") t) where recno>" + String.valueOf(iBgnNum) +
			          " and recno<=" +
			          String.valueOf(iEndNum);
			      return dao.findBySql(str_Sql);
					
		    }
		    catch (Exception e) {
		      e.printStackTrace();
		      System.out.println("sSql : " + str_Sql);
		      throw e;

		    }
	  }

	  
	  
	  /**
	   * 获得票据损失信息列表
	   * @param xmlWhere XMLData 各种查询条件
	   * @throws Exception 服务器错误
	   * @return List
	   */
	  public List getbillinloss(XMLData xmlWhere) throws Exception
	  {
		  String str_Sql = "";
		  int iCurIndex = 1;
		  int iRows = 50;
		  String receivetype = "";
		  String bill_name = "";
		  String en_id = "";
		  String checkearne = "";
		 if (xmlWhere.get("pageIndex") != null) {
		      // Page and filter parsing repeats getbillendreport; receivetype is read but no
		      // condition here uses it.
		      iCurIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
		    }
		    if (xmlWhere.get("pageRows") != null) {
		      iRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
		    }
		    
		  if(xmlWhere.get("receivetype")!=null)receivetype = xmlWhere.get("receivetype").toString();
		  if(xmlWhere.get("checkearne")!=null)checkearne =xmlWhere.get("checkearne").toString();
		  String year =SessionUtil.getUserInfoContext().getSetYear();
		    int iBgnNum = iRows * (iCurIndex - 1);
		    int iEndNum = iRows * iCurIndex;

		    try {
		      // make_shan_ren_name and make_shan_date are aliased to makeman_name and
		      // makeman_date, so these rows carry the same column names as the final-report list.
		      // One row is returned per joined detail line.
		      str_Sql = " select count(*) over(order by 1) countnum, a.set_year,a.chr_id,a.rg_code,a.billserial_no,a.make_shan_ren_name makeman_name,"
		    	  	    + " a.make_shan_date makeman_date,a.en_id,a.order_num run_num,a.remark "
		    	  	    + " from  untax_bk_billinlossapply a,untax_bk_billinloss_detail b  where set_year="+year+" and a.chr_id=b.main_id ";
		      
		
				if ((xmlWhere.get("bgndate") != null) &&
			          (xmlWhere.get("enddate") != null))
			      {
			        // The range is checked on make_shan_date, the source column, because the
			        // makeman_date alias can't be used in WHERE.
			        str_Sql += " and make_shan_date " +
			            "between \'" + escape(xmlWhere.get("bgndate").toString()) + "\' and " +
			            "\'" + escape(xmlWhere.get("enddate").toString()) + "\'" +
			            "\n";
			      }
				// As in getbillendreport, any non-empty checkearne, "2" included, filters is_send.
				if (checkearne !=null&&!checkearne.equals(""))
				  {
				    str_Sql += " and is_send=\'" + 
				        escape(checkearne) + "\'" +
				        "\n";
				  }
			      // Page 1 of 50 keeps recno 1 to 50 of the joined rows.
			      str_Sql = "select * from (select rownum recno,t.* from (" + str_Sql + ") t) where recno>" + String.valueOf(iBgnNum) +
			          " and recno<=" +
			          String.valueOf(iEndNum);
			      return dao.findBySql(str_Sql);
					
		    }
		    catch (Exception e) {
		      e.printStackTrace();
		      System.out.println("sSql : " + str_Sql);
		      throw e;

		    }
	  }


	  
	  
	  
	  /**
	   * 获得票据销毁信息列表
	   * @param xmlWhere XMLData 各种查询条件
	   * @throws Exception 服务器错误
	   * @return List
	   */
	  public List getbilldestroy(XMLData xmlWhere) throws Exception
	  {
		  String str_Sql = "";
		  int iCurIndex = 1;
		  int iRows = 50;
		  String receivetype = "";
		  String bill_name = "";
		  String en_id = "";
		  String checkearne = "";
		 if (xmlWhere.get("pageIndex") != null) {
		      // Page and filter parsing matches the other bill lists, with the same defaults of
		      // page 1 and 50 rows.
		      iCurIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
		    }
		    if (xmlWhere.get("pageRows") != null) {
		      iRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
		    }
		    
		  if(xmlWhere.get("receivetype")!=null)receivetype = xmlWhere.get("receivetype").toString();
		  if(xmlWhere.get("checkearne")!=null)checkearne =xmlWhere.get("checkearne").toString();
		  String year =SessionUtil.getUserInfoContext().getSetYear();
		    int iBgnNum = iRows * (iCurIndex - 1);
		    int iEndNum = iRows * iCurIndex;

		    try {
		      // Returns the same base columns as the final-report list plus consign_ename,
		      // consign_elead, consign_ecall and monitorman, again one row per joined detail line.
		      str_Sql = " select count(*) over(order by 1) countnum, a.set_year,a.chr_id,a.rg_code,a.billserial_no,a.makeman_name, a.makeman_date,"
		    	  	    + "a.en_id,a.order_num run_num,a.remark,a.consign_ename, a.consign_elead,a.consign_ecall,monitorman  from  untax_bk_billdestroy a,untax_bk_billdestroy_detail b  where set_year="+year+" and a.chr_id=b.main_id ";
		      
		
				if ((xmlWhere.get("bgndate") != null) &&
			          (xmlWhere.get("enddate") != null))
			      {
			        // Inclusive range on makeman_date; it applies only when both bounds are given.
			        str_Sql += " and makeman_date " +
			            "between \'" + escape(xmlWhere.get("bgndate").toString()) + "\' and " +
			            "\'" + escape(xmlWhere.get("enddate").toString()) + "\'" +
			            "\n";
			      }
				// Any non-empty checkearne is matched against is_send.
				if (checkearne !=null&&!checkearne.equals(""))
				  {
				    str_Sql += " and is_send=\'" + 
				        escape(checkearne) + "\'" +
				        "\n";
				  }
			      // The window is applied last, after both optional conditions.
			      str_Sql = "select * from (select rownum recno,t.* from (" + str_Sql + ") t) where recno>" + String.valueOf(iBgnNum) +
			          " and recno<=" +
			          String.valueOf(iEndNum);
			      return dao.findBySql(str_Sql);
					
		    }
		    catch (Exception e) {
		      e.printStackTrace();
		      System.out.println("sSql : " + str_Sql);
		      throw e;

		    }
	  }

	  
	  /**
	   * 获得最终报缴明细列表
	   * @param id String 主表ID
	   * @throws Exception 服务器错误
	   * @return List
	   */
	  public List getEndReportList(String id) throws Exception
	  {
		  String str_Sql = "";

		    try {
		      // untax_billtype_id is aliased to untax_billname_id so this result has the same
		      // column names as getInLossList. Lines with is_deleted other than 0 are left out.
		      str_Sql = " select  chr_id, main_id, untax_billtype_id untax_billname_id, bgn_bill_no, end_bill_no, store_num, remark from   untax_bk_billendreport_detail" 
		    		  	+  "  where  is_deleted=0 and main_id=\'" + escape(id) + "\' ";
		      Log.debug(str_Sql);
		      return dao.findBySql(str_Sql);
		    }
		    catch (Exception e) {
		      e.printStackTrace();
		      System.out.println("sSql : " + str_Sql);
		      throw e;

		    }
	  }

	  /**
	   * 获得票据损失明细列表
	   * @param id String 主表ID
	   * @throws Exception 服务器错误
	   * @return List
	   */
	  public List getInLossList(String id) throws Exception
	  {
		  String str_Sql = "";

		    try {
		      // The loss detail table stores untax_billname_id directly, so no alias is needed
		      // here. Only rows with is_deleted=0 are returned.
		      str_Sql = " select  chr_id, main_id, untax_billname_id, bgn_bill_no, end_bill_no, store_num, remark from   untax_bk_billinloss_detail" 
		    		  	+  "  where  is_deleted=0 and main_id=\'" + escape(id) + "\' ";
		      Log.debug(str_Sql);
		      return dao.findBySql(str_Sql);
		    }
		    catch (Exception e) {
		      e.printStackTrace();
		      System.out.println("sSql : " + str_Sql);
		      throw e;

		    }
	  }

	  
	  /**
	   * 获得票据销毁明细列表
	   * @param id String 主表ID
	   * @throws Exception 服务器错误
	   * @return List
	   */
	  public List getDestroyList(String id) throws Exception
	  {
		  String str_Sql = "";

		    try {
		      // Uses the same untax_billtype_id alias as getEndReportList, so all three detail
		      // lists return the same seven columns.
		      str_Sql = " select  chr_id, main_id, untax_billtype_id untax_billname_id, bgn_bill_no, end_bill_no, store_num, remark from   untax_bk_billdestroy_detail" 
		    		  	+  "  where  is_deleted=0 and main_id=\'" + escape(id) + "\' ";
		      Log.debug(str_Sql);
		      return dao.findBySql(str_Sql);
		    }
		    catch (Exception e) {
		      e.printStackTrace();
		      System.out.println("sSql : " + str_Sql);
		      throw e;

		    }
	  }
	  
	  
	  
}
