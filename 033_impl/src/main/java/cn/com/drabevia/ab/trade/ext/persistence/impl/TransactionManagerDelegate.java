/*
 * Applies nested-transaction rules to a Session. start raises the depth but opens a Transaction
 * only when none is started or committed. commit clears the current level's flag, and the
 * connection commits only at depth one. end at depth one rolls back if needed, then closes and
 * drops the transaction; deeper ends just pop a level. A USER_PROVIDED state makes start, commit
 * and end throw. Every failure reaches callers as SQLException.
 */
package cn.com.drabevia.ab.trade.ext.persistence.impl;

import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TransactionManagerDelegate {
	private static final Log logger = LogFactory.getLog(TransactionManagerDelegate.class);
	private DataSource dataSource;

	public TransactionManagerDelegate(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * Needs an open transaction; with none, getTransaction returns null and this throws
	 * NullPointerException.
	 */
	public void addCommitRunnable(Session session, Runnable r) {
		Transaction t = session.getTransaction();
		t.addCommitRunnable(r);
	}

	public void addRollBackRunnable(Session session, Runnable r) {
		Transaction t = session.getTransaction();
		t.addRollBackRunnable(r);
	}

	public void commit(Session session) throws SQLException {
		try {
			Transaction trans = session.getTransaction();
			TransactionState state = session.getTransactionState();

			if (state == TransactionState.STATE_USER_PROVIDED) {
				throw new SQLException("与用户提供事务冲突");
			}

			// Inner levels never commit the connection, e.g. start, start, commit at depth 2 only
			// clears that level's flag; only a commit at depth 1 calls trans.commit.
			if (state == TransactionState.STATE_STARTED || state == TransactionState.STATE_COMMITTED) {
				if (session.isCommitRequired()) {
					session.setCommitRequired(false);
					if (session.isInTransactionDepthOne()) {
						trans.commit();
					}
				}

				// State becomes COMMITTED only from the outermost commit; inner commits leave it
				// STARTED.
				if (session.isInTransactionDepthOne()) {
					session.setTransactionState(TransactionState.STATE_COMMITTED);
				}
			} else {
				throw new SQLException("事务尚未开始");
			}
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);

			if (t instanceof SQLException) {
				throw (SQLException) t;
			} else {
				SQLException e = new SQLException(t.getMessage());
				e.initCause(t);
				throw e;
			}
		}
	}

	public void end(Session session) throws SQLException {
		try {
			Transaction trans = session.getTransaction();
			TransactionState state = session.getTransactionState();

			if (state == TransactionState.STATE_USER_PROVIDED) {
				throw new SQLException("与用户提供事务冲突");
			}

			if (trans == null) {
				return;
			}

			// A nested end only pops its level; the outermost end decides between rollback and
			// keeping the commit.
			if (session.isInTransactionDepthOne()) {
				try {
					// Roll back if not committed or a commit was lost
					if ((state != TransactionState.STATE_COMMITTED) || session.isCommitLost()) {
						trans.rollback();
					}
				} finally {
					// Runs even if rollback throws, so the connection is always closed;
					// setTransaction(null) also resets depth to 0.
					trans.close();
					session.setTransaction(null);
					session.setTransactionState(TransactionState.STATE_ENDED);
				}
			} else {
				session.decreaseTransactionDepth();
			}
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);

			if (t instanceof SQLException) {
				throw (SQLException) t;
			} else {
				SQLException e = new SQLException(t.getMessage());
				e.initCause(t);
				throw e;
			}
		}
	}

	/**
	 * @return the dataSource
	 */
	public DataSource getDataSource() {
		return this.dataSource;
	}

	private Transaction newTransaction(int transactionIsolation) throws SQLException {

		return new Transaction(dataSource, transactionIsolation);
	}

	public void start(Session session) throws SQLException {
		start(session, Transaction.DEFAULT_ISOLATION);
	}

	public void start(Session session, int transactionIsolation) throws SQLException {
		try {
			TransactionState state = session.getTransactionState();

			if (state == TransactionState.STATE_USER_PROVIDED) {
				throw new SQLException("与用户提供事务冲突");
			}

			// Depth and flag are pushed before the reuse check, so every start, nested or not,
			// needs a matching end.
			session.increaseTransactionDepth();
			session.setCommitRequired(false);

			// An already started or committed but not ended transaction is reused, so nested
			// starts share one connection.
			if (state == TransactionState.STATE_STARTED || state == TransactionState.STATE_COMMITTED) {
				return;
			}

			// Isolation only applies here; nested starts that reuse the transaction ignore their
			// argument.
			Transaction trans = newTransaction(transactionIsolation);

			session.setTransaction(trans);

			session.setTransactionState(TransactionState.STATE_STARTED);
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);

			if (t instanceof SQLException) {
				throw (SQLException) t;
			} else {
				SQLException e = new SQLException(t.getMessage());
				e.initCause(t);
				throw e;
			}
		}
	}

}
