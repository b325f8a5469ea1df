/*
 * Entry point that starts the Application singleton. It restarts the program by stopping it
 * synchronously, then starting it again later on the Swing event thread.
 */
package com.telvelix.main;

import javax.swing.SwingUtilities;

import com.telvelix.PosLog;

public class Main {

	public static void main(String[] args) throws Exception {
		Application.getInstance().start();
	}

	/** Closes the windows and the connections and starts the program again. */
	public static void restart() throws Exception {
		Application.getInstance().stop();
		SwingUtilities.invokeLater(() -> {
			try {
				Application.getInstance().start();
			} catch (Exception e) {
				PosLog.error(Main.class, e);
			}
		});
	}
}
