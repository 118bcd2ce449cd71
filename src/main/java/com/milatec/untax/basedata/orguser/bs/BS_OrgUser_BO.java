/*
 * Creates, updates, deletes and queries organization user accounts by building SQL text and
 * running it through the injected GeneralDAO. saveUserInfo and updateUserInfo read user fields
 * from an XMLData map and a list of XMLData org rows. They write sys_usermanage,
 * sys_user_role_rule and UNTAX_IENUSERMANAGE, and they write untax_unititem_userinfo only when
 * bankflag is "0". Many queries are scoped by the logged-in user's id, set year and belong org
 * from SessionUtil's context. User codes form a hierarchy where dropping the last three characters
 * gives the parent level, which getNextUserCode and queryUser rely on. setDao must run before any
 * other method.
 */
package com.milatec.untax.basedata.orguser.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.backgroundutil.bs.BS_BackgroundUtil_BO;
import com.milatec.untax.basedata.orguser.ibs.IBS_OrgUser;
import com.milatec.untax.util.DateTimeUtils;

import java.util.List;

public class BS_OrgUser_BO implements IBS_OrgUser {
    private GeneralDAO dao;
    /**
     * chr_code key in SYS_USERPARA whose chr_value lists the role codes offered in the default
     * allocation mode (bankflag "0"); the bank mode uses "org_bankuser_role" instead.
     */
    private static final String ORG_USER_ROLE_CONFIG_CHR_CODE = "org_user_role";


    /**
     * Supplies the DAO that every query and write in this class goes through; until this is
     * called, dao is null.
     */
    public void setDao(GeneralDAO dao) {
        this.dao = dao;
    }

    //1.用户编码已存在或查不到计数时，取下一个可用用户编码
    //2.向 sys_usermanage 表中插入数据 ....包含xml中所带入信息
    //3.配置角色、单位、辖区及单位项目关系
    public int saveUserInfo(XMLData userInfo, List orgList) throws Exception {
        // retCode always holds the result of the most recent DAO write, and the checks after each
        // step read it.
        int retCode = -1;
        if (null == userInfo) {
            return -1;
        }

        //0. 判断 orgList 不能为 null
        if (null == orgList || orgList.size() <= 0) {
            return -1;
        }

        //1 --获取用户信息数据--------------------------------------------------------------
        String userCode = null == userInfo.get("user_code") ? "" : userInfo.get("user_code").toString().trim();
        String chrname = null == userInfo.get("user_name") ? "" : userInfo.get("user_name").toString().trim();
        String nickname = null == userInfo.get("nickname") ? "" : userInfo.get("nickname").toString().trim();
        String password = null == userInfo.get("password1") ? "" : userInfo.get("password1").toString().trim();
        String headship_code =null == userInfo.get("headship_code") ? "" : userInfo.get("headship_code").toString().trim();
        String gender = null == userInfo.get("gender") ? "" : userInfo.get("gender").toString().trim();
        String birthday = null == userInfo.get("birthday") ? "" : userInfo.get("birthday").toString().trim();
        String address = null == userInfo.get("address") ? "" : userInfo.get("address").toString().trim();
        String telephone = null == userInfo.get("telephone") ? "" : userInfo.get("telephone").toString().trim();
        String mobile = null == userInfo.get("mobile") ? "" : userInfo.get("mobile").toString().trim();
        // The new primary key is generated up front because the role, unit, region and unit-item
        // rows below are all keyed by it.
        String userId = UUIDRandom.generate();

        //2 --获得用户编码规则 代码如下---------------------------------------------------------
        String sql = "select count(1) count from sys_usermanage where USER_CODE='" + escapeLiteral(userCode) + "'";
        List existList = dao.findBySql(sql);
        String count = BS_BackgroundUtil_BO.getStr(existList, "count");
        // A count that is missing, empty or anything but "0" means the requested code is taken or
        // unverifiable. For example, a count of "1" replaces the code with getNextUserCode().
        if (null == count || count.length() == 0 || !"0".equals(count.trim())) {
            userCode = this.getNextUserCode();
        }
        //3 --拼装插入用户信息SQL---------------------------------------------------------
        String saveUserInfoSQL = "insert into sys_usermanage (USER_ID,USER_CODE,USER_NAME,PASSWORD,TELEPHONE," +
                "MOBILE,ENABLED,BIRTHDAY,ADDRESS,IS_AUDIT,NICKNAME," +
                "user_type,ORG_TYPE,LEVEL_NUM,belong_type,GENDER,HEADSHIP_CODE,belong_org,security_level,is_leaf,last_ver) " +
                "values('" + userId + "','" + escapeLiteral(userCode) + "','" + escapeLiteral(chrname) + "','" + escapeLiteral(password) + "','" +
                escapeLiteral(telephone) + "','" + escapeLiteral(mobile) + "','1','" + escapeLiteral(birthday) + "','" + escapeLiteral(address) + "','1','" + escapeLiteral(nickname) + "','" +
                "0" + "','002','1','002','" + escapeLiteral(gender) + "','" + escapeLiteral(headship_code) + "','" + SessionUtil.getUserInfoContext().getBelongOrg() + "'," + "0,1,'" + DateTimeUtils.getLastVerTime() + "')";
        // Fixed column values are ENABLED '1', IS_AUDIT '1', user_type '0', ORG_TYPE and
        // belong_type '002', LEVEL_NUM '1', security_level 0 and is_leaf 1. belong_org is copied
        // from the logged-in user. A result of zero or less ends the method with that value.
        retCode = dao.executeBySql(saveUserInfoSQL);
        if (retCode <= 0) {
            return retCode;
        }

        //4 --插入用户角色信息SQL-------------------------------------------------------
        String roleCode = null == userInfo.get("role") ? "" : userInfo.get("role").toString().trim();

        // If no sys_role row has this code, whatever getStr returns for the missing column is
        // still inserted as ROLE_ID.
        String roleId = this.queryRoleIdByRoleCode(roleCode);
        // SET_YEAR is written unquoted from the session, and LAST_VER takes the database's sysdate
        // instead of DateTimeUtils.getLastVerTime().
        String saveUserRoleSQL = "insert into sys_user_role_rule(USER_ID,ROLE_ID,IS_DEFINED,SET_YEAR,LAST_VER) values (" +
                "'" + userId + "','" + escapeLiteral(roleId) + "','1'," + SessionUtil.getUserInfoContext().getSetYear() + ",sysdate)";
        retCode = dao.executeBySql(saveUserRoleSQL);
        if (retCode <= 0) {
            return retCode;
        }
        //5 --插入用户关联的机构信息-----------------------------------------------------
        if (orgList.size() > 0) {
            int index = 0;
            // ienStr collects distinct ien_ids in order and has the size of orgList, so unused
            // tail slots stay null. The first row's id goes into slot 0 even when it is null. For
            // example, ien_ids A, B, A, null give ["A","B",null,null].
            String[] ienStr = new String[orgList.size()];
            Object ienObj = ((XMLData) orgList.get(0)).get("ien_id");
            String ien = null == ienObj ? null : ienObj.toString().trim();
            ienStr[index] = ien;
            index++;
            for (int i = 1; i < orgList.size(); i++) {
                XMLData ienData = (XMLData) orgList.get(i);
                Object sObj = ienData.get("ien_id");
                if (null == sObj) {
                    continue;
                }
                String s = sObj.toString().trim();
                boolean isExist = false;
                // Linear search of the ids collected so far; null slots are skipped so they never
                // match.
                for (int j = 0; j < ienStr.length; j++) {
                    if (null != ienStr[j] && ienStr[j].equals(s)) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    ienStr[index] = s;
                    index++;
                }
            }
            // Null slots, meaning unused tail entries or a null first id, are skipped. Each
            // remaining id is inserted only if no row exists for this id, user and set year.
            for (int i = 0; i < ienStr.length; i++) {
                //判断UNTAX_IENUSERMANAGE表里是否已经存在该条数据
                if (null != ienStr[i]) {
                    String sqlUserIen = "select null from UNTAX_IENUSERMANAGE where ien_id='" + escapeLiteral(ienStr[i]) + "' and user_id='" + userId + "' and set_year=" + SessionUtil.getUserInfoContext().getSetYear() + "";
                    List lstDb = dao.findBySql(sqlUserIen);
                    if (null == lstDb || lstDb.size() == 0) {
                        String saveUserOrgSQL2 = "insert into   UNTAX_IENUSERMANAGE(CHR_ID,IEN_ID,USER_ID,SET_YEAR,LAST_VER) " +
                                "values  ('" +
                                UUIDRandom.generate() + "','" + escapeLiteral(ienStr[i]) + "','" +
                                userId + "'," + SessionUtil.getUserInfoContext().getSetYear() + ",'" + DateTimeUtils.getLastVerTime() + "')";
                        // retCode is overwritten by each insert, so the check after the loop sees
                        // the last insert that ran, or the role insert's result if none ran.
                        retCode = dao.executeBySql(saveUserOrgSQL2);
                    }
                }
            }
        }
        // Only a negative result aborts here, so a zero from the last write lets the method
        // continue.
        if (retCode < 0) {
            return -1;
        }

        //6 --插入辖区数据-----------------------------------------------------
        String queryRgCodeSQL = "select rg_code from UNTAX_RGCODEUSERMANAGE where user_id ='" + SessionUtil.getUserInfoContext().getUserID() + "'";
        String rg_code = BS_BackgroundUtil_BO.getStr(dao.findBySql(queryRgCodeSQL), "rg_code");
        //判断user_id对应的rg_code是否已经存在。
        String sqlUserRgcode = "select null from UNTAX_RGCODEUSERMANAGE where rg_code='" + escapeLiteral(rg_code) + "' and user_id='" + userId + "' and set_year=" + SessionUtil.getUserInfoContext().getSetYear();
        List lstDb = dao.findBySql(sqlUserRgcode);
        if (null == lstDb || lstDb.size() == 0) {
            String userRegCodeSQL = "insert into UNTAX_RGCODEUSERMANAGE (chr_id,rg_code,user_id,last_ver,set_year) values ('" +
                    UUIDRandom.generate() + "','" + escapeLiteral(rg_code) + "','" + userId + "','" + DateTimeUtils.getLastVerTime() + "', " + SessionUtil.getUserInfoContext().getSetYear() + ")";
            retCode = dao.executeBySql(userRegCodeSQL);
            if (retCode < 0) {
                return -1;
            }
        }
        // userInfo must contain bankflag, because equals is called on the value and a null would
        // throw NullPointerException. Unit-item links are written only in mode "0".
        if (userInfo.get("bankflag").equals("0")) {
            //8--插入单位分配数据-----------------------------------------------------
            for (int i = 0; i < orgList.size(); i++) {
                XMLData ienData = (XMLData) orgList.get(i);
                //判断是否有必要填写  单位和预算
                if (null == ienData || null == ienData.get("ien_id")) {
                    // 不填写，此处不退出
                } else {
                    // An org row's chr_id is the untax_unit_item id, which queryOrgItemList
                    // returns as chr_id, and it is stored as main_id. In bank mode that query
                    // returns '' for it.
                    Object mainId = ienData.get("chr_id");
                    // retCode still carries the result of an earlier write, because the inserts in
                    // this loop do not update it.
                    if (retCode > 0 && mainId != null) {
                        String chrId2 = UUIDRandom.generate();
                        String main_id = mainId.toString().trim();
                        String sqlUserUnitItem = "select null from untax_unititem_userinfo where main_id='" + escapeLiteral(main_id) + "' and user_id='" + userId + "'";
                        List lstUserUnitItem = dao.findBySql(sqlUserUnitItem);
                        if (null == lstUserUnitItem || lstUserUnitItem.size() == 0) {
                            // order_num is recomputed as the table's current max plus one before
                            // every insert.
                            String saveItemUnitUserSQL = "insert into untax_unititem_userinfo (chr_id,main_id," +
                                    "user_id,order_num) values ('" + chrId2 + "','" + escapeLiteral(main_id) + "','" + userId + "','" + getNexNum("untax_unititem_userinfo", "order_num") + "')";
                            dao.executeBySql(saveItemUnitUserSQL);
                        }
                    }
                }
                if (retCode <= 0) {
                    return retCode;
                }
            }
            return retCode;
        }
        return retCode;


    }

    //获取下一个编码
    public String getNexNum(String tableName, String col) {

        // Table and column names are concatenated directly into the SQL, so callers pass fixed
        // identifiers.
        String sql = "select max(" + col + ") as num  from " + tableName;
        String maxNum = "";
        List list = dao.findBySql(sql);
        maxNum = BS_BackgroundUtil_BO.getStr(list, "num");

        // An empty table gives max "", which is treated as "0" and returns "1"; a max of "41"
        // returns "42".
        return stringAddOne(null == maxNum || maxNum.length() == 0 ? "0" : maxNum);

    }

    private String queryRoleIdByRoleCode(String roleCode) {
        // Returns the role_id of the first matching row.
        String queryRoleID = "select role_id from sys_role where role_code = '" + escapeLiteral(roleCode) + "'";
        return BS_BackgroundUtil_BO.getStr(dao.findBySql(queryRoleID), "role_id");
    }

    //查询当前登录用户对应的机构信息
    public List queryCurrentUserOrg() {
        // Joins the current user's unit links to ele_income_enterprise so each row carries the
        // unit's code and name together with the ids.
        String sql = "select r.user_id,r.ien_id,e.chr_id,e.chr_code,e.chr_name from untax_ienusermanage r, ele_income_enterprise " +
                " e where r.ien_id=e.chr_id and r.user_id='" + SessionUtil.getUserInfoContext().getUserID() + "'";

        return dao.findBySql(sql);
    }


    //查询新用户编码：在当前登录用户同级编码中取最大编码，末尾数字部分+1
    public String getNextUserCode() throws Exception {

        // The logged-in user's code must be at least three characters long, otherwise substring
        // throws StringIndexOutOfBoundsException.
        String userId = SessionUtil.getUserInfoContext().getUserID();
        String userCode = this.queryUserCodeByUserId(userId);

        // Finds the largest code, compared as strings, among codes that start with the parent
        // prefix, which is the current code without its last three characters.
        String sql = "select max(user_code) user_code from sys_usermanage where user_code like '"
                + escapeLiteral(userCode.substring(0, (userCode.length() - 3))) + "%'";

        List l = dao.findBySql(sql);
        String maxCode = BS_BackgroundUtil_BO.getStr(l, "user_code");
        String endDim = null;
        String bgnChr = null;
        // An all-digit code takes the else branch. Otherwise the code is scanned right to left for
        // the last ASCII letter, and the text after it is the numeric part.
        if (!maxCode.matches("[0-9]{1,40}")) {
            int i = maxCode.length();
            while (i > 0) {
                char aq = maxCode.substring(i - 1, i).charAt(0);
                if ((aq >= 'a' && aq <= 'z') || (aq >= 'A' && aq <= 'Z')) {
                    if (i == maxCode.length()) {
                        // A letter in the final position leaves no number to increment, so this
                        // throws.
                        throw new Exception("用户编码末位必须是数字！");
                    } else {
                        endDim = maxCode.substring(i, maxCode.length());
                        bgnChr = maxCode.substring(0, i);
                        break;
                    }
                }
                i--;
            }

            // For example, "AB012" splits into bgnChr "AB" and endDim "012" and yields "AB13",
            // because Long arithmetic drops leading zeros.
            return bgnChr + (Long.parseLong(endDim) + 1);

        } else {
            // Pads with six zeros and keeps as many right-hand characters as the current user's
            // code has. For example, a user code "001002" with max "001005" gives "0000001006",
            // which trims to "001006".
            String nextCode = "000000" + (Long.parseLong(maxCode) + 1);
            return nextCode.substring(nextCode.length() - userCode.length(), nextCode.length());
        }

    }

    private static String escapeLiteral(String value) {
        // Doubles every single quote so the value stays inside a '...' SQL literal. A null input
        // returns null, which concatenation writes as the text null.
        return null == value ? null : value.replace("'", "''");
    }

    /**
     * Returns the named column of the first row as a string, or "" when the list is null or empty
     * or the value is null.
     */
    public static String getStr(List dataList, String col) {
        String retStr = "";
        if (null != dataList && dataList.size() > 0) {
            Object obj = ((XMLData) dataList.get(0)).get(col);
            if (obj != null) {
                retStr = obj.toString();
            }
        }
        return retStr;
    }

    /**
     * A bankflag of "0" selects the default public allocation roles, and any other value selects
     * the bank roles. A null bankflag throws NullPointerException. The method returns null when no
     * role list is configured.
     */
    public List querRoleList(String bankflag) {
        String[] roleCode;
        //0: 默认公共分配方式  ，其他：银行分配方式
        if (bankflag.equals("0")) {
            roleCode = queryOrgUserRole(ORG_USER_ROLE_CONFIG_CHR_CODE);
        } else {
            roleCode = queryOrgUserRole("org_bankuser_role");
        }
        if (null == roleCode) {
            return null;
        }
        // Builds the IN list by appending each code followed by ','. For ["R1","R2"] this gives in
        // ('R1','R2',' and trimming two characters plus adding ")" leaves in ('R1','R2').
        String sql = "select role_code,role_name from sys_role where role_code in (\'";
        for (int i = 0; i < roleCode.length; i++) {
            sql += escapeLiteral(roleCode[i]) + "\',\'";
        }

        sql = sql.substring(0, sql.length() - 2) + ")";
        return dao.findBySql(sql);
    }

    /**
     * Reads the first matching chr_value and splits it on ";", so "A;B" gives ["A","B"]; an empty
     * value yields null.
     */
    private String[] queryOrgUserRole(String chr_code) {
        String sql = "select chr_value from SYS_USERPARA where chr_code = '" + escapeLiteral(chr_code) + "'";
        List roleList = dao.findBySql(sql);
        String roleStr = BS_BackgroundUtil_BO.getStr(roleList, "chr_value");
        if (null == roleStr || roleStr.equals("")) {
            return null;
        }
        return roleStr.split(";");
    }


    /**
     * Deletes in this order: unit links, then roles, then the user row, then unit-item links. Each
     * step runs only if the previous result was zero or more, so deleting zero rows still counts
     * as success. The last result is returned.
     */
    public int deleteUserByUserId(String userId) throws Exception {
        int retCode = -1;
        //删除user_id对应的单位关系
        String deleteUserOrgInfoSQL = "DELETE FROM UNTAX_IENUSERMANAGE where user_id='" + escapeLiteral(userId) + "'";
        retCode = dao.executeBySql(deleteUserOrgInfoSQL);
        if (retCode >= 0) {
            //删除用户角色信息
            String deleteUserRoleInfoSQL = "DELETE FROM sys_user_role_rule where  user_id = '" + escapeLiteral(userId) + "'";
            retCode = dao.executeBySql(deleteUserRoleInfoSQL);
            if (retCode >= 0) {
                //删除用户信息信息
                String deleteUserInfoSQL = "DELETE FROM sys_usermanage where  user_id = '" + escapeLiteral(userId) + "'";
                retCode = dao.executeBySql(deleteUserInfoSQL);
            }
            if (retCode >= 0) {
                //删除用户单位项目信息
                String deleteUserInfoSQL = "DELETE FROM untax_unititem_userinfo where  user_id = '" + escapeLiteral(userId) + "'";
                retCode = dao.executeBySql(deleteUserInfoSQL);
            }
        }
        return retCode;
    }

    public String getUserRole(String userId) {
        // Only the first role code found is returned, even if the user has several role rows.
        String querySQL = "select role_code from sys_role where role_id in (select role_id from sys_user_role_rule where user_id = '" + escapeLiteral(userId) + "')";
        return BS_BackgroundUtil_BO.getStr(dao.findBySql(querySQL), "role_code");
    }

    public List queryOrgList(String userId) {
        // Lists the user's linked units with their enterprise codes.
        String sql = "select r.ien_id ien_id ,e.chr_code chr_code" +
                " " +
                "from UNTAX_IENUSERMANAGE r, ELE_INCOME_ENTERPRISE e where e.chr_id = r.ien_id and user_id = '" + escapeLiteral(userId) + "'";
        return dao.findBySql(sql);
    }


    //==========================================================
    //更新用户信息
    public int updateUserInfo(XMLData userInfo, List orgList) throws Exception {
        // The method returns -1 for null userInfo or an empty orgList, the same preconditions as
        // saveUserInfo.
        int retCode = -1;
        if (null == userInfo) {
            return -1;
        }

        //1. 判断 orgList 不能为 null
        if (null == orgList || orgList.size() <= 0) {
            return -1;
        }
        //2---获取用户信息数据--------------------------------------------------------------
        String user_id = null == userInfo.get("user_id") ? "" : userInfo.get("user_id").toString().trim();
        String user_name = null == userInfo.get("user_name") ? "" : userInfo.get("user_name").toString().trim();
        String nickname = null == userInfo.get("nickname") ? "" : userInfo.get("nickname").toString().trim();
        String password = null == userInfo.get("password1") ? "" : userInfo.get("password1").toString().trim();
        String headship_code =null == userInfo.get("headship_code") ? "" : userInfo.get("headship_code").toString().trim();
        String gender = null == userInfo.get("gender") ? "" : userInfo.get("gender").toString().trim();
        String birthday = null == userInfo.get("birthday") ? "" : userInfo.get("birthday").toString().trim();
        String address = null == userInfo.get("address") ? "" : userInfo.get("address").toString().trim();
        String telephone = null == userInfo.get("telephone") ? "" : userInfo.get("telephone").toString().trim();
        String mobile = null == userInfo.get("mobile") ? "" : userInfo.get("mobile").toString().trim();

        //3 --拼装更新用户信息SQL---------------------------------------------------------
        String sql = "update sys_usermanage set USER_NAME='" + escapeLiteral(user_name) + "',NICKNAME='" + escapeLiteral(nickname) + "',PASSWORD='" + escapeLiteral(password) + "',GENDER='" + escapeLiteral(gender) + "',birthday='" + escapeLiteral(birthday) +
                "',address='" + escapeLiteral(address) + "',telephone='" + escapeLiteral(telephone) + "',mobile='" + escapeLiteral(mobile) + "',headship_code='" + escapeLiteral(headship_code) + "' where user_id ='" + escapeLiteral(user_id) + "'";

        // This row count is replaced by the role delete's result before anything checks it.
        retCode = dao.executeBySql(sql);

        //4 -- 更新用户角色信息SQL-------------------------------------------------------
        String roleCode = null == userInfo.get("role") ? "" : userInfo.get("role").toString().trim();
        String roleId = this.queryRoleIdByRoleCode(roleCode);
        // Roles are replaced rather than merged: all of the user's rows are deleted and the DAO is
        // flushed before one row for the chosen role is inserted.
        String delUserRoleSQL = "delete sys_user_role_rule where USER_ID='" + escapeLiteral(user_id) + "'";
        retCode = dao.executeBySql(delUserRoleSQL);
        dao.flush();
        String sql1 = "insert into sys_user_role_rule(USER_ID,ROLE_ID,IS_DEFINED,SET_YEAR,LAST_VER) values ('"
                + escapeLiteral(user_id) + "','" + escapeLiteral(roleId) + "','1'," + SessionUtil.getUserInfoContext().getSetYear() + ",sysdate)";
        retCode = dao.executeBySql(sql1);
        // A negative insert result raises an exception instead of returning a code.
        if (retCode < 0) {
            throw new Exception("==============更新用户角色信息发生异常============");
        }

        //5 --更新用户关联的机构信息-----------------------------------------------------
        String delAllStr = "delete from UNTAX_IENUSERMANAGE where user_id = '" + escapeLiteral(user_id) + "'";
        // All unit links are removed first, so the lookup inside the loop can only find rows
        // inserted earlier in the same loop. A duplicate ien_id in orgList therefore ends up as a
        // single row.
        this.dao.executeBySql(delAllStr);
        for (int i = 0; i < orgList.size(); i++) {
            XMLData ienData = (XMLData) orgList.get(i);
            //判断是否有必要填写  单位和预算


            if (null == ienData || null == ienData.get("ien_id")) {
                //不填写，此处不退出
            } else {
                    // The id is taken without trim, unlike saveUserInfo.
                    String ien = ienData.get("ien_id").toString();
                    String selStr = "select null from UNTAX_IENUSERMANAGE a where a.user_id = '" + escapeLiteral(user_id) + "' " +
                            " and a.ien_id = '" + escapeLiteral(ien) + "'";
                    List lstIen = dao.findBySql(selStr);
                    //已有该单位关系时先删除
                    if (null != lstIen && lstIen.size() > 0) {
                        String delStr = "delete from UNTAX_IENUSERMANAGE a where a.user_id =  '" + escapeLiteral(user_id) + "' " +
                                " and a.ien_id = '" + escapeLiteral(ien) + "'";
                        this.dao.executeBySql(delStr);
                    }
                    // 重新增加新的
                    String chrId = UUIDRandom.generate();
                    // Unlike the insert in saveUserInfo, this one writes no LAST_VER.
                    String saveUserOrgSQL = "insert into UNTAX_IENUSERMANAGE(CHR_ID,IEN_ID,USER_ID,SET_YEAR) values ('" +
                            chrId + "','" + escapeLiteral(ien) + "','" + escapeLiteral(user_id) + "'," + SessionUtil.getUserInfoContext().getSetYear() + ")";
                    retCode = dao.executeBySql(saveUserOrgSQL);
                }
            // The loop stops at the first row whose insert returns zero or less. For rows with no
            // ien_id, retCode still holds the role insert's result.
            if (retCode <= 0) {
                break;
            }
        }

        // In mode "0" all unit-item links are deleted, and one is re-inserted for each org row
        // with a non-blank chr_id. The insert results do not change retCode, so this branch
        // returns the delete's row count.
        if (userInfo.get("bankflag").equals("0")) {
            //8--修改单位分配数据-----------------------------------------------------
            String deleteSQL = "delete from untax_unititem_userinfo  where USER_ID='" + escapeLiteral(user_id) + "'";
            retCode = dao.executeBySql(deleteSQL);
            if (retCode < 0) {
                throw new Exception("==============删除用户单位项目信息发生异常============");
            }

            for (int i = 0; i < orgList.size(); i++) {
                XMLData ienData = (XMLData) orgList.get(i);
                String chrId2 = UUIDRandom.generate();

                Object mainId = ienData.get("chr_id");
                if (mainId != null && mainId.toString().trim().length() > 0) {

                    String saveItemUnitUserSQL = "insert into untax_unititem_userinfo (chr_id,main_id," +
                            "user_id,order_num) values ('" + chrId2 + "','" +
                            escapeLiteral(mainId.toString()) + "','" + escapeLiteral(user_id) + "','" + getNexNum("untax_unititem_userinfo", "order_num") + "')";
                    dao.executeBySql(saveItemUnitUserSQL);

                }
            }
        }
        return retCode;
    }

    //==========================================================
    //查询当前用户关联的单位项目，bankflag为1时只查单位
    public List queryOrgItemList(String bankflag) {
        // Any bankflag other than "1" lists unit-item pairs with the code and name formed as
        // "unit_item". It only includes pairs that are not deleted and whose end_time is on or
        // after today's date string. With "1" only the units are listed, and chr_id is ''.
        String sql = "";

        if (!bankflag.equals("1")) {
            sql = "select d.chr_code || '_' || c.chr_code chr_code,\n" +
                    "       d.chr_name || '_' || c.chr_name chr_name,\n" +
                    "       d.chr_id ien_id ,\n" +
                    "       b.chr_id chr_id \n" +
                    "       from untax_item c ,\n" +
                    "       ele_income_enterprise d ,\n" +
                    "       untax_unit_item b\n" +
                    "       where c.chr_id=b.item_id and d.chr_id =b.ien_id and b.is_deleted=0\n" +
                    "        and b.end_time >= '" + DateTimeUtils.getNowStrDate() + "'\n" +
                    "        and b.ien_id in (\n" +
                    "             select a.ien_id  from untax_ienusermanage a\n" +
                    "             where a.user_id = '" + SessionUtil.getUserInfoContext().getUserID() + "'\n" +
                    "                           )\n" +
                    "       order by chr_code";

        } else {
            // Both queries are limited to units linked to the logged-in user in
            // untax_ienusermanage.
            sql = "select d.chr_code chr_code,\n" +
                    "       d.chr_name  chr_name,\n" +
                    "       d.chr_id ien_id ,\n" +
                    "       ''  chr_id \n" +
                    "        from ele_income_enterprise d \n" +
                    "        where d.chr_id in (\n" +
                    "             select a.ien_id  from untax_ienusermanage a\n" +
                    "             where a.user_id = '" + SessionUtil.getUserInfoContext().getUserID() + "'\n" +
                    "                           )\n" +
                    "       order by chr_code";
        }

        return dao.findBySql(sql);
    }

    // 数字+1
    public String stringAddOne(String num) {
        // num must parse as an int, otherwise NumberFormatException is thrown. For example "9"
        // gives "10", while "2147483647" wraps to "-2147483648".
        int number = Integer.parseInt(num);
        number += 1;
        return number + "";
    }

    public List queryOrgItemListByUserId(String userId) {
        // Resolves the user's main_id links to untax_unit_item rows and labels each with the
        // enterprise code and item code joined by "_".
        String sql = "select t.item_id,t.ien_id ,concat(e.chr_code,concat('_',i.chr_code) ) chr_code " +
                "from (select * from untax_unit_item where chr_id in ( select main_id from untax_unititem_userinfo " +
                "where user_id='" + escapeLiteral(userId) + "') ) t inner join  untax_item i on i.chr_id = t.item_id " +
                " inner join  ELE_INCOME_ENTERPRISE e on e.chr_id = t.ien_id order by t.ien_id, t.item_id";
        return dao.findBySql(sql);
    }

    public List queryUser() {
        // For user code "001002003" the query matches same-length siblings through like '001002%'
        // with length 9. It also matches the ancestors and self through in
        // ('001002003','001002','001').
        String userCode = queryUserCodeByUserId(SessionUtil.getUserInfoContext().getUserID());
        String sql = "select user_id,user_code chr_code,user_name chr_name, m.* from sys_usermanage m where ";
        // A code of three characters or fewer has no parent prefix, so only the IN list of its own
        // code applies.
        if (userCode.length() > 3)
            sql += " ( user_code like '" + escapeLiteral(userCode.substring(0, (userCode.length() - 3))) + "%' and length(user_code)=" + userCode.length() + ") or";

        String querySQL = "'" + escapeLiteral(userCode) + "',";
        // Each pass strips three characters and adds the shorter prefix to the list until three or
        // fewer characters remain.
        while (userCode.length() > 3) {
            querySQL += "'" + escapeLiteral(userCode.substring(0, (userCode.length() - 3))) + "',";
            userCode = userCode.substring(0, userCode.length() - 3);
        }
        // Removes the trailing comma left by the last appended literal.
        querySQL = querySQL.substring(0, querySQL.length() - 1);
        sql += " user_code in (" + querySQL + ") ";
        return dao.findBySql(sql);
    }

    private String queryUserCodeByUserId(String userId) {
        // Returns the user_code of the first matching row.
        String sql = "select user_code from sys_usermanage where user_id = '" + escapeLiteral(userId) + "'";
        return BS_BackgroundUtil_BO.getStr(dao.findBySql(sql), "user_code");

    }


}
