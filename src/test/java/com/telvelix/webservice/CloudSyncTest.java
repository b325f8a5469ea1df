/*
 * Runs the cloud sync code against a local CloudServer stub holding two accounts, and checks both
 * the local database and the rows the stub holds. Before each test the store is reset to account
 * a, so a test that logs into b or moves the sync point affects no other. Other terminals are
 * imitated by uploading JSON rows straight to the stub or by publishing over MQTT. Sync, cancel,
 * account change, conflict handling and the Quartz auto-sync job are driven through both the
 * services and their dialogs. Many steps poll, at most 100 times 100 ms, for work that ends on
 * other threads.
 */
package com.telvelix.webservice;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.h2.api.Trigger;
import org.hibernate.Session;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.quartz.JobKey;
import org.quartz.impl.StdSchedulerFactory;

import com.telvelix.DialogDriver;
import com.telvelix.Messages;
import com.telvelix.TestSupport;
import com.telvelix.extension.cronjob.CloudAutoSyncJob;
import com.telvelix.model.Customer;
import com.telvelix.model.MenuItem;
import com.telvelix.model.Store;
import com.telvelix.model.dao.CronJobDAO;
import com.telvelix.model.dao.GenericDAO;
import com.telvelix.model.dao.StoreDAO;
import com.telvelix.model.util.DataProvider;
import com.telvelix.model.util.DateUtil;
import com.telvelix.swing.POSPasswordField;
import com.telvelix.swing.POSTextField;
import com.telvelix.swing.ProgressObserver;
import com.telvelix.util.AESencrp;

import cloudstub.CloudServer;

class CloudSyncTest {
	private static CloudServer server;
	private static String url;
	private final DialogDriver driver = new DialogDriver();

	@BeforeAll
	static void startServer() throws Exception {
		TestSupport.start();
		// Port 0 lets the server pick a port, which is read back; each account is given as an
		// e-mail:password pair.
		server = new CloudServer(0, "a@example.com:secret", "b@example.com:other");
		url = "http://localhost:" + server.getPort();
		configure();
		// One upload at startup, so the cloud holds this store's rows before any test syncs.
		SyncService.upload(message -> {}, DataProvider.get().getOutlet());
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	/** This store is set up for account a, as a finished login leaves it. */
	@BeforeEach
	void setUp() throws Exception {
		configure();
	}

	private static void configure() throws Exception {
		Store store = StoreDAO.getRestaurant();
		store.addProperty("web.service.url", url);
		store.addProperty("web.service.username", "a@example.com");
		// The password is stored encrypted, in the form the login code reads back.
		store.addProperty("web.service.password", AESencrp.encrypt("secret"));
		StoreDAO.getInstance().saveOrUpdate(store);
		DataProvider.get().refreshStore();
	}

	@Test
	void testConnectionAndLogin() throws Exception {
		CloudLoginPanel panel = new CloudLoginPanel();
		// The first check uses what the new panel shows and the second uses the wrong password;
		// the captured messages are the success text, then the server's error text.
		driver.run(panel::checkConnection, driver.message());
		fill(panel, "a@example.com", "wrong");
		driver.run(panel::checkConnection, driver.message());
		assertEquals(List.of(Messages.getString("CloudLoginPanel.13"), "Wrong e-mail or password."), driver.messages);
		// checkLogin takes the encrypted password and throws with the server's text.
		assertEquals("Wrong e-mail or password.", assertThrows(Exception.class, () -> panel.checkLogin(url, "a@example.com", AESencrp.encrypt("wrong"))).getMessage());

		fill(panel, "a@example.com", "secret");
		driver.run(panel::doLogin);
		Store store = StoreDAO.getRestaurant();
		assertNotNull(store.getUuid());
		// After login the schema property equals the store's uuid.
		assertEquals(store.getUuid(), store.getProperty("web.service.schema"));
		assertTrue(PosWebService.get().isConnected());

		// A second MQTT client on the local broker stands in for another terminal.
		MqttClient other = new MqttClient("tcp://localhost:1883", "test-" + UUID.randomUUID(), new MemoryPersistence());
		other.connect();
		// QoS 0 messages published before this terminal has subscribed are dropped, so the
		// store-closed command repeats every 100 ms until the footer shows the sender's name,
		// proving the subscription under the new store id is live.
		for (int i = 0; i < 100 && !TestSupport.footer().endsWith(" login"); i++) { // until subscribed under the new store id
			other.publish(store.getUuid() + "/" + DataProvider.get().getCurrentOutletId() + "/MQTT-COMMAND-STORE-CLOSED", "{\"terminalKey\":\"other\",\"terminalName\":\"login\"}".getBytes(), 0, false);
			Thread.sleep(100);
		}
		MenuItem item = newItem("Command burger");
		// Sent only once the subscription is proven; the test then waits for the new item to
		// appear in the cloud.
		other.publish(store.getUuid() + "/MQTT-COMMAND", "4".getBytes(), 0, false);
		other.disconnect();
		// optJSONObject returns null while the row is absent, so the loop polls without throwing;
		// download(null) fetches every table.
		for (int i = 0; i < 100 && PosWebService.get().download(null).getJSONObject("MenuItem").optJSONObject(item.getId()) == null; i++) {
			Thread.sleep(100);
		}
		assertEquals("Command burger", cloudRow(item).getString("name"));
	}

	/** A new account (empty) may replace the stored one and drops the sync point; a used one may not. */
	@Test
	void accountChangeNeedsEmptyAccount() throws Exception {
		// Syncing under account a first puts a in use before the switch.
		sync();
		CloudLoginPanel panel = new CloudLoginPanel();
		fill(panel, "b@example.com", "other");
		// b holds nothing yet, so the login is accepted and the sync point is removed.
		driver.run(panel::doLogin);
		assertEquals("b@example.com", StoreDAO.getRestaurant().getProperty("web.service.username"));
		assertNull(StoreDAO.getRestaurant().getProperty(SyncService.LAST_UPDATE_TIME));

		// Now b holds data; after switching back to a, trying b again is refused and the stored
		// account stays a.
		sync();
		configure();
		fill(panel, "b@example.com", "other");
		driver.run(panel::doLogin, driver.message());
		assertEquals(List.of(Messages.getString("CloudLoginPanel.6")), driver.messages);
		assertEquals("a@example.com", StoreDAO.getRestaurant().getProperty("web.service.username"));
	}

	/** Through the Cloud Sync action: an item changed here reaches the cloud; changed by another terminal, it comes back. */
	@Test
	void syncDialogMovesMenuItemBothWays() throws Exception {
		MenuItem item = newItem("Cloud burger");
		syncThroughDialog();
		assertEquals("Cloud burger", cloudRow(item).getString("name"));

		otherTerminalRenames(item, "Cloud burger deluxe");
		syncThroughDialog();
		assertEquals("Cloud burger deluxe", GenericDAO.getInstance().get(MenuItem.class, item.getId()).getName());
	}

	@Test
	void cancelStopsSyncWithoutChanges() throws Exception {
		MenuItem item = newItem("Cancel burger");
		sync();
		// The sync point left by a complete run, compared after each cancel.
		String syncPoint = StoreDAO.getRestaurant().getProperty(SyncService.LAST_UPDATE_TIME);
		otherTerminalRenames(item, "Cancel burger 2");

		// Throws on the first progress report, as a cancel during row work would.
		ProgressObserver cancelAtFirstRow = new ProgressObserver() {
			public void subProgress(int progress, String label) throws Exception {
				throw new InterruptedException();
			}

			public void printInfo(String message) {
			}
		};
		assertThrows(InterruptedException.class, () -> SyncService.sync(cancelAtFirstRow, false, DataProvider.get().getOutlet()));
		// The aborted run changed neither the local name nor the sync point.
		assertEquals("Cancel burger", GenericDAO.getInstance().get(MenuItem.class, item.getId()).getName());
		assertEquals(syncPoint, StoreDAO.getRestaurant().getProperty(SyncService.LAST_UPDATE_TIME));

		// In the dialog, cancelled while it waits for another sync: Sync stays off until the run has stopped.
		Window dialog;
		// Declared outside the lock block so they can be used after it.
		JButton syncButton;
		boolean syncOnAfterCancel;
		// Holding this lock keeps the dialog's run waiting, so the cancel lands before any row is
		// touched, and Sync's state is read while the run still waits.
		synchronized (SyncService.class) {
			driver.run(() -> new CloudSyncAction(true).actionPerformed(new ActionEvent(this, 0, null)));
			dialog = syncDialog();
			JButton cancel = button(dialog, "Cancel");
			for (int i = 0; i < 100 && !cancel.isVisible(); i++) {
				Thread.sleep(100);
			}
			SwingUtilities.invokeAndWait(cancel::doClick);
			syncButton = button(dialog, "Sync");
			syncOnAfterCancel = syncButton.isEnabled();
		}
		// Once the lock is released, the stopped run must end and turn Sync back on within 10 s.
		for (int i = 0; i < 100 && !syncButton.isEnabled(); i++) {
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(button(dialog, "Close")::doClick);
		assertFalse(syncOnAfterCancel);
		assertEquals("Cancel burger", GenericDAO.getInstance().get(MenuItem.class, item.getId()).getName());
		assertEquals(syncPoint, StoreDAO.getRestaurant().getProperty(SyncService.LAST_UPDATE_TIME));
	}

	/** Cancel while another terminal's rows are saved: they are rolled back, and the database and the next Sync still work. */
	@Test
	void cancelWhileSavingKeepsDatabase() throws Exception {
		sync();
		long now = System.currentTimeMillis();
		// Two customers put straight into the cloud with the current time, as if from another
		// terminal.
		PosWebService.get().upload(new JSONObject().put("Customer", new JSONObject()
				.put("cancel-customer-1", new JSONObject().put("name", "Cancel customer").put("lastUpdateTime", now))
				.put("cancel-customer-2", new JSONObject().put("name", "Cancel customer").put("lastUpdateTime", now))));
		// H2 creates the trigger class from its name, so DiskWrite must be public and static; from
		// now on every insert into Customer blocks in it.
		execute("CREATE TRIGGER DISK_WRITE BEFORE INSERT ON Customer FOR EACH ROW CALL '" + DiskWrite.class.getName() + "'");
		try {
			driver.run(() -> new CloudSyncAction(true).actionPerformed(new ActionEvent(this, 0, null)));
			Window dialog = syncDialog();
			// The sync has reached its first insert, which waits inside the trigger.
			assertTrue(DiskWrite.started.await(10, TimeUnit.SECONDS));
			SwingUtilities.invokeAndWait(button(dialog, "Cancel")::doClick);
			// Released after the cancel so the run can end whether or not the cancel interrupted
			// the insert.
			DiskWrite.release.countDown();
			JButton close = button(dialog, "Close");
			// Close is enabled once the run is over; the label with CloudSyncDialog.1 is then
			// expected.
			for (int i = 0; i < 100 && !close.isEnabled(); i++) {
				Thread.sleep(100);
			}
			assertTrue(DialogDriver.all(dialog, JLabel.class).stream().anyMatch(label -> Messages.getString("CloudSyncDialog.1").equals(label.getText())));
			SwingUtilities.invokeAndWait(close::doClick);
			assertNull(GenericDAO.getInstance().get(Customer.class, "cancel-customer-1"));
			assertNull(GenericDAO.getInstance().get(Customer.class, "cancel-customer-2"));

			// Both latches are already at zero, so the trigger lets this second run through and
			// the customers are saved.
			syncThroughDialog();
			assertNotNull(GenericDAO.getInstance().get(Customer.class, "cancel-customer-1"));
		} finally {
			// Counting down a latch already at zero does nothing; this also frees a blocked insert
			// if the test failed before the earlier release.
			DiskWrite.release.countDown();
			// Dropping the trigger lets later tests insert customers normally.
			execute("DROP TRIGGER DISK_WRITE");
		}
	}

	/** Stands in for a slow write to the database file: it lasts until the test releases it, and fails when its thread is interrupted, as H2's file does. */
	public static class DiskWrite implements Trigger {
		/**
		 * Both latches are static and one-shot: once at zero, later inserts pass straight through.
		 */
		static final CountDownLatch started = new CountDownLatch(1);
		static final CountDownLatch release = new CountDownLatch(1);

		@Override
		public void fire(Connection connection, Object[] oldRow, Object[] newRow) throws SQLException {
			// Signals that the insert has begun, then waits; an interrupt ends the wait with an
			// SQLException, failing the insert.
			started.countDown();
			try {
				release.await();
			} catch (InterruptedException e) {
				throw new SQLException(e);
			}
		}
	}

	private static void execute(String sql) {
		// Runs the raw SQL on the JDBC connection of a new Hibernate session.
		try (Session session = GenericDAO.getInstance().createNewSession()) {
			session.doWork(connection -> connection.createStatement().execute(sql));
		}
	}

	/** Only rows changed after the sync point go up; on both-side changes the newer wins until "Ignore" is chosen in the dialog. */
	@Test
	void sinceAndConflictRules() throws Exception {
		MenuItem old = newItem("Old item");
		Store store = StoreDAO.getRestaurant();
		// The sync point is set 2 s ahead and the test sleeps 2.1 s, so Old item dates before it
		// and Local after it, and only Local is uploaded.
		store.addProperty(SyncService.LAST_UPDATE_TIME, DateUtil.formatDateWithTime(new Date(System.currentTimeMillis() + 2000)));
		// With no stored option the newer change wins.
		store.getProperties().remove(SyncService.CONFLICT_OPTION);
		StoreDAO.getInstance().saveOrUpdate(store);
		Thread.sleep(2100);
		MenuItem item = newItem("Local");
		sync();
		assertNull(PosWebService.get().download(null).getJSONObject("MenuItem").optJSONObject(old.getId()));

		rename(item, "Local 2");
		otherTerminalRenames(item, "Remote 2");
		// The remote rename is a few ms newer, so it wins, and the option is then stored as Merge.
		sync();
		assertEquals("Remote 2", GenericDAO.getInstance().get(MenuItem.class, item.getId()).getName());
		assertEquals(Messages.getString("Merge"), StoreDAO.getRestaurant().getProperty(SyncService.CONFLICT_OPTION));

		driver.run(() -> new CloudSyncAction().actionPerformed(new ActionEvent(this, 0, null)));
		Window dialog = syncDialog();
		SwingUtilities.invokeAndWait(() -> {
			// Choosing Ignore in the dialog stores it; afterwards the local change wins even
			// though the remote one is newer, and the local change is pushed to the cloud.
			DialogDriver.press(dialog, Messages.getString("Ignore"));
			DialogDriver.press(dialog, Messages.getString("Close"));
		});
		assertEquals(Messages.getString("Ignore"), StoreDAO.getRestaurant().getProperty(SyncService.CONFLICT_OPTION));
		// Reloaded so the rename is saved over the current stored state.
		item = GenericDAO.getInstance().get(MenuItem.class, item.getId());
		rename(item, "Local 3");
		otherTerminalRenames(item, "Remote 3");
		sync();
		assertEquals("Local 3", GenericDAO.getInstance().get(MenuItem.class, item.getId()).getName());
		assertEquals("Local 3", cloudRow(item).getString("name"));
	}

	/** The account panel saves a 15-minute auto sync; Quartz runs the job, which syncs. */
	@Test
	void autoSyncJobRescheduledAndRuns() throws Exception {
		CloudLoginPanel panel = new CloudLoginPanel(true);
		fill(panel, "a@example.com", "secret");
		// Ticks the first check box and picks 15 in the first selection before saving.
		DialogDriver.all(panel, JCheckBox.class).get(0).setSelected(true);
		DialogDriver.select(panel, 0, "15");
		driver.run(panel::doLogin);
		// The saved job's execution time reads -1:15.
		assertEquals("-1:15", CronJobDAO.getInstance().get(CloudAutoSyncJob.ID).getExecutionTime());

		MenuItem item = newItem("Auto burger");
		sync();
		otherTerminalRenames(item, "Auto burger 2");
		// Fires the job at once instead of after 15 minutes; the poll then waits up to 10 s for
		// the remote rename to arrive locally.
		StdSchedulerFactory.getDefaultScheduler().triggerJob(JobKey.jobKey(CloudAutoSyncJob.ID));
		for (int i = 0; i < 100 && !"Auto burger 2".equals(GenericDAO.getInstance().get(MenuItem.class, item.getId()).getName()); i++) {
			Thread.sleep(100);
		}
		assertEquals("Auto burger 2", GenericDAO.getInstance().get(MenuItem.class, item.getId()).getName());
	}

	/** Opens the sync dialog as the detail-view action, which starts a sync, and closes it when the sync has ended. */
	private void syncThroughDialog() throws Exception {
		driver.run(() -> new CloudSyncAction(true).actionPerformed(new ActionEvent(this, 0, null)));
		Window dialog = syncDialog();
		JButton close = button(dialog, "Close");
		JTextArea log = DialogDriver.all(dialog, JTextArea.class).get(0);
		// Requiring log text as well as an enabled Close keeps the wait from ending before the run
		// has written anything.
		for (int i = 0; i < 100 && (log.getText().isEmpty() || !close.isEnabled()); i++) {
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(close::doClick);
	}

	private static JButton button(Window dialog, String key) {
		// Matches a button by its translated label, so callers pass message keys.
		return DialogDriver.find(dialog, JButton.class, button -> Messages.getString(key).equals(button.getText()));
	}

	private static Window syncDialog() {
		// get() throws if no sync dialog is showing.
		return Arrays.stream(Window.getWindows()).filter(window -> window instanceof CloudSyncDialog && window.isShowing()).findFirst().get();
	}

	private static void fill(CloudLoginPanel panel, String username, String password) {
		DialogDriver.all(panel, POSTextField.class).get(0).setText(username);
		DialogDriver.all(panel, POSPasswordField.class).get(0).setText(password);
	}

	private static MenuItem newItem(String name) {
		MenuItem item = new MenuItem();
		item.setName(name);
		GenericDAO.getInstance().saveOrUpdate(item);
		return item;
	}

	private static void rename(MenuItem item, String name) throws Exception {
		// The 5 ms pause makes this change's time differ from the previous one, so the newer-wins
		// comparison has a clear winner.
		Thread.sleep(5);
		item.setName(name);
		GenericDAO.getInstance().saveOrUpdate(item);
	}

	private static JSONObject cloudRow(MenuItem item) throws Exception {
		// getJSONObject throws when the row is missing, so the item must have been synced first.
		return PosWebService.get().download(null).getJSONObject("MenuItem").getJSONObject(item.getId());
	}

	/** What a second terminal's sync sends: the row renamed, changed a moment later. */
	private static void otherTerminalRenames(MenuItem item, String name) throws Exception {
		Thread.sleep(5);
		// Starts from the cloud's current row, so only name and lastUpdateTime differ from what is
		// stored there.
		JSONObject row = cloudRow(item).put("name", name).put("lastUpdateTime", System.currentTimeMillis());
		PosWebService.get().upload(new JSONObject().put("MenuItem", new JSONObject().put(item.getId(), row)));
	}

	private static void sync() throws Exception {
		SyncService.sync(message -> {}, false, DataProvider.get().getOutlet());
	}
}
