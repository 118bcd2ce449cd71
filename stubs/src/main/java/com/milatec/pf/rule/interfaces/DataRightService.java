package com.milatec.pf.rule.interfaces;

import com.milatec.pf.gl.core.Combinations;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.dao.springdao.GeneralDAO;

/**
 * Stand-in for the platform's data-right service: the rcid of a record is the id of the
 * combination of its element values (en_id, mk_id, in_bis_id) in gl_combination.
 */
public class DataRightService implements IDataRight {

	private GeneralDAO dao = new GeneralDAO();

	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	public String getRcid(XMLData elements) throws Exception {
		return Combinations.idOf(dao, "RC", null, elements, Combinations.DEFAULT_ELEMENTS);
	}
}
