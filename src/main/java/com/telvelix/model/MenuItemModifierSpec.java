/*
 * Stores how one modifier group is offered on one menu item: the group link, its own quantity
 * limits, instruction, enable, auto-show and group-pricing flags, a sort order, pricing rules as
 * text and its own modifier pages. useModifierGroupSettings, true by default, records whether the
 * group's settings are followed instead of the copies held here. Pricing rules are stored as one
 * string and parsed into ModifierPricingRule objects on each getPriceRules call.
 */
package com.telvelix.model;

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
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.UpdateTimestamp;

import com.telvelix.ui.model.ModifierPricingRule;

/** How one modifier group is offered on one menu item; MenuItem owns the list (column menuItemId). */
@Entity
public class MenuItemModifierSpec {
	@Id
	@GeneratedValue(generator = "globalId")
	@GenericGenerator(name = "globalId", strategy = "com.telvelix.util.GlobalIdGenerator")
	private String id;
	private String name;
	/**
	 * Not cascaded, so the group must be saved first.
	 */
	@ManyToOne
	@JoinColumn(name = "modifierGroupId")
	private ModifierGroup modifierGroup;
	private boolean useModifierGroupSettings = true;
	/**
	 * The defaults allow from zero to one selection; the setters do not compare min with max.
	 */
	private int minQuantity;
	private int maxQuantity = 1;
	/**
	 * Holds up to 220 characters.
	 */
	@Column(length = 220)
	private String instruction;
	private boolean enable = true;
	private boolean autoShow;
	private boolean enableGroupPricing;
	private int sortOrder;
	/** Quantity price rules as written by ModifierGroupUtil.updatePricingRuleProperties. */
	@Column(length = 4000)
	private String pricingRules;
	/**
	 * Pages carry this spec's id in specId and are saved and deleted with it; the HashSet compares
	 * pages by object identity, since MenuItemModifierPage does not override equals.
	 */
	@OneToMany(cascade = CascadeType.ALL)
	@JoinColumn(name = "specId")
	private Set<MenuItemModifierPage> modifierPages = new HashSet<>();
	@UpdateTimestamp
	private Date lastUpdateTime;

	public String getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ModifierGroup getModifierGroup() {
		return modifierGroup;
	}

	public void setModifierGroup(ModifierGroup modifierGroup) {
		this.modifierGroup = modifierGroup;
	}

	public boolean isUseModifierGroupSettings() {
		return useModifierGroupSettings;
	}

	public void setUseModifierGroupSettings(boolean useModifierGroupSettings) {
		this.useModifierGroupSettings = useModifierGroupSettings;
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

	public String getInstruction() {
		return instruction;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public boolean isAutoShow() {
		return autoShow;
	}

	public void setAutoShow(boolean autoShow) {
		this.autoShow = autoShow;
	}

	public boolean isEnableGroupPricing() {
		return enableGroupPricing;
	}

	public void setEnableGroupPricing(boolean enableGroupPricing) {
		this.enableGroupPricing = enableGroupPricing;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setPricingRules(String pricingRules) {
		this.pricingRules = pricingRules;
	}

	/**
	 * Parsed from the stored text on every call, so changing the rules means writing new text
	 * through setPricingRules.
	 */
	public List<ModifierPricingRule> getPriceRules() {
		return ModifierPricingRule.parse(pricingRules);
	}

	public Set<MenuItemModifierPage> getModifierPages() {
		return modifierPages;
	}
}
