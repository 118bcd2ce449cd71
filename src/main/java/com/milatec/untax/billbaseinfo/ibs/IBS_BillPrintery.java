package com.milatec.untax.billbaseinfo.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

/**
 * Service for material records with list, add, modify and delete. Unlike the write methods,
 * IsCodeExists and IsNameExists declare no checked exception.
 */
public interface IBS_BillPrintery {
	
	/**
	 * 查询所有材料数据 
	 * @return
	 * @throws Exception
	 */
    public List getBillPrinteryList( XMLData xData )throws Exception ;
    
    /**
     * 添加一条材料数据 
     * @param xData
     * @throws Exception
     */
    public void Add( XMLData xData ) throws Exception;
    
    /**
     * 更新一条材料数据 
     * @param xData
     * @throws Exception
     */
    public void Mod( XMLData xData ) throws Exception;
    
    /**
     * 删除一条材料数据  
     * @param xData
     * @throws Exception
     */
    public void Del( XMLData xData ) throws Exception;
    
    /**
     * 材料代码是否存在  
     * @param code
     * @param id  当为null时，判断为新增材料，否则为更新材料
     * @return true 内容已经存在；false 不存在
     */
    public boolean IsCodeExists(String code,String id);
    
    /**
     * 材料名称是否存在  
     * @param name
     * @param id  当为null时，判断为新增材料，否则为更新材料
     * @return true 内容已经存在；false 不存在
     */
    public boolean IsNameExists(String name,String id);

}
