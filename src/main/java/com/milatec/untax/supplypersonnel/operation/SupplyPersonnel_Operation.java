/*
 * Forwards every supply templet, supply personnel and collection operation to a service object
 * implementing IBS_SupplyPersonnel. The constructor fetches that service once from a Spring
 * BeanFactory. Each public method then calls the same-named service method with its arguments
 * untouched and returns the result as is. Nothing is caught, so service exceptions reach the
 * caller unchanged.
 */
package com.milatec.untax.supplypersonnel.operation;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.supplypersonnel.ibs.IBS_SupplyPersonnel;

import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class SupplyPersonnel_Operation
{
  /**
   * Only the constructor assigns this, so every call on one instance goes to the same service
   * object.
   */
  private IBS_SupplyPersonnel iBS_SupplyPersonnel;

  /**
   * If the lookup or the cast fails, the exception leaves the constructor and no instance is
   * created.
   */
  public SupplyPersonnel_Operation()
  {
    // The configuration path is fixed, so every instance is built from the same bean definitions;
    // how BeanFactoryUtil loads or reuses the factory is decided inside it.
    BeanFactory beanFactory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/supplypersonnel/conf/SupplyPersonnel_Conf.xml");
    // Spring's getBean throws if no bean has this name, and the cast throws ClassCastException if
    // the bean does not implement IBS_SupplyPersonnel.
    this.iBS_SupplyPersonnel = ((IBS_SupplyPersonnel)beanFactory.getBean("UnTax.SupplyPersonnel_Service"));
  }

  public void saveSupplyTemplet(XMLData retData, List info)
    throws Exception
  {
    this.iBS_SupplyPersonnel.saveSupplyTemplet(retData, info);
  }

  public void updateSupplyTemplet(XMLData retData, List info)
    throws Exception
  {
    this.iBS_SupplyPersonnel.updateSupplyTemplet(retData, info);
  }

  public void deleteSupplyTemplet(String id)
    throws Exception
  {
    this.iBS_SupplyPersonnel.deleteSupplyTemplet(id);
  }

  /**
   * Takes an XMLData filter, unlike getSupplyTempletbyUserID below, which takes a bare user id;
   * both lists come back unchanged.
   */
  public List getAllSupplyTempletbyUserID(XMLData xmwhere)
    throws Exception
  {
    return this.iBS_SupplyPersonnel.getAllSupplyTempletbyUserID(xmwhere);
  }

  public List getSupplyTempletbyID(String id)
    throws Exception
  {
    return this.iBS_SupplyPersonnel.getSupplyTempletbyID(id);
  }

  public List getSupplyTempletDetail(String id)
    throws Exception
  {
    return this.iBS_SupplyPersonnel.getSupplyTempletDetail(id);
  }

  public void updateSupplyPersonnel(XMLData retData, List tempInfoList)
    throws Exception
  {
    this.iBS_SupplyPersonnel.updateSupplyPersonnel(retData, tempInfoList);
  }

  public void deleteSupplyPersonnel(XMLData retData)
    throws Exception
  {
    this.iBS_SupplyPersonnel.deleteSupplyPersonnel(retData);
  }

  public List getAllSupplyPersonnelbyUserID(String userid)
    throws Exception
  {
    return this.iBS_SupplyPersonnel.getAllSupplyPersonnelbyUserID(userid);
  }

  public List getSupplyPersonnelbyID(String id)
    throws Exception
  {
    return this.iBS_SupplyPersonnel.getSupplyPersonnelbyID(id);
  }

  /**
   * audit, back and unaudit pass the same list and module id straight through; any status change
   * they cause happens in the service.
   */
  public void audit(List list, String moduleid)
    throws Exception
  {
    this.iBS_SupplyPersonnel.audit(list, moduleid);
  }

  public void back(List list, String module_id)
    throws Exception
  {
    this.iBS_SupplyPersonnel.back(list, module_id);
  }

  public List getSupplyTempletIenorItem(String ien_id, String item_id, String user_id)
    throws Exception
  {
    return this.iBS_SupplyPersonnel.getSupplyTempletIenorItem(ien_id, item_id, user_id);
  }

  public void saveSupplyPersonnel(XMLData data) throws Exception
  {
    this.iBS_SupplyPersonnel.saveSupplyPersonnel(data);
  }

  public List getAllSupplyPersonnelbySupplytemplet_id(String id, String module_id) throws Exception
  {
    return this.iBS_SupplyPersonnel.getAllSupplyPersonnelbySupplytemplet_id(id, module_id);
  }

  public List getSupplyPersonnelList(XMLData xmldata) throws Exception
  {
    return this.iBS_SupplyPersonnel.getSupplyPersonnelList(xmldata);
  }

  public XMLData getTask(String module_id) throws Exception
  {
    return this.iBS_SupplyPersonnel.getTask(module_id);
  }

  public void unaudit(List list, String module_id) throws Exception
  {
    this.iBS_SupplyPersonnel.unaudit(list, module_id);
  }

  public List getRecveAccountbyId(String id)
    throws Exception
  {
    return this.iBS_SupplyPersonnel.getRecveAccountbyId(id);
  }
  /**
   * Matches the interface by declaring no checked exception, so only unchecked exceptions come
   * back from here.
   */
  public XMLData getIncItemInfo(String ien_id, String incitem_id) {
    return this.iBS_SupplyPersonnel.getIncItemInfo(ien_id, incitem_id);
  }
  /**
   * Hands the SQL text to the service exactly as given; this class neither builds nor inspects it.
   */
  public List getSqlValue(String sql) {
    return this.iBS_SupplyPersonnel.getSqlValue(sql);
  }
  public void updateCollection(XMLData data) throws Exception {
    this.iBS_SupplyPersonnel.updateCollection(data);
  }

  public String getButtonIDByCodeAndMID(String sCode, String sModuleID) {
    return this.iBS_SupplyPersonnel.getButtonIDByCodeAndMID(sCode, sModuleID);
  }

  public List getSupplyPrintList(XMLData xmlWhere) throws Exception {
    return this.iBS_SupplyPersonnel.getSupplyPrintList(xmlWhere);
  }

  public List getDetailList(String field_Main_Id) throws Exception {
    return this.iBS_SupplyPersonnel.getDetailList(field_Main_Id);
  }

  public List getSupplyTempletbyUserID(String user_id) throws Exception {
    return this.iBS_SupplyPersonnel.getSupplyTempletbyUserID(user_id);
  }

  public List getCollectionList(String chr_id) throws Exception {
    return this.iBS_SupplyPersonnel.getCollectionList(chr_id);
  }

  public XMLData getCollectioninfo(XMLData xmldata) throws Exception {
    return this.iBS_SupplyPersonnel.getCollectioninfo(xmldata);
  }

  /**
   * isDateEnd, hasPersonRegister and hasPerson each take one chr_id and return the service's
   * answer without caching it.
   */
  public boolean isDateEnd(String chr_id) throws Exception {
    return this.iBS_SupplyPersonnel.isDateEnd(chr_id);
  }

  public boolean hasPersonRegister(String chr_id) throws Exception {
    return this.iBS_SupplyPersonnel.hasPersonRegister(chr_id);
  }

  public boolean hasPerson(String chr_id) throws Exception {
    return this.iBS_SupplyPersonnel.hasPerson(chr_id);
  }

  public List getSupplyPersonnel(XMLData xmldata) throws Exception {
    return this.iBS_SupplyPersonnel.getSupplyPersonnel(xmldata);
  }

  /**
   * BuildTotalCollect, PrintCollect, EraseCollectList and unDoCollect return nothing, so a caller
   * learns of failure only through a thrown exception.
   */
  public void BuildTotalCollect(XMLData xmldata) throws Exception {
    this.iBS_SupplyPersonnel.BuildTotalCollect(xmldata);
  }

  public List getCollection(XMLData xmlWhere) throws Exception {
    return this.iBS_SupplyPersonnel.getCollection(xmlWhere);
  }

  public void PrintCollect(XMLData xmlDb) throws Exception {
    this.iBS_SupplyPersonnel.PrintCollect(xmlDb);
  }

  public void EraseCollectList(XMLData xmlDb) throws Exception {
    this.iBS_SupplyPersonnel.EraseCollectList(xmlDb);
  }

  public void unDoCollect(List lData) throws Exception {
    this.iBS_SupplyPersonnel.unDoCollect(lData);
  }

  /**
   * This class does not call canBuildCollect before BuildTotalCollect; any such ordering rests
   * with the caller or the service.
   */
  public boolean canBuildCollect(String supplytemplet_id) throws Exception {
    return this.iBS_SupplyPersonnel.canBuildCollect(supplytemplet_id);
  }

  public List getEraseCollection(XMLData xmlWhere) throws Exception {
    return this.iBS_SupplyPersonnel.getEraseCollection(xmlWhere);
  }

  /**
   * Like the other forwarders, this adds no null or empty check, so a null id reaches the service
   * as null.
   */
  public List getSupplyPersonDetail(String id)
    throws Exception
  {
    return this.iBS_SupplyPersonnel.getSupplyPersonDetail(id);
  }
}
