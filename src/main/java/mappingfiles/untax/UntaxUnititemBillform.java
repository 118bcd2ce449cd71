package mappingfiles.untax;

import java.io.Serializable;

/**
 * Serializable link from a MAIN_ID to a BILLTYPE_ID with a long ORDER_NUM. No serialVersionUID is
 * declared, so field changes break instances serialized earlier.
 */
public class UntaxUnititemBillform implements Serializable {
	private String CHR_ID;
	private String MAIN_ID;
	private String BILLTYPE_ID;
	private long ORDER_NUM;
	private String LAST_VER;

	public UntaxUnititemBillform() {

	}

	/**
	 * Sets all five fields without checks, so null IDs are stored as given.
	 */
	public UntaxUnititemBillform(
			String CHR_ID, String MAIN_ID, String BILLTYPE_ID, long ORDER_NUM, String LAST_VER) {
		this.CHR_ID = CHR_ID;
		this.MAIN_ID = MAIN_ID;
		this.BILLTYPE_ID = BILLTYPE_ID;
		this.ORDER_NUM = ORDER_NUM;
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
	 * @return the bILLTYPE_ID
	 */
	public String getBILLTYPE_ID() {
		return BILLTYPE_ID;
	}

	/**
	 * @param BILLTYPE_ID
	 *            the BILLTYPE_ID to set
	 */
	public void setBILLTYPE_ID(String BILLTYPE_ID) {
		this.BILLTYPE_ID = BILLTYPE_ID;
	}

	/**
	 * @return the oRDER_NUM
	 */
	public long getORDER_NUM() {
		return ORDER_NUM;
	}

	/**
	 * @param oRDER_NUM
	 *            the oRDER_NUM to set
	 */
	public void setORDER_NUM(long oRDER_NUM) {
		ORDER_NUM = oRDER_NUM;
	}

	/**
	 * @return the lAST_VER
	 */
	public String getLAST_VER() {
		return LAST_VER;
	}

	/**
	 * @param lAST_VER
	 *            the lAST_VER to set
	 */
	public void setLAST_VER(String lAST_VER) {
		LAST_VER = lAST_VER;
	}
}
