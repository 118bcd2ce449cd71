/*
 * Stores and maintains income adjustments of collection vouchers (untax_collection) by building
 * Oracle SQL text and running it through the injected GeneralDAO. addNewCollectionData saves each
 * adjustment as two UnTax_EarningAdjust rows that share one collection id and one er_id: a
 * positive row holding the new amounts and a negative row that reverses the old ones. getMinusID
 * and getMinusMoneyId find one half from the other through that shared collection id. Adding,
 * editing, deleting and auditing each record a workflow action, then ask BS_CheckDivide_BO for
 * allocation data. They pass that data to DataToGlInterface only when the session parameter
 * untax_inearnchooseout is "1". setDao must be called before any query method.
 */
package com.milatec.untax.earningadjust.bs;

import com.milatec.pf.gl.interfaces.IVoucherService;
import com.milatec.pf.rule.FVoucherDTO;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.pf.workflow.dto.FWFLogDTO;
import com.milatec.pf.workflow.interfaces.IWorkFlowNew;
import com.milatec.untax.bankdataadmin.bs.BS_CheckDivide_BO;
import com.milatec.untax.earningadjust.ibs.IBS_EarningAdjust;
import com.milatec.untax.util.BackgroundUtil;
import com.milatec.untax.util.DataToGlInterface;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.GlobalPara;
import com.milatec.untax.util.UnTaxWorkFlow;
import com.milatec.untax.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps no per-request state beyond the two injected services; every method reads the user, role,
 * year and parameters from SessionUtil at call time.
 */
public class BS_EarningAdjust_BO implements IBS_EarningAdjust {
    /**
     * Starts as null and is only set by setDao; every query method dereferences it, so calls made
     * before injection throw a NullPointerException.
     */
    private GeneralDAO dao = null;
    /**
     * Handed to each DataToGlInterface that is built in audit, delete, update and add, so GL
     * postings use the same voucher service as this object.
     */
    private IVoucherService voucher;

    public void setVoucher(IVoucherService voucher) {
        this.voucher = voucher;
    }


    //查询收入调整的收款凭证明细信息--分页查询
    public List findDataByName(int pageIndex, int pageRows, String date1,
                               String date2, String incitemname, String payer, XMLData xmlWhere, String module_id, String status, String[] all_status, String where) throws Exception
    {
        // Paged search with two modes chosen by where (which must not be null). "0" lists vouchers
        // that already have an adjustment, joined to the adjustment row and limited by workflow
        // task rights. "1" lists printed, income-checked, non-erased vouchers that have no
        // adjustment and no live refund record. Both modes are limited to units the current user
        // may handle. The result comes from getUntax: the total row count, then the rows of the
        // requested page.
        String str_date1 = "";
        String str_date2 = "";
        String str_incitemname = "";
        String str_payer = "";
        // Null inputs stay null so the filters below skip them; other values have each single
        // quote doubled so they can sit inside a quoted SQL literal, e.g. a'b becomes a''b.
        str_date1 = date1 == null ? null : escapeSqlLiteral(date1);
        str_date2 = date2 == null ? null : escapeSqlLiteral(date2);
        str_incitemname = incitemname == null ? null : escapeSqlLiteral(incitemname);
        str_payer = payer == null ? null : escapeSqlLiteral(payer);
        String sql_p ="select  a.chr_id,\n" +
                "       c.set_year,\n" +
                "       c.rg_code,\n" +
                "       c.create_user,\n" +
                "       a.create_date,\n" +
                "       c.lastest_op_user,\n" +
                "       c.lastest_op_date,\n" +
                "       c.bill_no,\n" +
                "       c.flow_bill_no,\n" +
                "       c.consign_en_id,\n" +
                "       c.consignee_en_id en_id,\n" +
                "       c.pm_id,\n" +
                "       c.cheque_no,\n" +
                "       c.lateflag lateflag1,\n" +
                "       c.bank_supply_flag,\n" +
                "       a.payer,\n" +
                "       a.payeraccount,\n" +
                "       a.payerbank,\n" +
                "       c.makedate,\n" +
                "       c.receiverid,\n" +
                "       c.receiver,\n" +
                "       c.payerid,\n" +
                "       c.receiveraccount,\n" +
                "       c.receiverbank,\n" +
                "       decode(c.isconsign,1,'true','false') isconsign,\n" +
                "       c.printflag,\n" +
                "       c.inputername,\n" +
                "       decode(c.payflag,1,'true','false') payflag,\n" +
                "       decode(c.returnflag,1,'true','false') returnflag,\n" +
                "       decode(c.eraseflag,1,'true','false') eraseflag,\n" +
                "       decode(c.lateflag,1,'true','false') lateflag,\n" +
                "       c.remark,\n" +
                "       c.org_type,\n" +
                "       c.belong_org,\n" +
                "       a.collection,\n" +
                "       c.receivetype,\n" +
                "\t\t(select sum(chargemoney) from Untax_Earningadjustdetail where main_id=a.chr_id) summoney\n" +
                "  from untax_collection c ,UnTax_EarningAdjust a where  a.collection=c.chr_id  and";
        // Keeps only adjustments in the region code that getRgcodeByUserID reads for the current
        // user.
        sql_p += " a.rg_code='"+getRgcodeByUserID()+"' ";
        // Keeps only vouchers whose consignee unit is assigned to the current user in
        // untax_ienusermanage; the trailing "and" is completed by the condition that the "0"
        // branch appends next.
        sql_p += " and c.consignee_en_id in (select ien_id from untax_ienusermanage where user_id='"+SessionUtil.getUserInfoContext().getUserID()+"' ) and ";
        if(where.equals("0")){//查询已经收入调整的凭证信息
            // Matches every voucher that has at least one adjustment row, so with the join above
            // each voucher can appear once per adjustment row (positive and negative).
            sql_p +=" c.chr_id in(select collection from UnTax_EarningAdjust)";//查询已收入调整的信息
            // Adds the workflow condition for this module and status on UNTAX_EARNINGADJUST, keyed
            // by chr_id of alias a, so only rows in tasks the user may see remain.
            sql_p+= UnTaxWorkFlow.getTaskWithRightBySql(module_id, status, all_status, "UNTAX_EARNINGADJUST", "chr_id", "a");
            // Compares only the day part of a.create_date, which is parsed with 'yyyy-mm-dd
            // HH24:MI:SS', so the inputs must be yyyy-mm-dd strings; both bounds give an inclusive
            // between, and a single bound gives an open-ended range.
            if (str_date1 != null && !str_date1.equals("") && str_date2 != null && !str_date2.equals("")) {
                sql_p += "and to_char(to_date(a.create_date,'yyyy-mm-dd HH24:MI:SS'),'yyyy-mm-dd')  between  " + "'" + str_date1
                        + "'" + " and " + "'" + str_date2 + "'" + " ";
            } else if (str_date1 != null && !str_date1.equals("")) {
                sql_p += "and to_char(to_date(a.create_date,'yyyy-mm-dd HH24:MI:SS'),'yyyy-mm-dd')  >= " + "'" + str_date1
                        + "'" + " ";
            } else if (str_date2 != null && !str_date2.equals("")) {
                sql_p += "and to_char(to_date(a.create_date,'yyyy-mm-dd HH24:MI:SS'),'yyyy-mm-dd')  <= " + "'" + str_date2
                        + "'" + " ";
            }
            // The null test uses the raw payer but the text appended is the escaped copy; the
            // match is a contains search, so "Li" finds any payer containing Li.
            if (payer != null && !payer.equals("")) {
                sql_p += "and a.payer like " + "'%" + str_payer + "%'";
            }
            // bill_no is a prefix match: only a trailing % is added.
            if (xmlWhere.get("bill_no") != null && !xmlWhere.get("bill_no").equals("")) {
                sql_p += "and a.bill_no like " + "'" + escapeSqlLiteral(xmlWhere.get("bill_no"))
                        + "%' ";
            }
            // This filter uses consign_en_id, the consigning unit, while the user check above uses
            // consignee_en_id.
            if(xmlWhere.get("en_id")!=null && !xmlWhere.get("en_id").equals("")){
                sql_p+=" and c.consign_en_id='"+escapeSqlLiteral(xmlWhere.get("en_id"))+"'";
            }
        }else if(where.equals("1")){//查询没有收入调整的凭证信息
            // The "1" mode replaces the whole statement, including the region and user clauses
            // built above, and sums amounts from untax_collectiondetail because no adjustment
            // details exist yet.
            sql_p="select c.chr_id,\n" +
                    "       c.set_year, c.rg_code, c.create_user,  c.create_date, c.lastest_op_user, c.lastest_op_date,\n" +
                    "       c.bill_no, c.flow_bill_no, c.consignee_en_id en_id, c.pm_id, c.cheque_no, c.payer, c.payeraccount,\n" +
                    "       c.payerbank, c.makedate, c.receiverid, c.receiver, c.payerid, c.receiveraccount,\n" +
                    "       c.receiverbank, decode(c.isconsign,1,'true','false') isconsign, c.printflag,\n" +
                    "       c.inputername, decode(c.payflag,1,'true','false') payflag, decode(c.returnflag,1,'true','false') returnflag,\n" +
                    "       decode(c.eraseflag,1,'true','false') eraseflag, decode(c.lateflag,1,'true','false') lateflag,\n" +
                    "       c.remark, c.org_type, c.belong_org, (select sum(chargemoney) from untax_collectiondetail where main_id=c.chr_id) summoney\n" +
                    "  from untax_collection c  where";
            // Excludes any voucher that already appears as the collection of an adjustment row.
            sql_p += " c.chr_id not in(select collection from UnTax_EarningAdjust)";
            // Also excludes vouchers that have a refund record in untax_unearningmanage which is
            // not marked deleted.
            sql_p+= " and not exists(select 1 from untax_unearningmanage b where b.collection=c.chr_id and b.is_deleted=0)";
            // Only vouchers that are printed (printflag=1) and income-checked (checkearne=1) can
            // be adjusted.
            sql_p+=" and c.printflag=1 and checkearne=1";
            sql_p+=" and c.consignee_en_id in (select ien_id from untax_ienusermanage where user_id='"+SessionUtil.getUserInfoContext().getUserID()+"' ) ";
            sql_p+=" and c.ERASEFLAG=0 ";
            // Here the bounds are compared directly with c.makedate, with no conversion, unlike
            // the create_date filter of the "0" mode.
            if (str_date1 != null && !str_date1.equals("") && str_date2 != null && !str_date2.equals("")) {
                sql_p += "and c.makedate between  " + "'" + str_date1
                        + "'" + " and " + "'" + str_date2+ "'" + " ";
            } else if (str_date1 != null && !str_date1.equals("")) {
                sql_p += "and c.makedate >= " + "'" + str_date1
                        + "'" + " ";
            } else if (str_date2 != null && !str_date2.equals("")) {
                sql_p += "and c.makedate <= " + "'" + str_date2
                        + "'" + " ";
            }
            if (payer != null && !payer.equals("")) {
                sql_p += "and c.payer like " + "'%" + str_payer + "%'";
            }
            if (xmlWhere.get("bill_no") != null && !xmlWhere.get("bill_no").equals("")) {
                sql_p += "and c.bill_no like " + "'" + escapeSqlLiteral(xmlWhere.get("bill_no"))
                        + "%' ";
            }
            if(xmlWhere.get("en_id")!=null && !xmlWhere.get("en_id").equals("")){
                sql_p+=" and c.consign_en_id='"+escapeSqlLiteral(xmlWhere.get("en_id"))+"'";
            }
        }
        // The wrapper filters out rows whose summoney is not positive, and a null sum also fails
        // the test. Because the filter applies before rownum and the analytic count, id numbers
        // only the kept rows from 1, and countnum carries the count of all kept rows on each row;
        // ordering by a constant makes every row a peer of the others.
        sql_p = "select count(*) over(order by 1) countnum,rownum as id,a.* from (" + sql_p+") a where summoney > 0 "  ;
        System.out.println(sql_p);
        // Pages are 1-based; a pageIndex of 0 is treated as the first page.
        if(pageIndex==0){
            pageIndex=1;
        }
        // Slices by the id numbering, e.g. pageIndex 3 with pageRows 20 keeps ids 41 to 60 (id >
        // 40 and id <= 60).
        String sql = "select p.* from (" + sql_p + " ) p" + " where p.id>"
                + (pageIndex - 1) * pageRows + " and p.id<=" + pageIndex * pageRows;
        // The unpaged statement doubles as the count query; getUntax reads countnum from its first
        // row, which holds the full total.
        String countSql =sql_p;
        return getUntax(sql, countSql);
    }

    /**
     * String.valueOf turns null into the text "null", so callers check for null first; each single
     * quote is doubled so the value stays inside its quoted literal.
     */
    private static String escapeSqlLiteral(Object value) {
        return String.valueOf(value).replace("'", "''");
    }



    /**
     * Returns a list of exactly two elements when no exception occurs: index 0 is the total count
     * as a String and index 1 is the list of rows from sql. When countSql is null or empty, or
     * returns no rows, the count is "0". The count comes from the countnum key of the first row of
     * countSql, so that query must select a column with that name.
     */
    public List getUntax(String sql, String countSql) throws Exception {
        List data = new ArrayList();
        List rs = null;
        List count = null;
        int totalCount = 0;
        try {

            rs = dao.findBySql(sql);
            if (countSql != null && !countSql.equalsIgnoreCase("")) {
                count = dao.findBySql(countSql);
                if (count != null && count.size() > 0) {
                    totalCount = Integer.valueOf(((HashMap) count.get(0))
                            .get("countnum").toString());
                } else
                    totalCount = 0;
            }
            // Inserts by index into the empty list, so the count always comes before the rows.
            data.add(0, "" + totalCount + "");
            data.add(1, rs);

            return data;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    //查询详细信息
    public List findDataListByName(String chrid,String where) throws Exception {
        List list = null;
        // Selects the detail table: "update" reads the saved adjustment details, while any other
        // value, including null, reads the original voucher details. Both tables are read with the
        // same column list, including unititem_id.
        String tableName="UNTAX_EARNINGADJUSTDETAIL";
        if(where!=null && where.equals("update")){//修改
            tableName="UNTAX_EARNINGADJUSTDETAIL";
        }else{//查询收入调整
            tableName="untax_collectiondetail";
        }
        try {
            // The join to untax_item drops details whose item is marked deleted; main_id is the
            // adjustment id in one table and the voucher id in the other.
            String str_Sql = "select cd.chr_id,\n" +
                    "       cd.main_id,\n" +
                    "       cd.incitemid,\n" +
                    "       ui.chr_code incitemcode,\n" +
                    "       ui.chr_name incitemname,\n" +
                    "       cd.measure,\n" +
                    "       cd.chargenum,\n" +
                    "       cd.chargestandard,\n" +
                    "       cd.chargemoney,\n" +
                    "       cd.unititem_id\n" +
                    "  from "+tableName+" cd,\n" +
                    "       untax_item ui\n" +
                    " where cd.incitemid=ui.chr_id" +
                    "   and ui.is_deleted=0" +
                    "   and cd.main_id='"+chrid+"'";
            list=dao.findBySql(str_Sql);
        } catch (Exception err) {
            System.out.println(err.toString());
            throw err;
        }
        return list;
    }
    /**
     * 审核
     *
     * @param list
     * @param moduleId
     * @param type     动作类型
     * @param typeName 动作名称
     * @throws Exception
     */
    public void audit(List list, String moduleId, String type, String typeName, String tableName, String tableNameList) throws Exception {
        // Audits the given adjustment rows in one workflow batch. Afterwards each row is checked:
        // if the workflow now reports it ended, both halves of the pair are finalized and posted.
        // If it has not ended but its stored isend is "1", the earlier final approval is undone
        // and posted again. Every row must carry chr_id and collection keys.
        try {
            List dtoList = new ArrayList();
            if (list != null && list.size() > 0) {
                // Each workflow DTO carries only the row's chr_id as its voucher id.
                for (int i = 0; i < list.size(); i++) {
                    FVoucherDTO dto = new FVoucherDTO();
                    XMLData data = (XMLData) list.get(i);
                    dto.setVou_id(data.get("chr_id").toString());
                    dtoList.add(dto);
                }
            }
            IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil.getServerBean("sys.workFlowService");
            // The action runs before the per-row loop below, so isEnd reports the state reached
            // after this action.
            workFlow.doBatchAllProcessReturnObj(moduleId,
                    SessionUtil.getUserInfoContext().getRoleID(), type,
                    typeName, DateTimeUtils.getNowStrDate(), "", tableName,
                    tableNameList, dtoList, false, false, false);

            BS_CheckDivide_BO bo_CheckDivide = new BS_CheckDivide_BO();
            bo_CheckDivide.setDao(dao);
            String sTmpChr_id = "";
            // Visits the same rows again, now one by one, to react to the state the workflow
            // reached.
            for(int i = 0; i < list.size(); i++) {
                XMLData data = (XMLData)list.get(i);
                if(workFlow.isEnd(tableName.toUpperCase(), data.get("chr_id").toString())){
                    // Finds the other half of the pair through the shared collection; when there
                    // is none, the id is "" and the IN lists below simply hold an empty literal.
                    sTmpChr_id = this.getMinusMoneyId(data.get("collection").toString(), data.get("chr_id").toString());
                    // Marks both halves as ended with today's check date in the detail-list table
                    // passed by the caller.
                    String sql = " update " + tableNameList + " set isend=1,checkdate='" + DateTimeUtils.getNowStrDate() + "'" +
                            " where CHR_ID in ('" + data.get("chr_id").toString() + "','"+sTmpChr_id+"') ";
                    dao.executeBySql(sql);
                    // untax_plandivide rows are linked to an adjustment through collect_id, so
                    // both halves' allocation headers are marked ended too.
                    sql =" update untax_plandivide set isend=1,checkdate='" + DateTimeUtils.getNowStrDate() + "' " +
                            " where collect_id in ('"+ data.get("chr_id").toString()+"','"+sTmpChr_id+"') ";
                    dao.executeBySql(sql);
                    // State "3" and isEnd "1" are set on the shared BS_CheckDivide_BO before both
                    // getOutData calls below, which run with these settings.
                    bo_CheckDivide.setState("3");
                    bo_CheckDivide.setIsEnd("1");
                    DataToGlInterface bo_DataToGl = new DataToGlInterface();
                    bo_DataToGl.setDao(dao);
                    bo_DataToGl.setVoucher(this.voucher);
                    // GL posting runs only when the parameter is "1"; getInEarn_ChooseOut returns
                    // "0" when the parameter is not set.
                    String sInEarn = getInEarn_ChooseOut();
                    List listout = bo_CheckDivide.getOutData(data.get("chr_id").toString());
                    if(listout != null && listout.size() > 0 && sInEarn.equals("1")){
                        bo_DataToGl.untaxDataToGl(listout);
                    }
                    // The second call covers the other half of the pair; with an empty id it is
                    // still made, and the result is posted only if it is non-empty.
                    listout = bo_CheckDivide.getOutData(sTmpChr_id);
                    if(listout != null && listout.size() > 0 && sInEarn.equals("1")){
                        bo_DataToGl.untaxDataToGl(listout);
                    }
                }else{
                    // The row did not end in this action; its stored isend tells whether it had
                    // been finalized before, in which case this action undoes that.
                    String sIsEnd = this.getIsEndType( data.get("chr_id").toString() );
                    if( sIsEnd.equals("1") ){//如果是经过终审的，需要进行反终审操作

                        // The undo is refused when any refund record for the same voucher has
                        // stateflag=1; the exception propagates to the caller after the workflow
                        // action has already run.
                        if(this.getNotUnAudited( data.get("chr_id").toString() )){
                            throw new Exception("对不起,已存在该调整信息所对应的退付信息,不允许反终审！");
                        }

                        // State "4" and isEnd "0" are used for the undo postings of both halves.
                        bo_CheckDivide.setState("4");
                        bo_CheckDivide.setIsEnd("0");
                        DataToGlInterface bo_DataToGl = new DataToGlInterface();
                        bo_DataToGl.setDao(dao);
                        bo_DataToGl.setVoucher(this.voucher);
                        String sInEarn = getInEarn_ChooseOut();
                        List listout = bo_CheckDivide.getOutData(data.get("chr_id").toString());
                        if(listout != null && listout.size() > 0 && sInEarn.equals("1")){
                            bo_DataToGl.untaxDataToGl(listout);
                        }
                        sTmpChr_id = this.getMinusMoneyId(data.get("collection").toString(), data.get("chr_id").toString());
                        listout = bo_CheckDivide.getOutData(sTmpChr_id);
                        if(listout != null && listout.size() > 0 && sInEarn.equals("1")){
                            bo_DataToGl.untaxDataToGl(listout);
                        }
                        // In Oracle an empty string is NULL, so checkdate is cleared on the
                        // allocation headers of both halves.
                        String sql = " update untax_plandivide set isend=0,checkdate=''  where collect_id in ('"+data.get("chr_id").toString()+"','"+sTmpChr_id+"') ";
                        dao.executeBySql(sql);
                        // Resets isend on every adjustment row of the same voucher, covering both
                        // halves through the shared collection id.
                        sql = " update untax_earningadjust set isend='0',checkdate='' where collection in( " +
                                " select collection from untax_earningadjust where chr_id='"+data.get("chr_id").toString()+"')";
                        dao.executeBySql(sql);
                    }
                }
            }
        } catch (Exception err) {
            throw err;
        }
    }


    /**
     * 收入核定-收入调整
     * 取消相应的重新分解信息、并恢复数据
     * @param sChr_Id 主表ID
     * @throws Exception
     */
    public boolean UnCheckEarne(String sChr_Id) throws Exception{
        // Removes the allocation data of every adjustment row that shares the voucher of sChr_Id,
        // then clears their isend; it returns true on success and rethrows any failure.
        try {
            String sql = null;
            // Details are deleted first because they are found through the untax_plandivide rows;
            // deleting the headers first would leave these details unmatched.
            sql = " delete from untax_plandivide_detail where main_id in( " +
            " select chr_id from untax_plandivide where collect_id in( " +
            " select chr_id from untax_earningadjust where collection in( " +
            " select collection from untax_earningadjust where chr_id='"+sChr_Id+"'))) ";
            dao.executeBySql(sql);
            sql = " delete from untax_plandivide where collect_id in( " +
            " select chr_id from untax_earningadjust where collection in( " +
            " select collection from untax_earningadjust where chr_id='"+sChr_Id+"'))";
            dao.executeBySql(sql);
            sql = " update untax_earningadjust set isend='0' where collection in( " +
            " select collection from untax_earningadjust where chr_id='"+sChr_Id+"')";
            dao.executeBySql(sql);
            return true;
        } catch (Exception err) {
            System.out.println(err.toString());
            throw err;
        }
    }

    /**
     * 修改、审核时使用
     * @param collectionid 对应已收入调整数据中的collection的值，对应收款凭证的chr_id
     * @param chr_id 对应已收入调整数据的，即相对负数区别
     * @return 正数时的chr_id
     * @throws Exception
     */
    public String getMinusMoneyId(String collectionid,String chr_id) throws Exception {
        // Returns the chr_id of the first other adjustment row on the same voucher, i.e. the other
        // half of the pair; it does not check the sign of the amounts. It returns "" when no such
        // row exists, and rows are read as HashMap with a lowercase chr_id key.
        String sSql="";
        String id ="";
        List rs = null;
        try {
            sSql = " select chr_id from untax_earningadjust a  where a.collection='"+ collectionid + "' and a.chr_id<>'" + chr_id + "' ";
            rs = dao.findBySql(sSql);
            if (rs != null && rs.size() > 0) {
                //存在正数的记录
                id = ((HashMap) rs.get(0)).get("chr_id").toString();

            }
            return id;
        } catch (Exception err) {
            System.out.println("sSql : " + sSql);
            throw err;
        }
    }

    //修改时，获取已收款的凭证信息
    public XMLData getEditCollectionList(String chr_id) throws Exception{
        // Loads one adjustment row for editing. Payer, account and bank come from the adjustment
        // row, and the other fields and summoney come from its voucher; an empty XMLData is
        // returned when nothing matches.
        XMLData retData=new XMLData();
        try {
            String str_sql="select rownum as id,a.chr_id,\n" +
                    "       c.set_year,\n" +
                    "       c.rg_code,\n" +
                    "       c.create_user,\n" +
                    "       c.create_date,\n" +
                    "       c.lastest_op_user,\n" +
                    "       c.lastest_op_date,\n" +
                    "       c.bill_no,\n" +
                    "       c.flow_bill_no,\n" +
                    "       c.en_id,\n" +
                    "       c.consign_en_id,\n" +
                    "       c.consignee_en_id,\n" +
                    "       c.pm_id,\n" +
                    "       c.cheque_no,\n" +
                    "       a.payer,\n" +
                    "       a.payeraccount,\n" +
                    "       a.payerbank,\n" +
                    "       c.makedate,\n" +
                    "       c.receiverid,\n" +
                    "       c.receiver,\n" +
                    "       c.payerid,\n" +
                    "       c.receiveraccount,\n" +
                    "       c.receiverbank,\n" +
                    "       decode(c.isconsign,1,'true','false') isconsign,\n" +
                    "       c.printflag,\n" +
                    "       c.inputername,\n" +
                    "       decode(c.payflag,1,'true','false') payflag,\n" +
                    "       decode(c.returnflag,1,'true','false') returnflag,\n" +
                    "       decode(c.eraseflag,1,'true','false') eraseflag,\n" +
                    "       decode(c.lateflag,1,'true','false') lateflag,\n" +
                    "       c.remark,\n" +
                    "       c.org_type,\n" +
                    "       c.belong_org,\n" +
                    "       a.collection,\n" +
                    "       c.RECEIVETYPE,\n" +
                    "\t\t(select sum(chargemoney) from untax_collectiondetail where main_id=c.chr_id) summoney\n" +
                    "  from untax_collection c ,UnTax_EarningAdjust a where a.chr_id='"+chr_id+"' and a.collection=c.chr_id ";
            // Only the first row is kept; since chr_id is matched exactly, at most one row is
            // expected.
            List retList=dao.findBySql(str_sql);
            if(retList!=null && retList.size()>0){
                retData=(XMLData)retList.get(0);
            }
        } catch (Exception err) {
            System.out.println("getEditCollectionList err :"+err.toString());
            throw err;
        }
        return retData;
    }
    //根据untax_collection的chr_id找到凭证信息
    public XMLData getCollectionList(String chr_id) throws Exception{
        // Same column set as getEditCollectionList, but looked up by voucher id and read entirely
        // from untax_collection, with no adjustment join; an empty XMLData is returned when the id
        // is unknown.
        XMLData retData=new XMLData();
        try {
            String str_sql="select rownum as id,c.chr_id,\n" +
                    "       c.set_year,\n" +
                    "       c.rg_code,\n" +
                    "       c.create_user,\n" +
                    "       c.create_date,\n" +
                    "       c.lastest_op_user,\n" +
                    "       c.lastest_op_date,\n" +
                    "       c.bill_no,\n" +
                    "       c.flow_bill_no,\n" +
                    "       c.en_id,\n" +
                    "       c.consign_en_id,\n" +
                    "       c.consignee_en_id,\n" +
                    "       c.pm_id,\n" +
                    "       c.cheque_no,\n" +
                    "       c.payer,\n" +
                    "       c.payeraccount,\n" +
                    "       c.payerbank,\n" +
                    "       c.makedate,\n" +
                    "       c.receiverid,\n" +
                    "       c.receiver,\n" +
                    "       c.payerid,\n" +
                    "       c.receiveraccount,\n" +
                    "       c.receiverbank,\n" +
                    "       decode(c.isconsign,1,'true','false') isconsign,\n" +
                    "       c.printflag,\n" +
                    "       c.inputername,\n" +
                    "       decode(c.payflag,1,'true','false') payflag,\n" +
                    "       decode(c.returnflag,1,'true','false') returnflag,\n" +
                    "       decode(c.eraseflag,1,'true','false') eraseflag,\n" +
                    "       decode(c.lateflag,1,'true','false') lateflag,\n" +
                    "       c.remark,\n" +
                    "       c.org_type,\n" +
                    "       c.belong_org,\n" +
                    "       c.RECEIVETYPE,\n" +
                    "\t\t(select sum(chargemoney) from untax_collectiondetail where main_id=c.chr_id) summoney\n" +
                    "  from untax_collection c where c.chr_id='"+chr_id+"' ";
            List retList=dao.findBySql(str_sql);
            if(retList!=null && retList.size()>0){
                retData=(XMLData)retList.get(0);
            }
        } catch (Exception err) {
            System.out.println(""+err.toString());
            throw err;
        }
        return retData;
    }


    //删除已收入调整的凭证信息
    public void delCollectionData(XMLData colldata) throws Exception{
        // Deletes one adjustment and its paired half. Allocation output is read and posted first,
        // then the workflow DELETE is recorded and the voucher's adjust flag is reset. Next, the
        // allocations are rebuilt for both ids through checkEarne, and the detail and header rows
        // of both halves are removed last. colldata must carry chr_id, ModuleID, consign_en_id and
        // bill_no.
        try {
            String  guidMain = (String)colldata.get("chr_id");
            String collection = "";
            // Without a collection key the id stays "", which in Oracle is NULL, so the adjustflag
            // update below matches no voucher.
            if(colldata.get("collection") != null)
                collection = (String)colldata.get("collection");
            BS_CheckDivide_BO bo_CheckDivide = new BS_CheckDivide_BO();
            bo_CheckDivide.setDao(dao);
            // State "2" and isEnd "0" apply to getEarnOutData and to both checkEarne calls below,
            // since the same instance is reused.
            bo_CheckDivide.setState("2");
            bo_CheckDivide.setIsEnd("0");
            DataToGlInterface bo_DataToGl = new DataToGlInterface();
            bo_DataToGl.setDao(dao);
            bo_DataToGl.setVoucher(this.voucher);
            String sInEarn = getInEarn_ChooseOut();
            String sMinsId = "";

            // The paired id is looked up before any row is deleted; once the header rows are gone
            // it could no longer be found.
            sMinsId = getMinusID(guidMain);
            List listout = bo_CheckDivide.getEarnOutData(guidMain,sMinsId);
            if(listout != null && listout.size() > 0 && sInEarn.equals("1")){
                bo_DataToGl.untaxDataToGl(listout);
            }

            // Only the given adjustment id is sent to the workflow DELETE; the paired row gets no
            // workflow action here.
            List dtoList = new ArrayList();
            FVoucherDTO dto = new FVoucherDTO();
            dto.setVou_id(guidMain);
            dtoList.add(dto);
            IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil
                    .getServerBean("sys.workFlowService");
            workFlow.doBatchAllProcessReturnObj(colldata.get("ModuleID").toString(), SessionUtil
                    .getUserInfoContext().getRoleID(), "DELETE",
                    "删除", DateTimeUtils.getNowStrDate(), "",
                    "UNTAX_EARNINGADJUST", "UNTAX_EARNINGADJUST", dtoList,
                    false, false, false);

            // Clears the voucher's adjust flag so it shows again in the "not adjusted" search of
            // findDataByName.
            String del_sql="update untax_collection set adjustflag='0' where chr_id='"+collection+"' ";
            dao.executeBySql(del_sql);

            XMLData xmldata = new XMLData();
            xmldata.put("en_id",colldata.get("consign_en_id").toString());
            xmldata.put("chr_id",guidMain);
            // MinusChr_ID is the given id here and keeps that value for the second checkEarne
            // call, because the same map is reused.
            xmldata.put("MinusChr_ID",guidMain);
            bo_CheckDivide.setMinus("1");
            xmldata.put("bill_no",colldata.get("bill_no").toString());
            xmldata.put("state","0");
            xmldata.put("flag","1");
            xmldata.put("type","-");
            xmldata.put("isend","0");
            bo_CheckDivide.setIsCase("1");
            bo_CheckDivide.setRemark("调整删除");
            // The first call runs with type "-" on the given id; the second changes only chr_id to
            // the paired id and type to "+", keeping every other key and setter value.
            bo_CheckDivide.checkEarne(xmldata);

            xmldata.put("chr_id",sMinsId);
            xmldata.put("type","+");
            bo_CheckDivide.checkEarne(xmldata);

            // Deletes the details of both halves before their headers, because the details are
            // found through header rows that share the voucher.
            del_sql=" delete from untax_earningadjustdetail e  where e.main_id in("+
                    "select chr_id from untax_earningadjust d  where d.collection in(select collection from untax_earningadjust d where  d.chr_id='"+guidMain+"'))";
            dao.executeBySql(del_sql);
            del_sql=" delete from untax_earningadjust d  where d.collection in(select collection from untax_earningadjust d  where d.chr_id='"+guidMain+"')";
            dao.executeBySql(del_sql);



        } catch (Exception err) {
            System.out.println("delCollectionData err :"+err.toString());
            throw err;
        }
    }

    //更新已收入调整的凭证信息

    /**
     *
     * @param colldata  主表信息
     * @param etaillist 创建收入调整对应的明细信息
     * @throws Exception
     */
    public void updateCollectionData(XMLData colldata, List etaillist) throws Exception{
        // Edits an adjustment in place. It records the workflow EDIT and updates payer data, then
        // reverses the existing allocation with a "-" checkEarne. It replaces the positive half's
        // details with etaillist and rebuilds the allocation with a "+" checkEarne. Finally it
        // flags the rebuilt allocation details. colldata must carry main_id (the adjustment id),
        // ModuleID, payer fields, bill_no and en_id.
        try {
            String  guidMain = (String)colldata.get("main_id");
            String collectlistid="";
            List dtoList = new ArrayList();
            FVoucherDTO dto = new FVoucherDTO();
            List rs=null;
            dto.setVou_id(guidMain);
            dtoList.add(dto);
            IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil
                    .getServerBean("sys.workFlowService");
            workFlow.doBatchAllProcessReturnObj(colldata.get("ModuleID").toString(), SessionUtil
                    .getUserInfoContext().getRoleID(), "EDIT",
                    "修改", DateTimeUtils.getNowStrDate(), "",
                    "UNTAX_EARNINGADJUST", "UNTAX_EARNINGADJUST", dtoList,
                    false, false, false);

            // Only a row not marked deleted is updated; payer values are quote-escaped, the id is
            // not.
            String update_sql="\tupdate UnTax_EarningAdjust " +
                    "\tset payer='"+escapeSqlLiteral(colldata.get("payer").toString())+"'," +
                    "\tpayeraccount='"+escapeSqlLiteral(colldata.get("payeraccount").toString())+"'," +
                    "\tpayerbank='"+escapeSqlLiteral(colldata.get("payerbank").toString())+"' " +
                    "\twhere chr_id= '"+guidMain+"' and is_deleted=0";
            dao.executeBySql(update_sql);

            BS_CheckDivide_BO bo_CheckDivide = new BS_CheckDivide_BO();
            bo_CheckDivide.setDao(dao);
            bo_CheckDivide.setState("2");
            bo_CheckDivide.setIsEnd("0");
            // EarnModFlag "1" is set once and stays set for both checkEarne calls, since this
            // instance is reused for the rebuild.
            bo_CheckDivide.setEarnModFlag("1");
            DataToGlInterface bo_DataToGl = new DataToGlInterface();
            bo_DataToGl.setDao(dao);
            bo_DataToGl.setVoucher(this.voucher);
            String sInEarn = getInEarn_ChooseOut();
            //冲减之前的数据
            XMLData xmlAppend = new XMLData();
            xmlAppend.put("chr_id",guidMain);
            xmlAppend.put("MinusChr_ID",guidMain);
            // Minus, EarnMod and DelZero are "1" only for the reversing call; EarnMod and DelZero
            // are set back to "0" before the rebuild, while Minus is not reset.
            bo_CheckDivide.setMinus("1");
            bo_CheckDivide.setEarnMod("1");
            bo_CheckDivide.setDelZero("1");
            bo_CheckDivide.setRemark("调整修改");
            xmlAppend.put("bill_no",colldata.get("bill_no").toString());
            xmlAppend.put("en_id",colldata.get("en_id").toString());
            xmlAppend.put("flag","1");
            xmlAppend.put("type","-");
            xmlAppend.put("state","0");
            xmlAppend.put("isend","0");
            List listout = bo_CheckDivide.checkEarne(xmlAppend);
            if(listout != null && listout.size() > 0 && sInEarn.equals("1")){
                bo_DataToGl.untaxDataToGl(listout);
            }

            //更新明细表
            String del_sql="delete from UNTAX_EARNINGADJUSTDETAIL where main_id='"+guidMain+"'";
            dao.executeBySql(del_sql);
            // 取对应的原数据主键信息
            String sListid = " select k.collectlistid,k.chargemoney  from untax_earningadjust t, untax_earningadjustdetail k  " +
                    "where t.chr_id = k.main_id and k.chargemoney<0  and t.collection =   " +
                    "(select collection  from untax_earningadjust  where chr_id = '"+guidMain+"' )";
            rs = dao.findBySql(sListid);
            // For each new line the first negative line whose absolute amount equals the new
            // amount exactly is used; e.g. new 150.0 matches -150.0. With no match collectlistid
            // stays "", and two new lines of the same amount both take the first match.
            for (int i = 0; i < etaillist.size() && etaillist.size() > 0; i++) {
                XMLData infodata = (XMLData) etaillist.get(i);
                String unititem_id="";
                collectlistid="";

                // Every new line must have an enabled, non-deleted unit–item relation for this
                // unit; otherwise the method throws at that line.
                XMLData XMLtmp = getIncItemInfo(colldata.get("en_id").toString(),infodata.get("incitemid").toString());
                if(XMLtmp==null || XMLtmp.get("unititem_id")==null){
                    throw new Exception("未找到单位项目关系ID！");
                }else{
                    unititem_id=XMLtmp.get("unititem_id").toString();
                }
                if (rs != null && rs.size() > 0) {
                    double dbMoney_f = 0;
                    double dbMoney_z = 0;
                    for (int j = 0; j < rs.size() && rs.size() > 0; j++) {
                        XMLData tmpXml = (XMLData) rs.get(j);

                        // The comparison is an exact double equality, so amounts must be stored
                        // with the same value, not merely round to it.
                        dbMoney_f = Math.abs(Double.parseDouble(tmpXml.get(
                                "chargemoney").toString()));
                        dbMoney_z = Double.parseDouble(infodata.get(
                                "chargemoney").toString());
                        if (dbMoney_f == dbMoney_z) {
                            collectlistid = Util.UIValueToDBValue(tmpXml.get("collectlistid"),
                                    "");
                            break;
                        }
                    }
                }

                String list_sql="insert into UnTax_EarningAdjustDetail\n" +
                        "  (chr_id, main_id, incitemid, measure, chargenum, chargestandard, chargemoney,unititem_id,collectlistid)\n" +
                        "  values\n" +
                        "  ('"+UUIDRandom.generate()+"', '"+guidMain+"',\n" +
                        " '"+infodata.get("incitemid").toString()+"', '"+Util.UIValueToDBValue(infodata.get("measure"),"")+"',"+
                        " "+infodata.get("chargenum").toString()+", '"+Util.UIValueToDBValue(infodata.get("chargestandard"),"")+"',"+
                        " "+infodata.get("chargemoney").toString()+",'"+unititem_id+"','"+collectlistid+"')";

                dao.executeBySql(list_sql);

                // Flags both lines of a pair: once the new line shares unititem_id and
                // collectlistid with the negative line, the count is 2 and both get unchange=1.
                // With collectlistid "" (NULL in Oracle) the equality matches nothing and no row
                // changes.
                String upSQL = " update untax_earningadjustdetail set unchange=1 " +
                        " where unititem_id='"+unititem_id+"' " +
                        " and collectlistid='"+collectlistid+"' " +
                        " and (select count(*) from untax_earningadjustdetail " +
                        " where unititem_id='"+unititem_id+"' " +
                        " and collectlistid='"+collectlistid+"') > 1 ";
                    dao.executeBySql(upSQL);

            }

            // The rebuild map has no MinusChr_ID, so only the "+" allocation for the edited row is
            // produced.
            XMLData xmlTmp = new XMLData();
            xmlTmp.put("en_id",colldata.get("en_id").toString());
            xmlTmp.put("chr_id",guidMain);
            xmlTmp.put("bill_no",colldata.get("bill_no").toString());
            bo_CheckDivide.setEarnMod("0");
            bo_CheckDivide.setDelZero("0");
            xmlTmp.put("flag","1");
            xmlTmp.put("type","+");
            xmlTmp.put("state","0");
            xmlTmp.put("isend","0");
            //重新正增数据
            listout = bo_CheckDivide.checkEarne(xmlTmp);
            if(listout != null && listout.size() > 0 && sInEarn.equals("1")){
                bo_DataToGl.untaxDataToGl(listout);
            }
            /**
             * 更新收入核定明细表的负数显示标记
             */
            String tmp_sql=" update untax_plandivide_detail a set a.negative_flag=1 " +
                    " where exists(select 1 from untax_plandivide b where b.chr_id=a.main_id " +
                    " and b.collect_id='"+guidMain+"') and a.allotmoney < 0 " +
                    " and a.TD_ALLOT_ID='"+ GlobalPara.EidUserCode+"' and negative_flag=0 ";
            dao.executeBySql(tmp_sql);
            // Sets CMT_FLAG on all allocation details of this adjustment for the same unit,
            // whatever their sign.
            tmp_sql=" update untax_plandivide_detail a set a.CMT_FLAG=1 " +
                    " where exists(select 1 from untax_plandivide b where b.chr_id=a.main_id " +
                    " and b.collect_id='"+guidMain+"') " +
                    " and a.TD_ALLOT_ID='"+ GlobalPara.EidUserCode+"' and CMT_FLAG=0 ";
            dao.executeBySql(tmp_sql);



        } catch (Exception err) {
            System.out.println(" updateCollectionData err: " + err.toString());
            throw err;
        }
    }

    //添加新的收入调整数据

    /**
     *
     * @param colldata 主表信息   包括收入调整单位的主键，对应凭证的主键，退付单位的主键，对应原单退付单位的主键
     * @param etaillist  新添加的金额项目信息
     * @param old_xmlMain 负数信息 包括  负数的退付单位主键，对应的凭证主键，退付单位主键，对应原单退付单位主表主键
     * @param oldList  负数金额明细信息
     * @param module_id
     */
    public void addNewCollectionData(XMLData colldata, List etaillist,XMLData old_xmlMain,List oldList,String module_id) throws Exception{
        // Creates an adjustment pair for voucher main_id. It records a workflow INPUT for each
        // half and inserts the positive header and details from colldata/etaillist. It then
        // inserts the negative header from old_xmlMain and the negated details from oldList, flags
        // the voucher as adjusted, and builds the allocations through two checkEarne calls.
        try {
            String newchr_id=UUIDRandom.generate();
            String oldchr_id=UUIDRandom.generate();
            // er_id is written to both header rows, tying the two halves of this adjustment
            // together besides their shared collection.
            String er_id=UUIDRandom.generate();
            String collection_id=(String)colldata.get("main_id");
            List dtoList = new ArrayList();
            FVoucherDTO dto = new FVoucherDTO();
            dto.setVou_id(newchr_id);
            dtoList.add(dto);
            IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil
                    .getServerBean("sys.workFlowService");
            workFlow.doBatchAllProcessReturnObj(module_id, SessionUtil
                    .getUserInfoContext().getRoleID(), "INPUT",
                    "新增", DateTimeUtils.getNowStrDate(), "",
                    "UNTAX_EARNINGADJUST", "UNTAX_EARNINGADJUST", dtoList,
                    false, false, false);
            // The same DTO object is still the only element of dtoList, so changing its id makes
            // the second workflow call process the negative half.
            dto.setVou_id(oldchr_id);
            workFlow.doBatchAllProcessReturnObj(module_id, SessionUtil
                    .getUserInfoContext().getRoleID(), "INPUT",
                    "新增", DateTimeUtils.getNowStrDate(), "",
                    "UNTAX_EARNINGADJUST", "UNTAX_EARNINGADJUST", dtoList,
                    false, false, false);

            // Payer, account, bank and bill number of the positive half come from colldata;
            // collection, unit and consignee are the same for both halves.
            String ear_sql="insert into UnTax_EarningAdjust\n" +
                    "  (set_year, chr_id, rg_code, create_user, create_date, lastest_op_user, lastest_op_date,Payer,PayerAccount,PayerBank,   collection,ien_id,bill_no,er_id,consignee_en_id)values\n" +
                    "  ("+SessionUtil.getUserInfoContext().getSetYear()+",\n" +
                    "  '"+newchr_id+"', '"+getRgcodeByUserID()+"',\n" +
                    "  '"+SessionUtil.getUserInfoContext().getUserID()+"','"+DateTimeUtils.getNowStrTime()+"',"+
                    "  '"+SessionUtil.getUserInfoContext().getUserID()+"','"+DateTimeUtils.getNowStrTime()+"',"+
                    "  '"+escapeSqlLiteral(colldata.get("payer").toString())+"','"+escapeSqlLiteral(colldata.get("payeraccount").toString())+"','"+escapeSqlLiteral(colldata.get("payerbank").toString())+"',"+
                    "  '"+collection_id+"','"+colldata.get("en_id").toString()+"',"+
                    "  '"+escapeSqlLiteral(colldata.get("bill_no").toString())+"','"+er_id+"','"+colldata.get("consignee_en_id").toString()+"')";
            dao.executeBySql(ear_sql);
            //负数主表信息
            String old_sql="insert into UnTax_EarningAdjust\n" +
                    "  (set_year, chr_id, rg_code, create_user, create_date, lastest_op_user, lastest_op_date,Payer,PayerAccount,PayerBank,   collection,ien_id,bill_no,er_id,consignee_en_id)values\n" +
                    "  ("+SessionUtil.getUserInfoContext().getSetYear()+",\n" +
                    "  '"+oldchr_id+"', '"+getRgcodeByUserID()+"',\n" +
                    "  '"+SessionUtil.getUserInfoContext().getUserID()+"','"+DateTimeUtils.getNowStrTime()+"',"+
                    "  '"+SessionUtil.getUserInfoContext().getUserID()+"','"+DateTimeUtils.getNowStrTime()+"',"+
                    "  '"+escapeSqlLiteral(old_xmlMain.get("payer").toString())+"','"+escapeSqlLiteral(old_xmlMain.get("payeraccount").toString())+"','"+escapeSqlLiteral(old_xmlMain.get("payerbank").toString())+"',"+
                    "  '"+collection_id+"','"+colldata.get("en_id").toString()+"',"+
                    "  '"+escapeSqlLiteral(old_xmlMain.get("bill_no").toString())+"','"+er_id+"','"+colldata.get("consignee_en_id").toString()+"')";
            dao.executeBySql(old_sql);
            for(int i=0;i<etaillist.size() && etaillist.size()>0;i++){
                String unititem_id = "";
                XMLData infodata=(XMLData)etaillist.get(i);
                XMLData XMLtmp = getIncItemInfo(colldata.get("en_id").toString(),infodata.get("incitemid").toString());
                if(XMLtmp==null || XMLtmp.get("unititem_id")==null){
                    throw new Exception("未找到单位项目关系ID！");
                }else{
                    unititem_id=XMLtmp.get("unititem_id").toString();
                }
                // COLLECTLISTID of a positive line is the chr_id of the source line passed in
                // etaillist.
                String list_sql="insert into UnTax_EarningAdjustDetail\n" +
                        "  (chr_id, main_id, incitemid, measure, chargenum, chargestandard, chargemoney,unititem_id,COLLECTLISTID)\n" +
                        "  values\n" +
                        "  ('"+UUIDRandom.generate()+"', '"+newchr_id+"',\n" +
                        " '"+infodata.get("incitemid").toString()+"', '"+Util.UIValueToDBValue(infodata.get("measure"),"")+"',"+
                        " "+infodata.get("chargenum").toString()+", '"+Util.UIValueToDBValue(infodata.get("chargestandard"),"")+"',"+
                        " "+infodata.get("chargemoney").toString()+",'"+unititem_id+"','"+infodata.get("chr_id").toString()+"')";
                dao.executeBySql(list_sql);
            }
            for(int i=0;i<oldList.size() && oldList.size()>0;i++){
                XMLData oldinfodata=(XMLData)oldList.get(i);
                String chargemoney=oldinfodata.get("chargemoney").toString();
                // Negates the source amount, e.g. "100.5" becomes "-100.5"; the value is inserted
                // as a quoted literal, so the database converts it to a number.
                chargemoney=String.valueOf(Double.parseDouble(chargemoney==null?"0.00":chargemoney)*-1);
                String oldlist_sql="insert into UnTax_EarningAdjustDetail\n" +
                        "  (chr_id, main_id, incitemid, measure, chargenum, chargestandard, chargemoney,unititem_id,COLLECTLISTID)\n" +
                        "  values\n" +
                        "  ('"+UUIDRandom.generate()+"', '"+oldchr_id+"',\n" +
                        " '"+oldinfodata.get("incitemid").toString()+"', '"+Util.UIValueToDBValue(oldinfodata.get("measure"),"")+"',"+
                        " "+oldinfodata.get("chargenum").toString()+", '"+Util.UIValueToDBValue(oldinfodata.get("chargestandard"),"")+"',"+
                        " '"+chargemoney+"','"+oldinfodata.get("unititem_id").toString()+"','"+oldinfodata.get("chr_id").toString()+"') ";
                dao.executeBySql(oldlist_sql);

                // Flags the negative line and any positive line that shares its unit item and
                // source line id, as in updateCollectionData; a lone line is left as it is.
                String upSQL = " update untax_earningadjustdetail set unchange=1 " +
                        " where unititem_id='"+oldinfodata.get("unititem_id").toString()+"' " +
                        " and collectlistid='"+oldinfodata.get("chr_id").toString()+"' " +
                        " and (select count(*) from untax_earningadjustdetail " +
                        " where unititem_id='"+oldinfodata.get("unititem_id").toString()+"' " +
                        " and collectlistid='"+oldinfodata.get("chr_id").toString()+"') > 1 ";
                    dao.executeBySql(upSQL);
            }
            /**
             * 更新收款凭证的调整标记
             */
            String sUpdate = " Update untax_collection set adjustflag='1' where chr_id='"+collection_id+"' ";
            // Marks the voucher as adjusted; delCollectionData sets the flag back to '0'.
            dao.executeBySql(sUpdate);


            BS_CheckDivide_BO bo_CheckDivide = new BS_CheckDivide_BO();
            bo_CheckDivide.setDao(dao);
            XMLData xmldata = new XMLData();
            xmldata.put("en_id",colldata.get("en_id").toString());
            xmldata.put("chr_id",newchr_id);
            xmldata.put("bill_no",colldata.get("bill_no").toString());
            xmldata.put("state","0");
            xmldata.put("flag","1");
            xmldata.put("type","+");
            xmldata.put("isend","0");
            DataToGlInterface bo_DataToGl = new DataToGlInterface();
            bo_DataToGl.setDao(dao);
            bo_DataToGl.setVoucher(this.voucher);
            bo_CheckDivide.setRemark("调整新增");
            String sInEarn = getInEarn_ChooseOut();
            // The first call builds the "+" allocation of the positive half.
            List listout = bo_CheckDivide.checkEarne(xmldata);
            if(listout != null && listout.size() > 0 && sInEarn.equals("1")){
                bo_DataToGl.untaxDataToGl(listout);
            }
            // The second call keeps chr_id as the positive id, adds the negative id as
            // MinusChr_ID, and switches to type "-" with DelZero "1".
            xmldata.put("MinusChr_ID",oldchr_id);
            bo_CheckDivide.setDelZero("1");
            xmldata.put("type","-");
            listout = bo_CheckDivide.checkEarne(xmldata);
            if(listout != null && listout.size() > 0 && sInEarn.equals("1")){
                bo_DataToGl.untaxDataToGl(listout);
            }
            // Sets CMT_FLAG on the positive half's allocation details for the unit in
            // GlobalPara.EidUserCode, as updateCollectionData does.
            String tpSql =" update untax_plandivide_detail a set a.CMT_FLAG=1 " +
                    " where exists(select 1 from untax_plandivide b where b.chr_id=a.main_id " +
                    " and b.collect_id='"+newchr_id+"') " +
                    " and a.TD_ALLOT_ID='"+ GlobalPara.EidUserCode+"' and CMT_FLAG=0 ";
            dao.executeBySql(tpSql);

        } catch (Exception err) {
            System.out.println("addNewCollectionData err: " + err.toString());
            throw err;
        }
    }

    //获取工作流任务待办信息
    public XMLData getTask(String module_id) throws Exception {
        // Maps each workflow status code to its task count for the current user, role and module;
        // if a code repeats, the later count replaces the earlier one, and a null result gives an
        // empty map.
        XMLData data = new XMLData();
        List rs = null;
        try {
            rs = ((IWorkFlowNew)SessionUtil.getServerBean("sys.workFlowService"))
                    .getModuleAllTasksStatInfo(SessionUtil.getUserInfoContext().getUserID(),
                            SessionUtil.getUserInfoContext().getRoleID(), module_id);
            for (int i = 0; rs != null && i < rs.size(); i++) {
                FWFLogDTO dto = (FWFLogDTO) rs.get(i);
                data.put(dto.getStatus_code(), dto.getNum());
            }
            return data;
        } catch (Exception e) {
            Log.error(e.getMessage());
            throw e;
        }
    }

    //查询已确认收款的票据信息
    public List getCollectionDetail(XMLData xmlWhere) throws Exception {
        // Lists printed, non-deleted, non-erased vouchers of the session year, optionally one
        // voucher when xmlWhere has a collection key. Each row carries the total row count as
        // countnum and checkearne translated to a checked / not-checked label.
        String str_Sql = "";
        String year = SessionUtil.getUserInfoContext().getSetYear();
        try {
            str_Sql = "select count(*) over(order by 1) countnum,c.chr_id,\n" +
                    "       c.set_year,\n" +
                    "       c.rg_code,\n" +
                    "       c.create_user,\n" +
                    "       c.create_date,\n" +
                    "       c.lastest_op_user,\n" +
                    "       c.lastest_op_date,\n" +
                    "       c.billtype_id,\n" +
                    "       c.bill_no,\n" +
                    "       c.en_id,\n" +
                    "       c.consign_en_id,\n" +
                    "       c.consignee_en_id,\n" +
                    "       c.pm_id,\n" +
                    "       c.cheque_no,\n" +
                    "       c.payer,\n" +
                    "       c.payeraccount,\n" +
                    "       c.payerbank,\n" +
                    "       c.makedate,\n" +
                    "       c.receiverid,\n" +
                    "       c.receiver,\n" +
                    "       c.payerid,\n" +
                    "       c.receiveraccount,\n" +
                    "       c.receiverbank,\n" +
                    "       decode(c.isconsign,1,'true','false') isconsign,\n" +
                    "       c.printflag,\n" +
                    "       c.inputername,\n" +
                    "       c.payflag,\n" +
                    "       c.returnflag,\n" +
                    "       c.eraseflag,\n" +
                    "       c.lateflag,\n" +
                    "       c.remark,\n" +
                    "       c.org_type,\n" +
                    "       c.belong_org,\n" +
                    "       c.receivetype,\n" +
                    "       decode(c.checkearne,'1','已核收','未核收') checkearne,\n" +
                    "       (select sum(chargemoney) from untax_collectiondetail where main_id=c.chr_id) summoney\n"+
                    "  from untax_collection c where set_year=" + year + "  and printflag=1 and is_deleted=0 and ERASEFLAG=0 \n ";

            // Only the presence of the key is tested, so an empty string still adds a chr_id=''
            // condition, which in Oracle matches no row.
            if (xmlWhere.get("collection") != null) {
                str_Sql += " and chr_id=" + "'" + escapeSqlLiteral(xmlWhere.get("collection").toString()) + "'\n";
            }
            Log.debug(str_Sql);
            return dao.findBySql(str_Sql);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sSql : " + str_Sql);
            throw e;
        }
    }
    //查询已确认收款的票据明细信息
    public List getDetailList(String id) throws Exception {
        // Returns the original detail lines of voucher id, excluding lines whose item is marked
        // deleted.
        String str_Sql = "";
        try {
            str_Sql = " select cd.chr_id,\n" +
                    "        cd.main_id,\n" +
                    "        cd.incitemid,\n" +
                    "        ui.chr_code incitemcode,\n" +
                    "        ui.chr_name incitemname,\n" +
                    "        cd.measure,\n" +
                    "        cd.chargenum,\n" +
                    "        cd.chargestandard,\n" +
                    "        cd.chargemoney\n" +
                    " from   untax_collectiondetail cd,\n" +
                    "        untax_item ui\n" +
                    " where  cd.incitemid=ui.chr_id" +
                    "   \t and ui.is_deleted=0" +
                    "   \t and cd.main_id='" + id + "'";
            Log.debug(str_Sql);
            return dao.findBySql(str_Sql);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sSql : " + str_Sql);
            throw e;
        }
    }

    //取 单位项目关系信息
    public XMLData getIncItemInfo(String ien_id, String incitem_id) {
        // Returns the first enabled, non-deleted unit–item relation (as unititem_id, limits and
        // fee type) plus the item's measure. The result is null when either lookup finds nothing
        // or any query fails, because exceptions are printed and swallowed here. Callers treat
        // null as "relation not found".
        String sql = "select chr_id unititem_id,uplimit,lowlimit,feestandardtype \n";
        sql += " from untax_unit_item where ien_id='" + ien_id + "'\n";
        sql += " and item_id='" + incitem_id
                + "' and enabled=1 and is_deleted=0";
        try {
            List lstDb = dao.findBySql(sql);
            if (lstDb == null || lstDb.size() <= 0) {
                return null;
            }
            XMLData xmlResult = (XMLData) lstDb.get(0);
            sql = "select measure from untax_item where chr_id='"
                    + incitem_id + "'";
            lstDb = dao.findBySql(sql);
            if (lstDb == null || lstDb.size() <= 0) {
                return null;
            }
            xmlResult.put("measure", ((XMLData) lstDb.get(0)).get("measure"));
            return xmlResult;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns rg_code1 from the first rg_user row of the current user, or "" when there is none;
     * the loop stops after one row. Only runtime exceptions are caught and logged; checked ones
     * propagate through the throws clause.
     */
    public String getRgcodeByUserID() throws Exception {
        String str_rgcode = "";
        try{
            String str_userid = SessionUtil.getUserInfoContext().getUserID();
            String rgcode_sql = "select rg_code1 from rg_user where chr_id=" + "'" + str_userid + "'";
            System.out.println("rgcode_sql -> " + rgcode_sql);
            List list_sel = dao.findBySql(rgcode_sql);

            if (list_sel != null && list_sel.size() > 0) {
                for (int i = 0; i < list_sel.size(); i++) {
                    XMLData xmldata_sel = (XMLData) list_sel.get(i);
                    str_rgcode = xmldata_sel.get("rg_code1").toString();
                    break;
                }
            }
        }catch(RuntimeException e){
            System.out.println("getRgcodeByUserID() : " + e.toString());
            throw e;
        }
        return str_rgcode;
    }

    public GeneralDAO getDao() {
        return dao;
    }

    /**
     * Must run before any other method, since every query goes through this DAO.
     */
    public void setDao(GeneralDAO dao) {
        this.dao = dao;
    }

    /**
     * 获得收入单位信息.
     *
     * @param guid
     * @return
     */
    public XMLData getEnterPriseInfo(String guid) {
        // Returns the first element of the "IEN" lookup for guid; an empty lookup result makes
        // get(0) throw.
        return ((XMLData) BackgroundUtil.getElementValue(this.dao,
                "IEN", guid).get(0));
    }

    /**
     * 获得单位项目关系
     *
     * @param ien_id
     * @param incitem_id
     * @return
     */
    public XMLData getMeasureInfo(String ien_id, String incitem_id) {
        // Runs the same two queries as getIncItemInfo and returns the same shape: null when either
        // lookup is empty or a query fails.
        String sql = "select chr_id unititem_id,uplimit,lowlimit,feestandardtype \n";
        sql = sql + " from untax_unit_item where ien_id='" + ien_id
                + "'\n";
        sql = sql + " and item_id='" + incitem_id
                + "' and enabled=1 and is_deleted=0";
        try {
            List lstDb = dao.findBySql(sql);
            if (lstDb == null || lstDb.size() <= 0) {
                return null;
            }
            XMLData xmlResult = (XMLData) lstDb.get(0);
            sql = "select measure from untax_item where chr_id='"
                    + incitem_id + "'";
            lstDb = dao.findBySql(sql);
            if (lstDb == null || lstDb.size() <= 0) {
                return null;
            }
            xmlResult.put("measure", ((XMLData) lstDb.get(0)).get("measure"));
            return xmlResult;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 根据明细ID看UNEARNINGMANAGE明细表中是否存在对应的待退待分配数据
     *
     * @param sCollectListId
     * @return 0－不存在、1－存在
     */
    public String checkUnEarningData(String sCollectListId) {
        // Answers "1" when any refund detail references the given detail line through
        // collectlistid, else "0"; failures are wrapped in a RuntimeException because the method
        // declares no checked exception.
        String sdata = null;
        try {
            String sql = null;
            List tmplist = null;
            sql = " select * from untax_unearningmanage_detail where collectlistid='" + sCollectListId + "' ";
            tmplist = dao.findBySql(sql);
            if (tmplist != null && tmplist.size() > 0) {
                sdata = "1";
            } else {
                sdata = "0";
            }
        } catch (Exception err) {
            System.out.println(err.toString());
            throw new RuntimeException(err);
        }
        return sdata;
    }

    /**
     * True when any detail line of this adjustment appears as bill_detail_id in gl_vou_relation; a
     * null or empty result gives false.
     */
    public boolean qryCheckTally(XMLData retData) throws Exception {
        boolean flg = false;
        try {
            List rs = null;
            String sChr_Id = (String) retData.get("chr_id");
            String sSql = " select 1 from untax_earningadjustdetail a where main_id='" + sChr_Id + "' " +
                          " and exists(select 1 from gl_vou_relation b where a.chr_id=b.bill_detail_id)";
            rs = dao.findBySql(sSql);
            if (rs == null) {
                flg = false;
            } else if (rs.size() > 0) {
                flg = true;
            } else{
                flg = false;
            }
            return flg;
        } catch (Exception err) {
            throw err;
        }
    }

    /**
     * @param retData
     * @return 返回余锁定额：unendmoney、退付额：dbReturnMoney、余额度：dbRatingMoney
     * @throws Exception
     */
    public XMLData QryCheckTallyCtrl(XMLData retData) throws Exception {
        // Computes the balance still locked for the unit item of ien_id/itm_id. This is the sum of
        // unfinished refund detail money minus the sum of negative detail amounts in unfinished
        // adjustments. Because that second sum is at most zero, subtracting it adds its size, e.g.
        // refunds 300 and negatives -120 give 300 - (-120) = 420.
        String sIen_id = "";
        String sItm_id = "";
        String sMethod = "";
        String sChr_id = "";
        String sUnitItem_Id = "";
        String sEn_Code = "";
        String sMk_Code = "";
        String sItm_name = "";
        double dbReturnMoney = 0;
        double dbRatingMoney = 0;
        double unEndMoney = 0;
        List rs = null;
        XMLData data = new XMLData();
        try {
            sIen_id = (String) retData.get("ien_id");
            sItm_id = (String) retData.get("itm_id");
            sMethod = Util.UIValueToDBValue(retData.get("method"), "");
            sChr_id = (String) retData.get("chr_id");
            // returnmoney must be present and numeric; it is echoed back unchanged as
            // dbReturnMoney.
            dbReturnMoney = Double.parseDouble(retData.get("returnmoney")
                    .toString());

            // 获取项目单位关系主键
            XMLData XMLtmp = getIncItemInfo(sIen_id, sItm_id);
            if (XMLtmp == null || XMLtmp.get("unititem_id") == null) {
                throw new Exception("未找到单位项目关系ID！");
            } else {
                sUnitItem_Id = XMLtmp.get("unititem_id").toString();
            }
            String sSqTmp = " select nvl(sum(b.chargemoney),0) unendmoney from untax_earningadjust a,untax_earningadjustdetail b " +
                    " where a.chr_id=b.main_id and b.unititem_id='" + sUnitItem_Id + "' " +
                    " and (a.isend=0 or a.isend is null) and a.is_deleted=0 and b.chargemoney < 0 ";
            // In update mode the row being edited is left out of the sum, so its current amounts
            // are not counted against it.
            if (sMethod != null && sMethod.equals("update")) {
                sSqTmp = sSqTmp + " and a.chr_id<>'" + sChr_id + "' ";
            }
            sSqTmp = " ( " + sSqTmp + " ) a, ";
            sSqTmp = sSqTmp + " (select nvl(sum(b.money), 0) unendmoney " +
                     " from untax_unearningmanage a, untax_unearningmanage_detail b " +
                     " where a.chr_id = b.main_id " +
                     " and b.unititem_id = '" + sUnitItem_Id + "' " +
                     " and (a.isend = 0 or a.isend is null) " +
                     " and a.is_deleted = 0) b  ";
            // Each side is an aggregate without GROUP BY, so it yields exactly one row, and their
            // cross join gives one row; the null check below guards the DAO result.
            sSqTmp = " select b.unendmoney - a.unendmoney unendmoney from  " + sSqTmp + " ";
            rs = dao.findBySql(sSqTmp);
            if (rs == null || rs.size() <= 0) {
                return null;
            }
            XMLData xmlEndMoney = (XMLData) rs.get(0);
            unEndMoney = Double.parseDouble(xmlEndMoney.get("unendmoney").toString());

            // Outer joins keep the unit item when the unit, money kind or item is missing, but
            // ien.en_id=en.chr_id has no (+), so a unit item without a linked enterprise gives no
            // row and the method returns null.
            String sQuery = " select en.chr_code en_code,mk.chr_code mk_code, " +
                            " ien.chr_code ien_code,ien.chr_name ien_name," +
                            " itm.chr_code itm_code,itm.chr_name itm_name" +
                            " from untax_unit_item uit,ele_income_enterprise ien,ele_enterprise en, " +
                            " ele_money_kind mk,untax_item itm" +
                            " where uit.ien_id=ien.chr_id(+) and uit.mk_id=mk.chr_id(+) " +
                            " and uit.item_id=itm.chr_id(+) and uit.is_deleted=0 " +
                            " and ien.en_id=en.chr_id" +
                            " and uit.chr_id='" + sUnitItem_Id + "' ";
            rs = dao.findBySql(sQuery);
            if (rs == null || rs.size() <= 0) {
                return null;
            }
            XMLData xmlResult = (XMLData) rs.get(0);
            sEn_Code = Util.UIValueToDBValue(xmlResult.get("en_code"), "");
            sMk_Code = Util.UIValueToDBValue(xmlResult.get("mk_code"), "");
            sItm_name = Util.UIValueToDBValue(xmlResult.get("itm_name"), "");

            String sSql = " select * from vw_untax_ratingctrl a where en_code='" + sEn_Code + "' " +
                          " and mk_code='" + sMk_Code + "' ";
            rs = dao.findBySql(sSql);
            if (rs != null && rs.size() > 0) {
                XMLData xmlTmp = (XMLData) rs.get(0);
                dbRatingMoney = Double.parseDouble(xmlTmp.get("ratingmoney").toString());
            } else {
                // -1 signals to the caller that no rating limit is configured for this enterprise
                // and money kind.
                dbRatingMoney = -1; // 没有配比控制,设置为负数
            }
            // All values are returned as strings; item_name comes from the unit item's income
            // item.
            data.put("item_name", sItm_name);
            data.put("dbReturnMoney", String.valueOf(dbReturnMoney));
            data.put("dbRatingMoney", String.valueOf(dbRatingMoney));
            data.put("unEndMoney", String.valueOf(unEndMoney));
            return data;
        } catch (Exception err) {
            throw err;
        }
    }

    /**
     * 获得数据接口参数untax_inearnchooseout，未设置时为0
     * @return
     * @throws Exception
     */
    public String getInEarn_ChooseOut() throws Exception {
        // Reads the GL posting switch from the session parameter map; callers post only when it
        // equals "1".
        String inearn_chooseout = "";
        inearn_chooseout = (String)SessionUtil.getParaMap().get("untax_inearnchooseout");
        if (inearn_chooseout == null) {
            inearn_chooseout = "0";
        }
        return inearn_chooseout;
    }

    /**
     * 根据主票ID找到对应的负数主表ID
     *
     * @param Chr_id
     * @return
     * @throws Exception
     */
    public String getMinusID(String Chr_id) throws Exception {
        // Finds the other half of the pair from the adjustment id alone, by reading its collection
        // through a subquery; returns the first such row's chr_id, or "" when the row is unpaired
        // or unknown.
        String sql = null;
        String sMinusId = "";
        List tmplist = null;
        try {
            sql = " select chr_id from untax_earningadjust a " +
                    " where a.collection in (select collection from untax_earningadjust d  where d.chr_id='" + Chr_id + "')" +
                    " and a.chr_id <> '" + Chr_id + "' ";
            tmplist = dao.findBySql(sql);
            if (tmplist != null && tmplist.size() > 0) {
                XMLData xmldata = (XMLData) tmplist.get(0);
                sMinusId = xmldata.get("chr_id").toString();
            }
            return sMinusId;
        } catch (Exception err) {
            throw err;
        }
    }

    //获取正数的数据是否已经经过终审的状态   0：否
    public String getIsEndType( String chr_id ) throws Exception {
        // nvl turns a null isend into "0"; an unknown chr_id returns "", which the caller in audit
        // treats like "not ended".
        String sSql="";
        String id ="";
        List rs = null;
        try {
            sSql = " select nvl(isend,0) isend from untax_earningadjust a  where  a.chr_id = '"+ chr_id + "' ";
            rs = dao.findBySql(sSql);
            if (rs != null && rs.size() > 0) {
                id = ((HashMap) rs.get(0)).get("isend").toString();

            }
            return id;
        } catch (Exception err) {
            System.out.println("sSql : " + sSql);
            throw err;
        }
    }


    /***
    * 是否存在已解锁退付信息
    * */
    public boolean getNotUnAudited(String chr_id) throws Exception {
        // True when any refund record on the same voucher as this adjustment has stateflag=1;
        // audit uses this to refuse undoing a final approval.
        boolean flg = false;
        try {
            List rs = null;
            String sSql = " select 1 from untax_unearningmanage a where a.collection = ( " +
                    " select collection from untax_earningadjust b where b.chr_id='" + chr_id + "') " +
                    " and a.stateflag=1 ";
            rs = dao.findBySql(sSql);
            if (rs == null) {
                flg = false;
            } else if (rs.size() > 0) {
                flg = true;
            } else{
                flg = false;
            }
            return flg;
        } catch (Exception err) {
            throw err;
        }
    }

}
