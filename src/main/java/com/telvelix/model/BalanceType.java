/*
 * Kinds of balance a BalanceUpdateTransaction can record; only customer balances.
 */
package com.telvelix.model;

public enum BalanceType {
	CUSTOMER
}
