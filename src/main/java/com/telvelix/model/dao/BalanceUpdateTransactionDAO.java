/*
 * Lazily created singleton DAO for balance-update transactions. save only delegates to the
 * inherited single-entity saveOrUpdate, which opens and commits its own transaction.
 */
package com.telvelix.model.dao;

import com.telvelix.model.BalanceUpdateTransaction;

public class BalanceUpdateTransactionDAO extends BaseDAO<BalanceUpdateTransaction> {
	private static BalanceUpdateTransactionDAO instance;

	private BalanceUpdateTransactionDAO() {
		super(BalanceUpdateTransaction.class);
	}

	public static synchronized BalanceUpdateTransactionDAO getInstance() {
		if (instance == null) {
			instance = new BalanceUpdateTransactionDAO();
		}
		return instance;
	}

	public void save(BalanceUpdateTransaction transaction) {
		saveOrUpdate(transaction);
	}
}
