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
