package com.milatec.pf.dictionary.control;

import com.milatec.pf.dictionary.client.DictionaryService;
import com.milatec.pf.util.XMLData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/**
 * Stand-in for the platform's assist combo box model: a Swing combo box model whose items are the
 * records of a data source (see DictionaryService); each item shows the record's name fields
 * (indented by its level) and stands for its key (chr_id).
 */
public class DefaultFAssistComboBoxModel extends DefaultComboBoxModel {

	private static final long serialVersionUID = 1L;

	protected String dataSource;

	protected String searchCondition = "";

	protected List data = new ArrayList();

	protected String pkField = "chr_id";

	protected String level = "level_num";

	protected String[] nameField = { "chr_code", "chr_name" };

	protected Map ctrlElementValues;

	private Vector values = new Vector();

	public DefaultFAssistComboBoxModel() {
	}

	public DefaultFAssistComboBoxModel(String source) {
		this.dataSource = source;
		excuteQuery();
	}

	public void setSearchCondition(String searchCondition) {
		this.searchCondition = searchCondition == null ? "" : searchCondition;
	}

	/** Reads the records of the data source. */
	public void excuteQuery() {
		data = dataSource == null ? new ArrayList() : DictionaryService.query(dataSource, "*", searchCondition);
	}

	/** Turns the records into the items of the combo box. */
	public void resetComboBoxData() {
		Vector keys = new Vector();
		String[] shown = new String[data.size()];
		for (int i = 0; i < data.size(); i++) {
			Map row = (Map) data.get(i);
			keys.add(row.get(pkField));
			StringBuffer sb = new StringBuffer();
			int levelNum = 0;
			try {
				levelNum = row.get(level) == null ? 0 : Integer.parseInt(row.get(level).toString());
			} catch (NumberFormatException e) {
				levelNum = 0;
			}
			for (int p = levelNum; p > 1; p--)
				sb.append("    ");
			for (int j = 0; j < nameField.length; j++)
				sb.append(j == 0 ? "" : " ").append(row.get(nameField[j]) == null ? "" : row.get(nameField[j]));
			shown[i] = sb.toString();
		}
		setRefModel(keys, shown);
	}

	/** Sets the items: shown texts and the keys they stand for, in the same order. */
	public void setRefModel(Vector keys, String[] shown) {
		removeAllElements();
		values = new Vector(keys);
		for (int i = 0; i < shown.length; i++)
			addElement(shown[i]);
	}

	public List getData() {
		return data;
	}

	public void setCtrlElementValues(Map ctrlElementValues) {
		this.ctrlElementValues = ctrlElementValues;
	}

	/** The key of the item at this index (null outside the items). */
	Object keyAt(int index) {
		return index >= 0 && index < values.size() ? values.get(index) : null;
	}

	int indexOfKey(Object key) {
		for (int i = 0; key != null && i < values.size(); i++)
			if (values.get(i) != null && values.get(i).toString().equals(key.toString()))
				return i;
		return -1;
	}

	/** The record behind the item at this index. */
	XMLData recordAt(int index) {
		Object key = keyAt(index);
		for (int i = 0; key != null && i < data.size(); i++)
			if (key.equals(((Map) data.get(i)).get(pkField)))
				return (XMLData) data.get(i);
		return null;
	}
}
