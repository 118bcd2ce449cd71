package com.milatec.untax.basedata.poundageset.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

/**
 * <p>Description: 代收手续费设置接口</p>
 */
public interface IBS_PoundageSet {
    /**
     * 获得代收手续费设置
     * @param PoundageSet XMLData 查询条件(页索引，页大小，银行类别，支付方式)
     * @return List[0]:行数　，List[1]:List(表格数据)
     * @throws Exception
     */
    public List getPoundageSet(XMLData PoundageSet) throws Exception;

    /**
     * 代收手续费设置添加
     * @param param XMLData对象(数据)
     * @throws Exception
     */
    public void Add(XMLData param) throws Exception;

    /**
     * 代收手续费修改
     * @param param XMLData对象(数据)
     * @throws Exception
     */
    public void Mod(XMLData param) throws Exception;

    /**
     * 代收手续费设置删除
     * @param param XMLData对象
     * @throws Exception
     */
    public void Del(XMLData param) throws Exception;
}
