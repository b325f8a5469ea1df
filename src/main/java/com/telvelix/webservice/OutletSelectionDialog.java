/*
 * Shows a question box over the focused window that lists the given outlets, with the default one
 * preselected, and returns the outlet the user chose.
 */
package com.telvelix.webservice;

import com.telvelix.Messages;
import com.telvelix.model.Outlet;
import com.telvelix.util.POSUtil;

import java.util.List;

import javax.swing.JOptionPane;

/** Lets the user choose the cloud outlet of this terminal; null when canceled. */
public class OutletSelectionDialog {

	public static Outlet getOutlet(String defaultOutletId, List<Outlet> outlets) {
		// With no id match, or a null default id, the first outlet is preselected; an empty list
		// throws, because orElse evaluates outlets.get(0) even when a match exists.
		Outlet selected = outlets.stream().filter(outlet -> outlet.getId().equals(defaultOutletId)).findFirst().orElse(outlets.get(0));
		return (Outlet) JOptionPane.showInputDialog(POSUtil.getFocusedWindow(), Messages.getString("OutletSelectionDialog.0"), //$NON-NLS-1$
				Messages.getString("OutletSelectionDialog.1"), JOptionPane.QUESTION_MESSAGE, null, outlets.toArray(), selected); //$NON-NLS-1$
	}
}
