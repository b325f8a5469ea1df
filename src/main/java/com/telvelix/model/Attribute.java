/*
 * Entity for one named attribute value belonging to an AttributeGroup; its name is also its
 * display text.
 */
package com.telvelix.model;

import java.util.Date;

import javax.persistence.ManyToOne;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.UpdateTimestamp;

/** A value of an attribute group, e.g. Large in Size; variants are defined by their attributes. */
@Entity
public class Attribute {
	@Id
	@GeneratedValue(generator = "globalId")
	@GenericGenerator(name = "globalId", strategy = "com.telvelix.util.GlobalIdGenerator")
	private String id;
	private String name;
	/**
	 * Attribute owns the link to its group; the group keeps no list back.
	 */
	@ManyToOne
	private AttributeGroup attributeGroup;
	/**
	 * Hibernate refreshes it whenever the row is written.
	 */
	@UpdateTimestamp
	private Date lastUpdateTime;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public AttributeGroup getGroup() {
		return attributeGroup;
	}

	@Override
	public String toString() {
		return name;
	}
}
