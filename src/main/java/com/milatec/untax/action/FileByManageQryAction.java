/*
 * Handles the query button of the file-proof statistics panel: the key "Qry", in any case, reloads
 * the panel's table at its current iPageIndex and iPageRows, and other keys or a missing DoMethod
 * do nothing.
 */
package com.milatec.untax.action;

import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.untax.querystat.filebymanageqry.ui.UI_FileByManageQry_Main;

import java.awt.event.ActionEvent;

/** 
  * 归档证明统计查询Action
 * 
 */
public class FileByManageQryAction extends CommonAction
{

	private static final long serialVersionUID = 1L;

	private String DoMethod = "";

	public void actionPerformed(ActionEvent e)
	{
		if (this.getParameter("DoMethod") != null)
		{
			DoMethod = this.getParameter("DoMethod").toString();
		}

		if (DoMethod.equalsIgnoreCase("Qry")) // 查询
		{
			SearchDb();
		}
	}

	private void SearchDb()
	{
		UI_FileByManageQry_Main par_Main = (UI_FileByManageQry_Main) this
				.getModulePanel();
		par_Main.refreshDb(par_Main.iPageIndex, par_Main.iPageRows);
	}
}
