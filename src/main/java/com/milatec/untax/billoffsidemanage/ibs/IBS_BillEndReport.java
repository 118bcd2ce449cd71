/*
 * Declares the service behind the bill end report screen. Its save, query, delete, detail, audit,
 * range-check and task operations mirror IBS_BillDestroy. saveorUpdateKindData and
 * getBillTypeNumIsUsed each take one extra argument here, and the interface adds check-data
 * paging, return operations, records kept by the enterprise, and permission lookup.
 * UI_BillEndReport_Main pages its main list through findDataByName and fills the detail list with
 * findDataListByName for the selected row's chr_id. It builds its task bar from getTask and passes
 * getSearchConditon's string unchanged to its receiver picker as that picker's search condition.
 */
package com.milatec.untax.billoffsidemanage.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

/**
 * findDataByName must return a two-element list. Element 0 must parse as the total matching row
 * count, and element 1 holds the current page's rows. The screen's condition carries receiverid,
 * latest_op_date, last_end_date and billserial_no as well as the keys the destroy screen sends.
 */
public interface IBS_BillEndReport {
    /**
     * 修改保存
     */
    public boolean saveorUpdateKindData(XMLData data, String ien_id, List billkind,
            List datalist, List usermailList) throws Exception;

    /**
     * 查询数据
     */
    public List findDataByName(XMLData conditon) throws Exception;;

    /**
     * 删除数据
     */
    public boolean deleteByName(XMLData conditon) throws Exception;;

    /**
     * 判断是否是重复数据
     */
    public boolean findDataById(String id) throws Exception;;

    /**
     * 通过主ID查询数据
     */
    public List findDataListByName(String chr_id) throws Exception;;

    public void Audited(XMLData args) throws Exception;

    public void Back(XMLData args) throws Exception;

    /**
     * 获取勾稽任务
     */
    public XMLData getTask(String module_id) throws Exception;

    public List getAllAreaInfo(String billserial_id, String bill_begin_no,
            String bill_end_no, String date_f, String date_t) throws Exception;

    public XMLData findDataListByBillLength(String bill_length) throws Exception;

    /**
     * 判断是否有审核线报损的数据
     */
    public boolean getBillTypeNumIsUsed(String billtypeno, String check_flag,
            String date_f, String date_t, String billtitle) throws Exception;

    /**
     * 反审核
     */
    public void unAudited(XMLData args) throws Exception;

    /**
     * This overload of unAudited also takes an int flag and returns a String, while the
     * one-argument form returns nothing.
     */
    public String unAudited(XMLData args, int tran_flge) throws Exception;

    public boolean verdictAreaIsUsed(String check_flag, String billtypeno,
            String date_f, String date_t) throws Exception;

    public List findDataListByBillType(String bill_type_id_select)
            throws Exception;

    public String findEnByUserID(String bill_type_id_select) throws Exception;

    /**
     * gobackDataUpriver, getSearchConditon and getUntaxPeccancyComment declare no checked
     * exception, unlike every other operation here. Implementations of these three can therefore
     * fail only with unchecked exceptions, and callers get no compile-time prompt to handle
     * failure.
     */
    public void gobackDataUpriver(List param, String tb_bn_reeck,
            String tb_bn_salebn);

    public boolean verdictcheckAreaIsUsed(String bill_id_select,
            String bill_length_select, String bill_require_select)
            throws Exception;

    /**
     * 查找核对数据
     */
    public List findCheckData(int page, int count, String client_sql,
            String bill_id_select, String date_select) throws Exception;


    /**
     * 退回报检申报
     */
    public boolean comebackBillList(String chr_id_select,
            List dataList_audited, String bill_id_select) throws Exception;

    public boolean gobackDataThis(String date_select, List dataList_audited,
            String chr_id_select) throws Exception;

    /**
     * 删除企业自己维护的巡税处理
     */
    public boolean deletePeccancyNot(String chr_id_select) throws Exception;

    /**
     * 企业自己维护的巡税处理
     */
    public List findPeccancyNot(int pageindex_select, int pagecount_select,
            String type_class) throws Exception;

    /**
     * 企业自己维护的巡税处理
     */
    public boolean addPeccancyNot(List datalist, String chr_id_select)
            throws Exception;

    /**
     * 企业自己维护的巡税处理
     */
    public List getPeccancyNot(String enid) throws Exception;

    /**
     * 得到责任人search_condition
     */
    public String getSearchConditon();
    
    /**
     * 得到权限
     */
    public List getPermission(String module_id) throws Exception;

    /**
     * 处理违章类别级别grade_id
     */
    public String getUntaxPeccancyComment();
}
