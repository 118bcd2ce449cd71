package com.milatec.untax.billinstoremanage;

import static org.junit.Assert.assertEquals;

import com.milatec.untax.billinstoremanage.ui.UI_BillReport;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTable;

import org.junit.Test;

/** The bill report module: report 401PJ9 over the units of the signed-in user. */
public class BillReportTest {

	private static JTable table(Component c) {
		if (c instanceof JTable)
			return (JTable) c;
		for (int i = 0; c instanceof Container && i < ((Container) c).getComponentCount(); i++) {
			JTable t = table(((Container) c).getComponent(i));
			if (t != null)
				return t;
		}
		return null;
	}

	@Test
	public void reportsTheUsersUnits() {
		// headless, the report is built into the module; only its own dialog cannot open
		JTable report = table(new UI_BillReport());
		assertEquals("en_id", report.getColumnName(0));
		String units = (String) report.getValueAt(0, 0);
		assertEquals(true, units.indexOf("P06-EN1") >= 0 && units.indexOf("P06-EN2") >= 0);
	}
}
