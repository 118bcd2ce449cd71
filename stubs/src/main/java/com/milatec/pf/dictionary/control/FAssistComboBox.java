package com.milatec.pf.dictionary.control;

import com.milatec.pf.control.AbstractDataField;
import com.milatec.pf.util.XMLData;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JComboBox;

/**
 * Stand-in for the platform's assist combo box: a titled Swing combo box over a
 * DefaultFAssistComboBoxModel; its value is the key (chr_id) of the chosen record.
 */
public class FAssistComboBox extends AbstractDataField {

	private static final long serialVersionUID = 1L;

	private final JComboBox combo = new JComboBox();

	private DefaultFAssistComboBoxModel refModel = new DefaultFAssistComboBoxModel();

	private String searchCondition = "";

	private String coaId;

	public FAssistComboBox() {
		combo.setModel(refModel);
		combo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				valueEdited();
			}
		});
		setEditorComponent(combo, combo);
	}

	public void setSource(String source) {
		DefaultFAssistComboBoxModel model = new DefaultFAssistComboBoxModel();
		model.dataSource = source;
		model.setSearchCondition(searchCondition);
		model.excuteQuery();
		model.resetComboBoxData();
		setRefModel(model);
	}

	public void setSearchCondition(String condition) {
		searchCondition = condition == null ? "" : condition;
		if (refModel.dataSource != null) {
			refModel.setSearchCondition(searchCondition);
			refModel.excuteQuery();
			refModel.resetComboBoxData();
		}
	}

	public DefaultFAssistComboBoxModel getRefModel() {
		return refModel;
	}

	public void setRefModel(DefaultFAssistComboBoxModel refModel) {
		this.refModel = refModel;
		combo.setModel(refModel);
		combo.setSelectedIndex(-1);
		valueEdited();
	}

	public void setCoaId(String coaId) {
		this.coaId = coaId;
	}

	/** The key of the chosen item ("" when none). */
	public Object getValue() {
		if (combo.getModel() != refModel)
			refModel = (DefaultFAssistComboBoxModel) combo.getModel();
		Object key = refModel.keyAt(combo.getSelectedIndex());
		return key == null ? "" : key;
	}

	/** Chooses the item of this key (none when the key is not among the items). */
	public void setValue(Object key) {
		combo.setSelectedIndex(refModel.indexOfKey(key));
		valueEdited();
	}

	public XMLData getSelectedData() {
		return refModel.recordAt(combo.getSelectedIndex());
	}

	public String getSelectedCode() {
		Map record = getSelectedData();
		return record == null || record.get("chr_code") == null ? null : record.get("chr_code").toString();
	}

	/** The text shown for a stored key (a table cell of this editor's column). */
	public String getDisplayText(Object key) {
		int index = refModel.indexOfKey(key);
		return index < 0 ? key.toString() : String.valueOf(refModel.getElementAt(index));
	}
}
