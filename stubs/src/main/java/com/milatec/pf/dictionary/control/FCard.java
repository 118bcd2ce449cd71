package com.milatec.pf.dictionary.control;

import com.milatec.pf.control.AbstractDataField;
import com.milatec.pf.control.Control;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.table.FTable;
import com.milatec.pf.util.XMLData;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's card: a panel of data fields that shows one record (each field
 * shows the record's value under the field's id) and gives back the record with the values the
 * fields now hold. Keys of the record that no field shows are kept.
 */
public class FCard extends FPanel {

	private static final long serialVersionUID = 1L;

	private XMLData record;

	/** The data fields inside (not inside tables), depth first. */
	protected List getFields() {
		List fields = new ArrayList();
		collect(this, fields);
		return fields;
	}

	private static void collect(Container c, List fields) {
		Component[] comps = c.getComponents();
		for (int i = 0; i < comps.length; i++) {
			Component comp = comps[i];
			if (comp instanceof FTable)
				continue;
			if (comp instanceof Control && isField(comp)) {
				if (((Control) comp).getId() != null)
					fields.add(comp);
			} else if (comp instanceof Container) {
				collect((Container) comp, fields);
			}
		}
	}

	private static boolean isField(Object control) {
		return control instanceof AbstractDataField || method(control, "getValue", null) != null;
	}

	private static Method method(Object o, String name, Class param) {
		try {
			return param == null ? o.getClass().getMethod(name, new Class[0])
					: o.getClass().getMethod(name, new Class[] { param });
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	protected static Object valueOf(Object field) {
		if (field instanceof AbstractDataField)
			return ((AbstractDataField) field).getValue();
		try {
			return method(field, "getValue", null).invoke(field, new Object[0]);
		} catch (Exception e) {
			throw new IllegalStateException("getValue of " + ((Control) field).getId(), e);
		}
	}

	private static void setValueOf(Object field, Object value) {
		if (field instanceof AbstractDataField) {
			((AbstractDataField) field).setValue(value);
			return;
		}
		Method m = method(field, "setValue", Object.class);
		if (m == null)
			return;
		try {
			m.invoke(field, new Object[] { value });
		} catch (Exception e) {
			throw new IllegalStateException("setValue of " + ((Control) field).getId(), e);
		}
	}

	/** Shows the record (null: empties the fields). */
	public void setData(XMLData data) {
		record = data;
		List fields = getFields();
		for (int i = 0; i < fields.size(); i++) {
			Control field = (Control) fields.get(i);
			setValueOf(field, data == null ? null : data.get(field.getId()));
		}
	}

	/** The record shown, with the values of the fields. */
	public XMLData getData() {
		XMLData data = new XMLData();
		if (record != null)
			data.putAll(record);
		List fields = getFields();
		for (int i = 0; i < fields.size(); i++) {
			Control field = (Control) fields.get(i);
			Object value = valueOf(field);
			// a check box gives the record's value: "1" checked, "0" not
			if (field instanceof com.milatec.pf.control.FCheckBox)
				value = Boolean.TRUE.equals(value) ? "1" : "0";
			data.put(field.getId(), value);
		}
		return data;
	}

	public void reset() {
		setData(null);
	}

	public void setEditable(boolean editable) {
		List fields = getFields();
		for (int i = 0; i < fields.size(); i++) {
			Object field = fields.get(i);
			if (field instanceof AbstractDataField)
				((AbstractDataField) field).setEditable(editable);
			else if (method(field, "setEditable", boolean.class) != null)
				try {
					method(field, "setEditable", boolean.class).invoke(field, new Object[] { Boolean.valueOf(editable) });
				} catch (Exception e) {
					throw new IllegalStateException("setEditable", e);
				}
		}
	}

	public void setFontSize(int size) {
		List fields = getFields();
		for (int i = 0; i < fields.size(); i++)
			if (fields.get(i) instanceof AbstractDataField)
				((AbstractDataField) fields.get(i)).setFontSize(size);
	}
}
