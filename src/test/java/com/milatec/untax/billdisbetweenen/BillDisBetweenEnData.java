package com.milatec.untax.billdisbetweenen;

import com.milatec.pf.control.FButton;
import com.milatec.pf.framework.desktop.MenuFile;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;

import java.awt.Component;
import java.util.HashMap;
import java.util.List;

/**
 * Rows the bill distribution tests start from: two units of the signed-in user, a bill name (8-digit numbers, 50 to
 * a book) with its distribution price, and finished put-sale records to distribute from.
 */
public class BillDisBetweenEnData {

	public static final GeneralDAO DAO = new GeneralDAO();

	public static final String EN1 = "P07T-EN1", EN2 = "P07T-EN2", BILL = "P07T-BN";

	static {
		for (int i = 1; i <= 2; i++) {
			DAO.executeBySql("merge into ele_income_enterprise (chr_id, chr_code, disp_code, chr_name, level_num, is_leaf)"
					+ " key (chr_id) values (?, ?, ?, ?, 1, 1)", new Object[] { "P07T-EN" + i, "P07T0" + i, "P07T0" + i, "试点单位" + i });
			DAO.executeBySql("merge into untax_ienusermanage (chr_id, ien_id, user_id) key (chr_id) values (?, ?, '1001')",
					new Object[] { "P07T-IU" + i, "P07T-EN" + i });
		}
		DAO.executeBySql("merge into untax_billprice (chr_id, chr_code, chr_name, price, measure, is_deleted) key (chr_id)"
				+ " values ('P07T-PR', 'P07T', '分发单价', 5, '本', 0)");
		DAO.executeBySql("merge into untax_billname (chr_id, chr_code, chr_name, bill_length, packnum, strict,"
				+ " distribute_price_id, is_deleted) key (chr_id) values ('P07T-BN', 'P07T', '通用票据', 8, 50, '0', 'P07T-PR', 0)");
		DAO.executeBySql("merge into untax_billaccreditprint_detail (chr_id, billtype_id, bgn_bill_no, end_bill_no, billterm,"
				+ " is_deleted) key (chr_id) values ('P07T-AP', 'P07T-BN', '00000001', '00099999', '2027-12-31', 0)");
	}

	/** A finished put-sale record id of unit EN1 with one list row id + "-L" over bgn..end. */
	public static void source(String id, String serial, String bgn, String end, int books) {
		DAO.executeBySql("insert into untax_0_billputsale (chr_id, set_year, create_date, create_user, is_deleted, rg_code,"
				+ " billserial_no, en_id, isend, isdisten, putsale_date) values (?, 2026, '2026-01-05 10:00:00', '1001', 0,"
				+ " '000000', ?, ?, 1, 0, '2026-01-05')", new Object[] { id, serial, EN1 });
		DAO.executeBySql("insert into untax_0_billputsale_list (chr_id, main_id, untax_billname_id, untax_billprice_id, measure,"
				+ " price, bgn_bill_no, end_bill_no, store_num, booknum, money, is_deleted, isdisten) values (?, ?, ?, 'P07T-PR',"
				+ " '本', '5', ?, ?, ?, ?, 0, 0, 0)", new Object[] { id + "-L", id, BILL, bgn, end, new Integer(books * 50),
						new Integer(books) });
	}

	/** The first row of sql, or null. */
	public static XMLData row(String sql, Object[] params) {
		List rows = DAO.findBySql(sql, params);
		return rows.isEmpty() ? null : (XMLData) rows.get(0);
	}

	/** The module of the menu file opened as the desktop opens it. */
	public static FModulePanel open(String moduleId) throws Exception {
		MenuFile.Module m = MenuFile.findModule(moduleId);
		FModulePanel panel = (FModulePanel) Class.forName(m.className).getDeclaredConstructor().newInstance();
		panel.setModuleID(m.id);
		panel.setTitle(m.title);
		panel.setParameters(new HashMap(m.params));
		panel.setMenuModule(m);
		panel.initize();
		return panel;
	}

	/** Checks the rows of the screen's list with the serial number (billserial_no) and presses its tool bar button. */
	public static void press(FModulePanel main, FListPanel list, String serial, String button) {
		for (int i = 0; i < list.getData().size(); i++)
			list.setCheckBoxSelectedAtRow(i, serial.equals(list.getDataByIndex(i).get("billserial_no")));
		click(main, button);
	}

	/** Presses the screen's tool bar button. */
	public static void click(FModulePanel main, String button) {
		Component[] buttons = main.getToolbarPanel().getComponents();
		for (int i = 0; i < buttons.length; i++)
			if (buttons[i] instanceof FButton && button.equals(((FButton) buttons[i]).getText()))
				((FButton) buttons[i]).doClick(0);
	}
}
