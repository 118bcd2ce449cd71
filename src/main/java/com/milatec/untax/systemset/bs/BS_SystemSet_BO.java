/*
 * Reads and writes per-year rows of untax_systemset, each holding a bank connection type and two
 * bank flags, auto send and auto receive. Each method reads set_year from the XMLData and maps the
 * codes 1 through 6 to the years 2007 through 2012, passing other values through unchanged. The
 * three mappings must stay alike, or a row written by one method will not be found by another.
 * modify updates the row for a year, Add replaces it, and getSystemSetList selects it.
 */
package com.milatec.untax.systemset.bs;

import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.service.Log;
import com.milatec.untax.systemset.ibs.IBS_SystemSet;

import java.util.List;

public class BS_SystemSet_BO implements IBS_SystemSet {

	private GeneralDAO dao;

	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	public void modify(XMLData SystemSetData) throws Exception {
		int bankautosend = 0;
		int bankautoreceive = 0;
		getSystemSetList(SystemSetData);
		// Year and connection type have their quotes doubled because they go into SQL literals;
		// the flags need no escaping because only 0 or 1 reaches the SQL.
		String year = SystemSetData.get("set_year").toString().replace("'", "''");
		String type = SystemSetData.get("bank_connecttype").toString().replace("'", "''");

		String bank_autosend = SystemSetData.get("bank_autosend").toString();
		String bank_autoreceive = SystemSetData.get("bank_autoreceive")
				.toString();

		if (year.equals("1")) {
			year = "2007";
		} else if (year.equals("2")) {
			year = "2008";
		} else if (year.equals("3")) {
			year = "2009";
		} else if (year.equals("4")) {
			year = "2010";
		} else if (year.equals("5")) {
			year = "2011";
		} else if (year.equals("6")) {
			year = "2012";
		}
		// Only the exact string "1" sets a flag; any other value, such as "true", stores 0.
		if (bank_autosend.equals("1")) {
			bankautosend = 1;
		}
		if (bank_autoreceive.equals("1")) {
			bankautoreceive = 1;
		}
		String sSql = null;
		try {
			// Changes only an existing row for that year; if no such row exists, nothing is
			// written.
			sSql = " update untax_systemset set bank_connecttype='" + type
					+ "'," + "bank_autosend='" + bankautosend + "',"
					+ "bank_autoreceive='" + bankautoreceive + "'"
					+ "where set_year='" + year + "'";
			Log.debug(sSql);
			dao.executeBySql(sSql);

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql" + sSql);
			throw e;
		}
	}

	public void Add(XMLData SystemSetData) throws Exception {

		int bankautosend = 0;
		int bankautoreceive = 0;
		String year = SystemSetData.get("set_year").toString().replace("'", "''");
		String type = SystemSetData.get("bank_connecttype").toString().replace("'", "''");

		String bank_autosend = SystemSetData.get("bank_autosend").toString();
		String bank_autoreceive = SystemSetData.get("bank_autoreceive")
				.toString();

		if (year.equals("1")) {
			year = "2007";
		} else if (year.equals("2")) {
			year = "2008";
		} else if (year.equals("3")) {
			year = "2009";
		} else if (year.equals("4")) {
			year = "2010";
		} else if (year.equals("5")) {
			year = "2011";
		} else if (year.equals("6")) {
			year = "2012";
		}

		if (bank_autosend.equals("1")) {
			bankautosend = 1;
		}
		if (bank_autoreceive.equals("1")) {
			bankautoreceive = 1;
		}

		String sSql = null;
		try {
			sSql = "select set_year from untax_systemset where set_year='"
					+ year + "'";
			// An existing row for the year is deleted before the insert, so each year keeps a
			// single row.
			List list = dao.findBySql(sSql);
			if (list.size() > 0) {
				sSql = "delete from untax_systemset where set_year='" + year
						+ "'";
				dao.executeBySql(sSql);
				// The insert names no columns; the values go in the order year, type, auto send,
				// auto receive and rely on the table's column order.
				sSql = " insert into untax_systemset values ('" + year + "','"
						+ type + "'," + "'" + bankautosend + "','"
						+ bankautoreceive + "')";
				Log.debug(sSql);
				dao.executeBySql(sSql);
			}

			else {
				sSql = " insert into untax_systemset values ('" + year + "','"
						+ type + "'," + "'" + bankautosend + "','"
						+ bankautoreceive + "')";
				Log.debug(sSql);
				dao.executeBySql(sSql);

			}

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sSql" + sSql);
			throw e;
		}
	}

	public List getSystemSetList(XMLData xmlWhere) throws Exception {
		String sql = null;
		try {

			String year = xmlWhere.get("set_year").toString().replace("'", "''");

			if (year != null) {
				// Code "0" returns null rather than an empty list, so callers must check for null.
				if (year.equals("0")) {
					return null;

				}

				else if (year.equals("1")) {
					year = "2007";

				} else if (year.equals("2")) {
					year = "2008";

				} else if (year.equals("3")) {
					year = "2009";

				} else if (year.equals("4")) {
					year = "2010";

				} else if (year.equals("5")) {
					year = "2011";

				} else if (year.equals("6")) {
					year = "2012";

				}

				sql = "select * from untax_systemset where set_year='" + year
						+ "'";

			}

			return dao.findBySql(sql);
		} catch (Exception e) {
			System.out.println(">>>>>>>>>>>>" + sql);
			e.printStackTrace();
			throw e;
		}

	}

}
