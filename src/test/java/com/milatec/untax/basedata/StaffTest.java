/*
 * Checks staff groups and staff through their BOs and screens. A @Before step creates three income
 * units and links user 1001 to sub-unit P02-SU2. Every group the tests add belongs to P02-SU2, and
 * groupId looks a group up by its code so staff can be attached to it. The tests cover the unit
 * choices of the group dialog, refusals of duplicate codes and of groups in use, the Excel import
 * check codes, paging in code order, and a screen refresh with no node chosen.
 */
package com.milatec.untax.basedata;

import static com.milatec.untax.basedata.BaseDataSupport.bean;
import static com.milatec.untax.basedata.BaseDataSupport.row;
import static com.milatec.untax.basedata.BaseDataSupport.xml;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.basedata.ienusermanage.ibs.IBS_IenUserManage;
import com.milatec.untax.basedata.staffinfo.ibs.IBS_StaffInfo;
import com.milatec.untax.basedata.staffinfo.ui.UI_StaffInfo_Main;
import com.milatec.untax.basedata.stafforganization.ibs.IBS_StaffOrganization;
import com.milatec.untax.basedata.stafforganization.ui.UI_StaffOrganization_Main;
import com.milatec.untax.billdisbetweenen.BillDisBetweenEnData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** Staff groups of the signed-in user's units and their staff, through the bean files of their screens. */
public class StaffTest {

	private final IBS_StaffOrganization groups = (IBS_StaffOrganization) bean(
			"stafforganization/conf/StaffOrganization_Conf.xml", "UnTax.StaffOrganization_Service");

	private final IBS_StaffInfo staff = (IBS_StaffInfo) bean("staffinfo/conf/StaffInfo_Conf.xml",
			"UnTax.StaffInfo_Service");

	/** A unit with a sub-unit that the signed-in user works for, and a unit of others. */
	@Before
	public void units() throws Exception {
		// The units stay in the database across tests, so if P02-SU1 is found the set-up has
		// already run and is skipped. UnitDataTest.unit fills in the level ids.
		if (UnitDataTest.units().findIENbyID("P02-SU1") != null)
			return;
		UnitDataTest.units().Add(UnitDataTest.unit("P02-SU1", "P02-701", "水利执收处", ""));
		// P02-SU2 is a sub-unit of P02-SU1, while P02-SU3 is a separate top-level unit that the
		// user is not linked to.
		UnitDataTest.units().Add(UnitDataTest.unit("P02-SU2", "P02-701001", "水资源科", "P02-SU1"));
		UnitDataTest.units().Add(UnitDataTest.unit("P02-SU3", "P02-702", "林业执收处", ""));
		List users = new ArrayList();
		// SaveData takes the unit and a list of user records; here a single user, 1001, is linked
		// to P02-SU2.
		users.add(xml("user_id", "1001"));
		((IBS_IenUserManage) bean("ienusermanage/conf/IenUserManage_Conf.xml", "UnTax.IenUserManage_Service"))
				.SaveData(xml("ien_id", "P02-SU2"), users);
	}

	/**
	 * Builds a new group (empty chr_id) of unit P02-SU2. An empty parentId makes it a top-level
	 * group.
	 */
	private XMLData group(String code, String name, String parentId) {
		return xml("chr_id", "", "chr_code", code, "chr_name", name, "ien_id", "P02-SU2", "parent_id", parentId);
	}

	/**
	 * Reads all groups (chr_id "all", one page of 500) and returns the id of the group with this
	 * code. If no group has the code, get is called on a null row and a NullPointerException
	 * results.
	 */
	private String groupId(String code) throws Exception {
		return (String) row(groups.getOrganizationInfo(1, 500, xml("chr_id", "all")), "chr_code", code).get("chr_id");
	}

	@Test
	public void staffGroupsBelongToTheUsersUnits() throws Exception {
		// the unit choice of the group dialog: the user's units and the units above them (CONNECT BY)
		FTreeAssistInput ienTree = (FTreeAssistInput) ((FPanel) new UIControlFactory(
				"com/milatec/untax/basedata/stafforganization/xml/Untax_StaffOrganization_Edit.xml")
				.createControlById("panel")).getSubControl("ienTree");
		ienTree.setSearchCondition(groups.getEnterpriseSql(false));
		List choices = ienTree.getRefModel().getData();
		// The user's unit P02-SU2 and its parent P02-SU1 are offered as choices, and the unrelated
		// P02-SU3 is not.
		assertNotNull(row(choices, "chr_id", "P02-SU2"));
		assertNotNull(row(choices, "chr_id", "P02-SU1"));
		assertNull(row(choices, "chr_id", "P02-SU3"));
		assertNotNull(row(groups.getEnterpriseByUser(), "ien_id", "P02-SU2"));

		groups.saveRecord(group("P02-G1", "征收组", ""), "add");
		String parent = groupId("P02-G1");
		// The second group names the first as its parent, so the first becomes a branch.
		groups.saveRecord(group("P02-G101", "征收一组", parent), "add");
		try {
			// The same code P02-G1 in the same unit is refused with a message beginning 检查是否存在相同.
			groups.saveRecord(group("P02-G1", "重复", ""), "add");
			fail("a code in use in the unit is refused");
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("检查是否存在相同"));
		}
		XMLData child = groups.getSingRecordByKey(groupId("P02-G101"));
		assertEquals("2", child.get("level_num"));
		assertEquals(parent, child.get("chr_id1"));
		assertEquals("0", groups.getSingRecordByKey(parent).get("is_leaf"));
		XMLData first = (XMLData) groups.getOrganizationInfo(1, 500, xml("chr_id", "all")).get(0);
		// countnum on a row is the total number of groups, at least the two just added.
		assertTrue(Integer.parseInt((String) first.get("countnum")) >= 2);

		XMLData edit = group("P02-G1", "征收管理组", "");
		// The second argument "modify" selects a change, and the group is found by the chr_id set
		// here.
		edit.put("chr_id", parent);
		groups.saveRecord(edit, "modify");
		assertEquals("征收管理组", groups.getSingRecordByKey(parent).get("chr_name"));
		groups.deleteRecord(xml("chr_id", parent));
		assertNull(row(groups.getOrganizationInfo(1, 500, xml("chr_id", "all")), "chr_code", "P02-G1"));
	}

	/** An Excel row with no bank passes the import check when the rules mark the bank field nullable, and not when they do not. */
	@Test
	public void anEmptyNullableFieldPassesTheImportCheck() throws Exception {
		List rows = new ArrayList();
		rows.add(xml("chr_code", "P02-S4", "chr_name", "周明", "gender", "男", "idcard_no", "4", "payer", "周明",
				"payeraccount", "6228004", "payerbank", "", "remark", "", "organization_id", "P02-G4"));
		List checks = new ArrayList();
		checks.add(xml("fieldname", "payerbank", "basetablename", "notable", "is_nullable", "no"));
		// "err1" is the code for the empty non-nullable payerbank. The other code seen in these
		// tests, "err0", is for a row that is already stored.
		assertEquals("err1", staff.checkExcelDataIsError(rows, checks));
		checks.set(0, xml("fieldname", "payerbank", "basetablename", "notable", "is_nullable", "yes"));
		assertEquals("ok", staff.checkExcelDataIsError(rows, checks));
	}

	/** A group page that cannot be read (here a condition without chr_id) fails to the caller instead of answering nothing. */
	@Test
	public void aGroupPageThatFailsIsReported() throws Exception {
		try {
			// An empty condition has no chr_id, and the NullPointerException is the expected
			// outcome. The fail below it throws AssertionError, which this catch does not take.
			groups.getOrganizationInfo(1, 20, new XMLData());
			fail("the failure reaches the caller instead of a null page");
		} catch (NullPointerException e) {
			// the condition's missing chr_id
		}
	}

	/** 查询 on the two screens before a node is chosen (or on the root 全部, which holds no record) lists all. */
	@Test
	public void theScreensListAllWithNoNodeChosen() throws Exception {
		// One group and one staff member are added, so both lists have at least one row to count.
		groups.saveRecord(group("P02-G3", "巡查组", ""), "add");
		staff.saveRecord(xml("chr_id", "", "chr_code", "P02-S3", "chr_name", "赵亮", "gender", "1", "idcard_no", "3",
				"payer", "赵亮", "payeraccount", "6228003", "payerbank", "", "organization_id", groupId("P02-G3"),
				"remark", ""), "add");
		// Screen 102011 lists the groups and 102012 the staff, and the count that doRefresh
		// answers must be at least one.
		assertTrue(((UI_StaffOrganization_Main) BillDisBetweenEnData.open("102011")).doRefresh() >= 1);
		assertTrue(((UI_StaffInfo_Main) BillDisBetweenEnData.open("102012")).doRefresh() >= 1);
	}

	@Test
	public void staffAreAddedChangedImportedAndDeleted() throws Exception {
		groups.saveRecord(group("P02-G2", "代扣组", ""), "add");
		String groupId = groupId("P02-G2");
		XMLData person = xml("chr_id", "", "chr_code", "P02-S1", "chr_name", "李梅", "gender", "1", "idcard_no",
				"110101199001011234", "payer", "李梅", "payeraccount", "6228001", "payerbank", "中国农业银行",
				"organization_id", groupId, "remark", "");
		staff.saveRecord(person, "add");
		// Lists the group's staff by group id. countnum "1" shows that the group holds only this
		// person.
		XMLData shown = (XMLData) staff.getStaffInfo(1, 20, xml("chr_id", groupId)).get(0);
		assertEquals("1", shown.get("gender"));
		assertEquals("1", shown.get("countnum"));
		assertNotNull(row(staff.getStaffOrinazation(), "chr_id", groupId));

		// The stored chr_id makes the next save a change to this person rather than a new record.
		person.put("chr_id", shown.get("chr_id"));
		person.put("payeraccount", "6228009");
		staff.saveRecord(person, "modify");
		assertEquals("6228009", staff.getSingRecordByKey((String) shown.get("chr_id")).get("payeraccount"));

		List checks = new ArrayList();
		checks.add(xml("fieldname", "chr_code", "basetablename", "notable", "is_nullable", "no"));
		checks.add(xml("fieldname", "gender", "basetablename", "notable", "is_nullable", "no"));
		List rows = new ArrayList();
		rows.add(xml("chr_code", "P02-S2", "chr_name", "王芳", "gender", "女", "idcard_no", "2", "payer", "王芳",
				"payeraccount", "6228002", "payerbank", "", "remark", "", "organization_id", groupId));
		// imprtExcel answers a list whose element 0 is the list of imported rows, one row here.
		assertEquals(1, ((List) staff.imprtExcel(rows, checks).get(0)).size());
		assertEquals("an imported woman is stored as one", "1",
				row(staff.getStaffInfo(1, 20, xml("chr_id", groupId)), "chr_code", "P02-S2").get("gender"));
		assertEquals("a row already there is refused", "err0", staff.checkExcelDataIsError(rows, checks));

		try {
			// The group still holds 李梅 and 王芳, so the delete is refused.
			groups.deleteRecord(xml("chr_id", groupId));
			fail("a group with staff is kept");
		} catch (Exception e) {
			assertEquals("该记录中分组信息中已经有人员，删除失败！", e.getMessage());
		}
		staff.deleteRecords(staff.getStaffInfo(1, 20, xml("chr_id", groupId)));
		assertEquals(0, staff.getStaffInfo(1, 20, xml("chr_id", groupId)).size());
	}

	/** A page of the group and staff lists is a slice of them in code order. */
	@Test
	public void pagesFollowTheCodeOrder() throws Exception {
		// A2 is added before A1, yet page 1 at one row gives A1, so the pages follow code order
		// and not the order of adding. Groups of P02-SU2 from other tests sort after these two,
		// because P02-A comes before P02-G.
		groups.saveRecord(group("P02-A2", "二组", ""), "add");
		groups.saveRecord(group("P02-A1", "一组", ""), "add");
		assertEquals("P02-A1", ((XMLData) groups.getOrganizationInfo(1, 1, xml("chr_id", "P02-SU2")).get(0)).get("chr_code"));
		assertEquals("P02-A2", ((XMLData) groups.getOrganizationInfo(2, 1, xml("chr_id", "P02-SU2")).get(0)).get("chr_code"));
		String groupId = groupId("P02-A1");
		// S62 is saved before S61, and again the first one-row page gives S61.
		for (String code : new String[] { "P02-S62", "P02-S61" })
			staff.saveRecord(xml("chr_id", "", "chr_code", code, "chr_name", "孙丽", "gender", "1", "idcard_no", code,
					"payer", "孙丽", "payeraccount", "", "payerbank", "", "organization_id", groupId, "remark", ""), "add");
		assertEquals("P02-S61", ((XMLData) staff.getStaffInfo(1, 1, xml("chr_id", groupId)).get(0)).get("chr_code"));
		assertEquals("P02-S62", ((XMLData) staff.getStaffInfo(2, 1, xml("chr_id", groupId)).get(0)).get("chr_code"));
	}
}
