/*
 * Handles the statistics module's "qry" command by reloading the main panel.
 */
package com.milatec.untax.action;

import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.untax.querystat.unitreceivestat.ui.UI_UnitReceiveStat_Main;

import java.awt.event.ActionEvent;

/*
 * 直接解缴收入统计
 */
public class UnitReceiveStatAction extends CommonAction {
	private static final long serialVersionUID = 1L;

	/**
	 * As in the other actions, these fields keep their last value when a parameter is absent.
	 */
	private String DoMethod = "";
	private String urlType = "";

	public void actionPerformed(ActionEvent e) {

		if (getParameter("DoMethod") != null) {
			DoMethod = getParameter("DoMethod").toString();
		}
		if(getParameter("urlType") != null){
			urlType = getParameter("urlType").toString();
		}

		System.out.println("urlType :" + urlType);

		if (DoMethod.equalsIgnoreCase("qry")){
			SearchDb();
		} 

	}

	private void SearchDb() {
		UI_UnitReceiveStat_Main par_Main = (UI_UnitReceiveStat_Main)getModulePanel();
		// Reuses the panel's own pageIndex and pageRows, so the query reloads the page now shown
		// instead of going back to the first.
		par_Main.refreshDb(par_Main.pageIndex, par_Main.pageRows);
	}


}
