/*
 * Reads and updates bank collection records for the session's set year by building Oracle SQL
 * strings and passing them to the injected GeneralDAO. The list query returns every header row of
 * that year with a money total from its detail rows. The detail query joins one header's lines to
 * their items. The flag update writes a caller-chosen column, and optionally a date column, on one
 * header. Every method goes through the dao field, so setDao has to run before any of them.
 */
package com.milatec.untax.bankinterface.bankgetcollectdata.bs;

import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.bankinterface.bankgetcollectdata.ibs.IBS_BankGetCollectionData;
import com.milatec.untax.util.DateTimeUtils;

import java.util.List;

public class BS_BankGetCollectionData_BO implements IBS_BankGetCollectionData
{
	
	/**
	 * Injected through setDao; it runs every query and update, and stays null until setDao is
	 * called.
	 */
	private GeneralDAO dao; 

		public void setDao(GeneralDAO dao) {
			this.dao = dao;
		}

	/**
	 * Doubles each single quote so the value can sit inside a '...' SQL literal, e.g. ab'c becomes
	 * ab''c; null turns into an empty string instead of throwing.
	 */
	private static String escape(String value) {
		return value == null ? "" : value.replaceAll("'", "''");
	}

	private static String columnName(String name) {
		// Accepts only a letter or underscore followed by letters, digits, _, $ or #. "payflag"
		// passes, while "payflag=1" or "a b" throws IllegalArgumentException before any SQL runs.
		if (name == null || !name.matches("[A-Za-z_][A-Za-z0-9_$#]*")) {
			throw new IllegalArgumentException("invalid column name: " + name);
		}
		return name;
	}

	/**
	   * 获得收缴信息列表
	   * @throws Exception 服务器错误
	   * @return List
	   */
	  public List getCollectionList() throws Exception
	  {
		  String str_Sql = "";

		    try {
		      // count(*) over(order by 1) orders by a constant, so every row is a peer and each
		      // one carries the total row count. Each decode maps 1 to 'true' and any other value,
		      // null included, to 'false'. summoney is null for a header with no detail rows. The
		      // set year is concatenated unquoted.
		      str_Sql = "select * from (\n"
		                + "select count(*) over(order by 1) countnum,rownum recno,c.chr_id,\n"
		                + "       c.set_year,\n"
		                + "       c.rg_code,\n"
		                + "       c.create_user,\n"
		                + "       c.create_date,\n"
		                + "       c.lastest_op_user,\n"
		                + "       c.lastest_op_date,\n"
		                + "       c.billtype_id,\n"
		                + "       c.bill_no,\n"
		                + "       c.flow_bill_no,\n"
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
		                + "       decode(c.payflag,1,'true','false') payflag,\n"
		                + "       decode(c.returnflag,1,'true','false') returnflag,\n"
		                + "       decode(c.eraseflag,1,'true','false') eraseflag,\n"
		                + "       decode(c.lateflag,1,'true','false') lateflag,\n"
		                + "       c.remark,\n"
		                + "       c.org_type,\n"
		                + "       c.belong_org,\n"
		                + "       (select sum(chargemoney) from bank_collectiondetail where main_id=c.chr_id) summoney\n"
		                + "  from bank_collection c where set_year=" +
		                   SessionUtil.getUserInfoContext().getSetYear() + ")\n" + " ";
		      return dao.findBySql(str_Sql);
		    }
		    catch (Exception e) {
		      // Prints the stack trace and the SQL that failed, then rethrows the same exception
		      // so the caller still sees the failure.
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
		      // Only detail lines whose incitemid matches an untax_item row with is_deleted=0 are
		      // returned; lines pointing at deleted or missing items drop out of the join.
		      str_Sql = "select cd.chr_id,\n"
		                + "       cd.main_id,\n"
		                + "       cd.incitemid,\n"
		                + "       ui.chr_code incitemcode,\n"
		                + "       ui.chr_name incitemname,\n"
		                + "       cd.measure,\n"
		                + "       cd.chargenum,\n"
		                + "       cd.chargestandard,\n"
		                + "       cd.chargemoney\n"
		                + "  from bank_collectiondetail cd,\n"
		                + "       untax_item ui\n"
		                + " where cd.incitemid=ui.chr_id " +
		                  "  and ui.is_deleted=0 " +
		                  "  and cd.main_id=\'" + escape(id) + "\'";
		      Log.debug(str_Sql);
		      return dao.findBySql(str_Sql);
		    }
		    catch (Exception e) {
		      e.printStackTrace();
		      System.out.println("sSql : " + str_Sql);
		      throw e;

		    }
	  }
	  
	  

	  public void setCollectionFlag(XMLData xmlFlag) throws Exception
	  {
		  
		    String sql = null;
		    // main_id is read before the try block, so a missing key throws without the SQL being
		    // printed.
		    String guidMain = xmlFlag.get("main_id").toString();
		    try {
		    	sql = "update bank_collection\n"
		              + "   set ";
		    	// With flagfield=printflag and flagvalue=1, this appends "printflag = '1',\n".
		    	if (xmlFlag.get("flagfield") != null) {
		    		sql += columnName(xmlFlag.get("flagfield").toString()) +
		            " = '" + escape(xmlFlag.get("flagvalue").toString()) + "',\n";
		    	}
		    	// Runs only when flagvalue is also present. A value of "1" stamps the current time
		    	// from DateTimeUtils; any other value writes '', which Oracle stores as null.
		    	if (xmlFlag.get("flagfielddate") != null &&
		    			xmlFlag.get("flagvalue") != null) {
		    		sql += columnName(xmlFlag.get("flagfielddate").toString()) +
		            " = '" +
		            (xmlFlag.get("flagvalue").toString().equals("1") ?
		             DateTimeUtils.getNowStrTime() : "") + "',\n";
		    	}
		    	// 去掉最后一个赋值后的逗号
		    	if (sql.endsWith(",\n")) {
		    		// For "update bank_collection\n   set printflag = '1',\n" the trailing ",\n"
		    		// is cut and "\n" added back, so the where clause follows the last assignment
		    		// directly.
		    		sql = sql.substring(0, sql.length() - 2) + "\n";
		    	}
		    	sql += " where chr_id='" + escape(guidMain) + "'";
		    	Log.debug(sql);
		    	dao.executeBySql(sql);
		    	
		    
		    }
		    catch (Exception e) {
		    	e.printStackTrace();
			    System.out.println("sSql : " + sql);
			    throw e;

		    }
		    
	  }

	  
	  /**
	    * 获取该按钮的ID
	    * @param sCode
	    * @param sModuleID
	    * @return 按钮ID，不存在时返回空串
	    */
	  public String getButtonIDByCodeAndMID(String sCode,
	                                            String sModuleID) {
	    // Stays empty when the query finds no rows or the first row's exp1 is null.
	    String buttonId = "";
	    String sSql = "select a.button_id as exp1 from sys_button  a ,sys_action b where a.module_id=" +
	        "'" + escape(sModuleID) + "' and a.action_id=b.action_id and b.action_code=" + "'" +
	        escape(sCode) + "'";
	    List buttonList = dao.findBySql(sSql);
	    // Only the first matching row is used; any further matches for the same module and action
	    // code are ignored.
	    if (buttonList != null && buttonList.size() > 0) {
	      if (((XMLData) buttonList.get(0)).get("exp1") != null) {
	        buttonId = ((XMLData) buttonList.get(0)).get("exp1").toString();

	      }
	    }
	    return buttonId;
	  }


}
