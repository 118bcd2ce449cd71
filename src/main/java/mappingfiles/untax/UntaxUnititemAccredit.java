package mappingfiles.untax;

import java.io.Serializable;

/**
 * Serializable record tying a MAIN_ID to a UNIT_ID at a position. No serialVersionUID is declared,
 * so changing the fields breaks reading of instances serialized earlier.
 */
public class UntaxUnititemAccredit implements Serializable {
	private String CHR_ID;
	private String MAIN_ID;
	private String UNIT_ID;
	private long ORDER_NUM;
	private String LAST_VER;

	public UntaxUnititemAccredit() {

	}

	/**
	 * Sets every field. The no-argument constructor instead leaves the strings null and ORDER_NUM
	 * 0.
	 */
	public UntaxUnititemAccredit(
			String CHR_ID, String MAIN_ID, String UNIT_ID, long ORDER_NUM, String LAST_VER) {
		this.CHR_ID = CHR_ID;
		this.MAIN_ID = MAIN_ID;
		this.UNIT_ID = UNIT_ID;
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
	 * @return the uNIT_ID
	 */
	public String getUNIT_ID() {
		return UNIT_ID;
	}

	/**
	 * @param uNIT_ID
	 *            the uNIT_ID to set
	 */
	public void setUNIT_ID(String uNIT_ID) {
		UNIT_ID = uNIT_ID;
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
	 * @param LAST_VER
	 *            the LAST_VER to set
	 */
	public void setLAST_VER(String LAST_VER) {
		this.LAST_VER = LAST_VER;
	}

}
