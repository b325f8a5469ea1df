/*
 * Describes a card gateway: its name, its processor, and whether it can close batches.
 */
package com.telvelix.extension;

/** A card payment gateway; card transactions store its name. */
public interface PaymentGatewayPlugin {
	String getName();

	CardProcessor getProcessor();

	boolean supportsBatchClose();
}
