/*
 * Routes every MQTT message the client receives: messageArrived hands it to AsyncAction, and
 * handleMessage, serialized on the object monitor, picks a branch by topic suffix. Command,
 * kitchen, cache, auto-update and store-closed topics fan out to the registered
 * OroMqttDataListener set. Compressed public and data topics are decoded to JSON, filtered by
 * isValidMessage and isValidMqttSender, and turned into saved tickets. Depending on their status
 * and the store settings, saved tickets are sent to the kitchen, bumped or auto-confirmed. Each
 * one is then logged in action history, and the whole list is reported to the listeners.
 */
package com.pelbeno.rest.service.mqtt;

import com.telvelix.PosLog;
import com.telvelix.actions.SendToKitchenAction;
import com.telvelix.mailservices.MailService;
import com.telvelix.main.Application;
import com.telvelix.model.KitchenTicket;
import com.telvelix.model.Store;
import com.telvelix.model.Terminal;
import com.telvelix.model.Ticket;
import com.telvelix.model.dao.ActionHistoryDAO;
import com.telvelix.model.dao.KitchenTicketDAO;
import com.telvelix.model.dao.TicketDAO;
import com.telvelix.model.util.DataProvider;
import com.telvelix.util.AsyncAction;
import com.telvelix.util.KitchenTicketUtill;
import com.telvelix.util.OrgJsonUtil;
import com.telvelix.util.POSUtil;
import com.pelbeno.common.util.TerminalUtil;
import com.pelbeno.common.util.TicketStatus;
import com.pelbeno.rest.service.server.BaseDataServiceDao;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.EnumUtils;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;

public abstract class OroMqttMessageReceiver implements IMqttMessageListener {

	/**
	 * Guarded by the instance monitor: add, remove and every dispatch are synchronized, so the set
	 * is not changed while it is iterated; adding the same listener twice has no effect.
	 */
	private final Set<OroMqttDataListener> dataListeners = new HashSet<>();

	@Override
	public void messageArrived(String topic, MqttMessage message) throws Exception {
		AsyncAction.execute(() -> {
			try {
				// Exceptions from handling are logged here rather than passed back to the MQTT
				// client.
				handleMessage(topic, message);
			} catch (Exception e) {
				PosLog.error(getClass(), e);
			}
		});
	}

	private synchronized void handleMessage(String topic, MqttMessage message) throws Exception {
		// Topics such as MQTT-COMMAND-REFRESH-CACHE do not end with MQTT-COMMAND, so they fall
		// through to their own branches below.
		if (topic.endsWith("MQTT-COMMAND")) {
			// The payload is a bare command string, decoded with the platform default charset.
			String command = new String(message.getPayload());
			switch (command) {

				case "1":
					for (OroMqttDataListener dataListener : dataListeners) {
						dataListener.refreshTablesRequestReceived(topic, message);
					}
					break;

				case "2":
					for (OroMqttDataListener dataListener : dataListeners) {
						dataListener.refreshBookingRequestReceived(topic, message);
					}
					break;

				case "3":
					for (OroMqttDataListener dataListener : dataListeners) {
						dataListener.refreshKDSRequestReceived(topic, message);
					}
					break;
					
				case "REFRESH_DISPATCH_VIEW":
					for (OroMqttDataListener dataListener : dataListeners) {
						dataListener.refreshDispatchView(topic, message);
					}
					break;
					
				case "4":
					String currentOutletId = Application.getInstance().getCurrentTerminalOutletId();
					String[] splitted = topic.split("/");
					// The store-level topic S/MQTT-COMMAND gives MQTT-COMMAND at index 1 and
					// reaches every outlet; the outlet topic S/O/MQTT-COMMAND gives O and is acted
					// on only when O is this terminal's outlet.
					String topicOutletId = splitted[1];
					
					if (StringUtils.isBlank(topicOutletId)) {
						break;
					}
					
					if (topicOutletId.equals("MQTT-COMMAND") || topicOutletId.equals(currentOutletId)) {
						for (OroMqttDataListener dataListener : dataListeners) {
							dataListener.cloudDataUpdateRequestReceived();
						}
					}
					break;
				// Any other command string, including an empty one, is passed on unparsed.
				default:
					for (OroMqttDataListener dataListener : dataListeners) {
						dataListener.mqttCommandReceived(topic, message);
					}
					break;
			}
		}
		else if (topic.endsWith("auto-update-service")) {
			for (OroMqttDataListener dataListener : dataListeners) {
				dataListener.autoUpdateRequestReceived(topic, message);
			}
		}
		else if (topic.endsWith("MQTT-COMMAND-KIT-DIS-UPDATE")) {
			for (OroMqttDataListener dataListener : dataListeners) {
				dataListener.refreshKDSRequestReceived(topic, message);
			}
		}
		else if (topic.endsWith("public") || topic.endsWith("data")) {
			// payload of data topics is compressed
			String msg = POSUtil.decompress(message.getPayload());

			// An empty decompressed payload is dropped before JSON parsing.
			if (StringUtils.isEmpty(msg))
				return;

			debug("Notification received: ");
			JSONObject json = new JSONObject(msg);

			// Messages sent by this device, messages without a request, and messages not meant for
			// this master terminal stop here.
			if (!isValidMessage(json))
				return;

			messageReceived(json);
		}
		else if (topic.endsWith("MQTT-COMMAND-REFRESH-CACHE")) {
			for (OroMqttDataListener dataListener : dataListeners) {
				dataListener.cacheRefreshRequestReceived(topic, message);
			}
		}
		else if (topic.endsWith("MQTT-COMMAND-STORE-CLOSED")) {
			for (OroMqttDataListener dataListener : dataListeners) {
				dataListener.storeCloseRequestReceived(topic, message);
			}
		}
	}

	private synchronized void messageReceived(JSONObject json) throws Exception {
		// Log file requests are answered before the sender check, so they need no source field.
		if (isPosLogFileRequest(json)) {
			MailService.doSendEmailPosLogFile(json.toString());
			return;
		}

		if (!isValidMqttSender(json)) {
			return;
		}

		BaseDataServiceDao posResource = BaseDataServiceDao.getInstance();
		String message = json.toString();

		// isValidMessage has already required the request key, and any request other than Ticket
		// Notification is ignored.
		switch (json.getString("request")) {

			case "Ticket Notification":
				List<Ticket> savedTickets = posResource.saveOrUpdateTickets(message, false);
				List<Ticket> ticketsToFetch = new ArrayList<>();
				if (savedTickets != null && savedTickets.size() > 0) {
					for (Ticket ticket : savedTickets) {
						// Each saved ticket is reloaded in full before its status is examined, and
						// the reloaded object is what listeners receive.
						ticket = TicketDAO.getInstance().loadFullTicket(ticket.getId());
						ticketsToFetch.add(ticket);
						if (ticket.getTicketStatus() == TicketStatus.Confirmed) {
							Store store = DataProvider.get().getStore();
							// Confirmed tickets go to the kitchen only when auto-send is on and
							// the send-before time is 0.
							if (store.isAutoSendOrdersToKitchen() && store.getSendOrderBeforeTime() == 0) {
								SendToKitchenAction.doSendNewItemsToKitchen(ticket, false);
							}
						}
						else if (ticket.getTicketStatus() == TicketStatus.Preparing) {
							// For Preparing tickets, new items are always sent, whatever the store
							// settings.
							SendToKitchenAction.doSendNewItemsToKitchen(ticket, false);
						}
						else if (ticket.getTicketStatus() == TicketStatus.Ready) {
							doBumpTicketFromKitchen(ticket);
						}
						else if (ticket.getTicketStatus() == TicketStatus.Pending) {
							Store store = DataProvider.get().getStore();
							// Pending tickets are confirmed and saved only when automatic
							// confirmation is on, and the same kitchen rule used for confirmed
							// tickets then applies to them.
							if (store != null && store.isAutomaticConfirmOrder()) {
								ticket.setTicketStatus(TicketStatus.Confirmed);
								ticket.setShouldUpdateStock(true);
								ticket.setShowNewOrderNotification(true);
								TicketDAO.getInstance().saveOrUpdate(ticket);
								if (store.isAutoSendOrdersToKitchen() && store.getSendOrderBeforeTime() == 0) {
									SendToKitchenAction.doSendNewItemsToKitchen(ticket, false);
								}
							}
						}
						ActionHistoryDAO.saveHistory(ticket, "Mqtt ticket save", "Ticket found via mqtt. Id: " + ticket.getId());
					}
				}

				// Listeners are notified even when no ticket was saved, in which case they get an
				// empty list.
				fireTicketReceived(ticketsToFetch);
				break;

			default:
				break;
		}

	}

	private synchronized void doBumpTicketFromKitchen(Ticket ticket) throws Exception {
		List<KitchenTicket> kitchenTickets = KitchenTicketDAO.getInstance().findByParentId(ticket.getId());
		if (kitchenTickets != null) {
			for (KitchenTicket kitchenTicket : kitchenTickets) {
				// A notification is published after each kitchen ticket, so n kitchen tickets
				// produce n updates.
				KitchenTicketUtill.bumpOrUnbumpKitchenTicket(kitchenTicket);
				sendUpdateNotificationToKitchen();
			}
		}
	}

	private static void sendUpdateNotificationToKitchen() {
		try {
			JSONObject json = new JSONObject();
			json.put("terminalKey", TerminalUtil.getSystemUID());
			// Command 3 on the kitchen-display topic; receivers route that topic to
			// refreshKDSRequestReceived.
			json.put("command", "3");
			json.put("isKds", false);

			OroMqttClient.getInstance().publishData("MQTT-COMMAND-KIT-DIS-UPDATE", json.toString());
		} catch (Exception e) {
			PosLog.error(OroMqttMessageReceiver.class, e);
		}
	}

	private boolean isValidMqttSender(JSONObject json) {
		String source = OrgJsonUtil.getString(json, "source");

		if (StringUtils.isBlank(source))
			return false;

		// EnumUtils returns null for names that match no constant, so only ONLINE_ORDER sources
		// pass.
		MqttSender mqttSender = EnumUtils.getEnum(MqttSender.class, source);
		if (mqttSender == MqttSender.ONLINE_ORDER) {
			return true;
		}

		return false;
	}

	private boolean isPosLogFileRequest(JSONObject json) {
		return json.getString("request").equals("Log File Request");
	}

	private boolean isValidMessage(JSONObject json) {

		String deviceId = json.optString("deviceId", null);
		// Drops messages echoed back from this device's own MQTT id.
		if (deviceId != null && deviceId.equals(Application.getInstance().getMqttDeviceId())) {
			return false;
		}

		if (!json.has("request")) {
			debug("Empty request");
			return false;
		}

		Terminal terminal = Application.getInstance().getTerminal();
		if (terminal == null)
			return false;

		boolean isMasterTerminal = terminal.isMasterTerminal();
		if (!isMasterTerminal) {
			// A non-master terminal is only logged here; the final return rejects it after the
			// outlet check.
			debug("Notification skipped. This is not master terminal.");
		}

		String outletId = Application.getInstance().getCurrentTerminalOutletId();
		if (StringUtils.isEmpty(outletId)) {
			debug("Notification skipped. No outlet is defined for this terminal.");
			return false;
		}

		if (isMasterTerminal) {
			// On the master, a positive blockTerminalId equal to this terminal's id causes the
			// message to be skipped.
			Integer blockTerminalId = json.has("blockTerminalId") ? json.getInt("blockTerminalId") : null;

			if (blockTerminalId != null && blockTerminalId > 0) {
				if (blockTerminalId.equals(terminal.getId())) {
					return false;
				}
			}
		}

		return isMasterTerminal;
	}

	private void debug(String msg) {
		PosLog.debug(OroMqttClient.class, msg);
	}

	public synchronized void addDataListener(OroMqttDataListener l) {
		dataListeners.add(l);
	}

	public synchronized void removeDataListener(OroMqttDataListener l) {
		dataListeners.remove(l);
	}

	private synchronized void fireTicketReceived(List<Ticket> tickets) {
		for (OroMqttDataListener l : dataListeners) {
			l.ticketReceived(tickets);
		}
	}

}
