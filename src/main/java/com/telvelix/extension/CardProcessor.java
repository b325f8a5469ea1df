/*
 * Contract a payment gateway's processor fulfils to settle a terminal's card batch.
 */
package com.telvelix.extension;

import com.telvelix.model.Terminal;
import com.telvelix.model.User;

public interface CardProcessor {
	/** Settles the terminal's open card batch. */
	void closeBatch(Terminal terminal, User user) throws Exception;
}
