package mappingfiles.untax;

import java.io.Serializable;

/**
 * Plain serializable holder of one record. No field is validated, defaulted or checked against
 * another, so every rule about these values lives with the callers. No serialVersionUID is
 * declared, so the JVM derives one from the class shape. Adding, removing or retyping a field
 * therefore makes instances serialized earlier fail to deserialize.
 */
public class UntaxUnitItem implements Serializable {
	/**
	 * The accessors keep the upper-case field names. Because the first two letters are capitals,
	 * JavaBeans introspection reports the property as "CHR_ID" unchanged. Renaming an accessor
	 * renames the property seen by any bean-based binding.
	 */
	private String CHR_ID;
	private long SET_YEAR;
	private String CREATE_USER;
	/**
	 * Dates and times in this class are raw strings with no parsing or format check. Comparing
	 * them orders them as text, which matches time order only when every value uses the same
	 * fixed-width layout.
	 */
	private String CREATE_DATE;
	private String LASTEST_OP_USER;
	private String LASTEST_OP_DATE;
	/**
	 * The long flags here (IS_DELETED, ENABLED, ISEND, ENABLE_USEDATE, ACCFLAG and the rest) read
	 * 0 when never assigned, so 0 also means "unset".
	 */
	private long IS_DELETED;
	private String RG_CODE;
	private String ITEM_ID;
	private String IEN_ID;
	private String ACCOUNT_BANK;
	private String ACCOUNT;
	private String ACCOUNT_NAME;
	private String BS_ID;
	private String MK_ID;
	/**
	 * BEGIN_TIME is never compared with END_TIME, so an end before the start is stored as given.
	 */
	private String BEGIN_TIME;
	private String END_TIME;
	private String IN_BS_ID;
	/**
	 * UPLIMIT and LOWLIMIT are independent doubles, and nothing keeps LOWLIMIT at or below
	 * UPLIMIT. An unset limit reads 0.0, which cannot be told apart from an explicit zero.
	 */
	private double UPLIMIT;
	private double LOWLIMIT;
	private long ENABLED;
	private String RCID;
	private long ISEND;
	private long FEESTANDARDTYPE;
	private String LAST_VER;
	private String ACCOUNT_ID;
	private String CHARGEKIND_ID;
	private long ENABLE_USEDATE;
	private String VERIFY_NO;
	private long ACCFLAG;
	private String IN_AD_ID;
	private String FILE_NO;
	
	/**
	 * Leaves every field at its default: strings null, longs 0, doubles 0.0. Removing it breaks
	 * any code that creates instances through a no-argument constructor, directly or by
	 * reflection.
	 */
	public UntaxUnitItem() {
		
	}
	
	/**
	 * Sets only the four identifying fields. The rest stay null, 0 or 0.0, including IS_DELETED
	 * and ENABLED, which read 0.
	 */
	public UntaxUnitItem(String CHR_ID,
			long SET_YEAR,
			String ITEM_ID,
			String IEN_ID) {
		this.CHR_ID=CHR_ID;
		this.SET_YEAR=SET_YEAR;
		this.ITEM_ID=ITEM_ID;
		this.IEN_ID=IEN_ID;
	}
	
	/**
	 * Parameters follow the field declaration order but skip RCID and ISEND. Those two stay null
	 * and 0 and can only be set through their setters. Most neighbouring parameters are Strings,
	 * so two swapped arguments still compile. Keep every call site aligned when inserting a
	 * parameter.
	 */
	public UntaxUnitItem(String CHR_ID,
			long SET_YEAR,
			String CREATE_USER			,
			String CREATE_DATE			,
			String LASTEST_OP_USER	,
			String LASTEST_OP_DATE	,
			long IS_DELETED			,
			String RG_CODE				,
			String ITEM_ID				,
			String IEN_ID					,
			String ACCOUNT_BANK		,
			String ACCOUNT				,
			String ACCOUNT_NAME	,
			String BS_ID					,
			String MK_ID					,
			String BEGIN_TIME			,
			String END_TIME				,
			String IN_BS_ID				,
			double UPLIMIT				,
			double LOWLIMIT				,
			long ENABLED					,
			long FEESTANDARDTYPE		,
			String LAST_VER			,
			String ACCOUNT_ID			,
			String CHARGEKIND_ID	,
			long ENABLE_USEDATE		,
			String VERIFY_NO			,
			long ACCFLAG				,
			String IN_AD_ID				,
			String FILE_NO				) {
		this.CHR_ID=CHR_ID;
		this.SET_YEAR=SET_YEAR;
		this.CREATE_USER=CREATE_USER;
		this.CREATE_DATE=CREATE_DATE;
		this.LASTEST_OP_USER=LASTEST_OP_USER;
		this.LASTEST_OP_DATE=LASTEST_OP_DATE;
		this.IS_DELETED=IS_DELETED;
		this.RG_CODE=RG_CODE;
		this.ITEM_ID=ITEM_ID;
		this.IEN_ID=IEN_ID;
		this.ACCOUNT_BANK=ACCOUNT_BANK;
		this.ACCOUNT=ACCOUNT;
		this.ACCOUNT_NAME=ACCOUNT_NAME;
		this.BS_ID=BS_ID;
		this.MK_ID=MK_ID;
		this.BEGIN_TIME=BEGIN_TIME;
		this.END_TIME=END_TIME;
		this.IN_BS_ID=IN_BS_ID;
		this.UPLIMIT=UPLIMIT;
		this.LOWLIMIT=LOWLIMIT;
		this.ENABLED=ENABLED;
		this.FEESTANDARDTYPE=FEESTANDARDTYPE;
		this.LAST_VER=LAST_VER;
		this.ACCOUNT_ID=ACCOUNT_ID;
		this.CHARGEKIND_ID=CHARGEKIND_ID;
		this.ENABLE_USEDATE=ENABLE_USEDATE;
		this.VERIFY_NO=VERIFY_NO;
		this.ACCFLAG=ACCFLAG;
		this.IN_AD_ID=IN_AD_ID;
		this.FILE_NO=FILE_NO;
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
	 * @return the sET_YEAR
	 */
	public long getSET_YEAR() {
		return SET_YEAR;
	}

	/**
	 * @param sET_YEAR
	 *            the sET_YEAR to set
	 */
	public void setSET_YEAR(long sET_YEAR) {
		SET_YEAR = sET_YEAR;
	}

	/**
	 * @return the cREATE_USER
	 */
	public String getCREATE_USER() {
		return CREATE_USER;
	}

	/**
	 * @param cREATE_USER
	 *            the cREATE_USER to set
	 */
	public void setCREATE_USER(String cREATE_USER) {
		CREATE_USER = cREATE_USER;
	}

	/**
	 * @return the cREATE_DATE
	 */
	public String getCREATE_DATE() {
		return CREATE_DATE;
	}

	/**
	 * @param cREATE_DATE
	 *            the cREATE_DATE to set
	 */
	public void setCREATE_DATE(String cREATE_DATE) {
		CREATE_DATE = cREATE_DATE;
	}

	/**
	 * @return the lASTEST_OP_USER
	 */
	public String getLASTEST_OP_USER() {
		return LASTEST_OP_USER;
	}

	/**
	 * @param lASTEST_OP_USER
	 *            the lASTEST_OP_USER to set
	 */
	public void setLASTEST_OP_USER(String lASTEST_OP_USER) {
		LASTEST_OP_USER = lASTEST_OP_USER;
	}

	/**
	 * @return the lASTEST_OP_DATE
	 */
	public String getLASTEST_OP_DATE() {
		return LASTEST_OP_DATE;
	}

	/**
	 * @param lASTEST_OP_DATE
	 *            the lASTEST_OP_DATE to set
	 */
	public void setLASTEST_OP_DATE(String lASTEST_OP_DATE) {
		LASTEST_OP_DATE = lASTEST_OP_DATE;
	}

	/**
	 * @return the iS_DELETED
	 */
	public long getIS_DELETED() {
		return IS_DELETED;
	}

	/**
	 * @param iS_DELETED
	 *            the iS_DELETED to set
	 */
	public void setIS_DELETED(long iS_DELETED) {
		IS_DELETED = iS_DELETED;
	}

	/**
	 * @return the rG_CODE
	 */
	public String getRG_CODE() {
		return RG_CODE;
	}

	/**
	 * @param rG_CODE
	 *            the rG_CODE to set
	 */
	public void setRG_CODE(String rG_CODE) {
		RG_CODE = rG_CODE;
	}

	/**
	 * @return the iTEM_ID
	 */
	public String getITEM_ID() {
		return ITEM_ID;
	}

	/**
	 * @param iTEM_ID
	 *            the iTEM_ID to set
	 */
	public void setITEM_ID(String iTEM_ID) {
		ITEM_ID = iTEM_ID;
	}

	/**
	 * @return the iEN_ID
	 */
	public String getIEN_ID() {
		return IEN_ID;
	}

	/**
	 * @param iEN_ID
	 *            the iEN_ID to set
	 */
	public void setIEN_ID(String iEN_ID) {
		IEN_ID = iEN_ID;
	}
	/**
	 * @return the aCCOUNT_BANK
	 */
	public String getACCOUNT_BANK() {
		return ACCOUNT_BANK;
	}

	/**
	 * @param aCCOUNT_BANK
	 *            the aCCOUNT_BANK to set
	 */
	public void setACCOUNT_BANK(String aCCOUNT_BANK) {
		ACCOUNT_BANK = aCCOUNT_BANK;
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
	 * @return the bS_ID
	 */
	public String getBS_ID() {
		return BS_ID;
	}

	/**
	 * @param bS_ID
	 *            the bS_ID to set
	 */
	public void setBS_ID(String bS_ID) {
		BS_ID = bS_ID;
	}

	/**
	 * @return the mK_ID
	 */
	public String getMK_ID() {
		return MK_ID;
	}

	/**
	 * @param mK_ID
	 *            the mK_ID to set
	 */
	public void setMK_ID(String mK_ID) {
		MK_ID = mK_ID;
	}

	/**
	 * @return the bEGIN_TIME
	 */
	public String getBEGIN_TIME() {
		return BEGIN_TIME;
	}

	/**
	 * @param bEGIN_TIME
	 *            the bEGIN_TIME to set
	 */
	public void setBEGIN_TIME(String bEGIN_TIME) {
		BEGIN_TIME = bEGIN_TIME;
	}

	/**
	 * @return the eND_TIME
	 */
	public String getEND_TIME() {
		return END_TIME;
	}

	/**
	 * @param eND_TIME
	 *            the eND_TIME to set
	 */
	public void setEND_TIME(String eND_TIME) {
		END_TIME = eND_TIME;
	}

	/**
	 * @return the iN_BS_ID
	 */
	public String getIN_BS_ID() {
		return IN_BS_ID;
	}

	/**
	 * @param iN_BS_ID
	 *            the iN_BS_ID to set
	 */
	public void setIN_BS_ID(String iN_BS_ID) {
		IN_BS_ID = iN_BS_ID;
	}

	/**
	 * @return the uPLIMIT
	 */
	public double getUPLIMIT() {
		return UPLIMIT;
	}

	/**
	 * @param uPLIMIT
	 *            the uPLIMIT to set
	 */
	public void setUPLIMIT(double uPLIMIT) {
		UPLIMIT = uPLIMIT;
	}

	/**
	 * @return the lOWLIMIT
	 */
	public double getLOWLIMIT() {
		return LOWLIMIT;
	}

	/**
	 * @param lOWLIMIT
	 *            the lOWLIMIT to set
	 */
	public void setLOWLIMIT(double lOWLIMIT) {
		LOWLIMIT = lOWLIMIT;
	}
	
	/**
	 * @return the eNABLED
	 */
	public long getENABLED() {
		return ENABLED;
	}

	/**
	 * @param eNABLED
	 *            the eNABLED to set
	 */
	public void setENABLED(long eNABLED) {
		ENABLED = eNABLED;
	}

	/**
	 * @return the rCID
	 */
	public String getRCID() {
		return RCID;
	}

	/**
	 * @param rCID
	 *            the rCID to set
	 */
	public void setRCID(String rCID) {
		RCID = rCID;
	}
	
	/**
	 * @return the iSEND
	 */
	public long getISEND() {
		return ISEND;
	}

	/**
	 * @param iSEND
	 *            the iSEND to set
	 */
	public void setISEND(long iSEND) {
		ISEND = iSEND;
	}
	
	/**
	 * @return the fEESTANDARDTYPE
	 */
	public long getFEESTANDARDTYPE() {
		return FEESTANDARDTYPE;
	}

	/**
	 * @param fEESTANDARDTYPE
	 *            the fEESTANDARDTYPE to set
	 */
	public void setFEESTANDARDTYPE(long fEESTANDARDTYPE) {
		FEESTANDARDTYPE = fEESTANDARDTYPE;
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

	/**
	 * @return the aCCOUNT_ID
	 */
	public String getACCOUNT_ID() {
		return ACCOUNT_ID;
	}

	/**
	 * @param aCCOUNT_ID
	 *            the aCCOUNT_ID to set
	 */
	public void setACCOUNT_ID(String aCCOUNT_ID) {
		ACCOUNT_ID = aCCOUNT_ID;
	}
	
	/**
	 * @return the cHARGEKIND_ID
	 */
	public String getCHARGEKIND_ID() {
		return CHARGEKIND_ID;
	}

	/**
	 * @param cHARGEKIND_ID
	 *            the cHARGEKIND_ID to set
	 */
	public void setCHARGEKIND_ID(String cHARGEKIND_ID) {
		CHARGEKIND_ID = cHARGEKIND_ID;
	}
	
	/**
	 * @return the eNABLE_USEDATE
	 */
	public long getENABLE_USEDATE() {
		return ENABLE_USEDATE;
	}

	/**
	 * @param eNABLE_USEDATE
	 *            the eNABLE_USEDATE to set
	 */
	public void setENABLE_USEDATE(long eNABLE_USEDATE) {
		ENABLE_USEDATE = eNABLE_USEDATE;
	}
	
	/**
	 * @return the vERIFY_NO
	 */
	public String getVERIFY_NO() {
		return VERIFY_NO;
	}

	/**
	 * @param vERIFY_NO
	 *            the vERIFY_NO to set
	 */
	public void setVERIFY_NO(String vERIFY_NO) {
		VERIFY_NO = vERIFY_NO;
	}
	
	/**
	 * @return the aCCFLAG
	 */
	public long getACCFLAG() {
		return ACCFLAG;
	}

	/**
	 * @param aCCFLAG
	 *            the aCCFLAG to set
	 */
	public void setACCFLAG(long aCCFLAG) {
		ACCFLAG = aCCFLAG;
	}

	/**
	 * @return the iN_AD_ID
	 */
	public String getIN_AD_ID() {
		return IN_AD_ID;
	}

	/**
	 * @param in_ad_id the iN_AD_ID to set
	 */
	public void setIN_AD_ID(String in_ad_id) {
		IN_AD_ID = in_ad_id;
	}

	/**
	 * @return the fILE_NO
	 */
	public String getFILE_NO() {
		return FILE_NO;
	}

	/**
	 * @param file_no the fILE_NO to set
	 */
	public void setFILE_NO(String file_no) {
		FILE_NO = file_no;
	}
}
