package cn.com.drabevia.ab.trade.ext.persistence.impl.thirdparty.jdbctemplate.core;

/**
 * Extension of the {@link SqlTypeValue} interface, to be implemented for complex
 * type values that need to be cleaned up after the value has been set.
 */
public interface DisposableSqlTypeValue extends SqlTypeValue, org.springframework.jdbc.core.DisposableSqlTypeValue {

	/**
	 * Clean up resources held by the SQL type value after it has been set.
	 */
	void cleanup();

}
