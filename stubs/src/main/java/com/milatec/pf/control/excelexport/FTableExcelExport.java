package com.milatec.pf.control.excelexport;

import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.control.table.FTable;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.filechooser.FileNameExtensionFilter;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Stand-in for the platform's table export: writes the rows a table shows, as its columns show
 * them (titles and shown texts), to an Excel (.xls) file the user chooses, through jxl.
 */
public class FTableExcelExport {

	private final FTable table;

	/** The roller of the table's pages is not needed: the rows on view are written. */
	public FTableExcelExport(FPageRoller roller, FTable table) {
		this.table = table;
	}

	/** Asks for a file and writes the table there as the view shows it. */
	public void ftableExportWithView() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileNameExtensionFilter("Excel (*.xls)", new String[] { "xls" }));
		if (chooser.showSaveDialog(table) != JFileChooser.APPROVE_OPTION)
			return;
		File file = chooser.getSelectedFile();
		if (!file.getName().toLowerCase().endsWith(".xls"))
			file = new File(file.getPath() + ".xls");
		try {
			write(file);
			JOptionPane.showMessageDialog(table, "已导出到 " + file.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(table, "导出失败: " + e.getMessage());
		}
	}

	/** Writes the shown columns (not the check box) and rows of the table to the file. */
	public void write(File file) throws Exception {
		JTable t = table.getRightActiveTable();
		table.stopEditing();
		WritableWorkbook book = Workbook.createWorkbook(file);
		try {
			WritableSheet sheet = book.createSheet("Sheet1", 0);
			int out = 0;
			for (int c = 0; c < t.getColumnCount(); c++) {
				FBaseTableColumn col = table.getColumnModel().getColumn(c);
				if (t.getColumnClass(c) == Boolean.class)
					continue;
				sheet.addCell(new Label(out, 0, col.getTitle()));
				for (int r = 0; r < t.getRowCount(); r++) {
					Component shown = t.prepareRenderer(t.getCellRenderer(r, c), r, c);
					String text = shown instanceof JLabel ? ((JLabel) shown).getText() : String.valueOf(t.getValueAt(r, c));
					sheet.addCell(new Label(out, r + 1, text == null ? "" : text));
				}
				out++;
			}
			book.write();
		} finally {
			book.close();
		}
	}
}
