/*
 * Declares SQL execution against a default or named data source, with positional varargs
 * parameters. It also declares start, commit and rollback hooks keyed by a session id, and a
 * lookup from a name to a database type string.
 */
package cn.com.drabevia.ab.a5.runtime.persistence;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public interface ISQLExecutor {
    List<Map<String, Object>> executeSelectSql(String sql, Object... params) throws SQLException;

    List<Map<String, Object>> executeSelectSql(String sql, String dataSource, Object... params) throws SQLException;

    /**
     * This method is for statements other than selects; its int result is the only data it
     * returns.
     */
    int executeOtherSql(String sql, Object... params) throws SQLException;

    int executeOtherSql(String sql, String dataSource, Object... params) throws SQLException;

    void onStart(String sessionId) throws SQLException;

    void onCommit(String sessionId) throws SQLException;

    void onRollBack(String sessionId) throws SQLException;

    String getDbType(String name);
}
