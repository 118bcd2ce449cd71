/*
 * Holds one record of nine column values as a mutable Serializable bean. A caller fills it either
 * through the nine-argument constructor in one step, or through the no-argument constructor
 * followed by setters, which leaves strings null and numbers zero until set; getters return fields
 * exactly as stored, with no conversion or validation.
 */
package mappingfiles.untax;

import java.io.Serializable;

/**
 * <b>描述:</b>本实体类对应的是非税征管子系统数据库表中的UNTAX_UNITITEM_WHOLE_ALLOT表
 * <b>功能:</b>非税征管子系统数据库表中的UNTAX_UNITITEM_WHOLE_ALLOT表实体类
 *
 */
public class UntaxUnititemWholeAllot implements Serializable{
	/**
	 * 主键
	 */
	private String CHR_ID;
	/**
	 * 单位固定缴款书代码 
	 */
	private String MAIN_ID;
	/**
	 * 行号   
	 */
	private long ROW_NUM;
	/**
	 * 列号   
	 */
	private long COL_NUM;
	/**
	 * 上限   
	 */
	private double UPLIMIT;
	/**
	 * 下限  
	 */
	private double LOWLIMIT;
	/**
	 * 中央分成  
	 */
	private String WL_ALLOT_CODE;
	/**
	 * 值    
	 */
	private double SCALE_VALUE;
	/**
	 * 最后一次修改时间      
	 */
	private String LAST_VER;
	// 构造方法----------------------------------------------------------------------------------------------------------
	 public UntaxUnititemWholeAllot(){}
	
	 /**
	  * Arguments map to fields strictly by position; UPLIMIT and LOWLIMIT sit side by side as
	  * doubles, like ROW_NUM and COL_NUM as longs, so swapping either pair still compiles and
	  * stores reversed values.
	  */
	 public UntaxUnititemWholeAllot(String CHR_ID,String MAIN_ID,long ROW_NUM,long COL_NUM,double UPLIMIT,double LOWLIMIT,String WL_ALLOT_CODE,double SCALE_VALUE,String LAST_VER){
		 this.CHR_ID = CHR_ID;
		 this.MAIN_ID = MAIN_ID;
		 this.ROW_NUM =ROW_NUM;
		 this.COL_NUM = COL_NUM;
		 this.UPLIMIT=UPLIMIT;
		 this.LOWLIMIT=LOWLIMIT;
		 this.WL_ALLOT_CODE=WL_ALLOT_CODE;
		 this.SCALE_VALUE=SCALE_VALUE;
		 this.LAST_VER=LAST_VER;
	 }
	// 属性方法----------------------------------------------------------------------------------------------------------
	
	
	public String getCHR_ID() {
		return CHR_ID;
	}

	/**
	 * Each parameter differs from its field only in the case of its first letter, so the
	 * unqualified name on the left refers to the field.
	 */
	public void setCHR_ID(String cHR_ID) {
		CHR_ID = cHR_ID;
	}

	public String getMAIN_ID() {
		return MAIN_ID;
	}

	public void setMAIN_ID(String mAIN_ID) {
		MAIN_ID = mAIN_ID;
	}

	public long getROW_NUM() {
		return ROW_NUM;
	}

	public void setROW_NUM(long rOW_NUM) {
		ROW_NUM = rOW_NUM;
	}

	public long getCOL_NUM() {
		return COL_NUM;
	}

	public void setCOL_NUM(long cOL_NUM) {
		COL_NUM = cOL_NUM;
	}

	public double getUPLIMIT() {
		return UPLIMIT;
	}

	public void setUPLIMIT(double uPLIMIT) {
		UPLIMIT = uPLIMIT;
	}

	public double getLOWLIMIT() {
		return LOWLIMIT;
	}

	public void setLOWLIMIT(double lOWLIMIT) {
		LOWLIMIT = lOWLIMIT;
	}

	public String getWL_ALLOT_CODE() {
		return WL_ALLOT_CODE;
	}

	public void setWL_ALLOT_CODE(String wL_ALLOT_CODE) {
		WL_ALLOT_CODE = wL_ALLOT_CODE;
	}

	/**
	 * Kept as a double, so a value such as 0.1 is stored only approximately.
	 */
	public double getSCALE_VALUE() {
		return SCALE_VALUE;
	}

	public void setSCALE_VALUE(double sCALE_VALUE) {
		SCALE_VALUE = sCALE_VALUE;
	}

	public String getLAST_VER() {
		return LAST_VER;
	}

	public void setLAST_VER(String lAST_VER) {
		LAST_VER = lAST_VER;
	}
}
