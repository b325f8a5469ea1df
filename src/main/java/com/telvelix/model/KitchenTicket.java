/*
 * Entity for a kitchen copy of a ticket. It holds the parent ticket's id, a creation time, a
 * bumped flag, and embedded lines that name ticket items by id with a quantity.
 */
package com.telvelix.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.ElementCollection;
import javax.persistence.Embeddable;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import org.hibernate.annotations.GenericGenerator;

/** The part of a ticket sent to the kitchen; parentId is the ticket's id. */
@Entity
public class KitchenTicket {
	@Id
	@GeneratedValue(generator = "globalId")
	@GenericGenerator(name = "globalId", strategy = "com.telvelix.util.GlobalIdGenerator")
	private String id;
	private String parentId;
	private Date createDate;
	private boolean bumped;
	/**
	 * The lines live in a collection table owned by this entity and load with it; they have no ids
	 * of their own.
	 */
	@ElementCollection(fetch = FetchType.EAGER)
	private List<KitchenTicketItem> items = new ArrayList<>();

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public boolean isBumped() {
		return bumped;
	}

	public void setBumped(boolean bumped) {
		this.bumped = bumped;
	}

	public List<KitchenTicketItem> getItems() {
		return items;
	}

	/** One line of a kitchen ticket. */
	@Embeddable
	public static class KitchenTicketItem {
		/**
		 * A plain id, not a relation, linking the line to its ticket item.
		 */
		private String ticketItemId;
		private String name;
		private double quantity;

		/**
		 * JPA needs this no-argument constructor to rebuild embedded lines.
		 */
		public KitchenTicketItem() {
		}

		public KitchenTicketItem(String ticketItemId, String name, double quantity) {
			this.ticketItemId = ticketItemId;
			this.name = name;
			this.quantity = quantity;
		}
	}
}
