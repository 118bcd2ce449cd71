/*
 * Checks unit kinds, income units and level-share objects through their BOs. unit builds an income
 * unit record with its two level ids, and units() is shared with StaffTest, whose set-up adds its
 * units through it. Tree data is checked through leaf text (是/否), level_num and parent ids after
 * adds, moves and deletes. Imports are checked by which rows come back with their errors and which
 * rows are stored.
 */
package com.milatec.untax.basedata;

import static com.milatec.untax.basedata.BaseDataSupport.bean;
import static com.milatec.untax.basedata.BaseDataSupport.row;
import static com.milatec.untax.basedata.BaseDataSupport.xml;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.milatec.pf.util.XMLData;
import com.milatec.untax.basedata.hiberarchyobject.ibs.IBS_TopdownObject;
import com.milatec.untax.basedata.incomeunitmanage.ibs.IBS_IncomeUnitManage;
import com.milatec.untax.basedata.unitkind.ibs.IBS_UnitKind;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Unit kinds, income units and the objects of shares between levels, through their screens' bean files. */
public class UnitDataTest {

	/**
	 * Visible within the package, so StaffTest can add its units through the same BO.
	 */
	static IBS_IncomeUnitManage units() {
		return (IBS_IncomeUnitManage) bean("incomeunitmanage/conf/IncomeUnitManage_Conf.xml",
				"UnTax.IncomeUnitManage_Service");
	}

	/** An income unit as UI_IncomeUnitManage_Edit saves it (level ids of a first- or second-level unit). */
	static XMLData unit(String id, String code, String name, String parentId) {
		XMLData u = xml("chr_id", id, "chr_code", code, "chr_name", name, "parent_id", parentId, "enabled", "1",
				"ind_id", "IND02", "feelicencecode", "", "en_id", "EN001", "onlybillunit", "2", "unit_kind", "",
				"unit_address", "中山路", "unit_post", "", "bill_man", "张三", "bill_tell", "", "bursar_man", "",
				"bursar_tell", "", "finance_man", "", "finance_tell", "", "unit_man", "", "unit_tell", "");
		// A top-level unit gets its own id as chr_id1 and an empty chr_id2. For example,
		// unit("P02-U3", ..., "P02-U1") gets chr_id1 P02-U1 and chr_id2 P02-U3. parentId must not
		// be null, because length() is called on it.
		u.put("chr_id1", parentId.length() == 0 ? id : parentId);
		u.put("chr_id2", parentId.length() == 0 ? "" : id);
		return u;
	}

	@Test
	public void unitKindsListWhetherTheyAreLeaves() throws Exception {
		IBS_UnitKind bo = (IBS_UnitKind) bean("unitkind/conf/UnitKind_Conf.xml", "UnTax.UnitKind_Service");
		bo.Add(xml("chr_id", "P02-UK1", "chr_code", "P02-K1", "chr_name", "行政单位", "parentid", ""));
		XMLData child = xml("chr_id", "P02-UK2", "chr_code", "P02-K101", "chr_name", "参公单位", "parentid", "P02-UK1");
		bo.Add(child);
		List page = (List) bo.getResultSet(xml("pageIndex", "1", "pageRows", "200")).get(1);
		// Unit kinds show leaf as 是 or 否, and a parent that has a child shows 否.
		assertEquals("否", row(page, "chr_id", "P02-UK1").get("leaf"));
		assertEquals("2", row(page, "chr_id", "P02-UK2").get("level_num"));

		child.put("chr_name", "参照公务员管理单位");
		bo.Mod(child);
		assertEquals("参照公务员管理单位", ((XMLData) bo.getSingleRecord("P02-UK2").get(0)).get("chr_name"));
		bo.Del(child);
		assertNull(row(bo.qrydata(), "chr_id", "P02-UK2"));
		assertEquals("是", row(bo.qrydata(), "chr_id", "P02-UK1").get("leaf"));
	}

	/** A kind moved under another one makes its new parent a branch and its old one a leaf again. */
	@Test
	public void aMovedUnitKindUpdatesBothParents() throws Exception {
		IBS_UnitKind bo = (IBS_UnitKind) bean("unitkind/conf/UnitKind_Conf.xml", "UnTax.UnitKind_Service");
		bo.Add(xml("chr_id", "P02-UK3", "chr_code", "P02-K3", "chr_name", "事业单位", "parentid", ""));
		bo.Add(xml("chr_id", "P02-UK4", "chr_code", "P02-K4", "chr_name", "企业单位", "parentid", ""));
		XMLData child = xml("chr_id", "P02-UK5", "chr_code", "P02-K301", "chr_name", "全额拨款单位", "parentid", "P02-UK3");
		bo.Add(child);
		// Only parentid changes on the saved record, which moves P02-UK5 from P02-UK3 to P02-UK4.
		child.put("parentid", "P02-UK4");
		bo.Mod(child);
		assertEquals("是", row(bo.qrydata(), "chr_id", "P02-UK3").get("leaf"));
		assertEquals("否", row(bo.qrydata(), "chr_id", "P02-UK4").get("leaf"));
	}

	@Test
	public void incomeUnitsAreAddedQueriedMovedImportedAndDeleted() throws Exception {
		IBS_IncomeUnitManage bo = units();
		assertFalse("Add answers false when stored", bo.Add(unit("P02-U1", "P02-901", "交通执收处", "")));
		assertFalse(bo.Add(unit("P02-U2", "P02-902", "教育执收处", "")));
		XMLData child = unit("P02-U3", "P02-901001", "路政科", "P02-U1");
		bo.Add(child);
		// The chr_name entry carries SQL text (a like condition and an ordering) rather than a
		// plain name. 交通执收处 and 教育执收处 match while 路政科 does not, which gives the count "2".
		XMLData where = xml("pageIndex", "1", "pageRows", "20", "chr_name",
				" and  chr_name like '%执收处%' order by chr_code  ");
		List found = bo.getResultSet(where);
		assertEquals("2", found.get(0));
		// enabled "1" is listed as 是.
		assertEquals("是", row((List) found.get(1), "chr_id", "P02-U1").get("enabled"));
		assertEquals("2", row(bo.qryUnitTreedata(), "chr_id", "P02-U3").get("level_num"));
		// QryEidData looks up EN001, the en_id that every unit record built here carries.
		assertEquals("市交通局", ((XMLData) bo.QryEidData("EN001").get(0)).get("chr_name"));

		// moved under the other unit, as the edit dialog saves a change
		child.put("parent_id", "P02-U2");
		bo.Mod(child);
		bo.updateIfHasChild("P02-U2");
		// The updates of the new parent and of the level follow Mod in this order. Afterwards
		// P02-U3 is at level 2 under P02-U2.
		bo.updateChildLevlNum("P02-U3", 1);
		XMLData moved = row(bo.qryUnitTreedata(), "chr_id", "P02-U3");
		assertEquals("P02-U2", moved.get("parent_id"));
		assertEquals("2", moved.get("level_num"));
		// chr_id1 follows the new parent, although the record handed to Mod still held P02-U1.
		assertEquals("P02-U2", bo.findIENbyID("P02-U3").get("chr_id1"));

		// import: rows with an error are handed back as they are, the others are added
		List rows = new ArrayList();
		XMLData good = unit("P02-U4", "P02-903", "卫生执收处", "");
		good.put("error", "");
		rows.add(good);
		// This row has an empty code and carries the error text that goes with such a row.
		XMLData bad = unit("P02-U5", "", "无编码单位", "");
		bad.put("error", "执收单位代码为空！！");
		rows.add(bad);
		List back = bo.importUnitInfo(rows);
		assertEquals("", row(back, "chr_id", "P02-U4").get("error"));
		assertEquals("执收单位代码为空！！", row(back, "chr_id", "P02-U5").get("error"));
		assertNotNull(bo.findIENbyID("P02-U4"));
		assertNull(bo.findIENbyID("P02-U5"));
		// The industry map is keyed by code: "02" gives IND02, the ind_id of every unit built
		// here.
		assertEquals("IND02", bo.getEle_Industry_chr_ids().get("02"));

		assertFalse(bo.checkHasItem("P02-U3"));
		bo.Del(child);
		assertNull(row(bo.qryUnitTreedata(), "chr_id", "P02-U3"));
	}

	@Test
	public void topdownObjectsHaveUniqueCodes() throws Exception {
		IBS_TopdownObject bo = (IBS_TopdownObject) bean("hiberarchyobject/conf/TopdownObject_Conf.xml",
				"UnTax.TopdownObject_Service");
		bo.creatTopdownAllot(xml("chr_code", "P02-T1", "chr_name", "省级", "receiver", "省财政厅", "receiveraccount",
				"1001", "receiverbank", "中国工商银行"));
		bo.creatTopdownAllot(xml("chr_code", "P02-T2", "chr_name", "市级", "receiver", "市财政局", "receiveraccount",
				"1002", "receiverbank", "中国农业银行"));
		try {
			// A repeat of code P02-T1 is refused even when only a name is given with it.
			bo.creatTopdownAllot(xml("chr_code", "P02-T1", "chr_name", "重复"));
			fail("a code in use is refused");
		} catch (Exception e) {
			assertEquals("该编号已经存在，请检查", e.getMessage());
		}
		XMLData city = row(bo.findAllTopdownObject(), "chr_code", "P02-T2");
		// The update finds the object by the chr_id read back from the list and changes its
		// receiver, account and bank.
		XMLData edit = xml("chr_id", (String) city.get("chr_id"), "chr_code", "P02-T2", "chr_name", "市级",
				"receiver", "市财政局国库处", "receiveraccount", "1003", "receiverbank", "中国建设银行");
		bo.updateTopdownAllot(edit);
		assertEquals("1003", row(bo.findAllTopdownObject(), "chr_code", "P02-T2").get("receiveraccount"));
		// Delete takes the same record that was used for the update.
		bo.deleteTopdownAllot(edit);
		assertNull(row(bo.findAllTopdownObject(), "chr_code", "P02-T2"));
	}
}
