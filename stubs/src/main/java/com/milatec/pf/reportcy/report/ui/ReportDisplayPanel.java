/*
 * Each layout rebuilds the panel: layoutReport removes every child and makes a new table from the
 * report's current rows, and the print button prints that newest table. The query button copies
 * the field texts into the report's parameters, executes it and lays out again, unless
 * setSearchOkFlag(false) was called.
 */
package com.milatec.pf.reportcy.report.ui;

import com.milatec.pf.reportcy.report.op.ReportCore;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Stand-in for the platform's report viewer: shows the rows of an executed ReportCore in a table,
 * optionally under a query panel (one field per report parameter and a query button that runs
 * the report again), with a print button below.
 */
public class ReportDisplayPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private ReportCore reportCore;
	private JTable table;
	private JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private JButton printBtn = new JButton("打印");
	private boolean searchOkFlag = true;

	public ReportDisplayPanel(ReportCore reportCore) {
		super(new BorderLayout());
		this.reportCore = reportCore;
		printBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					table.print(JTable.PrintMode.FIT_WIDTH, new MessageFormat(ReportDisplayPanel.this.reportCore
							.getReportId()), null);
				} catch (PrinterException ex) {
					JOptionPane.showMessageDialog(ReportDisplayPanel.this, "报表打印失败：" + ex.getMessage());
				}
			}
		});
		buttonPanel.add(printBtn);
		repaintNoQueryPanel();
	}

	public JPanel getButtonPanel() {
		return buttonPanel;
	}

	public JButton getPrintBtn() {
		return printBtn;
	}

	/** Whether the query button may run the report again. */
	public void setSearchOkFlag(boolean searchOkFlag) {
		this.searchOkFlag = searchOkFlag;
	}

	public void repaintNoQueryPanel() {
		layoutReport(null);
	}

	public void repaintWithQueryPanel() {
		JPanel query = new JPanel(new FlowLayout(FlowLayout.LEFT));
		final Map fields = new LinkedHashMap();
		for (Iterator it = reportCore.getParameters().keySet().iterator(); it.hasNext();) {
			Object name = it.next();
			Object value = reportCore.getParameters().get(name);
			JTextField field = new JTextField(value == null ? "" : value.toString(), 10);
			fields.put(name, field);
			query.add(new JLabel(String.valueOf(name)));
			query.add(field);
		}
		JButton search = new JButton("查询");
		search.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!searchOkFlag)
					return;
				for (Iterator it = fields.keySet().iterator(); it.hasNext();) {
					Object name = it.next();
					reportCore.getParameters().put(name, ((JTextField) fields.get(name)).getText());
				}
				reportCore.execute();
				repaintWithQueryPanel();
			}
		});
		query.add(search);
		layoutReport(query);
	}

	private void layoutReport(JPanel query) {
		removeAll();
		table = reportCore.createTable();
		if (query != null)
			add(query, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
		revalidate();
		repaint();
	}
}
