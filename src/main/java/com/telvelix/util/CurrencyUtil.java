/*
 * Gives a fixed dollar sign, and "($)" for the bracketed form.
 */
package com.telvelix.util;

public class CurrencyUtil {

	public static String getCurrencySymbol() {
		return "$"; //$NON-NLS-1$
	}

	public static String getCurrencySymbolWithBracket() {
		return "(" + getCurrencySymbol() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
