/*
 * Gives access to the collection service for the bill form and authorization checks. The
 * constructor picks the implementation once: when Global.loginmode is 0 it loads the Spring bean
 * from the collection config file, and otherwise it asks SessionUtil for the off-server bean. Both
 * checks delegate to that bean and pass any exception on.
 */
package com.milatec.untax.collection.operation;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.untax.collection.ibs.IBS_Collection;

import org.springframework.beans.factory.BeanFactory;

public class Collect_Operation {

	private IBS_Collection iBS_Collection;

	public Collect_Operation() {
		if (Global.loginmode == 0) {
			BeanFactory factory = BeanFactoryUtil
					.getBeanFactory("com/milatec/untax/collection/conf/Collection_Conf.xml");
			iBS_Collection = (IBS_Collection) factory
					.getBean("UnTax.Collection_Service");
		} else {
			iBS_Collection = (IBS_Collection) SessionUtil
					.getOffServerBean("UnTax.Off_Collection_Service");
		}
	}

	public boolean isBillFormUsed(XMLData data) throws Exception {
		return iBS_Collection.isBillFormUsed(data);
	}

	public boolean isAccreditUsed(XMLData data) throws Exception {
		return iBS_Collection.isAccreditUsed(data);
	}

}
