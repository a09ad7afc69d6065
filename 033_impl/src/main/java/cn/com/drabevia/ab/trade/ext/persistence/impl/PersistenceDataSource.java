/*
 * Pools JDBC connections per thread: two concurrent maps keyed by thread hold each thread's queues
 * of active and idle PersistenceConnection wrappers, and atomic counters track totals and
 * statistics. getConnection runs popConnection, which tries the caller's idle queue, then creating
 * a connection or taking another thread's idle one, then reclaiming a connection checked out
 * longer than the maximum, and finally parks on a WaitBucket. pushConnection takes a returned
 * wrapper off the caller's active queue and hands its real connection to a waiting bucket, the
 * idle cache, or closes it. Every handover wraps the same real connection in a fresh
 * PersistenceConnection and invalidates the old wrapper. A Timer started in initialize runs the
 * refresh query on long-unused idle connections, and updateLog periodically logs status, resets
 * statistics and prunes stale thread entries.
 */
package cn.com.drabevia.ab.trade.ext.persistence.impl;

import cn.com.drabevia.monitor.MonitorPlugin;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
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
import org.apache.log4j.MDC;

/**
 * 数据库连接池实现
 * 
 */
@SuppressWarnings({ "unused", "unchecked" })
public class PersistenceDataSource implements DataSource {

    /**
     * 待处理通知
     */
    private class WaitBucket {

        /**
         * Set by tryGiveToWaitBucket while holding the bucket's monitor; volatile so the waiting
         * thread sees it after waking, and null after the wait means nothing was handed over.
         */
        public volatile PersistenceConnection connection;
        /**
         * tryGiveToWaitBucket adds the time from this stamp to the handover into
         * accumulatedWaitBucketUsageTime.
         */
        public long                           createTime = System.currentTimeMillis();
        /**
         * Set by the waiting thread when its wait ends; tryGiveToWaitBucket skips buckets marked
         * this way, so no connection is given to a thread that has stopped waiting.
         */
        public volatile boolean               obsolete   = false;
    }

    // Used only to format timestamps in the DBMonitor debug text built by popConnection.
    private SimpleDateFormat dateFormat                               = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss_SSS");

    private static final Log log                                      = LogFactory.getLog(PersistenceDataSource.class);
    // The DBMonitor category receives the per-request traces and the periodic status dump; log
    // receives general warnings and errors.
    private static final Log logger                                   = LogFactory.getLog("DBMonitor");

    // Keys read by initialize; all four JDBC keys except TimeOut must be present or construction
    // fails.
    private static final String PROP_JDBC_DRIVER                      = "JDBC.Driver";
    private static final String PROP_JDBC_PASSWORD                    = "JDBC.Password";
    private static final String PROP_JDBC_URL                         = "JDBC.ConnectionURL";
    private static final String PROP_JDBC_USERNAME                    = "JDBC.Username";
    private static final String PROP_JDBC_TIMEOUT                     = "JDBC.TimeOut";

    // Pool keys are all optional; initialize supplies a default for each one that is absent.
    private static final String PROP_POOL_AUTO_ROLL_BACK              = "Pool.AutoRollBack";
    private static final String PROP_POOL_DROP_CONN_NOT_USED_FOR      = "Pool.DropConnectionsNotUsedFor";
    private static final String PROP_POOL_LOG_INTERVAL                = "Pool.LogInterval";
    private static final String PROP_POOL_MAX_CHECKOUT_TIME           = "Pool.MaximumCheckoutTime";
    private static final String PROP_POOL_MAX_CONN                    = "Pool.MaximumConnections";
    private static final String PROP_POOL_MAX_IDLE_CONN               = "Pool.MaximumIdleConnections";
    private static final String PROP_POOL_PING_CONN_NOT_USED_FOR      = "Pool.PingConnectionsNotUsedFor";
    private static final String PROP_POOL_PING_QUERY                  = "Pool.PingQuery";
    private static final String PROP_POOL_REFRESH_QUERY               = "Pool.RefreshQuery";
    private static final String PROP_POOL_TIME_TO_WAIT                = "Pool.TimeToWait";
    private static final String PROP_POOL_REFRESH_CONNECTION_PERIOD   = "Pool.RefreshConnectionPeriod";

    // Turns a fraction into a percentage with two decimals, for example 0.1234 becomes 12.34%.
    private static String getRateString(double rate) {
        return new StringBuilder(String.valueOf(new DecimalFormat("0.00").format(rate * 100))).append("%").toString();
    }

    /**
     * 获得连接的真实连接,如果连接不是通过连接池创建的,则原样返回
     * 
     * @param conn
     * @return
     */
    public static Connection unwrapConnection(Connection conn) {
        // Connections of any other type are returned unchanged.
        if (conn instanceof PersistenceConnection) {
            return ((PersistenceConnection) conn).getRealConnection();
        }
        return conn;
    }

    // 累积检出时间
    private AtomicLong                                                     accumulatedCheckoutTime                        = new AtomicLong(0);

    // 累积运行超时连接检出时间
    private AtomicLong                                                     accumulatedCheckoutTimeOfOverdueConnections    = new AtomicLong(0);

    // getConnection的累积时间
    private AtomicLong                                                     accumulatedRequestTime                         = new AtomicLong(0);

    // 等待桶累积使用时间
    private AtomicLong                                                     accumulatedWaitBucketUsageTime                 = new AtomicLong(0);

    // 累积等待时间
    private AtomicLong                                                     accumulatedWaitTime                            = new AtomicLong(0);

    // 所有线程的活跃连接
    private Map<Thread, ConcurrentLinkedQueue<PersistenceConnection>>      allThreadsActiveConnections                    = new ConcurrentHashMap();

    // 所有线程的空闲连接
    private Map<Thread, ConcurrentLinkedQueue<PersistenceConnection>>      allThreadsIdleConnections                      = new ConcurrentHashMap();

    // 所有线程的时间戳,用于清理过期线程的记录
    private Map<Thread, Long>                                              allThreadsTimeStamp                            = new ConcurrentHashMap();

    // 坏连接数
    private AtomicLong                                                     badConnectionCount                             = new AtomicLong(0);

    // 被回收的超时连接数
    private AtomicLong                                                     claimedOverdueConnectionCount                  = new AtomicLong(0);

    // 连接池关闭标识
    private AtomicBoolean                                                  closing                                        = new AtomicBoolean(false);

    // 当前连接池连接数
    private AtomicLong                                                     connectionCount                                = new AtomicLong();

    // 进入等待次数
    private AtomicLong                                                     hadToWaitCount                                 = new AtomicLong(0);

    // 空闲连接数
    private AtomicLong                                                     idleCount                                      = new AtomicLong();

    // 统计重置时忽略的请求次数
    private AtomicLong                                                     ignoreRequestCount                             = new AtomicLong(0);

    // JDBC驱动
    private String                                                         jdbcDriver;

    // JDBC password
    private String                                                         jdbcPassword;

    // JDBC连接地址
    private String                                                         jdbcUrl;

    // JDBC用户名
    private String                                                         jdbcUsername;

    // JDBC连接超时时间
    private int                                                            jdbcTimeOut                                    = 30;

    // 上次日志打印时间
    private long                                                           lastLogTime;

    // 本地连接请求次数
    private AtomicLong                                                     localRequestCount                              = new AtomicLong(0);

    // 归还连接时自动做ROLLBACK
    private boolean                                                        poolAutoRollBack;

    // 清理空闲连接阈值（默认3分钟）
    private int                                                            poolDropConnectionsNotUsedFor;

    // 日志打印间隔
    private long                                                           poolLogInterval;

    // 最大运行状态（在此时间内未释放连接，则将被视为处理超时，连接池有权回收连接）
    private int                                                            poolMaximumCheckoutTime;

    // 最大连接数
    private int                                                            poolMaximumConnections;

    // 连接池内最大允许空闲连接数（默认5）
    private int                                                            poolMaximumIdleConnections;

    // 空闲连接回收阈值（连接池将会检测连接是否有效）
    private int                                                            poolPingConnectionsNotUsedFor;

    // 是否允许验证有效性
    private boolean                                                        poolPingEnabled;

    // 验证有效性SQL
    private String                                                         poolPingQuery;

    // 定时刷新SQL
    private String                                                         poolRefreshQuery;

    // 连接池当前无可用连接时的最大等待时间；
    private int                                                            poolTimeToWait;

    // 定时刷新连接池连接间隔
    private int                                                            poolRefreshConnectionPeriod;

    // 请求次数
    private AtomicLong                                                     requestCount                                   = new AtomicLong(0);

    // 时间跟踪
    private volatile List<String>                                          sampleTimeTrack;

    // 线程变量，用于获取连接时暂时保存“时间轨迹”
    private ThreadLocal<List<String>>                                      timeTrack                                      = new ThreadLocal<List<String>>();

    // 等待桶使用次数
    private AtomicLong                                                     usedWaitBucketCount                            = new AtomicLong(0);

    // 等待桶队列
    private ConcurrentLinkedQueue<WaitBucket>                              waitBucketQueue                                = new ConcurrentLinkedQueue<WaitBucket>();

    /**
     * obtain a database connection pool instance
     * 
     * @param prop
     *            the database initialized properties
     */
    public PersistenceDataSource(Map<String, String> prop) {
        // Registration comes before the properties are checked, so the MBean registration happens
        // even when initialize then throws.
        MonitorPlugin.registerMonitorMBean(this);
        // Besides reading the settings, initialize loads the driver and starts the refresh timer.
        initialize(prop);
    }

    // Concatenates the three strings and takes the String hash, so the same triple always yields
    // the same code; a null part is concatenated as the text null.
    private int assembleConnectionTypeCode(String url, String username, String password) {
        return (url + username + password).hashCode();
    }

    // Starts a new statistics window: sums and counters go to zero, but requestCount keeps running
    // and is copied into ignoreRequestCount, so the averages divide by requests made since this
    // call. The overdue and bad-connection counters are not reset here.
    public void doRefreshStatus() {
        accumulatedCheckoutTime.set(0);
        accumulatedRequestTime.set(0);
        accumulatedWaitTime.set(0);
        hadToWaitCount.set(0);
        localRequestCount.set(0);
        // Averages use requestCount minus this value, for example 120 total with 100 ignored means
        // a window of 20 requests.
        ignoreRequestCount.set(requestCount.get());
        accumulatedWaitBucketUsageTime.set(0);
        usedWaitBucketCount.set(0);
    }

    // Builds the multi-line status text that updateLog writes to the DBMonitor log; the password
    // appears only as a mask or NULL.
    public String doStatus() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\n===============================================================");
        buffer.append("\n JDBC.Driver                     ").append(jdbcDriver);
        buffer.append("\n JDBC.Url                        ").append(jdbcUrl);
        buffer.append("\n JDBC.Username                   ").append(jdbcUsername);
        buffer.append("\n JDBC.Password                   ").append(jdbcPassword == null ? "NULL" : "************");
        buffer.append("\n Pool.MaxConnections             ").append(poolMaximumConnections);
        buffer.append("\n Pool.MaxIdleConnections         ").append(poolMaximumIdleConnections);
        buffer.append("\n Pool.AutoRollBack               ").append(poolAutoRollBack);
        buffer.append("\n Pool.MaxCheckoutTime            ").append(poolMaximumCheckoutTime);
        buffer.append("\n Pool.TimeToWait                 ").append(poolTimeToWait);
        buffer.append("\n Pool.PingEnabled                ").append(poolPingEnabled);
        buffer.append("\n Pool.PingQuery                  ").append(poolPingQuery);
        buffer.append("\n Pool.RefreshQuery                  ").append(poolRefreshQuery);
        buffer.append("\n Pool.PingConnectionsNotUsedFor  ").append(poolPingConnectionsNotUsedFor);
        buffer.append("\n Pool.DropConnectionsNotUsedFor  ").append(poolDropConnectionsNotUsedFor);
        buffer.append("\n Pool.LogInterval                ").append(poolLogInterval);
        buffer.append("\n --------------------------------------------------------------");
        buffer.append("\n connections                     ").append(getConnectionCount());
        buffer.append("\n idleConnections                 ").append(getIdleCount());
        buffer.append("\n operationThreads                ").append(getOperationThreadCount());
        buffer.append("\n waitBucketQueueSize             ").append(getWaitBucketQueueSize());
        buffer.append("\n requestCount                    ").append(getRequestCount());
        buffer.append("\n localRequestRate                ").append(getRateString(getLocalRequestRate()));
        buffer.append("\n averageRequestTime              ").append(getAverageRequestTime());
        buffer.append("\n averageCheckoutTime             ").append(getAverageCheckoutTime());
        buffer.append("\n claimedOverdue                  ").append(getClaimedOverdueConnectionCount());
        buffer.append("\n averageOverdueCheckoutTime      ").append(getAverageOverdueCheckoutTime());
        buffer.append("\n hadToWaitRate                   ").append(getRateString(getHadToWaitRate()));
        buffer.append("\n averageWaitTime                 ").append(getAverageWaitTime());
        buffer.append("\n averageWaitBucketTime           ").append(getAverageWaitBucketTime());
        buffer.append("\n badConnectionCount              ").append(getBadConnectionCount());
        buffer.append("\n===============================================================");
        // sampleTimeTrack is the step timing list of the latest successful popConnection, such as
        // [localIdle:0, otherIdle:1, wait(2):150, prepare:0, total=152].
        buffer.append(new StringBuilder("\nsample time track:").append(sampleTimeTrack));

        return buffer.toString();
    }

    // Runs forceCloseAll when the pool object is collected.
    @Override
    protected void finalize() throws Throwable {
        this.forceCloseAll();
    }

    /**
     * 强制关闭所有连接
     */
    public void forceCloseAll() {
        // Only one caller runs the close at a time; while closing is true, popConnection throws
        // and pushConnection returns without doing anything.
        if (!closing.compareAndSet(false, true)) {
            return;
        }

        Iterator<ConcurrentLinkedQueue<PersistenceConnection>> allActiveIts = allThreadsActiveConnections.values().iterator();
        while (allActiveIts.hasNext()) {
            ConcurrentLinkedQueue<PersistenceConnection> activeConnections = allActiveIts.next();

            Iterator<PersistenceConnection> it = activeConnections.iterator();
            while (it.hasNext()) {
                PersistenceConnection conn = it.next();
                // The count drops before the close is attempted, so it falls even when rollback or
                // close throws.
                connectionCount.decrementAndGet();
                try {
                    conn.invalidate();
                    Connection realConn = conn.getRealConnection();
                    // An open transaction is rolled back first so uncommitted work is discarded
                    // explicitly rather than left to the driver's close behaviour.
                    if (!realConn.getAutoCommit()) {
                        realConn.rollback();
                    }
                    realConn.close();
                } catch (Exception e) {
                    // ignore
                }
            }
            // Emptying each queue before clearing the map leaves no wrapper reachable through a
            // queue some thread still holds.
            activeConnections.clear();
        }
        allThreadsActiveConnections.clear();

        Iterator<ConcurrentLinkedQueue<PersistenceConnection>> allIdleIts = allThreadsIdleConnections.values().iterator();
        while (allIdleIts.hasNext()) {
            ConcurrentLinkedQueue<PersistenceConnection> idleConnections = allIdleIts.next();
            Iterator<PersistenceConnection> it = idleConnections.iterator();
            while (it.hasNext()) {
                PersistenceConnection conn = it.next();
                // Idle connections are counted in both idleCount and connectionCount, so both are
                // lowered.
                idleCount.decrementAndGet();
                connectionCount.decrementAndGet();
                try {
                    conn.invalidate();
                    Connection realConn = conn.getRealConnection();
                    if (!realConn.getAutoCommit()) {
                        realConn.rollback();
                    }
                    realConn.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        allThreadsIdleConnections.clear();

        if (log.isDebugEnabled()) {
            log.debug("PersistenceDataSource forcefully closed/removed all connections.");
        }
        // Clearing the flag reopens the pool, so later getConnection calls create fresh
        // connections.
        closing.set(false);
    }

    // Sums checkout durations recorded by returns and reclaims and divides by requests in the
    // current window with integer division; 5000 ms over 12 requests gives 416.
    public long getAverageCheckoutTime() {
        long time = accumulatedCheckoutTime.get();
        long count = requestCount.get() - ignoreRequestCount.get();
        return ((count == 0) ? 0 : time / count);
    }

    // Neither counter is reset by doRefreshStatus, so this is the average over the pool's whole
    // life.
    public long getAverageOverdueCheckoutTime() {
        long count = claimedOverdueConnectionCount.get();
        long time = accumulatedCheckoutTimeOfOverdueConnections.get();
        return ((count == 0) ? 0 : time / count);
    }

    // The request time is measured from the start of popConnection's search until a valid
    // connection is registered.
    public long getAverageRequestTime() {
        long count = requestCount.get() - ignoreRequestCount.get();
        long time = accumulatedRequestTime.get();
        return (count == 0) ? 0 : time / count;
    }

    // Average time a bucket sat in the queue before a returned connection was handed to it; 3
    // handovers totalling 450 ms give 150.
    public long getAverageWaitBucketTime() {
        long count = usedWaitBucketCount.get();
        long time = accumulatedWaitBucketUsageTime.get();
        return (count == 0) ? 0 : time / count;
    }

    // Averages only over requests that waited at least once; 2 such requests totalling 300 ms give
    // 150.
    public long getAverageWaitTime() {
        long count = hadToWaitCount.get();
        long time = accumulatedWaitTime.get();
        return (count == 0) ? 0 : time / count;
    }

    /**
     * Gets the number of bad connections.
     * 
     * @return The number of bad connections.
     */
    public long getBadConnectionCount() {
        return badConnectionCount.get();
    }

    /**
     * Gets the claimed overdue connection count.
     * 
     * @return The claimed overdue connection count.
     */

    public long getClaimedOverdueConnectionCount() {
        return claimedOverdueConnectionCount.get();
    }

    @Override
    public Connection getConnection() throws SQLException {
        // Returns the proxy held by the wrapper, not the wrapper itself.
        return popConnection(jdbcUsername, jdbcPassword).getProxyConnection();
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        // The given credentials only feed the connection type code set in popConnection;
        // tryCreateConnection opens new physical connections with the configured username and
        // password.
        return popConnection(username, password).getProxyConnection();
    }

    public Long getConnectionCount() {
        return connectionCount.get();
    }

    // Fraction of requests in the current window that had to wait at least once; 3 of 12 gives
    // 0.25, shown as 25.00%.
    public double getHadToWaitRate() {
        long span = requestCount.get() - ignoreRequestCount.get();
        if (span == 0) {
            return 0;
        }
        return (double) hadToWaitCount.get() / (double) span;
    }

    /**
     * 空闲连接数
     * 
     * @return
     */
    public Long getIdleCount() {
        return idleCount.get();
    }

    public String getJdbcDriver() {
        return jdbcDriver;
    }

    public String getJdbcPassword() {
        return jdbcPassword;
    }

    public String getJdbcUrl() {
        return jdbcUrl;
    }

    public String getJdbcUsername() {
        return jdbcUsername;
    }

    // localRequestCount is raised both by hits on the caller's own idle queue and by newly created
    // connections, so this rate covers both; 9 of 12 gives 0.75.
    public double getLocalRequestRate() {
        long span = requestCount.get() - ignoreRequestCount.get();
        if (span == 0) {
            return 0;
        }
        return (double) localRequestCount.get() / (double) span;
    }

    @Override
    public int getLoginTimeout() throws SQLException {
        // This is the global DriverManager setting shared by the whole JVM; tryCreateConnection
        // overwrites it with jdbcTimeOut before each connect.
        return DriverManager.getLoginTimeout();
    }

    @Override
    public PrintWriter getLogWriter() throws SQLException {
        return DriverManager.getLogWriter();
    }

    /**
     * Gets the number of operation threads.
     * 
     * @return The number of operation threads.
     */
    public int getOperationThreadCount() {
        // Counts threads that have an active-queue entry, including ones whose queue is empty
        // until updateLog removes them.
        return allThreadsActiveConnections.size();
    }

    public int getPoolMaximumCheckoutTime() {
        return poolMaximumCheckoutTime;
    }

    public int getPoolMaximumConnections() {
        return poolMaximumConnections;
    }

    public int getPoolMaximumIdleConnections() {
        return poolMaximumIdleConnections;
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
        return requestCount.get();
    }

    public int getWaitBucketQueueSize() {
        // ConcurrentLinkedQueue.size walks the whole queue, so its cost grows with the number of
        // waiting requests.
        return waitBucketQueue.size();
    }

    /**
     * Initialize the datasource.
     * 
     * @param prop
     *            the initialized properties
     */
    private void initialize(Map<String, String> prop) {
        // Every failure in the block below, including a missing property, a bad number or an
        // unknown driver class, is logged and rethrown as a RuntimeException.
        String prop_pool_ping_query = null;

        try {
            if (prop == null) {
                throw new RuntimeException("初始化属性为空");
            }

            // check the required properties
            if (!prop.containsKey(PROP_JDBC_DRIVER) || !prop.containsKey(PROP_JDBC_URL) || !prop.containsKey(PROP_JDBC_USERNAME) || !prop.containsKey(PROP_JDBC_PASSWORD)) {
                throw new RuntimeException("缺少必输属性");
            }

            // jdbc driver
            this.jdbcDriver = prop.get(PROP_JDBC_DRIVER);

            // connection url
            this.jdbcUrl = prop.get(PROP_JDBC_URL);

            // username & password
            this.jdbcUsername = prop.get(PROP_JDBC_USERNAME);
            this.jdbcPassword = prop.get(PROP_JDBC_PASSWORD);

            String timeOut = prop.get(PROP_JDBC_TIMEOUT);
            if (timeOut != null) {
                // A value that is not an integer throws NumberFormatException, which the catch
                // below turns into a RuntimeException.
                this.jdbcTimeOut = Integer.parseInt(timeOut);
            }
            // 应该大于连接池最大允许空闲数
            this.poolMaximumConnections = prop.containsKey(PROP_POOL_MAX_CONN) ? Integer.parseInt(prop.get(PROP_POOL_MAX_CONN)) : 10;

            this.poolMaximumIdleConnections = prop.containsKey(PROP_POOL_MAX_IDLE_CONN) ? Integer.parseInt(prop.get(PROP_POOL_MAX_IDLE_CONN)) : 5;

            // 最大连接个数不小于最大空闲连接个数
            this.poolMaximumConnections = Math.max(poolMaximumConnections, poolMaximumIdleConnections);

            // Default 20000 ms; a connection held longer than this can be reclaimed by
            // popConnection, and updateLog uses the same span to decide that a thread's entries
            // are stale.
            this.poolMaximumCheckoutTime = prop.containsKey(PROP_POOL_MAX_CHECKOUT_TIME) ? Integer.parseInt(prop.get(PROP_POOL_MAX_CHECKOUT_TIME)) : 20000;

            // Default 20000 ms; popConnection waits in slices of half this value and gives up once
            // the total time exceeds it.
            this.poolTimeToWait = prop.containsKey(PROP_POOL_TIME_TO_WAIT) ? Integer.parseInt(prop.get(PROP_POOL_TIME_TO_WAIT)) : 20000;
            // Default 600000 ms, used both as the timer period and as the minimum unused age
            // before an idle connection is refreshed.
            this.poolRefreshConnectionPeriod = prop.containsKey(PROP_POOL_REFRESH_CONNECTION_PERIOD) ? Integer.parseInt(prop.get(PROP_POOL_REFRESH_CONNECTION_PERIOD)) : 600000;
            // Any value other than true, in any letter case, leaves auto rollback off.
            this.poolAutoRollBack = prop.containsKey(PROP_POOL_AUTO_ROLL_BACK) ? "true".equalsIgnoreCase(prop.get(PROP_POOL_AUTO_ROLL_BACK)) : false;

            prop_pool_ping_query = prop.get(PersistenceDataSource.PROP_POOL_PING_QUERY);
            this.poolPingQuery = prop.containsKey(PROP_POOL_PING_QUERY) ? prop_pool_ping_query : null;
            // Pinging is enabled only for a non-empty query, so a key present with an empty value
            // disables it.
            this.poolPingEnabled = (this.poolPingQuery == null || this.poolPingQuery.length() <= 0) ? false : true;

            this.poolRefreshQuery = prop.containsKey(PROP_POOL_REFRESH_QUERY) ? prop.get(PROP_POOL_REFRESH_QUERY) : null;

            // Default 0, and pingConnection runs the query only when this is above zero, so with
            // the default a configured ping query never runs.
            this.poolPingConnectionsNotUsedFor = prop.containsKey(PROP_POOL_PING_CONN_NOT_USED_FOR) ? Integer.parseInt(prop.get(PROP_POOL_PING_CONN_NOT_USED_FOR)) : 0;

            // Default 180000 ms.
            this.poolDropConnectionsNotUsedFor = prop.containsKey(PROP_POOL_DROP_CONN_NOT_USED_FOR) ? Integer.parseInt(prop.get(PROP_POOL_DROP_CONN_NOT_USED_FOR)) : 180000;
            // Default 10000 ms between status dumps in updateLog.
            this.poolLogInterval = prop.containsKey(PROP_POOL_LOG_INTERVAL) ? Long.parseLong(prop.get(PROP_POOL_LOG_INTERVAL)) : 10000L;

            // Loads and initializes the driver class through the context class loader, which lets
            // a JDBC driver register itself with DriverManager before the first connect.
            Class.forName(jdbcDriver, true, Thread.currentThread().getContextClassLoader());

        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new RuntimeException(ex.getMessage(), ex);
        }

        // Runs only after the settings loaded without error; the first refresh comes one period
        // after construction and then repeats every period.
        new Timer().schedule(new RefreshConnectionTask(), poolRefreshConnectionPeriod, poolRefreshConnectionPeriod);
    }

    public boolean isPoolPingEnabled() {
        return poolPingEnabled;
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return false;
    }

    // A closed real connection is unusable. An open one is pinged only when pinging is enabled and
    // it has been unused longer than the threshold: with a threshold of 60000 ms, 90000 ms unused
    // runs the query and 30000 ms returns true at once. A failed ping closes the real connection
    // and returns false.
    boolean pingConnection(PersistenceConnection conn) {
        boolean usable = true;
        try {
            usable = !conn.getRealConnection().isClosed();
        } catch (SQLException e) {
            usable = false;
        }

        if (usable) {
            if (poolPingEnabled) {
                if (poolPingConnectionsNotUsedFor > 0 && conn.getTimeElapsedSinceLastUse() > poolPingConnectionsNotUsedFor) {
                    try {
                        Connection realConn = conn.getRealConnection();
                        Statement statement = realConn.createStatement();
                        ResultSet rs = statement.executeQuery(poolPingQuery);
                        rs.close();
                        statement.close();
                        // Rolling back ends the transaction the ping query may have opened on a
                        // connection without auto-commit.
                        if (!realConn.getAutoCommit()) {
                            realConn.rollback();
                        }
                        usable = true;
                    } catch (Throwable e) {
                        log.warn(new StringBuilder("PingQuery '").append(poolPingQuery).append("' 失败: ").append(e.getMessage()).toString());
                        try {
                            conn.getRealConnection().close();
                        } catch (Throwable t) {
                            // ignore
                        }
                        usable = false;
                    }
                }
            }
        }
        return usable;
    }

    /**
     * get a connection from database connection cache pool
     * 
     * @param username
     *            the username of connection
     * @param password
     *            the password of connection
     * @return database connection
     */
    private PersistenceConnection popConnection(String username, String password) throws SQLException {
        // Loops until a valid connection is found or an SQLException is thrown. Each pass tries
        // the caller's idle queue, then creation or another thread's idle queue, then reclaiming
        // an overdue active connection of this thread and then of others, and finally waits on a
        // WaitBucket. A valid result is stamped and registered in the caller's active queue; an
        // invalid one is dropped and the loop runs again.
        boolean loggerDebugEnable = logger.isDebugEnabled();
        long startTime = System.currentTimeMillis();
        StringBuffer dbMonitor = new StringBuffer();
        // The start time stays in MDC for pushConnection, which logs the pop-to-push duration; the
        // buffer is read by the try helpers to append their own debug lines.
        MDC.put("getConnection", startTime);
        MDC.put("dbMonitor", dbMonitor);

        // 打印出连接获取开始的时间戳
        if (loggerDebugEnable) {
            dbMonitor.append("\n==================================").append("\n");
            dbMonitor.append(new StringBuilder("prepare to get Connection:").append(dateFormat.format(new Date(startTime))).append("\n").toString());
        }

        if (closing.get()) {
            throw new SQLException("连接池已关闭");
        }

        if (log.isDebugEnabled()) {
            log.debug(new StringBuilder("获取连接，idle(max)/all(max):").append(idleCount.get()).append("(").append(poolMaximumIdleConnections).append(")/").append(connectionCount.get())
                    .append("(").append(poolMaximumConnections).append(")").toString());
        }

        // t marks the start of the search and is the base for the request time and the overall
        // wait timeout.
        long t = System.currentTimeMillis();
        boolean countedWait = false;
        long totalWaitTime = 0;

        // 维护线程时间戳
        allThreadsTimeStamp.put(Thread.currentThread(), System.currentTimeMillis());
        PersistenceConnection conn = null;
        int localBadConnectionCount = 0;

        // A fresh list per call; every try helper appends its step timing to it, and on success it
        // becomes sampleTimeTrack.
        timeTrack.set(new ArrayList<String>());
        while (conn == null) {

            conn = tryGetLocalIdleConnection();

            if (conn == null) {
                // With idle maximum 5 and maximum 10: at 3 connections a new one is opened first,
                // while at 7 the pool first takes from other threads' idle queues and creates one
                // only when none is found.
                if (connectionCount.get() < poolMaximumIdleConnections) {

                    // 空闲连接不够,尝试创建新连接
                    if (loggerDebugEnable) {
                        dbMonitor.append("can't retrieve,create new\n");
                    }
                    // Returns null when the pool is full; a driver SQLException propagates out of
                    // popConnection.
                    conn = tryCreateConnection();

                    if (conn == null) {
                        if (loggerDebugEnable) {
                            dbMonitor.append("create new connection failure,try retrieve from other idle pool\n");
                        }
                        conn = tryGetOtherIdleConnection();
                    }
                } else {
                    // 尝试从其他线程碎片里捞
                    if (loggerDebugEnable) {
                        dbMonitor.append("try get from other idle pool\n");
                    }
                    conn = tryGetOtherIdleConnection();

                    if (conn == null) {
                        if (loggerDebugEnable) {
                            dbMonitor.append("get other idle connection failure,try to create new \n");
                        }

                        // 尝试创建连接
                        conn = tryCreateConnection();
                    }
                }
            }

            // 尝试抢占本线程超时连接
            if (conn == null) {
                if (loggerDebugEnable) {
                    dbMonitor.append("try take over local active connection\n");
                }
                // Takes over only this thread's oldest active connection, and only when it has
                // been checked out longer than the maximum.
                conn = tryGetOverLocalActiveConnection();
            }

            // 尝试从其他线程接管超时连接
            if (conn == null) {
                if (loggerDebugEnable) {
                    dbMonitor.append("try take over other active connection\n");
                }
                // Reclaims at most one overdue connection from another thread.
                conn = tryGetOverOtherActiveConnection();
            }

            // 真的没法了,只能等了
            if (conn == null) {
                try {
                    if (loggerDebugEnable) {
                        dbMonitor.append("try wait\n");
                    }
                    // Marks the request as having waited, so its wait time enters the statistics
                    // once a connection is obtained.
                    countedWait = true;
                    long wt = System.currentTimeMillis();
                    WaitBucket waitBucket = new WaitBucket();
                    boolean lost = false;
                    int queueIndex = -1;
                    Iterator<WaitBucket> it;
                    // The bucket is queued while this thread holds its monitor, so
                    // tryGiveToWaitBucket cannot assign and notify before wait releases the
                    // monitor, and the notification cannot be lost.
                    synchronized (waitBucket) {
                        waitBucketQueue.offer(waitBucket);
                        try {
                            // Waits half of poolTimeToWait per slice, so 20000 gives 10000-ms
                            // slices, and every source is retried between slices.
                            waitBucket.wait(poolTimeToWait / 2);
                        } catch (InterruptedException e) {
                            // On interrupt, a bucket that received nothing is removed and the
                            // exception goes to the outer catch, ending in an SQLException; a
                            // connection already handed over is kept and the interrupt flag is
                            // restored.
                            waitBucket.obsolete = true;
                            if (waitBucket.connection == null) {
                                waitBucketQueue.remove(waitBucket);
                                throw e;
                            }
                            Thread.currentThread().interrupt();
                        }
                        // Marking the bucket obsolete under its monitor makes any giver that locks
                        // it later skip it.
                        waitBucket.obsolete = true;
                        // If the bucket is no longer in the queue, a returning thread has already
                        // polled it and will now skip it as obsolete, so the request is reported
                        // as lost. queueIndex records its position for the time track, as in
                        // wait(2):150.
                        if (waitBucket.connection == null) {
                            lost = true;
                            it = waitBucketQueue.iterator();
                            while (it.hasNext()) {
                                queueIndex++;
                                WaitBucket b = it.next();
                                if (b == waitBucket) {
                                    it.remove();
                                    lost = false;
                                    break;
                                }
                            }
                        }
                    }
                    conn = waitBucket.connection;
                    wt = System.currentTimeMillis() - wt;
                    totalWaitTime += wt;
                    timeTrack.get().add(queueIndex == -1 ? new StringBuilder("wait:").append(wt).toString() : new StringBuilder("wait(").append(queueIndex).append("):").append(wt).toString());
                    if (lost) {
                        log.error(new StringBuilder("等待队列丢失当前等待请求,时间跟踪:").append(timeTrack.get()).toString());
                        throw new SQLException("等待队列丢失当前等待请求");
                    }
                    if (conn == null) {
                        // Elapsed time is measured from t, not from the last slice: with 20000,
                        // two empty 10000-ms waits plus retry time exceed the limit and it throws;
                        // otherwise the loop restarts from the local idle queue.
                        if (System.currentTimeMillis() - t > poolTimeToWait) {
                            if (loggerDebugEnable) {
                                dbMonitor.append("time out.....\n");
                            }
                            log.error(new StringBuilder("数据库连接池获取可用连接超时,时间跟踪:").append(timeTrack.get()).toString());
                            throw new SQLException("数据库连接池获取可用连接超时");
                        } else {
                            continue;
                        }
                    }
                } catch (InterruptedException e) {
                    // Leaving the loop with conn still null leads to the SQLException thrown after
                    // the loop.
                    break;
                }
            }

            if (conn != null) {
                long captureConnectionTime = System.currentTimeMillis();
                if (loggerDebugEnable) {
                    dbMonitor.append(new StringBuilder("got connection,hashCode:").append(conn.hashCode()).append(",cost：【").append((captureConnectionTime - startTime)).append("】ms,now validate it")
                            .toString()).append("\n");
                }
                // The wrapper's own isValid decides whether it can be handed out.
                if (conn.isValid()) {
                    long mark = System.currentTimeMillis();
                    // The code is built from the configured URL with the credentials the caller
                    // asked for.
                    conn.setConnectionTypeCode(this.assembleConnectionTypeCode(jdbcUrl, username, password));
                    conn.setCheckoutTimestamp(System.currentTimeMillis());
                    conn.setLastUsedTimestamp(System.currentTimeMillis());
                    // Each thread creates its own active queue on its first checkout; the queue
                    // keeps checkout order, so its head is the connection held longest.
                    ConcurrentLinkedQueue<PersistenceConnection> activeConnections = allThreadsActiveConnections.get(Thread.currentThread());
                    if (activeConnections == null) {
                        activeConnections = new ConcurrentLinkedQueue<PersistenceConnection>();
                        allThreadsActiveConnections.put(Thread.currentThread(), activeConnections);
                    }
                    activeConnections.add(conn);
                    // Request and wait statistics are updated only for successful checkouts.
                    requestCount.incrementAndGet();
                    accumulatedRequestTime.addAndGet(System.currentTimeMillis() - t);

                    if (countedWait) {
                        hadToWaitCount.incrementAndGet();
                        accumulatedWaitTime.addAndGet(totalWaitTime);
                    }
                    timeTrack.get().add(new StringBuilder("prepare:").append(System.currentTimeMillis() - mark).toString());
                    if (loggerDebugEnable) {
                        dbMonitor.append(new StringBuilder("valid,cost：【").append((System.currentTimeMillis() - captureConnectionTime)).append("】ms").toString()).append("\n");
                    }
                } else {
                    if (loggerDebugEnable) {
                        dbMonitor.append("not valid,continue").append("\n");
                    }
                    // The bad connection is invalidated and dropped from connectionCount. After
                    // more than poolMaximumIdleConnections + 3 bad ones in one call the request
                    // fails, so with idle maximum 5 the ninth bad connection throws.
                    conn.invalidate();
                    conn = null;
                    badConnectionCount.incrementAndGet();
                    connectionCount.decrementAndGet();
                    localBadConnectionCount++;
                    if (localBadConnectionCount > (poolMaximumIdleConnections + 3)) {
                        throw new SQLException("无法获取有效的数据库连接");
                    }
                }
            }
        }

        if (conn == null) {
            throw new SQLException("未知服务错误,数据库连接池连接返回null");
        } else {
            timeTrack.get().add(new StringBuilder("total=").append(System.currentTimeMillis() - t).toString());
            // Publishes this request's step timings for doStatus.
            sampleTimeTrack = timeTrack.get();
            // Status logging and thread cleanup piggy-back on successful requests rather than
            // running on their own thread.
            updateLog();

            // 检测打印连接获取结束的时间戳
            if (loggerDebugEnable) {
                long currentTime = System.currentTimeMillis();
                // 整个申请所花的时间
                long timeSpace = currentTime - startTime;
                // 连接最后使用的时间
                long lastUsedTimestamp = conn.getLastUsedTimestamp();

                dbMonitor.append(new StringBuilder("last used timestamp：").append(dateFormat.format(new Date(lastUsedTimestamp))).toString()).append("  ");
                // 该连接空闲的时间
                long idleTimeSpan = currentTime - conn.getReturnTimestamp();
                // A negative idle span is reported as 0.
                idleTimeSpan = idleTimeSpan < 0l ? 0l : idleTimeSpan;

                dbMonitor.append(new StringBuilder("idle time ：【").append(idleTimeSpan).append("】ms\n").toString());
                dbMonitor.append(new StringBuilder("all of this costs：【").append(timeSpace).append("】ms").toString()).append("\n");
                dbMonitor.append("==================================");
                logger.debug(dbMonitor.toString());
            }
            // The getConnection start time stays in MDC so pushConnection can report the time
            // between pop and push.
            MDC.remove("dbMonitor");
            return conn;
        }
    }

    // A wrapper not found in the caller's active queue, because it was returned from another
    // thread, returned twice, or already reclaimed, is only warned about and left alone. A valid
    // connection goes to a waiting bucket first, else to the idle cache, else it is closed; an
    // invalid one is closed and counted as bad.
    void pushConnection(PersistenceConnection conn) throws SQLException {
        StringBuffer dbmonitor = new StringBuffer();
        if (logger.isDebugEnabled()) {
            dbmonitor.append("\n*****************************\n");
            dbmonitor.append(new StringBuilder("try to push back:").append(conn.hashCode()).toString()).append("\n");
        }

        // During forceCloseAll returns do nothing, since forceCloseAll closes the real connections
        // itself.
        if (closing.get()) {
            return;
        }
        // Refreshes the thread's timestamp so updateLog does not prune its entries.
        allThreadsTimeStamp.put(Thread.currentThread(), System.currentTimeMillis());
        ConcurrentLinkedQueue<PersistenceConnection> activeConnections = allThreadsActiveConnections.get(Thread.currentThread());
        if (activeConnections == null || !activeConnections.remove(conn)) {
            log.warn("归还的连接未登记");
            return;
        }

        if (log.isDebugEnabled()) {
            log.debug(new StringBuilder("归还连接，idle(max)/all(max):").append(idleCount.get()).append("(").append(poolMaximumIdleConnections).append(")/").append(connectionCount.get())
                    .append("(").append(poolMaximumConnections).append(")").toString());
        }

        if (conn.isValid()) {
            if (poolAutoRollBack) {
                // If the rollback fails, rollbackOrDiscard closes and uncounts the connection and
                // the SQLException propagates from pushConnection.
                rollbackOrDiscard(conn);
            }

            // The checkout duration is recorded before the connection is handed on.
            accumulatedCheckoutTime.addAndGet(conn.getCheckoutTime());
            boolean put = false;
            // The idle cache is tried only when no waiter took the connection, so blocked threads
            // are served before their wait slice ends.
            put = this.tryGiveToWaitBucket(conn) || this.tryGiveToIdleCache(conn);
            if (!put) {
                try {
                    conn.getRealConnection().close();
                } catch (Exception e) {
                    // do nothing
                }
                // A connection that fits neither a waiter nor the idle cache leaves the pool
                // entirely.
                connectionCount.decrementAndGet();
            }

            // The returned wrapper is invalidated in every branch; the real connection continues
            // only inside the new wrapper made by the helper.
            conn.invalidate();
        } else {
            try {
                conn.getRealConnection().close();
            } catch (Exception e) {
                // do nothing
            }
            conn.invalidate();
            badConnectionCount.incrementAndGet();
            connectionCount.decrementAndGet();
        }

        // 打印出pop方法调用到push方法调用的时间间隔
        if (logger.isDebugEnabled()) {
            long stopTime = System.currentTimeMillis();
            // Reads the start time put in MDC by popConnection. When none is present, the cost
            // line is skipped.
            Long startTime = (Long) MDC.get("getConnection");
            // Removing the key means a second return by the same thread reports no duration.
            MDC.remove("getConnection");
            if (startTime != null) {
                dbmonitor.append(new StringBuilder("from pop to push,cost：【").append(stopTime - startTime).append("】ms").toString()).append("\n");
            }
            dbmonitor.append("*****************************\n");
        }

        // The buffer has text only when DBMonitor debug is on.
        if (dbmonitor.length() > 0) {
            logger.debug(dbmonitor.toString());
        }
    }

    @Override
    public void setLoginTimeout(int loginTimeout) throws SQLException {
        // Changes the JVM-wide DriverManager setting, which tryCreateConnection overwrites before
        // each connect.
        DriverManager.setLoginTimeout(loginTimeout);
    }

    @Override
    public void setLogWriter(PrintWriter logWriter) throws SQLException {
        DriverManager.setLogWriter(logWriter);
    }

    // Reserves a slot by incrementing connectionCount before connecting, so concurrent callers
    // cannot together exceed the maximum: with maximum 10 and count 9, two callers reach 10 and
    // 11; the first connects and the second undoes its increment and returns null. A driver
    // failure also releases the slot and is rethrown.
    private PersistenceConnection tryCreateConnection() throws SQLException {
        StringBuffer dbMonitor = (StringBuffer) MDC.get("dbMonitor");
        long start = System.currentTimeMillis();
        PersistenceConnection conn = null;

        if (connectionCount.incrementAndGet() <= poolMaximumConnections) {
            try {
                DriverManager.setLoginTimeout(jdbcTimeOut);
                conn = new PersistenceConnection(DriverManager.getConnection(jdbcUrl, jdbcUsername, jdbcPassword), this);
            } catch (SQLException e) {
                connectionCount.decrementAndGet();
                if (conn != null && conn.getRealConnection() != null) {
                    try {
                        conn.getRealConnection().close();
                    } catch (Throwable t) {
                    }
                }
                throw e;
            }
            // Creations count as local requests in localRequestRate.
            localRequestCount.incrementAndGet();
        } else {
            connectionCount.decrementAndGet();
        }
        long end = System.currentTimeMillis();
        if (logger.isDebugEnabled()) {
            dbMonitor.append(new StringBuilder("create new connection costs:").append((end - start)).append("ms\n").toString());
        }
        return conn;
    }

    // Polls the caller's own idle queue, which hands out the connection this thread returned
    // earliest, and counts a hit as a local request.
    private PersistenceConnection tryGetLocalIdleConnection() {
        StringBuffer dbMonitor = (StringBuffer) MDC.get("dbMonitor");
        long mark = System.currentTimeMillis();
        PersistenceConnection conn = null;
        ConcurrentLinkedQueue<PersistenceConnection> idleConnections = allThreadsIdleConnections.get(Thread.currentThread());

        if (idleConnections != null && (conn = idleConnections.poll()) != null) {
            idleCount.decrementAndGet();
            localRequestCount.incrementAndGet();
        }
        long cost = System.currentTimeMillis() - mark;
        // Relies on popConnection having set the thread's time track list before calling.
        timeTrack.get().add(new StringBuilder("localIdle:").append(cost).toString());
        if (logger.isDebugEnabled()) {
            dbMonitor.append("get local idle costs:【").append(cost).append("】ms").append("\n");
        }
        return conn;
    }

    /**
     * 尝试从其他线程碎片连接中获取连接
     * 
     * @return
     */
    private PersistenceConnection tryGetOtherIdleConnection() {
        // Takes the first connection found in another thread's idle queue. The thread list is a
        // snapshot shuffled on each call so different callers take from different threads; a hit
        // is not counted as local.
        StringBuffer dbMonitor = (StringBuffer) MDC.get("dbMonitor");
        long mark = System.currentTimeMillis();
        PersistenceConnection conn = null;
        List<Thread> threads = new ArrayList<Thread>(allThreadsIdleConnections.keySet());
        Collections.shuffle(threads);
        Iterator<Thread> iterator = threads.iterator();

        while (iterator.hasNext()) {
            Thread thread = iterator.next();
            if (thread == Thread.currentThread()) {
                continue;
            }
            ConcurrentLinkedQueue<PersistenceConnection> idleConnections = allThreadsIdleConnections.get(thread);
            if (idleConnections != null) {
                if ((conn = idleConnections.poll()) != null) {
                    idleCount.decrementAndGet();
                    break;
                }
            }
        }
        long cost = System.currentTimeMillis() - mark;
        timeTrack.get().add(new StringBuilder("otherIdle:").append(cost).toString());
        if (logger.isDebugEnabled()) {
            dbMonitor.append(new StringBuilder("get other idle connection costs:【").append(cost).append("】ms\n").toString());
        }
        return conn;
    }

    // Looks only at the head of the caller's active queue, the connection checked out earliest.
    // With a maximum of 20000 ms, a head held 25000 ms is reclaimed and one held 15000 ms leaves
    // the result null. A successful remove means this call alone owns the reclaim.
    private PersistenceConnection tryGetOverLocalActiveConnection() throws SQLException {
        StringBuffer dbMonitor = (StringBuffer) MDC.get("dbMonitor");
        long mark = System.currentTimeMillis();
        PersistenceConnection conn = null;
        ConcurrentLinkedQueue<PersistenceConnection> activeConnections = allThreadsActiveConnections.get(Thread.currentThread());
        PersistenceConnection oldestActiveConnection;

        if (activeConnections != null && (oldestActiveConnection = activeConnections.peek()) != null) {
            long longestCheckoutTime = oldestActiveConnection.getCheckoutTime();

            if (longestCheckoutTime > poolMaximumCheckoutTime) {
                // 抢队列过程，如果获取不到，那么就无法处理，直接退出
                if (activeConnections.remove(oldestActiveConnection)) {

                    claimedOverdueConnectionCount.incrementAndGet();
                    accumulatedCheckoutTimeOfOverdueConnections.addAndGet(longestCheckoutTime);
                    accumulatedCheckoutTime.addAndGet(longestCheckoutTime);
                    activeConnections.remove(oldestActiveConnection);
                    // A failed rollback discards the connection and propagates the SQLException
                    // out of popConnection.
                    rollbackOrDiscard(oldestActiveConnection);
                    // The real connection is rewrapped and the old wrapper invalidated, so a later
                    // return of the old wrapper is not found in the active queue and is only
                    // warned about; connectionCount is unchanged because the physical connection
                    // stays the same.
                    conn = new PersistenceConnection(oldestActiveConnection.getRealConnection(), this);
                    oldestActiveConnection.invalidate();
                }
            }
        }
        long cost = System.currentTimeMillis() - mark;
        timeTrack.get().add(new StringBuilder("localActive:").append(cost).toString());
        if (logger.isDebugEnabled()) {
            dbMonitor.append(new StringBuilder("take over local active costs:【").append(cost).append("】ms\n").toString());
        }
        return conn;
    }

    // Walks other threads' active queues and reclaims the first overdue head it can remove, then
    // stops. The first head in a queue that is not overdue ends the search of that queue, since
    // its later entries were checked out later.
    private PersistenceConnection tryGetOverOtherActiveConnection() throws SQLException {
        StringBuffer dbMonitor = (StringBuffer) MDC.get("dbMonitor");
        long mark = System.currentTimeMillis();
        PersistenceConnection conn = null;

        Iterator<Map.Entry<Thread, ConcurrentLinkedQueue<PersistenceConnection>>> it = allThreadsActiveConnections.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<Thread, ConcurrentLinkedQueue<PersistenceConnection>> entry = it.next();
            Thread thread = entry.getKey();
            if (thread == Thread.currentThread()) {
                continue;
            }
            ConcurrentLinkedQueue<PersistenceConnection> activeConnections = entry.getValue();
            if (activeConnections == null) {
                continue;
            }
            PersistenceConnection oldestActiveConnection;
            long longestCheckoutTime = 0;
            // When another thread removes the head first, the remove fails and the new head is
            // checked again.
            while ((oldestActiveConnection = activeConnections.peek()) != null) {
                longestCheckoutTime = oldestActiveConnection.getCheckoutTime();
                if (longestCheckoutTime > poolMaximumCheckoutTime) {
                    // 抢队列过程，如果抢不到则重新检查队首连接
                    if (activeConnections.remove(oldestActiveConnection)) {
                        break;
                    }
                } else {
                    // Clearing the reference marks this queue as having nothing to reclaim.
                    oldestActiveConnection = null;
                    break;
                }
            }
            if (oldestActiveConnection != null) {
                claimedOverdueConnectionCount.incrementAndGet();
                accumulatedCheckoutTimeOfOverdueConnections.addAndGet(longestCheckoutTime);
                accumulatedCheckoutTime.addAndGet(longestCheckoutTime);
                rollbackOrDiscard(oldestActiveConnection);
                conn = new PersistenceConnection(oldestActiveConnection.getRealConnection(), this);
                oldestActiveConnection.invalidate();
                break;
            }
        }
        long cost = System.currentTimeMillis() - mark;
        timeTrack.get().add(new StringBuilder("otherActive:").append(cost).toString());
        if (logger.isDebugEnabled()) {
            dbMonitor.append(new StringBuilder("take other active costs:【").append(cost).append("】ms\n").toString());
        }
        return conn;
    }

    /**
     * Rolls back an open transaction of the connection; a connection whose rollback fails is
     * closed, invalidated and no longer counted, and the failure is thrown on.
     */
    private void rollbackOrDiscard(PersistenceConnection conn) throws SQLException {
        try {
            // Connections in auto-commit mode have no open transaction and are left as they are.
            if (!conn.getRealConnection().getAutoCommit()) {
                conn.getRealConnection().rollback();
            }
        } catch (SQLException e) {
            try {
                conn.getRealConnection().close();
            } catch (Exception e2) {
                // do nothing
            }
            conn.invalidate();
            // The count drops because the closed connection leaves the pool.
            connectionCount.decrementAndGet();
            throw e;
        }
    }

    // Reserves an idle slot by incrementing before inserting: with idle maximum 5 and 5 already
    // idle, the count reaches 6, is undone, and false makes pushConnection close the connection.
    private boolean tryGiveToIdleCache(PersistenceConnection conn) {
        if (idleCount.incrementAndGet() <= poolMaximumIdleConnections) {
            PersistenceConnection newConn = new PersistenceConnection(conn.getRealConnection(), this);
            // Idle connections are filed under the returning thread, so that thread finds them
            // first on its next request.
            ConcurrentLinkedQueue<PersistenceConnection> idleConnections = allThreadsIdleConnections.get(Thread.currentThread());
            if (idleConnections == null) {
                idleConnections = new ConcurrentLinkedQueue<PersistenceConnection>();
                allThreadsIdleConnections.put(Thread.currentThread(), idleConnections);
            }
            // Copying the creation and last-use times keeps the real age visible to the refresh
            // task.
            newConn.setCreatedTimestamp(conn.getCreatedTimestamp());
            newConn.setLastUsedTimestamp(conn.getLastUsedTimestamp());
            newConn.setReturnTimeStamp(System.currentTimeMillis());
            idleConnections.add(newConn);
            conn.invalidate();
            return true;
        } else {
            idleCount.decrementAndGet();
            return false;
        }
    }

    // Polls waiting buckets in arrival order and gives the connection to the first one not marked
    // obsolete, notifying its thread; returns false once the queue is empty. The new wrapper is
    // built once and reused across skipped buckets.
    private boolean tryGiveToWaitBucket(PersistenceConnection conn) {

        PersistenceConnection newConn = null;
        WaitBucket waitBucket = waitBucketQueue.poll();
        while (true) {
            if (waitBucket == null) {
                return false;
            }
            if (newConn == null) {
                newConn = new PersistenceConnection(conn.getRealConnection(), this);
                newConn.setCreatedTimestamp(conn.getCreatedTimestamp());
                newConn.setLastUsedTimestamp(conn.getLastUsedTimestamp());
                newConn.setReturnTimeStamp(System.currentTimeMillis());
            }

            // Locking the bucket makes the obsolete check and the assignment atomic with respect
            // to the waiting thread's own checks.
            synchronized (waitBucket) {
                if (waitBucket.obsolete) {
                    waitBucket = waitBucketQueue.poll();
                } else {
                    waitBucket.connection = newConn;
                    waitBucket.notifyAll();
                    break;
                }
            }
        }
        conn.invalidate();
        usedWaitBucketCount.incrementAndGet();
        // A bucket created at 1000 ms and served at 1150 ms adds 150 ms.
        accumulatedWaitBucketUsageTime.addAndGet(System.currentTimeMillis() - waitBucket.createTime);
        return true;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        return null;
    }

    /**
     * 按间隔打印状态、重置统计，并清理过期线程的空记录
     */
    private void updateLog() {
        // Runs at most once per poolLogInterval; because lastLogTime starts at zero, the first
        // successful request triggers it.
        if (System.currentTimeMillis() - lastLogTime > poolLogInterval) {
            lastLogTime = System.currentTimeMillis();
            if (logger.isDebugEnabled()) {
                logger.debug(doStatus());
            }
            // Statistics are reset right after the dump, so each dump covers roughly one interval.
            doRefreshStatus();

            Iterator<Map.Entry<Thread, Long>> it = allThreadsTimeStamp.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Thread, Long> entry = it.next();
                Long value = entry.getValue();
                if (value == null) {
                    continue;
                }
                boolean withoutActive = false;
                boolean withoutIdle = false;
                // Threads silent for longer than poolMaximumCheckoutTime lose their empty queues;
                // the timestamp entry goes only when neither queue remains. A thread still holding
                // idle connections keeps its entries.
                if (System.currentTimeMillis() - value > poolMaximumCheckoutTime) {
                    ConcurrentLinkedQueue<PersistenceConnection> conns = allThreadsActiveConnections.get(entry.getKey());
                    if (conns == null) {
                        withoutActive = true;
                    } else if (conns.isEmpty()) {
                        allThreadsActiveConnections.remove(entry.getKey());
                        withoutActive = true;
                    }
                    conns = allThreadsIdleConnections.get(entry.getKey());
                    if (conns == null) {
                        withoutIdle = true;
                    } else if (conns.isEmpty()) {
                        allThreadsIdleConnections.remove(entry.getKey());
                        withoutIdle = true;
                    }
                    if (withoutActive && withoutIdle) {
                        it.remove();
                    }
                }
            }
        }
    }

    // Runs on the timer thread. When a refresh query is configured it runs that query on each idle
    // connection unused for longer than the refresh period; a failing query is logged and its real
    // connection closed.
    private class RefreshConnectionTask extends TimerTask {

        @Override
        public void run() {
            if (log.isDebugEnabled()) {
                log.debug("start refresh connection.");
            }

            // Without a refresh query the task returns at once on every run.
            if (PersistenceDataSource.this.poolRefreshQuery == null) {
                if (log.isDebugEnabled()) {
                    log.debug("poolRefreshQuery is null, skip refresh connection.");
                }
                return;
            }

            Iterator<Map.Entry<Thread, ConcurrentLinkedQueue<PersistenceConnection>>> it = PersistenceDataSource.this.allThreadsIdleConnections.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Thread, ConcurrentLinkedQueue<PersistenceConnection>> entry = it.next();
                ConcurrentLinkedQueue<PersistenceConnection> idleConnections = entry.getValue();

                if (idleConnections == null) {
                    continue;
                }
                Iterator<PersistenceConnection> iterator = idleConnections.iterator();
                while (iterator.hasNext()) {
                    PersistenceConnection conn = iterator.next();
                    // With a 600000-ms period, an idle connection last used 700000 ms ago is
                    // refreshed and one used 300000 ms ago is skipped.
                    if (System.currentTimeMillis() - conn.getLastUsedTimestamp() > poolRefreshConnectionPeriod) {
                        try {
                            if (log.isDebugEnabled())
                                log.debug("start executing refresh query ... ");
                            Connection realConn = conn.getRealConnection();
                            Statement statement = realConn.createStatement();
                            ResultSet rs = statement.executeQuery(PersistenceDataSource.this.poolRefreshQuery);
                            rs.close();
                            statement.close();
                            // Rolling back ends any transaction the refresh query opened on a
                            // connection without auto-commit.
                            if (!realConn.getAutoCommit()) {
                                realConn.rollback();
                            }
                            if (log.isDebugEnabled())
                                log.debug("finish executing refresh query . ");

                        } catch (Exception e) {
                            log.warn(new StringBuilder("RefreshQuery '").append(PersistenceDataSource.this.poolRefreshQuery).append("' 失败: ").append(e.getMessage()).toString());
                            try {
                                conn.getRealConnection().close();
                            } catch (Exception e2) {
                                // ignore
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

}
