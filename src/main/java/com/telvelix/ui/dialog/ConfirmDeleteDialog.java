/*
 * Wraps a yes/no warning confirmation in one static call.
 */
package com.telvelix.ui.dialog;

import java.awt.Component;

import javax.swing.JOptionPane;

/** Asks the user to confirm a delete. */
public class ConfirmDeleteDialog {

	/** Returns JOptionPane.YES_OPTION when the user confirms. */
	public static int showMessage(Component parent, String message, String title) {
		// Closing the window gives CLOSED_OPTION, which is neither YES nor NO.
		return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
	}
}
