package cn.com.drabevia.ab.trade.ext.persistence.impl;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

/**
 * One JDBC transaction on a connection taken from the data source: auto-commit is off until
 * close, which restores the connection's settings and gives it back.
 */
public class Transaction {

	/**
	 * Isolation value meaning "keep the connection's own level".
	 */
	static final int DEFAULT_ISOLATION = -9999;

	private Connection connection;

	private boolean originalAutoCommit;

	private int originalIsolation = DEFAULT_ISOLATION;

	private List<Runnable> commitRunnables = new ArrayList<Runnable>();

	private List<Runnable> rollBackRunnables = new ArrayList<Runnable>();

	public Transaction(DataSource dataSource, int transactionIsolation) throws SQLException {
		connection = dataSource.getConnection();
		try {
			if (transactionIsolation != DEFAULT_ISOLATION) {
				int current = connection.getTransactionIsolation();
				if (current != transactionIsolation) {
					originalIsolation = current;
					connection.setTransactionIsolation(transactionIsolation);
				}
			}
			originalAutoCommit = connection.getAutoCommit();
			if (originalAutoCommit) {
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

	public void addCommitRunnable(Runnable r) {
		commitRunnables.add(r);
	}

	public void addRollBackRunnable(Runnable r) {
		rollBackRunnables.add(r);
	}

	public void commit() throws SQLException {
		connection.commit();
		run(commitRunnables);
	}

	public void rollback() throws SQLException {
		connection.rollback();
		run(rollBackRunnables);
	}

	public void close() throws SQLException {
		try {
			if (originalIsolation != DEFAULT_ISOLATION) {
				connection.setTransactionIsolation(originalIsolation);
			}
			if (originalAutoCommit) {
				connection.setAutoCommit(true);
			}
		} finally {
			commitRunnables.clear();
			rollBackRunnables.clear();
			connection.close();
		}
	}

	private static void run(List<Runnable> runnables) {
		List<Runnable> list = new ArrayList<Runnable>(runnables);
		runnables.clear();
		for (Runnable r : list) {
			r.run();
		}
	}
}
