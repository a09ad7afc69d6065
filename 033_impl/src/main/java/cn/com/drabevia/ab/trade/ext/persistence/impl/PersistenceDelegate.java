/*
 * Runs insert, update, delete, query and raw SQL for one Session by filling a pooled Request and
 * handing it to the shared SqlExecutor. When the session has no transaction, each operation starts
 * one, commits it after success and always ends it. Otherwise the caller's transaction is used and
 * left open. While the session is in batch mode, requests are queued instead of executed, and
 * batchExecute later runs them under the transaction that batchBegin found or started.
 */
package cn.com.drabevia.ab.trade.ext.persistence.impl;

import cn.com.drabevia.ab.trade.ext.persistence.IRecordHandler;
import cn.com.drabevia.ab.trade.ext.persistence.Record;
import cn.com.drabevia.ab.trade.ext.persistence.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

public class PersistenceDelegate {

    public final static int DEFAULT_MAX_REQUESTS = 512;

    public final static int DEFAULT_MAX_SESSIONS = 128;

    /**
     * 请求池
     */
    private ThreadLocal<List<Request>> requestPool;

    /**
     * Session 池
     */
    private ThreadLocal<Session> sessionPool;

    /**
     * SQL 执行器
     */
    private SqlExecutor sqlExecutor;

    /**
     * 事务管理器代理
     */
    private TransactionManagerDelegate transactionManagerDelegate;

    /**
     * 构造函数
     */
    public PersistenceDelegate(Persistence persistence,
            DataSource dataSource) {
        // Both ThreadLocals belong to this instance, so separate delegates keep separate request
        // and session pools.
        this.requestPool = new ThreadLocal<List<Request>>();
        // 初始化 SQL 执行器
        this.sqlExecutor = new SqlExecutor(persistence);
        // 初始化事务管理器代理
        this.transactionManagerDelegate = new TransactionManagerDelegate(dataSource);
        // 初始化 Session 池
        this.sessionPool = new ThreadLocal<Session>();
    }

    public void addCommitRunnable(Session session, Runnable r) {
        transactionManagerDelegate.addCommitRunnable(session, r);
    }

    public void addRollBackRunnable(Session session, Runnable r) {
        transactionManagerDelegate.addRollBackRunnable(session, r);
    }

    /**
     * 自动提交事务
     */
    private void autoCommitTransaction(Session session, boolean autoStart) throws SQLException {
        // Runs only for a transaction this delegate started itself; a transaction the caller
        // opened is never committed here.
        if (autoStart) {
            session.getTransactionManager().commitTransaction();
        }
    }

    /**
     * 自动结束事务
     */
    private void autoEndTransaction(Session session, boolean autoStart) throws SQLException {
        if (autoStart) {
            session.getTransactionManager().endTransaction();
        }
    }

    /**
     * 自动开始事务
     */
    private Transaction autoStartTransaction(Session session, boolean autoStart, Transaction tx) throws SQLException {
        // After starting a transaction it reads the new one back from the session; otherwise it
        // returns the caller's tx unchanged.
        if (autoStart) {
            session.getTransactionManager().startTransaction();
            return getTransaction(session);
        } else {
            return tx;
        }
    }

    /**
     * 开始批量执行
     */
    public void batchBegin(Session session) throws SQLException {
        // Starts a transaction only when the session has none. It stores that choice in
        // inBatchTransaction so batchExecute knows whether to commit and end the transaction.
        Transaction tx = getTransaction(session);
        boolean autoStart = (tx == null);
        autoStartTransaction(session, autoStart, tx);
        session.setInBatch(true);
        session.setInBatchTransaction(autoStart);
    }

    /**
     * 批量执行
     * 
     * @return 批量执行后受影响的记录数
     */
    public int batchExecute(Session session) throws SQLException {
        // The batch flag is cleared before executing, so later calls run immediately even if
        // execution fails. The commit happens only on success, while the end step always runs for
        // an auto-started transaction. For example, batchBegin with no transaction followed by
        // batchExecute commits and ends it; with a caller's transaction, neither happens.
        boolean autoStart = session.isInBatchTransaction();
        int result = 0;
        try {
            session.setCommitRequired(true);
            session.setInBatch(false);
            result = getSqlExecutor().batchExecute(session);
            autoCommitTransaction(session, autoStart);
        } finally {
            autoEndTransaction(session, autoStart);
        }
        return result;
    }

    /**
     * 提交事务
     * 
     * @throws SQLException
     */
    public void commitTransaction(Session session) throws SQLException {
        transactionManagerDelegate.commit(session);
    }

    /**
     * 删除。
     *
     * @return 影响到的记录行数
     */
    public int delete(Session session, Where where) throws SQLException {
        // Same pattern as insert, update, query and sql: a Request is popped after any auto-start
        // and pushed back in an inner finally, so the pooled object returns even when execution
        // throws. The auto-commit runs only on success.
        Transaction tx = getTransaction(session);
        boolean autoStart = (tx == null);
        int result;
        try {
            tx = autoStartTransaction(session, autoStart, tx);
            Request request = popRequest(session);
            try {
                session.setCommitRequired(true);
                request.setType(Request.Type.DELETE);
                request.setWhere(where);
                // The connection comes from the active transaction, so the statement joins it.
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
     * 结束事务。
     *
     * @throws SQLException
     */
    public void endTansaction(Session session) throws SQLException {
        transactionManagerDelegate.end(session);
    }

    /**
     * 获得数据源。
     *
     * @return 数据源
     */
    public DataSource getDataSource() {
        return transactionManagerDelegate.getDataSource();
    }

    /**
     * 获得 SQL 执行器。
     *
     * @return SQL 执行器
     */
    public SqlExecutor getSqlExecutor() {
        return sqlExecutor;
    }

    /**
     * 获得事务。
     *
     * @return 事务
     */
    public Transaction getTransaction(Session session) {
        return session.getTransaction();
    }

    /**
     * 获得事务管理器。
     *
     * @return 事务管理器
     */
    public TransactionManagerDelegate getTransactionManagerDelegate() {
        return this.transactionManagerDelegate;
    }

    /**
     * 插入。
     *
     * @return 影响到的记录行数
     */
    public int insert(Session session, Record record) throws SQLException {
        Transaction tx = getTransaction(session);
        boolean autoStart = (tx == null);
        int result;
        try {
            tx = autoStartTransaction(session, autoStart, tx);
            Request request = popRequest(session);
            try {
                session.setCommitRequired(true);
                request.setType(Request.Type.INSERT);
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
     * 从请求池中取出一个请求对象。
     * <p>
     * 请求对象可以在请求池中循环利用，但是一个正在被使用的请求对象不允许被其他代码再次使用，除非该请求对象被放回请求池。
     *
     * @return 请求对象
     */
    private Request popRequest(Session session) {
        // Creates the thread's pool on first use and reuses the most recently returned Request. It
        // raises the session's request depth, so every call must be matched by pushRequest.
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
     * 获得 Session 对象
     * 
     * @return 当前线程中的 Session 对象
     */
    public Session popSession() {
        // Returns the session stored for this thread or a new one. The new one is not stored, so
        // until pushSession is called each call yields a different session.
        Session session = sessionPool.get();
        if (session == null) {
            session = new Session();
        }
        return session;
    }

    /**
     * 将请求对象放回请求池。
     * <p>
     * 方法调用后，应用代码不应存在任何对当前请求对象的引用，否则由于该对象处在错误的状态导致程序异常。
     *
     * @param request
     *            请求对象
     */
    private void pushRequest(Request request) {
        // Assumes a popRequest on this thread already created the pool list. It lowers the depth
        // and resets the request before the request becomes reusable.
        request.getSession().decreaseRequestStackDepth();
        request.reset();
        List<Request> requestCache = requestPool.get();
        requestCache.add(request);
    }

    /**
     * 将 Session 对象放回 Session 池
     * 
     * @param session
     *            Session 对象
     */
    public void pushSession(Session session) {
        // Stores at most one session per thread, replacing any earlier one.
        sessionPool.set(session);
    }

    /**
     * 查询。
     *
     * @return 影响到的记录行数
     */
    public int query(Session session, Record template, Where where, int skip, int max,
            IRecordHandler recordHandler) throws SQLException {
        // Marks the session as needing commit even though the request only reads, then pages with
        // skip and max and passes rows to the handler.
        Transaction tx = getTransaction(session);
        boolean autoStart = (tx == null);
        int result;
        try {
            tx = autoStartTransaction(session, autoStart, tx);
            Request request = popRequest(session);
            try {
                session.setCommitRequired(true);
                request.setType(Request.Type.QUERY);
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

    /**
     * 设置事务管理器代理。
     *
     * @param txMgrDelegate
     *            事务管理器代理
     */
    public void setTransactionManagerDelegate(TransactionManagerDelegate txMgrDelegate) {
        // Every later start, commit, end, runnable registration and getDataSource call goes
        // through the new instance.
        this.transactionManagerDelegate = txMgrDelegate;
    }

    /**
     * 执行 SQL。
     *
     * @return 影响到的记录行数
     */
    public int sql(Session session, String sql, IRecordHandler recordHandler, Object... sqlParams) throws SQLException {
        // The parameters are passed positionally, and a null handler means no rows are collected.
        Transaction tx = getTransaction(session);
        boolean autoStart = (tx == null);
        int result;
        try {
            tx = autoStartTransaction(session, autoStart, tx);
            Request request = popRequest(session);
            try {
                session.setCommitRequired(true);
                request.setType(Request.Type.SQL);
                request.setSql(sql);
                request.setSqlParams(sqlParams);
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
     * SQL 执行。
     *
     * @return 影响到的记录行数
     */
    protected int sqlExecute(Request request) throws SQLException {
        // In batch mode the request is queued and 0 is returned, so row counts are only available
        // from batchExecute.
        if (request.getSession().isInBatch()) {
            getSqlExecutor().addBatch(request);
            return 0;
        } else {
            return getSqlExecutor().execute(request);
        }
    }

    /**
     * 开启事务。
     *
     * @throws SQLException
     */
    public void startTransaction(Session session) throws SQLException {
        transactionManagerDelegate.start(session);
    }

    /**
     * 启动事务。
     *
     * @param transactionIsolation
     *            事务隔离级别
     * @throws SQLException
     */
    public void startTransaction(Session session, int transactionIsolation) throws SQLException {
        transactionManagerDelegate.start(session, transactionIsolation);
    }

    /**
     * 更新。
     *
     * @return 影响到的记录行数
     */
    public int update(Session session, Record template, Where where) throws SQLException {
        // Executes with whatever where clause it is given.
        Transaction tx = getTransaction(session);
        boolean autoStart = (tx == null);
        int result;
        try {
            tx = autoStartTransaction(session, autoStart, tx);
            Request request = popRequest(session);
            try {
                session.setCommitRequired(true);
                request.setType(Request.Type.UPDATE);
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
