/*
 * Answers lookups and rule checks for fee-collection records by building SQL text and running it
 * through the injected GeneralDAO. It also rewrites a collection record when a printed bill is
 * erased and reprinted under new numbers. Call setDao before any other method, because every query
 * goes through that DAO. Most queries take the current user, org or year from SessionUtil, and
 * many caller-supplied values are escaped with sqlLiteral before they go inside quotes. The
 * organisation rows are cached in dbOrg on first use. Printing, bill closing and a few getters are
 * passed to a lazily built BS_Collection_BO that shares the same DAO.
 */
package com.milatec.untax.collection.offbs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.collection.bs.BS_Collection_BO;
import com.milatec.untax.collection.ibs.IBS_Collection;
import com.milatec.untax.util.BackgroundUtil;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.StringUtil;
import com.milatec.untax.util.Util;

import java.util.List;
import java.util.Vector;

/**
 * 名称：非银行模式下账务类
 */
public class Off_BS_Collection_BO implements IBS_Collection {

    /**
     * Shared by every query in this class and handed on to the delegate built in online(); it
     * stays null until setDao is called.
     */
    private GeneralDAO dao;

    /**
     * 设置DAO
     *
     * @param dao
     */
    public void setDao(GeneralDAO dao) {
        // Set this before the first call to online(), because the delegate takes its DAO from this
        // field only once, when it is created.
        this.dao = dao;
    }

    /**
     * 转义SQL字符串常量中的单引号
     *
     * @param value
     * @return
     */
    private static String sqlLiteral(Object value) {
        // Doubles each single quote so the value can sit inside a quoted SQL string constant, for
        // example O'Brien becomes O''Brien; a null value returns null.
        return value == null ? null : value.toString().replace("'", "''");
    }

    /**
     * Organisation rows for the session user, filled by init() on first use and then reused for
     * the life of this object.
     */
    private List dbOrg = null;

    /**
     * 初始化用户信息
     *
     */
    public void init() {
        // Looks up the element rows for the session's org code and belong org; both
        // getEnterpriseCode and getEnterpriseName read only the first row of the result.
        dbOrg = BackgroundUtil.getElementValue(dao, SessionUtil.getUserInfoContext().getOrgCode(),
                SessionUtil.getUserInfoContext().getBelongOrg());
    }

    /**
     * 获取单位代码
     *
     * @return
     */
    public String getEnterpriseCode() {
        // Lazy fill: the first call to either enterprise getter runs init(), and later calls reuse
        // the cached list.
        if (dbOrg == null) {
            init();
        }
        // An empty lookup yields an empty string instead of an exception.
        if (dbOrg.size() > 0) {
            return (String) ((XMLData) dbOrg.get(0)).get("chr_code");
        } else {
            return "";
        }
    }

    /**
     * 获取单位名称
     *
     * @return
     */
    public String getEnterpriseName() {
        if (dbOrg == null) {
            init();
        }
        if (dbOrg.size() > 0) {
            return (String) ((XMLData) dbOrg.get(0)).get("chr_name");
        } else {
            return "";
        }
    }

    /**
     * 获取单位ID编码
     *
     * @return
     */
    public String getOrgCode() {
        return SessionUtil.getUserInfoContext().getOrgCode();
    }

    /**
     * 获取计量单位
     *
     * @return
     * @throws Exception
     */
    public Vector getMeasure() throws Exception {
        // Collects the chr_name of every UNIT element row in query order; a null list from the
        // lookup gives an empty Vector.
        Vector v_Return = new Vector();
        List lstDb;
        try {
            lstDb = BackgroundUtil.getElementValue(dao, "UNIT");
            for (int i = 0; lstDb != null && i < lstDb.size(); i++) {
                v_Return.add(((XMLData) lstDb.get(i)).get("chr_name").toString());
            }
            return v_Return;
        } catch (Exception e) {
            // The error is logged and then rethrown, so callers still see the failure.
            Log.error(e.getMessage());
            throw e;
        }
    }

    /**
     * 获取单位信息
     *
     * @param guid
     * @return
     */
    public XMLData getEnterPriseInfo(String guid) {
        // Precondition: the IEN lookup must return at least one row for guid, because get(0) on an
        // empty list throws.
        return (XMLData) BackgroundUtil.getElementValue(dao, "IEN", guid).get(0);
    }

    /**
     * 检查单位委托关系
     *
     * @param user_id
     * @param en_id
     * @param consign_en_id
     * @param billtype_id
     * @param receiver_id
     * @throws Exception
     */
    public void CheckDealRelation(String user_id, String en_id, String consign_en_id, String billtype_id,
                                  String receiver_id, String[] item_ids) throws Exception {
        // The item ids are joined with commas here and turned into an SQL IN list below.
        String item_id = StringUtil.combineStringArray(item_ids, ",");
        List lstUnitItem;
        List lstTemp;
        // The comma-separated ids are escaped first and then each comma becomes ',' so, for
        // example, A,B turns into in ('A','B'). Only active end-level unit items of the consigning
        // unit whose begin/end window contains the current time are matched.
        String sql = "select chr_id from untax_unit_item \n" +
                " where ien_id='" + sqlLiteral(consign_en_id) + "' and item_id in ('" + sqlLiteral(item_id).replace(",", "','") + "')" +
                " and isend=1 and is_deleted=0 and enabled=1 \n" +
                " and '" + DateTimeUtils.getNowStrTime() + "' between begin_time and end_time";

        lstUnitItem = dao.findBySql(sql);
        // No matching unit item at all means the chosen items are not tied to the chosen
        // collecting unit, so the check fails at once.
        if (lstUnitItem == null || lstUnitItem.size() <= 0) {
            throw new Exception("列表内明细项目与选定的执收单位没有关联，请确认！");
        } else {
            XMLData xmlResult = null;
            // Each matched unit item must pass every check below; the first failure throws, so
            // later rows are not checked.
            for (int i = 0; i < lstUnitItem.size(); i++) {
                xmlResult = (XMLData) lstUnitItem.get(i);
                // When the bill's unit differs from the consigning unit, that unit must hold an
                // accreditation on the unit item. When they are the same, the session user must be
                // linked to it instead. en_id must not be null.
                if (!(en_id.equals(consign_en_id))) {
                    sql = "select null from untax_unititem_accredit \n" +
                            " where main_id='" + Util.UIValueToDBValue(xmlResult.get("chr_id"), "-1") + "'\n" +
                            " and unit_id='" + sqlLiteral(en_id) + "'";

                    List lstTemp1 = dao.findBySql(sql);
                    if (lstTemp1 == null || lstTemp1.size() == 0) {
                        throw new Exception("当前缴款书单位委托关系不对,请检查！");
                    }
                } else {
                    sql = "select null from untax_unititem_userinfo \n" +
                            " where main_id='" + Util.UIValueToDBValue(xmlResult.get("chr_id"), "-1") + "'\n" +
                            " and user_id='" + SessionUtil.getUserInfoContext().getUserID() + "'";
                    lstTemp = dao.findBySql(sql);
                    if (lstTemp == null || lstTemp.size() == 0) {
                        throw new Exception("当前缴款书单位项目关联的操作用户不对,请检查！");
                    }
                }
                // Every unit item, whether consigned or not, must also allow the requested bill
                // form.
                sql = "select null from untax_unititem_billform \n" +
                        " where main_id='" + Util.UIValueToDBValue(xmlResult.get("chr_id"), "-1") + "'\n" +
                        " and billtype_id='" + sqlLiteral(billtype_id) + "'";

                lstTemp = dao.findBySql(sql);
                if (lstTemp == null || lstTemp.size() == 0) {
                    throw new Exception("当前缴款书单位项目关联的票据样式不对,请检查！");
                }
                // The collecting bank account passed as receiver_id must be bound to the same unit
                // item.
                sql = "select null from untax_unititem_bank a\n" +
                        " where main_id='" + Util.UIValueToDBValue(xmlResult.get("chr_id"), "-1") + "'\n" +
                        " and account_id='" + sqlLiteral(receiver_id) + "'";

                lstTemp = dao.findBySql(sql);
                if (lstTemp == null || lstTemp.size() == 0) {
                    throw new Exception("当前缴款书单位项目关联的征收银行不对,请检查！");
                }
            }
        }
    }

    /**
     * 根据SQL获取数据集
     *
     * @param sql
     * @return
     */
    public List getSqlValue(String sql) {
        try {
            // Any exception is printed and turned into null, so callers cannot tell a failed query
            // from one that found nothing.
            return dao.findBySql(sql);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 根据SQL获取单行数据
     *
     * @param sql
     * @return
     */
    public XMLData getDefaultSqlValue(String sql) {
        try {
            // Returns only the first row. An empty result or an error both give null.
            List lstDb = dao.findBySql(sql);
            if (lstDb == null || lstDb.size() <= 0) {
                return null;
            } else {
                return (XMLData) lstDb.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获得默认缴款单位
     *
     * @return
     */
    public XMLData getDefaultUserEnterprise() {
        String sql = "";
        List lstDb;
        try {
            //第一步获得可征收单位列表
            sql = "select ien_id from untax_unit_item \n" +
                    " where ien_id in (select ien_id from untax_ienusermanage \n" +
                    " where user_id='" + SessionUtil.getUserInfoContext().getUserID() + "'" +
                    " and isend=1 and is_deleted=0 and enabled=1) \n" +
                    " and chr_id in (\n" +
                    "select main_id from untax_unititem_userinfo\n" +
                    " where user_id='" + SessionUtil.getUserInfoContext().getUserID() + "'\n" +
                    ")";

            // Returns enterprises that the user manages (active, end-level management rows) and
            // that also have a unit item linked to the same user.
            lstDb = dao.findBySql(sql);

            List lstTemp = null;
            // If the query returns null, the loop throws and the catch below returns null.
            for (int i = 0; i < lstDb.size(); i++) {
                String s_IEN_ID = Util.UIValueToDBValue(((XMLData) lstDb.get(i)).get("ien_id"), "");
                sql = "select chr_code,chr_name from ele_income_enterprise \n" +
                        "where chr_id='" + s_IEN_ID + "'" +
                        " and is_deleted=0 and is_leaf=1";
                lstTemp = dao.findBySql(sql);
                // Only an enterprise with exactly one non-deleted leaf row counts; the first such
                // enterprise in query order is returned.
                if (lstTemp.size() == 1) {
                    XMLData xml_List = (XMLData) lstTemp.get(0);
                    // The enterprise row has no id column, so the id from the first query is added
                    // to it before it is returned.
                    xml_List.put("chr_id", s_IEN_ID);
                    return xml_List;
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取可征收单位
     *
     * @param is_consign
     * @return
     */
    public String getCollectEnterpriseSql(boolean is_consign) {
        is_consign = true; //是否可执行委托
        // Selects the enterprise ids that the session user manages.
        String sPurview = "select ien_id from untax_ienusermanage \n" +
                " where user_id='" + SessionUtil.getUserInfoContext().getUserID() + "'\n";

        if (!is_consign) {   //如果不允许委托,则合并执收单位项目记录
            sPurview = sPurview + " union \n" +
                    "select ien_id from untax_unit_item \n" +
                    " where isend=1 and is_deleted=0 and enabled=1 \n" +
                    " and chr_id in (\n" +
                    "select main_id from untax_unititem_userinfo\n" +
                    " where user_id='" + SessionUtil.getUserInfoContext().getUserID() + "'\n" +
                    ")";
        }
        // Builds a WHERE fragment that starts with and, for appending to a query on enterprises.
        // It admits the permitted ids plus their direct parents; for example, if the user manages
        // E2 whose parent_id is E1, both E2 and E1 pass.
        String sWhere = " and is_deleted=0 and chr_id in (" + sPurview + " union  \n" +
                "select parent_id from ELE_INCOME_ENTERPRISE where is_deleted=0 and chr_id in (" +
                sPurview + "))";
        return sWhere;
    }

    /**
     * 获得可征收的委托单位Sql语句
     *
     * @param IEN_ID
     * @return
     */
    public String getCollectConsignEnterpriseSql(String IEN_ID) {
        // Selects the enterprises owning active end-level unit items that have been accredited to
        // IEN_ID.
        String sPurview = "select ien_id from untax_unit_item \n" +
                " where isend=1 and is_deleted=0 and enabled=1 \n" +
                " and chr_id in (\n" +
                "select main_id from untax_unititem_accredit\n" +
                " where unit_id='" + sqlLiteral(IEN_ID) + "'\n" +
                ")";
        // Uses the same fragment shape as getCollectEnterpriseSql: the accredited enterprises plus
        // their direct parents, filtered on is_deleted=0.
        String sWhere = " and is_deleted=0 and chr_id in (" + sPurview + " union  \n" +
                "select parent_id from ELE_INCOME_ENTERPRISE where is_deleted=0 and chr_id in (" +
                sPurview + "))";

        return sWhere;
    }

    /**
     * 获取票据信息
     *
     * @param guid
     * @return
     */
    public XMLData getBillTypeInfo(String guid) {
        // Adds a computed bill_totallen column: a bill_length of 8 and a verify_length of 4 give
        // 12.
        String sql = "select t.*,t.bill_length+t.verify_length bill_totallen \n" +
                " from untax_billname t where chr_id='" + sqlLiteral(guid) + "'";

        try {
            List lstDb = dao.findBySql(sql);
            if (lstDb == null || lstDb.size() <= 0) {
                return null;
            } else {
                return (XMLData) lstDb.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取项目信息
     *
     * @param ien_id
     * @param incitem_id
     * @return
     */
    public XMLData getIncItemInfo(String ien_id, String incitem_id) {
        // Takes the first enabled, non-deleted unit item row for this enterprise and item, with
        // the item's id renamed to unititem_id.
        String sql = "select chr_id unititem_id,uplimit,lowlimit,feestandardtype \n" +
                " from untax_unit_item where ien_id='" + sqlLiteral(ien_id) + "'\n" +
                " and item_id='" + sqlLiteral(incitem_id) + "' and enabled=1 and is_deleted=0";

        List lstDb = null;
        try {
            lstDb = dao.findBySql(sql);
            if (lstDb == null || lstDb.size() <= 0) {
                return null;
            } else {
                XMLData xmlResult = (XMLData) lstDb.get(0);
                // The measure comes from the item itself, not the unit item, so a second query
                // fetches it and merges it into the first row.
                sql = "select measure from untax_item where chr_id='" + sqlLiteral(incitem_id) + "'";
                lstDb = dao.findBySql(sql);
                if (lstDb == null || lstDb.size() <= 0) {
                    return null;
                } else {
                    // If either query finds nothing, or an error occurs, the method returns null
                    // rather than a partial row.
                    xmlResult.put("measure", ((XMLData) lstDb.get(0)).get("measure"));
                    return xmlResult;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 检查报表是否存在
     *
     * @param report_id
     * @return
     */
    public boolean CheckReportExists(String report_id) throws Exception {
        String sql;
        try {
            // A report counts as existing only if it has at least one row with enable=1. Query
            // errors are printed and rethrown.
            sql = " select * from reportcy_manager \n" +
                    " where report_id='" + sqlLiteral(report_id) + "' and enable=1";
            List lstDb = dao.findBySql(sql);
            if (lstDb == null || lstDb.size() <= 0) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 获取当前单位是否为项目关联的操作用户的上属单位
     *
     * @param ien_id
     * @return
     */
    public boolean CheckEnIsUnitItemUserEn(String ien_id) {
        String sql;
        try {
            // True when the session user is linked to at least one active end-level unit item of
            // this enterprise. A query error gives false.
            sql = "select 1 from untax_unititem_userinfo\n" +
                    " where user_id='" + SessionUtil.getUserInfoContext().getUserID() + "'\n" +
                    " and main_id in (select chr_id from untax_unit_item \n" +
                    " where isend=1 and is_deleted=0 and enabled=1 and ien_id='" + sqlLiteral(ien_id) + "')";
            List lstDb = dao.findBySql(sql);
            if (lstDb == null || lstDb.size() <= 0) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 根据用户ID获取区划代码
     */
    public String getRgcodeByUserID(String userID) throws Exception {
        String str_rgcode = "";
        int i = 0;
        String rgcode_sql = "";

        try {
            String str_userid = SessionUtil.getUserInfoContext().getUserID();
            // A null argument falls back to the session user's id.
            if (userID != null) {
                str_userid = userID;
            }

            // This query string is also written to standard output.
            rgcode_sql = "select rg_code1 from rg_user where chr_id='" + sqlLiteral(str_userid) + "'";
            System.out.println("rgcode_sql -> " + rgcode_sql);

            List list_sel = dao.findBySql(rgcode_sql);
            if (list_sel == null || list_sel.size() <= 0) {
                return str_rgcode;
            }

            XMLData xmldata_sel;
            // The loop returns on its first pass, so only rg_code1 of the first row is used.
            for (; i < list_sel.size(); i++) {
                xmldata_sel = (XMLData) list_sel.get(i);
                str_rgcode = xmldata_sel.get("rg_code1").toString();
                return str_rgcode;
            }
        } catch (RuntimeException e) {
            // A runtime failure, including a null rg_code1 on toString, yields the empty string.
            System.out.println("getRgcodeByUserID() : " + e.toString());
            return str_rgcode;
        }

        return str_rgcode;
    }

    /**
     * 判断指定单位下的指定明细项目内是否已经使用了该票据样式
     *
     * @param data
     * @return
     */
    public boolean isBillFormUsed(XMLData data) throws Exception {
        if (null == data) return false;
        // Here data's chr_id is taken as the unit item id. The result is true when any collection
        // using this billtype_id has a detail on that unit item. chr_id must not be null.
        String sql = "select 1  from untax_collection c, untax_collectiondetail d" +
                " where c.chr_id = d.main_id and d.unititem_id ='" + sqlLiteral(data.get("chr_id").toString()) + "'" +
                " and c.billtype_id = '" + sqlLiteral(data.get("billtype_id")) + "'";
        try {
            List list = dao.findBySql(sql);
            if (null == list || list.size() <= 0) return false;

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return true;
    }


    /**
     * 判断指定单位下的指定明细项目内是否已经使用了该委托
     *
     * @param data
     * @return
     */
    public boolean isAccreditUsed(XMLData data) throws Exception {
        if (null == data) return false;
        // True when a consigned collection (isconsign='1') whose consign_en_id equals unit_id has
        // a detail on the unit item in chr_id. Both keys must be present in data.
        String sql = "select *  from untax_collection c, untax_collectiondetail d" +
                " where c.chr_id = d.main_id and d.unititem_id ='" + sqlLiteral(data.get("chr_id").toString()) + "'" +
                " and c.isconsign='1' and c.consign_en_id = '" + sqlLiteral(data.get("unit_id").toString()) + "'";
        try {
            List list = dao.findBySql(sql);
            if (null == list || list.size() <= 0) return false;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return true;
    }

    /**
     * 获得财政专户
     *
     * @return
     */
    public String getFinanceUnit() {
        try {
            // The finance account enterprise is located by the code held in the session parameter
            // untax_finance_unit, within the session's set year.
            String sIen_code = (String) SessionUtil.getParaMap().get("untax_finance_unit");
            String sql = "select chr_id from ele_income_enterprise where chr_code='" + sIen_code +
                    "' and set_year=" + SessionUtil.getUserInfoContext().getSetYear();
            List result = dao.findBySql(sql);
            if (result == null || result.size() <= 0)
                return "";
            else {
                XMLData temp = (XMLData) result.get(0);
                return Util.UIValueToDBValue(temp.get("chr_id"), "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获得财政专户信息
     *
     * @return
     */
    public XMLData getFinanceUnitList() {
        try {
            String sIen_code = (String) SessionUtil.getParaMap().get("untax_finance_unit");
            String sql = "select chr_id,chr_code,chr_name from ele_income_enterprise where chr_code='" +
                    sIen_code + "' and set_year=" + SessionUtil.getUserInfoContext().getSetYear();
            List result = dao.findBySql(sql);
            // A null or empty result throws here and is caught below, so the caller gets null.
            return (XMLData) result.get(0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获得收缴信息
     *
     * @param guid
     * @param receivetype
     * @return
     * @throws Exception
     */
    public XMLData getCollectionMain(String guid, String receivetype) throws Exception {
        // Only receive type 3 reads the gathered collection info. Every other value, including
        // null, reads the ordinary collection info.
        if ("3".equals(receivetype))
            return BackgroundUtil.getCollectionGatherInfo(dao, guid);
        else
            return BackgroundUtil.getCollectionInfo(dao, guid);
    }

    public List queryCollectInfoById(String chr_id) {
        // Joins the collection header with the sum of its detail CHARGEMONEY, so details of 10 and
        // 15 give 25. Because this is an inner join, a header with no detail rows returns no row.
        String sql = "select * from (select * from UNTAX_COLLECTION where chr_id = '" + sqlLiteral(chr_id) + "') m " +
                " inner  join (select main_id , sum(CHARGEMONEY) CHARGEMONEY from UNTAX_COLLECTIONDETAIL" +
                "    where main_id = '" + sqlLiteral(chr_id) + "' group by main_id) s on m.chr_id = s.main_id";
        return dao.findBySql(sql);
    }

    /**
     * 根据操作编码和模块ID获取按钮ID
     */
    public String getButtonIDByCodeAndMID(String sCode, String sModuleID) {
        String buttonId = "";
        // Finds the button in the given module whose action has the given action code, returned in
        // the exp1 column.
        String sSql = "select a.button_id as exp1 from sys_button  a ," +
                "sys_action b where a.module_id='" + sqlLiteral(sModuleID) + "'" +
                " and a.action_id=b.action_id and b.action_code='" + sqlLiteral(sCode) + "'";
        List buttonList = dao.findBySql(sSql);
        // The first row wins. No row, or a null exp1, leaves the empty string.
        if (buttonList != null && buttonList.size() > 0 && ((XMLData) buttonList.get(0)).get("exp1") != null) {
            buttonId = ((XMLData) buttonList.get(0)).get("exp1").toString();
        }
        return buttonId;
    }


    /**
     * 擦除打印
     *
     * @param sNewBillNo
     * @return
     * @throws Exception
     */
    public String ErasePrintCollect(XMLData xmlDb, String sNewBillNo,
                                    String sNewFlowBillNo) throws Exception {
        String sql = null;
        try {
            //1.擦除老记录
            String guidMain = xmlDb.get("main_id").toString();
            String MoudleID = (String) xmlDb.get("ModuleID");
            String sENID = (String) xmlDb.get("en_id");
            // Step one marks the old record as erased and stamps it with the current time; the
            // record is kept, not deleted.
            sql = "update untax_collection\n" +
                    "   set EraseFlag=1,EraseDate='" + DateTimeUtils.getNowStrTime() + "'\n" +
                    " where chr_id='" + sqlLiteral(guidMain) + "'";
            Log.debug(sql);
            dao.executeBySql(sql);
            // A check-history row is written for the old record only when the bank view shows it
            // unpaid (payflag=0) and already sent (is_send=1).
            sql = "" +
                    " insert into untax_bank_checkhistory (" +
                    "  opera_code,key_id1,key_id2,key_id3,key_id4,key_id5," +
                    "  info_flag,remark,typeflag,create_date,bank_code)" +
                    "   select '820101',chr_id,null,null,null,null," +
                    " 2,null,1,'" + DateTimeUtils.getNowStrTime() + "',excbank_code" +
                    " from vw_untax_collect_incomebank " +
                    " where chr_id='" + sqlLiteral(guidMain) + "' and payflag=0 and is_send=1";
            dao.executeBySql(sql);

            //2.插入新记录
            String guidNew = UUIDRandom.generate();
            // The header is copied under a fresh id with the new bill and flow numbers. verify_no
            // is cleared, and payflag, returnflag, eraseflag and printflag go back to 0, while
            // lateflag and the other columns are carried over.
            sql = ""
                    + "insert into untax_collection\n"
                    + "  (set_year, chr_id, rg_code, create_user, create_date, lastest_op_user, lastest_op_date, "
                    + " billtype_id, bill_no, flow_bill_no, verify_no, en_id, consignee_en_id, consign_en_id, pm_id,\n"
                    + "  cheque_no, makedate, payerid, payer, payeraccount, payerbank,\n"
                    + "  receiverid, receiver, receiveraccount, receiverbank, isconsign,\n"
                    + "  receivetype, inputername, \n"
                    + "  payflag, returnflag, eraseflag, lateflag, printflag, org_type,\n"
                    + "  remark, belong_org, rcid, isend)\n"
                    + " select set_year, '" + guidNew + "', rg_code, create_user, create_date, lastest_op_user, lastest_op_date,"
                    + "  billtype_id, '" + sqlLiteral(sNewBillNo) + "', '" + sqlLiteral(sNewFlowBillNo) + "', null, en_id, consignee_en_id, consign_en_id, pm_id,\n"
                    + "  cheque_no, makedate, payerid, payer, payeraccount, payerbank,\n"
                    + "  receiverid, receiver, receiveraccount, receiverbank, isconsign,\n"
                    + "  receivetype, inputername, \n"
                    + "  0, 0, 0, lateflag, 0, org_type,\n"
                    + "  remark, belong_org, rcid, isend from untax_collection \n"
                    + " where chr_id='" + sqlLiteral(guidMain) + "'";
            Log.debug(sql);
            dao.executeBySql(sql);
            //明细
            sql = "" +
                    "insert into untax_collectiondetail\n" +
                    "  (chr_id, main_id, unititem_id, incitemid, measure, chargenum, chargestandard, chargemoney)\n" +
                    " select newid, '" + guidNew + "', unititem_id, incitemid, measure, chargenum, chargestandard, chargemoney from untax_collectiondetail" +
                    " where main_id='" + sqlLiteral(guidMain) + "'";
            // Every detail row of the old record is copied under the new main id, each with a new
            // id from the newid expression.
            Log.debug(sql);
            dao.executeBySql(sql);
            //销号
            sql = "" +
                    "insert into untax_collection_billallot\n" +
                    "  (CHR_ID, COLLECT_ID, BILLTYPE_ID, BG_BILL_NO, EN_BILL_NO, BILL_MONEY)\n" +
                    " select newid, '" + guidNew + "', BILLTYPE_ID, BG_BILL_NO, EN_BILL_NO, BILL_MONEY from untax_collection_billallot" +
                    " where collect_id='" + sqlLiteral(guidMain) + "'";
            // The bill allotment rows are copied in the same way, so the new record keeps the old
            // record's bill allocation.
            Log.debug(sql);
            dao.executeBySql(sql);

            //3.更新新记录
            String ActionType = xmlDb.get("ActionType") != null ? (String) xmlDb.get("ActionType") : "NEXT";
            String OperMemo = xmlDb.get("OperMemo") != null ? (String) xmlDb.get("OperMemo") : "打印"; // 操作记录说明
            String sIsEnd = "1";
            String billtype_id = (String) xmlDb.get("billtype_id");
            String bill_no = sNewBillNo;
            String flow_bill_no = sNewFlowBillNo;
            // The full check code is computed only after the new record and its copies have been
            // written, using the new id and the new bill number.
            String fullCheckCode = BackgroundUtil.getFullCheckCode(dao, guidNew, bill_no);
            // The final update marks the new record as printed at the current time, stores the
            // check code as verify_no and sets isend to 1.
            sql = "update untax_collection\n" +
                    "   set bill_no='" + sqlLiteral(bill_no) + "',flow_bill_no='" + sqlLiteral(flow_bill_no) + "',\n" +
                    "       printflag=1,printdate='" + DateTimeUtils.getNowStrTime() + "',";
            sql += "   verify_no='" + sqlLiteral(fullCheckCode) + "',isend=" + sIsEnd +
                    " where chr_id='" + guidNew + "'";
            Log.debug(sql);
            dao.executeBySql(sql);
            return guidNew;
        } catch (Exception e) {
            // Prints the last SQL that was attempted and rethrows, so the caller sees which
            // statement failed.
            e.printStackTrace();
            System.out.println("sSql : " + sql);
            throw e;
        }
    }

    /**
     * 获得完整校验码的参点
     *
     * @param collect_id
     * @return
     */
    public String getFullCheckCodePara(String collect_id) {
        // Passes an empty string as the third argument to the shared check-code helper.
        return BackgroundUtil.getFullCheckCodePara(dao, collect_id, "");
    }

    /**
     * 获得完整校验码
     *
     * @param collect_id
     * @return
     */
    public String getFullCheckCode(String collect_id) {
        try {
            // Errors are printed and reported to the caller as null.
            return BackgroundUtil.getFullCheckCode(dao, collect_id);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 打印时禁票
     *
     * @param data
     * @param bill_nos
     * @param xmlBillType
     * @param recevietype
     */
    public void ContinuePrintCollect(List data, List bill_nos, XMLData xmlBillType, int recevietype) throws Exception {
        // Handled by the same logic as the networked version, through the shared delegate.
        online().ContinuePrintCollect(data, bill_nos, xmlBillType, recevietype);
    }

    /**
     * 连续打印时销票
     *
     * @throws Exception
     */
    public void CloseBillno(List data, List bill_nos, XMLData xmlBillType, int recevietype) throws Exception {
        // Also passed unchanged to the delegate.
        online().CloseBillno(data, bill_nos, xmlBillType, recevietype);
    }

    /**
     * 获得当前登录单位ID
     *
     * @return
     */
    public String getEnId() {
        return online().getEnId();
    }

    /**
     * 银行SQL
     *
     * @return
     */
    public String getBankEnterpriseSql() {
        return online().getBankEnterpriseSql();
    }

    /**
     * 获得当前操作用户可用的起始票据号码
     *
     * @param s_Billtype_id
     * @param s_IEN_ID
     * @param userId
     * @param i_Sum
     * @return
     * @throws Exception
     */
    public List getCanUseBillNumbers(String s_Billtype_id, String s_IEN_ID, String userId,
                                     int i_Sum) throws Exception {
        return null;
    }

    /**
     * 取带出信息
     *
     * @return
     */
    public XMLData getBillTypeBillValueInfo() {
        return online().getBillTypeBillValueInfo();
    }

    /**
     * 获取当前时间
     *
     * @return
     */
    public String getNowDate() {
        return online().getNowDate();
    }

    //与联网版相同的处理，用本服务的dao
    private BS_Collection_BO onlineBO;
    /**
     * Creates the delegate on the first call and gives it this object's current dao; a later
     * setDao here does not reach the delegate.
     */
    private BS_Collection_BO online() {
        if (onlineBO == null) {
            onlineBO = new BS_Collection_BO();
            onlineBO.setDao(dao);
        }
        return onlineBO;
    }
}
