/*
 * Looks up a payment gateway plugin by exact, case-sensitive name and returns the first registered
 * match, or null.
 */
package com.telvelix.config;

import com.telvelix.extension.ExtensionManager;
import com.telvelix.extension.PaymentGatewayPlugin;

public class CardConfig {

	/** The registered gateway of that name, or null. */
	public static PaymentGatewayPlugin getPaymentGatewayByName(String name) {
		for (PaymentGatewayPlugin plugin : ExtensionManager.getPlugins(PaymentGatewayPlugin.class)) {
			if (plugin.getName().equals(name)) {
				return plugin;
			}
		}
		return null;
	}
}
