package com.milatec.pf.gl.viewer;

/**
 * Stand-in for the platform's list panel: the project's own list panel (a table built from a view
 * file), under the platform's name.
 */
public class FListPanel extends com.milatec.untax.billdispatch.table.FListPanel {

	private static final long serialVersionUID = 1L;
}
