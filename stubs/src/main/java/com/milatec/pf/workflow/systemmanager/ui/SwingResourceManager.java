package com.milatec.pf.workflow.systemmanager.ui;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Stand-in for the platform's image loader: an icon from the classpath resource at path,
 * relative to the class; null when there is none.
 */
public class SwingResourceManager {

	public static Icon getIcon(Class clazz, String path) {
		URL url = clazz.getResource(path);
		return url == null ? null : new ImageIcon(url);
	}
}
