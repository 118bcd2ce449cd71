package com.milatec.pf.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the platform's XMLData: a map of one record or one XML element, whose values are
 * Strings, nested XMLData (child elements) or Lists of them (repeated elements, record lists).
 */
public class XMLData extends HashMap {

	public Object getSubObject(String key) {
		return get(key);
	}

	/**
	 * The records held here: the list under "row", else the first list value, else the nested
	 * XMLData values; an empty list when there are none.
	 */
	public List getRecordList() {
		Object row = get("row");
		if (row instanceof List)
			return (List) row;
		if (row instanceof Map)
			return new ArrayList(Collections.singletonList(row));
		List maps = new ArrayList();
		for (Iterator it = values().iterator(); it.hasNext();) {
			Object v = it.next();
			if (v instanceof List)
				return (List) v;
			if (v instanceof Map)
				maps.add(v);
		}
		return maps;
	}

	/** This map as an XML document with the given root element. */
	public String asXML(String rootName) {
		return ParseXML.convertObjToXml(this, rootName);
	}
}
