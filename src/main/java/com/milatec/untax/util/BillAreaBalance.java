package com.milatec.untax.util;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.h2.tools.SimpleResultSet;

/**
 * The database function untax_billinterface_new.untax_BillAreaBalance(preTable, currTable,
 * preWhere, nextWhere) that BillCalcAreaView reads with table(...): the rows of preTable (a table
 * and its alias, e.g. 'untax_0_billputsale_list a') that preWhere selects, each cut down to the
 * parts of its bill range that no row of currTable of the same bill name (and nextWhere) covers.
 * A row keeps its other columns; bgn_bill_no and end_bill_no come back as numbers. The db script
 * declares it as a Java function alias.
 */
public class BillAreaBalance {

	private BillAreaBalance() {
	}

	public static ResultSet untaxBillAreaBalance(Connection conn, String preTable, String currTable,
			String preWhere, String nextWhere) throws SQLException {
		SimpleResultSet out = new SimpleResultSet();
		Statement st = conn.createStatement();
		try {
			ResultSet rs = st.executeQuery("select * from " + preTable + " where 1=1 " + nvl(preWhere));
			ResultSetMetaData md = rs.getMetaData();
			int n = md.getColumnCount();
			int bgnCol = -1, endCol = -1, typeCol = -1;
			for (int i = 1; i <= n; i++) {
				String name = md.getColumnLabel(i).toLowerCase();
				if (name.equals("bgn_bill_no"))
					bgnCol = i;
				else if (name.equals("end_bill_no"))
					endCol = i;
				else if (name.equals("untax_billname_id"))
					typeCol = i;
				if (i == bgnCol || i == endCol)
					out.addColumn(name.toUpperCase(), Types.NUMERIC, 30, 0);
				else
					out.addColumn(name.toUpperCase(), Types.VARCHAR, 4000, 0);
			}
			if (conn.getMetaData().getURL().startsWith("jdbc:columnlist:"))
				return out;
			String usedSql = "select bgn_bill_no, end_bill_no from " + currTable + " where untax_billname_id = ?"
					+ (hasColumn(conn, currTable, "is_deleted") ? " and nvl(is_deleted, 0) = 0" : "") + " " + nvl(nextWhere);
			PreparedStatement used = conn.prepareStatement(usedSql);
			try {
				while (rs.next()) {
					List parts = new ArrayList();
					parts.add(new BigInteger[] { number(rs.getString(bgnCol)), number(rs.getString(endCol)) });
					used.setString(1, rs.getString(typeCol));
					ResultSet u = used.executeQuery();
					while (u.next())
						parts = cut(parts, number(u.getString(1)), number(u.getString(2)));
					u.close();
					for (int p = 0; p < parts.size(); p++) {
						BigInteger[] range = (BigInteger[]) parts.get(p);
						Object[] row = new Object[n];
						for (int i = 1; i <= n; i++)
							row[i - 1] = i == bgnCol ? new java.math.BigDecimal(range[0])
									: i == endCol ? new java.math.BigDecimal(range[1]) : rs.getString(i);
						out.addRow(row);
					}
				}
			} finally {
				used.close();
			}
			return out;
		} finally {
			st.close();
		}
	}

	/** The ranges less [bgn, end]. */
	private static List cut(List ranges, BigInteger bgn, BigInteger end) {
		List left = new ArrayList();
		for (int i = 0; i < ranges.size(); i++) {
			BigInteger[] r = (BigInteger[]) ranges.get(i);
			if (end.compareTo(r[0]) < 0 || bgn.compareTo(r[1]) > 0) {
				left.add(r);
				continue;
			}
			if (bgn.compareTo(r[0]) > 0)
				left.add(new BigInteger[] { r[0], bgn.subtract(BigInteger.ONE) });
			if (end.compareTo(r[1]) < 0)
				left.add(new BigInteger[] { end.add(BigInteger.ONE), r[1] });
		}
		return left;
	}

	private static boolean hasColumn(Connection conn, String table, String column) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(
				"select count(*) from information_schema.columns where upper(table_name) = ? and upper(column_name) = ?");
		try {
			ps.setString(1, table.trim().toUpperCase());
			ps.setString(2, column.toUpperCase());
			ResultSet rs = ps.executeQuery();
			return rs.next() && rs.getInt(1) > 0;
		} finally {
			ps.close();
		}
	}

	private static BigInteger number(String s) {
		return new BigInteger(s == null || s.trim().length() == 0 ? "0" : s.trim());
	}

	private static String nvl(String s) {
		return s == null ? "" : s;
	}
}
