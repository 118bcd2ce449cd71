package com.milatec.pf.dictionary.control;

import com.milatec.pf.control.AbstractDataField;
import com.milatec.pf.dictionary.client.DictionaryService;
import com.milatec.pf.util.XMLData;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * Stand-in for the platform's table assist input: a titled field whose value is the chr_id of a
 * row chosen from a data source (see DictionaryService) in a table dialog (the button). It shows
 * "code name" of the chosen row; getText gives that text.
 */
public class FTableAssistInput extends AbstractDataField {

	private static final long serialVersionUID = 1L;

	private final JTextField text = new JTextField();

	private final JButton button = new JButton("...");

	private final JPanel box = new JPanel(new BorderLayout());

	private DefaultTableAssistRefModel refModel = new DefaultTableAssistRefModel();

	private Object value = "";

	private XMLData selected;


	/** The rows of the source, read on first use. */
	private List rows;

	private String coaId;

	public FTableAssistInput() {
		text.setEditable(false);
		button.setMargin(new java.awt.Insets(0, 2, 0, 2));
		button.setPreferredSize(new Dimension(24, text.getPreferredSize().height));
		box.add(text, BorderLayout.CENTER);
		box.add(button, BorderLayout.EAST);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				choose();
			}
		});
		setEditorComponent(text, box);
	}

	public void setSource(String source) {
		refModel.setDataSource(source);
		rows = null;
	}

	public void setSearchCondition(String condition) {
		refModel.setSearchCondition(condition);
		rows = null;
	}

	private List rows() {
		if (rows == null)
			rows = refModel.excuteQuery();
		return rows;
	}

	public DefaultTableAssistRefModel getRefModel() {
		return refModel;
	}

	public void setRefModel(DefaultTableAssistRefModel refModel) {
		this.refModel = refModel;
		rows = null;
	}

	public void setCoaId(String coaId) {
		this.coaId = coaId;
	}

	public Object getValue() {
		return value;
	}

	/** Takes the row with this chr_id (or code, or name); none when the source has no such row. */
	public void setValue(Object v) {
		XMLData record = v == null ? null : DictionaryService.find(rows(), v);
		value = record == null ? "" : record.get("chr_id");
		selected = record;
		text.setText(DictionaryService.displayText(record));
		valueEdited();
	}

	public String getText() {
		return text.getText();
	}

	public XMLData getSelectedData() {
		return selected;
	}

	/** The text shown for a stored value (a table cell of this editor's column). */
	public String getDisplayText(Object v) {
		XMLData record = DictionaryService.find(rows(), v);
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

	/** Shows the rows of the source in a table; the row chosen there becomes the value. */
	private void choose() {
		final List rows = rows();
		final String[] ids = refModel.getColumnId();
		final String[] titles = refModel.getColumnTitle();
		JTable table = new JTable(new AbstractTableModel() {
			private static final long serialVersionUID = 1L;

			public int getRowCount() {
				return rows.size();
			}

			public int getColumnCount() {
				return ids.length;
			}

			public String getColumnName(int column) {
				return titles != null && column < titles.length ? titles[column] : ids[column];
			}

			public Object getValueAt(int row, int column) {
				return ((Map) rows.get(row)).get(ids[column]);
			}
		});
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane pane = new JScrollPane(table);
		pane.setPreferredSize(new Dimension(420, 300));
		int answer = JOptionPane.showConfirmDialog(this, pane, getTitle(), JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE);
		if (answer == JOptionPane.OK_OPTION && table.getSelectedRow() >= 0) {
			XMLData record = (XMLData) rows.get(table.getSelectedRow());
			value = record.get("chr_id");
			selected = record;
			text.setText(DictionaryService.displayText(record));
			valueEdited();
		}
	}
}
