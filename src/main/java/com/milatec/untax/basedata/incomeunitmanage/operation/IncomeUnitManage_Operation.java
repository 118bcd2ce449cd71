/*
 * Looks up the income unit service from a Spring bean factory built from an XML configuration file
 * and forwards findIENbyID calls to it unchanged.
 */
package com.milatec.untax.basedata.incomeunitmanage.operation;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.basedata.incomeunitmanage.ibs.IBS_IncomeUnitManage;

import org.springframework.beans.factory.BeanFactory;

public class IncomeUnitManage_Operation {
	IBS_IncomeUnitManage ienService;

	/**
	 * The lookup runs on every construction, and a missing bean makes the constructor throw.
	 */
	public IncomeUnitManage_Operation() {
		BeanFactory bf = BeanFactoryUtil
				.getBeanFactory("com/milatec/untax/basedata/incomeunitmanage/conf/IncomeUnitManage_Conf.xml");
		ienService = (IBS_IncomeUnitManage) bf
				.getBean("UnTax.IncomeUnitManage_Service");
	}

	public XMLData findIENbyID(String data) throws Exception {
		return ienService.findIENbyID(data);
	}
}
