/*
 * Persists one ordered page of modifier slots. Each page item row carries the page's id in pageId
 * and its list position in sortOrder, so getPageItems returns the items in the same order after a
 * reload.
 */
package com.telvelix.model;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OrderColumn;

import org.hibernate.annotations.GenericGenerator;

/** A page of modifiers, in the order they are shown; held by a modifier group or a modifier spec. */
@Entity
public class MenuItemModifierPage {
	@Id
	@GeneratedValue(generator = "globalId")
	@GenericGenerator(name = "globalId", strategy = "com.telvelix.util.GlobalIdGenerator")
	private String id;
	/**
	 * Cascades every operation, so items are saved and deleted with the page.
	 */
	@OneToMany(cascade = CascadeType.ALL)
	@JoinColumn(name = "pageId")
	@OrderColumn(name = "sortOrder")
	private List<MenuItemModifierPageItem> pageItems = new ArrayList<>();

	public List<MenuItemModifierPageItem> getPageItems() {
		return pageItems;
	}
}
