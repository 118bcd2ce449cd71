/*
 * Declares the service behind the control-property screens. It loads charge items with their
 * report parameters and saves a charge item's whole report-parameter list. It inserts, updates,
 * deletes and loads the relation properties tied to flow nodes, and it looks up bill types and
 * account types. How empty or failing input is handled depends on the implementing class.
 */
package com.milatec.untax.controlproperty.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public interface IControlProperty {
	/**
	* <p>加载所有收费项目表信息</p>
	*
	* @return List
	*/
	public List loadAllBillTypeList();
	/**
	 * 根据收费项目查找其对应的所有报表参数
	 * @param billTypeId
	 * @return
	 */
	public List loadRFConfigByBillTypeId(String billTypeId);
	
	/**
	 * 保存报表参数信息
	 * @param billTypeId
	 * @param list
	 * @return
	 */
	public boolean savePFConfig(String billTypeId, List list);
	
	public List loadUniteBillRuleList(String billTypeId); //根据“收费项目”查找对应的“联合征收的收费项目列表”
	
	public boolean doUpdateReleationProperty(XMLData billNodeData); //修改关联属性信息
	
	public String doInsertReleationProperty(List billNodeList);    //插入关联属性信息
	
	public boolean doDeleteReleationProperty(List billNodeIdList);       //删除关联属性信息
	
	public List getFlowNodeReleationAccount(String billTypeId,String chrId); //根据业务类型和对应的结点号获得其对应的关联属性
	
	public List doLoadNodeTreeList(); //加载流程结点树形菜单
	
	public XMLData turnListoXmldata(List sysDep, String methodId);
	
	public List loadSysBillType();
	
	public List loadEleAccountType();
	
	/**
	 * Answers whether a bill type with this ID already exists.
	 */
	public boolean isExistsBillTypeId(String Billtypeid);
}
