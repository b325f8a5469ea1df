/*
 * Dialog owned by the focused window, with a message label on top, the details in a read-only
 * scrollable area, and an OK button that closes it.
 */
package com.telvelix.ui.dialog;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import com.telvelix.Messages;
import com.telvelix.util.POSUtil;
import com.telvelix.versioning.VersionInfo;

/** Shows a message with its details in a scrollable text area. */
public class DetailsInfoDialog extends POSDialog {

	public DetailsInfoDialog(String message, String details) {
		super(POSUtil.getFocusedWindow(), true);
		setTitle(VersionInfo.getAppName());
		JLabel messageLabel = new JLabel(message);
		messageLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		add(messageLabel, BorderLayout.NORTH);
		// 10 rows by 50 columns set the preferred size; the scroll pane handles longer details.
		JTextArea detailsArea = new JTextArea(details, 10, 50);
		// Not editable, but the text can still be selected and copied.
		detailsArea.setEditable(false);
		add(new JScrollPane(detailsArea));
		JButton okButton = new JButton(Messages.getString("DetailsInfoDialog.0")); //$NON-NLS-1$
		okButton.addActionListener(e -> dispose());
		addButtons(okButton);
	}
}
