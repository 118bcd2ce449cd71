/*
 * Answers one bank message with one reply. invoke parses the text into a head map and a body list,
 * archives the raw request, and picks a private handler by the head's dataType. A handler that
 * builds a reply calls the banserivce method of the same name with the whole parsed message, then
 * wraps the answer between the XML header, a reply head from getUntaxToBankXMLHead, and the
 * footer, all rendered by serviceUtil. Handlers differ in how they read that answer: some send a
 * success through as the main section, others always build their own one-row main, and the failure
 * marker is either the 14xx reply code or the service method's name. invoke then archives the
 * reply text and returns it with its 14xx code, and the only state is the two fields set when the
 * object is built and shared by every call.
 */
package com.milatec.untax.interfacemanage.jlbankservice.bs;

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
 * Receives messages from the bank and passes each one to the bank business service according to
 * its dataType. The service answer is wrapped in a reply whose head mirrors the request.
 */
public class UntaxBankBusiness {

    /**
     * Fetched from the server bean registry when this object is built. Every handler passes the
     * whole parsed message, head and body, to the method of the same name on this service.
     */
    public BS_BankService_BO banserivce = (BS_BankService_BO) SessionUtil
            .getServerBean("UnTax.jlBankService_BO");

    /**
     * invoke and the handlers all use this one helper. It parses the incoming text, writes both
     * archive files and renders each reply fragment, from getXMLHeader and getHeadContent through
     * getMain to getXMLFooter.
     */
    public UntaxBankUtil serviceUtil = new UntaxBankUtil();

    /**
     * Entry point for one bank message. params must hold non-null xml and user_code, because both
     * are read with toString. The method archives the incoming text and dispatches on the head
     * dataType (24xx) to one handler. It then archives the reply and returns a map with xml (the
     * reply text) and data_type (the matching 14xx code).
     */
    public Map invoke(Map params) throws Exception {
        // Only a matching handler branch assigns result. Whatever it holds at the end is both
        // written to the send folder and returned under xml.
        String result = null;
        String sXml = null;
        // Starting empty rather than null lets the equals checks and the file-name concatenation
        // below run even when the text parses to nothing.
        String datatype = "";
        // The raw text, not the parsed form, is what gets archived under utsocket_get, so the
        // archive keeps the bytes as the bank sent them.
        sXml = params.get("xml").toString();
        // bank_user comes from the caller of invoke, not from the message. It is added to the
        // parsed head below, next to the fields the bank itself sent.
        String bank_user = params.get("user_code").toString();
        // The parsed result is expected to hold the head under the key head as an XMLData and the
        // body under body as a List. getUntaxToBankXMLHead reads head for every reply, and body is
        // read only by the handlers that need request fields.
        XMLData xbankData = serviceUtil.ChangeXMLtoXMLData(sXml, "1");
        // When the text parses to nothing, datatype stays empty. The request is still archived
        // below, but no handler matches.
        if (null != xbankData && xbankData.size() > 0) {
            // 解析为head和body
            XMLData xmlHead = null;
            List lstBody = null;
            // Both parts are fetched here to check that they exist and to stamp the head. Handlers
            // fetch them again from xbankData.
            xmlHead = (XMLData) xbankData.get("head");
            lstBody = (List) xbankData.get("body");
            // Throwing here leaves invoke before the archive write further down, so a message
            // without a head or a body is not stored on disk.
            if (xmlHead == null || lstBody == null)
                throw new Exception("XML文件格式不对，不能解析为表数据，请检查！");
            // user_code is put into the head map fetched from xbankData, beside the head fields
            // sent by the bank.
            xmlHead.put("user_code", bank_user);
            // dataType selects the handler. An empty value is refused here, so a message without a
            // type never reaches dispatch.
            datatype = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
            // Like the check above, this throw happens before the archive write, so a message with
            // no type is neither dispatched nor stored.
            if (datatype.equals(""))
                throw new Exception("银行发送的消息中缺少报文所对应的业务类型!");
        }
        // The incoming text is written before any handling, under
        // untax_exchange_path/utsocket_get/<today>/. It is therefore kept on disk even when a
        // handler throws.
        String filePath = (String) SessionUtil.getParaMap().get("untax_exchange_path") + "/utsocket_get/" + DateTimeUtils.getNowStrDate()
                + "/";
        // The file name is Exc_Untax_UserCode, dataType and a 17-digit timestamp joined by '_'.
        // For example, dataType 2401 gives <user code>_2401_<17 digits>.
        String fileAdjust = GlobalPara.Exc_Untax_UserCode + "_" + datatype + "_" + getNowTime_NoSeparator();
        // When the text parsed to nothing, datatype is still empty and the name becomes <user
        // code>__<17 digits>, with two underscores in a row.
        serviceUtil.CreateXMLByXMLData(sXml, filePath, fileAdjust);
        // returnmap gets data_type from the matched branch and xml at the end. When no branch
        // matches it holds only xml.
        HashMap returnmap = new HashMap();
        // Each request code 24xx is answered with 14xx, keeping the last two digits. These are
        // separate ifs, not else-if, but dataType equals at most one code, so at most one handler
        // runs. A code not listed here leaves result null.
        if (datatype.equals("2401")) {
            // getStraightInfo itself reads only the head and never indexes the body list. A
            // successful service answer is used as the main section exactly as returned.
            result = this.getStraightInfo(xbankData);
            // data_type in the returned map is set here, apart from the reply head, which derives
            // the same 1401 inside getUntaxToBankXMLHead.
            returnmap.put("data_type", "1401");
        }

        if (datatype.equals("2402")) {
            // CollectConfirm reads body entry 0 before calling the service, so an empty body fails
            // before banserivce is reached.
            result = this.CollectConfirm(xbankData);
            returnmap.put("data_type", "1402");
        }
        if (datatype.equals("2403")) {
            // Like getStraightInfo, getRequisitionInfo reads only the head and sends a successful
            // answer through unchanged.
            result = this.getRequisitionInfo(xbankData);
            returnmap.put("data_type", "1403");
        }
        if (datatype.equals("2404")) {
            // RequisitionConfirm reads body entry 0 first and always builds its own main row, so
            // the service's success text is never sent to the bank.
            result = this.RequisitionConfirm(xbankData);
            returnmap.put("data_type", "1404");
        }
        if (datatype.equals("2405")) {
            // RenewConfirm follows the same confirm pattern: body entry 0 is read first, and a
            // one-row main is built on either outcome.
            result = this.RenewConfirm(xbankData);
            returnmap.put("data_type", "1405");
        }
        if (datatype.equals("2406")) {
            // AssistConfirm echoes billtype_id, as CollectConfirm and CancelPayee do.
            // RequisitionConfirm, RenewConfirm, BillPrint and BillErase echo billtype_code
            // instead.
            result = this.AssistConfirm(xbankData);
            returnmap.put("data_type", "1406");
        }
        if (datatype.equals("2407")) {
            // BillPrint and BillErase build rows with the same fields. Only the service method and
            // the 1407 or 1408 prefix differ.
            result = this.BillPrint(xbankData);
            returnmap.put("data_type", "1407");
        }
        if (datatype.equals("2408")) {
            // BillErase reads body entry 0 before the service call, so a 2408 message needs a body
            // row holding a main entry.
            result = this.BillErase(xbankData);
            returnmap.put("data_type", "1408");
        }
        if (datatype.equals("2409")) {
            // CancelPayee echoes billtype_id, the same field CollectConfirm and AssistConfirm use.
            result = this.CancelPayee(xbankData);
            returnmap.put("data_type", "1409");
        }
        if (datatype.equals("2452")) {
            // 2452 sits between 2409 and 2411 in this chain, which is harmless because the codes
            // are distinct. Its reply code 1452 comes from replacing 24 with 14 in 2452.
            result = this.getDownloadEraserInfo(xbankData);
            returnmap.put("data_type", "1452");
        }
        if (datatype.equals("2411")) {
            // CancelNosource echoes a money amount, checkmoney, instead of bill keys. The 2450 and
            // 2451 handlers echo the same three keys but read them from the head.
            result = this.CancelNosource(xbankData);
            returnmap.put("data_type", "1411");
        }
        if (datatype.equals("2412")) {
            // getSupplyInfo's error row echoes request keys and puts the whole service string in
            // err_code. getIenInfo, getBilltypeInfo, getPmInfo, getReceiverInfo, getIn_bisInfo,
            // getConsign_ienInfo and BillnoCanUse work the same way.
            result = this.getSupplyInfo(xbankData);
            returnmap.put("data_type", "1412");
        }
        if (datatype.equals("2413")) {
            result = this.SupplyConfirm(xbankData);
            returnmap.put("data_type", "1413");
        }
        if (datatype.equals("2414")) {
            // CancelSupply reads body entry 0 before the service call, so a 2414 message needs a
            // body row holding a main entry.
            result = this.CancelSupply(xbankData);
            returnmap.put("data_type", "1414");
        }
        if (datatype.equals("2415")) {
            // getBankBillInfo follows the getStraightInfo pattern: it reads only the head, checks
            // the 1415 prefix and sends a success through unchanged.
            result = this.getBankBillInfo(xbankData);
            returnmap.put("data_type", "1415");
        }
        if (datatype.equals("2416")) {
            result = this.CancelBankBill(xbankData);
            returnmap.put("data_type", "1416");
        }
        if (datatype.equals("2425")) {
            // CheckCollect is the only handler that checks two prefixes, 1425 and OK. An answer
            // matching neither is appended unchanged.
            result = this.CheckCollect(xbankData);
            returnmap.put("data_type", "1425");
        }
        if (datatype.equals("2426")) {
            // cancelCheckCollect indexes body entry 0 before the service call, so a 2426 message
            // with an empty body fails there.
            result = this.cancelCheckCollect(xbankData);
            returnmap.put("data_type", "1426");
        }
        if (datatype.equals("2431")) {
            // getIenInfo checks the 1431 code prefix but fills err_code like the name-prefixed
            // lookups. It also takes set_year from the session rather than from the request.
            result = this.getIenInfo(xbankData);
            returnmap.put("data_type", "1431");
        }
        if (datatype.equals("2432")) {
            // getBilltypeInfo also uses a code prefix, 1432, with an err_code row. The four
            // lookups after it use the service method name as their prefix.
            result = this.getBilltypeInfo(xbankData);
            returnmap.put("data_type", "1432");
        }
        if (datatype.equals("2433")) {
            // getPmInfo echoes only pm_code and set_year when it fails.
            result = this.getPmInfo(xbankData);
            returnmap.put("data_type", "1433");
        }
        if (datatype.equals("2434")) {
            // getReceiverInfo and getIn_bisInfo build the same error row, except that the latter
            // also echoes in_bis_code.
            result = this.getReceiverInfo(xbankData);
            returnmap.put("data_type", "1434");
        }
        if (datatype.equals("2435")) {
            result = this.getIn_bisInfo(xbankData);
            returnmap.put("data_type", "1435");
        }
        if (datatype.equals("2436")) {
            // getConsign_ienInfo echoes the same ien_code and consign_ien_code pair as
            // getBilltypeInfo, without billtype_code.
            result = this.getConsign_ienInfo(xbankData);
            returnmap.put("data_type", "1436");
        }
        if (datatype.equals("2437")) {
            result = this.getUpdownInfo(xbankData);
            returnmap.put("data_type", "1437");
        }
        if (datatype.equals("2438")) {
            // BillnoCanUse echoes bill_ien_code rather than ien_code, together with the bill type
            // and number.
            result = this.BillnoCanUse(xbankData);
            returnmap.put("data_type", "1438");
        }
        if (datatype.equals("2439")) {
            // getBatchStraightInfo has the same shape as getStraightInfo and differs only in the
            // service method and the 1439 prefix.
            result = this.getBatchStraightInfo(xbankData);
            returnmap.put("data_type", "1439");
        }
        if (datatype.equals("2440")) {
            // getconfirmStraightInfo reads only the head yet always builds a main row. On success
            // that row holds nothing but succ_code.
            result = this.getconfirmStraightInfo(xbankData);
            returnmap.put("data_type", "1440");
        }

        // 入借款
        if (datatype.equals("2450")) {
            // getBankShareOutInfo reads its record keys from the head, so an empty body list does
            // not stop it before the service call.
            result = this.getBankShareOutInfo(xbankData);
            returnmap.put("data_type", "1450");
        }
        // 退借款
        if (datatype.equals("2451")) {
            // getBankShareInInfo mirrors getBankShareOutInfo, with the 1451 prefix and its own
            // service method.
            result = this.getBankShareInInfo(xbankData);
            returnmap.put("data_type", "1451");
        }

        // The reply goes to the parallel folder utsocket_send/<today>/. It is named like the
        // request file but carries the 14xx code.
        String sendfilePath = (String) SessionUtil.getParaMap().get("untax_exchange_path") + "/utsocket_send/"
                + DateTimeUtils.getNowStrDate() + "/";
        // This turns the request code into the reply code for the file name, for example 2401 into
        // 1401. getUntaxToBankXMLHead does the same for the reply head.
        datatype = StringUtil.replace(datatype, "24", "14");
        // A second getNowTime_NoSeparator call stamps the send file. Its timestamp is taken after
        // the handler finished rather than copied from the request file's name.
        String sendfileAdjust = GlobalPara.Exc_Untax_UserCode + "_" + datatype + "_" + getNowTime_NoSeparator();
        // result is written exactly as the handler returned it, and it is the same text placed
        // under xml below.
        serviceUtil.CreateXMLByXMLData(result, sendfilePath, sendfileAdjust);
        returnmap.put("xml", result);
        // The caller gets the map only after both archive writes. If a handler throws, the
        // exception propagates, the request file is already on disk and no send file is written.
        return returnmap;
    }


    /**
     * Handles 2401. The reply is assembled in a fixed order: getXMLHeader, the head from
     * getUntaxToBankXMLHead, getXMLHeaderFoot, the main section, then getXMLFooter. Every handler
     * below keeps this sequence, and changing it would misplace the head and main sections.
     */
    private String getStraightInfo(XMLData xbankData) throws Exception {
        // The ori_* values are taken from the incoming head so that an error reply can quote the
        // message it answers.
        XMLData xmlHead = (XMLData) xbankData.get("head");
        // These three values are read before the service call and are used only if the answer
        // starts with 1401.
        String ori_datatype_code = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
        String ori_send_orgcode = Util.UIValueToDBValue(xmlHead.get("src"), "");
        String ori_entrust_date = Util.UIValueToDBValue(xmlHead.get("workDate"), "");
        //生成相应报文的头数据
        StringBuffer sbResult = new StringBuffer();
        sbResult.append(serviceUtil.getXMLHeader());
        // The reply head is computed from the same parsed message. For a 2401 request its dataType
        // is 1401 and its msgRef is the request's msgId.
        Map headbody = this.getUntaxToBankXMLHead(xbankData);
        sbResult.append(serviceUtil.getHeadContent(headbody));
        sbResult.append(serviceUtil.getXMLHeaderFoot());
        //得到相应的报文的主表数据
        String result = this.banserivce.getStraightInfo(xbankData);
        // A failure is signalled by the service returning a string that starts with the reply code
        // 1401, in the form code|text. It is split on '|' into result and add_word, so the text
        // must contain a '|' or spresult[1] does not exist. Any other string is taken as the
        // finished main section and appended unchanged.
        if (result.startsWith("1401")) {
            // errData has the list shape getMain takes, and it is built only in the failure
            // branch.
            List errData = new ArrayList();
            XMLData rowdata = new XMLData();
            XMLData maindata = new XMLData();
            rowdata.put("ori_datatype_code", ori_datatype_code);
            rowdata.put("ori_send_orgcode", ori_send_orgcode);
            rowdata.put("ori_entrust_date", ori_entrust_date);
            // For a service answer 1401|text, spresult[0] is 1401 and becomes result, and text
            // becomes add_word.
            String[] spresult = StringUtil.split(result, "|");
            rowdata.put("result", spresult[0]);
            rowdata.put("add_word", spresult[1]);
            maindata.put("main", rowdata);
            // getMain takes a list of maps, each holding one main row; every handler passes
            // exactly one.
            errData.add(maindata);
            // getMain renders the one-row list into the main section. That replaces the failure
            // string, so the raw code|text form is never sent.
            result = this.serviceUtil.getMain(errData);
        }
        // On success this is the service's own main section, and nothing here checks or reshapes
        // it.
        sbResult.append(result);
        //得到结束标签的数据
        sbResult.append(serviceUtil.getXMLFooter());
        return sbResult.toString();
    }

    /**
     * Handles 2402; the error prefix is 1402, and success echoes chr_id, billtype_id, bill_no and
     * set_year.
     */
    private String CollectConfirm(XMLData xbankData) throws Exception {
        // The head supplies the ori_* values for the error row, and the body supplies the keys for
        // the success row.
        XMLData xmlHead = (XMLData) xbankData.get("head");
        List lstBody = (List) xbankData.get("body");
        // Only the first body entry is read. A message whose body list is empty fails here with an
        // index error.
        XMLData xmlBody = (XMLData) lstBody.get(0);
        XMLData main = (XMLData) xmlBody.get("main");
        String ori_datatype_code = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
        String ori_send_orgcode = Util.UIValueToDBValue(xmlHead.get("src"), "");
        String ori_entrust_date = Util.UIValueToDBValue(xmlHead.get("workDate"), "");
        // The record keys are captured before banserivce.CollectConfirm runs, and the success row
        // is built from these captured strings.
        String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
        String billtype_id = Util.UIValueToDBValue(main.get("billtype_id"), "");
        String bill_no = Util.UIValueToDBValue(main.get("bill_no"), "");
        String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
        //生成相应报文的头数据
        StringBuffer sbResult = new StringBuffer();
        sbResult.append(serviceUtil.getXMLHeader());
        Map headbody = this.getUntaxToBankXMLHead(xbankData);
        sbResult.append(serviceUtil.getHeadContent(headbody));
        sbResult.append(serviceUtil.getXMLHeaderFoot());
        //生成相应报文的主表数据
        String result = this.banserivce.CollectConfirm(xbankData);
        // Unlike in the query handlers, these three holders are created before the branch because
        // both outcomes produce a row.
        List errData = new ArrayList();
        XMLData rowdata = new XMLData();
        XMLData maindata = new XMLData();
        // A confirmation always builds its own main row, unlike the query handlers. On a
        // 1402-prefixed failure the row carries the original type, sender and work date plus the
        // split code and text. Otherwise it echoes the record keys from the request with succ_code
        // OK, and the service's own return text is not sent.
        if (result.startsWith("1402")) {
            rowdata.put("ori_datatype_code", ori_datatype_code);
            rowdata.put("ori_send_orgcode", ori_send_orgcode);
            rowdata.put("ori_entrust_date", ori_entrust_date);
            String[] spresult = StringUtil.split(result, "|");
            rowdata.put("result", spresult[0]);
            rowdata.put("add_word", spresult[1]);
        } else {
            rowdata.put("chr_id", chr_id);
            rowdata.put("billtype_id", billtype_id);
            rowdata.put("bill_no", bill_no);
            rowdata.put("set_year", set_year);
            // succ_code OK is the only sign of success the bank receives in this reply.
            rowdata.put("succ_code", "OK");
        }
        maindata.put("main", rowdata);
        errData.add(maindata);
        result = this.serviceUtil.getMain(errData);
        sbResult.append(result);
        //获得结束标签的内容
        sbResult.append(serviceUtil.getXMLFooter());
        return sbResult.toString();
    }

    /**
     * Handles 2403 in the same way as getStraightInfo, with error prefix 1403.
     */
    private String getRequisitionInfo(XMLData xbankData) throws Exception {
        XMLData xmlHead = (XMLData) xbankData.get("head");
        String ori_datatype_code = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
        String ori_send_orgcode = Util.UIValueToDBValue(xmlHead.get("src"), "");
        String ori_entrust_date = Util.UIValueToDBValue(xmlHead.get("workDate"), "");
        StringBuffer sbResult = new StringBuffer();
        sbResult.append(serviceUtil.getXMLHeader());
        Map headbody = this.getUntaxToBankXMLHead(xbankData);
        sbResult.append(serviceUtil.getHeadContent(headbody));
        sbResult.append(serviceUtil.getXMLHeaderFoot());
        // Same contract as getStraightInfo: a 1403|text answer is turned into an error row, and
        // any other answer is sent as the main section.
        String result = this.banserivce.getRequisitionInfo(xbankData);
        if (result.startsWith("1403")) {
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
            result = this.serviceUtil.getMain(errData);
        }
        sbResult.append(result);
        sbResult.append(serviceUtil.getXMLFooter());
        return sbResult.toString();
    }

    /**
     * Handles 2404 with error prefix 1404. Success echoes chr_id, both the billtype_code/bill_no
     * and req_billtype_code/req_bill_no pairs, and set_year.
     */
    private String RequisitionConfirm(XMLData xbankData) throws Exception {
        XMLData xmlHead = (XMLData) xbankData.get("head");
        List lstBody = (List) xbankData.get("body");
        // Only the first body entry is used.
        XMLData xmlBody = (XMLData) lstBody.get(0);
        XMLData main = (XMLData) xmlBody.get("main");
        String ori_datatype_code = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
        String ori_send_orgcode = Util.UIValueToDBValue(xmlHead.get("src"), "");
        String ori_entrust_date = Util.UIValueToDBValue(xmlHead.get("workDate"), "");
        String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
        String billtype_code = Util.UIValueToDBValue(main.get("billtype_code"), "");
        String bill_no = Util.UIValueToDBValue(main.get("bill_no"), "");
        String req_billtype_code = Util.UIValueToDBValue(main.get("req_billtype_code"), "");
        String req_bill_no = Util.UIValueToDBValue(main.get("req_bill_no"), "");
        String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
        StringBuffer sbResult = new StringBuffer();
        sbResult.append(serviceUtil.getXMLHeader());
        Map headbody = this.getUntaxToBankXMLHead(xbankData);
        sbResult.append(serviceUtil.getHeadContent(headbody));
        sbResult.append(serviceUtil.getXMLHeaderFoot());
        // The service receives the full parsed message, head and body, not just the values
        // captured above.
        String result = this.banserivce.RequisitionConfirm(xbankData);
        List errData = new ArrayList();
        XMLData rowdata = new XMLData();
        XMLData maindata = new XMLData();
        if (result.startsWith("1404")) {
            rowdata.put("ori_datatype_code", ori_datatype_code);
            rowdata.put("ori_send_orgcode", ori_send_orgcode);
            rowdata.put("ori_entrust_date", ori_entrust_date);
            String[] spresult = StringUtil.split(result, "|");
            rowdata.put("result", spresult[0]);
            rowdata.put("add_word", spresult[1]);
        } else {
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
        result = this.serviceUtil.getMain(errData);
        sbResult.append(result);
        sbResult.append(serviceUtil.getXMLFooter());
        return sbResult.toString();
    }

    /**
     * Handles 2405 with error prefix 1405; success echoes chr_id, billtype_code, bill_no and
     * set_year.
     */
    private String RenewConfirm(XMLData xbankData) throws Exception {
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
        Map headbody = this.getUntaxToBankXMLHead(xbankData);
        sbResult.append(serviceUtil.getHeadContent(headbody));
        sbResult.append(serviceUtil.getXMLHeaderFoot());
        // An answer starting with 1405 gives the error row. Any other answer, including an empty
        // string, gives the OK row.
        String result = this.banserivce.RenewConfirm(xbankData);
        List errData = new ArrayList();
        XMLData rowdata = new XMLData();
        XMLData maindata = new XMLData();
        if (result.startsWith("1405")) {
            rowdata.put("ori_datatype_code", ori_datatype_code);
            rowdata.put("ori_send_orgcode", ori_send_orgcode);
            rowdata.put("ori_entrust_date", ori_entrust_date);
            String[] spresult = StringUtil.split(result, "|");
            rowdata.put("result", spresult[0]);
            rowdata.put("add_word", spresult[1]);
        } else {
            rowdata.put("chr_id", chr_id);
            rowdata.put("billtype_code", billtype_code);
            rowdata.put("bill_no", bill_no);
            rowdata.put("set_year", set_year);
            rowdata.put("succ_code", "OK");
        }
        maindata.put("main", rowdata);
        errData.add(maindata);
        result = this.serviceUtil.getMain(errData);
        sbResult.append(result);
        sbResult.append(serviceUtil.getXMLFooter());
        return sbResult.toString();
    }

    /**
     * Handles 2406 with error prefix 1406; success echoes the request keys with succ_code OK.
     */
    private String AssistConfirm(XMLData xbankData) throws Exception {
        XMLData xmlHead = (XMLData) xbankData.get("head");
        List lstBody = (List) xbankData.get("body");
        XMLData xmlBody = (XMLData) lstBody.get(0);
        XMLData main = (XMLData) xmlBody.get("main");
        String ori_datatype_code = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
        String ori_send_orgcode = Util.UIValueToDBValue(xmlHead.get("src"), "");
        String ori_entrust_date = Util.UIValueToDBValue(xmlHead.get("workDate"), "");
        String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
        String billtype_id = Util.UIValueToDBValue(main.get("billtype_id"), "");
        String bill_no = Util.UIValueToDBValue(main.get("bill_no"), "");
        String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
        StringBuffer sbResult = new StringBuffer();
        sbResult.append(serviceUtil.getXMLHeader());
        Map headbody = this.getUntaxToBankXMLHead(xbankData);
        sbResult.append(serviceUtil.getHeadContent(headbody));
        sbResult.append(serviceUtil.getXMLHeaderFoot());
        // As in CollectConfirm, the success row is built from values captured before this call, so
        // it reflects the request rather than the answer.
        String result = this.banserivce.AssistConfirm(xbankData);
        List errData = new ArrayList();
        XMLData rowdata = new XMLData();
        XMLData maindata = new XMLData();
        if (result.startsWith("1406")) {
            rowdata.put("ori_datatype_code", ori_datatype_code);
            rowdata.put("ori_send_orgcode", ori_send_orgcode);
            rowdata.put("ori_entrust_date", ori_entrust_date);
            String[] spresult = StringUtil.split(result, "|");
            rowdata.put("result", spresult[0]);
            rowdata.put("add_word", spresult[1]);
        } else {
            rowdata.put("chr_id", chr_id);
            rowdata.put("billtype_id", billtype_id);
            rowdata.put("bill_no", bill_no);
            rowdata.put("set_year", set_year);
            rowdata.put("succ_code", "OK");
        }
        maindata.put("main", rowdata);
        errData.add(maindata);
        result = this.serviceUtil.getMain(errData);
        sbResult.append(result);
        sbResult.append(serviceUtil.getXMLFooter());
        return sbResult.toString();
    }

    /**
     * Handles 2407 with error prefix 1407; success echoes chr_id, billtype_code, bill_no and
     * set_year.
     */
    private String BillPrint(XMLData xbankData) throws Exception {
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
        Map headbody = this.getUntaxToBankXMLHead(xbankData);
        sbResult.append(serviceUtil.getHeadContent(headbody));
        sbResult.append(serviceUtil.getXMLHeaderFoot());
        // The answer is examined only for its 1407 prefix, and the rest of a successful answer is
        // discarded.
        String result = this.banserivce.BillPrint(xbankData);
        List errData = new ArrayList();
        XMLData rowdata = new XMLData();
        XMLData maindata = new XMLData();
        if (result.startsWith("1407")) {
            rowdata.put("ori_datatype_code", ori_datatype_code);
            rowdata.put("ori_send_orgcode", ori_send_orgcode);
            rowdata.put("ori_entrust_date", ori_entrust_date);
            String[] spresult = StringUtil.split(result, "|");
            rowdata.put("result", spresult[0]);
            rowdata.put("add_word", spresult[1]);
        } else {
            rowdata.put("chr_id", chr_id);
            rowdata.put("billtype_code", billtype_code);
            rowdata.put("bill_no", bill_no);
            rowdata.put("set_year", set_year);
            rowdata.put("succ_code", "OK");
        }
        maindata.put("main", rowdata);
        errData.add(maindata);
        result = this.serviceUtil.getMain(errData);
        sbResult.append(result);
        sbResult.append(serviceUtil.getXMLFooter());
        return sbResult.toString();
    }

    /**
     * Handles 2408 with error prefix 1408; success echoes chr_id, billtype_code, bill_no and
     * set_year.
     */
    private String BillErase(XMLData xbankData) throws Exception {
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
        Map headbody = this.getUntaxToBankXMLHead(xbankData);
        sbResult.append(serviceUtil.getHeadContent(headbody));
        sbResult.append(serviceUtil.getXMLHeaderFoot());
        // 1408 is the only prefix recognised, and BillErase never sends the service text through.
        String result = this.banserivce.BillErase(xbankData);
        List errData = new ArrayList();
        XMLData rowdata = new XMLData();
        XMLData maindata = new XMLData();
        if (result.startsWith("1408")) {
            rowdata.put("ori_datatype_code", ori_datatype_code);
            rowdata.put("ori_send_orgcode", ori_send_orgcode);
            rowdata.put("ori_entrust_date", ori_entrust_date);
            String[] spresult = StringUtil.split(result, "|");
            rowdata.put("result", spresult[0]);
            rowdata.put("add_word", spresult[1]);
        } else {
            rowdata.put("chr_id", chr_id);
            rowdata.put("billtype_code", billtype_code);
            rowdata.put("bill_no", bill_no);
            rowdata.put("set_year", set_year);
            rowdata.put("succ_code", "OK");
        }
        maindata.put("main", rowdata);
        errData.add(maindata);
        result = this.serviceUtil.getMain(errData);
        sbResult.append(result);
        sbResult.append(serviceUtil.getXMLFooter());
        return sbResult.toString();
    }

    /**
     * Handles 2409 with error prefix 1409; success echoes chr_id, billtype_id, bill_no and
     * set_year.
     */
    private String CancelPayee(XMLData xbankData) throws Exception {
        XMLData xmlHead = (XMLData) xbankData.get("head");
        List lstBody = (List) xbankData.get("body");
        XMLData xmlBody = (XMLData) lstBody.get(0);
        XMLData main = (XMLData) xmlBody.get("main");
        String ori_datatype_code = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
        String ori_send_orgcode = Util.UIValueToDBValue(xmlHead.get("src"), "");
        String ori_entrust_date = Util.UIValueToDBValue(xmlHead.get("workDate"), "");
        String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
        String billtype_id = Util.UIValueToDBValue(main.get("billtype_id"), "");
        String bill_no = Util.UIValueToDBValue(main.get("bill_no"), "");
        String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
        StringBuffer sbResult = new StringBuffer();
        sbResult.append(serviceUtil.getXMLHeader());
        Map headbody = this.getUntaxToBankXMLHead(xbankData);
        sbResult.append(serviceUtil.getHeadContent(headbody));
        sbResult.append(serviceUtil.getXMLHeaderFoot());
        // A 1409|text answer yields the error row, with the text after the '|' as add_word.
        String result = this.banserivce.CancelPayee(xbankData);
        List errData = new ArrayList();
        XMLData rowdata = new XMLData();
        XMLData maindata = new XMLData();
        if (result.startsWith("1409")) {
            rowdata.put("ori_datatype_code", ori_datatype_code);
            rowdata.put("ori_send_orgcode", ori_send_orgcode);
            rowdata.put("ori_entrust_date", ori_entrust_date);
            String[] spresult = StringUtil.split(result, "|");
            rowdata.put("result", spresult[0]);
            rowdata.put("add_word", spresult[1]);
        } else {
            rowdata.put("chr_id", chr_id);
            rowdata.put("billtype_id", billtype_id);
            rowdata.put("bill_no", bill_no);
            rowdata.put("set_year", set_year);
            rowdata.put("succ_code", "OK");
        }
        maindata.put("main", rowdata);
        errData.add(maindata);
        result = this.serviceUtil.getMain(errData);
        sbResult.append(result);
        sbResult.append(serviceUtil.getXMLFooter());
        return sbResult.toString();
    }

    /**
     * Handles 2452, answered as 1452. It follows the query pattern: error prefix 1452, and any
     * other result is passed through.
     */
    private String getDownloadEraserInfo(XMLData xbankData) throws Exception {
        XMLData xmlHead = (XMLData) xbankData.get("head");
        String ori_datatype_code = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
        String ori_send_orgcode = Util.UIValueToDBValue(xmlHead.get("src"), "");
        String ori_entrust_date = Util.UIValueToDBValue(xmlHead.get("workDate"), "");
        StringBuffer sbResult = new StringBuffer();
        sbResult.append(serviceUtil.getXMLHeader());
        Map headbody = this.getUntaxToBankXMLHead(xbankData);
        sbResult.append(serviceUtil.getHeadContent(headbody));
        sbResult.append(serviceUtil.getXMLHeaderFoot());
        // The request type is 2452, but the prefix checked is 1452, the reply code derived the
        // same way as in getUntaxToBankXMLHead.
        String result = this.banserivce.getDownloadEraserInfo(xbankData);
        if (result.startsWith("1452")) {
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
            result = this.serviceUtil.getMain(errData);
        }
        sbResult.append(result);
        sbResult.append(serviceUtil.getXMLFooter());
        return sbResult.toString();
    }

    /**
     * Handles 2411 with error prefix 1411; success echoes chr_id, checkmoney and set_year.
     */
    private String CancelNosource(XMLData xbankData) throws Exception {
        XMLData xmlHead = (XMLData) xbankData.get("head");
        List lstBody = (List) xbankData.get("body");
        XMLData xmlBody = (XMLData) lstBody.get(0);
        XMLData main = (XMLData) xmlBody.get("main");
        String ori_datatype_code = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
        String ori_send_orgcode = Util.UIValueToDBValue(xmlHead.get("src"), "");
        String ori_entrust_date = Util.UIValueToDBValue(xmlHead.get("workDate"), "");
        String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
        // checkmoney is echoed as the text read from the request; nothing here parses it as a
        // number.
        String checkmoney = Util.UIValueToDBValue(main.get("checkmoney"), "");
        String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
        StringBuffer sbResult = new StringBuffer();
        sbResult.append(serviceUtil.getXMLHeader());
        Map headbody = this.getUntaxToBankXMLHead(xbankData);
        sbResult.append(serviceUtil.getHeadContent(headbody));
        sbResult.append(serviceUtil.getXMLHeaderFoot());
        // The service receives the whole parsed message, and the three keys above serve only the
        // success row.
        String result = this.banserivce.CancelNosource(xbankData);
        List errData = new ArrayList();
        XMLData rowdata = new XMLData();
        XMLData maindata = new XMLData();
        if (result.startsWith("1411")) {
            rowdata.put("ori_datatype_code", ori_datatype_code);
            rowdata.put("ori_send_orgcode", ori_send_orgcode);
            rowdata.put("ori_entrust_date", ori_entrust_date);
            String[] spresult = StringUtil.split(result, "|");
            rowdata.put("result", spresult[0]);
            rowdata.put("add_word", spresult[1]);
        } else {
            rowdata.put("chr_id", chr_id);
            rowdata.put("checkmoney", checkmoney);
            rowdata.put("set_year", set_year);
            rowdata.put("succ_code", "OK");
        }
        maindata.put("main", rowdata);
        errData.add(maindata);
        result = this.serviceUtil.getMain(errData);
        sbResult.append(result);
        sbResult.append(serviceUtil.getXMLFooter());
        return sbResult.toString();
    }

    /**
     * Handles 2412. It reads only the body for the error row, and any non-error result is passed
     * through.
     */
    private String getSupplyInfo(XMLData xbankData) throws Exception {
        List lstBody = (List) xbankData.get("body");
        XMLData xmlBody = (XMLData) lstBody.get(0);
        XMLData main = (XMLData) xmlBody.get("main");
        // currdate and set_year are the only body fields read here, and they appear only in the
        // error row.
        String currdate = Util.UIValueToDBValue(main.get("currdate"), "");
        String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
        StringBuffer sbResult = new StringBuffer();
        sbResult.append(serviceUtil.getXMLHeader());
        Map headbody = this.getUntaxToBankXMLHead(xbankData);
        sbResult.append(serviceUtil.getHeadContent(headbody));
        sbResult.append(serviceUtil.getXMLHeaderFoot());
        String result = this.banserivce.getSupplyInfo(xbankData);
        // Here a failure is marked by the service method's own name as prefix, not by a 14xx code.
        // The whole string goes into err_code without splitting, so no '|' is needed.
        if (result.startsWith("getSupplyInfo")) {
            List errData = new ArrayList();
            XMLData rowdata = new XMLData();
            XMLData maindata = new XMLData();
            rowdata.put("currdate", currdate);
            rowdata.put("set_year", set_year);
            // err_code carries the service string unchanged, so it begins with the method name
            // getSupplyInfo.
            rowdata.put("err_code", result);
            maindata.put("main", rowdata);
            errData.add(maindata);
            result = this.serviceUtil.getMain(errData);
        }
        // A successful answer is appended as the main section without reshaping.
        sbResult.append(result);
        sbResult.append(serviceUtil.getXMLFooter());
        return sbResult.toString();
    }

    private String SupplyConfirm(XMLData xbankData) throws Exception {
        return null;
    }

    /**
     * Handles 2414; the error prefix is the text CancelSupply.
     */
    private String CancelSupply(XMLData xbankData) throws Exception {
        List lstBody = (List) xbankData.get("body");
        XMLData xmlBody = (XMLData) lstBody.get(0);
        XMLData main = (XMLData) xmlBody.get("main");
        String chr_id = Util.UIValueToDBValue(main.get("chr_id"), "");
        String supplydate = Util.UIValueToDBValue(main.get("supplydate"), "");
        String supplymoney = Util.UIValueToDBValue(main.get("supplymoney"), "");
        String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
        StringBuffer sbResult = new StringBuffer();
        sbResult.append(serviceUtil.getXMLHeader());
        Map headbody = this.getUntaxToBankXMLHead(xbankData);
        sbResult.append(serviceUtil.getHeadContent(headbody));
        sbResult.append(serviceUtil.getXMLHeaderFoot());
        // The four request keys are captured before this call, and the row below uses those
        // captured strings on either outcome.
        String result = this.banserivce.CancelSupply(xbankData);
        List errData = new ArrayList();
        XMLData rowdata = new XMLData();
        XMLData maindata = new XMLData();
        rowdata.put("chr_id", chr_id);
        rowdata.put("supplydate", supplydate);
        rowdata.put("supplymoney", supplymoney);
        rowdata.put("set_year", set_year);
        // The request keys are echoed in both outcomes and only the status field differs. err_code
        // holds the full service string on failure, and succ_code is OK otherwise.
        if (result.startsWith("CancelSupply"))
            rowdata.put("err_code", result);
        else
            rowdata.put("succ_code", "OK");
        // One row is always produced, so the reply never carries the service's answer as its main
        // section.
        maindata.put("main", rowdata);
        errData.add(maindata);
        result = this.serviceUtil.getMain(errData);
        sbResult.append(result);
        sbResult.append(serviceUtil.getXMLFooter());
        return sbResult.toString();
    }

    /**
     * Handles 2415 with the query pattern and error prefix 1415.
     */
    private String getBankBillInfo(XMLData xbankData) throws Exception {
        XMLData xmlHead = (XMLData) xbankData.get("head");
        String ori_datatype_code = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
        String ori_send_orgcode = Util.UIValueToDBValue(xmlHead.get("src"), "");
        String ori_entrust_date = Util.UIValueToDBValue(xmlHead.get("workDate"), "");
        StringBuffer sbResult = new StringBuffer();
        sbResult.append(serviceUtil.getXMLHeader());
        Map headbody = this.getUntaxToBankXMLHead(xbankData);
        sbResult.append(serviceUtil.getHeadContent(headbody));
        sbResult.append(serviceUtil.getXMLHeaderFoot());
        // A 1415|text answer is turned into an error row, and any other answer is sent as the
        // service rendered it.
        String result = this.banserivce.getBankBillInfo(xbankData);
        if (result.startsWith("1415")) {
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
            result = this.serviceUtil.getMain(errData);
        }
        sbResult.append(result);
        sbResult.append(serviceUtil.getXMLFooter());
        return sbResult.toString();
    }

    private String CancelBankBill(XMLData xbankData) throws Exception {
        return null;
    }

    /**
     * Handles 2425. The body's date range, account and record keys are read up front for the
     * success row.
     */
    private String CheckCollect(XMLData xbankData) throws Exception {
        XMLData xmlHead = (XMLData) xbankData.get("head");
        List lstBody = (List) xbankData.get("body");
        XMLData xmlBody = (XMLData) lstBody.get(0);
        XMLData main = (XMLData) xmlBody.get("main");
        String ori_datatype_code = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
        String ori_send_orgcode = Util.UIValueToDBValue(xmlHead.get("src"), "");
        String ori_entrust_date = Util.UIValueToDBValue(xmlHead.get("workDate"), "");
        // begin_date, end_date, receiveraccount and consign_ien_code, along with the bill keys,
        // are echoed only when the answer starts with OK.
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
        Map headbody = this.getUntaxToBankXMLHead(xbankData);
        sbResult.append(serviceUtil.getHeadContent(headbody));
        sbResult.append(serviceUtil.getXMLHeaderFoot());
        String result = this.banserivce.CheckCollect(xbankData);
        List errData = new ArrayList();
        XMLData rowdata = new XMLData();
        XMLData maindata = new XMLData();

        // There are three outcomes here. A 1425 prefix gives the error row, and an OK prefix gives
        // the echo row with succ_code OK. Any other string is appended to the reply exactly as the
        // service returned it.
        if (result.startsWith("1425")) {
            rowdata.put("ori_datatype_code", ori_datatype_code);
            rowdata.put("ori_send_orgcode", ori_send_orgcode);
            rowdata.put("ori_entrust_date", ori_entrust_date);
            String[] spresult = StringUtil.split(result, "|");
            rowdata.put("result", spresult[0]);
            rowdata.put("add_word", spresult[1]);
            maindata.put("main", rowdata);
            errData.add(maindata);
            // Both rendered branches reassign result. When neither prefix matches, result keeps
            // the service text, and that is what gets appended.
            result = this.serviceUtil.getMain(errData);
        } else if (result.startsWith("OK")) {
            // An answer beginning OK gives this echo row whatever follows the OK. For comparison,
            // 1425|text gives the error row with result 1425.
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
            result = this.serviceUtil.getMain(errData);
        }
        sbResult.append(result);
        sbResult.append(serviceUtil.getXMLFooter());
        return sbResult.toString();
    }

    /**
     * Handles 2426 and reads no body fields. A result not prefixed with 1426 is passed through.
     */
    private String cancelCheckCollect(XMLData xbankData) throws Exception {
        XMLData xmlHead = (XMLData) xbankData.get("head");
        List lstBody = (List) xbankData.get("body");
        XMLData xmlBody = (XMLData) lstBody.get(0);
        XMLData main = (XMLData) xmlBody.get("main");
        String ori_datatype_code = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
        String ori_send_orgcode = Util.UIValueToDBValue(xmlHead.get("src"), "");
        String ori_entrust_date = Util.UIValueToDBValue(xmlHead.get("workDate"), "");
        StringBuffer sbResult = new StringBuffer();
        sbResult.append(serviceUtil.getXMLHeader());
        Map headbody = this.getUntaxToBankXMLHead(xbankData);
        sbResult.append(serviceUtil.getHeadContent(headbody));
        sbResult.append(serviceUtil.getXMLHeaderFoot());
        // Only a 1426 prefix is recognised, and any other answer becomes the main section
        // unchanged.
        String result = this.banserivce.cancelCheckCollect(xbankData);
        List errData = new ArrayList();
        XMLData rowdata = new XMLData();
        XMLData maindata = new XMLData();
        if (result.startsWith("1426")) {
            rowdata.put("ori_datatype_code", ori_datatype_code);
            rowdata.put("ori_send_orgcode", ori_send_orgcode);
            rowdata.put("ori_entrust_date", ori_entrust_date);
            String[] spresult = StringUtil.split(result, "|");
            rowdata.put("result", spresult[0]);
            rowdata.put("add_word", spresult[1]);
            maindata.put("main", rowdata);
            errData.add(maindata);
            result = this.serviceUtil.getMain(errData);
        }
        sbResult.append(result);
        sbResult.append(serviceUtil.getXMLFooter());
        return sbResult.toString();
    }

    /**
     * Handles 2431; only ien_code is taken from the body.
     */
    private String getIenInfo(XMLData xbankData) throws Exception {
        XMLData xmlHead = (XMLData) xbankData.get("head");
        List lstBody = (List) xbankData.get("body");
        XMLData xmlBody = (XMLData) lstBody.get(0);
        XMLData main = (XMLData) xmlBody.get("main");
        // ien_code is read from body entry 0, so a 2431 message needs a body row even though the
        // head carries the type.
        String ien_code = Util.UIValueToDBValue(main.get("ien_code"), "");
        StringBuffer sbResult = new StringBuffer();
        sbResult.append(serviceUtil.getXMLHeader());
        Map headbody = this.getUntaxToBankXMLHead(xbankData);
        sbResult.append(serviceUtil.getHeadContent(headbody));
        sbResult.append(serviceUtil.getXMLHeaderFoot());
        String result = this.banserivce.getIenInfo(xbankData);
        // The check uses the 1431 prefix, but unlike the ori_* handlers the whole string goes into
        // err_code without splitting.
        if (result.startsWith("1431")) {
            List errData = new ArrayList();
            XMLData rowdata = new XMLData();
            XMLData maindata = new XMLData();
            rowdata.put("ien_code", ien_code);
            // set_year comes from the session parameter untax_curryear, not from the request.
            rowdata.put("set_year", SessionUtil.getParaMap().get("untax_curryear"));
            // For an answer 1431|text, the whole 1431|text string goes into err_code, including
            // the code and the '|'.
            rowdata.put("err_code", result);
            maindata.put("main", rowdata);
            errData.add(maindata);
            result = this.serviceUtil.getMain(errData);
        }
        sbResult.append(result);
        sbResult.append(serviceUtil.getXMLFooter());
        return sbResult.toString();
    }

    /**
     * Handles 2432. The error prefix is 1432, and the whole string becomes err_code.
     */
    private String getBilltypeInfo(XMLData xbankData) throws Exception {
        List lstBody = (List) xbankData.get("body");
        XMLData xmlBody = (XMLData) lstBody.get(0);
        XMLData main = (XMLData) xmlBody.get("main");
        // The four body keys read here are echoed only in the error row.
        String ien_code = Util.UIValueToDBValue(main.get("ien_code"), "");
        String consign_ien_code = Util.UIValueToDBValue(main.get("consign_ien_code"), "");
        String billtype_code = Util.UIValueToDBValue(main.get("billtype_code"), "");
        String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
        StringBuffer sbResult = new StringBuffer();
        sbResult.append(serviceUtil.getXMLHeader());
        Map headbody = this.getUntaxToBankXMLHead(xbankData);
        sbResult.append(serviceUtil.getHeadContent(headbody));
        sbResult.append(serviceUtil.getXMLHeaderFoot());
        String result = this.banserivce.getBilltypeInfo(xbankData);
        if (result.startsWith("1432")) {
            List errData = new ArrayList();
            XMLData rowdata = new XMLData();
            XMLData maindata = new XMLData();
            rowdata.put("ien_code", ien_code);
            rowdata.put("consign_ien_code", consign_ien_code);
            rowdata.put("billtype_code", billtype_code);
            rowdata.put("set_year", set_year);
            // err_code keeps the 1432-prefixed service string whole.
            rowdata.put("err_code", result);
            maindata.put("main", rowdata);
            errData.add(maindata);
            result = this.serviceUtil.getMain(errData);
        }
        sbResult.append(result);
        sbResult.append(serviceUtil.getXMLFooter());
        return sbResult.toString();
    }

    /**
     * Handles 2433. The error prefix is getPmInfo, and the whole string becomes err_code.
     */
    private String getPmInfo(XMLData xbankData) throws Exception {
        List lstBody = (List) xbankData.get("body");
        XMLData xmlBody = (XMLData) lstBody.get(0);
        XMLData main = (XMLData) xmlBody.get("main");
        String pm_code = Util.UIValueToDBValue(main.get("pm_code"), "");
        String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
        StringBuffer sbResult = new StringBuffer();
        sbResult.append(serviceUtil.getXMLHeader());
        Map headbody = this.getUntaxToBankXMLHead(xbankData);
        sbResult.append(serviceUtil.getHeadContent(headbody));
        sbResult.append(serviceUtil.getXMLHeaderFoot());
        String result = this.banserivce.getPmInfo(xbankData);
        // The prefix compared is the literal getPmInfo, so whenever this branch runs, err_code
        // starts with that name.
        if (result.startsWith("getPmInfo")) {
            List errData = new ArrayList();
            XMLData rowdata = new XMLData();
            XMLData maindata = new XMLData();
            rowdata.put("pm_code", pm_code);
            rowdata.put("set_year", set_year);
            rowdata.put("err_code", result);
            maindata.put("main", rowdata);
            errData.add(maindata);
            result = this.serviceUtil.getMain(errData);
        }
        sbResult.append(result);
        sbResult.append(serviceUtil.getXMLFooter());
        return sbResult.toString();
    }

    /**
     * Handles 2434. The error prefix is getReceiverInfo, and the whole string becomes err_code.
     */
    private String getReceiverInfo(XMLData xbankData) throws Exception {
        List lstBody = (List) xbankData.get("body");
        XMLData xmlBody = (XMLData) lstBody.get(0);
        XMLData main = (XMLData) xmlBody.get("main");
        String ien_code = Util.UIValueToDBValue(main.get("ien_code"), "");
        String consign_ien_code = Util.UIValueToDBValue(main.get("consign_ien_code"), "");
        String receiveraccount = Util.UIValueToDBValue(main.get("receiveraccount"), "");
        String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
        StringBuffer sbResult = new StringBuffer();
        sbResult.append(serviceUtil.getXMLHeader());
        Map headbody = this.getUntaxToBankXMLHead(xbankData);
        sbResult.append(serviceUtil.getHeadContent(headbody));
        sbResult.append(serviceUtil.getXMLHeaderFoot());
        String result = this.banserivce.getReceiverInfo(xbankData);
        // Only an answer starting with getReceiverInfo yields an error row, and any other answer
        // is sent as the main section.
        if (result.startsWith("getReceiverInfo")) {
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
            result = this.serviceUtil.getMain(errData);
        }
        sbResult.append(result);
        sbResult.append(serviceUtil.getXMLFooter());
        return sbResult.toString();
    }

    /**
     * Handles 2435. The error prefix is getIn_bisInfo, and the whole string becomes err_code.
     */
    private String getIn_bisInfo(XMLData xbankData) throws Exception {
        List lstBody = (List) xbankData.get("body");
        XMLData xmlBody = (XMLData) lstBody.get(0);
        XMLData main = (XMLData) xmlBody.get("main");
        String ien_code = Util.UIValueToDBValue(main.get("ien_code"), "");
        String consign_ien_code = Util.UIValueToDBValue(main.get("consign_ien_code"), "");
        String receiveraccount = Util.UIValueToDBValue(main.get("receiveraccount"), "");
        // in_bis_code is the one key that sets this error row apart from getReceiverInfo's.
        String in_bis_code = Util.UIValueToDBValue(main.get("in_bis_code"), "");
        String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
        StringBuffer sbResult = new StringBuffer();
        sbResult.append(serviceUtil.getXMLHeader());
        Map headbody = this.getUntaxToBankXMLHead(xbankData);
        sbResult.append(serviceUtil.getHeadContent(headbody));
        sbResult.append(serviceUtil.getXMLHeaderFoot());
        String result = this.banserivce.getIn_bisInfo(xbankData);
        if (result.startsWith("getIn_bisInfo")) {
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
            result = this.serviceUtil.getMain(errData);
        }
        sbResult.append(result);
        sbResult.append(serviceUtil.getXMLFooter());
        return sbResult.toString();
    }

    /**
     * Handles 2436. The error prefix is getConsign_ienInfo, and the whole string becomes err_code.
     */
    private String getConsign_ienInfo(XMLData xbankData) throws Exception {
        List lstBody = (List) xbankData.get("body");
        XMLData xmlBody = (XMLData) lstBody.get(0);
        XMLData main = (XMLData) xmlBody.get("main");
        String ien_code = Util.UIValueToDBValue(main.get("ien_code"), "");
        String consign_ien_code = Util.UIValueToDBValue(main.get("consign_ien_code"), "");
        String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
        StringBuffer sbResult = new StringBuffer();
        sbResult.append(serviceUtil.getXMLHeader());
        Map headbody = this.getUntaxToBankXMLHead(xbankData);
        sbResult.append(serviceUtil.getHeadContent(headbody));
        sbResult.append(serviceUtil.getXMLHeaderFoot());
        // The service receives the whole message, while ien_code, consign_ien_code and set_year
        // feed only the error row.
        String result = this.banserivce.getConsign_ienInfo(xbankData);
        if (result.startsWith("getConsign_ienInfo")) {
            List errData = new ArrayList();
            XMLData rowdata = new XMLData();
            XMLData maindata = new XMLData();
            rowdata.put("ien_code", ien_code);
            rowdata.put("consign_ien_code", consign_ien_code);
            rowdata.put("set_year", set_year);
            rowdata.put("err_code", result);
            maindata.put("main", rowdata);
            errData.add(maindata);
            result = this.serviceUtil.getMain(errData);
        }
        sbResult.append(result);
        sbResult.append(serviceUtil.getXMLFooter());
        return sbResult.toString();
    }

    private String getUpdownInfo(XMLData xbankData) throws Exception {
        return null;
    }

    /**
     * Handles 2438. The error prefix is BillnoCanUse, and the whole string becomes err_code.
     */
    private String BillnoCanUse(XMLData xbankData) throws Exception {
        List lstBody = (List) xbankData.get("body");
        XMLData xmlBody = (XMLData) lstBody.get(0);
        XMLData main = (XMLData) xmlBody.get("main");
        // bill_ien_code, billtype_code, bill_no and set_year are read up front and echoed only on
        // failure.
        String bill_ien_code = Util.UIValueToDBValue(main.get("bill_ien_code"), "");
        String billtype_code = Util.UIValueToDBValue(main.get("billtype_code"), "");
        String bill_no = Util.UIValueToDBValue(main.get("bill_no"), "");
        String set_year = Util.UIValueToDBValue(main.get("set_year"), "");
        StringBuffer sbResult = new StringBuffer();
        sbResult.append(serviceUtil.getXMLHeader());
        Map headbody = this.getUntaxToBankXMLHead(xbankData);
        sbResult.append(serviceUtil.getHeadContent(headbody));
        sbResult.append(serviceUtil.getXMLHeaderFoot());
        String result = this.banserivce.BillnoCanUse(xbankData);
        if (result.startsWith("BillnoCanUse")) {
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
            result = this.serviceUtil.getMain(errData);
        }
        // An answer without the BillnoCanUse prefix is appended unchanged.
        sbResult.append(result);
        sbResult.append(serviceUtil.getXMLFooter());
        return sbResult.toString();
    }

    /**
     * Handles 2439 with the query pattern and error prefix 1439.
     */
    private String getBatchStraightInfo(XMLData xbankData) throws Exception {
        XMLData xmlHead = (XMLData) xbankData.get("head");
        String ori_datatype_code = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
        String ori_send_orgcode = Util.UIValueToDBValue(xmlHead.get("src"), "");
        String ori_entrust_date = Util.UIValueToDBValue(xmlHead.get("workDate"), "");
        StringBuffer sbResult = new StringBuffer();
        sbResult.append(serviceUtil.getXMLHeader());
        Map headbody = this.getUntaxToBankXMLHead(xbankData);
        sbResult.append(serviceUtil.getHeadContent(headbody));
        sbResult.append(serviceUtil.getXMLHeaderFoot());
        // A 1439|text answer becomes the ori_* error row, and any other answer is the main
        // section.
        String result = this.banserivce.getBatchStraightInfo(xbankData);
        if (result.startsWith("1439")) {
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
            result = this.serviceUtil.getMain(errData);
        }
        sbResult.append(result);
        sbResult.append(serviceUtil.getXMLFooter());
        return sbResult.toString();
    }

    /**
     * Handles 2440 with error prefix 1440; a main row is always built.
     */
    private String getconfirmStraightInfo(XMLData xbankData) throws Exception {
        XMLData xmlHead = (XMLData) xbankData.get("head");
        String ori_datatype_code = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
        String ori_send_orgcode = Util.UIValueToDBValue(xmlHead.get("src"), "");
        String ori_entrust_date = Util.UIValueToDBValue(xmlHead.get("workDate"), "");
        StringBuffer sbResult = new StringBuffer();
        sbResult.append(serviceUtil.getXMLHeader());
        Map headbody = this.getUntaxToBankXMLHead(xbankData);
        sbResult.append(serviceUtil.getHeadContent(headbody));
        sbResult.append(serviceUtil.getXMLHeaderFoot());

        // The row holders are made before the service call because a row is produced on either
        // outcome.
        XMLData rowdata = new XMLData();
        XMLData maindata = new XMLData();
        List errData = new ArrayList();
        String result = this.banserivce.getconfirmStraightInfo(xbankData);

        // On success the row holds only succ_code OK; the text returned by the service is dropped.
        if (result.startsWith("1440")) {
            rowdata.put("ori_datatype_code", ori_datatype_code);
            rowdata.put("ori_send_orgcode", ori_send_orgcode);
            rowdata.put("ori_entrust_date", ori_entrust_date);
            String[] spresult = StringUtil.split(result, "|");
            rowdata.put("result", spresult[0]);
            rowdata.put("add_word", spresult[1]);
        } else {
            // No request fields are echoed on success, since this handler reads nothing from the
            // body.
            rowdata.put("succ_code", "OK");
        }
        maindata.put("main", rowdata);
        errData.add(maindata);
        result = this.serviceUtil.getMain(errData);
        sbResult.append(result);
        sbResult.append(serviceUtil.getXMLFooter());
        return sbResult.toString();
    }

    /**
     * 入借款
     */
    private String getBankShareOutInfo(XMLData xbankData) throws Exception {
        // Handles 2450, answered as 1450, with error prefix 1450; a main row is always built.
        XMLData xmlHead = (XMLData) xbankData.get("head");
        String ori_datatype_code = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
        String ori_send_orgcode = Util.UIValueToDBValue(xmlHead.get("src"), "");
        String ori_entrust_date = Util.UIValueToDBValue(xmlHead.get("workDate"), "");
        // chr_id, checkmoney and set_year are read from the head here, so this handler never reads
        // the body list.
        String chr_id = Util.UIValueToDBValue(xmlHead.get("chr_id"), "");
        String checkmoney = Util.UIValueToDBValue(xmlHead.get("checkmoney"), "");
        String set_year = Util.UIValueToDBValue(xmlHead.get("set_year"), "");

        StringBuffer sbResult = new StringBuffer();
        sbResult.append(serviceUtil.getXMLHeader());
        Map headbody = this.getUntaxToBankXMLHead(xbankData);
        sbResult.append(serviceUtil.getHeadContent(headbody));
        sbResult.append(serviceUtil.getXMLHeaderFoot());

        XMLData rowdata = new XMLData();
        XMLData maindata = new XMLData();
        List errData = new ArrayList();

        // The service gets the full parsed message, and the head values above only shape this
        // reply.
        String result = this.banserivce.getBankShareOutInfo(xbankData);

        // The failure string must contain a '|' for spresult[1] to exist, as in the other coded
        // handlers.
        if (result.startsWith("1450")) {
            rowdata.put("ori_datatype_code", ori_datatype_code);
            rowdata.put("ori_send_orgcode", ori_send_orgcode);
            rowdata.put("ori_entrust_date", ori_entrust_date);
            String[] spresult = StringUtil.split(result, "|");
            rowdata.put("result", spresult[0]);
            rowdata.put("add_word", spresult[1]);
        } else {
            // On success the row echoes the head's chr_id, checkmoney and set_year, the same three
            // keys CancelNosource takes from the body.
            rowdata.put("chr_id", chr_id);
            rowdata.put("checkmoney", checkmoney);
            rowdata.put("set_year", set_year);
            rowdata.put("succ_code", "OK");
        }
        maindata.put("main", rowdata);
        errData.add(maindata);
        result = this.serviceUtil.getMain(errData);
        sbResult.append(result);
        sbResult.append(serviceUtil.getXMLFooter());

        return sbResult.toString();
    }

    /**
     * 退借款
     */
    private String getBankShareInInfo(XMLData xbankData) throws Exception {
        // Handles 2451, answered as 1451, with error prefix 1451; a main row is always built.
        XMLData xmlHead = (XMLData) xbankData.get("head");
        String ori_datatype_code = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
        String ori_send_orgcode = Util.UIValueToDBValue(xmlHead.get("src"), "");
        String ori_entrust_date = Util.UIValueToDBValue(xmlHead.get("workDate"), "");
        // As in getBankShareOutInfo, chr_id, checkmoney and set_year come from the head, not the
        // body.
        String chr_id = Util.UIValueToDBValue(xmlHead.get("chr_id"), "");
        String checkmoney = Util.UIValueToDBValue(xmlHead.get("checkmoney"), "");
        String set_year = Util.UIValueToDBValue(xmlHead.get("set_year"), "");

        StringBuffer sbResult = new StringBuffer();
        sbResult.append(serviceUtil.getXMLHeader());
        Map headbody = this.getUntaxToBankXMLHead(xbankData);
        sbResult.append(serviceUtil.getHeadContent(headbody));
        sbResult.append(serviceUtil.getXMLHeaderFoot());

        XMLData rowdata = new XMLData();
        XMLData maindata = new XMLData();
        List errData = new ArrayList();

        // An answer starting with 1451 becomes the error row, and any other answer gives the OK
        // row with the head keys.
        String result = this.banserivce.getBankShareInInfo(xbankData);

        if (result.startsWith("1451")) {
            rowdata.put("ori_datatype_code", ori_datatype_code);
            rowdata.put("ori_send_orgcode", ori_send_orgcode);
            rowdata.put("ori_entrust_date", ori_entrust_date);
            String[] spresult = StringUtil.split(result, "|");
            rowdata.put("result", spresult[0]);
            rowdata.put("add_word", spresult[1]);
        } else {
            rowdata.put("chr_id", chr_id);
            rowdata.put("checkmoney", checkmoney);
            rowdata.put("set_year", set_year);
            rowdata.put("succ_code", "OK");
        }
        maindata.put("main", rowdata);
        errData.add(maindata);
        result = this.serviceUtil.getMain(errData);
        sbResult.append(result);
        sbResult.append(serviceUtil.getXMLFooter());

        return sbResult.toString();

    }

    // 当前时间，格式 yyyyMMddHHmmssSSS，用于报文文件名
    private String getNowTime_NoSeparator() {
        // Gives 17 digits: 4 for the year, 2 each for month, day, hour, minute and second, and 3
        // for milliseconds.
        return DateTimeUtils.DateToString(DateTimeUtils.getNowDate(), "yyyyMMddHHmmssSSS");
    }

    // 生成回复银行的报文头：收发方互换，业务类型由24xx转为14xx，原msgId作为msgRef
    private Map getUntaxToBankXMLHead(XMLData xmlbankdata) {
        // Only the request head is read. The body and the added user_code play no part in the
        // reply head.
        XMLData xmlHead = (XMLData) xmlbankdata.get("head");
        String data_type = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
        // The reply type keeps the last two digits of the request type, for example 2425 becomes
        // 1425.
        data_type = StringUtil.replace(data_type, "24", "14");
        // msgid is the request's own identifier and goes into msgRef below, so a reply can be
        // matched to its request.
        String msgid = Util.UIValueToDBValue(xmlHead.get("msgId"), "");
        // src and des are swapped: the request's des becomes the reply's src and its src becomes
        // the reply's des, so a request from B to A is answered from A to B.
        String src = Util.UIValueToDBValue(xmlHead.get("des"), "");
        String des = Util.UIValueToDBValue(xmlHead.get("src"), "");
        // The head is filled in the fixed order src, des, dataType, msgId, msgRef, workDate, and
        // this map is what the handlers pass to getHeadContent.
        IndexHashMap xmldhead = new IndexHashMap();
        xmldhead.put("src", src);
        xmldhead.put("des", des);
        xmldhead.put("dataType", data_type);
        // Every reply gets a fresh msgId of its own; the request's msgId is carried in msgRef.
        xmldhead.put("msgId", UUIDRandom.generate());
        xmldhead.put("msgRef", msgid);
        // workDate is the date the reply is built, not the request's workDate. Handlers quote the
        // request's date separately as ori_entrust_date.
        xmldhead.put("workDate", DateTimeUtils.getNowStrDate());
        // Each call builds a new map, so no two replies share a head object.
        return xmldhead;
    }


}
