/*
 * Gives a caller one pooled Session for its lifetime and forwards every operation to
 * PersistenceDelegate together with that session. As a result, all calls through one executor
 * share the same transaction depth, commit flags and batch. The constructor takes the session from
 * the pool and sets the Persistence as its transaction manager; close returns it. Create, use and
 * then close is the required order. Transaction calls should pair each startTransaction with an
 * endTransaction.
 */
package cn.com.drabevia.ab.trade.ext.persistence.impl;

import cn.com.drabevia.ab.trade.ext.persistence.IRecordHandler;
import cn.com.drabevia.ab.trade.ext.persistence.Record;
import cn.com.drabevia.ab.trade.ext.persistence.Where;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public class SessionExecutor implements ISessionExecutor {

	private boolean closed;
	private PersistenceDelegate delegate;
	private Session session;

	public SessionExecutor(Persistence persistence) {
		delegate = persistence.getDelegate();
		// Every executor removes one session from the pool; only close returns it, so an executor
		// that is never closed keeps its session.
		session = delegate.popSession();
		// The owning Persistence becomes the session's transaction manager, replacing whatever a
		// previous user of the pooled session set.
		session.setTransactionManager(persistence);
		closed = false;
	}

	public void addCommitRunnable(Runnable r) {
		delegate.addCommitRunnable(session, r);
	}

	public void addRollBackRunnable(Runnable r) {
		delegate.addRollBackRunnable(session, r);
	}

	public void batchBegin() throws SQLException {
		delegate.batchBegin(session);
	}

	public int batchExecute() throws SQLException {
		return delegate.batchExecute(session);
	}

	@Override
	public void close() {
		// Calls after close still forward to the session that was already pushed back to the pool;
		// closed is only reported by isClosed. A second close does nothing.
		if (closed) {
			return;
		}
		closed = true;
		delegate.pushSession(session);
	}

	@Override
	public void commitTransaction() throws SQLException {
		delegate.commitTransaction(session);
	}

	@Override
	public int delete(Where where) throws SQLException {
		return delegate.delete(session, where);
	}

	@Override
	public void endTransaction() throws SQLException {
		delegate.endTansaction(session);
	}

	@Override
	public Connection getCurrentConnection() throws SQLException {
		// Stays null when the session has no open transaction, so callers outside a transaction
		// get null rather than a fresh connection.
		Connection conn = null;
		Transaction trans = delegate.getTransaction(session);
		if (trans != null) {
			conn = trans.getConnection();
		}
		return conn;
	}

	@Override
	public DataSource getDataSource() {
		return delegate.getDataSource();
	}

	@Override
	public int insert(Record record) throws SQLException {
		return delegate.insert(session, record);
	}

	@Override
	public boolean isClosed() {
		return closed;
	}

	@Override
	public int query(Record template, Where where, int skip, int max, IRecordHandler recordHandler) throws SQLException {
		return delegate.query(session, template, where, skip, max, recordHandler);
	}

	/**
	 * With no trailing arguments, Java passes an empty array, so a statement without placeholders
	 * binds nothing.
	 */
	public int sql(String sql, IRecordHandler recordHandler, Object... sqlParams) throws SQLException {
		return delegate.sql(session, sql, recordHandler, sqlParams);
	}

	@Override
	public void startTransaction() throws SQLException {
		delegate.startTransaction(session);
	}

	@Override
	public void startTransaction(int transactionIsolation) throws SQLException {
		delegate.startTransaction(session, transactionIsolation);
	}

	@Override
	public int update(Record template, Where where) throws SQLException {
		return delegate.update(session, template, where);
	}

}
