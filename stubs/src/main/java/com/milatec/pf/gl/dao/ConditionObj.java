package com.milatec.pf.gl.dao;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's query condition of the GL services: conditions on the fields of a
 * record (values as parameters), SQL conditions, and the order.
 */
public class ConditionObj {

	private StringBuffer where = new StringBuffer();
	private List params = new ArrayList();
	private List orders = new ArrayList();

	/**
	 * logic field op values: op is in, not in, like or not like; values are codes joined by
	 * commas (a like matches codes starting with each).
	 */
	public void add(String logic, String field, String op, String values) {
		String[] v = values.split(",");
		boolean like = op.trim().toLowerCase().endsWith("like");
		boolean not = op.trim().toLowerCase().startsWith("not");
		StringBuffer c = new StringBuffer();
		for (int i = 0; i < v.length; i++) {
			if (v[i].trim().length() == 0)
				continue;
			if (like)
				c.append(c.length() == 0 ? "" : not ? " and " : " or ").append(field).append(' ').append(op).append(" ?");
			else
				c.append(c.length() == 0 ? field + " " + op + " (?" : ", ?");
			params.add(like ? v[i].trim() + "%" : v[i].trim());
		}
		if (c.length() == 0)
			return;
		where.append(' ').append(logic).append(" (").append(c).append(like ? ")" : "))");
	}

	/** logic (sql): a condition in SQL (about field). */
	public void addSqlCondition(String logic, String field, String sql) {
		where.append(' ').append(logic).append(" (").append(sql).append(')');
	}

	/** Adds SQL that starts with its own logic (" and ..."). */
	public void addSqlCondition(String sql) {
		where.append(' ').append(sql);
	}

	public void addOrder(boolean ascending, String field) {
		orders.add(field + (ascending ? " asc" : " desc"));
	}

	/** The conditions, each starting with its logic (" and ..."), for a query after "where 1=1". */
	public String getWhere() {
		return where.toString();
	}

	public List getParams() {
		return params;
	}

	/** " order by ..." or "". */
	public String getOrderBy() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < orders.size(); i++)
			sb.append(i == 0 ? " order by " : ", ").append(orders.get(i));
		return sb.toString();
	}
}
