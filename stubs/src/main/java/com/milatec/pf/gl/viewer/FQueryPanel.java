package com.milatec.pf.gl.viewer;

import com.milatec.pf.control.Control;
import com.milatec.pf.control.ControlException;
import com.milatec.pf.control.FTextArea;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.gl.dao.ConditionObj;
import com.milatec.pf.util.Global;

import java.util.List;

/**
 * Stand-in for the platform's query panel: a card of query fields built from a view file (see
 * FViewTools). getData gives the values by field id; getCondition turns the filled fields into an
 * SQL condition (" and alias.id like '%text%'" for text fields, " and alias.id = 'value'" for the
 * others).
 */
public class FQueryPanel extends FCard {

	private static final long serialVersionUID = 1L;

	public void create(String viewId) throws ControlException {
		FViewTools.loadControlByViewID(this, (String) Global.clientContext.getAttribute("user_id"),
				(String) Global.clientContext.getAttribute("module_id"), viewId);
	}

	public String getCondition() {
		return getCondition(null);
	}

	public String getCondition(String alias) {
		String prefix = alias == null || alias.trim().length() == 0 ? "" : alias.trim() + ".";
		StringBuffer sql = new StringBuffer();
		List fields = getFields();
		for (int i = 0; i < fields.size(); i++) {
			Control field = (Control) fields.get(i);
			Object value = valueOf(field);
			if (value == null || value.toString().trim().length() == 0)
				continue;
			String v = value.toString().trim().replace("'", "''");
			if (field instanceof FTextField || field instanceof FTextArea)
				sql.append(" and ").append(prefix).append(field.getId()).append(" like '%").append(v).append("%'");
			else
				sql.append(" and ").append(prefix).append(field.getId()).append(" = '").append(v).append("'");
		}
		return sql.toString();
	}

	/** The filled fields as conditions "and id = value". */
	public ConditionObj getBalanceConditionObj() {
		ConditionObj condition = new ConditionObj();
		List fields = getFields();
		for (int i = 0; i < fields.size(); i++) {
			Control field = (Control) fields.get(i);
			Object value = valueOf(field);
			if (value != null && value.toString().trim().length() > 0)
				condition.add("and", field.getId(), "=", value.toString().trim());
		}
		return condition;
	}
}
