package com.milatec.pf.control;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;

/**
 * Stand-in for the platform's combo box field: a titled JComboBox whose choices come from a
 * "code#text+code#text" string (or a Vector of texts, each its own code). Its value is the code of
 * the chosen item, "" when none is chosen.
 */
public class FComboBox extends AbstractDataField {

	private JComboBox combo = new JComboBox();

	private Object refModel;

	public FComboBox() {
		combo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					valueEdited();
				}
			}
		});
		setEditorComponent(combo, combo);
	}

	/** Not editable means no typed text (the screens' status filters): the choices stay selectable. */
	public void setEditable(boolean editable) {
		super.setEditable(editable);
		if (!editable)
			combo.setEnabled(true);
	}

	/** One choice: the code is the value, the text is shown. */
	static class Item {
		String code;

		String text;

		Item(String code, String text) {
			this.code = code;
			this.text = text;
		}

		public String toString() {
			return text;
		}
	}

	/** Splits "code#text+code#text" into items; a part without "#" is its own code. */
	static List parseRefModel(String model) {
		List items = new ArrayList();
		String[] parts = model == null ? new String[0] : model.split("\\+");
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].length() == 0) {
				continue;
			}
			int cut = parts[i].indexOf('#');
			items.add(cut < 0 ? new Item(parts[i], parts[i]) : new Item(parts[i].substring(0, cut), parts[i].substring(cut + 1)));
		}
		return items;
	}

	public void setRefModel(String model) {
		refModel = model;
		fill(parseRefModel(model));
	}

	public void setRefModel(Vector model) {
		refModel = model;
		List items = new ArrayList();
		for (int i = 0; model != null && i < model.size(); i++) {
			String text = model.get(i) == null ? "" : model.get(i).toString();
			items.add(new Item(text, text));
		}
		fill(items);
	}

	/** The layout attribute values="code#text+..." sets the choices. */
	public void setValues(String model) {
		setRefModel(model);
	}

	public Object getRefModel() {
		return refModel;
	}

	private void fill(List items) {
		combo.removeAllItems();
		for (int i = 0; i < items.size(); i++) {
			combo.addItem(items.get(i));
		}
		valueEdited();
	}

	public Object getValue() {
		Item item = (Item) combo.getSelectedItem();
		return item == null ? "" : item.code;
	}

	/** Chooses the item with this code (or text); a value not in the list is added and chosen. */
	public void setValue(Object value) {
		String v = value == null ? "" : value.toString();
		int found = -1;
		for (int i = 0; i < combo.getItemCount() && found < 0; i++) {
			if (((Item) combo.getItemAt(i)).code.equals(v)) {
				found = i;
			}
		}
		for (int i = 0; i < combo.getItemCount() && found < 0; i++) {
			if (((Item) combo.getItemAt(i)).text.equals(v)) {
				found = i;
			}
		}
		if (found < 0 && v.length() > 0) {
			combo.addItem(new Item(v, v));
			found = combo.getItemCount() - 1;
		}
		combo.setSelectedIndex(found);
		valueEdited();
	}

	public String getText() {
		Item item = (Item) combo.getSelectedItem();
		return item == null ? "" : item.text;
	}

	public int getSelectedIndex() {
		return combo.getSelectedIndex();
	}

	public void setSelectedIndex(int index) {
		combo.setSelectedIndex(index);
		valueEdited();
	}

	public void removeItemAt(int index) {
		combo.removeItemAt(index);
		valueEdited();
	}
}
