/*
 * Declares transaction control: start, with or without a txLevel argument, commit and end. It also
 * gives access to the current JDBC connection and the DataSource, and lets callers register
 * Runnable callbacks for commit and for rollback.
 */
package cn.com.drabevia.ab.trade.ext.persistence;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * 事务处理器接口
 *
 */
public interface ITransactionManager {

    void startTransaction() throws SQLException;

    void startTransaction(int txLevel) throws SQLException;

    void commitTransaction() throws SQLException;

    void endTransaction() throws SQLException;

    Connection getCurrentConnection() throws SQLException;

    DataSource getDataSource();

    void addCommitRunnable(Runnable commitRunnable);

    void addRollBackRunnable(Runnable commitRunnable);

}
