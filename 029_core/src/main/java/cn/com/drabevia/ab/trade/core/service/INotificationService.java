/*
 * Registers trades under a name and category, tells whether a category has registrations,
 * unregisters them, and sends notifications within a chosen scope.
 */
package cn.com.drabevia.ab.trade.core.service;

import cn.com.drabevia.ab.trade.core.Trade;

public interface INotificationService {
	public abstract void register(String name, Trade trade,
			String category);

	public abstract boolean hasRegistry(String category);

	public abstract void unregister(String name, Trade trade);

	public abstract void notify(Trade trade, Notification notification,
			NotificationScope scope);

}
