/*
 * Closed set of two sender values that tag MQTT data messages.
 */
package com.pelbeno.rest.service.mqtt;

/** Who sent an MQTT data message. */
public enum MqttSender {
	ONLINE_ORDER, POS
}
