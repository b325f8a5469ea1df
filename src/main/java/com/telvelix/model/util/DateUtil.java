/*
 * Converts dates to and from second-precision text in the default time zone, with a new formatter
 * per call.
 */
package com.telvelix.model.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

/** Dates as "yyyy-MM-dd HH:mm:ss"; the sync time is stored in this form too. */
public class DateUtil {
	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss"; //$NON-NLS-1$

	public static String formatDateWithTime(Date date) {
		// Milliseconds are dropped, so parsing the result gives back the date truncated to the
		// second.
		return new SimpleDateFormat(PATTERN).format(date);
	}

	/** Reads text written by formatDateWithTime; null or blank gives null. */
	public static Date parseSyncTime(String text) throws ParseException {
		return StringUtils.isBlank(text) ? null : new SimpleDateFormat(PATTERN).parse(text);
	}
}
