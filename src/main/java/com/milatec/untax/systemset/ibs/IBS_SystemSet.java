package com.milatec.untax.systemset.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

/**
 * Service behind the system-settings screens. Records carry set_year, bank_connecttype, and the
 * "0"/"1" flags bank_autosend and bank_autoreceive.
 */
public interface IBS_SystemSet {
    
    /**
     * 系统设置，增加一条记录
     * 
     * @param systemSetval
     * @throws Exception
     */
    public void Add(XMLData systemSetval) throws Exception;
    
    /**
     * 系统设置，修改一条记录
     * 
     * @param systemSetval
     * @throws Exception
     */
    public void modify(XMLData systemSetval) throws Exception;
    
    /**
     * 获取系统设置 list
     * 
     * @param systemSetval
     * @return 系统设置记录列表
     * @throws Exception
     */
    public List getSystemSetList(XMLData systemSetval) throws Exception;
}
