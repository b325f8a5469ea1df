/*
 * A quantity range with a price, stored as text: toString writes one rule as from:to:price, and
 * parse reads a list of them back. For example, "1:3:2.5;4:6:2.0" gives the rules 1..3 at 2.5 and
 * 4..6 at 2.0.
 */
package com.telvelix.ui.model;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/** The price that applies when the chosen modifier count lies in fromQty..toQty (inclusive). */
public class ModifierPricingRule {
	private int fromQty;
	private int toQty;
	private double price;

	public int getFromQty() {
		return fromQty;
	}

	public void setFromQty(int fromQty) {
		this.fromQty = fromQty;
	}

	public int getToQty() {
		return toQty;
	}

	public void setToQty(int toQty) {
		this.toQty = toQty;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	@Override
	public String toString() {
		return fromQty + ":" + toQty + ":" + price; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Reads back rules stored as "from:to:price" entries separated by ";" (see toString). */
	public static List<ModifierPricingRule> parse(String text) {
		List<ModifierPricingRule> rules = new ArrayList<>();
		// Null text becomes empty and split drops empty entries, so null, "" or ";;" give an empty
		// list.
		for (String entry : StringUtils.split(StringUtils.defaultString(text), ';')) {
			// An entry with fewer than three parts or with a non-number throws, and then no list
			// is returned at all.
			String[] parts = entry.split(":"); //$NON-NLS-1$
			ModifierPricingRule rule = new ModifierPricingRule();
			rule.setFromQty(Integer.parseInt(parts[0]));
			rule.setToQty(Integer.parseInt(parts[1]));
			rule.setPrice(Double.parseDouble(parts[2]));
			rules.add(rule);
		}
		return rules;
	}
}
