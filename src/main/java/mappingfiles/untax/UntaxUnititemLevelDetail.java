package mappingfiles.untax;

import java.io.Serializable;

/**
 * Rows point to their owner through PARENT_ID, not the MAIN_ID used by the sibling classes. VALUE
 * is held as a String with no numeric or format check.
 */
public class UntaxUnititemLevelDetail implements Serializable {
	private String CHR_ID;
	private String PARENT_ID;
	private String TD_ALLOT_ID;
	private long ORDER_NUM;
	private String VALUE;
	private String LAST_VER;

	public UntaxUnititemLevelDetail() {

	}

	/**
	 * Sets every field. Built with the no-argument constructor, ORDER_NUM stays 0, so an unset
	 * position sorts together with an explicit 0.
	 */
	public UntaxUnititemLevelDetail(
			String CHR_ID, String PARENT_ID, String TD_ALLOT_ID, long ORDER_NUM, String VALUE, String LAST_VER) {
		this.CHR_ID = CHR_ID;
		this.PARENT_ID = PARENT_ID;
		this.TD_ALLOT_ID = TD_ALLOT_ID;
		this.ORDER_NUM = ORDER_NUM;
		this.VALUE = VALUE;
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
	 * @return the pARENT_ID
	 */
	public String getPARENT_ID() {
		return PARENT_ID;
	}

	/**
	 * @param pARENT_ID
	 *            the pARENT_ID to set
	 */
	public void setPARENT_ID(String pARENT_ID) {
		PARENT_ID = pARENT_ID;
	}

	/**
	 * @return the tD_ALLOT_ID
	 */
	public String getTD_ALLOT_ID() {
		return TD_ALLOT_ID;
	}

	/**
	 * @param tD_ALLOT_ID
	 *            the tD_ALLOT_ID to set
	 */
	public void setTD_ALLOT_ID(String tD_ALLOT_ID) {
		TD_ALLOT_ID = tD_ALLOT_ID;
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
	 * @return the vALUE
	 */
	public String getVALUE() {
		return VALUE;
	}

	/**
	 * @param vALUE
	 *            the vALUE to set
	 */
	public void setVALUE(String vALUE) {
		VALUE = vALUE;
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
