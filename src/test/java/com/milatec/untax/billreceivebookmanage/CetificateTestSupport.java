package com.milatec.untax.billreceivebookmanage;

import com.milatec.pf.control.FButton;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.control.table.FTable;
import com.milatec.untax.billreceivebookmanage.ibs.IBS_BillReceiveCetificate;

import java.util.HashMap;
import java.util.List;

/** Certificates made through the BO, and the module panels driven as the desktop drives them. */
class CetificateTestSupport {

	static final IBS_BillReceiveCetificate BO = (IBS_BillReceiveCetificate) BeanFactoryUtil
			.getBeanFactory("com/milatec/untax/billreceivebookmanage/conf/BillReceiveCetificate_Conf.xml")
			.getBean("UnTax.BillReceiveCetificate_Service");

	/** A unit of the test's own (rules that count a unit's certificates). */
	static void unit(String id) {
		new GeneralDAO().executeBySql("merge into ele_income_enterprise (chr_id, chr_code, chr_name, is_deleted, onlybillunit)"
				+ " key (chr_id) values ('" + id + "', '" + id + "', '" + id + "', 0, 0)");
	}

	/** A certificate of unit en with the basic fields the edit dialog asks for. */
	static void certificate(String id, String en, String bookNo) throws Exception {
		HashMap m = new HashMap();
		m.put("id", id);
		m.put("ien_id", en);
		m.put("book_no", bookNo);
		m.put("en_kind_id", "行政");
		m.put("charge_department", "卫生局");
		m.put("ceo_name", "张局");
		m.put("cfo_name", "李财");
		m.put("cbo_name", "王票");
		BO.createBasicInfo(m);
	}

	static XMLData row(String status, String id) throws Exception {
		XMLData q = new XMLData();
		q.put("status", status);
		q.put("chr_id", null);
		List rows = (List) BO.getCetificatewithsub(q).get("row");
		for (int i = 0; i < rows.size(); i++) {
			if (id.equals(((XMLData) rows.get(i)).get("chr_id")))
				return (XMLData) rows.get(i);
		}
		return null;
	}

	static FModulePanel open(FModulePanel p, String moduleId) {
		p.setModuleID(moduleId);
		p.setTitle(moduleId);
		p.setParameters(new HashMap());
		p.initize();
		return p;
	}

	/** Checks the rows of the given ids in the list, as a user ticks their boxes. */
	static void check(FTable list, String[] ids) {
		List rows = list.getData();
		for (int i = 0; i < rows.size(); i++) {
			Object id = ((XMLData) rows.get(i)).get("chr_id");
			for (int j = 0; j < ids.length; j++) {
				if (ids[j].equals(id))
					list.setCheckBoxSelectedAtRow(i, true);
			}
		}
	}

	/** Presses the tool bar button with that title. */
	static void press(FModulePanel p, String title) {
		java.awt.Component[] c = p.getToolbarPanel().getComponents();
		for (int i = 0; i < c.length; i++) {
			if (c[i] instanceof FButton && title.equals(((FButton) c[i]).getText())) {
				((FButton) c[i]).doClick();
				return;
			}
		}
		throw new IllegalArgumentException("no button " + title);
	}
}
