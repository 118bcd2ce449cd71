/*
 * Passes income item requests from the UI to the service bean UnTax.Income_Service, which the
 * constructor looks up from the Spring bean factory configured by Income_Conf.xml. Each method
 * except isEnd forwards its arguments unchanged and returns the service's result, so any exception
 * from the service reaches the caller as thrown.
 */
package com.milatec.untax.basedata.income.operation;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.basedata.income.ibs.IBS_Income;

import java.util.List;

import org.springframework.beans.factory.BeanFactory;

/**
 * 收入项目信息的操作
 */
public class Income_Operation   {
	/**
	 * Set once in the constructor; every delegating method below goes through it.
	 */
	IBS_Income incomeService;

	
	public Income_Operation()
	{
		// A failing factory lookup, or a bean that is not an IBS_Income, makes the constructor
		// throw, so a class that creates this object in a field initializer fails its own
		// construction.
		BeanFactory beanFactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/basedata/income/conf/Income_Conf.xml");
		
		incomeService = (IBS_Income) beanFactory.getBean("UnTax.Income_Service");
	}
	
	/**
	 * @functional:保存或修改
	 * XMLData retData
	 * String action,String module_id
	 */
	public boolean saveorUpdateIncomeData(XMLData retData,String action,String module_id) throws Exception {
		
		return incomeService.saveorUpdateIncomeData(retData, action,module_id);
	}

	/**
	 * 删除记录
	 * CHR_ID
	 */
	public boolean deleteIncItem(List list) throws Exception {
		return incomeService.deleteIncItem(list);
	}
	/**
	 * @functional:单据查询
	 * XMLData xmldata
	 */
	public List getIncItemList(XMLData xmldata) throws Exception {
		return incomeService.getIncItemList(xmldata);
	}
	
	
  /**
   * 单据生效
   * list
   */
	
	public String audit(List list) throws Exception {
		return incomeService.audit(list);
	}
	
	/**
	   * 反单据生效
	   * list
	   */
	public void back(List list) throws Exception {
		incomeService.back(list);
	}
	/**
	 * The argument is handed to the service as its chr_id parameter.
	 */
	public XMLData getTask(String module_id) throws Exception {
		return incomeService.getTask(module_id);

	}
	
	  /**
	   * 获得执收单位的项目
	   * list
	   */
	public List getENItems(String en_id) throws Exception {
		return incomeService.getENItems(en_id);
	}
	
	/**
	 * 获得被变更的记录
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public  List getBeChgedItem(XMLData data)throws Exception{
		return incomeService.getBeChgedItem(data);
	}
	
	/**
	 * 未生效单据变更
	 * boolean
	 */
	public  boolean unAudited(XMLData xmlData) throws Exception{
		
		return incomeService.unAudited(xmlData);
	}
	
	public boolean doConfirm(XMLData data, String module_id)throws Exception {
	    return  incomeService.doConfirm(data,module_id);
	}

	/**
	 * Ignores both arguments and never calls the service.
	 */
	public boolean isEnd(XMLData data, String moduele_id)throws Exception {
		//始终视为最后一步
    	return true;
	}
	public XMLData getDefaultUserEnterprise()throws Exception{
		return incomeService.getDefaultUserEnterprise();
	}
	

	}
