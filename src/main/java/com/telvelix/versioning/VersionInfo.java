/*
 * Gives the fixed application name that POSMessageDialog uses as the title of every box.
 */
package com.telvelix.versioning;

public class VersionInfo {

	public static String getAppName() {
		return "Telvelix POS"; //$NON-NLS-1$
	}
}
