/*
 * Stores one configuration row per module in plan_func_config, whose configdata BLOB holds XML
 * text, and turns that XML into query filters. loadData reads the row for a module id and decodes
 * the BLOB; saveData inserts or updates the row and then writes the BLOB through a row locked with
 * select-for-update. getWhereObjWithCon, getWhereObjWithLogic and getResourceBalance parse
 * configdata with ParseXML, pick a special-SQL fragment and a control node, and pass each control
 * key to getConditionObj, which adds one clause to a shared ConditionObj. The remaining methods
 * are lookups on sys_module, sys_billtype, pay_default_configure and the voucher service. Both dao
 * and voucher must be injected before the methods that use them are called.
 */
package com.milatec.untax.common.bs;

import com.milatec.pf.gl.dao.ConditionObj;
import com.milatec.pf.gl.interfaces.IVoucherService;
import com.milatec.pf.util.FPaginationDTO;
import com.milatec.pf.util.ParseXML;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.common.bean.CurrentUser;
import com.milatec.untax.common.bean.PageListBean;
import com.milatec.untax.common.exception.BaseException;
import com.milatec.untax.common.ibs.IPLFuncConfigBusiness;
import com.milatec.untax.common.util.PlatformTools;
import com.milatec.untax.common.util.WhereObject;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.sql.BLOB;

import org.hibernate.Session;

import weblogic.jdbc.vendor.oracle.OracleThinBlob;

public class PLFuncConfigBusiness implements IPLFuncConfigBusiness {
    /**
     * Used for the SQL lookups and, in loadData and saveData, to open a Hibernate session whose
     * JDBC connection runs the BLOB statements; it stays null until setGeneralDAO is called.
     */
    GeneralDAO dao = null;

    /**
     * Voucher service used by loadBillCode for the account list and by getResourceBalance for the
     * summary control records.
     */
    IVoucherService voucher = null;

    public GeneralDAO getGeneralDAO() {
        return dao;
    }

    public void setGeneralDAO(GeneralDAO generalDAO) {
        dao = generalDAO;
    }

    public IVoucherService getVoucher() {
        return voucher;
    }

    public void setVoucher(IVoucherService voucher) {
        this.voucher = voucher;
    }

    /**
     * Returns the sys_module rows whose code starts with 112, 115 or 800, ordered by code; a null
     * DAO result becomes an empty list, so callers can always iterate.
     */
    public List loadModuleName() {
        StringBuffer sql = new StringBuffer();
        sql.append("select * from sys_module where ");
        sql.append("module_code like '112%' or ");
        sql.append("module_code like '115%' or ");
        sql.append("module_code like '800%' ");
        sql.append("order by module_code");
        List list = dao.findBySql(sql.toString());
        if (list == null) {
            list = new ArrayList();
        }
        return list;
    }

    /**
     * The length check keeps only codes shorter than four characters, so "21" or "301" qualify
     * while "2001" does not; rows are further limited to the given bill type class.
     */
    public List loadBilltype(String type) {
        StringBuffer sql = new StringBuffer();
        sql.append("select billtype_code,billtype_name from sys_billtype where ");
        sql.append("(billtype_code like '2%' or billtype_code like '3%') and ");
        sql.append("length(billtype_code)<4 and billtype_class=?");
        sql.append(" order by billtype_code");

        List list = dao.findBySql(sql.toString(), new Object[]{type});
        if (list == null) {
            list = new ArrayList();
        }
        return list;
    }

    /**
     * Returns the module_id of the first row with this code, or "" when no row matches.
     */
    public String loadModuleId(String moduleCode) {
        String sql = "select module_id from sys_module where module_code=?";
        List list = dao.findBySql(sql, new Object[]{moduleCode});
        String moduleId = "";
        if (list.size() != 0) {
            moduleId = ((XMLData) list.get(0)).getSubObject("module_id")
                    .toString();
        }
        return moduleId;
    }

    /**
     * Fetches the accounts for a bill type and keeps one entry per sum_type_code. On any exception
     * a failure dialog is shown and an empty list is returned.
     */
    @SuppressWarnings("unchecked")
    public List loadBillCode(String type) {
        List list = null;
        try {
            list = voucher.getAccountsByBillTypeCode(type, null);
            if (list == null) {
                list = new ArrayList();
            }
            Map acctmdlMap = new HashMap(list.size());
            for (int i = 0; i < list.size(); i++) {
                XMLData acctmdl = (XMLData) list.get(i);
                // Keeps the first entry seen for each sum_type_code; later duplicates are dropped.
                if (acctmdlMap.get(acctmdl.get("sum_type_code")) == null)
                    acctmdlMap.put(acctmdl.get("sum_type_code"), acctmdl);
            }
            // The list from the service is cleared and refilled in place with the map values, so
            // the result follows HashMap order rather than the service's order.
            list.clear();
            list.addAll(acctmdlMap.values());
        } catch (Exception e) {
            e.printStackTrace();
            PlatformTools.showFailDialog("数据载入失败!");
            list = new ArrayList();
        }
        return list;
    }

    /**
     * Looks up plan_func_config by module_id (the parameter is a module id, not a code). Only the
     * first row is read because both branches inside the loop return. The result holds id,
     * moduleCode, moduleName, billtypeCode, billCode, sumTypeId, and configdata as text. It is
     * null when no row exists or when that row's BLOB is null.
     */
    @SuppressWarnings("unchecked")
    public XMLData loadData(String code) throws Exception {
        Session tmp_session = null;
        try {
            Blob blob = null;
            tmp_session = dao.getSession();
            Connection conn = tmp_session.connection();
            PreparedStatement pstmt = conn
                    .prepareStatement("select id,module_code,module_name,billtype_code,bill_code,configdata,sum_type_id from plan_func_config where module_id= ?");
            pstmt.setString(1, code);
            ResultSet rt = pstmt.executeQuery();
            String id = "";
            String moduleCode = "";
            String moduleName = "";
            String billtypeCode = "";
            String billCode = "";
            String sumTypeId = "";
            while (rt.next()) {
                id = (String) rt.getObject("id");
                moduleCode = rt.getString("module_code");
                moduleName = rt.getString("module_name");
                billtypeCode = (String) rt.getObject("billtype_code");
                billCode = (String) rt.getObject("bill_code");
                // Column 6 of the select list is configdata.
                blob = rt.getBlob(6);
                sumTypeId = (String) rt.getObject("sum_type_id");
                if (null != blob) {
                    InputStream out = null;
                    // The server info string decides how the BLOB is read: null or empty counts as
                    // tomcat. Text containing "tomcat" reads through the Oracle BLOB type, and
                    // text containing "weblogic" reads through the generic stream. If it contains
                    // neither, the byte array keeps its zero fill.
                    String app_server = SessionUtil.getServerInfo();
                    if (app_server != null && !app_server.equals("")) {
                        app_server = app_server.toLowerCase().toString();
                    } else {
                        app_server = "tomcat";
                    }
                    String strD = "";
                    // The BLOB length is cast to int, so the whole content is buffered in one
                    // array of that size.
                    int iLength = (int) blob.length();
                    byte[] bytes = new byte[iLength];
                    if (app_server.indexOf("tomcat") != -1) {
                        out = ((BLOB) blob).getBinaryStream();
                        new DataInputStream(out).readFully(bytes);
                    }
                    if (app_server.indexOf("weblogic") != -1) {
                        InputStream input = blob.getBinaryStream();
                        new DataInputStream(input).readFully(bytes);
                        input.close();
                    }

                    // Decodes with the platform default charset, the same one saveData uses in
                    // getBytes, so both sides must run with the same default for the XML to
                    // round-trip.
                    strD = new String(bytes);
                    if (out != null)
                        out.close();
                    pstmt.close();
                    XMLData data = new XMLData();
                    data.put("id", id);
                    data.put("moduleCode", moduleCode);
                    data.put("moduleName", moduleName);
                    data.put("billtypeCode", billtypeCode);
                    data.put("billCode", billCode);
                    data.put("configdata", strD);
                    data.put("sumTypeId", sumTypeId);
                    return data;
                } else {
                    pstmt.close();
                    return null;
                }
            }
            pstmt.close();
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new Exception(ex.getMessage());
        } finally {
            // The session is closed on every path, including early returns and exceptions.
            if (tmp_session != null) {
                dao.closeSession(tmp_session);
            }
        }
    }

    /**
     * 新增或修改记录的保存
     */
    public String saveData(String XMLStr, String id, String moduleId,
                           String moduleCode, String moduleName, String billtypeCode,
                           String billCode, String sumTypeId) throws Exception {
        String returnId = "";
        Session tmp_session = null;
        try {
            Blob blob = null;
            // The insert puts empty_blob() in configdata; the real content is written later
            // through the BLOB locator selected for update.
            StringBuffer sSql = new StringBuffer();
            sSql.append(" insert into plan_func_config ");
            sSql.append(" (id ,module_id,module_code,module_name,billtype_code,bill_code,configdata,set_year,last_ver,sum_type_id)");
            sSql.append(" values(?,?,?,?,?,?,empty_blob(),?,?,?)");

            tmp_session = dao.getSession();
            Connection conn = tmp_session.connection();
            // Auto-commit is turned off so the row locks taken by the select-for-update statements
            // hold across the following insert, update and BLOB write.
            conn.setAutoCommit(false);
            // Tries to lock an existing row with the given id; finding no row sends control to the
            // insert branch.
            PreparedStatement pstmt = conn
                    .prepareStatement("select configdata from plan_func_config where id= ? for update");
            pstmt.setString(1, id);
            ResultSet rt = pstmt.executeQuery();
            Date date = new Date();
            // 判断原来是否存在该记录，不存在则新增记录
            if (!rt.next()) {
                // 执行新增操作
                do {
                    // Each pass generates a fresh UUID and repeats until executeUpdate reports an
                    // inserted row; a failing insert throws instead and leaves through the catch
                    // block.
                    returnId = UUIDRandom.generate();
                    pstmt.close();
                    pstmt = conn.prepareStatement(sSql.toString());
                    pstmt.setString(1, returnId);
                    pstmt.setString(2, moduleId);
                    pstmt.setString(3, moduleCode);
                    pstmt.setString(4, moduleName);
                    pstmt.setString(5, billtypeCode);
                    pstmt.setString(6, billCode);
                    // set_year gets the current four-digit year, and last_ver gets the current
                    // time as Date.toLocaleString text, whose format depends on the JVM locale.
                    pstmt.setString(7, new SimpleDateFormat("yyyy").format(date));
                    pstmt.setString(8, date.toLocaleString());
                    pstmt.setString(9, sumTypeId);
                } while (0 == pstmt.executeUpdate());
                pstmt.close();
            } else {
                // Existing row: only the bill type, bill code and sum type are updated, and
                // configdata is reset to an empty BLOB; the module id, code and name arguments are
                // not used on this path.
                returnId = id;
                pstmt.close();
                pstmt = conn
                        .prepareStatement("update plan_func_config set configdata=empty_blob(),billtype_code=?,bill_code=?,sum_type_id=? where id= ? ");
                pstmt.setString(1, billtypeCode);
                pstmt.setString(2, billCode);
                pstmt.setString(3, sumTypeId);
                pstmt.setString(4, id);
                pstmt.executeUpdate();
                pstmt.close();
            }
            // Selects the row again by returnId, with a row lock, to get a writable BLOB locator
            // for either the new or the updated row.
            pstmt = conn
                    .prepareStatement("select configdata from plan_func_config where id= ? for update");
            pstmt.setString(1, returnId);
            ResultSet rt1 = pstmt.executeQuery();
            if (rt1.next()) {
                blob = rt1.getBlob(1);
            }
            if (null != blob) {
                OutputStream out = null;
                String app_server = SessionUtil.getServerInfo();
                if (app_server != null && !app_server.equals("")) {
                    app_server = app_server.toLowerCase().toString();
                } else {
                    app_server = "tomcat";
                }
                // The same server-name rule as in loadData picks which driver type supplies the
                // output stream.
                if (app_server.indexOf("tomcat") != -1) {
                    out = ((BLOB) blob).getBinaryOutputStream();
                }
                if (app_server.indexOf("weblogic") != -1) {
                    out = ((OracleThinBlob) blob).getBinaryOutputStream();
                }
                // Encoded with the platform default charset, matching the decoding in loadData.
                byte[] bytes = XMLStr.getBytes();
                out.write(bytes);
                out.close();
                // 将大字段内容写入到数据库中
                PreparedStatement selStmt = pstmt;
                pstmt = conn
                        .prepareStatement("update plan_func_config set configdata=? where id=?");
                // Writes the filled BLOB back to the row; an update count of zero is turned into
                // an "update failed" exception.
                pstmt.setBlob(1, blob);
                pstmt.setString(2, returnId);
                int num = pstmt.executeUpdate();
                if (num == 0) {
                    throw new Exception("更新失败！");
                }
                pstmt.close();
                selStmt.close();
                return returnId;
            }
            // When no BLOB locator was found, the id is returned without writing the XML.
            pstmt.close();
            return returnId;
        } catch (Exception e) {
            // Any failure is rethrown as a new Exception carrying only the original message.
            throw new Exception(e.getMessage());
        } finally {
            if (tmp_session != null) {
                dao.closeSession(tmp_session);
            }
        }
    }

    /**
     * Builds filters from the caller's WhereObject, a non-zero-balance rule, the caller's special
     * SQL and the module's flag-0 configuration (specialSql1 and control). It then asks the
     * voucher service for summary control records. It returns the bean only when records were
     * found, and null when there are none, when no configuration row exists, or after an
     * exception.
     */
    @SuppressWarnings("unchecked")
    public PageListBean getResourceBalance(CurrentUser user, WhereObject where,
                                           FPaginationDTO pageSet) {
        if (pageSet == null) {
            pageSet = new FPaginationDTO();
        }
        PageListBean bean = new PageListBean();
        StringBuffer sql = new StringBuffer();
        List control = new ArrayList();
        List fCtrlRecordDTOList = new ArrayList();
        // The user's module id is the module_id used to find the configuration row.
        String moduleId = user.getModuleId();
        // 用于计算余额
        String whereClause = " (avi_money-use_money-minus_money) <> 0 ";
        try {
            where.setAlias("");
            ConditionObj cObj = (ConditionObj) where.getObject();
            if (cObj == null) {
                cObj = new ConditionObj();
            }
            cObj.addOrder(true, "en_code");
            // 去掉资源余额为零的预算组织数据
            cObj.addSqlCondition("and", "en_id", whereClause);

            // The caller's special SQL is added as a raw condition only when it is non-empty.
            String str=where.getSpecialSql();
            if(str!=null && !"".equals(str)){
                cObj.addSqlCondition(str);
            }

            XMLData data = loadData(moduleId);
            if (data == null) {
                PlatformTools.showFailDialog("数据载入失败!");
                return null;
            }
            // Only the text after the first colon is kept: "ab:123" becomes "123". Without a
            // colon, indexOf returns -1, so substring(0) keeps the whole value.
            String sumTypeId = (String) data.getSubObject("sumTypeId");
            if(sumTypeId!=null)
                sumTypeId = sumTypeId.substring(sumTypeId.indexOf(":") + 1);
            // When configdata is null, data stays the row map and the following lookups read from
            // it instead of from parsed XML.
            Object oo = data.getSubObject("configdata");
            if (oo != null) {
                String config = oo.toString();
                data = ParseXML.convertXmlToObj(config);
            }
            String sp = (String) data.getSubObject("specialSql1");
            sql.append(" 1=1 " + sp);
            // The control node is normalised to a list: a single XMLData is wrapped, and a list is
            // used as it is.
            Object obj = data.getSubObject("control");
            if (obj instanceof XMLData) {
                List list = new ArrayList();
                list.add(obj);
                obj = list;
            }
            if (obj instanceof List)
                control = (List) obj;
            else if (obj != null)
                control.add(obj);
            // Each key of each control entry becomes one clause through getConditionObj; with no
            // element number passed, only entries whose eleNum is "1" contribute.
            for (int i = 0; i < control.size(); i++) {
                XMLData ctr1;
                if (control != null && control.size() > 0) {
                    ctr1 = (XMLData) control.get(i);
                } else {
                    ctr1 = new XMLData();
                }
                String strKey = "";
                for (Iterator iter = ctr1.keySet().iterator(); iter.hasNext();) {
                    strKey = iter.next().toString();
                    // 合并查询及过滤条件
                    cObj = this.getConditionObj(ctr1, strKey, null, cObj);
                }
            }
            // No page is passed to the service, so pageSet only supplies the total-row figure,
            // which this method does not change.
            FPaginationDTO page = null;
            // 特殊SQL处理
            if (sql != null && !"".equals(sql.toString())) {
                cObj.addSqlCondition("and", "en_id", sql.toString());
            }
            fCtrlRecordDTOList = voucher.getSumCtrlRecordsByAccount(sumTypeId,
                    page, cObj);
            bean.setDataList(fCtrlRecordDTOList);
            bean.setTotalrows(pageSet.getTotalrows());
            if (fCtrlRecordDTOList.size() != 0) {
                return bean;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            PlatformTools.showFailDialog("数据载入失败!");
            bean = null;
        }
        return bean;
    }

    /**
     * 读取数据，返回查询条件
     */
    @SuppressWarnings("unchecked")
    public String getSqlForLoad(String moduleId) {
        StringBuffer sql = new StringBuffer();
        List control = new ArrayList();
        try {
            XMLData data = loadData(moduleId);
            String config = data.getSubObject("configdata").toString();
            try {
                data = ParseXML.convertXmlToObj(config);
            } catch (Exception e) {
                throw new BaseException(e);
            }
            String sp = (String) data.getSubObject("specialSql");
            sql.append(" " + sp);
            Object obj = data.getSubObject("control1");
            if (obj instanceof XMLData) {
                List list = new ArrayList();
                list.add(obj);
                obj = list;
            }
            if (obj instanceof List)
                control = (List) obj;
            else if (obj != null)
                control.add(obj);
            // 获取带入系统的数据过滤条件
            for (int i = 0; i < control.size(); i++) {
                XMLData ctr;
                if (control != null && control.size() > 0) {
                    ctr = (XMLData) control.get(i);
                } else {
                    ctr = new XMLData();
                }
                for (Iterator iter = ctr.keySet().iterator(); iter.hasNext();) {
                    String strKey = iter.next().toString();
                    // 合并查询及过滤条件
                    sql.append(" and " + strKey + "_id in (");
                    if (ctr.get(strKey) instanceof List) {
                        List ctrlData = (List) ctr.get(strKey);
                        // List entries are joined with commas, and no comma precedes the first
                        // one.
                        for (int k = 0; k < ctrlData.size(); k++) {
                            XMLData nowData = (XMLData) ctrlData.get(k);
                            String chrCode = nowData.getSubObject(
                                    "chr_id").toString();
                            sql.append((k > 0 ? "," : "") + chrCode);
                        }
                        sql.append(")");
                    } else if (ctr.get(strKey) instanceof XMLData) {
                        // A single entry contributes its one chr_id and closes the parenthesis.
                        XMLData ctrlData = (XMLData) ctr.get(strKey);
                        String chrCode = ctrlData.getSubObject(
                                "chr_id").toString();
                        sql.append(chrCode + ")");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sql.toString();
    }

    /**
     * Flag 1 selects the specialSql and control1 pair of the configuration.
     */
    public WhereObject getWhereObjForLoad(String moduleId) {
        return getWhereObjWithCon(moduleId, null, 1);
    }

    /**
     * 加上固定查询条件
     */
    @SuppressWarnings("unchecked")
    public WhereObject getWhereObjWithCon(String moduleId, ConditionObj conObj,
                                          int flag) {
        List control = new ArrayList();
        WhereObject where = new WhereObject();
        if (conObj == null) {
            conObj = new ConditionObj();
        }
        try {
            // 读取配置数据
            XMLData data = loadData(moduleId);
            if (data == null) {
                where.setObject(conObj);
                return where;
            }
            String config = data.getSubObject("configdata").toString();
            try {
                data = ParseXML.convertXmlToObj(config);
            } catch (Exception e) {
                throw new BaseException(e);
            }
            String sp = "";
            // A placeholder only; both branches of the flag test replace it.
            Object obj = new Object();
            // flag为0时取specialSql1和control，否则取specialSql和control1
            if (flag == 0) {
                sp = (String) data.getSubObject("specialSql1");
                obj = data.getSubObject("control");
            } else {
                sp = (String) data.getSubObject("specialSql");
                obj = data.getSubObject("control1");
            }
            // A single XMLData control node is wrapped in a list so the loop below handles one
            // entry and many entries alike.
            if (obj instanceof XMLData) {
                List list = new ArrayList();
                list.add(obj);
                obj = list;
            }
            if (obj instanceof List)
                control = (List) obj;
            else if (obj != null)
                control.add(obj);
            // 获取带入系统的数据过滤条件
            for (int i = 0; i < control.size(); i++) {
                XMLData ctr;
                if (control != null && control.size() > 0) {
                    ctr = (XMLData) control.get(i);
                } else {
                    ctr = new XMLData();
                }
                String strKey = "";
                for (Iterator iter = ctr.keySet().iterator(); iter.hasNext();) {
                    strKey = iter.next().toString();
                    // 合并查询及过滤条件
                    conObj = this.getConditionObj(ctr, strKey, null, conObj);

                }
            }
            where.setObject(conObj);
            where.setSpecialSql(sp);
        } catch (Exception e) {
            e.printStackTrace();
            PlatformTools.showFailDialog("过滤条件转换错误，请检查配置。");
        }

        return where;
    }

    /**
     * 获取逻辑名称对应的查询条件
     */
    @SuppressWarnings("unchecked")
    public WhereObject getWhereObjWithLogic(String moduleId, String eleNum) {
        StringBuffer sql = null;
        List control = new ArrayList();
        WhereObject where = new WhereObject();
        ConditionObj conObj = new ConditionObj();
        try {
            // 读取配置数据
            XMLData data = loadData(moduleId);
            String config = data.getSubObject("configdata").toString();
            try {
                data = ParseXML.convertXmlToObj(config);
            } catch (Exception e) {
                throw new BaseException(e);
            }
            String sp = (String) data.getSubObject("specialSql");
            Object obj = data.getSubObject("control1");
            if (obj instanceof XMLData) {
                List list = new ArrayList();
                list.add(obj);
                obj = list;
            }
            if (obj instanceof List)
                control = (List) obj;
            else if (obj != null)
                control.add(obj);
            // 获取带入系统的数据过滤条件
            for (int i = 0; i < control.size(); i++) {
                XMLData ctr;
                if (control != null && control.size() > 0) {
                    ctr = (XMLData) control.get(i);
                } else {
                    ctr = new XMLData();
                }
                String strKey = "";
                sql = new StringBuffer();
                for (Iterator iter = ctr.keySet().iterator(); iter.hasNext();) {
                    strKey = iter.next().toString();
                    // 合并查询及过滤条件
                    conObj = this.getConditionObj(ctr, strKey, eleNum, conObj);
                }
            }
            where.setObject(conObj);
            where.setSpecialSql(sp);
        } catch (Exception e) {
            e.printStackTrace();
            PlatformTools.showFailDialog("过滤条件转换错误，请检查配置。");
        }
        return where;
    }

    /**
     * 得到查询条件对象
     */
    @SuppressWarnings("unchecked")
    public ConditionObj getConditionObj(XMLData ctr, String strKey,
                                        String number, ConditionObj conObj) {
        if (conObj == null) {
            conObj = new ConditionObj();
        }
        StringBuffer sql = new StringBuffer();
        if (ctr.get(strKey) instanceof List) {
            List ctrlData = (List) ctr.get(strKey);
            String nowData;
            String operFlag = "0";
            String eleNum = "";
            for (int k = 0; k < ctrlData.size(); k++) {
                XMLData nowData1 = (XMLData) ctrlData.get(k);
                // chr_code and eleNum are read with toString, so each list entry must contain
                // both.
                nowData = nowData1.getSubObject("chr_code").toString();
                if (number != null && !"".equals(number.trim())) {
                    eleNum = nowData1.getSubObject("eleNum").toString();
                    if (eleNum != null && !"".equals(eleNum) && eleNum.equals(number)) {
                        sql.append(nowData + ",");
                    }
                }
                else {
                    eleNum = nowData1.getSubObject("eleNum").toString();
                    if (eleNum != null && "1".equals(eleNum)) {
                        sql.append(nowData + ",");
                    }
                }
                // operFlag is overwritten by each entry that has one, so the last such entry sets
                // the operator for the whole list; the default is "0".
                if (nowData1.getSubObject("operFlag") != null) {
                    operFlag = nowData1.getSubObject("operFlag")
                            .toString();
                }
            }
            // 判断查询条件中是否有包含该字段的条件
            if (sql.length() > 0) {
                if ("0".equals(operFlag) || "1".equals(operFlag)) {// 与查询
                    conObj.add("and", strKey.toLowerCase() + "_code", "in", sql
                            .toString());
                } else if ("2".equals(operFlag)) {// 与排除
                    conObj.add("and", strKey.toLowerCase() + "_code", "not in",
                            sql.toString());
                } else if ("3".equals(operFlag)) {// 与模糊查询
                    conObj.add("and", strKey.toLowerCase() + "_code", "like", sql
                            .toString());
                } else if ("4".equals(operFlag)) {// 与模糊排除
                    conObj.add("and", strKey.toLowerCase() + "_code", "not like",
                            sql.toString());
                } else {// 默认或查询
                    conObj.add("or", strKey.toLowerCase() + "_code", "in",
                            sql.toString());
                }
            }
        } else if (ctr.get(strKey) instanceof XMLData) {
            XMLData ctrlData = (XMLData) ctr.get(strKey);
            String chrCode = ctrlData.getSubObject("chr_code")
                    .toString();
            String operFlag = "0";
            if (ctrlData.getSubObject("operFlag") != null) {
                operFlag = ctrlData.getSubObject("operFlag")
                        .toString();
            }
            String eleNum = "";
            if (number != null && !"".equals(number.trim())) {
                eleNum = ctrlData.getSubObject("eleNum").toString();
                if (eleNum != null && !"".equals(eleNum) && eleNum.equals(number)) {
                    sql.append(chrCode);
                }
            }
            else {
                eleNum = ctrlData.getSubObject("eleNum").toString();
                if (eleNum != null && "1".equals(eleNum)) {
                    sql.append(chrCode);
                }
            }
            // 判断查询条件中是否有包含该字段的条件
            if (sql.length() > 0) {
                if ("0".equals(operFlag) || "1".equals(operFlag)) {// 与查询
                    conObj.add("and", strKey.toLowerCase() + "_code", "=", sql
                            .toString());
                } else if ("2".equals(operFlag)) {// 与排除
                    conObj.add("and", strKey.toLowerCase() + "_code", "<>", sql
                            .toString());
                } else if ("3".equals(operFlag)) {// 与模糊查询
                    conObj.add("and", strKey.toLowerCase() + "_code", "like", sql
                            .toString());
                } else if ("4".equals(operFlag)) {// 与模糊排除
                    conObj.add("and", strKey.toLowerCase() + "_code", "not like",
                            sql.toString());
                } else {// 默认或查询
                    conObj.add("or", strKey.toLowerCase() + "_code", "=", sql
                            .toString());
                }
            }
        }

        // For a value that is neither a list nor an XMLData, conObj comes back unchanged.
        return conObj;
    }

    /**
     * Returns the billtype_code of the first configuration row for the module, or "" when there is
     * none.
     */
    public String getBillTypeCode(String moduleId) {
        String sql = "select billtype_code from plan_func_config where module_id=?";
        List list = dao.findBySql(sql, new Object[]{moduleId});
        String billTypeCode = "";
        if (list.size() != 0) {
            billTypeCode = ((XMLData) list.get(0)).getSubObject("billtype_code")
                    .toString();
        }
        return billTypeCode;
    }

    /**
     * Returns bill_code up to its first space, minus its first two characters: "0112 name" gives
     * end 4 and so "12". An empty code, or one whose first space is at index 0 or 1, gives "".
     */
    public String getBillCode(String moduleId) {
        String sql = "select bill_code from plan_func_config where module_id=?";
        List list = dao.findBySql(sql, new Object[]{moduleId});
        String billCode = "";
        if (list.size() != 0) {
            billCode = ((XMLData) list.get(0)).getSubObject("bill_code")
                    .toString();
        }
        int end = billCode.indexOf(" ");
        if (end == -1) {
            end = billCode.length();
        }
        if (end < 2) {
            return "";
        }
        return billCode.substring(2, end);
    }

    /**
     * Turns the flat pay_default_configure rows for one belong value into a one-level tree. Rows
     * with a non-empty parent_id are grouped into a key-to-value map per parent. Each top-level
     * row whose id has children gets that map as its "value". Only top-level rows are returned, in
     * query order.
     */
    public List loadPayConfigureListWithTree(int belong) {
        List xmlList = dao
                .findBySql(
                        "select  a.* from pay_default_configure a where belong = ?",
                        new Object[]{belong + ""});
        List parentList = new ArrayList();
        Map childMap = new HashMap();
        for (int i = 0; i < xmlList.size(); i++) {
            XMLData data = (XMLData) xmlList.get(i);
            if (data.get("parent_id") != null
                    && !data.get("parent_id").equals("")) {
                // Creates the child map for a parent the first time one of its children is seen; a
                // later duplicate key under the same parent overwrites the earlier value.
                if (!childMap.containsKey(data.get("parent_id"))) {
                    Map map = new HashMap();
                    childMap.put(data.get("parent_id"), map);
                }
                Map map = (Map) childMap.get(data.get("parent_id"));
                map.put(data.get("key"), data.get("value"));
            } else {
                parentList.add(data);
            }
        }
        // Children whose parent_id matches no top-level row are never attached and do not appear
        // in the result.
        for (int i = 0; i < parentList.size(); i++) {
            XMLData data = (XMLData) parentList.get(i);
            if (childMap.containsKey(data.get("id"))) {
                data.put("value", childMap.get(data.get("id")));
            }
        }
        return parentList;
    }
}
