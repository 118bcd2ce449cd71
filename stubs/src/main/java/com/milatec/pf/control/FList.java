package com.milatec.pf.control;

import javax.swing.JList;

/**
 * Stand-in for the platform's list: a JList with an id.
 */
public class FList extends JList implements Control {

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
