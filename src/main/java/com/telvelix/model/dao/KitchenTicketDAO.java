/*
 * Singleton DAO for kitchen tickets that adds a lookup by the parentId holding the source ticket's
 * id.
 */
package com.telvelix.model.dao;

import java.util.List;

import org.hibernate.Session;

import com.telvelix.model.KitchenTicket;

public class KitchenTicketDAO extends BaseDAO<KitchenTicket> {
	private static KitchenTicketDAO instance;

	private KitchenTicketDAO() {
		super(KitchenTicket.class);
	}

	public static synchronized KitchenTicketDAO getInstance() {
		if (instance == null) {
			instance = new KitchenTicketDAO();
		}
		return instance;
	}

	/** Kitchen tickets made from the ticket with the given id. */
	public List<KitchenTicket> findByParentId(String ticketId) {
		try (Session session = createNewSession()) {
			// Runs in its own session, so the list holds detached tickets; an id with no match
			// gives an empty list.
			return session.createQuery("from KitchenTicket where parentId = :parentId", KitchenTicket.class).setParameter("parentId", ticketId).list(); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
