/*
 * Supplies compiled JasperReports designs and fills shared parameter maps that reports print in
 * their headers. Compiled designs are cached for the life of the process, so a changed .jrxml is
 * picked up only after a restart.
 */
package com.telvelix.report;

import com.telvelix.model.Store;
import com.telvelix.model.util.DataProvider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperReport;

/** Loads the report designs (compiled once from /reports/NAME.jrxml) and fills the common header parameters. */
public class ReportUtil {
	private static final Map<String, JasperReport> reports = new HashMap<>();

	/**
	 * Synchronized so that two threads asking for the same name compile it only once. If
	 * compilation throws, nothing is cached and the next call tries again.
	 */
	public static synchronized JasperReport getReport(String reportName) throws JRException {
		JasperReport report = reports.get(reportName);
		if (report == null) {
			report = JasperCompileManager.compileReport(ReportUtil.class.getResourceAsStream("/reports/" + reportName + ".jrxml")); //$NON-NLS-1$ //$NON-NLS-2$
			reports.put(reportName, report);
		}
		return report;
	}

	public static void populateRestaurantProperties(Map<String, Object> parameters) {
		Store store = DataProvider.get().getStore();
		// With no store loaded, the restaurantName key is left out instead of being set to null.
		if (store != null) {
			parameters.put("restaurantName", store.getName()); //$NON-NLS-1$
		}
	}

	/** Puts the outlet, date range, terminal and print time of the report header. */
	public static void populateReportHeader(Map<String, Object> parameters, String outletName, Date startDate, Date endDate, String terminalName) {
		// A new formatter per call, as SimpleDateFormat instances are not thread-safe; times print
		// to the minute.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm"); //$NON-NLS-1$
		parameters.put("outletName", outletName); //$NON-NLS-1$
		parameters.put("terminalName", terminalName); //$NON-NLS-1$
		parameters.put("startDate", format.format(startDate)); //$NON-NLS-1$
		parameters.put("endDate", format.format(endDate)); //$NON-NLS-1$
		parameters.put("reportTime", format.format(new Date())); //$NON-NLS-1$
	}

	public static String reportLabelWithBoldTag(String label) {
		// Example: Total becomes <b>Total</b>.
		return "<b>" + label + "</b>"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
