/*
 * Entity naming a group of attributes; the members point to it from Attribute, so it holds no list
 * of them.
 */
package com.telvelix.model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.UpdateTimestamp;

/** A named set of attributes, e.g. Size. */
@Entity
public class AttributeGroup {
	@Id
	@GeneratedValue(generator = "globalId")
	@GenericGenerator(name = "globalId", strategy = "com.telvelix.util.GlobalIdGenerator")
	private String id;
	private String name;
	@UpdateTimestamp
	private Date lastUpdateTime;

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		// Used as display text, so lists show the group's name.
		return name;
	}
}
