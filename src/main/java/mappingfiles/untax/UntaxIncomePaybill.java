/*
 * Holds one non-tax income payment bill as a serializable value object: fields for the bill
 * itself, the payer account, the receiving account, and the print, import, export and confirmation
 * bookkeeping, with two constructors and one getter and one setter for each field. Every numeric
 * field is a boxed Long or Double, so an unset value is null rather than 0. Nothing in the class
 * computes, counts or validates; callers set each value, counters included, explicitly.
 */
package mappingfiles.untax;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class structure; adding, removing
 * or retyping a field changes it, and copies serialized before the change then fail to
 * deserialize.
 */
public class UntaxIncomePaybill implements Serializable {
	private String id;//票据主键
	private String bill_no;//票据编号
	private Long set_year;//归属年度
	private Long ccid;//单位项目id
	private String billtype_code;//票据种类（征收单、银行对账单）
	/**
	 * Boxed Double: getPay_money() returns null when unset, and assigning that result to a double
	 * unboxes it and throws NullPointerException.
	 */
	private Double pay_money;//应收入总额
	/**
	 * The payer account is spread over four fields (id, number, name, bank) that no setter keeps
	 * in step; changing the account id leaves the other three as they were.
	 */
	private String payee_account_id;//缴款人银行帐号主键
	private String payee_account_no;//缴款人帐号
	private String payee_account_name;//缴款人户名
	private String payee_account_bank;//缴款人开户行
	private String rg_code;//地区代码
	private String pay_date;//征收日期
	private String create_user;//创建人
	private String create_date;//票据创建日期
	private String confirm_user;//确认人
	private String confirm_date;//确认日期
	private String print_date;//打印日期(打印取消日期)
	/**
	 * A plain count with no increment logic: to record a print, a caller reads, say, 2 and sets 3.
	 * Adding 1 to a null count unboxes it and throws NullPointerException, so a new bill needs the
	 * count set first.
	 */
	private Long print_num;//打印次数
	private String print_user;//打印（取消）人
	private String import_date;//导入日期
	private String import_user;//导入人
	private String export_date;//导出日期
	private String export_user;//导出人
	/**
	 * Same rule as print_num: replaced as a whole by its setter, never incremented here.
	 */
	private Long export_num;//导出次数
	private Long is_valid;//是否有效
	private Long is_end;//是否末级
	private String latest_op_date;//最新操作日期
	private String latest_op_user;//最新操作人
	private String last_ver;//最新版本
	private Long disp_order;//显示顺序
	private Long rcid;//单据版本
	/**
	 * The receiving account uses the same four-field layout as the payer account, with the same
	 * need to set all four together.
	 */
	private String rec_account_id;//收款银行账户主键id
	private String rec_account_no;//银行账号
	private String rec_account_name;//收款单位名称
	private String rec_account_bank;//收款单位开户行
	/**
	 * Leaves every field null, counters and flags included, since none of them is primitive.
	 */
	public UntaxIncomePaybill() {
		super();
	}
	/**
	 * Sets the id, the money, the two counters and the two flags; for example new
	 * UntaxIncomePaybill(id, 0.0, 0L, 0L, 1L, 1L) gives a bill whose total and counts start at
	 * zero, while set_year, ccid, disp_order and rcid stay null.
	 */
	public UntaxIncomePaybill(String id, Double pay_money, Long print_num,
			Long export_num, Long is_valid, Long is_end) {
		super();
		this.id = id;
		this.pay_money = pay_money;
		this.print_num = print_num;
		this.export_num = export_num;
		this.is_valid = is_valid;
		this.is_end = is_end;
	}
	/**
	 * The 35 arguments follow the field declaration order one to one, so a new field needs a
	 * parameter at the matching position; because many adjacent arguments are Strings, a
	 * misordered call still compiles.
	 */
	public UntaxIncomePaybill(String id, String bill_no, Long set_year,
			Long ccid, String billtype_code, Double pay_money,
			String payee_account_id, String payee_account_no,
			String payee_account_name, String payee_account_bank,
			String rg_code, String pay_date, String create_user,
			String create_date, String confirm_user, String confirm_date,
			String print_date, Long print_num, String print_user,
			String import_date, String import_user, String export_date,
			String export_user, Long export_num, Long is_valid, Long is_end,
			String latest_op_date, String latest_op_user, String last_ver,
			Long disp_order, Long rcid, String rec_account_id,
			String rec_account_no, String rec_account_name,
			String rec_account_bank) {
		super();
		this.id = id;
		this.bill_no = bill_no;
		this.set_year = set_year;
		this.ccid = ccid;
		this.billtype_code = billtype_code;
		this.pay_money = pay_money;
		this.payee_account_id = payee_account_id;
		this.payee_account_no = payee_account_no;
		this.payee_account_name = payee_account_name;
		this.payee_account_bank = payee_account_bank;
		this.rg_code = rg_code;
		this.pay_date = pay_date;
		this.create_user = create_user;
		this.create_date = create_date;
		this.confirm_user = confirm_user;
		this.confirm_date = confirm_date;
		this.print_date = print_date;
		this.print_num = print_num;
		this.print_user = print_user;
		this.import_date = import_date;
		this.import_user = import_user;
		this.export_date = export_date;
		this.export_user = export_user;
		this.export_num = export_num;
		this.is_valid = is_valid;
		this.is_end = is_end;
		this.latest_op_date = latest_op_date;
		this.latest_op_user = latest_op_user;
		this.last_ver = last_ver;
		this.disp_order = disp_order;
		this.rcid = rcid;
		this.rec_account_id = rec_account_id;
		this.rec_account_no = rec_account_no;
		this.rec_account_name = rec_account_name;
		this.rec_account_bank = rec_account_bank;
	}

	
	/**
	 * Accessors are ordered alphabetically by property name, not in declaration order, and each
	 * reads or assigns one field with no conversion.
	 */
	public String getBill_no() {
		return bill_no;
	}

	public void setBill_no(String bill_no) {
		this.bill_no = bill_no;
	}

	public String getBilltype_code() {
		return billtype_code;
	}

	public void setBilltype_code(String billtype_code) {
		this.billtype_code = billtype_code;
	}

	public Long getCcid() {
		return ccid;
	}

	public void setCcid(Long ccid) {
		this.ccid = ccid;
	}

	public String getConfirm_date() {
		return confirm_date;
	}

	public void setConfirm_date(String confirm_date) {
		this.confirm_date = confirm_date;
	}

	public String getConfirm_user() {
		return confirm_user;
	}

	public void setConfirm_user(String confirm_user) {
		this.confirm_user = confirm_user;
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

	public String getExport_date() {
		return export_date;
	}

	public void setExport_date(String export_date) {
		this.export_date = export_date;
	}

	public Long getExport_num() {
		return export_num;
	}

	public void setExport_num(Long export_num) {
		this.export_num = export_num;
	}

	public String getExport_user() {
		return export_user;
	}

	public void setExport_user(String export_user) {
		this.export_user = export_user;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImport_date() {
		return import_date;
	}

	public void setImport_date(String import_date) {
		this.import_date = import_date;
	}

	public String getImport_user() {
		return import_user;
	}

	public void setImport_user(String import_user) {
		this.import_user = import_user;
	}

	public Long getIs_end() {
		return is_end;
	}

	public void setIs_end(Long is_end) {
		this.is_end = is_end;
	}

	/**
	 * Both flags are Long and may be null; a test such as getIs_valid() == 1 unboxes the value and
	 * throws NullPointerException when it is unset.
	 */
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

	/**
	 * Dates are stored as text in whatever format callers use; comparing them as strings matches
	 * time order only if every value shares the same zero-padded layout.
	 */
	public String getPay_date() {
		return pay_date;
	}

	public void setPay_date(String pay_date) {
		this.pay_date = pay_date;
	}

	public Double getPay_money() {
		return pay_money;
	}

	public void setPay_money(Double pay_money) {
		this.pay_money = pay_money;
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

	public String getPrint_date() {
		return print_date;
	}

	public void setPrint_date(String print_date) {
		this.print_date = print_date;
	}

	public Long getPrint_num() {
		return print_num;
	}

	public void setPrint_num(Long print_num) {
		this.print_num = print_num;
	}

	public String getPrint_user() {
		return print_user;
	}

	public void setPrint_user(String print_user) {
		this.print_user = print_user;
	}

	public Long getRcid() {
		return rcid;
	}

	/**
	 * Long here, whereas UntaxIncitem holds RCID as a String, so copying a value between the two
	 * needs an explicit conversion.
	 */
	public void setRcid(Long rcid) {
		this.rcid = rcid;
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

	public String getRg_code() {
		return rg_code;
	}

	public void setRg_code(String rg_code) {
		this.rg_code = rg_code;
	}

	public Long getSet_year() {
		return set_year;
	}

	public void setSet_year(Long set_year) {
		this.set_year = set_year;
	}
}
