/*
 * Turns one XML request from a bank into one XML reply. invoke parses the text with UntaxBankUtil,
 * reads the four-digit dataType from the head and passes the parsed XMLData to the matching
 * private handler. That handler calls the method of the same name on the BS_BankService_BO bean.
 * The handlers that build a reply all use the same order: XML header, a head from
 * getUntaxToBankXMLHead with sender and receiver swapped and a fresh msgId, the header foot, a
 * body, then the footer. The body is either the service's string as returned or one main row built
 * here and rendered by getMain, depending on whether the service string starts with an error
 * marker. invoke returns the reply text under xml and, for a recognised request, the reply code,
 * which is the request code with 24 turned into 14.
 */
package com.milatec.untax.interfacemanage.nbbankservice.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.GlobalPara;
import com.milatec.untax.util.IndexHashMap;
import com.milatec.untax.util.StringUtil;
import com.milatec.untax.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Apart from the two fields set in the constructor, the class keeps no state between calls. Each
 * invoke works only on locals and on the parsed message, and each handler rebuilds its own
 * buffers, rows and lists from scratch.
 */
public class UntaxBankBusiness {
	
	/** 银行业务服务接口 */
	public BS_BankService_BO banserivce;
	/** 报文解析工具类 */
	public UntaxBankUtil serviceUtil;

	/**
	 * Looks up the bank service bean by the registered name UnTax.nbBankService_BO through
	 * SessionUtil and casts it, so a bean of another type fails here with ClassCastException
	 * rather than at the first request. Each instance creates its own UntaxBankUtil, which is used
	 * both to parse the incoming text and to render every part of the reply.
	 */
	public UntaxBankBusiness() {
		this.banserivce = (BS_BankService_BO)SessionUtil.getServerBean("UnTax.nbBankService_BO");
		serviceUtil = new UntaxBankUtil();
	}

	/**
	 * 处理银行发来的报文，按报文头中的业务类型分发处理
	 * 
	 * @param map
	 *            包含xml报文和user_code
	 * @return 包含data_type和返回报文xml
	 * @throws Exception
	 */
	public Map invoke(Map map) throws Exception {
		// result stays null unless one of the branches below assigns it. datatype stays empty when
		// the parse result is null or empty, because the head checks are then skipped. Such input
		// therefore reaches the return with no data_type key and a null xml value.
		String result = null;
		String datatype = "" ;
		// The caller must supply both xml and user_code. Calling toString on a missing entry
		// throws NullPointerException before any parsing starts.
		String sXml = map.get("xml").toString();
		String bank_user = map.get("user_code").toString();
		
		//先将XML报文解析成XMLData
		XMLData xbankData = serviceUtil.ChangeXMLtoXMLData(sXml, "1");
		// A null or empty parse result skips this whole block, so neither the head nor the body is
		// validated and no dataType is read.
		if( null != xbankData && xbankData.size()>0){
			XMLData xmlHead = (XMLData) xbankData.get("head");
			List lstBody = (List)xbankData.get("body");
			// Both parts are required. Every handler builds its reply head from the request head,
			// and most take their keys from the first body entry. A message missing either part is
			// rejected here, before any service method runs.
			if (xmlHead == null || lstBody == null){
				throw new Exception("XML文件格式不对，不能解析为表数据，请检查！");
			}
			//将银行用户放到报文头
			xmlHead.put("user_code", bank_user);
			//根据报文头中的datatype查询对应的处理方法
			datatype = Util.UIValueToDBValue(xmlHead.get("dataType"), ""); 
			// Only an empty dataType is rejected. A non-empty code that matches none of the
			// branches below passes this check and reaches the return with result still null.
			if( datatype.equals("")) throw new Exception("银行发送的消息中缺少报文所对应的业务类型!");
		}
		
		String filePath = (String) SessionUtil.getParaMap().get("untax_exchange_path") + "/utsocket_get/" + DateTimeUtils.getNowStrDate() + "/";
		String fileAdjust = GlobalPara.Exc_Untax_UserCode + "_" + datatype + "_" + getNowTime_NoSeparator();
		
		// returnmap is the value invoke hands back. The matching branch sets data_type, and xml is
		// added after dispatch whether or not a branch matched.
		HashMap returnmap = new HashMap();
		//---业务处理--------
		//获取直连信息
		if( datatype.equals("2401")) {
			result = getStraightInfo(xbankData);
			returnmap.put("data_type", "1401");
		}
		//收缴确认
		if( datatype.equals("2402")) {
			// CollectConfirm and the other confirm or cancel handlers always wrap their reply in a
			// row built here. The lookup handlers instead pass a successful service answer through
			// unchanged.
			result = CollectConfirm(xbankData);
			returnmap.put("data_type", "1402");
		}
		//获取申请信息
		if( datatype.equals("2403")) {
			result = getRequisitionInfo(xbankData);
			returnmap.put("data_type", "1403");
		}
		//申请确认
		if( datatype.equals("2404")) {
			result = RequisitionConfirm(xbankData);
			returnmap.put("data_type", "1404");
		}
		//更新确认
		if( datatype.equals("2405")) {
			result = RenewConfirm(xbankData);
			returnmap.put("data_type", "1405");
		}
		//辅助信息确认
		if( datatype.equals("2406")) {
			result = AssistConfirm(xbankData);
			returnmap.put("data_type", "1406");
		}
		//票据打印
		if( datatype.equals("2407")) {
			result = BillPrint(xbankData);
			returnmap.put("data_type", "1407");
		}
		//票据作废
		if( datatype.equals("2408")) {
			result = BillErase(xbankData);
			returnmap.put("data_type", "1408");
		}
		//撤销缴款
		if( datatype.equals("2409")) {
			result = CancelPayee(xbankData);
			returnmap.put("data_type", "1409");
		}
		//下载作废信息
		if( datatype.equals("2410")) {
			result = getDownloadEraserInfo(xbankData);
			returnmap.put("data_type", "1410");
		}
		//撤销无来源款项
		if( datatype.equals("2411")) {
			result = CancelNosource(xbankData);
			returnmap.put("data_type", "1411");
		}
		//获取补充信息
		if( datatype.equals("2412")) {
			result = getSupplyInfo(xbankData);
			returnmap.put("data_type", "1412");
		}
		//补充确认
		if( datatype.equals("2413")) {
			result = SupplyConfirm(xbankData);
			returnmap.put("data_type", "1413");
		}
		//撤销补充
		if( datatype.equals("2414")) {
			result = CancelSupply(xbankData);
			returnmap.put("data_type", "1414");
		}
		//获取银行票据信息
		if( datatype.equals("2415")) {
			result = getBankBillInfo(xbankData);
			returnmap.put("data_type", "1415");
		}
		//撤销银行票据
		if( datatype.equals("2416")) {
			result = CancelBankBill(xbankData);
			returnmap.put("data_type", "1416");
		}
		
		
		//收缴核对
		if( datatype.equals("2425")) {
			// CheckCollect has three outcomes rather than two: an error row for a 1425 answer, an
			// echo row when the service answer starts with OK, or the service text itself for
			// anything else.
			result = CheckCollect(xbankData);
			returnmap.put("data_type", "1425");
		}
		//撤销收缴核对
		if( datatype.equals("2426")) {
			result = cancelCheckCollect(xbankData);
			returnmap.put("data_type", "1426");
		}
		
		//获取单位信息
		if( datatype.equals("2431")) {
			// Of the lookup branches from 2431 to 2438, 2431 and 2432 detect failure by the reply
			// code as a prefix. 2433 to 2436 and 2438 instead look for the service method's own
			// name at the start of the answer.
			result = getIenInfo(xbankData);
			returnmap.put("data_type", "1431");
		}
		//获取票据类型信息
		if( datatype.equals("2432")) {
			result = getBilltypeInfo(xbankData);
			returnmap.put("data_type", "1432");
		}
		//获取项目信息
		if( datatype.equals("2433")) {
			result = getPmInfo(xbankData);
			returnmap.put("data_type", "1433");
		}
		//获取收款人信息
		if( datatype.equals("2434")) {
			result = getReceiverInfo(xbankData);
			returnmap.put("data_type", "1434");
		}
		//获取in_bis信息
		if( datatype.equals("2435")) {
			result = getIn_bisInfo(xbankData);
			returnmap.put("data_type", "1435");
		}
		//获取委托单位信息
		if( datatype.equals("2436")) {
			result = getConsign_ienInfo(xbankData);
			returnmap.put("data_type", "1436");
		}
		//获取updown信息
		if( datatype.equals("2437")) {
			result = getUpdownInfo(xbankData);
			returnmap.put("data_type", "1437");
		}
		//票号是否可用
		if( datatype.equals("2438")) {
			result = BillnoCanUse(xbankData);
			returnmap.put("data_type", "1438");
		}
		
		//批量获取直连信息
		if( datatype.equals("2439")) {
			// The batch and single direct-connection requests share the same reply handling. The
			// only difference is the service method called and the reply code, 1439, tested as the
			// error prefix.
			result = getBatchStraightInfo(xbankData);
			returnmap.put("data_type", "1439");
		}
		//直连信息确认
		if( datatype.equals("2440")) {
			result = getconfirmStraightInfo(xbankData);
			returnmap.put("data_type", "1440");
		}
		
		String sendfilePath = (String) SessionUtil.getParaMap().get("untax_exchange_path") + "/utsocket_send/" + DateTimeUtils.getNowStrDate() + "/";
		datatype = StringUtil.replace(datatype, "24", "14");
		String sendfileAdjust = GlobalPara.Exc_Untax_UserCode + "_" + datatype + "_" + getNowTime_NoSeparator();
		
		//返回给服务器端
		returnmap.put("xml", result);
		
		// Returns a new HashMap on every call. The xml key is always present, possibly with a null
		// value, and data_type is present only when a branch matched.
		return returnmap;
	}

	/**
	 * 获取直连信息
	 * @param xbankData 银行报文数据
	 * @return 返回给银行的XML报文
	 * @throws Exception
	 */
	private String getStraightInfo(XMLData xbankData) throws Exception {
		//--------------拼接响应的XML消息------------------------//
		//返回的XML消息起始行
		XMLData xmlHead = (XMLData) xbankData.get("head");
		// The three origin fields are read from the request head before the service runs because
		// only the error row uses them. They are echoed under ori_datatype_code, ori_send_orgcode
		// and ori_entrust_date so the bank can see which request the failure belongs to.
		String ori_datatype_code = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
		String ori_send_orgcode = Util.UIValueToDBValue(xmlHead.get("src"), "");
		String ori_entrust_date = Util.UIValueToDBValue(xmlHead.get("workDate"), "");
		StringBuffer sbResult = new StringBuffer();
		// The head part of the reply is written before the service is called, so it never depends
		// on the service outcome. If banserivce throws, the partly built buffer is dropped and the
		// exception propagates out of invoke.
		sbResult.append(serviceUtil.getXMLHeader());
		Map headbody = getUntaxToBankXMLHead(xbankData);
		//返回的XML消息报文头
		sbResult.append(serviceUtil.getHeadContent(headbody));
		//返回的XML消息起始行附加

		sbResult.append(serviceUtil.getXMLHeaderFoot());
		
		//----------业务处理----------------------------------//
		String result = banserivce.getStraightInfo(xbankData);
		
		//------------拼接报文的XML消息ROW信息---------------------------//
		if( result.startsWith("1401")) {
			// Reaching here means the service answer began with the reply code 1401, which this
			// handler treats as a failure written as code|message. The body then becomes one main
			// row instead of the service text. For example, "1401|no record" gives result 1401 and
			// add_word "no record". A null answer would already have thrown NullPointerException
			// at the prefix test.
			List errData = new ArrayList();
			XMLData rowdata = new XMLData();
			XMLData maindata = new XMLData();
			rowdata.put("ori_datatype_code", ori_datatype_code);
			rowdata.put("ori_send_orgcode", ori_send_orgcode);
			rowdata.put("ori_entrust_date", ori_entrust_date);
			// The error string must contain a | so that index 1 exists. The first part becomes
			// result and the second becomes add_word, and anything after a second | is not copied.
			String[] spresult = StringUtil.split(result, "|");
			rowdata.put("result", spresult[0]);
			rowdata.put("add_word", spresult[1]);
			// getMain takes a list of XMLData, each holding its row under the key main. Here the
			// list has exactly one entry, and its rendering replaces the service text as the body.
			maindata.put("main", rowdata);
			errData.add(maindata);
			result = serviceUtil.getMain(errData);
		}
		// Answers that do not start with 1401 are appended exactly as returned, with no wrapping
		// or escaping done in this method.
		sbResult.append(result);
		
		//返回的XML消息结束行
		sbResult.append(serviceUtil.getXMLFooter());

		return sbResult.toString();
	}
	
	/**
	 * 收缴确认
	 * @param xbankData 银行报文数据
	 * @return 返回给银行的XML报文
	 * @throws Exception
	 */
	private String CollectConfirm(XMLData xbankData) throws Exception {
		//--------------拼接响应的XML消息------------------------//
		//返回的XML消息起始行
		XMLData xmlHead = (XMLData) xbankData.get("head");
		// Only the first body entry is read. An empty body list throws IndexOutOfBoundsException,
		// and an entry without main makes the main.get calls below throw NullPointerException, all
		// before any service call.
		List lstBody = (List)xbankData.get("body");
		XMLData xmlBody= (XMLData) lstBody.get(0);
		XMLData main = (XMLData)xmlBody.get("main");
		String ori_datatype_code = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
		String ori_send_orgcode = Util.UIValueToDBValue(xmlHead.get("src"), "");
		String ori_entrust_date = Util.UIValueToDBValue(xmlHead.get("workDate"), "");
		// These request keys are captured before the service call so the success row can echo them
		// back to the bank unchanged.
		String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
		String billtype_id = Util.UIValueToDBValue(main.get("billtype_id"), "");
		String bill_no = Util.UIValueToDBValue(main.get("bill_no"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(serviceUtil.getXMLHeader());
		Map headbody = getUntaxToBankXMLHead(xbankData);
		//返回的XML消息报文头
		sbResult.append(serviceUtil.getHeadContent(headbody));
		//返回的XML消息起始行附加

		sbResult.append(serviceUtil.getXMLHeaderFoot());
		
		//----------业务处理----------------------------------//
		String result = banserivce.CollectConfirm(xbankData);
		
		//------------拼接报文的XML消息ROW信息---------------------------//
		List errData = new ArrayList();
		// This handler always builds a row. The row is an error row when the answer starts with
		// 1402, and otherwise a success row echoing chr_id, billtype_id, bill_no and set_year with
		// succ_code OK. On success the service's own answer text is discarded and never reaches
		// the bank.
		XMLData rowdata = new XMLData();
		XMLData maindata = new XMLData();
		if( result.startsWith("1402")) {
			rowdata.put("ori_datatype_code", ori_datatype_code);
			rowdata.put("ori_send_orgcode", ori_send_orgcode);
			rowdata.put("ori_entrust_date", ori_entrust_date);
			String[] spresult = StringUtil.split(result, "|");
			rowdata.put("result", spresult[0]);
			rowdata.put("add_word", spresult[1]);
		}
		else {
			rowdata.put("chr_id", chr_id);
			rowdata.put("billtype_id", billtype_id);
			rowdata.put("bill_no", bill_no);
			rowdata.put("set_year", set_year);
			// succ_code is the literal OK for any service answer that does not start with 1402,
			// including an empty string.
			rowdata.put("succ_code", "OK");
		}
		maindata.put("main", rowdata);
		errData.add(maindata);
		result = serviceUtil.getMain(errData);
		
		sbResult.append(result);
		//返回的XML消息结束行
		sbResult.append(serviceUtil.getXMLFooter());

		return sbResult.toString();
	}
	
	/**
	 * 获取申请信息
	 * @param xbankData 银行报文数据
	 * @return 返回给银行的XML报文
	 * @throws Exception
	 */
	private String getRequisitionInfo(XMLData xbankData) throws Exception {
		//--------------拼接响应的XML消息------------------------//
		//返回的XML消息起始行
		XMLData xmlHead = (XMLData) xbankData.get("head");
		String ori_datatype_code = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
		String ori_send_orgcode = Util.UIValueToDBValue(xmlHead.get("src"), "");
		String ori_entrust_date = Util.UIValueToDBValue(xmlHead.get("workDate"), "");
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(serviceUtil.getXMLHeader());
		Map headbody = getUntaxToBankXMLHead(xbankData);
		//返回的XML消息报文头
		sbResult.append(serviceUtil.getHeadContent(headbody));
		//返回的XML消息起始行附加

		sbResult.append(serviceUtil.getXMLHeaderFoot());
		
		//----------业务处理----------------------------------//
		String result = banserivce.getRequisitionInfo(xbankData);
		
		//------------拼接报文的XML消息ROW信息---------------------------//
		if( result.startsWith("1403")) {
			List errData = new ArrayList();
			XMLData rowdata = new XMLData();
			XMLData maindata = new XMLData();
			rowdata.put("ori_datatype_code", ori_datatype_code);
			rowdata.put("ori_send_orgcode", ori_send_orgcode);
			rowdata.put("ori_entrust_date", ori_entrust_date);
			String[] spresult = StringUtil.split(result, "|");
			rowdata.put("result", spresult[0]);
			rowdata.put("add_word", spresult[1]);
			maindata.put("main", rowdata);
			errData.add(maindata);
			result = serviceUtil.getMain(errData);
		}
		sbResult.append(result);
		
		//返回的XML消息结束行
		sbResult.append(serviceUtil.getXMLFooter());

		return sbResult.toString();
	}

	/**
	 * 申请确认
	 * @param xbankData 银行报文数据
	 * @return 返回给银行的XML报文
	 * @throws Exception
	 */
	private String RequisitionConfirm(XMLData xbankData) throws Exception {
		// Follows the same pattern as CollectConfirm but keys the record by billtype_code instead
		// of billtype_id. It also carries the extra req_ pair, so six request fields are echoed on
		// success.
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List)xbankData.get("body");
		XMLData xmlBody= (XMLData) lstBody.get(0);
		XMLData main = (XMLData)xmlBody.get("main");
		String ori_datatype_code = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
		String ori_send_orgcode = Util.UIValueToDBValue(xmlHead.get("src"), "");
		String ori_entrust_date = Util.UIValueToDBValue(xmlHead.get("workDate"), "");
		String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
		String billtype_code = Util.UIValueToDBValue(main.get("billtype_code"), "");
		String bill_no = Util.UIValueToDBValue(main.get("bill_no"), "");
		// req_billtype_code and req_bill_no are kept next to billtype_code and bill_no, so a
		// success row returns both pairs side by side.
		String req_billtype_code = Util.UIValueToDBValue(main.get("req_billtype_code"), "");
		String req_bill_no = Util.UIValueToDBValue(main.get("req_bill_no"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(serviceUtil.getXMLHeader());
		Map headbody = getUntaxToBankXMLHead(xbankData);
		sbResult.append(serviceUtil.getHeadContent(headbody));
		sbResult.append(serviceUtil.getXMLHeaderFoot());
		// Only a 1404 prefix is examined, and it selects the error row. Any other answer is thrown
		// away once the success row has been chosen.
		String result = banserivce.RequisitionConfirm(xbankData);
		List errData = new ArrayList();
		XMLData rowdata = new XMLData();
		XMLData maindata = new XMLData();
		if( result.startsWith("1404")) {
			rowdata.put("ori_datatype_code", ori_datatype_code);
			rowdata.put("ori_send_orgcode", ori_send_orgcode);
			rowdata.put("ori_entrust_date", ori_entrust_date);
			String[] spresult = StringUtil.split(result, "|");
			rowdata.put("result", spresult[0]);
			rowdata.put("add_word", spresult[1]);
		}
		else {
			// The success row is built purely from the request: six echoed fields plus succ_code
			// OK.
			rowdata.put("chr_id", chr_id);
			rowdata.put("billtype_code", billtype_code);
			rowdata.put("bill_no", bill_no);
			rowdata.put("req_billtype_code", req_billtype_code);
			rowdata.put("req_bill_no", req_bill_no);
			rowdata.put("set_year", set_year);
			rowdata.put("succ_code", "OK");
		}
		maindata.put("main", rowdata);
		errData.add(maindata);
		result = serviceUtil.getMain(errData);
		sbResult.append(result);
		sbResult.append(serviceUtil.getXMLFooter());
		return sbResult.toString();
	}

	/**
	 * 获取补充信息
	 * @param xbankData 银行报文数据
	 * @return 返回给银行的XML报文
	 * @throws Exception
	 */
	private String getSupplyInfo(XMLData xbankData) throws Exception {
		//--------------拼接响应的XML消息------------------------//
		//返回的XML消息起始行
		List lstBody = (List)xbankData.get("body");
		// currdate and set_year are the only request fields kept, and they serve only to label an
		// error row. A successful answer goes into the body untouched.
		XMLData xmlBody= (XMLData) lstBody.get(0);
		XMLData main = (XMLData)xmlBody.get("main");
		String currdate = Util.UIValueToDBValue(main.get("currdate"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(serviceUtil.getXMLHeader());
		Map headbody = getUntaxToBankXMLHead(xbankData);
		//返回的XML消息报文头
		sbResult.append(serviceUtil.getHeadContent(headbody));
		//返回的XML消息起始行附加

		sbResult.append(serviceUtil.getXMLHeaderFoot());
		
		//----------业务处理----------------------------------//
		String result = banserivce.getSupplyInfo(xbankData);
		
		//------------拼接报文的XML消息ROW信息---------------------------//
		if( result.startsWith("getSupplyInfo")) {
			// Failure here is signalled by the answer starting with the text getSupplyInfo, not by
			// a reply code. The whole answer is stored under err_code without splitting; for
			// example, "getSupplyInfo: none found" is stored as it stands, next to currdate and
			// set_year.
			List errData = new ArrayList();
			XMLData rowdata = new XMLData();
			XMLData maindata = new XMLData();
			rowdata.put("currdate", currdate);
			rowdata.put("set_year", set_year);
			rowdata.put("err_code", result);
			maindata.put("main", rowdata);
			errData.add(maindata);
			result = serviceUtil.getMain(errData);
		}
		sbResult.append(result);
		
		//返回的XML消息结束行
		sbResult.append(serviceUtil.getXMLFooter());

		return sbResult.toString();
	}

	/**
	 * 补充确认
	 * @param xbankData 银行报文数据
	 * @return 返回给银行的XML报文
	 * @throws Exception
	 */
	private String SupplyConfirm(XMLData xbankData) throws Exception {
		return null;
	}


	/**
	 * 获取单位信息
	 * @param xbankData 银行报文数据
	 * @return 返回给银行的XML报文
	 * @throws Exception
	 */
	private String getIenInfo(XMLData xbankData) throws Exception {
		//--------------拼接响应的XML消息------------------------//
		//返回的XML消息起始行
		XMLData xmlHead = (XMLData) xbankData.get("head");		
		// Only ien_code is taken from the body. The error row's set_year comes from the server's
		// untax_curryear parameter rather than from anything the bank sent.
		List lstBody = (List)xbankData.get("body");
		XMLData xmlBody= (XMLData) lstBody.get(0);
		XMLData main = (XMLData)xmlBody.get("main");
		String ien_code = Util.UIValueToDBValue(main.get("ien_code"), "");
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(serviceUtil.getXMLHeader());
		Map headbody = getUntaxToBankXMLHead(xbankData);
		//返回的XML消息报文头
		sbResult.append(serviceUtil.getHeadContent(headbody));
		//返回的XML消息起始行附加

		sbResult.append(serviceUtil.getXMLHeaderFoot());
		
		//----------业务处理----------------------------------//
		String result = banserivce.getIenInfo(xbankData);
		
		//------------拼接报文的XML消息ROW信息---------------------------//
		if( result.startsWith("1431")) {
			// A 1431 prefix marks failure. Unlike getStraightInfo, the answer is not split on |:
			// the full text goes into err_code, and no origin fields are added.
			List errData = new ArrayList();
			XMLData rowdata = new XMLData();
			XMLData maindata = new XMLData();
			rowdata.put("ien_code", ien_code);
			// set_year is read from SessionUtil.getParaMap() at reply time. Two requests sent for
			// different years therefore get the same set_year in their error rows.
			rowdata.put("set_year", SessionUtil.getParaMap().get("untax_curryear"));
			rowdata.put("err_code",result);
			maindata.put("main", rowdata);
			errData.add(maindata);
			result = serviceUtil.getMain(errData);
		}
		sbResult.append(result);
		
		//返回的XML消息结束行
		sbResult.append(serviceUtil.getXMLFooter());

		return sbResult.toString();
	}

	/**
	 * 获取票据类型信息
	 * @param xbankData 银行报文数据
	 * @return 返回给银行的XML报文
	 * @throws Exception
	 */
	private String getBilltypeInfo(XMLData xbankData) throws Exception {
		//--------------拼接响应的XML消息------------------------//
		//返回的XML消息起始行
		List lstBody = (List)xbankData.get("body");
		// Four request keys are captured up front so that an error row identifies the unit, the
		// consigning unit, the bill type and the year that were asked about.
		XMLData xmlBody= (XMLData) lstBody.get(0);
		XMLData main = (XMLData)xmlBody.get("main");
		String ien_code = Util.UIValueToDBValue(main.get("ien_code"), "");
		String consign_ien_code = Util.UIValueToDBValue(main.get("consign_ien_code"), "");
		String billtype_code = Util.UIValueToDBValue(main.get("billtype_code"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(serviceUtil.getXMLHeader());
		Map headbody = getUntaxToBankXMLHead(xbankData);
		//返回的XML消息报文头
		sbResult.append(serviceUtil.getHeadContent(headbody));
		//返回的XML消息起始行附加

		sbResult.append(serviceUtil.getXMLHeaderFoot());
		
		//----------业务处理----------------------------------//
		String result = banserivce.getBilltypeInfo(xbankData);
		
		//------------拼接报文的XML消息ROW信息---------------------------//
		if( result.startsWith("1432")) {
			// A 1432 prefix marks failure, and the unsplit answer is stored as err_code beside the
			// four echoed keys. Any other answer becomes the body as returned.
			List errData = new ArrayList();
			XMLData rowdata = new XMLData();
			XMLData maindata = new XMLData();
			rowdata.put("ien_code", ien_code);
			rowdata.put("consign_ien_code", consign_ien_code);
			rowdata.put("billtype_code", billtype_code);
			rowdata.put("set_year", set_year);
			rowdata.put("err_code", result);
			maindata.put("main", rowdata);
			errData.add(maindata);
			result = serviceUtil.getMain(errData);
		}
		sbResult.append(result);
		
		//返回的XML消息结束行
		sbResult.append(serviceUtil.getXMLFooter());

		return sbResult.toString();
	}

	/**
	 * 获取项目信息
	 * @param xbankData 银行报文数据
	 * @return 返回给银行的XML报文
	 * @throws Exception
	 */
	private String getPmInfo(XMLData xbankData) throws Exception {
		//--------------拼接响应的XML消息------------------------//
		//返回的XML消息起始行
		List lstBody = (List)xbankData.get("body");
		XMLData xmlBody= (XMLData) lstBody.get(0);
		XMLData main = (XMLData)xmlBody.get("main");
		// pm_code and set_year are the only body fields needed, because they are the only ones
		// written into an error row.
		String pm_code = Util.UIValueToDBValue(main.get("pm_code"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(serviceUtil.getXMLHeader());
		Map headbody = getUntaxToBankXMLHead(xbankData);
		//返回的XML消息报文头
		sbResult.append(serviceUtil.getHeadContent(headbody));
		//返回的XML消息起始行附加

		sbResult.append(serviceUtil.getXMLHeaderFoot());
		
		//----------业务处理----------------------------------//
		String result = banserivce.getPmInfo(xbankData);
		
		//------------拼接报文的XML消息ROW信息---------------------------//
		if( result.startsWith("getPmInfo")) {
			// Failure is recognised by the prefix getPmInfo. The row carries pm_code, set_year and
			// the full answer as err_code, so the bank receives the service's text verbatim inside
			// the row.
			List errData = new ArrayList();
			XMLData rowdata = new XMLData();
			XMLData maindata = new XMLData();
			rowdata.put("pm_code", pm_code);
			rowdata.put("set_year", set_year);
			rowdata.put("err_code", result);
			maindata.put("main", rowdata);
			errData.add(maindata);
			result = serviceUtil.getMain(errData);
		}
		sbResult.append(result);
		
		//返回的XML消息结束行
		sbResult.append(serviceUtil.getXMLFooter());

		return sbResult.toString();
	}

	/**
	 * 获取收款人信息
	 * @param xbankData 银行报文数据
	 * @return 返回给银行的XML报文
	 * @throws Exception
	 */
	private String getReceiverInfo(XMLData xbankData) throws Exception {
		//--------------拼接响应的XML消息------------------------//
		//返回的XML消息起始行
		List lstBody = (List)xbankData.get("body");
		XMLData xmlBody= (XMLData) lstBody.get(0);
		XMLData main = (XMLData)xmlBody.get("main");
		// The four request fields read here label the error row. The service reads the same
		// request itself through xbankData.
		String ien_code = Util.UIValueToDBValue(main.get("ien_code"), "");
		String consign_ien_code = Util.UIValueToDBValue(main.get("consign_ien_code"), "");
		String receiveraccount = Util.UIValueToDBValue(main.get("receiveraccount"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(serviceUtil.getXMLHeader());
		Map headbody = getUntaxToBankXMLHead(xbankData);
		//返回的XML消息报文头
		sbResult.append(serviceUtil.getHeadContent(headbody));
		//返回的XML消息起始行附加

		sbResult.append(serviceUtil.getXMLHeaderFoot());
		
		//----------业务处理----------------------------------//
		String result = banserivce.getReceiverInfo(xbankData);
		
		//------------拼接报文的XML消息ROW信息---------------------------//
		if( result.startsWith("getReceiverInfo")) {
			// A getReceiverInfo prefix marks failure. The error row holds ien_code,
			// consign_ien_code, receiveraccount and set_year, plus the whole answer under
			// err_code.
			List errData = new ArrayList();
			XMLData rowdata = new XMLData();
			XMLData maindata = new XMLData();
			rowdata.put("ien_code", ien_code);
			rowdata.put("consign_ien_code", consign_ien_code);
			rowdata.put("receiveraccount", receiveraccount);
			rowdata.put("set_year", set_year);
			rowdata.put("err_code", result);
			maindata.put("main", rowdata);
			errData.add(maindata);
			result = serviceUtil.getMain(errData);
		}
		sbResult.append(result);
		
		//返回的XML消息结束行
		sbResult.append(serviceUtil.getXMLFooter());

		return sbResult.toString();
	}

	/**
	 * 获取in_bis信息
	 * @param xbankData 银行报文数据
	 * @return 返回给银行的XML报文
	 * @throws Exception
	 */
	private String getIn_bisInfo(XMLData xbankData) throws Exception {
		//--------------拼接响应的XML消息------------------------//
		//返回的XML消息起始行
		List lstBody = (List)xbankData.get("body");
		XMLData xmlBody= (XMLData) lstBody.get(0);
		XMLData main = (XMLData)xmlBody.get("main");
		// in_bis_code is read in addition to the receiver lookup keys, giving five fields to echo
		// if the lookup fails.
		String ien_code = Util.UIValueToDBValue(main.get("ien_code"), "");
		String consign_ien_code = Util.UIValueToDBValue(main.get("consign_ien_code"), "");
		String receiveraccount = Util.UIValueToDBValue(main.get("receiveraccount"), "");
		String in_bis_code = Util.UIValueToDBValue(main.get("in_bis_code"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(serviceUtil.getXMLHeader());
		Map headbody = getUntaxToBankXMLHead(xbankData);
		//返回的XML消息报文头
		sbResult.append(serviceUtil.getHeadContent(headbody));
		//返回的XML消息起始行附加

		sbResult.append(serviceUtil.getXMLHeaderFoot());
		
		//----------业务处理----------------------------------//
		String result = banserivce.getIn_bisInfo(xbankData);
		
		//------------拼接报文的XML消息ROW信息---------------------------//
		if( result.startsWith("getIn_bisInfo")) {
			// A getIn_bisInfo prefix selects the error row, with all five request fields and the
			// complete answer. Other answers pass through to the body unchanged.
			List errData = new ArrayList();
			XMLData rowdata = new XMLData();
			XMLData maindata = new XMLData();
			rowdata.put("ien_code", ien_code);
			rowdata.put("consign_ien_code", consign_ien_code);
			rowdata.put("receiveraccount", receiveraccount);
			rowdata.put("in_bis_code", in_bis_code);
			rowdata.put("set_year", set_year);
			rowdata.put("err_code", result);
			maindata.put("main", rowdata);
			errData.add(maindata);
			result = serviceUtil.getMain(errData);
		}
		sbResult.append(result);
		
		//返回的XML消息结束行
		sbResult.append(serviceUtil.getXMLFooter());

		return sbResult.toString();
	}

	/**
	 * 获取委托单位信息
	 * @param xbankData 银行报文数据
	 * @return 返回给银行的XML报文
	 * @throws Exception
	 */
	private String getConsign_ienInfo(XMLData xbankData) throws Exception {
		//--------------拼接响应的XML消息------------------------//
		//返回的XML消息起始行
		List lstBody = (List)xbankData.get("body");
		XMLData xmlBody= (XMLData) lstBody.get(0);
		XMLData main = (XMLData)xmlBody.get("main");
		// Only the unit, consigning unit and year are read, since the error row needs nothing
		// else.
		String ien_code = Util.UIValueToDBValue(main.get("ien_code"), "");
		String consign_ien_code = Util.UIValueToDBValue(main.get("consign_ien_code"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(serviceUtil.getXMLHeader());
		Map headbody = getUntaxToBankXMLHead(xbankData);
		//返回的XML消息报文头
		sbResult.append(serviceUtil.getHeadContent(headbody));
		//返回的XML消息起始行附加

		sbResult.append(serviceUtil.getXMLHeaderFoot());
		
		//----------业务处理----------------------------------//
		String result = banserivce.getConsign_ienInfo(xbankData);
		
		//------------拼接报文的XML消息ROW信息---------------------------//
		if( result.startsWith("getConsign_ienInfo")) {
			// A getConsign_ienInfo prefix marks failure. As with the other name-prefixed lookups,
			// the message is not split, so err_code holds the entire answer.
			List errData = new ArrayList();
			XMLData rowdata = new XMLData();
			XMLData maindata = new XMLData();
			rowdata.put("ien_code", ien_code);
			rowdata.put("consign_ien_code", consign_ien_code);
			rowdata.put("set_year", set_year);
			rowdata.put("err_code", result);
			maindata.put("main", rowdata);
			errData.add(maindata);
			result = serviceUtil.getMain(errData);
		}
		sbResult.append(result);
		
		//返回的XML消息结束行
		sbResult.append(serviceUtil.getXMLFooter());

		return sbResult.toString();
	}


	/**
	 * 获取updown信息
	 * @param xbankData 银行报文数据
	 * @return 返回给银行的XML报文
	 * @throws Exception
	 */
	private String getUpdownInfo(XMLData xbankData) throws Exception {
		return null;
	}

	/**
	 * 校验票号是否可用
	 * @param xbankData 银行报文数据
	 * @return 返回给银行的XML报文
	 * @throws Exception
	 */
	private String BillnoCanUse(XMLData xbankData) throws Exception {
		//--------------拼接响应的XML消息------------------------//
		//返回的XML消息起始行
		List lstBody = (List)xbankData.get("body");
		XMLData xmlBody= (XMLData) lstBody.get(0);
		XMLData main = (XMLData)xmlBody.get("main");
		// The bill's unit, type, number and year are captured before the check so a failed check
		// can be reported against exactly the bill that was asked about.
		String bill_ien_code = Util.UIValueToDBValue(main.get("bill_ien_code"), "");
		String billtype_code = Util.UIValueToDBValue(main.get("billtype_code"), "");
		String bill_no = Util.UIValueToDBValue(main.get("bill_no"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(serviceUtil.getXMLHeader());
		Map headbody = getUntaxToBankXMLHead(xbankData);
		//返回的XML消息报文头
		sbResult.append(serviceUtil.getHeadContent(headbody));
		//返回的XML消息起始行附加

		sbResult.append(serviceUtil.getXMLHeaderFoot());
		
		//----------业务处理----------------------------------//
		String result = banserivce.BillnoCanUse(xbankData);
		
		//------------拼接报文的XML消息ROW信息---------------------------//
		if( result.startsWith("BillnoCanUse")) {
			// A BillnoCanUse prefix means the check failed, and the row returns the four bill
			// fields with the answer as err_code. Any other answer is taken as the reply body
			// unchanged.
			List errData = new ArrayList();
			XMLData rowdata = new XMLData();
			XMLData maindata = new XMLData();
			rowdata.put("bill_ien_code", bill_ien_code);
			rowdata.put("billtype_code", billtype_code);
			rowdata.put("bill_no", bill_no);
			rowdata.put("set_year", set_year);
			rowdata.put("err_code", result);
			maindata.put("main", rowdata);
			errData.add(maindata);
			result = serviceUtil.getMain(errData);
		}
		sbResult.append(result);
		
		//返回的XML消息结束行
		sbResult.append(serviceUtil.getXMLFooter());

		return sbResult.toString();
	}

	
	/**
	 * 批量获取直连信息
	 * @param xbankData 银行报文数据
	 * @return 返回给银行的XML报文
	 * @throws Exception
	 */
	private String getBatchStraightInfo(XMLData xbankData) throws Exception {
		//--------------拼接响应的XML消息------------------------//
		//返回的XML消息起始行
		XMLData xmlHead = (XMLData) xbankData.get("head");
		// Same origin-field capture as getStraightInfo. A batch request is still answered with a
		// single main row when it fails.
		String ori_datatype_code = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
		String ori_send_orgcode = Util.UIValueToDBValue(xmlHead.get("src"), "");
		String ori_entrust_date = Util.UIValueToDBValue(xmlHead.get("workDate"), "");
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(serviceUtil.getXMLHeader());
		Map headbody = getUntaxToBankXMLHead(xbankData);
		//返回的XML消息报文头
		sbResult.append(serviceUtil.getHeadContent(headbody));
		//返回的XML消息起始行附加

		sbResult.append(serviceUtil.getXMLHeaderFoot());
		
		//----------业务处理----------------------------------//
		String result = banserivce.getBatchStraightInfo(xbankData);
		
		//------------拼接报文的XML消息ROW信息---------------------------//
		if( result.startsWith("1439")) {
			// A 1439 prefix selects the error row, built from the split code and message. The
			// batch result itself is appended unchanged when there is no such prefix.
			List errData = new ArrayList();
			XMLData rowdata = new XMLData();
			XMLData maindata = new XMLData();
			rowdata.put("ori_datatype_code", ori_datatype_code);
			rowdata.put("ori_send_orgcode", ori_send_orgcode);
			rowdata.put("ori_entrust_date", ori_entrust_date);
			String[] spresult = StringUtil.split(result, "|");
			rowdata.put("result", spresult[0]);
			rowdata.put("add_word", spresult[1]);
			maindata.put("main", rowdata);
			errData.add(maindata);
			result = serviceUtil.getMain(errData);
		}
		sbResult.append(result);
		
		//返回的XML消息结束行
		sbResult.append(serviceUtil.getXMLFooter());

		return sbResult.toString();
	}
	
	
	/**
	 * 直连信息确认
	 * @param xbankData 银行报文数据
	 * @return 返回给银行的XML报文
	 * @throws Exception
	 */
	private String getconfirmStraightInfo(XMLData xbankData) throws Exception {
		//--------------拼接响应的XML消息------------------------//
		//返回的XML消息起始行
		XMLData xmlHead = (XMLData) xbankData.get("head");
		String ori_datatype_code = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
		String ori_send_orgcode = Util.UIValueToDBValue(xmlHead.get("src"), "");
		String ori_entrust_date = Util.UIValueToDBValue(xmlHead.get("workDate"), "");
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(serviceUtil.getXMLHeader());
		Map headbody = getUntaxToBankXMLHead(xbankData);
		//返回的XML消息报文头
		sbResult.append(serviceUtil.getHeadContent(headbody));
		//返回的XML消息起始行附加

		sbResult.append(serviceUtil.getXMLHeaderFoot());
		
		//----------业务处理----------------------------------//
		XMLData rowdata = new XMLData();
		XMLData maindata = new XMLData();
		List errData = new ArrayList();
		// Only the 1440 prefix is examined. On success the service text is discarded and replaced
		// by a row containing just succ_code OK.
		String result = banserivce.getconfirmStraightInfo(xbankData);
		// For example, "1440|not found" yields result 1440 and add_word "not found" alongside the
		// three origin fields from the request head.
		if( result.startsWith("1440")) {
			rowdata.put("ori_datatype_code", ori_datatype_code);
			rowdata.put("ori_send_orgcode", ori_send_orgcode);
			rowdata.put("ori_entrust_date", ori_entrust_date);
			String[] spresult = StringUtil.split(result, "|");
			rowdata.put("result", spresult[0]);
			rowdata.put("add_word", spresult[1]);
		}
		else {
			// The success row here echoes no request field, unlike the other confirm handlers. The
			// bank receives only succ_code OK under main.
			rowdata.put("succ_code", "OK");
		}
		maindata.put("main", rowdata);
		errData.add(maindata);
		result = serviceUtil.getMain(errData);
		sbResult.append(result);
		
		//返回的XML消息结束行
		sbResult.append(serviceUtil.getXMLFooter());

		return sbResult.toString();
	}
	

	/**
	 * 下载作废信息
	 * @param xbankData 银行报文数据
	 * @return 返回给银行的XML报文
	 * @throws Exception
	 */
	private String getDownloadEraserInfo(XMLData xbankData) throws Exception {
		//--------------拼接响应的XML消息------------------------//
		//返回的XML消息起始行
		XMLData xmlHead = (XMLData) xbankData.get("head");
		// The origin fields from the head label a failed download. The body is not read here, so a
		// request without body entries still reaches the service.
		String ori_datatype_code = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
		String ori_send_orgcode = Util.UIValueToDBValue(xmlHead.get("src"), "");
		String ori_entrust_date = Util.UIValueToDBValue(xmlHead.get("workDate"), "");
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(serviceUtil.getXMLHeader());
		Map headbody = getUntaxToBankXMLHead(xbankData);
		//返回的XML消息报文头
		sbResult.append(serviceUtil.getHeadContent(headbody));
		//返回的XML消息起始行附加

		sbResult.append(serviceUtil.getXMLHeaderFoot());
		
		//----------业务处理----------------------------------//
		String result = banserivce.getDownloadEraserInfo(xbankData);
		
		//------------拼接报文的XML消息ROW信息---------------------------//
		if( result.startsWith("1410")) {
			// A 1410 prefix produces the split error row. The downloaded data is otherwise
			// appended as the body without change.
			List errData = new ArrayList();
			XMLData rowdata = new XMLData();
			XMLData maindata = new XMLData();
			rowdata.put("ori_datatype_code", ori_datatype_code);
			rowdata.put("ori_send_orgcode", ori_send_orgcode);
			rowdata.put("ori_entrust_date", ori_entrust_date);
			String[] spresult = StringUtil.split(result, "|");
			rowdata.put("result", spresult[0]);
			rowdata.put("add_word", spresult[1]);
			maindata.put("main", rowdata);
			errData.add(maindata);
			result = serviceUtil.getMain(errData);
		}
		sbResult.append(result);
		
		//返回的XML消息结束行
		sbResult.append(serviceUtil.getXMLFooter());

		return sbResult.toString();
	}

	/**
	 * 撤销无来源款项
	 * @param xbankData 银行报文数据
	 * @return 返回给银行的XML报文
	 * @throws Exception
	 */
	private String CancelNosource(XMLData xbankData) throws Exception {
		//--------------拼接响应的XML消息------------------------//
		//返回的XML消息起始行
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List)xbankData.get("body");
		XMLData xmlBody= (XMLData) lstBody.get(0);
		XMLData main = (XMLData)xmlBody.get("main");
		String ori_datatype_code = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
		String ori_send_orgcode = Util.UIValueToDBValue(xmlHead.get("src"), "");
		String ori_entrust_date = Util.UIValueToDBValue(xmlHead.get("workDate"), "");
		// chr_id, checkmoney and set_year are echoed back on success, so the bank sees the id and
		// amount it asked to cancel.
		String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
		String checkmoney = Util.UIValueToDBValue(main.get("checkmoney"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(serviceUtil.getXMLHeader());
		Map headbody = getUntaxToBankXMLHead(xbankData);
		//返回的XML消息报文头
		sbResult.append(serviceUtil.getHeadContent(headbody));
		//返回的XML消息起始行附加

		sbResult.append(serviceUtil.getXMLHeaderFoot());
		
		//----------业务处理----------------------------------//
		String result = banserivce.CancelNosource(xbankData);
		
		//------------拼接报文的XML消息ROW信息---------------------------//
		List errData = new ArrayList();
		XMLData rowdata = new XMLData();
		XMLData maindata = new XMLData();
		// A 1411 prefix produces the error row. Every other answer leads to the success row,
		// whatever text the service returned.
		if( result.startsWith("1411")) {
			rowdata.put("ori_datatype_code", ori_datatype_code);
			rowdata.put("ori_send_orgcode", ori_send_orgcode);
			rowdata.put("ori_entrust_date", ori_entrust_date);
			String[] spresult = StringUtil.split(result, "|");
			rowdata.put("result", spresult[0]);
			rowdata.put("add_word", spresult[1]);
		}
		else {
			// The success row is built entirely from request values. checkmoney is returned in the
			// same form in which it was received.
			rowdata.put("chr_id", chr_id);
			rowdata.put("checkmoney", checkmoney);
			rowdata.put("set_year", set_year);
			rowdata.put("succ_code", "OK");
		}
		maindata.put("main", rowdata);
		errData.add(maindata);
		result = serviceUtil.getMain(errData);
		
		sbResult.append(result);
		
		//返回的XML消息结束行
		sbResult.append(serviceUtil.getXMLFooter());

		return sbResult.toString();
	}


	/**
	 * 撤销补充
	 * @param xbankData 银行报文数据
	 * @return 返回给银行的XML报文
	 * @throws Exception
	 */
	private String CancelSupply(XMLData xbankData) throws Exception {
		//--------------拼接响应的XML消息------------------------//
		//返回的XML消息起始行
		List lstBody = (List)xbankData.get("body");
		XMLData xmlBody= (XMLData) lstBody.get(0);
		XMLData main = (XMLData)xmlBody.get("main");
		// Four request fields are read here. Unlike the other cancel handlers, they appear in the
		// reply whether the service succeeds or fails.
		String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
		String supplydate = Util.UIValueToDBValue(main.get("supplydate"), "");
		String supplymoney = Util.UIValueToDBValue(main.get("supplymoney"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(serviceUtil.getXMLHeader());
		Map headbody = getUntaxToBankXMLHead(xbankData);
		//返回的XML消息报文头
		sbResult.append(serviceUtil.getHeadContent(headbody));
		//返回的XML消息起始行附加

		sbResult.append(serviceUtil.getXMLHeaderFoot());
		
		//----------业务处理----------------------------------//
		String result = banserivce.CancelSupply(xbankData);
		
		//------------拼接报文的XML消息ROW信息---------------------------//
		List errData = new ArrayList();
		XMLData rowdata = new XMLData();
		XMLData maindata = new XMLData();
		
		// The echoed fields are written before the outcome is known. An error row therefore still
		// carries chr_id, supplydate, supplymoney and set_year.
		rowdata.put("chr_id", chr_id);
		rowdata.put("supplydate", supplydate);
		rowdata.put("supplymoney", supplymoney);
		rowdata.put("set_year", set_year);
		
		// Failure is recognised by the prefix CancelSupply, not by 1414. The full answer is kept
		// as err_code, and the origin-field trio from the head is not used here.
		if( result.startsWith("CancelSupply")) {
			rowdata.put("err_code", result);
		}
		else {
			rowdata.put("succ_code", "OK");
		}
		maindata.put("main", rowdata);
		errData.add(maindata);
		result = serviceUtil.getMain(errData);
		
		sbResult.append(result);
		
		//返回的XML消息结束行
		sbResult.append(serviceUtil.getXMLFooter());

		return sbResult.toString();
	}


	/**
	 * 获取银行票据信息
	 * @param xbankData 银行报文数据
	 * @return 返回给银行的XML报文
	 * @throws Exception
	 */
	private String getBankBillInfo(XMLData xbankData) throws Exception {
		//--------------拼接响应的XML消息------------------------//
		//返回的XML消息起始行
		XMLData xmlHead = (XMLData) xbankData.get("head");
		String ori_datatype_code = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
		String ori_send_orgcode = Util.UIValueToDBValue(xmlHead.get("src"), "");
		String ori_entrust_date = Util.UIValueToDBValue(xmlHead.get("workDate"), "");
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(serviceUtil.getXMLHeader());
		Map headbody = getUntaxToBankXMLHead(xbankData);
		//返回的XML消息报文头
		sbResult.append(serviceUtil.getHeadContent(headbody));
		//返回的XML消息起始行附加

		sbResult.append(serviceUtil.getXMLHeaderFoot());
		
		//----------业务处理----------------------------------//
		String result = banserivce.getBankBillInfo(xbankData);
		
		//------------拼接报文的XML消息ROW信息---------------------------//
		if( result.startsWith("1415")) {
			// A 1415 prefix produces the split error row with the three origin fields. Bill data
			// returned by the service otherwise becomes the body directly.
			List errData = new ArrayList();
			XMLData rowdata = new XMLData();
			XMLData maindata = new XMLData();
			rowdata.put("ori_datatype_code", ori_datatype_code);
			rowdata.put("ori_send_orgcode", ori_send_orgcode);
			rowdata.put("ori_entrust_date", ori_entrust_date);
			String[] spresult = StringUtil.split(result, "|");
			rowdata.put("result", spresult[0]);
			rowdata.put("add_word", spresult[1]);
			maindata.put("main", rowdata);
			errData.add(maindata);
			result = serviceUtil.getMain(errData);
		}
		sbResult.append(result);
		
		//返回的XML消息结束行
		sbResult.append(serviceUtil.getXMLFooter());

		return sbResult.toString();
	}

	/**
	 * 撤销银行票据
	 * @param xbankData 银行报文数据
	 * @return 返回给银行的XML报文
	 * @throws Exception
	 */
	private String CancelBankBill(XMLData xbankData) throws Exception {
		return null;
	}

	/**
	 * 票据打印
	 * @param xbankData 银行报文数据
	 * @return 返回给银行的XML报文
	 * @throws Exception
	 */
	private String BillPrint(XMLData xbankData) throws Exception {
		//--------------拼接响应的XML消息------------------------//
		//返回的XML消息起始行
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List)xbankData.get("body");
		XMLData xmlBody= (XMLData) lstBody.get(0);
		XMLData main = (XMLData)xmlBody.get("main");
		String ori_datatype_code = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
		String ori_send_orgcode = Util.UIValueToDBValue(xmlHead.get("src"), "");
		String ori_entrust_date = Util.UIValueToDBValue(xmlHead.get("workDate"), "");
		// The print record is identified by chr_id, billtype_code, bill_no and set_year. These are
		// echoed back when the print is confirmed.
		String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
		String billtype_code = Util.UIValueToDBValue(main.get("billtype_code"), "");
		String bill_no = Util.UIValueToDBValue(main.get("bill_no"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(serviceUtil.getXMLHeader());
		Map headbody = getUntaxToBankXMLHead(xbankData);
		//返回的XML消息报文头
		sbResult.append(serviceUtil.getHeadContent(headbody));
		//返回的XML消息起始行附加

		sbResult.append(serviceUtil.getXMLHeaderFoot());
		
		//----------业务处理----------------------------------//
		String result = banserivce.BillPrint(xbankData);
		
		//------------拼接报文的XML消息ROW信息---------------------------//
		List errData = new ArrayList();
		XMLData rowdata = new XMLData();
		XMLData maindata = new XMLData();
		// A 1407 prefix selects the error row. Any other answer, even one unrelated to printing,
		// leads to the success row.
		if( result.startsWith("1407")) {
			rowdata.put("ori_datatype_code", ori_datatype_code);
			rowdata.put("ori_send_orgcode", ori_send_orgcode);
			rowdata.put("ori_entrust_date", ori_entrust_date);
			String[] spresult = StringUtil.split(result, "|");
			rowdata.put("result", spresult[0]);
			rowdata.put("add_word", spresult[1]);
		}
		else {
			// The success row repeats the request's four keys with succ_code OK and carries no
			// data from the service.
			rowdata.put("chr_id", chr_id);
			rowdata.put("billtype_code", billtype_code);
			rowdata.put("bill_no", bill_no);
			rowdata.put("set_year", set_year);
			rowdata.put("succ_code", "OK");
		}
		maindata.put("main", rowdata);
		errData.add(maindata);
		result = serviceUtil.getMain(errData);
		
		sbResult.append(result);
		
		//返回的XML消息结束行
		sbResult.append(serviceUtil.getXMLFooter());

		return sbResult.toString();
	}

	/**
	 * 票据作废
	 * @param xbankData 银行报文数据
	 * @return 返回给银行的XML报文
	 * @throws Exception
	 */
	private String BillErase(XMLData xbankData) throws Exception {
		//--------------拼接响应的XML消息------------------------//
		//返回的XML消息起始行
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List)xbankData.get("body");
		XMLData xmlBody= (XMLData) lstBody.get(0);
		XMLData main = (XMLData)xmlBody.get("main");
		String ori_datatype_code = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
		String ori_send_orgcode = Util.UIValueToDBValue(xmlHead.get("src"), "");
		String ori_entrust_date = Util.UIValueToDBValue(xmlHead.get("workDate"), "");
		// The same four keys as BillPrint are read, and they are echoed only when the service
		// answer lacks the 1408 prefix.
		String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
		String billtype_code = Util.UIValueToDBValue(main.get("billtype_code"), "");
		String bill_no = Util.UIValueToDBValue(main.get("bill_no"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(serviceUtil.getXMLHeader());
		Map headbody = getUntaxToBankXMLHead(xbankData);
		//返回的XML消息报文头
		sbResult.append(serviceUtil.getHeadContent(headbody));
		//返回的XML消息起始行附加

		sbResult.append(serviceUtil.getXMLHeaderFoot());
		
		//----------业务处理----------------------------------//
		String result = banserivce.BillErase(xbankData);
		
		//------------拼接报文的XML消息ROW信息---------------------------//
		List errData = new ArrayList();
		XMLData rowdata = new XMLData();
		XMLData maindata = new XMLData();
		// For example, "1408|already erased" yields result 1408 and add_word "already erased". The
		// bill keys are not included in the error row.
		if( result.startsWith("1408")) {
			rowdata.put("ori_datatype_code", ori_datatype_code);
			rowdata.put("ori_send_orgcode", ori_send_orgcode);
			rowdata.put("ori_entrust_date", ori_entrust_date);
			String[] spresult = StringUtil.split(result, "|");
			rowdata.put("result", spresult[0]);
			rowdata.put("add_word", spresult[1]);
		}
		else {
			rowdata.put("chr_id", chr_id);
			rowdata.put("billtype_code", billtype_code);
			rowdata.put("bill_no", bill_no);
			rowdata.put("set_year", set_year);
			rowdata.put("succ_code", "OK");
		}
		maindata.put("main", rowdata);
		errData.add(maindata);
		result = serviceUtil.getMain(errData);
		
		sbResult.append(result);
		
		//返回的XML消息结束行
		sbResult.append(serviceUtil.getXMLFooter());

		return sbResult.toString();
	}

	/**
	 * 撤销缴款
	 * @param xbankData 银行报文数据
	 * @return 返回给银行的XML报文
	 * @throws Exception
	 */
	private String CancelPayee(XMLData xbankData) throws Exception {
		//--------------拼接响应的XML消息------------------------//
		//返回的XML消息起始行
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List)xbankData.get("body");
		XMLData xmlBody= (XMLData) lstBody.get(0);
		XMLData main = (XMLData)xmlBody.get("main");
		String ori_datatype_code = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
		String ori_send_orgcode = Util.UIValueToDBValue(xmlHead.get("src"), "");
		String ori_entrust_date = Util.UIValueToDBValue(xmlHead.get("workDate"), "");
		String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
		// This handler keys the bill by billtype_id, as CollectConfirm and AssistConfirm do,
		// rather than by billtype_code.
		String billtype_id = Util.UIValueToDBValue(main.get("billtype_id"), "");
		String bill_no = Util.UIValueToDBValue(main.get("bill_no"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(serviceUtil.getXMLHeader());
		Map headbody = getUntaxToBankXMLHead(xbankData);
		//返回的XML消息报文头
		sbResult.append(serviceUtil.getHeadContent(headbody));
		//返回的XML消息起始行附加

		sbResult.append(serviceUtil.getXMLHeaderFoot());
		
		//----------业务处理----------------------------------//
		String result = banserivce.CancelPayee(xbankData);
		
		//------------拼接报文的XML消息ROW信息---------------------------//
		List errData = new ArrayList();
		XMLData rowdata = new XMLData();
		XMLData maindata = new XMLData();
		// A 1409 prefix selects the error row. Otherwise the four request keys and succ_code OK
		// form the reply, and the service answer is dropped.
		if( result.startsWith("1409")) {
			rowdata.put("ori_datatype_code", ori_datatype_code);
			rowdata.put("ori_send_orgcode", ori_send_orgcode);
			rowdata.put("ori_entrust_date", ori_entrust_date);
			String[] spresult = StringUtil.split(result, "|");
			rowdata.put("result", spresult[0]);
			rowdata.put("add_word", spresult[1]);
		}
		else {
			rowdata.put("chr_id", chr_id);
			rowdata.put("billtype_id", billtype_id);
			rowdata.put("bill_no", bill_no);
			rowdata.put("set_year", set_year);
			rowdata.put("succ_code", "OK");
		}
		maindata.put("main", rowdata);
		errData.add(maindata);
		result = serviceUtil.getMain(errData);
		
		sbResult.append(result);
		
		//返回的XML消息结束行
		sbResult.append(serviceUtil.getXMLFooter());

		return sbResult.toString();
	}


	/**
	 * 更新确认
	 * @param xbankData 银行报文数据
	 * @return 返回给银行的XML报文
	 * @throws Exception
	 */
	private String RenewConfirm(XMLData xbankData) throws Exception {
		//--------------拼接响应的XML消息------------------------//
		//返回的XML消息起始行
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List)xbankData.get("body");
		XMLData xmlBody= (XMLData) lstBody.get(0);
		XMLData main = (XMLData)xmlBody.get("main");
		String ori_datatype_code = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
		String ori_send_orgcode = Util.UIValueToDBValue(xmlHead.get("src"), "");
		String ori_entrust_date = Util.UIValueToDBValue(xmlHead.get("workDate"), "");
		String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
		// The record is keyed by billtype_code, matching BillPrint and BillErase. The four keys
		// are echoed on a successful update.
		String billtype_code = Util.UIValueToDBValue(main.get("billtype_code"), "");
		String bill_no = Util.UIValueToDBValue(main.get("bill_no"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(serviceUtil.getXMLHeader());
		Map headbody = getUntaxToBankXMLHead(xbankData);
		//返回的XML消息报文头
		sbResult.append(serviceUtil.getHeadContent(headbody));
		//返回的XML消息起始行附加

		sbResult.append(serviceUtil.getXMLHeaderFoot());
		
		//----------业务处理----------------------------------//
		String result = banserivce.RenewConfirm(xbankData);
		
		//------------拼接报文的XML消息ROW信息---------------------------//
		List errData = new ArrayList();
		XMLData rowdata = new XMLData();
		XMLData maindata = new XMLData();
		// A 1405 prefix means failure and produces the split error row. Any other answer is
		// treated as success.
		if( result.startsWith("1405")) {
			rowdata.put("ori_datatype_code", ori_datatype_code);
			rowdata.put("ori_send_orgcode", ori_send_orgcode);
			rowdata.put("ori_entrust_date", ori_entrust_date);
			String[] spresult = StringUtil.split(result, "|");
			rowdata.put("result", spresult[0]);
			rowdata.put("add_word", spresult[1]);
		}
		else {
			rowdata.put("chr_id", chr_id);
			rowdata.put("billtype_code", billtype_code);
			rowdata.put("bill_no", bill_no);
			rowdata.put("set_year", set_year);
			rowdata.put("succ_code", "OK");
		}
		maindata.put("main", rowdata);
		errData.add(maindata);
		result = serviceUtil.getMain(errData);
		
		sbResult.append(result);
		
		//返回的XML消息结束行
		sbResult.append(serviceUtil.getXMLFooter());

		return sbResult.toString();
	}
	/**
	 * 辅助信息确认
	 * @param xbankData 银行报文数据
	 * @return 返回给银行的XML报文
	 * @throws Exception
	 */
	private String AssistConfirm(XMLData xbankData) throws Exception {
		//--------------拼接响应的XML消息------------------------//
		//返回的XML消息起始行
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List)xbankData.get("body");
		XMLData xmlBody= (XMLData) lstBody.get(0);
		XMLData main = (XMLData)xmlBody.get("main");
		String ori_datatype_code = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
		String ori_send_orgcode = Util.UIValueToDBValue(xmlHead.get("src"), "");
		String ori_entrust_date = Util.UIValueToDBValue(xmlHead.get("workDate"), "");
		String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
		// As in CancelPayee, the bill is identified by billtype_id. These four values form the
		// success row.
		String billtype_id = Util.UIValueToDBValue(main.get("billtype_id"), "");
		String bill_no = Util.UIValueToDBValue(main.get("bill_no"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(serviceUtil.getXMLHeader());
		Map headbody = getUntaxToBankXMLHead(xbankData);
		//返回的XML消息报文头
		sbResult.append(serviceUtil.getHeadContent(headbody));
		//返回的XML消息起始行附加

		sbResult.append(serviceUtil.getXMLHeaderFoot());
		
		//----------业务处理----------------------------------//
		String result = banserivce.AssistConfirm(xbankData);
		
		//------------拼接报文的XML消息ROW信息---------------------------//
		List errData = new ArrayList();
		XMLData rowdata = new XMLData();
		XMLData maindata = new XMLData();
		// A 1406 prefix selects the error row. For example, "1406|bad data" gives result 1406 and
		// add_word "bad data".
		if( result.startsWith("1406")) {
			rowdata.put("ori_datatype_code", ori_datatype_code);
			rowdata.put("ori_send_orgcode", ori_send_orgcode);
			rowdata.put("ori_entrust_date", ori_entrust_date);
			String[] spresult = StringUtil.split(result, "|");
			rowdata.put("result", spresult[0]);
			rowdata.put("add_word", spresult[1]);
		}
		else {
			rowdata.put("chr_id", chr_id);
			rowdata.put("billtype_id", billtype_id);
			rowdata.put("bill_no", bill_no);
			rowdata.put("set_year", set_year);
			rowdata.put("succ_code", "OK");
		}
		maindata.put("main", rowdata);
		errData.add(maindata);
		result = serviceUtil.getMain(errData);
		
		sbResult.append(result);
		
		//返回的XML消息结束行
		sbResult.append(serviceUtil.getXMLFooter());

		return sbResult.toString();
	}
	/**
	 * 收缴核对
	 * @param xbankData 银行报文数据
	 * @return 返回给银行的XML报文
	 * @throws Exception
	 */
	private String CheckCollect(XMLData xbankData) throws Exception {
		//--------------拼接响应的XML消息------------------------//
		//返回的XML消息起始行
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List)xbankData.get("body");
		XMLData xmlBody= (XMLData) lstBody.get(0);
		XMLData main = (XMLData)xmlBody.get("main");
		String ori_datatype_code = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
		String ori_send_orgcode = Util.UIValueToDBValue(xmlHead.get("src"), "");
		String ori_entrust_date = Util.UIValueToDBValue(xmlHead.get("workDate"), "");
		// Eight body fields are read, covering the date range, account, consigning unit and bill
		// keys. All of them are echoed when the check succeeds.
		String begin_date = Util.UIValueToDBValue(main.get("begin_date"), "");
		String end_date = Util.UIValueToDBValue(main.get("end_date"), "");
		String receiveraccount = Util.UIValueToDBValue(main.get("receiveraccount"), "");
		String consign_ien_code = Util.UIValueToDBValue(main.get("consign_ien_code"), "");
		String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
		String billtype_code = Util.UIValueToDBValue(main.get("billtype_code"), "");
		String bill_no = Util.UIValueToDBValue(main.get("bill_no"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(serviceUtil.getXMLHeader());
		Map headbody = getUntaxToBankXMLHead(xbankData);
		//返回的XML消息报文头
		sbResult.append(serviceUtil.getHeadContent(headbody));
		//返回的XML消息起始行附加

		sbResult.append(serviceUtil.getXMLHeaderFoot());
		
		//----------业务处理----------------------------------//
		String result = banserivce.CheckCollect(xbankData);
		
		//------------拼接报文的XML消息ROW信息---------------------------//
		List errData = new ArrayList();
		XMLData rowdata = new XMLData();
		XMLData maindata = new XMLData();
		// An answer starting with 1425 becomes the split error row. This is tested before the OK
		// prefix.
		if( result.startsWith("1425")) {
			rowdata.put("ori_datatype_code", ori_datatype_code);
			rowdata.put("ori_send_orgcode", ori_send_orgcode);
			rowdata.put("ori_entrust_date", ori_entrust_date);
			String[] spresult = StringUtil.split(result, "|");
			rowdata.put("result", spresult[0]);
			rowdata.put("add_word", spresult[1]);
			maindata.put("main", rowdata);
			errData.add(maindata);
			result = serviceUtil.getMain(errData);
		}
		else if( result.startsWith("OK")) {
			// An answer starting with OK leads to a row that repeats all eight request fields with
			// succ_code OK. The rest of the service text after OK is not used.
			rowdata.put("begin_date", begin_date);
			rowdata.put("end_date", end_date);
			rowdata.put("receiveraccount", receiveraccount);
			rowdata.put("consign_ien_code", consign_ien_code);
			rowdata.put("chr_id", chr_id);
			rowdata.put("billtype_code", billtype_code);
			rowdata.put("bill_no", bill_no);
			rowdata.put("set_year", set_year);
			rowdata.put("succ_code", "OK");
			maindata.put("main", rowdata);
			errData.add(maindata);
			result = serviceUtil.getMain(errData);
		}

		// When neither prefix matches, result still holds the service text, which is appended as
		// the body unchanged.
		sbResult.append(result);
		
		//返回的XML消息结束行
		sbResult.append(serviceUtil.getXMLFooter());

		return sbResult.toString();
	}
	/**
	 * 撤销收缴核对
	 * @param xbankData 银行报文数据
	 * @return 返回给银行的XML报文
	 * @throws Exception
	 */
	private String cancelCheckCollect(XMLData xbankData) throws Exception {
		//--------------拼接响应的XML消息------------------------//
		//返回的XML消息起始行
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List)xbankData.get("body");
		XMLData xmlBody= (XMLData) lstBody.get(0);
		XMLData main = (XMLData)xmlBody.get("main");
		// The body's main entry is fetched, but only the head fields are used, and only in an
		// error row. An empty body list still throws here before the service runs.
		String ori_datatype_code = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
		String ori_send_orgcode = Util.UIValueToDBValue(xmlHead.get("src"), "");
		String ori_entrust_date = Util.UIValueToDBValue(xmlHead.get("workDate"), "");
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(serviceUtil.getXMLHeader());
		Map headbody = getUntaxToBankXMLHead(xbankData);
		//返回的XML消息报文头
		sbResult.append(serviceUtil.getHeadContent(headbody));
		//返回的XML消息起始行附加

		sbResult.append(serviceUtil.getXMLHeaderFoot());
		
		//----------业务处理----------------------------------//
		String result = banserivce.cancelCheckCollect(xbankData);
		
		//------------拼接报文的XML消息ROW信息---------------------------//
		List errData = new ArrayList();
		XMLData rowdata = new XMLData();
		XMLData maindata = new XMLData();
		// A 1426 prefix gives the split error row. There is no success row, so any other answer is
		// passed through as the body exactly as the service returned it.
		if( result.startsWith("1426")) {
			rowdata.put("ori_datatype_code", ori_datatype_code);
			rowdata.put("ori_send_orgcode", ori_send_orgcode);
			rowdata.put("ori_entrust_date", ori_entrust_date);
			String[] spresult = StringUtil.split(result, "|");
			rowdata.put("result", spresult[0]);
			rowdata.put("add_word", spresult[1]);
			maindata.put("main", rowdata);
			errData.add(maindata);
			result = serviceUtil.getMain(errData);
		}
		
		sbResult.append(result);
		
		//返回的XML消息结束行
		sbResult.append(serviceUtil.getXMLFooter());

		return sbResult.toString();
	}
	
	/**
	 * 返回格式为：yyyyMMddHHmmssSSS
	 * 
	 * @return 当前时间字符串
	 */
	private String getNowTime_NoSeparator() {
		// Produces 17 digits in this order: four for the year, then two each for month, day, hour,
		// minute and second, then three for milliseconds, with no separators. The text comes from
		// DateTimeUtils.DateToString applied to DateTimeUtils.getNowDate.
		return DateTimeUtils.DateToString(DateTimeUtils.getNowDate(), "yyyyMMddHHmmssSSS");
	}

	/**
	 * 根据银行报文头构造返回给银行的报文头（收发方互换）
	 * @param xmlbankdata 银行报文数据
	 * @return 返回报文头
	 */
	private Map getUntaxToBankXMLHead(XMLData xmlbankdata) {
		// Reads the head straight from the parsed message and assumes it is present, which invoke
		// has already checked for non-empty input.
		XMLData xmlHead = (XMLData) xmlbankdata.get("head");
		// The reply dataType is derived from the request's own code; for example, 2403 becomes
		// 1403 after the replace below. invoke writes the same pairs as literals into data_type.
		String data_type = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
		//请求类型24xx对应的返回类型为14xx
		data_type = StringUtil.replace(data_type, "24", "14");
		
		// The request's msgId is kept only to fill msgRef, which links this reply to the request
		// it answers.
		String msgid = Util.UIValueToDBValue(xmlHead.get("msgId"), "");
		
		// src and des are read crosswise. For example, a request with src A and des B produces a
		// reply head with src B and des A.
		String src = Util.UIValueToDBValue(xmlHead.get("des"), "");
		String des = Util.UIValueToDBValue(xmlHead.get("src"), "");
		IndexHashMap xmldhead = new IndexHashMap();
    	xmldhead.put("src", src);
    	xmldhead.put("des", des);
    	
    	xmldhead.put("dataType", data_type);
    	// The reply gets its own id from UUIDRandom.generate instead of reusing the request's
    	// msgId.
    	xmldhead.put("msgId", UUIDRandom.generate());
    	xmldhead.put("msgRef", msgid);
    	// workDate is the date on which the reply is built, from DateTimeUtils.getNowStrDate. The
    	// request's workDate appears only in error rows, as ori_entrust_date.
    	xmldhead.put("workDate", DateTimeUtils.getNowStrDate());
    	
    	return xmldhead;
	}
	
}
