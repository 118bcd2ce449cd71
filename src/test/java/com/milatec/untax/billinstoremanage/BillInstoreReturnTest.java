/*
 * Drives the store-to-dispatch return BO through a save, the listing, the 送审 and 审核 audit steps
 * and a screen-level 撤销审核 over several selected returns. After each step it checks the unused
 * ranges of the in-store and dispatch area tables. Each test seeds a 1-1000 in-store range for its
 * own bill name through BillInStoreData, with no unit and no user.
 */
package com.milatec.untax.billinstoremanage;

import static org.junit.Assert.assertEquals;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.billdisbetweenen.BillDisBetweenEnData;
import com.milatec.untax.billinstoremanage.ibs.IBS_BillInstoreReturn;
import com.milatec.untax.billinstoremanage.ui.UI_BillInstoreReturn_Main;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Returns of stored bills to dispatch through the bean file and BO that UI_BillInstoreReturn_Main uses. */
public class BillInstoreReturnTest {

	private final IBS_BillInstoreReturn bo = (IBS_BillInstoreReturn) BeanFactoryUtil
			.getSpringBeanFactory("com/milatec/untax/billinstoremanage/conf/BillInstoreReturn_Conf.xml")
			.getBean("UnTax.BillInstoreReturn_Service");

	@Test
	public void returnStoredBillsToDispatch() throws Exception {
		String bn = "P06-IRT";
		BillInStoreData.billName(bn);
		BillInStoreData.accredit(bn);
		// The unit and user are null because the row belongs to the store rather than to a
		// receiver.
		BillInStoreData.area("untax_billinstore_area", "P06-IRT-A", bn, 1, 1000, null, null);

		XMLData card = new XMLData();
		card.put("billserial_no", "P06-RT1");
		card.put("instore_date", "2026-01-06");
		List lines = new ArrayList();
		lines.add(BillInStoreData.line(bn, "00000001", "00000100"));
		// Saving the return takes 1-100 out of the in-store area before any audit step, which
		// leaves 101-1000.
		bo.saveorUpdateKindData(card, "add", lines, null, "106004", new ArrayList());
		// the returned range leaves the store at once
		assertEquals("101-1000", BillInStoreData.free("untax_billinstore_area", bn));

		List rows = (List) bo.findDataByName(1, 20, "", "", "", "", "106004", "001", BillInStoreData.ALL, new XMLData()).get(1);
		assertEquals(1, rows.size());
		XMLData head = (XMLData) rows.get(0);
		assertEquals("P06-RT1", head.get("billserial_no"));
		assertEquals("2099-12-31", ((XMLData) bo.findDataListByName((String) head.get("chr_id")).get(0)).get("canusedate"));

		// approved, it is back with the dispatched bills
		bo.audit(rows, "106004", "NEXT", "送审", "UNTAX_BILLINSTORE_RETURN", "UNTAX_BILLINSTORE_RETURN");
		// The range appears in the dispatch area only after 审核 has followed 送审.
		bo.audit(rows, "106004", "NEXT", "审核", "UNTAX_BILLINSTORE_RETURN", "UNTAX_BILLINSTORE_RETURN");
		assertEquals("002", BillInStoreData.status((String) head.get("chr_id")));
		assertEquals("1-100", BillInStoreData.free("untax_billdispatch_area", bn));
	}

	@Test
	public void unAuditStopsBeforeAnyBillWhenOneRangeIsUsed() throws Exception {
		String bn = "P06-IRU";
		BillInStoreData.billName(bn);
		BillInStoreData.accredit(bn);
		BillInStoreData.area("untax_billinstore_area", "P06-IRU-A", bn, 1, 1000, null, null);
		for (int i = 1; i <= 2; i++) {
			XMLData card = new XMLData();
			card.put("billserial_no", "P06-RU" + i);
			List lines = new ArrayList();
			// With i = 1 the line is 00000101-00000150 and with i = 2 it is 00000201-00000250: 50
			// bills each, and booknum 50 / 100 = 0 in integer division.
			lines.add(BillInStoreData.line(bn, "00000" + i + "01", "00000" + i + "50"));
			bo.saveorUpdateKindData(card, "add", lines, null, "106004", new ArrayList());
		}
		// Both new returns are on the one listed page, so both audit calls apply to both returns
		// together.
		List rows = (List) bo.findDataByName(1, 20, "", "", "", "", "106004", "001", BillInStoreData.ALL, new XMLData()).get(1);
		bo.audit(rows, "106004", "NEXT", "送审", "UNTAX_BILLINSTORE_RETURN", "UNTAX_BILLINSTORE_RETURN");
		bo.audit(rows, "106004", "NEXT", "审核", "UNTAX_BILLINSTORE_RETURN", "UNTAX_BILLINSTORE_RETURN");
		// After the audits both ranges are in the dispatch area, listed in bill order and joined
		// by a comma.
		assertEquals("101-150,201-250", BillInStoreData.free("untax_billdispatch_area", bn));
		// the first return's range has since been reported lost
		BillInStoreData.DAO.executeBySql("insert into untax_0_billinlossapply_detail (chr_id, main_id, untax_billname_id, bgn_bill_no, end_bill_no, store_num, is_deleted)"
				+ " values ('P06-IRU-L', 'P06-IRU-LM', ?, '00000110', '00000110', 1, 0)", new Object[] { bn });

		// so 撤销审核 of both changes neither
		UI_BillInstoreReturn_Main screen = (UI_BillInstoreReturn_Main) BillDisBetweenEnData.open("106004");
		// Every listed row is checked, so one click applies 撤销审核 to both returns.
		screen.lTable.setData(rows);
		for (int i = 0; i < rows.size(); i++)
			screen.lTable.setCheckBoxSelectedAtRow(i, true);
		// Bill 110, reported lost, lies inside 101-150 only, yet 201-250 also stays in the
		// dispatch area: the check covers the whole selection before any range moves.
		BillDisBetweenEnData.click(screen, "撤销审核");
		assertEquals("101-150,201-250", BillInStoreData.free("untax_billdispatch_area", bn));
	}
}
