package com.milatec.pf.dictionary.client;

import com.milatec.pf.util.XMLData;

/**
 * Stand-in for the platform's client of element relations (which element's value narrows which
 * other element's values). The project defines no element relations, so there is none to give.
 */
public class CDD_Relation {

	/** The relations of the given kind (records with pri_ele_code, sec_ele_code); null: none. */
	public XMLData getRM(int kind) {
		return null;
	}
}
