/*
 * Static helpers that find the window to parent dialogs on, parse numbers leniently and gzip text.
 */
package com.telvelix.util;

import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import com.telvelix.bo.ui.BackOfficeWindow;
import com.telvelix.main.Application;

public class POSUtil {

	/** The active window, or the POS window when no window of this program is active. */
	public static Window getFocusedWindow() {
		Window window = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
		return window != null ? window : Application.getPosWindow();
	}

	public static BackOfficeWindow getBackOfficeWindow() {
		return BackOfficeWindow.getInstance();
	}

	/** The number in the text, or 0 when it is blank or not a number. */
	public static int parseInteger(String text) {
		try {
			// Any failure, null text included, gives 0: " 42 " gives 42, while "4.5" and "abc"
			// give 0.
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** The number in the text, or 0 when it is blank or not a number. */
	public static double parseDouble(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** Gzips the text as UTF-8. */
	public static byte[] compress(String text) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the gzip stream writes its trailer, which is why the bytes are taken only after
		// the try block.
		try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		return bytes.toByteArray();
	}

	public static String decompress(byte[] data) throws IOException {
		try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
			// Data that is not gzip throws an IOException.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
