package com.milatec.pf.control;

import java.awt.Color;

import javax.swing.JLabel;

/**
 * Stand-in for the platform's label: a JLabel whose title is its text.
 */
public class FLabel extends JLabel implements Control {

	private String id;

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

	/** An RGB hex colour, with or without its leading #. */
	public void setTitleColor(String color) {
		setForeground(Color.decode(color.startsWith("#") || color.startsWith("0x") ? color : "#" + color));
	}

	public void setFontSize(int size) {
		setFont(getFont().deriveFont((float) size));
	}
}
