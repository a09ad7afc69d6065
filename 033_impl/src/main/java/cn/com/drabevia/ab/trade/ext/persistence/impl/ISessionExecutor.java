package cn.com.drabevia.ab.trade.ext.persistence.impl;

import cn.com.drabevia.ab.trade.ext.persistence.IRecordHandler;
import cn.com.drabevia.ab.trade.ext.persistence.ITransactionManager;
import cn.com.drabevia.ab.trade.ext.persistence.Record;
import cn.com.drabevia.ab.trade.ext.persistence.Where;

import java.sql.SQLException;

/**
 * The calls a Persistence hands to the executor of its current thread's session.
 */
public interface ISessionExecutor extends ITransactionManager {

	void close();

	int delete(Where where) throws SQLException;

	int insert(Record record) throws SQLException;

	boolean isClosed();

	int query(Record template, Where where, int skip, int max, IRecordHandler recordHandler) throws SQLException;

	int update(Record template, Where where) throws SQLException;

}
