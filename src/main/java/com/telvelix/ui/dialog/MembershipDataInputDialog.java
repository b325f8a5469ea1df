/*
 * Dialog that asks for a membership's start and end dates in two spinners. OK clears the canceled
 * flag and closes the dialog, Cancel just closes it, and the caller then reads the two dates.
 */
package com.telvelix.ui.dialog;

import java.util.Calendar;
import java.util.Date;

import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

import org.apache.commons.lang.time.DateUtils;

import com.telvelix.Messages;
import com.telvelix.POSConstants;
import com.telvelix.model.MenuItem;
import com.telvelix.model.Ticket;
import com.telvelix.swing.PosButton;
import com.telvelix.util.POSUtil;

/** Asks the start and end of a membership sold with a menu item; a year from today by default. */
public class MembershipDataInputDialog extends POSDialog {
	/**
	 * Defaults are fixed when the dialog is constructed, not when it opens.
	 */
	private final JSpinner startDate = createDateSpinner(new Date());
	/**
	 * addYears keeps the day and time, and clamps a day missing from the target month to that
	 * month's last day.
	 */
	private final JSpinner endDate = createDateSpinner(DateUtils.addYears(new Date(), 1));
	private final PosButton btnOk = new PosButton(Messages.getString("MembershipDataInputDialog.0")); //$NON-NLS-1$

	public MembershipDataInputDialog(Ticket ticket, MenuItem menuItem) {
		super(POSUtil.getFocusedWindow(), true);
		setTitle(menuItem.getName());
		addFields(new String[] { Messages.getString("MembershipDataInputDialog.1"), Messages.getString("MembershipDataInputDialog.2") }, //$NON-NLS-1$ //$NON-NLS-2$
				startDate, endDate);
		PosButton btnCancel = new PosButton(POSConstants.CANCEL);
		btnOk.addActionListener(e -> {
			setCanceled(false);
			dispose();
		});
		btnCancel.addActionListener(e -> dispose());
		addButtons(btnOk, btnCancel);
	}

	/** A spinner of dates shown as yyyy-MM-dd. */
	public static JSpinner createDateSpinner(Date date) {
		// Null bounds mean no minimum or maximum; DAY_OF_MONTH is the field the arrows step by
		// default.
		JSpinner spinner = new JSpinner(new SpinnerDateModel(date, null, null, Calendar.DAY_OF_MONTH));
		spinner.setEditor(new JSpinner.DateEditor(spinner, "yyyy-MM-dd")); //$NON-NLS-1$
		return spinner;
	}

	public void setOkButtonText(String text) {
		btnOk.setText(text);
	}

	public Date getServiceStartTime() {
		// Returned even after Cancel, so check isCanceled first.
		return (Date) startDate.getValue();
	}

	public Date getServiceEndTime() {
		return (Date) endDate.getValue();
	}
}
