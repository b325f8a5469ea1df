/*
 * Panel with one centred bold label that shows the title set by setTitle.
 */
package com.telvelix.ui;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/** A header strip showing a dialog's title. */
public class TitlePanel extends JPanel {
	private final JLabel titleLabel = new JLabel("", SwingConstants.CENTER); //$NON-NLS-1$

	public TitlePanel() {
		super(new BorderLayout());
		// Keeps the look-and-feel font family and changes only the style and size, to bold 18
		// point.
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 18f));
		titleLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		add(titleLabel);
	}

	public void setTitle(String title) {
		titleLabel.setText(title);
	}
}
