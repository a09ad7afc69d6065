/*
 * Minimal contract for a connection whose close may throw SQLException.
 */
package cn.com.drabevia.ab.a5.runtime.persistence;

import java.sql.SQLException;

/**
 * 可关闭的持久化连接
 */
public interface IPersistenceConnection {
    void close() throws SQLException;
}
