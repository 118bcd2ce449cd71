/*
 * Tests the document (file basis) service and the service for their stored originals, each loaded
 * from its own filebymanage configuration file. The document test adds a parent and a child, edits
 * the child, searches by part of a number and deletes the child, reading each record back through
 * finaFileproofbyID to check is_leaf, level_num and is_deleted. The originals test stores a
 * 100,000-byte array and reads it back by file id and by ob_id before deleting it. The last test
 * runs MyTestOperation.saveOB on a file placed in a fixed folder and expects an exception.
 */
package com.milatec.untax.basedata.filebymanage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.basedata.filebymanage.ibs.IBS_FileByManage;
import com.milatec.untax.basedata.filebymanage.ibs.IBS_FileByManageOb;
import com.milatec.untax.basedata.filebymanage.ui.MyTestOperation;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Documents (file bases) and their originals through the bean files UI_FileByManage_Main uses. */
public class FileByManageTest {

	private final IBS_FileByManage bo = (IBS_FileByManage) BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/basedata/filebymanage/conf/FileByManage_Conf.xml")
			.getBean("UnTax.FileByManage_Service");

	private final IBS_FileByManageOb obs = (IBS_FileByManageOb) BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/basedata/filebymanage/conf/FileByManageOb_conf.xml")
			.getBean("UnTax.FileByManageOb_Service");

	/**
	 * The same form serves Add and Mod; file_id holds the document code, and an empty parent marks
	 * a top-level document.
	 */
	private XMLData form(String id, String code, String no, String parent) {
		XMLData d = new XMLData();
		d.put("chr_id", id);
		d.put("file_id", code);
		d.put("file_no", no);
		d.put("file_title", "P03 " + no);
		d.put("file_type", "5");
		d.put("file_key", "收费");
		d.put("remark", "");
		d.put("parentid", parent);
		d.put("fw_date", "2026-01-05");
		d.put("sh_date", "2026-02-01");
		d.put("si_date", "");
		return d;
	}

	/**
	 * Returns the first row for the id, or null when there is none; a deleted document is still
	 * returned, with its is_deleted flag.
	 */
	private XMLData row(String id) throws Exception {
		List rows = bo.finaFileproofbyID(id);
		return rows.isEmpty() ? null : (XMLData) rows.get(0);
	}

	@Test
	public void addChildEditDeleteAndFind() throws Exception {
		String parent = bo.getRandomGuid(), child = bo.getRandomGuid();
		bo.Add(form(parent, "P03", "财综〔2026〕1号", ""));
		bo.Add(form(child, "P03001", "财综〔2026〕2号", parent));
		// Adding a child is expected to flip the parent's is_leaf to "0" and to give the child
		// level_num "1".
		assertEquals("a parent with a child is no leaf", "0", row(parent).get("is_leaf"));
		assertEquals("1", row(child).get("level_num"));

		XMLData edit = form(child, "P03001", "财综〔2026〕3号", parent);
		bo.Mod(edit);
		// The name that is read back is expected to follow the edited file_no.
		assertEquals("财综〔2026〕3号", row(child).get("chr_name"));
		// The search uses a fragment of the new number, and the result is expected to hold the
		// matching child and also its parent.
		List found = bo.findDatabyInsert("〔2026〕3号");
		assertEquals("the match and its parent", 2, found.size());

		XMLData del = row(child);
		// Del is expected to mark the record as deleted, not remove it, and to make the parent a
		// leaf again.
		bo.Del(del);
		assertEquals("1", row(child).get("is_deleted"));
		assertEquals("the parent is a leaf again", "1", row(parent).get("is_leaf"));
	}

	@Test
	public void originalsComeBackByteForByte() throws Exception {
		// i * 31 is cut to a byte, so the content is not one repeated value and a shifted or
		// truncated copy would fail the comparison.
		byte[] file = new byte[100000];
		for (int i = 0; i < file.length; i++)
			file[i] = (byte) (i * 31);
		XMLData ob = new XMLData();
		ob.put("file_id", "P03-F1");
		ob.put("ob_name", "通知");
		ob.put("ob_type", "pdf");
		ob.put("ob", file);
		List list = new ArrayList();
		list.add(ob);
		obs.insertOB(list);

		List back = obs.getOBByFileId("P03-F1");
		assertEquals(1, back.size());
		XMLData stored = (XMLData) back.get(0);
		assertArrayEquals(file, (byte[]) stored.get("ob"));
		// A second read, by the generated ob_id, must return the same bytes.
		assertArrayEquals(file, (byte[]) obs.getOBById((String) stored.get("ob_id")).get("ob"));

		// The call gets the file id P03-F1, and the test expects both lookups to find nothing
		// afterwards.
		obs.deleteOBById("P03-F1");
		assertEquals(0, obs.getOBByFileId("P03-F1").size());
		assertNull(obs.getOBById((String) stored.get("ob_id")));
	}

	/** Originals that cannot be stored (a type longer than its column) make the save fail, not return as saved. */
	@Test
	public void savingOriginalsThatCannotBeStoredFails() throws Exception {
		File temp = new File("C:\\Documents and Settings\\appuser" + File.separator + "obtemp");
		temp.mkdirs();
		// The part after the dot is the long type that the method comment describes.
		File original = new File(temp, "letter.signed-and-stamped-scan");
		Files.write(original.toPath(), new byte[] { 1, 2, 3 });
		try {
			new MyTestOperation().saveOB("P03-F2");
			// fail throws an AssertionError, which is not an Exception, so the catch below does
			// not swallow it and a save that returns normally still fails the test.
			fail("the save of an original that was not stored returned normally");
		} catch (Exception e) {
		} finally {
			// Removes the file, then the folder, then its parent; a directory is deleted only when
			// it is empty.
			original.delete();
			temp.delete();
			temp.getParentFile().delete();
		}
	}
}
