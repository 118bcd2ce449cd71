package com.milatec.pf.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Stand-in for the platform's sign-in and configuration: the settings file
 * untax-settings.properties on the classpath (UTF-8), each key overridable with -Dkey=value.
 */
public class Settings {

	private static Properties props;

	public static String get(String key, String def) {
		String v = System.getProperty(key);
		if (v != null)
			return v;
		v = load().getProperty(key);
		return v != null ? v.trim() : def;
	}

	/** All keys of the settings file (system properties not included). */
	public static synchronized Properties load() {
		if (props == null) {
			props = new Properties();
			try {
				InputStream in = Settings.class.getClassLoader().getResourceAsStream("untax-settings.properties");
				if (in != null) {
					props.load(new InputStreamReader(in, "UTF-8"));
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return props;
	}
}
