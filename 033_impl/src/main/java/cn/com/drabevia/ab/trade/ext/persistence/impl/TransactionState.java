/*
 * Lifecycle states that TransactionManagerDelegate checks on a Session's transaction.
 */
package cn.com.drabevia.ab.trade.ext.persistence.impl;

public enum TransactionState {
	STATE_STARTED, STATE_USER_PROVIDED, STATE_COMMITTED, STATE_ENDED
}
