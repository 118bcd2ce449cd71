/*
 * Looks up the bill name service from a Spring bean factory built from its configuration file, and
 * passes the request for all bill forms straight through to it.
 */
package com.milatec.untax.billbaseinfo.operation;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.untax.billbaseinfo.ibs.IBS_BillName;

import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class Billform_Operation {

	
	BeanFactory factory = BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/billbaseinfo/conf/BillName_Conf.xml");

	IBS_BillName billNameBean = (IBS_BillName) factory.getBean("UnTax.BillName_Service");
	public List findAllBillforms() throws Exception{
		return billNameBean.findAllBillforms();
	}
}
