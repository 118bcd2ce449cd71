package com.milatec.pf.control;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

/**
 * Stand-in for the platform's check box field: a titled JCheckBox whose value is a Boolean.
 * Texts "true" and "1" set it ticked.
 */
public class FCheckBox extends AbstractDataField {

	private JCheckBox box = new JCheckBox();

	public FCheckBox() {
		box.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				valueEdited();
			}
		});
		setEditorComponent(box, box);
	}

	public Object getValue() {
		return Boolean.valueOf(box.isSelected());
	}

	public void setValue(Object value) {
		String text = value == null ? "" : value.toString().trim();
		box.setSelected(text.equalsIgnoreCase("true") || text.equals("1"));
	}

	public void setValue(boolean value) {
		box.setSelected(value);
	}
}
