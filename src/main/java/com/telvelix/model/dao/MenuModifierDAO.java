/*
 * Singleton DAO that lists menu modifiers split by the pizzaModifier flag, with both public
 * methods sharing one query helper.
 */
package com.telvelix.model.dao;

import java.util.List;

import org.hibernate.Session;

import com.telvelix.model.MenuModifier;

public class MenuModifierDAO extends BaseDAO<MenuModifier> {
	private static MenuModifierDAO instance;

	public static synchronized MenuModifierDAO getInstance() {
		if (instance == null) {
			instance = new MenuModifierDAO();
		}
		return instance;
	}

	private MenuModifierDAO() {
		super(MenuModifier.class);
	}

	/** Pizza modifiers by name; with a null session a session of its own is used. */
	public List<MenuModifier> getPizzaModifiers(Session session) {
		return findModifiers(true, session);
	}

	/** The normal (non-pizza) modifiers by name; with a null session a session of its own is used. */
	public List<MenuModifier> getMenuModifiers(Session session) {
		return findModifiers(false, session);
	}

	private List<MenuModifier> findModifiers(boolean pizza, Session session) {
		// With no session, it calls itself once with a fresh one and closes it after the list is
		// read, so the results are detached. A session that is passed in is left open for the
		// caller.
		if (session == null) {
			try (Session newSession = createNewSession()) {
				return findModifiers(pizza, newSession);
			}
		}
		return session.createQuery("from MenuModifier where pizzaModifier = :pizza order by name", MenuModifier.class) //$NON-NLS-1$
				.setParameter("pizza", pizza).list(); //$NON-NLS-1$
	}
}
