/*
 * Holds one row of a public non-tax income item as a plain serializable value object: private
 * fields named after its columns, three constructors that fill none, four or all of them, and one
 * getter and one setter for each field. No method reads another field or checks a value, so any
 * rule about the data, such as the flag values or the ordering of the two limits, is kept only by
 * the code that builds and reads these objects.
 */
package mappingfiles.untax;

import java.io.Serializable;

/**
 * 非税公共收入项目表
 */
public class UntaxIncitem implements Serializable{
	private String CHR_ID;		//对应主键值
	private long SET_YEAR;		//适用年度
	/**
	 * Dates and times in this class are held as strings, so their format is whatever the caller
	 * stores; nothing here parses, compares or normalises them.
	 */
	private String CREATE_DATE;	//创建时间
	private String CREATE_USER;	//创建用户
	private String LATEST_OP_DATE;	//最新操作时间
	/**
	 * A primitive long, so an object built without this value holds 0, which by the flag meaning
	 * above reads as not deleted rather than as unknown.
	 */
	private long IS_DELETED;	//逻辑删除标识，1--已删除，0--未删除
	private String IEN_ID;	//收入项目大类Id（FK收入项目大类表Uid）
	private String CHR_CODE;	//项目代码
	private String CHR_NAME;	//项目名称
	private String ITEMSORT_ID;	//项目类型
	private String CHARGEKIND_ID;	//收费方式
	private String BEGIN_TIME;	//公布开始时间
	private String END_TIME;	//公布最迟截止时间
	private String REMARK;	//备注
	private String KEYWORD;	//检索关键字
	private String RCID;	//RCID
	private long ISEND;	//是否末级
	private String PARENT_ID;	//上级项目
	/**
	 * As a primitive this defaults to 0, meaning invalid, so objects made by the no-argument or
	 * four-argument constructor count as invalid until setIS_EFFECT(1) is called.
	 */
	private long IS_EFFECT;	//是否有效(1是有效 0无效）
	private String RG_CODE;	//地区代码
	private String LATEST_OP_USER;	//最新操作人
	private String OLD_CHR_ID;	//旧Id
	private long IS_NEW;	//是否最新
	/**
	 * UPLIMIT and LOWLIMIT are set independently with no check between them; setting LOWLIMIT to
	 * 50.0 and UPLIMIT to 10.0 keeps both exactly as given, so the pair is ordered only if callers
	 * order it.
	 */
	private double UPLIMIT;	//征收标准上限
	private double LOWLIMIT;	//征收标准下限
	private String ANCESTOR_ID;
	private String MEASURE;	//计量单位
	private long FEESTANDARDTYPE;	//征收标准类型
	private String FILE_ID;	//文号主键
	private String OLDUNITITEM_ID;	//与单位项目的对应关系
	private String NEWUNITITEM_ID;	//与单位项目的对应关系
	private long ENABLE_USEDATE;
	private String BS_ID;	//数据来源标识
	private String FEELICENCECODE;//收缴许可证代码
	/**
	 * Unlike the other flags this is a boxed Long, so it can be null when unset; assigning a null
	 * from getFEELICENCECODE_ISMOD() to a long unboxes it and throws NullPointerException.
	 */
	private Long FEELICENCECODE_ISMOD;//收缴许可证是否允许修改标识，1-- 允许修改，0-- 不允许修改
	private String FILE_NO;
	
	public String getFEELICENCECODE() {
		return FEELICENCECODE;
	}
	public void setFEELICENCECODE(String fEELICENCECODE) {
		FEELICENCECODE = fEELICENCECODE;
	}
	public Long getFEELICENCECODE_ISMOD() {
		return FEELICENCECODE_ISMOD;
	}
	public void setFEELICENCECODE_ISMOD(Long fEELICENCECODE_ISMOD) {
		FEELICENCECODE_ISMOD = fEELICENCECODE_ISMOD;
	}
	public String getFILE_NO() {
		return FILE_NO;
	}
	public void setFILE_NO(String fILE_NO) {
		FILE_NO = fILE_NO;
	}
	/**
	 * Leaves every String and the boxed Long null and every long and double at 0; this form lets
	 * code that creates objects reflectively build an empty instance and fill it through the
	 * setters.
	 */
	public UntaxIncitem() {
		super();
	}
	
	/**
	 * Sets only the key, year, latest-operation date and deletion flag; for example new
	 * UntaxIncitem(id, year, opDate, 1) yields a row marked deleted whose other fields are null or
	 * 0.
	 */
	public UntaxIncitem(String cHR_ID, long sET_YEAR, String lATEST_OP_DATE,
			long iS_DELETED) {
		super();
		CHR_ID = cHR_ID;
		SET_YEAR = sET_YEAR;
		LATEST_OP_DATE = lATEST_OP_DATE;
		IS_DELETED = iS_DELETED;
	}
	/**
	 * Parameters are positional and many neighbours are Strings, so a swapped argument still
	 * compiles; the last three arrive as fILE_NO, fEELICENCECODE, fEELICENCECODE_ISMOD, which
	 * differs from the field declaration order where FILE_NO comes last.
	 */
	public UntaxIncitem(String cHR_ID, long sET_YEAR, String cREATE_DATE,
			String cREATE_USER, String lATEST_OP_DATE, long iS_DELETED,
			String iEN_ID, String cHR_CODE, String cHR_NAME,
			String iTEMSORT_ID, String cHARGEKIND_ID, String bEGIN_TIME,
			String eND_TIME, String rEMARK, String kEYWORD, String aTTACHS,
			String rCID, long iSEND, String pARENT_ID, long iS_EFFECT,
			String rG_CODE, String lATEST_OP_USER, String oLD_CHR_ID,
			long iS_NEW, double uPLIMIT, double lOWLIMIT, String aNCESTOR_ID,
			String mEASURE, long fEESTANDARDTYPE, String fILE_ID,
			String oLDUNITITEM_ID, String nEWUNITITEM_ID, long eNABLE_USEDATE,
			String bS_ID,String fILE_NO , String fEELICENCECODE,Long fEELICENCECODE_ISMOD){
		super();
		CHR_ID = cHR_ID;
		SET_YEAR = sET_YEAR;
		CREATE_DATE = cREATE_DATE;
		CREATE_USER = cREATE_USER;
		LATEST_OP_DATE = lATEST_OP_DATE;
		IS_DELETED = iS_DELETED;
		IEN_ID = iEN_ID;
		CHR_CODE = cHR_CODE;
		CHR_NAME = cHR_NAME;
		ITEMSORT_ID = iTEMSORT_ID;
		CHARGEKIND_ID = cHARGEKIND_ID;
		BEGIN_TIME = bEGIN_TIME;
		END_TIME = eND_TIME;
		REMARK = rEMARK;
		KEYWORD = kEYWORD;
		RCID = rCID;
		ISEND = iSEND;
		PARENT_ID = pARENT_ID;
		IS_EFFECT = iS_EFFECT;
		RG_CODE = rG_CODE;
		LATEST_OP_USER = lATEST_OP_USER;
		OLD_CHR_ID = oLD_CHR_ID;
		IS_NEW = iS_NEW;
		UPLIMIT = uPLIMIT;
		LOWLIMIT = lOWLIMIT;
		ANCESTOR_ID = aNCESTOR_ID;
		MEASURE = mEASURE;
		FEESTANDARDTYPE = fEESTANDARDTYPE;
		FILE_ID = fILE_ID;
		OLDUNITITEM_ID = oLDUNITITEM_ID;
		NEWUNITITEM_ID = nEWUNITITEM_ID;
		ENABLE_USEDATE = eNABLE_USEDATE;
		BS_ID = bS_ID;
		FEELICENCECODE = fEELICENCECODE;
		FILE_NO = fILE_NO;
		FEELICENCECODE_ISMOD = fEELICENCECODE_ISMOD;
	}
	
	/**
	 * Each accessor returns or assigns its field directly, with no validation, trimming or null
	 * handling, so a setter stores any value given, including null for the String fields.
	 */
	public String getCHR_ID() {
		return CHR_ID;
	}
	public void setCHR_ID(String chr_id) {
		CHR_ID = chr_id;
	}
	public long getSET_YEAR() {
		return SET_YEAR;
	}
	public void setSET_YEAR(long set_year) {
		SET_YEAR = set_year;
	}
	public String getCREATE_DATE() {
		return CREATE_DATE;
	}
	public void setCREATE_DATE(String create_date) {
		CREATE_DATE = create_date;
	}
	public String getCREATE_USER() {
		return CREATE_USER;
	}
	public void setCREATE_USER(String create_user) {
		CREATE_USER = create_user;
	}
	public String getLATEST_OP_DATE() {
		return LATEST_OP_DATE;
	}
	public void setLATEST_OP_DATE(String latest_op_date) {
		LATEST_OP_DATE = latest_op_date;
	}
	public long getIS_DELETED() {
		return IS_DELETED;
	}
	public void setIS_DELETED(long is_deleted) {
		IS_DELETED = is_deleted;
	}
	public String getIEN_ID() {
		return IEN_ID;
	}
	public void setIEN_ID(String ien_id) {
		IEN_ID = ien_id;
	}
	public String getCHR_CODE() {
		return CHR_CODE;
	}
	public void setCHR_CODE(String chr_code) {
		CHR_CODE = chr_code;
	}
	public String getCHR_NAME() {
		return CHR_NAME;
	}
	public void setCHR_NAME(String chr_name) {
		CHR_NAME = chr_name;
	}
	public String getITEMSORT_ID() {
		return ITEMSORT_ID;
	}
	public void setITEMSORT_ID(String itemsort_id) {
		ITEMSORT_ID = itemsort_id;
	}
	public String getCHARGEKIND_ID() {
		return CHARGEKIND_ID;
	}
	public void setCHARGEKIND_ID(String chargekind_id) {
		CHARGEKIND_ID = chargekind_id;
	}
	public String getBEGIN_TIME() {
		return BEGIN_TIME;
	}
	public void setBEGIN_TIME(String begin_time) {
		BEGIN_TIME = begin_time;
	}
	public String getEND_TIME() {
		return END_TIME;
	}
	public void setEND_TIME(String end_time) {
		END_TIME = end_time;
	}
	public String getREMARK() {
		return REMARK;
	}
	public void setREMARK(String remark) {
		REMARK = remark;
	}
	public String getKEYWORD() {
		return KEYWORD;
	}
	public void setKEYWORD(String keyword) {
		KEYWORD = keyword;
	}
	public String getRCID() {
		return RCID;
	}
	public void setRCID(String rcid) {
		RCID = rcid;
	}
	public long getISEND() {
		return ISEND;
	}
	public void setISEND(long isend) {
		ISEND = isend;
	}
	public String getPARENT_ID() {
		return PARENT_ID;
	}
	public void setPARENT_ID(String parent_id) {
		PARENT_ID = parent_id;
	}
	public long getIS_EFFECT() {
		return IS_EFFECT;
	}
	public void setIS_EFFECT(long is_effect) {
		IS_EFFECT = is_effect;
	}
	public String getRG_CODE() {
		return RG_CODE;
	}
	public void setRG_CODE(String rg_code) {
		RG_CODE = rg_code;
	}
	public String getLATEST_OP_USER() {
		return LATEST_OP_USER;
	}
	public void setLATEST_OP_USER(String latest_op_user) {
		LATEST_OP_USER = latest_op_user;
	}
	public String getOLD_CHR_ID() {
		return OLD_CHR_ID;
	}
	public void setOLD_CHR_ID(String old_chr_id) {
		OLD_CHR_ID = old_chr_id;
	}
	public long getIS_NEW() {
		return IS_NEW;
	}
	public void setIS_NEW(long is_new) {
		IS_NEW = is_new;
	}
	public double getUPLIMIT() {
		return UPLIMIT;
	}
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
	public void setMEASURE(String measure) {
		MEASURE = measure;
	}
	public long getFEESTANDARDTYPE() {
		return FEESTANDARDTYPE;
	}
	public void setFEESTANDARDTYPE(long feestandardtype) {
		FEESTANDARDTYPE = feestandardtype;
	}
	public String getFILE_ID() {
		return FILE_ID;
	}
	public void setFILE_ID(String file_id) {
		FILE_ID = file_id;
	}
	public String getOLDUNITITEM_ID() {
		return OLDUNITITEM_ID;
	}
	public void setOLDUNITITEM_ID(String oldunititem_id) {
		OLDUNITITEM_ID = oldunititem_id;
	}
	public String getNEWUNITITEM_ID() {
		return NEWUNITITEM_ID;
	}
	public void setNEWUNITITEM_ID(String newunititem_id) {
		NEWUNITITEM_ID = newunititem_id;
	}
	public long getENABLE_USEDATE() {
		return ENABLE_USEDATE;
	}
	public void setENABLE_USEDATE(long enable_usedate) {
		ENABLE_USEDATE = enable_usedate;
	}
	public String getBS_ID() {
		return BS_ID;
	}
	public void setBS_ID(String bs_id) {
		BS_ID = bs_id;
	}
}
