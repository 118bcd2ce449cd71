package com.milatec.pf.control;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * Stand-in for the platform's scroll pane: a JScrollPane with an id whose control is its view.
 */
public class FScrollPane extends JScrollPane implements Control {

	private String id;

	public FScrollPane() {
	}

	public FScrollPane(Component view) {
		super(view);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void addControl(Control control) {
		setViewportView((Component) control);
	}
}
