package com.milatec.pf.gl.core.daosupport;

import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Stand-in for the platform's JDBC helper: closes statements and result sets, null or not.
 */
public class DbUtil {

	public static void closeStatement(Statement st) {
		try {
			if (st != null)
				st.close();
		} catch (Exception e) {
			// already closed
		}
	}

	public static void closeResultSet(ResultSet rs) {
		try {
			if (rs != null)
				rs.close();
		} catch (Exception e) {
			// already closed
		}
	}
}
