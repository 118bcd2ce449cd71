package com.milatec.untax.fundadjust.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

/**
 * Fund adjustment service; the edit dialog looks it up as bean UnTax.FundAdjust_Service and passes
 * its own returnList into Add and Mod.
 */
public interface IBS_FundAdjust
{
	
	   /**
	    * Query parameters travel as XMLData; results come back as an untyped List.
	    */
	   List getFundAdjustList(XMLData para) throws Exception;
	   /**
	     * 添加一条记录
	     * @param data XMLData
	     * @throws Exception
	     *
	     */
	    void Add(XMLData data,List returnList) throws Exception;

	    /**
	     * 修改一条记录
	     * @param data XMLData
	     * @throws Exception
	     *
	     */
	    void Mod(XMLData data,List returnList) throws Exception;
	    
	    /**
	     * 删除一条记录
	     * @param data XMLData
	     * @throws Exception
	     *
	     */
	    void Del(XMLData data) throws Exception;

	    /**
	     * 获取审核、反审核、返回任务
	     * @param task String
	     * @throws Exception
	     * @return XMLData
	     */
	    XMLData getTask(String task) throws Exception;

	    /**
	     * 审核
	     * @param data XMLData
	     * @throws Exception
	     *
	     */
	    void Audited(XMLData data) throws Exception;

	    /**
	     * 反审核
	     * @param data XMLData
	     * @throws Exception
	     *
	     */
	    void unAudited(XMLData data) throws Exception;

	    /**
	     * 单据退回
	     * @param data XMLData
	     * @throws Exception
	     *
	     */
	    void Back(XMLData data) throws Exception;
	    
	    /**
	     * 查询资金调拨
	     * @param data
	     * @throws Exception
	     */
	    List findFundAdjustData(XMLData data) throws Exception;
	    
	    /**
	     * 根据ID查询是否审核
	     */
	    boolean findisFundAdjustData(String chr_id) throws Exception;
	    
}
