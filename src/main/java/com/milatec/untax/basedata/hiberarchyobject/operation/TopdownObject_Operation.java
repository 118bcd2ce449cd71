/*
 * Wraps the IBS_TopdownObject service bean, which is looked up by name from a Spring XML
 * configuration each time an instance is built, and forwards every call to it. The two finders
 * print failures and return null, while create, update and delete let exceptions reach the caller.
 */
package com.milatec.untax.basedata.hiberarchyobject.operation;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.basedata.hiberarchyobject.ibs.IBS_TopdownObject;

import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class TopdownObject_Operation {
	private IBS_TopdownObject topDownObjectService;

	public TopdownObject_Operation() {
		BeanFactory factory = BeanFactoryUtil
				.getBeanFactory("com/milatec/untax/basedata/hiberarchyobject/conf/TopdownObject_Conf.xml");
		this.topDownObjectService = ((IBS_TopdownObject) factory
				.getBean("UnTax.TopdownObject_Service"));
	}

	public List findAllTopdownObject() {
		try {
			return this.topDownObjectService.findAllTopdownObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	public boolean createTopdownAllot(XMLData xmldata) throws Exception{
		return this.topDownObjectService.creatTopdownAllot(xmldata);
	}
	public boolean updateTopdownAllot(XMLData xmldata)throws Exception{
		return this.topDownObjectService.updateTopdownAllot(xmldata);
	}
	public boolean deleteTopdownAllot(XMLData xmldata)throws Exception{
		return this.topDownObjectService.deleteTopdownAllot(xmldata);
	}
	/**
	 * Declares throws Exception yet catches everything, so callers must expect null rather than an
	 * exception.
	 */
	public List findTopdownAllotByChrId(String chrId)throws Exception{
		List list =null;
		try {
		list=this.topDownObjectService.findTopdownAllotByChrId(chrId);
		} catch (Exception e) {
		e.printStackTrace();
		}
		return list;
		}
}
