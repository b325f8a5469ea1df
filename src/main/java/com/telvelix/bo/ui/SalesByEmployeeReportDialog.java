/*
 * Collects a start and an end date and opens the sales-by-employee report for all users in a
 * JasperViewer window.
 */
package com.telvelix.bo.ui;

import java.util.Calendar;
import java.util.Date;

import javax.swing.JSpinner;

import org.apache.commons.lang.time.DateUtils;

import com.telvelix.Messages;
import com.telvelix.POSConstants;
import com.telvelix.model.dao.UserDAO;
import com.telvelix.report.service.SalesByEmployeeReportService;
import com.telvelix.swing.PosButton;
import com.telvelix.ui.dialog.MembershipDataInputDialog;
import com.telvelix.ui.dialog.POSDialog;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.util.POSUtil;

import net.sf.jasperreports.view.JasperViewer;

/** Asks a date range and shows the sales-by-employee report of all employees for those whole days. */
public class SalesByEmployeeReportDialog extends POSDialog {
	/**
	 * The start spinner begins on the first day of the current month; the end spinner begins
	 * today.
	 */
	private final JSpinner startDate = MembershipDataInputDialog.createDateSpinner(DateUtils.truncate(new Date(), Calendar.MONTH));
	private final JSpinner endDate = MembershipDataInputDialog.createDateSpinner(new Date());

	public SalesByEmployeeReportDialog() {
		super(POSUtil.getBackOfficeWindow(), true);
		setTitle(POSConstants.SALES_BY_EMPLOYEE_REPORT);
		addFields(new String[] { POSConstants.FROM, POSConstants.TO }, startDate, endDate);
		PosButton btnShow = new PosButton(Messages.getString("SalesByEmployeeReportDialog.0")); //$NON-NLS-1$
		btnShow.addActionListener(e -> showReport());
		addButtons(btnShow);
	}

	private void showReport() {
		Date start = DateUtils.truncate((Date) startDate.getValue(), Calendar.DATE);
		// Any time on the end day becomes 23:59:59.999 of that day (truncate to midnight, add a
		// day, subtract 1 ms), so the whole end day is included; the start is cut to its own
		// midnight.
		Date end = DateUtils.addMilliseconds(DateUtils.addDays(DateUtils.truncate((Date) endDate.getValue(), Calendar.DATE), 1), -1);
		try {
			// The false argument stops the program from exiting when the viewer is closed. The
			// dialog closes only when the report opens; on an error it stays open for another try.
			new JasperViewer(new SalesByEmployeeReportService(UserDAO.getInstance().findAll(), start, end).createJasperPrint(), false).setVisible(true);
			dispose();
		} catch (Exception e) {
			POSMessageDialog.showError(this, POSConstants.ERROR_MESSAGE, e);
		}
	}
}
