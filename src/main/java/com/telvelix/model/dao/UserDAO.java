/*
 * Singleton DAO for users that lists who is clocked in and force-clocks a user out within the
 * caller's session.
 */
package com.telvelix.model.dao;

import java.util.Date;
import java.util.List;

import org.hibernate.Session;

import com.telvelix.model.ActionHistory;
import com.telvelix.model.User;

public class UserDAO extends BaseDAO<User> {
	private static UserDAO instance;

	private UserDAO() {
		super(User.class);
	}

	public static synchronized UserDAO getInstance() {
		if (instance == null) {
			instance = new UserDAO();
		}
		return instance;
	}

	public List<User> findClockedInUsers() {
		try (Session session = createNewSession()) {
			return session.createQuery("from User where clockedIn = :clockedIn", User.class).setParameter("clockedIn", true).list(); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/** Clocks the user out inside the session and records who did it. */
	public void doForceClockOutUser(Session session, User user, User performer) {
		// Changes the passed user before merging, so the caller's object shows the clock-out too;
		// nothing is stored until the caller commits.
		user.setClockedIn(false);
		user.setLastClockOutTime(new Date());
		session.merge(user);
		ActionHistory history = new ActionHistory();
		history.setActionName("Force clock out"); //$NON-NLS-1$
		// A null performer is recorded as a store close. Example: user Cook with performer Manager
		// gives "Cook clocked out by Manager".
		history.setDescription(user.getName() + " clocked out by " + (performer == null ? "store close" : performer.getName())); //$NON-NLS-1$ //$NON-NLS-2$
		history.setUserId(user.getId());
		session.save(history);
	}
}
