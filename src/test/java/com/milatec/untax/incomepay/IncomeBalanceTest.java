/*
 * Tests income balances through the pay-income business from BusinessFactory. row() reads one
 * unit's balance row, saveOrUpdateBalance stores quotas, and saveBalance books a payment against
 * them, refusing one over what is left. A second test fills the input panel's date choosers inside
 * an anonymous subclass and checks the condition it writes.
 */
package com.milatec.untax.incomepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.untax.common.util.WhereObject;
import com.milatec.untax.incomepay.common.bean.PayIncomeParam;
import com.milatec.untax.incomepay.conf.BusinessFactory;
import com.milatec.untax.incomepay.domain.PayIncomeVoucherDTO;
import com.milatec.untax.incomepay.exception.PayIncomeException;
import com.milatec.untax.incomepay.ibs.IPayIncomeBusiness;
import com.milatec.untax.incomepay.ui.PAIncomeBalanceInputPanel;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;

/** Income balances (PAIncomeBalanceInputPanel, PASaveIncomeBalanceAction) and the quota they give a payment. */
public class IncomeBalanceTest {

	/**
	 * The DAO and BO are static, so both tests share them; other tests in the package call row()
	 * through this class.
	 */
	static final GeneralDAO dao = new GeneralDAO();
	static final IPayIncomeBusiness bo = BusinessFactory.getPayIncomeBusiness();

	/**
	 * Returns the first balance row for the unit, or null if there is none. Callers use the result
	 * straight away, so the unit must exist first.
	 */
	static XMLData row(String ienId) {
		WhereObject where = new WhereObject();
		where.setAlias("display");
		where.setSpecialSql(" and display.ien_id = '" + ienId + "'");
		// The setSpecialSql condition uses the display alias set just above, so alias and
		// condition must agree.
		List rows = bo.loadPAIncomeBalanceByFlag(where, null, 1);
		return rows.isEmpty() ? null : (XMLData) rows.get(0);
	}

	@Test
	public void saveBalanceAndPayWithinIt() throws Exception {
		// Merging both units first makes sure row() finds a balance row for each.
		for (int i = 1; i <= 2; i++)
			dao.executeBySql("merge into ele_income_enterprise (chr_id, chr_code, chr_name) key (chr_id) values (?, ?, ?)",
					new Object[] { "P15-IEN" + i, "P15-E" + i, "P15 unit " + i });
		XMLData first = row("P15-IEN1");
		first.put("pay_avi_money", "500");
		first.put("income_money", "800");
		XMLData second = row("P15-IEN2");
		second.put("pay_avi_money", "50");
		// Both rows are saved in one call with flag 1, the same flag NormalIncomePayTest uses for
		// its quota.
		assertTrue(bo.saveOrUpdateBalance(List.of(first, second), 1));
		// compareTo is used instead of equals because BigDecimal.equals also compares scale, so
		// 500 and 500.00 would differ.
		assertEquals(0, new BigDecimal("500").compareTo(new BigDecimal(row("P15-IEN1").get("pay_avi_money").toString())));
		assertEquals(0, new BigDecimal("50").compareTo(new BigDecimal(row("P15-IEN2").get("pay_avi_money").toString())));

		PayIncomeVoucherDTO pay = new PayIncomeVoucherDTO();
		pay.setInput_module(1);
		pay.setIen_id("P15-IEN1");
		pay.setPay_money(new BigDecimal("120"));
		PayIncomeParam param = new PayIncomeParam();
		param.setIs_ctrl(true);
		// With is_ctrl true, the payment is checked against the quota; 120 is booked into IEN1's
		// use_money.
		bo.saveBalance(pay, param);
		assertEquals(0, new BigDecimal("120").compareTo(new BigDecimal(row("P15-IEN1").get("use_money").toString())));
		try {
			pay.setPay_money(new BigDecimal("400"));
			// 400 exceeds what is left: 500 quota minus 120 used gives 380, which the exception
			// message must contain.
			bo.saveBalance(pay, param);
			fail("a payment over the quota is refused");
		} catch (PayIncomeException e) {
			assertTrue(e.getMessage().contains("380"));
		}
	}

	/** The date row of the query panel: an end date picked with the start date left empty still bounds plan_date. */
	@Test
	public void endDateAloneBoundsTheQuery() {
		final WhereObject where = new WhereObject();
		// The anonymous subclass's initializer reaches the panel's choosers and
		// setDateQueryCondition; the start chooser is left empty on purpose.
		new PAIncomeBalanceInputPanel() {
			{
				startChooser = new FTimeChooser("开始日期：");
				endChooser = new FTimeChooser("  结束日期：");
				endChooser.setValue("2026-01-31");
				assertTrue(setDateQueryCondition(where));
			}
		};
		// Only the upper bound is written, and the end date is stretched to 23:59:59 so the whole
		// last day counts.
		assertEquals(" and t.plan_date <= '2026-01-31 23:59:59'", where.toString());
	}
}
