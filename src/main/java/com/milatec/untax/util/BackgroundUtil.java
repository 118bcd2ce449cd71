/*
 * Looks up single business rows by key through GeneralDAO.findBySql and assembles the source
 * string for a bill's full-face check code, which CollectVerify.getBillFullVerifyNo then turns
 * into the code itself. getFullCheckCodeSource concatenates bill number, make date without dashes,
 * taxpayer code, payer, receiver account and receive type. It then appends each detail's item code
 * with formatted quantity and amount, ordered by item code or item id according to the receiving
 * bank's BANK_VERIFY setting. The single-row lookups double single quotes in the key, return the
 * first row or null, and print and swallow exceptions. Shared inputs come from the session: the
 * set year and the BANK_VERIFY parameter.
 */
package com.milatec.untax.util;

import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * 描述：面向后台协议信息处理和校验码生成类
 */
public class BackgroundUtil {
	/**
	 * 获得元素信息可唯一指定元素
	 * @param dao
	 * @param elecode 元素代码
	 * @param guid 该元素的某一条信息主键值
	 * @return
	 */
	public static List getElementValue(GeneralDAO dao, String elecode, String guid) {
		// Two queries: the element's ele_source table name is read for the session's set year,
		// then that table is queried by chr_id; the table name is spliced in without quoting.
		String sql = null;
		try {
			sql = "select ele_source from Sys_Element Where ele_code='"
					+ quoteLiteral(elecode) + "' and set_year="
					+ SessionUtil.getUserInfoContext().getSetYear();
			// An element code with no Sys_Element row makes get(0) throw, which the catch turns
			// into a null return.
			String str_Table = (String) ((XMLData) dao.findBySql(sql).get(0))
					.get("ele_source");
			sql = "select * from " + str_Table + " where chr_id='" + quoteLiteral(guid)
					+ "'";
			return dao.findBySql(sql);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获得元素的全部未删除信息
	 * @param dao
	 * @param elecode 元素代码
	 * @return
	 */
	public static List getElementValue(GeneralDAO dao, String elecode) {
		String sql = null;
		try {
			sql = "select ele_source from Sys_Element Where ele_code='"
					+ quoteLiteral(elecode) + "' and set_year="
					+ SessionUtil.getUserInfoContext().getSetYear();
			String str_Table = (String) ((XMLData) dao.findBySql(sql).get(0))
					.get("ele_source");
			// Same table resolution as the overload above, but returns every row whose is_deleted
			// is 0.
			sql = "select * from " + str_Table + " where is_deleted=0";
			return dao.findBySql(sql);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 根据收款汇总单主键，获得收款汇总单信息
	 * @param dao
	 * @param chr_id
	 * @return
	 */
	public static XMLData getCollectionGatherInfo(GeneralDAO dao, String chr_id) {
		try {
			String sql = "select * from Untax_Collection_Gather where chr_id='"
					+ quoteLiteral(chr_id) + "'";
			List result = dao.findBySql(sql);
			// Both a missing row and a failed query end in null, so callers cannot tell them
			// apart; the same holds for the lookups below.
			if (result.size() <= 0) {
				return null;
			}
			return (XMLData) result.get(0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 根据收款单主键，获得收款单信息
	 * @param dao
	 * @param chr_id
	 * @return
	 */
	public static XMLData getCollectionInfo(GeneralDAO dao, String chr_id) {
		try {
			String sql = "select * from Untax_Collection where chr_id='"
					+ quoteLiteral(chr_id) + "'";
			List result = dao.findBySql(sql);
			if (result.size() <= 0) {
				return null;
			}
			return (XMLData) result.get(0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获得USER信息
	 * @param dao
	 * @param user_id
	 * @return
	 */
	public static XMLData getUserInfo(GeneralDAO dao, String user_id) {
		try {
			String sql = "select * from sys_user where user_id='" + quoteLiteral(user_id)
					+ "'";
			List result = dao.findBySql(sql);
			if (result.size() <= 0) {
				return null;
			}
			return (XMLData) result.get(0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获得付款方式信息
	 * @param dao
	 * @param chr_id
	 * @return
	 */
	public static XMLData getPayMode(GeneralDAO dao, String chr_id) {
		try {
			String sql = "select * from ele_untaxpaymode where chr_id='"
					+ quoteLiteral(chr_id) + "'";
			List result = dao.findBySql(sql);
			if (result.size() <= 0) {
				return null;
			}
			return (XMLData) result.get(0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获得纳税人信息
	 * @param dao
	 * @param chr_id
	 * @return
	 */
	public static XMLData getIENInfo(GeneralDAO dao, String chr_id) {
		try {
			String sql = "select * from ele_income_enterprise where chr_id='"
					+ quoteLiteral(chr_id) + "'";
			List result = dao.findBySql(sql);
			if (result.size() <= 0) {
				return null;
			}
			return (XMLData) result.get(0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获得征收项目信息
	 * @param dao
	 * @param chr_id
	 * @return
	 */
	public static XMLData getItemInfo(GeneralDAO dao, String chr_id) {
		try {
			String sql = "select * from untax_item where chr_id='" + quoteLiteral(chr_id)
					+ "'";
			List result = dao.findBySql(sql);
			if (result.size() <= 0) {
				return null;
			}
			return (XMLData) result.get(0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获得收款单位信息
	 * @param dao
	 * @param account_id
	 * @return
	 */
	public static XMLData getReceiverInfo(GeneralDAO dao, String account_id) {
		try {
			// The key is matched against the view's chr_id even though the parameter is an account
			// id.
			String sql = "select * from vw_untax_receiveraccount where chr_id='"
					+ quoteLiteral(account_id) + "'";
			List result = dao.findBySql(sql);
			if (result.size() <= 0) {
				return null;
			}
			return (XMLData) result.get(0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getFullCheckCode(GeneralDAO dao,
			XMLData billInfo,List collectionDetailList,
			String incitemId,String chargeNum,String chargeMoney) throws Exception {
		// Variant for callers that already hold the bill row and detail rows; the three strings
		// name the detail keys to read, and blanks fall back to incitemid, chargenum and
		// chargemoney.
		String source = getFullCheckCodeSource(dao, billInfo,collectionDetailList,incitemId,chargeNum,chargeMoney);
		return CollectVerify.getBillFullVerifyNo(source);
	}
	/**
	 * 生成全票面校验码
	 *@param collect_id 收款单主键
	 *@param bill_no 票号
	 * @return 返回组合的校验码信息(返回为null校验码生成失败)
	 */
	public static String getFullCheckCode(GeneralDAO dao,String collect_id,String bill_no) throws Exception {
		// Loads the collection and its details from the database, then converts the assembled
		// source.
		String source = getFullCheckCodePara(dao,collect_id,bill_no);
		return CollectVerify.getBillFullVerifyNo(source);
	}
	
	/**
	 * 根据收款单获得全票面校验码源码
	 *@param collect_id 收款单主键
	 *@param bill_no 票号
	 * @return 返回组合的校验码源码(返回为null源码生成失败)
	 */
	public static String getFullCheckCodePara(GeneralDAO dao,String collect_id,String bill_no) {
		// Starts as "" so an unknown collect_id yields an empty string rather than null; bill_no
		// must not be null, and "" keeps the stored bill_no.
		String source ="";
		String queryMainSQL = "select * from untax_collection  where  chr_id='"+quoteLiteral(collect_id)+"'";
		List collectionDataList = dao.findBySql(queryMainSQL);
		if(collectionDataList!=null&&collectionDataList.size()>0){
			XMLData data = (XMLData)collectionDataList.get(0);
			if(!bill_no.equals("")){
				data.put("bill_no",bill_no);
			}
			// Empty overrides are passed, so the default detail keys are used when reading these
			// rows.
			String querySubSQL ="select INCITEMID,CHARGENUM,CHARGEMONEY from untax_collectiondetail where MAIN_ID= '"+quoteLiteral(collect_id)+"'";
			List info = dao.findBySql(querySubSQL);
			source = getFullCheckCodeSource(dao, data,info,"","","");
		}
		return source;
	}
	/**
	 * 生成全票面校验码
	 *@param collect_id 收款单主键
	 * @return 返回组合的校验码信息(返回为null校验码生成失败)
	 */
	public static String getFullCheckCode(GeneralDAO dao,String collect_id) throws Exception {
		// An empty bill number means the bill_no already stored on the collection row is used.
		return getFullCheckCode(dao,collect_id,"");
	}
	/**
	 * 获得全票面校验码源码
	 * @param dao
	 * @param billInfo 收款单信息
	 * @param collectionDetailList 收款明细
	 * @return
	 */
	private static String getFullCheckCodeSource(GeneralDAO dao,XMLData billInfo,List collectionDetailList,String incItemId,String chargeNum,String chargeMoney) {
		//收款单获得为空，取消获得信息
		if(billInfo == null){
			// Any missing required field returns null at once, so a partial source is never
			// returned.
			return null;
		}
		//收款明细为空，取消获得信息
		if(collectionDetailList == null || collectionDetailList.size() == 0) {
			return null;
		}
		
		// Field order is fixed: bill number, make date, taxpayer code, payer, receiver account,
		// receive type, then one code-plus-figures block per detail.
		StringBuffer fullCheckCodeSb = new StringBuffer();
		
		//票据编号
		Object billNo = billInfo.get("bill_no");
		//票据号不存在
		if(billNo == null || billNo.toString().trim().equals("")) {
			return null;
		}
		fullCheckCodeSb.append(billNo.toString().trim());



		//开票日期
		Object makeDate = billInfo.get("makedate");
		//开票日期为空
		if(makeDate == null || makeDate.toString().trim().equals("")) {
			return null;
		}
		//开票日期非标准格式，，格式改为标准格式
		if(makeDate.toString().indexOf('-') < 0){
			fullCheckCodeSb.append(makeDate.toString().trim());
		}else if(makeDate.toString().indexOf("-") >= 0){
			fullCheckCodeSb.append(removeTag(makeDate.toString(), "-"));
		}
		
		//consignee_en_id
		Object ienId = billInfo.get("consignee_en_id");
		//consignee_en_id为空
		if(ienId == null || ienId.toString().trim().equals("")) {
			return null;
		}
		// The taxpayer's chr_code, not the stored id, goes into the source; a missing row or empty
		// code aborts with null.
		XMLData xmlIen = getIENInfo(dao,ienId.toString());
		//纳税人不存在
		if(xmlIen == null){
			return null;
		}
		String ien_code = Util.UIValueToDBValue(xmlIen.get("chr_code"),"");
		if(ien_code.equals("")){
			return null;
		}
		fullCheckCodeSb.append(ien_code);
		
		//payer
		Object payer = billInfo.get("payer");
		//payer为空
		if(payer == null || payer.toString().trim().equals("")) {
			return null;
		}
		fullCheckCodeSb.append(payer.toString().trim());
		
		//receiveraccount
		Object receiverAccount = billInfo.get("receiveraccount");
		//receiveraccount为空
		if(receiverAccount == null || receiverAccount.toString().trim().equals("")) {
			return null;
		}
		fullCheckCodeSb.append(receiverAccount.toString().trim());
		
		//receivetype
		Object receivetype = billInfo.get("receivetype");
		//receivetype为空
		if(receivetype == null || receivetype.toString().trim().equals("")) {
			return null;
		}
		fullCheckCodeSb.append(receivetype.toString().trim());
		String incitemIdLoc = "incitemid";
		String chargeNumLoc = "chargenum";
		String chargeMoneyLoc = "chargemoney";
		// A blank or null override keeps the lowercase default key.
		if(incItemId!=null && incItemId.toString().trim().length()>0){
			incitemIdLoc = incItemId;
		}else{
			incitemIdLoc = "incitemid";	
		}
		if(chargeNum!=null && chargeNum.toString().trim().length()>0){
			chargeNumLoc = chargeNum;
		}else{
			chargeNumLoc = "chargenum";
		}
		if(chargeMoney!=null && chargeMoney.toString().trim().length()>0){
			chargeMoneyLoc = chargeMoney;
		}else{
			chargeMoneyLoc = "chargemoney";
		}

		// No grouping separator and always two decimals with at least one integer digit: 3 becomes
		// "3.00" and 0.5 becomes "0.50".
		DecimalFormat sf = new DecimalFormat("#############0.00");

		
		List lstItemInfo = new ArrayList();
		for (int i = 0; i < collectionDetailList.size(); i++) {
			XMLData tempData = (XMLData)collectionDetailList.get(i);
			// Each detail yields itemcode, itemid and iteminfo; itemid is kept only as a sort key
			// and never appended.
			XMLData xmlItemInfo = new XMLData();
			
			if(tempData.get(incitemIdLoc) == null) {
				return null;
			}
			XMLData xmlItem = getItemInfo(dao,tempData.get(incitemIdLoc).toString());
			if(xmlItem == null) {
				return null;
			}
			String item_code = Util.UIValueToDBValue(xmlItem.get("chr_code"), "");
			if(item_code.equals("")) {
				return null;
			}
			xmlItemInfo.put("itemcode",item_code);
			
			
			if(tempData.get(incitemIdLoc) == null) {
				return null;
			}
			XMLData xmlItem1 = getItemInfo(dao,tempData.get(incitemIdLoc).toString());
			if(xmlItem1 == null) {
				return null;
			}
			String item_id = Util.UIValueToDBValue(xmlItem1.get("chr_id"), "");
			if(item_id.equals("")) {
				return null;
			}
			xmlItemInfo.put("itemid",item_id);
			
			Object chargeNumObj = tempData.get(chargeNumLoc);
			String str_ItemInfo = "";
			// Empty or non-matching values contribute "0.00"; checkIsNum also admits text such as
			// "1,000", which parseDouble rejects, so the catch yields "0.00" too.
			if(chargeNumObj == null || chargeNumObj.toString().equals("") || !checkIsNum(chargeNumObj.toString())) {
				str_ItemInfo = str_ItemInfo + "0.00";
			}else{
				try {
					str_ItemInfo = str_ItemInfo + sf.format(Double.parseDouble(chargeNumObj.toString())).toString(); 
				} catch (NumberFormatException e) {
					str_ItemInfo = str_ItemInfo + "0.00";
				}
			}

			Object chargeMoneyObj= tempData.get(chargeMoneyLoc);
			if(chargeMoneyObj == null || chargeMoneyObj.toString().equals("") || !checkIsNum(chargeMoneyObj.toString())) {
				str_ItemInfo = str_ItemInfo + "0.00";
			}else{
				if(chargeMoneyObj!=null){
					try {
						str_ItemInfo = str_ItemInfo + sf.format(Double.parseDouble(chargeMoneyObj.toString())).toString(); 
					} catch (NumberFormatException e) {
						str_ItemInfo = str_ItemInfo + "0.00";
					}
				}
			}
			// Quantity and amount are joined without a separator, so quantity 2 and amount 15.5
			// give "2.0015.50".
			xmlItemInfo.put("iteminfo",str_ItemInfo);
			lstItemInfo.add(xmlItemInfo);
		}
		Object receiverid = billInfo.get("receiverid");
		
		// The agent bank of the receiver account decides the ordering; with no bank row, bank_code
		// stays "" and state keeps its default "0".
		XMLData xmlBank = getSendBankCode_Collect(dao,Util.UIValueToDBValue(receiverid, ""));
		String bank_code = "";
		String state ="0";//字母模式
		if(!(xmlBank == null) && xmlBank.size()> 0){
			bank_code = (String)xmlBank.get("bank_code");
		}
		List bankdata = getbankVerify();
		if(bankdata != null && bankdata.size()>0){
			for(int i=0;i<bankdata.size();i++){
				XMLData xmlbankInfo = (XMLData)bankdata.get(i);
				// If the same bank code appears several times in BANK_VERIFY, the last entry wins.
				if(xmlbankInfo.get("bank_code").toString().equals(bank_code)){
					state = xmlbankInfo.get("verify_state").toString();
				}
			}
		}

		// State "0" orders details by item code; any other value orders them by item id.
		if(state.equals("0")){
			sortList(lstItemInfo, "itemcode");
		}else{
			sortList(lstItemInfo, "itemid");
		}

		for (int i = 0; i < lstItemInfo.size(); i++) {
			XMLData xmlItemInfo = (XMLData)lstItemInfo.get(i);
			fullCheckCodeSb.append(xmlItemInfo.get("itemcode").toString());
			fullCheckCodeSb.append(xmlItemInfo.get("iteminfo").toString());
		}

		System.out.println("=================================="+"全票面信息校验码为："+fullCheckCodeSb.toString());
		return fullCheckCodeSb.toString(); 
	}
	/**
	 * Removes every occurrence of tag by copying the text between matches, so "ab-cd-e" with "-"
	 * returns "abcde".
	 */
	private static String removeTag(String toSubStr, String tag) {
		StringBuffer returnStrBuf = new StringBuffer();
		int index = 0;
		while(toSubStr.indexOf(tag, index) >= 0) {
			returnStrBuf.append(toSubStr.substring(index, toSubStr.indexOf(tag, index)));
			index = toSubStr.indexOf(tag, index)+tag.length();
		}
		returnStrBuf.append(toSubStr.substring(index, toSubStr.length()));
		

		return returnStrBuf.toString();
	}
	//将值中的单引号转义，用于拼入SQL字符串常量
	private static String quoteLiteral(String value) {
		if (value == null) {
			return null;
		}
		return value.replaceAll("'", "''");
	}
	//验证信息是否都是数字
	private static boolean checkIsNum(String numStr){
		// Accepts any mix of digits, commas and dots, including the empty string and "1.2.3".
		Pattern numP = Pattern.compile("[0-9,.]*");
		
		return numP.matcher(numStr).matches();
	}
	/**
	 * Copies the map with upper-cased keys and drops blank keys; keys that differ only in case
	 * collapse to one entry, and the last one copied wins.
	 */
	private static XMLData dealKeyToUpperCase(XMLData billInfo){
		XMLData retXMLData = new XMLData();
		Set keySet = billInfo.keySet();
		Iterator keyIterator = keySet.iterator();
		while(keyIterator.hasNext()){
			Object keyObj = keyIterator.next();
			if(keyObj != null && keyObj.toString().trim().length()>0){
				retXMLData.put(keyObj.toString().toUpperCase(),billInfo.get(keyObj.toString()));
			}
		}

		return retXMLData;
	}
	/**
	 * 排序（按照列表中的元素field值从小到大排序）
	 * @param lstSort
	 * @param field
	 */
	public static void sortList(List lstSort,String field) {
		int i = 0,j = 0;
		XMLData xmlPrior=null;
		XMLData xmlNext=null;
		String strPrior;
		String strNext;
		int iSort;

		// A null list is left untouched because the loop condition fails immediately.
		for(i=0;lstSort != null && i<lstSort.size();i++){
			iSort = i;
			for(j=i+1;j<lstSort.size();j++){

				xmlPrior = (XMLData)lstSort.get(iSort);
				strPrior = Util.UIValueToDBValue(xmlPrior.get(field),"");

				xmlNext = (XMLData)lstSort.get(j);
				strNext = Util.UIValueToDBValue(xmlNext.get(field),"");

				if(strPrior.compareToIgnoreCase(strNext)>0)
					iSort = j;
			}

			Object oTemp = lstSort.get(iSort);
			lstSort.set(iSort,lstSort.get(i) );
			lstSort.set(i, oTemp);

		}

	}
	/**
	 * 根据收款账户主键，获得其代理银行编码
	 * @param dao
	 * @param account_id
	 * @return
	 */
	private static XMLData getSendBankCode_Collect(GeneralDAO dao, String account_id) {
		try {
			// excbank_code is aliased to bank_code, the key getFullCheckCodeSource reads.
			String sql = "select excbank_code bank_code from vw_untax_receiveraccount where chr_id='"+quoteLiteral(account_id)+"'";
			List result = dao.findBySql(sql);
			if(result.size() <= 0){
				return null;
			}
			
			return (XMLData)result.get(0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	public static List getbankVerify() {
		// BANK_VERIFY is read from the session parameter map as pipe-separated "bank,state" pairs.
		String verify_state = Util.UIValueToDBValue(
				(String) SessionUtil.getParaMap().get("BANK_VERIFY"), "");
		List listdata = new ArrayList();
		// An unset parameter gives an empty list, leaving every bank in item-code ordering.
		if (verify_state.equals("") || verify_state == null) {
			return listdata;
		}

		StringTokenizer sParam = new StringTokenizer(verify_state, "|");
		int length = sParam.countTokens();
		for (int i = 0; i < length; i++) {
			XMLData bankdata = new XMLData();
			String elem = sParam.nextToken();
			// Each token must contain a comma or substring throws; "001,1|002,0" yields two
			// entries, with states "1" and "0".
			String bank = elem.substring(0, elem.indexOf(","));
			String state = elem
					.substring(elem.indexOf(",") + 1, elem.length());
			bankdata.put("bank_code", bank);
			bankdata.put("verify_state", state);
			listdata.add(bankdata);
		}
		return listdata;
	}
}
