/*
 * Maintains which users are linked to which administrative region in untax_rgcodeusermanage, and
 * reads region and link data for display. It uses SQL run through an injected GeneralDAO and the
 * session user context. qryRgcodedata lists the regions under the current user's region, and
 * qryRgcodeToUnitManage lists links joined to user and region details by a region code prefix.
 * SaveData replaces the set of users linked to one region.
 */
package com.milatec.untax.basedata.rgcodeunitmanage.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.basedata.rgcodeunitmanage.ibs.IBS_RgcodeUnitManage;
import com.milatec.untax.util.DateTimeUtils;

import java.util.List;

/**
 * 区划和单位Bean
 */

public class BS_RgcodeUnitManage_BO implements IBS_RgcodeUnitManage {
    private GeneralDAO dao;

    public void setDao(GeneralDAO dao) {
        this.dao = dao;
    }

    /**
     * The prefix is the current region code with every "00" removed plus a wildcard, so "110100"
     * becomes "1101%" and matches that region and the codes below it.
     */
    public List qryRgcodedata() throws Exception {
        String sql = "select * from ele_region where is_deleted =0 and chr_code like" +
                "  replace('" + escapeSql(SessionUtil.getUserInfoContext().getCurrRegion()) + "','00','')||'%' order by chr_code";
        List list = null;
        try {
            list = dao.findBySql(sql);

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return list;
    }

    /**
     * Matches sId as a prefix of the region chr_code; rg_chr_id carries the region's chr_id so
     * callers can pass it back to SaveData.
     */
    public List qryRgcodeToUnitManage(String sId) throws Exception {
        String sql = " select a.chr_id,a.rg_code,a.user_id,b.user_code,b.user_name,c.chr_code,c.chr_name,c.chr_id rg_chr_id"
                + " from untax_rgcodeusermanage a,sys_user b,ele_region c "
                + " where a.user_id=b.user_id and a.rg_code=c.chr_id and c.chr_code like '"
                + escapeSql(sId)
                + "%' "
                + " order by c.chr_code";
        List list = null;
        try {
            list = dao.findBySql(sql);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return list;
    }

    public boolean SaveData(XMLData xmlCondition, List list) throws Exception {

        String sSql = null;

        String sSet_Year = SessionUtil.getUserInfoContext().getSetYear();
        try {
            String sRg_Code = (String) xmlCondition.get("rg_code");
            // Clears every existing link for the target region first, so users left out of the
            // list lose their link to it.
            sSql = " delete from untax_rgcodeusermanage where rg_code='"
                    + escapeSql(sRg_Code) + "' ";
            Log.debug(sSql);
            dao.executeBySql(sSql);

            for (int i = 0; i < list.size(); i++) {
                XMLData lData = (XMLData) list.get(i);
                String sChr_Id = UUIDRandom.generate();
                String sUser_Id = (String) lData.get("user_id");
                String sRg_Chr_Id = (String) lData.get("rg_chr_id");
                // Only entries whose rg_chr_id is this region or null are saved; entries for other
                // regions are skipped.
                if (sRg_Code.equals(sRg_Chr_Id) || sRg_Chr_Id == null) {
                    // Drops the user's links to all regions, so after the insert a saved user is
                    // linked to this region only.
                    sSql = " delete untax_rgcodeusermanage where user_id='" + escapeSql(sUser_Id) + "'";
                    Log.debug(sSql);
                    dao.executeBySql(sSql);

                    // Each row gets a new UUID and the current time as last_ver; the not-exists
                    // guard skips the insert if the same user and region pair is already present.
                    sSql = " insert into untax_rgcodeusermanage(chr_id,rg_code,user_id,last_ver,set_year) "
                            + " select '"
                            + sChr_Id
                            + "' chr_id,'"
                            + escapeSql(sRg_Code)
                            + "' rg_code,'"
                            + escapeSql(sUser_Id)
                            + "' user_id ,"
                            + "'"
                            + DateTimeUtils.getNowStrTime()
                            + "' last_ver,'"
                            + sSet_Year
                            + "' set_year"
                            + " from dual where not exists(select 1 from untax_rgcodeusermanage b "
                            + " where b.user_id='"
                            + escapeSql(sUser_Id)
                            + "' and b.rg_code='" + escapeSql(sRg_Code) + "')";

                    Log.debug(sSql);
                    dao.executeBySql(sSql);
                }
            }
        } catch (Exception e) {
            // Exceptions are printed and not rethrown, and the method returns true in every case.
            System.out.println("区划对应的单位添加 保存 :" + e.toString());
        }
        return true;
    }

    /**
     * Doubles single quotes for use inside quoted SQL literals; null stays null.
     */
    private static String escapeSql(String value) {
        return value == null ? null : value.replaceAll("'", "''");
    }

}
