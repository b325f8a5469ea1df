/*
 * Opens the shared cloud sync dialog, first running the configuration dialog when cloud is not
 * configured. One CloudSyncDialog is kept statically across all instances: it is reused while it
 * exists and cleared when its window is closing. A sync starts right after a first-time
 * configuration, or when a detail-view action opens a dialog that was not already visible.
 */
package com.telvelix.webservice;

import com.telvelix.Messages;
import com.telvelix.swing.PosUIManager;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;

public class CloudSyncAction extends AbstractAction {
	/**
	 * Shared by every action instance; the window listener sets it back to null on closing.
	 */
	private static CloudSyncDialog syncDialog;
	private boolean detailView = false;

	public CloudSyncAction() {
		super(Messages.getString("CloudSyncAction.0"));//$NON-NLS-1$
	}

	public CloudSyncAction(boolean detailView) {
		this(detailView, Messages.getString("CloudSyncAction.0"));
	}

	public CloudSyncAction(boolean detailView, String name) {
		super(name);
		this.detailView = detailView;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		boolean saveJob = false;
		boolean isConfigured = PosWebService.get().isCloudConfigured();
		boolean upload = false;
		if (!isConfigured) {
			CloudIntegrationConfigurationDialog dialog = new CloudIntegrationConfigurationDialog();
			dialog.setMinimumSize(PosUIManager.getSize(650, 570));
			dialog.open();
			if (dialog.isCanceled())
				return;

			// Stops if configuration was canceled or the service is still not connected.
			if (!PosWebService.get().isConnected()) {
				return;
			}
			// After a successful configuration, makes the second component of the menu item's
			// parent visible.
			if (e.getSource() instanceof JMenuItem) {
				((JMenuItem) e.getSource()).getParent().getComponent(1).setVisible(true);
			}
			saveJob = true;
			// The registration result is passed to startSync as its upload flag.
			upload = dialog.isRegistrationComplete();
		}

		boolean dialogVisible = false;
		if (syncDialog != null) {
			dialogVisible = syncDialog.isVisible();

			// A non-detail action hides the details view of a reused dialog.
			if (!detailView) {
				syncDialog.doVisibleDetailsView(false);
			}

			syncDialog.open();
		}
		else {
			syncDialog = new CloudSyncDialog();
			syncDialog.setMinimumSize(PosUIManager.getSize(650, 570));
			syncDialog.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					syncDialog = null;
				}
			});
			syncDialog.open();
		}

		// dialogVisible is captured before open, so an already visible dialog does not start a
		// second sync from a detail action.
		if ((detailView && !dialogVisible) || saveJob) {
			syncDialog.startSync(upload);
		}
	}
}
