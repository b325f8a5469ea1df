/*
 * Lazily created singleton DAO for action-history rows, with a static helper that records an
 * action against a ticket in a transaction of its own.
 */
package com.telvelix.model.dao;

import com.telvelix.model.ActionHistory;
import com.telvelix.model.Ticket;

public class ActionHistoryDAO extends BaseDAO<ActionHistory> {
	private static ActionHistoryDAO instance;

	private ActionHistoryDAO() {
		super(ActionHistory.class);
	}

	public static synchronized ActionHistoryDAO getInstance() {
		if (instance == null) {
			instance = new ActionHistoryDAO();
		}
		return instance;
	}

	/**
	 * The ticket must be non-null and only its id is stored; the row is saved through saveOrUpdate
	 * in a fresh session.
	 */
	public static void saveHistory(Ticket ticket, String actionName, String description) {
		ActionHistory history = new ActionHistory();
		history.setTicketId(ticket.getId());
		history.setActionName(actionName);
		history.setDescription(description);
		getInstance().saveOrUpdate(history);
	}
}
