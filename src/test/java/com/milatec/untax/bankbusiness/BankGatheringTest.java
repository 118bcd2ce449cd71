/*
 * Exercises the bank gathering service. Notices seeded at payflag 0 are listed by status, and
 * setCollectionFlag moves each one to an outcome picked by its enrol value; an unknown id fails
 * with the service's message. The second test drives the screen itself without a window, building
 * its toolbar and list by hand and clicking the delete button. It then checks that both the notice
 * table and its detail table lost the row.
 */
package com.milatec.untax.bankbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.milatec.pf.control.FButton;
import com.milatec.pf.framework.desktop.MenuFile;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.bankbusiness.bankgathering.ibs.IBS_BankGathering;
import com.milatec.untax.bankbusiness.bankgathering.ui.UI_BankGathering_Main;
import com.milatec.untax.util.ConfigUtil;

import java.awt.Component;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** Bank gathering through the bean file and BO that UI_BankGathering_Main and its action use. */
public class BankGatheringTest {

	private final IBS_BankGathering bo = (IBS_BankGathering) BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/bankbusiness/bankgathering/conf/BankGathering_conf.xml")
			.getBean("UnTax.BankGathering_Service");

	/**
	 * Finds id on page 1 of the gathering list for one status with gatherflag 1, or returns null
	 * when it is absent.
	 */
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

	/**
	 * Builds the flag request for one notice: payflag is set to 1 with paydate as its date field.
	 * In this test enrol 3 leaves the notice at status 1, and enrol 5 puts it at status 4 with
	 * check_flag 1.
	 */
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
		BankBusinessData.payment("P10-BG1", "00000301", "P10孙七", 20, 1, 0, 1, 0);
		BankBusinessData.payment("P10-BG2", "00000302", "P10周八", 60, 1, 0, 1, 0);
		assertEquals("P10周八", row("0", "P10-BG2").get("payer"));

		bo.setCollectionFlag(gather("P10-BG1", "3"));
		assertNull(row("0", "P10-BG1"));
		assertEquals("P10孙七", row("1", "P10-BG1").get("payer"));

		bo.setCollectionFlag(gather("P10-BG2", "5"));
		assertEquals("checked at once when gathering confirms", "P10周八", row("4", "P10-BG2").get("payer"));
		assertEquals("1", ((XMLData) BankBusinessData.DAO.findBySql("select check_flag from untax_collectiondetail where main_id = 'P10-BG2'").get(0)).get("check_flag").toString());

		// An id with no notice makes setCollectionFlag throw, and its message is compared
		// verbatim.
		try {
			bo.setCollectionFlag(gather("P10-NONE", "5"));
			fail();
		} catch (Exception e) {
			assertEquals("当前缴款书信息不存在，请检查！", e.getMessage());
		}
	}

	/** 删除 on the screen: its action hands the checked notice to the direct-entry service, which removes it with its detail. */
	@Test
	public void deleteRemovesTheCheckedNotice() throws Exception {
		BankBusinessData.payment("P10-BG3", "00000303", "P10吴九", 30, 1, 0, 1, 0);
		BankBusinessData.DAO.executeBySql("update untax_collection set lateflag = 1 where chr_id = 'P10-BG3'");
		// The anonymous subclass keeps the real toolbar and delete action but suppresses the
		// refresh, so the test controls what the list holds.
		UI_BankGathering_Main panel = new UI_BankGathering_Main() {
			public int refreshDb() { // headless there is no main frame; the list is set below
				return 0;
			}
		};
		panel.setMenuModule(MenuFile.findModule("110003"));
		panel.createToolBar();
		// The list uses the straightdeal main_top view definition and holds only the one notice,
		// checked at row 0, so the delete acts on that notice alone.
		panel.lTable = new FListPanel();
		panel.lTable.create(ConfigUtil.getStrViewObject("straightdeal", "main_top"));
		panel.lTable.setData(Collections.singletonList(row("0", "P10-BG3")));
		panel.lTable.setCheckBoxSelectedAtRow(0, true);
		// Every toolbar component is cast to FButton; clicking the one labelled 删除 runs the
		// screen's delete action.
		Component[] c = panel.getToolbarPanel().getComponents();
		for (int i = 0; i < c.length; i++)
			if ("删除".equals(((FButton) c[i]).getText()))
				((FButton) c[i]).doClick();
		// Both the notice and its detail rows must be gone after the click.
		assertEquals(0, BankBusinessData.DAO.findBySql("select chr_id from untax_collection where chr_id = 'P10-BG3'").size());
		assertEquals(0, BankBusinessData.DAO.findBySql("select chr_id from untax_collectiondetail where main_id = 'P10-BG3'").size());
	}
}
