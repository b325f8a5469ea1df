/*
 * Service kinds, stored by constant name in the serviceType strings of MenuItem and TicketItem.
 */
package com.telvelix.model;

public enum ServiceType {
	MEMBERSHIP, ADD_CUSTOMER_BALANCE
}
