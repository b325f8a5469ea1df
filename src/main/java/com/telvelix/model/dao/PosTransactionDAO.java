/*
 * Singleton DAO for POS transactions that lists the distinct card gateways in use.
 */
package com.telvelix.model.dao;

import java.util.Date;
import java.util.List;

import org.hibernate.Session;

import com.telvelix.model.PosTransaction;

public class PosTransactionDAO extends BaseDAO<PosTransaction> {
	private static PosTransactionDAO instance;

	private PosTransactionDAO() {
		super(PosTransaction.class);
	}

	public static synchronized PosTransactionDAO getInstance() {
		if (instance == null) {
			instance = new PosTransactionDAO();
		}
		return instance;
	}

	/** Distinct gateways of card payments, optionally since a time and on one terminal. */
	public List<String> getDistinctCardMmerchantGateway(Date fromTime, Integer terminalId) {
		try (Session session = createNewSession()) {
			// Each ":x is null or" test drops its filter when the parameter is null. Example:
			// terminalId 3 with fromTime null gives the gateways used on terminal 3 at any time.
			return session.createQuery("select distinct cardMerchantGateway from PosTransaction where cardMerchantGateway is not null" //$NON-NLS-1$
					+ " and (:terminalId is null or terminalId = :terminalId) and (:fromTime is null or transactionTime >= :fromTime)", String.class) //$NON-NLS-1$
					.setParameter("terminalId", terminalId).setParameter("fromTime", fromTime).list(); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
