/*
 * Entity for one terminal's cash drawer in a store session. Closing it means setting closeTime and
 * closedByUserId, after which it no longer counts as open.
 */
package com.telvelix.model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.GenericGenerator;

/** A terminal's cash drawer within a store session; open while closeTime is null. */
@Entity
public class CashDrawer {
	@Id
	@GeneratedValue(generator = "globalId")
	@GenericGenerator(name = "globalId", strategy = "com.telvelix.util.GlobalIdGenerator")
	private String id;
	/**
	 * The foreign keys for the terminal and the store session live in this table's terminalId and
	 * storeSessionId columns.
	 */
	@ManyToOne
	@JoinColumn(name = "terminalId")
	private Terminal terminal;
	@ManyToOne
	@JoinColumn(name = "storeSessionId")
	private StoreSession storeSession;
	private Date startTime;
	private Date closeTime;
	/**
	 * A plain id string, not a mapped relation to User.
	 */
	private String closedByUserId;

	public String getId() {
		return id;
	}

	public Terminal getTerminal() {
		return terminal;
	}

	public void setTerminal(Terminal terminal) {
		this.terminal = terminal;
	}

	public void setStoreSession(StoreSession storeSession) {
		this.storeSession = storeSession;
	}

	public Date getCloseTime() {
		return closeTime;
	}

	public void setCloseTime(Date closeTime) {
		this.closeTime = closeTime;
	}

	public String getClosedByUserId() {
		return closedByUserId;
	}

	public void setClosedByUserId(String closedByUserId) {
		this.closedByUserId = closedByUserId;
	}
}
