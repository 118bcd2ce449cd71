/*
 * Holds one detail line of a report as plain fields behind getter and setter pairs, with no checks
 * linking its range bounds, count and amount.
 */
package mappingfiles.untax;

import java.io.Serializable;

/**
 * One row of untax_0_billendreport_detail, the bill ranges of a bill end report.
 */
public class UntaxBillendreportDetail implements Serializable {

	private String chrId;
	private String mainId;
	private String untaxBilltypeId;
	/**
	 * Bounds are text; that begin is not after end is not checked here.
	 */
	private String bgnBillNo;
	private String endBillNo;
	/**
	 * Stored as given; it is not derived from the bounds.
	 */
	private long storeNum;
	private String remark;
	private long isDeleted;
	/**
	 * A String rather than a boolean, so any text, or null, can be stored.
	 */
	private String checked;
	/**
	 * A binary double, so sums of many amounts can drift; MathTool.add and sub go through decimal
	 * strings to keep such sums exact to the printed digits.
	 */
	private double money;
	private long reportType;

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

	public String getUntaxBilltypeId() {
		return this.untaxBilltypeId;
	}

	public void setUntaxBilltypeId(String untaxBilltypeId) {
		this.untaxBilltypeId = untaxBilltypeId;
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

	public String getChecked() {
		return this.checked;
	}

	public void setChecked(String checked) {
		this.checked = checked;
	}

	public double getMoney() {
		return this.money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public long getReportType() {
		return this.reportType;
	}

	public void setReportType(long reportType) {
		this.reportType = reportType;
	}
}
