/*
 * Entity for a customer with a balance, membership details and free-form string properties. The
 * fields are independent, and no method keeps them consistent with each other.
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
public class Customer {
	@Id
	@GeneratedValue(generator = "globalId")
	@GenericGenerator(name = "globalId", strategy = "com.telvelix.util.GlobalIdGenerator")
	private String id;
	private String name;
	/**
	 * A double with no range check; setBalance stores any value given.
	 */
	private double balance;
	/**
	 * member, membershipActive and the membership dates are set separately, and callers decide
	 * what their combinations mean.
	 */
	private boolean member;
	private boolean membershipActive;
	private String membershipType;
	private Date membershipStartDate;
	private Date membershipRenewDate;
	private Date membershipExpiryDate;
	/**
	 * Loaded with the customer every time; the column limits each value to 4000 characters.
	 */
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public boolean isMember() {
		return member;
	}

	public void setMember(boolean member) {
		this.member = member;
	}

	public boolean isMembershipActive() {
		return membershipActive;
	}

	public void setMembershipActive(boolean membershipActive) {
		this.membershipActive = membershipActive;
	}

	public String getMembershipType() {
		return membershipType;
	}

	public void setMembershipType(String membershipType) {
		this.membershipType = membershipType;
	}

	public Date getMembershipStartDate() {
		return membershipStartDate;
	}

	public void setMembershipStartDate(Date membershipStartDate) {
		this.membershipStartDate = membershipStartDate;
	}

	public Date getMembershipRenewDate() {
		return membershipRenewDate;
	}

	public void setMembershipRenewDate(Date membershipRenewDate) {
		this.membershipRenewDate = membershipRenewDate;
	}

	public Date getMembershipExpiryDate() {
		return membershipExpiryDate;
	}

	public void setMembershipExpiryDate(Date membershipExpiryDate) {
		this.membershipExpiryDate = membershipExpiryDate;
	}

	public Map<String, String> getProperties() {
		// The live map, so changes made through it are saved with the customer.
		return properties;
	}

	public void addProperty(String key, String value) {
		// A key already present has its value replaced.
		properties.put(key, value);
	}

	public void removeProperty(String key) {
		// Removing an absent key does nothing.
		properties.remove(key);
	}

	@Override
	public String toString() {
		// Display text; null when the customer has no name.
		return name;
	}
}
