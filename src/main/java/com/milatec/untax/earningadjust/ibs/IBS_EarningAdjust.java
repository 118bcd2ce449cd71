/*
 * Declares the service behind the earning-adjustment screens: paged queries over adjustment
 * records and their detail rows, adding, changing, deleting and auditing records, and lookups of
 * enterprise and measure data. The main screen calls findDataByName with the page, the dates, the
 * status filters and an adjust type. It reads element 0 of the result as the total row count and
 * element 1 as the list of rows for that page.
 */
package com.milatec.untax.earningadjust.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public interface IBS_EarningAdjust {
    //得到查询的一览数据
    public List findDataByName(int pageIndex, int pageRows, String beginDate,
                               String endDate, String en, String payer, XMLData xmlQuery, String menuID, String flowstatus, String[] all_status, String adjustTyp) throws Exception;

    //获取字表数据
    public List findDataListByName(String chr_id, String adjustTyp) throws Exception;

    //调账基本信息
    public XMLData getCollectionList(String id) throws Exception;

    //增加调账记录
    public void addNewCollectionData(XMLData apply_info, List param_info, XMLData property_info, List fee_list, String opt) throws Exception;

    //修改未入账数据
    public void updateCollectionData(XMLData xmldata, List paramList) throws Exception;

    //删除未入账数据
    public void delCollectionData(XMLData xmldata) throws Exception;

    /**
     * The main screen reads this result as a map from status code to a number, and shows each
     * number as the count for that status in its task line.
     */
    public XMLData getTask(String moduleId) throws Exception;

    //查询记录
    public XMLData getEditCollectionList(String id) throws Exception;

    //审核
    public void audit(List xmldata, String flowstatus, String opinion, String row_id, String username, String update_time)
            throws Exception;

    /**
     * Returns the detail rows for the record described by the given data.
     */
    public List getCollectionDetail(XMLData xmldata) throws Exception;

    //查询明细
    public List getDetailList(String id) throws Exception;

    // 加载企业信息
    public XMLData getEnterPriseInfo(String id);

    // 加载量册编码、企业名称、业务类型、初始费用信息
    public XMLData getMeasureInfo(String code, String id);

    // 调出表是否存在未调入的费用记录，0,不存在；1，存在；
    public String checkUnEarningData(String en);

    public boolean qryCheckTally(XMLData dataRow) throws Exception;

    public XMLData QryCheckTallyCtrl(XMLData CurRow) throws Exception;

    public String getInEarn_ChooseOut() throws Exception;
}
