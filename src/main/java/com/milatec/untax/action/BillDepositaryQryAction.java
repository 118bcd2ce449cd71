/*
 * Runs the bill depositary query module's single command, Qry, which reloads the module panel's
 * data through refreshDb.
 */
package com.milatec.untax.action;

import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.untax.querystat.billdepositaryqry.ui.UI_BillDepositaryQry_Main;

import java.awt.event.ActionEvent;

public class BillDepositaryQryAction extends CommonAction {

	String DoMethod = null;

	private UI_BillDepositaryQry_Main parentMain = null;

	public BillDepositaryQryAction() {
	}

	public void actionPerformed(ActionEvent e) {

		DoMethod = this.getParameter("DoMethod").toString();
		parentMain = (UI_BillDepositaryQry_Main) this.getModulePanel();

		if (DoMethod.equals("Qry"))
			this.Qry();

	}

	/**
	 * Gets the panel from getModulePanel again rather than reading the parentMain field.
	 */
	private void Qry() {
		UI_BillDepositaryQry_Main par_Main = (UI_BillDepositaryQry_Main) this
				.getModulePanel();
		par_Main.refreshDb();
	}

}
