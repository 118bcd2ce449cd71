/*
 * Serializable bean for one bill name row. It carries codes and names, a parent link with level
 * and leaf marks, number lengths, stock limits, the face value, and the keys of several price
 * rows. Every accessor only stores or returns its field. No relation between fields, such as lower
 * and upper stock or parent and level, is enforced here, so callers must keep such values
 * consistent themselves.
 */
package mappingfiles.untax;

import java.io.Serializable;

/**
 * One row of untax_billname, bill names (bill types): one row per kind of bill, its number
 * lengths, stock limits and prices.
 */
public class UntaxBillname implements Serializable {

	/**
	 * Key of the row. The bank tests write bill name rows keyed by this column and point payments
	 * at them through billtype_id.
	 */
	private String chrId;
	/**
	 * The year is a primitive long, so a row built without it reads 0.
	 */
	private long setYear;
	/**
	 * The internal code, display code and name are three separate Strings. Setting one never fills
	 * the others.
	 */
	private String chrCode;
	private String dispCode;
	private String chrName;
	/**
	 * Creation and last-change dates are plain Strings. No format is parsed or checked here.
	 */
	private String createDate;
	private String latestOpDate;
	private String rgCode;
	/**
	 * parentId, levelNum and isLeaf are stored exactly as given. Nothing ties the level or leaf
	 * mark to whether a parent is present.
	 */
	private String parentId;
	private long levelNum;
	private long isLeaf;
	/**
	 * enabled and isDeleted are longs rather than booleans, so any number can be stored. Both read
	 * 0 when unset.
	 */
	private long enabled;
	private long isDeleted;
	private String parentvalue;
	private String billkind;
	private String prickle;
	/**
	 * unitNumber, unitCouplet and direct are primitive longs that default to 0. No range is
	 * checked.
	 */
	private long unitNumber;
	private long unitCouplet;
	private long direct;
	private String usageWay;
	/**
	 * The face value is a double, held apart from the price keys further down.
	 */
	private double billValue;
	/**
	 * billLength and verifyLength are plain longs. The bank test data writes 8 and 0 for its bill
	 * name and uses eight-character bill numbers such as 00000101, and nothing here checks a
	 * number against either length.
	 */
	private long billLength;
	private long verifyLength;
	/**
	 * Upper and lower stock limits are separate longs. Nothing here requires the lower to be at or
	 * below the upper.
	 */
	private long stockUpper;
	private long stockLower;
	/**
	 * strict is a String, so comparing it with a number needs parsing.
	 */
	private String strict;
	private String remark;
	private long inforows;
	private String track;
	private String ration;
	private String lastVer;
	private String reportId;
	/**
	 * The end date is text, like the other dates in this class.
	 */
	private String endDate;
	private String printeryId;
	/**
	 * Seven separate price keys follow, one per stage named in the field. They are independent
	 * Strings, so setting one never fills another, and any of them may be null.
	 */
	private String printPriceId;
	private String financePriceId;
	private String dispatchPriceId;
	private String instorePriceId;
	private String receivePriceId;
	private String putsalePriceId;
	private String distributePriceId;
	/**
	 * packnum and canusemonths are primitive longs that read 0 when never set.
	 */
	private long packnum;
	private long canusemonths;
	private String billspec;
	private String incitemid;
	/**
	 * isnotice and ismanage are Strings, unlike enabled and isDeleted which are longs. A check on
	 * them compares text, not numbers.
	 */
	private String isnotice;
	private String ismanage;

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

	public String getChrCode() {
		return this.chrCode;
	}

	public void setChrCode(String chrCode) {
		this.chrCode = chrCode;
	}

	public String getDispCode() {
		return this.dispCode;
	}

	public void setDispCode(String dispCode) {
		this.dispCode = dispCode;
	}

	public String getChrName() {
		return this.chrName;
	}

	public void setChrName(String chrName) {
		this.chrName = chrName;
	}

	public String getCreateDate() {
		return this.createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getLatestOpDate() {
		return this.latestOpDate;
	}

	public void setLatestOpDate(String latestOpDate) {
		this.latestOpDate = latestOpDate;
	}

	public String getRgCode() {
		return this.rgCode;
	}

	public void setRgCode(String rgCode) {
		this.rgCode = rgCode;
	}

	public String getParentId() {
		return this.parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public long getLevelNum() {
		return this.levelNum;
	}

	public void setLevelNum(long levelNum) {
		this.levelNum = levelNum;
	}

	public long getIsLeaf() {
		return this.isLeaf;
	}

	public void setIsLeaf(long isLeaf) {
		this.isLeaf = isLeaf;
	}

	public long getEnabled() {
		return this.enabled;
	}

	public void setEnabled(long enabled) {
		this.enabled = enabled;
	}

	public long getIsDeleted() {
		return this.isDeleted;
	}

	public void setIsDeleted(long isDeleted) {
		this.isDeleted = isDeleted;
	}

	public String getParentvalue() {
		return this.parentvalue;
	}

	public void setParentvalue(String parentvalue) {
		this.parentvalue = parentvalue;
	}

	public String getBillkind() {
		return this.billkind;
	}

	public void setBillkind(String billkind) {
		this.billkind = billkind;
	}

	public String getPrickle() {
		return this.prickle;
	}

	public void setPrickle(String prickle) {
		this.prickle = prickle;
	}

	public long getUnitNumber() {
		return this.unitNumber;
	}

	public void setUnitNumber(long unitNumber) {
		this.unitNumber = unitNumber;
	}

	public long getUnitCouplet() {
		return this.unitCouplet;
	}

	public void setUnitCouplet(long unitCouplet) {
		this.unitCouplet = unitCouplet;
	}

	public long getDirect() {
		return this.direct;
	}

	public void setDirect(long direct) {
		this.direct = direct;
	}

	public String getUsageWay() {
		return this.usageWay;
	}

	public void setUsageWay(String usageWay) {
		this.usageWay = usageWay;
	}

	public double getBillValue() {
		return this.billValue;
	}

	public void setBillValue(double billValue) {
		this.billValue = billValue;
	}

	public long getBillLength() {
		return this.billLength;
	}

	public void setBillLength(long billLength) {
		this.billLength = billLength;
	}

	public long getVerifyLength() {
		return this.verifyLength;
	}

	public void setVerifyLength(long verifyLength) {
		this.verifyLength = verifyLength;
	}

	public long getStockUpper() {
		return this.stockUpper;
	}

	public void setStockUpper(long stockUpper) {
		this.stockUpper = stockUpper;
	}

	public long getStockLower() {
		return this.stockLower;
	}

	public void setStockLower(long stockLower) {
		this.stockLower = stockLower;
	}

	public String getStrict() {
		return this.strict;
	}

	public void setStrict(String strict) {
		this.strict = strict;
	}

	public String getRemark() {
		return this.remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public long getInforows() {
		return this.inforows;
	}

	public void setInforows(long inforows) {
		this.inforows = inforows;
	}

	public String getTrack() {
		return this.track;
	}

	public void setTrack(String track) {
		this.track = track;
	}

	public String getRation() {
		return this.ration;
	}

	public void setRation(String ration) {
		this.ration = ration;
	}

	public String getLastVer() {
		return this.lastVer;
	}

	public void setLastVer(String lastVer) {
		this.lastVer = lastVer;
	}

	public String getReportId() {
		return this.reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public String getEndDate() {
		return this.endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getPrinteryId() {
		return this.printeryId;
	}

	public void setPrinteryId(String printeryId) {
		this.printeryId = printeryId;
	}

	public String getPrintPriceId() {
		return this.printPriceId;
	}

	public void setPrintPriceId(String printPriceId) {
		this.printPriceId = printPriceId;
	}

	public String getFinancePriceId() {
		return this.financePriceId;
	}

	public void setFinancePriceId(String financePriceId) {
		this.financePriceId = financePriceId;
	}

	public String getDispatchPriceId() {
		return this.dispatchPriceId;
	}

	public void setDispatchPriceId(String dispatchPriceId) {
		this.dispatchPriceId = dispatchPriceId;
	}

	public String getInstorePriceId() {
		return this.instorePriceId;
	}

	public void setInstorePriceId(String instorePriceId) {
		this.instorePriceId = instorePriceId;
	}

	public String getReceivePriceId() {
		return this.receivePriceId;
	}

	public void setReceivePriceId(String receivePriceId) {
		this.receivePriceId = receivePriceId;
	}

	public String getPutsalePriceId() {
		return this.putsalePriceId;
	}

	public void setPutsalePriceId(String putsalePriceId) {
		this.putsalePriceId = putsalePriceId;
	}

	public String getDistributePriceId() {
		return this.distributePriceId;
	}

	public void setDistributePriceId(String distributePriceId) {
		this.distributePriceId = distributePriceId;
	}

	public long getPacknum() {
		return this.packnum;
	}

	public void setPacknum(long packnum) {
		this.packnum = packnum;
	}

	public long getCanusemonths() {
		return this.canusemonths;
	}

	public void setCanusemonths(long canusemonths) {
		this.canusemonths = canusemonths;
	}

	public String getBillspec() {
		return this.billspec;
	}

	public void setBillspec(String billspec) {
		this.billspec = billspec;
	}

	public String getIncitemid() {
		return this.incitemid;
	}

	public void setIncitemid(String incitemid) {
		this.incitemid = incitemid;
	}

	public String getIsnotice() {
		return this.isnotice;
	}

	public void setIsnotice(String isnotice) {
		this.isnotice = isnotice;
	}

	public String getIsmanage() {
		return this.ismanage;
	}

	public void setIsmanage(String ismanage) {
		this.ismanage = ismanage;
	}
}
