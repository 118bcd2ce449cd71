/*
 * Tests transfer pay input. A collection for unit P15-IEN with two unpaid details appears in
 * getCollectionbyDetail for account P15-ACC. doCreateCollectedBillbyVoucher turns the listed rows
 * into one income paybill. Deleting that bill makes the details listed again. The DTO list passed
 * in holds the bill DTO first, followed by one detail DTO per listed row.
 */
package com.milatec.untax.incomepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milatec.pf.util.FPaginationDTO;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.untax.common.bean.CurrentUser;
import com.milatec.untax.incomepay.conf.BusinessFactory;
import com.milatec.untax.incomepay.domain.PayIncomeVoucherBillDTO;
import com.milatec.untax.incomepay.domain.PayIncomeVoucherDTO;
import com.milatec.untax.incomepay.ibs.IPayIncomeBusiness;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Transfer pay input (PATransferPayInputDialog): checked collections become an income paybill. */
public class TransferPayTest {

	static final GeneralDAO dao = new GeneralDAO();
	static final IPayIncomeBusiness bo = BusinessFactory.getPayIncomeBusiness();

	/**
	 * Returns page 1 of up to 100 rows, filtered on alias a by unit and account.
	 */
	static List balance() {
		FPaginationDTO page = new FPaginationDTO();
		page.setCurrpage(1);
		page.setPagecount(100);
		// The condition ties the list to P15-ACC, whose account number P15-6222 is the
		// collection's receiveraccount.
		return bo.getCollectionbyDetail(" and a.ien_id = 'P15-IEN' and a.account_id = 'P15-ACC'", page);
	}

	@Test
	public void transferCheckedCollections() {
		IncomePayBillTest.accounts();
		dao.executeBySql("merge into untax_collection (chr_id, bill_no, en_id, receiveraccount, checkearne, checkearnedate)"
				+ " key (chr_id) values ('P15-C1', 'P15-C1', 'P15-IEN', 'P15-6222', 1, '2026-03-01')");
		// The two details carry 20 and 40 with is_pay 0, and both belong to P15-C1.
		for (int i = 1; i <= 2; i++)
			dao.executeBySql("merge into untax_collectiondetail (chr_id, main_id, chargemoney, is_pay) key (chr_id) values (?, 'P15-C1', ?, 0)",
					new Object[] { "P15-CD" + i, 20 * i });
		List rows = balance();
		assertEquals(2, rows.size());

		PayIncomeVoucherBillDTO bill = new PayIncomeVoucherBillDTO();
		bill.setPayee_account_no("P15-6222");
		// The bill DTO must come first in the list; the detail DTOs are appended after it.
		List dtos = new ArrayList(List.of(bill));
		for (int i = 0; i < rows.size(); i++) {
			XMLData row = (XMLData) rows.get(i);
			PayIncomeVoucherDTO dto = new PayIncomeVoucherDTO();
			dto.setIen_id("P15-IEN");
			// The amount comes from the row's trans_money and the link from its bill_detail_id.
			dto.setPay_money(new BigDecimal(row.get("trans_money").toString()));
			dto.setBill_detail_id((String) row.get("bill_detail_id"));
			dtos.add(dto);
		}
		CurrentUser user = IncomePayBillTest.user("115006", "INPUT", "划解录入");
		user.setBilltype_code("P15-DETAIL");
		user.setBusbilltype_code("P15-BILL");
		assertTrue(bo.doCreateCollectedBillbyVoucher(dtos, user));
		// Once they are turned into a bill, neither detail is listed any more.
		assertEquals(0, balance().size());
		// The new bill is found through the collection detail's paybill_id, which points to the
		// paybill detail.
		List made = dao.findBySql("select b.id, b.pay_money from untax_income_paybill b where exists (select null from"
				+ " untax_collectiondetail c, untax_income_paybill_detail d where c.paybill_id = d.id"
				+ " and d.income_voucher_bill_id = b.id and c.chr_id = 'P15-CD1')");
		// 20 plus 40 gives 60 on the single bill.
		assertEquals(0, new BigDecimal("60").compareTo(new BigDecimal(((XMLData) made.get(0)).get("pay_money").toString())));
		assertTrue(IncomePayBillTest.ids("001").contains(((XMLData) made.get(0)).get("id")));

		// Deleting with the bill's XMLData rows brings both collection details back into the list.
		bo.deletePayIncomeVoucher(made, user);
		assertEquals(2, balance().size());
	}
}
