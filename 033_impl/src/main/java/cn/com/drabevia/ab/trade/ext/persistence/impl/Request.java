/*
 * Mutable carrier for one database operation. The type picks which fields
 * SqlExecutor.prepareStatement reads: DELETE reads where; INSERT reads record; QUERY reads record,
 * where, skip and max; SQL reads sql and sqlParams; UPDATE reads record and where. Every type is
 * prepared on connection. SqlExecutor.execute passes result rows to recordHandler, and addBatch
 * uses session.
 */
package cn.com.drabevia.ab.trade.ext.persistence.impl;

import cn.com.drabevia.ab.trade.ext.persistence.IRecordHandler;
import cn.com.drabevia.ab.trade.ext.persistence.Record;
import cn.com.drabevia.ab.trade.ext.persistence.Where;

import java.sql.Connection;

public class Request {
	/**
	 * The value chooses how the statement text is built; SQL passes getSql through verbatim and
	 * binds sqlParams in array order.
	 */
	public enum Type {
		DELETE, INSERT, QUERY, SQL, UPDATE
	}

	private Connection connection;
	/**
	 * Row limit for QUERY; zero or less means no paging clause is added, and skip is then ignored.
	 */
	private int max;
	private Record record;
	private IRecordHandler recordHandler;
	private Session session;
	private int skip;
	private String sql;
	private Object[] sqlParams;
	private Request.Type type;
	private Where where;

	public Connection getConnection() {
		return connection;
	}

	public int getMax() {
		return max;
	}

	public Record getRecord() {
		return record;
	}

	public IRecordHandler getRecordHandler() {
		return recordHandler;
	}

	public Session getSession() {
		return session;
	}

	public int getSkip() {
		return skip;
	}

	public String getSql() {
		return sql;
	}

	public Request.Type getType() {
		return type;
	}

	public Where getWhere() {
		return where;
	}

	/**
	 * Returns every field, including sqlParams, to its default, so no value from an earlier use
	 * survives.
	 */
	public void reset() {
		connection = null;
		max = 0;
		record = null;
		recordHandler = null;
		session = null;
		skip = 0;
		sql = null;
		type = null;
		where = null;
        sqlParams = null;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public void setRecord(Record record) {
		this.record = record;
	}

	public void setRecordHandler(IRecordHandler recordHandler) {
		this.recordHandler = recordHandler;
	}


	public void setSession(Session session) {
		this.session = session;
	}

	public void setSkip(int skip) {
		this.skip = skip;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public void setType(Request.Type type) {
		this.type = type;
	}

	public void setWhere(Where where) {
		this.where = where;
	}


    public Object[] getSqlParams() {
        return sqlParams;
    }

    public void setSqlParams(Object[] sqlParams) {
        this.sqlParams = sqlParams;
    }
}
