/*
 * Checks that compress/decompress and encrypt/decrypt return the exact input, non-ASCII text
 * included, and that formatted amounts parse back through POSUtil.parseDouble.
 */
package com.telvelix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

/** Round trips the MQTT payload, stored cloud password and amount texts rest on. */
class FoundationRulesTest {

	@Test
	void payloadAndPasswordRoundTrip() throws Exception {
		String json = "{\"request\":\"Ticket Notification\",\"name\":\"Caf\u00e9 \u00fc\"}"; //$NON-NLS-1$
		assertEquals(json, POSUtil.decompress(POSUtil.compress(json)));

		String secret = AESencrp.encrypt("p@ss w\u00f6rd"); //$NON-NLS-1$
		assertNotEquals("p@ss w\u00f6rd", secret); //$NON-NLS-1$
		assertEquals("p@ss w\u00f6rd", AESencrp.decrypt(secret)); //$NON-NLS-1$
	}

	@Test
	void amountsRoundHalfUpAndParseBack() {
		// Half-up away from zero: 1.005 gives 1.01 and -2.345 gives -2.35.
		assertEquals(1.01, NumberUtil.round(1.005));
		assertEquals(-2.35, NumberUtil.round(-2.345));
		assertEquals(1234.5, POSUtil.parseDouble(NumberUtil.formatAmount(1234.5)));
		// An empty string parses to 0.0 rather than throwing.
		assertEquals(0.0, POSUtil.parseDouble("")); //$NON-NLS-1$
		assertEquals(7.25, POSUtil.parseDouble(NumberUtil.formatNumber(7.25)));
	}
}
