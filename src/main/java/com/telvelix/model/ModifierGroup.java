/*
 * Persists a named, ordered list of modifiers, together with the quantity limits, instruction and
 * enable, auto-show and group-pricing settings that MenuItemModifierSpec rows reach through
 * modifierGroupId. Pricing rules are kept in one text column and parsed into ModifierPricingRule
 * objects each time getPriceRules is called. Modifier pages hang off the group through the groupId
 * column and are saved and deleted with it. Equality and hashing go by the stored id and fall back
 * to object identity before the first save.
 */
package com.telvelix.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.OrderColumn;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.UpdateTimestamp;

import com.telvelix.ui.model.ModifierPricingRule;

/** A named set of modifiers with the quantity and pricing settings its specs follow by default. */
@Entity
public class ModifierGroup {
	@Id
	@GeneratedValue(generator = "globalId")
	@GenericGenerator(name = "globalId", strategy = "com.telvelix.util.GlobalIdGenerator")
	private String id;
	private String name;
	private boolean pizzaModifierGroup;
	/**
	 * The defaults allow from zero to one modifier; the setters do not compare min with max.
	 */
	private int minQuantity;
	private int maxQuantity = 1;
	private boolean autoShow;
	private boolean enable = true;
	private boolean enableGroupPricing;
	@Column(length = 220)
	private String instruction;
	/** Quantity price rules as written by ModifierGroupUtil.updatePricingRuleProperties. */
	@Column(length = 4000)
	private String pricingRules;
	/**
	 * The join table keeps each list index in sortOrder, so getModifiers returns the modifiers in
	 * the same order after a reload. Not cascaded, so modifiers must already be saved.
	 */
	@ManyToMany
	@OrderColumn(name = "sortOrder")
	private List<MenuModifier> modifiers = new ArrayList<>();
	@OneToMany(cascade = CascadeType.ALL)
	@JoinColumn(name = "groupId")
	private Set<MenuItemModifierPage> modifierPages = new HashSet<>();
	@UpdateTimestamp
	private Date lastUpdateTime;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isPizzaModifierGroup() {
		return pizzaModifierGroup;
	}

	public void setPizzaModifierGroup(boolean pizzaModifierGroup) {
		this.pizzaModifierGroup = pizzaModifierGroup;
	}

	public int getMinQuantity() {
		return minQuantity;
	}

	public void setMinQuantity(int minQuantity) {
		this.minQuantity = minQuantity;
	}

	public int getMaxQuantity() {
		return maxQuantity;
	}

	public void setMaxQuantity(int maxQuantity) {
		this.maxQuantity = maxQuantity;
	}

	public boolean isAutoShow() {
		return autoShow;
	}

	public void setAutoShow(boolean autoShow) {
		this.autoShow = autoShow;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public boolean isEnableGroupPricing() {
		return enableGroupPricing;
	}

	public void setEnableGroupPricing(boolean enableGroupPricing) {
		this.enableGroupPricing = enableGroupPricing;
	}

	public String getInstruction() {
		return instruction;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}

	public String getPricingRules() {
		return pricingRules;
	}

	public void setPricingRules(String pricingRules) {
		this.pricingRules = pricingRules;
	}

	/**
	 * Parsed again from pricingRules on every call; changes to the returned list are not stored
	 * unless they are written back as text through setPricingRules.
	 */
	public List<ModifierPricingRule> getPriceRules() {
		return ModifierPricingRule.parse(pricingRules);
	}

	public List<MenuModifier> getModifiers() {
		return modifiers;
	}

	/**
	 * Replaces the list object itself, so a list obtained earlier from getModifiers no longer
	 * belongs to the group.
	 */
	public void setModifiers(List<MenuModifier> modifiers) {
		this.modifiers = modifiers;
	}

	public Set<MenuItemModifierPage> getModifierPages() {
		return modifierPages;
	}

	/** The same stored group; two unsaved groups are equal only if they are the same object. */
	@Override
	public boolean equals(Object obj) {
		return obj == this || (id != null && obj instanceof ModifierGroup && id.equals(((ModifierGroup) obj).getId()));
	}

	@Override
	public int hashCode() {
		// The hash switches from the identity hash to the id's hash once the first save assigns an
		// id.
		return id == null ? System.identityHashCode(this) : id.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
