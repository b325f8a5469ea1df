/*
 * Entity logging one change to an account balance. It holds the account number, the amount and the
 * balance before the change. Strings give the type, subtype and payment type, and ids name the
 * ticket and transaction involved.
 */
package com.telvelix.model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import org.hibernate.annotations.GenericGenerator;

/** Log of a change to an account balance. */
@Entity
public class BalanceUpdateTransaction {
	/**
	 * Generated when the record is first saved, so getId is null on a new record.
	 */
	@Id
	@GeneratedValue(generator = "globalId")
	@GenericGenerator(name = "globalId", strategy = "com.telvelix.util.GlobalIdGenerator")
	private String id;
	/**
	 * Not defaulted; callers must set it, or the row stores no time.
	 */
	private Date transactionTime;
	private String accountNumber;
	/**
	 * Amounts are doubles, so sums can carry binary rounding, e.g. 0.1 + 0.2 gives
	 * 0.30000000000000004.
	 */
	private double amount;
	private double balanceBefore;
	/**
	 * Stored by constant name, so adding BalanceType constants is safe, but renaming one leaves
	 * old rows that no longer map to a constant.
	 */
	@Enumerated(EnumType.STRING)
	private BalanceType balanceType;
	private String description;
	private String transactionSubType;
	private String transactionType;
	/**
	 * Plain id strings, not mapped relations.
	 */
	private String ticketId;
	private String transactionId;
	private String paymentType;

	public String getId() {
		return id;
	}

	public void setTransactionTime(Date transactionTime) {
		this.transactionTime = transactionTime;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getBalanceBefore() {
		return balanceBefore;
	}

	public void setBalanceBefore(double balanceBefore) {
		this.balanceBefore = balanceBefore;
	}

	public void setBalanceType(BalanceType balanceType) {
		this.balanceType = balanceType;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTransactionSubType(String transactionSubType) {
		this.transactionSubType = transactionSubType;
	}

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}

	public void setTicketId(String ticketId) {
		this.ticketId = ticketId;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}
}
