package mappingfiles.untax;

import java.io.Serializable;

/**
 * BG_TIME and ED_TIME are plain strings with no parsing, and nothing checks that BG_TIME precedes
 * ED_TIME.
 */
public class UntaxUnititemLevelDiv implements Serializable {
	private String CHR_ID;
	private String MAIN_ID;
	private long IS_AUTO;
	private String BG_TIME;
	private String ED_TIME;
	private long DIV_MODE;
	private String LAST_VER;

	public UntaxUnititemLevelDiv() {

	}

	/**
	 * Sets only the two keys. IS_AUTO and DIV_MODE stay 0, and the times and LAST_VER stay null,
	 * so a 0 flag here cannot be told apart from an explicit 0.
	 */
	public UntaxUnititemLevelDiv(
			String CHR_ID, String MAIN_ID) {
		this.CHR_ID = CHR_ID;
		this.MAIN_ID = MAIN_ID;
	}

	/**
	 * BG_TIME and ED_TIME are adjacent String parameters, so passing them swapped compiles and
	 * stores a reversed range.
	 */
	public UntaxUnititemLevelDiv(
			String CHR_ID, String MAIN_ID, long IS_AUTO, String BG_TIME, String ED_TIME, long DIV_MODE, String LAST_VER) {
		this.CHR_ID = CHR_ID;
		this.MAIN_ID = MAIN_ID;
		this.IS_AUTO = IS_AUTO;
		this.BG_TIME = BG_TIME;
		this.ED_TIME = ED_TIME;
		this.DIV_MODE = DIV_MODE;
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
	 * @return the iS_AUTO
	 */
	public long getIS_AUTO() {
		return IS_AUTO;
	}

	/**
	 * @param iS_AUTO
	 *            the iS_AUTO to set
	 */
	public void setIS_AUTO(long iS_AUTO) {
		IS_AUTO = iS_AUTO;
	}

	/**
	 * @return the bG_TIME
	 */
	public String getBG_TIME() {
		return BG_TIME;
	}

	/**
	 * @param bG_TIME
	 *            the bG_TIME to set
	 */
	public void setBG_TIME(String bG_TIME) {
		BG_TIME = bG_TIME;
	}

	/**
	 * @return the eD_TIME
	 */
	public String getED_TIME() {
		return ED_TIME;
	}

	/**
	 * @param eD_TIME
	 *            the eD_TIME to set
	 */
	public void setED_TIME(String eD_TIME) {
		ED_TIME = eD_TIME;
	}

	/**
	 * @return the dIV_MODE
	 */
	public long getDIV_MODE() {
		return DIV_MODE;
	}

	/**
	 * @param dIV_MODE
	 *            the dIV_MODE to set
	 */
	public void setDIV_MODE(long dIV_MODE) {
		DIV_MODE = dIV_MODE;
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
