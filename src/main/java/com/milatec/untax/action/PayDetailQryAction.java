/*
 * Routes a query command to the module's main panel: when the DoMethod parameter is "qry" in any
 * letter case, the panel reloads using its own page index and row count.
 */
package com.milatec.untax.action;

import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.untax.querystat.paydetailqry.ui.UI_PayDetailQry_Main;

import java.awt.event.ActionEvent;

public class PayDetailQryAction extends CommonAction
{
	private static final long serialVersionUID = 1L;
	/**
	 * Kept between events; if a later event has no DoMethod parameter, the previous value is used
	 * again.
	 */
	private String DoMethod = "";
	private String urlType = "";
	public PayDetailQryAction()
	{

	}

	public void actionPerformed(ActionEvent e)
	{
		if (getParameter("DoMethod") != null)
			DoMethod = getParameter("DoMethod").toString();
		if (getParameter("urlType") != null)
			urlType = getParameter("urlType").toString();
		System.out.println("urlType :" + urlType);
		if (DoMethod.equalsIgnoreCase("qry"))
		SearchDb();
	}

	/**
	 * 加载数据。
	 */
	private void SearchDb()
	{
		UI_PayDetailQry_Main par_Main = (UI_PayDetailQry_Main) getModulePanel();
		par_Main.refreshDb(par_Main.iPageIndex, par_Main.iPageRows);
	}

}
