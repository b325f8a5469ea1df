/*
 * Write-only audit entity: callers set the action name, the description and the ids of the ticket
 * and user involved, then save it.
 */
package com.telvelix.model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import org.hibernate.annotations.GenericGenerator;

/** Audit record of an action on a ticket or a user. */
@Entity
public class ActionHistory {
	@Id
	@GeneratedValue(generator = "globalId")
	@GenericGenerator(name = "globalId", strategy = "com.telvelix.util.GlobalIdGenerator")
	private String id;
	/**
	 * Defaults to the moment the object is created, not the moment it is saved.
	 */
	private Date actionTime = new Date();
	private String actionName;
	private String description;
	/**
	 * Plain id strings, not mapped relations.
	 */
	private String ticketId;
	private String userId;

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTicketId(String ticketId) {
		this.ticketId = ticketId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
