package com.milatec.pf.dictionary.control;

import com.milatec.pf.control.AbstractDataField;
import com.milatec.pf.dictionary.client.DictionaryService;
import com.milatec.pf.util.XMLData;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Stand-in for the platform's tree assist input: a titled field whose value is the chr_id of a
 * record chosen from an element source (see DictionaryService) in a tree dialog (the button), or
 * typed as its code or name. It shows "code name" of the chosen record.
 * setIsSetValueByExistingData(false) lets setValue keep a value that is not among the records;
 * setIsSetActualValue(true) makes setValue show the value as it is; setIsCheck(true) chooses
 * several records (value: their chr_ids joined by commas).
 */
public class FTreeAssistInput extends AbstractDataField {

	private static final long serialVersionUID = 1L;

	private final JTextField text = new JTextField();

	private final JButton button = new JButton("...");

	private final JPanel box = new JPanel(new BorderLayout());

	private DefaultTreeAssistRefModel refModel = new DefaultTreeAssistRefModel();

	private Object value = "";

	private XMLData selected;

	private List selectedList = new ArrayList();

	private boolean setValueByExistingData = true;

	private boolean onlyLeaf;

	private boolean isCheck;

	private boolean actualValue;


	private String shown = "";

	private String coaId;

	public FTreeAssistInput() {
		button.setMargin(new java.awt.Insets(0, 2, 0, 2));
		button.setPreferredSize(new Dimension(24, text.getPreferredSize().height));
		box.add(text, BorderLayout.CENTER);
		box.add(button, BorderLayout.EAST);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				choose();
			}
		});
		text.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				typed();
			}
		});
		text.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				typed();
			}
		});
		setEditorComponent(text, box);
	}

	// ---- source

	public void setSource(String source) {
		refModel.setSource(source);
	}

	public String getSource() {
		return refModel.getSource();
	}

	public void setSearchCondition(String condition) {
		refModel.setSearchCondition(condition);
	}

	public DefaultTreeAssistRefModel getRefModel() {
		return refModel;
	}

	public void setRefModel(DefaultTreeAssistRefModel refModel) {
		this.refModel = refModel;
	}

	/** Offers these records (under "row", else the record list) instead of the source's. */
	public void setData(XMLData data) {
		refModel.setData(data == null ? null
				: data.get("row") instanceof List ? (List) data.get("row") : data.getRecordList());
	}

	public void setData(List data) {
		refModel.setData(data);
	}

	public void setCoaId(String coaId) {
		this.coaId = coaId;
	}

	public void setIsSetValueByExistingData(boolean byExistingData) {
		this.setValueByExistingData = byExistingData;
	}

	public void setIsSetActualValue(boolean actualValue) {
		this.actualValue = actualValue;
	}

	public void setOnlyLeafCanBeSelected(boolean onlyLeaf) {
		this.onlyLeaf = onlyLeaf;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	// ---- value

	/** The chosen value, or null when nothing is chosen. */
	public Object getValue() {
		return "".equals(value) ? null : value;
	}

	public void setValue(Object v) {
		if (isCheck && v != null && v.toString().indexOf(',') >= 0) {
			List records = new ArrayList();
			String[] ids = v.toString().split(",");
			for (int i = 0; i < ids.length; i++) {
				XMLData r = DictionaryService.find(refModel.getData(), ids[i].trim());
				if (r != null)
					records.add(r);
			}
			chooseAll(records);
			return;
		}
		XMLData record = v == null ? null : DictionaryService.find(refModel.getData(), v);
		if (actualValue) {
			show(v == null ? "" : v, record, v == null ? "" : v.toString());
		} else if (record != null) {
			show(record.get("chr_id"), record, DictionaryService.displayText(record));
		} else if (!setValueByExistingData && v != null) {
			show(v, null, v.toString());
		} else {
			show("", null, "");
		}
	}

	private void show(Object newValue, XMLData record, String shownText) {
		value = newValue == null ? "" : newValue;
		selected = record;
		selectedList = new ArrayList();
		if (record != null)
			selectedList.add(record);
		shown = shownText;
		text.setText(shownText);
		text.setCaretPosition(0);
		valueEdited();
	}

	/** The chosen record (null when none). */
	public XMLData getSelectedData() {
		return selected;
	}

	/** The chosen records (several with setIsCheck(true)). */
	public List getAllSelectedDatas() {
		return selectedList;
	}

	/** The text shown for a stored value (a table cell of this editor's column). */
	public String getDisplayText(Object v) {
		XMLData record = DictionaryService.find(refModel.getData(), v);
		return record == null ? v.toString() : DictionaryService.displayText(record);
	}

	/** The text field with the choice button, for a table cell. */
	public JComponent getCellEditorComponent() {
		return box;
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		button.setEnabled(enabled);
	}

	private void typed() {
		String t = text.getText().trim();
		if (!isEditable() || t.equals(shown.trim()))
			return;
		if (t.length() == 0) {
			show("", null, "");
			return;
		}
		XMLData record = DictionaryService.find(refModel.getData(), t);
		if (record != null && (!onlyLeaf || isLeaf(record)))
			choose(record);
		else if (!setValueByExistingData)
			show(t, null, t);
		else
			text.setText(shown);
	}

	private boolean isLeaf(XMLData record) {
		List rows = refModel.getData();
		Object id = record.get("chr_id");
		String code = String.valueOf(record.get("chr_code"));
		for (int i = 0; i < rows.size(); i++) {
			Map r = (Map) rows.get(i);
			if (r == record)
				continue;
			if (id != null && id.equals(r.get("parent_id")))
				return false;
			String c = String.valueOf(r.get("chr_code"));
			if (c.length() > code.length() && c.startsWith(code))
				return false;
		}
		return true;
	}

	private void choose(XMLData record) {
		show(record.get("chr_id"), record, DictionaryService.displayText(record));
	}

	private void chooseAll(List records) {
		StringBuffer ids = new StringBuffer();
		StringBuffer shown = new StringBuffer();
		for (int i = 0; i < records.size(); i++) {
			Map r = (Map) records.get(i);
			ids.append(i == 0 ? "" : ",").append(r.get("chr_id"));
			shown.append(i == 0 ? "" : ",").append(r.get("chr_name"));
		}
		value = ids.toString();
		selected = records.isEmpty() ? null : (XMLData) records.get(0);
		selectedList = new ArrayList(records);
		this.shown = shown.toString();
		text.setText(this.shown);
		valueEdited();
	}

	/** Opens the tree dialog and takes the record(s) chosen there. */
	private void choose() {
		TreeAssistDialog dialog = new TreeAssistDialog(SwingUtilities.getWindowAncestor(this), getTitle(), refModel,
				String.valueOf(value), isCheck, onlyLeaf);
		dialog.setVisible(true);
		if (isCheck) {
			if (dialog.getAllSelectedDatas() != null)
				chooseAll(dialog.getAllSelectedDatas());
		} else if (dialog.getSelectedData() != null) {
			choose(dialog.getSelectedData());
		}
	}
}
