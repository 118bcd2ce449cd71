/*
 * Saves system settings through one bean file and reads them back through the other. Adding the
 * same year twice leaves one row that holds the second values, and modify then overwrites all
 * three bank fields.
 */
package com.milatec.untax.systemset;

import static org.junit.Assert.assertEquals;

import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.untax.systemset.ibs.IBS_SystemSet;

import java.util.List;

import org.junit.Test;

/** System settings through the bean files that UI_SystemSet_Main and UI_SystemSet_Edit load. */
public class SystemSetTest {

	/**
	 * Builds the four-field row that Add and modify take. set_year is the key the later query
	 * filters on.
	 */
	private XMLData settings(String year, String type, String send, String receive) {
		XMLData data = new XMLData();
		data.put("set_year", year);
		data.put("bank_connecttype", type);
		data.put("bank_autosend", send);
		data.put("bank_autoreceive", receive);
		return data;
	}

	private IBS_SystemSet bo(String path) {
		return (IBS_SystemSet) BeanFactoryUtil.getBeanFactory(path).getBean("UnTax.SystemSet_Service");
	}

	@Test
	public void saveAndReadBack() throws Exception {
		IBS_SystemSet edit = bo("com/milatec/untax/systemset/conf/SystemSet_conf.xml");
		// This path differs from the one above only in the capitalisation of Conf. The test reads
		// through it what was written through the first path.
		IBS_SystemSet main = bo("com/milatec/untax/systemset/conf/SystemSet_Conf.xml");
		edit.Add(settings("3", "1", "1", "0"));
		// The same year "3" is added again, now with connect type "0". The single row read back
		// must carry "0", not the "1" from the first add.
		edit.Add(settings("3", "0", "1", "0"));
		XMLData where = new XMLData();
		where.put("set_year", "3");
		List rows = main.getSystemSetList(where);
		assertEquals("adding a year again replaces its row", 1, rows.size());
		assertEquals("0", ((XMLData) rows.get(0)).get("bank_connecttype"));

		// Each bank field is changed from the last stored row: connect type 0 to 1, auto send 1 to
		// 0, auto receive 0 to 1.
		edit.modify(settings("3", "1", "0", "1"));
		XMLData row = (XMLData) main.getSystemSetList(where).get(0);
		assertEquals("1", row.get("bank_connecttype"));
		assertEquals("0", row.get("bank_autosend"));
		assertEquals("1", row.get("bank_autoreceive"));
	}
}
