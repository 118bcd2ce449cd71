/*
 * Tests the services behind the user and unit assignment screens against a live database, each
 * service taken as a bean from its screen's configuration file. Each test first adds its own rows:
 * units through UnitDataTest, system users through user, and items and unit items by plain SQL. It
 * then saves assignments and reads them back through the query methods, which shows that a save
 * replaces the whole set. The unit-administrator tests set the user.id system property to "1002"
 * before calling the OrgUser service and clear it in a finally block, so the value does not reach
 * later tests.
 */
package com.milatec.untax.basedata;

import static com.milatec.untax.basedata.BaseDataSupport.bean;
import static com.milatec.untax.basedata.BaseDataSupport.row;
import static com.milatec.untax.basedata.BaseDataSupport.xml;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.milatec.pf.util.EncryptUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.untax.basedata.ienusermanage.ibs.IBS_IenUserManage;
import com.milatec.untax.basedata.orguser.ibs.IBS_OrgUser;
import com.milatec.untax.basedata.rgcodeunitmanage.ibs.IBS_RgcodeUnitManage;
import com.milatec.untax.basedata.userienmanage.ibs.IBS_UserIenManage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Users of units and regions, and the unit users a unit administrator keeps, through their screens' bean files. */
public class UserOrgTest {

	/**
	 * The OrgUser tests also use this service to make user 1002 a user of their units before they
	 * act as that user.
	 */
	private final IBS_IenUserManage ienUsers = (IBS_IenUserManage) bean("ienusermanage/conf/IenUserManage_Conf.xml",
			"UnTax.IenUserManage_Service");

	/**
	 * A varargs call with no arguments gives an empty list, which the tests save to take every
	 * assignment away.
	 */
	private static List list(Object... rows) {
		List l = new ArrayList();
		for (int i = 0; i < rows.length; i++)
			l.add(rows[i]);
		return l;
	}

	/** A user of this test's own (the user lists join the system users). */
	private static XMLData user(String id, String code) {
		// The insert runs only when the id is not yet in sys_usermanage, so a second run against
		// the same database does not add a duplicate user; the returned pair has the shape the
		// save methods take.
		if (new GeneralDAO().findBySql("select user_id from sys_usermanage where user_id='" + id + "'").isEmpty())
			new GeneralDAO().executeBySql("insert into sys_usermanage (user_id, user_code, user_name) values ('" + id
					+ "', '" + code + "', '测试用户')");
		return xml("user_id", id, "user_code", code);
	}

	@Test
	public void usersAreGivenToAUnitAndTakenBack() throws Exception {
		UnitDataTest.units().Add(UnitDataTest.unit("P02-IU1", "P02-801", "票据执收处", ""));
		// The save is keyed by the unit's chr_id (P02-IU1), but the query below is keyed by its
		// code (P02-801).
		ienUsers.SaveData(xml("ien_id", "P02-IU1"), list(user("P02-USR1", "P02-911")));
		List rows = ienUsers.qryIenToUserManage("P02-801");
		assertEquals("票据执收处", row(rows, "user_code", "P02-911").get("chr_name"));
		// Appends to the rows read back and saves them all, so the expected count is the one user
		// already there plus this one, which is 2.
		rows.add(user("P02-USR2", "P02-912"));
		ienUsers.SaveData(xml("ien_id", "P02-IU1"), rows);
		assertEquals(2, ienUsers.qryIenToUserManage("P02-801").size());
		ienUsers.SaveData(xml("ien_id", "P02-IU1"), list());
		assertEquals(0, ienUsers.qryIenToUserManage("P02-801").size());
	}

	@Test
	public void unitsAreGivenToAUser() throws Exception {
		IBS_UserIenManage bo = (IBS_UserIenManage) bean("userienmanage/conf/UserIenManage_Conf.xml",
				"UnTax.UserIenManage_Service");
		UnitDataTest.units().Add(UnitDataTest.unit("P02-IU2", "P02-802", "公安执收处", ""));
		user("P02-USR3", "P02-913");
		// The unit row comes from the service's own unit list, so it carries whatever fields
		// SaveData reads.
		XMLData unit = row(bo.qryIendata(), "chr_id", "P02-IU2");
		// The same row is passed twice; the test expects one assignment.
		bo.SaveData("P02-USR3", list(unit, unit));
		List rows = bo.qryIenByUserId("P02-USR3");
		assertEquals("a unit chosen twice is given once", 1, rows.size());
		assertEquals("P02-802", ((XMLData) rows.get(0)).get("chr_code"));
		bo.SaveData("P02-USR3", list());
		assertEquals(0, bo.qryIenByUserId("P02-USR3").size());
	}

	@Test
	public void aUserWorksInOneRegion() throws Exception {
		IBS_RgcodeUnitManage bo = (IBS_RgcodeUnitManage) bean("rgcodeunitmanage/conf/RgcodeUnitManage_Conf.xml",
				"UnTax.RgcodeUnitManage_Service");
		assertNotNull(row(bo.qryRgcodedata(), "chr_code", "000001"));
		XMLData u = user("P02-USR4", "P02-914");
		bo.SaveData(xml("rg_code", "000001"), list(u));
		assertEquals("第一区", row(bo.qryRgcodeToUnitManage("000001"), "user_code", "P02-914").get("chr_name"));
		// Saving the same user under region 000002 is expected to move the user, not add a second
		// region.
		bo.SaveData(xml("rg_code", "000002"), list(u));
		assertNull("given to another region, the user leaves the first",
				row(bo.qryRgcodeToUnitManage("000001"), "user_code", "P02-914"));
		assertNotNull(row(bo.qryRgcodeToUnitManage("000002"), "user_code", "P02-914"));
	}

	@Test
	public void aUnitAdministratorAddsChangesAndDeletesUnitUsers() throws Exception {
		IBS_OrgUser bo = (IBS_OrgUser) bean("orguser/conf/OrgUser_Conf.xml", "UnTax.OrgUser_Service");
		UnitDataTest.units().Add(UnitDataTest.unit("P02-OU1", "P02-803", "城管执收处", ""));
		// Making user 1002 a user of P02-OU1 is what lets the calls made as 1002 below see this
		// unit's items.
		ienUsers.SaveData(xml("ien_id", "P02-OU1"), list(xml("user_id", "1002")));
		GeneralDAO dao = new GeneralDAO();
		// The item, its unit item (valid until 2099-12-31) and the link of that unit item to user
		// 1002 are added by SQL.
		dao.executeBySql("insert into untax_item (chr_id, chr_code, chr_name, is_deleted) values ('P02-IT1', 'P02-I1', '占道费', 0)");
		dao.executeBySql("insert into untax_unit_item (chr_id, item_id, ien_id, is_deleted, end_time)"
				+ " values ('P02-UI1', 'P02-IT1', 'P02-OU1', 0, '2099-12-31')");
		dao.executeBySql("insert into untax_unititem_userinfo (chr_id, main_id, user_id, order_num) values ('P02-UU1', 'P02-UI1', '1002', 1)");
		System.setProperty("user.id", "1002");
		try {
			List items = list(row(bo.queryOrgItemList("0"), "chr_id", "P02-UI1"));
			assertEquals("P02-803_P02-I1", row(items, "chr_id", "P02-UI1").get("chr_code"));
			assertEquals(2, bo.querRoleList("0").size());
			// A user with only a name and no unit items is expected to be refused with -1.
			assertEquals(-1, bo.saveUserInfo(xml("user_name", "无单位"), list()));

			String code = bo.getNextUserCode();
			// The new code must begin with 001001 and be 9 characters long, which leaves three
			// characters after the prefix.
			assertTrue(code, code.startsWith("001001") && code.length() == 9);
			XMLData info = xml("user_code", code, "user_name", "收费员", "password1", EncryptUtil.EncryptString("123"),
					"role", "101", "gender", "1", "bankflag", "0");
			assertTrue(bo.saveUserInfo(info, items) > 0);
			XMLData saved = row(bo.queryUser(), "user_code", code);
			// The id is made by the service, so the test reads it from the saved row that it finds
			// by code.
			String id = (String) saved.get("user_id");
			assertEquals(EncryptUtil.EncryptString("123"), saved.get("password"));
			assertEquals("101", bo.getUserRole(id));
			assertEquals(1, bo.queryOrgItemListByUserId(id).size());

			// Reuses the insert request with the id added, so the update changes the name and
			// moves the role from 101 to 102 while the unit items stay at one.
			info.put("user_id", id);
			info.put("user_name", "收费员乙");
			info.put("role", "102");
			bo.updateUserInfo(info, items);
			assertEquals("收费员乙", row(bo.queryUser(), "user_id", id).get("user_name"));
			assertEquals("102", bo.getUserRole(id));
			assertEquals(1, bo.queryOrgItemListByUserId(id).size());
			bo.deleteUserByUserId(id);
			assertNull(row(bo.queryUser(), "user_id", id));
		} finally {
			System.clearProperty("user.id");
		}
	}

	@Test
	public void aUnitTakenFromAUserIsGone() throws Exception {
		IBS_OrgUser bo = (IBS_OrgUser) bean("orguser/conf/OrgUser_Conf.xml", "UnTax.OrgUser_Service");
		UnitDataTest.units().Add(UnitDataTest.unit("P02-OU3", "P02-804", "交警执收处", ""));
		UnitDataTest.units().Add(UnitDataTest.unit("P02-OU4", "P02-805", "消防执收处", ""));
		ienUsers.SaveData(xml("ien_id", "P02-OU3"), list(xml("user_id", "1002")));
		ienUsers.SaveData(xml("ien_id", "P02-OU4"), list(xml("user_id", "1002")));
		System.setProperty("user.id", "1002");
		try {
			// These rows are the units offered with argument "1" to a user whose bankflag is "1";
			// each row carries its ien_id.
			List units = bo.queryOrgItemList("1");
			XMLData info = xml("user_code", bo.getNextUserCode(), "user_name", "银行收费员", "role", "101", "bankflag", "1");
			// Two units are given at save and only one is kept at update, so queryOrgList is
			// expected to return one row.
			bo.saveUserInfo(info, list(row(units, "ien_id", "P02-OU3"), row(units, "ien_id", "P02-OU4")));
			// The generated id is found by the user's unique name.
			String id = (String) row(bo.queryUser(), "user_name", "银行收费员").get("user_id");
			info.put("user_id", id);
			bo.updateUserInfo(info, list(row(units, "ien_id", "P02-OU3")));
			assertEquals(1, bo.queryOrgList(id).size());
		} finally {
			System.clearProperty("user.id");
		}
	}
}
