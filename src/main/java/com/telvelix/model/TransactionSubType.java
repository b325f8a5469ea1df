/*
 * Enumerates transaction subtypes; only balance additions are defined.
 */
package com.telvelix.model;

public enum TransactionSubType {
	BALANCE_ADDED
}
