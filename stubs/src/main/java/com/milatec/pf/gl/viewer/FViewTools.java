package com.milatec.pf.gl.viewer;

import com.milatec.pf.ServiceFactory;
import com.milatec.pf.control.AbstractDataField;
import com.milatec.pf.control.Control;
import com.milatec.pf.control.ControlException;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.dictionary.dto.FElementDTO;
import com.milatec.pf.gl.dto.FBillTypeDTO;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Stand-in for the platform's view tools: builds the controls of a view file into a panel. A view
 * file is classpath com/milatec/untax/view/&lt;viewId&gt;.xml, &lt;view id="..."&gt; holding
 * &lt;control .../&gt; elements in the layout format (see README, "Views"); each is built with
 * UIControlFactory and added with the panel's addControl.
 */
public class FViewTools {

	private static final String VIEW_PATH = "com/milatec/untax/view/";

	private static SAXReader reader() {
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// a parser without these features reads no outside entities either way
		}
		return reader;
	}

	private static Document read(InputStream in, String name) throws ControlException {
		if (in == null)
			throw new ControlException("view not found: " + name);
		try {
			return reader().read(in);
		} catch (Exception e) {
			throw new ControlException("cannot read view " + name + ": " + e.getMessage());
		} finally {
			try {
				in.close();
			} catch (java.io.IOException e) {
				// nothing left to read
			}
		}
	}

	private static void build(Container target, Document doc) throws ControlException {
		// A list made from a view answers getId with the view's id (screens tell their lists apart by it).
		if (target instanceof Control && ((Control) target).getId() == null)
			((Control) target).setId(doc.getRootElement().attributeValue("id"));
		// A view's cols lays its fields out that many a row (the platform's input cards put two a row).
		if (doc.getRootElement().attributeValue("cols") != null)
			target.setLayout(new java.awt.GridLayout(0, Integer.parseInt(doc.getRootElement().attributeValue("cols").trim()), 8, 4));
		for (Iterator it = doc.getRootElement().elementIterator("control"); it.hasNext();) {
			Control control;
			try {
				control = UIControlFactory.createFromElement((Element) it.next());
			} catch (RuntimeException e) {
				throw new ControlException(e.getMessage());
			}
			if (target instanceof FPanel)
				((FPanel) target).addControl(control);
			else
				target.add((Component) control);
		}
	}

	/** Builds the view with this id into the target; returns the view's XML text. */
	public static String loadControlByViewID(Container target, String userId, String moduleId, String viewId)
			throws ControlException {
		String name = VIEW_PATH + viewId + ".xml";
		Document doc = read(FViewTools.class.getClassLoader().getResourceAsStream(name), name);
		build(target, doc);
		return doc.asXML();
	}

	/** Builds the view given as XML text into the target. */
	public static void loadControlByXmlStr(Container target, String userId, String moduleId, String xml)
			throws ControlException {
		try {
			build(target, reader().read(new StringReader(xml)));
		} catch (org.dom4j.DocumentException e) {
			throw new ControlException("cannot read view: " + e.getMessage());
		}
	}

	/** Builds the view in this file (a classpath resource, else a file) into the target. */
	public static void loadControlByFile(Container target, String userId, String moduleId, String file)
			throws ControlException {
		String name = file.startsWith("/") ? file.substring(1) : file;
		InputStream in = FViewTools.class.getClassLoader().getResourceAsStream(name);
		try {
			if (in == null && new File(file).isFile())
				in = new FileInputStream(file);
		} catch (java.io.IOException e) {
			throw new ControlException("cannot read view " + file + ": " + e.getMessage());
		}
		build(target, read(in, file));
	}

	/**
	 * Builds the view with this id into the target and makes the listed fields (ids) editable
	 * besides those the view makes editable.
	 */
	public static void loadControlByAllUIParam(Container target, String userId, String moduleId, String viewId,
			Object displayParam, Object inputParam, List otherEnableFields) throws ControlException {
		loadControlByViewID(target, userId, moduleId, viewId);
		for (int i = 0; otherEnableFields != null && i < otherEnableFields.size(); i++) {
			Control c = UITools.getFirstControlById(target, String.valueOf(otherEnableFields.get(i)));
			if (c instanceof FBaseTableColumn)
				((FBaseTableColumn) c).setEditable(true);
			else if (c instanceof AbstractDataField)
				((AbstractDataField) c).setEditable(true);
		}
	}

	/** The bill type (with its account system) of this bill type code. */
	public static FBillTypeDTO getCoaInfo(String billTypeCode) {
		return ServiceFactory.getBillTypeServices().getBillTypeByCode(billTypeCode);
	}

	/** The SQL condition that limits rows to one element value: " and alias.<ele_code>_id = '<chr_id>'". */
	public static String getCondition(FElementDTO element, String alias) {
		String prefix = alias == null || alias.trim().length() == 0 ? "" : alias.trim() + ".";
		return " and " + prefix + element.getEle_code().toLowerCase() + "_id = '"
				+ element.getChr_id().replace("'", "''") + "'";
	}
}
