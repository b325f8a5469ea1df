/*
 * Shared test helpers: a guarded one-time start of the application, and a read of the POS footer
 * that first waits for the Swing events queued before it.
 */
package com.telvelix;

import javax.swing.SwingUtilities;

import com.telvelix.main.Application;

/** Starts the program once for all tests, on the in-memory database that the build sets. */
public class TestSupport {
	private static boolean started;

	public static synchronized void start() throws Exception {
		if (!started) {
			Application.getInstance().start();
			// Set only after start returns, so a start that throws is tried again by the next
			// caller.
			started = true;
		}
	}

	/** The POS window's footer once the events queued before are done. */
	public static String footer() {
		try {
			// Waiting on an empty task drains the events queued earlier; called on the event
			// thread itself, this throws.
			SwingUtilities.invokeAndWait(() -> {
			});
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return Application.getPosWindow().getStatusBarFooterMessage();
	}
}
