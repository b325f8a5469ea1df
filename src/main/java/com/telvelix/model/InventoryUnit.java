/*
 * Entity for one unit of measure belonging to an InventoryUnitGroup; two units are equal when both
 * have the same id.
 */
package com.telvelix.model;

import java.util.Date;
import java.util.Objects;

import javax.persistence.ManyToOne;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.UpdateTimestamp;

/** A unit of measure in a unit group; equal by id so combo boxes can select it. */
@Entity
public class InventoryUnit {
	@Id
	@GeneratedValue(generator = "globalId")
	@GenericGenerator(name = "globalId", strategy = "com.telvelix.util.GlobalIdGenerator")
	private String id;
	private String name;
	/**
	 * This side owns the link to the group; the group's units list mirrors it.
	 */
	@ManyToOne
	private InventoryUnitGroup unitGroup;
	@UpdateTimestamp
	private Date lastUpdateTime;

	public InventoryUnitGroup getUnitGroup() {
		return unitGroup;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof InventoryUnit && id != null && id.equals(((InventoryUnit) o).id);
	}

	@Override
	public int hashCode() {
		// Hashed by id to match equals; if the id changes while the unit is in a hash set, lookups
		// no longer find it.
		return Objects.hashCode(id);
	}

	@Override
	public String toString() {
		return name;
	}
}
