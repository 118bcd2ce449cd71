/*
 * Manages bill dispatch records: a header row in UNTAX_BILLDISPATCH with detail rows in
 * UNTAX_BILLDISPATCH_LIST, plus the bill number ranges held in the print-authorization and
 * dispatch area tables. Saving runs a workflow action for the header, writes the header and its
 * details through the injected GeneralDAO, then splits each detail's number range into used and
 * unused area rows. Deleting soft-deletes and hands the ranges back through gobackDataUpriver.
 * Audit advances the workflow and, once a header's workflow has ended, copies its detail ranges
 * into UNTAX_BILLDISPATCH_AREA. setDao must be called before any method that queries.
 */
package com.milatec.untax.billdispatch.bs;

import com.milatec.pf.rule.FVoucherDTO;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.pf.workflow.dto.FWFLogDTO;
import com.milatec.pf.workflow.interfaces.IWorkFlowNew;
import com.milatec.untax.billdispatch.ibs.IBS_BillDispatch;
import com.milatec.untax.billpubmanage.bs.BS_BillPubManage_BO;
import com.milatec.untax.util.DateTimeUtils;
import com.milatec.untax.util.UnTaxBillAreaVerdict;
import com.milatec.untax.util.UnTaxWorkFlow;
import com.milatec.untax.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mappingfiles.untax.UntaxBillDispatch;
import mappingfiles.untax.UntaxBillDispatchList;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Business object behind IBS_BillDispatch; it holds no per-call state besides the DAO, so user,
 * role and year are read from SessionUtil on each call.
 */
public class BS_BillDispatch_BO implements IBS_BillDispatch {
    /**
     * Injected through setDao; every query and write goes through it, so it stays null until
     * setDao is called.
     */
    private GeneralDAO dao = null;
    /**
     * Stored under the table_name key of the map passed to dao.saveorUpdate, together with the
     * column values.
     */
    private static final String UNTAX_BILLDISPATCH_CLASS = "mappingfiles.untax.UntaxBillDispatch" ;
    private static final String UNTAX_BILLDISPATCHLIST_CLASS = "mappingfiles.untax.UntaxBillDispatchList" ;

    public BS_BillDispatch_BO(){

    }

    /**
     * Creates or updates one dispatch header and its details, then rewrites the area rows for each
     * detail range; returns true or rethrows the first exception.
     */
    public boolean saveorUpdateKindData(XMLData retData,String method,List list,List list_del,String module_id,List tempList) throws Exception{
        try{
            XMLData billData = new XMLData();
            UntaxBillDispatch untaxBillDispatch = new UntaxBillDispatch();
            // Starting from a described empty bean gives the map every property key of
            // UntaxBillDispatch, so columns not set below are still present.
            billData = convertPOJOToMap(untaxBillDispatch);
            String guid = UUIDRandom.generate();
            // A new GUID is used only for other methods; "update" and "del" reuse the header's
            // existing guid so the workflow and the save act on the same row.
            if(method.equals("update") || method.equals("del")){
                guid = (String)retData.get("guid");
            }

            List dtoList = new ArrayList();
            FVoucherDTO dto = new FVoucherDTO();
            dto.setVou_id(guid);
            dtoList.add(dto);
            // The workflow gets a single voucher DTO carrying the header GUID; only "update" uses
            // the EDIT action, and every other method value goes through INPUT.
            IWorkFlowNew workFlow = (IWorkFlowNew)SessionUtil.getServerBean("sys.workFlowService");
                //流程
            if(method.equals("update")){
                workFlow.doBatchAllProcessReturnObj(module_id,SessionUtil.getUserInfoContext().getRoleID(),"EDIT","修改",DateTimeUtils.getNowStrDate(),"","UNTAX_BILLDISPATCH","UNTAX_BILLDISPATCH",dtoList,false,false,false);
            }else{
                workFlow.doBatchAllProcessReturnObj(module_id,SessionUtil.getUserInfoContext().getRoleID(),"INPUT","新增",DateTimeUtils.getNowStrDate(),"","UNTAX_BILLDISPATCH","UNTAX_BILLDISPATCH",dtoList,false,false,false);
            }

            // The puts below map request fields, which use underscores, onto bean keys, which do
            // not, such as billserial_no to billserialno.
            billData.put("chrid",guid);
            billData.put("table_name", UNTAX_BILLDISPATCH_CLASS);
            billData.put("setyear",SessionUtil.getUserInfoContext().getSetYear());//会计年度
            billData.put("latestopdate",DateTimeUtils.getNowStrDate());//操作时间

            // editor_id holds an ele_region chr_id and is turned into that region's chr_code; an
            // unknown id stores an empty region code.
            billData.put("rgcode",getRgCodeByGuid(retData.get("editor_id").toString()));
            billData.put("isdeleted","0");
            billData.put("billserialno",retData.get("billserial_no"));//申领号
            billData.put("createuser",SessionUtil.getUserInfoContext().getUserID());//创建人员
            billData.put("createdate",DateTimeUtils.getNowStrTime());//创建日期
            billData.put("latestopdate",DateTimeUtils.getNowStrTime());//最新操作日期
            billData.put("editorid",retData.get("editor_id"));//编制人员
            billData.put("receiver",retData.get("receiver"));//领用人
            billData.put("remark",(retData.get("remark")));//备注
            billData.put("last_ver",DateTimeUtils.getNowStrTime());
            // On update the fresh create values set just above are replaced by the stored ones, so
            // only the latest-op and last_ver fields change; if no row matches, the new values
            // stay.
            if(method.equals("update")){//修改时保留原创建人员、创建日期
                List oldList = dao.findBySql("select create_date,create_user from UNTAX_BILLDISPATCH where chr_id=?", new Object[]{guid});
                if(oldList != null && oldList.size() > 0){
                    billData.put("createdate",((XMLData)oldList.get(0)).get("create_date"));
                    billData.put("createuser",((XMLData)oldList.get(0)).get("create_user"));
                }
            }

            dao.saveorUpdate(billData);
            // Ranges in tempList are returned to the print-area table before the new details are
            // written; the key rename lets the helper read billtype_id and untax_billname_id data
            // as one shape.
            gobackDataUpriver(Util.XMLDataKeyToOtherKey(tempList,"billtype_id","untax_billname_id"),"untax_billaccreditprint_AREA");
            if(list != null && list.size() > 0){
                for(int i = 0;i < list.size();i++){
                   XMLData pData = new XMLData();
                   UntaxBillDispatchList untaxBillDispatchList = new UntaxBillDispatchList();
                   pData = convertPOJOToMap(untaxBillDispatchList);
                    XMLData lData = (XMLData)list.get(i);
                    // Detail rows without a bill name are skipped entirely: no row is saved and no
                    // area is touched for them.
                    if(lData.get("untax_billname_id") == null || lData.get("untax_billname_id").equals(""))
                        continue;
                    String guid_list = UUIDRandom.generate();
                    // An existing chr_id makes saveorUpdate update that detail; otherwise a new
                    // GUID inserts it.
                    if(lData.get("chr_id")!=null && !lData.get("chr_id").toString().equals("")){
                       guid_list = lData.get("chr_id").toString();
                    }
                    pData.put("chrid", guid_list);
                    pData.put("table_name", UNTAX_BILLDISPATCHLIST_CLASS);
                    pData.put("isdeleted", "0");
                    // Missing text fields default to an empty string, while numeric fields below
                    // default to "0", so the saved row never holds null for these columns.
                    pData.put("untaxbillnameid", lData.get("untax_billname_id") == null?"":lData.get("untax_billname_id").toString());
                    pData.put("untaxbillpriceid", lData.get("untax_billprice_id") == null ? "" : lData.get("untax_billprice_id").toString());
                    pData.put("measure", lData.get("measure") == null ? "" : lData.get("measure").toString());
                    pData.put("muls",lData.get("muls") == null ? "" : lData.get("muls").toString());
                    pData.put("price",lData.get("price") == null ? "" : lData.get("price").toString());
                    pData.put("bgnbillno",lData.get("bgn_bill_no") == null ? "0" : lData.get("bgn_bill_no").toString());
                    pData.put("endbillno",lData.get("end_bill_no") == null?"0":lData.get("end_bill_no").toString());
                    pData.put("storenum",lData.get("store_num") == null?"0":lData.get("store_num").toString());
                    pData.put("money",lData.get("money") == null?"0":lData.get("money").toString());
                    pData.put("remark",lData.get("remark"));
                    pData.put("mainid",guid);
                    pData.put("booknum",lData.get("booknum") == null?"0":lData.get("booknum").toString());
                    pData.put("printeryid", lData.get("printery_id") == null ? "" : lData.get("printery_id").toString());
                    pData.put("isprovince", lData.get("is_province") == null ? "0" : lData.get("is_province").toString());
                    dao.saveorUpdate(pData);
                    // The rg_code argument is passed as empty, and the list returned is read by
                    // position: index 1 holds existing area rows the range overlaps, index 2 the
                    // pieces left over.
                    List fList = getAllAreaInfoAll("",lData.get("untax_billname_id").toString(),"untax_billaccreditprint_AREA",lData.get("bgn_bill_no").toString(),lData.get("end_bill_no").toString(),lData.get("canusedate").toString());//先核销、修改\添加，再取出留下来的区域
                    List tList = (List)fList.get(1);
                    for(int j = 0; j < tList.size(); j++){
                        XMLData tData = (XMLData)tList.get(j);
                        // Each overlapped area row is soft-deleted and replaced by a row marked
                        // IS_USED 1 that covers only the part given in bgn and end.
                        String t_sql_update = "update untax_billaccreditprint_AREA set IS_DELETED=1 where chr_id='"+tData.get("chr_id").toString()+"' ";
                        // MAIN_ID is the literal 'main' for both inserts, so these area rows are
                        // not tied to this dispatch header.
                        String t_sql_insert = "insert into untax_billaccreditprint_AREA(chr_id,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,canusedate,Printery_Id,Is_Province) values ( '"+UUIDRandom.generate()+"' ,"
                                +" '"+tData.get("rg_code").toString()+"',"
                                +" '"+tData.get("untax_billname_id").toString()+"',"
                                +" '"+tData.get("bgn").toString()+"',"
                                +" '"+tData.get("end").toString()+"',"
                                +" 'main',"
                                +" 1,0 ,"
                                +" '"+tData.get("canusedate").toString()+"',"
                                +" '"+tData.get("printery_id").toString()+"',"
                                +" '"+tData.get("is_province").toString()+"')";
                        dao.executeBySql(t_sql_update);//先删除再插入
                        dao.executeBySql(t_sql_insert);
                    }
                    // Leftover pieces are inserted as unused, so the remaining numbers can still
                    // be dispatched later.
                    List wList = (List)fList.get(2);
                    for(int j = 0; j < wList.size(); j++){
                        XMLData wData = (XMLData)wList.get(j);
                        String w_sql_insert = "insert into untax_billaccreditprint_AREA(chr_id,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,CANUSEDATE,Printery_Id,Is_Province) values ( '"+UUIDRandom.generate()+"', "
                                +" '"+wData.get("rg_code").toString()+"',"
                                +" '"+wData.get("untax_billname_id").toString()+"',"
                                +" '"+wData.get("bgn").toString()+"',"
                                +" '"+wData.get("end").toString()+"',"
                                +" 'main',"
                                +" 0,0,"
                                +" '"+wData.get("canusedate").toString()+"',"
                                +" '"+wData.get("printery_id").toString()+"',"
                                +" '"+wData.get("is_province").toString()+"')";
                        dao.executeBySql(w_sql_insert);
                    }
                }
            }
            // Removed details are hard-deleted after the saves; entries without chr_id are
            // ignored.
            if( list_del != null && list_del.size() > 0){
                for(int i = 0; i < list_del.size(); i++){
                    XMLData data = (XMLData)list_del.get(i);
                    if(data.get("chr_id") != null ){
                        String sql_del = "delete from  UNTAX_BILLDISPATCH_LIST  where chr_id='"+data.get("chr_id").toString()+"'";
                        dao.executeBySql(sql_del);
                    }
                }
            }
            return true;
        }catch(Exception e){
            throw e;
        }
    }

    //发出管理-发出管理-核销
    public List getAllAreaInfoAll(String rg_code, String billType_id,
                                  String tableName, String bgn, String end, String canusedate) throws Exception{
        // Delegates to the area helper without a region filter and rethrows any failure unchanged.
        List list_allAreaInfo = null;
        try{
            list_allAreaInfo = UnTaxBillAreaVerdict.getAllAreaInfoWithoutRGCode(billType_id, tableName, bgn, end, null, canusedate,this.dao);
        }catch(Exception err)
        {
            throw err;
        }

        return list_allAreaInfo;
    }

    /**
     * Returns the rg_code1 of the session user's rg_user row, or an empty string if there is none.
     */
    public String getRgcodeByUserID() throws Exception{
        String str_rgcode = "";
        try
        {
            String str_userid = SessionUtil.getUserInfoContext().getUserID();
            String rgcode_sql = "select rg_code1 from rg_user where chr_id='"+str_userid+"'";
            List list_sel = dao.findBySql(rgcode_sql);
            if(list_sel != null && list_sel.size()>0)
            {
                // Only the first row is read; the break ends the loop after one pass.
                for(int i=0; i<list_sel.size();i++)
                {
                    XMLData xmldata_sel = (XMLData)list_sel.get(i);
                    str_rgcode = xmldata_sel.get("rg_code1").toString();
                	    break;
                }
            }
        }catch(RuntimeException e){
            throw e;
        }
        return str_rgcode;
    }
    /**
     * Lists non-deleted dispatch headers with their creator's user name, filtered by creation
     * date, editor and workflow state, one page at a time.
     */
    public List findDataByName(int pageIndex, int pageRows, String date1, String date2, String en, String audit, String module_id, String status, String[] all_status) throws Exception
    {
        List data = null;
        String str_date1 = "";
        String str_date2= "";
        String str_en ="";
        str_date1=date1;
        str_date2=date2;
        str_en=en;

        String sql_p = " select  A.SET_YEAR,A.CHR_ID,A.CREATE_DATE ,A.LATEST_OP_DATE,A.BILLSERIAL_NO,A.EDITOR_ID,A.ORDER_NUM,A.REMARK ,A.receiver,B.user_name as create_user  from UNTAX_BILLDISPATCH A ,sys_user B where A.create_user=B.user_id  and A.IS_DELETED =0 ";
        // With both dates, the first 10 characters of CREATE_DATE must fall inclusively between
        // them; with one date only, the comparison is strict.
        if((str_date1!=null && !str_date1.equals(""))&&(str_date2!=null && !str_date2.equals("")))
            sql_p=sql_p+"and substr(A.CREATE_DATE,1,10) between  '"+quoteLiteral(str_date1)+"' and '"+quoteLiteral(str_date2)+"' ";
        else if(str_date1!=null && !str_date1.equals(""))
            sql_p=sql_p+"and A.CREATE_DATE >'"+quoteLiteral(str_date1)+"' ";
        else if(str_date2!=null && !str_date2.equals(""))
            sql_p=sql_p+"and A.CREATE_DATE <'"+quoteLiteral(str_date2)+"' ";
        // The editor filter matches the stored editor_id exactly.
        if(str_en!=null && !str_en.equals(""))
            sql_p=sql_p+"and A.editor_id ='"+quoteLiteral(str_en)+"' ";
        
        // Appends the workflow clause that keeps only tasks the current user and status may see,
        // joined on alias A's chr_id.
        sql_p+=UnTaxWorkFlow.getTaskWithRightBySql(module_id,status,all_status,"UNTAX_BILLDISPATCH","chr_id","A");

        sql_p = sql_p+" order by   create_date desc, billserial_no  desc ";
        // Page 0 is treated as page 1, so the lower bound below never goes negative.
        if (pageIndex == 0) {
            pageIndex = 1;
        }
        // rownum is numbered over the ordered inner query; for page 3 with 20 rows, ids 41 to 60
        // are returned (id > 40 and id <= 60).
        String sql = "select * from(select rownum as id,p.* from (" + sql_p + ") p" +
                ")q" + " where q.id>" + ((pageIndex - 1) * pageRows) + " and q.id<=" +
                (pageIndex * pageRows);
        // Counts the whole filtered set without paging, for the total shown beside the page.
        String countSql = "select count(*) from (" + sql_p + " ) p";

        data = getUntax(sql, countSql);
        return data;
    }

    /**
     * Soft-deletes a dispatch header and its details, first returning the detail number ranges to
     * the print-area table.
     */
    public boolean deleteByName(XMLData retData) throws Exception{
        try{
            // isend is reset to 0 together with the delete flag.
            String sql = "update UNTAX_BILLDISPATCH  set is_deleted=1 , isend=0 where chr_id='"+quoteLiteral(retData.get("chr_id").toString())+"'";
            dao.executeBySql(sql);
            sql = "select * from UNTAX_BILLDISPATCH_list where main_id='"+quoteLiteral(retData.get("chr_id").toString())+"'";
            // The details are read before they are flagged deleted; the select has no is_deleted
            // filter, so every detail of the header is passed on.
            gobackDataUpriver(dao.findBySql(sql),"untax_billaccreditprint_AREA");
            sql = "update UNTAX_BILLDISPATCH_list set is_deleted=1 where main_id='"+quoteLiteral(retData.get("chr_id").toString())+"'";
            dao.executeBySql(sql);
            return true;
        }catch(Exception err){
            throw err;
        }
    }

    /**
     * Returns a two-element list: index 0 is the total count as a string, index 1 is the page
     * rows.
     */
    public List getUntax(String sql,String countSql) throws Exception {
        List data = new ArrayList();

        List rs = null;
        List count = null;
        int totalCount = 0;

        try {
            rs = dao.findBySql(sql);
            // When countSql is null or empty, the total stays 0; for example, 45 matching rows
            // give "45" at index 0.
            if (countSql != null && !countSql.equalsIgnoreCase("")) {
                count = dao.findBySql(countSql);
                // The count is read from the first row under the column label "count(*)", so the
                // count query must keep that expression unaliased.
                totalCount = Integer.valueOf(((HashMap) count.get(0)).get("count(*)").toString()).intValue();
            }

            data.add(0,"" + totalCount + "");
            data.add(1,rs);

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return data;
    }

    /**
     * Despite the parameter name, matches on BILLSERIAL_NO and returns true when a non-deleted
     * header already uses that serial number.
     */
    public boolean findDataById(String chrid) throws Exception {
        try
        {
            String sql = "select BILLSERIAL_NO from UNTAX_BILLDISPATCH where BILLSERIAL_NO ='"+quoteLiteral(chrid)+"' and is_deleted=0";
            List data = dao.findBySql(sql);
            if(data != null && data.size()>0)
                return true;

        }catch(Exception err){
            throw err;
        }

        return false;
    }

    /**
     * Loads the non-deleted details of one header with bill name, printery name and canusedate.
     */
    public List findDataListByName(String chrid) throws Exception {
        List data = null;
        try{
            // A detail is returned only if its begin number lies inside a non-deleted
            // authorization range of the same bill type; the (+) keeps rows with no printery, and
            // is_province 0 maps to one label, any other value to the second.
            String sql = " select A.CHR_ID, A.MAIN_ID ,A.UNTAX_BILLNAME_ID,A.UNTAX_BILLPRICE_ID,B.chr_code||' '||B.chr_name as untax_billname,A.MEASURE,A.MULS,A.PRICE,A.BGN_BILL_NO,A.END_BILL_NO,A.STORE_NUM,A.REMARK,A.MONEY ,A.BOOKNUM ,B.bill_length ,B.rg_code ,c.billterm as canusedate ,a.printery_id,a.is_province  ,decode(a.is_province,0,'印制','省领' )as is_province_chr,d.chr_code||' '||d.chr_name as printery_id_chr "
                    +" from UNTAX_BILLDISPATCH_LIST A ,UNTAX_BILLNAME B ,untax_billaccreditprint_detail c ,UNTAX_BILLPRINTERY d where A.MAIN_ID='"+ quoteLiteral(chrid) + "' and  A.is_deleted=0 "
                    +" and A.UNTAX_BILLNAME_ID = B.CHR_ID "
                    +" and   A.bgn_bill_no between c.bgn_bill_no and c.end_bill_no and c.is_deleted=0  " +
                    "  and   A.untax_billname_id = c.billtype_id and a.printery_id = d.chr_id (+)";
            data = dao.findBySql(sql);
            return data;
        }catch(Exception err){
            throw err;
        }
    }

    /**
     * Returns ranges to the given area table through the helper, using the session user's region
     * code.
     */
    public void gobackDataUpriver(List reponseList,String tableName) throws Exception{
        try{
            UnTaxBillAreaVerdict.joinBillAreaByPrint(tableName,reponseList,this.dao,getRgcodeByUserID(),null,null);
        }catch(Exception err){
            throw err;
        }
    }

    /**
     * Returns each row's range to the area table; any exception yields false, and rows handled
     * before the failure stay returned.
     */
    public boolean gobackDataThis(String tableName,List reponseList) throws Exception{
        try{
            for(int i = 0 ; i< reponseList.size(); i++){
                XMLData xmlData = (XMLData)reponseList.get(i);
                String billType_id = Util.UIValueToDBValue(xmlData.get("untax_billname_id"), "");
                String bgn = Util.UIValueToDBValue(xmlData.get("bgn_bill_no"), "");
                String end = Util.UIValueToDBValue(xmlData.get("end_bill_no"), "");
                String main_id = Util.UIValueToDBValue(xmlData.get("chr_id"), "");
                String canusedate = Util.UIValueToDBValue(xmlData.get("canusedate"), "");
                // The row's main_id is the header id used to find the region, while its chr_id is
                // passed as the range's main id.
                String rg_id = Util.UIValueToDBValue(xmlData.get("main_id"), "");
                BS_BillPubManage_BO.gobackData(getUIRgcode(rg_id), billType_id, tableName, bgn, end, main_id, null, canusedate, this.dao);
            }
            return true;
        }catch(Exception err){
            return false;
        }
    }

    /**
     * Looks up the stored rg_code of a dispatch header, or an empty string if the header is not
     * found.
     */
    private String getUIRgcode(String del_id) throws Exception{
        String str_rgcode = "";
        try{
            String rgcode_sql = "select rg_code from untax_billdispatch where chr_id='"+del_id+"'";
            List list_sel = dao.findBySql(rgcode_sql);
            if(list_sel != null && list_sel.size()>0){
                XMLData xmldata_sel = (XMLData)list_sel.get(0);
                str_rgcode = xmldata_sel.get("rg_code").toString();
            }
        }catch(Exception ex){
            throw ex;
        }
        return str_rgcode;
    }

    /**
     * Returns bill name settings with the price row named by DISPATCH_PRICE_ID; the outer join
     * keeps names without a price.
     */
    public XMLData findDataListByBillLength(String chrid) throws Exception {
        XMLData data = null;
        try{
            String sqlp ="select a.canusemonths,a.strict,a.packnum,a.bill_length,a.end_date, b.chr_id,b.measure,b.muls,b.price "+
            " from untax_billname a, untax_billprice b where a.DISPATCH_PRICE_ID = b.chr_id (+) "+
            " and  a.chr_id ='"+ quoteLiteral(chrid)+"'";
            // An empty result makes get(0) throw, and that exception is rethrown.
            data = (XMLData)dao.findBySql(sqlp).get(0);
            return data;
        }catch(Exception err){
            throw err;
        }
    }

    /**
     * Returns the helper's answer about the range within non-deleted in-store rows of this bill
     * type.
     */
    public boolean verdictcheckAreaIsUsed(String billType_id, String bill_bgn, String bill_end) throws Exception{
        try{
            if(!BS_BillPubManage_BO.verdictBillRefrain(bill_bgn, bill_end,"untax_billinstore_list"," and untax_billname_id = '"+billType_id+"' and is_deleted=0 ",this.dao)){
                return false;
            }
        }catch(Exception err){
            throw err;
        }
        return true;
    }

    /**
     * Returns non-deleted details of a bill type, or null if the query fails, since the error is
     * only printed.
     */
    public List findDataListByBillType(String chrid) {
        List data = null;
        try{
            String sqlp ="select * from UNTAX_BILLDISPATCH_LIST where UNTAX_BILLNAME_ID ='"+ quoteLiteral(chrid)+"' and is_deleted=0";
            data = dao.findBySql(sqlp);
        }catch(Exception err){
            err.printStackTrace();
        }
        return data;
    }

    /**
     * Maps each workflow status code to its task count for this user, role and module.
     */
    public XMLData getTask(String module_id) throws Exception {	XMLData data = new XMLData();
    List rs = null;

    try {
        rs = ((IWorkFlowNew)SessionUtil.getServerBean("sys.workFlowService")).getModuleAllTasksStatInfo(SessionUtil.getUserInfoContext().getUserID(), SessionUtil.getUserInfoContext().getRoleID(), module_id);

        // The null check inside the loop condition lets an empty or null result yield an empty
        // map.
        for (int i = 0; rs != null && i < rs.size(); i++) {
            FWFLogDTO dto = (FWFLogDTO)rs.get(i);
            data.put(dto.getStatus_code(), dto.getNum());
        }
    } catch (Exception e) {	 Log.error(e.getMessage());
    throw e;
    }

    return data;
}

    /**
     * Runs one workflow batch action over all given headers, then records finished headers and
     * their detail ranges.
     */
    public void audit(List list, String moduleId, String type,String typeName, String tableName, String tableNameList)
            throws Exception{
        try {
            List dtoList = new ArrayList();
            // Each row's chr_id becomes one voucher DTO, so the workflow handles every row in one
            // call.
            if(list != null && list.size() > 0){
                for (int i = 0; i < list.size(); i++) {
                    FVoucherDTO dto = new FVoucherDTO();
                    XMLData data = (XMLData)list.get(i);
                    dto.setVou_id(data.get("chr_id").toString());
                    dtoList.add(dto);
                }
            }
            IWorkFlowNew workFlow = (IWorkFlowNew)SessionUtil.getServerBean("sys.workFlowService");
            // The per-row steps below come after this call, because isEnd must see the state this
            // call leaves.
            workFlow.doBatchAllProcessReturnObj(moduleId, SessionUtil.getUserInfoContext().getRoleID(), type, typeName, DateTimeUtils.getNowStrDate(), "", tableName, tableNameList, dtoList, false, false, false);
            //审核
            for (int i = 0; i < list.size(); i++) {
                XMLData data = (XMLData)list.get(i);
                // isend is first cleared, so a header that had ended but no longer does is not
                // left marked as ended.
                String endSql = "update "+tableNameList+" set isend=0 where CHR_ID ='"+data.get("chr_id").toString()+"'"+" and isend=1";
                this.dao.executeBySql(endSql);
                // Only headers whose workflow has ended get isend 1, their detail ranges inserted
                // as unused dispatch-area rows and then merged by joinBillArea using the editor's
                // region code.
                if (workFlow.isEnd(tableName.toUpperCase(), data.get("chr_id").toString())) {
                    String sql = "update "+tableNameList+" set isend=1 where CHR_ID ='"+data.get("chr_id").toString()+"'";
                    this.dao.executeBySql(sql);
                    String listSql = " select b.chr_id, b.untax_billname_id, b.bgn_bill_no, b.end_bill_no, c.billterm as canusedate from "
                            +" untax_billdispatch_list b,untax_billaccreditprint_detail c "
                            +" where b.is_deleted=0 "
                    +"and   b.bgn_bill_no between c.bgn_bill_no "
                            +" and c.end_bill_no and c.is_deleted=0   " +
                            " and   b.untax_billname_id = c.billtype_id "
                            +" and   b.main_id='"+data.get("chr_id").toString()+"' and b.is_deleted=0";
                    List mxData = this.dao.findBySql(listSql);
                    for (int j = 0; j < mxData.size(); j++) {
                        XMLData mxxm = (XMLData)mxData.get(j);
                        // The region code comes from the header's editor_id, the same lookup the
                        // save path uses.
                        String insql = "insert into UNTAX_BILLDISPATCH_AREA (CHR_ID,RG_CODE,BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO,MAIN_ID,IS_USED,IS_DELETED,CANUSEDATE) values ('"
                                +UUIDRandom.generate()+"',"
                                +"'"+getRgCodeByGuid(data.get("editor_id").toString())+"',"
                                +"'"+mxxm.get("untax_billname_id").toString()+"',"
                                +"'"+mxxm.get("bgn_bill_no").toString()+"',"
                                +"'"+mxxm.get("end_bill_no").toString()+"',"
                                +"'"+data.get("chr_id").toString()+"',"
                                +"0,"
                                +"0,"
                                +"'"+mxxm.get("canusedate").toString()+"')";
                        this.dao.executeBySql(insql);
                    }
                    //操作可用区域
                    UnTaxBillAreaVerdict.joinBillArea("untax_billdispatch_area", this.dao.findBySql(listSql), this.dao,getRgCodeByGuid(data.get("editor_id").toString()), null, null);
                }
            }
        } catch (Exception e) {
            // Every failure is wrapped in a new exception with a fixed message; the cause is kept.
            throw new Exception("数据不能操作!", e);
        }
    }

    /**
     * Checks a range against other non-deleted details of the same bill type, leaving out the
     * header chrid's own details so an edit does not clash with itself.
     */
    public boolean verdictAreaIsUsed(String bgn, String end, String chrid, String billType) throws Exception {
        try{
            String whereSql = " and chr_id  not in ("
                    +" select chr_id from UNTAX_BILLDISPATCH_LIST where main_id='"+chrid+"')"
                    +"  and UNTAX_BILLNAME_ID ='"+billType+"'  and is_deleted=0 ";

            return BS_BillPubManage_BO.verdictBillRefrain(bgn, end,"UNTAX_BILLDISPATCH_LIST ", whereSql,this.dao);
        }catch(Exception err){
            err.printStackTrace();
            throw err;
        }
    }

    /**
     * Returns the chr_code of the ele_region row whose chr_id is guid, or an empty string when
     * none matches or the query fails.
     */
    public String getRgCodeByGuid(String guid){
        String str_rgcode = "";
        try{
            String sql = "select * from ele_region where chr_id ='"+quoteLiteral(guid)+"'";
            List list = this.dao.findBySql(sql);
            if(list == null || list.size() <= 0)
                return str_rgcode;
            // Only the first row is read; the break ends the loop after one pass.
            for (int i = 0; i < list.size(); i++) {
                XMLData xmldata_sel = (XMLData)list.get(i);
                str_rgcode = xmldata_sel.get("chr_code").toString();
                break;
            }
        }catch(Exception err){
            err.printStackTrace();
        }
        return str_rgcode;
    }
    /**
     * Like getAllAreaInfoAll but filtered by region; rg_code is a region id here and is turned
     * into its code first.
     */
    public List getAllAreaInfo(String rg_code,String billType_id,String tableName,String bgn,String end,String canusedate) throws Exception{
        List list_allAreaInfo = null;
        try{
            list_allAreaInfo = UnTaxBillAreaVerdict.getAllAreaInfo(this.getRgCodeByGuid(rg_code), billType_id, tableName, bgn, end, null, canusedate,this.dao);
        }catch(Exception err)
        {
            throw err;
        }
        return list_allAreaInfo;
    }
    /**
     * Doubles single quotes so a value can sit inside a quoted SQL literal, for example O'Neil
     * becomes O''Neil; null stays null.
     */
    private static String quoteLiteral(String value) {
        return value == null ? null : value.replaceAll("'", "''");
    }

    /**
     * Turns a bean's readable properties into an XMLData whose keys are lower-cased names;
     * describe also yields the "class" property.
     */
    private XMLData convertPOJOToMap(Object bgd) {
        XMLData xmlData = new XMLData();
        try{
            Map map = PropertyUtils.describe(bgd);
            if(!map.isEmpty() && map.size() >0) {
                Iterator it = map.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    // Lower-casing makes a property such as billSerialNo the key billserialno that
                    // saveorUpdateKindData fills.
                    xmlData.put(entry.getKey().toString().toLowerCase(), entry.getValue());
                }
            }
        }
        catch(Exception e){
            // On failure the error is printed and the map returned may be empty or partly filled.
            e.printStackTrace();
        }
        return xmlData;
    }
    /**
     * Returns the price, measure and muls of one price row, or null when none is found or the
     * query fails.
     */
    public XMLData findDataListByPrice(String chrid)
    {
        XMLData data = null;
        try
        {
            String sqlp =  "select price as price,measure,muls  from UNTAX_BILLPRICE where chr_id ='"+ quoteLiteral(chrid)+"'";

            data = (XMLData)dao.findBySql(sqlp).get(0);
        }catch(Exception err){
            err.printStackTrace();
        }
        return data;
    }

    /**
     * Checks whether bgn to end fits the unused, non-deleted ranges of this bill type and
     * canusedate, merged with the ranges in temp; any error gives false.
     */
    public boolean judgeAreaInfo(String rg_code, String billType_id, String tableName, String bgn, String end,List temp, String canusedate) throws Exception{
        try{
            // rg_code is not used in this query, so ranges of every region are loaded.
            String sql = "select billtype_id, bgn_bill_no,end_bill_no,rg_code,canusedate from "+tableName
                    +" where billtype_id = '"+billType_id+"'  and is_used=0 and is_deleted=0"
                    +" and canusedate = '"+canusedate+"' ";
            List one = this.dao.findBySql(sql);
            one = Util.XMLDataKeyToOtherKey(one, "untax_billname_id","billtype_id");
            // Renaming keys on both lists lets unieInterzone merge the table rows and the temp
            // rows as one shape; reassigning temp does not change the caller's list.
            temp = Util.XMLDataKeyToOtherKey(temp, "untax_billname_id","billtype_id");
            one = Util.unieInterzone(one,temp);
            return Util.judgeTwoAreaSamenessByArea(one, bgn, end);
        }catch(Exception err){
            err.printStackTrace();
        }
        return false;
    }

    public GeneralDAO getDao() {
        return dao;
    }

    public void setDao(GeneralDAO dao) {
        this.dao = dao;
    }
    //根据摘要表的ID查询印刷厂标识
    public String findPrinteryById(String chr_id) throws Exception
    {
        // Returns the printery_id of the first detail row of header chr_id, or an empty string
        // when the header has no details.
        XMLData xmlDb = null;
        try
        {
            String sSql = "select printery_id from untax_billdispatch_list where main_id='"+quoteLiteral(chr_id)+"'";
            List rows = this.dao.findBySql(sSql);
            if (rows != null && rows.size() > 0)
                xmlDb = (XMLData)rows.get(0);
        }
        catch(Exception e)
        {
            throw e;
        }
        if ((xmlDb != null) && (xmlDb.size() > 0))
        {
            return xmlDb.get("printery_id").toString();
        }
        return "";
    }
}
