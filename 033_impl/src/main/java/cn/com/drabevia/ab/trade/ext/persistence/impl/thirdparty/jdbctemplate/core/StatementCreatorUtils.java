package cn.com.drabevia.ab.trade.ext.persistence.impl.thirdparty.jdbctemplate.core;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.springframework.jdbc.core.SqlParameter;

/**
 * Binds parameter values on a PreparedStatement; spring-jdbc's StatementCreatorUtils does the
 * work. A null parameter declaration binds the value with an unknown SQL type.
 */
public abstract class StatementCreatorUtils extends org.springframework.jdbc.core.StatementCreatorUtils {

	public static void setParameterValue(PreparedStatement ps, int paramIndex, SqlParameter param, Object inValue)
			throws SQLException {
		if (param == null) {
			setParameterValue(ps, paramIndex, SqlTypeValue.TYPE_UNKNOWN, inValue);
		} else {
			org.springframework.jdbc.core.StatementCreatorUtils.setParameterValue(ps, paramIndex, param, inValue);
		}
	}

}
