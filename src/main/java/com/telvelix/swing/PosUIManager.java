/*
 * Identity size helpers: a size, or a width and height, come back as given.
 */
package com.telvelix.swing;

import java.awt.Dimension;

/** Pixel sizes for the UI; the UI is not scaled, so sizes pass through unchanged. */
public class PosUIManager {

	public static int getSize(int size) {
		return size;
	}

	public static Dimension getSize(int width, int height) {
		return new Dimension(width, height);
	}
}
