package com.milatec.pf.util;

import java.awt.GraphicsEnvironment;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

/**
 * Stand-in for the platform's client globals: the main frame (set by the desktop), the login
 * mode and the signed-in user, taken from the settings (sign-in is not rebuilt).
 */
public class Global {

	/** The desktop's main frame; the desktop sets it on start (none where there is no display). */
	public static JFrame mainFrame = GraphicsEnvironment.isHeadless() ? null : new JFrame();

	/** 0 online (the project's Oracle SQL and local bean files), otherwise offline. */
	public static int loginmode = Integer.parseInt(Settings.get("login.mode", "0"));

	public static String user_code = Settings.get("user.code", "001");

	public static String loginYear = Settings.get("set.year", String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR)));

	/** The server address the platform signed in to; its part after "=" is the server path. */
	public static String serverUrl = Settings.get("server.url", "url=http://127.0.0.1:8080/untax/server");

	/** Client-side attributes: user_id and module_id of the open module, and the callers' own. */
	public static ClientContext clientContext = new ClientContext();

	public static String getUserId() {
		return Settings.get("user.id", "1001");
	}

	public static String getUserName() {
		return Settings.get("user.fullname", "");
	}

	public static String getCurrRegion() {
		return Settings.get("region", "000000");
	}

	public static class ClientContext {
		private Map attributes = new HashMap();

		public ClientContext() {
			attributes.put("user_id", getUserId());
		}

		public Object getAttribute(String name) {
			Object v = attributes.get(name);
			return v != null ? v : "";
		}

		public void setAttribute(String name, Object value) {
			attributes.put(name, value);
		}
	}
}
