/*
 * Quartz job that runs a two-way cloud sync of the current outlet. It skips the sync when the web
 * service isn't connected, and reinitializes DataProvider afterwards.
 */
package com.telvelix.extension.cronjob;

import com.telvelix.PosLog;
import com.telvelix.model.CronJob;
import com.telvelix.model.Outlet;
import com.telvelix.model.dao.OutletDAO;
import com.telvelix.model.util.DataProvider;
import com.telvelix.webservice.PosWebService;
import com.telvelix.webservice.SyncService;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/** Syncs with the cloud every few minutes: execution time "-1:m" (m = 15, 30, or 0 for 60). */
public class CloudAutoSyncJob extends CronJob {
	public static final String ID = "cloud_auto_sync"; //$NON-NLS-1$

	public CloudAutoSyncJob() {
		setId(ID);
		// Default schedule: every 30 minutes, in OroCronJobManager's "-1:m" form.
		setExecutionTime("-1:30"); //$NON-NLS-1$
	}

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		runSync();
	}

	/** Two-way sync of this terminal's outlet when the cloud answers; the job and MQTT command "4" run it. */
	public static synchronized void runSync() {
		// Static and synchronized, so a Quartz run and an MQTT-triggered run never overlap; any
		// failure is only logged, so Quartz never sees the job fail.
		try {
			if (!PosWebService.get().isConnected()) {
				return;
			}
			Outlet outlet = DataProvider.get().getOutlet();
			OutletDAO.getInstance().initialize(outlet);
			SyncService.sync(message -> PosLog.info(CloudAutoSyncJob.class, message.trim()), false, outlet);
			// The same call a cache-refresh notice makes, so later reads go through a freshly
			// initialized DataProvider.
			DataProvider.get().initialize();
		} catch (Exception e) {
			PosLog.error(CloudAutoSyncJob.class, e);
		}
	}
}
