/*
 * Rounds and formats amounts; the formatters use US symbols, so the decimal mark is a point
 * whatever the default locale.
 */
package com.telvelix.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/** Rounding and display of amounts; the text it writes parses back with Double.parseDouble. */
public class NumberUtil {

	/** Rounds half up to two decimals. */
	public static double round(double value) {
		return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	/** Two decimals, e.g. "12.50"; null counts as 0. */
	public static String formatAmount(Double value) {
		return format("0.00", value); //$NON-NLS-1$
	}

	/** Up to two decimals, e.g. "12.5"; null counts as 0. */
	public static String formatNumber(Double value) {
		return format("0.##", value); //$NON-NLS-1$
	}

	private static String format(String pattern, Double value) {
		// A new DecimalFormat is made per call, so no instance is shared across threads. It rounds
		// half even, so formatAmount(2.125) gives "2.12" while round(2.125) gives 2.13.
		return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US)).format(value == null ? 0 : value);
	}
}
