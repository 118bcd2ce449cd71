package com.milatec.untax.billbaseinfo.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

/**
 * Service for material kinds kept in scm_kind. findDataByName is paged by pageIndex and rows. The
 * boolean find, judge and filter methods answer whether a code, name or type already exists or is
 * in use. saveorUpdateKindData and deleteByName return whether the write succeeded.
 */
public interface IBS_BillName {

    /**
     * 更新或者插入材料数据
     * @param conl 材料数据
     * @return 更新或者插入是否成功
     */
    public boolean saveorUpdateKindData(XMLData conl,String comAndBill) throws Exception;
    
    /**
     * 根据{材料名称}或者{材料代码}或者{材料种类}的一个或者多个来进行scm_kind表的查询
     * @param bNameOrCode 材料名称或者编码
     * @param bName 材料种类
     * @param type 种类号
     * @return 查询结果
     */
    public List findDataByName(int pageIndex,int rows,String bNameOrCode,String bName,String type) throws Exception;
    
    /**
     * 根据选中的材料种类，将在表scm_kind中将该材料种类对应的所有信息删除
     * @param data 选中的材料种类 
     * @return 删除是否成功
     */
    public boolean deleteByName(XMLData data) throws Exception;
    
    /**
     * 用 材料名称 或者 种类+代码 或者 材料id 与 材料类型 ，在表scm_kind中查询材料编码是否存在
     * @param id 材料id
     * @param billTypeId 材料类型
     * @return 编码是否存在
     */
    public boolean findDataById(String id,String billTypeId) throws Exception;

    /**
     * 判断该材料名称是否被使用,在表 scm_kind中(判断scm_kind中的published_code的值是否在表 scm_price中存在)，
     * 根据材料种类名称将material表中相应的材料种类信息查出，然后与表 scm_price中的published_code的值进行比较存在或不存在.
     * @param setName 材料种类名称
     * @return 材料种类名称是否被使用
     */
    public boolean findBillTypeIsUsed(String setName) throws Exception;

    /**
     * 将表billForm中所有的信息查出并返回
     * @return 对应所有材料数据的结果
     */
    public List findAllBillforms() throws Exception;

    /**
     * 根据材料类型id在表printForm中查找所有设置成默认格式的PRINTERY_LOCATION值
     * @param printery_bill_type_fk 材料名称的id
     * @return 查询的结果
     */
    public List findPrinteryNamebyId(String printery_bill_type_fk) throws Exception;

    /**
     * 判断材料类型是否已被使用
     * @param billTypeId 材料类型
     * @return 是否已被使用
     */
    public boolean filterIsUsedBillType(String billTypeId) throws Exception;

    /**
     * 根据选中材料种类的id在表scm_price表中查找该材料种类的id是否存在
     * @param data 材料种类的id
     * @return 材料种类设置的值是否存在
     */
    public boolean judgeBillToChange(String data) throws Exception;
}
