package cn.com.drabevia.ab.a5.runtime.persistence;

import cn.com.drabevia.ab.a5.runtime.persistence.handler.ConnectionHandler;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * 连接池中的一个连接. 持有物理连接（{@link ConnectionHandler}）并向调用方交出一个代理连接：代理的
 * close() 把连接归还给所属的 {@link PersistenceDataSource}，其它调用委托给物理连接.
 */
public class PersistenceConnection implements IPersistenceConnection, InvocationHandler {

	private static final Class<?>[] IFACES = new Class<?>[] { Connection.class };

	private final Connection realConnection;

	private final Connection proxyConnection;

	private final PersistenceDataSource dataSource;

	private volatile boolean valid = true;

	private volatile boolean canReturn;

	private long createdTimestamp;

	private long lastUsedTimestamp;

	private long checkoutTimestamp;

	private long returnTimeStamp;

	/**
	 * Set while the data source runs its ping or check query on this connection.
	 */
	public boolean isPingOperation;

	public PersistenceConnection(Connection realConnection, PersistenceDataSource dataSource) {
		this.realConnection = realConnection;
		this.dataSource = dataSource;
		this.createdTimestamp = System.currentTimeMillis();
		this.lastUsedTimestamp = this.createdTimestamp;
		this.checkoutTimestamp = this.createdTimestamp;
		this.proxyConnection = (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), IFACES, this);
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		String methodName = method.getName();
		if ("close".equals(methodName) && method.getParameterTypes().length == 0) {
			close();
			return null;
		}
		if ("isClosed".equals(methodName) && method.getParameterTypes().length == 0 && !valid) {
			return Boolean.TRUE;
		}
		if (method.getDeclaringClass() == Object.class) {
			if ("equals".equals(methodName)) {
				return proxy == args[0];
			}
			if ("hashCode".equals(methodName)) {
				return System.identityHashCode(proxy);
			}
			return method.invoke(this, args);
		}
		if (!valid) {
			throw new SQLException("Error accessing PersistenceConnection. Connection is invalid.");
		}
		lastUsedTimestamp = System.currentTimeMillis();
		try {
			return method.invoke(realConnection, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	/**
	 * Returns the connection to its data source; a second call does nothing.
	 */
	public void close() throws SQLException {
		dataSource.pushConnection(this);
	}

	public Connection getRealConnection() {
		return realConnection;
	}

	public Connection getProxyConnection() {
		return proxyConnection;
	}

	public void invalidate() {
		valid = false;
	}

	/**
	 * Usable when not invalidated and the data source's checks pass: a connection on which the
	 * driver raised an error is checked again, otherwise the idle ping decides.
	 */
	public boolean isValid() {
		if (!valid || realConnection == null) {
			return false;
		}
		if (realConnection instanceof ConnectionHandler && ((ConnectionHandler) realConnection).isPossiblyBroken()) {
			if (!dataSource.checkConnection(this)) {
				return false;
			}
			((ConnectionHandler) realConnection).clearPossiblyBroken();
		}
		return dataSource.pingConnection(this);
	}

	public boolean isCanReturn() {
		return canReturn;
	}

	/**
	 * Set when the connection is handed out, which also starts its checkout time.
	 */
	public void setCanReturn(boolean canReturn) {
		this.canReturn = canReturn;
		if (canReturn) {
			this.checkoutTimestamp = System.currentTimeMillis();
			this.isPingOperation = false;
		}
	}

	public long getCheckoutTime() {
		return System.currentTimeMillis() - checkoutTimestamp;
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

	public void setReturnTimeStamp(long returnTimeStamp) {
		this.returnTimeStamp = returnTimeStamp;
	}

	public long getTimeElapsedSinceLastUse() {
		return System.currentTimeMillis() - lastUsedTimestamp;
	}
}
