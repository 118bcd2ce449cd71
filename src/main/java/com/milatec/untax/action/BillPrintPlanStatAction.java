/*
 * Runs the query command of a print-plan statistics panel: on a DoMethod of "qry", in any case, it
 * reloads the panel at its current pageIndex and pageRows.
 */
package com.milatec.untax.action;

import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.untax.querystat.billprintplanstat.ui.UI_BillPrintPlanStat_Main;

import java.awt.event.ActionEvent;

public class BillPrintPlanStatAction extends CommonAction {

	private static final long serialVersionUID = 1L;
	private String DoMethod = "";
	private String urlType = "";

	public void actionPerformed(ActionEvent e) {
		// A missing parameter keeps the prior value, empty at first, so equalsIgnoreCase never
		// runs on null.
		if (this.getParameter("DoMethod") != null) {
			DoMethod = this.getParameter("DoMethod").toString();
		}
		if (this.getParameter("urlType") != null) {
			urlType = this.getParameter("urlType").toString();
		}
		if (DoMethod.equalsIgnoreCase("qry"))
			SearchDb();
	}

	private void SearchDb() {
		UI_BillPrintPlanStat_Main par_Main = (UI_BillPrintPlanStat_Main) this
				.getModulePanel();
		// Passing the panel's own fields keeps the page the user is on.
		par_Main.refreshDb(par_Main.pageIndex, par_Main.pageRows);
	}
}
