/*
 * Persists a selectable modifier with its name and its enable and pizza flags. Equality and
 * hashing go by the stored id, so the same row loaded twice compares equal.
 */
package com.telvelix.model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.UpdateTimestamp;

/** A modifier that can be chosen for a menu item through a modifier group. */
@Entity
public class MenuModifier {
	@Id
	@GeneratedValue(generator = "globalId")
	@GenericGenerator(name = "globalId", strategy = "com.telvelix.util.GlobalIdGenerator")
	private String id;
	private String name;
	/**
	 * Boxed, defaulting to TRUE; setEnable also accepts null.
	 */
	private Boolean enable = Boolean.TRUE;
	private boolean pizzaModifier;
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

	public void setEnable(Boolean enable) {
		this.enable = enable;
	}

	public void setPizzaModifier(boolean pizzaModifier) {
		this.pizzaModifier = pizzaModifier;
	}

	/** The same stored modifier; two unsaved modifiers are equal only if they are the same object. */
	@Override
	public boolean equals(Object obj) {
		return obj == this || (id != null && obj instanceof MenuModifier && id.equals(((MenuModifier) obj).getId()));
	}

	@Override
	public int hashCode() {
		// Before the first save the hash is the identity hash, and after it the id's hash, so a
		// modifier held in a hash set across its first save stays filed under its old hash.
		return id == null ? System.identityHashCode(this) : id.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
