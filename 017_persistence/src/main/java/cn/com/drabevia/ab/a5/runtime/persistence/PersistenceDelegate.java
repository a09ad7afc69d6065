/*
 * Carries each CRUD, raw SQL and batch call from a Session to the SqlExecutor, and wraps the call
 * in a transaction when the session has none. Each operation checks session.getTransaction(). If
 * that is null, it starts a transaction through the session's transaction manager, commits after
 * success and ends it in a finally block, so a transaction the caller opened is left for the
 * caller to finish. Requests are taken from a per-thread list and returned to it, so each thread
 * reuses its own Request objects, and the session's request stack depth rises and falls with them.
 * While a session is in batch mode, sqlExecute queues requests instead of running them, until
 * batchExecute runs them.
 */
package cn.com.drabevia.ab.a5.runtime.persistence;

import cn.com.drabevia.ab.a5.runtime.persistence.Request.Type;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

public class PersistenceDelegate{
	public static final int DEFAULT_MAX_REQUESTS = 512;

	public static final int DEFAULT_MAX_SESSIONS = 128;
	/**
	 * Per-thread stack of idle Request objects. popRequest takes the last one and pushRequest
	 * appends, so reuse is last-in first-out and no two threads share a list.
	 */
	private ThreadLocal<List<Request>> requestPool;
	/**
	 * Per-thread slot for a Session handed in by pushSession. popSession reads it but does not
	 * clear it.
	 */
	private ThreadLocal<Session> sessionPool = new ThreadLocal<Session>();

	private SqlExecutor sqlExecutor;
	private TransactionManagerDelegate transactionManagerDelegate;

	public PersistenceDelegate(Persistence persistence, DataSource dataSource) {
		requestPool = new ThreadLocal<List<Request>>();
		sqlExecutor = new SqlExecutor(persistence);
		transactionManagerDelegate = new TransactionManagerDelegate(dataSource);
	}

	public void addCommitRunnable(Session session, Runnable r) {
		transactionManagerDelegate.addCommitRunnable(session, r);
	}

	public void addRollBackRunnable(Session session, Runnable r) {
		transactionManagerDelegate.addRollBackRunnable(session, r);
	}

	/**
	 * Commits only when this call opened the transaction itself. With autoStart false, a
	 * transaction the caller owns is left for the caller to commit.
	 */
	private void autoCommitTransaction(Session session, boolean autoStart) throws SQLException {
		if (autoStart) {
			session.getTransactionManager().commitTransaction();
		}
	}

	private void autoEndTransaction(Session session, boolean autoStart) throws SQLException {
		if (autoStart) {
			session.getTransactionManager().endTransaction();
		}
	}

	/**
	 * Returns the newly started transaction read back from the session, so callers must use the
	 * returned value rather than the null they passed in. With autoStart false, tx is passed
	 * through unchanged.
	 */
	private Transaction autoStartTransaction(Session session, boolean autoStart, Transaction tx) throws SQLException {
		if (autoStart) {
			session.getTransactionManager().startTransaction();
			return getTransaction(session);
		} else {
			return tx;
		}
	}

	/**
	 * Opens a transaction only if none exists, and records that in inBatchTransaction so
	 * batchExecute knows whether it must commit and end it. While inBatch is true, sqlExecute
	 * queues requests rather than running them.
	 */
	public void batchBegin(Session session) throws SQLException {
		Transaction tx = getTransaction(session);
		boolean autoStart = (tx == null);
		autoStartTransaction(session, autoStart, tx);
		session.setInBatch(true);
		session.setInBatchTransaction(autoStart);
	}

	/**
	 * 批量执行
	 */
	public int batchExecute(Session session) throws SQLException {
		// True only if batchBegin opened the transaction, so only then does this method commit and
		// end it.
		boolean autoStart = session.isInBatchTransaction();
		int result = 0;
		try {
			session.setCommitRequired(true);
			// Clearing inBatch before executing means later calls on this session run immediately
			// again, even if the batch execution throws.
			session.setInBatch(false);
			result = getSqlExecutor().batchExecute(session);
			autoCommitTransaction(session, autoStart);
		} finally {
			autoEndTransaction(session, autoStart);
		}
		return result;
	}

	public void commitTransaction(Session session) throws SQLException {
		transactionManagerDelegate.commit(session);
	}

	/**
	 * Has the same shape as insert, query, sql and update: borrow a Request, fill it, run it, and
	 * return it in a finally so the pool and the depth counter stay balanced on failure. Then it
	 * commits only a transaction it started itself, and the outer finally ends that transaction on
	 * both success and error.
	 */
	public int delete(Session session, Where where) throws SQLException {
		Transaction tx = getTransaction(session);
		boolean autoStart = (tx == null);
		int result;
		try {
			tx = autoStartTransaction(session, autoStart, tx);
			Request request = popRequest(session);
			try {
				session.setCommitRequired(true);
				request.setType(Type.DELETE);
				request.setWhere(where);
				// tx is non-null here, either because the caller already had one or because
				// autoStartTransaction returned the new one.
				request.setConnection(tx.getConnection());
				// In batch mode this yields 0, because the request is only queued.
				result = sqlExecute(request);
			} finally {
				pushRequest(request);
			}
			autoCommitTransaction(session, autoStart);
		} finally {
			autoEndTransaction(session, autoStart);
		}
		return result;
	}

	public void endTansaction(Session session) throws SQLException {
		transactionManagerDelegate.end(session);
	}

	public DataSource getDataSource() {
		return transactionManagerDelegate.getDataSource();
	}

	public SqlExecutor getSqlExecutor() {
		return sqlExecutor;
	}

	public Transaction getTransaction(Session session) {
		return session.getTransaction();
	}

	public TransactionManagerDelegate getTransactionManagerDelegate() {
		return transactionManagerDelegate;
	}

	public int insert(Session session, Record record) throws SQLException {
		Transaction tx = getTransaction(session);
		boolean autoStart = (tx == null);
		int result;
		try {
			tx = autoStartTransaction(session, autoStart, tx);
			Request request = popRequest(session);
			try {
				session.setCommitRequired(true);

				request.setType(Type.INSERT);
				request.setRecord(record);
				request.setConnection(tx.getConnection());
				result = sqlExecute(request);
			} finally {
				pushRequest(request);
			}
			autoCommitTransaction(session, autoStart);
		} finally {
			autoEndTransaction(session, autoStart);
		}
		return result;
	}

	/**
	 * Creates this thread's list on first use. Every pop raises the session's request stack depth,
	 * and the decrease in pushRequest matches it.
	 */
	private Request popRequest(Session session) {
		List<Request> requestCache = requestPool.get();
		if (requestCache == null) {
			requestCache = new ArrayList<Request>();
			requestPool.set(requestCache);
		}
		Request request;
		if (!requestCache.isEmpty()) {
			request = requestCache.remove(requestCache.size() - 1);
		} else {
			request = new Request();
		}
		session.increaseRequestStackDepth();
		request.setSession(session);
		return request;
	}

	/**
	 * Returns the Session stored for this thread by pushSession, or else a new one that is not
	 * stored. The slot is not cleared, so repeated calls on one thread return the same stored
	 * object.
	 */
	public Session popSession() {
		Session session = sessionPool.get();
		if (session == null ) {
			session = new Session();
		}
		return session;
	}

	/**
	 * Reads the thread's list without a null check, so popRequest must have run earlier on this
	 * thread. reset drops the connection, session and other references before the object is
	 * reused.
	 */
	private void pushRequest(Request request) {
		request.getSession().decreaseRequestStackDepth();
		request.reset();
		List<Request> requestCache = requestPool.get();
		requestCache.add(request);
	}

	public void pushSession(Session session) {
		sessionPool.set(session);
	}

	/**
	 * skip and max are stored on the request unchanged, for the executor to apply.
	 */
	public int query(Session session, Record template, Where where, int skip, int max,
			IRecordHandler recordHandler) throws SQLException {
		Transaction tx =  getTransaction(session);
		boolean autoStart = (tx == null);
		int result;
		try {
			tx = autoStartTransaction(session, autoStart, tx);
			Request request = popRequest(session);
			try {
				session.setCommitRequired(true);
				request.setType(Type.QUERY);
				request.setRecord(template);
				request.setWhere(where);
				request.setSkip(skip);
				request.setMax(max);
				request.setConnection(tx.getConnection());
				request.setRecordHandler(recordHandler);
				result = sqlExecute(request);
			} finally {
				pushRequest(request);
			}
			autoCommitTransaction(session, autoStart);
		} finally {
			autoEndTransaction(session, autoStart);
		}
		return result;
	}

	public void setTransactionManagerDelegate(TransactionManagerDelegate txMgrDelegate) {
		this.transactionManagerDelegate = txMgrDelegate;
	}

	/**
	 * Runs each SQL string, with the parameter array at the same index, as its own one-statement
	 * JDBC batch and sums the row counts. params needs at least as many entries as sqlList. The
	 * transaction is started before the try block, so the end call in the finally covers only a
	 * transaction that did start.
	 */
	public int addAndExecute(Session session, List<String> sqlList, IRecordHandler recordHandler,List<Object[]> params) throws SQLException{
		Transaction tx=getTransaction(session);
		boolean autoStart=(tx==null);
		tx = autoStartTransaction(session, autoStart, tx);
		int size=sqlList.size();
		int totalRowCount=0;
		try {
			for (int i = 0; i < size; i++) {
				Request request=null;
				PreparedStatement ps=null;
				try {
					String sql = sqlList.get(i);
					request=popRequest(session);
					request.setType(Type.SQL);
					request.setSql(sql);
					request.setParameters(params.get(i));
					request.setRecordHandler(recordHandler);
					request.setConnection(tx.getConnection());
					ps = sqlExecutor.prepareStatement(request);
					ps.addBatch();
					// autoStart also covers a transaction opened by batchBegin while the session
					// is still in batch mode, so the commit and end after the loop close it too.
					autoStart = autoStart || (session.isInBatch() && session.isInBatchTransaction());
			    	session.setCommitRequired(true);
			    	session.setInBatch(false);
					int[] rowCounts=ps.executeBatch();
			    	// Counts equal to SUCCESS_NO_INFO (-2) are skipped because the driver gave no
			    	// row count, and EXECUTE_FAILED (-3) aborts with an exception naming the
			    	// index. For example, counts [1, -2, 3] add 4 to the total.
			    	for (int j = 0; j<rowCounts.length; j++) {
			    		if (rowCounts[j]!= Statement.SUCCESS_NO_INFO) {
							if (rowCounts[j]== Statement.EXECUTE_FAILED) {
								throw new SQLException("批量执行第  "+j+" 条失败");
							}
							totalRowCount +=rowCounts[j];
						}
			    	}
				} finally {
					// Closing in the finally releases the statement even when the batch throws,
					// and the request goes back to the pool in the same block.
					if (ps!=null) {
						ps.close();
					}
					pushRequest(request);
				}
			}
			autoCommitTransaction(session, autoStart);
			return totalRowCount;
		} finally {
			autoEndTransaction(session, autoStart);
		}
	}

	/**
	 * Builds a Batch from one Request per SQL string and stores it on the session without
	 * executing anything. A transaction it starts here is neither committed nor ended by this
	 * method.
	 */
	public void addBatch(Session session, List<String> sqlList, IRecordHandler recordHandler,List<Object[]> params) throws SQLException {
		Batch batch = new Batch(getSqlExecutor());
		Transaction tx=getTransaction(session);
		boolean autoStart=(tx==null);
		tx = autoStartTransaction(session, autoStart, tx);
		int size=sqlList.size();
		Request request=null;
		for (int i=0;i<size;i++) {
			try {
				String sql = sqlList.get(i);
				request=popRequest(session);
				request.setType(Type.SQL);
				request.setSql(sql);
				request.setParameters(params.get(i));
				request.setRecordHandler(recordHandler);
				request.setConnection(tx.getConnection());
				batch.addBatch(request);
			} finally {
				pushRequest(request);
			}
		}
		session.setBatch(batch);
	}

	/**
	 * The varargs array becomes the request's parameter array and may be empty.
	 */
	public int sql(Session session, String sql, IRecordHandler recordHandler, Object... params) throws SQLException {
		Transaction tx = getTransaction(session);
		boolean autoStart = (tx == null);
		int result;
		try {
			tx = autoStartTransaction(session, autoStart, tx);
			Request request = popRequest(session);
			try {
				session.setCommitRequired(true);
				request.setType(Type.SQL);
				request.setSql(sql);
				request.setParameters(params);
				request.setRecordHandler(recordHandler);
				request.setConnection(tx.getConnection());
				result = sqlExecute(request);
			} finally {
				pushRequest(request);
			}
			autoCommitTransaction(session, autoStart);
		} finally {
			autoEndTransaction(session, autoStart);
		}
		return result;
	}

	/**
	 * The single overridable point where every delete, insert, query, sql and update call reaches
	 * the executor.
	 */
	protected int sqlExecute(Request request) throws SQLException {
		// If the session is in batch mode, queue the request instead of executing it:
		if (request.getSession().isInBatch()) {
			getSqlExecutor().addBatch(request);
			return 0;
		} else {
			return getSqlExecutor().execute(request);
		}
	}

	public void startTransaction(Session session) throws SQLException {
		transactionManagerDelegate.start(session);
	}

	public void startTransaction(Session session, int transactionIsolation) throws SQLException {
		transactionManagerDelegate.start(session, transactionIsolation);
	}

	public int update(Session session, Record template, Where where) throws SQLException {
		Transaction tx = getTransaction(session);
		boolean autoStart = (tx == null);
		int result;
		try {
			tx = autoStartTransaction(session, autoStart, tx);
			Request request = popRequest(session);
			try {
				session.setCommitRequired(true);
				request.setType(Type.UPDATE);
				request.setRecord(template);
				request.setWhere(where);
				request.setConnection(tx.getConnection());
				result = sqlExecute(request);
			} finally {
				pushRequest(request);
			}
			autoCommitTransaction(session, autoStart);
		} finally {
			autoEndTransaction(session, autoStart);
		}
		return result;
	}
}
