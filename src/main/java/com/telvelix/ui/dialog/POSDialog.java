/*
 * The base of the program's dialogs: subclasses place a field grid in the centre with addFields
 * and a button row at the bottom with addButtons or addButtonPanel, then call open(). The canceled
 * flag starts true, so any close that does not pass through setCanceled(false) reads as a cancel.
 */
package com.telvelix.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import com.telvelix.POSConstants;

/** Base dialog: open() shows it (blocking when modal); canceled stays true until a subclass clears it. */
public class POSDialog extends JDialog {
	private boolean canceled = true;

	/** A modeless dialog; builds its content through initUI(). */
	public POSDialog(Window owner) {
		super(owner);
		if (getFont() == null) {
			setFont(UIManager.getFont("Label.font")); //$NON-NLS-1$
		}
		// initUI runs inside this constructor, before a subclass's field initializers and
		// constructor body. The two-argument constructor never calls it.
		initUI();
	}

	public POSDialog(Window owner, boolean modal) {
		super(owner, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
	}

	/** Builds the content; subclasses override it. */
	protected void initUI() {
	}

	/** Adds in the middle a grid of each label beside its field. */
	protected void addFields(String[] labels, Component... fields) {
		// With zero rows the grid grows one row per label and field pair. Labels beyond
		// fields.length are ignored.
		JPanel panel = new JPanel(new GridLayout(0, 2, 5, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		for (int i = 0; i < fields.length; i++) {
			panel.add(new JLabel(labels[i]));
			panel.add(fields[i]);
		}
		// With no constraint the panel goes to the centre of the content pane's BorderLayout,
		// where only the last component added there is laid out.
		add(panel);
	}

	/** Adds the buttons in a row at the bottom. */
	protected void addButtons(JButton... buttons) {
		JPanel buttonPanel = new JPanel();
		for (JButton button : buttons) {
			buttonPanel.add(button);
		}
		add(buttonPanel, BorderLayout.SOUTH);
	}

	/** Packs the dialog unless it already has a size, centers it and shows it. */
	public void open() {
		if (getWidth() == 0) {
			pack();
		}
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}

	public boolean isCanceled() {
		return canceled;
	}

	/** Adds a button row at the bottom: the given button, then Cancel, which closes the dialog. */
	protected void addButtonPanel(String text, ActionListener action) {
		JButton button = new JButton(text);
		button.addActionListener(action);
		JButton cancelButton = new JButton(POSConstants.CANCEL);
		cancelButton.addActionListener(e -> dispose());
		addButtons(button, cancelButton);
	}
}
