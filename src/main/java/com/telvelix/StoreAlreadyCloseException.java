/*
 * A PosException with a message only; getDetails always returns null.
 */
package com.telvelix;

/** Thrown when the store is closed while it is already closed. */
public class StoreAlreadyCloseException extends PosException {

	public StoreAlreadyCloseException(String message) {
		super(message);
	}
}
