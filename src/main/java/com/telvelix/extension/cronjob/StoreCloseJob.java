/*
 * Closes the store on a daily schedule. It stops early if any ticket is open and a store setting
 * forbids closing or clocking out with open tickets. Otherwise it closes card batches, then in one
 * Hibernate transaction force-clocks-out users, resets open cash drawers and closes the store.
 * Batch closing runs before and outside that transaction, so batch errors are only logged and do
 * not stop the close. An exception inside the transaction skips the commit.
 */
package com.telvelix.extension.cronjob;

import com.telvelix.Messages;
import com.telvelix.PosLog;
import com.telvelix.StoreAlreadyCloseException;
import com.telvelix.config.CardConfig;
import com.telvelix.extension.ExternalPaymentGatewayPlugin;
import com.telvelix.extension.PaymentGatewayPlugin;
import com.telvelix.main.Application;
import com.telvelix.main.PosWindow;
import com.telvelix.model.CashDrawer;
import com.telvelix.model.CronJob;
import com.telvelix.model.Store;
import com.telvelix.model.StoreSession;
import com.telvelix.model.Terminal;
import com.telvelix.model.User;
import com.telvelix.model.dao.CashDrawerDAO;
import com.telvelix.model.dao.GenericDAO;
import com.telvelix.model.dao.PosTransactionDAO;
import com.telvelix.model.dao.StoreDAO;
import com.telvelix.model.dao.TerminalDAO;
import com.telvelix.model.dao.TicketDAO;
import com.telvelix.model.dao.UserDAO;
import com.telvelix.model.util.DataProvider;
import com.telvelix.util.StoreUtil;
import com.pelbeno.rest.service.mqtt.OroMqttClient;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class StoreCloseJob extends CronJob {

	public static final String ID = "store-close";

	public StoreCloseJob() {
		super();
	}

	/**
	 * Builds a schedulable instance with the fixed id, a daily frequency and the given time of
	 * day.
	 */
	public StoreCloseJob(String executionTime) {
		setId(ID);
		setFrequency("Daily");
		setExecutionTime(executionTime);
	}

	@Override
	public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
		PosWindow posWindow = Application.getPosWindow();

		Store store = DataProvider.get().getStore();

		StoreDAO.getInstance().refresh(store);

		boolean doNotCloseWithOpenTickets = store.getBooleanProperty("do_not_allow_close_store_with.open_tickets", false); //$NON-NLS-1$
		boolean doNotClockOutWithOpenTickets = store.getBooleanProperty("do_not_allow_user_clock_out_with.open_tickets", false); //$NON-NLS-1$

		// Either setting on its own is enough to block the close. When it does, the footer shows
		// the message and nothing is closed.
		if ((doNotCloseWithOpenTickets || doNotClockOutWithOpenTickets) && TicketDAO.getInstance().hasOpenTickets()) {
			posWindow.updateStatusBarFooterMessage(Messages.getString("StoreCloseJob.0")); //$NON-NLS-1$
			return;
		}

		// The user configured for automatic open and close is passed as the acting user to batch
		// close, clock-outs, drawer resets and the store close.
		String userToAutoCloseStore = StoreUtil.getAutoOpenCloseStoreBy(store);
		User user = DataProvider.get().getUserById(userToAutoCloseStore);

		closeCardBatches(user);

		List<User> clockedInUsers = UserDAO.getInstance().findClockedInUsers();

		try (Session session = GenericDAO.getInstance().createNewSession()) {
			Transaction transaction = session.beginTransaction();

			// Clock-outs share the transaction's session, so they commit or fail together with the
			// store close.
			for (User clockedInUser : clockedInUsers) {
				UserDAO.getInstance().doForceClockOutUser(session, clockedInUser, user);
			}

			StoreSession currentStoreSession = StoreUtil.getCurrentStoreSession();
			List<CashDrawer> openCashDrawer = CashDrawerDAO.getInstance().findByStoreOperationData(currentStoreSession, true, session);
			// Each open drawer of the current store session is reset with an amount of 0.0 under
			// the same transaction.
			if (openCashDrawer != null) {
				for (CashDrawer cashDrawer : openCashDrawer) {
					TerminalDAO.getInstance().resetCashDrawer(session, cashDrawer, cashDrawer.getTerminal(), user, 0.0);
				}
			}
			StoreUtil.closeStore(session, user);

			transaction.commit();

			PosLog.info(getClass(), "Store is closed successfully");

			OroMqttClient.getInstance().notifyStoreClosed();

			posWindow.updateStatusBarFooterMessage("");
		} catch (StoreAlreadyCloseException e) {
		} catch (Exception e) {
			// StoreAlreadyCloseException is caught above and ignored without logging. Any other
			// exception is logged, and commit is never reached.
			PosLog.error(getClass(), "Runtime error occured in closing store...", e);
		}
	}

	private void closeCardBatches(User user) {
		Integer terminalId = DataProvider.get().getCurrentTerminal().getId();
		// Gateway names come from transactions of the current terminal only, with null passed as
		// the first argument.
		List<String> distinctCardMmerchantGateway = PosTransactionDAO.getInstance().getDistinctCardMmerchantGateway(null, terminalId);
		List<PaymentGatewayPlugin> paymentGateways = new ArrayList<>();
		// Keeps only gateways that resolve by name, have a processor, are not external and support
		// batch close.
		distinctCardMmerchantGateway.forEach(name -> {
			PaymentGatewayPlugin paymentGatewayByName = CardConfig.getPaymentGatewayByName(name);
			if (paymentGatewayByName == null) {
				return;
			}
			if (paymentGatewayByName.getProcessor() == null) {
				return;
			}

			if (paymentGatewayByName instanceof ExternalPaymentGatewayPlugin) {
				return;
			}

			if (!paymentGatewayByName.supportsBatchClose()) {
				return;
			}
			paymentGateways.add(paymentGatewayByName);
		});

		if (paymentGateways.isEmpty()) {
			return;
		}

		for (PaymentGatewayPlugin paymentGatewayPlugin : paymentGateways) {
			if (paymentGatewayPlugin == null)
				continue;

			if (paymentGatewayPlugin.getProcessor() == null)
				continue;

			if (paymentGatewayPlugin instanceof ExternalPaymentGatewayPlugin)
				continue;

			if (!paymentGatewayPlugin.supportsBatchClose())
				continue;

			// Although gateways were picked from this terminal's transactions, each one closes
			// batches on every terminal.
			List<Terminal> terminals = TerminalDAO.getInstance().findAll();
			for (Terminal terminal : terminals) {
				try {
					// The per-terminal try means one failed terminal does not stop the remaining
					// terminals or gateways.
					paymentGatewayPlugin.getProcessor().closeBatch(terminal, user);
				} catch (Exception e) {
					PosLog.error(getClass(), "Runtime error occured in closing batch...", e);
				}
			}
		}
	}
}
