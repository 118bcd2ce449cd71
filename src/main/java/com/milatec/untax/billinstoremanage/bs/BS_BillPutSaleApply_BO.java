/*
 * Records bill sales: a header row in UNTAX_0_BILLPUTSALE with detail rows in
 * UNTAX_0_BILLPUTSALE_LIST, written through the injected GeneralDAO and moved through the workflow
 * bean "sys.workFlowService". saveorUpdateKindData saves the header, joins the ranges in tempList
 * back into the area tables through gobackDataUpriver, then saves each detail and splits the
 * in-store and receive area tables around its range using getAllAreaInfo. It then deletes removed
 * details and calls audit to advance the workflow. When audit sees the workflow has ended, it
 * flags the details as ended, reports bill state to the bill interface service and records the
 * sold ranges in UNTAX_0_BILLPUTSALE_area. The other methods serve paged queries, soft deletion,
 * range-overlap checks and print bookkeeping, and they resolve the region code from the session
 * user on each call; setDao must run before any of them.
 */
package com.milatec.untax.billinstoremanage.bs;

import com.milatec.pf.rule.FVoucherDTO;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.pf.workflow.dto.FWFLogDTO;
import com.milatec.pf.workflow.interfaces.IWorkFlowNew;
import com.milatec.untax.billinstoremanage.ibs.IBS_BillPutSaleApply;
import com.milatec.untax.billpubmanage.bs.BS_BillPubManage_BO;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.UnTaxBillAreaVerdict;
import com.milatec.untax.util.UnTaxWorkFlow;
import com.milatec.untax.util.Util;
import com.milatec.untax.util.ibs.IBS_BillInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mappingfiles.untax.UntaxBillputsale;
import mappingfiles.untax.UntaxBillputsaleList;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Keeps no state besides the DAO, so every value beyond the method arguments comes from the
 * session (SessionUtil) or from the database at call time.
 */
public class BS_BillPutSaleApply_BO implements IBS_BillPutSaleApply {
    /**
     * Injected through setDao; every read and write in this class goes through it, so calls made
     * before injection fail at their first database access.
     */
    private GeneralDAO dao = null;

    /**
     * Stored under the key table_name in each header map just before dao.saveorUpdate, alongside
     * the column values.
     */
    private final static String UNTAX_BILLINDEPOTAAPPLY_CLASS = "mappingfiles.untax.UntaxBillputsale";
    /**
     * Stored under table_name in each detail map before dao.saveorUpdate, the same way the header
     * class name is used.
     */
    private final static String UNTAX_BILLINDEPOTAAPPLYLIST_CLASS = "mappingfiles.untax.UntaxBillputsaleList";

    /**
     * method saveorUpdateKindData 修改和新增方法
     *
     * @param retData  主单数据
     * @param method   方法（新增、修改、删除、调入）
     * @param list     List 票据信息
     * @param list_del List 需要删除的数据信息
     * @return 操作结果
     */
    public boolean saveorUpdateKindData(XMLData retData, String method, List list,
                                        List list_del, String module_id, List tempList) throws Exception {
        try {
            // billData begins as every readable property of an empty UntaxBillputsale with
            // lowercased keys, so the map holds all column keys before the puts below overwrite
            // the ones this method knows.
            XMLData billData = new XMLData();
            UntaxBillputsale untaxBillputsaleapply = new UntaxBillputsale();
            billData = convertPOJOToMap(untaxBillputsaleapply);

            // New documents get a fresh id, while update, del and adjust reuse retData's guid so
            // the same header row and workflow voucher are addressed.
            String guid = UUIDRandom.generate();
            if (method.equals("update") || method.equals("del") || method.equals("adjust")) {
                guid = (String) retData.get("guid");
            }

            /** 生成工作流数据 */
            List dtoList = new ArrayList();
            // The workflow voucher carries only the header id, which is the key the workflow
            // tracks the document by.
            FVoucherDTO dto = new FVoucherDTO();
            dto.setVou_id(guid);
            dtoList.add(dto);
            // Only "update" sends the EDIT action; every other method except "adjust" (for example
            // "del" or a new record) sends INPUT, and "adjust" skips the workflow here and again
            // before returning.
            if (method.equals("update")) {
                IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil.getServerBean("sys.workFlowService");
                workFlow.doBatchAllProcessReturnObj(
                        module_id,
                        SessionUtil.getUserInfoContext().getRoleID(),
                        "EDIT",
                        "修改",
                        DateTimeUtils.getNowStrDate(),
                        "", "UNTAX_0_BILLPUTSALE",
                        "UNTAX_0_BILLPUTSALE", dtoList, false,
                        false, false);
            } else if (!method.equals("adjust")) {
                IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil.getServerBean("sys.workFlowService");
                workFlow.doBatchAllProcessReturnObj(
                        module_id,
                        SessionUtil.getUserInfoContext().getRoleID(),
                        "INPUT",
                        "新增",
                        DateTimeUtils.getNowStrDate(),
                        "", "UNTAX_0_BILLPUTSALE",
                        "UNTAX_0_BILLPUTSALE", dtoList, false,
                        false, false);
            }

            // Written back into retData so that audit, which reads chr_id from the same map at the
            // end, works on this header id.
            retData.put("chr_id", guid);
            billData.put("chrid", guid);
            billData.put("table_name", UNTAX_BILLINDEPOTAAPPLY_CLASS);
            billData.put("setyear", SessionUtil.getUserInfoContext().getSetYear());
            billData.put("createdate", DateTimeUtils.getNowStrTime());
            billData.put("latestopdate", DateTimeUtils.getNowStrTime());
            // Region code is read from rg_user for the session user on every call; it is "" when
            // the user has no row there.
            billData.put("rgcode", getRgcodeByUserID());
            billData.put("isdeleted", "0");
            billData.put("billserialno", retData.get("billserial_no"));
            // For an adjustment the creator is looked up by the user name in retData, and
            // getcreateuser throws when that name is not found, which aborts the whole save;
            // otherwise the session user is recorded.
            if (method.equals("adjust")) {
                billData.put("createuser", getcreateuser(retData.get("create_user").toString()));
            } else {
                billData.put("createuser", SessionUtil.getUserInfoContext().getUserID());
            }
            billData.put("enid", retData.get("en_id"));
            billData.put("receiver", retData.get("receiver"));
            billData.put("putsaledate", retData.get("putsale_date"));
            billData.put("remark", retData.get("remark"));

            // The header is saved before any detail so that the details saved below can carry its
            // guid as mainid.
            dao.saveorUpdate(billData);

            /** 判断是否启用了票据领购证系统 */
            if (Util.getUntaxReceiveParm().equals("0")) {
                this.gobackDataUpriver(Util.XMLDataKeyToOtherKey(tempList, "billtype_id", "untax_billname_id"), "untax_billinstore_area");
                this.gobackDataUpriver(Util.XMLDataKeyToOtherKey(tempList, "billtype_id", "untax_billname_id"), "untax_billreceive_area");
            } else {
                this.gobackDataUpriver(Util.XMLDataKeyToOtherKey(tempList, "billtype_id", "untax_billname_id"), "untax_billreceive_area");
            }

            // Each detail is saved first and only then used to split the area tables, so a failure
            // partway leaves earlier details written and relies on the caller's transaction
            // handling.
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    XMLData pData = new XMLData();
                    UntaxBillputsaleList untaxBillputsaleList = new UntaxBillputsaleList();
                    // Same reflection-based start as the header map, giving every detail column
                    // key before the values are filled in.
                    pData = convertPOJOToMap(untaxBillputsaleList);

                    XMLData lData = (XMLData) list.get(i);

                    //如果主键为空值说明库区列表中没有数据
                    if (lData.get("untax_billname_id") == null
                            || lData.get("untax_billname_id").equals("")) {
                        continue;
                    }

                    String guid_list = UUIDRandom.generate();
                    // An existing detail keeps its chr_id so saveorUpdate updates that row instead
                    // of inserting a second one.
                    if (lData.get("chr_id") != null && !lData.get("chr_id").toString().equals("")) {
                        guid_list = lData.get("chr_id").toString();
                    }

                    pData.put("chrid", guid_list);
                    pData.put("table_name", UNTAX_BILLINDEPOTAAPPLYLIST_CLASS);
                    pData.put("isdeleted", "0");
                    // Missing text fields become "" and missing numeric fields become "0", so the
                    // DAO never receives null for these columns.
                    pData.put("untaxbillnameid", lData.get("untax_billname_id") == null ? "" : lData.get("untax_billname_id").toString());
                    pData.put("untaxbillpriceid", lData.get("untax_billprice_id") == null ? "" : lData.get("untax_billprice_id").toString());
                    pData.put("measure", lData.get("measure") == null ? "" : lData.get("measure").toString());
                    pData.put("muls", lData.get("muls") == null ? "" : lData.get("muls").toString());
                    // Price is parsed to a float with a default of 0.0 and turned back into a
                    // string, so an input of 12.5 is stored as "12.5" and a missing price as
                    // "0.0".
                    pData.put("price", Util.ObjToFloat(lData.get("price"), 0.0) + "");
                    pData.put("bgnbillno", lData.get("bgn_bill_no") == null ? "0" : lData.get("bgn_bill_no").toString());
                    pData.put("endbillno", lData.get("end_bill_no") == null ? "0" : lData.get("end_bill_no").toString());
                    pData.put("storenum", lData.get("store_num") == null ? "0" : lData.get("store_num").toString());
                    pData.put("money", lData.get("money") == null ? "0" : lData.get("money").toString());
                    pData.put("remark", lData.get("remark"));
                    // Links the detail to the header saved above.
                    pData.put("mainid", guid);
                    // booknum defaults to "1" when the UI value is empty.
                    pData.put("booknum", Util.UIValueToDBValue(lData.get("booknum"), "1"));

                    dao.saveorUpdate(pData);

                    // The strict flag of the bill type chooses which area tables are split for
                    // this detail below.
                    String billtype_id = pData.get("untaxbillnameid").toString();
                    String strict = BS_BillPubManage_BO.getBillStrictByBilltypeID(
                            dao, billtype_id);
                    /** 判断是否启用了票据领购证系统,而且不是流水票 */
                    if (Util.getUntaxReceiveParm().equals("0") && "1".equals(strict)) {
                        /** 更新‘入库区间’list表，获取可拆分的区域，根据区域在分区表中新增数据*/
                        List fList = getAllAreaInfo("", lData.get("untax_billname_id").toString(),
                                "untax_billinstore_area", lData.get("bgn_bill_no").toString(), lData.get("end_bill_no").toString(), Util.UIValueToDBValue(lData.get("canusedate"), ""));
                        List tList = (List) fList.get(1);
                        for (int j = 0; j < tList.size(); j++) {
                            XMLData tData = (XMLData) tList.get(j);
                            // For each covered piece the source row is flagged deleted first and a
                            // new row for just that piece is inserted with IS_USED=1. If element 1
                            // held a piece 21 to 40 from a row spanning 1 to 100, the 1–100 row is
                            // hidden and a used 21–40 row is added.
                            String t_sql_update = "update untax_billinstore_area set IS_DELETED=1 where chr_id='" + tData.get("chr_id").toString() + "' ";
                            // MAIN_ID is filled with the literal text main_id, and a missing
                            // canusedate becomes 2099-12-31.
                            String t_sql_insert = "insert into untax_billinstore_area(chr_id,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,CANUSEDATE) values ( '" + UUIDRandom.generate() + "' ,"
                                    + " '" + tData.get("rg_code").toString() + "'," + " '" + tData.get("untax_billname_id").toString() + "'," + " '"
                                    + tData.get("bgn").toString() + "'," + " '" + tData.get("end").toString() + "',"
                                    + " 'main_id'," + " 1,0 ," + " '" + Util.UIValueToDBValue(tData.get("canusedate"), "2099-12-31") + "')";
                            this.dao.executeBySql(t_sql_update);
                            this.dao.executeBySql(t_sql_insert);
                        }
                        // Leftover pieces are inserted as unused rows (IS_USED=0); in the example
                        // above they would be 1–20 and 41–100, replacing the parts of the hidden
                        // source row the detail does not cover.
                        List wList = (List) fList.get(2);
                        for (int j = 0; j < wList.size(); j++) {
                            XMLData wData = (XMLData) wList.get(j);
                            String w_sql_insert = "insert into untax_billinstore_area(chr_id,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,CANUSEDATE) values ( '" + UUIDRandom.generate() + "', "
                                    + " '" + wData.get("rg_code").toString() + "'," + " '" + wData.get("untax_billname_id").toString() + "'," + " '"
                                    + wData.get("bgn").toString() + "'," + " '" + wData.get("end").toString() + "',"
                                    + " 'main_id'," + " 0,0," + " '" + Util.UIValueToDBValue(wData.get("canusedate"), "2099-12-31") + "')";
                            this.dao.executeBySql(w_sql_insert);
                        }

                        /** 根据录入的领购记录分割可领区间*/
                        List findList = getAllAreaInfo("", lData.get("untax_billname_id").toString(),
                                "untax_billreceive_area", lData.get("bgn_bill_no").toString(), lData.get("end_bill_no").toString(), Util.UIValueToDBValue(lData.get("canusedate"), ""));
                        List usedList = (List) findList.get(1);
                        for (int j = 0; j < usedList.size(); j++) {
                            XMLData tData = (XMLData) usedList.get(j);
                            String t_sql_update = "update untax_billreceive_AREA set IS_DELETED=1 where chr_id='" + tData.get("chr_id").toString() + "' ";
                            String t_sql_insert = "insert into untax_billreceive_AREA(chr_id,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,USER_ID ,CANUSEDATE) values ( '" + UUIDRandom.generate() + "' ,"
                                    + " '" + tData.get("rg_code").toString() + "'," + " '" + tData.get("untax_billname_id").toString() + "'," + " '"
                                    + tData.get("bgn").toString() + "'," + " '" + tData.get("end").toString() + "',"
                                    + " 'main_id'," + " 1,0 ," + " '" + tData.get("user_id").toString() + "'," + " '" + Util.UIValueToDBValue(tData.get("canusedate"), "2099-12-31") + "')";
                            this.dao.executeBySql(t_sql_update);
                            this.dao.executeBySql(t_sql_insert);
                        }
                        List noUsedList = (List) findList.get(2);
                        for (int j = 0; j < noUsedList.size(); j++) {
                            XMLData wData = (XMLData) noUsedList.get(j);
                            // Unlike the used pieces just above, the leftover receive pieces take
                            // canusedate as returned, with no default date.
                            String w_sql_insert = "insert into untax_billreceive_AREA(chr_id,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,USER_ID,CANUSEDATE) values ( '" + UUIDRandom.generate() + "', "
                                    + " '" + wData.get("rg_code").toString() + "'," + " '" + wData.get("untax_billname_id").toString() + "'," + " '"
                                    + wData.get("bgn").toString() + "'," + " '" + wData.get("end").toString() + "',"
                                    + " 'main_id'," + " 0,0," + " '" + wData.get("user_id").toString() + "'," + " '" + wData.get("canusedate").toString() + "')";
                            //IS_USED=1 AND IS_DELETED =0 的说明 已领用
                            this.dao.executeBySql(w_sql_insert);
                        }
                    } else {
                        //判断没有领购证时的入库数据
                        /** 判断是否启用了票据领购证系统 */
                        if (Util.getUntaxReceiveParm().equals("0") && "0".equals(strict)) {
                            /** 更新‘入库区间’list表，获取可拆分的区域，根据区域在分区表中新增数据*/
                            List fList = getAllAreaInfo("", lData.get("untax_billname_id").toString(),
                                    "untax_billinstore_area", lData.get("bgn_bill_no").toString(), lData.get("end_bill_no").toString(), Util.UIValueToDBValue(lData.get("canusedate"), ""));
                            List tList = (List) fList.get(1);
                            for (int j = 0; j < tList.size(); j++) {
                                XMLData tData = (XMLData) tList.get(j);
                                String t_sql_update = "update untax_billinstore_area set IS_DELETED=1 where chr_id='" + tData.get("chr_id").toString() + "' ";
                                String t_sql_insert = "insert into untax_billinstore_area(chr_id,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,canusedate) values ( '" + UUIDRandom.generate() + "' ,"
                                        + " '" + tData.get("rg_code").toString() + "'," + " '" + tData.get("untax_billname_id").toString() + "'," + " '"
                                        + tData.get("bgn").toString() + "'," + " '" + tData.get("end").toString() + "',"
                                        + " 'main_id'," + " 1,0," + " '" + Util.UIValueToDBValue(tData.get("canusedate"), "2099-12-31") + "')";
                                this.dao.executeBySql(t_sql_update);
                                this.dao.executeBySql(t_sql_insert);
                            }
                            List wList = (List) fList.get(2);
                            for (int j = 0; j < wList.size(); j++) {
                                XMLData wData = (XMLData) wList.get(j);
                                String w_sql_insert = "insert into untax_billinstore_area(chr_id,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,canusedate) values ( '" + UUIDRandom.generate() + "', "
                                        + " '" + wData.get("rg_code").toString() + "'," + " '" + wData.get("untax_billname_id").toString() + "'," + " '"
                                        + wData.get("bgn").toString() + "'," + " '" + wData.get("end").toString() + "',"
                                        + " 'main_id'," + " 0,0," + " '" + Util.UIValueToDBValue(wData.get("canusedate"), "2099-12-31") + "')";
                                this.dao.executeBySql(w_sql_insert);
                            }

                            /** 根据录入的领购记录分割可领区间*/
                            fList = getAllAreaInfo("", lData.get("untax_billname_id").toString(),
                                    "untax_billreceive_area", lData.get("bgn_bill_no").toString(), lData.get("end_bill_no").toString(), Util.UIValueToDBValue(lData.get("canusedate"), ""));
                            tList = (List) fList.get(1);
                            for (int j = 0; j < tList.size(); j++) {
                                XMLData tData = (XMLData) tList.get(j);
                                String t_sql_update = "update untax_billreceive_AREA set IS_DELETED=1 where chr_id='" + tData.get("chr_id").toString() + "' ";
                                String t_sql_insert = "insert into untax_billreceive_AREA(chr_id,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,USER_ID ,CANUSEDATE) values ( '" + UUIDRandom.generate() + "' ,"
                                        + " '" + tData.get("rg_code").toString() + "'," + " '" + tData.get("untax_billname_id").toString() + "'," + " '"
                                        + tData.get("bgn").toString() + "'," + " '" + tData.get("end").toString() + "',"
                                        + " 'main_id'," + " 1,0 ," + " '" + tData.get("user_id").toString() + "'," + " '" + Util.UIValueToDBValue(tData.get("canusedate"), "2099-12-31") + "')";
                                this.dao.executeBySql(t_sql_update);
                                this.dao.executeBySql(t_sql_insert);
                            }
                            wList = (List) fList.get(2);
                            for (int j = 0; j < wList.size(); j++) {
                                XMLData wData = (XMLData) wList.get(j);
                                String w_sql_insert = "insert into untax_billreceive_AREA(chr_id,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,USER_ID,CANUSEDATE) values ( '" + UUIDRandom.generate() + "', "
                                        + " '" + wData.get("rg_code").toString() + "'," + " '" + wData.get("untax_billname_id").toString() + "'," + " '"
                                        + wData.get("bgn").toString() + "'," + " '" + wData.get("end").toString() + "',"
                                        + " 'main_id'," + " 0,0," + " '" + wData.get("user_id").toString() + "'," + " '" + Util.UIValueToDBValue(wData.get("canusedate"), "2099-12-31") + "')";
                                this.dao.executeBySql(w_sql_insert);
                            }
                        } else {/** 判断是否启用了票据领购证系统 */
                            // Only the receive area is split here, and both covered and leftover
                            // pieces take canusedate as returned, with no default date.
                            List fList = getAllAreaInfo("", lData.get("untax_billname_id").toString(),
                                    "untax_billreceive_area", lData.get("bgn_bill_no").toString(), lData.get("end_bill_no").toString(), Util.UIValueToDBValue(lData.get("canusedate"), ""));
                            List tList = (List) fList.get(1);
                            for (int j = 0; j < tList.size(); j++) {
                                XMLData tData = (XMLData) tList.get(j);
                                String t_sql_update = "update untax_billreceive_AREA set IS_DELETED=1 where chr_id='" + tData.get("chr_id").toString() + "' ";
                                String t_sql_insert = "insert into untax_billreceive_AREA(chr_id,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,USER_ID ,CANUSEDATE) values ( '" + UUIDRandom.generate() + "' ,"
                                        + " '" + tData.get("rg_code").toString() + "'," + " '" + tData.get("untax_billname_id").toString() + "'," + " '"
                                        + tData.get("bgn").toString() + "'," + " '" + tData.get("end").toString() + "',"
                                        + " 'main_id'," + " 1,0 ," + " '" + tData.get("user_id").toString() + "'," + " '" + tData.get("canusedate").toString() + "')";
                                this.dao.executeBySql(t_sql_update);
                                this.dao.executeBySql(t_sql_insert);
                            }
                            List wList = (List) fList.get(2);
                            for (int j = 0; j < wList.size(); j++) {
                                XMLData wData = (XMLData) wList.get(j);
                                String w_sql_insert = "insert into untax_billreceive_AREA(chr_id,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,USER_ID,CANUSEDATE) values ( '" + UUIDRandom.generate() + "', "
                                        + " '" + wData.get("rg_code").toString() + "'," + " '" + wData.get("untax_billname_id").toString() + "'," + " '"
                                        + wData.get("bgn").toString() + "'," + " '" + wData.get("end").toString() + "',"
                                        + " 'main_id'," + " 0,0," + " '" + wData.get("user_id").toString() + "'," + " '" + wData.get("canusedate").toString() + "')";
                                this.dao.executeBySql(w_sql_insert);
                            }
                        }
                    }
                }
            }

            // Removed details are hard-deleted by chr_id, and entries without a chr_id are
            // skipped; the area tables are not touched in this step.
            if (list_del != null && list_del.size() > 0) {
                for (int i = 0; i < list_del.size(); i++) {
                    XMLData data = (XMLData) list_del.get(i);
                    if (data.get("chr_id") != null) {
                        String sql_del = "delete from  UNTAX_0_BILLPUTSALE_LIST"
                                + "   where chr_id='" + data.get("chr_id").toString() + "'";
                        dao.executeBySql(sql_del);
                    }
                }
            }

            /** 生成工作流数据*/
            if (!method.equals("adjust")) {
                List aduList = new ArrayList();
                aduList.add(retData);
                dao.flush();
                this.audit(aduList, module_id, "NEXT", "确认", "UNTAX_0_BILLPUTSALE", "UNTAX_0_BILLPUTSALE");
            }
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e.toString());
        }
    }

    /**
     * Returns the two-element list built by getUntax: the total count as a String, then one page
     * of header rows.
     */
    public List findDataByName(int pageIndex, int pageRows,
                               String date1, String date2, String en, String audit, String module_id, String status, String[] all_status, String whereSql) throws Exception {

        List data = null;


        String str_date1 = "";
        String str_date2 = "";
        String str_en = "";
        String str_audit = "";

        // Only the date and unit inputs pass through esc, which doubles single quotes before they
        // are placed in quoted SQL literals.
        str_date1 = esc(date1);
        str_date2 = esc(date2);
        str_en = esc(en);
        str_audit = audit;


        // The row_number ordering (newest putsale_date first, then numeric serial number
        // descending) produces the id column that the paging below filters on.
        String sql_p = "select  row_number() over(order by A.putsale_date desc,to_number(A.BILLSERIAL_NO) desc)  id, "
                + " A.SET_YEAR,A.CHR_ID,A.CREATE_DATE ,A.LATEST_OP_DATE,A.BILLSERIAL_NO,A.EN_ID,A.ORDER_NUM,A.RECEIVER,A.REMARK ,A.putsale_date "
                + ",decode( A.collect_id ,null,'未打印','已打印' ) as status ,decode(A.printflag,0,'未打印',1,'已打印') as printflag"
                + ",A.collect_id,B.user_name as create_user "
                + " from UNTAX_0_BILLPUTSALE A"
                + " , sys_user B"
                + " where A.create_user=B.user_id "
                + "  and A.IS_DELETED =0 and rg_code='" + this.getRgcodeByUserID() + "' ";
        // A whereSql of exactly "and 1=1" widens the list to every unit linked to the user in
        // untax_ienusermanage; any other value limits it to records the user created, and whereSql
        // is then appended as given.
        if (whereSql.equals("and 1=1")) {
            sql_p += " and en_id in (select ien_id from untax_ienusermanage where user_id='" + SessionUtil.getUserInfoContext().getUserID() + "') ";
        } else {
            sql_p += " and A.create_user ='" + SessionUtil.getUserInfoContext().getUserID() + "' ";
        }


        // With both dates, only the first 10 characters (the date part) of CREATE_DATE are
        // compared, inclusive; with a single date, the full string is compared strictly.
        if (str_date1 != null && !str_date1.equals("") && str_date2 != null
                && !str_date2.equals("")) {
            sql_p += "and substr(A.CREATE_DATE,1,10) between  '" + str_date1
                    + "' and '" + str_date2 + "' ";
        } else if (str_date1 != null && !str_date1.equals("")) {
            sql_p += "and A.CREATE_DATE >'" + str_date1 + "' ";
        } else if (str_date2 != null && !str_date2.equals("")) {
            sql_p += "and A.CREATE_DATE <'" + str_date2 + "' ";
        }

        if (str_en != null && !str_en.equals("")) {
            sql_p += "and A.EN_ID ='" + str_en + "'  ";
        }
        sql_p += Util.UIValueToDBValue(whereSql, "");


        // Appends the workflow condition that limits rows to tasks in the requested status the
        // user may see.
        sql_p += UnTaxWorkFlow.getTaskWithRightBySql(module_id, status, all_status, "UNTAX_0_BILLPUTSALE", "chr_id", "A");

        // A page index of 0 is treated as page 1. For example, page 3 with 20 rows selects ids 41
        // to 60.
        if (pageIndex == 0) {
            pageIndex = 1;
        }
        String sql = "select p.* from ("
                + sql_p
                + " ) p"
                + " where p.id>" + (pageIndex - 1) * pageRows
                + " and p.id<=" + (pageIndex) * pageRows + " order by p.id";

        // The count runs over the unpaged query, so it reports every matching row rather than the
        // page size.
        String countSql = "select count(*) from (" + sql_p + " ) p";

        data = getUntax(sql, countSql);
        return data;
    }

    public boolean deleteByName(XMLData retData) throws Exception {
        try {
            // Soft-deletes the header and resets isend to 0.
            String sql = "update UNTAX_0_BILLPUTSALE  set is_deleted=1 ,isend=0 where chr_id='"
                    + retData.get("chr_id").toString() + "'";
            this.dao.executeBySql(sql);

            // This select reads every detail of the header, including ones already flagged
            // deleted, and its ranges are joined back into the receive area table.
            sql = "select * from UNTAX_0_BILLPUTSALE_list where main_id='" + retData.get("chr_id").toString() + "'";
            this.gobackDataUpriver(dao.findBySql(sql), "untax_billreceive_area");

            /** 判断是否启用了票据领购证系统 */
            if (Util.getUntaxReceiveParm().equals("0")) {
                // The same details are read again and joined back into the in-store area table
                // only when the receive parameter is "0".
                this.gobackDataUpriver(dao.findBySql(sql), "untax_billinstore_area");
            }

            // Details are flagged deleted only after their ranges have been returned to the area
            // tables.
            sql = "update UNTAX_0_BILLPUTSALE_list set is_deleted=1 where main_id='" + retData.get("chr_id").toString() + "' ";
            this.dao.executeBySql(sql);
            return true;
        } catch (Exception err) {
            throw err;
        }
    }

    /**
     * Element 0 of the result is the count as a String, read from the first row under the key
     * "count(*)", and element 1 is the row list; an empty or null countSql leaves the count at
     * "0".
     */
    public List getUntax(String sql, String countSql) throws Exception {
        List data = new ArrayList();
        List rs = null, count = null;
        int totalCount = 0;
        try {
            rs = this.dao.findBySql(sql);
            if (countSql != null && !countSql.equalsIgnoreCase("")) {
                count = dao.findBySql(countSql);
                totalCount = Integer.valueOf(((HashMap) count.get(0)).get("count(*)").toString()).intValue();
            }
            data.add(0, "" + totalCount + "");
            data.add(1, rs);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * True only when an undeleted header with this id exists; any query error is printed and
     * reported as false rather than thrown.
     */
    public boolean findDataById(String chrid) throws Exception {
        try {
            String sql = "select * from UNTAX_0_BILLPUTSALE where chr_id ='"
                    + chrid + "' and is_deleted=0";
            List data = dao.findBySql(sql);
            if (data != null && data.size() > 0) {
                return true;
            } else {
                return false;
            }

        } catch (Exception err) {
            System.out.println(err.toString());
            return false;
        }
    }

    public List findDataListByName(String chrid, String area) throws Exception {
        List data = null;
        try {
            XMLData xmlTmp = null;
            // The strict flag of the first undeleted detail's bill type decides which query runs;
            // a header with no details takes the non-strict path.
            String sSql = "select strict from untax_billname a ,untax_0_billputsale_list b  where " +
                    "a.chr_id=b.untax_billname_id and b.main_id='" + chrid + "' and b.is_deleted=0";
            data = dao.findBySql(sSql);

            if (data != null && data.size() > 0) {
                xmlTmp = (XMLData) data.get(0);
            }
            // For area "sheng" (case-insensitive) the plain detail query runs, without the
            // bill-name label or the canusedate join.
            if (!area.equalsIgnoreCase("sheng")) {
                if (xmlTmp != null && "1".equals(xmlTmp.get("strict"))) {
                    // Joins untax_billaccreditprint_detail on the detail's start number lying
                    // inside an accredit range of the same bill type, to return billterm as
                    // canusedate. The trailing -- makes the is_finance condition an SQL comment,
                    // so it is not applied.
                    String sql = " select A.CHR_ID, A.MAIN_ID ,A.UNTAX_BILLNAME_ID,"
                            + "A.UNTAX_BILLPRICE_ID,A.MEASURE,A.MULS,A.PRICE,A.BGN_BILL_NO,"
                            + "A.END_BILL_NO,B.chr_code||' '||B.chr_name as untax_billname,A.STORE_NUM,A.REMARK,A.MONEY "
                            + ",B.bill_length ,A.booknum,B.strict, C.rg_code "
                            + ",D.billterm as canusedate "
                            + "  from UNTAX_0_BILLPUTSALE_LIST A "
                            + ",UNTAX_BILLNAME B,UNTAX_0_BILLPUTSALE C"
                            + ",untax_billaccreditprint_detail D"
                            + " where A.MAIN_ID='"
                            + chrid
                            + "' and  A.is_deleted=0 "
                            + " and A.UNTAX_BILLNAME_ID = B.CHR_ID "
                            + " and A.main_id = c.chr_id "
                            + " and A.bgn_bill_no between d.bgn_bill_no and d.end_bill_no and d.is_deleted=0 "
                            + " and A.untax_billname_id = d.billtype_id " +
                            " --and d.is_finance=0";
                    data = dao.findBySql(sql);
                    sql = " select A.CHR_ID, A.MAIN_ID ,A.UNTAX_BILLNAME_ID,"
                            + "A.UNTAX_BILLPRICE_ID,A.MEASURE,A.MULS,A.PRICE,"
                            + "A.BGN_BILL_NO,A.END_BILL_NO,A.STORE_NUM,A.REMARK,"
                            + "A.MONEY ,B.bill_length ,A.booknum,B.strict, C.rg_code "
                            + ",D.billterm as canusedate "
                            + "from UNTAX_0_BILLPUTSALE_LIST A "
                            + ",UNTAX_BILLNAME B,UNTAX_0_BILLPUTSALE C"
                            + ",untax_billaccreditprint_detail D"
                            + " where A.MAIN_ID='"
                            + chrid
                            + "' and  A.is_deleted=0 "
                            + " and A.main_id = c.chr_id "
                            + " and A.bgn_bill_no between d.bgn_bill_no and d.end_bill_no and d.is_deleted=0 "
                            + " and A.UNTAX_BILLNAME_ID = B.CHR_ID "
                            + " and A.main_id = c.chr_id " +
                            " --and d.is_finance=0";
                    // The fallback query runs only when the first returns nothing; it drops the
                    // bill-type match on the accredit table and the untax_billname label column.
                    if (data == null || data.size() == 0)
                        data = dao.findBySql(sql);
                } else {
                    String sql = " select A.CHR_ID, A.MAIN_ID ,A.UNTAX_BILLNAME_ID,"
                            + "A.UNTAX_BILLPRICE_ID,A.MEASURE,A.MULS,A.PRICE,A.BGN_BILL_NO,"
                            + "A.END_BILL_NO,B.chr_code||' '||B.chr_name as untax_billname,A.STORE_NUM,A.REMARK,A.MONEY "
                            + ",B.bill_length ,A.booknum,B.strict, C.rg_code "
                            + "  from UNTAX_0_BILLPUTSALE_LIST A "
                            + ",UNTAX_BILLNAME B,UNTAX_0_BILLPUTSALE C "
                            + " where A.MAIN_ID='"
                            + chrid
                            + "' and  A.is_deleted=0 "
                            + " and A.UNTAX_BILLNAME_ID = B.CHR_ID "
                            + " and A.main_id = c.chr_id ";
                    data = dao.findBySql(sql);
                    sql = " select A.CHR_ID, A.MAIN_ID ,A.UNTAX_BILLNAME_ID,"
                            + "A.UNTAX_BILLPRICE_ID,A.MEASURE,A.MULS,A.PRICE,"
                            + "A.BGN_BILL_NO,A.END_BILL_NO,A.STORE_NUM,A.REMARK,"
                            + "A.MONEY ,B.bill_length ,A.booknum,B.strict, C.rg_code "
                            + "from UNTAX_0_BILLPUTSALE_LIST A "
                            + ",UNTAX_BILLNAME B,UNTAX_0_BILLPUTSALE C "
                            + " where A.MAIN_ID='"
                            + chrid
                            + "' and  A.is_deleted=0 "
                            + " and A.main_id = c.chr_id "
                            + " and A.UNTAX_BILLNAME_ID = B.CHR_ID "
                            + " and A.main_id = c.chr_id ";
                    // The fallback runs only when the first query returned nothing, and it returns
                    // rows without the untax_billname label.
                    if (data == null || data.size() == 0)
                        data = dao.findBySql(sql);
                }
            } else {
                String sql = " select A.CHR_ID, A.MAIN_ID ,A.UNTAX_BILLNAME_ID," +
                        "A.UNTAX_BILLPRICE_ID,A.MEASURE,A.MULS,A.PRICE,A.BGN_BILL_NO," +
                        "A.END_BILL_NO,A.STORE_NUM,A.REMARK,A.MONEY ,B.bill_length ,A.booknum,B.strict, C.rg_code " +
                        "from UNTAX_0_BILLPUTSALE_LIST A ,UNTAX_BILLNAME B,UNTAX_0_BILLPUTSALE C "
                        + " where A.MAIN_ID='" + chrid + "' and  A.is_deleted=0 "
                        + " and A.UNTAX_BILLNAME_ID = B.CHR_ID "
                        + " and A.main_id = c.chr_id ";
                data = dao.findBySql(sql);
            }


        } catch (Exception err) {
            err.printStackTrace();
            throw err;
        }
        return data;
    }

    /**
     * Returns the first matching price row. When there is none, get(0) throws, the error is
     * printed, and null is returned.
     */
    public XMLData findDataListByPrice(String chrid) {
        XMLData data = null;
        try {
            String sqlp = "select price as price,measure,muls " +
                    "  from UNTAX_BILLPRICE where chr_id ='" +
                    chrid + "'";
            data = (XMLData) dao.findBySql(sqlp).get(0);

        } catch (Exception err) {
            err.printStackTrace();
        }
        return data;
    }

    /**
     * method convertPOJOToMap 将实体POJO转换成XML格式
     *
     * @param bgd 实体BO对象
     * @return 返回XML格式数据
     */
    private XMLData convertPOJOToMap(Object bgd) {
        XMLData xmlData = new XMLData();
        try {
            // PropertyUtils.describe lists every readable property, including the one from
            // getClass, and keys are lowercased: a property billSerialNo becomes billserialno. Any
            // failure is printed and an empty map is returned.
            Map map = PropertyUtils.describe(bgd);
            if (map.isEmpty()) {

            } else if (map.size() > 0) {
                Iterator it = map.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    xmlData.put(entry.getKey().toString().toLowerCase(), entry.getValue());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return xmlData;
    }

    /**
     * True when the range hits the distribute list, or else when it hits the already-used view for
     * the same bill type; otherwise false, so it returns the OR of the two checks.
     */
    public boolean verdictcheckAreaIsUsed(String billType_id, String bill_bgn, String bill_end) throws Exception {
        try {
            /** 检验票据是否被使用 */
            if (BS_BillPubManage_BO.verdictBillRefrain(bill_bgn, bill_end, "untax_0_billdistribute_list", " and untax_billname_id = '" + billType_id + "' and is_deleted =0 ", dao)) {
                return true;
            }

            if (!BS_BillPubManage_BO.verdictBillRefrain(bill_bgn, bill_end, "vw_untax_billalreadyused_list", " and untax_billname_id = '" + billType_id + "' ", dao)) {
                return false;
            }

            return true;

        } catch (Exception err) {
            throw new Exception("" + err.toString());
        }
    }

    /**
     * method getTask 获取工作流各个状态项的条数
     *
     * @param module_id 菜单ID，分清权限
     * @return 各状态对应的条数
     */
    public XMLData getTask(String module_id) throws Exception {
        XMLData data = new XMLData();
        List rs = null;
        try {
            rs = ((IWorkFlowNew) SessionUtil.getServerBean("sys.workFlowService")).getModuleAllTasksStatInfo(
                    SessionUtil.getUserInfoContext().getUserID(),
                    SessionUtil.getUserInfoContext().getRoleID(),
                    module_id);

            // Maps each workflow status code to its task count; a null result gives an empty map.
            for (int i = 0; rs != null && i < rs.size(); i++) {
                FWFLogDTO dto = (FWFLogDTO) rs.get(i);
                data.put(dto.getStatus_code(), dto.getNum());
            }
        } catch (Exception e) {
            Log.error(e.getMessage());
            throw e;
        }
        return data;
    }

    /**
     * method audit 生成工作流数据，启动工作流
     *
     * @param list          数据集合
     * @param moduleId      权限Id
     * @param type          动作类型
     * @param typeName      动作名称
     * @param tableName     操作数据表名
     * @param tableNameList 操作数据表明细表名
     */
    public void audit(List list, String moduleId, String type, String typeName, String tableName, String tableNameList) throws Exception {
        try {
            // The list must not be null: the workflow call tolerates an empty voucher list, but
            // the loop below reads list.size() without a check.
            List dtoList = new ArrayList();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    FVoucherDTO dto = new FVoucherDTO();
                    XMLData data = (XMLData) list.get(i);
                    dto.setVou_id(data.get("chr_id").toString());
                    dtoList.add(dto);
                }
            }
            IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil.getServerBean("sys.workFlowService");
            workFlow.doBatchAllProcessReturnObj(moduleId,
                    SessionUtil.getUserInfoContext().getRoleID(),
                    type, typeName, DateTimeUtils.getNowStrDate(), "",
                    tableName, tableNameList,
                    dtoList, false, false, false);

            for (int i = 0; i < list.size(); i++) {
                XMLData data = (XMLData) list.get(i);
                // isend is cleared before the end check and set back to 1 only if the workflow
                // reports the record finished, so it reflects the state after this action.
                String endSql = "update " + tableNameList
                        + " set isend=0 where CHR_ID ='"
                        + data.get("chr_id").toString()
                        + "'" + " and isend=1";
                dao.executeBySql(endSql);

                if (workFlow.isEnd(tableName.toUpperCase(), data.get("chr_id").toString())) {
                    //流程已结束，更新结束标志
                    String sql = "update " + tableNameList + " set isend=1 where CHR_ID ='"
                            + data.get("chr_id").toString() + "'";
                    this.dao.executeBySql(sql);

                    // The details, joined with the header's en_id, are reported to the bill
                    // interface service as sold ("putsale").
                    List mxData = this.dao.findBySql("select b.chr_id, b.untax_billname_id," +
                            "b.bgn_bill_no,b.end_bill_no,a.en_id from UNTAX_0_BILLPUTSALE a, UNTAX_0_BILLPUTSALE_list b " +
                            "where a.chr_id=b.main_id and main_id = '" + data.get("chr_id").toString() + "'");
                    ((IBS_BillInterface) SessionUtil.getServerBean("UnTax.BillInterface_Service")).setBillDataState(mxData, "putsale");

                    // canusedate comes from the accredit range that contains each detail's start
                    // number; when no detail matches, the details are read again without it.
                    String listSql = " select b.chr_id, b.untax_billname_id, b.bgn_bill_no, b.end_bill_no, c.billterm as canusedate from " +
                            " UNTAX_0_BILLPUTSALE_list b,untax_billaccreditprint_detail c  " +
                            "where b.is_deleted=0 and   b.bgn_bill_no between c.bgn_bill_no " +
                            " and c.end_bill_no and c.is_deleted=0    and   b.untax_billname_id = c.billtype_id " +
                            " and   b.main_id='" + data.get("chr_id").toString() + "' and b.is_deleted=0";
                    mxData = this.dao.findBySql(listSql);
                    if (mxData == null || mxData.size() == 0) {
                        listSql = " select b.chr_id, b.untax_billname_id, b.bgn_bill_no, b.end_bill_no from " +
                                " UNTAX_0_BILLPUTSALE_list b   " +
                                "where b.is_deleted=0    and   b.main_id='" + data.get("chr_id").toString() + "' and b.is_deleted=0";
                        mxData = this.dao.findBySql(listSql);
                    }
                    //售出的区域写入UNTAX_0_BILLPUTSALE_area
                    for (int j = 0; j < mxData.size(); j++) {
                        XMLData mxxm = (XMLData) mxData.get(j);
                        // Each sold range is inserted with bind parameters as unused and undeleted
                        // under this header and unit; a missing canusedate is stored as a single
                        // space.
                        this.dao.executeBySql("insert into UNTAX_0_BILLPUTSALE_area (CHR_ID,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,"
                                + "MAIN_ID,IS_USED,IS_DELETED,EN_ID,CANUSEDATE) values (?,?,?,?,?,?,0,0,?,?)", new Object[]{UUIDRandom.generate(),
                                getRgcodeByUserID(), mxxm.get("untax_billname_id"), mxxm.get("bgn_bill_no"), mxxm.get("end_bill_no"),
                                data.get("chr_id"), data.get("en_id"), Util.UIValueToDBValue(mxxm.get("canusedate"), " ")});
                    }
                    // After the inserts, the unit's ranges in the sale area table are joined; each
                    // row in list must carry en_id, or toString throws.
                    UnTaxBillAreaVerdict.joinBillArea("UNTAX_0_BILLPUTSALE_area", mxData, dao, getRgcodeByUserID(), data.get("en_id").toString(), null);
                }
            }
        } catch (Exception e) {
            throw new Exception("audit -: " + e.toString());
        }
    }

    /**
     * method comebackBillStateList 反结算
     *
     * @param list 传来的票据list
     * @return boolean 结果
     */
    public boolean comebackBillStateList(List list) throws Exception {
        // Reverses the bill-state change audit makes: each header's details, joined with the
        // header, are passed to cancelBillDataState with "putsale".
        try {
            for (int i = 0; i < list.size(); i++) {
                XMLData data = (XMLData) list.get(i);
                List inList = this.dao.findBySql("select * from  untax_0_billputsale_list a,untax_0_billputsale b where a.main_id = b.chr_id and a.main_id = '" + data.get("chr_id").toString() + "'");
                ((IBS_BillInterface) SessionUtil.getServerBean("UnTax.BillInterface_Service")).cancelBillDataState(inList, "putsale");
            }
            return true;
        } catch (Exception err) {
            throw new Exception("comebackBillStateList : " + err.toString());
        }
    }

    /**
     * Each row's chr_id is passed as main_id, and missing values become "". Any failure is printed
     * and reported as false instead of thrown.
     */
    public boolean gobackDataThis(String tableName, List reponseList, String en_id) throws Exception {
        try {
            for (int i = 0; i < reponseList.size(); i++) {
                XMLData xmlData = (XMLData) reponseList.get(i);
                String billType_id = Util.UIValueToDBValue(xmlData.get("untax_billname_id"), "");
                String bgn = Util.UIValueToDBValue(xmlData.get("bgn_bill_no"), "");
                String end = Util.UIValueToDBValue(xmlData.get("end_bill_no"), "");
                String main_id = Util.UIValueToDBValue(xmlData.get("chr_id"), "");
                String canusedate = Util.UIValueToDBValue(xmlData.get("canusedate"), "");
                BS_BillPubManage_BO.gobackData(getRgcodeByUserID(), billType_id, tableName, bgn, end, main_id, en_id, canusedate, dao);
            }

            return true;
        } catch (Exception err) {
            err.printStackTrace();
            return false;
        }
    }

    public List getAllAreaInfo(String rg_code, String billType_id, String tableName, String bgn, String end, String canusedate) throws Exception {
        List list_allAreaInfo = null;
        try {
            // The rg_code argument is ignored; the session user's region and user id are passed
            // instead, along with a null in the fifth position.
            list_allAreaInfo = UnTaxBillAreaVerdict.getAllAreaInfo(getRgcodeByUserID(), billType_id, tableName, bgn, end, null, SessionUtil.getUserInfoContext().getUserID(), canusedate, dao);

            return list_allAreaInfo;

        } catch (Exception err) {
            throw err;
        }
    }

    public void gobackDataUpriver(List reponseList, String tableName) {
        try {
            // The in-store area is joined without a user id, and any other table with the session
            // user's id; failures are wrapped in a RuntimeException.
            if (tableName.equalsIgnoreCase("untax_billinstore_area")) {
                UnTaxBillAreaVerdict.joinBillArea(tableName, reponseList, dao, getRgcodeByUserID(), null, null);
            } else {
                UnTaxBillAreaVerdict.joinBillArea(tableName, reponseList, dao, getRgcodeByUserID(), null, SessionUtil.getUserInfoContext().getUserID());
            }

        } catch (Exception err) {
            err.printStackTrace();
            throw new RuntimeException(err);
        }
    }

    public boolean judgeAreaInfos(String rg_code, String billType_id, String bill_bgn, String bill_end, List temp, String canusedate) throws Exception {
        try {
            // Reads the region's unused, undeleted receive ranges for the bill type, and the
            // rg_code argument is ignored. Both lists are renamed to use untax_billname_id, merged
            // with unieInterzone, and the range is then compared against the merged list.
            String sql = "select billtype_id, bgn_bill_no,end_bill_no,rg_code from untax_billreceive_area  where billtype_id = '" + billType_id + "' and rg_code ='" + getRgcodeByUserID() + "' and is_used=0 and is_deleted=0";
            List one = this.dao.findBySql(sql);
            one = Util.XMLDataKeyToOtherKey(one, "untax_billname_id", "billtype_id");
            temp = Util.XMLDataKeyToOtherKey(temp, "untax_billname_id", "billtype_id");
            one = Util.unieInterzone(one, temp);
            System.out.println("---> " + one.toString());
            return Util.judgeTwoAreaSamenessByArea(one, bill_bgn, bill_end);

        } catch (Exception err) {
            // Any error, including one in the comparison itself, is reported as false.
            return false;
        }
    }

    public String getRgcodeByUserID() throws Exception {
        String str_rgcode = "";
        try {
            String str_userid = SessionUtil.getUserInfoContext().getUserID();
            String rgcode_sql = "select rg_code1 from rg_user where chr_id='" + str_userid + "'";
            List list_sel = dao.findBySql(rgcode_sql);
            // Returns "" when the user has no rg_user row; only the first row is read. Only a
            // RuntimeException is caught, so other exceptions propagate.
            if (list_sel == null || list_sel.size() <= 0) return str_rgcode;
            for (int i = 0; i < list_sel.size(); i++) {
                XMLData xmldata_sel = (XMLData) list_sel.get(i);

                str_rgcode = xmldata_sel.get("rg_code1").toString();
                break;
            }

            return str_rgcode;

        } catch (RuntimeException e) {
            e.printStackTrace();
            return str_rgcode;
        }

    }

    public XMLData findDataListByBillLength(String chrid) {
        XMLData data = null;
        try {
            // The (+) outer join returns the bill name even when it has no put-sale price, with
            // the price columns then null. No row at all makes get(0) throw, which results in
            // null.
            String sqlp = "select  a.packnum,a.strict,a.bill_length,a.end_date, " +
                    "b.chr_id,b.measure,b.muls,b.price " +
                    " from untax_billname a, untax_billprice b " +
                    "where a.PUTSALE_PRICE_ID = b.chr_id (+)  and  a.chr_id ='" +
                    chrid + "'";
            data = (XMLData) dao.findBySql(sqlp).get(0);

        } catch (Exception err) {
            err.printStackTrace();
        }
        return data;
    }

    public String getUserID() {
        String str_en = "";
        try {
            // Returns "" when the session lookup fails.
            str_en = str_en = SessionUtil.getUserInfoContext().getUserID();
        } catch (Exception err) {
            err.printStackTrace();
        }
        return str_en;
    }

    /**
     * method verdictAreaIsUsed 检验在同一个业务主单据中的明细单据区域是否被使用
     *
     * @param bgn      开始票号
     * @param end      结束票号
     * @param chrid    当前主单标识
     * @param billType 票据种类
     * @return isUsed 是否被使用
     */
    public boolean verdictAreaIsUsed(String bgn, String end, String chrid, String billType) throws Exception {
        try {
            // Details of the current header are excluded by main_id, so the document's own rows
            // never count as a clash with themselves.
            String whereSql = " and  main_id<>'" + chrid + "'" +
                    " and UNTAX_BILLNAME_ID ='" + billType + "' and is_deleted=0 ";
            return BS_BillPubManage_BO.verdictBillRefrain(bgn, end, "UNTAX_0_BILLPUTSALE_list ", whereSql, dao);
        } catch (Exception err) {
            err.printStackTrace();
            throw err;
        }
    }


    public List findDataListByBillType(String chrid) {
        List data = null;
        try {
            // Returns every undeleted detail of this bill type across all headers, or null when
            // the query fails.
            String sqlp = "select * " +
                    "  from UNTAX_0_BILLPUTSALE_LIST where UNTAX_BILLNAME_ID ='" +
                    chrid + "' and is_deleted=0";

            data = dao.findBySql(sqlp);

        } catch (Exception err) {
            err.printStackTrace();
        }
        return data;
    }

    public GeneralDAO getDao() {
        return dao;
    }

    public void setDao(GeneralDAO dao) {
        this.dao = dao;
    }

    /**
     * method CheckBankEidData 判断该entid是否已调入货
     *
     * @param en_id 单位标识
     * @return "1" 已存在，"0" 不存在
     */
    public String CheckBankEidData(String en_id) throws Exception {
        String sFlag = "";
        List listdata = null;
        try {
            // "1" when a header for en_id with is_send=1 exists and its unit appears in the
            // bank-to-unit view, and "0" otherwise; a RuntimeException leaves "".
            String sSql = " select 1 from untax_0_billputsale a " +
                    " where exists(select 1 from vw_untax_exc_banktoien b " +
                    "where  a.en_id=b.ien_id) " +
                    " and en_id='" + en_id + "' and a.is_send=1 ";
            listdata = dao.findBySql(sSql);
            if (listdata != null && listdata.size() > 0) {
                sFlag = "1";
            } else {
                sFlag = "0";
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return sFlag;
    }

    /**
     * method QryCheckTally 判断该销售单是否网上报表有记录
     *
     * @param retData 查询条件
     * @return boolean 结果
     */
    public boolean QryCheckTally(XMLData retData) throws Exception {
        boolean flg = false;
        try {
            List rs = null;
            String sIen_Id = (String) retData.get("ien_id");
            String sBillName_Id = (String) retData.get("untax_billname_id");
            String sWhere = (String) retData.get("where");

            // The where value from retData is appended right after "1=1", so it must be empty or
            // begin with "and". The result is true only when the bill type is in a bill form of
            // one of the unit's items.
            String sSql = " select 1 from untax_billname k where 1=1 " +
                    sWhere + " " +
                    " and chr_id in (select b.billtype_id from untax_unit_item a,untax_unititem_billform b " +
                    " where a.chr_id=b.main_id and a.ien_id='" + sIen_Id + "') " +
                    " and k.chr_id='" + sBillName_Id + "' ";
            rs = dao.findBySql(sSql);
            if (rs != null) {
                if (rs.size() > 0) {
                    flg = true;
                } else {
                    flg = false;
                }
            }
            return flg;
        } catch (Exception err) {
            throw err;
        }
    }

    /**
     * method qryIenItm_Billtype 读取系统参数 untax_billputsale_billtype
     *
     * @return 参数值，未配置时返回 "0"
     */
    public String qryIenItm_Billtype() throws Exception {
        String sFlag = "";
        List listdata = null;
        try {
            String sSql = " select chr_value from sys_userpara where chr_code='untax_billputsale_billtype' ";
            listdata = dao.findBySql(sSql);
            if (listdata != null && listdata.size() > 0) {
                XMLData data = (XMLData) listdata.get(0);
                sFlag = data.get("chr_value").toString();
            } else {
                // When the parameter row exists, a RuntimeException while reading it returns ""
                // rather than the value.
                return "0";
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return sFlag;
    }

    /**
     * @param en_id       开票方标识
     * @param chr_id      开票点标识
     * @param billname_id 票据种类
     * @return 可用的票据领购证标识
     */
    public String getBookInfo(String en_id, String chr_id, String billname_id) throws Exception {
        String str_Info = null;
        List<XMLData> lstInfo = new ArrayList<XMLData>();
        XMLData infoData = null;
        try {
            // Calls the database function untax_billreceivebookSQL through a select from dual. Any
            // failure is replaced by a fixed message that says the unit has no usable receive
            // book.
            str_Info = "select untax_billreceivebookSQL('" + en_id + "','"
                    + chr_id + "','" + billname_id + "') as info from dual";

            lstInfo = dao.findBySql(str_Info);

            if (lstInfo != null && lstInfo.size() > 0) {
                infoData = lstInfo.get(0);
            }
        } catch (Exception ex) {
            throw new Exception("该单位没有可用的领购证,请确认!");
        }

        // When the query returns no row, infoData stays null and this line throws a
        // NullPointerException outside the try.
        return Util.UIValueToDBValue(infoData.get("info"), "");
    }

    /**
     * 打印后更新打印行数
     *
     * @param en_id             开票方标识
     * @param chr_id            单据标识
     * @param billname_id       票据种类
     * @param print_pos         打印总行数
     * @param billreceivebookID 领购证标识
     */
    public void updatePrintFlag(String en_id, String chr_id, String billname_id, int print_pos, String billreceivebookID) throws Exception {
        String sSql = null;
        List lstPos = null;
        XMLData xmlPos = null;
        int i;
        try {
            // The header is marked printed before the book is looked up, so it stays marked even
            // when no book row matches.
            sSql = "update untax_0_billputsale set printflag=1,PRINTDATE='" + DateTimeUtils.getNowStrDate() + "'," + "UNTAX_RECEIVEBOOK_ID='" + billreceivebookID + "'  where chr_id='" + chr_id + "'";
            this.dao.executeBySql(sSql);

            sSql = "select a.print_pos,b.chr_id from untax_billreceivebook a,ele_untaxreceivebook b where a.en_id='" + en_id + "' and " +
                    " a.billname_id='" + billname_id + "' and a.status=0 and a.isend=1 and a.book_id=b.chr_id and b.use_type=1 ";
            lstPos = this.dao.findBySql(sSql);
            if (lstPos != null && lstPos.size() > 0) {
                xmlPos = (XMLData) lstPos.get(0);

                // The stored position cycles through 1..print_pos. With print_pos 10, a stored 3
                // becomes 4, and a stored 10 gives 11 % 11 = 0, which is moved to 1.
                i = (Integer.parseInt(xmlPos.get("print_pos").toString()) + 1) % (print_pos + 1);//累加后求余数
                if (i == 0) {
                    i = 1;
                }

                sSql = "update untax_billreceivebook set print_pos=" + i + " " +
                        "where en_id='" + en_id + "' " +
                        "and status=0 and isend=1 and billname_id='" + billname_id + "' " +
                        "and book_id='" + xmlPos.get("chr_id").toString() + "'";
                this.dao.executeBySql(sSql);

            }

        } catch (Exception ex) {
            // Any failure is replaced by a fixed message, and the header update above may already
            // have been executed.
            throw new Exception("打印后设置打印位置失败！");
        }

    }

    /**
     * 根据单据种类获取领购证及单据样式
     *
     * @param en_id  开票方标识
     * @param chr_id 单据标识
     */
    public XMLData findBookRowsAndStyle(String en_id, String chr_id) throws Exception {
        String sSql = null;
        List lstPos = null;
        XMLData xmldata = null;
        XMLData tmpdata = new XMLData();

        try {
            // Uses the bill type of the first detail found. Each later lookup runs only if the
            // previous one found a row, so the result may hold only billname_id, then
            // billreceivebookID, and finally print_total and print_style.
            sSql = "select untax_billname_id from untax_0_billputsale_list where main_id='" + chr_id + "'";
			lstPos = this.dao.findBySql(sSql);

            if (lstPos != null && lstPos.size() > 0) {
                xmldata = (XMLData) lstPos.get(0);
                tmpdata.put("billname_id", xmldata.get("untax_billname_id"));
                sSql = "select a.book_id,a.chr_id from untax_billreceivebook a, ele_untaxreceivebook b where a.en_id='" + en_id + "' and " +
                        " a.billname_id='" + xmldata.get("untax_billname_id") + "' and a.status=0 and a.isend=1 and a.book_id=b.chr_id and b.use_type=1 ";
				lstPos = this.dao.findBySql(sSql);
                if (lstPos != null && lstPos.size() > 0) {
                    xmldata = (XMLData) lstPos.get(0);
                    tmpdata.put("billreceivebookID", xmldata.get("chr_id"));
                    sSql = "select print_total ,print_style from ele_untaxreceivebook where is_deleted=0 "
                            + "and    enabled=1 "
                            + "and chr_id='" + xmldata.get("book_id").toString() + "'";
					lstPos = this.dao.findBySql(sSql);
                    if (lstPos != null && lstPos.size() > 0) {
                        xmldata = (XMLData) lstPos.get(0);
                        tmpdata.put("print_total", xmldata.get("print_total"));
                        tmpdata.put("print_style", xmldata.get("print_style"));
                    }
                }
            }
            return tmpdata;
        } catch (Exception ex) {
            throw new Exception("根据票据样式获取打印行数及报表样式失败，请检查该单位领购证对应的票据样式！");
        }
    }

    /**
     * 判断是否已打印，
     *
     * @param chr_id 单据标识
     */
    public String getPrintFlag(String chr_id) throws Exception {
        String sSql = null;
        List lstPos = null;
        XMLData xmldata = null;
        try {
            sSql = "select printflag from untax_0_billputsale where chr_id='" + chr_id + "'";
            lstPos = this.dao.findBySql(sSql);
            if (lstPos != null && lstPos.size() > 0) {
                xmldata = (XMLData) lstPos.get(0);
            }
            // Returns "" when the header is missing or its printflag is empty.
            return xmldata==null?"":Util.UIValueToDBValue(xmldata.get("printflag"),"");
        } catch (Exception ex) {
            throw new Exception("根据票据样式获取打印行数及报表样式失败，请检查该单位领购证对应的票据样式！");
        }
    }

    /**
     * method findBillKindByID 判断票据种类所属类别编码是否以003开头
     *
     * @param billTypeID 票据种类标识
     * @return 结果
     */

    public boolean findBillKindByID(String billTypeID) throws Exception {

        try {
            boolean bln = false;
            List lstDb = null;
            // Reads the code of the bill kind linked to this bill type. A code such as "003001"
            // yields true; no row, another prefix or any error yields false.
            String sql = "select chr_code from ele_billkind  a where exists(\n    select null  from untax_billname where chr_id='" +
                    billTypeID + "'\n" +
                    "     and a.chr_id=billkind )";
            lstDb = dao.findBySql(sql);
            if (lstDb == null || lstDb.size() <= 0) {

            } else {
                XMLData xmlCode = (XMLData) lstDb.get(0);
                if (xmlCode.get("chr_code").toString().startsWith("003")) {
                    bln = true;
                }

            }

            return bln;


        } catch (Exception ex) {

            return false;
        }
    }

    public String getcreateuser(String create_user) throws Exception {

        String user_id = "";
        try {

            List lstDb = null;
            // The name is escaped before the lookup. When several users share the name, the first
            // row's id is used; when none match, this throws with the name in the message.
            String sql = "select user_id from sys_usermanage      where user_name='" + esc(create_user) + "'\n";
            lstDb = dao.findBySql(sql);
            if (lstDb != null && lstDb.size() > 0) {
                XMLData xmlCode = (XMLData) lstDb.get(0);
                user_id = xmlCode.get("user_id").toString();
            } else {
                throw new Exception("未找到录入人: " + create_user);
            }

        } catch (Exception ex) {
            throw ex;
        }
        return user_id;
    }

    private static String esc(String s) {
        // Doubles each single quote so the value can sit inside a quoted SQL literal: a'b becomes
        // a''b. null stays null.
        return s == null ? null : s.replace("'", "''");
    }

}
