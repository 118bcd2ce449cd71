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

	/** NEWID (SqlBridge adds the parentheses): a new id, as UUIDRandom makes them. */
	public static String newId() {
		return com.milatec.pf.util.UUIDRandom.generate();
	}

	/**
	 * PATINDEX(pattern, text) of the offline client's database: the 1-based place where the LIKE
	 * pattern (% and _) matches in text, 0 when it does not; without a leading % the match must
	 * start at the first character.
	 */
	public static int patindex(String pattern, String text) {
		if (pattern == null || text == null)
			return 0;
		boolean anywhere = pattern.startsWith("%");
		String body = anywhere ? pattern.substring(1) : pattern;
		StringBuffer regex = new StringBuffer();
		for (int i = 0; i < body.length(); i++) {
			char c = body.charAt(i);
			regex.append(c == '%' ? ".*" : c == '_' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
		}
		java.util.regex.Pattern re = java.util.regex.Pattern.compile(regex.toString(), java.util.regex.Pattern.DOTALL);
		for (int i = 0; i <= (anywhere ? text.length() : 0); i++)
			if (re.matcher(text.substring(i)).matches())
				return i + 1;
		return 0;
	}

	/** EMPTY_BLOB(): an empty binary value. */
	public static byte[] emptyBlob() {
		return new byte[0];
	}
}
