/*
 * Servlet whose init fetches the data-exchange timer and the auto-check timer beans by name and
 * calls init on each, in that order.
 */
package com.milatec.untax.util;

import com.milatec.pf.util.sessionmanager.SessionUtil;

import javax.servlet.http.HttpServlet;

/**
 * 
 * 启动定时线程器
 * 
 */

public class MessageTrigger extends HttpServlet {

	private static final long serialVersionUID = 5382320792087238527L;

	/**
	 * If the first lookup or init throws, the auto-check timer is never initialized.
	 */
	public void init() {
		DataExchangeTimer ExcTimer = (DataExchangeTimer) SessionUtil
		.getServerBean("UnTax.DataExchangeTimer");
		ExcTimer.init();
		System.out.println("Thread start-------");
		DataAutoCheckTimer AutoTimer = (DataAutoCheckTimer) SessionUtil
		.getServerBean("UnTax.DataAutoCheckTimer");
		AutoTimer.init();
		System.out.println("Auto check collection thread start-------");
	}
}
