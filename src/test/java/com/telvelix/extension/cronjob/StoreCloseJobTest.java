/*
 * Runs the store-close job against a store session opened fresh before each test and checks what
 * it closes, what it leaves alone and how stored jobs are scheduled. The setup gives the job an
 * open drawer, a clocked-in user and one card payment for each gateway name, covering a gateway
 * that closes batches, the two skipped ones and a name with no gateway at all. One test runs the
 * job twice to show that a store is closed only once; another blocks the close with open tickets
 * under each store flag in turn.
 */
package com.telvelix.extension.cronjob;

import static com.telvelix.TestSupport.footer;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.quartz.JobKey;
import org.quartz.impl.StdSchedulerFactory;

import com.telvelix.Messages;
import com.telvelix.TestSupport;
import com.telvelix.config.CardConfig;
import com.telvelix.model.CashDrawer;
import com.telvelix.model.CronJob;
import com.telvelix.model.PosTransaction;
import com.telvelix.model.Store;
import com.telvelix.model.StoreSession;
import com.telvelix.model.Ticket;
import com.telvelix.model.User;
import com.telvelix.model.dao.CashDrawerDAO;
import com.telvelix.model.dao.GenericDAO;
import com.telvelix.model.dao.StoreDAO;
import com.telvelix.model.dao.UserDAO;
import com.telvelix.model.util.DataProvider;
import com.telvelix.stubs.StandInPaymentGateway;

class StoreCloseJobTest {
	private StoreSession storeSession;
	private CashDrawer drawer;
	private User user;

	/** Closes what is open, then opens a store session with a drawer, a clocked-in user and a card payment. */
	@BeforeEach
	void openStore() throws Exception {
		TestSupport.start();
		try (Session session = GenericDAO.getInstance().createNewSession()) {
			Transaction tx = session.beginTransaction();
			// Any session left open by earlier tests is closed first, so the job sees only the one
			// opened below.
			session.createQuery("update StoreSession set closeTime = :now where closeTime is null").setParameter("now", new Date()).executeUpdate();
			storeSession = new StoreSession();
			storeSession.setOpenTime(new Date());
			session.save(storeSession);
			drawer = new CashDrawer();
			drawer.setStoreSession(storeSession);
			drawer.setTerminal(DataProvider.get().getCurrentTerminal());
			session.save(drawer);
			user = new User();
			user.setName("Closer");
			user.setClockedIn(true);
			session.save(user);
			// Each payment is set a second in the past and on the current terminal, one per
			// gateway name; "unknown" matches no gateway.
			for (String gateway : new String[] { StandInPaymentGateway.NAME, "no-batch-close", "external", "unknown" }) {
				PosTransaction payment = new PosTransaction();
				payment.setTransactionTime(new Date(System.currentTimeMillis() - 1000));
				payment.setCardMerchantGateway(gateway);
				payment.setTerminalId(DataProvider.get().getCurrentTerminal().getId());
				session.save(payment);
			}
			tx.commit();
		}
	}

	@Test
	void closesBatchesClocksOutResetsDrawersAndClosesTheStoreOnce() throws Exception {
		StandInPaymentGateway gateway = (StandInPaymentGateway) CardConfig.getPaymentGatewayByName(StandInPaymentGateway.NAME);
		int batches = gateway.getBatches(1).size();
		new StoreCloseJob().execute(null);
		Date closed = GenericDAO.getInstance().get(StoreSession.class, storeSession.getId()).getCloseTime();
		assertNotNull(closed);
		assertNotNull(CashDrawerDAO.getInstance().get(drawer.getId()).getCloseTime());
		assertFalse(UserDAO.getInstance().get(user.getId()).isClockedIn());
		assertEquals(batches + 1, gateway.getBatches(1).size());
		assertEquals(0, SkippedGateway.closed);
		// An empty footer shows that nothing blocked the close.
		assertEquals("", footer());

		new StoreCloseJob().execute(null);
		// A second run finds the session already closed and changes neither its close time nor the
		// batch count.
		assertEquals(closed, GenericDAO.getInstance().get(StoreSession.class, storeSession.getId()).getCloseTime());
		assertEquals(batches + 1, gateway.getBatches(1).size());
	}

	@Test
	void openTicketsWithEitherFlagOnlyShowTheFooterMessage() throws Exception {
		Ticket open = new Ticket();
		GenericDAO.getInstance().saveOrUpdate(open);
		// Either flag alone must block the whole close while an open ticket exists.
		for (String flag : new String[] { "do_not_allow_close_store_with.open_tickets", "do_not_allow_user_clock_out_with.open_tickets" }) {
			Store store = DataProvider.get().getStore();
			store.getProperties().put(flag, "true");
			StoreDAO.getInstance().saveOrUpdate(store);
			try {
				new StoreCloseJob().execute(null);
			} finally {
				// The flag is removed even if the job throws, so the next flag and later tests
				// start without it.
				store.getProperties().remove(flag);
				StoreDAO.getInstance().saveOrUpdate(store);
			}
			assertEquals(Messages.getString("StoreCloseJob.0"), footer());
			assertNull(GenericDAO.getInstance().get(StoreSession.class, storeSession.getId()).getCloseTime());
			assertTrue(UserDAO.getInstance().get(user.getId()).isClockedIn());
		}
		// Closing the ticket keeps it from blocking the job in the other tests.
		open.setClosed(true);
		GenericDAO.getInstance().saveOrUpdate(open);
	}

	@Test
	void storedJobsAreScheduledDailyOrEveryMinutes() throws Exception {
		assertTrue(StdSchedulerFactory.getDefaultScheduler().checkExists(JobKey.jobKey(StoreCloseJob.ID)));
		// A time of the form hour:minute becomes a daily trigger at that minute, for example 23:30
		// gives seconds 0, minute 30, hour 23. An hour of -1 turns the minutes into an interval,
		// and an interval of 0 fires at minute 0 of every hour.
		String[][] cases = { { "23:30", "0 30 23 * * ?" }, { "-1:15", "0 0/15 * * * ?" }, { "-1:0", "0 0 * * * ?" } };
		for (String[] c : cases) {
			CronJob job = new CronJob();
			job.setId("test");
			job.setExecutionTime(c[0]);
			assertEquals(c[1], OroCronJobManager.getInstance().getCronTriggerFromCronJob(job, null).getCronExpression());
		}
	}
}
