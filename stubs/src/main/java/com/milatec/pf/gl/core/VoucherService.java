/*
 * Writes vouchers to gl_voucher through one GeneralDAO, which setDao also hands to the bill type
 * helper. save inserts a draft, generating vou_id first when it is empty, and update rewrites the
 * same COLUMNS in the same order. audit saves or updates and then sets the state, while
 * cancelAudit and invalid change only vou_status and latest_op_date. getCCID uses the element
 * codes of the chart, else Combinations.DEFAULT_ELEMENTS. Balances sum vou_money of audited rows
 * per combination, and paging slices the full result in memory.
 */
package com.milatec.pf.gl.core;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.milatec.pf.gl.dao.ConditionObj;
import com.milatec.pf.gl.dto.FCtrlRecordDTO;
import com.milatec.pf.gl.interfaces.IVoucherService;
import com.milatec.pf.rule.FVoucherDTO;
import com.milatec.pf.util.FPaginationDTO;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;

/**
 * Stand-in for the platform's GL voucher service: vouchers in gl_voucher with their state
 * (vou_status 0 draft, 1 audited, 2 void), combination ids from gl_combination, accounts (sum
 * types) in gl_sum_type, and an account's balances summed from its audited vouchers.
 */
public class VoucherService implements IVoucherService {

	public static final int DRAFT = 0, AUDITED = 1, VOID = 2;

	private static final String COLUMNS = "vou_no, billtype_code, set_year, set_month, en_id, en_code, mk_id, mk_code,"
			+ " in_bis_id, in_bis_code, vou_money, ccid, rcid, coa_id, is_end, remark, latest_op_date";

	private GeneralDAO dao = new GeneralDAO();
	private BillTypeService billTypes = new BillTypeService();

	public void setDao(GeneralDAO dao) {
		this.dao = dao;
		billTypes.setDao(dao);
	}

	public FVoucherDTO save(FVoucherDTO v) {
		if (v.getVou_id() == null || v.getVou_id().length() == 0)
			v.setVou_id(UUIDRandom.generate());
		Object[] values = values(v);
		Object[] p = new Object[values.length + 3];
		System.arraycopy(values, 0, p, 0, values.length);
		p[values.length] = new Integer(DRAFT);
		p[values.length + 1] = SessionUtil.getUserInfoContext().getUserID();
		p[values.length + 2] = v.getVou_id();
		dao.executeBySql("insert into gl_voucher (" + COLUMNS + ", vou_status, create_user, vou_id)"
				+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", p);
		return v;
	}

	public FVoucherDTO update(FVoucherDTO v) {
		Object[] values = values(v);
		Object[] p = new Object[values.length + 1];
		System.arraycopy(values, 0, p, 0, values.length);
		p[values.length] = v.getVou_id();
		dao.executeBySql("update gl_voucher set " + COLUMNS.replaceAll(",", " = ?,") + " = ? where vou_id = ?", p);
		return v;
	}

	public FVoucherDTO delete(FVoucherDTO v) {
		dao.executeBySql("delete from gl_voucher where vou_id = ?", new Object[] { v.getVou_id() });
		return v;
	}

	public FVoucherDTO audit(FVoucherDTO v) {
		if (exists(v))
			update(v);
		else
			save(v);
		return state(v, AUDITED);
	}

	public FVoucherDTO cancelAudit(FVoucherDTO v) {
		return state(v, DRAFT);
	}

	public FVoucherDTO invalid(FVoucherDTO v) {
		return state(v, VOID);
	}

	private boolean exists(FVoucherDTO v) {
		return v.getVou_id() != null
				&& !dao.findBySql("select 1 from gl_voucher where vou_id = ?", new Object[] { v.getVou_id() }).isEmpty();
	}

	private FVoucherDTO state(FVoucherDTO v, int status) {
		dao.executeBySql("update gl_voucher set vou_status = ?, latest_op_date = ? where vou_id = ?",
				new Object[] { new Integer(status), now(), v.getVou_id() });
		return v;
	}

	private Object[] values(FVoucherDTO v) {
		String money = v.getVou_money();
		return new Object[] { v.getVou_no(), v.getBilltype_code(), new Integer(v.getSet_year()), new Integer(v.getSet_month()),
				v.getEn_id(), v.getEn_code(), v.getMk_id(), v.getMk_code(), v.getIn_bis_id(), v.getIn_bis_code(),
				money == null || money.trim().length() == 0 ? null : new BigDecimal(money.trim()), v.getCcid(), v.getRcid(),
				v.getCoa_id(), new Integer(v.getIs_end()), v.getRemark(), now() };
	}

	public String getCCID(FVoucherDTO v) {
		List els = billTypes.elements(v.getCoa_id());
		String[] codes = Combinations.DEFAULT_ELEMENTS;
		if (!els.isEmpty()) {
			codes = new String[els.size()];
			for (int i = 0; i < codes.length; i++)
				codes[i] = (String) ((XMLData) els.get(i)).get("ele_code");
		}
		return Combinations.idOf(dao, "CC", v.getCoa_id(), v.toXMLData(), codes);
	}

	public List getAccountsByBillTypeCode(String billtypeCode, String setYear) {
		return dao.findBySql("select sum_type_id, sum_type_code, sum_type_name, billtype_code from gl_sum_type"
				+ " where billtype_code = ? order by sum_type_code", new Object[] { billtypeCode });
	}

	public List getSumCtrlRecordsByAccount(String sumTypeId, FPaginationDTO page, ConditionObj condition) {
		List params = new ArrayList();
		params.add(sumTypeId);
		StringBuffer sql = new StringBuffer("select * from (select ccid, en_id, en_code, mk_id, mk_code, in_bis_id, in_bis_code,"
				+ " sum(vou_money) avi_money, 0 use_money, 0 minus_money from gl_voucher where vou_status = 1"
				+ " and billtype_code in (select billtype_code from gl_sum_type where sum_type_id = ?)"
				+ " group by ccid, en_id, en_code, mk_id, mk_code, in_bis_id, in_bis_code) r where 1=1");
		if (condition != null) {
			sql.append(condition.getWhere()).append(condition.getOrderBy());
			params.addAll(condition.getParams());
		}
		List rows = dao.findBySql(sql.toString(), params.toArray());
		int from = 0, to = rows.size();
		if (page != null) {
			page.setTotalrows(rows.size());
			if (page.getPagecount() > 0) {
				from = Math.min(rows.size(), Math.max(0, page.getCurrpage() - 1) * page.getPagecount());
				to = Math.min(rows.size(), from + page.getPagecount());
			}
		}
		List list = new ArrayList();
		for (int i = from; i < to; i++) {
			FCtrlRecordDTO dto = new FCtrlRecordDTO();
			dto.copy((XMLData) rows.get(i));
			list.add(dto);
		}
		return list;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
