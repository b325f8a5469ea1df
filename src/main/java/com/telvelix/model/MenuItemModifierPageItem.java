/*
 * Stores one slot of a modifier page, pointing at a stored MenuModifier through the menuModifierId
 * column.
 */
package com.telvelix.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.GenericGenerator;

/** One modifier slot on a modifier page. */
@Entity
public class MenuItemModifierPageItem {
	@Id
	@GeneratedValue(generator = "globalId")
	@GenericGenerator(name = "globalId", strategy = "com.telvelix.util.GlobalIdGenerator")
	private String id;
	/**
	 * Not cascaded, so the modifier must already be saved.
	 */
	@ManyToOne
	@JoinColumn(name = "menuModifierId")
	private MenuModifier menuModifier;

	/**
	 * Needed by JPA to build instances when loading rows.
	 */
	public MenuItemModifierPageItem() {
	}

	public MenuItemModifierPageItem(MenuModifier menuModifier) {
		this.menuModifier = menuModifier;
	}

	public MenuModifier getMenuModifier() {
		return menuModifier;
	}
}
