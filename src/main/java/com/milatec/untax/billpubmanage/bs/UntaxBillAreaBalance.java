package com.milatec.untax.billpubmanage.bs;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The database function untax_BillAreaBalance(bgn, end, currTable, billtypeId, currWhere) that
 * BS_BillPubManage_BO.getBillFlowBalance calls: the parts of the bill range bgn..end that no row
 * of currTable of the same bill name (and currWhere) covers, as "bgn,end|bgn,end" (numbers without
 * their leading zeros), "" when nothing is left. The db script declares it as a function alias.
 */
public class UntaxBillAreaBalance {

	private UntaxBillAreaBalance() {
	}

	public static String balance(Connection conn, String bgn, String end, String currTable, String billtypeId,
			String currWhere) throws SQLException {
		List parts = new ArrayList();
		parts.add(new BigInteger[] { number(bgn), number(end) });
		ResultSet cols = conn.getMetaData().getColumns(null, null, currTable.trim().toUpperCase(), "BILLTYPE_ID");
		String column = cols.next() ? "billtype_id" : "untax_billname_id";
		cols.close();
		PreparedStatement ps = conn.prepareStatement("select bgn_bill_no, end_bill_no from " + currTable + " where "
				+ column + " = ? " + (currWhere == null ? "" : currWhere));
		try {
			ps.setString(1, billtypeId);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				BigInteger usedBgn = number(rs.getString(1)), usedEnd = number(rs.getString(2));
				List left = new ArrayList();
				for (int i = 0; i < parts.size(); i++) {
					BigInteger[] r = (BigInteger[]) parts.get(i);
					if (usedEnd.compareTo(r[0]) < 0 || usedBgn.compareTo(r[1]) > 0) {
						left.add(r);
						continue;
					}
					if (usedBgn.compareTo(r[0]) > 0)
						left.add(new BigInteger[] { r[0], usedBgn.subtract(BigInteger.ONE) });
					if (usedEnd.compareTo(r[1]) < 0)
						left.add(new BigInteger[] { usedEnd.add(BigInteger.ONE), r[1] });
				}
				parts = left;
			}
			rs.close();
		} finally {
			ps.close();
		}
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < parts.size(); i++) {
			BigInteger[] r = (BigInteger[]) parts.get(i);
			out.append(i == 0 ? "" : "|").append(r[0]).append(',').append(r[1]);
		}
		return out.toString();
	}

	private static BigInteger number(String s) {
		return new BigInteger(s == null || s.trim().length() == 0 ? "0" : s.trim());
	}
}
