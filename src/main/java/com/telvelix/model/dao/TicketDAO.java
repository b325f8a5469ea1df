/*
 * Singleton DAO for tickets, with a check for any open ticket and a full load that fills the lazy
 * item collections before the session closes.
 */
package com.telvelix.model.dao;

import org.hibernate.Hibernate;
import org.hibernate.Session;

import com.telvelix.model.ComboTicketItem;
import com.telvelix.model.Ticket;
import com.telvelix.model.TicketItem;

public class TicketDAO extends BaseDAO<Ticket> {
	private static TicketDAO instance;

	private TicketDAO() {
		super(Ticket.class);
	}

	public static synchronized TicketDAO getInstance() {
		if (instance == null) {
			instance = new TicketDAO();
		}
		return instance;
	}

	public boolean hasOpenTickets() {
		try (Session session = createNewSession()) {
			// The count is a Long; the method returns true when at least one ticket has closed set
			// to false.
			return session.createQuery("select count(*) from Ticket where closed = :closed", Long.class).setParameter("closed", false).uniqueResult() > 0; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/** Loads the ticket with its items, their modifiers and combo children. */
	public Ticket loadFullTicket(String id) {
		try (Session session = createNewSession()) {
			Ticket ticket = session.get(Ticket.class, id);
			// Iterating the items loads that collection. Each item's modifiers and combo children
			// are then initialized, so the detached ticket can be read in full after return.
			for (TicketItem item : ticket.getTicketItems()) {
				Hibernate.initialize(item.getTicketItemModifiers());
				if (item instanceof ComboTicketItem) {
					Hibernate.initialize(((ComboTicketItem) item).getComboItems());
				}
			}
			return ticket;
		}
	}
}
