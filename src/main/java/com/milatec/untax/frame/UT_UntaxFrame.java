/*
 * Abstract module panel exposing a collect id, empty by default, and an XML parameter object to
 * subclasses.
 */
package com.milatec.untax.frame;

import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.util.XMLData;

public abstract class UT_UntaxFrame extends FModulePanel {

	private static final long serialVersionUID = 5232138816509145883L;

	public String untax_Collect_ID = "";

	public XMLData untax_XmlPara;

}
