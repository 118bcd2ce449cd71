package com.milatec.untax.incomepay.domain;

import com.milatec.pf.rule.FVoucherDTO;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Bill-level voucher. The setters for id, bill_no, pay_date and pay_money also copy their values
 * into inherited FVoucherDTO fields. Assign through these setters, not the fields, or the copies
 * drift.
 */
public class PayIncomeVoucherBillDTO extends FVoucherDTO implements Serializable {

	/**
	 * 序列化
	 */
	private static final long serialVersionUID = -3842699746162538264L;

	private String id;

	private String bill_no;

	private BigDecimal pay_money = new BigDecimal(0);

	private String payee_account_id;

	private String payee_account_no;

	private String payee_account_name;

	private String payee_account_bank;

	private String rec_account_id;

	private String rec_account_no;

	private String rec_account_name;

	private String rec_account_bank;

	private String rg_code;

	private String pay_date;

	private String confirm_user;

	private String confirm_date;

	private String print_date;

	/**
	 * Defaults to 0 until set; nothing here increments it on print.
	 */
	private int print_num;

	private String print_user;

	private String import_date;

	private String import_user;

	private String export_date;

	private String export_user;

	/**
	 * Defaults to 0 until set; nothing here increments it on export.
	 */
	private int export_num;

	/**
	 * Every new bill starts with is_valid 1 and is_end 0. Callers wanting other flags must set
	 * them after construction.
	 */
	public PayIncomeVoucherBillDTO() {
		super();
		setIs_valid(1);
		setIs_end(0);
	}

	/**
	 * @return the serialversionuid
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	/**
	 * @return the bill_no
	 */
	public String getBill_no() {
		return bill_no;
	}

	/**
	 * @param bill_no
	 *            the bill_no to set
	 */
	public void setBill_no(String bill_no) {
		// The number is also written to vou_no, so a later direct setVou_no call overrides it.
		this.bill_no = bill_no;
		// 分录上冗余的单据号码
		setVou_no(bill_no);
	}

	/**
	 * @return the confirm_date
	 */
	public String getConfirm_date() {
		return confirm_date;
	}

	/**
	 * @param confirm_date
	 *            the confirm_date to set
	 */
	public void setConfirm_date(String confirm_date) {
		this.confirm_date = confirm_date;
	}

	/**
	 * @return the confirm_user
	 */
	public String getConfirm_user() {
		return confirm_user;
	}

	/**
	 * @param confirm_user
	 *            the confirm_user to set
	 */
	public void setConfirm_user(String confirm_user) {
		this.confirm_user = confirm_user;
	}

	/**
	 * @return the export_date
	 */
	public String getExport_date() {
		return export_date;
	}

	/**
	 * @param export_date
	 *            the export_date to set
	 */
	public void setExport_date(String export_date) {
		this.export_date = export_date;
	}

	/**
	 * @return the export_num
	 */
	public int getExport_num() {
		return export_num;
	}

	/**
	 * @param export_num
	 *            the export_num to set
	 */
	public void setExport_num(int export_num) {
		this.export_num = export_num;
	}

	/**
	 * @return the export_user
	 */
	public String getExport_user() {
		return export_user;
	}

	/**
	 * @param export_user
	 *            the export_user to set
	 */
	public void setExport_user(String export_user) {
		this.export_user = export_user;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		// The id is also written to vou_id. A null id clears vou_id as well.
		this.id = id;
		// 分录上冗余的单据id
		setVou_id(id);
	}

	/**
	 * @return the pay_money as a string, "0" when unset
	 */
	public String getPay_money_str() {
		// A null amount yields "0". Otherwise the text comes from a double, so 12.50 gives "12.5"
		// and 12345678 gives "1.2345678E7".
		if (pay_money == null) {
			return "0";
		}
		return String.valueOf(pay_money.doubleValue());
	}

	/**
	 * @return the import_date
	 */
	public String getImport_date() {
		return import_date;
	}

	/**
	 * @param import_date
	 *            the import_date to set
	 */
	public void setImport_date(String import_date) {
		this.import_date = import_date;
	}

	/**
	 * @return the import_user
	 */
	public String getImport_user() {
		return import_user;
	}

	/**
	 * @param import_user
	 *            the import_user to set
	 */
	public void setImport_user(String import_user) {
		this.import_user = import_user;
	}

	/**
	 * @return the pay_date
	 */
	public String getPay_date() {
		return pay_date;
	}

	/**
	 * @param pay_date
	 *            the pay_date to set
	 */
	public void setPay_date(String pay_date) {
		this.pay_date = pay_date;
		//分录上的日期
		setBill_date(pay_date);
	}

	/**
	 * @return the pay_money
	 */
	public BigDecimal getPay_money() {
		return pay_money;
	}

	/**
	 * @param pay_money
	 *            the pay_money to set
	 */
	public void setPay_money(BigDecimal pay_money) {

		// The amount must not be null. The field is assigned first, then doubleValue throws
		// NullPointerException, leaving pay_money null and vou_money unchanged.
		this.pay_money = pay_money;
		//分录上冗余的金额字段
		setVou_money(String.valueOf(pay_money.doubleValue()));

		if (pay_money.signum() == -1) {
			setIs_busincrease(0);
		} else {
			setIs_busincrease(1);
		}
	}

	/**
	 * 将单据id和金额同步到分录字段
	 */
	public FVoucherDTO format() {
		// 分录上冗余的单据id
		setVou_id(this.getId());
		// Recopies id and amount into vou_id and vou_money from the current fields. Unlike
		// setPay_money, it tolerates a null amount and writes "0". It returns this for chaining.
		setVou_money(this.getPay_money_str());
		return this;
	}

	/**
	 * @return the payee_account_bank
	 */
	public String getPayee_account_bank() {
		return payee_account_bank;
	}

	/**
	 * @param payee_account_bank
	 *            the payee_account_bank to set
	 */
	public void setPayee_account_bank(String payee_account_bank) {
		this.payee_account_bank = payee_account_bank;
	}

	/**
	 * @return the payee_account_id
	 */
	public String getPayee_account_id() {
		return payee_account_id;
	}

	/**
	 * @param payee_account_id
	 *            the payee_account_id to set
	 */
	public void setPayee_account_id(String payee_account_id) {
		this.payee_account_id = payee_account_id;
	}

	/**
	 * @return the payee_account_name
	 */
	public String getPayee_account_name() {
		return payee_account_name;
	}

	/**
	 * @param payee_account_name
	 *            the payee_account_name to set
	 */
	public void setPayee_account_name(String payee_account_name) {
		this.payee_account_name = payee_account_name;
	}

	/**
	 * @return the payee_account_no
	 */
	public String getPayee_account_no() {
		return payee_account_no;
	}

	/**
	 * @param payee_account_no
	 *            the payee_account_no to set
	 */
	public void setPayee_account_no(String payee_account_no) {
		this.payee_account_no = payee_account_no;
	}

	/**
	 * @return the print_date
	 */
	public String getPrint_date() {
		return print_date;
	}

	/**
	 * @param print_date
	 *            the print_date to set
	 */
	public void setPrint_date(String print_date) {
		this.print_date = print_date;
	}

	/**
	 * @return the print_num
	 */
	public int getPrint_num() {
		return print_num;
	}

	/**
	 * @param print_num
	 *            the print_num to set
	 */
	public void setPrint_num(int print_num) {
		this.print_num = print_num;
	}

	/**
	 * @return the print_user
	 */
	public String getPrint_user() {
		return print_user;
	}

	/**
	 * @param print_user
	 *            the print_user to set
	 */
	public void setPrint_user(String print_user) {
		this.print_user = print_user;
	}


	/**
	 * @return the rg_code
	 */
	public String getRg_code() {
		return rg_code;
	}

	/**
	 * @param rg_code
	 *            the rg_code to set
	 */
	public void setRg_code(String rg_code) {
		this.rg_code = rg_code;
	}

	public String getRec_account_bank() {
		return rec_account_bank;
	}

	public void setRec_account_bank(String rec_account_bank) {
		this.rec_account_bank = rec_account_bank;
	}

	public String getRec_account_id() {
		return rec_account_id;
	}

	public void setRec_account_id(String rec_account_id) {
		this.rec_account_id = rec_account_id;
	}

	public String getRec_account_name() {
		return rec_account_name;
	}

	public void setRec_account_name(String rec_account_name) {
		this.rec_account_name = rec_account_name;
	}

	public String getRec_account_no() {
		return rec_account_no;
	}

	public void setRec_account_no(String rec_account_no) {
		this.rec_account_no = rec_account_no;
	}
}
