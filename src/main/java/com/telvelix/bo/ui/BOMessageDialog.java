/*
 * Sends error boxes to POSMessageDialog with the back-office window as owner, so callers need not
 * look up the owner themselves.
 */
package com.telvelix.bo.ui;

import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.util.POSUtil;

/** Message boxes over the back-office window. */
public class BOMessageDialog {

	public static void showError(String message) {
		POSMessageDialog.showError(POSUtil.getBackOfficeWindow(), message);
	}

	public static void showError(String message, Throwable t) {
		POSMessageDialog.showError(POSUtil.getBackOfficeWindow(), message, t);
	}
}
