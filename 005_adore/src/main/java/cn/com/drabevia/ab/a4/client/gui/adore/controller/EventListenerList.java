package cn.com.drabevia.ab.a4.client.gui.adore.controller;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Listeners kept by type, in the order they were added.
 */
public class EventListenerList {

	private final List<Class<?>> types = new ArrayList<Class<?>>();

	private final List<Object> listeners = new ArrayList<Object>();

	public synchronized void addListener(Class<?> type, Object listener) {
		types.add(type);
		listeners.add(listener);
	}

	public synchronized void removeListener(Class<?> type, Object listener) {
		for (int i = 0; i < listeners.size(); i++) {
			if (types.get(i) == type && listeners.get(i) == listener) {
				types.remove(i);
				listeners.remove(i);
				return;
			}
		}
	}

	/**
	 * The listeners of a type, as a snapshot.
	 */
	public synchronized Iterator<Object> getListeners(Class<?> type) {
		List<Object> result = new ArrayList<Object>();
		for (int i = 0; i < listeners.size(); i++) {
			if (types.get(i) == type) {
				result.add(listeners.get(i));
			}
		}
		return result.iterator();
	}
}
