/*
 * Serializable header bean for in-store applications. UntaxBillinstore, UntaxBillinstoreReturn and
 * UntaxBillinstrReturn extend it and add no fields, so all three carry exactly these fields. A
 * field changed here changes all of those rows. Every accessor only stores or returns its value,
 * with no validation.
 */
package mappingfiles.untax;

import java.io.Serializable;

/**
 * One row of untax_billinstore, bill in-store applications: the header shape the BO classes build
 * for in-store, in-store return and return-to-stock bills.
 */
public class UntaxBillputapply implements Serializable {

	private String chrId;
	/**
	 * The year is a primitive long and reads 0 when unset.
	 */
	private long setYear;
	/**
	 * Creation, last-change, in-store and make dates are all plain Strings, so no date format is
	 * parsed or enforced by this bean.
	 */
	private String createDate;
	private String createUser;
	private String latestOpDate;
	/**
	 * The deletion mark is a long, not a boolean, and defaults to 0.
	 */
	private long isDeleted;
	private String rgCode;
	/**
	 * The serial number is held as text, so leading zeros are kept.
	 */
	private String billserialNo;
	private String enId;
	/**
	 * The put-type and source keys are bare Strings. Nothing here resolves them or checks that
	 * they refer to existing rows.
	 */
	private String untaxBillputtypeId;
	private String untaxBillsourceId;
	private String deliverNo;
	private String remark;
	private String instoreDate;
	private String makeShanDate;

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

	public String getUntaxBillputtypeId() {
		return this.untaxBillputtypeId;
	}

	public void setUntaxBillputtypeId(String untaxBillputtypeId) {
		this.untaxBillputtypeId = untaxBillputtypeId;
	}

	public String getUntaxBillsourceId() {
		return this.untaxBillsourceId;
	}

	public void setUntaxBillsourceId(String untaxBillsourceId) {
		this.untaxBillsourceId = untaxBillsourceId;
	}

	public String getDeliverNo() {
		return this.deliverNo;
	}

	public void setDeliverNo(String deliverNo) {
		this.deliverNo = deliverNo;
	}

	public String getRemark() {
		return this.remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getInstoreDate() {
		return this.instoreDate;
	}

	public void setInstoreDate(String instoreDate) {
		this.instoreDate = instoreDate;
	}

	public String getMakeShanDate() {
		return this.makeShanDate;
	}

	public void setMakeShanDate(String makeShanDate) {
		this.makeShanDate = makeShanDate;
	}
}
