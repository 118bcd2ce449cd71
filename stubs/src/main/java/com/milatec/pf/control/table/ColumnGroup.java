package com.milatec.pf.control.table;

import com.milatec.pf.control.Control;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's grouped header: a title spanning several columns. Added to an
 * FTable, its columns join the table and show the group title above their own.
 */
public class ColumnGroup implements Control {

	private String id;

	private String title;

	private List columns = new ArrayList();

	public ColumnGroup(String title) {
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void addControl(FBaseTableColumn column) {
		column.setGroup(this);
		columns.add(column);
	}

	public List getSubControls() {
		return columns;
	}
}
