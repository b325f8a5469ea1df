/*
 * Persists a recipe's name and the id of the menu item it belongs to; equality and hashing go by
 * id, and toString gives the name.
 */
package com.telvelix.model;

import java.util.Date;
import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.UpdateTimestamp;

/** The recipe of a menu item; equal by id so combo boxes can select it. */
@Entity
public class Recepie {
	@Id
	@GeneratedValue(generator = "globalId")
	@GenericGenerator(name = "globalId", strategy = "com.telvelix.util.GlobalIdGenerator")
	private String id;
	private String name;
	/**
	 * Plain id text, not an entity link, so no MenuItem is loaded along with the recipe.
	 */
	private String menuItemId;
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

	public void setMenuItemId(String menuItemId) {
		this.menuItemId = menuItemId;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Recepie && id != null && id.equals(((Recepie) o).id);
	}

	@Override
	public int hashCode() {
		// Unsaved recipes all hash to 0, because Objects.hashCode gives 0 for null.
		return Objects.hashCode(id);
	}

	@Override
	public String toString() {
		return name;
	}
}
