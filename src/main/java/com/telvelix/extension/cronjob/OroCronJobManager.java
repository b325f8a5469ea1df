/*
 * Singleton that schedules stored CronJob rows on Quartz's default scheduler. start launches the
 * scheduler and schedules every row, and reScheduleJob saves one row and replaces its schedule.
 * getCronTriggerFromCronJob turns the stored execution time into a cron expression. A job and its
 * trigger both use the row's id as their key, which lets a later reschedule find the old one.
 */
package com.telvelix.extension.cronjob;

import java.util.TimeZone;

import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

import com.telvelix.PosLog;
import com.telvelix.model.CronJob;
import com.telvelix.model.dao.CronJobDAO;

/** Runs the stored cron jobs with Quartz. */
public class OroCronJobManager {
	private static OroCronJobManager instance;

	public static synchronized OroCronJobManager getInstance() {
		if (instance == null) {
			instance = new OroCronJobManager();
		}
		return instance;
	}

	/** Starts Quartz and schedules every active stored cron job. */
	public void start() throws Exception {
		StdSchedulerFactory.getDefaultScheduler().start();
		// Inactive rows are skipped inside schedule; an exception from one row stops the loop and
		// leaves the rows after it unscheduled.
		for (CronJob cronJob : CronJobDAO.getInstance().findAll()) {
			schedule(cronJob);
		}
	}

	public void stop() throws SchedulerException {
		StdSchedulerFactory.getDefaultScheduler().shutdown();
	}

	/** Saves the job and schedules it anew; an inactive job is only unscheduled. */
	public void reScheduleJob(CronJob cronJob) {
		try {
			CronJobDAO.getInstance().saveOrUpdate(cronJob);
			schedule(cronJob);
		} catch (Exception e) {
			PosLog.error(getClass(), e);
		}
	}

	private void schedule(CronJob cronJob) throws Exception {
		Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
		JobKey key = JobKey.jobKey(cronJob.getId());
		// Removing the old job and its trigger first lets the same key be scheduled again; Quartz
		// rejects a job whose key already exists.
		scheduler.deleteJob(key);
		if (cronJob.isActive()) {
			// jobClass must name a Quartz Job visible to this class loader; Quartz's default job
			// factory makes a new instance of it for every firing.
			Class<? extends Job> jobClass = Class.forName(cronJob.getJobClass()).asSubclass(Job.class);
			scheduler.scheduleJob(JobBuilder.newJob(jobClass).withIdentity(key).build(), getCronTriggerFromCronJob(cronJob, null));
			PosLog.info(getClass(), "Scheduled " + cronJob.getId() + " at " + cronJob.getExecutionTime()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/** Execution time "HH:mm" runs daily; "-1:m" runs every m minutes, "-1:0" hourly. A null zone is the default one. */
	public CronTrigger getCronTriggerFromCronJob(CronJob cronJob, TimeZone timeZone) {
		String[] time = cronJob.getExecutionTime().split(":"); //$NON-NLS-1$
		int hour = Integer.parseInt(time[0].trim());
		int minute = Integer.parseInt(time[1].trim());
		// Examples: "14:30" gives "0 30 14 * * ?", daily at 14:30; "-1:15" gives "0 0/15 * * * ?",
		// every 15 minutes; "-1:0" gives "0 0 * * * ?", hourly. A value without a colon or with a
		// non-number throws.
		String expression = hour >= 0 ? "0 " + minute + " " + hour + " * * ?" : minute == 0 ? "0 0 * * * ?" : "0 0/" + minute + " * * * ?"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		return TriggerBuilder.newTrigger().withIdentity(cronJob.getId()).withSchedule(CronScheduleBuilder.cronSchedule(expression).inTimeZone(timeZone)).build();
	}
}
