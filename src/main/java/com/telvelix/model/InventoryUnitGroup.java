/*
 * Entity for a group of units of measure; its units list is the inverse side of
 * InventoryUnit.unitGroup.
 */
package com.telvelix.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.OneToMany;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.UpdateTimestamp;

/** Units that convert into each other, e.g. Weight: g, kg. */
@Entity
public class InventoryUnitGroup {
	@Id
	@GeneratedValue(generator = "globalId")
	@GenericGenerator(name = "globalId", strategy = "com.telvelix.util.GlobalIdGenerator")
	private String id;
	private String name;
	/**
	 * mappedBy makes InventoryUnit own the link, so adding a unit to this list alone stores
	 * nothing; the unit's own group must be set.
	 */
	@OneToMany(mappedBy = "unitGroup")
	private List<InventoryUnit> units = new ArrayList<>();
	@UpdateTimestamp
	private Date lastUpdateTime;

	public List<InventoryUnit> getUnits() {
		return units;
	}

	@Override
	public String toString() {
		return name;
	}
}
