/*
 * Handles void/loss applications for bill-number ranges: a header row in UNTAX_0_BILLINLOSSAPPLY
 * and detail rows in UNTAX_0_BILLINLOSSAPPLY_detail, each holding a bill type and a begin/end
 * number. Saving builds the header from the mapping POJO's properties, runs the workflow action to
 * get RCID and ISEND, stores the header, then stores each detail row and rewrites the matching
 * range records in untax_billinstore_area and, for strict "0" bill types, untax_billreceive_area.
 * Audit, recall and back calls move the same workflow record and copy its ISEND into the header; a
 * final audit closes each detail range through the UnTax.BillInterface_Service bean. Queries build
 * SQL text and run it through the injected GeneralDAO, which must be set through setDao before any
 * other call. The current user's region comes from rg_user through getRgcodeByUserID and scopes
 * every range lookup and range return.
 */
package com.milatec.untax.billoffsidemanage.bs;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.billoffsidemanage.ibs.IBS_BillInLossApply;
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

import mappingfiles.untax.UntaxBillinlossapply;
import mappingfiles.untax.UntaxBillinlossapplyDetail;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 作废票申请
 */
@SuppressWarnings("ALL")
public class BS_BillInLossApply_BO implements IBS_BillInLossApply{
    /**
     * Shared by every method; it stays null until setDao runs, and all queries dereference it.
     */
    private GeneralDAO dao                                       = null;
    /**
     * Written only when saveorUpdateKindData runs with method "add"; QryMaxID declares a local
     * variable of the same name and does not touch this field.
     */
    private String order_num                                     = null;
    /**
     * Stored under the table_name key of the header map passed to dao.saveorUpdate.
     */
    private static final String UNTAX_BILLINLOSSAPPLY_CLASS    = "mappingfiles.untax.UntaxBillinlossapply";
    /**
     * Stored under the table_name key of each detail map passed to dao.saveorUpdate.
     */
    private static final String UNTAX_BILLINLOSSAPPLYDETAIL_CLASS= "mappingfiles.untax.UntaxBillinlossapplyDetail";
    public BS_BillInLossApply_BO() {
        super();
    }
    public GeneralDAO getDao() {
        return dao;
    }

    /**
     * Must be called before any other method, because each of them queries through dao.
     */
    public void setDao(GeneralDAO dao) {
        this.dao = dao;
    }
    /**
     * 业务表和流程表更新，插入数据
     * @param retData
     * @param method
     * @param list
     * @param ListDelRow
     * @param tempList
     * @return
     * @throws Exception
     */
    public boolean saveorUpdateKindData(XMLData retData
            ,String method
            ,List    list
            ,List    ListDelRow
            ,List tempList) throws Exception {
        // method is "add", "mod" or "del". list holds detail rows to save, ListDelRow holds detail
        // rows to remove, and tempList holds ranges to hand back to the range tables first. Any
        // exception is printed and rethrown, so a failure midway leaves the steps already run in
        // place.
        try {
            XMLData billData = new XMLData();
            UntaxBillinlossapply untaxBillinlossapply = new UntaxBillinlossapply();
            // Starting from the described POJO gives the map one lower-cased key per bean
            // property, so the columns not set below still appear with the POJO's default values.
            billData = convertPOJOToMap(untaxBillinlossapply);
            // A new header id is used only for add; mod and del reuse retData's guid, so those
            // calls update the existing header row.
            String guid = UUIDRandom.generate();
            if (method.equals("mod")||method.equals("del")){
                guid = (String) retData.get("guid");
            }
            billData.put("table_name",UNTAX_BILLINLOSSAPPLY_CLASS);
            billData.put("setyear",SessionUtil.getUserInfoContext().getSetYear());
            billData.put("chrid",guid);
            // On mod these creation values are replaced by the stored ones, so an edit keeps the
            // original creator and creation time.
            billData.put("createdate",DateTimeUtils.getNowStrTime());
            billData.put("createUser",SessionUtil.getUserInfoContext().getUserID());
            if (method.equals("mod")){
                List lstOld = dao.findBySql("select create_date,create_user from UNTAX_0_BILLINLOSSAPPLY where chr_id=?", new Object[]{guid});
                if (lstOld != null && lstOld.size() > 0){
                    XMLData oldData = (XMLData) lstOld.get(0);
                    billData.put("createdate", oldData.get("create_date"));
                    billData.put("createUser", oldData.get("create_user"));
                }
            }
            billData.put("latestopdate",DateTimeUtils.getNowStrTime());
            billData.put("rgcode",SessionUtil.getUserInfoContext().getCurrRegion());
            billData.put("isdeleted","0");
            billData.put("latestopuser",SessionUtil.getUserInfoContext().getUserID());
            //单条单号
            billData.put("billserialno"    , retData.get("billserial_no"));
            //经办单位
            billData.put("enid"    , retData.get("en_id"));
            //单据备注
            billData.put("remark"    , retData.get("remark"));
            //单据顺序号
            billData.put("ordernum"    , retData.get("order_num"));
            // For add, the order number from retData is replaced by max(order_num)+1; on an empty
            // table that gives 1, and after 41 it gives 42.
            if(method.equals("add")){
                order_num = QryMaxID();
                billData.put("ordernum",order_num);
            }
            //工作流
            String RCID=null;
            // Only add (INPUT) and mod (EDIT) call the workflow; for del, xmlRtn stays an empty
            // XMLData, so rcid and isend are saved as null.
            String sIsEnd=null;
            XMLData xmlRtn=new XMLData();
            if(method.equals("add")){
                xmlRtn=UnTaxWorkFlow.DoWorkFlowSimply(retData.get("ModuleID").toString(), "INPUT", "UNTAX_0_BILLINLOSSAPPLY", guid, null,"新增");
            }
            else if(method.equals("mod")){
                xmlRtn=UnTaxWorkFlow.DoWorkFlowSimply(retData.get("ModuleID").toString(), "EDIT", "UNTAX_0_BILLINLOSSAPPLY", guid, null,"修改");
            }
            RCID=(String)xmlRtn.get("RCID");
            sIsEnd=(String)xmlRtn.get("ISEND");
            billData.put("rcid",RCID);
            billData.put("isend",sIsEnd);
            // The header is saved before the details, and each detail row takes this guid as
            // mainid.
            dao.saveorUpdate(billData);
          //区段内环投
            if("0".equals(Util.getUntaxReceiveParm())){
                gobackDataUpriver(Util.XMLDataKeyToOtherKey(tempList ,"billtype_id" ,
                    "untax_billname_id" ),"untax_billinstore_area");
                gobackDataUpriver(Util.XMLDataKeyToOtherKey(tempList ,"billtype_id" ,
                    "untax_billname_id" ),"untax_billreceive_area");
            }

            //明细更新
            for (int i=0;i<list.size();i++){
                // Each row must carry untax_billname_id, bgn_bill_no and end_bill_no, because
                // toString() is called on them below and a missing value throws
                // NullPointerException.
                XMLData pData = new   XMLData();
                UntaxBillinlossapplyDetail untaxBillinlossapplyDetail= new UntaxBillinlossapplyDetail();
                pData = convertPOJOToMap(untaxBillinlossapplyDetail);
                XMLData lData =(XMLData) list.get(i);
                // A row with a non-empty chr_id keeps that id, so saving it targets the existing
                // detail record; any other row gets a fresh UUID.
                String guid_list = UUIDRandom.generate();
                if (lData.get("chr_id")!=null && !lData.get("chr_id").toString().equals("")){
                    guid_list = lData.get("chr_id").toString();
                }
                pData.put("chrid",guid_list);
                pData.put("mainid",guid);
                pData.put("table_name",UNTAX_BILLINLOSSAPPLYDETAIL_CLASS);
                pData.put("isdeleted","0");
                // Empty UI values become "0" for the numeric columns and "" for the text columns.
                pData.put("bgnbillno", Util.UIValueToDBValue(lData.get("bgn_bill_no"),"0"));
                pData.put("endbillno", Util.UIValueToDBValue(lData.get("end_bill_no"),"0"));
                pData.put("untaxbillnameid", Util.UIValueToDBValue(lData.get("untax_billname_id"),""));
                pData.put("storenum", Util.UIValueToDBValue(lData.get("store_num"),"0"));
                pData.put("remark", Util.UIValueToDBValue(lData.get("remark"),""));
                dao.saveorUpdate(pData);
                //发票状态的变更
                List fList=null;
                // A strict value of "0" processes both range tables with an empty canusedate. Any
                // other value, including "" for an unknown or deleted bill type, processes only
                // the store table and passes the row's canusedate.
                if("0".equals(findBillStrictById(lData.get("untax_billname_id").toString()))){
                    //地区判断
                    fList=getAllAreaInfo("", lData.get("untax_billname_id").toString(), "untax_billinstore_area",
                            lData.get("bgn_bill_no").toString(), lData.get("end_bill_no").toString(), "");
                    //经确认不在本部门内的，
                    List tList=(List) fList.get(1);

                    for(int j=0;j<tList.size();j++){
                        XMLData tData=(XMLData) tList.get(j);
                        String t_sql_update="update untax_billinstore_area set IS_DELETED=1 " +
                            "where chr_id='"+tData.get("chr_id").toString()+"' " ;
                        String t_sql_insert="insert into untax_billinstore_area(chr_id,RG_CODE," +
                            "BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO," +
                            "MAIN_ID,IS_USED,IS_DELETED,canusedate) values ( '"+ UUIDRandom.generate()+"' ," +
                            " '"+tData.get("rg_code").toString()+"'," +
                            " '"+tData.get("untax_billname_id").toString()+"'," +
                            " '"+tData.get("bgn").toString()+"'," +
                            " '"+tData.get("end").toString()+"'," +
                            " 'main_id'," +
                            " 1,0," +
                            " '"+Util.UIValueToDBValue(tData.get("canusedate"),"2099-12-31")+"')";
                        // The update runs before the insert, so the old record is marked deleted
                        // before its used copy is added.
                        dao.executeBySql(t_sql_update);
                        dao.executeBySql(t_sql_insert);
                    }//开户单位不在当前单位中的添加
                    // Index 2 holds ranges for which no record exists yet; they are inserted as
                    // unused (IS_USED=0) and not deleted.
                    List wList=(List) fList.get(2);
                    for(int j=0;j<wList.size();j++){
                        XMLData wData=(XMLData) wList.get(j);
                        String w_sql_insert="insert into untax_billinstore_area(chr_id,RG_CODE," +
                            "BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO," +
                            "MAIN_ID,IS_USED,IS_DELETED,canusedate) values ( '"+ UUIDRandom.generate()+"', " +
                            " '"+wData.get("rg_code").toString()+"'," +
                            " '"+wData.get("untax_billname_id").toString()+"'," +
                            " '"+wData.get("bgn").toString()+"'," +
                            " '"+wData.get("end").toString()+"'," +
                            " 'main_id'," +
                            " 0,0," +
                            " '"+Util.UIValueToDBValue(wData.get("canusedate"),"2099-12-31")+"')";
                        dao.executeBySql(w_sql_insert);
                    }

                    //区段处理
                    fList=getAllAreaInfo("", lData.get("untax_billname_id").toString(), "untax_billreceive_area",
                            lData.get("bgn_bill_no").toString(), lData.get("end_bill_no").toString(), "");
                    // The receive table repeats the same two passes and also copies user_id. That
                    // value is concatenated without toString(), so a missing user_id is written as
                    // the text null instead of raising an exception.
                    tList=(List) fList.get(1);

                    for(int j=0;j<tList.size();j++){
                        XMLData tData=(XMLData) tList.get(j);
                        String t_sql_update="update untax_billreceive_area set IS_DELETED=1 " +
                            "where chr_id='"+tData.get("chr_id").toString()+"' " ;
                        String t_sql_insert="insert into untax_billreceive_area(chr_id,RG_CODE," +
                            "BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO," +
                            "MAIN_ID,IS_USED,IS_DELETED,user_id,canusedate) values ( '"+ UUIDRandom.generate()+"' ," +
                            " '"+tData.get("rg_code").toString()+"'," +
                            " '"+tData.get("untax_billname_id").toString()+"'," +
                            " '"+tData.get("bgn").toString()+"'," +
                            " '"+tData.get("end").toString()+"'," +
                            " 'main_id'," +
                            " 1,0," +
                            "'"+tData.get("user_id")+"',"+
                            " '"+Util.UIValueToDBValue(tData.get("canusedate"),"2099-12-31")+"')";
                        dao.executeBySql(t_sql_update);
                        dao.executeBySql(t_sql_insert);
                    }//开户单位不在当前单位中的添加
                    wList=(List) fList.get(2);
                    for(int j=0;j<wList.size();j++){
                        XMLData wData=(XMLData) wList.get(j);
                        String w_sql_insert="insert into untax_billreceive_area(chr_id,RG_CODE," +
                            "BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO," +
                            "MAIN_ID,IS_USED,IS_DELETED,user_id,canusedate) values ( '"+ UUIDRandom.generate()+"', " +
                            " '"+wData.get("rg_code").toString()+"'," +
                            " '"+wData.get("untax_billname_id").toString()+"'," +
                            " '"+wData.get("bgn").toString()+"'," +
                            " '"+wData.get("end").toString()+"'," +
                            " 'main_id'," +
                            " 0,0," +
                            "'"+wData.get("user_id")+"',"+
                            " '"+Util.UIValueToDBValue(wData.get("canusedate"),"2099-12-31")+"')";
                        dao.executeBySql(w_sql_insert);
                    }



                }else{
                    // Here canusedate comes from the detail row, with an empty default, and is
                    // passed into the range lookup; the receive table is left untouched.
                    fList=getAllAreaInfo("", lData.get("untax_billname_id").toString(), "untax_billinstore_area",
                            lData.get("bgn_bill_no").toString(), lData.get("end_bill_no").toString(), Util.UIValueToDBValue(lData.get("canusedate"), ""));
                    //经确认不在本部门内的，
                    List tList=(List) fList.get(1);
                    for(int j=0;j<tList.size();j++){
                        XMLData tData=(XMLData) tList.get(j);
                        String t_sql_update="update untax_billinstore_area set IS_DELETED=1 " +
                            "where chr_id='"+tData.get("chr_id").toString()+"' " ;
                        String t_sql_insert="insert into untax_billinstore_area(chr_id,RG_CODE," +
                            "BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO," +
                            "MAIN_ID,IS_USED,IS_DELETED,canusedate) values ( '"+ UUIDRandom.generate()+"' ," +
                            " '"+tData.get("rg_code").toString()+"'," +
                            " '"+tData.get("untax_billname_id").toString()+"'," +
                            " '"+tData.get("bgn").toString()+"'," +
                            " '"+tData.get("end").toString()+"'," +
                            " 'main_id'," +
                            " 1,0," +
                            " '"+Util.UIValueToDBValue(tData.get("canusedate"),"2099-12-31")+"')";
                        dao.executeBySql(t_sql_update);
                        dao.executeBySql(t_sql_insert);
                    }//开户单位不在当前单位中的添加
                    List wList=(List) fList.get(2);
                    for(int j=0;j<wList.size();j++){
                        XMLData wData=(XMLData) wList.get(j);

                        String w_sql_insert="insert into untax_billinstore_area(chr_id,RG_CODE," +
                            "BILLTYPE_ID,BGN_BILL_NO,END_BILL_NO," +
                            "MAIN_ID,IS_USED,IS_DELETED,canusedate) values ( '"+ UUIDRandom.generate()+"', " +
                            " '"+wData.get("rg_code").toString()+"'," +
                            " '"+wData.get("untax_billname_id").toString()+"'," +
                            " '"+wData.get("bgn").toString()+"'," +
                            " '"+wData.get("end").toString()+"'," +
                            " 'main_id'," +
                            " 0,0," +
                            " '"+Util.UIValueToDBValue(wData.get("canusedate"),"2099-12-31")+"')";
                        dao.executeBySql(w_sql_insert);
                    }
                }
            }
            //明细删除
            for (int i=0;i<ListDelRow.size() ;i++ ){
                // Rows without a chr_id are skipped, since they were never stored; the others are
                // removed with a hard delete, not by setting is_deleted.
                XMLData lData =(XMLData) ListDelRow.get(i);
                if (lData.get("chr_id")!=null && !lData.get("chr_id").toString().equals("")){
                    String sChr_id = lData.get("chr_id").toString();
                    String sql =" delete from UNTAX_0_BILLINLOSSAPPLY_detail a where a.chr_id='"+sChr_id+"' ";
                    dao.executeBySql(sql);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
    /**
     * 区段还投
     * @param reponseList
     * @param tableName
     */
    public void gobackDataUpriver(List reponseList,String tableName){
        // Wraps checked exceptions in RuntimeException, so saveorUpdateKindData and deleteByName
        // see a failure here as an unchecked error that still stops them.
        try{
            UnTaxBillAreaVerdict.joinBillArea(tableName, reponseList,dao, getRgcodeByUserID(), null, null);
        }catch (Exception err){
            err.printStackTrace();
            throw new RuntimeException(err);
        }
    }
    /**
     * 本地环投
     * @param tableName
     * @param reponseList
     * @return
     * @throws Exception
     */
    public boolean gobackDataThis(String tableName , List reponseList)throws Exception{
        try{
            // Each row's range goes back through BS_BillPubManage_BO.gobackData using the current
            // user's region, which is looked up again on every row. The first failure stops the
            // loop and returns false, and the rows already returned stay returned.
            for(int i=0;i<reponseList.size();i++){
                XMLData xmlData=(XMLData)reponseList.get(i);
                String billType_id=Util.UIValueToDBValue(xmlData.get("untax_billname_id"),"");
                String bgn=Util.UIValueToDBValue(xmlData.get("bgn_bill_no"),"");
                String end=Util.UIValueToDBValue(xmlData.get("end_bill_no"),"");
                String main_id=Util.UIValueToDBValue(xmlData.get("chr_id"),"");
              String canusedate=Util.UIValueToDBValue(xmlData.get("canusedate"),"");
                BS_BillPubManage_BO.gobackData(getRgcodeByUserID(), billType_id, tableName,
                    bgn, end, main_id, null, canusedate, dao ) ;
            }
            return true;
        }catch (Exception err){
            err.printStackTrace();
            return false;
        }
    }
    /**
     * 查询数据
     * @param xmlWhere
     * @return
     */
    public  List findDataByName (XMLData xmlWhere)throws Exception  {
        // pageIndex defaults to 1, and 0 is also treated as 1. pageRows defaults to 0, and with 0
        // rows the window id>0 and id<=0 returns no rows while the count still runs.
        List  data = null;
        int pageIndex = 1;
        int pageRows  = 0;
        String ModuleID=null;
        String sStatus=null;
        String sEn_id="";
        String sBgnDate="";
        String sEndDate="";
        if (xmlWhere.get("pageIndex")!=null){
            pageIndex = Integer.parseInt(xmlWhere.get("pageIndex").toString());
        }
        if (xmlWhere.get("pageRows")!=null){
            pageRows  = Integer.parseInt(xmlWhere.get("pageRows").toString());
        }
        if (xmlWhere.get("ModuleID")!=null){
            ModuleID=xmlWhere.get("ModuleID").toString();
        }
        if (xmlWhere.get("Status")!=null){
            sStatus=xmlWhere.get("Status").toString();
        }
        // Status "000" stands for the whole set of listed status codes, which is passed on to the
        // workflow filter.
        if("000".equals(sStatus)){
            sStatus="001|002|003|004|101|102|103";
        }
        if (pageIndex==0){
            pageIndex = 1;
        }
        //工作流判断
        String sWorkWhere=UnTaxWorkFlow.getSqlWhere(ModuleID, sStatus, "UNTAX_0_BILLINLOSSAPPLY", "CHR_ID", "p");
        // The join with sys_user adds create_username as user code and name joined by a space; a
        // header whose create_user has no sys_user row is left out.
        String sql_p   = " select a.*,b.USER_CODE||' '||b.USER_NAME create_username " +
                " from UNTAX_0_BILLINLOSSAPPLY a,sys_user b where IS_DELETED =0  and a.create_user=b.USER_ID" ;
        //日期
        if(xmlWhere.get("bgndate")!=null && xmlWhere.get("enddate")!=null){
            // The date filter applies only when both bounds are given, and it compares the first
            // 10 characters of CREATE_DATE inclusively against them as text.
            sBgnDate=xmlWhere.get("bgndate").toString() ;
            sEndDate=xmlWhere.get("enddate").toString();
            sql_p += " and substr(A.CREATE_DATE,1,10) between '"+sBgnDate+"' and '"+sEndDate+"' ";
        }
        sql_p += Util.UIValueToDBValue(xmlWhere.get("mainsql"),"");
        sql_p +=" order by   billserial_no  desc, create_date desc ";
        // rownum is assigned inside the sorted subquery after the workflow condition filters rows,
        // so ids count only the visible rows in billserial_no order. For example, pageIndex 3 with
        // pageRows 20 keeps id 41 to 60.
        String sql_r  = "select rownum id,p.* from (" + sql_p + " ) p where 1=1 " + sWorkWhere + " ";
        String sql    = "select q.* from (" + sql_r + " ) q" +
                " where q.id>" +(pageIndex-1)*pageRows +" and q.id<=" +pageIndex*pageRows +" ";

        // The count uses the same base query and workflow condition as the page, so the total
        // matches what paging walks through.
        String countSql = "select count(*) from (" + sql_p + " ) p where 1=1 " + sWorkWhere + " " ;
        data=getUntax(sql,countSql);
        return data;
    }
    /**
     * 删除数据
     * @param retData
     * @return
     * @throws Exception
     */
    public  boolean deleteByName (XMLData retData)throws Exception  {
        // The order is workflow DELETE, then returning each detail range to both range tables,
        // then hard-deleting the details, then the header. A failure stops the steps that follow
        // and is rethrown.
        try {
            //删除工作流
            UnTaxWorkFlow.DoWorkFlowSimply(retData.get("ModuleID").toString(), "DELETE", "UNTAX_0_BILLINLOSSAPPLY", retData.get("chr_id").toString(), null, "删除");
            //工作流删除完成
            String sql = null;
            //删除作废票申请明细表
            //环投
            sql="select * from UNTAX_0_BILLINLOSSAPPLY_detail where main_id='"+retData.get("chr_id").toString()+"'";
            // The detail rows must be read before their delete below, because the range return
            // needs their bill types and numbers.
            List mxList=dao.findBySql(sql);
            gobackDataUpriver(Util.XMLDataKeyToOtherKey(mxList ,"untax_billtype_id" ,
            "untax_billname_id" ),"untax_billinstore_area");
            gobackDataUpriver(Util.XMLDataKeyToOtherKey(mxList ,"untax_billtype_id" ,
            "untax_billname_id" ),"untax_billreceive_area");

            sql = " delete UNTAX_0_BILLINLOSSAPPLY_detail where main_id='"+ retData.get("chr_id").toString()+"' ";
            dao.executeBySql(sql);
            //删除作废票实体
            sql = " delete UNTAX_0_BILLINLOSSAPPLY where chr_id='"+ retData.get("chr_id").toString()+"'";
            dao.executeBySql(sql);

        } catch (Exception err ){
            err.printStackTrace();
            throw err;
        }
        return true;
    }
    /**
     * 判断单据在主表的状态
     * @param chrid
     * @return
     * @throws Exception
     */
    public  boolean findDataById (String chrid)throws Exception  {
        // Matches the argument against CHR_CODE, not chr_id, among non-deleted headers. Any error
        // returns false, the same as no match.
        try{
            String sql = "select CHR_CODE from UNTAX_0_BILLINLOSSAPPLY where CHR_CODE ='"+chrid+"' and is_deleted=0";
            List data = dao.findBySql(sql);
            if (data != null && data.size()>0){
                return true;
            }
            return false;
        }catch (Exception err ){
            err.printStackTrace();
            return false;
        }
    }
    /** 查询明细数据
     *
     * @param chrid
     * @return
     * @throws Exception
     */
    public  List findDataListByName (String chrid)throws Exception  {
        List data = null;
        try{
            // The first query joins the accredit print details to get billterm as canusedate,
            // matching on the same bill type and on a start number inside the print range. A
            // detail row with no such match is dropped from this result.
            String sql = " select A.CHR_ID, A.MAIN_ID ,A.UNTAX_BILLname_ID,B.chr_code||' '||B.chr_name as untax_billname,A.BGN_BILL_NO,A.END_BILL_NO,A.STORE_NUM,A.REMARK,B.bill_length ,B.strict,C.rg_code,C.en_id " +
                    ",D.billterm as canusedate " +
                    "  from UNTAX_0_BILLINLOSSAPPLY_detail A ,UNTAX_BILLNAME B,UNTAX_0_BILLINLOSSAPPLY C," +
                    "untax_billaccreditprint_detail D" +
                    " where A.MAIN_ID='"+chrid+"' and  A.is_deleted=0 " +
                    " and A.UNTAX_BILLname_ID = B.CHR_ID " +
                    " and A.main_id = c.chr_id " +
                    " and A.bgn_bill_no between d.bgn_bill_no and d.end_bill_no and d.is_deleted=0  " +
                    " and A.untax_billname_id = d.billtype_id --and d.is_finance=0";
            data = dao.findBySql(sql);
            // The fallback runs only when the first query returns nothing, and its rows lack
            // untax_billname and canusedate. Errors are printed, and the method then returns null
            // or whatever was read before the error.
            if (data == null || data.size()==0){
                sql = " select A.CHR_ID, A.MAIN_ID ,A.UNTAX_BILLname_ID,A.BGN_BILL_NO,A.END_BILL_NO,A.STORE_NUM,A.REMARK,B.bill_length ,B.strict,C.rg_code,C.en_id " +
                        "  from UNTAX_0_BILLINLOSSAPPLY_detail A ,UNTAX_BILLNAME B,UNTAX_0_BILLINLOSSAPPLY C " +
                        " where A.MAIN_ID='"+chrid+"' and  A.is_deleted=0 " +
                        " and A.UNTAX_BILLname_ID = B.CHR_ID " +
                         " and A.main_id = c.chr_id ";
                data = dao.findBySql(sql);
            }
        }catch (Exception err ){
            err.printStackTrace();
        }
        return data;
    }

    /**
     * 实体转换为Map
     * @param bgd
     * @return
     */
    private XMLData convertPOJOToMap(Object bgd){
        XMLData xmlData = new XMLData();
        try {
            // Every readable bean property becomes an entry with a lower-cased key. If describe
            // fails, the error is printed and an empty XMLData is returned.
            Map map =  PropertyUtils.describe(bgd);
            if (!map.isEmpty()&&map.size()>0){
                Iterator it = map.entrySet().iterator();
                while (it.hasNext()){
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
     * 执行传入的sql语句
     * @param sql
     * @return
     */
    public List getUntax(String sql,String countSql) throws Exception{
        List data = new ArrayList();
        List rs     = null;
        List count=null;
        int totalCount = 0;
        try {
            rs  = dao.findBySql(sql);
            // Without a countSql the total stays 0. The count row is read under the key count(*),
            // so the DAO must return the column under that name.
            if(countSql!=null&&!countSql.equalsIgnoreCase("")){
            	count = dao.findBySql(countSql); // 统计获取总记录数
                totalCount =Integer.valueOf(((HashMap)count.get(0)).get("count(*)").toString());
            }
            // Callers get a two-element list: index 0 is the total as a String, for example "57",
            // and index 1 is the page of rows.
            data.add(0,""+totalCount+"");// 返回的总记录数作为执行该方法后获得的集合中的第一个元素
            data.add(1,rs); // 返回一个sql查询后的集合
    	} catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return data;
    }
    /**
     * 返回下一个可用的ID
     * @return
     */
    public String QryMaxID() throws Exception{
        String order_num = null ;
         List rs = null;
        try {
            // nvl makes an empty table yield 1 instead of null.
            String sql ="select nvl(max(order_num),0)+1 order_num from UNTAX_0_BILLINLOSSAPPLY";
            rs = dao.findBySql(sql);
            order_num = ((HashMap)rs.get(0)).get("order_num").toString();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return order_num;
    }
    /**
     * 审核
     * @throws Exception
     */
    public void Audited(XMLData retData) throws Exception{
        // Runs the workflow NEXT step and copies the returned ISEND into the header's isEnd
        // column.
        XMLData xmlRtn=UnTaxWorkFlow.DoWorkFlowSimply(retData.get("ModuleID").toString(), "NEXT", "UNTAX_0_BILLINLOSSAPPLY", retData.get("chr_id").toString(), null,"审核");
        String sIsEnd=(String)xmlRtn.get("ISEND");
        String sSql_main = " update UNTAX_0_BILLINLOSSAPPLY set  isEnd='"+sIsEnd+"'" +
                " where chr_id ='"+retData.get("chr_id").toString()+"'";
        dao.executeBySql(sSql_main);
        // Joining the header ensures only details of an existing header are read; en_id is read
        // along with each range.
        String mxsql="select b.chr_id,b.untax_billname_id,b.bgn_bill_no,b.end_bill_no,a.en_id " +
                "from UNTAX_0_BILLINLOSSAPPLY_detail b,UNTAX_0_BILLINLOSSAPPLY a " +
                "where a.chr_id = b.main_id and main_id ='"+retData.get("chr_id").toString()+"' ";
        List mxList= dao.findBySql(mxsql);
        // Ranges are closed only when the workflow reports ISEND "1". The service bean is looked
        // up from the session for every detail row.
        if(sIsEnd.equals("1")&&mxList!=null){
            for(int i=0;i<mxList.size();i++){
                XMLData mxData=(XMLData)mxList.get(i);
                IBS_BillInterface billInterface = (IBS_BillInterface) SessionUtil.getServerBean("UnTax.BillInterface_Service");
                billInterface.ColseBillNumbersBySection(mxData.get("untax_billname_id").toString(),mxData.get("bgn_bill_no").toString(),mxData.get("end_bill_no").toString(), "inloss", null, null);
            }
        }
    }
    /**
     * 反审核
     * @param retData
     * @throws Exception
     */
    public void unAudited(XMLData retData)throws Exception {
        try{
        	// Runs the workflow RECALL step, then passes every detail range to cancelBillDataState
        	// with "inloss", whatever ISEND the recall returned.
        	String chr_id = (String) retData.get("chr_id");
            String MoudleID = (String) retData.get("ModuleID");
                XMLData xmlRtn=UnTaxWorkFlow.DoWorkFlowSimply(MoudleID, "RECALL", "UNTAX_0_BILLINLOSSAPPLY",chr_id , null,"退回");
                String sIsEnd=(String)xmlRtn.get("ISEND");
                String sSql_main = " update UNTAX_0_BILLINLOSSAPPLY set  isEnd='"+sIsEnd+"' where chr_id ='"+retData.get("chr_id").toString()+"'";
                dao.executeBySql(sSql_main);
                String sql_detail = "select b.chr_id,b.untax_billname_id,b.bgn_bill_no,b.end_bill_no  from UNTAX_0_BILLINLOSSAPPLY_detail b," +
                        "UNTAX_0_BILLINLOSSAPPLY a where a.chr_id = b.main_id and main_id = '"+retData.get("chr_id").toString()+"'";
                List inList = dao.findBySql(sql_detail);
                IBS_BillInterface billInterface = (IBS_BillInterface) SessionUtil.getServerBean("UnTax.BillInterface_Service");
        		billInterface.cancelBillDataState(inList, "inloss");
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }
}
    /**
     * 退回
     * @param retData
     * @throws Exception
     */
    public void Back(XMLData retData) throws Exception{
        // Only the workflow and the header's isEnd change here; bill number states are left as
        // they were.
        XMLData xmlRtn = UnTaxWorkFlow.DoWorkFlowSimply(retData.get("ModuleID").toString(), "BACK", "UNTAX_0_BILLINLOSSAPPLY", retData.get("chr_id").toString(), null, "退回");
        String sIsEnd=(String)xmlRtn.get("ISEND");
        String sSql_main = " update UNTAX_0_BILLINLOSSAPPLY set  isEnd='"+sIsEnd+"' where chr_id ='"+retData.get("chr_id").toString()+"'";
        dao.executeBySql(sSql_main);
    }
    /**
     * 根据单据打印属性查询该发票的长度
     * @param chrid
     * @return
     */
    public XMLData findDataListByBillLength (String chrid) {
        XMLData data = null;
        try{
            String sqlp = "select * from UNTAX_BILLNAME where chr_id ='"+chrid+"'";
            // Returns the full UNTAX_BILLNAME row. When no row matches, get(0) throws, the error
            // is printed, and null is returned.
            data =  (XMLData) dao.findBySql(sqlp).get(0);
        }catch (Exception err ){
            err.printStackTrace();
        }
        return data;
    }

    /**
     * 业务表和流程表关联查询
     * @param module_id
     * @return
     * @throws Exception
     */
    public XMLData getTask(String module_id) throws Exception{
        // Delegates to UnTaxWorkFlow with the module id.
        return	UnTaxWorkFlow.getTask(module_id);
    }
    //地区判断
    /**
     * 最新环投方法
     * @param rg_code 单位地区（未使用，按当前用户地区查询）
     * @param billType_id 票据类型
     * @param tableName 区段表与个人套用表
     * @param bgn 开始票号
     * @param end 结束票号
     * @param canusedate 可用日期
     * @return
     * @throws Exception
     */
    public List getAllAreaInfo(String rg_code  , String billType_id ,
            String tableName    , String bgn    , String end ,String canusedate ) throws Exception{
        List list_allAreaInfo = null;
        try{
            // The user's region replaces the rg_code argument. saveorUpdateKindData reads index 1
            // and index 2 of the returned list.
            list_allAreaInfo = UnTaxBillAreaVerdict.getAllAreaInfo( getRgcodeByUserID(),
                    billType_id ,tableName, bgn , end , null,  canusedate ,  dao     ) ;
        }catch (Exception err){
            err.printStackTrace();
            throw err;
        }
        return list_allAreaInfo ;
    }

    /**
     * 通过当前用户的UserID获取用户所属地区
     * @return
     * @throws Exception
     */
    public String getRgcodeByUserID() throws Exception{
        String str_rgcode = "";
        try{
            // Reads rg_user for the session user. The first row's rg_code1 is returned, and "" is
            // returned when there is no row.
            String str_userid = SessionUtil.getUserInfoContext().getUserID();
            String rgcode_sql = "select rg_code1 from rg_user where chr_id='"+str_userid+"'";
            List list_sel = dao.findBySql(rgcode_sql);
            if( (null == list_sel) || (0 >= list_sel.size()) ){
                return str_rgcode;
            }
            // The loop returns on its first pass, so only the first row is ever read.
            for (int i=0 ; i < list_sel.size() ; i++){
                XMLData xmldata_sel = (XMLData)list_sel.get(i);
                str_rgcode = xmldata_sel.get("rg_code1").toString();
                return str_rgcode;
            }
            return str_rgcode;
        } catch( RuntimeException e ){
            e.printStackTrace();
            return str_rgcode;
        }
    }
        /**
         * 判断区段是否在库存内
         */
        public boolean verdictAreaIsUsed(String bgn,String end,String chrid ,String billType )throws Exception{
            try{
                // Leaves out this application's own detail rows, so re-saving an edited
                // application does not clash with its own stored ranges. It also limits the check
                // to non-deleted rows of the same bill type.
                String whereSql =" and chr_id  not in " +
                        "  ( select chr_id from UNTAX_0_BILLINLOSSAPPLY_detail where main_id='"+chrid+"') " +
                        " and UNTAX_BILLNAME_ID ='"+billType+"'" +
                        "  and is_deleted=0";
                // The overlap decision itself is made by BS_BillPubManage_BO.verdictBillRefrain
                // against the remaining detail rows.
                return BS_BillPubManage_BO.verdictBillRefrain(bgn, end, "UNTAX_0_BILLINLOSSAPPLY_detail ", whereSql, dao) ;
            }catch (Exception err){
                err.printStackTrace();
                throw err;
            }
        }

        /**
         * 通过票据类型id获取明细list
         * @param chrid 票据类型id
         * @return List
         */
        public List findDataListByBillType(String chrid){
            List data = null;
            try{
                // Returns the non-deleted detail rows for one bill type. Errors are printed and
                // null is returned.
                String sqlp = "select * from UNTAX_0_BILLINLOSSAPPLY_detail where UNTAX_BILLName_ID ='"+chrid+"' and is_deleted=0";
                data =  dao.findBySql(sqlp);
            }catch (Exception err ){
                err.printStackTrace();
            }
            return data;
        }
        /**
         * 票据的状态已到达理想状态
         * @param billType_id
         * @param bill_bgn
         * @param bill_end
         * @param en_id
         * @param user_id
         * @return
         * @throws Exception
         */
        public boolean getBillTypeNumIsUsed(String billType_id,String bill_bgn,String bill_end,String en_id,String user_id)throws Exception{
                    try{
                        // Reads the unused, non-deleted store ranges of this bill type in the
                        // current user's region.
                        String sql = "select billtype_id, bgn_bill_no,end_bill_no,rg_code" +
                                " from untax_billinstore_area " +
                                " where billtype_id = '"+billType_id+"' and rg_code ='"+getRgcodeByUserID()+"' and is_used=0 and is_deleted=0";
                            List one=dao.findBySql(sql);
                            one=Util.XMLDataKeyToOtherKey(one, "untax_billname_id", "billtype_id");
                            // The ranges pass through Util.unieInterzone, and
                            // Util.judgeTwoAreaSamenessByArea then decides the result for bill_bgn
                            // to bill_end. Any exception is printed and gives false.
                            one=Util.unieInterzone(one, null);
                            System.out.println("---> "+one.toString());
                            return Util.judgeTwoAreaSamenessByArea(one, bill_bgn, bill_end);
                    }catch (Exception err){
                        err.printStackTrace();
                    }
                return false;
        }
        /**
         * 通过票据id检查是否是即时销户
         * @param chrid
         * @return
         * @throws Exception
         */
    private String findBillStrictById(String chrid) throws Exception {
        List lstData = null;
        try {
            XMLData xmlTmp = null;
            String sSql = "select strict,CANUSEMONTHS from untax_billname a "
                + " where a.chr_id='" + chrid + "' and a.is_deleted=0";
            // Reads the bill type's strict flag. A missing or deleted type yields "", which
            // callers treat as not "0".
            lstData = dao.findBySql(sSql);
            if (lstData == null || lstData.size() <= 0) {
                return "";
            }
            xmlTmp = (XMLData) lstData.get(0);
            //用于控制是否即时销户
            return xmlTmp.get("strict").toString();
        } catch (Exception e) {
            throw e;
        }
    }
    /**
     * 判断票据所属种类编码是否以003开头
     * @param billTypeID
     * @return
     * @throws Exception
     */
    public boolean findBillKindByID(String billTypeID) throws Exception {
        try{
           // Finds the bill kind row whose chr_id equals the billkind of this bill type.
           String sql ="select chr_code from ele_billkind  a where exists(\n" +
               "    select null  from untax_billname where chr_id='"+billTypeID+"'\n" +
               "     and a.chr_id=billkind )";
           List lstDb = dao.findBySql(sql);
           if (lstDb == null || lstDb.size() <= 0){
                return false;
           }
           XMLData xmlCode= (XMLData)lstDb.get(0);
           // Only the first row counts: a code such as "003001" gives true and "010003" gives
           // false. No row, or any exception, also gives false.
           if(!xmlCode.get("chr_code").toString().startsWith("003")){
        	    return false;
           }
           return true;
        }catch (Exception ex){
        	return false;
        }
    }
}
