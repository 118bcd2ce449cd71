package com.milatec.untax.collection.bs;

import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.untax.collection.ibs.IBS_BankInterface;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.GlobalPara;
import com.milatec.untax.util.UnTaxWorkFlow;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies bill loss, bill destroy, bill end report and check-history records into the UNTAX tables,
 * and reads the matching bank-side rows back. Check and create methods print and rethrow failures;
 * getSend* readers swallow them and return null.
 */
public class BS_BankInterface_BO implements IBS_BankInterface{

	/**
	 * Runs every SQL statement in this class.
	 */
	private GeneralDAO dao;
	/**
	 * Used only by getSendUntaxCheckRight, as a constant RG_CODE column. If it is null,
	 * concatenation writes the text 'null' into that column.
	 */
	private String str_RgCode;
	
	/**
	 * A null chr_id returns false without querying.
	 */
	private boolean doCheckBillInloss_Untax(String chr_id)throws Exception{
		if(null != chr_id){
			String sql = " select 1 from UNTAX_0_BILLINLOSSAPPLY t " +
					" where t.chr_id = '"+com.milatec.untax.util.Util.UIValueToDBValue(chr_id,"")+"'";
			List lt = new ArrayList();
			try{
				lt = dao.findBySql(sql);
				if(null != lt && lt.size() > 0){
					return true;
				}else{
					return false;
				}
			}catch(Exception e){
				e.printStackTrace();
				throw e;
			}
			
		}else{
			return false;
		}
	}
	/**
	 * 向征收机关一体化发送票据报损的主表信息
	 * @param data
	 * @throws Exception
	 */
	private void createBillInlossMain_Untax(XMLData data)throws Exception{
		// The workflow step runs before the insert, so if it throws, no main row is written.
		if(null != data){
			String guidMain = (String)data.get("chr_id");
			String ModuleID = "103115";//票据报损ID
			String sENID = (String) data.get("en_id");
			UnTaxWorkFlow
			.DoWorkFlowSimply(
					ModuleID,
					"INPUT",
					"UNTAX_0_BILLINLOSSAPPLY",
					"UNTAX_0_BILLINLOSSAPPLY",
					guidMain, sENID, "票据报损");
			// Column names differ from the input keys: make_shan_date takes make_shan_ren_date,
			// and order_num takes run_num.
			String sql = " insert into UNTAX_0_BILLINLOSSAPPLY ( " +
					"set_year, chr_id, rg_code, billserial_no, " +
					"make_shan_ren_name, make_shan_date, en_id, order_num, " +
					"remark) " + 
					" values(  "+getStr_Year()+","+
					" '"+com.milatec.untax.util.Util.UIValueToDBValue(data.get("chr_id"),"")+"', "+
					" '"+com.milatec.untax.util.Util.UIValueToDBValue(data.get("rg_code"),"")+"', "+
					" '"+com.milatec.untax.util.Util.UIValueToDBValue(data.get("billserial_no"),"")+"', "+
					" '"+com.milatec.untax.util.Util.UIValueToDBValue(data.get("make_shan_ren_name"),"")+"', "+
					" '"+com.milatec.untax.util.Util.UIValueToDBValue(data.get("make_shan_ren_date"),"") +"', "+
					" '"+com.milatec.untax.util.Util.UIValueToDBValue(data.get("en_id"),"")+"', "+
					" "+toSqlNumber(data.get("run_num"))+", "+
					" '"+com.milatec.untax.util.Util.UIValueToDBValue(data.get("remark"),"")+"' "+
					")";
			try {
				dao.executeBySql(sql);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
	}
	/**
	 * 向征收机关一体化发送票据报损的从表信息
	 * @param list 从表列表List
	 * @throws Exception
	 */
	private void createBillInlossDetail_Untax(List list)throws Exception{
		// A null or empty list does nothing. Rows are inserted one at a time, so a failing row
		// rethrows and the rest of the list is not inserted.
		if(null != list && list.size() > 0){
			for(int i=0;i<list.size();i++){
				XMLData data = new XMLData();
				data = (XMLData)list.get(i);
				String sql = " insert into UNTAX_0_BILLINLOSSAPPLY_detail ( " +
						"chr_id, main_id, untax_billname_id, bgn_bill_no, " +
						"end_bill_no, store_num, remark) " + 
						" values(  '"+com.milatec.untax.util.Util.UIValueToDBValue(data.get("chr_id"),"")+"', "+
						" '"+com.milatec.untax.util.Util.UIValueToDBValue(data.get("main_id"),"")+"', "+
						" '"+com.milatec.untax.util.Util.UIValueToDBValue(data.get("untax_billname_id"),"")+"', "+
						" '"+com.milatec.untax.util.Util.UIValueToDBValue(data.get("bgn_bill_no"),"")+"', "+
						" '"+com.milatec.untax.util.Util.UIValueToDBValue(data.get("end_bill_no"),"") +"', "+
						" "+toSqlNumber(data.get("store_num"))+", "+
						" '"+com.milatec.untax.util.Util.UIValueToDBValue(data.get("remark"),"")+"')";
				try {
					dao.executeBySql(sql);
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
			}
		}
	}
	
	/**
	 * 判断票据销毁单是否已存在
	 * @param chrID
	 * @throws Exception
	 */
	private boolean doCheckBillDestroy_Untax(String chrID)throws Exception{
		if(null != chrID){
			String sql = " select 1 from untax_billdestroy t " +
					" where t.chr_id = '"+com.milatec.untax.util.Util.UIValueToDBValue(chrID,"")+"'";
			try{
				List lt = dao.findBySql(sql);
				if(null != lt && lt.size() > 0){
					return true;
				}else{
					return false;
				}
			}catch(Exception e){
				e.printStackTrace();
				throw e;
			}
		}else{
			return false;
		}
	}
	
	private void createBillDestroyMain_Untax(XMLData data)throws Exception{
		if(null != data){
			String guidMain = (String)data.get("chr_id");
			String ModuleID = "103001";//票据销毁ID
			String sENID = (String) data.get("en_id");
			UnTaxWorkFlow
			.DoWorkFlowSimply(
					ModuleID,
					"INPUT",
					"UNTAX_BILLDESTROY",
					"UNTAX_BILLDESTROY",
					guidMain, sENID, "票据销毁");
			// makeman_name/makeman_date take the make_shan_ren_* keys. Unlike the loss and report
			// mains, order_num is read from the order_num key, not run_num.
			String sql = " insert into untax_billdestroy ( " +
					"set_year, chr_id, rg_code, billserial_no, " +
					"makeman_name, makeman_date, en_id, order_num, " +
					"remark,consign_ename,consign_elead,consign_ecall,monitorman) " + 
					" values(  "+getStr_Year()+","+
					" '"+com.milatec.untax.util.Util.UIValueToDBValue(data.get("chr_id"),"")+"', "+
					" '"+com.milatec.untax.util.Util.UIValueToDBValue(data.get("rg_code"),"")+"', "+
					" '"+com.milatec.untax.util.Util.UIValueToDBValue(data.get("billserial_no"),"")+"', "+
					" '"+com.milatec.untax.util.Util.UIValueToDBValue(data.get("make_shan_ren_name"),"")+"', "+
					" '"+com.milatec.untax.util.Util.UIValueToDBValue(data.get("make_shan_ren_date"),"") +"', "+
					" '"+com.milatec.untax.util.Util.UIValueToDBValue(data.get("en_id"),"")+"', "+
					" "+toSqlNumber(data.get("order_num"))+", "+
					" '"+com.milatec.untax.util.Util.UIValueToDBValue(data.get("remark"),"")+"',"+
					" '"+com.milatec.untax.util.Util.UIValueToDBValue(data.get("consign_ename"),"")+"', "+
					" '"+com.milatec.untax.util.Util.UIValueToDBValue(data.get("consign_elead"),"") +"', "+
					" '"+com.milatec.untax.util.Util.UIValueToDBValue(data.get("consign_ecall"),"")+"', "+
					" '"+com.milatec.untax.util.Util.UIValueToDBValue(data.get("monitorman"),"") +"' "+
					")";
			try {
				dao.executeBySql(sql);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
	}
	
	private void createBillDestroyDetail_Untax(List list)throws Exception{
		if(null != list && list.size() > 0){
			for(int i=0;i<list.size();i++){
				XMLData data = new XMLData();
				data = (XMLData)list.get(i);
				// The untax_billname_id key is stored in the untax_billtype_id column.
				String sql = " insert into untax_billdestroy_detail ( " +
						"chr_id, main_id, untax_billtype_id, bgn_bill_no, " +
						"end_bill_no, store_num, remark) " + 
						" values(  '"+com.milatec.untax.util.Util.UIValueToDBValue(data.get("chr_id"),"")+"', "+
						" '"+com.milatec.untax.util.Util.UIValueToDBValue(data.get("main_id"),"")+"', "+
						" '"+com.milatec.untax.util.Util.UIValueToDBValue(data.get("untax_billname_id"),"")+"', "+
						" '"+com.milatec.untax.util.Util.UIValueToDBValue(data.get("bgn_bill_no"),"")+"', "+
						" '"+com.milatec.untax.util.Util.UIValueToDBValue(data.get("end_bill_no"),"") +"', "+
						" "+toSqlNumber(data.get("store_num"))+", "+
						" '"+com.milatec.untax.util.Util.UIValueToDBValue(data.get("remark"),"")+"')";
				try {
					dao.executeBySql(sql);
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
			}
		}
	}
	
	/**
	 * 判断当前对账条件是否已做过退税机关对账
	 * @param xmlData
	 * @return
	 * @throws Exception
	 */
	private boolean doCheckRightMain_Untax(XMLData xmlData)throws Exception{
		try{
			// opera_code and key_id1 are required: a missing value throws NullPointerException,
			// which is rethrown.
			String opera_code = xmlData.get("opera_code").toString();
			String key_id1 = xmlData.get("key_id1").toString();
			//退税机关方的业务可能不包括第二个，三个，四个，五个字段
			String key_id2 = com.milatec.untax.util.Util.UIValueToDBValue(xmlData.get("key_id2"),"");
			String key_id3 = com.milatec.untax.util.Util.UIValueToDBValue(xmlData.get("key_id3"),"");
			String key_id4 = com.milatec.untax.util.Util.UIValueToDBValue(xmlData.get("key_id4"),"");
			String key_id5 = com.milatec.untax.util.Util.UIValueToDBValue(xmlData.get("key_id5"),"");
			String bank_code = com.milatec.untax.util.Util.UIValueToDBValue(xmlData.get("bank_code"),"");//退税方接受信息的银行
			// typeflag=2 matches the value createCheckRightMain_Untax writes. bank_code is always
			// filtered, even when it is empty.
			String sql = "";
			//查询退税方业务是否已做对账
			sql = " select 1 from untax_bank_checkhistory " +
					" where " +
					"typeflag=2 and " +
					"bank_code='"+bank_code+"' and " +
					"opera_code='"+com.milatec.untax.util.Util.UIValueToDBValue(opera_code,"")+"' and " +
					"key_id1='"+com.milatec.untax.util.Util.UIValueToDBValue(key_id1,"")+"' ";
			// An empty key_id2..5 is left out of the filter, so it matches any stored value for
			// that column.
			if(!key_id2.equals("")){
				
				sql += " and key_id2='"+key_id2+"'";
			}
			if(!key_id3.equals("")){
				
				sql += " and key_id3='"+key_id3+"'";
			}
			
			if(!key_id4.equals("")){
				
				sql += " and key_id4='"+key_id4+"'";
			}
			if(!key_id5.equals("")){
				
				sql += " and key_id5='"+key_id5+"'";
			}
			List lt = dao.findBySql(sql);
			if(null != lt && lt.size() > 0){
				return true;
			}else{
				return false;
			}
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * 向征收机关一体化发送报表的主表信息
	 * @param data xmlData
	 * @throws Exception
	 */
	private void createBillReportMain_Untax(XMLData data)throws Exception{
		if(null != data){
			String guidMain = (String)data.get("chr_id");
			String ModuleID = "103167";//票据截止
			String sENID = (String) data.get("en_id");
			
			// create_date is stamped with the current time at insert, not taken from the input.
			String sql = " insert into UNTAX_0_BILLENDREPORT ( " +
					"set_year, chr_id, rg_code, billserial_no, " +
					"makeman_name, makeman_date, en_id, order_num, " +
					"remark, LATEST_OP_DATE, create_date) " + 
					" values(  "+getStr_Year()+","+
					" '"+com.milatec.untax.util.Util.UIValueToDBValue(data.get("chr_id"),"")+"', "+
					" '"+com.milatec.untax.util.Util.UIValueToDBValue(data.get("rg_code"),"")+"', "+
					" '"+com.milatec.untax.util.Util.UIValueToDBValue(data.get("billserial_no"),"")+"', "+
					" '"+com.milatec.untax.util.Util.UIValueToDBValue(data.get("make_shan_ren_name"),"")+"', "+
					" '"+com.milatec.untax.util.Util.UIValueToDBValue(data.get("make_shan_ren_date"),"") +"', "+
					" '"+com.milatec.untax.util.Util.UIValueToDBValue(data.get("en_id"),"")+"', "+
					" "+toSqlNumber(data.get("run_num"))+", "+
					" '"+com.milatec.untax.util.Util.UIValueToDBValue(data.get("remark"),"")+"', "+
					" '"+com.milatec.untax.util.Util.UIValueToDBValue(data.get("latest_op_date"),"")+"', "+
					" '"+DateTimeUtils.getNowStrDate()+"') ";
			try {
				dao.executeBySql(sql);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
	}
	/**
	 * 向征收机关一体化发送报表的从表信息
	 * @param list 从表列表List
	 * @throws Exception
	 */
	private void createBillReportDetail_Untax(List list)throws Exception{
		if(null != list && list.size() > 0){
			for(int i=0;i<list.size();i++){
				XMLData data = new XMLData();
				data = (XMLData)list.get(i);
				// The untax_billname_id key is stored in the untax_billtype_id column, the reverse
				// of the alias in getSendUntaxBillReportInfo.
				String sql = " insert into UNTAX_0_BILLENDREPORT_detail ( " +
						"chr_id, main_id, untax_billtype_id, bgn_bill_no, " +
						"end_bill_no, store_num, remark, money, checked, report_type) " + 
						" values(  '"+com.milatec.untax.util.Util.UIValueToDBValue(data.get("chr_id"),"")+"', "+
						" '"+com.milatec.untax.util.Util.UIValueToDBValue(data.get("main_id"),"")+"', "+
						" '"+com.milatec.untax.util.Util.UIValueToDBValue(data.get("untax_billname_id"),"")+"', "+
						" '"+com.milatec.untax.util.Util.UIValueToDBValue(data.get("bgn_bill_no"),"")+"', "+
						" '"+com.milatec.untax.util.Util.UIValueToDBValue(data.get("end_bill_no"),"") +"', "+
						" "+toSqlNumber(data.get("store_num"))+", "+
						" '"+com.milatec.untax.util.Util.UIValueToDBValue(data.get("remark"),"")+"', "+
						toSqlNumber(data.get("money"))+", "+
						" '"+com.milatec.untax.util.Util.UIValueToDBValue(data.get("checked"),"")+"', "+
						toSqlNumber(data.get("report_type"))+" )";
				try {
					dao.executeBySql(sql);
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
			}
		}
	}
	private void createCheckRightMain_Untax(XMLData xmlData)throws Exception{
		try{
			String opera_code = xmlData.get("opera_code").toString();
			String key_id1 = xmlData.get("key_id1").toString();
			//退税机关方的业务可能不包括第二个，三个，四个，五个字段
			String key_id2 = com.milatec.untax.util.Util.UIValueToDBValue(xmlData.get("key_id2"),"");
			String key_id3 = com.milatec.untax.util.Util.UIValueToDBValue(xmlData.get("key_id3"),"");
			String key_id4 = com.milatec.untax.util.Util.UIValueToDBValue(xmlData.get("key_id4"),"");
			String key_id5 = com.milatec.untax.util.Util.UIValueToDBValue(xmlData.get("key_id5"),"");
			// info_flag is required here as well as opera_code and key_id1. A null one throws
			// before any insert.
			String info_flag = xmlData.get("info_flag").toString();
			String remark = com.milatec.untax.util.Util.UIValueToDBValue(xmlData.get("remark"),"");
			// Always 2, the value doCheckRightMain_Untax filters on.
			String typeflag = "2";
			String create_date = DateTimeUtils.getNowStrDate();
			String bank_code = com.milatec.untax.util.Util.UIValueToDBValue(xmlData.get("bank_code"),"");
			String sql = "";
			// Empty optional keys are stored as empty strings, not omitted.
			sql = " insert into untax_bank_checkhistory (  " +
					"opera_code,key_id1,key_id2,key_id3,key_id4,key_id5, " +
					"info_flag,remark,typeflag,create_date,bank_code) " +
					" values( " +
					"'"+com.milatec.untax.util.Util.UIValueToDBValue(opera_code,"")+"', " +
					" '"+com.milatec.untax.util.Util.UIValueToDBValue(key_id1,"")+"', " +
					" '"+key_id2+"', " +
					" '"+key_id3+"', " +
					" '"+key_id4+"', " +
					" '"+key_id5+"', " +
					" '"+com.milatec.untax.util.Util.UIValueToDBValue(info_flag,"")+"', " +
					" '"+remark+"', " +
					" '"+typeflag+"', " +
					" '"+create_date+"', " +
					" '"+bank_code+"')";
			dao.executeBySql(sql);
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * opera_code must parse as an int, or NumberFormatException is thrown and rethrown. isExists
	 * only matters for 820211.
	 */
	private void runCheckRightMain_Untax(XMLData xmlData,boolean isExists)throws Exception{
		try{
			String opera_code = xmlData.get("opera_code").toString();
			String key_id1 = xmlData.get("key_id1").toString();
			String info_flag = xmlData.get("info_flag").toString();
			String bank_code = com.milatec.untax.util.Util.UIValueToDBValue(xmlData.get("bank_code"),"");
			String sql = "";
			switch(Integer.parseInt(opera_code)){
				case 820201:
					if(info_flag.equals("2")){
						//作废集中收款时退税方传递回的相关信息
						CancelCollectionData(QryCollectionCheck(key_id1),key_id1);
					}
					break;
				case 820202:
					if(info_flag.equals("2")){
						//删除退税区划调拨时退税机关传递回的相关信息
						EraseSupplyData(key_id1);
					}
					break;
				case 820203:
					if(info_flag.equals("2")){
						//删除退税区划调拨时退税机关传递回的【未提供方】端的相关信息
						EraseNosourceData(key_id1);
					}
					break;
				case 820211:
					// For this code key_id1 is compared with paydate, so it carries a date value,
					// not a record id.
					if(!isExists && info_flag.equals("3")){
						//该银行本日已对账成功时，不能再发送不再对账报文
						sql = "select null from untax_bank_checkhistory a\n" +
								" where a.opera_code='820111' and a.key_id1='"+com.milatec.untax.util.Util.UIValueToDBValue(key_id1,"")+"' and a.bank_code='"+bank_code+"' and info_flag=0";
						List lstCheck = dao.findBySql(sql);
						if(lstCheck!=null&&lstCheck.size()>0){
							throw new Exception("该银行本日内已经对账成功，不必再发送不再对账的报文！");
						}
						//该银行还有未对账成功的实收数据时，也不能发送
						sql = "select null from vw_untax_collect_incomebank a\n"+
							         " inner join untax_collectiondetail b on a.chr_id = b.main_id and b.check_flag = 0 and a.incomestatus=5\n"+
							         "        where a.payflag = 1 and a.checkearne=0 and a.paydate<='"+com.milatec.untax.util.Util.UIValueToDBValue(key_id1,"")+"' and a.excbank_code='"+bank_code+"'";
						lstCheck = dao.findBySql(sql);
						if(lstCheck!=null&&lstCheck.size()>0){
							throw new Exception("该银行本日内还有未对账成功的实收数据，不允许发送不再对账报文！");
						}
						// This is reached only when both checks find no rows. It resets shared
						// global state, so it affects every later user of
						// GlobalPara.EXC_BANKCHECK.
						GlobalPara.EXC_BANKCHECK = 0;
					}
					break;
				default:
					break;
			}
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}
	
	private List getSendUntaxCollectTotal(String sCheckDate, String sBankCode,
			String sCheckNum) {
		try {
			// Only unsent rows (send_flag=0) are read. A null sCheckNum gives checknum=null, which
			// matches no rows. A non-numeric one throws NumberFormatException, which is caught and
			// returns null.
			String sql = " select checkdate,checknum,collect_id,collectinfo_id,receivetype, "
				+ "billtype_id,bill_no,ien_id,receiverid, "
				+ "incomestatus,incitemid,chargemoney,remark  "
				+ "from bank_collectcheck_gather  where send_flag=0 and checkdate='"
				+ com.milatec.untax.util.Util.UIValueToDBValue(sCheckDate,"")
				+ "'"
				+ " and bank_code='"
				+ com.milatec.untax.util.Util.UIValueToDBValue(sBankCode,"")
				+ "' and checknum=" + toSqlNumber(sCheckNum);
			// Returns null both for no rows and for any failure, so callers cannot tell the two
			// apart.
			List result = dao.findBySql(sql);
			if (result.size() <= 0)
				return null;
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	private List getSendUntaxCheckRight(String sBusiType, String sBankCode,
			String sKey) {
		try {
			String sql = " select '"
					+ str_RgCode
					+ "' RG_CODE,OPERA_CODE, KEY_ID1, KEY_ID2, KEY_ID3, KEY_ID4, KEY_ID5, INFO_FLAG, REMARK "
					+ " from bank_checkhistory "
					+ " where typeflag=2 and OPERA_CODE='" + com.milatec.untax.util.Util.UIValueToDBValue(sBusiType,"")
					+ "' and bank_code='" + com.milatec.untax.util.Util.UIValueToDBValue(sBankCode,"") + "' and key_id1='"
					+ com.milatec.untax.util.Util.UIValueToDBValue(sKey,"") + "' ";
			List result = dao.findBySql(sql);
			if (result.size() <= 0)
				return null;
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private XMLData getSendUntaxBillReport(String collect_id) {
		try {
			// Aliases rename columns to the field names createBillReportMain_Untax reads:
			// MakeMan_Name to MAKE_SHAN_REN_NAME and Order_Num to RUN_NUM.
			String sql = " select SET_YEAR,CHR_ID,RG_CODE,BILLSERIAL_NO,"
					+ "MakeMan_Name MAKE_SHAN_REN_NAME,MakeMan_Date MAKE_SHAN_REN_DATE, "
					+ "EN_ID,Order_Num RUN_NUM,REMARK,ISEND,LATEST_OP_DATE  "
					+ "from untax_bk_billendreport where chr_id='"
					+ com.milatec.untax.util.Util.UIValueToDBValue(collect_id,"")
					+ "'";
			// Only the first row is returned, even if several match.
			List result = dao.findBySql(sql);
			if (result.size() <= 0)
				return null;
			return ((XMLData) result.get(0));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private List getSendUntaxBillReportInfo(String collect_id) {
		try {
			// untax_billtype_id is aliased to UNTAX_BILLNAME_ID, the key
			// createBillReportDetail_Untax reads.
			String sql = " select CHR_ID,MAIN_ID,untax_billtype_id UNTAX_BILLNAME_ID,BGN_BILL_NO,END_BILL_NO,"
					+ "STORE_NUM,REMARK, "
					+ " money,checked,report_type from untax_bk_billendreport_detail "
					+ "where main_id='" + com.milatec.untax.util.Util.UIValueToDBValue(collect_id,"") + "' ";
			List result = dao.findBySql(sql);
			if (result.size() <= 0)
				return null;
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private XMLData getSendUntaxBillInloss(String collect_id) {
		try {
			String sql = " select SET_YEAR,CHR_ID,RG_CODE,BILLSERIAL_NO,MAKE_SHAN_REN_NAME "
					+ " MAKE_SHAN_REN_DATE,"
					+ "EN_ID,order_num RUN_NUM,REMARK,ISEND  from UNTAX_BK_BILLINLOSSAPPLY "
					+ "where chr_id='" + com.milatec.untax.util.Util.UIValueToDBValue(collect_id,"") + "'";
			List result = dao.findBySql(sql);
			if (result.size() <= 0)
				return null;
			return ((XMLData) result.get(0));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private List getSendUntaxBillInlossInfo(String collect_id) {
		try {
			String sql = " select CHR_ID,MAIN_ID,UNTAX_BILLNAME_ID,BGN_BILL_NO,"
					+ "END_BILL_NO,STORE_NUM,REMARK  from untax_bk_billinloss_detail "
					+ "where main_id='" + com.milatec.untax.util.Util.UIValueToDBValue(collect_id,"") + "' ";
			List result = dao.findBySql(sql);
			if (result.size() <= 0)
				return null;
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private XMLData getSendUntaxBillDestroy(String collect_id) {
		try {
			String sql = " select SET_YEAR,CHR_ID,RG_CODE,BILLSERIAL_NO,makeman_name MAKE_SHAN_REN_NAME, "
					+ " makeman_date MAKE_SHAN_REN_DATE,EN_ID,ORDER_NUM,REMARK,CONSIGN_ENAME,CONSIGN_ELEAD "
					+ " CONSIGN_ECALL,"
					+ "MONITORMAN,ISEND  from untax_billdestroy where chr_id='"
					+ com.milatec.untax.util.Util.UIValueToDBValue(collect_id,"") + "'";
			List result = dao.findBySql(sql);
			if (result.size() <= 0)
				return null;
			return ((XMLData) result.get(0));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private List getSendUntaxBillDestroyInfo(String collect_id) {
		try {
			String sql = " select CHR_ID,MAIN_ID,untax_billtype_id UNTAX_BILLNAME_ID,BGN_BILL_NO,"
					+ "END_BILL_NO STORE_NUM,REMARK  from untax_billdestroy_detail where main_id='"
					+ com.milatec.untax.util.Util.UIValueToDBValue(collect_id,"") + "' ";
			List result = dao.findBySql(sql);
			if (result.size() <= 0)
				return null;
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private String getNowTime_NoSeparator() {
		// The timestamp is 14 digits, year down to second, with no separators.
		String s_NowDate = DateTimeUtils.DateToString(DateTimeUtils.getNowDate(),"yyyyMMddHHmmss");
		return s_NowDate;
	}
	
	/**
	 * A null value becomes the unquoted SQL literal null. Otherwise the trimmed text is parsed as
	 * BigDecimal, so an empty or non-numeric string throws NumberFormatException. toPlainString
	 * avoids exponent form: "1E+3" becomes "1000", and " 12.50 " becomes "12.50".
	 */
	private String toSqlNumber(Object value) {
		if (null == value) {
			return "null";
		}
		return new java.math.BigDecimal(value.toString().trim()).toPlainString();
	}
	
	/**
	 * Marks the bank_collection row as sent. Failures propagate without logging.
	 */
	private void setCollectionToUntaxSendFlag(String chr_id) throws Exception{
		String sql = "update bank_collection set is_send=1 where chr_id='"+com.milatec.untax.util.Util.UIValueToDBValue(chr_id,"")+"'";
		dao.executeBySql(sql);
	}
}
