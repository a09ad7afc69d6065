package cn.com.drabevia.ab.trade.ext.persistence.impl.thirdparty.jdbctemplate.core;

/**
 * A value together with the SQL type it is to be bound as; spring-jdbc's SqlParameterValue does
 * the work.
 */
public class SqlParameterValue extends org.springframework.jdbc.core.SqlParameterValue {

	public SqlParameterValue(int sqlType, Object value) {
		super(sqlType, value);
	}

}
