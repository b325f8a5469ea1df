/*
 * Checks a ticket item's price arithmetic: the subtotal with modifiers, the discount, tax added on
 * top or taken out of the price, the service charge, and the total cost. Each test builds an item
 * through item(), which always sets a unit cost of 2, then calls calculatePrice and reads the
 * derived amounts.
 */
package com.telvelix.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TicketItemTest {

	private static TicketItem item(double price, double qty, double taxRate, boolean taxIncluded, double discountRate) {
		TicketItem item = new TicketItem();
		item.setUnitPrice(price);
		item.setUnitCost(2);
		item.setQuantity(qty);
		item.setTotalTaxRate(taxRate);
		item.setTaxIncluded(taxIncluded);
		item.setDiscountRate(discountRate);
		return item;
	}

	@Test
	void taxExcludedWithModifierDiscountAndServiceCharge() {
		TicketItem item = item(10, 2, 10, false, 10);
		TicketItemModifier cheese = new TicketItemModifier();
		cheese.setUnitPrice(1.5);
		cheese.setUnitCost(0.5);
		item.getTicketItemModifiers().add(cheese);
		item.setServiceChargeRate(10);
		item.calculatePrice();
		// (10 + 1.5) × 2 = 23, and the 10% discount is 2.3. Tax and service charge are both 10% of
		// 23 − 2.3 = 20.7, giving 2.07 each and a total of 20.7 + 2.07 + 2.07 = 24.84. The cost is
		// (2 + 0.5) × 2 = 5.
		assertEquals(23, item.getSubtotalAmount(), 0.001);
		assertEquals(2.3, item.getAdjustedDiscount(), 0.001);
		assertEquals(9, item.getAdjustedUnitPrice(), 0.001);
		assertEquals(2.07, item.getAdjustedTax(), 0.001);
		assertEquals(2.07, item.getServiceCharge(), 0.001);
		assertEquals(24.84, item.getTotalAmount(), 0.001);
		assertEquals(5, item.getTotalCost(), 0.001);
	}

	@Test
	void taxIncludedIsTakenOutAndDiscountOnlyWhenApplicable() {
		TicketItem item = item(11, 1, 10, true, 50);
		item.setDiscountApplicable(false);
		item.calculatePrice();
		// With tax included at 10%, the tax is 11 − 11 / 1.1 = 1, and the 50% discount is ignored
		// because the item is not discountable, so the total stays 11.
		assertEquals(11, item.getSubtotalAmount(), 0.001);
		assertEquals(0, item.getAdjustedDiscount(), 0.001);
		assertEquals(1, item.getAdjustedTax(), 0.001);
		assertEquals(11, item.getTotalAmount(), 0.001);
	}
}
