/*
 * Opens each list screen of the bill distribution menu the way the desktop does and checks what it
 * lists. The checks cover records by workflow status, the details of a clicked record, the counts
 * on the task label, paging, the reset to page 1 after a status change, and the report's unit
 * list. Tests insert records and workflow task rows directly under P07T prefixes and reach the
 * screens' public qTable, lTable and mxTable fields by reflection. They delete what they made in
 * finally blocks. The five status tests share records and check, each pairing a record table with
 * the module that made its records and the module that lists them.
 */
package com.milatec.untax.billdisbetweenen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milatec.pf.control.AbstractDataField;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.untax.billdisbetweenen.ui.UI_BillReport;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTable;

import org.junit.Test;

/**
 * The list screens of the part (opened from the menu as the desktop opens them): the records of
 * the chosen workflow status, and the details of a clicked record.
 */
public class BillListScreensTest {

	/** Two records of table made in module (the first returned, the second done), one list row for the first. */
	private static void records(String table, String dateColumn, String prefix, String module) {
		// Record 1 gets a current task with status 004 and record 2 an ended task with status 002.
		// Each record's remark holds its own id, so remarks can pick it out of the list.
		for (int i = 1; i <= 2; i++) {
			String id = prefix + i;
			// The loop index sets the dates to 2026-02-01 and 2026-02-02 and the serials to 801
			// and 802.
			BillDisBetweenEnData.DAO.executeBySql("insert into " + table + " (chr_id, set_year, create_date, create_user, is_deleted, rg_code,"
					+ " billserial_no, en_id, remark, isend, " + dateColumn + ") values (?, 2026, '2026-02-0" + i + " 09:00:00',"
					+ " '1001', 0, '000000', ?, ?, ?, 0, '2026-02-0" + i + "')", new Object[] { id, "80" + i, BillDisBetweenEnData.EN1, id });
			// The task's module_id is the module that made the record, not the listing module
			// opened later.
			BillDisBetweenEnData.DAO.executeBySql("insert into " + (i == 1 ? "sys_wf_current_tasks" : "sys_wf_end_tasks")
					+ " (task_id, entity_id, status_code, module_id) values (?, ?, ?, ?)", new Object[] { id + "-T", id, i == 1 ? "004" : "002", module });
		}
		// Only record 1 gets a detail row, bills 00009001 to 00009050, and the click check reads
		// that row.
		BillDisBetweenEnData.DAO.executeBySql("insert into " + table + "_list (chr_id, main_id, untax_billname_id, bgn_bill_no, end_bill_no,"
				+ " store_num, booknum, is_deleted) values (?, ?, ?, '00009001', '00009050', 50, 1, 0)",
				new Object[] { prefix + "1-L", prefix + "1", BillDisBetweenEnData.BILL });
	}

	/**
	 * This collects, in list order, the remarks that start with prefix, so rows left by other data
	 * are ignored.
	 */
	private static List remarks(FListPanel table, String prefix) {
		List found = new ArrayList();
		for (int i = 0; i < table.getData().size(); i++) {
			Object remark = table.getDataByIndex(i).get("remark");
			if (remark != null && remark.toString().startsWith(prefix))
				found.add(remark);
		}
		return found;
	}

	/** Opens the module, checks both records under all statuses, one under 004, and its details; then removes them. */
	private static void check(String moduleId, String table, String statusField, String prefix) throws Exception {
		// The finally block deletes by prefix from all four tables even when a check fails, so a
		// rerun can insert the same ids.
		try {
			check(moduleId, statusField, prefix);
		} finally {
			// The arrays pair by index: each table with the key column that holds the seeded ids.
			String[] tables = { table, table + "_list", "sys_wf_current_tasks", "sys_wf_end_tasks" };
			String[] ids = { "chr_id", "main_id", "entity_id", "entity_id" };
			for (int i = 0; i < tables.length; i++)
				BillDisBetweenEnData.DAO.executeBySql("delete from " + tables[i] + " where " + ids[i] + " like ?", new Object[] { prefix + "%" });
		}
	}

	private static void check(String moduleId, String statusField, String prefix) throws Exception {
		FModulePanel main = BillDisBetweenEnData.open(moduleId);
		FQueryPanel query = (FQueryPanel) main.getClass().getField("qTable").get(main);
		FListPanel list = (FListPanel) main.getClass().getField("lTable").get(main);
		FListPanel detail = (FListPanel) main.getClass().getField("mxTable").get(main);
		// Before any status is chosen, both seeded records are listed.
		assertEquals(2, remarks(list, prefix).size());
		((AbstractDataField) query.getSubControl(statusField)).setValue("004");
		// After status 004 is set, only record 1 remains, printed as a one-element list.
		assertEquals("[" + prefix + "1]", remarks(list, prefix).toString());
		// This selects record 1's row, and the click event on its grid makes the screen load that
		// record's details.
		for (int i = 0; i < list.getData().size(); i++)
			if ((prefix + "1").equals(list.getDataByIndex(i).get("chr_id")))
				list.setRowSelectionInterval(i, i);
		JTable grid = list.getRightActiveTable();
		main.mouseClicked(new MouseEvent(grid, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
		// The first row of the detail table is the seeded list row.
		assertEquals("00009001", detail.getDataByIndex(0).get("bgn_bill_no"));
		// the status counts hold the records of the flow (made in another module): one fewer of each once they leave it
		int returned = count(main, "被退回"), done = count(main, "已审核");
		// Deleting both task rows takes the records out of the flow, and each count is read fresh
		// afterwards.
		BillDisBetweenEnData.DAO.executeBySql("delete from sys_wf_current_tasks where entity_id like ?", new Object[] { prefix + "%" });
		BillDisBetweenEnData.DAO.executeBySql("delete from sys_wf_end_tasks where entity_id like ?", new Object[] { prefix + "%" });
		assertEquals(returned - 1, count(main, "被退回"));
		assertEquals(done - 1, count(main, "已审核"));
	}

	/** The count that the screen's task label shows for the status title, refreshed as the list does. */
	private static int count(FModulePanel main, String title) throws Exception {
		// This calls the public setTask to refresh the label, then reads the private task label
		// through reflection with access forced on.
		main.getClass().getMethod("setTask").invoke(main);
		Field task = main.getClass().getDeclaredField("task");
		task.setAccessible(true);
		// The title must show the status title, a colon and a space, digits and 条, so 被退回: 3条
		// gives 3. If the title is missing, the test fails rather than counting 0.
		Matcher m = Pattern.compile(title + ": (\\d+)条").matcher(((FLabel) task.get(main)).getTitle());
		assertTrue(m.find());
		return Integer.parseInt(m.group(1));
	}

	@Test
	public void inStoreApplications() throws Exception {
		// Records made in 106002 are checked on screen 107002 under the status field pjrk_zt, and
		// the tests below pair their modules the same way.
		records("untax_billinstore", "instore_date", "P07T-IS", "106002");
		check("107002", "untax_billinstore", "pjrk_zt", "P07T-IS");
	}

	@Test
	public void inStoreReturns() throws Exception {
		records("untax_billins_return", "instore_date", "P07T-IR", "106003");
		check("107003", "untax_billins_return", "pjrk_zt", "P07T-IR");
	}

	@Test
	public void storeReturns() throws Exception {
		records("untax_billinstore_return", "instore_date", "P07T-RT", "106004");
		check("107004", "untax_billinstore_return", "pjrk_zt", "P07T-RT");
	}

	@Test
	public void putSales() throws Exception {
		records("untax_0_billputsale", "putsale_date", "P07T-PS", "106005");
		check("107005", "untax_0_billputsale", "pjly_zt", "P07T-PS");
	}

	@Test
	public void receiveApplications() throws Exception {
		records("untax_billreceive", "receive_date", "P07T-RC", "106006");
		check("107006", "untax_billreceive", "pjly_zt", "P07T-RC");
	}

	/** Page 2 of two rows holds only the record that sorts last: serials 951, 959, 953 made on 2031-05-01, -02, -03. */
	@Test
	public void secondPageHoldsTheLastRecord() throws Exception {
		// Each entry gives the table, its date column, the making module, the listing module, and
		// the prefix of the query's date fields, which take 1 for from and 2 for to.
		String[][] lists = { { "untax_billins_return", "make_shan_date", "106003", "107003", "pjrk_rq" },
				{ "untax_billinstore_return", "make_shan_date", "106004", "107004", "pjrk_rq" },
				{ "untax_0_billputsale", "putsale_date", "106005", "107005", "pjly_rq" }, { "untax_billreceive", "receive_date", "106006", "107006", "pjly_rq" } };
		// Record i is made on 2031-05-0(i+1), so P07T-PGk0 is the oldest of each table.
		String[] serials = { "951", "959", "953" };
		try {
			for (int k = 0; k < lists.length; k++) {
				for (int i = 0; i < 3; i++) {
					String id = "P07T-PG" + k + i;
					BillDisBetweenEnData.DAO.executeBySql("insert into " + lists[k][0] + " (chr_id, set_year, create_date, create_user, is_deleted, rg_code, billserial_no,"
							+ " en_id, remark, isend, " + lists[k][1] + ") values (?, 2031, ?, '1001', 0, '000000', ?, ?, ?, 0, ?)", new Object[] { id,
							"2031-05-0" + (i + 1) + " 09:00:00", serials[i], BillDisBetweenEnData.EN1, id, "2031-05-0" + (i + 1) });
					// Status 001 current tasks under the making module put each record in the
					// flow.
					BillDisBetweenEnData.DAO.executeBySql("insert into sys_wf_current_tasks (task_id, entity_id, status_code, module_id) values (?, ?, '001', ?)",
							new Object[] { id + "-T", id, lists[k][2] });
				}
				// The date range is held to May 2031 so only these three records match, and
				// jump(2, 2) then shows page 2 with 2 rows per page.
				FModulePanel main = BillDisBetweenEnData.open(lists[k][3]);
				FQueryPanel query = (FQueryPanel) main.getClass().getField("qTable").get(main);
				((AbstractDataField) query.getSubControl(lists[k][4] + "1")).setValue("2031-05-01");
				((AbstractDataField) query.getSubControl(lists[k][4] + "2")).setValue("2031-05-31");
				((Rollable) main).jump(2, 2);
				// The assertion message names the listing module, so a failure shows which screen
				// listed the wrong record.
				assertEquals(lists[k][3], "[P07T-PG" + k + "0]", remarks((FListPanel) main.getClass().getField("lTable").get(main), "P07T-PG").toString());
			}
		} finally {
			for (int k = 0; k < lists.length; k++)
				BillDisBetweenEnData.DAO.executeBySql("delete from " + lists[k][0] + " where chr_id like 'P07T-PG%'");
			BillDisBetweenEnData.DAO.executeBySql("delete from sys_wf_current_tasks where entity_id like 'P07T-PG%'");
		}
	}

	/** A status change on page 2 of two rows lists the first page of the status: three records made on 2031-06-01, -02, -03. */
	@Test
	public void statusChangeListsTheFirstPage() throws Exception {
		// Only the put-sale and receive tables are seeded, and module 107001 reads the same
		// put-sale records.
		String[][] lists = { { "untax_0_billputsale", "putsale_date", "106005" }, { "untax_billreceive", "receive_date", "106006" } };
		try {
			for (int k = 0; k < lists.length; k++)
				for (int i = 1; i <= 3; i++) {
					String id = "P07T-SC" + k + i;
					BillDisBetweenEnData.DAO.executeBySql("insert into " + lists[k][0] + " (chr_id, set_year, create_date, create_user, is_deleted, rg_code, billserial_no,"
							+ " en_id, remark, isend, " + lists[k][1] + ") values (?, 2031, ?, '1001', 0, '000000', ?, ?, ?, 0, ?)", new Object[] { id,
							"2031-06-0" + i + " 09:00:00", "96" + i, BillDisBetweenEnData.EN1, id, "2031-06-0" + i });
					BillDisBetweenEnData.DAO.executeBySql("insert into sys_wf_current_tasks (task_id, entity_id, status_code, module_id) values (?, ?, '001', ?)",
							new Object[] { id + "-T", id, lists[k][2] });
				}
			// distributed sales (isdisten 2) are the records of 107001's status 002
			BillDisBetweenEnData.DAO.executeBySql("update untax_0_billputsale set isdisten = 2 where chr_id like 'P07T-SC%'");
			// Each listing module is paired with the status it switches to after paging, and all
			// three use the pjly date and status fields.
			String[][] modules = { { "107001", "002" }, { "107005", "001" }, { "107006", "001" } };
			for (int k = 0; k < modules.length; k++) {
				FModulePanel main = BillDisBetweenEnData.open(modules[k][0]);
				FQueryPanel query = (FQueryPanel) main.getClass().getField("qTable").get(main);
				((AbstractDataField) query.getSubControl("pjly_rq1")).setValue("2031-06-01");
				((AbstractDataField) query.getSubControl("pjly_rq2")).setValue("2031-06-30");
				((Rollable) main).jump(2, 2);
				((AbstractDataField) query.getSubControl("pjly_zt")).setValue(modules[k][1]);
				// Three records at 2 rows a page would leave 1 on page 2, so finding 2 shows the
				// status change went back to page 1.
				assertEquals(modules[k][0], 2, remarks((FListPanel) main.getClass().getField("lTable").get(main), "P07T-SC").size());
			}
		} finally {
			// The cleanup deletes the records and their current tasks by prefix, even when an
			// assertion failed.
			for (int k = 0; k < lists.length; k++)
				BillDisBetweenEnData.DAO.executeBySql("delete from " + lists[k][0] + " where chr_id like 'P07T-SC%'");
			BillDisBetweenEnData.DAO.executeBySql("delete from sys_wf_current_tasks where entity_id like 'P07T-SC%'");
		}
	}

	/**
	 * This searches the component tree depth-first and returns the first JTable found, or null
	 * when there is none.
	 */
	private static JTable table(Container c) {
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component child = c.getComponent(i);
			JTable found = child instanceof JTable ? (JTable) child : child instanceof Container ? table((Container) child) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void reportListsTheUsersUnits() throws Exception {
		// This confirms the seeded user-unit link for EN2 exists before the report is built.
		assertTrue(BillDisBetweenEnData.row("select ien_id from untax_ienusermanage where chr_id = 'P07T-IU2'", null) != null);
		JTable report = table(new UI_BillReport());
		// The report's first cell must contain EN2's id anywhere in its text.
		assertTrue(String.valueOf(report.getValueAt(0, 0)).indexOf(BillDisBetweenEnData.EN2) >= 0);
	}
}
