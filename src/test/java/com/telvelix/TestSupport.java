package com.telvelix;

import com.telvelix.main.Application;

/** Starts the program once for all tests, on the in-memory database that the build sets. */
public class TestSupport {
	private static boolean started;

	public static synchronized void start() throws Exception {
		if (!started) {
			Application.getInstance().start();
			started = true;
		}
	}
}
