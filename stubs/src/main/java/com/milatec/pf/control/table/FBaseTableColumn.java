package com.milatec.pf.control.table;

import com.milatec.pf.control.AbstractDataField;
import com.milatec.pf.control.Control;
import com.milatec.pf.dictionary.control.FAssistComboBox;
import com.milatec.pf.dictionary.control.FTableAssistInput;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.dictionary.control.DefaultFAssistComboBoxModel;
import com.milatec.pf.dictionary.control.DefaultTableAssistRefModel;
import com.milatec.pf.dictionary.control.DefaultTreeAssistRefModel;

import java.awt.Component;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

/**
 * Stand-in for the platform's table column control: a Swing TableColumn that carries a data key
 * (id, also its identifier and header value), a title shown in the header, a width, a visible and
 * an editable flag, a display format, and an optional editor sub control (any F-control with a
 * value) that edits the cells of this column.
 */
public class FBaseTableColumn extends TableColumn implements Control {

	private static final long serialVersionUID = 1L;

	private String id;

	private String title = "";

	private boolean visible = true;

	private boolean editable = true;

	private String format;

	private List subControls = new ArrayList();

	private ColumnGroup group;

	private FTable table;

	private final FieldCellEditor fieldEditor = new FieldCellEditor();

	public FBaseTableColumn() {
		super();
		setPreferredWidth(100);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
		setIdentifier(id);
		setHeaderValue(id);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title == null ? "" : title;
		if (table != null)
			table.columnsChanged();
	}

	public void setWidth(int width) {
		super.setWidth(width);
		setPreferredWidth(width);
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		if (table != null)
			table.columnsChanged();
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	/** The editor of this column: the control added last replaces the one before. */
	public void addControl(Control control) {
		subControls.clear();
		subControls.add(control);
	}

	public List getSubControls() {
		return subControls;
	}

	public Control getEditControl() {
		return subControls.isEmpty() ? null : (Control) subControls.get(0);
	}

	public JComponent getEditDataField() {
		return (JComponent) getEditControl();
	}

	public TableCellEditor getCellEditor() {
		return fieldEditor;
	}

	/** Hands a reference model to the editor control of this column. */
	public void setRefModel(Object refModel) {
		Control c = getEditControl();
		if (c instanceof FTreeAssistInput)
			((FTreeAssistInput) c).setRefModel((DefaultTreeAssistRefModel) refModel);
		else if (c instanceof FTableAssistInput)
			((FTableAssistInput) c).setRefModel((DefaultTableAssistRefModel) refModel);
		else if (c instanceof FAssistComboBox)
			((FAssistComboBox) c).setRefModel((DefaultFAssistComboBoxModel) refModel);
	}

	ColumnGroup getGroup() {
		return group;
	}

	void setGroup(ColumnGroup group) {
		this.group = group;
	}

	void setTable(FTable table) {
		this.table = table;
	}

	/** The text a cell of this column shows for a stored value. */
	String displayText(Object value) {
		Control c = getEditControl();
		if (value == null)
			return "";
		if (c instanceof FTreeAssistInput)
			return ((FTreeAssistInput) c).getDisplayText(value);
		if (c instanceof FTableAssistInput)
			return ((FTableAssistInput) c).getDisplayText(value);
		if (c instanceof FAssistComboBox)
			return ((FAssistComboBox) c).getDisplayText(value);
		if ("decimal".equalsIgnoreCase(format) && !"".equals(value.toString())) {
			try {
				return new java.text.DecimalFormat("#,##0.00").format(new java.math.BigDecimal(value.toString()));
			} catch (NumberFormatException e) {
				return value.toString();
			}
		}
		return value.toString();
	}

	boolean canEdit() {
		return editable && getEditControl() != null;
	}

	static Object readValue(Object control) {
		if (control instanceof AbstractDataField)
			return ((AbstractDataField) control).getValue();
		try {
			Method m = control.getClass().getMethod("getValue", new Class[0]);
			return m.invoke(control, new Object[0]);
		} catch (Exception e) {
			return null;
		}
	}

	static void writeValue(Object control, Object value) {
		if (control instanceof AbstractDataField) {
			((AbstractDataField) control).setValue(value);
			return;
		}
		try {
			Method m = control.getClass().getMethod("setValue", new Class[] { Object.class });
			m.invoke(control, new Object[] { value });
		} catch (Exception e) {
			// a control without a value has nothing to show
		}
	}

	/**
	 * Edits a cell with the column's editor control; the same editor object stays with the column,
	 * so listeners added through getCellEditor() survive a later addControl.
	 */
	class FieldCellEditor extends AbstractCellEditor implements TableCellEditor {

		private static final long serialVersionUID = 1L;

		private JTable editingTable;

		private Object listenedControl;

		public Object getCellEditorValue() {
			Control c = getEditControl();
			return c == null ? null : readValue(c);
		}

		public Component getTableCellEditorComponent(JTable t, Object value, boolean isSelected, int row,
				int column) {
			Control c = getEditControl();
			editingTable = t;
			if (c != listenedControl && c instanceof AbstractDataField) {
				listenedControl = c;
				((AbstractDataField) c).addValueChangeListener(new com.milatec.pf.control.ValueChangeListener() {
					public void valueChanged(com.milatec.pf.control.ValueChangeEvent e) {
						// a value picked from a dialog ends the edit of the cell
						if (editingTable != null && editingTable.getCellEditor() == FieldCellEditor.this
								&& (getEditControl() instanceof FTreeAssistInput
										|| getEditControl() instanceof FTableAssistInput
										|| getEditControl() instanceof FAssistComboBox))
							stopAndShow();
					}
				});
				// Enter in a text editor ends the edit of the cell (the field's own listener takes the key)
				if (((AbstractDataField) c).getEditor() instanceof javax.swing.JTextField)
					((javax.swing.JTextField) ((AbstractDataField) c).getEditor()).addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							// Swing tells the field's own listener (added before this one) last: a tree
							// assist input takes its typed code first, then the edit ends
							if (getEditControl() instanceof FTreeAssistInput)
								javax.swing.SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										stopAndShow();
									}
								});
							else
								stopAndShow();
						}
					});
			}
			if (c instanceof FTreeAssistInput || c instanceof FTableAssistInput)
				((AbstractDataField) c).loadValue(value);
			if (c instanceof FTreeAssistInput)
				return ((FTreeAssistInput) c).getCellEditorComponent();
			if (c instanceof FTableAssistInput)
				return ((FTableAssistInput) c).getCellEditorComponent();
			writeValue(c, value);
			if (c instanceof AbstractDataField && ((AbstractDataField) c).getEditor() != null)
				return ((AbstractDataField) c).getEditor();
			return (Component) c;
		}

		private void stopAndShow() {
			JTable table = editingTable;
			if (table != null && table.getCellEditor() == this && stopCellEditing())
				table.repaint(); // shows what the edit's listeners computed
		}
	}
}
