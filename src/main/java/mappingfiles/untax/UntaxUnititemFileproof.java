package mappingfiles.untax;

import java.io.Serializable;

/**
 * Unlike the other item link classes, this one carries no LAST_VER field. Its ORDER_NUM reads 0
 * when never set.
 */
public class UntaxUnititemFileproof implements Serializable {
	private String CHR_ID;
	private String MAIN_ID;
	private String FILEPROOF_ID;
	private long ORDER_NUM;

	public UntaxUnititemFileproof() {

	}

	/**
	 * Sets every field. The no-argument constructor instead leaves the IDs null and ORDER_NUM 0.
	 */
	public UntaxUnititemFileproof(
			String CHR_ID, String MAIN_ID, String FILEPROOF_ID, long ORDER_NUM) {
		this.CHR_ID = CHR_ID;
		this.MAIN_ID = MAIN_ID;
		this.FILEPROOF_ID = FILEPROOF_ID;
		this.ORDER_NUM = ORDER_NUM;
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
	 * @return the fILEPROOF_ID
	 */
	public String getFILEPROOF_ID() {
		return FILEPROOF_ID;
	}

	/**
	 * @param fILEPROOF_ID
	 *            the fILEPROOF_ID to set
	 */
	public void setFILEPROOF_ID(String fILEPROOF_ID) {
		FILEPROOF_ID = fILEPROOF_ID;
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
}
