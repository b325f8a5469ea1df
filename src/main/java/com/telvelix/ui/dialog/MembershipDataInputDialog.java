package com.telvelix.ui.dialog;

import java.awt.GridLayout;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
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
	private final JSpinner startDate = createDateSpinner(new Date());
	private final JSpinner endDate = createDateSpinner(DateUtils.addYears(new Date(), 1));
	private final PosButton btnOk = new PosButton(Messages.getString("MembershipDataInputDialog.0")); //$NON-NLS-1$

	public MembershipDataInputDialog(Ticket ticket, MenuItem menuItem) {
		super(POSUtil.getFocusedWindow(), true);
		setTitle(menuItem.getName());
		JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
		fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		fields.add(new JLabel(Messages.getString("MembershipDataInputDialog.1"))); //$NON-NLS-1$
		fields.add(startDate);
		fields.add(new JLabel(Messages.getString("MembershipDataInputDialog.2"))); //$NON-NLS-1$
		fields.add(endDate);
		PosButton btnCancel = new PosButton(POSConstants.CANCEL);
		btnOk.addActionListener(e -> {
			setCanceled(false);
			dispose();
		});
		btnCancel.addActionListener(e -> dispose());
		add(fields);
		addButtons(btnOk, btnCancel);
	}

	/** A spinner of dates shown as yyyy-MM-dd. */
	public static JSpinner createDateSpinner(Date date) {
		JSpinner spinner = new JSpinner(new SpinnerDateModel(date, null, null, Calendar.DAY_OF_MONTH));
		spinner.setEditor(new JSpinner.DateEditor(spinner, "yyyy-MM-dd")); //$NON-NLS-1$
		return spinner;
	}

	public void setOkButtonText(String text) {
		btnOk.setText(text);
	}

	public Date getServiceStartTime() {
		return (Date) startDate.getValue();
	}

	public Date getServiceEndTime() {
		return (Date) endDate.getValue();
	}
}
