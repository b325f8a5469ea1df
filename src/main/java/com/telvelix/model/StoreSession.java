/*
 * Persists one span of the store being open, from opening to closing, with the users who opened
 * and closed it.
 */
package com.telvelix.model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import org.hibernate.annotations.GenericGenerator;

/** One opening of the store; open while closeTime is null. */
@Entity
public class StoreSession {
	@Id
	@GeneratedValue(generator = "globalId")
	@GenericGenerator(name = "globalId", strategy = "com.telvelix.util.GlobalIdGenerator")
	private String id;
	private Date openTime;
	private Date closeTime;
	/**
	 * No setter, so this value comes only from the stored row.
	 */
	private String openedByUserId;
	private String closedByUserId;

	public String getId() {
		return id;
	}

	public void setOpenTime(Date openTime) {
		this.openTime = openTime;
	}

	public Date getCloseTime() {
		return closeTime;
	}

	/**
	 * The close time and the closing user are set by separate calls, so a close that sets only the
	 * time leaves closedByUserId null.
	 */
	public void setCloseTime(Date closeTime) {
		this.closeTime = closeTime;
	}

	public void setClosedByUserId(String closedByUserId) {
		this.closedByUserId = closedByUserId;
	}
}
