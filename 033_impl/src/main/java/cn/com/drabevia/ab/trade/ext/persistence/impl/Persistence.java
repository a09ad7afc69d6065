/*
 * Entry point that turns bean-based, record-based and raw-SQL calls into work on a per-thread
 * SessionExecutor. Bean overloads first convert objects into Record and Where values through
 * MappingAccessor, then fall through to the Record overloads, which pass straight to the calling
 * thread's executor. Transaction and batch calls reach that same executor, so a transaction or
 * batch must begin and end on one thread. Query overloads without paging use skip 0 and max 100,
 * and named-parameter SQL is rewritten to positional form before it runs.
 */
package cn.com.drabevia.ab.trade.ext.persistence.impl;

import cn.com.drabevia.ab.trade.ext.persistence.IPersistence;
import cn.com.drabevia.ab.trade.ext.persistence.IRecordHandler;
import cn.com.drabevia.ab.trade.ext.persistence.ITransactionManager;
import cn.com.drabevia.ab.trade.ext.persistence.MappingAccessor;
import cn.com.drabevia.ab.trade.ext.persistence.Record;
import cn.com.drabevia.ab.trade.ext.persistence.Where;
import cn.com.drabevia.ab.trade.ext.persistence.Where.WhereSegment;
import cn.com.drabevia.ab.trade.ext.persistence.impl.thirdparty.jdbctemplate.core.NamedParameterUtils;
import cn.com.drabevia.ab.trade.ext.persistence.impl.thirdparty.jdbctemplate.core.namedparam.MapSqlParameterSource;
import cn.com.drabevia.ab.trade.ext.persistence.impl.thirdparty.jdbctemplate.core.namedparam.ParsedSql;
import cn.com.drabevia.ab.trade.ext.persistence.impl.thirdparty.jdbctemplate.core.namedparam.SqlParameterSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

public class Persistence implements IPersistence, ITransactionManager {

    /**
     * Copies every loaded property into a plain map. A null stream yields an empty map, and the
     * stream is closed in the finally block even when loading fails.
     */
    private static Map<String, String> loadInputStream(InputStream is)
            throws IOException {
        Map<String, String> result = new HashMap<String, String>();
        Properties prop = new Properties();
        if (is != null) {
            try {
                prop.load(is);
                for (Object key : prop.keySet()) {
                    result.put((String) key, (String) prop.get(key));
                }
            } finally {
                is.close();
            }
        }
        return result;
    }

    /**
     * Built once per Persistence and shared by every thread's SessionExecutor.
     */
    private PersistenceDelegate delegate;

    /**
     * Each thread gets its own executor, so transaction and batch state never crosses threads.
     */
    private ThreadLocal<SessionExecutor> localSessionExecutor = new ThreadLocal<SessionExecutor>();

    /**
     * The stream is read fully and closed by loadInputStream before the delegate is built.
     */
    public Persistence(InputStream is) throws IOException {
        this(loadInputStream(is));
    }

    /**
     * Builds the data source from the properties and initialises the accessors again on every
     * construction.
     */
    public Persistence(Map<String, String> props) {
        this.delegate = new PersistenceDelegate(this, new PersistenceDataSource(props));
        AccessorFactory.initAccessors();
    }

    /**
     * The URL's stream is opened here and closed once its properties are loaded.
     */
    public Persistence(URL url) throws IOException {
        this(url.openStream());
    }

    @Override
    public void batchBegin() throws SQLException {
        getLocalSessionExecutor().batchBegin();
    }

    @Override
    public int batchExecute() throws SQLException {
        return getLocalSessionExecutor().batchExecute();
    }

    @Override
    public void commitTransaction() throws SQLException {
        getLocalSessionExecutor().commitTransaction();
    }

    @Override
    public int delete(Object context) throws SQLException {
        return delete(context, null);
    }

    @Override
    public int delete(Object context, String category) throws SQLException {
        // The third argument is the same flag that insert passes as ignoreEmptyFields, here fixed
        // to true.
        return delete(MappingAccessor.getInstance().parseRecord(context, category, true, false));
    }

    /**
     * Matches on the key columns only when there is at least one key and every key is present in
     * the column list; otherwise every column becomes an equality condition. For example, keys
     * [ID] with columns [ID, NAME] deletes by ID, while keys [ID] with columns [NAME] deletes by
     * NAME.
     */
    @Override
    public int delete(Record record) throws SQLException {
        List<WhereSegment> segments = new ArrayList<WhereSegment>();
        if (record.getKeyColumns().size() > 0 && record.getColumnList().containsAll(record.getKeyColumns())) {
            for (String keyColumn : record.getKeyColumns()) {
                segments.add(Where.get(keyColumn, record.get(keyColumn)));
            }
        } else {
            for (String column : record.getColumnList()) {
                segments.add(Where.get(column, record.get(column)));
            }
        }
        return delete(new Where(record.getTableName(), Where
                .and(segments.toArray(new WhereSegment[segments.size()]))));
    }

    @Override
    public int delete(Where where) throws SQLException {
        return getLocalSessionExecutor().delete(where);
    }

    /**
     * The executor is closed even if ending fails, so the next call on this thread gets a fresh
     * executor from getLocalSessionExecutor.
     */
    @Override
    public void endTransaction() throws SQLException {
        try {
            getLocalSessionExecutor().endTransaction();
        } finally {
            getLocalSessionExecutor().close();
        }
    }

    @Override
    public Connection getCurrentConnection() throws SQLException {
        return getLocalSessionExecutor().getCurrentConnection();
    }

    @Override
    public DataSource getDataSource() {
        return getLocalSessionExecutor().getDataSource();
    }

    public PersistenceDelegate getDelegate() {
        return delegate;
    }

    /**
     * Creates an executor lazily and replaces one that has been closed, which lets a thread keep
     * working after endTransaction.
     */
    private SessionExecutor getLocalSessionExecutor() {
        SessionExecutor se = localSessionExecutor.get();
        if (se == null || se.isClosed()) {
            se = new SessionExecutor(this);
            localSessionExecutor.set(se);
        }
        return se;
    }

    @Override
    public int insert(Object context) throws SQLException {
        return insert(context, null);
    }

    @Override
    public int insert(Object context, String category) throws SQLException {
        return insert(context, category, true);
    }

    @Override
    public int insert(Object context, String category, boolean ignoreEmptyFields)
            throws SQLException {
        return insert(context, category, ignoreEmptyFields, false);
    }

    @Override
    public int insert(Object context, String category,
            boolean ignoreEmptyFields, boolean multiple)
                    throws SQLException {
        // With multiple set, every parsed record is queued between batchBegin and batchExecute.
        // batchExecute sits in the finally block, so the batch is flushed and its transaction
        // handled even when parsing or queuing throws, and its summed count is the result.
        if (!multiple) {
            return insert(MappingAccessor.getInstance().parseRecord(context, category, ignoreEmptyFields,
                    true));
        } else {
            int result = 0;
            batchBegin();
            try {
                List<Record> list = MappingAccessor.getInstance().parseRecords(context, category,
                        ignoreEmptyFields, true);
                for (Record record : list) {
                    insert(record);
                }
            } finally {
                result = batchExecute();
            }
            return result;
        }
    }

    @Override
    public int insert(Record record) throws SQLException {
        return getLocalSessionExecutor().insert(record);
    }

    @Override
    public void queryInContext(Object context) throws SQLException {
        queryInContext(context, null, null);
    }

    @Override
    public void queryInContext(Object context, String conditionCategory, String targetCategory) throws SQLException {
        // Default page of the first 100 rows.
        queryInContext(context, conditionCategory, targetCategory, 0, 100);
    }

    @Override
    public void queryInContext(Object context, String conditionCategory, String targetCategory, int skip, int max)
            throws SQLException {
        // The target category shapes the selected columns and the condition category builds the
        // where clause; matching rows are written back into the same context object.
        Record template = MappingAccessor.getInstance().parseRecord(context, targetCategory, false, false);
        Where where = MappingAccessor.getInstance().parseWhere(context, conditionCategory);
        List<Record> result = queryList(template, where, skip, max);
        MappingAccessor.getInstance().fillRecords(context, targetCategory, result);
    }

    @Override
    public <T> List<T> queryList(T beanTemplate) throws SQLException {
        return queryList(beanTemplate, 0, 100);
    }

    /**
     * The bean serves both as column template and as condition source. Each row becomes a new
     * instance made through the no-argument constructor and then filled. Any failure in creating
     * or filling raises an SQLException naming the class.
     */
    @Override
    public <T> List<T> queryList(T beanTemplate, int skip, int max) throws SQLException {
        Record template = MappingAccessor.getInstance().parseRecord(beanTemplate, null, false, false);
        Where where = MappingAccessor.getInstance().parseWhere(beanTemplate, null);
        List<Record> list = queryList(template, where, skip, max);
        List<T> result = new ArrayList<T>();
        for (Record rec : list) {
            try {
                @SuppressWarnings("unchecked")
                T entity = (T) beanTemplate.getClass().newInstance();
                MappingAccessor.getInstance().fillRecord(entity, null, rec);
                result.add(entity);
            } catch (Exception e) {
                throw new SQLException("无法创建模型对象:" + beanTemplate.getClass());
            }
        }
        return result;
    }

    @Override
    public List<Record> queryList(Record template, Where where)
            throws SQLException {
        return queryList(template, where, 0, 100);
    }

    /**
     * Gathers rows through a DefaultRecordHandler and returns its list.
     */
    @Override
    public List<Record> queryList(Record template, Where where, int skip, int max)
            throws SQLException {
        DefaultRecordHandler defaultRecordHandler = new DefaultRecordHandler();
        queryWithHandler(template, where, skip, max, defaultRecordHandler);
        return defaultRecordHandler.toList();
    }
    
    /**
     * Asks for at most one row from offset 0 and returns null when nothing matches.
     */
    @Override
    public Record querySingle(Record template, Where where)
            throws SQLException {
        List<Record> result = queryList(template, where, 0, 1);
        if (!result.isEmpty()) {
            return result.get(0);
        } else {
            return null;
        }
    }

    @Override
    public int queryWithHandler(Record template, Where where, int skip, int max, IRecordHandler recordHandler)
            throws SQLException {
        return getLocalSessionExecutor().query(template, where, skip, max, recordHandler);
    }

    @Override
    public int queryWithHandler(Record template, Where where, IRecordHandler recordHandler)
            throws SQLException {
        return queryWithHandler(template, where, 0, 100, recordHandler);
    }

    /**
     * A null handler is passed because this form only executes the statement.
     */
    @Override
    public int sql(String sql, Object... sqlParams) throws SQLException {
        return getLocalSessionExecutor().sql(sql, null, sqlParams);
    }

    /**
     * Parses the named parameters, replaces them with positional placeholders and builds the
     * values in placeholder order. For example, "id = :id" with {id=5} becomes "id = ?" with [5],
     * which then runs through the positional overload.
     */
    @Override
    public int sql(String sql, Map<String, Object> sqlParams)
            throws SQLException {
        SqlParameterSource paramSource = new MapSqlParameterSource(sqlParams);
        ParsedSql parsedSql = NamedParameterUtils.parseSqlStatement(sql);
        sql = NamedParameterUtils.substituteNamedParameters(parsedSql, paramSource);
        Object[] params = NamedParameterUtils
                .buildValueArray(parsedSql, paramSource, null);
        return sql(sql, params);
    }

    @Override
    public List<Record> sqlForList(String sql, Object... sqlParams)
            throws SQLException {
        DefaultRecordHandler defaultRecordHandler = new DefaultRecordHandler();
        sqlWithHandler(sql, defaultRecordHandler, sqlParams);
        return defaultRecordHandler.toList();
    }

    /**
     * Same named-to-positional rewrite as sql(String, Map), then collects the rows through
     * sqlForList.
     */
    @Override
    public List<Record> sqlForList(String sql, Map<String, Object> sqlParams)
            throws SQLException {
        SqlParameterSource paramSource = new MapSqlParameterSource(sqlParams);
        ParsedSql parsedSql = NamedParameterUtils.parseSqlStatement(sql);
        sql = NamedParameterUtils.substituteNamedParameters(parsedSql, paramSource);
        Object[] params = NamedParameterUtils
                .buildValueArray(parsedSql, paramSource, null);
        return sqlForList(sql, params);
    }

    @Override
    public int sqlWithHandler(String sql, IRecordHandler recordHandler, Object... sqlParams) throws SQLException {
        return getLocalSessionExecutor().sql(sql, recordHandler, sqlParams);
    }

    @Override
    public void startTransaction() throws SQLException {
        getLocalSessionExecutor().startTransaction();
    }

    @Override
    public void startTransaction(int transactionIsolation) throws SQLException {
        getLocalSessionExecutor().startTransaction(transactionIsolation);
    }

    @Override
    public int update(Object context) throws SQLException {
        return update(context, null);
    }

    @Override
    public int update(Object context, String category) throws SQLException {
        return update(MappingAccessor.getInstance().parseRecord(context, category, true, true));
    }

    /**
     * Requires at least one key column and builds the where clause only from key values. Unlike
     * delete(Record), it has no fallback to all columns and throws IllegalArgumentException
     * instead.
     */
    @Override
    public int update(Record record) throws SQLException {
        if (record.getKeyColumns().isEmpty()) {
            throw new IllegalArgumentException("未指明主键列");
        }
        List<WhereSegment> segments = new ArrayList<WhereSegment>();
        for (String keyColumn : record.getKeyColumns()) {
            segments.add(Where.get(keyColumn, record.get(keyColumn)));
        }
        return update(record, new Where(record.getTableName(), Where
                .and(segments.toArray(new WhereSegment[segments.size()]))));
    }

    @Override
    public int update(Record template, Where where) throws SQLException {
        return getLocalSessionExecutor().update(template, where);
    }

    /**
     * Registers the runnable on the calling thread's executor, so it belongs to that thread's
     * current session.
     */
    @Override
    public void addCommitRunnable(Runnable r) {
        getLocalSessionExecutor().addCommitRunnable(r);
    }

    @Override
    public void addRollBackRunnable(Runnable r) {
        getLocalSessionExecutor().addRollBackRunnable(r);
    }
}
