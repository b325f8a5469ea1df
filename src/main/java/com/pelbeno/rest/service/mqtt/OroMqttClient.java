/*
 * Maintains one lazily created MQTT connection for the terminal and publishes and subscribes on
 * topics prefixed with the store UUID and, for most topics, the current outlet id. initMqttClient
 * must run first: it connects with automatic reconnect, and each successful connect or reconnect
 * calls connectComplete. connectComplete subscribes this object as the listener to the public,
 * command, auto-update, cache, store-closed and kitchen-display topics. Incoming messages then
 * reach the inherited messageArrived handler. The publish and notify methods send uncompressed
 * text unless asked otherwise, and they log failures rather than throw.
 */
package com.pelbeno.rest.service.mqtt;

import com.telvelix.Messages;
import com.telvelix.PosException;
import com.telvelix.PosLog;
import com.telvelix.model.Store;
import com.telvelix.model.Terminal;
import com.telvelix.model.util.DataProvider;
import com.telvelix.util.POSUtil;
import com.pelbeno.common.util.TerminalUtil;

import java.util.UUID;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

public class OroMqttClient extends OroMqttMessageReceiver implements MqttCallbackExtended {
	
	/**
	 * The broker URL comes from the mqtt.server.url system property and falls back to the built-in
	 * default.
	 */
	private static final String MQTT_SERVER_URL = System.getProperty("mqtt.server.url", "tcp://broker.example:1883");

	private MqttClient mqttClient;
	/**
	 * QoS 0 is MQTT at-most-once delivery; it is used for publishing and for the public and
	 * store-level command subscriptions.
	 */
	private int qos = 0;

	private static OroMqttClient instance;
	private String deviceId;

	private OroMqttClient() {
	}

	public static OroMqttClient getInstance() {
		if (instance == null) {
			// Created on the first call; the constructor is private, so every caller shares this
			// one client.
			instance = new OroMqttClient();
		}
		return instance;
	}

	public MqttClient getMqttClient() {
		return getInstance().mqttClient;
	}

	public boolean isConnectedToServer() {
		if (mqttClient == null)
			return false;

		if (mqttClient.isConnected()) {
			return true;
		}
		return false;
	}

	public void initMqttClient(String deviceId) throws Exception {
		this.deviceId = deviceId;

		// The device id doubles as the MQTT client id, and in-memory persistence keeps no
		// in-flight state across restarts.
		mqttClient = new MqttClient(MQTT_SERVER_URL, this.deviceId, new MemoryPersistence());
		MqttConnectOptions connOpts = new MqttConnectOptions();
		// With a clean session the broker drops subscriptions on disconnect, which is why
		// connectComplete subscribes again after every reconnect.
		connOpts.setCleanSession(true);
		connOpts.setConnectionTimeout(2); // seconds
		connOpts.setAutomaticReconnect(true);
		// The callback is registered before connect so that the first connectComplete is not
		// missed.
		mqttClient.setCallback(this);
		mqttClient.connect(connOpts);
	}

	public void disconnect() {
		try {
			mqttClient.disconnect();
		} catch (Exception x) {
			// ignore
		}
	}

	private void subscribeToPublicTopic() throws Exception {
		subscribe(getStoreUuidAndOutletId() + "public", qos);
	}

	private void subscribeToCommandTopic() throws Exception {
		subscribe(getStoreUuid() + "MQTT-COMMAND", qos);
	}

	/**
	 * Subscribes to the given topic suffix under the current store and outlet.
	 * 
	 * @param topicSuffix
	 * @param qos
	 * @throws Exception
	 */
	private void subscribeToStore(String topicSuffix, int qos) throws Exception {
		subscribe(getStoreUuidAndOutletId() + topicSuffix, qos);
	}

	private void subscribe(String topic, int qos) throws Exception {
		// Before initMqttClient this is a silent no-op, but an initialized client that is offline
		// raises a PosException.
		if (mqttClient == null)
			return;

		if (!mqttClient.isConnected()) {
			throw new PosException(Messages.getString("OroMqttClient.4")); //$NON-NLS-1$
		}

		// Passing this registers the inherited messageArrived as the listener for this topic.
		mqttClient.subscribe(topic, qos, this);

		PosLog.debug(getClass(), "subscribed to topic: " + topic);
	}

	protected void showMqttNotification(String msg) {
		PosLog.info(getClass(), msg);
	}

	public void publishOnThread(String topic, final String message) {
		publishData(topic, message);
	}

	public void publishData(String topic, String message) {
		publishData(topic, message, false);
	}

	public void publishData(String topic, String message, boolean compress) {
		try {
			if (mqttClient == null)
				return;

			if (!isConnectedToServer())
				return;

			PosLog.debug(getClass(), "publishing to topic: " + getStoreUuidAndOutletId() + topic);

			// For example, store UUID S, outlet O and topic MQTT-COMMAND-REFRESH-CACHE give
			// S/O/MQTT-COMMAND-REFRESH-CACHE; messages are published without the retained flag.
			mqttClient.publish(getStoreUuidAndOutletId() + topic, compress ? POSUtil.compress(message) : message.getBytes(), qos, false);

		} catch (Exception e) {
			PosLog.error(getClass(), "Notification service error. " + e.getMessage());
		}
	}

	public String getDeviceId() {
		return deviceId;
	}

	private String getStoreUuid() {
		Store store = DataProvider.get().getStore();
		if (store != null) {
			return store.getUuid() + "/";
		}
		else {
			// Without a store, the prefix is a new random UUID on every call, so each publish or
			// subscribe gets a different prefix.
			return UUID.randomUUID().toString() + "/";
		}
	}

	private String getStoreUuidAndOutletId() {
		Store store = DataProvider.get().getStore();
		if (store != null) {
			return store.getUuid() + "/" + DataProvider.get().getCurrentOutletId() + "/";
		}
		else {
			return UUID.randomUUID().toString() + "/";
		}
	}

	@Override
	public void connectionLost(Throwable cause) {

	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {

	}

	@Override
	public void connectComplete(boolean reconnect, String serverURI) {
		// Subscriptions run in order, so the first failure skips all the remaining ones and is
		// only logged.
		try {
			subscribeToPublicTopic();

			subscribeToCommandTopic();

			subscribeToStore("auto-update-service", 0);

			subscribeToStore("MQTT-COMMAND", 0);

			subscribeToStore("MQTT-COMMAND-REFRESH-CACHE", 0);

			subscribeToStore("MQTT-COMMAND-STORE-CLOSED", 0);

			subscribeToStore("MQTT-COMMAND-KIT-DIS-UPDATE", 0);

		} catch (Exception e) {
			PosLog.error(getClass(), "Mqtt connection failed", e);
		}
	}

	public void notifyDataUpdated(Class<?> dataClass) {
		if (dataClass == null)
			return;

		// Only data classes that DataProvider caches trigger a refresh broadcast, and the payload
		// carries this terminal's key.
		if (DataProvider.get().isCaching(dataClass)) {
			try {
				JSONObject json = new JSONObject();
				json.put("terminalKey", TerminalUtil.getSystemUID());
				getInstance().publishData("MQTT-COMMAND-REFRESH-CACHE", json.toString());
			} catch (Exception e) {
				PosLog.error(getClass(), e);
			}
		}
	}

	public void notifyStoreClosed() {
		try {
			JSONObject json = new JSONObject();

			// If there is no current terminal, the exception that follows is caught and logged,
			// and nothing is published.
			Terminal terminal = DataProvider.get().getCurrentTerminal();
			json.put("terminalKey", TerminalUtil.getSystemUID());
			json.put("terminalName", terminal.getName());

			getInstance().publishData("MQTT-COMMAND-STORE-CLOSED", json.toString());
		} catch (Exception e) {
			PosLog.error(getClass(), e);
		}
	}

}
