/*
 * A single process-wide instance keeps a list of listeners for each event type. It calls each
 * listener with the trade's invokeId when a trade is about to close or has closed.
 */
package cn.com.drabevia.ab.trade.local;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TradeLifeCycleEventSupport {
	public static enum EventType {
		/** 客户端关闭交易之后触发 */
		POST_CLOSE,
		/** 客户端关闭交易之前触发 */
		PRE_CLOSE
	}

	public static interface Listener {
		public void notify(EventType eventType, String tradeInvokeId);
	}

	private static TradeLifeCycleEventSupport instance = new TradeLifeCycleEventSupport();

	public static TradeLifeCycleEventSupport getInstance() {
		return instance;
	}

	private Map<EventType, List<Listener>> listeners = new ConcurrentHashMap<EventType, List<Listener>>();

	private TradeLifeCycleEventSupport() {
	}

	/**
	 * 添加事件侦听器
	 * 
	 * @param type
	 * @param listener
	 */
	public void addListener(EventType type, Listener listener) {
		List<Listener> list = listeners.get(type);
		if (list == null) {
			// Copy-on-write lists let the notify loops iterate over a snapshot, so a listener can
			// add or remove listeners during notification without a
			// ConcurrentModificationException.
			list = new CopyOnWriteArrayList<Listener>();
			listeners.put(type, list);
		}
		list.add(listener);
	}

	public void notifyPostClose(String invokeId) {
		List<Listener> list = listeners.get(EventType.POST_CLOSE);
		if (list == null) {
			return;
		}
		// Listeners run in registration order on the caller's thread. An exception from one
		// listener stops the rest from being called.
		for (Listener l : list) {
			l.notify(EventType.POST_CLOSE, invokeId);
		}
	}

	public void notifyPreClose(String invokeId) {
		List<Listener> list = listeners.get(EventType.PRE_CLOSE);
		if (list == null) {
			return;
		}
		for (Listener l : list) {
			l.notify(EventType.PRE_CLOSE, invokeId);
		}
	}

	/**
	 * 移除事件侦听器
	 * 
	 * @param type
	 * @param listener
	 */
	public void removeListener(EventType type, Listener listener) {
		List<Listener> list = listeners.get(type);
		if (list == null) {
			return;
		}
		list.remove(listener);
		// Dropping the empty list returns the type to the no-listener state, and the next
		// addListener creates a fresh list.
		if (list.isEmpty()) {
			listeners.remove(type);
		}
	}
}
