/*
 * Persists tickets that arrive as JSON through GenericDAO sessions. Unknown tickets are created
 * with their items, and known ones get their status refreshed. A lazily created singleton gives
 * all callers one instance.
 */
package com.pelbeno.rest.service.server;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.json.JSONArray;
import org.json.JSONObject;

import com.pelbeno.common.util.TicketStatus;
import com.telvelix.model.Ticket;
import com.telvelix.model.TicketItem;
import com.telvelix.model.dao.GenericDAO;

public class BaseDataServiceDao {
	private static BaseDataServiceDao instance;

	/**
	 * Synchronized so that two threads calling it first cannot create two instances.
	 */
	public static synchronized BaseDataServiceDao getInstance() {
		if (instance == null) {
			instance = new BaseDataServiceDao();
		}
		return instance;
	}

	/** Saves the message's "tickets": a new one with its id, status and items, a known one with its new status. */
	public List<Ticket> saveOrUpdateTickets(String json, boolean shouldUpdateStock) {
		List<Ticket> tickets = new ArrayList<>();
		JSONArray array = new JSONObject(json).getJSONArray("tickets"); //$NON-NLS-1$
		// One session and one transaction cover the whole array, so a bad entry throws before
		// commit and none of the batch is committed.
		try (Session session = GenericDAO.getInstance().createNewSession()) {
			Transaction transaction = session.beginTransaction();
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonTicket = array.getJSONObject(i);
				Ticket ticket = session.get(Ticket.class, jsonTicket.getString("id")); //$NON-NLS-1$
				// Items and the stock flag are set only for new tickets; a known ticket keeps its
				// stored items even when the message lists others.
				if (ticket == null) {
					ticket = new Ticket();
					ticket.setId(jsonTicket.getString("id")); //$NON-NLS-1$
					ticket.setCreateDate(new Date());
					ticket.setShouldUpdateStock(shouldUpdateStock);
					JSONArray items = jsonTicket.getJSONArray("items"); //$NON-NLS-1$
					for (int j = 0; j < items.length(); j++) {
						JSONObject jsonItem = items.getJSONObject(j);
						TicketItem item = new TicketItem();
						item.setMenuItemId(jsonItem.optString("menuItemId", null)); //$NON-NLS-1$
						item.setName(jsonItem.getString("name")); //$NON-NLS-1$
						item.setQuantity(jsonItem.getDouble("quantity")); //$NON-NLS-1$
						item.setUnitPrice(jsonItem.getDouble("unitPrice")); //$NON-NLS-1$
						item.calculatePrice();
						ticket.addTicketItem(item);
					}
					session.save(ticket);
				}
				// Runs for new and known tickets alike; the entity is already attached, so the
				// status reaches the database at commit. valueOf throws on a name that is not a
				// TicketStatus.
				ticket.setTicketStatus(TicketStatus.valueOf(jsonTicket.getString("status"))); //$NON-NLS-1$
				tickets.add(ticket);
			}
			transaction.commit();
		}
		return tickets;
	}
}
