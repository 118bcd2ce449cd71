package com.milatec.pf.framework.systemmanager;

import com.milatec.pf.control.FToolBar;

/**
 * Stand-in for the platform's module tool bar: FModulePanel.createToolBar() puts one FButton per
 * button of the module's menu entry here (the button's id is its menu id), and the desktop shows
 * it above the module.
 */
public class FToolBarPanel extends FToolBar {

	private static final long serialVersionUID = 1L;
}
