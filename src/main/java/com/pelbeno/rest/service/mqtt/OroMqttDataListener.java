/*
 * Receives the events that OroMqttMessageReceiver dispatches by topic and command. Every method is
 * a no-op default, so an implementation overrides only the events it needs and gets the raw topic
 * and message where the handler passes them.
 */
package com.pelbeno.rest.service.mqtt;

import com.telvelix.model.Ticket;

import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public interface OroMqttDataListener {
	default void ticketReceived(List<Ticket> tickets) {}

	default void cacheRefreshRequestReceived(String topic, MqttMessage message) {}

	default void storeCloseRequestReceived(String topic, MqttMessage message) {}

	default void autoUpdateRequestReceived(String topic, MqttMessage message) {}

	default void refreshTablesRequestReceived(String topic, MqttMessage message) {}

	default void refreshBookingRequestReceived(String topic, MqttMessage message) {}

	default void refreshKDSRequestReceived(String topic, MqttMessage message) {}
	
	default void mqttCommandReceived(String topic, MqttMessage message) {}

	/**
	 * Takes no arguments; the receiver calls it for command 4 after checking the outlet named in
	 * the topic.
	 */
	default void cloudDataUpdateRequestReceived() {}
	
	default void refreshDispatchView(String topic, MqttMessage message) {}
}
