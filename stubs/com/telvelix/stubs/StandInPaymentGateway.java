// Stand-in for an outside card payment gateway (a billing service): it moves no money and reports
// nothing as paid; its processor only records each batch it closes, per terminal.
package com.telvelix.stubs;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

import com.telvelix.PosLog;
import com.telvelix.extension.CardProcessor;
import com.telvelix.extension.PaymentGatewayPlugin;
import com.telvelix.model.Terminal;
import com.telvelix.model.User;
import com.telvelix.model.dao.GenericDAO;

public class StandInPaymentGateway implements PaymentGatewayPlugin, CardProcessor {
	public static final String NAME = "stub-gateway"; //$NON-NLS-1$

	/** A closed batch: when, by whom, which card payments. */
	public record Batch(Date closeTime, String userId, List<String> paymentIds) {
	}

	private final Map<Integer, List<Batch>> batches = new HashMap<>();

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public CardProcessor getProcessor() {
		return this;
	}

	@Override
	public boolean supportsBatchClose() {
		return true;
	}

	/** Records a batch of the terminal's card payments not in an earlier batch; with none, records nothing. */
	@Override
	public synchronized void closeBatch(Terminal terminal, User user) {
		try (Session session = GenericDAO.getInstance().createNewSession()) {
			List<String> payments = session.createQuery("select id from PosTransaction where cardMerchantGateway = :gateway and terminalId = :terminal", String.class) //$NON-NLS-1$
					.setParameter("gateway", NAME).setParameter("terminal", terminal.getId()).list(); //$NON-NLS-1$ //$NON-NLS-2$
			getBatches(terminal.getId()).forEach(batch -> payments.removeAll(batch.paymentIds()));
			if (!payments.isEmpty()) {
				getBatches(terminal.getId()).add(new Batch(new Date(), user == null ? null : user.getId(), payments));
				PosLog.info(getClass(), "Batch of " + payments.size() + " card payments closed on terminal " + terminal.getId()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	public synchronized List<Batch> getBatches(Integer terminalId) {
		return batches.computeIfAbsent(terminalId, id -> new ArrayList<>());
	}
}
