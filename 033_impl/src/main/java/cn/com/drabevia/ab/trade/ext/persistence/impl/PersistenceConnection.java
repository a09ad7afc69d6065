package cn.com.drabevia.ab.trade.ext.persistence.impl;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.ClientInfoStatus;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A pooled connection as PersistenceDataSource hands it out: every call goes to the real
 * connection while this handle is valid, and close gives the connection back to the pool instead
 * of closing it. The pool invalidates a handle when it takes the connection back, so a stale
 * holder can no longer use it.
 */
public class PersistenceConnection implements Connection {

    private final Connection realConnection;

    private final PersistenceDataSource dataSource;

    private volatile boolean valid = true;

    private int connectionTypeCode;

    private long createdTimestamp;

    private long lastUsedTimestamp;

    private long checkoutTimestamp;

    private long returnTimestamp;

    public PersistenceConnection(Connection realConnection, PersistenceDataSource dataSource) {
        this.realConnection = realConnection;
        this.dataSource = dataSource;
        this.createdTimestamp = System.currentTimeMillis();
        this.lastUsedTimestamp = this.createdTimestamp;
    }

    public Connection getRealConnection() {
        return realConnection;
    }

    /**
     * The connection handed to callers of the data source.
     */
    public Connection getProxyConnection() {
        return this;
    }

    /**
     * Valid while the pool has not taken it back and the real connection still answers.
     */
    public boolean isValid() {
        return valid && realConnection != null && dataSource.pingConnection(this);
    }

    public void invalidate() {
        valid = false;
    }

    public void setConnectionTypeCode(int connectionTypeCode) {
        this.connectionTypeCode = connectionTypeCode;
    }

    public long getCreatedTimestamp() {
        return createdTimestamp;
    }

    public void setCreatedTimestamp(long createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    public long getLastUsedTimestamp() {
        return lastUsedTimestamp;
    }

    public void setLastUsedTimestamp(long lastUsedTimestamp) {
        this.lastUsedTimestamp = lastUsedTimestamp;
    }

    public long getTimeElapsedSinceLastUse() {
        return System.currentTimeMillis() - lastUsedTimestamp;
    }

    public void setCheckoutTimestamp(long checkoutTimestamp) {
        this.checkoutTimestamp = checkoutTimestamp;
    }

    /**
     * Milliseconds since the connection was checked out of the pool.
     */
    public long getCheckoutTime() {
        return System.currentTimeMillis() - checkoutTimestamp;
    }

    public long getReturnTimestamp() {
        return returnTimestamp;
    }

    public void setReturnTimeStamp(long returnTimestamp) {
        this.returnTimestamp = returnTimestamp;
    }

    /**
     * Gives the connection back to the pool; a handle already taken back is left alone.
     */
    @Override
    public void close() throws SQLException {
        if (valid) {
            dataSource.pushConnection(this);
        }
    }

    private Connection realConnection() throws SQLException {
        if (!valid) {
            throw new SQLException("连接已归还连接池,不可再使用");
        }
        lastUsedTimestamp = System.currentTimeMillis();
        return realConnection;
    }

    private Connection realConnectionForClientInfo() throws SQLClientInfoException {
        if (!valid) {
            throw new SQLClientInfoException("连接已归还连接池,不可再使用", Collections.<String, ClientInfoStatus> emptyMap());
        }
        return realConnection;
    }

    @Override
    public Statement createStatement() throws SQLException {
        return realConnection().createStatement();
    }

    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return realConnection().prepareStatement(sql);
    }

    @Override
    public CallableStatement prepareCall(String sql) throws SQLException {
        return realConnection().prepareCall(sql);
    }

    @Override
    public String nativeSQL(String sql) throws SQLException {
        return realConnection().nativeSQL(sql);
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        realConnection().setAutoCommit(autoCommit);
    }

    @Override
    public boolean getAutoCommit() throws SQLException {
        return realConnection().getAutoCommit();
    }

    @Override
    public void commit() throws SQLException {
        realConnection().commit();
    }

    @Override
    public void rollback() throws SQLException {
        realConnection().rollback();
    }

    @Override
    public boolean isClosed() throws SQLException {
        return !valid || realConnection.isClosed();
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        return realConnection().getMetaData();
    }

    @Override
    public void setReadOnly(boolean readOnly) throws SQLException {
        realConnection().setReadOnly(readOnly);
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        return realConnection().isReadOnly();
    }

    @Override
    public void setCatalog(String catalog) throws SQLException {
        realConnection().setCatalog(catalog);
    }

    @Override
    public String getCatalog() throws SQLException {
        return realConnection().getCatalog();
    }

    @Override
    public void setTransactionIsolation(int level) throws SQLException {
        realConnection().setTransactionIsolation(level);
    }

    @Override
    public int getTransactionIsolation() throws SQLException {
        return realConnection().getTransactionIsolation();
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        return realConnection().getWarnings();
    }

    @Override
    public void clearWarnings() throws SQLException {
        realConnection().clearWarnings();
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        return realConnection().createStatement(resultSetType, resultSetConcurrency);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return realConnection().prepareStatement(sql, resultSetType, resultSetConcurrency);
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return realConnection().prepareCall(sql, resultSetType, resultSetConcurrency);
    }

    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        return realConnection().getTypeMap();
    }

    @Override
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        realConnection().setTypeMap(map);
    }

    @Override
    public void setHoldability(int holdability) throws SQLException {
        realConnection().setHoldability(holdability);
    }

    @Override
    public int getHoldability() throws SQLException {
        return realConnection().getHoldability();
    }

    @Override
    public Savepoint setSavepoint() throws SQLException {
        return realConnection().setSavepoint();
    }

    @Override
    public Savepoint setSavepoint(String name) throws SQLException {
        return realConnection().setSavepoint(name);
    }

    @Override
    public void rollback(Savepoint savepoint) throws SQLException {
        realConnection().rollback(savepoint);
    }

    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        realConnection().releaseSavepoint(savepoint);
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return realConnection().createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return realConnection().prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return realConnection().prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        return realConnection().prepareStatement(sql, autoGeneratedKeys);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int columnIndexes[]) throws SQLException {
        return realConnection().prepareStatement(sql, columnIndexes);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, String columnNames[]) throws SQLException {
        return realConnection().prepareStatement(sql, columnNames);
    }

    @Override
    public Clob createClob() throws SQLException {
        return realConnection().createClob();
    }

    @Override
    public Blob createBlob() throws SQLException {
        return realConnection().createBlob();
    }

    @Override
    public NClob createNClob() throws SQLException {
        return realConnection().createNClob();
    }

    @Override
    public SQLXML createSQLXML() throws SQLException {
        return realConnection().createSQLXML();
    }

    @Override
    public boolean isValid(int timeout) throws SQLException {
        return realConnection().isValid(timeout);
    }

    @Override
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        realConnectionForClientInfo().setClientInfo(name, value);
    }

    @Override
    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        realConnectionForClientInfo().setClientInfo(properties);
    }

    @Override
    public String getClientInfo(String name) throws SQLException {
        return realConnection().getClientInfo(name);
    }

    @Override
    public Properties getClientInfo() throws SQLException {
        return realConnection().getClientInfo();
    }

    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        return realConnection().createArrayOf(typeName, elements);
    }

    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        return realConnection().createStruct(typeName, attributes);
    }

    @Override
    public void setSchema(String schema) throws SQLException {
        realConnection().setSchema(schema);
    }

    @Override
    public String getSchema() throws SQLException {
        return realConnection().getSchema();
    }

    @Override
    public void abort(Executor executor) throws SQLException {
        realConnection().abort(executor);
    }

    @Override
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        realConnection().setNetworkTimeout(executor, milliseconds);
    }

    @Override
    public int getNetworkTimeout() throws SQLException {
        return realConnection().getNetworkTimeout();
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return realConnection().unwrap(iface);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return realConnection().isWrapperFor(iface);
    }
}
