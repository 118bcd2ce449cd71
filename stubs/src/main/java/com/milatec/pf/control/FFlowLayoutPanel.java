package com.milatec.pf.control;

import java.awt.FlowLayout;

/**
 * Stand-in for the platform's flow panel: a panel that lines its controls up left to right.
 */
public class FFlowLayoutPanel extends FPanel {

	public FFlowLayoutPanel() {
		setLayout(new FlowLayout(FlowLayout.LEFT));
	}
}
