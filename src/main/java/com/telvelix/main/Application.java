/*
 * Singleton that wires the program together. start opens the data layer, shows the POS window
 * unless headless, registers the MQTT listener, connects, then starts the cron jobs; stop undoes
 * these steps. The terminal's system UID serves as the MQTT device id, and refreshStore reconnects
 * MQTT when the store changes.
 */
package com.telvelix.main;

import java.awt.GraphicsEnvironment;
import java.util.Objects;

import com.pelbeno.common.util.TerminalUtil;
import com.pelbeno.rest.service.mqtt.OroMqttClient;
import com.telvelix.PosLog;
import com.telvelix.bo.ui.BackOfficeWindow;
import com.telvelix.extension.cronjob.OroCronJobManager;
import com.telvelix.model.Terminal;
import com.telvelix.model.dao.GenericDAO;
import com.telvelix.model.util.DataProvider;

import jiconfont.icons.GoogleMaterialDesignIcons;
import jiconfont.swing.IconFontSwing;

public class Application {
	private static Application instance;
	/**
	 * Stays null on a headless machine, so callers of getPosWindow must check for null.
	 */
	private PosWindow posWindow;
	private PosMqttDataListener mqttDataListener;
	private boolean cloudConnected;

	public static synchronized Application getInstance() {
		if (instance == null) {
			instance = new Application();
		}
		return instance;
	}

	public static PosWindow getPosWindow() {
		return getInstance().posWindow;
	}

	/** Opens the database, shows the POS window, connects MQTT and schedules the stored cron jobs. */
	public void start() throws Exception {
		IconFontSwing.register(GoogleMaterialDesignIcons.getIconFont());
		// The data layer comes first because the window's title reads the store from DataProvider.
		GenericDAO.initialize();
		DataProvider.get().initialize();
		if (!GraphicsEnvironment.isHeadless()) {
			posWindow = new PosWindow();
			posWindow.setVisible(true);
		}
		// Registered before connecting, so the listener is in place once messages can arrive.
		mqttDataListener = new PosMqttDataListener();
		OroMqttClient.getInstance().addDataListener(mqttDataListener);
		connectMqtt();
		OroCronJobManager.getInstance().start();
	}

	/** Connects MQTT under this terminal's device id, which subscribes to the current store's topics; a failure is logged. */
	private void connectMqtt() {
		try {
			OroMqttClient.getInstance().initMqttClient(getMqttDeviceId());
		} catch (Exception e) {
			// Failure is only logged, so the program runs on without MQTT.
			PosLog.error(getClass(), e);
		}
	}

	void stop() throws Exception {
		OroCronJobManager.getInstance().stop();
		OroMqttClient.getInstance().removeDataListener(mqttDataListener);
		OroMqttClient.getInstance().disconnect();
		if (posWindow != null) {
			posWindow.dispose();
			// The back-office window is disposed only when a POS window exists.
			BackOfficeWindow.getInstance().dispose();
		}
	}

	public Terminal getTerminal() {
		return DataProvider.get().getCurrentTerminal();
	}

	public String getCurrentTerminalOutletId() {
		return DataProvider.get().getCurrentOutletId();
	}

	public String getMqttDeviceId() {
		// PosMqttDataListener also compares this value with a notice's "terminalKey" to skip this
		// terminal's own notices.
		return TerminalUtil.getSystemUID();
	}

	public boolean isDevelopmentMode() {
		// True only when the system property development.mode is "true", ignoring case.
		return Boolean.getBoolean("development.mode"); //$NON-NLS-1$
	}

	/** Reloads the store; when its uuid changed, reconnects MQTT, which subscribes to the new store's topics. */
	public void refreshStore() {
		// Read before the refresh so that a change can be detected; Objects.equals treats two null
		// uuids as equal.
		String storeUuid = DataProvider.get().getStore().getUuid();
		DataProvider.get().refreshStore();
		if (OroMqttClient.getInstance().isConnectedToServer() && !Objects.equals(storeUuid, DataProvider.get().getStore().getUuid())) {
			OroMqttClient.getInstance().disconnect();
			connectMqtt();
		}
	}

	public void setCloudConnected(boolean cloudConnected) {
		this.cloudConnected = cloudConnected;
	}
}
