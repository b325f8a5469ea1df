/*
 * Persists a terminal with its name, master flag, outlet id and current balance.
 */
package com.telvelix.model;

import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class Terminal {
	/**
	 * Not generated, so the id must be set with setId before saving; PosTransaction.terminalId
	 * refers to it.
	 */
	@Id
	private Integer id;
	private String name;
	private boolean masterTerminal;
	private String outletId;
	private double currentBalance;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isMasterTerminal() {
		return masterTerminal;
	}

	public String getOutletId() {
		return outletId;
	}

	public void setOutletId(String outletId) {
		this.outletId = outletId;
	}

	public double getCurrentBalance() {
		return currentBalance;
	}

	public void setCurrentBalance(double currentBalance) {
		this.currentBalance = currentBalance;
	}
}
