/*
 * Persists a tax group's name. Equality and hashing go by id, so a group loaded twice still
 * compares equal, and toString gives the name.
 */
package com.telvelix.model;

import java.util.Date;
import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.UpdateTimestamp;

/** A tax group chosen per item and per order type; equal by id so combo boxes can select it. */
@Entity
public class TaxGroup {
	@Id
	@GeneratedValue(generator = "globalId")
	@GenericGenerator(name = "globalId", strategy = "com.telvelix.util.GlobalIdGenerator")
	private String id;
	private String name;
	@UpdateTimestamp
	private Date lastUpdateTime;

	public String getId() {
		return id;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TaxGroup && id != null && id.equals(((TaxGroup) o).id);
	}

	@Override
	public int hashCode() {
		// Unsaved groups all hash to 0, because Objects.hashCode returns 0 for null.
		return Objects.hashCode(id);
	}

	@Override
	public String toString() {
		return name;
	}
}
