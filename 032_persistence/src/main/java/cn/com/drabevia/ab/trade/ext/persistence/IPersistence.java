/*
 * Declares the persistence operations, each throwing SQLException. Insert, update and delete take
 * a context object (optionally narrowed by a category string) or a Record, and delete and update
 * can also run through a Where. Queries either fill the context, return a list or a single Record,
 * or hand the results to an IRecordHandler, and the paged overloads take pageSize and pageIndex.
 * Raw SQL can be run with positional varargs or with named parameters in a map. Batch begin and
 * execute calls are also declared.
 */
package cn.com.drabevia.ab.trade.ext.persistence;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Because this extends ITransactionManager, every persistence object also offers transaction
 * control and connection access.
 */
public interface IPersistence extends ITransactionManager {

    void batchBegin() throws SQLException;

    int batchExecute() throws SQLException;

    int delete(Object context) throws SQLException;

    int delete(Object context, String category) throws SQLException;

    int delete(Record record) throws SQLException;

    int delete(Where where) throws SQLException;

    int insert(Object context) throws SQLException;

    int insert(Object context, String category) throws SQLException;

    int insert(Object context, String category, boolean ignoreEmptyValue) throws SQLException;

    int insert(Object context, String category, boolean ignoreEmptyValue, boolean checkRequisite) throws SQLException;

    int insert(Record record) throws SQLException;


    public void queryInContext(Object context) throws SQLException;

    void queryInContext(Object context, String category, String conditionColumns) throws SQLException;

    void queryInContext(Object context, String category, String conditionColumns, int pageSize, int pageIndex) throws SQLException;

    <T> List<T> queryList(T context) throws SQLException;

    <T> List<T> queryList(T context, int pageSize, int pageIndex) throws SQLException;

    public List<Record> queryList(Record record, Where where) throws SQLException;

    List<Record> queryList(Record record, Where where, int pageSize, int pageIndex) throws SQLException;

    Record querySingle(Record record, Where where) throws SQLException;

    public int queryWithHandler(Record record, Where where, int pageSize, int pageIndex, IRecordHandler handler) throws SQLException;


    public int queryWithHandler(Record record, Where where, IRecordHandler handler) throws SQLException;

    int sql(String sql, Object... params) throws SQLException;


    public List<Record> sqlForList(String sql, Object... params) throws SQLException;

    int sql(String sql, Map<String, Object> params) throws SQLException;

    public List<Record> sqlForList(String sql, Map<String, Object> params) throws SQLException;

    /**
     * The handler comes before the parameters because a Java varargs parameter must be the last
     * one.
     */
    int sqlWithHandler(String sql, IRecordHandler handler, Object... params) throws SQLException;


    int update(Object context) throws SQLException;

    int update(Object context, String category) throws SQLException;

    int update(Record record) throws SQLException;

    public int update(Record record, Where where) throws SQLException;
}
