/*
 * Thin wrappers around JOptionPane message boxes that always use the application name as the
 * title. The overloads without a parent pass null, so JOptionPane places the box on its default
 * frame. The three-argument showError logs the message and throwable before showing the same box.
 */
package com.telvelix.ui.dialog;

import java.awt.Component;

import javax.swing.JOptionPane;

import com.telvelix.PosLog;
import com.telvelix.versioning.VersionInfo;

/** Message boxes for the user; errors with an exception are also logged. */
public class POSMessageDialog {

	public static void showMessage(String message) {
		showMessage(null, message);
	}

	public static void showMessage(Component parent, String message) {
		JOptionPane.showMessageDialog(parent, message, VersionInfo.getAppName(), JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showError(String message) {
		showError(null, message);
	}

	public static void showError(Component parent, String message) {
		JOptionPane.showMessageDialog(parent, message, VersionInfo.getAppName(), JOptionPane.ERROR_MESSAGE);
	}

	public static void showError(String message, Throwable t) {
		showError(null, message, t);
	}

	public static void showError(Component parent, String message, Throwable t) {
		PosLog.error(POSMessageDialog.class, message, t);
		showError(parent, message);
	}
}
