package com.telvelix.extension;

/** A gateway whose batches are settled outside the program. */
public interface ExternalPaymentGatewayPlugin extends PaymentGatewayPlugin {
}
