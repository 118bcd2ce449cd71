package com.milatec.pf.gl.viewer;

import com.milatec.pf.control.ControlException;
import com.milatec.pf.dictionary.control.FAssistComboBox;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.dictionary.control.FTableAssistInput;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.util.Global;

import java.util.List;

/**
 * Stand-in for the platform's input panel: a card of data fields built from a view file (see
 * FViewTools); setData shows a record, getData gives it back with the values entered.
 */
public class FInputPanel extends FCard {

	private static final long serialVersionUID = 1L;

	public void create(String viewId) throws ControlException {
		FViewTools.loadControlByViewID(this, (String) Global.clientContext.getAttribute("user_id"),
				(String) Global.clientContext.getAttribute("module_id"), viewId);
	}

	/** Builds the view and hands the account system of the bill type to its element inputs. */
	public void create(String viewId, String billTypeCode) throws ControlException {
		create(viewId);
		String coaId = String.valueOf(FViewTools.getCoaInfo(billTypeCode).getCoa_id());
		List fields = getFields();
		for (int i = 0; i < fields.size(); i++) {
			Object field = fields.get(i);
			if (field instanceof FTreeAssistInput)
				((FTreeAssistInput) field).setCoaId(coaId);
			else if (field instanceof FTableAssistInput)
				((FTableAssistInput) field).setCoaId(coaId);
			else if (field instanceof FAssistComboBox)
				((FAssistComboBox) field).setCoaId(coaId);
		}
	}
}
