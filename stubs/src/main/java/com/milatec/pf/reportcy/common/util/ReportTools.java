package com.milatec.pf.reportcy.common.util;

import com.milatec.pf.util.Settings;

import java.io.File;

/**
 * Stand-in for the platform's report helpers: where the local copy of a report's template
 * (reportId.cpt) is kept, in the folder of setting report.dir.
 */
public class ReportTools {

	public static File getSeverCptFilePath(String reportId) {
		String dir = Settings.get("report.dir", System.getProperty("user.home") + "/.untax/report");
		return new File(dir, reportId + ".cpt");
	}
}
