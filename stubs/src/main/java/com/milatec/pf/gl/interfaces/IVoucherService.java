package com.milatec.pf.gl.interfaces;

import java.util.List;

import com.milatec.pf.gl.dao.ConditionObj;
import com.milatec.pf.rule.FVoucherDTO;
import com.milatec.pf.util.FPaginationDTO;

/**
 * Stand-in for the platform's GL voucher service: vouchers saved, audited, cancelled and voided,
 * element combination ids, and the balances of accounts. VoucherService implements it.
 */
public interface IVoucherService {

	/** Saves a new voucher as a draft. */
	FVoucherDTO save(FVoucherDTO voucher);

	FVoucherDTO update(FVoucherDTO voucher);

	FVoucherDTO delete(FVoucherDTO voucher);

	/** Audits the voucher (saving it first when it is new). */
	FVoucherDTO audit(FVoucherDTO voucher);

	FVoucherDTO cancelAudit(FVoucherDTO voucher);

	FVoucherDTO invalid(FVoucherDTO voucher);

	/** The id of the combination of the voucher's element values under its chart of accounts. */
	String getCCID(FVoucherDTO voucher);

	/** The accounts (sum types) that take vouchers of the bill type. */
	List getAccountsByBillTypeCode(String billtypeCode, String setYear);

	/** The balances (FCtrlRecordDTO) of an account by element combination. */
	List getSumCtrlRecordsByAccount(String sumTypeId, FPaginationDTO page, ConditionObj condition);
}
