/*
 * Loads the message bundle once, at class load; getString throws MissingResourceException for an
 * unknown key rather than returning null.
 */
package com.telvelix;

import java.util.ResourceBundle;

/** User-visible texts from com/telvelix/messages.properties. */
public class Messages {
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.telvelix.messages"); //$NON-NLS-1$

	public static String getString(String key) {
		return BUNDLE.getString(key);
	}
}
