package com.milatec.untax.collectdeal.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

/**
 * 征收收入处理BS层接口
 *
 *
 */
public interface IBS_CollectIn {

    /**
     * 保存征收收据单据的服务接口
     * 在征收收据保存过程中,要把征收收入分配表的数据也保存
     * @param:XMLData masterData:主表数据,List detailData:细表数据,List allotList:征收分配表列表
     * @return: String:新生成的单据号
     */
    public String SaveCollectDb(XMLData masterData, List detailData, List allotList) throws Exception;

    /**
     * 获取指定条件下的征收收据列表
     * 本方法对征收分配表进行特殊化处理,即对于执票,继征征收分配表,本方法对Drcr_type字段的值改为0,
     * tot_money字段的值改为负数,使得执票,继征在征收收据列表显示的时候同样显示一条红字记录
     * @param:XMLData conditions:查询条件
     * @return: List:符合条件的征收收据
     */
    public List getCollectionList(XMLData conditions) throws Exception;

    /**
     * 获取指定征收收据单的详细表数据
     * 本方法对征收收据细表进行特殊化处理:
     * 1.对于执票,继征的征收收据细表,本方法对Drcr_type字段的值改为0,
     * 把征收收据详细表中的tot_money改为负数
     * 2.生成操作的滞补费项目,本方法返回的征收收据详细表中的实征金额依然会根据挂起或缴款状态进行控制
     * @param:String sCollectId:欲获取详细表单的sCollectId
     * @return: List:详细表单列表
     */
    public List getCollectDetailList(String sCollectId) throws Exception;

    /**
     * 获取指定征收收据单的分配表数据
     * 本方法对征收收据细表进行特殊化处理:
     * 1.对于执票,继征的征收收据细表,本方法对drcr_type字段的值改为0,
     * 本方法对于分配金额的正负号问题不做处理。而是在getCollectDetailList方法和getCollectionList方法中做处理
     * 2.生成操作的滞补费项目
     * 本方法返回的征收收据详细表中的实征金额依然会根据挂起或缴款状态进行控制
     * @param:String fCollectTabId:欲获取分配表的fCollectTabId
     * @return: List:分配表列表
     */
    public List getCollectBillAllotList(String fCollectTabId) throws Exception;

    /**
     * 由于征收收据输入以及分配功能需要根据征收汇总表征收日期判断是否月中月末
     * 所以需要对显示在隶属关系表上的资料进行排序,现决定对其进行内存上的排序,而非数据库
     * 另外，本方法在数据发往前台的时候对征收收据细表进行特殊化处理：
     * 1.对于执票,继征的征收收据细表，本方法对Drcr_type字段的值改为0,
     * 但是本方法不对Tot_money字段值的正负号问题进行处理，
     * 而是交由getCollectDetailList和getCollectionList方法负责
     * 2.对于生成操作的征收收据，本方法返回的征收收据细表中的实征金额依然会根据挂起或缴款状态进行控制
     * （设为挂起时为0，设为缴款时为原值）
     * @param:String sFCollectTabId
     * @return: List:分配表列表
     */
    public List getCollectBillAllotListforShow(String sFCollectTabId) throws Exception;

    /**
     * 根据传入的fCollectTabId，查询征收收据分配表数据，生成征收收据汇总表
     * @param:String fCollectTabId：主表ID
     * @return: List:set.getRecords()
     */
    public List getCollectBillGatherList(String sFCollectTabId) throws Exception;

    /**
     * 根据传入的fCollectTabId列表来设置征收收据的状态,如挂起操作
     * @param:XMLData data:接收需要设置状态的fCollectTabId和待设置的状态0为挂起，1为缴款
     * @return: 无
     */
    public void setCollectionFlag(XMLData data) throws Exception;

    /**
     * 获取征收收据初始化界面中的条件数据
     * @param:XMLData data
     * @return: XMLData:匹配相应ascx文件的初始化界面条件数据
     */
    public XMLData getTask(XMLData data) throws Exception;

    /*
        该方法用来将已填写和存着相应征收收据填写标志细表的数据清除,
        即征收收据细表以及汇总对水利局水行政征收管理上解下拨以及汇总表中间数据兼容
    */
    public void EraseCollectList(XMLData data) throws Exception;

    /*
        该方法用来把已汇总表中的多条信息(领导接口数据表中征收单的主键ids需要组织成结合类/数组传递)打印出来
    */
    public void PrintCollect(XMLData data) throws Exception;

    /*该方法用来将删除的征管相关信息细表中领导接口数据表中的数据还原
     保证直接数据和征管汇总表间兼容*/
    public void CancelEraseCollectList(XMLData data) throws Exception;

    /*
     * 征收管理单据返回汇总单已操作
     * (1）一是，把征收收据单左树上挂起的数据返回到征收汇总单右树上，
     * （2）二是把征收收据单左树上对应的422类票据生成的征收收据返回到征收汇总单右树上生成挂起收据
     * （3）三是把征收收据单左树上对应的缴款的征收收据返回到征收汇总单右树上生成待汇总收据
     * （4）四是把征收收据单左树上和征管收据返回待汇总单一致的数据从相应的表格和树上删除
     */
    public void ReturnList(XMLData data) throws Exception;

    /* 该方法用来将进行过征收收据返回到待汇总表(CollectTab)或者下拨确认界面待下拨点的所有数据
           * 进行取消返回到征管收据(返回到征收汇总的不做做此涉及此方法操作)
           */
    public void CancelReturnList(XMLData data) throws Exception;
}
