/*
 * Singleton DAO for cash drawers. Its query runs in a session supplied by the caller, so it can
 * share that caller's transaction.
 */
package com.telvelix.model.dao;

import java.util.List;

import org.hibernate.Session;

import com.telvelix.model.CashDrawer;
import com.telvelix.model.StoreSession;

public class CashDrawerDAO extends BaseDAO<CashDrawer> {
	private static CashDrawerDAO instance;

	private CashDrawerDAO() {
		super(CashDrawer.class);
	}

	public static synchronized CashDrawerDAO getInstance() {
		if (instance == null) {
			instance = new CashDrawerDAO();
		}
		return instance;
	}

	/** Drawers of the store session; only the open ones when open is true. */
	public List<CashDrawer> findByStoreOperationData(StoreSession storeSession, boolean open, Session session) {
		// The open flag only appends a closeTime null test; with open false, both closed and open
		// drawers of the store session are returned.
		String hql = "from CashDrawer where storeSession = :storeSession" + (open ? " and closeTime is null" : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return session.createQuery(hql, CashDrawer.class).setParameter("storeSession", storeSession).list(); //$NON-NLS-1$
	}
}
