/*
 * Manages the links between business units (ELE_INCOME_ENTERPRISE rows) and income items
 * (untax_item rows), kept in untax_unit_item, plus the child rows each link owns in the fileproof,
 * billform, bank, accredit, userinfo, whole-allot and level div/detail tables. Most methods build
 * SQL text, pass caller values through sqlValue, and run it through the injected GeneralDAO as
 * findBySql queries, executeBySql statements, or saveorUpdate calls on maps carrying a table_name
 * key. A link's isend column holds its state: createBaseInfo sets -1, audit sets 1, and back and
 * unAudited set 0. The set-based batch methods rewrite child rows only of live links still at -1,
 * while the single-field batch updates touch any live link whose isend is not 1. Paged queries
 * share the page_index and page_count fields: callers count first, then call setPageInfo, then
 * queryBySql, which resets both afterwards.
 */
package com.milatec.untax.basedata.unititemmanage.bs;

import com.milatec.pf.util.Global;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.basedata.unititemmanage.ibs.IBS_UnitItemManage;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.UnTaxWorkFlow;
import com.milatec.untax.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BS_UnitItemManage_BO implements IBS_UnitItemManage {

	/**
	 * Injected through setDao; every query and write below goes through it, so it must be set
	 * before any other method is called.
	 */
	private GeneralDAO	dao;

	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	/*
	 * 根据收入 ID 获取收入实体
	 */
	@SuppressWarnings( { "unchecked", "unchecked" })
	public XMLData getItemById(String str_id) {
		// Loads one item row by chr_id from untax_item, skipping soft-deleted rows. Returns null
		// both when no row matches and when the query throws, because here the exception is
		// printed and not passed on, unlike most methods in this class.
		StringBuffer sql = new StringBuffer();
		sql = sql
				.append("select a.set_year, a.chr_id, a.chr_code,   a.chr_name,  a.level_num, a.is_leaf, a.enabled,  a.rg_code,");
		sql = sql
				.append("a.disp_code, a.parent_id, a.itemsort_id,a.chargekind_id,a.managebranch from untax_item a");
		sql = sql.append(" where a.chr_id='" + sqlValue(str_id) + "'");
		sql = sql.append(" and a.is_deleted=0");

		List list = null;
		try {			
			list = dao.findBySql(sql.toString());
			if (list == null || list.size() <= 0) {
				return null;
			} else {
				return (XMLData) list.get(0);
			}

		} catch (Exception e) {
			e.printStackTrace();			
			return null;
		}
	}
	
	/**
	 * 获取所有业务单位.(用于最上面的业务单位树加载)
	 */
	@SuppressWarnings("unchecked")
	public List getAllBinessUnits() throws Exception{
		// Lists live business units for the unit tree, leaving out rows whose onlybillunit is 3,
		// ordered by chr_code; failures are printed and rethrown.
		String sql = "select chr_id,chr_code,chr_name,is_deleted,level_num,is_leaf,parent_id from ELE_INCOME_ENTERPRISE a where a.is_deleted=0 and a.onlybillunit<>3" +
				" order by a.chr_code";
		
		List list = null;
		try {			
			list = dao.findBySql(sql);
			return list;
		} catch (Exception e) {
			e.printStackTrace();			
			throw e;
		}
	}
	
	/**
	 * 获取业务单位 与 项目 之间的关系
	 * @param item_id
	 * @param en_id
	 * @return
	 */
	public XMLData getBasicInfoBy2Id(String item_id,String en_id)throws Exception{
		// Finds the live link between one item and one unit. If either id is null no query runs
		// and null is returned, as it is when no row matches; with several matches the first row
		// the DAO returns is used.
		List list  = new ArrayList();
		if(null !=item_id && null!=en_id ){
			String sql = "select * from  untax_unit_item t where t.ITEM_ID ='"+sqlValue(item_id)+"' and t.IEN_ID ='"+sqlValue(en_id)+"' and t.is_deleted ='0'";
			try {
				list = dao.findBySql(sql);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
		if(list !=null&&list.size()>0)
			return (XMLData)list.get(0);
		else
			return null;
	}
	
	/**
	 * Returns every live link of one unit joined to its item row, so each map holds columns from
	 * both untax_unit_item and untax_item.
	 */
	public List getItemsByUnitId(String ien_id)throws Exception{
		
		String sql = "select t.*,i.* from untax_unit_item t, untax_item i where t.item_id = i.chr_id and t.IEN_ID ='"+sqlValue(ien_id)+"' and t.is_deleted ='0' ";
		
		List list = null;
		try {			
			list = dao.findBySql(sql);
			return list;
		} catch (Exception e) {
			e.printStackTrace();			
			throw e;
		}
	}

	/**
	 * Lists the live links of the unit whose id is in xmldata's chr_id, filtered by its status
	 * key; returns null for a null xmldata. chr_id must be present, since toString is called on it
	 * unguarded.
	 */
	public List getItems(XMLData xmldata)throws Exception{
		if(null != xmldata){
			String sStatus ="";
			if(null!=xmldata&&xmldata.containsKey("status")){
				sStatus = xmldata.get("status").toString();
			}	
			// The filter comes from status: "000" leaves sWorkWhere empty so every link is
			// returned; "002" keeps audited links (isend=1); any other value, including a missing
			// key that leaves sStatus as "", keeps links with isend<>1, which covers both -1 and
			// 0.
			String sWorkWhere="";			
			if(sStatus.equals("000")){//000代表所有
				sStatus = "001|002|003|004|101|102|103";
			}else{
				//002代表单据已审核
				 sWorkWhere=sStatus.equals("002")?" and isend=1":" and isend<>1";
			}
			StringBuffer sbfSql = new StringBuffer("select ");
			sbfSql.append("p.* from(");	
			sbfSql.append(" select t.ITEM_ID,t.VERIFY_NO,t.IEN_ID,t.ACCOUNT_BANK,t.enable_usedate,t.account_id,t.chargekind_id,t.ACCOUNT,t.ACCOUNT_NAME,t.BS_ID,t.MK_ID,t.BEGIN_TIME,t.END_TIME,t.IN_BS_ID,t.FEESTANDARDTYPE,");
			sbfSql.append(" t.UPLIMIT,t.LOWLIMIT,t.CHR_ID,t.ENABLED,t.RCID,t.ISEND,i.CHR_CODE,i.CHR_NAME,i.ITEMSORT_ID,");
			// Each row gets a constant statue of 0; doBatchSetBasicInfo acts only on statue "-1"
			// or "1", so rows sent back unchanged are left alone.
			sbfSql.append(" 0 statue from untax_unit_item t, untax_item i where t.is_deleted=0 and t.item_id = i.chr_id and t.IEN_ID ='");
			sbfSql.append(sqlValue(xmldata.get("chr_id").toString()));
			sbfSql.append("')p");
			// The always-true 1=1 lets the status filter be appended as a plain " and ..."
			// fragment, or nothing at all.
			sbfSql.append(" where 1=1 ");
			sbfSql.append(sWorkWhere);
			List list = null;
			try {
				list = dao.findBySql(sbfSql.toString());
				return list;
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
		return null;
	}
	
	/**
	 * Paged variant of getItems that also takes in child units: the IN subquery matches the unit
	 * whose chr_id is given and every unit whose parent_id equals it, and a null or empty chr_id
	 * matches all units. The result map holds total_count and the current page under row.
	 */
	public XMLData getItemswithsub(int pageIndex, int pageCount , XMLData xmldata)throws Exception{
		if(null != xmldata){
			String sStatus ="";
			if(null!=xmldata&&xmldata.containsKey("status")){
				sStatus = xmldata.get("status").toString();
			}	
			String sWorkWhere="";			
			if(sStatus.equals("000")){//000代表所有
				sStatus = "001|002|003|004|101|102|103";
			}else{
				//002代表单据已审核
				 sWorkWhere=sStatus.equals("002")?" and isend=1":" and isend<>1";
			}
			StringBuffer sbfSql = new StringBuffer("select ");
			sbfSql.append("p.* from(");	
			// all_code joins the item code and the link's verify_no; item code 0101 with verify_no
			// 02 gives 010102.
			sbfSql.append(" select t.ITEM_ID,t.IEN_ID,t.VERIFY_NO,i.chr_code||t.VERIFY_NO all_code,t.ACCOUNT_BANK,t.enable_usedate,t.account_id,t.chargekind_id,t.ACCOUNT,t.ACCOUNT_NAME,t.BS_ID,t.MK_ID,t.BEGIN_TIME,t.END_TIME,t.IN_BS_ID,t.FEESTANDARDTYPE,");
			sbfSql.append(" t.UPLIMIT,t.LOWLIMIT,t.CHR_ID,t.ENABLED,t.RCID,t.ISEND,i.CHR_CODE,i.CHR_NAME,i.ITEMSORT_ID,");
			sbfSql.append(" 0 statue from untax_unit_item t, untax_item i where t.is_deleted=0 and t.item_id = i.chr_id and t.IEN_ID in (select chr_id from ELE_INCOME_ENTERPRISE e where 1=1 ");
			if (xmldata.get("chr_id")!=null && !xmldata.get("chr_id").equals(""))
		    {
				sbfSql.append(" and (e.chr_id='"+sqlValue(xmldata.get("chr_id").toString()));
				sbfSql.append("' or e.parent_id='"+sqlValue(xmldata.get("chr_id").toString())+"')");
		    	
		    }
			
			sbfSql.append("))p ");
			sbfSql.append(" where 1=1 ");
			sbfSql.append(sWorkWhere);
			
			XMLData data = new XMLData();
			// The count runs on the unpaged SQL first; setPageInfo must come right before
			// queryBySql, because queryBySql resets page_index and page_count once it finishes.
			String total_count = getTotalCount(sbfSql.toString());

			setPageInfo(pageIndex, pageCount);
			List ret = queryBySql(sbfSql.toString());

			data.put("total_count", total_count);
			data.put("row", ret);
			return data;

		}
		return null;
	}

	/*
	 * 根据用户信息新增一条列表信息
	 */
	public String createBaseInfo(XMLData xmldata, String module_id)throws Exception {
		// Builds a new link row from xmldata, stores it with dao.saveorUpdate and returns the new
		// chr_id; a null xmldata saves nothing and returns "". The caller's map is changed in
		// place.
		if (null != xmldata) {
			xmldata.put("table_name", "mappingfiles.untax.UntaxUnitItem");
			String id = UUIDRandom.generate();
			// Year, user and region are read from the session's user context, so this must run
			// where a user context is present.
			String set_year = SessionUtil.getUserInfoContext().getSetYear();
			String create_User = SessionUtil.getUserInfoContext().getUserID();
			String rg_code = SessionUtil.getUserInfoContext().getCurrRegion();
			String create_date = DateTimeUtils.getNowStrDate();
			String latest_Op_User = SessionUtil.getUserInfoContext().getUserID();
			// Any chr_id sent by the caller is dropped and replaced by a fresh UUID, so the saved
			// map always carries a new id, which is also the return value.
			if(xmldata.containsKey("chr_id")){
				xmldata.remove("chr_id");
			}
			
			xmldata.put("chr_id", id);
			xmldata.put("set_year", set_year);
			xmldata.put("create_user", create_User);
			xmldata.put("rg_code", rg_code);
			xmldata.put("create_date", create_date);
			xmldata.put("latest_op_user", latest_Op_User);
			xmldata.put("latest_op_date", create_date);
			xmldata.put("is_deleted", "0");
			// 审核字段默认为空
			xmldata.put("rcid", "");
			// 往单据状态字段添加一个默认值-1
			xmldata.put("isend", "-1");
			// Keys holding null are removed rather than kept with a null value, so saveorUpdate
			// only sees the optional fields that were filled; a map with mk_id=null arrives
			// without an mk_id key at all.
			if(null==xmldata.get("in_bs_id")){xmldata.remove("in_bs_id");};
			if(null==xmldata.get("mk_id")){xmldata.remove("mk_id");};
			if(null==xmldata.get("bs_id")){xmldata.remove("bs_id");};
			if(null==xmldata.get("enable_usedate")){xmldata.remove("enable_usedate");}
			if(null==xmldata.get("uplimit")){xmldata.remove("uplimit");};
			if(null==xmldata.get("lowlimit")){xmldata.remove("lowlimit");};
			if(null==xmldata.get("accflag")){xmldata.remove("accflag");}
			if(null==xmldata.get("in_ad_id")){xmldata.remove("in_ad_id");}
			if(null==xmldata.get("file_no")){xmldata.remove("file_no");}
			if(null==xmldata.get("account_id")){xmldata.remove("account_id");};
			if(null==xmldata.get("begin_time")){xmldata.remove("begin_time");};
			if(null==xmldata.get("end_time")){xmldata.remove("end_time");};
			if(null==xmldata.get("feestandardtype")){xmldata.remove("feestandardtype");};
			try {
				dao.saveorUpdate(xmldata);
				return id;
			} catch (Exception e) {
				e.printStackTrace();				
				throw e;
			}
		}
		return "";
	}

	/**
	 * Overwrites the listed columns of the link named by xmldata's chr_id in one UPDATE and
	 * returns that chr_id. Every listed column is written: sqlValue turns a missing key into '',
	 * so an absent begin_time is stored as an empty string rather than left unchanged.
	 */
	public String updateBaseInfo(XMLData xmldata, String module_id)throws Exception {
		String sql = null;
		String chr_id = "";
		try {
			String lastest_op_user = SessionUtil.getUserInfoContext().getUserID();
			String ien_id = (String) xmldata.get("ien_id");
			// lowlimit, uplimit and verify_no go through Util.UIValueToDBValue with the defaults
			// "0", "0" and "00"; the other fields are cast to String, so a non-String value there
			// throws ClassCastException.
			String lowlimit = Util.UIValueToDBValue(xmldata.get("lowlimit"), "0");
			String bs_id = (String) xmldata.get("bs_id");
			String end_time = (String) xmldata.get("end_time");
			String begin_time = (String) xmldata.get("begin_time");
			String in_bs_id = (String) xmldata.get("in_bs_id");
			chr_id = (String) xmldata.get("chr_id");
			String account_id = (String) xmldata.get("account_id");
			String uplimit =Util.UIValueToDBValue(xmldata.get("uplimit"), "0");
			String mk_id = (String) xmldata.get("mk_id");
			String item_id = (String) xmldata.get("item_id");
			String lastest_op_date = DateTimeUtils.getNowStrDate();
			String enabled = (String) xmldata.get("enabled");
			String chargekind_id = (String) xmldata.get("chargekind_id");
			String enable_usedate = (String) xmldata.get("enable_usedate");
			String VERIFY_NO =Util.UIValueToDBValue(xmldata.get("verify_no"), "00");
			String accflag =(String) xmldata.get("accflag");
			String in_ad_id =(String) xmldata.get("in_ad_id");
			String file_no =(String) xmldata.get("file_no");
			
			// last_ver gets the current time text from DateTimeUtils.getNowStrTime, the same stamp
			// the other writes in this class store.
			String last_ver = DateTimeUtils.getNowStrTime();
			
			sql = " Update untax_unit_item set ien_id ='" + sqlValue(ien_id)
					+ "', " + "lowlimit ='" + sqlValue(lowlimit)
					+ "', " + "bs_id ='" + sqlValue(bs_id)
					+ "', " + "end_time ='" + sqlValue(end_time)
					+ "', " + "begin_time ='" + sqlValue(begin_time)
					+ "', " + "in_bs_id ='" + sqlValue(in_bs_id)
					+ "', " + "account_id ='" + sqlValue(account_id)
					+ "', " + "uplimit ='" + sqlValue(uplimit)
					+ "', " + "chargekind_id ='" + sqlValue(chargekind_id)
					+ "', " + "mk_id ='" + sqlValue(mk_id)
					+ "', " + "lastest_op_user ='" + sqlValue(lastest_op_user)
					+ "', " + "item_id ='" + sqlValue(item_id)
					+ "' ," + "lastest_op_date ='" + lastest_op_date
					+ "'," + "enabled ='" + sqlValue(enabled)
					+ "',"	+ "enable_usedate='" + sqlValue(enable_usedate)
					+ "'," + " feestandardtype = '"+sqlValue(xmldata.get("feestandardtype"))
					+ "'," + " verify_no = '"+sqlValue(VERIFY_NO)
					+ "',accflag='"+sqlValue(accflag)+"',"
					+ " in_ad_id='"+sqlValue(in_ad_id)+"',file_no='"+sqlValue(file_no)+"',last_ver='"+last_ver+"' "
					+ " where chr_id='"+sqlValue(chr_id) + "' ";
			dao.executeBySql(sql);
						return chr_id;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Soft-deletes one link by setting is_deleted to '1' and stamping last_ver. If the isend
	 * passed in xmldata is not "1", the link's rows in eight child tables are hard-deleted first;
	 * audited links keep their child rows. A null isend throws before any SQL runs.
	 */
	public void deleteUnitItem(XMLData xmldata, String module_id)throws Exception {
		try {					
			String chr_id = sqlValue((String) xmldata.get("chr_id"));
			String last_ver = DateTimeUtils.getNowStrTime();
			String is_end = (String)xmldata.get("isend");
			String sql = " update untax_unit_item t set t.is_deleted='1',last_ver='"+last_ver+"' "
						+ " where t.chr_id ='" + chr_id + "'"; 
			if(!is_end.equals("1")){//如果没审核状态，则先删除子表关联的数据。
				String sql1 = "delete from untax_unititem_fileproof where main_id = '" + chr_id + "'";
				String sql2 = "delete from untax_unititem_billform where main_id = '" + chr_id + "'";
				String sql3 = "delete from untax_unititem_bank where main_id = '" + chr_id + "'";
				String sql4 = "delete from untax_unititem_accredit where main_id = '" + chr_id + "'";
				String sql5 = "delete from untax_unititem_level_div where main_id = '" + chr_id + "'";
				// Level detail rows are keyed by parent_id, which holds the link id (see
				// saveorUpdateUntaxTopdownAllotInfo), not by main_id like the other child tables.
				String sql6 = "delete from untax_unititem_level_detail where parent_id = '" + chr_id + "'";
				String sql7 = "delete from untax_unititem_whole_allot where main_id = '" + chr_id + "'";
				String sql8 = "delete from Untax_Unititem_Userinfo where main_id = '" + chr_id + "'";
				dao.executeBySql(sql1);
				dao.executeBySql(sql2);
				dao.executeBySql(sql3);
				dao.executeBySql(sql4);
				dao.executeBySql(sql5);
				dao.executeBySql(sql6);
				dao.executeBySql(sql7);
				dao.executeBySql(sql8);
			}
			// The main row is marked last, so a failure while clearing children throws before the
			// link itself is flagged deleted.
			dao.executeBySql(sql);
		} catch (Exception e) {
			e.printStackTrace();			
			throw e;
		}
	}

	//==========================================先清空，再新增
		public void saveorUpdateUntaxFileProof(XMLData xmlData) throws Exception{
			// Replaces all file-proof rows of a link: deletes every row with the given main_id,
			// then saves each non-empty row of fileproof_list under a new UUID. Without that key
			// the rows are only cleared. main_id is not copied into the rows here, so each row
			// must already carry its own.
			if(null !=xmlData){
				String main_id =xmlData.get("main_id").toString();
				
				dao.executeBySql("delete from untax_unititem_fileproof where main_id ='"+sqlValue(main_id)+"'");
				
				if(xmlData.containsKey("fileproof_list")){
					List fileproof_list = (List)xmlData.getSubObject("fileproof_list");
					for(Iterator iterator_fileproof_list = fileproof_list.iterator();iterator_fileproof_list.hasNext();){
						XMLData rowData = (XMLData)iterator_fileproof_list.next();
						// Empty row maps are skipped rather than saved as blank records.
						if(!rowData.isEmpty()){
							rowData.put("table_name", "mappingfiles.untax.UntaxUnititemFileproof");
							rowData.put("chr_id", UUIDRandom.generate());
							dao.saveorUpdate(rowData);
						}
					}
				}				
			}
		}
		
		public List findUntaxFileproofsByUnititemID(String unititemId)throws Exception{
			List fileproof =null;
			// Joins each file-proof link row to its untax_filebymanage record, ordered by the link
			// row's order_num, with both tables' columns in one map.
			String sql = "select t.*,u.* from untax_unititem_fileproof u ,untax_filebymanage t where t.chr_id = u.fileproof_id and  u.main_id ='"+sqlValue(unititemId)+"' order by u.order_num";
			try {
				fileproof = dao.findBySql(sql);
				return fileproof;
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
		
		//------------------------------------------------------
		public void saveorUpdateUntaxBillform(XMLData xmlData) throws Exception{
			// Same clear-then-save cycle as the file-proof method, for billform_list rows, with
			// each saved row also stamped with last_ver.
			if(null !=xmlData){
				String main_id =xmlData.get("main_id").toString();
				
				dao.executeBySql("delete from untax_unititem_billform where main_id ='"+sqlValue(main_id)+"'");
				
				if(xmlData.containsKey("billform_list")){
					List billform_list = (List)xmlData.getSubObject("billform_list");
					for(Iterator iterator_billform_list = billform_list.iterator();iterator_billform_list.hasNext();){
						XMLData rowData = (XMLData)iterator_billform_list.next();
						if(!rowData.isEmpty()){
							rowData.put("table_name", "mappingfiles.untax.UntaxUnititemBillform");
							rowData.put("chr_id", UUIDRandom.generate());
							rowData.put("last_ver", DateTimeUtils.getNowStrTime());
							dao.saveorUpdate(rowData);
						}
					}
				}				
			}
		}
		
		public List findUntaxBillformByUnititemID(String unititemId)throws Exception{
			List billform =null;
			// decode maps direct '0' to 是 (yes) and anything else to 否 (no), and usage_way '0' to
			// 电脑 (computer) and anything else to 手工 (manual), giving the display columns direct_
			// and usage_way_.
			String sql = "select t.*,decode(t.direct,'0','是','否') direct_, decode(t.usage_way ,'0','电脑','手工') usage_way_,u.* from untax_unititem_billform u ,untax_billname t where t.chr_id = u.billtype_id and  u.main_id ='"+sqlValue(unititemId)+"' order by u.order_num";
			try {
				billform = dao.findBySql(sql);
				return billform;
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
		
		//-------------------------------------------------------------
		
		public void saveorUpdateUntaxUserInfo(XMLData xmlData) throws Exception{
			// Clear-then-save for userinfo_list rows; unlike billform and bank, no last_ver is set
			// on the saved rows.
			if(null !=xmlData){
				String main_id =xmlData.get("main_id").toString();
				
				dao.executeBySql("delete from untax_unititem_userinfo where main_id ='"+sqlValue(main_id)+"'");
				
				if(xmlData.containsKey("userinfo_list")){
					List userinfo_list = (List)xmlData.getSubObject("userinfo_list");
					for(Iterator iterator_userinfo_list = userinfo_list.iterator();iterator_userinfo_list.hasNext();){
						XMLData rowData = (XMLData)iterator_userinfo_list.next();
						if(!rowData.isEmpty()){
							rowData.put("table_name", "mappingfiles.untax.UntaxUnititemUserinfo");
							rowData.put("chr_id", UUIDRandom.generate());
							dao.saveorUpdate(rowData);
						}
					}
				}				
			}
		}
		
		public List findUntaxUserInfoByUnititemID(String unititemId)throws Exception{
			List userinfo =null;
			// Users are resolved through sys_usermanage on user_id.
			String sql = "select t.*,u.* from untax_unititem_userinfo u ,sys_usermanage t where t.user_id = u.user_id and  u.main_id ='"+sqlValue(unititemId)+"' order by u.order_num";
			try {
				userinfo = dao.findBySql(sql);
				return userinfo;
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
		
		
		//----------------------------------------------------------------
		
		public void saveorUpdateUntaxBankInfo(XMLData xmlData) throws Exception{
			// Clear-then-save for bank_list rows, each stamped with last_ver.
			if(null !=xmlData){
				String main_id =xmlData.get("main_id").toString();
				
				dao.executeBySql("delete from untax_unititem_bank where main_id ='"+sqlValue(main_id)+"'");
				
				if(xmlData.containsKey("bank_list")){
					List bank_list = (List)xmlData.getSubObject("bank_list");
					for(Iterator iterator_bank_list = bank_list.iterator();iterator_bank_list.hasNext();){
						XMLData rowData = (XMLData)iterator_bank_list.next();
						if(!rowData.isEmpty()){
							rowData.put("table_name", "mappingfiles.untax.UntaxUnititemBank");
							rowData.put("chr_id", UUIDRandom.generate());
							rowData.put("last_ver", DateTimeUtils.getNowStrTime());
							dao.saveorUpdate(rowData);
						}
					}
				}				
			}
		}
		
		public List findUntaxBankInfoByUnititemID(String unititemId)throws Exception{
			List bankinfo =null;
			// Accounts are resolved through vw_untax_receiveraccount, matching its chr_id to the
			// row's account_id.
			String sql = "select t.*,u.* from untax_unititem_bank u ,vw_untax_receiveraccount t where t.chr_id = u.account_id and  u.main_id ='"+sqlValue(unititemId)+"' order by u.order_num";
			try {
				bankinfo = dao.findBySql(sql);
				return bankinfo;
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
		
		
		//------------------------------
		
		public List getAllbank()throws Exception{
			// Lists every receiver account for a tree control: chr_code is rebuilt as
			// bank_name|account_name| and chr_name is the account number, so bank X with account
			// name Y shows the code X|Y|. No is_deleted filter is applied.
			List list = null;
			String sql = "select y.set_year       ,y.chr_id         ,y.disp_code      ,y.level_num      ,y.is_leaf        ,y.enabled        ,y.is_deleted     ,y.create_date    ,y.create_user    ,y.latest_op_date ,y.latest_op_user ,y.last_ver       ,y.chr_code1      ,y.chr_code2      ,y.chr_code3      ,y.chr_code4      ,y.chr_code5      ,y.chr_id1        ,y.chr_id2        ,y.chr_id3        ,y.chr_id4        ,y.chr_id5        ,y.parent_id      ,y.rg_code        ,y.account_no     ,y.account_name   ,y.account_type   ,y.bank_id        ,y.bank_code      ,y.bank_name      ,y.bank_name||'|'||y.account_name||'|'  chr_code,y.account_no chr_name from vw_untax_receiveraccount y order by y.chr_code";
			try{
				list = dao.findBySql(sql);
				return list;
			}catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
		
		//-----------------------------------------------
		public void saveorUpdateUntaxAccreditInfo(XMLData xmlData) throws Exception{
			// Differs from its siblings: accredit_list is read without a containsKey check and
			// iterated directly, and the delete is guarded only by xmlData being non-empty, which
			// holds whenever main_id is present.
			if(null !=xmlData){
				List accredit_list = (List)xmlData.getSubObject("accredit_list");
				String main_id =xmlData.get("main_id").toString();
				if(!xmlData.isEmpty()){
					dao.executeBySql("delete from untax_unititem_accredit where main_id ='"+sqlValue(main_id)+"'");
				}
				for(Iterator iterator_accredit_list = accredit_list.iterator();iterator_accredit_list.hasNext();){
					XMLData rowData = (XMLData)iterator_accredit_list.next();
					if(!rowData.isEmpty()){
						rowData.put("table_name", "mappingfiles.untax.UntaxUnititemAccredit");
						rowData.put("chr_id", UUIDRandom.generate());
						rowData.put("last_ver", DateTimeUtils.getNowStrTime());
						dao.saveorUpdate(rowData);
					}
				}
			}
		}
		
		public List findUntaxAccreditInfoByUnititemID(String unititemId)throws Exception{
			List accreditinfo =null;
			// Accredited units are joined from ELE_INCOME_ENTERPRISE by unit_id.
			String sql = "select t.*,u.* from untax_unititem_accredit u ,ELE_INCOME_ENTERPRISE t where t.chr_id = u.unit_id and  u.main_id ='"+sqlValue(unititemId)+"' order by u.order_num";
			try {
				accreditinfo = dao.findBySql(sql);
				return accreditinfo;
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
		
//		--------------------------------------------------------

		public void saveorUpdateUntaxTopdownAllotInfo(XMLData xmlData) throws Exception{
			// Rewrites the level split of one link: deletes its detail and div rows, saves one new
			// div row under a fresh UUID with is_auto, bg_time, ed_time and div_mode when given,
			// then saves each non-empty level_list row as a detail row. Detail rows get parent_id
			// set to main_id, the link id, not the new div row's id.
			if(null !=xmlData){
				//先删除原有的detail和div记录
				String main_id =xmlData.get("main_id").toString();
				dao.executeBySql("delete from untax_unititem_level_detail where parent_id  ='"+sqlValue(main_id)+"'");
				dao.executeBySql("delete from untax_unititem_level_div where main_id ='"+sqlValue(main_id)+"'");

				//生成一条新的div记录并保存，然后添加detail级次关系数据。
				XMLData leveldivdata = new XMLData();
				String schr_main_id	= UUIDRandom.generate();
				leveldivdata.put("table_name", "mappingfiles.untax.UntaxUnititemLevelDiv");
				leveldivdata.put("chr_id",schr_main_id);
				leveldivdata.put("main_id", main_id);
				
				leveldivdata.put("last_ver", DateTimeUtils.getNowStrTime());
				
				if(xmlData.containsKey("is_auto") &&  null!= xmlData.get("is_auto")){
					leveldivdata.put("is_auto",xmlData.get("is_auto"));
				}
				if(xmlData.containsKey("bg_time") && null!= xmlData.get("bg_time")){
					leveldivdata.put("bg_time",xmlData.get("bg_time"));
				}
				if(xmlData.containsKey("ed_time") && null!= xmlData.get("ed_time")){
					leveldivdata.put("ed_time",xmlData.get("ed_time"));
				}
				if(xmlData.containsKey("div_mode") && null!= xmlData.get("div_mode")){
					leveldivdata.put("div_mode",xmlData.get("div_mode"));
				}
					
				// leveldivdata is created just above, so this save runs on every call.
				if(null != leveldivdata){
					try {
						dao.saveorUpdate(leveldivdata);
					} catch (Exception e) {
						e.printStackTrace();
						throw e;
					}
				}
				
				if(xmlData.containsKey("level_list")){
					List level_list = (List)xmlData.getSubObject("level_list");
					for(Iterator iterator_level_list = level_list.iterator();iterator_level_list.hasNext();){
						XMLData rowData = (XMLData)iterator_level_list.next();
						if(!rowData.isEmpty()){
							rowData.put("table_name", "mappingfiles.untax.UntaxUnititemLevelDetail");
							rowData.put("chr_id", UUIDRandom.generate());
							rowData.put("parent_id", main_id);
							rowData.put("last_ver", DateTimeUtils.getNowStrTime());
							dao.saveorUpdate(rowData);
						}
					}
				}				
			}
		}
		
		
		/**
		 * Returns the first div row stored for the link, or null when there is none.
		 */
		public XMLData findUntaxTopdownAllotByUnititemID(String unititemId)throws Exception{
			XMLData xmldata = null;
			String sql = "select  * from untax_unititem_level_div u where  u.main_id ='"+sqlValue(unititemId)+"'";
			try {
				List list = dao.findBySql(sql);
				if(null != list && list.size()>0){
					xmldata = (XMLData)list.get(0);
				}
				return xmldata;
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
		/**
		 * Although the parameter is named levelId, it is matched against parent_id, which the save
		 * methods set to the link id; each detail row is joined to its ele_topdown_allot entry.
		 */
		public List findUntaxTopdownAllotDetailInfoByUnititemID(String levelId)throws Exception{
			List list =null;
			String sql = "select * from untax_unititem_level_detail u,ele_topdown_allot e where e.chr_id = u.td_allot_id and u.parent_id ='"+sqlValue(levelId)+"' order by order_num";
			try {
				list = dao.findBySql(sql);
				return list;
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
		

		
//		------------------------------------------------
		
		public List getAllTopDownAllots()throws Exception{
			// Lists live top-down allotment definitions ordered by chr_code.
			List list = null;
			String sql = "select * from ele_topdown_allot  where is_deleted=0 order by chr_code";
			try {
				list = dao.findBySql(sql);
				return list;
			} catch (Exception e) {
				e.printStackTrace();		
				throw e;
			}
		}
		
		//-------------------------------------------------------
		
		public void saveorUpdateUntaxWholeAllots(XMLData xmlData) throws Exception{
			// Replaces the whole-allot rows of a link. Both branches delete the existing rows for
			// main_id; only when wholeAllot_list is present are its non-empty rows saved, each
			// with a new UUID and main_id copied from the parent map.
			if(null !=xmlData){
		
				if(xmlData.containsKey("wholeAllot_list")){
					List wholeAllot_list = (List)xmlData.getSubObject("wholeAllot_list");
					String main_id =xmlData.get("main_id").toString();
					
					//单条循环添加记录。
					dao.executeBySql("delete from untax_unititem_whole_allot where main_id ='"+sqlValue(main_id)+"'");
					for(Iterator iterator_wholeAllot_list = wholeAllot_list.iterator();iterator_wholeAllot_list.hasNext();){
						XMLData rowData = (XMLData)iterator_wholeAllot_list.next();
						if(!rowData.isEmpty()){
							rowData.put("table_name", "mappingfiles.untax.UntaxUnititemWholeAllot");
							rowData.put("chr_id", UUIDRandom.generate());
							rowData.put("main_id", main_id);
							dao.saveorUpdate(rowData);
						}
					}
				}else{
					String main_id =xmlData.get("main_id").toString();
					dao.executeBySql("delete from untax_unititem_whole_allot where main_id ='"+sqlValue(main_id)+"'");
				}
			}
		}
		/**
		 * Pivots the whole-allot rows of one link into one row per (lowlimit, uplimit, row_num).
		 * For each alias in stringlist the allot code is the alias minus its first character, and
		 * that column sums scale_value for rows with that code: alias c101 gives
		 * sum(decode(wl_allot_code,'101',scale_value)) c101. An empty alias makes substring(1)
		 * throw.
		 */
		public List findUntaxWholeAllotsByUnititemID(String unititemId,List stringlist)throws Exception{
			List list = null;
			StringBuffer sbfSql = new StringBuffer("select lowlimit,uplimit,row_num ");
            
			// 每个列别名去掉首字符即为对应的 wl_allot_code
			for(int i =0;i<stringlist.size();i++)
			{
				String columnAlias = stringlist.get(i).toString();
				String allotCode =columnAlias.substring(1);
				sbfSql.append(", sum(decode(wl_allot_code,'"+sqlValue(allotCode)+"',scale_value)) "+columnAlias);
			}
			sbfSql.append(" from untax_unititem_whole_allot where main_id='"+sqlValue(unititemId)+"' ");
			// Grouping by the three range columns folds the allot codes sharing a row_num into one
			// output row, ordered by row_num.
			sbfSql.append(" group by lowlimit,uplimit,row_num  order by row_num");
			try {
				list = dao.findBySql(sbfSql.toString());
				return list;
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
		
		//---------------------------------------------------------
		public void audit(XMLData xmldata) throws Exception {
			// Marks the link audited by setting isend to '1'; xmldata must carry chr_id.
			String sSql_main;
			try {
				String chr_id = xmldata.get("chr_id").toString();
				String isend = "1";
				sSql_main = "update untax_unit_item set isend='" + isend + "' where chr_id ='" + sqlValue(chr_id) + "'";
				dao.executeBySql(sSql_main);
			} catch (Exception e) {
				e.printStackTrace();				
				throw e;
			}
		}

		/**
		 * Sends the link back by setting isend to '0', without checking its current state.
		 */
		public void back(XMLData data) throws Exception {
			String sSql_main;
			try {
				String sIsEnd = "0";
				
				sSql_main = " update UNTAX_UNIT_ITEM set  isEnd='" + sIsEnd
						+ "' where chr_id ='" + sqlValue(data.get("chr_id").toString())
						+ "'";
				dao.executeBySql(sSql_main);
			} catch (Exception e) {
				e.printStackTrace();				
				throw e;
			}

		}

		/**
		 * Reopens a link only when it is not audited: a missing row or isend "1" returns false and
		 * writes nothing; any other isend is set to '0' and true is returned. A null isend in the
		 * row throws on toString.
		 */
		public boolean unAudited(XMLData xmlData) throws Exception {
			
			String chr_id = (String)xmlData.get("chr_id");
			String sql = "select * from UNTAX_UNIT_ITEM where chr_id = '"+sqlValue(chr_id)+"'";
			
			List list = new ArrayList();
			try{
				list = dao.findBySql(sql);
			}catch(Exception e){
				e.printStackTrace();
				throw e;
			}
			
			if(null != list && list.size() > 0){
				XMLData temp = (XMLData)list.get(0);
				
				if("1".equalsIgnoreCase(temp.get("isend").toString())){
					// 已经审核
					return false;
				}else{
					String sIsEnd = "0";
					
					String sSql_main = " update UNTAX_UNIT_ITEM set  isEnd='" + sIsEnd
							+ "' where chr_id ='" + sqlValue(chr_id)
							+ "'";
					dao.executeBySql(sSql_main);
					
					return true;
				}
			}else{
				return false;
			}
		}

		/**
		 * With a non-empty ien_id returns the users assigned to that unit through
		 * untax_ienusermanage; with null or "" returns every row of sys_user.
		 */
		public List getUserInfoByIen_id(String ien_id)throws Exception{
			List list = new ArrayList();
			String sql = null;
			if (null != ien_id && !"".equalsIgnoreCase(ien_id)) {
				sql = "select b.user_id,b.user_code,b.user_name,b.level_num,b.is_leaf "
						+ " from sys_user b, untax_ienusermanage a "
						+ "where a.user_id = b.user_id and a.ien_id='"
						+ sqlValue(ien_id) + "'";
			} else {
				sql = "select user_id,user_code,user_name,level_num,is_leaf from sys_user ";
			}
			try {
				list = dao.findBySql(sql);
				return list;
			} catch (Exception e) {
				e.printStackTrace();				
				throw e;
			}
		}
	
		
		/**
		 * Reports whether a clashing live link already exists for the same unit and item; returns
		 * false without querying when any argument other than chr_id is null. A non-null chr_id
		 * marks an edit and leaves that row out of the check.
		 */
		public boolean getSameItems(String ien_id,String item_id,String chr_id,String begin_time, String end_time,String enable_usedate)throws Exception{
			if(null != ien_id  && null != item_id && null != begin_time && null != end_time &&null != enable_usedate){
				StringBuffer sql = new StringBuffer();
				ien_id = sqlValue(ien_id);
				item_id = sqlValue(item_id);
				begin_time = sqlValue(begin_time);
				end_time = sqlValue(end_time);
				if(null != chr_id){
					chr_id = sqlValue(chr_id);
				}
				// With enable_usedate "0" only overlapping periods clash: the new begin or end
				// lies inside an existing range, the new range encloses it, or the existing row
				// has enable_usedate '1'. Existing 10–20 against new 5–25 matches the enclosing
				// clause. Any other value clashes with every link of the pair. Values compare as
				// text.
				if(enable_usedate.equalsIgnoreCase("0")){
											
					sql.append("select * from untax_unit_item t where t.is_deleted='0' and t.ien_id='"+ien_id+"' and t.item_id ='"+item_id+"'");
					//如果不等于null，说明是修改
					if(null != chr_id){
						sql.append(" and t.chr_id !='"+chr_id+"' ");
					}
					sql.append(" and ('" + begin_time
							+ "' between t.begin_time and t.end_time ");
					sql.append(" or '" + end_time
							+ "' between t.begin_time and t.end_time ");
					sql.append(" or( '" + begin_time + "' < t.begin_time and '"
							+ end_time + "' > t.end_time)" + " or enable_usedate = '1')");
					
				}else{
					sql.append("select * from untax_unit_item t where t.is_deleted='0' and t.ien_id='"+ien_id+"' and t.item_id ='"+item_id+"'");	
					//如果不等于null，说明是修改
					if(null != chr_id){
						sql.append(" and t.chr_id !='"+chr_id+"' ");
					}
				}			
				List list = new ArrayList();
				try{
					list = dao.findBySql(sql.toString());
				}catch(Exception e){
					e.printStackTrace();					
					throw e;
				}
				if(null != list && list.size() >0)
					return true;
				else
					return false;
			}else{
				return false;
			}		
		}
	
	/**
	 * Loads one link by chr_id, soft-deleted rows included. A null chr_id returns an empty map; a
	 * missing row makes the get(0) call throw, which is printed and rethrown. When enable_usedate
	 * is "1" begin_time and end_time are removed from the result; a null enable_usedate throws.
	 */
	public XMLData getBasicInfoByUnititemID(String chr_id)throws Exception{
		XMLData data = new XMLData();
		if (null != chr_id) {
			String sql = "select * from  untax_unit_item t where t.chr_id ='" + sqlValue(chr_id) + "'";
			try {
				data = (XMLData)dao.findBySql(sql).get(0);			
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			if("1".equalsIgnoreCase(data.get("enable_usedate").toString())){
				data.remove("begin_time");
				data.remove("end_time");				
			}		
		}
		return data;
	}
	
	
	
	/**
	 * Dispatches one batch row by its statue flag: "-1" soft-deletes the link through
	 * deleteUnitItem, "1" creates a new link for ien_id, and any other value, such as the 0 the
	 * list queries return, does nothing. ien_id and statue must be present.
	 */
	private void doBatchSetBasicInfo(XMLData data)throws Exception{
		if(null != data){			
			String ien_id = data.get("ien_id").toString();
			String statue = data.get("statue").toString();		
			String module_id = (String)data.get("module_id");
			if("-1".equalsIgnoreCase(statue)){			
				doBatchDelete(data,module_id);			
			}else if("1".equalsIgnoreCase(statue)){
				
				doAddbyIenIdandItemId(ien_id,module_id,data);
			}
		}
	}
	
	
	/**
	 * 批量删除单位项目
	 */
	@SuppressWarnings("unchecked")
	private void doBatchDelete(XMLData data,String module_id)throws Exception{		
		// The row must carry the link's chr_id and isend, both read by deleteUnitItem.
		deleteUnitItem(data, module_id);
	}
	
	/**
	 * Copies the editable fields of a batch row into a fresh map and creates a link from it. The
	 * row's chr_id is used as the item id, enabled is forced to "1", and createBaseInfo assigns
	 * the new chr_id, session stamps and isend -1.
	 */
	private void doAddbyIenIdandItemId(String ien_id ,String module_id ,XMLData temp)throws Exception{
	
		XMLData data = new XMLData();
		data.put("uplimit", temp.get("uplimit"));
		data.put("begin_time", temp.get("begin_time"));
		data.put("feestandardtype",temp.get("feestandardtype"));
		data.put("end_time", temp.get("end_time"));
		data.put("lowlimit", temp.get("lowlimit"));
		data.put("enabled", "1");
		data.put("enable_usedate", temp.get("enable_usedate"));
		data.put("ien_id", ien_id);
		data.put("item_id", temp.get("chr_id"));
		data.put("in_bs_id", temp.get("in_bs_id"));
		data.put("chargekind_id", temp.get("chargekind_id"));
		data.put("mk_id", temp.get("mk_id"));
		data.put("account_id", temp.get("account_id"));
		data.put("verify_no", temp.get("verify_no"));
		data.put("accflag", temp.get("accflag"));
		data.put("in_ad_id", temp.get("in_ad_id"));
		data.put("file_no", temp.get("file_no"));
		createBaseInfo(data,module_id);
	}
	
	
	//获取所有项目列表
	public List getAllItems()throws Exception{
		// Lists live items whose begin_time..end_time window contains the current time, or that
		// start between now and their own end_time, compared as text and ordered by chr_code.
		String now_time = DateTimeUtils.getNowStrTime();
		String sql = "select set_year,chr_id,chr_code,chr_name ," +
		"is_deleted ,level_num,is_leaf,parent_id  from untax_item where is_deleted=0 " +
				"and ('" +now_time+"' between begin_time  and end_time  or begin_time between '"+now_time+"' and end_time)" +
				"  order by chr_code";
		List list = null;
		try {			
			list = dao.findBySql(sql);
			return list;
		} catch (Exception e) {
			e.printStackTrace();			
			throw e;
		}
	}
	
	//批量针对业务单位进行 项目设置
	public boolean batchSetBasicInfo(List alldata,String module_id)throws Exception{
		// Runs each row through doBatchSetBasicInfo after writing module_id into it, so the
		// caller's maps change. Null or empty input, or a null module_id, does nothing and still
		// returns true; a failure stops the loop, and rows already handled are not undone here.
		if(null!=alldata && alldata.size()>0 && null != module_id){
			try{
				XMLData data = new XMLData();			
				for(int i = 0;i<alldata.size();i++){
					data = (XMLData)alldata.get(i);
					data.put("module_id", module_id);
					doBatchSetBasicInfo(data);				
				}
				
				return true;
			}catch(Exception e){
				e.printStackTrace();				
				throw e;
			}
		}
		return true;
	}
	/*
	 * isen为1时按业务单位集合(ienlist)批量设置，否则按项目集合(itemlist)批量设置
	 */
	public boolean batchSetOthers(XMLData alldata)throws Exception{
		// When isen is "1" the unit list is used and only the first present key among billform,
		// accredit, bankinfo, wholeAllot_list, user_list and a non-empty level_list is applied
		// before returning; if none is present batchdivinfo runs. Otherwise the item list is used
		// and filePoof, bankinfo and billform are each applied when present. A missing isen
		// throws.
		if(null != alldata){

			if("1".equalsIgnoreCase(alldata.get("isen").toString())){//如果为业务单位集合
	 			List ien = (List)alldata.get("ienlist");
			
	 			if(alldata.containsKey("billform")){
	 				List billform = (List)alldata.get("billform");				
	 				batchSetBillFrom(ien,billform);
	 				return true;
	 			}
			
	 			if(alldata.containsKey("accredit")){
	 				List accredit = (List)alldata.get("accredit");				
	 				batchSetAccredit(ien,accredit);
	 				return true;
	 			}
			
	 			if(alldata.containsKey("bankinfo")){
	 				List bankinfo = (List)alldata.get("bankinfo");
                     batchSetBankinfo(ien,bankinfo);
                     return true;
	 			}
                 
	 			if(alldata.containsKey("wholeAllot_list")){
	 				List wholeAllot_list = (List)alldata.get("wholeAllot_list");
                     batchSetWholeAllot(ien,wholeAllot_list);
                     return true;
	 			}
				
	 			if(alldata.containsKey("user_list") ){
	 				List user_list = (List)alldata.get("user_list");
                     batchSetUserInfo(ien,user_list);
                     return true;
	 			}
				
	 			if(alldata.containsKey("level_list") && ((List)alldata.get("level_list")).size() > 0){
	 				List levediv = (List)alldata.get("level_list");
                     batchSetlevedivinfo(ien,levediv,alldata);
                     //细化控制/自动细化控制 level_detail
                     return true;
	 			}
                 //什么也没选，则只是批流
                 batchdivinfo(ien,alldata);
			}else{//项目集合
				List itemlist = (List)alldata.get("itemlist");
				
				if(alldata.containsKey("filePoof")){
					List filePoof = (List)alldata.get("filePoof");
	 				batchSetFileProof(itemlist,filePoof);
				}
				if(alldata.containsKey("bankinfo")){
					List bankinfo = (List)alldata.get("bankinfo");
					batchSetBankinfo2(itemlist,bankinfo);
	 			}
				if(alldata.containsKey("billform")){
					List billform = (List)alldata.get("billform");
					batchSetBillFrom2(itemlist,billform);
	 			}
			
			}
		
			return true;
		}
		return false;
	}
	
	//批量的无任何动作，什么也没选  只是批流
	
	private boolean batchdivinfo(List ien,XMLData allData){
		// For every live link still at isend -1 under the given units, deletes its level detail
		// and div rows and inserts one div row carrying the shared is_auto and div_mode. Errors
		// are wrapped in RuntimeException because the method declares no checked exceptions.
		String div_modeSql = "";
		String deletesql1 = "";
		String deletesql2 = "";
		if(null != ien && null != allData){
			
			deletesql1 = " delete untax_unititem_level_detail where parent_id in( select chr_id from untax_unit_item a where a.ien_id in ( "+List2insql(ien,"chr_id")+") and a.IS_DELETED=0 and a.isend ='-1') ";
			
			deletesql2 = " delete untax_unititem_level_div where main_id in( select chr_id from untax_unit_item a where a.ien_id in ( "+List2insql(ien,"chr_id")+") and a.IS_DELETED=0 and a.isend ='-1') ";
			
			// The INSERT ... SELECT yields one div row per matching link, so three pending links
			// under the chosen units give three new rows.
			div_modeSql = " insert into untax_unititem_level_div(chr_id,main_id,is_auto,div_mode,last_ver) select newid,a.chr_id,'"+sqlValue(allData.get("is_auto"))+"','"+sqlValue(allData.get("div_mode"))+"','"+DateTimeUtils.getNowStrTime()+"'" +
					" from untax_unit_item a where a.ien_id in("+List2insql(ien,"chr_id")+")" +
							" and a.is_deleted=0 and a.isend='-1' ";
		}
		try {
			dao.executeBySql(deletesql1);
			dao.executeBySql(deletesql2);
			dao.executeBySql(div_modeSql);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();	
			throw new RuntimeException(ex);
		}
	}
	
	
	/**
	 * Copies the given whole-allot grid to every pending link (live, isend -1) of the chosen
	 * units: old rows are deleted, then a constant table b is cross-joined with those links. With
	 * 3 links and 4 grid cells, 12 rows are inserted. A null unit list or an empty grid does
	 * nothing and returns true.
	 */
	private boolean batchSetWholeAllot(List ien,List wholeAllot_list)throws Exception{
		if(null !=ien && null != wholeAllot_list && wholeAllot_list.size() > 0){
			String deletesql = " delete untax_unititem_whole_allot where main_id in( select chr_id from untax_unit_item a where a.ien_id in("+List2insql(ien,"chr_id")+") and a.is_deleted=0 and a.isend ='-1') ";
		
			// b is built as one select ... from dual per grid cell joined by union all; the loop
			// stops one short so the last cell is appended without a trailing union all.
			StringBuffer sqlb = new StringBuffer();
			sqlb.append(" (");
			for(int i = 0;i<wholeAllot_list.size()-1;i++){
				sqlb.append( " select '"+sqlValue(((XMLData)wholeAllot_list.get(i)).get("row_num")) )
					.append( "' row_num,'"   + sqlValue(((XMLData)wholeAllot_list.get(i)).get("col_num")) ).append( "' col_num ," )
					.append( "'"+sqlValue(((XMLData)wholeAllot_list.get(i)).get("uplimit")) ).append( "' uplimit ," )
					.append(  "'"+sqlValue(((XMLData)wholeAllot_list.get(i)).get("lowlimit")) ).append( "' lowlimit ,")
					.append( "'"+sqlValue(((XMLData)wholeAllot_list.get(i)).get("wl_allot_code")) ).append( "'  wl_allot_code,")
					.append( "'"+sqlValue(((XMLData)wholeAllot_list.get(i)).get("scale_value")) ).append( "' scale_value from dual union all");
			}
			int i = wholeAllot_list.size()-1;
			sqlb.append( " select '"+sqlValue(((XMLData)wholeAllot_list.get(i)).get("row_num")) ).append( "' row_num ,'" + sqlValue(((XMLData)wholeAllot_list.get(i)).get("col_num")) ).append( "' col_num ,")
								.append( "'"+sqlValue(((XMLData)wholeAllot_list.get(i)).get("uplimit")) ).append( "' uplimit ," )
								.append( "'"+sqlValue(((XMLData)wholeAllot_list.get(i)).get("lowlimit")) ).append( "' lowlimit ,")
								.append( "'"+sqlValue(((XMLData)wholeAllot_list.get(i)).get("wl_allot_code")) ).append( "'  wl_allot_code,")
								.append( "'"+sqlValue(((XMLData)wholeAllot_list.get(i)).get("scale_value")) ).append( "' scale_value from dual");
			sqlb.append(" ) b");
			
					

			String insertsql = " insert into untax_unititem_whole_allot (chr_id ,main_id ,row_num,col_num ,uplimit ,lowlimit,wl_allot_code,scale_value ) select newid,a.chr_id,b.row_num,b.col_num,b.uplimit,b.lowlimit,b.wl_allot_code,b.scale_value  from " +
					"(select chr_id from untax_unit_item c where c.ien_id in("+List2insql(ien,"chr_id")+") and c.is_deleted=0 and c.isend='-1' ) a,"+sqlb.toString();

			try {
				dao.executeBySql(deletesql);
				dao.executeBySql(insertsql);
				return true;				
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
		return true;
	}
	
	/**
	 * For every pending link of the listed items, replaces its file-proof rows with one row per
	 * selected untax_filebymanage record at order_num 1; the parameter named billform holds the
	 * file-proof rows, read by chr_id.
	 */
	private boolean batchSetFileProof(List item,List billform)throws Exception{
		String deletesql = " delete untax_unititem_fileproof where main_id in(select chr_id from untax_unit_item a where a.item_id in ("+List2insql(item,"chr_id")+") and a.IS_DELETED=0 and a.isend ='-1') ";	
		String insertsql = "insert into untax_unititem_fileproof (chr_id,main_id,FILEPROOF_ID,order_num) "+
							" select newid,a.chr_id,b.chr_id,1 from untax_unit_item a,untax_filebymanage b"+
							" where a.item_id in ("+List2insql(item,"chr_id")+") and a.IS_DELETED =0 and a.isend='-1' " +
							" and b.chr_id in ("+List2insql(billform,"chr_id")+")";		
		try{
			dao.executeBySql(deletesql);
			dao.executeBySql(insertsql);
			return true;
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Item-based counterpart of batchSetBillFrom: pending links are chosen by item_id instead of
	 * ien_id, and each gets one row per selected untax_billname record.
	 */
	private boolean batchSetBillFrom2(List item,List billform)throws Exception{
		String deletesql = " delete untax_unititem_billform where main_id in(select chr_id from untax_unit_item a where a.item_id in ("+List2insql(item,"chr_id")+") and a.IS_DELETED=0 and a.isend ='-1') ";	
		String insertsql = "insert into untax_unititem_billform (chr_id,main_id,billtype_id,order_num,last_ver) "+
							" select newid,a.chr_id,b.chr_id,1,'"+DateTimeUtils.getNowStrTime()+"' from untax_unit_item a,untax_billname b"+
							" where a.item_id in ("+List2insql(item,"chr_id")+") and a.IS_DELETED =0 and a.isend='-1' " +
							" and b.chr_id in ("+List2insql(billform,"chr_id")+")";		
		try{
			dao.executeBySql(deletesql);
			dao.executeBySql(insertsql);
			return true;
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}
	
	
	/**
	 * For every pending link of the chosen units, deletes its billform rows and inserts one per
	 * selected bill type found in untax_billname, with order_num 1 and the current last_ver; 2
	 * links and 3 bill types give 6 rows.
	 */
	private boolean batchSetBillFrom(List ien,List billform)throws Exception{
		String deletesql = " delete untax_unititem_billform where main_id in(select chr_id from untax_unit_item a where a.ien_id in ("+List2insql(ien,"chr_id")+") and a.IS_DELETED=0 and a.isend ='-1') ";	
		String insertsql = "insert into untax_unititem_billform (chr_id,main_id,billtype_id,order_num,last_ver) "+
							" select newid,a.chr_id,b.chr_id,1,'"+DateTimeUtils.getNowStrTime()+"' from untax_unit_item a,untax_billname b"+
							" where a.ien_id in ("+List2insql(ien,"chr_id")+") and a.IS_DELETED =0 and a.isend='-1' " +
							" and b.chr_id in ("+List2insql(billform,"chr_id")+")";		
		try{
			dao.executeBySql(deletesql);
			dao.executeBySql(insertsql);
			return true;
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Unit-based user assignment: the second list holds user rows read by user_id, checked against
	 * sys_user, and each pending link gets one row per user.
	 */
	private boolean batchSetUserInfo(List ien,List billform)throws Exception{
		String deletesql = " delete untax_unititem_userinfo where main_id in(select chr_id from untax_unit_item a where a.ien_id in ("+List2insql(ien,"chr_id")+") and a.IS_DELETED=0 and a.isend ='-1') ";	
		String insertsql = "insert into untax_unititem_userinfo (chr_id,main_id,user_id,order_num) "+
							" select newid,a.chr_id,b.user_id,1 from untax_unit_item a,sys_user b"+
							" where a.ien_id in ("+List2insql(ien,"chr_id")+") and a.IS_DELETED =0 and a.isend='-1' " +
							" and b.user_id in ("+List2insql(billform,"user_id")+")";		
		try{
			dao.executeBySql(deletesql);
			dao.executeBySql(insertsql);
			return true;
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Unit-based accredit assignment: each pending link gets one row per selected unit from
	 * ELE_INCOME_ENTERPRISE, read by chr_id.
	 */
	private boolean batchSetAccredit(List ien,List billform)throws Exception{
		String deletesql = " delete untax_unititem_accredit where main_id in(select chr_id from untax_unit_item a where a.ien_id in ("+List2insql(ien,"chr_id")+") and a.IS_DELETED=0 and a.isend ='-1') ";	
		String insertsql = "insert into untax_unititem_accredit (chr_id,main_id,unit_id,order_num,last_ver) "+
							" select newid,a.chr_id,b.chr_id,1,'"+DateTimeUtils.getNowStrTime()+"' from untax_unit_item a,ELE_INCOME_ENTERPRISE b"+
							" where a.ien_id in ("+List2insql(ien,"chr_id")+") and a.IS_DELETED =0 and a.isend='-1' " +
							" and b.chr_id in ("+List2insql(billform,"chr_id")+")";		
		try{
			dao.executeBySql(deletesql);
			dao.executeBySql(insertsql);
			return true;
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Item-based bank assignment: accounts found in vw_untax_receiveraccount are attached to every
	 * pending link of the listed items.
	 */
	private boolean batchSetBankinfo2(List item,List billform)throws Exception{
		String deletesql = " delete untax_unititem_bank where main_id in(select chr_id from untax_unit_item a where a.item_id in ("+List2insql(item,"chr_id")+") and a.IS_DELETED=0 and a.isend ='-1') ";	
		String insertsql = "insert into untax_unititem_bank (chr_id,main_id,account_id,order_num,last_ver) "+
							" select newid,a.chr_id,b.chr_id,1,'"+DateTimeUtils.getNowStrTime()+"' "+
							" from untax_unit_item a,vw_untax_receiveraccount b"+
							" where a.item_id in ("+List2insql(item,"chr_id")+") and a.IS_DELETED =0 and a.isend='-1' " +
							" and b.chr_id in ("+List2insql(billform,"chr_id")+")";		
		try{
			dao.executeBySql(deletesql);
			dao.executeBySql(insertsql);
			return true;
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Unit-based version of batchSetBankinfo2; the account list is read by chr_id.
	 */
	private boolean batchSetBankinfo(List ien,List billform)throws Exception{
		String deletesql = " delete untax_unititem_bank where main_id in(select chr_id from untax_unit_item a where a.ien_id in ("+List2insql(ien,"chr_id")+") and a.IS_DELETED=0 and a.isend ='-1') ";	
		String insertsql = "insert into untax_unititem_bank (chr_id,main_id,account_id,order_num,last_ver) "+
							" select newid,a.chr_id,b.chr_id,1,'"+DateTimeUtils.getNowStrTime()+"' from untax_unit_item a,vw_untax_receiveraccount b"+
							" where a.ien_id in ("+List2insql(ien,"chr_id")+") and a.IS_DELETED =0 and a.isend='-1' " +
							" and b.chr_id in ("+List2insql(billform,"chr_id")+")";		
		try{
			dao.executeBySql(deletesql);
			dao.executeBySql(insertsql);
			return true;
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Rebuilds the level split for every pending link of the chosen units. The four statements
	 * must run in this order: details and divs are cleared, one div per link is inserted, and only
	 * then can the detail insert read those div rows. Detail parent_id comes from the div's
	 * main_id, the link id. levedivinfo must be non-empty, since its last element is read
	 * unconditionally.
	 */
	private boolean batchSetlevedivinfo(List ien,List levedivinfo,XMLData data)throws Exception{
		if(null != ien && null != levedivinfo && null != data){
			String deletesql1 =  " delete untax_unititem_level_detail where parent_id in( select chr_id from untax_unit_item a where a.ien_id in ( "+List2insql(ien,"chr_id")+") and a.IS_DELETED=0 and a.isend ='-1') ";
			String deletesql2 = " delete untax_unititem_level_div where main_id in( select chr_id from untax_unit_item a where a.ien_id in ( "+List2insql(ien,"chr_id")+") and a.IS_DELETED=0 and a.isend ='-1') ";
			String insertsql1 = " insert into untax_unititem_level_div(chr_id,main_id,is_auto,div_mode,last_ver) select newid,a.chr_id,'"+sqlValue(data.get("is_auto"))+"','"+sqlValue(data.get("div_mode"))+"','"+DateTimeUtils.getNowStrTime()+"'" +
					" from untax_unit_item a where a.ien_id in("+List2insql(ien,"chr_id")+")" +
							" and a.is_deleted=0 and a.isend='-1' ";
			

			// Table b holds one (td_allot_id, value) pair per element, built like the whole-allot
			// grid; 2 links and 3 pairs give 6 detail rows.
			StringBuffer sqlb = new StringBuffer();
			sqlb.append(" (");
			for(int i = 0;i<levedivinfo.size()-1;i++){
				sqlb.append( " select '"+sqlValue(((XMLData)levedivinfo.get(i)).get("td_allot_id")) ).append("' td_allot_id,'" + sqlValue(((XMLData)levedivinfo.get(i)).get("value")))
							.append("' value from dual union all");
			}
			sqlb.append( " select '"+sqlValue(((XMLData)levedivinfo.get(levedivinfo.size()-1)).get("td_allot_id")) )
							.append( "' td_allot_id ,'" + sqlValue(((XMLData)levedivinfo.get(levedivinfo.size()-1)).get("value")))
							.append("' value from dual");
			sqlb.append(" ) b");
			
			String insertsql2 = " insert into untax_unititem_level_detail(chr_id,parent_id,td_allot_id,value,order_num,last_ver) select newid,a.main_id,b.td_allot_id,b.value,1,'"+DateTimeUtils.getNowStrTime()+"'" +
					" from (select * from untax_unititem_level_div" +
					" where main_id in(select chr_id from untax_unit_item c"+
					" where c.ien_id in("+List2insql(ien,"chr_id")+")" +
					" and c.is_deleted=0 and c.isend='-1'))a ,"+sqlb.toString();
			
			
			try {
				dao.executeBySql(deletesql1);
				dao.executeBySql(deletesql2);
				dao.executeBySql(insertsql1);
				dao.executeBySql(insertsql2);				
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
		return true;
	}
	
	/**
	 * Turns null into an empty string and doubles single quotes so the value stays inside its
	 * '...' literal; a'b becomes a''b.
	 */
	private String sqlValue(Object value){
		return value == null ? "" : String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * Builds the body of an SQL IN list, without parentheses. With chr_id null each element's
	 * toString is used, otherwise each element is read as XMLData under that key. Rows with ids x
	 * and y give 'x','y'; a null or empty list gives '', which matches only empty-string ids. A
	 * null value under the key throws.
	 */
	private String List2insql(List list,String chr_id){
		StringBuffer sb = new StringBuffer("'");
		if(null != list && list.size() > 0){
			if(null == chr_id){
				for(int i = 0;i<list.size()-1;i++){
					sb.append(sqlValue(list.get(i).toString())).append("','");			
				}
				sb.append(sqlValue(list.get(list.size()-1).toString())).append("'");
			}else{
				for(int i = 0;i<list.size()-1;i++){
					sb.append(sqlValue(((XMLData)list.get(i)).get(chr_id).toString())).append("','");			
				}
				sb.append(sqlValue(((XMLData)list.get(list.size()-1)).get(chr_id).toString())).append("'");
			}
		}else{
			sb.append("'");
		}
		return sb.toString();
	}
	
	/**
	 * Paging state shared by the paged list methods and queryBySql; a page_count of 0 means the
	 * session's page size is used.
	 */
	private int page_index;
	private int page_count;

	public int getPageIndex() {
		return page_index;
	}

	public void setPageIndex(int page_index) {
		this.page_index = page_index;
	}

	/**
	 * Must be called right before queryBySql, which consumes and then resets these values.
	 */
	public void setPageInfo(int pageIndex, int pageCount) {
		setPageIndex(pageIndex);
		setPageCount(pageCount);
	}
	
	/**
	 * Returns the set page size, or when it is 0 the session's page size parsed as an int.
	 */
	public int getPageCount() {
		return this.page_count != 0 ? this.page_count : Integer
				.parseInt(SessionUtil.getUserInfoContext().getPageSize());
	}

	public void setPageCount(int page_count) {
		this.page_count = page_count;
	}
	
	/**
	 * Runs sql and returns page page_index when it is at least 1, otherwise every row; afterwards
	 * page_index goes back to 1 and page_count to the session page size.
	 */
	public List queryBySql(String sql) {
		List data = new ArrayList();
		if (page_index >= 1) {
			// The Oracle path windows on rownum: page 3 with size 20 keeps rows whose r is above
			// 40 and at most 60.
			if (Global.loginmode == 0) { // ORACLE
				sql = "select subdata.* from (select rownum r,data.* from("
						+ sql + ") data where rownum <= "
						+ (page_index * getPageCount()) + ")subdata where subdata.r>"
						+ ((page_index - 1) * getPageCount());

				data = dao.findBySql(sql);
			} else { // SQL Server
//				 分页过程
				String strTest = sql;
				boolean flag = false;
				if (strTest.indexOf("from") != -1) {
					strTest = strTest.substring(strTest.indexOf("from") + 4);
					if (strTest.indexOf("from") != -1) {flag = true;}
				}
				if (flag) { // 带有子查询的SQL语句
					if (sql.indexOf("from") != -1) {
						sql = sql.substring(0, sql.indexOf("from"))+ "into #temp "+ sql.substring(sql.indexOf("from"));
					}
					sql = sql + " select data.* from #temp data";
					List res = dao.findBySql(sql);
					// Slice example: page 2 with size 10 takes list indexes 10 to 19, stopping
					// early at the end of the list.
					for (int i = (page_index - 1) * getPageCount(); i < page_index * getPageCount() && i < res.size(); i++)
					{data.add(res.get(i));}
				} else {
					data = dao.findBySql(sql);
				}
			}
		} else {
			data = dao.findBySql(sql);
		}
		// After this reset the next queryBySql returns the first page at the session page size
		// unless setPageInfo is called again.
		page_index = 1;
		page_count = Integer.parseInt(SessionUtil.getUserInfoContext()
				.getPageSize());
		return data;
	}
	
	/**
	 * Returns the number of rows sql yields as text, or "0" when no row or no total comes back. On
	 * Oracle the query is wrapped in select count(*); elsewhere into #temp is inserted before the
	 * last "from" and the temp table is counted. The total value is cast to String.
	 */
	public String getTotalCount(String sql) {
		if (Global.loginmode == 0) { // ORACLE
			List list = dao.findBySql("select count(*) as total from (" + sql+ ")");
			if (list.size() > 0) {
				XMLData data = (XMLData) list.get(0);
				return data.get("total") != null ? (String) data.get("total")
						: "0";
			} else {return "0";}
		} else {
			// SQL Server
			int index = sql.lastIndexOf("from");
			sql = sql.substring(0, index) + " into #temp "+ sql.substring(index);
			sql = sql + " select count(*) as total from #temp";
			List list = dao.findBySql(sql);
			if (list.size() > 0) {
				XMLData data = (XMLData) list.get(0);
				return data.get("total") != null ? (String) data.get("total")
						: "0";
			} else {return "0";}
		}
	}

	/**
	 * Delegates to UnTaxWorkFlow.getTask for module_id, printing and rethrowing any failure.
	 */
	public XMLData getTask(String module_id) throws Exception{
		XMLData tempdata = new XMLData();
		
		try{
			tempdata = UnTaxWorkFlow.getTask(module_id);
			return tempdata;
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}		
	}

	/**
	 *  获取单位的所有项目，不区分审核状态
	 **/
	public List getAllItemWithoutState(XMLData xmldata)throws Exception{
		// Lists every live link of the unit named by chr_id regardless of isend, with accflag
		// added to the getItems columns; returns null for a null xmldata.
		if(null != xmldata){
			
			StringBuffer sbfSql = new StringBuffer("select ");			
			sbfSql.append("t.ITEM_ID,t.VERIFY_NO,t.IEN_ID,t.ACCOUNT_BANK,t.enable_usedate,t.account_id,t.chargekind_id,t.ACCOUNT,t.ACCOUNT_NAME,t.BS_ID,t.MK_ID,t.BEGIN_TIME,t.END_TIME,t.IN_BS_ID,t.FEESTANDARDTYPE,");
			sbfSql.append(" t.UPLIMIT,t.LOWLIMIT,t.CHR_ID,t.ENABLED,t.RCID,t.ISEND,i.CHR_CODE,i.CHR_NAME,i.ITEMSORT_ID,t.accflag,");
			sbfSql.append(" 0 statue from untax_unit_item t, untax_item i where t.is_deleted=0 and t.item_id = i.chr_id and t.IEN_ID ='");
			sbfSql.append(sqlValue(xmldata.get("chr_id").toString()));
			sbfSql.append("'");
			List list = null;
			try {
				list = dao.findBySql(sbfSql.toString());
				return list;
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
		return null;
	}

	/**
	 * Withdraws an item from a unit: the audited, enabled, live link for the ien_id and item_id
	 * pair gets enabled '0' and fresh op stamps, then one record is written to untax_his_unititem.
	 * The history row is inserted even when the update matched nothing.
	 */
	public void destroy(XMLData xmldata) throws Exception {
		if (null != xmldata) {
			try {
				// 添加到退项记录表
				String his_sql = "  insert into untax_his_unititem (chr_id,ien_id,item_id,set_year,create_user,create_date,is_deleted,enabled) "
					+" select newid ,'"
					+ sqlValue(xmldata.get("ien_id"))
					+ "','"
					+ sqlValue(xmldata.get("item_id"))
					+ "','"
					+ SessionUtil.getUserInfoContext().getSetYear()
					+ "','"
					+ SessionUtil.getUserInfoContext().getUserID()
					+ "','"
					+ DateTimeUtils.getNowStrTime()
					+ "','0','1' from dual";
			
				String sql = "update untax_unit_item t set t.lastest_op_user ='"
					+ SessionUtil.getUserInfoContext().getUserID()
					+ "', t.lastest_op_date ='"
					+ DateTimeUtils.getNowStrTime()
					+ "',t.last_ver ='"+DateTimeUtils.getNowStrTime() +"',t.enabled = '0' "
					+ " where t.ien_id='"
					+ sqlValue(xmldata.get("ien_id"))
					+ "' and t.item_id='"
					+ sqlValue(xmldata.get("item_id"))
					+ "' and t.is_deleted = '0' and t.enabled = '1' and t.isend= '1'";
			
				dao.executeBySql(sql);
				dao.executeBySql(his_sql);
			} catch (Exception e) { 
				e.printStackTrace();
				throw e;
			}
		}

	}

	/**
	 * 向单据形式记录表中插入数据
	 */
	public void InsertBillForm(String sMain_id) throws Exception {

		// Copies the link's current billform rows into untax_unititem_billform_his, stamping each
		// with the database time and the session user; errors are printed and rethrown.
		String sqlbill;
		try {
			sqlbill = " insert into untax_unititem_billform_his(main_id,  billtype_id,last_ver,create_user) select main_id,billtype_id, to_char(sysdate,'yyyy-mm-dd hh24:mi:ss') last_ver,  '"
					+ SessionUtil.getUserInfoContext().getUserID()
					+ "' create_user "
					+ " from untax_unititem_billform "
					+ " where main_id='"
					+ sqlValue(sMain_id) + "' ";
			dao.executeBySql(sqlbill);
		} catch (Exception err) {
			System.out.println(err.toString());
			throw err;
		}
	}

	/**
	 * 向银行账户记录表中插入数据
	 */
	public void InsertBank(String sMain_id) throws Exception {

		// Same copy for the link's bank rows into untax_unititem_bank_his.
		String sqlbank;
		try {
			sqlbank = " insert into untax_unititem_bank_his(main_id,  account_id,last_ver,create_user) select main_id,account_id, to_char(sysdate,'yyyy-mm-dd hh24:mi:ss') last_ver,  '"
					+ SessionUtil.getUserInfoContext().getUserID()
					+ "' create_user "
					+ " from untax_unititem_bank "
					+ " where main_id='"
					+ sqlValue(sMain_id) + "' ";
			dao.executeBySql(sqlbank);
		} catch (Exception err) {
			System.out.println(err.toString());
			throw err;
		}
	}

	/**
	 * 向受托单位记录表中插入数据
	 */
	public void InsertAccredit(String sMain_id) throws Exception {

		// Same copy for the link's accredit rows into untax_unititem_accredit_his.
		String sqlacc;
		try {
			sqlacc = " insert into untax_unititem_accredit_his(main_id,  unit_id,last_ver,create_user) select main_id,unit_id, to_char(sysdate,'yyyy-mm-dd hh24:mi:ss') last_ver,  '"
					+ SessionUtil.getUserInfoContext().getUserID()
					+ "' create_user "
					+ " from untax_unititem_accredit "
					+ " where main_id='"
					+ sqlValue(sMain_id) + "' ";
			dao.executeBySql(sqlacc);
		} catch (Exception err) {
			System.out.println(err.toString());
			throw err;
		}
	}

	/**
	 * 获取项目是否审核的标识
	 */
	public String getunititemisend(String chr_id) throws Exception {
		// Returns the link's isend as text, or "" when no row matches; a null isend throws on
		// toString.
		String sSql = "";
		String id = "";
		List rs = null;
		try {
			sSql = " select isend from untax_unit_item where chr_id='"
					+ sqlValue(chr_id) + "' ";
			rs = dao.findBySql(sSql);
			if (rs != null && rs.size() > 0) {
				id = ((HashMap) rs.get(0)).get("isend").toString();
			}
			return id;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sSql);
			throw e;
		}
	}

	/**
	 * 获取是否统一管理
	 */

	public String getUniformFlag() throws Exception {
		// Returns "0" when the session parameter untax_manage_rgcode equals the current region
		// App_Curr_Region, else "1", which includes an unset untax_manage_rgcode.
		String manage_rgcode = "";
		String rg_code = "";
		manage_rgcode = (String) SessionUtil.getParaMap().get(
				"untax_manage_rgcode");
		rg_code = (String) SessionUtil.getParaMap().get("App_Curr_Region");
		if (manage_rgcode != null && manage_rgcode.equals(rg_code)) {
			return "0"; // 统一管理
		} else {
			return "1"; // 分散管理
		}
	}

	/**
	 * 获取项目对应的级次
	 */
	public List getLevel_divset(String sItem_id) throws Exception {

		// Lists the level split settings of one item, each joined to its ele_topdown_allot code
		// and name.
		try {
			String sSql = " select a.*,b.chr_code,b.chr_name  from untax_level_divset a,ele_topdown_allot b  "
					+ "where a.td_allot_id= b.chr_id and a.item_id='"
					+ sqlValue(sItem_id) + "' ";
			return dao.findBySql(sSql);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/*
	 * 获取统一管理标识，未配置时默认为0
	 */
	public String getUniformSwitch() throws Exception {
		// Reads untax_uniformmanage from the session parameters, returning "0" when it is not set.
		String UniformSwitch = "";
		

		UniformSwitch = (String) SessionUtil.getParaMap().get(
				"untax_uniformmanage");
		if(UniformSwitch==null){
			UniformSwitch = "0";
		}
		
		return UniformSwitch;
	}

	/**
	 * Sets bs_id and last_ver on every live link not yet audited (isend<>1, so -1 and 0 alike) of
	 * the listed items; item_id must hold XMLData rows keyed by chr_id, since List2insql reads
	 * that key.
	 */
	public void bacthBsByItem(List item_id, String BS_id,
			int status) throws Exception {
		// 选中多个项目，项目不能是审核状态

		try {
			String sql = new String();
			String date = DateTimeUtils.getNowStrTime();
			String bracketedItemIds = "(";
			for(int i =0;i<item_id.size();i++){
				bracketedItemIds = bracketedItemIds+item_id.get(i);
			}
			bracketedItemIds = bracketedItemIds+")";
			String element_id;
			element_id = sqlValue(BS_id);
			sql = "update untax_unit_item "
					+ "  set bs_id='" + element_id
					+ "', last_ver='" + date
					+ "' where isend<>1 and item_id in ("+List2insql(item_id,"chr_id").toString()+")" + " and is_deleted=0";
			// The statement text is printed to standard output before it runs.
			System.out.println(sql);
			dao.executeBySql(sql);
		} catch (Exception e) {
			e.printStackTrace();			
			throw e;
		}
	}

	/**
	 * Same item-based update as bacthBsByItem, for mk_id.
	 */
	public void bacthMkByItem(List item_id, String Mk_id,
			int status) throws Exception {
		try {
			String sql = null;
			String date = DateTimeUtils.getNowStrTime();
			String element_id;
			element_id = sqlValue(Mk_id);
			sql = "update untax_unit_item "
					+ "  set mk_id='" + element_id
					+ "', last_ver='" + date
					+ "' where isend<>1 and item_id in ("+List2insql(item_id,"chr_id").toString()+")" + " and is_deleted=0";
			System.out.println(sql);
			dao.executeBySql(sql);
		} catch (Exception e) {
			e.printStackTrace();			
			throw e;
		}

	}

	/**
	 * Same item-based update for in_bs_id; here the SQL is printed only on failure.
	 */
	public void batchInBSByItem(List item, String inbs,
			int status) throws Exception {
		String sql = null;
		String date = DateTimeUtils.getNowStrTime();
		try {
			String element_id;
			element_id = sqlValue(inbs);
			sql = "update untax_unit_item "
					+ "  set in_bs_id='" + element_id
					+ "', last_ver='" + date
					+ "' where isend<>1 and item_id in ("+List2insql(item,"chr_id").toString()+")" + " and is_deleted=0";

			dao.executeBySql(sql);
		} catch (Exception e) {
			System.out.println(sql);
			e.printStackTrace();			
			throw e;
		}
	}

	/**
	 * Same item-based update for chargekind_id.
	 */
	public void batchChangeKindByItem(List item,
			String change_kind, int status) throws Exception {
		String sql = new String();
		String date = DateTimeUtils.getNowStrTime();
		try {
			String element_id;
			element_id = sqlValue(change_kind);
			sql = "update untax_unit_item "
					+ "  set chargekind_id='" + element_id
					+ "', last_ver='" + date
					+ "' where isend<>1 and item_id in ("+List2insql(item,"chr_id").toString()+")" + " and is_deleted=0";
			System.out.println(sql);
			dao.executeBySql(sql);
		} catch (Exception e) {
			System.out.println(sql);
			e.printStackTrace();			
			throw e;
		}
	}

	/**
	 * Same item-based update for accFlag, written as an unquoted number from the int argument.
	 */
	public void batchAccflagByItem(List item, int accFlag,
			int status) throws Exception {
		String sql = null;
		String date = DateTimeUtils.getNowStrTime();
		try {
			int element_id;
			element_id = accFlag;
			sql = "update untax_unit_item "
					+ "  set accFlag=" + element_id
					+ ", last_ver='" + date
					+ "' where isend<>1 and item_id in ("+List2insql(item,"chr_id").toString()+")" + " and is_deleted=0";
			System.out.println(sql);
			dao.executeBySql(sql);
		} catch (Exception e) {
			System.out.println(sql);
			e.printStackTrace();			
			throw e;
		}
	}

	/**
	 * Same item-based update for in_ad_id.
	 */
	public void batchInADByitem(List item, String inad, int status)throws Exception {

		// 选中多个项目，项目不能是审核状态

		String sql = new String();
		String date = DateTimeUtils.getNowStrTime();
		try {
			String element_id;
			element_id = sqlValue(inad);
			sql = "update untax_unit_item "
					+ "  set in_ad_id='" + element_id + "', last_ver='" + date
					+ "' where isend<>1 and item_id in ("+List2insql(item,"chr_id").toString()+" )" + " and is_deleted=0 ";
			System.out.println(sql);
			dao.executeBySql(sql);
		} catch (Exception e) {
			System.out.println(sql);
			e.printStackTrace();			
			throw e;
		}
	}
	
	/**
	 * Sets account_id on every live, not-yet-audited link of the listed units, matching by ien_id
	 * rather than item_id.
	 */
	public void batchInAccountByIen(List ien_id, String in_account, int status)throws Exception{
		// 选中多个业务单位，其项目不能是审核状态

		String sql = new String();
		String date = DateTimeUtils.getNowStrTime();
		try {
			String element_id;
			element_id = sqlValue(in_account);
			sql = "update untax_unit_item "
					+ "  set account_id='" + element_id + "', last_ver='" + date
					+ "' where isend<>1 and ien_id in ("+List2insql(ien_id,"chr_id").toString()+")" + " and is_deleted=0";
			System.out.println(sql);
			dao.executeBySql(sql);
		} catch (Exception e) {
			System.out.println(sql);
			e.printStackTrace();			
			throw e;
		}
	}
		
	/**
	 * Paged list like getItemswithsub, but matching only the given unit, not its children, adding
	 * incode and applying no isend filter; a null or empty chr_id matches all units, and a null
	 * conditon returns null.
	 */
	public XMLData getItemsByIen(int pageIndex, int pageCount , XMLData conditon)throws Exception{
		
		if(null != conditon){
			StringBuffer sbfSql = new StringBuffer("select ");			
			sbfSql.append("p.* from(");	
		
			sbfSql.append(" select t.ITEM_ID,t.IEN_ID,t.VERIFY_NO,i.chr_code||t.VERIFY_NO all_code,t.ACCOUNT_BANK,t.enable_usedate,t.account_id,t.chargekind_id,t.ACCOUNT,t.ACCOUNT_NAME,t.BS_ID,t.MK_ID,t.BEGIN_TIME,t.END_TIME,t.IN_BS_ID,t.FEESTANDARDTYPE,");
			sbfSql.append("t.incode, t.UPLIMIT,t.LOWLIMIT,t.CHR_ID,t.ENABLED,t.RCID,t.ISEND,i.CHR_CODE,i.CHR_NAME,i.ITEMSORT_ID,");
			sbfSql.append(" 0 statue from untax_unit_item t, untax_item i where t.is_deleted=0 and t.item_id = i.chr_id and t.IEN_ID in (select chr_id from ELE_INCOME_ENTERPRISE e where 1=1 ");
			if (conditon.get("chr_id")!=null && !conditon.get("chr_id").equals(""))
		    {
								sbfSql.append(" and (e.chr_id='"+sqlValue(conditon.get("chr_id").toString()));
								sbfSql.append("')");
		    	
		    }
			
			sbfSql.append("))p ");
			sbfSql.append(" where 1=1 ");

		
			
			XMLData data = new XMLData();
			String total_count = getTotalCount(sbfSql.toString());

			setPageInfo(pageIndex, pageCount);
			List ret = queryBySql(sbfSql.toString());

			data.put("total_count", total_count);
			data.put("row", ret);
			return data;

		}
		return null;
	
	}
	
	/**
	 * Stores a charge code in incode on one live link; there is no try block, so DAO errors reach
	 * the caller without being printed.
	 */
	public void inputChargeCode(String unititem, String incode) throws Exception{

		String sql = new String();
		String date = DateTimeUtils.getNowStrTime();
		
			sql = "update untax_unit_item "
					+ "set incode='" + sqlValue(incode) + "', last_ver='" + date
					+ "' where is_deleted=0 and chr_id='" + sqlValue(unititem) + "'";
					
			dao.executeBySql(sql);
		
	}
	}
