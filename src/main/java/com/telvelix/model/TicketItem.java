/*
 * Persists one line of a ticket: the sold item's id and name, quantity, unit price and cost, tax,
 * discount and service-charge rates, modifiers, service dates and the amounts that calculatePrice
 * derives from them. The stored amounts change only when calculatePrice runs, so callers set
 * quantity, prices, rates and modifiers first and call it afterwards. Modifiers sit in their own
 * table, keyed by ticketItemId, and are deleted when they are dropped from the list.
 */
package com.telvelix.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import org.hibernate.annotations.GenericGenerator;

import com.telvelix.util.NumberUtil;

@Entity
public class TicketItem {
	@Id
	@GeneratedValue(generator = "globalId")
	@GenericGenerator(name = "globalId", strategy = "com.telvelix.util.GlobalIdGenerator")
	private String id;
	/**
	 * The stored side of Ticket.ticketItems; this field writes the ticketId column.
	 */
	@ManyToOne
	@JoinColumn(name = "ticketId")
	private Ticket ticket;
	private String menuItemId;
	private String name;
	private String unitName;
	private String groupId;
	private String groupName;
	/**
	 * A double, so fractional quantities are possible; the default is 1.
	 */
	private double quantity = 1;
	private double unitPrice;
	private double unitCost;
	/**
	 * totalTaxRate, discountRate and serviceChargeRate are percents, since calculatePrice divides
	 * each of them by 100.
	 */
	private double totalTaxRate;
	private boolean taxIncluded;
	private double discountRate;
	private boolean discountApplicable = true;
	private double serviceChargeRate;
	/**
	 * The amount fields from here to totalCost are written only by calculatePrice.
	 */
	private double subtotalAmount;
	private double adjustedUnitPrice;
	private double adjustedDiscount;
	private double adjustedTax;
	private double serviceCharge;
	private double totalAmount;
	private double totalCost;
	private boolean itemReturned;
	private boolean printedToKitchen;
	private String serviceType;
	private Date serviceStartDate;
	private Date serviceEndDate;
	/**
	 * Cascades every operation and deletes a modifier's row once it is removed from the list.
	 */
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
	@JoinColumn(name = "ticketItemId")
	private List<TicketItemModifier> ticketItemModifiers = new ArrayList<>();
	/**
	 * Loaded together with the item; each value holds up to 4000 characters.
	 */
	@ElementCollection(fetch = FetchType.EAGER)
	@Column(length = 4000)
	private Map<String, String> properties = new HashMap<>();

	/**
	 * Recomputes the amounts: subtotal = (unit price + modifiers) x quantity, discount by rate when
	 * applicable, tax on the discounted amount (taken out of it when the price includes tax), service
	 * charge on the amount without tax, total and cost.
	 */
	public void calculatePrice() {
		double modifierPrice = 0;
		double modifierCost = 0;
		for (TicketItemModifier modifier : ticketItemModifiers) {
			// A modifier's price is per unit of the item, so it is multiplied here by the
			// modifier's own quantity and later, in the subtotal, by the item quantity.
			modifierPrice += modifier.getUnitPrice() * modifier.getQuantity();
			modifierCost += modifier.getUnitCost() * modifier.getQuantity();
		}
		// An item with no discount applicable gets rate 0, so its discount is 0 and its adjusted
		// unit price equals its unit price.
		double rate = discountApplicable ? discountRate / 100 : 0;
		// Example: unit price 10, one modifier at 2 x 1 and quantity 2 give a subtotal of (10 + 2)
		// x 2 = 24; a 10% discount then gives 2.4, leaving 21.6 before NumberUtil.round.
		subtotalAmount = NumberUtil.round((unitPrice + modifierPrice) * quantity);
		adjustedDiscount = NumberUtil.round(subtotalAmount * rate);
		// Covers the base price only, without modifiers: 10 at a 10% discount gives 9.
		adjustedUnitPrice = NumberUtil.round(unitPrice * (1 - rate));
		double discounted = subtotalAmount - adjustedDiscount;
		// When the price includes tax, the net amount is taken out of the discounted amount: 22 at
		// a 10% rate gives 22 / 1.1 = 20, and then a tax of 2.
		double withoutTax = taxIncluded ? discounted / (1 + totalTaxRate / 100) : discounted;
		adjustedTax = NumberUtil.round(withoutTax * totalTaxRate / 100);
		// The service charge is worked out on the net amount: 5% of 20 gives 1.
		serviceCharge = NumberUtil.round(withoutTax * serviceChargeRate / 100);
		// With tax included, the total keeps the discounted amount, which already holds the tax:
		// 22 + 1 = 23. Otherwise the tax is added: 21.6 + 2.16 + 1.08 = 24.84 for 10% tax and a 5%
		// charge.
		totalAmount = NumberUtil.round((taxIncluded ? discounted : discounted + adjustedTax) + serviceCharge);
		// Cost ignores discount, tax and service charge; it is only (unit cost + modifier cost) x
		// quantity.
		totalCost = NumberUtil.round((unitCost + modifierCost) * quantity);
	}

	/**
	 * Always false for this class.
	 */
	public boolean isComboItem() {
		return false;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Ticket getTicket() {
		return ticket;
	}

	public void setTicket(Ticket ticket) {
		this.ticket = ticket;
	}

	public String getMenuItemId() {
		return menuItemId;
	}

	public void setMenuItemId(String menuItemId) {
		this.menuItemId = menuItemId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUnitName() {
		return unitName;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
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

	public void setUnitCost(double unitCost) {
		this.unitCost = unitCost;
	}

	public double getTotalTaxRate() {
		return totalTaxRate;
	}

	public void setTotalTaxRate(double totalTaxRate) {
		this.totalTaxRate = totalTaxRate;
	}

	public boolean isTaxIncluded() {
		return taxIncluded;
	}

	public void setTaxIncluded(boolean taxIncluded) {
		this.taxIncluded = taxIncluded;
	}

	public void setDiscountRate(double discountRate) {
		this.discountRate = discountRate;
	}

	public void setDiscountApplicable(boolean discountApplicable) {
		this.discountApplicable = discountApplicable;
	}

	public void setServiceChargeRate(double serviceChargeRate) {
		this.serviceChargeRate = serviceChargeRate;
	}

	public double getSubtotalAmount() {
		return subtotalAmount;
	}

	public double getAdjustedUnitPrice() {
		return adjustedUnitPrice;
	}

	public double getAdjustedDiscount() {
		return adjustedDiscount;
	}

	public double getAdjustedTax() {
		return adjustedTax;
	}

	public double getServiceCharge() {
		return serviceCharge;
	}

	public double getTotalAmount() {
		return totalAmount;
	}

	public double getTotalCost() {
		return totalCost;
	}

	public boolean isItemReturned() {
		return itemReturned;
	}

	public void setItemReturned(boolean itemReturned) {
		this.itemReturned = itemReturned;
	}

	public boolean isPrintedToKitchen() {
		return printedToKitchen;
	}

	public void setPrintedToKitchen(boolean printedToKitchen) {
		this.printedToKitchen = printedToKitchen;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public Date getServiceStartDate() {
		return serviceStartDate;
	}

	public void setServiceStartDate(Date serviceStartDate) {
		this.serviceStartDate = serviceStartDate;
	}

	public Date getServiceEndDate() {
		return serviceEndDate;
	}

	public void setServiceEndDate(Date serviceEndDate) {
		this.serviceEndDate = serviceEndDate;
	}

	public List<TicketItemModifier> getTicketItemModifiers() {
		return ticketItemModifiers;
	}

	public void addProperty(String key, String value) {
		properties.put(key, value);
	}

	public String getProperty(String key) {
		return properties.get(key);
	}

	/**
	 * Unlike getProperty, this tells a key stored with a null value apart from a missing key.
	 */
	public boolean hasProperty(String key) {
		return properties.containsKey(key);
	}
}
