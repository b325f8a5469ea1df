/*
 * Persists one payment as flat columns: the time, the amount, the payment and transaction types as
 * strings, the card gateway, and the terminal and ticket it belongs to. The terminal and ticket
 * are stored as plain ids, not entity links, so the mapping loads neither with the payment.
 */
package com.telvelix.model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import org.hibernate.annotations.GenericGenerator;

/** A payment; card payments name the merchant gateway that took them. */
@Entity
public class PosTransaction {
	@Id
	@GeneratedValue(generator = "globalId")
	@GenericGenerator(name = "globalId", strategy = "com.telvelix.util.GlobalIdGenerator")
	private String id;
	private Date transactionTime;
	private double amount;
	private String paymentType;
	private String transactionType;
	private String cardMerchantGateway;
	/**
	 * Integer, to match the type of Terminal's id.
	 */
	private Integer terminalId;
	/**
	 * Holds a Ticket id as text; nothing in the mapping checks that the ticket exists.
	 */
	private String ticketId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTransactionTime(Date transactionTime) {
		this.transactionTime = transactionTime;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}

	public void setCardMerchantGateway(String cardMerchantGateway) {
		this.cardMerchantGateway = cardMerchantGateway;
	}

	public void setTerminalId(Integer terminalId) {
		this.terminalId = terminalId;
	}

	public void setTicketId(String ticketId) {
		this.ticketId = ticketId;
	}
}
