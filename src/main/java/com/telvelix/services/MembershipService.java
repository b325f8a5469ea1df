/*
 * Turns the ticket's customer into an active member from a membership ticket item. The customer is
 * loaded by the ticket's customer id in the given session, the item's service dates and attribute
 * properties are copied onto it, and it is updated. A PosException is thrown when the ticket has
 * no customer id.
 */
package com.telvelix.services;

import com.telvelix.Messages;
import com.telvelix.PosException;
import com.telvelix.model.Customer;
import com.telvelix.model.Ticket;
import com.telvelix.model.TicketItem;
import com.telvelix.model.dao.CustomerDAO;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Session;

public class MembershipService {
	public void process(TicketItem ticketItem, Ticket ticket, Session session) {
		String customerId = ticket.getCustomerId();
		if (StringUtils.isBlank(customerId)) {
			throw new PosException(Messages.getString("CustomerIsNotSelectedForTicket")); //$NON-NLS-1$
		}
		
		Customer customer = CustomerDAO.getInstance().get(customerId, session);
		applyMembership(ticketItem, customer);
		// The same changes are also applied to the ticket's own customer object, but only the
		// loaded customer is passed to update.
		applyMembership(ticketItem, ticket.getCustomer());
		CustomerDAO.getInstance().update(customer, session);
	}
	
	private void applyMembership(TicketItem ticketItem, Customer customer) {
		if (customer == null) {
			return;
		}
		customer.setMember(true);
		customer.setMembershipActive(true);
		
		// A first membership sets the start date; later ones set only the renew date and keep the
		// start. The expiry is always replaced.
		if (customer.getMembershipStartDate() == null) {
			customer.setMembershipStartDate(ticketItem.getServiceStartDate());
		}
		else {
			customer.setMembershipRenewDate(ticketItem.getServiceStartDate());
		}
		customer.setMembershipExpiryDate(ticketItem.getServiceEndDate());
		
		customer.setMembershipType(ticketItem.getProperty("attribute_id")); //$NON-NLS-1$
		
		String attrName = "attribute_name"; //$NON-NLS-1$
		// The name is removed when the item lacks it, so an earlier membership's name does not
		// linger.
		if (ticketItem.hasProperty(attrName))
			customer.addProperty(attrName, ticketItem.getProperty(attrName));
		else
			customer.removeProperty(attrName);
	}
}
