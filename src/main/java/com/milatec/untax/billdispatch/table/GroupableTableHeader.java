package com.milatec.untax.billdispatch.table;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * The header of FExpandTable, made from the table's column model.
 */
public class GroupableTableHeader extends JTableHeader {
	public static final long serialVersionUID = -1;

	public GroupableTableHeader(TableColumnModel model) {
		super(model);
	}
}
