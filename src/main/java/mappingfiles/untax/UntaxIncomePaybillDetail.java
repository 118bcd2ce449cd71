/*
 * Holds one detail row of a pay bill as a mutable Serializable bean whose only job is to store
 * values. Callers fill it through one of three constructors or through per-field setters, then
 * read it back through matching getters. Nothing validates, converts or copies the values on the
 * way in or out. Every field is a String, Long or Double reference, so any field can be null, and
 * default Java serialization can write the whole object.
 */
package mappingfiles.untax;

import java.io.Serializable;

/**
 * Fields are plain, non-final and non-volatile, so an instance shared between threads needs
 * outside synchronization. Any setter can change an object after it is built.
 */
public class UntaxIncomePaybillDetail implements Serializable {

	/**
	 * Identifier kept as a String. The short constructor sets it together with the amount and the
	 * two flags.
	 */
	private String id;
	private String voucher_no;
	private String fromctrlid;
	/**
	 * A boxed Long rather than a primitive long, so an unset year stays null instead of defaulting
	 * to 0. Unboxing it into a long while it is null throws NullPointerException.
	 */
	private Long set_year;
	private String income_voucher_bill_id;
	private String editer_code;
	private String rg_code;
	private Long ccid;
	private String billtype_code;
	/**
	 * Stored as a binary Double, so decimal amounts are held approximately. For example, 0.1 + 0.2
	 * yields 0.30000000000000004, which matters when details are summed or compared for equality.
	 */
	private Double pay_money;
	private String remark;
	/**
	 * Both flag fields take any Long value or null, with no range check. The class attaches no
	 * meaning to particular numbers.
	 */
	private Long is_valid;
	private Long is_end;
	/**
	 * Date and time values here and below are plain Strings with no parsing or format check. Any
	 * comparison between them is textual, not chronological.
	 */
	private String approve_date;
	private String create_date;
	private String create_user;
	private String latest_op_date;
	private String latest_op_user;
	private String last_ver;
	private Long rcid;
	private String pa_code;
	private String payee_account_id;
	private String payee_account_no;
	private String payee_account_name;
	private String payee_account_bank;
	private String pay_date;
	private String old_pay_id;
	/**
	 * Three free String slots with ordinary getter and setter pairs. Nothing inside the class
	 * reads or derives anything from them.
	 */
	private String hold1;
	private String hold2;
	private String hold3;
	private String pay_summary_code;
	private String pay_summary_name;
	private String pay_summary_id;
	/**
	 * Nullable Long, so any sort by this field has to place nulls explicitly, because calling
	 * compareTo on a null reference throws NullPointerException.
	 */
	private Long disp_order;
	private Long input_module;
	private String in_bs_id;
	private String in_bs_code;
	private String in_bs_name;
	private String in_bis_id;
	private String in_bis_code;
	private String in_bis_name;
	private String ien_id;
	private String ien_code;
	private String ien_name;
	/**
	 * These three fields and en_id below are left out of both argument constructors. They can only
	 * be filled through their setters after the object is built.
	 */
	private String mk_id;
	private String mk_code;
	private String mk_name;
	private String en_id;

	/**
	 * Returns whatever setEn_id last stored, or null if it was never called, since no constructor
	 * assigns this field.
	 */
	public String getEn_id() {
		return en_id;
	}

	public void setEn_id(String en_id) {
		this.en_id = en_id;
	}

	/**
	 * Leaves every field null, so the object can be created empty and then filled field by field
	 * through the setters.
	 */
	public UntaxIncomePaybillDetail() {
		super();
	}

	

	/**
	 * Sets only id, pay_money, is_valid and is_end. The other 44 fields stay null until their
	 * setters run. For example, new UntaxIncomePaybillDetail("A1", 100.0, 1L, 0L) gives a null
	 * voucher_no and a null set_year.
	 */
	public UntaxIncomePaybillDetail(String id, Double pay_money, Long is_valid, Long is_end) {
		super();
		this.id = id;
		this.pay_money = pay_money;
		this.is_valid = is_valid;
		this.is_end = is_end;
	}



	/**
	 * Takes 44 arguments in field declaration order, from id through ien_name, and assigns each to
	 * the field of the same name. Many neighbouring parameters are Strings, so swapping two of
	 * them still compiles and quietly stores each value in the other field. The mk fields and
	 * en_id stay null.
	 */
	public UntaxIncomePaybillDetail(String id, String voucher_no, String fromctrlid, Long set_year,
			String income_voucher_bill_id, String editer_code, String rg_code, Long ccid, String billtype_code,
			Double pay_money, String remark, Long is_valid, Long is_end, String approve_date, String create_date,
			String create_user, String latest_op_date, String latest_op_user, String last_ver, Long rcid,
			String pa_code, String payee_account_id, String payee_account_no, String payee_account_name,
			String payee_account_bank, String pay_date, String old_pay_id, String hold1, String hold2, String hold3,
			String pay_summary_code, String pay_summary_name, String pay_summary_id, Long disp_order, Long input_module,
			String in_bs_id, String in_bs_code, String in_bs_name, String in_bis_id, String in_bis_code,
			String in_bis_name, String ien_id, String ien_code, String ien_name) {
		super();
		this.id = id;
		this.voucher_no = voucher_no;
		this.fromctrlid = fromctrlid;
		this.set_year = set_year;
		this.income_voucher_bill_id = income_voucher_bill_id;
		this.editer_code = editer_code;
		this.rg_code = rg_code;
		this.ccid = ccid;
		this.billtype_code = billtype_code;
		this.pay_money = pay_money;
		this.remark = remark;
		this.is_valid = is_valid;
		this.is_end = is_end;
		this.approve_date = approve_date;
		this.create_date = create_date;
		this.create_user = create_user;
		this.latest_op_date = latest_op_date;
		this.latest_op_user = latest_op_user;
		this.last_ver = last_ver;
		this.rcid = rcid;
		this.pa_code = pa_code;
		this.payee_account_id = payee_account_id;
		this.payee_account_no = payee_account_no;
		this.payee_account_name = payee_account_name;
		this.payee_account_bank = payee_account_bank;
		this.pay_date = pay_date;
		this.old_pay_id = old_pay_id;
		this.hold1 = hold1;
		this.hold2 = hold2;
		this.hold3 = hold3;
		this.pay_summary_code = pay_summary_code;
		this.pay_summary_name = pay_summary_name;
		this.pay_summary_id = pay_summary_id;
		this.disp_order = disp_order;
		this.input_module = input_module;
		this.in_bs_id = in_bs_id;
		this.in_bs_code = in_bs_code;
		this.in_bs_name = in_bs_name;
		this.in_bis_id = in_bis_id;
		this.in_bis_code = in_bis_code;
		this.in_bis_name = in_bis_name;
		this.ien_id = ien_id;
		this.ien_code = ien_code;
		this.ien_name = ien_name;
	}

	/**
	 * From here on each getter returns the stored reference unchanged, and each setter overwrites
	 * it, accepting null without complaint.
	 */
	public String getApprove_date() {
		return approve_date;
	}

	public void setApprove_date(String approve_date) {
		this.approve_date = approve_date;
	}

	public String getBilltype_code() {
		return billtype_code;
	}

	public void setBilltype_code(String billtype_code) {
		this.billtype_code = billtype_code;
	}

	/**
	 * Returns the boxed Long. Comparing two of these with == tests object identity, not value, so
	 * Long.equals or a null-aware comparison is needed.
	 */
	public Long getCcid() {
		return ccid;
	}

	public void setCcid(Long ccid) {
		this.ccid = ccid;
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

	public Long getDisp_order() {
		return disp_order;
	}

	public void setDisp_order(Long disp_order) {
		this.disp_order = disp_order;
	}

	public String getEditer_code() {
		return editer_code;
	}

	public void setEditer_code(String editer_code) {
		this.editer_code = editer_code;
	}

	public String getFromctrlid() {
		return fromctrlid;
	}

	public void setFromctrlid(String fromctrlid) {
		this.fromctrlid = fromctrlid;
	}

	public String getHold1() {
		return hold1;
	}

	public void setHold1(String hold1) {
		this.hold1 = hold1;
	}

	public String getHold2() {
		return hold2;
	}

	public void setHold2(String hold2) {
		this.hold2 = hold2;
	}

	public String getHold3() {
		return hold3;
	}

	public void setHold3(String hold3) {
		this.hold3 = hold3;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIen_code() {
		return ien_code;
	}

	public void setIen_code(String ien_code) {
		this.ien_code = ien_code;
	}

	public String getIen_id() {
		return ien_id;
	}

	public void setIen_id(String ien_id) {
		this.ien_id = ien_id;
	}

	public String getIen_name() {
		return ien_name;
	}

	public void setIen_name(String ien_name) {
		this.ien_name = ien_name;
	}

	public String getIn_bis_code() {
		return in_bis_code;
	}

	public void setIn_bis_code(String in_bis_code) {
		this.in_bis_code = in_bis_code;
	}

	public String getIn_bis_id() {
		return in_bis_id;
	}

	public void setIn_bis_id(String in_bis_id) {
		this.in_bis_id = in_bis_id;
	}

	public String getIn_bis_name() {
		return in_bis_name;
	}

	public void setIn_bis_name(String in_bis_name) {
		this.in_bis_name = in_bis_name;
	}

	public String getIn_bs_code() {
		return in_bs_code;
	}

	public void setIn_bs_code(String in_bs_code) {
		this.in_bs_code = in_bs_code;
	}

	public String getIn_bs_id() {
		return in_bs_id;
	}

	public void setIn_bs_id(String in_bs_id) {
		this.in_bs_id = in_bs_id;
	}

	public String getIn_bs_name() {
		return in_bs_name;
	}

	public void setIn_bs_name(String in_bs_name) {
		this.in_bs_name = in_bs_name;
	}

	public String getIncome_voucher_bill_id() {
		return income_voucher_bill_id;
	}

	public void setIncome_voucher_bill_id(String income_voucher_bill_id) {
		this.income_voucher_bill_id = income_voucher_bill_id;
	}

	public Long getInput_module() {
		return input_module;
	}

	public void setInput_module(Long input_module) {
		this.input_module = input_module;
	}

	/**
	 * Null when never set, so code that reads this into a primitive or compares it with a literal
	 * must check for null first.
	 */
	public Long getIs_end() {
		return is_end;
	}

	public void setIs_end(Long is_end) {
		this.is_end = is_end;
	}

	public Long getIs_valid() {
		return is_valid;
	}

	public void setIs_valid(Long is_valid) {
		this.is_valid = is_valid;
	}

	public String getLast_ver() {
		return last_ver;
	}

	public void setLast_ver(String last_ver) {
		this.last_ver = last_ver;
	}

	public String getLatest_op_date() {
		return latest_op_date;
	}

	public void setLatest_op_date(String latest_op_date) {
		this.latest_op_date = latest_op_date;
	}

	public String getLatest_op_user() {
		return latest_op_user;
	}

	public void setLatest_op_user(String latest_op_user) {
		this.latest_op_user = latest_op_user;
	}

	public String getOld_pay_id() {
		return old_pay_id;
	}

	public void setOld_pay_id(String old_pay_id) {
		this.old_pay_id = old_pay_id;
	}

	public String getPa_code() {
		return pa_code;
	}

	public void setPa_code(String pa_code) {
		this.pa_code = pa_code;
	}

	public String getPay_date() {
		return pay_date;
	}

	public void setPay_date(String pay_date) {
		this.pay_date = pay_date;
	}

	/**
	 * Returns the boxed Double itself. Adding it into a running total unboxes it and throws
	 * NullPointerException when the amount was never set.
	 */
	public Double getPay_money() {
		return pay_money;
	}

	/**
	 * Accepts any Double, including negative values, NaN and infinity. A NaN stored here makes
	 * every later sum that includes it NaN as well.
	 */
	public void setPay_money(Double pay_money) {
		this.pay_money = pay_money;
	}

	public String getPay_summary_code() {
		return pay_summary_code;
	}

	public void setPay_summary_code(String pay_summary_code) {
		this.pay_summary_code = pay_summary_code;
	}

	public String getPay_summary_id() {
		return pay_summary_id;
	}

	public void setPay_summary_id(String pay_summary_id) {
		this.pay_summary_id = pay_summary_id;
	}

	public String getPay_summary_name() {
		return pay_summary_name;
	}

	public void setPay_summary_name(String pay_summary_name) {
		this.pay_summary_name = pay_summary_name;
	}

	public String getPayee_account_bank() {
		return payee_account_bank;
	}

	public void setPayee_account_bank(String payee_account_bank) {
		this.payee_account_bank = payee_account_bank;
	}

	public String getPayee_account_id() {
		return payee_account_id;
	}

	public void setPayee_account_id(String payee_account_id) {
		this.payee_account_id = payee_account_id;
	}

	public String getPayee_account_name() {
		return payee_account_name;
	}

	public void setPayee_account_name(String payee_account_name) {
		this.payee_account_name = payee_account_name;
	}

	public String getPayee_account_no() {
		return payee_account_no;
	}

	public void setPayee_account_no(String payee_account_no) {
		this.payee_account_no = payee_account_no;
	}

	/**
	 * Like ccid, this is a nullable Long, so value comparisons need equals rather than ==.
	 */
	public Long getRcid() {
		return rcid;
	}

	public void setRcid(Long rcid) {
		this.rcid = rcid;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRg_code() {
		return rg_code;
	}

	public void setRg_code(String rg_code) {
		this.rg_code = rg_code;
	}

	/**
	 * Returns null for a detail built with the no-argument or short constructor unless setSet_year
	 * was called afterwards.
	 */
	public Long getSet_year() {
		return set_year;
	}

	public void setSet_year(Long set_year) {
		this.set_year = set_year;
	}

	public String getVoucher_no() {
		return voucher_no;
	}

	public void setVoucher_no(String voucher_no) {
		this.voucher_no = voucher_no;
	}

	/**
	 * Together with the mk_id and mk_name pairs below, these accessors are the only path by which
	 * the mk fields get or expose values.
	 */
	public String getMk_code() {
		return mk_code;
	}

	public void setMk_code(String mk_code) {
		this.mk_code = mk_code;
	}

	public String getMk_id() {
		return mk_id;
	}

	public void setMk_id(String mk_id) {
		this.mk_id = mk_id;
	}

	public String getMk_name() {
		return mk_name;
	}

	/**
	 * The last setter in the class. Like the others, it overwrites the field with no check, so
	 * passing null clears a previously stored name.
	 */
	public void setMk_name(String mk_name) {
		this.mk_name = mk_name;
	}

}
