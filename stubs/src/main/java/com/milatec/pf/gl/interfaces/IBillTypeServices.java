package com.milatec.pf.gl.interfaces;

import java.util.List;
import java.util.Map;

import com.milatec.pf.gl.dto.FBillTypeDTO;

/**
 * Stand-in for the platform's bill type service (GL): bill types, their serial numbers and print
 * settings. BillTypeService implements it.
 */
public interface IBillTypeServices {

	/** The next serial number of the bill type in the set year. */
	String getBillNo(String billtypeCode, Map data);

	FBillTypeDTO getBillTypeByCode(String billtypeCode);

	/** The reports a bill type prints (XMLData: id, report_id, report_name, para_list, arg_list, ...). */
	List getPrintModeDataByBilltypeCode(String billtypeCode);
}
