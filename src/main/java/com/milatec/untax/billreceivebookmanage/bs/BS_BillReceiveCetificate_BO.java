/*
 * Maintains unit–item charge records in untax_unit_item together with their child lists (file
 * proofs, bill forms, banks, accredited units, level divisions, whole allotments, users), and the
 * bill-receipt certificate book with its project, bill and check rows. Every query and update is
 * built as an SQL string and run through the GeneralDAO set by setDao; reads return XMLData rows,
 * writes go through executeBySql or saveorUpdate. Child lists are replaced by deleting all rows
 * under the owner id and inserting the new ones, and batch methods apply one change to every
 * matching item of a set of units or items, using List2insql for IN lists. Paged queries share
 * PAGE_INDEX and PAGE_COUNT, so setPageInfo must run right before queryBySql, which resets both
 * afterwards. Certificate child rows get page/row slots from getPageRow, which reads the single
 * settings row written by saveReceiveBasicinfo.
 */
package com.milatec.untax.billreceivebookmanage.bs;

import com.milatec.pf.util.Global;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.billpubmanage.bs.BS_BillPubManage_BO;
import com.milatec.untax.billreceivebookmanage.ibs.IBS_BillReceiveCetificate;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.UnTaxWorkFlow;
import com.milatec.untax.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Unit items move through isend states: createBaseInfo writes -1, audit writes 1, back and
 * unAudited write 0. The batch child-list methods only touch rows with isend -1, the single-field
 * batch updates touch rows with isend other than 1, and deleteUnitItem keeps child rows of audited
 * items.
 */
public class BS_BillReceiveCetificate_BO implements IBS_BillReceiveCetificate{
	
	/** 一般DAO */
	private GeneralDAO dao;
	
	/**
	 * One-based page wanted by the next queryBySql; a value below 1 makes queryBySql return every
	 * row. queryBySql sets it back to 1 after each call.
	 */
	private int PAGE_INDEX;// 页号
	
	/**
	 * Rows per page for the next queryBySql; 0 means getPageCount falls back to the session page
	 * size. queryBySql resets it to the session page size after each call.
	 */
	private int PAGE_COUNT;// 页大小
	
	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}
	
	/**
	 * Reads one live (is_deleted=0) item by its id; any exception is printed and swallowed, so
	 * null means either no row or a failed query.
	 */
	public XMLData getItemById(String str_id) {
		StringBuffer sql = new StringBuffer();
		sql = sql.append("select a.set_year, a.chr_id, a.chr_code, " +
				"  a.chr_name,  a.level_num, a.is_leaf, a.enabled, " +
				" a.rg_code,a.disp_code, a.parent_id, a.itemsort_id,a.chargekind_id,a.managebranch from untax_item a");
		sql = sql.append(" where a.chr_id='" + str_id + "'");
		sql = sql.append(" and a.is_deleted=0");
		List list = null;
		try {
			list = dao.findBySql(sql.toString());
			if (null != list && list.size() > 0) {
				return (XMLData) list.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Lists live income enterprises except those whose onlybillunit is 3, ordered by code so
	 * parents and children come out in code order.
	 */
	public List getAllBinessUnits() throws Exception {
		String sql = "select chr_id,chr_code,chr_name,is_deleted,level_num,is_leaf,parent_id from ELE_INCOME_ENTERPRISE a where a.is_deleted=0 and a.onlybillunit<>3 order by a.chr_code";
		List list = null;
		try {
			list = dao.findBySql(sql);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return list;
	}
	
	/**
	 * Finds the live link row between one item and one unit; when either id is null no query runs
	 * and the method returns null, the same as when nothing matches.
	 */
	public XMLData getBasicInfoBy2Id(String item_id, String en_id)
			throws Exception {
		List list = new ArrayList();
		if (null == item_id || null == en_id) {
		} else {
			String sql = "select * from  untax_unit_item t where t.ITEM_ID ='"
					+ item_id + "' and t.IEN_ID ='" + en_id
					+ "' and t.is_deleted ='0'";
			try {
				list = dao.findBySql(sql);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
		// Only the first match is returned, so if several live rows link the same item and unit
		// the rest are ignored.
		if (null != list && list.size() > 0) {
			return (XMLData) list.get(0);
		}
		return null;
	}
	
	/**
	 * Joins each live link row of the unit with its item row; both tables' columns appear in each
	 * result row.
	 */
	public List getItemsByUnitId(String ien_id) throws Exception {
		String sql1 = "select t.*,i.* from untax_unit_item t, untax_item i where t.item_id = i.chr_id and t.IEN_ID ='"+
			ien_id + "' and t.is_deleted ='0' ";

		List list = null;

		try {
			list = dao.findBySql(sql1);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return list;
		
	}
	
	/**
	 * Lists the live item links of a single unit (xmldata chr_id) with their item code and name,
	 * filtered by audit state taken from the status key.
	 */
	public List getItems(XMLData xmldata) throws Exception {
		if (null == xmldata) {
			return null;
		} else {
			String sStatus = "";
			if (null != xmldata && xmldata.containsKey("status"))
				sStatus = xmldata.get("status").toString();

			// Status "002" keeps only audited rows (isend=1), "000" keeps all rows, and any other
			// value, missing included, keeps rows not yet audited.
			String sWorkWhere = "";
			if (sStatus.equals("000")) {
				sStatus = "001|002|003|004|101|102|103";
			} else {
				// 增加审核标记条件
				if (sStatus.equals("002"))
					sWorkWhere = " and isend=1";
				else
					sWorkWhere = " and isend<>1";
			}

			StringBuffer sbfSql = new StringBuffer("select ");
			sbfSql.append("p.* from(");

			sbfSql.append(" select t.ITEM_ID,t.VERIFY_NO,t.IEN_ID,t.ACCOUNT_BANK,t.enable_usedate,t.account_id,t.chargekind_id,t.ACCOUNT,t.ACCOUNT_NAME,t.BS_ID,t.MK_ID,t.BEGIN_TIME,t.END_TIME,t.IN_BS_ID,t.FEESTANDARDTYPE,");
			sbfSql.append(" t.UPLIMIT,t.LOWLIMIT,t.CHR_ID,t.ENABLED,t.RCID,t.ISEND,i.CHR_CODE,i.CHR_NAME,i.ITEMSORT_ID,");
			// Each row carries a constant statue of 0; doBatchSetBasicInfo acts only on -1 or 1,
			// so a row sent back unchanged is skipped.
			sbfSql.append(" 0 statue from untax_unit_item t, untax_item i where t.is_deleted=0 and t.item_id = i.chr_id and t.IEN_ID ='");
			sbfSql.append(xmldata.get("chr_id").toString());
			sbfSql.append("')p");
			sbfSql.append(" where 1=1 ");
			sbfSql.append(sWorkWhere);
			List list = null;
			try {
				list = dao.findBySql(sbfSql.toString());
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			return list;
		}
	}
	
	/**
	 * Paged variant of getItems that covers the unit in chr_id and every enterprise whose
	 * parent_id is that unit, and adds all_code, the item code followed by verify_no. Returns an
	 * XMLData holding total_count and the page rows under row.
	 */
	public XMLData getItemswithsub(int pageIndex, int pageCount,
			XMLData xmldata) throws Exception {
		if (null == xmldata) {
			return null;
		} else {
			String sStatus = "";
			if (null != xmldata && xmldata.containsKey("status"))
				sStatus = xmldata.get("status").toString();

			String sWorkWhere = "";
			if (sStatus.equals("000")) {
				sStatus = "001|002|003|004|101|102|103";
			} else {
				// 增加审核标记条件
				if (sStatus.equals("002"))
					sWorkWhere = " and isend=1";
				else
					sWorkWhere = " and isend<>1";
			}

			StringBuffer sbfSql = new StringBuffer("select ");
			sbfSql.append("p.* from(");

			sbfSql.append(" select t.ITEM_ID,t.IEN_ID,t.VERIFY_NO,i.chr_code||t.VERIFY_NO all_code,t.ACCOUNT_BANK,t.enable_usedate,t.account_id,t.chargekind_id,t.ACCOUNT,t.ACCOUNT_NAME,t.BS_ID,t.MK_ID,t.BEGIN_TIME,t.END_TIME,t.IN_BS_ID,t.FEESTANDARDTYPE,");
			sbfSql.append(" t.UPLIMIT,t.LOWLIMIT,t.CHR_ID,t.ENABLED,t.RCID,t.ISEND,i.CHR_CODE,i.CHR_NAME,i.ITEMSORT_ID,");
			sbfSql
					.append(" 0 statue from untax_unit_item t, untax_item i where t.is_deleted=0 and t.item_id = i.chr_id and t.IEN_ID in " +
							"(select chr_id from ELE_INCOME_ENTERPRISE e where 1=1 ");
			// With no chr_id the enterprise subquery has no filter, so the items of all
			// enterprises are listed.
			if(xmldata.get("chr_id")!=null&&!xmldata.get("chr_id").equals("")){
				sbfSql.append(" and (e.chr_id='"+xmldata.get("chr_id").toString());
				sbfSql.append("' or e.parent_id='"+xmldata.get("chr_id").toString()+"')");
			}
			sbfSql.append("))p ");
			sbfSql.append(" where 1=1 ");
			sbfSql.append(sWorkWhere);
			XMLData data = new XMLData();
		
			// The count is taken on the unpaged SQL before setPageInfo, because queryBySql resets
			// the paging fields once it has run.
			String total_count = getTotalCount(sbfSql.toString());

			setPageInfo(pageIndex, pageCount);
			
			// setPageInfo must stay directly before this call; queryBySql reads PAGE_INDEX and
			// PAGE_COUNT and then resets them.
			List ret = queryBySql(sbfSql.toString());

			data.put("total_count", total_count);
			data.put("row", ret);
			return data;
		}
	}
	/**
	 * Inserts a new untax_unit_item row from the form data and returns its fresh UUID; a null
	 * input inserts nothing and returns an empty string. The input map is changed in place.
	 */
	public String createBaseInfo(XMLData xmldata, String module_id)
			throws Exception {
		if (null == xmldata) {
			return "";
		} else {
			// saveorUpdate picks the target mapping from the table_name entry.
			xmldata.put("table_name", "mappingfiles.untax.UntaxUnitItem");
			String id = UUIDRandom.generate();
			
			String set_year = SessionUtil.getUserInfoContext().getSetYear();
			
			String create_User = SessionUtil.getUserInfoContext().getUserID();
			String rg_code = SessionUtil.getUserInfoContext().getCurrRegion();
			String create_date = DateTimeUtils.getNowStrDate();
			String latest_Op_User = SessionUtil.getUserInfoContext()
					.getUserID();
			// Any chr_id from the caller is dropped so the record always gets the new UUID.
			if (xmldata.containsKey("chr_id")) {
				xmldata.remove("chr_id");
			}
			xmldata.put("chr_id", id);
			xmldata.put("set_year", set_year);
			xmldata.put("create_user", create_User);
			xmldata.put("rg_code", rg_code);
			xmldata.put("create_date", create_date);
			xmldata.put("latest_op_user", latest_Op_User);
			xmldata.put("latest_op_date", create_date);
			// New records start live, with no rcid and isend -1, which marks them as unaudited and
			// makes them visible to the batch child-list methods.
			xmldata.put("is_deleted", "0");
			xmldata.put("rcid", "");
			xmldata.put("isend", "-1");
			// Keys whose value is null are removed, so only fields with values are handed to
			// saveorUpdate.
			if (null == xmldata.get("in_bs_id")) {
				xmldata.remove("in_bs_id");
			}
			if (null == xmldata.get("mk_id")) {
				xmldata.remove("mk_id");
			}
			if (null == xmldata.get("bs_id")) {
				xmldata.remove("bs_id");
			}
			if (null == xmldata.get("enable_usedate")) {
				xmldata.remove("enable_usedate");
			}
			if (null == xmldata.get("uplimit")) {
				xmldata.remove("uplimit");
			}
			if (null == xmldata.get("lowlimit")) {
				xmldata.remove("lowlimit");
			}
			if(null==xmldata.get("accflag")){
				xmldata.remove("accflag");
			}
			if(null==xmldata.get("in_ad_id")){
				xmldata.remove("in_ad_id");
			}
			if(null==xmldata.get("file_no")){
				xmldata.remove("file_no");
			}
			if (null == xmldata.get("account_id")) {
				xmldata.remove("account_id");
			}
			if (null == xmldata.get("begin_time")) {
				xmldata.remove("begin_time");
			}
			if (null == xmldata.get("end_time")) {
				xmldata.remove("end_time");
			}
			if (null == xmldata.get("feestandardtype")) {
				xmldata.remove("feestandardtype");
			}
			try {
				dao.saveorUpdate(xmldata);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			return id;
		}
	}

	/**
	 * Rewrites all editable columns of one unit item by chr_id and returns that id. Every column
	 * in the SET list is written, so a key missing from xmldata is written from a null value
	 * rather than keeping the stored one.
	 */
	public String updateBaseInfo(XMLData xmldata, String module_id)
			throws Exception {
		String sql = null;
		String chr_id = "";
		try {
			String lastest_op_user = SessionUtil.getUserInfoContext()
					.getUserID();
			String ien_id = (String) xmldata.get("ien_id");
			// lowlimit and uplimit go through Util.UIValueToDBValue with default "0", and
			// verify_no with default "00".
			String lowlimit = Util.UIValueToDBValue(xmldata.get("lowlimit"), "0");
			
			String bs_id = "";
			String end_time = (String) xmldata.get("end_time");
			String begin_time = (String) xmldata.get("begin_time");
			String in_bs_id = (String) xmldata.get("in_bs_id");

			chr_id = (String) xmldata.get("chr_id");
			
			String account_id = (String) xmldata.get("account_id");
			
			String uplimit = Util.UIValueToDBValue(xmldata.get("uplimit"),"0");
			
			String mk_id = (String) xmldata.get("mk_id");
			
			String item_id = (String) xmldata.get("item_id");
			
			String lastest_op_date = DateTimeUtils.getNowStrDate();
			String enabled = (String) xmldata.get("enabled");
			String chargekind_id = (String) xmldata.get("chargekind_id");
			String enable_usedate =(String) xmldata.get("enable_usedate");
			String VERIFY_NO = Util.UIValueToDBValue(xmldata.get("verify_no"),"00");
			String accflag =(String) xmldata.get("accflag");
			String in_ad_id = (String) xmldata.get("in_ad_id");
			String file_no = (String) xmldata.get("file_no");
			
			// last_ver is stamped with the current time on every update.
			String last_ver = DateTimeUtils.getNowStrTime();

			sql = " Update untax_unit_item set "
					+ "ien_id ='"
					+ ien_id
					+ "', "
					+ "lowlimit ='"
					+ lowlimit
					+ "', "
					+ "bs_id ='"
					+ bs_id
					+ "', "
					+ "end_time ='"
					+ end_time
					+ "', "
					+ "begin_time ='"
					+ begin_time
					+ "', "
					+ "in_bs_id ='"
					+ in_bs_id
					+ "', "
					+ "account_id ='"
					+ account_id
					+ "', "
					+ "uplimit ='"
					+ uplimit
					+ "', "
					+ "chargekind_id ='"
					+ chargekind_id
					+ "', "
					+ "mk_id ='"
					+ mk_id
					+ "', "
					+ "lastest_op_user ='"
					+ lastest_op_user
					+ "', "
					+ "item_id ='"
					+ item_id
					+ "' ,"
					+ "lastest_op_date ='"
					+ lastest_op_date
					+ "',"
					+ "enabled ='"
					+ enabled
					+ "',"
					+ "enable_usedate='"
					+ enable_usedate
					+ "',"
					+ " feestandardtype = '"
					+ xmldata.get("feestandardtype")
					+ "',"
					+ " verify_no = '"
					+ VERIFY_NO
					+"',"
					+"accflag='"
					+accflag
					+"',"
					+" in_ad_id='"
					+in_ad_id
					+"',"
					+"file_no='"
					+file_no
					+"',"
					+"last_ver='"+ last_ver +"' "
					+ " where chr_id='" + chr_id + "' ";
			dao.executeBySql(sql);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return chr_id;
	}

	/**
	 * Soft-deletes one unit item by setting is_deleted=1. When its isend is not "1", all rows of
	 * its eight child tables are hard-deleted first; an audited item keeps its child rows.
	 */
	public void deleteUnitItem(XMLData xmldata, String module_id)
			throws Exception {
		try {
			String chr_id = (String) xmldata.get("chr_id");
			
			String last_ver = DateTimeUtils.getNowStrTime();
			String is_end = (String)xmldata.get("isend");
			String sql = " update untax_unit_item t set t.is_deleted='1',last_ver='"+last_ver+"' "
					+ " where t.chr_id ='" + chr_id + "'";
			// xmldata must carry isend as a string; calling equals on a missing value throws
			// before anything is deleted.
			if(!is_end.equals("1")){
				String sql1 = "delete from untax_unititem_fileproof where main_id = '"+chr_id+"'";
				String sql2 = "delete from untax_unititem_billform where main_id = '"+chr_id+"'";
				String sql3 = "delete from untax_unititem_bank where main_id = '"+chr_id+"'";
				String sql4 = "delete from untax_unititem_accredit where main_id = '"+chr_id+"'";
				String sql5 = "delete from untax_unititem_level_div where main_id = '"+chr_id+"'";
				// The level-detail table is keyed by parent_id holding the unit item id, not the
				// level-division id; the other child tables use main_id.
				String sql6 = "delete from untax_unititem_level_detail where parent_id = '"+chr_id+"'";
				String sql7 = "delete from untax_unititem_whole_allot where main_id = '"+chr_id+"'";
				String sql8 = "delete from Untax_Unititem_Userinfo where main_id = '"+chr_id+"'";
				dao.executeBySql(sql1);
				dao.executeBySql(sql2);
				dao.executeBySql(sql3);
				dao.executeBySql(sql4);
				dao.executeBySql(sql5);
				dao.executeBySql(sql6);
				dao.executeBySql(sql7);
				dao.executeBySql(sql8);
			}
			
			// The main row is marked deleted only after the child deletes, and a failure in any
			// child delete propagates before it.
			dao.executeBySql(sql);

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Replaces the file-proof list of one unit item: all rows under main_id are deleted, then each
	 * non-empty row of fileproof_list is saved with a fresh UUID. Rows are saved with whatever
	 * main_id they carry, since it is not set here.
	 */
	public void saveorUpdateUntaxFileProof(XMLData xmlData) throws Exception{
		if (null == xmlData) {
		} else {
			String main_id = xmlData.get("main_id").toString();
			
			// The delete runs even when fileproof_list is absent, so sending only main_id clears
			// the list.
			dao.executeBySql(
					"delete from untax_unititem_fileproof where main_id ='"
							+ main_id + "'");
			if (xmlData.containsKey("fileproof_list")) {
				List fileproof_list = (List)xmlData.getSubObject("fileproof_list");
				Iterator iterator_fileproof_list = fileproof_list.iterator();
				while (iterator_fileproof_list.hasNext()) {
					XMLData rowData = (XMLData)iterator_fileproof_list.next();
					if (!rowData.isEmpty()){
						rowData.put("table_name", "mappingfiles.untax.UntaxUnititemFileproof");
						rowData.put("chr_id", UUIDRandom.generate());
						dao.saveorUpdate(rowData);
					}
				}
			}
		}
	}
	
	/**
	 * Joins each file-proof link of the item with its file row, in order_num order.
	 */
	public List findUntaxFileproofsByUnititemID(String unititemId) throws Exception{
		List fileproof = null;
		String sql = "select t.*,u.* from untax_unititem_fileproof u ,untax_filebymanage t where t.chr_id = u.fileproof_id and  u.main_id ='" + unititemId 
		+ "' order by u.order_num";
		try {
			fileproof = dao.findBySql(sql);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return fileproof;
	}
	
	
	/**
	 * Same delete-then-insert replacement as the file-proof list, for bill forms, and each saved
	 * row also gets last_ver set to the current time.
	 */
	public void saveorUpdateUntaxBillform(XMLData xmlData) throws Exception{
		if (null == xmlData) {
		} else {
			String main_id = xmlData.get("main_id").toString();
			
			dao.executeBySql(
					"delete from untax_unititem_billform where main_id ='"
							+ main_id + "'");
			if (xmlData.containsKey("billform_list")) {
				List billform_list = (List)xmlData.getSubObject("billform_list");
				Iterator iterator_billform_list = billform_list.iterator();
				while (iterator_billform_list.hasNext()) {
					XMLData rowData = (XMLData)iterator_billform_list.next();
					if (!rowData.isEmpty()){
						rowData.put("table_name", "mappingfiles.untax.UntaxUnititemBillform");
						rowData.put("chr_id", UUIDRandom.generate());
						rowData.put("last_ver", DateTimeUtils.getNowStrTime());
						dao.saveorUpdate(rowData);
					}
				}
			}
		}
	}
	
	/**
	 * Lists the item's bill forms with two decoded labels: direct_ is the first label when direct
	 * is '0', and usage_way_ is the first label when usage_way is '0', the second label otherwise.
	 */
	public List findUntaxBillformByUnititemID(String unititemId) throws Exception{
		List billform = null;
		String sql = "select t.*,decode(t.direct,'0','是','否') direct_, decode(t.usage_way ,'0','电脑','手工') usage_way_,u.* from untax_unititem_billform u ,untax_billname t where t.chr_id = u.billtype_id and  u.main_id ='" + unititemId 
		+ "' order by u.order_num";
		try {
			billform = dao.findBySql(sql);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		return billform;
	}
	
	/**
	 * Same delete-then-insert replacement as the file-proof list, for the users linked to one unit
	 * item.
	 */
	public void saveorUpdateUntaxUserInfo(XMLData xmlData) throws Exception{
		if (null == xmlData) {
		} else {
			String main_id = xmlData.get("main_id").toString();
			
			dao.executeBySql(
					"delete from untax_unititem_userinfo where main_id ='"
							+ main_id + "'");
			if (xmlData.containsKey("userinfo_list")) {
				List userinfo_list = (List)xmlData.getSubObject("userinfo_list");
				Iterator iterator_userinfo_list = userinfo_list.iterator();
				while (iterator_userinfo_list.hasNext()) {
					XMLData rowData = (XMLData)iterator_userinfo_list.next();
					if (!rowData.isEmpty()){
						rowData.put("table_name", "mappingfiles.untax.UntaxUnititemUserinfo");
						rowData.put("chr_id", UUIDRandom.generate());
						dao.saveorUpdate(rowData);
					}
				}
			}
		}
	}
	
	/**
	 * Joins the item's user links with sys_usermanage by user_id, ordered by order_num.
	 */
	public List findUntaxUserInfoByUnititemID(String unititemId) throws Exception{
		List userinfo = null;
		String sql = "select t.*,u.* from untax_unititem_userinfo u ,sys_usermanage t where t.user_id = u.user_id and  u.main_id ='" +  unititemId 
		+ "' order by u.order_num";
		try {
			userinfo = dao.findBySql(sql);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		return userinfo;
	}
	
	
	/**
	 * Same delete-then-insert replacement as the file-proof list, for bank accounts, with last_ver
	 * stamped on each saved row.
	 */
	public void saveorUpdateUntaxBankInfo(XMLData xmlData) throws Exception{
		if (null == xmlData) {
		} else {
			String main_id = xmlData.get("main_id").toString();
			
			dao.executeBySql(
					"delete from untax_unititem_bank where main_id ='"
							+ main_id + "'");
			if (xmlData.containsKey("bank_list")) {
				List bank_list = (List)xmlData.getSubObject("bank_list");
				Iterator iterator_bank_list = bank_list.iterator();
				while (iterator_bank_list.hasNext()) {
					XMLData rowData = (XMLData)iterator_bank_list.next();
					if (!rowData.isEmpty()){
						rowData.put("table_name", "mappingfiles.untax.UntaxUnititemBank");
						rowData.put("chr_id", UUIDRandom.generate());
						rowData.put("last_ver", DateTimeUtils.getNowStrTime());
						dao.saveorUpdate(rowData);
					}
				}
			}
		}
	}
	
	/**
	 * Joins the item's bank links with vw_untax_receiveraccount by account_id, ordered by
	 * order_num.
	 */
	public List findUntaxBankInfoByUnititemID(String unititemId) throws Exception{
		List bankinfo = null;
		String sql = "select t.*,u.* from untax_unititem_bank u ,vw_untax_receiveraccount t where t.chr_id = u.account_id and  u.main_id ='" + unititemId 
		+ "' order by u.order_num";
		try {
			bankinfo = dao.findBySql(sql);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		return bankinfo;
	}
	
	
	/**
	 * Lists every receiver account and builds chr_code as bank name, "|", account name, "|" and
	 * chr_name as the account number, so callers that show chr_code and chr_name display the
	 * account.
	 */
	public List getAllbank() throws Exception{
		List list = null;
		String sql = "select y.set_year       ,y.chr_id         ,y.disp_code      ,y.level_num      ,y.is_leaf        ,y.enabled        ,y.is_deleted     ,y.create_date    ,y.create_user    ,y.latest_op_date ,y.latest_op_user ,y.last_ver       "+
		",y.chr_code1      ,y.chr_code2      ,y.chr_code3      ,y.chr_code4      ,y.chr_code5      ,y.chr_id1        ,y.chr_id2        ,y.chr_id3        ,y.chr_id4        ,y.chr_id5        ,y.parent_id      ,y.rg_code "+
		" ,y.account_no     ,y.account_name   ,y.account_type   ,y.bank_id        ,y.bank_code      ,y.bank_name      ,y.bank_name||'|'||y.account_name||'|'  chr_code,y.account_no chr_name from vw_untax_receiveraccount y"+
		" order by y.chr_code";
		try {
			list = dao.findBySql(sql);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		return list;
	}
	
	/**
	 * Replaces the accredited units of one unit item; unlike the sibling save methods,
	 * accredit_list is read before the null checks and is always iterated.
	 */
	public void saveorUpdateUntaxAccreditInfo(XMLData xmlData) throws Exception{
		if (null == xmlData) {
			
		} else {
			List accredit_list = (List)xmlData.getSubObject("accredit_list");
			String main_id = xmlData.get("main_id").toString();
			
			// The delete runs whenever xmlData holds any entry, which is already true once main_id
			// was read above.
			if (!xmlData.isEmpty()){
				dao.executeBySql(
						"delete from untax_unititem_accredit where main_id ='"
								+ main_id + "'");
			}
			Iterator iterator_accredit_list = accredit_list.iterator();
			while (iterator_accredit_list.hasNext()) {
				XMLData rowData = (XMLData)iterator_accredit_list.next();
				if (!rowData.isEmpty()){
					rowData.put("table_name", "mappingfiles.untax.UntaxUnititemAccredit");
					rowData.put("chr_id", UUIDRandom.generate());
					rowData.put("last_ver", DateTimeUtils.getNowStrTime());
					dao.saveorUpdate(rowData);
				}
			}
		}
	}
	
	/**
	 * Joins the item's accredit links with the enterprise table on unit_id, ordered by order_num.
	 */
	public List findUntaxAccreditInfoByUnititemID(String unititemId) throws Exception{
		List accreditinfo = null;
		String sql = "select t.*,u.* from untax_unititem_accredit u ,ELE_INCOME_ENTERPRISE t where t.chr_id = u.unit_id and  u.main_id ='" + unititemId 
		+ "' order by u.order_num";
		try {
			accreditinfo = dao.findBySql(sql);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		return accreditinfo;
	}
	
	/**
	 * Replaces the level division of one unit item: its detail rows and its division row are
	 * deleted, one new division row is saved with a fresh id, then each non-empty row of
	 * level_list is saved as a detail.
	 */
	public void saveorUpdateUntaxTopdownAllotInfo(XMLData xmlData)
			throws Exception {
		if (null == xmlData) {
		} else {
			String main_id = xmlData.get("main_id").toString();
			// Details are deleted first; both deletes run before any insert so the item ends with
			// exactly one division row.
			dao.executeBySql("delete from untax_unititem_level_detail where parent_id  ='"
					+ main_id + "'");
			dao.executeBySql("delete from untax_unititem_level_div where main_id ='"
					+ main_id + "'");
			XMLData leveldivdata = new XMLData();
			String schr_main_id = UUIDRandom.generate();
			leveldivdata.put("table_name",
					"mappingfiles.untax.UntaxUnititemLevelDiv");
			leveldivdata.put("chr_id", schr_main_id);
			leveldivdata.put("main_id", main_id);
			leveldivdata.put("last_ver", DateTimeUtils.getNowStrTime());

			// Each of is_auto, bg_time, ed_time and div_mode is copied only when present and not
			// null.
			if (xmlData.containsKey("is_auto")
					&& null != xmlData.get("is_auto"))
				leveldivdata.put("is_auto", xmlData.get("is_auto"));
			if (xmlData.containsKey("bg_time")
					&& null != xmlData.get("bg_time"))
				leveldivdata.put("bg_time", xmlData.get("bg_time"));
			if (xmlData.containsKey("ed_time")
					&& null != xmlData.get("ed_time"))
				leveldivdata.put("ed_time", xmlData.get("ed_time"));
			if (xmlData.containsKey("div_mode")
					&& null != xmlData.get("div_mode"))
				leveldivdata.put("div_mode", xmlData.get("div_mode"));
			if (null != leveldivdata) {
				try {
					dao.saveorUpdate(leveldivdata);
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
			}
			if (xmlData.containsKey("level_list")) {
				List level_list = (List) xmlData.getSubObject("level_list");
				Iterator iterator_level_list = level_list.iterator();
				while (iterator_level_list.hasNext()) {
					XMLData rowData = (XMLData) iterator_level_list.next();
					if (!rowData.isEmpty()) {
						rowData.put("table_name",
								"mappingfiles.untax.UntaxUnititemLevelDetail");
						rowData.put("chr_id", UUIDRandom.generate());
						// Details point at the unit item id (main_id), not at the new division id
						// held in schr_main_id; findUntaxTopdownAllotDetailInfoByUnititemID and
						// batchSetlevedivinfo use the same key.
						rowData.put("parent_id", main_id);
						rowData.put("last_ver", DateTimeUtils.getNowStrTime());
						dao.saveorUpdate(rowData);
					}
				}
			}

		}
	}
	
	/**
	 * Returns the first level-division row of the unit item, or null when there is none.
	 */
	public XMLData findUntaxTopdownAllotByUnititemID(String unititemId) throws Exception{
		XMLData xmldata = null;
		String sql = "select  * from untax_unititem_level_div u where  u.main_id ='" + unititemId 
		+ "'";
		try {
			List list = dao.findBySql(sql);
			if (null != list && list.size() > 0)
				xmldata = (XMLData) list.get(0);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		return xmldata;
	}
	
	/**
	 * levelId is compared with parent_id, which holds the unit item id, and each detail is joined
	 * with its top-down allotment row.
	 */
	public List findUntaxTopdownAllotDetailInfoByUnititemID(String levelId) throws Exception{
		List list = null;
		String sql = "select * from untax_unititem_level_detail u,ele_topdown_allot e where e.chr_id = u.td_allot_id and u.parent_id ='"
			+ levelId + "' order by order_num";
		
		try {
			list = dao.findBySql(sql);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		return list;
	}
	
	/**
	 * Lists live top-down allotments in code order.
	 */
	public List getAllTopDownAllots() throws Exception {
		List list = null;
		String sql = "select * from ele_topdown_allot  where is_deleted=0 order by chr_code";
		try {
			list = dao.findBySql(sql);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return list;
	}
	
	/**
	 * Replaces the whole-allotment rows of one unit item; without wholeAllot_list the rows are
	 * only deleted. Each non-empty row gets a fresh UUID and main_id set explicitly, unlike the
	 * other child lists.
	 */
	public void saveorUpdateUntaxWholeAllots(XMLData xmlData)throws Exception {
		if (null == xmlData) {
		} else {
			if(xmlData.containsKey("wholeAllot_list")){
				List wholeAllot_list = (List)xmlData.getSubObject("wholeAllot_list");
				String main_id = xmlData.get("main_id").toString();	
				dao.executeBySql("delete from untax_unititem_whole_allot where main_id ='"
						+ main_id + "'");
				
				Iterator iterator_wholeAllot_list = wholeAllot_list.iterator();
				while (iterator_wholeAllot_list.hasNext()) {
					XMLData rowData = (XMLData)iterator_wholeAllot_list.next();
					if (!rowData.isEmpty()){
						rowData.put("table_name", "mappingfiles.untax.UntaxUnititemWholeAllot");
						rowData.put("chr_id", UUIDRandom.generate());
						rowData.put("main_id", main_id);
						dao.saveorUpdate(rowData);
					}
				}
			}else{
				String main_id = xmlData.get("main_id").toString();	
				dao.executeBySql("delete from untax_unititem_whole_allot where main_id ='"
						+ main_id + "'");
			}
			
		}		
	}
	
	
	/**
	 * Pivots the item's whole-allotment cells into one row per row_num. Each string in stringlist
	 * becomes a column alias, and its text after the first character is the wl_allot_code summed
	 * into it; e.g. "C01" adds sum(decode(wl_allot_code,'01',scale_value)) C01. Rows are grouped
	 * by lowlimit, uplimit and row_num and ordered by row_num.
	 */
	public List findUntaxWholeAllotsByUnititemID(String unititemId,List stringlist) throws Exception{
		List list = null;
		StringBuffer sbfSql = new StringBuffer("select lowlimit,uplimit,row_num ");
		for(int i=0;i<stringlist.size();i++){
			String a1 = stringlist.get(i).toString();
			String b1 = a1.substring(1);
			sbfSql.append(", sum(decode(wl_allot_code,'"+b1+"',scale_value)) "+a1);
		}
			sbfSql.append(" from untax_unititem_whole_allot where main_id='" + unititemId + "' ");
		sbfSql.append(" group by lowlimit,uplimit,row_num  order by row_num");

		try {
			list = dao.findBySql(sbfSql.toString());
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return list;
	}
	
	/**
	 * Marks one unit item audited by setting isend to 1; xmldata must carry chr_id.
	 */
	public void audit(XMLData xmldata) throws Exception{
		try {
			 String chr_id=xmldata.get("chr_id").toString();
			 String isend ="1";
			 
			 String sql = "update untax_unit_item set isend='"+isend+"' where chr_id ='"+chr_id+"'";
			 dao.executeBySql(sql);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Sends one unit item back by setting isend to 0, whatever its current state.
	 */
	public void back(XMLData data) throws Exception{
		try {
			String sIsEnd = "0";
			String sSql_main = " update UNTAX_UNIT_ITEM set  isEnd='" + sIsEnd
					+ "' where chr_id ='" + data.get("chr_id").toString() + "'";
			dao.executeBySql(sSql_main);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Resets a unit item to isend 0 only if it is not audited. Returns true when it was reset,
	 * false when it is audited or no row has that chr_id.
	 */
	public boolean unAudited(XMLData xmlData) throws Exception{
		String chr_id = (String) xmlData.get("chr_id");
		String sql = "select * from UNTAX_UNIT_ITEM where chr_id = '" + chr_id
				+ "'";
		List list = new ArrayList();
		try {
			list = dao.findBySql(sql);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		if (null != list && list.size() > 0) {
			XMLData temp = (XMLData) list.get(0);
			if ("1".equalsIgnoreCase(temp.get("isend").toString())) {
				
			} else {// 如果是未审核
				String sIsEnd = "0";
				String sSql_main = " update UNTAX_UNIT_ITEM set  isEnd='"
						+ sIsEnd + "' where chr_id ='" + chr_id + "'";
				dao.executeBySql(sSql_main);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * With a unit id, lists users linked to it through untax_ienusermanage; with null or an empty
	 * id, lists every user.
	 */
	public List getUserInfoByIen_id(String ien_id) throws Exception{
		List list = new ArrayList();
		String sql = null;
		if ((null != ien_id) && (!"".equalsIgnoreCase(ien_id))) {
			sql = "select b.user_id,b.user_code,b.user_name,b.level_num,b.is_leaf  from sys_user b, untax_ienusermanage a where a.user_id = b.user_id and a.ien_id='"
					+ ien_id + "'";
		} else {
			sql = "select user_id,user_code,user_name,level_num,is_leaf from sys_user ";
		}
		try {
			list = dao.findBySql(sql);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return list;
	}
	
	/**
	 * Returns true when another live link row for the same unit and item would clash with the one
	 * described; a null unit, item, begin, end or enable_usedate returns false without querying.
	 * chr_id, when given, excludes the record being edited.
	 */
	public boolean getSameItems(String ien_id,String item_id,String chr_id,String begin_time,String end_time,String enable_usedate)throws Exception{
		if ((null == ien_id) || (null == item_id) ||(null == begin_time)||(null == end_time) ||(null == enable_usedate)) {
		} else {
			StringBuffer sql = new StringBuffer();
			// With enable_usedate "0" the new period clashes when its begin or end falls inside an
			// existing period, when it strictly encloses one, e.g. new 2 to 9 against old 3 to 8,
			// or when any existing row has enable_usedate '1'.
			if(enable_usedate.equalsIgnoreCase("0")){
				sql.append("select * from untax_unit_item t where t.is_deleted='0' and t.ien_id='"+ien_id+"' and t.item_id ='"+item_id+"'");
				if(null != chr_id)
				{sql.append(" and t.chr_id !='"+chr_id+"' ");}
					
				sql.append(" and ('"+begin_time+"' between t.begin_time and t.end_time ");
				sql.append(" or '"+end_time+"' between t.begin_time and t.end_time ");
				sql.append(" or( '"+begin_time+"' < t.begin_time and '"+end_time+"' > t.end_time)"+
						" or enable_usedate = '1')");
			}else{
				// With any other enable_usedate value every other live row for the same unit and
				// item counts as a clash, whatever its dates.
				sql.append("select * from untax_unit_item t where t.is_deleted='0' and t.ien_id='"+ien_id+"' and t.item_id ='"+item_id+"'");
				if(null != chr_id)
				{sql.append(" and t.chr_id !='"+chr_id+"' ");}
			}
			List list = new ArrayList();
			try {
				list = dao.findBySql(sql.toString());
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			if(null!=list && list.size()>0)
				return true;
			else
				return false;
		}
		return false;		
	}
	
	
	/**
	 * Reads one unit item by id; a null id returns an empty XMLData. When enable_usedate is "1"
	 * the begin and end times are removed from the result so they are not shown.
	 */
	public XMLData getBasicInfoByUnititemID(String chr_id)throws Exception{
		XMLData data = new XMLData();
		if ((null == chr_id) ) {
		} else {
			String sql = "select * from  untax_unit_item t where t.chr_id ='" + chr_id + "'";
			try {
				// get(0) throws when no row matches, so an unknown id raises an exception instead
				// of returning empty data.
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
	 * Dispatches one batch row by its statue: "-1" deletes the unit item, "1" creates a new one
	 * from the row, and any other value, such as the 0 set by the list queries, does nothing.
	 */
	private void doBatchSetBasicInfo(XMLData data)throws Exception{
		if( null == data){
			
		}else{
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
	 * deleteUnitItem needs chr_id and isend in the row, so a row sent for deletion must carry
	 * them.
	 */
	private void doBatchDelete(XMLData data,String module_id)throws Exception{
		deleteUnitItem(data,module_id);
	}
	
	/**
	 * Copies the item fields of one batch row into a fresh map and creates a unit item for the
	 * given unit, always enabled.
	 */
	private void doAddbyIenIdandItemId(String ien_id,String module_id,XMLData temp)throws Exception{
		XMLData data = new XMLData();
		
		data.put("uplimit", temp.get("uplimit"));
		data.put("begin_time", temp.get("begin_time"));
		data.put("feestandardtype", temp.get("feestandardtype"));
		data.put("end_time", temp.get("end_time"));
		data.put("lowlimit", temp.get("lowlimit"));
		data.put("enabled", "1");
		data.put("enable_usedate", temp.get("enable_usedate"));
		data.put("ien_id", ien_id);
		// In a batch row chr_id holds the item id, which becomes item_id of the new record;
		// createBaseInfo then gives the record its own id.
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
	
	/**
	 * Lists live items whose validity window contains the current time, or that begin between now
	 * and their own end time.
	 */
	public List getAllItems() throws Exception{
		String now_time = DateTimeUtils.getNowStrTime();
		String sql = "select set_year,chr_id,chr_code,chr_name " +
				",is_deleted ,level_num,is_leaf,parent_id " +
				" from untax_item where is_deleted=0 " +
				"and ('"+now_time +"' between begin_time " +
						" and end_time  or begin_time between '" +
						now_time+"' and end_time)  order by chr_code";
		List list = null;
		try {
			list = dao.findBySql(sql);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return  list;
	}

	/**
	 * Applies batchSetBasicInfo rows one by one in list order; a null or empty list or a null
	 * module_id returns true with no work. Each row is tagged with module_id, and the first
	 * failing row stops the loop and the exception propagates.
	 */
	public boolean batchSetBasicInfo(List alldata, String module_id)throws Exception{
		if((null == alldata) || (alldata.size()<=0) ||(null == module_id))
		{
			return true;
		}else{
			XMLData data = new XMLData();
			try{
				for(int i=0;i<alldata.size();i++){
					data = (XMLData)alldata.get(i);
					data.put("module_id", module_id);
					doBatchSetBasicInfo(data);
				}		
			}catch(Exception e){
				e.printStackTrace();
				throw e;
			}
		}
		return true;		
	}
	
	/**
	 * Applies one kind of child setting to many unit items. With isen "1" the targets are the
	 * items of the units in ienlist and only the first key found among billform, accredit,
	 * bankinfo, wholeAllot_list, user_list and level_list is applied, with batchdivinfo as the
	 * fallback. Otherwise the targets are the items in itemlist and filePoof, bankinfo and
	 * billform are each applied when present.
	 */
	public boolean batchSetOthers(XMLData alldata)throws Exception{
		if( null == alldata ){
			return false;
		}else{
			// isen must be present; calling toString on a missing value throws.
			if("1".equalsIgnoreCase(alldata.get("isen").toString())){
				List ien = (List)alldata.get("ienlist");
				if(alldata.containsKey("billform")){
					List billform = (List)alldata.get("billform");
					batchSetBillFrom(ien,billform);return true;
				}
				if(alldata.containsKey("accredit")){
					List accredit = (List)alldata.get("accredit");
					batchSetAccredit(ien,accredit);return true;
				}
				if(alldata.containsKey("bankinfo")){
					List bankinfo = (List)alldata.get("bankinfo");
					batchSetBankinfo(ien,bankinfo);return true;
				}
				if(alldata.containsKey("wholeAllot_list")){
					List wholeAllot_list = (List)alldata.get("wholeAllot_list");
					batchSetWholeAllot(ien,wholeAllot_list);return true;
				}
				if(alldata.containsKey("user_list")){
					List user_list = (List)alldata.get("user_list");
					batchSetUserInfo(ien,user_list);return true;
				}
				if(alldata.containsKey("level_list")){
					List levediv = (List)alldata.get("level_list");
					batchSetlevedivinfo(ien,levediv,alldata);return true;
				}
				else{
					// Without level_list, only the division row (is_auto, div_mode) is rewritten
					// for each target item, and no detail rows are written.
					batchdivinfo(ien,alldata);
				}
			}else{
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
		}	
		return true;
    }
	
	/**
	 * For every unaudited (isend -1) live item of the given units, deletes level details and
	 * divisions, then inserts one division row with is_auto and div_mode from allData. Unlike its
	 * siblings it returns false on failure instead of throwing.
	 */
	private boolean batchdivinfo(List ien,XMLData allData){
		
		String div_modeSql = "";
		String deletesql1 ="";
		String deletesql2 = "";
		if(null != ien && null != allData){
			deletesql1 = " delete untax_unititem_level_detail where parent_id in"+
			       "( select chr_id from untax_unit_item a where a.ien_id in ( "+List2insql(ien,"chr_id")+") and a.IS_DELETED=0 " +
									"and a.isend ='-1') ";
			deletesql2 = " delete untax_unititem_level_div where main_id in "+
								"( select chr_id from untax_unit_item a where a.ien_id in ( "+List2insql(ien,"chr_id")+") and a.IS_DELETED=0 " +
										"and a.isend ='-1') ";
			
			// The insert selects newid per target row, so each unit item gets its own division id.
			div_modeSql = " insert into untax_unititem_level_div(chr_id,main_id,is_auto,div_mode,last_ver) "+
									"select newid,a.chr_id,'"+allData.get("is_auto")+"','"+allData.get("div_mode")+"','"+DateTimeUtils.getNowStrTime() +"'"+
										" from untax_unit_item a where a.ien_id in("+List2insql(ien,"chr_id")+")" +
												" and a.is_deleted=0 and a.isend='-1' ";
		}
		try{
			dao.executeBySql(deletesql1);
			dao.executeBySql(deletesql2);
			dao.executeBySql(div_modeSql);
		}catch(Exception ex){
			ex.printStackTrace();
			return false;
		}
		return true;		
	}
	
	/**
	 * Gives every unaudited live item of the given units the same whole-allotment grid. The grid
	 * rows are written as a union of selects from dual and cross-joined with the target items, so
	 * 2 items and 3 grid rows insert 6 rows. Null units or an empty grid return true with no
	 * change.
	 */
	private boolean batchSetWholeAllot(List ien,List wholeAllot_list)throws Exception{
		if( null == ien || null == wholeAllot_list || wholeAllot_list.size()<=0){
			return true;
		}
		String deletesql = " delete untax_unititem_whole_allot where main_id in"+
		"( select chr_id from untax_unit_item a where a.ien_id in("+List2insql(ien,"chr_id")+") and a.is_deleted=0 and a.isend ='-1') ";
		StringBuffer sqlb = new StringBuffer();
		
		sqlb.append(" (");
		// The loop stops one short so the last grid row is added below without a trailing union
		// all.
		for(int i=0;i<wholeAllot_list.size()-1;i++){
			sqlb.append(" select '"+((XMLData)wholeAllot_list.get(i)).get("row_num")
					+"' row_num,'"+((XMLData)wholeAllot_list.get(i)).get("col_num")+"' col_num " +
					",'"+((XMLData)wholeAllot_list.get(i)).get("uplimit")+"' uplimit " +
					",'"+((XMLData)wholeAllot_list.get(i)).get("lowlimit")+"' lowlimit " +
					",'"+((XMLData)wholeAllot_list.get(i)).get("wl_allot_code")+"'  wl_allot_code" +
					",'"+((XMLData)wholeAllot_list.get(i)).get("scale_value")+"' scale_value from dual union all");
		}
		int i = wholeAllot_list.size()-1;
		sqlb.append(" select '"+((XMLData)wholeAllot_list.get(i)).get("row_num")+"' row_num " +
				",'"+((XMLData)wholeAllot_list.get(i)).get("col_num")+"' col_num " +
				",'"+((XMLData)wholeAllot_list.get(i)).get("uplimit")+"' uplimit " +
				",'"+((XMLData)wholeAllot_list.get(i)).get("lowlimit")+"' lowlimit " +
				",'"+((XMLData)wholeAllot_list.get(i)).get("wl_allot_code")+"'  wl_allot_code" +
				",'"+((XMLData)wholeAllot_list.get(i)).get("scale_value")+"' scale_value from dual");
		
		sqlb.append(" ) b");
		
		String insertsql = " insert into untax_unititem_whole_allot (chr_id ,main_id ,row_num,col_num " +
				",uplimit ,lowlimit,wl_allot_code,scale_value ) select newid,a.chr_id,b.row_num,b.col_num" +
				",b.uplimit,b.lowlimit,b.wl_allot_code,b.scale_value " +
				" from (select chr_id from untax_unit_item c where c.ien_id in("+List2insql(ien,"chr_id")+") " +
						"and c.is_deleted=0 and c.isend='-1' ) a,"+sqlb.toString();
		try{
			dao.executeBySql(deletesql);
			dao.executeBySql(insertsql);
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
		return true;
	}
	
	/**
	 * Links every unaudited live unit item of the given items to every selected file proof, after
	 * deleting their current proof links; each link gets order_num 1.
	 */
	private boolean batchSetFileProof(List item,List billform)throws Exception{
		String deletesql = " delete untax_unititem_fileproof where main_id in"+
					"(select chr_id from untax_unit_item a where a.item_id in ("+ List2insql(item,"chr_id") + ") and a.IS_DELETED=0 " +
							"and a.isend ='-1') ";
		String insertsql ="insert into untax_unititem_fileproof (chr_id,main_id,FILEPROOF_ID,order_num) " +
				" select newid,a.chr_id,b.chr_id,1 " +
				"from untax_unit_item a,untax_filebymanage b where a.item_id in "+
				"("+List2insql(item,"chr_id")+") and a.IS_DELETED =0 and a.isend='-1' and b.chr_id in (" +
								""+List2insql(billform,"chr_id")+")";
		try{
			dao.executeBySql(deletesql);
			dao.executeBySql(insertsql);
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
		return true;
	
	}
	
	
	/**
	 * Item-based bill-form replacement: every unaudited live unit item of the given items gets one
	 * link per selected bill form, after its current links are deleted.
	 */
	private boolean batchSetBillFrom2(List item,List billform)throws Exception{
		String deletesql = " delete untax_unititem_billform where main_id in"+
					"(select chr_id from untax_unit_item a where a.item_id in ("
					+ List2insql(item,"chr_id") + ") and a.IS_DELETED=0 " +
							"and a.isend ='-1') ";
		String insertsql ="insert into untax_unititem_billform (chr_id,main_id,billtype_id,order_num,last_ver) " +
				" select newid,a.chr_id,b.chr_id,1,'"+DateTimeUtils.getNowStrTime()+"' " +
				"from untax_unit_item a,untax_billname b"+
				" where a.item_id in "+
				"("+List2insql(item,"chr_id")+") and a.IS_DELETED =0 and a.isend='-1' " +
						"and b.chr_id in (" +
								""+List2insql(billform,"chr_id")+")";
		try{
			dao.executeBySql(deletesql);
			dao.executeBySql(insertsql);
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
		return true;
	}
	
	/**
	 * Unit-based version of batchSetBillFrom2: the targets are the unaudited live items of the
	 * given units instead of the given items.
	 */
	private boolean batchSetBillFrom(List ien,List billform)throws Exception{
		String deletesql = " delete untax_unititem_billform where main_id in"+
					"(select chr_id from untax_unit_item a where a.ien_id in ("
					+ List2insql(ien,"chr_id") + ") and a.IS_DELETED=0 " +
							"and a.isend ='-1') ";
		String insertsql ="insert into untax_unititem_billform (chr_id,main_id,billtype_id,order_num,last_ver) " +
				" select newid,a.chr_id,b.chr_id,1,'"+DateTimeUtils.getNowStrTime()+"' " +
				"from untax_unit_item a,untax_billname b"+
				" where a.ien_id in "+
				"("+List2insql(ien,"chr_id")+") and a.IS_DELETED =0 and a.isend='-1' " +
						"and b.chr_id in (" +
								""+List2insql(billform,"chr_id")+")";
		try{
			dao.executeBySql(deletesql);
			dao.executeBySql(insertsql);
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
		return true;
	}
	
	/**
	 * Links every unaudited live item of the given units to every selected user; the second list
	 * is read by user_id, not chr_id.
	 */
	private boolean batchSetUserInfo(List ien,List billform)throws Exception{
		String deletesql = " delete untax_unititem_userinfo where main_id in"+
					"(select chr_id from untax_unit_item a where a.ien_id in ("
					+ List2insql(ien,"chr_id") + ") and a.IS_DELETED=0 " +
							"and a.isend ='-1') ";
		String insertsql ="insert into untax_unititem_userinfo (chr_id,main_id,user_id,order_num) " +
				" select newid,a.chr_id,b.user_id,1 " +
				"from untax_unit_item a,sys_user b where a.ien_id in "+
				"("+List2insql(ien,"chr_id")+") and a.IS_DELETED =0 and a.isend='-1' " +
						"and b.user_id in (" +
								""+List2insql(billform,"user_id")+")";
		try{
			dao.executeBySql(deletesql);
			dao.executeBySql(insertsql);
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
		return true;
	}
	
	/**
	 * Links every unaudited live item of the given units to every selected accredited enterprise,
	 * after deleting current accredit links.
	 */
	private boolean batchSetAccredit(List ien,List billform)throws Exception{
		String deletesql = " delete untax_unititem_accredit where main_id in"+
					"(select chr_id from untax_unit_item a where a.ien_id in ("
					+ List2insql(ien,"chr_id") + ") and a.IS_DELETED=0 " +
							"and a.isend ='-1') ";
		String insertsql ="insert into untax_unititem_accredit (chr_id,main_id,unit_id,order_num,last_ver) " +
				" select newid,a.chr_id,b.chr_id,1,'"+DateTimeUtils.getNowStrTime()+"' " +
				"from untax_unit_item a,ELE_INCOME_ENTERPRISE b"+
				" where a.ien_id in "+
				"("+List2insql(ien,"chr_id")+") and a.IS_DELETED =0 and a.isend='-1' " +
						"and b.chr_id in (" +
								""+List2insql(billform,"chr_id")+")";
		try{
			dao.executeBySql(deletesql);
			dao.executeBySql(insertsql);
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
		return true;
	}
	
	
	/**
	 * Item-based bank replacement: every unaudited live unit item of the given items is linked to
	 * every selected receiver account.
	 */
	private boolean batchSetBankinfo2(List item,List billform)throws Exception{
		String deletesql = " delete untax_unititem_bank where main_id in"+
					"(select chr_id from untax_unit_item a where a.item_id in ("
					+ List2insql(item,"chr_id") + ") and a.IS_DELETED=0 " +
							"and a.isend ='-1') ";
		String insertsql ="insert into untax_unititem_bank (chr_id,main_id,account_id,order_num,last_ver) " +
				" select newid,a.chr_id,b.chr_id,1,'"+DateTimeUtils.getNowStrTime()+"'  " +
				"from untax_unit_item a,vw_untax_receiveraccount b"+
				" where a.item_id in "+
				"("+List2insql(item,"chr_id")+") and a.IS_DELETED =0 and a.isend='-1' " +
						"and b.chr_id in (" +
								""+List2insql(billform,"chr_id")+")";
		try{
			dao.executeBySql(deletesql);
			dao.executeBySql(insertsql);
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
		return true;
	}
	
	/**
	 * Unit-based version of batchSetBankinfo2, targeting the unaudited live items of the given
	 * units.
	 */
	private boolean batchSetBankinfo(List ien,List billform)throws Exception{
		String deletesql = " delete untax_unititem_bank where main_id in"+
					"(select chr_id from untax_unit_item a where a.ien_id in ("
					+ List2insql(ien,"chr_id") + ") and a.IS_DELETED=0 " +
							"and a.isend ='-1') ";
		String insertsql ="insert into untax_unititem_bank (chr_id,main_id,account_id,order_num,last_ver) " +
				" select newid,a.chr_id,b.chr_id,1,'"+DateTimeUtils.getNowStrTime()+"' " +
				"from untax_unit_item a,vw_untax_receiveraccount b"+
				" where a.ien_id in "+
				"("+List2insql(ien,"chr_id")+") and a.IS_DELETED =0 and a.isend='-1' " +
						"and b.chr_id in (" +
								""+List2insql(billform,"chr_id")+")";
		try{
			dao.executeBySql(deletesql);
			dao.executeBySql(insertsql);
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
		return true;
	}
	
	/**
	 * Rebuilds level division and details for every unaudited live item of the given units: old
	 * details and divisions are deleted, one division per item is inserted, then each division is
	 * cross-joined with the td_allot_id and value pairs. Any null argument returns true with no
	 * change.
	 */
	private boolean batchSetlevedivinfo(List ien,List levedivinfo,XMLData data)throws Exception{
		
		String deletesql1 ="";
		String deletesql2 ="";
		if(null == ien || null == levedivinfo || null == data){
			return true;
		}
		deletesql1 = " delete untax_unititem_level_detail where parent_id in"+
					"( select chr_id from untax_unit_item a where a.ien_id in ( "
					+List2insql(ien,"chr_id")+") and a.IS_DELETED=0 " +
						"and a.isend ='-1') ";
		deletesql2 = " delete untax_unititem_level_div where main_id in "+
							"( select chr_id from untax_unit_item a where a.ien_id in ( "
							+List2insql(ien,"chr_id")+") and a.IS_DELETED=0 " +
								"and a.isend ='-1') ";
		
		String insertsql1 = " insert into untax_unititem_level_div(chr_id,main_id,is_auto,div_mode,last_ver) "+
						"select newid,a.chr_id,'"+data.get("is_auto")+"','"+data.get("div_mode")+"','"+DateTimeUtils.getNowStrTime() +"'"+
							" from untax_unit_item a where a.ien_id in("+List2insql(ien,"chr_id")+")" +
									" and a.is_deleted=0 and a.isend='-1' ";
		
		StringBuffer sqlb = new StringBuffer();
		
		sqlb.append(" (");
		for(int i=0;i<levedivinfo.size()-1;i++){
			sqlb.append(" select '"+((XMLData)levedivinfo.get(i)).get("td_allot_id")
					+"' td_allot_id,'"+((XMLData)levedivinfo.get(i)).get("value")+"' value from dual union all");
		}
		
		sqlb.append(" select '"+((XMLData)levedivinfo.get(levedivinfo.size()-1)).get("td_allot_id")
				+"' td_allot_id ,'"
				+((XMLData)levedivinfo.get(levedivinfo.size()-1)).get("value")+"' value from dual");
	
		sqlb.append(" ) b");
		
		// Details are selected from the divisions inserted just before, so insertsql1 must run
		// before this; parent_id takes the division's main_id, the unit item id.
		String insertsql2 = " insert into untax_unititem_level_detail(chr_id,parent_id,td_allot_id,value,order_num,last_ver) " +
				"select newid,a.main_id,b.td_allot_id,b.value,1,'"+DateTimeUtils.getNowStrTime()+"'" +
				" from (select * from untax_unititem_level_div" +
						" where main_id in(select chr_id from untax_unit_item c" +
								" where c.ien_id in("+List2insql(ien,"chr_id")+")" +
										" and c.is_deleted=0 and c.isend='-1'))a ,"+sqlb.toString();
		// Deletes come first and details before divisions, so the new division rows are the only
		// ones the detail insert can join with.
		try{
			dao.executeBySql(deletesql1);
			dao.executeBySql(deletesql2);
			dao.executeBySql(insertsql1);
			dao.executeBySql(insertsql2);
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
		return true;
	}
	
	
	
	/**
	 * Builds the inside of an SQL IN list with each value quoted. With a key name each element is
	 * an XMLData and its key is read, e.g. rows with chr_id a and b give 'a','b'; with a null key
	 * each element's own toString is used. A null or empty list, or one with 1000 or more
	 * elements, yields only a single quote.
	 */
	private String List2insql(List list,String chr_id){
		
		StringBuffer sb = new StringBuffer("'");
		if(null == list || list.size()<=0 || list.size()>=1000)
			{return sb.toString();}
		else if(null == chr_id){
			for(int i=0;i<list.size()-1;i++){
				sb.append(list.get(i).toString()).append("','");
			}
			sb.append(list.get(list.size()-1).toString()).append("'");
		}else{
			for(int i=0;i<list.size()-1;i++){
				sb.append(((XMLData)list.get(i)).get(chr_id).toString()).append("','");
			}
			sb.append(((XMLData)list.get(list.size()-1)).get(chr_id).toString()).append("'");
		}
		return sb.toString();
	}

	public int getPageIndex() {
		return PAGE_INDEX;
	}

	public void setPageIndex(int page_index) {
		PAGE_INDEX = page_index;
	}

	/**
	 * Must be called right before queryBySql, which reads and then resets these values.
	 */
	public void setPageInfo(int pageIndex, int pageCount) {
		setPageIndex(pageIndex);
		setPageCount(pageCount);
	}

	/**
	 * A PAGE_COUNT of 0 falls back to the page size in the session's user context.
	 */
	public int getPageCount() {
		return PAGE_COUNT != 0 ? PAGE_COUNT : Integer.parseInt(SessionUtil
				.getUserInfoContext().getPageSize());
	}

	public void setPageCount(int page_count) {
		PAGE_COUNT = page_count;
	}

	/**
	 * Runs sql and returns only the page chosen by PAGE_INDEX and getPageCount, or all rows when
	 * PAGE_INDEX is below 1. Paging works in SQL when Global.loginmode is 0 and in memory
	 * otherwise.
	 */
	public List queryBySql(String sql) {
		List data = new ArrayList();
		if (PAGE_INDEX >= 1) {
			if (Global.loginmode == 0) {
				// Page 3 with 20 rows per page keeps rownum up to 60 and then r above 40, which
				// are rows 41 to 60.
				sql = "select subdata.* from (select rownum r,data.* from("
						+ sql + ") data where rownum <= "
						+ (PAGE_INDEX * getPageCount()) + ")subdata where subdata.r>"
						+ (PAGE_INDEX - 1) * getPageCount();
				data = dao.findBySql(sql);
			} else {
				String strTest = sql;
				boolean flag = false;
				// The temporary-table route is used only when "from" occurs at least twice in the
				// SQL; otherwise the whole result is returned unpaged.
				if (strTest.indexOf("from") != -1) {
					strTest = strTest.substring(strTest.indexOf("from") + 4);
					if (strTest.indexOf("from") != -1)
						flag = true;
				}

				if (flag) {
					// "into #temp" is placed before the first "from", and the rows are then read
					// back from #temp.
					if (sql.indexOf("from") != -1)
						sql = sql.substring(0, sql.indexOf("from"))
								+ "into #temp "
								+ sql.substring(sql.indexOf("from"));

					sql = sql + " select data.* from #temp data";
					List res = dao.findBySql(sql);

					// For page 3 of 20 the loop copies indexes 40 through 59, stopping early if
					// the result is shorter.
					for (int i = (PAGE_INDEX - 1) * getPageCount(); i < PAGE_INDEX
							* getPageCount() && i < res.size(); i++) {
						data.add(res.get(i));
					}
				} else {
					data = dao.findBySql(sql);
				}
			}
		} else {
			data = dao.findBySql(sql);
		}
		// Resetting here means every paged query needs its own setPageInfo call beforehand.
		PAGE_INDEX = 1;
		PAGE_COUNT = Integer.parseInt(SessionUtil.getUserInfoContext()
				.getPageSize());

		return data;
	}

	/**
	 * Returns the number of rows sql yields, as the string the database sends back, with "0" when
	 * no count comes back.
	 */
	public String getTotalCount(String sql) {
		if (Global.loginmode == 0) {
			// With loginmode 0 the query is wrapped in a count(*) subquery.
			List list = dao.findBySql("select count(*) as total from ("+sql+")");
			if (list.size() > 0) {
				XMLData data = (XMLData) list.get(0);
				return (String) data.get("total") != null ? (String) data
						.get("total") : "0";
			}
			return "0";
		}

		// In the other mode "into #temp" goes before the last "from", unlike queryBySql, which
		// uses the first one.
		int index = sql.lastIndexOf("from");
		sql = sql.substring(0, index) + " into #temp " + sql.substring(index);

		sql = sql + " select count(*) as total from #temp";

		List list = dao.findBySql(sql);
		if (list.size() > 0) {
			XMLData data = (XMLData) list.get(0);
			return (String) data.get("total") != null ? (String) data
					.get("total") : "0";
		}
		return "0";
	}
	/**
	 * Returns the workflow task data UnTaxWorkFlow gives for the module, rethrowing any failure.
	 */
	public XMLData getTask(String module_id)throws Exception{
		XMLData tempdata = new XMLData();
		try{
			tempdata = UnTaxWorkFlow.getTask(module_id);
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
		return tempdata;
	}

	/**
	 * Like getItems without the status filter and subquery wrapper, adding accflag to each row.
	 */
	public List getAllItemWithoutState(XMLData xmldata) throws Exception {
		if (null == xmldata)
			return null;
		else {

			StringBuffer sbfSql = new StringBuffer("select ");

			sbfSql.append("t.ITEM_ID,t.VERIFY_NO,t.IEN_ID,t.ACCOUNT_BANK,t.enable_usedate,t.account_id,t.chargekind_id,t.ACCOUNT,t.ACCOUNT_NAME,t.BS_ID,t.MK_ID,t.BEGIN_TIME,t.END_TIME,t.IN_BS_ID,t.FEESTANDARDTYPE,");
			sbfSql.append(" t.UPLIMIT,t.LOWLIMIT,t.CHR_ID,t.ENABLED,t.RCID,t.ISEND,i.CHR_CODE,i.CHR_NAME,i.ITEMSORT_ID,t.accflag,");
			sbfSql.append(" 0 statue from untax_unit_item t, untax_item i where t.is_deleted=0 and t.item_id = i.chr_id and t.IEN_ID ='");
			sbfSql.append(xmldata.get("chr_id").toString());
			sbfSql.append("'");
			List list = null;
			try {
				list = dao.findBySql(sbfSql.toString());
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			return list;
		}
	}
	
	/**
	 * Disables the audited, enabled, live link rows for the unit and item in xmldata, then writes
	 * one history row for the pair with the current year, user and time. The update runs before
	 * the history insert.
	 */
	public void destroy(XMLData xmldata)throws Exception{
		if (null == xmldata) {
		} else {
			try {
				String his_sql = "  insert into untax_his_unititem (chr_id,ien_id,item_id,set_year,create_user,create_date,is_deleted,enabled) "
					+" select newid ,'"
					+xmldata.get("ien_id")+"','"
					+xmldata.get("item_id")+"','"
					+SessionUtil.getUserInfoContext().getSetYear()+"','"
					+SessionUtil.getUserInfoContext().getUserID()+"','"
					+DateTimeUtils.getNowStrTime()+"','0','1' from dual";
				String sql = "update untax_unit_item t set t.lastest_op_user ='"
						+ SessionUtil.getUserInfoContext().getUserID() 
						+ "', t.lastest_op_date ='" 
						+ DateTimeUtils.getNowStrTime()
						+ "',t.last_ver ='"+DateTimeUtils.getNowStrTime()+"',t.enabled = '0' "
						+ " where t.ien_id='"
						+ xmldata.get("ien_id") + "' and t.item_id='"
						+ xmldata.get("item_id") + "' and t.is_deleted = '0' and t.enabled = '1' and t.isend= '1'";
				dao.executeBySql(sql);
				dao.executeBySql(his_sql);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}		
		
	}
	
	
	/**
	 * Copies the bill forms of one unit item into the history table, stamped with the database
	 * time and the current user.
	 */
	public void InsertBillForm(String sMain_id) throws Exception{
		try{
			String sqlbill = " insert into untax_unititem_billform_his(main_id," +
					"  billtype_id,last_ver,create_user)"+
					" select main_id,billtype_id,"+
					" to_char(sysdate,'yyyy-mm-dd hh24:mi:ss') last_ver," +
					"  '"+SessionUtil.getUserInfoContext().getUserID()+"' create_user "+
					" from untax_unititem_billform "+
				 " where main_id='"+sMain_id+"' ";
			dao.executeBySql(sqlbill);
		} catch (Exception err) {
			System.out.println(err.toString());
			throw err;
		}
	}
	
	/**
	 * Copies the bank links of one unit item into their history table, stamped with the database
	 * time and the current user.
	 */
	public void InsertBank(String sMain_id) throws Exception{
		try{
			String sqlbank = " insert into untax_unititem_bank_his(main_id," +
						"  account_id,last_ver,create_user)"+
						" select main_id,account_id,"+
						" to_char(sysdate,'yyyy-mm-dd hh24:mi:ss') last_ver," +
						"  '"+SessionUtil.getUserInfoContext().getUserID()+"' create_user "+
						" from untax_unititem_bank "+
					 " where main_id='"+sMain_id+"' ";
			dao.executeBySql(sqlbank);
		} catch (Exception err) {
			System.out.println(err.toString());
			throw err;
		}
	}
	
	/**
	 * Copies the accredit links of one unit item into their history table, stamped with the
	 * database time and the current user.
	 */
	public void InsertAccredit(String sMain_id) throws Exception{
		try{
			String sqlacc = " insert into untax_unititem_accredit_his(main_id," +
					"  unit_id,last_ver,create_user)"+
					" select main_id,unit_id,"+
					" to_char(sysdate,'yyyy-mm-dd hh24:mi:ss') last_ver," +
					"  '"+SessionUtil.getUserInfoContext().getUserID()+"' create_user "+
					" from untax_unititem_accredit "+
				 " where main_id='"+sMain_id+"' ";
			dao.executeBySql(sqlacc);
		} catch (Exception err) {
			System.out.println(err.toString());
			throw err;
		}	
	}
	
	
	/**
	 * Returns the isend of one unit item as text, or an empty string when no row has that id.
	 */
	public String getunititemisend(String chr_id) throws Exception{
		String sSql="";
		String id = "";
		List rs = null;
		try {
			sSql = " select isend from untax_unit_item where chr_id='"+chr_id+"' ";
			rs = dao.findBySql(sSql);
			if (rs!=null && rs.size()>0){
				// The row is read as a HashMap; the other methods cast the DAO's rows to XMLData.
				id  = ((HashMap) rs.get(0)).get("isend").toString();
			}
			return id;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql : " + sSql );
			throw e;
		}
	}
	
	/**
	 * Returns "0" when the current region equals the managing region from the session parameters,
	 * "1" otherwise; both parameters must be present.
	 */
	public String getUniformFlag() throws Exception {
		String manage_rgcode = "";
		String rg_code = "";
		manage_rgcode = (String) SessionUtil.getParaMap().get("untax_manage_rgcode");
		rg_code = (String) SessionUtil.getParaMap().get("App_Curr_Region");

		if (manage_rgcode.equals(rg_code)) {
			return "0";
		} else {
			return "1";
		}
	}
	
	/**
	 * Lists the level-division settings of one item with each allotment's code and name.
	 */
	public List getLevel_divset(String sItem_id) throws Exception{
		try {
			String sSql = " select a.*,b.chr_code,b.chr_name  from untax_level_divset a" +
					",ele_topdown_allot b  where a.td_allot_id= b.chr_id " +
					"and a.item_id='"+sItem_id+"' ";
			return dao.findBySql(sSql);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Returns the uniform-management switch from the session parameters, "0" when it is not set.
	 */
	public String getUniformSwitch() throws Exception {
		String UniformSwitch = "";
		UniformSwitch = (String) SessionUtil.getParaMap().get("untax_uniformmanage");
		if(UniformSwitch == null){
			UniformSwitch = "0";
		}
		return UniformSwitch ;
	}
	
	/**
	 * Sets bs_id on every live, not-audited unit item whose item_id is in the list; the list
	 * elements must be XMLData holding chr_id.
	 */
	public void bacthBsByItem(List item_id,String BS_id,int status) throws Exception{
		try{
		String sql = new String();
		String date= DateTimeUtils.getNowStrTime();
		String bracketedItemIds ="(";
		for(int i=0;i<item_id.size();i++){
			bracketedItemIds += item_id.get(i);
			
		}
		bracketedItemIds += ")";
		String element_id=BS_id;
		sql = "update untax_unit_item   set bs_id='"+element_id+"', last_ver='" +
				date+ "'" +
				" where isend<>1 and item_id in (" +
						List2insql(item_id,"chr_id").toString() + ")" +
				         " and is_deleted=0";
		System.out.println(sql);
			dao.executeBySql(sql);
		}catch(Exception e)
		{e.printStackTrace();
		  throw e;
		}
	}
	
	/**
	 * Sets mk_id the same way, on live, not-audited unit items of the listed items.
	 */
	public void bacthMkByItem(List item_id,String Mk_id,int status) throws Exception{
		try{
			String sql= null;
		String date = DateTimeUtils.getNowStrTime();
		String element_id = Mk_id;
		sql = "update untax_unit_item   set mk_id='"+element_id+"', last_ver='" +
		date + "'"  +
				" where isend<>1 and item_id in (" +
						List2insql(item_id,"chr_id").toString() + ")" +
								" and is_deleted=0";
		System.out.println(sql);
		dao.executeBySql(sql);
		}catch(Exception e)
		{e.printStackTrace();
		  throw e;
		}
	}
	
	/**
	 * Sets in_bs_id on live, not-audited unit items of the listed items; the SQL is printed only
	 * when it fails.
	 */
	public void batchInBSByItem(List item,String inbs,int status) throws Exception{
		
		String sql = null;
		String date = DateTimeUtils.getNowStrTime();
		try{
			String element_id = inbs;
			sql = "update untax_unit_item   set in_bs_id='"+element_id+"', last_ver='" +
			date + "'" +
					" where isend<>1 and item_id in (" +
							List2insql(item,"chr_id").toString() + ")" +
									" and is_deleted=0";
			dao.executeBySql(sql);
		}catch(Exception e)
		{
			System.out.println(sql);
			e.printStackTrace();
			throw e; }
	}
		
	/**
	 * Sets chargekind_id on live, not-audited unit items of the listed items.
	 */
	public void batchChangeKindByItem(List item,String change_kind,int status)throws Exception{
	
		String sql = new String ();
		String date = DateTimeUtils.getNowStrTime();
		try{
			String element_id = change_kind;
			sql = "update untax_unit_item   set chargekind_id='"+element_id+"', last_ver='" +
			date + "'" +
					" where isend<>1 and item_id in (" +
							List2insql(item,"chr_id").toString() + ")" +
									" and is_deleted=0";
			System.out.println(sql);
			dao.executeBySql(sql);
		}catch(Exception e)
		{
			System.out.println(sql);
			e.printStackTrace();
			throw e;
		}
		}
	/**
	 * Sets accFlag as a number, without quotes, on live, not-audited unit items of the listed
	 * items.
	 */
	public void batchAccflagByItem(List item,int accFlag,int status) throws Exception {
		String sql=null;
		String date =DateTimeUtils.getNowStrTime();
		try{
			int element_id = accFlag;
			sql= "update untax_unit_item   set accFlag="+element_id+", last_ver='" +
			date + "'" +
					" where isend<>1 and item_id in (" +
							List2insql(item,"chr_id").toString() + ")" +
									" and is_deleted=0";
			System.out.println(sql);
			dao.executeBySql(sql);
		}catch(Exception e){
			System.out.println(sql);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Sets in_ad_id on live, not-audited unit items of the listed items.
	 */
	public void batchInADByitem(List item,String inad,int status)throws Exception{
		String sql = new String ();
		String date = DateTimeUtils.getNowStrTime();
		try{
			String element_id = inad;
			sql = "update untax_unit_item   set in_ad_id='"+element_id+"', last_ver='" +
			date + "'" +
					" where isend<>1 and item_id in (" +
							List2insql(item,"chr_id").toString() + " )" +
									" and is_deleted=0 ";
			System.out.println(sql);
			dao.executeBySql(sql);
		}catch(Exception e)
		{
			System.out.println(sql);
			e.printStackTrace();
			throw e;
		}
		
	}
	
	/**
	 * Sets account_id on live, not-audited unit items whose unit is in the list, so this one
	 * filters on ien_id rather than item_id.
	 */
	public void batchInAccountByIen(List ien_id,String in_account,int status)throws Exception{
		String sql = new String ();
		String date = DateTimeUtils.getNowStrTime();
		try{
			String element_id = in_account;
			sql = "update untax_unit_item   set account_id='"+element_id+"', last_ver='" +
			date + "'" +
					" where isend<>1 and ien_id in (" +
							List2insql(ien_id,"chr_id").toString() + ")" +
									" and is_deleted=0";
			System.out.println(sql);
			dao.executeBySql(sql);
		}catch(Exception e)
		{
			System.out.println(sql);
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Paged list like getItemswithsub but limited to the unit itself (no child units), with no
	 * status filter, and with incode added to each row.
	 */
	public XMLData getItemsByIen(int pageIndex, int pageCount, XMLData conditon)
			throws Exception {
		if (null == conditon) {
			return null;
		} else {			
			StringBuffer sbfSql = new StringBuffer("select ");
			sbfSql.append("p.* from(");

			sbfSql.append(" select t.ITEM_ID,t.IEN_ID,t.VERIFY_NO,i.chr_code||t.VERIFY_NO all_code,t.ACCOUNT_BANK,t.enable_usedate,t.account_id,t.chargekind_id,t.ACCOUNT,t.ACCOUNT_NAME,t.BS_ID,t.MK_ID,t.BEGIN_TIME,t.END_TIME,t.IN_BS_ID,t.FEESTANDARDTYPE,");
			sbfSql.append("t.incode, t.UPLIMIT,t.LOWLIMIT,t.CHR_ID,t.ENABLED,t.RCID,t.ISEND,i.CHR_CODE,i.CHR_NAME,i.ITEMSORT_ID,");
			sbfSql
					.append(" 0 statue from untax_unit_item t, untax_item i where t.is_deleted=0 and t.item_id = i.chr_id and t.IEN_ID in " +
							"(select chr_id from ELE_INCOME_ENTERPRISE e where 1=1 ");
			if(conditon.get("chr_id")!=null&&!conditon.get("chr_id").equals("")){
				sbfSql.append(" and (e.chr_id='"+conditon.get("chr_id").toString());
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
	}
	
	/**
	 * Writes the charge code of one live unit item and stamps last_ver.
	 */
	public void inputChargeCode(String unititem,String incode)throws Exception{
		String sql = new String ();
		String date = DateTimeUtils.getNowStrTime();
		sql = "update untax_unit_item set incode='"+incode+"', last_ver='" +
		 date+"' where is_deleted=0 and chr_id='"+unititem+"'";
			dao.executeBySql(sql);
	}
	
	/**
	 * Lists current (is_history=0) certificates by state: status "0" or "1" gives those neither
	 * lost nor cancelled with that isend, "2" the lost ones, "3" the cancelled ones, any other
	 * value all current ones. An optional chr_id limits them to one unit. Returns total_count and
	 * all rows under row, with no paging.
	 */
	public XMLData getCetificatewithsub(XMLData xmldata) throws Exception {
		if (null == xmldata) {
			return null;
		} else {
           String cSql="";
           cSql = "select * from untax_billreceivecetificate t where  t.is_history=0  ";
           
           if(xmldata.get("status").toString().equals("0") || xmldata.get("status").toString().equals("1"))//非遗失非注销与审核状态的
           {
        	   cSql = cSql + " and t.IS_LOSS=0 and t.IS_CANCEL=0 and t.ISEND="+ xmldata.get("status").toString() ;
           }
           if(xmldata.get("status").toString().equals("2"))//遗失状态的
           {
        	   cSql = cSql + " and t.IS_LOSS=1";
           }
           if(xmldata.get("status").toString().equals("3"))//注销状态的
           {
        	   cSql = cSql + " and t.IS_CANCEL=1";
           }
          
           
           if(xmldata.get("chr_id")!=null&&!xmldata.get("chr_id").toString().equals(""))//所属单位
				{
           	cSql = cSql + "and t.en_id='"+xmldata.get("chr_id").toString()+"'";
				}           
            
			XMLData data = new XMLData();
		
			String total_count = getTotalCount(cSql);
			
			List ret = dao.findBySql(cSql);

			data.put("total_count", total_count);
			data.put("row", ret);
			return data;
		}
	}
	
	 /**
	  * Lists the current project rows of a certificate; a null id returns null.
	  */
	 public List findUntaxBillProjectByCetificateID(String cetificateId) throws Exception{
			
			 if((null!=cetificateId))
			 {
				 String cSql="";
				     cSql = "select * from untax_billreceiveproject t where t.main_id='" +
				    	cetificateId + "' and t.is_history=0";
				     return dao.findBySql(cSql);
			 }
			 return null;
		 }
	 
	 /**
	  * Builds a book number from the unit's chr_code and a four-digit sequence. The sequence is
	  * the count of the unit's live current certificates plus one, added to 90000 and cut to
	  * characters 1 to 4. For code "A01" with two certificates: 3 becomes 90003, then "0003", then
	  * "A010003".
	  */
	 public String getBookNoByEnID(String enId) throws Exception{
		 if((null!=enId)){
			 String book_no ="";
			 String cSql="";
		     cSql = "select a.chr_code book_no1 from ele_income_enterprise a where a.chr_id='"+enId+"'";
		     List data = dao.findBySql(cSql);
		     // The unit must exist; get(0) throws when the enterprise id matches no row.
		     XMLData temp = (XMLData)data.get(0);
		     String book_no1 = temp.get("book_no1").toString();
		     
		     String cSql2 ="select count(1)+1 as book_no2 from UNTAX_BILLRECEIVECETIFICATE t where t.en_id='"+enId+"' and t.IS_DELETED=0 and t.IS_HISTORY=0 ";
		     List data1 = dao.findBySql(cSql2);
		     XMLData temp1 = (XMLData)data1.get(0);
		     String book_no2 = temp1.get("book_no2").toString();
		     int no1 = 90000;
		     int no2 = Integer.parseInt(book_no2);
		     no2 = no1 + no2;
		     book_no2 = String.valueOf(no2).substring(1,5);
		     book_no = book_no1 + book_no2;
		     return book_no;
		 }
		 return null;
	 }
	 
	 /**
	  * Returns the item's file_no, or an empty string when the item is missing or has none.
	  */
	 public String getFileNoByItemId(String itemId) throws Exception{
		 String file_no = "";
		 String sql ="select t.file_no file_no from untax_item t where t.chr_id='"+itemId+"'";
	     List data1 = dao.findBySql(sql);
	     if(data1.size()>0){
		     XMLData temp1 = (XMLData)data1.get(0);
		     if(null!=temp1.get("file_no")){
		    	 file_no = temp1.get("file_no").toString(); 
		     }
	     }
		 return file_no;
	 }
	 
	 
	 /**
	  * Inserts one certificate row from the form map; id and book_no must already be in the map.
	  * Region, apply date and year default to the session values or current time, each flag
	  * defaults to "0" and each text field to "" unless supplied. An insert failure is printed and
	  * not rethrown.
	  */
	 public void createBasicInfo(Map xmldata) throws Exception{
		 String id = (String) xmldata.get("id");//主键
		 String RG_CODE = SessionUtil.getUserInfoContext().getCurrRegion();//行政区划代码
		 if(null!=xmldata.get("rg_code")&&!"".equals(xmldata.get("rg_code").toString())){
			 RG_CODE = xmldata.get("rg_code").toString();   
		 }
		 
		 String en_Id = (String) xmldata.get("ien_id");//单位
		 String currentTime = DateTimeUtils.getLastVerTime();//系统时间
		 if(null!=xmldata.get("apply_date")&&!"".equals(xmldata.get("apply_date").toString())){
			 currentTime = xmldata.get("apply_date").toString();//申请日期
		 }
		 
		 String book_No =(String) xmldata.get("book_no");//号簿号码
		 String year = SessionUtil.getUserInfoContext().getSetYear();//设置的业务年度
		 if(null!=xmldata.get("set_year")&&!"".equals(xmldata.get("set_year").toString())){
			 year = xmldata.get("set_year").toString();   
		 }
		 
		 String lastTime = DateTimeUtils.getLastVerTime();//最后修改时间
		 String user_ID = SessionUtil.getUserInfoContext().getUserID();//用户标识
		 
		 // isEnd is always "0" here; the map cannot set it, so a new certificate starts unaudited.
		 String isEnd="0";//收款凭证审核标记
		 String is_deleted="0";//是否删除，默认是0：否
		 if(null!=xmldata.get("is_deleted")&&!"".equals(xmldata.get("is_deleted").toString())){
			 is_deleted = xmldata.get("is_deleted").toString();   
		 }
		 String is_verify = "0";//是否核定
		 if(null!=xmldata.get("is_verify")&&!"".equals(xmldata.get("is_verify").toString())){
			 is_verify = xmldata.get("is_verify").toString();   
		 }
		 String is_loss = "0";//是否遗失
		 if(null!=xmldata.get("is_loss")&&!"".equals(xmldata.get("is_loss").toString())){
			 is_loss = xmldata.get("is_loss").toString();   
		 }
		 String is_cancel = "0";//是否作废
		 if(null!=xmldata.get("is_cancel")&&!"".equals(xmldata.get("is_cancel").toString())){
			 is_cancel = xmldata.get("is_cancel").toString();   
		 }
		 String is_rectify ="0";//是否验证
		 if(null!=xmldata.get("is_rectify")&&!"".equals(xmldata.get("is_rectify").toString())){
			 is_rectify = xmldata.get("is_rectify").toString();   
		 }
		 String is_yearcheck ="0";//是否年检
		 if(null!=xmldata.get("is_yearcheck")&&!"".equals(xmldata.get("is_yearcheck").toString())){
			 is_yearcheck = xmldata.get("is_yearcheck").toString();   
		 }
		 String is_renew ="0";//是否更新证明
		 if(null!=xmldata.get("is_renew")&&!"".equals(xmldata.get("is_renew").toString())){
			 is_renew = xmldata.get("is_renew").toString();   
		 }
		 String is_history ="0";//是否历史
		 if(null!=xmldata.get("is_history")&&!"".equals(xmldata.get("is_history").toString())){
			 is_history = xmldata.get("is_history").toString();   
		 }
		 String en_kind_id ="";
		 if(null!=xmldata.get("en_kind_id")){
			 en_kind_id = xmldata.get("en_kind_id").toString();   
		 }
		 String charge_department ="";
		 if(null!=xmldata.get("charge_department")){
			 charge_department = xmldata.get("charge_department").toString();   
		 }
		 String en_address ="";
		 if(null!=xmldata.get("en_address")){
			 en_address = xmldata.get("en_address").toString();   
		 }
		 String post_code ="";
		 if(null!=xmldata.get("post_code")){
			 post_code = xmldata.get("post_code").toString();   
		 }
		 String ceo_name ="";
		 if(null!=xmldata.get("ceo_name")){
			 ceo_name = xmldata.get("ceo_name").toString();   
		 }
		 String ceo_phone ="";
		 if(null!=xmldata.get("ceo_phone")){
			 ceo_phone = xmldata.get("ceo_phone").toString();   
		 }
		 String cfo_name ="";
		 if(null!=xmldata.get("cfo_name")){
			 cfo_name = xmldata.get("cfo_name").toString();   
		 }
		 String cfo_phone ="";
		 if(null!=xmldata.get("cfo_phone")){
			 cfo_phone = xmldata.get("cfo_phone").toString();   
		 }
		 String cbo_name ="";
		 if(null!=xmldata.get("cbo_name")){
			 cbo_name = xmldata.get("cbo_name").toString();   
		 }
		 String cbo_phone ="";
		 if(null!=xmldata.get("cbo_phone")){
			 cbo_phone = xmldata.get("cbo_phone").toString();   
		 }
		 String org_code ="";
		 if(null!=xmldata.get("org_code")){
			 org_code = xmldata.get("org_code").toString();   
		 }
		 String license_code ="";
		 if(null!=xmldata.get("license_code")){
			 license_code = xmldata.get("license_code").toString();   
		 }
		 String budget_style ="";
		 if(null!=xmldata.get("budget_style")){
			 budget_style = xmldata.get("budget_style").toString();   
		 }
		 
		 
		 String sql ="		insert into untax_billreceivecetificate"+    
													"					  (CHR_ID,								                    "+
													"					   RG_CODE,							                    "+
													"					   EN_ID,							                    "+
													"					   APPLY_DATE,									 			"+          
													"					   BOOK_NO,							                    "+
													"					   SET_YEAR,						                    "+
													"					   IS_DELETED,						                    "+
													"					   LATEST_OP_DATE,					                    "+
													"					   LATEST_OP_USER,					                    "+
													"					   IS_VERIFY,						                    "+
													"					   IS_LOSS,							                    "+
													"					   IS_CANCEL,						                    "+
													"					   IS_RECTIFY,						                    "+
													"					   IS_YEARCHECK,					                    "+
													"					   IS_RENEW,						                    "+
													"					   IS_HISTORY,						                    "+
													"					   ISEND,							                    "+
													"					   EN_KIND_ID,						                    "+
													"					   CHARGE_DEPARTMENT,				                    "+
													"					   EN_ADDRESS,						                    "+
													"					   POST_CODE,						                    "+
													"					   CEO_NAME,						                    "+
													"					   CEO_PHONE,						                    "+
													"					   CFO_NAME,						                    "+
													"					   CFO_PHONE,						                    "+
													"					   CBO_NAME,						                    "+
													"					   CBO_PHONE,						                    "+
													"					   ORG_CODE,						                    "+
													"					   LICENSE_CODE,					                    "+
													"					   BUDGET_STYLE						                    "+
													"					   )												    "+
													"					values													    "+
													"					  ('"+id+"',															    "+
													"					   '"+RG_CODE+"',															    "+
													"					   '"+en_Id+"',															    "+
													"					   '"+currentTime+"',													    "+
													"					    '"+book_No+"',															    "+
													"					   '"+year+"',															    "+
													"					   '"+is_deleted+"',														    "+
													"					    '"+lastTime+"',														    "+
													"					   '"+user_ID+"',															    "+
													"					   '"+is_verify+"',															    "+
													"					   '"+is_loss+"',															    "+
													"					   '"+is_cancel+"',														    "+
													"					   '"+is_rectify+"',														    "+
													"					   '"+is_yearcheck+"',														    "+
													"					   '"+is_renew+"',														    "+
													"					   '"+is_history+"',														    "+
													"					   '"+isEnd+"',															    "+
													"					   '"+en_kind_id+"',															    "+
													"					   '"+charge_department+"',															    "+
													"					   '"+en_address+"',															    "+
													"					   '"+post_code+"',															    "+
													"					   '"+ceo_name+"',															    "+
													"					   '"+ceo_phone+"',															    "+
													"					   '"+cfo_name+"',															    "+
													"					   '"+cfo_phone+"',															    "+
													"					   '"+cbo_name+"',															    "+
													"					   '"+cbo_phone+"',															    "+
													"					   '"+org_code+"',															    "+
													"					   '"+license_code+"',															    "+
													"					   '"+budget_style+"'															    "+
													"					   )																	    ";
		 try{
			 dao.executeBySql(sql);
		 }catch(Exception e){
			 e.printStackTrace();
		 }
	 }
	 
	 /**
	  * Inserts one project row per dataList element under certificate id, each placed in the next
	  * free page/row slot from getPageRow. Because every insert runs before the next slot is
	  * computed, consecutive rows take consecutive slots.
	  */
	 public void createProjectInfo(Map xmldata,List dataList) throws Exception{
		 String main_id = (String) xmldata.get("id");
		 String book_No =(String) xmldata.get("book_no");
		 String lastTime = DateTimeUtils.getLastVerTime();//最后修改时间
		 String user_ID = SessionUtil.getUserInfoContext().getUserID();//用户标识
		 for(int i=0;i<dataList.size();i++){
			 XMLData data = getPageRow(main_id,"untax_billreceiveproject","project",1);
			 XMLData data1 = (XMLData)dataList.get(i);
			 String income_id ="";
			 // The map key is in_bis_id, matching the alias getUnitItemList gives the item id,
			 // while the column written is INCOME_ID.
			 if(null!=data1.get("in_bis_id")){
				 income_id = data1.get("in_bis_id").toString();   
			 }
			 String income_standard ="";
			 if(null!=data1.get("income_standard")){
				 income_standard = data1.get("income_standard").toString();   
			 }
			 String untax_billname_id ="";
			 if(null!=data1.get("untax_billname_id")){
				 untax_billname_id = data1.get("untax_billname_id").toString();   
			 }
			 String fileproof_id ="";
			 if(null!=data1.get("fileproof_id")){
				 fileproof_id = data1.get("fileproof_id").toString();   
			 }
			 
			 String is_print ="0";
			 if(null!=data1.get("is_print")){
				 is_print = data1.get("is_print").toString();   
			 }
			 String  cur_page =data.get("cur_page").toString();
			 // A row flagged as printed keeps the page and row it brings; otherwise the computed
			 // slot is used.
			 if(null!=data1.get("cur_page")&&is_print.equals("1")){
				 cur_page = data1.get("cur_page").toString();
			 }
			 String  cur_row =data.get("cur_row").toString();
			 if(null!=data1.get("cur_row")&&is_print.equals("1")){
				 cur_row = data1.get("cur_row").toString();
			 }
			 
			 
			 String sql ="				insert into untax_billreceiveproject"+                  
																	"					  (CHR_ID,													    "+
																	"					   MAIN_ID,							                    "+
																	"					   BOOK_NO,							                    "+
																	"					   IS_DELETED,						                    "+
																	"					   LATEST_OP_DATE,					                    "+
																	"					   LATEST_OP_USER,					                    "+
																	"					   IS_HISTORY,						                    "+
																	"					   INCOME_ID,						                    "+
																	"					   INCOME_STANDARD,					                    "+
																	"					   UNTAX_BILLNAME_ID,				                    "+
																	"					   FILEPROOF_ID,					                    "+
																	"					   CUR_PAGE,						                    "+
																	"					   CUR_ROW,IS_PRINT)							        "+
																	"					values												    "+
																	"					  (newid,													    "+
																	"					   '"+main_id+"',							        	        "+
																	"					   '"+book_No+"',							                    "+
																	"					   0,							                    	"+
																	"					   '"+lastTime+"',							            "+
																	"					   '"+user_ID+"',							                    "+
																	"					   0,							                    	"+
																	"					   '"+income_id+"',							            "+
																	"					   '"+income_standard+"',							            "+
																	"					   '"+untax_billname_id+"',							            "+
																	"					   '"+fileproof_id+"',							            "+
																	"					    "+cur_page+",							            "+
																	"					"+cur_row+"	,										    "+
																	"					"+is_print+"										        "+
																	"					   )																    ";
				 // An insert failure is printed and the loop goes on to the next row.
				 try{
					 dao.executeBySql(sql);
				 }catch(Exception e){
					 e.printStackTrace();
				 }
		 }
	 }
	 
	 /**
	  * Finds the next free page/row slot for main_id in table and whether j more rows still fit.
	  * It reads the highest page (1 when empty) and that page's highest row (0 when empty), then
	  * the page and row limits for type from the settings row.
	  */
	 public XMLData getPageRow(String main_id,String table,String type,int j) throws Exception{
		 XMLData  data = new XMLData();
		 String pageSql ="select nvl(max(t.cur_page), 1) maxpage "+
							"	from "+table+" t "+
							"	where t.is_deleted=0 "+
							"	and t.is_history=0 "+
							"	and t.main_id='"+main_id+"'";
		 List pageList = dao.findBySql(pageSql);
		 XMLData pageXML = (XMLData)pageList.get(0);
		 String curPage = pageXML.get("maxpage").toString();
		 
		 String rowSql = "select nvl(max(t.cur_row), 0) maxrow "+
							"	from "+table+" t "+
							"	where t.is_deleted=0 "+
							"	and t.is_history=0 "+
							"	and t.main_id='"+main_id+"' "+
							"	and t.cur_page="+curPage;
		 List rowList = dao.findBySql(rowSql);
		 XMLData rowXML = (XMLData)rowList.get(0);
		 String curRow = rowXML.get("maxrow").toString();
		 
		 XMLData basicXML = getBasicSet();
		 if(basicXML==null){
			 data.put("is_full", "-1");
		 }else{
			 String typePage = type+"_page";
			 String typeRow = type+"_row";
			 
			 String basicPage = basicXML.get(typePage).toString();
			 String basicRow = basicXML.get(typeRow).toString();
			 
			 int curP = Integer.parseInt(curPage);
			 int curR = Integer.parseInt(curRow);
			 int bscP = Integer.parseInt(basicPage);
			 int bscR = Integer.parseInt(basicRow);
			 
			 // Free slots minus j: with 10 pages of 20 rows, page 3 and row 5 give 7*20+20-5-1 =
			 // 154, so the rows fit; page 10 and row 20 give -1, which sets is_full to "1".
			 int is_full =(bscP-curP)*bscR+bscR-curR-j;
			 
			 if(is_full<0){
				 data.put("is_full", "1");
			 }else {
				 // A full last row moves to row 1 of the next page, e.g. page 3 row 20 becomes
				 // page 4 row 1; otherwise only the row goes up by one.
				 if(curR==bscR){
					 curP+=1;
					 curR=1;
				 }else{
					 curR+=1;
				 }
				 data.put("is_full", "0");
				 data.put("cur_page", String.valueOf(curP));
				 data.put("cur_row", String.valueOf(curR));
				 data.put("bsc_page", String.valueOf(bscP));
				 data.put("bsc_row", String.valueOf(bscR));
			 }
		 }
		 return data;
	 }
	 
	 /**
	  * Returns the first row of the settings table; saveReceiveBasicinfo keeps it to a single row,
	  * and an empty table makes get(0) throw.
	  */
	 public XMLData getBasicSet(){
		 XMLData data = new XMLData();
		 String sql = "select * from untax_billreceivecebasicset";
		 List data1 = dao.findBySql(sql);
		 data = (XMLData)data1.get(0);
		 return data;
	 }
	 
	 /**
	  * Lists the live, current project rows of a certificate.
	  */
	 public List findBillReceiveProjectByCetificateID(String CetificateID)throws Exception{
		 List projectList = null;
		 String sql = "select * from untax_billreceiveproject t where t.is_deleted=0 and t.is_history=0 and t.main_id='"+CetificateID+"'";
		
		 try{
				projectList = dao.findBySql(sql);
			}catch(Exception e){
				e.printStackTrace();
				throw e;
			}
		     return projectList;
	 }
	 
	 
	 /**
	  * Moves a certificate into history and hands its bills and checks to the new certificate id.
	  * The certificate and each of its live current projects get is_history=1, then bill and check
	  * rows are re-pointed from the old main_id to id. The project list is read first, before
	  * those rows are marked.
	  */
	 public void ReceiveCetificateModifyByCetificateID(String CetificateID,String id)throws Exception{
		 List projectList = null;
		 String sql = "select * from untax_billreceiveproject t where t.is_deleted=0 and t.is_history=0 and t.main_id='"+CetificateID+"'";
		
		 try{
				projectList = dao.findBySql(sql);
				 String updateSql = "update untax_billreceivecetificate t set t.is_history=1 where t.chr_id='"+CetificateID+"'";
				 dao.executeBySql(updateSql);
				 for(int i=0;i<projectList.size();i++){
					 XMLData projectXML = (XMLData)projectList.get(i);
					  String projectUpdateSql ="update untax_billreceiveproject t set t.is_history=1 where t.chr_id='"+projectXML.get("chr_id").toString()+"'";
					 dao.executeBySql(projectUpdateSql);
				 }
				 String billUpdateSql = "update untax_billreceivebill t set t.main_id='"+id+"' where t.main_id='"+CetificateID+"'";
				 String checkUpdateSql = "update untax_billreceivecheck t set t.main_id='"+id+"' where t.main_id='"+CetificateID+"'";
				 dao.executeBySql(billUpdateSql);
				 dao.executeBySql(checkUpdateSql);
			}catch(Exception e){
				e.printStackTrace();
				throw e;
			}
	 }
	 
	 /**
	  * Deletes a certificate by setting is_deleted=1 and is_history=2, so the current-row filters
	  * (is_history=0) no longer see it.
	  */
	 public void deleteCetificate(String CetificateID) throws Exception{
		 try{
			 String updateSql = "update untax_billreceivecetificate t set t.is_history=2, t.is_deleted=1 where t.chr_id='"+CetificateID+"'";
			 dao.executeBySql(updateSql);
		 }catch(Exception e){
			 e.printStackTrace();
			 throw e;
		 }
	 }
	 
	 /**
	  * Writes the audit flag value given, unquoted, onto one certificate.
	  */
	 public void auditCetificate(String CetificateID,String isend) throws Exception{
		 try{
			 String updateSql = "update untax_billreceivecetificate t set t.ISEND="+isend+" where t.chr_id='"+CetificateID+"'";
			 dao.executeBySql(updateSql);
		 }catch(Exception e){
			 e.printStackTrace();
			 throw e;
		 }
	 }
	 
	 /**
	  * Writes the lost flag given, unquoted, onto one certificate.
	  */
	 public void lossCetificate(String CetificateID,String isloss) throws Exception{
		 try{
			 String updateSql = "update untax_billreceivecetificate t set t.IS_lOSS="+isloss+" where t.chr_id='"+CetificateID+"'";
			 dao.executeBySql(updateSql);
		 }catch(Exception e){
			 e.printStackTrace();
			 throw e;
		 }
	 }
	 
	 /**
	  * Writes the cancelled flag given, unquoted, onto one certificate.
	  */
	 public void cancelCetificate(String CetificateID,String isCancel) throws Exception{
		 try{
			 String updateSql = "update untax_billreceivecetificate t set t.IS_CANCEL="+isCancel+" where t.chr_id='"+CetificateID+"'";
			 dao.executeBySql(updateSql);
		 }catch(Exception e){
			 e.printStackTrace();
			 throw e;
		 }
	 }
	 
	 /**
	  * Finds the button of a module bound to the action with the given code; returns an empty
	  * string when there is none.
	  */
	 public String getButtonIDByCodeAndMID(String sCode, String sModuleID)
		throws Exception {
	    String buttonId = "";
	    String sSql = "select a.button_id as exp1 from sys_button  a ,sys_action b where a.module_id='" +
	    		sModuleID + "' and a.action_id=b.action_id and b.action_code='" +
	    		sCode + "'";
	    try {
	        List buttonList = dao.findBySql(sSql);
	        if (buttonList != null && buttonList.size()>0 && ((XMLData) buttonList.get(0)).get("exp1") != null) {
	            buttonId = ((XMLData) buttonList.get(0)).get("exp1").toString();
	        }
	        return buttonId;
	    } catch (Exception e1) {
	        e1.printStackTrace();
	        System.out.println("sSql : " + sSql);
	        throw e1;
	    }
	}
	 
	 /**
	  * Counts the pages spanned by a certificate's unprinted rows in table: highest minus lowest
	  * page plus one, e.g. pages 2 to 5 give 4. When either end is 0 or missing the highest page,
	  * or 0, is returned as is.
	  */
	 public String getMaxPage(String table,String main_id){
		 XMLData dataXmlMin = new XMLData();
		 String sqlMin =" select min(t.cur_page) min_page from  "+table+"  t where t.is_print<>1 and t.main_id='"+main_id+"'";
		 List dataMin = dao.findBySql(sqlMin);
		 dataXmlMin = (XMLData)dataMin.get(0);
		 
		 XMLData dataXmlMax = new XMLData();
		 String sqlMax =" select max(t.cur_page) max_page from  "+table+"  t where t.is_print<>1 and t.main_id='"+main_id+"'";
		 List dataMax = dao.findBySql(sqlMax);
		 dataXmlMax = (XMLData)dataMax.get(0);
		 
		 int minPage = 0;
		 if(dataXmlMin.get("min_page")!=null&&!dataXmlMin.get("min_page").toString().equals("")){
			 minPage= Integer.parseInt(dataXmlMin.get("min_page").toString());
		 }
		 
		 
		 int maxPage =0;
		 if(dataXmlMax.get("max_page")!=null&&!dataXmlMax.get("max_page").toString().equals("")){
			 maxPage= Integer.parseInt(dataXmlMax.get("max_page").toString());
		 }
		 
		 if(minPage!=0&&maxPage!=0){
			 maxPage = maxPage-minPage+1;
		 }
		 
		 return String.valueOf(maxPage);
	 }
	 
	 /**
	  * Returns the lowest unprinted row on the lowest page that still has unprinted rows;
	  * is_deleted and is_history are not filtered.
	  */
	 public String getMinRow(String table,String main_id){
		 XMLData data = new XMLData();
		 String sql = "select min(t.cur_row) min_row "+
		 " from "+table+" t "+
		 " where t.main_id = '"+main_id+"' "+
		 	" and t.is_print=0 "+
		 	" and t.cur_page=(select min(a.cur_page) "+
			                      		" from "+table+" a "+
			                      		" where a.main_id = '"+main_id+"' "+
			                      			" and a.is_print=0 )";
		 List data1 = dao.findBySql(sql);
		 data = (XMLData)data1.get(0);
		 return data.get("min_row").toString();
		 
	 }
	 
	 /**
	  * Marks every row of a certificate on page i in table as printed.
	  */
	 public void updateIsPring(String chr_id,int i,String table)throws Exception{
		 try{
			 String updateSql = "update "+table+" t set t.IS_PRINT=1 where t.main_id='"+chr_id+"' and t.cur_page="+i;
			 dao.executeBySql(updateSql);
		 }catch(Exception e){
			 e.printStackTrace();
			 throw e;
		 }
	 }
	 
	 
	 /**
	  * Lists a certificate's live, current bill rows in page and row order; a null id returns
	  * null.
	  */
	 public List findCetificateBillByCetificateID(String cetificateId) throws Exception{
		 if((null!=cetificateId))
		 {
			 String cSql="";
			     cSql = "select * from untax_billreceivebill t where t.main_id='" +
			    	cetificateId + "' and t.is_history=0 and t.is_deleted=0 order by t.CUR_PAGE,t.CUR_ROW";
			     return dao.findBySql(cSql);
		 }
		 return null;
	 }
	 
	 /**
	  * Checks whether the bill-number range bgn to end is already used in table by another live,
	  * current row of the same bill type, by delegating to BS_BillPubManage_BO.verdictBillRefrain;
	  * any exception gives false.
	  */
	 public boolean verdictAreaIsUsed(String bgn,String end,String chrid,String billType,String table) throws Exception{
		 try{
			 String whereSql = " and chr_id<>'"+chrid+"' "+ 
			                   " and untax_billname_id ='"+billType+"'"+
			                   "  and is_deleted=0 and is_history=0";
		     return BS_BillPubManage_BO.verdictBillRefrain(bgn, end, table, whereSql, dao);
		 }catch(Exception err){
			 err.printStackTrace();
			 return false;
		 }
		 
	 }
	 
	 /**
	  * Inserts one bill row per dataList element under the certificate in chr_id, each in the next
	  * free slot from getPageRow. accum_amount is a running total for each bill type.
	  */
	 public void createBillInfo(Map xmldata,List dataList) throws Exception{
		 String main_id = (String) xmldata.get("chr_id");
		 String book_No =(String) xmldata.get("book_no");
		 String lastTime = DateTimeUtils.getLastVerTime();//最后修改时间
		 String user_ID = SessionUtil.getUserInfoContext().getUserID();//用户标识
		 for(int i=0;i<dataList.size();i++){
			 XMLData data = getPageRow(main_id,"untax_billreceivebill","bill",1);
			 XMLData data1 = (XMLData)dataList.get(i);
			 String untax_billname_id ="";
			 if(null!=data1.get("untax_billname_id")){
				 untax_billname_id = data1.get("untax_billname_id").toString();   
			 }
			 
			 String get_date ="";
			 if(null!=data1.get("get_date")){
				 get_date = data1.get("get_date").toString();   
			 }
			 
			 String amount ="0";
			 if(null!=data1.get("amount")){
				 amount = data1.get("amount").toString();   
			 }
			 
			 String lot_no ="";
			 if(null!=data1.get("lot_no")){
				 lot_no = data1.get("lot_no").toString();   
			 }
			 
			 String bgn_bill_no ="";
			 if(null!=data1.get("bgn_bill_no")){
				 bgn_bill_no = data1.get("bgn_bill_no").toString();   
			 }
			 
			 String end_bill_no ="";
			 if(null!=data1.get("end_bill_no")){
				 end_bill_no = data1.get("end_bill_no").toString();   
			 }
			 
			 // The running total is the highest accum_amount so far for this certificate and bill
			 // type plus this row's amount, e.g. 500 and 100 give 600; both must parse as
			 // integers.
			 String accSql = "select nvl(max(to_number(accum_amount)),0) max_amount from untax_billreceivebill where main_id='"+main_id+"' and untax_billname_id='"+untax_billname_id+"'";
			 List accList = dao.findBySql(accSql);
			 XMLData accData = (XMLData)accList.get(0);
			 String accum_amount = accData.get("max_amount").toString();
			 int sum = Integer.parseInt(accum_amount)+Integer.parseInt(amount);
			 accum_amount = String.valueOf(sum);
			 
			 String is_print ="0";
			 if(null!=data1.get("is_print")){
				 is_print = data1.get("is_print").toString();   
			 }
			 String  cur_page =data.get("cur_page").toString();
			 if(null!=data1.get("cur_page")&&is_print.equals("1")){
				 cur_page = data1.get("cur_page").toString();
			 }
			 String  cur_row =data.get("cur_row").toString();
			 if(null!=data1.get("cur_row")&&is_print.equals("1")){
				 cur_row = data1.get("cur_row").toString();
			 }
			 
			 String sql ="				insert into untax_billreceivebill"+                  
					"					  (CHR_ID,													    "+
					"					   MAIN_ID,							                    "+
					"					   BOOK_NO,							                    "+
					"					   IS_DELETED,						                    "+
					"					   LATEST_OP_DATE,					                    "+
					"					   LATEST_OP_USER,					                    "+
					"					   IS_HISTORY,						                    "+
					"					   UNTAX_BILLNAME_ID,				                    "+
					"					   GET_DATE,					                    	"+
					"					   AMOUNT,					                    	"+
					"					   LOT_NO,					                    	"+
					"					   BGN_BILL_NO,					                    "+
					"					   END_BILL_NO,					                    "+
					"					   ACCUM_AMOUNT,					                    "+
					"					   CUR_PAGE,						                    "+
					"					   CUR_ROW,IS_PRINT)							        "+
					"					values												    "+
					"					  (newid,													    "+
					"					   '"+main_id+"',							        	        "+
					"					   '"+book_No+"',							                    "+
					"					   0,							                    	"+
					"					   '"+lastTime+"',							            "+
					"					   '"+user_ID+"',							                    "+
					"					   0,							                    	"+
					"					   '"+untax_billname_id+"',							            "+
					"					   '"+get_date+"',							            "+
					"					   '"+amount+"',							            "+
					"					   '"+lot_no+"',							            "+
					"					   '"+bgn_bill_no+"',							            "+
					"					   '"+end_bill_no+"',							            "+
					"					   '"+accum_amount+"',							            "+
					"					    "+cur_page+",							            "+
					"					"+cur_row+"	,										    "+
					"					"+is_print+"										        "+
					"					   )																    ";
			 try{
				 dao.executeBySql(sql);
			 	}catch(Exception e){
			 		e.printStackTrace();
		 		}
		 	}
	 	}
	 
	 /**
	  * Lists the live, current bill rows of a certificate in page and row order.
	  */
	 public List findBillReceiveBillByCetificateID(String CetificateID)throws Exception{
		 List projectList = null;
		 String sql = "select * from untax_billreceivebill t where t.is_deleted=0 and t.is_history=0 and t.main_id='"+CetificateID+"' order by t.CUR_PAGE,t.CUR_ROW";
		
		 try{
				projectList = dao.findBySql(sql);
			}catch(Exception e){
				e.printStackTrace();
				throw e;
			}
		     return projectList;
	 }
	 /**
	  * Moves all bill rows of a certificate into history (is_history=1).
	  */
	 public void ReceiveCetificateBillModifyByCetificateID(String CetificateID)throws Exception{
		 try{
				String billUpdateSql = "update untax_billreceivebill t set t.is_history=1 where t.main_id='"+CetificateID+"'";
				 dao.executeBySql(billUpdateSql);
			}catch(Exception e){
				e.printStackTrace();
				throw e;
			}
	 }
	 
	 /**
	  * Lists a certificate's live, current check rows in page and row order; a null id returns
	  * null.
	  */
	 public List findCetificateCheckByCetificateID(String cetificateId) throws Exception{
		 if((null!=cetificateId))
		 {
			 String cSql="";
			     cSql = "select * from UNTAX_BILLRECEIVECHECK t where t.main_id='" +
			    	cetificateId + "' and t.is_history=0 and t.is_deleted=0 order by t.CUR_PAGE,t.CUR_ROW";
			     return dao.findBySql(cSql);
		 }
		 return null;
	 }
	 
	 /**
	  * Inserts one check row per dataList element under the certificate in chr_id, each in the
	  * next free slot from getPageRow; unlike bills no running total is kept.
	  */
	 public void createCheckInfo(Map xmldata,List dataList) throws Exception{
		 String main_id = (String) xmldata.get("chr_id");
		 String book_No =(String) xmldata.get("book_no");
		 String lastTime = DateTimeUtils.getLastVerTime();//最后修改时间
		 String user_ID = SessionUtil.getUserInfoContext().getUserID();//用户标识
		 for(int i=0;i<dataList.size();i++){
			 XMLData data = getPageRow(main_id,"untax_billreceivecheck","check",1);
			 XMLData data1 = (XMLData)dataList.get(i);
			 String untax_billname_id ="";
			 if(null!=data1.get("untax_billname_id")){
				 untax_billname_id = data1.get("untax_billname_id").toString();   
			 }
			 
			 String get_date ="";
			 if(null!=data1.get("get_date")){
				 get_date = data1.get("get_date").toString();   
			 }
			 
			 String amount ="0";
			 if(null!=data1.get("amount")){
				 amount = data1.get("amount").toString();   
			 }
			 
			 String lot_no ="";
			 if(null!=data1.get("lot_no")){
				 lot_no = data1.get("lot_no").toString();   
			 }
			 
			 String bgn_bill_no ="";
			 if(null!=data1.get("bgn_bill_no")){
				 bgn_bill_no = data1.get("bgn_bill_no").toString();   
			 }
			 
			 String end_bill_no ="";
			 if(null!=data1.get("end_bill_no")){
				 end_bill_no = data1.get("end_bill_no").toString();   
			 }
			 
			 String charge_money ="";
			 if(null!=data1.get("charge_money")){
				 charge_money = data1.get("charge_money").toString();   
			 }
			 
			 String check_comment ="";
			 if(null!=data1.get("check_comment")){
				 check_comment = data1.get("check_comment").toString();   
			 }
			 
			 String is_print ="0";
			 if(null!=data1.get("is_print")){
				 is_print = data1.get("is_print").toString();   
			 }
			 String  cur_page =data.get("cur_page").toString();
			 if(null!=data1.get("cur_page")&&is_print.equals("1")){
				 cur_page = data1.get("cur_page").toString();
			 }
			 String  cur_row =data.get("cur_row").toString();
			 if(null!=data1.get("cur_row")&&is_print.equals("1")){
				 cur_row = data1.get("cur_row").toString();
			 }
			 
			 String sql ="				insert into untax_billreceivecheck"+                  
					"					  (CHR_ID,													    "+
					"					   MAIN_ID,							                    "+
					"					   BOOK_NO,							                    "+
					"					   IS_DELETED,						                    "+
					"					   LATEST_OP_DATE,					                    "+
					"					   LATEST_OP_USER,					                    "+
					"					   IS_HISTORY,						                    "+
					"					   UNTAX_BILLNAME_ID,				                    "+
					"					   GET_DATE,					                    	"+
					"					   AMOUNT,					                    	"+
					"					   LOT_NO,					                    	"+
					"					   BGN_BILL_NO,					                    "+
					"					   END_BILL_NO,					                    "+
					"					   CHARGE_MONEY,					                    "+
					"					   CHECK_COMMENT,					                    "+
					"					   CUR_PAGE,						                    "+
					"					   CUR_ROW,IS_PRINT)							        "+
					"					values												    "+
					"					  (newid,													    "+
					"					   '"+main_id+"',							        	        "+
					"					   '"+book_No+"',							                    "+
					"					   0,							                    	"+
					"					   '"+lastTime+"',							            "+
					"					   '"+user_ID+"',							                    "+
					"					   0,							                    	"+
					"					   '"+untax_billname_id+"',							            "+
					"					   '"+get_date+"',							            "+
					"					   '"+amount+"',							            "+
					"					   '"+lot_no+"',							            "+
					"					   '"+bgn_bill_no+"',							            "+
					"					   '"+end_bill_no+"',							            "+
					"					   '"+charge_money+"',							            "+
					"					   '"+check_comment+"',							            "+
					"					    "+cur_page+",							            "+
					"					"+cur_row+"	,										    "+
					"					"+is_print+"										        "+
					"					   )																    ";
			 try{
				 dao.executeBySql(sql);
			 	}catch(Exception e){
			 		e.printStackTrace();
		 		}
		 	}
	 	}
	 
	 /**
	  * Lists the live, current check rows of a certificate in page and row order.
	  */
	 public List findBillReceiveCheckByCetificateID(String CetificateID)throws Exception{
		 List projectList = null;
		 String sql = "select * from untax_billreceivecheck t where t.is_deleted=0 and t.is_history=0 and t.main_id='"+CetificateID+"' order by t.CUR_PAGE,t.CUR_ROW";
		
		 try{
				projectList = dao.findBySql(sql);
			}catch(Exception e){
				e.printStackTrace();
				throw e;
			}
		     return projectList;
	 }
	 /**
	  * Moves all check rows of a certificate into history (is_history=1).
	  */
	 public void ReceiveCetificateCheckModifyByCetificateID(String CetificateID)throws Exception{
		 try{
				String billUpdateSql = "update untax_billreceivecheck t set t.is_history=1 where t.main_id='"+CetificateID+"'";
				 dao.executeBySql(billUpdateSql);
			}catch(Exception e){
				e.printStackTrace();
				throw e;
			}
	 }
	 
	 /**
	  * Lists live, current, audited certificates with the given rectify status; an empty ien_id
	  * covers all units, and a null one throws.
	  */
	 public List findBillReceiveRectifyByStatus(String status,String ien_id)throws Exception{
		 List rectify = null;
		 String sql = "select * from untax_billreceivecetificate t where t.is_deleted=0 and t.is_history=0 and t.isend=1 and t.IS_RECTIFY='"+status+"'";
				 if(!ien_id.equals("")){
				 	sql = sql+" and t.en_id='"+ien_id+"'";
				 }
		
		 try{
			 rectify = dao.findBySql(sql);
			}catch(Exception e){
				e.printStackTrace();
				throw e;
			}
		     return rectify;
	 }
	 
	 /**
	  * Writes the rectify flag, unquoted, onto one certificate.
	  */
	 public void Rectify(String chr_id,String status)throws Exception{
		 try{
				String updateSql = "update untax_billreceivecetificate t set t.IS_RECTIFY="+status+" where t.chr_id='"+chr_id+"'";
				 dao.executeBySql(updateSql);
			}catch(Exception e){
				e.printStackTrace();
				throw e;
			}
	 }
	 
	 /**
	  * Lists live, current, audited certificates with the given year-check status; an empty ien_id
	  * covers all units.
	  */
	 public List findBillReceiveYearCheckByStatus(String status,String ien_id)throws Exception{
		 List rectify = null;
		 String sql = "select * from untax_billreceivecetificate t where t.is_deleted=0 and t.is_history=0 and t.isend=1 and t.IS_YEARCHECK='"+status+"'";
		 if(!ien_id.equals(""))
		 {
			 sql=sql+" and t.en_id='"+ien_id+"'";
		 }
		 try{
			 rectify = dao.findBySql(sql);
			}catch(Exception e){
				e.printStackTrace();
				throw e;
			}
		     return rectify;
	 }
	 
	 
	 /**
	  * Writes the year-check flag, unquoted, onto one certificate.
	  */
	 public void YearCheck(String chr_id,String status)throws Exception{
		 try{
				String updateSql = "update untax_billreceivecetificate t set t.IS_YEARCHECK="+status+" where t.chr_id='"+chr_id+"'";
				 dao.executeBySql(updateSql);
			}catch(Exception e){
				e.printStackTrace();
				throw e;
			}
	 }
	 
	 /**
	  * Returns the first page holding live, current, unprinted rows of the certificate in table,
	  * as min_page, with its lowest such row as min_row.
	  */
	 public List findBillReceiveUnPrintPageRow(String CetificateID,String table) throws Exception{
		 List unPrintList = null;
		 String sql = " select t.cur_page min_page, min(t.cur_row) min_row "+
					" from "+table+" t "+
		 " 		where t.cur_page = (select min(a.cur_page) "+
         " 				     from "+table+" a "+
         " 				    where a.is_deleted = 0 "+
         " 				      and a.is_history = 0 "+
         " 				      and a.is_print = 0 "+
         " 					and a.main_id='"+CetificateID+"' "+
         " 				     )	"+                                            
		" 	and t.is_deleted = 0 "+
		" 	and t.is_history = 0 "+
		" 	and t.is_print = 0 "+
		" 	and t.main_id='"+CetificateID+"' "+
		" 	group by t.cur_page";
		 try{
				unPrintList = dao.findBySql(sql);
			}catch(Exception e){
				e.printStackTrace();
				throw e;
			}
		     return unPrintList;
	 }
	 
	 /**
	  * Returns the highest printed row on the given page of the certificate, as max_page and
	  * max_row.
	  */
	 public List findBillReceivePrintPageRow(String CetificateID,String table,String page) throws Exception{
		 List unPrintList = null;
		 String sql = " select t.cur_page max_page, max(t.cur_row) max_row "+
					" from "+table+" t "+
		 " 		where t.cur_page = "+page+                                            
		" 	and t.is_deleted = 0 "+
		" 	and t.is_history = 0 "+
		" 	and t.is_print = 1 "+
		" 	and t.main_id='"+CetificateID+"' "+
		" 	group by t.cur_page";
		 try{
				unPrintList = dao.findBySql(sql);
			}catch(Exception e){
				e.printStackTrace();
				throw e;
			}
		     return unPrintList;
	 }
	 
	 /**
	  * Renumbers the certificate's unprinted rows in the table named by the table key, starting at
	  * new_printPage and new_printRow. The row limit comes from the settings row for that table;
	  * once the row passes it, numbering moves to row 1 of the next page.
	  */
	 public void updatePrintPosion(XMLData data) throws Exception{
		 List unPrintList = null;
		 String sql =" select * " +
		 "		from "+data.get("table").toString()+" t    "+
		 "	where t.is_deleted = 0          "+
		 "	and t.is_history = 0            "+
		 "	and t.is_print = 0              "+
		 "	and t.main_id = '"+data.get("chr_id").toString()+"' ";
		 try{
				unPrintList = dao.findBySql(sql);
				int curPage = Integer.parseInt(data.get("new_printPage").toString());
				int curRow = Integer.parseInt(data.get("new_printRow").toString());
				XMLData basicData = getBasicSet();
				int maxPage = 0;
				int maxRow = 0;
				if(data.get("table").toString().equals("untax_billreceiveproject")){
					maxPage = Integer.parseInt(basicData.get("project_page").toString());
					maxRow = Integer.parseInt(basicData.get("project_row").toString());
				}
				if(data.get("table").toString().equals("untax_billreceivebill")){
					maxPage = Integer.parseInt(basicData.get("bill_page").toString());
					maxRow = Integer.parseInt(basicData.get("bill_row").toString());
				}
				if(data.get("table").toString().equals("untax_billreceivecheck")){
					maxPage = Integer.parseInt(basicData.get("check_page").toString());
					maxRow = Integer.parseInt(basicData.get("check_row").toString());
				}
				for(int i=0;i<unPrintList.size();i++){
					XMLData printData = (XMLData)unPrintList.get(i);
					// With 20 rows per page and a start at page 3 row 19, three rows land on 3/19,
					// 3/20 and 4/1.
					if(curRow>maxRow){
						curRow=1;
						curPage++;
					}
					String updateSql = "update  "+data.get("table").toString()+" t "+
					"set t.cur_page="+curPage+" "+
					" ,t.cur_row="+curRow+" "+
					"	where  t.chr_id = '"+printData.get("chr_id").toString()+"'";
					dao.executeBySql(updateSql);
					curRow++;
				}
			}catch(Exception e){
				e.printStackTrace();
				throw e;
			}
	 }
	 
	 /**
	  * Returns the untax_billreceive_isunion session parameter as text.
	  */
	 public String getSysPara()throws Exception{
			return SessionUtil.getParaMap().get("untax_billreceive_isunion").toString();
		}
	 
	 /**
	  * Replaces the settings with one new row: the table is truncated, then the values from basic
	  * are inserted with the current region. Failures of either step are printed and not rethrown,
	  * and every listed key must be present.
	  */
	 public void saveReceiveBasicinfo(XMLData basic)throws Exception{
		 String delSql ="truncate table untax_billreceivecebasicset";
		 try{
			 dao.executeBySql(delSql);
		 }catch(Exception e){
			e.printStackTrace();  
		 }
		 
		 String sql = "				insert into untax_billreceivecebasicset"+                  
		"					  (CHR_ID,													    "+
		"					   RG_CODE,							                    "+
		"					   ORGAN_NAME,				                    "+
		"					   PROJECT_PAGE,					                    	"+
		"					   PROJECT_ROW,						                    "+
		"					   BILL_PAGE,					                    	"+
		"					   BILL_ROW,		        		            		"+
		"					   CHECK_PAGE,                        		    	"+
		"					   CHECK_ROW,									    "+
		"					   MAIN_REPORT_ID,								    "+
		"					   EN_REPORT_ID,									    "+
		"					   PROJECT_REPORT_ID,		                        "+             
		"					   BILL_REPORT_ID,                		        	"+        
		"					   CHECK_REPORT_ID,		                     		"+        
		"					   YEARCHECK_REPORT_ID)							    "+     
		"					values												    "+
		"					  (newid,													    "+
		"					   '"+SessionUtil.getUserInfoContext().getCurrRegion()+"',							        	        "+
		"					   '"+basic.get("organ_name").toString()+"',							                    "+
		"					   '"+basic.get("project_page").toString()+"',							                    	"+
		"					   '"+basic.get("project_row").toString()+"',							            "+
		"					   '"+basic.get("bill_page").toString()+"',							                    "+
		"					   '"+basic.get("bill_row").toString()+"',							                    	"+
		"					   '"+basic.get("check_page").toString()+"',					                    	"+
		"					   '"+basic.get("check_row").toString()+"',						                    "+
		"					   '"+basic.get("main_report_id").toString()+"',				                    "+
		"					   '"+basic.get("en_report_id").toString()+"',								            "+
		"					   '"+basic.get("project_report_id").toString()+"',					                    "+
		"					   '"+basic.get("bill_report_id").toString()+"',					                    "+
		"					   '"+basic.get("check_report_id").toString()+"',					                    "+
		"					   '"+basic.get("yearcheck_report_id").toString()+"'					                    "+
		"					   )												    ";
		 try{
			 dao.executeBySql(sql);
		 }catch(Exception e){
			 e.printStackTrace();
		 }
	 }
	 
	 /**
	  * Reads the unit's details under the key names createBasicInfo reads, so the result can fill
	  * a new certificate; an unknown id gives an empty XMLData.
	  */
	 public XMLData getCetificateNewBasicInfoByEnId(String en_id){
		 XMLData basicData = new XMLData();
		 String sql = "select UNIT_KIND    en_kind_id,"+ 
                        "	UNIT_ADDRESS en_address,"+
                        "	UNIT_POST    post_code,"+   
                        "	UNIT_MAN     ceo_name,"+    
                        "	UNIT_TELL    ceo_phone,"+   
                        "	FINANCE_MAN  cfo_name,"+    
                        "	FINANCE_TELL cfo_phone,"+   
                        "	BILL_MAN     cbo_name,"+    
                        "	BILL_TELL    cbo_phone,"+   
                        "	FEELICENCECODE license_code"+ 
 		             "	from ele_income_enterprise t"+
                        "	where t.chr_id='"+en_id+"'";
		 List data1 = dao.findBySql(sql);
		 if(data1.size()>0){
			 basicData = (XMLData)data1.get(0); 
		 }
		 return basicData;
	 }
	 
	 
	 /**
	  * Returns true when the unit has a live, current certificate that is neither rectified nor
	  * year-checked.
	  */
	 public boolean canDoManage(String en_id) throws Exception{
		 String sql = "select * from untax_billreceivecetificate t where  t.is_deleted=0 and t.is_history=0 and t.is_rectify=0 and t.is_yearcheck=0 and t.en_id='"+en_id+"'";
		 List booList = dao.findBySql(sql);
		 if(booList.size()>0){
			 return true;
		 }else{
		     return false;
		 }
	 }
	 
	 /**
	  * Returns true when the unit has a live, current, audited certificate that is not cancelled.
	  */
	 public boolean isAudit(String en_id) throws Exception{
		 String sql = "select * from untax_billreceivecetificate t where  t.is_deleted=0 and t.is_history=0 and t.isend=1 and t.is_cancel=0  and t.en_id='"+en_id+"'";
		 List booList = dao.findBySql(sql);
		 if(booList.size()>0){
			 return true;
		 }else{
			 return false;
		 }
	 }
	 
	 /**
	  * Lists the audited, enabled, live items of a unit that are leaves in ele_income_item,
	  * renamed to in_bis_id and fileproof_id, the keys createProjectInfo reads.
	  */
	 public List getUnitItemList(String ien_id) throws Exception{
			List unitItemList = null;
			String sql = "select t.item_id in_bis_id, " +
			" t.file_no fileproof_id " +
					"from untax_unit_item t, ele_income_item a " +
					"where t.item_id = a.chr_id and a.is_leaf = 1  " +
					"and t.isend = 1 and t.is_deleted = 0 " +
					"and t.enabled = 1 and t.ien_id='"
					+ ien_id + "' ";
			try {
				unitItemList = dao.findBySql(sql);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			return unitItemList;
		}

}
