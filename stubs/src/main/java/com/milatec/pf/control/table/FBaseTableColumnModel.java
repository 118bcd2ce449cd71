package com.milatec.pf.control.table;

import javax.swing.table.DefaultTableColumnModel;

/**
 * Stand-in for the platform's column model: a Swing column model whose columns are
 * FBaseTableColumns.
 */
public class FBaseTableColumnModel extends DefaultTableColumnModel {

	private static final long serialVersionUID = 1L;

	public FBaseTableColumn getColumn(int columnIndex) {
		return (FBaseTableColumn) super.getColumn(columnIndex);
	}
}
