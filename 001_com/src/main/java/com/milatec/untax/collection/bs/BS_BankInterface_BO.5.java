package com.milatec.untax.collection.bs;

import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.collection.ibs.IBS_BankInterface;
import com.milatec.untax.util.DataExchangeOperator;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.GlobalPara;
import com.milatec.untax.util.UnTaxXMLUtil;
import com.milatec.untax.util.Util;

import gov.mof.exchange.client.BaseDataSyncManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Bank-interface logic that receives downloaded XML files, checks them for
 * duplicates, and writes the resulting rows to the database.
 */
public class BS_BankInterface_BO implements IBS_BankInterface {

  private GeneralDAO dao;
  private static Logger log = Logger.getLogger(BaseDataSyncManager.class);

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
        String filename = serverUrl.substring(serverUrl.lastIndexOf("/") + 1,
            serverUrl.length()).trim();
        UnTaxXMLUtil xmlop = new UnTaxXMLUtil();
        XMLData xmlFile = xmlop.ChangeXMLtoXMLData(filePath + filename, "");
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
                || (main.containsKey("checknum") && null != main
                    .get("checknum"))
                || (main.containsKey("collect_id") && null != main
                    .get("collect_id"))
                || (main.containsKey("collectinfo_id") && null != main
                    .get("collectinfo_id"))) {
              String checkdate = main.get("checkdate").toString();
              String checknum = main.get("checknum").toString();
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
          Util.UIValueToDBValue(data.get("bill_no"), "")).append("',\n");
      str.append("         '").append(
          Util.UIValueToDBValue(data.get("verify_no"), "")).append("',\n");
      str.append("         '").append(
          Util.UIValueToDBValue(data.get("ien_id"), "")).append("',\n");
      str.append("         '").append(
          Util.UIValueToDBValue(data.get("pm_id"), "")).append("',\n");
      str.append("         '").append(
          Util.UIValueToDBValue(data.get("cheque_no"), "")).append("',\n");
      str.append("         '").append(
          Util.UIValueToDBValue(data.get("makedate"), "")).append("',\n");
      str.append("         '").append(
          Util.UIValueToDBValue(data.get("payerid"), "")).append("',\n");
      str.append("         '").append(Util.UIValueToDBValue(data.get("payer"), ""))
          .append("',\n");
      str.append("         '").append(
          Util.UIValueToDBValue(data.get("payeraccount"), "")).append("',\n");
      str.append("         '").append(
          Util.UIValueToDBValue(data.get("payerbank"), "")).append("',\n");
      str.append("         '").append(
          Util.UIValueToDBValue(data.get("receiverid"), "")).append("',\n");
      str.append("         '").append(
          Util.UIValueToDBValue(data.get("receiver"), "")).append("',\n");
      str.append("         '").append(
          Util.UIValueToDBValue(data.get("receiveraccount"), "")).append("',\n");
      str.append("         '").append(
          Util.UIValueToDBValue(data.get("receiverbank"), "")).append("',\n");
      str.append("         ").append(
          Util.UIValueToDBValue(data.get("is_consign"), "null")).append(",\n");
      str.append("         ").append(
          Util.UIValueToDBValue(data.get("receivetype"), "null"))
          .append(",\n");
      str.append("         '").append(
          Util.UIValueToDBValue(data.get("inputername"), "")).append("',\n");
      str.append("         ").append(
          Util.UIValueToDBValue(data.get("lateflag"), "null")).append(",\n");
      str.append("         '").append(
          Util.UIValueToDBValue(data.get("remark"), "")).append("',\n");
      str.append("         '").append(
          Util.UIValueToDBValue(data.get("billtype_id"), "")).append("',\n");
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
    if (null != list && list.size() > 0) {
      try {
        for (int i = 0; i < list.size(); i++) {
          XMLData data = new XMLData();
          data = (XMLData) list.get(i);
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
    if (null != list && list.size() > 0) {
      try {
        for (int i = 0; i < list.size(); i++) {
          XMLData data = new XMLData();
          data = (XMLData) list.get(i);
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
    if (null != checkdate && null != checknum) {
      try {
        String sql = null;
        StringBuilder str = new StringBuilder();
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
          XMLData xmlReturn = (XMLData) lt2.get(0);
          String sCheckDate = (String) xmlReturn.get("checkdate");
          if (sCheckDate == null || sCheckDate.equals("null")
              || sCheckDate.equals("")) {
          } else
            throw new Exception("[" + bankcode + "]" + sCheckDate
                + "对账还没有成功，该笔汇总数据将被忽略！");
        }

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

}
