/*
 * Singleton DAO for ticket items, with a report query over the items of closed tickets, filtered
 * by closing date and by optional fields.
 */
package com.telvelix.model.dao;

import java.util.Date;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.query.Query;

import com.telvelix.model.TicketItem;
import com.telvelix.model.User;

public class TicketItemDAO extends BaseDAO<TicketItem> {
	private static TicketItemDAO instance;

	private TicketItemDAO() {
		super(TicketItem.class);
	}

	public static synchronized TicketItemDAO getInstance() {
		if (instance == null) {
			instance = new TicketItemDAO();
		}
		return instance;
	}

	/**
	 * Top-level items of tickets closed between the dates, in closing order; a null filter or an empty
	 * user list matches all.
	 */
	public List<TicketItem> findTicketItemWithinDate(Date startDate, Date endDate, String groupId, String menuItemId, String customerId, List<User> users) {
		// users is bound only when non-empty, because the in clause is left out of the HQL
		// entirely when all users match.
		boolean allUsers = users == null || users.isEmpty();
		// between includes both ends, so with start 00:00 and end 23:59:59, a ticket closed at
		// either instant is taken. Each ":x is null or" test drops a filter whose value is null.
		String hql = "select i from TicketItem i join i.ticket t where t.closed = :closed and t.closingDate between :startDate and :endDate" //$NON-NLS-1$
				+ " and (:groupId is null or i.groupId = :groupId) and (:menuItemId is null or i.menuItemId = :menuItemId)" //$NON-NLS-1$
				+ " and (:customerId is null or t.customerId = :customerId)" + (allUsers ? "" : " and t.owner in (:users)") + " order by t.closingDate"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		try (Session session = createNewSession()) {
			Query<TicketItem> query = session.createQuery(hql, TicketItem.class).setParameter("closed", true).setParameter("startDate", startDate) //$NON-NLS-1$ //$NON-NLS-2$
					.setParameter("endDate", endDate).setParameter("groupId", groupId).setParameter("menuItemId", menuItemId).setParameter("customerId", customerId); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			if (!allUsers) {
				query.setParameterList("users", users); //$NON-NLS-1$
			}
			// The session closes on return, so the items are detached.
			return query.list();
		}
	}
}
