package com.milatec.pf.control;

/**
 * Stand-in for the platform's cell constraints of RowPreferedLayout: how many rows and columns a
 * component spans, whether it fills the rest of the height, and whether it stretches across its
 * columns (else it keeps its preferred width).
 */
public class TableConstraints {

	public int rows;

	public int cols;

	public boolean fillHeight;

	public boolean fillWidth;

	public TableConstraints(int rows, int cols, boolean fillHeight) {
		this(rows, cols, fillHeight, true);
	}

	public TableConstraints(int rows, int cols, boolean fillHeight, boolean fillWidth) {
		this.rows = rows;
		this.cols = cols;
		this.fillHeight = fillHeight;
		this.fillWidth = fillWidth;
	}
}
