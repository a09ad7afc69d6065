/*
 * Drives a session's transaction lifecycle over the delegate's DataSource, with the Session
 * holding the transaction, its state, a nesting depth and a commit-required flag. start either
 * opens a new Transaction or joins the one already held, and raises the depth. commit and end
 * touch the real Transaction only at depth one; deeper calls adjust flags or depth. Calls are
 * paired as start, optional commit, then end. Each of the three rejects a session in
 * STATE_USER_PROVIDED, and each logs any failure and rethrows it as SQLException, wrapping other
 * throwables as the cause.
 */
package cn.com.drabevia.ab.a5.runtime.persistence;

import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 事务代理类<br>
 */
public class TransactionManagerDelegate {

	private static final Log logger = LogFactory.getLog(TransactionManagerDelegate.class);

	private DataSource dataSource;

	public TransactionManagerDelegate(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * The session must already hold a transaction, since the returned Transaction is used without
	 * a null check.
	 */
	public void addCommitRunnable(Session session, Runnable runnable) {
		Transaction t = session.getTransaction();
		t.addCommitRunnable(runnable);
	}

	public void addRollBackRunnable(Session session, Runnable runnable) {
		Transaction t = session.getTransaction();
		t.addRollBackRunnable(runnable);
	}

	/**
	 * Commits only when the commit-required flag is set and the depth is one. At a deeper level a
	 * set flag is cleared but nothing is committed.
	 */
	public void commit(Session session) throws SQLException {
		try {
			Transaction trans = session.getTransaction();
			TransactionState state = session.getTransactionState();
			if (state == TransactionState.STATE_USER_PROVIDED) {
				throw new SQLException("与用户提供事务冲突");
			}
			if (!(state == TransactionState.STATE_STARTED || state == TransactionState.STATE_COMMITTED))// 注意：嵌套事务commit只有最外层的commit动作才生效
			{
				throw new SQLException("事务尚未开始");
			}
			if (session.isCommitRequired()) {
				session.setCommitRequired(false);
				if (session.isInTransactionDepthOne()) {
					trans.commit();
				}
			}
			// The state is marked committed at depth one even when the flag was false and nothing
			// was committed, so end then skips the rollback.
			if (session.isInTransactionDepthOne()) {
				session.setTransactionState(TransactionState.STATE_COMMITTED);
			}
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
			if (t instanceof SQLException) {
				throw (SQLException) t;
			}
			SQLException e = new SQLException(t.getMessage());
			e.initCause(t);
			throw e;
		}
	}

	/**
	 * At depth one this rolls back unless the state is committed and the commit was not lost, then
	 * closes and detaches the transaction. A deeper level only lowers the depth.
	 */
	public void end(Session session) throws SQLException {
		try {
			Transaction trans = session.getTransaction();
			TransactionState state = session.getTransactionState();
			if (state == TransactionState.STATE_USER_PROVIDED) {
				throw new SQLException("与用户提供事务冲突");
			}
			// With no transaction held, end does nothing, so a repeated end after the outermost
			// one is harmless.
			if (trans == null) {
				return;
			}
			if (session.isInTransactionDepthOne()) {
				try {
					if (state != TransactionState.STATE_COMMITTED || session.isCommitLost()) {
						trans.rollback();
					}
				} finally {
					// Closing and resetting in finally runs even if rollback throws, so the
					// session never keeps a half-ended transaction.
					trans.close();

					session.setTransaction(null);
					// STATE_ENDED makes the next start create a fresh Transaction instead of
					// joining this one.
					session.setTransactionState(TransactionState.STATE_ENDED);
				}
			} else {
				session.decreaseTransactionDepth();
			}
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
			if (t instanceof SQLException) {
				throw (SQLException) t;
			}
			SQLException e = new SQLException(t.getMessage());
			e.initCause(t);
			throw e;
		}
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	private Transaction newTransaction(int transactionIsolation) throws SQLException {
		return new Transaction(dataSource, transactionIsolation);
	}

	public void start(Session session) throws SQLException {
		// With no isolation given, the connection's own isolation is left unchanged.
		start(session, Transaction.NO_ISOLATION);
	}

	/**
	 * Every call raises the depth, even when it joins an existing transaction, so each start needs
	 * exactly one matching end.
	 */
	public void start(Session session, int transactionIsolation) throws SQLException {
		try {
			TransactionState state = session.getTransactionState();
			if (state == TransactionState.STATE_USER_PROVIDED) {
				throw new SQLException("与用户提供事务冲突");
			}
			session.increaseTransactionDepth();
			// The flag is cleared on every start, so commit acts only if something sets it again
			// after the latest start.
			session.setCommitRequired(false); // 默认不需要提交事务
			// Committed with a transaction still held means an outer level committed but has not
			// ended, so this start joins that transaction.
			if (state == TransactionState.STATE_STARTED
					|| (state == TransactionState.STATE_COMMITTED && session.getTransaction() != null)) {
				return;
			}
			Transaction trans = newTransaction(transactionIsolation);
			session.setTransaction(trans);
			session.setTransactionState(TransactionState.STATE_STARTED);
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
			if (t instanceof SQLException) {
				throw (SQLException) t;
			}
			SQLException e = new SQLException(t.getMessage());
			e.initCause(t);
			throw e;
		}
	}

}
