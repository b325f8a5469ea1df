/*
 * Persistent entity for one modifier line of a ticket item, with a name plus quantity, unit price
 * and unit cost as doubles, read and written through plain getters and setters. The id is set by
 * the named custom generator when Hibernate saves a row that has none.
 */
package com.telvelix.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import org.hibernate.annotations.GenericGenerator;

/** A modifier on a ticket item; quantity and prices are per unit of the item. */
@Entity
public class TicketItemModifier {
	@Id
	@GeneratedValue(generator = "globalId")
	@GenericGenerator(name = "globalId", strategy = "com.telvelix.util.GlobalIdGenerator")
	private String id;
	private String name;
	/**
	 * Starts at 1, so a modifier created without setting a quantity counts once; unitPrice and
	 * unitCost start at 0.
	 */
	private double quantity = 1;
	private double unitPrice;
	private double unitCost;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public double getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(double unitPrice) {
		this.unitPrice = unitPrice;
	}

	public double getUnitCost() {
		return unitCost;
	}

	public void setUnitCost(double unitCost) {
		this.unitCost = unitCost;
	}
}
