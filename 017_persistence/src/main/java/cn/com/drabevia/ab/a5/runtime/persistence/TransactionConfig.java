package cn.com.drabevia.ab.a5.runtime.persistence;

import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

/**
 * Supplies the data source and creates transactions, capping how many may run at once.
 */
public interface TransactionConfig {
    
	DataSource getDataSource();

	void setDataSource(DataSource dataSource);

    /**
     * Initializes the TransactionConfig with properties (from the config doc)
     *
     * @param props
     *            - the properties used to configure the TransactionConfig
     * @throws SQLException
     *             - throws an SQLException if the properties are misconfigured
     *             or there is another issue that would prevent operation
     */
    void initialize(Properties props) throws SQLException;

    /**
     * Initialize a new transaction
     * 
     * @param transactionIsolation
     *            - the isolation for the transaction (JDBC Connection
     *            isolation param)
     * @return - returns a new transaction object
     * @throws SQLException
     *             - throws SQLException if there is a problem retreiving a
     *             datasource connection
     * @see java.sql.Connection
     */
    Transaction newTransaction(int transactionIsolation) throws SQLException;

    /**
     * Upper bound on transactions open at the same time under this configuration.
     */
    int getMaximumConcurrentTransactions();

    void setMaximumConcurrentTransactions(int maximumConcurrentTransactions);

   
}
