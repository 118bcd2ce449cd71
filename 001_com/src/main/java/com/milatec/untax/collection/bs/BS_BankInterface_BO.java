package com.milatec.untax.collection.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.collection.ibs.IBS_BankInterface;
import com.milatec.untax.util.DataExchangeOperator;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.GlobalPara;
import com.milatec.untax.util.IndexHashMap;
import com.milatec.untax.util.UnTaxXMLUtil;
import com.milatec.untax.util.Util;

import gov.mof.exchange.client.BaseDataSyncManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class BS_BankInterface_BO implements IBS_BankInterface {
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

    public String getStr_Year() {
        // Only null falls back to the session year. An empty string set here is kept.
        return str_Year == null ? SessionUtil.getUserInfoContext().getSetYear() : str_Year;
    }

    public void setStr_Year(String str_Year) {
        this.str_Year = str_Year;
    }

    /**
     * method name: public String getStr_RgCode()
     * purpose: 返回设置的地区，未设置时取当前用户登录地区
     * return: String
     * ********************************** */
    private String str_RgCode;

    public String getStr_RgCode() {
        // Only null falls back to the session region. An empty string set here is kept.
        return str_RgCode == null ? SessionUtil.getUserInfoContext().getCurrRegion() : str_RgCode;
    }

    public void setStr_RgCode(String str_RgCode) {
        this.str_RgCode = str_RgCode;
    }

    private static Logger log = Logger.getLogger(BaseDataSyncManager.class);

    /**
     * method name: public void UntaxSendToBank_One(String sDataType, String
     * str_ID) throws Exception purpose: 向交换中心传递一条单据的交换文件 return: void
     * @throws Exception
     * *************************************
     */
    public void UntaxSendToBank_One(String sDataType, String str_ID) throws Exception {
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
        // One exchange file per id. A failure on one id stops the loop, and the ids before it stay
        // uploaded and flagged.
        if (null != lstIds) {
            for (int i = 0; i < lstIds.size(); i++) {
                String tab_chr_id = (String) lstIds.get(i);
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
                        // For 820102 the bank comes from the template's receiverid here, while the
                        // batch path reads receiverid from the personnel row itself.
                        xmlBank = getSendBankCode_Supply(tab_chr_id);
                    }
                    // A data type other than the three above leaves the main row null and ends
                    // here.
                    if (null == xmlCollectMain)
                        throw new Exception("业务数据类型不对，没有找到相应的业务数据，请开发员检查传入的参数！");

                    XMLData xml_SendData = new XMLData();
                    xml_SendData.put("main", xmlCollectMain);
                    xml_SendData.put("detaillist", lstCollectDetail);
                    List lstSendData = new ArrayList();
                    lstSendData.add(xml_SendData);

                    // 检查收款银行是否存在
                    if (null == xmlBank || xmlBank.size() <= 0)
                        throw new Exception("收款银行获取不到，请核实！");
                    String bank_code = (String) xmlBank.get("bank_code");
                    // 设置数据交换文件头信息
                    Map xmlHead = getUntaxToBankXMLHead(sDataType, tab_chr_id, bank_code);
                    // If untax_exchange_path is unset, string concatenation puts the text "null"
                    // at the start of the path.
                    String filePath = (String) SessionUtil.getParaMap().get("untax_exchange_path") + "/ut_send/" + DateTimeUtils.getNowStrDate() + "/";
                    String fileAdjust = GlobalPara.Exc_Untax_UserCode + "_" + sDataType + "_" + getNowTime_NoSeparator();
                    // The parameter must be present, or equals throws. With "1" the name gains a
                    // leading file number, e.g. 7_<usercode>_820101_<time>.
                    if (SessionUtil.getParaMap().get("untax_sendfile_sequences").equals("1")) { // 序列号命名
                        fileAdjust = getFileNo() + "_" + fileAdjust;
                    }
                    UnTaxXMLUtil xu = new UnTaxXMLUtil();
                    XMLData xmlFileData = xu.CreateXMLByXMLData(xmlHead, lstSendData, filePath, fileAdjust);
                    System.out.println("=============传给交换中心的系统年度是：" + getStr_Year() + "=============");
                    // Encryption setting, year and exchange credentials travel with the file data
                    // into uploadFile.
                    xmlFileData.put("isCryped", GlobalPara.Exc_IsCryped);
                    xmlFileData.put("year", getStr_Year());
                    xmlFileData.put("usercode", GlobalPara.Exc_Untax_UserCode);
                    xmlFileData.put("pwd", GlobalPara.Exc_Untax_UserPsw);

                    DataExchangeOperator opSend = new DataExchangeOperator();
                    opSend.uploadFile(xmlFileData);
                    if (sDataType.equals("820101")) {
                        setCollectionSendFlag(tab_chr_id);// 修改发送标记
                    } else if (sDataType.equals("820121")) {
                        setBillPutSaleSendFlag(tab_chr_id);// 修改发送标记
                    } else if (sDataType.equals("820102")) {
                        setSupplySendFlag(tab_chr_id);// 修改发送状态
                    }
                } catch (Exception e) {
                    // The stack trace is printed and the exception still rethrown, so the caller
                    // sees the failure.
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

        // Rows are picked whatever their send_flag, so calling again resends the same check
        // result. A sCheckdate or sChecknum that fails the query yields null and nothing is sent.
        List lstData = getSendBankCollectCompare(sCheckdate, sBankcode, sChecknum);
        if (lstData != null && lstData.size() > 0) {
            UntaxSendToBank_More("820111", lstData, sBankcode);
            // Runs only after the upload succeeds. It marks every row of that date, bank and check
            // number.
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

        // For any type but 820111 only rows with is_send=0 are fetched. An empty sKey selects all
        // key_id1 values.
        List lstData = getSendBankCheckRight(sBusiType, sBankcode, sKey);
        if (lstData != null && lstData.size() > 0) {
            UntaxSendToBank_More("820191", lstData, sBankcode);
            // Marks every matching row with typeflag=1 whether or not it was just sent.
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
        if (lstData != null && lstData.size() > 0) {
            for (int i = 0; i < lstData.size(); i++) {
                XMLData xmlbank = (XMLData) lstData.get(i);
                // Each template becomes its own file, addressed to that template's bank.
                String sBankcode = xmlbank.get("bank_code").toString();
                //2、查询每个模版对应的人员档案
                List lstRecno = this.getSendSupplyList(xmlbank.get("supplytemplet_id").toString());
                if (lstRecno != null && lstRecno.size() > 0) {
                    // UntaxSendToBank_More then reloads each person by id and checks its bank
                    // against this one.
                    List lstIds = ListToIds(lstRecno, "chr_id");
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
        if (null == lstRecno) return;
        List lstSendData = new ArrayList();
        // A null list returns quietly, but an empty one is not accepted, since get(0) is read at
        // once. The first element sets the mode for the whole batch: Strings are record ids to
        // load, anything else is taken as XMLData rows already queried.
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
                        xmlBank = getSendBankCode_Collect(Util.UIValueToDBValue(xmlCollectMain.get("receiverid"), "")); // 单笔的收款银行代码
                    }
                    if (null == xmlCollectMain) {
                        throw new Exception("业务数据类型不对，没有找到相应的业务数据，请开发员检查传入的参数！");
                    }

                    // 主表数据信息的获取
                    XMLData xml_SendData = new XMLData();
                    xml_SendData.put("main", xmlCollectMain);
                    xml_SendData.put("detaillist", lstCollectDetail);
                    // Each pass either adds one entry or throws, so i always equals the list size
                    // here and this append keeps the input order.
                    lstSendData.add(i, xml_SendData);

                    // 检查收款银行是否存在
                    if (null == xmlBank || xmlBank.size() <= 0) {
                        throw new Exception("收款银行获取不到，请核实！");
                    }
                    String bank_code = Util.UIValueToDBValue((xmlBank.get("bank_code")), "");
                    // Every record in one file must belong to the bank named in the header. One
                    // mismatch aborts the whole batch before any file is written or any flag is
                    // set.
                    if(!bank_code.equals(sBankcode)){
                        throw new Exception("您选择的有不是指定银行的数据，请检查！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
            }
        } else {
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
        XMLData xmlFileData = xu.CreateXMLByXMLData(xmlHead, lstSendData, filePath, fileAdjust);
        xmlFileData.put("isCryped", GlobalPara.Exc_IsCryped);
        xmlFileData.put("year", getStr_Year());
        xmlFileData.put("usercode", GlobalPara.Exc_Untax_UserCode);
        xmlFileData.put("pwd", GlobalPara.Exc_Untax_UserPsw);
        DataExchangeOperator opSend = new DataExchangeOperator();
        // Send flags are only set after the upload returns. If it throws, no record is marked and
        // the same batch can be sent again.
        opSend.uploadFile(xmlFileData);

        // 发送成功后修改发送标记
        if (sDataType.equals("820102")) { // 批量代扣人员发送标记
            // The 820102 batch always arrives as String ids from UntaxSendToBank_Supply, which
            // this cast relies on. Type 820102 is flagged here and not in the branch below.
            int j = 0;
            for (j = 0; j < lstRecno.size(); j++) {
                String tab_chr_id = (String) lstRecno.get(j);
                setSupplySendFlag(tab_chr_id);// 修改发送状态
            }
        }

        // Row batches (820111, 820191) are flagged by their callers with one UPDATE each, not per
        // row.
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
        // Fields are added in the order the exchange header lists them.
        IndexHashMap xmldhead = new IndexHashMap();
        xmldhead.put("version", "");
        xmldhead.put("compressCode", "");
        xmldhead.put("encrptCode", "");
        // Types other than these four, such as 820191, get no name or description entry.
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

        xmldhead.put("exchangeId", exc_id);
        // "1" is written as the responseFlag for every file.
        xmldhead.put("responseFlag", "1");
        xmldhead.put("sendTime", DateTimeUtils.getNowStrDate());
        xmldhead.put("year", this.getStr_Year());
        xmldhead.put("sendApp", GlobalPara.Exc_Untax_AppID);
        xmldhead.put("sender", GlobalPara.Exc_Untax_UserCode);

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
        try {
            // Returns null both when no row matches and when the query fails, so callers cannot
            // tell the two apart.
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
        String sql = "";
        String receiverid = "";
        List account_ids;
        List result;
        try {
            // -银行帐号信息表 查找 对应的缴款银行信息
            sql = "select receiverid from untax_supplypersonnel t ,untax_supplytemplet s where t.SUPPLYTEMPLET_ID=s.chr_id"
                    + " and t.chr_id='" + sqlText(chr_id) + "'";
            // If the person has no template row, receiverid stays empty and the second query still
            // runs with it.
            account_ids = getDao().findBySql(sql);

            if (account_ids.size() > 0) {
                receiverid = ((XMLData) account_ids.get(0)).get("receiverid").toString();
            }

            // excbank_code is aliased to bank_code, the key callers read.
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
        String sql = "update untax_supplypersonnel set is_send=1 where chr_id='" + sqlText(chr_id) + "'";
        this.getDao().executeBySql(sql);
    }

    /**
     * method name: private XMLData getSendBankCollection(String chr_id)
     * purpose: 从业务表里面获取缴款单数据 return: XMLData
     * ***************************** */
    private XMLData getSendBankCollection(String chr_id) {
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
        try {
            String sql = "select * from vw_untax_bk_collectiondetail where main_id='"
                    + sqlText(chr_id) + "'";
            // No rows gives null, not an empty list, so "detaillist" in the file may be null.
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
        try {
            // The current region is added as a constant RG_CODE column on every row.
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
            // An empty key drops the key_id1 condition. A null sKey throws, which is caught below
            // and returns null.
            String sWhere = sKey.equals("") ? "" : " and key_id1='" + sqlText(sKey) + "'";
            String sql = " select '" + sqlText(getStr_RgCode()) + "' RG_CODE,OPERA_CODE, KEY_ID1, KEY_ID2, KEY_ID3, KEY_ID4, KEY_ID5, INFO_FLAG, REMARK " +
                    " from untax_bank_checkhistory " +
                    " where typeflag=1 and OPERA_CODE='" + sqlText(sBusiType) + "' and bank_code='" + sqlText(sBankCode) + "'" + sWhere;
            // Check results of type 820111 are resent even after being marked.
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
            sql = " select bank_code  from vw_untax_exc_banktoien  where ien_id='" + sqlText(ien_id) + "' ";
            // Unlike the other lookups this one also accepts a null result list.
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
        // Null as the data type is passed for "all types".
        return getDownFileList_Untax(state, null);
    }

    /**
     * Doubles single quotes so a value stays inside its SQL literal, e.g. a'b becomes a''b. Null
     * stays null and is joined into SQL as the text null.
     */
    private static String sqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Trims and parses as BigDecimal so only a number reaches the SQL. toPlainString avoids
     * exponent form: "1E+3" becomes "1000". Non-numeric text throws NumberFormatException, and
     * null throws NullPointerException.
     */
    private static String sqlNumber(String value) {
        return new BigDecimal(value.trim()).toPlainString();
    }

}
