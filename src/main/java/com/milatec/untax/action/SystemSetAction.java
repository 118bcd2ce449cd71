package com.milatec.untax.action;

import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.untax.systemset.ui.UI_SystemSet_Edit;

import java.awt.event.ActionEvent;

/**
 * Opens the system settings editor of the module panel; DoMethod ("add" or "update") is its save
 * type and urlType its layout.
 */
public class SystemSetAction extends CommonAction {

	public void actionPerformed(ActionEvent e) {
		new UI_SystemSet_Edit(getModulePanel(), getParameter("urlType"),
				getParameter("DoMethod"));
	}
}
