package com.milatec.pf.util;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Stand-in for the platform's image resources: an icon from the classpath (the path as given,
 * or under images/); none when it is not there.
 */
public class Resource {

	public static ImageIcon getImage(String path) {
		URL url = Resource.class.getClassLoader().getResource(path);
		if (url == null)
			url = Resource.class.getClassLoader().getResource("images/" + path);
		return url == null ? null : new ImageIcon(url);
	}
}
