package com.milatec.untax.bankbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.bankbusiness.bankgathering.ibs.IBS_BankGathering;

import java.util.List;

import org.junit.Test;

/** Bank gathering through the bean file and BO that UI_BankGathering_Main and its action use. */
public class BankGatheringTest {

	private final IBS_BankGathering bo = (IBS_BankGathering) BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/bankbusiness/bankgathering/conf/BankGathering_conf.xml")
			.getBean("UnTax.BankGathering_Service");

	private XMLData row(String status, String id) throws Exception {
		XMLData where = new XMLData();
		where.put("pageIndex", "1");
		where.put("pageRows", "50");
		where.put("StatusValue", status);
		where.put("gatherflag", "1");
		List list = bo.getCollectionList(where);
		for (int i = 0; i < list.size(); i++)
			if (id.equals(((XMLData) list.get(i)).get("chr_id")))
				return (XMLData) list.get(i);
		return null;
	}

	private XMLData gather(String id, String enrol) {
		XMLData flag = new XMLData();
		flag.put("main_id", id);
		flag.put("gatherflag", "1");
		flag.put("enrol", enrol);
		flag.put("bill_no", "");
		flag.put("flagfield", "payflag");
		flag.put("flagvalue", "1");
		flag.put("flagfielddate", "paydate");
		return flag;
	}

	@Test
	public void chequeThenPaidAndChecked() throws Exception {
		P10Data.payment("P10-BG1", "00000301", "P10孙七", 20, 1, 0, 1, 0);
		P10Data.payment("P10-BG2", "00000302", "P10周八", 60, 1, 0, 1, 0);
		assertEquals("P10周八", row("0", "P10-BG2").get("payer"));

		bo.setCollectionFlag(gather("P10-BG1", "3"));
		assertNull(row("0", "P10-BG1"));
		assertEquals("P10孙七", row("1", "P10-BG1").get("payer"));

		bo.setCollectionFlag(gather("P10-BG2", "5"));
		assertEquals("checked at once when gathering confirms", "P10周八", row("4", "P10-BG2").get("payer"));
		assertEquals("1", ((XMLData) P10Data.DAO.findBySql("select check_flag from untax_collectiondetail where main_id = 'P10-BG2'").get(0)).get("check_flag").toString());

		try {
			bo.setCollectionFlag(gather("P10-NONE", "5"));
			fail();
		} catch (Exception e) {
			assertEquals("当前缴款书信息不存在，请检查！", e.getMessage());
		}
	}
}
