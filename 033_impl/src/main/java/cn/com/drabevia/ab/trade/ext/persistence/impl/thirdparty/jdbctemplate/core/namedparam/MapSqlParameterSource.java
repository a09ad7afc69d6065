package cn.com.drabevia.ab.trade.ext.persistence.impl.thirdparty.jdbctemplate.core.namedparam;

import java.util.Map;

/**
 * Named parameter values held in a Map; spring-jdbc's MapSqlParameterSource does the work.
 */
public class MapSqlParameterSource extends org.springframework.jdbc.core.namedparam.MapSqlParameterSource
		implements SqlParameterSource {

	public MapSqlParameterSource(Map<String, ?> values) {
		super(values);
	}

}
