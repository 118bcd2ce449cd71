/*
 * Carries one record of eighteen values as private fields, with one getter and one setter each
 * that store and return exactly what they are given. The no-argument constructor leaves every
 * field at its Java default. The four-argument constructor fills chrId, setYear, latestOpDate and
 * isDeleted, and the eighteen-argument constructor fills every field. Because it is Serializable
 * and holds only String and long fields, an instance can go through standard Java serialization as
 * a whole.
 */
package mappingfiles.untax;

import java.io.Serializable;

/**
 * Without a declared serialVersionUID, the serialization id is computed from the class shape, so
 * changing any field stops instances serialized before the change from being read back.
 */
public class UntaxBillreceive implements Serializable {

    /**
     * Gives an empty instance with Strings null and longs 0, to be filled by setters.
     */
    public UntaxBillreceive() {
    }

    /**
     * Sets the four given fields; the other fourteen, receiveDate and remark among them, stay null
     * or 0, so getIsend() returns 0.
     */
    public UntaxBillreceive(String chrId, long setYear, String latestOpDate, long isDeleted) {
        this.chrId = chrId;
        this.setYear = setYear;
        this.latestOpDate = latestOpDate;
        this.isDeleted = isDeleted;
    }

    /**
     * Assigns every field by position, with the last parameter going to receiveDate. Runs of
     * same-typed parameters, such as rgCode, billserialNo, enId and receiver, accept swapped
     * values without a compile error.
     */
    public UntaxBillreceive(String chrId, long setYear, String createDate, String createUser, String latestOpDate, long isDeleted, String latestOpUser, String rgCode, String billserialNo, String enId, String receiver, long orderNum, String remark, String belongOrg, String orgType, String rcid, long isend, String receiveDate) {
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
        this.receiveDate = receiveDate;
    }

    private String chrId;

    public String getChrId() {
        return this.chrId;
    }

    public void setChrId(String chrId) {
        this.chrId = chrId;
    }

    /**
     * A primitive long, so an unassigned year reads 0, not null. isDeleted, orderNum and isend
     * behave the same way.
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
     * Accepts any long exactly as given; no check is made.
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

    /**
     * receiveDate is a String, so the setter takes whatever text it receives without parsing it or
     * checking its format.
     */
    private String receiveDate;

    public String getReceiveDate() {
        return this.receiveDate;
    }

    public void setReceiveDate(String receiveDate) {
        this.receiveDate = receiveDate;
    }

}
