/*
 * Extends JTable with a settable string id and replaces the default selection model and table
 * header through JTable's factory hooks.
 */
package com.milatec.untax.billdispatch.table;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;

public class FExpandTable extends JTable {
	public static final long serialVersionUID = -1;
	/**
	 * Starts empty, so getId returns an empty string rather than null until setId changes it.
	 */
	public String id = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	// 把自定义的选择模型作为表的选择模型
	protected ListSelectionModel createDefaultSelectionModel() {
		return new DefaultListSelectionModel() {
			private static final long serialVersionUID = 1L;

			protected void fireValueChanged(int firstIndex, int lastIndex,
					boolean isAdjusting) {
				super.fireValueChanged(firstIndex, lastIndex, isAdjusting);
			}
		};
	}

	protected JTableHeader createDefaultTableHeader() {
		System.out.println("根据tableColumnModel创建表头");
		// Builds the header over this table's column model, printing a line each time one is
		// created.
		return new GroupableTableHeader(this.columnModel);
	}

}
