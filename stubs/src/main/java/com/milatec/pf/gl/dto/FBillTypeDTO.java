package com.milatec.pf.gl.dto;

import com.milatec.pf.util.DTO;
import com.milatec.pf.util.XMLData;

/**
 * Stand-in for the platform's bill type: its chart of accounts (coa_id) and the
 * elements of that chart (coaMap: a record list of ele_code, ele_name, level_num).
 */
public class FBillTypeDTO extends DTO {

	private String coa_id;
	private XMLData coaMap = new XMLData();

	public String getCoa_id() {
		return coa_id;
	}

	public void setCoa_id(String coa_id) {
		this.coa_id = coa_id;
	}

	public XMLData getCoaMap() {
		return coaMap;
	}

	public void setCoaMap(XMLData coaMap) {
		this.coaMap = coaMap;
	}
}
