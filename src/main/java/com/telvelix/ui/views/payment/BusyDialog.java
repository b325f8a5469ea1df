/*
 * Being modeless, open() returns at once, so the caller keeps running while the borderless notice
 * shows. The label is added directly because this constructor path never runs initUI.
 */
package com.telvelix.ui.views.payment;

import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

import com.telvelix.Messages;
import com.telvelix.ui.dialog.POSDialog;

/** A modeless "please wait" box shown while a slow call runs. */
public class BusyDialog extends POSDialog {

	public BusyDialog(Window owner) {
		super(owner, false);
		setUndecorated(true);
		JLabel label = new JLabel(Messages.getString("BusyDialog.0")); //$NON-NLS-1$
		label.setBorder(BorderFactory.createEmptyBorder(20, 40, 20, 40));
		add(label);
	}
}
