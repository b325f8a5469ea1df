/*
 * Main JFrame holding a button row for the back office and service sales. Its status bar shows the
 * terminal id on the left and, on the right, a footer message that MQTT notices update.
 */
package com.telvelix.main;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.telvelix.Messages;
import com.telvelix.model.util.DataProvider;
import com.telvelix.swing.PosButton;
import com.telvelix.ui.views.ServiceSaleDialog;
import com.telvelix.util.POSUtil;

/** The main window: the store's name, the actions of the cashier and a status bar. */
public class PosWindow extends JFrame {
	/**
	 * Starts as one space so the label has height before the first message.
	 */
	private JLabel footerMessage = new JLabel(" "); //$NON-NLS-1$

	public PosWindow() {
		// The store and the current terminal must already be loaded in DataProvider, as
		// Application.start ensures.
		super(Messages.getString("PosWindow.0") + " - " + DataProvider.get().getStore().getName()); //$NON-NLS-1$ //$NON-NLS-2$
		// Closing the window ends the whole JVM.
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
		PosButton btnBackOffice = new PosButton(Messages.getString("PosWindow.1")); //$NON-NLS-1$
		btnBackOffice.addActionListener(e -> POSUtil.getBackOfficeWindow().setVisible(true));
		buttonPanel.add(btnBackOffice);
		PosButton btnServiceSale = new PosButton(Messages.getString("ServiceSaleDialog.0")); //$NON-NLS-1$
		btnServiceSale.addActionListener(e -> new ServiceSaleDialog().open());
		buttonPanel.add(btnServiceSale);
		// later buttons
		add(buttonPanel, BorderLayout.CENTER);

		JPanel statusBar = new JPanel(new BorderLayout());
		statusBar.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
		statusBar.add(new JLabel(Messages.getString("PosWindow.2") + " " + DataProvider.get().getCurrentTerminal().getId()), BorderLayout.WEST); //$NON-NLS-1$ //$NON-NLS-2$
		statusBar.add(footerMessage, BorderLayout.EAST);
		add(statusBar, BorderLayout.SOUTH);
		setSize(900, 600);
		setLocationRelativeTo(null);
	}

	public void updateStatusBarFooterMessage(String message) {
		// Queued on the Swing event thread because callers such as MQTT callbacks run on other
		// threads.
		SwingUtilities.invokeLater(() -> footerMessage.setText(message));
	}

	public String getStatusBarFooterMessage() {
		// Reads the label directly, so an update still queued by invokeLater isn't seen yet.
		return footerMessage.getText();
	}
}
