/*
 * Holds one report header as plain fields behind getter and setter pairs, with no validation or
 * derived values. String fields start as null and long fields as 0, so an object whose longs were
 * never set cannot be told apart from one set to 0.
 */
package mappingfiles.untax;

import java.io.Serializable;

/**
 * One row of untax_0_billendreport, bill end reports.
 */
public class UntaxBillendreport implements Serializable {

	private String chrId;
	/**
	 * Primitive, so a missing year shows as 0.
	 */
	private long setYear;
	/**
	 * Dates and times are plain text; DateTimeUtils produces yyyy-MM-dd or yyyy-MM-dd HH:mm:ss
	 * strings, which sort in time order as text.
	 */
	private String createDate;
	private String createUser;
	private String latestOpDate;
	/**
	 * Where BillAreaBalance filters on an is_deleted column it keeps only rows whose value is 0 or
	 * null.
	 */
	private long isDeleted;
	private String latestOpUser;
	private String rgCode;
	private String billserialNo;
	private String enId;
	private String remark;
	/**
	 * Nothing here assigns or orders this number; the value is stored as set.
	 */
	private long orderNum;
	private String rcid;
	/**
	 * A long flag with no range check; any value can be set.
	 */
	private long isend;

	public String getChrId() {
		return this.chrId;
	}

	public void setChrId(String chrId) {
		this.chrId = chrId;
	}

	public long getSetYear() {
		return this.setYear;
	}

	public void setSetYear(long setYear) {
		this.setYear = setYear;
	}

	public String getCreateDate() {
		return this.createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getCreateUser() {
		return this.createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public String getLatestOpDate() {
		return this.latestOpDate;
	}

	public void setLatestOpDate(String latestOpDate) {
		this.latestOpDate = latestOpDate;
	}

	public long getIsDeleted() {
		return this.isDeleted;
	}

	public void setIsDeleted(long isDeleted) {
		this.isDeleted = isDeleted;
	}

	public String getLatestOpUser() {
		return this.latestOpUser;
	}

	public void setLatestOpUser(String latestOpUser) {
		this.latestOpUser = latestOpUser;
	}

	public String getRgCode() {
		return this.rgCode;
	}

	public void setRgCode(String rgCode) {
		this.rgCode = rgCode;
	}

	public String getBillserialNo() {
		return this.billserialNo;
	}

	public void setBillserialNo(String billserialNo) {
		this.billserialNo = billserialNo;
	}

	public String getEnId() {
		return this.enId;
	}

	public void setEnId(String enId) {
		this.enId = enId;
	}

	public String getRemark() {
		return this.remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public long getOrderNum() {
		return this.orderNum;
	}

	public void setOrderNum(long orderNum) {
		this.orderNum = orderNum;
	}

	public String getRcid() {
		return this.rcid;
	}

	public void setRcid(String rcid) {
		this.rcid = rcid;
	}

	public long getIsend() {
		return this.isend;
	}

	public void setIsend(long isend) {
		this.isend = isend;
	}
}
