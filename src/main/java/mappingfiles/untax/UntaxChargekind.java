/*
 * Carries one record of twenty-seven values in private fields whose upper-case names carry over
 * into the accessor names, as in getCHR_ID and setCHR_ID. Each accessor pair only stores or
 * returns its own field, so no value is checked against any other. The no-argument constructor
 * leaves all fields at Java defaults, the ten-argument constructor fills a subset, and the
 * twenty-seven-argument constructor fills every field. The type is Serializable, and since each
 * field is a String or a long, the whole instance serializes with standard Java serialization.
 */
package mappingfiles.untax;

import java.io.Serializable;

/**
 * Under JavaBeans naming, the property read by getCHR_ID is CHR_ID, not cHR_ID, because a name
 * whose first two letters are capitals keeps its case. Code that looks up properties by name must
 * use the upper-case form.
 */
public class UntaxChargekind implements Serializable {

    /**
     * Leaves every String field null and every long field 0.
     */
    public UntaxChargekind() {
    }

    /**
     * Fills ten fields. The seventeen it skips are all Strings and stay null, including PARENT_ID,
     * LAST_VER and the numbered CHR_CODE and CHR_ID fields.
     */
    public UntaxChargekind(String CHR_ID, long SET_YEAR, String CHR_CODE, String CHR_NAME, String LATEST_OP_DATE, long IS_DELETED, long ENABLED, long LEVEL_NUM, long IS_LEAF, String DISP_CODE) {
        // The parameters share the field names, so this. is required; a bare CHR_ID = CHR_ID would
        // assign the parameter to itself and leave the field unset. The same holds in every
        // setter.
        this.CHR_ID = CHR_ID;
        this.SET_YEAR = SET_YEAR;
        this.CHR_CODE = CHR_CODE;
        this.CHR_NAME = CHR_NAME;
        this.LATEST_OP_DATE = LATEST_OP_DATE;
        this.IS_DELETED = IS_DELETED;
        this.ENABLED = ENABLED;
        this.LEVEL_NUM = LEVEL_NUM;
        this.IS_LEAF = IS_LEAF;
        this.DISP_CODE = DISP_CODE;
    }

    /**
     * Assigns all twenty-seven fields by position. The three longs ENABLED, LEVEL_NUM and IS_LEAF
     * sit side by side, and CHR_CODE1 to CHR_CODE5 run straight into CHR_ID1 to CHR_ID5. Ten
     * Strings in a row can therefore be shifted by one without any compile error.
     */
    public UntaxChargekind(String CHR_ID, long SET_YEAR, String CHR_CODE, String CHR_NAME, String CREATE_DATE, String CREATE_USER, String LATEST_OP_DATE, long IS_DELETED, String LATEST_OP_USER, String LAST_VER, String RG_CODE, String REMARK, long ENABLED, long LEVEL_NUM, long IS_LEAF, String CHR_CODE1, String CHR_CODE2, String CHR_CODE3, String CHR_CODE4, String CHR_CODE5, String CHR_ID1, String CHR_ID2, String CHR_ID3, String CHR_ID4, String CHR_ID5, String PARENT_ID, String DISP_CODE) {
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
        this.RG_CODE = RG_CODE;
        this.REMARK = REMARK;
        this.ENABLED = ENABLED;
        this.LEVEL_NUM = LEVEL_NUM;
        this.IS_LEAF = IS_LEAF;
        this.CHR_CODE1 = CHR_CODE1;
        this.CHR_CODE2 = CHR_CODE2;
        this.CHR_CODE3 = CHR_CODE3;
        this.CHR_CODE4 = CHR_CODE4;
        this.CHR_CODE5 = CHR_CODE5;
        this.CHR_ID1 = CHR_ID1;
        this.CHR_ID2 = CHR_ID2;
        this.CHR_ID3 = CHR_ID3;
        this.CHR_ID4 = CHR_ID4;
        this.CHR_ID5 = CHR_ID5;
        this.PARENT_ID = PARENT_ID;
        this.DISP_CODE = DISP_CODE;
    }

    private String CHR_ID;

    public String getCHR_ID() {
        return this.CHR_ID;
    }

    public void setCHR_ID(String CHR_ID) {
        this.CHR_ID = CHR_ID;
    }

    /**
     * A long, so an unset SET_YEAR reads 0; IS_DELETED, ENABLED, LEVEL_NUM and IS_LEAF behave the
     * same way.
     */
    private long SET_YEAR;

    public long getSET_YEAR() {
        return this.SET_YEAR;
    }

    public void setSET_YEAR(long SET_YEAR) {
        this.SET_YEAR = SET_YEAR;
    }

    private String CHR_CODE;

    public String getCHR_CODE() {
        return this.CHR_CODE;
    }

    public void setCHR_CODE(String CHR_CODE) {
        this.CHR_CODE = CHR_CODE;
    }

    private String CHR_NAME;

    public String getCHR_NAME() {
        return this.CHR_NAME;
    }

    public void setCHR_NAME(String CHR_NAME) {
        this.CHR_NAME = CHR_NAME;
    }

    private String CREATE_DATE;

    public String getCREATE_DATE() {
        return this.CREATE_DATE;
    }

    public void setCREATE_DATE(String CREATE_DATE) {
        this.CREATE_DATE = CREATE_DATE;
    }

    private String CREATE_USER;

    public String getCREATE_USER() {
        return this.CREATE_USER;
    }

    public void setCREATE_USER(String CREATE_USER) {
        this.CREATE_USER = CREATE_USER;
    }

    private String LATEST_OP_DATE;

    public String getLATEST_OP_DATE() {
        return this.LATEST_OP_DATE;
    }

    public void setLATEST_OP_DATE(String LATEST_OP_DATE) {
        this.LATEST_OP_DATE = LATEST_OP_DATE;
    }

    private long IS_DELETED;

    public long getIS_DELETED() {
        return this.IS_DELETED;
    }

    public void setIS_DELETED(long IS_DELETED) {
        this.IS_DELETED = IS_DELETED;
    }

    private String LATEST_OP_USER;

    public String getLATEST_OP_USER() {
        return this.LATEST_OP_USER;
    }

    public void setLATEST_OP_USER(String LATEST_OP_USER) {
        this.LATEST_OP_USER = LATEST_OP_USER;
    }

    /**
     * LAST_VER is set only by the full constructor or by its setter; the ten-argument constructor
     * leaves it null.
     */
    private String LAST_VER;

    public String getLAST_VER() {
        return this.LAST_VER;
    }

    public void setLAST_VER(String LAST_VER) {
        this.LAST_VER = LAST_VER;
    }

    private String RG_CODE;

    public String getRG_CODE() {
        return this.RG_CODE;
    }

    public void setRG_CODE(String RG_CODE) {
        this.RG_CODE = RG_CODE;
    }

    private String REMARK;

    public String getREMARK() {
        return this.REMARK;
    }

    public void setREMARK(String REMARK) {
        this.REMARK = REMARK;
    }

    private long ENABLED;

    public long getENABLED() {
        return this.ENABLED;
    }

    public void setENABLED(long ENABLED) {
        this.ENABLED = ENABLED;
    }

    /**
     * setLEVEL_NUM and setIS_LEAF store any long and do not touch PARENT_ID or the numbered
     * CHR_CODE and CHR_ID fields, so keeping those values consistent with each other is up to the
     * caller.
     */
    private long LEVEL_NUM;

    public long getLEVEL_NUM() {
        return this.LEVEL_NUM;
    }

    public void setLEVEL_NUM(long LEVEL_NUM) {
        this.LEVEL_NUM = LEVEL_NUM;
    }

    private long IS_LEAF;

    public long getIS_LEAF() {
        return this.IS_LEAF;
    }

    public void setIS_LEAF(long IS_LEAF) {
        this.IS_LEAF = IS_LEAF;
    }

    /**
     * CHR_CODE1 to CHR_CODE5 and CHR_ID1 to CHR_ID5 are ten independent fields; nothing here
     * derives them from CHR_CODE, CHR_ID or PARENT_ID.
     */
    private String CHR_CODE1;

    public String getCHR_CODE1() {
        return this.CHR_CODE1;
    }

    public void setCHR_CODE1(String CHR_CODE1) {
        this.CHR_CODE1 = CHR_CODE1;
    }

    private String CHR_CODE2;

    public String getCHR_CODE2() {
        return this.CHR_CODE2;
    }

    public void setCHR_CODE2(String CHR_CODE2) {
        this.CHR_CODE2 = CHR_CODE2;
    }

    private String CHR_CODE3;

    public String getCHR_CODE3() {
        return this.CHR_CODE3;
    }

    public void setCHR_CODE3(String CHR_CODE3) {
        this.CHR_CODE3 = CHR_CODE3;
    }

    private String CHR_CODE4;

    public String getCHR_CODE4() {
        return this.CHR_CODE4;
    }

    public void setCHR_CODE4(String CHR_CODE4) {
        this.CHR_CODE4 = CHR_CODE4;
    }

    private String CHR_CODE5;

    public String getCHR_CODE5() {
        return this.CHR_CODE5;
    }

    public void setCHR_CODE5(String CHR_CODE5) {
        this.CHR_CODE5 = CHR_CODE5;
    }

    private String CHR_ID1;

    public String getCHR_ID1() {
        return this.CHR_ID1;
    }

    public void setCHR_ID1(String CHR_ID1) {
        this.CHR_ID1 = CHR_ID1;
    }

    private String CHR_ID2;

    public String getCHR_ID2() {
        return this.CHR_ID2;
    }

    public void setCHR_ID2(String CHR_ID2) {
        this.CHR_ID2 = CHR_ID2;
    }

    private String CHR_ID3;

    public String getCHR_ID3() {
        return this.CHR_ID3;
    }

    public void setCHR_ID3(String CHR_ID3) {
        this.CHR_ID3 = CHR_ID3;
    }

    private String CHR_ID4;

    public String getCHR_ID4() {
        return this.CHR_ID4;
    }

    public void setCHR_ID4(String CHR_ID4) {
        this.CHR_ID4 = CHR_ID4;
    }

    private String CHR_ID5;

    public String getCHR_ID5() {
        return this.CHR_ID5;
    }

    public void setCHR_ID5(String CHR_ID5) {
        this.CHR_ID5 = CHR_ID5;
    }

    private String PARENT_ID;

    public String getPARENT_ID() {
        return this.PARENT_ID;
    }

    public void setPARENT_ID(String PARENT_ID) {
        this.PARENT_ID = PARENT_ID;
    }

    /**
     * DISP_CODE is stored apart from CHR_CODE, and setting one never changes the other.
     */
    private String DISP_CODE;

    public String getDISP_CODE() {
        return this.DISP_CODE;
    }

    public void setDISP_CODE(String DISP_CODE) {
        this.DISP_CODE = DISP_CODE;
    }

}
