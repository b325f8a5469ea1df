/*
 * Reads and closes the open StoreSession, which is the newest one with no close time.
 */
package com.telvelix.util;

import java.util.Date;

import org.hibernate.Session;

import com.telvelix.Messages;
import com.telvelix.StoreAlreadyCloseException;
import com.telvelix.model.Store;
import com.telvelix.model.StoreSession;
import com.telvelix.model.User;
import com.telvelix.model.dao.GenericDAO;

public class StoreUtil {
	public static final String AUTO_OPEN_CLOSE_STORE_BY = "auto_open_close_store_by"; //$NON-NLS-1$

	/** Id of the user the store names to open and close it automatically. */
	public static String getAutoOpenCloseStoreBy(Store store) {
		return store.getProperty(AUTO_OPEN_CLOSE_STORE_BY);
	}

	/** The open store session, or null when the store is closed. */
	public static StoreSession getCurrentStoreSession() {
		// The session is closed on return, so the StoreSession comes back detached.
		try (Session session = GenericDAO.getInstance().createNewSession()) {
			return findOpenSession(session);
		}
	}

	public static void closeStore(Session session, User closedBy) {
		// Only the session's managed StoreSession is changed, and the change reaches the database
		// when the caller flushes or commits. When no session is open this throws
		// StoreAlreadyCloseException.
		StoreSession storeSession = findOpenSession(session);
		if (storeSession == null) {
			throw new StoreAlreadyCloseException(Messages.getString("StoreUtil.0")); //$NON-NLS-1$
		}
		storeSession.setCloseTime(new Date());
		storeSession.setClosedByUserId(closedBy == null ? null : closedBy.getId());
	}

	private static StoreSession findOpenSession(Session session) {
		// When several sessions are open only the latest by openTime is taken. setMaxResults(1)
		// keeps uniqueResult from failing when more rows match.
		return session.createQuery("from StoreSession where closeTime is null order by openTime desc", StoreSession.class) //$NON-NLS-1$
				.setMaxResults(1).uniqueResult();
	}
}
