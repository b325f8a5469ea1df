/*
 * Singleton DAO for the store record, with static helpers that read that record and the database
 * clock.
 */
package com.telvelix.model.dao;

import java.util.Date;

import org.hibernate.Session;

import com.telvelix.model.Store;

public class StoreDAO extends BaseDAO<Store> {
	private static StoreDAO instance;

	private StoreDAO() {
		super(Store.class);
	}

	public static synchronized StoreDAO getInstance() {
		if (instance == null) {
			instance = new StoreDAO();
		}
		return instance;
	}

	/** The local store record. */
	public static Store getRestaurant() {
		try (Session session = getInstance().createNewSession()) {
			// setMaxResults(1) keeps uniqueResult from failing when several rows exist. With no
			// row it returns null, and any store returned is detached.
			return session.createQuery("from Store", Store.class).setMaxResults(1).uniqueResult(); //$NON-NLS-1$
		}
	}

	/** The current time of the database server. */
	public static Date getServerTimestamp() {
		try (Session session = getInstance().createNewSession()) {
			// A native query, so the value is the database server's clock, not this machine's.
			return (Date) session.createNativeQuery("select LOCALTIMESTAMP").uniqueResult(); //$NON-NLS-1$
		}
	}

	/** Forgets the last cloud sync point (in memory; the caller saves the store). */
	public void removeLastUpdateTime(Store store) {
		store.getProperties().remove("Store.lastUpdateTime"); //$NON-NLS-1$
	}
}
