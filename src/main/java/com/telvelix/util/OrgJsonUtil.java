/*
 * Wraps optString with a null fallback, so callers can tell a missing key from a present one.
 */
package com.telvelix.util;

import org.json.JSONObject;

public class OrgJsonUtil {

	/** The value under key as text, or null when the key is absent. */
	public static String getString(JSONObject json, String key) {
		return json.optString(key, null);
	}
}
