/*
 * Persists store-wide settings: identifiers, name, default outlet id, options for sending orders
 * to the kitchen and confirming orders, and a map of other settings as string keys and values. The
 * map is loaded together with the row and is read by key, with getBooleanProperty turning a stored
 * text into a flag with a fallback the caller supplies.
 */
package com.telvelix.model;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.UpdateTimestamp;

@Entity
public class Store {
	@Id
	@GeneratedValue(generator = "globalId")
	@GenericGenerator(name = "globalId", strategy = "com.telvelix.util.GlobalIdGenerator")
	private String id;
	private String uuid;
	/**
	 * friendlyUid and defaultOutletId have no setters, so their values come only from the stored
	 * row.
	 */
	private String friendlyUid;
	private String name;
	private String defaultOutletId;
	private boolean autoSendOrdersToKitchen;
	private int sendOrderBeforeTime;
	private boolean automaticConfirmOrder;
	@ElementCollection(fetch = FetchType.EAGER)
	@Column(length = 4000)
	private Map<String, String> properties = new HashMap<>();
	@UpdateTimestamp
	private Date lastUpdateTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getFriendlyUid() {
		return friendlyUid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDefaultOutletId() {
		return defaultOutletId;
	}

	public boolean isAutoSendOrdersToKitchen() {
		return autoSendOrdersToKitchen;
	}

	public void setAutoSendOrdersToKitchen(boolean autoSendOrdersToKitchen) {
		this.autoSendOrdersToKitchen = autoSendOrdersToKitchen;
	}

	public int getSendOrderBeforeTime() {
		return sendOrderBeforeTime;
	}

	public void setSendOrderBeforeTime(int sendOrderBeforeTime) {
		this.sendOrderBeforeTime = sendOrderBeforeTime;
	}

	public boolean isAutomaticConfirmOrder() {
		return automaticConfirmOrder;
	}

	public void setAutomaticConfirmOrder(boolean automaticConfirmOrder) {
		this.automaticConfirmOrder = automaticConfirmOrder;
	}

	/**
	 * The live map, so changing it here has the same effect as addProperty.
	 */
	public Map<String, String> getProperties() {
		return properties;
	}

	public void addProperty(String key, String value) {
		properties.put(key, value);
	}

	public String getProperty(String key) {
		return properties.get(key);
	}

	/**
	 * A missing key gives defaultValue; a stored value is true only if it equals "true", ignoring
	 * case. So "yes" or "1" read as false, even when defaultValue is true.
	 */
	public boolean getBooleanProperty(String key, boolean defaultValue) {
		String value = properties.get(key);
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}
}
