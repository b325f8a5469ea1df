/*
 * Singleton DAO for terminals. The drawer reset works in a session supplied by the caller, so it
 * commits together with the caller's other changes.
 */
package com.telvelix.model.dao;

import java.util.Date;

import org.hibernate.Session;

import com.telvelix.model.CashDrawer;
import com.telvelix.model.Terminal;
import com.telvelix.model.User;

public class TerminalDAO extends BaseDAO<Terminal> {
	private static TerminalDAO instance;

	private TerminalDAO() {
		super(Terminal.class);
	}

	public static synchronized TerminalDAO getInstance() {
		if (instance == null) {
			instance = new TerminalDAO();
		}
		return instance;
	}

	/** Closes the drawer by the user and resets the terminal's drawer balance to the amount, inside the session. */
	public void resetCashDrawer(Session session, CashDrawer cashDrawer, Terminal terminal, User user, double amount) {
		cashDrawer.setCloseTime(new Date());
		// A null user leaves closedByUserId null; the close time comes from this machine's clock,
		// not the database's.
		cashDrawer.setClosedByUserId(user == null ? null : user.getId());
		terminal.setCurrentBalance(amount);
		// merge copies both objects onto managed instances; nothing is stored until the caller
		// commits the session.
		session.merge(cashDrawer);
		session.merge(terminal);
	}
}
