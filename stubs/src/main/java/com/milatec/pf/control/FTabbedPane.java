package com.milatec.pf.control;

import java.awt.Component;

import javax.swing.JTabbedPane;

/**
 * Stand-in for the platform's tabbed pane: a JTabbedPane that shows each control as a tab, named
 * by the control's title (its id when it has none).
 */
public class FTabbedPane extends JTabbedPane implements Control {

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void addControl(Control control) {
		String title = null;
		if (control instanceof FPanel) {
			title = ((FPanel) control).getTitle();
			((FPanel) control).setBorder(null);
		} else if (control instanceof AbstractDataField) {
			title = ((AbstractDataField) control).getTitle();
		}
		addTab(title == null ? control.getId() : title, (Component) control);
	}
}
