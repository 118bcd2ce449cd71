package com.milatec.pf.control.table;

/**
 * Stand-in for the platform's per-column entry of a table model: the column's data key and
 * whether its cells may be edited.
 */
public class FTableColumnItem {

	private final FBaseTableColumn column;

	FTableColumnItem(FBaseTableColumn column) {
		this.column = column;
	}

	public String getId() {
		return column.getId();
	}

	public void setEditable(boolean editable) {
		column.setEditable(editable);
	}

	FBaseTableColumn getColumn() {
		return column;
	}
}
