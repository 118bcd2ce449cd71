package com.milatec.untax.accountallocation.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public interface IBS_AccountAllocation {

	/*
	 * 得到列表数据模型
	 * 
	 * XMLData xmlData 查询条件
	 * 
	 * return 
	 */
	public List getAccountAllocationList(XMLData xmlData) throws Exception;
	
	/**
	 * 根据资金性质编码得到相应的名称
	 * 
	 * @param mk_id
	 * @return
	 * @throws Exception
	 */
	public String getMk_name(String mk_id) throws Exception;
	/**
	 * 根据主键得到相应的is_confirm 是否转账成功
	 * 
	 * @param chr_id
	 * @return
	 * @throws Exception
	 */
	public List getConfirmFromChrid(String chr_id) throws Exception;
	/**
	 * 设置单据的状态为成功
	 * 
	 * @param operatorId 操作员
	 * @param idList 主键集合
	 */
	public void setConfirmFlag(String operatorId,List idList) throws Exception;
	
	/*
	 * 保存对象
	 * 
	 * XMLData xmlData 
	 *	
	 */
	public String  SaveDb(XMLData xmlData,String save,String id)throws Exception;
	
	/*
	 * 根据用户代码和菜单ID得到这个菜单ID下的所有的按钮代码
	 * 
	 * String code 模块代码 
	 * String menuId 菜单ID
	 * 
	 */
	public String getButtonIDByCodeAndMID(String code, String menuId);
	
    /**
     * 修改XmlData
     * 
     * @param xmlData
     * @param primaryKey
     * @throws Exception
     */
    public void Mod(XMLData xmlData, String primaryKey) throws Exception;
	
	 /**
     * 删除单据主表和子表信息
     * @param serialNo
     * @param ModuleID
     * @throws Exception
     */
    public void del(String serialNo,String ModuleID)throws Exception;
    
    /**
     * 执行业务打印的SQL语句，
     * @param list
     * @throws Exception
     */
    public void Print(List list)throws Exception;
    
    
    /**
	 * 执行sql语句
	 * 
	 */
	public List getSqlValue(String sql) throws Exception;
	
	
	public List findInputData(int iPageIndex, int iPageRows, String chr_code)throws Exception;
	
	/**
	 * 执行 转账 
	 * 
	 */
	
	public void inputAllocation(String chr_id,XMLData retData) throws Exception;
	
	 /** 确认 
	  * 单据主表和子表信息
	  * @param sKeyName
	  * @param list
	  * @throws Exception
	  */
	public void doConfirm(String sKeyName,List list)throws Exception;
	
	/** 返还 
	  * 单据主表和子表信息
	  * @param sKeyName
	  * @param list
	  * @throws Exception
	  */
	public void doBack(String sKeyName,List list)throws Exception;
	
	/** 反审核 
	  * 单据主表和子表信息
	  * @param sKeyName
	  * @param list
	  * @throws Exception
	  */
	public void doUnAudit(String sKeyName,List list)throws Exception;
	
	 /**
     * 校验日结状态
     * @param xmlData
     * @return
     */
    public boolean qryCheckTally(XMLData xmlData)throws Exception;
}
