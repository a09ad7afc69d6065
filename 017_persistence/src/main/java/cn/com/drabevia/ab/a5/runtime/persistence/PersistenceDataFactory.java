/*
 * Creates, validates and destroys pooled PersistenceConnection wrappers for a commons-pool2 pool.
 * It keeps the owning PersistenceDataSource's idle list in step with the pool. A connection
 * returned to the pool is passivated and added to the list, and a borrowed one is activated and
 * removed. A destroyed one is removed before its real JDBC connection is closed.
 */
package cn.com.drabevia.ab.a5.runtime.persistence;

import cn.com.drabevia.ab.a5.runtime.persistence.handler.ConnectionHandler;
import cn.com.drabevia.ab.a5.runtime.utils.DesTool;

import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.PooledObjectFactory;
import org.apache.commons.pool2.impl.DefaultPooledObject;

/**
 * 对象池管理类, 加入连接池管理.
 */
public class PersistenceDataFactory implements PooledObjectFactory<PersistenceConnection> {

    private String jdbcPassword;
    private String jdbcUrl;
    private String jdbcUsername;
    /**
     * Seconds passed to DriverManager.setLoginTimeout; this default is always replaced by the
     * constructor argument.
     */
    private int    jdbcTimeOut = 30; // Jdbc timeout
    private PersistenceDataSource perSource;

    /**
     * 创建连接池的时候, 记下必要的连接属性
     * 
     * @param jdbcUrl
     * @param jdbcPassword
     * @param jdbcUserName
     */
    PersistenceDataFactory(String jdbcUrl, String jdbcPassword, String jdbcUserName, int jdbcTimeout, PersistenceDataSource perSource) {
        this.jdbcUrl = jdbcUrl;
        this.jdbcPassword = jdbcPassword;
        this.jdbcUsername = jdbcUserName;
        this.jdbcTimeOut = jdbcTimeout;
        this.perSource = perSource;
    }

    public PooledObject<PersistenceConnection> makeObject() throws Exception {
        PersistenceConnection conn = null;
        try {
            // setLoginTimeout is a JVM-wide DriverManager setting, so it applies to every driver
            // login, not only this pool's.
            DriverManager.setLoginTimeout(this.jdbcTimeOut);
            // The stored password goes through DesTool.desDiscryptPlus before use. The handler
            // learns its wrapper afterwards, because the wrapper is built from the handler.
            ConnectionHandler handler = new ConnectionHandler(DriverManager.getConnection(this.jdbcUrl, this.jdbcUsername, DesTool.desDiscryptPlus(this.jdbcPassword)));
            conn = new PersistenceConnection(handler, perSource);
            handler.setPersistenceConnection(conn);
        } catch (Exception ex) {
            throw ex;
        }
        return new DefaultPooledObject<PersistenceConnection>(conn);
    }

    /**
     * The wrapper is taken off the data source's idle list and invalidated so it is no longer
     * treated as valid, then open work is rolled back and the physical connection is closed.
     */
    public void destroyObject(PooledObject<PersistenceConnection> p) throws Exception {
        // Every exception is swallowed, so a broken connection is still dropped from the pool.
        try {
            PersistenceConnection conn = p.getObject();
            perSource.removeIdleConnection(conn);
            // 首先, 关闭该连接
            conn.invalidate();
            
            // 回滚未提交的事务并关闭实际连接
            Connection realConn = conn.getRealConnection();
            // Rollback applies only outside auto-commit mode, so uncommitted work is discarded
            // only then.
            if (!realConn.getAutoCommit()) {
                realConn.rollback();
            }
            realConn.close();
        } catch (Exception ex) {
            // 忽略关闭连接时，抛出的异常
        }
        return;
    }

    public boolean validateObject(PooledObject<PersistenceConnection> p) {
        // Validity is whatever the wrapper reports, and destroyObject invalidates the wrapper
        // first.
        return p.getObject().isValid();
    }

    public void activateObject(PooledObject<PersistenceConnection> p) throws Exception {
        perSource.removeIdleConnection(p.getObject());
    }

    public void passivateObject(PooledObject<PersistenceConnection> p) throws Exception {
        perSource.addIdleConnection(p.getObject());
    }
}
