package cn.com.drabevia.ab.a5.runtime.persistence;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 一个数据库事务：从数据源取一条连接、关闭自动提交，提交或回滚后运行登记的回调，close 时归还连接.
 */
public class Transaction {

	private static final Log logger = LogFactory.getLog(Transaction.class);

	/**
	 * Isolation value that leaves the connection's own isolation unchanged.
	 */
	static final int NO_ISOLATION = -9999;

	private final Connection connection;

	private final boolean autoCommitBefore;

	private List<Runnable> commitRunnables = new ArrayList<Runnable>();

	private List<Runnable> rollBackRunnables = new ArrayList<Runnable>();

	public Transaction(DataSource dataSource, int transactionIsolation) throws SQLException {
		this.connection = dataSource.getConnection();
		try {
			if (transactionIsolation != NO_ISOLATION) {
				connection.setTransactionIsolation(transactionIsolation);
			}
			this.autoCommitBefore = connection.getAutoCommit();
			if (autoCommitBefore) {
				connection.setAutoCommit(false);
			}
		} catch (SQLException e) {
			connection.close();
			throw e;
		}
	}

	public Connection getConnection() {
		return connection;
	}

	public void addCommitRunnable(Runnable runnable) {
		commitRunnables.add(runnable);
	}

	public void addRollBackRunnable(Runnable runnable) {
		rollBackRunnables.add(runnable);
	}

	public void commit() throws SQLException {
		connection.commit();
		rollBackRunnables.clear();
		run(commitRunnables);
	}

	public void rollback() throws SQLException {
		connection.rollback();
		commitRunnables.clear();
		run(rollBackRunnables);
	}

	/**
	 * Restores auto-commit and gives the connection back to its pool.
	 */
	public void close() throws SQLException {
		try {
			if (autoCommitBefore) {
				connection.setAutoCommit(true);
			}
		} finally {
			connection.close();
		}
	}

	private static void run(List<Runnable> runnables) {
		List<Runnable> copy = new ArrayList<Runnable>(runnables);
		runnables.clear();
		for (Runnable r : copy) {
			try {
				r.run();
			} catch (RuntimeException e) {
				logger.error(e.getMessage(), e);
			}
		}
	}
}
