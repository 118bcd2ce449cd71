/*
 * A serializable, mutable record for one item: it holds audit fields (id, year, code, name,
 * creator, latest operation, deletion flag, version) followed by business fields such as the nine
 * numbered code and id slots, parent and display code, limits and cost data. Callers fill it in
 * one of three ways: the no-argument constructor plus setters, the twelve-argument constructor
 * that sets a core subset, or the full constructor that sets every field. Getters return stored
 * values unchanged and setters overwrite them, with no validation, parsing or derived values
 * anywhere. Any rule that ties fields together has to be kept by the code that fills the object.
 */
package mappingfiles.untax;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization computes a default one from the class
 * structure. Adding, removing or retyping a field changes that value, and instances serialized
 * before the change may then fail to deserialize.
 */
public class UntaxItem implements Serializable {
	// 固定属性字段
	private String CHR_ID;
	/**
	 * Primitive long and double fields cannot hold null. When left unset they read as 0 or 0.0,
	 * which looks the same as an explicit zero. String fields left unset read as null.
	 */
	private long SET_YEAR;
	private String CHR_CODE;
	private String CHR_NAME;
	/**
	 * Date and time values are kept as plain Strings and never parsed, so their format is whatever
	 * the caller supplies. Any ordering done on them is string ordering, not time ordering.
	 */
	private String CREATE_DATE; 		// 创建时间
	private String CREATE_USER; 		// 创建用户
	private String LATEST_OP_DATE;
	/**
	 * The deletion flag is a long and is never interpreted here. Any number passes through
	 * unchanged.
	 */
	private long IS_DELETED; 
	private String LATEST_OP_USER;
	private String LAST_VER;

	// 业务属性特有字段
	private String ITEMSORT_ID; 		// 项目科目
	private String CHARGEKIND_ID; 		// 收费种类
	private String MANAGEBRANCH; 		// 管辖机构
	
	private String BEGIN_TIME; 			// 开始时间
	private String END_TIME; 			// 结束时间
	private String RG_CODE;
	private String REMARK; 				// 注释
	private long ENABLED; 				// 是否可用
	private long LEVEL_NUM; 			// 菜单层级
	/**
	 * Nothing enforces the 0/1 values: the constructors and setIS_LEAF store any long, so a value
	 * such as 2 is kept as given.
	 */
	private long IS_LEAF;				// 是否叶节点，是为1，否0
	
	/**
	 * The numbered code slots are nine independent fields. This class does not link CHR_CODEn to
	 * CHR_IDn, LEVEL_NUM, PARENT_ID or ANCESTOR_ID, so whoever fills them must keep them
	 * consistent. Adding a tenth slot means adding a field, a getter and setter, and a parameter
	 * plus an assignment in the full constructor.
	 */
	private String CHR_CODE1;
	private String CHR_CODE2;
	private String CHR_CODE3;
	private String CHR_CODE4;
	private String CHR_CODE5;
	private String CHR_CODE6;
	private String CHR_CODE7;
	private String CHR_CODE8;
	private String CHR_CODE9;
	/**
	 * These nine id slots pair with the code slots above only by their shared number. Nothing here
	 * checks that pairing.
	 */
	private String CHR_ID1;
	private String CHR_ID2;
	private String CHR_ID3;
	private String CHR_ID4;
	private String CHR_ID5;
	private String CHR_ID6;
	private String CHR_ID7;
	private String CHR_ID8;
	private String CHR_ID9;
	
	private String PARENT_ID; 			// 父项目CHR_ID
	private String DISP_CODE; 			// 显示码CHR_CODE
	
	private String KEYWORD;
	private String ATTACHS; 			// 附件信息
	/**
	 * The two limits are stored as given, and no check keeps LOWLIMIT at or below UPLIMIT. As
	 * doubles they are binary floating point, so a decimal value such as 0.1 is held only
	 * approximately.
	 */
	private double UPLIMIT; 			// 上限标准
	private double LOWLIMIT; 			// 下限标准
	private String ANCESTOR_ID; 		// 血统ID
	
	private String MEASURE; 			// 计量单位
	private long FEESTANDARDTYPE;
	private long ENABLE_USEDATE;
	private String FILE_NO; 			// 文号
	private String IN_BS_ID;
	private long COSTTYPE; 				// 成本补偿代码
	private double COSTPRICE; 			// 成本补偿价格

	
	/**
	 * Objects built this way start with every String null and every number zero. They are then
	 * filled only through the setters.
	 */
	public UntaxItem(){
	}
	
	/**
	 * Sets twelve fields; every other field keeps its default of null or zero. The parameter order
	 * differs from the field order, with DISP_CODE last. Neighbouring parameters share types (two
	 * Strings for ITEMSORT_ID and CHARGEKIND_ID, three longs for ENABLED, LEVEL_NUM and IS_LEAF),
	 * so swapping them at a call site still compiles and silently stores the values in the wrong
	 * fields.
	 */
	public UntaxItem(String CHR_ID, long SET_YEAR, String CHR_CODE, String CHR_NAME,
			String LATEST_OP_DATE, long IS_DELETED, String ITEMSORT_ID,
			String CHARGEKIND_ID, long ENABLED, long LEVEL_NUM, long IS_LEAF,
			String DISP_CODE) {
		super();
		this.CHR_ID = CHR_ID;
		this.SET_YEAR = SET_YEAR;
		this.CHR_CODE = CHR_CODE;
		this.CHR_NAME = CHR_NAME;
		this.LATEST_OP_DATE = LATEST_OP_DATE;
		this.IS_DELETED = IS_DELETED;
		this.ITEMSORT_ID = ITEMSORT_ID;
		this.CHARGEKIND_ID = CHARGEKIND_ID;
		this.ENABLED = ENABLED;
		this.LEVEL_NUM = LEVEL_NUM;
		this.IS_LEAF = IS_LEAF;
		this.DISP_CODE = DISP_CODE;
	}

	/**
	 * Takes one parameter per field, in the same order as the field declarations. Because binding
	 * is purely by position, swapped arguments of the same type compile without error; for
	 * example, passing LOWLIMIT before UPLIMIT stores each limit in the other's field.
	 */
	public UntaxItem(
			String CHR_ID,
			long SET_YEAR,
			String CHR_CODE,
			String CHR_NAME,
			String CREATE_DATE,
			String CREATE_USER,
			String LATEST_OP_DATE,
			long IS_DELETED,
			String LATEST_OP_USER,
			String LAST_VER,
			String ITEMSORT_ID,
			String CHARGEKIND_ID,
			String MANAGEBRANCH,
			String BEGIN_TIME,
			String END_TIME,
			String RG_CODE,
			String REMARK,
			long ENABLED,
			long LEVEL_NUM,
			long IS_LEAF,
			String CHR_CODE1,
			String CHR_CODE2,
			String CHR_CODE3,
			String CHR_CODE4,
			String CHR_CODE5,
			String CHR_CODE6,
			String CHR_CODE7,
			String CHR_CODE8,
			String CHR_CODE9,
			String CHR_ID1,
			String CHR_ID2,
			String CHR_ID3,
			String CHR_ID4,
			String CHR_ID5,
			String CHR_ID6,
			String CHR_ID7,
			String CHR_ID8,
			String CHR_ID9,
			String PARENT_ID,
			String DISP_CODE,
			String KEYWORD,
			String ATTACHS,
			double UPLIMIT,
			double LOWLIMIT,
			String ANCESTOR_ID,
			String MEASURE,
			long FEESTANDARDTYPE,
			long ENABLE_USEDATE,
			String FILE_NO,
			String IN_BS_ID,
			long COSTTYPE,
			double COSTPRICE
		) {
		super();
		// Each assignment copies the parameter's reference or primitive value directly, with no
		// copying or null check. A new field needs a matching parameter and a line in this block,
		// or it stays at its default.
		this.CHR_ID = CHR_ID;
		this.SET_YEAR = SET_YEAR;
		this.CHR_CODE = CHR_CODE;
		this.CHR_NAME = CHR_NAME;
		this.CREATE_DATE = CREATE_DATE;
		this.CREATE_USER = CREATE_USER;
		this.LATEST_OP_DATE = LATEST_OP_DATE;
		this.IS_DELETED = IS_DELETED;
		this.LATEST_OP_USER = LATEST_OP_USER;
		this.LAST_VER = LAST_VER;
		this.ITEMSORT_ID = ITEMSORT_ID;
		this.CHARGEKIND_ID = CHARGEKIND_ID;
		this.MANAGEBRANCH = MANAGEBRANCH;
		this.BEGIN_TIME = BEGIN_TIME;
		this.END_TIME = END_TIME;
		this.RG_CODE = RG_CODE;
		this.REMARK = REMARK;
		this.ENABLED = ENABLED;
		this.LEVEL_NUM = LEVEL_NUM;
		this.IS_LEAF = IS_LEAF;
		// The slot assignments run in numeric order and mirror the parameter list exactly. Keep
		// both lists in step when editing.
		this.CHR_CODE1 = CHR_CODE1;
		this.CHR_CODE2 = CHR_CODE2;
		this.CHR_CODE3 = CHR_CODE3;
		this.CHR_CODE4 = CHR_CODE4;
		this.CHR_CODE5 = CHR_CODE5;
		this.CHR_CODE6 = CHR_CODE6;
		this.CHR_CODE7 = CHR_CODE7;
		this.CHR_CODE8 = CHR_CODE8;
		this.CHR_CODE9 = CHR_CODE9;
		this.CHR_ID1 = CHR_ID1;
		this.CHR_ID2 = CHR_ID2;
		this.CHR_ID3 = CHR_ID3;
		this.CHR_ID4 = CHR_ID4;
		this.CHR_ID5 = CHR_ID5;
		this.CHR_ID6 = CHR_ID6;
		this.CHR_ID7 = CHR_ID7;
		this.CHR_ID8 = CHR_ID8;
		this.CHR_ID9 = CHR_ID9;
		this.PARENT_ID = PARENT_ID;
		this.DISP_CODE = DISP_CODE;
		this.KEYWORD = KEYWORD;
		this.ATTACHS = ATTACHS;
		// Limits are copied without comparison, so an inverted pair such as UPLIMIT 5.0 and
		// LOWLIMIT 10.0 is accepted.
		this.UPLIMIT = UPLIMIT;
		this.LOWLIMIT = LOWLIMIT;
		this.ANCESTOR_ID = ANCESTOR_ID;
		this.MEASURE = MEASURE;
		this.FEESTANDARDTYPE = FEESTANDARDTYPE;
		this.ENABLE_USEDATE = ENABLE_USEDATE;
		this.FILE_NO = FILE_NO;
		this.IN_BS_ID = IN_BS_ID;
		this.COSTTYPE = COSTTYPE;
		this.COSTPRICE = COSTPRICE;
	}


	/**
	 * Each getter returns its field unchanged, so a String getter returns null for any field never
	 * set.
	 */
	public String getCHR_ID() {
		return CHR_ID;
	}
	public void setCHR_ID(String cHR_ID) {
		// Setter parameters use a changed case (for example cHR_ID) so the bare name on the left
		// refers to the field. If a parameter were renamed to match the field exactly, the line
		// would assign the parameter to itself and leave the field unchanged unless it is
		// qualified with this.
		CHR_ID = cHR_ID;
	}
	public long getSET_YEAR() {
		return SET_YEAR;
	}
	public void setSET_YEAR(long sET_YEAR) {
		SET_YEAR = sET_YEAR;
	}
	public String getCHR_CODE() {
		return CHR_CODE;
	}
	public void setCHR_CODE(String cHR_CODE) {
		CHR_CODE = cHR_CODE;
	}
	public String getCHR_NAME() {
		return CHR_NAME;
	}
	public void setCHR_NAME(String cHR_NAME) {
		CHR_NAME = cHR_NAME;
	}
	public String getCREATE_DATE() {
		return CREATE_DATE;
	}
	public void setCREATE_DATE(String cREATE_DATE) {
		CREATE_DATE = cREATE_DATE;
	}
	public String getCREATE_USER() {
		return CREATE_USER;
	}
	public void setCREATE_USER(String cREATE_USER) {
		CREATE_USER = cREATE_USER;
	}
	public String getLATEST_OP_DATE() {
		return LATEST_OP_DATE;
	}
	public void setLATEST_OP_DATE(String lATEST_OP_DATE) {
		LATEST_OP_DATE = lATEST_OP_DATE;
	}
	public long getIS_DELETED() {
		return IS_DELETED;
	}
	public void setIS_DELETED(long iS_DELETED) {
		IS_DELETED = iS_DELETED;
	}
	public String getLATEST_OP_USER() {
		return LATEST_OP_USER;
	}
	public void setLATEST_OP_USER(String lATEST_OP_USER) {
		LATEST_OP_USER = lATEST_OP_USER;
	}
	public String getLAST_VER() {
		return LAST_VER;
	}
	public void setLAST_VER(String lAST_VER) {
		LAST_VER = lAST_VER;
	}
	public String getITEMSORT_ID() {
		return ITEMSORT_ID;
	}
	public void setITEMSORT_ID(String iTEMSORT_ID) {
		ITEMSORT_ID = iTEMSORT_ID;
	}
	public String getCHARGEKIND_ID() {
		return CHARGEKIND_ID;
	}
	public void setCHARGEKIND_ID(String cHARGEKIND_ID) {
		CHARGEKIND_ID = cHARGEKIND_ID;
	}
	public String getMANAGEBRANCH() {
		return MANAGEBRANCH;
	}
	public void setMANAGEBRANCH(String mANAGEBRANCH) {
		MANAGEBRANCH = mANAGEBRANCH;
	}
	public String getBEGIN_TIME() {
		return BEGIN_TIME;
	}
	public void setBEGIN_TIME(String bEGIN_TIME) {
		BEGIN_TIME = bEGIN_TIME;
	}
	public String getEND_TIME() {
		return END_TIME;
	}
	public void setEND_TIME(String eND_TIME) {
		END_TIME = eND_TIME;
	}
	public String getRG_CODE() {
		return RG_CODE;
	}
	public void setRG_CODE(String rG_CODE) {
		RG_CODE = rG_CODE;
	}
	public String getREMARK() {
		return REMARK;
	}
	public void setREMARK(String rEMARK) {
		REMARK = rEMARK;
	}
	/**
	 * ENABLED is a long rather than a boolean, so callers must agree on which numbers mean
	 * enabled. This class attaches no meaning to any value.
	 */
	public long getENABLED() {
		return ENABLED;
	}
	public void setENABLED(long eNABLED) {
		ENABLED = eNABLED;
	}
	public long getLEVEL_NUM() {
		return LEVEL_NUM;
	}
	public void setLEVEL_NUM(long lEVEL_NUM) {
		LEVEL_NUM = lEVEL_NUM;
	}
	public long getIS_LEAF() {
		return IS_LEAF;
	}
	/**
	 * Stores any long, including negative numbers, with no check against the 0/1 meaning given at
	 * the field.
	 */
	public void setIS_LEAF(long iS_LEAF) {
		IS_LEAF = iS_LEAF;
	}
	public String getCHR_CODE1() {
		return CHR_CODE1;
	}
	public void setCHR_CODE1(String cHR_CODE1) {
		CHR_CODE1 = cHR_CODE1;
	}
	public String getCHR_CODE2() {
		return CHR_CODE2;
	}
	public void setCHR_CODE2(String cHR_CODE2) {
		CHR_CODE2 = cHR_CODE2;
	}
	public String getCHR_CODE3() {
		return CHR_CODE3;
	}
	public void setCHR_CODE3(String cHR_CODE3) {
		CHR_CODE3 = cHR_CODE3;
	}
	public String getCHR_CODE4() {
		return CHR_CODE4;
	}
	public void setCHR_CODE4(String cHR_CODE4) {
		CHR_CODE4 = cHR_CODE4;
	}
	public String getCHR_CODE5() {
		return CHR_CODE5;
	}
	public void setCHR_CODE5(String cHR_CODE5) {
		CHR_CODE5 = cHR_CODE5;
	}
	public String getCHR_CODE6() {
		return CHR_CODE6;
	}
	public void setCHR_CODE6(String cHR_CODE6) {
		CHR_CODE6 = cHR_CODE6;
	}
	public String getCHR_CODE7() {
		return CHR_CODE7;
	}
	public void setCHR_CODE7(String cHR_CODE7) {
		CHR_CODE7 = cHR_CODE7;
	}
	public String getCHR_CODE8() {
		return CHR_CODE8;
	}
	public void setCHR_CODE8(String cHR_CODE8) {
		CHR_CODE8 = cHR_CODE8;
	}
	public String getCHR_CODE9() {
		return CHR_CODE9;
	}
	public void setCHR_CODE9(String cHR_CODE9) {
		CHR_CODE9 = cHR_CODE9;
	}
	public String getCHR_ID1() {
		return CHR_ID1;
	}
	public void setCHR_ID1(String cHR_ID1) {
		CHR_ID1 = cHR_ID1;
	}
	public String getCHR_ID2() {
		return CHR_ID2;
	}
	public void setCHR_ID2(String cHR_ID2) {
		CHR_ID2 = cHR_ID2;
	}
	public String getCHR_ID3() {
		return CHR_ID3;
	}
	public void setCHR_ID3(String cHR_ID3) {
		CHR_ID3 = cHR_ID3;
	}
	public String getCHR_ID4() {
		return CHR_ID4;
	}
	public void setCHR_ID4(String cHR_ID4) {
		CHR_ID4 = cHR_ID4;
	}
	public String getCHR_ID5() {
		return CHR_ID5;
	}
	public void setCHR_ID5(String cHR_ID5) {
		CHR_ID5 = cHR_ID5;
	}
	public String getCHR_ID6() {
		return CHR_ID6;
	}
	public void setCHR_ID6(String cHR_ID6) {
		CHR_ID6 = cHR_ID6;
	}
	public String getCHR_ID7() {
		return CHR_ID7;
	}
	public void setCHR_ID7(String cHR_ID7) {
		CHR_ID7 = cHR_ID7;
	}
	public String getCHR_ID8() {
		return CHR_ID8;
	}
	public void setCHR_ID8(String cHR_ID8) {
		CHR_ID8 = cHR_ID8;
	}
	public String getCHR_ID9() {
		return CHR_ID9;
	}
	public void setCHR_ID9(String cHR_ID9) {
		CHR_ID9 = cHR_ID9;
	}
	public String getPARENT_ID() {
		return PARENT_ID;
	}
	public void setPARENT_ID(String pARENT_ID) {
		PARENT_ID = pARENT_ID;
	}
	public String getDISP_CODE() {
		return DISP_CODE;
	}
	public void setDISP_CODE(String dISP_CODE) {
		DISP_CODE = dISP_CODE;
	}
	public String getKEYWORD() {
		return KEYWORD;
	}
	/**
	 * Like the other setters, this one accepts null and stores it. It does no trimming or other
	 * normalisation.
	 */
	public void setKEYWORD(String keyword) {
		KEYWORD = keyword;
	}
	public String getATTACHS() {
		return ATTACHS;
	}
	public void setATTACHS(String attachs) {
		ATTACHS = attachs;
	}
	public double getUPLIMIT() {
		return UPLIMIT;
	}
	/**
	 * The setters for the two limits act independently, so setting one never adjusts or checks the
	 * other.
	 */
	public void setUPLIMIT(double uplimit) {
		UPLIMIT = uplimit;
	}
	public double getLOWLIMIT() {
		return LOWLIMIT;
	}
	public void setLOWLIMIT(double lowlimit) {
		LOWLIMIT = lowlimit;
	}
	public String getANCESTOR_ID() {
		return ANCESTOR_ID;
	}
	public void setANCESTOR_ID(String ancestor_id) {
		ANCESTOR_ID = ancestor_id;
	}
	public String getMEASURE() {
		return MEASURE;
	}
	public void setMEASURE(String mEASURE) {
		MEASURE = mEASURE;
	}
	public long getFEESTANDARDTYPE() {
		return FEESTANDARDTYPE;
	}
	public void setFEESTANDARDTYPE(long fEESTANDARDTYPE) {
		FEESTANDARDTYPE = fEESTANDARDTYPE;
	}
	public long getENABLE_USEDATE() {
		return ENABLE_USEDATE;
	}
	public void setENABLE_USEDATE(long eNABLE_USEDATE) {
		ENABLE_USEDATE = eNABLE_USEDATE;
	}
	public String getFILE_NO() {
		return FILE_NO;
	}
	public void setFILE_NO(String fILE_NO) {
		FILE_NO = fILE_NO;
	}
	public String getIN_BS_ID() {
		return IN_BS_ID;
	}
	public void setIN_BS_ID(String in_bs_id) {
		IN_BS_ID = in_bs_id;
	}
	/**
	 * COSTPRICE is a double, so prices built up by repeated arithmetic can carry binary rounding
	 * error; for example, 0.1 plus 0.2 gives 0.30000000000000004.
	 */
	public double getCOSTPRICE() {
		return COSTPRICE;
	}
	public void setCOSTPRICE(double costprice) {
		COSTPRICE = costprice;
	}

	public long getCOSTTYPE() {
		return COSTTYPE;
	}

	/**
	 * Accepts any long for COSTTYPE. It is set separately from COSTPRICE, so this object does
	 * nothing to keep the two values consistent.
	 */
	public void setCOSTTYPE(long costtype) {
		COSTTYPE = costtype;
	}


}
