/*
 * Serializable bean for one item sort row. Its accessors only store and return values. Three
 * fields keep underscore names while the rest are camelCase, so their accessors are getChr_id,
 * getChr_code and getChr_name. Any code or query that refers to these properties must use the
 * names exactly as they stand here.
 */
package mappingfiles.untax;

import java.io.Serializable;

/**
 * One row of untax_itemsort, item sorts; BS_ItemSort_BO fills the keys it names and queries chr_id
 * and chr_code by HQL.
 */
public class UntaxItemsort implements Serializable {

	/**
	 * chr_id, chr_code and chr_name are the underscore-named fields. Renaming any of them also
	 * renames its accessors and means checking every query that names it.
	 */
	private String chr_id;
	/**
	 * The year is a primitive long and reads 0 when unset.
	 */
	private long setYear;
	private String chr_code;
	private String chr_name;
	private String dispCode;
	/**
	 * parentId, levelNum and isLeaf are stored as given. Nothing here checks that they agree with
	 * each other.
	 */
	private String parentId;
	private long levelNum;
	private long isLeaf;
	/**
	 * enabled and isDeleted are longs, not booleans, and both default to 0.
	 */
	private long enabled;
	private long isDeleted;
	/**
	 * The creation and last-change dates and users are plain Strings with no format checked.
	 */
	private String createDate;
	private String createUser;
	private String latestOpDate;
	private String latestOpUser;
	private String rgCode;
	/**
	 * agentflag is a String, unlike the long enabled and isDeleted marks, so checks on it compare
	 * text.
	 */
	private String agentflag;

	public String getChr_id() {
		return this.chr_id;
	}

	public void setChr_id(String chr_id) {
		this.chr_id = chr_id;
	}

	public long getSetYear() {
		return this.setYear;
	}

	public void setSetYear(long setYear) {
		this.setYear = setYear;
	}

	public String getChr_code() {
		return this.chr_code;
	}

	public void setChr_code(String chr_code) {
		this.chr_code = chr_code;
	}

	public String getChr_name() {
		return this.chr_name;
	}

	public void setChr_name(String chr_name) {
		this.chr_name = chr_name;
	}

	public String getDispCode() {
		return this.dispCode;
	}

	public void setDispCode(String dispCode) {
		this.dispCode = dispCode;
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

	public String getAgentflag() {
		return this.agentflag;
	}

	public void setAgentflag(String agentflag) {
		this.agentflag = agentflag;
	}
}
