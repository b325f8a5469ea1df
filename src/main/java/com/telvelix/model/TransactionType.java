/*
 * Enumerates transaction kinds; only credit is defined.
 */
package com.telvelix.model;

public enum TransactionType {
	CREDIT
}
