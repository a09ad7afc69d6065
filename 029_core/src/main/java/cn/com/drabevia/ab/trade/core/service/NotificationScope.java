/*
 * Levels to which a notification can be scoped when passed to INotificationService.notify.
 */
package cn.com.drabevia.ab.trade.core.service;

public enum NotificationScope {
	SUBTRADE,
	TELLER,
	BRANCH,
	BRANCH_SERVER,
	SERVER,
	CLUSTER;
}
