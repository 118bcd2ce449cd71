/*
 * Serializable bean for one bill range of a loss report. Each getter returns its field, and each
 * setter stores its argument without checking or converting it. Null and empty strings are kept as
 * given, and neither number field is ever checked for range.
 */
package mappingfiles.untax;

import java.io.Serializable;

/**
 * One row of untax_0_billinlossapply_detail, the bill ranges of a bill loss report.
 */
public class UntaxBillinlossapplyDetail implements Serializable {

	private String chrId;
	private String mainId;
	private String untaxBillnameId;
	/**
	 * Bill numbers are held as text, so leading zeros survive. Comparing two of them as Strings
	 * orders them by character, not by numeric value.
	 */
	private String bgnBillNo;
	private String endBillNo;
	/**
	 * The count is a primitive long, so a row that never had it set reads 0 rather than null.
	 */
	private long storeNum;
	private String remark;
	/**
	 * The deletion mark is a long, not a boolean. Any value can be stored, and an unset one reads
	 * 0.
	 */
	private long isDeleted;

	public String getChrId() {
		return this.chrId;
	}

	public void setChrId(String chrId) {
		this.chrId = chrId;
	}

	public String getMainId() {
		return this.mainId;
	}

	public void setMainId(String mainId) {
		this.mainId = mainId;
	}

	public String getUntaxBillnameId() {
		return this.untaxBillnameId;
	}

	public void setUntaxBillnameId(String untaxBillnameId) {
		this.untaxBillnameId = untaxBillnameId;
	}

	public String getBgnBillNo() {
		return this.bgnBillNo;
	}

	public void setBgnBillNo(String bgnBillNo) {
		this.bgnBillNo = bgnBillNo;
	}

	public String getEndBillNo() {
		return this.endBillNo;
	}

	public void setEndBillNo(String endBillNo) {
		this.endBillNo = endBillNo;
	}

	public long getStoreNum() {
		return this.storeNum;
	}

	public void setStoreNum(long storeNum) {
		this.storeNum = storeNum;
	}

	public String getRemark() {
		return this.remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public long getIsDeleted() {
		return this.isDeleted;
	}

	public void setIsDeleted(long isDeleted) {
		this.isDeleted = isDeleted;
	}
}
