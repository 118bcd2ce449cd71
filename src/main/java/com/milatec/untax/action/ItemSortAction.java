/*
 * Dispatches the DoMethod command, matched without regard to case: add opens a UI_ItemSort_New
 * dialog for the main panel, while delete and change delegate to UI_ItemSort_Main.
 */
package com.milatec.untax.action;

import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.untax.basedata.itemsort.ui.UI_ItemSort_Main;
import com.milatec.untax.basedata.itemsort.ui.UI_ItemSort_New;

import java.awt.event.ActionEvent;

public class ItemSortAction extends CommonAction {
	/**
	 * 
	 * ItemSort 的Action类
	 */
	private static final long serialVersionUID = 1L;

	@Override
	public void actionPerformed(ActionEvent e) {
		String operation = this.getParameter("DoMethod").toString();
		if (operation.equalsIgnoreCase("add")) {
			// The dialog is created with new and receives the main panel; no reference to it is
			// kept.
			new UI_ItemSort_New((UI_ItemSort_Main) this.getModulePanel());
		}
		if (operation.equalsIgnoreCase("delete")) {
			((UI_ItemSort_Main) this.getModulePanel()).doDelete();
		}
		if (operation.equalsIgnoreCase("change")) {
			((UI_ItemSort_Main) this.getModulePanel()).doModify();
		}
	}

}
