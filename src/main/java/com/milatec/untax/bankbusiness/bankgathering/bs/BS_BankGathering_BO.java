/*
 * Serves the bank side of non-tax payment notices, working on untax_collection headers and their
 * untax_collectiondetail rows. It pages through the notices the session user may see and lists a
 * notice's items. It marks a notice as received, or records a payment directly, and can undo a
 * receipt. It also reloads a base-data table from exchanged records. Every method builds SQL text
 * and runs it through the GeneralDAO given to setDao, with session year, user, region and
 * parameters taken from SessionUtil. GlobalPara.getsocketMode() decides between mode "1", which
 * writes bankcheck_return rows, and mode "0", which can confirm the check in the same step as
 * receipt.
 */
package com.milatec.untax.bankbusiness.bankgathering.bs;

import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.bankbusiness.bankgathering.ibs.IBS_BankGathering;
import com.milatec.untax.util.BackgroundUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.GlobalPara;
import com.milatec.untax.util.UnTaxWorkFlow;

import gov.mof.exchange.exception.BaseDataExchangeException;
import gov.mof.exchange.util.ConstantsUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BS_BankGathering_BO implements IBS_BankGathering {

    /**
     * DAO used by every query and update here, so setDao must run before any other method is
     * called.
     */
    private GeneralDAO dao;

    public void setDao(GeneralDAO dao) {
        this.dao = dao;
    }

    /**
     * Doubles each single quote so the value stays inside a '...' SQL literal, e.g. O'Neil becomes
     * O''Neil; String.valueOf turns a null value into the text "null".
     */
    private static String sqlText(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * 缴款书分页查询
     *
     * @param xmlWhere
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public List getCollectionList(XMLData xmlWhere) throws Exception {
        // Paging defaults to page 1 with 50 rows when pageIndex or pageRows is absent; a
        // non-numeric value makes parseInt throw.
        String str_Sql = "";
        int iCurIndex = 1;
        int iRows = 50;
        String sWhere = "";
        if (xmlWhere.get("pageIndex") != null)
            iCurIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
        if (xmlWhere.get("pageRows") != null)
            iRows = Integer.parseInt(xmlWhere.get("pageRows").toString());
        if (xmlWhere.get("Condition") != null)
            sWhere = xmlWhere.get("Condition").toString();
        // Row window for the page, e.g. pageIndex 3 with pageRows 20 gives recno > 40 and recno <=
        // 60.
        int iBgnNum = iRows * (iCurIndex - 1);
        int iEndNum = iRows * iCurIndex;

        try {
            // The inner query numbers filtered rows with rownum and repeats the total match count
            // on every row as countnum, so the caller gets one page plus the overall size;
            // summoney sums the notice's detail charges. Only notices not erased, printed, with
            // bank_supply_flag 0 and in the session's set year are taken.
            str_Sql = "select * from (\n"
                    +
                    "select count(*) over(order by 1) countnum,rownum recno,c.chr_id,\n"
                    +
                    "       c.set_year,\n" +
                    "       c.rg_code,\n" +
                    "       c.create_user,\n" +
                    "       c.create_date,\n" +
                    "       c.lastest_op_user,\n" +
                    "       c.lastest_op_date,\n" +
                    "       c.billtype_id,\n" +
                    "       c.bill_no,\n" +
                    "       c.flow_bill_no,\n" +
                    "       c.en_id,\n" +
                    "       c.consign_en_id,\n" +
                    "       c.pm_id,\n" +
                    "       c.cheque_no,\n" +
                    "       c.payer,\n" +
                    "       c.payeraccount,\n" +
                    "       c.payerbank,\n" +
                    "       c.makedate,\n" +
                    "       c.receiverid,\n" +
                    "       c.receiver,\n" +
                    "       c.payerid,\n" +
                    "       c.checkearne,\n" +
                    "       c.receiveraccount,\n" +
                    "       c.receiverbank,\n" +
                    "       decode(c.isconsign,1,'true','false') isconsign,\n" +
                    "       c.printflag,\n" +
                    "       c.inputername,\n" +
                    "       decode(c.payflag,1,'true','false') payflag,\n" +
                    "       decode(c.returnflag,1,'true','false') returnflag,\n" +
                    "       decode(c.eraseflag,1,'true','false') eraseflag,\n" +
                    "       decode(c.lateflag,1,'true','false') lateflag,\n" +
                    "       c.remark,\n" + "       c.org_type,\n" +
                    "       c.incomestatus,\n" +
                    "       c.belong_org,\n" +
                    "       c.receivetype,\n" +
                    "       (select sum(chargemoney) from untax_collectiondetail where main_id=c.chr_id) summoney\n" +
                    "  from untax_collection c ,vw_untax_receiveraccount d where c.receiverid=d.chr_id and c.ERASEFLAG=0 and c.printflag=1 and bank_supply_flag=0 and c.set_year="
                    + SessionUtil.getUserInfoContext().getSetYear()
                    + "\n ";
            //金库账号权限
            str_Sql += "  and exists (select null from vw_untax_exc_banktoien e,untax_ienusermanage f where e.ien_id=f.ien_id and d.excbank_code=e.bank_code and f.user_id='"
                    + SessionUtil.getUserInfoContext().getUserID()
                    + "')\n";
            //税务机关权限
            str_Sql += ( "  and exists (select null from untax_ienusermanage where ien_id=c.en_id and user_id='"
                    + SessionUtil.getUserInfoContext().getUserID() + "')\n");
            // Only the key's presence is checked, so any value, even an empty one, limits the list
            // to late notices.
            if (xmlWhere.get("lateflag") != null) {
                str_Sql += " and c.lateflag=1";
            }
            // Exact-match filters are skipped when the key is missing or holds an empty string.
            if (xmlWhere.get("main_id") != null
                    && (!xmlWhere.get("main_id").equals(""))) {
                str_Sql += " and c.chr_id=" + "'" + sqlText(xmlWhere.get("main_id"))
                        + "'\n";
            }
            if (xmlWhere.get("billtype_id") != null
                    && (!xmlWhere.get("billtype_id").equals(""))) {
                str_Sql += " and c.billtype_id=" + "'"
                        + sqlText(xmlWhere.get("billtype_id")) + "'\n";
            }
            if (xmlWhere.get("inputername") != null
                    && (!xmlWhere.get("inputername").equals(""))) {
                // The value is wrapped in % so the name matches anywhere in the column.
                str_Sql += " and c.inputername like " + "'%"
                        + sqlText(xmlWhere.get("inputername")) + "%'\n";
            }
            if (xmlWhere.get("payer") != null
                    && (!xmlWhere.get("payer").equals(""))) {
                str_Sql += " and c.payer like " + "'%"
                        + sqlText(xmlWhere.get("payer")) + "%'\n";
            }

            // Keeps notices that have at least one bank_collectiondetail row with the given income
            // item.
            if (xmlWhere.get("incitemid") != null
                    && (!xmlWhere.get("incitemid").equals(""))) {
                str_Sql += " and exists(select null from bank_collectiondetail \n"
                        + " where main_id=c.chr_id and incitemid='"
                        + sqlText(xmlWhere.get("incitemid")) + "')\n";

            }
            // An exact bill_no takes precedence; the flow bill number range applies only when both
            // bgnbillno and endbillno keys exist, and each bound is added only when it is
            // non-empty.
            if (xmlWhere.get("bill_no") != null
                    && !xmlWhere.get("bill_no").equals("")) {
                str_Sql += " and c.bill_no=" + "'" + sqlText(xmlWhere.get("bill_no"))
                        + "'\n";
            } else {
                if (xmlWhere.get("bgnbillno") != null
                        && xmlWhere.get("endbillno") != null) {
                    if (!xmlWhere.get("bgnbillno").equals("")) {

                        // nvl maps a missing flow_bill_no to a very large number here and to 0 in
                        // the upper bound, so a row without one passes either bound on its own;
                        // both bounds are compared numerically through to_number.
                        str_Sql += " and to_number(nvl(flow_bill_no,999999999999999999))>=to_number('"
                                + sqlText(xmlWhere.get("bgnbillno").toString()) + "')\n";
                    }
                    if (!xmlWhere.get("endbillno").equals("")) {
                        str_Sql += " and to_number(nvl(flow_bill_no,0))<=to_number('"
                                + sqlText(xmlWhere.get("endbillno").toString()) + "')\n";
                    }
                }
            }
            // Both dates must be present; paydate is compared as text with an inclusive between.
            if (xmlWhere.get("bgndate") != null
                    && xmlWhere.get("enddate") != null) {
                str_Sql += " and c.paydate"
                        + " between "
                        + "'"
                        + sqlText(xmlWhere.get("bgndate").toString())
                        + "'"
                        + " and "
                        + "'"
                        + sqlText(xmlWhere.get("enddate").toString())
                        + "'"
                        + "\n";
            }
            // Status codes map to filters: 0 gives incomestatus 1, 1 gives 3, 2 gives 5 not yet
            // checked, 4 gives 5 already checked; any other number adds nothing.
            if (xmlWhere.get("StatusValue") != null) {
                switch (Integer.parseInt(xmlWhere.get("StatusValue").toString())) {
                    case 0://未经办
                        str_Sql += " "
                                + "and c.INCOMESTATUS=1  and bank_supply_flag=0 ";
                        break;
                    case 1:
                        str_Sql += " " + "and c.INCOMESTATUS=3 and bank_supply_flag=0";
                        break;
                    case 2://未核收
                        str_Sql += " "
                                + "and c.INCOMESTATUS=5 and bank_supply_flag=0 and check_flag=0";
                        break;
                    case 4://已核收
                        str_Sql += " " + "and c.INCOMESTATUS=5 and check_flag=1";
                }
            }
            // Condition is appended verbatim after "and", so it must be a complete SQL predicate.
            if (!sWhere.equals(""))
                str_Sql += " and " + sWhere;
            // Closes the derived table t and cuts out the requested page by recno.
            str_Sql += ") t where recno>" + String.valueOf(iBgnNum) + " and recno<="
                    + String.valueOf(iEndNum);
            return dao.findBySql(str_Sql);
        } catch (Exception e) {
            // Prints the stack trace and the SQL that failed, then rethrows so the caller still
            // sees the error.
            e.printStackTrace();
            System.out.println("sSql : " + str_Sql);
            throw e;
        }
    }

    /**
     * 缴款书明细查询
     *
     * @param id
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public List getDetailList(String id) throws Exception {
        String str_Sql = "";
        try {
            // Inner join with untax_item supplies each item's code and name; detail rows whose
            // item is absent or marked deleted are left out.
            str_Sql = "select cd.chr_id,\n"
                    +
                    "       cd.main_id,\n" +
                    "       cd.unititem_id,\n" +
                    "       cd.incitemid,\n" +
                    "       ui.chr_code incitemcode,\n" +
                    "       ui.chr_name incitemname,\n" +
                    "       cd.measure,\n" +
                    "       cd.chargenum,\n" +
                    "       cd.chargestandard,\n" +
                    "       cd.chargemoney\n" +
                    "  from untax_collectiondetail cd,\n" +
                    "       untax_item ui\n" +
                    " where cd.incitemid=ui.chr_id "
                    + "  and ui.is_deleted=0  "
                    + " and cd.main_id=" + "'" + sqlText(id) + "'";
            return dao.findBySql(str_Sql);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sSql : " + str_Sql);
            throw e;
        }
    }

    /**
     * 缴款书到账
     *
     * @param xmlFlag
     * @throws Exception
     */
    public void setCollectionFlag(XMLData xmlFlag) throws Exception {
        String sql = null;
        // main_id, gatherflag and enrol must all be present in xmlFlag, because each is read
        // without a null check.
        String guidMain = xmlFlag.get("main_id").toString();
        String gatherflag = xmlFlag.get("gatherflag").toString();
        //判断当前缴款书是否在有效期之内


        sql = "select * from untax_collection where chr_id='" + sqlText(guidMain) + "'";
        // Loads the notice first; an unknown id stops here with an exception before anything is
        // written.
        List data = dao.findBySql(sql);
        if (data != null && data.size() > 0) {
        } else {
            throw new Exception("当前缴款书信息不存在，请检查！");
        }

        XMLData gedata = (XMLData) data.get(0);
        //缴款书开具时间
        String nowDate = DateTimeUtils.getNowStrDate();
        // makedate is parsed with the pattern yyyy-MM-dd; DateFormat.parse(String) ignores any
        // text after the date part.
        String collectionDate = (String) gedata.get("makedate");

        //有效天数
        String validtime = (String) SessionUtil.getParaMap().get("untax_collection_validtime");

        int validDay = Integer.parseInt(validtime);

        Date date1 = new SimpleDateFormat("yyyy-MM-dd").parse(nowDate);
        Date date2 = new SimpleDateFormat("yyyy-MM-dd").parse(collectionDate);

        //防止过期 ,提示
        long day = ((date1.getTime() - date2.getTime()) / (24 * 3600 * 1000)) > 0 ?
                ((date1.getTime() - date2.getTime()) / (24 * 3600 * 1000))
                : ((date2.getTime() - date1.getTime()) / (24 * 3600 * 1000));

        if (day > validDay) {
            throw new Exception("当前缴款书已超过" + validtime + "天有效期，请检查！");
        }


        try {
            // In socket mode "1" a bankcheck_return row is written with today's date, the user's
            // bank code from getuserbankcode and the notice total; the insert runs only if the
            // bill type lookup returned a row.
            if (GlobalPara.getsocketMode().equals("1")) {
                //getsocketMode = 1 代表 使用socket与银行交互
                String main_id = xmlFlag.get("main_id").toString();
                sql = "select b.chr_code,(select sum(chargemoney) from untax_collectiondetail where main_id=u.chr_id) summoney from untax_collection u,untax_bk_billname b where u.billtype_id=b.chr_id and u.chr_id='" + sqlText(main_id) + "'";
                List codes = dao.findBySql(sql);
                XMLData codedata = new XMLData();
                if (codes.size() > 0)
                    codedata = (XMLData) codes.get(0);

                sql = "insert into bankcheck_return\n"
                        + "  (collect_id,   checkdate,bank_code,chargemoney,\n"
                        + "  t_chargemoney,rg_code,\n"
                        + "  bill_no, billtype_code)\n"
                        + "values \n"
                        + "  ('" + sqlText(main_id) + "',\n"
                        + "  '" + DateTimeUtils.getNowStrDate() + "','" + getuserbankcode() + "','" + codedata.get("summoney") + "',\n"
                        + "  0,'" + SessionUtil.getUserInfoContext().getCurrRegion() + "',\n"
                        + "  '" + sqlText(xmlFlag.get("bill_no").toString()) + "',\n"
                        + "  '" + String.valueOf(codedata.get("chr_code")) + "')";
                if (codes.size() > 0) dao.executeBySql(sql);
            }
            // The SET list is assembled piece by piece; every optional fragment ends with a comma
            // so the fixed lastest_op and gather_user columns can close it.
            sql = "update untax_collection\n" + "   set ";
            // flagfield names the column to set and is inserted as written; only flagvalue is
            // quoted.
            if (xmlFlag.get("flagfield") != null) {
                sql += xmlFlag.get("flagfield").toString() + " = '"
                        + sqlText(xmlFlag.get("flagvalue").toString()) + "',\n";
            }
            // The date column gets today's date when flagvalue is "1" and an empty string for any
            // other value; it is skipped when flagvalue is missing.
            if (xmlFlag.get("flagfielddate") != null) {
                if (xmlFlag.get("flagvalue") != null) {
                    sql += xmlFlag.get("flagfielddate").toString() + " = '"
                            + ((xmlFlag.get("flagvalue").toString().equals("1")) ? DateTimeUtils.getNowStrDate()
                            : "") + "',\n";
                }
                // For paydate the bank entry and accounting dates are also set to today, and
                // is_otherplace and is_handwork are cleared.
                if (xmlFlag.get("flagfielddate").equals("paydate")) {
                    sql += "       bank_indate='" + DateTimeUtils.getNowStrDate() + "', \n" +
                            "       bank_accdate='" + DateTimeUtils.getNowStrDate() + "', \n" +
                            "       is_otherplace=0,is_handwork=0,";
                }
            }
            // enrol "3" stores incomestatus 3; any other value stores 5, and in mode "0" with
            // gatherflag "1" also marks the notice as collected and checked by the current user.
            if (xmlFlag.get("enrol").equals("3")) {
                sql += "incomestatus='" + sqlText(xmlFlag.get("enrol").toString())
                        + "',";
            } else {
                sql += "incomestatus=5,";

                //单机模式到账时同时核收
                if (GlobalPara.getsocketMode().equals("0")) {
                    if (gatherflag.equals("1")) {
                        sql += "is_get=1,check_flag=1,checkdate='"
                                + DateTimeUtils.getNowStrDate()
                                + "',gather_confirm_user='"
                                + SessionUtil.getUserInfoContext().getUserID()
                                + "',";
                    }
                }
            }
            if (xmlFlag.get("pm_id") != null) {
                sql += "pm_id = '" + sqlText(xmlFlag.get("pm_id").toString()) + "',\n";
            }
            if (xmlFlag.get("cheque_no") != null) {
                sql += "cheque_no = '" + sqlText(xmlFlag.get("cheque_no").toString())
                        + "',\n";
            }
            // Stamps the last operation time and user, and records the current user as gather_user
            // on every call.
            sql += " lastest_op_date='" + DateTimeUtils.getNowStrTime()
                    + "',lastest_op_user='"
                    + SessionUtil.getUserInfoContext().getUserID()
                    + "',";
            sql += " gather_user='" + SessionUtil.getUserInfoContext().getUserID()
                    + "'";
            sql += "  where chr_id='" + sqlText(guidMain) + "'";
            dao.executeBySql(sql);

            // Mirrors the header's check_flag onto all detail rows, only in mode "0" when
            // gatherflag is "1".
            if (GlobalPara.getsocketMode().equals("0")) {
                if (gatherflag.equals("1")) {
                    sql = " update untax_collectiondetail set check_flag=1 where main_id='" + sqlText(guidMain) + "' ";
                    dao.executeBySql(sql);
                }
            }    //核收

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sSql : " + sql);
            throw e;
        }
    }

    /**
     * Passes the ModuleID from the request to UnTaxWorkFlow.getTask and returns its result
     * unchanged.
     */
    @SuppressWarnings("rawtypes")
    public XMLData getTask(XMLData xmlDb) throws Exception {
        return UnTaxWorkFlow.getTask((String) xmlDb.get("ModuleID"));
    }

    /**
     * 清空目标表后按记录逐条插入
     *
     * @param tablename
     * @param recordLst
     * @param fieldsLst
     */
    public void DownBaseData(String tablename, List recordLst, List fieldsLst) throws Exception {
        // A null record list returns at once and leaves the table untouched.
        if (recordLst == null) {
            return;
        }
        List keyFields = new ArrayList();
        Iterator fieldsIt = fieldsLst.iterator();
        while (fieldsIt.hasNext()) {
            Map fieldMap = (Map) fieldsIt.next();
            // A field counts as a key when its ATT_IS_PK attribute reads "1"; with no key field
            // the exception is thrown before the table is cleared.
            Object keyObj = fieldMap.get(ConstantsUtil.ATT_IS_PK);
            if (keyObj != null && ("1").equals(keyObj.toString())) {
                keyFields.add(fieldMap.get(ConstantsUtil.ATT_FIELD_NAME));
            }
        }

        if (keyFields.isEmpty()) {
            throw new BaseDataExchangeException("表主键字段未定义！");
        }
        Iterator recordIt = recordLst.iterator();
        try {
            // Deletes every row of the table, then inserts each record in list order through
            // getWriteSql.
            String sqldel = " delete from " + tablename + " ";
            dao.executeBySql(sqldel);
            while (recordIt.hasNext()) {
                Map recordMap = (Map) recordIt.next();
                String strSql = "";
                strSql = getWriteSql(tablename, fieldsLst, recordMap, "insert");

                System.out.println(strSql);
                dao.executeBySql(strSql);
            }
        } catch (Exception err) {
            System.out.println(err.toString());
            throw err;
        }
    }

    /**
     * Builds one INSERT or UPDATE statement from the field metadata list and a record map keyed by
     * field name; any type other than "insert", in any letter case, builds an UPDATE.
     */
    private String getWriteSql(String tableName, List fieldLst, Map recordMap, String type) {
        StringBuffer ret = new StringBuffer();
        String fieldName = "";
        String fieldType = "";
        if (type.equalsIgnoreCase("insert")) {
            StringBuffer sField = new StringBuffer();
            StringBuffer sValue = new StringBuffer();
            sField.append(" (");
            sValue.append(" (");
            // Columns follow the order of fieldLst, and every non-null value is written as a
            // quoted string whatever its exchange type; a null or absent value becomes SQL null.
            // Fields A and B with record {A: x} give insert into T (A,B) values ('x',null).
            for (int i = 0; i < fieldLst.size(); i++) {
                Map fieldMap = (Map) fieldLst.get(i);
                fieldName = (String) fieldMap.get(ConstantsUtil.ATT_FIELD_NAME);
                fieldType = (String) fieldMap.get(ConstantsUtil.ATT_EXCHANGE_TYPE);
                if (fieldType == null) {
                    fieldType = "VARCHAR2";
                }
                //暂不考虑数字类型、日期类型都按字符类型处理
                sField.append(fieldName);
                sField.append(",");
                Object fieldValue = recordMap.get(fieldName);
                sValue.append(fieldValue == null ? "null" : "'" + sqlText(fieldValue) + "'");
                sValue.append(",");
            }
            // Turns the trailing comma of each list into the closing parenthesis, so fieldLst is
            // expected to hold at least one field.
            sField.replace(sField.length() - 1, sField.length(), ")");
            sValue.replace(sValue.length() - 1, sValue.length(), ")");

            ret = new StringBuffer();
            ret.append("insert into ");
            ret.append(tableName);
            ret.append(sField);
            ret.append(" values");
            ret.append(sValue);
        } else {
            ret.append("update ");
            ret.append(tableName);
            ret.append(" set ");
            String strCondition = "";
            String isPrimaryKey = "";
            StringBuffer sField = new StringBuffer();
            boolean bMultikey = false;

            for (int i = 0; i < fieldLst.size() - 1; i++) {
                Map fieldMap = (Map) fieldLst.get(i);
                fieldName = (String) fieldMap.get(ConstantsUtil.ATT_FIELD_NAME);
                isPrimaryKey = (String) fieldMap.get(ConstantsUtil.ATT_IS_PK);
                // Key fields go into the WHERE condition and the others into SET; bMultikey places
                // a comma before every SET pair after the first.
                if ("1".equals(isPrimaryKey)) {
                    strCondition += " and " + fieldName + "='" + sqlText(recordMap.get(fieldName)) + "'";
                } else {
                    if (bMultikey)
                        sField.append(",");
                    sField.append(fieldName);
                    sField.append("='");
                    sField.append(sqlText(recordMap.get(fieldName)));
                    sField.append("'");
                    bMultikey = true;
                }
            }
            ret.append(sField.toString());
            // where (1=1) lets each key condition be appended with a leading " and ".
            ret.append(" where (1=1)" + strCondition);
        }
        return ret.toString();
    }

    public String getAllVerify_No(XMLData xmltmp) throws Exception {
        String sql = null;
        String fullCheckCode = "";
        String guidMain = xmltmp.get("main_id").toString();
        String bill_no = xmltmp.get("bill_no").toString();
        try {
            // Delegates to BackgroundUtil.getFullCheckCode with the notice id and bill number;
            // both keys must be present in xmltmp.
            fullCheckCode = BackgroundUtil.getFullCheckCode(dao, guidMain, bill_no);
            return fullCheckCode;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sSql : " + sql);
            throw e;
        }
    }

    /**
     * 根据动作代码和模块ID查询按钮ID
     *
     * @param sCode
     * @param sModuleID
     * @return
     */
    public String getButtonIDByCodeAndMID(String sCode, String sModuleID) {
        String buttonId = "";
        // Joins sys_button to sys_action on action_id and returns the first row's button_id, or an
        // empty string when nothing matches.
        String sSql =
                "select a.button_id as exp1 from sys_button  a ,sys_action b where a.module_id='"
                        + sqlText(sModuleID)
                        + "' and a.action_id=b.action_id and b.action_code='"
                        + sqlText(sCode)
                        + "'";
        List buttonList = dao.findBySql(sSql);
        if (buttonList != null && buttonList.size() > 0
                && ((XMLData) buttonList.get(0)).get("exp1") != null) {
            buttonId = ((XMLData) buttonList.get(0)).get("exp1").toString();
        }
        return buttonId;
    }

    /**
     * Returns a single row from dual that echoes busitype as OPERA_CODE and info_flag as
     * INFO_FLAG; KEY_ID1 carries chr_id only when info_flag is "2", and the other key and remark
     * columns are empty.
     */
    public List BankSendToUntax_Erase(XMLData xmlWhere) throws Exception {
        String sbusitype = "";
        String skey = "";
        String sinfo_flag = "";
        if (xmlWhere.get("busitype") != null) {
            sbusitype = xmlWhere.get("busitype").toString();
        }
        if (xmlWhere.get("info_flag") != null) {
            sinfo_flag = xmlWhere.get("info_flag").toString();
        }
        if (sinfo_flag.equals("2") && xmlWhere.get("chr_id") != null) {
            skey = xmlWhere.get("chr_id").toString();
        }
        try {
            String sql = " select '" + sqlText(sbusitype) + "' OPERA_CODE,'"
                    + sqlText(skey) + "' KEY_ID1, '' KEY_ID2, '' KEY_ID3, "
                    + " '' KEY_ID4, '' KEY_ID5, '" +
                    sqlText(sinfo_flag) + "' INFO_FLAG, '' REMARK from dual ";
            List result = dao.findBySql(sql);
            if (result.size() <= 0) return null;
            else return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取银行代码
     *
     * @return bank_code
     */
    public String getBankCode() {
        // Reads BANK_CODE from the session parameter map; the result is null when the parameter is
        // absent.
        String bank_code = "";
        bank_code = (String) SessionUtil.getParaMap()
                .get("BANK_CODE");
        return bank_code;
    }

    /**
     * Undoes a receipt recorded by setCollectionFlag or addGathering; chr_id must be present.
     */
    public void eraseCollectionFlag(XMLData xmlFlag) throws Exception {
        String sSql = null;
        String sGuidMain = xmlFlag.get("chr_id").toString();
        List rs;


        try {
            sSql = "select * from untax_collection where chr_id='"
                    + sqlText(sGuidMain) + "'";
            rs = dao.findBySql(sSql);
            if (rs == null || rs.size() == 0) {
                throw new Exception("内部数据错误，没有找到相关单据！");
            } else {
                // A notice whose checkearne is "1" cannot be reset and raises an exception before
                // any update.
                if (((XMLData) rs.get(0)).get("checkearne").toString().equals("1")) {
                    throw new Exception("当前缴款单据已经核收，您不可以修改");
                }
            }
            sSql = "update untax_collection\n" + "   set ";

            // Clears the pay, check and bank dates and the payment and check flags and returns
            // incomestatus to 1, while is_get is set to 1.
            sSql += " is_get=1,check_flag=0,checkdate='',";
            sSql += " bank_indate='',payflag=0,paydate='',bank_accdate='',incomestatus=1,lastest_op_date='" +
                    DateTimeUtils.getNowStrTime() + "',lastest_op_user='" +
                    SessionUtil.getUserInfoContext().getUserID() + "' ";
            sSql += " where chr_id='" + sqlText(sGuidMain) + "'";
            dao.executeBySql(sSql);

            // In socket mode "1" the bankcheck_return row written at receipt for this notice is
            // removed as well.
            if (GlobalPara.getsocketMode().equals("1")) {
                sSql = "delete from bankcheck_return where collect_id='" + sqlText(sGuidMain) + "'";
                dao.executeBySql(sSql);
            }

            // Detail check flags are cleared in every mode, matching the reset header.
            sSql = " update untax_collectiondetail set check_flag=0 where main_id='" + sqlText(sGuidMain) + "' ";
            dao.executeBySql(sSql);      //核收
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sSql : " + sSql);
            throw e;
        }
    }

    public String getusercode() throws Exception {
        String sSql = "";
        String user_code = "";
        List rs = null;

        try {
            // Returns the user_code of the session user, or an empty string when sys_usermanage
            // has no row for that user.
            sSql = " select user_code from sys_usermanage where user_id='" +
                    SessionUtil.getUserInfoContext().getUserID() + "' ";
            rs = dao.findBySql(sSql);
            if (rs != null && rs.size() > 0) {
                user_code = ((HashMap) rs.get(0)).get("user_code").toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return user_code;
    }

    public void InsertInfoInformDispose(List list) throws Exception {

    }

    //收款
    public void addGathering(XMLData xmlTmp) throws Exception {
        // Records a payment as received today: payflag 1, incomestatus 5, is_get 1, the payment
        // and bank dates set to today and the current user as gather_user; gatherflag must be
        // present.
        String sSql = null;
        String chr_id = "";
        String sys_date = "";

        chr_id = xmlTmp.get("chr_id").toString();
        sys_date = DateTimeUtils.getNowStrDate();
        try {
            sSql = " update untax_collection a set  a.PAYFLAG=1, a.INCOMESTATUS=5, is_get=1,";
            // gatherflag "1" also confirms the check on the header with today's date.
            if (xmlTmp.get("gatherflag").equals("1"))//核收
            {
                sSql += " a.check_flag=1,"
                        + " a.checkdate='" + sys_date + "', ";
            }
            sSql += " PAYDATE='" + sys_date + "', "
                    + " gather_user='" + SessionUtil.getUserInfoContext().getUserID() + "',"
                    + " bank_indate='" + sys_date + "', "
                    + " bank_accdate='" + sys_date + "' "
                    + " where chr_id='" + sqlText(chr_id) + "' ";
            Log.debug(sSql);
            dao.executeBySql(sSql);
            // With gatherflag "1" the statement is replaced by one that marks every detail row of
            // the notice as checked.
            if (xmlTmp.get("gatherflag").equals("1"))//核收
            {
                sSql = " update untax_collectiondetail set check_flag=1 where main_id='" + sqlText(chr_id) + "' ";
            }
            dao.executeBySql(sSql);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sSQL : " + sSql);
            throw e;
        }
    }

    public String getuserbankcode() {
        String sSql = "";
        String user_code = "";
        List rs = null;

        try {
        	// Takes the bank_code of the first treasury bank row linked to any collection unit of
        	// the session user; an empty string is returned when there is none.
        	sSql=" select e.* from vw_untax_exc_banktoien e,untax_ienusermanage f where e.ien_id=f.ien_id "
                +" and f.user_id='"+ SessionUtil.getUserInfoContext().getUserID()+"'\n";

            rs = dao.findBySql(sSql);
            if (rs != null && rs.size() > 0) {
                user_code = ((HashMap) rs.get(0)).get("bank_code").toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are wrapped in RuntimeException, so callers such as setCollectionFlag do
            // not need to declare a checked exception for this lookup.
            throw new RuntimeException(e);
        }
        return user_code;
    }
}
