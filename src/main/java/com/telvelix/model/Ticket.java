/*
 * Persists a ticket: its dates, closed flag and status, stock and notification flags, owner,
 * customer and items. The customer is mapped twice on one column, and JPA writes only the
 * customerId field, so setCustomer keeps the two in step. Items are linked through each
 * TicketItem's ticket field and are saved and deleted with the ticket.
 */
package com.telvelix.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import org.hibernate.annotations.GenericGenerator;

import com.pelbeno.common.util.TicketStatus;

@Entity
public class Ticket {
	@Id
	@GeneratedValue(generator = "globalId")
	@GenericGenerator(name = "globalId", strategy = "com.telvelix.util.GlobalIdGenerator")
	private String id;
	private Date createDate;
	private Date closingDate;
	private boolean closed;
	/**
	 * Stored as the constant name, so renaming a TicketStatus constant leaves old rows that no
	 * longer map.
	 */
	@Enumerated(EnumType.STRING)
	private TicketStatus ticketStatus;
	private boolean shouldUpdateStock;
	private boolean showNewOrderNotification;
	@ManyToOne
	@JoinColumn(name = "ownerId")
	private User owner;
	private String customerId;
	/**
	 * Not insertable or updatable: this read-only link is loaded from customerId, and setting only
	 * this field writes nothing.
	 */
	@ManyToOne
	@JoinColumn(name = "customerId", insertable = false, updatable = false)
	private Customer customer;
	/**
	 * orphanRemoval deletes an item's row once the item is removed from this list.
	 */
	@OneToMany(mappedBy = "ticket", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<TicketItem> ticketItems = new ArrayList<>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public void setClosingDate(Date closingDate) {
		this.closingDate = closingDate;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	public TicketStatus getTicketStatus() {
		return ticketStatus;
	}

	public void setTicketStatus(TicketStatus ticketStatus) {
		this.ticketStatus = ticketStatus;
	}

	public void setShouldUpdateStock(boolean shouldUpdateStock) {
		this.shouldUpdateStock = shouldUpdateStock;
	}

	public void setShowNewOrderNotification(boolean showNewOrderNotification) {
		this.showNewOrderNotification = showNewOrderNotification;
	}

	public User getOwner() {
		return owner;
	}

	public void setOwner(User owner) {
		this.owner = owner;
	}

	public String getOwnerName() {
		// Null when the ticket has no owner.
		return owner == null ? null : owner.getName();
	}

	public String getCustomerId() {
		return customerId;
	}

	public Customer getCustomer() {
		return customer;
	}

	/** Sets the customer object and its id together. */
	public void setCustomer(Customer customer) {
		this.customer = customer;
		this.customerId = customer == null ? null : customer.getId();
	}

	public List<TicketItem> getTicketItems() {
		return ticketItems;
	}

	/**
	 * The item's ticket field is the stored side of the link, so the back link is set first; an
	 * item only added to the list would be saved without a ticketId.
	 */
	public void addTicketItem(TicketItem ticketItem) {
		ticketItem.setTicket(this);
		ticketItems.add(ticketItem);
	}
}
