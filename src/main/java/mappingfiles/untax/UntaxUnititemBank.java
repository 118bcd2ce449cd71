package mappingfiles.untax;

import java.io.Serializable;

/**
 * Unlike the sibling classes, ORDER_NUM here is a String, so sorting on it compares text: "10"
 * sorts before "9". Making it a long changes the constructor and accessor signatures. No
 * serialVersionUID is declared, so field changes also break previously serialized instances.
 */
public class UntaxUnititemBank implements Serializable {
	private String CHR_ID;
	private String ACCOUNT;
	private String ACCOUNT_NAME;
	private String MAIN_ID;
	private String BANK_ID;
	private String ORDER_NUM;
	private String ACCOUNT_ID;
	private String LAST_VER;

	public UntaxUnititemBank() {

	}

	/**
	 * Leaves ACCOUNT, ACCOUNT_NAME, BANK_ID and LAST_VER null.
	 */
	public UntaxUnititemBank(
			String CHR_ID, String MAIN_ID, String ACCOUNT_ID, String ORDER_NUM) {
		this.CHR_ID = CHR_ID;
		this.MAIN_ID = MAIN_ID;
		this.ACCOUNT_ID = ACCOUNT_ID;
		this.ORDER_NUM = ORDER_NUM;
	}

	/**
	 * The parameter order differs from the field order: ACCOUNT_ID comes before ORDER_NUM here.
	 * Both are Strings, so swapped arguments compile and are stored silently in the wrong fields.
	 */
	public UntaxUnititemBank(
			String CHR_ID, String ACCOUNT, String ACCOUNT_NAME,
			String MAIN_ID, String BANK_ID,String ACCOUNT_ID, String ORDER_NUM, String LAST_VER) {
		this.CHR_ID = CHR_ID;
		this.ACCOUNT = ACCOUNT;
		this.ACCOUNT_NAME = ACCOUNT_NAME;
		this.MAIN_ID = MAIN_ID;
		this.BANK_ID = BANK_ID;
		this.ORDER_NUM = ORDER_NUM;
		this.ACCOUNT_ID = ACCOUNT_ID;
		this.LAST_VER = LAST_VER;
	}

	/**
	 * @return the cHR_ID
	 */
	public String getCHR_ID() {
		return CHR_ID;
	}

	/**
	 * @param cHR_ID
	 *            the cHR_ID to set
	 */
	public void setCHR_ID(String cHR_ID) {
		CHR_ID = cHR_ID;
	}

	/**
	 * @return the aCCOUNT
	 */
	public String getACCOUNT() {
		return ACCOUNT;
	}

	/**
	 * @param aCCOUNT
	 *            the aCCOUNT to set
	 */
	public void setACCOUNT(String aCCOUNT) {
		ACCOUNT = aCCOUNT;
	}

	/**
	 * @return the aCCOUNT_NAME
	 */
	public String getACCOUNT_NAME() {
		return ACCOUNT_NAME;
	}

	/**
	 * @param aCCOUNT_NAME
	 *            the aCCOUNT_NAME to set
	 */
	public void setACCOUNT_NAME(String aCCOUNT_NAME) {
		ACCOUNT_NAME = aCCOUNT_NAME;
	}

	/**
	 * @return the mAIN_ID
	 */
	public String getMAIN_ID() {
		return MAIN_ID;
	}

	/**
	 * @param mAIN_ID
	 *            the mAIN_ID to set
	 */
	public void setMAIN_ID(String mAIN_ID) {
		MAIN_ID = mAIN_ID;
	}

	/**
	 * @return the bANK_ID
	 */
	public String getBANK_ID() {
		return BANK_ID;
	}

	/**
	 * @param bANK_ID
	 *            the bANK_ID to set
	 */
	public void setBANK_ID(String bANK_ID) {
		BANK_ID = bANK_ID;
	}

	/**
	 * @return the oRDER_NUM
	 */
	public String getORDER_NUM() {
		return ORDER_NUM;
	}

	/**
	 * @param oRDER_NUM
	 *            the oRDER_NUM to set
	 */
	public void setORDER_NUM(String oRDER_NUM) {
		ORDER_NUM = oRDER_NUM;
	}

	/**
	 * @return the aCCOUNT_ID
	 */
	public String getACCOUNT_ID() {
		return ACCOUNT_ID;
	}

	/**
	 * @param ACCOUNT_ID
	 *            the ACCOUNT_ID to set
	 */
	public void setACCOUNT_ID(String ACCOUNT_ID) {
		this.ACCOUNT_ID = ACCOUNT_ID;
	}

	/**
	 * @return the LAST_VER
	 */
	public String getLAST_VER() {
		return LAST_VER;
	}

	/**
	 * @param LAST_VER
	 *            the LAST_VER to set
	 */
	public void setLAST_VER(String LAST_VER) {
		this.LAST_VER = LAST_VER;
	}
}
