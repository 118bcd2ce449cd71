/*
 * Gives the UI one object to call for income plan work. The constructor loads a Spring bean
 * factory from an XML configuration path and looks up the service bean by name. Every public
 * method then passes its arguments unchanged to that service and returns its result, so this class
 * adds no checks or state of its own.
 */
package com.milatec.untax.incomeplanmanage.operation;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.incomeplanmanage.ibs.IBS_IncomePlanManage;

import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class IncomePlanManage_Operation
{
  /**
   * Set once in the constructor and used by every method.
   */
  private IBS_IncomePlanManage incomePlanService;

  public IncomePlanManage_Operation()
  {
    // A new factory lookup happens for each instance, and nothing here catches a failure, so it
    // reaches whoever constructs this object.
    BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/untax/incomeplanmanage/conf/IncomePlanManage_Conf.xml");

    // The cast binds the bean named UnTax.IncomePlanManage_Service to the IBS_IncomePlanManage
    // contract; a bean of another type throws ClassCastException here.
    incomePlanService = ((IBS_IncomePlanManage)factory.getBean("UnTax.IncomePlanManage_Service"));
  }

  public void Add(XMLData mainData, List detailData)
    throws Exception
  {
    incomePlanService.Add(mainData, detailData);
  }

  public List getIncomePlanDetailList(XMLData xmlWhere) throws Exception
  {
    return incomePlanService.getIncomePlanDetailList(xmlWhere);
  }

  public void Mod(XMLData mainData, List detailData) throws Exception {
    incomePlanService.Mod(mainData, detailData);
  }

  public void Del(XMLData mainData) throws Exception {
    incomePlanService.Del(mainData);
  }

  public void Audited(XMLData mainData) throws Exception {
    incomePlanService.Audited(mainData);
  }

  public void Back(XMLData mainData) throws Exception {
    incomePlanService.Back(mainData);
  }

  public List getIncomePlanList(XMLData xmlWhere) throws Exception {
    return incomePlanService.getIncomePlanList(xmlWhere);
  }

  public XMLData getTask(XMLData mainData) throws Exception {
    return incomePlanService.getTask(mainData);
  }
  public void unAudited(XMLData mainData) throws Exception {
    incomePlanService.unAudited(mainData);
  }

  public String getUserID() throws Exception {
    return incomePlanService.getUserID();
  }
}
