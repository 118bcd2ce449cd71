package com.milatec.pf.gl.core;

import java.util.List;
import java.util.Map;

import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;

/**
 * Part of the GL stand-in: the id of a combination of element values (table gl_combination),
 * made the first time the combination is asked for. ccid and rcid are such ids.
 */
public class Combinations {

	/** The elements a combination takes when its chart of accounts names none. */
	public static final String[] DEFAULT_ELEMENTS = { "EN", "MK", "IN_BIS" };

	/** The id of the values of the elements (values keyed ele_code_id, case ignored). */
	public static synchronized String idOf(GeneralDAO dao, String kind, String coaId, Map values, String[] elements) {
		String coa = coaId == null ? "" : coaId;
		StringBuffer key = new StringBuffer("COA=").append(coa).append(';');
		for (int i = 0; i < elements.length; i++) {
			Object v = value(values, elements[i].toLowerCase() + "_id");
			key.append(elements[i].toUpperCase()).append('=').append(v == null ? "" : v.toString().trim()).append(';');
		}
		List rows = dao.findBySql("select comb_id from gl_combination where kind = ? and elements = ?",
				new Object[] { kind, key.toString() });
		if (!rows.isEmpty())
			return (String) ((XMLData) rows.get(0)).get("comb_id");
		String id = UUIDRandom.generate();
		dao.executeBySql("insert into gl_combination (comb_id, kind, coa_id, elements) values (?, ?, ?, ?)",
				new Object[] { id, kind, coaId, key.toString() });
		return id;
	}

	private static Object value(Map values, String key) {
		for (java.util.Iterator it = values.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			if (key.equalsIgnoreCase(String.valueOf(e.getKey())))
				return e.getValue();
		}
		return null;
	}
}
