/*
 * Singleton DAO that stores cron jobs by copying their fields into a fresh CronJob and merging
 * that copy, whatever the runtime class of the job passed in.
 */
package com.telvelix.model.dao;

import org.hibernate.Session;
import org.hibernate.Transaction;

import com.telvelix.model.CronJob;

public class CronJobDAO extends BaseDAO<CronJob> {
	private static CronJobDAO instance;

	private CronJobDAO() {
		super(CronJob.class);
	}

	public static synchronized CronJobDAO getInstance() {
		if (instance == null) {
			instance = new CronJobDAO();
		}
		return instance;
	}

	/** Stores the job as a plain CronJob row (subclasses are not entities), inserting or updating by id. */
	public void saveOrUpdate(CronJob job) {
		CronJob row = new CronJob();
		row.setId(job.getId());
		row.setFrequency(job.getFrequency());
		row.setExecutionTime(job.getExecutionTime());
		row.setActive(job.isActive());
		row.setJobClass(job.getJobClass());
		try (Session session = createNewSession()) {
			Transaction tx = session.beginTransaction();
			// merge returns the managed copy; its id, generated on the first insert, is written
			// back so the next call with the same job updates that row instead of inserting
			// another.
			job.setId(((CronJob) session.merge(row)).getId());
			tx.commit();
		}
	}
}
