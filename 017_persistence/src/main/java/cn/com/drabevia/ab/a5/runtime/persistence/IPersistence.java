package cn.com.drabevia.ab.a5.runtime.persistence;

import java.sql.SQLException;
import java.util.List;

/**
 * 持久化接口，提供持久化管理方法.
 * 
 * 
 */
public interface IPersistence extends ITransactionManager {
    /**
     * 获取持久化管理器对象.
     * 
     * @return IPersistenceManager 持久化管理器对象
     */
    IPersistenceManager getPersistenceManager();


    /**
     * 开始批量执行语句块.
     * 
     * @throws SQLException
     */
    public void batchBegin() throws SQLException;


    /**
     * 批量执行语句块.
     * 
     * @return 批量执行影响数据条数
     * @throws SQLException
     */
    public int batchExecute() throws SQLException;


    /**
     * 向SqlExecutor的缓存中增加SQL语句，但不立即执行，在batchExecute()调用时集中执行多个addBatch()调用期间所增加的SQL语句.
     * 
     * @param sqlList SQL语句
     * @param argList 执行参数
     * @throws SQLException
     */
    public void addBatch(List<String> sqlList, List<Object[]> argList) throws SQLException;


    /**
     * 执行SQL语句列表.
     * 
     * @param sqlList SQL语句列表
     * @param argList 执行参数
     * @return 影响行数
     * @throws SQLException
     */
    public int addAndExecute(List<String> sqlList, List<Object[]> argList) throws SQLException;

    /**
     * 删除实体对应的表中相应数据.
     * 
     * @param context 上下文实体对象
     * @return 成功删除记录数
     * @throws SQLException
     */
    public int delete(Object context) throws SQLException;


    /**
     * 删除实体对应的表中相应数据.
     * 
     * @param context 上下文实体对象
     * @param category 映射分类
     * @return 成功删除记录数
     * @throws SQLException
     */
    public int delete(Object context, String category) throws SQLException;

    /**
     * @see SqlExecutor#delete(Record)
     */
    public int delete(Record key) throws SQLException;

    /**
     * @see SqlExecutor#delete(Where)
     */
    public int delete(Where where) throws SQLException;

    /**
     * 往实体对应的表中插入相应数据.
     * 
     * @param context 上下文实体对象
     * @return 成功插入记录数
     * @throws SQLException
     */
    public int insert(Object context) throws SQLException;


    /**
     * 往实体对应的表中插入相应数据.
     * 
     * @param context 上下文实体对象
     * @param category 映射分类
     * @return 成功插入记录数
     * @throws SQLException
     */
    public int insert(Object context, String category) throws SQLException;

    /**
     * @see SqlExecutor#insert(Object, boolean)
     */
    public int insert(Object context, String category, boolean ignoreEmptyString) throws SQLException;

    /**
     * @see SqlExecutor#insert(Object, boolean, boolean)
     */
    public int insert(Object context, String category, boolean ignoreEmptyString, boolean checkRequisite)
                    throws SQLException;

    /**
     * @see SqlExecutor#insert(Record)
     */
    public int insert(Record r) throws SQLException;

    /**
     * @see SqlExecutor#queryInContext(Object)
     */
    public void queryInContext(Object context) throws SQLException;


    /**
     * @param context
     * @param category
     * @param orderColumns
     * @throws SQLException
     * @see SqlExecutor#queryInContext(Object, String, String)
     */
    public void queryInContext(Object context, String category, String orderColumns) throws SQLException;


    /**
     * @see SqlExecutor#queryInContext(Object, String, String, int, int)
     */
    public void queryInContext(Object context, String category, String orderColumns, int offset, int size)
                    throws SQLException;

    /**
     * @see SqlExecutor#queryList(T)
     */
    public <T> List<T> queryList(T example) throws SQLException;


    /**
     * @see SqlExecutor#queryList(T, int, int)
     */
    public <T> List<T> queryList(T example, int offset, int size) throws SQLException;

    /**
     * @see SqlExecutor#queryList(Record, Where)
     */
    public List<Record> queryList(Record template, Where orderColumns) throws SQLException;

    /**
     * @see SqlExecutor#queryList(Record, Where, int, int)
     */
    public List<Record> queryList(Record template, Where where, int offset, int size) throws SQLException;

    /**
     * @see SqlExecutor#querySingle(Record, Where)
     */
    public Record querySingle(Record column, Where orderColumns) throws SQLException;


    /**
     * @see SqlExecutor#queryWithHandler(Record, Where, int, int, IRecordHandler)
     */
    public int queryWithHandler(Record template, Where where, int offset, int size, IRecordHandler handler)
                    throws SQLException;


    /**
     * @see cn.com.drabevia.ab.a5.runtime.persistence.SqlExecutor#queryWithHandler(cn.com.drabevia.ab.a5.runtime.persistence.Record,
     *      cn.com.drabevia.ab.a5.runtime.persistence.Where,
     *      cn.com.drabevia.ab.a5.runtime.persistence.IRecordHandler)
     */
    public int queryWithHandler(Record template, Where orderColumns, IRecordHandler handler) throws SQLException;


    /**
     * @see SqlExecutor#sql(String, Object...)
     */    
    public int sql(String sql, Object... params) throws SQLException;


    /**
     * @see SqlExecutor#sqlForList(String, Object...)
     */
    public List<Record> sqlForList(String sql, Object... params) throws SQLException;


    /**
     * @see SqlExecutor#sqlWithHandler(String, IRecordHandler, Object...)
     */
    public int sqlWithHandler(String sql, IRecordHandler recordHandler, Object... params) throws SQLException;


    /**
     * @see SqlExecutor#update(Object)
     */
    public int update(Object context) throws SQLException;


    /**
     * @see SqlExecutor#update(Object, String)
     */
    public int update(Object context, String category) throws SQLException;


    /**
     * @see SqlExecutor#update(Record)
     */
    public int update(Record r) throws SQLException;


    /**
     * @see SqlExecutor#update(Record, Where)
     */
    public int update(Record template, Where where) throws SQLException;


}
