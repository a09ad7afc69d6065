/*
 * Wraps a JDBC CallableStatement so that the callable-specific calls go to the wrapped driver
 * statement. These calls are reading OUT parameters, registering them and setting parameters by
 * name. Every method here has the same shape: checkClosed runs first, outside any try, then the
 * delegate call runs inside a try whose catch hands each SQLException to the owning
 * ConnectionHandler's markPossiblyBroken and throws whatever that returns. The class holds no
 * state beyond the two references set in the constructor. Index-based setters, execution and
 * closing come from the parent chain, because this class is concrete and declares none of them.
 * The usual JDBC order of register OUT parameters, execute, then read with getters and wasNull is
 * checked, if at all, by the driver and not here.
 */
package cn.com.drabevia.ab.a5.runtime.persistence.handler;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * 一个 JDBC CallableStatement 的代理类。
 * 所有调用都委托给内部的 CallableStatement，
 * 当发生异常时会通知所属连接检查其是否损坏。
 */
public class CallableStatementHandler extends PreparedStatementHandler implements CallableStatement {

	/**
	 * Owning connection handler; every SQLException raised by the driver statement is passed to it
	 * before being rethrown. The constructor gives the same instance to the parent.
	 */
	private ConnectionHandler connectionHandler;
	/**
	 * Held with the CallableStatement type so the callable-only methods can be called without a
	 * cast. The parent receives this same object, so calls through either class act on one driver
	 * statement.
	 */
	private CallableStatement internalCallableStatement;

	/**
	 * Package-private, so only code in this package can create the handler. Nothing checks the
	 * arguments for null. A null statement shows up as a NullPointerException on the first
	 * delegated call, after checkClosed, and the catch blocks do not intercept it because it is
	 * not an SQLException.
	 */
	CallableStatementHandler(ConnectionHandler connectionHandler, CallableStatement callableStatement) {
		// The parent is given the same connection handler and statement pair, so its checkClosed
		// and inherited methods see the same objects as the methods below.
		super(connectionHandler, callableStatement);

		this.connectionHandler = connectionHandler;
		this.internalCallableStatement = callableStatement;
	}

	public Array getArray(int parameterIndex) throws SQLException {
		// checkClosed sits outside the try on purpose: an exception it throws for a closed handler
		// never reaches markPossiblyBroken, so using a closed statement does not flag the
		// connection.
		checkClosed();
		try {
			return internalCallableStatement.getArray(parameterIndex);
		} catch (SQLException e) {
			// The exception the caller receives is the one markPossiblyBroken returns, not
			// necessarily e itself. Only SQLException is caught, so a RuntimeException thrown by
			// the driver propagates without the connection being notified.
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public Array getArray(String parameterName) throws SQLException {
		checkClosed();
		try {
			// Names are resolved by the driver. An unknown or misspelled name makes the driver
			// throw an SQLException, and that caller-side mistake is still routed through
			// markPossiblyBroken like a connection fault.
			return internalCallableStatement.getArray(parameterName);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
		checkClosed();
		try {
			// Per JDBC, an SQL NULL OUT value comes back as null here, so no wasNull call is
			// needed to detect it for this object-returning getter.
			return internalCallableStatement.getBigDecimal(parameterIndex);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public BigDecimal getBigDecimal(String parameterName) throws SQLException {
		checkClosed();
		try {
			return internalCallableStatement.getBigDecimal(parameterName);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	/**
	 * The JDBC interface method is deprecated. The annotation keeps this override marked the same
	 * way, so code calling it through the concrete type also gets a deprecation warning. The scale
	 * argument is passed on unchanged.
	 */
	@Deprecated
	public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
		checkClosed();
		try {
			return internalCallableStatement.getBigDecimal(parameterIndex, scale);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public Blob getBlob(int parameterIndex) throws SQLException {
		checkClosed();
		try {
			// The Blob is the driver's own object and is not wrapped. Calls made on it later
			// bypass this handler, so their SQLExceptions never reach markPossiblyBroken.
			return internalCallableStatement.getBlob(parameterIndex);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public Blob getBlob(String parameterName) throws SQLException {
		checkClosed();
		try {
			return internalCallableStatement.getBlob(parameterName);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public boolean getBoolean(int parameterIndex) throws SQLException {
		checkClosed();
		try {
			// Primitive getters cannot return null. Per JDBC an SQL NULL reads as false here, so
			// the caller must follow up with wasNull to tell NULL from a real false.
			return internalCallableStatement.getBoolean(parameterIndex);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public boolean getBoolean(String parameterName) throws SQLException {
		checkClosed();
		try {
			return internalCallableStatement.getBoolean(parameterName);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public byte getByte(int parameterIndex) throws SQLException {
		checkClosed();
		try {
			// SQL NULL reads as 0 for this primitive; only wasNull can distinguish it from a
			// stored zero.
			return internalCallableStatement.getByte(parameterIndex);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public byte getByte(String parameterName) throws SQLException {
		checkClosed();
		try {
			return internalCallableStatement.getByte(parameterName);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public byte[] getBytes(int parameterIndex) throws SQLException {
		checkClosed();
		try {
			// The array comes straight from the driver with no copy made by this wrapper.
			return internalCallableStatement.getBytes(parameterIndex);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public byte[] getBytes(String parameterName) throws SQLException {
		checkClosed();
		try {
			return internalCallableStatement.getBytes(parameterName);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public Clob getClob(int parameterIndex) throws SQLException {
		checkClosed();
		try {
			// Like the Blob getter, the Clob returned is the driver's object, and errors raised
			// while reading it are not routed through the connection handler.
			return internalCallableStatement.getClob(parameterIndex);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public Clob getClob(String parameterName) throws SQLException {
		checkClosed();
		try {
			return internalCallableStatement.getClob(parameterName);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public Date getDate(int parameterIndex) throws SQLException {
		checkClosed();
		try {
			// Without a Calendar argument the driver builds the date using its default time zone.
			// Use the Calendar overload when a specific zone is needed.
			return internalCallableStatement.getDate(parameterIndex);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public Date getDate(String parameterName) throws SQLException {
		checkClosed();
		try {
			return internalCallableStatement.getDate(parameterName);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
		checkClosed();
		try {
			// The Calendar is handed to the driver as is. Per JDBC the driver uses its time zone
			// to construct the returned date, and this wrapper does not touch the Calendar itself.
			return internalCallableStatement.getDate(parameterIndex, cal);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public Date getDate(String parameterName, Calendar cal) throws SQLException {
		checkClosed();
		try {
			return internalCallableStatement.getDate(parameterName, cal);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public double getDouble(int parameterIndex) throws SQLException {
		checkClosed();
		try {
			// SQL NULL reads as 0.0, indistinguishable from a stored zero without wasNull.
			return internalCallableStatement.getDouble(parameterIndex);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public double getDouble(String parameterName) throws SQLException {
		checkClosed();
		try {
			return internalCallableStatement.getDouble(parameterName);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public float getFloat(int parameterIndex) throws SQLException {
		checkClosed();
		try {
			return internalCallableStatement.getFloat(parameterIndex);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public float getFloat(String parameterName) throws SQLException {
		checkClosed();
		try {
			return internalCallableStatement.getFloat(parameterName);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public int getInt(int parameterIndex) throws SQLException {
		checkClosed();
		try {
			// SQL NULL reads as 0; check wasNull after this call when the parameter may be NULL.
			return internalCallableStatement.getInt(parameterIndex);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public int getInt(String parameterName) throws SQLException {
		checkClosed();
		try {
			return internalCallableStatement.getInt(parameterName);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public long getLong(int parameterIndex) throws SQLException {
		checkClosed();
		try {
			// Same NULL rule as the other primitive getters: 0 for SQL NULL, with wasNull deciding
			// which case occurred.
			return internalCallableStatement.getLong(parameterIndex);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public long getLong(String parameterName) throws SQLException {
		checkClosed();
		try {
			return internalCallableStatement.getLong(parameterName);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public Object getObject(int parameterIndex) throws SQLException {
		checkClosed();
		try {
			// The driver picks the Java type of the result from the parameter's SQL type. The
			// wrapper returns it unchanged, so any driver-specific class reaches the caller
			// directly.
			return internalCallableStatement.getObject(parameterIndex);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public Object getObject(String parameterName) throws SQLException {
		checkClosed();
		try {
			return internalCallableStatement.getObject(parameterName);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException {
		checkClosed();
		try {
			// The type map is forwarded untouched; the driver uses it to map user-defined SQL
			// types to the listed Java classes for this read.
			return internalCallableStatement.getObject(parameterIndex, map);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException {
		checkClosed();
		try {
			return internalCallableStatement.getObject(parameterName, map);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public Ref getRef(int parameterIndex) throws SQLException {
		checkClosed();
		try {
			// Ref objects are returned unwrapped, as with the other driver-created SQL objects in
			// this class.
			return internalCallableStatement.getRef(parameterIndex);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public Ref getRef(String parameterName) throws SQLException {
		checkClosed();
		try {
			return internalCallableStatement.getRef(parameterName);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public short getShort(int parameterIndex) throws SQLException {
		checkClosed();
		try {
			// SQL NULL reads as 0 for this short getter as well.
			return internalCallableStatement.getShort(parameterIndex);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public short getShort(String parameterName) throws SQLException {
		checkClosed();
		try {
			return internalCallableStatement.getShort(parameterName);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public String getString(int parameterIndex) throws SQLException {
		checkClosed();
		try {
			// SQL NULL comes back as null, so no wasNull check is needed here.
			return internalCallableStatement.getString(parameterIndex);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public String getString(String parameterName) throws SQLException {
		checkClosed();
		try {
			return internalCallableStatement.getString(parameterName);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public Time getTime(int parameterIndex) throws SQLException {
		checkClosed();
		try {
			return internalCallableStatement.getTime(parameterIndex);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public Time getTime(String parameterName) throws SQLException {
		checkClosed();
		try {
			return internalCallableStatement.getTime(parameterName);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
		checkClosed();
		try {
			// Calendar handling matches the Date overloads: the instance goes to the driver
			// unchanged for building the time value.
			return internalCallableStatement.getTime(parameterIndex, cal);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public Time getTime(String parameterName, Calendar cal) throws SQLException {
		checkClosed();
		try {
			return internalCallableStatement.getTime(parameterName, cal);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public Timestamp getTimestamp(int parameterIndex) throws SQLException {
		checkClosed();
		try {
			// Without a Calendar the driver's default time zone applies to the returned timestamp.
			return internalCallableStatement.getTimestamp(parameterIndex);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public Timestamp getTimestamp(String parameterName) throws SQLException {
		checkClosed();
		try {
			return internalCallableStatement.getTimestamp(parameterName);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
		checkClosed();
		try {
			return internalCallableStatement.getTimestamp(parameterIndex, cal);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
		checkClosed();
		try {
			return internalCallableStatement.getTimestamp(parameterName, cal);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public URL getURL(int parameterIndex) throws SQLException {
		checkClosed();
		try {
			// A driver that does not support URL values may throw SQLFeatureNotSupportedException.
			// That is a subclass of SQLException, so it is also routed through markPossiblyBroken.
			return internalCallableStatement.getURL(parameterIndex);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public URL getURL(String parameterName) throws SQLException {
		checkClosed();
		try {
			return internalCallableStatement.getURL(parameterName);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
		checkClosed();
		try {
			// Per JDBC, registration must happen before the statement executes. The wrapper keeps
			// no record of registered parameters, so the driver alone tracks them and rejects a
			// bad sqlType or index.
			internalCallableStatement.registerOutParameter(parameterIndex, sqlType);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
		checkClosed();
		try {
			internalCallableStatement.registerOutParameter(parameterName, sqlType);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	/**
	 * The scale is the number of digits to the right of the decimal point for DECIMAL and NUMERIC
	 * OUT parameters, and it is passed straight through.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
		checkClosed();
		try {
			internalCallableStatement.registerOutParameter(parameterIndex, sqlType, scale);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
		checkClosed();
		try {
			// The typeName variant is the JDBC form for user-defined and REF OUT parameters, where
			// sqlType alone does not identify the type.
			internalCallableStatement.registerOutParameter(parameterIndex, sqlType, typeName);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
		checkClosed();
		try {
			internalCallableStatement.registerOutParameter(parameterName, sqlType, scale);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
		checkClosed();
		try {
			internalCallableStatement.registerOutParameter(parameterName, sqlType, typeName);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
		checkClosed();
		try {
			// The int-length stream setter. The wrapper neither reads nor closes the stream, so
			// the caller keeps ownership of it and the driver consumes it.
			internalCallableStatement.setAsciiStream(parameterName, x, length);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
		checkClosed();
		try {
			// A null BigDecimal is forwarded as is; per JDBC the driver sends it as SQL NULL.
			internalCallableStatement.setBigDecimal(parameterName, x);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
		checkClosed();
		try {
			internalCallableStatement.setBinaryStream(parameterName, x, length);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setBoolean(String parameterName, boolean x) throws SQLException {
		checkClosed();
		try {
			internalCallableStatement.setBoolean(parameterName, x);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setByte(String parameterName, byte x) throws SQLException {
		checkClosed();
		try {
			internalCallableStatement.setByte(parameterName, x);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setBytes(String parameterName, byte[] x) throws SQLException {
		checkClosed();
		try {
			// The byte array reference goes to the driver unchanged; this class makes no copy of
			// it.
			internalCallableStatement.setBytes(parameterName, x);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException {
		checkClosed();
		try {
			internalCallableStatement.setCharacterStream(parameterName, reader, length);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setDate(String parameterName, Date x) throws SQLException {
		checkClosed();
		try {
			internalCallableStatement.setDate(parameterName, x);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
		checkClosed();
		try {
			internalCallableStatement.setDate(parameterName, x, cal);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setDouble(String parameterName, double x) throws SQLException {
		checkClosed();
		try {
			internalCallableStatement.setDouble(parameterName, x);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setFloat(String parameterName, float x) throws SQLException {
		checkClosed();
		try {
			internalCallableStatement.setFloat(parameterName, x);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setInt(String parameterName, int x) throws SQLException {
		checkClosed();
		try {
			// Named setters address the parameter by name instead of position. The driver resolves
			// the name, and this wrapper does no mapping between names and indexes.
			internalCallableStatement.setInt(parameterName, x);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setLong(String parameterName, long x) throws SQLException {
		checkClosed();
		try {
			internalCallableStatement.setLong(parameterName, x);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setNull(String parameterName, int sqlType) throws SQLException {
		checkClosed();
		try {
			// sqlType is a java.sql.Types code and is forwarded without validation; an invalid
			// code is rejected by the driver and routed like any other SQLException.
			internalCallableStatement.setNull(parameterName, sqlType);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
		checkClosed();
		try {
			// The typeName variant of setNull is the JDBC form for user-defined and REF
			// parameters.
			internalCallableStatement.setNull(parameterName, sqlType, typeName);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setObject(String parameterName, Object x) throws SQLException {
		checkClosed();
		try {
			// With no target type, the driver infers the SQL type from the Java class of x.
			internalCallableStatement.setObject(parameterName, x);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
		checkClosed();
		try {
			internalCallableStatement.setObject(parameterName, x, targetSqlType);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
		checkClosed();
		try {
			// targetSqlType and scale pass through together. Per JDBC, scale matters only for
			// numeric and decimal target types.
			internalCallableStatement.setObject(parameterName, x, targetSqlType, scale);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setShort(String parameterName, short x) throws SQLException {
		checkClosed();
		try {
			internalCallableStatement.setShort(parameterName, x);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setString(String parameterName, String x) throws SQLException {
		checkClosed();
		try {
			internalCallableStatement.setString(parameterName, x);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setTime(String parameterName, Time x) throws SQLException {
		checkClosed();
		try {
			internalCallableStatement.setTime(parameterName, x);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
		checkClosed();
		try {
			internalCallableStatement.setTime(parameterName, x, cal);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
		checkClosed();
		try {
			internalCallableStatement.setTimestamp(parameterName, x);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
		checkClosed();
		try {
			internalCallableStatement.setTimestamp(parameterName, x, cal);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setURL(String parameterName, URL val) throws SQLException {
		checkClosed();
		try {
			internalCallableStatement.setURL(parameterName, val);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public boolean wasNull() throws SQLException {
		checkClosed();
		try {
			// Per JDBC, this reports whether the last OUT parameter read on the driver statement
			// was SQL NULL. Every getter here reads from that same statement, so wasNull reflects
			// the most recent getter call. A getter that failed in checkClosed never reached the
			// driver and does not change the result.
			return internalCallableStatement.wasNull();
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public RowId getRowId(int parameterIndex) throws SQLException {
		checkClosed();
		try {
			// RowId support depends on the driver, and an unsupported call arrives as an
			// SQLException routed like the rest.
			return internalCallableStatement.getRowId(parameterIndex);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public RowId getRowId(String parameterName) throws SQLException {
		checkClosed();
		try {
			return internalCallableStatement.getRowId(parameterName);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setRowId(String parameterName, RowId x) throws SQLException {
		checkClosed();
		try {
			internalCallableStatement.setRowId(parameterName, x);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setNString(String parameterName, String value) throws SQLException {
		checkClosed();
		try {
			// The N-prefixed setters are the JDBC national character set variants, passed through
			// like their plain counterparts.
			internalCallableStatement.setNString(parameterName, value);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException {
		checkClosed();
		try {
			// The long-length stream variants accept lengths beyond the int range of the older
			// overloads. The length is forwarded without checks.
			internalCallableStatement.setNCharacterStream(parameterName, value, length);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setNClob(String parameterName, NClob value) throws SQLException {
		checkClosed();
		try {
			internalCallableStatement.setNClob(parameterName, value);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setClob(String parameterName, Reader reader, long length) throws SQLException {
		checkClosed();
		try {
			internalCallableStatement.setClob(parameterName, reader, length);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException {
		checkClosed();
		try {
			// The stream and length go straight to the driver. A mismatch between the declared
			// length and the stream's real content is detected, if at all, by the driver.
			internalCallableStatement.setBlob(parameterName, inputStream, length);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
		checkClosed();
		try {
			internalCallableStatement.setNClob(parameterName, reader, length);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public NClob getNClob(int parameterIndex) throws SQLException {
		checkClosed();
		try {
			// The NClob returned is the driver's object, and later errors on it bypass this
			// handler.
			return internalCallableStatement.getNClob(parameterIndex);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public NClob getNClob(String parameterName) throws SQLException {
		checkClosed();
		try {
			return internalCallableStatement.getNClob(parameterName);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException {
		checkClosed();
		try {
			// The SQLXML object is forwarded as is; this class does not read its content.
			internalCallableStatement.setSQLXML(parameterName, xmlObject);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public SQLXML getSQLXML(int parameterIndex) throws SQLException {
		checkClosed();
		try {
			// Returned unwrapped, like the other SQL objects from getters in this class.
			return internalCallableStatement.getSQLXML(parameterIndex);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public SQLXML getSQLXML(String parameterName) throws SQLException {
		checkClosed();
		try {
			return internalCallableStatement.getSQLXML(parameterName);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public String getNString(int parameterIndex) throws SQLException {
		checkClosed();
		try {
			// SQL NULL comes back as null for this string getter.
			return internalCallableStatement.getNString(parameterIndex);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public String getNString(String parameterName) throws SQLException {
		checkClosed();
		try {
			return internalCallableStatement.getNString(parameterName);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public Reader getNCharacterStream(int parameterIndex) throws SQLException {
		checkClosed();
		try {
			// The Reader comes from the driver. Reading or closing it happens outside this
			// handler, so I/O problems from it are not routed to the connection handler.
			return internalCallableStatement.getNCharacterStream(parameterIndex);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public Reader getNCharacterStream(String parameterName) throws SQLException {
		checkClosed();
		try {
			return internalCallableStatement.getNCharacterStream(parameterName);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public Reader getCharacterStream(int parameterIndex) throws SQLException {
		checkClosed();
		try {
			return internalCallableStatement.getCharacterStream(parameterIndex);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public Reader getCharacterStream(String parameterName) throws SQLException {
		checkClosed();
		try {
			return internalCallableStatement.getCharacterStream(parameterName);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setBlob(String parameterName, Blob x) throws SQLException {
		checkClosed();
		try {
			// This overload takes an existing Blob, unlike the InputStream overloads, and forwards
			// that object reference to the driver.
			internalCallableStatement.setBlob(parameterName, x);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setClob(String parameterName, Clob x) throws SQLException {
		checkClosed();
		try {
			internalCallableStatement.setClob(parameterName, x);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
		checkClosed();
		try {
			// Same as the int-length overload above, but with a long length for larger streams.
			internalCallableStatement.setAsciiStream(parameterName, x, length);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
		checkClosed();
		try {
			internalCallableStatement.setBinaryStream(parameterName, x, length);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
		checkClosed();
		try {
			internalCallableStatement.setCharacterStream(parameterName, reader, length);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
		checkClosed();
		try {
			// With no length the driver reads the stream until its end. Per JDBC, not every driver
			// supports the length-less form, and an unsupported call comes back as an
			// SQLException.
			internalCallableStatement.setAsciiStream(parameterName, x);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
		checkClosed();
		try {
			internalCallableStatement.setBinaryStream(parameterName, x);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
		checkClosed();
		try {
			internalCallableStatement.setCharacterStream(parameterName, reader);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setNCharacterStream(String parameterName, Reader value) throws SQLException {
		checkClosed();
		try {
			internalCallableStatement.setNCharacterStream(parameterName, value);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setClob(String parameterName, Reader reader) throws SQLException {
		checkClosed();
		try {
			// Length-less Clob setter: the driver reads the Reader to its end, and the caller
			// still owns and closes it.
			internalCallableStatement.setClob(parameterName, reader);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setBlob(String parameterName, InputStream inputStream) throws SQLException {
		checkClosed();
		try {
			internalCallableStatement.setBlob(parameterName, inputStream);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public void setNClob(String parameterName, Reader reader) throws SQLException {
		checkClosed();
		try {
			// The Reader is handed to the driver for national character data without any buffering
			// or reading by this wrapper.
			internalCallableStatement.setNClob(parameterName, reader);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
		checkClosed();
		try {
			// The conversion to type is done by the driver. An unsupported target class results in
			// an SQLException, which goes through markPossiblyBroken like a connection error.
			return internalCallableStatement.getObject(parameterIndex, type);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

	public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
		checkClosed();
		try {
			// Name-based form of the typed getter; the driver resolves both the name and the
			// conversion.
			return internalCallableStatement.getObject(parameterName, type);
		} catch (SQLException e) {
			throw connectionHandler.markPossiblyBroken(e);
		}
	}

}
