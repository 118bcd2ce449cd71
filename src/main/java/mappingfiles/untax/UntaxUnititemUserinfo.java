package mappingfiles.untax;

import java.io.Serializable;

/**
 * ZS_ADDRESS and REMARK are set only by the six-argument constructor or their setters. Every other
 * field is reachable from both constructors.
 */
public class UntaxUnititemUserinfo implements Serializable {
	private String CHR_ID;
	private String MAIN_ID;
	private String USER_ID;
	private long ORDER_NUM;
	private String ZS_ADDRESS;
	private String REMARK;

	public UntaxUnititemUserinfo() {

	}

	/**
	 * Leaves ZS_ADDRESS and REMARK null, so readers of those two must handle null.
	 */
	public UntaxUnititemUserinfo(
			String CHR_ID, String MAIN_ID, String USER_ID, long ORDER_NUM) {
		this.CHR_ID = CHR_ID;
		this.MAIN_ID = MAIN_ID;
		this.USER_ID = USER_ID;
		this.ORDER_NUM = ORDER_NUM;
	}

	/**
	 * Sets all six fields in declaration order. The three leading IDs are all Strings, so swapped
	 * arguments compile unnoticed.
	 */
	public UntaxUnititemUserinfo(
			String CHR_ID, String MAIN_ID, String USER_ID, long ORDER_NUM, String ZS_ADDRESS, String REMARK) {
		this.CHR_ID = CHR_ID;
		this.MAIN_ID = MAIN_ID;
		this.USER_ID = USER_ID;
		this.ORDER_NUM = ORDER_NUM;
		this.ZS_ADDRESS = ZS_ADDRESS;
		this.REMARK = REMARK;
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
	 * @return the uSER_ID
	 */
	public String getUSER_ID() {
		return USER_ID;
	}

	/**
	 * @param uSER_ID
	 *            the uSER_ID to set
	 */
	public void setUSER_ID(String uSER_ID) {
		USER_ID = uSER_ID;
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
	 * @return the zS_ADDRESS
	 */
	public String getZS_ADDRESS() {
		return ZS_ADDRESS;
	}

	/**
	 * @param zS_ADDRESS
	 *            the zS_ADDRESS to set
	 */
	public void setZS_ADDRESS(String zS_ADDRESS) {
		ZS_ADDRESS = zS_ADDRESS;
	}

	/**
	 * @return the rEMARK
	 */
	public String getREMARK() {
		return REMARK;
	}

	/**
	 * @param rEMARK
	 *            the rEMARK to set
	 */
	public void setREMARK(String rEMARK) {
		REMARK = rEMARK;
	}
}
