/*
 * Singleton DAO for outlets. initialize refills a detached outlet in place from its stored row.
 */
package com.telvelix.model.dao;

import org.hibernate.Session;

import com.telvelix.model.Outlet;

public class OutletDAO extends BaseDAO<Outlet> {
	private static OutletDAO instance;

	private OutletDAO() {
		super(Outlet.class);
	}

	public static synchronized OutletDAO getInstance() {
		if (instance == null) {
			instance = new OutletDAO();
		}
		return instance;
	}

	/** Loads the outlet's stored state, so it can be used outside a session. */
	public void initialize(Outlet outlet) {
		try (Session session = createNewSession()) {
			// Copies the stored columns into the given object and overwrites its current field
			// values.
			session.load(outlet, outlet.getId());
		}
	}
}
