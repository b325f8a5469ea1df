/*
 * Runs the core DAO queries against the running application's database: the ticket items a report
 * reads, the store-close steps of clocking out and resetting drawers, the card gateways used per
 * terminal, cron job storage, and rereading the store. Entities are saved together through save()
 * in one transaction per call, and each test uses its own ids or names so the shared database does
 * not mix their rows.
 */
package com.telvelix.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.telvelix.TestSupport;
import com.telvelix.model.dao.CashDrawerDAO;
import com.telvelix.model.dao.CronJobDAO;
import com.telvelix.model.dao.GenericDAO;
import com.telvelix.model.dao.PosTransactionDAO;
import com.telvelix.model.dao.StoreDAO;
import com.telvelix.model.dao.TerminalDAO;
import com.telvelix.model.dao.TicketDAO;
import com.telvelix.model.dao.TicketItemDAO;
import com.telvelix.model.dao.UserDAO;
import com.telvelix.model.util.DataProvider;

class CoreDAOTest {
	/**
	 * One day in milliseconds.
	 */
	private static final long DAY = 86400000L;

	/**
	 * An empty subclass, saved to show that the job's own class name is what gets stored.
	 */
	public static class TestJob extends CronJob {
	}

	@BeforeAll
	static void start() throws Exception {
		TestSupport.start();
	}

	private static void save(Object... entities) {
		try (Session session = GenericDAO.getInstance().createNewSession()) {
			Transaction tx = session.beginTransaction();
			for (Object entity : entities) {
				// Saved in the order given, so referenced entities are passed ahead of the ones
				// that point to them.
				session.save(entity);
			}
			tx.commit();
		}
	}

	private static Ticket ticket(User owner, boolean closed, Date closingDate, TicketItem... items) {
		Ticket ticket = new Ticket();
		ticket.setOwner(owner);
		ticket.setClosed(closed);
		ticket.setClosingDate(closingDate);
		for (TicketItem item : items) {
			ticket.addTicketItem(item);
		}
		return ticket;
	}

	@Test
	void reportItemsAreTopLevelItemsOfTheUsersClosedTicketsInRange() {
		User owner = new User();
		owner.setName("Report Owner");
		ComboTicketItem combo = new ComboTicketItem();
		combo.getComboItems().add(new TicketItem());
		Date now = new Date();
		// Three tickets: one closed now with a plain item and a combo, one open, and one closed
		// 400 days ago.
		save(owner, ticket(owner, true, now, new TicketItem(), combo), ticket(owner, false, now, new TicketItem()),
				ticket(owner, true, new Date(now.getTime() - 400 * DAY), new TicketItem()));
		assertTrue(TicketDAO.getInstance().hasOpenTickets());

		List<TicketItem> items = TicketItemDAO.getInstance().findTicketItemWithinDate(new Date(now.getTime() - DAY), new Date(now.getTime() + DAY), null, null, null, List.of(owner));
		// Only the ticket closed now falls inside now plus or minus one day; it yields two
		// top-level items, and the combo's inner item is not counted on its own.
		assertEquals(2, items.size());
		assertEquals("Report Owner", items.get(0).getTicket().getOwnerName());
		TicketItem loadedCombo = items.stream().filter(TicketItem::isComboItem).findFirst().get();
		assertEquals(1, ((ComboTicketItem) loadedCombo).getComboItems().size());
	}

	@Test
	void storeCloseClocksOutUsersAndClosesOpenDrawers() {
		User user = new User();
		user.setClockedIn(true);
		Terminal terminal = new Terminal();
		// A fixed terminal id and a balance of 50, so the reset to zero can be seen after
		// rereading.
		terminal.setId(901);
		terminal.setCurrentBalance(50);
		StoreSession storeSession = new StoreSession();
		CashDrawer open = new CashDrawer();
		open.setTerminal(terminal);
		open.setStoreSession(storeSession);
		CashDrawer closed = new CashDrawer();
		closed.setStoreSession(storeSession);
		closed.setCloseTime(new Date());
		save(user, terminal, storeSession, open, closed);
		assertTrue(UserDAO.getInstance().findClockedInUsers().stream().anyMatch(u -> u.getId().equals(user.getId())));

		try (Session session = GenericDAO.getInstance().createNewSession()) {
			Transaction tx = session.beginTransaction();
			UserDAO.getInstance().doForceClockOutUser(session, user, null);
			// Of the two drawers in the session, only the one without a close time is returned.
			List<CashDrawer> drawers = CashDrawerDAO.getInstance().findByStoreOperationData(storeSession, true, session);
			assertEquals(1, drawers.size());
			// The drawer is reset to 0.0 in the same transaction as the clock-out, so both commit
			// together.
			TerminalDAO.getInstance().resetCashDrawer(session, drawers.get(0), drawers.get(0).getTerminal(), user, 0.0);
			tx.commit();
		}
		assertFalse(UserDAO.getInstance().findClockedInUsers().stream().anyMatch(u -> u.getId().equals(user.getId())));
		assertEquals(0, TerminalDAO.getInstance().get(901).getCurrentBalance());
		assertEquals(user.getId(), GenericDAO.getInstance().get(CashDrawer.class, open.getId()).getClosedByUserId());
	}

	@Test
	void cardGatewaysAreDistinctPerTerminal() {
		PosTransaction card = new PosTransaction();
		card.setCardMerchantGateway("test-gateway");
		card.setTerminalId(902);
		PosTransaction cash = new PosTransaction();
		cash.setTerminalId(902);
		save(card, cash);
		// The cash payment has no gateway and is left out, and another terminal's id returns
		// nothing.
		assertEquals(List.of("test-gateway"), PosTransactionDAO.getInstance().getDistinctCardMmerchantGateway(null, 902));
		assertTrue(PosTransactionDAO.getInstance().getDistinctCardMmerchantGateway(null, 903).isEmpty());
	}

	@Test
	void cronJobSubclassIsStoredWithItsClassAndStoreIsReread() {
		TestJob job = new TestJob();
		job.setId("test-job");
		job.setExecutionTime("-1:15");
		CronJobDAO.getInstance().saveOrUpdate(job);
		job.setActive(false);
		// The second save updates the same row instead of adding one, so the inactive flag is what
		// gets read back.
		CronJobDAO.getInstance().saveOrUpdate(job);
		CronJob row = CronJobDAO.getInstance().get("test-job");
		assertEquals(TestJob.class.getName(), row.getJobClass());
		assertFalse(row.isActive());
		assertEquals("-1:15", row.getExecutionTime());

		Store store = DataProvider.get().getStore();
		store.addProperty("unsaved.flag", "true");
		// Refreshing reloads the store from the database, dropping the property that was only
		// added in memory.
		StoreDAO.getInstance().refresh(store);
		assertNull(store.getProperty("unsaved.flag"));
	}
}
