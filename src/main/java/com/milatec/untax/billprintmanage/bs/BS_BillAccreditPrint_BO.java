/*
 * Keeps print-authorization records: one main row in UNTAX_BILLACCREDITPRINT and its bill-number
 * ranges as rows in UNTAX_BILLACCREDITPRINT_detail. Add, Mod, Del, Audited, Back and unAudited
 * each first call UnTaxWorkFlow.DoWorkFlowSimply with the module ID and an action. Add, Mod,
 * Audited, Back and unAudited then write the returned ISEND flag onto the main row. When an audit
 * reaches the end of the flow, the detail ranges are copied into untax_billaccreditprint_area and
 * passed to UnTaxBillAreaVerdict; a recall hands them to joinBillArea. All SQL runs through the
 * injected GeneralDAO, and region and user are read from SessionUtil.
 */
package com.milatec.untax.billprintmanage.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.billprintmanage.ibs.IBS_BillAccreditPrint;
import com.milatec.untax.billpubmanage.bs.BS_BillPubManage_BO;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.UnTaxBillAreaVerdict;
import com.milatec.untax.util.UnTaxWorkFlow;
import com.milatec.untax.util.Util;

import java.util.List;

public class BS_BillAccreditPrint_BO implements IBS_BillAccreditPrint
{
  /**
   * Set through setDao before any other method is called; every query and update in this class
   * goes through it.
   */
  private GeneralDAO dao;

  public void setDao(GeneralDAO aDao)
  {
    this.dao = aDao;
  }

  /**
   * Doubles each single quote so the text can sit inside a quoted SQL literal, so O'Neil becomes
   * O''Neil. A null argument is returned as null.
   */
  private static String sqlText(String s)
  {
    return s == null ? null : s.replace("'", "''");
  }

  /**
   * Returns one delete statement followed by one insert per detail row, so the array holds size+1
   * slots. Because the delete clears every existing detail of main_id first, running the whole
   * array replaces the details instead of adding to them. A row without billtype_id leaves its
   * slot null, which is why callers skip null and empty entries.
   */
  private String[] getDetailSql(String main_id, List BillAccreditPrintDetailData) throws Exception {
    String[] sSql = new String[BillAccreditPrintDetailData.size() + 1];
    sSql[0] = (" delete UNTAX_BILLACCREDITPRINT_detail where main_id='" + main_id + "'");

    XMLData tmpData = new XMLData();
    for (int i = 0; i < BillAccreditPrintDetailData.size(); ++i) {
      // order_num below is taken from this loop index, so a skipped row leaves a gap in the
      // numbering.
      tmpData = (XMLData)BillAccreditPrintDetailData.get(i);

      // A fresh key is generated for every row on each save, so detail keys change whenever a
      // record is edited.
      String chr_id = UUIDRandom.generate();
      if (tmpData.get("billtype_id") == null) continue;
      String billtype_id = (String)tmpData.get("billtype_id");
      String bgn_bill_no = Util.UIValueToDBValue(tmpData.get("bgn_bill_no"), "0");
      String end_bill_no = Util.UIValueToDBValue(tmpData.get("end_bill_no"), "0");

      // Both ends are inclusive, so the range 1001 to 1050 gives 1050 - 1001 + 1 = 50 bills to
      // print.
      long iNum = Util.ObjToLong(end_bill_no, 0L) - Util.ObjToLong(bgn_bill_no, 0L) + 1L;

      String print_num = String.valueOf(iNum);

      String remark = Util.UIValueToDBValue(tmpData.get("remark"), "");

      String makedate = Util.UIValueToDBValue(tmpData.get("make_date"), "");
      String untax_billprice_id = Util.UIValueToDBValue(tmpData.get("untax_billprice_id"), "");

      String measure = Util.UIValueToDBValue(tmpData.get("measure"), "");
      String muls = Util.UIValueToDBValue(tmpData.get("muls"), "");
      String price = Util.UIValueToDBValue(tmpData.get("price"), "");
      String billterm = Util.UIValueToDBValue(tmpData.get("billterm"), "");
      String money = Util.UIValueToDBValue(tmpData.get("money"), "");
      String is_finance = Util.UIValueToDBValue(tmpData.get("is_finance"), "");
      String booknum = Util.UIValueToDBValue(tmpData.get("booknum"), "0");

      sSql[(i + 1)] = (" insert into UNTAX_BILLACCREDITPRINT_detail " + 
        " (chr_id, main_id, billtype_id, order_num,bgn_bill_no,end_bill_no,print_num,remark,makedate,is_deleted,untax_billprice_id,measure,muls,price,billterm,money,is_finance,booknum)" + 
        " values (" + 
        "'" + chr_id + "'," + 
        "'" + main_id + "'," + 
        "'" + billtype_id + "'," + 
        "'" + String.valueOf(i) + "'" + "," + 
        "'" + bgn_bill_no + "'," + 
        "'" + end_bill_no + "'," + 
        "'" + print_num + "'," + 
        "'" + sqlText(remark) + "'," + 
        "'" + makedate + "'," + 
        "0 ," + 
        "'" + untax_billprice_id + "'" + "," + 
        "'" + measure + "'," + 
        "'" + muls + "'," + 
        "'" + price + "'," + 
        "'" + billterm + "'," + 
        "'" + money + "','0'," + 
        "'" + booknum + "'" + 
        ")");
    }

    return sSql;
  }

  /**
   * Creates a new main row and its details under a newly generated chr_id. The workflow call must
   * come first, because its RCID and ISEND values are stored in the insert.
   */
  public void Add(XMLData BillAccreditPrintMainData, List BillAccreditPrintDetailData) throws Exception
  {
    String set_year = SessionUtil.getUserInfoContext().getSetYear();

    String chr_id = UUIDRandom.generate();

    String create_date = DateTimeUtils.getNowStrTime();

    String create_user = SessionUtil.getUserInfoContext().getUserID();

    String latest_op_date = DateTimeUtils.getNowStrTime();

    String is_deleted = (String)BillAccreditPrintMainData.get("is_deleted");

    String latest_op_user = create_user;

    String rg_code = SessionUtil.getUserInfoContext().getCurrRegion();

    String billserial_no = (String)BillAccreditPrintMainData.get("billserial_no");
    String printery_id = (String)BillAccreditPrintMainData.get("printery_id");

    String remark = (String)BillAccreditPrintMainData.get("remark");

    String ModuleID = (String)BillAccreditPrintMainData.get("ModuleID");
    // The INPUT action registers the new record in the workflow under chr_id before the row itself
    // is written.
    XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(ModuleID, "INPUT", "UNTAX_BILLACCREDITPRINT", chr_id, null, "新增");
    String RCID = (String)xmlRtn.get("RCID");
    String sIsEnd = (String)xmlRtn.get("ISEND");

    // order_num is computed in SQL as the highest non-deleted order_num in the same region and
    // year plus one, so if the current maximum is 7 the new row gets 8, and the first row gets 1.
    String sSql_main = 
      " insert into UNTAX_BILLACCREDITPRINT " + 
      " (set_year, chr_id, create_date, create_user, latest_op_date, is_deleted, latest_op_user, rg_code," + 
      " billserial_no, printery_id, order_num, remark, RCID,IsEnd)" + 
      " values (" + 
      "'" + set_year + "'," + 
      "'" + chr_id + "'," + 
      "'" + create_date + "'," + 
      "'" + create_user + "'," + 
      "'" + latest_op_date + "'," + 
      "'" + is_deleted + "'," + 
      "'" + latest_op_user + "'," + 
      "'" + rg_code + "'," + 
      "'" + billserial_no + "'," + 
      "'" + printery_id + "'," + 
      "(select nvl(max(order_num),0)+1 from UNTAX_BILLACCREDITPRINT a where is_deleted=0 and rg_code='" + rg_code + "' and set_year='" + set_year + "')," + 
      "'" + sqlText(remark) + "'," + 
      "'" + RCID + "'," + 
      "'" + sIsEnd + "')";

    this.dao.executeBySql(sSql_main);

    // The detail list starts with a delete; for a brand-new chr_id it matches nothing, and the
    // inserts that follow add the ranges.
    String[] sSql = getDetailSql(chr_id, BillAccreditPrintDetailData);
    for (int i = 0; i < sSql.length; ++i)
      if ((sSql[i] != null) && (!sSql[i].equals(""))) this.dao.executeBySql(sSql[i]); 
  }

  /**
   * Updates the main row by chr_id and then rebuilds all of its details through getDetailSql. The
   * exception is rethrown unchanged.
   */
  public void Mod(XMLData BillAccreditPrintMainData, List BillAccreditPrintDetailData)
    throws Exception
  {
    try
    {
      String set_year = SessionUtil.getUserInfoContext().getSetYear();

      String chr_id = (String)BillAccreditPrintMainData.get("chr_id");

      String latest_op_date = DateTimeUtils.getNowStrTime();

      String is_deleted = (String)BillAccreditPrintMainData.get("is_deleted");

      String latest_op_user = SessionUtil.getUserInfoContext().getUserID();

      String rg_code = SessionUtil.getUserInfoContext().getCurrRegion();

      String billserial_no = (String)BillAccreditPrintMainData.get("billserial_no");

      String remark = (String)BillAccreditPrintMainData.get("remark");

      String ModuleID = (String)BillAccreditPrintMainData.get("ModuleID");

      String printery_id = (String)BillAccreditPrintMainData.get("printery_id");

      String booknum = Util.UIValueToDBValue(BillAccreditPrintMainData.get("booknum"), "0");

      // The EDIT action can change ISEND, so the new value is written back with the other fields.
      XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(ModuleID, "EDIT", "UNTAX_BILLACCREDITPRINT", chr_id, null, "修改");
      String sIsEnd = (String)xmlRtn.get("ISEND");

      String sSql_main = 
        " update UNTAX_BILLACCREDITPRINT " + 
        " set set_year ='" + set_year + "'," + 
        " latest_op_date = '" + latest_op_date + "'," + 
        " is_deleted = '" + is_deleted + "'," + 
        " latest_op_user ='" + latest_op_user + "'," + 
        " rg_code ='" + rg_code + "'," + 
        " billserial_no = '" + billserial_no + "',".toString() + 
        " printery_id='" + printery_id + "'," + 
        " remark = '" + sqlText(remark) + "'," + 
        " isEnd='" + sIsEnd + "'" + 
        " where chr_id ='" + chr_id + "'";

      this.dao.executeBySql(sSql_main);

      String[] sSql = getDetailSql(chr_id, BillAccreditPrintDetailData);
      for (int i = 0; i < sSql.length; ++i)
        if ((sSql[i] != null) && (!sSql[i].equals(""))) this.dao.executeBySql(sSql[i]);
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * Runs the DELETE workflow action first; if that throws, neither delete below runs. Details go
   * before the main row, so no detail rows are left pointing at a removed main_id.
   */
  public void Del(XMLData BillAccreditPrintMainData)
    throws Exception
  {
    String chr_id = (String)BillAccreditPrintMainData.get("chr_id");

    String MoudleID = (String)BillAccreditPrintMainData.get("ModuleID");
    try {
      XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(MoudleID, "DELETE", "UNTAX_BILLACCREDITPRINT", chr_id, null, "删除");

      String sSql = " delete UNTAX_BILLACCREDITPRINT_detail where main_id='" + chr_id + "'";
      Log.debug(sSql);
      this.dao.executeBySql(sSql);

      sSql = " delete UNTAX_BILLACCREDITPRINT where chr_id='" + chr_id + "'";
      Log.debug(sSql);
      this.dao.executeBySql(sSql); } catch (Exception e) {
      throw e;
    }
  }

  /**
   * sqlWhere is a full SQL statement, not just a where clause. When bol is true only the first row
   * is returned, and an empty result then fails inside the try. Any exception, including that one,
   * makes the method return null.
   */
  public Object findDataListByWhere(String sqlWhere, boolean bol)
  {
    Object data = null;
    try {
      if (bol) {
        data = this.dao.findBySql(sqlWhere).get(0);
      } else
        data = this.dao.findBySql(sqlWhere);
    }
    catch (Exception err) {
      return null;
    }
    return data;
  }

  /**
   * Moves the record one workflow step forward. Only when the returned ISEND is "1", meaning the
   * flow is finished, are the ranges published as areas.
   */
  public void Audited(XMLData BillAccreditPrintMainData)
    throws Exception
  {
    try
    {
      String chr_id = (String)BillAccreditPrintMainData.get("chr_id");

      String MoudleID = (String)BillAccreditPrintMainData.get("ModuleID");

      XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(MoudleID, "NEXT", "UNTAX_BILLACCREDITPRINT", chr_id, null, "审核");
      String sIsEnd = (String)xmlRtn.get("ISEND");

      String sSql_main = 
        " update UNTAX_BILLACCREDITPRINT set " + 
        "  isEnd='" + sIsEnd + "'" + 
        " where chr_id ='" + chr_id + "'";
      this.dao.executeBySql(sSql_main);

      if (sIsEnd.trim().equals("1")) {
        String sql = "select * from untax_billaccreditprint_detail where main_id = '" + chr_id + "' ";
        List mxData = this.dao.findBySql(sql);

        // Each detail range becomes an area row marked unused and not deleted. Its region is the
        // current user's rg_code1, its usable date comes from billterm (empty if absent), and its
        // printery comes from the main data.
        for (int j = 0; j < mxData.size(); ++j) {
          XMLData mxxm = (XMLData)mxData.get(j);
          String insql = "insert into untax_billaccreditprint_area (CHR_ID,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,CANUSEDATE,printery_id,is_province)"
            + " values ('" + UUIDRandom.generate() + "'," + 
            "'" + getRgcodeByUserID() + "'," + 
            "'" + mxxm.get("billtype_id").toString() + "'," + 
            "'" + mxxm.get("bgn_bill_no").toString() + "'," + 
            "'" + mxxm.get("end_bill_no").toString() + "'," + 
            "'" + chr_id + "'," + 
            "0,0," + 
            "'" + (mxxm.get("billterm") == null ? "" : mxxm.get("billterm").toString()) + "'," + 
            "'" + BillAccreditPrintMainData.get("printery_id").toString() + "'," + 
            "'" + mxxm.get("is_finance").toString() + "')";

          this.dao.executeBySql(insql);
        }
        // joinBillAreaByPrint reads the bill type under the key untax_billname_id, so that key is
        // copied from billtype_id on each row first.
        for (int i = 0; i < mxData.size(); ++i) {
          XMLData xmlData = (XMLData)mxData.get(i);
          xmlData.put("untax_billname_id", xmlData.get("billtype_id"));
        }
        UnTaxBillAreaVerdict.joinBillAreaByPrint("untax_billaccreditprint_area", mxData, 
          this.dao, getRgcodeByUserID(), BillAccreditPrintMainData.get("printery_id").toString(), 
          null);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * The where clause leaves out the detail rows of record chrid itself, so a record being edited
   * is not checked against its own stored ranges. Only non-deleted rows of the same bill type are
   * compared, and the result of verdictBillRefrain is returned as is.
   */
  public boolean verdictAreaIsUsed(String bgn, String end, String chrid, String billType) throws Exception
  {
    try
    {
      String whereSql = 
        " and chr_id  not in   ( select chr_id from untax_billaccreditprint_detail where main_id='" + chrid + "')" + 
        "\tand billtype_id='" + billType + "' and is_deleted=0 ";

      return BS_BillPubManage_BO.verdictBillRefrain(bgn, end, 
        "untax_billaccreditprint_detail ", whereSql, this.dao); } catch (Exception err) {
      throw err;
    }
  }

  /**
   * Hands each row's range, bill type, chr_id and billterm to BS_BillPubManage_BO.gobackData under
   * the current user's region. Returns true once every row is done. The first exception stops the
   * loop and returns false, leaving the remaining rows unprocessed.
   */
  public boolean gobackDataThis(String tableName, List reponseList)
    throws Exception
  {
    try {
      for (int i = 0; i < reponseList.size(); ++i) {
        XMLData xmlData = (XMLData)reponseList.get(i);

        String billType_id = Util.UIValueToDBValue(xmlData.get("billtype_id"), "");
        String bgn = Util.UIValueToDBValue(xmlData.get("bgn_bill_no"), "");
        String end = Util.UIValueToDBValue(xmlData.get("end_bill_no"), "");
        String main_id = Util.UIValueToDBValue(xmlData.get("chr_id"), "");

        String canusedate = Util.UIValueToDBValue(xmlData.get("billterm"), "");

        BS_BillPubManage_BO.gobackData(getRgcodeByUserID(), 
          billType_id, tableName, bgn, end, main_id, null
          , canusedate, this.dao);
      }

      return true; } catch (Exception err) {
    }
    return false;
  }

  /**
   * Delegates to UnTaxBillAreaVerdict.getAllAreaInfo, passing the region looked up for the current
   * user and this class's DAO.
   */
  public List getAllAreaInfo(String rg_code, String billType_id, String tableName, String bgn, String end, String canusedate)
    throws Exception
  {
    List list_allAreaInfo = null;
    try {
      list_allAreaInfo = UnTaxBillAreaVerdict.getAllAreaInfo(getRgcodeByUserID(), 
        billType_id, tableName, bgn, end, null, 
        canusedate, this.dao);
    }
    catch (Exception err) {
      throw err;
    }
    return list_allAreaInfo;
  }

  /**
   * Sends the record back with the BACK workflow action and stores only the new ISEND; the details
   * and areas are left as they are.
   */
  public void Back(XMLData BillAccreditPrintMainData) throws Exception
  {
    String chr_id = (String)BillAccreditPrintMainData.get("chr_id");

    String MoudleID = (String)BillAccreditPrintMainData.get("ModuleID");

    XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(MoudleID, "BACK", "UNTAX_BILLACCREDITPRINT", chr_id, null, "退回");
    String sIsEnd = (String)xmlRtn.get("ISEND");

    String sSql_main = 
      " update UNTAX_BILLACCREDITPRINT " + 
      " set " + 
      "  isEnd='" + sIsEnd + "'" + 
      " where chr_id ='" + chr_id + "'";
    this.dao.executeBySql(sSql_main);
  }

  /**
   * Recalls an audit with the RECALL action, stores the new ISEND, then passes every detail row of
   * the record to joinBillArea for the area table.
   */
  public void unAudited(XMLData BillAccreditPrintMainData) throws Exception {
    try {
      String chr_id = (String)BillAccreditPrintMainData.get("chr_id");

      String MoudleID = (String)BillAccreditPrintMainData.get("ModuleID");

      XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(MoudleID, "RECALL", "UNTAX_BILLACCREDITPRINT", chr_id, null, "退回");
      String sIsEnd = (String)xmlRtn.get("ISEND");

      String sSql_main = 
        " update UNTAX_BILLACCREDITPRINT " + 
        " set " + 
        "  isEnd='" + sIsEnd + "'" + 
        " where chr_id ='" + chr_id + "'";
      this.dao.executeBySql(sSql_main);

      String sql = "select * from untax_billaccreditprint_detail where main_id = '" + chr_id + "' ";
      List flist = this.dao.findBySql(sql);
      for (int i = 0; i < flist.size(); ++i) {
        XMLData xmlData = (XMLData)flist.get(i);
        // joinBillArea reads the keys untax_billname_id and canusedate, so they are filled from
        // billtype_id and billterm on each row.
        xmlData.put("untax_billname_id", xmlData.get("billtype_id"));
        xmlData.put("canusedate", xmlData.get("billterm"));

        xmlData.put("printery_id", xmlData.get("billterm"));
      }

      UnTaxBillAreaVerdict.joinBillArea("untax_billaccreditprint_area", flist, 
        this.dao, getRgcodeByUserID(), null, 
        null);
    }
    catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Compares the range against non-deleted rows of untax_billdispatch_list with the same bill type
   * and returns whatever verdictBillRefrain returns.
   */
  public boolean verdictcheckAreaIsUsed(String billType_id, String bill_bgn, String bill_end) throws Exception
  {
    try
    {
      if (!BS_BillPubManage_BO.verdictBillRefrain(bill_bgn, bill_end, "untax_billdispatch_list", " and untax_billname_id = '" + billType_id + "' and is_deleted=0 ", this.dao))
      {
        return false;
      }

      return true; } catch (Exception err) {
      throw err;
    }
  }

  /**
   * Passes the given rows to joinBillArea under the current user's region. Any exception is
   * swallowed and reported as false.
   */
  public boolean comebackBillList(String tableName, List billGuid) throws Exception
  {
    try {
      UnTaxBillAreaVerdict.joinBillArea(tableName, billGuid, 
        this.dao, getRgcodeByUserID(), null, 
        null);
      return true; } catch (Exception err) {
    }
    return false;
  }

  /**
   * Looks up rg_code1 for the session user in rg_user. Only the first row is read, and an empty
   * string is returned when the user has no row.
   */
  private String getRgcodeByUserID() throws Exception
  {
    String str_rgcode = "";
    try {
      String str_userid = SessionUtil.getUserInfoContext().getUserID();
      String rgcode_sql = "select rg_code1 from rg_user where chr_id='" + str_userid + "'";
      List list_sel = this.dao.findBySql(rgcode_sql);

      if ((list_sel != null) && (list_sel.size() > 0)) {
        int i = 0; if (i < list_sel.size()) {
          XMLData xmldata_sel = (XMLData)list_sel.get(i);

          str_rgcode = xmldata_sel.get("rg_code1").toString();
        }
      }
    } catch (RuntimeException e) {
      throw e;
    }
    return str_rgcode;
  }

  /**
   * Returns one page of non-deleted main rows, sorted by serial number and then creation date,
   * newest first. pageIndex counts from 1 and defaults to 1, and pageRows defaults to 50.
   * Condition is appended as raw SQL after " and ", followed by the workflow filter for ModuleID
   * and Status.
   */
  public List getBillAccreditPrintList(XMLData xmlWhere) throws Exception
  {
    List rs = null;
    int iCurIndex = 1;
    int iRows = 50;
    String sWhere = "";
    String ModuleID = "";
    String sStatus = "";
    if (xmlWhere.get("pageIndex") != null) iCurIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
    if (xmlWhere.get("pageRows") != null) iRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
    if (xmlWhere.get("Condition") != null) sWhere = xmlWhere.get("Condition").toString();
    if (xmlWhere.get("ModuleID") != null) ModuleID = xmlWhere.get("ModuleID").toString();
    if (xmlWhere.get("Status") != null) sStatus = xmlWhere.get("Status").toString();

    // The page keeps rows with IndexNum in (iBgnNum, iEnd]: for page 3 with 20 rows, 40 < IndexNum
    // <= 60 gives rows 41 to 60.
    int iBgnNum = iRows * (iCurIndex - 1);
    int iEnd = iRows * iCurIndex;
    String sWorkWhere = UnTaxWorkFlow.getSqlWhere(ModuleID, sStatus, "UNTAX_BILLACCREDITPRINT", "CHR_ID", "a");

    StringBuffer sbfSql = new StringBuffer("select ");
    sbfSql.append("a.* from (");
    // count(*) over a constant order puts the total number of matching rows on every returned row
    // as CountNum, so the caller gets the total without a second query. row_number gives IndexNum
    // in the same order as the final sort.
    sbfSql.append(" select  count(*) over(order by 1) CountNum, row_number() over(order by billserial_no desc, create_date desc) IndexNum,set_year, chr_id, create_user,create_date,  latest_op_date,");
    sbfSql.append("\t latest_op_user,rg_code, billserial_no, printery_id, order_num, ");
    sbfSql.append("remark,");
    sbfSql.append("(select chr_code||'  '||chr_name from UnTax_BillPrintery b where b.chr_id=a.printery_id and rownum=1) printery, ");
    sbfSql.append("(select user_code||'  '||user_name from SYS_USER b where b.user_id=a.latest_op_user and rownum=1) maker_name, ");
    // The numeric flags are turned into display labels: is_deleted is relabelled by its value, and
    // checked shows the audited label only when isEnd is 1.
    sbfSql.append("  decode(is_deleted,1,'已删除','未删除') is_deleted, decode(isEnd,1,'已审核','未审核') checked ");
    sbfSql.append(" from UNTAX_BILLACCREDITPRINT a where nvl(is_deleted,0)=0 ");
    if (!sWhere.equals("")) {
      sbfSql.append(" and ").append(sWhere);
    }
    sbfSql.append(sWorkWhere);
    sbfSql.append("  order by   billserial_no  desc, create_date desc ");
    sbfSql.append(") a ").append(" where IndexNum>").append(iBgnNum)
      .append(" and IndexNum<=").append(iEnd);
    try
    {
      Log.debug(sbfSql.toString());
      rs = this.dao.findBySql(sbfSql.toString());
    } catch (Exception e) {
      Log.error(e.getMessage());
      throw e;
    }
    return rs;
  }

  /**
   * Condition, when present, is the main record's chr_id and is bound as a parameter. Without it,
   * params stays null and every non-deleted detail row is returned.
   */
  public List getBillAccreditPrintDetail(XMLData xmlWhere)
    throws Exception
  {
    List rs = null;
    String sWhere = "";
    // makedate is also returned as make_date, the key getDetailSql reads, so rows can be sent back
    // to Mod unchanged. billtype joins the bill name's code and name for display.
    String sSql = " select a.*, a.makedate as make_date,(select chr_code||'  '||chr_name from untax_billname b where b.chr_id=a.billtype_id and rownum=1) billtype  from UNTAX_BILLACCREDITPRINT_detail a where nvl(is_deleted,0)=0  ";

    Object[] params = null;
    if (xmlWhere.get("Condition") != null) {
      sWhere = xmlWhere.get("Condition").toString();

      sSql = sSql + " and main_id=?";
      params = new Object[]{sWhere};
    }
    try
    {
      Log.debug(sSql);
      rs = this.dao.findBySql(sSql, params);
    } catch (Exception e) {
      Log.error(e.getMessage());
      throw e;
    }
    return rs;
  }

  public XMLData getTask(XMLData MainData)
    throws Exception
  {
    String MoudleID = (String)MainData.get("ModuleID");

    return UnTaxWorkFlow.getTask(MoudleID);
  }

  /**
   * Returns "0" when the session's current region equals the configured untax_manage_rgcode, and
   * "1" for any other region.
   */
  public String getUniformFlag() throws Exception {
    String manage_rgcode = "";
    String rg_code = "";
    manage_rgcode = (String)SessionUtil.getParaMap().get("untax_manage_rgcode");
    rg_code = (String)SessionUtil.getParaMap().get("App_Curr_Region");
    if (rg_code.equals(manage_rgcode)) return "0";
    return "1";
  }
}
