package com.milatec.pf.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the platform's client cache: the view XML read per view id, kept for the session.
 */
public class UtilCache {

	private static final Map UI_XML = new HashMap();

	public static synchronized String getUIXML(String uiid) {
		return (String) UI_XML.get(uiid);
	}

	public static synchronized void putUIXML(String uiid, String xml) {
		UI_XML.put(uiid, xml);
	}
}
