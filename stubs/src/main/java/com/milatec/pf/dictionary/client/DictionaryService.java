package com.milatec.pf.dictionary.client;

import com.milatec.pf.dictionary.interfaces.IDictionary;
import com.milatec.pf.util.FPaginationDTO;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;
import com.milatec.pf.util.sessionmanager.UserInfoContext;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the platform's dictionary service (bean "sys.dictionaryService") and the element
 * lookup of its assist controls. An element source is a full SELECT (run as it is), an element
 * code registered in sys_element (ele_code -> ele_source table), a table name, or a code whose
 * table is ele_<code>. Element tables follow the convention chr_id, chr_code, chr_name, parent_id.
 * Per-role element rights are not rebuilt: every user may see every value.
 */
public class DictionaryService implements IDictionary {

	/** Element source to its table, as found once. */
	private static final Map TABLES = new java.util.HashMap();

	public List findEleValues(String eleCode, FPaginationDTO page, String[] fieldNames, boolean isNeedRight,
			String coaId, Map ctrlElementValues, String sqlCondition) {
		String fields = "*";
		if (fieldNames != null && fieldNames.length > 0) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < fieldNames.length; i++)
				sb.append(i == 0 ? "" : ",").append(fieldNames[i]);
			fields = sb.toString();
		}
		return query(eleCode, fields, sqlCondition);
	}

	public String getSqlElemRight(String userId, String roleId, String eleCode, String tableAlias) {
		return "";
	}

	/**
	 * Inserts the row into the element's table: the keys that are columns of the table, with the
	 * signed-in user, the date, the set year, the region and is_deleted=0 where the table has such
	 * a column and the row has no value for it.
	 */
	public Map insertValue(String eleCode, XMLData data) {
		String table = plainTable(eleCode);
		Set columns = new HashSet();
		List rows = new GeneralDAO().findBySql(
				"select lower(column_name) name from information_schema.columns where upper(table_name)=?",
				new Object[] { table.toUpperCase() });
		for (int i = 0; i < rows.size(); i++)
			columns.add(((Map) rows.get(i)).get("name"));
		XMLData row = new XMLData();
		for (Iterator it = data.keySet().iterator(); it.hasNext();) {
			Object key = it.next();
			if (columns.contains(String.valueOf(key).toLowerCase()))
				row.put(String.valueOf(key).toLowerCase(), data.get(key));
		}
		UserInfoContext user = SessionUtil.getUserInfoContext();
		String[][] defaults = { { "create_user", user.getUserID() },
				{ "create_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) },
				{ "set_year", user.getSetYear() }, { "rg_code", user.getCurrRegion() }, { "is_deleted", "0" } };
		for (int i = 0; i < defaults.length; i++)
			if (columns.contains(defaults[i][0]) && row.get(defaults[i][0]) == null)
				row.put(defaults[i][0], defaults[i][1]);
		StringBuffer names = new StringBuffer();
		StringBuffer marks = new StringBuffer();
		List values = new ArrayList();
		for (Iterator it = row.keySet().iterator(); it.hasNext();) {
			Object key = it.next();
			names.append(names.length() == 0 ? "" : ",").append(key);
			marks.append(marks.length() == 0 ? "?" : ",?");
			values.add(row.get(key));
		}
		new GeneralDAO().executeBySql("insert into " + table + " (" + names + ") values (" + marks + ")",
				values.toArray());
		return row;
	}

	public boolean deleteEleValue(String eleCode, String chrId) {
		return new GeneralDAO().executeBySql("delete from " + plainTable(eleCode) + " where chr_id=?",
				new Object[] { chrId }) > 0;
	}

	private static String plainTable(String eleCode) {
		String table = tableOf(eleCode);
		if (table == null || !table.matches("[A-Za-z0-9_]+"))
			throw new IllegalArgumentException("element " + eleCode + " has no table");
		return table;
	}

	/** The table (or the SELECT) that holds the values of an element source. */
	public static String tableOf(String source) {
		if (source == null || source.trim().length() == 0)
			return null;
		String s = source.trim();
		if (s.toLowerCase().startsWith("select"))
			return s;
		synchronized (TABLES) {
			if (!TABLES.containsKey(s.toUpperCase()))
				TABLES.put(s.toUpperCase(), findTable(s));
			return (String) TABLES.get(s.toUpperCase());
		}
	}

	private static String findTable(String s) {
		if (!s.matches("[A-Za-z0-9_.]+"))
			throw new IllegalArgumentException("not an element source: " + s);
		GeneralDAO dao = new GeneralDAO();
		if (exists(dao, "SYS_ELEMENT")) {
			List rows = dao.findBySql("select ele_source from sys_element where upper(ele_code)=?",
					new Object[] { s.toUpperCase() });
			for (int i = 0; i < rows.size(); i++) {
				Object table = ((Map) rows.get(i)).get("ele_source");
				if (table != null && exists(dao, table.toString()))
					return table.toString();
			}
		}
		if (exists(dao, s))
			return s;
		if (exists(dao, "ELE_" + s))
			return "ele_" + s;
		return s;
	}

	private static boolean exists(GeneralDAO dao, String table) {
		List rows = dao.findBySql("select count(*) cnt from information_schema.tables where upper(table_name)=?",
				new Object[] { table.toUpperCase() });
		return !rows.isEmpty() && Integer.parseInt(String.valueOf(((Map) rows.get(0)).get("cnt"))) > 0;
	}

	/**
	 * The rows of an element source with the given condition (SQL appended after "where 1=1"),
	 * ordered by chr_code unless the condition orders them.
	 */
	public static List query(String source, String fields, String condition) {
		String table = tableOf(source);
		if (table == null)
			return new ArrayList();
		String cond = condition == null ? "" : condition;
		String sql;
		if (table.toLowerCase().startsWith("select"))
			sql = cond.trim().length() == 0 ? table : "select " + fields + " from (" + table + ") t where 1=1 " + cond;
		else
			sql = "select " + fields + " from " + table + " where 1=1 " + cond;
		List rows = new ArrayList(new GeneralDAO().findBySql(sql));
		if (cond.toLowerCase().indexOf("order by") < 0) {
			Collections.sort(rows, new Comparator() {
				public int compare(Object a, Object b) {
					return String.valueOf(((Map) a).get("chr_code")).compareTo(String.valueOf(((Map) b).get("chr_code")));
				}
			});
		}
		return rows;
	}

	/** The text shown for a record: its code and name. */
	public static String displayText(Map record) {
		if (record == null)
			return "";
		Object code = record.get("chr_code");
		Object name = record.get("chr_name");
		return ((code == null ? "" : code.toString()) + " " + (name == null ? "" : name.toString())).trim();
	}

	/** The record with this chr_id, else the one with this code, name or shown text. */
	public static XMLData find(List rows, Object value) {
		if (value == null || rows == null)
			return null;
		String v = value.toString().trim();
		if (v.length() == 0)
			return null;
		String[] keys = { "chr_id", "chr_code", "chr_name" };
		for (int k = 0; k < keys.length; k++)
			for (int i = 0; i < rows.size(); i++) {
				Map row = (Map) rows.get(i);
				if (row.get(keys[k]) != null && v.equals(row.get(keys[k]).toString()))
					return (XMLData) row;
			}
		for (int i = 0; i < rows.size(); i++)
			if (v.equals(displayText((Map) rows.get(i))))
				return (XMLData) rows.get(i);
		return null;
	}
}
