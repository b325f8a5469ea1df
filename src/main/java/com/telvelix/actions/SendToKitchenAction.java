/*
 * Collects a ticket's unsent items into a new kitchen ticket and stores both in one transaction.
 */
package com.telvelix.actions;

import java.util.Date;

import org.hibernate.Session;
import org.hibernate.Transaction;

import com.telvelix.model.KitchenTicket;
import com.telvelix.model.KitchenTicket.KitchenTicketItem;
import com.telvelix.model.Ticket;
import com.telvelix.model.TicketItem;
import com.telvelix.model.dao.GenericDAO;

public class SendToKitchenAction {

	/** Saves a kitchen ticket of the items not sent yet and marks them sent; kitchen printers are devices, so nothing prints. */
	public static void doSendNewItemsToKitchen(Ticket ticket, boolean print) {
		KitchenTicket kitchenTicket = new KitchenTicket();
		for (TicketItem item : ticket.getTicketItems()) {
			// The printed flag marks what was already sent, so later calls skip those items.
			if (!item.isPrintedToKitchen()) {
				kitchenTicket.getItems().add(new KitchenTicketItem(item.getId(), item.getName(), item.getQuantity()));
				item.setPrintedToKitchen(true);
			}
		}
		// When there is nothing new to send, no kitchen ticket is made and nothing is written; no
		// flag was changed in that case.
		if (kitchenTicket.getItems().isEmpty()) {
			return;
		}
		kitchenTicket.setParentId(ticket.getId());
		kitchenTicket.setCreateDate(new Date());
		try (Session session = GenericDAO.getInstance().createNewSession()) {
			Transaction transaction = session.beginTransaction();
			session.save(kitchenTicket);
			// Updating the ticket stores the new printed flags in the same transaction as the
			// kitchen ticket.
			session.update(ticket);
			transaction.commit();
		}
	}
}
