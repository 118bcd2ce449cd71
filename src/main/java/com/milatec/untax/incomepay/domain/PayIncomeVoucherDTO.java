package com.milatec.untax.incomepay.domain;

import com.milatec.pf.rule.FVoucherDTO;
import com.milatec.pf.util.DateHandler;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Payment voucher. setId, setPay_date, setPay_money and setPay_summary_name also copy into the
 * inherited FVoucherDTO fields vou_id, bill_date, vou_money and summary. Writes that bypass these
 * setters leave the copies stale.
 */
public class PayIncomeVoucherDTO extends FVoucherDTO implements Serializable {

	/**
	 * 序列化
	 */
	private static final long serialVersionUID = -140842172486220417L;

	private String id;

	private String voucher_no;

	/**
	 * Only stored here; no setter copies it into any inherited field.
	 */
	private String income_voucher_bill_id;

	// 制单人
	private String editer_code;

	private String rg_code;

	// 付款金额
	private BigDecimal pay_money = new BigDecimal(0);

	// 审核日期
	private String approve_date;

	// 最后更新日期
	private String latest_op_date;

	// 最后操作人员
	private String latest_op_user;

	private String last_ver;

	private String pa_code;

	private String payee_account_id;

	private String payee_account_no;

	private String payee_account_name;

	private String payee_account_bank;

	// 付款日期
	private String pay_date;

	// 原支付单ID
	private String old_pay_id;

	private String hold1;

	private String hold2;

	private String hold3;

	// 业务摘要
	private String pay_summary_code;

	private String pay_summary_name;

	// 摘要ID
	private String pay_summary_id;

	// 录入模块
	private int input_module;

	// 额度控制表ID(saveBalance写入，修改、删除时回退额度用)
	private String fromctrlid;

	private String untax_item_id;

	private String untax_item_code;

	private String untax_item_name;

	// 明细中id
	private String bill_detail_id;

	public String getBill_detail_id() {
		return bill_detail_id;
	}

	public void setBill_detail_id(String bill_detail_id) {
		this.bill_detail_id = bill_detail_id;
	}

	/**
	 * Every new voucher starts with is_valid 1 and is_end 0. Callers wanting other flags must set
	 * them after construction.
	 */
	public PayIncomeVoucherDTO() {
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
	 * @return the approve_date
	 */
	public String getApprove_date() {
		return approve_date;
	}

	/**
	 * @param approve_date
	 *            the approve_date to set
	 */
	public void setApprove_date(String approve_date) {
		this.approve_date = approve_date;
	}

	/**
	 * @return the editer_code
	 */
	public String getEditer_code() {
		return editer_code;
	}

	/**
	 * @param editer_code
	 *            the editer_code to set
	 */
	public void setEditer_code(String editer_code) {
		this.editer_code = editer_code;
	}

	/**
	 * @return the hold1
	 */
	public String getHold1() {
		return hold1;
	}

	/**
	 * @param hold1
	 *            the hold1 to set
	 */
	public void setHold1(String hold1) {
		this.hold1 = hold1;
	}

	/**
	 * @return the hold2
	 */
	public String getHold2() {
		return hold2;
	}

	/**
	 * @param hold2
	 *            the hold2 to set
	 */
	public void setHold2(String hold2) {
		this.hold2 = hold2;
	}

	/**
	 * @return the hold3
	 */
	public String getHold3() {
		return hold3;
	}

	/**
	 * @param hold3
	 *            the hold3 to set
	 */
	public void setHold3(String hold3) {
		this.hold3 = hold3;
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
		// The id is also written to vou_id. format does not refresh vou_id, so this setter is the
		// only path that keeps it in step.
		this.id = id;
		// 分录上冗余的单据id
		setVou_id(id);
	}

	/**
	 * @return the income_voucher_bill_id
	 */
	public String getIncome_voucher_bill_id() {
		return income_voucher_bill_id;
	}

	/**
	 * @param income_voucher_bill_id
	 *            the income_voucher_bill_id to set
	 */
	public void setIncome_voucher_bill_id(String income_voucher_bill_id) {
		this.income_voucher_bill_id = income_voucher_bill_id;
	}

	/**
	 * @return the last_ver
	 */
	public String getLast_ver() {
		return last_ver;
	}

	/**
	 * @param last_ver
	 *            the last_ver to set
	 */
	public void setLast_ver(String last_ver) {
		this.last_ver = last_ver;
	}

	/**
	 * @return the latest_op_date
	 */
	public String getLatest_op_date() {
		return latest_op_date;
	}

	/**
	 * @param latest_op_date
	 *            the latest_op_date to set
	 */
	public void setLatest_op_date(String latest_op_date) {
		this.latest_op_date = latest_op_date;
	}

	/**
	 * @return the latest_op_user
	 */
	public String getLatest_op_user() {
		return latest_op_user;
	}

	/**
	 * @param latest_op_user
	 *            the latest_op_user to set
	 */
	public void setLatest_op_user(String latest_op_user) {
		this.latest_op_user = latest_op_user;
	}

	/**
	 * @return the old_pay_id
	 */
	public String getOld_pay_id() {
		return old_pay_id;
	}

	/**
	 * @param old_pay_id
	 *            the old_pay_id to set
	 */
	public void setOld_pay_id(String old_pay_id) {
		this.old_pay_id = old_pay_id;
	}

	/**
	 * @return the pa_code
	 */
	public String getPa_code() {
		return pa_code;
	}

	/**
	 * @param pa_code
	 *            the pa_code to set
	 */
	public void setPa_code(String pa_code) {
		this.pa_code = pa_code;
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
		// The date is also written to bill_date, overriding any earlier setBill_date call.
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
		// NullPointerException, leaving pay_money null and vou_money unchanged. The stored text
		// follows Double.toString, for example 12345678 becomes "1.2345678E7".
		this.pay_money = pay_money;
		//分录上冗余的金额字段
		setVou_money(String.valueOf(pay_money.doubleValue()));

		if (pay_money.signum() == -1) {
			setIs_busincrease(1);
		} else {
			setIs_busincrease(1);
		}
	}

	/**
	 * @return the pay_summary_code
	 */
	public String getPay_summary_code() {
		return pay_summary_code;
	}

	/**
	 * @param pay_summary_code
	 *            the pay_summary_code to set
	 */
	public void setPay_summary_code(String pay_summary_code) {
		this.pay_summary_code = pay_summary_code;
	}

	/**
	 * @return the pay_summary_id
	 */
	public String getPay_summary_id() {
		return pay_summary_id;
	}

	/**
	 * @param pay_summary_id
	 *            the pay_summary_id to set
	 */
	public void setPay_summary_id(String pay_summary_id) {
		this.pay_summary_id = pay_summary_id;
	}

	/**
	 * @return the pay_summary_name
	 */
	public String getPay_summary_name() {
		return pay_summary_name;
	}

	/**
	 * @param pay_summary_name
	 *            the pay_summary_name to set
	 */
	public void setPay_summary_name(String pay_summary_name) {
		// A null name is copied to summary as well, clearing it.
		this.pay_summary_name = pay_summary_name;
		// 分录上冗余的摘要信息
		setSummary(pay_summary_name);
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

	/**
	 * @return the voucher_no
	 */
	public String getVoucher_no() {
		return voucher_no;
	}

	/**
	 * @param voucher_no
	 *            the voucher_no to set
	 */
	public void setVoucher_no(String voucher_no) {
		// Only stored here. Unlike the bill's setBill_no, it is not copied into vou_no.
		this.voucher_no = voucher_no;
	}

	/**
	 * @return the pay_money as a string, "0" when unset
	 */
	public String getPay_money_str() {
		// A null amount yields "0". Otherwise the text comes from a double, so 100.00 gives
		// "100.0".
		if (pay_money == null) {
			return "0";
		}
		return String.valueOf(pay_money.doubleValue());
	}

	/**
	 * 将金额和当前月份同步到分录字段
	 */
	public FVoucherDTO format() {
		//分录上冗余的金额字段
		setVou_money(this.getPay_money_str());

		//当前月份
		setSet_month(DateHandler.getCurrentMonth());

		// format always overwrites three fields: vou_money from the current amount, set_month with
		// the month at call time, and is_busincrease with 1. Any earlier values are lost, and
		// calling it again in a later month changes set_month.
		setIs_busincrease(1);
		return this;
	}

	/**
	 * Returns 0 until a module is set.
	 */
	public int getInput_module() {
		return input_module;
	}

	public void setInput_module(int input_module) {
		this.input_module = input_module;
	}

	public String getFromctrlid() {
		return fromctrlid;
	}

	public void setFromctrlid(String fromctrlid) {
		this.fromctrlid = fromctrlid;
	}

	public String getUntax_item_code() {
		return untax_item_code;
	}

	public void setUntax_item_code(String untax_item_code) {
		this.untax_item_code = untax_item_code;
	}

	public String getUntax_item_id() {
		return untax_item_id;
	}

	public void setUntax_item_id(String untax_item_id) {
		this.untax_item_id = untax_item_id;
	}

	public String getUntax_item_name() {
		return untax_item_name;
	}

	public void setUntax_item_name(String untax_item_name) {
		this.untax_item_name = untax_item_name;
	}

}
