package com.milatec.pf.control;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the platform's row layout: the width is cut into a fixed number of columns and the
 * components are placed left to right in rows of a set height, each spanning the rows and
 * columns of its TableConstraints, wrapping to a new row when a row is full.
 */
public class RowPreferedLayout implements LayoutManager2 {

	private static final int GAP = 4;

	private int cols;

	private int rowHeight = 22;

	private Map constraints = new HashMap();

	public RowPreferedLayout(int cols) {
		this.cols = Math.max(1, cols);
	}

	public void setRowHeight(int rowHeight) {
		this.rowHeight = rowHeight;
	}

	public void addLayoutComponent(Component comp, Object constraint) {
		if (constraint instanceof TableConstraints) {
			constraints.put(comp, constraint);
		}
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
		constraints.remove(comp);
	}

	public void layoutContainer(Container parent) {
		place(parent, true);
	}

	public Dimension preferredLayoutSize(Container parent) {
		return place(parent, false);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return place(parent, false);
	}

	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public float getLayoutAlignmentX(Container target) {
		return 0f;
	}

	public float getLayoutAlignmentY(Container target) {
		return 0f;
	}

	public void invalidateLayout(Container target) {
	}

	/** Places the components (when apply) and returns the size the rows need. */
	private Dimension place(Container parent, boolean apply) {
		Insets in = parent.getInsets();
		Component[] comps = parent.getComponents();
		int colWidth = 0;
		for (int i = 0; i < comps.length; i++) {
			TableConstraints tc = constraintOf(comps[i]);
			colWidth = Math.max(colWidth, comps[i].getPreferredSize().width / Math.min(tc.cols, cols));
		}
		if (apply) {
			colWidth = (parent.getWidth() - in.left - in.right - GAP * (cols - 1)) / cols;
		}
		int row = 0, col = 0, rowSpan = 1, bottom = 0;
		for (int i = 0; i < comps.length; i++) {
			if (!comps[i].isVisible()) {
				continue;
			}
			TableConstraints tc = constraintOf(comps[i]);
			int span = Math.min(Math.max(1, tc.cols), cols);
			if (col + span > cols) {
				row += rowSpan;
				col = 0;
				rowSpan = 1;
			}
			int x = in.left + col * (colWidth + GAP);
			int y = in.top + row * (rowHeight + GAP);
			int w = span * colWidth + (span - 1) * GAP;
			int h = tc.rows * rowHeight + (tc.rows - 1) * GAP;
			if (!tc.fillWidth) {
				w = Math.min(w, comps[i].getPreferredSize().width);
			}
			if (tc.fillHeight && apply) {
				h = Math.max(h, parent.getHeight() - in.bottom - y);
			}
			if (apply) {
				comps[i].setBounds(x, y, w, h);
			}
			bottom = Math.max(bottom, y + h);
			rowSpan = Math.max(rowSpan, tc.rows);
			col += span;
		}
		return new Dimension(in.left + in.right + cols * colWidth + (cols - 1) * GAP, bottom + in.bottom);
	}

	private TableConstraints constraintOf(Component comp) {
		TableConstraints tc = (TableConstraints) constraints.get(comp);
		return tc != null ? tc : new TableConstraints(1, cols, false);
	}
}
