/*
 * Wraps a JTable (Grid) in a scroll pane and keeps two lists in step: the added FBaseTableColumns,
 * which columnsChanged rebuilds into the FTableModel's columns (check column first, hidden ones
 * included) and into the shown column model (check column only while isCheck, hidden ones left
 * out), and the rows, XMLData maps held by the FTableModel. Methods that replace, add or remove
 * rows first stop or cancel any cell edit, then fire the matching model event. Row colours are
 * kept by model row index and drawn by CellRenderer. While isCheck and click checking are on, a
 * click outside the check column checks just that row, or with Control held toggles it.
 */
package com.milatec.pf.control.table;

import com.milatec.pf.control.AbstractDataField;
import com.milatec.pf.control.Control;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.util.XMLData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Stand-in for the platform's table control: a panel holding a Swing JTable in a scroll pane.
 * Columns are FBaseTableColumns (column id = key of the row data); rows are XMLData maps; the
 * first column is a check box (kept in the row under "isCheck") that getSelectedDataByCheckBox
 * reads.
 */
public class FTable extends FPanel {

	private static final long serialVersionUID = 1L;

	private FTableModel model;

	private Grid grid;

	private JScrollPane scroll;

	private List columns = new ArrayList();

	private FBaseTableColumn checkColumn;

	private boolean isCheck = true;

	private boolean checkByClickRow = true;

	private Map rowColors = new HashMap();

	public FTable() {
		model = new FTableModel();
		checkColumn = new FBaseTableColumn() {
			private static final long serialVersionUID = 1L;

			public TableCellEditor getCellEditor() {
				return null;
			}
		};
		checkColumn.setId(FTableModel.CHECK_KEY);
		checkColumn.setWidth(30);
		checkColumn.setMaxWidth(30);
		grid = new Grid();
		grid.setModel(model);
		grid.setAutoCreateColumnsFromModel(false);
		grid.setColumnModel(new FBaseTableColumnModel());
		grid.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		grid.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		grid.setDefaultRenderer(Object.class, new CellRenderer());
		grid.getTableHeader().setDefaultRenderer(new HeaderRenderer(grid.getTableHeader().getDefaultRenderer()));
		grid.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				checkRowByClick(e);
			}
		});
		scroll = new JScrollPane(grid);
		setLayout(new BorderLayout());
		add(scroll, BorderLayout.CENTER);
		columnsChanged();
	}

	/** The JTable inside; it answers getId with the id of its FTable. */
	public class Grid extends JTable {

		private static final long serialVersionUID = 1L;

		public String getId() {
			return FTable.this.getId();
		}

		public FTable getFTable() {
			return FTable.this;
		}

		/** Fills the width of the view while the columns are narrower; scrolls when wider. */
		public boolean getScrollableTracksViewportWidth() {
			int width = 0;
			for (int i = 0; i < getColumnCount(); i++)
				width += getColumnModel().getColumn(i).getPreferredWidth();
			return getParent() == null || width < getParent().getWidth();
		}
	}

	private class CellRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 1L;

		public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			FBaseTableColumn col = getColumnModel().getColumn(column);
			super.getTableCellRendererComponent(t, col.displayText(value), isSelected, hasFocus, row, column);
			setHorizontalAlignment("decimal".equalsIgnoreCase(col.getFormat()) ? SwingConstants.RIGHT
					: SwingConstants.LEFT);
			Color c = (Color) rowColors.get(Integer.valueOf(t.convertRowIndexToModel(row)));
			if (!isSelected)
				setBackground(c != null ? c : t.getBackground());
			return this;
		}
	}

	/** Shows a column's title (with its group's title above it) instead of its id. */
	private class HeaderRenderer implements TableCellRenderer {

		private final TableCellRenderer base;

		HeaderRenderer(TableCellRenderer base) {
			this.base = base;
		}

		public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			FBaseTableColumn col = getColumnModel().getColumn(column);
			String text = col.getTitle().length() == 0 ? " " : col.getTitle();
			if (col.getGroup() != null)
				text = "<html><center>" + col.getGroup().getTitle() + "<br>" + text + "</center></html>";
			else if (hasGroups())
				text = "<html><center>&nbsp;<br>" + text + "</center></html>";
			Component c = base.getTableCellRendererComponent(t, text, isSelected, hasFocus, row, column);
			if (c instanceof JLabel)
				((JLabel) c).setHorizontalAlignment(SwingConstants.CENTER);
			return c;
		}
	}

	private boolean hasGroups() {
		for (int i = 0; i < columns.size(); i++)
			if (((FBaseTableColumn) columns.get(i)).getGroup() != null)
				return true;
		return false;
	}

	/** Rebuilds the model columns and the shown columns after a column was added, hidden or shown. */
	void columnsChanged() {
		if (grid == null)
			return;
		stopEditing();
		List all = new ArrayList();
		all.add(checkColumn);
		all.addAll(columns);
		model.setColumns(all);
		FBaseTableColumnModel cm = getColumnModel();
		while (cm.getColumnCount() > 0)
			cm.removeColumn(cm.getColumn(0));
		if (isCheck)
			cm.addColumn(checkColumn);
		for (int i = 0; i < columns.size(); i++) {
			FBaseTableColumn col = (FBaseTableColumn) columns.get(i);
			if (col.isVisible())
				cm.addColumn(col);
		}
		model.fireTableStructureChanged();
		grid.getTableHeader().resizeAndRepaint();
	}

	private void checkRowByClick(MouseEvent e) {
		int row = grid.rowAtPoint(e.getPoint());
		int col = grid.columnAtPoint(e.getPoint());
		if (!isCheck || !checkByClickRow || row < 0 || col < 0 || getColumnModel().getColumn(col) == checkColumn)
			return;
		int index = grid.convertRowIndexToModel(row);
		if (e.isControlDown()) {
			setCheckBoxSelectedAtRow(index, !Boolean.TRUE.equals(model.getRow(index).get(FTableModel.CHECK_KEY)));
			return;
		}
		for (int i = 0; i < model.getRowCount(); i++) {
			XMLData r = model.getRow(i);
			if (i == index)
				r.put(FTableModel.CHECK_KEY, Boolean.TRUE);
			else if (r.containsKey(FTableModel.CHECK_KEY))
				r.put(FTableModel.CHECK_KEY, Boolean.FALSE);
		}
		model.fireTableRowsUpdated(0, Math.max(0, model.getRowCount() - 1));
	}

	// ---- columns

	public void addControl(Control control) {
		if (control instanceof FBaseTableColumn) {
			addColumn((FBaseTableColumn) control);
		} else if (control instanceof ColumnGroup) {
			List cols = ((ColumnGroup) control).getSubControls();
			for (int i = 0; i < cols.size(); i++)
				addColumn((FBaseTableColumn) cols.get(i));
		} else {
			super.addControl(control);
		}
	}

	public void addColumn(FBaseTableColumn column) {
		column.setTable(this);
		columns.add(column);
		columnsChanged();
	}

	public List getSubControls() {
		return new ArrayList(columns);
	}

	public Control getSubControl(String id) {
		for (int i = 0; id != null && i < columns.size(); i++) {
			FBaseTableColumn col = (FBaseTableColumn) columns.get(i);
			if (id.equals(col.getId()))
				return col;
			Control editor = col.getEditControl();
			if (editor != null && id.equals(editor.getId()))
				return editor;
		}
		return super.getSubControl(id);
	}

	public FBaseTableColumn getColumnById(String id) {
		for (int i = 0; i < columns.size(); i++) {
			FBaseTableColumn col = (FBaseTableColumn) columns.get(i);
			if (col.getId() != null && col.getId().equals(id))
				return col;
		}
		return null;
	}

	public FBaseTableColumn getColumn(String id) {
		return getColumnById(id);
	}

	/** The editor field of the column with this id (null when the column has none). */
	public AbstractDataField getColumnEditor(String id) {
		FBaseTableColumn col = getColumnById(id);
		return col == null ? null : (AbstractDataField) col.getEditControl();
	}

	public FBaseTableColumn[] getAllColumns() {
		return (FBaseTableColumn[]) columns.toArray(new FBaseTableColumn[columns.size()]);
	}

	public FBaseTableColumnModel getColumnModel() {
		return (FBaseTableColumnModel) grid.getColumnModel();
	}

	public FTableModel getModel() {
		return model;
	}

	public int getColumnCount() {
		return grid.getColumnCount();
	}

	public int getRowCount() {
		return model.getRowCount();
	}

	public JTable getRightActiveTable() {
		return grid;
	}

	// ---- data

	private static XMLData toRow(Map map) {
		if (map instanceof XMLData)
			return (XMLData) map;
		XMLData row = new XMLData();
		if (map != null)
			row.putAll(map);
		return row;
	}

	public void setData(List dataList) {
		cancelEditing();
		model.getRows().clear();
		rowColors.clear();
		for (int i = 0; dataList != null && i < dataList.size(); i++)
			model.getRows().add(toRow((Map) dataList.get(i)));
		model.fireTableDataChanged();
	}

	/** Shows the record list of the given data (none when it is null). */
	public void setData(XMLData data) {
		setData(data == null ? null : data.getRecordList());
	}

	public List getData() {
		stopEditing();
		return new ArrayList(model.getRows());
	}

	public XMLData getDataByIndex(int index) {
		return model.getRow(index);
	}

	public void addRow(Map map) {
		addRow(map, model.getRowCount());
	}

	public void addRow(Map map, int index) {
		stopEditing();
		int at = Math.max(0, Math.min(index, model.getRowCount()));
		model.getRows().add(at, toRow(map));
		model.fireTableRowsInserted(at, at);
	}

	public void addBlankRow() {
		addRow(new XMLData());
	}

	public void modifyRow(XMLData data, int index) {
		stopEditing();
		model.getRows().set(index, data);
		model.fireTableRowsUpdated(index, index);
	}

	public void setValueAt(String value, int row, String columnId) {
		model.getRow(row).put(columnId, value);
		model.fireTableRowsUpdated(row, row);
	}

	public void deleteRow(int index) {
		cancelEditing();
		model.getRows().remove(index);
		model.fireTableDataChanged();
	}

	private void deleteRows(List rows) {
		cancelEditing();
		for (Iterator it = model.getRows().iterator(); it.hasNext();) {
			Object row = it.next();
			for (int i = 0; i < rows.size(); i++)
				if (rows.get(i) == row)
					it.remove();
		}
		rowColors.clear();
		model.fireTableDataChanged();
	}

	/** Deletes the checked rows (the highlighted ones when the table has no check box). */
	public void deleteSelectedRows() {
		deleteRows(getSelectedDataByCheckBox());
	}

	public void deleteHighLightRows() {
		deleteRows(getSelectedData());
	}

	public void deleteAllRows() {
		setData((List) null);
	}

	public void removeData() {
		setData((List) null);
	}

	// ---- selection

	public XMLData getCurrentRow() {
		int index = getCurrentRowIndex();
		return index < 0 ? null : model.getRow(index);
	}

	public int getCurrentRowIndex() {
		int row = grid.getSelectedRow();
		return row < 0 ? -1 : grid.convertRowIndexToModel(row);
	}

	public int getSelectedRowModelIndex() {
		return getCurrentRowIndex();
	}

	/** The highlighted rows. */
	public List getSelectedData() {
		List list = new ArrayList();
		int[] rows = grid.getSelectedRows();
		for (int i = 0; i < rows.length; i++)
			list.add(model.getRow(grid.convertRowIndexToModel(rows[i])));
		return list;
	}

	/** The checked rows (the highlighted ones when the table has no check box). */
	public List getSelectedDataByCheckBox() {
		if (!isCheck)
			return getSelectedData();
		stopEditing();
		List list = new ArrayList();
		for (int i = 0; i < model.getRowCount(); i++)
			if (Boolean.TRUE.equals(model.getRow(i).get(FTableModel.CHECK_KEY)))
				list.add(model.getRow(i));
		return list;
	}

	public void setCheckBoxSelectedAtRow(int row, boolean selected) {
		if (row < 0 || row >= model.getRowCount())
			return;
		model.getRow(row).put(FTableModel.CHECK_KEY, Boolean.valueOf(selected));
		model.fireTableRowsUpdated(row, row);
	}

	public boolean getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
		columnsChanged();
	}

	public void setIsCheckBoxAffectedByClickRow(boolean affected) {
		this.checkByClickRow = affected;
	}

	public void setCheckBoxAffectedByClickRow(boolean affected) {
		this.checkByClickRow = affected;
	}

	public void setRowSelectionInterval(int index0, int index1) {
		grid.setRowSelectionInterval(index0, index1);
		grid.scrollRectToVisible(grid.getCellRect(index0, 0, true));
	}

	public void clearSelection() {
		grid.clearSelection();
	}

	public void addListSelectionListener(ListSelectionListener listener) {
		grid.getSelectionModel().addListSelectionListener(listener);
	}

	/** Mouse listeners listen to the rows: the event's source is the inner JTable. */
	public synchronized void addMouseListener(MouseListener l) {
		if (grid == null)
			super.addMouseListener(l);
		else
			grid.addMouseListener(l);
	}

	public void stopEditing() {
		if (grid != null && grid.isEditing())
			grid.getCellEditor().stopCellEditing();
	}

	private void cancelEditing() {
		if (grid != null && grid.isEditing())
			grid.getCellEditor().cancelCellEditing();
	}

	// ---- look

	public void setRowHeight(int height) {
		grid.setRowHeight(height);
	}

	public JScrollBar getHorizontalScrollBar() {
		return scroll.getHorizontalScrollBar();
	}

	public JScrollBar getVerticalScrollBar() {
		return scroll.getVerticalScrollBar();
	}

	public void setCellBackgroup(Color color, int row) {
		rowColors.put(Integer.valueOf(row), color);
		grid.repaint();
	}

	public void clearCellAttribute() {
		rowColors.clear();
		grid.repaint();
	}

	/** Shows or hides a row header with the row numbers. */
	public void setShowRowNumber(boolean show) {
		if (!show) {
			scroll.setRowHeaderView(null);
			return;
		}
		final AbstractTableModel numbers = new AbstractTableModel() {
			private static final long serialVersionUID = 1L;

			public int getRowCount() {
				return model.getRowCount();
			}

			public int getColumnCount() {
				return 1;
			}

			public Object getValueAt(int row, int column) {
				return String.valueOf(row + 1);
			}
		};
		model.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				numbers.fireTableDataChanged();
			}
		});
		JTable header = new JTable(numbers);
		header.setEnabled(false);
		header.setRowHeight(grid.getRowHeight());
		header.setBackground(grid.getTableHeader().getBackground());
		header.setPreferredScrollableViewportSize(new java.awt.Dimension(36, 0));
		scroll.setRowHeaderView(header);
	}

	public void setTableRowVisible(boolean visible) {
		setShowRowNumber(visible);
	}

	public void updateUI() {
		super.updateUI();
		if (grid != null)
			grid.repaint();
	}
}
