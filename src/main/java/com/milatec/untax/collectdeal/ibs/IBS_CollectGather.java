package com.milatec.untax.collectdeal.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;
import java.util.Vector;

/**
 * 征收汇总处理BS层接口
 *
 *
 */
public interface IBS_CollectGather {

    /**
     * 保存征收汇总单据的服务接口
     * @param:XMLData masterData:主表数据,List detailData:细表数据
     * @return: String:新生成的单据号
     */
    public String SaveCollectDb(XMLData masterData, List detailData) throws Exception;

    /**
     * 获取指定条件下的征收汇总列表------清欠已汇总征收查询
     * @param:XMLData conditions:查询条件
     * @return: List:查询得到的汇总表
     */
    public List getCollectionList(XMLData conditions) throws Exception;

    /**
     * 获取指定条件下的征收汇总列表------未汇总金额查询
     * @param:XMLData conditions:查询条件
     * @return: List:查询得到的汇总表
     */
    public List getCanSumList(XMLData conditions) throws Exception;

    /**
     * 获取指定条件下的征收汇总列表------未收款征收单查询
     * @param:XMLData 	conditions:查询条件
     * @return: List:查询得到的汇总表
     */
    public List getCanSumListForUncollect(XMLData conditions) throws Exception;

    /**
     * 获取指定征收汇总单的详细表数据
     * @param:String sCollectId:欲获取汇总详细表单的sCollectId
     * @return: List:汇总详细表单列表
     */
    public List getCollectDetailList(String sCollectId) throws Exception;

    /**
     * 根据传入的XMLData内的数据来设置征收汇总单的状态,如挂起操作
     * @param:XMLData data:接收需要设置状态的sCollectId和待设置的状态状态设为挂起时sState=0
     * @return: 无
     */
    public void setCollectionFlag(XMLData data) throws Exception;

    /**
     * 获取征收汇总初始化界面中的条件数据
     * @param:XMLData data
     * @return: XMLData:匹配相应ascx文件的初始化界面条件数据
     */
    public XMLData getTask(XMLData data) throws Exception;

    /*
        该方法用来将与征收汇总单相关的信息数据表中领导接口数据表的数据都删除
        同时填写征收汇总单之前的征收单据此时更改为未填写汇总单的状态
        此功能用于删除汇总信息表后无法取消删除操作,只能重新合并征收单为汇总
    */
    public void EraseCollectList(XMLData data) throws Exception;

    /*
        该方法用来将删除的汇总相关信息表中领导接口数据表中的数据还原
    */
    public void CancelEraseCollectList(XMLData data) throws Exception;

    /*
        该方法用来把待汇总表中的多条征收信息汇总成一条信息
    */
    public int BuildTotalCollect(String sEnterpriseId, Vector vCollectList, String sCollectId, boolean bAllSum) throws Exception;

    /*
        该方法用来把已汇总表中的多条信息(领导接口数据表中征收单的主键ids需要组织成结合类/数组传递)打印出来
    */
    public void PrintCollect(XMLData data) throws Exception;

    /**
     * 专为与上解下拨汇总功能处理汇总返回的待数据集中进行
     * 1.更改之前选择返回的待汇总数据源
     * 2.插入生成的与上解下拨汇总相对应的n条带数据集到征收管理单据中
     * 3.重新插入征收汇总单,汇总明细单中的挂起数据
     * @param Data 封装有如下数据
     * Data key 1 征收收据细表中细表主键fcollecttabid的List
     * Data key 2 从上解下拨数据表中得到的sFSeqId
     * Data key 3 Boolean值,TRUE标识为生成上解单,FALSE标识为生成下拨单
     */

    public void SwitchData(Vector Data, String enterpriseid) throws Exception;

    /**
     * 专为与下拨确认汇总功能处理汇总返回的待数据集中进行
     * 1.更改之前选择返回的待汇总数据源
     * 2.插入生成的与下拨确认汇总相对应的n条带数据集到征收管理单据中
     * 3.重新插入征收汇总单,汇总明细单中的挂起数据
     * 4.并将数据写入到上下拨管理单据中并且生成一条下拨单产生于下拨确认
     * @param List Data 封装有如下数据
     * Data key 1 征收收据细表中细表主键fcollecttabid的List(只有一个元素)
     * Data key 2 专用_下拨确认类实例(主要用来给保存XMLData用到)
     * Data key 3 sState生成下拨确认以及上解下拨以及征收收据生成下拨
     * (标识1:下拨确认时的标识值;标识0:上解下拨标识值;标识3:征收收据)
     * Data key 4 sCollectSeq下拨确认时征收汇总单的sEnterpriseId
     * Data key 5 Date下拨确认时征收汇总单的sInputTime
     * Data key 6 sEnterpriseName下拨确认时征收汇总单的sEnterpriseName(企业名称)
     */
    public void doInPut(List Data, String flag) throws Exception;

    /**
     * 根据调动时的标志(TRUE表生成上解下拨[国库],FALSE表生成下拨确认[直属])
     * 得到相对的数据
     */
    public List newCheckDealRelation(String date, String flag) throws Exception;

    /**
     * 该方法的主要功能为当生成的是存在缴款执票单
     * 进行自动汇总时,需要生成两笔操作数据进相应的表,所以同时将执票单对应的生成2条数据
     * 即为一条原有的收款书的数据，另外一条为征收汇总中间表的数据
     * 并且自动将此两条数据放入征收单据中(即要关联征收汇总表的数据放入汇总表中,防止重复)
     * 传入的为生成的汇总表的fcollectid,再进行后续操作
     */
    public void newInsertData(String id) throws Exception;

    /**
     * 进行征管单据(存在treeData中)填报,挂起的实现,功能用来转换中间数据到实际征收汇总数据
     * 该功能在doInPutVerify之前需要调用
     */
    public void returnSwitch(XMLData data) throws Exception;

    /**
     * 传入需要返回到待汇总表中的data
     */
    public void returnCollect(XMLData data) throws Exception;

    /*
     * 得到传入的征收汇总表的fcollectid且辖属区域为data中主键对应的field的所有数据
     */
    public List getCollect(XMLData data) throws Exception;

    /*
     *传入的为用户对于已审核过的征收收据进行Erase进行返回待汇总操作的情况
     *征收收据内的id	与type为2	或者为Actual
     */
    public void checkEraseAboutReturnCollect(String id, int type) throws Exception;

    /*
     * 得到当前用户的资料对于征收汇总单内参照的资料赋予default为当前用户系统的资料
     * 主要作用让为用户打开征收汇总单内的企业为相应匹配为当前用户的相关信息
     */
    public XMLData getDefaultUserEnterprise();

    /**
     * 得到相应传入的id的企业相关信息
     */
    public XMLData getEnterPriseInfo(String date);

    /**
     * 根据传入的标志得到查询企业的SQL
     */
    public String getCollectEnterpriseSql(boolean flag);

    /**
     * 通过当前用户信息返回到企业id以及企业名称info的候选数据集给data“sFState”，参数“sEnterpriseId”与参数“sEnterpriseName”
     */
    public String getCollectConsignEnterpriseSql(String flag);

    /**
     * 根据传入的date得到相应的条件下的对应的数据
     */
    public List getSqlValue(String data);

    /**
     * 进行征管单据(存在treeData中)填报,审核的实现(为了后续处理跨区域的问题)
     * 进行选中的征管信息的预填充审核处理.1.征收收据类生成上解下拨,下拨确认以及直接挂起还是进行对汇总表的数据进行填充.
     * 2.征管汇总表数据填充挂起确认类型主要是上解(上解单生成),待上解(即汇总返回的待汇总单操作),待汇总(单纯待汇总单操作)
     * 3.征管第一类收据变成相应警示类型.
     * 4.征管信息第一类收据变成网络审核挂起类型
     */
    public String doInPutVerify(XMLData verifyData, List detail, String date) throws Exception;

    /**
     * 得到当前用户的资料的缺省tablevalue数据
     */
    public XMLData getDefaultSqlValue(String data);

    /**
     * 传入需要生成的操作已操作和未汇总表中实际刚刚生成的sfcollecttabid
     * 以及需要生成的操作类型细表中主键的sFCollectId
     */
    public List CheckDealRelation(String sCollectTabId);

    /**
     * Unlike most methods here, declares no checked exception, so implementations must handle
     * failures or rethrow them unchecked; with no arguments and no result, whatever it works on
     * comes from the implementation's own state.
     */
    public void insertData();

    /**
     * （专为上解下拨）征收汇总表虚拟数据操作
     */
    public List doInPutFineData(List data) throws Exception;

    /**
     * （专为上解下拨）征收汇总表虚拟数据对应的分布相应汇总的虚拟年，月，隶属关系数据操作
     */
    public void doInPutFineDetailData(List detail) throws Exception;
}
