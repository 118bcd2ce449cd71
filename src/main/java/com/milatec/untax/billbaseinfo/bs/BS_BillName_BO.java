/*
 * Maintains bill-name records in untax_billname through the injected GeneralDAO. It builds a full
 * record from submitted form data and saves it, soft-deletes records, pages through searches,
 * checks code uniqueness and usage, and applies a region rule to managed bills. Most methods build
 * SQL text and pass it to dao.findBySql or dao.executeBySql. The save path instead fills an
 * XMLData keyed by lower-cased bean property names and hands it to dao.saveorUpdate. setDao must
 * be called before any other method, since every query goes through the dao field; paged search
 * results come back from getUntax as a two-element list of total count and rows.
 */
package com.milatec.untax.billbaseinfo.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.billbaseinfo.ibs.IBS_BillName;
import com.milatec.untax.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mappingfiles.untax.UntaxBillname;

import org.apache.commons.beanutils.PropertyUtils;

public class BS_BillName_BO implements IBS_BillName {

	/**
	 * Set through setDao and null until then, so any call made before injection fails at its first
	 * dao use.
	 */
	private GeneralDAO dao = null;
	/**
	 * The mapped bean's fully qualified class name, stored under the table_name key by
	 * saveorUpdateKindData and deleteByName.
	 */
	private final static String UNTAX_BILLKIND_CLASS = "mappingfiles.untax.UntaxBillname";

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal; null passes
	 * through as null.
	 */
	private static String sqlEscape(String s) {
		return s == null ? null : s.replaceAll("'", "''");
	}


	/**
	 * Builds one record from retData, saves it with dao.saveorUpdate and returns true, or prints
	 * and rethrows on failure. A method of "updata" or "del" reuses retData's guid as chrid; any
	 * other value gets a freshly generated id. Missing form values become "" or "0", except
	 * canusemonths, which defaults to "24".
	 */
	public boolean saveorUpdateKindData(XMLData retData, String method) throws Exception {
		try {
			XMLData billData = new XMLData();
			// Starts from an empty bean, so billData holds every bean property key, lower-cased,
			// before the form values below overwrite them.
			UntaxBillname untaxBillKind = new UntaxBillname();
			billData = this.convertPOJOToMap(untaxBillKind);
			String guid = UUIDRandom.generate();
			// updates and deletes keep the existing id instead of a new one
			if (method.equals("updata") || method.equals("del")) {
				guid = (String) retData.get("guid");
			}
			billData.put("chrid", guid);
			billData.put("table_name", UNTAX_BILLKIND_CLASS);
			billData.put("setyear", SessionUtil.getUserInfoContext()
					.getSetYear());
			billData.put("chrcode", retData.get("chr_code") == null ? ""
					: retData.get("chr_code").toString());
			billData.put("dispcode", retData.get("chr_code") == null ? ""
					: retData.get("chr_code").toString());
			billData.put("chrname", retData.get("chr_name") == null ? ""
					: retData.get("chr_name").toString());
			// For "updata", the original create_date is read back from the existing row so the
			// update keeps it; get(0) throws if no row has that guid. Every other method stamps
			// the current date.
			billData.put("createdate", method.equals("updata") ? ((XMLData) dao.findBySql(
					"select create_date from untax_billname where chr_id = ?", new Object[] { guid }).get(0))
					.get("create_date") : DateTimeUtils.getNowStrDate());
			billData.put("latestopdate", DateTimeUtils.getNowStrDate());
			billData.put("rgcode", SessionUtil.getUserInfoContext()
					.getCurrRegion());
			billData.put("parentid", retData.get("parent_id") == null ? ""
					: retData.get("parent_id").toString());
			// Records are always saved at level 0 and with the non-leaf flag, whatever the form
			// sends.
			billData.put("levelnum", "0");
			billData.put("isleaf","0");
			billData.put("enabled", retData.get("enabled") == null ? ""
					: retData.get("enabled").toString());
			billData.put("isdeleted", "0");
			billData.put("parentvalue",
					retData.get("parentvalue") == null ? "" : retData.get(
							"parentvalue").toString());
			billData.put("billkind", retData.get("billkind") == null ? ""
					: retData.get("billkind").toString());
			billData.put("prickle", retData.get("prickle") == null ? ""
					: retData.get("prickle").toString());
			billData.put("unitnumber", retData.get("unit_number") == null ? "0"
					: retData.get("unit_number").toString());
			billData.put("unitcouplet", retData.get("unit_couplet") == null ? "0"
					: retData.get("unit_couplet").toString());
			billData.put("direct", retData.get("direct") == null ? "0"
					: retData.get("direct").toString());
			billData.put("usageway", retData.get("usage_way") == null ? ""
					: retData.get("usage_way").toString());
			// Unlike most fields, the submitted bill_value object is stored as is, not converted
			// to text.
			billData.put("billvalue", retData.get("bill_value") == null ? "0"
					: retData.get("bill_value"));
			// Stores the length without the verify part: bill_length 12 with verify_length 4 gives
			// "8", and an absent verify_length counts as 0. Non-numeric text in either field
			// throws NumberFormatException.
			billData.put("billlength", retData.get("bill_length") == null ? "0"
					 : Integer.parseInt(retData.get("bill_length").toString())
					- (retData.get("verify_length") == null ? 0 : Integer.parseInt(retData.get("verify_length").toString()))
					+ "");
			billData.put("verifylength",
					retData.get("verify_length") == null ? "0" : retData.get(
							"verify_length").toString());
			billData.put("stockupper", retData.get("stock_upper") == null ? "0"
					: retData.get("stock_upper").toString());
			billData.put("stocklower", retData.get("stock_lower") == null ? "0"
					: retData.get("stock_lower").toString());
			billData.put("strict", retData.get("strict") == null ? ""
					: retData.get("strict").toString());
			billData.put("remark", retData.get("remark") == null ? ""
					: retData.get("remark").toString());
			billData.put("inforows", retData.get("inforows") == null ? "0"
					: retData.get("inforows").toString());
			billData.put("track", retData.get("track") == null ? ""
					: retData.get("track").toString());
			billData.put("ration", retData.get("ration") == null ? ""
					: retData.get("ration").toString());
			billData.put("lastver", DateTimeUtils.getNowStrTime());
			billData.put("reportid", retData.get("report_id") == null ? ""
					: retData.get("report_id").toString());
			billData.put("enddate", retData.get("end_date") == null ? ""
					: retData.get("end_date").toString());
			billData.put("printeryid", retData.get("printery_id") == null ? ""
					: retData.get("printery_id").toString());
			billData.put("printpriceid",
					retData.get("print_price_id") == null ? "" : retData.get(
							"print_price_id").toString());
			billData.put("financepriceid",
					retData.get("finance_price_id") == null ? "" : retData.get(
							"finance_price_id").toString());
			billData.put("dispatchpriceid",
					retData.get("dispatch_price_id") == null ? "" : retData
							.get("dispatch_price_id").toString());
			billData.put("instorepriceid",
					retData.get("instore_price_id") == null ? "" : retData.get(
							"instore_price_id").toString());
			billData.put("receivepriceid",
					retData.get("receive_price_id") == null ? "" : retData.get(
							"receive_price_id").toString());
			billData.put("putsalepriceid",
					retData.get("putsale_price_id") == null ? "" : retData.get(
							"putsale_price_id").toString());
			billData.put("distributepriceid",
					retData.get("distribute_price_id") == null ? "" : retData.get(
							"distribute_price_id").toString());
			billData.put("packnum", retData.get("packnum") == null ? "" : retData.get(
							"packnum").toString());
			billData.put("canusemonths", retData.get("canusemonths") == null ? "24" : retData.get(
			"canusemonths").toString());
			billData.put("billspec", retData.get("billspec") == null ? "" : retData.get(
			"billspec"));
			billData.put("incitemid", retData.get("incitemid") == null ? "" : retData.get(
			"incitemid"));
			billData.put("isnotice", retData.get("isnotice") == null ? "" : retData.get("isnotice").toString());
			billData.put("ismanage",retData.get("ismanage") == null ? "" : retData.get("ismanage").toString()); 
			dao.saveorUpdate(billData);
		} catch (Exception e) {
			// Prints the trace and rethrows, so callers still see the failure.
			e.printStackTrace();
			throw e;
		}
		return true;
	}

	/**
	 * Pages through non-deleted bill names. billName is a chr_id whose chr_name is looked up and
	 * matched with like. billKind matches the BILLKIND text, or any ele_billkind row whose
	 * parent_id or chr_id1 to chr_id5 equals it. A billUse of "3" applies no usage filter.
	 */
	public List findDataByName(int pageIndex, int pageRows, String billName, String billKind,String billUse) throws Exception {
		List data = null;
		String str_BillName = "";
		String str_BillUse = "";
		if(!(billName == null||billName.equals(""))){
			List dataList = dao.findBySql("select chr_name from UnTax_BILLNAME where chr_id ='"+billName+"'");
			// get(0) throws when no row has this chr_id; the name found is escaped before it goes
			// into the like pattern.
			str_BillName = sqlEscape((String)((XMLData)dataList.get(0)).get("chr_name"));
		}
		str_BillUse=billUse;
		// row_number over chr_code numbers the filtered rows 1..n for the page window below.
		// decode turns the direct and USAGE_WAY codes into display labels, and the printery column
		// joins its code and name.
		String sql_p = "select row_number() over (order by A.chr_code) as id,A.*, A.chr_id as cchrid,decode(direct,0,'\u5168\u90e8',1,'\u76f4\u63a5\u89e3\u7f34',2,'\u96c6\u4e2d\u6c47\u7f34',3,'\u5176\u4ed6') DIRECT_ " +
				",decode(USAGE_WAY,0,'\u7535\u8111',1,'\u624b\u5de5') USAGE_WAY_ " +
				",(select (B.chr_code ||' ' || B.chr_name)  " +
				"from untax_billprintery B where B.chr_id=A.printery_id) printery " +
				"from  UnTax_BILLNAME A  where  IS_DELETED =0 ";

		if(!(billName==null||billName.equals("")))
		{
			sql_p +="and A.chr_name like '%"+str_BillName+"%'";
		}
		if(!(billKind==null||billKind.equals("")))
		{
			sql_p +=" and (A.BILLKIND like '%"+billKind+"%' " +
					"or A.BILLKIND in (select chr_id from ele_billkind  where parent_id ='"+billKind+"') " +
					" or A.BILLKIND in (select chr_id from ele_billkind  where chr_id1 ='"+billKind+"')" +
					" or A.BILLKIND in (select chr_id from ele_billkind  where chr_id2 ='"+billKind+"') " +
					" or A.BILLKIND in (select chr_id from ele_billkind  where chr_id3 ='"+billKind+"') " +
					" or A.BILLKIND in (select chr_id from ele_billkind  where chr_id4 ='"+billKind+"') " +
					" or A.BILLKIND in (select chr_id from ele_billkind  where chr_id5 ='"+billKind+"')) ";
		}

		if(!(billUse == null || billUse.equals("") || billUse.equals("3")))
		{
			sql_p +=" and A.USAGE_WAY like '%"+str_BillUse+"%'";
		}  
		sql_p += " order by  A.chr_code ";

		// Page 0 is treated as page 1. For pageIndex 3 and pageRows 20, the window is id > 40 and
		// id <= 60.
		if (pageIndex == 0) {
			pageIndex = 1;
		}
		
		String sql = "select p.* from (" 
				+ sql_p + " ) p" + " where p.id>" + ((pageIndex - 1) * pageRows)
				+ " and p.id<=" + (pageIndex * pageRows);

		// Counts the whole filtered set, not just one page.
		String countSql = "select count(*) from ("+sql_p +" ) p" ;

		data = getUntax(sql, countSql);
		return data;
	}

	/**
	 * Soft-deletes the row with retData's chr_id by setting enabled=0 and is_deleted=1 and
	 * refreshing last_ver; a missing chr_id throws NullPointerException. The puts before the
	 * update only change the caller's map, because the update uses nothing but chr_id.
	 */
	public boolean deleteByName(XMLData retData)
	throws Exception {
		try {
			retData.put("table_name", UNTAX_BILLKIND_CLASS);
			retData.put("enabled", "0");
			retData.put("is_deleted", "1");
			String sql = "update untax_billname  set enabled=0,is_deleted=1 ,last_ver='"
				+ DateTimeUtils.getNowStrTime()
				+ "' where chr_id='"
				+ retData.get("chr_id").toString() + "'";
			dao.executeBySql(sql);
			return true;
		} catch (Exception err) {
			throw err;
		}
	}
	
	/**
	 * Returns a two-element list: index 0 holds the total as a String and index 1 holds the rows
	 * of sql. A null or empty countSql leaves the total at "0". The count is read from the first
	 * row under the key "count(*)", and that row must be a HashMap.
	 */
	public List getUntax(String sql, String countSql) throws Exception {
		List data = new ArrayList();
		List rs = null;
		List count = null;
		int totalCount = 0;
		try {
			rs = dao.findBySql(sql);
			if (countSql == null || countSql.equalsIgnoreCase("")) {

			} else {
				count = dao.findBySql(countSql);
				totalCount = Integer.valueOf(
						((HashMap) count.get(0)).get("count(*)").toString())
						.intValue();
			}
			data.add(0, "" + totalCount + "");
			data.add(1, rs);
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Returns true when a non-deleted row already uses codeid as CHR_CODE. Passing the current
	 * record's chrid excludes that record, so an edit that keeps its own code is not reported; a
	 * null chrid checks all rows.
	 */
	public boolean findDataById(String codeid,String chrid)
	throws Exception {
		try {
			String sql = "select CHR_CODE from UnTax_BILLNAME where CHR_CODE ='"+sqlEscape(codeid)+"' and is_deleted=0";
			if(chrid != null){
				sql += " and chr_id <> '"+chrid+"'";
			}
			List data = dao.findBySql(sql);
			if (data == null||data.size() <= 0) {
				return false;
			} else {
				return true;
			}
		} catch (Exception err) {
			throw err;
		}
	}
	
	/**
	 * Checks whether the bill type is referenced by any dispatch list entry.
	 * @param billType  bill type id
	 * @return true if it is used, false otherwise
	 */
	public boolean findBillTypeIsUsed(String billType) throws Exception {
		try {
			String sql = "select * from untax_billdispatch_list where untax_billname_id='"+billType+"'";
			List data = dao.findBySql(sql);
			if (data == null||data.size() <= 0) {
				return false;
			} else {
				return true;
			}
		} catch (Exception err) {
			System.out.println("findBillTypeIsUsed err: " + err.toString());
			throw err;
		}
	}
	

	
	
	/**
	 * Copies the bean's properties into an XMLData with lower-cased keys.
	 */
	private XMLData convertPOJOToMap(Object bgd) {
		Map map;
		XMLData xmlData = new XMLData();
		try {
			// PropertyUtils.describe returns every readable property, including class. Any failure
			// is printed and an empty XMLData is returned instead of an exception.
			map = PropertyUtils.describe(bgd);
			if (!map.isEmpty() && map.size() > 0) {
				for (Iterator it = map.entrySet().iterator(); it
				.hasNext();) {
					Map.Entry entry = (Map.Entry) it.next();
					xmlData.put(entry.getKey().toString().toLowerCase(), entry
							.getValue());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return xmlData;
	}

    /**
     * Returns every non-deleted bill name ordered by code, with its level, leaf flag and parent
     * id.
     */
    public List findAllBillforms()throws Exception{
    	List list = null;
	    String sql="select chr_id,chr_code,chr_name,is_deleted,level_num,is_leaf,parent_id from untax_billname  where is_deleted=0 order by chr_code";
		try {
			list = dao.findBySql(sql);
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	
	}
/**
 * Checks whether the bill may be changed: managed bills only by the managing region.
 * @param chr_id
 * @return true if it may be changed
 * @throws Exception
 */
public boolean judgeBillToChange(String chr_id)throws Exception{
	// Read from the session parameter map. If the parameter is absent this is null, and a managed
	// bill is then never changeable.
	String untax_manage_rgcode = (String)SessionUtil.getParaMap().get("untax_manage_rgcode");
	List list = null;
    String sql="select ismanage,rg_code from untax_billname  where chr_id='"+chr_id+"'";
	try {
		list = dao.findBySql(sql);
		// get(0) throws for an unknown chr_id, and a null rg_code or ismanage column throws on
		// toString.
		XMLData xmlData = (XMLData)list.get(0);
		String rg_code = xmlData.get("rg_code").toString();
		String ismanage = xmlData.get("ismanage").toString();
	    // Bills not marked "1" are changeable from any region; managed ones only when their
	    // rg_code equals the managing region.
	    if(!ismanage.equals("1")){
	    	return true;
	    }else{
	    	if(!rg_code.equals(untax_manage_rgcode)){
	    		return false;
	    	}else{
	    		return true;
	    	}
	    }
	} catch (Exception e) {
		e.printStackTrace();
		throw e;
	}

}
	/**
	 * @return Returns the dao.
	 */
	public GeneralDAO getDao() {
		return dao;
	}

	/**
	 * @param dao
	 *            The dao to set.
	 */
	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	/**
	 * Returns the untax_billprintery rows with this chr_id, which may be an empty list.
	 */
	public List findPrinteryNamebyId(String chr_id) throws Exception {
		List billData = null;
		try{
		String sSql ="select * from untax_billprintery where chr_id='"+chr_id+"'";
		billData = dao.findBySql(sSql);
		}
		catch (Exception e) {
			 e.printStackTrace();
			 throw e;
		}
		return billData;
	}

	/**
	 * Returns true when chr_id appears as a bill type in print-allowance details, in accredited
	 * print details flagged is_finance = 1, or in the put-sale list. The where clause does not
	 * reference a, so a match returns one row per untax_billname row, and no match returns none.
	 */
	public boolean filterIsUsedBillType(String chr_id) throws Exception{
		try{
			String sSql = "select chr_id\n" + 
			"  from untax_billname a\n" + 
			" where '"+chr_id+"' in\n" + 
			"       (select b.billtype_id\n" + 
			"          from untax_billallowprint_detail b\n" + 
			"        union all\n" + 
			"          select c.billtype_id\n" + 
			"          from untax_billaccreditprint_detail c\n" + 
			"          where c.is_finance = 1\n" + 
			"        union all\n" +
			"           select d.untax_billname_id\n" +
			"           from untax_0_billputsale_list d\n" +
			"        )" ;
			List lstDb = dao.findBySql(sSql);
			if(lstDb.size()<=0)
				return false;
			return true;
		}catch (Exception e){
			e.printStackTrace();
		  throw e;
		}
	}
}
