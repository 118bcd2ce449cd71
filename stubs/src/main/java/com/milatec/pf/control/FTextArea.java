package com.milatec.pf.control;

import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Stand-in for the platform's text area: a titled, scrolling JTextArea whose value is its text.
 */
public class FTextArea extends AbstractDataField {

	private JTextArea area = new JTextArea(3, 20);

	public FTextArea() {
		area.setLineWrap(true);
		setEditorComponent(area, new JScrollPane(area));
	}

	public Object getValue() {
		return area.getText();
	}

	public void setValue(Object value) {
		area.setText(value == null ? "" : value.toString());
		valueEdited();
	}

	public Dimension getMaximumSize() {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}
}
