package com.milatec.pf.control;

import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Stand-in for the platform's radio group field: one titled row of radio buttons made from a
 * "code#text+code#text" string. Its value is the code of the chosen button, "" when none is.
 */
public class FRadioGroup extends AbstractDataField {

	private JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));

	private ButtonGroup group = new ButtonGroup();

	private List items = new ArrayList();

	public FRadioGroup() {
		setEditorComponent(buttons, buttons);
	}

	public void setRefModel(String model) {
		buttons.removeAll();
		group = new ButtonGroup();
		items = FComboBox.parseRefModel(model);
		for (int i = 0; i < items.size(); i++) {
			JRadioButton button = new JRadioButton(items.get(i).toString());
			button.setEnabled(isEditable() && isEnabled());
			button.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					valueEdited();
				}
			});
			group.add(button);
			buttons.add(button);
		}
		revalidate();
		valueEdited();
	}

	/** The layout attribute values="code#text+..." sets the buttons. */
	public void setValues(String model) {
		setRefModel(model);
	}

	public Object getValue() {
		for (int i = 0; i < items.size(); i++) {
			if (((JRadioButton) buttons.getComponent(i)).isSelected()) {
				return ((FComboBox.Item) items.get(i)).code;
			}
		}
		return "";
	}

	public void setValue(Object value) {
		String v = value == null ? "" : value.toString();
		group.clearSelection();
		for (int i = 0; i < items.size(); i++) {
			FComboBox.Item item = (FComboBox.Item) items.get(i);
			if (item.code.equals(v) || item.text.equals(v)) {
				((JRadioButton) buttons.getComponent(i)).setSelected(true);
				break;
			}
		}
		valueEdited();
	}

	public void setEditable(boolean editable) {
		super.setEditable(editable);
		for (int i = 0; i < buttons.getComponentCount(); i++) {
			buttons.getComponent(i).setEnabled(editable && isEnabled());
		}
	}
}
