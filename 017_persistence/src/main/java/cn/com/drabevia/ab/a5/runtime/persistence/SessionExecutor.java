/*
 * Wraps one pooled Session and forwards each transaction, batch, query and update call to the
 * PersistenceDelegate, passing that session as the first argument. The constructor takes the
 * session from the delegate's pool and sets the Persistence object as the session's transaction
 * manager. close hands the session back. getCurrentConnection is the only method that adds logic:
 * it reads the connection from the delegate's current transaction for this session.
 */
package cn.com.drabevia.ab.a5.runtime.persistence;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

public class SessionExecutor implements ITransactionManager {
	/*
	 * closed flag
	 */
	private boolean closed;
	private PersistenceDelegate delegate;
	private Session session;

	public SessionExecutor(Persistence persistence) {
		delegate = persistence.getDelegate();
		// The session is taken from the delegate's pool here and handed back in close, so each
		// executor must be closed; a second close does nothing.
		session = delegate.popSession();
		// The manager stored on the session is the Persistence, not this executor, so code that
		// reads session.getTransactionManager() reaches the Persistence.
		session.setTransactionManager(persistence);
		closed = false;
	}

	public Session getSession() {
		return session;
	}

	@Override
	public void addCommitRunnable(Runnable r) {
		delegate.addCommitRunnable(session, r);
	}

	@Override
	public void addRollBackRunnable(Runnable r) {
		delegate.addRollBackRunnable(session, r);
	}

	public void batchBegin() throws SQLException {
		delegate.batchBegin(session);
	}

	public int batchExecute() throws SQLException {
		return delegate.batchExecute(session);
	}

	/**
	 * close session
	 */
	public void close() {
		if (closed) {
			return;
		}
		// closed is read only here and in isClosed; the other methods keep forwarding the same
		// session object.
		closed = true;
		delegate.pushSession(session);
	}

	/**
	 * commit transaction
	 */
	@Override
	public void commitTransaction() throws SQLException {
		delegate.commitTransaction(session);
	}

	/**
	 * delete
	 */
	public int delete(Where where) throws SQLException {
		return delegate.delete(session, where);
	}

	@Override
	public void endTransaction() throws SQLException {
		delegate.endTansaction(session);
	}

	@Override
	public Connection getCurrentConnection() throws SQLException {
		// This stays null when the delegate reports no transaction for this session.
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

	/**
	 * insert
	 */
	public int insert(Record record) throws SQLException {
		return delegate.insert(session, record);
	}

	public boolean isClosed() {
		return closed;
	}

	/**
	 * query
	 */
	public int query(Record template, Where where, int skip, int max, IRecordHandler recordHandler) throws SQLException {
		return delegate.query(session, template, where, skip, max, recordHandler);
	}

	/**
	 * sql
	 */
	public int sql(String sql, IRecordHandler recordHandler, Object... params) throws SQLException {
		return delegate.sql(session, sql, recordHandler, params);
	}

	public void addBatch(List<String> sqlList, IRecordHandler recordHandler, List<Object[]> params) throws SQLException {
		delegate.addBatch(session, sqlList, recordHandler, params);
	}

	public int addAndExecute(List<String> sqlList, IRecordHandler recordHandler, List<Object[]> params) throws SQLException {
		return delegate.addAndExecute(session, sqlList, recordHandler, params);
	}

	/**
	 * start transaction
	 */
	@Override
	public void startTransaction() throws SQLException {
		delegate.startTransaction(session);
	}

	/**
	 * start transaction
	 */
	@Override
	public void startTransaction(int transactionIsolation) throws SQLException {
		delegate.startTransaction(session, transactionIsolation);
	}

	public int update(Record template, Where where) throws SQLException {
		return delegate.update(session, template, where);
	}
}
