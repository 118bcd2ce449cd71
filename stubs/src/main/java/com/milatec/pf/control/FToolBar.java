package com.milatec.pf.control;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Stand-in for the platform's tool bar: a panel that lines its buttons up from the left. The
 * module tool bar (FToolBarPanel) is one of these.
 */
public class FToolBar extends FPanel {

	private static final long serialVersionUID = 1L;

	public FToolBar() {
		setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
	}

	/** As many rows as the buttons need in the width the bar is given (FlowLayout asks for one). */
	public Dimension getPreferredSize() {
		Dimension one = super.getPreferredSize();
		int width = getParent() == null ? 0 : getParent().getWidth() - getInsets().left - getInsets().right;
		if (width <= 0 || one.width <= width)
			return one;
		int x = 0, rows = 1, rowHeight = 0;
		for (int i = 0; i < getComponentCount(); i++) {
			Dimension c = getComponent(i).getPreferredSize();
			if (x > 0 && x + c.width + 2 > width) {
				rows++;
				x = 0;
			}
			x += c.width + 2;
			rowHeight = Math.max(rowHeight, c.height + 2);
		}
		return new Dimension(width, rows * rowHeight + 2 + getInsets().top + getInsets().bottom);
	}

	/**
	 * A vertical line between groups of buttons.
	 */
	public static class FToolBarSeparator extends JSeparator implements Control {

		private static final long serialVersionUID = 1L;

		private String id;

		public FToolBarSeparator() {
			super(SwingConstants.VERTICAL);
			setPreferredSize(new Dimension(2, 20));
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}
	}
}
