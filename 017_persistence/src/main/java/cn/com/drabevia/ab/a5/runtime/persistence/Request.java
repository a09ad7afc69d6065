/*
 * Mutable carrier for one database operation: its kind, its target record or SQL with parameters,
 * filter, paging, connection, result handler and owning session. PersistenceDelegate pools and
 * reuses instances, and reset clears them between uses.
 */
package cn.com.drabevia.ab.a5.runtime.persistence;

import java.sql.Connection;

public class Request {
	/**
	 * Tells the executor which fields apply. As PersistenceDelegate fills them, QUERY uses record,
	 * where, skip and max, while SQL uses sql and parameters.
	 */
	public enum Type {
		DELETE, INSERT, QUERY, SQL, UPDATE
	}
	private Connection connection;
	private int max;
	private Object[] parameters;
	private Record record;
	private IRecordHandler recordHandler;
	private Session session;
	private int skip;
	private String sql;
	private Type type;
	private Where where;

	public Connection getConnection() {
		return connection;
	}

	public int getMax() {
		return max;
	}
	
	public Object[] getParameters() {
		return parameters;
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
	
	public Type getType() {
		return type;
	}
	
	public Where getWhere() {
		return where;
	}
	
	/**
	 * Clears every field except parameters, so a reused request keeps the previous parameter array
	 * until setParameters is called again.
	 */
	public void reset() {
		this.connection = null;
		this.max = 0;
		this.record = null;
		this.recordHandler = null;
		this.session = null;
		this.skip = 0;
		this.sql = null;
		this.type = null;
		this.where = null;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	public void setMax(int max) {
		this.max = max;
	}

	
	public void setParameters(Object[] parameters) {
		this.parameters = parameters;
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

	public void setType(Type type) {
		this.type = type;
	}

	public void setWhere(Where where) {
		this.where = where;
	}
}
