/*
 * Keeps bill-return documents: a header row in UNTAX_BILLINSTORE_RETURN and detail rows in
 * UNTAX_BILLINSTORE_RETURN_LIST, each detail naming a bill type and a start and end bill number.
 * Saving, auditing and deleting a document drive the workflow service and rewrite the number-range
 * ledgers UNTAX_BILLINSTORE_AREA, UNTAX_BILLRECEIVE_AREA and UNTAX_BILLDISPATCH_AREA by inserting,
 * deleting and then merging ranges. The remaining methods are paged queries, range checks and
 * lookups keyed by the session user. Most methods share the injected dao, so setDao must run
 * before them, and many read the user, role and region from the SessionUtil context, resolving the
 * region through getRgcodeByUserID on each call.
 */
package com.milatec.untax.billdisbetweenen.bs;

import com.milatec.pf.rule.FVoucherDTO;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.pf.workflow.dto.FWFLogDTO;
import com.milatec.pf.workflow.interfaces.IWorkFlowNew;
import com.milatec.untax.billdisbetweenen.ibs.IBS_BillInstoreReturn;
import com.milatec.untax.billpubmanage.bs.BS_BillPubManage_BO;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.UnTaxBillAreaVerdict;
import com.milatec.untax.util.UnTaxWorkFlow;
import com.milatec.untax.util.Util;
import com.milatec.untax.util.ibs.IBS_BillInterface;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mappingfiles.untax.UntaxBillinstoreReturnList;
import mappingfiles.untax.UntaxBillputapply;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Data reaches the database two ways: XMLData maps carrying a table_name key go through
 * dao.saveorUpdate, and hand-built SQL strings go through executeBySql and findBySql, with many
 * text values passed through escapeQuotes.
 */
public class BS_BillInstoreReturn_BO implements IBS_BillInstoreReturn {
    // dao
    private GeneralDAO dao = null;

    // 对应的POJO类
    private static final String UNTAX_BILLINSTORERETURN_CLASS = "mappingfiles.untax.UntaxBillinstoreReturn";
    // 对应的list明细类
    private static final String UNTAX_BILLINSTORERETURNLIST_CLASS = "mappingfiles.untax.UntaxBillinstoreReturnList";

    /**
     * Key column name handed to the workflow service by getTaskWithRightBySql; it is static but
     * not final, so an assignment would change it for every instance.
     */
    private static String TABLE_ID = "CHR_ID";

    /**
     * 实现的接口动态函数,
     * (1)当用户点击"新增","修改"按钮保存表单数据时保存信息和list明细
     * @param retData    表单中的数据 包括id
     * @param method     表单的动作
     * @param list       list明细数据 包括id
     * @param list_del   list明细数据id列表 只包括id
     *
     * @return true 添加成功 或false 添加失败
     * @throws Exception
     */
    public boolean saveorUpdateKindData(XMLData retData, String method, List list, List list_del, String module_id, List tempList) throws Exception {
        // Saves one document. It records the workflow action, writes the header, puts the ranges
        // in tempList back into the ledgers, saves each detail row and replaces the matching
        // ledger rows, and finally hard-deletes the rows in list_del. It returns true or throws;
        // false is never returned.
        try {
            XMLData billData = new XMLData();	//用来保存入库表单信息
            UntaxBillputapply untaxBillputapply = new UntaxBillputapply();
            // The map starts with every readable property of an empty UntaxBillputapply, keys
            // lower-cased, and the values set below overwrite the ones this save fills; the
            // table_name entry below names the UntaxBillinstoreReturn mapping class.
            billData = convertPOJOToMap(untaxBillputapply);
            // For example, method "add" keeps this fresh UUID, while "update" or "del" replaces it
            // with retData's "guid", so the workflow call and the header save both target the
            // existing record.
            String guid = UUIDRandom.generate();
            if (method.equals("update") || method.equals("del"))
                guid = (String) retData.get("guid");

            // getRgcodeByUserID returns "" when the session user has no rg_user row, so such a
            // user stops here before any workflow or table change; the lookup runs again for each
            // later call.
            if (getRgcodeByUserID() == null || getRgcodeByUserID().equals(""))
                throw new Exception("用户没有对应区划");
            // The workflow service takes a list of vouchers; this one holds a single voucher whose
            // id is the document id.
            List dtoList = new ArrayList();
            FVoucherDTO dto = new FVoucherDTO();
            dto.setVou_id(guid);
            dtoList.add(dto);
            // Both branches pass the same module, session role, current date and table names; only
            // the action code and its label differ, and a "del" method falls into the INPUT
            // branch.
            if (method.equals("update")) {	//如果为修改操作就走修改接口
                IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil.getServerBean("sys.workFlowService");
                workFlow.doBatchAllProcessReturnObj(module_id, SessionUtil
                        .getUserInfoContext().getRoleID(), "EDIT", "修改", DateTimeUtils.getNowStrDate(), "", "UNTAX_BILLINSTORE_RETURN", "UNTAX_BILLINSTORE_RETURN", dtoList, false, false, false);
            } else {
                IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil.getServerBean("sys.workFlowService");
                workFlow.doBatchAllProcessReturnObj(module_id, SessionUtil
                        .getUserInfoContext().getRoleID(), "INPUT", "新增", DateTimeUtils.getNowStrDate(), "", "UNTAX_BILLINSTORE_RETURN", "UNTAX_BILLINSTORE_RETURN", dtoList, false, false, false);
            }

            // Writing the id back into retData lets the caller read the id of a newly created
            // document.
            retData.put("chr_id", guid); // 组装成FCYMAP类型方便与数据库交互

            billData.put("chrid", guid);
            billData.put("table_name", UNTAX_BILLINSTORERETURN_CLASS);
            billData.put("setyear", SessionUtil
                    .getUserInfoContext().getSetYear());
            // createdate and latestopdate both take the current time on every save, update
            // included.
            billData.put("createdate", DateTimeUtils.getNowStrTime());
            billData.put("latestopdate", DateTimeUtils.getNowStrTime());
            billData.put("rgcode", getRgcodeByUserID());
            // isdeleted "0" marks the header live; deleteByName later sets is_deleted=1 on the
            // same row instead of removing it.
            billData.put("isdeleted", "0");
            // Form fields are copied from retData's underscore keys to the lower-cased mapping
            // keys, for example "billserial_no" to "billserialno".
            billData.put("billserialno", retData.get("billserial_no"));
            billData.put("createuser", SessionUtil.getUserInfoContext().getUserID());
            billData.put("makeshandate", DateTimeUtils.getNowStrDate());
            billData.put("enid", retData.get("en_id"));
            billData.put("untaxbillputtypeid",retData.get("untax_billputtype_id") );
            billData.put("untaxbillsourceid", retData.get("untax_billsource_id"));
            billData.put("deliverno", retData.get("deliver_no"));

            billData.put("remark", retData.get("remark"));
            billData.put("instoredate", retData.get("instore_date"));

           // After the header save, tempList passes through Util.XMLDataKeyToOtherKey for the
           // billtype_id and untax_billname_id keys, because gobackDataUpriver reads
           // untax_billname_id from each row, and its ranges are inserted back into the instore
           // area ledger.
           dao.saveorUpdate(billData);

            //回溯更新入库区域（是否收票控制）
            gobackDataUpriver(Util.XMLDataKeyToOtherKey(tempList, "billtype_id", "untax_billname_id"), "untax_billinstore_area");

            // With receive parameter "0" the same tempList ranges also go back into the receive
            // area ledger, where gobackDataUpriver merges them per session user.
            if (Util.getUntaxReceiveParm().equals("0")) {
                gobackDataUpriver(Util.XMLDataKeyToOtherKey(tempList, "billtype_id", "untax_billname_id"), "untax_billreceive_area");
            }
            /*************************** 保存list数据 *************************************/
            if (list != null && list.size() > 0) {
                // Rows are handled in order, and each one saves its detail and edits the ledgers
                // before the next row starts.
                for (int i = 0; i < list.size(); i++) {	//遍历list
                   XMLData pData = new XMLData();	//用来保存list的信息
                    UntaxBillinstoreReturnList untaxBillinstoreReturnList = new UntaxBillinstoreReturnList();
                    // Seeding from an empty UntaxBillinstoreReturnList gives the detail map all of
                    // that mapping's keys, lower-cased, before the values below are set.
                    pData = convertPOJOToMap(untaxBillinstoreReturnList);
                    XMLData lData = (XMLData) list.get(i);


                    //list的字段赋值
                    if (lData.get("untax_billname_id") != null && !lData.get("untax_billname_id").equals("")) {
                        // A row with a null or empty untax_billname_id is skipped entirely: no
                        // detail save and no ledger change. A row that already carries chr_id
                        // keeps that id; otherwise this fresh UUID is used.
                        String guid_list = UUIDRandom.generate();
                        if (lData.get("chr_id") != null && !lData.get("chr_id").toString().equals(""))
                            guid_list = lData.get("chr_id").toString(); // 组装成FCYMAP类型方便与数据库交互
                        // The id is written back into the caller's row, so a new row's generated
                        // id is visible to the caller after the save.
                        lData.put("chr_id", guid_list); // 组装成FCYMAP类型方便与数据库交互

                        pData.put("chrid", guid_list);
                        pData.put("table_name", UNTAX_BILLINSTORERETURNLIST_CLASS);
                        pData.put("isdeleted", "0");
                        // Missing name and price ids are stored as "", while the missing numeric
                        // fields below default to "0".
                        pData.put("untaxbillnameid", (lData.get("untax_billname_id") == null) ? ""
                                : lData.get("untax_billname_id").toString());	//发票名称id
                        pData.put("untaxbillpriceid", (lData.get("untax_billprice_id") == null) ? ""
                                : lData.get("untax_billprice_id").toString());	//发票价格id

                        pData.put("measure", (lData.get("measure") == null) ? "0"
                                : lData.get("measure").toString());	//单位
                        pData.put("muls", (lData.get("muls") == null) ? "0"
                                : lData.get("muls").toString());	//数量
                        // price goes through Util.ObjToFloat with default 0.0 and is then turned
                        // into text, so it is stored as a decimal string rather than the raw form
                        // value.
                        pData.put("price", Util.ObjToFloat((lData.get("price")), 0.0) + "");	//单价
                        pData.put("bgnbillno", (lData.get("bgn_bill_no") == null) ? "0"
                                : lData.get("bgn_bill_no").toString());	//起始
                        pData.put("endbillno", (lData.get("end_bill_no") == null) ? "0"
                                : lData.get("end_bill_no").toString());	//终止
                        pData.put("storenum", (lData.get("store_num") == null) ? "0"
                                : lData.get("store_num").toString());	//库存数量
                        pData.put("money", (lData.get("money") == null) ? "0"
                                : lData.get("money").toString());	//金额
                        pData.put("remark", lData.get("remark"));
                        // mainid ties the detail row to the header saved above; deleteByName and
                        // findDataListByName select details by this value.
                        pData.put("mainid", guid);
                        // booknum falls back to "1" through Util.UIValueToDBValue when the form
                        // leaves it out.
                        pData.put("booknum", Util.UIValueToDBValue(lData.get("booknum"), "1"));
                        dao.saveorUpdate(pData);

                        // 批量删除及插入处理
                        List fList = getAllAreaInfoAll("", lData.get("untax_billname_id").toString(), "UNTAX_BILLINSTORE_AREA", lData.get("bgn_bill_no").toString(), lData.get("end_bill_no").toString(), lData.get("canusedate").toString());
                        // The lookup just above reads the instore area ledger for this bill type,
                        // range and canusedate, so bgn_bill_no, end_bill_no and canusedate must be
                        // present on the row, as toString is called on each. Index 1 of its result
                        // holds ledger rows to remove, read here by chr_id; index 2 holds pieces
                        // to insert, read below by rg_code, untax_billname_id, bgn, end and
                        // canusedate.
                        List tList = (List) fList.get(1);
                        for (int j = 0; j < tList.size(); j++) {
                            XMLData tData = (XMLData) tList.get(j);
                            // Each matched ledger row is removed outright by its id before the
                            // replacement pieces are written.
                            String t_sql_update = "delete UNTAX_BILLINSTORE_AREA  where chr_id='" + escapeQuotes(tData.get("chr_id").toString()) + "' ";
                            dao.executeBySql(t_sql_update);
                        }
                        List wList = (List) fList.get(2);
                        for (int j = 0; j < wList.size(); j++) {
                            XMLData wData = (XMLData) wList.get(j);
                            // Each piece becomes a new ledger row with a fresh UUID, the literal
                            // main id 'main', IS_USED 0 and IS_DELETED 0. Deleting the index 1
                            // rows and inserting the index 2 pieces replaces matched rows with the
                            // pieces returned; getAllAreaInfo below builds lists of the same shape
                            // and shows how such pieces are cut.
                            String w_sql_insert = "insert into UNTAX_BILLINSTORE_AREA(chr_id,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,CANUSEDATE)" +
                                                    " values ( '"
                                                    + UUIDRandom.generate()
                                                    + "', "
                                                    + " '"
                                                    + escapeQuotes(wData.get("rg_code").toString())
                                                    + "',"
                                                    + " '"
                                                    + escapeQuotes(wData.get("untax_billname_id").toString()) + "'," + " '" + escapeQuotes(wData.get("bgn").toString()) + "',"
                                                    + " '" + escapeQuotes(wData.get("end").toString()) + "'," + " 'main'," + " 0,0, " + " '" + escapeQuotes(wData.get("canusedate").toString()) + "'"
                                                    + ")";
                            dao.executeBySql(w_sql_insert);
                        }

                        // With receive parameter "0" the same replacement runs on
                        // UNTAX_BILLRECEIVE_AREA.
                        if (Util.getUntaxReceiveParm().equals("0")) {
                          List findList = getAllAreaInfoAll("",lData.get("untax_billname_id").toString(),"UNTAX_BILLRECEIVE_AREA",lData.get("bgn_bill_no").toString(),lData.get("end_bill_no").toString(),lData.get("canusedate").toString());
                            List usedList = (List) findList.get(1);
				for (int j = 0; j < usedList.size(); j++) {
					XMLData tData = (XMLData) usedList.get(j);
					String t_sql_update = "delete untax_billreceive_area  where chr_id='" + escapeQuotes(tData.get(
							"chr_id").toString()) + "' ";
					dao.executeBySql(t_sql_update);
				}
				List wList1 = (List) findList.get(2);
				for (int j = 0; j < wList1.size(); j++) {
					XMLData wData = (XMLData) wList1.get(j);
					// The column list matches the instore insert plus USER_ID, filled with the
					// session user id.
					String w_sql_insert1 = "insert into UNTAX_BILLRECEIVE_AREA(chr_id,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,USER_ID,CANUSEDATE)" +
                                    " values ( '"
                                    + UUIDRandom.generate()
                                    + "', "
                                    + " '"
                                    + escapeQuotes(wData.get("rg_code").toString())
                                    + "',"
                                    + " '"
                                    + escapeQuotes(wData.get("untax_billname_id").toString()) + "'," + " '" + escapeQuotes(wData.get("bgn").toString()) + "',"
                                    + " '" + escapeQuotes(wData.get("end").toString()) + "'," + " 'main'," + " 0,0, " + "'" + SessionUtil.getUserInfoContext().getUserID() + "'," + " '"
                                    + escapeQuotes(wData.get("canusedate").toString()) + "')";
                                dao.executeBySql(w_sql_insert1);
                            }
                        }
                    }
                }
            }
            /**************************** 删除list中数据	*******************************************/
            if (list_del != null && list_del.size() > 0) {
                // Rows in list_del are hard-deleted by chr_id; a row without chr_id is skipped,
                // and no ledger range is returned for these rows here.
                for (int i = 0; i < list_del.size(); i++) {
                    XMLData data = (XMLData) list_del.get(i);
                    if (data.get("chr_id") != null) {
                        String sql_del = "delete from  UNTAX_BILLINSTORE_RETURN_LIST  where chr_id='" + escapeQuotes(data.get("chr_id").toString()) + "'";
                        dao.executeBySql(sql_del);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            // Every failure reaches the caller unchanged, including the RuntimeException that
            // gobackDataUpriver wraps around its own errors.
            throw e;
        }
    }

    /*
     * ToDo : 更改流程状态，流程结束时将明细区间写入调拨区域
     * 参数1. list 包含chr_id的数据 参数2. moduleId 模块号
     */
    public void audit(List list, String moduleId, String type, String typeName, String tableName, String tableNameList) throws Exception {
        // Moves each document in list through the workflow action given by type, then resets and
        // recomputes its isend flag; a document whose workflow has ended gets its detail ranges
        // written into the dispatch area ledger and merged. Each element must carry chr_id, and
        // the second loop reads list's size, so list must not be null.
        try {
            List dtoList = new ArrayList();
            // Each chr_id becomes one voucher, and the whole batch goes to the workflow in a
            // single call below.
            if (list != null && list.size() > 0) { //遍历传进来的list  将其值放进 dto  并最后放进dtoList中
                for (int i = 0; i < list.size(); i++) {
                    FVoucherDTO dto = new FVoucherDTO();
                    XMLData data = (XMLData) list.get(i);
                    dto.setVou_id(data.get("chr_id").toString());
                    dtoList.add(dto);
                }
            }
            //走接口
            IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil
                    .getServerBean("sys.workFlowService");
            // The action code, its label, the main table and the list table all come from the
            // caller, so one method serves different workflow actions.
            workFlow.doBatchAllProcessReturnObj(moduleId, SessionUtil
                    .getUserInfoContext().getRoleID(), type, typeName,
                    DateTimeUtils.getNowStrDate(), "", tableName,
                    tableNameList, dtoList, false, false, false);
            IBS_BillInterface billInterface = (IBS_BillInterface) SessionUtil.getServerBean("UnTax.BillInterface_Service");

            for (int i = 0; i < list.size(); i++) {
                XMLData data = (XMLData) list.get(i);

                // isend is first cleared from 1 to 0 for this id and set back to 1 below only when
                // the workflow reports the document as ended, so the flag reflects the state after
                // this action whatever it was before.
                String endSql = "update " + tableNameList + " set isend=0 where CHR_ID ='" + escapeQuotes(data.get("chr_id").toString()) + "'" + " and isend=1";
                dao.executeBySql(endSql);

                // isEnd is asked with the upper-cased main table name and the document id.
                if (workFlow.isEnd(tableName.toUpperCase(), data.get("chr_id").toString())) {
                    String sql = "update " + tableNameList + " set isend=1 where CHR_ID ='" + escapeQuotes(data.get("chr_id").toString()) + "'";
                    dao.executeBySql(sql);
                    //单据完成时 重写调拨区域
			String listSql =" select b.chr_id, b.untax_billname_id, b.bgn_bill_no, b.end_bill_no, c.billterm as canusedate from "+
			" untax_billinstore_return_list b,untax_billaccreditprint_detail c "+
					" where b.is_deleted=0 and   b.bgn_bill_no between c.bgn_bill_no  and c.end_bill_no and c.is_deleted=0    and " +
					"  b.untax_billname_id = c.billtype_id  and "+
                    "  b.main_id='"+ escapeQuotes(data.get("chr_id").toString())+"' and b.is_deleted=0";
					// Loads this document's live detail rows, each joined to the accredit-print
					// detail of the same bill type whose range contains the detail's start number,
					// taking that row's billterm as canusedate.
					List mxData = dao.findBySql(listSql);
			for (int j = 0; j < mxData.size(); j++) {
				XMLData mxxm = (XMLData) mxData.get(j);

				// A live dispatch ledger row with exactly the same bill type and bounds is deleted
				// first, so auditing an ended document again does not leave two copies of the
				// range.
				String delsql = "delete from UNTAX_BILLDISPATCH_AREA where  is_deleted=0  and  bgn_bill_no =to_number('" + mxxm.get(
								"bgn_bill_no").toString() + "') " + "and end_bill_no=to_number('" + mxxm.get("end_bill_no").toString() + "') " + "  and  billType_id='" + mxxm.get("untax_billname_id").toString() +
								"' ";
				dao.executeBySql(delsql);

				// The inserted range takes the session user's region, the document id as MAIN_ID,
				// IS_USED 0, IS_DELETED 0 and the billterm as canusedate. After the loop listSql
				// runs once more and its rows go to UnTaxBillAreaVerdict.joinBillArea for the
				// dispatch ledger.
				String insql = "insert into UNTAX_BILLDISPATCH_AREA (CHR_ID,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,CANUSEDATE) values (" + "'" +
                                UUIDRandom.generate() + "'," + "'" + getRgcodeByUserID() + "'," + "'" + escapeQuotes(mxxm.get("untax_billname_id").toString()) +
                                "'," + "'" + escapeQuotes(mxxm.get("bgn_bill_no").toString()) + "'," + "'" + escapeQuotes(mxxm.get("end_bill_no").toString()) + "'," + "'" + escapeQuotes(data.get("chr_id").toString()) + "'" + ",0,0," + "'" + escapeQuotes(mxxm.get("canusedate").toString()) + "'" +
                                ")";

				dao.executeBySql(insql);
			}
			//合并调拨区域
			UnTaxBillAreaVerdict.joinBillArea("UNTAX_BILLDISPATCH_AREA",dao.findBySql(listSql),dao,getRgcodeByUserID(),null,null);

                }
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /*
     * ToDo : 业务信息查询接口 参数1. 当前页数 参数2. 每页有多少行
     */
    public List findDataByName(int pageIndex, int pageRows, String date1, String date2, String billType, String audit, String module_id, String status, String[] all_status, XMLData condSql) throws Exception {

        // Returns one page of live headers in the session user's region as [total count as text,
        // page rows], filtered by an optional date range and put-type and by the workflow task
        // condition for module_id and status.
        List data = null;
        String str_date1 = ""; //起始日期
        String str_date2 = ""; //终止日期
        str_date1 = date1;

        str_date2 = date2;

        // The inner join with sys_user turns create_user into the creator's user_name, so a header
        // whose creator has no sys_user row is left out.
        String sql_p =
                "select A.SET_YEAR,A.CHR_ID,A.CREATE_DATE ,A.LATEST_OP_DATE,A.BILLSERIAL_NO,A.EN_ID,A.UNTAX_BILLPUTTYPE_ID,A.UNTAX_BILLSOURCE_ID,A.DELIVER_NO,A.ORDER_NUM,A.REMARK ,A.instore_date ,B.user_name as create_user  from UNTAX_BILLINSTORE_RETURN A ,sys_user B where A.create_user=B.user_id  and A.IS_DELETED =0 and rg_code='" + getRgcodeByUserID() + "' ";

        // With both bounds BETWEEN keeps both ends; a lone start bound uses > and a lone end bound
        // uses <, so in those cases the bound itself is excluded.
        if (str_date1 != null && !str_date1.equals("") && str_date2 != null && !str_date2.equals("")) {
            sql_p += "and A.MAKE_SHAN_DATE between  '" + escapeQuotes(str_date1) + "' and '" + escapeQuotes(str_date2) + "' ";
        } else if (str_date1 != null && !str_date1.equals("")) {
            sql_p += "and A.MAKE_SHAN_DATE" + ">" + "'" + escapeQuotes(str_date1) + "' ";
        } else if (str_date2 != null && !str_date2.equals("")) {
            sql_p += "and A.MAKE_SHAN_DATE" + "<" + "'" + escapeQuotes(str_date2) + "' ";
        }
        // A null or empty billType adds no put-type filter.
        if (billType != null && !billType.equals(""))
            sql_p += "and A.UNTAX_BILLPUTTYPE_ID ='" + escapeQuotes(billType) + "' ";

        //加入工作流权限条件
        sql_p += UnTaxWorkFlow.getTaskWithRightBySql(module_id, status, all_status, "UNTAX_BILLINSTORE_RETURN", "chr_id", "A");

        // The workflow condition is appended before this ORDER BY, so the sort covers the filtered
        // rows and rownum is numbered over that sorted result below.
        sql_p += " order by   billserial_no  desc, create_date desc ";
        String sql;
        // Page 0 is read as page 1.
        if (pageIndex == 0)
            pageIndex = 1;
        // Page n keeps ids above (n-1)*pageRows up to n*pageRows; for example pageIndex 3 with
        // pageRows 20 keeps ids 41 to 60.
        sql = "select p.* from (select rownum as id, q.* from (" + sql_p + " ) q) p" + " where p.id>" + (pageIndex - 1 ) * pageRows +
                " and p.id<=" + pageIndex * pageRows;
        // The count wraps the unpaged query, so the total covers all matching rows, not just this
        // page.
        String countSql = "select count(*) from (" + sql_p + " ) p";
        data = getUntax(sql, countSql);
        return data;
    }

    /*
     * 删除接口
     */
    public boolean deleteByName(XMLData retData)throws Exception {
        // Soft-deletes the header, returns its detail ranges to the ledgers, then hard-deletes the
        // details. retData must carry chr_id.
        try {

            //主表与list明细同时删除，未用区域信息回溯
            String sql = "update UNTAX_BILLINSTORE_RETURN  set is_deleted=1,isend=0  where chr_id='" + escapeQuotes(retData.get("chr_id").toString()) + "'";
            // The header stays in the table with is_deleted=1 and isend=0, and the list query in
            // findDataByName filters it out through IS_DELETED =0.
            dao.executeBySql(sql);
            sql = "select * from UNTAX_BILLINSTORE_RETURN_list where main_id='" + escapeQuotes(retData.get("chr_id").toString()) + "'";
            // The detail rows are read before they are deleted because gobackDataUpriver needs
            // their untax_billname_id, bgn_bill_no and end_bill_no.
            gobackDataUpriver(dao.findBySql(sql), "UNTAX_BILLINSTORE_AREA"); //回溯 三大区
            // With receive parameter "0" the detail query runs a second time and the same ranges
            // also go to the receive ledger.
            if (Util.getUntaxReceiveParm().equals("0"))
                gobackDataUpriver(dao.findBySql(sql), "UNTAX_BILLRECEIVE_AREA"); //回溯 三大区
            // Detail rows are removed outright, so comebackBillStateList, which finds details by
            // main_id, finds nothing for this document once this line has run.
            sql = "delete from  UNTAX_BILLINSTORE_RETURN_list where main_id='" + escapeQuotes(retData.get("chr_id").toString()) + "'";
            dao.executeBySql(sql);
            return true;
        } catch (Exception err) {
            throw err;
        }
    }

    /*
    * ToDo : 分页显示
    * 参数1. 加了行号和分页的查询语句
    * 参数2. 总记录数
     */
    public List getUntax(String sql, String countSql) throws Exception {
        // Returns a two-element list: index 0 is the total count as text and index 1 the result
        // rows; without a count query the total is "0". For example, 57 matching rows give "57" at
        // index 0.
        List data = new ArrayList();
        List rs = null;
        List count = null;
        int totalCount = 0; //总记录数
        try {
            rs = dao.findBySql(sql);
            if (countSql != null && !countSql.equalsIgnoreCase("")) {
				count = dao.findBySql(countSql);
				// The count is read from the first row under the key "count(*)", matching the
				// unaliased select count(*) in the count queries built in this class.
				totalCount=Integer.valueOf(((HashMap)count.get(0)).get("count(*)").toString());

            }
            // 结果放入集合中
            data.add(0, "" + totalCount + "");
            data.add(1, rs);
            return data;
        } catch (Exception e) {
            // The stack trace is printed and the same exception is rethrown.
            e.printStackTrace();
            throw e;
        }
    }

    /*
     * ToDo : 验证是否存在相同的申请单号码
     */
    public boolean findDataById(String chrid) throws Exception {
        try {
            // Returns true when a live header already carries this value as BILLSERIAL_NO; the
            // argument is compared to the serial number column, not to chr_id.
            String sql = "select BILLSERIAL_NO from UNTAX_BILLINSTORE_RETURN where BILLSERIAL_NO ='" + escapeQuotes(chrid) +
                    "' and is_deleted=0";
            List data = dao.findBySql(sql);
            if (data != null && data.size() > 0) //如果为空或size为0，代表可以保存当前修改记录
                return true;
        } catch (Exception err) {
            throw err;
        }

        return false;
    }

    /**
     * 获得list的数据;
     * @param chrid
     * @return
     * @throws Exception
     */
    public List findDataListByName(String chrid) throws Exception {
        List data = null;

        try {
            // Returns one header's live detail rows with display data: the bill name as code and
            // name joined by a space, bill length, strict flag, header region, and as canusedate
            // the billterm of the accredit-print detail whose range contains the row's start
            // number. Everything after -- in the last fragment is an SQL line comment, so
            // is_finance does not filter these rows.
            String sql =
                    " select A.CHR_ID, A.MAIN_ID ," +
                     "A.UNTAX_BILLNAME_ID,A.UNTAX_BILLPRICE_ID," +
                     "B.chr_code||' '||B.chr_name as untax_billname," +
                     "A.MEASURE,A.MULS,A.PRICE,A.BGN_BILL_NO,A.END_BILL_NO," +
                     "A.STORE_NUM,A.REMARK,A.MONEY ,B.bill_length ,A.booknum," +
                    "B.strict, C.rg_code,D.billterm as canusedate   from UNTAX_BILLINSTORE_RETURN_LIST A ," +
                    			"UNTAX_BILLNAME B ,UNTAX_BILLINSTORE_RETURN C,untax_billaccreditprint_detail D where A.MAIN_ID='" +
                  			 	escapeQuotes(chrid) + "'" +
                    " and  A.is_deleted=0 " +
                    " and A.UNTAX_BILLNAME_ID = B.CHR_ID " +
                     " and A.main_id = c.chr_id "+
                    " and A.bgn_bill_no between d.bgn_bill_no and d.end_bill_no and d.is_deleted=0  "+
                    " and A.untax_billname_id = d.billtype_id --and d.is_finance=0";
            data = dao.findBySql(sql);
            return data;
        } catch (Exception err) {
            throw err;
        }
    }

    // 将POJO转换成XMLData
    private XMLData convertPOJOToMap(Object bgd) {
        // Builds an XMLData from a bean through PropertyUtils.describe, lower-casing each property
        // name, e.g. untaxBillnameId becomes untaxbillnameid; describe also reports the class
        // property, so a "class" key is present. If describe fails the stack trace is printed and
        // an empty map is returned.
        XMLData xmlData = new XMLData();
        try {
//          bean 转MAP
            Map map = PropertyUtils.describe(bgd);
            if (!map.isEmpty() && map.size() > 0) {
                Iterator it = map.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    // 将键名全部转变成小写的作为XMLData的键值
                    xmlData.put(entry.getKey().toString().toLowerCase(), entry.getValue());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return xmlData;
    }

    // 将字符串中的单引号转义后用于SQL字符常量
    private static String escapeQuotes(String value) {
        // Doubles each single quote so the value can sit inside a '...' SQL literal, e.g. a'b
        // becomes a''b; null comes back as null, which string concatenation then writes as the
        // text null.
        return value == null ? null : value.replaceAll("'", "''");
    }
/*
     * ToDo : 得到位数数长度
     * 参数1. 当前选中的内容id
     */
    public XMLData findDataListByBillLength(String chrid) {
        // Returns the bill name's strict flag, length, end date and pack number with its instore
        // price row; the (+) outer join keeps the bill name even without a price, leaving the
        // price columns null. When no bill name matches, get(0) fails, the error is printed and
        // null is returned.
        XMLData data = null;

        try {
            String sqlp = "select  a.strict,a.bill_length,a.end_date, b.chr_id,b.measure,b.muls," +
                    "b.price,a.packnum  from untax_billname a, untax_billprice b " +
                    "where a.INSTORE_PRICE_ID = b.chr_id (+)  and  a.chr_id ='" + escapeQuotes(chrid) + "'";
            data = (XMLData) dao.findBySql(sqlp).get(0);
        } catch (Exception err) {
            err.printStackTrace();
        }
        return data;
    }

    /*
     *
     * ToDo : 验证区域是否有重复以及错误区域
     * 参数1.起始号
     * 参数2.终止号
     * 参数3.主表id chrid
     * 参数3.发票id billType
     */
    public boolean verdictAreaIsUsed(String bgn, String end, String chrid, String billType) throws Exception {

        try {
            // Compares the range with other live detail rows of the same bill type while leaving
            // out this header's own details, so re-saving a document is not measured against its
            // own saved ranges; BS_BillPubManage_BO.verdictBillRefrain does the comparison.
            String whereSql = " and chr_id  not in " +
                              "  ( select chr_id from UNTAX_BILLINSTORE_RETURN_list" +
                              " where main_id='" + escapeQuotes(chrid) + "')" +
                              " and  untax_billname_id='" + escapeQuotes(billType) + "' " +
                              "and is_deleted=0 ";
            //1 验证 这个区间是否已经存在
            return BS_BillPubManage_BO.verdictBillRefrain(bgn, end, "UNTAX_BILLINSTORE_RETURN_list ", whereSql, dao);
        } catch (Exception err) {
            // Errors are printed and then rethrown.
            err.printStackTrace();
            throw err;
        }
    }

    /*
     * ToDo : 得到价格信息
     * 参数1. 当前选中的价格id
     */
    public XMLData findDataListByPrice(String chrid) {
        // Returns price, measure and muls of one price row, or null when there is no such row or
        // the query fails.
        XMLData data = null;

        try {
            String sqlp = "select price as price,measure,muls  from UNTAX_BILLPRICE where chr_id ='"+escapeQuotes(chrid)+"'";
            data = (XMLData) dao.findBySql(sqlp).get(0);
        } catch (Exception err) {
            err.printStackTrace();
        }

        return data;
    }

    /**
     * 取得业务流程的相关信息(草稿,待审,已审,废申请,待出库)
     * @param module_id  模块号
     * @return XMLData 包含其中状态的件数
     * @throws Exception
     */
    public XMLData getTask(String module_id) throws Exception {
        // Builds a map from each workflow status code to the number of tasks the session user and
        // role have in that status for module_id; a null result gives an empty map.
        XMLData data = new XMLData();
        List rs = null;
        try {
	    IWorkFlowNew workFlow = (IWorkFlowNew)SessionUtil.getServerBean("sys.workFlowService");
            //调用接口为用户userId和roleId取得所有相关用户信息
            rs = workFlow.getModuleAllTasksStatInfo(SessionUtil.getUserInfoContext().getUserID(),
                    SessionUtil.getUserInfoContext().getRoleID(),module_id);
            for (int i = 0; rs != null && i < rs.size(); i++) {
                FWFLogDTO dto = (FWFLogDTO) rs.get(i);
                data.put(dto.getStatus_code(), dto.getNum());
            }
            return data;
        } catch (Exception e) {
            // The message is logged before the exception goes to the caller.
            Log.error(e.getMessage());
            throw e;
        }
    }

    /*
    * 参数 1.rg_code  区划  2.billtype_id 票据id 3.tablename 区域台账表 4.bgn 起始号 5.end 终止号 6.temp 待合并的区域 7.canusedate 使用期限
    */
    public boolean judgeAreaInfo(String rg_code, String billType_id, String tableName, String bgn, String end, List temp, String canusedate) throws Exception {
        try {
				// Loads the unused, live ranges of this bill type and canusedate from tableName
				// for the session user's region; both lists then pass through
				// Util.XMLDataKeyToOtherKey for the untax_billname_id and billtype_id keys, are
				// united by Util.unieInterzone, and Util.judgeTwoAreaSamenessByArea tests bgn to
				// end against the result. Any exception is printed and gives false.
				String sql ="select billtype_id, bgn_bill_no,end_bill_no,rg_code " +
					"from "+tableName+" where billtype_id = '"+escapeQuotes(billType_id)+"' and rg_code ='"+getRgcodeByUserID()+"' and is_used=0 and is_deleted=0"+
					"  and canusedate = '"+escapeQuotes(canusedate)+"' ";
                List one = dao.findBySql(sql);

					one = Util.XMLDataKeyToOtherKey(one,"untax_billname_id","billtype_id");
					temp = Util.XMLDataKeyToOtherKey(temp,"untax_billname_id","billtype_id");
					one = Util.unieInterzone(one,temp);

				return Util.judgeTwoAreaSamenessByArea(one,bgn,end);
		 } catch (Exception err) {
            err.printStackTrace();
		 }

        return false;
    }

    /*
     * ToDo : 回溯区域
     * 参数1. 回溯所需要的集合
     * 参数2. 回溯三大区域表的名字
     */
    public void gobackDataUpriver(List reponseList, String tableName) {
        // Inserts each row's range into the instore or receive area ledger, chosen by tableName
        // ignoring case, then merges that ledger through UnTaxBillAreaVerdict.joinBillArea; any
        // other table name does nothing. Each row must carry untax_billname_id, bgn_bill_no and
        // end_bill_no, and any failure is printed and rethrown wrapped in RuntimeException.
        try {
            if (tableName.equalsIgnoreCase("UNTAX_BILLINSTORE_AREA")) { //三大区的  入库 区域表
                if (reponseList != null) {
                    for (int i = 0; i < reponseList.size(); i++) {
                        XMLData wData = (XMLData) reponseList.get(i);
                        // New ledger rows get a fresh UUID, the session user's region, the literal
                        // main id 'main_id', IS_USED 0 and IS_DELETED 0. canusedate is the
                        // billterm of the first accredit-print detail row returned whose range of
                        // the same type contains the start number; if none contains it, get(0)
                        // fails and the whole call fails.
                        String w_sql_insert =
                                "insert into untax_billinstore_area(chr_id,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,CANUSEDATE)" +
                                " values ( '"
                                + UUIDRandom.generate() + "', "
                                + " '"
                                + this.getRgcodeByUserID() + "',"
                                + " '"
                                + escapeQuotes(wData.get("untax_billname_id").toString()) + "',"
                                + " '" + escapeQuotes(wData.get("bgn_bill_no").toString()) + "',"
                                + " '" + escapeQuotes(wData.get("end_bill_no").toString()) + "',"
                                + " 'main_id'," + " 0,0," + " '"
                                + ((XMLData) dao.findBySql("select billterm from untax_billaccreditprint_detail  where  to_number('"
                                + escapeQuotes(wData.get("bgn_bill_no").toString()) + "') between  bgn_bill_no and  end_bill_no and  billtype_id = '"
                                + escapeQuotes(wData.get("untax_billname_id").toString()) + "'").get(0)).get("billterm").toString()
                                + "')";
                        // One insert runs per row; the instore merge afterwards passes no user id
                        // and runs even when reponseList is null.
                        dao.executeBySql(w_sql_insert);
                    }
                }
                // 合并回溯后的区间
               UnTaxBillAreaVerdict.joinBillArea(tableName, reponseList, dao,getRgcodeByUserID(), null, null);
            } else if (tableName.equalsIgnoreCase("UNTAX_BILLRECEIVE_AREA")) { //三大区的 收票 区域表
                if (reponseList != null) {
                    for (int i = 0; i < reponseList.size(); i++) {
                        XMLData wData = (XMLData) reponseList.get(i);
                        // The receive ledger row also stores the session user in USER_ID, and its
                        // merge passes that user id so ranges are joined per user.
                        String w_sql_insert =
                                "insert into untax_billreceive_area(chr_id,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,USER_ID,CANUSEDATE)" +
                                " values ( '"
                                + UUIDRandom.generate() + "', "
                                + " '"
                                + this.getRgcodeByUserID() + "',"
                                + " '"
                                + escapeQuotes(wData.get("untax_billname_id").toString()) + "',"
                                + " '" + escapeQuotes(wData.get("bgn_bill_no").toString()) + "',"
                                + " '" + escapeQuotes(wData.get("end_bill_no").toString()) + "',"
                                + " 'main_id'," + " 0,0," + " '" + SessionUtil.getUserInfoContext().getUserID() + "',"
                                + " '"
                                + ((XMLData) dao.findBySql("select billterm from untax_billaccreditprint_detail  where  to_number('"
                                + escapeQuotes(wData.get("bgn_bill_no").toString()) + "') between  bgn_bill_no and  end_bill_no and  billtype_id = '"
                                + escapeQuotes(wData.get("untax_billname_id").toString()) + "'").get(0)).get("billterm").toString()

                                + "')";
                        dao.executeBySql(w_sql_insert);
                    }
                }
                //合并回溯后的区间，收票区域按用户合并
                UnTaxBillAreaVerdict.joinBillArea(tableName, reponseList, dao, this.getRgcodeByUserID(), null,SessionUtil.getUserInfoContext().getUserID());
            }
        } catch (Exception err) {
            err.printStackTrace();
            throw new RuntimeException(err);
        }
    }

    /*
     * ToDo : 回溯区域  专供他用
     * 参数1. 回溯三大区域表的名字
     * 参数2. 回溯所需要的集合
     */
    public boolean gobackDataThis(String tableName, List reponseList) throws Exception {

        try {
            // Returns each row's range to tableName through BS_BillPubManage_BO.gobackData, using
            // the row's chr_id as main id and "" for any missing value. An error is printed and
            // gives false instead of an exception, and rows handled before the error are not
            // revisited.
            for (int i = 0; i < reponseList.size(); i++) {
                XMLData xmlData = (XMLData) reponseList.get(i);
                    String billType_id = Util.UIValueToDBValue(xmlData.get("untax_billname_id"), "");
                    String bgn = Util.UIValueToDBValue(xmlData.get("bgn_bill_no"), "");
                    String end = Util.UIValueToDBValue(xmlData.get("end_bill_no"), "");
                    String main_id = Util.UIValueToDBValue(xmlData.get("chr_id"), "");
                    String canusedate = Util.UIValueToDBValue(xmlData.get("canusedate"), "");
                    BS_BillPubManage_BO.gobackData(this.getRgcodeByUserID(), billType_id, tableName, bgn, end, main_id, null, canusedate, dao);

            }
            return true;
        } catch (Exception err) {
            err.printStackTrace();
        }

        return false;
    }


    /**
     * 通过用户id取得区划
     *
     * */
	public String getRgcodeByUserID()throws Exception{
		// Returns rg_code1 of the first rg_user row whose chr_id is the session user id, or ""
		// when there is none. Only RuntimeException is caught and printed; other exceptions reach
		// the caller.
		String str_rgcode = "";
		try {
			String str_userid = SessionUtil.getUserInfoContext().getUserID();
			String rgcode_sql = "select rg_code1 from rg_user where chr_id='"+str_userid+"'";
			List list_sel = dao.findBySql(rgcode_sql);
			if(list_sel != null){
				if(list_sel.size() > 0){
					// The loop breaks after its first pass, so only the first row counts.
					for(int i=0;i<list_sel.size();i++){
						XMLData xmldata_sel = (XMLData)list_sel.get(i);
						str_rgcode = xmldata_sel.get("rg_code1").toString();
						break;
					}
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return str_rgcode;
	}

    /**
     * 删除list时回滚状态表的状态
     * @throws Exception
     */
    public boolean comebackBillStateList(List list) throws Exception {
        try {
        		// For each header in list, loads its detail rows and has the bill interface
        		// service cancel their "instore" state, and their "receive" state too when the
        		// receive parameter is "0". Any error is rethrown as a new Exception whose message
        		// includes the original.
        		for (int i = 0; i < list.size(); i++) {
		        XMLData data = (XMLData) list.get(i);
		        List inList = dao.findBySql("select * from  UNTAX_BILLINSTORE_RETURN_list where main_id = '"+ escapeQuotes(data.get("chr_id").toString())+"'");
        			IBS_BillInterface billInterface = (IBS_BillInterface) SessionUtil.getServerBean("UnTax.BillInterface_Service");
        			billInterface.cancelBillDataState(inList, "instore");
        			if (Util.getUntaxReceiveParm().equals("0")) {
        				billInterface.cancelBillDataState(inList, "receive");
        			}
        		}
        		// Deletes every live untax_0_bill_state row whose stage flags are all 0; the
        		// delete covers the whole state table, not only the documents in list.
        		String sql = "delete from untax_0_bill_state  where untax_0_bill_state.instore=0 and untax_0_bill_state.receive=0 and untax_0_bill_state.putsale=0 " +
        		"and untax_0_bill_state.distribute=0 and untax_0_bill_state.report=0 and untax_0_bill_state.inloss=0 and untax_0_bill_state.destoroy=0 " +
        		"and untax_0_bill_state.is_used=0 and untax_0_bill_state.is_deleted=0";
        		dao.executeBySql(sql);
            return true;
        } catch (Exception err) {
            throw new Exception("回滚票据状态表中的区间 :" + err.toString()); //抛出异常
        }
    }

    /**
     * 通过区划id取得区划编码
     */
	public String getRgCodeByGuid(String guid){
		String str_rgcode = "";
		try {
			// Returns rg_code1 of the first rg_user row whose rg_code_id equals guid, or "" when
			// none matches or the query fails.
			String sql = "select * from rg_user where rg_code_id ='"+escapeQuotes(guid)+"'";
			List list = dao.findBySql(sql);
			if(list != null){
				if(list.size() > 0){
					for(int i=0;i<list.size();i++){
						XMLData xmldata_sel = (XMLData)list.get(i);
						str_rgcode = xmldata_sel.get("rg_code1").toString();
						break;
					}
				}
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
		return str_rgcode;
	}

	/*
	 * 指定流程条件到sql条件里
	 *
	 */
	public String getWfSql(String module_id, String status) throws Exception {
		String sql = null;
		try {
			// Builds the workflow task condition for the main table and then strips every
			// "@db_link" from its text.
			String sql1 = getTaskWithRightBySql(module_id, status,"UNTAX_BILLINSTORE_RETURN");
			// 去掉sql中的@db_link
			sql = sql1.replaceAll("@db_link", "");
			return sql;
		} catch (Exception e) {
			throw e;
		}

	}


	/*
	 * 将用户权限加入到Sql中去
	 *
	 */
	public String getTaskWithRightBySql(String moduleId, String status, String table_name) throws Exception {
		String sql = "";
		try {
            // 获取指定流程sql，字段别名为"A"
            IWorkFlowNew workFlow = (IWorkFlowNew) SessionUtil.getServerBean("sys.workFlowService");
			// The condition uses "A" as the main table alias and TABLE_ID as its key column, so a
			// query that takes it must alias the main table as A.
			sql = workFlow.getTasksBySql(table_name, TABLE_ID, SessionUtil.getUserInfoContext().getRoleID(), moduleId, status, "A");
		} catch (Exception e) {
			// The message is logged and the exception rethrown.
			Log.error(e.getMessage());
			throw e;
		}
		return sql;
	}

	//根据票据名称id 取得list对象
	public List findDataListByBillType(String chrid){

	  				List data = null;
	  				try {
	  					// Returns the live detail rows for one bill name id, or null if the query
	  					// fails.
	  					String sqlp = "select * from UNTAX_BILLINSTORE_RETURN_LIST where UNTAX_BILLNAME_ID ='"+ escapeQuotes(chrid) +"' and is_deleted=0";
	  					data = dao.findBySql(sqlp);
	  				} catch (Exception err) {
	  					err.printStackTrace();
	  				}
	  				return data;
	  			}

	/**
	 * Returns ien_id of the first untax_ienusermanage row for the session user, or "" when there
	 * is none or the query fails.
	 */
	public String getEnByUserID(){
		String str_en = "";
		try {
			String str_userid = SessionUtil.getUserInfoContext().getUserID();
			String rgcode_sql = "select * from untax_ienusermanage where user_id='"+str_userid+"'";
			List list_sel = dao.findBySql(rgcode_sql);
			if(list_sel != null){
				if(list_sel.size() > 0){
					for(int i=0;i<list_sel.size();i++){
						XMLData xmldata_sel = (XMLData)list_sel.get(i);
						str_en = xmldata_sel.get("ien_id").toString();
						break;
					}
				}
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
		return str_en;
	}

		/*
		 * 参数 1.rg_code  区划  2.billtype_id 票据id 3.tablename 区域台账表 4.bgn 起始号 5.end 终止号
		 *
		    返回集合:
		    0-单一区间数据
			1-当前区域
			2-除去该区域之外的所有区域
		 */
		public List getAllAreaInfoAll(String rg_code,String billType_id,String tableName,String bgn,String end,String canusedate) throws Exception{

			List list_allAreaInfo = null;
			try {
				 // Delegates to UnTaxBillAreaVerdict.getAllAreaInfo with the session user's region
				 // in place of the rg_code argument, no en_id and this object's dao; callers read
				 // the result by index.
				 list_allAreaInfo = UnTaxBillAreaVerdict.getAllAreaInfo(this.getRgcodeByUserID(),billType_id,tableName,bgn,end,null,canusedate,dao);
			} catch (Exception err) {
				throw err;
			}
			return  list_allAreaInfo;
		}

		/**
		 * Returns [status, rList, nList, all_list, list]. status is "1" when a live, unused ledger
		 * row of the type and region (and en_id when given) covers the whole request, else "0";
		 * rList holds the request with the covering row's ids; nList holds what that row keeps on
		 * each side; all_list is every such row regardless of range; list is the rows containing
		 * both bounds.
		 */
		public List getAllAreaInfo(String rg_code,String billType_id,String tableName,String bgn,String end,String en_id,GeneralDAO dao) throws Exception {
			List rList = new ArrayList(); // 交叉区域数据
			List nList = new ArrayList(); //减去区域后的余量数据
			List list_returnall = new ArrayList();
			try {
				// Parsing both bounds first rejects non-integer text with NumberFormatException
				// before any query runs, and BigInteger keeps long bill numbers exact.
				BigInteger sBgn = new BigInteger(bgn);
				BigInteger sEnd = new BigInteger(end);
				// w_sql keeps rows whose range contains both bgn and end; all_sql keeps every
				// unused live row of the type and region.
				String w_sql = " select * from " + tableName + ", UNTAX_BILLNAME where BILLTYPE_ID='" +
				escapeQuotes(billType_id) + "' and UNTAX_BILLNAME.CHR_ID =" + tableName + ".BILLTYPE_ID "
                        + "  and " + tableName + ".IS_USED=0 and "
                        + "" + tableName + ".IS_DELETED=0 " + " and " + bgn + "  between bgn_bill_no and end_bill_no " +
                        " and " + end + "  between bgn_bill_no and end_bill_no" + " and " + tableName + ".rg_code = '" + escapeQuotes(rg_code) + "'";

                if (en_id != null && !en_id.equals("")) {
                    w_sql += (" and " + tableName + ".en_id = '" + escapeQuotes(en_id) + "'");
                }
				String all_sql = " select * from " + tableName + ", UNTAX_BILLNAME where BILLTYPE_ID='" +
				escapeQuotes(billType_id) + "' and UNTAX_BILLNAME.CHR_ID =" + tableName + ".BILLTYPE_ID "
				+ "  and " + tableName + ".IS_USED=0 and "
				+ "" + tableName + ".IS_DELETED=0 " + " and " + tableName + ".rg_code = '" + escapeQuotes(rg_code) + "'";

                if (en_id != null && !en_id.equals("")) {
                    all_sql += (" and " + tableName + ".en_id = '" + escapeQuotes(en_id) + "'");
                }
				String status = "0";
				List list = dao.findBySql(w_sql);
				List all_list = dao.findBySql(all_sql);
				for (int i = 0; i < list.size(); i++) {
					XMLData billData = (XMLData) list.get(i);
					BigInteger bill_bgn = new BigInteger(billData.get("bgn_bill_no").toString());
					BigInteger bill_end = new BigInteger(billData.get("end_bill_no").toString());
                    // Only the first row with bill_bgn <= sBgn and sEnd <= bill_end is used; the
                    // break below stops the scan.
                    if ((sBgn.compareTo(bill_bgn) == 1 || sBgn.compareTo(bill_bgn) == 0) &&
                        (sEnd.compareTo(bill_end) == 0 || sEnd.compareTo(bill_end) == -1)) {
                        status = "1";
                        XMLData tData = new XMLData();
                        tData.put("bgn", "" + sBgn);
                        tData.put("end", "" + sEnd);
                        tData.put("chr_id", billData.get("chr_id"));
                        tData.put("rg_code", billData.get("rg_code"));
                        tData.put("untax_billname_id", billData.get("billtype_id"));
                        tData.put("main_id", billData.get("main_id"));
                        tData.put("en_id", billData.get("en_id"));
                        rList.add(tData);
                        // Example: a row 1001-2000 and a request 1201-1500 give rList 1201-1500
                        // and nList 1001-1200 and 1501-2000; a request 1001-2000 gives no pieces,
                        // and one starting at 1001 gives only the right piece.
                        if (sBgn.subtract(bill_bgn).compareTo(new BigInteger("0")) == 1) {
                            XMLData nData = new XMLData();
                            nData.put("bgn", "" + bill_bgn);
                            // This end is stored as a BigInteger while bgn is text, and the
                            // right-hand piece does the reverse, so callers read both through
                            // toString.
                            nData.put("end", sBgn.subtract(new BigInteger("1")));
                            nData.put("chr_id", billData.get("chr_id"));
                            nData.put("rg_code", billData.get("rg_code"));
                            nData.put("untax_billname_id", billData.get("billtype_id"));
                            nData.put("main_id", billData.get("main_id"));
                            nData.put("en_id", billData.get("en_id"));
                            nList.add(nData);
                        }
                        if (bill_end.subtract(sEnd).compareTo(new BigInteger("0")) == 1) {
                            XMLData nData = new XMLData();
                            nData.put("bgn", sEnd.add(new BigInteger("1")));
                            nData.put("end", "" + bill_end);
                            nData.put("chr_id", billData.get("chr_id"));
                            nData.put("rg_code", billData.get("rg_code"));
                            nData.put("untax_billname_id", billData.get("billtype_id"));
                            nData.put("en_id", billData.get("en_id"));
                            nList.add(nData);
                        }
                        break;
                    }
                }
				// status goes in at index 0 so the four lists follow at 1 to 4.
				list_returnall.add(0, status);
				list_returnall.add(rList);
				list_returnall.add(nList);
				list_returnall.add(all_list);
				list_returnall.add(list);
			} catch (Exception err) {
				throw err;
			}
			return list_returnall;
		}



    public List findCheckData(int pageIndex, int pageRows, String sqlWhere) throws
            Exception {
        List data = null;
        try {
            // The session region filter is appended to the caller's query, so sqlWhere must be a
            // full select that can take a trailing and clause; the result is [count as text, rows]
            // from getUntax.
            sqlWhere = sqlWhere + " and rg_code = '" + this.getRgcodeByUserID() + "'";
            if (pageIndex == 0)
                pageIndex = 1;
            String countSql = "select count(*) from (" + sqlWhere + " ) p";

            data = this.getUntax(sqlWhere, countSql);
            return data;
        } catch (Exception err) {
            throw err;
        }

    }

    /**
     * 验证是否 区域信息中的区域 是否重叠
     *
     * */
    public boolean verdictcheckAreaIsUsed(String billType_id, String bill_bgn, String bill_end) throws Exception {
        try {
			 // Returns true as soon as BS_BillPubManage_BO.verdictBillRefrain reports a hit on the
			 // unused, live instore ledger ranges of the type, and otherwise tries the loss-apply
			 // detail rows of the type. Errors are rethrown as a new Exception carrying the
			 // original's text.
			 if (BS_BillPubManage_BO.verdictBillRefrain(bill_bgn,bill_end,"untax_billinstore_area"," and billtype_id = '"+escapeQuotes(billType_id)+"'  and  is_used=0 and  is_deleted=0",dao)) {
                return true;
            }
            //库存损溢单判重
            else if(BS_BillPubManage_BO.verdictBillRefrain(bill_bgn,bill_end,"UNTAX_0_BILLINLOSSAPPLY_detail"," and untax_billname_id = '"+escapeQuotes(billType_id)+"' ",dao)){
                return true;
            } else {
                return false;
            }
        }
        catch (Exception err) {
            throw new Exception("" + err.toString());
        }

    }

    /**
     *
     * 取出来源
     * */
	public String getParaMapFromSession() throws Exception {
		String untax_billputtype_id = "";
		try {
			// Reads untax_billputtype_id from the session parameter map; a value that is not a
			// String raises ClassCastException, which is rethrown.
			untax_billputtype_id = (String)SessionUtil.getParaMap().get("untax_billputtype_id");
		} catch (Exception err) {
			throw err;
		}
		return untax_billputtype_id;
	}

	public List findSelectWhere(String sqlWhere) throws Exception{
		List list = null;
		try {
			// Runs the caller's SQL as given and returns its rows, or null when the query fails.
			list = dao.findBySql(sqlWhere);
		} catch (Exception err) {
			err.printStackTrace();
		}
		return list;
	}

	public GeneralDAO getDao() {
		return dao;
	}

	/**
	 * The DAO must be set here before any method that queries the database is called.
	 */
	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}
}
