/*
 * Keeps modifier pages and pricing-rule text in step with a chosen modifier list, for both groups
 * and per-item specs, through the shared fillPage and toText.
 */
package com.telvelix.bo.ui.modifierdesigner;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import com.telvelix.model.MenuItemModifierPage;
import com.telvelix.model.MenuItemModifierPageItem;
import com.telvelix.model.MenuItemModifierSpec;
import com.telvelix.model.MenuModifier;
import com.telvelix.model.ModifierGroup;
import com.telvelix.ui.model.ModifierPricingRule;

/** Builds the modifier pages of groups and specs and stores their quantity price rules. */
public class ModifierGroupUtil {

	public void generatePage(ModifierGroup group, List<MenuModifier> modifiers) {
		fillPage(group.getModifierPages(), modifiers);
	}

	public void updateModifierSpec(ModifierGroup group, MenuItemModifierSpec spec, List<MenuModifier> modifiers) {
		fillPage(spec.getModifierPages(), modifiers);
	}

	public void updatePricingRuleProperties(MenuItemModifierSpec spec, Collection<ModifierPricingRule> rules, int maxQuantity) {
		spec.setPricingRules(toText(rules, maxQuantity));
	}

	public void updatePricingRuleProperties(ModifierGroup group, Collection<ModifierPricingRule> rules, int maxQuantity) {
		group.setPricingRules(toText(rules, maxQuantity));
	}

	/** Rules starting above the max quantity are dropped, the others end at most at it. */
	private String toText(Collection<ModifierPricingRule> rules, int maxQuantity) {
		// Example with a max of 8: rules 1-5, 4-10 and 12-15 give 1-5 and 4-8, and the last is
		// dropped. The rules are changed in place, and an empty collection gives an empty string.
		return rules.stream().filter(rule -> rule.getFromQty() <= maxQuantity).map(rule -> {
			rule.setToQty(Math.min(rule.getToQty(), maxQuantity));
			return rule.toString();
		}).collect(Collectors.joining(";")); //$NON-NLS-1$
	}

	/** Keeps one page holding the modifiers in order; reusing it keeps re-saves from leaving unlinked pages. */
	private void fillPage(Set<MenuItemModifierPage> pages, List<MenuModifier> modifiers) {
		// The first page returned by the set's iterator is kept and any others are removed; when
		// there is no page, a new one is made.
		MenuItemModifierPage page = pages.isEmpty() ? new MenuItemModifierPage() : pages.iterator().next();
		pages.clear();
		pages.add(page);
		// The items are rebuilt from scratch, so removed modifiers disappear and the new order
		// holds.
		page.getPageItems().clear();
		for (MenuModifier modifier : modifiers) {
			page.getPageItems().add(new MenuItemModifierPageItem(modifier));
		}
	}
}
