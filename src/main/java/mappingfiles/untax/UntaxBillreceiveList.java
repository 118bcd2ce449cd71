/*
 * Serializable bean for one bill range of a bill receipt. It has the same fields as
 * UntaxBillinstoreList except measure, but it does not extend that class, so a change made to
 * either one does not reach the other. Every accessor only stores or returns its field, with no
 * checks.
 */
package mappingfiles.untax;

import java.io.Serializable;

/**
 * One row of untax_billreceive_list, the bill ranges of a bill receipt.
 */
public class UntaxBillreceiveList implements Serializable {

	private String chrId;
	private String mainId;
	private String untaxBillnameId;
	/**
	 * The price key, multiple and price are Strings while money is a double. Arithmetic across
	 * them needs parsing, and nothing keeps money in line with price.
	 */
	private String untaxBillpriceId;
	private String muls;
	private String price;
	/**
	 * Begin and end bill numbers are text, so leading zeros are kept. No order between them is
	 * checked.
	 */
	private String bgnBillNo;
	private String endBillNo;
	/**
	 * storeNum and booknum are independent longs that read 0 when never set.
	 */
	private long storeNum;
	private String remark;
	/**
	 * The deletion mark is a long and defaults to 0.
	 */
	private long isDeleted;
	private double money;
	private long booknum;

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

	public String getUntaxBillpriceId() {
		return this.untaxBillpriceId;
	}

	public void setUntaxBillpriceId(String untaxBillpriceId) {
		this.untaxBillpriceId = untaxBillpriceId;
	}

	public String getMuls() {
		return this.muls;
	}

	public void setMuls(String muls) {
		this.muls = muls;
	}

	public String getPrice() {
		return this.price;
	}

	public void setPrice(String price) {
		this.price = price;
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

	public double getMoney() {
		return this.money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public long getBooknum() {
		return this.booknum;
	}

	public void setBooknum(long booknum) {
		this.booknum = booknum;
	}
}
