/*
 * Two-step contract: hand over the stored row, then ask for the job that runs it.
 */
package com.telvelix.extension.cronjob;

import com.telvelix.model.CronJob;

/** Turns a stored cron job into the job class that runs it. */
public interface CronJobPlugin {
	void setCronJob(CronJob cronJob);

	CronJob convertToActualCronJob();
}
