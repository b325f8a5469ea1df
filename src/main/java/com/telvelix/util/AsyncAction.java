/*
 * Hands tasks to one shared cached pool whose threads are daemons named async-action, so pending
 * work never keeps the program from exiting. An Exception thrown by a task is logged rather than
 * reaching the thread.
 */
package com.telvelix.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.telvelix.PosLog;

/** Runs tasks on background daemon threads. */
public class AsyncAction {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(task -> {
		Thread thread = new Thread(task, "async-action"); //$NON-NLS-1$
		thread.setDaemon(true);
		return thread;
	});

	public static void execute(Runnable task) {
		EXECUTOR.execute(() -> {
			try {
				task.run();
			} catch (Exception e) {
				PosLog.error(AsyncAction.class, e);
			}
		});
	}
}
