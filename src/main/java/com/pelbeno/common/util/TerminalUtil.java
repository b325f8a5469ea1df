/*
 * Builds a stable installation id from the working folder and the terminal.id system property.
 */
package com.pelbeno.common.util;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class TerminalUtil {

	/** Id of this installation: the same for one working folder and terminal id. */
	public static String getSystemUID() {
		// With the property unset, the terminal counts as 1, so working folder D gives the seed
		// D/1.
		String seed = System.getProperty("user.dir") + "/" + System.getProperty("terminal.id", "1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// nameUUIDFromBytes hashes the seed, so the same seed always gives the same id.
		return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
	}
}
