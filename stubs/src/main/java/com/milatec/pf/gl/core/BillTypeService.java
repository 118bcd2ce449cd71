package com.milatec.pf.gl.core;

import java.util.List;
import java.util.Map;

import com.milatec.pf.gl.dto.FBillTypeDTO;
import com.milatec.pf.gl.interfaces.IBillTypeServices;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;
import com.milatec.pf.util.sessionmanager.SessionUtil;

/**
 * Stand-in for the platform's bill type service: bill types in sys_billtype with the elements of
 * their chart of accounts in gl_coa_detail, serial numbers counted per bill type and year in
 * gl_billno (year followed by six digits), print settings in sys_billtype_print.
 */
public class BillTypeService implements IBillTypeServices {

	private GeneralDAO dao = new GeneralDAO();

	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	public synchronized String getBillNo(String billtypeCode, Map data) {
		String year = SessionUtil.getUserInfoContext().getSetYear();
		Object[] key = { billtypeCode, year };
		List rows = dao.findBySql("select max_no from gl_billno where billtype_code = ? and set_year = ?", key);
		long no;
		if (rows.isEmpty()) {
			no = 1;
			dao.executeBySql("insert into gl_billno (billtype_code, set_year, max_no) values (?, ?, 1)", key);
		} else {
			no = Long.parseLong((String) ((XMLData) rows.get(0)).get("max_no")) + 1;
			dao.executeBySql("update gl_billno set max_no = ? where billtype_code = ? and set_year = ?",
					new Object[] { new Long(no), billtypeCode, year });
		}
		String digits = String.valueOf(no);
		while (digits.length() < 6)
			digits = "0" + digits;
		return year + digits;
	}

	public FBillTypeDTO getBillTypeByCode(String billtypeCode) {
		FBillTypeDTO dto = new FBillTypeDTO();
		List rows = dao.findBySql("select billtype_code, billtype_name, coa_id from sys_billtype where billtype_code = ?",
				new Object[] { billtypeCode });
		if (!rows.isEmpty()) {
			dto.copy((XMLData) rows.get(0));
			XMLData coa = new XMLData();
			coa.put("row", elements(dto.getCoa_id()));
			dto.setCoaMap(coa);
		}
		return dto;
	}

	/** The elements of a chart of accounts (ele_code, ele_name, level_num), in display order. */
	List elements(String coaId) {
		return dao.findBySql("select ele_code, ele_name, level_num from gl_coa_detail where coa_id = ? order by disp_order",
				new Object[] { coaId });
	}

	public List getPrintModeDataByBilltypeCode(String billtypeCode) {
		return dao.findBySql("select * from sys_billtype_print where billtype_code = ? order by display_order",
				new Object[] { billtypeCode });
	}
}
