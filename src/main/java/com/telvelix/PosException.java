/*
 * Unchecked error that carries a user-facing message plus optional details; the details stay null
 * when the one-argument constructor is used.
 */
package com.telvelix;

/** An error whose message is shown to the user, with optional details. */
public class PosException extends RuntimeException {
	private String details;

	public PosException(String message) {
		super(message);
	}

	public PosException(String message, String details) {
		super(message);
		this.details = details;
	}

	public String getDetails() {
		return details;
	}
}
