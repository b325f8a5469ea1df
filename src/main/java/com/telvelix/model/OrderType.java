/*
 * Persists an order type with its name, a flag for splitting into the for-here and to-go halves of
 * SubOrderType, and an optional quick menu given as a list of id strings. The id strings sit in a
 * separate collection table and are fetched together with every order type.
 */
package com.telvelix.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.ElementCollection;
import javax.persistence.FetchType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.UpdateTimestamp;

/** An order type such as Dine in; it may split into for-here/to-go and may have a quick menu. */
@Entity
public class OrderType {
	@Id
	@GeneratedValue(generator = "globalId")
	@GenericGenerator(name = "globalId", strategy = "com.telvelix.util.GlobalIdGenerator")
	private String id;
	private String name;
	/**
	 * No setter, so this value comes only from the stored row.
	 */
	private boolean hasForHereAndToGo;
	private boolean quickMenuEnable;
	@ElementCollection(fetch = FetchType.EAGER)
	private List<String> quickMenuIds = new ArrayList<>();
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

	public boolean isHasForHereAndToGo() {
		return hasForHereAndToGo;
	}

	public boolean isQuickMenuEnable() {
		return quickMenuEnable;
	}

	public void setQuickMenuEnable(boolean quickMenuEnable) {
		this.quickMenuEnable = quickMenuEnable;
	}

	public List<String> getQuickMenuIds() {
		return quickMenuIds;
	}

	/**
	 * Replaces the list object, so a list obtained earlier from getQuickMenuIds no longer belongs
	 * to this order type.
	 */
	public void setQuickMenuIds(List<String> quickMenuIds) {
		this.quickMenuIds = quickMenuIds;
	}

	@Override
	public String toString() {
		return name;
	}
}
