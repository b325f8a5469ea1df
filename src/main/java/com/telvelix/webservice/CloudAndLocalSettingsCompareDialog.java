/*
 * Builds a table of setting names with their local and cloud values: the store names and last
 * update dates always, then each outlet field whose JSON value differs. The table is shown in a
 * yes/no box only when an outlet field differs or alwaysAsk is set, and open returns true only for
 * Yes.
 */
package com.telvelix.webservice;

import com.telvelix.Messages;
import com.telvelix.model.Outlet;
import com.telvelix.model.Store;
import com.telvelix.model.util.DateUtil;
import com.telvelix.util.POSUtil;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.json.JSONObject;

/** Shows this terminal's and the cloud's settings side by side and asks whether this outlet's settings go to the cloud. */
public class CloudAndLocalSettingsCompareDialog {

	/** Asks only when the outlets' settings differ (or always with alwaysAsk); no cloud outlet gives false. */
	public static boolean open(Store localStore, Outlet localOutlet, Store cloudStore, Outlet cloudOutlet, Date localLastUpdate, Date cloudLastUpdate, boolean alwaysAsk)
			throws Exception {
		if (cloudOutlet == null || cloudOutlet.getId() == null) {
			return false;
		}
		DefaultTableModel model = new DefaultTableModel(new String[] { Messages.getString("CloudAndLocalSettingsCompareDialog.0"), //$NON-NLS-1$
				Messages.getString("CloudAndLocalSettingsCompareDialog.1"), Messages.getString("CloudAndLocalSettingsCompareDialog.2") }, 0); //$NON-NLS-1$ //$NON-NLS-2$
		model.addRow(new Object[] { Messages.getString("CloudAndLocalSettingsCompareDialog.3"), localStore.getName(), cloudStore.getName() }); //$NON-NLS-1$
		model.addRow(new Object[] { Messages.getString("CloudAndLocalSettingsCompareDialog.4"), format(localLastUpdate), format(cloudLastUpdate) }); //$NON-NLS-1$
		JSONObject local = SyncService.toJson(localOutlet);
		JSONObject cloud = SyncService.toJson(cloudOutlet);
		boolean differs = false;
		// Only keys of the local JSON are walked, so a field present only in the cloud outlet is
		// never compared.
		for (String key : local.keySet()) {
			// matches requires the whole key to fit, so id, version and lastUpdateTime are skipped
			// but a key like outletId is not. Values are compared as text, so a missing key and a
			// JSON null both read "null".
			if (!key.matches("id|version|lastUpdateTime") && !String.valueOf(local.opt(key)).equals(String.valueOf(cloud.opt(key)))) { //$NON-NLS-1$
				differs = true;
				model.addRow(new Object[] { key, local.opt(key), cloud.opt(key) });
			}
		}
		if (!differs && !alwaysAsk) {
			return false;
		}
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.add(new JScrollPane(new JTable(model)));
		panel.add(new JLabel(Messages.getString("CloudAndLocalSettingsCompareDialog.5")), BorderLayout.SOUTH); //$NON-NLS-1$
		// Closing the box returns CLOSED_OPTION, which counts as No.
		return JOptionPane.showConfirmDialog(POSUtil.getFocusedWindow(), panel, Messages.getString("CloudAndLocalSettingsCompareDialog.6"), //$NON-NLS-1$
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	private static String format(Date date) {
		return date == null ? "" : DateUtil.formatDateWithTime(date); //$NON-NLS-1$
	}
}
