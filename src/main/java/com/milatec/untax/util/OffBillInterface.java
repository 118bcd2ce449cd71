/*
 * Keeps bill number ranges for offline use in untax_0_bill_state. Each row holds one range with
 * its bill type, region, unit and user, plus a set of 0/1 status flags. Callers set or clear a
 * flag on a sub-range, or draw numbers from stock. In each case the covering row is split into the
 * chosen piece and the head and tail around it, and these are written back as new rows. huiHeArea
 * or joinBillArea then rejoins touching rows whose flags match. The region comes from the session
 * user through getRgcodeByUserID, and setDao must be called before any other method.
 */
package com.milatec.untax.util;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.billpubmanage.bs.BS_BillPubManage_BO;
import com.milatec.untax.util.ibs.IBS_BillInterface;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 离线发票接口类
 */

public class OffBillInterface implements IBS_BillInterface
{
    // dao
    private GeneralDAO dao;

    /**
     * 向服务器添加一批新实体数据
     * 
     * @param dataList
     *            实体数据List，XMLData格式，包含字段：发票ID，发票起始号，发票终止号
     * @return boolean
     * @throws Exception
     */
    public boolean addNewBillData(List dataList) throws Exception
    {
        // Stores each range as a new in-stock row (INSTORE 1) under the current user's region,
        // keeping the caller's chr_id as the row key. A bill type whose UNTAX_BILLNAME row has
        // strict "0" gets no row here. A null or empty list returns true and writes nothing.
        try
        {
            if (dataList != null && dataList.size() > 0)
            {
                XMLData xmlData;
                for (int i = 0; i < dataList.size(); i++)
                {
                    xmlData = (XMLData) dataList.get(i);

                    // chr_id, bgn_bill_no, end_bill_no and untax_billname_id are required, because
                    // a missing one throws on toString. en_id and user_id fall back to empty text.
                    String chr_id = xmlData.get("chr_id").toString();

                    // Read again for every item. Each read queries rg_user, and the result is ""
                    // when the session user has no row there.
                    String rg_code = getRgcodeByUserID(null);
                    String en_id = xmlData.get("en_id") == null ? "" : xmlData.get("en_id").toString();
                    // The round trip through BigInteger drops leading zeros, so "000150" is stored
                    // as "150". Text that is not an integer throws NumberFormatException, which is
                    // wrapped below.
                    String bgn = String.valueOf(new BigInteger(xmlData.get("bgn_bill_no").toString()).longValue());
                    String end = String.valueOf(new BigInteger(xmlData.get("end_bill_no").toString()).longValue());
                    String billType = xmlData.get("untax_billname_id").toString();
                    String user_id = xmlData.get("user_id") == null ? "" : xmlData.get("user_id").toString();
                    String sqlp = "select * from UNTAX_BILLNAME where chr_id ='" + sqlText(billType) + "'";
                    // Takes the first UNTAX_BILLNAME row for the type. When there is no row,
                    // get(0) throws and the call ends in the wrapped exception.
                    String strict = ((XMLData) dao.findBySql(sqlp).get(0)).get("strict").toString();

                    // 模拟添加动作
                    if (!strict.equals("0"))
                    {
                        // 更新库存表
                        String insertsql = "insert into untax_0_bill_state(CHR_ID,RG_CODE,INSTORE,BILL_TYPE_ID,BGN_BILL_NO,END_BILL_NO,EN_ID,USER_ID,last_ver) values('" + sqlText(chr_id) + "'," + " '" + sqlText(rg_code) + "'," + " '1',"
                                + " '" + sqlText(billType) + "'," + " '" + bgn + "'," + " '" + end + "'," + " '" + sqlText(en_id) + "'," + " '" + sqlText(user_id) + "','" + DateTimeUtils.getLastVerTime() + "')";
                        dao.executeBySql(insertsql);
                        // The whole dataList is passed each time, so after every insert all listed
                        // bill types are merged again. Null unit and user only widen the select;
                        // huiHeArea still joins only rows whose en_id and user_id match.
                        huiHeArea(dataList, rg_code, null, null, null);
                    }
                }
            }
            // Also reached for a null or empty list, so true does not mean that a row was stored.
            return true;
        }
        catch (Exception err)
        {
            // Only the toString text of the original exception survives, inside the new message;
            // it is not attached as the cause.
            throw new Exception("添加票据错误 ： " + err.toString());
        }
    }

    /**
     * 设置一批实体数据的使用状态 如：是否删除等。
     * 
     * @param dataList
     *            实体数据List，XMLData格式，包含字段：发票ID，发票起始号，发票终止号
     * @param state
     *            状态属性，该状态字段将被设置为1
     * @return boolean
     * @throws Exception
     */
    public boolean setBillDataState(List dataList, String state) throws Exception
    {
        // Sets the column named by state to 1 on the exact range of each item. Since state is
        // pasted into the SQL as a column name, it must be a column of untax_0_bill_state, such as
        // putsale, distribute, report, inloss, destoroy or is_deleted. A non-strict type with
        // state putsale gets a new row at once. Otherwise getAllAreaInfo splits the covering
        // unused row, the piece and the leftovers are written back, the flag is set on the piece,
        // and huiHeArea rejoins the neighbours.
        try
        {
            if (dataList != null && dataList.size() > 0)
            {
                XMLData xmlData;
                for (int i = 0; i < dataList.size(); i++)
                {
                    xmlData = (XMLData) dataList.get(i);

                    // Region per item from the session user. For inloss it is blanked below, so
                    // every region filter becomes like '%%'.
                    String rg_code = getRgcodeByUserID(null);
                    String en_id = Util.UIValueToDBValue(xmlData.get("en_id"), "");
                    String user_id = Util.UIValueToDBValue(xmlData.get("user_id"), ""); // USER_ID
                    // 充值号段的使用人
                    String bgn = xmlData.get("bgn_bill_no").toString();
                    String end = xmlData.get("end_bill_no").toString();
                    // The type is read from untax_billname_id first, with untax_billtype_id as
                    // fallback. This lets the wrappers below build items under either key.
                    String billType = "";
                    if (xmlData.get("untax_billname_id") != null)
                    {
                        billType = xmlData.get("untax_billname_id").toString();
                    }
                    else
                    {
                        billType = xmlData.get("untax_billtype_id").toString();
                    }
                    String mx_en_id = en_id;
                    String sqlp = "select * from UNTAX_BILLNAME where chr_id ='" + sqlText(billType) + "'";
                    // A strict value of "0" skips the split only when state is putsale. For every
                    // other state such a type goes through the normal split path.
                    String strict = ((XMLData) dao.findBySql(sqlp).get(0)).get("strict").toString();

                    // 模拟添加动作
                    if (strict.equals("0") && state.equals("putsale"))
                    {
                        List temList = new ArrayList();
                        temList.add(xmlData);
                        // 更新库存表
                        String insertsql = "insert into untax_0_bill_state(CHR_ID,RG_CODE,putsale,BILL_TYPE_ID,BGN_BILL_NO,END_BILL_NO,EN_ID,USER_ID,last_ver) values('" + UUIDRandom.generate() + "'," + " '" + sqlText(rg_code) + "'," + " '1',"
                                + " '" + sqlText(billType) + "'," + " '" + sqlText(bgn) + "'," + " '" + sqlText(end) + "'," + " '" + sqlText(en_id) + "'," + " '" + sqlText(user_id) + "','" + DateTimeUtils.getLastVerTime() + "')";
                        // The new row carries putsale 1, a fresh UUID and the raw bgn and end
                        // text. No existing row is looked up or split, so the range need not be in
                        // stock first.
                        dao.executeBySql(insertsql);
                        huiHeArea(dataList, rg_code, en_id, null, null);
                        // Skips the split, the flag update and the final huiHeArea call for this
                        // item.
                        continue;
                    }
                    if (state.equals("putsale"))
                    {
                        // For putsale the covering row is looked up without a unit filter, because
                        // this call is assigning the unit. en_id is restored from the item just
                        // after the lookup, so the new piece and the update use the target unit.
                        en_id = null;
                    }
                    if (state.equals("inloss"))
                    {
                        // inloss works across regions: an empty rg_code makes both the
                        // getAllAreaInfo select and the update use like '%%'.
                        rg_code = "";
                    }
                    // used is null, so only rows with is_used 0 can be split. A range already
                    // drawn is not found and both lists come back empty. The update below then
                    // touches only a row whose bounds match exactly.
                    List list_all = getAllAreaInfo(rg_code, billType, bgn, end, en_id, null);
                    if (state.equals("putsale"))
                    {
                        en_id = Util.UIValueToDBValue(xmlData.get("en_id"), "");
                    }


                    // 更新库存表
                    List list_used = (List) list_all.get(0);
                    // getAllAreaInfo returns null when its query or number parsing fails. These
                    // reads then throw, and the call ends in the wrapped exception.
                    List list_unused = (List) list_all.get(1);
                    // Example: covering row 1..100, item 20..30, state putsale. Row 1..100 is
                    // deleted and 20..30 is inserted with its old flags. The next loop writes
                    // 1..19 and 31..100, and the update sets putsale on 20..30 only.
                    for (int n = 0; n < list_used.size(); n++)
                    {
                        XMLData useData = (XMLData) list_used.get(n);
                        // list_used holds at most one piece, because getAllAreaInfo stops at the
                        // first covering row. The source row is deleted outright by its chr_id,
                        // and every row written back gets a fresh UUID.
                        String updatesql = "delete from  untax_0_bill_state where chr_id='" + sqlText(useData.get("chr_id").toString()) + "'";

                        String insertsql = null;
                        insertsql = "insert into untax_0_bill_state(CHR_ID,RG_CODE,INSTORE,RECEIVE,PUTSALE "
                                + ",DISTRIBUTE,REPORT,INLOSS,DESTOROY,BILL_TYPE_ID,BGN_BILL_NO,END_BILL_NO,last_ver,EN_ID," + "USER_ID) values('" + UUIDRandom.generate() + "'," + " '" + sqlText(useData.get("rg_code").toString()) + "',"
                                + " '" + useData.get("instore").toString() + "'," + " '" + useData.get("receive").toString() + "'," + " '" + useData.get("putsale").toString() + "'," + " '"
                                + useData.get("distribute").toString() + "'," + " '" + useData.get("report").toString() + "'," + " '" + useData.get("inloss").toString() + "'," + " '"
                                + useData.get("destoroy").toString() + "'," + " '" + sqlText(useData.get("bill_type_id").toString()) + "'," + " '" + sqlText(useData.get("bgn").toString()) + "'," + " '"
                                + sqlText(useData.get("end").toString()) + "'," + " '" + DateTimeUtils.getLastVerTime() + "',";

                        // The piece's unit and user depend on state. putsale takes the item's unit
                        // and keeps the row's user. distribute keeps the row's unit and takes the
                        // item's user. Any other state keeps both from the row.
                        if (state.equals("putsale"))
                        {
                            insertsql = insertsql + " '" + sqlText(en_id) + "'," + " '" + sqlText(Util.UIValueToDBValue(useData.get("user_id"), "")) + "')";
                        }
                        else if (state.equals("distribute"))
                        {
                            insertsql = insertsql + " '" + sqlText(Util.UIValueToDBValue(useData.get("en_id"), "")) + "'," + " '" + sqlText(user_id) + "')";
                        }
                        else
                        {
                            insertsql = insertsql + " '" + sqlText(Util.UIValueToDBValue(useData.get("en_id"), "")) + "'," + " '" + sqlText(Util.UIValueToDBValue(useData.get("user_id"), "")) + "')";
                        }

                        // The covering row is deleted before its piece is inserted. The head and
                        // tail follow in the next loop.
                        dao.executeBySql(updatesql);
                        dao.executeBySql(insertsql);
                    }
                    // Head and tail keep every flag, unit and user of the source row under new
                    // UUIDs. An item that matches the row's bounds exactly produces neither.
                    for (int n = 0; n < list_unused.size(); n++)
                    {
                        XMLData unuseData = (XMLData) list_unused.get(n);

                        String insertsql = null;
                        insertsql = "insert into untax_0_bill_state(CHR_ID,RG_CODE,INSTORE,RECEIVE,PUTSALE "
                                + ",DISTRIBUTE,REPORT,INLOSS,DESTOROY,BILL_TYPE_ID,BGN_BILL_NO,END_BILL_NO,EN_ID," + "USER_ID,last_ver) values('" + UUIDRandom.generate() + "'," + " '" + sqlText(unuseData.get("rg_code").toString()) + "',"
                                + " '" + unuseData.get("instore").toString() + "'," + " '" + unuseData.get("receive").toString() + "'," + " '" + unuseData.get("putsale").toString() + "'," + " '"
                                + unuseData.get("distribute").toString() + "'," + " '" + unuseData.get("report").toString() + "'," + " '" + unuseData.get("inloss").toString() + "'," + " '"
                                + unuseData.get("destoroy").toString() + "'," + " '" + sqlText(unuseData.get("bill_type_id").toString()) + "'," + " '" + sqlText(unuseData.get("bgn").toString()) + "'," + " '"
                                + sqlText(unuseData.get("end").toString()) + "'," + " '" + sqlText(Util.UIValueToDBValue(unuseData.get("en_id"), "")) + "'," + " '"
                                + sqlText(Util.UIValueToDBValue(unuseData.get("user_id"), "")) + "'," + " '" + DateTimeUtils.getLastVerTime() + "')";
                        dao.executeBySql(insertsql);
                    }
                    // The flag is set by exact bounds, type and region, not by chr_id. So the
                    // piece written above is hit, and so is any other row with the same bounds,
                    // type and region.
                    String update_state_sql = "update untax_0_bill_state set " + state + " ='1',last_ver='" + DateTimeUtils.getLastVerTime() + "'" + "where rg_code like '%" + sqlText(rg_code) + "%' "
                            + "and bill_type_id ='" + sqlText(billType) + "'" + "and bgn_bill_no=" + sqlNumber(bgn) + "" + "and end_bill_no=" + sqlNumber(end) + "";

                    // Unit and user use like '%…%', so an id also matches rows whose id merely
                    // contains it, e.g. en_id 12 also matches 312.
                    if (en_id != null && !en_id.equals(""))
                    {
                        update_state_sql += "and en_id like '%" + sqlText(en_id) + "%' ";
                    }
                    if (user_id != null && !user_id.equals(""))
                    {
                        update_state_sql += "and user_id like '%" + sqlText(user_id) + "%' ";
                    }
                    dao.executeBySql(update_state_sql);
                    // The merge region is read from the session again, not the blanked inloss
                    // value. state is null, so neighbours join only when both en_id and user_id
                    // match.
                    huiHeArea(dataList, getRgcodeByUserID(null), en_id, user_id, null);
                }
            }
            // Returns true even when nothing matched, so an unmatched range cannot be told from a
            // changed one.
            return true;
        }
        catch (Exception err)
        {
            throw new Exception("设置票据状态错误 ： " + err.toString());
        }
    }

    /**
     * 获取当前发票Id可用起始号、终止号序列
     * 
     * @param BillTypeId
     *            发票Id
     * @param enId
     *            领用单位
     * @param userId
     *            领用人
     * @param quantity
     *            个数
     * @param isSeries
     *            是否连续领用
     * @return List
     */
    public List getCanUseBillNumbers(String BillTypeId, String enId, String userId, int quantity, boolean isSeries)
    {
        // Read-only. Lists up to quantity single numbers as strings, taken from the unit's rows
        // that are distributed, unused and not reported, lost or destroyed, lowest range first.
        // Nothing is marked as drawn.
        List lstResult = new ArrayList();

        try
        {
            // An empty unit returns null instead of a list, so the en_id filter below always
            // applies.
            if (enId == null || enId.equals(""))
            {
                return null;
            }
            String findallsql = "\tselect bgn_bill_no,end_bill_no from untax_0_bill_state where " + "\tbill_type_id ='" + sqlText(BillTypeId) + "' " + "\tand is_deleted=0 " + "\tand is_used=0 " + "   and distribute =1 "
                    + "\tand report=0      " + "\tand inloss=0\t" + "\tand destoroy=0 ";

            if (enId != null && !enId.equals(""))
            {
                findallsql += " and en_id ='" + sqlText(enId) + "' ";
            }
            if (userId != null && !userId.equals(""))
            {
                findallsql += " and user_id = '" + sqlText(userId) + "'";
            }
            findallsql += "\torder by bgn_bill_no";
            List list_all = dao.findBySql(findallsql);
            // getnum counts the numbers still wanted. k counts the numbers already added and is
            // also the insert index into lstResult.
            int getnum = quantity;
            if (list_all != null && list_all.size() > 0)
            {
                int k = 0;
                // The loop stops once k reaches quantity, so a quantity of 0 or less returns an
                // empty list.
                for (int i = 0; i < list_all.size() && k < quantity; i++)
                {
                    XMLData xmlDb = (XMLData) list_all.get(i);
                    BigInteger bgn = new BigInteger(xmlDb.get("bgn_bill_no").toString());
                    BigInteger end = new BigInteger(xmlDb.get("end_bill_no").toString());
                    // end is made exclusive, so end minus bgn is the row's size, e.g. 6..10 gives
                    // 11-6=5.
                    end = end.add(new BigInteger("1"));
                    // With isSeries, a row that does not start right after the last number
                    // collected ends the walk and returns what was gathered. For example, after
                    // 1..5 a row starting at 8 is not used.
                    if (isSeries && k > 0)
                    {
                        if (new BigInteger((String) lstResult.get(k - 1)).compareTo(bgn.subtract(new BigInteger("1"))) != 0)
                        {
                            return lstResult;
                        }
                    }
                    // Example: quantity 7, rows 1..5 and 6..10. The first row fits (size 5) and
                    // getnum drops to 2. The second row is larger than 2, so its exclusive end
                    // becomes 6+2=8, adding 6 and 7. k reaches 7 and the loop ends.
                    if (end.subtract(bgn).intValue() > getnum)
                    {
                        end = bgn.add(new BigInteger(String.valueOf(getnum)));
                    }
                    else
                    {
                        getnum -= (end.subtract(bgn)).intValue();
                    }
                    BigInteger j = bgn;
                    while (j.compareTo(end) == -1)
                    {
                        lstResult.add(k, j.toString());
                        j = j.add(new BigInteger("1"));
                        k++;
                    }
                }
                return lstResult;
            }
            else
            {
                return lstResult;
            }
        }
        catch (Exception err)
        {
            // Any failure, such as a non-numeric bound, gives null, the same result as an empty
            // unit.
            return null;
        }

    }


    /**
     * 获取发票起始号、终止号序列
     * 
     * @param BillTypeId
     *            发票Id
     * @param enId
     *            领用单位
     * @param userId
     *            领用人
     * @param quantity
     *            个数
     * @return List
     * @throws Exception
     */
    public List getCurBillNumbers(String BillTypeId, String enId, String userId, int quantity) throws Exception
    {
        // Draws quantity numbers and records the draw. Every row touched is soft-deleted. The
        // drawn part of each is inserted as a new row with IS_USED 1, and any rest of the last row
        // touched is inserted unchanged. The result is a status string followed by the list of
        // XMLData items, each holding number and billtype. An empty unit returns null, and other
        // failures are rethrown wrapped.
        List dataList = new ArrayList();

        try
        {
            if (enId == null || enId.equals(""))
            {
                return null;
            }
            String findallsql =
                    "\tselect * from untax_0_bill_state where " + "\tbill_type_id ='" + sqlText(BillTypeId) + "' " + "\tand is_deleted=0 " + "\tand is_used=0 " + "   and distribute =1 " + "\tand report=0      "
                    + "\tand inloss=0\t" + "\tand destoroy=0 ";

            if (enId != null && !enId.equals(""))
            {
                findallsql += " and en_id ='" + sqlText(enId) + "' ";
            }
            if (userId != null && !userId.equals(""))
            {
                findallsql += " and user_id = '" + sqlText(userId) + "'";
            }


            findallsql += "\torder by bgn_bill_no";
            List list_all = dao.findBySql(findallsql);
            // list_get collects drawn numbers, list_used the rows to soft-delete, list_unused the
            // untouched rests, and list_nused the drawn parts to store as used.
            List list_get = new ArrayList();
            List list_used = new ArrayList();
            List list_unused = new ArrayList();
            List list_nused = new ArrayList();

            if (list_all != null && list_all.size() > 0)
            {
                for (int i = 0; i < list_all.size(); i++)
                {
                    XMLData billData = (XMLData) list_all.get(i);
                    BigInteger bgn = new BigInteger(billData.get("bgn_bill_no").toString());
                    BigInteger end = new BigInteger(billData.get("end_bill_no").toString());
                    BigInteger n = new BigInteger(billData.get("bgn_bill_no").toString());
                    XMLData xmlData;
                    //剩余已使用的
                    XMLData usedData = new XMLData();
                    // Only chr_id of this copy is read later, by the soft delete below.
                    usedData.put("chr_id", billData.get("chr_id"));
                    usedData.put("en_id", billData.get("en_id"));
                    usedData.put("rg_code", billData.get("rg_code"));
                    usedData.put("bill_type_id", billData.get("bill_type_id"));
                    usedData.put("instore", billData.get("instore"));
                    usedData.put("receive", billData.get("receive"));
                    usedData.put("putsale", billData.get("putsale"));
                    usedData.put("distribute", billData.get("distribute"));
                    usedData.put("report", billData.get("report"));
                    usedData.put("inloss", billData.get("inloss"));
                    usedData.put("destoroy", billData.get("destoroy"));
                    usedData.put("user_id", billData.get("user_id"));
                    //获得，返回 List
                    if (list_get.size() >= quantity)
                    {
                        break;
                    }
                    list_used.add(usedData);
                    // Walks n from the row start to its inclusive end, one number per step. The
                    // branch below always ends the walk with break, either when the quota is met
                    // or when n reaches the end.
                    while (n.compareTo(end) == 0 || n.compareTo(end) == -1)
                    {

                        xmlData = new XMLData();
                        xmlData.put("number", n.toString());
                        xmlData.put("billtype", billData.get("bill_type_id"));
                        list_get.add(xmlData);

                        // Example: rows 1..5 and 10..20, quantity 8. The first row is drawn whole,
                        // since n reaches 5 with 5 numbers and leaves no rest. The second stops at
                        // n=12 with 8 numbers, leaving 13..20 as the rest.
                        if (list_get.size() < quantity && n.compareTo(end) != 0)
                        {
                            n = n.add(new BigInteger("1"));
                        }
                        else
                        { //终于到了最后
                            if (n.compareTo(end) != 0)
                            { //还有未获得的
                                XMLData unusedData = new XMLData();
                                unusedData.put("chr_id", UUIDRandom.generate());
                                // The rest runs from the number after the last one drawn to the
                                // row's own end. It keeps the row's flags, and its is_used is not
                                // written, so the column default applies.
                                unusedData.put("bgn", n.add(new BigInteger("1")));
                                unusedData.put("end", end);
                                unusedData.put("en_id", billData.get("en_id"));
                                unusedData.put("rg_code", billData.get("rg_code"));
                                unusedData.put("bill_type_id", billData.get("bill_type_id"));
                                unusedData.put("instore", billData.get("instore"));
                                unusedData.put("receive", billData.get("receive"));
                                unusedData.put("putsale", billData.get("putsale"));
                                unusedData.put("distribute", billData.get("distribute"));
                                unusedData.put("report", billData.get("report"));
                                unusedData.put("inloss", billData.get("inloss"));
                                unusedData.put("destoroy", billData.get("destoroy"));
                                unusedData.put("user_id", billData.get("user_id"));
                                list_unused.add(unusedData);
                            }
                            //已获得的号段，保存为一条已使用的新记录
                            XMLData unusedData1 = new XMLData();
                            // The drawn part runs from the row start to the last drawn number,
                            // e.g. 10..12 in the example above.
                            unusedData1.put("chr_id", UUIDRandom.generate());
                            unusedData1.put("bgn", bgn);
                            unusedData1.put("end", n);
                            unusedData1.put("en_id", billData.get("en_id"));
                            unusedData1.put("rg_code", billData.get("rg_code"));
                            unusedData1.put("bill_type_id", billData.get("bill_type_id"));
                            unusedData1.put("instore", billData.get("instore"));
                            unusedData1.put("receive", billData.get("receive"));
                            unusedData1.put("putsale", billData.get("putsale"));
                            unusedData1.put("distribute", billData.get("distribute"));
                            unusedData1.put("report", billData.get("report"));
                            unusedData1.put("inloss", billData.get("inloss"));
                            unusedData1.put("destoroy", billData.get("destoroy"));
                            unusedData1.put("user_id", billData.get("user_id"));
                            list_nused.add(unusedData1);
                            break;
                        }
                    }
                }

                // 更新库存表

                for (int i = 0; i < list_used.size(); i++)
                {

                    XMLData data = (XMLData) list_used.get(i);
                    // This is a soft delete, unlike the hard delete in setBillDataState. The old
                    // row stays with is_deleted 1, which every select on untax_0_bill_state in
                    // this class excludes.
                    String updatesql = "update untax_0_bill_state set is_deleted=1,last_ver='" + DateTimeUtils.getLastVerTime() + "' where chr_id='" + sqlText(String.valueOf(data.get("chr_id"))) + "'";
                    dao.executeBySql(updatesql);
                }

                for (int i = 0; i < list_unused.size(); i++)
                {

                    XMLData data = (XMLData) list_unused.get(i);
                    String insertsql = null;
                    insertsql = "insert into untax_0_bill_state(CHR_ID,RG_CODE,INSTORE,RECEIVE,PUTSALE "
                            + ",DISTRIBUTE,REPORT,INLOSS,DESTOROY,BILL_TYPE_ID,BGN_BILL_NO,END_BILL_NO,EN_ID,"
                            + "USER_ID,last_ver) values('" + UUIDRandom.generate() + "'," + " '" + sqlText(data.get("rg_code").toString()) + "'," + " '"
                            + data.get("instore").toString() + "'," + " '" + data.get("receive").toString() + "'," + " '" + data.get("putsale").toString() + "'," + " '"
                            + data.get("distribute").toString() + "'," + " '" + data.get("report").toString() + "'," + " '" + data.get("inloss").toString() + "'," + " '"
                            + data.get("destoroy").toString() + "'," + " '" + sqlText(data.get("bill_type_id").toString()) + "'," + " '" + data.get("bgn").toString() + "'," + " '" + data.get("end").toString()
                            + "'," + " '" + (data.get("en_id") == null ? "" : sqlText(data.get("en_id").toString())) + "'," + " '" + (data.get("user_id") == null ? "" : sqlText(data.get("user_id").toString())) + "'," + " '"
                            + DateTimeUtils.getLastVerTime() + "')";
                    dao.executeBySql(insertsql);
                }
                for (int i = 0; i < list_nused.size(); i++)
                {

                    XMLData data = (XMLData) list_nused.get(i);
                    String insertsql = null;
                    // Drawn parts carry IS_USED 1. getCanUseBillNumbers, getCurBillNumbers, and
                    // getAllAreaInfo with a null used argument no longer see them.
                    insertsql = "insert into untax_0_bill_state(CHR_ID,RG_CODE,INSTORE,RECEIVE,PUTSALE "
                            + ",DISTRIBUTE,REPORT,INLOSS,DESTOROY,IS_USED,BILL_TYPE_ID,BGN_BILL_NO,END_BILL_NO,EN_ID,"
                            + "USER_ID,last_ver) values('" + UUIDRandom.generate() + "'," + " '" + sqlText(data.get("rg_code").toString()) + "'," + " '"
                            + data.get("instore").toString() + "'," + " '" + data.get("receive").toString() + "'," + " '" + data.get("putsale").toString() + "'," + " '"
                            + data.get("distribute").toString() + "'," + " '" + data.get("report").toString() + "'," + " '" + data.get("inloss").toString() + "'," + " '"
                            + data.get("destoroy").toString() + "'," + " '1'\t," + " '" + sqlText(data.get("bill_type_id").toString()) + "'," + " '" + data.get("bgn").toString() + "'," + " '"
                            + data.get("end").toString() + "'," + " '" + (data.get("en_id") == null ? "" : sqlText(data.get("en_id").toString())) + "',"
                            + " '" + (data.get("user_id") == null ? "" : sqlText(data.get("user_id").toString())) + "'," + " '" + DateTimeUtils.getLastVerTime() + "')";
                    dao.executeBySql(insertsql);
                }
            }
            if (list_get.size() == quantity)
            { //获得了个数想要的  没获得的不会在range里
                dataList.add(0, "1");
            }
            else
            {
                if (list_get.size() > 0)
                { //获得了request数量的票号，但不足个数
                    dataList.add(0, "0");
                }
                else
                { //1个都没获得
                    dataList.add(0, "-1");
                }
            }
            // Position 0 is always the status string and position 1 the drawn numbers, even when
            // none were drawn.
            dataList.add(1, list_get);
            return dataList;
        }
        catch (Exception err)
        {
            throw new Exception("获取票号错误 ： " + err.toString());
        }
    }
        

    /**
     * 设置一批实体数据的使用状态 (根据实体数据号段)
     * 如：是否删除等。
     * @param billTypeId  发票Id
     * @param billNumbers 实体数据List，XMLData格式，包含字段：BILLNO
     * @param state 状态属性
     * @return boolean
     * @throws Exception
     */
    public boolean ColseBillNumbersByNums(String billTypeId, List billNumbers, String state) throws Exception
    {
        // Turns each BILLNO into a one-number range whose start and end are both BILLNO. All of
        // them go to one setBillDataState call with the given type. The items carry no en_id or
        // user_id. Any failure yields false, while a null or empty list yields true with no
        // change.
        try
        {
            if (billNumbers != null && billNumbers.size() > 0)
            {
                List inList = new ArrayList();
                for (int i = 0; i < billNumbers.size(); i++)
                {
                    XMLData lsData = new XMLData();
                    XMLData data = (XMLData) billNumbers.get(i);

                    String sBgn = data.get("BILLNO").toString();
                    String sEnd = data.get("BILLNO").toString();

                    lsData.put("bgn_bill_no", sBgn);
                    lsData.put("end_bill_no", sEnd);
                    lsData.put("untax_billtype_id", billTypeId);
                    inList.add(lsData);
                }
                setBillDataState(inList, state);
            }
            return true;
        }
        catch (Exception err)
        {
            return false;
        }
    }

    /**
     * 合区
     * **/
    private void gobackDataUpriver(List reponseList, String tableName, String en_id)
    {
        // Hands the ranges to UnTaxBillAreaVerdict.joinBillArea for the given area table, with the
        // session user's region and a null last argument. A failure is printed and rethrown
        // unchecked with its cause kept. The catch in CancelColseBillNumbersBySectionAndAREA then
        // turns it into false.
        try
        {
            UnTaxBillAreaVerdict.joinBillArea(tableName, reponseList, dao, getRgcodeByUserID(null), en_id, null);
        }
        catch (Exception err)
        {
            System.out.println("gobackData : " + err.toString());
            throw new RuntimeException("gobackData : " + err.toString(), err);
        }
    }



    /**
     * Delegates to UnTaxBillAreaVerdict.getAllAreaInfo for the given area table, passing the
     * session user's region and "" as the seventh argument. A failure is printed and null is
     * returned. ColseBillNumbersBySectionAndAREA reads positions 1 and 2 of the result, so a null
     * ends that call with false.
     */
    public List getAllAreaInfoAREA(String rg_code, String en_id, String billType_id, String tableName, String bgn, String end, String canusedate) throws Exception
    {

        List list_allAreaInfo = null;
        try
        {
            list_allAreaInfo = UnTaxBillAreaVerdict.getAllAreaInfo(getRgcodeByUserID(null), billType_id, tableName, bgn, end, en_id, "", dao);

        }
        catch (Exception err)
        {
            System.out.println("getAllAreaInfo :" + err.toString());
        }
        return list_allAreaInfo;
    }

    /**
     * Reopens one closed range. After the check against untax_0_billendreport_detail, the range is
     * joined back into the distribute or putsale area table. state is then cleared on
     * untax_0_bill_state through cancelBillDataState. Errors are printed and give false.
     */
    public boolean CancelColseBillNumbersBySectionAndAREA(String billTypeId, String bgnNumber, String endNumber, String state, String en_id, String user_id) throws Exception
    {
        try
        {
            List inList = new ArrayList();
            XMLData lsData = new XMLData();
            lsData.put("bgn_bill_no", bgnNumber);
            lsData.put("end_bill_no", endNumber);
            lsData.put("untax_billtype_id", billTypeId);
            inList.add(lsData);

            String whereSql = "  and UNTAX_BILLTYPE_ID ='" + sqlText(billTypeId) + "'  and is_deleted=0";
            // When verdictBillRefrain returns true, the method reports success without touching
            // any table.
            if (BS_BillPubManage_BO.verdictBillRefrain(bgnNumber, endNumber, "untax_0_billendreport_detail ", whereSql, dao))
            {
                return true;
            }

            //如果有分发记录，还原到分发。反之，还原到未领区域
            String sql = "select * from Untax_0_Billdistribute_List  where untax_billname_id='" + sqlText(billTypeId) + "' and convert(integer,'" + sqlText(bgnNumber) + "') between bgn_bill_no and end_bill_no";
            // The distribute list is matched on bgnNumber alone, converted to an integer in the
            // SQL. So only the start of the range decides which area table takes it back.
            List lstDistribute = dao.findBySql(sql);
            // A copy with untax_billtype_id renamed to untax_billname_id goes to the area join.
            // cancelBillDataState gets the original items, since it accepts either key.
            List chgList = Util.XMLDataKeyToOtherKey(inList, "untax_billtype_id", "untax_billname_id");
            if (lstDistribute != null && lstDistribute.size() > 0)
            {
                gobackDataUpriver(chgList, "UNTAX_0_BILLDISTRIBUTE_area", en_id);
            }
            else
            {
                gobackDataUpriver(chgList, "UNTAX_0_BILLPUTSALE_area", en_id);
            }
            cancelBillDataState(inList, state);
            return true;
        }
        catch (Exception err)
        {
            System.out.println("com.milatec.untax.util.BillInteface.CloseOffBillNumbersByNums err: " + err.toString());
            return false;
        }
    }

    /**
     * Closes one range in the area tables, then sets state on it in untax_0_bill_state. en_id must
     * not be null, because its toString is read for the lookup and for every insert. A failure at
     * any step, including a non-numeric bgnNumber, is printed and gives false.
     */
    public boolean ColseBillNumbersBySectionAndAREA(String billTypeId, String bgnNumber, String endNumber, String state, String en_id, String user_id) throws Exception
    {
        try
        {
            List inList = new ArrayList();
            XMLData lsData = new XMLData();
            lsData.put("bgn_bill_no", bgnNumber);
            lsData.put("end_bill_no", endNumber);
            lsData.put("untax_billtype_id", billTypeId);
            lsData.put("en_id", en_id);
            lsData.put("user_id", user_id);
            inList.add(lsData);

            //查询号段的有效期
            String canusedate = "";
            String sql = "select billterm as canusedate from untax_billaccreditprint_detail where is_deleted=0 and " + sqlNumber(bgnNumber) + " between  bgn_bill_no "
                    + " and  end_bill_no /*and is_finance=0*/ ";
            // The billterm of the first covering untax_billaccreditprint_detail row becomes
            // canusedate. The lookup uses bgnNumber only and is not filtered by bill type. With no
            // row, the call returns false before any change.
            List canusedateList = dao.findBySql(sql);
            if (canusedateList != null && canusedateList.size() != 0)
            {
                canusedate = Util.UIValueToDBValue(((XMLData) canusedateList.get(0)).get("canusedate"), "");
            }
            else
            {
                return false;
            }
            String sAreaTable = "UNTAX_0_BILLDISTRIBUTE_area";
            // The distribute area table is tried first. When it yields no selected pieces, the
            // putsale table is tried, and if that also yields none the call returns true without
            // changing anything.
            List fList = getAllAreaInfoAREA("", lsData.get("en_id").toString(), lsData.get("untax_billtype_id").toString(), sAreaTable, bgnNumber, endNumber, canusedate); //untax_0_billdistribute_area
            List tList = (List) fList.get(1);
            if (tList == null || tList.size() == 0)
            {
                sAreaTable = "UNTAX_0_BILLPUTSALE_area";
                fList = getAllAreaInfoAREA("", lsData.get("en_id").toString(), lsData.get("untax_billtype_id").toString(), sAreaTable, bgnNumber, endNumber, canusedate);
                tList = (List) fList.get(1);
                if (tList == null || tList.size() == 0)
                {
                    return true;
                }
            }
            for (int j = 0; j < tList.size(); j++)
            {
                XMLData tData = (XMLData) tList.get(j);
                // Each selected piece soft-deletes its source row by chr_id and comes back as a
                // new row with IS_USED 1. MAIN_ID is the literal text main_id, and en_id is the
                // caller's unit rather than the piece's.
                String t_sql_update = "update " + sAreaTable + " set IS_DELETED=1,last_ver='" + DateTimeUtils.getLastVerTime() + "' where chr_id='" + sqlText(tData.get("chr_id").toString()) + "' ";
                String t_sql_insert = "insert into " + sAreaTable + "(" + "chr_id," + "RG_CODE," + "BILLTYPE_ID," + "BGN_BILL_NO," + "END_BILL_NO," + "MAIN_ID," + "IS_USED,"
                        + "IS_DELETED,en_id,canusedate,last_ver)" + " values (" + " '" + UUIDRandom.generate() + "' ," + " '" + sqlText(tData.get("rg_code").toString()) + "',"
                        + " '" + sqlText(tData.get("untax_billname_id").toString()) + "'," + " '" + sqlText(tData.get("bgn").toString()) + "'," + " '" + sqlText(tData.get("end").toString()) + "',"
                        + " 'main_id'," + " 1,0 ," + "'" + sqlText(lsData.get("en_id").toString()) + "',"
                        + " '" + sqlText(tData.get("canusedate").toString()) + "','" + DateTimeUtils.getLastVerTime() + "')";
                dao.executeBySql(t_sql_update);
                dao.executeBySql(t_sql_insert);
            }
            List wList = (List) fList.get(2);
            // Leftover pieces from position 2 are only inserted, marked IS_USED 0, with the
            // caller's unit and their own canusedate.
            for (int j = 0; j < wList.size(); j++)
            {
                XMLData wData = (XMLData) wList.get(j);
                String w_sql_insert = "insert into " + sAreaTable + "(" + "chr_id," + "RG_CODE," + "BILLTYPE_ID," + "BGN_BILL_NO," + "END_BILL_NO," + "MAIN_ID," + "IS_USED,"
                        + "IS_DELETED,en_id,canusedate,last_ver)" + " values (" + " '" + UUIDRandom.generate() + "', " + " '" + sqlText(wData.get("rg_code").toString()) + "'," + " '" + sqlText(wData.get("untax_billname_id").toString()) + "',"
                        + " '" + sqlText(wData.get("bgn").toString()) + "'," + " '" + sqlText(wData.get("end").toString()) + "'," + " 'main_id'," + " 0,0 ," + "'" + sqlText(lsData.get("en_id").toString()) + "'," + " '" + sqlText(wData.get("canusedate").toString())
                        + "','" + DateTimeUtils.getLastVerTime() + "')";
                dao.executeBySql(w_sql_insert);
            }

            // The bill state change comes last. If it throws, the area tables were already written
            // and the call returns false.
            setBillDataState(inList, state);
            return true;
        }

        catch (Exception err)
        {
            System.out.println("com.milatec.untax.util.BillInteface.destroyOffBillNumbersBySectionAREA err: " + err.toString());
            return false;
        }
    }

    /**
     * 取消一批实体数据的使用状态 (根据起始号、终止号序列)
     * @param billTypeId  发票Id
     * @param bgnNumber 起始号
     * @param endNumber 终止号
     * @param state 状态属性
     * @return boolean
     * @throws Exception
     */
    public boolean CancelColseBillNumbersBySection(String billTypeId, String bgnNumber, String endNumber, String state) throws Exception
    {
        // Clears state on one range through cancelBillDataState. The item carries no en_id or
        // user_id. Any failure gives false.
        try
        {
            List inList = new ArrayList();
            XMLData lsData = new XMLData();
            lsData.put("bgn_bill_no", bgnNumber);
            lsData.put("end_bill_no", endNumber);
            lsData.put("untax_billtype_id", billTypeId);
            inList.add(lsData);
            cancelBillDataState(inList, state);
            return true;
        }
        catch (Exception err)
        {
            return false;
        }
    }

    /**
     * Sets state on one range with the given unit and user through setBillDataState. The area
     * tables used by ColseBillNumbersBySectionAndAREA are not touched. Any failure gives false.
     */
    public boolean ColseBillNumbersBySection(String billTypeId, String bgnNumber, String endNumber, String state, String en_id, String user_id) throws Exception
    {
        try
        {
            List inList = new ArrayList();
            XMLData lsData = new XMLData();
            lsData.put("bgn_bill_no", bgnNumber);
            lsData.put("end_bill_no", endNumber);
            lsData.put("untax_billtype_id", billTypeId);
            lsData.put("en_id", en_id);
            lsData.put("user_id", user_id);
            inList.add(lsData);
            setBillDataState(inList, state);
            return true;
        }

        catch (Exception err)
        {
            return false;
        }
    }

    /**
     * 判断发票Id的某个票号的状态(是否使用)
     * @param BillTypeId  发票Id
     * @param billNumber 某个票号
     * @return boolean 票号使用情况。false：已使用，true：未使用
     * @throws Exception
     */
    public boolean judgeBillNumberIsUsed(String BillTypeId, String EnId, String userId, String billNumber) throws Exception
    {
        try
        {
            // True comes back only for a number inside a non-deleted row of the type that is
            // distributed and not reported, lost, destroyed or drawn. The empty region matches
            // every region, and errors also give false.
            return judgeBillNumberState(BillTypeId, "", EnId, userId, billNumber, billNumber, "is_used");
        }
        catch (Exception err)
        {
            return false;
        }
    }

    /**
     * 判断发票Id的起始号，终止号的状态
     * @param BillTypeId  发票Id
     * @param bgnNumber 起始号
     * @param endNumber 终止号
     * @return boolean
     * @throws Exception
     */
    public boolean judgeBillNumberState(String BillTypeId, String rgCode, String EnId, String userId, String bgnNumber, String endNumber, String state) throws Exception
    {
        try
        {
            // One row must cover both bgnNumber and endNumber. So 5..12 over rows 1..10 and 11..20
            // gives false even if both rows qualify.
            String findsql =
                    " select * from untax_0_bill_state where IS_DELETED=0 and " + sqlNumber(bgnNumber) + "  between bgn_bill_no and end_bill_no " + " and " + sqlNumber(endNumber)
                    + "  between bgn_bill_no and end_bill_no  " + " and bill_type_id = '" + sqlText(BillTypeId) + "' " + " and rg_code like '%" + sqlText(rgCode) + "%' ";

            // For inloss the unit and user filters are skipped, so a loss check finds the range
            // whatever unit or user holds it.
            if (EnId != null && !EnId.equals("") && !state.equals("inloss"))
            {
                findsql += " and en_id ='" + sqlText(EnId) + "'";
            }
            if (userId != null && !userId.equals("") && !state.equals("inloss"))
            {
                findsql += " and user_id ='" + sqlText(userId) + "'";
            }
            // Each known state adds its own flag preconditions, e.g. destoroy requires report 1
            // and is_used 0. Any other state adds none and only checks that a covering non-deleted
            // row exists.
            if (state.equals("is_used"))
            {
                findsql += " and distribute =1 and report=0 and inloss=0  and destoroy=0 and is_used=0 ";
            }
            if (state.equals("report"))
            {
                findsql += " and putsale=1 and report = 0 and inloss=0 and destoroy=0 ";
            }
            if (state.equals("unreport"))
            {
                findsql += " and putsale=1 and report = 1 and inloss=0 and destoroy=0 ";
            }
            if (state.equals("inloss"))
            {
                findsql += " and inloss = 0 and is_used=0 and report = 0 and destoroy = 0 ";
            }
            if (state.equals("destoroy"))
            {
                findsql += " and report = 1 and is_used=0 and destoroy = 0 ";
            }
            System.out.println("判断票号是否可用 :" + findsql);
            List list = dao.findBySql(findsql);
            // A null result from the DAO throws here and is caught, so it gives false just like an
            // empty one.
            if (list.size() <= 0)
            {
                return false;
            }
            else
            {
                return true;
            }
        }
        catch (Exception err)
        {
            return false;
        }
    }

    /**
     * 获取发票起始号、终止号所在的票区，并拆分出剩余部分
     * @param billType_id  发票Id
     * @param bgn 起始号
     * @param end 终止号
     * @return List 0号位为所选号段的List，1号位为拆分后剩余号段的List，内部每项为XMLData
     */
    public List getAllAreaInfo(String rg_code, String billType_id, String bgn, String end, String en_id, String used)
    {
        // Splits the first non-deleted row of the type and region that covers both bgn and end.
        // Every piece carries the source row's chr_id and flags. A null used restricts the search
        // to is_used 0. Any non-null value, such as the state that cancelBillDataState passes,
        // drops that filter. No match gives two empty lists, and a failure gives null.
        List list_all = new ArrayList();
        List list_used = new ArrayList();
        List list_unused = new ArrayList();

        try
        {
            String sql =
                    "select * from untax_0_bill_state where is_deleted=0  and rg_code like '%" + sqlText(rg_code) + "%'" + "\tand bill_type_id='" + sqlText(billType_id) + "'" + " \tand " + sqlNumber(bgn) + "  between bgn_bill_no and end_bill_no "
                    + " \tand " + sqlNumber(end) + "  between bgn_bill_no and end_bill_no ";

            if (en_id != null && !en_id.equals(""))
            {
                sql += " and en_id = '" + sqlText(en_id) + "'";
            }
            if (used == null)
            {
                sql += " and is_used=0 ";
            }
            BigInteger sBgn = new BigInteger(bgn);
            BigInteger sEnd = new BigInteger(end);
            List rlist = dao.findBySql(sql);
            if (rlist != null && rlist.size() > 0)
            {
                for (int i = 0; i < rlist.size(); i++)
                {
                    XMLData billData = (XMLData) rlist.get(i);
                    BigInteger bill_bgn = new BigInteger(billData.get("bgn_bill_no").toString());
                    BigInteger bill_end = new BigInteger(billData.get("end_bill_no").toString());
                    String chr_id = billData.get("chr_id").toString();
                    // The SQL already requires the row to cover both bounds. This BigInteger test
                    // repeats it numerically, and the break below stops after the first row that
                    // passes.
                    if ((sBgn.compareTo(bill_bgn) == 1 || sBgn.compareTo(bill_bgn) == 0) && (sEnd.compareTo(bill_end) == 0 || sEnd.compareTo(bill_end) == -1))
                    {
                        XMLData tData = new XMLData();
                        tData.put("bgn", sBgn + "");
                        tData.put("end", sEnd + "");
                        tData.put("chr_id", chr_id);
                        tData.put("en_id", billData.get("en_id"));
                        tData.put("rg_code", billData.get("rg_code"));
                        tData.put("bill_type_id", billData.get("bill_type_id"));
                        tData.put("instore", billData.get("instore"));
                        tData.put("receive", billData.get("receive"));
                        tData.put("putsale", billData.get("putsale"));
                        tData.put("distribute", billData.get("distribute"));
                        tData.put("report", billData.get("report"));
                        tData.put("inloss", billData.get("inloss"));
                        tData.put("destoroy", billData.get("destoroy"));
                        tData.put("is_used", billData.get("is_used"));
                        tData.put("user_id", billData.get("user_id"));
                        // Example: row 1..100 with request 20..30 gives the piece 20..30, head
                        // 1..19 and tail 31..100. A request of 1..100 gives only the piece.
                        list_used.add(tData);
                        //sBgn-bill_bgn>0:处理头部分
                        if (sBgn.subtract(bill_bgn).compareTo(new BigInteger("0")) == 1)
                        {
                            XMLData nData = new XMLData();
                            nData.put("bgn", bill_bgn + "");
                            // The head end and the tail start are stored as BigInteger while the
                            // other bounds are strings. Callers read them with toString, so both
                            // forms work.
                            nData.put("end", sBgn.subtract(new BigInteger("1")));
                            nData.put("en_id", billData.get("en_id"));
                            nData.put("chr_id", chr_id);
                            nData.put("rg_code", billData.get("rg_code"));
                            nData.put("bill_type_id", billData.get("bill_type_id"));
                            nData.put("instore", billData.get("instore"));
                            nData.put("receive", billData.get("receive"));
                            nData.put("putsale", billData.get("putsale"));
                            nData.put("distribute", billData.get("distribute"));
                            nData.put("report", billData.get("report"));
                            nData.put("inloss", billData.get("inloss"));
                            nData.put("destoroy", billData.get("destoroy"));
                            nData.put("is_used", billData.get("is_used"));
                            nData.put("user_id", billData.get("user_id"));
                            list_unused.add(nData);
                        }
                        //bill_end-sEnd>0:处理尾部分
                        if (bill_end.subtract(sEnd).compareTo(new BigInteger("0")) == 1)
                        {
                            XMLData nData = new XMLData();
                            nData.put("bgn", sEnd.add(new BigInteger("1")));
                            nData.put("end", bill_end + "");
                            nData.put("en_id", billData.get("en_id"));
                            nData.put("chr_id", chr_id);
                            nData.put("rg_code", billData.get("rg_code"));
                            nData.put("bill_type_id", billData.get("bill_type_id"));
                            nData.put("instore", billData.get("instore"));
                            nData.put("receive", billData.get("receive"));
                            nData.put("putsale", billData.get("putsale"));
                            nData.put("distribute", billData.get("distribute"));
                            nData.put("report", billData.get("report"));
                            nData.put("inloss", billData.get("inloss"));
                            nData.put("destoroy", billData.get("destoroy"));
                            nData.put("is_used", billData.get("is_used"));
                            nData.put("user_id", billData.get("user_id"));
                            list_unused.add(nData);
                        }
                        break;
                    }
                }
            }
            list_all.add(list_used);
            list_all.add(list_unused);
            return list_all;
        }
        catch (Exception err)
        {
            return null;
        }
    }

    /**
     * 获取用户所属国地税标志
     * @param userID String
     * @throws Exception
     */
    public String getRgcodeByUserID(String userID) throws Exception
    {
        // Returns rg_code1 from the first rg_user row of the given user, or of the session user
        // when userID is null. No row, or a runtime failure, gives an empty string. Checked
        // exceptions still propagate.
        String str_rgcode = "";
        try
        {
            // The session is read even when userID is given. If that read throws a runtime
            // exception, the result is an empty string.
            String str_userid = SessionUtil.getUserInfoContext().getUserID();
            if (userID != null)
                str_userid = userID;
            String rgcode_sql = "select rg_code1 from rg_user where chr_id='" + sqlText(str_userid) + "'";
            List list_sel = dao.findBySql(rgcode_sql);
            if (list_sel != null && list_sel.size() > 0)
            {
                // The loop stops after the first row, so with several rows the database's order
                // decides the region.
                for (int i = 0; i < list_sel.size(); i++)
                {
                    XMLData xmldata_sel = (XMLData) list_sel.get(i);
                    str_rgcode = xmldata_sel.get("rg_code1").toString();
                    break;
                }
            }
        }
        catch (RuntimeException e)
        {
            return str_rgcode;
        }
        return str_rgcode;
    }

    /**
     * 获取用户关联单位信息
     * @param userID String
     * @throws Exception
     */
    public String getEnIDByUserID(String userID) throws Exception
    {
        // Returns org_id from the first SYS_USER_ORG row for the user. No row or any exception
        // gives an empty string.
        String str_enid = "";
        try
        {
            String enid_sql = "select org_id from SYS_USER_ORG where user_id='" + sqlText(userID) + "'";
            List list_sel = dao.findBySql(enid_sql);
            if (list_sel != null && list_sel.size() > 0)
            {
                for (int i = 0; i < list_sel.size(); i++)
                {
                    XMLData xmldata_sel = (XMLData) list_sel.get(i);
                    str_enid = xmldata_sel.get("org_id").toString();
                    break;
                }
            }
        }

        catch (Exception err)
        {
            return str_enid;
        }
        return str_enid;
    }

    /**
     * 将同发票种类、相连的发票区进行合并
     * **/
    public void joinBillArea(String tableName, List billGuid, String rg_code, String en_id, String user_id, String state) throws Exception
    {
        // Changes a state on the given ranges, then merges touching rows of tableName for each
        // item's bill type. instore sets is_deleted on the ranges through setBillDataState, and
        // any other state is cleared through cancelBillDataState. Rows join on touching bounds and
        // eight equal flags only, without comparing unit or user. The merged set replaces the
        // loaded rows by delete and insert. state must not be null.
        try
        {
            if (billGuid != null && billGuid.size() > 0)
            {
                if (state.equals("instore"))
                {
                    setBillDataState(billGuid, "is_deleted");
                }
                else
                {
                    cancelBillDataState(billGuid, state);
                }

                for (int n = 0; n < billGuid.size(); n++)
                {
                    String Number = new BigInteger(((XMLData) billGuid.get(n)).get("bgn_bill_no").toString()).toString();
                    Number = new BigInteger(((XMLData) billGuid.get(n)).get("end_bill_no").toString()).toString();
                }

                for (int n = 0; n < billGuid.size(); n++)
                {

                    String billType = "";
                    if (((XMLData) billGuid.get(n)).get("untax_billname_id") != null)
                    {
                        billType = ((XMLData) billGuid.get(n)).get("untax_billname_id").toString();
                    }
                    else
                    {
                        billType = ((XMLData) billGuid.get(n)).get("untax_billtype_id").toString();
                    }

                    //查询出已存在的分发临时表
                    String all_sql = "select * from " + tableName + " where IS_DELETED=0 and IS_USED=0 " + " and " + tableName + ".rg_code like '%" + sqlText(rg_code) + "%' and bill_type_id ='" + sqlText(billType) + "' ";
                    // Unit and user filters apply only when given. Without them every unit and
                    // user of the region and type is loaded and may be merged together.
                    if (en_id != null && !en_id.equals(""))
                    {
                        all_sql += " and " + tableName + ".en_id = '" + sqlText(en_id) + "'";
                    }
                    if (user_id != null && !user_id.equals(""))
                    {
                        all_sql += " and " + tableName + ".user_id = '" + sqlText(user_id) + "'";
                    }

                    String sqlp = "select * from UNTAX_BILLNAME where chr_id ='" + sqlText(billType) + "'";
                    // Looked up per item. A type with no UNTAX_BILLNAME row throws here, and the
                    // exception is rethrown to the caller.
                    String strict = ((XMLData) dao.findBySql(sqlp).get(0)).get("strict").toString();

                    // For a non-strict type in putsale, the item's range gets is_deleted set
                    // instead of a merge, and the loop moves on to the next item.
                    if (strict.equals("0") && state.equals("putsale"))
                    {
                        List lsList = new ArrayList();
                        lsList.add(billGuid.get(n));
                        setBillDataState(lsList, "is_deleted");
                        continue;
                    }
                    // 合区
                    List all_billdispatch_list = dao.findBySql(all_sql);
                    //合并同时间同发票种类的同领用单位的同领用人相连的票区
                    for (int i = 0; i < all_billdispatch_list.size(); i++)
                    {
                        // Unlike huiHeArea, i equal to j is not excluded here. A row with bgn not
                        // above end can never meet either adjacency test with itself.
                        for (int j = 0; j < all_billdispatch_list.size(); j++)
                        {
                            XMLData XMLData_point1 = (XMLData) all_billdispatch_list.get(i);
                            XMLData XMLData_point2 = (XMLData) all_billdispatch_list.get(j);
                            if (XMLData_point1 != null && XMLData_point2 != null)
                            {

                                BigInteger int_point1_bgn = new BigInteger(XMLData_point1.get("bgn_bill_no").toString());
                                BigInteger int_point1_end = new BigInteger(XMLData_point1.get("end_bill_no").toString());
                                BigInteger int_point2_bgn = new BigInteger(XMLData_point2.get("bgn_bill_no").toString());
                                BigInteger int_point2_end = new BigInteger(XMLData_point2.get("end_bill_no").toString());
                                XMLData XMLData_newPoint = new XMLData();
                                // Joins point1 before point2 when point1's end plus one equals
                                // point2's start and all eight flags are equal. The merged row
                                // keeps point1's chr_id, region, type, is_used and is_deleted, and
                                // takes point2's flags, unit and user.
                                if (int_point1_end.add(new BigInteger("1")).equals(int_point2_bgn) && XMLData_point1.get("instore").equals(XMLData_point2.get("instore"))
                                        && XMLData_point1.get("receive").equals(XMLData_point2.get("receive")) && XMLData_point1.get("putsale").equals(XMLData_point2.get("putsale"))
                                        && XMLData_point1.get("distribute").equals(XMLData_point2.get("distribute")) && XMLData_point1.get("is_used").equals(XMLData_point2.get("is_used"))
                                        && XMLData_point1.get("report").equals(XMLData_point2.get("report")) && XMLData_point1.get("inloss").equals(XMLData_point2.get("inloss"))
                                        && XMLData_point1.get("destoroy").equals(XMLData_point2.get("destoroy"))
                                )
                                {
                                    XMLData_newPoint.put("chr_id", XMLData_point1.get("chr_id"));
                                    XMLData_newPoint.put("rg_code", XMLData_point1.get("rg_code"));
                                    XMLData_newPoint.put("bill_type_id", XMLData_point1.get("bill_type_id"));
                                    XMLData_newPoint.put("is_used", XMLData_point1.get("is_used"));
                                    XMLData_newPoint.put("is_deleted", XMLData_point1.get("is_deleted"));
                                    XMLData_newPoint.put("bgn_bill_no", XMLData_point1.get("bgn_bill_no"));
                                    XMLData_newPoint.put("end_bill_no", XMLData_point2.get("end_bill_no"));
                                    XMLData_newPoint.put("instore", XMLData_point2.get("instore"));
                                    XMLData_newPoint.put("receive", XMLData_point2.get("receive"));
                                    XMLData_newPoint.put("putsale", XMLData_point2.get("putsale"));
                                    XMLData_newPoint.put("distribute", XMLData_point2.get("distribute"));
                                    XMLData_newPoint.put("report", XMLData_point2.get("report"));
                                    XMLData_newPoint.put("inloss", XMLData_point2.get("inloss"));
                                    XMLData_newPoint.put("destoroy", XMLData_point2.get("destoroy"));
                                    XMLData_newPoint.put("en_id", XMLData_point2.get("en_id"));
                                    XMLData_newPoint.put("user_id", XMLData_point2.get("user_id"));
                                    // The higher index is removed first, so the lower one still
                                    // points at the intended element.
                                    if (i > j)
                                    {
                                        try
                                        {
                                            // Each remove is guarded, so an index error is printed
                                            // and the merge goes on.
                                            all_billdispatch_list.remove(i);
                                        }
                                        catch (RuntimeException e)
                                        {
                                            e.printStackTrace();
                                        }
                                        try
                                        {
                                            all_billdispatch_list.remove(j);
                                        }
                                        catch (RuntimeException e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                    else
                                    {

                                        try
                                        {
                                            all_billdispatch_list.remove(j);
                                        }
                                        catch (RuntimeException e)
                                        {
                                            e.printStackTrace();
                                        }
                                        try
                                        {
                                            all_billdispatch_list.remove(i);
                                        }
                                        catch (RuntimeException e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Appending the merged row plus a null keeps the list length
                                    // unchanged, so the loop bounds stay valid. Null slots are
                                    // skipped by the check above and by the insert loop.
                                    all_billdispatch_list.add(XMLData_newPoint);
                                    all_billdispatch_list.add(null);
                                }
                                // Mirror case, with point2 directly before point1; subtracting -1
                                // is adding one. For example, point2 1..10 and point1 11..20 merge
                                // into 1..20 under point1's chr_id.
                                if (int_point2_end.subtract(new BigInteger("-1")).equals(int_point1_bgn) && XMLData_point1.get("instore").equals(XMLData_point2.get("instore"))
                                        && XMLData_point1.get("receive").equals(XMLData_point2.get("receive")) && XMLData_point1.get("putsale").equals(XMLData_point2.get("putsale"))
                                        && XMLData_point1.get("distribute").equals(XMLData_point2.get("distribute")) && XMLData_point1.get("is_used").equals(XMLData_point2.get("is_used"))
                                        && XMLData_point1.get("report").equals(XMLData_point2.get("report")) && XMLData_point1.get("inloss").equals(XMLData_point2.get("inloss"))
                                        && XMLData_point1.get("destoroy").equals(XMLData_point2.get("destoroy"))
                                )
                                {
                                    XMLData_newPoint.put("chr_id", XMLData_point1.get("chr_id"));
                                    XMLData_newPoint.put("rg_code", XMLData_point1.get("rg_code"));
                                    XMLData_newPoint.put("bill_type_id", XMLData_point1.get("bill_type_id"));
                                    XMLData_newPoint.put("is_used", XMLData_point1.get("is_used"));
                                    XMLData_newPoint.put("is_deleted", XMLData_point1.get("is_deleted"));
                                    XMLData_newPoint.put("bgn_bill_no", XMLData_point2.get("bgn_bill_no"));
                                    XMLData_newPoint.put("end_bill_no", XMLData_point1.get("end_bill_no"));
                                    XMLData_newPoint.put("instore", XMLData_point2.get("instore"));
                                    XMLData_newPoint.put("receive", XMLData_point2.get("receive"));
                                    XMLData_newPoint.put("putsale", XMLData_point2.get("putsale"));
                                    XMLData_newPoint.put("distribute", XMLData_point2.get("distribute"));
                                    XMLData_newPoint.put("report", XMLData_point2.get("report"));
                                    XMLData_newPoint.put("inloss", XMLData_point2.get("inloss"));
                                    XMLData_newPoint.put("destoroy", XMLData_point2.get("destoroy"));
                                    XMLData_newPoint.put("en_id", XMLData_point2.get("en_id"));
                                    XMLData_newPoint.put("user_id", XMLData_point2.get("user_id"));
                                    if (i > j)
                                    {
                                        try
                                        {
                                            all_billdispatch_list.remove(i);
                                        }
                                        catch (RuntimeException e)
                                        {
                                            e.printStackTrace();
                                        }
                                        try
                                        {
                                            all_billdispatch_list.remove(j);
                                        }
                                        catch (RuntimeException e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                    else
                                    {

                                        try
                                        {
                                            all_billdispatch_list.remove(j);
                                        }
                                        catch (RuntimeException e)
                                        {
                                            e.printStackTrace();
                                        }
                                        try
                                        {
                                            all_billdispatch_list.remove(i);
                                        }
                                        catch (RuntimeException e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                    all_billdispatch_list.add(XMLData_newPoint);
                                    all_billdispatch_list.add(null);
                                }
                            }
                        }
                    }

                    // 删除原区，再插入合并后的新区
                    String updateArea_sql = "delete from " + tableName + " where is_used=0 and bill_type_id ='" + sqlText(billType) + "'  and " + tableName + ".rg_code like '%" + sqlText(rg_code) + "%'";
                    // The delete uses the select's region, type, unit and user scope, so every row
                    // that was loaded is removed before the merged list is written back.
                    if (en_id != null && !en_id.equals(""))
                    {
                        updateArea_sql += " and en_id = '" + sqlText(en_id) + "' ";
                    }
                    if (user_id != null && !user_id.equals(""))
                    {
                        updateArea_sql += " and " + tableName + ".user_id = '" + sqlText(user_id) + "'";
                    }

                    dao.executeBySql(updateArea_sql);

                    // Rows go back with their old or merged chr_id and a new last_ver. en_id and
                    // user_id are read with toString here, so every kept row needs both set.
                    for (int i = 0; i < all_billdispatch_list.size(); i++)
                    {
                        if (all_billdispatch_list.get(i) != null)
                        {
                            XMLData tempData = (XMLData) all_billdispatch_list.get(i);
                            String insertArea_sql =
                                    "insert into " + tableName + "(chr_id,rg_code,instore,receive,putsale,distribute,report," + "inloss,destoroy,is_used,is_deleted,bill_type_id,bgn_bill_no,end_bill_no,en_id,user_id,last_ver)"
                                    + " values(" + "'" + sqlText(tempData.get("chr_id").toString()) + "'," + "'" + sqlText(tempData.get("rg_code").toString()) + "'," + "'" + tempData.get("instore").toString() + "',"
                                    + "'" + tempData.get("receive").toString() + "'," + "'" + tempData.get("putsale").toString() + "'," + "'" + tempData.get("distribute").toString() + "',"
                                    + "'" + tempData.get("report").toString() + "'," + "'" + tempData.get("inloss").toString() + "'," + "'" + tempData.get("destoroy").toString() + "',"
                                    + "'" + tempData.get("is_used").toString() + "'," + "'" + tempData.get("is_deleted").toString() + "'," + "'" + sqlText(tempData.get("bill_type_id").toString()) + "',"
                                    + "'" + sqlText(tempData.get("bgn_bill_no").toString()) + "'," + "'" + sqlText(tempData.get("end_bill_no").toString()) + "'," + "'" + sqlText(tempData.get("en_id").toString()) + "',"
                                    + "'" + sqlText(tempData.get("user_id").toString()) + "', " + "'" + DateTimeUtils.getLastVerTime() + "')";
                            dao.executeBySql(insertArea_sql);
                        }
                    }
                }
            }
        }

        catch (Exception err)
        {
            throw err;
        }
    }

    /**
     * 通过查询,将相连且状态相同的区域合并
     * */
    public void huiHeArea(List billGuid, String rg_code, String en_id, String user_id, String state) throws Exception
    {
        // Merges touching unused rows of untax_0_bill_state for each item's bill type, in the
        // given region and, when given, unit and user. Two rows join when their bounds touch,
        // their eight flags are equal, and the two identity fields chosen below are equal. The
        // merged set then replaces the loaded rows. An empty region selects every region.
        try
        {
            String tableName = "untax_0_bill_state";
            // Runs once per item, so items of the same bill type repeat the same select, delete
            // and reinsert.
            for (int n = 0; n < billGuid.size(); n++)
            {
                String billType = "";
                if (((XMLData) billGuid.get(n)).get("untax_billname_id") != null)
                {
                    billType = ((XMLData) billGuid.get(n)).get("untax_billname_id").toString();
                }
                else
                {
                    billType = ((XMLData) billGuid.get(n)).get("untax_billtype_id").toString();
                }

                //查询出已存在的分发临时表
                String all_sql =
                        "select * from " + tableName + " where IS_DELETED=0 and IS_USED=0 " + " and " + tableName + ".rg_code like '%" + sqlText(rg_code) + "%' and bill_type_id ='" + sqlText(billType) + "' ";

                if (en_id != null && !en_id.equals(""))
                {
                    all_sql += " and " + tableName + ".en_id = '" + sqlText(en_id) + "'";
                }
                if (user_id != null && !user_id.equals(""))
                {
                    all_sql += " and " + tableName + ".user_id = '" + sqlText(user_id) + "'";
                }

                // Rows come in database order. The nested loops visit every ordered pair, so a
                // merged row appended at the end can join further neighbours later in the same
                // pass.
                List all_billdispatch_list = dao.findBySql(all_sql);
                //合并同时间同发票种类的同领用单位的同领用人相连的票区

                String a = "";

                // key_str and key2_str name the fields that must also be equal for a merge.
                // distribute swaps the user_id comparison for the field named key, and putsale
                // does the same for en_id.
                String key_str = "user_id";
                if (state != null && state.equals("distribute"))
                {
                    key_str = "key";
                }
                String key2_str = "en_id";
                if (state != null && state.equals("putsale"))
                {
                    key2_str = "key";
                }

                // Example with equal flags and ids: A 1..10, B 11..20, C 21..30. At i=0, j=1, A
                // and B join, leaving [C, AB, null]. Later, at i=1, j=0, AB and C join into 1..30,
                // leaving [null, ABC, null], whose one real row is written back.
                for (int i = 0; i < all_billdispatch_list.size(); i++)
                {
                    for (int j = 0; j < all_billdispatch_list.size(); j++)
                    {
                        XMLData XMLData_point1 = (XMLData) all_billdispatch_list.get(i);
                        XMLData XMLData_point2 = (XMLData) all_billdispatch_list.get(j);
                        // i != j keeps a row from being compared with itself.
                        if (XMLData_point1 != null && XMLData_point2 != null && i != j)
                        {
                            BigInteger int_point1_bgn = new BigInteger(XMLData_point1.get("bgn_bill_no").toString());
                            BigInteger int_point1_end = new BigInteger(XMLData_point1.get("end_bill_no").toString());
                            BigInteger int_point2_bgn = new BigInteger(XMLData_point2.get("bgn_bill_no").toString());
                            BigInteger int_point2_end = new BigInteger(XMLData_point2.get("end_bill_no").toString());
                            XMLData XMLData_newPoint = new XMLData();
                            if (int_point1_end.add(new BigInteger("1")).equals(int_point2_bgn) && XMLData_point1.get("instore").equals(XMLData_point2.get("instore"))
                                    && XMLData_point1.get("receive").equals(XMLData_point2.get("receive")) && XMLData_point1.get("putsale").equals(XMLData_point2.get("putsale"))
                                    && XMLData_point1.get("distribute").equals(XMLData_point2.get("distribute")) && XMLData_point1.get("is_used").equals(XMLData_point2.get("is_used"))
                                    && XMLData_point1.get("report").equals(XMLData_point2.get("report")) && XMLData_point1.get("inloss").equals(XMLData_point2.get("inloss"))
                                    && XMLData_point1.get("destoroy").equals(XMLData_point2.get("destoroy"))
                                    && Util.UIValueToDBValue(XMLData_point1.get(key2_str), "").equals(Util.UIValueToDBValue(XMLData_point2.get(key2_str), ""))
                                    && Util.UIValueToDBValue(XMLData_point1.get(key_str), "").equals(Util.UIValueToDBValue(XMLData_point2.get(key_str), "")))
                            {
                                XMLData_newPoint.put("chr_id", XMLData_point1.get("chr_id"));
                                XMLData_newPoint.put("rg_code", XMLData_point1.get("rg_code"));
                                XMLData_newPoint.put("bill_type_id", XMLData_point1.get("bill_type_id"));
                                XMLData_newPoint.put("is_used", XMLData_point1.get("is_used"));
                                XMLData_newPoint.put("is_deleted", XMLData_point1.get("is_deleted"));
                                XMLData_newPoint.put("bgn_bill_no", XMLData_point1.get("bgn_bill_no"));
                                XMLData_newPoint.put("end_bill_no", XMLData_point2.get("end_bill_no"));
                                XMLData_newPoint.put("instore", XMLData_point2.get("instore"));
                                XMLData_newPoint.put("receive", XMLData_point2.get("receive"));
                                XMLData_newPoint.put("putsale", XMLData_point2.get("putsale"));
                                XMLData_newPoint.put("distribute", XMLData_point2.get("distribute"));
                                XMLData_newPoint.put("report", XMLData_point2.get("report"));
                                XMLData_newPoint.put("inloss", XMLData_point2.get("inloss"));
                                XMLData_newPoint.put("destoroy", XMLData_point2.get("destoroy"));
                                XMLData_newPoint.put("en_id", XMLData_point2.get("en_id"));
                                XMLData_newPoint.put("user_id", XMLData_point2.get("user_id"));
                                // The higher index is removed first here as well, so the second
                                // remove still hits the other merged row.
                                if (i > j)
                                {
                                    try
                                    {
                                        all_billdispatch_list.remove(i);
                                    }
                                    catch (RuntimeException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    try
                                    {
                                        all_billdispatch_list.remove(j);
                                    }
                                    catch (RuntimeException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                                else
                                {

                                    try
                                    {
                                        all_billdispatch_list.remove(j);
                                    }
                                    catch (RuntimeException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    try
                                    {
                                        all_billdispatch_list.remove(i);
                                    }
                                    catch (RuntimeException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                                all_billdispatch_list.add(XMLData_newPoint);
                                // The null placeholder keeps the list length fixed while i and j
                                // keep running.
                                all_billdispatch_list.add(null);
                            }
                            // Mirror case, with point2's end plus one equal to point1's start.
                            // Bounds run from point2's start to point1's end, while identity and
                            // is_used come from point1.
                            if (int_point2_end.add(new BigInteger("1")).equals(int_point1_bgn) && XMLData_point1.get("instore").equals(XMLData_point2.get("instore"))
                                    && XMLData_point1.get("receive").equals(XMLData_point2.get("receive")) && XMLData_point1.get("putsale").equals(XMLData_point2.get("putsale"))
                                    && XMLData_point1.get("distribute").equals(XMLData_point2.get("distribute")) && XMLData_point1.get("is_used").equals(XMLData_point2.get("is_used"))
                                    && XMLData_point1.get("report").equals(XMLData_point2.get("report")) && XMLData_point1.get("inloss").equals(XMLData_point2.get("inloss"))
                                    && XMLData_point1.get("destoroy").equals(XMLData_point2.get("destoroy"))
                                    && Util.UIValueToDBValue(XMLData_point1.get(key2_str), "").equals(Util.UIValueToDBValue(XMLData_point2.get(key2_str), ""))
                                    && Util.UIValueToDBValue(XMLData_point1.get(key_str), "").equals(Util.UIValueToDBValue(XMLData_point2.get(key_str), "")))
                            {
                                XMLData_newPoint.put("chr_id", XMLData_point1.get("chr_id"));
                                XMLData_newPoint.put("rg_code", XMLData_point1.get("rg_code"));
                                XMLData_newPoint.put("bill_type_id", XMLData_point1.get("bill_type_id"));
                                XMLData_newPoint.put("is_used", XMLData_point1.get("is_used"));
                                XMLData_newPoint.put("is_deleted", XMLData_point1.get("is_deleted"));
                                XMLData_newPoint.put("bgn_bill_no", XMLData_point2.get("bgn_bill_no"));
                                XMLData_newPoint.put("end_bill_no", XMLData_point1.get("end_bill_no"));
                                XMLData_newPoint.put("instore", XMLData_point2.get("instore"));
                                XMLData_newPoint.put("receive", XMLData_point2.get("receive"));
                                XMLData_newPoint.put("putsale", XMLData_point2.get("putsale"));
                                XMLData_newPoint.put("distribute", XMLData_point2.get("distribute"));
                                XMLData_newPoint.put("report", XMLData_point2.get("report"));
                                XMLData_newPoint.put("inloss", XMLData_point2.get("inloss"));
                                XMLData_newPoint.put("destoroy", XMLData_point2.get("destoroy"));
                                XMLData_newPoint.put("en_id", XMLData_point2.get("en_id"));
                                XMLData_newPoint.put("user_id", XMLData_point2.get("user_id"));
                                if (i > j)
                                {
                                    try
                                    {
                                        all_billdispatch_list.remove(i);
                                    }
                                    catch (RuntimeException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    try
                                    {
                                        all_billdispatch_list.remove(j);
                                    }
                                    catch (RuntimeException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                                else
                                {

                                    try
                                    {
                                        all_billdispatch_list.remove(j);
                                    }
                                    catch (RuntimeException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    try
                                    {
                                        all_billdispatch_list.remove(i);
                                    }
                                    catch (RuntimeException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                                all_billdispatch_list.add(XMLData_newPoint);
                                all_billdispatch_list.add(null);
                            }
                        }
                    }
                }

                // All unused rows in the select's scope are deleted, and each non-null entry is
                // then inserted again under its kept chr_id.
                String updateArea_sql = "delete from " + tableName + " where is_used=0 and bill_type_id ='" + sqlText(billType) + "'  and " + tableName + ".rg_code like '%" + sqlText(rg_code) + "%'";
                if (en_id != null && !en_id.equals(""))
                {
                    updateArea_sql += " and en_id = '" + sqlText(en_id) + "' ";
                }
                if (user_id != null && !user_id.equals(""))
                {
                    updateArea_sql += " and " + tableName + ".user_id = '" + sqlText(user_id) + "'";
                }

                dao.executeBySql(updateArea_sql);

                for (int i = 0; i < all_billdispatch_list.size(); i++)
                {
                    if (all_billdispatch_list.get(i) != null)
                    {
                        XMLData tempData = (XMLData) all_billdispatch_list.get(i);
                        // Unlike joinBillArea, a null en_id or user_id is written here as empty
                        // text.
                        String insertArea_sql =
                                "insert into " + tableName + "(chr_id,rg_code,instore,receive,putsale,distribute,report," + "inloss,destoroy,is_used,is_deleted,bill_type_id,bgn_bill_no,end_bill_no,en_id,user_id,last_ver)"
                                + " values(" + "'" + sqlText(tempData.get("chr_id").toString()) + "'," + "'" + sqlText(tempData.get("rg_code").toString()) + "'," + "'" + tempData.get("instore").toString() + "'," + "'"
                                + tempData.get("receive").toString() + "'," + "'" + tempData.get("putsale").toString() + "'," + "'" + tempData.get("distribute").toString() + "'," + "'"
                                + tempData.get("report").toString() + "'," + "'" + tempData.get("inloss").toString() + "'," + "'" + tempData.get("destoroy").toString() + "'," + "'"
                                + tempData.get("is_used").toString() + "'," + "'" + tempData.get("is_deleted").toString() + "'," + "'" + sqlText(tempData.get("bill_type_id").toString()) + "'," + "'"
                                + sqlText(tempData.get("bgn_bill_no").toString()) + "'," + "'" + sqlText(tempData.get("end_bill_no").toString()) + "'," + "'" + (tempData.get("en_id") == null ? "" : sqlText(tempData.get("en_id").toString())) + "'," + "'"
                                + (tempData.get("user_id") == null ? "" : sqlText(tempData.get("user_id").toString())) + "', " + "'" + DateTimeUtils.getLastVerTime() + "' )";
                        dao.executeBySql(insertArea_sql);
                    }
                }
            }
        }
        catch (Exception err)
        {
            throw err;
        }
    }

    /**
     * 取消发票状态
     * @param dataList 发票List 例：发票ID，发票起始号，发票终止号
     * @param state 状态 例：distribute,report,putsale,destoroy
     * @return boolean
     * @throws Exception
     * */
    public boolean cancelBillDataState(List dataList, String state) throws Exception
    {

        // Clears the column named by state (sets it to 0) on the exact range of each item. It uses
        // the same split and rewrite as setBillDataState, then merges neighbours with huiHeArea.
        // Unlike setBillDataState, it also finds drawn rows, copies is_used onto the rewritten
        // pieces and has no non-strict putsale shortcut. It keeps en_id for the lookup and
        // rethrows failures unchanged.
        try
        {
            if (dataList != null && dataList.size() > 0)
            {
                XMLData xmlData;
                for (int i = 0; i < dataList.size(); i++)
                {
                    xmlData = (XMLData) dataList.get(i);

                    String rg_code = getRgcodeByUserID(null);
                    String en_id = Util.UIValueToDBValue(xmlData.get("en_id"), "");
                    String user_id = Util.UIValueToDBValue(xmlData.get("user_id"), ""); // USER_ID 充值号段的使用人

                    String bgn = xmlData.get("bgn_bill_no").toString();
                    String end = xmlData.get("end_bill_no").toString();
                    String billType = "";

                    String mx_en_id = en_id;

                    if (xmlData.get("untax_billname_id") != null)
                    {
                        billType = xmlData.get("untax_billname_id").toString();
                    }
                    else
                    {
                        billType = xmlData.get("untax_billtype_id").toString();
                    }

                    // inloss searches and updates across all regions here too, through like '%%'.
                    if (state.equals("inloss"))
                    {
                        rg_code = "";
                    }
                    // Passing state as used drops the is_used 0 filter in getAllAreaInfo, so
                    // ranges that were drawn can be reopened.
                    List list_all = getAllAreaInfo(rg_code, billType, bgn, end, en_id, state);
                    if (state.equals("putsale"))
                    {
                        en_id = Util.UIValueToDBValue(xmlData.get("en_id"), "");
                    }

                    // 更新库存表
                    List list_used = (List) list_all.get(0);
                    List list_unused = (List) list_all.get(1);
                    for (int n = 0; n < list_used.size(); n++)
                    {
                        // The piece keeps the source row's unit, user and is_used. Only the flag
                        // update below changes it.
                        XMLData useData = (XMLData) list_used.get(n);
                        String updatesql = "delete from  untax_0_bill_state where chr_id='" + sqlText(useData.get("chr_id").toString()) + "'";

                        String insertsql = null;
                        insertsql = "insert into untax_0_bill_state(CHR_ID,RG_CODE,INSTORE,RECEIVE,PUTSALE "
                                + ",DISTRIBUTE,REPORT,INLOSS,DESTOROY,is_used,BILL_TYPE_ID,BGN_BILL_NO,END_BILL_NO,EN_ID," + "USER_ID,last_ver) values('" + UUIDRandom.generate() + "'," + " '" + sqlText(useData.get("rg_code").toString())
                                + "'," + " '" + useData.get("instore").toString() + "'," + " '" + useData.get("receive").toString() + "'," + " '" + useData.get("putsale").toString() + "'," + " '"
                                + useData.get("distribute").toString() + "'," + " '" + useData.get("report").toString() + "'," + " '" + useData.get("inloss").toString() + "'," + " '"
                                + useData.get("destoroy").toString() + "'," + " '" + useData.get("is_used").toString() + "'," + " '" + sqlText(useData.get("bill_type_id").toString()) + "'," + " '" + sqlText(useData.get("bgn").toString())
                                + "'," + " '" + sqlText(useData.get("end").toString()) + "'," + "'" + sqlText(Util.UIValueToDBValue(useData.get("en_id"), "")) + "'," + "'" + sqlText(Util.UIValueToDBValue(useData.get("user_id"), "")) + "'," + "'"
                                + DateTimeUtils.getLastVerTime() + "')";

                        dao.executeBySql(updatesql);
                        dao.executeBySql(insertsql);

                    }
                    for (int n = 0; n < list_unused.size(); n++)
                    {
                        XMLData unuseData = (XMLData) list_unused.get(n);

                        String insertsql = null;
                        insertsql = "insert into untax_0_bill_state(CHR_ID,RG_CODE,INSTORE,RECEIVE,PUTSALE "
                                + ",DISTRIBUTE,REPORT,INLOSS,DESTOROY,is_used,BILL_TYPE_ID,BGN_BILL_NO,END_BILL_NO,EN_ID," + "USER_ID,last_ver) values('" + UUIDRandom.generate() + "'," + " '" + sqlText(unuseData.get("rg_code").toString())
                                + "'," + " '" + unuseData.get("instore").toString() + "'," + " '" + unuseData.get("receive").toString() + "'," + " '" + unuseData.get("putsale").toString() + "'," + " '"
                                + unuseData.get("distribute").toString() + "'," + " '" + unuseData.get("report").toString() + "'," + " '" + unuseData.get("inloss").toString() + "'," + " '"
                                + unuseData.get("destoroy").toString() + "'," + " '" + unuseData.get("is_used").toString() + "'," + " '" + sqlText(unuseData.get("bill_type_id").toString()) + "'," + " '" + sqlText(unuseData.get("bgn").toString())
                                + "'," + " '" + sqlText(unuseData.get("end").toString()) + "'," + "'" + sqlText(Util.UIValueToDBValue(unuseData.get("en_id"), "")) + "'," + "'" + sqlText(Util.UIValueToDBValue(unuseData.get("user_id"), "")) + "'," + "'"
                                + DateTimeUtils.getLastVerTime() + "')";
                        dao.executeBySql(insertsql);
                    }
                    // Matches by exact bounds, as setBillDataState does. The unit test uses like
                    // without %, so it acts as equality for ids without wildcard characters, and
                    // the user is not filtered.
                    String update_state_sql = "update untax_0_bill_state set " + state + " ='0',last_ver='" + DateTimeUtils.getLastVerTime() + "'" + " where rg_code like '%" + sqlText(rg_code) + "%' "
                            + " and bill_type_id ='" + sqlText(billType) + "'" + " and bgn_bill_no=" + sqlNumber(bgn) + "" + " and end_bill_no=" + sqlNumber(end) + "";
                    if (en_id != null && !en_id.equals(""))
                    {
                        update_state_sql += " and en_id like '" + sqlText(en_id) + "' ";
                    }
                    dao.executeBySql(update_state_sql);
                    // The state picks which identity field huiHeArea compares. distribute swaps
                    // out the user_id match and putsale swaps out the en_id match, in favour of
                    // the field named key.
                    if (state.equals("distribute"))
                    {
                        huiHeArea(dataList, getRgcodeByUserID(null), en_id, user_id, "distribute");
                    }
                    else if (state.equals("putsale"))
                    {
                        huiHeArea(dataList, getRgcodeByUserID(null), en_id, user_id, "putsale");
                    }
                    else
                    {
                        huiHeArea(dataList, getRgcodeByUserID(null), en_id, user_id, null);
                    }
                }
            }
            return true;
        }
        catch (Exception err)
        {
            throw err;
        }
    }

    /**
     * 从数据库中取得最后同步时间
     * @param DateFormatter
     *            时间格式(样例) yyyy-MM-dd HH:mm:ss
     * @return 字符串型的时间
     */
    public String getLastVerTime(String DateFormatter)
    {

        // Returns syn_time of the last row iterated. When the table is empty or the result is
        // null, the current time from DateTimeUtils is returned instead. Rows must be Map
        // instances, and a null syn_time throws.
        List listData = dao.findBySql("select syn_time from sys_off_syn_time");
        String lastverTime = "";
        if (listData == null || listData.size() == 0)
        {
            return DateTimeUtils.getNowStrTime();
        }
        else
        {
            Iterator it = listData.iterator();
            while (it.hasNext())
            {
                Map data = (Map) it.next();
                lastverTime = data.get("syn_time").toString();
            }
        }
        return lastverTime;
    }

    public GeneralDAO getDao()
    {
        return dao;
    }

    /**
     * Must be called before any other method, since every query in this class goes through this
     * DAO.
     */
    public void setDao(GeneralDAO dao)
    {
        this.dao = dao;
    }

    /**
     * Doubles single quotes so the value fits inside a quoted SQL literal, e.g. it's becomes
     * it''s. null stays null, and concatenation then writes the text null between the quotes.
     */
    private static String sqlText(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Trims the text, parses it as an integer and returns its canonical form, e.g. " 007 " gives
     * "7". The result holds only digits and an optional minus sign and is written unquoted. null
     * throws NullPointerException, and non-numeric text throws NumberFormatException.
     */
    private static String sqlNumber(String value)
    {
        return new BigInteger(value.trim()).toString();
    }

    /**
     * 获取可用发票号，离线版不提供，返回null
     * @param BillTypeId 发票类型
     * @param enId 使用单位
     * @param userId 使用人
     * @param quantity 数量
     * @param bgn_no 起始号
     * @param isSeries 是否连续
     * @return null
     */
    public List getCanUseBillnos(String BillTypeId, String enId, String userId, int quantity, String bgn_no, boolean isSeries)
    {
        return null;
    }

    /**
     * 离线版不提供，返回false
     * **/
    public boolean cancelBillToEnData(List dataList, String state) throws Exception
    {
        return false;
    }
}
