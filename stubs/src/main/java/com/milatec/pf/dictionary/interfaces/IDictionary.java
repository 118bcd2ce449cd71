package com.milatec.pf.dictionary.interfaces;

import com.milatec.pf.util.FPaginationDTO;
import com.milatec.pf.util.XMLData;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the platform's element dictionary service (bean "sys.dictionaryService"): the
 * values of an element (its rows in the element's table) the SQL that limits an element to
 * what a user may see, and adding and removing values.
 */
public interface IDictionary {

	List findEleValues(String eleCode, FPaginationDTO page, String[] fieldNames, boolean isNeedRight,
			String coaId, Map ctrlElementValues, String sqlCondition);

	String getSqlElemRight(String userId, String roleId, String eleCode, String tableAlias);

	/** Adds a value to an element; returns the row added. */
	Map insertValue(String eleCode, XMLData data);

	/** Removes the value with this chr_id from an element; true when there was one. */
	boolean deleteEleValue(String eleCode, String chrId);
}
