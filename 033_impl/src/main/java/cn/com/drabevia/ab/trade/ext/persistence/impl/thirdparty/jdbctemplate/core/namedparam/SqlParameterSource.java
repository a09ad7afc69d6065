package cn.com.drabevia.ab.trade.ext.persistence.impl.thirdparty.jdbctemplate.core.namedparam;

/**
 * Interface that defines common functionality for objects that can offer
 * parameter values for named placeholders in an SQL statement.
 */
public interface SqlParameterSource extends org.springframework.jdbc.core.namedparam.SqlParameterSource {

	/**
	 * Indicates that a parameter type is unknown.
	 */
	public static final int TYPE_UNKNOWN = Integer.MIN_VALUE;


	/**
	 * Determine whether there is a value for the specified named parameter.
	 * @param paramName the name of the parameter
	 * @return whether there is a value defined
	 */
	boolean hasValue(String paramName);

	/**
	 * Return the parameter value for the requested named parameter.
	 * @param paramName the name of the parameter
	 * @return the value of the specified parameter
	 * @throws IllegalArgumentException if there is no value for the requested parameter
	 */
	Object getValue(String paramName) throws IllegalArgumentException;

	/**
	 * Determine the SQL type for the specified named parameter.
	 * @param paramName the name of the parameter
	 * @return the SQL type of the specified parameter,
	 * or <code>TYPE_UNKNOWN</code> if not known
	 */
	int getSqlType(String paramName);

	/**
	 * Determine the type name for the specified named parameter.
	 * @param paramName the name of the parameter
	 * @return the type name of the specified parameter,
	 * or <code>null</code> if not known
	 */
	String getTypeName(String paramName);

}
