/*
 * Integration tests of the program's MQTT handling against a live local broker. A second client
 * publishes compressed order and request messages to the store's public topic and records
 * everything published under the store and outlet prefix. Setup makes the store confirm orders and
 * send them to the kitchen at once, then probes until the program's listener is subscribed. Each
 * test publishes and then polls the database, the footer or the recorded topics through waitFor
 * instead of sleeping a fixed time. All tests share the one broker connection and the received
 * list.
 */
package com.pelbeno.rest.service.mqtt;

import static com.telvelix.TestSupport.footer;
import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.pelbeno.common.util.TerminalUtil;
import com.pelbeno.common.util.TicketStatus;
import com.telvelix.Messages;
import com.telvelix.TestSupport;
import com.telvelix.main.Application;
import com.telvelix.main.PosMqttDataListener;
import com.telvelix.model.KitchenTicket;
import com.telvelix.model.ImageResource;
import com.telvelix.model.Store;
import com.telvelix.model.Ticket;
import com.telvelix.model.dao.KitchenTicketDAO;
import com.telvelix.model.dao.StoreDAO;
import com.telvelix.model.dao.TicketDAO;
import com.telvelix.model.util.DataProvider;
import com.telvelix.util.POSUtil;

/** Runs against the MQTT broker on localhost:1883; the test's own client plays the online-order server. */
class OroMqttClientTest {
	/**
	 * Filled from the Paho callback thread and read by the tests, hence the copy-on-write list;
	 * each entry is the topic, a space and the payload.
	 */
	private static final List<String> received = new CopyOnWriteArrayList<>();
	private static MqttClient server;
	private static String prefix;

	@BeforeAll
	static void start() throws Exception {
		TestSupport.start();
		Store store = DataProvider.get().getStore();
		store.setAutomaticConfirmOrder(true);
		store.setAutoSendOrdersToKitchen(true);
		store.setSendOrderBeforeTime(0);
		StoreDAO.getInstance().saveOrUpdate(store);
		DataProvider.get().refreshStore();
		// Topics are <store uuid>/<outlet id>/<name>; the subscription on # records every topic
		// under that prefix, including the program's own notices.
		prefix = store.getUuid() + "/" + DataProvider.get().getCurrentOutletId() + "/";
		server = new MqttClient("tcp://localhost:1883", "test-" + UUID.randomUUID(), new MemoryPersistence());
		server.connect();
		server.subscribe(prefix + "#", (topic, message) -> received.add(topic + " " + new String(message.getPayload())));
		// Gives up after 100 tries, about 10 s, without failing; a test then fails on its own
		// waits.
		for (int i = 0; i < 100 && !footer().endsWith(" probe"); i++) { // until the program has subscribed
			// terminalKey other makes this notice come from another terminal, so the listener
			// shows its name, here probe, in the footer.
			server.publish(prefix + "MQTT-COMMAND-STORE-CLOSED", "{\"terminalKey\":\"other\",\"terminalName\":\"probe\"}".getBytes(), 0, false);
			Thread.sleep(100);
		}
	}

	@Test
	void onlineOrdersAreSavedConfirmedSentToKitchenAndBumped() throws Exception {
		String pending = UUID.randomUUID().toString(), preparing = UUID.randomUUID().toString();
		publish(order("ONLINE_ORDER", ticket(pending, "Pending"), ticket(preparing, "Preparing")));
		// Both orders, Pending and Preparing alike, must produce exactly one kitchen ticket each.
		waitFor(() -> kitchenTickets(pending).size() == 1 && kitchenTickets(preparing).size() == 1);
		assertEquals(TicketStatus.Confirmed, TicketDAO.getInstance().get(pending).getTicketStatus());
		assertTrue(TicketDAO.getInstance().loadFullTicket(preparing).getTicketItems().get(0).isPrintedToKitchen());
		// The footer must show the notice text followed by 2, one for each order.
		waitFor(() -> footer().equals(Messages.getString("PosMqttDataListener.0") + " 2"));

		// Publishing the same id again with status Ready must bump its kitchen ticket and publish
		// a kitchen display update.
		publish(order("ONLINE_ORDER", ticket(preparing, "Ready")));
		waitFor(() -> kitchenTickets(preparing).get(0).isBumped());
		waitFor(() -> received.stream().anyMatch(m -> m.startsWith(prefix + "MQTT-COMMAND-KIT-DIS-UPDATE")));
		assertEquals(TicketStatus.Ready, TicketDAO.getInstance().get(preparing).getTicketStatus());
	}

	@Test
	void ownOtherSourceAndBlockedMessagesAreIgnored() throws Exception {
		String own = UUID.randomUUID().toString(), pos = UUID.randomUUID().toString(), unknown = UUID.randomUUID().toString();
		String blocked = UUID.randomUUID().toString(), valid = UUID.randomUUID().toString();
		// Each of the first four must be dropped: one carries this program's own device id, two
		// come from a POS or unknown source, and one names this terminal as blocked.
		publish(order("ONLINE_ORDER", ticket(own, "Pending")).put("deviceId", Application.getInstance().getMqttDeviceId()));
		publish(order("POS", ticket(pos, "Pending")));
		publish(order("UNKNOWN", ticket(unknown, "Pending")));
		publish(order("ONLINE_ORDER", ticket(blocked, "Pending")).put("blockTerminalId", DataProvider.get().getCurrentTerminal().getId()));
		publish(order("ONLINE_ORDER", ticket(valid, "Preparing")));
		// The wait for the last, valid order plus one more second gives the earlier messages time
		// to be handled before their absence is checked.
		waitFor(() -> TicketDAO.getInstance().get(valid) != null);
		Thread.sleep(1000);
		for (String id : new String[] { own, pos, unknown, blocked }) {
			assertNull(TicketDAO.getInstance().get(id));
		}
	}

	@Test
	void logFileRequestMailsTheLog() throws Exception {
		int port;
		// Binding port 0 picks a free port, and the socket closes before GreenMail binds that
		// port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		GreenMail mail = new GreenMail(new ServerSetup(port, "localhost", "smtp"));
		mail.start();
		try {
			// The test relies on the program's mailer reading smtp.port, so the log mail reaches
			// the local GreenMail server.
			System.setProperty("smtp.port", String.valueOf(port));
			publish(new JSONObject().put("deviceId", "shop").put("request", "Log File Request").put("email", "owner@localhost"));
			assertTrue(mail.waitForIncomingEmail(10000, 1));
			assertEquals("owner@localhost", mail.getReceivedMessages()[0].getAllRecipients()[0].toString());
		} finally {
			mail.stop();
		}
	}

	@Test
	void noticesArePublishedAndOthersNoticesHandled() throws Exception {
		// The program's own notices must appear on the broker carrying this terminal's key as
		// terminalKey.
		OroMqttClient.getInstance().notifyDataUpdated(ImageResource.class);
		OroMqttClient.getInstance().notifyStoreClosed();
		String key = TerminalUtil.getSystemUID();
		waitFor(() -> received.contains(prefix + "MQTT-COMMAND-REFRESH-CACHE " + new JSONObject().put("terminalKey", key)));
		waitFor(() -> received.stream().anyMatch(m -> m.startsWith(prefix + "MQTT-COMMAND-STORE-CLOSED ") && m.contains(key)));

		// A store-closed notice carrying this terminal's own key, handed to the listener directly,
		// must leave the footer alone, while one from another terminal shows that terminal's name.
		new PosMqttDataListener().storeCloseRequestReceived("", new MqttMessage(("{\"terminalKey\":\"" + key + "\",\"terminalName\":\"Own\"}").getBytes()));
		assertNotEquals(Messages.getString("PosMqttDataListener.1") + " Own", footer());
		server.publish(prefix + "MQTT-COMMAND-STORE-CLOSED", "{\"terminalKey\":\"other\",\"terminalName\":\"T2\"}".getBytes(), 0, false);
		waitFor(() -> footer().equals(Messages.getString("PosMqttDataListener.1") + " T2"));

		// Compared by identity: a refresh request from another terminal must replace the cached
		// Store object.
		Store cached = DataProvider.get().getStore();
		server.publish(prefix + "MQTT-COMMAND-REFRESH-CACHE", "{\"terminalKey\":\"other\"}".getBytes(), 0, false);
		waitFor(() -> DataProvider.get().getStore() != cached);
	}

	private static JSONObject ticket(String id, String status) {
		// The smallest ticket these tests send: one line of 2 burgers at 5.5, with the given id
		// and status text.
		JSONObject item = new JSONObject().put("menuItemId", "item-burger").put("name", "Burger").put("quantity", 2).put("unitPrice", 5.5);
		return new JSONObject().put("id", id).put("status", status).put("items", new JSONArray().put(item));
	}

	private static JSONObject order(String source, JSONObject... tickets) {
		return new JSONObject().put("request", "Ticket Notification").put("source", source).put("tickets", new JSONArray(tickets));
	}

	private static void publish(JSONObject json) throws Exception {
		// Every message goes compressed, QoS 0 and not retained, to the public topic under the
		// prefix.
		server.publish(prefix + "public", POSUtil.compress(json.toString()), 0, false);
	}

	private static List<KitchenTicket> kitchenTickets(String ticketId) {
		return KitchenTicketDAO.getInstance().findByParentId(ticketId);
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 100 ms for about 10 s, then asserts once more so that a timeout fails on the
		// condition's final value.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}
}
