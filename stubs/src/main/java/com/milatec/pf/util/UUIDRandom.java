package com.milatec.pf.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.UUID;

import com.milatec.pf.util.dao.springdao.Database;

/**
 * Stand-in for the platform's id generator: a random GUID of 38 characters ({...}), or the next
 * value of a database sequence.
 */
public class UUIDRandom {

	public static String generate() {
		return "{" + UUID.randomUUID().toString().toUpperCase() + "}";
	}

	public static String generateNumberBySeq(String sequence) throws Exception {
		Connection conn = Database.get().getConnection();
		try {
			Statement st = conn.createStatement();
			ResultSet rs = st.executeQuery("select " + sequence + ".nextval from dual");
			rs.next();
			String v = rs.getString(1);
			st.close();
			return v;
		} finally {
			conn.close();
		}
	}
}
