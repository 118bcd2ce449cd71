/*
 * Carries one record of twenty-one values as private fields, each read and written through its own
 * getter and setter, with no logic beyond storing what it is given. Three constructors fill it to
 * different depths: none, four fields, or eighteen fields. Whatever a constructor skips keeps the
 * Java default, which is null for a String and 0 for a long. The class is Serializable and every
 * field is a String or a long, so an instance can go through standard Java serialization as a
 * whole.
 */
package mappingfiles.untax;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes the stream id from the class shape. Adding,
 * removing or retyping a field changes that id, and objects serialized under the old shape then
 * fail to deserialize.
 */
public class UntaxBillputsale implements Serializable {

    /**
     * fromen is set by neither argument constructor, so it stays null until setFromen is called.
     */
    private String fromen;

    public String getFromen() {
        return fromen;
    }

    public void setFromen(String fromen) {
        this.fromen = fromen;
    }

    /**
     * Produces an empty instance in which every String field is null and every long field is 0
     * until setters run.
     */
    public UntaxBillputsale() {
    }

    /**
     * Assigns only the four given fields and leaves the rest at their defaults, so getRemark()
     * returns null and getOrderNum() returns 0.
     */
    public UntaxBillputsale(String chrId, long setYear, String latestOpDate, long isDeleted) {
        this.chrId = chrId;
        this.setYear = setYear;
        this.latestOpDate = latestOpDate;
        this.isDeleted = isDeleted;
    }

    /**
     * Assigns eighteen fields strictly by position. Neighbouring parameters often share a type,
     * such as createDate, createUser and latestOpDate, so a swapped argument compiles and lands in
     * the wrong field. fromen, isdisten and fromid are not parameters and keep null, 0 and null.
     */
    public UntaxBillputsale(String chrId, long setYear, String createDate, String createUser, String latestOpDate, long isDeleted, String latestOpUser, String rgCode, String billserialNo, String enId, String receiver, long orderNum, String remark, String belongOrg, String orgType, String rcid, long isend, String putsaleDate) {
        this.chrId = chrId;
        this.setYear = setYear;
        this.createDate = createDate;
        this.createUser = createUser;
        this.latestOpDate = latestOpDate;
        this.isDeleted = isDeleted;
        this.latestOpUser = latestOpUser;
        this.rgCode = rgCode;
        this.billserialNo = billserialNo;
        this.enId = enId;
        this.receiver = receiver;
        this.orderNum = orderNum;
        this.remark = remark;
        this.belongOrg = belongOrg;
        this.orgType = orgType;
        this.rcid = rcid;
        this.isend = isend;
        this.putsaleDate = putsaleDate;
    }

    private String chrId;

    public String getChrId() {
        return this.chrId;
    }

    public void setChrId(String chrId) {
        this.chrId = chrId;
    }

    /**
     * setYear is a primitive long, so an unset year reads as 0 rather than null. isDeleted,
     * orderNum, isend and isdisten behave the same way.
     */
    private long setYear;

    public long getSetYear() {
        return this.setYear;
    }

    public void setSetYear(long setYear) {
        this.setYear = setYear;
    }

    private String createDate;

    public String getCreateDate() {
        return this.createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    private String createUser;

    public String getCreateUser() {
        return this.createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    private String latestOpDate;

    public String getLatestOpDate() {
        return this.latestOpDate;
    }

    public void setLatestOpDate(String latestOpDate) {
        this.latestOpDate = latestOpDate;
    }

    private long isDeleted;

    public long getIsDeleted() {
        return this.isDeleted;
    }

    /**
     * Stores any long unchanged; no range check is made here.
     */
    public void setIsDeleted(long isDeleted) {
        this.isDeleted = isDeleted;
    }

    private String latestOpUser;

    public String getLatestOpUser() {
        return this.latestOpUser;
    }

    public void setLatestOpUser(String latestOpUser) {
        this.latestOpUser = latestOpUser;
    }

    private String rgCode;

    public String getRgCode() {
        return this.rgCode;
    }

    public void setRgCode(String rgCode) {
        this.rgCode = rgCode;
    }

    private String billserialNo;

    public String getBillserialNo() {
        return this.billserialNo;
    }

    public void setBillserialNo(String billserialNo) {
        this.billserialNo = billserialNo;
    }

    private String enId;

    public String getEnId() {
        return this.enId;
    }

    public void setEnId(String enId) {
        this.enId = enId;
    }

    private String receiver;

    public String getReceiver() {
        return this.receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    private long orderNum;

    public long getOrderNum() {
        return this.orderNum;
    }

    public void setOrderNum(long orderNum) {
        this.orderNum = orderNum;
    }

    private String remark;

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    private String belongOrg;

    public String getBelongOrg() {
        return this.belongOrg;
    }

    public void setBelongOrg(String belongOrg) {
        this.belongOrg = belongOrg;
    }

    private String orgType;

    public String getOrgType() {
        return this.orgType;
    }

    public void setOrgType(String orgType) {
        this.orgType = orgType;
    }

    private String rcid;

    public String getRcid() {
        return this.rcid;
    }

    public void setRcid(String rcid) {
        this.rcid = rcid;
    }

    private long isend;

    public long getIsend() {
        return this.isend;
    }

    public void setIsend(long isend) {
        this.isend = isend;
    }

    private String putsaleDate;

    public String getPutsaleDate() {
        return this.putsaleDate;
    }

    public void setPutsaleDate(String putsaleDate) {
        this.putsaleDate = putsaleDate;
    }

    /**
     * isdisten can be changed only through its setter, and both argument constructors leave it at
     * 0.
     */
    private long isdisten;

    public long getIsdisten() {
        return this.isdisten;
    }

    public void setIsdisten(long isdisten) {
        this.isdisten = isdisten;
    }

    /**
     * fromid, like fromen, is assigned only by its setter and is null otherwise.
     */
    private String fromid;

    public String getFromid() {
        return this.fromid;
    }

    public void setFromid(String fromid) {
        this.fromid = fromid;
    }

}
