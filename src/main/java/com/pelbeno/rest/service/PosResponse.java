/*
 * Immutable holder of a web-service reply; its text fields are read from the JSON body once, at
 * construction.
 */
package com.pelbeno.rest.service;

import org.json.JSONObject;

/** Reply of the cloud web service: status code, message and the account ids. */
public class PosResponse {
	private final int responseCode;
	private final String msg;
	private final String customerId;
	private final String storeId;

	public PosResponse(int responseCode, JSONObject json) {
		this.responseCode = responseCode;
		// optString with a null default leaves a field null when its key is absent, instead of
		// throwing.
		this.msg = json.optString("msg", null); //$NON-NLS-1$
		this.customerId = json.optString("customerId", null); //$NON-NLS-1$
		this.storeId = json.optString("storeId", null); //$NON-NLS-1$
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getMsg() {
		return msg;
	}

	public String getCustomerId() {
		return customerId;
	}

	public String getStoreId() {
		return storeId;
	}
}
