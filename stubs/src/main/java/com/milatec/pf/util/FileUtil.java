package com.milatec.pf.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Stand-in for the platform's file helper: reads a file by classpath path (or, failing that,
 * file system path).
 */
public class FileUtil {

	public static byte[] file2Bytes(String path) throws Exception {
		String p = path.startsWith("/") ? path.substring(1) : path;
		InputStream in = FileUtil.class.getClassLoader().getResourceAsStream(p);
		if (in == null) {
			File f = new File(path);
			if (!f.isFile())
				throw new FileNotFoundException(path);
			in = new FileInputStream(f);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** The file as text in the encoding its XML declaration names (GBK when none). */
	public static String file2String(String path) throws Exception {
		byte[] b = file2Bytes(path);
		String head = new String(b, 0, Math.min(b.length, 100), "ISO-8859-1");
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("encoding=[\"']([\\w-]+)").matcher(head);
		return new String(b, m.find() ? m.group(1) : "GBK");
	}
}
