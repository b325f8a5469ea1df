/*
 * Parsed with valueOf, so incoming names must match these exactly, case included.
 */
package com.pelbeno.common.util;

/** Status of an online order ticket. */
public enum TicketStatus {
	Pending, Confirmed, Preparing, Ready
}
