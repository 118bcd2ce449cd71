/*
 * Keeps a voucher's values as plain bean properties that DTO.copy fills from a map, matching names
 * ignoring case, and DTO.toXMLData reads back, leaving details out because it is a List; set_year,
 * set_month and the is_ flags are ints, so a missing or empty value copied into them becomes 0,
 * and toXMLData always lists them.
 */
package com.milatec.pf.rule;

import java.util.ArrayList;
import java.util.List;

import com.milatec.pf.util.FBaseDTO;

/**
 * Stand-in for the platform's accounting voucher record (GL voucher service, workflow): the
 * voucher's id, amount, bill type, element values (en, mk, in_bis, ...), combination ids (ccid,
 * rcid), states and detail lines.
 */
public class FVoucherDTO extends FBaseDTO {

	private String vou_id;
	private String vou_no;
	private String vou_money;
	private String en_id;
	private String en_code;
	private int set_year;
	private int set_month;
	private String billtype_code;
	private String remark;
	private String rcid;
	private String ccid;
	private String coa_id;
	private int is_end;
	private int is_busincrease;
	private int is_valid;
	private String in_bis_id;
	private String in_bis_code;
	private String mk_id;
	private String mk_code;
	private String create_date;
	private String create_user;
	private String bill_date;
	private String summary;
	private String bac_id;
	private String bai_id;
	private String cb_id;
	private String cb_code;
	private String cb_name;
	private String ctrl_id;
	private String bill_no;
	private String print_user;
	private String print_date;
	private String warning;
	private String in_bis_name;
	private String ien_id;
	private String ien_code;
	private String ien_name;
	private String in_bs_id;
	private String in_bs_code;
	private String in_bs_name;
	private String mk_name;
	private List details = new ArrayList();

	public String getVou_id() {
		return vou_id;
	}

	public void setVou_id(String vou_id) {
		this.vou_id = vou_id;
	}

	public String getVou_no() {
		return vou_no;
	}

	public void setVou_no(String vou_no) {
		this.vou_no = vou_no;
	}

	public String getVou_money() {
		return vou_money;
	}

	public void setVou_money(String vou_money) {
		this.vou_money = vou_money;
	}

	public String getEn_id() {
		return en_id;
	}

	public void setEn_id(String en_id) {
		this.en_id = en_id;
	}

	public String getEn_code() {
		return en_code;
	}

	public void setEn_code(String en_code) {
		this.en_code = en_code;
	}

	public int getSet_year() {
		return set_year;
	}

	public void setSet_year(int set_year) {
		this.set_year = set_year;
	}

	public int getSet_month() {
		return set_month;
	}

	public void setSet_month(int set_month) {
		this.set_month = set_month;
	}

	public String getBilltype_code() {
		return billtype_code;
	}

	public void setBilltype_code(String billtype_code) {
		this.billtype_code = billtype_code;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRcid() {
		return rcid;
	}

	public void setRcid(String rcid) {
		this.rcid = rcid;
	}

	public String getCcid() {
		return ccid;
	}

	public void setCcid(String ccid) {
		this.ccid = ccid;
	}

	public String getCoa_id() {
		return coa_id;
	}

	public void setCoa_id(String coa_id) {
		this.coa_id = coa_id;
	}

	public int getIs_end() {
		return is_end;
	}

	public void setIs_end(int is_end) {
		this.is_end = is_end;
	}

	public int getIs_busincrease() {
		return is_busincrease;
	}

	public void setIs_busincrease(int is_busincrease) {
		this.is_busincrease = is_busincrease;
	}

	public int getIs_valid() {
		return is_valid;
	}

	public void setIs_valid(int is_valid) {
		this.is_valid = is_valid;
	}

	public String getIn_bis_id() {
		return in_bis_id;
	}

	public void setIn_bis_id(String in_bis_id) {
		this.in_bis_id = in_bis_id;
	}

	public String getIn_bis_code() {
		return in_bis_code;
	}

	public void setIn_bis_code(String in_bis_code) {
		this.in_bis_code = in_bis_code;
	}

	public String getMk_id() {
		return mk_id;
	}

	public void setMk_id(String mk_id) {
		this.mk_id = mk_id;
	}

	public String getMk_code() {
		return mk_code;
	}

	public void setMk_code(String mk_code) {
		this.mk_code = mk_code;
	}

	public String getCreate_date() {
		return create_date;
	}

	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}

	public String getCreate_user() {
		return create_user;
	}

	public void setCreate_user(String create_user) {
		this.create_user = create_user;
	}

	public String getBill_date() {
		return bill_date;
	}

	public void setBill_date(String bill_date) {
		this.bill_date = bill_date;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getBac_id() {
		return bac_id;
	}

	public void setBac_id(String bac_id) {
		this.bac_id = bac_id;
	}

	public String getBai_id() {
		return bai_id;
	}

	public void setBai_id(String bai_id) {
		this.bai_id = bai_id;
	}

	public String getCb_id() {
		return cb_id;
	}

	public void setCb_id(String cb_id) {
		this.cb_id = cb_id;
	}

	public String getCb_code() {
		return cb_code;
	}

	public void setCb_code(String cb_code) {
		this.cb_code = cb_code;
	}

	public String getCb_name() {
		return cb_name;
	}

	public void setCb_name(String cb_name) {
		this.cb_name = cb_name;
	}

	public String getCtrl_id() {
		return ctrl_id;
	}

	public void setCtrl_id(String ctrl_id) {
		this.ctrl_id = ctrl_id;
	}

	public String getBill_no() {
		return bill_no;
	}

	public void setBill_no(String bill_no) {
		this.bill_no = bill_no;
	}

	public String getPrint_user() {
		return print_user;
	}

	public void setPrint_user(String print_user) {
		this.print_user = print_user;
	}

	public String getPrint_date() {
		return print_date;
	}

	public void setPrint_date(String print_date) {
		this.print_date = print_date;
	}

	public String getWarning() {
		return warning;
	}

	public void setWarning(String warning) {
		this.warning = warning;
	}

	public String getIn_bis_name() {
		return in_bis_name;
	}

	public void setIn_bis_name(String in_bis_name) {
		this.in_bis_name = in_bis_name;
	}

	public String getIen_id() {
		return ien_id;
	}

	public void setIen_id(String ien_id) {
		this.ien_id = ien_id;
	}

	public String getIen_code() {
		return ien_code;
	}

	public void setIen_code(String ien_code) {
		this.ien_code = ien_code;
	}

	public String getIen_name() {
		return ien_name;
	}

	public void setIen_name(String ien_name) {
		this.ien_name = ien_name;
	}

	public String getIn_bs_id() {
		return in_bs_id;
	}

	public void setIn_bs_id(String in_bs_id) {
		this.in_bs_id = in_bs_id;
	}

	public String getIn_bs_code() {
		return in_bs_code;
	}

	public void setIn_bs_code(String in_bs_code) {
		this.in_bs_code = in_bs_code;
	}

	public String getIn_bs_name() {
		return in_bs_name;
	}

	public void setIn_bs_name(String in_bs_name) {
		this.in_bs_name = in_bs_name;
	}

	public String getMk_name() {
		return mk_name;
	}

	public void setMk_name(String mk_name) {
		this.mk_name = mk_name;
	}

	public List getDetails() {
		return details;
	}

	public void setDetails(List details) {
		this.details = details;
	}
}
