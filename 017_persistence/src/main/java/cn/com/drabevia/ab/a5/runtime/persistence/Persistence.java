/*
 * Gives callers database operations without passing connections around: every call goes through a
 * SessionExecutor looked up for the current request or thread. Bean-based overloads turn objects
 * into Record and Where values through MappingAccessor, then delegate to the Record-based ones.
 * The executor is kept in the request's RequestDataModel when the Context has one, keyed by this
 * Persistence instance, and otherwise in a ThreadLocal. A closed executor is replaced on next use,
 * so endTransaction, which closes it, ends the session. Transaction and batch calls only work
 * together when they come from the same request or thread. clean releases the data source's timer
 * and connection pool.
 */
package cn.com.drabevia.ab.a5.runtime.persistence;

import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.RequestDataModel;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import javax.sql.DataSource;

import org.apache.commons.pool2.impl.GenericObjectPool;

/**
 * DAO工具。 把实际执行过程中的环境，即实际的数据库连接对象屏蔽起来，从而调用方只需要实例化一个对象，消除了数据库连接对象值传递的复杂度，简化了开发人员的参数构造工作。
 */
public class Persistence implements IPersistence, ITransactionManager {
	
	// 持有管理器的引用
	private IPersistenceManager persistenceManager;

	// 委托对象，实际执行具体操作
	private PersistenceDelegate delegate;

	/**
	 * Owns the pool and timer that clean shuts down; it is built once per Persistence from the id
	 * and properties.
	 */
	private PersistenceDataSource dataSource;
	
	/**
	 * Fallback executor storage, used only when no RequestDataModel is bound to the current
	 * Context.
	 */
	private ThreadLocal<SessionExecutor> localSessionExecutor = new ThreadLocal<SessionExecutor>();

	/**
	 * DAO的目的就是封装数据库连接使用细节，由调用方来屏蔽该process。同时，Persistence这个概念也隐含着每一个DB process，只有一个connection在相应的任务的期间持有的意思。
	 * 
	 * @param persistenceManager
	 * @param id
	 * @param props
	 */
	public Persistence(IPersistenceManager persistenceManager, String id, Map<String, String> props) {
		this.persistenceManager = persistenceManager;
		this.dataSource = new PersistenceDataSource(id, props);
		this.delegate = new PersistenceDelegate(this, dataSource);
		
		AccessorFactory.initAccessors(); // 准备访问器
	}

	public void batchBegin() throws SQLException {
		getLocalSessionExecutor().batchBegin();
	}

	public int batchExecute() throws SQLException {
		return getLocalSessionExecutor().batchExecute();
	}

	public void commitTransaction() throws SQLException {
		getLocalSessionExecutor().commitTransaction();
	}

	public int delete(Object context) throws SQLException {
		return delete(context, null);
	}

	public int delete(Object context, String category) throws SQLException {
		// The record is parsed with empty fields ignored, so only fields holding values can enter
		// the delete condition.
		return delete(MappingAccessor.getInstance().parseRecord(context, category, true, false));
	}

	public int delete(Record record) throws SQLException {
		Where where = new Where(record.getTableName());
		// Deletes by key only when every key column is present in the record. Otherwise every
		// present column becomes an equality condition, so a bean with no values yields a
		// condition with no entries.
		if (record.getKeyColumns().size() > 0 && record.getColumnList().containsAll(record.getKeyColumns())) {
			// 有主键定义，且主键字段有值，采用主键删除
			for (String keyColumn : record.getKeyColumns()) {
				where.addEntry(keyColumn, record.get(keyColumn));
			}
		} else {
			for (String column : record.getColumnList()) {
				where.addEntry(column, record.get(column));
			}
		}
		return delete(where);
	}

	public int delete(Where where) throws SQLException {
		return getLocalSessionExecutor().delete(where);
	}

	public void endTransaction() throws SQLException {
		// The executor is closed even if ending the transaction throws, so the next call from this
		// thread or request starts with a fresh executor.
		try {
			getLocalSessionExecutor().endTransaction();
		} finally {
			getLocalSessionExecutor().close();
		}
	}

	public Connection getCurrentConnection() throws SQLException {
		return getLocalSessionExecutor().getCurrentConnection();
	}

	public DataSource getDataSource() {
		return getLocalSessionExecutor().getDataSource();
	}

	/**
	 * @return Returns the delegate.
	 */
	public PersistenceDelegate getDelegate() {
		return delegate;
	}

	private SessionExecutor getLocalSessionExecutor() {
		// 尝试从上下文获取local会话执行器
		RequestDataModel local = Context.getCurrent().getLocal(RequestDataModel.class);
		if(local != null){
			// One holder per request is shared by all Persistence instances, and each instance
			// gets its own executor from it.
			SessionExecutorHolder sessionExecutorHolder = (SessionExecutorHolder) local.get("_local_session_executor");
			if(sessionExecutorHolder == null){
				sessionExecutorHolder = new SessionExecutorHolder();
				local.set("_local_session_executor", sessionExecutorHolder);
			}
			
			SessionExecutor sessionExecutor = sessionExecutorHolder.getExecutor(this);
			// A closed executor, for example after endTransaction, is replaced rather than reused.
			if(sessionExecutor == null || sessionExecutor.isClosed()){
				sessionExecutor = new SessionExecutor(this);
				sessionExecutorHolder.addExecutor(this, sessionExecutor);
			}
			return sessionExecutor;
		} else {
			// 直接保存在本线程中
			SessionExecutor se = localSessionExecutor.get();
			if(se == null || se.isClosed()){
				se = new SessionExecutor(this);
				localSessionExecutor.set(se);
			}
			
			return se;
		}
	}
	
	public SessionExecutor localSessionExecutor(){
		return getLocalSessionExecutor();
	}

	private static class SessionExecutorHolder {
		private Map<IPersistence, SessionExecutor> sessionExecutors = new HashMap<IPersistence, SessionExecutor>();
		
		public SessionExecutorHolder() {
			
		}
		
		public void addExecutor(IPersistence persistence, SessionExecutor executor) {
			sessionExecutors.put(persistence, executor);
		}
		
		public SessionExecutor getExecutor(IPersistence persistence) {
			return sessionExecutors.get(persistence);
		}
	}

	public int insert(Object context) throws SQLException {
		return insert(context, null);
	}

	public int insert(Object context, String category) throws SQLException {
		return insert(context, category, false);
	}
	
	public int insert(Object context, String category, boolean ignoreEmptyFields) throws SQLException {
		return insert(context, category, ignoreEmptyFields, false);
	}
	
	// 	多记录的插入，可以采用无缝的方式进行批量插入
	public int insert(Object context, String category, boolean ignoreEmptyFields, boolean multiple) throws SQLException {
		// With multiple set, each parsed record is inserted inside one batch. batchExecute runs in
		// finally, so records added before a failure are still executed. The returned count comes
		// from batchExecute, not from the individual inserts.
		if (!multiple) {
			return insert(MappingAccessor.getInstance().parseRecord(context, category, ignoreEmptyFields, true));
		} else {
			int result = 0;
			batchBegin();
			try {
				List<Record> list = MappingAccessor.getInstance().parseRecords(context, category, ignoreEmptyFields, true);
				for (Record record: list) {
					insert(record);
				}
			} finally {
				result = batchExecute();
			}
			return result;
		}
	}
	
	public int insert(Record record) throws SQLException {
		return getLocalSessionExecutor().insert(record);
	}
	
	public void queryInContext(Object context) throws SQLException {
		queryInContext(context, null, null);
	}
	
	public void queryInContext(Object context, String conditionCategory, String targetCategory) throws SQLException {
		// Defaults to the first page, with at most 100 rows.
		queryInContext(context, conditionCategory, targetCategory, 0, 100);
	}
	
	public void queryInContext(Object context, String conditionCategory, String targetCategory, int skip, int max) throws SQLException {
		// The columns to read come from targetCategory and the conditions from conditionCategory.
		// The rows are then written back into the same context object.
		Record template = MappingAccessor.getInstance().parseRecord(context, targetCategory, false, false);
		Where where = MappingAccessor.getInstance().parseWhere(context, conditionCategory);
		List<Record> result = queryList(template, where, skip, max);
		MappingAccessor.getInstance().fillRecords(context, targetCategory, result);
	}

	public <T> List<T> queryList(T beanTemplate) throws SQLException {
		return queryList(beanTemplate, 0, 100);
	}
	
	public <T> List<T> queryList(T beanTemplate, int skip, int max) throws SQLException {
		Record r = MappingAccessor.getInstance().parseRecord(beanTemplate, null, false, false);
		Where w = MappingAccessor.getInstance().parseWhere(beanTemplate, null);
		List<Record> list = queryList(r, w, skip, max);
		List<T> result = new ArrayList<T>();
		for (Record rec: list) {
			try {
				@SuppressWarnings("unchecked")
				T o = (T) beanTemplate.getClass().newInstance();
				MappingAccessor.getInstance().fillRecord(o, null, rec);
				result.add(o);
			} catch (Exception e) {
				throw new SQLException("无法创建模型对象:"+beanTemplate.getClass());
			}
		}
		return result;
	}
	
	public List<Record> queryList(Record template, Where where) throws SQLException {
		return queryList(template, where, 0, 100);
	}

	public List<Record> queryList(Record template, Where where, int skip, int max) throws SQLException {
		DefaultRecordHandler defaultRecordHandler = new DefaultRecordHandler();
		queryWithHandler(template, where, skip, max, defaultRecordHandler);
		return defaultRecordHandler.toList();
	}
	
	public Record querySingle(Record template, Where where) throws SQLException {
		// Asks for at most one row and returns null when nothing matches.
		List<Record> result = queryList(template, where, 0, 1);
		if (!result.isEmpty()) {
			return result.get(0);
		}
		return null;
	}

	public int queryWithHandler(Record template, Where where, int skip, int max, IRecordHandler recordHandler) throws SQLException {
		return getLocalSessionExecutor().query(template, where, skip, max, recordHandler);
	}
	
	public int queryWithHandler(Record template, Where where, IRecordHandler recordHandler) throws SQLException {
		return queryWithHandler(template, where, 0, 100, recordHandler);
	}

	public int sql(String sql, Object... params) throws SQLException {
		// No record handler is given, unlike sqlWithHandler, so only the executor's int result
		// comes back.
		return getLocalSessionExecutor().sql(sql, null, params);
	}

	public void addBatch(List<String> sqlList, List<Object[]> params)
			throws SQLException {
		getLocalSessionExecutor().addBatch(sqlList, null, params);
		
	}

	@Override
	public int addAndExecute(List<String> sqlList, List<Object[]> params)
			throws SQLException {
		return getLocalSessionExecutor().addAndExecute(sqlList, null, params);
	}
	
	public List<Record> sqlForList(String sql, Object... params) throws SQLException {
		DefaultRecordHandler defaultRecordHandler = new DefaultRecordHandler();
		sqlWithHandler(sql, defaultRecordHandler, params);
		return defaultRecordHandler.toList();
	}

	public int sqlWithHandler(String sql, IRecordHandler recordHandler, Object... params) throws SQLException {
		return getLocalSessionExecutor().sql(sql, recordHandler, params);
	}
	
	public void startTransaction() throws SQLException {
		getLocalSessionExecutor().startTransaction();
	}

	public void startTransaction(int transactionIsolation) throws SQLException {
		getLocalSessionExecutor().startTransaction(transactionIsolation);
	}

	public int update(Object context) throws SQLException {
		return update(context, null);
	}

	public int update(Object context, String category) throws SQLException {
		return update(MappingAccessor.getInstance().parseRecord(context, category, false, true));
	}

	public int update(Record record) throws SQLException {
		// Updates need key columns; without them an IllegalArgumentException is thrown before the
		// database is touched.
		if (record.getKeyColumns().isEmpty()) {
			throw new IllegalArgumentException("未指明主键列");
		}
		// The condition uses the record's own key values, so the key fields must be filled in the
		// bean.
		Where where = new Where(record.getTableName());
		for (String keyColumn: record.getKeyColumns()) {
			where.addEntry(keyColumn, record.get(keyColumn));
		}
		return update(record, where);
	}

	public int update(Record template, Where where) throws SQLException {
		return getLocalSessionExecutor().update(template, where);
	}

	public void addCommitRunnable(Runnable r) {
		getLocalSessionExecutor().addCommitRunnable(r);
	}

	public void addRollBackRunnable(Runnable r) {
		getLocalSessionExecutor().addRollBackRunnable(r);
	}

	public IPersistenceManager getPersistenceManager() {
		return persistenceManager;
	}

	public void clean(){
		// Cancels the data source's timer and closes its pool; executors already handed out are
		// not closed here.
		if (dataSource != null) {
			Timer timer = dataSource.getTimer();
			if (timer != null) {
				timer.cancel();
			}

			GenericObjectPool<PersistenceConnection> pool = dataSource.getObjectPool();
			if (pool != null) {
				pool.close();
			}
		}
	}
}
