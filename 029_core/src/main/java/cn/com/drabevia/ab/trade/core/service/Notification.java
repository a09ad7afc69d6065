package cn.com.drabevia.ab.trade.core.service;

import java.util.Map;

/**
 * A notification that INotificationService delivers to the trades registered for its type, with
 * its properties.
 */
public class Notification {

	private final String type;

	private final Map properties;

	public Notification(String type, Map properties) {
		this.type = type;
		this.properties = properties;
	}

	public String getType() {
		return type;
	}

	public Map getProperties() {
		return properties;
	}
}
