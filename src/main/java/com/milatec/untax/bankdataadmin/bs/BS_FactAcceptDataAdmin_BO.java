/*
 * Builds SQL text for the collection tables and runs it through the injected GeneralDAO, returning
 * collection rows page by page, a money total, detail lines, bill lengths and button ids.
 * getCollectionList and getSumMoney read the same request fields from an XMLData and append the
 * same filter clauses; the first wraps them in a row_number window for paging and the second sums.
 * Every query goes through dao.findBySql, so setDao must run before any query method. Query
 * failures print the SQL and rethrow the original exception.
 */
package com.milatec.untax.bankdataadmin.bs;

import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.bankdataadmin.ibs.IBS_FactAcceptDataAdmin;

import java.util.List;

public class BS_FactAcceptDataAdmin_BO implements IBS_FactAcceptDataAdmin {
	/**
	 * Set only through setDao; until then it is null and every query method would fail on its
	 * first findBySql call.
	 */
	private GeneralDAO dao;

	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSql(Object value) {
		// String.valueOf turns a null value into the text "null" instead of throwing; for example
		// O'Neil becomes O''Neil, which Oracle reads back as O'Neil inside '...'.
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * Returns one page of the collection records that match the filters in xmlWhere; without
	 * pageIndex and pageRows it returns page 1 of 50 rows.
	 */
	public List getCollectionList(XMLData xmlWhere) throws Exception {
    	String str_Sql = "";
    	int iCurIndex = 1;
    	int iRows = 50;
    	String receivetype = "";
    	String billtype_id = "";
    	String en_id = "";
    	String checkearne = "";
    	String ModuleID = "";
        String sStatus  = "";
    	String bankcode = "";
    	String receive_cbx = "";
    	String check_cbx = "";
    	String includebank_cbx = "";
    	String RECEIVERACCOUNT = "";
    	
    	// A non-numeric pageIndex or pageRows makes parseInt throw here, before the try block, so
    	// no SQL is printed for that failure.
    	if (xmlWhere.get("pageIndex") != null)
    		iCurIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
    	if (xmlWhere.get("pageRows") != null)
    		iRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
    	if (xmlWhere.get("receivetype") != null)
    		receivetype = xmlWhere.get("receivetype").toString();
    	if (xmlWhere.get("billtype_id") != null)
    		billtype_id = xmlWhere.get("billtype_id").toString();
    	if (xmlWhere.get("en_id") != null)
    		en_id = xmlWhere.get("en_id").toString();
    	if (xmlWhere.get("checkearne") != null)
    		checkearne = xmlWhere.get("checkearne").toString();
    	if (xmlWhere.get("bankcode") != null)
    		bankcode =  xmlWhere.get("bankcode").toString();
    	if (xmlWhere.get("RECEIVERACCOUNT") != null)
    		RECEIVERACCOUNT =  xmlWhere.get("RECEIVERACCOUNT").toString();
    	if (xmlWhere.get("receive_cbx") != null)
    		receive_cbx =  xmlWhere.get("receive_cbx").toString();
    	if (xmlWhere.get("check_cbx") != null)
    		check_cbx =  xmlWhere.get("check_cbx").toString();
    	if (xmlWhere.get("includebank_cbx") != null)
    		includebank_cbx =  xmlWhere.get("includebank_cbx").toString();
    			   	
       	// The set year comes from the session's user context, not from xmlWhere, so a caller
       	// cannot query another year through this method.
       	String year = SessionUtil.getUserInfoContext().getSetYear();
    	
    	// Page window as row numbers: pageIndex 3 with pageRows 20 gives 40 and 60, and the outer
    	// filter num>40 and num<=60 keeps rows 41 to 60.
    	int iBgnNum = iRows * (iCurIndex - 1);
    	int iEndNum = iRows * iCurIndex;
    	
    	if (xmlWhere.get("ModuleID") != null)
    		ModuleID = xmlWhere.get("ModuleID").toString();
    	if (xmlWhere.get("Status") != null)
    		sStatus = xmlWhere.get("Status").toString();
    	
    	if (sStatus.equals("000")) sStatus = "001|002|003|004|101|102|103";
    	
    	try {
    		// count(*) over(order by 1) puts the total match count before paging on every row as
    		// countnum, and row_number orders by paydate then bill_no to number rows for the page
    		// window. The cd subquery folds details into one row per record, and min(check_flag)=1
    		// admits a record only when none of its details has a flag below 1.
    		str_Sql=	
    		    	"select *" + 
    		    	"        from (select count(*) over(order by 1) countnum," +
    		    		  "       row_number() over(order by c.paydate,c.bill_no) num," +
    		    		  "c.chr_id,\n" + 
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
    		              "       c.consignee_en_id,\n" + 
    		              "       c.bank_supply_flag,\n" + 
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
    		              "       c.paydate,\n" + 
    		              "       c.checkdate,\n" + 
    		              "       c.returnflag,\n" + 
    		              "       c.eraseflag,\n" + 
    		              "       c.lateflag,\n" + 
    		              "       c.remark,\n" + 
    		              "       c.org_type,\n" + 
    		              "       c.belong_org,\n" + 
    		              "       c.receivetype,\n" + 
    		              "       decode(c.checkearne,'1','已核收','未核收') checkearne,\n" + 
    		              "       cd.summoney\n" + 
    		              "  from vw_untax_receiveraccount k,(select main_id,min(check_flag) check_flag,sum(chargemoney) summoney from untax_collectiondetail group by main_id) cd," +
    		              "untax_collection c " + 
    		              "  where cd.main_id=c.chr_id and c.receiverid=k.chr_id " + 
    					  "and cd.check_flag=1 and c.set_year=" + year +
    					  " and c.payflag=1 and c.incomestatus=5 and c.is_deleted=0 and c.ERASEFLAG=0 \n";
    		
    		// main_id narrows the result to the single record whose chr_id matches.
    		if (xmlWhere.get("main_id") != null)
    			str_Sql += " and c.chr_id='" + escapeSql(xmlWhere.get("main_id")) + "'\n";
    			
    		// An exact bill_no wins; the range is used only when bill_no is absent and both bounds
    		// are given, so a single bound adds no filter.
    		if (xmlWhere.get("bill_no") != null)
    			str_Sql += " and c.flow_bill_no='" + escapeSql(xmlWhere.get("bill_no")) + "'\n";
    		else if (xmlWhere.get("bgnbillno") != null && xmlWhere.get("endbillno") !=null)
    			str_Sql += " and c.flow_bill_no between '" + escapeSql(xmlWhere.get("bgnbillno").toString()) + "' and '" + escapeSql(xmlWhere.get("endbillno").toString()) + "'\n";
    		
    		// Date ranges apply only when their checkbox field is "1" and both bounds are present;
    		// the bounds go into the SQL as quoted text.
    		if (receive_cbx.equals("1") && xmlWhere.get("bgndate") != null && xmlWhere.get("enddate") !=null)
    			str_Sql += " and c.paydate between '" + escapeSql(xmlWhere.get("bgndate").toString()) + "' and '" + escapeSql(xmlWhere.get("enddate").toString()) + "'\n";
    		
    		if (check_cbx.equals("1") && xmlWhere.get("chk_bgndate") != null && xmlWhere.get("chk_enddate") !=null)
    			str_Sql += " and c.checkdate between '" + escapeSql(xmlWhere.get("chk_bgndate").toString()) + "' and '" + escapeSql(xmlWhere.get("chk_enddate").toString()) + "'\n";
    			
    		// A receivetype of "0" means any type, so it adds no clause, just like an empty value.
    		if(receivetype != null && !receivetype.equalsIgnoreCase("0") && !receivetype.equalsIgnoreCase(""))
	           	str_Sql += " and c.receivetype='" + escapeSql(receivetype) + "'\n";
    		
    		if(checkearne != null && !checkearne.equals(""))
                str_Sql += " and c.checkearne='" + escapeSql(checkearne) + "'\n";
    		
	        if(billtype_id != null && !billtype_id.equalsIgnoreCase(""))
	           	str_Sql += " and c.billtype_id='" + escapeSql(billtype_id) + "'\n";
	            
	        // With includebank_cbx set to "1" the unit is matched against consign_en_id, otherwise
	        // against consignee_en_id.
	        if(en_id != null && !en_id.equalsIgnoreCase("")) {
	        	if (includebank_cbx.equals("1"))
	        		str_Sql += " and c.consign_en_id='" + escapeSql(en_id) + "' ";
	        	else str_Sql += " and c.consignee_en_id='" + escapeSql(en_id) + "'\n";
	        }
	        
	        // bankcode filters on the receiver-account view k, which the base query joins to each
	        // record through receiverid.
	        if (bankcode != null && !bankcode.equalsIgnoreCase(""))
	        	str_Sql += " and k.excbank_code='" +escapeSql(bankcode) + "'\n";
	        
	        if (RECEIVERACCOUNT != null && !RECEIVERACCOUNT.equalsIgnoreCase(""))
	        	str_Sql += " and c.RECEIVERACCOUNT='" +escapeSql(RECEIVERACCOUNT) + "'\n";
	        
	        
	        // Closes the inner select as t and applies the page window computed above.
	        str_Sql+= ")t where num>" + String.valueOf(iBgnNum) + " and num<=" + String.valueOf(iEndNum);
	       
			// The DAO's row list is returned as it comes; getSumMoney reads these rows as XMLData.
			return this.dao.findBySql(str_Sql);
    	} catch (Exception e) {
			// The SQL is printed for diagnosis and the same exception is rethrown, so callers
			// still see the failure.
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
		}
    }

    /**
     * Lists the detail lines of one collection record, whose chr_id is passed as id. Each line is
     * joined to untax_item for its code and name, and lines whose item is deleted are left out.
     */
    public List getDetailList(String id) throws Exception {
    	String str_Sql = "";
    	try {
    		str_Sql = " select cd.chr_id,\n" 								
			      	+ "        cd.main_id,\n" 
					+ "        cd.incitemid,\n"
					+ "        ui.chr_code incitemcode,\n"
					+ "        ui.chr_name incitemname,\n"
					+ "        cd.measure,\n"
					+ "        cd.chargenum,\n"
					+ "        cd.chargestandard,\n"
					+ "        cd.chargemoney\n"
					+ " from   untax_collectiondetail cd,\n"
					+ "        untax_item ui\n"
					+ " where  cd.incitemid=ui.chr_id "
				  	+ "  \t and ui.is_deleted=0 "
				  	+ "  \t and cd.main_id='" + escapeSql(id) + "'";
			return this.dao.findBySql(str_Sql);
    	} catch (Exception e) {
				e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
		}
    }
    
    /**
     * Totals summoney over every record that passes the same filters as getCollectionList, with no
     * paging. Its filter clauses must stay in step with getCollectionList, or the total shown
     * beside a list would count other records.
     */
    public String getSumMoney(XMLData xmlWhere) throws Exception{
    	String str_Sql = "";
    	int iCurIndex = 1;
    	int iRows = 50;
    	String receivetype = "";
    	String billtype_id = "";
    	String en_id = "";
    	String checkearne = "";
    	String ModuleID = "";
        String sStatus  = "";
    	String bankcode = "";
    	String receive_cbx = "";
    	String check_cbx = "";
    	String RECEIVERACCOUNT = "";
    	String includebank_cbx = "";
    	
    	if (xmlWhere.get("pageIndex") != null)
    		iCurIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
    	if (xmlWhere.get("pageRows") != null)
    		iRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
    	if (xmlWhere.get("receivetype") != null)
    		receivetype = xmlWhere.get("receivetype").toString();
    	if (xmlWhere.get("billtype_id") != null)
    		billtype_id = xmlWhere.get("billtype_id").toString();
    	if (xmlWhere.get("en_id") != null)
    		en_id = xmlWhere.get("en_id").toString();
    	if (xmlWhere.get("checkearne") != null)
    		checkearne = xmlWhere.get("checkearne").toString();
    	if (xmlWhere.get("bankcode") != null)
    		bankcode =  xmlWhere.get("bankcode").toString();
    	if (xmlWhere.get("RECEIVERACCOUNT") != null)
    		RECEIVERACCOUNT =  xmlWhere.get("RECEIVERACCOUNT").toString();
    	if (xmlWhere.get("receive_cbx") != null)
    		receive_cbx =  xmlWhere.get("receive_cbx").toString();
    	if (xmlWhere.get("check_cbx") != null)
    		check_cbx =  xmlWhere.get("check_cbx").toString();
    	if (xmlWhere.get("includebank_cbx") != null)
    		includebank_cbx =  xmlWhere.get("includebank_cbx").toString();
    	
    	String year = SessionUtil.getUserInfoContext().getSetYear();
    	
    	int iBgnNum = iRows * (iCurIndex - 1);
    	int iEndNum = iRows * iCurIndex;
    	
    	if (xmlWhere.get("ModuleID") != null)
    		ModuleID = xmlWhere.get("ModuleID").toString();
    	if (xmlWhere.get("Status") != null)
    		sStatus = xmlWhere.get("Status").toString();
    	
    	if (sStatus.equals("000")) sStatus = "001|002|003|004|101|102|103";
    				
    	try {
    		// Each cd row already holds the sum of one record's detail amounts, so summing
    		// cd.summoney gives the grand total; nvl turns the empty-match null into 0.
    		str_Sql=	
    		    	"select nvl(sum(cd.summoney),0) summoney" +
    		    	"   from vw_untax_receiveraccount k,(select main_id,min(check_flag) check_flag,sum(chargemoney) summoney from untax_collectiondetail group by main_id) cd," +
    		    	"untax_collection c " + 
    		    	"  where cd.main_id=c.chr_id and c.receiverid=k.chr_id " + 
    					 "and cd.check_flag=1 and c.set_year=" + year +
    	        	     " and c.payflag=1 and c.incomestatus=5 and c.is_deleted=0 and c.ERASEFLAG=0 \n";
    		
    		
    		if (xmlWhere.get("main_id") != null)
    			str_Sql += " and c.chr_id='" + escapeSql(xmlWhere.get("main_id")) + "'\n";
    			
    		if (xmlWhere.get("bill_no") != null)
    			str_Sql += " and c.flow_bill_no='" + escapeSql(xmlWhere.get("bill_no")) + "'\n";
    		else if (xmlWhere.get("bgnbillno") != null && xmlWhere.get("endbillno") !=null)
    			str_Sql += " and c.flow_bill_no between '" + escapeSql(xmlWhere.get("bgnbillno").toString()) + "' and '" + escapeSql(xmlWhere.get("endbillno").toString()) + "'\n";
    		
    		if (receive_cbx.equals("1") && xmlWhere.get("bgndate") != null && xmlWhere.get("enddate") !=null)
    			str_Sql += " and c.paydate between '" + escapeSql(xmlWhere.get("bgndate").toString()) + "' and '" + escapeSql(xmlWhere.get("enddate").toString()) + "'\n";
    		
    		if (check_cbx.equals("1") && xmlWhere.get("chk_bgndate") != null && xmlWhere.get("chk_enddate") !=null)
    			str_Sql += " and c.checkdate between '" + escapeSql(xmlWhere.get("chk_bgndate").toString()) + "' and '" + escapeSql(xmlWhere.get("chk_enddate").toString()) + "'\n";
    			
    		if(receivetype != null && !receivetype.equalsIgnoreCase("0") && !receivetype.equalsIgnoreCase(""))
	           	str_Sql += " and c.receivetype='" + escapeSql(receivetype) + "'\n";
    		
    		if(checkearne != null && !checkearne.equals(""))
                str_Sql += " and c.checkearne='" + escapeSql(checkearne) + "'\n";
    		
	        if(billtype_id != null && !billtype_id.equalsIgnoreCase(""))
	           	str_Sql += " and c.billtype_id='" + escapeSql(billtype_id) + "'\n";
	            
	        if(en_id != null && !en_id.equalsIgnoreCase("")) {
	        	if (includebank_cbx.equals("1"))
	        		str_Sql += " and c.consign_en_id='" + escapeSql(en_id) + "' ";
	        	else str_Sql += " and c.consignee_en_id='" + escapeSql(en_id) + "'\n";
	        }
	        
	        if (bankcode != null && !bankcode.equalsIgnoreCase(""))
	        	str_Sql += " and k.excbank_code='" +escapeSql(bankcode) + "'\n";
	        
	        if (RECEIVERACCOUNT != null && !RECEIVERACCOUNT.equalsIgnoreCase(""))
	        	str_Sql += " and c.RECEIVERACCOUNT='" +escapeSql(RECEIVERACCOUNT) + "'\n";
	        
	        // An aggregate with no group by yields exactly one row even when nothing matches, so
	        // get(0) exists, and nvl makes summoney non-null for toString.
	        List tempList = this.dao.findBySql(str_Sql);
	        XMLData tempXML = (XMLData) tempList.get(0);
			return tempXML.get("summoney").toString();
    	} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
		}
    }

    /**
     * Returns one row per non-deleted bill name with its total length (bill length plus verify
     * length) and the verify length alone; nothing is filtered by year or user.
     */
    public List getBillLength() throws Exception {
    	String str_Sql = "";
    	try {
    		str_Sql = " select bill_length+verify_length bill_totallen,verify_length from untax_billname where is_deleted=0";				
			return this.dao.findBySql(str_Sql);
    	} catch (Exception e) {
				e.printStackTrace();
			System.out.println("sSql : " + str_Sql);
			throw e;
		}
    }

    /**
     * Finds the button id for an action code inside a module by joining buttons to actions on
     * action_id. The first row wins when several match, and "" comes back when none match or the
     * id is null. No try block here, so DAO errors propagate without the SQL being printed.
     */
    public String getButtonIDByCodeAndMID(String sCode,String sModuleID){
    	String buttonId = "";
    	String sSql = "select a.button_id as exp1 from sys_button  a ,sys_action b"+
								" where a.module_id='"+escapeSql(sModuleID)+"' and a.action_id=b.action_id"+
								" and b.action_code='"+escapeSql(sCode)+"'";
    	List buttonList = this.dao.findBySql(sSql);
    	if(buttonList!=null&&buttonList.size()>0&&((XMLData)buttonList.get(0)).get("exp1")!=null){
    		buttonId = ((XMLData)buttonList.get(0)).get("exp1").toString();
    	}
		return buttonId;
    }

}
