/*
 * Moves business records between the non-tax revenue tables and the bank-side tables through a
 * file exchange service. Outbound methods read rows through the injected GeneralDAO and wrap each
 * one as a main record plus a detail list. They write the records into one XML file with
 * UnTaxXMLUtil, upload it with DataExchangeOperator, and only then set the records' send flags.
 * Inbound methods list and download files, parse each into header and body XMLData, and route
 * every body record by the header's dataType to checks and inserts or updates. The untax side's
 * outbound types 820101, 820111 and 820121 are parsed by BankXMLFileParseTable_Single, and the
 * bank side's outbound types by UntaxXMLFileParseTable_Single. Year and region come from the
 * setters when set and otherwise from the session; credentials, app ids and folders come from
 * GlobalPara and the session parameter map.
 */
package com.milatec.untax.collection.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.billpubmanage.bs.BS_BillPubManage_BO;
import com.milatec.untax.collection.ibs.IBS_BankInterface;
import com.milatec.untax.util.DataExchangeOperator;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.GlobalPara;
import com.milatec.untax.util.IndexHashMap;
import com.milatec.untax.util.MathTool;
import com.milatec.untax.util.StringUtil;
import com.milatec.untax.util.UnTaxWorkFlow;
import com.milatec.untax.util.UnTaxXMLUtil;
import com.milatec.untax.util.Util;

import gov.mof.exchange.client.BaseDataSyncManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Keeps no per-call state apart from the DAO and the optional year and region overrides. Those
 * overrides feed every header, upload descriptor and inserted set_year or rg_code, so they must be
 * set before a batch that should not use the logged-in user's values.
 */
public class BS_BankInterface_BO implements IBS_BankInterface {
    /**
     * Every SQL read and write in the class goes through this instance, through getDao() or
     * directly. The BS_BillPubManage_BO used for bill checks is handed the same DAO, so it sees
     * the same connection setup.
     */
    private GeneralDAO dao;

    public void setDao(GeneralDAO dao) {
        this.dao = dao;
    }

    public GeneralDAO getDao() {
        return dao;
    }

    /**
     * method name: public String getStr_Year()
     * purpose: 返回设置的年度，未设置时取当前用户的业务年度
     * return: String
     * ********************************** */
    private String str_Year;

    /**
     * A null override falls back to the session's business year on each call. Setting it pins the
     * year written into file headers, upload and download parameters, and inserted set_year
     * values, whoever is logged in.
     */
    public String getStr_Year() {
        return str_Year == null ? SessionUtil.getUserInfoContext().getSetYear() : str_Year;
    }

    /**
     * Passing null brings back the session fallback in getStr_Year.
     */
    public void setStr_Year(String str_Year) {
        this.str_Year = str_Year;
    }

    /**
     * method name: public String getStr_RgCode()
     * purpose: 返回设置的地区，未设置时取当前用户登录地区
     * return: String
     * ********************************** */
    private String str_RgCode;

    /**
     * Same fallback rule as the year: null means the session's current region. The value goes into
     * RG_CODE columns, the bank-side header's admDivCode, and the rg_code of rows inserted by this
     * class.
     */
    public String getStr_RgCode() {
        return str_RgCode == null ? SessionUtil.getUserInfoContext().getCurrRegion() : str_RgCode;
    }

    /**
     * Passing null brings back the session fallback in getStr_RgCode.
     */
    public void setStr_RgCode(String str_RgCode) {
        this.str_RgCode = str_RgCode;
    }

    /**
     * Messages are logged under the BaseDataSyncManager logger category, not under this class's
     * own. Only the per-file parse failures and the compare-table insert failure use it;
     * everything else prints stack traces.
     */
    private static Logger log = Logger.getLogger(BaseDataSyncManager.class);

    /**
     * method name: public void UntaxSendToBank_One(String sDataType, String
     * str_ID) throws Exception purpose: 向交换中心传递一条单据的交换文件 return: void
     * @throws Exception
     * *************************************
     */
    public void UntaxSendToBank_One(String sDataType, String str_ID) throws Exception {
        // Wraps the id in a one-element list so it takes exactly the per-record path of
        // UntaxSendToBank_Single and produces one file.
        List lstIds = new ArrayList();
        lstIds.add(str_ID);
        UntaxSendToBank_Single(sDataType, lstIds);
    }

    /**
     * method name: UntaxSendToBank_Single(String sDataType, List lstIds)
     * throws Exception purpose: 每笔单据分别向交换中心传递一个交换文件
     * return: void
     * **************************************
     */
    public void UntaxSendToBank_Single(String sDataType, List lstIds) throws Exception {
        // A null list sends nothing. Otherwise each id becomes its own exchange file, in list
        // order. A failure is rethrown and stops the loop: ids before it are already uploaded and
        // flagged, and later ids are not touched.
        if (null != lstIds) {
            for (int i = 0; i < lstIds.size(); i++) {
                String tab_chr_id = (String) lstIds.get(i);
                try {
                    XMLData xmlCollectMain = null; // 单笔的主表信息
                    List lstCollectDetail = null; // 单笔的明细信息
                    XMLData xmlBank = new XMLData();// 单笔的收款银行代码

                    // The data type picks the source views and how the bank is found. 820101 uses
                    // the main row's receiver account, 820121 the main row's en_id, and 820102 the
                    // template that the personnel row belongs to. Any other type leaves
                    // xmlCollectMain null and is rejected just below.
                    if (sDataType.equals("820101")) {
                        xmlCollectMain = getSendBankCollection(tab_chr_id);// 单笔缴款书主表
                        lstCollectDetail = getSendBankCollectionInfo(tab_chr_id);// 单笔缴款书明细
                        xmlBank = getSendBankCode_Collect(Util.UIValueToDBValue(xmlCollectMain.get("receiverid"), ""));// 单笔的收款银行代码
                    } else if (sDataType.equals("820121")) {
                        xmlCollectMain = getSendBankBillPutSale(tab_chr_id);
                        lstCollectDetail = getSendBankBillPutSaleInfo(tab_chr_id);
                        xmlBank = getSendBankCode_BillPutSale(xmlCollectMain.get("en_id").toString());
                    } else if (sDataType.equals("820102")) {
                        xmlCollectMain = getSendBankSupplyPersonnel(tab_chr_id);
                        lstCollectDetail = getSendBankSupplyInfo(tab_chr_id);
                        xmlBank = getSendBankCode_Supply(tab_chr_id);
                    }
                    // Also catches an id that has no row in the view, because each getter returns
                    // null for an empty result or a failed query.
                    if (null == xmlCollectMain)
                        throw new Exception("业务数据类型不对，没有找到相应的业务数据，请开发员检查传入的参数！");

                    // The body always holds exactly one element with keys main and detaillist.
                    // detaillist is null when the detail view has no rows, because the detail
                    // getters return null rather than an empty list.
                    XMLData xml_SendData = new XMLData();
                    xml_SendData.put("main", xmlCollectMain);
                    xml_SendData.put("detaillist", lstCollectDetail);
                    List lstSendData = new ArrayList();
                    lstSendData.add(xml_SendData);

                    // 检查收款银行是否存在
                    if (null == xmlBank || xmlBank.size() <= 0)
                        throw new Exception("收款银行获取不到，请核实！");
                    // This code becomes payBankCode in the header. Unlike UntaxSendToBank_More,
                    // the single-record path does not compare it with any bank chosen by the
                    // caller.
                    String bank_code = (String) xmlBank.get("bank_code");
                    // 设置数据交换文件头信息
                    Map xmlHead = getUntaxToBankXMLHead(sDataType, tab_chr_id, bank_code);
                    // Outbound files go into a per-day folder, the untax_exchange_path parameter
                    // followed by /ut_send/ and today's date. All of one day's untax-side sends
                    // therefore share a directory.
                    String filePath = (String) SessionUtil.getParaMap().get("untax_exchange_path") + "/ut_send/" + DateTimeUtils.getNowStrDate() + "/";
                    // The name stem is sender user code, data type and a 14-digit yyyyMMddHHmmss
                    // stamp, for example U1_820101_ followed by the stamp. Two sends of the same
                    // type within one second get the same stem unless the sequence prefix below is
                    // on.
                    String fileAdjust = GlobalPara.Exc_Untax_UserCode + "_" + sDataType + "_" + getNowTime_NoSeparator();
                    // The untax_sendfile_sequences parameter must be present, because equals is
                    // called on it. When it is 1, the next SEQ_UNTAX_SENDFILE value is put in
                    // front, so the example stem becomes 57_U1_820101_ plus the stamp.
                    if (SessionUtil.getParaMap().get("untax_sendfile_sequences").equals("1")) { // 序列号命名
                        fileAdjust = getFileNo() + "_" + fileAdjust;
                    }
                    UnTaxXMLUtil xu = new UnTaxXMLUtil();
                    // CreateXMLByXMLData writes the file from the header map and body list and
                    // returns the upload descriptor. The puts below add the encryption flag, year
                    // and the untax exchange credentials to it.
                    XMLData xmlFileData = xu.CreateXMLByXMLData(xmlHead, lstSendData, filePath, fileAdjust);
                    System.out.println("=============传给交换中心的系统年度是：" + getStr_Year() + "=============");
                    xmlFileData.put("isCryped", GlobalPara.Exc_IsCryped);
                    xmlFileData.put("year", getStr_Year());
                    xmlFileData.put("usercode", GlobalPara.Exc_Untax_UserCode);
                    xmlFileData.put("pwd", GlobalPara.Exc_Untax_UserPsw);

                    DataExchangeOperator opSend = new DataExchangeOperator();
                    // The flag update below runs only if this upload returns normally. An
                    // exception here skips it, so the record stays unsent and is offered again by
                    // the pending-record queries.
                    opSend.uploadFile(xmlFileData);
                    // The flag target matches the type chosen above: untax_collection,
                    // UNTAX_0_BILLPUTSALE or untax_supplypersonnel, each updated by chr_id with
                    // is_send=1.
                    if (sDataType.equals("820101")) {
                        setCollectionSendFlag(tab_chr_id);// 修改发送标记
                    } else if (sDataType.equals("820121")) {
                        setBillPutSaleSendFlag(tab_chr_id);// 修改发送标记
                    } else if (sDataType.equals("820102")) {
                        setSupplySendFlag(tab_chr_id);// 修改发送状态
                    }
                } catch (Exception e) {
                    // Printed and rethrown unchanged, so the caller sees the first failing id; no
                    // later id is tried.
                    e.printStackTrace();
                    throw e;
                }
            }
        }
    }

    /**
     * method name: UntaxSendToBank_CheckReturn(String sBankcode, String sCheckdate,
     * String sChecknum) throws Exception purpose: 向交换中心传递对账反馈数据 return: void
     * @throws Exception
     * ********************************************
     */
    public void UntaxSendToBank_CheckReturn(String sBankcode, String sCheckdate,
                                            String sChecknum) throws Exception {

        // Reads every feedback row for the bank, check date and batch number. A null or empty
        // result means no file is made and nothing is flagged.
        List lstData = getSendBankCollectCompare(sCheckdate, sBankcode, sChecknum);
        if (lstData != null && lstData.size() > 0) {
            // All rows go into one 820111 file. They are already row maps, so UntaxSendToBank_More
            // takes its row-map branch and sends them without detail lists.
            UntaxSendToBank_More("820111", lstData, sBankcode);
            // Flags by the same date, bank and batch filter as the read, not by the rows sent, and
            // only after the combined upload has returned.
            setCollectCompareSendFlag(sCheckdate, sBankcode, sChecknum);
        }
    }

    /**
     * method name: UntaxSendToBank_CheckRight(String sBusiType, String sBankcode, String sKey)
     * throws Exception purpose: 向交换中心传递冲红、捡销数据 return: void
     * @throws Exception
     * *****************************************
     */
    public void UntaxSendToBank_CheckRight(String sBusiType, String sBankcode, String sKey)
            throws Exception {

        // A non-empty sKey narrows the selection to that key_id1. An empty key sends every pending
        // record of this type for the bank.
        List lstData = getSendBankCheckRight(sBusiType, sBankcode, sKey);
        if (lstData != null && lstData.size() > 0) {
            // The rows travel as one 820191 file. The flag update afterwards uses the same type,
            // bank and key filter as the read.
            UntaxSendToBank_More("820191", lstData, sBankcode);
            this.setCheckRightSendFlag(sBusiType, sBankcode, sKey);
        }
    }

    /**
     * method name: public void UntaxSendToBank_Supply() throws Exception purpose:
     * 向交换中心发送批量代扣人员 return: void
     * @throws Exception
     * ********************************************
     */
    public void UntaxSendToBank_Supply() throws Exception {
        //1、查询可发送的批量代扣模版
        List lstData = this.getCanSendSupply();
        // getCanSendSupply gives one row per bank and template that still has unsent personnel.
        // Each such row leads to its own 820102 file, addressed to that row's bank.
        if (lstData != null && lstData.size() > 0) {
            for (int i = 0; i < lstData.size(); i++) {
                XMLData xmlbank = (XMLData) lstData.get(i);
                String sBankcode = xmlbank.get("bank_code").toString();
                //2、查询每个模版对应的人员档案
                List lstRecno = this.getSendSupplyList(xmlbank.get("supplytemplet_id").toString());
                // A template with no remaining personnel is skipped, so no empty file is produced.
                if (lstRecno != null && lstRecno.size() > 0) {
                    // The view rows are reduced to their chr_id strings so UntaxSendToBank_More
                    // takes its id branch. There it re-reads each personnel record and afterwards
                    // sets each one's send flag.
                    List lstIds = ListToIds(lstRecno, "chr_id");
                    // UntaxSendToBank_More rejects the whole template if any personnel record
                    // resolves to a bank other than the one grouped here. Nothing is uploaded in
                    // that case.
                    this.UntaxSendToBank_More("820102", lstIds, sBankcode);
                }
            }
        }
    }

    /**
     * method name: public void UntaxSendToBank_More(String sDataType, List
     * lstRecno, String sBankcode) throws Exception purpose: 将多笔数据合并为一个交换文件传递给交换中心
     * lstRecno 为单据ID列表或已查出的数据列表 return: void
     * @throws Exception
     * *************************************
     */
    public void UntaxSendToBank_More(String sDataType,List lstRecno,String sBankcode) throws Exception {
        // A null list returns quietly. An empty list is not checked here: get(0) below throws
        // IndexOutOfBoundsException, so callers pass only non-empty lists, as the ones in this
        // class do.
        if (null == lstRecno) return;
        List lstSendData = new ArrayList();
        // The first element's type picks the mode for the whole list. String ids are looked up
        // record by record; anything else is taken as ready row maps for 820111 or 820191.
        if (lstRecno.get(0) instanceof String) {
            for (int i = 0; i < lstRecno.size(); i++) {
                String tab_chr_id = (String) lstRecno.get(i);
                try {
                    XMLData xmlCollectMain = null; // 单笔的主表信息
                    List lstCollectDetail = null; // 单笔的明细信息
                    XMLData xmlBank = new XMLData();// 单笔的收款银行代码

                    if (sDataType.equals("820101")) {
                        xmlCollectMain = getSendBankCollection(tab_chr_id);// 单笔缴款书主表
                        lstCollectDetail = getSendBankCollectionInfo(tab_chr_id);// 单笔缴款书明细
                        xmlBank = getSendBankCode_Collect(Util.UIValueToDBValue(xmlCollectMain.get("receiverid"), ""));// 单笔的收款银行代码
                    } else if (sDataType.equals("820121")) {
                        xmlCollectMain = getSendBankBillPutSale(tab_chr_id);
                        lstCollectDetail = getSendBankBillPutSaleInfo(tab_chr_id);
                        xmlBank = getSendBankCode_BillPutSale(xmlCollectMain.get("en_id").toString());
                    } else if (sDataType.equals("820102")) {
                        xmlCollectMain = getSendBankSupplyPersonnel(tab_chr_id);
                        lstCollectDetail = getSendBankSupplyInfo(tab_chr_id);
                        // Unlike UntaxSendToBank_Single, 820102 here finds the bank from the
                        // personnel view's own receiverid through vw_untax_receiveraccount, not
                        // through the template join of getSendBankCode_Supply.
                        xmlBank = getSendBankCode_Collect(Util.UIValueToDBValue(xmlCollectMain.get("receiverid"), "")); // 单笔的收款银行代码
                    }
                    if (null == xmlCollectMain) {
                        throw new Exception("业务数据类型不对，没有找到相应的业务数据，请开发员检查传入的参数！");
                    }

                    // 主表数据信息的获取
                    XMLData xml_SendData = new XMLData();
                    xml_SendData.put("main", xmlCollectMain);
                    xml_SendData.put("detaillist", lstCollectDetail);
                    // add at index i is the same as appending, since exactly i items were added in
                    // earlier iterations.
                    lstSendData.add(i, xml_SendData);

                    // 检查收款银行是否存在
                    if (null == xmlBank || xmlBank.size() <= 0) {
                        throw new Exception("收款银行获取不到，请核实！");
                    }
                    String bank_code = Util.UIValueToDBValue((xmlBank.get("bank_code")), "");
                    // Every record must resolve to sBankcode, because the single file header
                    // carries only that one payBankCode. One mismatch aborts the whole batch
                    // before anything is uploaded or flagged.
                    if(!bank_code.equals(sBankcode)){
                        throw new Exception("您选择的有不是指定银行的数据，请检查！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
            }
        } else {
            // Row-map mode accepts only 820111 and 820191. detaillist stays null because feedback
            // and check records travel without child rows.
            int i = 0;
            for (i = 0; i < lstRecno.size(); i++) {
                XMLData xmlMain = null;
                List lstDetail = null;

                if (sDataType.equals("820111")) {//对账反馈
                    xmlMain = (XMLData) lstRecno.get(i);
                    lstDetail = null;
                }
                if (sDataType.equals("820191")) {//冲红，减销
                    xmlMain = (XMLData) lstRecno.get(i);
                    lstDetail = null;
                }
                // Any other data type leaves xmlMain null and aborts on the first element.
                if (null == xmlMain) {
                    throw new Exception("业务数据类型不对，没有找到相应的业务数据，请开发员检查传入的参数！");
                }
                XMLData xml_SendData = new XMLData();
                xml_SendData.put("main", xmlMain);
                xml_SendData.put("detaillist", lstDetail);
                lstSendData.add(i, xml_SendData);
            }
        }
        // - 设置数据交换文件头信息
        Map xmlHead = getUntaxToBankXMLHead(sDataType, UUIDRandom.generate(), sBankcode);
        // 写入文件内容
        // 写入交换系统的文件存放位置
        String filePath = (String) SessionUtil.getParaMap().get("untax_exchange_path") + "/ut_send/" + DateTimeUtils.getNowStrDate() + "/";
        String fileAdjust = GlobalPara.Exc_Untax_UserCode + "_" + sDataType + "_" + getNowTime_NoSeparator();
        if (SessionUtil.getParaMap().get("untax_sendfile_sequences").equals("1")) { // 序列号命名
            fileAdjust = getFileNo() + "_" + fileAdjust;
        }

        UnTaxXMLUtil xu = new UnTaxXMLUtil();
        // The header was built with a fresh UUID as exchangeId and businessId, because a combined
        // file covers many records and no single record id stands for it.
        XMLData xmlFileData = xu.CreateXMLByXMLData(xmlHead, lstSendData, filePath, fileAdjust);
        xmlFileData.put("isCryped", GlobalPara.Exc_IsCryped);
        xmlFileData.put("year", getStr_Year());
        xmlFileData.put("usercode", GlobalPara.Exc_Untax_UserCode);
        xmlFileData.put("pwd", GlobalPara.Exc_Untax_UserPsw);
        DataExchangeOperator opSend = new DataExchangeOperator();
        opSend.uploadFile(xmlFileData);

        // 发送成功后修改发送标记
        if (sDataType.equals("820102")) { // 批量代扣人员发送标记
            // Personnel ids are flagged only after the upload returned. The id-mode loop below
            // handles only 820101 and 820121, so no record is flagged twice.
            int j = 0;
            for (j = 0; j < lstRecno.size(); j++) {
                String tab_chr_id = (String) lstRecno.get(j);
                setSupplySendFlag(tab_chr_id);// 修改发送状态
            }
        }

        // The mode test on the first element is repeated. Row-map types get no flag here;
        // CheckReturn and CheckRight flag those rows themselves after this method returns.
        if (lstRecno.get(0) instanceof String) {
            for (int j = 0; j < lstRecno.size(); j++) {
                String tab_chr_id = (String) lstRecno.get(j);
                if (sDataType.equals("820101")) {
                    setCollectionSendFlag(tab_chr_id);// 修改发送标记
                } else if (sDataType.equals("820121")) {
                    setBillPutSaleSendFlag(tab_chr_id);// 修改发送标记
                }
            }
        }
    }

    /**
     * method name: private Map getUntaxToBankXMLHead(String data_type, String exc_id, String bank_code)
     * purpose: 设置XML文件头信息 return: Map
     * *********************************** */
    private Map getUntaxToBankXMLHead(String data_type, String exc_id, String bank_code) {
        // The version, compression and encryption codes are always sent as empty strings.
        IndexHashMap xmldhead = new IndexHashMap();
        xmldhead.put("version", "");
        xmldhead.put("compressCode", "");
        xmldhead.put("encrptCode", "");
        // Only 820101, 820111, 820121 and 820102 get a name and description. Other types, such as
        // 820191 from UntaxSendToBank_CheckRight, are sent without those two keys.
        if (data_type.equals("820101")) {
            xmldhead.put("name", "缴款书应收信息");
            xmldhead.put("description", "应收票据数据");
        } else if (data_type.equals("820111")) {
            xmldhead.put("name", "银行对账反馈数据");
            xmldhead.put("description", "银行对账反馈数据");
        } else if (data_type.equals("820121")) {
            xmldhead.put("name", "财政票据发放数据");
            xmldhead.put("description", "财政票据发放数据");
        } else if (data_type.equals("820102")) {
            xmldhead.put("name", "批量代扣人员信息");
            xmldhead.put("description", "批量代扣人员信息");
        }

        // exc_id fills both exchangeId and businessId. It is the record id for single-record files
        // and a new UUID for combined files.
        xmldhead.put("exchangeId", exc_id);
        xmldhead.put("responseFlag", "1");
        xmldhead.put("sendTime", DateTimeUtils.getNowStrDate());
        xmldhead.put("year", this.getStr_Year());
        xmldhead.put("sendApp", GlobalPara.Exc_Untax_AppID);
        // The sender is always the untax exchange user code here. The bank-side header's sender,
        // by contrast, is replaced with the bank's mapped user code.
        xmldhead.put("sender", GlobalPara.Exc_Untax_UserCode);

        // receivers holds one empty receiver entry; the target bank is named only through
        // payBankCode.
        IndexHashMap xmlReceiver = new IndexHashMap();
        xmlReceiver.put("receiver", "");
        xmldhead.put("receivers", xmlReceiver);

        xmldhead.put("dataType", data_type);
        xmldhead.put("agencyCode", "");
        xmldhead.put("admDivCode", "");
        xmldhead.put("payBankCode", bank_code);
        xmldhead.put("clearBankCode", "");
        xmldhead.put("businessId", exc_id);
        xmldhead.put("callBackClassName", "");

        return xmldhead;
    }

    /**
     * method name: private XMLData getSendBankSupplyPersonnel(String chr_id)
     * purpose: 获取批量代扣人员主表数据 return: XMLData
     * ***************************** */
    private XMLData getSendBankSupplyPersonnel(String chr_id) {
        // Returns the first matching view row. It returns null both for no match and for a failed
        // query, and in either case the send methods then reject the id as unknown data.
        try {
            String sql = "select * from vw_untax_supplypersonnel where chr_id='"
                    + sqlText(chr_id) + "'";
            List result = getDao().findBySql(sql);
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
     * method name: private XMLData getSendBankCode_Supply(String chr_id)
     * purpose: 获取代扣人员所属模版关联的银行代码 return: XMLData
     * *****************************
     */
    private XMLData getSendBankCode_Supply(String chr_id) {
        // Finds the bank in two steps. First it reads the receiver account id from the template
        // the personnel row belongs to; then it maps that account to its exchange bank code.
        String sql = "";
        String receiverid = "";
        List account_ids;
        List result;
        try {
            // -银行帐号信息表 查找 对应的缴款银行信息
            sql = "select receiverid from untax_supplypersonnel t ,untax_supplytemplet s where t.SUPPLYTEMPLET_ID=s.chr_id"
                    + " and t.chr_id='" + sqlText(chr_id) + "'";
            // If the personnel id matches no template row, receiverid stays empty and the second
            // lookup runs with an empty id, which normally returns no row and so null.
            account_ids = getDao().findBySql(sql);

            if (account_ids.size() > 0) {
                receiverid = ((XMLData) account_ids.get(0)).get("receiverid").toString();
            }

            // excbank_code is aliased to bank_code so callers read the same key as from
            // getSendBankCode_Collect.
            sql = "select excbank_code bank_code from vw_untax_receiveraccount " + "where chr_id='" + sqlText(receiverid) + "'";
            result = getDao().findBySql(sql);
            if (result.size() <= 0)
                return null;
            else
                return (XMLData) result.get(0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * method name: private void setSupplySendFlag(String chr_id) throws Exception
     * purpose: 修改批量代扣人员发送状态
     * return: void
     * @throws Exception **********************************
     */
    @SuppressWarnings("static-access")
    private void setSupplySendFlag(String chr_id) throws Exception {
        // Marks one personnel row as sent. getCanSendSupply and getSendSupplyList select only
        // is_send=0 rows, so a flagged row is not sent again.
        String sql = "update untax_supplypersonnel set is_send=1 where chr_id='" + sqlText(chr_id) + "'";
        this.getDao().executeBySql(sql);
    }

    /**
     * method name: private XMLData getSendBankCollection(String chr_id)
     * purpose: 从业务表里面获取缴款单数据 return: XMLData
     * ***************************** */
    private XMLData getSendBankCollection(String chr_id) {
        // Returns the first view row for the collection id, or null for no row or a failed query.
        try {
            String sql = "select * from vw_untax_bk_collection where chr_id='"
                    + sqlText(chr_id) + "'";
            List result = getDao().findBySql(sql);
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
     * method name: private List getSendBankCollectionInfo(String chr_id)
     * purpose: 获取缴款单明细信息依靠主表ID return: List
     * **********************************
     */
    private List getSendBankCollectionInfo(String chr_id) {
        // Returns null rather than an empty list when there are no detail rows. The send methods
        // put that null straight into detaillist.
        try {
            String sql = "select * from vw_untax_bk_collectiondetail where main_id='"
                    + sqlText(chr_id) + "'";
            List result = getDao().findBySql(sql);
            if (result.size() <= 0) {
                return null;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * method name: private List getSendBankSupplyInfo(String chr_id)
     * purpose: 获取批量代扣人员明细信息依靠主表ID return: List
     * **********************************
     */
    private List getSendBankSupplyInfo(String chr_id) {
        // Same contract as the collection detail getter: null for no rows or a failed query,
        // otherwise every detail row of the personnel record.
        try {
            String sql = "select * from vw_untax_supplypersonneldetail where main_id='"
                    + sqlText(chr_id) + "'";
            List result = getDao().findBySql(sql);
            if (result.size() <= 0) {
                return null;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * method name: private List getSendBankCollectCompare(String sCheckDate, String sBankCode,
     * String sCheckNum) purpose: 获取对账反馈数据 return: List
     * **********************************
     */
    private List getSendBankCollectCompare(String sCheckDate, String sBankCode, String sCheckNum) {
        // The current region code is injected as a constant RG_CODE column, so every feedback row
        // carries it into the file.
        try {
            // sqlNumber turns the batch number into a bare numeric literal, so ' 07 ' becomes 7. A
            // non-numeric value throws inside this try, the catch returns null, and
            // UntaxSendToBank_CheckReturn then sends nothing.
            String sql = " select '" + sqlText(getStr_RgCode()) + "' RG_CODE,checkdate, checknum, old_checknum, collect_id, collectinfo_id," +
                    "  chargemoney, t_chargemoney, wrong_type, remark from untax_bankcheck_return " +
                    " where checkdate='" + sqlText(sCheckDate) + "' and bank_code='" + sqlText(sBankCode) + "'" +
                    " and checknum=" + sqlNumber(sCheckNum);
            List result = getDao().findBySql(sql);
            if (result.size() <= 0) {
                return null;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * method name: private List getSendBankCheckRight(String sBusiType, String sBankCode, String sKey)
     * purpose: 获取收款平台冲红，捡销数据
     * return: List
     * **********************************
     */
    private List getSendBankCheckRight(String sBusiType, String sBankCode, String sKey) {
        try {
            // An empty key drops the key_id1 filter. A null key throws on equals inside the try,
            // which also ends in a null result.
            String sWhere = sKey.equals("") ? "" : " and key_id1='" + sqlText(sKey) + "'";
            String sql = " select '" + sqlText(getStr_RgCode()) + "' RG_CODE,OPERA_CODE, KEY_ID1, KEY_ID2, KEY_ID3, KEY_ID4, KEY_ID5, INFO_FLAG, REMARK " +
                    " from untax_bank_checkhistory " +
                    " where typeflag=1 and OPERA_CODE='" + sqlText(sBusiType) + "' and bank_code='" + sqlText(sBankCode) + "'" + sWhere;
            // For every type except 820111 only rows with is_send=0 are selected. For 820111, rows
            // already sent are read again. Rows with typeflag 1 are read here; rows this class
            // stores from inbound 820291 records use typeflag 2, so they are not sent back.
            if (!sBusiType.equals("820111")) {
                sql = sql + "and is_send=0";
            }
            List result = getDao().findBySql(sql);
            if (result.size() <= 0) {
                return null;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * method name: private XMLData getSendBankBillPutSale(String chr_id)
     * purpose: 从业务表里面获取票据发放主表数据 return: XMLData
     * *****************************
     */
    private XMLData getSendBankBillPutSale(String chr_id) {
        // Returns the first bill put-sale view row, or null for no row or a failed query.
        try {
            String sql = "select * from vw_untax_bk_billputsale where chr_id='"
                    + sqlText(chr_id) + "'";
            List result = getDao().findBySql(sql);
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
     * method name: private List getSendBankBillPutSaleInfo(String chr_id)
     * purpose: 获取票据发放明细，依靠主表ID return: List
     * **********************************
     */
    private List getSendBankBillPutSaleInfo(String chr_id) {
        // Returns every put-sale detail row, or null for none; the caller passes it on as
        // detaillist.
        try {
            String sql = "select * from vw_untax_bk_billputsale_list where main_id='"
                    + sqlText(chr_id) + "'";
            List result = getDao().findBySql(sql);
            if (result.size() <= 0) {
                return null;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * method name: private void setCollectionSendFlag(String chr_id) throws Exception
     * purpose: 修改缴款书发送状态
     * return: void
     * **********************************
     */
    @SuppressWarnings("static-access")
    private void setCollectionSendFlag(String chr_id) throws Exception {
        // Marks one collection as sent after its 820101 upload.
        String sql = "update untax_collection set is_send=1 where chr_id='" + sqlText(chr_id) + "'";
        this.getDao().executeBySql(sql);
    }

    /**
     * method name: private void setCollectCompareSendFlag(String checkdate, String bankcode, String checknum)
     * purpose: 修改对账反馈表里面的发送标记
     * return: void
     * **********************************
     */
    @SuppressWarnings("static-access")
    private void setCollectCompareSendFlag(String checkdate, String bankcode, String checknum) {
        // Writes send_flag rather than is_send, using the same date, bank and sqlNumber-converted
        // batch as the read. A batch read as 7 therefore matches the rows here too.
        String sql = "update untax_bankcheck_return set send_flag=1 \n where bank_code='" + sqlText(bankcode) + "' and checkdate='" + sqlText(checkdate) + "' " +
                " and checknum=" + sqlNumber(checknum);
        this.getDao().executeBySql(sql);
    }

    /**
     * method name: private void setCheckRightSendFlag(String sBusiType, String sBankCode, String sKey)
     * purpose: 修改冲红、减销表中发送标记
     * return: void
     * **********************************
     */
    @SuppressWarnings("static-access")
    private void setCheckRightSendFlag(String sBusiType, String sBankCode, String sKey) throws Exception {
        // Sets is_send on every typeflag 1 row for the type and bank, and for the key when one is
        // given, whatever its earlier value.
        String sWhere = sKey.equals("") ? "" : " and key_id1='" + sqlText(sKey) + "'";
        String sql = "update untax_bank_checkhistory set is_send=1 \n where typeflag=1 and OPERA_CODE='" + sqlText(sBusiType) + "' and bank_code='" + sqlText(sBankCode) + "'" + sWhere;
        this.getDao().executeBySql(sql);
    }

    /**
     * method name: private void setBillPutSaleSendFlag(String chr_id) throws Exception
     * purpose: 修改票据发放发送状态
     * return: void
     * **********************************
     */
    @SuppressWarnings("static-access")
    private void setBillPutSaleSendFlag(String chr_id) throws Exception {
        // The flag is written to UNTAX_0_BILLPUTSALE, while the data came from
        // vw_untax_bk_billputsale; the same chr_id links them.
        String sql = "update UNTAX_0_BILLPUTSALE set is_send=1 where chr_id='" + sqlText(chr_id) + "'";
        this.getDao().executeBySql(sql);
    }

    /**
     * method name: private XMLData getSendBankCode_Collect(String account_id)
     * purpose: 获取缴款银行关联银行代码，
     * return: XMLData
     * *****************************
     */
    private XMLData getSendBankCode_Collect(String account_id) {
        // Maps a receiver account id to its exchange bank code. It serves outbound 820101, 820102
        // and 820201 records and the sender checks on inbound 820201 and 820211 records. Returns
        // null for no row or a failed query.
        String sql = "";
        List result;
        try {
            sql = "select excbank_code bank_code from vw_untax_receiveraccount " +
                    "where chr_id='" + sqlText(account_id) + "'";
            result = getDao().findBySql(sql);
            if (result.size() <= 0)
                return null;
            else
                return (XMLData) result.get(0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * method name: private XMLData getSendBankCode_BillPutSale(String ien_id)
     * purpose: 根据开票单位查找关联银行 return: XMLData
     * *****************************
     */
    private XMLData getSendBankCode_BillPutSale(String ien_id) {
        String sql = "";
        List rs = null;
        try {
            // Finds the bank from an issuing unit id in vw_untax_exc_banktoien. If a unit maps to
            // several banks, the first row returned wins.
            sql = " select bank_code  from vw_untax_exc_banktoien  where ien_id='" + sqlText(ien_id) + "' ";
            rs = dao.findBySql(sql);
            if (rs == null || rs.size() <= 0) {
                return null;
            } else {
                return (XMLData) rs.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /*
     * method name: getAllDownFileList_Untax(int state) throws Exception purpose:
     * 按状态获取所有数据类型的接收处理文件列表 return: List
     * @throws Exception
     * ********************************* */
    public List getAllDownFileList_Untax(int state) throws Exception {
        return getDownFileList_Untax(state, null);
    }

    /**
     * Doubles each single quote so the value stays one SQL string literal: it's becomes it''s. A
     * null argument returns null, which string concatenation writes as the text null. Calls with a
     * String argument bind to this overload; calls with an Object argument bind to the Object
     * overload further down.
     */
    private static String sqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Turns a numeric string into a bare literal by trimming and expanding exponent form: ' 1E+2 '
     * becomes 100 and 007 becomes 7. Null throws NullPointerException and non-numeric text throws
     * NumberFormatException.
     */
    private static String sqlNumber(String value) {
        return new BigDecimal(value.trim()).toPlainString();
    }

	/**
	 * 获取需要下载数据的文件名称集合列表|只收别人传你的数据文件
	 * 
	 * @return List
	 * @throws Exception 
	 */
	public List getDownFileList_Untax(int state, String sDatatype) throws Exception {
		try {
			// Builds the listing filter from the untax exchange user code, password, year, untax
			// app id, the state as text, and the optional data type. Failures are printed and
			// rethrown.
			String sUserCode = GlobalPara.Exc_Untax_UserCode;
			String sUserPsw = GlobalPara.Exc_Untax_UserPsw;
			XMLData xmlFilter = new XMLData();
			xmlFilter.put("usercode", sUserCode);
			xmlFilter.put("pwd", sUserPsw);
			xmlFilter.put("year", this.getStr_Year());
			xmlFilter.put("appCode", GlobalPara.Exc_Untax_AppID);
			xmlFilter.put("state", String.valueOf(state));
			xmlFilter.put("datatype", sDatatype);
			DataExchangeOperator dataExchange = new DataExchangeOperator();
			return dataExchange.getDownFilelist(xmlFilter);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 下载银行传过来的文件|只收别人传你的数据文件
	 * 
	 * @return List[XMLData]
	 * @throws Exception 
	 */
	public List UntaxReceiveFromBank(List lstDown) throws Exception {
		// Downloads each listed file into today's ut_get folder and parses it. One parameter map
		// is reused, with only serverurl changing per file.
		try {
			String usercode = GlobalPara.Exc_Untax_UserCode; // 交换用户名
			String pwd = GlobalPara.Exc_Untax_UserPsw; // 交换用户密码

			// Unlike outbound files, downloads go to /ut_get/ under the same untax_exchange_path
			// parameter, again one folder per day.
			String filePath = (String) SessionUtil.getParaMap().get("untax_exchange_path")
					+ "/ut_get/" + DateTimeUtils.getNowStrDate() + "/";

			XMLData xmlPara = new XMLData();
			xmlPara.put("localurl", filePath);
			xmlPara.put("year", this.getStr_Year());
			xmlPara.put("appCode", GlobalPara.Exc_Untax_AppID);
			xmlPara.put("isCryped", GlobalPara.Exc_IsCryped);
			xmlPara.put("usercode", usercode);
			xmlPara.put("pwd", pwd);

			List lstFileData = new ArrayList();

			for (int i = 0; i < lstDown.size(); i++) {
				String serverUrl = Util.UIValueToDBValue(lstDown.get(i), "");
				xmlPara.put("serverurl", serverUrl);
				DataExchangeOperator opExchange = new DataExchangeOperator();
				// The first failing download throws out of the method, and files already parsed in
				// this call are not returned.
				opExchange.downloadFile(xmlPara);

				// 解析下载的文件
				String filename = serverUrl.substring(serverUrl.lastIndexOf("/") + 1, serverUrl.length()).trim();

				UnTaxXMLUtil xmlop = new UnTaxXMLUtil();
				// The local name is the text after the last slash of the server URL, trimmed, so
				// .../in/f1.xml gives f1.xml. A URL without a slash is used whole, because
				// lastIndexOf gives -1 and the cut starts at 0.
				XMLData xmlFile = xmlop.ChangeXMLtoXMLData(filePath + filename, "");
				// Keeps the source URL with the parsed data so recordErrHis can store which file
				// failed.
				xmlFile.put("serverurl", serverUrl);
				lstFileData.add(xmlFile);
			}

			return lstFileData;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 根据文件列表下载所有文件生成表数据
	 * 
	 * @throws Exception 
	 */
	public void UntaxReceiveFromBank_All(List lstDown) throws Exception {
		// Downloads everything first, then parses. A download failure therefore stops before any
		// table is written.
		List lstDownData = this.UntaxReceiveFromBank(lstDown);
		this.UntaxXMLFileParseTable_More(lstDownData);
	}
	
	/**
	 * 解析文件包数据生成表数据
	 * 
	 * @throws Exception 
	 */
	public void UntaxXMLFileParseTable_More(List list) throws Exception {
		// A null or empty list throws. Otherwise each file is parsed on its own.
		if(null != list && list.size() > 0)
		{
			for(int i = 0; i < list.size(); i++)
			{
				XMLData xmlFile = (XMLData)list.get(i);
				// A failing file is printed and logged at debug level and the loop goes on. The
				// caller is not told which files failed, so it has to rely on the log.
				try {
					//一个文件出错，不影响其他文件的代收作业！
					this.UntaxXMLFileParseTable_Single(xmlFile);
				} catch (Exception e) {
					e.printStackTrace();
					log.debug(e.toString());
				}
			}
		}
		else
		{
			throw new Exception("接收的业务数据为空，请检查！");
		}
	}

	/**
	 * 解析文件包数据生成表数据
	 * 
	 * @throws Exception 
	 */
	public void UntaxXMLFileParseTable_Single(XMLData xmlFile) throws Exception {
		// An empty or null file map throws. Records are processed in body order, and the first
		// invalid record throws after the statements for earlier records have already been issued.
		if(null != xmlFile && xmlFile.size() > 0)
		{
			try {
				// header must be a map and body a list. Either one missing rejects the whole file
				// before any record is looked at.
				XMLData xmlHead = (XMLData) xmlFile.get("header");
				List lstBody = (List) xmlFile.get("body");
				if (xmlHead == null || lstBody == null) {
					throw new Exception("XML文件格式不对，不能解析为表数据，请检查！");
				}
				String dataType = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
				// The sender user code is mapped to a bank code once per file. Each record's own
				// bank is later compared with it, so a bank can deliver data only for its own
				// receiver accounts.
				String exc_bankcode = getBankcodeFromUsercode(Util.UIValueToDBValue(xmlHead.get("sender"), ""));
				if (exc_bankcode.equals("")) {
					throw new Exception("接收的XML文件中，上传用户Code未找到对应的银行号!");
				}
				// Holds checkdate|checknum from the first 820211 record so later records in the
				// same file can be compared with it.
				String samekey = "";
				
				for (int i = 0; i < lstBody.size(); i++) {
					XMLData xmlBody = (XMLData) lstBody.get(i);
					XMLData main = (XMLData) xmlBody.get("main");
					// 820201 records are matched against untax_collection: an existing, not yet
					// received row gets its payment fields updated; otherwise the record is
					// validated and inserted with its details.
					if (dataType.equals("820201")) { // 实收票据生成数据表数据

						if (!main.containsKey("chr_id") || null == main.get("chr_id")) {
							throw new Exception("接收的XML文件属性字段有误，请与发送方核实！");
						}
						// The record's receiver account must map to an exchange bank with a
						// non-empty code, and that bank must be the file's sender.
						XMLData xmlBank = getSendBankCode_Collect(Util.UIValueToDBValue(main.get("receiverid"), ""));
						if (xmlBank == null || xmlBank.size() <= 0 || "".equals(Util.UIValueToDBValue(xmlBank.get("bank_code"), ""))) {
							throw new Exception("接收的银行实收数据，未找到对应收款银行，请与发送方核实！");
						}
						
						String bill_no = main.get("bill_no").toString();
						String excbankcode = Util.UIValueToDBValue(xmlBank.get("bank_code"), "");
						if(!excbankcode.equals(exc_bankcode)) {
							throw new Exception("票号为" + bill_no + "银行实收数据有收款账户与发送银行不匹配现象，请核实！");
						}
						// Rewrites the incoming row before it is saved. The sent ien_id becomes
						// consignee_ien_id and ien_id is cleared. bill_ien_id keeps the sent unit
						// unless lateflag is 0 or missing.
						main.put("bank_code", excbankcode);
						main.put("consignee_ien_id", main.get("ien_id"));
						String bill_ien_id = main.get("ien_id").toString();
						main.put("ien_id", null);
						if(Util.UIValueToDBValue(main.get("lateflag"), "0").equals("0"))
						{
							// With lateflag 0 or missing, the bill unit is the one mapped to the
							// sending bank in vw_untax_exc_banktoien, or empty if the bank has no
							// mapping.
							bill_ien_id = getIenidFromBankCode(Util.UIValueToDBValue(main.get("bank_code"), ""));
						}
						main.put("bill_ien_id", bill_ien_id);
						
						String chr_id = main.get("chr_id").toString();
						List detaillist = (List) xmlBody.get("detaillist");
						// true means the row exists and has not been fully received, so only
						// payment fields are updated. false means there is no row, so validate and
						// insert. A fully received row throws inside doCollectionCheck_Untax.
						if (doCollectionCheck_Untax(chr_id)) {
							setPayflag_Untax(main);
						} else {
							// Validation runs before the unit-item lookup and both run before the
							// inserts, so a rejected record writes nothing to untax_collection.
							this.CheckCollectValidate(main, detaillist);
							// Adds unititem_id to each detail map in place;
							// createCollectionDetail_Untax then writes it.
							setCollectUnitItemId(main, detaillist);
							createCollectionMain_Untax(main); // 生成实收主表数据
							createCollectionDetail_Untax(detaillist); // 生成实收明细表数据
						}
						
						//处理分税种分成
						for (int j = 0; detaillist != null && j < detaillist.size(); j++){  
						// The allotment step comes after the collection rows exist, because
						// makeBankTopDownAllot finds each detail by its info_id to reach the
						// parent collection.
						if( detaillist  != null & detaillist.size()>0  )
						{  
							// Each detail may carry an OBJLIST of allotment records. Details with
							// no list, or an empty one, add nothing.
							XMLData data = (XMLData)detaillist.get(j);     //取出一条明细数据
							List infolist = (List)data.get("OBJLIST");  //取出上缴信息列表
							if(null != infolist && infolist.size() > 0)
							{
								this.makeBankTopDownAllot( infolist );
							}
						}
						}
					} 
					else if (dataType.equals("820211")) { // 银行汇总数据生成表数据
						
						// Besides these three required fields, every record in the file must share
						// one checkdate and checknum, and the order and duplicate checks run only
						// on the first record.
						if (!main.containsKey("checkdate") || null == main.get("checkdate") ||
								!main.containsKey("checknum") || null == main.get("checknum") ||
								!main.containsKey("receiverid") || null == main.get("receiverid")) {
							throw new Exception("接收的XML文件属性字段有误，请与发送方核实！");
						}
						
						XMLData xmlBank = getSendBankCode_Collect(Util.UIValueToDBValue(main.get("receiverid"), ""));
						if (xmlBank == null || xmlBank.size() <= 0 || "".equals(Util.UIValueToDBValue(xmlBank.get("bank_code"), ""))) {
							throw new Exception("接收的银行当日汇总数据，未找到对应收款银行，请与发送方核实！");
						}
						
						String check_date = Util.UIValueToDBValue(main.get("checkdate"), "");
						String excbankcode = Util.UIValueToDBValue(xmlBank.get("bank_code"), "");
						if(!excbankcode.equals(exc_bankcode)) {
							throw new Exception(check_date + "汇总数据有收款账户与发送银行不匹配现象，请核实！");
						}
						String checknum = main.get("checknum").toString();	
						// For example, if the first record sets D|3, a later record with checknum
						// 4 gives D|4 and the file is rejected at that record.
						if(i > 0 && !samekey.equals(check_date + "|" + checknum)) {
							throw new Exception("接收的文件中，对账日期或批次上下不一致，请检查！");
						}
						samekey = check_date + "|" + checknum;
						// doCheckCollectTotal_Untax throws when an earlier date is still open or a
						// later date already exists. It returns true when this date and batch were
						// already parsed with check_flag other than 0.
						if(i <= 0 && doCheckCollectTotal_Untax(check_date, excbankcode, checknum)) {
							throw new Exception("当前日期该批次的银行汇总数据已经解析为表数据，不需再次接收！");
						}
						
						main.put("bank_code", excbankcode);
						// createCollectTotalMain_Untax deletes any matching row first, so a record
						// received again replaces its row rather than duplicating it.
						createCollectTotalMain_Untax(main);
					}
					else if (dataType.equals("820202")) { // 解析银行代扣结果生成表数据

						// Requires chr_id, supply_id and supplydate. The sent amount must equal
						// the stored deduction amount, and a repeat is rejected, before the
						// history row is written.
						if (!main.containsKey("chr_id") || null == main.get("chr_id") ||
								!main.containsKey("supply_id") || null == main.get("supply_id") ||
								!main.containsKey("supplydate") || null == main.get("supplydate")) {
							throw new Exception("接收的XML文件属性字段有误，请与发送方核实！");
						}
						// The variable named chr_id holds the supply_id, the personnel id used for
						// the amount and duplicate checks.
						String chr_id = main.get("supply_id").toString();
						double getmoney = Util.ObjToFloat(main.get("supplymoney").toString(), 0.0);
						double supplymoney = Util.ObjToFloat(doCheckSupplyGathering_Money(chr_id), 0.0);
						// The record is rejected unless MathTool.sub of the sent and the stored
						// amount is exactly 0. A missing stored amount is passed to
						// Util.ObjToFloat as an empty string with 0.0 as the default.
						if (MathTool.sub(getmoney, supplymoney) != 0) {
							throw new Exception("该银行扣款结果所对应的金额与代扣信息金额不一致，请与发送方核实！"); 
						}
						if (doCheckSupplyGathering_Untax(chr_id)) {
							throw new Exception("当前日期该批次的银行扣款结果已经解析为表数据，不需再次接收！");
						}
						createSupplyHistory_Untax(main);
					}
					else if (dataType.equals("820203")) { // 待查收入数据生成表数据

						// 820203 ids already stored throw, unlike the report, loss and destroy
						// types below, which skip repeats silently.
						if (!main.containsKey("chr_id") || null == main.get("chr_id") ||
								!main.containsKey("receiverid") || null == main.get("receiverid") ||
								!main.containsKey("checkmoney") || null == main.get("checkmoney")) {
							throw new Exception("接收的XML文件属性字段有误，请与发送方核实！");
						}
						String chr_id = main.get("chr_id").toString();
						if (doCheckNoSource_Untax(chr_id)) {
							throw new Exception("当前所选择的待查收入数据已经解析为表数据，不需再次接收！");
						}
						createNoSource_Untax(main);
					} 
					else if (dataType.equals("820221")) { // 解析报损单生成数据表数据

						if (!main.containsKey("chr_id") || null == main.get("chr_id")) {
							throw new Exception("接收的XML文件属性字段有误，请与发送方核实！");
						}
						String chr_id = main.get("chr_id").toString();
						// An existing report id is skipped without error; a new one has its main
						// row inserted before its detail rows.
						if (!doCheckBillReport_Untax(chr_id)) {
							List detaillist = (List) xmlBody.get("detaillist");
							createBillReportMain_Untax(main);
							createBillReportDetail_Untax(detaillist);
						}
					} 
					else if (dataType.equals("820222")) { // 解析丢失单生成数据表数据

						if (!main.containsKey("chr_id") || null == main.get("chr_id")) {
							throw new Exception("接收的XML文件属性字段有误，请与发送方核实！");
						}
						String chr_id = main.get("chr_id").toString();
						if (!doCheckBillInloss_Untax(chr_id)) {
							List detaillist = (List) xmlBody.get("detaillist");
							createBillInlossMain_Untax(main);
							createBillInlossDetail_Untax(detaillist);
						}
					} 
					else if (dataType.equals("820223")) { // 解析销毁单生成数据表数据

						if (!main.containsKey("chr_id") || null == main.get("chr_id")) {
							throw new Exception("接收的XML文件属性字段有误，请与发送方核实！");
						}
						String chr_id = main.get("chr_id").toString();
						if (!doCheckBillDestroy_Untax(chr_id)) {
							List detaillist = (List) xmlBody.get("detaillist");
							createBillDestroyMain_Untax(main);
							createBillDestroyDetail_Untax(detaillist);
						}
					} 
					else if (dataType.equals("820291")) { // 验证操作

						// bank_code comes from the file's sender, not from the record, so the
						// stored history row and the checks run for the sending bank.
						if (!main.containsKey("opera_code") || null == main.get("opera_code") ||
								!main.containsKey("key_id1") || null == main.get("key_id1")) {
							throw new Exception("接收的XML文件属性字段有误，请与发送方核实！");
						}
						main.put("bank_code", exc_bankcode);
						// A new key combination is stored and then acted on with isExists false. A
						// repeat only reruns the action with isExists true, which for 820211 skips
						// the checks and the global flag reset.
						if (!doCheckRightMain_Untax(main)) {
							createCheckRightMain_Untax(main);
							this.runCheckRightMain_Untax(main, false);
						}
						else {
							this.runCheckRightMain_Untax(main, true);
						}
					} else {
						throw new Exception("未知的XML业务数据类型，请检查！");
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
		else
		{
			throw new Exception("接收的业务数据为空，请检查！");
		}

	}
		
	/**
	 * 判断缴款书接口表数据是否已经导入并为已接收
	 * 
	 * @param chr_id
	 * @return
	 * @throws Exception 
	 */
	private boolean doCollectionCheck_Untax(String chr_id) throws Exception {
		// Three outcomes: a null id or no row gives false (insert), a row not yet received gives
		// true (update), and a row with incomestatus 5 and payflag 1 throws.
		if (null != chr_id) {
			String sql = " select incomestatus,payflag,bank_supply_flag,checkearne from untax_collection t " +
					" where t.chr_id = '" + sqlText(chr_id) + "'";
			List lt = new ArrayList();
			try {
				lt = dao.findBySql(sql);
				if (null == lt || lt.size() <= 0) {
					return false;
				}
				XMLData xmlDb = (XMLData) lt.get(0);
				// 收入状态为已收入且支付标志已置位，则说明已经接收过，不再导入实收表。
				if (xmlDb.get("incomestatus").equals("5") && xmlDb.get("payflag").equals("1")) {
					// The message depends on checkearne: 1 says the bank's resent data is
					// filtered, any other value asks to undo first. Either way the incoming record
					// is rejected.
					if (xmlDb.get("checkearne").equals("1")) {
						throw new Exception("该缴款书已经核收过了，银行补发的这笔实收数据将被过滤！");
					}
					else {
						throw new Exception("该缴款书已经接收过，若内容有所改变，请先撤销！");
					}
				} else {
					return true;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		} else {
			return false;
		}
	}

	/**
	 * 获取全票号去掉首位和检验位后的流水号
	 * 
	 * @param xmlDb
	 * @throws Exception 
	 */
	public String getFlowbillnoFromFullbillno(XMLData xmlDb) throws Exception {
		// Reads verify_length for the record's bill type. An unknown bill type returns an empty
		// string, which setPayflag_Untax treats as a missing bill number.
		String ssql = null;
		try {
			ssql = "select t.verify_length from untax_billname t where chr_id='"
					+ sqlText(xmlDb.get("billtype_id").toString()) + "'";
			List lstDb = dao.findBySql(ssql);
			if (lstDb == null || lstDb.size() <= 0) {
				return "";
			}
			XMLData xmlVl = (XMLData) lstDb.get(0);
			int iVerify_length = Util.ObjToInt(xmlVl.get("verify_length"), 0); // 检验位长度
			// Drops the first character and the trailing check characters. bill_no A12345678X with
			// verify_length 1 gives substring(1, 9), which is 12345678.
			int iBillnoLen = xmlDb.get("bill_no").toString().length(); // 全票号的长度
			return xmlDb.get("bill_no").toString().substring(1,
					iBillnoLen - iVerify_length);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;

		}
	}
	
	/**
	 * 获取征收机关编码
	 * 
	 * @param str_Bankcode
	 * @throws Exception 
	 */
	public String getIenidFromBankCode(String str_Bankcode) throws Exception {
		try {
            // Returns the first unit mapped to the bank in vw_untax_exc_banktoien, or an empty
            // string when there is none. The 820201 handler stores it as bill_ien_id.
            String sql3 = "select ien_id from vw_untax_exc_banktoien t " +
            "  where t.bank_code='" + sqlText(str_Bankcode) + "'";
            List Enid = dao.findBySql(sql3);
            if (Enid == null || Enid.size() <= 0) {
				return "";
			}
            XMLData xmlEI = (XMLData) Enid.get(0);
            return xmlEI.get("ien_id").toString();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

	/**
	 * 更新结算状态及相关的信息
	 */
	private void setPayflag_Untax(XMLData xmlDb) throws Exception {
		// Updates an existing untax_collection row with the bank's payment data; it never inserts.
		// A null or empty map returns without doing anything.
		String sql = null;
		if (null == xmlDb || xmlDb.size() <= 0)
			return;
		try {
			/**
			 * 00 检查主表数据和明细表数据是否与要求相符
			 */
			
			//查询是否为通知书
			sql = 	" select isnotice from untax_collection t " +
			    	" where t.chr_id = '" +
					Util.UIValueToDBValue(xmlDb.get("chr_id"), "") + "'" ;
		
			// A missing row leaves bIsNotice false, so the plain update runs and matches no row.
			List lstCollect  = dao.findBySql(sql);
			boolean bIsNotice = false;
			if (lstCollect != null && lstCollect.size() > 0) {
				XMLData xmlCollect = (XMLData) lstCollect.get(0);
				bIsNotice = xmlCollect.get("isnotice").equals("1");
			}
			
			// pm_id is required in both branches, checked before either update is built.
			if (Util.UIValueToDBValue(xmlDb.get("pm_id"), "").equals(""))
				throw (new Exception("未找到银行发送的缴款方式！"));
			// Both updates set payflag and is_get to 1 and overwrite paydate with the sent
			// bank_indate. bank_indate itself goes through decode, so a stored value is kept and
			// only an empty one is filled. Missing numeric fields are written as SQL null.
			if (!bIsNotice) {
				
				/**
				 * 020 设置缴款信息
				 */	
				sql =	" update untax_collection t \n" +
						" set t.payflag=1, t.is_get=1, \n" +
						" t.paydate ='"+Util.UIValueToDBValue(xmlDb.get("bank_indate"), "")+"',"+
				
						" t.pm_id ='"
					+ Util.UIValueToDBValue(xmlDb.get("pm_id"), "") + "',"
					+ " t.cheque_no ='"
					+ sqlText(Util.UIValueToDBValue(xmlDb.get("cheque_no"), "")) + "',"
					+ " bank_indate=decode(bank_indate,null,'"
					+ Util.UIValueToDBValue(xmlDb.get("bank_indate"), "")
					+ "',bank_indate), \n" + " bank_accdate='"
					+ Util.UIValueToDBValue(xmlDb.get("bank_accdate"), "") + "', \n"
					+ " is_otherplace=" + Util.UIValueToDBValue(xmlDb.get("is_otherplace"), "null") + ", \n"
					+ " is_handwork=" + Util.UIValueToDBValue(xmlDb.get("is_handwork"), "null") + ", \n"
					+ " bank_childcode='" + Util.UIValueToDBValue(xmlDb.get("bank_childcode"), "") + "', \n"
					+ " incomestatus=" + Util.UIValueToDBValue(xmlDb.get("incomestatus"), "null") + " \n"
					+ "  where t.chr_id='"
					+ Util.UIValueToDBValue(xmlDb.get("chr_id"), "") + "'";
				
			} else { // 通知书：同时更新票据信息
				// Notice path: the bill type must be present and linked in untax_unititem_billform
				// to a unit item of one of this collection's details, or the update is refused.
				if (Util.UIValueToDBValue(xmlDb.get("billtype_id"), "")
						.equals(""))
					throw (new Exception("未找到银行发送的缴款书样式！"));
				sql = "select null from untax_unititem_billform " +
				" where main_id in " +
				"(select unititem_id from untax_collectiondetail " +
				"where main_id='" +
				Util.UIValueToDBValue(xmlDb.get("chr_id"), "") + "')" +
				" and billtype_id='" +
				Util.UIValueToDBValue(xmlDb.get("billtype_id"), "")
						+ "'";
				List lstUnitItem = dao.findBySql(sql);
				if (lstUnitItem == null || lstUnitItem.size() == 0)
					throw (new Exception("票据样式不符合单位项目关联关系！"));
				
				// The flow number comes from the full bill number and verify_length; an empty
				// result means the bill type or number could not be used.
				String str_Flowbillno = getFlowbillnoFromFullbillno(xmlDb);
				if (str_Flowbillno.equals(""))
					throw (new Exception("未找到银行发送的缴款书票号！"));
				// bill_ien_id, set by the 820201 handler, becomes en_id, the issuing unit stored
				// on the notice.
				String str_Bill_Ien_id = Util.UIValueToDBValue(xmlDb.get("bill_ien_id"), "");
				if (str_Bill_Ien_id.equals(""))
					throw (new Exception("未找到银行对应的用票单位！"));
				sql = 	" update untax_collection t \n" +
						" set t.payflag=1, t.is_get=1, \n" +
						" t.paydate ='"+Util.UIValueToDBValue(xmlDb.get("bank_indate"), "")+"',"+
	
						" t.pm_id ='"+Util.UIValueToDBValue(xmlDb.get("pm_id"), "")+"',"+
						" t.cheque_no ='"+sqlText(Util.UIValueToDBValue(xmlDb.get("cheque_no"), ""))+"',"+
						" bank_indate=decode(bank_indate,null,'"+Util.UIValueToDBValue(xmlDb.get("bank_indate"), "")+"',bank_indate), \n" +
						" bank_accdate='"+Util.UIValueToDBValue(xmlDb.get("bank_accdate"), "")+"', \n" +
						" is_otherplace="+Util.UIValueToDBValue(xmlDb.get("is_otherplace"), "null")+", \n" +
						" is_handwork="+Util.UIValueToDBValue(xmlDb.get("is_handwork"), "null")+", \n" +
						" bank_childcode='"+Util.UIValueToDBValue(xmlDb.get("bank_childcode"), "")+"', \n" +
						" incomestatus="+Util.UIValueToDBValue(xmlDb.get("incomestatus"), "null")+", \n" +
						" bill_no='"+sqlText(Util.UIValueToDBValue(xmlDb.get("bill_no"), ""))+"', \n" +
						" billtype_id='"+Util.UIValueToDBValue(xmlDb.get("billtype_id"), "")+"', \n" +
						"en_id='"+str_Bill_Ien_id+"', \n" +
						" flow_Bill_no='"+sqlText(str_Flowbillno)+"' \n"+
						"  where t.chr_id='"+Util.UIValueToDBValue(xmlDb.get("chr_id"), "")+"'";
				}
				
		 
			// Runs whichever update the branch built; no statement is issued when a check above
			// throws.
			dao.executeBySql(sql);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Returns bill_length, verify_length and their sum bill_totallen for one bill type, or null
	 * when the type is unknown or the query fails. Callers use bill_length to cut the flow number
	 * from the start of bill_no.
	 */
	public XMLData getBillTypeInfo(String guid){
		String sql = 	"select t.bill_length,t.verify_length, t.bill_length+t.verify_length bill_totallen \n" +
						" from untax_billname t " +
						"where chr_id='"+guid+"'";
		try {
			List lstDb = dao.findBySql(sql);
			if (lstDb == null || lstDb.size() <= 0)
				return null;
			return (XMLData)lstDb.get(0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 *  检查数据正确性
	 */
	private void CheckCollectValidate(XMLData xmlMain, List lstInfo)
			throws Exception {
		// Checks, in order: details exist and point to this main id; the bill number is long
		// enough and usable for the bill unit; active unit items link the consigning unit to the
		// detail items on the bank entry date; and each such item has the consignee grant when
		// consigned, the bill type and the receiver account.
		if (lstInfo == null || lstInfo.size() == 0)
			throw (new Exception("银行发送的实收数据没有明细信息，请核实！"));
		String consignee_ien_id = Util.UIValueToDBValue(xmlMain
				.get("consignee_ien_id"), "");
		// When is_consign is 0 the consignee also acts as the consigning unit; otherwise
		// consign_ien_id from the record is used.
		String consign_ien_id = xmlMain.get("is_consign").equals("0") ? consignee_ien_id
				: Util.UIValueToDBValue(xmlMain.get("consign_ien_id"), "");
		String bill_ien_id = Util.UIValueToDBValue(xmlMain.get("bill_ien_id"), "");
		String billtype_id =  Util.UIValueToDBValue(xmlMain.get("billtype_id"), "");
		String receiver_id = Util.UIValueToDBValue(xmlMain.get("receiverid"), "");
		
		String bank_indate = Util.UIValueToDBValue(xmlMain.get("bank_indate"), "");
		String[] ss_ItemId = new String[lstInfo.size()];
		String main_id =Util.UIValueToDBValue(xmlMain.get("chr_id"), "") ;
		for (int i = 0; i < lstInfo.size(); i++) {
			XMLData xmlInfo = (XMLData) lstInfo.get(i);
			if (!main_id.equals(xmlInfo.get("main_id")))
				throw (new Exception("银行发送的实收数据明细信息main_id与主信息chr_id不一致，请核实！"));
			// Item ids are collected for a comma-joined list, for example 11,12, used in the
			// unit-item query below.
			ss_ItemId[i] = (String) xmlInfo.get("incitemid");
		}
		String item_id = StringUtil.combineStringArray(ss_ItemId, ",");
		XMLData xmlBillType = this.getBillTypeInfo(billtype_id);
		// bill_no must be at least bill_length long, so bill_length 8 with a 7-character number
		// throws. The bill type must exist in untax_billname, since its row is read here.
		if ( Util.ObjToInt(xmlBillType.get("bill_length"),0) > Util.UIValueToDBValue(xmlMain.get("bill_no"),"").length())
			throw (new Exception("检查出银行发送的票据号码不可用(宽度不对)，请确认！"));
		// The flow number is the first bill_length characters: bill_no 12345678X with length 8
		// gives 12345678.
		String flow_Bill_no = Util.UIValueToDBValue(xmlMain.get("bill_no"), "").substring(0,Util.ObjToInt( xmlBillType.get("bill_length"),0));
		// Both lateflag cases run the same availability check through BS_BillPubManage_BO, with
		// this class's DAO.
		if(Util.UIValueToDBValue(xmlMain.get("lateflag"), "0").equals("0")){
			
			BS_BillPubManage_BO bo_Interface = new BS_BillPubManage_BO();
			bo_Interface.setDao(dao);
			if(!bo_Interface.checkBillIsUsed_Putsale(billtype_id, bill_ien_id, flow_Bill_no))
				throw (new Exception("检查出银行发送的票据号码不可用，请确认！"));
		}else{
			BS_BillPubManage_BO bo_Interface = new BS_BillPubManage_BO();
			bo_Interface.setDao(dao);
			if(!bo_Interface.checkBillIsUsed_Putsale(billtype_id, bill_ien_id, flow_Bill_no))
				throw (new Exception("检查出银行发送的票据号码不可用，请确认！"));
		}
		// The instr test matches whole list items: for item list 11,12 the text ,11,12, contains
		// ,12, but not ,1, so item 1 never matches item 11. Rows must have isend=1, is_deleted=0,
		// enabled=1, and a begin_time to end_time range covering bank_indate, compared as text.
		String sql = 	"select chr_id from untax_unit_item \n"+
						" where ien_id='" + consign_ien_id + "'" +
						" and instr(','||'"+item_id+"'||',',','||item_id||',')>0"+
						" and isend=1 and is_deleted=0 and enabled=1 \n" +
						" and '"+bank_indate+"' between begin_time and end_time";
		List lstUnitItem = dao.findBySql(sql);
		if(lstUnitItem == null || lstUnitItem.size() <= 0)
			throw (new Exception ("检查出银行发送的实收数据明细项目与选定的收入单位没有关联，请确认！"));
		XMLData xmlResult = null;
		// Every matched unit item must pass all of the following checks; one failing item rejects
		// the record.
		for(int i=0;i<lstUnitItem.size();i++){
			xmlResult = (XMLData)lstUnitItem.get(i);
		// The consignee grant in untax_unititem_accredit is needed only for consigned records,
		// with is_consign 1.
		if(xmlMain.get("is_consign").equals("1")){
			
				sql = 	"select null from untax_unititem_accredit \n" +
					" where main_id='" + Util.UIValueToDBValue(xmlResult.get("chr_id"),"-1") + "'\n" +
					" and unit_id='" + consignee_ien_id + "'";
				List lstTemp  = dao.findBySql(sql);
				//没有找到对应的受托关系，或关系不对
				if(lstTemp == null || lstTemp.size() == 0)
					throw (new Exception ("检查出银行发送的实收数据单位委托关系不对,请检查！"));
		   }
			
				// The record's bill type must be one the unit item may use.
				sql = 	"select null from untax_unititem_billform \n" +
						" where main_id='" + Util.UIValueToDBValue(xmlResult.get("chr_id"),"-1") + "'\n" +
						" and billtype_id='" + billtype_id + "'";
				List lstTemp  = dao.findBySql(sql);
				//没有找到对应的票据样式，或票据样式不对
				if(lstTemp == null || lstTemp.size() == 0)
					throw (new Exception ("检查出银行发送的实收数据单位项目关联的票据样式不对,请检查！"));
				
				// The receiver account must be linked to the unit item in untax_unititem_bank.
				sql = "select null from untax_unititem_bank a\n" +
					" where main_id='" + Util.UIValueToDBValue(xmlResult.get("chr_id"),"-1") + "'\n" +
					" and account_id='" + receiver_id + "'";
				lstTemp  = dao.findBySql(sql);
				//没有找到对应的银行关系，或银行关系不对
				if(lstTemp == null || lstTemp.size() == 0)
					throw (new Exception ("检查出银行发送的实收数据单位项目关联的征收银行不对,请检查！"));
		
		}		
	}
	
	/**
	 * 通过单位及征收日期，查找到实收数据的单位项目ID
	 */
	private void setCollectUnitItemId(XMLData xmlMain, List lstInfo)
			throws Exception {
		// Unlike the combined check above, each detail must match a unit item for its own item id.
		String consignee_ien_id = Util.UIValueToDBValue(xmlMain
				.get("consignee_ien_id"), "");
		String consign_ien_id = xmlMain.get("is_consign").equals("0") ? consignee_ien_id
				: Util.UIValueToDBValue(xmlMain.get("consign_ien_id"), "");
		String bank_indate = Util.UIValueToDBValue(xmlMain.get("bank_indate"), "");
		// The first matching unit item's chr_id is stored on the detail as unititem_id; a detail
		// with no match throws before anything is inserted.
		for (int i = 0; i < lstInfo.size(); i++) {
			XMLData xmlInfo = (XMLData) lstInfo.get(i);
			String item_id = Util.UIValueToDBValue(xmlInfo.get("incitemid"), "");
			String sql = 	"select chr_id from untax_unit_item \n"+
							" where ien_id='" +
							consign_ien_id +
							"' and item_id='" +
							item_id +
							"' and isend=1 and is_deleted=0 and enabled=1 \n" +
							" and '"+bank_indate+"' between begin_time and end_time";
			List lstUnitItem = dao.findBySql(sql);
			if (lstUnitItem == null || lstUnitItem.size() <= 0)
				throw (new Exception("检查出银行发送的实收数据明细项目与选定的收入单位没有关联，请确认！"));

			XMLData xmlUnitItem = (XMLData) lstUnitItem.get(0);
			xmlInfo.put("unititem_id", xmlUnitItem.get("chr_id"));
		}
	}

	/**
	 * 根据传入的数据，生成主表数据
	 */
	private void createCollectionMain_Untax(XMLData data) throws Exception {
		// A null map inserts nothing.
		if (null == data)
			return;
		String sConsigneeENID = (String) data.get("consignee_ien_id");
		String sConsignENID = data.get("is_consign").equals("0") ? sConsigneeENID
				: Util.UIValueToDBValue(data.get("consign_ien_id"), "");
		String sBillENID = Util.UIValueToDBValue(data.get("bill_ien_id"), "");
		// isnotice is the inverse of lateflag: lateflag 0 or missing gives isnotice 1, and any
		// other lateflag gives 0.
		String is_notice = Util.UIValueToDBValue(data.get("lateflag"), "0").equals("0") ? "1" : "0";
		String RCID = "";
		String sIsEnd = "1";
		// flow_bill_no is the first bill_length characters of bill_no, the same cut
		// CheckCollectValidate already checked.
		XMLData xmlBillType = this.getBillTypeInfo((String)data.get("billtype_id"));
		String flow_Bill_no = Util.UIValueToDBValue(data.get("bill_no"), "").substring(0,Util.ObjToInt( xmlBillType.get("bill_length"),0));
		XMLData  xmlReqBillType = this.getBillTypeInfo((String)data.get("req_billtype_id"));
		String req_flow_Bill_no = "";
		// The requested bill's flow number is filled only when req_billtype_id names a known bill
		// type and lateflag is 0; otherwise it is stored empty.
		if(xmlReqBillType != null && Util.UIValueToDBValue(data.get("lateflag"), "0").equals("0")){
			req_flow_Bill_no = Util.UIValueToDBValue(data.get("req_bill_no"), "").substring(0,Util.ObjToInt( xmlReqBillType.get("bill_length"),0));
		}
		// set_year is written without quotes. paydate and bank_indate both take the sent
		// bank_indate; is_get, printflag, payflag and bank_supply_flag are all 1, isend is 1 and
		// rcid is empty.
		String sql = "insert into untax_collection\n"
				+ "  (set_year,\n"
				+ "   chr_id,\n"
				+ "   bill_no,flow_bill_no,\n"
				+ "   verify_no,\n"
				+ "   en_id,\n"
				+ "   consignee_en_id,\n"
				+ "   isnotice,\n"
				+ "   pm_id,\n"
				+ "   cheque_no,\n"
				+ "   makedate,\n"
				+ "   payerid,\n"
				+ "   payer,\n"
				+ "   payeraccount,\n"
				+ "   payerbank,\n"
				+ "   receiverid,\n"
				+ "   receiver,\n"
				+ "   receiveraccount,\n"
				+ "   receiverbank,\n"
				+ "   isconsign,\n"
				+ "   receivetype,\n"
				+ "   inputername,\n"
				+ "   lateflag,\n"
				+ "   remark,\n"
				+ "   billtype_id,\n"
				+ "   consign_en_id,\n"
				+ "   paydate,\n"
				+ "   bank_indate,\n"
				+ "   bank_accdate,\n"
				+ "   bank_childcode,\n"
				+ "   is_otherplace,\n"
				+ "   is_handwork,\n"
				+ "   incomestatus,\n"
				+ "   req_billtype_id,\n"
				+ "   req_bill_no,\n"
				+ "   req_flow_bill_no,\n"
				+ "   rg_code,rcid,isend,\n"
				+ "   is_get,printflag,payflag,bank_supply_flag)  values("
				+ getStr_Year()
				+ ",\n         '"
				+ Util.UIValueToDBValue(data.get("chr_id"), "")
				+ "',\n         '"
				+ sqlText(Util.UIValueToDBValue(data.get("bill_no"), ""))
				+ "','"+sqlText(flow_Bill_no)+"',\n         '"
				+ sqlText(Util.UIValueToDBValue(data.get("verify_no"), ""))
				+ "',\n         '"
				+ sBillENID
				+ "',\n         '"
				+ sConsigneeENID
				+ "',\n         '"
				+ is_notice
				+ "',\n         '"
				+ Util.UIValueToDBValue(data.get("pm_id"), "")
				+ "',\n         '"
				+ sqlText(Util.UIValueToDBValue(data.get("cheque_no"), ""))
				+ "',\n         '"
				+ Util.UIValueToDBValue(data.get("makedate"), "")
				+ "',\n         '"
				+ Util.UIValueToDBValue(data.get("payerid"), "")
				+ "',\n         '"
				+ sqlText(Util.UIValueToDBValue(data.get("payer"), ""))
				+ "',\n         '"
				+ sqlText(Util.UIValueToDBValue(data.get("payeraccount"), ""))
				+ "',\n         '"
				+ sqlText(Util.UIValueToDBValue(data.get("payerbank"), ""))
				+ "',\n         '"
				+ Util.UIValueToDBValue(data.get("receiverid"), "")
				+ "',\n         '"
				+ sqlText(Util.UIValueToDBValue(data.get("receiver"), ""))
				+ "',\n         '"
				+ sqlText(Util.UIValueToDBValue(data.get("receiveraccount"), ""))
				+ "',\n         '"
				+ sqlText(Util.UIValueToDBValue(data.get("receiverbank"), ""))
				+ "',\n         "
				+ Util.UIValueToDBValue(data.get("is_consign"), "null")
				+ ",\n         "
				+ Util.UIValueToDBValue(data.get("receivetype"), "null")
				+ ",\n         '"
				+ sqlText(Util.UIValueToDBValue(data.get("inputername"), ""))
				+ "',\n         "
				+ Util.UIValueToDBValue(data.get("lateflag"), "null")
				+ ",\n         '"
				+ sqlText(Util.UIValueToDBValue(data.get("remark"), ""))
				+ "',\n         '"
				+ Util.UIValueToDBValue(data.get("billtype_id"), "")
				+ "',\n         '"
				+ sConsignENID
				+ "',\n         '"
				+ Util.UIValueToDBValue(data.get("bank_indate"), "")
				+ "',\n         '"
				+ Util.UIValueToDBValue(data.get("bank_indate"), "")
				+ "',\n         '"
				+ Util.UIValueToDBValue(data.get("bank_accdate"), "")
				+ "',\n         '"
				+ Util.UIValueToDBValue(data.get("bank_childcode"), "")
				+ "',\n         "
				+ Util.UIValueToDBValue(data.get("is_otherplace"), "null")
				+ ",\n         "
				+ Util.UIValueToDBValue(data.get("is_handwork"), "null")
				+ ",\n         "
				+ Util.UIValueToDBValue(data.get("incomestatus"), "null")
				+ ",\n         '"
				+ Util.UIValueToDBValue(data.get("req_billtype_id"), "")
				+ "',\n         '"
				+ sqlText(Util.UIValueToDBValue(data.get("req_bill_no"), ""))
				+ "','"+sqlText(req_flow_Bill_no)+"',\n         '"
				+ getStr_RgCode()
				+ "','"
				+ RCID
				+ "','"
				+ sIsEnd
				+ "',\n         1,1,1,1)";
		
		try {
			dao.executeBySql(sql);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * A null or empty list inserts nothing. Each detail is its own insert, so a failure leaves the
	 * earlier details inserted and stops the rest.
	 */
	private void createCollectionDetail_Untax(List list) throws Exception {
		if (null != list && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				XMLData data = (XMLData) list.get(i);
				// A missing chargenum defaults to 1 and a missing chargemoney to 0, both written
				// as bare numbers. unititem_id comes from setCollectUnitItemId.
				String sql = "insert into untax_collectiondetail\n"
						+" (CHR_ID,MAIN_ID,INCITEMID,MEASURE,CHARGENUM,CHARGESTANDARD,CHARGEMONEY,ITEM_CHKCODE,UNITITEM_ID)\n"
						+"values('"
						+ Util.UIValueToDBValue(data.get("chr_id"), "") + "',\n" 
						+ "'"+ Util.UIValueToDBValue(data.get("main_id"), "") + "',\n"
						+ "'"+ Util.UIValueToDBValue(data.get("incitemid"), "") + "',\n"
						+ "'"+ Util.UIValueToDBValue(data.get("measure"), "") + "',\n"
						+ Util.UIValueToDBValue(data.get("chargenum"), "1")+ ",\n"
						+ "'"+ Util.UIValueToDBValue(data.get("chargestandard"), "") + "',\n"
						+ Util.UIValueToDBValue(data.get("chargemoney"), "0")+ ",\n"
						+ "'"+ Util.UIValueToDBValue(data.get("item_chkcode"), "") + "',\n"
						+ "'"+ Util.UIValueToDBValue(data.get("unititem_id"), "") + "')";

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
	 * Delete then insert, keyed on bank, date, batch, collect id and collect-info id, so receiving
	 * the same gather record twice leaves one row.
	 */
	private void createCollectTotalMain_Untax(XMLData data) throws Exception {
		if (null != data) {
			try {
				String bank_code = Util.UIValueToDBValue(data.get("bank_code"),"");
				String checkdate = Util.UIValueToDBValue(data.get("checkdate"),"");
				String checknum = Util.UIValueToDBValue(data.get("checknum"),"null");
				String collect_id = Util.UIValueToDBValue(data.get("collect_id"),"");
				String collectinfo_id = Util.UIValueToDBValue(data.get("collectinfo_id"),"");

				String sql = null;
				// A missing checknum becomes the text null, which the delete compares as a string
				// and the insert writes as SQL null.
				sql = " delete from untax_bankcheck_gather where bank_code='"+ bank_code + "'" 
						+ " and checkdate='"+ checkdate + "' and checknum='"+ checknum + "'"
						+ " and collect_id='"+ collect_id + "' and collectinfo_id='"+ collectinfo_id + "'";
				dao.executeBySql(sql);

				// receivetype and incomestatus default to SQL null and chargemoney to 0 when
				// missing.
				sql = " insert into untax_bankcheck_gather"
						+ " ( bank_code, checkdate, checknum, collect_id, collectinfo_id, receivetype, billtype_id,"
						+ " bill_no, ien_id, receiverid, incomestatus, incitemid, chargemoney, remark) values( "
						+ " '"+ bank_code + "', " + " '"+ checkdate + "', " + " "+ checknum + ", "
						+ " '"+ collect_id + "', " + " '"+ collectinfo_id + "', "
						+ " "+ Util.UIValueToDBValue(data.get("receivetype"), "null") + ", " + " '"+ Util.UIValueToDBValue(data.get("billtype_id"), "") + "', "
						+ " '"+ sqlText(Util.UIValueToDBValue(data.get("bill_no"), "")) + "', " + " '"+ Util.UIValueToDBValue(data.get("ien_id"), "") + "', "
						+ " '"+ Util.UIValueToDBValue(data.get("receiverid"), "") + "', "+ " "+ Util.UIValueToDBValue(data.get("incomestatus"), "null") + ", "
						+ " '"+ Util.UIValueToDBValue(data.get("incitemid"), "") + "', "+ " "+ Util.UIValueToDBValue(data.get("chargemoney"), "0") + ", "
						+ " '"+ sqlText(Util.UIValueToDBValue(data.get("remark"), "")) + "') ";

				dao.executeBySql(sql);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	// 发送单条前置机数据
	public void BankSendToUntax_One(String sDataType, String str_ID)
			throws Exception {
		// 发送列表取数
		List lstIds = new ArrayList();
		// Wraps the id so it takes the per-record path of BankSendToUntax_Single and yields one
		// file.
		lstIds.add(str_ID);
		// 发送
		BankSendToUntax_Single(sDataType, lstIds);
	}

	/*
	 * 逐条发送前置机，每条记录生成一个交换文件
	 * sDataType: 820201:银行实收数据 820221:银行票据结报信息
	 * 820222:银行票据报损信息 820223:银行票据销毁信息
	 */
	public void BankSendToUntax_Single(String sDataType, List lstIds)
			throws Exception {
		// Bank-side counterpart of UntaxSendToBank_Single. It reads bank tables, finds the bank,
		// and uploads under that bank's own exchange user code, one file per id. A null list sends
		// nothing.
		if (null != lstIds)
			for (int i = 0; i < lstIds.size(); i++) {
				String tab_chr_id = (String) lstIds.get(i);
				try {
					// 取发送的业务数据
					XMLData xmlCollectMain = null;
					List lstCollectDetail = null;
					XMLData xmlBank = new XMLData();
					if (sDataType.equals("820201")) {// 银行实收数据
						xmlCollectMain = getSendUntaxCollection(tab_chr_id);
						lstCollectDetail = getSendUntaxCollectionInfo(tab_chr_id);
						xmlBank = getSendBankCode_Collect(Util.UIValueToDBValue(xmlCollectMain.get("receiverid"),""));
					} else if (sDataType.equals("820221")) {// 银行票据结报信息
						xmlCollectMain = getSendUntaxBillReport(tab_chr_id);
						lstCollectDetail = getSendUntaxBillReportInfo(tab_chr_id);
					} else if (sDataType.equals("820222")) {// 银行票据报损信息
						xmlCollectMain = getSendUntaxBillInloss(tab_chr_id);
						lstCollectDetail = getSendUntaxBillInlossInfo(tab_chr_id);
					} else if (sDataType.equals("820223")) {// 银行票据销毁信息
						xmlCollectMain = getSendUntaxBillDestroy(tab_chr_id);
						lstCollectDetail = getSendUntaxBillDestroyInfo(tab_chr_id);
					} else if (sDataType.equals("820203")) {// 银行待查收入数据（接收方 createNoSource_Untax）
						// 820203 rows come straight from untax_nosource through a bound parameter,
						// with an empty detail list. A missing row leaves xmlCollectMain null and
						// is rejected below.
						List lstNoSource = dao.findBySql("select * from untax_nosource where chr_id = ?", new Object[] { tab_chr_id });
						if (lstNoSource.size() > 0) {
							xmlCollectMain = (XMLData) lstNoSource.get(0);
							lstCollectDetail = new ArrayList();
							xmlBank = getSendBankCode_Collect(Util.UIValueToDBValue(xmlCollectMain.get("receiverid"),""));
						}
					}
					
					if (null == xmlCollectMain)
						throw new Exception("业务数据类型不对，没有找到相应的业务数据，请开发员检查传入的参数！");
					// For the three bill types the bank is found from the record's en_id through
					// getSendBankCode_BillPutSale, replacing the empty map set at the top of the
					// loop.
					if (sDataType.equals("820221") || sDataType.equals("820222") || sDataType.equals("820223"))
						xmlBank = getSendBankCode_BillPutSale(Util.UIValueToDBValue(xmlCollectMain.get("en_id"), ""));// 按开票单位取银行
					// 准备业务数据
					XMLData xml_SendData = new XMLData();
					xml_SendData.put("main", xmlCollectMain);
					xml_SendData.put("detaillist", lstCollectDetail);

					List lstSendData = new ArrayList();
					lstSendData.add(xml_SendData);

					// 取收款银行代码和交换区域=========================================
					if (xmlBank == null || xmlBank.size() <= 0)
						throw new Exception("收款银行获取不到，请核实！");
					// 构造文件头描述
					Map xmlHead = getBankToUntaxXMLHead(sDataType, tab_chr_id);

					// 取银行前置机交互的交换区域=======================================
					String ExcUserCode = getUsercodeFromBankcode((String)xmlBank.get("bank_code"));
					// The header's default sender is replaced with the user code mapped from the
					// bank; the same code starts the file name. An unmapped bank gives an empty
					// code.
					xmlHead.put("sender", ExcUserCode);

					// 交换文件路径=====================================
					String filePath = (String) SessionUtil.getParaMap().get("untax_exchange_path")
							+ "/bk_send/"+ DateTimeUtils.getNowStrDate() + "/";
					// Files go under /bk_send/ per day. The name stem is the bank's user code, the
					// data type and the time stamp, with the same optional sequence prefix as on
					// the untax side.
					String fileAdjust = ExcUserCode + "_" + sDataType+ "_" + getNowTime_NoSeparator();
					if(SessionUtil.getParaMap().get("untax_sendfile_sequences").equals("1"))
						fileAdjust = getFileNo() + "_" + fileAdjust;
					// 上传
					UnTaxXMLUtil xu = new UnTaxXMLUtil();
					XMLData xmlFileData = xu.CreateXMLByXMLData(xmlHead, lstSendData, filePath, fileAdjust);
					xmlFileData.put("isCryped", GlobalPara.Exc_IsCryped);
					xmlFileData.put("year", getStr_Year());
					xmlFileData.put("usercode", ExcUserCode);
					// Every bank uploads with the single bank password from GlobalPara, paired
					// with its own user code.
					xmlFileData.put("pwd", GlobalPara.Exc_Bank_UserPsw);

					DataExchangeOperator opSend = new DataExchangeOperator();
					opSend.uploadFile(xmlFileData);

					// 更新业务中的发送状态=======================================
					if (sDataType.equals("820201")) {// 银行实收数据
						setCollectionToUntaxSendFlag(tab_chr_id);
					} else if (sDataType.equals("820221")) {// 银行票据结报信息
						setEndReportToUntaxSendFlag(tab_chr_id);
					} else if (sDataType.equals("820222")) {// 银行票据报损信息
						setInLossToUntaxSendFlag(tab_chr_id);
					} else if (sDataType.equals("820223")) {// 银行票据销毁信息
						setDestroyUntaxSendFlag(tab_chr_id);
					} else if (sDataType.equals("820203")) {// 银行待查收入数据
						// 820203 records are flagged through a bound parameter; the other types
						// use the flag helpers below.
						dao.executeBySql("update untax_nosource set is_send = 1 where chr_id = ?", new Object[] { tab_chr_id });
					}
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
			}
	}

	/**
	 * Sends the unsent gather rows of one bank, date and batch as one 820211 file, then flags them
	 * by the same filter. An empty result sends nothing.
	 */
	public void BankSendToUntax_CheckTotal(String sBankcode,
			String sCheckdate, String sChecknum) throws Exception {
		// 发送列表取数
		List lstData = getSendUntaxCollectTotal(sCheckdate, sBankcode, sChecknum);
		if (lstData != null && lstData.size() > 0) {
			// 发送
			BankSendToUntax_More("820211", lstData, sBankcode);// 银行当日汇总数据
			setCollectTotalToUntaxSendFlag(sCheckdate, sBankcode, sChecknum);// 银行当日汇总数据标志
		}
	}

	/**
	 * Sends pending typeflag 2 check records as one 820291 file and flags them by the same type,
	 * bank and key filter.
	 */
	public void BankSendToUntax_CheckRight(String sBusiType, String sBankcode,
			String sKey) throws Exception {
		// 发送列表取数
		List lstData = getSendUntaxCheckRight(sBusiType, sBankcode, sKey);
		if (lstData != null && lstData.size() > 0) {
			// 发送
			BankSendToUntax_More("820291", lstData, sBankcode);// 银行查错补正数据
			setCheckRightToUntaxSendFlag(sBusiType, sBankcode, sKey);// 银行查错补正数据标志
		}
	}

	/*
	 * 批量发送前置机，所有记录生成一个交换文件：取数、发送、更新发送标志
	 */
	public void BankSendToUntax_More(String sDataType, List lstRecno, String sBankcode) throws Exception {
		
		// 判断空
		if (null == lstRecno)
			return;
		// 多笔记录数据准备
		String ExcUserCode = "";
		// ExcUserCode is filled while records are prepared and later used as the header sender and
		// the file name prefix, so it must be set before upload.
		List lstSendData = new ArrayList();
		// The first element's type decides the mode for the whole list, as on the untax side. An
		// empty list throws IndexOutOfBoundsException here, so callers pass only non-empty lists.
		if (lstRecno.get(0) instanceof String) {// 单表数据
			for (int i = 0; i < lstRecno.size(); i++) {
				String tab_chr_id = (String) lstRecno.get(i);
				try {
					// 取发送的业务数据
					XMLData xmlCollectMain = null;
					List lstCollectDetail = null;
					XMLData xmlBank = new XMLData();
					if (sDataType.equals("820201")) {// 银行实收数据
						xmlCollectMain = getSendUntaxCollection(tab_chr_id);
						lstCollectDetail = getSendUntaxCollectionInfo(tab_chr_id);
						xmlBank = getSendBankCode_Collect(Util.UIValueToDBValue(xmlCollectMain.get("receiverid"),""));
					} else if (sDataType.equals("820221")) {// 银行票据结报信息
						xmlCollectMain = getSendUntaxBillReport(tab_chr_id);
						lstCollectDetail = getSendUntaxBillReportInfo(tab_chr_id);
					} else if (sDataType.equals("820222")) {// 银行票据报损信息
						xmlCollectMain = getSendUntaxBillInloss(tab_chr_id);
						lstCollectDetail = getSendUntaxBillInlossInfo(tab_chr_id);
					} else if (sDataType.equals("820223")) {// 银行票据销毁信息
						xmlCollectMain = getSendUntaxBillDestroy(tab_chr_id);
						lstCollectDetail = getSendUntaxBillDestroyInfo(tab_chr_id);
					} 
					if (xmlCollectMain == null)
							throw new Exception("业务数据类型不对，请开发员检查传入的参数！");
					if (sDataType.equals("820221") || sDataType.equals("820222") || sDataType.equals("820223"))
						xmlBank = getSendBankCode_BillPutSale(Util.UIValueToDBValue(xmlCollectMain.get("en_id"), ""));// 按开票单位取银行
					
					//准备业务数据
					if (null != xmlCollectMain) {
							XMLData xml_SendData = new XMLData();
							xml_SendData.put("main", xmlCollectMain);
							xml_SendData.put("detaillist", lstCollectDetail);
							lstSendData.add(i, xml_SendData);
							
							//取收款银行代码和交换区域====================================
							if (xmlBank == null || xmlBank.size() <= 0)
								throw new Exception("收款银行获取不到，请核实！");
							String bank_code = Util.UIValueToDBValue(xmlBank.get("bank_code"),"");
							// Each record must resolve to sBankcode, or the whole batch fails
							// before anything is uploaded.
							if(!bank_code.equals(sBankcode))
								throw new Exception("您选择的有不是指定银行的实收数据，请检查！");
							// Since every record has to match sBankcode, the user code set by the
							// last record is the same for all of them.
							ExcUserCode = getUsercodeFromBankcode(bank_code);
						} else 
							throw new Exception("业务数据类型不对，没有找到相应的业务数据，请开发员检查传入的参数！");
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
			}
		} else {// 主子表数据
			for (int i = 0; i < lstRecno.size(); i++) {
				XMLData xmlMain = null;
				List lstDetail = null;
				if (sDataType.equals("820211")) {// 银行汇总数据
					xmlMain = (XMLData) lstRecno.get(i);
					lstDetail = null;
					// 取收款银行代码和交换区域====================================
					if (i == 0 && null != xmlMain) {
						// The bank comes from the first gather row's receiverid only; later rows
						// of the batch are not checked.
						XMLData xmlBank = getSendBankCode_Collect(Util.UIValueToDBValue(xmlMain.get("receiverid"),""));
						ExcUserCode = getUsercodeFromBankcode((String)xmlBank.get("bank_code"));
					}
				}
				if (sDataType.equals("820291")) {// 查错补正
					xmlMain = (XMLData) lstRecno.get(i);
					lstDetail = null;
					// For check records the user code comes straight from sBankcode.
					ExcUserCode = getUsercodeFromBankcode(sBankcode);
				}
				if (null == xmlMain)
					throw new Exception("业务数据类型不对，没有找到相应的业务数据，请开发员检查传入的参数！");
				// 准备业务数据
				XMLData xml_SendData = new XMLData();
				xml_SendData.put("main", xmlMain);
				xml_SendData.put("detaillist", lstDetail);
				lstSendData.add(i, xml_SendData);
			}
		}
		// 构造文件头描述
		Map xmlHead = getBankToUntaxXMLHead(sDataType, UUIDRandom.generate());
		// Overwrites the default bank user code in the header with the resolved one.
		xmlHead.put("sender", ExcUserCode);

		// 交换文件路径=========================================
		String filePath = (String) SessionUtil.getParaMap().get("untax_exchange_path")
		+ "/bk_send/"+ DateTimeUtils.getNowStrDate() + "/";
		String fileAdjust = ExcUserCode + "_" + sDataType+ "_" + getNowTime_NoSeparator();
		if(SessionUtil.getParaMap().get("untax_sendfile_sequences").equals("1"))
		   fileAdjust = getFileNo() + "_" + fileAdjust;
		// 上传
		UnTaxXMLUtil xu = new UnTaxXMLUtil();
		XMLData xmlFileData = xu.CreateXMLByXMLData(xmlHead, lstSendData, filePath, fileAdjust);
		xmlFileData.put("isCryped", GlobalPara.Exc_IsCryped);
		xmlFileData.put("year", getStr_Year());
		xmlFileData.put("usercode", ExcUserCode);
		xmlFileData.put("pwd", GlobalPara.Exc_Bank_UserPsw);

		DataExchangeOperator opSend = new DataExchangeOperator();
		opSend.uploadFile(xmlFileData);

		// 更新业务中的发送标志=============================================
		if (lstRecno.get(0) instanceof String) {// 单表数据
			for (int i = 0; i < lstRecno.size(); i++) {
				String tab_chr_id = (String) lstRecno.get(i);
				if (sDataType.equals("820201")) {// 银行实收数据
					setCollectionToUntaxSendFlag(tab_chr_id);
				} else if (sDataType.equals("820221")) {// 银行票据结报信息
					setEndReportToUntaxSendFlag(tab_chr_id);
				} else if (sDataType.equals("820222")) {// 银行票据报损信息
					setInLossToUntaxSendFlag(tab_chr_id);
				} else if (sDataType.equals("820223")) {// 银行票据销毁信息
					setDestroyUntaxSendFlag(tab_chr_id);
				} 
			}
		} 
	}

	// 上传文件头
	private Map getBankToUntaxXMLHead(String data_type, String exc_id) {
		// The version, compression and encryption codes are sent empty, as on the untax side.
		IndexHashMap xmldhead = new IndexHashMap();
		xmldhead.put("version", "");
		xmldhead.put("compressCode", "");
		xmldhead.put("encrptCode", "");
		// Names and descriptions exist only for 820201, 820211 and 820221 to 820223. 820203 and
		// 820291 files carry neither key.
		if (data_type.equals("820201"))
			xmldhead.put("name", "银行实收数据");
		else if (data_type.equals("820211"))
			xmldhead.put("name", "银行当日汇总数据");
		else if (data_type.equals("820221"))
			xmldhead.put("name", "银行票据结报信息");
		else if (data_type.equals("820222"))
			xmldhead.put("name", "银行票据报损信息");
		else if (data_type.equals("820223"))
			xmldhead.put("name", "银行票据销毁信息");
		if (data_type.equals("820201"))
			xmldhead.put("description", "银行实收数据");
		else if (data_type.equals("820211"))
			xmldhead.put("description", "银行当日汇总数据");
		else if (data_type.equals("820221"))
			xmldhead.put("description", "银行票据结报信息");
		else if (data_type.equals("820222"))
			xmldhead.put("description", "银行票据报损信息");
		else if (data_type.equals("820223"))
			xmldhead.put("description", "银行票据销毁信息");
		xmldhead.put("exchangeId", exc_id);
		xmldhead.put("responseFlag", "1");
		xmldhead.put("sendTime", DateTimeUtils.getNowStrDate()); // 当前日期
		xmldhead.put("year", getStr_Year());
		xmldhead.put("sendApp", GlobalPara.Exc_Bank_AppID); // 注册的银行应用代码
		// Default sender; every caller in this class replaces it with the bank's mapped user code.
		xmldhead.put("sender", GlobalPara.Exc_Bank_UserCode);
		IndexHashMap xmlReceiver = new IndexHashMap(); // 接收单位
		xmlReceiver.put("receiver", "");
		xmldhead.put("receivers", xmlReceiver);
		xmldhead.put("dataType", data_type);
		xmldhead.put("agencyCode", "");
		// Unlike the untax header, admDivCode carries the region, payBankCode stays empty, and no
		// businessId or callBackClassName key is added.
		xmldhead.put("admDivCode", getStr_RgCode()); // 行政区划
		xmldhead.put("payBankCode", "");
		xmldhead.put("clearBankCode", "");
		return xmldhead;
	}

	// 获取待发送档案:银行实收主表
	private XMLData getSendUntaxCollection(String collect_id) {
		try {
			// Aliases bank_collection columns to the names UntaxXMLFileParseTable_Single reads:
			// en_id as ien_id, isconsign as is_consign, and consign_en_id as consign_ien_id only
			// when isconsign is not 0, otherwise null.
			String sql = "select chr_id,billtype_id,bill_no,makedate,Pm_id,Cheque_no,verify_no,receivetype,\n"
					+"       en_id ien_id,decode(isconsign,0,null,Consign_en_id) consign_ien_id,rg_code,\n"
					+"       bank_indate,bank_accdate,receiverid,receiver,receiverbank,receiveraccount,\n"
					+"       payer,Payerid,payerbank,payeraccount,bank_childcode,isconsign is_consign,lateflag,\n"
					+"       is_handwork,is_otherplace,inputername,InComeStatus,Remark\n"
					+"  from bank_collection where chr_id='"
					+ collect_id
					+ "'";

			List result = dao.findBySql(sql);
			if (result.size() <= 0)
				return null;
			return (XMLData)result.get(0);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// 获取待发送档案明细:银行实收明细
	private List getSendUntaxCollectionInfo(String collect_id) {
		try {
			// Returns the detail rows without unititem_id; the receiving side looks that up itself
			// in setCollectUnitItemId.
			String sql = "select chr_id,main_id,incitemid,measure,chargenum,chargestandard,chargemoney,item_chkcode \n" +
						 " from bank_collectiondetail where main_id='" + collect_id + "'";
			List result = dao.findBySql(sql);
			if (result.size() <= 0)
				return null;
			return result;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获取所有文件列表
	 */
	public List getAllDownFileList_Bank(int state) throws Exception{
		return getDownFileList_Bank(state,null);
	}
	
	/**
	 * 获取银行前置机文件列表
	 * 
	 * @param state 文件状态
	 * @param sDatatype 数据类型
	 * @return 文件列表
	 * @throws Exception
	 */
	public List getDownFileList_Bank(int state,String sDatatype) throws Exception {
		// Calls GlobalPara.loadConfig before reading the bank credentials; the untax-side listing
		// does not call it.
		GlobalPara.loadConfig();
		try {
			String sUserCode = GlobalPara.Exc_Bank_UserCode;
			String sUserPsw = GlobalPara.Exc_Bank_UserPsw;

			XMLData xmlFilter = new XMLData(); // 过滤条件
			xmlFilter.put("usercode", sUserCode);
			xmlFilter.put("pwd", sUserPsw);
			xmlFilter.put("year", getStr_Year());
			xmlFilter.put("appCode", GlobalPara.Exc_Bank_AppID);
			xmlFilter.put("state", String.valueOf(state));
			xmlFilter.put("datatype", sDatatype);

			DataExchangeOperator dataExchange = new DataExchangeOperator();
			return dataExchange.getDownFilelist(xmlFilter);

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
 * Bank-interface logic that receives downloaded XML files, checks them for
 * duplicates, and writes the resulting rows to the database.
 */

  /**
   * <p>
   * Description: BankReceiveFromUntax 从网络下载数据文件并解析为XMLData
   * </p>
   * 
   * @param lstDown
   *            the server urls of the files to download
   * @return List [XMLData[header, body[dataNode, dataNode]]]
   * @throws Exception
   *             the exception
   */
  public List BankReceiveFromUntax(List lstDown) throws Exception {
    // Mirror of UntaxReceiveFromBank, using the bank credentials, the bank app id and a /bk_get/
    // folder per day.
    try {
      String usercode = GlobalPara.Exc_Bank_UserCode;
      String pwd = GlobalPara.Exc_Bank_UserPsw;
      String filePath = (String) SessionUtil.getParaMap().get(
          "untax_exchange_path")
          + "/bk_get/" + DateTimeUtils.getNowStrDate() + "/";
      XMLData xmlPara = new XMLData();
      xmlPara.put("localurl", filePath);
      xmlPara.put("year", getStr_Year());
      xmlPara.put("appCode", GlobalPara.Exc_Bank_AppID);
      xmlPara.put("isCryped", GlobalPara.Exc_IsCryped);
      xmlPara.put("usercode", usercode);
      xmlPara.put("pwd", pwd);
      List lstFileData = new ArrayList();
      for (int i = 0; i < lstDown.size(); i++) {
        String serverUrl = Util.UIValueToDBValue(lstDown.get(i), "");
        xmlPara.put("serverurl", serverUrl);
        DataExchangeOperator opExchange = new DataExchangeOperator();
        opExchange.downloadFile(xmlPara);
        // Same naming rule as the untax side: the local file is the URL's last path segment.
        String filename = serverUrl.substring(serverUrl.lastIndexOf("/") + 1,
            serverUrl.length()).trim();
        UnTaxXMLUtil xmlop = new UnTaxXMLUtil();
        XMLData xmlFile = xmlop.ChangeXMLtoXMLData(filePath + filename, "");
        // Unlike the untax side, serverurl is not added to the parsed data.
        lstFileData.add(xmlFile);
      }
      return lstFileData;
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * <p>
   * Description: BankXMLFileParseTable_More 将接收的XML数据逐个解析为表数据
   * </p>
   * 
   * @param list
   *            the list
   * @throws Exception
   *             the exception
   */
  public void BankXMLFileParseTable_More(List list) throws Exception {
    if (null != list && list.size() > 0) {
      for (int i = 0; i < list.size(); i++) {
        // There is no per-file catch here: the first failing file stops the rest, unlike
        // UntaxXMLFileParseTable_More.
        BankXMLFileParseTable_Single((XMLData) list.get(i));
      }
    } else {
      throw new Exception("接收的业务数据为空，请检查！");
    }

  }

  /**
   * <p>
   * Description: BankXMLFileParseTable_Single 将单个XML数据解析并写入对应业务表
   * </p>
   * 
   * @param xmlFile
   *            the xml file
   * @throws Exception
   *             the exception
   */
  public void BankXMLFileParseTable_Single(XMLData xmlFile)
      throws Exception {
    // Every type inserts only records not already present and skips repeats silently. Unlike the
    // untax side, the sender's bank is not compared with the records.
    if (null != xmlFile && xmlFile.size() > 0) {
      try {
        XMLData xmlHead = (XMLData) xmlFile.get("header");
        List lstBody = ((List) xmlFile.get("body"));
        if (xmlHead == null || lstBody == null) {
          throw new Exception("XML文件格式不对，不能解析为表数据，请检查！");
        }
        for (int i = 0; i < lstBody.size(); i++) {
          XMLData xmlBody = (XMLData) lstBody.get(i);
          XMLData main = (XMLData) xmlBody.get("main");
          // The type is read from the header on each record; it is the same value for every record
          // in the file.
          String dataType = Util.UIValueToDBValue(xmlHead.get("dataType"), "");
          if (dataType.equals("820101")) { // 收缴数据
            if (main.containsKey("chr_id") && null != main.get("chr_id")) {
              String chr_id = main.get("chr_id").toString();
              if (!this.doCheckCollection_Bank(chr_id)) {
                List detaillist = (List) xmlBody.get("detaillist");
                this.createCollectionMain_Bank(main);
                this.createCollectionDetail_Bank(detaillist);
              }
            } else {
              throw new Exception("接收的XML文件属性字段有误，请与发送方核实！");
            }
          } else if (dataType.equals("820111")) { // 对账数据
            if ((main.containsKey("checkdate") && null != main.get("checkdate"))
                && (main.containsKey("checknum") && null != main
                    .get("checknum"))
                && (main.containsKey("collect_id") && null != main
                    .get("collect_id"))
                && (main.containsKey("collectinfo_id") && null != main
                    .get("collectinfo_id"))) {
              String checkdate = main.get("checkdate").toString();
              String checknum = main.get("checknum").toString();
              // Repeats are judged by checkdate and checknum only; collect_id and collectinfo_id
              // are required but are not part of the check.
              if (!this.doCheckCollectCompare_Bank(checkdate, checknum)) {
                this.createCollectCompareMain_Bank(main);
              }
            } else {
              throw new Exception("接收的XML文件属性字段有误，请与发送方核实！");
            }

          } else if (dataType.equals("820121")) { // 上缴票据
            if (main.containsKey("chr_id") && null != main.get("chr_id")) {
              String chr_id = main.get("chr_id").toString();
              if (!this.doCheckBillPutSale_Bank(chr_id)) {
                List detaillist = (List) xmlBody.get("detaillist");
                this.createBillPutSaleMain_Bank(main);
                this.createBillPutSaleDetail_Bank(detaillist);
              }
            } else {
              throw new Exception("接收的XML文件属性字段有误，请与发送方核实！");
            }
          } else {
            throw new Exception("未知的XML业务数据类型，请检查！");
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        throw e;
      }
    } else {
      throw new Exception("接收的业务数据为空，请检查！");
    }

  }

  /**
   * <p>
   * Description: BankReceiveFromUntax_All 下载数据文件并解析写入业务表
   * </p>
   * 
   * @param lstDown
   *            the server urls of the files to download
   * @throws Exception
   *             the exception
   */
  public void BankReceiveFromUntax_All(List lstDown) throws Exception {

    List lstDownData = this.BankReceiveFromUntax(lstDown);
    this.BankXMLFileParseTable_More(lstDownData);
  }

  /**
   * <p>
   * Description: 初始化Main数据
   * </p>
   * 
   * @param data
   *            the data
   * @throws Exception
   *             the exception
   */
  private void createCollectionMain_Bank(XMLData data) throws Exception {
    // A null map inserts nothing. Text fields that may contain quotes go through sqlText; the
    // identifier fields are written as sent.
    if (null != data) {
      StringBuilder str = new StringBuilder();
      str.append("insert into bank_collection");
      str.append("\n  (set_year,");
      str.append("\n   chr_id,");
      str.append("\n   bill_no,");
      str.append("\n   verify_no,");
      str.append("\n   en_id,");
      str.append("\n   pm_id,");
      str.append("\n   cheque_no,");
      str.append("\n   makedate,");
      str.append("\n   payerid,");
      str.append("\n   payer,");
      str.append("\n   payeraccount,");
      str.append("\n   payerbank,");
      str.append("\n   receiverid,");
      str.append("\n   receiver,");
      str.append("\n   receiveraccount,");
      str.append("\n   receiverbank,");
      str.append("\n   isconsign,");
      str.append("\n   receivetype,");
      str.append("\n   inputername,");
      str.append("\n   lateflag,");
      str.append("\n   remark,");
      str.append("\n   billtype_id,");
      str.append("\n   consign_en_id,");
      str.append("\n   bank_indate,");
      str.append("\n   bank_accdate,");
      str.append("\n   bank_childcode,");
      str.append("\n   is_otherplace,");
      str.append("\n   is_handwork,");
      str.append("\n   incomestatus,");
      str.append("\n   printflag,rg_code) ");
      // values
      str.append(" values(").append(this.getStr_Year()).append(",\n");
      str.append("         '").append(
          Util.UIValueToDBValue(data.get("chr_id"), "")).append("',\n");
      str.append("         '").append(
          sqlText(Util.UIValueToDBValue(data.get("bill_no"), ""))).append("',\n");
      str.append("         '").append(
          sqlText(Util.UIValueToDBValue(data.get("verify_no"), ""))).append("',\n");
      str.append("         '").append(
          Util.UIValueToDBValue(data.get("ien_id"), "")).append("',\n");
      str.append("         '").append(
          Util.UIValueToDBValue(data.get("pm_id"), "")).append("',\n");
      str.append("         '").append(
          sqlText(Util.UIValueToDBValue(data.get("cheque_no"), ""))).append("',\n");
      str.append("         '").append(
          Util.UIValueToDBValue(data.get("makedate"), "")).append("',\n");
      str.append("         '").append(
          Util.UIValueToDBValue(data.get("payerid"), "")).append("',\n");
      str.append("         '").append(sqlText(Util.UIValueToDBValue(data.get("payer"), "")))
          .append("',\n");
      str.append("         '").append(
          sqlText(Util.UIValueToDBValue(data.get("payeraccount"), ""))).append("',\n");
      str.append("         '").append(
          sqlText(Util.UIValueToDBValue(data.get("payerbank"), ""))).append("',\n");
      str.append("         '").append(
          Util.UIValueToDBValue(data.get("receiverid"), "")).append("',\n");
      str.append("         '").append(
          sqlText(Util.UIValueToDBValue(data.get("receiver"), ""))).append("',\n");
      str.append("         '").append(
          sqlText(Util.UIValueToDBValue(data.get("receiveraccount"), ""))).append("',\n");
      str.append("         '").append(
          sqlText(Util.UIValueToDBValue(data.get("receiverbank"), ""))).append("',\n");
      str.append("         ").append(
          Util.UIValueToDBValue(data.get("is_consign"), "null")).append(",\n");
      str.append("         ").append(
          Util.UIValueToDBValue(data.get("receivetype"), "null"))
          .append(",\n");
      str.append("         '").append(
          sqlText(Util.UIValueToDBValue(data.get("inputername"), ""))).append("',\n");
      str.append("         ").append(
          Util.UIValueToDBValue(data.get("lateflag"), "null")).append(",\n");
      str.append("         '").append(
          sqlText(Util.UIValueToDBValue(data.get("remark"), ""))).append("',\n");
      str.append("         '").append(
          Util.UIValueToDBValue(data.get("billtype_id"), "")).append("',\n");
      // consign_en_id is nvl of consign_ien_id and ien_id. An empty consigning unit becomes null
      // in Oracle, so the issuing unit is used instead.
      str.append("         nvl('").append(
          Util.UIValueToDBValue(data.get("consign_ien_id"), "")).append("','")
          .append(Util.UIValueToDBValue(data.get("ien_id"), "")).append("'),\n");
      str.append("         '").append(
          Util.UIValueToDBValue(data.get("bank_indate"), "")).append("',\n");
      str.append("         '").append(
          Util.UIValueToDBValue(data.get("bank_accdate"), "")).append("',\n");
      str.append("         '").append(
          Util.UIValueToDBValue(data.get("bank_childcode"), "")).append("',\n");
      str.append("         ").append(
          Util.UIValueToDBValue(data.get("is_otherplace"), "null")).append(
          ",\n");
      str.append("         ").append(
          Util.UIValueToDBValue(data.get("is_handwork"), "null")).append(",\n");
      str.append("         ").append(
          Util.UIValueToDBValue(data.get("incomestatus"), "null")).append(",\n");
      // printflag is inserted as 1 and rg_code is the current region.
      str.append("         1,'").append(this.getStr_RgCode()).append("')");

      try {
        dao.executeBySql(str.toString());
      } catch (Exception e) {
        e.printStackTrace();
        throw e;
      }
    }
  }

  /**
   * <p>
   * Description: 初始化Detail 数据
   * </p>
   * 
   * @param list
   *            the list
   * @throws Exception
   *             the exception
   */
  private void createCollectionDetail_Bank(List list) throws Exception {
    // Each detail is inserted separately; the first failure stops the rest.
    if (null != list && list.size() > 0) {
      try {
        for (int i = 0; i < list.size(); i++) {
          XMLData data = (XMLData) list.get(i);
          StringBuilder str = new StringBuilder();
          str
              .append("insert into bank_collectiondetail\n (CHR_ID        ,MAIN_ID       ,INCITEMID     ,MEASURE       ,CHARGENUM     ,CHARGESTANDARD,CHARGEMONEY   ,ITEM_CHKCODE   )\n");
          str.append("values('").append(
              Util.UIValueToDBValue(data.get("chr_id"), "")).append("',\n");
          str.append("'").append(
              Util.UIValueToDBValue(data.get("main_id"), "")).append("',\n");
          str.append("'").append(
              Util.UIValueToDBValue(data.get("incitemid"), "")).append("',\n");
          str.append("'").append(
              Util.UIValueToDBValue(data.get("measure"), "")).append("',\n");
          // chargenum and chargemoney are appended as they are. A missing value writes the text
          // null, which the insert treats as SQL null.
          str.append(data.get("chargenum")).append(",\n");
          str.append("'").append(
              Util.UIValueToDBValue(data.get("chargestandard"), "")).append(
              "',\n");
          str.append(data.get("chargemoney")).append(",\n");
          str.append("'").append(
              Util.UIValueToDBValue(data.get("item_chkcode"), "")).append("')");

          dao.executeBySql(str.toString());
        }
      } catch (Exception e) {
        e.printStackTrace();
        throw e;
      }
    }
  }

  /**
   * <p>
   * Description: 检查该税票是否已经引用过
   * </p>
   * 
   * @param chr_id
   *            the chr_id
   * @return true, if do check collection_ bank
   * @throws Exception
   *             the exception
   */
  private boolean doCheckCollection_Bank(String chr_id) throws Exception {
    // true when bank_collection already holds this id; the caller then skips the record without
    // error. A null id counts as new.
    if (null != chr_id) {
      String sql = " select 1 from bank_collection t  where t.chr_id = '"
          + chr_id + "'";
      List lt = new ArrayList();
      try {
        lt = dao.findBySql(sql);
        if (null == lt || lt.size() <= 0) {
          return false;
        } else {
          return true;
        }
      } catch (Exception e) {
        e.printStackTrace();
        throw e;
      }
    }

    return false;
  }

  /**
   * <p>
   * Description: 检查上缴发票是否重复引用
   * </p>
   * 
   * @param chr_id
   *            the chr_id
   * @return true, if do check bill put sale_ bank
   * @throws Exception
   *             the exception
   */
  private boolean doCheckBillPutSale_Bank(String chr_id) throws Exception {
    // Same rule for bill put-sale records, checked against untax_bk_billputsale.
    if (null != chr_id) {
      String sql = " select 1 from untax_bk_billputsale t  where t.chr_id = '"
          + chr_id + "'";
      List lt = new ArrayList();
      try {
        lt = dao.findBySql(sql);
        if (null == lt || lt.size() <= 0) {
          return false;
        } else {
          return true;
        }
      } catch (Exception e) {
        e.printStackTrace();
        throw e;
      }
    }

    return false;
  }

  /**
   * <p>
   * Description: 创建上缴发票主信息
   * </p>
   * 
   * @param data
   *            the data
   * @throws Exception
   *             the exception
   */
  private void createBillPutSaleMain_Bank(XMLData data) throws Exception {
    // A null map inserts nothing.
    if (null != data) {
      StringBuilder str = new StringBuilder();
      str.append(" insert into untax_bk_billputsale");
      str.append("\n  (set_year,");
      str.append("\n   chr_id,");
      str.append("\n   rg_code,");
      str.append("\n   billserial_no,");
      str.append("\n   putsale_date,");
      str.append("\n   en_id,");
      str.append("\n   receiver,");
      str.append("\n   order_num,");
      str.append("\n   remark,");
      str.append("\n   LATEST_OP_DATE) ");
      // values
      str.append("\n  values(").append(this.getStr_Year()).append(",\n");
      str.append("         '").append(
          Util.UIValueToDBValue(data.get("chr_id"), "")).append("',\n");
      str.append("         '").append(
          Util.UIValueToDBValue(data.get("rg_code"), "")).append("',\n");
      str.append("         '").append(
          Util.UIValueToDBValue(data.get("billserial_no"), "")).append("',\n");
      str.append("         '").append(
          Util.UIValueToDBValue(data.get("putsale_date"), "")).append("',\n");
      str
          .append("         '").append(
              Util.UIValueToDBValue(data.get("en_id"), "")).append("',\n");
      str.append("         '").append(
          Util.UIValueToDBValue(data.get("receiver"), "")).append("',\n");
      str.append("         '").append(
          Util.UIValueToDBValue(data.get("order_num"), "")).append("',\n");
      str.append("         '").append(
          Util.UIValueToDBValue(data.get("remark"), "")).append("',\n");
      // putsale_date also fills LATEST_OP_DATE.
      str.append("         '").append(
          Util.UIValueToDBValue(data.get("putsale_date"), "")).append("')");

      try {
        dao.executeBySql(str.toString());
      } catch (Exception e) {
        e.printStackTrace();
        throw e;
      }
    }
  }

  /**
   * <p>
   * Description: 创建上缴发票 票据详情
   * </p>
   * 
   * @param list
   *            the list
   * @throws Exception
   *             the exception
   */
  private void createBillPutSaleDetail_Bank(List list) throws Exception {
    // Each detail row is inserted separately, and the first failure stops the rest.
    if (null != list && list.size() > 0) {
      try {
        for (int i = 0; i < list.size(); i++) {
          XMLData data = (XMLData) list.get(i);
          StringBuilder str = new StringBuilder();
          str
              .append("insert into untax_bk_billputsale_list ( chr_id, main_id, untax_billname_id, bgn_bill_no, end_bill_no, store_num, remark, money, price, muls, measure) values('");
          str.append(Util.UIValueToDBValue(data.get("chr_id"), "")).append(
              "',\n");

          str.append("'").append(
              Util.UIValueToDBValue(data.get("main_id"), "")).append("',");
          str.append("'").append(
              Util.UIValueToDBValue(data.get("untax_billname_id"), ""))
              .append("',");

          str.append("'").append(
              Util.UIValueToDBValue(data.get("bgn_bill_no"), "")).append("',");
          str.append("'").append(
              Util.UIValueToDBValue(data.get("end_bill_no"), "")).append("',");

          // store_num, money and price are appended as they are, so a missing value writes SQL
          // null.
          str.append(data.get("store_num")).append(",");
          str.append("'").append(
              Util.UIValueToDBValue(data.get("remark"), "")).append("',");

          str.append(data.get("money")).append(",");
          str.append(data.get("price")).append(",");

          str.append("'").append(Util.UIValueToDBValue(data.get("muls"), ""))
              .append("',");
          str.append("'").append(
              Util.UIValueToDBValue(data.get("measure"), "")).append("')");
          dao.executeBySql(str.toString());
        }
      } catch (Exception e) {
        e.printStackTrace();
        throw e;
      }
    }
  }

  /**
   * <p>
   * Description: 检查对账表是否已经存在
   * </p>
   * 
   * @param checkdate
   *            the checkdate
   * @param checknum
   *            the checknum
   * @return true, if do check collect compare_ bank
   * @throws Exception
   *             the exception
   */
  private boolean doCheckCollectCompare_Bank(String checkdate, String checknum)
      throws Exception {
    // A null date or batch counts as new, so the record is inserted.
    if (null != checkdate && null != checknum) {
      String sql = " select 1 from untax_bk_xxxxx t   where t.checkdate='"
          + checkdate + "' and t.checknum='" + checknum + "' ";
      List lt = new ArrayList();
      try {
        lt = dao.findBySql(sql);
        if (null == lt || lt.size() <= 0) {
          return false;
        } else {
          return true;
        }
      } catch (Exception e) {
        e.printStackTrace();
        throw e;
      }
    }
    return false;
  }

  /**
   * <p>
   * Description: 创建对账表信息
   * </p>
   * 
   * @param data
   *            the data
   * @throws Exception
   *             the exception
   */
  private void createCollectCompareMain_Bank(XMLData data) throws Exception {
    // A failed insert is logged at error level as well as printed, then rethrown.
    if (null != data) {
      StringBuilder str = new StringBuilder();
      str.append(" insert into untax_bk_xxxxx   ");
      str.append(" (checkdate,  ");
      str.append("  checkNum,  ");
      str.append("  old_checknum,  ");
      str.append("  billtype_id,  ");
      str.append("  ien_id,  ");
      str.append("  receivetype,  ");
      str.append("  incomestatus,  ");
      str.append("  Summoney,  ");
      str.append("  Summoney_new,  ");
      str.append("  errortype)  ");
      str.append(" values(  ");
      str.append("   '").append(
          Util.UIValueToDBValue(data.get("checkdate"), "")).append("',");
      str.append("\t  '").append(data.get("checkNum")).append("',");
      str.append("    '").append(data.get("old_checknum")).append("',");
      str.append("    '").append(
          Util.UIValueToDBValue(data.get("billtype_id"), "")).append("',");
      str.append("    '").append(Util.UIValueToDBValue(data.get("ien_id"), ""))
          .append("',");
      str.append("    ").append(data.get("receivetype")).append(
          ",");
      str.append("    ").append(data.get("incomestatus")).append(",");
      str.append("    ").append(data.get("Summoney")).append(",");
      str.append("    ").append(data.get("Summoney_new")).append(",");
      str.append("    ").append(data.get("errortype")).append(" )");

      try {
        dao.executeBySql(str.toString());
      } catch (Exception e) {
        log
            .error("<Acme-Notax6.0>无法生成对账表数据，Exception="
                + e.getMessage());
        e.printStackTrace();
        throw e;
      }
    }
  }

  /**
   * <p>
   * Description: 检查对账汇总是否已存在
   * </p>
   * 
   * @param checkdate
   *            the checkdate
   * @param bankcode
   *            the bankcode
   * @param checknum
   *            the checknum
   * @return true, if do check collect total_ untax
   * @throws Exception
   *             the exception
   */
  private boolean doCheckCollectTotal_Untax(String checkdate, String bankcode,
      String checknum) throws Exception {
    // Guards the order of daily gather data per bank: an earlier open day, or a later stored day,
    // rejects this one. A null date or batch returns false without any checks.
    if (null != checkdate && null != checknum) {
      try {
        String sql = null;
        StringBuilder str = new StringBuilder();
        // First query: the earliest stored gather date before this one for the bank, counting only
        // dates after the bank's latest checkpoint. The checkpoint is the highest key_id1 among
        // 820211 rows with info_flag 3 or 820111 rows with info_flag 0, or '0' when there is none.
        // Dates are compared as text.
        str.append("select min(checkdate) checkdate");
        str.append("\n  from untax_bankcheck_gather t");
        str.append("\n where t.checkdate < '").append(checkdate)
            .append("'\n");
        str.append("   and bank_code = '").append(bankcode)
            .append("'\n");
        // 只考虑该银行最近一次对账历史记录之后的日期
        str
            .append("   and checkdate>nvl((select max(key_id1) from untax_bank_checkhistory\n");
        str.append("    where bank_code=t.bank_code\n");
        str
            .append("    and ((opera_code = '820211' and info_flag = 3) or\n");
        str.append("         (opera_code = '820111' and info_flag = 0))),'0')");
        sql = str.toString();
        List lt2 = dao.findBySql(sql);
        if (lt2 != null) {
          // An aggregate query returns one row even when nothing matches, with checkdate null, so
          // get(0) always has a row here. Null, the text null or an empty string means no earlier
          // day is open.
          XMLData xmlReturn = (XMLData) lt2.get(0);
          String sCheckDate = (String) xmlReturn.get("checkdate");
          if (sCheckDate == null || sCheckDate.equals("null")
              || sCheckDate.equals("")) {
          } else
            throw new Exception("[" + bankcode + "]" + sCheckDate
                + "对账还没有成功，该笔汇总数据将被忽略！");
        }

        // Second query: any stored date after this one for the bank means later data is already
        // in, so this earlier day is refused.
        sql = " select checkdate from untax_bankcheck_gather t where t.checkdate > '"
            + checkdate
            + "'"
            + " and bank_code='"
            + bankcode
            + "'";
        List lt1 = dao.findBySql(sql);
        if (lt1 != null && lt1.size() > 0) {
          XMLData xmllt = (XMLData) lt1.get(0);
          throw new Exception("[" + bankcode + "]" + "当前对账日期已到“"
              + xmllt.get("checkdate") + "”，该笔汇总数据将被忽略！");
        }

        // Only a row with the same date, bank and batch and check_flag other than 0 counts as
        // already parsed. A stored row with check_flag 0 gives false and is replaced by the delete
        // then insert.
        sql = " select 1 from untax_bankcheck_gather t where t.checkdate = '"
            + checkdate
            + "'"
            + " and bank_code='"
            + bankcode
            + "' and checknum='"
            + checknum
            + "' and check_flag<>0 ";

        List lt = dao.findBySql(sql);
        if (null == lt || lt.size() <= 0) {
          return false;
        } else {
          return true;
        }
      } catch (Exception e) {
        e.printStackTrace();
        throw e;
      }
    }

    return false;

  }

  /**
   * <p>
   * Description: 检查票据核销是否已录入
   * </p>
   * 
   * @param chr_id
   *            the chr_id
   * @return true, if do check bill report_ untax
   * @throws Exception
   *             the exception
   */
  private boolean doCheckBillReport_Untax(String chr_id) throws Exception {
    // true when UNTAX_0_BILLENDREPORT already holds the id; a null id counts as new.
    if (null != chr_id) {
      String sql = " select 1 from UNTAX_0_BILLENDREPORT t  where t.chr_id = '"
          + chr_id + "'";
      List lt = new ArrayList();
      try {
        lt = dao.findBySql(sql);
        if (null == lt || lt.size() <= 0) {
          return false;
        } else {
          return true;
        }
      } catch (Exception e) {
        e.printStackTrace();
        throw e;
      }
    }
    return false;
  }

	
	private boolean doCheckBillInloss_Untax(String chr_id)throws Exception{
		// Same existence check for loss records in UNTAX_0_BILLINLOSSAPPLY.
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
		// A null map does nothing. The workflow call runs before the insert, so it has already
		// been made if the insert then fails.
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
			// The sent run_num becomes order_num through toSqlNumber, which writes SQL null when
			// it is absent; make_shan_ren_date fills make_shan_date.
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
		if(null != list && list.size() > 0){
			for(int i=0;i<list.size();i++){
				XMLData data = (XMLData)list.get(i);
				// store_num goes through toSqlNumber; a non-numeric value throws and stops the
				// remaining details.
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
		// true when untax_billdestroy already holds the id; a null id counts as new.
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
			// As with loss records, the workflow call for module 103001 runs before the insert.
			UnTaxWorkFlow
			.DoWorkFlowSimply(
					ModuleID,
					"INPUT",
					"UNTAX_BILLDESTROY",
					"UNTAX_BILLDESTROY",
					guidMain, sENID, "票据销毁");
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
				XMLData data = (XMLData)list.get(i);
				// The sent untax_billname_id is stored in untax_billtype_id, the name the
				// bank-side reader aliases back.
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
		// Matches typeflag 2 rows for the bank, type and key_id1. opera_code and key_id1 must be
		// present, since toString is called on them.
		try{
			String opera_code = xmlData.get("opera_code").toString();
			String key_id1 = xmlData.get("key_id1").toString();
			//退税机关方的业务可能不包括第二个，三个，四个，五个字段
			String key_id2 = com.milatec.untax.util.Util.UIValueToDBValue(xmlData.get("key_id2"),"");
			String key_id3 = com.milatec.untax.util.Util.UIValueToDBValue(xmlData.get("key_id3"),"");
			String key_id4 = com.milatec.untax.util.Util.UIValueToDBValue(xmlData.get("key_id4"),"");
			String key_id5 = com.milatec.untax.util.Util.UIValueToDBValue(xmlData.get("key_id5"),"");
			String bank_code = com.milatec.untax.util.Util.UIValueToDBValue(xmlData.get("bank_code"),"");//退税方接受信息的银行
			String sql = "";
			//查询退税方业务是否已做对账
			sql = " select 1 from untax_bank_checkhistory " +
					" where " +
					"typeflag=2 and " +
					"bank_code='"+bank_code+"' and " +
					"opera_code='"+com.milatec.untax.util.Util.UIValueToDBValue(opera_code,"")+"' and " +
					"key_id1='"+com.milatec.untax.util.Util.UIValueToDBValue(key_id1,"")+"' ";
			// key_id2 to key_id5 narrow the match only when not empty, so a record with only
			// key_id1 matches any stored row with that first key.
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
		// Unlike the loss and destroy types, no workflow call is made. create_date is today's
		// date, and run_num becomes order_num.
		if(null != data){
			String guidMain = (String)data.get("chr_id");
			String ModuleID = "103167";//票据截止
			String sENID = (String) data.get("en_id");
			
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
				XMLData data = (XMLData)list.get(i);
				// store_num, money and report_type go through toSqlNumber. A non-numeric value
				// throws NumberFormatException and stops the remaining details.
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
	/**
	 * Stores the inbound check record with typeflag 2 and today's date, the kind of row
	 * doCheckRightMain_Untax matches.
	 */
	private void createCheckRightMain_Untax(XMLData xmlData)throws Exception{
		try{
			String opera_code = xmlData.get("opera_code").toString();
			String key_id1 = xmlData.get("key_id1").toString();
			//退税机关方的业务可能不包括第二个，三个，四个，五个字段
			String key_id2 = com.milatec.untax.util.Util.UIValueToDBValue(xmlData.get("key_id2"),"");
			String key_id3 = com.milatec.untax.util.Util.UIValueToDBValue(xmlData.get("key_id3"),"");
			String key_id4 = com.milatec.untax.util.Util.UIValueToDBValue(xmlData.get("key_id4"),"");
			String key_id5 = com.milatec.untax.util.Util.UIValueToDBValue(xmlData.get("key_id5"),"");
			// info_flag must be present, since toString is called on it.
			String info_flag = xmlData.get("info_flag").toString();
			String remark = com.milatec.untax.util.Util.UIValueToDBValue(xmlData.get("remark"),"");
			String typeflag = "2";
			String create_date = DateTimeUtils.getNowStrDate();
			String bank_code = com.milatec.untax.util.Util.UIValueToDBValue(xmlData.get("bank_code"),"");
			String sql = "";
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
	 * Acts on an inbound check record by its operation code. Only info_flag 2 triggers the undo
	 * actions for 820201, 820202 and 820203.
	 */
	private void runCheckRightMain_Untax(XMLData xmlData,boolean isExists)throws Exception{
		try{
			String opera_code = xmlData.get("opera_code").toString();
			String key_id1 = xmlData.get("key_id1").toString();
			String info_flag = xmlData.get("info_flag").toString();
			String bank_code = com.milatec.untax.util.Util.UIValueToDBValue(xmlData.get("bank_code"),"");
			String sql = "";
			// opera_code is parsed as an int, so a non-numeric code throws NumberFormatException.
			// Codes not listed do nothing.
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
					// Runs only for a first-time record with info_flag 3. It refuses if a 820111
					// history row with info_flag 0 exists for this date and bank, or if paid
					// collections with checkearne 0 and incomestatus 5, up to this date, still
					// have details with check_flag 0.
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
						// EXC_BANKCHECK is a static field of GlobalPara, so this reset is seen by
						// all code in the same class loader that reads it.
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
	
	/**
	 * Reads only unsent gather rows, with send_flag 0, for the bank, date and batch.
	 */
	private List getSendUntaxCollectTotal(String sCheckDate, String sBankCode,
			String sCheckNum) {
		try {
			// The batch goes through toSqlNumber. A bad value is caught and gives null, so
			// BankSendToUntax_CheckTotal sends nothing.
			String sql = " select checkdate,checknum,collect_id,collectinfo_id,receivetype, "
				+ "billtype_id,bill_no,ien_id,receiverid, "
				+ "incomestatus,incitemid,chargemoney,remark  "
				+ "from bank_collectcheck_gather  where send_flag=0 and checkdate='"
				+ com.milatec.untax.util.Util.UIValueToDBValue(sCheckDate,"")
				+ "'"
				+ " and bank_code='"
				+ com.milatec.untax.util.Util.UIValueToDBValue(sBankCode,"")
				+ "' and checknum=" + toSqlNumber(sCheckNum);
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
			// Reads typeflag 2 rows from bank_checkhistory with the current region as a constant
			// RG_CODE column. An empty key means any key_id1.
			String sql = " select '"
					+ getStr_RgCode()
					+ "' RG_CODE,OPERA_CODE, KEY_ID1, KEY_ID2, KEY_ID3, KEY_ID4, KEY_ID5, INFO_FLAG, REMARK "
					+ " from bank_checkhistory "
					+ " where typeflag=2 and OPERA_CODE='" + com.milatec.untax.util.Util.UIValueToDBValue(sBusiType,"")
					+ "' and bank_code='" + com.milatec.untax.util.Util.UIValueToDBValue(sBankCode,"") + "'"
					+ (sKey.equals("") ? "" : " and key_id1='" + com.milatec.untax.util.Util.UIValueToDBValue(sKey,"") + "' ");
			// Only rows not yet sent are selected, for every type, unlike the untax-side reader.
			sql = sql + " and is_send=0";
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
			// Aliases the bank's MakeMan and Order_Num columns to MAKE_SHAN_REN_NAME,
			// MAKE_SHAN_REN_DATE and RUN_NUM, the names createBillReportMain_Untax reads.
			String sql = " select SET_YEAR,CHR_ID,RG_CODE,BILLSERIAL_NO,"
					+ "MakeMan_Name MAKE_SHAN_REN_NAME,MakeMan_Date MAKE_SHAN_REN_DATE, "
					+ "EN_ID,Order_Num RUN_NUM,REMARK,ISEND,LATEST_OP_DATE  "
					+ "from untax_bk_billendreport where chr_id='"
					+ com.milatec.untax.util.Util.UIValueToDBValue(collect_id,"")
					+ "'";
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
			// untax_billtype_id is aliased to UNTAX_BILLNAME_ID, which
			// createBillReportDetail_Untax maps back to untax_billtype_id.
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
			// MAKE_SHAN_DATE is aliased to MAKE_SHAN_REN_DATE and order_num to RUN_NUM, matching
			// createBillInlossMain_Untax.
			String sql = " select SET_YEAR,CHR_ID,RG_CODE,BILLSERIAL_NO,MAKE_SHAN_REN_NAME, "
					+ " MAKE_SHAN_DATE MAKE_SHAN_REN_DATE,"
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
			// Returns the loss detail rows under the column names createBillInlossDetail_Untax
			// reads.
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
			// makeman_name and makeman_date are aliased to the MAKE_SHAN_REN names that
			// createBillDestroyMain_Untax reads.
			String sql = " select SET_YEAR,CHR_ID,RG_CODE,BILLSERIAL_NO,makeman_name MAKE_SHAN_REN_NAME, "
					+ " makeman_date MAKE_SHAN_REN_DATE,EN_ID,ORDER_NUM,REMARK,CONSIGN_ENAME,CONSIGN_ELEAD, "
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
			// untax_billtype_id is aliased to UNTAX_BILLNAME_ID for createBillDestroyDetail_Untax.
			String sql = " select CHR_ID,MAIN_ID,untax_billtype_id UNTAX_BILLNAME_ID,BGN_BILL_NO,"
					+ "END_BILL_NO,STORE_NUM,REMARK  from untax_billdestroy_detail where main_id='"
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
	
	/**
	 * A 14-digit stamp from year down to second; file names made within the same second share it.
	 */
	private String getNowTime_NoSeparator() {
		return DateTimeUtils.DateToString(DateTimeUtils.getNowDate(),"yyyyMMddHHmmss");
	}
	
	/**
	 * null becomes the SQL literal null. Otherwise it works like sqlNumber: 2.50 stays 2.50, 1E+1
	 * becomes 10, and non-numeric text throws NumberFormatException.
	 */
	private String toSqlNumber(Object value) {
		if (null == value) {
			return "null";
		}
		return new java.math.BigDecimal(value.toString().trim()).toPlainString();
	}
	
	private void setCollectionToUntaxSendFlag(String chr_id) throws Exception{
		// Marks a bank_collection row as sent after its 820201 upload.
		String sql = "update bank_collection set is_send=1 where chr_id='"+com.milatec.untax.util.Util.UIValueToDBValue(chr_id,"")+"'";
		dao.executeBySql(sql);
	}

	/**
	 * String.valueOf turns null into the text null, so a missing value is written as 'null' inside
	 * quotes. Quotes are doubled with replaceAll; the pattern ' has no special regex meaning.
	 */
	private static String sqlText(Object value) {
		return String.valueOf(value).replaceAll("'", "''");
	}

	/**
	 * Flags every gather row for the bank, date and batch after the 820211 upload. The batch is
	 * compared as a quoted string here.
	 */
	private void setCollectTotalToUntaxSendFlag(String checkdate,String bankcode,String checknum){
		String sql = "update bank_collectcheck_gather set send_flag=1 \n" +
					 " where bank_code='"+sqlText(bankcode)+"' and checkdate='"+sqlText(checkdate)+"' " +
					 	" and checknum='"+sqlText(checknum)+"'";
		dao.executeBySql(sql);	
	}

	/**
	 * Sets is_send on all typeflag 2 rows for the type and bank, narrowed to key_id1 when a key is
	 * given.
	 */
	private void setCheckRightToUntaxSendFlag(String sBusiType,String sBankCode,String sKey) throws Exception {
		String sql = "update bank_checkhistory set is_send=1 \n" +
					 " where typeflag=2 and OPERA_CODE='"+sqlText(sBusiType)+"'" +
					 	" and bank_code='"+sqlText(sBankCode)+"'" + (sKey.equals("") ? "" : " and key_id1='"+sqlText(sKey)+"'");
		dao.executeBySql(sql);					
	}
	
	/**
	 * Marks a bill report as sent in untax_bk_billendreport.
	 */
	private void setEndReportToUntaxSendFlag(String chr_id) throws Exception {
		String sql = "update untax_bk_billendreport set is_send=1 where chr_id='"+sqlText(chr_id)+"'";
		dao.executeBySql(sql);		
	}
	
	private void setInLossToUntaxSendFlag(String chr_id) throws Exception {
		String sql = "update untax_bk_billinlossapply set is_send=1 where chr_id='"+sqlText(chr_id)+"'";
		dao.executeBySql(sql);		
	}
	
	private void setDestroyUntaxSendFlag(String chr_id) throws Exception {
		String sql = "update untax_bk_billdestroy set is_send=1 where chr_id='"+sqlText(chr_id)+"'";
		dao.executeBySql(sql);		
	}

	//判断实收业务是否符合撤销条件，如果符合撤销条件，取其是否发射标志bank_supply_flag
	public String QryCollectionCheck(String key) throws Exception{
		String sSuppy_flag = "";
		try{
			String sSql="";
			sSql=   " select bank_supply_flag from untax_collection a where a.chr_id='"+sqlText(key)+"' " +
					" and a.payflag=1 and a.check_flag=0 ";

			List rs = this.dao.findBySql(sSql);
			if ((rs == null)||(rs.size()<=0))
			{
				throw new Exception("银行发送的撤销实收业务不符合撤销条件，禁止撤销！");
			}
			else
			{
				// The row is read through the HashMap interface; a null bank_supply_flag throws
				// NullPointerException on toString.
				sSuppy_flag=((HashMap)rs.get(0)).get("bank_supply_flag").toString();
			}
		}catch(Exception err){
			System.out.println(err.toString());
			throw err;
		}
		
		return sSuppy_flag;
	}
	
	//撤销实收业务及实收业务子表记录
	public void CancelCollectionData(String supply_flag,String key) throws Exception{
		String sSql="";
		try{
			// Integer.parseInt throws on a non-numeric flag. 0 resets the row, 1 deletes it, and
			// any other value changes nothing.
			switch (Integer.parseInt(supply_flag)) {
				case 0 :
				{
					//非发射性收费：恢复为未缴款状态
					sSql=" update untax_collection set payflag=0,incomestatus=1,check_flag=0 where chr_id='"+sqlText(key)+"' ";
					// Mode 0 returns the collection to payflag 0, incomestatus 1 and check_flag 0,
					// and clears check_flag on all its details.
					this.dao.executeBySql(sSql);
					
					sSql=" update untax_collectiondetail set check_flag=0 where main_id='"+sqlText(key)+"' ";
					this.dao.executeBySql(sSql);
					  		
					break;
				}
				case 1 :
				{
					//发射性收费：删除实收记录

						String sql_ = "select en_id,billtype_id,flow_bill_no,printflag,lateflag from untax_collection where chr_id='"+sqlText(key)+"'";
						// Mode 1 deletes only when the collection row still exists. Details go
						// first, since they hang off the main id, then the main row.
						List rs=this.dao.findBySql(sql_);
						if(rs!=null&&rs.size()>0){
							try{
								//删除实收子表中信息
								sSql=" delete untax_collectiondetail where  main_id='"+sqlText(key)+"' ";
								this.dao.executeBySql(sSql);
								//删除实收主表中信息
								sSql=" delete untax_collection where  chr_id='"+sqlText(key)+"' ";
								this.dao.executeBySql(sSql);
								
							}catch(Exception e){
								e.printStackTrace();
								throw e;
							}
						}
					break;
				}
				default:
				{
					//不允许撤销
					break;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("sSql : " + sSql);
			throw e;
		}
	}
	
	/**
	 * Writes one untax_exc_fileparse_err row with the file URL, data type, sender and error text.
	 * A null or empty file map writes nothing.
	 */
	public void recordErrHis(XMLData xmlFile, String errText) throws Exception{
		if(null != xmlFile && xmlFile.size() > 0){
			try {
				String dataType = "";
				String sender = "";
				String exc_bankcode = "";
				XMLData xmlHead = (XMLData) xmlFile.get("header");
				// Without a header, type, sender and bank stay empty, and only the error row is
				// written.
				if(xmlHead!=null){
					dataType = Util.UIValueToDBValue(xmlHead.get("dataType"),"");
					sender = Util.UIValueToDBValue(xmlHead.get("sender"),"");
					// sender是银行的登陆代码usercode，将usercode转化为bankcode
					exc_bankcode = this.getBankcodeFromUsercode(Util.UIValueToDBValue(xmlHead.get("sender"),""));
				}

				// exc_type 1 and the current time are stored with the error.
				String sql = "insert into untax_exc_fileparse_err\n" + 
							"  (exc_type, data_url, data_type, send_usercode, err_text, occur_date) \n" + 
							"values\n" + 
							"  (1, '"+sqlText(Util.UIValueToDBValue(xmlFile.get("serverurl"),""))+"', "+
							" '"+sqlText(dataType)+"', '"+sqlText(sender)+"', '"+sqlText(errText)+"', '"+DateTimeUtils.getNowStrTime()+"')";
				dao.executeBySql(sql);
				// For 820201 a check-history row is also written. The body must be present here,
				// because its first element is read.
				if(dataType.equals("820201")){
					//记录交换日志表
					List lstBody = (List) xmlFile.get("body");
					// The history row is keyed by the first body record's chr_id, whatever record
					// actually failed.
					XMLData xmlBody = (XMLData) lstBody.get(0);
					if(xmlBody!=null) {
						XMLData main = (XMLData) xmlBody.get("main");
						if(main!=null){
							String chr_id = main.get("chr_id").toString();
							String fsql = "";
							// The row uses typeflag 1 and info_flag 2, the typeflag that
							// getSendBankCheckRight selects, with the error text as remark and the
							// sender's bank code.
							fsql = " insert into untax_bank_checkhistory (  "
								+" opera_code,"
								+" key_id1,"
								+" key_id2,"
								+" key_id3,"
								+" key_id4,"
								+" key_id5,"
								+" info_flag,"
								+" remark,"
								+" typeflag,"
								+" create_date,"
								+" bank_code)"
								+" values("
								+" '"+sqlText(dataType)+"', "
								+" '"+sqlText(chr_id)+"', "
								+" '', "
								+" '', "
								+" '', "
								+" '', "
								+" '2', "
								+" '"+sqlText(errText)+"', "
								+" '1', "
								+" '"+DateTimeUtils.getNowStrTime()+"', "
								+" '"+sqlText(exc_bankcode)+"')";	
							dao.executeBySql(fsql);
						}
					}
					
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			} 
		}	
	}
	
	/**
	 * Maps a bank code to its exchange user code through untax_exc_usertobank, using the first
	 * row. An unknown bank gives an empty string, not an exception.
	 */
	public String getUsercodeFromBankcode(String excbankcode) throws Exception{
		try {
			String sql = "select user_code from untax_exc_usertobank where bank_code='"+sqlText(excbankcode)+"'";
			List lstBank = dao.findBySql(sql);
			if(lstBank==null || lstBank.size()<=0) return "";
			Object user_code = ((XMLData)lstBank.get(0)).get("user_code");
			user_code = Util.UIValueToDBValue(user_code,"");
			return user_code.toString();
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Reverse mapping, from user code to bank code. UntaxXMLFileParseTable_Single rejects a file
	 * when this returns an empty string.
	 */
	public String getBankcodeFromUsercode(String excusercode) throws Exception{
		try {
			String sql = "select bank_code from untax_exc_usertobank where user_code='"+sqlText(excusercode)+"'";
			List lstBank = dao.findBySql(sql);
			if(lstBank==null || lstBank.size()<=0) return "";
			Object bank_code = ((XMLData)lstBank.get(0)).get("bank_code");
			bank_code = Util.UIValueToDBValue(bank_code,"");
			return bank_code.toString();
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Maps an issuing unit to its bank through vw_untax_exc_banktoien, or returns an empty string.
	 */
	public String getBankcodeFromeIenid(String ien_id) throws Exception{
		try {
			String sql = "select bank_code from vw_untax_exc_banktoien where ien_id='"+sqlText(ien_id)+"'";
			List lstBank = dao.findBySql(sql);
			if(lstBank==null || lstBank.size()<=0) return "";
			Object bank_code = ((XMLData)lstBank.get(0)).get("bank_code");
			bank_code = Util.UIValueToDBValue(bank_code,"");
			return bank_code.toString();
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * true when untax_supplyhistory already holds a row with this chr_id; a null id gives false.
	 */
	private boolean doCheckSupplyGathering_Untax(String chr_id) throws Exception{
		boolean result = false;
		if(null != chr_id){
			//判断：当前代扣历史记录是否已经存在
			String sql =" select 1 from untax_supplyhistory t " +
						" where t.chr_id = '"+sqlText(chr_id)+"' ";
			List lt = new ArrayList();
			try {
				lt = this.dao.findBySql(sql);
				if(null != lt && lt.size()>0){
					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			} 
		}
		return result;
	}
	
	/**
	 * Returns the stored supplymoney as text, or an empty string when the personnel row is absent
	 * or the id is null.
	 */
	private String doCheckSupplyGathering_Money(String chr_id) throws Exception{
		String result = "";
		if(null != chr_id){
			//取当前代扣人员的代扣金额
			String sql =" select supplymoney from vw_untax_supplypersonnel t " +
						" where t.chr_id = '"+sqlText(chr_id)+"' ";
			List lt = new ArrayList();
			try {
				lt = this.dao.findBySql(sql);
				if(null != lt && lt.size()>0){
					// The amount is read with toString, so a row with a null supplymoney throws
					// NullPointerException.
					result = ((XMLData)lt.get(0)).get("supplymoney").toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			} 
		}
		return result;
	}
	
	private void createSupplyHistory_Untax(XMLData data) throws Exception{
		try {
			// periodic_date must be present; it carries both bounds of the deduction period.
			String periodic_date = data.get("periodic_date").toString();
			// Characters 0 to 9 are the start and characters 11 to 20 the end, with one separator
			// at index 10, as in AAAAAAAAAA~BBBBBBBBBB. A shorter value throws
			// StringIndexOutOfBoundsException.
			String bgn_date = periodic_date.substring(0,10);
			String end_date = periodic_date.substring(11,21);
			
			if(null != data){
				//chr_id  UUID
				//supplyid
				//SUPPLYDATE  TIMESTAMP
				//SUPPLYMONEY
				//RG_CODE
				String sql = "insert into untax_supplyhistory\n" +
							"  (chr_id, supply_id,supplydate, supplymoney, rg_code, bgn_date,end_date,iscollection)\n" +
							"values\n" + 
							"  ('"+sqlText(data.get("chr_id").toString())+"', '"+sqlText(data.get("supply_id").toString())+"'," +
							"  '"+sqlText(data.get("supplydate").toString())+"','"+sqlText(data.get("supplymoney").toString())+"', \n" + 
							"  '"+sqlText(data.get("rg_code").toString())+"','"+sqlText(bgn_date)+"','"+sqlText(end_date)+"',"+
							"  0)";
				dao.executeBySql(sql);	
				
				//更新【输入代扣人员表】中相应标志
				sql = "update untax_supplypersonnel set register_flag=1 where chr_id='"+sqlText(data.get("supply_id").toString())+"'";
				dao.executeBySql(sql);
				// 生成该代扣人员的缴款书，供代扣打印
				String collection_id = UUIDRandom.generate();
				updateCollection(data.get("supply_id").toString(), collection_id);
				// Fills the new history row's collection_id and supplynum, the count of history
				// rows for this personnel id including the new one, so the third deduction gets 3.
				// The null test on collection_id leaves rows that already have one untouched.
				dao.executeBySql("update untax_supplyhistory set collection_id = ?, supplynum = (select count(*) from untax_supplyhistory where supply_id = ?) where chr_id = ? and collection_id is null",
						new Object[] { collection_id, data.get("supply_id"), data.get("chr_id") });
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 根据代扣人员chr_id生成收入数据
	 * @param chr_id 
	 * @throws Exception
	 */
	public void updateCollection(String chr_id,String colletion_id) throws Exception{
		// Creates a new untax_collection row for one personnel record from its template, then one
		// detail per template info row.
		try {
			String sql = null;
			XMLData data = new XMLData();
			 // The personnel id must match a row. The template's chr_id is read from it as
			 // main_id, and its unit, receiver and payer fields fill the new collection.
			 sql = "       select count(*) over(order by 1) countnum,rownum id,c.chr_id,\n" + 
					"       c.chr_name,\n" + 
					"       c.set_year,\n" + 
					"       c.rg_code,\n" + 
					"       c.create_date,\n" + 
					"       c.create_user,\n" + 
					"       c.isend,\n" + 
					"       c.rcid,\n" + 
					"       c.payer,\n" + 
					"       c.payeraccount,\n" + 
					"       c.payerbank,\n" + 
					"       c.supplytemplet_id,\n" + 
					"       c.remark,\n" + 
					"       c.chr_code,\n" + 
					"       s.chr_id main_id,\n" + 
					"       s.ien_id,\n" + 
					"       s.receiverbank,\n" + 
					"       s.receiverid,\n" + 
					"       s.receiveraccount,\n" + 
					"       s.receiver,\n" + 
					"       s.supplytempletinfo,\n" + 
					"       s.supplymoney,\n" + 
					"       s.is_batch,\n" + 
					"       s.bgn_date,\n" + 
					"       s.end_date\n" + 
					"       from untax_supplypersonnel c,untax_supplytemplet s where c.supplytemplet_id = s.chr_id" +
					"        and c.chr_id='"+sqlText(chr_id)+"'";
			List supplydata = this.dao.findBySql(sql);
			// No match leaves data empty, and the next line cannot read main_id.
			if(supplydata!=null&&supplydata.size()>0){
				data = (XMLData)supplydata.get(0);
			}
			// Template info rows supply the detail lines: item, measure, chargenum and
			// supply_money.
			sql = "select * from untax_supplytempletinfo where main_id='"+sqlText(data.get("main_id").toString())+"'";
			List info = this.dao.findBySql(sql);
			
			String RCID="";
			// All three unit columns take the template's ien_id. pm_id is '0', isconsign 0 and
			// receivetype 4, all status flags and isend are 0, and set_year and rg_code are
			// written without quotes.
			sql = "insert into untax_collection\n" + 
						"  (set_year, rg_code,chr_id,     en_id, consign_en_id,consignee_en_id, pm_id,\n" + 
						"  makedate,  payer, payeraccount, payerbank,\n" + 
						"  receiverid, receiver, receiveraccount, receiverbank, isconsign,\n" + 
						"  receivetype,\n" + 
						"  payflag, returnflag, eraseflag, lateflag, printflag,\n" + 
						"  remark,rcid, isend)\n" + 
						"values\n" + 
						"  ("+data.get("set_year").toString()+",\n" + 
						"  "+data.get("rg_code").toString()+",\n" + 
						"  '"+sqlText(colletion_id)+"', \n" + 
						"  '"+sqlText(data.get("ien_id").toString())+"','"+sqlText(data.get("ien_id").toString())+"','"+sqlText(data.get("ien_id").toString())+"', '0',\n" + 
						"  '"+sqlText(data.get("create_date").toString())+"',\n" + 
						"  '"+sqlText(data.get("payer").toString())+"',\n" + 
						"  '"+sqlText(data.get("payeraccount").toString())+"', '"+sqlText(data.get("payerbank").toString())+"'," +
						"  '"+sqlText(data.get("receiverid").toString())+"', '"+sqlText(data.get("receiver").toString())+"',\n" + 
						"  '"+sqlText(data.get("receiveraccount").toString())+"', '"+sqlText(data.get("receiverbank").toString())+"'," +
						"  0, 4,\n" + 
						"  0, 0, 0, 0,0,\n" + 
						"  '"+sqlText(Util.UIValueToDBValue(data.get("remark"),""))+"'," +	
						"  '"+sqlText(RCID)+"',0)";	
			dao.executeBySql(sql);
			for(int i=0;i<info.size()&&info.size()>0;i++){
				XMLData infodata = (XMLData) info.get(i);
				// Each detail gets a fresh UUID. supply_money becomes chargemoney, and chargenum
				// must be present, since toString is called on it.
				sql = "insert into untax_collectiondetail\n" + 
				"  (chr_id, main_id, unititem_id, incitemid, measure, chargenum, chargestandard, chargemoney)\n" + 
				"values\n" + 
				"  ('"+UUIDRandom.generate()+"', '"+sqlText(colletion_id)+"','"+sqlText(Util.UIValueToDBValue(infodata.get("unititem_id"),""))+"', \n" + 
				" '"+sqlText(infodata.get("item_id").toString())+"', '"+sqlText(Util.UIValueToDBValue(infodata.get("measure"),""))+"'," +
				" "+infodata.get("chargenum").toString()+", '"+sqlText(Util.UIValueToDBValue(infodata.get("chargestandard"),""))+"'," +
				" "+infodata.get("supply_money").toString()+")";	
				dao.executeBySql(sql);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * true when untax_nosource already holds the id; a null id gives false.
	 */
	private boolean doCheckNoSource_Untax(String chr_id) throws Exception{
		boolean result = false;
		if(null != chr_id){
			//判断：当前待查收入记录是否已经存在
			String sql =" select 1 from untax_nosource t " +
						" where t.chr_id = '"+sqlText(chr_id)+"'";
			List lt = new ArrayList();
			try {
				lt = this.dao.findBySql(sql);
				if(null != lt && lt.size()>0){
					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			} 
		}
		return result;
	}
	
	/**
	 * Inserts an unclaimed income record. chr_id and receiverid must be present, since toString is
	 * called on them.
	 */
	private void createNoSource_Untax(XMLData data) throws Exception{
		try {
			if(null != data){

				//未指定缴款方式时取非现金缴款方式
				String pm_id = Util.UIValueToDBValue(data.get("pm_id"),"");
				String sql = "";
				// Without a sent pm_id, the first non-deleted, non-cash payment mode returned is
				// used. If there is none, pm_id is stored empty.
				if(pm_id.equals("")){
					sql = "select chr_id from ele_untaxpaymode where is_deleted=0 and is_cash=0 ";
					List lData = dao.findBySql(sql);
			    	if(lData!=null&&lData.size()>0){
			    		pm_id =((XMLData)lData.get(0)).get("chr_id").toString();
			    	} 
				}
				
				// checkmoney is written as a quoted text value, like the other fields.
				sql = "insert into untax_nosource\n" +
					  "  (chr_id, payer, payerbank, payeraccount, receiverid,receiver,receiverbank,receiveraccount,eventtime,eventaddress,pm_id,checkmoney,remark)\n" +
					  "  values\n" + 
					  "  ('"+sqlText(data.get("chr_id").toString())+"', '"+sqlText(Util.UIValueToDBValue(data.get("payer"),""))+"','"+sqlText(Util.UIValueToDBValue(data.get("payerbank"),""))+"','"+sqlText(Util.UIValueToDBValue(data.get("payeraccount"),""))+"', \n" + 
					  " \t'"+sqlText(data.get("receiverid").toString())+"', '"+sqlText(Util.UIValueToDBValue(data.get("receiver"),""))+"','"+sqlText(Util.UIValueToDBValue(data.get("receiverbank"),""))+"','"+sqlText(Util.UIValueToDBValue(data.get("receiveraccount"),""))+"', \n" + 
					  "   '"+sqlText(Util.UIValueToDBValue(data.get("eventtime"),""))+"','"+sqlText(Util.UIValueToDBValue(data.get("eventaddress"),""))+"','"+sqlText(pm_id)+"','"+sqlText(Util.UIValueToDBValue(data.get("checkmoney"),""))+"','"+sqlText(Util.UIValueToDBValue(data.get("remark"),""))+"')"; 
				
				dao.executeBySql(sql);	
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	//记录银行上下划分配信息
	public void makeBankTopDownAllot(List infolist) throws Exception{
		try{
		if(null != infolist &&
		infolist.size()>0){
		for(int i = 0;i<infolist.size();i++){
			XMLData data = (XMLData) infolist.get(i);
			if(null != data){
			// Finds the parent collection through the detail whose chr_id equals info_id. The
			// detail must already exist, since get(0) on an empty result throws.
			String sql1 = " select chr_id,receiver,receiveraccount,receiverbank from untax_collection t  "+
						  " where t.chr_id = (select main_id from untax_collectiondetail ct "+
						  " where ct.chr_id = '"+sqlText(data.get("info_id"))+"')";
			// The collection's receiver fields become the payer side of the allotment row.
			XMLData xmlData = (XMLData) this.dao.findBySql(sql1).get(0);
			// The allotment's own receiver fields are the receiver side. allot_type defaults to 2,
			// the divide date is today, and allotmoney is stored as dividemoney.
			String sql = "insert into untax_bankupdown\n"+
							"  (set_year,chr_id, collect_main_id,collect_detail_id,allot_type,dividemoney,divide_date," +
							"   rg_code,remark,allotobj,payer, payerbank, payeraccount,"+
							"    receiver,receiverbank,receiveraccount)\n" +
							"  values\n"+
							"  ("+getStr_Year()+","+
							"   '"+sqlText(Util.UIValueToDBValue(data.get("chr_id"),""))+"', " +
							"   '"+sqlText(Util.UIValueToDBValue(xmlData.get("chr_id"),""))+"'," +
							"   '"+sqlText(Util.UIValueToDBValue(data.get("info_id"),""))+"'," +
							"   '"+sqlText(Util.UIValueToDBValue(data.get("allot_type"),"2"))+"'," +
							"   '"+sqlText(Util.UIValueToDBValue(data.get("allotmoney"),""))+"'," +
							"   '"+DateTimeUtils.getNowStrDate()+"'," +
							"   '"+this.getStr_RgCode()+"'," +
							"   '"+sqlText(Util.UIValueToDBValue(data.get("remark"),""))+"'," +
							"   '"+sqlText(Util.UIValueToDBValue(data.get("allot_id"),""))+"'," +
							"   '"+sqlText(Util.UIValueToDBValue(xmlData.get("receiver"),""))+"',"+
							"   '"+sqlText(Util.UIValueToDBValue(xmlData.get("receiverbank"),""))+"',"+
							"   '"+sqlText(Util.UIValueToDBValue(xmlData.get("receiveraccount"),""))+"', \n"+
							" \t'"+sqlText(Util.UIValueToDBValue(data.get("receiver"),""))+"',"+
							"   '"+sqlText(Util.UIValueToDBValue(data.get("receiverbank"),""))+"',"+
							"   '"+sqlText(Util.UIValueToDBValue(data.get("receiveraccount"),""))+"' "+
							"  )";
				dao.executeBySql(sql);
			}
		}
		}
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Returns the next sequence number as text, or an empty string when the query gives no row.
	 */
	public String getFileNo() throws Exception{
		String id = "";
		// Each call takes a new sequence value even if the upload later fails, so the file
		// prefixes can have gaps.
		String sql = "select SEQ_UNTAX_SENDFILE.nextval id from dual";
		List lData = dao.findBySql(sql);
    	if(lData!=null&&lData.size()>0){
    		id =((XMLData)lData.get(0)).get("id").toString();
    	}		
		return id;
	}
	
	//删除待查收入记录
	public void  EraseNosourceData(String key) throws Exception{
		// Removes an unclaimed income record only while it has is_collect 0; otherwise, or for an
		// unknown id, it throws and deletes nothing.
		try{
			String sSql="";
			sSql= "select chr_id from untax_nosource where chr_id='"+sqlText(key)+"' and is_collect=0";
			List rs = this.dao.findBySql(sSql);
			if ((rs == null)||(rs.size()<=0))
			{
				throw new Exception("当前待查收入不存在或该待查收入已生成缴款书，不允许撤销！");
			}
			
			sSql = "delete from untax_nosource where chr_id='"+sqlText(key)+"'";
			this.dao.executeBySql(sSql);
		}catch(Exception err){
			throw err;
		}
	}
	//撤销代扣代收人员登记标志
	public void  EraseSupplyData(String key) throws Exception{
		// Allowed only while the personnel's template has is_collect 0. Only register_flag is
		// reset; the history and the generated collection are left as they are.
		try{
			String sSql="";
			// The join also requires the personnel row to exist, so an unknown id throws the same
			// error.
			sSql= "select null from untax_supplypersonnel a,untax_supplytemplet b where a.supplytemplet_id=b.chr_id " +
					" and  b.is_collect=0 and a.chr_id='"+sqlText(key)+"'";
			List rs = this.dao.findBySql(sSql);
			if ((rs == null)||(rs.size()<=0))
			{
				throw new Exception("当前代扣人员不存在或已生成汇总缴款书，不允许撤销！");
			}
			
			sSql = "update untax_supplypersonnel set register_flag=0 where chr_id='"+sqlText(key)+"'";
			this.dao.executeBySql(sSql);
		}catch(Exception err){
			throw err;
		}
	}

	
	//获得可以发送的代扣代缴单据
	public List getCanSendSupply() throws Exception{
		// One row per bank and template having at least one personnel record with is_deleted 0,
		// is_send 0 and isend 1.
		String sql = "";
		List lData = new ArrayList();
		
		try {
			// Grouping by bank code and template id makes max and min just return each group's own
			// values.
			sql = 
			"select max(c.excbank_code) bank_code, " +
			"       min(a.supplytemplet_id) supplytemplet_id" +
			"  from untax_supplypersonnel   a, " +
			"       untax_supplytemplet     b, " +
			"       vw_untax_receiveraccount c" +
			" where a.supplytemplet_id = b.chr_id" +
			"   and b.receiverid = c.chr_id" +
			"   and a.is_deleted=0" +
			"   and a.is_send=0" +
			"   and a.isend=1" +
			" group by excbank_code,supplytemplet_id";
			
			lData = dao.findBySql(sql);				
			return lData;
		} catch (Exception err) {
			err.printStackTrace();
			throw err;
		}
	}
	//根据汇总缴款书获得代扣人员列表		
	public List getSendSupplyList(String templet_id) throws Exception{
		// Returns the view rows for a template's unsent personnel with isend 1;
		// UntaxSendToBank_Supply reduces them to ids.
		String sql = "";
		List lData = new ArrayList();
		
		try {
			// Joining the view with the base table lets the is_send and isend filters use the
			// table's own columns.
			sql = " select a.* from vw_untax_supplypersonnel a,"+
			      " untax_supplypersonnel b where a.chr_id=b.chr_id "+
			      " and b.supplytemplet_id='"+sqlText(templet_id)+"'"+
			      " and b.is_send=0 and b.isend=1";
			      
			
			lData = dao.findBySql(sql);				
			return lData;
		} catch (Exception err) {
			err.printStackTrace();
			throw err;
		}
	}
	
	/**
	 * Keeps the input order. A null list gives an empty list, and a row without the key adds null.
	 */
	private List ListToIds(List lstDb,String key)
	{
		List lstIds = new ArrayList();
		for(int i=0;lstDb!=null&&i<lstDb.size();i++)
		{
			// Each row is read through the HashMap interface, so each list element must be a
			// HashMap.
			HashMap hmDb = (HashMap) lstDb.get(i);
			lstIds.add(hmDb.get(key));
		}
		return lstIds;
	}

}
