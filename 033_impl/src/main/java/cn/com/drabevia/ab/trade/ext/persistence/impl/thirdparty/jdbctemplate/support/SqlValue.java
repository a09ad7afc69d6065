package cn.com.drabevia.ab.trade.ext.persistence.impl.thirdparty.jdbctemplate.support;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Callers set the value on a parameter first and call cleanup afterward to release whatever
 * resources the value holds.
 */
public interface SqlValue extends org.springframework.jdbc.support.SqlValue {

	/**
	 * Set the value on the given PreparedStatement.
	 * @param ps the PreparedStatement to work on
	 * @param paramIndex the index of the parameter for which we need to set the value
	 */
	void setValue(PreparedStatement ps, int paramIndex) throws SQLException;

	/**
	 * Clean up resources held by the SQL value after it has been set.
	 */
	void cleanup();
}
