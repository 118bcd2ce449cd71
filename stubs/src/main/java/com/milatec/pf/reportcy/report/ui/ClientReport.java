package com.milatec.pf.reportcy.report.ui;

import com.milatec.pf.reportcy.report.op.ReportCore;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Stand-in for the platform's report screen: runs the report of the given id (ReportCore) and
 * shows it in a ReportDisplayPanel with its query panel.
 */
public class ClientReport extends JPanel {

	private static final long serialVersionUID = 1L;

	private String reportId;

	public ClientReport() {
		super(new BorderLayout());
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public void initize() {
		removeAll();
		ReportCore core = new ReportCore(reportId);
		core.execute();
		ReportDisplayPanel display = new ReportDisplayPanel(core);
		display.repaintWithQueryPanel();
		add(display, BorderLayout.CENTER);
	}
}
