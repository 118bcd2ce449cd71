package com.milatec.pf.control;

import java.awt.Component;

import javax.swing.JSplitPane;

/**
 * Stand-in for the platform's split pane: a JSplitPane (left and right unless its orientation is
 * set) whose first control goes left (top), the second right (bottom).
 */
public class FSplitPane extends JSplitPane implements Control {

	private String id;

	public FSplitPane() {
		super(HORIZONTAL_SPLIT);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void addControl(Control control) {
		if (getLeftComponent() == null) {
			setLeftComponent((Component) control);
		} else {
			setRightComponent((Component) control);
		}
	}

	public Control getSubControl(String id) {
		return UITools.getFirstControlById(this, id);
	}
}
