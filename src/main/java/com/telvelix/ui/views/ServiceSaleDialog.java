/*
 * A modal form for selling a service item: the employee, customer and item combos are filled when
 * the dialog is built, and the cash button passes their selections to doCashPay. That method
 * builds a one-item ticket and lets ServiceProcessor collect the service's input. Then, in one
 * Hibernate transaction, it saves the closed ticket and a cash CREDIT PosTransaction pointing at
 * it, and runs the service on the same session. It confirms and closes only after commit; a
 * PosException rolls everything back and keeps the dialog open.
 */
package com.telvelix.ui.views;

import java.util.Date;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.JComboBox;

import org.hibernate.Session;
import org.hibernate.Transaction;

import com.telvelix.Messages;
import com.telvelix.PosException;
import com.telvelix.model.Customer;
import com.telvelix.model.MenuItem;
import com.telvelix.model.PosTransaction;
import com.telvelix.model.Ticket;
import com.telvelix.model.TicketItem;
import com.telvelix.model.TransactionType;
import com.telvelix.model.User;
import com.telvelix.model.dao.CustomerDAO;
import com.telvelix.model.dao.GenericDAO;
import com.telvelix.model.dao.MenuItemDAO;
import com.telvelix.model.dao.UserDAO;
import com.telvelix.model.util.DataProvider;
import com.telvelix.services.ServiceProcessor;
import com.telvelix.swing.PosButton;
import com.telvelix.ui.dialog.POSDialog;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.util.POSUtil;

/** Sells a service menu item (membership, customer balance) to a customer, paid in cash. */
public class ServiceSaleDialog extends POSDialog {
	private static final String CASH = "CASH"; //$NON-NLS-1$
	/**
	 * Field initialisers run before the constructor body, so all users and menu items are loaded
	 * once, when the dialog is created.
	 */
	private final JComboBox<User> cbEmployee = new JComboBox<>(new Vector<>(UserDAO.getInstance().findAll()));
	private final JComboBox<Customer> cbCustomer = new JComboBox<>();
	private final JComboBox<MenuItem> cbItem = new JComboBox<>(new Vector<>(
			MenuItemDAO.getInstance().findAll().stream().filter(item -> item.getServiceType() != null).collect(Collectors.toList())));

	public ServiceSaleDialog() {
		super(POSUtil.getFocusedWindow(), true);
		setTitle(Messages.getString("ServiceSaleDialog.0")); //$NON-NLS-1$
		// A leading null entry lets a sale be made without a customer.
		cbCustomer.addItem(null);
		CustomerDAO.getInstance().findAll().forEach(cbCustomer::addItem);
		addFields(new String[] { Messages.getString("ServiceSaleDialog.1"), Messages.getString("ServiceSaleDialog.2"), //$NON-NLS-1$ //$NON-NLS-2$
				Messages.getString("ServiceSaleDialog.3") }, cbEmployee, cbCustomer, cbItem); //$NON-NLS-1$
		PosButton btnCash = new PosButton(Messages.getString("ServiceSaleDialog.4")); //$NON-NLS-1$
		btnCash.addActionListener(e -> doCashPay((User) cbEmployee.getSelectedItem(), (Customer) cbCustomer.getSelectedItem(),
				(MenuItem) cbItem.getSelectedItem()));
		addButtons(btnCash);
	}

	/** Takes the service input, then saves the closed ticket, its item and the cash payment and runs the service in one transaction. */
	private void doCashPay(User owner, Customer customer, MenuItem menuItem) {
		Ticket ticket = new Ticket();
		ticket.setOwner(owner);
		ticket.setCustomer(customer);
		TicketItem ticketItem = new TicketItem();
		ticketItem.setMenuItemId(menuItem.getId());
		ticketItem.setName(menuItem.getName());
		ticketItem.setUnitPrice(menuItem.getPrice());
		ticketItem.setUnitCost(menuItem.getCost());
		ticketItem.setServiceType(menuItem.getServiceType());
		// When the input step returns false nothing has been saved yet, so returning leaves no
		// trace.
		if (!ServiceProcessor.captureServiceInput(ticket, ticketItem, menuItem)) {
			return;
		}
		// The price is computed before the item joins the ticket and before its total becomes the
		// payment amount.
		ticketItem.calculatePrice();
		ticket.addTicketItem(ticketItem);
		Date now = new Date();
		ticket.setCreateDate(now);
		ticket.setClosingDate(now);
		ticket.setClosed(true);
		try (Session session = GenericDAO.getInstance().createNewSession()) {
			Transaction tx = session.beginTransaction();
			try {
				// The ticket is saved first so that its id exists for the payment record.
				session.save(ticket);
				PosTransaction transaction = new PosTransaction();
				transaction.setTransactionTime(now);
				transaction.setAmount(ticketItem.getTotalAmount());
				transaction.setPaymentType(CASH);
				transaction.setTransactionType(TransactionType.CREDIT.name());
				transaction.setTerminalId(DataProvider.get().getCurrentTerminal().getId());
				transaction.setTicketId(ticket.getId());
				session.save(transaction);
				// The service works in the same session, so its changes commit or roll back
				// together with the ticket and the payment.
				new ServiceProcessor().prcocess(ticketItem, ticket, transaction, session);
				tx.commit();
			} catch (PosException e) {
				tx.rollback();
				POSMessageDialog.showError(this, e.getMessage());
				return;
			}
		}
		POSMessageDialog.showMessage(this, Messages.getString("ServiceSaleDialog.5")); //$NON-NLS-1$
		dispose();
	}
}
