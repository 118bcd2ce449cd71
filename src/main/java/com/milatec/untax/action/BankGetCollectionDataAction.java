/*
 * Forwards the "select" and "get" commands, taken case-insensitively from the DoMethod parameter,
 * to doSelect or doGet on the module panel cast to UI_BankGetCollectionData. Any other command
 * does nothing.
 */
package com.milatec.untax.action;

import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.untax.bankinterface.bankgetcollectdata.ui.UI_BankGetCollectionData;

import java.awt.event.ActionEvent;

public class BankGetCollectionDataAction extends CommonAction {

	public BankGetCollectionDataAction() {
		super();
	}

	/**
	 * 重载方法说明：重载的动作模块
	 * */
	public void actionPerformed(ActionEvent e) {
		String DoMethod = this.getParameter("DoMethod").toString();
		if (DoMethod.equalsIgnoreCase("select")) {
			((UI_BankGetCollectionData) this.getModulePanel()).doSelect();
		} else if (DoMethod.equalsIgnoreCase("get")) {
			((UI_BankGetCollectionData) this.getModulePanel()).doGet();
		}
	}

}
