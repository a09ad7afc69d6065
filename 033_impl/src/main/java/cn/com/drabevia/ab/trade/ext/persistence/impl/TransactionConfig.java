package cn.com.drabevia.ab.trade.ext.persistence.impl;

import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

/**
 * Source of connections and transactions with a cap on concurrent transactions.
 */
public interface TransactionConfig {
	/**
	 * @return the dataSource
	 */
	public DataSource getDataSource();

	/**
	 * @param dataSource the dataSource to set
	 */
	public void setDataSource(DataSource dataSource);

	/**
	 * @param props the props to set
	 */
	public abstract void initialize(Properties props) throws SQLException;

	/**
	 * @return the maximumConcurrentTransactions
	 */
	public abstract int getMaximumConcurrentTransactions();

	/**
	 * @param maximumConcurrentTransactions the maximumConcurrentTransactions to set
	 */
	public abstract void setMaximumConcurrentTransactions(int maximumConcurrentTransactions);

	/**
	 * Opens a transaction at the given JDBC isolation level.
	 */
	Transaction newTransaction(int transactionIsolation) throws SQLException;

}
