/*
 * Quartz job base that doubles as the stored schedule row, holding the id, the execution time, the
 * active flag and the name of the class Quartz should run.
 */
package com.telvelix.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import org.hibernate.annotations.GenericGenerator;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * A stored schedule and the base of the Quartz jobs. Subclasses are not entities: jobClass names the
 * class to run, and CronJobDAO.saveOrUpdate stores any subclass as a plain row.
 */
@Entity
public class CronJob implements Job {
	@Id
	@GeneratedValue(generator = "globalId")
	@GenericGenerator(name = "globalId", strategy = "com.telvelix.util.GlobalIdGenerator")
	private String id;
	/**
	 * Not read by OroCronJobManager, which schedules from executionTime alone.
	 */
	private String frequency;
	private String executionTime;
	/**
	 * New rows start active.
	 */
	private boolean active = true;
	/**
	 * Evaluated per instance, so a CloudAutoSyncJob records its own class name rather than
	 * CronJob's.
	 */
	private String jobClass = getClass().getName();

	/**
	 * The base does nothing when fired; subclasses override it.
	 */
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public String getExecutionTime() {
		return executionTime;
	}

	public void setExecutionTime(String executionTime) {
		this.executionTime = executionTime;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getJobClass() {
		return jobClass;
	}

	public void setJobClass(String jobClass) {
		this.jobClass = jobClass;
	}
}
