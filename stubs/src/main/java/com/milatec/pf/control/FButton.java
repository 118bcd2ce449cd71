package com.milatec.pf.control;

import javax.swing.JButton;

/**
 * Stand-in for the platform's button: a JButton with an id (by which click handlers tell buttons
 * apart) and a title.
 */
public class FButton extends JButton implements Control {

	private String id;

	public FButton() {
	}

	public FButton(String id, String title) {
		super(title);
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return getText();
	}

	public void setTitle(String title) {
		setText(title);
	}

	public void setBorderVisible(boolean visible) {
		setBorderPainted(visible);
	}
}
