/*
 * Holds a JDOM document parsed from a file, stream or string, with external general and parameter
 * entities disabled, and keeps its root for getRoot and getRootChildren. Static helpers read typed
 * child text from elements and build XML fragments as strings, which UnTaxXMLUtil uses for header
 * elements and attribute elements.
 */
package com.milatec.untax.util;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class XMLUtil {

	private Document document;

	private Element root;

	public XMLUtil(File file) throws Exception {
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		document =builder.build(file);
		root = document.getRootElement();

	}
	public XMLUtil(InputStream file) throws Exception {
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		document =builder.build(file);
		root = document.getRootElement();

	}

	public XMLUtil(String s) throws Exception {
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		document = builder.build(new StringReader(s));
		root = document.getRootElement();
	}

	public Element getRoot() {
		return root;
	}

	public List getRootChildren(String name) {
		return root.getChildren(name);
	}


	public static String getText(Object o,String name) {
		Element e = (Element) o;
		// getChildText yields null for a missing child, so trim then throws NullPointerException.
		return e.getChildText(name).trim();
	}

	public static double getDouble(Object o,String name) {
		Element e = (Element) o;
		return Double.parseDouble(e.getChildText(name));
	}

	public static int getInt(Object o,String name) {
		Element e = (Element) o;
		// Integer.parseInt rejects surrounding whitespace, so " 12 " throws NumberFormatException,
		// whereas Double.parseDouble above accepts it.
		return Integer.parseInt(e.getChildText(name));
	}

	public static long getLong(Object o,String name) {
		Element e = (Element) o;
		return Long.parseLong(e.getChildText(name));
	}

	public static List getChildren(Object o, String name) {
		Element e = (Element) o;
		return e.getChildren(name);
	}

	/**
	 * The value is inserted unescaped after a newline, so it can carry nested elements: id "a"
	 * with "<b>1</b>" gives "<a>\n<b>1</b></a>".
	 */
	public static String buildbyline(String id, String value) {
		StringBuffer sb = new StringBuffer();
		sb.append("<").append(id).append(">");
		if (value == null)
			sb.append("");
		else
			sb.append("\n").append(value);
		sb.append("</").append(id).append(">");
		return sb.toString();
	}
	
	/**
	 * Markup characters are replaced instead of escaped, "<" by "(", ">" by ")" and "&" by "|", so
	 * "a<b&c" becomes "a(b|c"; a null value yields an empty element.
	 */
	public static String build(String id, String value) {
		StringBuffer sb = new StringBuffer();
		sb.append("<").append(id).append(">");
		if (value == null)
			sb.append("");
		else
			sb
					.append(StringUtil
							.replace(StringUtil
									.replace(
											StringUtil
													.replace(value, "<","("),
											">", ")"), "&","|"));
		sb.append("</").append(id).append(">");
		return sb.toString();
	}

	public static String build(String id, String value, String description) {
		StringBuffer sb = new StringBuffer();
		// A null value throws NullPointerException, and the literal "null" in any case becomes
		// empty; unlike the two-argument build, the value is not altered further.
		value = value.equalsIgnoreCase("null") ? "" : value;
		sb.append("<attribute name=")
				.append("\"" + id.toUpperCase() + "\" ")
				.append("description=").append("\"" + description + "\">")
				.append(value).append("</attribute>").append("\n");
		return sb.toString();
	}

}
