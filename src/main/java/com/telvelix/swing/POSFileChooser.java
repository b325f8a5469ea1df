/*
 * JFileChooser subclass; with no argument it starts in the platform's default directory.
 */
package com.telvelix.swing;

import javax.swing.JFileChooser;

/** A file chooser; given a file path it opens in that file's folder. */
public class POSFileChooser extends JFileChooser {

	public POSFileChooser() {
	}

	public POSFileChooser(String currentDirectoryPath) {
		super(currentDirectoryPath);
	}
}
