package com.milatec.pf.reportcy.report.op;

import com.milatec.pf.util.dao.springdao.GeneralDAO;

import java.awt.print.PrinterException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Stand-in for the platform's report engine (its report templates and report server are not
 * here). A report is its id, its parameters and, where the caller gives one, an outer SQL:
 * execute() runs the outer SQL through GeneralDAO and keeps its rows; a report without one shows
 * its parameters as its one row. print() prints the rows as a table through java.awt.print,
 * without a dialog, on the default printer.
 */
public class ReportCore {

	private String reportId;
	private Map parameters = new LinkedHashMap();
	private String outerSql;
	private List columns = new ArrayList();
	private List rows = new ArrayList();

	public ReportCore(String reportId) {
		this(reportId, null);
	}

	public ReportCore(String reportId, Map parameters) {
		this.reportId = reportId;
		if (parameters != null)
			this.parameters.putAll(parameters);
	}

	public void setOuterSql(String outerSql) {
		this.outerSql = outerSql;
	}

	public String getReportId() {
		return reportId;
	}

	public Map getParameters() {
		return parameters;
	}

	/** The column names of the rows, in the order first seen. */
	public List getColumns() {
		return columns;
	}

	/** The rows, each a Map from column name to value. */
	public List getRows() {
		return rows;
	}

	public void execute() {
		rows = new ArrayList();
		if (outerSql != null && outerSql.trim().length() > 0) {
			List list = new GeneralDAO().findBySql(outerSql);
			if (list != null)
				rows.addAll(list);
		} else if (!parameters.isEmpty()) {
			rows.add(new LinkedHashMap(parameters));
		}
		LinkedHashSet names = new LinkedHashSet();
		for (int i = 0; i < rows.size(); i++)
			names.addAll(((Map) rows.get(i)).keySet());
		columns = new ArrayList(names);
	}

	/** A table of the rows of the last execute(). */
	public JTable createTable() {
		DefaultTableModel model = new DefaultTableModel(columns.toArray(), 0) {
			private static final long serialVersionUID = 1L;

			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		for (int i = 0; i < rows.size(); i++) {
			Map row = (Map) rows.get(i);
			Object[] values = new Object[columns.size()];
			int c = 0;
			for (Iterator it = columns.iterator(); it.hasNext(); c++)
				values[c] = row.get(it.next());
			model.addRow(values);
		}
		return new JTable(model);
	}

	public void print() throws PrinterException {
		JTable table = createTable();
		table.setSize(table.getPreferredSize());
		table.getTableHeader().setSize(table.getTableHeader().getPreferredSize());
		table.print(JTable.PrintMode.FIT_WIDTH, new MessageFormat(reportId), null, false, null, false);
	}
}
