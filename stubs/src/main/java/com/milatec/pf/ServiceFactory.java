package com.milatec.pf;

import com.milatec.pf.dictionary.interfaces.ICoa;
import com.milatec.pf.dictionary.interfaces.IDictionary;
import com.milatec.pf.gl.interfaces.IBillTypeServices;
import com.milatec.pf.gl.interfaces.IVoucherService;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.pf.workflow.interfaces.IWorkFlowNew;

/**
 * Stand-in for the platform's service locator: the platform services, as the server beans of
 * server-beans.xml.
 */
public class ServiceFactory {

	public static IBillTypeServices getBillTypeServices() {
		return (IBillTypeServices) SessionUtil.getServerBean("gl.billTypeService");
	}

	public static IVoucherService getIVoucherService() {
		return (IVoucherService) SessionUtil.getServerBean("gl.voucherService");
	}

	public static IDictionary getDictionary() {
		return (IDictionary) SessionUtil.getServerBean("sys.dictionaryService");
	}

	public static ICoa getICoa() {
		return (ICoa) SessionUtil.getServerBean("sys.coaService");
	}

	public static IWorkFlowNew getWorkFlow() {
		return (IWorkFlowNew) SessionUtil.getServerBean("sys.workFlowService");
	}
}
