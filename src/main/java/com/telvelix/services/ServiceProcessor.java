/*
 * Handles service-type menu items in two phases. captureServiceInput runs when the item is added:
 * it prompts through a dialog and stores the answers on the ticket item. prcocess runs later
 * inside a session and transaction and applies that input, either by handing memberships to
 * MembershipService or by crediting the customer's balance and saving a BalanceUpdateTransaction.
 * The service-type strings must name a ServiceType constant, since Enum.valueOf throws for any
 * other value, including null.
 */
package com.telvelix.services;

import com.telvelix.Messages;
import com.telvelix.POSConstants;
import com.telvelix.PosException;
import com.telvelix.model.Attribute;
import com.telvelix.model.BalanceType;
import com.telvelix.model.BalanceUpdateTransaction;
import com.telvelix.model.Customer;
import com.telvelix.model.MenuItem;
import com.telvelix.model.PosTransaction;
import com.telvelix.model.ServiceType;
import com.telvelix.model.Ticket;
import com.telvelix.model.TicketItem;
import com.telvelix.model.TransactionSubType;
import com.telvelix.model.TransactionType;
import com.telvelix.model.dao.BalanceUpdateTransactionDAO;
import com.telvelix.model.dao.CustomerDAO;
import com.telvelix.model.dao.StoreDAO;
import com.telvelix.ui.dialog.MembershipDataInputDialog;
import com.telvelix.ui.dialog.NumberSelectionDialog2;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Session;

public class ServiceProcessor {
	public void prcocess(TicketItem ticketItem, Ticket ticket, PosTransaction transaction, Session session) {
		// Service types other than these two cases do nothing here.
		ServiceType serviceType = ServiceType.valueOf(ticketItem.getServiceType());
		switch (serviceType) {
			case MEMBERSHIP:
				MembershipService membershipService = new MembershipService();
				membershipService.process(ticketItem, ticket, session);
				break;

			case ADD_CUSTOMER_BALANCE:
				String customerId = ticket.getCustomerId();
				if (StringUtils.isBlank(customerId)) {
					throw new PosException(Messages.getString("CustomerIsNotSelectedForTicket")); //$NON-NLS-1$
				}
				
				Customer customer = CustomerDAO.getInstance().get(customerId, session);
				// The credit is the unit price, which captureServiceInput set to the entered
				// amount with quantity 1.
				Double amount = ticketItem.getUnitPrice();
				
				BalanceUpdateTransaction balanceTransaction = new BalanceUpdateTransaction();
				balanceTransaction.setTransactionTime(StoreDAO.getServerTimestamp());
				balanceTransaction.setAccountNumber(customerId);
				balanceTransaction.setAmount(amount);
				// Read before the balance changes; e.g. a balance of 20 and an amount of 5 record
				// 20 as the balance before and leave 25.
				balanceTransaction.setBalanceBefore(customer.getBalance());
				balanceTransaction.setBalanceType(BalanceType.CUSTOMER);
				balanceTransaction.setDescription(TransactionSubType.BALANCE_ADDED.name());
				balanceTransaction.setTransactionSubType(TransactionSubType.BALANCE_ADDED.name());
				balanceTransaction.setTransactionType(TransactionType.CREDIT.name());
				balanceTransaction.setTicketId(ticket.getId());
				balanceTransaction.setTransactionId(transaction.getId());
				balanceTransaction.setPaymentType(transaction.getPaymentType());
				
				customer.setBalance(customer.getBalance() + amount);
				CustomerDAO.getInstance().update(customer, session);
				
				BalanceUpdateTransactionDAO.getInstance().save(balanceTransaction);
		}
	}

	/**
	 * Returns true only when input was captured; it returns false on a cancelled dialog, a null
	 * amount, or any other service type.
	 */
	public static boolean captureServiceInput(Ticket ticket, TicketItem ticketItem, MenuItem menuItem) {
		ServiceType serviceType = ServiceType.valueOf(menuItem.getServiceType());
		switch (serviceType) {
			case MEMBERSHIP:
				MembershipDataInputDialog dialog = new MembershipDataInputDialog(ticket, menuItem);
				dialog.pack();
				dialog.setOkButtonText(POSConstants.ADD_BUTTON_TEXT);
				dialog.open();

				if (dialog.isCanceled()) {
					return false;
				}

				ticketItem.setServiceStartDate(dialog.getServiceStartTime());
				ticketItem.setServiceEndDate(dialog.getServiceEndTime());
				List<Attribute> attributes = menuItem.getAttributes();
				if (attributes != null && attributes.size() > 0) {
					// Only the first attribute is used, and its id and name become the properties
					// that MembershipService reads.
					Attribute attribute = attributes.get(0);
					ticketItem.addProperty("attribute_id", attribute.getId()); //$NON-NLS-1$
					ticketItem.addProperty("attribute_name", attribute.getName()); //$NON-NLS-1$
				}
				return true;

			case ADD_CUSTOMER_BALANCE:
				Double amount = NumberSelectionDialog2.takeDoubleInput("Enter amount", true);
				if (amount == null) {
					return false;
				}

				// Quantity 1 with no discount makes the unit price exactly the amount that
				// prcocess credits.
				ticketItem.setDiscountApplicable(false);
				ticketItem.setQuantity(1D);
				ticketItem.setUnitPrice(amount);
				return true;
		}
		return false;
	}
}
