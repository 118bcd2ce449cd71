package com.milatec.untax.basedata.unitkind.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

/**
 * Service for unit kind records. The UI obtains it as bean "UnTax.UnitKind_Service" from
 * UnitKind_Conf.xml. Callers read getResultSet as index 0 = total row count and index 1 = row
 * list.
 */
public interface IBS_UnitKind {
    /**
     * 查找所有数据，作为树形显示
     * @return List
     * @throws Exception
     */
    public List qrydata() throws Exception;
     /**
      * 将新增的数据入库
      * @param xmlData 新增的数据
      * @throws Exception
      */
    public void Add(XMLData xmlData) throws Exception;
    /**
     * 修改原有的数据并入库
     * @param xmlData 修改过的数据
     * @throws Exception
     */
    public void Mod(XMLData xmlData) throws Exception;
    /**
     * 删除数据库中的数据
     * @param xmlData 要删除的数据
     * @throws Exception
     */
    public void Del(XMLData xmlData) throws Exception;
    /**
     * 获取主窗体中符合条件的数据
     * @param xmlCondition 条件，页，每页数据条数
     * @return 列数据条数，数据集
     * @throws Exception
     */
    public List getResultSet(XMLData xmlCondition) throws Exception;
    /**
     * 获取某一条记录
     * @param chrId 
     * @return 含某一条数据的List
     * @throws Exception
     */
    public List getSingleRecord(String chrId) throws Exception;
}
