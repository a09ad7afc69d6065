package cn.com.drabevia.ab.a5.runtime.persistence;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * The commit and rollback callbacks are registered here. Their execution timing belongs to
 * implementations of startTransaction, commitTransaction and endTransaction.
 */
public interface ITransactionManager {
	
    /**
     * 开始事务.
     * 
     * @throws SQLException
     */
    public void startTransaction() throws SQLException;
    
    /**
     * 开始事务.
     * 
     * @param transactionIsolation
     *            事务隔离级别
     * 
     * @throws SQLException
     */
    public void startTransaction(int transactionIsolation) throws SQLException;

    /**
     * 提交事务.
     * @throws SQLException 
     */
    public void commitTransaction() throws SQLException;
    
    /**
     * 结束事务.
     * 
     * @throws SQLException
     */
    public void endTransaction() throws SQLException;
    
    /**
     * 获取当前连接.
     * 
     * @throws SQLException
     */
    public Connection getCurrentConnection() throws SQLException;

    /**
     * 获取数据源
     * @return
     */
    public DataSource getDataSource();
    
    /**
     * 添加事务提交时的回调代码
     * @param runnable
     */
    public void addCommitRunnable(Runnable runnable);
    
    /**
     * 添加事务回滚时的回调代码
     * @param runnable
     */
    public void addRollBackRunnable(Runnable runnable);
}
