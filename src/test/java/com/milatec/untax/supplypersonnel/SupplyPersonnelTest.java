/*
 * Checks supply templates and the people under them through the supply personnel service. templet
 * saves a one-line template for unit P03-IEN01 and reads it back by its info text. person saves a
 * person, finds them by code and updates them with one fee line. The tests go through audit, a
 * total bill, sending to and taking results from the bank, printing, void-and-reprint, refusing to
 * recall, the template Condition, an apostrophe name and a batch add from staff info. Tests that
 * reuse a code find the first matching row, since earlier runs' data may remain.
 */
package com.milatec.untax.supplypersonnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.basedata.staffinfo.ibs.IBS_StaffInfo;
import com.milatec.untax.supplypersonnel.ibs.IBS_SupplyPersonnel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Supply templates and the people under them, through the bean file the supply screens use. */
public class SupplyPersonnelTest {

	static final IBS_SupplyPersonnel bo = (IBS_SupplyPersonnel) BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/supplypersonnel/conf/SupplyPersonnel_Conf.xml")
			.getBean("UnTax.SupplyPersonnel_Service");

	/**
	 * Scans the rows in order and returns the first whose key equals value. It returns null when
	 * rows is null or nothing matches. value must be non-null, because equals is called on it.
	 */
	static XMLData find(List rows, String key, String value) {
		for (int i = 0; rows != null && i < rows.size(); i++)
			if (value.equals(((XMLData) rows.get(i)).get(key)))
				return (XMLData) rows.get(i);
		return null;
	}

	/** Saves a template of one fee line for P03-IEN01 and returns it as the template list shows it. */
	static XMLData templet(String info) throws Exception {
		// The template is for unit P03-IEN01 with a total of 30, valid from 2026-01-01 to
		// 2099-12-31.
		XMLData t = new XMLData();
		t.put("ien_id", "P03-IEN01");
		t.put("supplytempletinfo", info);
		t.put("receiverid", "P03-AC01");
		t.put("receiverbank", "工商银行");
		t.put("summoney", "30");
		t.put("bgn_date", "2026-01-01");
		t.put("end_date", "2099-12-31");
		// One fee line: item P03-IT01 at 30, with a quantity of 1.
		XMLData line = new XMLData();
		line.put("item_id", "P03-IT01");
		line.put("supply_money", "30");
		line.put("chargenum", "1");
		List lines = new ArrayList();
		lines.add(line);
		bo.saveSupplyTemplet(t, lines);
		XMLData where = new XMLData();
		where.put("pageIndex", "1");
		where.put("pageRows", "1000");
		// Lists up to 1000 templates and picks the one with this info, so each test passes its own
		// info text. The result is null if the template is not listed.
		return find(bo.getAllSupplyTempletbyUserID(where), "supplytempletinfo", info);
	}

	static XMLData person(String templetId, String code) throws Exception {
		// Saves the person under module 113008 with name and payer 张 plus the code, and an account
		// of 6222 plus the code.
		XMLData p = new XMLData();
		p.put("ModuleID", "113008");
		p.put("supplytemplet_id", templetId);
		p.put("chr_code", code);
		p.put("chr_name", "张" + code);
		p.put("payer", "张" + code);
		p.put("payeraccount", "6222" + code);
		p.put("payerbank", "工行");
		p.put("supply_money", "30");
		bo.saveSupplyPersonnel(p);
		// Lists people of module 113008 with status 000 for user 1001, up to 1000 rows. This list
		// reads the lower-case key pagerows.
		XMLData where = new XMLData();
		where.put("module_id", "113008");
		where.put("status", "000");
		where.put("user_id", "1001");
		where.put("pagerows", "1000");
		// If no listed row has this code, row is null and the put below throws a
		// NullPointerException.
		XMLData row = find(bo.getSupplyPersonnelList(where), "chr_code", code);
		XMLData line = new XMLData();
		line.put("item_id", "P03-IT01");
		line.put("unititem_id", "P03-UI01");
		line.put("supply_money", "30");
		line.put("chargenum", "1");
		List lines = new ArrayList();
		lines.add(line);
		row.put("ModuleID", "113008");
		// The listed row goes back with ModuleID set and one fee line on unit item P03-UI01, so
		// each person carries a detail of 30.
		bo.updateSupplyPersonnel(row, lines);
		return row;
	}

	@Test
	public void templetsAndPeople() throws Exception {
		XMLData t1 = templet("P13-T1");
		assertNotNull(templet("P13-T2"));
		assertNotNull(t1);
		String tid = (String) t1.get("chr_id");
		// The template detail holds the one fee line saved with it.
		assertEquals(1, bo.getSupplyTempletDetail(tid).size());

		XMLData p1 = person(tid, "P13-S1");
		assertNotNull(person(tid, "P13-S2"));
		assertNotNull(p1);
		// hasPerson is true once people are saved under the template.
		assertTrue(bo.hasPerson(tid));
		List sel = new ArrayList();
		sel.add(p1);
		// Auditing P13-S1 sets isend to 1. The "" + form compares the value whatever its stored
		// type.
		bo.audit(sel, "113008");
		assertEquals("1", "" + ((XMLData) bo.getSupplyPersonnelbyID((String) p1.get("chr_id")).get(0)).get("isend"));

		XMLData t3 = templet("P13-T3");
		// A deleted template no longer appears in the list.
		bo.deleteSupplyTemplet((String) t3.get("chr_id"));
		XMLData where = new XMLData();
		where.put("pageRows", "1000");
		assertNull(find(bo.getAllSupplyTempletbyUserID(where), "supplytempletinfo", "P13-T3"));
	}

	@Test
	public void collectRegisteredPeopleIntoOneBill() throws Exception {
		String tid = (String) templet("P13-T4").get("chr_id");
		person(tid, "P13-S4");
		person(tid, "P13-S5");
		// With people not yet registered, no total bill can be built.
		assertFalse("people still to withhold before the deadline", bo.canBuildCollect(tid));
		com.milatec.pf.util.dao.springdao.GeneralDAO dao = new com.milatec.pf.util.dao.springdao.GeneralDAO();
		// Marks every person of the template as registered and ended directly in the database,
		// after which a total bill can be built.
		dao.executeBySql("update untax_supplypersonnel set register_flag=1, isend=1 where supplytemplet_id='" + tid + "'");
		assertTrue(bo.canBuildCollect(tid));

		XMLData build = new XMLData();
		build.put("supplytemplet_id", tid);
		build.put("billtye_id", "P09-BN01");
		// The total bill for the template is found by remark, which holds the template's info
		// P13-T4.
		bo.BuildTotalCollect(build);
		XMLData where = new XMLData();
		where.put("pageIndex", "1");
		where.put("pageRows", "1000");
		XMLData bill = find(bo.getCollection(where), "remark", "P13-T4");
		assertNotNull(bill);
		// Two people at 30 each give 60.
		assertEquals(60.0, Double.parseDouble(bill.get("summoney").toString()), 0.001);

		List undo = new ArrayList();
		undo.add(bill);
		// Undoing the bill removes it from the collection list.
		bo.unDoCollect(undo);
		assertNull(find(bo.getCollection(where), "remark", "P13-T4"));
	}

	/** Send audited people to the bank (820102), take the bank's deduction results (820202) with a bill per person, print one, recall one sent person. */
	@Test
	public void sendToBankAndTakeItsResults() throws Exception {
		String tid = (String) templet("P13-T6").get("chr_id");
		XMLData p6 = person(tid, "P13-S6");
		XMLData p7 = person(tid, "P13-S7");
		assertEquals(1, bo.getSupplyPersonDetail((String) p6.get("chr_id")).size());
		List sel = new ArrayList();
		sel.add(p6);
		sel.add(p7);
		bo.audit(sel, "113008");
		com.milatec.untax.collection.ibs.IBS_BankInterface bank = (com.milatec.untax.collection.ibs.IBS_BankInterface) BeanFactoryUtil
				.getBeanFactory("com/milatec/untax/collection/conf/BankInterface_Conf.xml").getBean("UnTax.BankInterface_Service");
		// Sending to the bank marks the audited people as sent, with is_send set to 1.
		bank.UntaxSendToBank_Supply();
		assertEquals("1", "" + ((XMLData) bo.getSupplyPersonnelbyID((String) p6.get("chr_id")).get(0)).get("is_send"));

		// Builds an 820202 result file in memory. It has a header with dataType and sender, and a
		// body with one record per person. Each record's main holds the person id as both chr_id
		// and supply_id, money 30 and a period written as start|end.
		XMLData head = new XMLData();
		head.put("dataType", "820202");
		head.put("sender", "bank");
		List body = new ArrayList();
		for (int i = 0; i < sel.size(); i++) {
			String id = (String) ((XMLData) sel.get(i)).get("chr_id");
			XMLData main = new XMLData();
			main.put("chr_id", id);
			main.put("supply_id", id);
			main.put("supplydate", "2026-12-17");
			main.put("supplymoney", "30");
			main.put("rg_code", "000000");
			main.put("periodic_date", "2026-12-01|2026-12-31");
			XMLData rec = new XMLData();
			rec.put("main", main);
			body.add(rec);
		}
		XMLData file = new XMLData();
		file.put("header", head);
		file.put("body", body);
		List files = new ArrayList();
		files.add(file);
		// Taking the result registers each person, so register_flag becomes 1 and a total bill can
		// now be built.
		bank.UntaxXMLFileParseTable_More(files);
		assertEquals("1", "" + ((XMLData) bo.getSupplyPersonnelbyID((String) p7.get("chr_id")).get(0)).get("register_flag"));
		assertTrue(bo.canBuildCollect(tid));
		// Each person gets one bill of 30.
		List bills = bo.getCollectionList((String) p7.get("chr_id"));
		assertEquals(1, bills.size());
		assertEquals(30.0, Double.parseDouble(((XMLData) bills.get(0)).get("summoney").toString()), 0.001);
		XMLData printRow = find(bo.getSupplyPrintList(new XMLData()), "chr_id", (String) p7.get("chr_id"));
		// supplynum is 1, the one deduction taken for P13-S7.
		assertEquals("1", "" + printRow.get("supplynum"));
		// 批量代扣打印: the print dialog writes the bill number on the person's bill
		printRow.put("collection_id", ((XMLData) bills.get(0)).get("chr_id"));
		// The print row is given the bill's id and a bill number. updateCollection writes the
		// number onto that bill, so the printed list (printflag 1) then shows 00001001.
		printRow.put("bill_no", "00001001");
		printRow.put("billtype_id", "P09-BN01");
		printRow.put("flow_bill_no", "0000100");
		printRow.put("inputname", "系统管理员");
		printRow.put("pm_id", "0");
		printRow.put("cheque_no", "");
		bo.updateCollection(printRow);
		XMLData printed = new XMLData();
		printed.put("printflag", "1");
		assertEquals("00001001", find(bo.getSupplyPrintList(printed), "chr_id", (String) p7.get("chr_id")).get("bill_no"));
		// 作废重打: the person's row follows to the new bill
		XMLData flags = new XMLData();
		// These fields name the printed bill for the collection service, which voids 00001001 and
		// reprints it as 00001002.
		flags.put("main_id", printRow.get("collection_id"));
		flags.put("billtype_id", "P09-BN01");
		flags.put("ModuleID", "113010");
		flags.put("en_id", "P03-IEN01");
		((com.milatec.untax.collection.ibs.IBS_Collection) BeanFactoryUtil.getBeanFactory("com/milatec/untax/collection/conf/Collection_Conf.xml")
				.getBean("UnTax.Collection_Service")).ErasePrintCollect(flags, "00001002", "0000100");
		// The person's print row now shows the new number.
		assertEquals("00001002", find(bo.getSupplyPrintList(printed), "chr_id", (String) p7.get("chr_id")).get("bill_no"));

		List one = new ArrayList();
		one.add(p6);
		try {
			// P13-S6 has been withheld by the bank result, so recalling them throws with exactly
			// this message.
			bo.unaudit(one, "113008");
			fail("a withheld person cannot be recalled");
		} catch (Exception e) {
			assertEquals("当前代扣人员已经扣款，不可以撤销！", e.getMessage());
		}
	}

	/** A caller's Condition narrows the template list. */
	@Test
	public void templetListKeepsToTheCondition() throws Exception {
		templet("P13-T8");
		assertNotNull(templet("P13-T9"));
		XMLData where = new XMLData();
		where.put("pageRows", "1000");
		where.put("Condition", "c.supplytempletinfo = 'P13-T9'");
		// Condition is an SQL fragment on the template alias c, and it narrows the list to P13-T9.
		List rows = bo.getAllSupplyTempletbyUserID(where);
		assertNull(find(rows, "supplytempletinfo", "P13-T8"));
		assertNotNull(find(rows, "supplytempletinfo", "P13-T9"));
	}

	/** A person whose name has an apostrophe is saved and found by that name. */
	@Test
	public void personWithAnApostrophe() throws Exception {
		XMLData p = new XMLData();
		p.put("ModuleID", "113008");
		// Reuses template P13-T4 and code P13-S4. The chr_name filter below keeps the find on the
		// O'Brien row.
		p.put("supplytemplet_id", templet("P13-T4").get("chr_id"));
		p.put("chr_code", "P13-S4");
		p.put("chr_name", "O'Brien");
		p.put("payer", "O'Brien");
		p.put("payeraccount", "6222");
		p.put("payerbank", "工行");
		p.put("supply_money", "30");
		bo.saveSupplyPersonnel(p);
		XMLData where = new XMLData();
		where.put("module_id", "113008");
		where.put("status", "000");
		where.put("user_id", "1001");
		where.put("pagerows", "1000");
		where.put("chr_name", "O'Brien");
		// The apostrophe survives both the save and the name filter.
		assertEquals("O'Brien", find(bo.getSupplyPersonnelList(where), "chr_code", "P13-S4").get("payer"));
	}

	/** Staff picked in 代扣人员's batch add are stored under the template and listed in module 113008. */
	@Test
	public void staffAddedInABatchAreListed() throws Exception {
		XMLData staff = new XMLData();
		staff.put("chr_id", "P13-STAFF5");
		staff.put("chr_code", "P13-S5");
		staff.put("chr_name", "张五");
		staff.put("payer", "张五");
		List picked = new ArrayList();
		picked.add(staff);
		((IBS_StaffInfo) BeanFactoryUtil.getBeanFactory("com/milatec/untax/basedata/staffinfo/conf/StaffInfo_Conf.xml")
				.getBean("UnTax.StaffInfo_Service")).insertIntoSupplyPersonnel(picked,
						(String) templet("P13-T5").get("chr_id"), "113008");
		XMLData where = new XMLData();
		where.put("module_id", "113008");
		where.put("status", "000");
		where.put("user_id", "1001");
		where.put("pagerows", "1000");
		// The batch-added person is listed by code with payer 张五.
		assertEquals("张五", find(bo.getSupplyPersonnelList(where), "chr_code", "P13-S5").get("payer"));
	}
}
