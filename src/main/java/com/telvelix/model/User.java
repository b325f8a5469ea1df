/*
 * Persistent staff record with a name, PIN, clock-in flag and clock times. The id comes from the
 * custom generator on the first save, and UserDAO changes the clock state.
 */
package com.telvelix.model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.UpdateTimestamp;

/** A staff member; the table is Users, as USER is reserved in H2. */
@Entity
@Table(name = "Users")
public class User {
	@Id
	@GeneratedValue(generator = "globalId")
	@GenericGenerator(name = "globalId", strategy = "com.telvelix.util.GlobalIdGenerator")
	private String id;
	private String name;
	private String pin;
	private boolean clockedIn;
	private Date lastClockInTime;
	private Date lastClockOutTime;
	/**
	 * Hibernate sets this on insert and on update, which puts users in the scan done by
	 * GenericDAO.getMaxLastUpdateTime.
	 */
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

	public boolean isClockedIn() {
		return clockedIn;
	}

	public void setClockedIn(boolean clockedIn) {
		this.clockedIn = clockedIn;
	}

	public void setLastClockOutTime(Date lastClockOutTime) {
		this.lastClockOutTime = lastClockOutTime;
	}

	@Override
	public String toString() {
		return name;
	}
}
