package com.milatec.pf.util.dao.springdao;

import java.math.BigDecimal;

/**
 * Part of the platform's database stand-in: Java functions for the Oracle functions the
 * project's SQL calls and H2 does not have, declared as aliases in db/00-platform.sql.
 */
public class OracleFunctions {

	/** TO_NUMBER(text): null for null or blank text; other text that is no number fails. */
	public static BigDecimal toNumber(String text) {
		if (text == null || text.trim().length() == 0)
			return null;
		return new BigDecimal(text.trim());
	}

	/** EMPTY_BLOB(): an empty binary value. */
	public static byte[] emptyBlob() {
		return new byte[0];
	}
}
