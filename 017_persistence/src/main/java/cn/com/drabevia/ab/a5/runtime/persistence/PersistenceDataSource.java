/*
 * Hands out JDBC connections from a commons-pool2 GenericObjectPool of PersistenceConnection
 * wrappers, which a PersistenceDataFactory builds from a property map read once at construction.
 * getConnection borrows through popConnection and returns the wrapper's proxy, and pushConnection
 * hands a wrapper back exactly once per borrow, with both steps also recorded in the current
 * Context's ConnectionInfo. Per-thread queues of idle and active wrappers, filled through
 * addIdleConnection and the tryGive* helpers, are what the refresh timer, the take-over helpers
 * and forceCloseAll walk. pingConnection and checkConnection test whether a wrapper is still
 * usable. Atomic counters feed interval statistics that doStatus prints and doRefreshStatus
 * resets.
 */
package cn.com.drabevia.ab.a5.runtime.persistence;

import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.persistence.handler.ConnectionHandler;
import cn.com.drabevia.ab.a5.runtime.utils.DesTool;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.apache.logging.log4j.ThreadContext;

/**
 * Login timeout and log writer are delegated to the JVM-wide DriverManager settings, so changing
 * them here changes them for every DriverManager user in the process.
 */
public class PersistenceDataSource implements DataSource {

	/**
	 * Two logs are used: one named after the class for lifecycle and debug messages, and the
	 * "DBMonitor" log for borrow and creation failures and periodic status dumps.
	 */
	private static final Log log = LogFactory.getLog(PersistenceDataSource.class);

	private static final Log logger = LogFactory.getLog("DBMonitor");

	/**
	 * Keys looked up in the props map by initialize. The driver, URL, username and password keys
	 * are required, and every other key falls back to a default there.
	 */
	private static final String PROP_JDBC_DRIVER = "JDBC.Driver";

	private static final String PROP_JDBC_PASSWORD = "JDBC.Password";

	private static final String PROP_JDBC_URL = "JDBC.ConnectionURL";

	private static final String PROP_JDBC_USERNAME = "JDBC.Username";

	/**
	 * Read into jdbcTimeOut. It is passed to the factory and to DriverManager.setLoginTimeout,
	 * which takes seconds.
	 */
	private static final String PROP_JDBC_TIMEOUT = "JDBC.TimeOut";

	private static final String PROP_POOL_AUTO_ROLL_BACK = "Pool.AutoRollBack";

	private static final String PROP_POOL_DROP_CONN_NOT_USED_FOR = "Pool.DropConnectionsNotUsedFor";

	private static final String PROP_POOL_LOG_INTERVAL = "Pool.LogInterval";

	private static final String PROP_POOL_MAX_CHECKOUT_TIME = "Pool.MaximumCheckoutTime";

	private static final String PROP_POOL_MAX_CONN = "Pool.MaximumConnections";

	private static final String PROP_POOL_MAX_IDLE_CONN = "Pool.MaximumIdleConnections";

	private static final String PROP_POOL_PING_CONN_NOT_USED_FOR = "Pool.PingConnectionsNotUsedFor";

	private static final String PROP_POOL_PING_QUERY = "Pool.PingQuery";

	private static final String PROP_POOL_REFRESH_QUERY = "Pool.RefreshQuery";

	private static final String PROP_POOL_TIME_TO_WAIT = "Pool.TimeToWait";

	/**
	 * A period in milliseconds with three uses: the pool's eviction interval, the refresh timer's
	 * period, and the idle threshold pingConnection applies outside a borrow.
	 */
	private static final String PROP_POOL_REFRESH_CONNECTION_PERIOD = "Pool.RefreshConnectionPeriod";

	private static final String PROP_POOL__CONNECTION_TEST_ON_BORROW = "Pool.testOnBorrow";

	private static final String PROP_POOL__CONNECTION_TEST_ON_RETURN = "Pool.testOnReturn";

	private static final String PROP_POOL_PING_CONN_ON_EXCEPTION = "Pool.PingConnectionOnSQLException";

	/**
	 * Scales a fraction to a percentage with two decimals. For example, 0.5 becomes 50, which
	 * formats as "50.00%".
	 */
	private static String getRateString(double rate) {
		return new StringBuilder(String.valueOf(new DecimalFormat("0.00").format(rate * 100))).append("%").toString();
	}

	/**
	 * Gives the driver connection underneath a PersistenceConnection. Any other argument, null
	 * included, is returned as is because instanceof is false for it.
	 */
	public static Connection unwrapConnection(Connection conn) {
		if (conn instanceof PersistenceConnection) {
			return ((PersistenceConnection) conn).getRealConnection();
		} else {
			return conn;
		}
	}

	/**
	 * Grows only when an overdue active connection is taken over. It is divided by the requests of
	 * the current interval in getAverageCheckoutTime.
	 */
	private AtomicLong accumulatedCheckoutTime = new AtomicLong(0);

	private AtomicLong accumulatedCheckoutTimeOfOverdueConnections = new AtomicLong(0);

	/**
	 * Cleared by doRefreshStatus and divided by the current interval's request count in
	 * getAverageRequestTime.
	 */
	private AtomicLong accumulatedRequestTime = new AtomicLong(0);

	private AtomicLong accumulatedWaitBucketUsageTime = new AtomicLong(0);

	private AtomicLong accumulatedWaitTime = new AtomicLong(0);

	/**
	 * Checked-out wrappers keyed by the thread holding them. The take-over methods treat the head
	 * of each queue as the longest checked out.
	 */
	private Map<Thread, ConcurrentLinkedQueue<PersistenceConnection>> allThreadsActiveConnections = new ConcurrentHashMap<Thread, ConcurrentLinkedQueue<PersistenceConnection>>();

	/**
	 * Idle wrappers keyed by a thread: the returning thread in addIdleConnection and
	 * tryGiveToIdleCache. Borrowers and RefreshConnectionTask look across all threads' queues.
	 */
	private Map<Thread, ConcurrentLinkedQueue<PersistenceConnection>> allThreadsIdleConnections = new ConcurrentHashMap<Thread, ConcurrentLinkedQueue<PersistenceConnection>>();

	/**
	 * Last-seen time per thread. updateLog drops an entry once it is older than the maximum
	 * checkout time and the thread has no queues left.
	 */
	private Map<Thread, Long> allThreadsTimeStamp = new ConcurrentHashMap<Thread, Long>();

	private AtomicLong badConnectionCount = new AtomicLong(0);

	private AtomicLong claimedOverdueConnectionCount = new AtomicLong(0);

	/**
	 * Lets only one forceCloseAll run at a time. A concurrent second call returns at once without
	 * waiting for the first to finish.
	 */
	private AtomicBoolean closing = new AtomicBoolean(false);

	/**
	 * Reserved by incrementing before the limit check in tryCreateConnection and decremented again
	 * on refusal or failure, so it can briefly read one above the limit.
	 */
	private AtomicLong connectionCount = new AtomicLong();

	private AtomicLong hadToWaitCount = new AtomicLong(0);

	/**
	 * Uses the same reserve-then-check pattern as connectionCount, in tryGiveToIdleCache.
	 */
	private AtomicLong idleCount = new AtomicLong();

	/**
	 * Snapshot of requestCount taken at the last reset. The averages and rates divide by
	 * requestCount minus this value, which is the number of requests in the current interval.
	 */
	private AtomicLong ignoreRequestCount = new AtomicLong(0);

	private String jdbcDriver;

	private String jdbcPassword;

	private String jdbcUrl;

	private String jdbcUsername;

	private int jdbcTimeOut = 30;

	private long lastLogTime;

	/**
	 * Counts connections served from the calling thread's own idle queue or newly created. Takes
	 * from other threads' queues are not counted.
	 */
	private AtomicLong localRequestCount = new AtomicLong(0);

	private boolean poolAutoRollBack;

	private int poolDropConnectionsNotUsedFor;

	private long poolLogInterval;

	private int poolMaximumCheckoutTime;

	private int poolMaximumConnections;

	private int poolMaximumIdleConnections;

	private int poolPingConnectionsNotUsedFor;

	/**
	 * Derived in initialize and true only when a non-empty ping query is configured. It also
	 * switches on the pool's testWhileIdle.
	 */
	private boolean poolPingEnabled;

	private String poolPingQuery;

	private String poolRefreshQuery;

	private int poolTimeToWait;

	private int poolRefreshConnectionPeriod;

	private boolean testOnBorrow;

	private boolean testOnReturn;

	/**
	 * Public and read by checkConnection. It decides whether that method issues the ping query at
	 * all.
	 */
	public boolean poolPingConnectionOnException;

	private AtomicLong requestCount = new AtomicLong(0);

	/**
	 * Only printed by doStatus. A list that was never set prints as "null".
	 */
	private volatile List<String> sampleTimeTrack;

	/**
	 * Per-thread list of "step:milliseconds" entries. The tryGet* helpers call timeTrack.get().add
	 * directly, so a list must already be set for the calling thread.
	 */
	private ThreadLocal<List<String>> timeTrack = new ThreadLocal<List<String>>();

	private AtomicLong usedWaitBucketCount = new AtomicLong(0);

	/**
	 * Waiters for a connection. tryGiveToWaitBucket polls them in FIFO order and wakes the first
	 * one that is not obsolete.
	 */
	private ConcurrentLinkedQueue<WaitBucket> waitBucketQueue = new ConcurrentLinkedQueue<WaitBucket>();

	private String id;

	/**
	 * True only while popConnection is inside borrowObject on this thread. It lets pingConnection,
	 * when run on that thread during the borrow, choose the borrow-time idle threshold.
	 */
	private ThreadLocal<Boolean> isBorrowing = new ThreadLocal<>();

	private GenericObjectPool<PersistenceConnection> objectPool;

	private Timer timer;

	/**
	 * The pool is built during construction. A null or incomplete map, a bad number or a driver
	 * class that cannot be loaded makes the constructor throw RuntimeException.
	 */
	public PersistenceDataSource(String id, final Map<String, String> props) {
		this.id = id;
		initialize(props);
	}

	/**
	 * Hash of the three strings joined without a separator. For example, ("a","bc",p) and
	 * ("ab","c",p) join to the same text and give the same code. A null part joins as "null".
	 */
	private int assembleConnectionTypeCode(String url, String username, String password) {
		return (url + username + password).hashCode();
	}

	/**
	 * Starts a new statistics interval. requestCount itself keeps growing, and only its current
	 * value is copied into ignoreRequestCount. The claimed-overdue count, its accumulated time and
	 * badConnectionCount are not reset, so those figures stay lifetime totals.
	 */
	public void doRefreshStatus() {
		this.accumulatedCheckoutTime.set(0);
		this.accumulatedRequestTime.set(0);
		this.accumulatedWaitTime.set(0);
		this.hadToWaitCount.set(0);
		this.localRequestCount.set(0);
		this.ignoreRequestCount.set(this.requestCount.get());
		this.accumulatedWaitBucketUsageTime.set(0);
		this.usedWaitBucketCount.set(0);
	}

	/**
	 * The password is always printed masked. The rates and most averages cover only the interval
	 * since the last doRefreshStatus.
	 */
	public String doStatus() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("\n===============================================================");
		buffer.append("\n DB.ID                           ").append(this.id);
		buffer.append("\n JDBC.Driver                     ").append(this.jdbcDriver);
		buffer.append("\n JDBC.Url                        ").append(this.jdbcUrl);
		buffer.append("\n JDBC.Username                   ").append(this.jdbcUsername);
		buffer.append("\n JDBC.Password                   ").append("******");
		buffer.append("\n Pool.MaxConnections             ").append(this.poolMaximumConnections);
		buffer.append("\n Pool.MaxIdleConnections         ").append(this.poolMaximumIdleConnections);
		buffer.append("\n Pool.AutoRollBack               ").append(this.poolAutoRollBack);
		buffer.append("\n Pool.MaxCheckoutTime            ").append(this.poolMaximumCheckoutTime);
		buffer.append("\n Pool.TimeToWait                 ").append(this.poolTimeToWait);
		buffer.append("\n Pool.PingEnabled                ").append(this.poolPingEnabled);
		buffer.append("\n Pool.PingQuery                  ").append(this.poolPingQuery);
		buffer.append("\n Pool.RefreshQuery               ").append(this.poolRefreshQuery);
		buffer.append("\n Pool.PingConnectionsNotUsedFor  ").append(this.poolPingConnectionsNotUsedFor);
		buffer.append("\n Pool.DropConnectionsNotUsedFor  ").append(this.poolDropConnectionsNotUsedFor);
		buffer.append("\n Pool.LogInterval                ").append(this.poolLogInterval);
		buffer.append("\n --------------------------------------------------------------");
		buffer.append("\n connections                     ").append(this.getConnectionCount());
		buffer.append("\n idleConnections                 ").append(this.getIdleCount());
		buffer.append("\n operationThreads                ").append(this.getOperationThreadCount());
		buffer.append("\n waitBucketQueueSize             ").append(this.getWaitBucketQueueSize());
		buffer.append("\n requestCount                    ").append(this.getRequestCount());
		buffer.append("\n localRequestRate                ").append(getRateString(this.getLocalRequestRate()));
		buffer.append("\n averageRequestTime              ").append(this.getAverageRequestTime());
		buffer.append("\n averageCheckoutTime             ").append(this.getAverageCheckoutTime());
		buffer.append("\n claimedOverdue                  ").append(this.getClaimedOverdueConnectionCount());
		buffer.append("\n averageOverdueCheckoutTime      ").append(this.getAverageOverdueCheckoutTime());
		buffer.append("\n hadToWaitRate                   ").append(getRateString(this.getHadToWaitRate()));
		buffer.append("\n averageWaitTime                 ").append(this.getAverageWaitTime());
		buffer.append("\n averageWaitBucketTime           ").append(this.getAverageWaitBucketTime());
		buffer.append("\n badConnectionCount              ").append(this.getBadConnectionCount());
		buffer.append("\n===============================================================");
		// Appends the list's toString, so the entries appear comma-separated in brackets.
		buffer.append(new StringBuilder("\nsample time track:").append(this.sampleTimeTrack).toString());
		return buffer.toString();
	}

	@Override
	protected void finalize() throws Throwable {
		// Runs forceCloseAll when the garbage collector finalizes the data source, so tracked
		// connections are closed even without an explicit call.
		forceCloseAll();
	}

	/**
	 * The compareAndSet lets only one caller proceed. The pool is closed first, then every wrapper
	 * tracked in the per-thread maps is invalidated, its uncommitted work rolled back and its
	 * driver connection closed.
	 */
	public void forceCloseAll() {
		if (!this.closing.compareAndSet(false, true)) {
			return;
		}

		objectPool.close();

		Connection realConn;
		for (ConcurrentLinkedQueue<PersistenceConnection> activeConnections : this.allThreadsActiveConnections.values()) {
			for (PersistenceConnection conn : activeConnections) {
				// Decremented once per tracked wrapper so connectionCount falls in step with the
				// connections being closed.
				this.connectionCount.decrementAndGet();
				try {
					conn.invalidate();
					realConn = conn.getRealConnection();
					if (!realConn.getAutoCommit()) {
						realConn.rollback();
					}
					realConn.close();
				} catch (Exception e) {
				}
			}

			activeConnections.clear();
		}
		this.allThreadsActiveConnections.clear();

		for (ConcurrentLinkedQueue<PersistenceConnection> idleConnections : this.allThreadsIdleConnections.values()) {
			for (PersistenceConnection conn : idleConnections) {
				this.idleCount.decrementAndGet();
				this.connectionCount.decrementAndGet();
				try {
					conn.invalidate();
					realConn = conn.getRealConnection();
					if (!realConn.getAutoCommit()) {
						realConn.rollback();
					}
					realConn.close();
				} catch (Exception e) {
				}
			}
		}
		this.allThreadsIdleConnections.clear();

		if (log.isDebugEnabled()) {
			log.debug(new StringBuilder("[").append(this.id).append("]PersistenceDataSource forcefully closed/removed all connections.").toString());
		}

		// Clearing the flag allows a later forceCloseAll. The pool stays closed, so later borrows
		// fail and popConnection reports them as SQLException.
		this.closing.set(false);
	}

	/**
	 * Integer division over the current interval. For example, 950 ms over 4 requests gives 237.
	 * An interval with no requests gives 0 instead of dividing by zero.
	 */
	public long getAverageCheckoutTime() {
		long time = this.accumulatedCheckoutTime.get();
		long count = this.requestCount.get() - this.ignoreRequestCount.get();
		return count == 0 ? 0 : time / count;
	}

	/**
	 * Both figures are lifetime totals because doRefreshStatus resets neither.
	 */
	public long getAverageOverdueCheckoutTime() {
		long count = this.claimedOverdueConnectionCount.get();
		long time = this.accumulatedCheckoutTimeOfOverdueConnections.get();
		return count == 0 ? 0 : time / count;
	}

	public long getAverageRequestTime() {
		long count = this.requestCount.get() - this.ignoreRequestCount.get();
		long time = this.accumulatedRequestTime.get();
		return count == 0 ? 0 : time / count;
	}

	/**
	 * Average time a wait bucket existed before a connection was handed to it, over the buckets
	 * used in the current interval.
	 */
	public long getAverageWaitBucketTime() {
		long count = this.usedWaitBucketCount.get();
		long time = this.accumulatedWaitBucketUsageTime.get();
		return count == 0 ? 0 : time / count;
	}

	/**
	 * Average wait of the requests that had to wait, not of all requests. It is 0 when none
	 * waited.
	 */
	public long getAverageWaitTime() {
		long count = this.hadToWaitCount.get();
		long time = this.accumulatedWaitTime.get();
		return count == 0 ? 0 : time / count;
	}

	public long getBadConnectionCount() {
		return this.badConnectionCount.get();
	}

	public long getClaimedOverdueConnectionCount() {
		return this.claimedOverdueConnectionCount.get();
	}

	/**
	 * Borrows with the configured account. popConnection does not read its username and password
	 * arguments.
	 */
	@Override
	public Connection getConnection() throws SQLException {
		return popConnection(this.jdbcUsername, this.jdbcPassword).getProxyConnection();
	}

	@Override
	public Connection getConnection(String username, String password) throws SQLException {
		// The credentials are passed on, but popConnection does not read them, so the result is a
		// connection from the same configured pool.
		return popConnection(username, password).getProxyConnection();
	}

	public Long getConnectionCount() {
		return this.connectionCount.get();
	}

	/**
	 * Fraction of the current interval's requests that had to wait. For example, 3 of 12 gives
	 * 0.25, which doStatus shows as "25.00%".
	 */
	public double getHadToWaitRate() {
		long total = this.requestCount.get() - this.ignoreRequestCount.get();
		if (total == 0) {
			return 0;
		}
		return (double) this.hadToWaitCount.get() / total;
	}

	public Long getIdleCount() {
		return this.idleCount.get();
	}

	public String getJdbcDriver() {
		return this.jdbcDriver;
	}

	public String getJdbcPassword() {
		return this.jdbcPassword;
	}

	public String getJdbcUrl() {
		return this.jdbcUrl;
	}

	public String getJdbcUsername() {
		return this.jdbcUsername;
	}

	/**
	 * Fraction of the interval's requests counted in localRequestCount. For example, 6 of 8 gives
	 * 0.75.
	 */
	public double getLocalRequestRate() {
		long span = this.requestCount.get() - this.ignoreRequestCount.get();
		if (span == 0) {
			return 0;
		}
		return (double) this.localRequestCount.get() / span;
	}

	@Override
	public int getLoginTimeout() throws SQLException {
		return DriverManager.getLoginTimeout();
	}

	@Override
	public PrintWriter getLogWriter() throws SQLException {
		return DriverManager.getLogWriter();
	}

	/**
	 * Counts threads that have an entry in the active map. Empty queues count until updateLog
	 * removes them.
	 */
	public int getOperationThreadCount() {
		return this.allThreadsActiveConnections.size();
	}

	public int getPoolMaximumCheckoutTime() {
		return this.poolMaximumCheckoutTime;
	}

	public int getPoolMaximumConnections() {
		return this.poolMaximumConnections;
	}

	public int getPoolMaximumIdleConnections() {
		return this.poolMaximumIdleConnections;
	}

	public int getPoolDropConnectionsNotUsedFor() {
		return poolDropConnectionsNotUsedFor;
	}

	public int getPoolPingConnectionsNotUsedFor() {
		return poolPingConnectionsNotUsedFor;
	}

	public String getPoolPingQuery() {
		return poolPingQuery;
	}

	public int getPoolTimeToWait() {
		return poolTimeToWait;
	}

	public long getRequestCount() {
		return this.requestCount.get();
	}

	public int getWaitBucketQueueSize() {
		return this.waitBucketQueue.size();
	}

	/**
	 * Order matters: check the required keys, parse the optional values, load the driver, then
	 * build the factory, configure the pool and start the optional refresh timer. Any failure,
	 * including NumberFormatException from a badly formed number, is logged and rethrown as
	 * RuntimeException.
	 */
	private void initialize(Map<String, String> props) {
		try {
			if (props == null) {
				throw new RuntimeException("初始化属性为空");
			}
			// Only the presence of each key is checked. A key mapped to null passes here and then
			// fails at trim with NullPointerException, which the catch below rethrows as
			// RuntimeException.
			if (!props.containsKey(PROP_JDBC_DRIVER) || !props.containsKey(PROP_JDBC_URL) || !props.containsKey(PROP_JDBC_USERNAME)
					|| !props.containsKey(PROP_JDBC_PASSWORD)) {
				throw new RuntimeException("缺少必输属性");
			}

			this.jdbcDriver = props.get(PROP_JDBC_DRIVER).trim();
			this.jdbcUrl = props.get(PROP_JDBC_URL).trim();
			this.jdbcUsername = props.get(PROP_JDBC_USERNAME).trim();
			this.jdbcPassword = props.get(PROP_JDBC_PASSWORD).trim();
			String timeOut = props.get(PROP_JDBC_TIMEOUT);
			if (timeOut != null) {
				this.jdbcTimeOut = Integer.parseInt(timeOut);
			}

			// Defaults are 10 connections in total and 5 idle.
			this.poolMaximumConnections = (props.containsKey(PROP_POOL_MAX_CONN)) ? Integer.parseInt(props.get(PROP_POOL_MAX_CONN)) : 10;
			this.poolMaximumIdleConnections = (props.containsKey(PROP_POOL_MAX_IDLE_CONN)) ? Integer.parseInt(props.get(PROP_POOL_MAX_IDLE_CONN))
					: 5;
			// Raises the total to at least the idle limit. For example, a maximum of 3 with 5 idle
			// becomes 5.
			this.poolMaximumConnections = Math.max(this.poolMaximumConnections, this.poolMaximumIdleConnections);
			this.poolMaximumCheckoutTime = (props.containsKey(PROP_POOL_MAX_CHECKOUT_TIME)) ? Integer.parseInt(props.get(PROP_POOL_MAX_CHECKOUT_TIME))
					: 20000;
			this.poolTimeToWait = (props.containsKey(PROP_POOL_TIME_TO_WAIT)) ? Integer.parseInt(props.get(PROP_POOL_TIME_TO_WAIT)) : 20000;
			// The default is 600000 ms, which is ten minutes.
			this.poolRefreshConnectionPeriod = (props.containsKey(PROP_POOL_REFRESH_CONNECTION_PERIOD))
					? Integer.parseInt(props.get(PROP_POOL_REFRESH_CONNECTION_PERIOD))
					: 10 * 60 * 1000;
			// Only the text "true", in any case, enables a flag. Any other value, such as "yes",
			// gives false.
			this.poolAutoRollBack = (props.containsKey(PROP_POOL_AUTO_ROLL_BACK)) ? "true".equalsIgnoreCase(props.get(PROP_POOL_AUTO_ROLL_BACK)) : false;
			this.poolPingQuery = (props.containsKey(PROP_POOL_PING_QUERY)) ? props.get(PROP_POOL_PING_QUERY) : null;
			// An empty ping query string leaves ping disabled, the same as no key at all.
			this.poolPingEnabled = this.poolPingQuery != null && this.poolPingQuery.length() > 0;
			this.poolRefreshQuery = (props.containsKey(PROP_POOL_REFRESH_QUERY)) ? props.get(PROP_POOL_REFRESH_QUERY) : null;
			this.poolPingConnectionsNotUsedFor = (props.containsKey(PROP_POOL_PING_CONN_NOT_USED_FOR))
					? Integer.parseInt(props.get(PROP_POOL_PING_CONN_NOT_USED_FOR))
					: 0;
			// The default is 180000 ms, which is three minutes.
			poolDropConnectionsNotUsedFor = (props.containsKey(PROP_POOL_DROP_CONN_NOT_USED_FOR))
					? Integer.parseInt(props.get(PROP_POOL_DROP_CONN_NOT_USED_FOR))
					: 3 * 60 * 1000;
			this.poolLogInterval = (props.containsKey(PROP_POOL_LOG_INTERVAL)) ? Long.parseLong(props.get(PROP_POOL_LOG_INTERVAL)) : 10000L;
			// Unlike the other flags, testOnBorrow defaults to true when the key is absent, so the
			// pool validates each borrowed object.
			this.testOnBorrow = (props.containsKey(PROP_POOL__CONNECTION_TEST_ON_BORROW))
					? "true".equalsIgnoreCase(props.get(PROP_POOL__CONNECTION_TEST_ON_BORROW))
					: true;
			this.testOnReturn = props.containsKey(PROP_POOL__CONNECTION_TEST_ON_RETURN)
					? "true".equalsIgnoreCase(props.get(PROP_POOL__CONNECTION_TEST_ON_RETURN))
					: false;
			this.poolPingConnectionOnException = props.containsKey(PROP_POOL_PING_CONN_ON_EXCEPTION)
					? "true".equalsIgnoreCase(props.get(PROP_POOL_PING_CONN_ON_EXCEPTION))
					: false;

			// Loading with initialize=true runs the driver's static initialization. The context
			// class loader lets a driver visible only to the application be found.
			Class.forName(this.jdbcDriver, true, Thread.currentThread().getContextClassLoader());

			// The factory receives the password as it is stored in the properties. Note that the
			// password argument comes before the username.
			PersistenceDataFactory perFactory = new PersistenceDataFactory(this.jdbcUrl, this.jdbcPassword, this.jdbcUsername, this.jdbcTimeOut, this);

			GenericObjectPoolConfig poolConfig = new GenericObjectPoolConfig();
			poolConfig.setMaxTotal(this.poolMaximumConnections);
			poolConfig.setMaxIdle(this.poolMaximumIdleConnections);
			// A borrow on an exhausted pool blocks for up to poolTimeToWait milliseconds and then
			// throws, and popConnection wraps that exception in SQLException.
			poolConfig.setBlockWhenExhausted(true);
			poolConfig.setMaxWaitMillis(this.poolTimeToWait);
			poolConfig.setTestOnBorrow(this.testOnBorrow);
			poolConfig.setTestOnReturn(this.testOnReturn);
			// The idle-object evictor runs once per refresh period. Idle testing happens only when
			// a ping query exists.
			poolConfig.setTimeBetweenEvictionRunsMillis(this.poolRefreshConnectionPeriod);
			poolConfig.setTestWhileIdle(this.poolPingEnabled);

			this.objectPool = new GenericObjectPool<PersistenceConnection>(perFactory, poolConfig);

			if (this.poolRefreshQuery != null) {
				// A daemon timer, so it does not keep the JVM alive. The first run comes one full
				// period after construction, and later runs repeat at that period.
				this.timer = new Timer("PersistenceDataSource-" + this.id, true);
				this.timer.schedule(new RefreshConnectionTask(), this.poolRefreshConnectionPeriod, this.poolRefreshConnectionPeriod);
			}
		} catch (Exception e) {
			log.error(new StringBuilder("[").append(this.id).append("]").append(e.getMessage()).toString(), e);
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	public boolean isPoolPingEnabled() {
		return this.poolPingEnabled;
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// Reports no wrapped interfaces. unwrap returns null to match.
		return false;
	}

	/**
	 * First the driver connection must report itself open. If pinging is enabled, the ping query
	 * runs only when the wrapper has been unused for longer than a threshold. For example, outside
	 * a borrow with the 600000 ms default, a connection idle for 700000 ms is pinged. During a
	 * borrow with the default threshold of 0, no ping is run.
	 */
	boolean pingConnection(final PersistenceConnection conn) {
		boolean usable = true;

		try {
			usable = !conn.getRealConnection().isClosed();
		} catch (SQLException e) {
			usable = false;
		}

		if (usable && this.poolPingEnabled) {
			// 借用时的poolPingConnectionsNotUsedFor参数默认为0，其它时候的poolRefreshConnectionPeriod默认为10分钟
			Boolean flag = this.isBorrowing.get();
			// Unboxes the flag. A thread that has never borrowed has null here and takes the
			// refresh-period threshold.
			long checkTime = (flag != null && flag == true) ? this.poolPingConnectionsNotUsedFor : this.poolRefreshConnectionPeriod;
			if (checkTime > 0 && conn.getTimeElapsedSinceLastUse() > checkTime) {
				if (log.isDebugEnabled()) {
					log.debug(String.format("[%s] start ping connection.", this.id));
				}

				try {
					conn.isPingOperation = true;
					Connection realConn = conn.getRealConnection();
					Statement statement = realConn.createStatement();
					ResultSet rs = statement.executeQuery(this.poolPingQuery);
					rs.close();
					statement.close();
					// Rolls back so that the ping leaves no transaction open on a connection that
					// does not auto-commit.
					if (!realConn.getAutoCommit()) {
						realConn.rollback();
					}
					usable = true;
				} catch (Throwable e) {
					log.warn(new StringBuilder("[").append(this.id).append("]PingQuery '").append(this.poolPingQuery).append("' 失败: ")
							.append(e.getMessage()).toString());
					try {
						conn.getRealConnection().close();
					} catch (Throwable e1) {
					}
					usable = false;
				}
			}
		}

		return usable;
	}

	/**
	 * Marks the calling thread as borrowing and borrows from the pool. canReturn is set so that
	 * exactly one later pushConnection goes through. The finally block clears the flag even when
	 * the borrow fails. Any failure, such as a timeout or a factory error, is logged to DBMonitor
	 * and rethrown as SQLException.
	 */
	private PersistenceConnection popConnection(String username, String password) throws SQLException {
		PersistenceConnection conn = null;
		try {
			isBorrowing.set(true);
			conn = objectPool.borrowObject();
			if (conn != null) {
				conn.setCanReturn(true);
			}
			int idle = objectPool.getNumIdle();
			long active = objectPool.getNumActive();
			int waiter = objectPool.getNumWaiters();
			log.debug(new StringBuilder(String.valueOf(id)).append("获取连接：").append(idle).append("(").append(poolMaximumIdleConnections).append(")/").append(idle + active)
					.append("(").append(poolMaximumConnections).append("), waitNum: ").append(waiter).toString());
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new SQLException(e);
		} finally {
			isBorrowing.set(false);
		}

		// Records the wrapper in the current Context's ConnectionInfo, when one is present, so
		// that the connections of that context can be tracked.
		ConnectionInfo connectionInfo = Context.getCurrent().get(ConnectionInfo.class);
		if (connectionInfo != null) {
			connectionInfo.addConnections(conn);
		}

		return conn;
	}

	/**
	 * The Context entry is removed before the canReturn check, so even a rejected return clears
	 * the registration. Clearing canReturn before returnObject makes a repeated push of the same
	 * wrapper return without touching the pool.
	 */
	public void pushConnection(PersistenceConnection conn) throws SQLException {
		ConnectionInfo connectionInfo = Context.getCurrent().get(ConnectionInfo.class);
		if (connectionInfo != null) {
			connectionInfo.removeConnections(conn);
		}

		// A second push of the same wrapper after a borrow finds the flag false and stops here.
		if (conn.isCanReturn() == false) {
			return;
		}

		conn.setCanReturn(false);

		objectPool.returnObject(conn);
		int idle = objectPool.getNumIdle();
		long active = objectPool.getNumActive();
		log.debug(new StringBuilder(String.valueOf(id)).append("归还连接：").append(idle).append("(").append(poolMaximumIdleConnections).append(")/").append(idle + active)
				.append("(").append(poolMaximumConnections).append(")").toString());
	}

	@Override
	public void setLoginTimeout(int loginTimeout) throws SQLException {
		DriverManager.setLoginTimeout(loginTimeout);
	}

	@Override
	public void setLogWriter(PrintWriter logWriter) throws SQLException {
		DriverManager.setLogWriter(logWriter);
	}

	/**
	 * Reserves a slot by incrementing first, then creates a driver connection through
	 * DriverManager with the password passed through DesTool.desDiscryptPlus. For example, with a
	 * maximum of 10 and 10 already counted, the count goes to 11, is decremented back, and null is
	 * returned. The thread's log4j ThreadContext must hold a "dbMonitor" value, because new
	 * StringBuffer(null) throws NullPointerException.
	 */
	private PersistenceConnection tryCreateConnection() throws SQLException {
		String dbMonitorStr = ThreadContext.get("dbMonitor");
		StringBuffer dbMonitor = new StringBuffer(dbMonitorStr);
		PersistenceConnection conn;
		long start = System.currentTimeMillis();

		conn = null;
		if (this.connectionCount.incrementAndGet() <= this.poolMaximumConnections) {
			try {
				DriverManager.setLoginTimeout(this.jdbcTimeOut);
				ConnectionHandler handler = new ConnectionHandler(DriverManager.getConnection(this.jdbcUrl, this.jdbcUsername,
						DesTool.desDiscryptPlus(this.jdbcPassword)));
				conn = new PersistenceConnection(handler, this);
				handler.setPersistenceConnection(conn);
			} catch (Exception e) {
				// Gives back the reserved slot before rethrowing, so a failed connect does not
				// permanently lower the capacity.
				this.connectionCount.decrementAndGet();
				logger.error(e.getMessage(), e);
				throw e;
			}
			this.localRequestCount.incrementAndGet();
		} else {
			this.connectionCount.decrementAndGet();
		}

		long end = System.currentTimeMillis();
		if (logger.isDebugEnabled()) {
			dbMonitor.append(new StringBuilder("create new connection costs:").append(end - start).append("ms\n").toString());
		}
		if (conn != null) {
			log.debug("[Acms]获取连接, from create conn");
		}

		return conn;
	}

	/**
	 * Takes the oldest wrapper from the calling thread's own idle queue. When it gets one, it
	 * lowers idleCount and counts a local request.
	 */
	private PersistenceConnection tryGetLocalIdleConnection() {
		String dbMonitorStr = ThreadContext.get("dbMonitor");
		StringBuffer dbMonitor = new StringBuffer(dbMonitorStr);
		long mark = System.currentTimeMillis();

		PersistenceConnection conn = null;
		ConcurrentLinkedQueue<PersistenceConnection> idleConnections = this.allThreadsIdleConnections.get(Thread.currentThread());
		if (idleConnections != null && (conn = idleConnections.poll()) != null) {
			this.idleCount.decrementAndGet();
			this.localRequestCount.incrementAndGet();
		}

		long cost = System.currentTimeMillis() - mark;
		this.timeTrack.get().add(new StringBuilder("localIdle:").append(cost).toString());
		if (logger.isDebugEnabled()) {
			dbMonitor.append("get local idle costs:【").append(cost).append("】ms").append("\n");
		}
		if (conn != null) {
			log.debug("[Acms]获取连接, from local idle");
		}

		return conn;
	}

	/**
	 * Shuffles the thread keys so that repeated takes spread across other threads' queues instead
	 * of always draining the same one. The caller's own queue is skipped.
	 */
	private PersistenceConnection tryGetOtherIdleConnection() {
		String dbMonitorStr = ThreadContext.get("dbMonitor");
		StringBuffer dbMonitor = new StringBuffer(dbMonitorStr);
		long mark = System.currentTimeMillis();

		PersistenceConnection conn = null;
		List<Thread> threads = new ArrayList<Thread>(this.allThreadsIdleConnections.keySet());
		Collections.shuffle(threads);
		for (Thread thread : threads) {

			if (thread == Thread.currentThread() || thread == null) {
				continue;
			}
			ConcurrentLinkedQueue<PersistenceConnection> idleConnections = this.allThreadsIdleConnections.get(thread);
			if (idleConnections == null) {
				continue;
			}
			// poll is atomic, so when several threads take from the same queue each wrapper goes
			// to only one of them.
			if ((conn = idleConnections.poll()) != null) {
				this.idleCount.decrementAndGet();
				break;
			}
		}

		long cost = System.currentTimeMillis() - mark;
		this.timeTrack.get().add(new StringBuilder("otherIdle:").append(cost).toString());
		if (logger.isDebugEnabled()) {
			dbMonitor.append(new StringBuilder("get other idle connection costs:【").append(cost).append("】ms\n").toString());
		}
		if (conn != null) {
			log.debug("[Acms]获取连接, from other idle");
		}

		return conn;
	}

	/**
	 * Looks only at the head of the calling thread's active queue. The head is claimed when its
	 * checkout time exceeds poolMaximumCheckoutTime and remove succeeds. The claimed connection's
	 * uncommitted work is rolled back, and its driver connection is put into a fresh wrapper while
	 * the old wrapper is invalidated.
	 */
	private PersistenceConnection tryGetOverLocalActiveConnection() throws SQLException {
		String dbMonitorStr = ThreadContext.get("dbMonitor");
		StringBuffer dbMonitor = new StringBuffer(dbMonitorStr);
		long mark = System.currentTimeMillis();

		PersistenceConnection conn = null;
		PersistenceConnection oldestActiveConnection = null;
		ConcurrentLinkedQueue<PersistenceConnection> activeConnections = this.allThreadsActiveConnections.get(Thread.currentThread());
		if (activeConnections != null && (oldestActiveConnection = activeConnections.peek()) != null) {
			long longestCheckoutTime = oldestActiveConnection.getCheckoutTime();
			// remove returns true for only one caller, so two threads cannot both claim the same
			// overdue wrapper.
			if (longestCheckoutTime > this.poolMaximumCheckoutTime && activeConnections.remove(oldestActiveConnection)) {
				this.claimedOverdueConnectionCount.incrementAndGet();
				this.accumulatedCheckoutTimeOfOverdueConnections.addAndGet(longestCheckoutTime);
				this.accumulatedCheckoutTime.addAndGet(longestCheckoutTime);
				activeConnections.remove(oldestActiveConnection);
				if (!oldestActiveConnection.getRealConnection().getAutoCommit()) {
					oldestActiveConnection.getRealConnection().rollback();
				}
				conn = new PersistenceConnection(oldestActiveConnection.getRealConnection(), this);
				oldestActiveConnection.invalidate();
			}
		}

		long cost = System.currentTimeMillis() - mark;
		this.timeTrack.get().add(new StringBuilder("localActive:").append(cost).toString());
		if (logger.isDebugEnabled()) {
			dbMonitor.append(new StringBuilder("take over local active costs:【").append(cost).append("】ms\n").toString());
		}
		if (conn != null) {
			log.debug("[Acms]获取连接, from local active");
		}

		return conn;
	}

	/**
	 * Scans other threads for an overdue head, with a default threshold of 20000 ms: a head
	 * checked out for 25000 ms is claimed, and one at 15000 ms moves the scan on to the next
	 * thread. The first successful claim ends the scan.
	 */
	private PersistenceConnection tryGetOverOtherActiveConnection() throws SQLException {
		String dbMonitorStr = ThreadContext.get("dbMonitor");
		StringBuffer dbMonitor = new StringBuffer(dbMonitorStr);
		long mark = System.currentTimeMillis();

		PersistenceConnection conn = null;
		Iterator<Entry<Thread, ConcurrentLinkedQueue<PersistenceConnection>>> it = this.allThreadsActiveConnections.entrySet().iterator();

		while (it.hasNext()) {
			Entry<Thread, ConcurrentLinkedQueue<PersistenceConnection>> entry = it.next();
			Thread thread = entry.getKey();
			if (thread == Thread.currentThread()) {
				continue;
			}
			ConcurrentLinkedQueue<PersistenceConnection> activeConnections = entry.getValue();
			if (activeConnections == null) {
				continue;
			}

			long longestCheckoutTime = 0L;
			PersistenceConnection oldestActiveConnection = null;
			while ((oldestActiveConnection = activeConnections.peek()) != null) {
				longestCheckoutTime = oldestActiveConnection.getCheckoutTime();

				if (longestCheckoutTime <= this.poolMaximumCheckoutTime) {
					oldestActiveConnection = null;
					break;
				}

				// If another thread removed this head first, the loop peeks again and examines the
				// new head.
				if (activeConnections.remove(oldestActiveConnection)) {
					break;
				}
			}

			if (oldestActiveConnection == null) {
				continue;
			}

			this.claimedOverdueConnectionCount.incrementAndGet();
			this.accumulatedCheckoutTimeOfOverdueConnections.addAndGet(longestCheckoutTime);
			this.accumulatedCheckoutTime.addAndGet(longestCheckoutTime);

			if (!oldestActiveConnection.getRealConnection().getAutoCommit()) {
				oldestActiveConnection.getRealConnection().rollback();
			}

			conn = new PersistenceConnection(oldestActiveConnection.getRealConnection(), this);
			oldestActiveConnection.invalidate();
			break;
		}

		long cost = System.currentTimeMillis() - mark;
		this.timeTrack.get().add(new StringBuilder("otherActive:").append(cost).toString());
		if (logger.isDebugEnabled()) {
			dbMonitor.append(new StringBuilder("take other active costs:【").append(cost).append("】ms\n").toString());
		}
		if (conn != null) {
			log.debug("[Acms]获取连接, from other active");
		}

		return conn;
	}

	/**
	 * Reserves an idle slot by incrementing, then queues a fresh wrapper under the calling thread
	 * and invalidates the old one. The fresh wrapper copies the old timestamps and records the
	 * return time. For example, with a limit of 5 and 5 already idle, the count reaches 6, is
	 * decremented back, and false is returned.
	 */
	private boolean tryGiveToIdleCache(PersistenceConnection conn) {
		if (this.idleCount.incrementAndGet() <= this.poolMaximumIdleConnections) {
			PersistenceConnection newConn = new PersistenceConnection(conn.getRealConnection(), this);
			// Only the calling thread inserts its own key here, so this get followed by put cannot
			// race with itself.
			ConcurrentLinkedQueue<PersistenceConnection> idleConnections = this.allThreadsIdleConnections.get(Thread.currentThread());
			if (idleConnections == null) {
				idleConnections = new ConcurrentLinkedQueue<PersistenceConnection>();
				this.allThreadsIdleConnections.put(Thread.currentThread(), idleConnections);
			}
			newConn.setCreatedTimestamp(conn.getCreatedTimestamp());
			newConn.setLastUsedTimestamp(conn.getLastUsedTimestamp());
			newConn.setReturnTimeStamp(System.currentTimeMillis());
			idleConnections.add(newConn);
			conn.invalidate();
			return true;
		} else {
			this.idleCount.decrementAndGet();
			return false;
		}
	}

	/**
	 * Called by the pool factory when a connection goes back to the pool, so that the refresh task
	 * finds it under the returning thread.
	 */
	void addIdleConnection(final PersistenceConnection conn) {
		// compute is atomic per key, so creating the queue and adding to it cannot interleave with
		// removeIdleConnection on the same thread's entry.
		this.allThreadsIdleConnections.compute(Thread.currentThread(), (thread, idleConnections) -> {
			idleConnections = idleConnections == null ? new ConcurrentLinkedQueue<PersistenceConnection>() : idleConnections;
			idleConnections.add(conn);
			return idleConnections;
		});
	}

	/**
	 * Called by the pool factory when a connection is borrowed or destroyed. A thread's queue is
	 * dropped once it is empty.
	 */
	void removeIdleConnection(final PersistenceConnection conn) {
		// Scans every thread because the thread that returned a wrapper may differ from the one
		// removing it. Returning null from computeIfPresent deletes the key. That happens only
		// when this call removed the wrapper and the queue is left empty; a queue that was already
		// empty stays.
		for (Thread thread : this.allThreadsIdleConnections.keySet()) {
			this.allThreadsIdleConnections.computeIfPresent(thread,
					(key, idleConnections) -> idleConnections.remove(conn) && idleConnections.isEmpty() ? null : idleConnections);
		}
	}

	/**
	 * Polls waiters until one that is not obsolete is found, wakes it, and invalidates the
	 * returned wrapper. The replacement wrapper is built once and reused across skipped buckets.
	 * When the queue runs out, false is returned and conn stays valid.
	 */
	private boolean tryGiveToWaitBucket(PersistenceConnection conn) {
		PersistenceConnection newConn = null;
		WaitBucket waitBucket = this.waitBucketQueue.poll();
		while (waitBucket != null) {
			if (newConn == null) {
				newConn = new PersistenceConnection(conn.getRealConnection(), this);
				newConn.setCreatedTimestamp(conn.getCreatedTimestamp());
				newConn.setLastUsedTimestamp(conn.getLastUsedTimestamp());
				newConn.setReturnTimeStamp(System.currentTimeMillis());
			}
			synchronized (waitBucket) {
				// The obsolete flag is checked inside the bucket's monitor, which notifyAll also
				// requires. A bucket marked obsolete before the lock is taken is skipped.
				if (waitBucket.obsolete) {
					waitBucket = this.waitBucketQueue.poll();
					continue;
				}
				waitBucket.notifyAll();
			}
			conn.invalidate();
			this.usedWaitBucketCount.incrementAndGet();
			// Adds how long the chosen bucket existed, from its createTime until the handoff, to
			// the bucket statistics.
			this.accumulatedWaitBucketUsageTime.addAndGet(System.currentTimeMillis() - waitBucket.createTime);
			return true;
		}
		return false;
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return null;
	}

	/**
	 * Runs at most once per poolLogInterval: it dumps status at debug level, starts a new
	 * statistics interval, then prunes per-thread entries. For example, with the 10000 ms default,
	 * a call 12000 ms after the last log does the work, and one 8000 ms after it returns at once.
	 */
	private void updateLog() {
		if (System.currentTimeMillis() - this.lastLogTime > this.poolLogInterval) {
			this.lastLogTime = System.currentTimeMillis();
			if (logger.isDebugEnabled()) {
				logger.debug(this.doStatus());
			}
			doRefreshStatus();

			Iterator<Entry<Thread, Long>> it = this.allThreadsTimeStamp.entrySet().iterator();
			while (it.hasNext()) {
				Entry<Thread, Long> entry = it.next();
				Long value = entry.getValue();
				if (value == null) {
					continue;
				}

				boolean withoutActive = false, withoutIdle = false;
				// An entry is pruned only when its timestamp is older than the maximum checkout
				// time. Its empty queues are removed first, and the timestamp itself goes only
				// when neither queue remains.
				if (System.currentTimeMillis() - value > this.poolMaximumCheckoutTime) {
					ConcurrentLinkedQueue<PersistenceConnection> conns = this.allThreadsActiveConnections.get(entry.getKey());
					if (conns == null) {
						withoutActive = true;
					} else if (conns.isEmpty()) {
						this.allThreadsActiveConnections.remove(entry.getKey());
						withoutActive = true;
					}

					conns = this.allThreadsIdleConnections.get(entry.getKey());
					if (conns == null) {
						withoutIdle = true;
					} else if (conns.isEmpty()) {
						this.allThreadsIdleConnections.remove(entry.getKey());
						withoutIdle = true;
					}

					if (withoutActive && withoutIdle) {
						it.remove();
					}
				}
			}
		}
	}

	/**
	 * Runs on the timer thread. It walks every thread's idle queue and runs the refresh query on
	 * each wrapper unused for longer than the refresh period.
	 */
	private class RefreshConnectionTask extends TimerTask {

		@Override
		public void run() {
			if (log.isDebugEnabled()) {
				log.debug(new StringBuilder("[").append(PersistenceDataSource.this.id).append("]start refresh connection.").toString());
			}

			if (PersistenceDataSource.this.poolRefreshQuery == null) {
				if (log.isDebugEnabled()) {
					log.debug(
							new StringBuilder("[").append(PersistenceDataSource.this.id).append("]poolRefreshQuery is null, skip refresh connection.")
									.toString());
				}
				return;
			}

			Iterator<Entry<Thread, ConcurrentLinkedQueue<PersistenceConnection>>> it = PersistenceDataSource.this.allThreadsIdleConnections.entrySet()
					.iterator();
			while (it.hasNext()) {
				Entry<Thread, ConcurrentLinkedQueue<PersistenceConnection>> entry = it.next();
				ConcurrentLinkedQueue<PersistenceConnection> idleConnections = entry.getValue();
				if (idleConnections == null) {
					continue;
				}

				Iterator<PersistenceConnection> iterator = idleConnections.iterator();
				while (iterator.hasNext()) {
					PersistenceConnection conn = iterator.next();
					// For example, with the default period of 600000 ms, a wrapper last used
					// 650000 ms ago is refreshed.
					if (System.currentTimeMillis() - conn.getLastUsedTimestamp() > PersistenceDataSource.this.poolRefreshConnectionPeriod) {
						try {
							if (PersistenceDataSource.log.isDebugEnabled()) {
								PersistenceDataSource.log
										.debug(new StringBuilder("[").append(PersistenceDataSource.this.id).append("]start executing refresh query ... ")
												.toString());
							}
							Connection realConn = conn.getRealConnection();
							Statement statement = realConn.createStatement();
							ResultSet rs = statement.executeQuery(PersistenceDataSource.this.poolRefreshQuery);
							rs.close();
							statement.close();
							// Rolls back so that the refresh query leaves no transaction open on a
							// connection that does not auto-commit.
							if (!realConn.getAutoCommit()) {
								realConn.rollback();
							}
							if (PersistenceDataSource.log.isDebugEnabled()) {
								PersistenceDataSource.log.debug(new StringBuilder("[").append(PersistenceDataSource.this.id)
										.append("]finish executing refresh query . ").toString());
							}
						} catch (Exception e) {
							// A failed refresh closes the driver connection but leaves the wrapper
							// queued. pingConnection and checkConnection then find it closed.
							PersistenceDataSource.log.warn(new StringBuilder("[").append(PersistenceDataSource.this.id).append("]RefreshQuery '")
									.append(PersistenceDataSource.this.poolRefreshQuery).append("' 失败: ").append(e.getMessage()).toString());
							try {
								conn.getRealConnection().close();
							} catch (Exception e1) {
							}
						}
					}
				}
			}
		}
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return null;
	}

	/**
	 * Like pingConnection but without any idle threshold. When pinging is enabled and
	 * Pool.PingConnectionOnSQLException is "true", every call runs the ping query. On failure it
	 * closes the driver connection and returns false.
	 */
	boolean checkConnection(final PersistenceConnection conn) {
		boolean usable = true;

		try {
			usable = !conn.getRealConnection().isClosed();
		} catch (SQLException e) {
			usable = false;
		}

		if (usable && this.poolPingEnabled && this.poolPingConnectionOnException) {
			try {
				conn.isPingOperation = true;
				Connection realConn = conn.getRealConnection();
				Statement statement = realConn.createStatement();
				ResultSet rs = statement.executeQuery(this.poolPingQuery);
				rs.close();
				statement.close();
				if (!realConn.getAutoCommit()) {
					realConn.rollback();
				}
				usable = true;
			} catch (Throwable e) {
				log.warn(new StringBuilder("PingQuery '").append(this.poolPingQuery).append("' 失败: ").append(e.getMessage()).toString());
				try {
					conn.getRealConnection().close();
				} catch (Throwable e1) {
				}
				usable = false;
			}
		}

		return usable;
	}

	/**
	 * Monitor object that a waiter parks on. createTime feeds the wait-bucket statistics, and the
	 * volatile obsolete flag is read by tryGiveToWaitBucket from other threads.
	 */
	private class WaitBucket {

		public long createTime;

		public volatile boolean obsolete;

		public WaitBucket() {
			this.createTime = System.currentTimeMillis();
			this.obsolete = false;
		}
	}

	/**
	 * Exposes the live pool that popConnection and pushConnection use, so callers share its state
	 * and limits.
	 */
	public GenericObjectPool<PersistenceConnection> getObjectPool() {
		return objectPool;
	}

	/**
	 * The timer that runs the refresh query; null when Pool.RefreshQuery is not set.
	 */
	public Timer getTimer() {
		return timer;
	}

}
