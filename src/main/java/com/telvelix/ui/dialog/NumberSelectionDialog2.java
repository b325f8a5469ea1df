/*
 * A modal prompt for one number: takeDoubleInput builds the dialog, open() blocks until it is
 * disposed, and the canceled flag then tells whether doOk accepted the value. Enter in the field
 * and the OK button both run doOk, which keeps the dialog open on bad input. Cancel and the
 * window's close button leave canceled true, so the caller gets null.
 */
package com.telvelix.ui.dialog;

import javax.swing.BorderFactory;

import com.telvelix.Messages;
import com.telvelix.POSConstants;
import com.telvelix.swing.DoubleTextField;
import com.telvelix.swing.PosButton;
import com.telvelix.util.POSUtil;

/** Asks for a number. */
public class NumberSelectionDialog2 extends POSDialog {
	private final DoubleTextField tfNumber = new DoubleTextField(12);
	private final boolean allowDecimal;

	private NumberSelectionDialog2(String title, boolean allowDecimal) {
		super(POSUtil.getFocusedWindow(), true);
		this.allowDecimal = allowDecimal;
		setTitle(title);
		tfNumber.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10), tfNumber.getBorder()));
		PosButton btnOk = new PosButton(Messages.getString("NumberSelectionDialog2.0")); //$NON-NLS-1$
		PosButton btnCancel = new PosButton(POSConstants.CANCEL);
		btnOk.addActionListener(e -> doOk());
		tfNumber.addActionListener(e -> doOk());
		btnCancel.addActionListener(e -> dispose());
		add(tfNumber);
		addButtons(btnOk, btnCancel);
	}

	private void doOk() {
		Double value = tfNumber.getDouble();
		// -2.0 % 1 is -0.0, which equals 0, so negative whole numbers pass. 2.5 % 1 is 0.5, so 2.5
		// is refused when decimals are not allowed.
		if (value == null || (!allowDecimal && value % 1 != 0)) {
			POSMessageDialog.showError(this, Messages.getString("NumberSelectionDialog2.1")); //$NON-NLS-1$
			return;
		}
		setCanceled(false);
		dispose();
	}

	/** The number entered (with a fraction only when allowDecimal), or null when the dialog is dismissed. */
	public static Double takeDoubleInput(String title, boolean allowDecimal) {
		NumberSelectionDialog2 dialog = new NumberSelectionDialog2(title, allowDecimal);
		dialog.open();
		return dialog.isCanceled() ? null : dialog.tfNumber.getDouble();
	}
}
