package cn.com.drabevia.ab.trade.ext.persistence.impl.thirdparty.jdbctemplate.core;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Interface to be implemented for setting type-safe parameter values on
 * a <code>java.sql.PreparedStatement</code>.
 */
public interface SqlTypeValue extends org.springframework.jdbc.core.SqlTypeValue {

	/**
	 * Value that indicates an unknown SQL type.
	 */
	public final static int TYPE_UNKNOWN = -2147483648;
	

	/**
	 * Set the type value on the given PreparedStatement.
	 * @param ps the PreparedStatement to work on
	 * @param paramIndex the index of the parameter for which we need to set the value
	 * @param sqlType the SQL type of the parameter
	 * @param typeName the type name of the parameter
	 */
	void setTypeValue(PreparedStatement ps, int paramIndex, int sqlType, String typeName) throws SQLException;

}
