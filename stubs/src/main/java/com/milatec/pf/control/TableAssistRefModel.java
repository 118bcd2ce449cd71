package com.milatec.pf.control;

import java.util.Map;

/**
 * Stand-in for the platform's reference model of a table assist input: the source of its
 * choices, which related controls can narrow by their element values.
 */
public interface TableAssistRefModel {

	void setCtrlElementValues(Map ctrlElementValues);
}
