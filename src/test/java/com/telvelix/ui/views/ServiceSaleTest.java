/*
 * Sells service items through the POS window's Service Sale dialog and checks what each sale
 * leaves in the customer, ticket and balance-log tables. sell fills in and pays on the sale
 * dialog, then the caller's handlers answer the input dialog and the result dialog that follow.
 * Customers get distinct names so that selecting by text finds the one each test made.
 */
package com.telvelix.ui.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.telvelix.DialogDriver;
import com.telvelix.Messages;
import com.telvelix.POSConstants;
import com.telvelix.TestSupport;
import com.telvelix.main.Application;
import com.telvelix.model.Attribute;
import com.telvelix.model.BalanceUpdateTransaction;
import com.telvelix.model.Customer;
import com.telvelix.model.MenuItem;
import com.telvelix.model.PosTransaction;
import com.telvelix.model.Ticket;
import com.telvelix.model.dao.BalanceUpdateTransactionDAO;
import com.telvelix.model.dao.CustomerDAO;
import com.telvelix.model.dao.GenericDAO;
import com.telvelix.model.dao.MenuItemDAO;

/** Service sales from the POS window: membership (first, renewed), customer balance, no customer. */
class ServiceSaleTest {
	/**
	 * One per test instance, so its recorded messages start empty in each test, which the exact
	 * list comparisons rely on.
	 */
	private final DialogDriver driver = new DialogDriver();

	@BeforeAll
	static void start() throws Exception {
		TestSupport.start();
	}

	private static Customer customer(String name, double balance) {
		Customer customer = new Customer();
		customer.setName(name);
		customer.setBalance(balance);
		// Saved at once, so the sale dialog, which lists customers from the database, can offer
		// it.
		GenericDAO.getInstance().saveOrUpdate(customer);
		return customer;
	}

	/** Clicks Service Sale, picks customer and item, pays cash, answers the input and result dialogs. */
	private void sell(String customer, String item, Consumer<JDialog> input, Consumer<JDialog> result) throws Exception {
		driver.run(() -> DialogDriver.press(Application.getPosWindow(), Messages.getString("ServiceSaleDialog.0")), dialog -> {
			// A null customer leaves the customer choice untouched, for the no-customer case.
			if (customer != null) {
				DialogDriver.select(dialog, 1, customer);
			}
			DialogDriver.select(dialog, 2, item);
			DialogDriver.press(dialog, Messages.getString("ServiceSaleDialog.4"));
		}, input, result);
	}

	@Test
	void membershipSaleSetsMemberFlagsDatesAndTypeThenRenews() throws Exception {
		Customer customer = customer("Sale Member", 0);
		// Takes the first item with service type MEMBERSHIP and its first attribute, which the
		// sale is expected to record as the membership type.
		MenuItem membership = MenuItemDAO.getInstance().findAll().stream().filter(item -> "MEMBERSHIP".equals(item.getServiceType())).findFirst().get();
		Attribute type = membership.getAttributes().get(0);

		// Answers the membership input dialog with the add button.
		Consumer<JDialog> add = dialog -> DialogDriver.press(dialog, POSConstants.ADD_BUTTON_TEXT);

		sell("Sale Member", membership.getName(), add, driver.message());

		// The single result message is the success text.
		assertEquals(List.of(Messages.getString("ServiceSaleDialog.5")), driver.messages);
		Customer first = CustomerDAO.getInstance().get(customer.getId());
		assertTrue(first.isMember() && first.isMembershipActive());
		// A first sale sets start and expiry dates but no renew date.
		assertNull(first.getMembershipRenewDate());
		assertTrue(first.getMembershipExpiryDate().after(first.getMembershipStartDate()));
		assertEquals(type.getId(), first.getMembershipType());
		// The attribute's name is copied into the customer's properties.
		assertEquals(type.getName(), first.getProperties().get("attribute_name"));

		sell("Sale Member", membership.getName(), add, driver.message());

		Customer renewed = CustomerDAO.getInstance().get(customer.getId());
		// A second sale keeps the first start date and sets a renew date after it.
		assertEquals(first.getMembershipStartDate(), renewed.getMembershipStartDate());
		assertTrue(renewed.getMembershipRenewDate().after(first.getMembershipStartDate()));
	}

	@Test
	void addBalanceSaleRaisesBalanceAndLogsItButNotWithoutCustomer() throws Exception {
		Customer customer = customer("Sale Balance", 50);
		MenuItem item = new MenuItem();
		item.setName("Sale Top-up");
		item.setServiceType("ADD_CUSTOMER_BALANCE");
		GenericDAO.getInstance().saveOrUpdate(item);
		// Types 20 as the amount in the number dialog.
		Consumer<JDialog> amount = dialog -> {
			DialogDriver.all(dialog, JTextField.class).get(0).setText("20");
			DialogDriver.press(dialog, Messages.getString("NumberSelectionDialog2.0"));
		};
		// Counts taken before the refused sale, to show it writes nothing.
		int tickets = GenericDAO.getInstance().findAll(Ticket.class).size();
		int logs = BalanceUpdateTransactionDAO.getInstance().findAll().size();

		// the error box's owner is the sale dialog, which stays open: close it
		sell(null, "Sale Top-up", amount, dialog -> {
			driver.message().accept(dialog);
			// Disposing the owner ends the sale dialog left open behind the error box, so the
			// driver's run can return.
			dialog.getOwner().dispose();
		});

		assertEquals(List.of(Messages.getString("CustomerIsNotSelectedForTicket")), driver.messages);
		assertEquals(tickets, GenericDAO.getInstance().findAll(Ticket.class).size());
		assertEquals(logs, BalanceUpdateTransactionDAO.getInstance().findAll().size());

		sell("Sale Balance", "Sale Top-up", amount, driver.message());

		// 50 before plus the 20 sold gives 70.
		assertEquals(70, CustomerDAO.getInstance().get(customer.getId()).getBalance());
		BalanceUpdateTransaction log = BalanceUpdateTransactionDAO.getInstance().findAll().stream()
				.filter(t -> customer.getId().equals(t.getAccountNumber())).findFirst().get();
		assertEquals(20, log.getAmount());
		assertEquals(50, log.getBalanceBefore());
		// The log points at a POS transaction carrying the same 20.
		assertEquals(20, GenericDAO.getInstance().get(PosTransaction.class, log.getTransactionId()).getAmount());
	}
}
