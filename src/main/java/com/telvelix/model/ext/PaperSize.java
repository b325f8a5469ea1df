/*
 * Maps a report name to its paper-size design name; every name comes back unchanged.
 */
package com.telvelix.model.ext;

/** Paper sizes of the report designs; only the A4 designs exist, so every report keeps its base name. */
public class PaperSize {
	public static String getReportNameAccording2Size(String reportName) {
		return reportName;
	}
}
