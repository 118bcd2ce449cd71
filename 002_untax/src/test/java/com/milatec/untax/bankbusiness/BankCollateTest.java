package com.milatec.untax.bankbusiness;

import static org.junit.Assert.assertEquals;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.bankcollate.ibs.IBS_BankCollate;

import org.junit.Test;

/** Bank collation through the bean file and BO that UI_BankCollate_Main and BankCollateAction use. */
public class BankCollateTest {

	private final IBS_BankCollate bo = (IBS_BankCollate) BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/bankcollate/conf/BankCollata_Conf.xml")
			.getBean("UnTax.bankCollate_Service");

	private String flag(String table, String where) {
		return ((XMLData) P10Data.DAO.findBySql("select check_flag from " + table + " where " + where).get(0)).get("check_flag").toString();
	}

	@Test
	public void matchedRowsCheckedOthersReturned() throws Exception {
		P10Data.payment("P10-BC1", "00000701", "P10陈一", 40, 1, 1, 5, 0);
		P10Data.payment("P10-BC2", "00000702", "P10褚二", 70, 1, 1, 5, 0);
		P10Data.DAO.executeBySql("update untax_collection set paydate = '" + P10Data.TODAY + "' where chr_id like 'P10-BC%'");
		P10Data.DAO.executeBySql("delete from untax_bankcheck_gather where collect_id like 'P10-BC%'");
		P10Data.DAO.executeBySql("delete from untax_bankcheck_return where collect_id like 'P10-BC%'");
		String d = P10Data.TODAY;
		P10Data.DAO.executeBySql("insert into untax_bankcheck_gather (bank_code, checkdate, collect_id, collectinfo_id, billtype_id,"
				+ " bill_no, chargemoney, check_flag) values ('102', '" + d + "', 'P10-BC1', 'P10-BC1-D', 'P10-BN', '00000701', 40, 0),"
				+ " ('102', '" + d + "', 'P10-BC2', 'P10-BC2-D', 'P10-BN', '00000702', 75, 0)");
		assertEquals(2, bo.queryCollateData(d, "102").size() >= 2 ? 2 : -1);

		bo.collate(d, "102");
		assertEquals("1", flag("untax_collectiondetail", "main_id = 'P10-BC1'"));
		assertEquals("1", flag("untax_bankcheck_gather", "collect_id = 'P10-BC1'"));
		assertEquals("money differs", "0", flag("untax_collectiondetail", "main_id = 'P10-BC2'"));
		assertEquals("3", ((XMLData) P10Data.DAO.findBySql("select wrong_type from untax_bankcheck_return where collect_id = 'P10-BC2'").get(0)).get("wrong_type").toString());
	}
}
