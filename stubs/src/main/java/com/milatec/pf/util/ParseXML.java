/*
 * Turns XML into XMLData and back; attributes and child elements land as keys of the same XMLData,
 * so converting back writes each attribute as a child element and a null value as an empty one.
 */
package com.milatec.pf.util;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Stand-in for the platform's XML conversion: an XML document to XMLData and back. A leaf
 * element becomes its text, an element with children a nested XMLData, and repeated children
 * a List under their tag name.
 */
public class ParseXML {

	public static XMLData convertXmlToObj(String xml) throws Exception {
		SAXReader reader = new SAXReader();
		Document doc = reader.read(new StringReader(xml.trim()));
		return toData(doc.getRootElement());
	}

	public static String convertObjToXml(XMLData data, String rootName) {
		Document doc = DocumentHelper.createDocument();
		fill(doc.addElement(rootName), data);
		return doc.getRootElement().asXML();
	}

	private static XMLData toData(Element e) {
		XMLData data = new XMLData();
		for (Iterator it = e.attributeIterator(); it.hasNext();) {
			org.dom4j.Attribute a = (org.dom4j.Attribute) it.next();
			data.put(a.getName(), a.getValue());
		}
		for (Iterator it = e.elementIterator(); it.hasNext();) {
			Element c = (Element) it.next();
			Object v = c.elements().isEmpty() && c.attributeCount() == 0 ? (Object) c.getText() : toData(c);
			Object old = data.get(c.getName());
			if (old == null) {
				data.put(c.getName(), v);
			} else if (old instanceof List) {
				((List) old).add(v);
			} else {
				List list = new ArrayList();
				list.add(old);
				list.add(v);
				data.put(c.getName(), list);
			}
		}
		return data;
	}

	private static void fill(Element e, Map data) {
		for (Iterator it = data.entrySet().iterator(); it.hasNext();) {
			Map.Entry en = (Map.Entry) it.next();
			add(e, String.valueOf(en.getKey()), en.getValue());
		}
	}

	private static void add(Element parent, String name, Object v) {
		if (v instanceof List) {
			for (Iterator it = ((List) v).iterator(); it.hasNext();)
				add(parent, name, it.next());
		} else if (v instanceof Map) {
			fill(parent.addElement(name), (Map) v);
		} else {
			parent.addElement(name).setText(v == null ? "" : v.toString());
		}
	}
}
