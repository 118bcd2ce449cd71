/*
 * Answers messages sent from the bank side. invoke parses the request text into a head and a body,
 * reads the head's dataType code and passes the parsed data to the one private handler for that
 * code. Each handler builds its reply in a fixed order: XML header, a head block from
 * getUntaxToBankXMLHead, header foot, body, footer. It asks the shared banserivce bean to do the
 * work and turns the bean's reply string into a success row, an error row or the body itself.
 * invoke saves the reply through serviceUtil and returns it with the 14xx reply code that pairs
 * with the 24xx request code.
 */
package com.milatec.untax.interfacemanage.bankservice.bs;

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
 * An instance keeps only its two helper fields between calls; all per-message data lives in locals
 * and in the parsed XMLData passed from invoke to each handler.
 */
public class UntaxBankBusiness {
	
	/**
	 * Looked up once, when the object is built, under the name UnTax.BankService_BO and cast to
	 * BS_BankService_BO. Every handler except the four that return at once passes it the whole
	 * parsed message and builds the reply from the String it returns.
	 */
	public BS_BankService_BO banserivce = (BS_BankService_BO) SessionUtil
			.getServerBean("UnTax.BankService_BO");

	/**
	 * Helper used in both directions: it parses the request text in invoke, writes every reply
	 * fragment (header, head block, main rows, footer) in the handlers, and saves the finished
	 * reply to disk.
	 */
	public UntaxBankUtil serviceUtil = new UntaxBankUtil();

	/**
	 * map must hold xml (the request text) and user_code (the bank user). Both are read with
	 * toString, so a missing key throws a NullPointerException before any parsing. The returned
	 * HashMap holds xml (the reply text) and data_type (the reply code). When dataType matches
	 * none of the codes below, result stays null and data_type is not put.
	 */
	public Map invoke(Map map) throws Exception {
		String result = null;
		String datatype = "";
		String sXml = map.get("xml").toString();
		String bank_user=map.get("user_code").toString();

		// The parse is expected to yield an XMLData whose head entry is an XMLData and whose body
		// entry is a List; the casts below and in every handler depend on that shape.
		XMLData xbankData = serviceUtil.ChangeXMLtoXMLData(sXml, "1");
		// The checks run only when the parse gave a non-empty result; for a null or empty parse,
		// datatype stays empty and no branch below matches.
		if (null != xbankData && xbankData.size() > 0) {
			XMLData xmlHead = (XMLData) xbankData.get("head");
			List lstBody = (List) xbankData.get("body");
			// Both parts are needed before dispatch, because handlers read head fields and most of
			// them also read item 0 of the body.
			if (xmlHead == null || lstBody == null) {
				throw new Exception("XML文件格式不对，不能解析为表数据，请检查！");
			}
			// The bank user is written into the parsed head itself, so the service bean receives
			// it inside xbankData along with the message.
			xmlHead.put("user_code", bank_user);
			// An empty dataType stops processing with an exception instead of producing a reply,
			// because the code decides both the handler and the reply code.
			datatype = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
			if (datatype.equals("")) {
				throw new Exception("银行发送的消息中缺少报文所对应的业务类型!");
			}
		}

		String filePath = (String) SessionUtil.getParaMap().get(
				"untax_exchange_path")
				+ "/utsocket_get/" + DateTimeUtils.getNowStrDate() + "/";
		String fileAdjust = GlobalPara.Exc_Untax_UserCode + "_" + datatype
				+ "_" + getNowTime_NoSeparator();

		// Each branch below puts its own reply code here. Request 24nn is answered with 14nn, so a
		// 2405 message gets data_type 1405.
		HashMap returnmap = new HashMap();
		// 冻结转账通知
		if (datatype.equals("2401")) {
			// The ifs are not chained, but each compares against a different literal, so at most
			// one handler runs for a message.
			result = getStraightInfo(xbankData);
			returnmap.put("data_type", "1401");
		}
		// 征收金额划回确认
		if (datatype.equals("2402")) {
			// Confirmations such as 2402 always answer with exactly one main row: an error row, or
			// an OK row that echoes the request's keys.
			result = CollectConfirm(xbankData);
			returnmap.put("data_type", "1402");
		}
		// 获取单据流水号通知
		if (datatype.equals("2403")) {
			// Notices such as 2403 pass the bean's text through as the reply body unless it starts
			// with the reply code.
			result = getRequisitionInfo(xbankData);
			returnmap.put("data_type", "1403");
		}
		
		// 获取单据流水号确认
		if (datatype.equals("2404")) {
			result = RequisitionConfirm(xbankData);
			returnmap.put("data_type", "1404");
		}
		
		// 冻结续冻确认
		if (datatype.equals("2405")) {
			result = RenewConfirm(xbankData);
			returnmap.put("data_type", "1405");
		}

		// 静态数据维护通知
		if (datatype.equals("2406")) {
			result = AssistConfirm(xbankData);
			returnmap.put("data_type", "1406");
		}
		// 票据发开票通知
		if (datatype.equals("2407")) {
			result = BillPrint(xbankData);
			returnmap.put("data_type", "1407");
		}
		// 票据当场注销通知
		if (datatype.equals("2408")) {
			result = BillErase(xbankData);
			returnmap.put("data_type", "1408");
		}
		// 注销退款通知
		if (datatype.equals("2409")) {
			result = CancelPayee(xbankData);
			returnmap.put("data_type", "1409");
		}
		// 核对支出通知
		if (datatype.equals("2410")) {
			result = PutNosource(xbankData);
			returnmap.put("data_type", "1410");
		}
		// 取消核对通知
		if (datatype.equals("2411")) {
			result = CancelNosource(xbankData);
			returnmap.put("data_type", "1411");
		}
		// 查询充抵金额
		if (datatype.equals("2412")) {
			result = getSupplyInfo(xbankData);
			returnmap.put("data_type", "1412");
		}

		// 冲抵金额确认
		if (datatype.equals("2413")) {
			result = SupplyConfirm(xbankData);
			returnmap.put("data_type", "1413");
		}
		// 取消冲抵通知
		if (datatype.equals("2414")) {
			result = CancelSupply(xbankData);
			returnmap.put("data_type", "1414");
		}
		// 获取票据信息
		if (datatype.equals("2415")) {
			result = getBankBillInfo(xbankData);
			returnmap.put("data_type", "1415");
		}
		// 取消票据信息
		if (datatype.equals("2416")) {
			result = CancelBankBill(xbankData);
			returnmap.put("data_type", "1416");
		}
		// 划回核对请求
		if (datatype.equals("2425")) {
			// 2425 is the one handler with three outcomes: an error row, an OK row, or the bean's
			// text unchanged.
			result = CheckCollect(xbankData);
			returnmap.put("data_type", "1425");
		}
		// 顶点机构信息
		if (datatype.equals("2431")) {
			// 2431 takes the year for its error row from session settings rather than from the
			// request.
			result = getIenInfo(xbankData);
			returnmap.put("data_type", "1431");
		}
		// 收款帐号票据类型信息 BillTypeInfo
		if (datatype.equals("2432")) {
			result = getBilltypeInfo(xbankData);
			returnmap.put("data_type", "1432");
		}
		// 收款人代码信息
		if (datatype.equals("2433")) {
			result = getPmInfo(xbankData);
			returnmap.put("data_type", "1433");
		}
		// 收款账号信息
		if (datatype.equals("2434")) {
			result = getReceiverInfo(xbankData);
			returnmap.put("data_type", "1434");
		}
		// 征收机构信息
		if (datatype.equals("2435")) {
			result = getIn_bisInfo(xbankData);
			returnmap.put("data_type", "1435");
		}
		// 缴款单位信息
		if (datatype.equals("2436")) {
			result = getConsign_ienInfo(xbankData);
			returnmap.put("data_type", "1436");
		}
		// 级次信息
		if (datatype.equals("2437")) {
			result = getUpdownInfo(xbankData);
			returnmap.put("data_type", "1437");
		}
		// 票据号是否可用
		if (datatype.equals("2438")) {
			result = BillnoCanUse(xbankData);
			returnmap.put("data_type", "1438");
		}
		// 获取批量扣库单据流水号通知
		if (datatype.equals("2439")) {
			result = getBatchStraightInfo(xbankData);
			returnmap.put("data_type", "1439");
		}
		// 获取批量扣库单据流水号确认
		if (datatype.equals("2440")) {
			// For 2440 the success row holds only succ_code and echoes no request keys.
			result = getconfirmStraightInfo(xbankData);
			returnmap.put("data_type", "1440");
		}
		// The reply is kept under utsocket_send, in a folder named after today's date, below the
		// untax_exchange_path setting.
		String sendfilePath = (String) SessionUtil.getParaMap().get(
				"untax_exchange_path")
				+ "/utsocket_send/" + DateTimeUtils.getNowStrDate() + "/";
		// Turns the request code into the reply code for the file name, the same mapping
		// getUntaxToBankXMLHead uses for the head; 2439 becomes 1439.
		datatype = StringUtil.replace(datatype, "24", "14");
		// The file name joins the exchange user code, the reply code and a 17-digit timestamp with
		// underscores, giving the form usercode_1403_yyyyMMddHHmmssSSS.
		String sendfileAdjust = GlobalPara.Exc_Untax_UserCode + "_" + datatype
				+ "_" + getNowTime_NoSeparator();
		// The save happens before the map is returned, so any exception thrown here leaves invoke
		// and no reply map reaches the caller.
		serviceUtil.CreateXMLByXMLData(result, sendfilePath, sendfileAdjust);

		// The caller gets the same text that was just saved.
		returnmap.put("xml", result);
		return returnmap;

	}

	/**
	 * 冻结转账通知
	 * */
	private String getStraightInfo(XMLData xbankData) throws Exception {
		// Handles 2401. The reply is built as header, head block and header foot, then the body,
		// then the footer. Only an answer starting with 1401 is treated as an error and rebuilt as
		// one main row; any other answer from the bean becomes the body as is.
		XMLData xmlHead = (XMLData) xbankData.get("head");
		// The three ori_ values echo the request's dataType, sender and work date, so the bank can
		// match an error row to the message it sent.
		String ori_datatype_code = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
		String ori_send_orgcode = Util.UIValueToDBValue(xmlHead.get("src"), "");
		String ori_entrust_date = Util.UIValueToDBValue(xmlHead.get("workDate"), "");
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(serviceUtil.getXMLHeader());
		// The head block comes from the request head, with sender and receiver swapped, the code
		// mapped to 1401 and a new msgId.
		Map headbody = getUntaxToBankXMLHead(xbankData);
		sbResult.append(serviceUtil.getHeadContent(headbody));
		sbResult.append(serviceUtil.getXMLHeaderFoot());
		// The bean gets the whole parsed message, including the user_code that invoke added to the
		// head.
		String result = banserivce.getStraightInfo(xbankData);
		if (result.startsWith("1401")) {
			List<XMLData> errData = new ArrayList<XMLData>();
			XMLData rowdata = new XMLData();
			XMLData maindata = new XMLData();
			rowdata.put("ori_datatype_code", ori_datatype_code);
			rowdata.put("ori_send_orgcode", ori_send_orgcode);
			rowdata.put("ori_entrust_date", ori_entrust_date);
			// Error answers are expected in code|text form. For "1401|text", result gets 1401 and
			// add_word gets text, so the text must contain a '|' for index 1 to exist.
			String[] spresult = StringUtil.split(result, "|");
			rowdata.put("result", spresult[0]);
			rowdata.put("add_word", spresult[1]);
			maindata.put("main", rowdata);
			errData.add(maindata);
			// getMain turns the list of main entries into the body fragment that replaces the raw
			// error answer.
			result = serviceUtil.getMain(errData);
		}
		sbResult.append(result);
		sbResult.append(serviceUtil.getXMLFooter());

		return sbResult.toString();
	}

	/**
	 * 征收金额划回确认
	 * */
	private String CollectConfirm(XMLData xbankData) throws Exception {
		// Handles 2402. Unlike the notice handlers, it always replaces the bean's answer with a
		// single main row built here.
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");
		// Only the first body item is read; its main entry supplies the keys echoed back in the OK
		// row, and any further items are not looked at.
		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");
		String ori_datatype_code = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
		String ori_send_orgcode = Util.UIValueToDBValue(xmlHead.get("src"), "");
		String ori_entrust_date = Util.UIValueToDBValue(xmlHead.get("workDate"), "");
		
		// chr_id, billtype_code, bill_no and set_year are read before the service call so that the
		// success row can repeat them exactly as they arrived.
		String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
		String billtype_code = Util.UIValueToDBValue(main.get("billtype_code"), "");
		String bill_no = Util.UIValueToDBValue(main.get("bill_no"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(serviceUtil.getXMLHeader());
		Map headbody = getUntaxToBankXMLHead(xbankData);
		sbResult.append(serviceUtil.getHeadContent(headbody));
		sbResult.append(serviceUtil.getXMLHeaderFoot());
		String result = banserivce.CollectConfirm(xbankData);
		List<XMLData> errData = new ArrayList<XMLData>();
		XMLData rowdata = new XMLData();
		XMLData maindata = new XMLData();
		// A 1402 prefix marks an error. Any other answer counts as success, including an empty
		// string, since "" does not start with 1402.
		if (result.startsWith("1402")) {
			rowdata.put("ori_datatype_code", ori_datatype_code);
			rowdata.put("ori_send_orgcode", ori_send_orgcode);
			rowdata.put("ori_entrust_date", ori_entrust_date);
			String[] spresult = StringUtil.split(result, "|");
			rowdata.put("result", spresult[0]);
			rowdata.put("add_word", spresult[1]);
		}
		else
		{
			// On success the bean's own text is dropped. The row is built only from request fields
			// plus the constant OK in succ_code.
			rowdata.put("chr_id", chr_id);
			rowdata.put("billtype_code",billtype_code );
			rowdata.put("bill_no", bill_no);
			rowdata.put("set_year", set_year);
			rowdata.put("succ_code", "OK");
		}
		
		maindata.put("main", rowdata);
		errData.add(maindata);
		// The body is rebuilt from the single row on both paths, so this reply never carries the
		// bean's raw text.
		result = serviceUtil.getMain(errData);
		sbResult.append(result);
		sbResult.append(serviceUtil.getXMLFooter());

		return sbResult.toString();
	}

	/**
	 * 获取单据流水号通知
	 * */
	private String getRequisitionInfo(XMLData xbankData) throws Exception {
		// Handles 2403 the same way getStraightInfo handles 2401. An answer starting with 1403
		// becomes an error row; anything else is used as the body unchanged.
		XMLData xmlHead = (XMLData) xbankData.get("head");
		String ori_datatype_code = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
		String ori_send_orgcode = Util.UIValueToDBValue(xmlHead.get("src"), "");
		String ori_entrust_date = Util.UIValueToDBValue(xmlHead.get("workDate"), "");
		
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(serviceUtil.getXMLHeader());
		Map headbody = getUntaxToBankXMLHead(xbankData);
		sbResult.append(serviceUtil.getHeadContent(headbody));
		sbResult.append(serviceUtil.getXMLHeaderFoot());
		// For an answer like "1403|text" the error row gets result 1403 and add_word text; an
		// answer without the prefix, such as a ready body fragment, is kept whole.
		String result = banserivce.getRequisitionInfo(xbankData);
		if (result.startsWith("1403")) {
			List<XMLData> errData = new ArrayList<XMLData>();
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
		sbResult.append(serviceUtil.getXMLFooter());

		return sbResult.toString();
	}
	
	/**
	 * 获取单据流水号确认
	 * */
	private String RequisitionConfirm(XMLData xbankData) throws Exception {
		// Handles 2404. Its OK row carries both the bill key (chr_id, billtype_code, bill_no) and
		// the requested one (req_billtype_code, req_bill_no), plus set_year.
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");
		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");
		String ori_datatype_code = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
		String ori_send_orgcode = Util.UIValueToDBValue(xmlHead.get("src"), "");
		String ori_entrust_date = Util.UIValueToDBValue(xmlHead.get("workDate"), "");
		
		String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
		String billtype_code = Util.UIValueToDBValue(main.get("billtype_code"), "");
		String bill_no = Util.UIValueToDBValue(main.get("bill_no"), "");
		
		// The req_ fields come from the same main entry as the bill key and are echoed in the OK
		// row exactly as read.
		String req_billtype_code = Util.UIValueToDBValue(main.get("req_billtype_code"), "");
		String req_bill_no = Util.UIValueToDBValue(main.get("req_bill_no"), "");
		
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(serviceUtil.getXMLHeader());
		Map headbody = getUntaxToBankXMLHead(xbankData);
		sbResult.append(serviceUtil.getHeadContent(headbody));
		sbResult.append(serviceUtil.getXMLHeaderFoot());
		String result = banserivce.RequisitionConfirm(xbankData);
		List<XMLData> errData = new ArrayList<XMLData>();
		XMLData rowdata = new XMLData();
		XMLData maindata = new XMLData();
		// On the 1404 error path the row holds only the three ori_ fields and the split result and
		// add_word; none of the bill or req_ keys appear.
		if (result.startsWith("1404")) {
			rowdata.put("ori_datatype_code", ori_datatype_code);
			rowdata.put("ori_send_orgcode", ori_send_orgcode);
			rowdata.put("ori_entrust_date", ori_entrust_date);
			String[] spresult = StringUtil.split(result, "|");
			rowdata.put("result", spresult[0]);
			rowdata.put("add_word", spresult[1]);
		}
		else
		{
			rowdata.put("chr_id", chr_id);
			rowdata.put("billtype_code",billtype_code );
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
	 * 冻结续冻确认
	 * */
	private String RenewConfirm(XMLData xbankData) throws Exception {
		// Handles 2405, with 1405 as the error prefix. Success echoes chr_id, billtype_code,
		// bill_no and set_year with succ_code OK.
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");
		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");
		String ori_datatype_code = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
		String ori_send_orgcode = Util.UIValueToDBValue(xmlHead.get("src"), "");
		String ori_entrust_date = Util.UIValueToDBValue(xmlHead.get("workDate"), "");
		
		String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
		String billtype_code = Util.UIValueToDBValue(main.get("billtype_code"), "");
		String bill_no = Util.UIValueToDBValue(main.get("bill_no"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(serviceUtil.getXMLHeader());
		Map headbody = getUntaxToBankXMLHead(xbankData);
		sbResult.append(serviceUtil.getHeadContent(headbody));
		sbResult.append(serviceUtil.getXMLHeaderFoot());
		String result = banserivce.RenewConfirm(xbankData);
		List<XMLData> errData = new ArrayList<XMLData>();
		XMLData rowdata = new XMLData();
		XMLData maindata = new XMLData();
		// For an answer "1405|text" the error row gets result 1405 and add_word text, and the bill
		// key is left out.
		if (result.startsWith("1405")) {
			rowdata.put("ori_datatype_code", ori_datatype_code);
			rowdata.put("ori_send_orgcode", ori_send_orgcode);
			rowdata.put("ori_entrust_date", ori_entrust_date);
			String[] spresult = StringUtil.split(result, "|");
			rowdata.put("result", spresult[0]);
			rowdata.put("add_word", spresult[1]);
		}
		else
		{
			rowdata.put("chr_id", chr_id);
			rowdata.put("billtype_code",billtype_code );
			rowdata.put("bill_no", bill_no);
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
	 * 静态数据维护通知
	 */
	private String AssistConfirm(XMLData xbankData) throws Exception {
		// Handles 2406, yet replies the same way as the confirmation handlers. A 1406 prefix gives
		// an error row; any other answer gives an OK row echoing the bill key fields from the
		// request.
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");
		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");
		String ori_datatype_code = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
		String ori_send_orgcode = Util.UIValueToDBValue(xmlHead.get("src"), "");
		String ori_entrust_date = Util.UIValueToDBValue(xmlHead.get("workDate"), "");
		
		String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
		String billtype_code = Util.UIValueToDBValue(main.get("billtype_code"), "");
		String bill_no = Util.UIValueToDBValue(main.get("bill_no"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(serviceUtil.getXMLHeader());
		Map headbody = getUntaxToBankXMLHead(xbankData);
		sbResult.append(serviceUtil.getHeadContent(headbody));
		sbResult.append(serviceUtil.getXMLHeaderFoot());
		String result = banserivce.AssistConfirm(xbankData);
		List<XMLData> errData = new ArrayList<XMLData>();
		XMLData rowdata = new XMLData();
		XMLData maindata = new XMLData();
		// The bean's text matters here only for its first four characters; on success it is
		// discarded and the reply carries no data from the bean.
		if (result.startsWith("1406")) {
			rowdata.put("ori_datatype_code", ori_datatype_code);
			rowdata.put("ori_send_orgcode", ori_send_orgcode);
			rowdata.put("ori_entrust_date", ori_entrust_date);
			String[] spresult = StringUtil.split(result, "|");
			rowdata.put("result", spresult[0]);
			rowdata.put("add_word", spresult[1]);
		}
		else
		{
			rowdata.put("chr_id", chr_id);
			rowdata.put("billtype_code",billtype_code );
			rowdata.put("bill_no", bill_no);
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
	 * 票据发开票通知
	 */
	private String BillPrint(XMLData xbankData) throws Exception {
		// Handles 2407. The bean does the work and this method only shapes the reply, with 1407 as
		// the error prefix and the usual four key fields echoed on success.
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");
		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");
		String ori_datatype_code = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
		String ori_send_orgcode = Util.UIValueToDBValue(xmlHead.get("src"), "");
		String ori_entrust_date = Util.UIValueToDBValue(xmlHead.get("workDate"), "");
		
		String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
		String billtype_code = Util.UIValueToDBValue(main.get("billtype_code"), "");
		String bill_no = Util.UIValueToDBValue(main.get("bill_no"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(serviceUtil.getXMLHeader());
		Map headbody = getUntaxToBankXMLHead(xbankData);
		sbResult.append(serviceUtil.getHeadContent(headbody));
		sbResult.append(serviceUtil.getXMLHeaderFoot());
		String result = banserivce.BillPrint(xbankData);
		List<XMLData> errData = new ArrayList<XMLData>();
		XMLData rowdata = new XMLData();
		XMLData maindata = new XMLData();
		// Example: an answer "1407|text" gives an error row with result 1407 and add_word text; an
		// answer "done" gives the OK row.
		if (result.startsWith("1407")) {
			rowdata.put("ori_datatype_code", ori_datatype_code);
			rowdata.put("ori_send_orgcode", ori_send_orgcode);
			rowdata.put("ori_entrust_date", ori_entrust_date);
			String[] spresult = StringUtil.split(result, "|");
			rowdata.put("result", spresult[0]);
			rowdata.put("add_word", spresult[1]);
		}
		else
		{
			rowdata.put("chr_id", chr_id);
			rowdata.put("billtype_code",billtype_code );
			rowdata.put("bill_no", bill_no);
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
	 * 票据当场注销通知
	 */
	private String BillErase(XMLData xbankData) throws Exception {
		// Handles 2408, error prefix 1408. It echoes the same bill key fields as BillPrint, so the
		// bank can match the reply to the bill it named.
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");
		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");
		String ori_datatype_code = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
		String ori_send_orgcode = Util.UIValueToDBValue(xmlHead.get("src"), "");
		String ori_entrust_date = Util.UIValueToDBValue(xmlHead.get("workDate"), "");
		
		String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
		String billtype_code = Util.UIValueToDBValue(main.get("billtype_code"), "");
		String bill_no = Util.UIValueToDBValue(main.get("bill_no"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(serviceUtil.getXMLHeader());
		Map headbody = getUntaxToBankXMLHead(xbankData);
		sbResult.append(serviceUtil.getHeadContent(headbody));
		sbResult.append(serviceUtil.getXMLHeaderFoot());
		String result = banserivce.BillErase(xbankData);
		List<XMLData> errData = new ArrayList<XMLData>();
		XMLData rowdata = new XMLData();
		XMLData maindata = new XMLData();
		if (result.startsWith("1408")) {
			rowdata.put("ori_datatype_code", ori_datatype_code);
			rowdata.put("ori_send_orgcode", ori_send_orgcode);
			rowdata.put("ori_entrust_date", ori_entrust_date);
			String[] spresult = StringUtil.split(result, "|");
			rowdata.put("result", spresult[0]);
			rowdata.put("add_word", spresult[1]);
		}
		else
		{
			rowdata.put("chr_id", chr_id);
			rowdata.put("billtype_code",billtype_code );
			rowdata.put("bill_no", bill_no);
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
	 * 注销退款通知
	 */
	private String CancelPayee(XMLData xbankData) throws Exception {
		// Handles 2409, error prefix 1409, with the same reply shape as BillErase.
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");
		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");
		String ori_datatype_code = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
		String ori_send_orgcode = Util.UIValueToDBValue(xmlHead.get("src"), "");
		String ori_entrust_date = Util.UIValueToDBValue(xmlHead.get("workDate"), "");
		
		String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
		String billtype_code = Util.UIValueToDBValue(main.get("billtype_code"), "");
		String bill_no = Util.UIValueToDBValue(main.get("bill_no"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(serviceUtil.getXMLHeader());
		Map headbody = getUntaxToBankXMLHead(xbankData);
		sbResult.append(serviceUtil.getHeadContent(headbody));
		sbResult.append(serviceUtil.getXMLHeaderFoot());
		String result = banserivce.CancelPayee(xbankData);
		List<XMLData> errData = new ArrayList<XMLData>();
		XMLData rowdata = new XMLData();
		XMLData maindata = new XMLData();
		if (result.startsWith("1409")) {
			rowdata.put("ori_datatype_code", ori_datatype_code);
			rowdata.put("ori_send_orgcode", ori_send_orgcode);
			rowdata.put("ori_entrust_date", ori_entrust_date);
			String[] spresult = StringUtil.split(result, "|");
			rowdata.put("result", spresult[0]);
			rowdata.put("add_word", spresult[1]);
		}
		else
		{
			rowdata.put("chr_id", chr_id);
			rowdata.put("billtype_code",billtype_code );
			rowdata.put("bill_no", bill_no);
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
	 * 核对支出通知
	 */
	private String PutNosource(XMLData xbankData) throws Exception {
		// Handles 2410. The fields echoed on success are chr_id, checkmoney and set_year rather
		// than a bill type and number.
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");
		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");
		String ori_datatype_code = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
		String ori_send_orgcode = Util.UIValueToDBValue(xmlHead.get("src"), "");
		String ori_entrust_date = Util.UIValueToDBValue(xmlHead.get("workDate"), "");
		
		String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
		// checkmoney is echoed as read; it is not parsed or checked as a number here.
		String checkmoney = Util.UIValueToDBValue(main.get("checkmoney"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(serviceUtil.getXMLHeader());
		Map headbody = getUntaxToBankXMLHead(xbankData);
		sbResult.append(serviceUtil.getHeadContent(headbody));
		sbResult.append(serviceUtil.getXMLHeaderFoot());
		String result = banserivce.PutNosource(xbankData);
		List<XMLData> errData = new ArrayList<XMLData>();
		XMLData rowdata = new XMLData();
		XMLData maindata = new XMLData();
		if (result.startsWith("1410")) {
			rowdata.put("ori_datatype_code", ori_datatype_code);
			rowdata.put("ori_send_orgcode", ori_send_orgcode);
			rowdata.put("ori_entrust_date", ori_entrust_date);
			String[] spresult = StringUtil.split(result, "|");
			rowdata.put("result", spresult[0]);
			rowdata.put("add_word", spresult[1]);
		}
		else
		{
			rowdata.put("chr_id", chr_id);
			rowdata.put("checkmoney",checkmoney );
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
	 * 取消核对通知
	 */
	private String CancelNosource(XMLData xbankData) throws Exception {
		// Handles 2411 with the same fields as PutNosource and 1411 as the error prefix.
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");
		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");
		String ori_datatype_code = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
		String ori_send_orgcode = Util.UIValueToDBValue(xmlHead.get("src"), "");
		String ori_entrust_date = Util.UIValueToDBValue(xmlHead.get("workDate"), "");
		
		String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
		String checkmoney = Util.UIValueToDBValue(main.get("checkmoney"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(serviceUtil.getXMLHeader());
		Map headbody = getUntaxToBankXMLHead(xbankData);
		sbResult.append(serviceUtil.getHeadContent(headbody));
		sbResult.append(serviceUtil.getXMLHeaderFoot());
		String result = banserivce.CancelNosource(xbankData);
		List<XMLData> errData = new ArrayList<XMLData>();
		XMLData rowdata = new XMLData();
		XMLData maindata = new XMLData();
		// An answer "1411|text" gives an error row; any other answer, even one naming a failure in
		// other words, is answered with succ_code OK.
		if (result.startsWith("1411")) {
			rowdata.put("ori_datatype_code", ori_datatype_code);
			rowdata.put("ori_send_orgcode", ori_send_orgcode);
			rowdata.put("ori_entrust_date", ori_entrust_date);
			String[] spresult = StringUtil.split(result, "|");
			rowdata.put("result", spresult[0]);
			rowdata.put("add_word", spresult[1]);
		}
		else
		{
			rowdata.put("chr_id", chr_id);
			rowdata.put("checkmoney",checkmoney );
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
	 * 查询充抵金额
	 */
	private String getSupplyInfo(XMLData xbankData) throws Exception {
		// Handles 2412 and reads no head fields, so an error row has no ori_ values. An error is
		// recognised by the prefix getSupplyInfo, and the whole answer goes into err_code without
		// being split.
		List lstBody = (List) xbankData.get("body");
		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");
		// currdate and set_year are the only request fields echoed in an error row.
		String currdate = Util.UIValueToDBValue(main.get("currdate"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(serviceUtil.getXMLHeader());
		Map headbody = getUntaxToBankXMLHead(xbankData);
		sbResult.append(serviceUtil.getHeadContent(headbody));
		sbResult.append(serviceUtil.getXMLHeaderFoot());
		String result = banserivce.getSupplyInfo(xbankData);
		// Any answer not starting with getSupplyInfo, such as a ready body fragment, is appended
		// without change.
		if (result.startsWith("getSupplyInfo")) {
			List<XMLData> errData = new ArrayList<XMLData>();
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
		sbResult.append(serviceUtil.getXMLFooter());

		return sbResult.toString();
		
	}

	/**
	 * 冲抵金额确认
	 */
	private String SupplyConfirm(XMLData xbankData) throws Exception {
		return null;
		
	}

	/**
	 * 取消冲抵通知
	 */
	private String CancelSupply(XMLData xbankData) throws Exception {
		// Handles 2414. The row always echoes chr_id, supplydate, supplymoney and set_year; the
		// bean's answer only decides whether err_code or succ_code is added.
		List lstBody = (List) xbankData.get("body");
		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");
		String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
		String supplydate = Util.UIValueToDBValue(main.get("supplydate"), "");
		String supplymoney = Util.UIValueToDBValue(main.get("supplymoney"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(serviceUtil.getXMLHeader());
		Map headbody = getUntaxToBankXMLHead(xbankData);
		sbResult.append(serviceUtil.getHeadContent(headbody));
		sbResult.append(serviceUtil.getXMLHeaderFoot());
		String result = banserivce.CancelSupply(xbankData);
		List<XMLData> errData = new ArrayList<XMLData>();
		XMLData rowdata = new XMLData();
		XMLData maindata = new XMLData();
		rowdata.put("chr_id", chr_id);
		rowdata.put("supplydate", supplydate);
		rowdata.put("supplymoney", supplymoney);
		rowdata.put("set_year", set_year);
		// An answer starting with CancelSupply is an error and is stored whole in err_code,
		// without splitting; any other answer gets succ_code OK.
		if (result.startsWith("CancelSupply")) {
			rowdata.put("err_code", result);
		}else {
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
	 * 获取票据信息
	 */
	private String getBankBillInfo(XMLData xbankData) throws Exception {
		return null;
		
	}

	/**
	 * 取消票据信息
	 */
	private String CancelBankBill(XMLData xbankData) throws Exception {
		return null;
		
	}

	/**
	 * 划回核对请求
	 */
	private String CheckCollect(XMLData xbankData) throws Exception {
		// Handles 2425 and has three outcomes, decided by the start of the bean's answer: 1425
		// gives an error row, OK gives a success row, and anything else becomes the body as is.
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");
		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");
		String ori_datatype_code = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
		String ori_send_orgcode = Util.UIValueToDBValue(xmlHead.get("src"), "");
		String ori_entrust_date = Util.UIValueToDBValue(xmlHead.get("workDate"), "");
		
		// begin_date, end_date, receiveraccount and consign_ien_code are echoed in the OK row
		// together with the bill key and set_year.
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
		sbResult.append(serviceUtil.getHeadContent(headbody));
		sbResult.append(serviceUtil.getXMLHeaderFoot());
		
		
		String result = banserivce.CheckCollect(xbankData);
		List<XMLData> errData = new ArrayList<XMLData>();
		XMLData rowdata = new XMLData();
		XMLData maindata = new XMLData();
		// On the error path, "1425|text" splits into result 1425 and add_word text.
		if (result.startsWith("1425")) {
			
			rowdata.put("ori_datatype_code", ori_datatype_code);
			rowdata.put("ori_send_orgcode", ori_send_orgcode);
			rowdata.put("ori_entrust_date", ori_entrust_date);
			String[] spresult = StringUtil.split(result, "|");
			rowdata.put("result", spresult[0]);
			rowdata.put("add_word", spresult[1]);
			maindata.put("main", rowdata);
			errData.add(maindata);
			result = serviceUtil.getMain(errData);
		}else if(result.startsWith("OK")){
			rowdata.put("begin_date", begin_date);
			rowdata.put("end_date", end_date);
			rowdata.put("receiveraccount", receiveraccount);
			rowdata.put("consign_ien_code", consign_ien_code);
			rowdata.put("chr_id", chr_id);
			rowdata.put("billtype_code",billtype_code );
			rowdata.put("bill_no", bill_no);
			rowdata.put("set_year", set_year);
			rowdata.put("succ_code", "OK");
			
			maindata.put("main", rowdata);
			errData.add(maindata);
			result = serviceUtil.getMain(errData);
		}
		// An answer with neither the 1425 nor the OK prefix arrives here unchanged and is appended
		// as the body.
		sbResult.append(result);
		sbResult.append(serviceUtil.getXMLFooter());
		
		return sbResult.toString();
		
	}

	/**
	 * 顶点机构信息
	 */
	private String getIenInfo(XMLData xbankData) throws Exception {
		// Handles 2431. On a 1431 prefix the error row carries ien_code, the current year from
		// settings and the full answer in err_code, unsplit.
		XMLData xmlHead = (XMLData) xbankData.get("head");
		List lstBody = (List) xbankData.get("body");
		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");
		String ien_code = Util.UIValueToDBValue(main.get("ien_code"), "");
		
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(serviceUtil.getXMLHeader());
		Map headbody = getUntaxToBankXMLHead(xbankData);
		sbResult.append(serviceUtil.getHeadContent(headbody));
		sbResult.append(serviceUtil.getXMLHeaderFoot());
		String result = banserivce.getIenInfo(xbankData);
		if (result.startsWith("1431")) {
			List<XMLData> errData = new ArrayList<XMLData>();
			XMLData rowdata = new XMLData();
			XMLData maindata = new XMLData();
			rowdata.put("ien_code", ien_code);
			// set_year comes from the untax_curryear session setting, not the request, unlike the
			// other info handlers.
			rowdata.put("set_year", SessionUtil.getParaMap().get("untax_curryear"));
			rowdata.put("err_code", result);
			maindata.put("main", rowdata);
			errData.add(maindata);
			result = serviceUtil.getMain(errData);
			
		}
		sbResult.append(result);
		sbResult.append(serviceUtil.getXMLFooter());
		
		
		return sbResult.toString();
		

	}

	/**
	 * 收款帐号票据类型信息
	 */
	private String getBilltypeInfo(XMLData xbankData) throws Exception {
		// Handles 2432. A 1432 prefix marks an error, and the full answer goes into err_code
		// beside ien_code, consign_ien_code, billtype_code and set_year.
		List lstBody = (List) xbankData.get("body");
		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");
		String ien_code = Util.UIValueToDBValue(main.get("ien_code"), "");
		String consign_ien_code = Util.UIValueToDBValue(main.get("consign_ien_code"), "");
		String billtype_code = Util.UIValueToDBValue(main.get("billtype_code"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(serviceUtil.getXMLHeader());
		Map headbody = getUntaxToBankXMLHead(xbankData);
		sbResult.append(serviceUtil.getHeadContent(headbody));
		sbResult.append(serviceUtil.getXMLHeaderFoot());
		// Note that this handler tests a numeric prefix but does not split the answer, so any text
		// after a '|' stays inside err_code.
		String result = banserivce.getBilltypeInfo(xbankData);
		if (result.startsWith("1432")) {
			List<XMLData> errData = new ArrayList<XMLData>();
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
		sbResult.append(serviceUtil.getXMLFooter());
		
		return sbResult.toString();
		
	}

	/**
	 * 收款人代码信息
	 */
	private String getPmInfo(XMLData xbankData) throws Exception {
		// Handles 2433. Errors are recognised by the prefix getPmInfo and echo pm_code and
		// set_year; any other answer is the body.
		List lstBody = (List) xbankData.get("body");
		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");
		String pm_code = Util.UIValueToDBValue(main.get("pm_code"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(serviceUtil.getXMLHeader());
		Map headbody = getUntaxToBankXMLHead(xbankData);
		sbResult.append(serviceUtil.getHeadContent(headbody));
		sbResult.append(serviceUtil.getXMLHeaderFoot());
		String result = banserivce.getPmInfo(xbankData);
		if (result.startsWith("getPmInfo")) {
			List<XMLData> errData = new ArrayList<XMLData>();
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
		sbResult.append(serviceUtil.getXMLFooter());
		
		return sbResult.toString();
		
	}

	/**
	 * 收款帐号信息
	 */
	private String getReceiverInfo(XMLData xbankData) throws Exception {
		// Handles 2434. Errors are recognised by the prefix getReceiverInfo and echo ien_code,
		// consign_ien_code, receiveraccount and set_year.
		List lstBody = (List) xbankData.get("body");
		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");
		String ien_code = Util.UIValueToDBValue(main.get("ien_code"), "");
		String consign_ien_code = Util.UIValueToDBValue(main.get("consign_ien_code"), "");
		String receiveraccount = Util.UIValueToDBValue(main.get("receiveraccount"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(serviceUtil.getXMLHeader());
		Map headbody = getUntaxToBankXMLHead(xbankData);
		sbResult.append(serviceUtil.getHeadContent(headbody));
		sbResult.append(serviceUtil.getXMLHeaderFoot());
		String result = banserivce.getReceiverInfo(xbankData);
		if (result.startsWith("getReceiverInfo")) {
			List<XMLData> errData = new ArrayList<XMLData>();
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
		sbResult.append(serviceUtil.getXMLFooter());
		
		return sbResult.toString();
		
	}

	/**
	 * 征收机构信息
	 */
	private String getIn_bisInfo(XMLData xbankData) throws Exception {
		// Handles 2435 like getReceiverInfo, with in_bis_code also echoed and getIn_bisInfo as the
		// error prefix.
		List lstBody = (List) xbankData.get("body");
		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");
		String ien_code = Util.UIValueToDBValue(main.get("ien_code"), "");
		String consign_ien_code = Util.UIValueToDBValue(main.get("consign_ien_code"), "");
		String receiveraccount = Util.UIValueToDBValue(main.get("receiveraccount"), "");
		String in_bis_code = Util.UIValueToDBValue(main.get("in_bis_code"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(serviceUtil.getXMLHeader());
		Map headbody = getUntaxToBankXMLHead(xbankData);
		sbResult.append(serviceUtil.getHeadContent(headbody));
		sbResult.append(serviceUtil.getXMLHeaderFoot());
		String result = banserivce.getIn_bisInfo(xbankData);
		if (result.startsWith("getIn_bisInfo")) {
			List<XMLData> errData = new ArrayList<XMLData>();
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
		sbResult.append(serviceUtil.getXMLFooter());
		
		return sbResult.toString();
		
	}

	/**
	 * 缴款单位信息
	 */
	private String getConsign_ienInfo(XMLData xbankData) throws Exception {
		// Handles 2436. The error prefix is getConsign_ienInfo, and an error row echoes ien_code,
		// consign_ien_code and set_year.
		List lstBody = (List) xbankData.get("body");
		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");
		String ien_code = Util.UIValueToDBValue(main.get("ien_code"), "");
		String consign_ien_code = Util.UIValueToDBValue(main.get("consign_ien_code"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(serviceUtil.getXMLHeader());
		Map headbody = getUntaxToBankXMLHead(xbankData);
		sbResult.append(serviceUtil.getHeadContent(headbody));
		sbResult.append(serviceUtil.getXMLHeaderFoot());
		String result = banserivce.getConsign_ienInfo(xbankData);
		if (result.startsWith("getConsign_ienInfo")) {
			List<XMLData> errData = new ArrayList<XMLData>();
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
		sbResult.append(serviceUtil.getXMLFooter());
		
		return sbResult.toString();
		
	}

	/**
	 * 级次信息
	 */
	private String getUpdownInfo(XMLData xbankData) throws Exception {
		return null;
		
	}

	/**
	 * 票据号是否可用
	 */
	private String BillnoCanUse(XMLData xbankData) throws Exception {
		// Handles 2438. The bean's answer is the body unless it starts with BillnoCanUse; in that
		// case it becomes err_code beside bill_ien_code, billtype_code, bill_no and set_year.
		List lstBody = (List) xbankData.get("body");
		XMLData xmlBody = (XMLData) lstBody.get(0);
		XMLData main = (XMLData) xmlBody.get("main");
		String bill_ien_code = Util.UIValueToDBValue(main.get("bill_ien_code"), "");
		String billtype_code = Util.UIValueToDBValue(main.get("billtype_code"), "");
		String bill_no = Util.UIValueToDBValue(main.get("bill_no"), "");
		String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
		
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(serviceUtil.getXMLHeader());
		Map headbody = getUntaxToBankXMLHead(xbankData);
		sbResult.append(serviceUtil.getHeadContent(headbody));
		sbResult.append(serviceUtil.getXMLHeaderFoot());
		String result = banserivce.BillnoCanUse(xbankData);
		if (result.startsWith("BillnoCanUse")) {
			List<XMLData> errData = new ArrayList<XMLData>();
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
		sbResult.append(serviceUtil.getXMLFooter());
		
		return sbResult.toString();
		
	}
	
	/**
	 * 获取批量扣库单据流水号通知
	 * */
	private String getBatchStraightInfo(XMLData xbankData) throws Exception {
		// Handles 2439 in the same way as getStraightInfo, with 1439 as the error prefix and the
		// answer used as the body otherwise.
		XMLData xmlHead = (XMLData) xbankData.get("head");
		String ori_datatype_code = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
		String ori_send_orgcode = Util.UIValueToDBValue(xmlHead.get("src"), "");
		String ori_entrust_date = Util.UIValueToDBValue(xmlHead.get("workDate"), "");
		
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(serviceUtil.getXMLHeader());
		Map headbody = getUntaxToBankXMLHead(xbankData);
		sbResult.append(serviceUtil.getHeadContent(headbody));
		sbResult.append(serviceUtil.getXMLHeaderFoot());
		String result = banserivce.getBatchStraightInfo(xbankData);
		if (result.startsWith("1439")) {
			List<XMLData> errData = new ArrayList<XMLData>();
			XMLData rowdata = new XMLData();
			XMLData maindata = new XMLData();
			rowdata.put("ori_datatype_code", ori_datatype_code);
			rowdata.put("ori_send_orgcode", ori_send_orgcode);
			rowdata.put("ori_entrust_date", ori_entrust_date);
			// For "1439|text", result is 1439 and add_word is text.
			String[] spresult = StringUtil.split(result, "|");
			rowdata.put("result", spresult[0]);
			rowdata.put("add_word", spresult[1]);
			maindata.put("main", rowdata);
			errData.add(maindata);
			result = serviceUtil.getMain(errData);
		}
		sbResult.append(result);
		sbResult.append(serviceUtil.getXMLFooter());

		return sbResult.toString();
	}
	
	/**
	 * 获取批量扣库单据流水号确认
	 * */
	private String getconfirmStraightInfo(XMLData xbankData) throws Exception {
		// Handles 2440 and, like the confirmation handlers, always answers with a single main row.
		XMLData xmlHead = (XMLData) xbankData.get("head");
		String ori_datatype_code = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
		String ori_send_orgcode = Util.UIValueToDBValue(xmlHead.get("src"), "");
		String ori_entrust_date = Util.UIValueToDBValue(xmlHead.get("workDate"), "");
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(serviceUtil.getXMLHeader());
		Map headbody = getUntaxToBankXMLHead(xbankData);
		sbResult.append(serviceUtil.getHeadContent(headbody));
		sbResult.append(serviceUtil.getXMLHeaderFoot());
		// 确认信息公用数据
		XMLData rowdata = new XMLData();
		XMLData maindata = new XMLData();
		List<XMLData> errData = new ArrayList<XMLData>();
		String result = banserivce.getconfirmStraightInfo(xbankData);
		// An answer starting with 1440 gives an error row. Any other answer gives a row holding
		// only succ_code OK, with no request keys echoed.
		if (result.startsWith("1440")) {
			rowdata.put("ori_datatype_code", ori_datatype_code);
			rowdata.put("ori_send_orgcode", ori_send_orgcode);
			rowdata.put("ori_entrust_date", ori_entrust_date);
			String[] spresult = StringUtil.split(result, "|");
			rowdata.put("result", spresult[0]);
			rowdata.put("add_word", spresult[1]);
		} else {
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
	 * The pattern yyyyMMddHHmmssSSS gives 17 digits: four for the year, two each for month, day,
	 * hour, minute and second, and three for milliseconds. invoke puts this string into the reply
	 * file name.
	 */
	private String getNowTime_NoSeparator() {
		return DateTimeUtils.DateToString(DateTimeUtils.getNowDate(), "yyyyMMddHHmmssSSS");
	}

	/**
	 * Builds the reply head from the request head. Only dataType, msgId, src and des are read from
	 * the request; workDate is set fresh.
	 */
	private Map getUntaxToBankXMLHead(XMLData xmlbankdata) {
		XMLData xmlHead = (XMLData) xmlbankdata.get("head");
		String data_type = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
		// The request code is mapped to its reply code, so 2407 becomes 1407; invoke uses the same
		// mapping for data_type and the file name.
		data_type = StringUtil.replace(data_type, "24", "14");
		String msgid = Util.UIValueToDBValue(xmlHead.get("msgId"), "");
		// src and des are swapped so the reply is addressed back to the sender: the request's des
		// becomes the reply's src, and the request's src becomes its des.
		String src = Util.UIValueToDBValue(xmlHead.get("des"), "");
		String des = Util.UIValueToDBValue(xmlHead.get("src"), "");
		IndexHashMap xmldhead = new IndexHashMap();
		xmldhead.put("src", src);
		xmldhead.put("des", des);
		xmldhead.put("dataType", data_type);
		// Each reply gets a newly generated msgId, while msgRef carries the request's msgId so the
		// two messages can be paired.
		xmldhead.put("msgId", UUIDRandom.generate());
		xmldhead.put("msgRef", msgid);
		// workDate is the current date, not the request's workDate; the request's date appears
		// only in error rows, as ori_entrust_date.
		xmldhead.put("workDate", DateTimeUtils.getNowStrDate());		
		return xmldhead;
	}	
	
}
