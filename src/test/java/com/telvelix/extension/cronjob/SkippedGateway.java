package com.telvelix.extension.cronjob;

import com.telvelix.extension.CardProcessor;
import com.telvelix.extension.ExternalPaymentGatewayPlugin;
import com.telvelix.extension.PaymentGatewayPlugin;
import com.telvelix.model.Terminal;
import com.telvelix.model.User;

/** Gateways the store-close job must skip: one without batch close, and an external one. */
public class SkippedGateway implements PaymentGatewayPlugin, CardProcessor {
	/**
	 * Package-visible so the store-close test can read it; it is never reset here, so any call at
	 * all stays counted for the rest of the run.
	 */
	static int closed;

	public String getName() {
		return "no-batch-close";
	}

	public CardProcessor getProcessor() {
		// Each gateway acts as its own card processor, so a batch close sent to the processor
		// reaches the shared counter.
		return this;
	}

	public boolean supportsBatchClose() {
		return false;
	}

	public void closeBatch(Terminal terminal, User user) {
		closed++;
	}

	public static class External extends SkippedGateway implements ExternalPaymentGatewayPlugin {
		public String getName() {
			return "external";
		}

		/**
		 * Claiming batch-close support leaves the job only the external marker to decide that this
		 * gateway is skipped.
		 */
		public boolean supportsBatchClose() {
			return true;
		}
	}
}
