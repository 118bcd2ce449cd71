/*
 * Reconciles locally recorded paid collection details against bank reconciliation rows by building
 * SQL text and running it through the injected GeneralDAO. The query, paging and count methods
 * read unmatched local details (check_flag 0), pending bank rows in untax_bankcheck_gather, and
 * matched details. collate first writes each amount mismatch from queryUnsuccDataList into
 * untax_bankcheck_return, then sets check flags on the rest. sendToBank later passes each bank's
 * highest unsent check number to BS_BankInterface_BO. chkCollect_Force marks everything as checked
 * regardless of mismatches and deletes the unsent return rows, and String arguments are quoted
 * through sqlText.
 */
package com.milatec.untax.bankcollate.bs;

import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.untax.bankcollate.ibs.IBS_BankCollate;
import com.milatec.untax.collection.bs.BS_BankInterface_BO;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 对帐
 *
 */
public class BS_BankCollate_BO implements IBS_BankCollate {
    /**
     * Must be set through setDao before any other call; each query and update in this class goes
     * through it, and sendToBank hands the same instance to BS_BankInterface_BO.
     */
    private GeneralDAO dao;

    public void setDao(GeneralDAO dao) {
        this.dao = dao;
    }

    /*---------------------------实缴数据-----------------------------*/

    /**
     * 查询全部的的实缴数据
     *
     * @param date
     * @param collatebankcode
     * @return
     */
    public List queryRealData(String date, String collatebankcode) {
        // Unlike queryRealDataByPager there is no empty-date guard here; an empty or null date
        // only drops the BANK_INDATE filter inside getQueryRealDataList.
        return dao.findBySql(getQueryRealDataList(date, collatebankcode));
    }

    /**
     * 查询全部的对帐数据
     *
     * @param date
     * @param collatebankcode
     * @return
     */
    public List queryCollateData(String date, String collatebankcode) {
        // Same SQL as queryCollateDataByPager without the ROWNUM wrapping, so the whole ordered
        // list is returned.
        return dao.findBySql(getQueryCollateDataListSQL(date, collatebankcode));
    }


    /**
     * 分页查询实缴数据
     *
     * @param date
     * @param collatebankcode
     * @param pageIndex
     * @param pageRows
     * @return
     */
    public List queryRealDataByPager(String date, String collatebankcode,
                                     int pageIndex, int pageRows) {
        // A null or empty date returns null rather than an empty list, so callers must check for
        // null.
        if (null == date || date.length() <= 0) {
            return null;
        }
        // Pages are 1-based: pageIndex 3 with pageRows 20 gives ROWNUM<=60 on the ordered inner
        // query and RN>40 outside, i.e. rows 41 to 60. The lower bound has to use the RN alias in
        // the outer query because ROWNUM is assigned as rows are returned, so a direct ROWNUM>40
        // filter would match nothing.
        String sql = "select * from " + "(select a.* ,ROWNUM RN FROM ("
                + getQueryRealDataList(date, collatebankcode) + ") A WHERE "
                + "ROWNUM<=" + pageIndex * pageRows + ")" + " WHERE RN >"
                + (pageIndex - 1) * pageRows + "";
        return dao.findBySql(sql);
    }

    /**
     * 分页查询对帐数据
     *
     * @param collataeDate
     * @param collateBank
     * @param pageIndex
     * @param pageRows
     * @return
     */
    public List queryCollateDataByPager(String collataeDate,
                                        String collateBank, int pageIndex, int pageRows) {
        // Same two-level ROWNUM paging as queryRealDataByPager, but with no date guard; a null or
        // empty date simply leaves CHECKDATE unfiltered.
        String sql = "select * from " + "(select a.* ,ROWNUM RN FROM ("
                + getQueryCollateDataListSQL(collataeDate, collateBank)
                + ") A WHERE " + "ROWNUM<=" + pageIndex * pageRows + ")"
                + " WHERE RN >" + (pageIndex - 1) * pageRows + "";
        return dao.findBySql(sql);
    }

    /**
     * 得到实缴临时表中的数据的SQL语句
     *
     * @param date
     * @param collatebankcode
     * @return 查询实缴表的的sql语句。
     */
    private String getQueryRealDataList(String date, String collatebankcode) {
        // Only the else branch uses this variable; the bank-code branch builds and returns its own
        // string.
        String sql = "";
        // With a bank code the rows come from the vw_untax_collect_incomebank view filtered on
        // EXCBANK_CODE; without one they come from untax_collection for all banks. Both keep paid
        // rows (PayFlag=1) with InComeStatus 5.
        if (null != collatebankcode && collatebankcode.length() > 0) {
            String querySql = "SELECT M.BILLTYPE_ID,M.BILL_NO,"
                    + "M.BANK_INDATE,S.INCITEMID,M.EN_ID IEN_ID, N.CHR_NAME BILLTYPE_NAME,S.CHARGEMONEY,S.CHR_ID   FROM "
                    + "vw_untax_collect_incomebank M,untax_collectiondetail S ,UNTAX_BILLNAME  N WHERE"
                    + " M.CHR_ID = S.MAIN_ID  AND n.CHR_ID = M.BILLTYPE_ID and M.Payflag=1  and M.InComeStatus=5 ";
            if (null != date && date.length() > 0) {
                // The date is an inclusive upper bound, so unmatched details from earlier bank-in
                // dates keep appearing until they are flagged.
                querySql = querySql + " AND m.BANK_INDATE<=" + "'" + sqlText(date) + "'";
            }
            // CHECK_FLAG=0 keeps only details not yet reconciled; ordering by BILL_NO gives the
            // paging wrapper a fixed row order.
            querySql = querySql + " AND M.EXCBANK_CODE=" + "'"
                    + sqlText(collatebankcode) + "' AND S.CHECK_FLAG=0 ORDER BY M.BILL_NO";
            return querySql;
        } else {
            sql = "SELECT M.BILLTYPE_ID,M.BILL_NO,"
                    + "M.BANK_INDATE,S.INCITEMID,M.EN_ID IEN_ID, N.CHR_NAME BILLTYPE_NAME,S.CHARGEMONEY,S.CHR_ID   FROM "
                    + "untax_collection M,untax_collectiondetail S ,UNTAX_BILLNAME  N WHERE"
                    + " M.CHR_ID = S.MAIN_ID  AND n.CHR_ID = M.BILLTYPE_ID and M.PayFlag=1 and M.InComeStatus=5 ";
            if (null != date && date.length() > 0) {
                sql = sql + " AND m.BANK_INDATE <=" + "'" + sqlText(date) + "'";
            }
            sql = sql + " AND S.CHECK_FLAG=0 ORDER BY M.BILL_NO";
            return sql;
        }
    }

    /**
     * 得到对帐中数据的SQL语句
     *
     * @param date
     * @param collatebankcode
     * @return
     */
    private String getQueryCollateDataListSQL(String date,
                                              String collatebankcode) {
        // Reads bank rows still pending (check_flag 0), joined to UNTAX_BILLNAME for the bill type
        // name. Unlike the local-side query, the date here must equal CHECKDATE exactly, and the
        // two branches differ only in the BANK_CODE filter.
        if (null != collatebankcode && collatebankcode.length() > 0) {
            String sql = "SELECT M.CHECKDATE,N.CHR_NAME BILLTYPE_NAME,M.BILLTYPE_ID,"
                    + "M.BILL_NO,M.IEN_ID IEN_ID,M.INCITEMID,M.CHARGEMONEY FROM untax_bankcheck_gather M,UNTAX_BILLNAME  N WHERE "
                    + "M.check_flag=0 and M.BILLTYPE_ID=N.CHR_ID AND M.BANK_CODE=" + "'" + sqlText(collatebankcode) + "'";
            if (null != date && date.length() > 0) {
                sql = sql + " AND M.CHECKDATE=" + "'" + sqlText(date) + "'";
            }
            sql = sql + " ORDER BY M.BILL_NO";
            return sql;
        } else {
            String sql = "SELECT M.CHECKDATE,N.CHR_NAME BILLTYPE_NAME,M.BILLTYPE_ID,"
                    + "M.BILL_NO,M.IEN_ID IEN_ID,M.INCITEMID,M.CHARGEMONEY FROM untax_bankcheck_gather M,UNTAX_BILLNAME  N WHERE "
                    + "M.check_flag=0 and M.BILLTYPE_ID=N.CHR_ID ";
            if (null != date && date.length() > 0) {
                sql = sql + " AND M.CHECKDATE=" + "'" + sqlText(date) + "'";
            }
            sql = sql + " ORDER BY M.BILL_NO";
            return sql;
        }
    }

    /*---------------------------已对帐数据-----------------------------*/
    /**
     * 分页查询已对帐数据
     */
    public List queryCollatedSuccDataByPager(String collataeDate,
                                             String collateBank, int pageIndex, int pageRows) {
        // Same ROWNUM paging as queryRealDataByPager, applied to the matched-detail query.
        String sql = "select * from " + "(select a.* ,ROWNUM RN FROM ("
                + qetQuerySuccDataListSQL(collataeDate, collateBank)
                + ") A WHERE " + "ROWNUM<=" + pageIndex * pageRows + ")"
                + " WHERE RN >" + (pageIndex - 1) * pageRows + "";
        return dao.findBySql(sql);
    }

    /**
     * 查询已对帐数据的sql
     */
    private String qetQuerySuccDataListSQL(String collataeDate,
                                           String collatebankcode) {
        String sql = "";
        // Matched details are CHECK_FLAG 1 on paid rows whose BANK_INDATE equals the date exactly.
        // There is no InComeStatus filter here, unlike the unmatched query.
        if (null != collatebankcode && collatebankcode.length() > 0) {
            sql = "SELECT M.BILLTYPE_ID,M.EN_ID IEN_ID,M.BILL_NO,M.BANK_INDATE,S.INCITEMID,N.CHR_NAME "
                    + "BILLTYPE_NAME,S.CHARGEMONEY,S.CHR_ID FROM VW_UNTAX_COLLECT_INCOMEBANK M ,UNTAX_COLLECTIONDETAIL S ,UNTAX_BILLNAME  N WHERE M.CHR_ID = "
                    + "S.MAIN_ID AND M.BANK_INDATE " + "='" + sqlText(collataeDate)
                    + "' AND  n.CHR_ID = M.BILLTYPE_ID AND M.EXCBANK_CODE=" + "'"
                    + sqlText(collatebankcode) + "' AND S.CHECK_FLAG = 1 AND M.PAYFLAG=1  ORDER BY M" +
                    ".BILL_NO";
        } else {
            sql = "SELECT M.BILLTYPE_ID,M.EN_ID IEN_ID,M.BILL_NO,M.BANK_INDATE,S.INCITEMID,N.CHR_NAME "
                    + "BILLTYPE_NAME,S.CHARGEMONEY,S.CHR_ID FROM UNTAX_COLLECTION M ,UNTAX_COLLECTIONDETAIL S ,UNTAX_BILLNAME  N WHERE M.CHR_ID = "
                    + "S.MAIN_ID AND M.BANK_INDATE " + "='" + sqlText(collataeDate)
                    + "' AND  n.CHR_ID = M.BILLTYPE_ID AND S.CHECK_FLAG = 1 AND M.PAYFLAG=1 ORDER BY M.BILL_NO";
        }
        return sql;
    }


    /*---------------------------对帐以及处理对帐结果-----------------------------*/
    /**
     * 对帐
     */
    public int collate(String date, String collatebankcode) throws Exception {
        // The order matters: mismatches must reach untax_bankcheck_return first, because the
        // bank-code branch of upCollateSuccDataStates treats every detail not listed there as
        // matched. Once a flag leaves 0, queryUnsuccDataList no longer sees that row.
        // putCollateUnSuccDataToReturnTable returns 1 as written, so the update step always runs
        // and a normal result is 1; DAO failures propagate as exceptions.
        int retCode = -1;
        // 将未对上的数据插入到返回表
        retCode = putCollateUnSuccDataToReturnTable(date, collatebankcode);
        if (retCode >= 0) {
            // 对帐成功的数据
            retCode = upCollateSuccDataStates(date, collatebankcode);
        }
        return retCode;
    }

    /**
     * 处理对对上的数据
     *
     * @param date
     * @param collatebankcode
     * @return
     */
    public int upCollateSuccDataStates(String date, String collatebankcode) throws Exception {
        // Without a bank code, a detail and a bank row count as matched when their key pair links
        // them and their amounts are equal (null read as 0). With a bank code, matching is derived
        // from the return table just filled by putCollateUnSuccDataToReturnTable.
        if (null == collatebankcode || collatebankcode.equals("")) {
            String updateRealDataSQL = "UPDATE UNTAX_COLLECTIONDETAIL D SET "
                    + "CHECK_FLAG=1 WHERE"
                    + " exists ( select 1 from (untax_collection M inner join untax_collectiondetail b  on M.chr_id=b.main_id) inner join untax_bankcheck_gather c  on b.main_id=c.collect_id and b.chr_id=c.collectinfo_id ";

            updateRealDataSQL = updateRealDataSQL
                    + " where nvl(b.chargemoney,0)=nvl(c.chargemoney,0) and M.BANK_INDATE " + "='" + sqlText(date)
                    + "' AND  D.main_id=b.main_id and d.chr_id = b.chr_id)";
            // This statement flags local details whose collection has BANK_INDATE equal to the
            // date. The next statement flags the bank rows with the same key and amount condition,
            // requiring CHECKDATE equal to the date, so an equal-amount pair is normally flagged
            // on both sides.
            dao.executeBySql(updateRealDataSQL);

            String updateCollateDataSQL = "UPDATE UNTAX_BANKCHECK_GATHER G SET "
                    + "CHECK_FLAG=1 WHERE "
                    + "exists ( select 1 from  untax_collectiondetail b  inner join untax_bankcheck_gather c  on b.main_id=c.collect_id and b.chr_id=c.collectinfo_id ";

            updateCollateDataSQL = updateCollateDataSQL
                    + "  where nvl(b.chargemoney,0)=nvl(C.chargemoney,0) and C.CHECKDATE "
                    + "='" + sqlText(date) + "'"
                    + " AND  G.COLLECT_ID=b.main_id and G.COLLECTINFO_ID = b.chr_id)";
            dao.executeBySql(updateCollateDataSQL);
        } else {

            // A detail is marked checked only when its main_id has no unsent return row for this
            // date and bank. The exclusion is by collection, not by detail, so one mismatching
            // detail keeps every detail of that collection at 0. Only paid collections of this
            // bank with incomestatus 5, checkearne 0 and paydate up to the date qualify.
            String sql = " update untax_collectiondetail set check_flag=1 " +
                    " where (main_id) not in (select collect_id from untax_bankcheck_return " +
                    "where checkdate='" + sqlText(date) + "' and bank_code='" + sqlText(collatebankcode) + "' and send_flag=0)" +
                    " and main_id in (select chr_id from vw_untax_collect_incomebank " +
                    " where payflag=1 and paydate<='" + sqlText(date) + "' and excbank_code='" + sqlText(collatebankcode) +
                    "' and checkearne=0 and incomestatus=5)" +
                    " and check_flag=0";
            dao.executeBySql(sql);
            // A collection header gets check_flag 1 and this checkdate once none of its details is
            // still 0. This statement has no bank filter, so it covers every qualifying collection
            // with paydate up to the date.
            sql = " update untax_collection a set check_flag=1,checkdate='" + sqlText(date) +
                    "' where payflag=1 and paydate<='" + sqlText(date) + "' and checkearne=0 and incomestatus=5 " +
                    " and not exists(select null from untax_collectiondetail" +
                    " where main_id=a.chr_id and check_flag=0)";
            dao.executeBySql(sql);
            // Bank rows of this date and bank whose (collect_id, collectinfo_id) pair is not among
            // the unsent return rows are flagged as matched.
            sql = " update untax_bankcheck_gather set check_flag=1 " +
                    " where (collect_id,collectinfo_id) not in (select collect_id,collectinfo_id from untax_bankcheck_return " +
                    "where checkdate='" + sqlText(date) + "' and bank_code='" + sqlText(collatebankcode) + "' and send_flag=0)" +
                    " and checkdate='" + sqlText(date) + "' and bank_code='" + sqlText(collatebankcode) + "' and check_flag=0";
            dao.executeBySql(sql);
            // Every bank row of this bank still at 0 up to the date is set to 2. That covers this
            // date's mismatches and leftovers from earlier dates, taking them out of the pending
            // (check_flag 0) queries. It must run after the previous update, or matched rows would
            // also become 2.
            sql = " update untax_bankcheck_gather set check_flag=2 "
                    + " where checkdate<='" + sqlText(date) + "' and bank_code='" + sqlText(collatebankcode) + "' and check_flag=0";
            dao.executeBySql(sql);
        }

        // Always 1; failures surface only as exceptions from the DAO calls.
        return 1;
    }

    /**
     * 将对账失败的数据插入到对帐返回表中，
     * 若当天该银行没有未发送的返回数据，则记录一条对帐历史。
     *
     * @param date
     * @param collatebankcode
     * @return
     */
    public int putCollateUnSuccDataToReturnTable(String date,
                                                 String collatebankcode) {
        // Never reassigned, so the method returns 1 whatever was inserted.
        int retCode = 1;
        // Each mismatch row becomes one insert. Both branches of queryUnsuccDataList supply the
        // columns read below (bank_code, checkdate, checknum, old_checknum, collect_id,
        // collectinfo_id, chargemoney, t_chargemoney, wrong_type, remark).
        List unSuccLst = queryUnsuccDataList(date, collatebankcode);
        for (int i = 0; i < unSuccLst.size(); i++) {
            XMLData toInsertData = (XMLData) unSuccLst.get(i);
            String sql = "";
            // Text columns go through Util.UIValueToDBValue with an empty default and are quoted.
            // Numeric columns are appended bare, so a null value, such as chargemoney on a
            // wrong_type 1 row that has no local detail, becomes the SQL keyword null through Java
            // string concatenation.
            sql = " insert into untax_bankcheck_return(  "
                    + "bank_code,checkdate,checknum,old_checknum,collect_id,collectinfo_id,chargemoney,"
                    + " t_chargemoney,wrong_type,remark) " + "values(  '"
                    + Util.UIValueToDBValue(toInsertData.get("bank_code"), "") + "', " + " '"
                    + Util.UIValueToDBValue(toInsertData.get("checkdate"), "") + "', " + " "
                    + (toInsertData.get("checknum")) + ", " + " "

                    + (toInsertData.get("old_checknum")) + ", " + " '"
                    + Util.UIValueToDBValue(toInsertData.get("collect_id"), "") + "', "
                    + " '" + Util.UIValueToDBValue(toInsertData.get("collectinfo_id"), "")
                    + "', " + " " + (toInsertData.get("chargemoney"))
                    + ", " + " " + (toInsertData.get("t_chargemoney")) + ", " + " "
                    + (toInsertData.get("wrong_type")) + ", " + " '"
                    + Util.UIValueToDBValue(toInsertData.get("remark"), "") + "' )";
            dao.executeBySql(sql);
        }
        // After the inserts, this checks whether any unsent return row exists for this date and
        // bank, including rows left from earlier runs.
        String sql = " select 1 from untax_bankcheck_return \n"
                + " where checkdate='" + sqlText(date)
                + "' and send_flag=0 and " + "bank_code='" + sqlText(collatebankcode)
                + "'";
        List lstNoSecc = dao.findBySql(sql);
        // Only when nothing is pending is a history row written: opera_code '820111', key_id1 the
        // date, info_flag 0, typeflag 1. queryToCollateSuccDataCount counts these rows, and
        // findCheckSuccDate reads them by create_date. A null DAO result skips the insert.
        if (lstNoSecc != null && lstNoSecc.size() == 0) {
            sql = " insert into untax_bank_checkhistory (  "
                    + "opera_code,key_id1,key_id2,key_id3,key_id4,key_id5,  info_flag,remark,typeflag,create_date,bank_code)  "
                    + "values('820111','" + sqlText(date) + "',null,null,null,null,"
                    + " 0,null,1,'" + DateTimeUtils.getNowStrTime()
                    + "','" + sqlText(collatebankcode) + "')";
            dao.executeBySql(sql);
        }
        return retCode;
    }
    /*
     * ---------------------------------------处理未对上
     * 的-----------------------------------------
	 */

    /**
     * 得到未对上的数据 wrong_type错误类型
     * <pre>
     *             1：本地没有记录，对帐文件中有记录。
     *             2：本地有记录，对帐文件中没有记录。
     *             3：两边都有记录，但是金额不相符。
     * </pre>
     */
    public List queryUnsuccDataList(String date, String collatebankcode) {
        // t holds unchecked details of this bank's paid collections (paydate up to the date,
        // incomestatus 5, checkearne 0). c holds pending bank rows of exactly this date. The full
        // join keeps pairs whose amounts differ (null read as 0): local 100 with bank 80 gives
        // type 3, local 100 with no bank row gives 2, and a bank row with no local detail gives 1.
        // A local detail of amount 0 with no bank row is not reported, because 0 equals 0.
        if (null != collatebankcode && collatebankcode.length() > 0) {
            String sql = new StringBuilder().append("select '").append(sqlText(collatebankcode)).append("' bank_code,\n")
                    .append("      '").append(sqlText(date)).append("' checkdate,\n")
                    .append("      nvl((select max(checknum) checknum\n")
                    .append("             from untax_bankcheck_return\n").append("            where checkdate = '")
                    .append(sqlText(date)).append("'\n")
                    .append("              and bank_code = nvl(t.bank_code, c.bank_code)) + 1,\n")
                    .append("          1) checknum,\n").append("      c.checknum old_checknum,\n")
                    .append("      nvl(t.main_id, c.collect_id) collect_id,\n")
                    .append("      nvl(t.chr_id, c.collectinfo_id) collectinfo_id,\n").append("      t.chargemoney,\n")
                    .append("      c.chargemoney t_chargemoney,\n").append("      case\n")
                    .append("        when t.main_id is null then 1\n").append("        else  case\n")
                    .append("                when c.collect_id is null then 2\n").append("                else 3\n")
                    .append("              end\n").append("      end WRONG_TYPE,\n").append("      null remark\n")
                    .append(" from (select a.excbank_code bank_code,a.paydate,b.main_id,b.chr_id,chargemoney from vw_untax_collect_incomebank a\n")
                    .append(" inner join untax_collectiondetail b on a.chr_id = b.main_id and b.check_flag = 0 and incomestatus=5\n")
                    .append("        where a.payflag = 1 and a.checkearne=0 and a.paydate<='").append(sqlText(date))
                    .append("' and a.excbank_code='").append(sqlText(collatebankcode)).append("') t\n")
                    .append(" full join (select bank_code,\n").append("                   checkdate,\n")
                    .append("                   checknum,\n").append("                   collect_id,\n")
                    .append("                   collectinfo_id,\n").append("                   chargemoney\n")
                    .append("              from untax_bankcheck_gather\n")
                    .append("             where check_flag = 0 and checkdate='").append(sqlText(date))
                    .append("' and bank_code='").append(sqlText(collatebankcode)).append("') c\n")
                    .append(" on t.main_id = c.collect_id and t.chr_id = c.collectinfo_id")
                    .append(" where nvl(t.chargemoney,0)<>nvl(c.chargemoney,0)").toString();
            // checknum is the current maximum for this date and bank plus 1, or 1 when none
            // exists. The list is fetched before any insert, so every row of one run gets the same
            // new number; for example, an existing maximum of 2 gives 3 to all rows.
            return dao.findBySql(sql);
        } else {
            // Without a bank code, local rows match on bank_indate equal to the date, while
            // bank-file rows of any date take part. bank_code, checkdate and checknum are given
            // as in the bank-code branch, from the bank-file row, else from the local row and its
            // account.
            String sql = new StringBuilder().append("SELECT distinct nvl(c.BANK_CODE,a.excbank_code) bank_code, nvl(c.CHECKDATE,a.bank_indate) checkdate,")
                    .append("nvl((select max(checknum) from untax_bankcheck_return where checkdate = nvl(c.CHECKDATE,a.bank_indate) and bank_code = nvl(c.BANK_CODE,a.excbank_code)) + 1, 1) checknum,")
                    .append("nvl(C.BILL_NO,a.BILL_NO) BILL_NO,nvl(c.BANK_CODE,a.RECEIVERID) bank")
                    .append(" ,nvl(C.BILLTYPE_ID,a.BILLTYPE_ID) BILLTYPE_ID,nvl(A.EN_ID,c.IEN_ID) IEN_ID,")
                    .append("nvl(B.INCITEMID,c.INCITEMID) INCITEMID,")
                    .append(" c.checknum old_checknum,")
                    .append(" NVL (a.chr_id, c.collect_id) collect_id,")
                    .append("NVL (b.chr_id, c.collectinfo_id) collectinfo_id, b.chargemoney,c.chargemoney t_chargemoney, ")
                    .append("CASE WHEN a.chr_id IS NULL  ")
                    .append("THEN 1  ")
                    .append("ELSE CASE  ")
                    .append("WHEN c.collect_id IS NULL  ")
                    .append("THEN 2  ELSE 3  END END WRONG_TYPE,'' remark  ")
                    .append("FROM (vw_untax_collect_incomebank a INNER JOIN  (select * from  untax_collectiondetail where  check_flag" +
                            " = 0) b ON a.chr_id = b.main_id  and a.bank_indate='").append(sqlText(date)).append("' and b.CHECK_FLAG=0 )  ")
                    .append(" FULL JOIN (select * from untax_bankcheck_gather where check_flag = 0) c  ")
                    .append("ON( a.chr_id = c.collect_id AND b.chr_id = c.collectinfo_id  and c.CHECK_FLAG=0 ) ")
                    .append("WHERE NVL (b.chargemoney, 0) <> NVL (c.chargemoney, 0) ").toString();
            // This branch also returns BILL_NO, bank, BILLTYPE_ID, IEN_ID and INCITEMID, and
            // distinct drops duplicate rows; putCollateUnSuccDataToReturnTable reads only the
            // columns shared with the bank-code branch.
            return dao.findBySql(sql);
        }
    }

    /**
     * 发送到银行处理【发送单个的对帐数据返回记录】
     *
     * @param date
     * @param collatebankcode
     * @throws Exception
     */
    public void sendToBank(String date, String collatebankcode) throws Exception {
        // 将对帐返回表中未发送的数据发送到银行
        BS_BankInterface_BO bankInterface_BO = new BS_BankInterface_BO();
        // The interface object issues its own SQL through the same DAO as this class.
        bankInterface_BO.setDao(dao);
        // 银行集合
        List bankCodeList = new ArrayList();
        // Both paths yield a list of XMLData carrying bank_code. Without a code, the banks are
        // those with unsent return rows for the date; with a code, a single entry is built by
        // hand.
        if (null == collatebankcode || collatebankcode.trim().length() == 0) {
            String queryBankSQL = "select distinct bank_code from UNTAX_BANKCHECK_RETURN where "
                    + " CHECKDATE='" + sqlText(date)
                    + "' and SEND_FLAG=0";
            bankCodeList = dao.findBySql(queryBankSQL);
        } else {
            XMLData xmlBankCode = new XMLData();
            xmlBankCode.put("bank_code", collatebankcode);
            bankCodeList.add(xmlBankCode);
        }

        // Entries with a null or blank bank_code are skipped; the inner check repeats the outer
        // one.
        for (int i = 0; i < bankCodeList.size(); i++) {
            if (((XMLData) bankCodeList.get(i)).get("bank_code") != null
                    && ((XMLData) bankCodeList.get(i)).get("bank_code")
                    .toString().trim().length() > 0) {
                XMLData toSendData = (XMLData) bankCodeList.get(i);
                if (toSendData.get("bank_code") == null
                        || toSendData.get("bank_code").toString().trim().length() <= 0) {
                    continue;
                }

                String bankCode = toSendData.get("bank_code").toString().trim();
                // Only the highest unsent check number for this bank and date is sent. If unsent
                // rows carry 2 and 3, only 3 is passed in this call.
                String qeryMaxCheckNumSQL = "SELECT max(CHECKNUM) checknum from UNTAX_BANKCHECK_RETURN where SEND_FLAG=0 and "
                        + "BANK_CODE='" + sqlText(bankCode) + "' and CHECKDATE= '"
                        + sqlText(date) + "'";
                List checkNumList = dao.findBySql(qeryMaxCheckNumSQL);
                if (checkNumList != null && checkNumList.size() > 0) {
                    XMLData tempData = (XMLData) checkNumList.get(0);
                    // max over no rows yields one row with a null value, so a null, the text
                    // "null" or an empty checknum means there is nothing to send for this bank.
                    if (tempData.get("checknum") == null
                            || tempData.get("checknum").equals("null")
                            || tempData.get("checknum").equals("")) {
                        continue;
                    }
                    bankInterface_BO.UntaxSendToBank_CheckReturn(bankCode, date, tempData
                            .get("checknum").toString().trim());
                }
            }
        }
    }

    /**
     * 查询已发送的对帐序号
     *
     * @param date
     * @param collatebankcode
     * @return
     */
    public List queryCheckNum(String date, String collatebankcode) {
        // Only numbers already sent (send_flag=1) are listed, newest first; without a bank code,
        // numbers from all banks for the date are mixed.
        String sql = "SELECT DISTINCT CHECKNUM FROM untax_bankcheck_return "
                + "WHERE send_flag=1 and CHECKDATE=" + "'" + sqlText(date) + "' ";
        if (null != collatebankcode && collatebankcode.length() > 0) {
            sql = sql + " AND BANK_CODE=" + "'" + sqlText(collatebankcode) + "'";
        }
        sql = sql + " order by CHECKNUM desc";
        return dao.findBySql(sql);
    }

    /**
     * 按发送状态查询对帐返回表中的数据，包括对帐文件中的数据及本地存在而对帐文件中缺失的数据
     *
     * @param date
     * @param collatebankcode
     * @return
     */
    public List queryCollateDataIncSuccUnSucc(String date,
                                              String collatebankcode, String checkNum, String states) {
        // The first query returns only return rows that have a bank-file counterpart: same key
        // pair, date and bank, and old_checknum equal to the gather checknum, which covers types 1
        // and 3. The amount is the local chargemoney, or the bank's t_chargemoney when the local
        // one is null, as on type 1 rows. states is compared to SEND_FLAG as quoted text.
        String sql = "SELECT distinct g.BILL_NO,g.BILLTYPE_ID,"
                + "g.IEN_ID,g.INCITEMID, nvl(r.CHARGEMONEY,r.T_CHARGEMONEY) CHARGEMONEY , r.WRONG_TYPE WRONG_TYPE FROM UNTAX_BANKCHECK_RETURN "
                + "r,UNTAX_BANKCHECK_GATHER g WHERE r.CHECKDATE='" + sqlText(date) + "'"
                + " and r.COLLECT_ID=g.COLLECT_ID and r.COLLECTINFO_ID= g.COLLECTINFO_ID "
                + " and r.checkdate=g.checkdate and r.old_checknum = g.checknum AND r.bank_code=g.bank_code AND r.SEND_FLAG ='" + sqlText(states) + "'";

        if (null != collatebankcode && collatebankcode.length() > 0) {
            sql += " and r.BANK_CODE = '" + sqlText(collatebankcode) + "' ";
        }

        // 对帐序号
        if (null != checkNum && checkNum.length() > 0) {
            sql += "and r.CHECKNUM='" + sqlText(checkNum) + "'";
        }
        List dateList1 = dao.findBySql(sql);
        // 对帐文件中缺失的数据（wrong_type=2）
        String sql2 = "select m.BILL_NO,m.BILLTYPE_ID,s.INCITEMID,m.EN_ID ien_id,r.WRONG_TYPE ,s.CHARGEMONEY from untax_collection m ,"
                + "untax_collectiondetail s ,untax_bankcheck_return r where r.WRONG_TYPE=2 and r.COLLECT_ID=s.main_id "
                + "and r.COLLECTINFO_ID = s.chr_id  and m.chr_id = s.main_id and r.SEND_FLAG ='" + sqlText(states) + "'"
                + " and r.CHECKDATE='" + sqlText(date) + "'";
        if (null != collatebankcode && collatebankcode.length() > 0) {
            // 验证国库
            sql2 = sql2 + " AND r.BANK_CODE='" + sqlText(collatebankcode) + "' ";
        }
        // 验证对帐序号
        if (null != checkNum && checkNum.length() > 0) {
            sql2 += "and r.CHECKNUM='" + sqlText(checkNum) + "'";
        }
        List dateList2 = dao.findBySql(sql2);
        // The type 2 rows are appended after the first result, so distinct applies only to the
        // first part and the list returned by the DAO is modified in place.
        dateList1.addAll(dateList2);
        return dateList1;
    }

    /**
     * 根据国库取出最大的对帐序号
     *
     * @param date
     * @param collatebankcode
     * @return
     */
    public String getMaxCheckNumByBankId(String date, String collatebankcode) {
        // "0" is returned when there is no row, the maximum is null, or the value is not all
        // digits; for example, "3" is kept but "3.0" falls back to "0". Without a bank code, the
        // maximum covers every bank on that date.
        String checkNum = "0";
        String sql = "select max(CHECKNUM) CHECKNUM FROM UNTAX_BANKCHECK_RETURN WHERE  CHECKDATE= '"
                + sqlText(date) + "' ";
        if (null != collatebankcode && collatebankcode.length() > 0) {
            sql += "and  BANK_CODE= '" + sqlText(collatebankcode) + "' ";
        }
        List retCodeList = dao.findBySql(sql);
        if (retCodeList != null && retCodeList.size() > 0) {
            XMLData tempData = (XMLData) retCodeList.get(0);
            if (tempData.get("checknum") != null) {
                String checkNumStr = tempData.get("checknum").toString();
                if (isDigital(checkNumStr)) {
                    checkNum = checkNumStr;
                }
            }
        }
        return checkNum;
    }

    /**
     * 得到最大对帐序号
     *
     * @param date
     * @param bankCode
     * @return
     */
    public String getMaxCheckNum(String date, String bankCode) {
        // Same fallback to "0" as getMaxCheckNumByBankId, but the bank code is always part of the
        // filter.
        String checkNum = "0";
        String sql = "select max(CHECKNUM) CHECKNUM FROM UNTAX_BANKCHECK_RETURN WHERE BANK_CODE= '"
                + sqlText(bankCode) + "' AND CHECKDATE= '" + sqlText(date) + "'";
        List retCodeList = dao.findBySql(sql);
        if (retCodeList != null && retCodeList.size() > 0) {
            XMLData tempData = (XMLData) retCodeList.get(0);
            if (tempData.get("checknum") != null) {
                String checkNumStr = tempData.get("checknum").toString();
                if (isDigital(checkNumStr)) {
                    checkNum = checkNumStr;
                }
            }
        }
        return checkNum;
    }

    /**
     * 查询已经对帐的数据的数目
     *
     * @param date
     * @param collatebankcode
     * @return
     */
    public int queryCollatedSuccDataCount(String date, String collatebankcode) {
        // Returns -1 when no count can be read. Counts matched details whose BANK_INDATE equals
        // the date exactly, for this bank only.
        int retCode = -1;
        String sql = "SELECT COUNT(1) count FROM VW_UNTAX_COLLECT_INCOMEBANK M ,UNTAX_COLLECTIONDETAIL S "
                + " WHERE s.CHECK_FLAG = 1 AND M.CHR_ID = S.MAIN_ID AND M.BANK_INDATE " + "='" + sqlText(date)
                + "' AND M.EXCBANK_CODE=" + "'" + sqlText(collatebankcode) + "'  ";
        List dataList = dao.findBySql(sql);
        if (dataList != null && dataList.size() > 0) {
            if (((XMLData) dataList.get(0)).get("count") != null) {
                String retStr = ((XMLData) dataList.get(0)).get("count")
                        .toString();
                if (isDigital(retStr)) {
                    retCode = Integer.parseInt(retStr);
                }
            }
        }
        return retCode;
    }

    /**
     * 查询实缴表中的实缴数据的数目
     *
     * @param date
     * @param collatebankcode
     * @return
     */
    public int queryRealDataCount(String date, String collatebankcode) {
        // Counts unchecked details with BANK_INDATE up to the date. There is no PayFlag or
        // InComeStatus filter, unlike getQueryRealDataList. Returns -1 when no count can be read.
        int retCode = -1;
        String querySql = "SELECT count(1) count FROM vw_untax_collect_incomebank M,untax_collectiondetail S ,UNTAX_BILLNAME  N"
                + " WHERE M.CHR_ID = S.MAIN_ID  AND n.CHR_ID = M.BILLTYPE_ID AND BANK_INDATE" + "<='"
                + sqlText(date) + "' AND M.EXCBANK_CODE=";
        querySql = querySql + "'" + sqlText(collatebankcode) + "'"
                + " AND S.CHECK_FLAG=0 ";
        List dataCount = dao.findBySql(querySql);
        if (dataCount != null && dataCount.size() > 0) {
            if (((XMLData) dataCount.get(0)).get("count") != null) {
                String retStr = ((XMLData) dataCount.get(0)).get("count")
                        .toString();
                if (isDigital(retStr)) {
                    retCode = Integer.parseInt(retStr);
                }
            }
        }
        return retCode;
    }

    /**
     * 查询对帐数据的数量
     *
     * @param date
     * @param collatebankcode
     * @return
     */
    public int queryCollateDataCount(String date, String collatebankcode) {
        // Counts pending bank rows for the exact date that also have a UNTAX_BILLNAME entry;
        // returns -1 when no count can be read.
        int retCode = -1;
        String querySql = "SELECT COUNT(1) count FROM untax_bankcheck_gather M,UNTAX_BILLNAME  N  WHERE"
                + " M.BILLTYPE_ID=N.CHR_ID AND M.CHECKDATE =" + "'" + sqlText(date) + "' AND M.BANK_CODE="
                + "'" + sqlText(collatebankcode) + "' AND M.CHECK_FLAG=0";
        List dataCount = dao.findBySql(querySql);
        if (dataCount != null && dataCount.size() > 0) {
            if (((XMLData) dataCount.get(0)).get("count") != null) {
                String retStr = ((XMLData) dataCount.get(0)).get("count")
                        .toString();
                if (isDigital(retStr)) {
                    retCode = Integer.parseInt(retStr);
                }
            }
        }
        return retCode;
    }

    /**
     * 判断是否是数字
     *
     * @param str
     * @return
     */
    public boolean isDigital(String str) {
        // The star allows zero digits, so an empty string also returns true, while a sign, a
        // decimal point or a space makes it false. A null argument would fail inside matcher, so
        // callers check for null first.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * 转换为SQL字符串常量中的内容（单引号加倍）
     *
     * @param value
     * @return
     */
    private static String sqlText(String value) {
        // Doubles each single quote so the value stays inside the quoted literal it is
        // concatenated into: a'b becomes a''b. null is returned as null, which the concatenation
        // then writes as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 查询对帐历史表中对帐成功的记录数目
     *
     * @param collatebankcode
     * @param date
     */
    public int queryToCollateSuccDataCount(String collatebankcode, String date) {
        // Defaults to 0 (not -1) when no row or no count is returned, and becomes -1 only when the
        // count text does not parse. A value above 0 means a history row for a reconciliation with
        // nothing pending was recorded for this bank and date.
        int retCode = 0;
        String sql = "select count(1) count from untax_bank_checkhistory g where g.BANK_CODE="
                + "'" + sqlText(collatebankcode) + "' and g.key_id1='" + sqlText(date) + "' and "
                + "opera_code='820111'";
        List countList = dao.findBySql(sql);
        if (countList.size() > 0) {
            if (((XMLData) countList.get(0)).get("count") != null) {
                try {
                    retCode = Integer.parseInt(((XMLData) countList.get(0))
                            .get("count").toString());
                } catch (NumberFormatException e) {
                    retCode = -1;
                    e.printStackTrace();
                    System.out.println("=============异常=============");
                }
            }
        }
        return retCode;
    }

    /**
     * 查询对帐临时表中的数据数目
     *
     * @param collatebankcode
     * @param date
     * @return
     */
    public int queryToCollateDataCount(String collatebankcode, String date) {
        // Counts all bank rows for this bank and date whatever their check_flag, unlike
        // queryCollateDataCount, which counts only pending ones.
        int retCode = 0;
        String sql = "select count(1) count from untax_bankcheck_gather g where g.BANK_CODE="
                + "'" + sqlText(collatebankcode) + "' and g.checkdate='" + sqlText(date) + "'";
        List countList = dao.findBySql(sql);
        if (countList.size() > 0) {
            if (((XMLData) countList.get(0)).get("count") != null) {
                try {
                    retCode = Integer.parseInt(((XMLData) countList.get(0))
                            .get("count").toString());
                } catch (NumberFormatException e) {
                    retCode = -1;
                    e.printStackTrace();
                    System.out.println("=============异常=============");
                }
            }
        }
        return retCode;
    }

    /**
     * 实缴表中未对帐的数据的数目
     *
     * @param collatebankcode
     * @param date
     * @return
     */
    public int queryRealDataUnSuccDataCount(String collatebankcode, String date) {
        // Counts unchecked details whose BANK_INDATE equals the date exactly, while
        // queryRealDataCount uses the date as an upper bound.
        int retCode = -1;
        String sql = "select count(1) count from vw_untax_collect_incomebank m "
                + ",untax_collectiondetail s  "
                + " where m.CHR_ID = s.MAIN_ID AND m.BANK_INDATE " + "='" + sqlText(date) + "' AND M.EXCBANK_CODE=" + "'"
                + sqlText(collatebankcode) + "' AND S.CHECK_FLAG=0";
        List countList = dao.findBySql(sql);
        if (countList.size() > 0) {
            if (((XMLData) countList.get(0)).get("count") != null) {
                try {
                    retCode = Integer.parseInt(((XMLData) countList.get(0))
                            .get("count").toString());
                } catch (NumberFormatException e) {
                    retCode = -1;
                    e.printStackTrace();
                    System.out.println("=============异常=============");
                }
            }
        }
        return retCode;
    }

    /**
     * Forced reconciliation for one bank and date. The first updates follow the bank-code branch
     * of upCollateSuccDataStates but skip the return-table exclusion, so every pending detail and
     * bank row of that date becomes 1 and only earlier-date bank leftovers become 2. A history row
     * is written unless one already exists, and the unsent return rows are deleted, while sent
     * ones stay. Exceptions are printed and rethrown.
     */
    @Override
    public void chkCollect_Force(String sBank_Code, String sReturnDate) throws Exception {
        String sql = null;
        try {
            sql = " update untax_collectiondetail set check_flag=1 " +
                    " where main_id in (select chr_id from vw_untax_collect_incomebank " +
                    " where payflag=1 and paydate<='" + sqlText(sReturnDate) + "' and excbank_code='" + sqlText(sBank_Code) +
                    "' and checkearne=0 and incomestatus=5)" +
                    " and check_flag=0";
            dao.executeBySql(sql);
            sql = " update untax_collection a set check_flag=1,checkdate='" + sqlText(sReturnDate) +
                    "' where payflag=1 and paydate<='" + sqlText(sReturnDate) + "' and checkearne=0 and incomestatus=5 " +
                    " and not exists(select null from untax_collectiondetail" +
                    " where main_id=a.chr_id and check_flag=0)";
            dao.executeBySql(sql);
            sql = " update untax_bankcheck_gather set check_flag=1 "
                    + " where checkdate='" + sqlText(sReturnDate) + "' and bank_code='" + sqlText(sBank_Code) + "' and check_flag=0";
            dao.executeBySql(sql);
            sql = " update untax_bankcheck_gather set check_flag=2 "
                    + " where checkdate<='" + sqlText(sReturnDate) + "' and bank_code='" + sqlText(sBank_Code) + "' and check_flag=0";
            dao.executeBySql(sql);

            // The existence check matches opera_code, key_id1, info_flag and typeflag, so repeated
            // forced runs for the same bank and date write only one history row.
            sql = " select 1 from untax_bank_checkhistory \n"
                    + " where opera_code='820111' and key_id1='" + sqlText(sReturnDate) + "' and info_flag=0 and typeflag=1 and bank_code='"
                    + sqlText(sBank_Code) + "'";
            List lstNoSecc = dao.findBySql(sql);
            if (lstNoSecc != null && lstNoSecc.size() == 0) {
                sql = " insert into untax_bank_checkhistory (  "
                        + "opera_code,key_id1,key_id2,key_id3,key_id4,key_id5,  info_flag,remark,typeflag,create_date,bank_code)  "
                        + "values('820111','" + sqlText(sReturnDate) + "',null,null,null,null,"
                        + " 0,null,1,'" + DateTimeUtils.getNowStrTime()
                        + "','" + sqlText(sBank_Code) + "')";
                dao.executeBySql(sql);
            }
            // Unsent mismatches are dropped because the forced flags above already treat them as
            // settled; sendToBank will then find nothing for this bank and date.
            sql = "delete from untax_bankcheck_return where checkdate='" + sqlText(sReturnDate)
                    + "' and bank_code='" + sqlText(sBank_Code) + "' and send_flag=0";
            dao.executeBySql(sql);
        } catch (Exception e) {
            System.out.println(e.toString());
            throw e;
        }
    }

    /**
     * Looks up chr_code in ele_bank for the given chr_id and uses that code to find history rows
     * with opera_code '820111' and info_flag 0 whose create_date is at or after sReturnDate. An
     * empty list means none was found; query errors are printed and rethrown.
     */
    @Override
    public List findCheckSuccDate(String sBank_Code, String sReturnDate) throws Exception {
        String bank_code = "";
        String Ssql = "select chr_code from ele_bank where chr_id='"
                + sqlText(sBank_Code) + "'";
        List List1 = dao.findBySql(Ssql);
        XMLData xmlBank_code = (XMLData) List1.get(0);
        if (xmlBank_code != null) {
            bank_code = xmlBank_code.get("chr_code").toString();
        }
        try {
            String sql = "select 1 from untax_bank_checkhistory where create_date>='" + sqlText(sReturnDate) + "' and bank_code='" + sqlText(bank_code) + "' and opera_code='820111' and info_flag=0";
            return dao.findBySql(sql);
        } catch (Exception e) {
            System.out.println(e.toString());
            throw e;
        }
    }
}
