package cn.com.drabevia.ab.a5.runtime.persistence.handler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 一个 JDBC PreparedStatement 的代理类。所有调用都委托给内部的 PreparedStatement，
 * 当发生异常时会通知所属连接检查其是否损坏。
 */
public class PreparedStatementHandler implements PreparedStatement {

	private final ConnectionHandler connectionHandler;

	private final PreparedStatement internalPreparedStatement;

	private volatile boolean closed;

	PreparedStatementHandler(ConnectionHandler connectionHandler, PreparedStatement preparedStatement) {
		this.connectionHandler = connectionHandler;
		this.internalPreparedStatement = preparedStatement;
	}

	/**
	 * Throws when this wrapper or its connection has been closed.
	 */
	protected void checkClosed() throws SQLException {
		if (closed) {
			throw new SQLException("Statement is closed");
		}
		connectionHandler.checkClosed();
	}

	public void close() throws SQLException {
		if (closed) {
			return;
		}
		closed = true;
		try {
			internalPreparedStatement.close();
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public boolean isClosed() throws SQLException {
		return closed || internalPreparedStatement.isClosed();
	}

	/**
	 * The pooled connection's proxy, so closing it returns the connection to its pool.
	 */
	public Connection getConnection() throws SQLException {
		checkClosed();
		if (connectionHandler.getPersistenceConnection() != null) {
			return connectionHandler.getPersistenceConnection().getProxyConnection();
		}
		return connectionHandler;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(internalPreparedStatement)) {
			return iface.cast(internalPreparedStatement);
		}
		return internalPreparedStatement.unwrap(iface);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(internalPreparedStatement) || internalPreparedStatement.isWrapperFor(iface);
	}

	public void addBatch() throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.addBatch();
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void addBatch(String p0) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.addBatch(p0);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void cancel() throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.cancel();
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void clearBatch() throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.clearBatch();
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void clearParameters() throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.clearParameters();
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void clearWarnings() throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.clearWarnings();
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void closeOnCompletion() throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.closeOnCompletion();
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public int[] executeBatch() throws SQLException {
		checkClosed();
		try {
			return internalPreparedStatement.executeBatch();
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public java.sql.ResultSet executeQuery() throws SQLException {
		checkClosed();
		try {
			return internalPreparedStatement.executeQuery();
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public java.sql.ResultSet executeQuery(String p0) throws SQLException {
		checkClosed();
		try {
			return internalPreparedStatement.executeQuery(p0);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public int executeUpdate() throws SQLException {
		checkClosed();
		try {
			return internalPreparedStatement.executeUpdate();
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public int executeUpdate(String p0, int[] p1) throws SQLException {
		checkClosed();
		try {
			return internalPreparedStatement.executeUpdate(p0, p1);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public int executeUpdate(String p0, String[] p1) throws SQLException {
		checkClosed();
		try {
			return internalPreparedStatement.executeUpdate(p0, p1);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public int executeUpdate(String p0, int p1) throws SQLException {
		checkClosed();
		try {
			return internalPreparedStatement.executeUpdate(p0, p1);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public int executeUpdate(String p0) throws SQLException {
		checkClosed();
		try {
			return internalPreparedStatement.executeUpdate(p0);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public boolean execute() throws SQLException {
		checkClosed();
		try {
			return internalPreparedStatement.execute();
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public boolean execute(String p0, int[] p1) throws SQLException {
		checkClosed();
		try {
			return internalPreparedStatement.execute(p0, p1);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public boolean execute(String p0, String[] p1) throws SQLException {
		checkClosed();
		try {
			return internalPreparedStatement.execute(p0, p1);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public boolean execute(String p0, int p1) throws SQLException {
		checkClosed();
		try {
			return internalPreparedStatement.execute(p0, p1);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public boolean execute(String p0) throws SQLException {
		checkClosed();
		try {
			return internalPreparedStatement.execute(p0);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public int getFetchDirection() throws SQLException {
		checkClosed();
		try {
			return internalPreparedStatement.getFetchDirection();
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public int getFetchSize() throws SQLException {
		checkClosed();
		try {
			return internalPreparedStatement.getFetchSize();
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public java.sql.ResultSet getGeneratedKeys() throws SQLException {
		checkClosed();
		try {
			return internalPreparedStatement.getGeneratedKeys();
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public int getMaxFieldSize() throws SQLException {
		checkClosed();
		try {
			return internalPreparedStatement.getMaxFieldSize();
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public int getMaxRows() throws SQLException {
		checkClosed();
		try {
			return internalPreparedStatement.getMaxRows();
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public java.sql.ResultSetMetaData getMetaData() throws SQLException {
		checkClosed();
		try {
			return internalPreparedStatement.getMetaData();
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public boolean getMoreResults() throws SQLException {
		checkClosed();
		try {
			return internalPreparedStatement.getMoreResults();
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public boolean getMoreResults(int p0) throws SQLException {
		checkClosed();
		try {
			return internalPreparedStatement.getMoreResults(p0);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public java.sql.ParameterMetaData getParameterMetaData() throws SQLException {
		checkClosed();
		try {
			return internalPreparedStatement.getParameterMetaData();
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public int getQueryTimeout() throws SQLException {
		checkClosed();
		try {
			return internalPreparedStatement.getQueryTimeout();
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public int getResultSetConcurrency() throws SQLException {
		checkClosed();
		try {
			return internalPreparedStatement.getResultSetConcurrency();
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public int getResultSetHoldability() throws SQLException {
		checkClosed();
		try {
			return internalPreparedStatement.getResultSetHoldability();
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public int getResultSetType() throws SQLException {
		checkClosed();
		try {
			return internalPreparedStatement.getResultSetType();
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public java.sql.ResultSet getResultSet() throws SQLException {
		checkClosed();
		try {
			return internalPreparedStatement.getResultSet();
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public int getUpdateCount() throws SQLException {
		checkClosed();
		try {
			return internalPreparedStatement.getUpdateCount();
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public java.sql.SQLWarning getWarnings() throws SQLException {
		checkClosed();
		try {
			return internalPreparedStatement.getWarnings();
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public boolean isCloseOnCompletion() throws SQLException {
		checkClosed();
		try {
			return internalPreparedStatement.isCloseOnCompletion();
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public boolean isPoolable() throws SQLException {
		checkClosed();
		try {
			return internalPreparedStatement.isPoolable();
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setArray(int p0, java.sql.Array p1) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setArray(p0, p1);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setAsciiStream(int p0, java.io.InputStream p1, int p2) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setAsciiStream(p0, p1, p2);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setAsciiStream(int p0, java.io.InputStream p1, long p2) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setAsciiStream(p0, p1, p2);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setAsciiStream(int p0, java.io.InputStream p1) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setAsciiStream(p0, p1);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setBigDecimal(int p0, java.math.BigDecimal p1) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setBigDecimal(p0, p1);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setBinaryStream(int p0, java.io.InputStream p1, int p2) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setBinaryStream(p0, p1, p2);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setBinaryStream(int p0, java.io.InputStream p1, long p2) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setBinaryStream(p0, p1, p2);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setBinaryStream(int p0, java.io.InputStream p1) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setBinaryStream(p0, p1);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setBlob(int p0, java.io.InputStream p1, long p2) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setBlob(p0, p1, p2);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setBlob(int p0, java.io.InputStream p1) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setBlob(p0, p1);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setBlob(int p0, java.sql.Blob p1) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setBlob(p0, p1);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setBoolean(int p0, boolean p1) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setBoolean(p0, p1);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setByte(int p0, byte p1) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setByte(p0, p1);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setBytes(int p0, byte[] p1) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setBytes(p0, p1);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setCharacterStream(int p0, java.io.Reader p1, int p2) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setCharacterStream(p0, p1, p2);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setCharacterStream(int p0, java.io.Reader p1, long p2) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setCharacterStream(p0, p1, p2);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setCharacterStream(int p0, java.io.Reader p1) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setCharacterStream(p0, p1);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setClob(int p0, java.io.Reader p1, long p2) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setClob(p0, p1, p2);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setClob(int p0, java.io.Reader p1) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setClob(p0, p1);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setClob(int p0, java.sql.Clob p1) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setClob(p0, p1);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setCursorName(String p0) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setCursorName(p0);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setDate(int p0, java.sql.Date p1, java.util.Calendar p2) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setDate(p0, p1, p2);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setDate(int p0, java.sql.Date p1) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setDate(p0, p1);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setDouble(int p0, double p1) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setDouble(p0, p1);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setEscapeProcessing(boolean p0) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setEscapeProcessing(p0);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setFetchDirection(int p0) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setFetchDirection(p0);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setFetchSize(int p0) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setFetchSize(p0);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setFloat(int p0, float p1) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setFloat(p0, p1);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setInt(int p0, int p1) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setInt(p0, p1);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setLong(int p0, long p1) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setLong(p0, p1);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setMaxFieldSize(int p0) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setMaxFieldSize(p0);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setMaxRows(int p0) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setMaxRows(p0);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setNCharacterStream(int p0, java.io.Reader p1, long p2) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setNCharacterStream(p0, p1, p2);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setNCharacterStream(int p0, java.io.Reader p1) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setNCharacterStream(p0, p1);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setNClob(int p0, java.io.Reader p1, long p2) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setNClob(p0, p1, p2);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setNClob(int p0, java.io.Reader p1) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setNClob(p0, p1);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setNClob(int p0, java.sql.NClob p1) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setNClob(p0, p1);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setNString(int p0, String p1) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setNString(p0, p1);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setNull(int p0, int p1, String p2) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setNull(p0, p1, p2);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setNull(int p0, int p1) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setNull(p0, p1);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setObject(int p0, Object p1, int p2, int p3) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setObject(p0, p1, p2, p3);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setObject(int p0, Object p1, int p2) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setObject(p0, p1, p2);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setObject(int p0, Object p1) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setObject(p0, p1);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setPoolable(boolean p0) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setPoolable(p0);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setQueryTimeout(int p0) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setQueryTimeout(p0);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setRef(int p0, java.sql.Ref p1) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setRef(p0, p1);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setRowId(int p0, java.sql.RowId p1) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setRowId(p0, p1);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setSQLXML(int p0, java.sql.SQLXML p1) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setSQLXML(p0, p1);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setShort(int p0, short p1) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setShort(p0, p1);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setString(int p0, String p1) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setString(p0, p1);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setTime(int p0, java.sql.Time p1, java.util.Calendar p2) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setTime(p0, p1, p2);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setTime(int p0, java.sql.Time p1) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setTime(p0, p1);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setTimestamp(int p0, java.sql.Timestamp p1, java.util.Calendar p2) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setTimestamp(p0, p1, p2);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setTimestamp(int p0, java.sql.Timestamp p1) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setTimestamp(p0, p1);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setURL(int p0, java.net.URL p1) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setURL(p0, p1);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	@Deprecated
	public void setUnicodeStream(int p0, java.io.InputStream p1, int p2) throws SQLException {
		checkClosed();
		try {
			internalPreparedStatement.setUnicodeStream(p0, p1, p2);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}
}
