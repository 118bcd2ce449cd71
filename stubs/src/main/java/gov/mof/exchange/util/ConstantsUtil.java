package gov.mof.exchange.util;

/**
 * Stand-in for the data exchange client's constants: the keys of a field description (one Map per
 * column of an exchanged table).
 */
public class ConstantsUtil {

	/** column name */
	public static final String ATT_FIELD_NAME = "field_name";

	/** "1" when the column is part of the primary key */
	public static final String ATT_IS_PK = "is_pk";

	/** column type as exchanged (VARCHAR2 when absent) */
	public static final String ATT_EXCHANGE_TYPE = "exchange_type";
}
