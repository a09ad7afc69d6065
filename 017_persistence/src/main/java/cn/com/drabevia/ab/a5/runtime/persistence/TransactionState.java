/*
 * States the transaction delegate records on a session: started, user-provided, committed or
 * ended.
 */
package cn.com.drabevia.ab.a5.runtime.persistence;

public enum TransactionState {
	/**
	 * 事务开始状态
	 */
	STATE_STARTED,
	/**
	 * 事务由用户接管状态
	 */
	STATE_USER_PROVIDED,
	/**
	 * 事务提交状态
	 */
	STATE_COMMITTED,
	/**
	 * 事务结束状态
	 */
	STATE_ENDED,
}
