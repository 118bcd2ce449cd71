/*
 * Lists the entity's current, then ended, task rows in a read-only table, columns being all row
 * keys in first-seen order; being modal, the constructor returns once it closes.
 */
package com.milatec.pf.workflow.systemmanager.ui.query;

import com.milatec.pf.control.FDialog;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.dao.springdao.GeneralDAO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Stand-in for the platform's workflow log viewer: a modal dialog listing the workflow task rows
 * of one record (sys_wf_current_tasks, then sys_wf_end_tasks, by entity_id).
 */
public class UIVisualDataFlowDialog extends FDialog {

	private static final long serialVersionUID = 1L;

	public UIVisualDataFlowDialog(String entityId, String tableName) {
		super(Global.mainFrame, "流程日志 - " + tableName, true);
		GeneralDAO dao = new GeneralDAO();
		List rows = new ArrayList();
		rows.addAll(dao.findBySql("select * from sys_wf_current_tasks where entity_id = ?",
				new Object[] { entityId }));
		rows.addAll(dao.findBySql("select * from sys_wf_end_tasks where entity_id = ?", new Object[] { entityId }));
		LinkedHashSet names = new LinkedHashSet();
		for (int i = 0; i < rows.size(); i++)
			names.addAll(((Map) rows.get(i)).keySet());
		DefaultTableModel model = new DefaultTableModel(names.toArray(), 0);
		for (int i = 0; i < rows.size(); i++) {
			Map row = (Map) rows.get(i);
			List values = new ArrayList();
			for (Iterator it = names.iterator(); it.hasNext();)
				values.add(row.get(it.next()));
			model.addRow(values.toArray());
		}
		JTable table = new JTable(model);
		table.setEnabled(false);
		getContentPane().add(new JScrollPane(table));
		setSize(800, 400);
		setLocationRelativeTo(Global.mainFrame);
		setVisible(true);
	}
}
