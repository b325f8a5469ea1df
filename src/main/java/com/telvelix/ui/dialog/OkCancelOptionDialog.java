/*
 * A base for modal OK/Cancel dialogs: the caption sits on top, the content panel that subclasses
 * fill through getContentPanel sits in the middle, and the buttons sit below. OK is the default
 * button, so Enter runs doOk. Cancel only disposes, so the inherited canceled flag stays true
 * unless a subclass's doOk clears it.
 */
package com.telvelix.ui.dialog;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import com.telvelix.Messages;
import com.telvelix.util.POSUtil;

/** A modal dialog with a caption, a content panel and OK / Cancel buttons; subclasses say what OK does. */
public abstract class OkCancelOptionDialog extends POSDialog {
	private final JLabel captionLabel = new JLabel();
	private final JPanel contentPanel = new JPanel(new BorderLayout());

	public OkCancelOptionDialog() {
		super(POSUtil.getFocusedWindow(), true);
		// The title-bar close disposes the dialog and ends open() just as Cancel does, but it
		// never calls doCancel.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		JButton okButton = new JButton(Messages.getString("OkCancelOptionDialog.0")); //$NON-NLS-1$
		okButton.addActionListener(e -> doOk());
		JButton cancelButton = new JButton(Messages.getString("OkCancelOptionDialog.1")); //$NON-NLS-1$
		cancelButton.addActionListener(e -> doCancel());
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		captionLabel.setBorder(new EmptyBorder(10, 10, 0, 10));
		add(captionLabel, BorderLayout.NORTH);
		add(contentPanel, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okButton);
	}

	public abstract void doOk();

	/** Closes the dialog. */
	public void doCancel() {
		dispose();
	}

	public void setCaption(String caption) {
		captionLabel.setText(caption);
	}

	public JPanel getContentPanel() {
		return contentPanel;
	}
}
