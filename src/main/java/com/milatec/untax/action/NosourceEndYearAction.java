/*
 * Routes a command on the no-source year-end screen: the DoMethod parameter, matched without
 * regard to case, picks either a refresh or a carry-over of data into the next year, and both are
 * handed to the module panel.
 */
package com.milatec.untax.action;

import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.untax.endyear.ui.UI_NosourceEndYear_Main;

import java.awt.event.ActionEvent;

public class NosourceEndYearAction extends CommonAction {
	private static final long serialVersionUID = 5422011129393406835L;
	private String DoMethod = "";
	private String urlType = "";

	public NosourceEndYearAction() {
	}

	public void actionPerformed(ActionEvent e) {
		// The fields keep their values between events, so a missing parameter leaves the value
		// from the previous event in place.
		if (getParameter("DoMethod") != null)
			this.DoMethod = getParameter("DoMethod").toString();
		if (getParameter("urlType") != null)
			this.urlType = getParameter("urlType").toString();
		System.out.println("urlType :" + this.urlType);
		// Any other DoMethod value, including the empty default, does nothing.
		if (this.DoMethod.equalsIgnoreCase("SearchDb")) {
			SearchDb();
		} else if (this.DoMethod.equalsIgnoreCase("CarryOverNextYear")) {
			CarryOver();
		}
	}
	/**
	 *  结转至下一年
	 */
	private void CarryOver() {
		UI_NosourceEndYear_Main par_Main = (UI_NosourceEndYear_Main) getModulePanel();
		par_Main.carryOverNoSourceDataToNextYear();
	}
	/**
	 * 刷新
	 */
	private void SearchDb() {
		UI_NosourceEndYear_Main par_Main = (UI_NosourceEndYear_Main) getModulePanel();
		par_Main.refreshDb();
	}
}
