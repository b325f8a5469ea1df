/*
 * Builds a CloudAutoSyncJob from a stored row, carrying over only its schedule and active flag.
 */
package com.telvelix.extension.cronjob;

import com.telvelix.model.CronJob;

/** Turns the stored "cloud_auto_sync" row into the job that runs the sync. */
public class CloudAutoSyncJobPlugin implements CronJobPlugin {
	private CronJob cronJob;

	@Override
	public void setCronJob(CronJob cronJob) {
		this.cronJob = cronJob;
	}

	@Override
	public CronJob convertToActualCronJob() {
		CloudAutoSyncJob job = new CloudAutoSyncJob();
		// setCronJob must come first; id and job class stay those the constructor sets.
		job.setExecutionTime(cronJob.getExecutionTime());
		job.setActive(cronJob.isActive());
		return job;
	}
}
