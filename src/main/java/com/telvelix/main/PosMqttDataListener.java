/*
 * Reacts to MQTT notices by showing footer messages, reinitializing DataProvider or running the
 * cloud sync. Notices carry a JSON payload, and its "terminalKey" lets the listener skip those
 * sent by this same terminal.
 */
package com.telvelix.main;

import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;

import com.pelbeno.common.util.TerminalUtil;
import com.pelbeno.rest.service.mqtt.OroMqttDataListener;
import com.telvelix.Messages;
import com.telvelix.extension.cronjob.CloudAutoSyncJob;
import com.telvelix.model.Ticket;
import com.telvelix.model.util.DataProvider;

/** The program's answer to MQTT notices; its own notices (same "terminalKey") are ignored. */
public class PosMqttDataListener implements OroMqttDataListener {

	@Override
	public void ticketReceived(List<Ticket> tickets) {
		// An empty delivery shows nothing; otherwise the footer shows the text followed by the
		// count, e.g. 3 tickets append " 3".
		if (!tickets.isEmpty()) {
			showFooterMessage(Messages.getString("PosMqttDataListener.0") + " " + tickets.size()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public void cacheRefreshRequestReceived(String topic, MqttMessage message) {
		if (!isOwn(message)) {
			DataProvider.get().initialize();
		}
	}

	@Override
	public void storeCloseRequestReceived(String topic, MqttMessage message) {
		if (!isOwn(message)) {
			showFooterMessage(Messages.getString("PosMqttDataListener.1") + " " + toJson(message).optString("terminalName")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	@Override
	public void cloudDataUpdateRequestReceived() {
		// Runs without the own-notice check; the sync runs on the calling thread and blocks while
		// another sync holds the lock.
		CloudAutoSyncJob.runSync();
	}

	private boolean isOwn(MqttMessage message) {
		return TerminalUtil.getSystemUID().equals(toJson(message).optString("terminalKey")); //$NON-NLS-1$
	}

	private JSONObject toJson(MqttMessage message) {
		// Decoded with the platform default charset; a payload that isn't a JSON object makes the
		// constructor throw.
		return new JSONObject(new String(message.getPayload()));
	}

	private void showFooterMessage(String message) {
		PosWindow window = Application.getPosWindow();
		// No window exists when headless, so the message is dropped.
		if (window != null) {
			window.updateStatusBarFooterMessage(message);
		}
	}
}
