/*
 * Logs each line to stderr and to a file opened in append mode, with a timestamp, the level and
 * the source class name; the file stream is opened once, at class load.
 */
package com.telvelix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Writes log lines to stderr and to logs/pos.log under the working directory. */
public class PosLog {
	private static final File LOG_FILE = new File("logs", "pos.log"); //$NON-NLS-1$ //$NON-NLS-2$
	private static PrintStream file;

	static {
		try {
			// The path is relative, so the logs folder is created under the current working
			// directory if it is missing.
			LOG_FILE.getParentFile().mkdirs();
			// Append mode keeps the lines of earlier runs, and autoflush writes each println at
			// once. If opening fails, file stays null and only stderr receives log lines.
			file = new PrintStream(new FileOutputStream(LOG_FILE, true), true, "UTF-8"); //$NON-NLS-1$
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static File getLogFile() {
		return LOG_FILE;
	}

	public static void debug(Class<?> source, String message) {
		log("DEBUG", source, message, null); //$NON-NLS-1$
	}

	public static void info(Class<?> source, String message) {
		log("INFO", source, message, null); //$NON-NLS-1$
	}

	public static void error(Class<?> source, String message) {
		log("ERROR", source, message, null); //$NON-NLS-1$
	}

	public static void error(Class<?> source, Throwable t) {
		log("ERROR", source, String.valueOf(t), t); //$NON-NLS-1$
	}

	public static void error(Class<?> source, String message, Throwable t) {
		log("ERROR", source, message, t); //$NON-NLS-1$
	}

	/**
	 * Synchronized so that lines and stack traces from concurrent threads do not interleave; a new
	 * SimpleDateFormat per call avoids sharing that non-thread-safe class.
	 */
	private static synchronized void log(String level, Class<?> source, String message, Throwable t) {
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + level + " [" + source.getName() + "] " + message; //$NON-NLS-1$
		for (PrintStream out : new PrintStream[] { System.err, file }) {
			if (out != null) {
				out.println(line);
				if (t != null) {
					t.printStackTrace(out);
				}
			}
		}
	}
}
